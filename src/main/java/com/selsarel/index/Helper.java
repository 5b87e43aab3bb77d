/*
 * Turns Request, Proposal and News entities into Lucene documents and keeps each supplier's index
 * in step with them through Indexer. Every document carries the same shared fields: key, id, type,
 * number and an optional date. Exact-match keyword fields hold category, status and flag values.
 * Tokenized fields hold the title, the description and the comments, with confidential comments
 * kept in a separate field. The add, update and remove wrappers log failures instead of throwing.
 * reIndexAll builds documents for every entity of a supplier and rewrites that supplier's index
 * from scratch.
 */
package com.selsarel.index;

import com.selsarel.SupplierUserRole;
import com.selsarel.Utils;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsComment;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalComment;
import com.selsarel.da.request.Request;
import com.selsarel.da.request.RequestComment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;
import org.apache.lucene.document.DateField;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

public class Helper
{
	/**
	 * Field names for request documents. Keyword fields are matched as one exact term by
	 * QueryConstructor's term queries, while TITLE, DESCRIPTION and COMMENT are tokenized.
	 */
	public static class RequestIndexFields 
	{
		public static final String INDEX_TYPE = "req";
		
		public static final String ORG_ID = "author.org.id";
		public static final String STATUS_CODE = "status.code";
		public static final String CATEGORY_ID = "category.id";
		public static final String PRIV = "priv";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String COMMENT = "comment";
		public static final String DISCUSSION = "discussion";
		public static final String FAQ = "faq";
		
		/**
		 * The type prefix keeps keys of different entity types apart. For example, request 42
		 * gives "req42" and proposal 42 gives "prop42". Indexer.removeIndex deletes by this exact
		 * value.
		 */
		public static String getKey(Request r)
		{
			return new StringBuffer(INDEX_TYPE).append(r.getId()).toString();
		}
	}

	public static Document getIndexDocument(Request r) throws HibernateException 
	{
        Document document = new Document();

        // The key field must equal getKey, because removal finds the document by this term alone.
        document.add(Field.Keyword(Indexer.FIELD_KEY, RequestIndexFields.getKey(r)));
        document.add(Field.Keyword(Indexer.FIELD_ID, r.getId().toString()));
        document.add(Field.Keyword(Indexer.FIELD_TYPE, RequestIndexFields.INDEX_TYPE));
        // The number is stored as its string form so that a search by number can match it with a
        // single term.
        document.add(Field.Keyword(Indexer.FIELD_NO, new StringBuffer().append(r.getNo()).toString()));
        
        // Date timestamp
        if (r.getTimestamp() != null) {
        		// DateField's encoding sorts in time order, and it is the same encoding
        		// QueryConstructor.dateRangeQuery uses for its bounds.
        		String sDate = DateField.dateToString(r.getTimestamp());
        		document.add(Field.Keyword(Indexer.FIELD_DATE, sDate));
        }
        
        // For client users, composeRequestUserQuery compares this field with the decimal form of
        // the user's own org id.
        document.add(Field.Keyword(RequestIndexFields.ORG_ID, Utils.notNull(r.getAuthor().getOrg().getId())));
        document.add(Field.Keyword(RequestIndexFields.STATUS_CODE, String.valueOf(r.getStatus().getCode())));
        document.add(Field.Keyword(RequestIndexFields.CATEGORY_ID, Utils.notNull(r.getCategory().getId())));
        // The literals "1" and "0" must stay equal to Indexer.TRUE_CONST and FALSE_CONST, which
        // the queries use to filter on these flags.
        document.add(Field.Keyword(RequestIndexFields.PRIV, r.isPriv() ? "1" : "0"));
        document.add(Field.Keyword(RequestIndexFields.DISCUSSION, r.isDiscussion() ? "1" : "0"));
        document.add(Field.Keyword(RequestIndexFields.FAQ, r.isFaq() ? "1" : "0"));
        // Text fields are split and stemmed by EnglishPorterStemAnalyzer when Indexer writes them.
        // Keyword fields are indexed whole, without analysis.
        document.add(Field.Text(RequestIndexFields.TITLE, Utils.notNull(r.getTitle())));
        document.add(Field.Text(RequestIndexFields.DESCRIPTION, Utils.notNull(r.getDescription())));

        // comments
        List commentList = RequestComment.getComments(r, new SupplierUserRole());
        String comments = "";
        String commentsConf = "";
        if (commentList != null) 
        {
        		for (Iterator iter = commentList.iterator(); iter.hasNext(); ) 
        		{
        			RequestComment rc = (RequestComment) iter.next();
        			// Each non-null comment gets a trailing space so that adjacent comments do not
        			// merge into one token. For example, "late" and "fixed" give "late fixed ". A
        			// null comment adds nothing.
        			String comment = rc.getComment() != null ? new StringBuffer().append(rc.getComment()).append(' ').toString() : "";
        			// Confidential text goes into its own field, so only searches that ask for
        			// confidential content look at it.
        			if (rc.isConfidential()) {
        				commentsConf = new StringBuffer().append(commentsConf).append(comment).toString();
        			} else	{
        				comments = new StringBuffer().append(comments).append(comment).toString();
        			}
        		}
        }
        document.add(Field.Text(RequestIndexFields.COMMENT, comments));
        // The field name resolves to "comment_conf", which is the name composeTDCQuery builds from
        // the same two constants.
        document.add(Field.Text(RequestIndexFields.COMMENT + Indexer.CONF_SUFFIX, commentsConf));
        
        return document;
    }

