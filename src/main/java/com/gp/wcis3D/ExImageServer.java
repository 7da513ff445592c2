package com.gp.wcis3D;

import com.gp.image.server.IcImageServer;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.ScrollApplet;
import com.gp.wcis3D.protocol.ExControlProtocol;

import java.util.Date;

/**
 * <p>Title: WEBCHARTS IMAGE SERVER</p>
 * <p>Description: The standalone server: it loads the ini, serves HTTP and control requests
 * through ExServerDaemon, and runs the upkeep every REFRESH. Restart and shutdown arrive on a
 * connection's thread and are queued for the server's own thread.</p>
 */

public class ExImageServer
  implements Runnable
{
  public ExServerProperties properties;
  public IcImageServer cache;
  public ExServerLog log;
  public Date stamp;

  private static ExImageServer anInst;

  private final String ini;
  private ExServerDaemon daemon;
  private final ExQueue queue = new ExQueue(16);

  private static final Integer GC = new Integer(0), RESTART = new Integer(1), SHUTDOWN = new Integer(2);

  public static ExImageServer getDefaultInstance()
  {
    return anInst;
  }

  /**
   * Loads the ini and starts serving on its PORT.
   */
  public ExImageServer(String ini)
    throws java.io.IOException
  {
    this.ini = ini;
    anInst = this;
    start();
  }

  private void start()
    throws java.io.IOException
  {
    properties = new ExServerProperties(ini);
    properties.init();
    ScrollApplet.bIsServerObject = true;
    ChartApplet.bThrowException = properties.THROWEXCEPTION;
    if (properties.SAVE == 0)
      properties.vdTable.checkImageDirectory();
    log = new ExServerLog(properties.vdTable.getLogRoot());
    log.open(false);
    cache = new IcImageServer(properties);
    daemon = new ExServerDaemon(properties.PORT);
    daemon.start();
    log.event("START", properties.getConfFile() + ", port " + properties.PORT);
    stamp = new Date();
  }

  public int active_connections()
  {
    return daemon.getConnectionCount();
  }

  public void restart()
  {
    post(RESTART);
  }

  public void shutdown()
  {
    post(SHUTDOWN);
  }

  private void post(Integer command)
  {
    try
    {
      queue.add(command);
    }
    catch(InterruptedException e)
    {
      logErrorMessage(e, null);
    }
  }

  /**
   * The server's own thread: the upkeep every REFRESH, and restart and shutdown. Returns once
   * the server is shut down.
   */
  public void run()
  {
    Thread timer = new Thread()
    {
      public void run()
      {
        try
        {
          while (true)
          {
            Thread.sleep(Math.max(1, properties.REFRESH));
            queue.add(GC);
          }
        }
        catch(InterruptedException e) { }
      }
    };
    timer.setDaemon(true);
    timer.start();
    try
    {
      for (Object command; (command = queue.get()) != SHUTDOWN;)
      {
        if (command == GC)
        {
          cache.gc();
          daemon.gc();
          log.check(false);
        }
        else
        {
          stop();
          log.event("RESTART", null);
          start();
        }
      }
      stop();
      log.event("SHUTDOWN", null);
      log.close();
    }
    catch(Exception e)
    {
      logErrorMessage(e, "server thread");
    }
    finally
    {
      timer.interrupt();
    }
  }

  /**
   * Lets the open connections finish, for at most a second, then stops the daemon and drops
   * the cache.
   */
  private void stop()
    throws InterruptedException
  {
    for (int i = 0; i < 100 && daemon.getConnectionCount() > 0; i++)
    {
      Thread.sleep(10);
      daemon.gc();
    }
    daemon.stop();
    cache.destroy();
  }

  public void logErrorMessage(Exception e, String info)
  {
    String text = e.toString() + (info == null ? "" : " (" + info + ")");
    if (log == null)
      System.err.println(text);
    else
      log.event("ERROR", text);
  }

  public static void IEB(int code, char severity, String msg)
  {
    IEB(code, severity, msg, null);
  }

  /**
   * Prints a coded message, e.g. "WCIS-0400-W: ERROR OPENING CONFIG FILE wcis.ini (detail)",
   * and logs it once a log is open. Severity 'F' is fatal and ends the program.
   */
  public static void IEB(int code, char severity, String msg, String detail)
  {
    String hex = Integer.toHexString(code).toUpperCase();
    String text = "WCIS-" + "0000".substring(Math.min(4, hex.length())) + hex + "-" + severity + ": " + msg
      + (detail == null ? "" : " (" + detail + ")");
    System.out.println(text);
    if (anInst != null && anInst.log != null)
      anInst.log.event("IEB", text);
    if (severity == 'F')
      System.exit(1);
  }

  /**
   * ExImageServer [-CNTL command] [wcis.ini]: starts the server, or sends a control command to
   * the server of that ini (HOST, or localhost, on PORT) and prints the answer.
   */
  public static void main(String[] arg)
    throws Exception
  {
    String ini = "wcis.ini", command = null;
    for (int i = 0; i < arg.length; i++)
    {
      if ((arg[i].equals("-CNTL") || arg[i].equals("/CNTL")) && i + 1 < arg.length)
        command = arg[++i];
      else if (arg[i].startsWith("-") || arg[i].startsWith("/"))
      {
        System.out.print("FORMAT: ExImageServer [-CNTL command] [wcis.ini]\n\nCommands:\n" + ExControlProtocol.help());
        return;
      }
      else
        ini = arg[i];
    }
    if (command != null)
    {
      ExServerProperties p = new ExServerProperties(ini);
      System.out.print(ExControlProtocol.send(p.HOST.length() == 0 ? "localhost" : p.HOST, p.PORT, command));
      return;
    }
    new ExImageServer(ini).run();
    System.exit(0);
  }
}
