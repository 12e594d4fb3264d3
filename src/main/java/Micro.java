import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: it builds the game, then goes between the menu and the ride on its own thread.
public class Micro
  extends MIDlet
  implements Runnable
{
  // The game runs; cleared, the ride loop ends and the MIDlet closes.
  public static boolean running;
  // The menu is up: GameMenu's menu loop runs while it is set.
  public static boolean inMenu;
  // The host paused the MIDlet.
  public static boolean paused;

  public MainCanvas canvas;
  public Chapters chapters;
  public Ride ride;
  // Time spent in menus during the current ride, left out of the ride clock.
  public long menuTime;
  public GameMenu menu;
  public long rideStart;

  protected void startApp()
  {
    // Cleared on every start, so after a resume the loop no longer opens the pause menu.
    paused = false;
    // After a pause the thread is still running.
    if (this.menu != null)
      return;
    running = true;
    this.canvas = new MainCanvas(this);
    this.chapters = new Chapters();
    this.ride = new Ride(this);
    this.menu = new GameMenu(this);
    Display.getDisplay(this).setCurrent(this.canvas);
    // Everything run uses is built before the thread starts.
    new Thread(this).start();
  }

  protected void pauseApp()
  {
    paused = true;
  }

  protected void destroyApp(boolean unconditional)
  {
    running = false;
    this.menu.closeStore();
  }

  public void menuToGame()
  {
    inMenu = false;
    this.menu.removeCommands();
  }

  public void gameToMenu()
  {
    inMenu = true;
    this.menu.addCommands();
  }

  public void run()
  {
    // Stages 1..7 are set up before the first screen opens.
    for (int stage = 1; stage <= 7; stage++)
      this.menu.initStage(stage);
    this.menu.openScreen(0);
    while (running)
    {
      long now = System.currentTimeMillis();
      // A new game starts the clock at this frame's time with no menu time.
      if (this.menu.consumeGameRequest())
      {
        this.rideStart = now;
        this.menuTime = 0L;
      }
      if ((paused) || (this.canvas.pauseRequested))
      {
        this.canvas.pauseRequested = false;
        this.menu.openScreen(1);
        // The physics step is skipped for this frame.
        continue;
      }
      this.ride.step(false);
      this.ride.follow();
      this.canvas.repaint();
      // State 1 is finished. The time is taken before the menu opens, so the menu stay is not in
      // it.
      if (this.ride.getState() == 1)
      {
        this.menu.setRunTime(rideTime());
        this.menu.openScreen(2);
        continue;
      }
      try
      {
        // Sleeps the rest of a 40 ms frame, at least 1 ms, so even a slow frame yields.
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
    // Example: 6543 ms of riding outside menus gives 654.
    return (System.currentTimeMillis() - this.rideStart - this.menuTime) / 10L;
  }
}
