/*
 * Drop-down form field. Each constructor reduces its options to a single encoded string, then
 * parses that string into three parallel lists. The lists are the Choice objects, every option
 * value, and only the active values, and each list starts with a localised "select" placeholder.
 * The current value is kept separately and is not checked against the options.
 */
package com.syvitor.model.form;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComboBoxData extends FieldData {

	private static final long serialVersionUID = 2L;

	private String possibleOptions;
	private String value;
	private List<String> options;
	private List<String> activeOptions;
	private List<Choice> choices;


	public ComboBoxData(int id, String label, boolean required, boolean editable,
						List<Choice> possibleOptions, String initialValue, int order, String conditionedFields,
						boolean initiallyVisible, boolean showPreviousAnswer, String previousData) {
		// A list of Choice objects is first encoded by optionsFromList, then parsed back by the
		// other constructor. This way both entry points build their lists with the same code.
		this(id, label, required, editable,  optionsFromList(possibleOptions), initialValue, order, conditionedFields, initiallyVisible, showPreviousAnswer, previousData);
	}

	public ComboBoxData(int id, String label, boolean required, boolean editable,
						String possibleOptions, String initialValue, int order, String conditionedFields,
						boolean initiallyVisible, boolean showPreviousAnswer, String previousData) {

		super(id, label, "ComboBox", required, editable, order, conditionedFields, initiallyVisible, showPreviousAnswer, previousData);

		this.possibleOptions = possibleOptions;
		choices = new ArrayList<>();
		options = new ArrayList<>();
		activeOptions = new ArrayList<>();

		// Choices are separated by ":,:"; each choice is "id:@:value:@:active"
		for (String s : Arrays.asList(possibleOptions.split(":,:"))) {
			// An empty input string splits into one empty entry, which is skipped here, so the
			// lists end up holding only the placeholder.
			if (s.isEmpty()) continue;
			String [] ss = s.split(":@:");
			// Each entry needs at least three parts, or indexing ss[2] throws. The id must be an
			// integer, or parseInt throws. Any active text other than "true" in any case parses as
			// false.
			Choice choice = new Choice(Integer.parseInt(ss[0]), ss[1], Boolean.parseBoolean(ss[2]));
			choices.add(choice);
			options.add(choice.value);

			if (choice.active) activeOptions.add(choice.value);
		}

		// Reads the string through the application singleton, so the application must already be
		// created.
		String select = SyviTorApplication.getInstance().getString(R.string.select);
		// The placeholder has id 0 and is inactive. For "1:@:Red:@:true:,:2:@:Blue:@:false",
		// options becomes [select, Red, Blue] and activeOptions becomes [select, Red].
		choices.add(0, new Choice(0, select));
		options.add(0, select);
		activeOptions.add(0, select);

		this.value = initialValue;
	}

	public List<String> getOptions() {
		return options;
	}

	public List<String> getActiveOptions() {
		return activeOptions;
	}

	public String getPossibleOptions() {
		return possibleOptions;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<Choice> getChoices() {
		return choices;
	}

	private static String optionsFromList(List<Choice> possibleOptions) {
		String stringOptions = "";

		for (Choice choice: possibleOptions) {
			// Puts the separator only between entries; an empty list gives "".
			if (!stringOptions.isEmpty()) stringOptions += ":,:";
			stringOptions += choice.id + ":@:" + choice.value + ":@:" + choice.active;
		}
		return stringOptions;
	}
}
