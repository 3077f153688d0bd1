/*
 * Builds the ranked news for one period: generate clears the stored headlines, then adds one GDP
 * headline, one CPI headline and one headline per quote or instrument in the bond, large-cap,
 * commodity and mid-cap segments found in the snapshot. Each add method maps a change value
 * through fixed bands to a priority code, asks Headlines for text at that same code with a random
 * variant from 0 to 2, and adds the text to the list under that priority. The GDP step also feeds
 * the series to a CycleTracker whose phase state lasts across calls, so a phase shift yields a
 * transition headline. getNews then copies the headlines and the tracker's logged periods into a
 * NameTable, so generate must run for a period before its news is read.
 */
package com.elvato.game.stockmarket.cycle;

import com.elvato.collections.SortedObjectList;
import com.elvato.game.stockmarket.headlines.Headlines;
import com.elvato.game.stockmarket.headlines.SecurityNames;
import com.elvato.game.stockmarket.lists.NameTable;
import com.elvato.game.stockmarket.market.MarketType;
import com.elvato.game.stockmarket.marketdata.BondMarket;
import com.elvato.game.stockmarket.marketdata.BondQuote;
import com.elvato.game.stockmarket.marketdata.CommodityMarket;
import com.elvato.game.stockmarket.marketdata.CommodityQuote;
import com.elvato.game.stockmarket.marketdata.EquityMarket;
import com.elvato.game.stockmarket.marketdata.Market;
import com.elvato.game.stockmarket.marketdata.MarketRecord;
import com.elvato.game.stockmarket.marketdata.MarketSnapshot;
import com.elvato.game.stockmarket.marketdata.PriceSeries;
import com.elvato.game.stockmarket.marketdata.SeriesRecord;
import com.elvato.game.stockmarket.marketdata.StockSeries;

import java.util.Random;

/**
 * Generates headlines for a cycle period from the changes in each
 * market segment, GDP and CPI, and tracks the GDP cycle phases.
 *
 */
public class NewsGenerator {
	
	/**
	 * Headlines for the current period only; generate empties it first and getNews reads it.
	 */
	private SortedObjectList headlines;
	/**
	 * Kept across generate calls, so the logged phase history grows period by period; only
	 * addGdpHeadlines updates it.
	 */
	private CycleTracker cycles;
	private boolean enabled;
	private Random random; // Internal basic-value random generator.
	
	public NewsGenerator() {
		headlines = new SortedObjectList();
		cycles = new CycleTracker();
		enabled = false;
		
		// Seeded from the clock, so the headline variants chosen differ from run to run.
		random = new Random(System.currentTimeMillis());
	}
	
	// ------------------------------------------------------------------------
	// Aggregated Market Headlines
	// ------------------------------------------------------------------------
	
