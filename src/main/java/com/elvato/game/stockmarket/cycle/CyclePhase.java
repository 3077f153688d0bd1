package com.elvato.game.stockmarket.cycle;

/**
 * Enumeration of market cycle phases.
 *
 */
public enum CyclePhase { 
	
		NORMAL((byte)0),
		/**
		 * Codes run 0..3 in declaration order. The rules in these comments are applied by
		 * CycleTracker.
		 */
		BOOM((byte)1), // average growth of 6% or more per period.
		RECESSION((byte)2), // two or more consecutive declines.
		DEPRESSION((byte)3); // eight or more consecutive declines, or a severe decline.
		
		private byte code; // Numeric code.
		
		/** Default constructor. */
		private CyclePhase(byte code) { this.code = code; }
		
} // end CyclePhase
