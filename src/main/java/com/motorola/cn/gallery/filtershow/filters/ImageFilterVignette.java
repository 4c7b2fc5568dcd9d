/*
 * Reads five values as fractions of 100 and changes each pixel by its distance from the centre,
 * measured as a fraction of the half diagonal. Pixels inside the falloff radius are untouched.
 * Beyond it, t ramps from 0 up to 1 at the corners and scales each effect. The effects are applied
 * in order: gain, then saturation about the luma grey, then contrast about mid-grey.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;

import filter.FilterParameter;
import representation.VignetteRepresentation;

/**
 * The vignette: towards the corners the photo darkens (or lightens, for a negative strength) and
 * its exposure, saturation and contrast change, from the falloff radius outwards.
 */
public class ImageFilterVignette extends ImageFilter {
    private VignetteRepresentation parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        float strength = parameters.getValue(VignetteRepresentation.MODE_VIGNETTE) / 100f;
        float exposure = parameters.getValue(VignetteRepresentation.MODE_EXPOSURE) / 100f;
        float saturation = parameters.getValue(VignetteRepresentation.MODE_SATURATION) / 100f;
        float contrast = parameters.getValue(VignetteRepresentation.MODE_CONTRAST) / 100f;
        float falloff = parameters.getValue(VignetteRepresentation.MODE_FALLOFF) / 100f;
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            out.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxDist;
                // t is (d - falloff) / (1 - falloff), so with a falloff of 0.5 a pixel at d 0.75
                // gets 0.5. The floor of 0.01 keeps the division finite as falloff nears 1.
                float t = d <= falloff ? 0 : Math.min(1, (d - falloff) / Math.max(0.01f, 1 - falloff));
                if (t == 0) {
                    continue;
                }
                int p = row[x];
                float r = ((p >> 16) & 0xff) / 255f;
                float g = ((p >> 8) & 0xff) / 255f;
                float b = (p & 0xff) / 255f;
                // Strength and exposure multiply: at t 0.5, with strength 0.4 and exposure 0, the
                // gain is 0.8. A negative strength raises the gain instead.
                float gain = (1 - strength * t) * (1 + exposure * t);
                r *= gain;
                g *= gain;
                b *= gain;
                float grey = 0.299f * r + 0.587f * g + 0.114f * b;
                float sat = 1 + saturation * t;
                r = grey + (r - grey) * sat;
                g = grey + (g - grey) * sat;
                b = grey + (b - grey) * sat;
                float con = 1 + contrast * t;
                // Channels are worked in 0 to 1 here, so contrast pivots on 0.5.
                r = (r - 0.5f) * con + 0.5f;
                g = (g - 0.5f) * con + 0.5f;
                b = (b - 0.5f) * con + 0.5f;
                row[x] = (p & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
            }
            out.setPixels(row, 0, w, 0, y, w, 1);
        }
        return out;
    }

    /**
     * Unlike ImageFilterLut.clamp, this takes a value from 0 to 1 and scales it to 0 to 255 before
     * clamping.
     */
    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255)));
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (VignetteRepresentation) parameter;
    }
}
