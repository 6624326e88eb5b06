package com.galtaza.babygo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One bar per value, left to right, each as tall against the view as its value is against the
 * largest value. Attributes come from StyleableAttrs.HistogramView.
 */
public class HistogramView extends View {
	private final Paint paint = new Paint();
	private int gap = 1;
	private int itemWidth = 0;
	/**
	 * Empty until setData, so nothing is drawn before the first data.
	 */
	int[] values = new int[0];

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.HistogramView);
		paint.setColor(a.getColor(StyleableAttrs.HistogramView_histogram1c, 0xFF2E9BD6));
		gap = a.getDimensionPixelSize(StyleableAttrs.HistogramView_gap, 1);
		itemWidth = a.getDimensionPixelSize(StyleableAttrs.HistogramView_item_width, 0);
		a.recycle();
	}

	public void setData(int[] data) {
		values = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = 0;
		for (int i = 0; i < values.length; i++) {
			max = Math.max(max, values[i]);
		}
		// Returning when every value is zero or negative, or there are none, keeps max and count
		// from ever being zero in the division below.
		if (max <= 0) {
			return;
		}
		int count = values.length;
		// Without a set width the bars share the view's width.
		int width = itemWidth > 0 ? itemWidth : Math.max(1, (getWidth() - gap * (count - 1)) / count);
		int bottom = getHeight() - getPaddingBottom();
		int height = bottom - getPaddingTop();
		for (int i = 0; i < count; i++) {
			int left = getPaddingLeft() + i * (width + gap);
			// The long product keeps height times value from overflowing int. A negative value
			// draws no height; height 200, value 150 and max 300 draw 100 px.
			int top = bottom - (int) ((long) height * Math.max(0, values[i]) / max);
			canvas.drawRect(left, top, left + width, bottom, paint);
		}
	}
}
