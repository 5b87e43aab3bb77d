package com.selsarel.da.proposal;

import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.HibernateException;

/**
 * A file uploaded with a proposal; the content lives in the upload directory under makeFilename().
 */
public class ProposalAttachment implements Serializable {

    /** identifier field */
    private Integer id;

    /** persistent field */
    private Proposal proposal;

    /** nullable persistent field */
    private String realName;

    /** nullable persistent field */
    private String mimeType;

    /** persistent field */
    private int size;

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

    public String getRealName() {
        return this.realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * A plain int, so it reads 0 until set.
     */
    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Name of the stored file; the id must be set, i.e. the attachment saved.
     */
    public String makeFilename() {
        // e.g. id 42 gives "prop_att_42"; an unsaved attachment would give "prop_att_null".
        return "prop_att_" + id;
    }

    public static List getAttachments(Proposal prop) throws HibernateException {
        // prop must be saved, since getId().intValue() needs a non-null id; ordering by id keeps
        // the list order stable.
        return HibernateGet.getMany(
                "select pa from com.selsarel.da.proposal.ProposalAttachment pa" +
                " where pa.proposal.id=? order by pa.id",
                prop.getId().intValue());
    }
}
