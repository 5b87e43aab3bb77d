/*
 * Turns plain text into text with links to requests, proposals and news, written inline as "req#",
 * "prop#" or "news#" followed by digits. scanLinks splits the text into a list of plain strings
 * and Token objects, and records each referenced number as a key in that type's map. fetchObjects
 * then loads the objects for those numbers, one query per type, and fills the maps.
 * substituteLinks renders the list as a string or into a dom4j element. Each token reads its map
 * only at render time, so the calls must come in the order scan, fetch, render.
 */
package com.selsarel.util;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Organisation;
import com.selsarel.da.news.News;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.request.Request;
import com.selsarel.i18n.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;

import org.dom4j.Element;

/**
 * Keeps state between scanning, fetching and rendering, so one instance serves one scan, fetch and
 * render sequence.
 */
public class LinkDiscloser {

	/**
	 * Set by the substituteLinks methods; true only when limitText stopped the string output while
	 * tokens were still left.
	 */
	private boolean partialContent;
	private Organisation supplier;
	private Role role;
	private Translator translator;
	/**
	 * Keys are reference numbers exactly as written in the text. A null value means the number was
	 * scanned but no matching object has been fetched.
	 */
	private Map proposals;
	private Map requests;
	private Map news;
	private Map questionnaires;

	private boolean bXML;
	private String proposalUrl;
	private String requestUrl;
	private String newsUrl;
	private String qreUrl;
	private String proposalUrl2;
	private String requestUrl2;
	private String newsUrl2;
	private String qreUrl2;
	/**
	 * Optional transformation for the plain text pieces; tokens are never passed through it.
	 */
	private Utils.StringTransformation trans;
	
	private boolean renderAnchors;
	/**
	 * Maximum length of the string output; 0 means no limit.
	 */
	private int limitText;

	/**
	 * A token doubles as a prototype: scanLinks passes an instance with a null number, and
	 * parseLinks calls its newToken to create the real tokens.
	 */
	abstract class Token {

		protected String no; 
		
		public Token(String no) {
			super();
			this.no = no;
		}

		public abstract Token newToken(String no);
		public abstract String getId();
		public abstract String getTitle();
		public abstract boolean isAllowed(); 

		/**
		 * Picks one of three outputs. An unknown object gets a "broken link" note, a hidden one
		 * gets "not allowed", and a visible one gets its title. Example with anchors on: no "12",
		 * id 5, title "Foo", showId true gives <a href="base5base2">Request #12 (Foo)</a>.
		 */
		String composeLink(Map map, String objName, String baseUrl, String baseUrl2, boolean showId, boolean bRenderAnchors) {

			String id    = getId();
			String title = getTitle();			

			StringBuffer sb = new StringBuffer();

			if (title != null) {
				// Only reached when the title is non-null, so the object is present in the map
				// when the role is asked.
				if (isAllowed()) {
					//------------------------ Allowed -----------------------
					if (bRenderAnchors) {
						sb.append("<a href=\"").append( Utils.xmlEscape(baseUrl + id + baseUrl2)).append("\">");
					}
					if (showId) {
						sb.append(Utils.xmlEscape(objName)).append(" #").append(Utils.xmlEscape(no))
						.append(" (").append(Utils.xmlEscape(title)).append(")");
					} else {
						sb.append(Utils.xmlEscape(objName)).append(":").append(Utils.xmlEscape(title));
					}
					if (bRenderAnchors) {
						sb.append("</a>");
					}
					return sb.toString();
				} else {
					//------------------------ Not allowed -----------------------
					if (bRenderAnchors) {
						sb.append("<span class=\"brokenLink\">");
					}
					sb.append(Utils.xmlEscape(objName)).append(" #").append(Utils.xmlEscape(no))
					.append(new StringBuffer(" (").append(translator.translate("not allowed")).append(')').toString());
					if (bRenderAnchors) {
						sb.append("</span>");
					}

					return sb.toString();
				}

			} else {
				//-------------------------------- does not exist ----------------------									
				if (bRenderAnchors) {
					sb.append("<span class=\"brokenLink\">");
				}
				sb.append(Utils.xmlEscape(objName)).append(" #").append(Utils.xmlEscape(no))
				.append(new StringBuffer(" (").append(translator.translate("broken link")).append(')').toString());
				if (bRenderAnchors) {
					sb.append("</span>");
				}					
				return sb.toString();
			}
		}

