/*
 * Shows the app's logo screen and then hands off to login at once. onCreate applies a splash theme
 * and edge-to-edge layout flags, inflates the logo layout, starts LoginActivity with a fade
 * transition and finishes in the same call. animate() holds a staggered entrance sequence for the
 * logo and the container's children, and its animator listeners set the animationStarted flag that
 * onWindowFocusChanged checks.
 */
package com.syvitor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.ui.authentication.LoginActivity;

public class SplashActivity extends CustomActivity {

    /**
     * Durations and delays in milliseconds, passed to the view animators in animate().
     */
    public static final int ANIM_ITEM_DURATION = 1000;
    public static final int ITEM_DELAY = 300;
    public static final int STARTUP_DELAY = 300;
    /**
     * Set true by a child animator's start callback and false by an end callback; while true,
     * focus gains are not forwarded to the superclass.
     */
    private boolean animationStarted = false;

    private static final String POSITIVE_BUTTON_TEXT = "positive";
    private static final String NEGATIVE_BUTTON_TEXT = "negative";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and system UI flags are set before super.onCreate and setContentView so the window
        // is built with them.
        setTheme(R.style.AppTheme_LoginSplash);
        final View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vision_logo_layout);
        // Login starts and this activity finishes within onCreate, so the logo layout is visible
        // only during the fade transition.
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The superclass hears only of focus gains made while no animation is running; focus
        // losses are dropped.
        if (hasFocus && !animationStarted) {
            super.onWindowFocusChanged(hasFocus);
        }
    }

    private void animate() {
        ImageView logo = (ImageView) findViewById(R.id.img_logo);
        ViewGroup menu = (ViewGroup) findViewById(R.id.container);
        // Logo rises 250 px over 1000 ms after a 300 ms wait, slowing as it ends.
        ViewCompat.animate(logo)
                .translationY(-250)
                .setStartDelay(STARTUP_DELAY)
                .setDuration(ANIM_ITEM_DURATION)
                .setInterpolator(new DecelerateInterpolator(1.2f))
                .start();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            ViewPropertyAnimatorCompat viewAnimator;

            // Non-button children slide 50 px down and fade in, while buttons scale to full size
            // over 500 ms; child 2, for example, starts at 300 * 2 + 500 = 1100 ms.
            if (!(v instanceof Button)) {
                viewAnimator = ViewCompat.animate(v)
                        .translationY(50)
                        .alpha(1)
                        .setStartDelay((ITEM_DELAY * i) + 500)
                        .setDuration(ANIM_ITEM_DURATION);
            } else {
                viewAnimator = ViewCompat.animate(v)
                        .scaleY(1)
                        .scaleX(1)
                        .setStartDelay((ITEM_DELAY * i) + 500)
                        .setDuration(500);
            }

            viewAnimator.setInterpolator(new DecelerateInterpolator()).start();
            viewAnimator.setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    super.onAnimationEnd(view);
                    animationStarted = false;
                }

                @Override
                public void onAnimationStart(View view) {
                    super.onAnimationStart(view);
                    animationStarted = true;
                }
            });
        }
    }
}
