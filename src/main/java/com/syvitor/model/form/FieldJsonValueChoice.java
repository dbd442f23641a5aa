/*
 * Stored state of one choice: its id and whether it is checked.
 */
package com.syvitor.model.form;

public class FieldJsonValueChoice {
    public int choiceId;
    public boolean checked;
}
