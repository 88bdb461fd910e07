/*
 * Draws a color swatch. A rectangle in oldColor forms a frame, an alpha checkerboard covers the
 * inner area, and the current color is painted on top. Attributes supply showAlpha and oldColor,
 * falling back to the theme's secondary text color. onSizeChanged builds the outer and inner
 * rectangles that onDraw needs, and layoutMode at its default 0 lets the view take the full size
 * offered. The current color is kept across state saves in a Bundle.
 */
package com.melrovo.light.TableLamp.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.melrovo.light.TableLamp.R;

public class ColorPanelView extends View {

	private final RectF rectF = new RectF();
	private Rect borderRect;
	private Rect colorRect;
	private Paint borderPaint;
	/**
	 * This grey doubles as a marker meaning no color attribute was given.
	 */
	private int oldColor = 0xFF6E6E6E;
	private Paint oldColorPaint;
	private Paint colorPaint;
	private int color = 0xff000000;
	private int layoutMode;
	private Drawable patternDrawable;
	private boolean showAlpha;
	private int borderWidth;

	public ColorPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs){
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPanelView);
		showAlpha = typedArray.getBoolean(R.styleable.ColorPanelView_cpv_showAlpha, false);
		oldColor = typedArray.getColor(R.styleable.ColorPanelView_cpv_color, 0xFF6E6E6E);
		typedArray.recycle();
		// An explicit attribute equal to the marker grey is also replaced. The secondary text
		// color lookup keeps the grey if that color is not found.
		if (oldColor == 0xFF6E6E6E) {
			//No color was given so we try to get the default text color.
			TypedValue typedValue = new TypedValue();

			TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.textColorSecondary});
			oldColor = arr.getColor(0, oldColor);
			arr.recycle();
		}

		borderWidth = DensityUtils.dpToPx(context, 1.0F);
		oldColorPaint = new Paint();
		oldColorPaint.setAntiAlias(true);
		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
		if (showAlpha) {
			borderPaint = new Paint();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// onDraw uses borderRect and colorRect, so it depends on them being built here before the
		// first draw.
		if (layoutMode == 0 || (showAlpha)) {
			borderRect = new Rect();
			borderRect.left = getPaddingLeft();
			borderRect.right = w - getPaddingRight();
			borderRect.top = getPaddingTop();
			borderRect.bottom = h - getPaddingBottom();

			updateBounds();
		}
	}

	/**
	 * Insets the border rectangle by borderWidth on each side. A 100x50 view with no padding and
	 * borderWidth 3 gives colorRect (3,3,97,47). The checkerboard gets the same bounds.
	 */
	private void updateBounds() {
		int left = borderRect.left + borderWidth;
		int top = borderRect.top + borderWidth;
		int bottom = borderRect.bottom - borderWidth;
		int right = borderRect.right - borderWidth;
		colorRect = new Rect(left, top, right, bottom);
		patternDrawable = new AlphaPatternDrawable(DensityUtils.dpToPx(getContext(), 4.0F));
		patternDrawable.setBounds(Math.round(colorRect.left), Math.round(colorRect.top), Math.round(colorRect.right), Math.round(colorRect.bottom));
	}

	public int getColor() {
		return this.color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paint order matters: oldColor fills the outer rectangle and shows only as the
		// borderWidth ring. The checkerboard then shows through translucent colors, and the
		// current color is drawn last.
		oldColorPaint.setColor(oldColor);
		colorPaint.setColor(color);

		if (borderWidth > 0) {
			canvas.drawRect(borderRect, oldColorPaint);
		}
		if (patternDrawable != null) {
			patternDrawable.draw(canvas);
		}
		canvas.drawRect(colorRect, colorPaint);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever their mode, so the view fills what the parent offers.
		if (layoutMode == 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle from onSaveInstanceState carries the color. Its nested superclass state is
		// unwrapped before being passed up.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			color = bundle.getInt("color");
			state = bundle.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		Bundle state = new Bundle();
		state.putParcelable("instanceState", parcelable);
		state.putInt("color", color);
		return state;
	}


	/**
	 * invalidate schedules onDraw with the new color, while oldColor is left unchanged.
	 */
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}
}
