/*
 * Persistent news item of a supplier, plus the HQL query building that lists such items. Queries
 * start from getDefaultQF, which selects news with status, author and category joined under the
 * aliases n, s, a and cat. The role-aware variant narrows this to the role's host organisation and
 * allowed categories. Callers such as getNewsFiltered then add category subtree, status, search
 * and ordering conditions before HibernateGet runs the fragment. StatusFilter turns the supplier's
 * configured statuses into a selectable list whose codes feed back into those queries, and
 * toXMLInner serialises the item with its related objects nested.
 */
package com.selsarel.da.news;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.Category;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.i18n.Translator;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

public class News implements Serializable{

    private java.lang.Integer id;
    /**
     * Per-supplier number, separate from id; getByNumbers and NewsComment.get look news up by it
     * together with the supplier id.
     */
    private int no;
    private java.lang.String title;
    private java.lang.String description;
    private java.util.Date publishedTimestamp;
    /**
     * Creation time; the date range in applySearchCriteria filters on this property.
     */
    private java.util.Date timestamp;
    private java.util.Date updateTimestamp;
    private java.lang.String internalSupRefId;
    private Organisation supplier;
    private User author;
    private Category category;
    private NewsStatus status;
    private List newsComments ;
    private List newsTrackings;
    private List newsAttachments;

    public List getNewsAttachments() {
        return newsAttachments;
    }

    public void setNewsAttachments(List newsAttachments) {
        this.newsAttachments = newsAttachments;
    }

    public List getNewsComments() {
        return newsComments;
    }

    public void setNewsComments(List newsComments) {
        this.newsComments = newsComments;
    }

    public List getNewsTrackings() {
        return newsTrackings;
    }

    public void setNewsTrackings(List newsTrackings) {
        this.newsTrackings = newsTrackings;
    }

    public java.lang.Integer getId() {
        return id;
    }

