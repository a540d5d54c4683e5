/*
 * Loads a sprite from a binary description of modules (image regions), frames (lists of placed
 * modules) and animations (lists of frames), and draws them with MIDP Graphics.drawRegion. Drawing
 * builds a 3x3 integer matrix in mTransform: drawFrame and drawAnimation set the screen position
 * and transform, each placed module adds its offset and its own transform, and the private
 * drawModule reduces the result to one of the eight Sprite transforms plus a top-left corner.
 * Bitmap text uses frames as glyphs through m_fontMap, with calculateTextPositions filling
 * per-line start points that drawString then walks. AnimationProfile objects carry playback state
 * that updateAnimation advances and drawAnimation renders. The matrices and line-position arrays
 * are shared per instance, so draw calls on one MSprite must not overlap.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * No method validates ids or indices, so a bad id throws ArrayIndexOutOfBoundsException from the
 * public tables below.
 */
public class MSprite
{
	/**
	 * Flag to instruct the drawing methods to draw a region without
	 * transforming it.
	 */
	public static final byte TRANS_NONE = 0;
	
	/**
	 * Flag to instruct the drawing methods to rotate a region by 90
	 * degrees clockwise before drawing it.
	 */
	public static final byte TRANS_ROT90 = 1;
	
	/**
	 * Flag to instruct the drawing methods to rotate a region by 180
	 * degrees clockwise before drawing it.
	 */
	public static final byte TRANS_ROT180 = 2;
	
	/**
	 * Flag to instruct the drawing methods to rotate a region by 270
	 * degrees clockwise before drawing it.
	 */
	public static final byte TRANS_ROT270 = 3;
	
	/**
	 * Flag to instruct the drawing methods to mirror a region by
	 * reflecting it around a vertical line through the center of the region
	 * before drawing it.
	 */
	public static final byte TRANS_MIRROR = 4;
	
	/**
	 * Flag to instruct the drawing methods to mirror a region by
	 * reflecting it around a vertical line through the center of the region
	 * and rotating it by 90 degrees clockwise before drawing it.
	 */
	public static final byte TRANS_MIRROR_ROT90 = 5;
	
	/**
	 * Flag to instruct the drawing methods to mirror a region by
	 * reflecting it around a vertical line through the center of the region
	 * and rotating it by 180 degrees clockwise before drawing it.
	 */
	public static final byte TRANS_MIRROR_ROT180 = 6;
	
	/**
	 * Flag to instruct the drawing methods to mirror a region by
	 * reflecting it around a vertical line through the center of the region
	 * and rotating it by 270 degrees clockwise before drawing it.
	 */
	public static final byte TRANS_MIRROR_ROT270 = 7;
	
	/**
	 * Draw left justified. It is used in combination with TOP, VCENTER
	 * or BOTTOM.
	 */
	public static final byte ANCHOR_LEFT = 1;
	
	/**
	 * Draw right justified. It is used in combination with TOP, VCENTER
	 * or BOTTOM.
	 */
	public static final byte ANCHOR_RIGHT = 2;
	
	/**
	 * Draw top justified. It is used in combination with LEFT, HCENTER
	 * or RIGHT.
	 */
	public static final byte ANCHOR_TOP = 4;
	
	/**
	 * Draw bottom justified. It is used in combination with LEFT, HCENTER
	 * or RIGHT.
	 */
	public static final byte ANCHOR_BOTTOM = 8;
	
	/**
	 * Draw horizontally centered. It is used in combination with TOP,
	 * VCENTER or BOTTOM.
	 */
	public static final byte ANCHOR_HCENTER = 16;
	
	/**
	 * Draw vertically centered. It is used in combination with HCENTER,
	 * RIGHT or LEFT.
	 */
	public static final byte ANCHOR_VCENTER = 32;
	
	/**
	 * A module row holds MODULE_LENGTH shorts: the type at PARAM_MODULE_TYPE, then image index,
	 * source x, source y, width and height.
	 */
	public static final int MODULE_LENGTH 			= 6;
	/**
	 * create sizes a MODULE_TYPE_IMAGE module by its width and height; both drawModule methods cut
	 * the stored region from the current image whatever the type.
	 */
	public static final int MODULE_TYPE_IMAGE 		= 0;
	public static final int MODULE_TYPE_RECT 		= 1;
	public static final int MODULE_TYPE_FILLRECT 	= 2;
	public static final int MODULE_TYPE_ARC 		= 3;
	public static final int MODULE_TYPE_FILLARC 	= 4;
	public static final int MODULE_TYPE_MARKER  	= 5;
	
	public static final byte PARAM_MODULE_TYPE         	    = 0;	
	
	public static final byte PARAM_MODULE_IMAGE_INDEX	 	= 1;
	public static final byte PARAM_MODULE_IMAGE_XPOS	 	= 2;
	public static final byte PARAM_MODULE_IMAGE_YPOS	 	= 3;
	public static final byte PARAM_MODULE_IMAGE_WIDTH	 	= 4;
	public static final byte PARAM_MODULE_IMAGE_HEIGHT	 	= 5;

	
	/**
	 * Column indices of a placed-module row: which module, its offset inside the frame, and its
	 * TRANS_* flag.
	 */
	public static final byte PARAM_FMODULE_MODULE_ID	 	= 0;
	public static final byte PARAM_FMODULE_XPOS		     	= 1;
	public static final byte PARAM_FMODULE_YPOS		     	= 2;
	public static final byte PARAM_FMODULE_TRANS		 	= 3;

	/**
	 * Frame row columns: the bounding box that create computes from the frame's modules; it always
	 * contains the origin because it starts at (0,0).
	 */
	public static final byte PARAM_FRAME_BBOX_X0		 	= 0;
	public static final byte PARAM_FRAME_BBOX_Y0		 	= 1;
	public static final byte PARAM_FRAME_BBOX_X1		 	= 2;
	public static final byte PARAM_FRAME_BBOX_Y1		 	= 3;
	
