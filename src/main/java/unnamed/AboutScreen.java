/*
 * Shows a message centred on a black screen. After startCountdown it opens the chosen screen once
 * onTick has been called five times.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AboutScreen extends Screen {
	private String message = "Loading...";
	private int messageX, messageY, messageWidth;
	
	private short nextScreen;
	private boolean countingDown;
	private int frameCounter;
 
	public void onEnter(){
		countingDown = false;
		messageWidth = GameEngine.instance.mediumFont.stringWidth(message);
		onShow();
	}
  
	public void onShow(){
		// Uses the width measured in onEnter. With a screen width of 240 and a message width of
		// 60, x = 120 - 30 = 90.
		messageX = (GameEngine.screenWidth >> 1) - (messageWidth >> 1);
		messageY = (GameEngine.screenHeight >> 1) -	(GameEngine.instance.mediumFont.getHeight()>>1);
	}

	
	public void paint(Graphics g){
		g.setColor(0x000000);
		g.fillRect(0, 0,  GameEngine.screenWidth, GameEngine.screenHeight);
		
		drawLabel(g, message, messageX, messageY, 0, 0xFFCCFF);
	}
	
	public void onTick(){
		if (countingDown){
			frameCounter--;
			if (frameCounter <= 0){
				countingDown = false;
				openScreen(nextScreen);
			}			
		}
	}
	
	/**
	 * Each onTick lowers frameCounter by one. The fifth tick reaches 0, stops the countdown and
	 * hands nextScreen to openScreen.
	 */
	public final void startCountdown(short nextScreen){
		this.nextScreen = nextScreen;		
		countingDown = true;
		frameCounter = 5;
	}

	public void onExit(){
		message = null;
	}

}
