/**
 * Holds one vertical offset constant, 120.
 */
interface SOUNDQUESTION_UI
{ 
	public static final int Y_OFFSET	= 120;
}
