/*
 * Drives the cloud sync tip. It holds the tip views found under one root view, keeps the current
 * numeric cloud state, and turns each state passed to refresh into tip text on the attached
 * LocalTimeSlotView or into layout visibility changes. Delayed show and hide are posted as
 * MSG_TIPS_SHOW and MSG_TIPS_HIDE on the handler given through setHandler, so that handler must be
 * set before refresh, showTipDelayed or any path that calls clearContentDelayed. Without a slot
 * view, text updates are skipped. showTip and hideTip toggle the whole root, with slide animations
 * for manual calls.
 */
package com.motorola.cn.gallery.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import localtime.LocalTimeAlbumPage;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import core.GalleryApp;

import app.listlayout.LocalTimeSlotView;

public class CloudTipLayoutController {
	private static final String TAG ="CloudTipLayoutController";
	/**
	 * Stays -1 until a call to refresh first gets past its early returns, and only states 4 and 13
	 * read it.
	 */
	private int mPreviousState = -1;
	private int mCloudState = 0;
	/**
	 * Records whether the last show or hide was manual. While it is true after a hide, an
	 * automatic showTip cannot reopen the tip.
	 */
	private boolean wasManual=false;
	private boolean mShowNoSpaceTip = true;
	private boolean mShowInitTip;
	/**
	 * Set by every setText call and by the settings-screen branch of refresh. While it is true,
	 * state 2 leaves the no-space text unset.
	 */
	private boolean bIsFromSetting;
	private GalleryApp galleryApp;

	private LocalTimeSlotView mSlotView;
	private Handler mEventHandler;
	private View mRootView;

	private View mSyncMainLayout;
	private TextView mSyncMainTitle;
	private TextView mSyncRightText;
	private View mSyncCloseIcon;

	private View mNoSpaceLayout;
	private View mNoSpaceCloseIcon;
	private View mNoSpaceUpgradeText;

	private TextView mProgressText;
	private ProgressBar mProgressBar;
	private View mProgressLayout;

	private View mSyncResultLayout;
	private TextView mSyncResultText;

	private Animation mInAnimation;
	private Animation mOutAnimation;


	private static final int MSG_TIPS_SHOW = 2;
	private static final int MSG_TIPS_HIDE = 1;

	/**
	 * All views are looked up once here, so the root must contain every listed id.
	 */
	public CloudTipLayoutController(View rootView, GalleryApp app){
		galleryApp = app;
		mRootView = rootView;
		mSyncMainLayout = rootView.findViewById(R.id.sync_main_layout);
		mSyncMainTitle = rootView.findViewById(R.id.sync_main_title);
		mSyncRightText = rootView.findViewById(R.id.sync_main_right_icon_text);
		mSyncCloseIcon = rootView.findViewById(R.id.sync_main_close_icon);

		mNoSpaceLayout = rootView.findViewById(R.id.no_space_layout);
		mNoSpaceCloseIcon = rootView.findViewById(R.id.no_space_close_icon);
		mNoSpaceUpgradeText = rootView.findViewById(R.id.no_space_title_2);

		mProgressText = rootView.findViewById(R.id.progress_text);
		mProgressBar = rootView.findViewById(R.id.progress_bar);
		mProgressLayout = rootView.findViewById(R.id.progress_layout);

		mSyncResultLayout = rootView.findViewById(R.id.sync_result_layout);
		mSyncResultText = rootView.findViewById(R.id.sync_result_text);

		mInAnimation = AnimationUtils.loadAnimation(app.getContext(), R.anim.slide_in_top);
		mOutAnimation = AnimationUtils.loadAnimation(app.getContext(),R.anim.slide_out_top);

	}

	public void setLocalTimeSlotView(LocalTimeSlotView view) {
		mSlotView = view;
	}

	public int getCloudSyncState() {
		return mCloudState;
	}

	/**
	 * Holds the last BUNDLE_KEY_PROGRESS value from states 5 or 6, which the tip shows as an item
	 * count.
	 */
	public int getDownloadingProgress(){
		return mDownloadingProgress;
	}

