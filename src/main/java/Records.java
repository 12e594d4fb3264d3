import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Best times of one chapter: the top three per motorcycle, kept in that chapter's RecordStore.
public class Records
{
  // Bytes per motorcycle in the record: a count, then three places of a 3-byte nick and an
  // 8-byte time.
  private static final int MOTORCYCLE_SIZE = 1 + 3 * (3 + 8);
  /**
   * Four motorcycles of 34 bytes each: 136 bytes.
   */
  private static final int RECORD_SIZE = 4 * MOTORCYCLE_SIZE;

  private byte[][][] nicks;
  private long[][] times;
  // Filled places per motorcycle. Places at and after the count are empty.
  private int[] counts;
  // Store name of the open chapter, null while none is open.
  private String storeName;

  public Records()
  {
    this.nicks = new byte[4][3][3];
    this.times = new long[4][3];
    this.counts = new int[4];
    this.storeName = null;
  }

  /**
   * Opens the chapter's records. A chapter without a store has no records, and the store is not
   * made here, since countSaves counts every store as a finished chapter.
   */
  public void open(int difficulty, int chapter)
  {
    close();
    // The name starts with the difficulty digit, which is what countSaves looks for.
    this.storeName = new StringBuffer().append(difficulty).append("-").append(chapter).toString();
    RecordStore store = null;
    byte[] data = null;
    try
    {
      // With false a missing store throws, data stays null and the chapter reads as empty.
      store = RecordStore.openRecordStore(this.storeName, false);
      // Record ids start at 1, and the store only ever holds that one record.
      if (store.getNumRecords() > 0)
        data = store.getRecord(1);
    }
    catch (RecordStoreException ex)
    {
    }
    // Closed whether or not the read succeeded.
    if (store != null)
      try
      {
        store.closeRecordStore();
      }
      catch (RecordStoreException ex)
      {
      }
    // A record of another size is ignored whole, so the chapter reads as empty.
    if ((data == null) || (data.length != RECORD_SIZE))
      return;
    int p = 0;
    for (int m = 0; m < 4; m++)
    {
      int count = data[p++];
      // A count outside 0..3 reads as no places.
      this.counts[m] = ((count >= 0) && (count <= 3)) ? count : 0;
      for (int k = 0; k < 3; k++)
      {
        System.arraycopy(data, p, this.nicks[m][k], 0, 3);
        p += 3;
        long time = 0L;
        for (int b = 0; b < 8; b++)
          time = (time << 8) | (data[p++] & 0xFF);
        this.times[m][k] = time;
      }
    }
  }

  public void close()
  {
    for (int m = 0; m < 4; m++)
      this.counts[m] = 0;
    this.storeName = null;
  }

  /**
   * Returns the place 0..2 the time would take, fastest first, or -1. A tie goes after the older
   * time, so a time equal to the third one does not place.
   */
  public int getPlace(int motorcycle, long time)
  {
    int count = this.counts[motorcycle];
    for (int k = 0; k < count; k++)
      if (time < this.times[motorcycle][k])
        return k;
    return (count < 3) ? count : -1;
  }

  public void add(int motorcycle, byte[] nick, long time)
  {
    int place = getPlace(motorcycle, time);
    if (place < 0)
      return;
    byte[][] placeNicks = this.nicks[motorcycle];
    long[] placeTimes = this.times[motorcycle];
    // The third nick array is reused for the new place, and the slowest time drops out.
    byte[] freed = placeNicks[2];
    // Moves the places from the new one to the second down by one, dropping the old third.
    for (int k = 2; k > place; k--)
    {
      placeNicks[k] = placeNicks[k - 1];
      placeTimes[k] = placeTimes[k - 1];
    }
    placeNicks[place] = freed;
    // The given nick is copied, so later changes to that array leave the record alone.
    System.arraycopy(nick, 0, freed, 0, 3);
    placeTimes[place] = time;
    // The count never goes past 3.
    if (this.counts[motorcycle] < 3)
      this.counts[motorcycle]++;
  }

  /**
   * Writes the open chapter into its store, making it. GameMenu calls this after every finished
   * ride, which is how a finished chapter gets its store. A failed write leaves the old data.
   */
  public void save()
  {
    if (this.storeName == null)
      return;
    // Empty places are written too, so the record always has RECORD_SIZE bytes and open accepts
    // it.
    byte[] data = new byte[RECORD_SIZE];
    int p = 0;
    for (int m = 0; m < 4; m++)
    {
      data[p++] = (byte)this.counts[m];
      for (int k = 0; k < 3; k++)
      {
        System.arraycopy(this.nicks[m][k], 0, data, p, 3);
        p += 3;
        for (int b = 7; b >= 0; b--)
          data[p++] = (byte)(this.times[m][k] >>> (b * 8));
      }
    }
    RecordStore store = null;
    try
    {
      store = RecordStore.openRecordStore(this.storeName, true);
      // The first write adds record 1, and later writes overwrite it.
      if (store.getNumRecords() == 0)
        store.addRecord(data, 0, RECORD_SIZE);
      else
        store.setRecord(1, data, 0, RECORD_SIZE);
    }
    catch (RecordStoreException ex)
    {
    }
    if (store != null)
      try
      {
        store.closeRecordStore();
      }
      catch (RecordStoreException ex)
      {
      }
  }

  /**
   * Gives the three places as nick and time, e.g. "AAA 01:05.43", with null for empty places.
   */
  public String[] getTimes(int motorcycle)
  {
    String[] lines = new String[3];
    for (int k = 0; k < this.counts[motorcycle]; k++)
    {
      StringBuffer line = new StringBuffer();
      // Nicks are single-byte letters, so each byte is taken as a char.
      for (int c = 0; c < 3; c++)
        line.append((char)(this.nicks[motorcycle][k][c] & 0xFF));
      // formatTime's leading space separates the nick from the time.
      lines[k] = line.append(formatTime(this.times[motorcycle][k])).toString();
    }
    return lines;
  }

  /**
   * Same text as GameMenu's formatTime: hundredths of a second as " MM:SS.hh", with a leading
   * space and minutes not capped at 59. Example: 6543 gives " 01:05.43".
   */
  public static String formatTime(long hundredths)
  {
    // Example: 6543 gives 65 seconds and 43 hundredths, shown as 1 minute and 5 seconds.
    int seconds = (int)(hundredths / 100L);
    int rest = (int)(hundredths % 100L);
    StringBuffer text = new StringBuffer(" ");
    // Minutes of 100 or more print as they are, with three digits.
    if (seconds / 60 < 10)
      text.append("0");
    text.append(seconds / 60).append(":");
    if (seconds % 60 < 10)
      text.append("0");
    text.append(seconds % 60).append(".");
    if (rest < 10)
      text.append("0");
    return text.append(rest).toString();
  }

  /**
   * Deletes every chapter's store, that is every store whose name starts with a digit.
   * GDTRStates, GameMenu's settings, stays.
   */
  public void deleteAll()
  {
    close();
    // Null when the MIDlet has no stores.
    String[] names = RecordStore.listRecordStores();
    if (names == null)
      return;
    for (int k = 0; k < names.length; k++)
      if ((names[k].length() > 0) && (names[k].charAt(0) >= '0') && (names[k].charAt(0) <= '9'))
        try
        {
          // A store that fails to delete is passed over and the rest still go.
          RecordStore.deleteRecordStore(names[k]);
        }
        catch (RecordStoreException ex)
        {
        }
  }
}
