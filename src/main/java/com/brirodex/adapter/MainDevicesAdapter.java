package com.brirodex.adapter;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The main screen's box picker (view/MainDevicesView): the rows of DevicesAdapter, the user's
 * boxes with the current one marked with its state, at their natural width.
 */
public class MainDevicesAdapter extends DevicesAdapter {

    public MainDevicesAdapter(Context c) {
        super(c, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
