package com.elvato.game.stockmarket.portfolio;

import com.elvato.game.stockmarket.market.MarketCode;

/*
 * An asset bucket groups securities satisfying an allocation strategy --
 * the "bond" bucket, for example.  The weight percentage is a planned
 * allocation of the asset bucket.  The asset member is a MarketCode
 * representing the bucket as a whole.  It also keeps the list of
 * MarketCodes for the bucket, along with how much each of them is
 * worth as of the last valuation.
 */
public class Bucket {
	private MarketCode asset;
	private MarketCode[] assets;
	private int assetCount;
	private byte weightPercent;
	private long[] values;
	
	public Bucket(MarketCode asset, MarketCode[] assets, int assetCount, byte weightPercent) {
		this.asset = asset;
		this.assets = assets;
		this.assetCount = assetCount;
		this.weightPercent = weightPercent;
		
		// A null asset becomes code 0. A null list becomes a one-entry array with count 0, so
		// lookups return null.
		if(this.asset == null) {
			this.asset = new MarketCode((short) 0);
		}
		if(this.assets == null) {
			this.assets = new MarketCode[1];
			this.assets[0] = new MarketCode((short) 0);
			this.assetCount = 0;
		}
		// A negative count or weight is clamped to 0.
		if(this.assetCount < 0) {
			this.assetCount = 0;
		}
		if(this.weightPercent < 0) {
			this.weightPercent = 0;
		}
		
		values = new long[this.assetCount];
		for(int i = 0; i < this.assetCount; ++i) {
			// Long.MIN_VALUE marks an asset not valued yet.
			values[i] = Long.MIN_VALUE;
		}
	}
	
	public MarketCode getAsset() {
		return this.asset;
	}
	
	public MarketCode getAssetAt(int index) {
		if(index >= 0 && index < assetCount) {
			return assets[index];
		} else {
			return null;
		}
	}
	
	public void setValue(int index, long amount) {
		if(index >= 0 && index < assetCount) {
			values[index] = amount;			
		}
	}
	
	public int getAssetCount() {
		return assetCount;
	}
	
	public long getValue(int index) {
		if(index >= 0 && index < assetCount) {
			return values[index];
		} else {
			return Long.MIN_VALUE;
		}
	}
	
	public byte getWeightPercent() {
		return this.weightPercent;
	}
	
	/**
	 * Unvalued entries still hold Long.MIN_VALUE and are summed as is, so call this only after
	 * every index has been set.
	 */
	public long getTotal() {
		long toReturn = 0L;
		for(int i = 0; i < assetCount; ++i) {
			toReturn+= values[i];
		}
		return toReturn;
	}
}
