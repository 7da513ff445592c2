package com.gp.image.server.util;

import java.util.Date;

public class IcStack extends IcQueue {
    
     /**
      * push adds at the first end and pop takes from the last, so pop returns the earliest pushed
      * object still held.
      */
     public synchronized void push(Object o) {
       addFirst(new IcStackElement(o));
     }

     public synchronized Object pop() {
      if(isEmpty()) return null;
      return ((IcStackElement)removeLast()).obj;
     }
        
     /**
      * Drops entries from the last end, the earliest pushed, while getTime() is older than now
      * minus refereshTime. It stops at the first entry inside that window.
      */
     public synchronized void gc(long refereshTime) {
      long currentTime = (new Date()).getTime();
      long lowerThreshold = currentTime - refereshTime;
      while(size() > 0) {       
       IcStackElement link1 = (IcStackElement)getLast();
       if(lowerThreshold > link1.getTime())
          removeLast(); 
       else  
        break;
     }
    }
}
