/*
 * Simulates a fountain of sprite particles thrown from one point. createChorro builds a system.
 * Each update call advances a shared clock by 0.2, moves every active particle along a ballistic
 * path and activates one more until all are out, and paint draws the active ones. reset hides them
 * all and restarts the clock. The random source and the petal sprite are static: the first
 * constructor call builds them, and every system shares them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Particles {

    public static int TYPE_CHORRO = 0x00;
    private static Random mRandom;
    private int mType;
    /**
     * mActiveParticlesCount is the index of the last active particle, or -1 when none is active,
     * so it is not a count.
     */
    private int mActiveParticlesCount, mParticlesCount;
    private int mStartPositionX, mStartPositionY;
    private int mPositionX[], mPositionY[];
    private int mStartVelocityX[], mStartVelocityY[];
    private int mChorroRetraso, mGravity;
    /**
     * One clock for the whole system.
     */
    private float mTime;
    private static MSprite mParticleSprite;
    private MSprite.AnimationProfile mParticleAnimations[];

    private Particles() {
        if (mRandom == null) {
            mRandom = new Random(System.currentTimeMillis());
        }
        if (mParticleSprite == null) {
            mParticleSprite = new MSprite(ThePlagueCanvas.readFile("/petalos.bsprite"), ThePlagueCanvas.readFile("/petalos.png"));
        }
    }

    /**
     * Create chorro particle system
     */
    public static Particles createChorro(int x, int y, int numParticles, int retraso) {
        Particles particles = new Particles();
        particles.mType = TYPE_CHORRO;
        particles.mStartPositionX = x;
        particles.mStartPositionY = y;
        particles.mPositionX = new int[numParticles];
        particles.mPositionY = new int[numParticles];
        particles.mStartVelocityX = new int[numParticles];
        particles.mStartVelocityY = new int[numParticles];
        particles.mChorroRetraso = retraso;
        particles.mParticleAnimations = new MSprite.AnimationProfile[numParticles];
        for (int i = 0; i < numParticles; i++) {
            particles.mParticleAnimations[i] = mParticleSprite.createAnimationProfile();
            mParticleSprite.setAnimationDelay(particles.mParticleAnimations[i], 4);
            mParticleSprite.setCurrentAnimation(particles.mParticleAnimations[i], 0, true);
        }
        particles.mParticlesCount = numParticles;
        // -1 means no particle is active yet, and the first update activates index 0; with zero
        // particles none ever starts.
        particles.mActiveParticlesCount = -1;
        particles.mGravity = 2;
        particles.mTime = 0;
        return particles;
    }

    /**
     * Perform every particle system update
     */
    public void update() {
        if (mType == TYPE_CHORRO) {
            updateChorro();
        }
    }

    /**
     * Paint every particle on system
     */
    public void paint(Graphics g) {
        for (int i = 0; i <= mActiveParticlesCount; i++) {
            mParticleSprite.drawAnimation(g, mParticleAnimations[i], mPositionX[i], mPositionY[i], 0);
        }
    }

    /**
     * Reset particle system to its initial values
     */
    public void reset() {
        if (mType == TYPE_CHORRO) {
            mActiveParticlesCount = -1;
            mTime = 0;
        }
    }

    /**
     * Update a chorro particle system
     */
    private void updateChorro() {
        mTime += 0.2;
        for (int i = 0; i <= mActiveParticlesCount; i++) {
            mParticleSprite.updateAnimation(mParticleAnimations[i]);
            // Positions come from the start velocity and the system clock: x = vx*t + x0 and y =
            // 2*t*t + vy*t + y0. E.g. vx 3, vy -30 and t 1.0 give x0+3 and y0-28. Because t is
            // shared, a particle started late is placed as if it had been launched at time 0.
            mPositionX[i] = (int) (mStartVelocityX[i] * mTime + mStartPositionX);
            mPositionY[i] = (int) (mGravity * mTime * mTime + mStartVelocityY[i] * mTime + mStartPositionY);
        }

        if (mActiveParticlesCount < mParticlesCount - 1) {
            mActiveParticlesCount++;
            mPositionX[mActiveParticlesCount] = mStartPositionX;
            mPositionY[mActiveParticlesCount] = mStartPositionY;
            // vx ranges from -5 to 4 and vy from -45 to -26, so every particle starts moving
            // upward and gravity pulls it back down.
            mStartVelocityX[mActiveParticlesCount] = mRandom.nextInt(10) - 5;
            mStartVelocityY[mActiveParticlesCount] = -25 - mRandom.nextInt(20);
        }
    }
}
