package com.selsarel.da.request;

import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A file uploaded with a request; the content lives in the upload directory under makeFilename().
 */
public class RequestAttachment implements Serializable {

    /** identifier field */
    private Integer id;

    /** persistent field */
    private Request request;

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

    public Request getRequest() {
        return this.request;
    }

    public void setRequest(Request request) {
        this.request = request;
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
        // e.g. id 7 gives "req_att_7"; an unsaved attachment would give "req_att_null".
        return "req_att_" + id;
    }

    /**
     * Shows only the id, so printing an attachment does not touch its request.
     */
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .toString();
    }

    public static List getAttachments(Request req) throws HibernateException {
        // req must be saved, since getId().intValue() needs a non-null id; ordering by id keeps
        // the list order stable.
        return HibernateGet.getMany(
                "select ra from com.selsarel.da.request.RequestAttachment ra" +
                " where ra.request.id=? order by ra.id",
                req.getId().intValue());
    }
}
