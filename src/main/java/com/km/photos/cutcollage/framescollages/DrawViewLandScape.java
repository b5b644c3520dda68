/*
 * Draws a collage in a custom View: a background bitmap scaled to cover the view, then frame
 * items, then movable shape, text and sticker items, then finished and in-progress freehand
 * strokes, then touch guides, in that order on each onDraw. Touch input goes one of two ways. In
 * freehand mode, each gesture builds a new DrawingObject brush from the settings last copied by
 * setDrawingObject. Otherwise a TouchGestureHandler drives the items through the TouchCallback
 * methods findObjectAt, describeObject, transformObject, bringToFront and notifyTap. getImages
 * returns the live item list, so callers add items to it directly.
 */
package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushstyles.BrushStyleManager;
import com.km.drawonphotolib.brushstyles.BrushType;
import com.km.drawonphotolib.drawing.BlurBrush;
import com.km.drawonphotolib.drawing.CalligraphyBrush;
import com.km.drawonphotolib.drawing.ChalkBrush;
import com.km.drawonphotolib.drawing.DashedBrush;
import com.km.drawonphotolib.drawing.DottedBrush;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.EmbossBrush;
import com.km.drawonphotolib.drawing.FurBrush;
import com.km.drawonphotolib.drawing.GlowBrush;
import com.km.drawonphotolib.drawing.HighlighterBrush;
import com.km.drawonphotolib.drawing.NeonBrush;
import com.km.drawonphotolib.drawing.PatternBrush;
import com.km.drawonphotolib.drawing.RainbowBrush;
import com.km.drawonphotolib.drawing.RibbonBrush;
import com.km.drawonphotolib.drawing.ShadowBrush;
import com.km.drawonphotolib.drawing.SketchBrush;
import com.km.drawonphotolib.drawing.SolidBrush;
import com.km.drawonphotolib.drawing.SprayBrush;
import com.km.drawonphotolib.drawing.TextureBrush;
import com.km.photos.cutcollage.framescollages.StickerItem.ItemDescriptor;
import com.km.photos.cutcollage.framescollages.TouchGestureHandler.TouchCallback;
import com.km.photos.cutcollage.framescollages.TouchGestureHandler.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class DrawViewLandScape extends View implements TouchCallback {
    /**
     * Stroke being drawn between ACTION_DOWN and ACTION_UP; it is drawn above the finished strokes
     * and is null between gestures.
     */
    private DrawingObject currentBrush;
    /**
     * When true, onTouchEvent draws strokes itself and the gesture handler sees no events.
     */
    private boolean freeHandMode;
    private boolean showGuides = true;
    private int brushColor;
    /**
     * Finished strokes, drawn in the order they were completed.
     */
    private List<DrawingObject> strokes;
    private Context context;
    /**
     * Bit flags read by describeObject; with the value 1, bit 0x01 is set and bit 0x02 is clear.
     */
    private int drawMode = 1;
    private Paint strokePaint = new Paint();
    /**
     * notifyTap calls this without a null check, so it must be set before a tap on a non-frame
     * item arrives.
     */
    private TapListener tapListener;
    private int drawColor;
    /**
     * Kept in step with brushSize and drawColor by setBrushSize and setDrawColor.
     */
    public Paint drawPaint;
    /**
     * When non-null at the start of onDraw, everything drawn afterwards is clipped to it; onDraw
     * replaces it on every draw while a bitmap is set.
     */
    public Rect clipRect;

    private Paint eraserPaint;
    private Bitmap bitmap;
    /**
     * Movable items; list order is z order, so the last item is drawn on top and is hit-tested
     * first within its kind.
     */
    private ArrayList<Object> drawnObjects = new ArrayList<>();
    /**
     * Items drawn beneath the movable ones; hit-testing checks only the StickerItems here, and
     * after every movable item.
     */
    private ArrayList<Object> frameObjects = new ArrayList<>();
    private TouchGestureHandler touchHandler = new TouchGestureHandler(this);
    /**
     * Copy of the handler's latest touch state, read by drawTouchGuides.
     */
    private TouchPoint touchPoint = new TouchPoint();
    /**
     * brushScale, brushWidth and brushStyle (with brushSize and brushColor) are copied from the
     * template brush in setDrawingObject and applied to each new stroke.
     */
    private float brushScale;
    private int brushWidth;
    private int brushStyle;
    private int brushSize;

    public interface TapListener {
        void onTap(Object obj, TouchPoint touchPoint);
    }

    /**
     * Chains through the two-argument constructor to the three-argument one, so every path runs
     * the same setup.
     */
    public DrawViewLandScape(Context context) {
        this(context, null);
        this.context = context;
    }

    public DrawViewLandScape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public DrawViewLandScape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new RectF();
        new ArrayList<>();
        // -1 is 0xFFFFFFFF as an ARGB int, which is opaque white.
        drawColor = -1;
        brushSize = 10;
        strokes = new ArrayList<>();
        clipRect = null;

        // setLayerType exists from API 11; from there on, this view is rendered through a software
        // layer.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        // Must run after strokes is assigned, because setupDrawing clears it.
        setupDrawing();
    }

    // Draws a circle under each of the first two pointers and a line between them.
    private void drawTouchGuides(Canvas canvas) {
        // Returns early unless touchPoint reports more than one pointer.
        if (!touchPoint.isMultiTouch()) {
            return;
        }
        strokePaint.setColor(0xff00ff00);
        strokePaint.setStrokeWidth(1.0f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        float[] xs = touchPoint.getXs();
        float[] ys = touchPoint.getYs();
        float[] radii = touchPoint.getRadii();
        // At most two pointers are drawn. Each circle's radius is the pointer radius times 40
        // (0x14 * 2), so a radius of 0.5 gives a 20 px circle.
        int max = Math.min(touchPoint.getPointerCount(), 0x02);
        for (int i = 0; i < max; i++) {
            canvas.drawCircle(xs[i], ys[i], radii[i] * 0x14 * 0x02, strokePaint);
        }
        // The joining line uses width 2; the next call sets the width back to 1 before drawing
        // circles.
        if (max == 0x02) {
            strokePaint.setStrokeWidth(0x02);
            canvas.drawLine(xs[0], ys[0], xs[1], ys[1], strokePaint);
        }
    }

    public void setTexture(Bitmap setTexture) {
    }

    /**
     * Reads brushSize and drawColor, so the constructor assigns both before calling this.
     */
    private void setupDrawing() {
        drawPaint = new Paint();
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setColor(drawColor);

        eraserPaint = new Paint();
        // DST_OUT removes destination pixels wherever this paint draws, rather than painting
        // color.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        new Path();
        new ArrayList<>();
        new ArrayList<>();
        BrushStyleManager.init();
        strokes.clear();
    }

    /**
     * Taps on frame items are dropped. A null obj is passed on unless frameObjects holds null.
     */
    @Override
    public void notifyTap(Object obj, TouchPoint point) {
        if (!frameObjects.contains(obj)) {
            this.tapListener.onTap(obj, point);
        }
    }

    /**
     * Moving the object to the end of the list makes it draw last and hit-test first. An object
     * not already in the list is appended; frame items keep their order.
     */
    @Override
    public void bringToFront(Object obj, TouchPoint point) {
        this.touchPoint.setFrom(point);
        if (obj != null && !frameObjects.contains(obj)) {
            this.drawnObjects.remove(obj);
            this.drawnObjects.add(obj);
        }
        invalidate();
    }

    /**
     * Uses four passes, so kind outranks stacking: any shape under the point wins over text, text
     * over stickers, and movable stickers over frame stickers. Each pass runs from the top of its
     * list downward. For example, if a sticker lies above a shape at the same point, the shape is
     * returned.
     */
    @Override
    public Object findObjectAt(TouchPoint point) {
        float x = point.getX();
        float y = point.getY();
        int i;
        int size = this.drawnObjects.size() - 1;
        for (i = size; i >= 0; i--) {
            Object obj = this.drawnObjects.get(i);
            if ((obj instanceof ShapeItem) && ((ShapeItem) obj).contains(x, y)) {
                return obj;
            }
        }
        for (i = size; i >= 0; i--) {
            Object obj = this.drawnObjects.get(i);
            if ((obj instanceof TextItem) && ((TextItem) obj).contains(x, y)) {
                return obj;
            }
        }
        for (i = size; i >= 0; i--) {
            Object obj = this.drawnObjects.get(i);
            if ((obj instanceof StickerItem) && ((StickerItem) obj).contains(x, y)) {
                return obj;
            }
        }
        for (i = this.frameObjects.size() - 1; i >= 0; i--) {
            Object obj = this.frameObjects.get(i);
            if ((obj instanceof StickerItem) && ((StickerItem) obj).contains(x, y)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * The three booleans come only from drawMode, the same for every kind; the x value is the
     * middle of the item's bounds, e.g. minX 100 and maxX 300 give 200. Any object that is neither
     * a ShapeItem nor a TextItem is cast to StickerItem.
     */
    @Override
    public void describeObject(Object obj, ItemDescriptor descriptor) {
        if (obj instanceof ShapeItem) {
            ShapeItem shape = (ShapeItem) obj;
            descriptor.setProperties(shape.getX(), shape.getY(), (this.drawMode & 0x02) == 0, (shape.getMinX() + shape.getMaxX()) / 2.0f,
                    (this.drawMode & 0x02) != 0, shape.getMinX(), shape.getMaxX(), (this.drawMode & 0x01) != 0, shape.getRotation());
        } else if (obj instanceof TextItem) {
            TextItem textItem = (TextItem) obj;
            descriptor.setProperties(textItem.getX(), textItem.getY(), (this.drawMode & 0x02) == 0, (textItem.getMinX() + textItem.getMaxX()) / 2.0f,
                    (this.drawMode & 0x02) != 0, textItem.getMinX(), textItem.getMaxX(), (this.drawMode & 0x01) != 0, textItem.getRotation());
        } else {
            StickerItem image = (StickerItem) obj;
            descriptor.setProperties(image.getX(), image.getY(), (this.drawMode & 0x02) == 0, (image.getMinX() + image.getMaxX()) / 2.0f,
                    (this.drawMode & 0x02) != 0, image.getMinX(), image.getMaxX(), (this.drawMode & 0x01) != 0, image.getRotation());
        }
    }

    /**
     * Stores the point for the guides, lets the item apply the descriptor, and redraws only when
     * the item reports a change. Objects that are neither StickerItem nor TextItem are cast to
     * ShapeItem.
     */
    @Override
    public boolean transformObject(Object obj, ItemDescriptor descriptor, TouchPoint point) {
        boolean transformed;
        this.touchPoint.setFrom(point);
        if (obj instanceof StickerItem) {
            transformed = ((StickerItem) obj).transform(descriptor);
        } else if (obj instanceof TextItem) {
            transformed = ((TextItem) obj).transform(descriptor);
        } else {
            transformed = ((ShapeItem) obj).transform(descriptor);
        }
        if (transformed) {
            invalidate();
            return true;
        }
        return false;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ArrayList<Object> getImages() {
        return drawnObjects;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (clipRect != null) {
            canvas.save();
            canvas.clipRect(clipRect);
        }
        // Cover scaling example: a 400x300 bitmap in an 800x480 view gives width 800 and height
        // 600, which already covers the view, so the rect is (0,-60,800,540). In an 800x800 view
        // the height 600 is too short, so height becomes 800 and width 1066.67, giving
        // (-133,0,933,800).
        if (bitmap != null) {
            // Scale the bitmap so that it covers the whole view, centred.
            float hRatio = (bitmap.getHeight() * 1.0f) / (bitmap.getWidth() * 1.0f);

            float newWidth = getWidth() * 1.0f;
            float newHeight = hRatio * newWidth;

            if (newHeight < getHeight()) {
                float wRatio = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight() * 1.0f);

                newHeight = getHeight() * 1.0f;
                newWidth = wRatio * newHeight;
            }
            clipRect = new Rect((int) ((getWidth() - newWidth) / 2.0f), (int) ((getHeight() - newHeight) / 2.0f), (int) ((getWidth() + newWidth) / 2.0f), (int) ((getHeight() + newHeight) / 2.0f));
            canvas.clipRect(clipRect);
            canvas.drawBitmap(bitmap, null, clipRect, null);
        }

        // Frame items are drawn before the movable ones; only ShapeItem and StickerItem entries
        // are drawn.
        for (int i = 0, size = frameObjects.size(); i < size; i++) {
            if (frameObjects.get(i) instanceof ShapeItem) {
                ((ShapeItem) frameObjects.get(i)).draw(canvas);
            } else if (frameObjects.get(i) instanceof StickerItem) {
                ((StickerItem) frameObjects.get(i)).draw(canvas);
            }
        }

        // The movable items are drawn in list order, the last one on top.
        for (int i = 0, size = drawnObjects.size(); i < size; i++) {
            if (drawnObjects.get(i) instanceof ShapeItem) {
                ((ShapeItem) drawnObjects.get(i)).draw(canvas);
            } else if (drawnObjects.get(i) instanceof TextItem) {
                ((TextItem) drawnObjects.get(i)).draw(canvas);
            } else if (drawnObjects.get(i) instanceof StickerItem) {
                ((StickerItem) drawnObjects.get(i)).draw(canvas);
            }
        }

        // Strokes go above all items, the in-progress stroke above the finished ones, and guides
        // above everything.
        for (DrawingObject stroke : strokes) {
            stroke.draw(canvas);
        }
        if (currentBrush != null) {
            currentBrush.draw(canvas);
        }
        if (showGuides) {
            drawTouchGuides(canvas);
        }
        if (clipRect != null) {
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // In freehand mode every event is consumed and triggers a redraw. getAction is compared
        // unmasked, so secondary-pointer down and up events fall to default.
        if (freeHandMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture gets a fresh brush of the stored style with brushColor and
                    // brushSize. If no style matches, currentBrush keeps its previous value,
                    // normally null, so MOVE and UP then do nothing.
                    if (brushStyle==BrushType.SOLID){
                        currentBrush = new SolidBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);
                    }else if(brushStyle== BrushType.NEON){
                        currentBrush = new NeonBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);
                    }else if(brushStyle== BrushType.SHADOW){
                        currentBrush = new ShadowBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);
                    }else if(brushStyle== BrushType.EMBOSS){
                        currentBrush = new EmbossBrush();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);
                    }else if(brushStyle== BrushType.BLUR){
                        // The blur and glow brushes are built with the view's current size.
                        currentBrush = new BlurBrush(getWidth(),getHeight());
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);
                    }
                    else if(brushStyle== BrushType.GLOW){
                        currentBrush = new GlowBrush(getWidth(),getHeight());
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.handleTouch(event);
                    }
                    else if (this.brushStyle == BrushType.SPRAY) {
                        this.currentBrush = new SprayBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        // Only the spray brush receives brushScale.
                        this.currentBrush.setScale(this.brushScale);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.DOTTED) {
                        this.currentBrush = new DottedBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.DASHED) {
                        this.currentBrush = new DashedBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.RAINBOW) {
                        this.currentBrush = new RainbowBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.SKETCH) {
                        this.currentBrush = new SketchBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.CHALK) {
                        this.currentBrush = new ChalkBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.handleTouch(event);
                    }  else if (this.brushStyle == BrushType.HIGHLIGHTER) {
                        this.currentBrush = new HighlighterBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.PATTERN) {
                        // The pattern, ribbon, fur, calligraphy and texture brushes also receive
                        // brushWidth.
                        this.currentBrush = new PatternBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setWidth(this.brushWidth);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.RIBBON) {
                        this.currentBrush = new RibbonBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setWidth(this.brushWidth);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.FUR) {
                        this.currentBrush = new FurBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setWidth(this.brushWidth);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.CALLIGRAPHY) {
                        this.currentBrush = new CalligraphyBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setWidth(this.brushWidth);
                        this.currentBrush.handleTouch(event);
                    } else if (this.brushStyle == BrushType.TEXTURE) {
                        // The texture brush is the only one given the Context and an explicit
                        // round stroke cap.
                        this.currentBrush = new TextureBrush(context);
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setWidth(this.brushWidth);
                        this.currentBrush.setStrokeCap(Paint.Cap.ROUND);
                        this.currentBrush.handleTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentBrush != null) {
                        currentBrush.handleTouch(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // finish the current stroke and keep it
                    if (currentBrush != null) {
                        strokes.add(currentBrush);
                        currentBrush.handleTouch(event);
                        currentBrush = null;
                    }
                    break;
                // A cancelled gesture leaves currentBrush in place until the next ACTION_DOWN
                // replaces it.
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        } else {
            return this.touchHandler.handle(event);
        }
    }

    /**
     * brushSize is also what the next freehand stroke uses, until setDrawingObject overwrites it.
     */
    public void setBrushSize(int newSize) {
        brushSize = newSize;
        drawPaint.setStrokeWidth(brushSize);
        invalidate();
    }

    /**
     * Changes drawColor and drawPaint only; freehand strokes take their color from brushColor.
     */
    public void setDrawColor(int newColor) {
        drawColor = newColor;
        drawPaint.setColor(drawColor);
        invalidate();
    }

    public void setOnTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setOnButtonClickListener(ButtonClickListener buttonClickListener) {
    }

    /**
     * Switching modes mid-gesture routes the remaining events of that gesture to the other path.
     */
    public void setFreHandDrawMode(boolean freeHandMode) {
        this.freeHandMode = freeHandMode;
    }

    /**
     * The argument serves only as a template: its settings are copied and currentBrush is cleared,
     * so it is never drawn. Any stroke in progress is dropped, and a non-DrawingObject argument
     * fails the cast.
     */
    public void setDrawingObject(Object drawingObject) {
        currentBrush = (DrawingObject) drawingObject;
        brushColor = currentBrush.getColor();
        brushSize = currentBrush.getSize();
        brushScale = currentBrush.getScale();
        brushWidth = currentBrush.getWidth();
        brushStyle = currentBrush.getStyle();
        currentBrush = null;
    }

    public interface ButtonClickListener {

    }


}
