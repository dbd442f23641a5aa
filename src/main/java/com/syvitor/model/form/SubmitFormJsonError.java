/*
 * Holds an error code and message in public fields, with no behavior.
 */
package com.syvitor.model.form;

public class SubmitFormJsonError {
    public int errorCode;
    public String errorMessage;
}
