/*
 * Abstract fixed-size array of bitmaps that subclasses fill and read by index; the array is only
 * allocated for a positive size, so getCount reports zero otherwise.
 */
package com.elvato.game.stockmarket;

import android.content.res.Resources;
import android.graphics.Bitmap;

public abstract class BitmapCache
{
	protected Bitmap[] bitmaps;
	
	public BitmapCache(int size)
	{
		if (size > 0)
		{
			bitmaps = new Bitmap[size];
		}
	}
	
	public abstract Bitmap getBitmap(int index);
	public abstract boolean loadBitmap(int index, Resources resources);
	public abstract boolean loadSampledBitmap(int index, Resources resources);
	public abstract void clear();
	
	public int getCount()
	{
		return bitmaps != null ? bitmaps.length : 0;
	}
}
