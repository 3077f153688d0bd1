/*
 * Draws the main menu as a fixed layout whose positions and sizes are fractions of the content
 * width or height: three cropped background images split by dividers, three text labels, two
 * logos, two social icons and a sliding banner. setBounds computes all these rectangles and must
 * run before draw uses them. Touch handling takes two steps: hitTest records which target was
 * pressed, and onTouchUp returns the matching MenuItem only if the release lands on that same
 * target, then clears the choice. release recycles every decoded bitmap and drops all references.
 */
package com.elvato.game.stockmarket.widgets.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elvato.cache.CacheScheduler;
import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.layout.ColorElement;
import com.elvato.game.stockmarket.layout.EllipsizedLabel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

import java.io.File;

/**
  * Represents the top level screen (main menu) for the game
  */
public class MainMenuScreen extends ColorElement {
	
	/**
	 * Fractions of content height where horizontal dividers sit; one entry splits the screen into
	 * two row bands.
	 */
	private static final float[] dividerRows = {
		0.5f
	};
	
	/**
	 * Per row band, fractions of content width for vertical dividers: the top band has none and
	 * the bottom band is split once. drawDividers indexes this by band, so it needs exactly one
	 * more entry than dividerRows.
	 */
	private static final float[][] dividerColumns = {
		{ /* None */ },
		{ 0.6284584f }
	};
	
	/**
	 * Label positions as {x, y} fractions: x is the left edge, and y, shifted down a quarter of
	 * the text size in setBounds, becomes the label's bottom edge. The two logo entries are
	 * top-left corners.
	 */
	private static final float[] startItemPos = {0.6296875f, 0.35740740740740740740740740740741f};
	private static final float[] recordsItemPos = {0.6296875f, 0.45185185185185185185185185185185f};
	private static final float[] tutorialItemPos = {0.365625f, 0.95370370370370370370f};
	private static final float[] logoPos = {0.034896f, 0.03055555555555555555555555555556f};	
	private static final float[] smallLogoPos = {0.919271f, 0.79629629629629629629629629629630f};
	
	/**
	 * Target pressed in the last hitTest; onTouchUp reads it and resets it to EMPTY.
	 */
	private MenuChoice		selection = MenuChoice.EMPTY;

	private Typeface		font;		
	
	private EllipsizedLabel	startItem;
	private EllipsizedLabel	recordsItem;
	private EllipsizedLabel	tutorialItem;
	
	private Bitmap			logoBitmap;
	private Rect			logoBounds = new Rect();
	private Bitmap			smallLogoBitmap;
	private Rect			creditsBounds = new Rect();	
	
	private Bitmap			facebookBitmap;
	private Rect			facebookBounds = new Rect();
	private Bitmap			youtubeBitmap;
	private Rect			youtubeBounds = new Rect();
	
	private SlidingBanner	banner;
	private Bitmap			promptBitmap;
	
	private int itemTextSize;
	private int itemPadding;
	
	/**
	 * For each background, Src receives the bitmap crop from computeCrop and Dst is the screen
	 * area it fills.
	 */
	private Bitmap bgBitmap1;
	private Rect bgSrc1 = new Rect();
	private Rect bgDst1 = new Rect();
	private Bitmap bgBitmap2;
	private Rect bgSrc2 = new Rect();
	private Rect bgDst2 = new Rect();
	private Bitmap bgBitmap3;
	private Rect bgSrc3 = new Rect();
	private Rect bgDst3 = new Rect();

