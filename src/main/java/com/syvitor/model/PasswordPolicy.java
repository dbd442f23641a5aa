/*
 * Checks a candidate password against a configurable policy and builds a localized description of
 * that policy. The public fields are set by the caller; `doesPasswordAdhereToPolicy` reads them
 * and runs the checks in a fixed order, returning 0 or the code of the first failure. The fixed
 * character-class patterns are shared by every instance. `getPasswordFullGuideline` reads the same
 * fields to assemble the text from string resources, so the message and the check stay driven by
 * one configuration.
 */
package com.syvitor.model;

import android.text.TextUtils;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;

import java.util.regex.Pattern;

public class PasswordPolicy {
	public static final int TOO_SHORT = -1;
	public static final int TOO_LONG = -2;
	public static final int CONTAINS_USER_NAME = -3;
	public static final int NO_UPPER_CASE_CHAR = -4;
	public static final int NO_LOWER_CASE_CHAR = -5;
	public static final int NO_NUMBER = -6;
	public static final int NO_SPECIAL_CHAR = -7;
	public static final int INSUFICIENT_RULES = -8;
	public static final int LIKE_PREVIOUS = -9;
	public static final int REPEATING_CHARS = -10;

	/**
	 * Upper length bound; unlike the minimum in `passwordLength`, it is fixed rather than
	 * configurable.
	 */
	public final static int passwordMaxLength = 32;

	public int passwordLength;
	public boolean sendUsernamePasswordInSeparateEmails;
	public boolean allowMoreThanThreeRepeatingCharacters;

	/**
	 * When above 0, a password only needs to pass this many of the enabled character rules; at 0
	 * or below, every enabled rule must pass.
	 */
	public int numberOfRulesToApply;
	public boolean requiresOneUpperCase;
	public boolean requiresOneLowerCase;
	public boolean requiresOneNumber;
	public boolean requiresOneSpecialCharacter;

	public int numberOfPasswordRemembered;
	public int passwordExpirationPeriod;
	public int numberOfPasswordChangesAllowedPerDay;

	// Patterns are compiled once and stored for reuse
	private final static Pattern lowerCase = Pattern.compile(".*[a-z].*");
	private final static Pattern upperCase = Pattern.compile(".*[A-Z].*");
	private final static Pattern number = Pattern.compile(".*\\d.*");
	private final static Pattern specialCharacter = Pattern
			.compile(".*[`~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?].*");
	/**
	 * One character followed by three or more copies of itself, so four identical characters in a
	 * row: "aaab" passes, "aaaab" matches.
	 */
	private final static Pattern threerepeatingCharacters = Pattern
			.compile(".*(.)\\1{3,}.*");

	/**
	 * 
	 * @param password
	 * @return -1 if too short // -2 if too large // -3 if the password
	 *         contains username // -4 if the password does not contain enough
	 *         uppercase characters // -5 if the password does not contain
	 *         enough lowercase characters // -6 if the password does not
	 *         contain any numbers etc.
	 */
	public int doesPasswordAdhereToPolicy(String userName, String password) {
		// Length, username and repetition checks come before the character rules, so a password
		// failing several checks reports only the earliest of them.
		if (!isPasswordLongEnough(password))
			return TOO_SHORT;
		if (password.length() > passwordMaxLength)
			return TOO_LONG;
		if (doesPasswordContainUsername(userName, password))
			return CONTAINS_USER_NAME;
		if (!allowMoreThanThreeRepeatingCharacters
				&& doesPasswordContaintMoreThanThreeRepeatingCharacters(password))
			return REPEATING_CHARS;

		// If at least one of rules to apply is specified, do some math,
		// otherwise just check all rules
		if (numberOfRulesToApply > 0) {
			int numberOfRulesPassed = 0;

			if (requiresOneLowerCase) {
				if (doesPasswordContainAtleastOneLowerCaseCharacter(password))
					numberOfRulesPassed++;

				if (numberOfRulesPassed >= numberOfRulesToApply)
					return 0;
			}

			if (requiresOneUpperCase) {
				if (doesPasswordContainAtleastOneUpperCaseCharacter(password))
					numberOfRulesPassed++;

				if (numberOfRulesPassed >= numberOfRulesToApply)
					return 0;
			}

			if (requiresOneNumber) {
				if (doesPasswordContainAtleastOneNumberCharacter(password))
					numberOfRulesPassed++;

				if (numberOfRulesPassed >= numberOfRulesToApply)
					return 0;
			}

			if (requiresOneSpecialCharacter) {
				if (doesPasswordContainAtleastOneSpecialCharacter(password))
					numberOfRulesPassed++;

				if (numberOfRulesPassed >= numberOfRulesToApply)
					return 0;
			}

			return INSUFICIENT_RULES;
		} else {
			// The first failing enabled rule decides which code is returned, so a password failing
			// both lower and number reports `NO_LOWER_CASE_CHAR`.
			if (requiresOneLowerCase
					&& !doesPasswordContainAtleastOneLowerCaseCharacter(password))
				return NO_LOWER_CASE_CHAR;
			if (requiresOneUpperCase
					&& !doesPasswordContainAtleastOneUpperCaseCharacter(password))
				return NO_UPPER_CASE_CHAR;
			if (requiresOneNumber
					&& !doesPasswordContainAtleastOneNumberCharacter(password))
				return NO_NUMBER;
			if (requiresOneSpecialCharacter
					&& !doesPasswordContainAtleastOneSpecialCharacter(password))
				return NO_SPECIAL_CHAR;
		}

		return 0;
	}

