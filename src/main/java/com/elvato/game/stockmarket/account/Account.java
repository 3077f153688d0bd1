/*
 * Account holds a player's portfolio together with two Tier levels, tier and limit. It is built
 * either from explicit values or from a saved Tag, and takeSnapshot packs the same three parts
 * back into a Tag for a given region.
 */
package com.elvato.game.stockmarket.account;

import com.elvato.game.stockmarket.headlines.Toggles;
import com.elvato.game.stockmarket.holdings.Bar;
import com.elvato.game.stockmarket.holdings.Tag;
import com.elvato.game.stockmarket.portfolio.PlayerPortfolio;

public class Account {
	private PlayerPortfolio portfolio;
	
	private Tier tier;
	
	private Tier limit;
	
	/**
	 * Both Tiers start at 0 and are then set. A negative tier or limit argument therefore leaves
	 * that level at 0, because Tier.setLevel ignores negatives.
	 */
	public Account(long value, long margin, byte tier, byte limit) {
		portfolio = new PlayerPortfolio(value, margin);
		
		this.tier = new Tier((byte)0);
		this.tier.setLevel(tier);
		
		this.limit = new Tier((byte)0);
		this.limit.setLevel(limit);
	}
	
	/**
	 * A null save starts a fresh account: both levels at 0 and a portfolio built from 10000 and 0.
	 * Otherwise the tag's major, minor and payload restore tier, limit and portfolio.
	 */
	public Account(Tag save) {
		if (save == null) {
			tier = new Tier((byte)0);
			limit = new Tier((byte)0);
			portfolio = new PlayerPortfolio(10000L, 0);
		} else {
			tier = new Tier(save.getMajor());
			limit = new Tier(save.getMinor());
			portfolio = new PlayerPortfolio(save.getPayload());
		}
	}
	
	public byte getTier() {
		return tier.getLevel();
	}
	
	public Tag takeSnapshot(short region) {
		Bar protectedBar;
		
		// Regions below 0 or above Toggles.quarterCount give null rather than a snapshot.
		if (region < 0 || region > Toggles.quarterCount) {
			return null;
		} else {
			protectedBar = portfolio.snapshot(region);
			return new Tag(tier.getLevel(), limit.getLevel(), protectedBar);
		}
	}

	/**
	 * @return the limit
	 */
	public byte getLimit() {
		return limit.getLevel();
	}

	/**
	 * @return the portfolio
	 */
	public PlayerPortfolio getPortfolio() {
		return portfolio;
	}
}
