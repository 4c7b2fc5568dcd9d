/*
 * Places a watermark or photo border through a WatermarkView and keeps the watermark
 * representation in step with it. createViews builds the view with the real screen size.
 * applyStyle and clearStyle swap the layout config and reset the representation's text and
 * placements. setBorderColor and setBorderMode pass the frame colour to both the view and the
 * representation, and pushSettingsToFilter copies the view's transform and sizes into the
 * representation. Most setters cast the local representation without a check, so they expect it to
 * be app.watermark.EditorParams.
 */
package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.WatermarkFilter;
import com.motorola.cn.gallery.filtershow.FilterShowActivity;
import com.motorola.cn.gallery.filtershow.watermark.config.BorderUnitConfig;
import com.motorola.cn.gallery.filtershow.watermark.config.StyleDetailInfo;

import representation.EditorParams;
import app.config.ResourceUtils;
import watermark.WatermarkView;

/**
 * Overlay editor around a WatermarkView. Picking a style loads a JSON layout config into the view,
 * and pushSettingsToFilter copies the view's current state into the app.watermark.EditorParams.
 */
public class WatermarkEditor extends OverlayEditor {

    private WatermarkView watermarkView;
    private Context context;
    private FrameLayout frameLayout;
    private StyleDetailInfo styleInfo;

    /**
     * Fallback screen size, replaced in createViews by the real display size when it can be read.
     */
    private int screenWidth = 1080;
    private int screenHeight = 2400;
    public WatermarkEditor() {
        super(R.id.watermarkEditor);
    }

    @Override
    public void setupButtonPanel(LinearLayout mImageButtons) {

        View cropControl = mImageButtons.findViewById(R.id.crop_image_LinearLayout);
        View rotateControl = mImageButtons.findViewById(R.id.rotation_Image_LinearLayout);

        mImageButtons.setVisibility(View.VISIBLE);
        cropControl.setVisibility(View.VISIBLE);
        rotateControl.setVisibility(View.VISIBLE);
        // Builds the parameter panel from the current watermark representation's filter
        // parameters.
        setupParameterPanel(getWatermarkFilter().getFilterParam(), mControlsView);
    }

    @Override
    public void syncRepresentation() {
        super.syncRepresentation();
    }
    @Override
    public void setupControlPanel(View panel, View panelController) {
        super.setupControlPanel(panel, panelController);
    }
    @Override
    public void setPreviewVisible(int visible) {
        // The argument is ignored; the watermark view is always shown.
        watermarkView.setVisibility(View.VISIBLE);
    }

    /**
     * Each of these four getters returns null when the local representation is not a
     * app.watermark.EditorParams.
     */
    public String getTextOne(){
        EditorParams filter = getLocalRepresentation();
        if (filter instanceof app.watermark.EditorParams) {
            return ((app.watermark.EditorParams) filter).getText();
        }
        return null;
    }

    public String getTextTwo(){
        EditorParams filter = getLocalRepresentation();
        if (filter instanceof app.watermark.EditorParams) {
            return ((app.watermark.EditorParams) filter).getLabel();
        }
        return null;
    }

    public String getTextThree(){
        EditorParams filter = getLocalRepresentation();
        if (filter instanceof app.watermark.EditorParams) {
            return ((app.watermark.EditorParams) filter).getFontName();
        }
        return null;
    }

    public String getTextFour(){
        EditorParams filter = getLocalRepresentation();
        if (filter instanceof app.watermark.EditorParams) {
            return ((app.watermark.EditorParams) filter).getFontPath();
        }
        return null;
    }



    /**
     * Returns null when the local representation is another type or missing.
     */
    public app.watermark.EditorParams getWatermarkFilter() {
        EditorParams filter = getLocalRepresentation();
        if (filter instanceof app.watermark.EditorParams) {
            return (app.watermark.EditorParams) filter;
        }
        return null;
    }

