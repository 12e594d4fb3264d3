import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// The canvas: the ride while riding is set, GameMenu's screens and keys otherwise.
public class MainCanvas
  extends Canvas
  implements CommandListener
{
  // Widths of the small icons. Only 5, 6 and 7 exist: the first, second and third place marks.
  public static int[] iconWidths = { 0, 0, 0, 0, 0, 9, 9, 9 };
  private static final int[] PLACE_COLORS = { 0xFFCC00, 0xC0C0C0, 0xCC7733 };
  // Throttle and brake of the control schemes 1, 2 and 3, as game actions.
  private static final int[] THROTTLE_KEYS = { UP, RIGHT, FIRE };
  /**
   * this.controls indexes both arrays, so values past 2 throw in setRideKey.
   */
  private static final int[] BRAKE_KEYS = { DOWN, LEFT, DOWN };

  public boolean riding;
  public boolean throttle;
  public boolean brake;
  public boolean pauseRequested;
  private Micro micro;
  private int controls;
  private boolean joystick;

  public MainCanvas(Micro micro)
  {
    this.micro = micro;
    setCommandListener(this);
  }

  public void setControls(int controls)
  {
    this.controls = controls;
  }

  // The setting is kept, but no joystick is drawn: its label says it does not work.
  public void setJoystick(boolean joystick)
  {
    this.joystick = joystick;
  }

  public void paintRide(Graphics graphics)
  {
    if (this.micro.ride.hasScene())
      this.micro.ride.paint(graphics, getWidth(), getHeight());
    else
    {
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  protected void paint(Graphics graphics)
  {
    if (!this.riding)
    {
      this.micro.menu.paint(graphics);
      return;
    }
    paintRide(graphics);
    graphics.setColor(0x000000);
    // The clock is drawn over the ride on every repaint, centred at the top.
    graphics.drawString(Records.formatTime(this.micro.rideTime()), getWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER);
  }

  static void drawIcon(Graphics graphics, int icon, int x, int y)
  {
    // Only icons 5..7 have a colour; other numbers throw here.
    graphics.setColor(PLACE_COLORS[icon - 5]);
    graphics.fillArc(x, y, iconWidths[icon], iconWidths[icon], 0, 360);
  }

  protected void keyPressed(int keyCode)
  {
    // While riding, keys set throttle and brake; otherwise the menu takes them.
    if (this.riding)
      setRideKey(keyCode, true);
    else
      this.micro.menu.handleGameAction(keyCode);
  }

  // FIRE held down is left out by handleKey, so it does not select twice.
  protected void keyRepeated(int keyCode)
  {
    if (!this.riding)
      this.micro.menu.handleKey(keyCode);
  }

  // A release also counts in the menu, so a key held into the pause menu does not stay down.
  protected void keyReleased(int keyCode)
  {
    setRideKey(keyCode, false);
  }

  private void setRideKey(int keyCode, boolean down)
  {
    // The loop clears the request when it opens the pause menu.
    if (keyCode == KEY_NUM0)
    {
      // Only the press asks for a pause; its release does nothing.
      if (down)
        this.pauseRequested = true;
      return;
    }
    // Keys that map to neither action of the current scheme are ignored.
    int action = getGameAction(keyCode);
    if (action == THROTTLE_KEYS[this.controls])
      this.throttle = down;
    else if (action == BRAKE_KEYS[this.controls])
      this.brake = down;
  }

  public void commandAction(Command command, Displayable displayable)
  {
    // Every command is handled by the menu.
    this.micro.menu.commandAction(command, displayable);
  }
}
