/*
 * Persistent note on a client organisation, holding an author, text and a time. By its field
 * notes, every field except the client may be null.
 */
package com.selsarel.da;

import java.io.Serializable;
import java.util.Date;

/**
 * A supplier's note on a client organisation.
 */
public class ClientComment implements Serializable {

    /** identifier field */
    private Integer id;

    /** persistent field */
    private ClientOrganisation client;

    /** nullable persistent field */
    private User author;

    /** nullable persistent field */
    private String comment;

    /** nullable persistent field */
    private Date timestamp;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ClientOrganisation getClient() {
        return this.client;
    }

    public void setClient(ClientOrganisation client) {
        this.client = client;
    }

    public User getAuthor() {
        return this.author;
    }

    public void setAuthor(User author) {
        this.author = author;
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

    /**
     * The timestamp is taken as passed, not set to the current time, so callers must supply it; id
     * stays null until saved.
     */
    public ClientComment(ClientOrganisation client, User author, String comment, Date timestamp) {
        this.client = client;
        this.author = author;
        this.comment = comment;
        this.timestamp = timestamp;
    }

    /**
     * No-argument constructor that Hibernate uses to create loaded instances; all fields start
     * null.
     */
    public ClientComment() {
    }
}
