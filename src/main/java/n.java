/*
 * A menu line that can be selected and draws its label in the default font. Action 1 switches the
 * menu to the target screen that the line holds.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A line that opens another screen.
public class n
  implements MenuItem
{
  private String label;
  private e target;
  private GameMenu menu;

  public n(String label, e target, GameMenu menu)
  {
    this.label = label;
    this.target = target;
    this.menu = menu;
  }

  public int getHeight()
  {
    return Font.getDefaultFont().getHeight() + 2;
  }

  public boolean isSelectable()
  {
    return true;
  }

  public void paint(Graphics graphics, int x, int y, boolean selected)
  {
    e.drawText(graphics, Font.getDefaultFont(), this.label, x, y, selected);
  }

  public void handleAction(int action)
  {
    // Any other action code falls through and does nothing.
    if (action == 1)
      this.menu.setScreen(this.target, false);
  }
}