		public abstract void fetch(Object o);

		public abstract void    toDOM(Element el);		
	}

	class RequestToken extends Token {

		public RequestToken(String no) {
			super(no);
		}

		/**
		 * Registers the number with a null value so that fetchRequests knows which numbers to
		 * load.
		 */
		public Token newToken (String no) {
			requests.put(no, null);
			return new RequestToken(no);
		}

		@Override
		public String toString() {
			// Uses the supplier's own request label as the link text when there is a supplier.
			return composeLink(
					requests, 
					(supplier != null ? supplier.getSupplierData().getRequestLabel() : "Request"),
							requestUrl, requestUrl2, true, renderAnchors);
		}

		public void fetch(Object o) {
			Request r = (Request)o;
			// Keys the fetched object by its number as a string, replacing the null placeholder
			// left by newToken.
			requests.put(String.valueOf(r.getNo()), r);
		}

		public void toDOM(Element el) {
			((Request)requests.get(no)).toDOMBrief(el, "request");
		}

		public boolean isAllowed() {
			return role.canSee((Request)requests.get(no));
		}
		
		public String getTitle () {
			Request req = (Request)requests.get(no);
			return (req != null ? req.getTitle() : null);
		}
				
		public String getId () {
			Request req = (Request)requests.get(no);
			return (req != null ? req.getId().toString() : null);
		}

	}


	class ProposalToken extends Token {

		public ProposalToken(String no) {
			super(no);
		}

		public Token newToken (String no) {
			proposals.put(no, null);
			return new ProposalToken(no);
		}

		public void fetch(Object o) {
			Proposal p = (Proposal)o;
			proposals.put(String.valueOf(p.getNo()), p);
		}

		public String getTitle() {
			Proposal prop = (Proposal)proposals.get(no);
			return (prop != null ? prop.getTitle() : null);
		}

		public String getId () {
			Proposal prop = (Proposal)proposals.get(no);
			return (prop != null ? prop.getId().toString() : null);
		}

		public String toString() {
			return composeLink(
					proposals, 
					(supplier != null ? supplier.getSupplierData().getProposalLabel() : "Proposal"),
							proposalUrl, proposalUrl2, true, renderAnchors);
		}

		public void toDOM(Element el) {
			((Proposal)proposals.get(no)).toDOMBrief(el, "proposal");
		}

		public boolean isAllowed() {
			return role.canSee((Proposal)proposals.get(no));
		}

	}

	class NewsToken extends Token {		

		public NewsToken(String no) {
			super(no);
		}

		public Token newToken (String no) {
			news.put(no, null);
			return new NewsToken(no);
		}

		public String getTitle () {
			News n = (News)news.get(no);
			return (n != null ? n.getTitle() : null);
		}
		
		public String getId () {
			News n = (News)news.get(no);
			return (n != null ? n.getId().toString() : null);
		}

		/**
		 * Passes showId false, so news links read "label:title" without the number.
		 */
		public String toString() {
			return composeLink(
					news, 
					(supplier != null ? supplier.getSupplierData().getNewsLabel() : "News"),
							newsUrl, newsUrl2, false, renderAnchors);
		}

		public void fetch(Object o) {
			News n = (News)o;
			news.put(String.valueOf(n.getNo()), n);
		}

		public void toDOM(Element el) {
			((News)news.get(no)).toDOMBrief(el, "news");
		}

		public boolean isAllowed() {
			return role.canSee((News)news.get(no));
		}
	}	

	/**
	 * Parses only the String elements and copies tokens from earlier passes unchanged. This lets
	 * scanLinks chain one pass per prefix.
	 */
	protected List parseLinks(List l, String prefix, Token t)  {
		List res = new ArrayList();
		for (Iterator it = l.iterator(); it.hasNext(); ) {
			Object o = it.next();
			if (o instanceof String) {
				res.addAll(parseLinks((String)o, prefix, t));
			} else {
				res.add(o);
			}
		}
		return res;
	}

