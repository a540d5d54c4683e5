/*
 * Runs the whole game on one canvas as a state machine: the integer mCurrentState picks which
 * update and paint routine GameUpdate and GamePaint call each frame, and nearly all data lives in
 * static fields that those routines share. changeState runs the leaving state's quit routine,
 * stores the new state and then runs its init routine, but many menu and in-game moves assign
 * mCurrentState directly and so skip both. Per-level behaviour comes from parallel tables indexed
 * by mCurrentLevel - 1, with one set for the endurance mode (30 levels) and one for the time-trial
 * mode (10 stages). Progress and both high-score tables are written through RecordManager by
 * saveGameData and read back by getGameData in the same fixed field order. The platform callbacks
 * hideNotify, showNotify and sizeChanged pause the game, send active play to the in-game menu and
 * cover the screen while the device is in landscape.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Key queries, sound playback, pausing, text loading and exitGame are called here without a local
 * definition, so they are inherited through NODLib.
 */
public class ThePlagueCanvas extends NODLib {

  /**
   * State ids held in mCurrentState. Most code compares them for equality, but sizeChanged also
   * relies on every state after startup being numbered above GAMESTATE_LOGO.
   */
  public static final int GAMESTATE_NONE = -1;
  public static final int GAMESTATE_LOGO = 0;
  public static final int GAMESTATE_LOADING = 1;
  public static final int GAMESTATE_SOUNDQUESTION = 2;
  public static final int GAMESTATE_SPLASH = 3;
  public static final int GAMESTATE_MAINMENU = 4;
  public static final int GAMESTATE_MAINMENU_OPTIONS = 5;
  public static final int GAMESTATE_MAINMENU_HELP = 6;
  public static final int GAMESTATE_MAINMENU_HELPPAGE = 7;
  public static final int GAMESTATE_MAINMENU_HIGHSCORES = 8;
  public static final int GAMESTATE_MAINMENU_ABOUT = 9;
  public static final int GAMESTATE_MAINMENU_PLAYMENU = 10;
  public static final int GAMESTATE_MAINMENU_PLAY_LEVELINTRO = 11;
  public static final int GAMESTATE_MAINMENU_PLAYING = 12;
  public static final int GAMESTATE_MAINMENU_PLAY_LEVELEND = 13;
  public static final int GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME = 14;
  public static final int GAMESTATE_MAINMENU_PLAY_SCOREBOARD = 15;
  public static final int GAMESTATE_MAINMENU_PLAY_TUTORIAL = 16;
  public static final int GAMESTATE_MAINMENU_PLAY_INGAMEMENU = 17;
  public static final int GAMESTATE_LANGUAGE_QUESTION = 18;
  public static final int GAMESTATE_MAINMENU_OPTIONS_LANGUAGE = 19;
  public static final int GAMESTATE_MAINMENU_EXIT_DIALOG = 20;
  public static final int GAMESTATE_MAINMENU_RESET_DATA_DIALOG = 21;
  public static final int GAMESTATE_MAINMENU_PLAYING_LEVEL = 22;
  public static final int GAMESTATE_MAINMENU_PLAYING_CONTINUE = 23;
  public static final int GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0 = 24;
  public static final int GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_1 = 25;
  public static final int GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE = 26;
  public static final int GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL = 27;
  public static final int GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2 = 28;
  public static final int GAMESTATE_NO_LANDSCAPE = 29;
  /**
   * True only while changeState is between the old state's quit routine and the new state's init
   * routine; GameUpdate and GamePaint do nothing during that window.
   */
  public static boolean mIsChangingState = false;

  /**
   * Entries are TEXT ids, used as indexes into mLanguageTexts. The position of each entry is the
   * mSelectedMenuItemIndex value handled by the case of the same number in updateMainMenuState, so
   * reordering this list needs that switch changed too.
   */
  public static final int MAINMENU_LIST[] = {
    TEXT.M_PLAY,
    TEXT.M_OPTIONS,
    TEXT.M_HELP,
    TEXT.M_HIGHSCORE,
    TEXT.M_ABOUT,
    TEXT.M_EXIT
  };

  /**
   * Position 0 is the sound toggle, painted with ": ON" or ": OFF" appended; 1 opens the language
   * list and 2 opens the reset dialog, matching the switch in updateMainMenuState.
   */
  public static final int OPTIONS_LIST[] = {
    TEXT.M_SOUND,
    TEXT.LANGUAGE,
    TEXT.M_RESET_GAME
  };
  
  /**
   * Confirming any entry of this list opens help page 0 of the first HELP_PAGES row; the selected
   * position is not read.
   */
  public static final int HELP_LIST[] = {
    TEXT.M_INSTRUCTIONS,
    TEXT.M_CONTROLS,
    TEXT.M_ITEMS
  };
  
  /**
   * Position 0 continues the saved endurance run; position 1 opens the level grid.
   */
  public static final int PLAY_LIST[] = {
    TEXT.CONTINUE,
    TEXT.M_NEW_GAME
  };
  
  /**
   * The selected position is stored straight into mGameMode, so the order must stay
   * GAMEMODE_ENDURANCE (0) then GAMEMODE_TIME_TRIAL (1).
   */
  public static final int GAMEMODE_LIST[] = {
    TEXT.GAME_A,
    TEXT.GAME_B
  };

  
  /**
   * In-game menu for endurance. The sound entry is at position 1; paintPlayingState and the
   * endurance switch in updatePlayingState both rely on that.
   */
  public static final int INGAMEMENU_LIST[] = {
    TEXT.M_RESUME,
    TEXT.M_SOUND,
    TEXT.M_HELP,
    TEXT.M_MAIN_MENU,
    TEXT.M_EXIT
  };
  
  /**
   * In-game menu for time trial. The extra retry entry at position 1 moves sound to 2, help to 3,
   * main menu to 4 and exit to 5, and the time-trial switch uses those numbers.
   */
  public static final int INGAMEMENU_LIST_2[] = {
    TEXT.M_RESUME,
    TEXT.M_RETRY,
    TEXT.M_SOUND,
    TEXT.M_HELP,
    TEXT.M_MAIN_MENU,
    TEXT.M_EXIT
  };

  /**
   * Position 0 is English and 1 is Spanish; the language screens convert mIsEnglish to and from
   * this index.
   */
  public static final int LANGUAGE_LIST[] = {
    TEXT.L_ENGLISH,
    TEXT.L_SPANISH
  };

  /**
   * Endurance menu after a won block; position 0 moves on to the next level. The lost-level list
   * below also has two entries, so position 0 there is the retry handled by the same case.
   */
  public static final int ENDURANCE_MENU_LIST[] = {
    TEXT.CONTINUE,
    TEXT.M_MAIN_MENU
  };

  public static final int ENDURANCE_MENU_LIST_2[] = {
    TEXT.M_RETRY,
    TEXT.M_MAIN_MENU
  };

  /**
   * Time-trial menu after a won stage. The update switch handles 0 next stage, 1 retry, 2 level
   * grid and 3 main menu.
   */
  public static final int TIME_TRIAL_MENU_LIST[] = {
    TEXT.M_NEXT_STAGE,
    TEXT.M_RETRY_STAGE,
    TEXT.M_SELECT_STAGE,
    TEXT.M_MAIN_MENU
  };

  /**
   * Time-trial menu after a lost stage: 0 retry, 1 level grid, 2 main menu.
   */
  public static final int TIME_TRIAL_MENU_LIST_2[] = {
    TEXT.M_RETRY_STAGE,
    TEXT.M_SELECT_STAGE,
    TEXT.M_MAIN_MENU
  };

  /**
   * Shown instead of TIME_TRIAL_MENU_LIST after winning stage 10 once time trial is marked
   * finished; position 0 replays the ending.
   */
  public static final int TIME_TRIAL_MENU_LIST_3[] = {
    TEXT.MSG_VIEW_ENDING,
    TEXT.M_RETRY_STAGE,
    TEXT.M_SELECT_STAGE,
    TEXT.M_MAIN_MENU
  };

  /**
   * While the substate is not NONE a confirmation dialog covers the in-game menu: up and down are
   * ignored, the left soft key confirms and the right soft key returns to NONE.
   */
  public static final int INGAMEMENU_SUBSTATE_NONE = 0;
  public static final int INGAMEMENU_SUBSTATE_CONFIRM_MM = 1;
  public static final int INGAMEMENU_SUBSTATE_CONFIRM_EXIT = 2;

  /**
   * Row r holds the letters printed on keypad key r + 2. The rows serve name entry (multi-tap),
   * the digit-to-letter swap in createCharacterSequence and the matching of key presses against
   * letters during play.
   */
  public static final char KEYCHARS[][] = {
    {'A', 'B', 'C'},
    {'D', 'E', 'F'},
    {'G', 'H', 'I'},
    {'J', 'K', 'L'},
    {'M', 'N', 'O'},
    {'P', 'Q', 'R', 'S'},
    {'T', 'U', 'V'},
    {'W', 'X', 'Y', 'Z'}
  };
  /**
   * Key codes aligned with the KEYCHARS rows: entry r is the key whose letters are in row r.
   */
  public static final int KEYCHARSCODES[] = {
    IKEY.KEY_NUM2,
    IKEY.KEY_NUM3,
    IKEY.KEY_NUM4,
    IKEY.KEY_NUM5,
    IKEY.KEY_NUM6,
    IKEY.KEY_NUM7,
    IKEY.KEY_NUM8,
    IKEY.KEY_NUM9
  };

  /**
   * Number of rows in the endurance high-score table.
   */
  public static final int MAX_SCORES = 5;

  /**
   * Number of endurance levels; also the length of the per-level kill and score rows.
   */
  public static final int MAX_SCENES = 30;

  /**
   * Slots 0 to 5 of mActorList hold gremlins and slots 6 to 11 hold mocos.
   */
  public static final int MAX_GREMLINS = 6;
  public static final int MAX_MOCOS = 6;
  /**
   * Kills per endurance level. Kills are counted across the whole run, so level n is cleared once
   * the total reaches n × 20, for example 60 kills for level 3.
   */
  public static final int ENEMIGOS_A_DERROTAR = 20;
  
  /**
   * English credits scrolled by paintAboutPage while updateMainMenuState moves them up one pixel
   * per update.
   */
  public static final String ABOUT_PAGE = " NVASION CHUPACABRAS \n VERSION 1.0.0 \n\n DEVELOPED AND PUBLISHED BY \n EXAMPLE STUDIO \n\n SUPPORT \n WWW.STUDIO.EXAMPLE \n SUPPORT@STUDIO.EXAMPLE \n\n STUDIO MANAGER \n PERSON ONE \n\n LEAD PROGRAMMER \n PERSON TWO \n\n PROGRAMMERS \n PERSON THREE \n PERSON FOUR \n\n GRAPHIC DESIGN \n PERSON FIVE \n\n QA \n PERSON SIX \n\n 2011 EXAMPLE STUDIO. \n ALL RIGHTS RESERVED. \n\n";

  /**
   * Spanish credits, drawn instead of ABOUT_PAGE when mIsEnglish is false.
   */
  public static final String ABOUT_PAGE_SPANISH = " INVASION CHUPACABRAS \n VERSION: 1.0.0 \n\nDESARROLLADO Y PUBLICADO POR\n EXAMPLE STUDIO \n\n SOPORTE \n WWW.STUDIO.EXAMPLE \n SUPPORT@STUDIO.EXAMPLE \n\n GERENTE GENERAL \n PERSON ONE \n\n PROGRAMADOR LIDER \n PERSON TWO \n\n PROGRAMADORES \n PERSON THREE \n PERSON FOUR \n\n DISE\u00d1ADOR GRAFICO \n PERSON FIVE \n\n ASEGURAMIENTO DE LA CALIDAD \n PERSON SIX \n\n 2011 EXAMPLE STUDIO. \n TODOS LOS DERECHOS RESERVADOS. \n\n";
  
  /**
   * The ending text moves one pixel every SCROLL_DELAY + 1 updates: the counter goes 0, 1, 2 and
   * on reaching 2 it moves the text and restarts, so with 2 it takes three updates per pixel.
   */
  public static final int SCROLL_DELAY = 2;
  
  /**
   * Top y of the credits text; set to 280 on entry and wrapped back to 280 after passing -420.
   */
  public static int mAboutPageY;
  /**
   * Update counter paced by SCROLL_DELAY for the ending scroll.
   */
  public static int mScrollCounter;


  public static char mCaracteresEntrados[] = new char[3];
  public static byte mNextCaracterIndex;
  /**
   * Kills per level, indexed by level - 1, shown in the scoreboard table. The row before a run's
   * first level holds the kills the run started with.
   */
  public static int mEnemigosEliminados[] = new int[MAX_SCENES];
  /**
   * Score per level, indexed and seeded like mEnemigosEliminados.
   */
  public static int mScoreNivel[] = new int[MAX_SCENES];
  /**
   * Twelve slots created on the first entry to play and reused afterwards; gremlins first, then
   * mocos.
   */
  public static Actor mActorList[] = new Actor[MAX_GREMLINS + MAX_MOCOS];
  /**
   * Created and seeded from the clock in initPlayingState, so it is null before the first game
   * starts; createCharacterSequence and resetGremlin both need it.
   */
  public static Random mRandom;
  /**
   * First level of the current run. The scoreboard uses it to start its rows, and initPlayingState
   * seeds the row before it.
   */
  public static int mGameLevelStartIndex;
  public static int mPlayerEnergy;
  /**
   * GAMEMODE_ENDURANCE or GAMEMODE_TIME_TRIAL; picks which set of per-level tables is read.
   */
  public static int mGameMode;
  /**
   * Kill count. In endurance it runs over the whole run and decides level clears; in time trial
   * initializeLevel resets it for each stage.
   */
  public static int mTotalGremlinsMuertos;
  public static int mCurrentBackground;
  /**
   * 0 shows the endurance table; 1 to 5 each show two time-trial stages.
   */
  public static int mHighscorePageIndex;
  /**
   * 0 while the briefing text waits for a key; 1 while the 3-2-1 countdown runs.
   */
  public static int mBriefingIndex;
  /**
   * Countdown value: 3, 2 and 1 are drawn as numbers, 0 as the go message, and -1 starts the
   * level.
   */
  public static int mBriefingCounter;
  /**
   * Page within the HELP_PAGES row being shown.
   */
  public static int mHelpPageIndex;
  /**
   * Y of the ending text; once below 0 the closing word is drawn instead.
   */
  public static int mEndingScrollY;
  /**
   * Set when the app was hidden during the level intro, so that Resume in the in-game menu goes
   * back to the intro and restarts its briefing.
   */
  private boolean mInterruptionInIntro;

  /**
   * True while the help page was opened from the in-game menu; it selects the mode's in-game help
   * row and makes Back return to the in-game menu.
   */
  private boolean mIsHelpInGameMenu;

  /**
   * One of the INGAMEMENU_SUBSTATE values.
   */
  private int mInGameMenuSubstate;
  /**
   * True for continued and new runs, false after starting from the level grid;
   * chooseBackgroundImage picks its branch by it.
   */
  public static boolean mIsContinueSelected;
  /**
   * Set once the level's background is loaded; the intro reloads it only while this is false.
   */
  public static boolean mIsBackgroundChanged;
  
  /**
   * State to restore when the landscape notice goes away.
   */
  private int mPreviousState;

  /**
   * Row 0 is the main-menu help, row 1 the in-game help for endurance and row 2 the in-game help
   * for time trial. paintHelpPage and the right key in updateMainMenuState choose the row the same
   * way.
   */
  public static final int HELP_PAGES[][] =
  {
    {
      TEXT.MSG_HELP,
      TEXT.MSG_HELP_1,
      TEXT.MSG_HELP_2
    },
    {
      TEXT.IG_TUT_0,
      TEXT.IG_TUT_1
    },
    {
      TEXT.IG_TUT_2
    }
  };

  /**
   * Scratch buffer reused by createCharacterSequence; its contents are only meaningful during one
   * call.
   */
  public static StringBuffer mStringBuffer = new StringBuffer(3);
  /**
   * One timestamp shared by many states: the logo delay, splash flicker, briefing countdown,
   * time-trial clock, multi-tap window, petal restarts and name-entry cursor. Each state that
   * reads it sets it when the state begins.
   */
  public static long mAuxiliarTime;

  /**
   * Level background drawn behind play, loaded by chooseBackgroundImage and swapped during
   * time-trial stages.
   */
  public static Image mBackgroundImage;

  public static Image mSplashImage;
  public static Image mLogoImage;
  public static Image mSplashLogoImage;
  public static Image mFinalImage;
  public static Image mIconoGremlinImage;

  public static Image monoIdiomaImg;
  public static Image monoSoundImg;
  public static Image flechaImg;
  public static Image backgroundImg;
  public static Image monoMenuImg;
  public static Image menuBackImg;
  public static Image fondoGreenImg;
  public static Image dialogoImg;
  public static Image finalImg;

  /**
   * Fonts and sprites below are created in initLoadingState and are null before that state runs.
   */
  public static MSprite mSmallFont;
  public static MSprite mMediumFont;
  public static MSprite mNumerosFont;
  public static MSprite mMenusSprite;
  public static MSprite mPiezasSprite;
  public static MSprite mMingTatamiSprite;
  public static MSprite mFlechitaSprite;
  public static MSprite mFrameWindowSprite;
  public static MSprite mFrameWindow2Sprite;
  public static MSprite mItemsSprite;
  public static MSprite mPlagueLimpiadorSprite;
  public static MSprite mPlagueMarquitoSprite;
  public static MSprite mPlagueEnergySprite;
  public static MSprite mPlagueFinal1Sprite;
  public static MSprite mPlagueFinal2Sprite;

  /**
   * Animation state objects created from their sprites in initLoadingState.
   */
  public static MSprite.AnimationProfile mPlagueEnergyAnimation;
  public static MSprite.AnimationProfile mPlagueLimpiadorAnimation;
  public static MSprite.AnimationProfile mFlechitaAnimationLeft;
  public static MSprite.AnimationProfile mFlechitaAnimationRight;
  /**
   * Time of the last energy animation restart; paintHUD replays the animation every 10 seconds and
   * setLives resets the timer.
   */
  public static long mPlagueEnergyCounter;

  /**
   * Particle burst created in initLogoState at the screen centre; it plays behind a won level end.
   */
  public static Particles mPetalos;

  /**
   * True while the wiper animation runs; star or pound cannot start another one until it ends.
   */
  public static boolean mIsLimpiadorEnabled;

  /**
   * File names paired by position with SOUND_ID_LIST; both arrays go to loadSounds together, so
   * their orders must match.
   */
  public static String[] SOUND_FILE_LIST =
  {
    "/theme.mid",
    "/gameOver.mid",
    "/select.mid",
    "/levelPass.mid",
    "/winGame.aac",
    "/rusianGreek.mid",
    "/orientScaleA.mid",
    "/frenckItaly.mid"
  };
  public static int[] SOUND_ID_LIST =
  {
    SOUND.THEME,
    SOUND.GAME_OVER,
    SOUND.SELECT,
    SOUND.LEVEL_PASS,
    SOUND.WIN_GAME,
    SOUND.RUSIAN,
    SOUND.ORIENT,
    SOUND.FRENCH
  };


  /**
   * Current state id; see the GAMESTATE constants.
   */
  public static int mCurrentState;
  /**
   * Selected row of whichever list is showing. On the level grid it is the cell index, row ×
   * columns + column, which is also level - 1. Every move between lists sets it.
   */
  public static int mSelectedMenuItemIndex;


  public static boolean mIsEnglish;
  /**
   * Music id saved by hideNotify and replayed by showNotify.
   */
  public static int mCurrentSoundId;
  /**
   * When false, playSound drops every request.
   */
  public static boolean mIsSoundEnabled;

  /**
   * True when the last level end was a win; decides texts, soft keys and the menus that follow.
   */
  public static boolean mIsWinLevel;

  /**
   * Level the endurance Continue resumes at; saved with the rest of the progress fields.
   */
  public static int mRMSCurrentLevel;
  /**
   * Highest endurance level unlocked. 0 means none, and then choosing endurance starts level 1 at
   * once.
   */
  public static int mRMSLastLiberadoLevel;
  /**
   * Score, lives and kills saved for Continue after each cleared endurance level.
   */
  public static int mRMSScore;
  public static int mRMSLives;
  public static int mRMSEnemigosDerrotados;
  /**
   * Highest time-trial stage unlocked, starting at 1.
   */
  public static int mRMSTimeTrialCurrentLevel;
  /**
   * Set once stage 10 of time trial has been completed; changes the stage-10 menu and stops the
   * ending from showing again automatically.
   */
  public static boolean mRMSTimeTrialFinished;

  public static int mPivoteX;
  public static int mPivoteY;
  public static int mLevelWidth;
  public static int mLevelHeight;
  public static int mPivoteColorDepth;
  public static int mCurrentTutorialIndex;

  /**
   * 1-based level or stage number; every per-level table is read at mCurrentLevel - 1.
   */
  public static int mCurrentLevel;
  /**
   * Running score. It can go below zero through penalties.
   */
  public static int mScore;
  /**
   * Lives from 0 to 5; setLives keeps the upper limit.
   */
  public static int mLives;
  /**
   * Level chosen on the level grid, 1-based, read by initPlayingState.
   */
  public static int mLevelValue;
  /**
   * Seconds left in a time-trial stage.
   */
  public static int mLevelTime;

  public static byte mCurrentLevelData[][];
  /**
   * Strings indexed by TEXT ids for the current language.
   */
  public static String mLanguageTexts[];
  /**
   * Endurance high-score names and values, kept in descending order of value.
   */
  public static String mScoreNames[] = new String[MAX_SCORES];
  public static int mScoreValues[] = new int[MAX_SCORES];

  /**
   * Row of the high-score table that will receive the typed name.
   */
  private int mChangeScoreIndex;
  /**
   * Name typed so far, at most six letters.
   */
  private String mNewScoreName;
  /**
   * Start of the current blink period of the name cursor.
   */
  private long mCursorTime;
  /**
   * Position within the current KEYCHARS row during multi-tap.
   */
  private int mScoreLetterIndex;
  /**
   * Key code of the previous letter key, to tell a repeat press from a new letter.
   */
  private int mPreviousScoreKeyCode;

  public int mKeyCode = 0;

  /**
   * True while the ending is being replayed from the stage-10 menu, so leaving it skips score
   * entry.
   */
  private static boolean mIsViewEnding = false;
  private static boolean mIsBackgroundChoose = false;

  public final static int TIME_TRIAL_MAX_SCORES = 3;
  /**
   * Best three names and values for each of the 10 time-trial stages, descending.
   */
  public static String mTimeTrialScoreNames[][] = new String[10][TIME_TRIAL_MAX_SCORES];
  public static int mTimeTrialScoreValues[][] = new int[10][TIME_TRIAL_MAX_SCORES];

  public static int[] TUTORIAL =
  {
    TEXT.TUT_0,
    TEXT.TUT_1,
    TEXT.TUT_2,
    TEXT.TUT_3,
    TEXT.TUT_4,
    TEXT.TUT_5,
    TEXT.TUT_6,
    TEXT.TUT_7,
    TEXT.TUT_8,
    TEXT.TUT_9
  };

