/*
 * One wrapped line of WrappedText: start and exclusive end indices into its text.
 */
package com.elvato.game.stockmarket.layout;

class LineRange
{
	final WrappedText owner;
	public int start;
	public int end;

	LineRange(WrappedText owner)
	{
		this.owner = owner;
	}
}
