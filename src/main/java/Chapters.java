import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The chapters and their tracks, read from /tracks.txt, and the current track the ride runs on.
public class Chapters
{
  // 3D: the track is drawn with depth.
  public static boolean threeD;
  // Shadows: the bike casts one on the track.
  public static boolean shadows;
  // How far up and right the back edge of a 3D track lies, in pixels.
  static final int DEPTH = 6;

  // Chapter names by difficulty; entries 3..5 stay empty (GameMenu reads their length - 1 as -1).
  public String[][] names;
  // The points of every chapter as x,y pairs, by difficulty and chapter.
  private int[][][] tracks;

  // The current track: its points (world units are pixels, y up) and the length up to each point.
  int count;
  int[] x;
  int[] y;
  double[] at;

  public Chapters()
  {
    // Six difficulty slots, the same count as names and tracks.
    Vector[] nameLists = new Vector[6];
    Vector[] points = new Vector[6];
    for (int d = 0; d < 6; d++)
    {
      nameLists[d] = new Vector();
      points[d] = new Vector();
    }
    String text = readTracks();
    // One chapter a line: difficulty;NAME;x,y x,y ...
    int start = 0;
    while (start < text.length())
    {
      // A last line without a newline still counts, and start then passes the length so the loop
      // ends.
      int end = text.indexOf('\n', start);
      if (end < 0)
        end = text.length();
      String line = text.substring(start, end).trim();
      start = end + 1;
      int first = line.indexOf(';');
      int second = line.indexOf(';', first + 1);
      // Lines with fewer than two semicolons, blank ones included, are skipped.
      if ((first < 0) || (second < 0))
        continue;
      // The difficulty must be a number 0..5. Any other value throws out of the constructor.
      int d = Integer.parseInt(line.substring(0, first).trim());
      nameLists[d].addElement(line.substring(first + 1, second).trim());
      // Everything after the second semicolon is points, so a name can hold no semicolon.
      points[d].addElement(numbers(line.substring(second + 1)));
    }
    this.names = new String[6][];
    this.tracks = new int[6][][];
    for (int d = 0; d < 6; d++)
    {
      this.names[d] = new String[nameLists[d].size()];
      nameLists[d].copyInto(this.names[d]);
      this.tracks[d] = new int[points[d].size()][];
      points[d].copyInto(this.tracks[d]);
    }
  }

  private String readTracks()
  {
    try
    {
      InputStream in = getClass().getResourceAsStream("/tracks.txt");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int n;
      while ((n = in.read(buffer)) > 0)
        out.write(buffer, 0, n);
      in.close();
      return new String(out.toByteArray(), "UTF-8");
    }
    catch (Exception ex)
    {
      // No track file (the stream is null) or no reading it: no chapters.
      return "";
    }
  }

  // The integers of a text in order, a minus sign kept with its digits.
  private static int[] numbers(String s)
  {
    // A text never holds more integers than characters, so this size always suffices.
    int[] found = new int[s.length()];
    int n = 0;
    int i = 0;
    while (i < s.length())
    {
      char ch = s.charAt(i);
      if ((ch == '-') || ((ch >= '0') && (ch <= '9')))
      {
        int j = i + 1;
        // A minus must be followed straight by digits, else parseInt throws. Example: "10,-5 20,3"
        // gives {10, -5, 20, 3}.
        while ((j < s.length()) && (s.charAt(j) >= '0') && (s.charAt(j) <= '9'))
          j++;
        found[n++] = Integer.parseInt(s.substring(i, j));
        i = j;
      }
      else
        i++;
    }
    int[] result = new int[n];
    System.arraycopy(found, 0, result, 0, n);
    return result;
  }

  public String getName(int difficulty, int chapter)
  {
    // GameMenu asks for the chapter after the current one; past the last there is no name.
    if ((chapter < 0) || (chapter >= this.names[difficulty].length))
      return "";
    return this.names[difficulty][chapter];
  }

