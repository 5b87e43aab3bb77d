/*
 * Per-supplier news status: each supplier has its own rows with a display name and colour, plus an
 * integer code that the news queries filter on. The three codes and their English labels are
 * defined here. addDefaultStatuses seeds one row per code for a supplier through updateList.
 * getStatusList returns a supplier's statuses in code order, which is the order News.StatusFilter
 * lists them in.
 */
package com.selsarel.da.news;

import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class NewsStatus implements Serializable {

    /**
     * identifier field
     */
    private Integer id;

    /** persistent field */
    private String name;

    /** persistent field */
    private String colour;

    /** persistent field */
    private Organisation supplier;

    /**
     * One of the STATUS_ constants; names and colours can differ per supplier, but queries compare
     * this value, while equality uses the id.
     */
    private int code;



    public static final int STATUS_PREVIEW=0;
    public static final String STATUS_PREVIEW_LABEL="Preview";//special status

    public static final int STATUS_PUBLISHED=1;
    public static final String STATUS_PUBLISHED_LABEL="Published";

    public static final int STATUS_SUSPENDED=2;
    public static final String STATUS_SUSPENDED_LABEL="Suspended";

    /**
     * Order used when seeding defaults: Preview, Published, Suspended.
     */
    public static final int[] ALL={STATUS_PREVIEW,STATUS_PUBLISHED,STATUS_SUSPENDED};


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public Organisation getSupplier() {
        return supplier;
    }

    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .toString();
    }

    public boolean equals(Object other) {
        if ( !(other instanceof NewsStatus) ) return false;
        NewsStatus castOther = (NewsStatus) other;
        return new EqualsBuilder()
            .append(this.getId(), castOther.getId())
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
            .append(getId())
            .toHashCode();
    }

    public int getCode() {
        return code;
    }

   public void setCode(int code) {
       this.code = code;
   }


    /**
     * Maps a code to its English label, for example 2 gives Suspended; any other value gives
     * Unknown.
     */
    public static String getSystemName(int statusId){
        switch (statusId){
            case STATUS_PREVIEW:return STATUS_PREVIEW_LABEL;
            case STATUS_PUBLISHED:return STATUS_PUBLISHED_LABEL;
            case STATUS_SUSPENDED:return STATUS_SUSPENDED_LABEL;
            default:return "Unknown";
        }
    }
    /**
     * Ordered by code, so Preview (0) comes before Published (1) and Suspended (2); the supplier
     * id must be non-null.
     */
    public static List getStatusList(Organisation supplier) throws HibernateException{
        return HibernateGet.getMany(new StringBuffer()
                                    .append("select ns from ")
                                    .append(NewsStatus.class.getName())
                                    .append(" ns ")
                                    .append(" where ns.supplier.id=? order by ns.code")
                                    .toString(),
                                    supplier.getId().intValue());
    }
    /**
     * Calls saveOrUpdate for each element in the caller's session; no flush or commit happens
     * here.
     */
    public static void updateList(List statusList, Session s) throws HibernateException{
        for(Iterator it=statusList.iterator();it.hasNext();){
            NewsStatus ns=(NewsStatus)it.next();
            s.saveOrUpdate(ns);
        }
    }
    /**
     * Creates three unsaved statuses with codes 0, 1 and 2, named by getSystemName and with no
     * colour, for the supplier of sd, then saves them. Each call builds new instances.
     */
    public static void addDefaultStatuses(SupplierData sd, Session s) throws HibernateException{
        List slist=new ArrayList();
        for(int i=0;i<ALL.length;i++){
            NewsStatus rs=new NewsStatus(ALL[i],getSystemName(ALL[i]),null,sd.getSupplier());
            slist.add(rs);
        }
        updateList(slist,s);
    }
    public String toXML(){
        return toXML("status");
    }

    public String toXML(String tagName){
        XMLWriter xw=new XMLWriter();
        xw.openTag(tagName);
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }
    /**
     * The nested supplier element is always written, empty when supplier is null.
     */
    public void toXMLInner(XMLWriter xw){
        xw.attr("id",id != null ? id.toString() : "")
        .entag("name",name)
        .entag("colour",colour)
        .entag("code",code);
        xw.openTag("supplier");
        if(supplier!=null){
            supplier.toXMLInner(xw);
        }
        xw.closeTag();
    }

    /**
     * Used by addDefaultStatuses; id stays null until saved.
     */
    public NewsStatus(int code,java.lang.String name,java.lang.String colour,Organisation supplier){
        this.code=code;
        this.name=name;
        this.colour=colour;
        this.supplier=supplier;
    }

    public NewsStatus(){
    }
    public NewsStatus(Organisation supplier){
        this.supplier=supplier;
    }

}
