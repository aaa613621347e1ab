/*
 * Draws a rounded rectangle or circle with a blurred drop shadow as a view background. Builder
 * collects the fill color, corner radius and shadow settings, and apply() creates the drawable and
 * installs it on the view. setBounds shrinks and shifts the drawing area so the offset, blurred
 * shadow fits inside the view, and draw paints the shadow pass first and the fill pass over it.
 */
package cn.wj.android.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

public class ShadowDrawable extends Drawable {

	private final int[] colors;
	private final int radius;
	private final int shadowRadius;
	private final int offsetX;
	private final int offsetY;

	private final Paint shadowPaint;
	private final Paint fillPaint;

	private RectF bounds;

	/** 渐变颜色排列方向 */
	private final GradientOrientation orientation;

	/** 形状，矩形或圆形 */
	private final int shape;

	/**
	 * Private constructor, reached only through Builder.apply.
	 */
	private ShadowDrawable(int shape, int[] colors, int radius, int shadowColor, int shadowRadius, int offsetX, int offsetY, GradientOrientation orientation) {
		this.shape = shape;
		this.colors = colors;
		this.radius = radius;
		this.shadowRadius = shadowRadius;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.orientation = orientation;
		shadowPaint = new Paint();
		// The shadow paint's own color is fully transparent, so what shows of this pass is the
		// shadow layer in shadowColor, combined through the DST_ATOP transfer mode.
		shadowPaint.setColor(0x00000000);
		shadowPaint.setAntiAlias(true);
		//noinspection SuspiciousNameCombination
		shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
		shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		// A single color gives a solid fill. Two or more colors build a linear gradient across
		// bounds, either top to bottom or left to right.
		if (colors != null) {
			if (colors.length == 1) {
				fillPaint.setColor(colors[0]);
			} else {
				if (orientation == GradientOrientation.VERTICAL) {
					fillPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, colors, null, Shader.TileMode.CLAMP));
				} else {
					fillPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.top, colors, null, Shader.TileMode.CLAMP));
				}
			}
		}
		// 1: rounded rectangle, otherwise circle
		if (shape == 1) {
			canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
			canvas.drawRoundRect(bounds, radius, radius, fillPaint);
		} else {
			// The circle's radius is half the shorter side of bounds, so a non-square area draws a
			// circle centred in it.
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha is applied to the shadow paint; the fill paint keeps its own alpha.
		shadowPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		shadowPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Example: view bounds 0,0,200,100 with shadowRadius 18 and offsetY 6 give RectF(18, 12,
		// 182, 76). The shadow drawn 6 lower then reaches 82, and with its 18 blur it ends at the
		// view's bottom edge, 100.
		bounds = new RectF(left + shadowRadius - offsetX, top + shadowRadius - offsetY, right - shadowRadius - offsetX, bottom - shadowRadius - offsetY);
	}

	/** 渐变方向 */
	public enum GradientOrientation {
		//纵向
		VERTICAL,
		//横向
		HORIZONTAL
	}

	public static class Builder {

		private final View view;

		/** 形状 */
		private int shape;

		/** 填充色 */
		private int[] colors;

		/** 圆角 */
		private int radius;

		/** 阴影颜色 */
		private int shadowColor;

		/** 阴影半径 */
		private int shadowRadius;

		/** 阴影 X 方向偏移，向右为正 */
		private int offsetX;

		/** 阴影 Y 方向偏移，向下为正 */
		private int offsetY;

		/** 渐变方向 */
		private GradientOrientation orientation = GradientOrientation.VERTICAL;

		public Builder(@NonNull View view) {
			this.view = view;
			this.shape = 1;
			this.radius = 12;
			this.shadowColor = Color.parseColor("#4d000000");
			this.shadowRadius = 18;
			this.offsetX = 0;
			this.offsetY = 0;
			// One slot for the fill color, written by setColor; it stays 0 if setColor is never
			// called.
			this.colors = new int[1];
		}

		public Builder setColor(int color) {
			this.colors[0] = color;
			return this;
		}

		public Builder setOffsetX (int offsetX) {
			this.offsetX = offsetX;
			return this;
		}

		public Builder setOffsetY(int offsetY) {
			this.offsetY = offsetY;
			return this;
		}

		public Builder setShadowColor(int shadowColor) {
			this.shadowColor = shadowColor;
			return this;
		}

		public Builder setShadowRadius(int shadowRadius) {
			this.shadowRadius = shadowRadius;
			return this;
		}

		public Builder setCornerRadius(int cornerRadius) {
			this.radius = cornerRadius;
			return this;
		}

		public void apply() {
			ShadowDrawable shadowDrawable = new ShadowDrawable(shape, colors, radius, shadowColor, shadowRadius, offsetX, offsetY, orientation);
			// Switched to a software layer so that the shadow layer set on the shadow paint is
			// rendered for these shape draws.
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			ViewCompat.setBackground(view, shadowDrawable);
		}
	}
}
