/*
 * Records one delivery attempt of a notification event to one user, persisted through Hibernate,
 * and lists such records by supplier and event. The two-argument constructor marks a success,
 * while the four-argument one marks a failure and keeps the error text and detail. Both copy the
 * supplier from the event. insert stamps the send time just before saving, and getWithUsers runs a
 * sorted, optionally paged query alongside a count query that shares its filter.
 */
package com.selsarel.notify;

import com.selsarel.HibernateUtil;
import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.util.SelectionRange;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;

public class SentNotification implements Serializable {

    protected Integer id;
    protected NotificationEvent event;

    protected Organisation supplier;
    protected User user;
    protected Date sendDate;
    protected boolean succeeded;
    protected String error;
    protected String errorInfo;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public NotificationEvent getEvent() {
        return event;
    }

    public void setEvent(NotificationEvent t) {
        event = t;
    }

    public Organisation getSupplier() {
        return supplier;
    }

    public void setSupplier(Organisation supplier) {
        this.supplier = supplier;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean t) {
        succeeded = t;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void insert(Session s) throws HibernateException {
        // The send date is set at insert time, replacing any value given earlier through
        // setSendDate.
        sendDate = new Date();
        s.save(this);
    }

    /**
     * List sent notifications for a supplier and a given event.
     * @param supplier
     * @param eventId
     * @return A List of SentNotification's.
     * @throws HibernateException
     */
    public static List getWithUsers(Organisation supplier, String eventId) throws HibernateException {
        // With no range, every matching row is returned unpaged and no count query runs.
        return getWithUsers(supplier, eventId, null);
    }

    /**
     * List sent notifications for a supplier and a given event.
     * @param supplier
     * @param eventId
     * @param sr Can be null. If not, ranges and totals are updated on it.
     * @return A List of SentNotification's.
     * @throws HibernateException
     */
    public static List getWithUsers(Organisation supplier, String eventId,
            SelectionRange sr) throws HibernateException {
        Session s = HibernateUtil.currentSession();
        // Because u.org is inner-joined, a notification whose user has no organisation is left out
        // of both the list and the count.
        String queryText = "from com.selsarel.notify.SentNotification sn  inner join sn.supplier s  inner join sn.user u  inner join u.org o  where s.id=:supplier and sn.event.id=:eventId";
        // Rows are sorted by user login; the count query needs no ordering since it only counts.
        Query q = s.createQuery("select sn " + queryText + " order by u.login");
        Query qcnt = s.createQuery("select count(*) " + queryText);
        q.setInteger("supplier", supplier.getId());
        qcnt.setInteger("supplier", supplier.getId());
        q.setString("eventId", eventId);
        qcnt.setString("eventId", eventId);
        // Only when a range is given is the list paged and the total computed. For example, a
        // start of 20 and a length of 10 return rows 21 to 30 of the sorted list.
        if (sr != null) {
            q.setFirstResult(sr.getRangeStart());
            q.setMaxResults(sr.getRangeLength());
            // The count result is cast to Integer before being stored as the range's total size.
            sr.setTotalSize((Integer) qcnt.uniqueResult());
        }
        List l = q.list();
        return l;
    }

    public SentNotification() {
    }

    public SentNotification(User user, NotificationEvent event) {
        // The supplier is read from the event, so the event must not be null.
        setSupplier(event.getSupplier());
        setUser(user);
        setEvent(event);
        setSucceeded(true);
    }

    public SentNotification(User user, NotificationEvent event, String error, String errorInfo) {
        setSupplier(event.getSupplier());
        setUser(user);
        setEvent(event);
        setSucceeded(false);
        setError(error);
        setErrorInfo(errorInfo);
    }
}
