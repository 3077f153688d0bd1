/*
 * Shows the end-of-level summary: a balance that counts up from zero to the level's final worth, a
 * cash image that steps through frames as milestones are passed, a progress bar toward the goal,
 * the amount above the goal, a price chart, and main menu, replay and next level buttons.
 * setLevelResult loads a result and resets the counters. Each isValid tick then advances the count
 * and frame state that draw renders. setBounds places the frame, chart, buttons and icon from
 * fractional layout values. hitTest records the chart or a pressed button, and onTouchUp acts on
 * that record and clears it.
 */
package com.elvato.game.stockmarket.ui.levelcomplete;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.elvato.cache.CacheScheduler;
import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.R;
import com.elvato.game.stockmarket.StockMarketGameActivity;
import com.elvato.game.stockmarket.messages3.EndOfGame;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.chart.PriceChart;
import com.elvato.game.stockmarket.view.ElementView;

public class LevelEndPanel extends Widget implements Validatable
{
	// number of ticks to reach goal and completion (about 3 seconds)
	private final static int scaleUnit = CacheScheduler.getTicksPerSecond() * 3;

	/**
	 * Six animation frames. Frame i is shown once the counted amount reaches milestones[i], so the
	 * level's milestone factors are read with the same indexes.
	 */
	private final static int[] cashIcons = new int[] { R.drawable.icon_cash_1, R.drawable.icon_cash_2,
			R.drawable.icon_cash_3, R.drawable.icon_cash_4, R.drawable.icon_cash_5, R.drawable.icon_cash_6 };

	/**
	 * Layout values are fractions of the content width and height. A two-value array is an x, y
	 * point, and a four-value array is left, top, right, bottom.
	 */
	private final static float[] cashIconPos = new float[] { 0.5f, 0.2277778f };

	/**
	 * Top and bottom colours of the vertical gradient that fills the progress bar.
	 */
	private static final int[] barColors = { 0xFF0080FF, 0xFF0060C0 };

	/**
	 * Left and top of the progress bar; barEndPos holds the right and bottom it reaches at full
	 * progress.
	 */
	private final static float[] barRect = new float[] { 0.1395833f, 0.4472222f };

	private final static float[] barEndPos = new float[] { 0.8598598f, 0.51574075f };

	private final static float[] balanceTextPos = new float[] { 0.5f, 0.5f };
	private final static float[] valueTextPos = new float[] { 0.4984375f, 0.575926f };
	private final static float[] chartBounds = new float[] { 0.2416667f, 0.6222222f, 0.75885415f, 0.8361111f };
	private final static float[] nextLevelTextPos = new float[] { 0.856771f, 0.9296296f };
	private final static float[] replayIconOffset = new float[] { 0.8645833f, 0.865741f };
	private final static float[] mainMenuButtonBounds = new float[] { 0.044271f, 0.86203706f, 0.24166667f, 0.975f };
	private final static float[] replayButtonBounds = new float[] { 0.3796875f, 0.86203706f, 0.59010416f,
			0.975f };
	private final static float[] nextLevelButtonBounds = new float[] { 0.7005208f, 0.86203706f, 0.9557292f,
			0.975f };

	// Private members
	private PriceChart graph;
	private Typeface semiboldFont;
	private Typeface extraBoldFont;
	private LevelCompleteOverlay balanceDisplay;
	private Bitmap frames[];
	private Rect frameBounds;
	private Bitmap currentFrame;
	/**
	 * Index of the frame last shown. isValid scans milestones only from here upward, so the shown
	 * frame never steps back to an earlier one.
	 */
	private int frameIndex;
	/**
	 * Child that took the current touch in hitTest. Later moves and the release go to it instead
	 * of the buttons.
	 */
	private Widget touchedChild;
	/**
	 * Milestone amounts for the level, each rounded from the goal times a factor.
	 */
	private long[] milestones;
	private int levelIndex;
	/**
	 * Total worth the count ends at, in cents as drawBalance formats it.
	 */
	private long finalAmount;
	/**
	 * Amount shown now. It rises by stepAmount each tick up to finalAmount.
	 */
	private long currentAmount = 0;
	/**
	 * Part of currentAmount above goalAmount, never below zero.
	 */
	private long overAmount = 0;
	private long goalAmount;
	private long stepAmount = 1;
	private boolean nextLevelAvailable;
	private StockMarketGameActivity activity;
	private Rect mainMenuBounds;
	private Rect replayBounds;
	private Rect nextLevelBounds;
	/**
	 * Button under the finger at touch down. A release acts only if it lands inside this same
	 * button.
	 */
	private LevelEndButton pressedButton = LevelEndButton.NONE;
	private String nextLevelText = "Next Level";
	/**
	 * Canvas point the mirrored replay icon is drawn from; setBounds fills it.
	 */
	private int[] replayIconPos = new int[2];
	private Bitmap replayIcon;
	private Rect replayIconBounds;

