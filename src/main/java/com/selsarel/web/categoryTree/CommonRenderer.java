/*
 * Writes one category-tree node per call as a one-row HTML table: a tree cell holding connector
 * images, a plus/minus toggle and a folder icon, then a name cell. CategoryTreeRenderer passes a
 * NodeInfo per node with its bars, last-child, expanded and selected flags. Links are built by
 * putting the category id between a URL prefix and suffix, and are left out when both parts are
 * null. Subclasses override isLink to choose which nodes get a select link. Icon names, sizes,
 * highlight colour and anchor target come from init defaults and the setters.
 */
package com.selsarel.web.categoryTree;

import com.selsarel.da.Category;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * A common renderer for the tree category, with guts and methods allowing further overriding.
 *
 *
 * When a selectable tree is required this renderer can be extended easily.
 * All that is required is the definition of what is to be done
 * when a category is selected - for a form this could be printing
 * an URL with the category ID as an URL parameter.
 *
 * So what needs overriding / invoking on an object of this class is:
 * 1. invoke
 * 		setSelectHrefURL(...)
 * 		setExpandHrefURL(...)
 * 		setCollapseHrefURL(...)
 *    with urls from which the anchors are built
 * 2. override isLink to state what categories are not supposed to have link (others will)
 */

public class CommonRenderer implements CategoryTreeRenderer.TreeLineRenderer {
	/**
	* The base directory (relative to the page)
	* where the images are to be found.
	*/
	protected String base;

	/**
	 * Icon values are file names appended to base; iconWidth and iconHeight are strings written
	 * into every img tag.
	 */
	protected String iconFolderCollapsed,
			iconFolderExpanded,
			iconLine1,
			iconLine2,
			iconLine3,
			iconPlus1,
			iconPlus2,
			iconMinus1,
			iconMinus2,
			iconEmpty,
			iconFolderExpandedRestricted,
			iconFolderCollapsedRestricted,
			iconFolderExpandedRestrictedByParent,
			iconFolderCollapsedRestrictedByParent,
			hiColor,
			iconWidth,
			iconHeight,
			anchorTarget;

	/**
	 * Each pair is a prefix and suffix around the category id, e.g. "edit?id=" + 42 + "&x=1"; a
	 * link is built when either part is non-null.
	 */
	protected String  selectHrefURL1, selectHrefURL2;
	protected String  expandHrefURL1, expandHrefURL2;
	protected String  collapseHrefURL1, collapseHrefURL2;
	/**
	 * When true, folderImg chooses lock icons for restricted categories.
	 */
	protected boolean bRenderRestrictions;

	public void setRenderRestrictions(boolean _bRenderRestrictions) {
		this.bRenderRestrictions = _bRenderRestrictions;
	}

	public void setHighLightColor(String highLightColor) {
		this.hiColor = highLightColor;
	}

	public void setIconWidth(String width) {
		this.iconWidth = width;
	}

	public void setIconHeight(String height) {
		this.iconHeight = height;
	}

	public void setAnchorTarget(String _anchorTarget) {
		anchorTarget = _anchorTarget;
	}

	public void setSelectHrefURL(String url1, String url2) {
		this.selectHrefURL1 = url1;
		this.selectHrefURL2 = url2;
	}

	public void setExpandHrefURL(String url1, String url2) {
		this.expandHrefURL1 = url1;
		this.expandHrefURL2 = url2;
	}

	public void setCollapseHrefURL(String url1, String url2) {
		this.collapseHrefURL1 = url1;
		this.collapseHrefURL2 = url2;
	}

	public void renderCategory(CategoryTreeRenderer.NodeInfo ni, Writer out) throws IOException {
		out.write("<table border='0' cellspacing='0' cellpadding='0'><tr>");

		// The root row gets no connector bars or toggle, only its folder icon, optionally wrapped
		// in a select link.
		if (ni.category.isRoot()) {
			String image = img(base + folderImg(ni));
			if (isLink(ni)) {
				out.write("<td class='tree'>" + selectHref(ni.category.getId(), image) + "</td>");
			} else {
				out.write("<td class='tree'>" + image + "</td>");
			}
		} else {
			out.write(imageTD(ni));
		}

		// The name is escaped before wrapping, so characters such as < and & appear as text.
		String name = isLink(ni) ?
			selectHref(ni.category.getId(), escapeHtml(ni.category.getName()))
			: escapeHtml(ni.category.getName());
		out.write(nameTD(ni.bSelected, name) + "</tr></table>\n");
	}

	/**
	 * Replaces the five markup-significant characters with entities; null input returns null.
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
	 * Each bars entry adds one image per ancestor level: a vertical line when true, blank space
	 * when false. For example, bars [true, false] give Line3 then Empty.
	 */
	protected String imageTD(CategoryTreeRenderer.NodeInfo ni) {
		String inner = "";

		// bars and spaces for lines
		Iterator it = ni.bars.iterator();
		while (it.hasNext()) {
			Boolean bar = (Boolean)it.next();
			inner = inner + img(base + emptyLineImg(bar.booleanValue()));
		}

		// Expanded nodes link to collapse and collapsed ones to expand; with bNoExpandLinks the
		// toggle image is shown unlinked. Leaves get Line1 as last child, otherwise Line2.
		if (ni.bHasChildren) {
			String image = img(base + plusMinusImg(ni.bExpanded, ni.bLastChild));
			if (!ni.bNoExpandLinks) {
				if (ni.bExpanded) {
					inner = inner + collapseHref(ni.category.getId(), image);
				} else {
					inner = inner + expandHref(ni.category.getId(), image);
				}
			}
			else {
				inner = inner + image;
			}
		} else {
			inner = inner + img(base + (ni.bLastChild ? iconLine1 : iconLine2));
		}

		String imgtag = img(base + folderImg(ni));
		inner = inner + (isLink(ni) ?
			selectHref(ni.category.getId(), imgtag)
			: imgtag);
		return "<td class='tree'>" + inner + "</td>";
	}