	/**
	 * Proposals reuse the request field names. Only the FIELD_TYPE term separates the entity types
	 * in a query, and proposals have no org, discussion or FAQ fields.
	 */
	public static class ProposalIndexFields
	{
		public static final String INDEX_TYPE = "prop";
		
		public static final String STATUS_CODE = RequestIndexFields.STATUS_CODE;
		public static final String CATEGORY_ID = RequestIndexFields.CATEGORY_ID;
		public static final String PRIV = RequestIndexFields.PRIV;
		public static final String TITLE = RequestIndexFields.TITLE;
		public static final String DESCRIPTION = RequestIndexFields.DESCRIPTION;
		public static final String COMMENT = RequestIndexFields.COMMENT;
		
		public static String getKey(Proposal p)
		{
			return new StringBuffer(INDEX_TYPE).append(p.getId()).toString();
		}
	}

	/**
	 * Builds the same layout as a request document, minus the org, discussion and FAQ fields.
	 */
	public static Document getIndexDocument(Proposal p) throws HibernateException
	{
        Document document = new Document();

        document.add(Field.Keyword(Indexer.FIELD_KEY, ProposalIndexFields.getKey(p)));
        document.add(Field.Keyword(Indexer.FIELD_ID, p.getId().toString()));
        document.add(Field.Keyword(Indexer.FIELD_TYPE, ProposalIndexFields.INDEX_TYPE));
        document.add(Field.Keyword(Indexer.FIELD_NO, new StringBuffer().append(p.getNo()).toString()));
        
        // Date timestamp
        if (p.getTimestamp() != null) {
        		String sDate = DateField.dateToString(p.getTimestamp());
    			document.add(Field.Keyword(Indexer.FIELD_DATE, sDate));
        }
        
        document.add(Field.Keyword(ProposalIndexFields.STATUS_CODE, String.valueOf(p.getStatus().getCode())));
        document.add(Field.Keyword(ProposalIndexFields.CATEGORY_ID, Utils.notNull(p.getCategory().getId())));
        document.add(Field.Keyword(ProposalIndexFields.PRIV, p.isPriv() ? "1" : "0"));
        document.add(Field.Text(ProposalIndexFields.TITLE, Utils.notNull(p.getTitle())));
        document.add(Field.Text(ProposalIndexFields.DESCRIPTION, Utils.notNull(p.getDescription())));

        // comments
        List commentList = ProposalComment.getComments(p, new SupplierUserRole());
        String comments = "";
        String commentsConf = "";
        if (commentList != null) 
        {
        		for (Iterator iter = commentList.iterator(); iter.hasNext(); ) 
        		{
        			ProposalComment pc = (ProposalComment) iter.next();
        			String comment = pc.getComment() != null ? new StringBuffer().append(pc.getComment()).append(' ').toString() : "";
        			if (pc.isConfidential()) {
        				commentsConf = new StringBuffer().append(commentsConf).append(comment).toString();
        			} else	{
        				comments = new StringBuffer().append(comments).append(comment).toString();
        			}
        		}
        }
        document.add(Field.Text(ProposalIndexFields.COMMENT, comments));
        document.add(Field.Text(ProposalIndexFields.COMMENT + Indexer.CONF_SUFFIX, commentsConf));

        return document;
    }

