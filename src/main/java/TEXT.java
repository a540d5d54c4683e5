/**
 * Integer ids for every text the game shows, numbered 0 to 79 without gaps, with TEXT_SIZE giving
 * their count. Soft key labels, menu entries, gameplay messages and tutorial pages each pick their
 * string by one of these ids.
 */
interface TEXT
{
	/**
	 * Ids 0 to 5 equal the SOFTKEYS ids ACCEPT to MENU, so SOFTKEYS.LABELS maps each of those keys
	 * to the text with the same number.
	 */
	public static final int ACCEPT			= 0;
	public static final int BACK			  = 1; 
	public static final int YES				  = 2;
	public static final int NO 				  = 3;  
	public static final int NEXT 			  = 4;   
	public static final int MENU 			  = 5;
  /**
   * A language title followed by one entry per language.
   */
  public static final int LANGUAGE    = 6;
  public static final int L_ENGLISH   = 7;
  public static final int L_SPANISH   = 8;

  public static final int P_ANY_KEY   = 9;
////////////MAIN MENU STRINGS/////////////////////////
  public static final int M_RESUME      = 10;
  /**
   * Menu entry texts run from M_RESUME at 10 through M_NEW_GAME at 26.
   */
  public static final int M_PLAY        = 11;
  public static final int M_OPTIONS     = 12;
  public static final int M_HELP        = 13;
  public static final int M_HIGHSCORE   = 14;
  public static final int M_ABOUT       = 15;
  public static final int M_EXIT        = 16;
  public static final int M_SOUND       = 17;
  public static final int M_RESET_GAME  = 18;
  public static final int M_INSTRUCTIONS  = 19;
  public static final int M_LEVEL         = 20;
  public static final int M_TUTORIAL    = 21;
  public static final int M_TRY_AGAIN   = 22;
  public static final int M_MAIN_MENU   = 23;
  public static final int M_CONTROLS    = 24;
  public static final int M_ITEMS       = 25;
  public static final int M_NEW_GAME    = 26;
/////////GAMEPLAY STRINGS///////////////
  public static final int WANT_SOUND  = 27; 
  /**
   * Gameplay and message texts begin at WANT_SOUND, 27, just before this one.
   */
  public static final int MSG_HELP    = 28;
  public static final int MSG_WIN     = 29;
  public static final int MSG_LOSE    = 30;
  public static final int MSG_GAME_OVER = 31;
  public static final int MSG_SECONDS = 32;
  public static final int MSG_LEVEL_CLEAR = 33;
  public static final int MSG_SCORE       = 34;
  public static final int MSG_LIVES       = 35;
  public static final int MSG_GAME_COMPLETE = 36;
  public static final int MSG_REALLY_0      = 37;
  public static final int MSG_REALLY_1      = 38;
  public static final int MSG_ENTER_NAME    = 39;
  public static final int MSG_RETURN_MENU   = 40;
  /**
   * TUT_0 to TUT_9 are consecutive, 41 to 50, so tutorial page n is TUT_0 + n.
   */
  public static final int TUT_0 = 41;
  public static final int TUT_1 = 42;
  public static final int TUT_2 = 43;
  public static final int TUT_3 = 44;
  public static final int TUT_4 = 45;
  public static final int TUT_5 = 46;
  public static final int TUT_6 = 47;
  public static final int TUT_7 = 48;
  public static final int TUT_8 = 49;
  public static final int TUT_9 = 50;
  /**
   * Used by SOFTKEYS.LABELS as the label of the TRY_AGAIN key.
   */
  public static final int CONTINUE = 51;
  public static final int CONGRATS_0 = 52;
  public static final int CONGRATS_1 = 53;
  public static final int CONGRATS_2 = 54;
  public static final int GAME_A = 55;
  public static final int GAME_B = 56;
  public static final int ENDURANCE_DESC = 57;
  public static final int TIME_TRIAL_DESC = 58;
  public static final int M_STAGE   = 59;
  public static final int M_NEXT_STAGE = 60;
  public static final int M_RETRY_STAGE = 61;
  public static final int M_SELECT_STAGE = 62;
  public static final int MSG_TIME_TRIAL_GAME_COMPLETE = 63;
  public static final int MSG_ENDING              = 64;
  public static final int MSG_HELP_1    = 65;
  public static final int MSG_HELP_2    = 66;
  public static final int MSG_BRIEFING_1 = 67;
  public static final int MSG_BRIEFING_2 = 68;
  public static final int MSG_BRIEFING_3  = 69;
  public static final int MSG_BRIEFING_4 = 70;
  public static final int MSG_GO = 71;
  public static final int MSG_PROGRESS_SAVED =72; 
  public static final int MSG_VIEW_ENDING = 73;
  public static final int M_RETRY = 74;
  
  /**
   * Also consecutive: IG_TUT_0 + 2 is IG_TUT_2, 77.
   */
  public static final int IG_TUT_0 = 75;
  public static final int IG_TUT_1 = 76;
  public static final int IG_TUT_2 = 77;
  
  public static final int NO_LANDSCAPE = 78;
  public static final int TOUCH_SCREEN_CONTINUE = 79;
  
  /**
   * One more than the highest id, 79, so a table of all texts needs 80 entries; a new id must come
   * before it and raise it by one.
   */
  public static final int TEXT_SIZE             = 80;

}
