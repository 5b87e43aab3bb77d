/*
 * Read-only view of a comment: identifier, confidentiality, time, text, author and item title.
 */
package com.selsarel.da;

import java.util.Date;

public interface Comment {
	
	Integer getId();
	boolean isConfidential();
	java.util.Date getTimestamp();
	String getComment();
	User getAuthor();
	String getItemTitle();
}