	/**
	 * Number of shorts in a frame row.
	 */
	public static final byte PARAM_FRAME_SIZE               = 4;
	
	
	/**
	 * Animation-frame row columns; create reads them from the stream in the order frame id, time,
	 * x, y, trans, which differs from this column order.
	 */
	public static final byte PARAM_AFRAME_FRAME_ID	  		= 0;
	public static final byte PARAM_AFRAME_XPOS	      		= 1;
	public static final byte PARAM_AFRAME_YPOS	      		= 2;
	public static final byte PARAM_AFRAME_TRANS		  		= 3;
	public static final byte PARAM_AFRAME_TIME		  		= 4;
	
	/**
	 * Index 0 is decoded from the image bytes as given; index i+1 is the same image rebuilt with
	 * the i-th extra palette.
	 */
	public Image[]       m_images;
	
	/**
	 * Maps a character code to the frame drawn for it; slots 0 to 5 and '*' are also reached
	 * through '*' escapes in drawString. A character code beyond its length throws.
	 */
	public short[]	   	   m_fontMap;
	
	// fonts parameters
	public int m_fontWidthSpace  = 1;
	/**
	 * Extra pixels between text lines; m_fontWidthSpace is added after every glyph.
	 */
	public int m_fontHeightSpace = 1;
	/**
	 * Width in pixels of a space character; it stays 0 until setFontParameters sets it.
	 */
	public int mFontSpace;                                                                    
	
	/**
	 * Size of the per-line position arrays, so one string may hold at most this many lines.
	 */
	public static final byte FONT_MAXARRAY_COORDS = 100;
	/**
	 * Start x and y of each text line, written by calculateTextPositions and read back by
	 * drawString.
	 */
	public short[] m_fontTextX = new short[FONT_MAXARRAY_COORDS];
	public short[] m_fontTextY = new short[FONT_MAXARRAY_COORDS];
	
	
	/**
	 * One module row per module id.
	 */
	public short[][]      m_moduleArray;
	/**
	 * Per-frame bounding box rows, parallel to m_fmoduleArray.
	 */
	public short[][]      m_frameArray;
	/**
	 * For each frame, its placed-module rows in drawing order.
	 */
	public short[][][]    m_fmoduleArray;
	/**
	 * For each animation, its animation-frame rows.
	 */
	public short[][][]    m_aframeArray;
	
	/**
	 * Profiles made by createAnimationProfile and removed by destroyAnimation.
	 */
	public Vector mAnimations;                                            
	
	/**
	 * Largest bounding-box height among all frames, used as the line height of text.
	 */
	public int 	 m_maxFrameHeight;
	
	/**
	 * Selects the m_images entry used for drawing; it must stay below m_images.length.
	 */
	public int    m_currentPaletteIndex;
	
	/**
	 * Playback state of one animation on its owning sprite: which animation, which of its frames,
	 * delay counting, and the loop, reverse and finished flags.
	 */
	public static class AnimationProfile
	{
		public MSprite  mSprite;
		public int 		mCurrentAnimation;
		public int 		mCurrentAFrame;
		public int 		mDelay;
		public int 		mDelayCounter;
		public boolean 	mIsLooped;
		public boolean  mIsReverse;
		public boolean 	mIsAnimationOver;
	}

	/**
	 * Current transform, a 3x3 integer affine matrix in homogeneous coordinates, applied to column
	 * vectors (x, y, 1).
	 */
	private int[][]  mTransform;
	/**
	 * Scratch matrix that scale, translate and rotate fill before multiplying it into mTransform.
	 */
	private int[][]  mAuxiliarMatrix;
	/**
	 * Holds the frame's transform while each placed module is drawn, so the next module starts
	 * from it again.
	 */
	private int[][]  mFrameAuxiliarMatrix;
	/**
	 * Scratch vectors for the corner tests in the private drawModule.
	 */
	private int[]    mAuxiliarVector3_1;
	private int[]    mAuxiliarVector3_2;
	private int[]    mAuxiliarVector3_3;
	
	
	/**
	 * create calls this first so every later step can use the matrices and the profile list.
	 */
	private void initializeVars()
	{
		mTransform  = new int[3][3];
		mAuxiliarMatrix  = new int[3][3];
		mFrameAuxiliarMatrix = new int[3][3];
		mAuxiliarVector3_1  = new int[3];
		mAuxiliarVector3_2  = new int[3];
		mAuxiliarVector3_3  = new int[3];
		
		mAnimations = new Vector();
	}		
	
	/**
	 * Builds a sprite with one image and no extra palettes.
	 */
	public MSprite( byte[] tokenFile, byte[] aImage )
	{
		create(tokenFile, aImage, null);
	}
	
	/**
	 * paletteImages holds one 768-byte RGB table per extra palette; each adds an entry to
	 * m_images.
	 */
	public MSprite( byte[] tokenFile, byte[] aImage, byte[][] paletteImages )
	{
		create(tokenFile, aImage, paletteImages);
	}	
	
