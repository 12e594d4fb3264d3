/*
 * Holds one menu screen's lines, the selected line and the scroll position, and an optional
 * three-letter nick it edits instead of showing lines. Up and down (_newvV, _tryvV) move the
 * selection among selectable lines through nextSelectable and isVisible, scrolling top one line at
 * a time when the next pick is off screen, while _doIV selects a line and show scrolls just enough
 * to reveal it. In nick mode, up and down change the letter under the cursor, RIGHT and LEFT move
 * the cursor, and FIRE returns to the parent screen through micro.menu.setScreen. Painting draws
 * the centred title, then either the letters or the lines from top down.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A menu screen: a title over lines, one of them selected. Given a nick, it edits its three
// letters instead.
public class e
{
  // Where the text of a line starts.
  public int textX;
  private String title;
  private Micro micro;
  private e parent;
  private byte[] nick;
  private Vector lines;
  /**
   * Index into lines, or -1 while no line is selected.
   */
  private int selected;
  // The first line shown: text longer than the screen scrolls even where nothing is selectable.
  private int top;
  /**
   * Which of the nick's three letters is being edited, 0..2.
   */
  private int cursor;

  public e(String title, Micro micro, e parent, byte[] nick)
  {
    this.title = title;
    this.micro = micro;
    this.parent = parent;
    this.nick = nick;
    this.lines = new Vector();
    this.selected = -1;
    this.textX = 4;
  }

  public void _ajV(MenuItem item)
  {
    this.lines.addElement(item);
  }

  public void _forvV()
  {
    this.lines.removeAllElements();
    this.selected = -1;
    this.top = 0;
  }

  public e _ave()
  {
    return this.parent;
  }

  public byte[] _ifvaB()
  {
    return this.nick;
  }

  /**
   * Prepares the screen for display: it scrolls to the top and selects the first selectable line,
   * or -1 if there is none.
   */
  public void _intvV()
  {
    this.top = 0;
    this.cursor = 0;
    this.selected = nextSelectable(-1, 1);
  }

  public void _doIV(int index)
  {
    this.selected = index;
    show(index);
  }

  public void _newvV()
  {
    if (this.nick != null)
    {
      stepLetter(1);
      return;
    }
    int prev = nextSelectable(this.selected, -1);
    // The previous line is taken if it is on screen, or when already at the top, where show can
    // bring it into view; otherwise the view moves up one line first.
    if ((prev != -1) && ((isVisible(prev)) || (this.top == 0)))
      _doIV(prev);
    else if (this.top > 0)
    {
      this.top -= 1;
      if ((prev != -1) && (isVisible(prev)))
        this.selected = prev;
    }
  }

  public void _tryvV()
  {
    if (this.nick != null)
    {
      stepLetter(-1);
      return;
    }
    int next = nextSelectable(this.selected, 1);
    // The last line already fits on screen, so there is nothing left to scroll down to; an empty
    // list counts as this case.
    boolean atEnd = (this.lines.size() == 0) || (isVisible(this.lines.size() - 1));
    if ((next != -1) && ((isVisible(next)) || (atEnd)))
      _doIV(next);
    else if (!atEnd)
    {
      // Text scrolls a line a press, and a line that comes into view is selected at once.
      this.top += 1;
      if ((next != -1) && (isVisible(next)))
        this.selected = next;
    }
  }

  public void _ifIV(int action)
  {
    if (this.nick != null)
    {
      // FIRE or OK returns the nick to the screen that asked for it.
      if (action == 1)
        this.micro.menu.setScreen(this.parent, false);
      else
        this.cursor = (this.cursor + (action == 2 ? 1 : 2)) % 3;
      return;
    }
    if (this.selected != -1)
      ((MenuItem)this.lines.elementAt(this.selected)).handleAction(action);
  }

  public void _aGraphicsV(Graphics graphics)
  {
    Font titleFont = titleFont();
    int width = this.micro.canvas.getWidth();
    drawText(graphics, titleFont, this.title, (width - titleFont.stringWidth(this.title)) / 2, 2, false);
    int y = titleTop();
    if (this.nick != null)
    {
      Font large = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
      int step = large.charWidth('W') + 6;
      int x = (width - 3 * step) / 2;
      for (int k = 0; k < 3; k++)
        drawText(graphics, large, String.valueOf((char)this.nick[k]), x + k * step + 3, y + 4, k == this.cursor);
      return;
    }
    // Stops once y passes the canvas height, so a line that is only partly on screen is still
    // drawn.
    for (int k = this.top; (k < this.lines.size()) && (y < this.micro.canvas.getHeight()); k++)
    {
      MenuItem line = (MenuItem)this.lines.elementAt(k);
      line.paint(graphics, this.textX, y, k == this.selected);
      y += line.getHeight();
    }
  }

  static void drawText(Graphics graphics, Font font, String text, int x, int y, boolean selected)
  {
    graphics.setFont(font);
    if (selected)
    {
      graphics.setColor(0x3366CC);
      graphics.fillRect(x - 2, y, font.stringWidth(text) + 4, font.getHeight() + 2);
      graphics.setColor(0xFFFFFF);
    }
    else
      graphics.setColor(0x000000);
    graphics.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
  }

  private static Font titleFont()
  {
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  }

  private int titleTop()
  {
    return titleFont().getHeight() + 6;
  }

  private void stepLetter(int step)
  {
    // Wraps within A..Z, and the +26 keeps the remainder from going negative: 'Z' with +1 gives
    // (25+1+26)%26 = 0, which is 'A', and 'A' with -1 gives 25, which is 'Z'.
    this.nick[this.cursor] = (byte)('A' + ((this.nick[this.cursor] - 'A' + step + 26) % 26));
  }

  private int nextSelectable(int from, int step)
  {
    for (int k = from + step; (k >= 0) && (k < this.lines.size()); k += step)
      if (((MenuItem)this.lines.elementAt(k)).isSelectable())
        return k;
    return -1;
  }

  private boolean isVisible(int index)
  {
    if (index < this.top)
      return false;
    int bottom = titleTop();
    // Adds the title's space to the heights of the lines from top through index; the line counts
    // as visible only if this total fits the canvas height.
    for (int k = this.top; k <= index; k++)
      bottom += ((MenuItem)this.lines.elementAt(k)).getHeight();
    return bottom <= this.micro.canvas.getHeight();
  }

  // Scrolls the least that shows the line.
  private void show(int index)
  {
    if (index < this.top)
      this.top = index;
    // Moves top down one line at a time, never past the line itself.
    while ((this.top < index) && (!isVisible(index)))
      this.top += 1;
  }
}
