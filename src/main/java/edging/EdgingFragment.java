/*
 * Builds the borders panel in code rather than from a layout: a vertical container holding one
 * title and slider pair for the corner radius and another for the padding. Each slider starts from
 * the value stored in the JigsawConfig singleton, clamped into its range. Only drags made by the
 * user are passed on, to whatever Listener is set at that moment; positions set from code raise no
 * callback. The radian flag given to addSlider decides which of the two listener methods a slider
 * calls.
 */
package edging;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.motorola.cn.gallery.R;

import app.jigsaw.JigsawConfig;

/**
 * The "borders" tab: one slider for the corner radius and one for the padding of the pieces, in
 * pixels, starting from the values kept in JigsawConfig (style = radius, level = padding).
 */
public class EdgingFragment extends Fragment {
    /**
     * Slider maxima, with the minimum at 0; the progress passed to the listener is this raw pixel
     * value, so the radius runs 0..80 and the padding 0..40.
     */
    private static final int MAX_RADIAN = 80;
    private static final int MAX_PADDING = 40;

    public interface Listener {
        void onRadianChanged(int radian);

        void onPaddingChanged(int padding);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getColor(R.color.collage_layout_style_bg));
        // 16 dp in pixels for the current density; at density 2.5 this is 40, so the sides get 40
        // px and the top and bottom 20 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        addSlider(root, R.string.collage_corner_radius, MAX_RADIAN, JigsawConfig.getInstance().getStyle(), true);
        addSlider(root, R.string.collage_padding, MAX_PADDING, JigsawConfig.getInstance().getLevel(), false);
        return root;
    }

    private void addSlider(LinearLayout root, int label, int max, int value, boolean radian) {
        TextView title = new TextView(root.getContext());
        title.setText(label);
        title.setTextColor(root.getContext().getColor(R.color.filtershow_categoryview_text));
        root.addView(title);
        SeekBar seekBar = new SeekBar(root.getContext());
        seekBar.setMax(max);
        // A stored value outside the slider's range is pulled in before it is shown: with max 40,
        // a stored padding of 55 shows as 40 and -3 shows as 0.
        seekBar.setProgress(Math.min(Math.max(value, 0), max));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The listener field is read on every change, so setListener may come before or
                // after the view is built; with no listener, or for a change made in code, nothing
                // is sent.
                if (listener == null || !fromUser) {
                    return;
                }
                // The flag is captured when each slider is built, so the radius slider always
                // reports through onRadianChanged and the padding slider through onPaddingChanged.
                if (radian) {
                    listener.onRadianChanged(progress);
                } else {
                    listener.onPaddingChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        root.addView(seekBar);
    }
}
