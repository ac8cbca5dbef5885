/*
 * Overrides CircleImageView's border drawing. When border_thickness is positive it draws two
 * concentric rings, outside color then inside color, each as thick as the border; otherwise the
 * parent's border is drawn. Without attributes the thickness stays 0, so the parent border is
 * used.
 */
package com.dravenex.kejigongshe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dravenex.kejigongshe.R;
import com.dravenex.kejigongshe.chat.widget.CircleImageView;

/**
 * 圆形头像, 可带内外两圈边框 (roundedimageview: border_thickness, border_inside_color, border_outside_color)
 */
public class XCRoundImageView extends CircleImageView {

	private int thickness = 0;
	private int insideColor = Color.TRANSPARENT;
	private int outsideColor = Color.TRANSPARENT;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
			thickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
			insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, Color.TRANSPARENT);
			outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, Color.TRANSPARENT);
			a.recycle();
		}
		// Stroke style draws the circles as rings instead of filled discs.
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void drawBorder(Canvas canvas, float cx, float cy, float radius) {
		if (thickness > 0) {
			// 外圈在最外侧, 内圈紧挨着它
			ringPaint.setStrokeWidth(thickness);
			ringPaint.setColor(outsideColor);
			// A stroke is centered on its path, so this radius keeps the outer ring inside the
			// given radius. Example: with radius 50 and thickness 4, the outer ring spans 46 to 50
			// and the inner ring, at 44, spans 42 to 46.
			canvas.drawCircle(cx, cy, radius - thickness / 2f, ringPaint);
			ringPaint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius - thickness * 1.5f, ringPaint);
		} else {
			super.drawBorder(canvas, cx, cy, radius);
		}
	}
}
