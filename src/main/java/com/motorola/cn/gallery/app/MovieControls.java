/*
 * Adds animated behaviour to the base playback controls: a 300 ms decelerating animation slides
 * the top bar and the progress and time views and fades the play button. hideControlsAnimated runs
 * it with show=true, which moves the bars out of view and fades the button out, then marks the
 * controls shown and hides the navigation bars. hideControls runs it with show=false, which brings
 * everything back and shows the navigation bars. The animating flag, set by the animator's
 * listener, keeps a new pass from starting while one runs. Seek-bar tracking is forwarded to
 * playbackListener.
 */
package com.motorola.cn.gallery.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import com.motorola.cn.gallery.R;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;

public class MovieControls extends MovieControlsBase {
    /**
     * Set true by showControls and false by hideControls; the listener is notified only when this
     * value actually flips.
     */
    public boolean controlsShown;
    protected View externalArea;
    private final Handler handler;
    /**
     * Removed from the handler by cancelHide, which runs when seeking starts and on detach.
     */
    private final Runnable hideRunnable;
    private View topBar;
    /**
     * Sized at construction from the default display's width and the action-bar dimension; its
     * bottom is later replaced by the top bar's measured height.
     */
    private Rect topBarRect;
    private Rect bottomBarRect;

    /**
     * True from animator start until end or cancel; hideControls and hideControlsAnimated both
     * bail out while it is set.
     */
    private boolean animating = false;

