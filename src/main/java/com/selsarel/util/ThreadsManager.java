/*
 * Keeps a class-wide list of registered threads so stopAll can interrupt them together; the static
 * methods all lock on the class, and getThreadList returns a copy.
 */
package com.selsarel.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThreadsManager {

    static List threadList = new ArrayList();

    static synchronized public void start(Thread th) {
        add(th);
        th.start();
    }

    static synchronized public void add(Thread th) {
        threadList.add(th);
    }

    static synchronized public void interrupt(Thread th) {
        // Interrupt only requests a stop; the thread leaves the list whether or not it ends.
        th.interrupt();
        threadList.remove(th);
    }

    static synchronized public void remove(Thread th) {
        threadList.remove(th);
    }

    synchronized public static void stopAll() {
        Iterator iter = threadList.iterator();
        while (iter.hasNext()) {
            Thread th = (Thread)iter.next();
            th.interrupt();
        }
        threadList.clear();
    }

    synchronized public List getThreadList() {
        return new ArrayList(threadList);
    }
}
