/*
 * Builds one Lucene query from a SearchCriteria. Required global clauses are the item number, the
 * date range and a disjunction of per-type branches for requests, proposals and news. Each branch
 * requires its type term, a category filter, a role-based visibility filter and a text query over
 * the selected title, description and comment fields. and, or and eq assemble BooleanQuery trees
 * and skip null operands, so criteria that are absent drop out instead of blocking matches.
 * Keyword terms must match the strings Helper stored, and text is parsed with the same analyzer
 * used at indexing.
 */
package com.selsarel.index;

import com.selsarel.Role;
import com.selsarel.tree.CategoryTree;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Category;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.DateField;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.TermQuery;

public class QueryConstructor
{
	/**
	 * The category is named after this class, found through the component type of its array class.
	 */
	Category log = Category.getInstance(Helper.loadClass("[Lcom.selsarel.index.QueryConstructor;", false).getName());

	/**
	 * Resolves the category, falling back to the supplier's root category when the id is unknown.
	 * It then returns either one term for that category or an OR over every id in its subtree.
	 */
	protected Query composeCategoryQuery(String fieldName, String categoryId, Role role, boolean bUseSubCats) throws HibernateException
	{
		com.selsarel.da.Category cat = role.getHostOrg().getCategory(categoryId);
		if (cat == null) cat = role.getHostOrg().getSupplierData().getRootCategory();
		
        if (bUseSubCats) 
        {
        		CategoryTree ct = role.getCategoryTree();
        		// For example, subtree ids [3, 5, 8] produce category.id:3 OR category.id:5 OR
        		// category.id:8. A null list yields an empty BooleanQuery.
        		List catIds = ct.getSubTreeIds(cat);
        		BooleanQuery categoryQuery = new BooleanQuery();
        		if (catIds != null) 
        		{
        			for (Iterator iter= catIds.iterator(); iter.hasNext(); ) {
        				Integer id = (Integer) iter.next();
        				addOr(categoryQuery, eq(fieldName, id.intValue()));
        			}
        		}
        		return categoryQuery;
        } else {
            	return eq(fieldName, cat.getId().intValue());
        }
	}

    /**
     * Matches one exact term, which suits the untokenized keyword fields.
     */
    protected Query eq(String name, String value)
    {
    	return new TermQuery(new Term(name, value));
    }
    
    /**
     * Uses String.valueOf, the same conversion Helper uses for status codes. For example, 60
     * becomes "60".
     */
    protected Query eq(String name, int value)
    {    	
    	return eq(name, String.valueOf(value));
    }
    
    /**
     * Builds a BooleanQuery with optional clauses, so it matches a document that satisfies at
     * least one operand. A null operand is skipped, so or(null, q) matches the same documents as
     * q, and two nulls give null.
     */
    protected Query or(Query left, Query right)
    {
    	if (left == null && right == null) return null;
    	
    	BooleanQuery boolQuery = new BooleanQuery();
    	if (left != null) boolQuery.add(left, false, false);
    	if (right != null) boolQuery.add(right, false, false);
    	return boolQuery;
    }

    /**
     * Modifies bq in place. Callers ignore the return value.
     */
    protected Query addOr(BooleanQuery bq, Query q)
    {
    	if (q != null) bq.add(q, false, false);
    	return bq;
    }    
    
    /**
     * Both operands become required clauses, and a null one is skipped. This is how a null role
     * filter or text query imposes no restriction.
     */
    protected Query and(Query left, Query right)
    {
    	if (left == null && right == null) return null;

    	BooleanQuery boolQuery = new BooleanQuery();
    	if (left != null) boolQuery.add(left, true, false);
    	if (right != null) boolQuery.add(right, true, false);
    	return boolQuery;
    }
    
    protected Query addAnd(BooleanQuery bq, Query q)
    {
    	if (q != null) bq.add(q, true, false);
    	return bq;
    }    

	/**
	 * Client users see only public proposals whose status is one of eight listed codes, because
	 * the nested ors reduce to one disjunction. Any other role gets null, meaning no restriction.
	 */
	protected Query composeProposalUserQuery(Role role)
	{        
		if (role.isClientUser())
		{
			// public proposals in the status codes visible to client users
			return
				and( 
					eq(Helper.ProposalIndexFields.PRIV, Indexer.FALSE_CONST),
					or(
						or(
							or(
								or(
									or(
										or(
											or(
												eq(Helper.ProposalIndexFields.STATUS_CODE, 60),
												eq(Helper.ProposalIndexFields.STATUS_CODE, 50) ),
											eq(Helper.ProposalIndexFields.STATUS_CODE, 90)),
										eq(Helper.ProposalIndexFields.STATUS_CODE, 70)),
									eq(Helper.ProposalIndexFields.STATUS_CODE, 99)),
								eq(Helper.ProposalIndexFields.STATUS_CODE, 20)),
							eq(Helper.ProposalIndexFields.STATUS_CODE, 30)),
						eq(Helper.ProposalIndexFields.STATUS_CODE, 91))
				);
		}
		else
			return null;
	}

