package com.motorola.cn.gallery.filtershow.colorpicker;

public class ColorHueViewDraw {
}
