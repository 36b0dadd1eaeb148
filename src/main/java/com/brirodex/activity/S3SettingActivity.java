/*
 * Shows one of several bundled S3 guide PDFs, picked by the "position" intent extra, with a
 * matching title and a live "page/total" counter. The position indexes the titles array for the
 * header and chooses the asset. Positions 1 to 4 map to specific files, and any other value loads
 * S3_Manual.pdf. PDFView calls back onPageChanged as the user swipes.
 */
package com.brirodex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

public class S3SettingActivity extends BaseActivity implements OnPageChangeListener {
	private TextView tvPager;
	private String[] titles = new String[]{"电箱安装指导", "S3系列产品-手动地址设置", "S3系列产品-半自动地址设置",
			"S3系列产品-TCP版本通讯模组自动地址设置", "S3系列产品-UDP版本通讯模组自动地址设置"};
	private UseElectricBoxActivity uebActivity;
	private PDFView pdfview;
	/**
	 * Defaults to 1 when no extra is given, which shows titles[1] and loads S3_Manual.pdf.
	 */
	private int position = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s3_setting);
		position = getIntent().getIntExtra("position", 1);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		// The position must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException here,
		// before a PDF is loaded.
		tvTitle.setText(titles[position]);
		tvPager = (TextView) findViewById(R.id.tv_page);

		initData();
	}

	private void initData() {
		pdfview = (PDFView) findViewById(R.id.pdfview);
		// Every branch uses the same viewer settings, opening on page 1 with vertical swiping and
		// a minimap; only the asset name differs.
		if (position == 1){
			pdfview.fromAsset("S3_Manual.pdf")
					.defaultPage(1)
					.onPageChange(this)
					.showMinimap(true)
					.swipeVertical(true)
					.enableSwipe(true)
					.load();
		} else if (position == 2){
			pdfview.fromAsset("S3_TCP.pdf")
					.defaultPage(1)
					.onPageChange(this)
					.showMinimap(true)
					.swipeVertical(true)
					.enableSwipe(true)
					.load();
		} else if (position == 3){
			pdfview.fromAsset("S3_ZD.pdf")
					.defaultPage(1)
					.onPageChange(this)
					.showMinimap(true)
					.swipeVertical(true)
					.enableSwipe(true)
					.load();
		} else if (position == 4){
			pdfview.fromAsset("S3_UDP.pdf")
					.defaultPage(1)
					.onPageChange(this)
					.showMinimap(true)
					.swipeVertical(true)
					.enableSwipe(true)
					.load();
		} else {
			// Covers position 0 and any other unlisted value.
			pdfview.fromAsset("S3_Manual.pdf")
					.defaultPage(1)
					.onPageChange(this)
					.showMinimap(true)
					.swipeVertical(true)
					.enableSwipe(true)
					.load();
		}
	}

	public void backAction(View v) {
		this.finish();
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// For example, page 3 of 12 shows "3/12".
		tvPager.setText(page + "/" + pageCount);
	}
}
