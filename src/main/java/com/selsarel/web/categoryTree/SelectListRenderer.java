/*
 * Writes each tree node as a bare HTML option holding its escaped name, with no value attribute,
 * indentation or selected state. It is meant as CategoryTreeRenderer's line renderer.
 */
package com.selsarel.web.categoryTree;

import java.io.IOException;
import java.io.Writer;

public class SelectListRenderer implements CategoryTreeRenderer.TreeLineRenderer {
	public void renderCategory(CategoryTreeRenderer.NodeInfo ni, Writer w) throws IOException {
		w.write(new StringBuffer("\n<option>")
			.append(escapeHtml(ni.category.getName()))
			.append("</option>").toString()
		);
	}

	/**
	 * A null name returns null, which StringBuffer.append writes as the text "null".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
