/*
 * Hosts a collage of image items, bitmap stickers and text stickers, and either hands touches to a
 * TouchTracker to move and pick those items or, in free-hand mode, feeds them to brush objects
 * that paint strokes. The tracker calls back through the TouchCallback methods: findObjectAt picks
 * the item under a finger, drawObject hands it the item's current placement, transformObject
 * writes changes back, and the tap, select and drag methods test item icons and report to the
 * TapListener. onDraw paints in fixed layers: the base bitmap clipped to frameRect, image items,
 * background items, stickers, finished strokes, the stroke in progress, then touch markers. undo
 * and redo shift strokes between two lists, and fitBitmap needs the view to have been laid out,
 * since it reads the view's width and height.
 */
package com.km.photos.cutcollage.framescollages;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.km.drawonphotolib.brushes.BrushMarker;
import com.km.drawonphotolib.brushes.BrushSpray;
import com.km.drawonphotolib.brushes.BrushBase;
import com.km.drawonphotolib.brushes.BrushSoft;
import com.km.drawonphotolib.brushes.BrushGlow;
import com.km.drawonphotolib.brushes.BrushMosaic;
import com.km.drawonphotolib.brushes.BrushEraser;
import com.km.drawonphotolib.brushes.BrushNeon;
import com.km.drawonphotolib.brushes.BrushCrayon;
import com.km.drawonphotolib.brushes.BrushSketch;
import com.km.drawonphotolib.brushes.BrushStamp;
import com.km.drawonphotolib.brushes.BrushTile;
import com.km.drawonphotolib.brushes.BrushLine;
import com.km.drawonphotolib.brushes.BrushDotted;
import com.km.drawonphotolib.brushes.BrushCalligraphy;
import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.drawonphotolib.brushes.BrushWave;
import com.km.drawonphotolib.brushes.BrushChalk;
import com.km.drawonphotolib.brushes.BrushPen;
import com.km.drawonphotolib.brushstyles.BrushStyleManager;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.photos.cutcollage.framescollages.TouchTracker.TouchState;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.cutcollage.k.ImageItem.Placement;
import com.km.photos.cutcollage.k.TextSticker;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements TouchTracker.TouchCallback {
    /**
     * Z-ordered foreground items; hit tests walk it from the end, so a later item wins over an
     * earlier one of the same kind, and bringToFront moves an item to the end.
     */
    private ArrayList<Object> images = new ArrayList();
    /**
     * Items here are drawn between image items and stickers, are never moved to the front or
     * reported as dragged, and are hit only after every foreground item.
     */
    private ArrayList<Object> backgroundItems = new ArrayList();
    private DrawView.ButtonClickListener buttonClickListener;
    private Context context;
    private BrushBase currentBrush;
    private int selectedButton;
    private int brushColor;
    private int brushSize;
    private float brushSoftness;
    private int brushDensity;
    private boolean freeHandMode;
    private int brushStyle;
    public Path path;
    public ArrayList<BrushBase> strokeBuffer;
    /**
     * Strokes taken off completedStrokes by undo, newest last, waiting for redo.
     */
    private ArrayList<BrushBase> undoneStrokes;
    private Paint eraserPaint;
    private TapListener tapListener;
    private TouchTracker touchTracker;
    private TouchState touchState;
    private boolean showTouchPoints;
    private Bitmap bitmap;
    /**
     * Bit 2 chooses whether drawObject marks the uniform mean scale or the separate axis scales as
     * in use; bit 1 is passed as the flag beside the rotation. The constructor sets only bit 1.
     */
    private int flags;
    private Paint strokePaint;
    public RectF bounds;
    public ArrayList<HitRegion> buttons;
    private boolean pending;
    private int lastColor;
    private BrushStyleManager brushStyleManager;
    /**
     * Finished strokes in the order they were lifted, drawn in that order so later strokes cover
     * earlier ones.
     */
    private List<BrushBase> completedStrokes;
    public boolean clipEnabled;
    /**
     * Area the base bitmap is scaled into and, when set, the clip for everything onDraw paints;
     * fitBitmap computes it.
     */
    public Rect frameRect;
    private Bitmap texture;
    /**
     * Index i holds the frame image placed in slot i, or null while that slot is free; the list
     * only grows, padded with nulls.
     */
    private final ArrayList<Object> frameSlots = new ArrayList<>();

    public DrawView(Context context) {
        this(context, (AttributeSet) null);
        this.context = context;
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchTracker = new TouchTracker(this);
        this.touchState = new TouchState();
        this.showTouchPoints = true;
        this.flags = 1;
        this.strokePaint = new Paint();
        this.bounds = new RectF();
        this.buttons = new ArrayList();
        this.pending = false;
        this.lastColor = -1;
        this.brushSize = 10;
        this.completedStrokes = new ArrayList();
        this.clipEnabled = false;
        this.frameRect = null;
        // A software layer is set here so that the DST_OUT eraser paint and the brush effects
        // render on one consistent layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, (Paint) null);
        }

        this.context = context;
        this.eraserPaint = new Paint();
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.path = new Path();
        this.strokeBuffer = new ArrayList();
        this.undoneStrokes = new ArrayList();
        this.brushStyleManager = BrushStyleManager.getInstance();
        this.completedStrokes.clear();
    }

    /**
     * Outlines up to two active fingers in green with radius 40 times the pressure (pressure 0.5
     * gives radius 20) and joins two fingers with a line; touchState is refreshed by bringToFront
     * and transformObject.
     */
    private void drawTouchPoints(Canvas canvas) {
        if (this.touchState.isDown()) {
            this.strokePaint.setColor(Color.GREEN);
            this.strokePaint.setStrokeWidth(1.0F);
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setAntiAlias(true);
            float[] x = this.touchState.getXs();
            float[] y = this.touchState.getYs();
            float[] size = this.touchState.getPressures();
            int count = Math.min(this.touchState.getNumPoints(), 2);

            for (int i = 0; i < count; ++i) {
                float r = size[i] * 20.0F;
                canvas.drawCircle(x[i], y[i], 2.0F * r, this.strokePaint);
            }

            if (count == 2) {
                this.strokePaint.setStrokeWidth(2.0F);
                canvas.drawLine(x[0], y[0], x[1], y[1], this.strokePaint);
            }
        }

    }

    /**
     * Hands a tap to the listener only when one is set; otherwise the tap is dropped.
     */
    @Override
    public void forwardTap(Object item, TouchState state) {
        if (this.tapListener != null) {
            this.tapListener.onItemTap(item, state);
        }

    }

    /**
     * Gives the tracker the item's current center, scale and rotation so a gesture starts from
     * where the item is. With bit 2 of flags clear, the uniform scale is the mean of the two axes,
     * e.g. scaleX 1.2 and scaleY 0.8 give 1.0, and it is the one marked in use; with bit 2 set,
     * the separate axis scales are marked instead.
     */
    @Override
    public void drawObject(Object item, Placement itemRenderer) {

        TextSticker text = null;
        if (item instanceof TextSticker) {
            text = (TextSticker) item;
            itemRenderer.setTransformWithFlags(text.getCenterX(), text.getCenterY(), (this.flags & 2) == 0,
                    (text.getScaleX() + text.getScaleY()) / 2.0F, (this.flags & 2) != 0,
                    text.getScaleX(), text.getScaleY(), (this.flags & 1) != 0, text.getRotation());
        }
        if (item instanceof TextSticker) {
            text = (TextSticker) item;
            itemRenderer.setTransformWithFlags(text.getCenterX(), text.getCenterY(), (this.flags & 2) == 0,
                    (text.getScaleX() + text.getScaleY()) / 2.0F, (this.flags & 2) != 0,
                    text.getScaleX(), text.getScaleY(), (this.flags & 1) != 0, text.getRotation());
        } else if (item instanceof BitmapSticker) {
            BitmapSticker sticker = (BitmapSticker) item;
            itemRenderer.setTransformWithFlags(sticker.getCenterX(), sticker.getCenterY(), (this.flags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2.0F, (this.flags & 2) != 0,
                    sticker.getScaleX(), sticker.getScaleY(), (this.flags & 1) != 0, sticker.getRotation());
        } else {
            ImageItem image = (ImageItem) item;
            itemRenderer.setTransformWithFlags(image.getCenterX(), image.getCenterY(), (this.flags & 2) == 0,
                    (image.getScaleX() + image.getScaleY()) / 2.0F, (this.flags & 2) != 0,
                    image.getScaleX(), image.getScaleY(), (this.flags & 1) != 0, image.getRotation());
        }
    }

    /**
     * Background items are never passed on, so they cannot be dragged; tapListener must be set
     * before any foreground item is dragged.
     */
    @Override
    public void dragObject(Object item, TouchState state) {
        if (!backgroundItems.contains(item)) {
            tapListener.onItemDrag(item, state);
        }
    }

    /**
     * Removing and re-adding puts the item at the end of images, so it is drawn last within its
     * layer and found first by the hit tests; the state is kept for the touch markers.
     */
    @Override
    public void bringToFront(Object item, TouchState state) {
        touchState.set(state);
        if ((item != null) && (!backgroundItems.contains(item))) {
            images.remove(item);
            images.add(item);
        }
        invalidate();
    }

    /**
     * Each item type applies the placement itself and reports whether anything changed; the view
     * is redrawn only on a change, and the tracker gets the same answer.
     */
    @Override
    public boolean transformObject(Object item, Placement itemRenderer, TouchState state) {
        boolean modified = false;
        touchState.set(state);
        if (item instanceof ImageItem) {
            modified = ((ImageItem) item).applyState(itemRenderer);
        } else if (item instanceof TextSticker) {
            modified = ((TextSticker) item).applyPlacement(itemRenderer);
        } else if (item instanceof BitmapSticker) {
            modified = ((BitmapSticker) item).applyState(itemRenderer);
        } else {
            modified = ((TextSticker) item).applyPlacement(itemRenderer);
        }
        if (modified) {
            invalidate();
        }
        return modified;
    }

    /**
     * Type beats list order here: all text stickers are tried first, then bitmap stickers, then
     * image items, each pass from the top down. With images [ImageItem A, TextSticker T,
     * BitmapSticker B] and a point inside both T and B, T is returned although B is higher.
     * Background image items come last, and null means nothing was hit.
     */
    @Override
    public Object findObjectAt(TouchState tapState) {

        Object item;
        float x = tapState.getX();
        float y = tapState.getY();
        int i = images.size() - 1;

        // Pass 1: text stickers highest priority
        for (i = images.size() - 1; i >= 0; i--) {
            item = images.get(i);

            if (item instanceof TextSticker) {
                TextSticker ts = (TextSticker) item;
                if (ts.containsPoint(x, y)) {
                    return item;
                }
            }
            else if (item instanceof TextSticker) {
                TextSticker ts = (TextSticker) item;
                if (ts.containsPoint(x, y)) {
                    return item;
                }
            }
        }

        // Pass 2: bitmap stickers middle priority
        for (i = images.size() - 1; i >= 0; i--) {
            item = images.get(i);
            if (item instanceof BitmapSticker) {
                BitmapSticker bs = (BitmapSticker) item;
                if (bs.containsPoint(x, y)) {
                    return item;
                }
            }
        }

        // Pass 3: regular image items lowest priority
        for (i = images.size() - 1; i >= 0; i--) {
            item = images.get(i);
            if (item instanceof ImageItem) {
                ImageItem im = (ImageItem) item;
                if (im.containsPoint(x, y)) {
                    return item;
                }
            }
        }

        // Background items
        for (i = backgroundItems.size() - 1; i >= 0; i--) {
            item = backgroundItems.get(i);
            if (item instanceof ImageItem) {
                ImageItem im = (ImageItem) item;
                if (im.containsPoint(x, y)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * One top-down pass in list order, unlike findObjectAt: the first item whose content contains
     * the point is reported through onItemSelected. Background items are not tested.
     */
    @Override
    public boolean selectObjectAt(TouchState state) {
        float x = state.getX();
        float y = state.getY();

        int i = getImages().size() - 1;
        for (; i >= 0; i--) {
            Object item = getImages().get(i);
            if (item instanceof BitmapSticker) {
                if (((BitmapSticker) item).hitsContent(x, y)) {
                    this.tapListener.onItemSelected(item);
                    return true;
                }
            } else if (item instanceof ImageItem) {
                if (((ImageItem) item).hitsContent(x, y)) {
                    this.tapListener.onItemSelected(item);
                    return true;
                }
            } else if (item instanceof TextSticker) {
                if (((TextSticker) item).onDown(x, y)) {
                    this.tapListener.onItemSelected(item);
                    return true;
                }
            }
        }
        return false;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Rect getFrameRect() {
        return this.frameRect;
    }

    /**
     * Returns the live list, not a copy, so callers that change it change what is drawn and hit.
     */
    public ArrayList<Object> getImages() {
        return this.images;
    }

    /**
     * A press on an item's bottom icon, or a TextSticker whose onMove accepts the point, reports
     * the top-most such item through onItemMoved and stops the search.
     */
    @Override
    public boolean startDragAt(TouchState state) {
        float x = state.getX();
        float y = state.getY();

        int i = getImages().size() - 1;
        for (; i >= 0; i--) {
            Object item = getImages().get(i);
            if (item instanceof BitmapSticker) {
                if (((BitmapSticker) item).hitsBottomIcon(x, y)) {
                    this.tapListener.onItemMoved(item);
                    return true;
                }
            } else if (item instanceof ImageItem) {
                if (((ImageItem) item).hitsBottomIcon(x, y)) {
                    this.tapListener.onItemMoved(item);
                    return true;
                }
            } else if (item instanceof TextSticker) {
                if (((TextSticker) item).onMove(x, y)) {
                    this.tapListener.onItemMoved(item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like startDragAt but tests the top icon and reports through onItemRelease.
     */
    @Override
    public boolean tapObjectAt(TouchState state) {
        float x = state.getX();
        float y = state.getY();

        int i = getImages().size() - 1;
        for (; i >= 0; i--) {
            Object item = getImages().get(i);
            if (item instanceof BitmapSticker) {
                if (((BitmapSticker) item).hitsTopIcon(x, y)) {
                    this.tapListener.onItemRelease(item);
                    return true;
                }
            } else if (item instanceof ImageItem) {
                if (((ImageItem) item).hitsTopIcon(x, y)) {
                    this.tapListener.onItemRelease(item);
                    return true;
                }
            } else if (item instanceof TextSticker) {
                if (((TextSticker) item).hitIcon(x, y)) {
                    this.tapListener.onItemRelease(item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the item off the list but keeps its data; frameSlots keeps any entry for it until
     * clearFrameSlot is called for that index.
     */
    public void removeObject(Object item) {
        images.remove(item);
        invalidate();
    }

    /**
     * A sticker's bitmap is recycled before removal, so the item cannot be drawn again after this
     * call.
     */
    public void deleteObject(Object item) {
        if (item instanceof BitmapSticker) {
            ((BitmapSticker) item).getBitmap().recycle();
        }
        images.remove(item);
        invalidate();
    }

    /**
     * Does not redraw; the caller has to invalidate after adding.
     */
    public void addObject(Object item) {
        images.add(item);
    }

    public boolean hasObjects() {
        return !images.isEmpty();
    }

    /**
     * Puts each frame image that has no slot yet into the first free one of the given slot rects
     * (view pixels), filling it. With no slot free it keeps its own size on the screen.
     */
    public void arrangeFrameImages(Context context, List<RectF> slots) {
        // Items already in frameSlots are skipped, so repeated calls place only new frame images.
        // Example: three slot rects and frameSlots [X] pad to [X, null, null], and the next frame
        // image takes index 1.
        for (Object item : images) {
            if (!(item instanceof CollageImage) || !((CollageImage) item).isFrameImage() || frameSlots.contains(item)) {
                continue;
            }
            while (frameSlots.size() < slots.size()) {
                frameSlots.add(null);
            }
            int slot = frameSlots.indexOf(null);
            if (slot >= 0) {
                frameSlots.set(slot, item);
                ((CollageImage) item).placeInRect(context.getResources(), slots.get(slot), true);
            } else {
                ((CollageImage) item).setClipEnabled(false);
                ((CollageImage) item).layout(context.getResources());
            }
        }
    }

    /** Frees a slot of the frame, so that the next frame image goes there. */
    public void clearFrameSlot(int slot) {
        // An index at or past the end of frameSlots is ignored.
        if (slot < frameSlots.size()) {
            frameSlots.set(slot, null);
        }
    }

    /** Lets go of the items, strokes and bitmaps when the screen closes. */
    public void release() {
        images.clear();
        frameSlots.clear();
        completedStrokes.clear();
        undoneStrokes.clear();
        // The base bitmap is only let go, while the texture is recycled here.
        bitmap = null;
        if (texture != null) {
            texture.recycle();
            texture = null;
        }
    }

    /**
     * Needs a non-empty images list when applyToLast is true, because the last index is read
     * directly; a last item that is not a BitmapSticker gets nothing.
     */
    public void applyColors(Context context, boolean applyToLast, int[] colors) {
        Resources r = context.getResources();
        int last = images.size();
        if (applyToLast) {
            if (images.get(last - 1) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(last - 1)).layout(r, colors);
            }
        } else {
            // The loop stops at the first selected sticker, or at the last item when none is
            // selected, and the colours are applied to that sticker. Items that are neither a
            // BitmapSticker nor a TextSticker are skipped.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) instanceof BitmapSticker) {
                    if (!((BitmapSticker) images.get(i)).getShowBorder()) {
                        // i + 1 equal to the size marks the last item, e.g. size 3 and i 2. If the
                        // last item is of neither sticker type and no sticker is selected, no item
                        // gets the colours.
                        if (images.size() != (i + 1)) {
                            continue;
                        }
                    }
                    ((BitmapSticker) images.get(i)).layout(r, colors);
                    break;
                } else if (images.get(i) instanceof TextSticker) {
                    if (!((TextSticker) images.get(i)).isSelected()) {
                        if (images.size() != (i + 1)) {
                            continue;
                        }
                    }
                    ((TextSticker) images.get(i)).layoutDefault(r, colors);
                    break;
                }
            }
        }
    }

    /**
     * redo moves the most recent entry from undoneStrokes back into completedStrokes. Strokes are
     * first taken off completedStrokes by undo, so each method reverses the other. Both methods do
     * nothing when their source list is empty.
     */
    public void redo() {
        if (this.undoneStrokes.size() > 0) {
            this.completedStrokes.add(this.undoneStrokes.remove(this.undoneStrokes.size() - 1));
            this.invalidate();
        }

    }

    /**
     * Counterpart of redo; the removed stroke stays available until redo takes it back.
     */
    public void undo() {
        if (this.completedStrokes.size() > 0) {
            this.undoneStrokes.add(this.completedStrokes.remove(this.completedStrokes.size() - 1));
            this.invalidate();
        }

    }

    /**
     * The layer order below sets what covers what: items painted later, and strokes after all
     * items, appear on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saving before the clip lets the matching restore at the end drop the clip; both run only
        // when frameRect is set.
        if (frameRect != null) {
            canvas.save();
            canvas.clipRect(frameRect);
        }

        if (bitmap != null) {
            float bW = bitmap.getWidth();
            float bH = bitmap.getHeight();
            canvas.clipRect(frameRect);
            // The texture is drawn at the view origin at its own size, under the base bitmap, and
            // only when a base bitmap is set.
            if (texture != null) {
                canvas.drawBitmap(texture, 0, 0, (Paint) null);
            }
            // A null source rect takes the whole bitmap, scaled into frameRect.
            canvas.drawBitmap(bitmap, (Rect) null, frameRect, (Paint) null);
        }

        int nItem;

        // Draw image items first
        for (nItem = 0; nItem < images.size(); nItem++) {
            // An image item that throws while drawing is skipped, so the rest of the collage still
            // draws.
            try {
                if (images.get(nItem) instanceof ImageItem) {
                    ((ImageItem) images.get(nItem)).draw(canvas);
                }
            } catch (Exception e) {
                continue;
            }

        }

        // Draw background items
        for (nItem = 0; nItem < backgroundItems.size(); nItem++) {
            if (backgroundItems.get(nItem) instanceof ImageItem) {
                ((ImageItem) backgroundItems.get(nItem)).draw(canvas);

            } else if (backgroundItems.get(nItem) instanceof TextSticker) {
                ((TextSticker) backgroundItems.get(nItem)).draw(canvas);
            }
        }

        // Draw stickers on top
        for (nItem = 0; nItem < images.size(); nItem++) {
            if (images.get(nItem) instanceof BitmapSticker) {
                ((BitmapSticker) images.get(nItem)).draw(canvas);
            } else if (images.get(nItem) instanceof TextSticker) {
                ((TextSticker) images.get(nItem)).draw(canvas);
            } else if (images.get(nItem) instanceof TextSticker) {
                ((TextSticker) images.get(nItem)).draw(canvas);
            }
        }

        // Finished strokes go above every item, and the stroke being drawn goes above them.
        for (BrushBase stroke : completedStrokes) {
            stroke.draw(canvas);
        }
        if (currentBrush != null) {
            currentBrush.draw(canvas);
        }

        if (showTouchPoints) {
            drawTouchPoints(canvas);
        }
        if (frameRect != null) {
            canvas.restore();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In free-hand mode every event is consumed here and never reaches the buttons or the
        // tracker.
        if (freeHandMode) {
            // Go through the event stream here.
            int action = event.getAction();
            // The action is compared unmasked, so a second finger's pointer down or up matches no
            // case and only causes a redraw.
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    // Each press builds a fresh brush from the settings held at this moment, so
                    // earlier strokes keep their own colour and size. Softness goes only to the
                    // soft brush, density only to glow, neon, spray, dotted and stamp, and tile
                    // and mosaic get the view size. An unmatched style leaves currentBrush as it
                    // was, null after the last release, so move and up then do nothing.
                    if (brushStyle == BrushStyles.LINE) {
                        currentBrush = new BrushLine();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.SKETCH) {
                        currentBrush = new BrushSketch();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.CALLIGRAPHY) {
                        currentBrush = new BrushCalligraphy();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.ERASER) {
                        currentBrush = new BrushEraser();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.TILE) {
                        currentBrush = new BrushTile(getWidth(), getHeight());
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyles.MOSAIC) {
                        currentBrush = new BrushMosaic(getWidth(), getHeight());
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.SOFT) {
                        currentBrush = new BrushSoft();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        (currentBrush).setSoftness(brushSoftness);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.BASIC) {
                        currentBrush = new BrushBasic();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.WAVE) {
                        currentBrush = new BrushWave();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.CHALK) {
                        currentBrush = new BrushChalk();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.PEN) {
                        currentBrush = new BrushPen();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.MARKER) {
                        currentBrush = new BrushMarker();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);

                    } else if (brushStyle == BrushStyles.CRAYON) {
                        currentBrush = new BrushCrayon();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.GLOW) {
                        currentBrush = new BrushGlow();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        (currentBrush).setDensity(brushDensity);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.NEON) {
                        currentBrush = new BrushNeon();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        (currentBrush).setDensity(brushDensity);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.SPRAY) {
                        currentBrush = new BrushSpray();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        (currentBrush).setDensity(brushDensity);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.DOTTED) {
                        currentBrush = new BrushDotted();
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        (currentBrush).setDensity(brushDensity);
                        currentBrush.onTouch(event);
                    } else if (brushStyle == BrushStyles.STAMP) {
                        currentBrush = new BrushStamp(context);
                        currentBrush.setColor(brushColor);
                        currentBrush.setSize(brushSize);
                        (currentBrush).setDensity(brushDensity);
                        currentBrush.setCap(Paint.Cap.ROUND);
                        currentBrush.onTouch(event);
                    }


                    break;

                case MotionEvent.ACTION_MOVE:
                    if (currentBrush != null) {
                        currentBrush.onTouch(event);

                    }
                    break;

                case MotionEvent.ACTION_UP:

                    // The stroke is stored before its final touch, which still reaches the same
                    // object, so the lift point is part of the saved stroke; clearing currentBrush
                    // ends the stroke.
                    if (currentBrush != null) {
                        completedStrokes.add(currentBrush);
                        currentBrush.onTouch(event);
                        currentBrush = null;
                    }

                    break;
            }
            invalidate();
            return true;
        }

        // check buttons first
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            for (int i = 0; i < buttons.size(); i++) {
                HitRegion button = buttons.get(i);
                if (button != null) {
                    if (button.hitTest(x, y) && !button.disabled) {
                        buttonClickListener.onButtonClick(selectedButton, button.buttonId);
                        return true;
                    }
                }
            }
        }
        // Anything not taken by a button goes to the tracker, which calls back into the
        // TouchCallback methods above.
        return touchTracker.onTouchEvent(event);


    }

    /**
     * Centers the bitmap in the view and stores the area it covers as the frame rectangle.
     */
    public int fitBitmap(Bitmap aBitmap) {

        this.bitmap = aBitmap;

        float bW = (float) aBitmap.getWidth();
        float bH = (float) aBitmap.getHeight();

        float wRatio = 1.0f * bW / bH;


        float VW = (float) getWidth();
        float VH = (float) getHeight();

        float dW = VW;
        float dH = VH;


        // Bitmaps too wide to fit at full height take the full view width
        if (VH * wRatio > VW) {
            dH = VW / wRatio;
        } else {
            dW = VH * wRatio;
        }


        float dL, dT;
        // The offsets center the fitted size; the casts below drop the fractions.
        dL = (getWidth() - dW) / 2.0f;
        dT = (getHeight() - dH) / 2.0f;

        this.frameRect = new Rect((int) dL, (int) dT, (int) (dW + dL), (int) (dT + dH));
        invalidate();

        return 0;
    }

    /**
     * Sets the brush size used for new strokes.
     *
     * @param size The new size
     */
    public void setBrushSize(int size) {
        // Read only when a new stroke starts, so strokes already drawn or in progress keep their
        // size.
        brushSize = size;
        invalidate();
    }

    /**
     * Sets the brush color used for new strokes.
     *
     * @param color The new color
     */
    public void setDrawColor(int color) {
        // Like the size, the colour is read only when a new stroke starts.
        lastColor = color;
        brushColor = color;
        invalidate();
    }

    /**
     * The object has to be a BrushBase. Only its settings are kept; currentBrush is then cleared,
     * so a stroke in progress is dropped without being stored.
     */
    public void setDrawingObject(final Object object) {
        currentBrush = (BrushBase) object;
        brushColor = currentBrush.getColor();
        brushSize = currentBrush.getSize();
        brushSoftness = currentBrush.getSoftness();
        brushDensity = currentBrush.getDensity();
        brushStyle = currentBrush.getStyle();
        currentBrush = null;
    }


    public void setFreHandDrawMode(boolean _freeHandMode) {
        freeHandMode = _freeHandMode;
    }

    public void setOnButtonClickListener(DrawView.ButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public void setOnTapListener(TapListener listener) {
        tapListener = listener;
    }

    /**
     * Drawn beneath the base bitmap only while one is set; release recycles it.
     */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    /**
     * buttonId comes from the HitRegion that was hit; selectedButton is passed as this view holds
     * it.
     */
    public interface ButtonClickListener {
        void onButtonClick(int selectedButton, int buttonId);
    }

    /**
     * onItemTap comes from forwardTap, onItemDrag from dragObject, onItemMoved from a bottom-icon
     * press, onItemSelected from a content hit, and onItemRelease from a top-icon tap.
     */
    public interface TapListener {
        void onItemTap(Object item, TouchState state);

        void onItemDrag(Object item, TouchState state);

        void onItemMoved(Object item);

        void onItemSelected(Object item);

        void onItemRelease(Object item);
    }
}