  /**
   * Gremlins killed at y ≤ 50 earn a 100-point bonus; between 50 and 250 the bonus falls off
   * linearly (see the scoring in updatePlayingState).
   */
  public static final int PUNTAJE_ALTURA_PUNTOS_100 = 50;
  public static final int PUNTAJE_ALTURA_PUNTOS_LINEAL = 200;
  /**
   * Seconds per time-trial stage. The background changes when 120 and 60 seconds are left.
   */
  public static final int TIME_TRIAL_LEVEL_TIME = 180;

  public static final int GAMEMODE_ENDURANCE = 0;
  public static final int GAMEMODE_TIME_TRIAL = 1;

  /**
   * Points lost when a gremlin reaches the bottom (50) and for a wrong key or a wiper use (20).
   */
  public static final int PENALIZACION_50 = 50;
  public static final int PENALIZACION_20 = 20;

  /**
   * One pattern per endurance level. Its length is how many characters each gremlin carries, and
   * an 'A' marks a position that may become a letter. getBriefingMessage also picks the briefing
   * from it.
   */
  public static final String USO_CARACTERES[] =
  {
    "1", "1", "1", "A", "A", "A",
    "11", "11", "11", "1A", "1A", "1A", "AA",
    "AA", "AA", "111", "111", "111", "11A",
    "11A", "11A", "1AA", "1AA", "1AA", "AAA",
    "AAA", "AAA", "AAA", "AAA", "AAA"
  };

  /**
   * Same patterns for the ten time-trial stages.
   */
  public static final String TIME_TRIAL_USO_CARACTERES[] =
  {
    "1", "A", "11", "1A", "AA",
    "111", "11A", "1AA", "AAA", "AAA"
  };

  /**
   * "0" means no weighting; "1:n" gives n, and a letter position then swaps its digit with chance
   * 26 in (26 + 10n). For example "1:2" gives 26 in 46, and "0" makes every eligible position
   * swap.
   */
  public static final String USO_DE_LETRAS[] =
  {
    "0", "0", "0", "1:3", "1:2", "1:1",
    "0", "0", "0", "1:3", "1:2", "1:1", "1:3", "1:2", "1:1",
    "0", "0", "0", "1:3", "1:2", "1:1", "1:3", "1:2", "1:1", "1:3", "1:2", "1:1", "1:3", "1:2", "1:1"
  };

  /**
   * Letter weighting for the ten time-trial stages, read like USO_DE_LETRAS.
   */
  public static final String TIME_TRIAL_USO_DE_LETRAS[] =
  {
    "0", "1:2", "0", "1:2", "1:2",
    "0", "1:2", "1:2", "1:2", "1:1"
  };

  /**
   * Visibility percent passed to setVisibilityCharacters for each endurance level. An optional
   * leading 'i' is stripped before parsing, so "i40" and "40" give the same number.
   */
  public static final String VISIBILIDAD_DE_CARACTERES[] =
  {
    "100", "100", "100", "100", "100", "100",
    "80", "80", "80", "70", "70", "70", "60",
    "60", "60", "i60", "i60", "i60", "i50",
    "i50", "i50", "i40", "i40", "i40", "i40",
    "i40", "i40", "i40", "i40", "i40"
  };

  /**
   * Visibility percent per time-trial stage, parsed like VISIBILIDAD_DE_CARACTERES.
   */
  public static final String TIME_TRIAL_VISIBILIDAD_DE_CARACTERES[] =
  {
    "100", "90", "80", "70", "60",
    "i60", "i50", "i40", "i30", "i20"
  };

  /**
   * Gremlins on screen per endurance level. Values must not exceed MAX_GREMLINS, since only those
   * slots hold gremlins.
   */
  public static final int ENEMIGOS_EN_PANTALLA[] =
  {
  4,4,4,4,4,4,
  5,5,5,5,5,5,5,5,5,
  6,6,6,6,6,6,6,6,6,6,6,6,6,6,6
  };

  /**
   * Gremlins on screen per time-trial stage.
   */
  public static final int TIME_TRIAL_ENEMIGOS_EN_PANTALLA[] =
  {
    4, 4, 5, 5, 5, 6, 6, 6, 6, 6
  };

  /**
   * Upper bound of the fall speed per endurance level; resetGremlin picks a speed from 1 to this
   * value, so 3 gives 1, 2 or 3.
   */
  public static final int VELOCIDAD_DE_CAIDA[] =
  {
    1, 1, 1, 1, 1, 1,
    2, 2, 2, 2, 2, 2, 2, 2, 2,
    3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4
  };

  /**
   * Fall speed bound per time-trial stage.
   */
  public static final int TIME_TRIAL_VELOCIDAD_DE_CAIDA[] =
  {
    1, 1, 2, 2, 2, 3, 3, 3, 4, 4
  };

  public static final int ATAQUE_DE_ENEMIGOS[] =
  {
    3, 3, 3, 3, 3, 3,
    2, 2, 2, 2, 2, 2, 2, 2, 2,
    1, 1, 1, 1, 1, 1, 1, 1, 1
  };

  public static final int TIME_TRIAL_ATAQUE_DE_ENEMIGOS[] =
  {
    3, 3, 2, 2, 2, 1, 1, 1, 0, 0
  };

  public static final int ERRORES_PERMITIDOS[] =
  {
    4, 4, 4,
    5, 5, 5, 4,
    4, 4, 5, 5, 5, 5, 5, 5,
    4, 4, 4, 5, 5, 5, 5, 5, 5,
    4, 4, 4, 5, 5, 5
  };

  /**
   * One entry per block of three endurance levels: the entry is the base background number and the
   * level's position in the block adds 0 to 2. Level 8 gives (8 - 1) / 3 = 2, so "3", plus (8 - 1)
   * % 3 = 1, which loads /bk4.png.
   */
  public static final String ORDEN_NIVELES_ENDURANCE[] =
  {
    "24", "21", "3", "9", "18", "12", "27", "0", "15", "6"
  };

  /**
   * Background base per time-trial stage. Stage 1 starts on /bk12.png and moves to /bk13.png at
   * 120 seconds left and /bk14.png at 60.
   */
  public static final String TIME_TRIAL_ORDEN_NIVELES[] =
  {
    "12", "0", "6", "27", "15", "18", "3", "24", "9", "21"
  };

  /**
   * mCurrentState is still 0 here, which equals GAMESTATE_LOGO, so changeState runs the empty
   * quitLogoState before initLogoState.
   */
  public ThePlagueCanvas()
  {

    changeState( GAMESTATE_LOGO );

  }

  /**
   * Black screen with a centred notice. The null check covers a rotation that comes before the
   * loading state has created the font.
   */
  private void paintNoLandscapeState(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    	if (mSmallFont != null)
        	mSmallFont.drawString( g,  mLanguageTexts[TEXT.NO_LANDSCAPE], getWidth()>>1, getHeight() >> 1, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);
    }

  /**
   * A canvas wider than tall shows the landscape notice and keeps the state it interrupted in
   * mPreviousState; back in portrait that state is restored. Only states above the logo state get
   * showNotify's resume handling.
   */
  protected void sizeChanged(int w, int h)
  {
      // The state test keeps a second landscape event from overwriting mPreviousState with the
      // notice state itself.
      if (w > h && mCurrentState != GAMESTATE_NO_LANDSCAPE)
      {
          mPreviousState = mCurrentState;
          mCurrentState = GAMESTATE_NO_LANDSCAPE;
      }
      else if (w <= h && mCurrentState == GAMESTATE_NO_LANDSCAPE)
      {
      // Back in portrait, the interrupted state is restored; startup states such as the logo just
      // carry on.
      mCurrentState = mPreviousState;
      if (mCurrentState > GAMESTATE_LOGO)
      {
          // showNotify then moves active play to the in-game menu and restarts the music.
          showNotify();
      }
      }
  }

  /**
   * The platform calls this when the canvas becomes visible. Play in progress is moved to the
   * in-game menu so the player resumes deliberately, the pause is cleared, and the music saved by
   * hideNotify is restarted unless a menu or level end is showing.
   */
  protected void showNotify()
  {
      // While the landscape notice is up nothing resumes; sizeChanged calls this method again
      // after the return to portrait.
      if( mCurrentState == GAMESTATE_NO_LANDSCAPE )
      {
          return; 
      }
      

      switch( mCurrentState )
      {
        // Interrupted during the briefing or countdown: the flag makes Resume return to the intro
        // instead of to live play.
        case GAMESTATE_MAINMENU_PLAY_LEVELINTRO:
            mInterruptionInIntro = true;
            mSelectedMenuItemIndex = 0;
            mInGameMenuSubstate = INGAMEMENU_SUBSTATE_NONE;
            mCurrentState = GAMESTATE_MAINMENU_PLAY_INGAMEMENU;
            break;

        case GAMESTATE_MAINMENU_PLAYING:
        case GAMESTATE_MAINMENU_PLAY_TUTORIAL:
            mSelectedMenuItemIndex = 0;
            mInGameMenuSubstate = INGAMEMENU_SUBSTATE_NONE;
            mCurrentState = GAMESTATE_MAINMENU_PLAY_INGAMEMENU;
            break;


        default:                
            break;                
      }

      setPauseGame( false );      
            
      // The in-game menu and the level end stay silent; Resume and the following screens start
      // their own sounds.
      if (mCurrentState != GAMESTATE_MAINMENU_PLAY_INGAMEMENU && mCurrentState != GAMESTATE_MAINMENU_PLAY_LEVELEND)
      {
            playSound(mCurrentSoundId, true);
      }
  }

  /**
   * The platform calls this when the canvas is hidden: the music id is remembered, the music stops
   * and the game is paused.
   */
  protected void hideNotify()
  {
  
    if( mCurrentState == GAMESTATE_NO_LANDSCAPE )
    {
          return; 
    }
  
    // Read before stopSound so showNotify can restart the same track.
    mCurrentSoundId = getCurrentSoundId();

    stopSound();

    setPauseGame( true );
  }

  /**
   * Calls one update routine per state group. GAMESTATE_NO_LANDSCAPE and GAMESTATE_NONE fall to
   * default, so nothing moves while the landscape notice is up.
   */
  public void GameUpdate()
  {
      // Skipped while changeState is between quit and init, so an update never sees
      // half-initialised state.
      if (mIsChangingState)
        return;
      
      switch (mCurrentState)
      {
        case GAMESTATE_LOGO:
          updateLogoState();
          break;
        case GAMESTATE_LOADING:
          updateLoadingState();
          break;
        case GAMESTATE_SOUNDQUESTION:
          updateSoundQuestionState();
          break;
        case GAMESTATE_LANGUAGE_QUESTION:
          updateLanguageQuestionState();
          break;
        case GAMESTATE_SPLASH:
          updateSplashState();
          break;
        case GAMESTATE_MAINMENU:
        case GAMESTATE_MAINMENU_OPTIONS:
        case GAMESTATE_MAINMENU_HELP:
        case GAMESTATE_MAINMENU_PLAYMENU:
        case GAMESTATE_MAINMENU_HIGHSCORES:
        case GAMESTATE_MAINMENU_OPTIONS_LANGUAGE:
        case GAMESTATE_MAINMENU_HELPPAGE:
        case GAMESTATE_MAINMENU_ABOUT:
        case GAMESTATE_MAINMENU_EXIT_DIALOG:
        case GAMESTATE_MAINMENU_RESET_DATA_DIALOG:
        case GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE:
        case GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL:
        case GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2:
          updateMainMenuState();
          break;
        case GAMESTATE_MAINMENU_PLAYING_LEVEL:
        case GAMESTATE_MAINMENU_PLAY_LEVELINTRO:
        case GAMESTATE_MAINMENU_PLAYING_CONTINUE:
        case GAMESTATE_MAINMENU_PLAYING:
        case GAMESTATE_MAINMENU_PLAY_TUTORIAL:
        case GAMESTATE_MAINMENU_PLAY_LEVELEND:
        case GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME:
        case GAMESTATE_MAINMENU_PLAY_SCOREBOARD:
        case GAMESTATE_MAINMENU_PLAY_INGAMEMENU:
        case GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0:
        case GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_1:
          updatePlayingState();
          break;
        default:
          break;
      }
  }

  /**
   * Clears to white first, so a frame drawn during a state change is blank white.
   */
  public void GamePaint(Graphics g)
  {
      g.setColor(0xffffff);
      g.fillRect(0, 0, DEVICE.SCREEN_WIDTH, DEVICE.SCREEN_HEIGHT);

      
      if (mIsChangingState)
        return;
      
      switch (mCurrentState)
      {
        case GAMESTATE_LOGO:
          paintLogoState(g);
          break;
        case GAMESTATE_LOADING:
          paintLoadingState(g);
          break;
        case GAMESTATE_SOUNDQUESTION:
          paintSoundQuestionState(g);
          break;
        case GAMESTATE_LANGUAGE_QUESTION:
          paintLanguageQuestionState(g);
          break;
        case GAMESTATE_SPLASH:
          paintSplashState(g);
          break;
        case GAMESTATE_MAINMENU:
        case GAMESTATE_MAINMENU_OPTIONS:
        case GAMESTATE_MAINMENU_HELP:
        case GAMESTATE_MAINMENU_PLAYMENU:
        case GAMESTATE_MAINMENU_HIGHSCORES:
        case GAMESTATE_MAINMENU_ABOUT:
        case GAMESTATE_MAINMENU_OPTIONS_LANGUAGE:
        case GAMESTATE_MAINMENU_HELPPAGE:
        case GAMESTATE_MAINMENU_EXIT_DIALOG:
        case GAMESTATE_MAINMENU_RESET_DATA_DIALOG:
        case GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE:
        case GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL:
        case GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2:
          paintMainMenuState(g);
          break;
        case GAMESTATE_MAINMENU_PLAY_LEVELINTRO:
        case GAMESTATE_MAINMENU_PLAYING:
        case GAMESTATE_MAINMENU_PLAY_TUTORIAL:
        case GAMESTATE_MAINMENU_PLAY_LEVELEND:
        case GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME:
        case GAMESTATE_MAINMENU_PLAY_SCOREBOARD:
        case GAMESTATE_MAINMENU_PLAY_INGAMEMENU:
        case GAMESTATE_MAINMENU_PLAYING_LEVEL:
        case GAMESTATE_MAINMENU_PLAYING_CONTINUE:
        case GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0:
        case GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_1:
          paintPlayingState(g);
          break;
        case GAMESTATE_NO_LANDSCAPE:
          paintNoLandscapeState(g);
          break;
        default:
          break;
      }
  }

  /**
   * Runs the old state's quit routine, stores the new state, then runs its init routine. Only the
   * states listed below have quit or init work; menu sub-states reached by direct assignment have
   * none. Callers that need the main menu's setup (images, theme) but another screen call
   * changeState(GAMESTATE_MAINMENU) and then assign mCurrentState.
   */
  public void changeState(int newState)
  {     
      mIsChangingState = true;
      switch (mCurrentState)
      {
        case GAMESTATE_LOGO:
          quitLogoState();
          break;
        case GAMESTATE_LOADING:
          quitLoadingState();
          break;
        case GAMESTATE_SOUNDQUESTION:
          quitSoundQuestionState();
          break;
        case GAMESTATE_LANGUAGE_QUESTION:
          quitLanguageQuestionState();
          break;
        case GAMESTATE_SPLASH:
          quitSplashState();
          break;
        case GAMESTATE_MAINMENU:
          quitMainMenuState();
          break;
        case GAMESTATE_MAINMENU_PLAYING:
        case GAMESTATE_MAINMENU_PLAY_TUTORIAL:
        case GAMESTATE_MAINMENU_PLAYING_LEVEL:
        case GAMESTATE_MAINMENU_PLAYING_CONTINUE:
          quitPlayingState();
          break;
        default:
          break;
      }

      // Stored before the init switch so initPlayingState can tell which entry state it was given.
      mCurrentState = newState;

      switch (newState)
      {
        case GAMESTATE_LOGO:
          initLogoState();
          break;
        case GAMESTATE_LOADING:
          initLoadingState();
          break;
        case GAMESTATE_SOUNDQUESTION:
          initSoundQuestionState();
          break;
        case GAMESTATE_LANGUAGE_QUESTION:
          initLanguageQuestionState();
          break;
        case GAMESTATE_SPLASH:
          initSplashState();
          break;
        case GAMESTATE_MAINMENU:
          initMainMenuState();
          break;
        case GAMESTATE_MAINMENU_PLAYING:
        case GAMESTATE_MAINMENU_PLAY_TUTORIAL:
        case GAMESTATE_MAINMENU_PLAYING_LEVEL:
        case GAMESTATE_MAINMENU_PLAYING_CONTINUE:
          initPlayingState();
          break;
        default:
          break;
      }
      mIsChangingState = false;
  }

