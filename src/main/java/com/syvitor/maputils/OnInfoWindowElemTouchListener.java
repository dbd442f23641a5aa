package com.syvitor.maputils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a map info window. The window is only a rendered image, so
 * the pressed look is drawn by swapping backgrounds and re-rendering the window, and a click is
 * confirmed shortly after the finger lifts.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private static final long CLICK_CONFIRM_DELAY_MS = 150;

    private final View view;
    private final Drawable bgDrawableNormal;
    private final Drawable bgDrawablePressed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Marker marker;
    private boolean pressed = false;

    private final Runnable confirmClickRunnable = new Runnable() {
        public void run() {
            if (endPress()) {
                onClickConfirmed(view, marker);
            }
        }
    };

    public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
        this.view = view;
        this.bgDrawableNormal = bgDrawableNormal;
        this.bgDrawablePressed = bgDrawablePressed;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View vv, MotionEvent event) {
        if (0 <= event.getX() && event.getX() <= view.getWidth()
                && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startPress();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(confirmClickRunnable, CLICK_CONFIRM_DELAY_MS);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    endPress();
                    break;
                default:
                    break;
            }
        } else {
            // Leaving the view cancels the press.
            endPress();
        }
        return false;
    }

    private void startPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawablePressed);
            if (marker != null) {
                // Re-renders the info window so the new background shows.
                marker.showInfoWindow();
            }
        }
    }

    private boolean endPress() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(confirmClickRunnable);
            view.setBackground(bgDrawableNormal);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    /**
     * Called on the main thread when a press on the view ended inside it.
     */
    protected abstract void onClickConfirmed(View v, Marker marker);
}
