/*
 * Binds a ranged integer parameter to a HighEditSeekBarImage so that slider index i stands for
 * value min + i. bindView finds the slider in the panel and wires a listener. The listener writes
 * each new value into the parameter, updates the bubble text and commits the editor. bindView then
 * calls updateView to move the slider to the parameter's current value. Because setCurrentIndex
 * reports index changes, that first updateView also runs through the listener and commits.
 */
package com.motorola.cn.gallery.filtershow.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.editors.BaseEditor;

import effect.parameter.ParameterOwner;
import effect.parameter.PanelHost;
import effect.parameter.RangedIntParameter;

public class HighEditSeekBarController implements ParameterOwner {
    /**
     * Static, so every controller shares these names; each bind moves the last editor name into
     * previousName.
     */
    private static String currentName = "";
    private static String previousName = "";
    private HighEditSeekBarImage seekBarImage;
    private RangedIntParameter parameter;
    private HighEditSeekBarImage.HighEditSliderListener listener;
    private SeekBar seekBar;
    BaseEditor editor;

    int[] ballDrawables = {
            R.drawable.ex_seek_bar_ball_normal,
            R.drawable.ex_seek_bar_ball_disabled,
    };

    @Override
    public void bindView(ViewGroup view, PanelHost panelHost, BaseEditor editor) {
        this.editor = editor;
        Context context = view.getContext();
        parameter = (RangedIntParameter) panelHost;
        previousName = currentName;
        currentName = editor.getLocalRepresentation().getName();

        view.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.seekbar);
        if(linearLayout!=null) {
            // If the layout or the slider is missing, every slider call below is skipped.
            seekBarImage = (HighEditSeekBarImage) linearLayout.findViewById(R.id.mprimarySeekBar);
        }
        listener = new HighEditSeekBarImage.HighEditSliderListener() {
            @Override
            public void onIndexChanged(int currentIndex) {
                if(seekBarImage!=null) {
                    seekBarImage.setPopText(String.valueOf(currentIndex+parameter.getMin()));
                }
                parameter.setValue(currentIndex+parameter.getMin());
                HighEditSeekBarController.this.editor.commitChange();
            }

            @Override
            public void onTouchStart() {
            }

            @Override
            public void onTouchEnd() {
            }
        };
        if(seekBarImage!=null) {
            // 201 positions with the default at index 100, which stands for min + 100.
            seekBarImage.setup(201, 100,
                    context.getResources().getDimensionPixelSize(R.dimen.image_effect_seek_bar_slider_width), ballDrawables,
                    context.getResources().getColor(R.color.control_bar_color), listener);
        }
        updateView();
    }

    @Override
    public void updateView() {
        if (seekBarImage != null) {
            seekBarImage.setCurrentIndex(parameter.getValue() - parameter.getMin());
            seekBarImage.setPopText(String.valueOf(parameter.getValue()));
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void setParameter(PanelHost panelHost) {
        parameter = (RangedIntParameter) panelHost;
        if (seekBar!= null) {
            updateView();
        }
    }
}
