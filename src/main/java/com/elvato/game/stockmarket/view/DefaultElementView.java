package com.elvato.game.stockmarket.view;

import android.content.Context;

import com.elvato.game.stockmarket.BitmapImageCache;
import com.elvato.game.stockmarket.GameEventListener;

/**
 * An element view with a generic bitmap image cache
 * 
 *
 */
public class DefaultElementView extends ElementView {

	public DefaultElementView(Context context, GameEventListener listener) {
		// Each view gets its own cache, and dispose() clears it.
		super(context, listener, new BitmapImageCache());
	}

}
