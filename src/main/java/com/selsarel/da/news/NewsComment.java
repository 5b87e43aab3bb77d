/*
 * Comment attached to one news item, with an author and a confidential flag that hides it from
 * client users. The static finders build HQL directly or through QueryFragment and run it with
 * HibernateGet. One finds a comment by supplier, news number and comment id, one lists comments of
 * a single news item, and one lists the latest comments across a supplier's news. XML output
 * follows the same pattern as News, nesting the author.
 */
package com.selsarel.da.news;

import com.selsarel.Role;
import com.selsarel.da.Comment;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.util.SelectionRange;
import com.selsarel.util.XMLWriter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class NewsComment implements Serializable,Comment {

    /** identifier field */
    private java.lang.Integer id;

    /** persistent field */
    private boolean confidential;

    /** persistent field */
    private java.util.Date timestamp;

    /** persistent field */
    private java.lang.String comment;

    /** persistent field */
    private User author;

    /** persistent field */
    private News news;

    public java.lang.Integer getId() {
        return id;
    }

    public void setId(java.lang.Integer id) {
        this.id = id;
    }

    public boolean isConfidential() {
        return confidential;
    }

    public void setConfidential(boolean confidential) {
        this.confidential = confidential;
    }

    public java.util.Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Date timestamp) {
        this.timestamp = timestamp;
    }

    public java.lang.String getComment() {
        return comment;
    }

    public void setComment(java.lang.String comment) {
        this.comment = comment;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .toString();
    }

    /**
     * Identity is the id alone, as in News.
     */
    public boolean equals(Object other) {
        if ( !(other instanceof NewsComment) ) return false;
        NewsComment castOther = (NewsComment) other;
        return new EqualsBuilder()
            .append(this.getId(), castOther.getId())
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder()
            .append(getId())
            .toHashCode();
    }

    /**
     * The comment's displayed title comes from its news item, so news must be set.
     */
    public String getItemTitle() {
        return getNews().getTitle();
    }

    /**
     * All three values must match, so a comment id is found only under the given supplier's news
     * with that number; supplier must be non-null.
     */
    public static NewsComment get(Organisation supplier,Integer newsNo, Integer commentId) throws HibernateException{
        return (NewsComment)HibernateGet.getOne(new StringBuffer()
                                                .append("select nc from ")
                                                .append(NewsComment.class.getName())
                                                .append(" nc ")
                                                .append(" inner join nc.news n ")
                                                .append(" where n.supplier.id=? and n.no=? and nc.id=?").toString(),
                                                new Object[]{supplier.getId(),newsNo,commentId},new Type[]{Hibernate.INTEGER,Hibernate.INTEGER,Hibernate.INTEGER});
    }

    /**
     * The inner join on author leaves out comments without one; client users get only
     * non-confidential comments, other roles get all of them.
     */
    public static List getComments(News news, Role role) throws HibernateException{
        //order by timestamp

        QueryFragment qf=new QueryFragment().select("nc").from(NewsComment.class,"nc")
            .innerJoin("nc","author","nca")
            ;
        qf.getWhereClause().eq("nc.news.id",news.getId());
        if(role.isClientUser())qf.getWhereClause().eq("nc.confidential",false);
        // false selects descending order, newest comment first.
        qf.orderBy("nc.timestamp",false);
        return HibernateGet.getMany(qf);
    }

    /**
     * Branches by role. Client users see non-confidential comments on host-organisation news in
     * allowed categories whose status is not Preview. Every other role sees all comments on the
     * host organisation's news. Both branches list newest first and are paged by sr.
     */
    public static List getLatestComments(Role role,SelectionRange sr) throws HibernateException{
        if(role.isClientUser()){
            QueryFragment  qf=new QueryFragment();
            qf.select("nc")
            .from(NewsComment.class,"nc")
            .innerJoin("nc","news","n",true)
            .innerJoin("n","status","status")
            ;
            qf.getWhereClause().eq("n.supplier.id",role.getHostOrg().getId())
            .in("n.category",role.getAllowedCategoryIds(),Hibernate.INTEGER)
            .neq("status.code",NewsStatus.STATUS_PREVIEW);
            qf.getWhereClause().eq("nc.confidential",false);
            qf.orderBy("nc.timestamp",false);
            return HibernateGet.getMany(qf,sr);
        }else {
            QueryFragment qf=new QueryFragment();
            qf.select("nc")
            .from(NewsComment.class,"nc")
            .innerJoin("nc","news","n",true)
            ;
            qf.getWhereClause().eq("n.supplier.id",role.getHostOrg().getId());
            qf.orderBy("nc.timestamp",false);
            return HibernateGet.getMany(qf,sr);
        }

    }

    public String toXML(){
        return toXML("comment");
    }

    public String toXML(String tagName){
        XMLWriter xw=new XMLWriter();
        xw.openTag(tagName);
        toXMLInner(xw);
        xw.closeup();
        return xw.toString();
    }
    public void toXMLInner(XMLWriter xw){
        xw.attr("id",id != null ? id.toString() : "")
        .entag("comment",comment)
        .entag("timestamp",timestamp)
        .entag("confidential",confidential)
        ;
        xw.openTag("author");
        if(author!=null){
            author.toXMLInner(xw);
        }
        xw.closeTag();
    }

    /**
     * Full constructor; id stays null until the comment is saved.
     */
    public NewsComment(boolean confidential,java.util.Date timestamp,java.lang.String comment,User author,News news){
        this.confidential=confidential;
        this.timestamp=timestamp;
        this.comment=comment;
        this.author=author;
        this.news=news;
    }

    public NewsComment(){
    }
    /**
     * Leaves the timestamp and the comment text null for the caller to set.
     */
    public NewsComment(boolean confidential,User author,News news){
        this.confidential=confidential;
        this.author=author;
        this.news=news;
    }

}
