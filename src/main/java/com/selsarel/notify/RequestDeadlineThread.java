package com.selsarel.notify;

import com.selsarel.SupplierUserRole;
import com.selsarel.actions.RequestActions;
import com.selsarel.da.User;
import com.selsarel.da.request.Request;
import com.selsarel.util.ThreadsManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

/**
 * Singleton background thread that wakes hourly, or earlier when notified, to enqueue "RDLR"
 * deadline events for requests due in the current hour.
 */
public class RequestDeadlineThread extends Thread {

    private static RequestDeadlineThread thread = null;

    private long sleepTime;

    public static RequestDeadlineThread getThread() {
        // Creation and start happen under the class lock, so concurrent callers never start two
        // instances; run() clears the field under the same lock.
        synchronized (RequestDeadlineThread.class) {
            if (RequestDeadlineThread.thread == null) {
                RequestDeadlineThread.thread = new RequestDeadlineThread("RequestDeadlineThread");
                RequestDeadlineThread.thread.setDaemon(true);
                ThreadsManager.start(RequestDeadlineThread.thread);
            }
            return RequestDeadlineThread.thread;
        }
    }

    public static void notifyThread() {
        RequestDeadlineThread t = getThread();
        // notify() must be called while holding the monitor that run() waits on, otherwise
        // IllegalMonitorStateException is thrown.
        synchronized(t) {
            t.notify();
        }
    }

    protected static Category getLog() {
        return Category.getInstance(RequestDeadlineThread.class.getName());
    }

    public RequestDeadlineThread(String name) {
        super(name);
    }

    protected long getSleepTime() {
        return sleepTime;
    }

    protected void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * Check database and enqueue deadline events for requests due in the current hour.
     * Also set how long the thread should sleep: an hour by default, or until the
     * next pending deadline if one comes later.
     */
    public void enqueueEvents() {
        getLog().info("Running.");
        // default: an hour.
        setSleepTime(60 * 60 * 1000L);
        // List all requests for notification on deadline
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Truncate to the start of the hour, e.g. 14:37:12.500 becomes 14:00:00.000; deadlines from
        // then up to now are due.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        try {
            List reqs = Request.getRequestsDeadline(c.getTime());
            if (reqs != null) {
                getLog().info("Got " + reqs.size() + " requests to notify.");
                for (Iterator it = reqs.iterator(); it.hasNext();) {
                    Request r = (Request) it.next();
                    getLog().info("Processing Request # " + r.getNo());
                    // The loop stops at the first request whose deadline is still ahead, so it
                    // relies on the list being ordered by deadline.
                    long wait = r.getNotifyDeadlineDate().getTime() - (new Date()).getTime();
                    if (wait > 0) {
                        getLog().info("Nothing left to notify for now. Will sleep to: " + new Date(r.getNotifyDeadlineDate().getTime()));
                        // Sleep until that later deadline instead of the hourly default.
                        setSleepTime(wait);
                        break;
                    }
                    // A matching event already recorded for this hour means the notification went
                    // out, so nothing is enqueued twice.
                    NotificationEvent event = NotificationEvent.getEvent("RDLR", r.getSupplier(), r.getNo(), r.getResponsibleUser(), c.getTime());
                    if (event == null) {
                        // set to null, save & enqueue.
                        r.setNotifyDeadlineDate(null);
                        RequestActions.updateRequest(r, new SupplierUserRole(new User(r.getSupplier())),
                                   false, false);
                        EventQueue.getQueue().enqueueEvent(new RequestEvent("RDLR",
                                r.getSupplier(),
                                r.getResponsibleUser(),
                                r,
                                true));
                        getLog().info("Request # " + r.getNo() + " enqueued to notify responsible user.");
                    }
                    else {
                        getLog().info("Request # " + r.getNo() + " notification already sent. Event: " + event);
                    }
                }
            }
        }
        catch (Exception e) {
            getLog().error("Got Exception when trying to list requests", e);
        }
    }

    public void run() {
        try {
            for (;;) {
                enqueueEvents();
                synchronized(this) {
                    // Waits for the sleep time or until notifyThread() wakes it early, then scans
                    // again.
                    wait(getSleepTime());
                }
            }
        } catch (InterruptedException ie) {
            getLog().info("Thread has been interrupted.");
            // After an interrupt the singleton slot is cleared, so the next getThread() starts a
            // fresh thread.
            synchronized(RequestDeadlineThread.class) {
                thread = null;
            }
        }
    }
}
