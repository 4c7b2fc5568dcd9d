/*
 * Drives the watermark control panel. bindView inflates the layout, wires the two category tabs
 * and the border-color button to onClick, and fills a horizontal RecyclerView from JSON assets.
 * Each tab shows its own style list, headed by a blank entry. Picking a style applies it through
 * the WatermarkEditor and refreshes the border label. The border button flips borderMode between 1
 * and 2 and pushes it to the adapter and the editor, but only while a style is applied.
 */
package effect.parameter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;
import com.motorola.cn.gallery.filtershow.editors.WatermarkEditor;
import com.motorola.cn.gallery.filtershow.watermark.config.StyleDetailInfo;
import com.motorola.cn.gallery.filtershow.watermark.config.SupportStyleList;

import java.util.ArrayList;
import java.util.List;

import app.config.ResourceUtils;
import representation.EditorParams;

public class WatermarkStyleEditor implements ParameterOwner, View.OnClickListener, WatermarkStyleAdapter.OnStyleSelectedListener {
    private List<StyleDetailInfo> myuiStyles;
    private List<StyleDetailInfo> motoStyles;
    private RecyclerView styleList;
    private TextView myuiStyleTab;
    private TextView motoStyleTab;
    private Context context;
    private WatermarkStyleAdapter styleAdapter;
    private LinearLayout borderColorButton;
    private TextView borderDescription;
    private ImageView borderIcon;
    /**
     * True while no style is applied, and onClick ignores the border button in that state;
     * resetBorderLabel sets it and onStyleSelected clears it for a non-null style.
     */
    private boolean noneSelected=true;
    private WatermarkEditor editor;
    private LinearLayoutManager layoutManager;
    // 1 = white border, 2 = black border
    private int borderMode=1;

    /**
     * Reads the style index asset, then loads one asset per listed name with ".json" appended, so
     * a name "a" loads "a.json". Each list starts with an empty StyleDetailInfo, so position 0 is
     * a blank choice and listed styles start at 1.
     */
    private void loadStyles() {
        SupportStyleList supportStyleList = (SupportStyleList) ResourceUtils.loadJsonAsset(context,"style_list.json",SupportStyleList.class);
        if(supportStyleList!=null) {
            if(supportStyleList.getWatermarkList() != null && supportStyleList.getWatermarkList().size()!=0){
                motoStyles = new ArrayList<>();
                motoStyles.add(new StyleDetailInfo());
                List<String> motoStylesFile = supportStyleList.getWatermarkList();
                for(int i=0;i<motoStylesFile.size();i++){
                    StyleDetailInfo styleDetailInfo = (StyleDetailInfo) ResourceUtils.loadJsonAsset(context,motoStylesFile.get(i) +".json",StyleDetailInfo.class);
                    motoStyles.add(styleDetailInfo);
                }
            }

            if(supportStyleList.getBorderList() != null && supportStyleList.getBorderList().size()!=0) {
                myuiStyles = new ArrayList<>();
                myuiStyles.add(new StyleDetailInfo());
                List<String> myuiStylesFile = supportStyleList.getBorderList();
                for(int i=0;i<myuiStylesFile.size();i++){
                    StyleDetailInfo styleDetailInfo = (StyleDetailInfo) ResourceUtils.loadJsonAsset(context,myuiStylesFile.get(i)+".json",StyleDetailInfo.class);
                    myuiStyles.add(styleDetailInfo);
                }
            }
        }

        // Runs even when the index or the watermark list was missing, and leaves the adapter on
        // the moto list with the white theme, matching the tab that bindView selects.
        styleAdapter.setStyles(motoStyles,WatermarkStyleAdapter.themeWhite);
    }

    /**
     * The adapter is only created in bindView, so the null check covers calls made before the
     * panel is bound.
     */
    private void setBorderMode(int mode) {
        borderMode = mode;
        if(styleAdapter != null){
            styleAdapter.setMode(mode);
        }
    }

    private void showBlackBorder() {
        borderDescription.setText(R.string.watermark_black_border);
        borderDescription.setTextColor(Color.WHITE);
        borderIcon.setBackgroundResource(R.drawable.watermark_change_border_color_black_border);
    }

    private void showMotoStyles(){
        motoStyleTab.setTextColor(context.getResources().getColor(R.color.watermark_category_text_selector));
        myuiStyleTab.setTextColor(context.getResources().getColor(R.color.watermark_category_myui_text_selector));

        // Skipped on the first call from bindView, because loadStyles has not run yet; loadStyles
        // then sets the same list.
        if(motoStyles != null){
            styleAdapter.setStyles(motoStyles,WatermarkStyleAdapter.themeWhite);
        }

        if(editor != null){
            editor.clearStyle();
        }

        // Position 0 is the blank entry that loadStyles inserts, so switching tabs starts with no
        // style selected, matching clearStyle above.
        styleAdapter.setSelectedPosition(0);
    }