	/**
	 * Example: "see req#12, ok" with prefix "req#" gives ["see ", token 12, ", ok"]. An empty
	 * string gives an empty list.
	 */
	protected List parseLinks(String s, String prefix, Token t)  {
		int pos    = 0;
		int lastStart=0;
		int rangeStart = 0;
		final int prefixLen = prefix.length();
		final int length = s.length();
		List tokens = new ArrayList();

		while (lastStart < length) {
			pos = s.indexOf(prefix , lastStart);
			if (pos == -1) {
				break;
			}
			// A prefix glued to a letter or digit, as in "xreq#5", is skipped and stays in the
			// text.
			if (pos != 0 && Character.isLetterOrDigit(s.charAt(pos-1))) {
				// prefix is part of a longer word
				lastStart = pos+1;
				continue;
			}
			int idstart = pos + prefixLen;
			if (idstart < length) {
				int idend = idstart ;
				while (idend < length  && Character.isDigit(s.charAt(idend)) ) {
					idend++;
				}				
				// A prefix with no digits after it, as in "req#x", is left as plain text and the
				// search resumes one character later.
				if (idstart != idend) {
					// Avoids adding an empty string when two links are adjacent or the text starts
					// with a link.
					if (pos != rangeStart) {
						tokens.add(s.substring(rangeStart, pos));
					}
					tokens.add(t.newToken(s.substring(idstart,idend)));
					lastStart = idend;
					rangeStart = idend;
				} else {
					lastStart = pos + 1;					 
				}
			} else {
				lastStart = pos + 1;
			}
		}
		// Keeps the text after the last link, or the whole string when no link was found.
		if (rangeStart < length) {
			tokens.add(s.substring(rangeStart));
		}
		return tokens;
	}
	

    /**
     * Returns null for null input. Otherwise it runs the request, proposal and news passes in
     * turn, each registering its numbers in its map.
     */
    public List scanLinks (String str)  {
	

		if (str == null) {
			return null;
		}
		List l;
		
		l = parseLinks(str, "req#", new RequestToken(null));	
		l = parseLinks(l, "prop#", new ProposalToken(null));
		
		return parseLinks(l, "news#", new NewsToken(null));

	}

	public void setTransformation(Utils.StringTransformation aTrans) {
		this.trans = aTrans;
	}
	
