package com.selsarel.web.categoryTree;

import com.selsarel.da.Category;

import java.io.IOException;
import java.io.Writer;

public class CategoryMoveRenderer extends CommonRenderer {

	private Category category;

	public void setCategory(Category category) {
		this.category = category;
	}

	private String childHrefURL1;
	private String childHrefURL2;

	public void setChildHrefURL(String url1, String url2) {
		this.childHrefURL1 = url1;
		this.childHrefURL2 = url2;
	}

	/**
	 * Root, the moved category and its subtree, and the node whose next sibling is the moved
	 * category get no select link, since dropping there would be a no-op or would move a category
	 * under itself. Any exception disables the link.
	 */
	protected boolean isLink(CategoryTreeRenderer.NodeInfo ni) {
		try {
			Category next;
			boolean b1 =
				(
					ni.category.isRoot() ||
					ni.category.isDescendantOrSelfOf(category) ||
					// check next sibling
					((next = ni.category.getNextSibling()) != null && next.equals(category))
				);
			return !b1;
		} catch (Exception e) {
			return false;
		}
	}

	public void renderCategory(CategoryTreeRenderer.NodeInfo ni, Writer out) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("<table border='0' cellspacing='0' cellpadding='0'><tr>");
		if (ni.category.isRoot()) {
			String image = img(base + folderImg(ni));
			if (isLink(ni)) {
				sb.append("<td class='tree'>").append(selectHref(ni.category.getId(), image)).append("</td>");
			} else {
				sb.append("<td class='tree'>").append(image).append("</td>");
			}
		} else {
			sb.append(imageTD(ni));
		}

		String middleTdContent = "";
		Category cat = ni.category;
		boolean bNoChildLink = false;
		if (category != null) {
			// The adopt-child link is suppressed for the moved category's own subtree and for its
			// parent when it already sits right after the parent, as its first child, where
			// Category.placeAsFirstChildOf would put it.
			bNoChildLink = cat.isDescendantOrSelfOf(category)
							||
							(cat.equals(category.getParent()) && (cat.getPosition() + 1 == category.getPosition()));
		}
		if (!bNoChildLink) {
			middleTdContent = "<a href='" + childHrefURL1 + ni.category.getId() + childHrefURL2 + '\'';
			if (anchorTarget != null) {
				middleTdContent += " target='" + anchorTarget + '\'';
			}
			middleTdContent += "><img border=\"0\" src=\"../images/adoptChildCat.gif\"></a>";
		}

		// isLink is evaluated a second time here, so the root may get both a linked icon and a
		// linked name.
		String name = isLink(ni) ?
			selectHref(ni.category.getId(), escapeHtml(ni.category.getName()))
			: escapeHtml(ni.category.getName());
		sb.append(nameTD(ni.bSelected, name));

		sb.append("<td>").append(middleTdContent).append("</td>");
		sb.append("</tr></table>\n");
		out.write(sb.toString());
	}

	/**
	 * Escapes the five HTML-special characters, including both quote kinds, so names are safe
	 * inside attributes quoted either way. Null passes through.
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

	/**
	 * @return the string that specifies beginning html part for child link
	 */
	public String getChildHrefURL1() {
		return childHrefURL1;
	}

	/**
	 * @return the string that specifies closure html part for child link
	 */
	public String getChildHrefURL2() {
		return childHrefURL2;
	}

	/**
	 * @param string - the string that specifies beginning html part for child link
	 */
	public void setChildHrefURL1(String string) {
		childHrefURL1 = string;
	}

	/**
	 * @param string - the string that specifies closure html part for child link
	 */
	public void setChildHrefURL2(String string) {
		childHrefURL2 = string;
	}

}