	private void setOnClickListener(View button , View.OnClickListener onClickListener) {
		button.setOnClickListener(onClickListener);
	}

	// always hides the view, whatever the requested visibility
	private void setVisible(View v, boolean visible) {
		v.setVisibility(View.GONE);
	}

	public void clearContent() {
		setVisible(mSyncMainLayout, false);
		setVisible(mNoSpaceLayout, false);
		setVisible(mProgressLayout, false);
		setVisible(mSyncResultLayout, false);
	}

	/**
	 * Removing any pending hide first means repeated calls collapse into one hide 500 ms after the
	 * latest call.
	 */
	private void clearContentDelayed() {
		mEventHandler.removeMessages(MSG_TIPS_HIDE);
		mEventHandler.sendMessageDelayed(mEventHandler.obtainMessage(MSG_TIPS_HIDE), 500);
	}

	public void setHandler(Handler handler) {
		mEventHandler = handler;
	}

	public void setText (String str, int status, boolean bIsFromSetting){
		this.bIsFromSetting = bIsFromSetting;
		if (mSlotView != null) {
			mSlotView.setCloudTipTextAndState(str, status, bIsFromSetting);
		}
	}
	/**
	 * Same as the String overload, but resolves the id through the application resources.
	 */
	public void setText (int id, int status, boolean bIsFromSetting){
		this.bIsFromSetting = bIsFromSetting;
		if (mSlotView != null) {
			mSlotView.setCloudTipTextAndState(GalleryAppImpl.getInstance().getResources().getString(id), status, bIsFromSetting);
		}
	}

	private int mDownloadingProgress;

	public void initCloudTipsTxt() {
		if(mSlotView != null)
			mSlotView.updateCloudTipText(false);
	}

	/**
	 * Synchronized so that concurrent state reports update mCloudState and mPreviousState one at a
	 * time.
	 */
	public synchronized void refresh(int state, Bundle data) {
		Activity topActivity = GalleryAppImpl.getInstance().getCurrentActivity();
		// On the settings screen a non-zero state is reset to 0 and the tip text is reinitialized.
		// The incoming state is not stored.
		if (topActivity instanceof SettingActivity && mCloudState != 0) {
			mCloudState = 0;
			bIsFromSetting = true;
			initCloudTipsTxt();
			return;
		}
		// On any gallery page other than the local time album page, only the text is
		// reinitialized.
		if (topActivity instanceof AbstractGalleryActivity
				&& !(((AbstractGalleryActivity) topActivity).getStateManager().getTopState() instanceof LocalTimeAlbumPage)) {
			initCloudTipsTxt();
			return;
		}

		// When the desktop flag is off, nothing changes, not even mPreviousState.
		if (!GalleryAppImpl.getInstance().isDesktopFlag()) {
			return;
		}
		// The raw state is stored first, but states 0 and 7 replace it below with 0, 3 or 7.
		mCloudState = state;
		switch (state) {
			case 2:
				if (!bIsFromSetting) {
					setText(R.string.cloud_no_space_title1, 2, false);
				}
				break;
			case 1:
				setText(R.string.cloud_auto_sync_setting_summary, 1, false);
				break;
			case 0:
			case 7:
				// pick the idle tip from the network and auto-sync settings
				boolean isConnected =  CloudUtils.isNetConnected(topActivity);
				boolean allowed = GalleryAppImpl.getInstance().getCloudManager().isAutoSyncAllowedWithNet();

				// For example, if state 7 arrives while online but auto-sync is not allowed on the
				// current network, mCloudState becomes 3 and the auto-sync summary text is shown.
				if(!isConnected){
					mCloudState = 0;
					setText(R.string.cloud_tips_no_net, 0, false);
				} else if(!allowed){
					mCloudState = 3;
					setText(R.string.cloud_auto_sync_setting_summary, 3, false);
				}else{
					mCloudState = 7;
					setText(R.string.cloud_loading_finished, 7, false);
				}
				clearContentDelayed();
				break;
			case 4:
			case 13:
				// A delayed hide is scheduled only when the previous state was 7, 10, 1 or 0. The
				// text is reset in every case.
				if (mPreviousState == 7 ||
					mPreviousState == 10 ||
					mPreviousState == 1 ||
					mPreviousState == 0) {
					clearContentDelayed();
				}
				initCloudTipsTxt();
				break;
			case 5:
			case 6:
				// Both 5 and 6 are reported to the slot view as state 6, with the progress value
				// filled into the loading text. A null bundle leaves everything unchanged.
				if(data != null) {
					int currentProgress = data.getInt(CloudManager.BUNDLE_KEY_PROGRESS);
					int totalCount = data.getInt(CloudManager.BUNDLE_KEY_TOTAL);
					mDownloadingProgress = currentProgress;
					setText(GalleryAppImpl.getInstance().getResources().getString(R.string.cloud_loading_n_items, mDownloadingProgress), 6, false);
				}
				break;
			case 8:
				// States 8, 9 and 10 are ignored while CloudUtils reports that a sync-all run is
				// in progress.
				if (CloudUtils.isRunningSyncAll()) {
					break;
				}
				setVisible(mSyncMainLayout, false);
				setVisible(mNoSpaceLayout, false);
				setVisible(mProgressLayout, true);
				setVisible(mSyncResultLayout, false);
				mProgressBar.setProgress(0);
				// Cancels any delayed hide that an earlier state queued.
				mEventHandler.removeMessages(MSG_TIPS_HIDE);
				break;

			case 9:
				if (CloudUtils.isRunningSyncAll()) {
					break;
				}
				setVisible(mSyncMainLayout, false);
				setVisible(mNoSpaceLayout, false);
				setVisible(mProgressLayout, true);
				setVisible(mSyncResultLayout, false);
				int percent = data.getInt(CloudManager.BUNDLE_KEY_PROGRESS);
				// A percent of -1 leaves the bar where it is.
				if(percent!=-1) {
					mProgressBar.setProgress(percent);
				}
				break;

			case 10:
				if (CloudUtils.isRunningSyncAll()) {
					break;
				}
				setVisible(mSyncMainLayout, false);
				setVisible(mProgressLayout, false);
				setVisible(mSyncResultLayout, true);
				clearContentDelayed();
				break;
		}

		// Stored after the switch, so states 4 and 13 compare against the state from the previous
		// call.
		mPreviousState = state;
	}

