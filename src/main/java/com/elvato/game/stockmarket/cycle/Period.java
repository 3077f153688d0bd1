package com.elvato.game.stockmarket.cycle;

/**
 * Immutable entry describing a market period and its phase.
 *
 */
public class Period {
	
	/**
	 * Fields are set only in the constructors, so a period never changes after creation.
	 */
	private short start; // period start.
	private short end; // period end.
	private CyclePhase phase;
	
	/** Constructor which copies from another period. 
	 *  defaults to a normal-phase period from validity 0..0.
	 */
	public Period(Period period) {
		// A null source gives a NORMAL period spanning 0..0.
		if (period != null) {
			start = period.start;
			end = period.end;
			phase = period.phase;
		} else {
			start = 0;
			end = 0;
			phase = CyclePhase.NORMAL;
		}
	}
	
	/** Constructor which takes in period endpoints to define validity. */
	public Period(short start, short end, CyclePhase phase) {
		this.start = start;
		this.end = end;
		this.phase = phase;
	}

}
