/*
 * Draws the image into an offscreen layer, erases everything outside the largest centred circle,
 * and then strokes an optional ring on top. Border width and colour come from the CircularImage
 * XML attributes, and only the XML-inflation constructor exists.
 */
package com.dravenex.kejigongshe.chat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravenex.kejigongshe.R;

/**
 * 圆形头像: 图片裁成圆形, 可带一圈边框 (CircularImage: border_width, border_color)
 */
public class CircleImageView extends ImageView {

	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path outside = new Path();
	protected int borderWidth = 0;
	protected int borderColor = Color.WHITE;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircularImage_border_width, 0);
			borderColor = a.getColor(R.styleable.CircularImage_border_color, Color.WHITE);
			a.recycle();
		}
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Without a drawable, or before the view has a size, nothing is drawn, not even the
		// border.
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		// 先在图层里画图片, 再清掉圆外的部分
		int count = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		outside.reset();
		outside.addCircle(cx, cy, radius, Path.Direction.CW);
		// The inverse fill covers everything outside the circle, so the clear paint erases only
		// the corners. Because this happens inside the saved layer, the erase never reaches what
		// lies behind the view.
		outside.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(outside, clearPaint);
		canvas.restoreToCount(count);
		// Drawn after the layer is restored, so the ring is not erased along with the corners.
		drawBorder(canvas, cx, cy, radius);
	}

	/**
	 * 画边框; 子类可改成别的样式
	 */
	protected void drawBorder(Canvas canvas, float cx, float cy, float radius) {
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// The stroke is centred on the path, so the radius shrinks by half the width. A 100x80
			// view with width 4 gives radius 38, and the paint covers 36 to 40.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
