/*
 * Provides an eraser canvas: finger strokes cut transparent areas out of an image that can also be
 * panned, pinch-zoomed and rotated. In erase mode, touches are gathered into a Path in screen
 * coordinates. When a stroke ends, finishStroke bakes it into new bitmaps, mapping the path back
 * through the inverse pan, zoom and rotation, and pushes the result to BitmapHistory for undo and
 * redo. The current image is held in a static field and mirrored into BitmapCache and
 * FlippedBitmapHolder, so every swap, reset or detach updates or recycles those shared references
 * together. setBitmaps needs a measured view, which is why onSizeChanged fires the load listener
 * once.
 */
package com.km.photos.cutcollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.image.cache.BitmapCache;
import com.km.photos.cutcollage.flip.FlippedBitmapHolder;

import java.util.ArrayList;

/**
 * Touch input is routed by two flags: neither zoomMode nor effectMode means erasing, zoomMode
 * alone means pan, pinch and rotate, and effectMode ignores touches.
 */
public class EraseView extends View implements RotationGesture.RotationListener, PinchScaleGesture.ScaleListener {

	private static final int DEFAULT_ERASER_WIDTH = 50;

	static {
		// Parsed once at class load; the result is not kept.
		Color.parseColor("#37343b");
	}

	private Paint	tilePaint;
	private BitmapHistory	bitmapHistory;


	public boolean isZoomMode() {
		return zoomMode;
	}

	public float getScale() {
		return scale;
	}

	public float getXTranslate() {
		return xTranslate;
	}

	public float getYTranslate() {
		return yTranslate;
	}

	/**
	 * Both redo and undo point the static effectBitmap, BitmapCache.originalBitmap and
	 * FlippedBitmapHolder.bitmap at the one restored bitmap, so later strokes bake from that
	 * state; a null state still redraws.
	 */
	public void redo() {
		if (bitmapHistory.canRedo()) {
			Bitmap state = bitmapHistory.redo();
			if (state != null) {
				effectBitmap = state;
				BitmapCache.originalBitmap = effectBitmap;
				FlippedBitmapHolder.bitmap = BitmapCache.originalBitmap;
				System.gc();
			}
			invalidate();
		}
	}

	public void undo() {
		if (bitmapHistory.canUndo()) {
			Bitmap state = bitmapHistory.undo();
			if (state != null) {
				effectBitmap = state;
				BitmapCache.originalBitmap = effectBitmap;
				FlippedBitmapHolder.bitmap = BitmapCache.originalBitmap;
				System.gc();
			}
			invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Recycles the bitmaps shared through static holders before the view goes away; BitmapCache
	 * entries are also nulled so nothing draws a recycled bitmap.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (effectBitmap != null) {
			effectBitmap.recycle();
		}
		if (BitmapCache.originalBitmap != null) {
			BitmapCache.originalBitmap.recycle();
			BitmapCache.originalBitmap = null;
		}
		if (BitmapCache.effectBitmap != null) {
			BitmapCache.effectBitmap.recycle();
			BitmapCache.effectBitmap = null;
		}
		System.gc();
		super.onDetachedFromWindow();
	}

	private Bitmap maskBitmap;

	private Paint strokePaint;
	private Path strokePath, cursorPath;
	private int strokeWidth = DEFAULT_ERASER_WIDTH;
	private float	lastX, lastY, rawX, rawY, exactX, exactY;
	private float	scale, xTranslate, yTranslate;
	private Context				context;
	/**
	 * Finished strokes waiting to be baked; finishStroke clears this list right after baking, so
	 * between gestures it is empty.
	 */
	private ArrayList<EraseStroke> strokes = new ArrayList<EraseStroke>();
	private int					strokeMode	= 0;
	private Paint				backgroundPaint;

	private Bitmap		glassBitmap, loupeBitmap;
	private Rect				sourceRect, loupeRect, loupeBounds;
	private boolean				loupeLeft = true;

	private Canvas				loupeCanvas;
	public boolean				zoomMode;
	boolean						previewMode;
	private RotationGesture		rotationGesture;

	private OnLoadedListener			loadListener;
	/**
	 * Static, so the image outlives this view and is shared by every EraseView instance.
	 */
	private static Bitmap				effectBitmap;
	Paint						maskPaint;
	private boolean				effectMode	= false;
	private float				zoomScale	= 1.0f;
	/**
	 * Committed rotation; gestureRotation is the live angle of the current two-finger gesture and
	 * is folded in here on ACTION_UP.
	 */
	private float				rotationAngle	= 0;

	private float				gestureRotation		= 0;
	private PinchScaleGesture		scaleGesture;
	private float				panX				= 0;
	private float				panY				= 0;
	private boolean				loupeVisible		= false;
	private float				loupeScale			= 1.0f;
	int							pointerCount		= 0;
	private float				lastTouchX, lastTouchY;
	private float				deltaX, deltaY;
	private boolean				panning;
	private int screenWidth;

	public EraseView(final Context context) {
		super(context);
		this.context = context;
		initialize(context);
		rotationGesture =  new RotationGesture(this);
		scaleGesture = new PinchScaleGesture(this);
		
	}

	public EraseView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize(context);
		rotationGesture =  new RotationGesture(this);
		scaleGesture = new PinchScaleGesture(this);
		
	}

