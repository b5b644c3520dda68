/*
 * Places one bitmap either freely on screen or inside a given rectangle that also clips it, and
 * draws it rotated with an optional border and two corner icons. layout picks a random centre and
 * scale on its first call and reuses the stored ones after. placeInRect centres the bitmap in a
 * rect, at natural size or stretched to fit, and records that rect as the clip area. Both end in a
 * check that keeps at least 100px visible per axis. Placement carries a saved transform into
 * applyState, and draw rebuilds transform, which the icon hit tests use with icon bounds set
 * during draw.
 */
package com.km.photos.cutcollage.k;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import com.km.photos.cutcollage.R;

public class ImageItem {
    private final Paint circlePaint;
    private Drawable topIcon;
    private Drawable bottomIcon;
    private boolean showBorder;
    /**
     * Starts at 1 and nothing here changes it, so applyState takes both scales from the
     * placement's scaleX.
     */
    private int flags = 1;
    private boolean flipped = false;
    private Paint bitmapPaint = new Paint();
    /**
     * On by default, and clipBounds stays null until placeInRect sets it, so containsPoint and
     * draw need placeInRect to run first unless clipping is turned off.
     */
    private boolean clipEnabled = true;
    /**
     * Holds the caller's RectF itself, so later edits to that rect move the clip and the hit area.
     */
    private RectF clipBounds;
    private boolean initialPlacement;
    private Bitmap bitmap;

    private final Resources resources;
    private int containerWidth, containerHeight;
    private int bitmapWidth, bitmapHeight;
    private float centerX, centerY;
    private float scaleX, scaleY;
    private float rotation;
    private float left, right, top, bottom;
    private int margin;


    /**
     * Edge length of each corner icon in pixels, read once from resources.
     */
    private float iconSize;

    /**
     * Public, so it can change without the setter; it pads the border rect on each side.
     */
    public int borderWidth = 5;

    private int borderColor = Color.WHITE;

    /**
     * Rebuilt on every draw with the canvas rotation; the icon hit tests map icon bounds through
     * it.
     */
    private Matrix transform = new Matrix();

    public ImageItem(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        initialPlacement = true;
        this.resources = resources;
        this.margin = (int) resources.getDimension(R.dimen.margin_small);
        this.iconSize = resources.getDimension(R.dimen.icon_size_vector_default);
        circlePaint = new Paint();
        circlePaint.setColor(ResourcesCompat.getColor(resources, R.color.purple_200, null));
        circlePaint.setStyle(Paint.Style.FILL); // Filled circle
        circlePaint.setAntiAlias(true);
        updateScreenSize(resources);
    }

