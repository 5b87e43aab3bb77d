/*
 * Reads the sort column and direction from an HTTP request into public fields and turns them into
 * sort keys, captions, URL parameters and clickable header links. Subclasses supply a map from
 * sort parameter to HeaderInfo and a default HeaderInfo, which every lookup falls back to. Call
 * load before the getters and makeSorter, because they read currentSort and currentAscending.
 * Callers set targetUrl and headerClass directly. makeSorter appends its parameters to targetUrl
 * with '&' rather than '?'.
 */
package com.selsarel.web;

import com.selsarel.Utils;
import com.selsarel.i18n.Translator;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Stores data about table headers.
 *
 * For each header there is a caption, a sort parameter to be used in the HTTP request,
 * a sort key to pick the DBMS order and a default ascending flag.
 *
 * Derived classes supply the mapping of sort params to header infos
 * and the default header.
 */
public abstract class TableHeaderOptions {

	public static final String KEY;

	public static final String HTTP_SORT_PARAM = "sort";
	public static final String HTTP_ASCENDING_PARAM = "sortAsc";

	/**
	 * Immutable description of one column header; altText replaces the generated link title, and
	 * image suppresses the +/- direction marker.
	 */
	public static class HeaderInfo {

		public HeaderInfo(String caption, String sortParam, String sortKey, boolean defaultAscending) {
			this(caption, sortParam, sortKey, defaultAscending, null, false);
		}

		public HeaderInfo(String caption, String sortParam, String sortKey, boolean defaultAscending, String altText, boolean image) {
			this.caption = caption;
			this.sortParam = sortParam;
			this.sortKey = sortKey;
			this.defaultAscending = defaultAscending;
			this.altText = altText;
			this.image = image;
		}

		String caption;
		String sortParam;
		String sortKey;
		String altText;
		boolean defaultAscending;
		boolean image;

		public String getCaption() {
			return caption;
		}
		public String getSortParam() {
			return sortParam;
		}
		public String getSortKey() {
			return sortKey;
		}
		public boolean isDefaultAscending() {
			return defaultAscending;
		}

	}

	/**
	 * Implemented by derived classes
	 */
	public abstract Map getSortMapping();

	/**
	 * Implemented by derived classes
	 */
	public abstract HeaderInfo getDefault();

	/**
	 * A missing or unmapped sort parameter falls back to the default header's sortParam. When
	 * sortAsc is absent, the default header's ascending flag is used even if another header was
	 * chosen.
	 */
	public void load(HttpServletRequest req) {
		currentSort = req.getParameter(HTTP_SORT_PARAM);
		if (currentSort == null || !getSortMapping().containsKey(currentSort)) {
			currentSort = getDefault().getSortParam();
		}
		String asc = req.getParameter(HTTP_ASCENDING_PARAM);
		if (asc != null) {
			// Any value other than exactly "false" counts as ascending, e.g. sortAsc=no yields
			// true.
			currentAscending = ! asc.equals(Boolean.FALSE.toString());
		} else {
			currentAscending = getDefault().isDefaultAscending();
		}
	}

	public String getCurrentSortKey() {
		return resolveSortKey(currentSort);
	}

	public String getCurrentSortCaption() {
		return resolveCaption(currentSort, null);
	}

	public String getCurrentSortCaption(Translator tr) {
		return resolveCaption(currentSort, tr);
	}

	/**
	 * With currentSort "name" and descending order this yields "sort=name&sortAsc=false";
	 * currentSort is written as stored.
	 */
	public String getCurrentUrlParams() {
		StringBuffer sb = new StringBuffer(30);
		sb.append(HTTP_SORT_PARAM).append('=').append(currentSort)
			.append('&').append(HTTP_ASCENDING_PARAM).append('=').append(currentAscending);
		return sb.toString();
	}

	protected String translate(String caption, Translator tr) {
		if (tr != null) {
			return tr.translate(caption);
		} else {
			return caption;
		}
	}

	/**
	 * Clicking the active header flips the current direction; any other header links with its own
	 * default direction. For example, with the active header ascending, the link carries
	 * sortAsc=false and the caption shows "+". The title is the translated, XML-escaped altText
	 * when set. Otherwise it is the caption, prefixed by the translated "Sort by" only when a
	 * translator is given.
	 */
	public String makeSorter(HeaderInfo hi, Translator tr) {
		StringBuffer sb = new StringBuffer(100);
		boolean bActive = hi.getSortParam().equals(currentSort);
		boolean bAscending = (bActive ? ! currentAscending : hi.isDefaultAscending());
		sb.append("<a")
		  .append((headerClass != null ? new StringBuffer(20).append(" class=\"").append(headerClass).append('"').toString() : ""))
		  .append(" title=\"")
		  .append(hi.altText != null ? Utils.xmlEscape(translate(hi.altText, tr)) : new StringBuffer()
				.append((tr != null ? new StringBuffer().append(tr.translate("Sort by")).append(' ').toString() : ""))
				.append(translate(hi.getCaption(), tr)).toString()
			)
		  .append("\" href=\"")
		  .append(targetUrl)
		  .append("&sort=").append(hi.getSortParam())
		  .append("&sortAsc=").append(bAscending)
		  .append("\"><b>")
		  .append(translate(hi.getCaption(), tr))
		  .append((bActive && ! hi.image) ? (currentAscending ? "+" : "-") : "")
		  .append("</b></a>");
		return sb.toString();
	}

	public String makeSorter(HeaderInfo hi) {
		return makeSorter(hi, null);
	}

	/**
	 * A null or unmapped parameter resolves to the default header's sort key, so the result comes
	 * from a HeaderInfo whenever getDefault returns one.
	 */
	public String resolveSortKey(String sortParam) {
		if (sortParam != null) {
			HeaderInfo hi = (HeaderInfo) getSortMapping().get(sortParam);
			if (hi != null) {
				return hi.getSortKey();
			}
		}
		return getDefault().getSortKey();
	}

	/**
	 * Same fallback as resolveSortKey; the caption is translated only when tr is non-null.
	 */
	public String resolveCaption(String sortParam, Translator tr) {
		if (sortParam != null) {
			HeaderInfo hi = (HeaderInfo) getSortMapping().get(sortParam);
			if (hi != null) {
				return (tr != null ? tr.translate(hi.getCaption()) : hi.getCaption());
			}
		}
		return (tr != null ? tr.translate(getDefault().getCaption()) : getDefault().getCaption());
	}

	/**
	 * Written by load and read by makeSorter and the getCurrent* methods.
	 */
	public String currentSort;
	public boolean currentAscending;
	public String targetUrl;
	public String headerClass; // css class


	static {
		KEY = TableHeaderOptions.class.getName();
	}

}
