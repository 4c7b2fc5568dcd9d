package com.motorola.cn.gallery.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Stack;

import core.StateResult;

/**
 * The stack of pages inside the gallery activity. Only the top page is resumed, and only while the
 * activity is; back finishes the top page, and finishing the last page finishes the activity.
 */
public class ActivityStateManager {
    private static final String TAG = "ActivityStateManager";
    private static final String KEY_MAIN = "activity-state";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATE = "bundle";
    private static final String KEY_CLASS = "class";
    private static final String KEY_REQUEST = "request";

    private final AbstractGalleryActivity activity;
    private final Stack<ActivityState> stack = new Stack<ActivityState>();
    private boolean isResumed;

    public ActivityStateManager(AbstractGalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the page through its no-argument constructor and hands it the activity and arguments.
     * A class that can't be built that way fails hard with AssertionError instead of a checked
     * exception.
     */
    private ActivityState create(Class<? extends ActivityState> klass, Bundle data) {
        try {
            ActivityState state = klass.newInstance();
            state.initialize(activity, data);
            return state;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The page is pushed before onCreate, so it is already the top page during onCreate. It is
     * resumed only while the activity is; otherwise resume() does that later.
     */
    private void push(ActivityState state, Bundle data, Bundle storedState) {
        stack.push(state);
        state.onCreate(data, storedState);
        if (isResumed) {
            state.resume();
        }
    }

    public void startState(Class<? extends ActivityState> klass, Bundle data) {
        Log.v(TAG, "startState " + klass);
        ActivityState state = create(klass, data);
        // Only one page is resumed at a time, so the page being covered pauses before the new one
        // is pushed.
        if (!stack.isEmpty()) {
            getTopState().pause();
        }
        push(state, data, null);
    }

    /**
     * Starts a page that hands a result back: when it finishes, the page under it gets
     * onActivityResult(requestCode, ...) as it resumes.
     */
    public ActivityState startStateForResult(Class<? extends ActivityState> klass,
            int requestCode, Bundle data) {
        Log.v(TAG, "startStateForResult " + klass + ", " + requestCode);
        ActivityState state = create(klass, data);
        // The result holds only the request code when the page starts; finishState later passes it
        // to the page beneath.
        state.result = new StateResult(requestCode);
        if (!stack.isEmpty()) {
            getTopState().pause();
        }
        push(state, data, null);
        return state;
    }

    /**
     * Replaces oldState, which must be on top, with a new page of the given class. A result the
     * old page was to hand back goes to the new one instead.
     */
    public void switchState(ActivityState oldState, Class<? extends ActivityState> klass,
            Bundle data) {
        Log.v(TAG, "switchState " + oldState + ", " + klass);
        if (oldState != getTopState()) {
            throw new IllegalArgumentException("The old state is not on top");
        }
        // The old page is popped before it is torn down, so the page under it is never resumed in
        // between.
        stack.pop();
        oldState.markFinishing();
        oldState.pause();
        oldState.onDestroy();
        ActivityState state = create(klass, data);
        // The new page takes over the old page's result, so the page beneath still gets one answer
        // for its request.
        state.result = oldState.result;
        push(state, data, null);
    }

    public void finishState(ActivityState state) {
        // Only the top page is ever resumed, so a page below it is destroyed without a pause.
        if (stack.isEmpty() || state != getTopState()) {
            // A page that is not on top, or already gone, finishes only once.
            if (stack.remove(state)) {
                state.markFinishing();
                state.onDestroy();
            }
            return;
        }
        // The last page stays on the stack and is neither paused nor destroyed here.
        if (stack.size() == 1) {
            // The last page: its result, if any, goes to the activity, which then finishes.
            StateResult result = state.result;
            if (result != null) {
                activity.setResult(result.resultCode, result.data);
            }
            state.markFinishing();
            activity.finish();
            return;
        }
        Log.v(TAG, "finishState " + state);
        // The page is torn down first. Its result then goes to the new top before that page
        // resumes, so the result arrives as the class comment describes.
        stack.pop();
        state.markFinishing();
        state.pause();
        state.onDestroy();
        ActivityState top = getTopState();
        if (state.result != null) {
            activity.putStateResult(top, state.result);
        }
        if (isResumed) {
            top.resume();
        }
    }

    /**
     * Finishes the top page.
     */
    public void popState() {
        if (!stack.isEmpty()) {
            finishState(getTopState());
        }
    }

    /**
     * Removes every page but the bottom one, which is resumed again.
     */
    public void clearStates() {
        // Pages are removed from the top down. Their results are dropped: none reaches the bottom
        // page.
        while (stack.size() > 1) {
            ActivityState state = stack.pop();
            state.markFinishing();
            state.pause();
            state.onDestroy();
        }
        if (isResumed && !stack.isEmpty()) {
            getTopState().resume();
        }
    }

    public void clearStack() {
        clearStates();
    }

    /**
     * Back to the first page of the activity.
     */
    public void returnHome() {
        clearStates();
    }

    /**
     * A subclass of klass counts as a match.
     */
    public boolean hasState(Class<? extends ActivityState> klass) {
        for (ActivityState state : stack) {
            if (klass.isInstance(state)) {
                return true;
            }
        }
        return false;
    }

    public int getStateCount() {
        return stack.size();
    }

    /**
     * This is null on an empty stack, and so is getCurrentState.
     */
    public ActivityState getTopState() {
        return stack.isEmpty() ? null : stack.peek();
    }

    public ActivityState getCurrentState() {
        return getTopState();
    }

    /**
     * A page can be started while the activity is neither finishing nor destroyed.
     */
    public boolean canStartState() {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public void resume() {
        // A second resume without a pause in between does not resume the top page again.
        if (isResumed) {
            return;
        }
        isResumed = true;
        if (!stack.isEmpty()) {
            getTopState().resume();
        }
    }

    public void pause() {
        if (!isResumed) {
            return;
        }
        isResumed = false;
        if (!stack.isEmpty()) {
            getTopState().pause();
        }
    }

    /**
     * Pages are torn down top first until the stack is empty.
     */
    public void destroy() {
        while (!stack.isEmpty()) {
            ActivityState state = stack.pop();
            state.pause();
            state.onDestroy();
        }
    }

    public void onConfigurationChange(Configuration config) {
        for (ActivityState state : stack) {
            state.onConfigurationChanged(config);
        }
    }

    /**
     * A result from an activity a page started goes to the top page.
     */
    public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
        // With no page on the stack, the result is dropped.
        ActivityState top = getTopState();
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The hidden-album settings returned with albums shown or hidden: the top page reloads.
     */
    public void onDisplayResult() {
        onDataReady();
    }

    public void onHideResult() {
        onDataReady();
    }

    public void onDataReady() {
        ActivityState top = getTopState();
        if (top != null) {
            top.onStateChanged();
        }
    }

    public void onBackPressed() {
        ActivityState top = getTopState();
        if (top != null) {
            top.onBackPressed();
        }
    }

    public boolean createOptionsMenu(Menu menu) {
        ActivityState top = getTopState();
        return top != null && top.onCreateOptionsMenu(menu);
    }

    public boolean itemSelected(MenuItem item) {
        ActivityState top = getTopState();
        if (top == null) {
            return false;
        }
        // The up arrow acts as back only when a page lies beneath. On the bottom page it returns
        // false.
        if (item.getItemId() == android.R.id.home) {
            if (stack.size() > 1) {
                top.onBackPressed();
                return true;
            }
            return false;
        }
        return top.onOptionsItemSelected(item);
    }

    public void saveState(Bundle outState) {
        // The iteration runs bottom first, so list[0] is the bottom page. restoreFromState pushes
        // in the same order, which keeps the top on top.
        Parcelable[] list = new Parcelable[stack.size()];
        int i = 0;
        for (ActivityState state : stack) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_CLASS, state.getClass());
            bundle.putBundle(KEY_DATA, state.data);
            // Only the request code is saved. A restored page starts with a fresh result that
            // holds no result code or data.
            if (state.result != null) {
                bundle.putInt(KEY_REQUEST, state.result.requestCode);
            }
            Bundle stateBundle = new Bundle();
            state.onSaveState(stateBundle);
            bundle.putBundle(KEY_STATE, stateBundle);
            list[i++] = bundle;
        }
        outState.putParcelableArray(KEY_MAIN, list);
    }

    /**
     * Builds the saved stack again; the top page resumes with the activity.
     */
    @SuppressWarnings("unchecked")
    public void restoreFromState(Bundle inState) {
        Parcelable[] list = inState.getParcelableArray(KEY_MAIN);
        // With no saved stack, the current stack is left as it is.
        if (list == null) {
            return;
        }
        for (Parcelable parcelable : list) {
            Bundle bundle = (Bundle) parcelable;
            // The saved class must still be an ActivityState with a no-argument constructor;
            // otherwise create throws AssertionError.
            Class<? extends ActivityState> klass =
                    (Class<? extends ActivityState>) bundle.getSerializable(KEY_CLASS);
            Bundle data = bundle.getBundle(KEY_DATA);
            ActivityState state = create(klass, data);
            if (bundle.containsKey(KEY_REQUEST)) {
                state.result = new StateResult(bundle.getInt(KEY_REQUEST));
            }
            // Pages are created but not resumed here. The activity's resume() later resumes only
            // the top one.
            stack.push(state);
            state.onCreate(data, bundle.getBundle(KEY_STATE));
        }
    }
}