	/**
	 * Acts only while the root is not visible. An automatic call is refused after a manual hide,
	 * the slide-in plays only for manual calls, and the call's manual flag is then remembered.
	 */
	public void showTip(boolean isManual) {
		if (mRootView.getVisibility() != View.VISIBLE) {
			if (!this.wasManual || isManual) {
				mRootView.setVisibility(View.VISIBLE);
				if (isManual) {
					mRootView.startAnimation(mInAnimation);
				}
				this.wasManual = isManual;
			}
		}
	}

	/**
	 * Hides the root if it is not already gone, animating only for manual calls, and clears the
	 * inner layouts in every case.
	 */
	public void hideTip(boolean isManual) {
		if (mRootView.getVisibility() != View.GONE) {
			if (isManual) {
				mRootView.startAnimation(mOutAnimation);
			}
			mRootView.setVisibility(View.GONE);
			this.wasManual = isManual;
		}
		clearContent();
	}

	/**
	 * Scrolling clears the tip content only in states 1, 0 and 2. State 1 also turns off
	 * mShowNoSpaceTip, and states 0 or 2 turn off mShowInitTip.
	 */
	public void onScroll() {
		if (mCloudState == 1) {
			mShowNoSpaceTip = false;
		} else if (mCloudState == 0 ||
				mCloudState == 2) {
			mShowInitTip = false;
		} else {
			return;
		}
		clearContent();
	}

	/**
	 * Like clearContentDelayed, repeated calls collapse into one MSG_TIPS_SHOW sent 100 ms after
	 * the latest call.
	 */
	public void showTipDelayed() {
		mEventHandler.removeMessages(MSG_TIPS_SHOW);
		mEventHandler.sendMessageDelayed(mEventHandler.obtainMessage(MSG_TIPS_SHOW), 100);
	}
}
