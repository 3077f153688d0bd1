package com.elvato.game.stockmarket.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class ZoomPanView extends Widget implements Validatable {
	/**
	 * Marker centres as fractions of the bitmap's width and height, indexed like markerRects.
	 */
	protected static final float MARKER_POSITIONS[][] = 
	{ 
		{ 0.85975F, 0.64806F }, 
		{ 0.5235F, 0.36640F }, 
		{ 0.3245F, 0.65740F },
		{ 0.3075F, 0.41269F }, 
		{ 0.8525F, 0.23148F },
		{ 0.5465F, 0.08465F }
	};
	/**
	 * Tick-based durations use integer division. At 40 ticks per second: ANIMATION_STEPS 5,
	 * EASE_LENGTH 10, PULSE_FRAMES 90.
	 */
	private static final int ANIMATION_STEPS = CacheScheduler.getTicksPerSecond() / 8; // 1/8 second
	private static final int EASE_LENGTH = CacheScheduler.getTicksPerSecond() / 4; // 0.25 second
	private static final int PULSE_FRAMES = CacheScheduler.getTicksPerSecond() * 2
											+ EASE_LENGTH; 

	private boolean animating = false;
	private int animStep = 0;
	private float[] pulseScale = new float[PULSE_FRAMES];

	private int touchX;
	private int touchY;

	private long lastTapTime;
	private boolean zoomedIn = false;

	private Rect viewRect = new Rect(0, 0, 0, 0);
	private Rect srcRect = new Rect(0, 0, 0, 0);
	private Rect fullRect = new Rect(0, 0, 0, 0);
	private Rect imageRect = new Rect(0, 0, 0, 0);
	private RectF zoomRect = new RectF(0, 0, 0, 0);

	protected Rect[] markerRects = new Rect[6];
	protected boolean[] markerActive = new boolean[6];
	protected boolean[] markerPulsing = new boolean[6];
	protected int[] pulseIndex = new int[6];
	
	private float zoomRatio;
	private float slackX;
	private float slackY;
	private int panX;
	private int panY;

	private float fitScale; // ratio of view height to view width
		
	private float markerRadius;
	private int[] markerIcons;
	
	/**
	 * Construct a view to allow a user to pan and zoom around an image.
	 * @param host Parent view layout on which to draw.
	 * @param parent Parent widget to this one in the layout.
	 */
	public ZoomPanView(ElementView host, Widget parent) {
		super(host, parent);

		// initialize the markers
		for (int i = 0; i < markerRects.length; i++) {
			markerRects[i] = new Rect();
			markerActive[i] = false;
			markerPulsing[i] = false;
			pulseIndex[i] = -1;
		}
		// Marker 5 is active from construction; markers 0 to 4 start hidden until a subclass
		// activates them.
		markerActive[5] = true; // marker 5 starts active
		
		// precompute the marker pulse scale for each frame
		int constant = PULSE_FRAMES - EASE_LENGTH;
		int growTime = EASE_LENGTH*2/3;
		int peakTime = constant + growTime;
		for (int i=0; i<PULSE_FRAMES; i++) {
			if (i < constant) {
				pulseScale[i] = 0.0F;
			} else if (i < peakTime) {
				pulseScale[i] = ((float) (i-constant+1)/(growTime))*1.5F;
  		  	} else {
  		  		float t2 = (PULSE_FRAMES-peakTime);
  		  		pulseScale[i] = 1.0F + (1.0F - (float) (i-peakTime+1)/t2)/2.0F;
  		  	}
		}
		
	    // associate each marker with an icon image index
		markerIcons = new int[6];
		markerIcons[5] = 24;
		markerIcons[0] = 25;
		markerIcons[1] = 26;
		markerIcons[2] = 27;
		markerIcons[3] = 28;
		markerIcons[4] = 29;		
	}

	/**
	 * Update the bitmap layout with the widget dimensions.
	 */
	private void computeLayout() {
		// Zoomed-in source area is the widget size divided by 1.5, giving 1.5x magnification when
		// drawn into the view.
		int width = (int) ((float)getContentWidth() / 1.5F);
		int height = (int) ((float)getContentHeight() / 1.5F);
		fullRect.set(0, 0, width, height);

		// get bitmap image (or blank image if not loaded yet)
		Bitmap browse = getHost().getBitmapCache().getBitmap(0);
		if (browse != null) {
			// fit the image to the view
			width = browse.getWidth();
			// Image area keeps the view's aspect ratio. A 600x400 view with a 1200-wide bitmap
			// gives imageRect 1200x800 and fullRect 400x266.
			height = (int) (browse.getWidth() * fitScale);
			imageRect.set(0, 0, width, height);
		} else {
			// leave in blank mode
			imageRect.set(0, 0, getContentWidth(), getContentHeight());
		}

		// compute the image source area
		if (zoomedIn) {
			srcRect.set(fullRect);
		} else {
			srcRect.set(imageRect);
		}
		srcRect.offset(panX, panY);

		// Per-side change per animation step. For the example above with 5 steps, slackX =
		// (1200-400)/2/5 = 80.
		slackX = ((float) imageRect.width() - (float) fullRect.width()) / 2.0F / ANIMATION_STEPS;
		slackY = ((float) imageRect.height() - (float) fullRect.height()) / 2.0F / ANIMATION_STEPS;

		float sw = (float) srcRect.width();
		zoomRatio = (float)viewRect.width() / sw;
	}

	/**
	 * Perform the next step of the zoom animation, if in progress.
	 * @return Whether the animation is in progress or not.
	 */
	private boolean stepZoomAnimation() {
		// perform current step of the animation
		if (animating) {
			Bitmap browse = getHost().getBitmapCache().getBitmap(0);

			// animate from current zoom to target
			if (zoomedIn) {
				// shrink by a bit
				zoomRect.set(zoomRect.left + slackX, zoomRect.top + slackY,
						zoomRect.right - slackX, zoomRect.bottom - slackY);
			} else {
				if (browse != null) {
					// expand by a bit
					zoomRect.set(zoomRect.left - slackX, zoomRect.top - slackY,
							zoomRect.right + slackX, zoomRect.bottom + slackY);

					// check limits
					float maxX = (float) browse.getWidth()
							- zoomRect.width();
					float maxY = (float) browse.getHeight()
							- zoomRect.height();

					float moveX = 0.0F;
					if (zoomRect.left < 0) {
						moveX = -zoomRect.left;
					} else if (zoomRect.left > maxX) {
						moveX = maxX - zoomRect.left;
					}

					float moveY = 0.0F;
					if (zoomRect.top < 0) {
						moveY = -zoomRect.top;
					} else if (zoomRect.top > maxY) {
						moveY = maxY - zoomRect.top;
					}

					zoomRect.offset(moveX, moveY);
				}
			}
			srcRect.set((int) zoomRect.left, (int) zoomRect.top,
					(int) zoomRect.right, (int) zoomRect.bottom);
			panX = srcRect.left;
			panY = srcRect.top;

			// change the zoom ratio
			float sw = (float) srcRect.width();
			zoomRatio = (float)viewRect.width() / sw;

			animStep++;
			// On the last step, snap to the exact target size so that float truncation does not
			// leave the area off by a pixel. The pan origin is kept.
			if (animStep >= ANIMATION_STEPS) {
				animating = false;
				if (zoomedIn) {
					srcRect.set(fullRect);
				} else {
					srcRect.set(imageRect);
				}
				srcRect.offsetTo(panX, panY);
			}
		}

		return animating;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		panX = 0;
		panY = 0;
		markerRadius = (float) getContentHeight() * 0.10F;
		// fitScale must be set before computeLayout, which reads it.
		fitScale = (float) getContentHeight() / (float) getContentWidth();

		viewRect.set(getLeft(), getTop(), getRight(), getBottom());
		computeLayout();

		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		// get bitmap image (or blank image if not loaded yet)
		Bitmap browse = getHost().getBitmapCache().getBitmap(0);
		if (browse != null) {
			Paint paint = new Paint();
			paint.setColor(0xFFEFEFEF);
			paint.setFilterBitmap(true);

			// draw the image
			canvas.drawBitmap(browse, srcRect, viewRect, paint);

			// draw the locator markers
			for (int i = 0; i < 6; i++) {
				// Bitmap position minus pan, scaled by zoomRatio, gives view coordinates. With a
				// 1200-wide bitmap, pan 0 and ratio 0.5, marker 1 lands about 314 px from the
				// left.
				int cx = getLeft()
						+ (int) ((float) browse.getWidth()
								* MARKER_POSITIONS[i][0] * zoomRatio - panX
								* zoomRatio);
				int cy = getTop()
						+ (int) ((float) browse.getHeight()
								* MARKER_POSITIONS[i][1] * zoomRatio - panY
								* zoomRatio);
				int sr = (int) (markerRadius * zoomRatio);
				markerRects[i].set(cx - sr, cy - sr, cx + sr, cy + sr);
				if (markerActive[i]) {
					Bitmap immage = getHost().getBitmapCache().getBitmap(markerIcons[i]);
					
					Rect rect = new Rect(markerRects[i]);
					if (markerPulsing[i]) {
			            // pulseIndex is below PULSE_FRAMES whenever markerPulsing is set, because
			            // isValid clears the flag first.
			            int halfSx = (int) ((rect.width() * pulseScale[pulseIndex[i]]))/2;
			            int halfSy = (int) ((rect.height() * pulseScale[pulseIndex[i]]))/2;
			            int cnx = rect.left+(rect.width()/2);
			            int cny = rect.top+(rect.height()/2);
			            
			            rect.set(cnx-halfSx, cny-halfSy, cnx+halfSx, cny+halfSy);
					}

					if (immage != null)
						canvas.drawBitmap(immage, null, rect, paint);
				    else
						canvas.drawRect(rect, paint);
				}
			}
		}
	}

	@Override
	public boolean isValid() {
		// Called once per scheduler tick. Returns true while any pulse or zoom animation still
		// needs frames.
		boolean b = false;
		for (int i=0; i<markerPulsing.length; i++) {
			if (markerPulsing[i]) {
				pulseIndex[i]++;
				if (pulseIndex[i] >= PULSE_FRAMES) markerPulsing[i] = false;
				else b = true;
			}
		}

		// The zoom step is called before ||, so it always runs even when a pulse is already
		// active.
		b = stepZoomAnimation() || b;
		invalidate();
		return b;
	}

	@Override
	public boolean hitTest(int x, int y) {
		// remember the touch position for panning
		if (getBounds().contains(x, y)) {
			// The touch point is kept as the origin for the next onTouchMove delta.
			touchX = x;
			touchY = y;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void release() {
		// After release the view cannot be laid out or drawn again.
		srcRect = null;
		viewRect = null;
		fullRect = null;
		imageRect = null;
		zoomRect = null;
		for (int i=0; i<markerRects.length; i++) markerRects[i] = null;
		markerRects = null;
		markerActive = null;
		super.release();
	}
	
	@Override
	public void onTouchMove(int x, int y) {
		final Bitmap browse = getHost().getBitmapCache().getBitmap(0);
		// Panning is ignored while a zoom animation is running and before the bitmap is loaded.
		if (!animating && browse != null) {
			// scroll the view
			int maxPanX = browse.getWidth() - srcRect.width();
			int maxPanY = browse.getHeight() - srcRect.height();

			int dx = touchX - x;
			int dy = touchY - y;

			// adjust scroll distance for zoom level
			if (zoomedIn) {
				dx = (int) ((float) dx / 1.5F);
				dy = (int) ((float) dy / 1.5F);
			}

			panX += dx;
			if (panX < 0) {
				panX = 0;
			} else if (panX > maxPanX) {
				panX = maxPanX;
			}

			panY += dy;
			if (panY < 0) {
				panY = 0;
			} else if (panY > maxPanY) {
				panY = maxPanY;
			}
			if (zoomedIn) {
				srcRect.set(fullRect);
				srcRect.offsetTo(panX, panY);
			} else {
				srcRect.set(imageRect);
				srcRect.offsetTo(panX, panY);
			}

			touchX = x;
			touchY = y;

			invalidate();
		}
	}

	@Override
	public Object onTouchUp(int x, int y) {
		if (getBounds().contains(x, y)) {
			long time = System.currentTimeMillis();
			// Two releases within 350 ms form a double tap. Resetting lastTapTime stops a third
			// tap from counting as another one.
			if (time - lastTapTime <= 350L) {
				// double tap, so zoom animation
				lastTapTime = 0L;
				toggleZoom();
			} else {
				lastTapTime = time;
			}
		}
		return null;
	}

	/**
	 * Perform the toggling of zoom level.
	 */
	public void toggleZoom() {
		// enable animation for zooming
		if (zoomedIn) {
			zoomedIn = false;
		} else {
			zoomedIn = true;
		}
		animating = true;
		animStep = 0;
		// The animation starts from the currently shown area.
		zoomRect.set(srcRect);

		// schedule the repeating zoom animation
		CacheScheduler.getInstance().add(this);
	}
}
