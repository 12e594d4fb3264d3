import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

// The ride: the bike's run along the current track, the camera on it, and the scene's drawing.
public class Ride
{
  // One physics step, in seconds (Micro's loop makes about 25 a second).
  static final double DT = 0.04;
  // Gravity, and the pull each horsepower gives, in pixels per second squared.
  static final double GRAVITY = 200.0;
  static final double PULL = 1.0;
  static final double BRAKE = 250.0;
  // Rolling friction (it also holds a stopped bike on a gentle slope) and air drag.
  static final double FRICTION = 10.0;
  static final double DRAG = 0.004;
  /**
   * Horsepower per motorcycle 0..3; start indexes it, so other numbers throw.
   */
  static final int[] POWER = { 100, 170, 210, 320 };

  private Micro micro;

  // A ride scene is there (a new game made it, the main and game menus drop it).
  boolean scene;
  // 0 riding, 1 finished, 4 no ride loaded.
  int state = 4;
  int power;
  // Distance along the track from the start, and speed along it (negative rolling back).
  double position;
  double speed;
  // The bike's point in the world and the track's direction there.
  double bikeX;
  double bikeY;
  double dirX = 1.0;
  double dirY;
  // The world point the camera keeps at the bike's place on screen; "Осмотр" looks ahead.
  double cameraX;
  double cameraY;
  boolean ahead;
  private int steps;
  // Where world (0, 0) falls on screen while painting.
  private int ox;
  private int oy;

  public Ride(Micro micro)
  {
    this.micro = micro;
  }

  public void newScene()
  {
    this.scene = true;
  }

  public void dropScene()
  {
    this.scene = false;
    this.state = 4;
  }

  public boolean hasScene()
  {
    return this.scene;
  }

  public int getState()
  {
    return this.state;
  }

  // The motorcycle stands at the start of the current track, stopped.
  public void start(int motorcycle)
  {
    this.power = POWER[motorcycle];
    this.position = 0.0;
    this.speed = 0.0;
    this.state = 0;
    this.steps = 0;
    place();
    this.cameraX = this.bikeX;
    this.cameraY = this.bikeY;
  }

  public void step(boolean idle)
  {
    Chapters track = this.micro.chapters;
    // With no ride loaded, or a track of fewer than two points, nothing moves.
    if ((this.state == 4) || (track.count < 2))
      return;
    boolean throttle = (!idle) && (this.micro.canvas.throttle);
    boolean brake = (!idle) && (this.micro.canvas.brake);
    double a = 0.0;
    // Gravity along the slope; past the end the ground is flat.
    if (this.position < track.length())
    {
      int k = track.segment(this.position);
      // Gravity times the segment's rise over its length. Example: 30 right and 40 up, length 50,
      // gives -200 * 40 / 50 = -160.
      a = -GRAVITY * (track.y[k + 1] - track.y[k]) / (track.at[k + 1] - track.at[k]);
    }
    if (throttle)
      a += PULL * this.power;
    // Drag grows with the square of the speed and always works against it.
    a -= DRAG * this.speed * Math.abs(this.speed);
    this.speed += a * DT;
    // Friction and the brake slow the bike towards a stop, never past it.
    double slow = (FRICTION + (brake ? BRAKE : 0.0)) * DT;
    if (Math.abs(this.speed) <= slow)
      this.speed = 0.0;
    else
      this.speed -= this.speed > 0.0 ? slow : -slow;
    this.position += this.speed * DT;
    if (this.position < 0.0)
    {
      // Rolled back to the start: it stops there.
      this.position = 0.0;
      this.speed = 0.0;
    }
    // Set once, on the first step at or past the end; the bike then rolls on over flat ground.
    if ((this.state == 0) && (this.position >= track.length()))
      this.state = 1;
    place();
    this.steps++;
    // Every fifth throttle step, about five tones a second, and only with control flag 1. A
    // failing tone leaves the ride going.
    if ((throttle) && (this.steps % 5 == 0) && ((this.micro.menu.getControlFlags() & 1) != 0))
      try
      {
        // A short quiet tone, higher as the bike goes faster.
        Manager.playTone(Math.min(96, 48 + (int)(Math.abs(this.speed) / 8.0)), 30, 20);
      }
      catch (Exception ex)
      {
      }
  }

