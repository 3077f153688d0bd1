/*
 * Turns a MarketCode into a display name by mapping its market type and level to a slot in a
 * 45-entry name table. The table is filled once from the security resource bundle, either by the
 * first securityName call or by an explicit loadNames call, and securityName only reads it after
 * that. Each name's index is its position in resourceKeys, so the lookup indices and the key order
 * must change together.
 */
package com.elvato.game.stockmarket.headlines;

import com.elvato.game.stockmarket.market.MarketCode;
import com.elvato.game.stockmarket.market.MarketType;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SecurityNames {
	
	/**
	 * Names in the same order as resourceKeys; entries stay null until loadNames runs.
	 */
	private static String[] cachedNames;
	
	/**
	 * Index layout: 0–3 bonds, 4–8 large caps, 9–13 commodities, 14–18 mid caps, 19–30 short
	 * entries, 31–42 margin entries, 43 any security, 44 unknown security; the first four groups
	 * end with their any_ key.
	 */
	private static final String[] resourceKeys = {
		"treasury_bill", "treasury_note", "treasury_bond", "any_bond",
		"hugemart", "universal", "kessel", "wilson", "any_large_cap",
		"agriculture","industrial", "energy", "precious", "any_commodity",
		"je", "tristate", "martins", "archway", "any_mid_cap",
		"hugemart_short", "universal_short", "kessel_short", "wilson_short",
		"agriculture_short", "industrial_short", "energy_short", "precious_short",
		"je_short", "tristate_short", "martins_short", "archway_short",
		"hugemart_margin", "universal_margin", "kessel_margin", "wilson_margin",
		"agriculture_margin", "industrial_margin", "energy_margin", "precious_margin",
		"je_margin", "tristate_margin", "martins_margin", "archway_margin",
		"any_security", "unknown_security" };
	
	
	static {
		// Sized to match the 45 keys, since loadNames fills indices 0 to 44 without checking the
		// array length.
		cachedNames = new String[45];
	}
	
	
	/**
	 * Level -1 selects a market's any_ entry, and short and margin levels 0–11 follow the same
	 * security order, so margin level 3 gives index 34, the wilson_margin name. A level with no
	 * case, such as 4 in the bond market, falls through to the unknown-security name.
	 */
	public static String securityName(MarketCode code) {
		// Returns before loading, so a null code does not trigger the bundle lookup.
		if (code == null) return(new String("Null Security"));
		if (!initialized) loadNames();
		if (code.getMarket() == MarketType.UNKNOWN_MARKET) { return(cachedNames[44]); }
		
		if (code.getMarket() == MarketType.BOND_MARKET) {
			if (code.getLevel() == 0) return(cachedNames[0]);
			if (code.getLevel() == 1) return(cachedNames[1]);
			if (code.getLevel() == 2) return(cachedNames[2]);
			if (code.getLevel() == -1) return(cachedNames[3]);
			
		} else if (code.getMarket() == MarketType.LARGE_CAP_STOCK_MARKET) {
			if (code.getLevel() == 0) return(cachedNames[4]);
			if (code.getLevel() == 1) return(cachedNames[5]);
			if (code.getLevel() == 2) return(cachedNames[6]);
			if (code.getLevel() == 3) return(cachedNames[7]);
			if (code.getLevel() == -1) return(cachedNames[8]);
			
		} else if (code.getMarket() == MarketType.COMMODITIES_MARKET) {
			if (code.getLevel() == 0) return(cachedNames[9]);
			if (code.getLevel() == 1) return(cachedNames[10]);
			if (code.getLevel() == 2) return(cachedNames[11]);
			if (code.getLevel() == 3) return(cachedNames[12]);
			if (code.getLevel() == -1) return(cachedNames[13]);
			
		} else if (code.getMarket() == MarketType.MID_CAP_STOCK_MARKET) {
			if (code.getLevel() == 0) return(cachedNames[14]);
			if (code.getLevel() == 1) return(cachedNames[15]);
			if (code.getLevel() == 2) return(cachedNames[16]);
			if (code.getLevel() == 3) return(cachedNames[17]);
			if (code.getLevel() == -1) return(cachedNames[18]);
			
		} else if (code.getMarket() == MarketType.SHORT_MARKET) {
			if (code.getLevel() == 0) return(cachedNames[19]);
			if (code.getLevel() == 1) return(cachedNames[20]);
			if (code.getLevel() == 2) return(cachedNames[21]);
			if (code.getLevel() == 3) return(cachedNames[22]);
			if (code.getLevel() == 4) return(cachedNames[23]);
			if (code.getLevel() == 5) return(cachedNames[24]);
			if (code.getLevel() == 6) return(cachedNames[25]);
			if (code.getLevel() == 7) return(cachedNames[26]);
			if (code.getLevel() == 8) return(cachedNames[27]);
			if (code.getLevel() == 9) return(cachedNames[28]);
			if (code.getLevel() == 10) return(cachedNames[29]);
			if (code.getLevel() == 11) return(cachedNames[30]);
			// Level 254 gives the unknown-security name, the same result as the fall-through at
			// the end.
			if (code.getLevel() == 254) return(cachedNames[44]);
			
		} else if (code.getMarket() == MarketType.MARGIN_MARKET) {
			if (code.getLevel() == 0) return(cachedNames[31]);
			if (code.getLevel() == 1) return(cachedNames[32]);
			if (code.getLevel() == 2) return(cachedNames[33]);
			if (code.getLevel() == 3) return(cachedNames[34]);
			if (code.getLevel() == 4) return(cachedNames[35]);
			if (code.getLevel() == 5) return(cachedNames[36]);
			if (code.getLevel() == 6) return(cachedNames[37]);
			if (code.getLevel() == 7) return(cachedNames[38]);
			if (code.getLevel() == 8) return(cachedNames[39]);
			if (code.getLevel() == 9) return(cachedNames[40]);
			if (code.getLevel() == 10) return(cachedNames[41]);
			if (code.getLevel() == 11) return(cachedNames[42]);
			if (code.getLevel() == 254) return(cachedNames[44]);
			
		} else if (code.getMarket() == MarketType.ANY_MARKET) {
			return(cachedNames[43]);
		}
		
		return(cachedNames[44]);
	}
	
	
	private static boolean initialized = false;
	
	public static void loadNames() {
		// Once the flag is set, later calls return at once without touching the bundle.
		if (initialized) return;

		ResourceBundle res = null;
		// A missing bundle is caught here and handled by the null check below, so it does not
		// propagate out of this method.
		try {
			res = ResourceBundle.getBundle("assets.properties.security", QuarterFormatter.LOCALE);
		} catch (MissingResourceException e) { 
			
		}

		// Without the bundle every slot gets the same placeholder text, and the flag is still set
		// so the load is not retried.
		if (res == null) {
			for (int i = 0; i < 45; ++i) {
				cachedNames[i] = "Missing Fund Resource File";
			}
			initialized = true;
			return;
		}
		
		for (int i = 0; i < 45; ++i) {
			try {
				// A key absent from the bundle, or any other failure on that key, sets only that
				// slot to Unknown Key while the remaining slots still load.
				cachedNames[i] = res.getString(resourceKeys[i]);
			} catch (Exception e) {
				cachedNames[i] = "Unknown Key";
			}
		}
		initialized = true;
	}
}
