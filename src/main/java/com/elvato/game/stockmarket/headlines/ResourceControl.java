/*
 * Provides a shared ResourceBundle.Control that forbids caching, for passing to getBundle calls.
 */
package com.elvato.game.stockmarket.headlines;

import java.util.ResourceBundle;

/**
 * The bundle lookup rules used for the headline tables: bundles are read afresh on every load and
 * never kept in the ResourceBundle cache.
 */
public class ResourceControl {

	public static final ResourceBundle.Control noCacheValue = new ResourceBundle.Control() {
		@Override
		public long getTimeToLive(String baseName, java.util.Locale locale) {
			// Applies to every base name and locale alike.
			return ResourceBundle.Control.TTL_DONT_CACHE;
		}
	};
}
