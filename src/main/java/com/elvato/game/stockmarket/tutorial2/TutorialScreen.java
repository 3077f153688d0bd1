/*
 * Plays a self-running walkthrough over the live game screen. buildLayout takes the game Frame and
 * fills a Sequence with timed pointer steps that move one HandImage to named UiPositions. It then
 * builds a Tooltip from an array of caption Markers whose timings match those steps. draw paints
 * the game view, then the pointer trail, the steps and the captions, all clipped to this widget's
 * bounds. Each isValid call advances the steps, the trail and the captions; once all three return
 * false in the same call, the screen latches as finished and closes the host Activity. buildLayout
 * must run with a non-null Frame before setBounds, draw or isValid, because those use the Tooltip
 * it creates.
 */
package com.elvato.game.stockmarket.tutorial2;

import android.app.Activity;
import android.graphics.Canvas;

import com.elvato.cache.Validatable;
import com.elvato.game.stockmarket.DeviceInfo;
import com.elvato.game.stockmarket.model.text.Anchor;
import com.elvato.game.stockmarket.model.text.Marker;
import com.elvato.game.stockmarket.tutorial.ClockTutorialStep;
import com.elvato.game.stockmarket.tutorial.CursorState;
import com.elvato.game.stockmarket.tutorial.DelayStep;
import com.elvato.game.stockmarket.tutorial.DragToPointStep;
import com.elvato.game.stockmarket.tutorial.HandImage;
import com.elvato.game.stockmarket.tutorial.Point;
import com.elvato.game.stockmarket.tutorial.SlideToPointStep;
import com.elvato.game.stockmarket.tutorial.TapGestureStep;
import com.elvato.game.stockmarket.tutorial.TrailEffect;
import com.elvato.game.stockmarket.anchor.FloatPair;
import com.elvato.game.stockmarket.anchor.FloatValue;
import com.elvato.game.stockmarket.anchor.IntPair;
import com.elvato.game.stockmarket.anchor.IntTriple;
import com.elvato.game.stockmarket.anchor.IntValue;
import com.elvato.game.stockmarket.anchor.Market;
import com.elvato.game.stockmarket.anchor.MarketValue;
import com.elvato.game.stockmarket.anchor.UiPosition;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.chart.Frame;
import com.elvato.game.stockmarket.view.ElementView;

/**
 * Every step receives the same HandImage and TrailEffect, so all steps move one shared pointer and
 * add to one trail. Validatable's isValid is what pushes the walkthrough forward and ends it.
 */
public class TutorialScreen extends Widget implements Validatable {
	/**
	 * Used only to call finish() once the walkthrough has ended.
	 */
	private Activity activity;
	private Sequence sequence;
	/**
	 * Created in buildLayout from the game view's host and shared by every step; it is null before
	 * buildLayout and again after release.
	 */
	private HandImage tracker;
	/**
	 * Created in the constructor, so it exists before buildLayout; its updateDots result is one of
	 * the three end conditions checked in isValid.
	 */
	private TrailEffect trail;
	/**
	 * Assigned only at the end of buildLayout. setBounds, draw and isValid use it without a null
	 * check, so they depend on buildLayout having run with a non-null Frame.
	 */
	private Tooltip overlay;
	/**
	 * A latch: set to true in isValid and never reset, so the screen cannot restart once it has
	 * ended.
	 */
	private boolean finished;
	/**
	 * Static, so it is shared by every instance. It sets both the length of the opening DelayStep
	 * and the third argument of the first, text-less Marker, which keeps the first pause and the
	 * first caption slot equal, at 2 seconds each.
	 */
	private static float scale;
	/**
	 * The game Frame the walkthrough draws over; it stays null until buildLayout gets a non-null
	 * Frame.
	 */
	private Frame marketView;
	/**
	 * The caption arrays are read by fixed index when the Marker array is built in buildLayout.
	 * Adding, removing or reordering entries means editing that array and the matching pointer
	 * steps too.
	 */
	private String[] introLines;
	private String[] titleBarLines;
	private String[] fundLines;
	private String marketsLine;
	private String[] clockLines;
	private String[] marketLines;
	private String[] portfolioLines;

	static {
		// Runs once when the class loads, so scale is already 2.0 before any constructor or
		// buildLayout runs.
		TutorialScreen.scale = 2.0f;
	}

