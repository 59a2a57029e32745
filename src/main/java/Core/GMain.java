/*
 * Runs the game as a MIDlet. The constructor stores itself in the static instance and builds a
 * full-screen canvas, which passes painting, key, pointer and resize events straight to one
 * GameEngine. Showing the canvas starts a worker thread that calls engine.update, repaints and
 * waits, so each frame takes about 43 ms. Hiding the canvas pauses the engine and lets that loop
 * end. destroyApp shuts the engine down before it signals destruction.
 */
package Core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameEngine;

public class GMain extends MIDlet {
	public GameCanvas canvas;
	public static GMain instance = null;	

	public GMain(){
		// This is set before the canvas is created, because the GameCanvas constructor reads the
		// MIDlet-Version property through instance.
		instance = this;
		canvas = new GameCanvas();		
	}
	
	public void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {	
		
	}

	public void destroyApp(boolean unconditional) {
		try {
			canvas.engine.shutdown();
			notifyDestroyed();
		}
		catch (Exception ex){}
	}
	
	class GameCanvas extends Canvas implements Runnable {
		private GameEngine engine = new GameEngine();
		private Thread thread = null;
		private boolean running = false;
		private long lastFrameTime;

		public GameCanvas(){
			setFullScreenMode(true);

			engine.initDevice(hasPointerEvents(), System.getProperty("microedition.platform"),
					              getKeyCode(Canvas.FIRE), instance.getAppProperty("MIDlet-Version"),
					              supportsKeyNames());
			engine.setSize(this.getWidth(), this.getHeight());
		}
		
		private boolean supportsKeyNames(){
			try {
				// Tries the codes 65 to 90 ('A' to 'Z'). getKeyName throws
				// IllegalArgumentException for a code the device does not know, and the catch then
				// returns false.
				for (int ch=65; ch<91; ch++)
					getKeyName(ch);
			}
			catch (Exception ex){ return false; }
			return true;
		}
		
		public void sizeChanged(int w, int h){
			engine.resize(w, h);
		}

		
		public void paint(Graphics g){		
			engine.paint(g);
		}
		
		public void keyPressed(int keyCode) {
			engine.keyPressed(keyCode);
		}
		
		public void keyReleased(int keyCode) {			
			engine.keyReleased(keyCode);
		}

		public void pointerDragged(int x, int y) {
			engine.pointerDragged(x, y);
		}

		public void pointerPressed(int x, int y) {
			engine.pointerPressed(x, y);
		}

		public void pointerReleased(int x, int y) {
			engine.pointerReleased(x, y);
		}
		
		public void hideNotify() {		
			engine.pause();
			
			// Clearing the thread and the flag lets run exit after its current frame, and lets
			// showNotify start a new thread later.
			thread = null;
			running = false;
			System.gc();
		}

		public void showNotify() {	 			
			// Only one loop thread runs, even if showNotify comes twice without a hide between.
			if (thread == null){
				running = true;
				thread = new Thread(this);
				thread.start();			
			}
			engine.resumeAudio();
		}	
		
		public void run(){
			while (running){
				lastFrameTime = System.currentTimeMillis();
				
				engine.update();
				repaint();
				serviceRepaints();
				
				try {	
			    // Sleeps for whatever is left of a 43 ms frame, so a 10 ms frame sleeps 33 ms. If
			    // a frame overruns, the argument is negative and sleep throws
			    // IllegalArgumentException. The catch swallows it and the next frame starts at
			    // once.
			    Thread.sleep(43L - (System.currentTimeMillis() - lastFrameTime)); 
				}
				catch (Exception ex){}			
			}       
		}
	}//class
	
}
