/*
 * Adapts callbacks from the cloud service's StatObserver stub to main-thread callbacks for a
 * subclass. Register the object returned by getILPCSStatObserver with the service. Each call on
 * the inner stub goes through a weak reference to this object and is reposted to the main looper,
 * so onStatChange, onSyncEnd and onSyncProgress always run on the main thread.
 */
package com.motorola.cn.gallery.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syteza.cloudservice.lpcs.StatObserver;

import java.lang.ref.WeakReference;

public abstract class LPCSStatObserver {

    /**
     * Bound to the main looper, so the observer can be constructed on any thread.
     */
    private final Handler mMainHandler;
    private final InnerStatObserver innerStatObserver;

    public LPCSStatObserver() {
        innerStatObserver = new InnerStatObserver(this);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Captures the arguments and runs the callback later on the main thread, so a subclass sees
     * them in the order they were posted.
     */
    private void onInnerObserve(final int i, final Bundle bundle) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onObserve(i, bundle);
            }
        });
    }

    private void onInnerStatChange(final int i, final Bundle bundle) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onStatChange(i, bundle);
            }
        });
    }

    private void onInnerSyncEnd(final boolean succ, final String msg, final Bundle bundle) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSyncEnd(succ, msg, bundle);
            }
        });
    }

    private void onInnerSyncProgress(final int i, final int i2, final Bundle bundle) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSyncProgress(i, i2, bundle);
            }
        });
    }

    public StatObserver getILPCSStatObserver() {
        return innerStatObserver;
    }

    /**
     * By default, an observe event is handled the same as a state change. Override this to tell
     * the two apart.
     */
    public void onObserve(int i, Bundle bundle) {
        onStatChange(i, bundle);
    }

    public abstract void onStatChange(int i, Bundle bundle);

    public abstract void onSyncEnd(boolean z, String str, Bundle bundle);

    public abstract void onSyncProgress(int i, int j, Bundle bundle);

    private final class InnerStatObserver extends StatObserver.StatObserverStub {

        /**
         * If the referent has been cleared, incoming callbacks are silently dropped.
         */
        private WeakReference<LPCSStatObserver> mDispatcher;

        InnerStatObserver(LPCSStatObserver dispatcher) {
            mDispatcher = new WeakReference<>(dispatcher);
        }

        @Override
        public void onObserve(int i, Bundle bundle) {
            LPCSStatObserver dispatcher = mDispatcher.get();
            if (dispatcher != null) {
                dispatcher.onInnerObserve(i, bundle);
            }
        }

        @Override
        public void onStatChange(int i, Bundle bundle) {
            LPCSStatObserver dispatcher = mDispatcher.get();
            if (dispatcher != null) {
                dispatcher.onInnerStatChange(i, bundle);
            }
        }

        @Override
        public void onSyncEnd(boolean succ, String msg, Bundle bundle) {
            LPCSStatObserver dispatcher = mDispatcher.get();
            if (dispatcher != null) {
                dispatcher.onInnerSyncEnd(succ, msg, bundle);
            }
        }

        @Override
        public void onSyncProgress(int i, int i2, Bundle bundle) {
            LPCSStatObserver dispatcher = mDispatcher.get();
            if (dispatcher != null) {
                dispatcher.onInnerSyncProgress(i, i2, bundle);
            }
        }
    }
}
