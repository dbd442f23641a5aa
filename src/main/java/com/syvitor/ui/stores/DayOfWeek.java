/*
 * Holds one weekday's open flag, its number, and its start and end times. The WorkingDay
 * constructor copies the number and times and keeps the WorkingDay itself, leaving isOpen false
 * until setOpen is called. The other constructor takes all four values, so getWorkingDay then
 * returns null.
 */
package com.syvitor.ui.stores;

import com.syvitor.datastore.model.WorkingDay;

public class DayOfWeek {
    private boolean isOpen;
    private int dayOfWeek;
    private String endTime;
    private String startTime;
    private WorkingDay workingDay;

    DayOfWeek(WorkingDay workingDay) {
        this.dayOfWeek = workingDay.getDayOfWeek();
        this.endTime = workingDay.getEndTime();
        this.startTime = workingDay.getStartTime();
        this.workingDay = workingDay;
    }

    DayOfWeek(boolean isOpen, int dayOfWeek, String startTime, String endTime) {
        this.isOpen = isOpen;
        this.dayOfWeek = dayOfWeek;
        this.endTime = endTime;
        this.startTime = startTime;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public WorkingDay getWorkingDay() {
        return workingDay;
    }
}
