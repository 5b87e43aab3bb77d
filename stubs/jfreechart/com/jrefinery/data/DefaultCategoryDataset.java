package com.jrefinery.data;

/**
 * Stand-in for the old com.jrefinery DefaultCategoryDataset (series x categories table) over the
 * served JFreeChart 1.0.x.
 */
public class DefaultCategoryDataset extends org.jfree.data.category.DefaultCategoryDataset implements CategoryDataset {

	public DefaultCategoryDataset(String[] series, String[] categories, Number[][] data) {
		for(int i = 0; i < series.length; i++)
			for(int j = 0; j < categories.length; j++)
				addValue(data[i][j], series[i], categories[j]);
	}
}
