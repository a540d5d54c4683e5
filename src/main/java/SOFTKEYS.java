/**
 * Soft key ids, the label text of each key, and the size and position values of a soft key.
 */
interface SOFTKEYS
{	
/*************************************SOFTKEYS****************************************/
	public static final byte NONE	= -1;
	public static final byte ACCEPT	= 0;
	public static final byte BACK	= 1;
	public static final byte YES	= 2;
	public static final byte NO	  = 3;
	public static final byte NEXT = 4;
	public static final byte MENU = 5;
  public static final byte TRY_AGAIN = 6;
	
	/**
	 * Indexed by the key ids above, so TRY_AGAIN (6) shows TEXT.CONTINUE; NONE (-1) has no entry.
	 */
	public static final int LABELS[] = new int[] {
		TEXT.ACCEPT,
		TEXT.BACK, 
		TEXT.YES,
		TEXT.NO, 
		TEXT.NEXT,
		TEXT.MENU,
		TEXT.CONTINUE
	};
	
	public static final byte WIDTH	 = 60;
	public static final byte HEIGHT	 = 30;
	public static final byte X	     = 0;
	public static final int Y	     = 319;
}
