/**
 * Menu layout constants. Every Y position is an offset from MAINMENU_Y, which is a quarter of the
 * screen height, or 80 px; most submenus start 50 below at 130, and the language line sits 15
 * below that at 145. The virtual keyboard values give a grid origin, button size and spacing.
 */
interface MENUS_UI {

	final static int MENUITEMS_PADDING = 1;

	final static int MAINMENU_Y = DEVICE.SCREEN_HEIGHT/4;
        final static int MAINMENU_OPTIONS_Y = MAINMENU_Y + 50;
        final static int MAINMENU_SCOREBOARD_MENU_Y = MAINMENU_Y + 50;
        final static int MAINMENU_TIME_TRIAL_SCOREBOARD_MENU_Y = MAINMENU_Y + 25;
        final static int MAINMENU_TIME_TRIAL_SCOREBOARD_MENU_Y_2 = MAINMENU_Y + 40;
        final static int MAINMENU_OPTIONS_LANGUAGE_Y = MAINMENU_Y + 50;
        final static int MAINMENU_HELP_Y = MAINMENU_Y + 20;
        final static int MAINMENU_PLAY_Y = MAINMENU_Y + 50;
        final static int MAINMENU_GAMETYPE_Y = MAINMENU_Y + 50;
        final static int MAINMENU_LANGUAGE_OFFSET_Y = MAINMENU_OPTIONS_LANGUAGE_Y + 15;
        
        final static int VIRTUAL_KEYBOARD_X = 40;
        final static int VIRTUAL_KEYBOARD_Y = 350;
        final static int VIRTUAL_KEYBOARD_SPACING_X = 10;
        final static int VIRTUAL_KEYBOARD_SPACING_Y = 5;
        final static int VKB_BUTTON_WIDTH = 85;
        final static int VKB_BUTTON_HEIGHT = 55;

	
}
