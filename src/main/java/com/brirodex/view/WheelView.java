package com.brirodex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brirodex.adapter.NumericWheelAdapter;

/**
 * A wheel of items: the current item in the middle, two neighbours above and below. Dragging it
 * up or down turns it one item per item height; a cyclic wheel wraps around its ends.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** The text size in pixels. */
	public int TEXT_SIZE = 24;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	/** How far the wheel is dragged from the current item, in pixels. */
	private float offset;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Turns to item index: wrapped on a cyclic wheel, else kept within the items. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0) {
			currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int length = adapter == null ? 2 : adapter.getMaximumLength();
		int width = (int) (paint.measureText("0") * length) + TEXT_SIZE * 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		float middle = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0x201E88E5);
		canvas.drawRect(0, middle - itemHeight() / 2f, getWidth(), middle + itemHeight() / 2f, paint);
		for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
			int index = currentItem + k;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
			float y = middle + k * itemHeight() + offset + TEXT_SIZE / 3f;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the items above into the middle.
			while (offset > itemHeight() / 2f) {
				offset -= itemHeight();
				turn(-1);
			}
			while (offset < -itemHeight() / 2f) {
				offset += itemHeight();
				turn(1);
			}
			break;
		default:
			offset = 0;
			break;
		}
		invalidate();
		return true;
	}

	private void turn(int step) {
		int last = adapter.getItemsCount() - 1;
		if (!cyclic && (currentItem + step < 0 || currentItem + step > last)) {
			offset = 0;
			return;
		}
		setCurrentItem(currentItem + step);
	}
}
