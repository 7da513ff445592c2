/*
 * Accepts TCP connections on one port and runs each in its own ExServerConnection. start opens the
 * server socket and launches a thread running the accept loop; each accepted socket is wrapped,
 * added to the shared connections list and started under that list's lock. stop halts the loop,
 * closes the socket, and stops and drops every connection, while gc drops only connections that
 * are no longer alive. A null socket marks the daemon as paused.
 */
package com.gp.wcis3D;

import com.gp.wcis3D.protocol.ExServerConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * <p>Title: WEBCHARTS SERVER DAEMON</p>
 * <p>Description: Server Daemon</p>
 */

public class ExServerDaemon
   implements Runnable
{
    // server daemon socket
    private ServerSocket socket;
    private int port;
    private Thread thread;
    /**
     * Shared between the accept thread and callers of stop and gc; every change to it is made
     * while holding its monitor.
     */
    private Vector connections;

  public synchronized void stop()
  {
    if (thread != null)
      thread.stop();
    thread = null;
    
    if(socket !=null)
    {
      try
      {
         socket.close();
      }
      catch(IOException e)
      {
         // A close failure is logged with the port as context, and the daemon still resets to
         // paused.
         ExImageServer.getDefaultInstance().logErrorMessage(e, port+"");
      }
    }
    socket = null;
    // close all!!!
    synchronized(connections)
    {
      for (int i = 0; i < connections.size(); i++)
        ((ExServerConnection)connections.elementAt(i)).stop();
      connections.removeAllElements();
    }
  }

  public int getConnectionCount()
  {
    return connections.size(); // do we need to synchronize?
  }

  public ExServerDaemon(int port)
  {
        this.connections = new Vector();
        this.port = port;
  }

  public boolean isPaused()
  {
    return (socket == null);
  }

  /**
   * Walks backwards so removing an element does not shift the ones not yet checked.
   */
  public void gc()
  {
    synchronized(connections)
    {
      for (int i = connections.size() - 1; i >= 0; i--)
      {
        ExServerConnection con = (ExServerConnection)
          connections.elementAt(i);
        if (!con.isAlive())
        {
          con.stop();
          connections.removeElementAt(i);
        }
      }
    }
  }

  public synchronized void start()
    throws IOException
  {
    // A running daemon ignores start; a bind failure is rethrown as an IOException naming the
    // port, with the original as its cause.
    if (isPaused())
    {
      try
      {
          socket = new ServerSocket(port);
      }
      catch(Exception e)
      {
          throw new IOException(e.getMessage()+": "+port, e);
      }
      thread = new Thread(this);
      thread.start();
  }
  }

  public void run()
  {
      while (true)
      {
          Socket s = null;
          try
          {
              s = socket.accept();
          }
          catch (IOException e)
          {
              // accept error
              ExImageServer.getDefaultInstance().logErrorMessage(e, null);
              // Waits 100 ms after a failed accept before retrying, so repeated errors do not spin
              // the loop.
              try
              {
                Thread.sleep(100);
              }
              catch (InterruptedException e1)
              {
              }
              continue;
          }

          ExServerConnection con = null;
          synchronized (connections)
          {
            con = new ExServerConnection(s);
            connections.addElement(con);
            con.start();
          }
      }
  }
}
