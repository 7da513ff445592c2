/*
 * Counting semaphore on the object's monitor: acquire takes a unit or else waits once to be woken,
 * signal adds one and wakes one waiter, and release zeroes the count and wakes all waiters.
 */
package com.gp.image.server.util;

public class IcSemaphore {
    private int excess = 0;

    public IcSemaphore(int initial) {
        excess = initial;
    }

    public synchronized void acquire() {
        try {
            excess--;
            if(excess >= 0) 
              return;            
            wait();	  
        } catch (InterruptedException ie) {
        }
    }

    public synchronized void signal() {
        excess++;
        notify();
    }

    public synchronized void release() {
        excess = 0;
        notifyAll();
    }
}