	public EraseView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize(context);
		rotationGesture =  new RotationGesture(this);
		scaleGesture = new PinchScaleGesture(this);
		
	}

	/**
	 * Only enlarges: it returns when the bitmap is at least as wide or as tall as the view.
	 * Example: view 1080x1920, bitmap 540x800 gives widthRatio 2 and heightRatio 2.4; 800*2 = 1600
	 * fits in 1920, so zoomScale becomes 2, and the pinch detector starts from that scale.
	 */
	private void fitEffectToView() {
		
		if (effectBitmap.getWidth() >= getWidth()||effectBitmap.getHeight() >= getHeight()) {
			return;
		}
		float screenWidth = getWidth() * 1.f;
		float screenHeight = getHeight() * 1.f;
		float bitW = effectBitmap.getWidth() * 1.f;
		float bitH = effectBitmap.getHeight() * 1.f;
		float heightRatio = screenHeight / bitH;
		float widthRatio = screenWidth / bitW;
		if (bitH * widthRatio <= screenHeight) {
			zoomScale=widthRatio;
		} else {
			zoomScale=heightRatio;
		}
		scaleGesture.setScale(zoomScale);

	}

	private void drawMask(Canvas canvas) {
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		}
	}

	/**
	 * Maps the raw touch into bitmap space by undoing onDraw's transform: the pan is subtracted,
	 * then the point is rotated back and scaled by 1/zoomScale about the view centre. Example:
	 * 1000x1000 view, no pan or rotation, zoomScale 2, touch (700,500) becomes (600,500).
	 */
	private void getExactTouchPoint() {
		exactX = rawX - panX;
		exactY = rawY - panY;

		Matrix mat = new Matrix();
		mat.postRotate(
				360f - (rotationAngle + gestureRotation), getWidth() / 2,
				getHeight() / 2);
		mat.postScale(1 / zoomScale, 1 / zoomScale,
				getWidth() / 2, getHeight() / 2);

		float[] touchPoint = { exactX, exactY };
		mat.mapPoints(touchPoint);

		exactX = touchPoint[0];
		exactY = touchPoint[1];

	}

	/**
	 * Changes the given path in place: offset first, then rotation and scale about the same pivot.
	 */
	private void transformPath(Path path, float rotate, float translateX,
			float translateY, float scale, float pivotX, float pivotY) {
		
		path.offset(translateX, translateY, path);
		Matrix mat = new Matrix();
		mat.postRotate(rotate, pivotX, pivotY);
		mat.postScale(scale, scale, pivotX, pivotY);
		path.transform(mat);
	}

	/**
	 * Each MOVE adds only the change since the previous event to panX/panY, so the image follows
	 * the finger without jumping.
	 */
	private void handlePan(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = e.getX();
			lastTouchY = e.getY();
			panning = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (panning) {
				deltaX = e.getX() - lastTouchX;
				deltaY = e.getY() - lastTouchY;
				panX += deltaX;
				panY += deltaY;


				lastTouchX = e.getX();
				lastTouchY = e.getY();
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			lastTouchX = 0;
			lastTouchY = 0;
			deltaX = deltaY = 0;
			panning = false;
			break;
		}
	}

	/**
	 * Clearing panning means a pinch stops the one-finger pan until a new single-finger down
	 * restarts it.
	 */
	private void setZoomScale(float zoomScale) {
		panning = false;
		this.zoomScale = zoomScale;
	}

	@SuppressLint("NewApi")
	private void initialize(Context context) {
		// The loupe size below is taken from the display width, not from this view's width.
		screenWidth=context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		this.bitmapHistory = new BitmapHistory(getContext());
		this.context = context;
		strokePath = new Path();
		cursorPath = new Path();

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
		// CLEAR with a transparent colour makes the stroke remove pixels instead of painting them.
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		strokePaint.setColor(Color.TRANSPARENT);
		
		setPreviewMode(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 // A software layer keeps the CLEAR and SRC_IN modes compositing against this view's
			 // own pixels.
			 setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.BLACK);
		glassBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.glass);
		sourceRect = new Rect();
		// Square loupe of half the screen width minus 20, e.g. 1080 px wide gives 520x520; left
		// stays 0 until drawLoupe first places it.
		loupeRect = new Rect(0, 0, screenWidth/2 - 20, screenWidth/2 - 20);
		loupeBounds = new Rect(0, 0, loupeRect.width(), loupeRect.height());

		loupeBitmap = Bitmap.createBitmap(loupeRect.width(),
				loupeRect.height(), Bitmap.Config.ARGB_8888);
		loupeCanvas = new Canvas(loupeBitmap);
		
		Bitmap tileBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tr_tile);
	    tilePaint = new Paint();
	    tilePaint.setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
	    
	    maskPaint = new Paint();
	    // SRC_IN keeps the overlay only where the destination already has alpha, so it never shows
	    // in erased areas.
	    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	private void extendStroke(float x, float y) {
		strokePath.lineTo(x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * Resetting cursorPath here starts the loupe's cursor trail fresh with each stroke.
	 */
	private void startStroke(float x, float y) {
		strokePath.reset();
		strokePath.moveTo(x, y);
		lastX = x;
		lastY = y;
		cursorPath.reset();
	}

	/**
	 * The finished stroke is baked into new bitmaps. effectBitmap and originalBitmap are rebuilt,
	 * and the flipped copy only if one exists. Only after that is the result pushed to history and
	 * the stroke list emptied, so each history entry already contains every erase done so far.
	 */
	private void finishStroke() {
		strokePath.lineTo(lastX, lastY);
		strokes.add(new EraseStroke(strokePath, strokeWidth, strokeMode,
				strokePaint));
		strokePath = new Path();
		effectBitmap = getErasedBitmap();

		BitmapCache.originalBitmap = getOrignalErasedBitmap();
		if (FlippedBitmapHolder.bitmap != null) {
			FlippedBitmapHolder.bitmap = getFlipedErasedBitmap();
		}
		System.gc();
		bitmapHistory.push(effectBitmap);
		strokes.clear();
		invalidate();
		cursorPath.reset();
	}

	@Override
	public void onRotationChanged(RotationGesture detector) {
		// Rotation and scale callbacks only take effect in zoom mode; in erase mode, gesture data
		// is ignored.
		if (isZoomMode()) {
			panning = false;
			gestureRotation = detector.getAngle();
			invalidate();
		}
	}

	@Override
	public void onScaleChanged(PinchScaleGesture detector) {
		if (isZoomMode()) {
			setZoomScale(detector.getScale());
			invalidate();
		}
	}

	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
		// Preview paints strokes opaque light grey instead of clearing; leaving preview restores
		// the CLEAR mode set in initialize.
		if (previewMode) {
			strokePaint.setXfermode(null);
			strokePaint.setColor(Color.parseColor("#e5e5e5"));

		} else {
			strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			strokePaint.setColor(Color.TRANSPARENT);
			strokePaint.setMaskFilter(null);
		}
	}

	public void drawLoupe(Canvas canvas) {

		// left == 0 marks a loupe never placed; it goes 20 px from the left edge, centred
		// vertically.
		if (loupeRect.left == 0)
			loupeRect.offsetTo(20, canvas.getHeight() / 2
					- loupeRect.height() / 2);

		if ((getWidth() / 2) < loupeRect.right) {
			loupeLeft = true;
		} else if ((getWidth() / 2) > loupeRect.left) {
			loupeLeft = false;
		}

		// When the finger is inside the loupe, it is moved to the left slot if loupeLeft is set,
		// otherwise to the right slot, 20 px from that edge.
		if (loupeRect.contains((int) rawX, (int) rawY) && loupeLeft) {
			loupeRect.offsetTo(20, canvas.getHeight() / 2
					- loupeRect.height() / 2);
		}

		if (loupeRect.contains((int) rawX, (int) rawY) && !loupeLeft) {
			loupeRect.offsetTo(canvas.getWidth() - (loupeRect.width() + 20),
					canvas.getHeight() / 2 - loupeRect.height() / 2);
		}

		// Integer width/4 is the half-side of the sampled square. Example: width 520 gives half
		// 130, so a 260 px square is drawn into 520 px, a 2x magnification that the *2 factors
		// below match.
		int half = (int) (loupeRect.width() / 4 * loupeScale);
		sourceRect = new Rect((int) exactX - half, (int) exactY - half,
				(int) exactX + half, (int) exactY + half);
		Paint loupePaint = new Paint();
		loupePaint.setAntiAlias(true);

		// The loupe is cleared, filled with an opaque circle, then each SRC_IN layer is clipped to
		// that circle.
		loupeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		loupeCanvas.drawCircle(loupeBounds.centerX(), loupeBounds.centerY(),
				loupeBounds.width() / 2, loupePaint);

		loupePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		if (effectBitmap != null && !effectBitmap.isRecycled()) {
			loupeCanvas.drawBitmap(effectBitmap, sourceRect, loupeBounds,
					loupePaint);
		}

		Paint scalePaint = new Paint(strokePaint);
		scalePaint
				.setStrokeWidth(strokeWidth * (1f / loupeScale) * 2 / zoomScale);
		scalePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		float curPointX = exactX * 2;
		float curPointY = exactY * 2;

		if (cursorPath.isEmpty()) {
			cursorPath.moveTo(curPointX, curPointY);
		} else {
			cursorPath.lineTo(curPointX, curPointY);
		}

		// The trail is stored in magnified bitmap coordinates; it is shifted so the current point
		// sits at the loupe centre for drawing, then shifted back so the next point can be
		// appended.
		cursorPath.offset(-(curPointX), -(curPointY));

		cursorPath.offset(loupeRect.width() / 2, loupeRect.width() / 2);
		loupeCanvas.drawPath(cursorPath, scalePaint);
		cursorPath.offset(-(loupeRect.width() / 2), -(loupeRect.width() / 2));

		cursorPath.offset(curPointX, curPointY);

		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			loupeCanvas.drawBitmap(maskBitmap, sourceRect, loupeBounds,
					maskPaint);
		}

		if (glassBitmap != null && !glassBitmap.isRecycled()) {
			loupeCanvas.drawBitmap(glassBitmap, null, loupeBounds, null);
		}

		// The tiled circle is drawn under the loupe, so erased pixels show the tile pattern
		// instead of the view behind.
		canvas.drawCircle(loupeRect.centerX(), loupeRect.centerY(),
				loupeRect.width() / 2, tilePaint);

		canvas.save();
		// The loupe content is rotated like the image so it matches the on-screen orientation.
		canvas.rotate(rotationAngle + gestureRotation, loupeRect.centerX(),
				loupeRect.centerY());
		if (loupeBitmap != null && !loupeBitmap.isRecycled()) {
			canvas.drawBitmap(loupeBitmap, null, loupeRect, null);
		}
		canvas.restore();

	}

	public void recycleBitmaps() {
		if (glassBitmap != null) {
			glassBitmap.recycle();
		}
		if (loupeBitmap != null) {
			loupeBitmap.recycle();
		}
		if (effectBitmap != null) {
			effectBitmap.recycle();
		}
		if (BitmapCache.originalBitmap != null) {
			BitmapCache.originalBitmap.recycle();
			BitmapCache.originalBitmap = null;
		}
		if (BitmapCache.effectBitmap != null) {
			BitmapCache.effectBitmap.recycle();
			BitmapCache.effectBitmap = null;
		}
		System.gc();

	}

	/**
	 * Produces a new view-sized ARGB_4444 bitmap: the current image, then the pending strokes
	 * mapped into bitmap space, then the mask on top. Widths are divided by zoomScale, so a 50 px
	 * screen stroke at zoomScale 2 clears 25 bitmap pixels, matching what was seen.
	 */
	public Bitmap getErasedBitmap() {
		Bitmap dst = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas dstCanvas = new Canvas(dst);
		if (effectBitmap != null && !effectBitmap.isRecycled()) {
			dstCanvas.drawBitmap(effectBitmap, 0, 0, null);
		}
		// This is the shared strokePaint, not a copy, so its width is restored to strokeWidth
		// before returning.
		Paint strokeScalePaint = strokePaint;

		for (EraseStroke stroke : strokes) {
			Path strokePath = stroke.getPath();
			strokeScalePaint.setStrokeWidth(stroke.getWidth() * (1f / zoomScale));

			

			// Only the committed rotationAngle is undone here, which is enough because strokes are
			// made outside zoom mode after any gesture rotation has been folded in.
			transformPath(strokePath, 360f - (rotationAngle), -panX, -panY,
					1f / zoomScale,dstCanvas.getWidth() / 2,
					dstCanvas.getHeight() / 2);

			dstCanvas.drawPath(strokePath, strokeScalePaint);
		}

		strokeScalePaint.setStrokeWidth(strokeWidth * (1f / zoomScale));

		transformPath(strokePath,  360f - (rotationAngle), -panX, -panY,
				1f / zoomScale,dstCanvas.getWidth() / 2,
				dstCanvas.getHeight() / 2);

		dstCanvas.drawPath(strokePath, strokeScalePaint);

		strokeScalePaint.setStrokeWidth(strokeWidth);

		drawMask(dstCanvas);
		return dst;
	}

	/**
	 * Same baking onto the flipped image, but the paths are drawn in their stored coordinates
	 * without transformPath.
	 */
	public Bitmap getFlipedErasedBitmap() {

		Bitmap dst = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas dstCanvas = new Canvas(dst);
		if (FlippedBitmapHolder.bitmap != null
				&& !FlippedBitmapHolder.bitmap.isRecycled()) {
			dstCanvas.drawBitmap(FlippedBitmapHolder.bitmap, 0, 0, null);
		}

		Paint strokeScalePaint = strokePaint;
		for (EraseStroke stroke : strokes) {
			Path strokePath = stroke.getPath();
			strokeScalePaint.setStrokeWidth(stroke.getWidth() * (1f / zoomScale));
			dstCanvas.drawPath(strokePath, strokeScalePaint);
		}

		strokeScalePaint.setStrokeWidth(strokeWidth * (1f / zoomScale));
		dstCanvas.drawPath(strokePath, strokeScalePaint);
		strokeScalePaint.setStrokeWidth(strokeWidth);

		drawMask(dstCanvas);
		return dst;
	}

	/**
	 * Same baking onto BitmapCache.originalBitmap, with the paths drawn as stored and widths
	 * divided by zoomScale.
	 */
	public Bitmap getOrignalErasedBitmap() {
		Bitmap dst = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas dstCanvas = new Canvas(dst);
		if (BitmapCache.originalBitmap != null
				&& !BitmapCache.originalBitmap.isRecycled()) {
			dstCanvas.drawBitmap(BitmapCache.originalBitmap, 0, 0, null);
		}
		for (EraseStroke stroke : strokes) {
			strokePaint.setStrokeWidth(stroke.getWidth() * (1f / zoomScale));
			dstCanvas.drawPath(stroke.getPath(), strokePaint);
		}
		strokePaint.setStrokeWidth(strokeWidth * (1f / zoomScale));
		dstCanvas.drawPath(strokePath, strokePaint);
		strokePaint.setStrokeWidth(strokeWidth);

		drawMask(dstCanvas);
		return dst;
	}

	public float getRotationAngle() {
		return rotationAngle;
	}

	public boolean isEffectMode() {
		return effectMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// In erase mode, the image is drawn under the pan, zoom and rotation, while live strokes
		// are drawn in raw screen coordinates, where the touches were recorded.
		if (!zoomMode && effectBitmap != null && !effectBitmap.isRecycled()) {

			canvas.save();
			canvas.translate(panX, panY);
			canvas.scale(zoomScale, zoomScale,
					canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.rotate(rotationAngle + gestureRotation,
					canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			
			
			canvas.drawBitmap(effectBitmap, 0, 0, null);
			canvas.restore();
			
			canvas.save();
			// Translate 0, scale 1 and rotate 0 leave the canvas untransformed for the
			// screen-space strokes.
			canvas.translate(0, 0);
			canvas.scale(1, 1, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
			canvas.rotate(0, canvas.getWidth() / 2,
					canvas.getHeight() / 2);

			for (EraseStroke stroke : strokes) {
				stroke.draw(canvas);

			}
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(strokePath, strokePaint);
			// The mask is drawn again under the image transform so that it lines up with the
			// bitmap and not with the screen.
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				canvas.save();

			canvas.translate(panX, panY);
			canvas.scale(zoomScale, zoomScale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.rotate(rotationAngle + gestureRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
			canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
			
				canvas.restore();
			}
			
			canvas.restore();
		} else {
			// In zoom mode, strokes and mask share the image transform.
			if (effectBitmap != null && !effectBitmap.isRecycled() && zoomMode) {

				canvas.save();
				canvas.translate(panX, panY);
				canvas.scale(zoomScale, zoomScale,
						canvas.getWidth() / 2,
						canvas.getHeight() / 2);
				canvas.rotate(rotationAngle + gestureRotation,
						canvas.getWidth() / 2,
						canvas.getHeight() / 2);

				canvas.drawBitmap(effectBitmap, 0, 0, null);

				for (EraseStroke stroke : strokes) {
					stroke.draw(canvas);

				}
				strokePaint.setStrokeWidth(strokeWidth);
				canvas.drawPath(strokePath, strokePaint);
				
				drawMask(canvas);

				canvas.restore();

			}
		}

		// The loupe is shown only during an erase stroke with the magnifier setting on; the touch
		// point is mapped first because drawLoupe samples at exactX/exactY.
		if (loupeVisible && !zoomMode) {

			getExactTouchPoint();
			drawLoupe(canvas);

		}

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// The listener fires once, on the first positive size, then is dropped, so later resizes
		// do not reload the bitmaps.
		if (w > 0 && h > 0) {
			if (loadListener != null) {
				loadListener.onLoaded();
				loadListener = null;
			}

		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		pointerCount = event.getPointerCount();
		// Always returning true keeps the view receiving the whole gesture after ACTION_DOWN.
		if (!isZoomMode() && !isEffectMode()) {
			rawX = event.getX();
			rawY = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(rawX, rawY);
				if (ToolSettings.isMagnifierEnabled(getContext())) {
					loupeVisible = true;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				extendStroke(rawX, rawY);
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				loupeVisible = false;
				// A cancelled gesture is baked like a normal lift, so partial strokes are kept.
				finishStroke();
				break;
			}

		} else if (isZoomMode() && !isEffectMode()) {
			// Both detectors see every event so that pinch and rotation can run at the same time.
			rotationGesture.onTouchEvent(event);
			scaleGesture.onTouchEvent(event);
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				gestureRotation = 0;
				if (pointerCount <= 1) {
					handlePan(event);
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				pointerCount = event.getPointerCount();
				// Once a second finger is down, MOVE events are left to the detectors so that
				// panning does not fight the pinch.
				if (pointerCount > 1) {
					return true;
				}
				handlePan(event);
			}
				break;
			case MotionEvent.ACTION_UP:

				lastTouchX = 0;
				lastTouchY = 0;
				// Folding the gesture angle into rotationAngle makes the next gesture start from
				// the current orientation.
				rotationAngle += gestureRotation;
				gestureRotation = 0;
				break;
			}

		}

		return true;
	}

	public void resetAll() {
		// Empties the history and recycles every shared image reference, including the flipped
		// copy, leaving nothing to draw until new bitmaps are set.
		bitmapHistory.clear(context);
		if (effectBitmap != null && !effectBitmap.isRecycled()) {
			effectBitmap.recycle();
			effectBitmap = null;
		}
		if (BitmapCache.originalBitmap != null) {
			BitmapCache.originalBitmap.recycle();
			BitmapCache.originalBitmap = null;
		}
		if (BitmapCache.effectBitmap != null) {
			BitmapCache.effectBitmap.recycle();
			BitmapCache.effectBitmap = null;
		}

		if (FlippedBitmapHolder.bitmap != null) {
			FlippedBitmapHolder.bitmap.recycle();
			FlippedBitmapHolder.bitmap = null;
		}
		System.gc();
	}

	public void clearStrokes() {
		strokePath.reset();
		strokes.clear();
	}

	public void setAutoMode(boolean isAutoMode) {

	}

	/**
	 * Both bitmaps are scaled to the current view size, so this needs a measured view; the initial
	 * state is pushed to history so that undo can return to it.
	 */
	public void setBitmaps(Bitmap original, Bitmap overlay) {
		effectBitmap = original;
		effectBitmap = BitmapScaler.scale(effectBitmap, getWidth(),
				getHeight());
		maskBitmap = overlay;

		if (maskBitmap != null) {
			maskBitmap = BitmapScaler.scale(maskBitmap, getWidth(),
					getHeight());
		}
		fitEffectToView();
		// BitmapCache.originalBitmap and BitmapCache.effectBitmap both start as the same object as
		// effectBitmap.
		BitmapCache.originalBitmap = BitmapCache.effectBitmap = effectBitmap;
		bitmapHistory.push(effectBitmap);

		invalidate();

	}

	public void setEffectBitmap(Bitmap effectBitmap) {

		this.effectBitmap = effectBitmap;
		bitmapHistory.push(effectBitmap);
		invalidate();
	}

	public void setEffectMode(boolean effectMode) {
		this.effectMode = effectMode;
	}

	public void setLoadListener(OnLoadedListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * The argument is not read; the mask is recycled and dropped, so later draws and bakes skip
	 * it.
	 */
	public void setOriginalBmp(Object object) {

		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			System.gc();
		}
		maskBitmap = null;
	}

	public void setStrokeWidth(int width) {
		strokeWidth = width;
	}

	/**
	 * Switching modes only redraws; pan, zoom and rotation values are kept.
	 */
	public void setZoom(boolean isZoomOn) {
		this.zoomMode = isZoomOn;
		invalidate();
	}

}
