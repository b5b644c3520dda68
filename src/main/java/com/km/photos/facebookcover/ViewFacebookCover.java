/*
 * Composes a cover image from a list of items (photos as ShapeItem, images as BitmapSticker and
 * text as TextItem) over an optional stretched background texture, with freehand strokes drawn on
 * top. Touches go one of two ways: in freehand mode onTouchEvent builds strokes of the chosen
 * brush style itself, otherwise they go to a TouchTracker built with this view as its callback,
 * through which items are found, raised, transformed and tapped. The order of the items list sets
 * hit-test priority and the draw order within each drawing pass. The strokes list and redoStack
 * work as an undo/redo pair.
 */
package com.km.photos.facebookcover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.strokes.CalligraphyStroke;
import com.km.drawonphotolib.strokes.ChalkStroke;
import com.km.drawonphotolib.strokes.CrayonStroke;
import com.km.drawonphotolib.strokes.DotStroke;
import com.km.drawonphotolib.strokes.EraseStroke;
import com.km.drawonphotolib.strokes.GlowStroke;
import com.km.drawonphotolib.strokes.LineStroke;
import com.km.drawonphotolib.strokes.MarkerStroke;
import com.km.drawonphotolib.strokes.MosaicStroke;
import com.km.drawonphotolib.strokes.NeonStroke;
import com.km.drawonphotolib.strokes.PenStroke;
import com.km.drawonphotolib.strokes.SketchStroke;
import com.km.drawonphotolib.strokes.SoftStroke;
import com.km.drawonphotolib.strokes.SolidStroke;
import com.km.drawonphotolib.strokes.SprayStroke;
import com.km.drawonphotolib.strokes.StampStroke;
import com.km.drawonphotolib.strokes.Stroke;
import com.km.drawonphotolib.strokes.TileStroke;
import com.km.drawonphotolib.strokes.WaveStroke;
import com.km.photos.cutcollage.framescollages.TouchTracker;
import com.km.photos.cutcollage.framescollages.TouchTracker.TouchState;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem.Placement;
import com.km.photos.facebookcover.touch.ShapeItem;
import com.km.photos.facebookcover.touch.TextItem;

import java.util.ArrayList;
import java.util.List;

public class ViewFacebookCover extends View implements	TouchTracker.TouchCallback {

	/**
	 * Interface definition for a callback to be invoked when
	 * an item of this view is tapped.
	 */
	public interface OnTapListener {
		/**
		 * Called when an item of this view is tapped.
		 *
		 * @param item The item which was tapped.
		 */
		public void onTap(Object item, TouchState touchPoint);

	}

	private Bitmap bitmap, frame, texture;
	/**
	 * Holds three kinds of item only: drawObject and transformObject cast anything not matched
	 * earlier to ShapeItem or TextItem. Later entries draw above earlier ones of the same pass and
	 * are hit-tested first.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private OnTapListener tapListener;
	private TouchTracker touchHandler = new TouchTracker(this);

	/**
	 * Latest touch state, copied in by bringToFront and transformObject and read by
	 * drawSelectionGuides.
	 */
	private TouchState pointerState = new TouchState();
	private boolean showGuides = true;
	/** Set while the activity captures the canvas, so the touch guides stay out of the image. */
	public boolean hideGuides;
	/**
	 * Fixed at 1: bit value 1 set and bit value 2 clear, which decides the boolean arguments
	 * drawObject passes.
	 */
	private int flags = 1;
	private Paint guidePaint = new Paint();
	/**
	 * Written by onDraw while it draws the texture; see the arithmetic there.
	 */
	public  RectF frameRect = new RectF();

	private Context context;
	private boolean freeHandDrawMode;
	private Stroke activeStroke;
	private int brushStyle;
	/**
	 * Colour given to each new stroke on press; setDrawColor and setDrawingObject both set it.
	 */
	private int color;
	/**
	 * Softness reaches only glow strokes; density reaches only crayon, soft, neon, pen and stamp
	 * strokes.
	 */
	private float brushSoftness;
	private int brushDensity;
	private int drawColor = Color.WHITE;
	private int brushSize = 10;
	/**
	 * Finished strokes, drawn in list order above every item; undo moves the last one to
	 * redoStack.
	 */
	public List<Stroke> strokes = new ArrayList<Stroke>();
	/**
	 * Kept in step with brushSize and drawColor by setBrushSize and setDrawColor.
	 */
	public Paint brushPaint;
	public boolean dirty;
	/**
	 * Strokes taken off by undo, the latest undone at the end; finishing a new stroke empties it.
	 */
	private ArrayList<Stroke> redoStack;