	/**
	 * Default constructor.
	 * 
	 * @param owner
	 *            - ElementView that owns this instance.
	 * @param host
	 *            - Host widget for this instance.
	 * @param context
	 *            - StockMarketGameActivity context hosting this instance.
	 */
	public LevelEndPanel(ElementView owner, Widget host, StockMarketGameActivity context)
	{
		super(owner, host);

		activity = context;
		semiboldFont = Typeface.createFromAsset(owner.getContext().getAssets(), "OpenSans-Semibold.ttf");
		extraBoldFont = Typeface.createFromAsset(owner.getContext().getAssets(), "OpenSans-ExtraBold.ttf");
		touchedChild = null;

		balanceDisplay = new LevelCompleteOverlay(owner, this);
		graph = new PriceChart(owner, this);

		mainMenuBounds = new Rect();
		replayBounds = new Rect();
		nextLevelBounds = new Rect();

		BitmapFactory.Options options = new BitmapFactory.Options();

		// Devices with a smaller memory class decode at reduced size. inSampleSize 1 keeps full
		// resolution, 2 halves each side and 4 quarters it, so a memory class of 48 gets 2.
		if (DeviceInfo.memoryClassMb >= 64)
			options.inSampleSize = 1;
		else if (DeviceInfo.memoryClassMb >= 32)
			options.inSampleSize = 2;
		else
			options.inSampleSize = 4;

		replayIcon = BitmapFactory.decodeResource(getHost().getResources(), R.drawable.icon_replay_level, options);
		replayIconBounds = new Rect();

		frameIndex = 0;
		currentFrame = null;
		frameBounds = new Rect();

		// One bitmap is decoded per frame resource, with the same sampling as the replay icon.
		frames = new Bitmap[cashIcons.length];
		for (int i = 0; i < cashIcons.length; i++)
		{
			frames[i] = BitmapFactory.decodeResource(getHost().getResources(), cashIcons[i], options);
		}
	}

	/*
	 * This method draws the appropriate frame of the animating png.
	 * 
	 * @param surface - Surface to draw the frame to
	 */
	private void drawFrame(Canvas surface)
	{
		Paint pen = new Paint();
		pen.setFilterBitmap(true);

		// Nothing is drawn until isValid has picked a frame, which happens when the first
		// milestone is reached.
		if (currentFrame != null)
		{
			surface.drawBitmap(currentFrame, null, frameBounds, pen);
		}
	}

	/**
	 * This method replays the current level.
	 */
	private void replayLevel()
	{
		activity.startGame(levelIndex, true);
	}

	/*
	 * This method draws the progress bar.
	 * 
	 * @param surface - Surface to draw image to
	 */
	private void drawProgressBar(Canvas surface)
	{
		// Fraction of the goal reached, clamped at 1 so the bar stops at its full width. With
		// 50,000 counted against a goal of 100,000, the filled part spans half the distance from
		// left to right.
		float progress = (float) currentAmount / goalAmount;
		if (progress > 1.0f)
			progress = 1.0f;

		float radius = getContentHeight() * 0.014814815f; // 12/810

		int left = (int) (getContentWidth() * barRect[0]);
		int top = (int) (getContentHeight() * barRect[1]);
		int right = (int) (getContentWidth() * barEndPos[0]);
		int bottom = (int) (getContentHeight() * barEndPos[1]);

		Rect progressRect = new Rect(left, top, (int) (progress * (right - left)) + left, bottom);

		GradientDrawable rect = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, barColors);
		rect.setDither(true);
		rect.setBounds(progressRect);
		rect.setCornerRadius(radius);
		rect.draw(surface);

		Paint pen = new Paint();
		pen.setColor(0xFF30A0FF); // blue
		pen.setStyle(Paint.Style.STROKE);
		pen.setAntiAlias(true);
		pen.setStrokeWidth(getContentHeight() * 0.00277778f); // 1/360

