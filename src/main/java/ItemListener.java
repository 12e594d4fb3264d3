// Told by a line when it takes an action. GameMenu listens to its value lines, and a value line
// to the lines of its own list screen.
public interface ItemListener
{
  /**
   * Given the line that acted; g casts it back to read its value.
   */
  void onItemSelected(MenuItem item);
}
