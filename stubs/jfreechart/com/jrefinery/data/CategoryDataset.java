package com.jrefinery.data;

/**
 * Stand-in for the old com.jrefinery CategoryDataset: a category dataset of the served JFreeChart 1.0.x.
 */
public interface CategoryDataset extends org.jfree.data.category.CategoryDataset {
}
