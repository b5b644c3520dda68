/*
 * A custom Android view that keeps an ordered list of collage objects (photos, bitmap stickers and
 * text stickers) and lets the user either move them or paint brush strokes over them. While
 * free-hand mode is on, touch events build brush strokes. Otherwise they go to a TouchTracker,
 * which calls back into this view through the TouchCallback methods to find, select, transform and
 * reorder objects and to report gestures to a StickerTapListener. The images list is shared by
 * hit-testing, layout and drawing, and its order is the stacking order within each kind of object.
 * Finished strokes sit in two lists that give undo and redo. onDraw paints the optional texture,
 * then photos, then stickers, then strokes and touch guides.
 */
package com.km.photos.cutcollage.freecollage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushes.BrushBase;
import com.km.drawonphotolib.brushes.BrushBasic;
import com.km.drawonphotolib.brushes.BrushWave;
import com.km.drawonphotolib.brushes.BrushChalk;
import com.km.drawonphotolib.brushes.BrushPen;
import com.km.drawonphotolib.brushes.BrushMarker;
import com.km.drawonphotolib.brushes.BrushSpray;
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
import com.km.photos.cutcollage.framescollages.TouchTracker;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.cutcollage.k.TextSticker;

import java.util.ArrayList;
import java.util.List;

public class StickerViewFreeCollage extends View implements TouchTracker.TouchCallback {

	/**
	 * Mixed list of ImageItem, BitmapSticker and TextSticker objects. Later entries are hit-tested
	 * first and drawn later within their pass. onDraw draws all photos before any sticker, so a
	 * sticker always appears above a photo whatever their list order.
	 */
	private ArrayList<Object> images = new ArrayList<Object>();
	private Bitmap texture;
	private Bitmap bitmap;

	private Bitmap frame;
	/**
	 * Receives every touch event while free-hand mode is off, and calls back into this view as its
	 * TouchCallback.
	 */
	private TouchTracker touchHandler = new TouchTracker(this);
	/**
	 * Local copy of the tracker's latest state, refreshed in bringToFront and transformObject and
	 * read only by drawTouchGuides.
	 */
	private TouchTracker.TouchState touchState = new TouchTracker.TouchState();

	/**
	 * When true, onDraw finishes each frame by overlaying the finger guides.
	 */
	private boolean showGuides = true;

	// Gesture bit flags handed to the renderer in applyObjectState
	private int editMode = 1;

	private Paint guidePaint = new Paint();
	public RectF bounds = new RectF();

	/**
	 * Initial colour of drawPaint. setDrawColor keeps it equal to drawColor.
	 */
	private int lastColor = Color.WHITE;

	// Paint and path for draw
	public Paint drawPaint;
	/**
	 * Painted every frame after the strokes with drawPaint, so its width and colour follow
	 * setBrushSize and setDrawColor.
	 */
	public Path drawPath;

	// Stroke and brush props
	private int brushSize = 10;

	/**
	 * Finished strokes in the order they were drawn. undo pops from the end into undoneStrokes.
	 */
	private List<BrushBase> strokes = new ArrayList<BrushBase>();
	/**
	 * Redo stack of strokes removed by undo. It is created in the three-argument constructor,
	 * which the other constructors chain to, so it is never null.
	 */
	private ArrayList<BrushBase> undoneStrokes;
	/**
	 * The stroke being drawn between ACTION_DOWN and ACTION_UP, and null at other times.
	 */
	private BrushBase currentStroke;
	/**
	 * drawColor stays 0 until setDrawColor or setDrawingObject assigns it. brushSpread is used
	 * only by the SOFT brush, and brushEffect only as density for GLOW, NEON, SPRAY, DOTTED and
	 * STAMP.
	 */
	private int drawColor;
	private float brushSpread;
	private int brushEffect;
	private int brushStyle;

