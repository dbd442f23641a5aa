/*
 * Tracks the elapsed time of a visit, less any paused spans, and formats it as "MM:SS". The start
 * defaults to the moment of construction and can be overridden. The paused total is either set
 * directly or summed from pause records, and getTimerClock reads both on every call and stores the
 * elapsed seconds for getSeconds.
 */
package com.syvitor.common;

import com.syvitor.model.form.Data;
import com.syvitor.model.form.Details;

public class VisitTimer {

    /**
     * Defaults to the construction time; setStartTimestamp overrides it, for example when resuming
     * a visit that began earlier.
     */
    private long startTimestamp = System.currentTimeMillis();
    private long pauseTimeStamp;

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    //PAUSE TIME
    private long timeInPause;
    private long totalTimeInPause;
    /**
     * Updated only as a side effect of getTimerClock, so it stays 0 until the clock has been read
     * once.
     */
    private int seconds;


    /**
     * Adds each record's pauseStop minus pauseStart to the existing total without resetting it
     * first, so two calls with the same data count the pauses twice. A null argument resets the
     * total to 0.
     */
    private void initAllTimeInPause(Data pauseTimesData){
        if (pauseTimesData != null) {
            for (Details details : pauseTimesData.getDetailsList()) {
                long lengthOfPause = details.getPauseStop()-details.getPauseStart();
                totalTimeInPause += lengthOfPause;
            }
        } else {
            totalTimeInPause = 0;
        }
    }

    public void setTotalTimeInPause(long totalTimeInPause) {
        this.totalTimeInPause = totalTimeInPause;
    }

    public long getTotalTimeInPause(){
        return totalTimeInPause;
    }

    public long getPauseTimestamp() {
        return pauseTimeStamp;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setPauseTimesData(Data pauseTimesData) {
        initAllTimeInPause(pauseTimesData);
    }

    /**
     * Subtracts paused time from the wall-clock time since the start. For example, 125000 ms
     * elapsed with 5000 ms paused gives 120 s and "02:00". Minutes are not capped at 59, so 3725 s
     * reads "62:05". The cast to int applies to the millisecond difference before the division.
     */
    public String getTimerClock() {
        long end = System.currentTimeMillis();
        if (totalTimeInPause > 0) {
            long timeDiff = end - startTimestamp - totalTimeInPause;

            int rawSeconds = (int) timeDiff / 1000;
            int minutes = rawSeconds / 60;
            seconds = rawSeconds;
            return String.format("%02d:%02d", minutes, seconds % 60);
        } else {
            long timeDiff = end - startTimestamp;
            int rawSeconds = (int) timeDiff / 1000;
            int minutes = rawSeconds / 60;
            seconds = rawSeconds;
            return String.format("%02d:%02d", minutes, seconds % 60);
        }
    }
}