	public void applyStyle(StyleDetailInfo info) {
		styleInfo = info;

        BorderUnitConfig mdeveloperConfig = null;
        if (info == null) {
            mdeveloperConfig = null;
        } else {
            // The asset name is the first entry of the style's detail list plus ".json"; a null
            // style leaves the config null.
            String AssetsName = styleInfo.getInfoDetail().get(0) + ".json";
            mdeveloperConfig = ResourceUtils.loadJsonAsset(context, AssetsName, BorderUnitConfig.class);
        }

        if (mdeveloperConfig != null) {
            // On one specific device, the device info box is scaled by the device scale factor: a
            // width of 200 with a scale of 1.5 becomes 300.
            if (Build.DEVICE.equals("cancunf")) {
                mdeveloperConfig.setDeviceInfoWidth(mdeveloperConfig.getDeviceInfoWidth() * ResourceUtils.getDeviceScale());
                mdeveloperConfig.setDeviceInfoHeight(mdeveloperConfig.getDeviceInfoHeight() * ResourceUtils.getDeviceScale());
            }
        }
        // A null config is passed on to the view as well.
        watermarkView.setWatermarkConfig(mdeveloperConfig);

        // The cast expects an app.watermark.EditorParams. The border mode below becomes MODE_DUAL
        // only when the config names a non-empty white border picture, and 1 otherwise, including
        // when there is no style.
        app.watermark.EditorParams filterParams = (app.watermark.EditorParams) getLocalRepresentation();
        // Earlier placements are always dropped; text lines are dropped only when no style is
        // given.
        filterParams.clearPlacements();
        if (info == null) {
            filterParams.setTextLines(null);
        }
        // A style with frame pictures is drawn as a picture border, as the view shows it.
        filterParams.setBorderMode(mdeveloperConfig != null && !TextUtils.isEmpty(mdeveloperConfig.getWhiteBorderPic())
                ? WatermarkFilter.MODE_DUAL : 1);
    }

    public void setBorderColor(int BorderColor) {
        // The same int goes to the view's colour type and to the representation's sampling value.
        watermarkView.setBorderColorType(BorderColor);

        app.watermark.EditorParams filterParams = (app.watermark.EditorParams) getLocalRepresentation();
        filterParams.setSampling(BorderColor);
    }

    public void clearStyle() {
        // Resets the view, the text lines, the placements and the remembered style, so a later
        // pushSettingsToFilter stores no text lines and font index -1.
        watermarkView.setWatermarkConfig(null);
        app.watermark.EditorParams filterParams = (app.watermark.EditorParams) getLocalRepresentation();
        filterParams.setTextLines(null);
        filterParams.clearPlacements();
        styleInfo = null;
    }

    public void pushSettingsToFilter() {
        // Marks the view as applied before its state is read.
        watermarkView.setApplyEffect(true);
        app.watermark.EditorParams filterParams = (app.watermark.EditorParams) getLocalRepresentation();
        filterParams.setTextLines(styleInfo != null ? styleInfo.getInfoDetail() : null);
        // The matrix is copied, so later moves of the view do not change the stored transform.
        filterParams.setTransform(new Matrix(watermarkView.getCurrentShowMatrix()));
        // Without a style, the font index is -1.
        filterParams.setFontIndex(styleInfo != null ? styleInfo.getEffectType() : -1);
        // The offsets receive the screen size, the opacity the view width and the spacing the view
        // height, as set by createViews and the view's layout.
        filterParams.setOffsetX(screenWidth);
        filterParams.setOffsetY(screenHeight);
        filterParams.setOpacity(watermarkView.getWidth());
        filterParams.setSpacing(watermarkView.getHeight());
    }

    @Override
    public void createViews(Context context, FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
        this.context = context;

        // Reads the real display size only inside the filter activity; a zero width or height
        // keeps the defaults.
        if (context instanceof com.motorola.cn.gallery.filtershow.FilterShowActivity) {
            Display display = ((FilterShowActivity) context).getDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            if (outPoint.x != 0 && outPoint.y != 0) {
                screenWidth = outPoint.x;
                screenHeight = outPoint.y;
            }
        }

        watermarkView = new WatermarkView(context);
        mImageShow = watermarkView;
        mView = watermarkView;

        // The editor and screen size are handed to the view before the base createViews runs with
        // it in place.
        watermarkView.setEditorWatermark(this);
        watermarkView.setScreenHeight(screenHeight);
        watermarkView.setScreenWidth(screenWidth);
        super.createViews(context, frameLayout);
    }

    public String getCaptureInfo() {
        // Like the getter below, returns null when no watermark representation is loaded.
        app.watermark.EditorParams params = getWatermarkFilter();
        return params == null ? null : params.getCaptureInfo();
    }

    public String getCaptureTime() {
        app.watermark.EditorParams params = getWatermarkFilter();
        return params == null ? null : params.getCaptureTime();
    }

    /**
     * The drawable name of the device logo on a white frame.
     */
    public String getDeviceInfoResName() {
        app.watermark.EditorParams params = getWatermarkFilter();
        return params == null ? null : params.getDeviceInfoText();
    }

    /**
     * The drawable name of the device logo on a black frame.
     */
    public String getAltDeviceInfoResName() {
        app.watermark.EditorParams params = getWatermarkFilter();
        return params == null ? null : params.getAltDeviceInfoText();
    }

    /**
     * The border colour picked in the style panel: 1 white, 2 black.
     */
    public void setBorderMode(int mode) {
        // Delegates to setBorderColor, so the view and the sampling value both take the mode.
        setBorderColor(mode);
    }
}
