import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A line of text, with an optional icon before it. It cannot be selected.
public class h
  implements MenuItem
{
  private String text;
  private Font font;
  private int indent;
  private int icon;

  public h(String text, Micro micro)
  {
    this.text = text;
    this.font = Font.getDefaultFont();
    this.indent = 0;
    this.icon = -1;
  }

  public void _aStringV(String text)
  {
    this.text = text;
  }

  public void _ifFontV(Font font)
  {
    this.font = font;
  }

  public void _ifIV(int indent)
  {
    this.indent = indent;
  }

  public void _aZIV(boolean show, int icon)
  {
    // -1 is the "no icon" mark that paint tests for.
    this.icon = show ? icon : -1;
  }

  /**
   * Breaks the text at spaces into lines that fit the screen beside the menu's margins. A word
   * wider than the screen stays whole on its own line.
   */
  public static h[] _aStringah(String text, Micro micro)
  {
    Font font = Font.getDefaultFont();
    // The 8 pixels are the menu's margins; MenuTest checks wrapped lines against the same width.
    int width = micro.canvas.getWidth() - 8;
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    int start = 0;
    while (start < text.length())
    {
      // The last word has no space after it, so it runs to the end of the text.
      int end = text.indexOf(' ', start);
      if (end == -1)
        end = text.length();
      String word = text.substring(start, end);
      // A line is only flushed when it already holds a word, so a word wider than the screen gets
      // a line of its own instead of an empty line before it.
      if ((line.length() > 0) && (font.stringWidth(line.toString() + " " + word) > width))
      {
        lines.addElement(new h(line.toString(), micro));
        line.setLength(0);
      }
      if (line.length() > 0)
        line.append(' ');
      line.append(word);
      // Skips the space; after the last word start passes the length and the loop ends.
      start = end + 1;
    }
    if (line.length() > 0)
      lines.addElement(new h(line.toString(), micro));
    // Empty text yields an empty array.
    h[] result = new h[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public int getHeight()
  {
    return this.font.getHeight() + 2;
  }

  public boolean isSelectable()
  {
    return false;
  }

  public void paint(Graphics graphics, int x, int y, boolean selected)
  {
    if (this.icon != -1)
      MainCanvas.drawIcon(graphics, this.icon, x, y + (getHeight() - MainCanvas.iconWidths[this.icon]) / 2);
    e.drawText(graphics, this.font, this.text, x + this.indent, y, false);
  }

  public void handleAction(int action)
  {
  }
}
