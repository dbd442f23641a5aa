/*
 * One stopwatch run, kept as start and end timestamp strings that StopWatchData sets when a
 * session opens and closes.
 */
package com.syvitor.model.form;

public class StopWatchSession {
    private String startTime;
    private String endTime;

    public String getStart() {
        return startTime;
    }
    public void setStart(String start) {
        this.startTime = start;
    }
    public String getEnd() {
        return endTime;
    }
    public void setEnd(String end) {
        this.endTime = end;
    }
}
