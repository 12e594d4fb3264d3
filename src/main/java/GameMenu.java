/*
 * Builds and runs the game's menu system on the canvas, and keeps the player's settings, unlock
 * progress, nick and lap records in one 19-byte record in the "GDTRStates" record store. Setup
 * takes seven initStage calls that must come in order: open the store, load the saved record,
 * apply the saved settings, build screens and items, fill them, and finally show the main menu.
 * openScreen picks a screen and then runs a blocking loop that steps and repaints the ride and the
 * menu until the menu is left or closed. Choices arrive in onItemSelected and key or soft-key
 * input in handleGameAction and commandAction. Every screen change goes through setScreen, which
 * also attaches the Back command. saveProgress copies item states into saveBuffer and writes it to
 * the store; closeStore does the same and then ends the menu loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Game state, records, difficulty selection, and menu UI.
public class GameMenu
  implements ItemListener, Runnable
{
  /**
   * The owning MIDlet; the menu reaches the canvas, the ride, the chapter table and the switch
   * between menu and game through it.
   */
  private Micro micro;

  private e mainMenu;

  private e gameMenu;
  private e chapterMenu;
  private e difficultyMenu;
  private e motorcycleMenu;

  private e settingsMenu;
  private e aboutMenu;
  private e helpMenu;

  private e eraseMenu;
  private e resetMenu;

  private e descVeryHardMenu;
  private e descMidMenu;
  private e descHardMenu;

  /**
   * Screen that paint draws and input goes to. Setting it to null ends the openScreen loop, and
   * afterwards Micro.running is cleared.
   */
  public e currentScreen;
  private e pauseMenu;

  private n newGameItem;
  private n settingsItem;
  private n helpItem;
  private n aboutItem;
  private g exitGameItem;

  private n recordsItem;
  private e recordsMenu;

  private g startItem;
  private n deleteRecordsItem;

  private n fullResetItem;
  private n midTracksItem;
  private n hardTracksItem;
  private n veryHardTracksItem;
  private g yesItem;
  private g noItem;
  private g threeDItem;
  private g shadowsItem;
  private g gordonItem;
  private g viewItem;
  private g motorcycleSoundItem;
  private g controlsItem;
  private g joystickItem;

  private g difficultyItem;
  private g chapterItem;
  private g motorcycleItem;

  private e whatToDoMenu;
  private n whatToDoItem;
  private e nickMenu;
  private e resultMenu;
  private g trackResumeItem;
  private g restartChapterItem;

  private Command okCommand;
  private Command backCommand;
  private g okItem;
  private g backItem;

  h linkItem;


  private g backToMenuItem;
  private g exitToMenuItem;

  private g continueItem;
  private g nickItem;

  private Alert alert;
  /**
   * Set by finishRun when the finished chapter index equals the chapter item's _elsevI() value. It
   * decides whether the result screen offers the next track or the unlock messages.
   */
  private boolean chapterCleared;
  private Image backgroundImage;
  /**
   * Set when a ride is started or openScreen(0) returns to the main menu; consumeGameRequest reads
   * it and clears it.
   */
  private boolean gameRequested;
  private long startTime;
  /**
   * Last run time given to setRunTime; formatTime reads it as hundredths of a second. Stage 1 sets
   * it to -1.
   */
  private long runTime;
  private int runSeconds;
  private int runHundredths;
  private String timeText;
  private boolean hasPointer;
  /**
   * Three-byte player nick, saved at offsets 16 to 18 of saveBuffer and replaced from nickMenu
   * each time the result screen is shown.
   */
  private byte[] nick;
  /**
   * True only while the record store is open. Writes into saveBuffer and to the store are skipped
   * while it is false.
   */
  private boolean storeOpen;
  /**
   * Saved state, 19 bytes: 0 3D, 1 shadows, 2 the gordon setting, 3 motorcycle sound, 4 view, 5
   * motorcycle limit, 6 difficulty limit, 7 to 9 chapter unlocks for difficulties 0 to 2, 10
   * difficulty, 11 chapter, 12 motorcycle, 13 joystick, 14 controls, 15 spare, 16 to 18 nick. A
   * byte of -127 means unset.
   */
  private byte[] saveBuffer;
  private Records records;
  /**
   * Snapshot of the difficulty and chapter of the ride in progress, taken when the pause or result
   * screen opens. Exit, restart and the resume label use it to restore or name that chapter.
   */
  private int savedDifficulty;
  private int savedChapter;
  /**
   * Chapter limit per difficulty, indexed by difficulty. The default paths set entries 0 to 5,
   * only entries 0 to 2 are saved, and finishRun raises the entry of the finished difficulty.
   */
  byte[] chapterUnlocks;
  byte unlockedMotorcycle;
  byte unlockedDifficulty;
  /**
   * Last chapter chosen for each of the three difficulties. It is put back into the chapter item
   * whenever the difficulty changes or the game menu opens.
   */
  int[] savedChapters;
  String[][] chapterNames;
  String[] motorcycleNames;
  String[] motorcycleNamesAll;
  private RecordStore store;
  /**
   * -1 until a record exists. While it is -1, saveProgress adds a new record and keeps its id;
   * after that it overwrites that record.
   */
  private int recordId;
  /**
   * Monitor that the menu loop waits on between frames while a ride scene is shown.
   */
  private Object lock;
  private h blankItemHolder;
  /**
   * Motorcycle index shown on the records screen; LEFT and RIGHT move it between 0 and the
   * motorcycle item's _nullvI() value.
   */
  public int recordIndex;
  /**
   * The settings bytes below are filled in stage 3 and become the items' starting values; 0
   * selects the first label, which for on/off items is "+".
   */
  private byte threeD;
  private byte shadows;
  private byte gordon;
  private byte motorcycleSound;
  private byte controls;
  private byte view;
  private byte chapter;
  private byte difficulty;
  private byte motorcycle;
  private byte joystick;
  private byte spare;
  private String[] difficultyNames;
  private String[] onOffLabels;
  private String[] controlLabels;
  /**
   * When true, paint draws nothing; setScreen and openScreen clear it.
   */
  public boolean hideScreen;

  /**
   * Only sets defaults. Most methods use fields that are created in initStage, so they depend on
   * stages 1 to 7 having run first.
   */
  public GameMenu(Micro micro)
  {
    this.savedChapters = new int[] { 0, 0, 0 };
    this.difficultyNames = new String[] { "Средний", "Сложный", "Очень сложный" };

    this.chapterUnlocks = new byte[10];
    this.unlockedMotorcycle = 0;
    this.unlockedDifficulty = 0;
    this.motorcycleNames = new String[3];
    this.recordId = -1;
    this.savedDifficulty = 0;
    this.savedChapter = 0;
    this.chapterCleared = false;
    this.gameRequested = false;
    this.hasPointer = false;

    this.recordIndex = 0;


    this.startTime = 0L;



    this.threeD = 0;
    this.shadows = 0;
    this.gordon = 0;
    this.motorcycleSound = 0;
    this.controls = 0;
    this.view = 0;
    this.chapter = 0;
    this.difficulty = 0;
    this.motorcycle = 0;
    this.joystick = 0;
    this.spare = 0;
    this.onOffLabels = null;
    this.controlLabels = null;
    this.blankItemHolder = null;
    this.hideScreen = false;
    this.alert = null;

    this.micro = micro;

    // Holder item with an empty label, created here so that it exists before initStage runs.
    this.blankItemHolder = new h("", micro);
  }

  /**
   * Setup is split into seven stages, and each stage uses what the earlier ones created. Stage 1
   * opens storage, stage 2 loads the saved record, stage 3 applies the settings, and stages 4 to 7
   * build the menus and end on the main menu. Any other stage number does nothing.
   */
  public void initStage(int stage)
  {
    switch (stage)
    {
    case 1:
      this.lock = new Object();
      // Read once here; it decides whether a joystick item exists at all.
      this.hasPointer = this.micro.canvas.hasPointerEvents();
      // Default nick, kept when the save has no nick.
      this.nick = new byte[] { 65, 65, 65 };
      this.onOffLabels = new String[] { "+", "-" };
      this.controlLabels = new String[] { "1", "2", "3" };
      this.records = new Records();
      this.runTime = -1L;
      this.runSeconds = -1;
      this.runHundredths = -1;
      this.timeText = null;
      this.storeOpen = false;
      // Every byte starts as -127, so each one reads as unset until a stored record is copied over
      // it.
      this.saveBuffer = new byte[19];
      for (int i = 0; i < 19; i++)
        this.saveBuffer[i] = -127;
      try
      {
        // Passing true creates the store on first run. If opening fails, storeOpen stays false and
        // the game runs without saving.
        this.store = RecordStore.openRecordStore("GDTRStates", true);
        this.storeOpen = true;
      }
      catch (RecordStoreException ex)
      {
        this.storeOpen = false;
      }
      break;
    case 2:
      byte[] savedRecord;
      byte[] savedNick;
      this.recordId = -1;
      RecordEnumeration enumeration;
      // Stage 1 could not open the store, so there is nothing to read.
      if (!this.storeOpen)
        break;
      try
      {
        // Null filter and comparator enumerate every record in store order; the enumeration is not
        // kept updated.
        enumeration = this.store.enumerateRecords(null, null, false);
      }
      catch (RecordStoreNotOpenException ex)
      {
        break;
      }
      // Only the first record is read; an empty store leaves the -127 defaults in place.
      if (enumeration.numRecords() > 0)
      {
        try
        {
          // nextRecord moves the enumeration forward, so it is reset and nextRecordId is read to
          // get the id of that same first record, which saveProgress later overwrites.
          savedRecord = enumeration.nextRecord();
          enumeration.reset();
          this.recordId = enumeration.nextRecordId();
        }
        catch (RecordStoreException ex)
        {
          enumeration.destroy();
          break;
        }
        // A record longer than 19 bytes is ignored and the defaults stay; a shorter one fills only
        // the start of the buffer.
        if (savedRecord.length <= 19)
          System.arraycopy(savedRecord, 0, this.saveBuffer, 0, savedRecord.length);
      }
      enumeration.destroy();
      // readSlice returns the nick bytes with -1 in the first byte when unset, so a saved nick
      // replaces the default only when one was stored.
      savedNick = readSlice(16, (byte)-1);
      if ((savedNick != null) && (savedNick[0] != -1))
      {
        for (int k = 0; k < 3; k++)
          this.nick[k] = savedNick[k];
      }
      // The nick "RKE" unlocks every motorcycle and chapter.
      if ((this.nick[0] == 82) && (this.nick[1] == 75) && (this.nick[2] == 69))
      {
        // Each chapter limit becomes the last index of that difficulty's name list; a difficulty
        // with 8 chapter names gets limit 7.
        this.unlockedMotorcycle = 3;
        this.unlockedDifficulty = 2;
        this.chapterUnlocks[0] = (byte)(this.micro.chapters.names[0].length - 1);
        this.chapterUnlocks[1] = (byte)(this.micro.chapters.names[1].length - 1);
        this.chapterUnlocks[2] = (byte)(this.micro.chapters.names[2].length - 1);
        this.chapterUnlocks[3] = (byte)(this.micro.chapters.names[3].length - 1);
        this.chapterUnlocks[4] = (byte)(this.micro.chapters.names[4].length - 1);
        this.chapterUnlocks[5] = (byte)(this.micro.chapters.names[5].length - 1);
      }
      else
      {
        // Default progress: motorcycle limit 0, difficulty limit 1, and chapter 0 open in each
        // difficulty.
        this.unlockedMotorcycle = 0;
        this.unlockedDifficulty = 1;
        this.chapterUnlocks[0] = 0;
        this.chapterUnlocks[1] = 0;
        this.chapterUnlocks[2] = 0;
        this.chapterUnlocks[3] = 0;
        this.chapterUnlocks[4] = 0;
        this.chapterUnlocks[5] = 0;
      }
      break;
    case 3:
      // Each setting takes its saved byte, or keeps its current value when that byte is -127.
      this.threeD = readSavedByte(0, this.threeD);
      this.shadows = readSavedByte(1, this.shadows);
      this.gordon = readSavedByte(2, this.gordon);
      this.motorcycleSound = readSavedByte(3, this.motorcycleSound);
      this.controls = readSavedByte(14, this.controls);
      this.view = readSavedByte(4, this.view);
      this.chapter = readSavedByte(11, this.chapter);

      this.difficulty = readSavedByte(10, this.difficulty);

      this.motorcycle = readSavedByte(12, this.motorcycle);
      this.spare = readSavedByte(15, this.spare);
      // The loaded selection also becomes the snapshot used by restart and exit.
      this.savedDifficulty = this.difficulty;
      this.savedChapter = this.chapter;
      // The joystick byte is read only on pointer devices, matching saveProgress, which writes it
      // only there.
      if (this.hasPointer)
        this.joystick = readSavedByte(13, this.joystick);
      // With the unlock nick, stage 2's full limits stand and the saved limits are not read.
      if ((this.nick[0] != 82) || (this.nick[1] != 75) || (this.nick[2] != 69))
      {
        this.unlockedMotorcycle = readSavedByte(5, this.unlockedMotorcycle);
        this.unlockedDifficulty = readSavedByte(6, this.unlockedDifficulty);
        for (int k = 0; k < 3; k++)
          this.chapterUnlocks[k] = readSavedByte(7 + k, this.chapterUnlocks[k]);
      }
      // savedChapters has three entries, so a saved difficulty outside 0 to 2 throws here and
      // resets difficulty and chapter to 0.
      try
      {
        this.savedChapters[this.difficulty] = this.chapter;
      }
      catch (ArrayIndexOutOfBoundsException ex)
      {
        this.difficulty = 0;
        this.chapter = 0;
        this.savedChapters[this.difficulty] = this.chapter;
      }
      // A setting of 0 means on, since index 0 of onOffLabels is "+".
      Chapters.threeD = (this.threeD == 0);
      Chapters.shadows = (this.shadows == 0);
      this.micro.ride.setLookAhead(this.view == 0);
      this.micro.canvas.setControls(this.controls);
      this.micro.canvas.setJoystick(this.joystick == 0);
      String[] shortNames = { "100 л.с.", "170 л.с.", "210 л.с." };
      this.motorcycleNamesAll = new String[] { "100 л.с.", "170 л.с", "210 л.с", "320 л.с." };
      this.chapterNames = this.micro.chapters.names;
      // The fourth motorcycle name is offered only once unlockedMotorcycle reaches 3.
      if (this.unlockedMotorcycle < 3)
        this.motorcycleNames = shortNames;
      else
        this.motorcycleNames = this.motorcycleNamesAll;
      // The records screen starts on the saved motorcycle.
      this.recordIndex = this.motorcycle;
      break;
    case 4:
      this.mainMenu = new e("HALF - LIFE", this.micro, null, null);
      this.gameMenu = new e("", this.micro, this.mainMenu, null);
      this.settingsMenu = new e("Настройки", this.micro, this.mainMenu, null);
      this.aboutMenu = new e("О игре", this.micro, this.mainMenu, null);
      this.helpMenu = new e("Прохождения", this.micro, this.mainMenu, null);

      // These items are shared between screens; onItemSelected tells them apart by object
      // identity.
      this.backItem = new g("Назад", 0, this, null, false, this.micro, this.mainMenu, true);

      this.backToMenuItem = new g("Назад в Меню", 0, this, null, false, this.micro, this.mainMenu, true);


      this.continueItem = new g("Продолжить игру", 0, this, null, false, this.micro, this.mainMenu, true);

      this.exitToMenuItem = new g("Выйти в меню", 0, this, null, false, this.micro, this.mainMenu, true);

      // The link label is left empty when it would not fit beside the about menu's text margin.
      if (this.aboutMenu.textX + Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("") >= getScreenWidth())
        this.linkItem = new h("", this.micro);
      else
        this.linkItem = new h("http://profile.example/", this.micro);
      this.linkItem._ifFontV(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
      this.recordsMenu = new e("Рекорды", this.micro, this.gameMenu, null);

      this.resultMenu = new e("Прошёл!", this.micro, this.gameMenu, null);
      break;
    case 5:
      // Stage 5 needs the screens from stage 4 and the difficulty, chapterNames and
      // motorcycleNames from stage 3.
      this.pauseMenu = new e(" ", this.micro, this.gameMenu, null);
      // nickMenu gets the nick array; setScreen reads the edited nick back with _ifvaB when the
      // result screen opens.
      this.nickMenu = new e("Твой ник ", this.micro, this.resultMenu, this.nick);

      this.eraseMenu = new e("Стереть?", this.micro, this.settingsMenu, null);
      this.resetMenu = new e("Сброс?", this.micro, this.eraseMenu, null);

      this.newGameItem = new n("Новая игра", this.gameMenu, this);

      this.settingsItem = new n("Настройки", this.settingsMenu, this);
      this.helpItem = new n("Помощь", this.helpMenu, this);
      this.aboutItem = new n("О игре", this.aboutMenu, this);
      this.exitGameItem = new g("Выйти из игры", 0, this, null, false, this.micro, this.mainMenu, true);
      this.mainMenu._ajV(this.newGameItem);
      this.mainMenu._ajV(this.settingsItem);
      this.mainMenu._ajV(this.helpItem);
      this.mainMenu._ajV(this.aboutItem);
      this.mainMenu._ajV(this.exitGameItem);
      // Selections start from the stage 3 values, and the chapter item lists the chapter names of
      // the loaded difficulty.
      this.difficultyItem = new g("Сложность", this.difficulty, this, this.difficultyNames, false, this.micro, this.gameMenu, false);
      this.chapterItem = new g("Глава", this.savedChapters[this.difficulty], this, this.chapterNames[this.difficulty], false, this.micro, this.gameMenu, false);
      this.motorcycleItem = new g("Мотоцикл мощности", this.motorcycle, this, this.motorcycleNames, false, this.micro, this.gameMenu, false);
      // The chapter limit comes from chapterUnlocks for the current difficulty; an index outside
      // the array falls back to 0.
      try
      {
        this.chapterItem._doIV(this.chapterUnlocks[this.difficulty]);
      }
      catch (ArrayIndexOutOfBoundsException ex)
      {
        this.chapterItem._doIV(0);
      }
      this.difficultyItem._doIV(this.unlockedDifficulty);
      this.motorcycleItem._doIV(this.unlockedMotorcycle);

      this.recordsItem = new n("Рекорды", this.recordsMenu, this);

      this.recordsMenu._ajV(this.backItem);

      this.startItem = new g("Начать игру", 0, this, null, false, this.micro, this.mainMenu, true);
      this.gameMenu._ajV(this.startItem);
      this.gameMenu._ajV(this.difficultyItem);
      this.gameMenu._ajV(this.chapterItem);
      this.gameMenu._ajV(this.motorcycleItem);
      this.gameMenu._ajV(this.recordsItem);
      this.gameMenu._ajV(this.backToMenuItem);
      // The joystick item is created only on pointer devices, and every call made on it later is
      // behind the same hasPointer check.
      if (this.hasPointer)
        this.joystickItem = new g("Джойстик (не рабочий)", this.joystick, this, this.onOffLabels, true, this.micro, this.settingsMenu, false);
      this.threeDItem = new g("3D", this.threeD, this, this.onOffLabels, true, this.micro, this.settingsMenu, false);
      this.shadowsItem = new g("Тени", this.shadows, this, this.onOffLabels, true, this.micro, this.settingsMenu, false);
      this.gordonItem = new g("Гордон", this.gordon, this, this.onOffLabels, true, this.micro, this.settingsMenu, false);
      this.motorcycleSoundItem = new g("Мотоцикл", this.motorcycleSound, this, this.onOffLabels, true, this.micro, this.settingsMenu, false);
      // Controls cycles through three numbered labels and, unlike the on/off items, passes false
      // for the boolean argument.
      this.controlsItem = new g("Управление", this.controls, this, this.controlLabels, false, this.micro, this.settingsMenu, false);
      this.viewItem = new g("Осмотр", this.view, this, this.onOffLabels, true, this.micro, this.settingsMenu, false);

      this.deleteRecordsItem = new n("Удалить рекорды", this.eraseMenu, this);
      break;
    case 6:
      if (this.hasPointer)
        this.settingsMenu._ajV(this.joystickItem);
      this.settingsMenu._ajV(this.threeDItem);
      this.settingsMenu._ajV(this.shadowsItem);
      this.settingsMenu._ajV(this.gordonItem);
      this.settingsMenu._ajV(this.motorcycleSoundItem);
      this.settingsMenu._ajV(this.controlsItem);
      this.settingsMenu._ajV(this.viewItem);
      this.settingsMenu._ajV(this.deleteRecordsItem);
      this.settingsMenu._ajV(this.backItem);
      // One yes item and one no item serve both eraseMenu and resetMenu; onItemSelected tells them
      // apart by the current screen.
      this.noItem = new g("Нет", 0, this, null, false, this.micro, this.mainMenu, true);
      this.yesItem = new g("Да", 0, this, null, false, this.micro, this.mainMenu, true);

      this.fullResetItem = new n("Полный сброс игры", this.resetMenu, this);
      addTexts(this.eraseMenu, "Внимание! Ты уверен в своем действии? Уничтожатся все рекорды по времени прохождения глав.");

      addTexts(this.eraseMenu, "Ты хочешь удалить рекорды?");
      this.eraseMenu._ajV(this.noItem);
      this.eraseMenu._ajV(this.yesItem);
      this.eraseMenu._ajV(this.fullResetItem);
      addTexts(this.resetMenu, "Внимание, все главы и мотоциклы очистятся. Полный сброс закроет игру.");
      addTexts(this.resetMenu, "Ты хочешь сделать полный сброс?");
      this.resetMenu._ajV(this.noItem);
      this.resetMenu._ajV(this.yesItem);
      this.descMidMenu = new e("Описание", this.micro, this.helpMenu, null);

      this.midTracksItem = new n("Треки в среднем", this.descMidMenu, this);
      addTexts(this.descMidMenu, "Треки (а точнее главы) в среднем не очень тяжёлые, но пройти можно, если постараться. Самые лёгкие треки в этой сложности: BLACK_MESA_INBOUND, OFFICE_COMPLEX и (ну, для меня) ON_A_RAIL");
      this.descMidMenu._ajV(this.backItem);
      this.helpMenu._ajV(this.midTracksItem);
      this.descHardMenu = new e("Описание", this.micro, this.helpMenu, null);

      this.hardTracksItem = new n("Треки в сложном", this.descHardMenu, this);
      addTexts(this.descHardMenu, "А в этой сложности треки уже посложней, самые лёгкие треки: SURFACE_TENSION и FORGET_ABOUT_FREEMAN!");
      this.descHardMenu._ajV(this.backItem);
      this.helpMenu._ajV(this.hardTracksItem);
      this.descVeryHardMenu = new e("Описание", this.micro, this.helpMenu, null);

      this.veryHardTracksItem = new n("Треки в очень сложном", this.descVeryHardMenu, this);
      addTexts(this.descVeryHardMenu, "Но в этой сложности треки получились на славу. Самые лёгких треков в этой сложности нет, так что пробуйте, проходите. :)");
      this.descVeryHardMenu._ajV(this.backItem);
      this.helpMenu._ajV(this.veryHardTracksItem);

      this.whatToDoMenu = new e("А что делать-то?", this.micro, this.helpMenu, null);

      this.whatToDoItem = new n("Что делать-то?", this.whatToDoMenu, this);
      addTexts(this.whatToDoMenu, "Ну, это ж мод для Гравити! Под названием Gravity Half-Life by ModMaker. Просто тупо проходи треки (не треки, а главы точнее говоря) и когда ты пройдёшь одну сложность полностью, получишь новый мотоцикл с более мощным движком.");
      this.whatToDoMenu._ajV(this.backItem);
      this.helpMenu._ajV(this.whatToDoItem);
      break;
    case 7:
      // Stage 7 fills the about and pause screens, creates the commands and background, and must
      // run last because it shows the main menu.
      addTexts(this.aboutMenu, "\"Gravity Half-Life by ModMaker © 2012-2014");

      addTexts(this.aboutMenu, "Спасибо кампании Example Studio за эту замечательную игру! Сайт этой кампании: http://www.studio.example/. Благодарность Helper'у и его сайту: helper.example за помощь с залитым треком. Если вам понравилась игра, то пишите мне в ВК:");
      this.aboutMenu._ajV(this.linkItem);
      this.aboutMenu._ajV(this.backItem);

      // Labels start with chapter names from difficulty 0; openScreen and finishRun rewrite them
      // before they are seen.
      this.trackResumeItem = new g("Трэк:" + this.micro.chapters.getName(0, 1), 0, this, null, false, this.micro, this.mainMenu, true);
      this.restartChapterItem = new g("Заново главу:" + this.micro.chapters.getName(0, 0), 0, this, null, false, this.micro, this.mainMenu, true);

      this.pauseMenu._ajV(this.continueItem);
      this.pauseMenu._ajV(this.restartChapterItem);
      this.pauseMenu._ajV(this.settingsItem);
      this.pauseMenu._ajV(this.helpItem);
      this.pauseMenu._ajV(this.exitToMenuItem);
      this.okItem = new g("Ок", 0, this, null, false, this.micro, this.mainMenu, true);
      this.nickItem = new g("Ник - " + new String(this.nick), 0, this, null, false, this.micro, this.mainMenu, true);
      // Commands are only created here; addCommands and setScreen attach them to the canvas.
      this.okCommand = new Command("Ок", Command.OK, 1);
      this.backCommand = new Command("Назад", Command.BACK, 1);


      try
      {
        // The background is loaded from a jar resource; paint tiles it over the whole screen.
        this.backgroundImage = Image.createImage("/11.torrent");
      }
      catch (IOException ex)
      {
        // The 1x1 fallback keeps drawBackground's steps at least one pixel, so its loops still
        // end.
        this.backgroundImage = Image.createImage(1, 1);
      }
      // Shown once the background is there, since paint draws it.
      setScreen(this.mainMenu, false);
    }
  }

  /**
   * Appends to the screen, in order, each element of the array that h._aStringah returns for the
   * text.
   */
  private void addTexts(e menu, String text)
  {
    h[] lines = h._aStringah(text, this.micro);
    for (int i = 0; i < lines.length; i++)
      menu._ajV(lines[i]);
  }

  /**
   * Index of the selected difficulty, used by callers that start or score a run.
   */
  public int getDifficulty()
  {
    return this.difficultyItem._gotovI();
  }

  public int getChapter()
  {
    return this.chapterItem._gotovI();
  }

  /**
   * Returns true once per request and clears the flag, so a second call with no new request
   * returns false.
   */
  public boolean consumeGameRequest()
  {
    if (this.gameRequested)
    {
      this.gameRequested = false;
      return true;
    }
    return false;
  }

  /**
   * Builds the full result screen after a run: it stores the time under the chosen motorcycle,
   * lists the top times, raises the chapter, difficulty and motorcycle limits, and adds the next,
   * restart and exit items. It runs from the OK item, or directly from openScreen(2) when the run
   * does not place in the top three.
   */
  private void finishRun()
  {
    // The records were opened for this difficulty and chapter by openScreen(2); they are closed
    // further down, once the times are listed.
    this.records.add(this.motorcycleItem._gotovI(), this.nick, this.runTime);
    this.records.save();
    this.chapterCleared = false;
    this.resultMenu._forvV();
    this.resultMenu._ajV(new h("Время:" + this.timeText, this.micro));
    System.gc();
    // Null slots are skipped, but numbering keeps the slot index, so a gap in slot 2 still shows
    // the next entry as "3.".
    String[] topTimes = this.records.getTimes(this.motorcycleItem._gotovI());
    for (int k = 0; k < topTimes.length; k++)
      if (topTimes[k] != null)
        this.resultMenu._ajV(new h("" + (k + 1) + "." + topTimes[k], this.micro));
    this.records.close();
    int unlocked = -1;
    // When the chapter limit is not below the chapter just ridden, the code passes the larger of
    // the next index and the stored unlock to _doIV and stores the larger value back. Example:
    // chapter 2 finished with a stored unlock of 1 gives _doIV(3).
    if (this.chapterItem._nullvI() >= this.chapterItem._gotovI())
    {
      this.chapterItem._doIV(this.chapterItem._gotovI() + 1 >= this.chapterUnlocks[this.difficultyItem._gotovI()] ? this.chapterItem._gotovI() + 1 : this.chapterUnlocks[this.difficultyItem._gotovI()]);
      this.chapterUnlocks[this.difficultyItem._gotovI()] = (byte)this.chapterItem._nullvI() >= this.chapterUnlocks[this.difficultyItem._gotovI()] ? (byte)this.chapterItem._nullvI() : this.chapterUnlocks[this.difficultyItem._gotovI()];
    }
    // Finishing the chapter whose index equals _elsevI() counts as clearing the whole difficulty.
    if (this.chapterItem._gotovI() == this.chapterItem._elsevI())
    {
      this.chapterCleared = true;
      // Clearing difficulty d unlocks motorcycle d+1 unless it is already unlocked; the limit only
      // rises, and unlocked keeps the new index for the messages below.
      switch (this.difficultyItem._gotovI())
      {
      case 0:
        if (this.unlockedMotorcycle >= 1)
          break;
        unlocked = 1;
        this.unlockedMotorcycle = 1;
        this.motorcycleItem._doIV(this.unlockedMotorcycle);
        break;
      case 1:
        if (this.unlockedMotorcycle >= 2)
          break;
        unlocked = 2;
        this.unlockedMotorcycle = 2;
        this.motorcycleItem._doIV(this.unlockedMotorcycle);
        break;
      case 2:
        if (this.unlockedMotorcycle >= 3)
          break;
        unlocked = 3;
        this.unlockedMotorcycle = 3;
        // Difficulty 2 also switches the item to the four-name list, so the new fourth motorcycle
        // has a label.
        this.motorcycleItem._aaStringV(this.motorcycleNamesAll);
        this.motorcycleNames = this.motorcycleNamesAll;
        this.motorcycleItem._doIV(this.unlockedMotorcycle);
      }
      // The limit only rises, to the difficulty after the cleared one.
      this.difficultyItem._doIV(this.difficultyItem._gotovI() + 1 >= this.difficultyItem._nullvI() ? this.difficultyItem._gotovI() + 1 : this.difficultyItem._nullvI());
      // An entry of -1, which resetAll sets for entry 5, becomes 0, so the newly reached
      // difficulty opens its chapter 0.
      if (this.chapterUnlocks[this.difficultyItem._nullvI()] == -1)
        this.chapterUnlocks[this.difficultyItem._nullvI()] = 0;
    }
    // The count of finished tracks comes from the number of record stores whose names begin with
    // the difficulty index.
    int finished = countSaves(this.difficultyItem._gotovI());
    addTexts(this.resultMenu, new StringBuffer().append(finished).append(" из ").append(this.chapterNames[this.difficultyItem._gotovI()].length).append(" трэков в ").append(this.difficultyNames[this.difficultyItem._gotovI()]).append(" завершен.").toString());
    System.gc();
    // While the difficulty is not cleared, the next item names the chapter after the snapshot,
    // savedChapter + 1.
    if (!this.chapterCleared)
    {
      this.restartChapterItem._aStringV(new StringBuffer().append("Заново главу:").append(this.micro.chapters.getName(this.difficultyItem._gotovI(), this.chapterItem._gotovI()))
      .toString());
      this.trackResumeItem._aStringV(new StringBuffer().append("Дальше: ").append(this.micro.chapters.getName(this.savedDifficulty, this.savedChapter + 1)).toString());
    }
    else
    {
      // After clearing any difficulty except the last one, the selection moves to the next
      // difficulty at chapter 0 with that difficulty's chapter limit.
      if (this.difficultyItem._gotovI() < this.difficultyItem._elsevI())
      {
        this.difficultyItem._forIV(this.difficultyItem._gotovI() + 1);
        this.chapterItem._forIV(0);
        this.chapterItem._doIV(this.chapterUnlocks[this.difficultyItem._gotovI()]);
      }
      if (unlocked != -1)
      {
        // unlocked indexes motorcycleNames, which already holds the four-name list when index 3
        // was unlocked.
        addTexts(this.resultMenu, new StringBuffer().append("Отлично! Открыт новый мотоцикл мощности:").append(this.motorcycleNames[unlocked]).toString());
        if (unlocked == 3)
          this.resultMenu._ajV(new h("Ну, всё, веселись!", this.micro));
        showAlert("Мотоцикл октрыт", new StringBuffer().append("Ты открыл мотоцикл мощности:").append(this.motorcycleNames[unlocked]).toString(), null);
      }
      else
      {
        int allCleared = 1;
        for (int k = 0; k < 3; k++)
          if (this.chapterUnlocks[k] != this.micro.chapters.names[k].length - 1)
            allCleared = 0;
        if (allCleared == 0)
          addTexts(this.resultMenu, "Ты прошёл все главы этого уровня.");
      }
    }
    if (!this.chapterCleared)
      this.resultMenu._ajV(this.trackResumeItem);

    // Overwrites the restart label set above with the snapshot chapter, which is the one just
    // ridden.
    this.restartChapterItem._aStringV(new StringBuffer().append("Заново главу:").append(this.micro.chapters.getName(this.savedDifficulty, this.savedChapter)).toString());
    this.resultMenu._ajV(this.restartChapterItem);
    this.resultMenu._ajV(this.exitToMenuItem);
    // The result screen is shown without keepState, so it starts from its initial state.
    setScreen(this.resultMenu, false);
  }

  public void repaintScreen()
  {
    this.micro.canvas.repaint();
  }

  public int getScreenHeight()
  {
    return this.micro.canvas.getHeight();
  }

  public int getScreenWidth()
  {
    return this.micro.canvas.getWidth();
  }

  /**
   * Chooses the screen shown when the ride gives way to the menu: 0 the main menu, 1 pause, 2 the
   * result, anything else the main menu. It then blocks in the menu loop until the game resumes or
   * the menu is closed, so it must run on a thread that may block.
   */
  public void openScreen(int screen)
  {

    this.hideScreen = false;
    switch (screen)
    {
    case 0:
      setScreen(this.mainMenu, false);
      this.micro.ride.dropScene();
      this.gameRequested = true;
      break;
    case 1:
      this.savedDifficulty = this.difficultyItem._gotovI();
      this.savedChapter = this.chapterItem._gotovI();
      this.restartChapterItem._aStringV(new StringBuffer().append("Заново главу:").append(this.micro.chapters.getName(this.savedDifficulty, this.savedChapter)).toString());
      this.gameRequested = false;
      setScreen(this.pauseMenu, false);
      break;
    case 2:
      // Result path: snapshot the selection, open the records of this chapter and get the new
      // time's place among the chosen motorcycle's times.
      this.startTime = System.currentTimeMillis();
      this.resultMenu._forvV();
      this.savedDifficulty = this.difficultyItem._gotovI();
      this.savedChapter = this.chapterItem._gotovI();
      this.records.open(this.difficultyItem._gotovI(), this.chapterItem._gotovI());
      int place = this.records.getPlace(this.motorcycleItem._gotovI(), this.runTime);
      this.timeText = formatTime(this.runTime);
      // Places 0 to 2 first show a short screen with OK and nick items; OK then runs finishRun.
      // Any other place goes straight to finishRun.
      if ((place >= 0) && (place <= 2))
      {
        h placeLabel = new h("", this.micro);
        // Text is indented by the width of icon 5 plus one pixel to leave room for the place icon.
        placeLabel._ifIV(MainCanvas.iconWidths[5] + 1);
        switch (place)
        {
        case 0:
          placeLabel._aStringV("Первый!");
          // Places 0, 1 and 2 use icons 5, 6 and 7, the same ones the records screen uses.
          placeLabel._aZIV(true, 5);
          break;
        case 1:
          placeLabel._aStringV("Второй!");
          placeLabel._aZIV(true, 6);
          break;
        case 2:
          placeLabel._aStringV("Третий!");
          placeLabel._aZIV(true, 7);
        }
        this.resultMenu._ajV(placeLabel);
        h timeLabel = new h(new StringBuffer().append("").append(this.timeText).toString(), this.micro);
        timeLabel._ifIV(MainCanvas.iconWidths[5] + 1);
        this.resultMenu._ajV(timeLabel);
        this.resultMenu._ajV(this.okItem);
        this.resultMenu._ajV(this.nickItem);
        setScreen(this.resultMenu, false);
        this.hideScreen = false;
        System.gc();
        break;
      }
      finishRun();
      break;
    default:
      setScreen(this.mainMenu, false);
    }
    long menuStart = System.currentTimeMillis();
    // riding stays false while the menu loop runs and is set back to true once the loop ends.
    this.micro.canvas.riding = false;
    long lastFrame = 0L;
    int frameDelay = 50;
    this.micro.ride.follow();

    this.micro.gameToMenu();
    // The menu loop runs until Micro.inMenu or Micro.running is cleared or currentScreen becomes null.
    // closeStore() sets currentScreen to null, which ends the loop.
    while ((Micro.inMenu) && (Micro.running) && (this.currentScreen != null))
    {
      // Blocks here while Micro.paused is set, polling every 100 ms.
      if (Micro.paused)
        while (Micro.paused)
          try
          {
            Thread.sleep(100L);
          }
          catch (InterruptedException ex)
          {
          }
      long now;
      // While a ride scene exists behind the menu it keeps stepping, except in states 0 and 4. A
      // NullPointerException from a step is ignored, so the menu keeps running.
      if (this.micro.ride.hasScene())
      {
        int state;
        if (((state = this.micro.ride.getState()) != 0) && (state != 4))
          try
          {
            this.micro.ride.step(true);
          }
          catch (NullPointerException ex)
          {
          }
        this.micro.ride.follow();

        repaintScreen();
        // Frames are paced at 50 ms. If 30 ms have passed since the last frame, the loop waits 20
        // ms; the wait is never shorter than 1 ms.
        if ((now = System.currentTimeMillis()) - lastFrame >= frameDelay)
          lastFrame = now;
        else
        {
          try
          {
            synchronized (this.lock)
            {
              this.lock.wait(frameDelay - (now - lastFrame) >= 1L ? frameDelay - (now - lastFrame) : 1L);
            }
          }
          catch (InterruptedException ex)
          {
          }
          lastFrame = System.currentTimeMillis();
        }
      }
      else
      {
        frameDelay = 50;
        if ((now = System.currentTimeMillis()) - lastFrame >= frameDelay)
          lastFrame = now;
        else
        {
          try
          {
            // No other thread can reach this fresh object, so the wait always runs until its
            // timeout.
            Object waitLock = new Object();
            synchronized (waitLock)
            {
              waitLock.wait(frameDelay - (now - lastFrame) >= 1L ? frameDelay - (now - lastFrame) : 1L);
            }
          }
          catch (InterruptedException ex)
          {
          }
          lastFrame = System.currentTimeMillis();
        }
        // Repaints only while still in the menu, since an item choice during the wait may have
        // switched back to the game.
        if (Micro.inMenu)
          repaintScreen();
      }
    }
    // Adds the time spent in this menu session to the MIDlet's menu total.
    this.micro.menuTime += System.currentTimeMillis() - menuStart;
    this.micro.canvas.riding = true;
    // A null screen means the menu was closed, not left for the game, so Micro.running is cleared as
    // well.
    if (this.currentScreen == null)
    {
      Micro.running = false;
    }
  }

  /**
   * Draws the ride first, then the tiled background over it, then the screen. It shares this
   * object's monitor with closeStore, so the two never run at the same time.
   */
  protected synchronized void paint(Graphics graphics)
  {
    if ((this.currentScreen != null) && (!this.hideScreen))
    {
      this.micro.canvas.paintRide(graphics);
      drawBackground(graphics);
      this.currentScreen._aGraphicsV(graphics);
    }
  }

  private void drawBackground(Graphics graphics)
  {
    // Tiles from the top-left corner; a 16x16 image on a 240x320 screen takes 15 columns by 20
    // rows, 300 draws.
    for (int y = 0; y < getScreenHeight(); y += this.backgroundImage.getHeight())
      for (int x = 0; x < getScreenWidth(); x += this.backgroundImage.getWidth())
        graphics.drawImage(this.backgroundImage, x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * FIRE is not handled on this path.
   */
  protected void handleKey(int keyCode)
  {
    if (this.micro.canvas.getGameAction(keyCode) != Canvas.FIRE)
      handleGameAction(keyCode);
  }

  /**
   * DOWN and UP go to the screen's _tryvV and _newvV. LEFT, RIGHT and FIRE pass 3, 2 and 1 to
   * _ifIV; the OK command also passes 1.
   */
  protected void handleGameAction(int keyCode)
  {
    if (this.currentScreen != null)
      switch (this.micro.canvas.getGameAction(keyCode))
      {
      case Canvas.DOWN:
        this.currentScreen._tryvV();
        break;
      case Canvas.UP:
        this.currentScreen._newvV();
        break;
      case Canvas.LEFT:
        this.currentScreen._ifIV(3);
        if (this.currentScreen == this.recordsMenu)
        {
          // On the records screen LEFT and RIGHT also change the motorcycle. Example: with index
          // 0, LEFT stays at 0, and with index at the limit, RIGHT stays there; either way the
          // list is rebuilt.
          this.recordIndex -= 1;
          if (this.recordIndex < 0)
            this.recordIndex = 0;
          fillRecords(this.recordIndex);
        }
        break;
      case Canvas.RIGHT:
        this.currentScreen._ifIV(2);
        if (this.currentScreen == this.recordsMenu)
        {
          this.recordIndex += 1;
          if (this.recordIndex > this.motorcycleItem._nullvI())
            this.recordIndex = this.motorcycleItem._nullvI();
          fillRecords(this.recordIndex);
        }
        break;
      case Canvas.FIRE:
        this.currentScreen._ifIV(1);
        break;
      }
  }

  /**
   * OK acts like FIRE on the current screen. Back from the pause screen resumes the game; from any
   * other screen it goes to the screen's _ave() and keeps its state.
   */
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == this.okCommand)
    {
      if (this.currentScreen != null)
      {
        this.currentScreen._ifIV(1);
      }
    }
    else if ((command == this.backCommand) && (this.currentScreen != null))
    {
      if (this.currentScreen == this.pauseMenu)
      {
        this.micro.menuToGame();
        return;
      }
      setScreen(this.currentScreen._ave(), true);
    }
  }

  public e getCurrentScreen()
  {
    return this.currentScreen;
  }

  /**
   * The single entry point for screen changes. keepState true skips the screen's _intvV call, so
   * Back returns to a screen as it was left.
   */
  public void setScreen(e screen, boolean keepState)
  {
    // Back is removed first and then added again, so it is never attached twice. The main and
    // result screens, and a null screen, get no Back.
    this.micro.canvas.removeCommand(this.backCommand);
    if ((screen != this.mainMenu) && (screen != this.resultMenu) && (screen != null))
      this.micro.canvas.addCommand(this.backCommand);
    if (screen == this.recordsMenu)
    {
      // The records screen always opens on the selected motorcycle.
      this.recordIndex = this.motorcycleItem._gotovI();
      fillRecords(this.recordIndex);
    }
    else if (screen == this.resultMenu)
    {
      // Entering the result screen takes the nick edited on nickMenu and refreshes the nick item's
      // label.
      this.nick = this.nickMenu._ifvaB();
      this.nickItem._aStringV("Ник - " + new String(this.nick));
    }
    else if (screen == this.gameMenu)
    {
      // Returning to the game menu reloads the chapter names for the current difficulty. It stores
      // the chapter if coming from the chapter list, then restores the limit and the remembered
      // chapter.
      this.chapterItem._aaStringV(this.micro.chapters.names[this.difficultyItem._gotovI()]);
      if (this.currentScreen == this.chapterMenu)
        this.savedChapters[this.difficultyItem._gotovI()] = this.chapterItem._gotovI();
      this.chapterItem._doIV(this.chapterUnlocks[this.difficultyItem._gotovI()]);
      this.chapterItem._forIV(this.savedChapters[this.difficultyItem._gotovI()]);
    }
    // Going to the main or game menu drops the ride scene, so the menu loop stops stepping it.
    if ((screen == this.mainMenu) || (screen == this.gameMenu))
      this.micro.ride.dropScene();
    this.currentScreen = screen;
    if ((this.currentScreen != null) && (!keepState))
      this.currentScreen._intvV();
    this.hideScreen = false;
  }

  /**
   * Rebuilds the records screen for the selected difficulty and chapter and the given motorcycle
   * index. It opens the records, lists the title, the motorcycle and the times with place icons
   * for the first three, then closes them again.
   */
  public void fillRecords(int motorcycleIndex)
  {
    this.recordsMenu._forvV();
    this.records.open(this.difficultyItem._gotovI(), this.chapterItem._gotovI());
    this.recordsMenu._ajV(new h(this.micro.chapters.getName(this.difficultyItem._gotovI(), this.chapterItem._gotovI()), this.micro));
    this.recordsMenu._ajV(new h(new StringBuffer().append("Мотоцикл мощности: ").append(this.motorcycleItem._casevaString()[motorcycleIndex]).toString(), this.micro));
    String[] topTimes = this.records.getTimes(motorcycleIndex);
    for (int k = 0; k < topTimes.length; k++)
      if (topTimes[k] != null)
      {
        h line;
        (line = new h(new StringBuffer().append("").append(k + 1).append(".").append(topTimes[k]).toString(), this.micro))._ifIV(MainCanvas.iconWidths[5] + 1);
        if (k == 0)
          line._aZIV(true, 5);
        else if (k == 1)
          line._aZIV(true, 6);
        else if (k == 2)
          line._aZIV(true, 7);
        this.recordsMenu._ajV(line);
      }
    this.records.close();
    // An empty first slot means the chapter has no times for this motorcycle, so a notice line is
    // added.
    if (topTimes[0] == null)
      this.recordsMenu._ajV(new h("Рекордов на этой главе нет", this.micro));
    this.recordsMenu._ajV(this.backItem);
    System.gc();
  }

  /**
   * Saves and closes the store if it is open, then clears currentScreen, which ends the openScreen
   * loop and clears Micro.running.
   */
  public synchronized void closeStore()
  {
    if (this.storeOpen)
    {
      saveProgress();
      try
      {
        this.store.closeRecordStore();
        this.storeOpen = false;
      }
      catch (RecordStoreException ex)
      {
      }
    }
    this.currentScreen = null;
  }

  /**
   * Copies every setting, the limits and the nick into saveBuffer, then writes the whole 19-byte
   * buffer as one record. Both steps are skipped while the store is closed, and store errors are
   * ignored.
   */
  public void saveProgress()
  {
    saveNick(16, this.nick);
    if (this.hasPointer)
      writeSavedByte(13, ((byte)this.joystickItem._gotovI()));
    writeSavedByte(0, ((byte)this.threeDItem._gotovI()));
    writeSavedByte(1, ((byte)this.shadowsItem._gotovI()));
    writeSavedByte(2, ((byte)this.gordonItem._gotovI()));
    writeSavedByte(3, ((byte)this.motorcycleSoundItem._gotovI()));
    writeSavedByte(14, ((byte)this.controlsItem._gotovI()));
    writeSavedByte(4, ((byte)this.viewItem._gotovI()));
    // Limits are saved from the items' _nullvI() values, and selections from their _gotovI()
    // values.
    writeSavedByte(5, ((byte)this.motorcycleItem._nullvI()));
    writeSavedByte(6, ((byte)this.difficultyItem._nullvI()));
    writeSavedByte(10, ((byte)this.difficultyItem._gotovI()));
    writeSavedByte(11, ((byte)this.chapterItem._gotovI()));
    writeSavedByte(12, ((byte)this.motorcycleItem._gotovI()));
    for (int i = 0; i < 3; i++)
      writeSavedByte(7 + i, this.chapterUnlocks[i]);
    if (!this.storeOpen)
      return;
    // The first save adds a record and keeps its id, so later saves overwrite that same record and
    // do not add new ones.
    if (this.recordId == -1)
      try
      {
        this.recordId = this.store.addRecord(this.saveBuffer, 0, 19);
      }
      catch (RecordStoreNotOpenException ex)
      {
      }
      catch (RecordStoreException ex)
      {
      }
    else
      try
      {
        this.store.setRecord(this.recordId, this.saveBuffer, 0, 19);
      }
      catch (RecordStoreNotOpenException ex)
      {
      }
      catch (RecordStoreException ex)
      {
      }
  }

  /**
   * Runs on its own thread, started by showAlert, and puts the latest alert on the display.
   */
  public void run()
  {
    if (this.alert != null)
      Display.getDisplay(this.micro).setCurrent(this.alert);
  }

  /**
   * The alert closes after 4000 ms; it is shown from a new thread, so the caller does not wait for
   * it.
   */
  public void showAlert(String title, String text, Image image)
  {
    this.alert = new Alert(title, text, image, AlertType.INFO);
    this.alert.setTimeout(4000);
    new Thread(this).start();
  }

  /**
   * Dispatches a chosen item by identity. Starting, restarting and resuming rides, settings
   * changes, yes, no and back choices, and opening the pick lists for difficulty, chapter and
   * motorcycle are all handled here.
   */
  public void onItemSelected(MenuItem item)
  {
    if (item == this.startItem)
    {
      // Refuses to start while any selection is above its item's _nullvI() limit, and explains why
      // in an alert.
      if ((this.difficultyItem._gotovI() > this.difficultyItem._nullvI()) || (this.chapterItem._gotovI() > this.chapterItem._nullvI()) || (this.motorcycleItem._gotovI() > this.motorcycleItem._nullvI()))
      {
        showAlert("GDHL", "Пройди больше глав для разблокировки следующей главы или мотоцикла", null);
        return;
      }
      // The order matters: a new scene, then the chapter is loaded, then the ride starts with the
      // chosen motorcycle, and only then does the game take over.
      this.micro.ride.newScene();
      this.micro.chapters.load(this.difficultyItem._gotovI(), this.chapterItem._gotovI());
      this.micro.ride.start(this.motorcycleItem._gotovI());
      this.gameRequested = true;
      this.micro.menuToGame();
    }
    else if (item == this.joystickItem)
    {
      this.micro.canvas.setJoystick(this.joystickItem._gotovI() == 0);
    }
    else if (item == this.threeDItem)
    {
      this.micro.ride.setThreeD(this.threeDItem._gotovI() == 0);
      Chapters.threeD = (this.threeDItem._gotovI() == 0);
    }
    else if (item == this.shadowsItem)
    {
      Chapters.shadows = (this.shadowsItem._gotovI() == 0);
    }
    else if (item == this.gordonItem)
    {
      // When _charvZ() is true, choosing the item moves its selection on by one with _forIV.
      if (this.gordonItem._charvZ())
        this.gordonItem._forIV(this.gordonItem._gotovI() + 1);
    }
    else if (item == this.motorcycleSoundItem)
    {
      if (this.motorcycleSoundItem._charvZ())
        this.motorcycleSoundItem._forIV(this.motorcycleSoundItem._gotovI() + 1);
    }
    else if (item == this.controlsItem)
    {
      if (this.controlsItem._charvZ())
        this.controlsItem._forIV(this.controlsItem._gotovI() + 1);
      this.micro.canvas.setControls(this.controlsItem._gotovI());
    }
    else if (item == this.viewItem)
    {
      this.micro.ride.setLookAhead(this.viewItem._gotovI() == 0);
    }
    else if (item == this.yesItem)
    {
      // The same yes item erases the records on the erase screen and does the full reset on the
      // reset screen.
      if (this.currentScreen == this.eraseMenu)
      {
        this.records.deleteAll();
        showAlert("Удалено", "Рекорды были удалены", null);
      }
      else if (this.currentScreen == this.resetMenu)
      {
        resetAll();
        showAlert("Сбросить", "Сброс. Игра будет закрыта.", null);
      }
      // Yes and no both return to the screen's _ave() with its state reset.
      setScreen(this.currentScreen._ave(), false);
    }
    else if (item == this.noItem)
    {
      setScreen(this.currentScreen._ave(), false);
    }
    else if (item == this.backItem)
    {
      setScreen(this.currentScreen._ave(), true);
    }
    else if (item == this.exitToMenuItem)
    {
      // Leaving a finished or paused ride puts the selection back on the snapshot before
      // returning.
      this.difficultyItem._forIV(this.savedDifficulty);
      this.chapterItem._doIV(this.chapterUnlocks[this.savedDifficulty]);
      this.chapterItem._forIV(this.savedChapter);
      setScreen(this.currentScreen._ave(), false);
    }
    else if (item == this.backToMenuItem)
    {
      setScreen(this.mainMenu, false);
    }
    else if (item == this.exitGameItem)
    {
      setScreen(this.currentScreen._ave(), false);
    }
    else if (item == this.restartChapterItem)
    {
      // A restart needs the chosen motorcycle to be within its limit. It restores the snapshot and
      // starts the ride again with that motorcycle.
      if (this.motorcycleItem._gotovI() <= this.motorcycleItem._nullvI())
      {
        this.difficultyItem._forIV(this.savedDifficulty);
        this.chapterItem._doIV(this.chapterUnlocks[this.savedDifficulty]);
        this.chapterItem._forIV(this.savedChapter);
        this.micro.ride.start(this.motorcycleItem._gotovI());
        this.gameRequested = true;
        this.micro.menuToGame();
      }
    }
    else
    {
      // Outside a cleared difficulty, the chapter item gets handleAction(2) before the chapter is loaded.
      if (item == this.trackResumeItem)
      {
        if (!this.chapterCleared)
          this.chapterItem.handleAction(2);
        this.micro.chapters.load(this.difficultyItem._gotovI(), this.chapterItem._gotovI());
        this.micro.ride.start(this.motorcycleItem._gotovI());
        // Progress is saved before every resumed track, so the raised limits survive an exit
        // during the ride.
        saveProgress();
        this.gameRequested = true;
        this.micro.menuToGame();
      }
      else if (item == this.continueItem)
      {
        repaintScreen();
        this.micro.menuToGame();
      }
      else if (item == this.nickItem)
      {
        this.nickMenu._intvV();
        setScreen(this.nickMenu, false);
      }
      else if (item == this.okItem)
      {
        finishRun();
      }
      else if (item == this.chapterItem)
      {
        // When _charvZ() is true, the chapter list opens with the current limit and the current
        // chapter focused. Either way the chosen chapter is remembered for this difficulty.
        if (this.chapterItem._charvZ())
        {
          this.chapterItem._doIV(this.chapterUnlocks[this.difficultyItem._gotovI()]);
          this.chapterItem._bytevV();
          this.chapterMenu = this.chapterItem._ave();
          setScreen(this.chapterMenu, false);
          this.chapterMenu._doIV(this.chapterItem._gotovI());
        }
        this.savedChapters[this.difficultyItem._gotovI()] = this.chapterItem._gotovI();
      }
      else if (item == this.difficultyItem)
      {
        if (this.difficultyItem._charvZ())
        {
          this.difficultyMenu = this.difficultyItem._ave();
          setScreen(this.difficultyMenu, false);
          this.difficultyMenu._doIV(this.difficultyItem._gotovI());
        }
        // After a difficulty change, the chapter item gets that difficulty's names, limit and
        // remembered chapter.
        this.chapterItem._aaStringV(this.micro.chapters.names[this.difficultyItem._gotovI()]);
        this.chapterItem._doIV(this.chapterUnlocks[this.difficultyItem._gotovI()]);
        this.chapterItem._forIV(this.savedChapters[this.difficultyItem._gotovI()]);
        this.chapterItem._bytevV();
      }
      else if (item == this.motorcycleItem)
      {
        if (this.motorcycleItem._charvZ())
        {
          this.motorcycleMenu = this.motorcycleItem._ave();
          // The current screen is passed with _ifeV before the switch to the motorcycle list.
          this.motorcycleItem._ifeV(this.currentScreen);
          setScreen(this.motorcycleMenu, false);
          this.motorcycleMenu._doIV(this.motorcycleItem._gotovI());
        }
      }
    }
  }

  /**
   * Returns bit 2 when the gordon setting is on (0) and bit 1 when motorcycle sound is on; with
   * both on the result is 3.
   */
  public int getControlFlags()
  {
    int flags = 0;
    if (this.gordonItem._gotovI() == 0)
      flags |= 2;
    if (this.motorcycleSoundItem._gotovI() == 0)
      flags |= 1;

    return flags;
  }

  /**
   * Sets both items to 1 (off) first, then sets each one to 0 when its bit is present. Example:
   * flags 1 turns sound on and leaves gordon off.
   */
  public void setControlFlags(int flags)
  {
    this.motorcycleSoundItem._forIV(1);
    this.gordonItem._forIV(1);
    if ((flags & 0x1) > 0)
      this.motorcycleSoundItem._forIV(0);
    if ((flags & 0x2) > 0)
      this.gordonItem._forIV(0);
  }

  public int getDifficultySelection()
  {
    return this.difficultyItem._gotovI();
  }

  public int getChapterSelection()
  {
    return this.chapterItem._gotovI();
  }

  public int getMotorcycle()
  {
    return this.motorcycleItem._gotovI();
  }

  public void setRunTime(long time)
  {
    this.runTime = time;
  }

  /**
   * Only offset 16, the nick, is supported; any other offset returns null. The fallback replaces
   * only the first byte, and only when that byte is unset.
   */
  private byte[] readSlice(int offset, byte fallback)
  {
    switch (offset)
    {
    case 16:
      byte[] slice = new byte[3];
      for (int i = 0; i < 3; i++)
        slice[i] = this.saveBuffer[(16 + i)];
      if (slice[0] == -127)
        slice[0] = fallback;
      return slice;
    }
    return null;
  }

  /**
   * Returns the fallback for a byte still at -127, otherwise the stored byte.
   */
  private byte readSavedByte(int offset, byte fallback)
  {
    if (this.saveBuffer[offset] == -127)
      return fallback;
    return this.saveBuffer[offset];
  }

  /**
   * Writes the three nick bytes only when the store is open and the offset is 16.
   */
  private void saveNick(int offset, byte[] value)
  {
    if ((this.storeOpen) && (offset == 16))
      for (int i = 0; i < 3; i++)
        this.saveBuffer[(16 + i)] = value[i];
  }

  /**
   * Formats hundredths as " MM:SS.hh". Example: 12345 gives 123 seconds and 45 hundredths, so
   * minutes 2, seconds 3, giving " 02:03.45". Minutes of 10 or more are printed without padding.
   */
  private String formatTime(long time)
  {
    this.runSeconds = ((int)(time / 100L));
    this.runHundredths = ((int)(time % 100L));
    String str;
    if (this.runSeconds / 60 < 10)
      str = new StringBuffer().append(" 0").append(this.runSeconds / 60).toString();
    else
      str = new StringBuffer().append(" ").append(this.runSeconds / 60).toString();
    if (this.runSeconds % 60 < 10)
      str = new StringBuffer().append(str).append(":0").append(this.runSeconds % 60).toString();
    else
      str = new StringBuffer().append(str).append(":").append(this.runSeconds % 60).toString();
    if (this.runHundredths < 10)
      str = new StringBuffer().append(str).append(".0").append(this.runHundredths).toString();
    else
      str = new StringBuffer().append(str).append(".").append(this.runHundredths).toString();
    return str;
  }

  private void writeSavedByte(int offset, byte value)
  {
    if (this.storeOpen)
      this.saveBuffer[offset] = value;
  }

  /**
   * Returns every setting, selection, limit and the nick to their defaults, saves that state,
   * erases all records and ends the MIDlet with notifyDestroyed.
   */
  private void resetAll()
  {

    this.threeDItem._forIV(0);
    this.shadowsItem._forIV(0);
    this.gordonItem._forIV(0);
    this.motorcycleSoundItem._forIV(0);
    this.viewItem._forIV(0);
    this.motorcycleItem._forIV(0);
    this.motorcycleItem._doIV(0);
    this.difficultyItem._forIV(0);
    this.difficultyItem._doIV(1);
    this.chapterItem._forIV(0);
    if (this.hasPointer)
      this.joystickItem._forIV(0);
    this.nick[0] = 65;
    this.nick[1] = 65;
    this.nick[2] = 65;
    this.controlsItem._forIV(0);
    this.chapterUnlocks[0] = 0;
    this.chapterUnlocks[1] = 0;
    this.chapterUnlocks[2] = 0;
    this.chapterUnlocks[3] = 0;
    this.chapterUnlocks[4] = 0;
    // Entry 5 becomes -1, which finishRun turns into 0 when that difficulty is first reached.
    this.chapterUnlocks[5] = -1;
    this.unlockedMotorcycle = 0;


    // The save must come before notifyDestroyed, because the MIDlet ends there.
    saveProgress();
    this.records.deleteAll();
    this.micro.notifyDestroyed();
  }

  /**
   * Detaches both soft commands from the canvas.
   */
  public void removeCommands()
  {
    this.micro.canvas.removeCommand(this.okCommand);
    this.micro.canvas.removeCommand(this.backCommand);
  }

  /**
   * Uses the same Back rule as setScreen: Back is attached for every screen except the main
   * screen, the result screen and null, and OK is always attached.
   */
  public void addCommands()
  {
    if ((this.currentScreen != this.mainMenu) && (this.currentScreen != this.resultMenu) && (this.currentScreen != null))
      this.micro.canvas.addCommand(this.backCommand);
    this.micro.canvas.addCommand(this.okCommand);
  }

  /**
   * Counts record stores whose name starts with the decimal text of the index; for index 1 that is
   * every store name beginning with "1". Returns 0 when there are no record stores or the records
   * object is missing.
   */
  private int countSaves(int difficultyIndex)
  {
    String[] storeNames = RecordStore.listRecordStores();
    int count = 0;
    if ((this.records == null) || (storeNames == null))
      return 0;
    for (int k = 0; k < storeNames.length; k++)
      if (storeNames[k].startsWith(new StringBuffer().append("").append(difficultyIndex).toString()))
        count++;
    return count;
  }
}
