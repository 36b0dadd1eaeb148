package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement (stubs/, not the library) for android-pdfview's PDFView, which no repository we
 * reach serves: a plain stand-in for the renderer. It opens the asset, counts its pages (its
 * "/Type /Page" objects), shows the asset's name and the page number on a blank page, turns the
 * page on a swipe (up/left: next, down/right: back) and reports each page shown, 1-based.
 */
public class PDFView extends View {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String asset;
	private int pageCount;
	private int page;
	private OnPageChangeListener listener;
	private boolean minimap;
	private boolean vertical;
	private boolean swipe;
	private float downX;
	private float downY;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromAsset(String name) {
		return new Configurator(name);
	}

	/** What load() shows: the asset, the first page (1-based) and how pages turn. */
	public class Configurator {
		private final String name;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChange;
		private boolean showMinimap;
		private boolean swipeVertical;
		private boolean enableSwipe = true;

		Configurator(String name) {
			this.name = name;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChange = listener;
			return this;
		}

		public Configurator showMinimap(boolean show) {
			showMinimap = show;
			return this;
		}

		public Configurator swipeVertical(boolean vertical) {
			swipeVertical = vertical;
			return this;
		}

		public Configurator enableSwipe(boolean enable) {
			enableSwipe = enable;
			return this;
		}

		/** Opens the asset (a missing one throws, as the library does) and shows the first page. */
		public void load() {
			try (InputStream in = getContext().getAssets().open(name)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				Matcher matcher = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
				int count = 0;
				while (matcher.find()) {
					count++;
				}
				pageCount = count;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			asset = name;
			listener = onPageChange;
			minimap = showMinimap;
			vertical = swipeVertical;
			swipe = enableSwipe;
			showPage(defaultPage);
		}
	}

	private void showPage(int number) {
		page = Math.max(1, Math.min(pageCount, number));
		invalidate();
		if (listener != null) {
			listener.onPageChanged(page, pageCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!swipe || asset == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float moved = vertical ? event.getY() - downY : event.getX() - downX;
			if (Math.abs(moved) > 48 * getResources().getDisplayMetrics().density) {
				showPage(page + (moved < 0 ? 1 : -1));
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (asset == null) {
			return;
		}
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
		canvas.drawText(asset, getWidth() / 2f, getHeight() / 2f - paint.getTextSize(), paint);
		canvas.drawText(page + " / " + pageCount, getWidth() / 2f, getHeight() / 2f + paint.getTextSize(), paint);
		if (minimap && pageCount > 0) {
			// where the page lies in the document
			float part = getHeight() / (float) pageCount;
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(getWidth() - 12, part * (page - 1), getWidth(), part * page, paint);
		}
	}
}
