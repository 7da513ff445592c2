package com.gp.image.server;

import com.gp.image.server.cache.IcImage;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//hashtable + LRU and GC
public class IcHashtable extends Hashtable
{
    //
    // Properties
    //region
    final int MAXSIZE;//max size
    public static String formatTimePeriod(long msec)
    {
        long ms, ss, mm, hh;
        ms = msec % 1000;
        msec = msec / 1000;//get sec
        ss = msec % 60;
        msec = msec / 60;//get min
        mm = msec % 60;
        msec = msec / 60;//get hours
        hh = msec;
        return dec(hh, 2) + ":" + dec(mm, 2) + ":" + dec(ss, 2);
    }
    //endregion

    //
    // Methods
    //region

    //return index for t -which is the biggest lower and if t is not found exactly
    private static int indexForInsertion(long[] time, long t, int size)
    {
        if (size == 0 || time[0] > t)
        {
            return 0;
        }
        else
        {
            if (time[size - 1] < t)
                return size;
        }
        //time[0]<=t<time[size-1] because for size==1 we exit in above if early
        //we have more than one element
        int from = 0, fromnext;
        int lim = size - 1;
        while (from + 1 < lim)
        {
            fromnext = (from + lim) / 2;
            if (t < time[fromnext])//still left
                lim = fromnext;
            else
                from = fromnext;
        }
        //from+1==lim at the end from
        return lim;
    }

    private long when(Object k)
    {
        return ((IcImage) get(k)).when().getTime();
    }
    synchronized public IcImage find(String uid)
    {
        Enumeration e = this.elements();
        while (e.hasMoreElements())
        {
            IcImage fl = (IcImage) e.nextElement();
            if (fl.guid.equals(uid))
                return fl;
        }
        return null;
    }
    /**
     * <p>Removes expired cache entries.</p>
     */
    synchronized public void gc()
    {
        Vector v = new Vector();
        Enumeration e = this.keys();
        IcImage fl;
        IcDescription ti;
        while (e.hasMoreElements())
        {
            ti = (IcDescription) e.nextElement();
            fl = (IcImage) get(ti);
            if (fl.expired())
            {
                fl.destroy();
                v.addElement(ti);
            }
        }
        e = v.elements();
        while (e.hasMoreElements())
        {
            ti = (IcDescription)e.nextElement();
            this.remove(ti);
        }
    }
    // left-pads with '0'; for degree 2, values below 10 get one leading zero
    private static String dec(long number, int degree)
    {
        StringBuffer ret = new StringBuffer();
        degree--;
        while (number < (10 ^ --degree))
            ret.append('0');
        return ret.append(number).toString();
    }
    synchronized public long mem()
    {
        long mem = 0;
        for (Enumeration e = elements(); e.hasMoreElements();)
            mem += ((IcImage) e.nextElement()).length();
        return mem;
    }
    public synchronized String getHTML()
    {
        return doReport();
    }
    private String doReport()
    {
        if (this.size() == 0)
            return "";
        StringBuffer ret = new StringBuffer(1024);
        ret.append("<TABLE>\n<TR><TH>UID</TH><TH>Type</TH><TH>Extent</TH><TH>Size</TH><TH>Time</TH><TH>Count</TH></TR>\n");
        Enumeration e = this.keys();
        IcImage fl;
        IcDescription ti;
        while (e.hasMoreElements())
        {
            ti = (IcDescription) e.nextElement();
            fl = (IcImage) get(ti);
            ret.append("<TR>");
            ret.append("<TD>").append(new File(fl.guid).getName()).append("</TD>");
            ret.append("<TD>").append(fl.isFileImage() ? "File" : "Ram").append("</TD>");
            ret.append("<TD>").append(ti.width).append('@').append(ti.height).append("</TD>");
            ret.append("<TD>").append(fl.length()).append("</TD>");
            ret.append("<TD>").append(formatTimePeriod(fl.age())).append("</TD>");
            ret.append("<TD align=right>").append(fl.refcount()).append("</TD>");
            ret.append("</TR>\n");
        }
        ret.append("</TABLE>");
        return ret.toString();
    }
    /**
     * <p>Removes the least recently used 10% of all cache entries.
     * Call only while synchronized on this table.</p>
     */
    private void doRemoveLRU()
    {
        int fre = MAXSIZE / 10;
        if (fre < 1) fre = 1;
        long time[] = new long[fre];
        Object objects[] = new Object[fre];
        int size = 0;
        long t;
        int index;
        Enumeration e = keys();
        Object worst;
        while (e.hasMoreElements())
        {
            worst = e.nextElement();
            t = when(worst);

            // insert in ascending order, and remove the last one
            index = indexForInsertion(time, t, size);
            if (index < fre)//we do not insert at and for the end
            {
                //index==0,1,..,fre-1 =
                //first 0,1,..fre-1 elements - the oldest
                //if full - last is oldest
                if (index < size)
                {
                    int len = Math.min(fre - 1, size) - index;
                    System.arraycopy(objects, index, objects, index + 1, len);
                    System.arraycopy(time, index, time, index + 1, len);
                }
                objects[index] = worst;
                time[index] = t;
                if (size < fre)
                    size++;
            }
        } //now objects & times contains fre (or less) oldest entries
        for (int i = 0; i < size; i++)
        {
            ((IcImage) remove(objects[i])).destroy();
        }
    }

    /**
     * <p>Utilizes LRU algorithm if necessary.</p>
     */
    public synchronized Object put(Object k, Object v)
    {
        if (this.size()>=MAXSIZE && MAXSIZE>0)
        {
            doRemoveLRU();
        }
        return super.put(k, v);
    }

    /**
     * <p>Constructor.  size is the maximum number of entries;
     * 0 or less means no limit.
     * </p>
     */
    public IcHashtable(int size)
    {
        super();
        MAXSIZE = size;
    }
    //endRegion
}
