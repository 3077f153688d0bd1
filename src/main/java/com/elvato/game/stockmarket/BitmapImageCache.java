/*
 * Holds the game's drawable bitmaps in slots that match drawableIds by index, decoding each on
 * request either at full size or with a sample size of 2. Slot 0 is also rescaled to the screen
 * width stored in DeviceInfo, keeping its aspect ratio, so that width must be set before slot 0 is
 * loaded. recycleAll frees every loaded bitmap and empties its slot. clear also sets the array to
 * null, and the other methods index it without a null check, so no call should follow clear.
 */
package com.elvato.game.stockmarket;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapImageCache extends BitmapCache
{
	/**
	 * Number of slots; it must equal the length of drawableIds, because loads index that array
	 * with any index below this count.
	 */
	public static int imageCount = 35;

	/**
	 * The bitmap ids to load.
	 */
	public static int[] drawableIds =
	{
			R.drawable.exchange_floor,
			R.drawable.price_ticker_back,
			R.drawable.icon_bon_bill,
			R.drawable.icon_bon_note,
			R.drawable.icon_bon_bond,
			R.drawable.icon_lcs_huge,
			R.drawable.icon_lcs_univ,
			R.drawable.icon_lcs_kess,
			R.drawable.icon_lcs_wils,
			R.drawable.icon_com_agri,
			R.drawable.icon_com_indu,
			R.drawable.icon_com_ener,
			R.drawable.icon_com_prec,
			R.drawable.icon_mcs_jetr,
			R.drawable.icon_mcs_tris,
			R.drawable.icon_mcs_mart,
			R.drawable.icon_mcs_arch,
			R.drawable.icon_oob,
			R.drawable.icon_fund_contract,
			R.drawable.icon_fund_expand,
			R.drawable.icon_note_numbers,
			R.drawable.qtymenu_slider,
			R.drawable.qtymenu_priceqty,
			R.drawable.title_fnn_text,
			R.drawable.icon_fnn,
			R.drawable.icon_mkt_bond,
			R.drawable.icon_mkt_large,
			R.drawable.icon_mkt_comm,
			R.drawable.icon_mkt_mid,
			R.drawable.icon_mkt_short,
			R.drawable.img_clock_face,
			R.drawable.img_clock_hhand,
			R.drawable.img_clock_mhand,
			R.drawable.icon_drag_purchase,
			R.drawable.img_fund_scroll
	};

	public BitmapImageCache()
	{
		super(BitmapImageCache.imageCount);
	}

	@Override
	public Bitmap getBitmap(int index)
	{
		// Out-of-range indices return null instead of throwing; an in-range slot that was never
		// loaded is null as well.
		if (index >= 0 && index < BitmapImageCache.imageCount)
		{
			return bitmaps[index];
		}
		else
		{
			return null;
		}
	}

	public void recycleAll()
	{
		for (int iter = 0; iter < BitmapImageCache.imageCount; ++iter)
		{
			if (bitmaps[iter] != null)
			{
				bitmaps[iter].recycle();
				bitmaps[iter] = null;
			}
		}
	}

	@Override
	public boolean loadBitmap(int index, Resources resources)
	{
		boolean success = false;

		if (index >= 0 && index < BitmapImageCache.imageCount)
		{
			// Slot 0 is the only image resized after decoding.
			if (index == 0)
			{
				// Load the bitmap unscaled.
				Bitmap bitmap = BitmapFactory.decodeResource(resources, BitmapImageCache.drawableIds[index]);

				// Scale to the screen width.
				int screenWidth = DeviceInfo.screenWidth;
				// Height keeps the aspect ratio, multiplying before dividing so truncation happens
				// once: a 1024x512 image on a 720-pixel-wide screen gives 512*720/1024 = 360.
				int screenHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();

				bitmaps[index] = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);

				// createScaledBitmap can return the source itself when the size is unchanged, so
				// the source is recycled only when a new bitmap was made.
				if (bitmaps[index] != bitmap)
				{
					bitmap.recycle();
				}
			}
			else
			{
				bitmaps[index] = BitmapFactory.decodeResource(resources, BitmapImageCache.drawableIds[index]);
			}

			// Success means the slot now holds a decoded bitmap; a failed decode leaves it null.
			success = (bitmaps[index] != null);
		}

		return success;
	}

	@Override
	public void clear()
	{
		recycleAll();
		bitmaps = null;
	}

	@Override
	public boolean loadSampledBitmap(int index, Resources resources)
	{
		boolean success = false;

		if (index >= 0 && index < BitmapImageCache.imageCount)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves width and height, so each bitmap needs about a quarter of
			// the memory.
			options.inSampleSize = 2;

			if (index == 0)
			{
				// Load the bitmap at half resolution.
				Bitmap bitmap = BitmapFactory.decodeResource(resources, BitmapImageCache.drawableIds[index],
						options);

				// Scale to the screen width.
				int screenWidth = DeviceInfo.screenWidth;
				// Slot 0 is still stretched to the full screen width: a half-size 512x256 decode
				// on a 720-pixel screen gives 256*720/512 = 360.
				int screenHeight = bitmap.getHeight() * screenWidth / bitmap.getWidth();

				bitmaps[index] = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, true);

				if (bitmaps[index] != bitmap)
				{
					bitmap.recycle();
				}
			}
			else
			{
				bitmaps[index] = BitmapFactory.decodeResource(resources, BitmapImageCache.drawableIds[index],
						options);
			}

			success = (bitmaps[index] != null);
		}

		return success;
	}
}
