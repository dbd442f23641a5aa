package com.syvitor.model.form;

/**
 * Listener interface with one onTick method that receives no arguments about the tick.
 */
public interface ChronometerCallback {
    void onTick();
}
