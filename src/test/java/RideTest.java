/*
 * Rides chapters on the shared game through key presses and direct writes to the ride's position.
 * The tests check the ride time, the pause menu, the result screen's choices and the ride
 * settings. The last test drives its own Ride step by step, outside the game loop. Phone.startRide
 * goes back to the main menu first, so each ride test starts the same way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Riding: a chapter to its finish, the pause menu, the result screen's next and again, the ride
// settings; then the rules of the bike.
public class RideTest
{
  static Micro micro;

  @BeforeClass
  public static void start() throws Exception
  {
    micro = Phone.start();
  }

  @Test
  public void fullThrottleReachesTheFinishAndTheResultShowsTheTime() throws Exception
  {
    Phone.startRide();
    // Under the default control scheme, holding UP keeps the throttle open for the whole chapter.
    int up = micro.canvas.getKeyCode(Canvas.UP);
    micro.canvas.keyPressed(up);
    assertTrue(Phone.waitFor(() -> "Прошёл!".equals(Phone.title()), 40000L));
    micro.canvas.keyReleased(up);
    long time = ((Long)Phone.field(micro.menu, "runTime")).longValue();
    // The ride time must fall between 1 and 2.5 seconds, and the result screen's second line shows
    // it formatted.
    assertTrue(time > 1000L && time < 2500L);
    assertEquals(Records.formatTime(time), Phone.field(Phone.lines().elementAt(1), "text"));
  }

  @Test
  public void pauseStopsTheClockAndItsMenuContinuesRestartsAndLeaves() throws Exception
  {
    Phone.startRide();
    // Moving the bike forward gives the pause a position that must survive it.
    micro.ride.position = 300.0;
    assertTrue(Phone.pause());
    assertEquals(" ", Phone.title());
    long paused = micro.rideTime();
    double position = micro.ride.position;
    Thread.sleep(500L);
    Phone.fire();
    assertTrue(Phone.riding());
    // After 500 ms in the pause, the clock resumes within 20 ms of where it stopped, so it did not
    // run while paused.
    assertTrue(Phone.waitFor(() -> micro.rideTime() - paused < 20L, 1000L));
    assertEquals(position, micro.ride.position, 1.0);
    // Заново главу: the same chapter from its start, the clock from 0.
    Phone.pause();
    Phone.press(Canvas.DOWN);
    Phone.fire();
    assertTrue(Phone.riding());
    assertTrue(micro.ride.position < 1.0);
    assertTrue(Phone.waitFor(() -> micro.rideTime() < 20L, 1000L));
    Phone.pause();
    Phone.presses(Canvas.DOWN, 2);
    Phone.fire();
    assertEquals("Настройки", Phone.title());
    Phone.startRide();
    Phone.pause();
    Phone.presses(Canvas.DOWN, 4);
    Phone.fire();
    assertEquals("", Phone.title());
  }

  @Test
  public void resultScreenRidesTheNextChapterOrTheSameAgain() throws Exception
  {
    Phone.startRide();
    int chapter = micro.menu.getChapterSelection();
    // The track array is kept so the test can show that the next chapter loads a different one.
    int[] track = micro.chapters.x;
    Phone.finishRide();
    // Ок files the time, then Дальше rides the next chapter.
    Phone.fire();
    Phone.fire();
    assertTrue(Phone.riding());
    assertEquals(chapter + 1, micro.menu.getChapterSelection());
    assertNotSame(track, micro.chapters.x);
    Phone.finishRide();
    Phone.fire();
    // DOWN picks the second choice on the result screen, which rides the same chapter again from
    // position 0.
    Phone.press(Canvas.DOWN);
    Phone.fire();
    assertTrue(Phone.riding());
    assertEquals(chapter + 1, micro.menu.getChapterSelection());
    assertTrue(micro.ride.position < 1.0);
  }

  @Test
  public void rideSettingsShowOnTheRide() throws Exception
  {
    Phone.startRide();
    micro.ride.position = 300.0;
    Phone.pause();
    Phone.presses(Canvas.DOWN, 2);
    Phone.fire();
    // 3D, Тени and Осмотр step with RIGHT, Гордон turns with FIRE: each changes the picture.
    int[] moves = { 1, 1, 1, 3 };
    int[] keys = { Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE, Canvas.RIGHT };
    for (int k = 0; k < moves.length; k++)
    {
      int[] before = scene();
      Phone.presses(Canvas.DOWN, moves[k]);
      Phone.press(keys[k]);
      assertFalse(Arrays.equals(before, scene()));
    }
    // Управление 2: RIGHT throttles, UP no longer does.
    Phone.press(Canvas.UP);
    Phone.press(Canvas.RIGHT);
    Phone.startRide();
    micro.canvas.keyPressed(micro.canvas.getKeyCode(Canvas.UP));
    Thread.sleep(300L);
    assertEquals(0.0, micro.ride.position, 0.0);
    micro.canvas.keyPressed(micro.canvas.getKeyCode(Canvas.RIGHT));
    assertTrue(Phone.waitFor(() -> micro.ride.position > 10.0, 2000L));
    micro.canvas.keyReleased(micro.canvas.getKeyCode(Canvas.RIGHT));
    // Scheme 0 is put back so the tests that run after this one throttle with UP again.
    micro.canvas.setControls(0);
  }

  @Test
  public void aStrongerMotorcycleFinishesSoonerAndTheBikeStopsAtTheStart() throws Exception
  {
    Phone.home();
    // A separate Ride is stepped by hand, with the throttle flag set directly on the canvas, so
    // the step counts do not depend on real time.
    Ride bike = new Ride(micro);
    micro.chapters.load(1, 0);
    micro.canvas.throttle = true;
    int[] steps = new int[2];
    for (int k = 0; k < 2; k++)
    {
      // Starting with 0 and then with 3 compares two motorcycles. The loop counts steps until the
      // state leaves 0, and the stronger one must need fewer.
      bike.start(k * 3);
      for (; bike.getState() == 0; steps[k]++)
        bike.step(false);
    }
    assertTrue(steps[1] < steps[0]);
    // Up the first climb a little, then let go: it rolls back and stands at the start.
    bike.start(0);
    for (int k = 0; k < 10; k++)
      bike.step(false);
    micro.canvas.throttle = false;
    for (int k = 0; k < 200; k++)
      bike.step(false);
    // Both values must be exactly zero: the bike has to stand at the start, not drift behind it.
    assertEquals(0.0, bike.position, 0.0);
    assertEquals(0.0, bike.speed, 0.0);
  }

  /**
   * Paints the ride into an off-screen image the size of the canvas and returns its pixels, so two
   * pictures can be compared with Arrays.equals.
   */
  static int[] scene()
  {
    Image image = Image.createImage(micro.canvas.getWidth(), micro.canvas.getHeight());
    micro.ride.paint(image.getGraphics(), image.getWidth(), image.getHeight());
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return pixels;
  }
}