    private Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f); // Flip horizontally

        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Orders the display sides by orientation, so a 1080x2340 display gives 1080 by 2340 in
     * portrait and 2340 by 1080 in landscape; the result bounds the 100px visibility checks.
     */
    private void updateScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        containerWidth = resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
        containerHeight = resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Half sizes use integer division before scaling: a 400x300 bitmap at scale 2 gives 400 and
     * 300, so centre (500,600) yields bounds 100..900 by 300..900. Fails without changing anything
     * unless at least 100px stays on screen on each axis.
     */
    private boolean tryPlace(float proposedX, float proposedY, float proposedScaleX, float proposedScaleY, float proposedRotation) {
        float scaledWidth = (bitmapWidth / 2) * proposedScaleX;
        float scaledHeight = (bitmapHeight / 2) * proposedScaleY;
        float proposedLeft = proposedX - scaledWidth;
        float proposedTop = proposedY - scaledHeight;
        float proposedRight = proposedX + scaledWidth;
        float proposedBottom = proposedY + scaledHeight;


        // Reject if less than 100px would stay on screen horizontally
        if (proposedLeft > (containerWidth - 100f) ||
                proposedRight < 100f) {
            return false;
        }

        // Reject if less than 100px would stay on screen vertically
        if (proposedTop > (containerHeight - 100f) ||
                proposedBottom < 100f) {
            return false;
        }

        // Written only after both checks pass, so a rejected call keeps the old placement.
        centerX = proposedX;
        centerY = proposedY;
        scaleX = proposedScaleX;
        scaleY = proposedScaleY;
        rotation = proposedRotation;
        left = proposedLeft;
        top = proposedTop;
        right = proposedRight;
        bottom = proposedBottom;

        return true;
    }

    /**
     * Like tryPlace but takes explicit bounds, which are stored as given and need not match the
     * centre and scale; all four at 0 means derive them from the scaled bitmap size.
     */
    private boolean tryPlaceWithBounds(float proposedX, float proposedY, float proposedScaleX, float proposedScaleY, float proposedRotation,
                                       float fitLeft, float fitRight, float fitTop, float fitBottom) {
        float scaledWidth = (bitmapWidth / 2) * proposedScaleX;
        float scaledHeight = (bitmapHeight / 2) * proposedScaleY;

        // No bounds given: derive them from the scaled bitmap size
        if (fitLeft == 0f && fitRight == 0f &&
                fitTop == 0f && fitBottom == 0f) {
            fitLeft = proposedX - scaledWidth;
            fitTop = proposedY - scaledHeight;
            fitRight = proposedX + scaledWidth;
            fitBottom = proposedY + scaledHeight;
        }

        // Reject if less than 100px would stay on screen horizontally
        if (fitLeft > (containerWidth - 100f) ||
                fitRight < 100f) {
            return false;
        }

        // Reject if less than 100px would stay on screen vertically
        if (fitTop > (containerHeight - 100f) ||
                fitBottom < 100f) {
            return false;
        }

        // The scales stored are whatever was passed; placeInRect passes 0, so after it getScaleX
        // and getScaleY return 0.
        centerX = proposedX;
        centerY = proposedY;
        scaleX = proposedScaleX;
        scaleY = proposedScaleY;
        rotation = proposedRotation;
        left = fitLeft;
        top = fitTop;
        right = fitRight;
        bottom = fitBottom;

        return true;
    }

    /**
     * Centre and rotation come from the placement and go through the usual visibility check; false
     * means the item did not move.
     */
    public boolean applyState(Placement placement) {
        return tryPlace(
                placement.getX(),
                placement.getY(),
                ((flags & 2) != 0) ? placement.getScaleY() : placement.getScaleX(),
                (flags & 2) != 0 ? placement.getScaleZ() : placement.getScaleX(),
                placement.getRotation()
        );
    }

    public boolean containsPoint(float x, float y) {

        // With clipping on, the hit area is the clip rect tested with the point truncated to int,
        // wherever the bitmap sits; otherwise it is the inclusive unrotated bounds.
        if (clipEnabled)
            return clipBounds.contains((int) x, (int) y);
        else
            return x >= left && x <= right &&
                    y >= top && y <= bottom;
    }

    public boolean hitsContent(float x, float y) {
        return false;
    }

    /**
     * Saves the canvas so the clip and rotation stay local; restore runs on every path.
     */
    public void draw(Canvas canvas) {
        canvas.save();

        // Pivot comes from the stored bounds, which after placeInRect are the rect-derived ones
        // rather than the centerX and centerY fields.
        float centerX = (right + left) / 2;
        float centerY = (bottom + top) / 2;
        // Without a bitmap nothing is drawn, and the save is restored all the same.
        if (bitmap != null) {
            Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);

            // The clip is set before the rotation, so it stays an upright screen rect while the
            // image turns inside it, and the border and icons are clipped too.
            if (clipEnabled)
                canvas.clipRect(clipBounds);

            canvas.translate(centerX, centerY);
            // rotation is in radians; 180/π turns it into the degrees Canvas expects, e.g. 0.7854
            // becomes about 45.
            canvas.rotate(rotation * 180f / 3.1415927f); // Rotate
            canvas.translate(-centerX, -centerY);

            // Draw the bitmap
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
            // Same pre-operation order as the canvas, mapping unrotated coordinates onto the
            // screen.
            transform.reset();
            transform.preTranslate(centerX, centerY);
            transform.preRotate(rotation * 180f / 3.1415927f);
            transform.preTranslate(-(centerX), -(centerY));
            if (getShowBorder()) {
                Paint borderPaint = new Paint();
                borderPaint.setColor(borderColor);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);

                // Expands the bounds by borderWidth on each side; the default 5 turns bounds
                // 100..300 into 95..305.
                Rect stroke = new Rect((int) left - borderWidth, (int) top - borderWidth, (int) right + borderWidth, (int) bottom + borderWidth);
                canvas.drawRect(stroke, borderPaint);

                // Half the icon size, so each icon is centred on a stroke corner.
                float iconSizeRect = iconSize / 2;

                // Top-Left Icon (on top-left corner of the rectangle)
                if (topIcon != null) {
                    Rect topIconRect = new Rect(
                            (int) (stroke.left - iconSizeRect),
                            (int) (stroke.top - iconSizeRect),
                            (int) (stroke.left + iconSizeRect),
                            (int) (stroke.top + iconSizeRect)
                    );
                    topIcon.setBounds(topIconRect);

                    // Draw circle around the top-left icon
                    float circleRadius = (float) (topIconRect.width() + margin) / 2;
                    // Radius is half of icon width plus margin, reaching margin/2 beyond the icon
                    // edge.
                    canvas.drawCircle(topIconRect.centerX(), topIconRect.centerY(), circleRadius, circlePaint);

                    topIcon.draw(canvas);
                }

                if (bottomIcon != null) {
                    // Same size as the top icon, centred on the stroke's bottom-left corner.
                    Rect bottomIconRect = new Rect(
                            (int) (stroke.left - iconSizeRect),
                            (int) (stroke.bottom - iconSizeRect),
                            (int) (stroke.left + iconSizeRect),
                            (int) (stroke.bottom + iconSizeRect)
                    );
                    bottomIcon.setBounds(bottomIconRect);
                    float circleRadius = (float) (bottomIconRect.width() + margin) / 2;
                    canvas.drawCircle(bottomIconRect.centerX(), bottomIconRect.centerY(), circleRadius, circlePaint);

                    bottomIcon.draw(canvas);
                }

            }

        }
        canvas.restore();

    }

    /**
     * Saved transform values; each has flag decides whether its getter returns the stored value or
     * a default, 1 for scales and 0 for rotation.
     */
    public static class Placement {
        public float x;
        public float y;
        public boolean hasScaleX;
        public float scaleX;
        public boolean hasScaleY;
        public float scaleY;
        public float scaleZ;
        public boolean hasRotation;
        public float rotation;

        public float getRotation() {
            return !hasRotation ? 0f : rotation;
        }

        public float getScaleX() {
            return !hasScaleX ? 1f : scaleX;
        }

        public float getScaleY() {
            return !hasScaleY ? 1f : scaleY;

        }

        /**
         * Gated on hasScaleY rather than a flag of its own, so scaleZ is reported only when scaleY
         * is.
         */
        public float getScaleZ() {
            return !hasScaleY ? 1f : scaleZ;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * Replaces zero scales with 1 but leaves the has flags untouched, so the getters keep
         * returning defaults unless the flags were already set.
         */
        public void setTransform(float x, float y, float scaleX, float scaleY, float scaleZ, float rotation) {
            this.x = x;
            this.y = y;
            this.scaleX = scaleX != 0 ? scaleX : 1f;
            this.scaleY = scaleY != 0 ? scaleY : 1f;
            this.scaleZ = scaleZ != 0 ? scaleZ : 1f;
            this.rotation = rotation;
        }

        /**
         * Same zero-to-1 rule as setTransform, while also setting the flags; a scale passed as 0
         * is stored as 1 even when its flag is true.
         */
        public void setTransformWithFlags(float x, float y, boolean hasScaleX, float scaleX, boolean hasScaleY, float scaleY, float scaleZ, boolean hasRotation, float rotation) {
            this.x = x;
            this.y = y;
            this.hasScaleX = hasScaleX;
            this.scaleX = scaleX != 0 ? scaleX : 1f;
            this.hasScaleY = hasScaleY;
            this.scaleY = scaleY != 0 ? scaleY : 1f;
            this.scaleZ = scaleZ != 0 ? scaleZ : 1f;
            this.hasRotation = hasRotation;
            this.rotation = rotation;
        }

    }


    /**
     * Replaces only the pixels; bounds, scale and rotation stay.
     */
    public void flipHorizontally() {
        this.setBitmap(flipBitmap(getBitmap()));
    }

    public float getRotation() {
        return rotation;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public boolean getShowBorder() {
        return showBorder;
    }

    public boolean hitsBottomIcon(float x, float y) {
        if (bottomIcon == null)
            return false;

        // mapRect gives the upright box around the rotated icon, so the hit area can exceed the
        // icon; the bounds are from the last draw, and a hit counts only while showBorder is set.
        RectF hitRect = new RectF(bottomIcon.getBounds());
        transform.mapRect(hitRect);

        return showBorder && hitRect.contains((int) x, (int) y);
    }

    public boolean hitsTopIcon(float x, float y) {
        if (topIcon == null)
            return false;

        RectF hitRect = new RectF(topIcon.getBounds());
        transform.mapRect(hitRect);

        return showBorder && hitRect.contains((int) x, (int) y);
    }

    /**
     * Proposes rotation 0, so an accepted call clears any earlier rotation.
     */
    public void layout(Resources resources) {
        updateScreenSize(resources);

        float proposedCenterY, proposedCenterX;
        float proposedScaleX, proposedScaleY;

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        if (initialPlacement) {
            proposedCenterX = (float) (Math.random() * (containerWidth - 200f)) + 100f;
            proposedCenterY = (float) (Math.random() * (containerHeight - 200f)) + 100f;
            float maxInitialScale = (float) Math.max(containerWidth, containerHeight) /
                    Math.max(bitmapWidth, bitmapHeight);
            proposedScaleX = (float) (0.2 + (Math.random() * maxInitialScale * 0.3));
            proposedScaleY = proposedScaleX;

            // Cleared before tryPlace runs, so even if this first proposal is rejected, later
            // calls take the else path with the stored centre and scale, which are 0 if nothing
            // was ever accepted.
            initialPlacement = false;
        } else {
            proposedCenterX = centerX;
            proposedCenterY = centerY;
            proposedScaleX = scaleX;
            proposedScaleY = scaleY;
        }

        // The result is not checked; a rejected proposal leaves the item where it was.
        tryPlace(proposedCenterX, proposedCenterY, proposedScaleX, proposedScaleY, 0);

    }

    /**
     * Stores rect as the clip area and proposes bounds from it: without fitToRect the bitmap keeps
     * its own size centred on the rect, and with fitToRect the bounds are the rect itself.
     * Rotation becomes 0 if accepted.
     */
    public void placeInRect(Resources resources, RectF rect, boolean fitToRect) {
        this.clipBounds = rect;
        // Integer division halves the bitmap size: a 301x200 bitmap on a rect centred at (500,800)
        // gives left 350, right 650, top 700 and bottom 900.
        float rectRight = rect.centerX() + bitmap.getWidth() / 2, rectBottom = rect.centerY() + bitmap.getHeight() / 2, rectLeft = rect.centerX() - bitmap.getWidth() / 2, rectTop = rect.centerY() - bitmap.getHeight() / 2;
        float proposedCenterX = rect.centerX(), proposedCenterY = rect.centerY();
        updateScreenSize(resources);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // Replaces the centred bounds with the rect's own edges and takes the rect size as the
        // bitmap size.
        if (fitToRect) {
            rectRight = rect.right;
            rectBottom = rect.bottom;
            rectLeft = rect.left;
            rectTop = rect.top;
            proposedCenterX = rect.centerX();
            proposedCenterY = rect.centerY();
            updateScreenSize(resources);
            bitmapWidth = (int) rect.width();
            bitmapHeight = (int) rect.height();
        }


        // On later calls the previous bounds decide whether to pull the centre to the 100px
        // margin; only centerX and centerY take the clamped value, since the bounds passed below
        // are the rect-derived ones.
        if (initialPlacement) {
            initialPlacement = false;
        } else {
            if (right < 100f) {
                proposedCenterX = 100f;
            } else if (left > (containerWidth - 100f)) {
                proposedCenterX = (containerWidth - 100f);
            }

            if (bottom < 100f) {
                proposedCenterY = 100f;
            } else if (top > (containerHeight - 100f)) {
                proposedCenterY = (containerHeight - 100f);
            }
        }

        // Zero scales with nonzero bounds mean the bounds are stored as given, and the visibility
        // check runs on those rect-derived bounds.
        tryPlaceWithBounds(proposedCenterX, proposedCenterY, 0, 0, 0, rectLeft, rectRight, rectTop, rectBottom);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    /**
     * Turning clipping off makes draw skip clipRect and containsPoint use the bitmap bounds, so
     * neither then depends on placeInRect having run.
     */
    public void setClipEnabled(boolean enabled) {
        this.clipEnabled = enabled;
    }
    
    public void setTopIcon(Drawable icon) {
        this.topIcon = icon;
    }

    public void setBottomIcon(Drawable icon) {
        this.bottomIcon = icon;
    }
}
