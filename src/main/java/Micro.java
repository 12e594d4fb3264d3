import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: it builds the game, then goes between the menu and the ride on its own thread.
public class Micro
  extends MIDlet
  implements Runnable
{
  // The game runs; cleared, the ride loop ends and the MIDlet closes.
  public static boolean m_aZ;
  // The menu is up: GameMenu's menu loop runs while it is set.
  public static boolean m_bZ;
  // The host paused the MIDlet.
  public static boolean m_cZ;

  public i m_di;
  public f m_charf;
  public b m_elseb;
  // Time spent in menus during the current ride, left out of the ride clock.
  public long m_forJ;
  public GameMenu menu;
  public long rideStart;

  protected void startApp()
  {
    m_cZ = false;
    // After a pause the thread is still running.
    if (this.menu != null)
      return;
    m_aZ = true;
    this.m_di = new i(this);
    this.m_charf = new f();
    this.m_elseb = new b(this);
    this.menu = new GameMenu(this);
    Display.getDisplay(this).setCurrent(this.m_di);
    new Thread(this).start();
  }

  protected void pauseApp()
  {
    m_cZ = true;
  }

  protected void destroyApp(boolean unconditional)
  {
    m_aZ = false;
    this.menu.closeStore();
  }

  public void _menuToGamevV()
  {
    m_bZ = false;
    this.menu.removeCommands();
  }

  public void _gameToMenuvV()
  {
    m_bZ = true;
    this.menu.addCommands();
  }

  public void run()
  {
    for (int stage = 1; stage <= 7; stage++)
      this.menu.initStage(stage);
    this.menu.openScreen(0);
    while (m_aZ)
    {
      long now = System.currentTimeMillis();
      if (this.menu.consumeGameRequest())
      {
        this.rideStart = now;
        this.m_forJ = 0L;
      }
      if ((m_cZ) || (this.m_di.pauseRequested))
      {
        this.m_di.pauseRequested = false;
        this.menu.openScreen(1);
        continue;
      }
      this.m_elseb._doZV(false);
      this.m_elseb._charvV();
      this.m_di.repaint();
      if (this.m_elseb._dovI() == 1)
      {
        this.menu.setRunTime(rideTime());
        this.menu.openScreen(2);
        continue;
      }
      try
      {
        Thread.sleep(Math.max(1L, 40L - (System.currentTimeMillis() - now)));
      }
      catch (InterruptedException ex)
      {
      }
    }
    this.menu.closeStore();
    notifyDestroyed();
  }

  // The ride clock in hundredths of a second, menu stays left out.
  public long rideTime()
  {
    return (System.currentTimeMillis() - this.rideStart - this.m_forJ) / 10L;
  }
}
