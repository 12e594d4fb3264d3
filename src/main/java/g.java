import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A line with a value: a plain button, a "+"/"-" setting or a choice from a list of options,
// with an unlock limit above which the options are shown locked.
public class g
  implements MenuItem, ItemListener
{
  private String label;
  private int value;
  private ItemListener listener;
  private String[] options;
  private boolean onOff;
  private Micro micro;
  private e parent;
  private boolean button;
  private int limit;
  private boolean fired;
  private e list;

  public g(String label, int value, ItemListener listener, String[] options, boolean onOff, Micro micro, e parent, boolean button)
  {
    this.label = label;
    this.value = value;
    this.listener = listener;
    this.options = options;
    this.onOff = onOff;
    this.micro = micro;
    this.parent = parent;
    this.button = button;
    // Every option starts unlocked: the limit is the last index.
    this.limit = _elsevI();
  }

  public int _gotovI()
  {
    return this.value;
  }

  // Past the last option the value wraps to the first.
  public void _forIV(int value)
  {
    // Example: with three options, 3 becomes 0.
    this.value = value > _elsevI() ? 0 : value;
  }

  public int _elsevI()
  {
    // Without options the last index is 0, so stepping keeps the value at 0.
    return this.options == null ? 0 : this.options.length - 1;
  }

  public int _nullvI()
  {
    return this.limit;
  }

  public void _doIV(int limit)
  {
    this.limit = limit;
  }

  public void _aaStringV(String[] options)
  {
    this.options = options;
  }

  public String[] _casevaString()
  {
    return this.options;
  }

  public void _aStringV(String label)
  {
    this.label = label;
  }

  public void _ifeV(e parent)
  {
    this.parent = parent;
  }

  public boolean _charvZ()
  {
    return this.fired;
  }

  // A button answers FIRE alone; a value line steps with RIGHT and LEFT and tells every action.
  public void handleAction(int action)
  {
    // Whether the last action was FIRE, read back through _charvZ.
    this.fired = (action == 1);
    if (this.button)
    {
      if (this.fired)
        this.listener.onItemSelected(this);
      return;
    }
    if (action == 2)
      _forIV(this.value + 1);
    else if (action == 3)
      this.value = this.value > 0 ? this.value - 1 : _elsevI();
    // The listener is told on FIRE too, with the value unchanged.
    this.listener.onItemSelected(this);
  }

  // The list screen of the options, built anew so it shows the current options and limit.
  public e _ave()
  {
    _bytevV();
    return this.list;
  }

  public void _bytevV()
  {
    this.list = new e(this.label, this.micro, this.parent, null);
    for (int k = 0; k <= _elsevI(); k++)
      this.list._ajV(new g(optionText(k), k, this, null, false, this.micro, this.parent, true));
  }

  // A line of the list screen was chosen: its value is the option's index.
  public void onItemSelected(MenuItem item)
  {
    this.value = ((g)item)._gotovI();
    // Cleared, so a choice from the list does not read as FIRE.
    this.fired = false;
    this.listener.onItemSelected(this);
    this.micro.menu.setScreen(this.parent, true);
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
    String text = this.label;
    if (this.options != null)
      text = new StringBuffer().append(this.label).append(this.onOff ? " " : ": ").append(optionText(this.value)).toString();
    e.drawText(graphics, Font.getDefaultFont(), text, x, y, selected);
  }

  private String optionText(int index)
  {
    // Options above the limit get the locked mark added to their text.
    if (index > this.limit)
      return new StringBuffer().append(this.options[index]).append(" (закрыто)").toString();
    return this.options[index];
  }
}
