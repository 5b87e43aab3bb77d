package com.selsarel.web;

import com.selsarel.HibernateUtil;
import com.selsarel.util.LogUtils;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import net.sf.hibernate.HibernateException;

/**
 * Ends the Hibernate session bound to a request's thread when the request ends, so that the
 * container's pooled threads start each request with a fresh session.
 */
public class RequestEndListener implements ServletRequestListener {

    /**
     * Nothing is done at request start.
     */
    public void requestInitialized(ServletRequestEvent e) {
    }

    public void requestDestroyed(ServletRequestEvent e) {
        try {
            // A failure to close is only logged, never passed to the container.
            HibernateUtil.closeSession();
        } catch (HibernateException he) {
            LogUtils.getLog(RequestEndListener.class).error(he);
        }
    }
}