	/**
	 * Parses the big-endian stream with DataInputStream in this order: palette count and that many
	 * ints, modules, frames with their placed modules, then animations. Frame boxes are built
	 * while modules are placed, so module rows must come first in the stream. An IOException, for
	 * example a stream shorter than its counts, becomes a RuntimeException.
	 */
	private void create( byte[] tokenFile, byte[] aImage, byte[][] paletteImages)
	{
		initializeVars();	
		
		try{		    
			ByteArrayInputStream bais = new ByteArrayInputStream(tokenFile);
			DataInputStream dis = new DataInputStream(bais);	
	     	
	 		// A signed byte; a negative count throws NegativeArraySizeException, caught below.
	 		int numPalettes = dis.readByte();
	 		 		
	 		int auxiliarArray[] = new int[numPalettes];
	 		
	 		for (int i=0; i<auxiliarArray.length;i++)
	 		{
	 			auxiliarArray[i] = dis.readInt();	
	 		}		
			
			// Each module takes one byte for its type and five shorts.
			short moduleLength = dis.readShort();
			m_moduleArray = new short [moduleLength][MODULE_LENGTH];
			
			for(int i=0; i<m_moduleArray.length; i++)
			{
				m_moduleArray[i][PARAM_MODULE_TYPE]         =   dis.readByte();
				m_moduleArray[i][PARAM_MODULE_IMAGE_INDEX]	=	dis.readShort();
				m_moduleArray[i][PARAM_MODULE_IMAGE_XPOS]	= 	dis.readShort();
				m_moduleArray[i][PARAM_MODULE_IMAGE_YPOS]	= 	dis.readShort();
				m_moduleArray[i][PARAM_MODULE_IMAGE_WIDTH]	= 	dis.readShort();
				m_moduleArray[i][PARAM_MODULE_IMAGE_HEIGHT]	= 	dis.readShort();
			}
			
			// Frame count, then for each frame a module count and four shorts per placed module.
			m_frameArray 	= new short[ dis.readShort() ][PARAM_FRAME_SIZE];
			m_fmoduleArray = new short[ m_frameArray.length ][][];

			short bboxx0, bboxy0, bboxx1, bboxy1;
			m_maxFrameHeight = 0;
			
			for(int i=0; i<m_fmoduleArray.length; i++)
			{
				// The box restarts at (0,0) for each frame. Example: modules at x -4 width 8 and
				// at x 10 width 6 give x0 -4 and x1 16.
				bboxx0 = 0;
				bboxy0 = 0;

				bboxx1 = 0;
				bboxy1 = 0;		
				
				m_fmoduleArray[i] = new short[dis.readShort()][4];

				short moduleID = 0;

				for(int j=0; j<m_fmoduleArray[i].length; j++)
				{
					m_fmoduleArray[i][j][PARAM_FMODULE_MODULE_ID]	= moduleID = dis.readShort();		
					m_fmoduleArray[i][j][PARAM_FMODULE_XPOS]		= dis.readShort();
					m_fmoduleArray[i][j][PARAM_FMODULE_YPOS]		= dis.readShort();
					m_fmoduleArray[i][j][PARAM_FMODULE_TRANS]		= dis.readShort();	
					
					
					// An image module's stored width and height extend the box.
					short moduleWidth   = (m_moduleArray[moduleID][PARAM_MODULE_TYPE] == 0?m_moduleArray[moduleID][PARAM_MODULE_IMAGE_WIDTH]:m_moduleArray[moduleID][PARAM_MODULE_IMAGE_YPOS]);
					short moduleHeight  = (m_moduleArray[moduleID][PARAM_MODULE_TYPE] == 0?m_moduleArray[moduleID][PARAM_MODULE_IMAGE_HEIGHT]:m_moduleArray[moduleID][PARAM_MODULE_IMAGE_YPOS]);				
					
					if( m_fmoduleArray[i][j][PARAM_FMODULE_XPOS] < bboxx0 )
						bboxx0 = m_fmoduleArray[i][j][PARAM_FMODULE_XPOS];
					
					// The box grows to the farthest right and bottom edges, cast back to short.
					if( m_fmoduleArray[i][j][PARAM_FMODULE_XPOS] + moduleWidth > bboxx1 )
						bboxx1 = (short)(m_fmoduleArray[i][j][PARAM_FMODULE_XPOS] + moduleWidth);
					
					if( m_fmoduleArray[i][j][PARAM_FMODULE_YPOS] < bboxy0 )
						bboxy0 = m_fmoduleArray[i][j][PARAM_FMODULE_YPOS];
					
					if( m_fmoduleArray[i][j][PARAM_FMODULE_YPOS] + moduleHeight > bboxy1 )
						bboxy1 = (short)(m_fmoduleArray[i][j][PARAM_FMODULE_YPOS] + moduleHeight);							
				}
			
				m_frameArray[i][PARAM_FRAME_BBOX_X0] = bboxx0;
				m_frameArray[i][PARAM_FRAME_BBOX_Y0] = bboxy0;
				m_frameArray[i][PARAM_FRAME_BBOX_X1] = bboxx1;
				m_frameArray[i][PARAM_FRAME_BBOX_Y1] = bboxy1;
				// The height is an absolute difference and can only raise the maximum.
				int frameheight = Math.abs( m_frameArray[i][PARAM_FRAME_BBOX_Y1] - m_frameArray[i][PARAM_FRAME_BBOX_Y0] );

				m_maxFrameHeight = (frameheight>m_maxFrameHeight?frameheight:m_maxFrameHeight);
			}
			
	    		
			// Animation count, then for each animation a frame count and five shorts per frame.
			m_aframeArray = new short[dis.readShort()][][];
			
			for(int i=0; i<m_aframeArray.length; i++)
			{
				m_aframeArray[i] = new short[dis.readShort()][5];
				
				for(int j=0; j<m_aframeArray[i].length; j++)
				{
					m_aframeArray[i][j][PARAM_AFRAME_FRAME_ID]	= dis.readShort();
					m_aframeArray[i][j][PARAM_AFRAME_TIME]		= dis.readShort();
					m_aframeArray[i][j][PARAM_AFRAME_XPOS]   	= dis.readShort();
					m_aframeArray[i][j][PARAM_AFRAME_YPOS]   	= dis.readShort();
					m_aframeArray[i][j][PARAM_AFRAME_TRANS]  	= dis.readShort();
				}				
			}	
			
			dis.close();
	    
	        // One image plus one per extra palette.
	        int paletteLenght = 1;
	        
	        if(paletteImages != null)
	        	paletteLenght = paletteImages.length + 1;
	        
			m_images = new Image[paletteLenght];
			m_images[0]=Image.createImage(aImage, 0, aImage.length);			
			
			// Each pass writes into the caller's aImage, so afterwards it holds the last palette;
			// every image is created from the bytes as they stand at that moment.
			for(int i=0; i<paletteLenght-1; i++)
			{
				// overwrite the 256-entry RGB palette in the image data and rebuild the image
				System.arraycopy(paletteImages[i], 0, aImage, 41, 256*3);
				m_images[i+1] = Image.createImage(aImage, 0, aImage.length);
			}
				
			// Drawing starts with the image decoded from the unmodified bytes.
			setPalette(0);	
		}catch(IOException ex)
		{
			// Wraps read failures; the original exception and its message are not kept.
			throw new RuntimeException("error al cargar sprite");
		}catch(NegativeArraySizeException ex)
		{
			// A negative count is only printed: tables read before it stay set, later ones stay
			// null, and m_images is not built.
			System.out.println("error: " + ex.getMessage());
		}
	}
	