	/**
	 * Prepares only the caption text, the empty Sequence and the TrailEffect. The pointer, the
	 * steps and the Tooltip wait for buildLayout, because they need the game Frame.
	 */
	public TutorialScreen(final ElementView view, final Widget host, final Activity activity) {
		super(view, host);
		this.finished = false;
		// Seven entries, indexes 0 to 6, all of them used by the Marker array.
		this.introLines = new String[] { "This is the game interface.", "There are 5 areas in the user interface...", "the title bar...", "your portfolio...", "the stock market floor...", "the prices and headlines...", "and the clock." };
		// Seven entries; indexes 4 to 6 are paired with the drag that pulls down the title bar,
		// and use a BOTTOM_CENTER anchor.
		this.titleBarLines = new String[] { "The title bar shows the amount of cash available to purchase securities...", "the amount of profit already made and the progress to the target profit...", "the number of transactions remaining...", "and the notification drop down button.", "Dragging down on the title bar will reveal more information...", "including a pie graph showing the distribution of value in your portfolio...", "and a bar graph showing returns from previous quarters." };
		this.fundLines = new String[] { "The funds available are shown in the portfolio.", "All securities that are purchased are placed into one of the available funds." };
		this.marketsLine = "The available markets are shown on the stock market floor.";
		this.clockLines = new String[] { "The clock advances the game to the next quarter.", "To advance to the next quarter, start at 12 \u2018o clock...", "drag around clockwise one hour and release." };
		// Thirteen entries, indexes 0 to 12, all used in order by the Marker array.
		this.marketLines = new String[] { "Securities are purchased from markets.", "Tap a market to open the market\u2019s menu...", "tap outside the menu to close it.", "Each market contains a different type of security.", "The security name and price are listed for every security in the market...", "as well as the change in price and percent change from the last quarter.", "The graph shows the change from previous quarters in the solid line...", "and the projected change in the dashed line.", "To buy a security, click purchase.", "Drag the slider up or down to select the quantity to buy.", "If there is an arrow present...", "the security needs to be dragged to the fund it will go into.", "Otherwise, tap the icon to buy the security." };
		// Twenty-one entries, indexes 0 to 20; the last three describe the transfer drag that
		// closes the step list.
		this.portfolioLines = new String[] { "All securities are held in one of the funds listed in the portfolio.", "The fund shows the fund\u2019s name...", "the value of the fund...", "and the return from the last quarter.", "Each fund can be expanded to show the fund\u2019s details.", "The fund details show the types of securities that make up the fund...", "the percent of the fund they should make up...", "and the actual percent.", "The quantity and the value of each individual security are shown as well.", "If the actual percent is not within 10% of the required percent...", "this icon will appear...", "and you will not be able to advance to the next quarter.", "Click the icon to see options for balancing the fund.", "The options shown will balance the fund in one transaction.", "Select an option to balance the fund.", "To sell a security, select the security and tap the sell button.", "Drag the slider up or down to select the quantity to sell.", "Tap the icon to sell the security.", "If there is an arrow present...", "the security can be transferred to another fund.", "Transfer the security by dragging the icon to the desired fund." };
		// While this is null, setBounds and draw skip the game view and draw only the walkthrough
		// layers.
		this.marketView = null;
		this.activity = activity;
		this.sequence = new Sequence();
		this.trail = new TrailEffect();
	}

	/**
	 * Gives the game view exactly the same four edges, so it fills this widget. The Tooltip is
	 * then sized to the content area, which is the bounds less whatever Widget excludes from
	 * content.
	 */
	@Override
	public void setBounds(final int left, final int top, final int right, final int bottom) {
		super.setBounds(left, top, right, bottom);
		if (this.marketView != null) {
			this.marketView.setBounds(left, top, right, bottom);
		}
		this.overlay.resize(this.getContentWidth(), this.getContentHeight());
	}

	@Override
	public void draw(final Canvas canvas) {
		// The save and clip keep every layer, including the pointer trail, inside this widget's
		// bounds. The restore at the end undoes the clip for whatever is drawn next on the same
		// canvas.
		canvas.save();
		canvas.clipRect(this.getBounds());
		if (this.marketView != null) {
			// Layers are painted from bottom to top: the game view first, then the trail, the
			// steps with the pointer, and the captions, so the captions are never hidden by the
			// pointer.
			this.marketView.draw(canvas);
		}
		this.trail.draw(canvas);
		this.sequence.draw(canvas);
		this.overlay.draw(canvas);
		canvas.restore();
	}

