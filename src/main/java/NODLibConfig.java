/**
 * Compile-time switches for the library.
 */
public interface NODLibConfig {

    /**
     * Switches to enable/disable debug mode
     */
    public static boolean DEBUG = true;
}