	/**
	 * News documents also have no PRIV field, so client visibility depends on the status code
	 * alone.
	 */
	public static class NewsIndexFields
	{
		public static final String INDEX_TYPE = "news";
		
		public static final String STATUS_CODE = RequestIndexFields.STATUS_CODE;
		public static final String CATEGORY_ID = RequestIndexFields.CATEGORY_ID;
		public static final String TITLE = RequestIndexFields.TITLE;
		public static final String DESCRIPTION = RequestIndexFields.DESCRIPTION;
		public static final String COMMENT = RequestIndexFields.COMMENT;
		
		public static String getKey(News n)
		{
			return new StringBuffer(INDEX_TYPE).append(n.getId()).toString();
		}
	}	
	
	/**
	 * Builds the same layout as a proposal document, minus the priv flag.
	 */
	public static Document getIndexDocument(News n) throws HibernateException
	{
        Document document = new Document();

        document.add(Field.Keyword(Indexer.FIELD_KEY, NewsIndexFields.getKey(n)));
        document.add(Field.Keyword(Indexer.FIELD_ID, n.getId().toString()));
        document.add(Field.Keyword(Indexer.FIELD_TYPE, NewsIndexFields.INDEX_TYPE));
        document.add(Field.Keyword(Indexer.FIELD_NO, new StringBuffer().append(n.getNo()).toString()));
        
        // Date timestamp
        if (n.getTimestamp() != null) {
        		String sDate = DateField.dateToString(n.getTimestamp());
    			document.add(Field.Keyword(Indexer.FIELD_DATE, sDate));
        }

        document.add(Field.Keyword(NewsIndexFields.STATUS_CODE, String.valueOf(n.getStatus().getCode())));
        document.add(Field.Keyword(NewsIndexFields.CATEGORY_ID, Utils.notNull(n.getCategory().getId())));
        document.add(Field.Text(NewsIndexFields.TITLE, Utils.notNull(n.getTitle())));
        document.add(Field.Text(NewsIndexFields.DESCRIPTION, Utils.notNull(n.getDescription())));

        // comments
        List commentList = NewsComment.getComments(n, new SupplierUserRole());
        String comments = "";
        String commentsConf = "";
        if (commentList != null) 
        {
        		for (Iterator iter = commentList.iterator(); iter.hasNext(); ) 
        		{
        			NewsComment nc = (NewsComment) iter.next();
        			String comment = nc.getComment() != null ? new StringBuffer().append(nc.getComment()).append(' ').toString() : "";
        			if (nc.isConfidential()) {
        				commentsConf = new StringBuffer().append(commentsConf).append(comment).toString();
        			} else	{
        				comments = new StringBuffer().append(comments).append(comment).toString();
        			}
        		}
        }
        document.add(Field.Text(NewsIndexFields.COMMENT, comments));
        document.add(Field.Text(NewsIndexFields.COMMENT + Indexer.CONF_SUFFIX, commentsConf));
        
        return document;
     }

	/**
	 * Rebuilds one supplier's index from all its requests, proposals and news, then returns how
	 * many documents were written.
	 */
	public static int reIndexAll(Integer supplierId) throws HibernateException, IOException
	{
		List reqs = Request.getAll(supplierId);
		List props = Proposal.getAll(supplierId);
		List news = News.getAll(supplierId);
		// The list is presized to the sum of the three list sizes, with a null list counting as
		// zero.
		List allDocs = new ArrayList((reqs != null ? reqs.size(): 0) + (props != null ? props.size(): 0) + (news != null ? news.size(): 0));
		if (reqs != null) {
			for (Iterator iter = reqs.iterator(); iter.hasNext(); ) {
				Request r = (Request) iter.next();
				Document doc = getIndexDocument(r);
				allDocs.add(doc);
			}
		}
		if (props != null) 
		{
			for (Iterator iter = props.iterator(); iter.hasNext(); ) {
				Proposal p = (Proposal) iter.next();
				Document doc = getIndexDocument(p);				
				allDocs.add(doc);
			}
		}
		if (news != null) 
		{
			for (Iterator iter = news.iterator(); iter.hasNext(); ) {
				News n = (News) iter.next();
				Document doc = getIndexDocument(n);				
				allDocs.add(doc);
			}
		}
		
		// All documents are built before the index is opened. A HibernateException during building
		// therefore leaves the old index untouched, whereas indexObjects replaces it entirely.
		Indexer.indexObjects(allDocs, supplierId);
		
		return allDocs.size();
	}

