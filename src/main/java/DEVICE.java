/**
 * Fixed screen size of 240 by 320 pixels, used for layout and height math.
 */
interface DEVICE {
    
    final int SCREEN_WIDTH = 240;
    final int SCREEN_HEIGHT = 320;
}