    private void showMyuiStyles(){
        motoStyleTab.setTextColor(context.getResources().getColor(R.color.watermark_category_myui_text_selector));
        myuiStyleTab.setTextColor(context.getResources().getColor(R.color.watermark_category_text_selector));

        if(myuiStyles != null){
            styleAdapter.setStyles(myuiStyles,WatermarkStyleAdapter.themeBlack);
        }

        if(editor != null){
            editor.clearStyle();
        }

        styleAdapter.setSelectedPosition(0);
    }

    /**
     * Shows the greyed no-style look while still naming the current mode; for example, borderMode
     * 2 gives the black-border text. The context is null until bindView has run.
     */
    private void resetBorderLabel() {
        if(context == null){
            return;
        }
        borderDescription.setTextColor(context.getResources().getColor(R.color.watermark_no_select_style,null));
        borderIcon.setBackgroundResource(R.drawable.watermark_no_select_style_icon);
        borderDescription.setText(borderMode== 1?R.string.watermark_white_border:R.string.watermark_black_border);
        noneSelected =true;
    }

    private void showWhiteBorder() {
        borderDescription.setText(R.string.watermark_white_border);
        borderDescription.setTextColor(Color.WHITE);
        borderIcon.setBackgroundResource(R.drawable.watermark_change_border_color_white_border);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void bindView(ViewGroup container, PanelHost host, BaseEditor base) {
        container.removeAllViews();
        context = container.getContext();

        if(base instanceof WatermarkEditor){
            editor = (WatermarkEditor) base;
        }

        styleAdapter = new WatermarkStyleAdapter();
        styleAdapter.setListener(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout panel = (LinearLayout) inflater.inflate(R.layout.filtershow_watermark_control,container,true);

        styleList = panel.findViewById(R.id.watermark_style_list);
        borderColorButton = panel.findViewById(R.id.change_border_color);
        borderColorButton.setOnClickListener(this);
        borderIcon = panel.findViewById(R.id.change_border_icon);
        borderDescription = panel.findViewById(R.id.change_border_des);
        motoStyleTab = panel.findViewById(R.id.moto_watermark_style);
        motoStyleTab.setOnClickListener(this);
        myuiStyleTab = panel.findViewById(R.id.myui_watermark_style);
        myuiStyleTab.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        styleList.setLayoutManager(layoutManager);
        styleList.setAdapter(styleAdapter);
        // Capture info and capture time are only passed on when the params are the watermark
        // subtype.
        EditorParams params = editor.getParams();
        if(params instanceof app.watermark.EditorParams){
            styleAdapter.setCaptureInfo(((app.watermark.EditorParams) params).getCaptureInfo());
            styleAdapter.setCaptureTime(((app.watermark.EditorParams) params).getCaptureTime());
        }
        styleAdapter.setMode(borderMode);
        styleAdapter.setBlackDeviceInfo(editor.getAltDeviceInfoResName());
        styleAdapter.setWhiteDeviceInfo(editor.getDeviceInfoResName());
        // Order matters: showMotoStyles sets the tab colors and clears the style, loadStyles fills
        // the lists and shows one, and resetBorderLabel then sets the label and noneSelected.
        showMotoStyles();
        loadStyles();
        resetBorderLabel();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void setParameter(PanelHost host) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.moto_watermark_style:
                showMotoStyles();
                // Switching tabs clears the applied style, so the label goes back to its
                // unselected form.
                resetBorderLabel();
                break;
            case R.id.myui_watermark_style:
                showMyuiStyles();
                resetBorderLabel();
                break;
            case R.id.change_border_color:
                // With no style applied, the click does nothing.
                if(noneSelected){
                    return;
                }
                // Toggles 2 to 1 and 1 to 2, drawing the label for the new mode before storing it;
                // any other value is left as it is and still sent to the editor.
                if(borderMode== 2){
                    showWhiteBorder();
                    setBorderMode(1);
                } else if(borderMode== 1){
                    showBlackBorder();
                    setBorderMode(2);
                }

                if(editor!=null){
                    editor.setBorderMode(borderMode);
                }
                break;
        }
    }

    @Override
    public void onStyleSelected(StyleDetailInfo info) {
        if(editor!=null){
            editor.applyStyle(info);
            // Only updated when an editor is bound; a null info counts as no style.
            noneSelected = info==null;
        }
        // With a style applied, the label shows the current mode in its highlighted form; for
        // example, mode 1 gives white text and the white-border icon.
        if(noneSelected){
            resetBorderLabel();
        } else {
            if(borderMode == 2){
                showBlackBorder();
            } else if(borderMode == 1){
                showWhiteBorder();
            }
        }
    }
}
