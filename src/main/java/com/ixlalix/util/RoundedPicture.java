package com.ixlalix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a picture to a circle around its centre.
 */
public class RoundedPicture implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centre crop to a square. A 300x200 source gives size 200, cut from x 50, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is half the side, so the circle touches all four edges. Outside it, the new
        // ARGB_8888 bitmap stays transparent.
        new Canvas(rounded).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Picasso expects the source to be recycled when a new bitmap is returned.
        if (square != source) {
            // createBitmap may return the source itself for a full-size crop. That case is left to
            // the recycle below, so nothing is recycled twice.
            square.recycle();
        }
        source.recycle();
        return rounded;
    }

    @Override
    public String key() {
        // The key is the same for every instance, which holds only while the transformation has no
        // settings.
        return "rounded";
    }

}
