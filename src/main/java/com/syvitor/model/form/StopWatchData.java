/*
 * Stopwatch form field that counts elapsed seconds into a StopWatchContent and records the start
 * and end of each run as StopWatchSession intervals. A start method saves the accumulated
 * duration, then a java.util.Timer ticks once a second on its own thread, adds the elapsed time
 * and notifies the ChronometerCallback. stopTimer closes the current session and appends it to the
 * intervals, while resetTimer clears duration and intervals. stopWatchContent must be set before
 * starting, and the callback before the first tick.
 */
package com.syvitor.model.form;

import com.syvitor.common.CommonUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StopWatchData extends FieldData {


    public StopWatchData(int fieldId, String label, int uniqueId,
                         boolean required, boolean editable, String conditionedFields,
                         boolean isVisible, boolean showPreviousData, String previousData) {

        super(fieldId, label, "Stopwatch", required,
                editable, uniqueId, conditionedFields, isVisible, showPreviousData,
                previousData);
    }

    private long stopTime;
    private long startTime;
    private long durationCapture;
    private boolean running;
    private StopWatchContent stopWatchContent;
    private StopWatchSession currentSession;

    /**
     * Marked transient, so the Timer and the callback are left out of Java serialization.
     */
    private transient Timer timer;
    private transient ChronometerCallback chronometerCallback;

    public StopWatchSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(StopWatchSession currentSession) {
        this.currentSession = currentSession;
    }

    public StopWatchContent getStopWatchContent() {
        return stopWatchContent;
    }

    public void setStopWatchContent(StopWatchContent stopWatchContent) {
        this.stopWatchContent = stopWatchContent;
    }


    public void setChronometerCallback(ChronometerCallback callback) {
        this.chronometerCallback = callback;
    }

    /**
     * Resumes counting without opening a new session. Any previous Timer is cancelled first, so
     * only one task updates the duration. The first tick runs at once, so the callback must
     * already be set.
     */
    public void startTimer() {
        this.running = true;

        startTime = System.currentTimeMillis();

        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        // Duration is kept in seconds. For example, 90 s saved and 2500 ms elapsed give (90000 +
        // 2500) / 1000 = 92 after integer division.
        final long lastDuration = stopWatchContent.getDuration() * 1000;
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // This lock and running check, shared with resetTimer, stop a tick already under
                // way from writing a duration after a reset.
                synchronized (StopWatchData.this) {
                    if (!running) {
                        return;
                    }
                    long diff = System.currentTimeMillis() - startTime;
                    stopWatchContent.setDuration((lastDuration + diff) / 1000);
                }
                chronometerCallback.onTick();
            }
        }, 0, 1000);
    }

    public void startTimerWithNewSession() {
        this.running = true;

        startTime = System.currentTimeMillis();

        if (timer != null) {
            timer.cancel();
        }

        // Same as startTimer, but first opens a session stamped with the current time, which
        // stopTimer later closes.
        StopWatchSession newSession = new StopWatchSession();
        newSession.setStart(CommonUtils.getDateInStringFormatZ(System.currentTimeMillis()));
        setCurrentSession(newSession);

        timer = new Timer();
        final long lastDuration = stopWatchContent.getDuration() * 1000;
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                synchronized (StopWatchData.this) {
                    if (!running) {
                        return;
                    }
                    long diff = System.currentTimeMillis() - startTime;
                    stopWatchContent.setDuration((lastDuration + diff) / 1000);
                }
                chronometerCallback.onTick();
            }
        }, 0, 1000);
    }

    /**
     * Needs a current session, since that session gets the end time and is added to the content's
     * intervals.
     */
    public void stopTimer() {
        timer.cancel();
        stopTime = System.currentTimeMillis();
        this.running = false;
        this.currentSession.setEnd(CommonUtils.getDateInStringFormatZ(System.currentTimeMillis()));
        this.stopWatchContent.getIntervals().add(currentSession);
    }

    /**
     * Leaves currentSession as it is; only duration, intervals and the two timestamps are cleared.
     */
    public synchronized void resetTimer() {
        if (timer != null) {
            timer.cancel();
        }

        running = false;

        stopWatchContent.setDuration(0);
        stopWatchContent.setIntervals(new ArrayList<StopWatchSession>());

        startTime = 0;
        stopTime = 0;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public long getDurationCapture() {
        return durationCapture;
    }

    public void setDurationCapture(long durationCapture) {
        this.durationCapture = durationCapture;
    }
}