	/**
	 * Builds the entire scripted run in one pass. Step times and Marker times are paired so that
	 * captions change as the pointer moves. If this is called more than once, a second set of
	 * steps is added to the same Sequence.
	 */
	public void buildLayout(final Frame mFrame) {
		// On null, nothing is built: marketView, tracker and overlay keep their old values, and
		// overlay stays null if this is the first call.
		if (mFrame == null) {
			return;
		}
		this.marketView = mFrame;
		// One pointer for the whole run; it is freed in release.
		this.tracker = new HandImage(this.marketView.getHost());
		// Scripted pointer movements that walk through the interface, in step with the captions below
		final DelayStep start = new DelayStep(TutorialScreen.scale, this.marketView, this.getHost(), this.tracker, this.trail);
		start.start(new Point(DeviceInfo.screenWidth / 2, DeviceInfo.screenHeight), CursorState.CURSOR_UP);
		this.sequence.add(start);
		// The opening 2-second step plus this 8-second hold cover the first three Markers: an
		// empty 2.0 slot, then two intro captions of 4.0 each.
		this.sequence.add(new DelayStep(8.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Each of the next five slide-and-hold pairs lasts 1.0 + 2.0 = 3 seconds. That matches the
		// five 3.0-second intro captions for the title bar, portfolio, floor, ticker and clock.
		this.sequence.add(new SlideToPointStep(UiPosition.TITLE_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.PORTFOLIO_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// FLOOR_PERCENT takes a FloatPair; here (0.5, 0.75) is passed for the floor point.
		this.sequence.add(new SlideToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.5f, 0.75f), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.TICKER_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.CLOCK_6, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// From here, each title bar item uses a 1.0-second slide and a 3.0-second hold, 4 seconds
		// in total, matching titleBarLines 0 to 3 at 4.0 each.
		this.sequence.add(new SlideToPointStep(UiPosition.TITLE_CASH_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.TITLE_PROFIT_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.TITLE_TRANSACTION_BUTTON_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.TITLE_NOTIFICATION_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Both branches slide for 1.0 second, so the choice of title point on large or small
		// screens does not change the timing of later steps.
		if (DeviceInfo.largeScreen == 1) {
			this.sequence.add(new SlideToPointStep(UiPosition.TITLE_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		else {
			this.sequence.add(new SlideToPointStep(UiPosition.TITLE_CENTER_LEFT, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		// The slide to the title bar (1.0), this drag down (1.0) and the next hold (2.0) add up to
		// 4 seconds, the length of titleBarLines[4]. The pie and bar graph pairs that follow are
		// 1.0 + 3.0 each, matching titleBarLines 5 and 6.
		this.sequence.add(new DragToPointStep(UiPosition.PLAYER_INFO_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.PLAYER_INFO_PIE_GRAPH_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.PLAYER_INFO_BAR_GRAPH_BOTTOM_CENTER, null, 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.5f, 0.75f), 0.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		// TapGestureStep takes no target, and it comes right after a slide to the floor point at
		// (0.5, 0.75).
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// The same FUND_BOTTOM_CENTER position is used with IntTriple(0) here and IntTriple(1) two
		// steps later, so the pointer visits two places that differ only by that argument.
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_BOTTOM_CENTER, new IntTriple(0), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_BOTTOM_CENTER, new IntTriple(1), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(5.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Both branches last 6.0 seconds in total: 0.5 + 1.0 + 0.5 + 1.75 + 0.5 + 1.75 for large
		// screens and 0.5 + 1.75 + 0.5 + 1.0 + 0.5 + 1.75 for small ones. That matches the empty
		// 1.0 Marker plus the 5.0-second marketsLine, so the captions stay in step on either
		// screen size.
		if (DeviceInfo.largeScreen == 1) {
			this.sequence.add(new SlideToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.4f, 0.75f), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			// On large screens the drag runs from 0.75 to 0.35 of the floor height. The
			// small-screen branch drags from 0.8 to 0.0, after visiting the large cap button
			// first.
			this.sequence.add(new DragToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.4f, 0.35f), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new SlideToPointStep(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.LARGE_CAP_MARKET), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(1.75f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new SlideToPointStep(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.BOND_MARKET), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(1.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		else {
			this.sequence.add(new SlideToPointStep(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.LARGE_CAP_MARKET), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(1.75f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new SlideToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.4f, 0.8f), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DragToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.4f, 0.0f), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new SlideToPointStep(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.BOND_MARKET), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(1.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		// Each clock slide-and-hold pair is 0.5 + 3.5 = 4 seconds, matching the 4.0-second
		// clockLines that describe the clock and the 12 o'clock start.
		this.sequence.add(new SlideToPointStep(UiPosition.CLOCK_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.CLOCK_12, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// The only ClockTutorialStep, paired with clockLines[2], which describes dragging one hour
		// clockwise; the following 3.0-second hold lets that caption finish.
		this.sequence.add(new ClockTutorialStep(0.25f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Goes back to the bond market and taps it. The tap at floor point (0.75, 0.4) four steps
		// later goes with marketLines[2], the caption about tapping outside the menu.
		this.sequence.add(new SlideToPointStep(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.BOND_MARKET), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(5.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(0.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.75f, 0.4f), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(0.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Both branches last 3.0 seconds: 1.0 + 2.0 on large screens and 0.5 + 0.5 + 1.0 + 1.0 on
		// small ones, where the floor is dragged first to bring the large cap button into reach.
		if (DeviceInfo.largeScreen == 1) {
			this.sequence.add(new SlideToPointStep(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.LARGE_CAP_MARKET), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		else {
			this.sequence.add(new SlideToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.4f, 0.2f), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DragToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.4f, 0.6f), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new SlideToPointStep(UiPosition.MARKET_BUTTON_CENTER, new MarketValue(Market.LARGE_CAP_MARKET), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		// IntValue(0) picks which purchase entry the info, graph and button positions refer to;
		// all three use the same value.
		this.sequence.add(new SlideToPointStep(UiPosition.PURCHASE_SECURITY_INFO_CENTER, new IntValue(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// The long holds here and after the graph slide keep the pointer still while the four
		// 6.0-second security captions, marketLines 4 to 7, play.
		this.sequence.add(new DelayStep(11.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.PURCHASE_SECURITY_GRAPH_CENTER, new IntValue(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(12.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.PURCHASE_SECURITY_BUTTON_CENTER, new IntValue(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.QUANTITY_SLIDER_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// FloatValue(0.5) is the slider target for buying; the selling pass later uses 0.25 with
		// the same DragToPointStep.
		this.sequence.add(new DragToPointStep(UiPosition.QUANTITY_SLIDER_PERCENT, new FloatValue(0.5f), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.QUANTITY_ICON_ARROW_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(5.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.QUANTITY_ICON_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Drags the bought security onto the fund given by IntTriple(0), matching marketLines[11]
		// about dragging to a fund.
		this.sequence.add(new DragToPointStep(UiPosition.FUND_BOTTOM_CENTER, new IntTriple(0), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Two holds in a row simply add: the pointer stays still for 8.0 + 6.0 = 14 seconds before
		// the portfolio tour begins.
		this.sequence.add(new DelayStep(8.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(6.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_NAME_BOTTOM_CENTER, new IntTriple(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(4.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_VALUE_BOTTOM_CENTER, new IntTriple(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(4.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_RETURN_BOTTOM_CENTER, new IntTriple(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(5.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_EXPAND_BUTTON_CENTER, new IntTriple(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(1.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Fund detail positions take all three IntTriple values; from this pair only the middle
		// value changes, from 0 to 1.
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_TYPE_BOTTOM_CENTER, new IntTriple(0, 0, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_TYPE_BOTTOM_CENTER, new IntTriple(0, 1, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_REQUIRED_PERCENT_CENTER, new IntTriple(0, 0, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_ACTUAL_PERCENT_CENTER, new IntTriple(0, 0, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Steps the third value through 0, 1 and 2, holding 1.5 seconds on each, to sweep down the
		// sell buttons one after another.
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_SELL_BUTTON_BOTTOM_CENTER, new IntTriple(0, 0, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(1.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_SELL_BUTTON_BOTTOM_CENTER, new IntTriple(0, 0, 1), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(1.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_SELL_BUTTON_BOTTOM_CENTER, new IntTriple(0, 0, 2), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(1.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_ACTUAL_PERCENT_CENTER, new IntTriple(0, 0, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(3.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// The 10.5-second hold covers portfolioLines 9 to 11, the captions about the
		// out-of-balance icon, at 4.0 + 4.0 + 5.0 seconds, before the icon is tapped.
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_OOB_ICON_BOTTOM_CENTER, new IntTriple(0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(10.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(0.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.BALANCE_MENU_BOTTOM_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(8.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Taps the first balance option, waits, then taps the undo button, so the scripted run
		// ends this part with the fund back where it started.
		this.sequence.add(new SlideToPointStep(UiPosition.BALANCE_OPTION_BUTTON_CENTER, new IntPair(0, 0), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(4.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.UNDO_BUTTON_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(0.25f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Both branches take 5.75 seconds plus one tap: 0.5 + 2.5 + 2.75 on large screens, and 0.5
		// + 0.5 + 1.0 + 0.5 + 0.5 + 1.0 + 1.75 on small ones, where the floor is first dragged
		// from 0.8 to 0.1 of its height.
		if (DeviceInfo.largeScreen == 1) {
			this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_SELL_BUTTON_CENTER, new IntTriple(0, 1, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(2.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		else {
			this.sequence.add(new SlideToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.15f, 0.8f), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DragToPointStep(UiPosition.FLOOR_PERCENT, new FloatPair(0.15f, 0.1f), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_SELL_BUTTON_CENTER, new IntTriple(0, 1, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
			this.sequence.add(new DelayStep(1.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		}
		this.sequence.add(new SlideToPointStep(UiPosition.QUANTITY_SLIDER_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Sets the sell quantity to the 0.25 slider point, then taps the icon to sell, matching
		// portfolioLines 16 and 17.
		this.sequence.add(new DragToPointStep(UiPosition.QUANTITY_SLIDER_PERCENT, new FloatValue(0.25f), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.QUANTITY_ICON_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(0.75f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Opens the same sell entry, IntTriple(0, 1, 0), a second time for the transfer demo that
		// follows.
		this.sequence.add(new SlideToPointStep(UiPosition.FUND_DETAIL_SELL_BUTTON_CENTER, new IntTriple(0, 1, 0), 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new TapGestureStep(this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(0.25f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.QUANTITY_ICON_ARROW_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(8.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new SlideToPointStep(UiPosition.QUANTITY_ICON_CENTER, null, 0.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.5f, this.marketView, this.getHost(), this.tracker, this.trail));
		// The last movement drags the security onto the fund given by IntTriple(1), the transfer
		// described by portfolioLines[20]; the 2.0-second hold after it ends the step list.
		this.sequence.add(new DragToPointStep(UiPosition.FUND_BOTTOM_CENTER, new IntTriple(1), 1.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		this.sequence.add(new DelayStep(2.0f, this.marketView, this.getHost(), this.tracker, this.trail));
		// Captions play in array order. Entries with null text only fill time, and the float
		// argument of each Marker is sized to match the pointer steps it goes with. For example,
		// the first two entries take 2.0 and 4.0 seconds while the steps hold for 2.0 and 8.0. The
		// Anchor argument changes per section, to CENTER, TOP_LEFT, TOP_RIGHT, LEFT_CENTER,
		// RIGHT_CENTER or BOTTOM_RIGHT.
		final Marker[] markers = { new Marker(null, Anchor.CENTER, TutorialScreen.scale), new Marker(this.introLines[0], Anchor.CENTER, 4.0f), new Marker(this.introLines[1], Anchor.CENTER, 4.0f), new Marker(this.introLines[2], Anchor.CENTER, 3.0f), new Marker(this.introLines[3], Anchor.CENTER, 3.0f), new Marker(this.introLines[4], Anchor.CENTER, 3.0f), new Marker(this.introLines[5], Anchor.CENTER, 3.0f), new Marker(this.introLines[6], Anchor.CENTER, 3.0f), new Marker(this.titleBarLines[0], Anchor.CENTER, 4.0f), new Marker(this.titleBarLines[1], Anchor.CENTER, 4.0f), new Marker(this.titleBarLines[2], Anchor.CENTER, 4.0f), new Marker(this.titleBarLines[3], Anchor.CENTER, 4.0f), new Marker(this.titleBarLines[4], Anchor.BOTTOM_CENTER, 4.0f), new Marker(this.titleBarLines[5], Anchor.BOTTOM_CENTER, 4.0f), new Marker(this.titleBarLines[6], Anchor.BOTTOM_CENTER, 4.0f), new Marker(null, Anchor.CENTER, 2.0f), new Marker(this.fundLines[0], Anchor.CENTER, 4.0f), new Marker(this.fundLines[1], Anchor.CENTER, 4.0f), new Marker(null, Anchor.CENTER, 1.0f), new Marker(this.marketsLine, Anchor.TOP_LEFT, 5.0f), new Marker(null, Anchor.CENTER, 1.0f), new Marker(this.clockLines[0], Anchor.TOP_RIGHT, 4.0f), new Marker(this.clockLines[1], Anchor.TOP_RIGHT, 4.0f), new Marker(this.clockLines[2], Anchor.TOP_RIGHT, 4.0f), new Marker(null, Anchor.CENTER, 1.0f), new Marker(this.marketLines[0], Anchor.LEFT_CENTER, 4.0f), new Marker(this.marketLines[1], Anchor.LEFT_CENTER, 4.0f), new Marker(this.marketLines[2], Anchor.LEFT_CENTER, 4.0f), new Marker(this.marketLines[3], Anchor.LEFT_CENTER, 4.0f), new Marker(null, Anchor.CENTER, 1.0f), new Marker(this.marketLines[4], Anchor.LEFT_CENTER, 6.0f), new Marker(this.marketLines[5], Anchor.LEFT_CENTER, 6.0f), new Marker(this.marketLines[6], Anchor.LEFT_CENTER, 6.0f), new Marker(this.marketLines[7], Anchor.LEFT_CENTER, 6.0f), new Marker(null, Anchor.CENTER, 1.0f), new Marker(this.marketLines[8], Anchor.LEFT_CENTER, 6.0f), new Marker(this.marketLines[9], Anchor.TOP_RIGHT, 6.0f), new Marker(this.marketLines[10], Anchor.TOP_RIGHT, 6.0f), new Marker(this.marketLines[11], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(this.marketLines[12], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(null, Anchor.CENTER, 1.0f), new Marker(this.portfolioLines[0], Anchor.RIGHT_CENTER, 6.0f), new Marker(this.portfolioLines[1], Anchor.RIGHT_CENTER, 5.0f), new Marker(this.portfolioLines[2], Anchor.RIGHT_CENTER, 5.0f), new Marker(this.portfolioLines[3], Anchor.RIGHT_CENTER, 5.0f), new Marker(null, Anchor.CENTER, 1.0f), new Marker(this.portfolioLines[4], Anchor.RIGHT_CENTER, 6.0f), new Marker(this.portfolioLines[5], Anchor.RIGHT_CENTER, 6.0f), new Marker(this.portfolioLines[6], Anchor.RIGHT_CENTER, 4.0f), new Marker(this.portfolioLines[7], Anchor.RIGHT_CENTER, 4.0f), new Marker(this.portfolioLines[8], Anchor.RIGHT_CENTER, 6.0f), new Marker(this.portfolioLines[9], Anchor.RIGHT_CENTER, 4.0f), new Marker(this.portfolioLines[10], Anchor.RIGHT_CENTER, 4.0f), new Marker(this.portfolioLines[11], Anchor.RIGHT_CENTER, 5.0f), new Marker(this.portfolioLines[12], Anchor.BOTTOM_RIGHT, 5.0f), new Marker(this.portfolioLines[13], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(this.portfolioLines[14], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(null, Anchor.CENTER, 2.0f), new Marker(this.portfolioLines[15], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(this.portfolioLines[16], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(this.portfolioLines[17], Anchor.BOTTOM_RIGHT, 4.0f), new Marker(this.portfolioLines[18], Anchor.BOTTOM_RIGHT, 4.0f), new Marker(this.portfolioLines[19], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(this.portfolioLines[20], Anchor.BOTTOM_RIGHT, 6.0f), new Marker(null, Anchor.CENTER, 3.0f) };
		// Built last, after the Frame is stored, because the Tooltip receives both the game view
		// and this widget.
		this.overlay = new Tooltip(markers, this.marketView, this);
	}

	// Closes the activity once the steps, the trail and the captions have all run out
	@Override
	public boolean isValid() {
		// The three calls are separate statements, not one short-circuit expression, so the steps,
		// the trail and the captions are all advanced on every call, even after one of them has
		// run out.
		final boolean seqDone = this.sequence.advance();
		final boolean trailDone = this.trail.updateDots();
		final boolean overDone = this.overlay.advance();
		// The run ends only when all three report false in the same call. A trail that is still
		// fading, or a caption still showing, keeps the screen alive after the last step.
		if (!seqDone && !trailDone && !overDone) {
			this.finished = true;
		}
		// Once latched, every later call closes the activity again and returns false.
		if (this.finished) {
			this.activity.finish();
			return false;
		}
		return true;
	}

	@Override
	public void release() {
		// The null checks let release run before buildLayout, or more than once, without failing;
		// the sequence and trail are not freed here.
		if (this.tracker != null) {
			this.tracker.recycle();
			this.tracker = null;
		}
		if (this.overlay != null) {
			this.overlay.release();
			this.overlay = null;
		}
		// This widget's own resources are freed first; the parent class is released last.
		super.release();
	}
}