	/**
	 * Client users see only news with status 1. Other roles get null and are not restricted.
	 */
	protected Query composeNewsUserQuery(Role role)
	{        
		if (role.isClientUser())
		{
			return eq(Helper.NewsIndexFields.STATUS_CODE, 1);
		}
		else
			return null;
	}

	/**
	 * Client users see their own org's requests in any status, plus public requests in four
	 * statuses. Other roles see every request in five statuses, whatever its priv flag or org.
	 */
	protected Query composeRequestUserQuery(Role role)
	{        
		if (role.isClientUser())
		{
			// own organisation's requests, or public ones in client-visible status codes
			return or(
					eq(Helper.RequestIndexFields.ORG_ID, role.getUser().getOrg().getId().intValue()),
					and(
						eq(Helper.RequestIndexFields.PRIV, Indexer.FALSE_CONST),
						or(
							or(
								or(
									eq(Helper.RequestIndexFields.STATUS_CODE, 30),
									eq(Helper.RequestIndexFields.STATUS_CODE, 40) ),
								eq(Helper.RequestIndexFields.STATUS_CODE, 45)),
							eq(Helper.RequestIndexFields.STATUS_CODE, 50))
					)								
			);
		}
		else
			return or(
					or(
						or(
							or(
								eq(Helper.RequestIndexFields.STATUS_CODE, 30),
								eq(Helper.RequestIndexFields.STATUS_CODE, 20) ),
							eq(Helper.RequestIndexFields.STATUS_CODE, 40)),
						eq(Helper.RequestIndexFields.STATUS_CODE, 45)),
					eq(Helper.RequestIndexFields.STATUS_CODE, 50));
	}

	/**
	 * Parses user text against one field, with operator as the parser's default between terms. The
	 * indexing analyzer is used, so stemmed query terms match stemmed index terms.
	 */
	protected Query parse(final String query, final String field, final int operator)
	{
        if (query == null || "".equals(query)) return null;

        // Build query
        Analyzer analyzer = new EnglishPorterStemAnalyzer();
		QueryParser qp = new QueryParser(field, analyzer);
		qp.setOperator(operator);
		try {
			// Any parse failure is logged and gives null, so a malformed fragment drops out of the
			// surrounding and() instead of failing the search.
			return qp.parse(query);
        } catch (Throwable t) {
        		// Ignore parse error exception
        		log.error("Lucene QueryParser parse error - ignored");
        		log.error(t.getMessage());
        		return null;
        }
	}
	
    protected Query parseAnd(final String query, final String field)
    {
        // 1 = AND default operator
        return parse(query, field, 1);
    }

    protected Query parseOr(final String query, final String field)
    {
        // 0 = OR default operator
        return parse(query, field, 0);        
    }	 

    /**
     * Wraps the text in double quotes to make a phrase, turning inner double quotes into single
     * quotes so they cannot end the phrase early. For example, say "big" deal becomes "say 'big'
     * deal".
     */
    protected Query parseExact(final String query, final String field)
    {
    		if (query == null || "".equals(query)) return null;
    	        
    		return parseAnd(new StringBuffer("\"").append(query.replace('\"', '\'')).append('\"').toString(), field); 
    }
	
	/**
	 * Either bound may be null, which leaves that side open. Both bounds are inclusive and are
	 * encoded the same way as Helper's date field.
	 */
	protected Query dateRangeQuery(final String fieldName, Date dateFrom, Date dateTo)
	{
		if (dateFrom == null && dateTo == null) return null;
		
		Term fromTerm = dateFrom != null ? new Term(fieldName, DateField.dateToString(dateFrom)) : null;		
		Term toTerm = dateTo != null ? new Term(fieldName, DateField.dateToString(dateTo)) : null;
		return new RangeQuery(fromTerm, toTerm, true);
	}
	
	/**
	 * Requires every fragment that is present: the all-words query, the any-word query and the
	 * exact phrase. If none is present, the result is null.
	 */
	protected Query composeFieldQuery(final SearchCriteria sc, final String fieldName)
	{
		return and(
				and(
					parseAnd(sc.getQuery(), fieldName),
					parseOr(sc.getQueryOr(), fieldName)
				),
				parseExact(sc.getQueryExact(), fieldName));
	}	

	protected Query composeTDCQuery(final SearchCriteria sc,
			final String fieldTitle,
			final String fieldDescr,
			final String fieldComments,
			boolean bTitle,
			boolean bDescr,
			boolean bComments,
			boolean bConfidential)
	{
		// A search by number returns null, so and(objQuery, null) leaves only the type, category
		// and role filters and ignores the text fields.
		if (sc.isSearchByNo()) return null;
		
		BooleanQuery valueQuery = new BooleanQuery();
		if (bTitle) addOr(valueQuery, composeFieldQuery(sc, fieldTitle));
		if (bDescr) addOr(valueQuery, composeFieldQuery(sc, fieldDescr));
		if (bComments) 
		{
			addOr(valueQuery, composeFieldQuery(sc, fieldComments));		
			// The confidential field, "comment_conf" for all three types, is searched only when
			// comments are selected and confidential search is on. It uses the same criteria as
			// the public comment field.
			if (bConfidential) addOr(valueQuery, composeFieldQuery(sc, new StringBuffer().append(fieldComments).append(Indexer.CONF_SUFFIX).toString()));
		}
		return valueQuery;
	}
	