	public String substituteLinks(List tokens)  {
		
		// Resets the flag so that it always describes the latest call.
		partialContent = false;
		if (tokens == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(100);	
		Iterator it = tokens.iterator();
		// Stops taking elements once the output reaches limitText.
		for (; it.hasNext() &&  (limitText == 0 || sb.length() < limitText); ) {				
			Object o = it.next();
			// Without a transformation, text pieces are added as they are after cutting.
			if (o instanceof String) {
				String s = (String)o;
				// Example: limit 10 with 6 characters already written cuts a 8-character piece to
				// 4. Tokens are appended whole and may go past the limit.
				if (limitText > 0 && sb.length() + s.length() > limitText) {
					s = s.substring(0, limitText - sb.length());
				}
				sb.append(trans != null ? trans.transform(s) : s);
			} else {
				sb.append(o.toString());
			}
		}
		partialContent = it.hasNext();
		return sb.toString();
	}
	
	/**
	 * Ignores limitText, and drops tokens that are broken or not allowed instead of writing a
	 * note.
	 */
	public void substituteLinks(org.dom4j.Element elem, List tokens) {
		partialContent = false;
		if (tokens == null) {
			return ;
		}
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof String) {
				String s = (String)o;
				if (trans != null) {
					trans.transform(elem, s);	
				} else {
					elem.addText(s);	
				}
			} else {
				Token t = (Token)o;
				if (t.getTitle() != null && t.isAllowed()) {
					t.toDOM(elem);
				}
			}			
		}
	}
	
	/**
	 * With doFetch false the maps must already hold objects from an earlier fetchObjects call, or
	 * every token renders as a broken link.
	 */
	public String substituteLinks(String s, boolean doFetch) throws HibernateException {
		List l = scanLinks(s);		
		if (doFetch) {
			fetchObjects();
		}
		return substituteLinks(l);
	}

	public String substituteLinks(String s) throws HibernateException {
		return substituteLinks(s, true);
	}
	
	/**
	 * Each of the three fetches is skipped when its map has no keys, so text without links makes
	 * no queries.
	 */
	public void fetchObjects() throws HibernateException
	{		
		fetchRequests();
		fetchProposals();
		fetchNews();
	}
	
	private final void fetchRequests() throws HibernateException {
		if (requests.size() > 0) {
			// The lookup is scoped to the supplier's id, so objects are loaded only for the
			// current supplier.
			fetch(Request.getByNumbers(supplier.getId(), requests.keySet()), new RequestToken(null));
		}	
	}
	private final void fetchProposals() throws HibernateException {
		if (proposals.size() > 0) {
			fetch( Proposal.getByNumbers(supplier.getId(), proposals.keySet()), new ProposalToken(null));
		}
	}

	private final void fetchNews() throws HibernateException {
		if (news.size() > 0) {
			fetch( News.getByNumbers(supplier.getId(), news.keySet()), new NewsToken(null));
		}		
	}

	/**
	 * A null result list is ignored. Numbers with no returned object keep their null value and
	 * render as broken links.
	 */
	private final void fetch(List l, Token t)  {
		if (l != null) {
			for (Iterator it = l.iterator(); it.hasNext();) {
				t.fetch(it.next());
			}			
		}
	}
	
	public Integer getSupplierId() {
		return supplier.getId();
	}
	public void setSupplier(Organisation supplier) {
		this.supplier = supplier;
	}	
	public String getProposalUrl() {
		return proposalUrl;
	}
	public void setProposalUrl(String proposalUrl) {
		this.proposalUrl = proposalUrl;
	}
	/**
	 * Link targets are built as start + id + end.
	 */
	public void setProposalUrl(String proposalUrlStart, String proposalUrlEnd) {
		this.proposalUrl	= proposalUrlStart;
		this.proposalUrl2   = proposalUrlEnd;
	}
	public String getRequestUrl() {
		return requestUrl;
	}
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	public void setRequestUrl(String requestUrlStart, String requestUrlEnd) {
		this.requestUrl	= requestUrlStart;
		this.requestUrl2   = requestUrlEnd;
	}
	public String getNewsUrl() {
		return newsUrl;
	}
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
	public void setNewsUrl(String newsUrlStart, String newsUrlEnd) {
		this.newsUrl	= newsUrlStart;
		this.newsUrl2   = newsUrlEnd;
	}

	public String getProposalUrl2() {
		return proposalUrl2;
	}
	public void setProposalUrl2(String proposalUrl2) {
		this.proposalUrl2 = proposalUrl2;
	}
	public String getRequestUrl2() {
		return requestUrl2;
	}
	public void setRequestUrl2(String requestUrl2) {
		this.requestUrl2 = requestUrl2;
	}
	public String getNewsUrl2() {
		return newsUrl2;
	}
	public void setNewsUrl2(String newsUrl2) {
		this.newsUrl2 = newsUrl2;
	}

	public boolean isRenderAnchors() {
		return renderAnchors;
	}
	public void setRenderAnchors(boolean renderAnchors) {
		this.renderAnchors = renderAnchors;
	}
	public int getLimitText() {
		return limitText;
	}
	public void setLimitText(int limitText) {
		this.limitText = limitText;
	}
	
	
	public String getQreUrl() {
		return qreUrl;
	}
	
	public String getQreUrl2() {
		return qreUrl2;
	}
	
	public void setQreUrl(String url) {
		this.qreUrl = url;
	}

	public void setQreUrl2(String url) {
		this.qreUrl2 = url;
	}
	
	public void setQreUrl(String url1, String url2) {
		this.qreUrl	 = url1;
		this.qreUrl2 = url2;
	}
	
	public boolean isPartialContent() {
		return partialContent;
	}
	
	/**
	 * Creates the shared maps; the constructor calls it first, before anything else is set.
	 */
	private final void this_() {
		proposals    = new HashMap();
		requests     = new HashMap();
		news         = new HashMap();
		questionnaires = new HashMap();
		bXML         = false;
		trans        = null;
		
	}
	/**
	 * Supplier and translator come from the role's host organisation. The default URLs end in an
	 * id query parameter with empty suffixes, so each href is the base plus the object id.
	 */
	public LinkDiscloser(Role role, boolean bXML) {		
		this_();
		this.role = role;		
		this.supplier = role.getHostOrg();
		this.translator = role.getHostOrg().getSupplierData().getTranslator();
		this.bXML = bXML;
		this.proposalUrl = "../proposals/proposal_details.jsp?prop_id=";
		this.requestUrl  = "../requests/request_details.jsp?req_id=";
		this.newsUrl	 = "../news/news_details.jsp?news_id="; 
		this.proposalUrl2 = "";
		this.requestUrl2  = "";
		this.newsUrl2	 = ""; 
		this.renderAnchors = true;
		this.limitText = 0;
	}

	public LinkDiscloser(Role role) {		
		this(role, false);
	}

}
