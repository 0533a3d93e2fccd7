/*
 * Draws a bitmap clipped to a circle by filling a circle with a BitmapShader. onBoundsChange
 * scales the shader and sets the radius, and draw uses both, so the radius stays 0 until bounds
 * are set. The bordered form first fills a circle with the border paint, then paints the image
 * circle inside it.
 */
package com.lanreza.eletube.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class RoundedBitmapDrawable extends Drawable {

    protected final BitmapShader shader;
    protected Bitmap bitmap;
    protected final Paint paint;
    protected final int margin;
    protected float radius;

    private boolean hasBorder = false;
    private Paint borderPaint;
    private int borderWidth = 0;

    // Available constructors
    private RoundedBitmapDrawable(final Bitmap bitmap) {
        this(bitmap, 0);
    }

    public RoundedBitmapDrawable(final Bitmap bitmap, final int margin) {
        super();
        this.margin = margin;
        this.bitmap = bitmap;
        // CLAMP repeats edge pixels beyond the bitmap instead of tiling it.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    // The byte parameter only selects the bordered variant
    public RoundedBitmapDrawable(final Bitmap bitmap, final int borderWidth, final byte borderByte) {
        // Chains to the plain constructor, so the bordered form always has a margin of 0.
        this(bitmap);
        hasBorder = true;
        this.borderWidth = borderWidth;

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        borderPaint.setStrokeWidth(0.75f);
        borderPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();
        if (hasBorder) canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius, borderPaint);
        // The image circle is shrunk by borderWidth, leaving a ring of the border paint visible
        // around it; with borderWidth 0 the two circles have the same radius.
        canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius - borderWidth, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        final Rect imageRect = getBounds();
        if (imageRect != null) {
            final Matrix shaderMatrix = new Matrix();
            final float scaleX = (float) imageRect.width() / (float) bitmap.getWidth();
            final float scaleY = (float) imageRect.height() / (float) bitmap.getHeight();
            // The larger factor makes the bitmap cover both dimensions: a 400x400 bitmap in
            // 200x100 bounds scales by 0.5, giving 200x200.
            final float scale = scaleX > scaleY ? scaleX : scaleY;
            shaderMatrix.postScale(scale, scale);
            shader.setLocalMatrix(shaderMatrix);
        }
        // Calculate the radius of the circle
        final Rect rect = getBounds();
        // The radius is half the shorter side minus margin, so 200x100 bounds with margin 0 give
        // 50.
        radius = rect.width() < rect.height() ? rect.width() / 2.0f - margin : rect.height() / 2.0f - margin;
    }

    @Override
    public void setAlpha(final int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
