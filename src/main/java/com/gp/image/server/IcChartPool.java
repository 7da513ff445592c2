package com.gp.image.server;

import com.gp.image.server.util.IcSemaphore;
import com.gp.webcharts3D.ChartApplet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Stack;

//pool of charts
/**
 *<p>A thread-safe group of IcServerChartApplet's</p>
 */
public class IcChartPool
{
    private final String path;
    private final Stack pool;
    private int count = 0;//number of all elements, actually created
    private final IcSemaphore sema;
    private final IcResourceManager rm;
    /**
     * <p>Returns a free {@link com.gp.webcharts3D.ChartApplet ChartApplet},
     * creating a new one if none is free, and applies the description to it.
     * </p>
     */
    public ChartApplet pop(IcDescription desc)
    {
        if (sema != null)
            sema.acquire();
        ChartApplet retval = null;
        try
        {
            synchronized (pool)
            {
                if (this.pool.empty())
                {
                    retval = newChart();
                }
                else
                {
                    retval = (ChartApplet) this.pool.pop();
                }
            }
            if (desc != null)
            {
                desc.setProperties(retval);
            }
        }
        catch (RuntimeException e)
        {
            // The permit goes back, with the chart if there is one.
            if (retval != null)
                push(retval);
            else if (sema != null)
                sema.signal();
            throw e;
        }
        return retval;
    }
    /**
     * <p>Constructor.</p>
     * @param poolpath			String name of the destination WebCharts home directory.
     * @param maxthreads		Maximum number of charts in use at the same time, or 0 for no limit.
     */
    public IcChartPool(IcResourceManager rm, String poolpath, int maxthreads)
    {
        path = poolpath;
        pool = new Stack();
        sema = maxthreads > 0 ? new IcSemaphore(maxthreads) : null;
        this.rm = rm;
    }

    /**
     * <p>Returns an integer representing the total number of {@link com.gp.webcharts3D.ChartApplet ChartApplet's}
     * this pool has created.</p>
     */
    public int getTotalCount()
    {
        return count;
    }
    /**
     * <p>Returns the number of {@link com.gp.webcharts3D.ChartApplet ChartApplet's}
     * this pool has created that are in the "ready" state.</p>
     */
    public int getFreeCount()
    {
        return pool.size();
    }
    /**
     * <p>Pushes a {@link com.gp.webcharts3D.ChartApplet ChartApplet} to the
     * stack of free charts.</p>
     */
    public void push(ChartApplet chart)
    {
        synchronized (pool)
        {
            pool.push(chart);
        }
        if (sema != null)
            sema.signal();
    }
    //create new one and load
    private IcServerChartApplet newChart()
    {
        IcServerChartApplet retval = new IcServerChartApplet(rm);
        count++;
        try
        {
            retval.load(path);
        }
        catch (FileNotFoundException fnfe)
        {
            String msg = "webcharts.txt"+" was not found in "+path;
            throw new RuntimeException(msg);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe.toString());
        }
        return retval;
    }
}
