/*
 * Keeps one text item that can be placed, scaled, rotated, skewed and curved, and draws it onto a
 * Canvas with a selection border and a corner icon. layout must run before draw or applyPlacement,
 * because it supplies parentOrigin and textAnchor and records baseTextSize; placeInBounds is the
 * single place where geometry is accepted and stored. draw renders straight text or text along an
 * arc, then rebuilds matrix and bounds, which containsPoint and hitIcon read afterwards. Style
 * setters write straight into the TextPaint handed to the constructor, so every holder of that
 * paint sees the change.
 */
package com.km.photos.cutcollage.k;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.km.photos.cutcollage.R;

public class TextSticker implements Cloneable
{
    /**
     * Top-left screen position used for the first accepted placement; assigned by layout and read
     * in placeInBounds while needsCentering is true.
     */
    int[] parentOrigin;
    /**
     * Baseline position of straight text in sticker-local coordinates, applied after the canvas is
     * translated to left/top and scaled.
     */
    float[] textAnchor;

    private float skewY;
    private float skewX;
    private Drawable icon;
    private boolean selected;
    private boolean locked;
    /**
     * Stored in radians; draw converts to degrees, e.g. π/2 becomes 90.
     */
    private float rotation;
    private float scaleX;
    private float scaleY;
    private float centerX;
    private float centerY;
    /**
     * Screen edges of the scaled sticker, derived in placeInBounds from the centre and the
     * half-size times scale.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    private int width;
    private int height;

    private int screenWidth;
    private int screenHeight;

    private final Matrix matrix;
    private final Matrix skewMatrix;

    private final RectF bounds;
    private final RectF skewRect;
    private final Paint borderPaint;

    private float iconSize;
    private final float margin;
    private final float smallMargin;

    /**
     * -1 means a plain colour fill; any other value is a drawable resource used as a mirrored
     * bitmap shader.
     */
    private int textureResId = -1;
    private boolean ready = false;

    private final Paint circlePaint;
    private String text;
    private String fontName;

    private int strokeColor= Color.BLACK;
    private int alpha=255;
    private int strokeWidth=3;
    private float embossStrength =1.5f;
    private float embossBlur =3;
    private float embossDepth =3;
    private int shadowColor =Color.BLACK;
    private int curveAngle=0;
    private float shadowRadius=0;
    private float shadowDx=0;
    private float shadowDy=0;
    private int backupColor =Color.WHITE;
    private final TextPaint textPaint;
    private final Path textPath;

    private final RectF textBounds=new RectF();

    /**
     * Text size at scale 1, captured at the end of layout; curved text is sized as this value
     * times scaleX.
     */
    private float baseTextSize=0f;


    /**
     * True until the first accepted placement, which then snaps the sticker to parentOrigin at
     * scale 1.
     */
    private boolean needsCentering=true;

    public TextSticker(int width, int height, Resources resources, TextPaint textPaint)
    {
        this.width=width;
        this.height=height;
        this.textPaint=textPaint;
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        iconSize=resources.getDimension(R.dimen.icon_size_vector_default);
        margin= resources.getDimension(R.dimen.margin_small_medium);
        smallMargin= resources.getDimension(R.dimen.margin_small);
        updateScreenSize(resources);
        bounds= new RectF();
        skewRect=new RectF();
        matrix= new Matrix();

        skewMatrix = new Matrix();
        borderPaint =new Paint();
        borderPaint.setColor(strokeColor);
        // The emboss blur and depth are read once here from the field initial values, with the
        // light from direction {0, 1, 0.5} and 0.8 ambient.
        borderPaint.setMaskFilter(new EmbossMaskFilter(new float[] {0, 1, 0.5f}, 0.8f, embossBlur, embossDepth));
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        circlePaint =new Paint();
        circlePaint.setColor(ResourcesCompat.getColor(resources, R.color.purple_200, null));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        textPath=new Path();
    }

