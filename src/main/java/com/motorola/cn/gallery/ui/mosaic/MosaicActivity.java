package com.motorola.cn.gallery.ui.mosaic;

public class MosaicActivity extends android.app.Activity {
}