	/**
	 * Sets the widths used by all text methods: spaceWords for ' ', spaceLetters after each glyph,
	 * spaceLines between lines.
	 */
	public void setFontParameters(int spaceWords, int spaceLetters, int spaceLines)
	{
		mFontSpace = spaceWords;
		m_fontWidthSpace = spaceLetters;
		m_fontHeightSpace = spaceLines;
	}	
	
	/**
	 * Copies the map, so later changes to the caller's array do not affect drawing; a null map
	 * throws NullPointerException.
	 */
	public void setFontMap(short[] fontMap)
	{
		m_fontMap = new short[fontMap.length];
		
		System.arraycopy(fontMap, 0, m_fontMap, 0, fontMap.length);
	}
	
	/**
	 * Measures only up to the first newline. U+00C2 and '*' add nothing, a space adds mFontSpace,
	 * and each character above space adds its frame width x1 - x0 + 1 plus m_fontWidthSpace.
	 * Example: two glyphs whose boxes span x 0 to 4, with spacing 1, give 12, including the
	 * spacing after the last glyph.
	 */
	int getStringWidth(String srtProcess)
	{    
        
		if(srtProcess == null || srtProcess.length() == 0)
			return 0;
		
		int acWidth = 0;
		char a_char;
		final int total_length = srtProcess.length();
		
		for(int i = 0; i < total_length;i++)
		{
			a_char = srtProcess.charAt(i);
			
			// Control characters other than newline fall through and add nothing.
			if(a_char != '\u00C2' && a_char != '*')
			{
				if(a_char==' ')
				{									
					acWidth+=mFontSpace;
				}
				else if(a_char > ' ')
				{	
					int posImage = m_fontMap[a_char];	
					int widthImage = m_frameArray[posImage][PARAM_FRAME_BBOX_X1] - m_frameArray[posImage][PARAM_FRAME_BBOX_X0] + 1;
					acWidth += (widthImage + m_fontWidthSpace);
				}			
				else if(a_char == '\n')
				{
					break;
				}
			}
		}
		return acWidth;
	}
	
	/**
	 * Adds m_maxFrameHeight once for each line holding any character besides U+00C2 and '*', and
	 * m_fontHeightSpace for each newline. Example: frame height 10 and line spacing 1 give 10 + 1
	 * + 10 = 21 for "ab\ncd"; a trailing newline adds only the 1.
	 */
	public int getStringHeight(String srtProcess)
	{
		if(srtProcess == null || srtProcess.length() == 0)
			return 0;
		
		int acHeight = 0;
		char a_char;
		
		boolean isAddedInLine = false;
		final int total_length = srtProcess.length();		
		
		for(int i = 0; i < total_length;i++)
		{
			a_char = srtProcess.charAt(i);
			
			if(a_char != '\u00C2' && a_char != '*')
			{
				if(a_char == '\n')
				{
					acHeight+=m_fontHeightSpace;	
					isAddedInLine = false;
				}
				else if( !isAddedInLine)
				{
					acHeight+=m_maxFrameHeight;
					isAddedInLine = true;
				}				
			}
		}
		
		return acHeight;
	}
	
	/**
	 * Draws str with its lines placed by anchor, one frame per glyph through drawFrame with no
	 * transform. U+00C2 is skipped, a space advances by mFontSpace, and each newline jumps to the
	 * next precomputed line start.
	 */
	public void drawString(Graphics graphic, String str, int x, int y, int anchor)
	{
		int xpos = x, ypos = y;
		int currentTextXPos = 0;
		
		// Must run first: it fills m_fontTextX and m_fontTextY, which the loop reads one line at a
		// time.
		calculateTextPositions(str, x, y, anchor);

		xpos = m_fontTextX[currentTextXPos];
		ypos = m_fontTextY[currentTextXPos];		
		
		int strlength = str.length();
		
		for(int i = 0;i < strlength; i++)
		{
			char a_char = str.charAt(i);
			
			if(a_char != '\u00C2')
			{
				if(a_char==' ')
				{
					xpos+=mFontSpace;
				}
				else if(a_char=='*')
				{
					// the letter after '*' selects a special glyph slot of the font map
					// (vowels 1-5, n 0); "**" draws the asterisk glyph
					i++;
					// The escape consumes the following character; a letter not listed keeps glyph
					// slot 0.
					a_char = str.charAt(i);
					
					int glyphIndex = 0;
					
					if(a_char == 'A' || a_char == 'a')
						glyphIndex = 1;
					else if(a_char == 'E' || a_char == 'e')
						glyphIndex = 2;
					else if(a_char == 'I' || a_char == 'i')
						glyphIndex = 3;
					else if(a_char == 'O' || a_char == 'o')
						glyphIndex = 4;
					else if(a_char == 'U' || a_char == 'u')
						glyphIndex = 5;
					else if(a_char == 'N' || a_char == 'n')
						glyphIndex = 0;
					else if(a_char == '*')
						glyphIndex = '*';
					
					int frameId = m_fontMap[glyphIndex];
					
					drawFrame(graphic, frameId, xpos, ypos, 0);
					// The advance matches getStringWidth: box width plus one, plus the letter
					// spacing.
					xpos += (m_frameArray[frameId][PARAM_FRAME_BBOX_X1] - m_frameArray[frameId][PARAM_FRAME_BBOX_X0] + 1) + m_fontWidthSpace;
				}
				else if(a_char>' ')
				{
					int frameId = m_fontMap[a_char];
					
					drawFrame(graphic, frameId, xpos, ypos, 0);		
					xpos += (m_frameArray[frameId][PARAM_FRAME_BBOX_X1] - m_frameArray[frameId][PARAM_FRAME_BBOX_X0] + 1) + m_fontWidthSpace;
				} else	if(a_char=='\n')
				{
					// The line index rises by one per newline, matching the entries
					// calculateTextPositions wrote.
					currentTextXPos++;
					xpos = m_fontTextX[currentTextXPos];
					ypos = m_fontTextY[currentTextXPos];	
				}
			}
		}
	}		
	
