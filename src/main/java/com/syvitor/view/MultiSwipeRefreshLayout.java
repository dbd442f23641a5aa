package com.syvitor.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout whose pull gesture follows chosen descendants instead of its direct child:
 * the swipeable children decide whether the content can still scroll up, and a gesture that
 * starts on an excluded child never triggers a refresh.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private int[] swipeableChildren = new int[0];
    private int[] excludeChildren = new int[0];
    private boolean gestureExcluded;
    private final Rect hitRect = new Rect();

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildren = ids;
    }

    public void setExcludeChildren(int... ids) {
        excludeChildren = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        for (int id : swipeableChildren) {
            View view = findViewById(id);
            if (view != null && view.isShown() && view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureExcluded = isOnExcludedChild((int) ev.getRawX(), (int) ev.getRawY());
        }
        return !gestureExcluded && super.onInterceptTouchEvent(ev);
    }

    private boolean isOnExcludedChild(int rawX, int rawY) {
        for (int id : excludeChildren) {
            View view = findViewById(id);
            if (view != null && view.isShown() && view.getGlobalVisibleRect(hitRect)
                    && hitRect.contains(rawX, rawY)) {
                return true;
            }
        }
        return false;
    }
}
