/*
 * Draws a photo scaled to fit the view and lets a closed outline be built over it, either point by
 * point from a timed script or from touches, then hands the outline, its bounds and its points to
 * an OnActionListener. The outline lives in edgePath in view coordinates: startPath and addPoint
 * extend it for traced modes, while updateEdgePath rebuilds heart, star, circle and square shapes
 * from bounds on each draw. onDraw recomputes clippingRect from the photo's aspect ratio every
 * frame, and tracing, touches and the loupe all read it, so no cut can start before a first draw.
 * initialize must run before drawing, since it loads the photo and sets up the edge paint. Paste
 * items in images are drawn over the photo in two passes and moved through the TouchTracker
 * callbacks implemented here.
 */
package com.km.photos.cutcollage.helpview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.photos.cutcollage.CutActivity.CutMode;
import com.km.photos.cutcollage.Prefs;
import com.km.photos.cutcollage.R;
import com.km.photos.cutcollage.framescollages.TouchTracker;
import com.km.photos.cutcollage.framescollages.TouchTracker.TouchState;
import com.km.photos.cutcollage.k.BitmapSticker;
import com.km.photos.cutcollage.k.ImageItem;
import com.km.photos.cutcollage.k.ImageItem.Placement;
import com.km.photos.cutcollage.k.TextSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut and paste canvas. As the help demo it cuts its own photo along a scripted path; given a
 * photo with loadBitmap it is the cut view of CutActivity (a traced path, a smart-cut band, or a
 * circle or square dragged out, with a loupe while Prefs.isCutChecked) and the paste view of
 * StickerActivity (items moved, scaled and rotated through TouchTracker).
 */
public class HelpCutView extends View implements TouchTracker.TouchCallback {


	private static final int DEFAULT_COLOR = Color.parseColor("#37343b");
	/**
	 * Minimum move, in view pixels on either axis, before addPoint records another point, so a
	 * slow drag does not flood the path and the points list.
	 */
	private static final float TOUCH_STEP = 4F;
	// Bits of cutFlags: rotation allowed, and x/y scaled separately.
	private static final int FLAG_ROTATION = 1;
	private static final int FLAG_SEPARATE_SCALE = 2;
	/**
	 * Paddings only shrink the star's box; all four are set to 0 here, so the star uses the full
	 * bounds.
	 */
	private int paddingBottom;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	/**
	 * Translucent yellow (alpha 153 of 255) that initialize makes the draw color and the edge
	 * stroke color.
	 */
	public final int highlightColor;
	/**
	 * View rectangle the photo is drawn into; null until onDraw or getViewSizeImage first computes
	 * it, and replaced on every draw.
	 */
	public Rect clippingRect;
	/**
	 * 30 dp converted to pixels and truncated; it sets the edge stroke, the brush size given to
	 * BitmapCache, and half the loupe radius.
	 */
	public float strokeWidth;
	private Context context;
	private Bitmap canvasBitmap;
	/**
	 * Offsets of the fitted photo inside the view; its left and top feed clippingRect.
	 */
	public RectF imageRect;
	private Rect sizeRect;
	private boolean hasTexture;
	private int drawColor;
	private boolean cutEnabled;
	private boolean needsScaleInit;
	/**
	 * Factor from script or touch coordinates to view pixels: onDraw sets it to the photo width
	 * over 480 for the demo, loadBitmap sets 1.
	 */
	private float scale;
	/**
	 * Integer view positions of the traced path, passed to the listener along with the path.
	 */
	private List<Point> points;
	private BitmapDrawable textureDrawable;
	private Bitmap thumbBitmap;
	private Bitmap sourceBitmap;
	private Bitmap secondaryBitmap;
	private OnActionListener actionListener;
	private Paint edgePaint;
	private Path edgePath;
	private CutMode cutMode;
	private Paint fillPaint;
	private Bitmap shadowBitmap;
	private Paint xfermodePaint;
	private Path tempPath;
	private Bitmap edgeImage;
	private boolean useEdgeImage;
	private Paint linePaint;
	/**
	 * View position of the last accepted point, the reference TOUCH_STEP is measured from.
	 */
	private float lastX;
	private float lastY;
	private Bitmap overlayBitmap;
	private boolean gridVisible;
	private Handler handler;
	private Runnable previewRunnable;
	private int screenWidth;
	/**
	 * Index into the demo script; -1 before the first tick, so the first run draws step 0.
	 */
	private int previewStep;
	/**
	 * True for cut mode; false for paste mode, where touches go to touchTracker and no edge path
	 * is drawn.
	 */
	private boolean mode;
	/**
	 * Paste items in drawing order; the last is topmost, and bringToFront moves an item to the
	 * end.
	 */
	private ArrayList<Object> images;
	private TouchState touchState;
	private TouchTracker touchTracker;
	// Set by loadBitmap: the photo to show in place of the demo photo, and touches taken.
	private Bitmap photo;
	private boolean touchEnabled;
	private boolean magnify;
	private Bitmap glassBitmap;
	/**
	 * Where a shape drag began; bounds spans from here to the current finger.
	 */
	private PointF shapeStart = new PointF();
	/**
	 * Last touch in view coordinates, the point the loupe enlarges.
	 */
	private PointF touchPoint = new PointF();
	/**
	 * For shapes, the box the outline is fitted to; after completePath, the bounds of the closed
	 * path.
	 */
	private RectF bounds;
	private int cutFlags;
	/**
	 * Point completePath draws a last line to before closing: the first traced point, or a shape's
	 * centre set by save.
	 */
	PointF currentPoint;

