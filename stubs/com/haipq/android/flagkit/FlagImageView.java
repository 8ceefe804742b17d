// Stand-in for FlagKit's FlagImageView (not served): shows the country code's two letters on a
// solid tile whose colour follows the code, so that countries are told apart.
package com.haipq.android.flagkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlagImageView extends ImageView {
    public FlagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(String countryCode) {
        String code = countryCode == null ? "" : countryCode.toUpperCase();
        Bitmap tile = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        float[] hsv = {Math.abs(code.hashCode() % 360), 0.7f, 0.6f};
        canvas.drawColor(Color.HSVToColor(hsv));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(code, 24, 23, paint);
        setImageBitmap(tile);
        setContentDescription(code);
    }
}
