/*
 * Keeps one movable bitmap on screen with a centre, scale, rotation and axis-aligned bounds, drawn
 * with an optional border and two corner icons. layout proposes a placement, random on the first
 * call and otherwise the current one pulled back toward the screen, and tryPlace commits it only
 * if at least 100px stays visible on each axis. applyState sends a saved ImageItem.Placement
 * through the same check. draw rotates about the bounds' centre and stores that rotation in
 * transform, which the icon hit tests combine with icon bounds set during draw. layout must
 * precede the first accepted placement, as it sets origin and the bitmap size.
 */
package com.km.photos.cutcollage.k;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.res.ResourcesCompat;

import com.km.photos.cutcollage.R;

public class BitmapSticker {
    private final Paint circlePaint;
    private Drawable topIcon;
    private Drawable bottomIcon;
    private boolean showBorder;
    private boolean selectable;
    private boolean deletable;
    /**
     * Starts at 1 and no method here changes it, so the bit-2 test in applyState is false and both
     * scales come from the placement's scaleX.
     */
    private int flags = 1;
    private int borderWidth = 12;
    private int alpha = 255;
    private Paint bitmapPaint = new Paint();
    private int shapeType = 0;

    /**
     * True until the first accepted tryPlace; while set, tryPlace replaces the proposed bounds
     * with the unscaled bitmap at origin.
     */
    private boolean initialPlacement;
    private Bitmap bitmap;

    private final Resources resources;
    /**
     * Screen size in pixels, refreshed by updateScreenSize from the constructor and layout; it
     * bounds the 100px visibility checks.
     */
    private int containerWidth, containerHeight;
    private int bitmapWidth, bitmapHeight;
    private float centerX, centerY;
    private float scaleX, scaleY;
    private float rotation;
    /**
     * Bounds before rotation; draw uses them as the destination rect and derives its pivot from
     * them, and containsPoint tests against them.
     */
    private float left, right, top, bottom;
    private int margin;
    private float iconSize;


    private int borderColor = Color.WHITE;

    /**
     * Rebuilt on each draw with the canvas rotation, so the icon hit tests can map icon bounds
     * into rotated screen space.
     */
    private final Matrix transform = new Matrix();
    /**
     * x and y of the top-left corner for the first placement; set by layout and read only while
     * initialPlacement is true.
     */
    int[] origin;

    public BitmapSticker(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        initialPlacement = true;
        this.resources = resources;
        // margin widens the circles behind the icons; iconSize is the icon edge length in pixels.
        this.margin = (int) resources.getDimension(R.dimen.margin_small);
        iconSize = resources.getDimension(R.dimen.icon_size_vector_default);
        circlePaint = new Paint();
        circlePaint.setColor(ResourcesCompat.getColor(resources, R.color.purple_200, null));
        circlePaint.setStyle(Paint.Style.FILL); // Filled circle
        circlePaint.setAntiAlias(true);
        updateScreenSize(resources);
    }