	/**
	 * The log4j category is named after this class's name, found from the component type of the
	 * Helper array class.
	 */
	protected static Category getLog()
	{
		return Category.getInstance(loadClass("[Lcom.selsarel.index.Helper;", false).getName());
	}
	
	// Request Index methods
	
	public static void addIndex(Request r)
	{
        // Any exception, including one from a missing supplier, is logged and dropped, so the
        // caller carries on even when nothing was indexed.
        try {
			Document doc = getIndexDocument(r);
			// The supplier id selects the index directory. Removal must use the same id to find
			// this document again.
			Indexer.indexObject(doc, r.getSupplier().getId());
		} catch (Exception e) {
        	getLog().error("Lucene Add Request Index Error: ", e);
		}
	}
	
	public static void updateIndex(Request r)
	{
		// Removing by key first makes the new document replace the stored one rather than sit
		// beside it.
		removeIndex(r);		
		addIndex(r);
	}
	
	public static void removeIndex(Request r)
	{		
		try {
			String sKey = RequestIndexFields.getKey(r);
	    	// Deletes every document whose key term equals this request's key.
	    	Indexer.removeIndex(sKey, r.getSupplier().getId());
		} catch (Exception e) {
	    	getLog().error("Lucene Remove Index Error: ", e);
		}
    }

    // Proposal index methods

    public static void addIndex(Proposal p)
	{
        // As with requests, failures are logged and never reach the caller.
        try {
			Document doc = getIndexDocument(p);
			Indexer.indexObject(doc, p.getSupplier().getId());
		} catch (Exception e) {
        	getLog().error("Lucene Add Proposal Index Error: ", e);
		}
	}
	
	public static void updateIndex(Proposal p)
	{
		// Removal runs first so that the proposal is not indexed twice.
		removeIndex(p);		
		addIndex(p);
	}
	
	public static void removeIndex(Proposal p)
	{
		try {
			String sKey = ProposalIndexFields.getKey(p);
	    	// Deletes by the "prop" key in the proposal's supplier index.
	    	Indexer.removeIndex(sKey, p.getSupplier().getId());
		} catch (Exception e) {
	    	getLog().error("Lucene Remove Index Error: ", e);
		}
    }

    // News index methods

    public static void addIndex(News n)
	{
        try {
			Document doc = getIndexDocument(n);
			// As with requests, failures are logged and never reach the caller.
			Indexer.indexObject(doc, n.getSupplier().getId());
		} catch (Exception e) {
        	getLog().error("Lucene Add News Index Error: ", e);
		}
	}
	
	public static void updateIndex(News n)
	{
		// Removal runs first so that the news item is not indexed twice.
		removeIndex(n);		
		addIndex(n);
	}
	
	public static void removeIndex(News n)
	{
		try {
			String sKey = NewsIndexFields.getKey(n);
	    	// Deletes by the "news" key in the news item's supplier index.
	    	Indexer.removeIndex(sKey, n.getSupplier().getId());
		} catch (Exception e) {
	    	getLog().error("Lucene Remove Index Error: ", e);
		}
    }
    
    /**
     * Loads a class by name. When initialize is false, it returns the component type of the named
     * class, which is how the "[L...;" array names used here resolve to Helper and
     * QueryConstructor.
     */
    static <T> Class<T> loadClass(String className, boolean initialize)
    {
        try {
            Class<T> clazz = (Class<T>)Class.forName(className);
            if (!initialize) { // array class name given: take its component type
                clazz = (Class<T>)clazz.getComponentType();
            }
            return clazz;
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
            // that keeps the original exception as its cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
        }
    }
}