	/**
	 * Measures each line and stores its start x, then derives every line's y from the line count.
	 * Anchor 0 becomes ANCHOR_LEFT|ANCHOR_BOTTOM; LEFT and TOP leave x and y as given. Example: x
	 * 100 and a 40-pixel line give 80 with ANCHOR_HCENTER and 60 with ANCHOR_RIGHT.
	 */
	private void calculateTextPositions(String str, int x, int y, int anchor)
	{
		if(anchor == 0)
			anchor = ANCHOR_LEFT|ANCHOR_BOTTOM;
		
		int xpos = x, ypos = y;
		int currentTextXPos = 0;
		int currentLineWidth = 0;
		int maxLinesHeight = 0;
		
		final int stringLength = str.length();
		
		for(int i = 0; i < stringLength; i++)
		{
			char a_char = str.charAt(i);
			
			// A '*' counts only when the next character is also '*', so "**" is measured as one
			// asterisk glyph; after a lone '*' the next letter is measured with its own map entry.
			if( a_char != '\u00C2' && (a_char != '*' || (a_char == '*'  && i + 1 < stringLength && str.charAt(i+1) == '*')))
			{
				if(a_char==' ')
				{
					currentLineWidth+=mFontSpace;
				}
				else if(a_char>' ')
				{
					int frameId = m_fontMap[a_char];
					
					currentLineWidth += (m_frameArray[frameId][PARAM_FRAME_BBOX_X1] - m_frameArray[frameId][PARAM_FRAME_BBOX_X0] + 1) + m_fontWidthSpace;
				}
				else if(a_char=='\n')
				{
					
					// The finished line's start is stored before the width resets for the next
					// line.
					if((anchor & ANCHOR_HCENTER) != 0)
						xpos = x - (currentLineWidth>>1);
					else if((anchor & ANCHOR_RIGHT) != 0)
						xpos = x - currentLineWidth;
					
					// More than FONT_MAXARRAY_COORDS lines overflow these arrays with
					// ArrayIndexOutOfBoundsException.
					m_fontTextX[currentTextXPos] = (short)xpos;
					currentTextXPos++;
					xpos = x;	
					// Every newline adds one full line step, so the total is the offset of the
					// last line from the first.
					maxLinesHeight += (m_maxFrameHeight + m_fontHeightSpace);
					currentLineWidth = 0;
				}
			}
		}
		
		// The last line has no trailing newline, so it is placed here.
		if((anchor & ANCHOR_HCENTER) != 0)
			xpos = x - (currentLineWidth/2);
		else if((anchor & ANCHOR_RIGHT) != 0)
			xpos = x - currentLineWidth;
		
		m_fontTextX[currentTextXPos] = (short)xpos;
		
		
		// With ANCHOR_BOTTOM the last line starts at y; with ANCHOR_VCENTER half the total moves
		// up. Example: three lines, frame height 10, spacing 1 give step 11 and total 22, so
		// BOTTOM puts the first line at y - 22 and the last at y.
		if((anchor & ANCHOR_BOTTOM) != 0)
			ypos = y - maxLinesHeight;
		else if((anchor & ANCHOR_VCENTER) != 0)
			ypos = y - (maxLinesHeight>>1);
		
		
		for(int i = 0; i <= currentTextXPos; i++)
			m_fontTextY[i] = (short)(ypos + (i*(m_maxFrameHeight + m_fontHeightSpace)));
	}
	
	/**
	 * The index is not checked here; one outside m_images throws when a module is drawn.
	 */
	public void setPalette(int index)
	{
		m_currentPaletteIndex = index;
	}
	
	/**
	 * Draws one module's region with its top-left at posx, posy (anchor 0 means TOP|LEFT), without
	 * touching mTransform. These TRANS_* values do not share numbers with MIDP Sprite's, so each
	 * is mapped; any other value draws untransformed.
	 */
	public void drawModule(Graphics g, int mId, int posx, int posy, int a_trans)
	{
		short m_X = m_moduleArray[mId][PARAM_MODULE_IMAGE_XPOS];
		short m_Y = m_moduleArray[mId][PARAM_MODULE_IMAGE_YPOS];
		short w = m_moduleArray[mId][PARAM_MODULE_IMAGE_WIDTH];
		short h = m_moduleArray[mId][PARAM_MODULE_IMAGE_HEIGHT];				
		
		Image img = m_images[m_currentPaletteIndex];		
		
		int m_trans = Sprite.TRANS_NONE;
		
		if( a_trans == TRANS_ROT90 )			
			m_trans = Sprite.TRANS_ROT90;
		else if( a_trans == TRANS_ROT180 )			
			m_trans = Sprite.TRANS_ROT180;
		else if( a_trans == TRANS_ROT270 )			
			m_trans = Sprite.TRANS_ROT270;
		else if( a_trans == TRANS_MIRROR )			
			m_trans = Sprite.TRANS_MIRROR;
		else if( a_trans == TRANS_MIRROR_ROT90 )			
			m_trans = Sprite.TRANS_MIRROR_ROT90;
		else if( a_trans == TRANS_MIRROR_ROT180 )			
			m_trans = Sprite.TRANS_MIRROR_ROT180;
		else if( a_trans == TRANS_MIRROR_ROT270 )			
			m_trans = Sprite.TRANS_MIRROR_ROT270;		
	
		g.drawRegion(img, m_X, m_Y, w, h, m_trans, posx, posy, 0);
	}

