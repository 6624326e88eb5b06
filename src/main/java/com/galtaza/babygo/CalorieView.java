/*
 * Draws a circular progress ring over its image. The ring shows a calorie count centered, a
 * stroked arc growing clockwise from the top, and a mark bitmap riding the arc's end; a time
 * bitmap, level bitmap and time text sit below the center. setCalorieValue starts a one-second
 * Scroller animation from zero, and computeScroll feeds each step into setCalorieValueEx, which
 * sets the text and the fraction value / max, and setProgress redraws. onMeasure and setRAWRadius
 * flag a layout pass, which onDraw runs to derive the radius and every rectangle from the image
 * matrix. Bitmaps are scaled to their rectangles lazily on first draw and cached.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

public class CalorieView extends ImageView {
	
	/**
	 * Ring thickness in pixels. It also sizes the mark rectangle, three times this wide, and adds
	 * half of itself to the radius.
	 */
	private int strokeWidth = 18;
	private RectF arcRect = new RectF();
	private RectF markRect = new RectF();
	private RectF timeRect = new RectF();
	private RectF levelRect = new RectF();
	private Rect textBounds = new Rect();
	/**
	 * rawRadius is the radius before the image matrix is applied. radius is the drawn radius in
	 * view pixels, including half the stroke; at zero or below, onDraw draws nothing of its own.
	 */
	private float rawRadius = 0;
	private float radius = 0;
	private int maxCalorieValue = 0;
	private int calorieValue = 0;
	/**
	 * Fraction of the ring filled; see setProgress for the range.
	 */
	private float progress = 0;
	private int progressColor = 0;
	private int progressBackgroundColor = 0;
	private int calorieTextColor = 0;
	private int timeTextColor = 0;
	private int calorieTextSize = 0;
	private int timeTextSize = 0;
	private Paint calorieTextPaint = null;
	private Paint timeTextPaint = null;
	private Paint progressPaint = null;
	private Paint progressBackgroundPaint = null;
	private float centerX = 0;
	private float centerY = 0;
	private float markX = 0;
	private float markY = 0;
	/**
	 * Each bitmap pairs a source with a scaled copy. The source is dropped once the copy exists,
	 * and a setter clears the copy to force rescaling.
	 */
	private Bitmap markBitmap = null;
	private Bitmap scaledMarkBitmap = null;
	private Bitmap timeBitmap = null;
	private Bitmap scaledTimeBitmap = null;
	private Bitmap levelBitmap = null;
	private Bitmap scaledLevelBitmap = null;
	private Bitmap radiusBitmap = null;
	private String timeText = "";
	private String calorieText = "0";
	/**
	 * onDraw clears this only after a layout pass that got a usable radius.
	 */
	private boolean needsLayout = false;
	/**
	 * Animates the calorie value; only its x coordinate is read.
	 */
	private Scroller scroller = null;
	public CalorieView(Context context) {
		super(context);
		scroller = new Scroller(context, new AccelerateInterpolator());
	}
	public CalorieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new AccelerateInterpolator());
		// Each index must match its id's position in StyleableAttrs.CircularView. A missing
		// bitmap attribute yields 0 or -1 and is skipped.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CircularView);
		int markbitmapResourceId = a.getResourceId(StyleableAttrs.CircularView_thumb, 0);
		if (markbitmapResourceId > 0)
			setMarkbitmap(markbitmapResourceId);
		int timebitmapResourceId = a.getResourceId(StyleableAttrs.CircularView_timeResId, 0);
		if (timebitmapResourceId > 0)
			setTimebitmap(timebitmapResourceId);
		int levelbitmapResourceId = a.getResourceId(StyleableAttrs.CircularView_levelResId, 0);
		if (levelbitmapResourceId > 0)
			setLevelbitmap(levelbitmapResourceId);
		int radiusbitmapResourceId = a.getResourceId(StyleableAttrs.CircularView_radiusCircular, -1);
		if (radiusbitmapResourceId > 0)
			setRadiusbitmap(radiusbitmapResourceId);
		setTimeText(a.getString(StyleableAttrs.CircularView_time));
		setStrokeWidthSize(a.getDimensionPixelSize(StyleableAttrs.CircularView_stroke_width, 18));
		setProgressColor(a.getColor(StyleableAttrs.CircularView_progress_color, Color.CYAN));
		setProgressBackgroundColor(a.getColor(StyleableAttrs.CircularView_progress_background_color, 0));
		setCalorieTextColor(a.getColor(StyleableAttrs.CircularView_calorieTextcolor, Color.WHITE));
		setTimeTextColor(a.getColor(StyleableAttrs.CircularView_timeTextcolor, Color.WHITE));
		setCalorieTextSize((int) a.getDimension(StyleableAttrs.CircularView_calorieTextSize, 20));
		setTimeTextSize((int) a.getDimension(StyleableAttrs.CircularView_timeTextSize, 12));
		setMaxCalorieValue(a.getInteger(StyleableAttrs.CircularView_max_calorie, 3000));
		// Even the initial value is animated up from zero.
		setCalorieValue(a.getInteger(StyleableAttrs.CircularView_calorie, 0));
		a.recycle();
	}
	/**
	 * Redraws only once a progress paint exists; before that, ring-related setters only store
	 * their values.
	 */
	private void invalidateProgress() {
		if (progressPaint != null)
			invalidate();
	}
	private void updateProgressBackgroundPaint() {
		// A zero color means no background ring: the paint becomes null and onDraw skips that arc.
		if (progressBackgroundColor != 0) {
			progressBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			progressBackgroundPaint.setColor(progressBackgroundColor);
			progressBackgroundPaint.setStyle(Paint.Style.STROKE);
			progressBackgroundPaint.setStrokeWidth(strokeWidth);
		} else
			progressBackgroundPaint = null;
		invalidateProgress();
	}
	private void updateProgressPaint() {
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(progressColor);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		invalidateProgress();
	}
	private void updateCalorieTextPaint() {
		calorieTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		calorieTextPaint.setColor(calorieTextColor);
		calorieTextPaint.setTextSize(calorieTextSize);
	}
	private void updateTimeTextPaint() {
		timeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timeTextPaint.setColor(timeTextColor);
		timeTextPaint.setTextSize(timeTextSize);
	}
	private void setProgress(float p) {
		// Exactly 1 stays full; other values wrap. For example, 3600 of 3000 gives 1.2, which
		// shows as 0.2, a fifth of the ring.
		if (p == 1.0f)
			progress = p;
		else
			progress = p % 1.0f;
		// The calorie text changes too, so the view is redrawn even when no ring is drawn.
		invalidate();
	}
	@Override
	public void computeScroll() {
	    super.computeScroll();
	    // While the animation runs, each frame pushes the current x, the animated calorie value,
	    // through setCalorieValueEx. Its invalidate leads to the next draw and so the next
	    // computeScroll.
	    if (scroller.computeScrollOffset()) {
	        setCalorieValueEx(scroller.getCurrX());
	    }
	}
	public int getCalorieTextColor() {
		return calorieTextColor;
	}
	public int getCalorieTextSize() {
		return calorieTextSize;
	}
	public int getCalorieValue() {
		return calorieValue;
	}
	/**
	 * Arc sweep in degrees: progress 0.25 gives 90.
	 */
	public float getCurrentRotation() {
		return 360.0f * progress;
	}
	public int getMaxCalorieValue() {
		return maxCalorieValue;
	}
	public float getProgress() {
		return progress;
	}
	public int getProgressBackgroundColor() {
		return progressBackgroundColor;
	}
	public int getProgressColor() {
		return progressColor;
	}
	public float getRAWRadius() {
		return rawRadius;
	}
	public int getStrokeWidthSize() {
		return strokeWidth;
	}
	public String getTimeText() {
		return timeText;
	}
	public int getTimeTextColor() {
		return timeTextColor;
	}
	public int getTimeTextSize() {
		return timeTextSize;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The do/while(false) lets a failed step break out with needsLayout still true, so the
		// pass is retried on the next draw.
		if (needsLayout) do {
			final float w = getMeasuredWidth();
			final float h = getMeasuredHeight();
			if (w <= 0 || h <= 0)
				break;
			final Matrix mat = getImageMatrix();
			// With a radius bitmap, the radius is that bitmap's height after the image matrix; a
			// 200-pixel-high bitmap shown at half scale gives 100. The result is also kept as
			// rawRadius.
			if (radiusBitmap != null) {
				Bitmap bmp = Bitmap.createBitmap(radiusBitmap, 0, 0, 
						radiusBitmap.getWidth(), radiusBitmap.getHeight(), mat, true);
				if (bmp != null)
					rawRadius = radius = bmp.getHeight();
				else
					break;
			} else if (rawRadius <= 0)
				break;
			else {
				// Without one, rawRadius is scaled by the smaller of the matrix's x and y scales:
				// 100 with scales 0.5 and 0.8 gives 50.
				float[] values = new float[9];
				mat.getValues(values);
				radius = rawRadius * Math.min(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
			}
			// Half the stroke is added in integer arithmetic (18 gives 9), so the stroke's inner
			// edge lies on the computed radius.
			radius += strokeWidth / 2;
			// All rectangles are relative to the view center, which the drawing translates to.
			arcRect.set(-radius, -radius, radius, radius);
			// The mark sits at angle zero, (radius, 0); onDraw rotates the canvas to move it to
			// the arc's end.
			markX = (float) (radius * Math.cos(0));
			markY = (float) (radius * Math.sin(0));
			centerX = w / 2;
			centerY = h / 2;
			markRect.left = markX - (strokeWidth * 1.5f);
			markRect.right = markX + (strokeWidth * 1.5f);
			markRect.top = markY - (strokeWidth * 1.5f);
			markRect.bottom = markY + (strokeWidth * 1.5f);
			// dh is both the x and y of the 45-degree point on the circle. For radius 100, dh is
			// about 70.7 and wh about 60.1, so the level square spans x 0 to 60.1 and y 10.6 to
			// 70.7.
			final float dh = (float)Math.sqrt(2) * radius / 2;
			final float wh = 0.85f * dh;
			levelRect.left = 0.0f;
			levelRect.right = levelRect.left + wh;
			levelRect.top = dh - wh;
			levelRect.bottom = levelRect.top + wh;
			
			// The time square is 0.65 times as wide, ends at the center line and shares the level
			// square's top; for radius 100 it spans x -39.1 to 0.
			timeRect.right = 0.0f;
			timeRect.left = timeRect.right - (0.65f * wh);
			timeRect.top = dh - wh;
			timeRect.bottom = timeRect.top + (0.65f * wh);
			needsLayout = false;
		} while(false);
		// Without a usable radius, only the image itself is drawn.
		if (radius <= 0.0f)
			return;
		try {
			canvas.save();
			canvas.translate(centerX, centerY);
			calorieTextPaint.getTextBounds(calorieText, 0, calorieText.length(), textBounds);
			// Centered horizontally, with its baseline on the view center.
			canvas.drawText(calorieText, -textBounds.width() / 2, 0.0f, calorieTextPaint);
			if (timeBitmap != null || scaledTimeBitmap != null) {
				// Scaled once by the smaller of the width and height ratios, so it fits its
				// rectangle keeping its aspect ratio; the source is then released.
				if (scaledTimeBitmap == null) {
					final float x = Math.min(timeRect.width() / timeBitmap.getWidth(),
					    	timeRect.height() / timeBitmap.getHeight());
					final Matrix mat = new Matrix();
					mat.postScale(x, x);
					scaledTimeBitmap = Bitmap.createBitmap(timeBitmap, 0, 0, 
							timeBitmap.getWidth(), timeBitmap.getHeight(), mat, true);
					timeBitmap = null;
				}
				canvas.drawBitmap(scaledTimeBitmap, timeRect.left, timeRect.top, null);
			}
			if (levelBitmap != null || scaledLevelBitmap != null) {
				if (scaledLevelBitmap == null) {
					final float x = Math.min(levelRect.width() / levelBitmap.getWidth(),
							levelRect.height() / levelBitmap.getHeight());
					final Matrix mat = new Matrix();
					mat.postScale(x, x);
					scaledLevelBitmap = Bitmap.createBitmap(levelBitmap, 0, 0, 
							levelBitmap.getWidth(), levelBitmap.getHeight(), mat, true);
					levelBitmap = null;
				}
				canvas.drawBitmap(scaledLevelBitmap, levelRect.left, levelRect.top, null);
			}
			timeTextPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
			// Centered 10 pixels left of the time square's middle, with its baseline one text
			// height plus 10 below the square.
			canvas.drawText(timeText, -textBounds.width() / 2 - timeRect.width() / 2 - 10, timeRect.bottom + textBounds.height() + 10, timeTextPaint);
			final float currentRotation = getCurrentRotation();
			// Runs counterclockwise from the top over the unfilled part, 360 minus the sweep, so
			// the two arcs together close the circle.
			if (progressBackgroundPaint != null)
				canvas.drawArc(arcRect, 270.0f, -(360.0f - currentRotation), false,
						progressBackgroundPaint);
			// Starts at the top, 270 degrees, and sweeps clockwise by the current rotation.
			if (progressPaint != null)
				canvas.drawArc(arcRect, 270.0f, currentRotation, false,
						progressPaint);
			if (scaledMarkBitmap != null || markBitmap != null) {
				canvas.save();
				// Rotating by rotation minus 90 puts the angle-zero mark at the top at progress 0
				// and on the arc's end after that; rotation 90 gives 0, leaving the mark at the
				// right.
				canvas.rotate(currentRotation - 90.0f);
				if (scaledMarkBitmap == null && markBitmap != null) {
					final float x = Math.min(markRect.width() / markBitmap.getWidth(),
							markRect.height() / markBitmap.getHeight());
					final Matrix mat = new Matrix();
					mat.postScale(x, x);
					scaledMarkBitmap = Bitmap.createBitmap(markBitmap, 0, 0, 
							markBitmap.getWidth(), markBitmap.getHeight(), mat, true);
					markBitmap = null;
				}
				if (scaledMarkBitmap != null)
					canvas.drawBitmap(scaledMarkBitmap, markRect.left, markRect.top, null);
				canvas.restore();
			}
			canvas.restore();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Any measure pass, even with an unchanged size, makes the next draw recompute the
		// geometry.
		needsLayout = true;
	}
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only bundles built by onSaveInstanceState are unpacked; anything else goes straight to
		// the parent.
		if (state instanceof Bundle) {
			final Bundle bundle = (Bundle) state;
			setProgress(bundle.getFloat("progress"));
			final int pColor = bundle.getInt("progress_color");
			// A paint is rebuilt only when its restored color differs from the current one.
			if (pColor != progressColor) {
				progressColor = pColor;
				updateProgressPaint();
			}
			final int pBackgroundColor = bundle.getInt("progress_background_color");
			if (pBackgroundColor != progressBackgroundColor) {
				progressBackgroundColor = pBackgroundColor;
				updateProgressBackgroundPaint();
			}
			super.onRestoreInstanceState(bundle.getParcelable("saved_state"));
		} else
			super.onRestoreInstanceState(state);
	}
	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		// Stores progress and both ring colors next to the parent's state, under the keys read
		// back on restore.
		bundle.putParcelable("saved_state", super.onSaveInstanceState());
		bundle.putFloat("progress", progress);
		bundle.putInt("progress_color", progressColor);
		bundle.putInt("progress_background_color", progressBackgroundColor);
		return bundle;
	}
	public void setCalorieTextColor(int color) {
		if (calorieTextColor != color) {
			calorieTextColor = color;
			updateCalorieTextPaint();
		}
	}
	public void setCalorieTextSize(int size) {
		if (calorieTextSize != size) {
			calorieTextSize = size;
			updateCalorieTextPaint();
		}
	}
	/**
	 * Aborts any running animation and starts a new one at zero, not at the current value. It
	 * rises to value over 1000 ms with accelerating speed.
	 */
	public void setCalorieValue(int value) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.startScroll(0, 0, value, 0, 1000);
		postInvalidate();
	}
	/**
	 * Applies a value at once, without animation. Progress is value / max; 1500 of 3000 gives 0.5.
	 */
	public void setCalorieValueEx(int value) {
		calorieValue = value;
		calorieText = String.valueOf(value);
		setProgress((float)calorieValue / (float)maxCalorieValue);
	}
	/**
	 * Like the other bitmap setters, drops the scaled copy so the next draw rescales the new
	 * source.
	 */
	public void setLevelbitmap(int resourceId) {
		scaledLevelBitmap = null;
		levelBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
	}
	public void setLevelbitmap(Bitmap bmp) {
		levelBitmap = bmp;
		scaledLevelBitmap = null;
		invalidate();
	}
	/**
	 * Mark changes redraw only once the progress paint exists.
	 */
	public void setMarkbitmap(int resourceId) {
		scaledMarkBitmap = null;
		markBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidateProgress();
	}
	public void setMarkbitmap(Bitmap bmp) {
		markBitmap = bmp;
		scaledMarkBitmap = null;
		invalidateProgress();
	}
	/**
	 * Only stores the new max; the ring changes at the next value update.
	 */
	public void setMaxCalorieValue(int max) {
		if (maxCalorieValue != max) {
			maxCalorieValue = max;
		}
	}
	public void setProgressBackgroundColor(int color) {
		if (progressBackgroundColor != color) {
			progressBackgroundColor = color;
			updateProgressBackgroundPaint();
		}
	}
	public void setProgressColor(int color) {
		if (progressColor != color) {
			progressColor = color;
			updateProgressPaint();
		}
	}
	/**
	 * A changed value forces a new layout pass. While a radius bitmap is set, onDraw overwrites it
	 * with that bitmap's height.
	 */
	public void setRAWRadius(float r) {
		if (rawRadius != r) {
			rawRadius = r;
			needsLayout = true;
			invalidateProgress();
		}
	}
	/**
	 * Resetting rawRadius leaves the radius to the bitmap on the next layout pass.
	 */
	public void setRadiusbitmap(int resourceId) {
		radiusBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		setRAWRadius(0.0f);
	}
	/**
	 * Both ring paints are rebuilt so the new width applies.
	 */
	public void setStrokeWidthSize(int size) {
		if (strokeWidth != size) {
			strokeWidth = size;
			progressBackgroundPaint = null;
			progressPaint = null;
			updateProgressBackgroundPaint();
			updateProgressPaint();
		}
	}
	public void setTimeText(String t) {
		// A layout without the time attribute gives null; it shows as no text.
		timeText = t == null ? "" : t;
		invalidate();
	}
	public void setTimeTextColor(int color) {
		if (timeTextColor != color) {
			timeTextColor = color;
			updateTimeTextPaint();
		}
	}
	public void setTimeTextSize(int size) {
		if (timeTextSize != size) {
			timeTextSize = size;
			updateTimeTextPaint();
		}
	}
	public void setTimebitmap(int resourceId) {
		scaledTimeBitmap = null;
		timeBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
	}
	public void setTimebitmap(Bitmap bmp) {
		scaledTimeBitmap = null;
		timeBitmap = bmp;
		invalidate();
	}
}
