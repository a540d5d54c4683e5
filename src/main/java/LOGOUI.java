/**
 * Holds a single 3000 delay value for the logo screen.
 */
interface LOGOUI {
    final static int DELAY=3000;
}
