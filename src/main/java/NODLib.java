/*
 * Runs a MIDP game on a canvas: run() is the loop that, until exitGame is called, latches key
 * events, calls the subclass's GameUpdate, then repaints and waits for GamePaint, and at the end
 * destroys the midlet. The key handlers keep the held keys and the per-frame press and release
 * bits, and the static query methods read them. The rest are loaders that share static state: a
 * package of length-prefixed entries read in order after loadPackage, string pages, a tilemap with
 * its tileset, per-language text files, and MIDI players indexed by sound id. All of this state is
 * static, so every instance shares it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class NODLib extends Canvas implements Runnable, PlayerListener {

    /**
     * Values that loadLanguageTexts accepts; any other value leaves it with no file name.
     */
    public static final int LANGUAGE_ENGLISH = 0x00;
    public static final int LANGUAGE_SPANISH = 0x01;
    /**
     * Returned by translateKeyCode for unmapped codes; both key handlers check for it before
     * touching any bit, so its own bit pattern never reaches the key state.
     */
    public static final int KEY_ERROR = 9999;
    /**
     * Flags written from other threads and read by the loop thread in run(); volatile, so the loop
     * sees each change.
     */
    private static volatile boolean mIsGameDone, mIsGamePaused;
    /**
     * KEYS
     */
    private static int mPreviousWasKeyBitsPressed = 0,
            mPreviousWasKeyBitsReleased = 0;
    /**
     * Bits of the keys held right now: a press sets a bit and a release clears it.
     */
    private static int mKeyBitsState = 0;
    /**
     * Presses and releases gathered since the current frame began; run() moves them into the
     * mPrevious fields and clears them, so GameUpdate sees every event of the last interval, even
     * a press and a release that both fell inside it.
     */
    private static int mWasKeyBitsPressed = 0, mWasKeyBitsReleased = 0;
    /**
     * Input File
     */
    private static InputStream mPackageInputStream;
    /**
     * Wraps the stream that loadPackage opens; readNextPackageEntry reads entries from it in
     * order.
     */
    private static DataInputStream mPackageDataInputStream;
    /**
     * Scratch buffer that readLine fills; it exists only while loadLanguageTexts runs.
     */
    private static StringBuffer mAuxiliarStringBuffer;
    /**
     * Sounds
     */
    private static boolean mIsSoundLooped;
    /**
     * Id of the current sound, or -1 when there is none; playSound, stopSound and playerUpdate all
     * change it.
     */
    private static int mCurrentIdSoundPlaying = -1;
    private static int[] mIdSounds;
    private static Player[] mPlayers;
    private static String[] mSoundFileNames;
    /**
     * Strings / Textos
     */
    private static final int MAX_STRING_PAGES = 5;
    /**
     * Loaded string pages; a null slot is free for createPageString to take.
     */
    private static String[][] mPageStrings;
    /**
     * Tilemap stuff
     */
    private static short mTileWidth, mTileHeight, mTilemapRows, mTilemapCols;
    private static Image mTilemapImage;
    /**
     * Per-cell tile and flag bytes, indexed [row][col].
     */
    private static byte[][] mTilemapTiles, mTilemapFlags;
    /**
     * Debug Mode
     */
    public static String mDebugStr = "debug";
    /**
     * Time of the last yield in run(), not of the last frame.
     */
    private static long mLastFrameTime;

    /**
     * Clears the done flag so the loop can run again, and replaces all string pages with empty
     * slots; because the pages are static, earlier ones are dropped.
     */
    NODLib() {
        mIsGameDone = false;
        mPageStrings = new String[MAX_STRING_PAGES][];
    }

    /**
     * Paint / Repaint Routine
     */
    protected void paint(final Graphics g) {
        GamePaint(g);
    }

    /**
     * Game Loop
     */
    public void run() {
        mLastFrameTime = System.currentTimeMillis();
        while (!mIsGameDone) {
            if (mIsGamePaused) {
                try {
                    // While paused, nothing is updated or painted, and key events keep piling up
                    // in the was-bits until the loop resumes.
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            } else {
                /**
                 * Reset keys, under the lock of keyPressed and keyReleased: a key event between
                 * the copy and the clear would otherwise be lost
                 */
                synchronized (this) {
                mPreviousWasKeyBitsPressed = mWasKeyBitsPressed;
                mPreviousWasKeyBitsReleased = mWasKeyBitsReleased;
                mWasKeyBitsPressed = 0;
                mWasKeyBitsReleased = 0;
                }

                /**
                 * Do Game stuff here
                 */
                try {
                    GameUpdate();
                    repaint();
                    // serviceRepaints blocks until GamePaint has run, so the update and the paint
                    // of one frame never overlap.
                    serviceRepaints();
                } catch (Exception ex) {
                    // An exception ends only this frame: its message is kept for the debug display
                    // and the loop goes on.
                    mDebugStr = ex.getMessage();
                    System.out.println("GameUpdate "+ex.getMessage());
                    ex.printStackTrace();
                }

                /**
                 * Yield briefly when a frame took too long
                 */
                long currTime = System.currentTimeMillis();
                // mLastFrameTime is reset only after a sleep, so the loop yields 15 ms about once
                // every 100 ms of running, not after each slow frame; e.g. after a reset at 0 ms,
                // frames run without sleeping until one ends past 100 ms, and only that one
                // sleeps.
                if (currTime - mLastFrameTime > 100) {
                    try {
                        Thread.sleep(15);
                        mLastFrameTime = System.currentTimeMillis();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached only after exitGame; the midlet is destroyed from the loop thread.
        ThePlague.mMidlet.destroyApp(true);
        ThePlague.mMidlet.notifyDestroyed();
    }

    /**
     * Game States
     */
    public void exitGame() {
        // Only sets the flag; the loop finishes its current frame before it leaves.
        mIsGameDone = true;
    }

    protected void setPauseGame(boolean value) {
        // Takes effect on the next loop pass; since a paused pass sleeps 50 ms, resuming waits at
        // most about that long.
        mIsGamePaused = value;
    }

    /**
     * to override
     */
    public abstract void GameUpdate();

    public abstract void GamePaint(Graphics g);

    /**
     * Input System
     */
    protected synchronized void keyPressed(final int keyCode) {
        final int code = translateKeyCode(keyCode, true);
        // Unmapped codes are dropped before any bit changes.
        if (code == KEY_ERROR) {
            return;
        }
        // A press sets the held bit and also records the event for the next frame.
        mKeyBitsState |= code;
        mWasKeyBitsPressed |= code;
    }

    protected synchronized void keyReleased(final int keyCode) {
        final int code = translateKeyCode(keyCode, false);
        if (code == KEY_ERROR) {
            return;
        }
        // A release clears only this key's held bit; other keys stay held.
        mKeyBitsState &= ~code;
        mWasKeyBitsReleased |= code;
    }

    public static boolean isAnyKeyPressed() {
        return (mKeyBitsState != 0);
    }

    public static boolean isKeyPressed(final int keyCode) {
        return ((mKeyBitsState & keyCode) != 0);
    }

    /**
     * Reads the events latched at the start of this frame, so it stays true for the whole
     * GameUpdate, not only at the moment of the press.
     */
    public static boolean wasKeyPressed(final int keyCode) {
        return ((mPreviousWasKeyBitsPressed & keyCode) != 0);
    }

    public static boolean wasKeyReleased(final int keyCode) {
        return ((mPreviousWasKeyBitsReleased & keyCode) != 0);
    }

    public static boolean wasAnyKeyReleased() {
        return (mPreviousWasKeyBitsReleased != 0);
    }

    /**
     * Maps a device key code to a key bit
     */
    private int translateKeyCode(final int keyCode, final boolean isKeyPressed) {
        // Digit, star and pound keys match their character codes; the negative codes -1 to -7 map
        // to the four directions, OK and the two soft keys, as listed.
        if (keyCode == '0') {
            return IKEY.KEY_NUM0;
        } else if (keyCode == '1') {
            return IKEY.KEY_NUM1;
        } else if (keyCode == '2') {
            return IKEY.KEY_NUM2;
        } else if (keyCode == '3') {
            return IKEY.KEY_NUM3;
        } else if (keyCode == '4') {
            return IKEY.KEY_NUM4;
        } else if (keyCode == '5') {
            return IKEY.KEY_NUM5;
        } else if (keyCode == '6') {
            return IKEY.KEY_NUM6;
        } else if (keyCode == '7') {
            return IKEY.KEY_NUM7;
        } else if (keyCode == '8') {
            return IKEY.KEY_NUM8;
        } else if (keyCode == '9') {
            return IKEY.KEY_NUM9;
        } else if (keyCode == '*') {
            return IKEY.KEY_STAR;
        } else if (keyCode == '#') {
            return IKEY.KEY_POUND;
        } else if (keyCode == -1) {
            return IKEY.KEY_UP;
        } else if (keyCode == -2) {
            return IKEY.KEY_DOWN;
        } else if (keyCode == -3) {
            return IKEY.KEY_LEFT;
        } else if (keyCode == -4) {
            return IKEY.KEY_RIGHT;
        } else if (keyCode == -7) {
            return IKEY.KEY_RSOFT;
        } else if (keyCode == -6) {
            return IKEY.KEY_LSOFT;
        } else if (keyCode == -5) {
            return IKEY.KEY_OK;
        }
        return KEY_ERROR;
    }

    /**
     * Package Loader Routine
     */
    public static void loadPackage(String fileName) {
        try {
            // Any earlier package is closed first, both the data wrapper and the raw stream.
            if (mPackageInputStream != null) {
                mPackageDataInputStream.close();
                mPackageInputStream.close();
            }
            mPackageInputStream = NODLib.class.getResourceAsStream(fileName);

            mPackageDataInputStream = new DataInputStream(mPackageInputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static byte[] readNextPackageEntry() {
        try {
            // Each entry is a big-endian int length followed by that many bytes; e.g. 00 00 00 03
            // and then three bytes give a 3-byte array. At the end of the stream readInt throws,
            // so null is returned.
            int size = mPackageDataInputStream.readInt();
            byte[] buffer = new byte[size];
            mPackageDataInputStream.readFully(buffer);
            return buffer;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Text Load Routines
     */
    public int createPageString(byte[] bufferData) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bufferData);
            DataInputStream dis = new DataInputStream(bais);
            // A page holds an int count, then that many readUTF strings, each a two-byte length
            // plus modified UTF-8.
            int totalStrings = dis.readInt();
            int pageId = -1;
            // Takes the first free slot; when all slots are full, -1 is returned and no strings
            // are read.
            for (int i = 0; i < mPageStrings.length; i++) {
                if (mPageStrings[i] == null) {
                    pageId = i;
                    break;
                }
            }

            if (pageId == -1) {
                return -1;
            }

            mPageStrings[pageId] = new String[totalStrings];
            for (int i = 0; i < totalStrings; i++) {
                mPageStrings[pageId][i] = dis.readUTF();
            }
            dis.close();
            bais.close();

            return pageId;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    public String getString(int pageId, int textId) {
        // pageId must be one that createPageString returned and textId must be below that page's
        // count; neither is checked.
        return mPageStrings[pageId][textId];
    }

    /**
     * Tilemap Routines
     */
    public void loadTilemap(byte[] tilemapData, byte[] tilesetImage) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(tilemapData);
            DataInputStream dis = new DataInputStream(bais);
            // The tileset is decoded first. Then come two shorts (rows, cols) and two bytes (tile
            // width, height), then rows*cols tile bytes in row-major order, then the same number
            // of flag bytes.
            mTilemapImage = Image.createImage(tilesetImage, 0, tilesetImage.length);
            mTilemapRows = dis.readShort();
            mTilemapCols = dis.readShort();
            mTileWidth = dis.readByte();
            mTileHeight = dis.readByte();
            mTilemapTiles = new byte[mTilemapRows][mTilemapCols];
            mTilemapFlags = new byte[mTilemapRows][mTilemapCols];

            for (int i = 0; i < mTilemapRows; i++) {
                for (int j = 0; j < mTilemapCols; j++) {
                    mTilemapTiles[i][j] = dis.readByte();
                }
            }
            for (int i = 0; i < mTilemapRows; i++) {
                for (int j = 0; j < mTilemapCols; j++) {
                    mTilemapFlags[i][j] = dis.readByte();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void unloadTilemap() {
        mTilemapFlags = null;
        mTilemapImage = null;
        mTilemapTiles = null;
    }

    public void paintTilemap(Graphics g, int x, int y, int width, int height) {
        // Cells run from the first row and column touched up to, but not including, the one that
        // holds the far edge; e.g. tile height 16, y 10 and height 40 give rows 0 to 2, since
        // rowend is 50/16 = 3. Tiles are drawn at their map position, not shifted by x or y.
        int rowstart = y / mTileHeight;
        int rowend = (y + height) / mTileHeight;
        int colstart = x / mTileWidth;
        int colend = (x + width) / mTileWidth;
        int rx = 0;
        int ry = 0;
        for (int i = rowstart; i < rowend; i++) {
            for (int j = colstart; j < colend; j++) {
                // Each tile byte packs its tileset cell, with the low nibble as column and the
                // high nibble as row; e.g. 0x23 copies the cell at (3*width, 2*height). Masking
                // after int widening gives 0 to 15 even for negative bytes.
                rx = mTilemapTiles[i][j] & 0x0F;
                ry = (mTilemapTiles[i][j] & 0xF0) >> 4;
                g.drawRegion(mTilemapImage, rx * mTileWidth, ry * mTileHeight,
                        mTileWidth, mTileHeight, 0, j * mTileWidth, i * mTileHeight, 0);
            }
        }
    }

    public int getTileX(int row, int col) {
        // Same nibble split as paintTilemap, without drawing.
        return (mTilemapTiles[row][col] & 0x0F);
    }

    public int getTileY(int row, int col) {
        return (mTilemapTiles[row][col] & 0xF0) >> 4;
    }

    /**
     * Language Routines
     */
    protected String[] loadLanguageTexts(int language) {
        String textFile = null;
        // Only these two values set a file. Entries past the file's last line come back empty,
        // because readLine stops at once at the end of the stream.
        if (language == LANGUAGE_ENGLISH) {
            textFile = "/text_en.txt";
        } else if (language == LANGUAGE_SPANISH) {
            textFile = "/text_es.txt";
        }

        InputStream is = NODLib.class.getResourceAsStream(textFile);
        if (mAuxiliarStringBuffer == null) {
            mAuxiliarStringBuffer = new StringBuffer(100);
        }

        String[] texts = new String[TEXT.TEXT_SIZE];
        for (int i = 0; i < TEXT.TEXT_SIZE; i++) {
            // Cleared before each line, since readLine only appends to it.
            mAuxiliarStringBuffer.setLength(0);
            texts[i] = readLine(is);
        }
        try {
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The buffer is released; readLine needs it set again, and only this method does that.
        mAuxiliarStringBuffer = null;
        return texts;
    }

    /**
     * Appends one line to mAuxiliarStringBuffer, stopping at '\n' or at the end of the file. A '\r'
     * is skipped, and a backslash followed by 'n' becomes a newline. Any other backslash pair is
     * kept as written.
     */
    private String readLine(final InputStream inputStream) {
        try {
            while (true) {
                final int c = inputStream.read();
                // look for a \n or the end of the file
                if (c == '\n' || c == -1) {
                    break;
                }
                // E.g. a backslash followed by n becomes one newline, while a backslash followed
                // by t stays two characters.
                if (c == '\\') {
                    char c1 = (char) inputStream.read();
                    if (c1 == 'n') {
                        mAuxiliarStringBuffer.append('\n');
                    } else {
                        mAuxiliarStringBuffer.append('\\');
                        mAuxiliarStringBuffer.append(c1);
                    }
                } else if (c != '\n' && c != '\r') {
                    mAuxiliarStringBuffer.append((char) c);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return mAuxiliarStringBuffer.toString();
    }

    /**
     * Sound Routines
     */
    protected void loadSounds(int[] idSounds, String[] fileNames) {
        // Ids double as array indexes, so they must run from 0 to length-1; a larger id throws out
        // of the method, because only I/O and media errors are caught. A sound whose player fails
        // to build is skipped quietly, and its slot stays null.
        mIdSounds = new int[idSounds.length];
        mPlayers = new Player[idSounds.length];
        mSoundFileNames = new String[idSounds.length];
        for (int i = 0; i < idSounds.length; i++) {
            try {
                mIdSounds[i] = idSounds[i];
                // Players and files are kept at their sound's id, the index playSound uses.
                mSoundFileNames[idSounds[i]] = fileNames[i];
                if (fileNames[i] != null) {
                    createPlayer(idSounds[i]);
                }
            } catch (IOException ex) {
            } catch (MediaException ex) {
            }
        }
        // No sound is current after loading.
        mCurrentIdSoundPlaying = -1;
    }

    private static void createPlayer(int id) throws IOException, MediaException {
        // Every sound is decoded as MIDI; it is realized now, so playing it later needs only
        // prefetch and start.
        mPlayers[id] = Manager.createPlayer(
                NODLib.class.getResourceAsStream(mSoundFileNames[id]), "audio/midi");
        mPlayers[id].realize();
    }

    public void playSound(int id) {
        playSound(id, false);
    }

    /**
     * The id is also the index into mPlayers, where loadSounds keeps each player, so ids must lie
     * below the number of sounds. Asking for the sound that is already current does nothing, even
     * if it has ended or was started with a different loop setting.
     */
    public void playSound(int id, boolean looped) {
        if (mCurrentIdSoundPlaying == id) {
            return;
        }
        try {
            // The previous player is stopped, freed and unhooked, so its end events no longer
            // reach playerUpdate.
            if (mCurrentIdSoundPlaying >= 0) {
                try {
                    mPlayers[mCurrentIdSoundPlaying].stop();
                    mPlayers[mCurrentIdSoundPlaying].deallocate();
                    mPlayers[mCurrentIdSoundPlaying].removePlayerListener(this);
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
            mIsSoundLooped = looped;
            // Set before the lookup, so an id that is not in mIdSounds still counts as current
            // even though nothing plays.
            mCurrentIdSoundPlaying = id;
            for (int i = 0; i < mIdSounds.length; i++) {
                if (mIdSounds[i] == id) {
                    try {
                        // MicroEmulator closes a player that has played to its end: a closed one
                        // is made again, and a looped one loops in the player so it never closes.
                        if (mPlayers[id].getState() == Player.CLOSED) {
                            createPlayer(id);
                        }
                        // -1 loops without end; 1 plays once.
                        mPlayers[id].setLoopCount(looped ? -1 : 1);
                        mPlayers[mCurrentIdSoundPlaying].addPlayerListener(this);
                        mPlayers[mCurrentIdSoundPlaying].prefetch();
                        mPlayers[mCurrentIdSoundPlaying].start();
                        mDebugStr = " tocando bien ";
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                        mDebugStr = ex.getMessage();
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // An id past the arrays leaves no sound current.
            mCurrentIdSoundPlaying = -1;
        }
    }

    public void stopSound() {
        try {
            if (mCurrentIdSoundPlaying >= 0) {
                try {
                    // The id resets only when stop and deallocate succeed; on a media error the
                    // sound stays current.
                    mPlayers[mCurrentIdSoundPlaying].stop();
                    mPlayers[mCurrentIdSoundPlaying].deallocate();
                    mCurrentIdSoundPlaying = -1;
                    mDebugStr = " stoped ";
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            mCurrentIdSoundPlaying = -1;
        }
    }

    public int getCurrentSoundId() {
        return mCurrentIdSoundPlaying;
    }

    /**
     * Called from the player's event thread. Only END_OF_MEDIA is handled: a looped sound is
     * restarted, and otherwise the current id is cleared so playSound can start the same sound
     * again.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        try {
            if (event.equals(PlayerListener.END_OF_MEDIA)) {
                if (mIsSoundLooped) {
                    try {
                        mPlayers[mCurrentIdSoundPlaying].prefetch();
                        mPlayers[mCurrentIdSoundPlaying].start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    mCurrentIdSoundPlaying = -1;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            mCurrentIdSoundPlaying = -1;
        }
    }
}
