/**
 * Holds a vertical position and a flicker time constant.
 */
interface SPLASH_UI
{
/*******************************SPLASH SCREEN************************************/
	public static final int FLICK_Y	=	160;
  public static final int FLICK_LABEL_TIME = 1000;
}
