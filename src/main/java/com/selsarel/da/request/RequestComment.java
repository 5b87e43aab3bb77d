/*
 * Stores one comment on a request (its text, time, author and confidential flag) and exposes it
 * through the Comment interface. The static finders build queries with QueryFragment and run them
 * through HibernateGet. In each finder that takes a Role, a role for which isClientUser is true
 * gets no confidential comments. getComments and getCommentsSorted list one request's comments,
 * and getLatestComments lists recent comments across a supplier's requests, one range at a time.
 * get fetches one comment by supplier, request number and id, and toXML renders a comment with its
 * author nested.
 */
package com.selsarel.da.request;

import com.selsarel.Role;
import com.selsarel.da.Comment;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class RequestComment implements Serializable, Comment {

    /** identifier field */
    private Integer id;

    /** nullable persistent field */
    private String comment;

    /** nullable persistent field */
    private Date timestamp;

    /** persistent field */
    private boolean confidential;

    /** nullable persistent field */
    private Request request;

    /** nullable persistent field */
    private User user;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isConfidential() {
        return this.confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public Request getRequest() {
        return this.request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * Returns the user field; the accessor pair is named author while the field is named user.
     */
    public User getAuthor() {
        return this.user;
    }

    public void setAuthor(User user) {
        this.user = user;
    }

    public String toString() {
        return new ToStringBuilder(this)
                .append("id", getId())
                .toString();
    }

    public boolean equals(Object other) {
        if ( !(other instanceof RequestComment) ) return false;
        RequestComment castOther = (RequestComment) other;
        return new EqualsBuilder()
                .append(this.getId(), castOther.getId())
                .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
                .append(getId())
                .toHashCode();
    }
    
    // interface Comment
    public String getItemTitle() {
        // Needs a request to be set, since the title is read straight from it.
        return getRequest().getTitle();
    }

    // gets comments sorted in ascending or descending order
    public static List getCommentsSorted(Request req, Role role, boolean asc) throws HibernateException {

        QueryFragment qf = new QueryFragment()
          .select("rc")
          .from(RequestComment.class, "rc")
          ;
        qf.getWhereClause().eq("rc.request.id", req.getId());
        // Client users get only non-confidential comments, while every other role sees all
        // comments on the request.
        if (role.isClientUser()) {
            qf.getWhereClause().eq("rc.confidential", false);
        }
        // asc true sorts oldest first and false sorts newest first; getComments passes false.
        qf.orderBy("rc.timestamp", asc);
                
        return HibernateGet.getMany(qf);
    }

    /** Get comments from newest to oldest */
    public static List getComments(Request req, Role role) throws HibernateException {
        return getCommentsSorted(req, role , false);
    }

    /**
     * Returns the slice given by sr of comments on the host organisation's requests, newest first.
     * Which comments qualify depends on whether the role is a client user.
     */
    public static List getLatestComments(Role role, SelectionRange sr ) throws HibernateException {

    	if( role.isClientUser() ) {		//the caller is a client user
    		
    		// Collects status codes 10 and 20 for the notIn test below; a request in either status
    		// is hidden unless the client's own organisation raised it.
    		List statuses = new ArrayList();
    		statuses.add( new Integer(10) );
    		statuses.add( new Integer(20) );

    		QueryFragment qf = new QueryFragment();
      	  	qf.select("rc")
      	  	  .from( RequestComment.class, "rc")
      	  	  .innerJoin("rc", "request", "r")
      	  	  .innerJoin("r", "author", "u" )
      	  	  .innerJoin("r", "status", "status");

      	  	// A comment passes only if it is not confidential and its request belongs to the host
      	  	// organisation and falls in an allowed category. In addition, either the request's
      	  	// author must belong to the role's organisation, or the request must be non-private
      	  	// with a status code outside the list. For example, a public request in status 30 from
      	  	// another organisation passes, but the same request in status 20 does not.
      	  	qf.getWhereClause()
      	  	  .eq("r.supplier.id", role.getHostOrg().getId() )
      	  	  .eq("rc.confidential", false)
      	  	  .in("r.category", role.getAllowedCategoryIds(), Hibernate.INTEGER )
      	  	  .add(new ConditionSet("or")
      	  			  .eq("u.org.id", role.getOrg().getId() )	//client made the request
      			      .add(new ConditionSet()
      			    		  .eq("r.priv", false )
      			    		  .notIn("status.code", statuses, Hibernate.INTEGER)));
      	    			  
      	  	// Newest first, so the range in sr picks the most recent comments.
      	  	qf.orderBy("rc.timestamp", false);
      	  	
      	  	return HibernateGet.getMany(qf, sr);
      	  	
            }
    else {
    	// Non-client roles also see confidential comments and have no category check. A comment
    	// passes when the request's author is in the role's organisation or when the request's
    	// status code is anything but 10.
    	QueryFragment qf = new QueryFragment();
    	qf.select("rc")
    	  .from( RequestComment.class, "rc")
    	  .innerJoin("rc", "request", "r", true )
    	  .innerJoin("r", "author", "u" )
    	  .innerJoin("r", "status", "status");

    	qf.getWhereClause()
    	  .eq("r.supplier.id", role.getHostOrg().getId() )
    	  .add(new ConditionSet("or")
    			  .eq("u.org.id", role.getOrg().getId() )	//client made the request
    			  .neq("status.code", 10));	//or the request status code is not 10

    	qf.orderBy("rc.timestamp", false);
    	  	
    	return HibernateGet.getMany(qf, sr);
            }  

        }

    /** Get one comment */
    public static RequestComment get(Organisation supplier, Integer reqNo, Integer commentId ) throws HibernateException {

      // All three keys must match: the request must belong to this supplier and carry this number,
      // and the comment must have this id. A comment id therefore cannot be fetched through
      // another supplier's request.
      return (RequestComment) HibernateGet.getOne(
        "select rc from com.selsarel.da.request.RequestComment rc " +
        " inner join rc.request r " +
        " where r.supplier.id=? and r.no=? and rc.id=?",
         new Object[] { supplier.getId(), reqNo, commentId },
         new Type[] { Hibernate.INTEGER, Hibernate.INTEGER,
           Hibernate.INTEGER});
    }

    public String toXML() {
        return toXML("comment");
    }

    public String toXML(String tagName) {
        XMLWriter xw = new XMLWriter();
        xw.openTag(tagName);
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }

    /**
     * Writes the id attribute, empty when null, then comment, timestamp and confidential elements.
     * An author element is always present and stays empty when there is no user.
     */
    public void toXMLInner(XMLWriter xw) {
        xw.attr("id", id==null?"":id.toString())
           .entag("comment", comment)
           .entag("timestamp", timestamp)
           .entag("confidential", confidential);

        xw.openTag("author");
        if (user != null) {
           user.toXMLInner(xw);
        }
        xw.closeTag();
    }

	/** full constructor */
    public RequestComment(String comment, Date timestamp, boolean confidential, Request request, User user) {
        this.comment = comment;
        this.timestamp = timestamp;
        this.confidential = confidential;
        this.request = request;
        this.user = user;
    }
    /** default constructor */
    public RequestComment() {
    }
    /** minimal constructor */
    public RequestComment(boolean confidential, Request request, User user) {
        this.confidential = confidential;
        this.request = request;
        this.user = user;
    }
}