  // Puts the bike's world point and direction at its position on the track.
  private void place()
  {
    Chapters track = this.micro.chapters;
    if (track.count < 2)
      return;
    // Past the end this is the last segment, and the branch below does not use it.
    int k = track.segment(this.position);
    double part = this.position - track.at[k];
    double len = track.at[k + 1] - track.at[k];
    if (this.position >= track.length())
    {
      // Past the end: flat on from the last point.
      this.bikeX = track.x[track.count - 1] + this.position - track.length();
      this.bikeY = track.y[track.count - 1];
      this.dirX = 1.0;
      this.dirY = 0.0;
      return;
    }
    // A unit vector along the segment, since len is its length.
    this.dirX = (track.x[k + 1] - track.x[k]) / len;
    this.dirY = (track.y[k + 1] - track.y[k]) / len;
    this.bikeX = track.x[k] + this.dirX * part;
    this.bikeY = track.y[k] + this.dirY * part;
  }

  public void follow()
  {
    this.cameraX = this.bikeX;
    // Height follows softly, so bumps do not shake the picture.
    this.cameraY += (this.bikeY - this.cameraY) / 4.0;
  }

  public void setLookAhead(boolean ahead)
  {
    this.ahead = ahead;
  }

  public void setThreeD(boolean on)
  {
    Chapters.threeD = on;
  }

  public void paint(Graphics g, int width, int height)
  {
    g.setColor(0x9CCFFF);
    g.fillRect(0, 0, width, height);
    if ((this.state == 4) || (this.micro.chapters.count < 2))
      return;
    // The bike a third in from the left; looking ahead, nearer the left edge.
    this.ox = (this.ahead ? width / 8 : width / 3) - (int)this.cameraX;
    // The camera's height lands three fifths down the screen.
    this.oy = height * 3 / 5 + (int)this.cameraY;
    this.micro.chapters.paint(g, this.ox, this.oy, width, height);
    if (Chapters.shadows)
    {
      // The shadow is moved half the track depth back, onto the middle of the road top.
      int depth = Chapters.threeD ? Chapters.DEPTH / 2 : 0;
      g.setColor(0x404040);
      g.fillArc(x(0, 0) - 12 + depth, y(0, 0) - 2 - depth, 24, 5, 0, 360);
    }
    // Two wheels, and the frame tilted along the track.
    g.setColor(0x000000);
    g.drawArc(x(-10, 5) - 5, y(-10, 5) - 5, 10, 10, 0, 360);
    g.drawArc(x(10, 5) - 5, y(10, 5) - 5, 10, 10, 0, 360);
    g.setColor(0xC00000);
    line(g, -10, 5, -2, 12);
    line(g, -2, 12, 10, 5);
    line(g, -7, 12, 3, 12);
    line(g, 10, 5, 8, 16);
    if ((this.micro.menu.getControlFlags() & 2) != 0)
    {
      // Gordon: a body from the seat to the shoulders, an arm to the bars, and a head.
      g.setColor(0xF08000);
      line(g, -4, 13, 0, 23);
      line(g, 0, 23, 8, 16);
      g.setColor(0xF0C090);
      g.fillArc(x(1, 27) - 3, y(1, 27) - 3, 7, 7, 0, 360);
    }
  }

  // Screen point of u pixels along the track and n above it, from the bike.
  private int x(double u, double n)
  {
    // u runs along (dirX, dirY) and n along its left normal (-dirY, dirX), so the drawing tilts
    // with the slope.
    return this.ox + (int)(this.bikeX + u * this.dirX - n * this.dirY);
  }

  private int y(double u, double n)
  {
    // Screen y is flipped, as in the track's drawing.
    return this.oy - (int)(this.bikeY + u * this.dirY + n * this.dirX);
  }

  private void line(Graphics g, double u1, double n1, double u2, double n2)
  {
    g.drawLine(x(u1, n1), y(u1, n1), x(u2, n2), y(u2, n2));
  }
}
