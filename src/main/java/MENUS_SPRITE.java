/**
 * Frame indices for the menu button sprite: 0 is highlighted and 1 is dark.
 */
interface MENUS_SPRITE {
    
    final int HIGHLIGHT_BUTTON_FRAME = 0;
    final int DARKLIGHT_BUTTON_FRAME = 1;
}
