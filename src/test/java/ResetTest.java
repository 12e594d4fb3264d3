/*
 * Runs in name order. test1 enters the nick RKE on the result screen and checks that the next
 * start opens every difficulty, motorcycle and chapter. test2 then does the full reset from the
 * settings. It checks that the reset deletes the chapter stores, replaces the running game
 * instance, and restores the default nick and unlocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The nick RKE unlocks everything at the next start; the full reset takes it all back and closes
// the game.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResetTest
{
  @Test
  public void test1TheNickRkeUnlocksEveryDifficultyChapterAndMotorcycle() throws Exception
  {
    Phone.start();
    Phone.startRide();
    Phone.finishRide();
    Phone.press(Canvas.DOWN);
    Phone.fire();
    int[] letters = { 'R', 'K', 'E' };
    for (int k = 0; k < 3; k++)
    {
      // UP pressed letter minus 'A' times steps the letter up from A, for example 17 presses for
      // R. RIGHT then moves to the next letter.
      Phone.presses(Canvas.UP, letters[k] - 'A');
      Phone.press(Canvas.RIGHT);
    }
    Phone.command("okCommand");
    Phone.fire();
    // Дальше saves the progress before the next chapter.
    Phone.fire();
    GameMenu next = Phone.nextStart();
    assertEquals(2, next.unlockedDifficulty);
    assertEquals(3, next.unlockedMotorcycle);
    assertEquals(2, next.chapterUnlocks[2]);
  }

  @Test
  public void test2FullResetRestoresTheDefaultsDeletesTheRecordsAndCloses() throws Exception
  {
    Micro micro = Phone.start();
    Phone.home();
    Phone.press(Canvas.DOWN);
    Phone.fire();
    Phone.presses(Canvas.DOWN, 7);
    Phone.fire();
    // Two steps below the erase entry is the full reset. DOWN on its question picks the answer
    // that goes ahead.
    Phone.presses(Canvas.DOWN, 2);
    Phone.fire();
    assertEquals("Сброс?", Phone.title());
    Phone.press(Canvas.DOWN);
    Phone.fire();
    assertEquals(0, Phone.chapterStores('0'));
    // A different MIDlet instance is now current, so the old game has closed.
    assertNotSame(micro, MIDletBridge.getCurrentMIDlet());
    GameMenu next = Phone.nextStart();
    assertEquals("AAA", new String((byte[])Phone.field(next, "nick")));
    assertEquals(1, next.unlockedDifficulty);
    assertEquals(0, next.unlockedMotorcycle);
    assertEquals(0, next.chapterUnlocks[0]);
  }
}
