package com.syvitor.maputils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Layout around a map that hands touches over the open info window to that window's views, so
 * buttons inside it get real touches instead of the map's single click on the whole window.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;

    /**
     * Distance in pixels from the marker's anchor point up to the bottom edge of the info window.
     */
    private int bottomOffsetPixels;

    private Marker marker;

    private View infoWindow;

    public MapWrapperLayout(Context context) {
        super(context);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapWrapperLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(GoogleMap map, int bottomOffsetPixels) {
        this.map = map;
        this.bottomOffsetPixels = bottomOffsetPixels;
    }

    public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
        this.marker = marker;
        this.infoWindow = infoWindow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
            // The window is drawn centred above the marker, so the event is moved into the
            // window's own coordinates before it is handed over.
            Point point = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent copyEv = MotionEvent.obtain(ev);
            copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2f),
                    -point.y + infoWindow.getHeight() + bottomOffsetPixels);
            ret = infoWindow.dispatchTouchEvent(copyEv);
            copyEv.recycle();
        }
        // The map still gets every event, so it keeps showing the window and moving normally.
        return ret || super.dispatchTouchEvent(ev);
    }
}
