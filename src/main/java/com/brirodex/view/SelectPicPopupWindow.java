package com.brirodex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brirodex.activity.R;

/**
 * The picture source menu at the bottom of the screen: camera, gallery or cancel. The first two
 * go to the caller's listener, cancel only closes the menu.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
		menuView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so a tap outside closes it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x66000000));
	}
}
