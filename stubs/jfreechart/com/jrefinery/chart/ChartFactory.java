package com.jrefinery.chart;

import com.jrefinery.data.CategoryDataset;

import org.jfree.chart.plot.PlotOrientation;

/**
 * Stand-in for the old com.jrefinery ChartFactory, handing on to the served JFreeChart 1.0.x.
 */
public class ChartFactory {

	public static JFreeChart createLineChart(String title, String categoryAxisLabel, String valueAxisLabel,
			CategoryDataset data, boolean legend) {
		org.jfree.chart.JFreeChart c = org.jfree.chart.ChartFactory.createLineChart(title, categoryAxisLabel,
				valueAxisLabel, data, PlotOrientation.VERTICAL, legend, false, false);
		return new JFreeChart(title, c.getPlot(), legend);
	}
}
