/*
 * STAND-IN, not part of the game: a silent audio output device for Java Sound, for machines with
 * no sound card. Registered through META-INF/services, it offers one mixer whose SourceDataLine
 * takes what the MIDI synthesizer writes at the line's real-time rate and drops it, so that
 * MicroEmulator's MIDI players open, play for their real length and report their end. Only the
 * members that Java Sound's synthesizer and sequencer call do work; the others answer neutrally.
 * It is put on the class path by the tests and the README's start command, never packed into the
 * MIDlet suite.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

	static final Mixer.Info INFO = new Mixer.Info("Silent output", "ThePlague stubs",
			"Drops what it is given at the real-time rate", "1.0") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		return info == INFO ? (Mixer) create(Mixer.class, new SilentMixer()) : null;
	}

	static Object create(Class type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class[] {type}, handler);
	}

	/** Identity for Object's members; for the others no caller here needs, a neutral value. */
	static Object neutral(Object proxy, Method method, Object[] args) {
		Class type = method.getReturnType();
		if (method.getName().equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		} else if (method.getName().equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		} else if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == int.class) {
			return Integer.valueOf(0);
		} else if (type == long.class) {
			return Long.valueOf(0);
		} else if (type == float.class) {
			return Float.valueOf(0);
		} else if (type.isArray()) {
			return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
		}
		return null;
	}

	/** Offers any number of source data lines. */
	static class SilentMixer implements InvocationHandler {
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("isLineSupported")) {
				return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == SourceDataLine.class);
			} else if (name.equals("getMaxLines")) {
				return Integer.valueOf(AudioSystem.NOT_SPECIFIED);
			} else if (name.equals("getLine")) {
				return create(SourceDataLine.class, new SilentLine());
			} else if (name.equals("getMixerInfo")) {
				return INFO;
			}
			return neutral(proxy, method, args);
		}
	}

	/**
	 * A line whose buffer drains at the frame rate of its format: write blocks until what it was
	 * given, less one buffer, would have been played.
	 */
	static class SilentLine implements InvocationHandler {
		private AudioFormat mFormat;
		private int mBufferSize;
		private boolean mIsOpen, mIsActive;
		private long mPlayedUntilNanos;

		public synchronized Object invoke(Object proxy, Method method, Object[] args) throws InterruptedException {
			String name = method.getName();
			if (name.equals("open")) {
				mFormat = args != null ? (AudioFormat) args[0] : new AudioFormat(44100, 16, 2, true, false);
				mBufferSize = args != null && args.length > 1 ? ((Integer) args[1]).intValue()
						: mFormat.getFrameSize() * (int) mFormat.getFrameRate() / 10;
				mIsOpen = true;
			} else if (name.equals("close")) {
				mIsOpen = false;
				mIsActive = false;
			} else if (name.equals("start")) {
				mIsActive = true;
				mPlayedUntilNanos = System.nanoTime();
			} else if (name.equals("stop")) {
				mIsActive = false;
			} else if (name.equals("isOpen")) {
				return Boolean.valueOf(mIsOpen);
			} else if (name.equals("isActive") || name.equals("isRunning")) {
				return Boolean.valueOf(mIsActive);
			} else if (name.equals("getBufferSize")) {
				return Integer.valueOf(mBufferSize);
			} else if (name.equals("getFormat")) {
				return mFormat;
			} else if (name.equals("getLineInfo")) {
				return new DataLine.Info(SourceDataLine.class, mFormat);
			} else if (name.equals("write")) {
				return Integer.valueOf(write(((Integer) args[2]).intValue()));
			}
			// drain returns at once and available gives 0 here, where a real line waits for its
			// buffer to play and reports its free space.
			return neutral(proxy, method, args);
		}

		/**
		 * Unlike a real SourceDataLine, this drops the bytes, drains even while stopped, and takes
		 * a length that is not whole frames without throwing.
		 */
		private int write(int length) throws InterruptedException {
			double nanosPerByte = 1e9 / (mFormat.getFrameRate() * mFormat.getFrameSize());
			long now = System.nanoTime();
			mPlayedUntilNanos = Math.max(mPlayedUntilNanos, now) + (long) (length * nanosPerByte);
			long wait = mPlayedUntilNanos - now - (long) (mBufferSize * nanosPerByte);
			if (wait > 0) {
				wait(wait / 1000000, (int) (wait % 1000000));
			}
			return length;
		}
	}
}
