/*
 * Follows the best times in a fixed sequence, carrying state from each test to the next. JUnit
 * runs the tests in name order, so the test0 to test5 prefixes set that sequence. test0 checks
 * Records on its own. The later tests ride chapters on the shared game, edit the nick, and read
 * the result and records screens. They then erase the records and close the game. Last, they read
 * back what a new start loads through Phone.nextStart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Best times from the finish on: the place and nick, the unlocks, the records screen, erasing,
// and the unlocks after the next start. Each test goes on from the one before.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest
{
  static Micro micro;

  @BeforeClass
  public static void start() throws Exception
  {
    micro = Phone.start();
  }

  @Test
  public void test0APlaceAmongThreeIsFastestFirstAndTiesGoAfter()
  {
    Records records = new Records();
    records.open(2, 2);
    // An empty table gives place 0 to any time.
    assertEquals(0, records.getPlace(0, 500L));
    byte[] nick = { 65, 65, 65 };
    records.add(0, nick, 500L);
    records.add(0, nick, 300L);
    records.add(0, nick, 700L);
    // After 300, 500 and 700 are added, a time of 500 ranks third (index 2), because an equal time
    // goes after the one already stored. A time of 700 would be fourth, beyond the three places
    // kept, so it gets -1.
    assertEquals(2, records.getPlace(0, 500L));
    assertEquals(-1, records.getPlace(0, 700L));
    // 400 goes in at index 1. It pushes 500 down to index 2 and drops 700. Each entry reads as the
    // three-letter nick followed by the formatted time.
    records.add(0, new byte[] { 67, 67, 67 }, 400L);
    String[] places = records.getTimes(0);
    assertEquals("CCC" + Records.formatTime(400L), places[1]);
    assertEquals("AAA" + Records.formatTime(500L), places[2]);
    // Another index has no times yet, so its entries are null.
    assertNull(records.getTimes(1)[0]);
  }

  @Test
  public void test1FinishShowsThePlaceAndFilesTheTimeUnderTheEditedNick() throws Exception
  {
    Phone.startRide();
    Phone.finishRide();
    assertEquals(" Первый! " + Records.formatTime(runTime()) + " Ок Ник - AAA", Phone.text());
    assertEquals(Integer.valueOf(5), Phone.field(Phone.lines().elementAt(0), "icon"));
    Phone.press(Canvas.DOWN);
    Phone.fire();
    assertEquals("Твой ник ", Phone.title());
    // UP steps the first letter from A to B. RIGHT moves to the second letter, and DOWN steps it
    // below A, wrapping to Z. The nick becomes BZA.
    Phone.press(Canvas.UP);
    Phone.press(Canvas.RIGHT);
    Phone.press(Canvas.DOWN);
    Phone.command("okCommand");
    assertTrue(Phone.text().endsWith("Ок Ник - BZA"));
    Phone.fire();
    String time = Records.formatTime(runTime());
    assertEquals(" Время:" + time + " 1.BZA" + time + " 1 из 4 трэков в Средний завершен."
      + " Дальше: ANOMALOUS_MATERIALS Заново главу:BLACK_MESA_INBOUND Выйти в меню", Phone.text());
  }

  @Test
  public void test2FinishingUnlocksTheNextChapterAndTheLastOneTheNextDifficultyAndMotorcycle() throws Exception
  {
    // Each pass first checks that the unlock count equals the number of chapters finished so far
    // (1, 2, then 3). It then rides the next chapter to the finish.
    for (int chapter = 1; chapter < 4; chapter++)
    {
      assertEquals(chapter, micro.menu.chapterUnlocks[0]);
      Phone.fire();
      Phone.riding();
      Phone.finishRide();
      Phone.fire();
    }
    int unlocked = micro.menu.chapterUnlocks[0];
    assertTrue(unlocked >= 3);
    assertEquals(1, micro.menu.unlockedMotorcycle);
    assertTrue(Phone.text().indexOf("Отлично! Открыт новый мотоцикл мощности:170 л.с.") != -1);
    assertTrue(Phone.waitFor(() -> Display.getDisplay(micro).getCurrent() instanceof Alert, 2000L));
    assertEquals(1, micro.menu.getDifficultySelection());
    // Сложный was open already, so clearing Средний opens no further difficulty.
    assertEquals(1, ((g)Phone.field(micro.menu, "difficultyItem"))._nullvI());
    // Four record stores whose names begin with '0' exist, one for each chapter finished.
    assertEquals(4, Phone.chapterStores('0'));
    // Riding an earlier chapter again lowers no unlock.
    Phone.home();
    Phone.fire();
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.LEFT);
    Phone.press(Canvas.DOWN);
    // The chapter choice is stepped back to 0 so that an earlier chapter is ridden again.
    while (micro.menu.getChapterSelection() != 0)
      Phone.press(Canvas.LEFT);
    Phone.presses(Canvas.UP, 2);
    Phone.fire();
    Phone.riding();
    Phone.finishRide();
    Phone.fire();
    assertEquals(unlocked, micro.menu.chapterUnlocks[0]);
  }

  @Test
  public void test3RecordsScreenListsTheChapterByUnlockedMotorcycle() throws Exception
  {
    Phone.home();
    Phone.fire();
    Phone.presses(Canvas.DOWN, 4);
    Phone.fire();
    assertEquals("Рекорды", Phone.title());
    assertTrue(Phone.text().startsWith(" BLACK_MESA_INBOUND Мотоцикл мощности: 100 л.с. 1."));
    assertEquals(Integer.valueOf(5), Phone.field(Phone.lines().elementAt(2), "icon"));
    Phone.presses(Canvas.RIGHT, 2);
    assertEquals(" BLACK_MESA_INBOUND Мотоцикл мощности: 170 л.с. Рекордов на этой главе нет Назад", Phone.text());
    Phone.press(Canvas.LEFT);
    assertTrue(Phone.text().indexOf("100 л.с. 1.") != -1);
  }

  @Test
  public void test4EraseRecordsAsksAndDeletesEveryChapterOnYes() throws Exception
  {
    // The first pass keeps the first answer and all four stores stay. The second pass moves down
    // once, and the stores are deleted.
    for (int answer = 0; answer < 2; answer++)
    {
      Phone.home();
      Phone.press(Canvas.DOWN);
      Phone.fire();
      Phone.presses(Canvas.DOWN, 7);
      Phone.fire();
      assertEquals("Стереть?", Phone.title());
      Phone.presses(Canvas.DOWN, answer);
      Phone.fire();
      assertEquals("Настройки", Phone.title());
      assertEquals(answer == 0 ? 4 : 0, Phone.chapterStores('0'));
    }
    assertTrue(Phone.waitFor(() -> Display.getDisplay(micro).getCurrent() instanceof Alert, 2000L));
    assertEquals(1, Phone.chapterStores('G'));
  }

  @Test
  public void test5UnlocksLastToTheNextStart() throws Exception
  {
    Phone.home();
    Phone.presses(Canvas.DOWN, 4);
    Phone.fire();
    // The fourth main menu entry closes the game. The short sleep lets the close finish writing
    // before nextStart reads the stores.
    assertTrue(Phone.waitFor(() -> !Micro.running, 2000L));
    Thread.sleep(200L);
    GameMenu next = Phone.nextStart();
    // Erasing the records removed the times but left the unlocks.
    assertTrue(next.chapterUnlocks[0] >= 3);
    assertEquals(1, next.unlockedMotorcycle);
    assertEquals(1, next.unlockedDifficulty);
  }

  /**
   * Reads the menu's private runTime field by reflection. This is the time the result screen
   * formats.
   */
  static long runTime()
  {
    return ((Long)Phone.field(micro.menu, "runTime")).longValue();
  }
}