	/**
	 * Adds one headline per bond quote, ranked by the change since the previous period.
	 */
	private void addBondHeadlines(BondMarket history,short period) {
		if (history == null) return;
		
		// Walks slots 0 to getSlot() - 1; an empty slot returns null and is skipped.
		for (int i=0; i < history.getSlot(); i++) {
			BondQuote quote = history.getQuote(i);
			if (quote == null) continue;
			
			// Get all headline changes.
			short previous = ((period == 0) ? ((i == 0)? (short)4000 : ((i == 1)? (short)4400 : (short)4800)) : 
				quote.changeAt((short)(period - 1)));
			// At period 0 there is no earlier value, so the baseline is fixed by slot: 4000 for
			// slot 0, 4400 for slot 1 and 4800 for any later slot. Example: slot 0 at period 0
			// with a current value of 11500 gives a change of 7500.
			short current = quote.changeAt(period);
			// The difference is cast back to short, so a gap beyond the short range wraps around.
			short change = (short)(current - previous);
			
			String headline = null; int priority = -1;
			// Bands go from largest to smallest magnitude; falls take even codes (34, 30, 18, 12,
			// 6, 2) and rises odd ones (33, 29, 17, 11, 5, 1), and the code is also the priority.
			// Exactly -7000 lands in code 30 and +7000 in code 29. Example: a change of 7500 gives
			// code 33, and anything from -250 to 250 gives code 0.
			if (change < -7000) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),34,randomVariant());
				priority = 34;
			} else if (change > 7000) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),33,randomVariant());
				priority = 33;
			} else if ((change >= -7000) && (change < -4000)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),30,randomVariant());
				priority = 30;
			} else if ((change > 4000) && (change <= 7000)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),29,randomVariant());
				priority = 29;
			} else if ((change >= -4000) && (change < -2000)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),18,randomVariant());
				priority = 18;
			} else if ((change > 2000) && (change <= 4000)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),17,randomVariant());
				priority = 17;
			} else if ((change >= -2000) && (change < -1000)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),12,randomVariant());
				priority = 12;
			} else if ((change > 1000) && (change <= 2000)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),11,randomVariant());
				priority = 11;
			} else if ((change >= -1000) && (change < -500)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),6,randomVariant());
				priority = 6;
			} else if ((change > 500) && (change <= 1000)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),5,randomVariant());
				priority = 5;
			} else if ((change >= -500) && (change < -250)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),2,randomVariant());
				priority = 2;
			} else if ((change > 250) && (change <= 500)){
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),1,randomVariant());
				priority = 1;
			} else {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),0,randomVariant());
				priority = 0;
			}
			
			// Debugging print for incomplete Headlines strings.
			if (headline == null) {
				// The message is printed, but the null headline is still added below, so the news
				// table can then hold a null line.
				System.out.println(String.format("--------------------------------------------Null %s Headline at Priority %d---------------------------------",
					SecurityNames.securityName(quote.getSecurity()),priority));
			}
			
			// Always sample.
			headlines.add(headline,priority);
		}
	}
	
	private void addCpiHeadlines(SeriesRecord history,short period) {
		if (history == null) return;
		// The trailer must hold at least one entry; its first value is subtracted from the current
		// value to give the yearly change.
		short current = history.valueAt(period);
		short yearly = history.getTrailer()[0];
		short annual = (short)(current - yearly); 
		
		String headline = null; int priority = -1;
		// The yearly change is checked first (beyond ±7500 gives 26 or 25), and only then the
		// current value. Current values from 250 to 750 fall through to code 3. Example: current
		// 1000 with trailer 0 gives a yearly change of 1000, so the current-value bands apply and
		// (750, 1500] gives code 7.
		if (annual <= -7500) {
			headline = Headlines.getCpiHeadline(26,randomVariant());
			priority = 26;
		} else if (annual >= 7500) {
			headline = Headlines.getCpiHeadline(25,randomVariant());
			priority = 25;
		} else if (current < -500) {
			headline = Headlines.getCpiHeadline(14,randomVariant());
			priority = 14;
		} else if (current > 1500) {
			headline = Headlines.getCpiHeadline(13,randomVariant());
			priority = 13;
		} else if ((current >= -500) && (current < 250)) {
			headline = Headlines.getCpiHeadline(8,randomVariant());
			priority = 8;
		} else if ((current > 750) && (current <= 1500)) {
			headline = Headlines.getCpiHeadline(7,randomVariant());
			priority = 7;
		} else {
			headline = Headlines.getCpiHeadline(3,randomVariant());
			priority = 3;
		}
		
		// Debugging print for incomplete Headlines strings.
		if (headline == null) {
			System.out.println(String.format("--------------------------------------------Null CPI Headline at Priority %d---------------------------------",priority));
		}
		
		headlines.add(headline,priority);
	}
	
	/**
	 * Uses the same codes as bonds on a far smaller scale (±70, ±40, ±20, ±10, ±5, ±2), plus a
	 * futures check between the second and third bands.
	 */
	private void addCommodityHeadlines(CommodityMarket history,short period) {
		if (history == null) return;
		
		for (int i=0; i < history.getSlot(); i++) {
			CommodityQuote quote = history.getQuote(i);
			if (quote == null) continue;
			
			// Get all headline inputs.
			short current = quote.changeAt(period);
			// The extras array must be non-empty; its first value minus the period's flag is the
			// futures gap.
			short base = quote.getExtras()[0];
			short futures = quote.flagAt(period);
			short change = (short)(base - futures);
			
			String headline = null; int priority = -1;
			if (current < -70) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),34,randomVariant());
				priority = 34;
			} else if (current > 70) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),33,randomVariant());
				priority = 33;
			} else if ((current >= -70) && (current < -40)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),30,randomVariant());
				priority = 30;
			} else if ((current > 40) && (current <= 70)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),29,randomVariant());
				priority = 29;
			} else if (change <= -50) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),20,randomVariant());
				priority = 20;
			} else if (change >= 50) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),19,randomVariant());
				priority = 19;
			} else if ((current >= -40) && (current < -20)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),18,randomVariant());
				priority = 18;
			} else if ((current > 20) && (current <= 40)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),17,randomVariant());
				priority = 17;
			} else if ((current >= -20) && (current < -10)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),12,randomVariant());
				priority = 12;
			} else if ((current > 10) && (current <= 20)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),11,randomVariant());
				priority = 11;
			} else if ((current >= -10) && (current < -5)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),6,randomVariant());
				priority = 6;
			} else if ((current > 5) && (current <= 10)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),5,randomVariant());
				priority = 5;
			} else if ((current >= -5) && (current < -2)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),2,randomVariant());
				priority = 2;
			} else if ((current > 2) && (current <= 5)) {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),1,randomVariant());
				priority = 1;
			} else {
				headline = Headlines.getSecurityHeadline(quote.getSecurity(),0,randomVariant());
				priority = 0;
			}
			
			// Debugging print for incomplete Headlines strings.
			if (headline == null) {
				System.out.println(String.format("--------------------------------------------Null %s Headline at Priority %d---------------------------------",
					SecurityNames.securityName(quote.getSecurity()),priority));
			}
			
			// Always sample.
			headlines.add(headline,priority);
		}
	}
	
	private void addGdpHeadlines(PriceSeries history,short period) {
		if (history == null) return;

		// Update the phase information.
		boolean changed = cycles.update(history);
		
		// Get all headlines inputs.
		short current = history.priceAt(period);
		// The extras array must be non-empty; here the current value is subtracted from the base,
		// the reverse order of the CPI step.
		short base = history.getExtras()[0];
		short annual = (short)(base - current);
		
		String headline = null; int priority = -1;
		// A shift into BOOM, RECESSION or DEPRESSION gives a transition headline (31, 32 or 36). A
		// shift back to NORMAL, or no shift, uses the value bands below.
		if (changed && cycles.getPhase() != CyclePhase.NORMAL) {
			if (cycles.getPhase() == CyclePhase.DEPRESSION) {
				headline = Headlines.getGdpHeadline(36,randomVariant());
				priority = 36;
			} else if (cycles.getPhase() == CyclePhase.RECESSION) {
				headline = Headlines.getGdpHeadline(32,randomVariant());
				priority = 32;
			} else if (cycles.getPhase() == CyclePhase.BOOM){
				headline = Headlines.getGdpHeadline(31,randomVariant());
				priority = 31;
			}
		} else { // Non-transition GDP news headlines.
			// Extreme current values come first (below -2000 gives 28, above 6500 gives 27), then
			// the annual gap beyond ±2500, then the narrower current bands. Example: current 3000
			// with base 1000 gives annual -2000, which matches no band, so code 4 is used; any
			// current value from 2000 to 3500 with a small annual gap ends the same way.
			if (current < -2000) {
				headline = Headlines.getGdpHeadline(28,randomVariant());
				priority = 28;
			} else if (current > 6500) {
				headline = Headlines.getGdpHeadline(27,randomVariant());
				priority = 27;
			} else if (annual < -2500) {
				headline = Headlines.getGdpHeadline(24,randomVariant());
				priority = 24;
			} else if (annual > 2500) {
				headline = Headlines.getGdpHeadline(23,randomVariant());
				priority = 23;
			} else if ((current >= -2000) && (current < 500)){
				headline = Headlines.getGdpHeadline(16,randomVariant());
				priority = 16;
			} else if ((current > 4500) && (current <= 6500)){
				headline = Headlines.getGdpHeadline(15,randomVariant());
				priority = 15;
			} else if ((current >= 500) && (current < 2000)){
				headline = Headlines.getGdpHeadline(10,randomVariant());
				priority = 10;
			} else if ((current > 3500) && (current <= 4500)){
				headline = Headlines.getGdpHeadline(9,randomVariant());
				priority = 9;
			} else {
				headline = Headlines.getGdpHeadline(4,randomVariant());
				priority = 4;
			}
		}
		
		// Debugging print for incomplete Headlines strings.
		if (headline == null) {
			System.out.println(String.format("--------------------------------------------Null GDP Headline at Priority %d---------------------------------",priority));
		}
		
		// Always sample.
		headlines.add(headline,priority);
		
	}

	
	/**
	 * Serves both large-cap and mid-cap segments; the headline is looked up by the series' market
	 * id. The bands match the commodity ones, except that a rate gap of 50 or more gives codes 22
	 * or 21.
	 */
	private void addStockHeadlines(EquityMarket history,short period) {
		if (history == null) return;
		
		for (int i=0; i < history.getSlot(); i++) {
			StockSeries series = history.instrumentAt(i);
			if (series == null) continue;
			
			// Get all headline inputs.
			short volume = series.volumeAt(period);
			// The trailer must be non-empty; its first value minus the period's flag gives the
			// rate gap.
			short rate = series.getTrailer()[0];
			short earnings = series.flagAt(period);
			short change = (short)(rate - earnings);
			
			String headline = null; int priority = -1;
			if (volume < -70) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),34,randomVariant());
				priority = 34;
			} else if (volume > 70) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),33,randomVariant());
				priority = 33;
			} else if ((volume >= -70) && (volume < -40)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),30,randomVariant());
				priority = 30;
			} else if ((volume > 40) && (volume <= 70)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),29,randomVariant());
				priority = 29;
			} else if (change <= -50) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),22,randomVariant());
				priority = 22;
			} else if (change >= 50) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),21,randomVariant());
				priority = 21;
			} else if ((volume >= -40) && (volume < -20)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),18,randomVariant());
				priority = 18;
			} else if ((volume > 20) && (volume <= 40)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),17,randomVariant());
				priority = 17;
			} else if ((volume >= -20) && (volume < -10)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),12,randomVariant());
				priority = 12;
			} else if ((volume > 10) && (volume <= 20)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),11,randomVariant());
				priority = 11;
			} else if ((volume >= -10) && (volume < -5)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),6,randomVariant());
				priority = 6;
			} else if ((volume > 5) && (volume <= 10)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),5,randomVariant());
				priority = 5;
			} else if ((volume >= -5) && (volume < -2)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),2,randomVariant());
				priority = 2;
			} else if ((volume > 2) && (volume <= 5)) {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),1,randomVariant());
				priority = 1;
			} else {
				headline = Headlines.getSecurityHeadline(series.getMarketId(),0,randomVariant());
				priority = 0;
			}
			
			// Debugging print for incomplete Headlines strings.
			if (headline == null) {
				System.out.println(String.format("--------------------------------------------Null %s Headline at Priority %d---------------------------------",
					SecurityNames.securityName(series.getMarketId()),priority));
			}
			
			// Always sample.
			headlines.add(headline,priority);
		}
	}
	
	/**
	 * Picks one of three variants, 0, 1 or 2, for each headline lookup.
	 */
	private int randomVariant() { return random.nextInt(3); }
	
	// ------------------------------------------------------------------------
	
	/** Clears all headlines. */
	public void clear() { 
		// Only the headlines are dropped; the cycle tracker keeps its phase and period history.
		headlines.clear();
	}
	
	/** Generates ranked headlines and updates correlated lists for a given cycle period.
	 * @param data = the full market dataset to generate lists for.
	 * @param snapshot = the immediate tracking point to read markets at.
	 */
	public void generate(MarketRecord data, MarketSnapshot snapshot) {
		// Fail early. Take no action on incomplete data.
		if ((data == null) || (snapshot == null)) return;
		// Runs only after the null checks, so a call with missing data leaves the previous
		// period's headlines in place.
		clear();
		
		// Generate headlines for a new cycle period.
		short period = snapshot.getPeriod();
		// GDP comes from the record header and CPI from its body; both use the snapshot's period
		// as the index.
		addGdpHeadlines(data.getHeader(),period);
		addCpiHeadlines(data.getBody(),period);
		
		// Add segment data.
		Market segment = snapshot.findMarket(MarketType.BOND_MARKET);
		// A segment absent from the snapshot is skipped. The casts need findMarket to return the
		// matching subclass for each market type, or a ClassCastException is thrown.
		if (segment != null) { addBondHeadlines((BondMarket)segment,period); }
		segment = snapshot.findMarket(MarketType.LARGE_CAP_STOCK_MARKET);
		if (segment != null) { addStockHeadlines((EquityMarket)segment,period); }
		segment = snapshot.findMarket(MarketType.COMMODITIES_MARKET);
		if (segment != null) { addCommodityHeadlines((CommodityMarket)segment,period); }
		segment = snapshot.findMarket(MarketType.MID_CAP_STOCK_MARKET);
		if (segment != null) { addStockHeadlines((EquityMarket)segment,period); }
	}
	
	/** Returns a table of all news for a given cycle-period. */
	public NameTable getNews() {
		// Null is returned before any generate call, after clear, or when every segment was
		// missing and GDP and CPI were null.
		if ((headlines == null) || (headlines.size() == 0)) {
			return null;
		} else {
			String[] lines = new String[headlines.size()];
			for (int i=0; i < lines.length; i++) {
				// Each entry is cast to String; a null headline passes through as a null line.
				lines[i] = (String)headlines.get(i);
			}
			
			// Copy the tracked periods.
			Period[] ranges = null;
			// Each logged period is copied into a new Period, so the table has its own instances.
			// PeriodList inserts at its head, so index 0 is the most recently logged period. With
			// none logged, ranges stays null and the count is 0.
			if (cycles.getPeriodCount() > 0) {
				ranges = new Period[cycles.getPeriodCount()];
				for (int i=0; i < cycles.getPeriodCount(); i++) {
					Period period = cycles.getPeriod(i);
					ranges[i] = new Period(period);
				}
			}

			// Return the table.
			return new NameTable(lines,lines.length,ranges,cycles.getPeriodCount());
		}
	}
}
