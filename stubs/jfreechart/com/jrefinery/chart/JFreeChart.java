package com.jrefinery.chart;

/**
 * Stand-in for the old com.jrefinery JFreeChart: a chart of the served JFreeChart 1.0.x.
 */
public class JFreeChart extends org.jfree.chart.JFreeChart {

	JFreeChart(String title, org.jfree.chart.plot.Plot plot, boolean legend) {
		super(title, DEFAULT_TITLE_FONT, plot, legend);
	}
}
