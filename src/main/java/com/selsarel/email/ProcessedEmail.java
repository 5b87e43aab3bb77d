/*
 * Records how one incoming email was handled: the supplier it arrived for, its sender, the matched
 * user, a numeric result code, the request it created, its subject, error text and Message-ID.
 * Instances are filled in by the email handler and saved. The two static methods read them back
 * through QueryFragment and HibernateGet. getFiltered builds an admin-style filtered, ordered
 * list, and getByMessageID finds the row for a single message so it can be recognised again.
 */
package com.selsarel.email;

import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;

import java.util.Date;
import java.util.List;

import net.sf.hibernate.HibernateException;

public class ProcessedEmail 
{
	/**
	 * Result codes stored in the result field; the handler starts every record at
	 * RESULT_PROCESSED_OK and overwrites it with one of the other codes when a check fails.
	 */
	public static final int RESULT_PROCESSED_OK = 0;
	public static final int RESULT_COMMENT_PROCESSED_OK = 1;
	public static final int RESULT_TOO_MANY_ATTACHMENTS = 10;
	public static final int RESULT_TOO_BIG_ATTACHMENTS = 20;
	public static final int RESULT_UNKNOWN_USER = 30;
	public static final int RESULT_NO_PLAIN_TEXT = 40;
	public static final int RESULT_COMMENT_FOR_UNKNOWN_REQUEST = 50;
	public static final int RESULT_SUBJECT_NOT_PARSED = 60;
	public static final int RESULT_SUBJECT_REJECTED = 70;

	protected int id;
	protected Date timestamp;
	protected Organisation supplier;
	protected String emailFrom;
	protected User user;
	protected int result;
	/**
	 * An Integer rather than an int so it can stay null; the handler sets it only after a request
	 * has actually been created.
	 */
	protected Integer requestNo;
	protected String emailSubject;
	protected String errorInfo;
	/**
	 * The first Message-ID header of the email, or null when it has none; getByMessageID matches
	 * on this field.
	 */
	protected String emailId;

	
	public String getEmailId() {
		return emailId;
	}


	public void setEmailId( String emailId ) {
		this.emailId = emailId;
	}


	public int getId() {
		return id;
	}


	public void setId( int id ) {
		this.id = id;
	}


	public Date getTimestamp() {
		return timestamp;
	}


	public void setTimestamp( Date timestamp ) {
		this.timestamp = timestamp;
	}


	public String getEmailFrom() {
		return emailFrom;
	}


	public void setEmailFrom( String emailFrom ) {
		this.emailFrom = emailFrom;
	}


	public int getResult() {
		return result;
	}


	public void setResult( int result ) {
		this.result = result;
	}


	public String getEmailSubject() {
		return emailSubject;
	}


	public void setEmailSubject( String emailSubject ) {
		this.emailSubject = emailSubject;
	}


	public String getErrorInfo() {
		return errorInfo;
	}


	public void setErrorInfo( String errorInfo ) {
		this.errorInfo = errorInfo;
	}

	
	/**
	 * Inner joins to user and the user's organisation mean records with no user never appear here,
	 * whatever the criteria. Each criteria field adds a condition only when it is non-null, and
	 * the date bounds are inclusive: a fromDate alone gives timestamp >= fromDate. With null
	 * criteria no condition or ordering is added, and the rows are limited only by sr.
	 */
	public static List getFiltered( SearchCriteria criteria, SelectionRange sr ) throws HibernateException {
		QueryFragment qf = ( new QueryFragment() ).select( "pe" )
			.from( ProcessedEmail.class, "pe" )
			.innerJoin( "pe", "user", "u", true )
			.innerJoin( "u", "org", "o", true );
		ConditionSet where = qf.getWhereClause(); 

		if ( criteria != null ) {
			if ( criteria.getSupplier() != null )
				where.eq( "pe.supplier.id", criteria.getSupplier().getId() );
			if ( criteria.getOrg() != null )
				where.eq( "pe.user.org.id", criteria.getOrg().getId() );
			if ( criteria.getUser() != null )
				where.eq( "pe.user.id", criteria.getUser().getId() );
			if ( criteria.getFromDate() != null )
				where.gt_eq( "pe.timestamp", criteria.getFromDate() );
			if ( criteria.getToDate() != null )
				where.lt_eq( "pe.timestamp", criteria.getToDate() );
			qf.orderBy( "pe.timestamp", criteria.isSortAscending() );
		}
		
		return HibernateGet.getMany( qf, sr );
	}
	
	
	/**
	 * Looks up the row recorded for a Message-ID, with or without a user.
	 */
	public static ProcessedEmail getByMessageID( String messageID ) throws HibernateException {
		QueryFragment qf = ( new QueryFragment() ).select( "pe" )
			.from( ProcessedEmail.class, "pe" )
			.outerJoin( "left", "pe", "user", "u" );
		// Exact match on the stored Message-ID; getOne's result is cast, so the query must not
		// yield anything but a ProcessedEmail.
		qf.getWhereClause().eq( "pe.emailId", messageID );
		
		return (ProcessedEmail)HibernateGet.getOne( qf );
	}

	
	/**
	 * Filter for getFiltered, where a null from any getter disables that filter; isSortAscending
	 * picks the timestamp sort direction.
	 */
	public interface SearchCriteria {
		boolean isSortAscending();
		Organisation getSupplier();
		Organisation getOrg();
		User getUser();
		Date getFromDate();
		Date getToDate();
	}


	public Integer getRequestNo() {
		return requestNo;
	}

	public Organisation getSupplier() {
		return supplier;
	}

	public User getUser() {
		return user;
	}

	public void setRequestNo(Integer no) {
		requestNo = no;
	}
	public void setSupplier(Organisation organisation) {
		supplier = organisation;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
