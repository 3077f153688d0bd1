package com.elvato.game.stockmarket.chart;

/*
 Class: PieSlice
 This is a helping class to be passed as parameter to the
 function that populate the PieChart object with its 
 different slices, then it does not have any logic methods
*/
public class PieSlice 
{
	/**
	 * PieChart reads value as a percentage of the full circle. The last slice is stretched to
	 * close the circle.
	 */
	public String label;
	public int value;
	public int color;
	
	final PieChart chart;

	/*
	 Constructor of the class
	 
	 label: text to be appear on the side of the slice
	 value: value of the slice that will be used as weight in the pie
	 color: color to be rendered in the slice
	*/
	public PieSlice(PieChart chart, String label, int value, int color) {
		this.chart = chart;
		this.label = label;
		this.value = value;
		this.color = color;
	}
}
