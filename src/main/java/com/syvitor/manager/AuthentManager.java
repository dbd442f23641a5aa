/*
 * Holds process-wide authentication state in SharedPreferences. This is the bearer token under the
 * Authorization key, plus a CSRF header, a CSRF token and a session cookie taken from responses
 * and replayed on later HttpURLConnection requests. sharedPref is a public field assigned from
 * outside; every method except getInstance and login reads it, so it must be set first. logout
 * removes the token and both CSRF values and disposes TokenData.
 */
package com.syvitor.manager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.model.TokenData;
import com.syvitor.ui.authentication.LoginActivity;
import com.syvitor.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class AuthentManager {
	private static AuthentManager instance = null;
	public  SharedPreferences sharedPref = null;
	public static String HTTP_HEADER_NAME = "Authorization";
	private static Object lock = new Object();
	private static String CSRF_TOKEN = "CSRF_TOKEN";
	private static String CSRF_HEADER = "CSRF_HEADER";
	private static String JSESSIONID = "JSESSIONID";
	private byte[] keyBytes ;
	private byte[] ivBytes = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	
	protected AuthentManager() {
		super();
		try {
			keyBytes = "KEY_PLACEHOLDER".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static AuthentManager getInstance()
	{
		// The whole check-and-create runs under lock, so concurrent first calls all receive one
		// instance.
		synchronized (lock) {
			if (instance==null)
				instance = new AuthentManager();
		}
		return instance;
	}
	
	/**
	 * Keeps the credentials for the login screen's next biometric log-in, where and as
	 * LoginActivity saves them (each half of the password reversed).
	 */
	public void login(String username, String password)
	{
		// Example: "abcdef" has half 3 and is stored as "cbafed". With an odd length the extra
		// character joins the second half, so "abcde" becomes "baedc", and an empty password stays
		// empty.
		int half = password.length() / 2;
		String stored = new StringBuilder(password.substring(0, half)).reverse().toString()
				+ new StringBuilder(password.substring(half)).reverse();
		SyviTorApplication.getInstance().getSharedPreferences(LoginActivity.STATE_PREF_NAME, 0).edit()
				.putString(LoginActivity.USER_NAME, username).putString(LoginActivity.USER_PASSWORD, stored).apply();
	}
		
		public void readResponseHeader(Map<String, List<String>> header) 
		{
			if (header  == null) return;
			// Each header's response value is stored so that updateConnectiontWithCsrf sends it
			// back under that same header name, whatever the local variables are called.
			List<String> csrfToken = header.get("X-CSRF-HEADER");
			List<String> csrfHeader = header.get("X-CSRF-TOKEN");
			// Values are saved only when both headers arrive with exactly one value each;
			// otherwise the previously stored values remain.
			if (csrfToken != null && csrfToken.size() == 1 && csrfHeader !=null && csrfHeader.size() == 1)
			{
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(CSRF_HEADER, csrfToken.get(0));
				editor.putString(CSRF_TOKEN, csrfHeader.get(0));
				List<String> cookie = header.get("Set-Cookie");
				if (cookie != null)
				{
					// Only the first Set-Cookie entry is kept, cut to its name=value part, so
					// "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc".
					editor.putString(JSESSIONID, cookie.get(0).split(";",2)[0]);
				}
				editor.commit();
			}
		}
	
		public void updateConnectiontWithCsrf(HttpURLConnection conn)
		{
			// The CSRF headers are added only when both stored values exist, and the cookie goes
			// out in that same case.
			if (sharedPref.contains(CSRF_TOKEN) && sharedPref.contains(CSRF_HEADER))
			{
				conn.setRequestProperty("X-CSRF-HEADER", sharedPref.getString(CSRF_HEADER, null));
				conn.setRequestProperty("X-CSRF-TOKEN", sharedPref.getString(CSRF_TOKEN, null));
				conn.addRequestProperty("Cookie", sharedPref.getString(JSESSIONID,null));
			}
		}
		
		
		public void logout()
		{
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove(HTTP_HEADER_NAME);
			editor.remove(CSRF_HEADER);
			editor.remove(CSRF_TOKEN);
			TokenData.getInstance().dispose();
			editor.commit();
		}
		
		public boolean isLoggedIn()
		{
			// Any stored token string counts as logged in, even an empty one.
			return sharedPref.getString(HTTP_HEADER_NAME, null) != null;
		}

		public String basicAuthentString()
		{
			String tokenString = sharedPref.getString(HTTP_HEADER_NAME, null);
			// A missing or empty token gives null; otherwise the token is prefixed with "Bearer "
			// for an Authorization header.
			if (!TextUtils.isEmpty(tokenString))
			 {
				return "Bearer " + tokenString;
			}
			return null;
		}
		
		/**
		 * Returns the raw token without the Bearer prefix. With loadTokenData it also puts the
		 * token into TokenData and calls NetworkUtils.setNetwokUtils.
		 */
		public String basicAuthentString(boolean loadTokenData)
		{
			String tokenString = sharedPref.getString(HTTP_HEADER_NAME, null);
			if (!TextUtils.isEmpty(tokenString))
			 {
				if (loadTokenData)
				{
					loadToken(tokenString);
				}
				return tokenString;
			}
			return null;
		}
		
		public void saveToken(String token)
		{
			// apply updates the in-memory preferences at once, so isLoggedIn sees the token
			// immediately while the disk write finishes later.
			sharedPref.edit().putString(HTTP_HEADER_NAME, token).apply();
		}

		private void loadToken(final String tokenString)
		{
			TokenData tokendata = TokenData.getInstance();
			tokendata.setToken(tokenString);
			NetworkUtils.setNetwokUtils();
		}
}
