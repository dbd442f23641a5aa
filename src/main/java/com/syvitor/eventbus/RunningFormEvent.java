/*
 * Mutable holder for a form id and name, a store id, an alarm id and a count of minutes, each with
 * a getter and a setter.
 */
package com.syvitor.eventbus;

public class RunningFormEvent {
    private int formId;
    private int storeId;
    private int alarmId;
    private int minutes;
    private String formName;

    /**
     * Parameter order differs from field order: formName comes second, between formId and storeId,
     * so positional int arguments must follow this signature.
     */
    public RunningFormEvent(int formId, String formName, int storeId, int alarmId, int minutes) {
        this.formId = formId;
        this.storeId = storeId;
        this.alarmId = alarmId;
        this.minutes = minutes;
        this.formName=formName;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }
}
