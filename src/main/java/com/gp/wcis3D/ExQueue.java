/*
 * A bounded FIFO queue over a circular array: get blocks while it is empty and add blocks while it
 * is full, and each one notifies all waiters so the other side re-checks. head is the next slot to
 * fill, tail the next to take, and size the number held.
 */
package com.gp.wcis3D;

/**
 * The queue.
 */

class ExQueue
{

    private Object[] queue;
    private int head;
    private int tail;
    private int size;


    synchronized Object get() throws InterruptedException
    {
        while(size==0)
            wait();
        Object obj = queue[tail];
        // Clears the slot so the queue keeps no reference to a taken object.
        queue[tail++] = null;
        tail %= queue.length;
        size--;
        notifyAll();
        return obj;
    }

    ExQueue(int maxSize)
    {
        queue = new Object[maxSize];
        head = tail = size = 0;
    }

    synchronized void add(Object obj)
        throws InterruptedException
    {
        while(size==queue.length)
            wait();
        queue[head++] = obj;
        head %= queue.length;
        size++;
        notifyAll();
    }

    synchronized Object[] contents()
    {
        Object copy[] = new Object[size];
        if(size>0)
        {
            // Copies in order from tail, wrapping once: capacity 4, tail 3 and size 3 copies slot
            // 3, then slots 0 and 1.
            int first = Math.min(size, queue.length-tail);
            System.arraycopy(queue, tail, copy, 0, first);
            if(first<size)
                System.arraycopy(queue, 0, copy, first, size-first);
        }
        return copy;
    }


}
