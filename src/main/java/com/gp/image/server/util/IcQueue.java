/*
 * Growable circular buffer of objects, added and removed at both ends: tail indexes the first
 * element, head the slot after the last, and size tells full from empty, since head equals tail in
 * both. When the array is full, grow unrolls the contents into an array twice as long, and copyTo
 * reads them first to last across the wrap. No method locks, so shared use needs outside
 * synchronization, as IcStack provides.
 */
package com.gp.image.server.util;

public class IcQueue {
    private Object[] queue;
    private int head;
    private int tail;
    private int size;

    
    public IcQueue() {
        this(16);
    }

    public IcQueue(int initialCapacity) {
        queue = new Object[initialCapacity];
        tail = head = size = 0;
    }

    public Object[] getContents() {
        Object[] copy = new Object[size];
        copyTo(copy);
        return copy;
    }
   
    public Object getLast() { 
     if(size == 0) return null;     
     // When head is 0 the last element sits at the array's end, so head is taken as the array
     // length before subtracting one.
     return queue[((head == 0) ? (queue.length) : head) - 1];
    }

    public Object getFirst() { 
     if(size == 0) return null;     
     return queue[tail];
    }

    public int size() {
        return size;
    }

    public void copyTo(Object[] toArray) {
        if(size == 0) return;

	// With capacity 4, tail 3 and size 3, the first copy takes index 3 and the second takes
	// indexes 0 and 1.
	int tailToEnd = queue.length - tail;
	int n = Math.min(size, tailToEnd);
        System.arraycopy(queue, tail, toArray, 0, n);

	if(size > n)
	    System.arraycopy(queue, 0, toArray, n, size - n);
    }

    public void addLast(Object o) {
        if(size ==  queue.length)
            grow();
               
	queue[head++] = o;
	if (head == queue.length) head = 0;
	size++;      
    }

    public void addFirst(Object o) {
        if(size == queue.length) 
            grow();
         
        if(tail == 0)
          tail = queue.length;
	queue[--tail] = o;	
    	size++;	
    }
    
    public Object removeLast() {
       if(size == 0) return null;
       if(head == 0) head = queue.length;
       Object o = queue[--head];
       queue[head] = null; 
       size--;
       return o;
    }

    public Object removeFirst() {
        if(size == 0) return null;
	Object o = queue[tail];
	queue[tail++] = null;
	if (tail ==  queue.length) tail = 0;
	size--;
	return o;
    }
          
   public boolean isEmpty() {
     return (size == 0);
   }

    private void grow() {
        Object[] newQueue = new Object[queue.length * 2];
        copyTo(newQueue);
        queue = newQueue;
         /** We have more room now **/
        tail = 0;
        head = size;
    }
    
    public void dump() {
     Object a[] = getContents();
     if(a.length == 0) {
       System.out.println("Empty");
       return;
     }
     for(int i = 0; i < a.length; i++) System.out.println(i + ":" + a[i]);
    }
}