	public ViewFacebookCover(Context context) {
		// Delegates to the three-argument constructor, which does the full setup.
		this(context, null);
		this.context = context;
	}

	public ViewFacebookCover(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public ViewFacebookCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		this.context = context;
		brushPaint = new Paint();
		brushPaint.setStrokeWidth(brushSize);
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setColor(drawColor);

		redoStack = new ArrayList<Stroke>();
		strokes.clear();

	}
	/**
	 * Draws nothing unless the stored touch state is down; then it draws one green circle per
	 * pointer for at most two pointers, and a line joining them when there are two.
	 */
	private void drawSelectionGuides(Canvas canvas) {
		if (pointerState.isDown()) {
			guidePaint.setColor(Color.GREEN);
			guidePaint.setStrokeWidth(1);
			guidePaint.setStyle(Paint.Style.STROKE);
			guidePaint.setAntiAlias(true);
			float[] xs = pointerState.getXs();
			float[] ys = pointerState.getYs();
			float[] pressures = pointerState.getPressures();
			int n = Math.min(pointerState.getNumPoints(), 2);
			for (int i = 0; i < n; i++) {
				// Circle radius is 40 times the reported pressure, so a pressure of 0.5 draws
				// a 20 pixel circle.
				canvas.drawCircle(xs[i], ys[i], 20 * pressures[i]*2, guidePaint);
			}
			if (n == 2) {
				guidePaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], guidePaint);
			}
		}
	}
	/**
	 * Fills painter with the item's centre, scales and rotation. With flags at 1 the third
	 * argument is true and the fifth false (bit value 2 clear) and the eighth is true (bit value 1
	 * set). The single scale is the mean of the x and y scales, e.g. 1.2 and 0.8 give 1.0. Any
	 * item that is neither TextItem nor BitmapSticker is cast to ShapeItem.
	 */
	@Override
	public void drawObject(Object item, Placement painter) {
		if (item instanceof TextItem)
		{
			TextItem sprite = (TextItem) item;
			painter.setTransformWithFlags(sprite.getCenterX(), sprite.getCenterY(), (flags & 2) == 0, (sprite.getScaleX() + sprite.getScaleY()) / 2.0f, (flags & 2) != 0, sprite.getScaleX(), sprite.getScaleY(),
					(flags & 1) != 0,
					sprite.getRotation()
			);
		}
		else if (item instanceof BitmapSticker)
		{
			BitmapSticker sprite = (BitmapSticker) item;
			painter.setTransformWithFlags(sprite.getCenterX(), sprite.getCenterY(), (flags & 2) == 0, (sprite.getScaleX() + sprite.getScaleY()) / 2.0f, (flags & 2) != 0, sprite.getScaleX(), sprite.getScaleY(),
					(flags & 1) != 0,
					sprite.getRotation()
			);
		}
		else
		{

			ShapeItem sprite = (ShapeItem) item;
			painter.setTransformWithFlags(sprite.getCenterX(), sprite.getCenterY(), (flags & 2) == 0, (sprite.getScaleX() + sprite.getScaleY()) / 2.0f, (flags & 2) != 0, sprite.getScaleX(), sprite.getScaleY(),
					(flags & 1) != 0,
					sprite.getRotation()
			);
		}



	}
	/**
	 * Passes the tap straight to the listener, so setOnTapListener must have been called before
	 * any tap arrives.
	 */
	@Override
	public void forwardTap(Object item, TouchState touchPoint) {
		tapListener.onTap(item, touchPoint);
	}

	/**
	 * Hit-tests from the end of the list, so the most recently raised item wins. Text and images
	 * are searched in a first pass, so one of them is chosen over a photo even when the photo sits
	 * later in the list; returns null when nothing contains the point.
	 */
	@Override
	public Object findObjectAt(final TouchState state) {
		float x = state.getX();
		float y = state.getY();
		for (int i = items.size() - 1; i >= 0; i--)
		{
			Object item = items.get(i);

			if (item instanceof TextItem) {
				if (((TextItem) item).containsPoint(x, y)) {
					return item;
				}
			}else if (item instanceof BitmapSticker) {
				if (((BitmapSticker) item).containsPoint(x, y)) {
					return item;
				}
			}


		}
		for (int i = items.size() - 1; i >= 0; i--)
		{
			Object item = items.get(i);
			if (item instanceof ShapeItem) {
				if (((ShapeItem) item).containsPoint(x, y)) {
					return item;
				}
			}
		}

		return null;
	}

	/**
	 * Moving the item to the end makes it draw last within its pass in onDraw and be found first
	 * by findObjectAt; a null item only updates the guide state.
	 */
	@Override
	public void bringToFront(Object item, TouchState touchPoint) {
		pointerState.set(touchPoint);
		if (item != null) {
			items.remove(item);
			items.add(item);
		}
		invalidate();
	}

	/**
	 * Applies the painter and redraws only when the item reports a change. Anything that is
	 * neither BitmapSticker nor ShapeItem is treated as a TextItem, which uses applyPlacement
	 * instead of applyState.
	 */
	@Override
	public boolean transformObject(Object item, Placement painter,
                                 TouchState touchPoint) {
		pointerState.set(touchPoint);
		boolean changed = false;
		if (item instanceof BitmapSticker) {
			changed = ((BitmapSticker) item).applyState(painter);
		} else if (item instanceof ShapeItem) {
			changed = ((ShapeItem) item).applyState(painter);
		}else {
			changed = ((TextItem) item).applyPlacement(painter);
		}
		if (changed) {
			invalidate();
		}
		return changed;
	}

	/** A held press does nothing more than a press on the cover. */
	@Override
	public void dragObject(Object item, TouchState touchPoint) {
	}

	/** Cover items carry no icon handles, so no press is taken by one. */
	@Override
	public boolean selectObjectAt(TouchState touchPoint) {
		return false;
	}

	@Override
	public boolean startDragAt(TouchState touchPoint) {
		return false;
	}

	@Override
	public boolean tapObjectAt(TouchState touchPoint) {
		return false;
	}

	public void removeImage(Object img) {
		items.remove(img);
		invalidate();
	}

	/**
	 * Appends without invalidate, so the new item appears on the next redraw; removeImage, by
	 * contrast, redraws at once.
	 */
	public void addImage(Object img) {
		items.add(img);

	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getFrame() {
		return frame;
	}

	/**
	 * Returns the live list, so changes made through it affect drawing and hit-testing directly.
	 */
	public ArrayList<Object> getImages() {
		return items;
	}

	public Bitmap getTexture() {
		return texture;
	}
	/**
	 * True when any photo or image is present; text alone or an empty list gives false.
	 */
	public boolean hasShapes() {
		for (Object item : items) {
			if (item instanceof ShapeItem || item instanceof BitmapSticker) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works only on the last item, so items must not be empty. With a null rect a last ShapeItem
	 * is fitted inside the view and centred. With a rect, a ShapeItem is placed in it and a
	 * TextItem is laid out at its top-left corner, truncated to ints.
	 */
	public  void applyShapeFrame(Context context,RectF rect)
	{
		Resources res = context.getResources();
		if (rect == null) {
			if (items.get(items.size() - 1) instanceof ShapeItem) {
				// The default frame: the photo fitted inside the canvas and centred in it.
				Bitmap photo = ((ShapeItem) items.get(items.size() - 1)).getBitmap();
				// Example: view 1000x500, photo 2000x2000: scale = min(0.5, 0.25) = 0.25, fit is
				// 500x500 and is offset by (250, 0).
				float scale = Math.min(getWidth() / (float) photo.getWidth(), getHeight() / (float) photo.getHeight());
				RectF fit = new RectF(0, 0, photo.getWidth() * scale, photo.getHeight() * scale);
				fit.offset((getWidth() - fit.width()) / 2, (getHeight() - fit.height()) / 2);
				((ShapeItem) items.get(items.size() - 1)).placeInRect(res, fit, true);
			}
		}
		else
		{
			if (items.get(items.size() - 1) instanceof ShapeItem)
				((ShapeItem) items.get(items.size() - 1)).placeInRect(res, rect, true);
			else if (items.get(items.size() - 1) instanceof TextItem)
				((TextItem) items.get(items.size() - 1)).layoutDefault(res, new int[]{(int) rect.left, (int) rect.top});
		}

	}

	/**
	 * When current is true only the last item is laid out at origin, and only if it is an image.
	 */
	public void placeImage(Context context, boolean current, int[] origin) {
		Resources res = context.getResources();
		if (current) {
			if (items.get(items.size() - 1) instanceof BitmapSticker)
				((BitmapSticker) items.get(items.size() - 1)).layout(res, origin);
		} else {
			// Scans from the front and stops at the first image with its border shown, the first
			// selected text, or the last item. It then lays out the item just before that one
			// (item 0 when stopping at index 0) if that item is a BitmapSticker, and returns
			// either way. Example: [sticker A, selected text B]: at i=0 A has no border and is not
			// last, at i=1 B is selected, so A is laid out at origin.
			for (int i = 0; i < items.size(); i++) {
				// Only an image is laid out; a photo (ShapeItem) neither triggers nor takes the layout.
				Object target = items.get((i != 0) ? i - 1 : i);
				if (items.get(i) instanceof BitmapSticker) {
					if (((BitmapSticker) items.get(i)).getShowBorder() || (items.size() == i + 1)) {
						if (target instanceof BitmapSticker)
							((BitmapSticker) target).layout(res, origin);
						return;
					}
				}else if (items.get(i) instanceof TextItem)
				{
					if (((TextItem) items.get(i)).isSelected() || (items.size() == i + 1)) {
						if (target instanceof BitmapSticker)
							((BitmapSticker) target).layout(res, origin);
						return;
					}
				}
			}
		}
	}
	/**
	 * Moves the most recently undone stroke back onto strokes; does nothing when redoStack is
	 * empty.
	 */
	public void redo( ) {

		if (redoStack.size() > 0) {


			strokes.add(redoStack.remove( redoStack.size() -1 ));
			invalidate();
		}
	}
	/**
	 * Moves the newest finished stroke onto redoStack; the stroke still being drawn is not
	 * affected.
	 */
	public void undo() {
		if (strokes.size() > 0 )
		{

			redoStack.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	/**
	 * Drops the item's bitmap but leaves the item in the list.
	 */
	public void resetItem(ShapeItem item) {

		item.setBitmap(null);
	}
	/**
	 * Clears the bitmap of each photo and image; text items and strokes are left as they are.
	 */
	public void releaseImages()
	{
		for (int i = 0; i < items.size(); i++) {

			if (items.get(i) instanceof ShapeItem)
			{
				((ShapeItem) items.get(i)).setBitmap(null);
			}else
			if (items.get(i) instanceof BitmapSticker) {
				((BitmapSticker) items.get(i)).setBitmap(null);

			}

		}
	}





	/**
	 * Layers, bottom to top: the background texture (only while bitmap is null), all photos, then
	 * text and images in list order, finished strokes, the stroke in progress, and the touch
	 * guides unless hideGuides is set. Because photos have their own pass, a photo never draws
	 * over text or an image, whatever the list order.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		 if (bitmap == null && texture != null)
		{
			// Fits the texture to the view width. Example: a 1600x400 texture gives ratio 4, so in
			// an 800x1000 view height is 200 and frameRect.top and frameRect.bottom both become
			// (1000 - 200) / 2 = 400. When the fitted height exceeds the view height, frameRect
			// spans the full width with top and bottom 0.
			float imageRatio = texture.getWidth() * 1.0f / texture.getHeight() * 1.0f;
			float height = (getWidth() * 1.0f) / imageRatio;
			float top = (getWidth() - height) / 2.0f;
			frameRect.top = (getHeight() - height) / 2.0f;
			frameRect.bottom = (getHeight() - height) / 2.0f;
			if ((height > getHeight() * 1.0f))
			{
				 top = (getHeight()) ;
				height = (getHeight()) ;
				frameRect.left = 0;
				frameRect.right = getWidth();
				frameRect.top = 0;
				frameRect.bottom = 0;

			}
			// The texture itself is stretched over the whole view regardless of the ratio worked
			// out above.
			Rect rect = new Rect(0,
					0,
					getWidth(),
					getHeight());
			canvas.drawBitmap(texture, null,
					rect, null);

		}



		// Size read once and used by both passes.
		int n = items.size();
		for (int i = 0; i < n; i++) {			

			try {
				// An exception while drawing one photo is swallowed so the remaining items still
				// draw.
				if (items.get(i) instanceof ShapeItem)
					((ShapeItem) items.get(i)).draw(canvas);

			}catch (Exception e)
			{

			}


		}
		for (int i = 0; i < n; i++) {


			if (items.get(i) instanceof TextItem)
			{
				((TextItem) items.get(i)).draw(canvas);
			}else
			if (items.get(i) instanceof BitmapSticker)
			{
				((BitmapSticker) items.get(i)).draw(canvas);
			}




		}


		for (Stroke stroke: strokes ) {
			stroke.draw(canvas);
		}

		if (activeStroke != null ) {
			activeStroke.draw(canvas);
		}


		if (showGuides && !hideGuides) {
			drawSelectionGuides(canvas);
		}

	}

	/**
	 * Stores the bitmap for getFrame without requesting a redraw.
	 */
	public void setFrame(Bitmap image) {
		frame = image;

	}

	/**
	 * onDraw uses it as background only while bitmap is null; no redraw is requested here.
	 */
	public void setTexture(Bitmap image) {
		texture = image;
	}

	public void setOnTapListener(OnTapListener listener) {
		tapListener = listener;
	}
	/**
	 * In freehand mode every event is consumed and the view redrawn; otherwise the event goes to
	 * the TouchTracker and its return value is passed on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (freeHandDrawMode)
		{

			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// Each press starts a fresh stroke of the current brushStyle with color and
					// brushSize. Glow also takes brushSoftness; crayon, soft, neon, pen and stamp
					// take brushDensity; tile and mosaic take the view size; stamp also takes the
					// context and a round cap. A style matching no branch starts no new stroke.
					if (brushStyle == BrushStyles.BASIC) {
						activeStroke = new SolidStroke();
						activeStroke.setColor(color);
						activeStroke.setSize(brushSize);
						activeStroke.onTouch(event);
					} else
					if (brushStyle == BrushStyles.SKETCH) {
						activeStroke = new SketchStroke();
						activeStroke.setColor(color);
						activeStroke.setSize(brushSize);
						activeStroke.onTouch(event);
					}
					else
					if (brushStyle == BrushStyles.SPRAY) {

						activeStroke = new SprayStroke();
						activeStroke.setColor(color);
						activeStroke.setSize(brushSize);
						activeStroke.onTouch(event);
					}else
					if (brushStyle == BrushStyles.MARKER) {
						activeStroke = new MarkerStroke();
						activeStroke.setColor(color);
						activeStroke.setSize(brushSize);
						activeStroke.onTouch(event);
					}else
					if (brushStyle == BrushStyles.TILE) {
						activeStroke = new TileStroke(getWidth(), getHeight());
						activeStroke.setColor(color);
						activeStroke.setSize(brushSize);
						activeStroke.onTouch(event);
					}else
					if (brushStyle == BrushStyles.MOSAIC) {
						activeStroke = new MosaicStroke(getWidth(), getHeight());
						activeStroke.setColor(color);
						activeStroke.setSize(brushSize);
						activeStroke.onTouch(event);
					}
					else
						if (brushStyle == BrushStyles.GLOW) {

							activeStroke = new GlowStroke();
							activeStroke.setColor(color);
							activeStroke.setSize(brushSize);
							activeStroke.setSoftness(brushSoftness);
							activeStroke.onTouch(event);
						}else
						if (brushStyle == BrushStyles.LINE) {

							activeStroke = new LineStroke();
							activeStroke.setColor(color);
							activeStroke.setSize(brushSize);
							activeStroke.onTouch(event);
						}else

							if (brushStyle == BrushStyles.DOTTED) {

								activeStroke = new DotStroke();
								activeStroke.setColor(color);
								activeStroke.setSize(brushSize);
								activeStroke.onTouch(event);
							}else

								if (brushStyle == BrushStyles.CALLIGRAPHY) {

									activeStroke = new CalligraphyStroke();
									activeStroke.setColor(color);
									activeStroke.setSize(brushSize);
									activeStroke.onTouch(event);
								}else

									if (brushStyle == BrushStyles.ERASER) {

										activeStroke = new EraseStroke();
										activeStroke.setColor(color);
										activeStroke.setSize(brushSize);
										activeStroke.onTouch(event);
									}else

										if (brushStyle == BrushStyles.CHALK) {

											activeStroke = new ChalkStroke();
											activeStroke.setColor(color);
											activeStroke.setSize(brushSize);
											activeStroke.onTouch(event);
										}else
											if (brushStyle == BrushStyles.WAVE) {

												activeStroke = new WaveStroke();
												activeStroke.setColor(color);
												activeStroke.setSize(brushSize);
												activeStroke.onTouch(event);
											}else


									if (brushStyle == BrushStyles.CRAYON) {

										activeStroke = new CrayonStroke();
										activeStroke.setColor(color);
										activeStroke.setSize(brushSize);
										activeStroke.setDensity(brushDensity);
										activeStroke.onTouch(event);
									}else
										if (brushStyle == BrushStyles.SOFT) {

											activeStroke = new SoftStroke();
											activeStroke.setColor(color);
											activeStroke.setSize(brushSize);
											activeStroke.setDensity(brushDensity);
											activeStroke.onTouch(event);
										}else
											if (brushStyle == BrushStyles.NEON) {

												activeStroke = new NeonStroke();
												activeStroke.setColor(color);
												activeStroke.setSize(brushSize);
												activeStroke.setDensity(brushDensity);
												activeStroke.onTouch(event);
											}else
												if (brushStyle == BrushStyles.PEN) {

													activeStroke = new PenStroke();
													activeStroke.setColor(color);
													activeStroke.setSize(brushSize);
													activeStroke.setDensity(brushDensity);
													activeStroke.onTouch(event);
												}else


												if (brushStyle == BrushStyles.STAMP) {

													activeStroke = new StampStroke(this.context);
													activeStroke.setColor(color);
													activeStroke.setSize(brushSize);
													activeStroke.setDensity(brushDensity);
													activeStroke.setCap(Paint.Cap.ROUND);
													activeStroke.onTouch(event);
												}
					break;
				// Move events feed the stroke begun on the last press and are ignored when there
				// is none.
				case MotionEvent.ACTION_MOVE :
					if (activeStroke != null) {
						activeStroke.onTouch(event);
					}
					break;
				case MotionEvent.ACTION_UP :
					if (activeStroke != null) {
						// The stroke joins strokes before it receives the up event. Clearing
						// redoStack means strokes undone earlier can no longer be redone.
						strokes.add(activeStroke);
						redoStack.clear();
						activeStroke.onTouch(event);
						activeStroke = null;
					}
					break;
			}
			invalidate();
			return true;
		}
		else {
			return touchHandler.onTouchEvent(event);
		}

	}

	/**
	 * Only strokes begun after this call use the new size; finished strokes keep their own.
	 */
	public void setBrushSize(int newSize) {
		brushSize = newSize;
		brushPaint.setStrokeWidth(newSize);
		invalidate();
	}
	public void setDrawColor(int color) {
		drawColor = color;
		// New strokes take their colour from this field.
		this.color = color;
		brushPaint.setColor(color);
		invalidate();
	}
	/**
	 * Copies style, colour, size, softness and extra from the given stroke so the next press
	 * creates strokes like it; the object must be a Stroke.
	 */
	public void setDrawingObject(Object object) {
		Stroke template = (Stroke) object;
		// The settings take effect on the next press; a stroke in progress keeps its own.
		color = template.getColor();
		brushSize = template.getSize();
		brushSoftness = template.getSoftness();
		brushDensity = template.getDensity();
		brushStyle = template.getStyle();

	}
	/**
	 * When true, touches draw strokes and no longer reach the TouchTracker, so items cannot be
	 * moved or tapped.
	 */
	public void setFreHandDrawMode(boolean mode) {
		freeHandDrawMode = mode;
	}
}
