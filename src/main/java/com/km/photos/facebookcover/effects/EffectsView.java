/*
 * Holds one bitmap and draws it scaled with its aspect ratio kept: it fits the width first and,
 * when that would be too tall, fits the height instead, centring along the other axis. getBitmap
 * returns the last bitmap set, which the effects screen saves.
 */
package com.km.photos.facebookcover.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.km.photos.cutcollage.R;

/**
 * Draws a bitmap scaled to fit and centered in the view.
 */
public class EffectsView extends View {

    private Bitmap bitmap;
    public RectF imageRect = new RectF();
    public EffectsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundResource(R.drawable.bg_main);
    }
    public EffectsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.setBackgroundResource(R.drawable.bg_main);
    }

    public EffectsView(Context context) {
        this(context, null);
        this.setBackgroundResource(R.drawable.bg_main);
    }

     /**
      * Always returns 0; with a null bitmap only the background is drawn.
      */
     public int setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
         this.invalidate();
         return 0;
     }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (bitmap != null) {

            // Example: a 400 by 300 bitmap (ratio 1.33) in a 600 by 1000 view gets 600 by 450 at
            // top 275; in a 600 by 300 view the height wins, giving 400 by 300 at left 100.
            float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight() * 1.0f;
            float newHeight = getWidth() * 1.0f / ratio;
            float newWidth = getWidth();
            imageRect.top = (getHeight() - newHeight) / 2;
            imageRect.bottom = (getHeight() - newHeight) / 2;
            imageRect.left = 0;
            imageRect.right = 0;
            if (newHeight > getHeight() * 1.0f) {
                newHeight = getHeight();
                newWidth = getHeight() * 1.0f * ratio;
                imageRect.left = (getWidth() - newWidth) / 2;
                imageRect.right = (getWidth() - newWidth) / 2;
                imageRect.top = 0;
                imageRect.bottom = 0;
                Log.e("View", getHeight()+" height : newHeight" +newHeight);
            }
            // The target rectangle is built from the left and top offsets plus the computed size.
            Rect imgRect = new Rect((int) imageRect.left, (int) imageRect.top, (int) (imageRect.left + newWidth), (int) (imageRect.top + newHeight));
            canvas.drawBitmap(bitmap, null, imgRect, null);

        }
    }
}