	/**
	 * Draws a module through the current mTransform after adding its own transform. It maps the
	 * module origin and its far corner, reads the signs and order of the corner offset to pick the
	 * matching Sprite transform, and shifts the origin to the top-left corner that drawRegion
	 * expects.
	 */
	private void drawModule(Graphics g, int mId, int a_trans)
	{
		int m_X = m_moduleArray[mId][PARAM_MODULE_IMAGE_XPOS];
		int m_Y = m_moduleArray[mId][PARAM_MODULE_IMAGE_YPOS];
		int w = m_moduleArray[mId][PARAM_MODULE_IMAGE_WIDTH];
		int h = m_moduleArray[mId][PARAM_MODULE_IMAGE_HEIGHT];				
		
		Image img = m_images[m_currentPaletteIndex];

		// This changes mTransform; drawFrame restores it after each module.
		applyTransform(a_trans);

		int[] pc0 = mAuxiliarVector3_1;
		int[] pc1 = mAuxiliarVector3_2;
		int[] pc2 = mAuxiliarVector3_3;

		// square modules get one extra pixel of width so the transformed
		// extents still tell width and height apart
		int wKey = w + (w == h?1:0);
		
		pc0[0] = 0;
		pc0[1] = 0;
		pc0[2] = 1;	   		
		// pc1 is where the module origin lands on screen.
		transformVector(pc0, pc1);	   		
		pc0[0] = wKey;
		pc0[1] = h;
		pc0[2] = 1;	   		
		transformVector(pc0, pc2);	   		
		
		// Worked case: w 16, h 8, frame at (100, 50) with TRANS_ROT90 maps the corner to (92, 66);
		// the offset (-8, 16) matches (-h, wKey), so dx becomes 92 for a region 8 wide and 16
		// tall.
		int dx = 0, dy = 0, way = 0;
		dx = pc1[0];
		dy = pc1[1];
		// Offset from origin to far corner; its signs show which way the region extends.
		pc0[0] = pc2[0] - pc1[0];
		pc0[1] = pc2[1] - pc1[1];		

		if(pc0[0] == wKey && pc0[1] == h )
		{
			way = Sprite.TRANS_NONE;
		}
		else if(pc0[0] == -wKey && pc0[1] == h )
		{
			// The shift to the top-left corner is applied only when the module itself carries no
			// transform.
			if(a_trans == TRANS_NONE)
				dx -= w;
			way = Sprite.TRANS_MIRROR;
		}
		else if(pc0[0] == wKey && pc0[1] == -h )
		{
			if(a_trans == TRANS_NONE)		
				dy -= h;
			way = Sprite.TRANS_MIRROR_ROT180;
		}
		else if(pc0[0] == -h && pc0[1] == -wKey )
		{
			if(a_trans == TRANS_NONE)		
			{
				dx -= h;
				dy -= w;
			}
			way = Sprite.TRANS_MIRROR_ROT90;
		}
		else if(pc0[0] == h && pc0[1] == wKey )
		{
			way = Sprite.TRANS_MIRROR_ROT270;
		}
		else if(pc0[0] == -h && pc0[1] == wKey )
		{
			if(a_trans == TRANS_NONE)		
				dx -= h;
			way = Sprite.TRANS_ROT90;
		}
		else if(pc0[0] == -wKey && pc0[1] == -h )
		{
			if(a_trans == TRANS_NONE)		
			{
				dx -= w;
				dy -= h;
			}
			way = Sprite.TRANS_ROT180;
		}
		else if(pc0[0] == h && pc0[1] == -wKey )
		{
			if(a_trans == TRANS_NONE)		
				dy -= w;
	
			way = Sprite.TRANS_ROT270;
		}
		
		g.drawRegion(img, m_X, m_Y, w, h, way, dx, dy, 0);
	}	
		
	/**
	 * Returns x1 - x0, one less than the glyph width the text methods use.
	 */
	public int getFrameWidth(int frameId)
	{
		return m_frameArray[frameId][PARAM_FRAME_BBOX_X1] - m_frameArray[frameId][PARAM_FRAME_BBOX_X0];
	}
	
	public int getFrameHeight(int frameId)
	{
		return m_frameArray[frameId][PARAM_FRAME_BBOX_Y1] - m_frameArray[frameId][PARAM_FRAME_BBOX_Y0];
	}
	
	public int getModuleWidth(int moduleId)
	{
		return m_moduleArray[moduleId][PARAM_MODULE_IMAGE_WIDTH];
	}
	
	public int getModuleHeight(int moduleId)
	{
		return m_moduleArray[moduleId][PARAM_MODULE_IMAGE_HEIGHT];
	}	
	
	/**
	 * bBox must hold at least four ints; it receives x0, y0, x1, y1.
	 */
	public void getFrameBounds(int frameId, int[] bBox)
	{
		bBox[0] = m_frameArray[frameId][PARAM_FRAME_BBOX_X0];						
		bBox[1] = m_frameArray[frameId][PARAM_FRAME_BBOX_Y0];												
		bBox[2] = m_frameArray[frameId][PARAM_FRAME_BBOX_X1];												
		bBox[3] = m_frameArray[frameId][PARAM_FRAME_BBOX_Y1];		
	}
	
	/**
	 * Sets mTransform to the screen position followed by trans, then draws each placed module in
	 * order. Module points take their own transform, then their frame offset, then trans, then the
	 * position.
	 */
	public void drawFrame(Graphics gp, int frameIndex, int posx, int posy, int trans)
	{
		setTransformToIdentity();
		
		translate(posx, posy);
		
		applyTransform(trans);
		
		for(int i=0; i < m_fmoduleArray[frameIndex].length; i++)
		{
			// Saving and restoring around each module keeps offsets and module transforms from
			// adding up across modules.
			copyTransform(mFrameAuxiliarMatrix);
			
			translate(m_fmoduleArray[frameIndex][i][PARAM_FMODULE_XPOS], m_fmoduleArray[frameIndex][i][PARAM_FMODULE_YPOS]);
			drawModule(gp, m_fmoduleArray[frameIndex][i][PARAM_FMODULE_MODULE_ID], m_fmoduleArray[frameIndex][i][PARAM_FMODULE_TRANS]);

			setTransform(mFrameAuxiliarMatrix);
		}						
	}	
	
	/**
	 * Like drawFrame, but with translate false it builds on the mTransform the caller already set
	 * and ignores posx and posy.
	 */
	public void drawAFrame(Graphics gp, int frameIndex, int posx, int posy, int trans, boolean translate)
	{
		if(translate)
		{
			setTransformToIdentity();
			translate(posx, posy);		
		}
		
		applyTransform(trans);
		
		for(int i=0; i < m_fmoduleArray[frameIndex].length; i++)
		{
			copyTransform(mFrameAuxiliarMatrix);
			
			translate(m_fmoduleArray[frameIndex][i][PARAM_FMODULE_XPOS], m_fmoduleArray[frameIndex][i][PARAM_FMODULE_YPOS]);
			drawModule(gp, m_fmoduleArray[frameIndex][i][PARAM_FMODULE_MODULE_ID], m_fmoduleArray[frameIndex][i][PARAM_FMODULE_TRANS]);

			setTransform(mFrameAuxiliarMatrix);
		}						
	}
	
