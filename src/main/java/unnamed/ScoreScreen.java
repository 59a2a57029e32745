/*
 * Lists up to five saved high scores read from the shared save record, with a back button that
 * returns to screen 2 by key or touch. onEnter clears the tables, reads them, then calls onShow to
 * work out how many rows fit before paint uses them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreScreen extends Screen
{
	private int[] scores = new int[5];
	private String[] names = new String[5];
	private int visibleRows = 7;
	private Image background;
	private Image backButton;
	
	public ScoreScreen() {
	}
	
	public void onEnter() {
    	for( int i=0 ; i<scores.length ; ++i ) {
    		names[i] = "";
    		scores[i] = 0;
    	}
    	
    	RecordBuffer record = GameEngine.instance.saveData;

    	if( record.open(false) ) {
    		// Skips the leading flag byte; the five name and score pairs follow, in the same
    		// layout LevelSelectScreen reads.
    		record.seek( 1, (byte) 7 );
    		//load high-scores
    		for( int i=0 ; i<scores.length ; ++i ) {
    			names[i] = record.readString();
    			scores[i] = record.readInt();
    			// A stored -1 becomes 0, which paint skips as an empty entry.
    			if( scores[i] == -1 ) scores[i] = 0;
    		}
    	}
    	
    	onShow();
    	
    	try {
	    	this.background = Image.createImage( "/bghscore.png" );
	    	this.backButton = Image.createImage( "/bt_back.png" );
    	}
    	catch (IOException e1) {}
	}
	
	public void onKeyPressed( int key ) {
		switch( key ) {
			case 17:
			case 20:
				openScreen( (short) 2 );
				break;
		}
	}
	
	public void addRegions() {
		RegionMap.addRegion( 2, offsetX + areaWidth - 50, offsetY + areaHeight - 50, 50, 50 );
	}
	
	public void onCommand( int pid, int x, int y ) {
		switch( pid ) {
			case 2:
				onKeyPressed( 17 );
				break;
		}
	}
	
	public void paint( Graphics g ) {
		g.setColor( 0 );
		g.fillRect( 0, 0, GameEngine.screenWidth, GameEngine.screenHeight );

		g.setClip( offsetX, offsetY, areaWidth, areaHeight );

		g.drawImage( background, offsetX, offsetY, Graphics.TOP|Graphics.LEFT );

	    for( int i=0 ; i<visibleRows ; ++i ) {
	    	if( scores[i] <= 0 )
	    		continue;

	    	// draw scores
	    	drawBigLabel( g, names[i], offsetX + 25, offsetY + 100 + i*30 - 7, 0, 0x5F3232 );
	    	NumberPainter.drawNumber( g, scores[i], offsetX + areaWidth - 25, offsetY + 100 + i*30 - 7, Graphics.RIGHT|Graphics.TOP, false );
	    }
	    
	    g.drawImage( backButton, offsetX + areaWidth - 5, offsetY + areaHeight - 5, Graphics.BOTTOM|Graphics.RIGHT );
	}
	
	public void onShow() {
		// get number of rows available to fill with highscores
		visibleRows = ( areaHeight - 50 ) / 30;
		// Capped at five so paint never indexes past the five-entry arrays; areaHeight 170 gives
		// (170 - 50) / 30 = 4 rows.
		visibleRows = ( visibleRows > 5 ) ? 5 : visibleRows;
	}
	
	public void onExit() {
		scores = null;
		backButton = null;
		background = null;
	}

}