    public float getRotation() {
        return rotation;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
    public int getCurveAngle(){
        return curveAngle;
    }

    public String getFontName() {
        return fontName;
    }

    public int getHeight() {
        return height;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }
    public float getScaleX(){
        return scaleX;
    }
    public float getScaleY(){
        return scaleY;
    }

    public int getTextureResId() {
        return textureResId;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getSkewX() {
        return skewX;
    }

    public float getSkewY() {
        return skewY;
    }

    public String getText() {
        return text;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }


    public int getWidth() {
        return width;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Rejects the placement and stores nothing when less than 100 px of the sticker would stay on
     * screen on some side. With screenWidth 1080, width 400 and scale 1, centre 1100 gives left
     * 900 < 980, so it is kept, while centre 1200 gives left 1000 > 980, so it is refused.
     */
    private boolean placeInBounds(float centerX, float centerY, float scaleX, float scaleY, float rotation){
        float halfWidth = (width / 2f) * scaleX;
        float halfHeight = (height / 2f) * scaleY;

        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;

        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100 || bottom < 100) {
            return false; // Out of bounds
        }
        this.centerX=centerX;this.centerY=centerY;this.scaleX=scaleX;this.scaleY=scaleY;this.rotation=rotation;
        this.left=left;this.top=top;this.right=right;this.bottom=bottom;

        // On the first placement the given centre and scale matter only for the check above; the
        // sticker is put at parentOrigin with its unscaled size, and only the rotation is kept.
        if(needsCentering){
            this.left=parentOrigin[0];this.top=parentOrigin[1];
            this.right=this.left+width;this.bottom=this.top+height;
            this.centerX=this.left+(this.right-this.left)/2;
            this.centerY=this.top+(this.bottom-this.top)/2;
            this.scaleX=1f;this.scaleY=1f;
        }
        // Cleared only on success, so a refused first placement still snaps to parentOrigin on the
        // next attempt.
        needsCentering=false;
        return true;
    }

    private void setScaledTextSize(Paint paint, float desiredWidth, String text) {
        // The text size follows the sticker's horizontal scale
        float desiredTextSize = baseTextSize*scaleX;
        paint.setTextSize(desiredTextSize);
    }

    private void drawCurvedText(Canvas canvas, float offsetX, float offsetY, float extraScale) {
        String textWithoutNewlines = getText().replace("\n", " ");

        // The six extra degrees pad the arc, and the clamp keeps the sweep under a full circle, so
        // curveAngle 90 yields an arc of 96 degrees.
        int sweepAngle = curveAngle + 6;

        if (sweepAngle  >= 360) {
            sweepAngle = 359;
        } else if (sweepAngle  <= -360) {
            sweepAngle = -359;
        }

        // The text is measured and drawn at the sticker's scale; the shared text paint gets its
        // unscaled size back after the draw, so straight draws and layout keep that size.
        float unscaledTextSize = getTextPaint().getTextSize();
        setScaledTextSize(getTextPaint(), 0f, text);

        // 1) Build the Path using the current curve angle
        float textWidth = getTextPaint().measureText(textWithoutNewlines);
        // The stroke pads both ends of the measured width, and one stroke width becomes the
        // horizontal start offset on the path.
        float strokeWidthContribution = 0.f;
        if (getTextPaint().getStrokeWidth() > 0.f)
        {
            textWidth += getTextPaint().getStrokeWidth() * 2.f;
            strokeWidthContribution = getTextPaint().getStrokeWidth();
        }

        // The arc's diameter: arc length = π·d·sweep/360. For example, a text width of 300 and a
        // sweep of 96 give 360·300/96/π ≈ 358.
        float diameter = (float) (360.f * textWidth / Math.abs(sweepAngle) / Math.PI);
        // Centres the arc's bounding square across the scaled width; extraScale is scaleX when
        // called from draw.
        float left = (int) offsetX + (getWidth() * extraScale - 2 - diameter) / 2.f;

        float top = (int) offsetY;
        Paint.FontMetrics fontMetrics = getTextPaint().getFontMetrics();
        int startAngle = 0;

        // A positive sweep centres the arc on 270 degrees, the top of the circle, so the text
        // bulges upward; ascent is negative, so subtracting it moves the arc down under the
        // glyphs. A negative sweep centres it on 90 degrees, the bottom.
        if (sweepAngle  > 0) {
            top -= fontMetrics.ascent;
            if (getTextPaint().getStrokeWidth() > 0)
                top += getTextPaint().getStrokeWidth();
            startAngle = 270;
        } else {
            top += (getHeight() * extraScale - 2 - diameter - fontMetrics.descent);
            if (getTextPaint().getStrokeWidth() > 0)
                top -= getTextPaint().getStrokeWidth();
            startAngle = 90;
        }

        // Rebuild the path from scratch using the latest curve angle
        textPath.reset();
        textPath.addArc(
                new RectF(left, top, left + diameter, top + diameter),
                startAngle - sweepAngle  / 2,
                sweepAngle
        );
        RectF pathBounds=new RectF();
        textPath.computeBounds(pathBounds, true);
        // Center the path in the sticker
        float dx = getWidth() / 2f - pathBounds.centerX();
        float dy = getHeight() / 2f - pathBounds.centerY();
        textPath.offset(dx, dy);

        // 2) Scale the text size with the sticker
        PathMeasure pathMeasure = new PathMeasure(textPath, false);
        float pathLength = pathMeasure.getLength();
        // Gives the same size as the first call, since that size depends only on baseTextSize and
        // scaleX.
        setScaledTextSize(getTextPaint(), pathLength , text);

        // 3) Draw text along the updated path
        canvas.drawTextOnPath(textWithoutNewlines, textPath, strokeWidthContribution, 0.f, getTextPaint());
        getTextPaint().setTextSize(unscaledTextSize);
    }

    /**
     * Taking the larger metric as the width in landscape and the smaller in portrait keeps the
     * pair matched to the reported orientation.
     */
    private void updateScreenSize(Resources resources){
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Get the screen width and height based on the current orientation
        screenWidth = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);

         screenHeight = (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }



    /**
     * Icon bounds are set only by draw while selected; mapping them through the rotation matrix
     * gives the axis-aligned box around the rotated icon. Touch coordinates are truncated to int
     * before the test.
     */
    public boolean hitIcon(float x, float y){
        if(icon==null)return false;
        RectF rectF=new RectF(icon.getBounds());
        matrix.mapRect(rectF);
        return selected && rectF.contains((int)x, (int)y);
    }

    /**
     * An anchor of (0, 0) puts the text baseline at the sticker's top-left corner, with no
     * rotation.
     */
    public void layoutDefault(Resources resources, int[] parentOrigin){
        layout(resources, parentOrigin, new float[]{0f , 0f}, 0);//baseline of bottom left
    }

    /**
     * On a first layout a random centre is picked at least 100 px from each screen edge (for
     * example 100 to 980 across 1080 px), and scale resets to 1. Otherwise a sticker lying
     * entirely past an edge margin has its centre pulled back to that margin. The result of
     * placeInBounds is ignored, so a refused placement keeps the old geometry, while the rotation
     * passed in is used only on success.
     */
    public void layout(Resources resources, int[] parentOrigin, float[] textAnchor, float rotation){//baseline of bottom left
        updateScreenSize(resources);
        this.parentOrigin =parentOrigin;
        this.textAnchor =textAnchor;

        float newCenterX = centerX;
        float newCenterY = centerY;
        float scaleX=this.scaleX,scaleY=this.scaleY;

        if(needsCentering){
            newCenterX = (float) (Math.random() * (screenWidth - 200f)) + 100f; // Random X within bounds
            newCenterY = 100f + (float) (Math.random() * (screenHeight - 200f)); // Random Y within bounds
            scaleX=1.f;scaleY=1.f;
        }else{

            if (right < 100) {
                newCenterX = 100; // Keep inside left boundary
            } else if (left > screenWidth - 100) {
                newCenterX = screenWidth - 100; // Keep inside right boundary
            }

            if (bottom < 100) {
                newCenterY = 100; // Keep inside top boundary
            } else if (top > screenHeight - 100) {
                newCenterY = screenHeight - 100; // Keep inside bottom boundary
            }
        }


        placeInBounds(newCenterX, newCenterY, scaleX, scaleY, rotation);

        // Read after placement, so the paint's current size becomes the size at scale 1 for later
        // curved draws.
        baseTextSize=textPaint.getTextSize();
    }



    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected=selected;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        borderPaint.setColor(strokeColor);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        borderPaint.setStrokeWidth(strokeWidth);
    }

    public void setCurveAngle(int curveAngle)
    {
        this.curveAngle=curveAngle;
    }

    public void setIcon(Drawable icon){
        this.icon=icon;
    }

    public void setNeedsCentering(boolean needsCentering) {
        this.needsCentering = needsCentering;
    }

    public void setFont(Typeface tf, String font){
        this.fontName=font;
        textPaint.setTypeface(tf);
    }

    public void setFontName(String font){
        this.fontName=font;
    }


    /**
     * Returns false and changes nothing when the placement would leave under 100 px on screen.
     */
    public boolean applyPlacement(ImageItem.Placement p){
        return placeInBounds(p.getX(), p.getY(), p.getScaleX(), p.getScaleX(), p.getRotation());
    }

    public boolean onDown(float x, float y){
        return false;
    }

    public boolean onMove(float x, float y){
        return false;
    }

    /**
     * The cast requires the texture resource to be a BitmapDrawable. In the texture path the paint
     * colour is left as it is, and the shader paints the glyphs.
     */
    public void setFill(Context context, int texture, int color) {
        textureResId =texture;
        if(texture!=-1){

            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, texture);
            Bitmap bitmap = drawable.getBitmap();

            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            textPaint.setShader(bitmapShader);

        }else{
            textPaint.setShader(null);
            // setColor also replaces the paint's alpha with the colour's alpha, so the stored
            // alpha is applied again afterwards.
            textPaint.setColor(color);
            textPaint.setAlpha(alpha);
        }
    }

