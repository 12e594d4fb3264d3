/*
 * Drives the menus on one shared game through Phone's key and command helpers. The tests cover the
 * main menu and going back, the help pages with wrapped and scrolling text, and the new game lists
 * with locked entries. The home method runs before each test and puts the menu back at its root
 * screen, so the tests do not depend on their order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The menus as a player meets them: the main menu, help and about, the new game lists.
public class MenuTest
{
  /**
   * Phone.start launches the game only once, so every test class gets the same instance.
   */
  static Micro micro;

  @BeforeClass
  public static void start() throws Exception
  {
    micro = Phone.start();
  }

  @Before
  public void home() throws Exception
  {
    Phone.home();
  }

  @Test
  public void mainMenuMovesSelectsAndGoesBack() throws Exception
  {
    assertEquals("HALF - LIFE", Phone.title());
    // The main menu holds five lines.
    assertEquals(5, Phone.lines().size());
    Phone.press(Canvas.DOWN);
    Phone.fire();
    assertEquals("Настройки", Phone.title());
    Phone.command("backCommand");
    assertEquals("HALF - LIFE", Phone.title());
    // Back keeps the selection, so OK opens the same screen again.
    Phone.command("okCommand");
    assertEquals("Настройки", Phone.title());
  }

  @Test
  public void helpPagesOpenAndLongTextWrapsAndScrollsToTheEnd() throws Exception
  {
    Phone.presses(Canvas.DOWN, 2);
    Phone.fire();
    assertEquals("Прохождения", Phone.title());
    String[] pages = { "Описание", "Описание", "Описание", "А что делать-то?" };
    for (int k = 0; k < pages.length; k++)
    {
      if (k > 0)
        Phone.press(Canvas.DOWN);
      Phone.fire();
      assertEquals(pages[k], Phone.title());
      Phone.command("backCommand");
    }
    Phone.home();
    Phone.presses(Canvas.DOWN, 3);
    Phone.fire();
    assertEquals("О игре", Phone.title());
    Vector lines = Phone.lines();
    Font font = Font.getDefaultFont();
    // Every line but the last two must fit the width that h._aStringah wraps to, which is the
    // canvas width less 8.
    for (int k = 0; k < lines.size() - 2; k++)
      assertTrue(font.stringWidth((String)Phone.field(lines.elementAt(k), "text")) <= micro.canvas.getWidth() - 8);
    // Pressing DOWN once for each line moves the selection past the first screenful, so the screen
    // has to scroll.
    Phone.presses(Canvas.DOWN, lines.size());
    int top = ((Integer)Phone.field(micro.menu.getCurrentScreen(), "top")).intValue();
    // The sum starts at the font height plus 6 and adds the height of each line from top to the
    // end. If it fits the canvas, the last line is on screen.
    int bottom = font.getHeight() + 6;
    for (int k = top; k < lines.size(); k++)
      bottom += ((MenuItem)lines.elementAt(k)).getHeight();
    assertTrue(top > 0);
    assertTrue(bottom <= micro.canvas.getHeight());
  }

  @Test
  public void newGameListsShowLockedEntriesAndRefuseToStartWithOne() throws Exception
  {
    Phone.fire();
    Phone.press(Canvas.DOWN);
    Phone.fire();
    assertEquals("Сложность", Phone.title());
    assertEquals("Сложный", Phone.field(Phone.lines().elementAt(1), "label"));
    assertEquals("Очень сложный (закрыто)", Phone.field(Phone.lines().elementAt(2), "label"));
    Phone.presses(Canvas.DOWN, 2);
    Phone.fire();
    // A locked entry can still be selected: the difficulty selection becomes 2.
    assertEquals(2, micro.menu.getDifficultySelection());
    Phone.press(Canvas.UP);
    Phone.fire();
    // Starting with the locked difficulty selected brings up an Alert instead of a ride, and the
    // menu loop keeps running.
    assertTrue(Phone.waitFor(() -> Display.getDisplay(micro).getCurrent() instanceof Alert, 2000L));
    assertTrue(Micro.inMenu);
    assertEquals("", Phone.title());
    Phone.presses(Canvas.DOWN, 3);
    Phone.fire();
    assertEquals("Мотоцикл мощности", Phone.title());
    assertEquals("170 л.с. (закрыто)", Phone.field(Phone.lines().elementAt(1), "label"));
  }
}
