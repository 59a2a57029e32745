/*
 * Stand-in for the phone's speaker (a device, not rebuilt): an audio output that takes the sound
 * it is given at the pace a real line plays it, and plays nothing. Java's software synthesizer,
 * which MicroEmulator's MIDI player drives, needs an output line to open; a machine with no sound
 * card has none. Found through META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentAudio extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Silent output", "stand-in", "plays nothing", "1") {
	};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	/**
	 * Any info, even one not from getMixerInfo, gets a new mixer here, whereas
	 * MixerProvider.getMixer throws IllegalArgumentException for an unsupported one.
	 */
	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) proxy(Mixer.class);
	}

	static Object proxy(Class type) {
		return Proxy.newProxyInstance(SilentAudio.class.getClassLoader(), new Class[] {type}, new Device());
	}

	static class Device implements InvocationHandler {
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		boolean open, running;
		long frames;

		public Object invoke(Object self, Method method, Object[] args) throws Exception {
			String name = method.getName();
			Line.Info line = new DataLine.Info(SourceDataLine.class, format);
			switch (name) {
			case "getMixerInfo": return INFO;
			case "getSourceLineInfo": return new Line.Info[] {line};
			case "getTargetLineInfo": case "getSourceLines": case "getTargetLines":
				return name.endsWith("Info") ? new Line.Info[0] : new Line[0];
			case "isLineSupported": return ((Line.Info) args[0]).getLineClass().isAssignableFrom(SourceDataLine.class);
			case "getLine": return proxy(SourceDataLine.class);
			case "getLineInfo": return line;
			case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
			case "open":
				if (args != null && args.length > 0) {
					format = (AudioFormat) args[0];
				}
				open = true;
				return null;
			case "close": open = false; return null;
			case "isOpen": return open;
			case "start": running = true; return null;
			case "stop": running = false; return null;
			case "isRunning": case "isActive": return running;
			// Bytes are dropped, only paced. For example, 4096 bytes of 16-bit stereo are 1024
			// frames, a sleep of about 23 ms at 44100 Hz.
			case "write":
				int length = ((Integer) args[2]).intValue();
				long played = length / format.getFrameSize();
				frames += played;
				Thread.sleep((long) (played * 1000 / format.getFrameRate()));
				return length;
			case "getFormat": return format;
			case "getBufferSize": case "available": return 4096 * format.getFrameSize();
			case "getFramePosition": return (int) frames;
			case "getLongFramePosition": return frames;
			case "getMicrosecondPosition": return (long) (frames * 1000000 / format.getFrameRate());
			case "getLevel": return (float) AudioSystem.NOT_SPECIFIED;
			case "getControls": return new Control[0];
			case "isControlSupported": case "isSynchronizationSupported": return false;
			case "getControl": throw new IllegalArgumentException("no controls");
			case "hashCode": return System.identityHashCode(self);
			case "equals": return self == args[0];
			case "toString": return INFO.getName();
			default: return null;
			}
		}
	}
}