	/**
	 * Interface to send info about sticker tap, long press and drag gestures
	 */
	public interface StickerTapListener {
		/**
		 * Called from tapObjectAt when an object's top icon is hit.
		 */
		void onObjectTap(Object object);

		/**
		 * Called from startDragAt when a bottom icon is hit, or when a TextSticker accepts onDown.
		 */
		void onObjectDoubleTap(Object object);

		/**
		 * Called from selectObjectAt when an object's content is hit, or when a TextSticker
		 * accepts onMove.
		 */
		void onObjectLongPress(Object object);

		/**
		 * Called from dragObject for each drag update the tracker reports.
		 */
		void onObjectDrag(Object Object, TouchTracker.TouchState data);

		/**
		 * Called from forwardTap, the only callback path that checks for a missing listener.
		 */
		public void onObjectDragEnd(Object object, TouchTracker.TouchState data);

	}

	/**
	 * Chains through the two-argument constructor to the three-argument one, so the paints and
	 * undo list are set up before context is stored.
	 */
	public StickerViewFreeCollage(Context context) {
		this(context, null);
		this.context = context;
	}

	/**
	 * Used when creating a BrushStamp, which takes a Context.
	 */
	Context context;

	/**
	 * Setup paints
	 */
	public StickerViewFreeCollage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Draw path config
		drawPaint = new Paint();
		// Field initializers run before this body, so brushSize is already 10 here.
		drawPaint.setStrokeWidth(brushSize);
		drawPaint.setAntiAlias(true);
		drawPaint.setDither(true);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		drawPaint.setColor(lastColor);
		drawPath = new Path();