	public MainMenuScreen(ElementView host, Widget parent) {
		super(0xff202040, host, parent);
		
		font = Typeface.createFromAsset(host.getContext().getAssets(), "OpenSans-Bold.ttf");		
		
		startItem = new EllipsizedLabel(host, this);		
		startItem.setPadding(0, 5);
		startItem.setAlign(Paint.Align.RIGHT);
		startItem.setColor(0xffebebeb);
		startItem.setTypeface(font);
		// Left empty here; updateResumeLabel supplies the real text.
		startItem.setText("");
		
		recordsItem = new EllipsizedLabel(host, this);
		recordsItem.setPadding(0, 5);
		recordsItem.setAlign(Paint.Align.RIGHT);
		recordsItem.setColor(0xffebebeb);
		recordsItem.setTypeface(font);
		recordsItem.setText("Employee Records");
		
		tutorialItem = new EllipsizedLabel(host, this);		
		tutorialItem.setPadding(0, 5);
		tutorialItem.setAlign(Paint.Align.RIGHT);
		tutorialItem.setColor(0xffebebeb);
		tutorialItem.setTypeface(font);
		tutorialItem.setText("Tutorial");
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// Higher inSampleSize decodes at lower resolution: 2 halves each dimension and 4 quarters
		// it, cutting bitmap memory by four or sixteen on devices with a memory class below 64 or
		// 32 MB.
		if(DeviceInfo.memoryClassMb >= 64) {
			options.inSampleSize = 1;
		}
		else if(DeviceInfo.memoryClassMb >= 32) {
			options.inSampleSize = 2;
		}
		else {
			options.inSampleSize = 4;
		}
		
		logoBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.logo_nobck_ttl, options);
		smallLogoBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.arroyo_logo_small_notext, options);

		bgBitmap1 = BitmapFactory.decodeResource(host.getResources(), R.drawable.img_menu_bckgnd1, options);
		bgBitmap2 = BitmapFactory.decodeResource(host.getResources(), R.drawable.img_menu_bckgnd2, options);
		bgBitmap3 = BitmapFactory.decodeResource(host.getResources(), R.drawable.img_menu_bckgnd3, options);
		
		facebookBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.logo_facebook, options);
		youtubeBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.logo_youtube, options);
		promptBitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.img_sm_prompt, options);
		// The banner draws promptBitmap, but this screen recycles it in release.
		banner = new SlidingBanner(promptBitmap, host, this);		
	}

	/**
	 * Writes into dst the largest region of the bitmap whose aspect ratio matches src, placed at
	 * the given corner or centred, so drawing that region into src fills it without distortion.
	 * Callers here pass the on-screen rectangle as src and receive the bitmap crop in dst. Null
	 * arguments or zero heights leave dst untouched.
	 */
	private static void computeCrop(Bitmap bitmap, Rect src, Rect dst, Anchor side) {
		if(bitmap == null || src == null || dst == null || side == null || src.height() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		
		float canvasRatio = (float)src.width() / (float)src.height();
		float imageRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
		
		if(canvasRatio == 0 || imageRatio == 0) {
			return;
		}
		
		int widthVisible;
		int heightVisible;
		
		// A wider target than the image keeps full image width and trims height; otherwise it
		// keeps full height and trims width. Example: a 1000x500 bitmap (ratio 2) for a 300x100
		// area (ratio 3) keeps width 1000 and height 1000 / 3 = 333.
		if(canvasRatio > imageRatio) {
			widthVisible = bitmap.getWidth();
			heightVisible = (int)((float)bitmap.getWidth() / canvasRatio);
		}
		else {
			heightVisible = bitmap.getHeight();
			widthVisible = (int)((float)bitmap.getHeight() * canvasRatio);			
		}
		
		switch(side) {
			case BOTTOM_LEFT:
				dst.set(0, bitmap.getHeight() - heightVisible, widthVisible, bitmap.getHeight());
				break;
			
			case BOTTOM_RIGHT:
				dst.set(bitmap.getWidth() - widthVisible, bitmap.getHeight() - heightVisible, bitmap.getWidth(), bitmap.getHeight());
				break;
				
			case TOP_RIGHT:
				dst.set(bitmap.getWidth() - widthVisible, 0, bitmap.getWidth(), heightVisible);
				break;
			
			case TOP_LEFT:
				dst.set(0, 0, widthVisible, heightVisible);
				break;
				
			// CENTER, and any other anchor, crops symmetrically around the bitmap's middle.
			case CENTER:
			default:
				final int midX = bitmap.getWidth() / 2;
				final int midY = bitmap.getHeight() / 2;
				dst.set(midX - widthVisible / 2, midY - heightVisible / 2, widthVisible / 2 + midX, heightVisible / 2 + midY); 
				break;
		}		
	}

	/**
	 * Draws a horizontal line at each dividerRows fraction and, within each resulting band,
	 * vertical lines at that band's dividerColumns fractions.
	 */
	private void drawDividers(Canvas canvas) {
		Paint dividerPaint = new Paint();
		dividerPaint.setColor(0xff303030);
		dividerPaint.setStrokeWidth(14);
		
		Paint debugPaint = new Paint();
		debugPaint.setColor(0xff404040);
		debugPaint.setStrokeWidth(1);
		
		int i, j, viewTop = 0, viewBottom = 0;
		int y, x;
		
		// Runs one past dividerRows so the last band, below the final divider, also gets its
		// columns.
		for(i = 0; i < dividerRows.length + 1; i++) {
			if(i < dividerRows.length)			
			{
				y =  (int)(dividerRows[i] * (float)getContentHeight()) + getTop();
				viewBottom = y - 1;
				canvas.drawLine(getLeft(), y, getRight(), y, dividerPaint);				
			}
			else {
				viewBottom = getContentHeight();			
			}
			
			for(j = 0; j < dividerColumns[i].length; j++) {
				x = (int)(dividerColumns[i][j] * (float)getContentWidth()) + getLeft();
				canvas.drawLine(x, viewTop, x, viewBottom, dividerPaint);
			}
			// The next band starts below half the stroke so its vertical lines do not cross the
			// horizontal divider. Example: a divider at y = 300 gives viewBottom 299 and the next
			// viewTop 299 + 7 + 1 = 307.
			viewTop = viewBottom + (int)(dividerPaint.getStrokeWidth() / 2) + 1;
		}
	}

	/**
	 * Shows "Resume Game" when save_game.sav exists in the app's files directory, else "New Game".
	 * It must be called for startItem to get any text, since the constructor leaves it empty.
	 */
	public void updateResumeLabel() {
		/* look for a save_game.sav file in the app's files directory */
		File filesDir = getHost().getContext().getFilesDir();		
		String files[] = filesDir.list();
		
		for(String filename: files) {
			if(filename.compareTo("save_game.sav") == 0) {
				startItem.setText("Resume Game");
				startItem.refreshBitmap();
				return;
			}
		}		
		
		startItem.setText("New Game");
		startItem.refreshBitmap();
	}

	@Override	
	public void setBounds(int l, int t, int r, int b) {
		// Runs first so every bounds getter below reads the new bounds.
		super.setBounds(l, t, r, b);

		int ty, ly, lx, bx, cx, xInc;
		
		// Text size and padding are fixed fractions of content height; at 1080 pixels they come to
		// 76 and 72.
		itemTextSize = (int)((float)getContentHeight() * 0.07037037f);
		itemPadding = (int)((float)getContentHeight() * 0.06666667f);

		startItem.setTextSize(itemTextSize);
		recordsItem.setTextSize(itemPadding);
		tutorialItem.setTextSize(itemTextSize);
		
		// Each label's box is one text size tall and ends a quarter text size below its y
		// fraction; its width is a fixed fraction of content width. Example: height 1080 and top 0
		// give the start label ty = 386 + 19 = 405 and a box from 329 to 405.
		ty = (int)((float)getContentHeight() * startItemPos[1]) + getTop() + itemTextSize / 4;
		lx = (int)((float)getContentWidth() * startItemPos[0]) + getLeft();
		xInc = (int)((float)getContentWidth() * 0.3550f);
		startItem.setBounds(lx, ty - itemTextSize, lx + xInc, ty);
		startItem.refreshBitmap();
		
		ty = (int)((float)getContentHeight() * recordsItemPos[1]) + getTop() + itemTextSize / 4;
		lx = (int)((float)getContentWidth() * recordsItemPos[0]) + getLeft();
		xInc = (int)((float)getContentWidth() * 0.3550f);
		recordsItem.setBounds(lx, ty - itemTextSize, lx + xInc, ty);
		recordsItem.refreshBitmap();
		
		ty = (int)((float)getContentHeight() * tutorialItemPos[1]) + getTop() + itemTextSize / 4;
		lx = (int)((float)getContentWidth() * tutorialItemPos[0]) + getLeft();
		xInc = (int)((float)getContentWidth() * 0.234895833f);
		tutorialItem.setBounds(lx, ty - itemTextSize, lx + xInc, ty);
		tutorialItem.refreshBitmap();
		
		if(logoBitmap != null) {
			/* the logo bitmap is scaled to a fixed fraction of the screen height, keeping its aspect ratio */
			bx = (int)(0.437963f * (float)getContentHeight());
			cx = (int)((float)logoBitmap.getWidth() / (float)logoBitmap.getHeight() * (float)bx);
			logoBounds.set(0, 0, cx, bx);
			// Moves the scaled logo so its top-left corner sits at the logoPos fractions.
			logoBounds.offsetTo((int)(logoPos[0] * (float)getContentWidth()) + getLeft(), (int)(logoPos[1] * (float)getContentHeight()) + getTop());
		}
		
		if(smallLogoBitmap != null) {
			/* the small logo bitmap is scaled to a fixed fraction of the screen height, keeping its aspect ratio */
			bx = (int)(0.15833333f * (float)getContentHeight());
			cx = (int)((float)smallLogoBitmap.getWidth() / (float)smallLogoBitmap.getHeight() * (float)bx);
			creditsBounds.set(0, 0, cx, bx);
			creditsBounds.offsetTo((int)(smallLogoPos[0] * (float)getContentWidth()) + getLeft(), (int)(smallLogoPos[1] * (float)getContentHeight()) + getTop());
		}
		
		// ty and lx are the same divider lines drawDividers draws, splitting the screen into a top
		// band and two bottom panels.
		ty = (int)(dividerRows[0] * (float)getContentHeight()) + getTop();
		lx = (int)(dividerColumns[1][0] * (float)getContentWidth()) + getLeft();
		
		bgDst1.set(getLeft(), getTop(), getRight(), ty);
		// The screen rectangle goes first; computeCrop writes the bitmap crop into the second
		// argument.
		computeCrop(bgBitmap1, bgDst1, bgSrc1, Anchor.TOP_RIGHT);
		bgDst2.set(getLeft(), ty, lx, getBottom());
		computeCrop(bgBitmap2, bgDst2, bgSrc2, Anchor.TOP_RIGHT);
		bgDst3.set(lx, ty, getRight(), getBottom());
		computeCrop(bgBitmap3, bgDst3, bgSrc3, Anchor.CENTER);
		
		/* the facebook/youtube icons are square, sized relative to the screen height */
		bx = (int)(0.118519f * (float)getContentHeight());
		lx = (int)(0.035417f * (float)getContentWidth());
		ty = (int)(0.954630f * (float)getContentHeight());
		xInc = (int)(0.019792f * (float)getContentWidth());
		
		// The Facebook icon sits lx from the left with its bottom at ty; YouTube follows xInc to
		// its right at the same size.
		facebookBounds.set(lx, ty - bx, lx + bx, ty);
		youtubeBounds.set(facebookBounds.right + xInc, facebookBounds.top, bx + facebookBounds.right + xInc, facebookBounds.bottom);
				
		// Only left, top and bottom matter: SlidingBanner.setBounds derives its width from the
		// bitmap's aspect ratio and ignores the right edge.
		banner.setBounds(getLeft(), (int)(((float)getContentHeight() * 0.550000f)), getLeft(), (int)(((float)getContentHeight() * 0.783330f)));
	}
	
	@Override
	public void draw(Canvas canvas) {		
		
		// Clips to the screen bounds; save and restore keep the clip from reaching later drawing.
		canvas.save();
		canvas.clipRect(getBounds());
		
		// Null checks cover failed decodes and the state after release.
		if(bgBitmap1 != null) {
			canvas.drawBitmap(bgBitmap1, bgSrc1, bgDst1, null);
		}
		if(bgBitmap2 != null) {
			canvas.drawBitmap(bgBitmap2, bgSrc2, bgDst2, null);
		}
		if(bgBitmap3 != null) {
			canvas.drawBitmap(bgBitmap3, bgSrc3, bgDst3, null);
		}
		
		/* render text layout items */
		startItem.draw(canvas);
		recordsItem.draw(canvas);
		tutorialItem.draw(canvas);

		// Bitmap filtering smooths the logos and icons, which are scaled into their rectangles.
		Paint paint = new Paint();
		paint.setFilterBitmap(true);		
		
		if(logoBitmap != null) {
			canvas.drawBitmap(logoBitmap, null, logoBounds, paint);
		}
		
		if(smallLogoBitmap != null) {
			canvas.drawBitmap(smallLogoBitmap, null, creditsBounds, paint);		
		}
		
		if(facebookBitmap != null) {
			canvas.drawBitmap(facebookBitmap, null, facebookBounds, paint);
		}
		
		if(youtubeBitmap != null) {
			canvas.drawBitmap(youtubeBitmap, null, youtubeBounds, paint);
		}
		
		/* draw the prompt banner */
		banner.draw(canvas);
			
		/* draw layout dividers */
		drawDividers(canvas);
		
		canvas.restore();
	}

	@Override
	public boolean hitTest(int x, int y) {
		// Only a point inside the screen changes selection; outside it, the previous selection
		// stays and the result reflects it. The first target that contains the point wins.
		if(getBounds().contains(x, y)) {
			if(startItem.getBounds().contains(x, y)) {
				selection = MenuChoice.START_GAME;
			}
			else if(recordsItem.getBounds().contains(x, y)) {
				selection = MenuChoice.EMPLOYEE_RECORDS;
			}
			else if(tutorialItem.getBounds().contains(x, y)) {
				selection = MenuChoice.TUTORIAL;
			}
			else if(creditsBounds.contains(x, y)) {
				selection = MenuChoice.CREDITS;
			}
			else if(facebookBounds.contains(x, y)) {
				selection = MenuChoice.FACEBOOK;
			}
			else if(youtubeBounds.contains(x, y)) {
				selection = MenuChoice.YOUTUBE;
			}
			else {
				selection = MenuChoice.EMPTY;
			}			
		}
		
		return selection != MenuChoice.EMPTY;
	}

	@Override
	public void release() {
		// Nothing may call setBounds or draw after this, since both dereference the labels and
		// banner that are nulled below.
		if(startItem != null) {
			startItem.release();
		}
		if(recordsItem != null) {
			recordsItem.release();
		}
		if(tutorialItem != null) {
			tutorialItem.release();
		}
		
		if(logoBitmap != null) {
			logoBitmap.recycle();
		}
		if(smallLogoBitmap != null) {
			smallLogoBitmap.recycle();
		}		
		if(bgBitmap1 != null) {
			bgBitmap1.recycle();
		}
		if(bgBitmap2 != null) {
			bgBitmap2.recycle();
		}
		if(bgBitmap3 != null) {
			bgBitmap3.recycle();
		}
		if(facebookBitmap != null) {
			facebookBitmap.recycle();
		}
		if(youtubeBitmap != null) {
			youtubeBitmap.recycle();
		}
		if(promptBitmap != null) {
			promptBitmap.recycle();
		}
		if(banner != null) {
			banner.release();
		}
		
		startItem = null;
		recordsItem = null;
		tutorialItem = null;		
		logoBitmap = null;
		smallLogoBitmap = null;
		bgBitmap1 = null;
		bgBitmap2 = null;
		bgBitmap3 = null;
		facebookBitmap = null;
		youtubeBitmap = null;
		promptBitmap = null;
		banner = null;
		font = null;		

		super.release();
	}

	@Override
	public Object onTouchUp(int x, int y) {
		MenuItem item = null;
		
		// A MenuItem is returned only when the release point lies in the same target hitTest
		// picked; sliding off it returns null. The selection is cleared either way.
		if(selection == MenuChoice.START_GAME && startItem.getBounds().contains(x, y)) {
			item = MenuItem.START_GAME;
		}
		else if(selection == MenuChoice.EMPLOYEE_RECORDS && recordsItem.getBounds().contains(x, y)) {
			item = MenuItem.EMPLOYEE_RECORDS;
		}
		else if(selection == MenuChoice.TUTORIAL && tutorialItem.getBounds().contains(x, y)) {
			item = MenuItem.TUTORIAL;
		}
		else if(selection == MenuChoice.CREDITS && creditsBounds.contains(x, y)) {
			item = MenuItem.CREDITS;
		}
		else if(selection == MenuChoice.FACEBOOK && facebookBounds.contains(x, y)) {
			item = MenuItem.FACEBOOK;
		}
		else if(selection == MenuChoice.YOUTUBE && youtubeBounds.contains(x, y)) {
			item = MenuItem.YOUTUBE;
		}
		
		selection = MenuChoice.EMPTY;
		
		return item;
	}

	public void show() {
		/* activate the banner animation */
		banner.reset();
		CacheScheduler.getInstance().add(banner);
	}
	
}
