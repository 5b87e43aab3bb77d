/*
 * Renders like CommonRenderer, but the root gets no select link.
 */
package com.selsarel.web.categoryTree;

public class PreventedForRootRenderer extends CommonRenderer {
	protected boolean isLink(CategoryTreeRenderer.NodeInfo ni) {
		return !ni.category.isRoot();
	}
}
