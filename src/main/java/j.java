import javax.microedition.lcdui.Graphics;

// A line of a menu screen. Actions: 1 FIRE, 2 RIGHT, 3 LEFT.
public interface j
{
  int getHeight();

  boolean isSelectable();

  void paint(Graphics graphics, int x, int y, boolean selected);

  void _aIV(int action);
}
