/*
 * An ImageButton that paints its own label text and an optional icon on top of the normal button
 * drawing. The two-argument constructor reads the SettingButtonEx attributes through the setters.
 * onDraw then decodes and scales the icon on first use, puts it at the right edge, and draws the
 * text either centred or after a left padding. onTouchEvent switches the text colour between
 * normal and pressed and redraws.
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
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class SettingButton extends ImageButton {
	protected Rect textBounds = new Rect();
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Bitmap bitmap = null;
	protected String text = null;
	protected int iconRes = -1;
	protected int iconPaddingRight = 0;
	protected int textPaddingLeft = 0;
	protected float textSize = 12.0f;
	protected int pressedColor = Color.BLACK;
	protected int currentColor = Color.BLACK;
	protected int normalColor = Color.BLACK;

	/**
	 * The one- and three-argument constructors read no attributes, so the fields keep their
	 * defaults: black text, no icon and a text size of 12.
	 */
	public SettingButton(Context context) {
		super(context);
	}

	public SettingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SettingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.SettingButtonEx);
		setIcon(styledAttrs.getResourceId(R.styleable.SettingButtonEx_ic, -1));
		setIconPaddingRight(styledAttrs
				.getDimensionPixelSize(R.styleable.SettingButtonEx_iconpaddingRight, 0));
		setText(styledAttrs.getString(R.styleable.SettingButtonEx_text));
		setTextPaddingLeft(styledAttrs.getDimensionPixelSize(R.styleable.SettingButtonEx_textpaddingLeft, 0));
		// The dimension comes in pixels already. A missing size stays 0, which makes onDraw derive
		// the size from the view height.
		textSize = styledAttrs.getDimension(R.styleable.SettingButtonEx_text_Size, 0);
		setTextNormalColor(styledAttrs.getColor(R.styleable.SettingButtonEx_text_color, currentColor));
		// The pressed colour defaults to currentColor, which setTextNormalColor has just set to
		// the normal colour. Leaving the attribute out therefore makes the two colours equal, and
		// onTouchEvent stops recolouring.
		setTextPressedColor(styledAttrs.getColor(R.styleable.SettingButtonEx_text_pressed_color, currentColor));
		styledAttrs.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		float widthView = this.getMeasuredWidth();
		float heightView = this.getMeasuredHeight();
		// The icon is decoded on the first draw and cached, and setIcon clears the cache. It is
		// only ever shrunk, keeping its aspect ratio: a 200×100 icon in a 100×80 view gets scale
		// min(0.5, 0.8) = 0.5 and becomes 100×50.
		if (null == bitmap && iconRes != -1) {
			bitmap = BitmapFactory.decodeResource(getResources(), iconRes);
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();

			if (width > widthView || height > heightView) {
				float scale = Math.min(widthView / width, heightView / height);
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
		}
		if (null != bitmap) {
			// Right-aligned with iconPaddingRight left free, and centred vertically.
			float left = widthView - bitmap.getWidth() - iconPaddingRight, top = (heightView - bitmap
					.getHeight()) / 2;
			canvas.drawBitmap(bitmap, left, top, null);
		}
		if (null != text && text.length() > 0) {
			// 首先设置字体大小，如果未设，则计算 
			if(0 == textSize)
			{
				// Measures a capital H at size 12, divides its pixel height by 12 sp converted to
				// pixels, and multiplies by the view height. The result is stored in textSize, so
				// later height changes keep the first size.
				Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				tempPaint.setTextSize(12);
				Rect r = new Rect();
				tempPaint.getTextBounds("H", 0, 1, r);
				textSize = (r.height()
						/ TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tempPaint.getTextSize(), getResources().getDisplayMetrics()))*getHeight();
			}
			
			paint.setTextSize(textSize);
			paint.setColor(currentColor);
			paint.getTextBounds(text, 0, text.length(), textBounds);
			Paint.FontMetrics fontmetrics = paint.getFontMetrics();
			// Places the baseline so the text bounds sit about centred in the view height, raised
			// by half the font descent.
			float top = (textBounds.height() + heightView - fontmetrics.descent) / 2;
			// Without an icon the text is centred horizontally; with one it starts at
			// textPaddingLeft.
			float left = (null == bitmap) ? (widthView - textBounds.width()) / 2 : textPaddingLeft;
			canvas.drawText(text, left, top, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass result is returned unchanged, so click handling does not depend on the
		// colour switch.
		boolean res = super.onTouchEvent(event);
		if (pressedColor != normalColor) {
			// ACTION_UP and ACTION_CANCEL restore the normal colour; every other action shows the
			// pressed colour.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				currentColor = normalColor;
			} else {
				currentColor = pressedColor;
			}
			this.invalidate();
		}
		return res;
	}

	public void setIcon(int resId) {
		iconRes = resId;
		bitmap = null;
	}

	public void setIconPaddingRight(int padding) {
		iconPaddingRight = padding;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextNormalColor(int color) {
		// Also makes the normal colour current, so the next draw uses it.
		normalColor = color;
		currentColor = normalColor;
	}

	public void setTextPaddingLeft(int padding) {
		textPaddingLeft = padding;
	}

	public void setTextPressedColor(int color) {
		pressedColor = color;
	}

	/**
	 * Takes sp and stores pixels, whereas the XML attribute arrives already in pixels; a size of 0
	 * makes onDraw compute one.
	 */
	public void setTextSize(float size) {
		this.textSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, size, getResources()
						.getDisplayMetrics());
	}
}
