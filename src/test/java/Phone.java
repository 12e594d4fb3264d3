import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the game once per test JVM in MicroEmulator's headless launcher, with memory record
// stores, and presses the canvas's keys and commands as a player would.
public class Phone
{
  static Micro micro;

  static synchronized Micro start() throws InterruptedException
  {
    if (micro == null)
    {
      Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Micro" });
      micro = (Micro)MIDletBridge.getCurrentMIDlet();
      // Stage 7 shows the main menu and the thread then enters the menu loop.
      waitFor(() -> Micro.m_bZ, 5000L);
    }
    return micro;
  }

  static void press(int gameAction)
  {
    int key = micro.m_di.getKeyCode(gameAction);
    micro.m_di.keyPressed(key);
    micro.m_di.keyReleased(key);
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
    micro.m_di.commandAction((Command)field(micro.menu, name), micro.m_di);
  }

  static String title()
  {
    return (String)field(micro.menu.getCurrentScreen(), "title");
  }

  static Object field(Object owner, String name)
  {
    try
    {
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
      if (System.currentTimeMillis() > end)
        return false;
      Thread.sleep(20L);
    }
    return true;
  }
}