    public void setShadowColor(int shadowColor)
    {

        this.shadowColor = shadowColor;
        // Each shadow setter reapplies all four shadow fields together, because the paint takes
        // them only as one call.
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * The edges keep their old values until the next accepted placement.
     */
    public void setSize(int width, int height){
        this.width=width;
        this.height=height;
    }

    public void setSkewX(float skewX) {
        this.skewX = skewX;
    }

    public void setSkewY(float skewY) {
        this.skewY = skewY;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAlpha(int alpha) {
        // Kept so that setFill can restore it after changing the colour.
        this.alpha = alpha;
        getTextPaint().setAlpha(alpha);
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }



    /**
     * Tests against the box left by the last draw, enclosing the rotated rectangle; before any
     * draw the bounds are empty and this returns false.
     */
    public boolean containsPoint(float x, float y){
        RectF rectF=new RectF(bounds);
        matrix.mapRect(rectF);
        return rectF.contains(x, y);
    }


    /**
     * Works in two saved passes: the first transforms the canvas and draws the text, and the
     * second rebuilds matrix and bounds for hit testing and draws the border and icon when
     * selected.
     */
    public void draw(Canvas canvas) {
        float cx = (right+ this.left) / 2f;
        float cy = (bottom + this.top) / 2f;
        canvas.save();

        canvas.rotate(rotation * 180 / (float) Math.PI, centerX, centerY);
        // Translate the canvas to the top-left corner of the sticker
        canvas.translate(this.left, this.top);

        // Scale the canvas to match the sticker's current scale
        canvas.scale(scaleX, scaleY);

        // Skew the canvas to match the sticker's current skew
        if(skewX!=0f || skewY!=0f){
            skewRect.set(this.left, this.top, right, bottom);

            float sW=skewRect.width();
            float sH=skewRect.height();
            canvas.skew(skewX, skewY);
            //Calculate the new bounds of the mapped RectF to push centering.
            skewMatrix.setSkew(skewX, skewY);
            skewMatrix.mapRect(skewRect);
            float aW=skewRect.width();
            float aH=skewRect.height();
            // The skew widens the box, for example by 0.5 × 100 = 50 px for skewX 0.5 and height
            // 100. The growth is divided by the scale already on the canvas, and half of it is
            // shifted back opposite to the skew direction.
            float dW=(aW-sW)/scaleX;
            float dH=(aH-sH)/scaleY;
            canvas.translate(skewX>0?-dW/2f:dW/2f, skewY>0?-dH/2f:dH/2f);
        }

        if(curveAngle!=0){
            drawCurvedText(canvas, 0f, 0f, scaleX);
        }else{
            canvas.drawText(text, textAnchor[0], textAnchor[1], textPaint);
        }


        canvas.restore();


        canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(rotation * 180 / (float) Math.PI);
        canvas.translate(-cx, -cy);

        //Update the matrix and bounds after rotating canvas
        matrix.reset();
        matrix.preTranslate(cx, cy);
        matrix.preRotate(rotation * 180 / (float) Math.PI);
        matrix.preTranslate(-cx, -cy);
        // The box widens by margin on each side, and its edges are truncated to whole pixels.
        bounds.set((int)(this.left-margin), (int)(this.top), (int)(this.right+margin), (int)(this.bottom));

        // Fit the bounds to the curved text path
        if(curveAngle!=0){
            textPath.computeBounds(textBounds, true);
            // The box shrinks to the arc's width, plus twice the height for upward curves, and
            // stays centred: with width 500, an arc 300 wide, scale 1 and margin 10, wl is 180, so
            // it moves right by 90 and ends 320 wide. It is then raised by half the scaled arc
            // height and grows down by the full height.
            float ll=(curveAngle>0?height*2:0);
            float wl=bounds.width()-(textBounds.width()+ll)*scaleX-margin*2;
            bounds.offset((int)(wl/2f), (int)(-textBounds.height()/2f*scaleY));

            bounds.right-=wl;
            bounds.bottom+=textBounds.height()*scaleY;
        }

        //Reflect the skew in the bounding box
        if(skewX!=0f || skewY!=0f){
            skewMatrix.reset();

            // The skew is applied about the sticker centre, and mapRect returns the axis-aligned
            // box around the skewed rectangle.
            skewMatrix.preTranslate(cx, cy);

            skewMatrix.preSkew(skewX, skewY);

            skewMatrix.preTranslate(-cx, -cy);
            skewMatrix.mapRect(bounds);
        }

        if (isSelected()) {
            canvas.drawRect(bounds, borderPaint);
            if (icon != null) {
                float offset = iconSize / 2;

                // Centres the icon on the border's top-left corner, over a filled circle half of
                // smallMargin wider than the icon.
                float centerX = bounds.left;
                float centerY = bounds.top;
                // Calculate the bounds for the icon
                Rect iconRect=new Rect((int)(centerX - offset), (int)(centerY - offset), (int)(centerX + offset), (int)(centerY + offset));
                icon.setBounds(iconRect);

                canvas.drawCircle(iconRect.centerX(), iconRect.centerY(), (iconRect.width()+smallMargin)/2f, circlePaint);
                icon.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the matrices, rectangles,
        // paints, path and arrays with the original, and drawing either one updates the shared
        // bounds and matrix.
        return super.clone();
    }
}
