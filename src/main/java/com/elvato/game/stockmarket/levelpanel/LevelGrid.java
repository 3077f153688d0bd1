/*
 * Builds a row of LevelTile children, one per entry in LevelTable.levelConfigs, and draws them
 * over a gradient background. Tiles need both data, given by setData, and a positive content size,
 * given by setBounds. Whichever of the two arrives second triggers layoutChildren. When the size
 * is not known yet, the build is deferred through pendingRebuild until a later setBounds with a
 * positive size. Each tile's width is the grid's content height.
 */
package com.elvato.game.stockmarket.levelpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elvato.game.stockmarket.records.Quote;
import com.elvato.game.stockmarket.records.Trade;
import com.elvato.game.stockmarket.engine.ActionQueue;
import com.elvato.game.stockmarket.headlines.LevelTable;
import com.elvato.game.stockmarket.layout.SelectablePanel;
import com.elvato.game.stockmarket.layout.Widget;
import com.elvato.game.stockmarket.view.ElementView;

public class LevelGrid extends SelectablePanel {

	private GradientBackground background;
	private ActionQueue priceSource;
	/**
	 * Set when a build was asked for before both data and a positive size were present; cleared at
	 * the start of each build.
	 */
	private boolean pendingRebuild;
	private Trade levelData;
	private Bitmap[] levelImages;
	private Bitmap defaultImage;
	
	public LevelGrid(Bitmap[] levelImages, Bitmap defaultImage, ElementView ev, Widget host) {
		super(ev, host);
		setSelectedIndex(0);
		
		pendingRebuild = false;
		background = new GradientBackground(ev, this);
		
		this.levelImages = levelImages;
		this.defaultImage = defaultImage;
	}
	
	/**
	 * Discards the current children and creates one tile per level config, asking priceSource for
	 * the quote at the same index; the tile treats a null quote as having no record. Requires
	 * priceSource to be non-null.
	 */
	private void layoutChildren() {
		pendingRebuild = false;
		clear();
		int i, length;
		for (i = 0, length = LevelTable.levelConfigs.length; i < length; i++) {
			Quote q = priceSource.findByIndex(i);
			Widget child = new LevelTile(getContentHeight(), i, q, levelImages, defaultImage, getHost(), this);
			add(child, -i);
		}
		// The old tiles are released, so the stored selection is applied to the new ones.
		setSelectedIndex(getSelectedIndex());
	}
	
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		int oldW = getContentWidth();
		int oldH = getContentHeight();
		super.setBounds(left, top, right, bottom);
		if (background != null) {
			background.setBounds(getLeft(), getTop(), getRight(), getBottom());
		}
		// Rebuilds only with a positive size, and only when the size changed or a build is
		// pending. For example, a repeated setBounds with the same 300x120 size does nothing
		// unless pendingRebuild is set.
		if (getContentWidth() > 0 && getContentHeight() > 0 && (oldW != getContentWidth() || oldH != getContentHeight() || pendingRebuild)) {
			if (levelData != null && priceSource != null) {
				layoutChildren();
			} else {
				pendingRebuild = true;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The background is drawn first so the tiles appear on top of it.
		background.draw(canvas);
		super.draw(canvas);
	}
	
	public void setData(Trade levelData, ActionQueue priceSource) {
		// Null arguments are ignored, leaving any earlier data and tiles in place.
		if (levelData == null || priceSource == null) return;
		this.levelData = levelData;
		this.priceSource = priceSource;
		if (getContentWidth() > 0 && getContentHeight() > 0) {
			layoutChildren();
		} else {
			pendingRebuild = true;
		}
	}
	
	@Override
	public void release() {
		if (background != null) background.release();
		background = null;
		super.release();
	}
}