	/**
	 * Registers a profile set to animation 0, frame 0, forward, no delay and not looped;
	 * setCurrentAnimation chooses another.
	 */
	public AnimationProfile createAnimationProfile()
	{
		AnimationProfile a_animation = new AnimationProfile();
		
		a_animation.mSprite 			= this;
		a_animation.mCurrentAFrame  	= 0;		
		a_animation.mDelay 		   		= 0;		
		a_animation.mDelayCounter 		= 0;		
		a_animation.mIsLooped 	   		= false;
		a_animation.mIsAnimationOver 	= false;
		
		mAnimations.addElement(a_animation);
		
		return a_animation;
	}
	
	public void setAnimationDelay(AnimationProfile animationObject, int delay)
	{
		// Number of extra updateAnimation calls each frame is held for.
		animationObject.mDelay = delay;
	}
	
	/**
	 * Starts animationIndex from its first frame, or its last when reversed, and clears the
	 * finished flag and the delay counter.
	 */
	public void setCurrentAnimation(AnimationProfile animationObject, int animationIndex, boolean isLooped, boolean isReverse)
	{
		animationObject.mCurrentAnimation = animationIndex;		
		animationObject.mIsLooped = isLooped;
		animationObject.mIsReverse = isReverse;		
		animationObject.mIsAnimationOver  = false;
		animationObject.mDelayCounter = 0;
		animationObject.mCurrentAFrame = isReverse ? m_aframeArray[animationIndex].length - 1 : 0;
	}
	
	public void setCurrentAnimation(AnimationProfile animationObject, int animationIndex, boolean isLooped)
	{
		setCurrentAnimation(animationObject, animationIndex, isLooped, false);
	}
	
	/**
	 * Only resets the frame to 0; the finished flag, delay counter and direction stay as they are,
	 * so a finished animation still reports over and does not advance.
	 */
	public void restartCurrentAnimation(AnimationProfile animationObject)
	{
		animationObject.mCurrentAFrame = 0;
	}
	
	public int getAnimationCurrentFrame(AnimationProfile animationObject)
	{
		return animationObject.mCurrentAFrame;
	}

	/**
	 * A frame advances only once the counter reaches mDelay, so delay 2 moves on every third call.
	 * A non-looped animation stops on its last frame (its first when reversed) and reports that it
	 * is over.
	 */
	public void updateAnimation(AnimationProfile animationObject)
	{
		if(animationObject.mIsAnimationOver )
			return;
		
		if(animationObject.mDelayCounter < animationObject.mDelay)
		{
			animationObject.mDelayCounter += 1; 

			return;
		}
		else
			animationObject.mDelayCounter = 0;
		
		int animId = animationObject.mCurrentAnimation; 
		
		// Example: four frames looping forward step from 3 to 4 and wrap to 0; without looping the
		// frame steps back to 3 and is marked over.
		animationObject.mCurrentAFrame += animationObject.mIsReverse ? -1 : 1;
		
		if( !animationObject.mIsReverse && animationObject.mCurrentAFrame >= m_aframeArray[animId].length )
		{
			if(animationObject.mIsLooped )
				animationObject.mCurrentAFrame = 0;
			else
			{
				animationObject.mCurrentAFrame -= 1;
				animationObject.mIsAnimationOver = true;
			}
		}
		else if( animationObject.mCurrentAFrame < 0 )
		{
			// Reached only on a reverse step; looping wraps to the last frame.
			if(animationObject.mIsLooped )
				animationObject.mCurrentAFrame = m_aframeArray[animId].length-1;
			else
			{
				animationObject.mCurrentAFrame = 0;
				animationObject.mIsAnimationOver = true;
			}
		}
	}

	public boolean isAnimationOver(AnimationProfile animationObject)
	{
		return animationObject.mIsAnimationOver;
	}		
	
	/**
	 * Composes position, trans and the animation frame's offset, then lets drawAFrame add that
	 * frame's own transform without resetting. The current frame index must be valid for the
	 * current animation.
	 */
	public void drawAnimation(Graphics gp, AnimationProfile animationObject, int posx, int posy, int trans)
	{
		setTransformToIdentity();
		translate(posx, posy);
		
		applyTransform(trans);
		
		translate(m_aframeArray[ animationObject.mCurrentAnimation][animationObject.mCurrentAFrame][PARAM_AFRAME_XPOS],
				  m_aframeArray[ animationObject.mCurrentAnimation][animationObject.mCurrentAFrame][PARAM_AFRAME_YPOS]);
		
		drawAFrame(gp, m_aframeArray[ animationObject.mCurrentAnimation][animationObject.mCurrentAFrame][PARAM_AFRAME_FRAME_ID], 0, 0,
				   m_aframeArray[ animationObject.mCurrentAnimation][animationObject.mCurrentAFrame][PARAM_AFRAME_TRANS], false);
	}	
	
	public void destroyAnimation(AnimationProfile animationObject)
	{
		// Removes the profile from mAnimations; the profile keeps its fields.
		mAnimations.removeElement(animationObject);
	}

	/**
	 * Applies one of the TRANS_* flags to mTransform: a mirrored flag mirrors first, then turns.
	 */
	private void applyTransform(int trans)
	{
		// Values outside the eight flags leave mTransform unchanged.
		switch (trans)
		{
		case TRANS_NONE:
			break;
		case TRANS_ROT90:
			rotate(1);
			break;
		case TRANS_ROT180:
			rotate(2);
			break;
		case TRANS_ROT270:
			rotate(3);
			break;
		case TRANS_MIRROR:
			scale(-1, 1);
			break;
		case TRANS_MIRROR_ROT90:
			scale(-1, 1);
			rotate(-1);
			break;
		case TRANS_MIRROR_ROT180:
			scale(-1, 1);
			rotate(2);
			break;
		case TRANS_MIRROR_ROT270:
			scale(-1, 1);
			rotate(1);
			break;
		}
	}

	private void setTransformToIdentity()
	{
		mTransform[0][0] = 1;  mTransform[0][1] = 0;  mTransform[0][2] = 0;
		mTransform[1][0] = 0;  mTransform[1][1] = 1;  mTransform[1][2] = 0;
		mTransform[2][0] = 0;  mTransform[2][1] = 0;  mTransform[2][2] = 1;	
	}
	
