import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Settings changed in the menu, then Выйти из игры: the game ends and saves them for the next
// start.
public class ExitTest
{
  @Test
  public void exitEndsTheGameAndSettingsLastToTheNextStart() throws Exception
  {
    Micro micro = Phone.start();
    Phone.press(Canvas.DOWN);
    Phone.fire();
    assertEquals("Настройки", Phone.title());
    // Past Джойстик (the headless phone has a pointer), 3D to "-" with RIGHT, then Управление
    // cycles to scheme 2 with FIRE.
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.RIGHT);
    assertFalse(Chapters.threeD);
    Phone.presses(Canvas.DOWN, 4);
    Phone.fire();
    // Scheme 2 is held as 1.
    assertEquals(1, ((Integer)Phone.field(micro.canvas, "controls")).intValue());
    Phone.command("backCommand");
    Phone.presses(Canvas.DOWN, 3);
    Phone.fire();
    assertTrue(Phone.waitFor(() -> !Micro.running, 2000L));
    // The close must finish before the next start reads the saved settings.
    assertTrue(Phone.waitFor(() -> !((Boolean)Phone.field(micro.menu, "storeOpen")).booleanValue(), 2000L));
    // The next start reads what the close saved.
    Chapters.threeD = true;
    micro.canvas.setControls(0);
    Phone.nextStart();
    assertFalse(Chapters.threeD);
    assertEquals(1, ((Integer)Phone.field(micro.canvas, "controls")).intValue());
  }
}
