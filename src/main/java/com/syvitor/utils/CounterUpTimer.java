package com.syvitor.utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wall-clock stopwatch for a form visit. It counts from startTimestamp, leaves out the time spent
 * paused (delayTime) and keeps counting while the app is closed, since only timestamps are
 * stored (see CounterUpTimerModel). lap() records moments such as time-outs and time-ins.
 * isPaused is the form's own paused flag, kept apart from whether the clock runs.
 */
public class CounterUpTimer {

    /**
     * Called on a background thread every interval milliseconds while the timer runs, with the
     * counted time in milliseconds.
     */
    public interface TickListener {
        void onTick(long time);
    }

    private long startTimestamp;
    private long delayTime;
    private long lastPauseTimestamp;
    private boolean isRunning;
    private int pauseCounter;
    private ArrayList<Long> lapTimestamps;
    private int interval;
    private boolean isPaused;

    private TickListener tickListener;
    private Timer ticker;

    /**
     * A new timer starting now; running at once when running is true, otherwise paused until
     * resume().
     */
    public CounterUpTimer(boolean running) {
        startTimestamp = System.currentTimeMillis();
        isRunning = running;
        lastPauseTimestamp = running ? 0 : startTimestamp;
        lapTimestamps = new ArrayList<>();
    }

    /**
     * Restores a saved timer. A timer saved while running has kept counting since.
     */
    public CounterUpTimer(CounterUpTimerModel model) {
        startTimestamp = model.getStartTimestamp();
        delayTime = model.getDelayTime();
        lastPauseTimestamp = model.getLastPauseTimestamp();
        isRunning = model.isRunning();
        pauseCounter = model.getPauseCounter();
        lapTimestamps = model.getLapTimestamps() != null ? model.getLapTimestamps() : new ArrayList<>();
        interval = model.getInterval();
        isPaused = model.isPaused();
    }

    /**
     * Sets the listener and its period; ticks start with the next resume().
     */
    public synchronized void setTickListener(int interval, TickListener listener) {
        this.interval = interval;
        this.tickListener = listener;
    }

    /**
     * Lets the clock run again, adding the paused span to delayTime, and (re)starts the ticks.
     */
    public synchronized void resume() {
        if (!isRunning) {
            delayTime += System.currentTimeMillis() - lastPauseTimestamp;
            isRunning = true;
        }
        startTicks();
    }

    /**
     * Stops the clock at the current time and stops the ticks.
     */
    public synchronized void pause() {
        if (isRunning) {
            lastPauseTimestamp = System.currentTimeMillis();
            isRunning = false;
        }
        stopTicks();
    }

    public synchronized void lap() {
        lapTimestamps.add(System.currentTimeMillis());
    }

    /**
     * Counted time in milliseconds: from the start up to now (or up to the pause while
     * stopped), minus the paused spans.
     */
    public synchronized long getTime() {
        long end = isRunning ? System.currentTimeMillis() : lastPauseTimestamp;
        return Math.max(0, end - startTimestamp - delayTime);
    }

    /**
     * The counted time as hours:minutes:seconds, e.g. "01:05:09".
     */
    public String getHumanFriendlyTime() {
        long seconds = getTime() / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    private void startTicks() {
        stopTicks();
        if (tickListener == null || interval <= 0) {
            return;
        }
        final TickListener listener = tickListener;
        ticker = new Timer("CounterUpTimer", true);
        ticker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                listener.onTick(getTime());
            }
        }, interval, interval);
    }

    private void stopTicks() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getLastPauseTimestamp() {
        return lastPauseTimestamp;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getPauseCounter() {
        return pauseCounter;
    }

    public void increasePauseCounter() {
        pauseCounter++;
    }

    public ArrayList<Long> getLapTimestamps() {
        return lapTimestamps;
    }

    public int getLapCount() {
        return lapTimestamps.size();
    }

    public long getLapTimestamp(int index) {
        return lapTimestamps.get(index);
    }

    public int getInterval() {
        return interval;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }
}
