/*
 * Record that a user watches a news item in a given watch mode. get finds the record for one news
 * and user pair, while getAllTrackings lists every record of a news item through getDefaultQF,
 * which joins each tracking's user.
 */
package com.selsarel.da.news;

import com.selsarel.da.User;
import com.selsarel.da.WatchMode;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.type.Type;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class NewsTracking implements Serializable {

    /** identifier field */
    private java.lang.Integer id;

    /** persistent field */
    private WatchMode watchMode;

    /** persistent field */
    private News news;

    /** persistent field */
    private User user;

    public java.lang.Integer getId() {
        return id;
    }

    public void setId(java.lang.Integer id) {
        this.id = id;
    }

    public WatchMode getWatchMode() {
        return watchMode;
    }

    public void setWatchMode(WatchMode watchMode) {
        this.watchMode = watchMode;
    }

    public News getNews() {
        return news;
    }

    public void setNews(News news) {
        this.news = news;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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
        if ( !(other instanceof NewsTracking) ) return false;
        NewsTracking castOther = (NewsTracking) other;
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
     * Matches on the news id and the user id together; both arguments must be non-null, and a
     * single object is returned.
     */
    public static NewsTracking get(News news, User user) throws HibernateException{
        return (NewsTracking)HibernateGet.getOne(new StringBuffer()
                                                 .append("select nt from ")
                                                 .append(NewsTracking.class.getName())
                                                 .append(" nt ")
                                                 .append(" where nt.news.id=? and nt.user.id=?")
                                                 .toString(),
                                                 new Object[]{news.getId(),user.getId()},new Type[]{Hibernate.INTEGER,Hibernate.INTEGER});
    }

    /**
     * The inner join leaves out trackings without a user, and callers adding conditions can refer
     * to the user through the alias u.
     */
    public static QueryFragment getDefaultQF(){
        QueryFragment qf=new QueryFragment().select("nt").from(NewsTracking.class,"nt")
            .innerJoin("nt","user","u");
        return qf;
    }

    /**
     * Returns all trackings of the given news, inner joined with their users.
    */
    public static List getAllTrackings(News news) throws HibernateException{
        QueryFragment qf=getDefaultQF();
        // intValue requires a news item whose id is set.
        qf.getWhereClause().eq("nt.news.id",news.getId().intValue());

        return HibernateGet.getMany(qf);
    }
    /**
     * id stays null until the tracking is saved.
     */
    public NewsTracking(WatchMode watchMode, User user, News news){
        this.watchMode=watchMode;
        this.user=user;
        this.news=news;
    }

    /**
     * No-argument constructor used when Hibernate loads rows.
     */
    public NewsTracking(){
    }

}
