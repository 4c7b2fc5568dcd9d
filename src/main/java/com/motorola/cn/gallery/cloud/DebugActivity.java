/*
 * Debug screen that lists two zoom values and lets each be edited in a dialog. onCreate fills a
 * RecyclerView through DebugAdapter with the two labels, and a row click opens the dialog for that
 * position. Each dialog holds a seek bar whose position plus 10 is the value saved through
 * GalleryUtils. The user sees that value divided by 10. onResume places the list below the title
 * area, and creation sets dark navigation bar icons.
 */
package com.motorola.cn.gallery.cloud;

import app.dialog.ResponsiveDialog;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.trash.TrashBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;

import zui.widget.SeekBar;

@SuppressWarnings("deprecation")
public class DebugActivity extends TrashBaseActivity {

    private RecyclerView mDebugRecyclerView;
    private List<String> list;
    private DebugAdapter mDebugAdapter;
    /**
     * Value to save from the double-click dialog, in tenths. It is set to the bar position plus 10
     * whenever the bar moves and is 0 until then.
     */
    private int mDoubleClickProgress;
    private Context mContext;
    private RelativeLayout headerView;
    private ImageView iv_back;
    /**
     * Same as mDoubleClickProgress, but for the maximum zoom-in dialog.
     */
    private int mZoomInMaxProgress;

    /**
     * Inflates debug_dialog and shows the dialog unless the activity is finishing. It then wires
     * the seek bar inside that same inflated view, so setup done after show still reaches the
     * visible dialog.
     */
    private void doubleClickScaleRatio() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.debug_dialog, null);
        // The neutral button confirms, and the positive button, labeled cancel, only dismisses.
        ResponsiveDialog.Builder builder = new ResponsiveDialog.Builder(DebugActivity.this, GalleryUtils.getActionDialogTheme(this))
                .setBodyId(R.string.double_click_scale_ratio)
                .setLayoutMode(0)
                .setView(convertView)
                .setCanceledOnTouchOutside(true)
                .setNeutralButtonId(R.string.debug_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves and dismisses only for values of 10 or more, which every bar
                        // position yields. Before the first move the field is 0, so nothing is
                        // saved.
                        if (mDoubleClickProgress >= 10) {
                            GalleryUtils.setDoubleClickScaleRatio(mContext, mDoubleClickProgress);
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButtonId(R.string.debug_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        if (!isFinishing()) {
            builder.create().show();
        }
        SeekBar seekbar = (SeekBar) convertView.findViewById(R.id.debug_seekbar);
        // The range 0..90 maps to stored values 10..100, that is ratios 1.0 to 10.0.
        seekbar.setMax(90);
        TextView tv_vaule = (TextView) convertView.findViewById(R.id.tv_value);
        // the seek bar position is the stored ratio (in tenths) minus 10
        seekbar.setProgress(GalleryUtils.getDoubleClickScaleRatio(this) - 10);
        // The label shows the stored value over 10, so a stored 25 shows as 2.5.
        tv_vaule.setText(String.format(Float.toString(GalleryUtils.getDoubleClickScaleRatio(this) / 10.f)));

        seekbar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                // For example, position 15 shows 2.5 and sets the pending value to 25.
                tv_vaule.setText(String.format(Float.toString((progress + 10) / 10.f)));
                seekBar.setProgress(progress);
                mDoubleClickProgress = (progress + 10);

            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {}
        });

    }

    /**
     * Opens the maximum zoom-in dialog, built and wired the same way as the double-click dialog.
     */
    private void zoomInMaxScaleRatio() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.debug_dialog, null);
        ResponsiveDialog.Builder builder = new ResponsiveDialog.Builder(DebugActivity.this, GalleryUtils.getActionDialogTheme(mContext))
                .setBodyId(R.string.zoom_in_max_scale_ratio)
                .setLayoutMode(0)
                .setView(convertView)
                .setCanceledOnTouchOutside(true)
                .setNeutralButtonId(R.string.debug_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same guard as the double-click dialog: values below 10, including the
                        // initial 0, are not saved.
                        if (mZoomInMaxProgress >= 10) {
                            GalleryUtils.setZoomInMaxRatio(mContext, mZoomInMaxProgress);
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButtonId(R.string.debug_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        if (!isFinishing()) {
            builder.create().show();
        }
        SeekBar seekbar = (SeekBar) convertView.findViewById(R.id.debug_seekbar);
        // The range 0..490 maps to stored values 10..500, ratios 1.0 to 50.0. For example,
        // position 40 stores 50 and shows 5.0.
        seekbar.setMax(490);
        TextView tv_vaule = (TextView) convertView.findViewById(R.id.tv_value);
        // the seek bar position is the stored ratio (in tenths) minus 10
        seekbar.setProgress(GalleryUtils.getZoomInMaxRatio(mContext) - 10);
        tv_vaule.setText(String.format(Float.toString(GalleryUtils.getZoomInMaxRatio(this) / 10.f)));

        seekbar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                tv_vaule.setText(String.format(Float.toString((progress + 10) / 10.f)));
                seekBar.setProgress(progress);
                mZoomInMaxProgress = (progress + 10);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {}
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setDarkNavigationBarIcon(true);
        setContentView(R.layout.debug_layout);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.debugging);
        // Base context used for the inflater and for the GalleryUtils reads and writes in both
        // dialogs.
        mContext = getBaseContext();
        mDebugRecyclerView = (RecyclerView) findViewById(R.id.content);
        list = new ArrayList<>();
        // The list order fixes the click mapping below: index 0 opens the double-click dialog and
        // index 1 the zoom-in dialog.
        list.add(getResources().getString(R.string.double_click_scale_ratio));
        list.add(getResources().getString(R.string.zoom_in_max_scale_ratio));
        mDebugAdapter = new DebugAdapter(this, list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mDebugRecyclerView.setLayoutManager(layoutManager);
        mDebugRecyclerView.setAdapter(mDebugAdapter);
        mDebugAdapter.setClickListener(new DebugAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position == 0) {
                    doubleClickScaleRatio();
                } else if (position == 1) {
                    zoomInMaxScaleRatio();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int headerHeight = 0;
        // In split multi-window mode the status bar height is left out; otherwise it is added to
        // the title margin.
        if (ActivityStateUtils.isSplitWindow(this) && isInMultiWindowMode()) {
            headerHeight = getResources().getDimensionPixelSize(R.dimen.trash_title_top_margin);
        } else {
            headerHeight = getResources().getDimensionPixelSize(R.dimen.trash_title_top_margin)
                    + GalleryUtils.getStatusBarHeight(mContext);
        }
        // The top margin is that header height plus the debug action bar height. It is recomputed
        // on every resume, so a change of window mode is picked up.
        params.topMargin = headerHeight + getResources().getDimensionPixelSize(R.dimen.debug_actionbar_height);
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.trash_title_bottom_margin);
        if (mDebugRecyclerView != null) {
            mDebugRecyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void setDarkNavigationBarIcon(boolean isDark) {
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            int visibility = decorView.getSystemUiVisibility();
            if (isDark) {
                visibility = visibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                visibility = visibility & (~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
            decorView.setSystemUiVisibility(visibility);
        }
    }
}