		undoneStrokes = new ArrayList<BrushBase>();
		strokes.clear();
	}

	/**
	 * Passes defStyle 0, so no default style attribute is applied.
	 */
	public StickerViewFreeCollage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Draws nothing unless a finger is down. It circles at most the first two pointers, with
	 * radius pressure × 40 (a pressure of 0.5 gives 20 px), and joins two pointers with a 2 px
	 * line.
	 */
	private void drawTouchGuides(Canvas canvas) {
		if (!touchState.isDown())
			return;
		guidePaint.setColor(Color.GREEN);
		guidePaint.setStrokeWidth(1.0f);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setAntiAlias(true);
		float[] xs = touchState.getXs();
		float[] ys = touchState.getYs();
		float[] rs = touchState.getPressures();
		int count = Math.min(touchState.getNumPoints(), 2);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(xs[i], ys[i], rs[i] * 20.0f * 2.0f, guidePaint);
		}
		if (count == 2) {
			guidePaint.setStrokeWidth(2.0f);
			canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
		}
	}

	/**
	 * Removing and then re-adding moves the object to the end of the list, so it is hit-tested
	 * first and drawn last in its pass. An object not yet in the list is simply appended. A null
	 * object only copies the state and redraws.
	 */
	@Override
	public void bringToFront(Object object, TouchTracker.TouchState state) {
		touchState.set(state);
		if (object != null) {
			images.remove(object);
			images.add(object);

		}
		invalidate();
	}

	/**
	 * Seeds the placement with the object's current centre, scale and rotation so the tracker
	 * starts from where the object is. Bit 2 of editMode selects uniform scale (clear) or separate
	 * x/y scale (set), and bit 1 enables rotation. With editMode 1, uniform scaling and rotation
	 * are on, and scaleX 1.0 with scaleY 2.0 gives a uniform scale of 1.5. Any object that is none
	 * of the tested types is cast to ImageItem, which throws ClassCastException for other types.
	 */
	@Override
	public void drawObject(Object object, ImageItem.Placement placement) {
		if (object instanceof TextSticker) {
			TextSticker text = (TextSticker) object;
			placement.setTransformWithFlags(text.getCenterX(), text.getCenterY(), (editMode & 2) == 0, (text.getScaleX() + text.getScaleY())
					 / 2.0f, (editMode & 2) != 0, text.getScaleX(), text.getScaleY(), (editMode & 1) != 0, text.getRotation());
		} else if (object instanceof TextSticker) {
			TextSticker text = (TextSticker) object;
			placement.setTransformWithFlags(text.getCenterX(), text.getCenterY(), (editMode & 2) == 0, (text.getScaleX() + text.getScaleY())
					 / 2.0f, (editMode & 2) != 0, text.getScaleX(), text.getScaleY(), (editMode & 1) != 0, text.getRotation());
		} else if (object instanceof BitmapSticker) {
			BitmapSticker sticker = (BitmapSticker) object;
			placement.setTransformWithFlags(sticker.getCenterX(), sticker.getCenterY(), (editMode & 2) == 0, (sticker.getScaleX() + sticker.getScaleY())
					 / 2.0f, (editMode & 2) != 0, sticker.getScaleX(), sticker.getScaleY(), (editMode & 1) != 0, sticker.getRotation());
		} else {
			ImageItem image = (ImageItem) object;
			placement.setTransformWithFlags(image.getCenterX(), image.getCenterY(), (editMode & 2) == 0, (image.getScaleX() + image.getScaleY()) / 2.0f,
					(editMode & 2) != 0, image.getScaleX(), image.getScaleY(), (editMode & 1) != 0, image.getRotation());
		}
	}

	/**
	 * Scans from the top of the list down and reports the first object whose top icon is under the
	 * touch. It returns true so the tracker treats the touch as consumed. A listener must already
	 * be set, because tapListener is dereferenced without a check.
	 */
	@Override
	public boolean tapObjectAt(TouchTracker.TouchState state) {
		float px = state.getX();
		float py = state.getY();
		for (int i = getImages().size() - 1; i >= 0; --i) {
			Object object = getImages().get(i);
			if (object instanceof BitmapSticker) {
				if (((BitmapSticker) object).hitsTopIcon(px, py)) {
					tapListener.onObjectTap(object);
					return true;
				}
			} else if (object instanceof ImageItem) {
				if (((ImageItem) object).hitsTopIcon(px, py)) {
					tapListener.onObjectTap(object);
					return true;
				}
			} else if (object instanceof TextSticker) {
				if (((TextSticker) object).hitIcon(px, py)) {
					tapListener.onObjectTap(object);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same top-down scan as tapObjectAt, but it tests bottom icons, and for text it lets
	 * TextSticker.onDown decide whether the touch is taken.
	 */
	@Override
	public boolean startDragAt(TouchTracker.TouchState state) {
		float px = state.getX();
		float py = state.getY();
		for (int i = getImages().size() - 1; i >= 0; --i) {
			Object object = getImages().get(i);
			if (object instanceof BitmapSticker) {
				if (((BitmapSticker) object).hitsBottomIcon(px, py)) {
					tapListener.onObjectDoubleTap(object);
					return true;
				}
			} else if (object instanceof ImageItem) {
				if (((ImageItem) object).hitsBottomIcon(px, py)) {
					tapListener.onObjectDoubleTap(object);
					return true;
				}
			} else if (object instanceof TextSticker) {
				if (((TextSticker) object).onDown(px, py)) {
					tapListener.onObjectDoubleTap(object);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Forwards straight to the listener, which must be set.
	 */
	@Override
	public void dragObject(Object object, TouchTracker.TouchState state) {
		tapListener.onObjectDrag(object, state);
	}

	@Override
	public void forwardTap(Object object, TouchTracker.TouchState state) {
		if (tapListener != null) {
			tapListener.onObjectDragEnd(object, state);
		}
	}

	/**
	 * Top-down scan for a content hit. Text stickers decide through onMove. The first match ends
	 * the scan, so an object covered by a higher one is never selected.
	 */
	@Override
	public boolean selectObjectAt(TouchTracker.TouchState state) {
		float px = state.getX();
		float py = state.getY();
		for (int i = getImages().size() - 1; i >= 0; --i) {
			Object object = getImages().get(i);
			if (object instanceof BitmapSticker) {
				if (((BitmapSticker) object).hitsContent(px, py)) {
					tapListener.onObjectLongPress(object);
					return true;
				}
			} else if (object instanceof ImageItem) {
				if (((ImageItem) object).hitsContent(px, py)) {
					tapListener.onObjectLongPress(object);
					return true;
				}
			}

			else if (object instanceof TextSticker) {
				if (((TextSticker) object).onMove(px, py)) {
					tapListener.onObjectLongPress(object);
					return true;
				}
			}
		}
		return false;
	}

	private StickerTapListener tapListener;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getFrame() {
		return frame;
	}

	/**
	 * Returns the live list rather than a copy, so callers that add or remove entries change what
	 * is drawn and hit-tested.
	 */
	public ArrayList<Object> getImages() {
		return images;
	}

	public Bitmap getTexture() {
		return texture;
	}

	/**
	 * Stores the state for the guides and lets the object apply the placement. The view redraws
	 * only when the object reports a change, and the returned flag tells the tracker whether the
	 * transform was accepted.
	 */
	@Override
	public boolean transformObject(Object obj, ImageItem.Placement placement, TouchTracker.TouchState state) {
		touchState.set(state);

		boolean changed;
		if (obj instanceof BitmapSticker) {
			BitmapSticker sticker = (BitmapSticker) obj;
			changed = sticker.applyState(placement);

		} else if (obj instanceof ImageItem) {
			ImageItem image = (ImageItem) obj;
			changed = image.applyState(placement);
		}
		else if (obj instanceof TextSticker) {
			TextSticker text = (TextSticker) obj;
			changed = text.applyPlacement(placement);
		} else {
			TextSticker text = (TextSticker) obj;
			changed = text.applyPlacement(placement);
		}
		if (changed)
			invalidate();
		return changed;
	}

	/**
	 * Works in two passes so that the hit order matches the drawing order. Stickers of either kind
	 * are searched top-down first, and only then photos. A sticker therefore wins over a photo
	 * even when the photo comes later in the list. It returns null when nothing contains the
	 * point.
	 */
	@Override
	public Object findObjectAt(TouchTracker.TouchState state) {
		float px = state.getX();
		float py = state.getY();

		int first = images.size() - 1;

		// Stickers on top are checked before the images below them
		for (int i = first; i >= 0; --i) {
			Object object = images.get(i);

			if (object instanceof TextSticker) {
				TextSticker text = (TextSticker) object;
				if (text.containsPoint(px, py)) {

					return object;
				}
			} else if (object instanceof BitmapSticker) {
				BitmapSticker sticker = (BitmapSticker) object;
				if (sticker.containsPoint(px, py)) {
					return object;
				}
			} else if (object instanceof TextSticker) {
				TextSticker text = (TextSticker) object;
				if (text.containsPoint(px, py)) {

					return object;
				}
			}

		}

		for (int i = first; i >= 0; --i) {
			Object object = images.get(i);
			if (object instanceof ImageItem) {
				ImageItem image = (ImageItem) object;
				if (image.containsPoint(px, py)) {
					return object;
				}
			}
		}
		return null;
	}

	/**
	 * Takes the object off the canvas but leaves its bitmap usable, so it can be added again
	 * later.
	 */
	public void removeObject(Object object) {
		images.remove(object);
		invalidate();
	}

	/**
	 * Also recycles a BitmapSticker's bitmap, so the removed sticker cannot be drawn again. Use
	 * removeObject for anything that may come back.
	 */
	public void deleteObject(Object object) {
		if (object instanceof BitmapSticker) {
			((BitmapSticker) object).getBitmap().recycle();

		}
		images.remove(object);
		invalidate();
	}

	/**
	 * Does not invalidate. The caller must redraw, and the layout methods below expect the new
	 * entry at the end of the list.
	 */
	public void addObject(Object object) {
		images.add(object);
	}

	/**
	 * Text stickers alone do not count, so a canvas holding only text reports false.
	 */
	public boolean hasEditableObjects() {
		for (Object object : images) {
			if (object instanceof ImageItem || object instanceof BitmapSticker)
				return true;
		}
		return false;
	}

	/**
	 * Acts only on the last entry, and only if it is an ImageItem. With null bounds the photo gets
	 * its default layout, otherwise it is fitted into the given rectangle. The list must not be
	 * empty, or get(-1) throws.
	 */
	public void applyRectToLast(Context context, RectF bounds) {
		Resources res = context.getResources();
		int last = images.size() - 1;
		if (bounds == null) {
			if (images.get(last) instanceof ImageItem) {
				ImageItem image = (ImageItem) images.get(last);
				image.layout(res);
			}
		} else {
			if (images.get(last) instanceof ImageItem) {
				ImageItem image = (ImageItem) images.get(last);
				image.placeInRect(res, bounds, false);
			}
		}
	}

	/**
	 * With newestOnly false and an empty list, the loop never runs and nothing is placed.
	 */
	public void placeItem(Context context, boolean newestOnly, int origin[]) {
		Resources res = context.getResources();
		int count = images.size();
		// With newestOnly set, only the newest object is placed, and only if it is a
		// BitmapSticker. The list must not be empty.
		if (newestOnly) {
			if (images.get(count - 1) instanceof BitmapSticker) {
				BitmapSticker sticker = (BitmapSticker) images.get(count - 1);

				sticker.layout(res, origin);

			}
		}

		else {
			// The origin goes to the object before the first locked one, or before the last one
			for (int i = 0; i < images.size(); i++)
				if (images.get(i) instanceof BitmapSticker) {
					BitmapSticker sticker = (BitmapSticker) images.get(i);

					// The target is the entry just before the first locked one, or before the last
					// entry. When that entry is at index 0, index 0 itself is used. For example,
					// with three stickers and none locked, index 1 is placed. The target is
					// laid out by its own type, so a mixed list works too.
					if (sticker.getShowBorder() || images.size() == i + 1) {
						// Example: the list photo, sticker with border, text. At i = 1 the sticker
						// shows its border, so index 0 is the target. Since that is a photo,
						// layoutTarget leaves it where it is and the scan stops.
						layoutTarget(res, images.get(i != 0 ? i - 1 : i), origin);
						break;
					}
				} else if (images.get(i) instanceof TextSticker) {
					TextSticker text = (TextSticker) images.get(i);

					if (text.isLocked() || images.size() == i + 1) {
						layoutTarget(res, images.get(i != 0 ? i - 1 : i), origin);
						break;
					}
				}

				else {
					ImageItem image = (ImageItem) images.get(i);

					if (image.getShowBorder() || images.size() == i + 1) {
						layoutTarget(res, images.get(i != 0 ? i - 1 : i), origin);
						break;
					}
				}

		}

	}

	/** A sticker or text is placed at origin; a photo, which takes no origin, is left where it is. */
	private void layoutTarget(Resources res, Object target, int origin[]) {
		if (target instanceof BitmapSticker)
			((BitmapSticker) target).layout(res, origin);
		else if (target instanceof TextSticker)
			((TextSticker) target).layoutDefault(res, origin);
	}

	/**
	 * The texture is drawn only while no bitmap is set. Objects are painted in two passes by type.
	 * Strokes, the in-progress stroke, drawPath and the guides follow in that order, so drawing
	 * always lies above every collage object.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.bitmap == null) {
			if (this.texture != null) {
				// Local Rect covering the whole view. drawBitmap with a null source stretches the
				// full texture into it, whatever its aspect ratio.
				Rect bounds = new Rect(0, 0, getWidth(), getHeight());

				float textureAspectRatio = (1.0f * texture.getWidth()) / (1.0f * texture.getHeight());
				float width_ = (1.0f * getWidth()) / (1.0f * textureAspectRatio);
				{
					this.bounds.top = getHeight() * 1.0f / 2.0f - width_ * 1.0f / 2.0f;
					this.bounds.bottom = getHeight() * 1.0f / 2.0f - width_ * 1.0f / 2.0f;
				}
				if (width_ > getHeight() * 1.0f) {

					float height_ = getHeight() * 1.0f;
					float xx = (getWidth() * 1.0f / textureAspectRatio - getHeight() * 1.0f) / 2.0f;
					this.bounds.left = 0.0f;
					this.bounds.right = getWidth();
					this.bounds.top = 0.0f;
					this.bounds.bottom = 0.0f;

				}
				canvas.drawBitmap(texture, null, bounds, null);
			}
		}
		// The count is read once, so the list must not change while a frame is being drawn.
		int count = images.size();
		for (int i = 0; i < count; i++) {
			try {
				if (images.get(i) instanceof ImageItem) {
					ImageItem image = (ImageItem) images.get(i);
					image.draw(canvas);
				}

			} catch (Exception e) {

			}
		}

		for (int i = 0; i < count; i++) {
			try {
				if (images.get(i) instanceof BitmapSticker) {
					BitmapSticker sticker = (BitmapSticker) images.get(i);
					sticker.draw(canvas);

				} else if (images.get(i) instanceof TextSticker) {
					TextSticker text = (TextSticker) images.get(i);
					text.draw(canvas);
				}

				else if (images.get(i) instanceof TextSticker) {
					TextSticker text = (TextSticker) images.get(i);
					text.draw(canvas);
				}
			} catch (Exception e) {

			}
		}
		// Draw all prev strokes
		for (BrushBase stroke : strokes) {
			stroke.draw(canvas);
		}
		// Drawn after the finished strokes so the stroke under the finger shows on top while it is
		// being made.
		if (currentStroke != null)
			currentStroke.draw(canvas);

		canvas.drawPath(drawPath, drawPaint);
		if (showGuides) {
			drawTouchGuides(canvas);
		}
	}

	public boolean isEditing = false;
	boolean isTouching = false;
	/**
	 * Chooses the touch route in onTouchEvent: brush strokes when true, otherwise object gestures
	 * through the tracker.
	 */
	private boolean freeHandMode;

	public void setFreHandDrawMode(boolean isFreeHandMode) {
		this.freeHandMode = isFreeHandMode;
	}

	/**
	 * In free-hand mode, every event is consumed (returning true keeps MOVE and UP coming) and the
	 * view redraws. getAction is compared whole, so multi-pointer actions, which carry a pointer
	 * index, fall to default. A brushStyle matching no branch leaves currentStroke null after a
	 * prior UP, so that gesture draws nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (freeHandMode) {
			int action = e.getAction();

			// Draw operation
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Each style gets a fresh brush with the current colour and size before it sees
				// the DOWN event. Some styles take extra settings: softness for SOFT, density for
				// GLOW, NEON, SPRAY, DOTTED and STAMP, and view size for TILE and MOSAIC.
				if (brushStyle == BrushStyles.LINE) {
					currentStroke = new BrushLine();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				}

				else if (brushStyle == BrushStyles.SKETCH) {
					currentStroke = new BrushSketch();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				}

				else if (brushStyle == BrushStyles.CALLIGRAPHY) {
					currentStroke = new BrushCalligraphy();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.ERASER) {
					currentStroke = new BrushEraser();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.TILE) {
					// The view's current width and height are passed when the stroke starts, so a
					// later resize does not change this stroke.
					currentStroke = new BrushTile(getWidth(), getHeight());
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.MOSAIC) {
					currentStroke = new BrushMosaic(getWidth(), getHeight());
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				}
				else if (brushStyle == BrushStyles.SOFT) {
					currentStroke = new BrushSoft();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.setSoftness(brushSpread);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.BASIC) {
					currentStroke = new BrushBasic();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.WAVE) {
					currentStroke = new BrushWave();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.CHALK) {
					currentStroke = new BrushChalk();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.PEN) {
					currentStroke = new BrushPen();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.MARKER) {
					currentStroke = new BrushMarker();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.CRAYON) {
					currentStroke = new BrushCrayon();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.GLOW) {
					currentStroke = new BrushGlow();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.setDensity(brushEffect);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.NEON) {
					currentStroke = new BrushNeon();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.setDensity(brushEffect);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.SPRAY) {
					currentStroke = new BrushSpray();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.setDensity(brushEffect);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.DOTTED) {
					currentStroke = new BrushDotted();
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.setDensity(brushEffect);
					currentStroke.onTouch(e);
				} else if (brushStyle == BrushStyles.STAMP) {
					// Needs the stored context, and it also forces a round cap.
					currentStroke = new BrushStamp(context);
					currentStroke.setColor(drawColor);
					currentStroke.setSize(brushSize);
					currentStroke.setDensity(brushEffect);
					currentStroke.setCap(Paint.Cap.ROUND);
					currentStroke.onTouch(e);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (currentStroke != null) {

					currentStroke.onTouch(e);

				}
				break;
			// The stroke is stored before it receives the UP event and is then cleared, so MOVE
			// events arriving before the next DOWN are ignored.
			case MotionEvent.ACTION_UP:
				if (currentStroke != null) {
					strokes.add(currentStroke);
					currentStroke.onTouch(e);
					currentStroke = null;

				}

				break;
			default:
				break;
			}
			invalidate();
			return true;
		} else {
			// Gesture handling is left to the tracker, and its result decides whether the view
			// keeps the event stream.
			return touchHandler.onTouchEvent(e);
		}
	}

	/**
	 * Moves the most recently removed stroke back onto the canvas
	 */
	public void redo() {
		// Pops the last undone stroke back onto the end of strokes, so repeated undo then redo
		// restores the original order.
		if (undoneStrokes.size() > 0) {
			strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
			invalidate();
		}
	}

	/**
	 * Removes the most recent stroke from the canvas
	 */
	public void undo() {
		// Does nothing when no strokes remain. The removed stroke can be brought back with redo.
		if (strokes.size() > 0) {
			undoneStrokes.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	/**
	 * Set stroke size
	 */
	public void setBrushSize(int newSize) {
		// Affects drawPaint and strokes started later. Strokes already made keep the size they
		// were created with.
		brushSize = newSize;
		drawPaint.setStrokeWidth(brushSize);
		invalidate();
	}

	/**
	 * Set stroke color
	 */
	public void setDrawColor(int newColor) {
		// Like the brush size, the colour applies only to drawPaint and to strokes started after
		// this call.
		lastColor = newColor;
		drawColor = lastColor;
		drawPaint.setColor(lastColor);

		invalidate();
	}

	public void setOnTapListener(StickerTapListener listener) {
		tapListener = listener;
	}

	/**
	 * Set re-edit object instance
	 */
	public void setDrawingObject(Object obj) {
		// Copies the given brush's colour, size, softness, density and style so the next
		// ACTION_DOWN builds a matching stroke. The brush itself is not added to strokes, and
		// currentStroke is left null. Passing anything other than a BrushBase throws
		// ClassCastException.
		currentStroke = (BrushBase) obj;
		drawColor = currentStroke.getColor();
		brushSize = currentStroke.getSize();
		brushSpread = currentStroke.getSoftness();
		brushEffect = currentStroke.getDensity();
		brushStyle = currentStroke.getStyle();
		currentStroke = null;
	}

	/**
	 * The frame is only stored for getFrame. onDraw does not paint it, and no redraw is requested.
	 */
	public void setFrame(Bitmap frame) {
		this.frame = frame;

	}

	/**
	 * Does not invalidate. The texture appears on the next onDraw, and only while no bitmap is
	 * set.
	 */
	public void setTexture(Bitmap texture) {
		this.texture = texture;

	}

}
