/*
 * Models two kinds of game objects: gremlins that sink down the screen with a number label, and
 * standalone moco blobs. All actors share three static sprites, which the first construction loads
 * once; each actor keeps its own animation profile per sprite. Callers build actors through
 * createGremlin or createMoco, then call update once per tick and paint once per frame. A gremlin
 * moves from NORMAL to EXPLOSION to FALLING through setActorState. In NORMAL it steps down every
 * fifth update, may launch a moco once low enough, and hides its label past a set screen height,
 * then blinks the label.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
    
    public static final byte TYPE_GREMLIN = 0;
    public static final byte TYPE_MOCO    = 1;
    
    public static final byte COLOR_BLUE     = 0;
    public static final byte COLOR_YELLOW   = 1;
    public static final byte COLOR_RED      = 2;
    public static final byte COLOR_PURPURE  = 3;
    public static final byte COLOR_GREEN    = 4;
    
    public static final int GREMLIN_STATE_NORMAL    = 0;
    public static final int GREMLIN_STATE_EXPLOSION = 1;
    public static final int GREMLIN_STATE_FALLING   = 2;
    
    /**
     * A gremlin must be at Y 80 or lower on screen before it can launch a new moco; this also
     * keeps the random bound in update positive.
     */
    public static final int GREMLIN_ESCUPIR_MIN_LIMITE = 80;
    /**
     * Milliseconds a moco stays enabled or shown, counted from mMocoTime.
     */
    public static final int GREMLIN_MOCO_TIME_DELAY = 3000;
      
    public int mActorType;
    public int mPositionX;
    public int mPositionY;
    public int mColor;
    public boolean mIsEnabled;
    
    /**
     * Label offset from the gremlin position; createGremlin overwrites offsetX with -11 or 7 to
     * match the flip.
     */
    public int offsetX=0;
    public int offsetY=-10;
    public String mText="0";
    /**
     * Only stored and returned here; paint draws mText.
     */
    public String mCacheText="0";
    /**
     * Counts update calls between one-step descents.
     */
    public int mFreeFallDelayCounter;
    /**
     * The counter runs 0 to 4 before resetting, so the gremlin moves once every fifth update.
     */
    private static final int FREEFALL_DELAY=4;
    public boolean isFlipX=false;
    
    /**
     * Start time of the current moco, checked against GREMLIN_MOCO_TIME_DELAY.
     */
    public long mMocoTime;
    private MSprite.AnimationProfile mGremlinAnimation;
    private MSprite.AnimationProfile mMocoAnimation;
    private MSprite.AnimationProfile mExplosionAnimation;
    
    /**
     * Copied from the gremlin position at launch, so the moco stays where it started and does not
     * follow the gremlin.
     */
    public int mMocoPositionX;
    public int mMocoPositionY;
    public boolean mIsMocoEnabled;
    public boolean mIsMocoShowed;
    
    public int mBehavior;
    public int mActorState;
    private int mVelocity;
    public char mLetter;
    public boolean mIsCharacter; 
    /**
     * Screen-height percentage at which the label hides; at 100 the check in update is skipped.
     */
    public int mCharacterVisibilityPorcentage;
    /**
     * When true, the height-based hiding in update is skipped entirely.
     */
    public boolean mCharacterVisibilityAzar;
    public boolean mIsTextShowed;
    public boolean mIsBlinkingText;
    /**
     * Cycles 0 to 9 per paint call while blinking; the label is drawn only for 0 to 4.
     */
    public int mBlinkingCount;
    public long mBlinkingTime;
    /**
     * Applied to the shared gremlin sprite right before each gremlin paint.
     */
    public int mPalette;
    
    public static final byte BEHAVIOR_LINEAL=0;
    public static final byte BEHAVIOR_SENOIDAL=1;
    
    /**
     * Index is the sprite frame and the value is a color; getSpriteFrame searches it in reverse,
     * e.g. COLOR_RED gives frame 3.
     */
    private static final int[] GLOBOFRAME_COLORMAP = {
        COLOR_YELLOW,
        COLOR_PURPURE,
        COLOR_GREEN,
        COLOR_RED,
        COLOR_BLUE,
    };
    
    /**
     * Shared by every actor; per-actor animation state lives in the AnimationProfile fields.
     */
    private static MSprite mGremlinSprite;
    private static MSprite mMocoSprite;
    private static MSprite mExplosionSprite;
    /**
     * The null check on mGremlinSprite guards all three loads, so the files are read only on the
     * first construction.
     */
    private Actor() {
        if(mGremlinSprite==null) {
            byte []image = ThePlagueCanvas.readFile("/gremlin.png");
            byte []sprite = ThePlagueCanvas.readFile("/gremlin.bsprite");
            mGremlinSprite = new MSprite(sprite,image);
            
            image = ThePlagueCanvas.readFile("/moco.png");
            sprite = ThePlagueCanvas.readFile("/moco.bsprite");
            mMocoSprite = new MSprite(sprite,image);
            
            image = ThePlagueCanvas.readFile("/explosion.png");
            sprite = ThePlagueCanvas.readFile("/explosion.bsprite");
            mExplosionSprite = new MSprite(sprite,image);
        }
    }
    
    /**
     * Builds a disabled gremlin at the origin in NORMAL state with velocity 1, full label
     * visibility and animation 0 on its own profile.
     */
    public static Actor createGremlin() {
        Actor actor = new Actor();
        
        actor.mActorType    = TYPE_GREMLIN;
        actor.mPositionX    = 0;
        actor.mPositionY    = 0;
        actor.mColor        = COLOR_BLUE;
        actor.mIsCharacter  = false;
        actor.mBehavior     = BEHAVIOR_LINEAL;
        actor.mIsEnabled    = false;
        actor.mFreeFallDelayCounter=0;
        actor.mActorState = Actor.GREMLIN_STATE_NORMAL;
        actor.mVelocity = 1;
        actor.mGremlinAnimation = mGremlinSprite.createAnimationProfile();
        actor.mExplosionAnimation = mExplosionSprite.createAnimationProfile();
        actor.mMocoAnimation = mMocoSprite.createAnimationProfile();
        actor.mCharacterVisibilityPorcentage = 100;
        actor.mCharacterVisibilityAzar = false;
        
        actor.mIsTextShowed = true;
        
        actor.mPalette = 0;
        
        actor.mPalette=0;
        
        mGremlinSprite.setCurrentAnimation(actor.mGremlinAnimation,0,true);
        mGremlinSprite.setAnimationDelay(actor.mGremlinAnimation, 5);
        mExplosionSprite.setAnimationDelay(actor.mExplosionAnimation, 4);
        mMocoSprite.setAnimationDelay(actor.mMocoAnimation,4);
        
        // Gives 0 or 1, choosing unmirrored drawing with a left label offset or mirrored drawing
        // with a right one.
        int random  = ThePlagueCanvas.mRandom.nextInt(2);
        
        System.out.println("Actor random : "+random);
        
        if(random==0) {
            actor.isFlipX=false;
            actor.offsetX=-11;
        } else {
            actor.isFlipX=true;
            actor.offsetX=7;
        }
        return actor;
    }
    
    /**
     * Only the moco profile is created. The moco starts hidden, and whoever shows it must also set
     * mMocoTime, or the first update hides it again because the gap from zero exceeds 3000 ms.
     */
    public static Actor createMoco() {
        Actor actor = new Actor();
        
        actor.mActorType    = TYPE_MOCO;
        actor.mPositionX    = 0;
        actor.mPositionY    = 0;
        actor.mIsEnabled    = false;
        actor.mIsMocoShowed = false;
        actor.mMocoAnimation = mMocoSprite.createAnimationProfile();
        
        return actor;
    }
    
    public int getType() {
        return mActorType;
    }
    
    /**
     * Also cancels blinking, so update must set the blink fields after calling this.
     */
    public void setTextShowed(boolean value) {
        this.mIsTextShowed=value;
        this.mIsBlinkingText=false;
    }
    /**
     * Advances one tick: gremlins run their state machine, and moco actors only time out their
     * display.
     */
    public void update() {
        if(this.mActorType==TYPE_GREMLIN) {
            
            if(this.mActorState==GREMLIN_STATE_NORMAL) {
                // Checked only while the label is visible, so the hide-and-blink switch happens
                // once.
                if(mIsTextShowed&&this.mCharacterVisibilityPorcentage<100&&this.mCharacterVisibilityAzar==false) {
                    
                    // E.g. 75% of 320 gives 240, so the label hides once Y reaches 240.
                    int altura = (this.mCharacterVisibilityPorcentage*DEVICE.SCREEN_HEIGHT)/100;
                    
                    if(mPositionY>=altura) {
                        this.setTextShowed(false);
                        this.mBlinkingTime=System.currentTimeMillis();
                        this.mIsBlinkingText=true;
                        this.mBlinkingCount=0;
                    }
                }
                
                // While a moco is active or the gremlin is above Y 80, this only animates the moco
                // and disables it after 3000 ms.
                if(this.mIsMocoEnabled||this.mPositionY<GREMLIN_ESCUPIR_MIN_LIMITE) {
                    mMocoSprite.updateAnimation(mMocoAnimation);
                    long diff=System.currentTimeMillis()-this.mMocoTime;
                    
                    if(diff>GREMLIN_MOCO_TIME_DELAY) {
                        this.mIsMocoEnabled=false;
                    }
                } else {
                    // Reseeds the shared Random with the current time, then launches with odds of
                    // 1 in mPositionY, e.g. 1 in 100 at Y 100. No launch happens while
                    // ThePlagueCanvas.mIsLimpiadorEnabled is set.
                    ThePlagueCanvas.mRandom.setSeed(System.currentTimeMillis());
                    
                    int rand = ThePlagueCanvas.mRandom.nextInt(this.mPositionY);
                    if(rand==0&&ThePlagueCanvas.mIsLimpiadorEnabled==false) {
                        this.mMocoPositionX=this.mPositionX;
                        this.mMocoPositionY=this.mPositionY;
                        mMocoTime = System.currentTimeMillis();
                        mMocoSprite.setCurrentAnimation(this.mMocoAnimation,0,false);
                        this.mIsMocoEnabled=true;
                    }
                }
                // Moves by mVelocity pixels on every fifth call, e.g. 1 px per 5 updates with the
                // default velocity.
                if(mFreeFallDelayCounter>=FREEFALL_DELAY) {
                    mPositionY+=mVelocity;
                    mFreeFallDelayCounter=0;
                } else {
                    mFreeFallDelayCounter++;
                }
                
                mGremlinSprite.updateAnimation(this.mGremlinAnimation);
                
            } else {
                // The explosion plays through, and when its animation ends the gremlin switches to
                // FALLING.
                if(mActorState==GREMLIN_STATE_EXPLOSION) {
                    mExplosionSprite.updateAnimation(this.mExplosionAnimation);
                    if(mExplosionSprite.isAnimationOver(this.mExplosionAnimation)) {
                        this.setActorState(GREMLIN_STATE_FALLING);
                    }
                } else {
                    if(mActorState==GREMLIN_STATE_FALLING) {
                        // Falling ignores mVelocity and the delay counter and drops 3 px on every
                        // update.
                        mPositionY+=3;
                        mGremlinSprite.updateAnimation(this.mGremlinAnimation);
                        
                    }
                }
            }
            
        } else if(this.mActorType==TYPE_MOCO) {
            // A moco actor shows for 3000 ms from mMocoTime, then hides.
            if(this.mIsMocoShowed) {
                mMocoSprite.updateAnimation(mMocoAnimation);
                long diff=System.currentTimeMillis()-this.mMocoTime;
                if(diff>GREMLIN_MOCO_TIME_DELAY) {
                    this.mIsMocoShowed=false;
                }
            }
        }
    }
    
    /**
     * Only gremlins carry the moco flag; other types always report false.
     */
    public boolean isMocoEnabled() {
        if(this.mActorType==TYPE_GREMLIN) {
            return mIsMocoEnabled;
        }
        return false;
    }
    
    /**
     * Ignored for non-gremlin actors.
     */
    public void setMocoEnabled(boolean value) {
        if(this.mActorType==TYPE_GREMLIN) {
            this.mIsMocoEnabled=value;
        }
    }
    
    public int getMocoPositionX() {
        return this.mMocoPositionX;
    }
    
    public int getMocoPositionY() {
        return this.mMocoPositionY;
    }
    
    /**
     * Separate from paint, so the caller chooses the draw order; it draws at the launch position.
     */
    public void paintMoco(Graphics g) {
        if(this.mActorType==TYPE_GREMLIN) {
            if(this.mIsMocoEnabled) {
                mMocoSprite.drawAnimation(g,mMocoAnimation,this.mMocoPositionX,this.mMocoPositionY,0);
            }
        }
    }
    
    public void setVisibilityCharacters(int porcentaje,boolean alturaAzar) {
        mCharacterVisibilityPorcentage=porcentaje;
        mCharacterVisibilityAzar=alturaAzar;
    }
    
    /**
     * Draws by type and state; gremlin labels use the shared numeric font, centered at the offset
     * position.
     */
    public void paint(Graphics g) {
        if(this.mActorType==TYPE_GREMLIN) {
            // The sprite is shared, so each gremlin must set its palette before drawing.
            mGremlinSprite.setPalette(this.mPalette);
            
            if(this.mActorState==GREMLIN_STATE_NORMAL) {
                if(isFlipX) {
                    // TRANS_MIRROR draws the sprite mirrored to match isFlipX; falling and
                    // explosion states always draw unmirrored.
                    mGremlinSprite.drawAnimation(g,mGremlinAnimation,mPositionX,mPositionY,MSprite.TRANS_MIRROR);
                } else {
                    mGremlinSprite.drawAnimation(g,mGremlinAnimation,mPositionX,mPositionY,MSprite.TRANS_NONE);
                }
                if(mIsTextShowed) {
                    ThePlagueCanvas.mNumerosFont.drawString(g,mText ,mPositionX+offsetX,mPositionY+offsetY,MSprite.ANCHOR_HCENTER);
                } else if(mIsBlinkingText) {
                    // Blinking lasts 2000 ms from the time update hid the label.
                    long timeDiff = System.currentTimeMillis()-this.mBlinkingTime;
                    if(timeDiff>2000) {
                        mIsBlinkingText=false;
                    } else {
                        if(mBlinkingCount<5) {
                            ThePlagueCanvas.mNumerosFont.drawString(g,mText ,mPositionX+offsetX,mPositionY+offsetY,MSprite.ANCHOR_HCENTER);
                        }
                    }
                    
                    // Advances per paint call, so the blink rate follows the frame rate: five
                    // frames on, then five off.
                    mBlinkingCount++;
                    if(mBlinkingCount==10)
                        mBlinkingCount=0;
                }
            } else {
                if(this.mActorState==GREMLIN_STATE_EXPLOSION) {
                    mExplosionSprite.drawAnimation(g,mExplosionAnimation,mPositionX,mPositionY,0);
                } else {
                    if(mActorState==GREMLIN_STATE_FALLING) {
                        // Falling draws unmirrored with no label.
                        mGremlinSprite.drawAnimation(g,mGremlinAnimation,mPositionX,mPositionY,0);
                    }
                }
            }
        } else if(this.mActorType==TYPE_MOCO) {
            // A moco actor draws at its own position, not at mMocoPosition.
            if(this.mIsMocoShowed)
                mMocoSprite.drawAnimation(g,mMocoAnimation,this.mPositionX,this.mPositionY,0);
        }
    }
    
    public void setColor(int color) {
        this.mColor=color;
    }
    
    public int getColor() {
        return this.mColor;
    }
    
    public void setPosition(int x,int y) {
        this.mPositionX=x;
        this.mPositionY=y;
    }
    
    public int getPositionX() {
        return this.mPositionX;
    }
    
    public int getPositionY() {
        return this.mPositionY;
    }
    
    
    public boolean isEnabled() {
        return this.mIsEnabled;
    }
    
    public void setEnabled(boolean enable) {
        this.mIsEnabled=enable;
    }
    
    /**
     * Returns the frame index of mColor in GLOBOFRAME_COLORMAP, or -1 when the color is absent.
     */
    private int getSpriteFrame() {
        for(int i=0;i<GLOBOFRAME_COLORMAP.length;i++) {
            if(mColor==GLOBOFRAME_COLORMAP[i]) {
                return i;
            }
        }
        return -1;
    }
    
    public void setVelocity(int velocity) {
        this.mVelocity=velocity;
    }
    
    public int getActorState() {
        return this.mActorState;
    }
    
    /**
     * Stores the state and restarts the matching animation: gremlin animation 1 for FALLING and 0
     * for NORMAL, or explosion animation 0 for EXPLOSION. Any other value only sets the field.
     */
    public void setActorState(int state) {
        this.mActorState=state;
        
        if(this.mActorState==GREMLIN_STATE_FALLING) {
            mGremlinSprite.setCurrentAnimation(this.mGremlinAnimation,1,true);
        } else {
            if(this.mActorState==GREMLIN_STATE_NORMAL) {
                mGremlinSprite.setCurrentAnimation(this.mGremlinAnimation,0,true);
            } else {
                if(this.mActorState==GREMLIN_STATE_EXPLOSION) {
                    mExplosionSprite.setCurrentAnimation(this.mExplosionAnimation,0,false);
                }
            }
        }
    }
    
    public String getCacheText() {
        return this.mCacheText;
    }
    
    public void setCacheText(String text) {
        this.mCacheText=text;
    }
    
    public void setText(String text) {
        this.mText=text;
    }
    
    public String getText() {
        return this.mText;
    }
    
    public void chooseRandomColor() {
        
    }
    
    public void choseLetter(int level) {
        int max ='9';
        int inc=1;
        
        boolean isLetterEspecified=false;
        max='9';
        
        
        while(isLetterEspecified) {
            mLetter+=inc;
            
            if(mLetter>=max) {
                
                inc=-inc;
                
            }
        }
    }
    
    public char getLetter() {
        return this.mLetter;
    }
}