	public Query constructQuery(SearchCriteria sc) throws HibernateException
	{
		// Prepare basic search field(s), such as date ranges, NO
	    // NB: if NO specified, title/description/comment fields are not searched
	    // NB: Search constraint Request type="req", Proposal type="prop", News type="news"
	    
	    BooleanQuery globalQuery = new BooleanQuery();	    	    
	    	    
	    // The number term is required, so only documents with exactly this number can match.
	    if (sc.isSearchByNo()) {
	    		addAnd(globalQuery, eq(Indexer.FIELD_NO, sc.item_no));	// + NO
	    }
	    
	    // dateRangeQuery returns null when no dates are given, and addAnd then adds nothing.
	    addAnd(globalQuery, dateRangeQuery(Indexer.FIELD_DATE, sc.dateFrom, sc.dateTo));	// + DATE
	    
	    // Add queries for searched objects
	    // --------------------------------
	    BooleanQuery mainQuery = new BooleanQuery();

	    // Requests
	    if (sc.isSearchReqs())
	    {
	    		//  search on categories tree
	    		Query objQuery = and(
	    				and(
	    						eq(Indexer.FIELD_TYPE, Helper.RequestIndexFields.INDEX_TYPE), // Request
	    						composeCategoryQuery(Helper.RequestIndexFields.CATEGORY_ID, sc.categoryId, sc.getRole(), sc.isCategoryAsFilter())
	    				),
	    				composeRequestUserQuery(sc.getRole())
	    		); 
	    		
	    		// A null Boolean means the discussion flag does not matter. True or false requires
	    		// "1" or "0".
	    		if (sc.getSearchDiscussion() != null) {
	    			objQuery = and(objQuery, eq(Helper.RequestIndexFields.DISCUSSION, sc.getSearchDiscussion().booleanValue() ? Indexer.TRUE_CONST : Indexer.FALSE_CONST));	// +DISCUSSION
	    		}
	    		if (sc.getSearchFaq() != null) {
	    			objQuery = and(objQuery, eq(Helper.RequestIndexFields.FAQ, sc.getSearchFaq().booleanValue() ? Indexer.TRUE_CONST : Indexer.FALSE_CONST));	// +FAQ
	    		}
	    		
			Query valueQuery = composeTDCQuery(sc, Helper.RequestIndexFields.TITLE, Helper.RequestIndexFields.DESCRIPTION, Helper.RequestIndexFields.COMMENT,
					sc.reqTitle, sc.reqDescr, sc.reqComments, sc.isSearchConfidential());

			// Each selected type becomes an optional clause of mainQuery, so a document needs to
			// satisfy only the branch for its own type.
			addOr(mainQuery, and(objQuery, valueQuery));
	    }

	    // Proposals
	    if (sc.isSearchProps())
	    {
	    		// search ONLY on Proposals type
		Query objQuery = and(
				and(
						eq(Indexer.FIELD_TYPE, Helper.ProposalIndexFields.INDEX_TYPE),	// Proposal		
						composeCategoryQuery(Helper.ProposalIndexFields.CATEGORY_ID, sc.categoryId, sc.getRole(), sc.isCategoryAsFilter())		    		
				),
				composeProposalUserQuery(sc.getRole())
		);

		// Proposals get no discussion or FAQ filter, because their documents do not carry those
		// fields.
		Query valueQuery = composeTDCQuery(sc, Helper.ProposalIndexFields.TITLE, Helper.ProposalIndexFields.DESCRIPTION, Helper.ProposalIndexFields.COMMENT,
				sc.propTitle, sc.propDescr, sc.propComments, sc.isSearchConfidential());
		
		addOr(mainQuery, and(objQuery, valueQuery));
	    }

	    // News
	    if (sc.isSearchNews())
	    {
	    		// search ONLY on News type
		Query objQuery = and(
				and(
						eq(Indexer.FIELD_TYPE, Helper.NewsIndexFields.INDEX_TYPE),	// News
						composeCategoryQuery(Helper.NewsIndexFields.CATEGORY_ID, sc.categoryId, sc.getRole(), sc.isCategoryAsFilter())		    		
				),
				composeNewsUserQuery(sc.getRole())
		);

		// News uses the same title, description and comment field names, and its branch is told
		// apart only by the "news" type term.
		Query valueQuery = composeTDCQuery(sc, Helper.NewsIndexFields.TITLE, Helper.NewsIndexFields.DESCRIPTION, Helper.NewsIndexFields.COMMENT,
				sc.newsTitle, sc.newsDescr, sc.newsComments, sc.isSearchConfidential());
		
		addOr(mainQuery, and(objQuery, valueQuery));
	    }

	    // Ready full query
	    addAnd(globalQuery, mainQuery);
	    
	    // The finished query is logged at debug level in its string form.
	    log.debug(new StringBuffer("Lucene query constructed: ").append(globalQuery.toString()).toString());
	    return globalQuery;
	}
}