  /**
   * Reads the whole resource. An IOException gives null, which the sprite constructors then
   * receive.
   */
  public static byte[] readFile(String name)
  {
    // A missing resource gives a null stream, whose read throws a NullPointerException rather than
    // an IOException.
    try
    {
      // Resource paths are absolute from the jar root.
      InputStream is = ThePlagueCanvas.class.getResourceAsStream(name);
      // Read until the end of the stream: available() and a single read may give less than the
      // whole file.
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      // 1 KB chunks keep the buffer small while the output stream grows to the file size.
      byte[] buffer = new byte[1024];
      int count;
      while ((count = is.read(buffer)) != -1)
      {
        result.write(buffer, 0, count);
      }
      is.close();
      return result.toByteArray();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Loads "/bk<n>.png" for the current level. Continued runs take n from the level alone.
   * Otherwise, in endurance, a level is derived from the kill count when the kills are below the
   * level's starting total; time trial always uses the stage's base number.
   */
  private void chooseBackgroundImage()
  {
      int bkValue = 0;
      try
      {
          if( mIsContinueSelected )
          {
              if( mGameMode == GAMEMODE_ENDURANCE )
              {
                  // Example: level 5 gives block (5 - 1) / 3 = 1, so "21", plus (5 - 1) % 3 = 1,
                  // which loads /bk22.png.
                  bkValue = Integer.valueOf( ORDEN_NIVELES_ENDURANCE[ ( mCurrentLevel - 1 ) / 3 ] ).intValue();
                  mBackgroundImage = Image.createImage( new StringBuffer().append( "/bk" ).append( bkValue + ( ( mCurrentLevel - 1 ) % 3 ) ).append( ".png" ).toString() );
              }
              else
              {
                  mBackgroundImage = Image.createImage( new StringBuffer().append( "/bk" ).append( TIME_TRIAL_ORDEN_NIVELES[ mCurrentLevel - 1 ] ).append( ".png" ).toString() );
              }
          }
          else
          {
              if( mGameMode == GAMEMODE_ENDURANCE )
              {
                  int level = 0;
                  if( mTotalGremlinsMuertos < ( mCurrentLevel - 1 ) * ENEMIGOS_A_DERROTAR )
                  {
                      // mCurrentLevel - 3 × (mCurrentLevel / 3) is mCurrentLevel mod 3, and kills
                      // / 60 counts finished three-level blocks of 20 kills each.
                      level = mCurrentLevel - 3 * ( mCurrentLevel / 3 ) + 3 * ( mTotalGremlinsMuertos / 60 );
                  }
                  else
                  {
                      level = mCurrentLevel;
                  }

                  bkValue = Integer.valueOf( ORDEN_NIVELES_ENDURANCE[ ( level - 1 ) / 3 ] ).intValue();
                  mBackgroundImage = Image.createImage( new StringBuffer().append( "/bk" ).append( bkValue + ( ( level - 1 ) % 3 ) ).append( ".png" ).toString() );
              }
              else
              {
                  mBackgroundImage = Image.createImage( new StringBuffer().append( "/bk" ).append( TIME_TRIAL_ORDEN_NIVELES[ mCurrentLevel - 1 ] ).append( ".png" ).toString() );
              }
          }

          // Set only after a successful load; the intro checks it so the image is not reloaded
          // every frame.
          mIsBackgroundChanged = true;
      }
      catch( IOException ex )
      {
		// On failure the previous background stays in place and the flag stays unchanged.
		ex.printStackTrace();
      }
  }

  // Maps a digit or letter to the keypad digit that produces it.
  private char getAsNumberChar(char c)
  {
    // Any other character, such as a lowercase letter or punctuation, gives char 0, which equals
    // no digit, so in createCharacterSequence it never counts as a clash.
    char value = 0;
    if (c == '0')
    {
      value = '0';
    }
    else
    if (c == '1')
    {
      value = '1';
    }
    else
    if ((c == '2') ||
        (c == 'A') ||
        (c == 'B') ||
        (c == 'C'))
    {
      value = '2';
    }
    else
    if ((c == '3') ||
        (c == 'D') ||
        (c == 'E') ||
        (c == 'F'))
    {
      value = '3';
    }
    else
    if ((c == '4') ||
        (c == 'G') ||
        (c == 'H') ||
        (c == 'I'))
    {
      value = '4';
    }
    else
    if ((c == '5') ||
        (c == 'J') ||
        (c == 'K') ||
        (c == 'L'))
    {
      value = '5';
    }
    else
    if ((c == '6') ||
        (c == 'M') ||
        (c == 'N') ||
        (c == 'O'))
    {
      value = '6';
    }
    else
    if ((c == '7') ||
        (c == 'P') ||
        (c == 'Q') ||
        (c == 'R') ||
        (c == 'S'))
    {
      value = '7';
    }
    else
    if ((c == '8') ||
        (c == 'T') ||
        (c == 'U') ||
        (c == 'V'))
    {
      value = '8';
    }
    else
    if ((c == '9') ||
        (c == 'W') ||
        (c == 'X') ||
        (c == 'Y') ||
        (c == 'Z'))
    {
      value = '9';
    }

    return value;
  }

  /**
   * Any character that is not a digit gives 0; createCharacterSequence then leaves that position
   * alone, since only 2 to 9 have letters.
   */
  private int charToInt(char c)
  {
    int i = 0;
    if (c == '0')
    {
      i = 0;
    }
    else
    if (c == '1')
    {
      i = 1;
    }
    else
    if (c == '2')
    {
      i = 2;
    }
    else
    if (c == '3')
    {
      i = 3;
    }
    else
    if (c == '4')
    {
      i = 4;
    }
    else
    if (c == '5')
    {
      i = 5;
    }
    else
    if (c == '6')
    {
      i = 6;
    }
    else
    if (c == '7')
    {
      i = 7;
    }
    else
    if (c == '8')
    {
      i = 8;
    }
    else
    if (c == '9')
    {
      i = 9;
    }

    return i;

  }

/**
 * Builds the sequence a gremlin must type: one random digit per character of the level's pattern,
 * then digits that clash with another gremlin's text at the same position are replaced, then
 * letter positions may swap their digit for a letter on the same key. The text is consumed as keys
 * are pressed, and the cache copy is kept for scoring. Needs mRandom set and mCurrentLevel in
 * range.
 */
private void createCharacterSequence( Actor actor )
{
    mStringBuffer.setLength(0);

    int procentajeLength = 0;

    String[] usoLetras;
    String[] usoCaracteres;

    // Both tables are chosen by mode and read at mCurrentLevel - 1.
    usoLetras = ( mGameMode == GAMEMODE_ENDURANCE ) ? USO_DE_LETRAS : TIME_TRIAL_USO_DE_LETRAS;
    usoCaracteres = ( mGameMode == GAMEMODE_ENDURANCE ) ? USO_CARACTERES : TIME_TRIAL_USO_CARACTERES;

    if( !usoLetras[ mCurrentLevel - 1 ].equals( "0" ) )
    {
        // "1:3".substring(2) is "3", so procentajeLength becomes 3.
        procentajeLength = Integer.valueOf( usoLetras[ mCurrentLevel - 1 ].substring( 2 ) ).intValue();
    }

    // Pattern "11A" gives three random digits, for example "507".
    for( int i = 0; i < usoCaracteres[ mCurrentLevel - 1 ].length(); i++ )
    {
        char nc = (char)('0' + mRandom.nextInt(10));

        mStringBuffer.append(nc);
    }

    boolean characterUsed = false;

    // Replace digits that clash with the same position of another gremlin's text.
    for( int i = 0; i < usoCaracteres[ mCurrentLevel - 1 ].length(); i++)
    {
        // Up to nine replacement digits are tried, 0 through 8 in order; if all still clash, the
        // last one tried stays, so the loop always ends.
        int number = 0;
    	while( true )
        {
          characterUsed = false;
          for (int j = 0; j < MAX_GREMLINS; j++)
          {

            // Only other gremlins with text of the same length are compared, position by position.
            if (mActorList[j] != null &&
                mActorList[j] != actor &&
                mActorList[j].getText() != null && mActorList[j].getText().length() == mStringBuffer.length())
            {

              String text = mActorList[j].getText();
              // The other text is compared through getAsNumberChar, so a 'K' on another gremlin
              // clashes with a 5 here because both are typed with key 5.
              if (mStringBuffer.charAt(i) == getAsNumberChar(text.charAt(i)))
              {
                characterUsed = true;
                break;
              }
            }
          }

          if (characterUsed && number < 9)
          {
            // insert then deleteCharAt replaces the character at i with the single digit number.
            mStringBuffer.insert(i, number);
            mStringBuffer.deleteCharAt(i + 1);
            number++;
          }
          else
            break;

		}
	}

    for (int i = 0; i < usoCaracteres[mCurrentLevel - 1].length(); i ++)
    {
      char c = usoCaracteres[mCurrentLevel - 1].charAt(i);

      // Only positions marked 'A' in the pattern may become letters.
      if (c != '1' && c == 'A')
      {
        // Sometimes swap the digit for one of the letters on the same key.
        int r = mRandom.nextInt(26 + (procentajeLength * 10));
        // Digits 0 and 1 have no letters on the keypad, so n0 ≥ 2 is required.
        int n0 = charToInt(mStringBuffer.charAt(i));
        if (r < 26 && n0 >= 2)
        {
		  // The digit picks row n0 - 2: digit 7 picks row 5, so one of P, Q, R or S replaces it.
		  mStringBuffer.insert(i, KEYCHARS[n0 - 2][mRandom.nextInt(KEYCHARS[n0 - 2].length)]);
		  mStringBuffer.deleteCharAt(i + 1);
        }
      }
    }

    // The text shrinks as keys are typed; the cache copy keeps the full sequence for scoring the
    // kill.
    actor.setText(mStringBuffer.toString());
    actor.setCacheText(mStringBuffer.toString());
}

  /**
   * Draws a dark tab sized to the header text just above y, then a dark box at (x, y) with a light
   * inner area inset by 2 pixels. Callers then write rows inside the box.
   */
  private void drawHighscorePage(Graphics g, int x, int y, int width, int height, String header)
  {
      int textH = mSmallFont.getStringHeight(header);
      int textW = mSmallFont.getStringWidth(header);

      g.setColor(0, 58, 64);
      g.fillRect(x, y - textH - 2, textW + 4, textH + 4);
      mSmallFont.drawString(g, header, x + 2, y - textH + 2 + 8, 0);

      g.setColor(0, 58, 64);
      g.fillRect(x, y, width, height);

      g.setColor(0xaebbae);

      g.fillRect(x + 2, y + 2, width - 4, height - 4);


  }

  /**
   * SOFTKEYS.NONE leaves a side empty. Each label sits in a frame 8 pixels wider than its text, on
   * the bottom edge, at the left or right screen edge.
   */
  private void drawSoftKeys(Graphics g, int leftSoft, int rightSoft)
  {
      if (leftSoft != SOFTKEYS.NONE)
      {
          paintWindowFrame2(g, 1, getHeight() - 12, mSmallFont.getStringWidth(mLanguageTexts[SOFTKEYS.LABELS[leftSoft]]) + 8, 17);
          mSmallFont.drawString(g, mLanguageTexts[SOFTKEYS.LABELS[leftSoft]], 4, getHeight() - 1, MSprite.ANCHOR_LEFT | MSprite.ANCHOR_BOTTOM);
      }

      if (rightSoft != SOFTKEYS.NONE)
      {
          paintWindowFrame2(g, getWidth() - 1 - mSmallFont.getStringWidth(mLanguageTexts[SOFTKEYS.LABELS[rightSoft]]) - 8, getHeight() - 12, mSmallFont.getStringWidth(mLanguageTexts[SOFTKEYS.LABELS[rightSoft]]) + 8, 17);
          mSmallFont.drawString(g, mLanguageTexts[SOFTKEYS.LABELS[rightSoft]], getWidth() - 5, getHeight() - 1, MSprite.ANCHOR_RIGHT | MSprite.ANCHOR_BOTTOM);
      }
  }
    
    /**
     * Chooses the briefing from the level's pattern: "1", "A", digit-only "11" or "111", and a
     * fourth text for every other pattern, such as "1A" or "AAA".
     */
    private String getBriefingMessage()
  {
      String usoCaracteres[] = ( mGameMode == GAMEMODE_ENDURANCE ) ? USO_CARACTERES : TIME_TRIAL_USO_CARACTERES;
      String textUsoCaracteres = usoCaracteres[ mCurrentLevel - 1 ];
      String result = null;

      if (textUsoCaracteres.equals("1"))
      {
        result = mLanguageTexts[TEXT.MSG_BRIEFING_1];
      }
      else
      if (textUsoCaracteres.equals("A"))
      {
        result = mLanguageTexts[TEXT.MSG_BRIEFING_2];
      }
      else
      if (textUsoCaracteres.equals("11") || textUsoCaracteres.equals("111"))
      {
        result = mLanguageTexts[TEXT.MSG_BRIEFING_3];
      }
      else
      {
        result = mLanguageTexts[TEXT.MSG_BRIEFING_4];
      }

    return result;

  }

  /**
   * Music by level. The thresholds 6, 15 and 24 are where endurance blocks end; time-trial stages
   * 1 to 6 get the first track and 7 to 10 the theme.
   */
  private int getSceneSoundId()
  {
      if( mCurrentLevel <= 6 )
      {
          return SOUND.RUSIAN;
      }

      if( mCurrentLevel <= 15 )
      {
          return SOUND.THEME;
      }

      if( mCurrentLevel <= 24 )
      {
          return SOUND.ORIENT;
      }

      return SOUND.FRENCH;

  }

    /**
     * Preselects the language already stored, as read by getGameData in the logo state.
     */
    private void initLanguageQuestionState() {
        if(mIsEnglish) {
            mSelectedMenuItemIndex = 0;
        } else {
            mSelectedMenuItemIndex = 1;
        }
    }

  /**
   * Prepares a run for the state changeState was given: level-grid start, continue, or new game
   * from level 1. Every branch ends in the level intro, overriding the state changeState set. Then
   * actors are created or reset, the per-level tables are cleared and seeded, and the background
   * is chosen.
   */
  private void initPlayingState()
  {
    try
    {
      // Reseeded on every run, so gremlin texts and positions differ between plays.
      mRandom = new Random( System.currentTimeMillis() );

      // True for continue and new game; only the level-grid branch below clears it.
      mIsContinueSelected = true;

      // Level grid: a fresh score and 5 lives at the chosen level.
      if( mCurrentState == GAMESTATE_MAINMENU_PLAYING_LEVEL )
      {
          mScore = 0;
          setLives(5);
          mCurrentLevel = mLevelValue;

          mGameLevelStartIndex = mLevelValue;
          // An endurance level n starts at the kills of the levels before it, (n - 1) × 20.
          mTotalGremlinsMuertos = mGameMode == GAMEMODE_ENDURANCE ? ( mLevelValue - 1 ) * ENEMIGOS_A_DERROTAR : 0;

          mIsContinueSelected = false;
          mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
      }
      else if( mCurrentState == GAMESTATE_MAINMENU_PLAYING_CONTINUE )
      {
          // Continue: score, lives, level and kills come from the saved progress fields.
          mScore = mRMSScore;

          setLives(mRMSLives);

          mCurrentLevel = mRMSCurrentLevel;

          mTotalGremlinsMuertos = mRMSEnemigosDerrotados;

          mGameLevelStartIndex = mRMSCurrentLevel;

          mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
      }
      else
      {
        // Any other entry, such as GAMESTATE_MAINMENU_PLAYING when nothing is unlocked, starts a
        // new run at level 1.
        mScore = 0;
        setLives(5);
        mCurrentLevel = 1;

        mGameLevelStartIndex = 1;

        mTotalGremlinsMuertos = 0;
        mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
      }

      // The first run creates six gremlins and six mocos; later runs keep the same objects and
      // only disable, move and re-enable them.
      for (int i = 0; i < mActorList.length; i ++)
      {
        if (mActorList[i] == null)
        {
	      if (i < MAX_GREMLINS)
      	  {
            mActorList[i] = Actor.createGremlin();
            mActorList[i].setEnabled( false );
            // x from 20 to 199; y of -10 is just above the top edge.
            mActorList[i].setPosition( mRandom.nextInt( 180 ) + 20, -10);
            // Freshly created gremlins are enabled up to the first level's count,
            // ENEMIGOS_EN_PANTALLA[0], which is 4.
            if( i < ENEMIGOS_EN_PANTALLA[ 0 ] )
            {
                mActorList[ i ].setEnabled( true );
                createCharacterSequence( mActorList[ i ] );
            }
    	  }
          else
          {
            mActorList[i] = Actor.createMoco();
            mActorList[ i ].setEnabled( false );
          }
        }
        else
        {
            if( i < MAX_GREMLINS )
            {
                mActorList[ i ].setEnabled( false );
                mActorList[ i ].setPosition( mRandom.nextInt( 180 ) + 20, -10 );
                // Reused gremlins are enabled up to the current level's count.
                if( i < ENEMIGOS_EN_PANTALLA[ mCurrentLevel - 1 ] )
                {
                    mActorList[ i ].setEnabled( true );
                    createCharacterSequence( mActorList[ i ] );
                }
            }
        }        
      }

      // Both per-level tables are cleared for the new run. Continued runs therefore show only
      // levels played since continuing; the row before the run's first level holds the kills and
      // score it starts with, so that level's row counts only its own.
      for (int i = 0; i < mEnemigosEliminados.length; i++)
      {
          // Both rows are cleared for each run.
          mEnemigosEliminados[ i ] = 0;
          mScoreNivel[ i ] = 0;

      }
      // Example: continuing at level 5 with 80 kills and a score of 1200 stores 80 and 1200 in row
      // 3. When level 5 clears, the sum of rows 0 to 3 is 80, so row 4 receives only the kills
      // made in level 5.
      if( mGameLevelStartIndex > 1 )
      {
          mEnemigosEliminados[ mGameLevelStartIndex - 2 ] = mTotalGremlinsMuertos;
          mScoreNivel[ mGameLevelStartIndex - 2 ] = mScore;
      }

      mBriefingIndex = 0;
      // Uses mIsContinueSelected as set above to pick the background branch.
      chooseBackgroundImage();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

    // The three fonts share one map array that is rewritten between calls.
    private void initializeFonts()
 {
     // Character code to frame index; each font is given the array after the loops below have set
     // its entries.
     short[] fontMap = new short[256];
     int ascii, frameIndex;
     // Medium font: digits '0' to '9' use frames 33 to 42.
     frameIndex = 33;
     for (ascii = '0'; ascii < ':'; ascii++) {
         fontMap[ascii] = (short) frameIndex;
         frameIndex++;
     }

     frameIndex = 0;
     // Upper- and lower-case letters share frames 0 to 25, so this font ignores case.
     for (ascii = 'A'; ascii <= 'Z'; ascii++) {
         fontMap[ascii] = (short) frameIndex;
         frameIndex++;
     }

     frameIndex = 0;
     for (ascii = 'a'; ascii <= 'z'; ascii++) {
         fontMap[ascii] = (short) frameIndex;
         frameIndex++;
     }

     fontMap['!'] = 26;
     fontMap['?'] = 27;
     fontMap['.'] = 28;
     fontMap[','] = 29;
     fontMap[':'] = 30;
     fontMap[';'] = 31;
     fontMap['-'] = 32;

     // Inverted exclamation and question marks, used by Spanish texts.
     fontMap['\u00a1'] = 49;
     fontMap['\u00bf'] = 50;


     // Codes 0 to 5 also get frames; entries never set stay 0, which is the frame 'A' uses.
     fontMap[0] = 48;
     fontMap[1] = 43;
     fontMap[2] = 44;
     fontMap[3] = 45;
     fontMap[4] = 46;
     fontMap[5] = 47;

     mMediumFont.setFontMap(fontMap);
     mMediumFont.setFontParameters( 5, -2, 0 );


     // Small font: digits move to frames 32 to 41. Letters are not rewritten, so they keep frames
     // 0 to 25 from the medium font setup.
     frameIndex = 32;
     for (ascii = '0'; ascii < ':'; ascii++) {
         fontMap[ascii] = (short) frameIndex;
         frameIndex++;
     }

     fontMap['!'] = 26;
     fontMap['?'] = 27;
     fontMap['.'] = 28;
     fontMap[','] = 29;
     fontMap[':'] = 30;
     fontMap[';'] = 31;
     // Dash, inverted marks, '#', '*', '@' and 'Ñ' get small-font frames; 'Ñ' appears in the
     // Spanish credits drawn with this font.
     fontMap['-'] = 50;
     fontMap['\u00a1'] = 47;
     fontMap['\u00bf'] = 48;

     fontMap['#'] = 51;
     fontMap['*'] = 52;
     fontMap['@'] = 53;

     fontMap['\u00d1'] = 49;

     // Codes 1 to 5 are remapped; code 0 keeps 48 from the medium font setup.
     fontMap[1] = 42;
     fontMap[2] = 43;
     fontMap[3] = 44;
     fontMap[4] = 45;
     fontMap[5] = 46;

     mSmallFont.setFontMap(fontMap);
     mSmallFont.setFontParameters( 5, -1, 0 );


     // Number font: digits use frames 0 to 9 and letters 10 to 35. Punctuation and codes 0 to 5
     // keep the values left by the small font setup.
     frameIndex = 0;

     for (ascii = '0'; ascii < ':'; ascii++) {
         fontMap[ascii] = (short) frameIndex;
         frameIndex++;
     }

     frameIndex = 10;
     for (ascii = 'A'; ascii <= 'Z'; ascii++) {
         fontMap[ascii] = (short) frameIndex;
         frameIndex++;
     }

     frameIndex = 10;
     for (ascii = 'a'; ascii <= 'z'; ascii++) {
         fontMap[ascii] = (short) frameIndex;
         frameIndex++;
     }
     mNumerosFont.setFontMap(fontMap);
     mNumerosFont.setFontParameters( 5, 1, 0 );

 }

  /**
   * Loads every shared sprite, image, text and sound in one pass. Each sprite pairs its sprite
   * data with its image data through readFile. The fonts must exist before initializeFonts runs.
   * An IOException from Image.createImage skips everything after it, while readFile failures only
   * pass null on. The next update moves on to the language question.
   */
  private void initLoadingState()
  {
    try
    {
      byte imageData[];
      byte spriteData[];

      imageData = readFile(RESOURCES.MEDIUMFONT_IMAGE);
      spriteData = readFile(RESOURCES.MEDIUMFONT_SPRITE);
      mMediumFont = new MSprite(spriteData, imageData);
      

      imageData = readFile(RESOURCES.SMALLFONT_IMAGE);
      spriteData = readFile(RESOURCES.SMALLFONT_SPRITE);
      mSmallFont = new MSprite(spriteData, imageData);
      

      imageData = readFile(RESOURCES.NUMEROS_IMAGE);
      spriteData = readFile(RESOURCES.NUMEROS_SPRITE);
      mNumerosFont = new MSprite(spriteData, imageData);

      initializeFonts();

      imageData = readFile(RESOURCES.MENUS_IMAGE);
      spriteData = readFile(RESOURCES.MENUS_SPRITE);
      mMenusSprite = new MSprite(spriteData, imageData);
      

      imageData = readFile(RESOURCES.FLECHITA_IMAGE);
      spriteData = readFile(RESOURCES.FLECHITA_SPRITE);
      mFlechitaSprite = new MSprite(spriteData, imageData);
      // Two animation states on one sprite: the left arrow plays animation 0 and the right arrow
      // animation 1, both with delay 1; the help and high-score screens advance them.
      mFlechitaAnimationLeft = mFlechitaSprite.createAnimationProfile();
      mFlechitaSprite.setCurrentAnimation(mFlechitaAnimationLeft, 0,true);
      mFlechitaSprite.setAnimationDelay(mFlechitaAnimationLeft,1);      
      mFlechitaAnimationRight = mFlechitaSprite.createAnimationProfile();
      mFlechitaSprite.setCurrentAnimation(mFlechitaAnimationRight, 1,true);
      mFlechitaSprite.setAnimationDelay(mFlechitaAnimationRight, 1);


      imageData = readFile(RESOURCES.ITEMS_IMAGE);
      spriteData = readFile(RESOURCES.ITEMS_SPRITE);
      mItemsSprite = new MSprite(spriteData, imageData);
      
      imageData = readFile(RESOURCES.FRAME_WINDOW_IMAGE);
      spriteData = readFile(RESOURCES.FRAME_WINDOW_SPRITE);
      mFrameWindowSprite = new MSprite(spriteData, imageData);
      

      imageData = readFile(RESOURCES.FRAME_WINDOW2_IMAGE);
      spriteData = readFile(RESOURCES.FRAME_WINDOW2_SPRITE);
      mFrameWindow2Sprite = new MSprite(spriteData, imageData);
      

      imageData = readFile(RESOURCES.PLAGUE_MARQUITO_IMAGE);
      spriteData = readFile(RESOURCES.PLAGUE_MARQUITO_SPRITE);
      mPlagueMarquitoSprite = new MSprite(spriteData, imageData);      

      imageData = readFile(RESOURCES.PLAGUE_LIMPIADOR_IMAGE);
      spriteData = readFile(RESOURCES.PLAGUE_LIMPIADOR_SPRITE);
      mPlagueLimpiadorSprite = new MSprite(spriteData, imageData);      
      // The wiper animation is restarted from frame 0 at each use; delay 4 sets its pace.
      mPlagueLimpiadorAnimation = mPlagueLimpiadorSprite.createAnimationProfile();
      mPlagueLimpiadorSprite.setAnimationDelay(mPlagueLimpiadorAnimation, 4);

      imageData = readFile(RESOURCES.PLAGUE_ENERGY_IMAGE);
      spriteData = readFile(RESOURCES.PLAGUE_ENERGY_SPRITE);
      mPlagueEnergySprite = new MSprite(spriteData, imageData);      
      spriteData = readFile("/Plague_Final2.bsprite");
      imageData = readFile(RESOURCES.PLAGUE_MARQUITO_IMAGE);
      mPlagueFinal1Sprite = new MSprite(spriteData, imageData);
      spriteData = readFile("/Plague_Final1.bsprite");
      imageData = readFile("/Plague_Final1.png");
      mPlagueFinal2Sprite = new MSprite(spriteData, imageData);
      finalImg = Image.createImage(RESOURCES.FINAL_NEW_IMG);
      // The energy animation shows lives; setLives chooses its start frame.
      mPlagueEnergyAnimation = mPlagueEnergySprite.createAnimationProfile();
      mPlagueEnergySprite.setAnimationDelay(mPlagueEnergyAnimation, 4);

      mSplashImage = Image.createImage(RESOURCES.SPLASH_IMAGE);

      mSplashLogoImage = Image.createImage(RESOURCES.SPLASH_LOGO_IMAGE);

      mIconoGremlinImage = Image.createImage(RESOURCES.ICONO_GREMLIN_IMAGE);

      monoIdiomaImg = Image.createImage(RESOURCES.MONO_IDIOMA);

      monoSoundImg = Image.createImage(RESOURCES.MONO_SONIDO);

      flechaImg = Image.createImage(RESOURCES.FLECHA);

      backgroundImg = Image.createImage(RESOURCES.BACKGROUND);

      // English texts are loaded first so the language question and the landscape notice have
      // strings; the question's own titles are literal in both languages.
      mLanguageTexts = loadLanguageTexts(LANGUAGE_ENGLISH);
      
      dialogoImg = Image.createImage(RESOURCES.DIALOGO);

      // Sound ids and files are paired by position.
      loadSounds( SOUND_ID_LIST, SOUND_FILE_LIST );
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Loads the logo and starts its timer, reads the save data, and creates the petal particles at
   * the screen centre.
   */
  private void initLogoState()
  {
    try
    {
      mLogoImage = Image.createImage(RESOURCES.LOGO_IMAGE);
      mAuxiliarTime = System.currentTimeMillis();
    }
    catch (IOException ex)
    {
       ex.printStackTrace();
    }

    // Read here so the saved language is known when the language question preselects it.
    getGameData();

    mPetalos = Particles.createChorro(getWidth() >> 1, getHeight() >> 1, 50, 10);
  }

  /**
   * The menu images are loaded again on every changeState to the main menu, then the theme loops
   * and the first entry is selected. Callers that land on another screen change mCurrentState
   * afterwards.
   */
  private void initMainMenuState()
  {
	  try {

            monoMenuImg = Image.createImage(RESOURCES.MONO_MENU);

            menuBackImg=Image.createImage(RESOURCES.MENU_BACK);

            fondoGreenImg=Image.createImage(RESOURCES.FONDO_GREEN);

           } catch(Exception ex) {
              ex.printStackTrace();
           }

	// playSound does nothing when sound is off.
	playSound(SOUND.THEME,true );

    mSelectedMenuItemIndex = 0;
  }

  private void initSoundQuestionState()
  {
  }

  /**
   * Starts the flicker timer for the "press any key" label and the theme.
   */
  private void initSplashState()
  {
    mAuxiliarTime = System.currentTimeMillis();

    playSound(SOUND.THEME,true );
  }

  public void playSound(int id)
  {
    playSound(id, false);
  }

  /**
   * Every sound request passes through here, so turning sound off silences all later requests.
   */
  public void playSound(int id, boolean loop)
  {
    if( mIsSoundEnabled )
    {
      super.playSound(id, loop);
    }
  }

  /**
   * Puts a gremlin back into play above the others with a new speed, visibility and text, taken
   * from the mode's table for the current level.
   */
  private void resetGremlin( Actor gremlin )
  {
      String visibilidadChars[] = null;
      int velocidadCaida[] = null;

      if( mGameMode == GAMEMODE_ENDURANCE )
      {
          visibilidadChars = VISIBILIDAD_DE_CARACTERES;
          velocidadCaida = VELOCIDAD_DE_CAIDA;
      }
      else
      {
          visibilidadChars = TIME_TRIAL_VISIBILIDAD_DE_CARACTERES;
          velocidadCaida = TIME_TRIAL_VELOCIDAD_DE_CAIDA;
      }

      int maxGremlinsActivos = ENEMIGOS_EN_PANTALLA[ mCurrentLevel - 1 ];
      if( mGameMode == GAMEMODE_TIME_TRIAL )
      {
          maxGremlinsActivos = TIME_TRIAL_ENEMIGOS_EN_PANTALLA[ mCurrentLevel - 1 ];
      }

      // Spawn above the highest active gremlin.
      int yPos = 640;
      // Only the first maxGremlinsActivos slots count; 640 stays if none of them is set.
      for( int i = 0; i < maxGremlinsActivos; i++ )
      {
          if( mActorList[i] != null && mActorList[i] != gremlin )
          {
              if( mActorList[i].getPositionY() < yPos )
              {
                  yPos = mActorList[i].getPositionY();
              }
          }
      }

      gremlin.setActorState( Actor.GREMLIN_STATE_NORMAL );
      gremlin.setEnabled( false );
      // y = min(highest y - 60, -20). A gremlin at y 30 gives -30; one at y 100 gives -20; none
      // found gives -20. A new gremlin is therefore always above the screen and at least 60 pixels
      // above the highest one.
      gremlin.setPosition( mRandom.nextInt( 180 ) + 20, Math.min( yPos - 60, -20 ) );
      gremlin.setMocoEnabled( false );
      gremlin.setTextShowed( true );
      // nextInt(n) + 1 gives a speed from 1 to n.
      gremlin.setVelocity( mRandom.nextInt( velocidadCaida[ mCurrentLevel - 1 ] ) + 1 );

      int visibility = 0;
      boolean azar = false;
      // "80" parses directly; "i40" drops its first character and parses "40".
      if( visibilidadChars[ mCurrentLevel - 1 ].charAt( 0 ) != 'i' )
      {
          visibility = Integer.valueOf( visibilidadChars[ mCurrentLevel - 1 ] ).intValue();
      }
      else
      {
          visibility = Integer.valueOf( visibilidadChars[ mCurrentLevel - 1 ].substring( 1 ) ).intValue();
      }

      gremlin.setVisibilityCharacters( visibility, azar );
      gremlin.setEnabled( true );
      // The text is generated last, against the other gremlins' current texts.
      createCharacterSequence( gremlin );

  }

  /**
   * Called when the intro countdown ends. Every level restores 5 lives and stops the wiper. Time
   * trial also resets kills, score, clock, petals, background and per-level rows, so each stage is
   * scored alone; endurance keeps its totals. Then every gremlin is reset and only the level's
   * count stays enabled.
   */
  private void initializeLevel()
  {
      mAuxiliarTime = System.currentTimeMillis();

      mIsLimpiadorEnabled = false;
      mIsWinLevel = false;
      setLives(5);

      mIsLimpiadorEnabled = false;
      mPlagueLimpiadorSprite.setCurrentAnimation( mPlagueLimpiadorAnimation, 0, false );

      // Endurance skips this block, so its score and kill totals carry on from level to level.
      if( mGameMode != GAMEMODE_ENDURANCE )
      {
          mTotalGremlinsMuertos = 0;
          mScore = 0;
          mLevelTime = TIME_TRIAL_LEVEL_TIME;

          mPetalos.reset();

          chooseBackgroundImage();

          for( int i = 0; i < mEnemigosEliminados.length; i++ )
          {
              mEnemigosEliminados[ i ] = 0;
              mScoreNivel[ i ] = 0;
          }

      }
      
      int[] enemigosEnPantalla = ENEMIGOS_EN_PANTALLA;
      if( mGameMode == GAMEMODE_TIME_TRIAL )
      {
          enemigosEnPantalla = TIME_TRIAL_ENEMIGOS_EN_PANTALLA;
      }

      for (int i = 0; i < mActorList.length; i ++)
      {
        if (i < MAX_GREMLINS && mActorList[i] != null)
        {
          // resetGremlin enables the gremlin; it is disabled again here and re-enabled with a
          // fresh text only within the level's count.
          resetGremlin(mActorList[i]);
		  mActorList[ i ].setEnabled( false );
		  if( i < enemigosEnPantalla[ mCurrentLevel - 1 ] )
		  {
		      mActorList[ i ].setEnabled( true );
		      createCharacterSequence( mActorList[ i ] );
		  }
        }
      }
  }
  
  /**
   * Draws the credits clipped to the band from y 90 to 250, at the y that updateMainMenuState
   * scrolls, then restores the full-screen clip before the soft keys.
   */
  private void paintAboutPage(Graphics g)
  {
      g.setClip(0, 90, DEVICE.SCREEN_WIDTH, 160);
      if(mIsEnglish) {
          mSmallFont.drawString(g, ABOUT_PAGE, getWidth() >> 1, mAboutPageY, MSprite.ANCHOR_HCENTER);
      } else {
          mSmallFont.drawString( g, ABOUT_PAGE_SPANISH , getWidth() >> 1, mAboutPageY, MSprite.ANCHOR_HCENTER);
      }
      g.setClip( 0, 0, DEVICE.SCREEN_WIDTH, DEVICE.SCREEN_HEIGHT);
      drawSoftKeys(g, SOFTKEYS.NONE, SOFTKEYS.BACK);

  }

    /**
     * Top bar on every play screen; bottom bar, score and energy only during live play. Endurance
     * shows the level and kill total; time trial shows the stage, the seconds left and its kills.
     * The energy animation advances inside paint and is replayed every 10 seconds.
     */
    private void paintHUD(Graphics g)
    {
        g.setColor(0, 58, 64);
        g.fillRect(0, 0, DEVICE.SCREEN_WIDTH, 16);
        g.setColor(0x009fc3);
        g.drawLine(0, 16, DEVICE.SCREEN_WIDTH, 16);

        if (mCurrentState == GAMESTATE_MAINMENU_PLAYING)
        {
            g.setColor(0, 58, 64);
            g.fillRect(0, getHeight() - 16, DEVICE.SCREEN_WIDTH, 16);
            g.setColor(0x009fc3);
            g.drawLine(0, getHeight() - 16, DEVICE.SCREEN_WIDTH, getHeight() - 16);
        }
        if (mGameMode == GAMEMODE_ENDURANCE)
        {
            mSmallFont.drawString(g, mLanguageTexts[TEXT.GAME_A], 1, 11, 0);
            mSmallFont.drawString(g, mLanguageTexts[TEXT.M_LEVEL] + ": " + mCurrentLevel, 120, 11, MSprite.ANCHOR_HCENTER);
            mSmallFont.drawString(g, "X " + mTotalGremlinsMuertos, 210, 11, 0);
            g.drawImage(mIconoGremlinImage,180, 0, 0);

            if (mCurrentState == GAMESTATE_MAINMENU_PLAYING)
            {
                mSmallFont.drawString(g, "" + mScore, 120,getHeight() - 4, MSprite.ANCHOR_HCENTER );
                mPlagueEnergySprite.drawAnimation(g, mPlagueEnergyAnimation, 200, getHeight() - 14, 0);
                mPlagueEnergySprite.updateAnimation(mPlagueEnergyAnimation);

                // Replays the energy animation every 10 seconds; setLives resets this timer.
                if (System.currentTimeMillis() - mPlagueEnergyCounter > 10000L)
                {
                    mPlagueEnergySprite.restartCurrentAnimation(mPlagueEnergyAnimation);
                    mPlagueEnergyCounter = System.currentTimeMillis();
                }

            }
        }
        else
        {
            mSmallFont.drawString(g, mLanguageTexts[TEXT.GAME_B], 2, 11, 0);
            mSmallFont.drawString(g, mLanguageTexts[TEXT.M_STAGE] + ": " + mCurrentLevel, 110, 11, MSprite.ANCHOR_HCENTER);
            mSmallFont.drawString(g, "" + mLevelTime, 175, 11, MSprite.ANCHOR_HCENTER);

            mItemsSprite.drawFrame(g, 3, 147, 0, 0);
            mSmallFont.drawString(g, "X " + mTotalGremlinsMuertos, 212, 11 , 0);
            g.drawImage(mIconoGremlinImage,187, 0, 0);

            if (mCurrentState == GAMESTATE_MAINMENU_PLAYING)
            {
                mSmallFont.drawString(g, "" + mScore, 120, getHeight() - 4, MSprite.ANCHOR_HCENTER );
                mPlagueEnergySprite.drawAnimation(g, mPlagueEnergyAnimation, 200, getHeight() - 14, 0);
                mPlagueEnergySprite.updateAnimation(mPlagueEnergyAnimation);
                if (System.currentTimeMillis() - mPlagueEnergyCounter > 10000L) {
                    mPlagueEnergySprite.restartCurrentAnimation(mPlagueEnergyAnimation);
                    mPlagueEnergyCounter = System.currentTimeMillis();
                }
            }
            
        }

    if (mCurrentState == GAMESTATE_MAINMENU_PLAYING)
        mFlechitaSprite.drawModule( g, 0, 2,  getHeight() - mFlechitaSprite.getModuleHeight( 0 ), 0 );
    }

/**
 * Help for the main menu or, when opened from the in-game menu, the row for the current mode.
 * Arrows appear only when the row has more than one page and only towards pages that exist.
 */
private void paintHelpPage( Graphics g )
{
    int textPadding = 10;

    int helpIndex = 0;
    if( mIsHelpInGameMenu )
    {
        helpIndex = mGameMode == GAMEMODE_ENDURANCE ? 1 : 2;
    }

    int _y = 80;

    mMediumFont.drawString( g, mLanguageTexts[ TEXT.M_HELP ], getWidth() >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_TOP );

    _y += 2 * textPadding;

    mSmallFont.drawString( g, mLanguageTexts[ HELP_PAGES[ helpIndex ][ mHelpPageIndex ] ], getWidth() >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_TOP );

    if (HELP_PAGES[ helpIndex ].length > 1)
    {
        if (mHelpPageIndex > 0)
            mFlechitaSprite.drawAnimation(g, mFlechitaAnimationLeft, 40, 70, 0);

        if (mHelpPageIndex < HELP_PAGES[ helpIndex ].length - 1)
            mFlechitaSprite.drawAnimation(g, mFlechitaAnimationRight, 200, 70, 0);

        mFlechitaSprite.updateAnimation(mFlechitaAnimationLeft);
        mFlechitaSprite.updateAnimation(mFlechitaAnimationRight);
    }
    drawSoftKeys( g, SOFTKEYS.NONE, SOFTKEYS.BACK );
}

/**
 * Tiles a window frame: corner module 1, edge module 0 rotated for the top and bottom, and fill
 * module 2. The top and bottom step 6 pixels, side rows are 6 pixels tall, and fill cells 6 pixels
 * wide start 12 pixels in. Counts use integer division, so any remainder smaller than a tile stays
 * unfilled.
 */
private void paintWindowFrame(Graphics g, int x, int y, int width, int height)
{
    int _x = x + mFrameWindowSprite.getModuleWidth(1);
    int _y = 0;
    int bordeUpWidth = 6;
    int bordeLeftWidth = 12;
    int bordeLeftHeight = 6;

    mFrameWindowSprite.drawModule( g, 1, x, y, MSprite.TRANS_NONE);
    for (int i = 0; i < (width - mFrameWindowSprite.getModuleWidth(1)) / bordeUpWidth; i++)
    {
        mFrameWindowSprite.drawModule(g, 0, _x, y, MSprite.TRANS_ROT90);
        _x += bordeUpWidth;
    }

    mFrameWindowSprite.drawModule( g, 1, x + (width - mFrameWindowSprite.getModuleWidth(1)), y, MSprite.TRANS_MIRROR);

    _y = y + mFrameWindowSprite.getModuleHeight(1);

    for (int i = 0; i < (height - mFrameWindowSprite.getModuleHeight(1)) / bordeLeftHeight; i++)
    {
        _x = x;
        mFrameWindowSprite.drawModule(g, 0, _x, _y, MSprite.TRANS_NONE);
        _x += bordeLeftWidth;

        for (int j = 0; j < ((width - 18) / 6); j++)
        {
            mFrameWindowSprite.drawModule(g, 2, _x, _y, MSprite.TRANS_NONE);
            _x += 6;
        }

        mFrameWindowSprite.drawModule(g, 0, x + width - bordeLeftWidth, _y, MSprite.TRANS_MIRROR);
        _y += bordeLeftHeight;
    }

    _x = x + mFrameWindowSprite.getModuleWidth(1);
    mFrameWindowSprite.drawModule(g, 1, x, y + height - mFrameWindowSprite.getModuleHeight(1), MSprite.TRANS_MIRROR_ROT180);

    for (int i = 0; i < (width - mFrameWindowSprite.getModuleWidth(1)) / bordeUpWidth; i++)
    {
        mFrameWindowSprite.drawModule(g, 0, _x, y + height - mFrameWindowSprite.getModuleHeight(1), MSprite.TRANS_ROT270);
        _x += bordeUpWidth;
    }

    mFrameWindowSprite.drawModule(g, 1, x + (width - mFrameWindowSprite.getModuleWidth(1)), y + height - mFrameWindowSprite.getModuleHeight(1), MSprite.TRANS_ROT180);
}

  
 /**
  * Smaller version of paintWindowFrame with 3-pixel edge steps, side pieces 5 pixels in, and
  * 3-pixel rows; drawSoftKeys uses it for the labels.
  */
 private void paintWindowFrame2( Graphics g, int x, int y, int width, int height )
{

    int _x = x + mFrameWindow2Sprite.getModuleWidth(1);
    int _y = 0;
    int bordeUpWidth = 3;
    int bordeLeftHeight = 3;

    mFrameWindow2Sprite.drawModule(g, 1, x, y, MSprite.TRANS_NONE);

    for (int i = 0; i < (width - mFrameWindow2Sprite.getModuleWidth(1)) / bordeUpWidth; i++) {
        mFrameWindow2Sprite.drawModule(g, 0, _x, y, MSprite.TRANS_ROT90);
        _x += bordeUpWidth;
    }

    mFrameWindow2Sprite.drawModule(g, 1, x + (width - mFrameWindow2Sprite.getModuleWidth(1)), y, MSprite.TRANS_MIRROR);

    _y = y + mFrameWindow2Sprite.getModuleHeight(1);
    for (int i = 0; i < (height - mFrameWindow2Sprite.getModuleHeight(1)) / bordeLeftHeight; i++) {
        _x = x;

        mFrameWindow2Sprite.drawModule(g, 0, _x, _y, MSprite.TRANS_NONE);
        _x += 5;

        for (int j = 0; j < (width - 6) / 6; j++) {
            mFrameWindow2Sprite.drawModule(g, 2, _x, _y, MSprite.TRANS_NONE);
            _x += 6;
        }

        mFrameWindow2Sprite.drawModule(g, 0, x + width - 5 , _y, MSprite.TRANS_MIRROR);
        _y += bordeLeftHeight;
    }

    _x = x + mFrameWindow2Sprite.getModuleWidth(1);
    mFrameWindow2Sprite.drawModule(g, 1, x, y + height - mFrameWindow2Sprite.getModuleHeight(1), MSprite.TRANS_MIRROR_ROT180);

    for (int i = 0; i < (width - mFrameWindow2Sprite.getModuleWidth(1)) / bordeUpWidth; i++) {
        mFrameWindow2Sprite.drawModule(g, 0, _x, y + height - mFrameWindow2Sprite.getModuleHeight(1), MSprite.TRANS_ROT270);
        _x += bordeUpWidth;
    }

    mFrameWindow2Sprite.drawModule(g, 1, x + (width - mFrameWindow2Sprite.getModuleWidth(1)), y + height - mFrameWindow2Sprite.getModuleHeight(1), MSprite.TRANS_ROT180);
}


    /**
     * Uses literal titles in both languages because no language has been chosen yet. The arrow
     * sits left of the selected item, and items start at y 145, spaced by the button frame height
     * plus padding.
     */
    private void paintLanguageQuestionState(Graphics g) {

        g.setColor(0);
        g.drawImage(backgroundImg,0,0,0);

        int monoX=DEVICE.SCREEN_WIDTH-monoIdiomaImg.getWidth() +1;
        int monoY= DEVICE.SCREEN_HEIGHT- monoIdiomaImg.getHeight() +1;
        g.drawImage(monoIdiomaImg,monoX,monoY,0);
        // Centred across the screen, like the titles drawn under it.
        g.drawImage(dialogoImg,(DEVICE.SCREEN_WIDTH - dialogoImg.getWidth()) >> 1,0,0);

        mMediumFont.drawString(g, "SELECT LANGUAGE", getWidth() >> 1, 42, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);
        mMediumFont.drawString(g, "ELIGE IDIOMA", getWidth() >> 1, 67, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);

        int[] menuItems = LANGUAGE_LIST;
        int _y = 5+120+20;
        int currentFrame = MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME;

        int frameHeight = mMenusSprite.getFrameHeight(MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME);

        for (int i = 0; i < menuItems.length; i++) {
            if (mSelectedMenuItemIndex == i) {
                currentFrame = MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME;
            } else {
                currentFrame = MENUS_SPRITE.DARKLIGHT_BUTTON_FRAME;
            }

            if(currentFrame == MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME) {
                // The arrow sits 8 pixels left of the centred text's left edge.
                int flechaX = (getWidth() >> 1) - (mMediumFont.getStringWidth(mLanguageTexts[menuItems[i]]) >> 1 ) - flechaImg.getWidth() - 8;
                g.drawImage(flechaImg, flechaX, _y - (mMediumFont.getStringHeight("L") / 2), 0);
            }

            String text = mLanguageTexts[menuItems[i]];
            mMediumFont.drawString(g, text, getWidth() >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);

            _y += frameHeight + MENUS_UI.MENUITEMS_PADDING;
        }

        drawSoftKeys(g, SOFTKEYS.ACCEPT, SOFTKEYS.NONE);
    }

  private void paintLoadingState(Graphics g)
  {}

  /**
   * Logo centred on a black screen.
   */
  private void paintLogoState(Graphics g)
  {
       g.setColor(0);
       g.fillRect(0,0,getWidth(),getHeight());

       g.drawImage(mLogoImage, ((getWidth() - mLogoImage.getWidth()) >> 1), (getHeight() - mLogoImage.getHeight()) >> 1, 0);
  }

    /**
     * List screens draw their backdrop, pick their list and start y, and draw each item with an
     * arrow beside the selected one. The level grid, help, credits, high scores and dialogs draw
     * their own content. The exit and reset dialogs are part of the list group, so the list is
     * drawn first and the dialog covers it.
     */
    private void paintMainMenuState(Graphics g)
    {        
        g.drawImage(backgroundImg,0,0,0);
        int monoX=DEVICE.SCREEN_WIDTH-monoMenuImg.getWidth() +1;
        int monoY= DEVICE.SCREEN_HEIGHT- monoMenuImg.getHeight() +1;
        g.drawImage(monoMenuImg,monoX,monoY,0);

        if (mCurrentState == GAMESTATE_MAINMENU || mCurrentState == GAMESTATE_MAINMENU_OPTIONS
                || mCurrentState == GAMESTATE_MAINMENU_OPTIONS_LANGUAGE || mCurrentState == GAMESTATE_MAINMENU_HELP 
                || mCurrentState == GAMESTATE_MAINMENU_PLAYMENU        
    		|| mCurrentState == GAMESTATE_MAINMENU_EXIT_DIALOG
    		|| mCurrentState == GAMESTATE_MAINMENU_RESET_DATA_DIALOG
    		|| mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE
    		|| mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2
            ) 
        {

            // The main menu and its exit dialog use the menu art shifted right by the arrow width;
            // the other lists use the green backdrop.
            if ( mCurrentState == GAMESTATE_MAINMENU || mCurrentState == GAMESTATE_MAINMENU_EXIT_DIALOG)
                g.drawImage(menuBackImg, flechaImg.getWidth() + 5, 0, 0);
            else
                g.drawImage(fondoGreenImg, 0, 0, 0);                           

            int[] menuItems = null;

            if (mCurrentState == GAMESTATE_MAINMENU || mCurrentState == GAMESTATE_MAINMENU_EXIT_DIALOG)
            {
                menuItems = MAINMENU_LIST;
            }
            else if (mCurrentState == GAMESTATE_MAINMENU_OPTIONS || mCurrentState == GAMESTATE_MAINMENU_RESET_DATA_DIALOG)
            {
                menuItems = OPTIONS_LIST;
            }
            else if (mCurrentState == GAMESTATE_MAINMENU_HELP)
            {
                menuItems = HELP_LIST;
            }
            else if (mCurrentState == GAMESTATE_MAINMENU_PLAYMENU)
            {
                menuItems = PLAY_LIST;
            }
            else if (mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE)
            {
                menuItems = GAMEMODE_LIST;
            }
            else if (mCurrentState == GAMESTATE_MAINMENU_OPTIONS_LANGUAGE)
            {
                menuItems = LANGUAGE_LIST;
            }
            else if( mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2 )
            {
                // The list drawn here must have the same length and order as the one
                // updateMainMenuState moves through.
                if (mGameMode == GAMEMODE_ENDURANCE) {
                    if (mIsWinLevel)
                        menuItems = ENDURANCE_MENU_LIST;
                    else
                        menuItems = ENDURANCE_MENU_LIST_2;
                } else {
                    if (mIsWinLevel)
                    {
                        if( mCurrentLevel == 10 && mRMSTimeTrialFinished )
                        {
                            menuItems = TIME_TRIAL_MENU_LIST_3;
                        }
                        else
                        {
                            menuItems = TIME_TRIAL_MENU_LIST;
                        }
                    }
                    else
                        menuItems = TIME_TRIAL_MENU_LIST_2;
                }
            }

      // Start y depends on the screen; items then step by the button height plus
      // MENUITEMS_PADDING.
      int _y = 0;
      int _x = getWidth() >> 1;

      if ( mCurrentState == GAMESTATE_MAINMENU || mCurrentState == GAMESTATE_MAINMENU_EXIT_DIALOG)        
      {
    	_y=MENUS_UI.MAINMENU_Y;
      }
      else if ( mCurrentState == GAMESTATE_MAINMENU_OPTIONS|| mCurrentState == GAMESTATE_MAINMENU_RESET_DATA_DIALOG )       
      {
          _y=MENUS_UI.MAINMENU_OPTIONS_Y;
      }
      else if ( mCurrentState == GAMESTATE_MAINMENU_HELP)
      {
          _y=130;
      }
      else if ( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU)
      {              
              _y=MENUS_UI.MAINMENU_PLAY_Y;
      }
      else if( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE )
      {
          _y = MENUS_UI.MAINMENU_GAMETYPE_Y;
      }
      else if ( mCurrentState == GAMESTATE_MAINMENU_OPTIONS_LANGUAGE)
      {
          _y=MENUS_UI.MAINMENU_OPTIONS_LANGUAGE_Y;
      }
      else if( mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2 )
      {
          if (mGameMode == GAMEMODE_ENDURANCE) {
              _y = MENUS_UI.MAINMENU_SCOREBOARD_MENU_Y;
          } else {
              if (mIsWinLevel)
              {
                  _y = MENUS_UI.MAINMENU_TIME_TRIAL_SCOREBOARD_MENU_Y;
              }
              else
              {
                  _y = MENUS_UI.MAINMENU_TIME_TRIAL_SCOREBOARD_MENU_Y_2;  
              }
          }
      }

      int currentFrame = MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME;

      int frameHeight = mMenusSprite.getFrameHeight(MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME);

      for (int i = 0; i < menuItems.length; i ++)
      {

	if (mSelectedMenuItemIndex == i)
	{
          currentFrame = MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME;
        }
        else
        {
          currentFrame = MENUS_SPRITE.DARKLIGHT_BUTTON_FRAME;
        }

        if (currentFrame == MENUS_SPRITE.HIGHLIGHT_BUTTON_FRAME){
            // The selection arrow is fixed at x 3, vertically centred on the item.
            g.drawImage(flechaImg, 3 , _y - (flechaImg.getHeight() / 2), 0);
        }

        String text = mLanguageTexts[menuItems[i]];

        // Items start from x 80: the main menu centres text there, the options list moves 15
        // pixels right, and other lists are left-aligned 50 pixels to the left.
        _x = 80;

        if (mCurrentState == GAMESTATE_MAINMENU_OPTIONS)
        {
          _x +=  15;
	  if (i == 0)
	  {
            if (mIsSoundEnabled)
            {
	      text += ": ON";
            }
            else
            {
              text += ": OFF";
            }
          }
        }
        else if ( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU && i == 1 )
        {
        }
        else if (mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE)
        {
          // The description of the highlighted mode is drawn at y 200.
          if (mSelectedMenuItemIndex == 0)
          {
              mSmallFont.drawString( g, mLanguageTexts[TEXT.ENDURANCE_DESC], getWidth()>> 1, 200 , MSprite.ANCHOR_HCENTER);
          }
          else
          {
              mSmallFont.drawString( g, mLanguageTexts[TEXT.TIME_TRIAL_DESC], getWidth() >> 1, 200 , MSprite.ANCHOR_HCENTER);
          }
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2 && mGameMode == GAMEMODE_ENDURANCE )
        {
            // Endurance saves progress when a level clears, so this screen shows the saved
            // message.
            mSmallFont.drawString( g, mLanguageTexts[ TEXT.MSG_PROGRESS_SAVED ] , getWidth() >> 1, 75 , MSprite.ANCHOR_HCENTER);
        }

if (mCurrentState == GAMESTATE_MAINMENU)
  mMediumFont.drawString(g, text, _x, _y + 9 , MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
else
  mMediumFont.drawString(g, text, _x - 50, _y + 9, MSprite.ANCHOR_VCENTER );

        _y += frameHeight + MENUS_UI.MENUITEMS_PADDING;
      }

    }

    // Level grid: a 6 × 5 grid of 30-pixel boxes for endurance or 5 × 2 for time trial, centred by
    // (SCREEN_WIDTH - columns × 30) / 2. The cell index, row × columns + column, equals level - 1;
    // numbers appear only in unlocked cells, those below rmsLevel.
    if (mCurrentState == GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL)
    {       
        if (mGameMode == GAMEMODE_ENDURANCE) {
            mMediumFont.drawString( g, mLanguageTexts[ TEXT.M_LEVEL ], 120, 80, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
        } else {
            mMediumFont.drawString( g, mLanguageTexts[ TEXT.M_STAGE ],  120, 80, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
        }

        int boxDim = 30;

        int horzCells = 6;
        int vertCells = 5;
        int rmsLevel = mRMSLastLiberadoLevel;

        if( mGameMode == GAMEMODE_TIME_TRIAL )
        {
            horzCells = 5;
            vertCells = 2;
            rmsLevel = mRMSTimeTrialCurrentLevel;
        }

        int _x = ( DEVICE.SCREEN_WIDTH - ( horzCells * boxDim ) ) >> 1;
        int _y = 100;

        for (int i = 0; i < vertCells; i += 1)
        {
            _x = ( DEVICE.SCREEN_WIDTH - ( horzCells * boxDim ) ) >> 1;            

            for ( int j = 0; j < horzCells; j ++)
            {
                int color1;
                int color2;

                // The selected cell gets a light fill.
                if ((horzCells * i) + j == mSelectedMenuItemIndex)
                {
                    color1 = 0xaebbae;
                    color2 = 0x009fc3;
                }
                else if ((horzCells * i) + 1 <= rmsLevel) {
                    g.setColor(0, 58, 64);
                    color1 = g.getColor();
                    color2 = 0x009fc3;
                } else {
                    g.setColor(0, 58, 64);
                    color1 = g.getColor();
                    color2 = 0x009fc3;
                }
                    
                g.setColor(color1);
                g.fillRect(_x, _y, boxDim, boxDim);
                g.setColor(color2);
                g.drawRect(_x, _y, boxDim, boxDim);

                if( ( horzCells * i ) + j < rmsLevel )
                {
                    mSmallFont.drawString(g, String.valueOf((horzCells * i) + j + 1), _x + (boxDim >> 1), _y + (boxDim >> 1) + 3 , MSprite.ANCHOR_HCENTER);
                }

                _x += boxDim;               
            }

            _y += boxDim;
        }

        // Time trial also lists the highlighted stage's best three. The header pads the stage
        // number: index 4 shows "05", and index 9 shows "10".
        if( mGameMode == GAMEMODE_TIME_TRIAL )
        {
            _x = 35;
            _y = 205;

            drawHighscorePage( g, 30, 185, 180, 65, mLanguageTexts[ TEXT.M_STAGE ] + " " + ( ( mSelectedMenuItemIndex == 9 ) ? "10" : "0" + ( mSelectedMenuItemIndex + 1 ) ) );

            for( int i = 0; i < TIME_TRIAL_MAX_SCORES; i++ )
            {
                mSmallFont.drawString( g, "" + ( i + 1 ), _x, _y, 0 );
                mSmallFont.drawString( g, mTimeTrialScoreNames[ mSelectedMenuItemIndex ][ i ], _x + 10, _y, 0 );
                mSmallFont.drawString( g, "" + mTimeTrialScoreValues[ mSelectedMenuItemIndex ][ i ], _x + 120, _y, 0 );
                _y += 15;
                _x = 35;
            }
        }
    }
    else
    if( mCurrentState == GAMESTATE_MAINMENU_HELPPAGE )
    {
        g.drawImage(fondoGreenImg, 0, 0, 0);
        paintHelpPage( g );
        return;   
    }
    else
    if( mCurrentState == GAMESTATE_MAINMENU_ABOUT )
    {
        g.drawImage(fondoGreenImg, 0, 0, 0);
        paintAboutPage( g );
        return;         
    }
    else
	if ( mCurrentState == GAMESTATE_MAINMENU_HIGHSCORES)
	{
            // Page 0 shows the endurance table. Page p from 1 to 5 shows stages 2p - 1 and 2p from
            // rows 2p - 2 and 2p - 1; page 3, for example, shows stages 05 and 06 from rows 4 and
            // 5.
            if( mHighscorePageIndex > 0 )
            {
                mFlechitaSprite.drawAnimation(g, mFlechitaAnimationLeft, 40, 70, 0);
            }

            if(mHighscorePageIndex < 5)
            {
                mFlechitaSprite.drawAnimation(g, mFlechitaAnimationRight, 200, 70, 0);
            }

            mFlechitaSprite.updateAnimation(mFlechitaAnimationLeft);
            mFlechitaSprite.updateAnimation(mFlechitaAnimationRight);

            if( mHighscorePageIndex == 0 )
            {
                mMediumFont.drawString(g, mLanguageTexts[TEXT.GAME_A], getWidth() >> 1, 80, MSprite.ANCHOR_HCENTER);
                drawHighscorePage(g, 30, 120, 180, 100, mLanguageTexts[TEXT.GAME_A]);

                int _x = 35;
                int _y = 140;

                for (int i = 0; i < MAX_SCORES; i++)
                {
                    mSmallFont.drawString(g, "" + (i + 1), _x, _y, 0);
                    mSmallFont.drawString(g, mScoreNames[i], _x + 10, _y, 0);
                    mSmallFont.drawString(g, "" + mScoreValues[i], _x + 120, _y, 0);
                    _y += 15;
                    _x = 35;
                }
            }
            else
            {
                mMediumFont.drawString(g, mLanguageTexts[TEXT.GAME_B], getWidth() >> 1, 80, MSprite.ANCHOR_HCENTER);
                int _x = 35;
                int _y = 125;

                if( mIsEnglish )
                {
                    drawHighscorePage(g, 30, 105, 180, 65, "STAGE 0" + ( ( 2 * mHighscorePageIndex ) - 1 ) );
                }
                else
                {
                    drawHighscorePage(g, 30, 105, 180, 65, "ESCENA 0" + ( ( 2 * mHighscorePageIndex ) - 1 ) );
                }

                for( int i = 0; i < TIME_TRIAL_MAX_SCORES; i++ )
                {
                    mSmallFont.drawString( g, "" + ( i + 1 ), _x, _y, 0 );
                    mSmallFont.drawString( g, mTimeTrialScoreNames[ ( 2 * mHighscorePageIndex ) - 2 ][ i ], _x + 10, _y, 0 );
                    mSmallFont.drawString( g, "" + mTimeTrialScoreValues[ ( 2 * mHighscorePageIndex ) - 2 ][ i ], _x + 120, _y, 0 );
                    _y += 15;
                    _x = 35;
                }
                
                _x = 35;
                _y = 213;
                if( mIsEnglish )
                {
                    // The second header pads with "0" except on page 5, whose second stage is 10.
                    drawHighscorePage( g, 30, 193, 180, 65, "STAGE " +( ( mHighscorePageIndex == 5 ) ? "10" : "0" + ( 2 * mHighscorePageIndex ) ) );
                }
                else
                {
                    drawHighscorePage( g, 30, 193, 180, 65, "ESCENA " +( ( mHighscorePageIndex == 5 ) ? "10" : "0" + ( 2* mHighscorePageIndex ) ) );
                }

                for( int i = 0; i < TIME_TRIAL_MAX_SCORES; i++ )
                {
                    mSmallFont.drawString( g, "" + ( i + 1 ), _x, _y, 0 );
                    mSmallFont.drawString( g, mTimeTrialScoreNames[ ( 2 * mHighscorePageIndex ) - 1 ][ i ], _x + 10, _y, 0 );
                    mSmallFont.drawString( g, "" + mTimeTrialScoreValues[ ( 2 * mHighscorePageIndex ) - 1 ][ i ], _x + 120, _y, 0 );
                    _y += 15;
                    _x = 35;
                }

            }

            // Returns here so the default soft keys below are not drawn as well.
            drawSoftKeys( g, SOFTKEYS.NONE, SOFTKEYS.BACK );
            return;            
        }
        else
        if( mCurrentState == GAMESTATE_MAINMENU_EXIT_DIALOG )
        {            
            paintDialog( g, mLanguageTexts[ TEXT.MSG_REALLY_0 ] );
            return;         
        }
        else
        if( mCurrentState == GAMESTATE_MAINMENU_RESET_DATA_DIALOG )
        {            
        	paintDialog( g, mLanguageTexts[ TEXT.MSG_REALLY_1 ] );
        	return;
        }
        
        // The main menu and the post-level menu offer no Back.
        if( mCurrentState == GAMESTATE_MAINMENU )
        {
        	drawSoftKeys( g, SOFTKEYS.ACCEPT, SOFTKEYS.NONE );
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2 )
        {
        	drawSoftKeys( g, SOFTKEYS.ACCEPT, SOFTKEYS.NONE );
        }
        else
        {
        	drawSoftKeys( g, SOFTKEYS.ACCEPT, SOFTKEYS.BACK );  
        }
    }

    /**
     * Menus over play use the splash image as backdrop; the other play screens use the level
     * background. The intro, live play and level end draw their content and then the HUD on top.
     * The ending, logo, scoreboard, in-game menu and name entry each draw alone.
     */
    private void paintPlayingState(Graphics g)
    {
        if ( mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD || mCurrentState == GAMESTATE_MAINMENU_PLAY_INGAMEMENU)
        {
            g.drawImage(mSplashImage, 0, 0, 0);
        }        
        else
        {        
            g.drawImage( mBackgroundImage, 0, 0, 0);             
        }

        if(mCurrentState == GAMESTATE_MAINMENU_PLAY_LEVELINTRO || mCurrentState == GAMESTATE_MAINMENU_PLAYING 
            || mCurrentState == GAMESTATE_MAINMENU_PLAY_LEVELEND)
        {
            if (mCurrentState == GAMESTATE_MAINMENU_PLAY_LEVELINTRO)
            {
                if(mBriefingIndex == 0)
                {
                    String text = getBriefingMessage();
                    int textHeight = mSmallFont.getStringHeight(text);
                    // The briefing window is centred and sized to the text height plus 24 pixels.
                    paintWindowFrame(g, 5, (getHeight() >> 1) - (textHeight >> 1) - 10, getWidth() - 10, textHeight + 24);
                    mSmallFont.drawString( g,  text, getWidth() >> 1, (getHeight() >> 1) + 5, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);
                    drawSoftKeys( g, SOFTKEYS.NEXT, SOFTKEYS.NONE );
                }
                else if(mBriefingCounter >= 0)
                {
                    if(mBriefingCounter == 0)
                    {
                        mMediumFont.drawString( g, mLanguageTexts[TEXT.MSG_GO], getWidth() >> 1, (getHeight() >> 1) + 10, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);
                    }
                    else
                    {
                        mMediumFont.drawString( g,  "" + mBriefingCounter, getWidth() >> 1, (getHeight() >> 1) + 10, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);
                    }

                }
            }
            else if (mCurrentState == GAMESTATE_MAINMENU_PLAYING)
            {

                // Every gremlin is drawn before any moco, so mocos appear on top.
                for (int i = 0; i < mActorList.length; i ++)
                {
                    if (mActorList[i] != null)
                      mActorList[i].paint(g);
                }

                for (int i = 0; i < mActorList.length; i ++)
                {
                    if (mActorList[i] != null)
                      mActorList[i].paintMoco(g);
                }

                mFlechitaSprite.drawModule(g, 0, 2,  getHeight() - mFlechitaSprite.getModuleHeight(0), 0);
            }
            else if ( mCurrentState == GAMESTATE_MAINMENU_PLAY_LEVELEND )
            {
                // Complete means the last level, 30 in endurance or 10 in time trial, was won.
                // Messages are checked in order: endurance complete, first time-trial completion,
                // win, loss with lives left, then game over.
                boolean gameComplete = mGameMode == GAMEMODE_ENDURANCE ? mCurrentLevel == MAX_SCENES : mCurrentLevel == 10;
                gameComplete = gameComplete && mIsWinLevel;

                if( mGameMode == GAMEMODE_ENDURANCE && gameComplete )
                {
                    mMediumFont.drawString( g, mLanguageTexts[TEXT.MSG_GAME_COMPLETE], getWidth() >> 1, (getHeight() >> 1) + 5, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                }
                else if( mGameMode == GAMEMODE_TIME_TRIAL && gameComplete && !mRMSTimeTrialFinished )
                {
                    mMediumFont.drawString( g, mLanguageTexts[TEXT.MSG_TIME_TRIAL_GAME_COMPLETE], getWidth() >> 1, (getHeight() >> 1) + 5, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                }
                else if( mIsWinLevel )
                {
                    mMediumFont.drawString( g, mLanguageTexts[TEXT.MSG_WIN], getWidth() >> 1, (getHeight() >> 1) + 5, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                }
                else if( mLives > 0 )
                {
                    mMediumFont.drawString( g, mLanguageTexts[TEXT.MSG_LOSE], getWidth() >> 1, (getHeight() >> 1) + 5, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                }
                else
                {
                    mMediumFont.drawString( g, mLanguageTexts[TEXT.MSG_GAME_OVER], getWidth() >> 1, (getHeight() >> 1) + 5, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                }

                if( mIsWinLevel )
                {
                    drawSoftKeys( g, SOFTKEYS.NEXT, SOFTKEYS.NONE );
                }
                else
                {
                    drawSoftKeys( g, SOFTKEYS.ACCEPT, SOFTKEYS.NONE );
                }
            }

            // The HUD is drawn after the scene so it stays on top; the wiper and the petals are
            // drawn over the HUD.
            paintHUD( g );

            if( mCurrentState == GAMESTATE_MAINMENU_PLAYING )
            {
                mPlagueLimpiadorSprite.drawAnimation( g, mPlagueLimpiadorAnimation, 0, 0, 0 );
            }

            if( mIsWinLevel && mCurrentState == GAMESTATE_MAINMENU_PLAY_LEVELEND )
            {
                mPetalos.paint( g );
            }
        }
        else if (mCurrentState == GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0)
        {

            // The ending text scrolls upward inside the clip from y 100 to 220. Starting at 260
            // and moving one pixel every three updates, it reaches 0 after about 780 updates, and
            // then the closing word replaces it.
            g.setColor(0);
            g.fillRect(0, 0, DEVICE.SCREEN_WIDTH, DEVICE.SCREEN_HEIGHT);

            mMediumFont.drawString(g, mLanguageTexts[TEXT.CONGRATS_0], 120, 38, MSprite.ANCHOR_HCENTER);


            g.drawImage(finalImg,0,0,0);

            if( mEndingScrollY < 0 )
            {
                mMediumFont.drawString( g, "FIN", 60, 175, MSprite.ANCHOR_HCENTER );
            }
            else
            {
                g.setClip( 0, 100, 150, 120 );
                mSmallFont.drawString( g, mLanguageTexts[ TEXT.MSG_ENDING ], 60, mEndingScrollY, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                g.setClip( 0, 0, DEVICE.SCREEN_WIDTH, DEVICE.SCREEN_HEIGHT );
            }          

            drawSoftKeys( g, SOFTKEYS.NEXT, SOFTKEYS.NONE );
        }
        else if (mCurrentState == GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_1)
        {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(mLogoImage, ((getWidth() - mLogoImage.getWidth()) >> 1), (getHeight() - mLogoImage.getHeight()) >> 1, 0 );
        }  
        else if (mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD)
        {
            if( mGameMode == GAMEMODE_TIME_TRIAL )
            {
                mMediumFont.drawString( g, mLanguageTexts[ TEXT.MSG_LEVEL_CLEAR ], 120, 80, MSprite.ANCHOR_HCENTER );
            }
            else
            {
                mMediumFont.drawString( g, mLanguageTexts[ TEXT.MSG_LEVEL_CLEAR ], 120, 30, MSprite.ANCHOR_HCENTER );
            }

            // Three 66-pixel columns. Column centres come from (2x + k × 66) / 2 for k = 1, 3 and
            // 5, that is x + 33, x + 99 and x + 165.
            int cellWidth = 66;
            int cellHeaderHeight = mSmallFont.getStringHeight( "LEVEL" ) + 8;
            int tableHeight = mGameMode == GAMEMODE_ENDURANCE ? 170 : 42;
            int _x = ( DEVICE.SCREEN_WIDTH - 3 * cellWidth ) >> 1;
            int _y = mGameMode == GAMEMODE_ENDURANCE ? 75 : 135;

            g.setColor( 0, 58, 64 );
            g.fillRect( _x, _y, 3 * cellWidth, tableHeight );
            g.setColor( 0xaebbae );
            g.fillRect( _x + 2, _y + 2, cellWidth - 3, cellHeaderHeight - 3 );
            g.fillRect( _x + cellWidth + 1, _y + 2, cellWidth - 2, cellHeaderHeight - 3 );
            g.fillRect( _x + 2 * cellWidth + 1, _y + 2, cellWidth - 3, cellHeaderHeight - 3 );
            g.fillRect( _x + 2, _y + cellHeaderHeight + 1, cellWidth - 3, tableHeight - cellHeaderHeight - 3 );
            g.fillRect( _x + cellWidth + 1, _y + cellHeaderHeight + 1, cellWidth - 2, tableHeight - cellHeaderHeight - 3 );
            g.fillRect( _x + 2 * cellWidth + 1, _y + cellHeaderHeight + 1, cellWidth - 3, tableHeight - cellHeaderHeight - 3 );

            if( mIsEnglish )
            {
                mSmallFont.drawString( g, "LEVEL", ( 2 * _x + cellWidth ) >> 1, ( ( 2 * _y + cellHeaderHeight ) >> 1 ) + 3, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                mSmallFont.drawString( g, "ENEMIES", ( 2 * _x + 3 * cellWidth ) >> 1, ( ( 2 * _y + cellHeaderHeight ) >> 1 ) + 3, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                mSmallFont.drawString( g, "SCORE", ( 2 * _x + 5 * cellWidth ) >> 1, ( ( 2 * _y + cellHeaderHeight ) >> 1 ) + 3, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
            }
            else
            {
                mSmallFont.drawString( g, "ESCENA", ( 2 * _x + cellWidth ) >> 1, ( ( 2 * _y + cellHeaderHeight ) >> 1 ) + 3, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                mSmallFont.drawString( g, "ENEMIGOS", ( 2 * _x + 3 * cellWidth ) >> 1, ( ( 2 * _y + cellHeaderHeight ) >> 1 ) + 3, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                mSmallFont.drawString( g, "PUNTOS", ( 2 * _x + 5 * cellWidth ) >> 1, ( ( 2 * _y + cellHeaderHeight ) >> 1 ) + 3, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
            }

            // First level of the current endurance block.
            int startLevel = 0;
            // Example: a run started at level 10 that clears level 15 gives max(10, 7) = 10, so
            // rows 10 to 15 are listed.
            if( mCurrentLevel == 6 )
            {
                startLevel = Math.max( mGameLevelStartIndex, 1 );
            }
            else if( mCurrentLevel == 15 )
            {
                startLevel = Math.max( mGameLevelStartIndex, 7 );
            }
            else if( mCurrentLevel == 24 )
            {
                startLevel = Math.max( mGameLevelStartIndex, 16 );
            }
            else if( mCurrentLevel == 30 )
            {
                startLevel = Math.max( mGameLevelStartIndex, 25 );
            }

            _y = _y + cellHeaderHeight + 12;

            if( mGameMode == GAMEMODE_ENDURANCE )
            {
                for( int i = startLevel; i <= mCurrentLevel; i++ )
                {
                    mSmallFont.drawString( g, "" + i, ( 2 * _x + cellWidth ) >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                    mSmallFont.drawString( g, "" + mEnemigosEliminados[ i - 1 ], ( 2 * _x + 3 * cellWidth ) >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                    mSmallFont.drawString( g, "" + mScoreNivel[ i - 1 ], ( 2 * _x + 5 * cellWidth ) >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                    _y += cellHeaderHeight - 6;
                }
            }
            else
            {
                // Time trial shows one row, the current stage.
                for( int i = 0; i < 1; i++ )
                {
                    mSmallFont.drawString( g, "" + mCurrentLevel, ( 2 * _x + cellWidth ) >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                    mSmallFont.drawString( g, "" + mEnemigosEliminados[ mCurrentLevel - 1 ], ( 2 * _x + 3 * cellWidth ) >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                    mSmallFont.drawString( g, "" + mScoreNivel[ mCurrentLevel - 1 ], ( 2 * _x + 5 * cellWidth ) >> 1, _y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER );
                    _y += cellHeaderHeight - 6;
                }
            }

            drawSoftKeys( g, SOFTKEYS.ACCEPT, SOFTKEYS.NONE );
        }
        else if(mCurrentState == GAMESTATE_MAINMENU_PLAY_INGAMEMENU)
        {
        	// Items start at y 95 for endurance or 76 for time trial and step 35 pixels. The sound
        	// entry, position 1 or 2 depending on mode, shows ON or OFF.
        	int _y = mGameMode == GAMEMODE_ENDURANCE ? 60 : 41;
        	int[] inGameList = mGameMode == GAMEMODE_ENDURANCE ? INGAMEMENU_LIST : INGAMEMENU_LIST_2;
        	int maxItems = inGameList.length;

        	_y += 35;
        	for (int i = 0; i < maxItems; i ++)
                {
        		String text = mLanguageTexts[inGameList[i]];

        		if ( ( mGameMode == GAMEMODE_ENDURANCE && i == 1 ) || 
        			( mGameMode == GAMEMODE_TIME_TRIAL && i == 2 ) )
        		{
        			if (mIsSoundEnabled)
        			{
        				text += ": ON";
        			}
        			else
        			{
        				text += ": OFF";
        			}
        		}
        		mMediumFont.drawString(g, text, 120, _y, MSprite.ANCHOR_HCENTER);
        		
                        if(i == mSelectedMenuItemIndex) {
                            // The arrow is placed 7 pixels left of the centred text.
                            g.drawImage(flechaImg, (getWidth() >> 1) - (mMediumFont.getStringWidth(text) >> 1) - flechaImg.getWidth() -7,
                                              _y -(mMediumFont.getStringHeight(text) / 2) - (flechaImg.getHeight() / 3), 0);
                        }

        		_y += 35;
        	}

        	// A pending confirmation draws its dialog over the list, with its own soft keys.
        	if( mInGameMenuSubstate == INGAMEMENU_SUBSTATE_CONFIRM_MM )
        	{
        		paintDialog( g, mLanguageTexts[ TEXT.MSG_RETURN_MENU ] );
        	}
        	else
        	if( mInGameMenuSubstate == INGAMEMENU_SUBSTATE_CONFIRM_EXIT )
        	{
        		paintDialog( g, mLanguageTexts[ TEXT.MSG_REALLY_0 ] );
        	}
        	else
            {
                drawSoftKeys( g, SOFTKEYS.ACCEPT, SOFTKEYS.NONE );
            }
    }
    else if (mCurrentState != GAMESTATE_MAINMENU_PLAY_TUTORIAL && mCurrentState == GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME)
    {
        mMediumFont.drawString(g, mLanguageTexts[TEXT.M_HIGHSCORE], getWidth() >> 1, 30, MSprite.ANCHOR_HCENTER);

        mMediumFont.drawString(g, mLanguageTexts[TEXT.MSG_ENTER_NAME], getWidth() >> 1, 60, MSprite.ANCHOR_HCENTER);

        int _y = 100;

        // The cursor x is the name length times one character cell (frame 0 width + 1).
        int scoreNameExtraWidth = mNewScoreName.length() * (mMediumFont.getFrameWidth(0) + 1);

        // Within a second of the last key, or when all six letters are used, the cursor moves back
        // one cell, under the letter that can still be cycled.
        if (System.currentTimeMillis() - mAuxiliarTime < 1000 || mNewScoreName.length() == 6)
        {
            scoreNameExtraWidth -= mMediumFont.getFrameWidth(0) + 1;
        }


        // Endurance shows five rows; time trial shows the current stage's three.
        int max = mGameMode == GAMEMODE_ENDURANCE ? MAX_SCORES : TIME_TRIAL_MAX_SCORES;

        for (int i = 0; i < max; i ++)
        {
          if (i == mChangeScoreIndex)
          {
            
            mMediumFont.drawString(g, mNewScoreName, 40, _y, 0 );
            mMediumFont.drawString(g, String.valueOf(mScore), 230, _y, MSprite.ANCHOR_RIGHT);
                        // Blinking cursor after the name being typed.
                        if (System.currentTimeMillis() - mCursorTime < 200) {
                            // Visible for the first 200 ms of each period, hidden until 400 ms,
                            // then the period restarts: a 400 ms blink.
                            g.setColor(0xffffff);
                            g.fillRect(40 + scoreNameExtraWidth, _y - 1, 5, 2);
                            g.setColor(0x000000);
                            g.drawRect(40 + scoreNameExtraWidth, _y - 1, 5, 2);
                        } else if (System.currentTimeMillis() - mCursorTime > 400) {
                            mCursorTime = System.currentTimeMillis();
                        }
          }
          else
          {
            if( mGameMode == GAMEMODE_ENDURANCE )
            {
                mMediumFont.drawString(g, mScoreNames[i], 40, _y, 0);
                mMediumFont.drawString(g, String.valueOf(mScoreValues[i]), 230, _y, MSprite.ANCHOR_RIGHT);
            }
            else
            {
                mMediumFont.drawString(g, mTimeTrialScoreNames[ mCurrentLevel - 1 ][i], 40, _y, 0);
                mMediumFont.drawString(g, String.valueOf(mTimeTrialScoreValues[ mCurrentLevel - 1 ][i]), 230, _y, MSprite.ANCHOR_RIGHT);
            }
          }

          _y += 30;
        }
        drawSoftKeys(g, SOFTKEYS.ACCEPT, SOFTKEYS.BACK);
    }
}

    /**
     * Draws the sound question over the menu art, with Yes on the left soft key and No on the
     * right.
     */
    private void paintSoundQuestionState(Graphics g) {
        g.drawImage(backgroundImg,0,0,0);
        g.drawImage(dialogoImg,(DEVICE.SCREEN_WIDTH - dialogoImg.getWidth()) >> 1,0,0);
        int monoX=120- monoSoundImg.getWidth()/2 - 10;
        int monoY= DEVICE.SCREEN_HEIGHT- monoSoundImg.getHeight() -10;
        g.drawImage(monoSoundImg,monoX,monoY,0);
        mMediumFont.drawString(g, mLanguageTexts[ TEXT.WANT_SOUND ], getWidth() >> 1, 50, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);
        drawSoftKeys(g, SOFTKEYS.YES, SOFTKEYS.NO );
    }

    /**
     * The label shows only during the first 500 ms after each timer reset; updateSplashState
     * resets the timer every FLICK_LABEL_TIME.
     */
    private void paintSplashState(Graphics g) {
        g.drawImage(mSplashImage, 0, 0, 0);
        g.drawImage(mSplashLogoImage, 0, DEVICE.SCREEN_HEIGHT-mSplashLogoImage.getHeight(), 0);

        if( System.currentTimeMillis() - mAuxiliarTime < 500 )
        {
            String text = mLanguageTexts[ TEXT.P_ANY_KEY ];
            mSmallFont.drawString(g, text, getWidth() >> 1, SPLASH_UI.FLICK_Y, MSprite.ANCHOR_HCENTER | MSprite.ANCHOR_VCENTER);
        }
    }

  private void quitLanguageQuestionState()
  {

  }

  private void quitLoadingState()
  {}

  private void quitLogoState()
  {}

  private void quitMainMenuState()
  {
  }

  private void quitPlayingState()
  {
  }

  private void quitSoundQuestionState()
  {}

  private void quitSplashState()
  {    
      // The splash logo is not drawn after the splash, so its reference is dropped.
      mSplashLogoImage = null;
  }

  /**
   * Keeps lives at 5 or fewer and sets the energy animation to 5 - lives: 5 lives start at
   * animation 0 and 1 life at animation 4. At 0 or fewer lives the animation is left unchanged.
   */
  private void setLives(int lives)
  {
      if (lives > 5)
          lives = 5;
      mLives = lives;

      if(lives >= 1)
      {
          mPlagueEnergySprite.setCurrentAnimation(mPlagueEnergyAnimation, Math.min(5, 5 - lives), false);
          mPlagueEnergyCounter = System.currentTimeMillis();
      }
  }

/**
 * Inserts mScore into the sorted endurance table. The score goes into the last slot and moves up
 * past every lower value, shifting those values and names down. Example: 500, 400, 300, 200, 100
 * with a score of 350 gives 500, 400, 350, 300, 200 and mChangeScoreIndex 2. Callers check first
 * that the score beats the last entry.
 */
private void updateEnduranceScore()
{
    mChangeScoreIndex = mScoreValues.length - 1;
    mScoreValues[MAX_SCORES - 1] = mScore;

    for (int i = mScoreValues.length - 2; i >= 0; i--)
    {
        if (mScore > mScoreValues[i])
        {
            mChangeScoreIndex = i;
            mScoreValues[i + 1] = mScoreValues[i];
            mScoreValues[i] = mScore;
            // The name at mChangeScoreIndex is left as it was until name entry confirms.
            mScoreNames[i + 1] = mScoreNames[i];
        }
        else
            break;
    }
}

  // Multi-tap name entry: repeated presses of the same key within a second cycle its letters.
  private void updateEnterScoreNameSubstate()
  {
      // KEY_NUM2 to KEY_NUM9 map to rows 0 to 7 of KEYCHARS, in the same order as KEYCHARSCODES.
      int keyCode = -1;

      // Checked in key order; only the first of several pressed keys counts in an update.
      if (wasKeyPressed(IKEY.KEY_NUM2) )
      {
          keyCode = 0;
      }
      else if (wasKeyPressed(IKEY.KEY_NUM3) )
      {
          keyCode = 1;

      }
      else if (wasKeyPressed(IKEY.KEY_NUM4) )
      {
          keyCode = 2;
      }
      else if (wasKeyPressed(IKEY.KEY_NUM5) )
      {
          keyCode = 3;
      }
      else if (wasKeyPressed(IKEY.KEY_NUM6) )
      {
          keyCode = 4;
      }
      else if (wasKeyPressed(IKEY.KEY_NUM7) )
      {
          keyCode = 5;
      }
      else if (wasKeyPressed(IKEY.KEY_NUM8) )
      {
          keyCode = 6;
      }
      else if (wasKeyPressed(IKEY.KEY_NUM9) )
      {
          keyCode = 7;
      }
      
      // Names hold at most six letters.
      int maxChars = 6;

      // The right soft key deletes the last letter. The left soft key confirms, but only when the
      // name is not empty.
      if( wasKeyPressed( IKEY.KEY_RSOFT ) && mNewScoreName.length() > 0 )
      {
          // The soft keys are checked before the letter keys, so a frame with both only deletes or
          // confirms.
          mNewScoreName = mNewScoreName.substring(0, mNewScoreName.length() - 1);
      }
      else if( wasKeyPressed( IKEY.KEY_LSOFT ) && mNewScoreName.length() > 0 )
      {
          // Endurance writes the row and saves. Name entry after a won game returns to the main
          // menu; after a loss it goes to the retry menu.
          if( mGameMode == GAMEMODE_ENDURANCE )
          {
              mScoreNames[mChangeScoreIndex] = mNewScoreName;
              mScoreValues[mChangeScoreIndex] = mScore;

              saveGameData();
              if( mIsWinLevel )
              {
    		changeState( GAMESTATE_MAINMENU );
              }
              else
              {
                  mSelectedMenuItemIndex = 0;
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2;
              }
          }
          else
          {
              // Time trial writes the current stage's row and saves.
              mTimeTrialScoreNames[ mCurrentLevel - 1 ][ mChangeScoreIndex ] = mNewScoreName;
              mTimeTrialScoreValues[ mCurrentLevel - 1 ][ mChangeScoreIndex ] = mScore;

              saveGameData();

              mSelectedMenuItemIndex = 0;
              // First completion of stage 10: the stage is marked finished and saved, then
              // changeState loads the main menu setup before landing on the level grid.
              if( mCurrentLevel >= 10 && !mRMSTimeTrialFinished )
              {
                  mRMSTimeTrialFinished = true;
                  saveGameData();
                  changeState( GAMESTATE_MAINMENU );
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL;
              }
              else
              {
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2;
              }
          }

      }
      else
	if (keyCode > -1 && mNewScoreName.length() <= maxChars)
	{
            char character = 0;

            // Multi-tap. Pressing the same key again within one second replaces the last letter
            // with the next one on that key, wrapping around. For example, pressing key 2 three
            // times gives A, then B, then C. A different key, a pause or an empty name appends a new
            // letter.
            if (System.currentTimeMillis() - mAuxiliarTime < 1000 && KEYCHARSCODES[keyCode] == mPreviousScoreKeyCode
                    && mNewScoreName.length() > 0)
            {
                // Key 7 pressed four times within a second goes P, Q, R, S; a fifth press wraps to
                // P.
                mScoreLetterIndex = ++mScoreLetterIndex % KEYCHARS[keyCode].length;
                character = KEYCHARS[keyCode][mScoreLetterIndex];
                mNewScoreName = mNewScoreName.substring(0, mNewScoreName.length() - 1) + character;
            }
            else
            {
                // At six letters a new letter is ignored, but cycling the last letter still works
                // because the outer test allows length 6.
                if (mNewScoreName.length() < maxChars)
                {
                    mScoreLetterIndex = 0;
                    character = KEYCHARS[keyCode][mScoreLetterIndex];
                    mNewScoreName += character;
                }
            }

            // Both values are recorded for any letter key, even an ignored one, so it starts the
            // next repeat window.
            mPreviousScoreKeyCode = KEYCHARSCODES[keyCode];
            mAuxiliarTime = System.currentTimeMillis();
	}
  }

  /**
   * Up and down wrap through the two languages. Confirming loads the chosen texts, saves
   * mIsEnglish and moves to the sound question. This screen acts on key release.
   */
  private void updateLanguageQuestionState()
  {
  int menuItems[] = LANGUAGE_LIST;

  if( wasKeyReleased(IKEY.KEY_NUM2) || wasKeyReleased(IKEY.KEY_UP) )
  {
      mSelectedMenuItemIndex --;
      mSelectedMenuItemIndex = mSelectedMenuItemIndex < 0 ? menuItems.length - 1 : mSelectedMenuItemIndex;
  }
  else
  if( wasKeyReleased(IKEY.KEY_NUM8) || wasKeyReleased(IKEY.KEY_DOWN) )
  {
      mSelectedMenuItemIndex = ( mSelectedMenuItemIndex + 1 ) % menuItems.length;
  }
  else if( wasKeyReleased(IKEY.KEY_OK) ||
         wasKeyReleased(IKEY.KEY_NUM5) ||
         wasKeyReleased(IKEY.KEY_LSOFT) )
  {
      switch( mSelectedMenuItemIndex )
      {
        case 0:
          mLanguageTexts = loadLanguageTexts( LANGUAGE_ENGLISH );
          mIsEnglish = true;
          break;
       case 1:
          mLanguageTexts = loadLanguageTexts( LANGUAGE_SPANISH );
          mIsEnglish = false;
          break;
       default:
          break;
      }
      
      // mIsEnglish is the first field saveGameData writes.
      saveGameData();
      
      changeState( GAMESTATE_SOUNDQUESTION );
   }
}

  /**
   * Loading finishes inside initLoadingState, so the first update moves on.
   */
  private void updateLoadingState()
  {
     changeState( GAMESTATE_LANGUAGE_QUESTION ) ; 
  }

  private void updateLogoState()
  {
    // The logo stays for LOGOUI.DELAY milliseconds from initLogoState.
    if( System.currentTimeMillis() - mAuxiliarTime > LOGOUI.DELAY )
    {
        changeState( GAMESTATE_LOADING );
    }
  }

  /**
   * Handles every menu screen: the level grid returns early, the credits scroll each update, and
   * then one key action per update moves the selection, changes a page, confirms or goes back.
   */
  private void updateMainMenuState()
  {
    int menuItems[] = null;

    if (mCurrentState == GAMESTATE_MAINMENU)
      menuItems = MAINMENU_LIST;
    else if (mCurrentState == GAMESTATE_MAINMENU_OPTIONS)
      menuItems = OPTIONS_LIST;
    else if (mCurrentState == GAMESTATE_MAINMENU_HELP)
      menuItems = HELP_LIST;
    else if (mCurrentState == GAMESTATE_MAINMENU_PLAYMENU)
      menuItems = PLAY_LIST;
    else if( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE )
      menuItems = GAMEMODE_LIST;
    else if( mCurrentState == GAMESTATE_MAINMENU_OPTIONS_LANGUAGE )
      menuItems = LANGUAGE_LIST;
    else if( mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2 )
    {
        if( mGameMode == GAMEMODE_ENDURANCE )
        {
            menuItems = ENDURANCE_MENU_LIST;
        }
        else
        {
            if( mIsWinLevel )
            {
                if( mCurrentLevel == 10 && mRMSTimeTrialFinished )
                {
                    menuItems = TIME_TRIAL_MENU_LIST_3;
                }
                else
                {
                    menuItems = TIME_TRIAL_MENU_LIST;
                }
            }
            else
            {
                menuItems = TIME_TRIAL_MENU_LIST_2;
            }
        }         
    }
    
    // Up and down move a whole row (6 or 5 cells), left and right move one cell. The result is
    // then clamped to 0 and to the last unlocked cell: with 8 endurance levels unlocked, down from
    // cell 3 gives 9, clamped to 7.
    if (mCurrentState == GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL)
      {
        int avance = 0;
        if( mGameMode == GAMEMODE_ENDURANCE )
        {
            avance = 6;
        }
        else
        {
            avance = 5;
        }
        
        if( wasKeyPressed(IKEY.KEY_NUM2) || wasKeyPressed(IKEY.KEY_UP) )
        {
    	    mSelectedMenuItemIndex -= avance;
    	}
    	else if( wasKeyPressed(IKEY.KEY_NUM8) || wasKeyPressed(IKEY.KEY_DOWN) )
        {
    	    mSelectedMenuItemIndex += avance;
    	}
    	else if( wasKeyPressed(IKEY.KEY_NUM4) || wasKeyPressed(IKEY.KEY_LEFT) )
        {
    		mSelectedMenuItemIndex --;
    	}
    	else if( wasKeyPressed(IKEY.KEY_NUM6) || wasKeyPressed(IKEY.KEY_RIGHT) )
        {
    		mSelectedMenuItemIndex ++;
    	}

        if (mSelectedMenuItemIndex < 0)
        {
          mSelectedMenuItemIndex = 0;
        }

        if( mGameMode == GAMEMODE_ENDURANCE )
        {
            if( mSelectedMenuItemIndex >= mRMSLastLiberadoLevel )
            {
                mSelectedMenuItemIndex = mRMSLastLiberadoLevel - 1;
            }
        }
        else
        {
            if( mSelectedMenuItemIndex >= mRMSTimeTrialCurrentLevel )
            {
                mSelectedMenuItemIndex = mRMSTimeTrialCurrentLevel - 1;
            }
        }

         if (  wasKeyPressed( IKEY.KEY_NUM5 ) ||
         wasKeyPressed( IKEY.KEY_OK ) ||
         wasKeyPressed( IKEY.KEY_LSOFT ) )
         {
            // The selection is clamped above, so this start always finds an unlocked level.
            int limite = ( mGameMode == GAMEMODE_ENDURANCE ) ? mRMSLastLiberadoLevel : mRMSTimeTrialCurrentLevel;
            
        	if( mSelectedMenuItemIndex + 1 <= limite )
        	{
                    mLevelValue = mSelectedMenuItemIndex + 1;
                    changeState( GAMESTATE_MAINMENU_PLAYING_LEVEL );
        	}
         }

         // Back returns to the play menu for endurance or the mode list for time trial, with
         // position 1 selected.
         if( wasKeyPressed( IKEY.KEY_RSOFT ) )
         {
                mCurrentState = ( mGameMode == GAMEMODE_ENDURANCE ) ? GAMESTATE_MAINMENU_PLAYMENU : GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE;
                mSelectedMenuItemIndex = 1;
         }

        return;
      }

    if( mCurrentState == GAMESTATE_MAINMENU_ABOUT )
    {
        // One pixel per update; after passing -420 the text starts again at 280.
        mAboutPageY--;
        if (mAboutPageY < -420)
        {
            mAboutPageY = 280;
        }
    }

    if( wasKeyPressed( IKEY.KEY_NUM2 ) || wasKeyPressed( IKEY.KEY_UP ) )
    {
    	if (mCurrentState == GAMESTATE_MAINMENU ||
                mCurrentState == GAMESTATE_MAINMENU_OPTIONS ||
                mCurrentState == GAMESTATE_MAINMENU_OPTIONS_LANGUAGE ||
                mCurrentState == GAMESTATE_MAINMENU_HELP ||
                mCurrentState == GAMESTATE_MAINMENU_PLAYMENU ||
                mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE ||
                mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2)
        {
            // Up wraps from the first entry to the last.
            mSelectedMenuItemIndex --;
            mSelectedMenuItemIndex = mSelectedMenuItemIndex < 0 ? menuItems.length - 1 : mSelectedMenuItemIndex;
    	}
    }
    else if ( wasKeyPressed( IKEY.KEY_NUM8 ) || wasKeyPressed( IKEY.KEY_DOWN ) )
    {
      if ( mCurrentState == GAMESTATE_MAINMENU ||
              mCurrentState == GAMESTATE_MAINMENU_OPTIONS ||
              mCurrentState == GAMESTATE_MAINMENU_OPTIONS_LANGUAGE ||
              mCurrentState == GAMESTATE_MAINMENU_HELP ||
              mCurrentState == GAMESTATE_MAINMENU_PLAYMENU ||
              mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE ||
              mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2)
      {
        mSelectedMenuItemIndex = ( mSelectedMenuItemIndex + 1 ) % menuItems.length;
      }
    }
    else if ( wasKeyPressed( IKEY.KEY_NUM4 ) || wasKeyPressed( IKEY.KEY_LEFT ) )
    {
        if( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU && mSelectedMenuItemIndex == 1 )
        {
            // Left and right on the play menu's second entry cycle mLevelValue. Going right with
            // 12 as the limit moves 11 to 12, then 12 to 1.
            mLevelValue = ( (mLevelValue == 1) ? mRMSCurrentLevel : mLevelValue - 1 );
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_HIGHSCORES )
        {
            // High-score pages stay within 0 to 5 without wrapping.
            mHighscorePageIndex = ((mHighscorePageIndex == 0) ? mHighscorePageIndex : mHighscorePageIndex - 1);
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_HELPPAGE )
        {
            mHelpPageIndex = Math.max( 0, mHelpPageIndex - 1 );
        }
    }
    else if ( wasKeyPressed( IKEY.KEY_NUM6 ) || wasKeyPressed( IKEY.KEY_RIGHT ) )
    {
        if( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU && mSelectedMenuItemIndex == 1 )
        {
            if( mGameMode == GAMEMODE_ENDURANCE )
            {
                mLevelValue = ( (mLevelValue == Math.min(mRMSCurrentLevel, MAX_SCENES)) ? 1 : mLevelValue + 1 );
            }
            else
            {
                mLevelValue = ( (mLevelValue == Math.min( mRMSCurrentLevel, 10 ) ) ? 1 : mLevelValue + 1 );
            }
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_HIGHSCORES )
        {
            mHighscorePageIndex = mHighscorePageIndex == 5 ? mHighscorePageIndex : mHighscorePageIndex + 1;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_HELPPAGE )
        {
            int helpIndex = 0;
            if( mIsHelpInGameMenu )
            {
                helpIndex = mGameMode == GAMEMODE_ENDURANCE ? 1 : 2;
            }
            // Help pages stay within the current HELP_PAGES row.
            mHelpPageIndex = Math.min( HELP_PAGES[ helpIndex ].length - 1, mHelpPageIndex + 1 );
        }
    }
    else if( wasKeyPressed( IKEY.KEY_NUM5 ) ||
             wasKeyPressed( IKEY.KEY_OK ) ||
             wasKeyPressed( IKEY.KEY_LSOFT ) )
    {

      if( mCurrentState == GAMESTATE_MAINMENU )
      {
            switch( mSelectedMenuItemIndex )
            {
                 case 0: 
                   mSelectedMenuItemIndex = 0;
                   mCurrentState = GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE;
                   
                   break;
                   
                 case 1: 
                   mSelectedMenuItemIndex = 0;
                   mCurrentState = GAMESTATE_MAINMENU_OPTIONS;
                   break;
                   
                 case 2: 
                   mHelpPageIndex = 0;
                   mCurrentState = GAMESTATE_MAINMENU_HELPPAGE;
                   break;
                   
                 case 3: 
                   mHighscorePageIndex = 0;
                   // GAMESTATE_MAINMENU_HIGHSCORES has no init routine; changeState only runs the
                   // main menu's empty quit routine.
                   changeState(GAMESTATE_MAINMENU_HIGHSCORES);
                   break;

                 case 4:
                   mAboutPageY = 280;
                   mSelectedMenuItemIndex = 0;
                   mCurrentState = GAMESTATE_MAINMENU_ABOUT;
                   break;   
               
                 case 5:
                   mCurrentState = GAMESTATE_MAINMENU_EXIT_DIALOG;
                   break;

                 default:
                     break;
            }
      }
      else if (mCurrentState == GAMESTATE_MAINMENU_OPTIONS )
      {
    	  
    	  switch( mSelectedMenuItemIndex )
    	  {
    	      case 0: 
                      mIsSoundEnabled = !mIsSoundEnabled;
    		  if (mIsSoundEnabled)
                      {

                          playSound(SOUND.THEME, true );
                      }
    		  else
    		      stopSound();
    		  break;
    	      
              case 1: 
                  mSelectedMenuItemIndex = mIsEnglish ? 0 : 1;
                  mCurrentState = GAMESTATE_MAINMENU_OPTIONS_LANGUAGE;
              break;
              
              case 2: 
                  mCurrentState = GAMESTATE_MAINMENU_RESET_DATA_DIALOG;
             break; 
              
              default:
                    break;
    	  }
      }
      else if (mCurrentState ==  GAMESTATE_MAINMENU_HELP)
      {
          mHelpPageIndex = 0;
          mCurrentState = GAMESTATE_MAINMENU_HELPPAGE;

      }
       else if (mCurrentState ==  GAMESTATE_MAINMENU_PLAYMENU)
      {          
            switch( mSelectedMenuItemIndex )
            {
                case 0:
                    changeState(GAMESTATE_MAINMENU_PLAYING_CONTINUE);
                    break;

                case 1:
                    mCurrentState = GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL;
                    mSelectedMenuItemIndex = 0;
                    break;

                default:
                    break;
            }
      }      
    else
    if( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE )
    {
        switch( mSelectedMenuItemIndex )
        {
            case 0:
                mCurrentState = GAMESTATE_MAINMENU_PLAYMENU;
            break;

            case 1:
                mCurrentState = GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL;
            break;

            default:
            break;
        }

        // The mode list's position becomes the mode, which is why GAMEMODE_LIST must keep that
        // order.
        mGameMode = mSelectedMenuItemIndex;
        
        // With nothing unlocked, a new game starts at once through initPlayingState's level 1
        // branch. Otherwise the screen set above (play menu or level grid) shows, with the top
        // unlocked level preselected.
        if( ( mRMSLastLiberadoLevel == 0 && mGameMode == GAMEMODE_ENDURANCE ) ||
                ( mRMSTimeTrialCurrentLevel <= 1 && mGameMode ==  GAMEMODE_TIME_TRIAL ) )
        {
            changeState( GAMESTATE_MAINMENU_PLAYING );
        }
        else
        {
            mLevelValue = ( mGameMode == GAMEMODE_ENDURANCE ) ? mRMSLastLiberadoLevel : mRMSTimeTrialCurrentLevel;
            mSelectedMenuItemIndex = 0;
        }
    }
      else if (mCurrentState ==  GAMESTATE_MAINMENU_OPTIONS_LANGUAGE)
      {
        switch( mSelectedMenuItemIndex )
        {
            case 0:
              mLanguageTexts = loadLanguageTexts( LANGUAGE_ENGLISH );
              mIsEnglish = true;
              break;
           case 1:
              mLanguageTexts = loadLanguageTexts( LANGUAGE_SPANISH );
              mIsEnglish = false;
              break;
           default:
              break;
        }
        
        saveGameData();
        // Back on the options list, the language entry stays selected.
        mSelectedMenuItemIndex = 1;
        mCurrentState = GAMESTATE_MAINMENU_OPTIONS;
      }
    else
    if( mCurrentState == GAMESTATE_MAINMENU_EXIT_DIALOG )
    {
            mCurrentState = GAMESTATE_MAINMENU;
    	  exitGame();
    }
    else
    if( mCurrentState == GAMESTATE_MAINMENU_RESET_DATA_DIALOG )
    {
            // The reset restores the default tables and unlocks; the data is then written again.
            resetGameData();
            saveGameData();
            mCurrentState = GAMESTATE_MAINMENU_OPTIONS;
    }
    else
    if( mCurrentState ==  GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2 )
    {
        
        if( mGameMode == GAMEMODE_ENDURANCE )
        {
        switch( mSelectedMenuItemIndex )
        {
            case 0:
                // A won block moves to the next level, whose background is loaded now so the intro
                // keeps it.
                if( mIsWinLevel )
                {
                    mCurrentLevel++;
                    chooseBackgroundImage();
                    mIsBackgroundChanged = true;
                }
                else
                {
                    // On retrying a lost endurance level, the score goes back to the last saved
                    // value and the kills to the level's start.
                    mScore = mRMSScore;
                    // Example: retrying level 8 sets kills to 7 × 20 = 140, the total at which
                    // level 8 begins.
                    mTotalGremlinsMuertos = ( mCurrentLevel - 1 ) * ENEMIGOS_A_DERROTAR;
                }

                // Both cases restart from the briefing of the intro.
                mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
                mBriefingIndex = 0;
            break;

            case 1:
                changeState( GAMESTATE_MAINMENU );
            break;

            default:
            break;
        }
        }
        else
        {
        if( mIsWinLevel )
        {
            switch( mSelectedMenuItemIndex )
            {
                case 0:
                    // On the stage-10 menu shown once time trial is finished, position 0 replays
                    // the ending instead of advancing.
                    if( mCurrentLevel == 10 && mRMSTimeTrialFinished )
                    {
                        mIsViewEnding = true;
                        mEndingScrollY = 260;
                        mScrollCounter = 0;
                        mCurrentState = GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0;
                    }
                    else
                    {
                        mCurrentLevel++;
                        chooseBackgroundImage();
                        mIsBackgroundChanged = true;

                        mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
                        mBriefingIndex = 0;
                    }
                break;

                case 1:
                    // Retry replays the same stage; initializeLevel resets its clock and score
                    // when the countdown ends.
                    mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
                    mBriefingIndex = 0;
                break;

                case 2:
                    changeState( GAMESTATE_MAINMENU );
                    // changeState loads the main menu setup, then the level grid replaces the main
                    // menu.
                    mSelectedMenuItemIndex = 0;
                    mCurrentState = GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL;
                break;

                case 3:
                    changeState( GAMESTATE_MAINMENU );
                break;

                default:
                break;
            }
        }
        else
        {
            switch( mSelectedMenuItemIndex )
            {
                case 0:
                        mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
                        mBriefingIndex = 0;
                break;

                case 1:
                        changeState( GAMESTATE_MAINMENU );
                        mSelectedMenuItemIndex = 0;
                        mCurrentState = GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL;
                    break;

                case 2:
                    changeState( GAMESTATE_MAINMENU );
                break;

                default:
                break;
            }
        }
        }
    }
    }
    else if( wasKeyPressed( IKEY.KEY_RSOFT ) )
    {
        // Back returns to the parent list with the entry that led here selected: the options list
        // comes back to main-menu position 1 and the credits to position 4.
        if( mCurrentState == GAMESTATE_MAINMENU_OPTIONS )
        {
            mSelectedMenuItemIndex = 1;
            mCurrentState = GAMESTATE_MAINMENU;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_HELP )
        {
            mCurrentState = GAMESTATE_MAINMENU;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_HELPPAGE )
        {
            if( mIsHelpInGameMenu )
            {
                mIsHelpInGameMenu = false;
                mCurrentState = GAMESTATE_MAINMENU_PLAY_INGAMEMENU;
            }
            else
            {
                mCurrentState = GAMESTATE_MAINMENU;
            }
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_ABOUT )
        {
            mSelectedMenuItemIndex = 4;
            mCurrentState = GAMESTATE_MAINMENU;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU )
        {
            mSelectedMenuItemIndex = 0;
            mCurrentState = GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_PLAYMENU_GAMETYPE )
        {
            mSelectedMenuItemIndex = 0;
            mCurrentState = GAMESTATE_MAINMENU;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_HIGHSCORES )
        {
            mCurrentState = GAMESTATE_MAINMENU;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_OPTIONS_LANGUAGE )
        {
            mSelectedMenuItemIndex = 1;
            mCurrentState = GAMESTATE_MAINMENU_OPTIONS;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_EXIT_DIALOG )
        {
            mCurrentState = GAMESTATE_MAINMENU;
        }
        else if( mCurrentState == GAMESTATE_MAINMENU_RESET_DATA_DIALOG )
        {
            mCurrentState = GAMESTATE_MAINMENU_OPTIONS;
        }
    }
  }
  
  /**
   * Runs every play screen: the intro and countdown, the level end, the ending, then (for all but
   * the tutorial) name entry, the in-game menu, the scoreboard and live play. Live play handles
   * pause, the wiper, typed keys, gremlin falls and kills, refills of the screen, level clears and
   * the time-trial clock.
   */
  private void updatePlayingState()
  {
      if (mCurrentState == GAMESTATE_MAINMENU_PLAY_LEVELINTRO)
      {
            // The background is chosen once: chooseBackgroundImage sets the flag, and the end of
            // the countdown clears it for the next intro.
            if( !mIsBackgroundChanged )
            {
                // Loads the background if it has not been loaded for this intro yet.
                chooseBackgroundImage();
            }

            if( mBriefingIndex == 0 )
            {
                if( wasKeyPressed( IKEY.KEY_LSOFT ) ||
                    wasKeyPressed( IKEY.KEY_OK ) ||
                    wasKeyPressed( IKEY.KEY_NUM5 ) )
                {
                  mBriefingIndex ++;
                  mBriefingCounter = 3;
                  mAuxiliarTime = System.currentTimeMillis();
                }
            }
            else
            {
                // One step per second: from 3 down to -1 takes about four seconds.
                if (System.currentTimeMillis() - mAuxiliarTime > 1000)
                {
                  mBriefingCounter --;
                  mAuxiliarTime = System.currentTimeMillis();
                }

                // At -1 the flag is cleared for the next intro, the gremlins are scattered
                // horizontally, the level is set up, the timer restarts (starting the time-trial
                // clock) and the scene music starts.
                if (mBriefingCounter == -1)
                {
                  mIsBackgroundChanged = false;

                        for (int i = 0; i < MAX_GREMLINS; i ++)
                        {
                            mActorList[ i ].setPosition( mRandom.nextInt( 180 ) + 20, -10 );
                        }

                  initializeLevel();

                  mAuxiliarTime = System.currentTimeMillis();
                  playSound( getSceneSoundId(), true );
                  mCurrentState = GAMESTATE_MAINMENU_PLAYING;
                }
            }


      }
      else if (mCurrentState == GAMESTATE_MAINMENU_PLAY_LEVELEND)
      {
        if (mIsWinLevel)
        {
          // Petals play behind a win and restart every 10 seconds.
          mPetalos.update();
          if (System.currentTimeMillis() - mAuxiliarTime > 10000)
          {
            mPetalos.reset();
            mAuxiliarTime = System.currentTimeMillis();
          }
        }

          // Confirming the level end. Time trial: a win unlocks the next stage, saves and shows
          // the scoreboard; a loss goes to the retry menu. Endurance: a win shows the scoreboard;
          // a loss asks for a name when the score beats the table's last entry, otherwise it goes
          // to the retry menu.
          if( wasKeyReleased( IKEY.KEY_LSOFT ) ||
            wasKeyReleased( IKEY.KEY_OK ) ||
            wasKeyReleased( IKEY.KEY_NUM5 ) )
        {
          if( mGameMode == GAMEMODE_TIME_TRIAL )
          {
              if( mIsWinLevel )
              {
                  // Example: clearing stage 4 with 3 stages unlocked gives max(3, min(10, 5)) = 5.
                  mRMSTimeTrialCurrentLevel = Math.max( mRMSTimeTrialCurrentLevel, Math.min( 10, mCurrentLevel + 1 ) );

                  saveGameData();
                  mSelectedMenuItemIndex = 0;
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD;
              }
              else
              {
                  mSelectedMenuItemIndex = 0;
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2;
              }
          }
          else
          {
            if( mIsWinLevel )
            {
                mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD;
            }
            else if( mScore > mScoreValues[ MAX_SCORES - 1 ] )
            {
                updateEnduranceScore();
                mNewScoreName = "";
                mCursorTime = System.currentTimeMillis();
                mCurrentState = GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME;
            }
            else
            {
                mSelectedMenuItemIndex = 0;
                mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2;
            }
          }

        }

      }
      else if ( mCurrentState == GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0 )
      {

          // One pixel every SCROLL_DELAY + 1 updates.
          if( mScrollCounter == SCROLL_DELAY )
          {
               mEndingScrollY--;
               mScrollCounter = 0;
          }
          else
          {
              mScrollCounter++;
          }
          // Leaving the ending. Time trial asks for a name if this is not a replay and the score
          // beats the stage's third entry; otherwise it marks time trial finished, saves and opens
          // the level grid. Endurance asks for a name if the score beats the last entry, otherwise
          // it saves and returns to the main menu.
          if ( wasKeyPressed( IKEY.KEY_LSOFT ) || wasKeyPressed( IKEY.KEY_OK ) || wasKeyPressed( IKEY.KEY_NUM5 ) )
          {
              if( mGameMode == GAMEMODE_TIME_TRIAL )
              {
                  if( !mIsViewEnding && mScore > mTimeTrialScoreValues[ mCurrentLevel - 1 ][ TIME_TRIAL_MAX_SCORES - 1 ] )
                  {
                      updateTimeTrialScore( mCurrentLevel - 1 );
                      mNewScoreName = "";
                      mCursorTime = System.currentTimeMillis();
                      mCurrentState = GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME;
                  }
                  else
                  {
                      mIsViewEnding = false;
                      mRMSTimeTrialFinished = true;
                      saveGameData();
                      changeState( GAMESTATE_MAINMENU );
                      mCurrentState = GAMESTATE_MAINMENU_PLAY_SELECT_LEVEL;
                      mAuxiliarTime = System.currentTimeMillis();
                  }
              }
              else if( mScore > mScoreValues[ MAX_SCORES - 1 ] )
              {
                updateEnduranceScore();
                mNewScoreName = "";
                mCursorTime = System.currentTimeMillis();
                mCurrentState = GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME;
              }
              else
              {
                saveGameData();
                changeState( GAMESTATE_MAINMENU );
              }

          }
      }
      else if( mCurrentState == GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_1 )
      {
          // Leaves after three seconds or on the left soft key.
          if( wasKeyPressed( IKEY.KEY_LSOFT ) ||  (System.currentTimeMillis() - mAuxiliarTime) > 3000 )
          {
                if ( mScore > mScoreValues[MAX_SCORES - 1] )
                {
                    mChangeScoreIndex = mScoreValues.length - 1;
                    mScoreValues[MAX_SCORES - 1] = mScore;

                    for (int i = mScoreValues.length - 2; i >= 0; i--)
                    {
                      if (mScore > mScoreValues[i])
                      {
                        mChangeScoreIndex = i;
                        mScoreValues[i+1] = mScoreValues[i];
                        mScoreValues[i] = mScore;
                        mScoreNames[i+1] = mScoreNames[i];
                      }
                      else
                        break;
                    }

                    mNewScoreName = "";
                    mCursorTime = System.currentTimeMillis();
                    mCurrentState = GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME;
                }
                else
                {

                    changeState( GAMESTATE_MAINMENU );
                }
            }
      }
    else if (mCurrentState != GAMESTATE_MAINMENU_PLAY_TUTORIAL)
    {
      if (mCurrentState == GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME)
      {
          updateEnterScoreNameSubstate();
      }
      else if( mCurrentState == GAMESTATE_MAINMENU_PLAY_INGAMEMENU )
      {
          int inGameList[] = ( mGameMode == GAMEMODE_ENDURANCE ) ? INGAMEMENU_LIST : INGAMEMENU_LIST_2;

          // Moving is blocked while a confirmation dialog is open.
          if( ( wasKeyPressed( IKEY.KEY_NUM2 ) || wasKeyPressed( IKEY.KEY_UP ) )
                  && mInGameMenuSubstate == INGAMEMENU_SUBSTATE_NONE )
          {
              mSelectedMenuItemIndex --;
              mSelectedMenuItemIndex = mSelectedMenuItemIndex < 0 ? inGameList.length - 1 : mSelectedMenuItemIndex;
          }
          else if( ( wasKeyPressed( IKEY.KEY_NUM8 ) || wasKeyPressed( IKEY.KEY_DOWN ) )
                  && mInGameMenuSubstate == INGAMEMENU_SUBSTATE_NONE )
          {
              mSelectedMenuItemIndex = ( mSelectedMenuItemIndex + 1 ) % inGameList.length;
          }
          else if( wasKeyPressed( IKEY.KEY_NUM5 )
                  || wasKeyPressed( IKEY.KEY_OK )
                  || wasKeyPressed( IKEY.KEY_LSOFT ) )
          {
            if( mInGameMenuSubstate == INGAMEMENU_SUBSTATE_NONE )
            {
              if( mGameMode == GAMEMODE_ENDURANCE )
              {
                  switch( mSelectedMenuItemIndex )
                  {
                      case 0:
                      // Resume returns to the intro if the interruption came during it, with the
                      // briefing from the start; otherwise play continues. The scene music
                      // restarts because opening the menu stopped it.
                      if( mInterruptionInIntro )
                      {
                          mBriefingIndex = 0;
                          mInterruptionInIntro = false;
                          mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
                      }
                      else
                          mCurrentState = GAMESTATE_MAINMENU_PLAYING;

                      playSound( getSceneSoundId(), true );
                      break;
                      case 1:
                      // Toggling sound plays the select sound when turned on and stops all sound
                      // when turned off.
                      mIsSoundEnabled = !mIsSoundEnabled;
                      if( mIsSoundEnabled )
                      {
                          playSound( SOUND.SELECT );
                      }
                      else
                      {
                          stopSound();
                      }
                      break;
                      case 2:
                          mIsHelpInGameMenu = true;
                          mHelpPageIndex = 0;
                          mCurrentState = GAMESTATE_MAINMENU_HELPPAGE;
                      break;
                      case 3:
                      mInGameMenuSubstate = INGAMEMENU_SUBSTATE_CONFIRM_MM;
                      break;
                      case 4:
                      mInGameMenuSubstate = INGAMEMENU_SUBSTATE_CONFIRM_EXIT;
                      break;
                      default:
                      break;
                  }
              }
              else
              {
                  switch( mSelectedMenuItemIndex )
                  {
                      case 0:
                      if( mInterruptionInIntro )
                      {
                          mBriefingIndex = 0;
                          mInterruptionInIntro = false;
                          mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
                      }
                      else
                          mCurrentState = GAMESTATE_MAINMENU_PLAYING;

                      playSound( getSceneSoundId(), true );
                      break;
                      // Retry zeroes the score and skips the briefing straight to a 3-second
                      // countdown; initializeLevel then resets the stage's kills, rows and clock.
                      case 1:
                      mScore = 0;
                      mBriefingIndex = 1;
                      mBriefingCounter = 3;
                      mAuxiliarTime = System.currentTimeMillis();
                      mLevelTime = TIME_TRIAL_LEVEL_TIME;
                      mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELINTRO;
                      playSound( getSceneSoundId(), true );
                      break;
                      case 2:
                      mIsSoundEnabled = !mIsSoundEnabled;
                      if( mIsSoundEnabled )
                      {
                          playSound( SOUND.SELECT );
                      }
                      else
                      {
                          stopSound();
                      }
                      break;
                      case 3:
                          mIsHelpInGameMenu = true;
                          mHelpPageIndex = 0;
                          mCurrentState = GAMESTATE_MAINMENU_HELPPAGE;
                      break;
                      case 4:
                      mInGameMenuSubstate = INGAMEMENU_SUBSTATE_CONFIRM_MM;
                      break;
                      case 5:
                      mInGameMenuSubstate = INGAMEMENU_SUBSTATE_CONFIRM_EXIT;
                      break;
                      default:
                      break;
                  }
              }
            }
            else if( mInGameMenuSubstate == INGAMEMENU_SUBSTATE_CONFIRM_MM && wasKeyPressed( IKEY.KEY_LSOFT ) )
            {
                changeState( GAMESTATE_MAINMENU );
                playSound( SOUND.THEME, true );
            }
            else if( mInGameMenuSubstate == INGAMEMENU_SUBSTATE_CONFIRM_EXIT && wasKeyPressed( IKEY.KEY_LSOFT ) )
            {
                exitGame();
            }
          }
          else if( wasKeyPressed( IKEY.KEY_RSOFT ) )
          {
              // The right soft key closes a dialog; with none open it changes nothing.
              mInGameMenuSubstate = INGAMEMENU_SUBSTATE_NONE;
          }
      }
      else if (mCurrentState == GAMESTATE_MAINMENU_PLAY_SCOREBOARD)
      {
          // Confirming the scoreboard. Time trial: the first completion of stage 10 goes to the
          // ending, a qualifying score goes to name entry, anything else goes to the post-stage
          // menu. Endurance: level 30 goes to the ending, other block ends go to the post-level
          // menu.
          if( wasKeyPressed( IKEY.KEY_NUM5 ) || wasKeyPressed( IKEY.KEY_OK ) || wasKeyPressed( IKEY.KEY_LSOFT ) )
          {
              if( mGameMode == GAMEMODE_TIME_TRIAL )
              {
                  if( mCurrentLevel == 10 && !mRMSTimeTrialFinished )
                  {
                      mPetalos.reset();
                      mEndingScrollY = 260;
                      mScrollCounter = 0;
                      mCurrentState = GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0;
                  }
                  else if( mScore > mTimeTrialScoreValues[ mCurrentLevel - 1 ][ TIME_TRIAL_MAX_SCORES - 1 ] )
                  {
                      updateTimeTrialScore( mCurrentLevel - 1 );
                      mNewScoreName = "";
                      mCursorTime = System.currentTimeMillis();
                      mCurrentState = GAMESTATE_MAINMENU_PLAY_ENTERSCORENAME;
                  }
                  else
                  {
                      mSelectedMenuItemIndex = 0;
                      mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2;
                  }
              }
              else if( mCurrentLevel == MAX_SCENES )
              {
                  mPetalos.reset();
                  mEndingScrollY = 260;
                  mScrollCounter = 0;
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_CONGRATULATIONS_0;
              }
              else
              {
                  mSelectedMenuItemIndex = 0;
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_SCOREBOARD_2;
              }
          }
      }
      else if (mCurrentState == GAMESTATE_MAINMENU_PLAYING)
      {
            // The left soft key pauses into the in-game menu and stops the music; the rest of this
            // update still runs.
            if( wasKeyPressed( IKEY.KEY_LSOFT ) )
            {
                    mSelectedMenuItemIndex = 0;
                    mInGameMenuSubstate = INGAMEMENU_SUBSTATE_NONE;
                    mCurrentState = GAMESTATE_MAINMENU_PLAY_INGAMEMENU;
                    stopSound();
            }

            if(
            		( wasKeyPressed( IKEY.KEY_POUND ) ||
            		wasKeyPressed( IKEY.KEY_STAR ) ) && 
            		!mIsLimpiadorEnabled )
            {

                // One wiper at a time. Each use restarts the animation from frame 0 and costs 20
                // points.
                mIsLimpiadorEnabled = true;
                mPlagueLimpiadorSprite.setCurrentAnimation(mPlagueLimpiadorAnimation,0,false);


                mScore -= PENALIZACION_20;
            }

            if (mIsLimpiadorEnabled)
            {
                mPlagueLimpiadorSprite.updateAnimation(mPlagueLimpiadorAnimation);
                int currentFrame = mPlagueLimpiadorSprite.getAnimationCurrentFrame(mPlagueLimpiadorAnimation);

                // Direction of the wiper blade for the current frame.
                int ax = 0; 
                // Frames other than 4 to 9 leave (0, 0), whose cross product is always 0, so no
                // moco clears on them.
                int ay = 0;
                if (currentFrame == 4) 
                {
                    ax = 128;
                    ay = -62; 
                }
                else
                if (currentFrame == 5) 
                {
                    ax = 127;
                    ay = -257; 
                }
                else
                if (currentFrame == 6) 
                {
                    ax = 0; 
                    ay = -329; 
                }
                else
                if (currentFrame == 7) 
                {
                    ax = -117; 
                    ay = -235; 
                }
                else
                if (currentFrame == 8) 
                {
                    ax = -112;
                    ay = -56; 
                }
                else
                if (currentFrame == 9) 
                {
                    ax = -112;
                    ay = 0; 
                }
                

                // Clear mocos already swept past by the blade (cross product sign).
                for (int i = 0; i < mActorList.length; i ++)
                {
                    // Moco positions are taken relative to (212, 313). For frame 6, where ax = 0
                    // and ay = -329, the test 329 × bx > 0 clears every enabled moco to the right
                    // of x 212.
                    if (mActorList[i] != null && mActorList[i].getType() == Actor.TYPE_GREMLIN)
                    {
                    int bx = mActorList[i].getMocoPositionX() - 212;
                    int by = mActorList[i].getMocoPositionY() - 313;

                    if (mActorList[i].isMocoEnabled() && ((ax * by) - (ay * bx) > 0))
                    {
                        mActorList[i].setMocoEnabled(false);
                    }
                }
            }

            if( mPlagueLimpiadorSprite.isAnimationOver(mPlagueLimpiadorAnimation))                
                mIsLimpiadorEnabled = false;
            }

      // KEY_NUM0 to KEY_NUM9 map to digits 0 to 9. Only the first pressed key in this order counts
      // per update.
      int pressKey = -1;
      // Checked from 0 to 9; a second key pressed in the same update is ignored.
      if(wasKeyPressed(IKEY.KEY_NUM0) )
          pressKey = 0;
      else
      if(wasKeyPressed(IKEY.KEY_NUM1) )
          pressKey = 1;
      else
      if(wasKeyPressed(IKEY.KEY_NUM2) )
          pressKey = 2;
      else
      if(wasKeyPressed(IKEY.KEY_NUM3) )
          pressKey = 3;
      else
      if(wasKeyPressed(IKEY.KEY_NUM4) )
          pressKey = 4;
      else
      if(wasKeyPressed(IKEY.KEY_NUM5) )
          pressKey = 5;
      else
      if(wasKeyPressed(IKEY.KEY_NUM6) )
          pressKey = 6;
      else
      if(wasKeyPressed(IKEY.KEY_NUM7) )
          pressKey = 7;
      else
      if(wasKeyPressed(IKEY.KEY_NUM8) )
          pressKey = 8;
      else
      if(wasKeyPressed(IKEY.KEY_NUM9) )
          pressKey = 9;
      
        // The on-screen target for this level, by mode.
        int maxGremlinsActivos = ENEMIGOS_EN_PANTALLA[ mCurrentLevel - 1 ];
        if( mGameMode == GAMEMODE_TIME_TRIAL )
        {
            maxGremlinsActivos = TIME_TRIAL_ENEMIGOS_EN_PANTALLA[ mCurrentLevel - 1 ];
        }
        
        int gremlinsActivos = 0;
        
        boolean pressedCorrectCharacter = false;
        for (int i = 0; i < mActorList.length; i ++)
        {
	    if (mActorList[i] != null && mActorList[i].isEnabled())
    	    {
			    if (mActorList[i].isEnabled())
			    {
			    	gremlinsActivos++;
			    }

    	      mActorList[i].update();

    	      // A gremlin that falls past y = 330 is dropped. If it was still alive (NORMAL state), it
    	      // costs 50 points and one life.
    	      if (mActorList[i].getPositionY() > 330)
    	      {
                // A gremlin below y 330 is taken out of play; the refill loop below brings a new
                // one in.
                mActorList[ i ].setEnabled( false );

                if( mActorList[ i ].getActorState() == Actor.GREMLIN_STATE_NORMAL )
                {
                    mScore -= PENALIZACION_50;
                    setLives( mLives - 1 );
                }
                else
                if (mActorList[i].getActorState() == Actor.GREMLIN_STATE_FALLING)
                {
                }
              }



        	// A key reaches every live gremlin whose top is below y 10 and whose first character
        	// matches, so one press can advance several gremlins.
        	if (pressKey != -1 && mActorList[i].getType() == Actor.TYPE_GREMLIN && mActorList[i].getActorState() == Actor.GREMLIN_STATE_NORMAL && mActorList[i].getPositionY() > 10)
        	{
           	  // A letter matches when the pressed key is its KEYCHARS row plus 2: 'K' is in row 3,
           	  // so key 5.
           	  int c = mActorList[i].getText().charAt(0);
			  if (c != '0' + pressKey)
			  {
			    loop:for (int j = 0; j < KEYCHARS.length; j++)
						for (int k = 0; k < KEYCHARS[j].length; k++)
							if (KEYCHARS[j][k] == c)
							{
								if (pressKey == j + 2)
								{
									if (mActorList[i].getText().length() > 1)
										mActorList[i].setText( mActorList[i].getText().substring(1) );
									else
	                                    mActorList[i].setText( "" );

	                                pressedCorrectCharacter = true;

									break loop;
								}
							}
		      }
		      else
		      {
	            pressedCorrectCharacter = true;

	            // The matched character is removed from the front of the text.
	            if (mActorList[i].getText().length() > 1)
	                mActorList[i].setText( mActorList[i].getText().substring(1) );
	            else
	                mActorList[i].setText( "" );
	          }

                    if (mActorList[i].getText().equals(""))
                    {
			// The kill is scored from the full cached sequence: 20 points per digit and 30 per
			// letter.
			String text = mActorList[ i ].getCacheText();
                        int score = 0;
                        for ( int j = 0; j < text.length(); j ++ )
                        {
                            char character = text.charAt( j );
                            if ( character >= '0' && character <= '9' )
                            {
                                score += 20;
                            }
                            else
                            {
                                score += 30;
                            }
                        }

                        // Height bonus: the higher the gremlin is killed, the more points.
                        if ( mActorList[i].getPositionY() <= PUNTAJE_ALTURA_PUNTOS_100 )
                        {
                            // Example: "1A" is worth 50; killed at y 150, the bonus is -100 × 150
                            // / 200 + 125 = -75 + 125 = 50, so 100 in all. At y 250 the bonus
                            // reaches 0.
                            score += 100;
                        }
                        else
                        if (mActorList[i].getPositionY() <= PUNTAJE_ALTURA_PUNTOS_100 + PUNTAJE_ALTURA_PUNTOS_LINEAL)
                        {
                            score += -100 * mActorList[i].getPositionY() / PUNTAJE_ALTURA_PUNTOS_LINEAL + 25 + 100;
                        }

                        mScore += score;
                        // The explosion state stops further keys, which only reach NORMAL
                        // gremlins.
                        mActorList[i].setActorState( Actor.GREMLIN_STATE_EXPLOSION );

                        mTotalGremlinsMuertos ++;
                    }


		  }
	      }
        }


        // A key that matched no gremlin costs 20 points and one life, including when no gremlin
        // can take keys.
        if( !pressedCorrectCharacter && pressKey != -1 )
        {
            mScore -= PENALIZACION_20;
		    	    setLives(mLives - 1);
	    }
        
        int index = 0;
        // Inactive gremlin slots are refilled from index 0 upward until the on-screen count reaches
        // the level's target. The loop assumes enough disabled gremlin slots exist below
        // mActorList.length.
        while( maxGremlinsActivos - gremlinsActivos != 0 )
        {
          // Disabled gremlin slots are re-enabled in index order.
          if( mActorList[ index ] != null && mActorList[ index ].getType() == Actor.TYPE_GREMLIN
	       		  && !mActorList[ index ].isEnabled() )
	       	 {
			     resetGremlin( mActorList[ index ] );
			     gremlinsActivos++;
	        }
			index++;
	    }

      if( mGameMode == GAMEMODE_ENDURANCE )
      {


          if( mTotalGremlinsMuertos == ( mCurrentLevel - 1 ) * ENEMIGOS_A_DERROTAR
                  && !mIsContinueSelected )
          {

          }

          // Level clear, decided by kills across the whole run reaching level × 20.
          if (mTotalGremlinsMuertos >= mCurrentLevel * ENEMIGOS_A_DERROTAR)
          {
              if( mCurrentLevel == 1 )
              {
                // Level 1 stores the totals directly; later levels store the total minus the sum
                // of earlier rows. Example: 40 kills at the end of level 2 with row 0 holding 20
                // gives row 1 the value 20.
                mEnemigosEliminados[ mCurrentLevel - 1 ] = mTotalGremlinsMuertos;
                mScoreNivel[ mCurrentLevel - 1 ] = mScore;
              }
              else
              {
                  int prevTotal = 0;
                  for( int i = 0; i < mCurrentLevel - 1; i++ )
                  {
                    prevTotal += mEnemigosEliminados[ i ];
                  }
                  mEnemigosEliminados[ mCurrentLevel - 1 ] = mTotalGremlinsMuertos - prevTotal;
                  prevTotal = 0;
                  for( int i = 0; i < mCurrentLevel - 1; i++ )
                  {
                    prevTotal += mScoreNivel[ i ];
                  }
                  mScoreNivel[ mCurrentLevel - 1 ] = mScore - prevTotal;
              }

                  // A bonus life at these levels; setLives keeps the total at 5 or fewer.
                  if( mCurrentLevel == 3 || mCurrentLevel == 9 ||
                          mCurrentLevel == 12 || mCurrentLevel == 18 ||
                          mCurrentLevel == 21 || mCurrentLevel == 27 )
                  {
                    setLives( mLives + 1 );
                  }

                // Progress is saved at every clear: the next level is unlocked and becomes the
                // continue point. After level 30 the continue fields go back to a fresh run of 5
                // lives, 0 score and 0 kills.
                mRMSLastLiberadoLevel = Math.max( mRMSLastLiberadoLevel, Math.min( mCurrentLevel + 1, MAX_SCENES ) );
                mRMSCurrentLevel = Math.min( mCurrentLevel + 1, MAX_SCENES );
                mRMSLives = mCurrentLevel == MAX_SCENES ? 5 : mLives;
                mRMSScore = mCurrentLevel == MAX_SCENES ? 0 : mScore;
                mRMSEnemigosDerrotados = mCurrentLevel == MAX_SCENES ? 0 : mTotalGremlinsMuertos;
                saveGameData();

              // Levels 6, 15, 24 and 30 end a block with the level-end screen and the win music;
              // other levels advance during play without an intro.
              if( mCurrentLevel == 6 || mCurrentLevel == 15 ||
                mCurrentLevel == 24 || mCurrentLevel == 30 )
              {
                  mPetalos.reset();

                  mIsWinLevel = true;
                  mAuxiliarTime = System.currentTimeMillis();
                  mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELEND;

                  playSound( SOUND.WIN_GAME );
      	    }
      	    else
      	    {
                mCurrentLevel++;
            }

            if( mCurrentLevel != MAX_SCENES )
            {
                chooseBackgroundImage();
            }
      	}
      }
      else if( mGameMode == GAMEMODE_TIME_TRIAL )
      {
          // The stage's row is refreshed every update, so the scoreboard shows the latest totals.
          mEnemigosEliminados[ mCurrentLevel - 1 ] = mTotalGremlinsMuertos;
          mScoreNivel[ mCurrentLevel - 1 ] = mScore;

          try
          {
              // When 60 or 120 seconds are left, the stage's base background + 2 or + 1 is loaded.
              if( mLevelTime == 60 )
              {
                  mBackgroundImage = Image.createImage( new StringBuffer().append( "/bk" ).append( Integer.valueOf( TIME_TRIAL_ORDEN_NIVELES[ mCurrentLevel - 1 ] ).intValue() + 2 ).append( ".png" ).toString() );
              }
              else
                  if( mLevelTime == 120 )
              {
                  mBackgroundImage = Image.createImage( new StringBuffer().append( "/bk" ).append( Integer.valueOf( TIME_TRIAL_ORDEN_NIVELES[ mCurrentLevel - 1 ] ).intValue() + 1 ).append( ".png" ).toString() );
              }
          }
          catch( IOException ex ){}

          // The clock loses one second for each full second measured by mAuxiliarTime.
          if( System.currentTimeMillis() - mAuxiliarTime >= 1000 )
          {
              mLevelTime --;
              mAuxiliarTime = System.currentTimeMillis();
          }

          // Surviving until the clock reaches 0 wins a time-trial stage.
          if( mLevelTime <= 0 )
          {
              mIsWinLevel = true;
              mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELEND;
              playSound( SOUND.LEVEL_PASS );
          }
          
      }

          // Running out of lives ends the level as a loss in either mode and stops the music.
          if( mLives <= 0 )
          {
              mIsWinLevel = false;
              mCurrentState = GAMESTATE_MAINMENU_PLAY_LEVELEND;
              stopSound();
          }
      }
    }

  }

  /**
   * The left soft key, OK or 5 turns sound on; the right soft key turns it off. Either way the
   * splash follows. This screen acts on key release.
   */
  private void updateSoundQuestionState()
  {
    if (wasKeyReleased(IKEY.KEY_LSOFT) || wasKeyReleased(IKEY.KEY_OK) ||
        wasKeyReleased(IKEY.KEY_NUM5) || wasKeyReleased(IKEY.KEY_RSOFT))
    {
        if (wasKeyReleased(IKEY.KEY_LSOFT) ||
              wasKeyReleased(IKEY.KEY_OK) || 
              wasKeyReleased(IKEY.KEY_NUM5) )
        {
            mIsSoundEnabled = true;
        }
        else
        {
            mIsSoundEnabled = false;
        }

        changeState( GAMESTATE_SPLASH );
    }
  }

  /**
   * Any key opens the main menu. The timer restarts every FLICK_LABEL_TIME milliseconds, which
   * makes the splash label flicker.
   */
  private void updateSplashState()  {

        if( isAnyKeyPressed() )                {
            changeState( GAMESTATE_MAINMENU );
         }

        if( System.currentTimeMillis() - mAuxiliarTime >= SPLASH_UI.FLICK_LABEL_TIME )               {
           mAuxiliarTime = System.currentTimeMillis();
        }
  }

  /**
   * Restores first-run progress: nothing unlocked, time-trial stage 1 open, and every high-score
   * row named CPU with 100 points. The language setting is kept, and the result is saved.
   */
  private void resetGameData()
  {
    mRMSLastLiberadoLevel = 0;
    mRMSCurrentLevel = 0;
    mRMSScore = 0;
    mRMSLives = 3;
    mRMSEnemigosDerrotados = 0;

    for (int i = 0; i < MAX_SCORES; i++)
    {
        mScoreNames[i] = "CPU";
        mScoreValues[i] = 100;
    }

    mRMSTimeTrialFinished = false;
    mRMSTimeTrialCurrentLevel = 1;

    for (int i = 0; i < 10; i++)
    {
        for (int j = 0; j < TIME_TRIAL_MAX_SCORES; j++)
        {
            mTimeTrialScoreNames[i][j] = "CPU";
            mTimeTrialScoreValues[i][j] = 100;
        }
    }
    
    saveGameData();
  }


  /**
   * Reads the save fields in exactly the order saveGameData writes them. An empty store gets the
   * defaults, with Spanish as the language, and those are written back at once.
   */
  private void getGameData()
  {

    boolean isInitialScore = false;
    RecordManager.open(true);

    if (RecordManager.getDataSize() == 0)
    {
        mIsEnglish = false;
        mRMSLastLiberadoLevel = 0;
        mRMSCurrentLevel = 0;
        mRMSScore = 0;
        mRMSLives = 3;
        mRMSEnemigosDerrotados = 0;
        isInitialScore = true;

        for (int i = 0; i < MAX_SCORES; i++)
        {
            mScoreNames[i] = "CPU";
            mScoreValues[i] = 100;
        }

        mRMSTimeTrialFinished = false;
        mRMSTimeTrialCurrentLevel = 1;

        for (int i = 0; i < 10; i++)
        {
            for (int j = 0; j < TIME_TRIAL_MAX_SCORES; j++)
            {
                mTimeTrialScoreNames[i][j] = "CPU";
                mTimeTrialScoreValues[i][j] = 100;
            }
        }

        
    }
    else
    {
      // Order: language, five progress ints, five name and score pairs, the time-trial finished
      // flag, the unlocked stage, then 30 stage name and score pairs. Any change here must match
      // saveGameData.
      mIsEnglish = RecordManager.readBoolean();
      mRMSLastLiberadoLevel = RecordManager.readInt();

      mRMSCurrentLevel = RecordManager.readInt();
      mRMSScore = RecordManager.readInt();
      mRMSLives = RecordManager.readInt();
      
      mRMSEnemigosDerrotados = RecordManager.readInt();

      for (int i = 0; i < MAX_SCORES; i++)
      {
        mScoreNames[i] = RecordManager.readString();
        mScoreValues[i] = RecordManager.readInt();
      }

      mRMSTimeTrialFinished = RecordManager.readBoolean();
      mRMSTimeTrialCurrentLevel = RecordManager.readInt();

      for (int i = 0; i < 10; i++)
      {
          for (int j = 0; j < TIME_TRIAL_MAX_SCORES; j++)
          {
              mTimeTrialScoreNames[i][j] = RecordManager.readString();
              mTimeTrialScoreValues[i][j] = RecordManager.readInt();
          }
      }

    }

    RecordManager.close();

    if (isInitialScore)
    {
        saveGameData();
    }
  }

  /**
   * Writes every persisted field in the order getGameData reads them.
   */
  private void saveGameData()
  {
    RecordManager.open(false);

    RecordManager.writeBoolean(mIsEnglish);

    RecordManager.writeInt( mRMSLastLiberadoLevel );
    RecordManager.writeInt( mRMSCurrentLevel );
    RecordManager.writeInt( mRMSScore );
    RecordManager.writeInt( mRMSLives );
    RecordManager.writeInt( mRMSEnemigosDerrotados );

    for (int i = 0; i < MAX_SCORES; i++)
    {
      RecordManager.writeString( mScoreNames[i] );
      RecordManager.writeInt( mScoreValues[i] );
    }

    RecordManager.writeBoolean( mRMSTimeTrialFinished );
    RecordManager.writeInt( mRMSTimeTrialCurrentLevel );

    for (int i = 0; i < 10; i++)
    {
        for (int j = 0; j < TIME_TRIAL_MAX_SCORES; j++)
        {
            RecordManager.writeString( mTimeTrialScoreNames[i][j] );
            RecordManager.writeInt( mTimeTrialScoreValues[i][j] );
        }
    }

    RecordManager.close();
  }
  
  /**
   * The frame is 24 pixels wider than the screen and starts at x -12, so its side borders fall off
   * screen. Because - binds tighter than >>, (getHeight() - height >> 1) is (screen height - box
   * height) / 2, which centres the box vertically.
   */
  private void paintDialog( Graphics g, String message )
  {
	  int padding = 30;
	  int height = mSmallFont.getStringHeight( message ) + ( 2 * padding );
	  
	  paintWindowFrame( g,-12 , (getHeight() - height >> 1) , getWidth() + 24 , height );

	  mSmallFont.drawString( g,  message, (getWidth() >> 1) , ((getHeight() - height >> 1) + padding) , MSprite.ANCHOR_HCENTER);

	  drawSoftKeys( g, SOFTKEYS.YES, SOFTKEYS.NO );
  }

  /**
   * Same insertion as updateEnduranceScore, over the three rows of one stage; it does nothing
   * unless the score beats the stage's third entry.
   */
  private void updateTimeTrialScore( int level )
  {
      if( mScore > mTimeTrialScoreValues [ level ][ TIME_TRIAL_MAX_SCORES - 1 ] )
      {
        mChangeScoreIndex = mTimeTrialScoreValues[ level ].length - 1;
        mTimeTrialScoreValues[ level ][ TIME_TRIAL_MAX_SCORES - 1 ] = mScore;

        for ( int i = mTimeTrialScoreValues[ level ].length - 2; i >= 0; i-- )
        {
          if( mScore > mTimeTrialScoreValues[ level ][i] )
          {
            mChangeScoreIndex = i;
            mTimeTrialScoreValues[ level ][ i + 1 ] = mTimeTrialScoreValues[ level ][i];
            mTimeTrialScoreValues[ level ][i] = mScore;
            mTimeTrialScoreNames[ level ][ i + 1 ] = mTimeTrialScoreNames[ level ][i];
          }
          else
          {
            break;
          }
        }
      }
  }
}