    public void setId(java.lang.Integer id) {
        this.id = id;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public java.lang.String getTitle() {
        return title;
    }

    public void setTitle(java.lang.String title) {
        this.title = title;
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public java.util.Date getPublishedTimestamp() {
        return publishedTimestamp;
    }

    public void setPublishedTimestamp(java.util.Date publishedTimestamp) {
        this.publishedTimestamp = publishedTimestamp;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    public java.util.Date getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(java.util.Date updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public java.lang.String getInternalSupRefId() {
        return internalSupRefId;
    }

    public void setInternalSupRefId(java.lang.String internalSupRefId) {
        this.internalSupRefId = internalSupRefId;
    }

    public Organisation getSupplier() {
        return supplier;
    }

    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public NewsStatus getStatus() {
        return status;
    }

    public void setStatus(NewsStatus status) {
        this.status = status;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .toString();
    }

    /**
     * Compares ids only, so a loaded copy equals any other instance with the same id; under
     * commons-lang, two instances whose ids are both null also compare equal.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof News) ) return false;
        News castOther = (News) other;
        return new EqualsBuilder()
            .append(this.getId(), castOther.getId())
            .isEquals();
    }

    /**
     * Built from the id alone, matching equals.
     */
    public int hashCode() {
        return new HashCodeBuilder()
            .append(getId())
            .toHashCode();
    }

    /**
     * Property name accepted as sortBy by getNewsFiltered, which prefixes it with "n.".
     */
    public static final String SORT_BY_PUBLISHED_DATE="publishedTimestamp";

    /**
     * Returns all news of one supplier regardless of role, category or status; supplierId must be
     * non-null because it is unboxed.
     */
    public static List getAll(Integer supplierId) throws HibernateException{
        QueryFragment qf=getDefaultQF();
        qf.getWhereClause().eq("n.supplier.id",supplierId.intValue());
        return HibernateGet.getMany(qf);
    }

    /**
     * Optional extra filters for getNewsFiltered; a null field adds no condition.
     */
    public static class SearchCriteria{
        public NewsStatus status;
        public Date creationStartDate;
        public Date creationEndDate;
        public List idList; //news ids to restrict to, if not null
    }

    /**
     * One entry of a status choice list: code selects the status and filterName is the label,
     * while status is null for the show-all entry.
     */
    public static class StatusFilter{
        /**
         * Sentinel outside the NewsStatus codes 0, 1 and 2, meaning no status condition at all.
         */
        public static final int STATUS_FILTER_SHOW_ALL=-1;

        protected String filterName;
        protected int code;
        protected NewsStatus status;

        /**
         * Builds the list in order: the translated All entry first, then the supplier's statuses
         * in code order. Published is left out for non-supplier users, so with Preview, Published
         * and Suspended such a user gets All, Preview, Suspended.
         */
        public static List getFilters(Role role) throws HibernateException{
            Organisation supplier=role.getHostOrg();
            List statusList=NewsStatus.getStatusList(supplier);
            List filterList=new ArrayList();
            Translator tr=supplier.getSupplierData().getTranslator();
            filterList.add(new StatusFilter(STATUS_FILTER_SHOW_ALL,tr.translate("All"),null));
            for (Iterator it=statusList.iterator();it.hasNext();){
                NewsStatus ns=(NewsStatus)it.next();
                if (ns.getCode()==NewsStatus.STATUS_PUBLISHED&&!role.isSupplierUser()) continue;
                filterList.add(new StatusFilter(ns.getCode(),ns.getName(),ns));
            }
            return filterList;
        }

        /**
         * Rebuilds the role's filter list on each call and returns the entry whose code matches,
         * or null when none does, for example Published asked for by a non-supplier role.
         */
        public static StatusFilter getByCode(int code, Role role)throws HibernateException{
            List list=getFilters(role);
            for(Iterator it=list.iterator();it.hasNext();){
                StatusFilter sf=(StatusFilter)it.next();
                if (sf.getCode()==code) return sf;
            }
            return null;
        }

        public int getCode(){
            return code;
        }

        public String getFilterName() {
            return filterName;
        }

        public NewsStatus getStatus() {
            return status;
        }

        /**
         * Filters are equal when their codes match; name and status are not compared.
         */
        public boolean equals(Object obj){
            return obj!=null&&obj instanceof StatusFilter&&((StatusFilter)obj).getCode()==getCode();
        }

        private final void clearStatus() {
            this.status = null;
        }

        public StatusFilter(int code, String name,NewsStatus status){
            clearStatus();
            this.code=code;
            filterName=name;
            this.status=status;
        }

    }

    /**
     * Builds the query in layers: role defaults, category subtree, ordering, status filter, then
     * search criteria, with sr limiting the rows returned. Orderings are added in sequence, so
     * when isSortByCategory is set the category position is the primary key and sortBy a secondary
     * one.
     */
    public static List getNewsFiltered(Role role, StatusFilter filter,Category category, String sortBy, boolean sortAsc,SearchCriteria sc, boolean isSortByCategory, SelectionRange sr) throws HibernateException{
        QueryFragment qf=getDefaultQF(role);
        // The subtree ids widen a chosen category to its descendants; this is combined with the
        // allowed-category condition already set by getDefaultQF(role).
        qf.getWhereClause().in("n.category.id",role.getCategoryTree().getSubTreeIds(category),Hibernate.INTEGER);
        if(isSortByCategory){
            qf.orderBy("cat.position",sortAsc);
        }
        // sortBy is spliced into the query text, so it is used only when shaped like a property
        // path; otherwise that ordering is silently left out. n.no then breaks ties between equal
        // sort values.
        if(sortBy!=null&&isPropertyPath(sortBy)){
            qf.orderBy(new StringBuffer("n.").append(sortBy).toString(),sortAsc);
            qf.orderBy("n.no",sortAsc);
        }
        // The show-all code adds no condition; a status also given in sc adds a second condition
        // on s.code.
        if (filter!=null&&filter.getCode()!=StatusFilter.STATUS_FILTER_SHOW_ALL) qf.getWhereClause().eq("s.code",filter.getCode());

        applySearchCriteria(qf,sc);

        return HibernateGet.getMany(qf,sr);
    }

    /**
     * Accepts dot-separated Java identifiers. start is true at the beginning and after each dot,
     * so an empty segment or trailing dot fails: publishedTimestamp and author.id pass, while an
     * empty string, .id, id. and a..b fail, and a space or symbol fails at once.
     */
    private static boolean isPropertyPath(String path){
        boolean start=true;
        for(int i=0;i<path.length();i++){
            char c=path.charAt(i);
            if (c=='.'){
                if (start) return false;
                start=true;
            }else if (start?Character.isJavaIdentifierStart(c):Character.isJavaIdentifierPart(c)){
                start=false;
            }else return false;
        }
        return !start;
    }

    /**
     * The inner joins leave out news lacking a status, author or category; later conditions and
     * orderings rely on the aliases s and cat defined here.
     */
    protected static QueryFragment getDefaultQF(){
        QueryFragment qf=new QueryFragment().select("n").from(News.class,"n")
            .innerJoin("n","status","s")
            .innerJoin("n","author","a")
        .innerJoin("n", "category", "cat")
            ;
        return qf;
    }

    /**
     * Client users are limited to Published news; other roles see every status of the host
     * organisation.
     */
    protected static QueryFragment getDefaultQF(Role role){
        QueryFragment qf=getDefaultQF();
        qf.getWhereClause().eq("n.supplier.id",role.getHostOrg().getId())
        .in("n.category.id",role.getAllowedCategoryIds(),Hibernate.INTEGER);
        if(role.isClientUser())qf.getWhereClause().add(new ConditionSet("AND").eq("s.code",NewsStatus.STATUS_PUBLISHED));
        return qf;
    }

    /**
     * A null sc adds nothing.
     */
    protected static void applySearchCriteria(QueryFragment qf,SearchCriteria sc){
        if (sc==null) return;
        if (sc.status!=null){
            qf.getWhereClause().eq("s.code",sc.status.getCode());
        }
        // The start bound is inclusive. The end bound adds 86400000 ms, one day, so an end date of
        // midnight 10 March becomes a strict limit of midnight 11 March.
        if (sc.creationStartDate!=null) qf.getWhereClause().gt_eq("timestamp",sc.creationStartDate);
        //end date is inclusive: compare against the start of the following day
        if (sc.creationEndDate!=null) qf.getWhereClause().lt("timestamp",new Date(sc.creationEndDate.getTime()+86400000L));
        // Restricts results to the listed news ids on top of every other condition.
        if (sc.idList!=null){
            qf.getWhereClause().in("n.id",sc.idList,Hibernate.INTEGER);
        }

    }

    /**
     * Adds a short element with id, title and the supplier and category ids; supplier and category
     * must be set, since their ids are read directly.
     */
    public Element toDOMBrief(Element parent, String tagName){
        Element el=parent.addElement(tagName);
        Utils.addElem(el, "id", id);
        Utils.addElem(el, "supplier.id", supplier.getId());
        Utils.addElem(el, "title", title);
        Utils.addElem(el, "category.id",category.getId());
        return el;
    }

    /**
     * Looks news up by their per-supplier numbers, without the role, category or status limits of
     * getDefaultQF(role).
     */
    public static List getByNumbers(Integer supplierId,Collection noes) throws HibernateException{
        QueryFragment qf=getDefaultQF();
        qf.getWhereClause().eq("n.supplier.id",supplierId)
        .in("n.no",noes,Hibernate.STRING);
        return HibernateGet.getMany(qf);
    }
    public String toXML(){
        return toXML("news");
    }

    /**
     * Produces a standalone document rooted at tagName, with toXMLInner filling the element opened
     * here.
     */
    public String toXML(String tagName){
        XMLWriter xw=new XMLWriter();
        xw.openTag(tagName);
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }
    /**
     * Writes the id attribute before any child element, using an empty value for unsaved news. The
     * supplier, author, category and status elements are always emitted, left empty when the
     * reference is null.
     */
    public void toXMLInner(XMLWriter xw){
        xw .attr("id",id != null ? id.toString() : "")
        .entag("no",no)
        .entag("title",title)
        .entag("description",description);

        xw.openTag("supplier");
        if(supplier!=null){
            supplier.toXMLInner(xw);
        }
        xw.closeTag();
        xw.openTag("author");
        if(author!=null){
            author.toXMLInner(xw);
        }
        xw.closeTag();
        xw.openTag("category");
        if(category!=null){
            category.toXMLInner(xw);
        }
        xw.closeTag();
        xw.openTag("status");
        if(status!=null){
            status.toXMLInner(xw);
        }
        xw.closeTag();
        xw
        .entag("timestamp",timestamp)
        .entag("internalSupRefId",internalSupRefId)
        .entag("updateTimestamp",updateTimestamp)
        .entag("publishedTimestamp",publishedTimestamp)
        ;
    }

    /**
     * No-argument constructor used when Hibernate loads rows.
     */
    public News(){
    }


}
