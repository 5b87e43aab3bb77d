/*
 * Persistent rejection of a proposal with its author, notes and time, which toXML renders as a
 * rejection element.
 */
package com.selsarel.da.proposal;

import com.selsarel.da.User;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.Date;

/**
 * A reviewer's rejection of a proposal, with notes.
 */
public class ProposalRejection implements Serializable {

    /** identifier field */
    private Integer id;

    /** persistent field */
    private Proposal proposal;

    /** nullable persistent field */
    private User author;

    /** nullable persistent field */
    private String notes;

    /** nullable persistent field */
    private Date timestamp;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Proposal getProposal() {
        return this.proposal;
    }

    public void setProposal(Proposal proposal) {
        this.proposal = proposal;
    }

    public User getAuthor() {
        return this.author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String toXML() {
        XMLWriter xw = new XMLWriter();
        xw.openTag("rejection");
        // An unsaved rejection has a null id and gets an empty id attribute instead of failing.
        xw.attr("id", id != null ? id.toString() : "").
           entag("notes", notes).
           entag("timestamp", timestamp);
        // The author element is written even when author is null, and is then empty, so the output
        // always has the same shape.
        xw.openTag("author");
        if (author != null) {
            // Writes the author's own content inside the open author tag.
            author.toXMLInner(xw);
        }
        // Closes the author tag before closeup is called.
        xw.closeTag();
        xw.closeup();
        return xw.toString();
    }
}