	/**
	 * Adds a black background on top of the two-argument constructor chain.
	 */
	public HelpCutView(Context context) {
		this(context, null);

		setBackgroundColor(Color.BLACK);
		this.context = context;
	}

	public HelpCutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}

	/**
	 * Sets defaults only; the photo and the edge paint's style and color come later from
	 * initialize.
	 */
	public HelpCutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		images = new ArrayList<>();
		points = new ArrayList<>();

		edgePaint = new Paint();
		touchState = new TouchState();
		touchTracker = new TouchTracker(this);
		new PointF();
		currentPoint = new PointF();
		bounds = new RectF();
		gridVisible = true;
		cutFlags = FLAG_ROTATION;
		linePaint = new Paint();
		mode = true;
		imageRect = new RectF();
		cutMode = CutMode.FREE_FORM;
		edgePath = new Path();
		tempPath = new Path();
		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;

		handler = new Handler();
		// On a display with density 2, 30 dp gives a 60 px stroke.
		strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		highlightColor = Color.argb(153, 255, 255, 0);
		Color.argb(178, 0, 200, 0);
		Color.argb(178, 200, 0, 0);
		drawColor = 0;
		// Lets the first onDraw that has a clippingRect set the demo scale and start the script.
		needsScaleInit = true;
		scale = 0f;
		cutEnabled = true;
		useEdgeImage = false;
		previewStep = -1;
		// Advances the scripted preview path every 100 ms.
		previewRunnable = new Runnable() {
			@Override
			public void run() {
				// Each tick draws one step and schedules the next, so the loop runs until
				// stopPreview; steps past 52 match no case and only redraw.
				previewStep++;
				getPreviewCanvasBitmap();
				handler.postDelayed(previewRunnable, 100);
			}
		};
		this.context = context;
	}

	/**
	 * A FREE_FORM or SMART_CUT path is not reset here, so it keeps the traced points. Every other
	 * shape is rebuilt from bounds on each draw.
	 */
	private void updateEdgePath() {
		if (cutMode != CutMode.FREE_FORM && cutMode != CutMode.SMART_CUT) {
			edgePath.reset();
		}
		// Bounds are truncated to whole pixels before the shape is fitted.
		Rect rect = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		if (cutMode == CutMode.HEART) {
			// The heart is drawn in a 130 x 120 unit box. For example, the 300 x 300 bounds set by
			// setCutMode give sx = 2.31 and sy = 2.5.
			int width = rect.width();
			int height = rect.height();
			float sx = width * 1f / 130 * 1f;
			float sy = height * 1f / 120 * 1f;
			// The outline starts at the top notch (65, 20), sweeps over the left lobe down to the
			// point at (65, 120), and back up the right lobe to the notch.
			edgePath.moveTo(rect.left + 65 * sx, rect.top + 20 * sy);
			edgePath.cubicTo(rect.left + 65 * sx, rect.top + 17 * sy, rect.left
					+ 60 * sx, rect.top + 5 * sy, rect.left + 45 * sx, rect.top
					+ 5 * sy);

			edgePath.cubicTo(rect.left + 0 * sx, rect.top + 5 * sy, rect.left
					+ 0 * sx, rect.top + 42.5f * sy, rect.left + 0 * sx, rect.top
					+ 42.5f * sy);

			edgePath.cubicTo(rect.left + 0 * sx, rect.top + 80 * sy, rect.left
					+ 20 * sx, rect.top + 102 * sy, rect.left + 65 * sx, rect.top
					+ (120 * sy));

			edgePath.cubicTo(rect.left + 110 * sx, rect.top + 102 * sy, rect.left
					+ 130 * sx, rect.top + 80 * sy, rect.left + 130 * sx, rect.top
					+ (42.5f * sy));
			edgePath.cubicTo(rect.left + 130 * sx, rect.top + 42.5f * sy, rect.left
					+ 130 * sx, rect.top + 5 * sy, rect.left + 90 * sx, rect.top
					+ 5 * sy);

			edgePath.cubicTo(rect.left + 75 * sx, rect.top + 5 * sy, rect.left
					+ 65 * sx, rect.top + 17 * sy, rect.left + 65 * sx, rect.top
					+ 20 * sy);
			edgePath.close();

		} else if (cutMode == CutMode.STAR) {

			// The star is sized by the smaller side so it stays regular in a non-square box; its
			// top point is at the top centre of bounds, and the path visits the five points in
			// star order, crossing itself.
			int width = rect.width(), height = rect.height();
			int minPad = Math.min(width - paddingLeft - paddingRight, height
					- paddingTop - paddingBottom);
			// With the 300 x 300 bounds from setCutMode, minPad is 300, edge about 97, edge2 about
			// 37 and edge3 about 115, so the side points sit about 152 px either side of centre
			// and 115 px down, and the lower points 97 px either side at 300 px down.
			double radius01 = minPad
					/ Math.cos(Math.toRadians(18))
					/ (2 + Math.cos(Math.toRadians(72))
							+ Math.cos(Math.toRadians(72)));
			double edge = Math.tan(Math.toRadians(18)) * minPad;
			double edge2 = radius01 * Math.cos(Math.toRadians(72));
			double edge3 = radius01 * Math.sin(Math.toRadians(72));
			int centerX = rect.left + (width / 2);
			int centerY = rect.top;
			edgePath.moveTo(centerX, centerY);
			edgePath.lineTo((int) (centerX + edge), (int) (centerY + minPad));
			edgePath.lineTo((int) (centerX - edge2 - edge3), (int) (centerY + edge3));
			edgePath.lineTo((int) (centerX + edge2 + edge3), (int) (centerY + edge3));
			edgePath.lineTo((int) (centerX - edge), (int) (centerY + minPad));
			edgePath.lineTo(centerX, centerY);
			edgePath.close();

		} else if (cutMode == CutMode.CIRCLE) {

			// Only the width sets the radius, so the circle is centred in the box with a diameter
			// equal to its width.
			float width = rect.width();
			float height = rect.height();
			this.edgePath.addCircle(rect.left + width / 2, rect.top + height / 2,
					width / 2, Path.Direction.CW);

		} else if (cutMode == CutMode.SQUARE) {
			this.edgePath.addRect(new RectF(rect), Path.Direction.CW);
		}
	}

	/**
	 * Draws green rings around the first two pointers, radius 40 times pressure (20 px at pressure
	 * 0.5), and a line between them when two are down; nothing while no finger is down.
	 */
	private void drawGuides(Canvas canvas) {
		if (!touchState.isDown()) {
			return;
		}

		linePaint.setColor(Color.GREEN);
		linePaint.setStrokeWidth(1);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);

		float[] xs = this.touchState.getXs();
		float[] ys = this.touchState.getYs();
		float[] radii = this.touchState.getPressures();
		int num = Math.min(this.touchState.getNumPoints(), 2);

		for (int i = 0; i < num; i++) {
			canvas.drawCircle(xs[i], ys[i], 2 * radii[i] * 10 * 2, linePaint);
		}

		if (num == 2) {
			linePaint.setStrokeWidth(2);
			canvas.drawLine(xs[0], ys[0], xs[1], ys[1], linePaint);
		}
	}

	/**
	 * Points are given in image coordinates. The path and the points list receive them scaled and
	 * offset into view coordinates. A point is added only when its view position moves at least
	 * TOUCH_STEP in x or in y from lastX/lastY.
	 */
	private void addPoint(float x, float y) {
		// For example, with scale 1.5 and clippingRect.left 0, x 200 maps to 300; if lastX is 298
		// and y barely moved, the 2 px step is under TOUCH_STEP and the point is dropped.
		float dx = Math.abs(x * scale + clippingRect.left - lastX);
		float dy = Math.abs(y * scale + clippingRect.top - lastY);
		if ((dx >= TOUCH_STEP) || (dy >= TOUCH_STEP)) {
			edgePath.lineTo(x * scale + clippingRect.left,
					y * scale + clippingRect.top);

			lastX = x * scale + clippingRect.left;
			lastY = y * scale + clippingRect.top;
			points.add(new Point((int) lastX, (int) lastY));
		}
	}

	/**
	 * Begins a path at a point in image coordinates, or, if edgePath already has content, just
	 * extends it through addPoint. A fresh start clears points, resets the path and makes the
	 * start the point completePath will close back to.
	 */
	private void startPath(float x, float y) {
		if (!edgePath.isEmpty()) {
			addPoint(x, y);

		} else {
			points.clear();
			points.add(new Point((int) (x * scale + clippingRect.left), (int) (y * scale + clippingRect.top)));
			edgePath.reset();
			edgePath.moveTo(x * scale + clippingRect.left,
					y * scale + clippingRect.top);

			lastX = x * scale + clippingRect.left;
			lastY = y * scale + clippingRect.top;
			currentPoint.x = lastX;
			currentPoint.y = lastY;
			tempPath.reset();
		}
	}

	/**
	 * TouchTracker callback; moving the item to the list end makes it topmost in findObjectAt and
	 * drawn last in its pass. A null item only copies the touch state and redraws.
	 */
	@Override
	public void bringToFront(Object item, TouchState touchState) {
		this.touchState.set(touchState);
		if (item != null) {
			this.images.remove(item);
			this.images.add(item);
		}
		invalidate();
	}

	/**
	 * Fills the Placement with the item's centre, scale and rotation. FLAG_SEPARATE_SCALE is clear
	 * in the cutFlags this class sets, so one uniform scale is passed as the mean of x and y, e.g.
	 * 1.2 and 0.8 give 1.0; FLAG_ROTATION is set, so rotation is passed. Any item that is neither
	 * sticker type is cast to ImageItem.
	 */
	@Override
	public void drawObject(Object item, Placement ir) {
		if (item instanceof TextSticker) {
			final TextSticker ti = (TextSticker) item;
			ir.setTransformWithFlags(ti.getCenterX(), ti.getCenterY(),
					(cutFlags & FLAG_SEPARATE_SCALE) == 0,
					(ti.getScaleX() + ti.getScaleY()) / 2,
					(cutFlags & FLAG_SEPARATE_SCALE) != 0,
					ti.getScaleX(), ti.getScaleY(),
					(cutFlags & FLAG_ROTATION) != 0,
					ti.getRotation());
		} else if (item instanceof BitmapSticker) {
			final BitmapSticker ei = (BitmapSticker) item;
			ir.setTransformWithFlags(ei.getCenterX(), ei.getCenterY(),
					(cutFlags & FLAG_SEPARATE_SCALE) == 0,
					(ei.getScaleX() + ei.getScaleY()) / 2,
					(cutFlags & FLAG_SEPARATE_SCALE) != 0,
					ei.getScaleX(), ei.getScaleY(),
					(cutFlags & FLAG_ROTATION) != 0,
					ei.getRotation());
		} else {
			final ImageItem ei = (ImageItem) item;
			ir.setTransformWithFlags(ei.getCenterX(), ei.getCenterY(),
					(cutFlags & FLAG_SEPARATE_SCALE) == 0,
					(ei.getScaleX() + ei.getScaleY()) / 2,
					(cutFlags & FLAG_SEPARATE_SCALE) != 0,
					ei.getScaleX(), ei.getScaleY(),
					(cutFlags & FLAG_ROTATION) != 0,
					ei.getRotation());
		}
	}

	@Override
	public void forwardTap(Object item, TouchState touchState) {
		// setOnActionListener must have been called before any tap arrives.
		this.actionListener.onItemTouched(item, touchState);
	}

	@Override
	public void dragObject(Object item, TouchState state) {
	}

	// The items here have no icon handles.
	@Override
	public boolean selectObjectAt(TouchState state) {
		return false;
	}

	@Override
	public boolean startDragAt(TouchState state) {
		return false;
	}

	@Override
	public boolean tapObjectAt(TouchState state) {
		return false;
	}

	@Override
	public boolean transformObject(Object item, Placement ir, TouchState ts) {
		// Applies the placement TouchTracker computed, redraws only when the item accepted it, and
		// returns that result. Items that are neither BitmapSticker nor ImageItem are cast to
		// TextSticker.
		this.touchState.set(ts);
		boolean applied;
		if (item instanceof BitmapSticker) {
			applied = ((BitmapSticker) item).applyState(ir);
		} else if (item instanceof ImageItem) {
			applied = ((ImageItem) item).applyState(ir);
		} else {
			applied = ((TextSticker) item).applyPlacement(ir);
		}
		if (applied) {
			invalidate();
		}
		return applied;
	}

	/**
	 * Items are searched from the end of the list, which is the topmost. Text and stroke items are
	 * checked before any ImageItem, so they win when both contain the point.
	 */
	@Override
	public Object findObjectAt(TouchState touch) {
		float x = touch.getX();
		float y = touch.getY();
		int num = this.images.size();
		Object item;
		for (int i = num - 1; i >= 0; i--) {
			item = this.images.get(i);
			if (item instanceof TextSticker) {
				if (((TextSticker) item).containsPoint(x, y)) {
					return item;
				}
			} else {
				if (item instanceof BitmapSticker) {
					if (((BitmapSticker) item).containsPoint(x, y)) {
						return item;
					}
				}
			}
		}

		// Reached only when no sticker contains the point; ImageItems are tried topmost first, and
		// null means the touch hit nothing.
		for (int i = num - 1; i >= 0; i--) {
			item = this.images.get(i);
			if (item instanceof ImageItem) {
				if (((ImageItem) item).containsPoint(x, y)) {
					return item;
				}
			}
		}
		return null;
	}

	public Bitmap getBitmap() {
		// The photo currently shown, or null before initialize or after recycleBitmaps.
		return this.sourceBitmap;
	}

	public Rect getClippingRect() {
		return this.clippingRect;
	}

	public CutMode getCutMode() {
		return this.cutMode;
	}

	public int getDrawColor() {
		return this.drawColor;
	}

	public Path getEdgePath() {
		// The live path object, so a caller's changes show on the next draw.
		return this.edgePath;
	}

	public ArrayList<Object> getImages() {
		// The live item list, in drawing order.
		return this.images;
	}

	// Draws one point of the scripted demo cut per step, then completes the path.
	public void getPreviewCanvasBitmap() {

		switch (this.previewStep) {
			case 0:
				// Step 0 finds the path empty and starts afresh, so this point becomes
				// currentPoint, the point the cut closes to.
				PreviewPoint pp = new PreviewPoint(211, 56, 12, 8);
				startPath(pp.getX(), pp.getY());
				break;
			case 1:
				pp = new PreviewPoint(198, 83, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 2:
				pp = new PreviewPoint(200, 102, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 3:
				pp = new PreviewPoint(204, 126, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 4:
				pp = new PreviewPoint(198, 141, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 5:
				pp = new PreviewPoint(180, 138, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 6:
				// Repeats step 5's point, so addPoint drops it as a zero move.
				pp = new PreviewPoint(180, 138, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 7:
				pp = new PreviewPoint(162, 142, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 8:
				pp = new PreviewPoint(145, 171, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 9:
				pp = new PreviewPoint(138, 208, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 10:
				pp = new PreviewPoint(132, 271, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 11:
				pp = new PreviewPoint(132, 288, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 12:
				pp = new PreviewPoint(157, 338, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 13:
				pp = new PreviewPoint(142, 371, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 14:
				pp = new PreviewPoint(144, 402, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 15:
				pp = new PreviewPoint(152, 438, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 16:
				pp = new PreviewPoint(168, 475, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 17:
				pp = new PreviewPoint(190, 506, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 18:
				pp = new PreviewPoint(205, 543, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 19:
				pp = new PreviewPoint(201, 566, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 20:
				pp = new PreviewPoint(200, 608, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 21:
				pp = new PreviewPoint(205, 658, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 22:
				pp = new PreviewPoint(211, 709, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 23:
				pp = new PreviewPoint(195, 745, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 24:
				pp = new PreviewPoint(190, 766, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 25:
				pp = new PreviewPoint(187, 775, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 26:
				pp = new PreviewPoint(202, 811, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 27:
				pp = new PreviewPoint(207, 819, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 28:
				pp = new PreviewPoint(204, 843, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 29:
				pp = new PreviewPoint(251, 839, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 30:
				pp = new PreviewPoint(260, 775, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 31:
				pp = new PreviewPoint(272, 711, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 32:
				pp = new PreviewPoint(291, 645, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 33:
				pp = new PreviewPoint(291, 588, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 34:
				pp = new PreviewPoint(291, 536, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 35:
				pp = new PreviewPoint(307, 482, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 36:
				pp = new PreviewPoint(320, 422, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 37:
				pp = new PreviewPoint(311, 382, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 38:
				pp = new PreviewPoint(317, 323, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 39:
				pp = new PreviewPoint(322, 242, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 40:
				pp = new PreviewPoint(330, 208, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 41:
				pp = new PreviewPoint(322, 192, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 42:
				pp = new PreviewPoint(312, 172, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 43:
				pp = new PreviewPoint(304, 156, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 44:
				pp = new PreviewPoint(300, 132, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 45:
				pp = new PreviewPoint(307, 103, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 46:
				pp = new PreviewPoint(305, 89, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 47:
				pp = new PreviewPoint(292, 56, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 48:
				pp = new PreviewPoint(272, 32, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 49:
				pp = new PreviewPoint(242, 25, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 50:
				pp = new PreviewPoint(227, 33, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 51:
				pp = new PreviewPoint(210, 63, 12, 8);
				addPoint(pp.getX(), pp.getY());
				break;
			case 52:
				// Closes the path back to the start and, if cutting is enabled and the outline
				// spans over 10 px each way, reports it to the listener.
				completePath();
				break;

		}
		// Every step redraws, including steps that add nothing.
		invalidate();
	}

	/**
	 * Renders the whole view, stickers and outline included, into a new view-sized bitmap; a zero
	 * width or height makes createBitmap throw.
	 */
	public Bitmap getTextureBitmap() {
		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		draw(canvas);
		return bm;
	}

	/**
	 * Draws only the photo, fitted as in onDraw, into a view-sized ARGB_4444 bitmap, leaving the
	 * rest transparent, and updates clippingRect on the way. Without a photo the bitmap stays
	 * empty.
	 */
	public Bitmap getViewSizeImage() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
		Canvas newcan = new Canvas(bitmap);
		if (sourceBitmap != null) {
			float ar = sourceBitmap.getWidth() * 1.0f
					/ sourceBitmap.getHeight() * 1.0f;
			// For a 1000 x 500 photo in a 1080 x 1920 view, ar is 2, clipHeight 540 and clipWidth
			// 1080, placed 690 px down; a 500 x 1000 photo gives clipHeight 2160 > 1920, so it
			// switches to 1920 high and 960 wide, 60 px in from the left.
			float clipHeight = getWidth() * 1.0f / ar;
			float clipWidth = getWidth();
			imageRect.top = (getHeight() - clipHeight) / 2;
			imageRect.bottom = (getHeight() - clipHeight) / 2;
			if (clipHeight > getHeight() * 1.0f) {
				clipHeight = getHeight();
				clipWidth = getHeight() * 1.0f * ar;
				imageRect.left = (getWidth() - clipWidth) / 2;
				imageRect.right = (getWidth() - clipWidth) / 2;
				imageRect.top = 0;
				imageRect.bottom = 0;
			}
			clippingRect = new Rect((int) imageRect.left, (int) imageRect.top,
					(int) (clipWidth + imageRect.left),
					(int) (clipHeight + imageRect.top));
			newcan.clipRect(clippingRect);
			newcan.drawBitmap(sourceBitmap, null, clippingRect, null);
		}
		return bitmap;
	}

	/**
	 * Does nothing while sourceBitmap is set, so loadBitmap clears that field first. It loads the
	 * loupe frame and the photo (the given one or the demo one), sets up the edge paint, and
	 * replaces edgePath and tempPath with new objects, so a path taken earlier from getEdgePath is
	 * no longer the drawn one.
	 */
	public void initialize() {
		if (sourceBitmap == null) {
			// Shares the stroke width as a brush size through a static field of BitmapCache.
			lib.image.cache.BitmapCache.brushSize = (int) strokeWidth;
			this.drawColor = this.highlightColor;

			screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;

			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Color.BLACK);

			glassBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.glass);
			sourceBitmap = photo != null ? photo : BitmapFactory.decodeResource(getResources(), R.drawable.model2);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			new Rect();
			// A square of two thirds of the screen width, e.g. 720 x 720 on a 1080 px wide screen.
			sizeRect = new Rect(0, 0, (int) (screenWidth / 1.5f),
					(int) (screenWidth / 1.5f));

			new Rect(0, 0, sizeRect.width(), sizeRect.height());
			canvasBitmap = Bitmap.createBitmap(sizeRect.width(), sizeRect.height(), Bitmap.Config.ARGB_8888);
			new Canvas(canvasBitmap);

			// Forces FREE_FORM, which is why loadBitmap saves and restores the mode around this
			// call.
			this.cutMode = CutMode.FREE_FORM;
			this.edgePath = new Path();
			this.tempPath = new Path();

			// Round joins and caps keep the wide traced stroke smooth at corners and ends.
			edgePaint.setStrokeWidth(strokeWidth);
			edgePaint.setStyle(Paint.Style.STROKE);
			edgePaint.setAntiAlias(true);
			edgePaint.setDither(true);
			edgePaint.setStrokeJoin(Paint.Join.ROUND);
			edgePaint.setStrokeCap(Paint.Cap.ROUND);
			edgePaint.setColor(this.drawColor);

			xfermodePaint = new Paint();
			xfermodePaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
			invalidate();
		}
	}

	public boolean isMode() {
		return this.mode;
	}

	/**
	 * Frees each held bitmap that is still live and nulls its field, so a second call is harmless;
	 * with sourceBitmap null, onDraw draws no photo.
	 */
	public void recycleBitmaps() {

		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
			shadowBitmap.recycle();
			shadowBitmap = null;
		}
		if (secondaryBitmap != null && !secondaryBitmap.isRecycled()) {
			secondaryBitmap.recycle();
			secondaryBitmap = null;
		}
		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			thumbBitmap.recycle();
			thumbBitmap = null;
		}
		if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}

	}

	/**
	 * An empty path only shows the msg_select_some_Area toast. Otherwise a last line to
	 * currentPoint closes the trace at its start, bounds becomes the path's bounds, and the
	 * listener gets them only when cutting is enabled and both sides exceed 10 px; a 10 x 50
	 * outline shows the toast instead.
	 */
	public void completePath() {
		if ((edgePath == null) || (edgePath.isEmpty())) {
			Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();
			return;
		}

		this.edgePath.lineTo(this.currentPoint.x, this.currentPoint.y);
		this.edgePath.close();
		// false measures control points, so curves may give a box somewhat larger than the drawn
		// shape.
		this.edgePath.computeBounds(bounds, false);

		this.tempPath.reset();
		if (this.cutEnabled) {
			float width = bounds.width();
			float height = bounds.height();
			if ((width > 10) && (height > 10)) {
				actionListener.onCutPathCompleted(bounds, edgePath, points);
			} else {
				Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Draws one of three backgrounds: a supplied edge image in place of everything else, a tiled
	 * texture, or the fitted photo with the current outline in cut mode. Over the last two it
	 * draws the items clipped to the photo area, then touch guides and the loupe.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (useEdgeImage) {
			canvas.drawBitmap(edgeImage, 0, 0, new Paint());
		} else {

			if (hasTexture) {
				if (textureDrawable != null) {
					// The texture tiles over the whole canvas, not just the photo area.
					textureDrawable.setBounds(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
					textureDrawable.draw(canvas);
				}

			} else {
				if (sourceBitmap != null) {

					// Recomputed every frame, so a size change refits the photo and moves
					// clippingRect.
					float ar = sourceBitmap.getWidth() * 1.0f
							/ sourceBitmap.getHeight() * 1.0f;
					float clipHeight = getWidth() * 1.0f / ar;
					float clipWidth = getWidth();
					imageRect.top = (getHeight() - clipHeight) / 2;
					imageRect.bottom = (getHeight() - clipHeight) / 2;
					if (clipHeight > getHeight() * 1.0f) {
						clipHeight = getHeight();
						clipWidth = getHeight() * 1.0f * ar;
						imageRect.left = (getWidth() - clipWidth) / 2;
						imageRect.right = (getWidth() - clipWidth) / 2;
						imageRect.top = 0;
						imageRect.bottom = 0;
					}
					clippingRect = new Rect((int) imageRect.left,
							(int) imageRect.top, (int) (clipWidth + imageRect.left),
							(int) (clipHeight + imageRect.top));
					canvas.drawBitmap(sourceBitmap, null, clippingRect, null);
					linePaint.setColor(Color.BLUE);
				}

				if (isMode()) {

					// A shape's outline is rebuilt from bounds right before drawing; traced paths
					// are left as they are.
					updateEdgePath();
					canvas.drawPath(edgePath, edgePaint);
				}
			}

			int num = this.images.size();
			canvas.save();
			// The clip applies only when the photo area is over 10 px wide; otherwise items may
			// draw anywhere.
			if ((this.clippingRect != null)
					&& (this.clippingRect.width() > 10)) {
				canvas.clipRect(this.clippingRect);
			}

			// ImageItems are drawn in a pass of their own before text and stroke items, so they
			// always sit beneath them. Any exception thrown while drawing one is ignored.
			for (int i = 0; i < num; i++) {
				try {
					if (this.images.get(i) instanceof ImageItem) {
						((ImageItem) this.images.get(i)).draw(canvas);
					}
				} catch (Exception e) {
				}
			}

			// Second pass: text and bitmap stickers, in list order, so later ones cover earlier
			// ones.
			for (int i = 0; i < num; i++) {
				if (this.images.get(i) instanceof TextSticker) {
					((TextSticker) this.images.get(i)).draw(canvas);

				} else if (this.images.get(i) instanceof BitmapSticker) {
					((BitmapSticker) this.images.get(i)).draw(canvas);
				}
			}
			canvas.restore();

			if (gridVisible) {
				drawGuides(canvas);
			}
			// The loupe needs both an active cut touch and a photo.
			if (magnify && sourceBitmap != null) {
				drawMagnifier(canvas);
			}
		}

		// The preview is scripted for a 480 px wide image; start it once the image rect is known.
		if (needsScaleInit && clippingRect != null) {
			// With a photo drawn 720 px wide, scale is 1.5, so the script's x of 211 lands 316.5
			// px from the photo's left; clearing needsScaleInit posts the script only once.
			this.scale = this.clippingRect.width() / 480f;
			handler.post(previewRunnable);
			needsScaleInit = false;
		}
	}

	/**
	 * The demo takes no touches. With a photo or texture shown, paste mode hands them to the TouchTracker;
	 * cut mode traces the path (free form and smart cut) or drags out the shape's bounds (circle,
	 * square and the other shapes), and lifting the finger completes the cut.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return false;
		}
		if (!isMode()) {
			return touchTracker.onTouchEvent(event);
		}
		// Cut touches need the photo rectangle from a first draw.
		if (clippingRect == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		boolean traced = cutMode == CutMode.FREE_FORM || cutMode == CutMode.SMART_CUT;
		touchPoint.set(x, y);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The loupe shows for the whole gesture only if the preference is on at
				// touch-down.
				magnify = Prefs.isCutChecked(context);
				if (traced) {
					// Reset first so startPath always begins a new trace instead of extending the
					// last one.
					edgePath.reset();
					// Coordinates are made relative to the photo; with scale 1, startPath and
					// addPoint add clippingRect back, so the path sits under the finger.
					startPath(x - clippingRect.left, y - clippingRect.top);
				} else {
					shapeStart.set(x, y);
					// A zero-size box that the drag then widens.
					bounds = new RectF(x, y, x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (traced) {
					addPoint(x - clippingRect.left, y - clippingRect.top);
				} else {
					// min and max keep bounds ordered whichever way the finger drags; from (300,
					// 400) to (200, 500) gives left 200, top 400, right 300, bottom 500.
					bounds = new RectF(Math.min(shapeStart.x, x), Math.min(shapeStart.y, y),
							Math.max(shapeStart.x, x), Math.max(shapeStart.y, y));
				}
				// The lift point is recorded first, then save closes and reports the cut.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					magnify = false;
					save();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture hides the loupe but keeps the partial path.
				magnify = false;
				break;
		}
		invalidate();
		// Returning true claims the gesture, so Android keeps sending its move and up events here.
		return true;
	}

	/**
	 * Shows the touched part of the photo twice as large in a round loupe in a top corner, away
	 * from the finger.
	 */
	private void drawMagnifier(Canvas canvas) {
		// The radius is twice the stroke width, e.g. 120 px for a 60 px stroke; the loupe sits 10
		// px in from the top-left and moves to the top-right while the finger is within 3r of the
		// top-left corner.
		float r = strokeWidth * 2;
		float cx = r + 10;
		float cy = r + 10;
		if (touchPoint.x < 3 * r && touchPoint.y < 3 * r) {
			cx = getWidth() - r - 10;
		}
		Path loupe = new Path();
		loupe.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(loupe);
		canvas.drawColor(Color.BLACK);
		// Scaling by 2 about the loupe centre, then translating so the touch point lands on that
		// centre, shows the area of radius r/2 around the finger doubled.
		canvas.scale(2, 2, cx, cy);
		canvas.translate(cx - touchPoint.x, cy - touchPoint.y);
		canvas.drawBitmap(sourceBitmap, null, clippingRect, null);
		canvas.drawPath(edgePath, edgePaint);
		canvas.restore();
		// The frame is drawn after restore, so the circular clip does not cut it.
		if (glassBitmap != null) {
			canvas.drawBitmap(glassBitmap, null, new RectF(cx - r, cy - r, cx + r, cy + r), null);
		}
	}

	/**
	 * Shows the given photo instead of the demo photo and takes touches; no demo runs.
	 */
	public void loadBitmap(Bitmap bitmap) {
		photo = bitmap;
		// Cleared so initialize loads the new photo instead of returning early.
		sourceBitmap = null;
		// No demo: onDraw will not post the script, and scale 1 keeps touch coordinates unscaled.
		needsScaleInit = false;
		scale = 1f;
		touchEnabled = true;
		CutMode mode = cutMode;
		initialize();
		setCutMode(mode);
	}

	/**
	 * Completes the cut: a shape takes its outline from its current bounds first.
	 */
	public void save() {
		if (cutMode != CutMode.FREE_FORM && cutMode != CutMode.SMART_CUT && edgePath != null) {
			updateEdgePath();
			// completePath draws its last line to currentPoint, so for a shape that point is the
			// centre of bounds rather than a traced start.
			currentPoint.set(bounds.centerX(), bounds.centerY());
		}
		completePath();
	}

	/**
	 * The view-size image (as getViewSizeImage) with everything outside the closed cut path
	 * transparent.
	 */
	public Bitmap getViewSizeCroppedImage() {
		Bitmap viewImage = getViewSizeImage();
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Clipping to the outline before drawing leaves pixels outside it transparent; an empty
		// path clips everything, giving a fully transparent bitmap. The intermediate image is
		// recycled once copied.
		canvas.clipPath(edgePath);
		canvas.drawBitmap(viewImage, 0, 0, null);
		viewImage.recycle();
		return bitmap;
	}

	/** Adds an item (BitmapSticker, TextSticker or ImageItem); positionItems places it. */
	public void addItem(Object item) {
		// No redraw here, unlike removeItem.
		images.add(item);
	}

	public void removeItem(Object item) {
		images.remove(item);
		invalidate();
	}

	public boolean hasStickers() {
		// Counts every item, ImageItems included.
		return !images.isEmpty();
	}

	/**
	 * Lays out the newest item (newestOnly) or every item with the given top-left corner.
	 */
	public void positionItems(Context context, boolean newestOnly, int[] topLeft) {
		Resources res = context.getResources();
		// With newestOnly the loop starts at the last index and runs once; on an empty list it
		// starts at -1 and the i >= 0 test stops it at once. ImageItems are laid out without the
		// corner.
		for (int i = newestOnly ? images.size() - 1 : 0; i >= 0 && i < images.size(); i++) {
			Object item = images.get(i);
			if (item instanceof BitmapSticker) {
				((BitmapSticker) item).layout(res, topLeft);
			} else if (item instanceof TextSticker) {
				((TextSticker) item).layoutDefault(res, topLeft);
			} else if (item instanceof ImageItem) {
				((ImageItem) item).layout(res);
			}
		}
	}

	public void setBackgroundTexture(int resId) {
		// The texture replaces the photo in onDraw and also enables touches; no outline is drawn
		// while it is set.
		this.hasTexture = true;
		this.touchEnabled = true;
		this.textureDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(getResources(), resId));
		this.textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		invalidate();
	}

	public void setCutEnable(boolean enable) {
		this.cutEnabled = enable;
	}

	public void setCutMode(CutMode mode) {
		// Starts a new outline by dropping the old path. FREE_FORM gets empty bounds; any other
		// mode, SMART_CUT included, gets a 300 x 300 box at (100, 300).
		this.cutMode = mode;
		edgePath.reset();

		if (mode == CutMode.FREE_FORM) {
			bounds.setEmpty();
		}

		if (mode != CutMode.FREE_FORM) {
			bounds = new RectF(100, 300, 400, 600);
		}

		invalidate();
	}

	public void setDrawColor(int color) {
		this.drawColor = color;
		edgePaint.setColor(color);
	}

	public void setEdgeImg(Bitmap edge) {
		// useEdgeImage is never cleared again in this class, so from now on onDraw shows only this
		// bitmap at the top-left.
		this.edgeImage = edge;
		this.useEdgeImage = true;
		invalidate();
	}

	public void setMode(boolean editMode) {
		// Takes effect on the next touch and draw; nothing is invalidated here.
		this.mode = editMode;
	}

	public void setOnActionListener(OnActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void stopPreview() {
		// Removes the pending script tick, which stops the loop since each tick schedules the
		// next.
		handler.removeCallbacks(previewRunnable);
	}

	/**
	 * Receives a finished cut, with the closed path itself rather than a copy and the traced
	 * points, and taps forwarded from TouchTracker.
	 */
	public interface OnActionListener {
		void onCutPathCompleted(RectF bounds, Path edgePath, List<Point> points);

		void onItemTouched(Object item, TouchState touchState);
	}
}
