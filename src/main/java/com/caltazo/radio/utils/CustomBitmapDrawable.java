/*
 * Draws its bitmap stretched to the drawable's bounds over a black fill, using a matrix that is
 * computed when the bounds change.
 */
package com.caltazo.radio.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that stretches its bitmap over its bounds on a black background.
 */
public class CustomBitmapDrawable extends BitmapDrawable{

    private Matrix mMatrix;
    private int oldHeight;

    public CustomBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res,bitmap);
        mMatrix = new Matrix();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK); //background color
        canvas.drawBitmap(getBitmap(), mMatrix, null);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The matrix is recomputed only when the height grows; smaller bounds keep the larger
        // mapping. FILL scales each axis on its own: a 100x50 bitmap in 200x300 bounds scales by 2
        // and 6.
        if (bounds.height() > oldHeight) {
            oldHeight = bounds.height();
            Bitmap bitmap = getBitmap();
            RectF rectSource = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectDest = new RectF(bounds);
            mMatrix.setRectToRect(rectSource, rectDest, Matrix.ScaleToFit.FILL);
        }
    }
}