	/**
	 * Multiplies on the right, so the scale acts on points before every earlier step.
	 */
	private void scale(int sx, int sy)
	{
		mAuxiliarMatrix[0][0] = sx; mAuxiliarMatrix[0][1] =  0;  mAuxiliarMatrix[0][2] = 0;
		mAuxiliarMatrix[1][0] =  0; mAuxiliarMatrix[1][1] = sy;  mAuxiliarMatrix[1][2] = 0;
		mAuxiliarMatrix[2][0] =  0; mAuxiliarMatrix[2][1] =  0;  mAuxiliarMatrix[2][2] = 1;			

		multiply(mAuxiliarMatrix);
	}

	/**
	 * Multiplies a translation on the right: points are offset by (tx, ty) before earlier steps
	 * act on them.
	 */
	private void translate(int tx, int ty)
	{
		mAuxiliarMatrix[0][0] = 1; mAuxiliarMatrix[0][1] = 0;  mAuxiliarMatrix[0][2] = tx;
		mAuxiliarMatrix[1][0] = 0; mAuxiliarMatrix[1][1] = 1;  mAuxiliarMatrix[1][2] = ty;
		mAuxiliarMatrix[2][0] = 0; mAuxiliarMatrix[2][1] = 0;  mAuxiliarMatrix[2][2] = 1;			

		multiply(mAuxiliarMatrix);
	}

	/**
	 * Flag 1 maps (x, y) to (-y, x), a quarter turn clockwise when y points down; 2 negates both;
	 * 3 and -1 both map (x, y) to (y, -x).
	 */
	private void rotate(int rotateFlag)
	{
		int m00 = 0, m01 = 0, m10 = 0, m11 = 0;
		
		if(rotateFlag == 1)
		{
			m00 =  0; m01 = -1;
			m10 =  1; m11 =  0;
		}
		else if(rotateFlag == -1)
		{
			m00 =  0; m01 =  1;
			m10 = -1; m11 =  0;
		}
		else if(rotateFlag == 2)
		{
			m00 = -1; m01 =  0;
			m10 =  0; m11 = -1;
		}
		else if(rotateFlag == 3)
		{
			m00 =  0; m01 = 1;
			m10 = -1; m11 = 0;
		}			
		
		mAuxiliarMatrix[0][0] = m00; mAuxiliarMatrix[0][1] = m01;  mAuxiliarMatrix[0][2] = 0;
		mAuxiliarMatrix[1][0] = m10; mAuxiliarMatrix[1][1] = m11;  mAuxiliarMatrix[1][2] = 0;
		mAuxiliarMatrix[2][0] = 0;   mAuxiliarMatrix[2][1] =  0;   mAuxiliarMatrix[2][2] = 1;	
		
		multiply(mAuxiliarMatrix);
	}
	
	/**
	 * Sets mTransform to mTransform times m, with m on the right, so the newest operation applies
	 * to points first. All nine products are computed before any entry is written, since they read
	 * the old matrix.
	 */
	private void multiply(int[][] m)
	{
		int m00 = mTransform[0][0]*m[0][0] + mTransform[0][1]*m[1][0] + mTransform[0][2]*m[2][0];
		int m01 = mTransform[0][0]*m[0][1] + mTransform[0][1]*m[1][1] + mTransform[0][2]*m[2][1];
		int m02 = mTransform[0][0]*m[0][2] + mTransform[0][1]*m[1][2] + mTransform[0][2]*m[2][2];
		
		int m10 = mTransform[1][0]*m[0][0] + mTransform[1][1]*m[1][0] + mTransform[1][2]*m[2][0];
		int m11 = mTransform[1][0]*m[0][1] + mTransform[1][1]*m[1][1] + mTransform[1][2]*m[2][1];
		int m12 = mTransform[1][0]*m[0][2] + mTransform[1][1]*m[1][2] + mTransform[1][2]*m[2][2];
		
		int m20 = mTransform[2][0]*m[0][0] + mTransform[2][1]*m[1][0] + mTransform[2][2]*m[2][0];
		int m21 = mTransform[2][0]*m[0][1] + mTransform[2][1]*m[1][1] + mTransform[2][2]*m[2][1];
		int m22 = mTransform[2][0]*m[0][2] + mTransform[2][1]*m[1][2] + mTransform[2][2]*m[2][2];
		
		mTransform[0][0] = m00; mTransform[0][1] = m01; mTransform[0][2] = m02;
		mTransform[1][0] = m10; mTransform[1][1] = m11; mTransform[1][2] = m12;
		mTransform[2][0] = m20; mTransform[2][1] = m21; mTransform[2][2] = m22;
	}
	
	private void dumpTransform()
	{
		for(int i = 0; i < 3; i++)
		{
			for(int j = 0; j < 3; j++)
			{
				System.out.println("(" + i + ", " + j + ") = " + mTransform[i][j]);
			}
		}
	}

	/**
	 * Writes mTransform times p0 into p1; the translation column applies only when p0 ends in 1.
	 * p1 may be p0, since all three results are computed before writing.
	 */
	private void transformVector(int[] p0, int[]p1)
	{
		int x = mTransform[0][0]*p0[0] + mTransform[0][1]*p0[1] + mTransform[0][2]*p0[2];
		int y = mTransform[1][0]*p0[0] + mTransform[1][1]*p0[1] + mTransform[1][2]*p0[2];
		int z = mTransform[2][0]*p0[0] + mTransform[2][1]*p0[1] + mTransform[2][2]*p0[2];
		
		p1[0] = x;
		p1[1] = y;
		p1[2] = z;
	}
	
	/**
	 * Saves mTransform into m; setTransform copies it back.
	 */
	private void copyTransform(int[][] m)
	{		
		for(int i = 0; i < 3; i++)
			for(int j = 0; j < 3; j++)	
				m[i][j] = mTransform[i][j];
	}
	
	private void setTransform(int[][] m)
	{		
		for(int i = 0; i < 3; i++)
			for(int j = 0; j < 3; j++)	
				mTransform[i][j] = m[i][j];
	}		
}
