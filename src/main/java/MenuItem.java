import javax.microedition.lcdui.Graphics;

// A line of a menu screen. Actions: 1 FIRE, 2 RIGHT, 3 LEFT.
public interface MenuItem
{
  int getHeight();

  boolean isSelectable();

  void paint(Graphics graphics, int x, int y, boolean selected);

  void handleAction(int action);
}