		// The outline is stroked on the same rounded rectangle as the gradient fill.
		RectF rrect = new RectF(progressRect);
		progressRect.bottom--;
		progressRect.right--;
		surface.drawRoundRect(rrect, radius, radius, pen);
	}

	/*
	 * This method causes the player to progress to the next level.
	 */
	private void goToNextLevel()
	{
		activity.startGame(levelIndex + 1, true);
	}

	/*
	 * This method draws the next level button and text.
	 * 
	 * @param surface - Surface to draw the text to.
	 */
	private void drawNextLevelButton(Canvas surface)
	{
		Paint pen = new Paint();
		pen.setColor(0xFFC0C0C0);
		pen.setTypeface(this.semiboldFont);
		pen.setAntiAlias(true);
		pen.setTextSize(getContentHeight() * 0.0444444f); // 32/720

		float x = (int) (getContentWidth() * nextLevelTextPos[0]);
		float y = (int) (getContentHeight() * nextLevelTextPos[1]);

		// Right alignment makes x the point where the label ends.
		pen.setTextAlign(Paint.Align.RIGHT);
		surface.drawText(nextLevelText, x, y, pen);

		// draw the replay icon
		if (replayIcon != null)
		{
			Paint iconPen = new Paint();
			iconPen.setFilterBitmap(true);

			// The translate and negative x scale mirror the icon horizontally. Because
			// replayIconBounds starts at 0, the image spans from replayIconPos[0] minus the icon
			// size up to replayIconPos[0].
			surface.save();
			surface.translate(replayIconPos[0], replayIconPos[1]);
			surface.scale(-1.0f, 1.0f);
			surface.drawBitmap(replayIcon, null, replayIconBounds, iconPen);
			surface.restore();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elvato.game.stockmarket.layout.Widget#setBounds(int, int, int,
	 * int)
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom)
	{
		// The super call runs first so getContentWidth and getContentHeight reflect the new size
		// before the derived rectangles below are recomputed.
		super.setBounds(left, top, right, bottom);

		balanceDisplay.setBounds(left, top, right, bottom);

		int x = (int) (getContentWidth() * cashIconPos[0]);
		int y = (int) (getContentHeight() * cashIconPos[1]);

		// Frame height is 37.5% of the content height, and its width follows the first frame's
		// aspect ratio. At 720 px high, half is 135; a 200 x 150 frame then gives halfScaled 180,
		// a 360 x 270 box centred on the icon point.
		int half = (int) (getContentHeight() * 0.375f) / 2;
		int halfScaled = half;

		if (frames[0] != null)
			halfScaled = (int) ((float) frames[0].getWidth() / frames[0].getHeight() * half);

		frameBounds.set(x - halfScaled, y - half, x + halfScaled, y + half);

		// Chart and button rectangles add getLeft() and getTop() to the scaled fractions, while
		// frameBounds above uses the fractions alone.
		left = (int) (chartBounds[0] * getContentWidth()) + getLeft();
		top = (int) (chartBounds[1] * getContentHeight()) + getTop();
		right = (int) (chartBounds[2] * getContentWidth()) + getLeft();
		bottom = (int) (chartBounds[3] * getContentHeight()) + getTop();

		graph.setBounds(left, top, right, bottom);

		// All three buttons share this top and bottom, taken from the main menu values.
		top = getTop() + (int) (getContentHeight() * mainMenuButtonBounds[1]);
		bottom = getTop() + (int) (getContentHeight() * mainMenuButtonBounds[3]);

		mainMenuBounds.set(getLeft() + (int) (getContentWidth() * mainMenuButtonBounds[0]), top,
				getLeft() + (int) (getContentWidth() * mainMenuButtonBounds[2]), bottom);

		replayBounds.set(getLeft() + (int) (getContentWidth() * replayButtonBounds[0]), top,
				getLeft() + (int) (getContentWidth() * replayButtonBounds[2]), bottom);

		nextLevelBounds.set(getLeft() + (int) (getContentWidth() * nextLevelButtonBounds[0]), top,
				getLeft() + (int) (getContentWidth() * nextLevelButtonBounds[2]), bottom);

		int iconSize = (int) (getContentWidth() * 0.059375f);
		replayIconBounds.set(0, 0, iconSize, iconSize);

		// The point is shifted right by the icon width because the icon is drawn mirrored from it.
		// At 1920 px wide, iconSize is 114 and the offset gives 1659, so the point is 1773 and the
		// icon covers 1659 to 1773.
		replayIconPos[0] = replayIconBounds.width() + (int) (getContentWidth() * replayIconOffset[0]);
		replayIconPos[1] = (int) (getContentHeight() * replayIconOffset[1]);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elvato.game.stockmarket.layout.Widget#draw(android.graphics
	 * .Canvas)
	 */
	@Override
	public void draw(Canvas surface)
	{
		// Clipping keeps drawing inside the panel. The overlay is drawn first as the backdrop, and
		// the other pieces are layered over it.
		surface.save();
		surface.clipRect(getBounds());

		balanceDisplay.draw(surface);
		drawFrame(surface);
		drawProgressBar(surface);
		drawBalance(surface);
		graph.draw(surface);

		// The next level label and icon appear only after isValid has enabled them.
		if (nextLevelAvailable)
			drawNextLevelButton(surface);
		surface.restore();
	}

	/**
	 * This method sets the level result to display and resets the counters.
	 * 
	 * @param result
	 *            - Result of the finished level, ignored when null.
	 */
	public void setLevelResult(EndOfGame result)
	{
		if (result != null)
		{
			// levelIndex comes from the result's player id and indexes LevelTable, so it must be a
			// valid level index.
			graph.setValues(result.getShares());
			balanceDisplay.setLevel(result.getPlayerId());
			levelIndex = result.getPlayerId();

			// The counters restart at zero so the count-up plays again for each new result.
			currentAmount = 0;
			overAmount = 0;
			finalAmount = result.getTotalWorth();
			goalAmount = LevelTable.levelConfigs[levelIndex].goal;

			milestones = new long[LevelTable.levelConfigs[levelIndex].milestoneFactors.length];
			for (int i = 0; i < milestones.length; i++)
			{
				// Each milestone is the goal times its factor, rounded. A goal of 100,000 with
				// factor 0.25 gives 25,000.
				milestones[i] = (long) (goalAmount * LevelTable.levelConfigs[levelIndex].milestoneFactors[i] + 0.5f);
			}

			// The step is sized so the count reaches finalAmount in about scaleUnit ticks. If
			// scaleUnit were 90, a final amount of 900,000 would give a step of 10,000 per tick.
			stepAmount = (int) ((float) finalAmount / LevelEndPanel.scaleUnit + 0.5f);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elvato.cache.Validatable#isValid()
	 */
	@Override
	public boolean isValid()
	{
		// Each tick advances the count, capped at finalAmount.
		currentAmount = Math.min(currentAmount + stepAmount, finalAmount);
		overAmount = currentAmount - goalAmount;
		if (overAmount < 0)
			overAmount = 0;

		// Scanning upward from frameIndex leaves the highest milestone reached as the current
		// frame.
		for (int i = frameIndex; i < cashIcons.length; i++)
		{
			if (currentAmount >= milestones[i])
			{
				frameIndex = i;
				currentFrame = frames[i];
			}
		}

		// Next level is enabled once the goal is reached and LevelTable has a level after this
		// one. Nothing in this class turns it back off.
		if (!nextLevelAvailable && currentAmount >= goalAmount)
			if (levelIndex + 1 < LevelTable.levelConfigs.length)
				nextLevelAvailable = true;

		if (currentAmount >= finalAmount)
		{
			currentAmount = finalAmount;
			overAmount = finalAmount - goalAmount;
			if (overAmount < 0)
				overAmount = 0;
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elvato.game.stockmarket.layout.Widget#hitTest(int, int)
	 */
	@Override
	public boolean hitTest(int x, int y)
	{
		boolean result = true;

		// Checks run in priority order: the chart, then main menu, replay and next level. Next
		// level counts only when it is available. A miss, inside or outside the panel, clears the
		// touch state and returns false.
		if (getBounds().contains(x, y))
		{
			if (graph.hitTest(x, y))
			{
				touchedChild = graph;
				pressedButton = LevelEndButton.NONE;
			} else if (mainMenuBounds.contains(x, y))
			{
				pressedButton = LevelEndButton.MAIN_MENU;
				touchedChild = null;
			} else if (replayBounds.contains(x, y))
			{
				pressedButton = LevelEndButton.REPLAY_LEVEL;
				touchedChild = null;
			} else if (nextLevelAvailable && nextLevelBounds.contains(x, y))
			{
				pressedButton = LevelEndButton.NEXT_LEVEL;
				touchedChild = null;
			} else
			{
				touchedChild = null;
				pressedButton = LevelEndButton.NONE;
				result = false;
			}
		} else
		{
			touchedChild = null;
			pressedButton = LevelEndButton.NONE;
			result = false;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elvato.game.stockmarket.layout.Widget#release()
	 */
	@Override
	public void release()
	{
		// Bitmaps are recycled, children are released, and each reference is nulled; the null
		// checks let a second call skip what is already gone.
		if (balanceDisplay != null)
		{
			balanceDisplay.release();
			balanceDisplay = null;
		}

		// clear my png frames
		for (int i = 0; i < cashIcons.length; i++)
		{
			if (frames[i] != null)
			{
				frames[i].recycle();
				frames[i] = null;
			}
		}

		if (graph != null)
		{
			graph.release();
			graph = null;
		}

		if (replayIcon != null)
		{
			replayIcon.recycle();
			replayIcon = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.elvato.game.stockmarket.layout.Widget#onTouchMove(int,
	 * int)
	 */
	@Override
	public void onTouchMove(int x, int y)
	{
		// Moves are forwarded only when the chart took the touch down.
		if (touchedChild != null)
		{
			touchedChild.onTouchMove(x, y);
		}
	}

	/*
	 * This method draws the balance and the amount above the goal for the
	 * current level.
	 * 
	 * @param surface - Canvas to draw the text to.
	 */
	public void drawBalance(Canvas surface)
	{
		Paint pen = new Paint();
		pen.setColor(0xFFE0E0E0);
		pen.setTypeface(this.extraBoldFont);
		pen.setTextSize(getContentHeight() * 0.062962964f); // 34/540
		pen.setTextAlign(Paint.Align.CENTER);
		pen.setAntiAlias(true);

		float x = getContentWidth() * balanceTextPos[0];
		float y = getContentHeight() * balanceTextPos[1];

		// Amounts are cents, so 123,456 is drawn as $1,234.56. The negative branch takes absolute
		// values of the quotient and remainder, so -12,345 prints as -$123.45.
		if (currentAmount >= 0)
		{
			surface.drawText(String.format("$%,d.%02d", currentAmount / 100L, currentAmount % 100L), x, y, pen);
		} else
		{
			surface.drawText(String.format("-$%,d.%02d", Math.abs(currentAmount / 100L), Math.abs(currentAmount % 100L)), x,
					y, pen);
		}

		// draw the value balance
		pen.setColor(0xFFC0C0C0);
		pen.setTextSize(getContentHeight() * 0.054320987f);
		pen.setTextAlign(Paint.Align.LEFT);

		x = getContentWidth() * valueTextPos[0];
		y = getContentHeight() * valueTextPos[1];

		// The amount above the goal is drawn left-aligned from its own point.
		surface.drawText(String.format("$%,d.%02d", overAmount / 100L, overAmount % 100L), x, y, pen);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.elvato.game.stockmarket.layout.Widget#onTouchUp(int, int)
	 */
	@Override
	public Object onTouchUp(int x, int y)
	{
		Object result = null;

		// A release goes first to the chart if it owns the touch. Otherwise a button acts only
		// when pressed and released inside the same bounds, so sliding off a button cancels it.
		if (touchedChild != null)
		{
			result = touchedChild.onTouchUp(x, y);
		} else if (activity != null) // process main menu, replay level, and next level actions (none in the tutorial)
		{
			if (pressedButton == LevelEndButton.MAIN_MENU && mainMenuBounds.contains(x, y))
			{
				activity.onBackPressed(); // loop through the back pressed logic
			} else if (pressedButton == LevelEndButton.REPLAY_LEVEL && replayBounds.contains(x, y))
			{
				// replay the level
				replayLevel();
			} else if (pressedButton == LevelEndButton.NEXT_LEVEL && nextLevelBounds.contains(x, y))
			{
				// go to next level
				goToNextLevel();
			}
		}

		// The touch state is cleared on every release so the next gesture starts fresh from
		// hitTest.
		touchedChild = null;
		pressedButton = LevelEndButton.NONE;

		return result;
	}
}