  // Makes a chapter the current track; returns its point count.
  public int load(int difficulty, int chapter)
  {
    int[] xy = this.tracks[difficulty][chapter];
    // An odd trailing number is dropped.
    this.count = xy.length / 2;
    this.x = new int[this.count];
    this.y = new int[this.count];
    this.at = new double[this.count];
    for (int k = 0; k < this.count; k++)
    {
      this.x[k] = xy[2 * k];
      this.y[k] = xy[2 * k + 1];
      if (k > 0)
      {
        double dx = this.x[k] - this.x[k - 1];
        double dy = this.y[k] - this.y[k - 1];
        // at[0] stays 0, and each point adds its straight distance from the one before. Example:
        // (0,0),(30,40) gives at = {0, 50}.
        this.at[k] = this.at[k - 1] + Math.sqrt(dx * dx + dy * dy);
      }
    }
    return this.count;
  }

  // The length of the current track, start to finish.
  double length()
  {
    // Needs a loaded track with at least one point.
    return this.at[this.count - 1];
  }

  // The segment (from point k to k + 1) that holds distance s; the last one past the end.
  int segment(double s)
  {
    int k = 0;
    // Stopping at count - 2 keeps k + 1 a real point, so a distance past the end stays on the last
    // segment. Callers index k + 1, which needs count >= 2.
    while ((k < this.count - 2) && (this.at[k + 1] <= s))
      k++;
    return k;
  }

  // Draws the current track with world point (0, 0) at screen (ox, oy), and flat ground past the end.
  void paint(Graphics g, int ox, int oy, int width, int height)
  {
    int depth = threeD ? DEPTH : 0;
    int last = this.count - 1;
    int endX = ox + this.x[last];
    // World y runs up and screen y down, hence the minus.
    int endY = oy - this.y[last];
    // Ground first, so no fill covers a line of the next segment.
    g.setColor(0x8A6A3A);
    for (int k = 0; k < last; k++)
    {
      int x1 = ox + this.x[k];
      int y1 = oy - this.y[k];
      int x2 = ox + this.x[k + 1];
      int y2 = oy - this.y[k + 1];
      // Segments wholly off the left or right edge are skipped.
      if ((x2 < 0) || (x1 > width))
        continue;
      // Two triangles fill the four-sided area from the segment down to the screen bottom.
      g.fillTriangle(x1, y1, x2, y2, x2, height);
      g.fillTriangle(x1, y1, x1, height, x2, height);
    }
    if (endX < width)
      g.fillRect(endX, endY, width - endX, height - endY);
    for (int k = 0; k <= last; k++)
    {
      int x1 = ox + this.x[k];
      int y1 = oy - this.y[k];
      // The segment on from here; past the last point, the flat ground to the screen's edge.
      int x2 = k < last ? ox + this.x[k + 1] : Math.max(width, x1);
      int y2 = k < last ? oy - this.y[k + 1] : y1;
      // The depth widens the test so a back edge still in view is drawn.
      if ((x2 + depth < 0) || (x1 > width))
        continue;
      if (depth > 0)
      {
        // The road's top between the front and the back edge, a rib at each point.
        g.setColor(0xB0B0B0);
        g.fillTriangle(x1, y1, x2, y2, x2 + depth, y2 - depth);
        g.fillTriangle(x1, y1, x1 + depth, y1 - depth, x2 + depth, y2 - depth);
        g.setColor(0x606060);
        g.drawLine(x1 + depth, y1 - depth, x2 + depth, y2 - depth);
        // The rib at point k; the last point's rib comes in the final pass.
        g.drawLine(x1, y1, x1 + depth, y1 - depth);
      }
      g.setColor(0x303030);
      g.drawLine(x1, y1, x2, y2);
    }
    // The finish post.
    g.setColor(0xD00000);
    g.drawLine(endX, endY, endX, endY - 30);
    g.fillRect(endX + 1, endY - 30, 10, 6);
  }
}
