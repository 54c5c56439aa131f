/*
 * Draws the close button's face for a fullscreen ad. The circle and label scale to whatever bounds
 * the view sets, and alpha and colour filters apply to both paints alike.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The close button's image: a plain placeholder, one solid dark grey circle filling its bounds,
 * with the word "Close" in white on it.
 */
public class CloseDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloseDrawable() {
        paint.setColor(0xFF404040);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The shorter side sets the size: bounds of 120 by 80 give a circle of radius 40 and text
        // of size 24.
        float diameter = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), diameter / 2f, paint);
        textPaint.setTextSize(diameter * 0.3f);
        // ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the middle of the text sits on the centre.
        canvas.drawText("Close", bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The drawable is translucent because the corners outside the circle are left clear.
        return PixelFormat.TRANSLUCENT;
    }
}