    public MovieControls(Context context, View topBar, Activity activity) {
        super(context, activity);
        this.topBar = topBar;


        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideControlsAnimated();
            }
        };
        // Both rectangles use the display size read once here, so they keep the orientation the
        // controls were built in.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        topBarRect = new Rect(0, 0, windowManager.getDefaultDisplay().getWidth(),
                context.getResources().getDimensionPixelSize(R.dimen.movie_activity_action_bar_height));
        bottomBarRect = new Rect(0, windowManager.getDefaultDisplay().getHeight() -
                context.getResources().getDimensionPixelSize(R.dimen.movie_activity_bottom_bar_height),
                windowManager.getDefaultDisplay().getWidth(),
                windowManager.getDefaultDisplay().getHeight());
        // controlsShown starts false, so this call counts as a change and notifies any listener
        // already set.
        showControls();
    }

    private void animateControls(final View topBar, final View bottomBar, final boolean show) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.01f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // When the activity needs a top margin, the top bar travels its own height plus
                // that margin so it clears the screen completely.
                float zoom = 0f;
                if (ActivityStateUtils.isTopMarginNeeded(activity)) {

                    zoom = activity.getResources().getDimensionPixelSize(R.dimen.movie_player_title_top_margin);
                }
                float ratio = (float)animation.getAnimatedValue();
                if (show) {

                    if (!controlsLocked && topBar != null) {
                        // Example: top bar 120 px high, no margin, ratio 1 gives -120, the bar
                        // sitting just above the screen.
                        topBar.setTranslationY(-ratio * (topBar.getHeight()+zoom));
                    }
                    if (!controlsLocked && MovieControls.this.progressView != null)
                        MovieControls.this.progressView.setTranslationY(bottomBar.getHeight() * ratio);
                    if (!controlsLocked && MovieControls.this.timeView != null)
                        MovieControls.this.timeView.setTranslationY(bottomBar.getHeight() * ratio);
                    // With controlsLocked set, every view is left where it is and only the
                    // end-of-animation work runs.
                    if (!controlsLocked) if (bottomBar.findViewById(R.id.play_button) != null) {
                        bottomBar.findViewById(R.id.play_button).setAlpha(1.0f - ratio);
                    }
                } else {

                    if (!controlsLocked && topBar != null) {
                        // Runs from about -0.99 times the height at ratio 0.01 to 0 at ratio 1,
                        // sliding the bar back to its laid-out position.
                        topBar.setTranslationY((ratio - 1) * (topBar.getHeight()+zoom));
                    }
                     if (!controlsLocked && MovieControls.this.progressView != null)
                        MovieControls.this.progressView.setTranslationY((1.0f - ratio) * bottomBar.getHeight());
                    if (!controlsLocked && MovieControls.this.timeView != null)
                        MovieControls.this.timeView.setTranslationY((1.0f - ratio) * bottomBar.getHeight());
                    if (!controlsLocked) if (bottomBar.findViewById(R.id.play_button) != null) {
                        bottomBar.findViewById(R.id.play_button).setAlpha(ratio);
                    }
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The navigation bars are hidden only after the bars have moved away, and shown
                // again after they return.
                if (show) {
                    showControls();
                    MovieControls.this.activity.getWindow().getInsetsController().hide(WindowInsets.Type.navigationBars());
                } else {
                    MovieControls.this.activity.getWindow().getInsetsController().show(WindowInsets.Type.navigationBars());
                }
                // The external area is looked up and sized only on the first animation end; its
                // clickability is set from controlsLocked only at that moment.
                if (externalArea == null) {
                    externalArea = activity.findViewById(R.id.external_area);
                    ViewGroup.LayoutParams layoutParams = externalArea.getLayoutParams();
                    GalleryUtils.refreshScreenSize(activity);
                    // Made taller than the content by the navigation bar height plus 100 px.
                    layoutParams.height = MovieControls.this.contentView.getHeight() + GalleryUtils.getNavigationBarHeight(activity) + 100;
                    externalArea.setLayoutParams(layoutParams);
                    externalArea.setClickable(!controlsLocked);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    @Override
    public void showControls() {
        // Saving the old value lets the listener be told only on a real change, not on repeat
        // calls.
        boolean oldControlsShown = controlsShown;
        controlsShown = true;
        super.showControls();
        if (playbackListener != null && oldControlsShown != controlsShown) {
            playbackListener.onControlsShown();
        }
    }

    @Override
    public void hideControls() {
        // A disabled control does nothing at all, not even the status-bar colour change.
        if (disabled) {
            return;
        }
        if (activity != null) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The status bar turns transparent even when a running animation makes this call return
        // early.
        if (animating) {
            return;
        }
        boolean oldControlsShown = controlsShown;
        controlsShown = false;
        super.hideControls();
        if (playbackListener != null && oldControlsShown != controlsShown) {
            playbackListener.onControlsHidden();
        }
        // Made visible before the animation so it can be seen sliding back in.
        topBar.setVisibility(View.VISIBLE);

        animateControls(topBar, bottomBar, false);


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (playbackListener != null)
            playbackListener.onSeekStart();
        // Keeps any queued hide from firing while the user drags the seek bar.
        cancelHide();
    }


    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (playbackListener != null)
            playbackListener.onSeekEnd();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bar hit tests have no effect; touches are never consumed here.
        if (!topBarRect.contains((int) event.getX(), (int) event.getY())) {
            bottomBarRect.contains((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean paramBoolean) {
        super.onWindowFocusChanged(paramBoolean);
        if (paramBoolean) {
            // Replaces the dimension-based guess with the real height once the bar has been laid
            // out.
            topBarRect.bottom = topBar.getHeight();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cancelHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onTouchLocked() {
        // While the controls are shown the locked-touch handling of the base class is skipped.
        if (controlsShown) {
            return;
        }
        super.onTouchLocked();
    }


    public void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }


    public boolean isPlaying() {
        return playState == PlaybackState.PLAYING;
    }


     public void hideControlsAnimated() {
         // Starts only when no animation is running and at least one of the bars is visible.
         if (!animating && (topBar.getVisibility() == View.VISIBLE || bottomBar.getVisibility() == View.VISIBLE))
             animateControls(topBar, bottomBar, true);
    }

    /**
     * Stores the lock, refreshes the layout, then runs hideControls; with the lock set that
     * animation leaves the views in place.
     */
    public void setControlsLocked(boolean b) {
        controlsLocked = b;
        refreshLayout();
        hideControls();
    }
}
