import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game once per test JVM in MicroEmulator's headless launcher, with memory record
// stores, and presses the canvas's keys and commands as a player would.
public class Phone
{
  /**
   * One game per JVM; start is synchronized so only the first call launches it.
   */
  static Micro micro;

  static synchronized Micro start() throws InterruptedException
  {
    if (micro == null)
    {
      // With the system class loader the test sees the same Micro statics as the game. Memory
      // record stores vanish with the JVM.
      Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Micro" });
      micro = (Micro)MIDletBridge.getCurrentMIDlet();
      // Stage 7 shows the main menu and the thread then enters the menu loop.
      waitFor(() -> Micro.inMenu, 5000L);
      // Engine sound off: this machine has no audio device to play it on.
      micro.menu.setControlFlags(2);
    }
    return micro;
  }

  // Back to the main menu from anywhere: a ride is paused first, as its pause key does.
  static void home() throws Exception
  {
    if (!Micro.inMenu)
      pause();
    e screen = micro.menu.getCurrentScreen();
    // Follows _ave until it gives null, which is the main menu.
    while (screen._ave() != null)
      screen = screen._ave();
    micro.menu.setScreen(screen, false);
  }

  // The pause key, once the ride has the keys; true when the pause menu is up.
  static boolean pause() throws InterruptedException
  {
    riding();
    // KEY_NUM0 is the ride's pause key.
    micro.canvas.keyPressed(Canvas.KEY_NUM0);
    return waitFor(() -> Micro.inMenu, 2000L);
  }

  // Новая игра, Начать игру with what the game menu holds.
  static void startRide() throws Exception
  {
    home();
    // First Новая игра, then Начать игру.
    fire();
    fire();
    riding();
  }

  // The menu loop has ended and the canvas has the ride's keys.
  static boolean riding() throws InterruptedException
  {
    return waitFor(() -> !Micro.inMenu && micro.canvas.riding, 2000L);
  }

  // Puts the bike on the finish line, and waits for the result screen.
  static void finishRide() throws Exception
  {
    waitFor(() -> {
      // Reset on every poll while state is 0, so a step that moves the bike before the finish is
      // noticed still leaves it on the line.
      if (micro.ride.state == 0)
        micro.ride.position = micro.chapters.length();
      return Micro.inMenu && "Прошёл!".equals(title());
    }, 3000L);
  }

  static void press(int gameAction)
  {
    int key = micro.canvas.getKeyCode(gameAction);
    micro.canvas.keyPressed(key);
    // Released right away so no key stays held into the next press.
    micro.canvas.keyReleased(key);
  }

  static void presses(int gameAction, int count)
  {
    for (int k = 0; k < count; k++)
      press(gameAction);
  }

  static void fire()
  {
    press(Canvas.FIRE);
  }

  // The soft keys: "okCommand" or "backCommand".
  static void command(String name) throws Exception
  {
    micro.canvas.commandAction((Command)field(micro.menu, name), micro.canvas);
  }

  static String title()
  {
    return (String)field(micro.menu.getCurrentScreen(), "title");
  }

  static Vector lines()
  {
    return (Vector)field(micro.menu.getCurrentScreen(), "lines");
  }

  // The words of the current screen: its lines joined by spaces, so wrapped text reads whole.
  static String text()
  {
    StringBuffer text = new StringBuffer();
    Vector lines = lines();
    for (int k = 0; k < lines.size(); k++)
      text.append(' ').append(field(lines.elementAt(k), lines.elementAt(k) instanceof h ? "text" : "label"));
    // Starts with a space; tests compare against strings with that leading space.
    return text.toString();
  }

  // What the next start of the game reads from the saved settings and progress.
  static GameMenu nextStart()
  {
    // A fresh GameMenu reads storage without touching the running game's menu.
    GameMenu next = new GameMenu(micro);
    for (int stage = 1; stage <= 3; stage++)
      next.initStage(stage);
    return next;
  }

  static int chapterStores(char difficulty)
  {
    int count = 0;
    String[] names = RecordStore.listRecordStores();
    for (int k = 0; (names != null) && (k < names.length); k++)
      if (names[k].charAt(0) == difficulty)
        count++;
    return count;
  }

  static Object field(Object owner, String name)
  {
    try
    {
      // getDeclaredField finds only fields declared on the owner's own class, not inherited ones.
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  static boolean waitFor(BooleanSupplier check, long millis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + millis;
    while (!check.getAsBoolean())
    {
      // Gives false on timeout instead of failing; callers assert the result.
      if (System.currentTimeMillis() > end)
        return false;
      Thread.sleep(20L);
    }
    return true;
  }
}