	/**
	 * The comparison is a case-insensitive substring test: user "Bob" rejects "myBOB123". An empty
	 * user name is contained in every string, so it rejects every password.
	 */
	private boolean doesPasswordContainUsername(String userName, String password) {
		boolean passwordContainsUsername = password.toLowerCase().contains(
				userName.toLowerCase());

		return passwordContainsUsername;
	}

	/**
	 * Empty or whitespace-only passwords fail even when the minimum is 0.
	 */
	private boolean isPasswordLongEnough(String password) {
		if (TextUtils.isEmpty(password))
			return false;

		if (org.apache.http.util.TextUtils.isBlank(password))
			return false;

		// The minimum is inclusive: with `passwordLength` 8, an eight-character password passes.
		return passwordLength <= password.length();
	}

	private boolean doesPasswordContainAtleastOneLowerCaseCharacter(
			String password) {
		return lowerCase.matcher(password).matches();
	}

	private boolean doesPasswordContainAtleastOneUpperCaseCharacter(
			String password) {
		return upperCase.matcher(password).matches();
	}

	private boolean doesPasswordContainAtleastOneNumberCharacter(String password) {
		return number.matcher(password).matches();
	}

	private boolean doesPasswordContainAtleastOneSpecialCharacter(
			String password) {
		return specialCharacter.matcher(password).matches();
	}

	private static boolean doesPasswordContaintMoreThanThreeRepeatingCharacters(
			String password) {
		return threerepeatingCharacters.matcher(password).matches();
	}

	/**
	 * Builds lines in a fixed order: intro, username rule, minimum (only when above 0), maximum,
	 * repetition (only when disallowed), history (only when above 0), then either the N-of-rules
	 * or all-rules line. Each enabled character rule follows on a deeper-indented line, and the
	 * footer comes last.
	 */
	public String getPasswordFullGuideline() {
		String message = "";
		message += SyviTorApplication.getInstance().getResources()
				.getString(R.string.create_pass_message);

		message += "\n\t"
				+ SyviTorApplication.getInstance().getResources()
						.getString(R.string.password_username_guidline);

		if (passwordLength > 0) {
			message += "\n\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(R.string.password_length_guidline,
									passwordLength);
		}

		message += "\n\t"
				+ SyviTorApplication.getInstance().getResources()
						.getString(R.string.password_max_length_guidline,
								passwordMaxLength);

		if (!allowMoreThanThreeRepeatingCharacters)
			message += "\n\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(R.string.password_repeat_char_guidline);

		if (numberOfPasswordRemembered > 0) {
			message += "\n\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(
									R.string.password_prev_password_guidline,
									numberOfPasswordRemembered);
		}

		if (numberOfRulesToApply > 0) {
			message += "\n\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(R.string.password_number_rules_guidline,
									numberOfRulesToApply);
		} else {
			message += "\n\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(R.string.password_all_rules_guidline);
		}

		if (requiresOneLowerCase)
			message += "\n\t\t\t\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(
									R.string.password_requires_lower_case_guidline);

		if (requiresOneUpperCase)
			message += "\n\t\t\t\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(
									R.string.password_requires_upper_case_guidline);

		if (requiresOneNumber)
			message += "\n\t\t\t\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(R.string.password_requires_number_guidline);

		if (requiresOneSpecialCharacter)
			message += "\n\t\t\t\t"
					+ SyviTorApplication.getInstance().getResources()
							.getString(
									R.string.password_requires_special_char_guidline);

		message += "\n"
				+ SyviTorApplication.getInstance().getResources()
						.getString(R.string.password_footer_guidline);

		return message;
	}
}