	/**
	 * expandHref, collapseHref and selectHref share one pattern: anchor with URL pair and optional
	 * target, or the inner HTML unchanged when both URL parts are null.
	 */
	protected String expandHref(Integer id, String inner) {
		if (expandHrefURL1 != null || expandHrefURL2 != null) {
			String s = "<a href='" + expandHrefURL1 + id + expandHrefURL2 + '\'';
			if (anchorTarget != null) {
				s += " target='" + anchorTarget + '\'';
			}
			s += '>' + inner + "</a>";
			return s;
		} else {
			return inner;
		}
	}

	protected String collapseHref(Integer id, String inner) {
		if (collapseHrefURL1 != null || collapseHrefURL2 != null) {
			String s = "<a href='" + collapseHrefURL1 + id + collapseHrefURL2 + '\'';
			if (anchorTarget != null) {
				s += " target='" + anchorTarget + '\'';
			}
			s += '>' + inner + "</a>";
			return s;
		} else {
			return inner;
		}
	}

	/**
	 * Default: every node, root included, gets a select link.
	 */
	protected boolean isLink(CategoryTreeRenderer.NodeInfo ni) {
		return true;
	}

	protected String selectHref(Integer id, String inner) {
		if (selectHrefURL1 != null || selectHrefURL2 != null) {
			String s = "<a href='" + selectHrefURL1 + id + selectHrefURL2 + '\'';
			if (anchorTarget != null) {
				s += " target='" + anchorTarget + '\'';
			}
			s += '>' + inner + "</a>";
			return s;
		} else {
			return inner;
		}
	}

	protected String img(String src) {
		return "<img border='0' src='" + src + "' width='" + iconWidth + "' height='" + iconHeight + "'>";
	}

	/**
	 * The selected row gets a background from hiColor, written unquoted.
	 */
	protected String nameTD(boolean bSelected, String inner) {
		return "<td class='tree' valign='middle' nowrap" +
				(bSelected ? " bgcolor=" + hiColor : "") +
				'>' + inner + "</td>";
	}

	/**
	 * Own restriction 1 takes precedence over an inherited effective restriction 1. The expanded
	 * icon appears only when the node is expanded and has children, so leaves always show a
	 * collapsed folder.
	 */
	protected String folderImg(CategoryTreeRenderer.NodeInfo ni) {
		if(bRenderRestrictions)
		 {
			 Category c = ni.category;
			 //pokud je tato kategorie restriktovana
			if(c.getRestriction()==1)
			{
				return (ni.bExpanded && ni.bHasChildren)?iconFolderExpandedRestricted:iconFolderCollapsedRestricted;
			}	//jinak pokud je restriktovana nekterym z rodicu
			else if(c.getEffectiveRestriction()==1)
			{
				return (ni.bExpanded && ni.bHasChildren)?iconFolderExpandedRestrictedByParent:iconFolderCollapsedRestrictedByParent;
			}
		 }
		return ni.bExpanded && ni.bHasChildren ? iconFolderExpanded : iconFolderCollapsed;
	}

	/**
	 * Variant 1 is used for the last child, variant 2 for any other.
	 */
	protected String plusMinusImg(boolean bExpanded, boolean bLastChild) {
		return bExpanded ?
				(bLastChild ? this.iconMinus1 : this.iconMinus2) :
				(bLastChild ? this.iconPlus1 : this.iconPlus2);
	}

	protected String emptyLineImg(boolean bDrawBar) {
		return bDrawBar ? iconLine3 : iconEmpty;
	}

	/**
	 * anchorTarget defaults to "_self", so every link carries target='_self' unless
	 * setAnchorTarget(null) is called.
	 */
	private final void init() {
		this.base = "../tree/";
		this.iconFolderCollapsed = "FolderCol.gif";
		this.iconFolderExpanded = "FolderExp.gif";
		this.iconLine1 = "Line1.gif";
		this.iconLine2 = "Line2.gif";
		this.iconLine3 = "Line3.gif";
		this.iconPlus1 = "Plus1.gif";
		this.iconPlus2 = "Plus2.gif";
		this.iconMinus1 = "Minus1.gif";
		this.iconMinus2 = "Minus2.gif";
		this.iconEmpty = "Empty.gif";
		this.iconFolderExpandedRestricted="FolderExpLock.gif";
		this.iconFolderCollapsedRestricted="FolderColLock.gif";
		this.iconFolderExpandedRestrictedByParent="FolderExpLockG.gif";
		this.iconFolderCollapsedRestrictedByParent="FolderColLockG.gif";
		this.hiColor = "#D0D0D0";
		this.iconWidth = "24";
		this.iconHeight = "22";
		this.anchorTarget = "_self";
		this.selectHrefURL1 = null;
		this.selectHrefURL2 = null;
		this.expandHrefURL1 = null;
		this.expandHrefURL2 = null;
		this.collapseHrefURL1 = null;
		this.collapseHrefURL2 = null;
		this.bRenderRestrictions = false;
	}

	public CommonRenderer() {
		super();
		init();
	}
}