    /**
     * Returns a new mirrored bitmap of the same size; the -1 x-scale in the matrix reverses the
     * columns, and the true flag asks for filtering.
     */
    private Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f); // Flip horizontally

        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads the display metrics, not a view size, and orders the sides by orientation: for metrics
     * 1080x2340, portrait gives 1080 wide by 2340 high and landscape gives 2340 by 1080.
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
     * Builds bounds from a centre and half the scaled bitmap size; the half size uses integer
     * division first, so a 301px-wide bitmap at scale 0.5 gives 75 (150*0.5), and centre 400
     * yields left 325 and right 475. Returns false and changes nothing if the box leaves under
     * 100px on screen on either axis.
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

        // State is written only after both range checks pass, so a rejected proposal leaves the
        // previous placement intact.
        centerX = proposedX;
        centerY = proposedY;
        scaleX = proposedScaleX;
        scaleY = proposedScaleY;
        rotation = proposedRotation;
        left = proposedLeft;
        top = proposedTop;
        right = proposedRight;
        bottom = proposedBottom;

        // First placement: put the unscaled bitmap at the given origin
        if (initialPlacement) {
            // The range check above used the proposed box, not this one. A 200x100 bitmap with
            // origin (40,60) ends with bounds 40..240 by 60..160, centre (140,110) and scale 1,
            // while rotation keeps the proposed value. origin must be non-null here.
            right = bitmap.getWidth();
            bottom = bitmap.getHeight();
            left = origin[0];
            top = origin[1];
            right = left + right;
            bottom = top + bottom;
            centerX = left + (right - left) / 2;
            centerY = top + (bottom - top) / 2;
            scaleX = 1f;
            scaleY = 1f;
        }
        // Reached only after acceptance, so a rejected first attempt keeps the next layout call on
        // the random path.
        initialPlacement = false;

        return true;
    }

    /**
     * Inclusive test against the unrotated bounds, so on a rotated sticker the box corners outside
     * the image still count and rotated parts outside the box do not.
     */
    public boolean containsPoint(float x, float y) {
        return x >= left && x <= right &&
                y >= top && y <= bottom;
    }

    public boolean hitsContent(float x, float y) {
        return false;
    }

    /**
     * Saves the canvas so the rotation stays local; every path reaches the matching restore.
     */
    public void draw(Canvas canvas) {
        bitmapPaint.setAlpha(alpha);
        canvas.save();

        // Pivot is recomputed from the bounds rather than read from the centerX and centerY
        // fields.
        float centerX = (right + left) / 2;
        float centerY = (bottom + top) / 2;
        // Without a bitmap nothing is drawn, and the save is restored all the same.
        if (bitmap != null) {
            Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);

            canvas.translate(centerX, centerY);
            // rotation is in radians; multiplying by 180/π gives the degrees Canvas expects, e.g.
            // 1.5708 becomes about 90.
            canvas.rotate(rotation * 180f / 3.1415927f); // Rotate
            canvas.translate(-centerX, -centerY);

            // Draw the bitmap
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
            // Built with pre-operations in the same translate-rotate-translate order as the
            // canvas, so it maps unrotated coordinates to where they appear on screen.
            transform.reset();
            transform.preTranslate(centerX, centerY);
            transform.preRotate(rotation * 180f / 3.1415927f);
            transform.preTranslate(-(centerX), -(centerY));
            if (getShowBorder()) {
                Paint borderPaint = new Paint();
                borderPaint.setColor(borderColor);
                borderPaint.setAlpha(alpha);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);

                Path path = new Path();


                if (shapeType == 0) { // Rectangle

                    // The border rect grows by borderWidth on every side; since a stroke is
                    // centred on its path, half the stroke width lies outside this rect.
                    Rect stroke = new Rect((int) left - borderWidth, (int) top - borderWidth, (int) right + borderWidth, (int) bottom + borderWidth);
                    canvas.drawRect(stroke, borderPaint);

                    // Top-Left Icon (on top-left corner of the rectangle)
                    if (topIcon != null) {
                        // Falls back to the resource size if iconSize is 0, then halves it so the
                        // icon is centred on the stroke's top-left corner; a 48px icon at corner
                        // (100,100) spans 76..124.
                        float iconSizeRect = (iconSize == 0f ? resources.getDimension(R.dimen.icon_size_vector_default) : iconSize) / 2;
                        Rect topIconRect = new Rect(
                                (int) (stroke.left - iconSizeRect),
                                (int) (stroke.top - iconSizeRect),
                                (int) (stroke.left + iconSizeRect),
                                (int) (stroke.top + iconSizeRect)
                        );
                        topIcon.setBounds(topIconRect);

                        // Draw circle around the top-left icon
                        float circleRadius = (float) (topIconRect.width() + margin) / 2;
                        // Radius is half the icon width plus half the margin, so the filled circle
                        // reaches margin/2 past the icon edge.
                        canvas.drawCircle(topIconRect.centerX(), topIconRect.centerY(), circleRadius, circlePaint);

                        topIcon.draw(canvas);
                    }

                    if (bottomIcon != null) {
                        // Same sizing as the top icon, but centred on the stroke's bottom-left
                        // corner.
                        float iconSizeR = (iconSize == 0f ? resources.getDimension(R.dimen.icon_size_vector_default) : iconSize) / 2;
                        Rect bottomIconRect = new Rect(
                                (int) (stroke.left - iconSizeR),
                                (int) (stroke.bottom - iconSizeR),
                                (int) (stroke.left + iconSizeR),
                                (int) (stroke.bottom + iconSizeR)
                        );
                        bottomIcon.setBounds(bottomIconRect);
                        float circleRadius = (float) (bottomIconRect.width() + margin) / 2;
                        canvas.drawCircle(bottomIconRect.centerX(), bottomIconRect.centerY(), circleRadius, circlePaint);

                        bottomIcon.draw(canvas);
                    }
                }

                if (shapeType != 0) {
                    canvas.drawPath(path, borderPaint);
                }


            }

        }
        canvas.restore();

    }


    /**
     * Only the pixels are replaced; position, scale and rotation are kept.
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

        // mapRect returns the upright box around the rotated icon bounds, so the hit area can be
        // larger than the icon. The bounds come from the last draw, the point is truncated to int,
        // and a hit only counts while showBorder is set.
        RectF hitRect = new RectF(bottomIcon.getBounds());
        this.transform.mapRect(hitRect);

        return showBorder && hitRect.contains((int) x, (int) y);
    }

    public boolean getSelectable() {
        return selectable;
    }

    public boolean hitsTopIcon(float x, float y) {
        if (topIcon == null)
            return false;

        RectF hitRect = new RectF(topIcon.getBounds());
        this.transform.mapRect(hitRect);

        return showBorder && hitRect.contains((int) x, (int) y);
    }

    /**
     * Refreshes the screen and bitmap sizes, then proposes a placement with rotation 0, so an
     * accepted proposal clears any earlier rotation; a rejected one is ignored.
     */
    public void layout(Resources resources, int[] origin) {


        updateScreenSize(resources);
        float proposedCenterY, proposedCenterX;
        float proposedScaleX, proposedScaleY;
        this.origin = origin;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        if (initialPlacement) {
            // Random centre between 100 and size-100 on each axis, e.g. 100..980 across a
            // 1080px-wide screen.
            proposedCenterX = (float) (Math.random() * (containerWidth - 200f)) + 100f;
            proposedCenterY = 100f + (float) (Math.random() * (containerHeight - 200f));
            // With a 1080x2340 screen and a 1000x500 bitmap this is 2.34, so the scale falls
            // between 0.2 and about 0.902, the same on both axes.
            float maxInitialScale = (float) Math.max(containerWidth, containerHeight) /
                    Math.max(bitmapWidth, bitmapHeight);
            proposedScaleX = (float) (0.2 + (Math.random() * maxInitialScale * 0.3));
            proposedScaleY = proposedScaleX;

        } else {
            proposedCenterX = centerX;
            proposedCenterY = centerY;
            proposedScaleX = scaleX;
            proposedScaleY = scaleY;
            // Pulls the centre back to the 100px margin when the old bounds have left the screen;
            // the branches are exclusive, so only one edge is handled per axis.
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
        tryPlace(proposedCenterX, proposedCenterY, proposedScaleX, proposedScaleY, 0);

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


    public void setTopIcon(Drawable icon) {
        this.topIcon = icon;
    }

    public void setBottomIcon(Drawable icon) {
        this.bottomIcon = icon;
    }

    /**
     * Centre and rotation come from the placement; see flags for how the scales are chosen.
     */
    public boolean applyState(ImageItem.Placement placement) {
        return tryPlace(
                placement.getX(),
                placement.getY(),
                ((flags & 2) != 0) ? placement.getScaleY() : placement.getScaleX(),
                (flags & 2) != 0 ? placement.getScaleZ() : placement.getScaleX(),
                placement.getRotation()
        );
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Whether the user may delete this sticker (the cut-out itself may not). */
    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }
}
