/*
 * MIDlet entry point that creates the game canvas once, runs it on its own thread and shows it
 * full screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ThePlague extends MIDlet 
{
  public static ThePlague mMidlet;
  public static ThePlagueCanvas mGameCanvas;
  
	public ThePlague() {}

	public void startApp()
	{
    // Guards a later startApp, such as after a pause, from making a second canvas and thread.
    if(mGameCanvas == null) {
      mMidlet = this;
	  mGameCanvas = new ThePlagueCanvas();
      (new Thread(mGameCanvas)).start();
    }
    Display.getDisplay(this).setCurrent(mGameCanvas);
    mGameCanvas.setFullScreenMode(true);
	}

	public void pauseApp() {}
  
  public void destroyApp( boolean unconditional) {}
}
