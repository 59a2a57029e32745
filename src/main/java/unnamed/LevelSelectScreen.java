/*
 * Shows a scrollable grid of forty levels where the player moves a selection with keys or touch
 * and starts a level that is unlocked or is the next one after the highest unlocked. onEnter reads
 * progress from the shared save record, then onShow derives columns, rows and the viewport from
 * the screen area and places the selection on the current level. Images load last, and only then
 * does initialized let input through. Starting a level writes the chosen level and all level
 * scores back into the record before switching screens, and paint walks the levels row by row
 * against the viewport's scroll position.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LevelSelectScreen extends Screen {

	private final byte cellWidth = 70;
	private final byte cellHeight = 60;
	private final byte paddingLeft = 10;
	private final byte paddingTop = 10;
	private final byte paddingRight = 10;
	private final byte paddingBottom = 10;
	private int columns;
	private int rows;
	private int scrollOffset;
	private int totalRows;
	private int gridX;
	private int gridY;
	private int gridWidth;
	private int gridHeight;
	private Viewport grid;
	private int selCol;
	private int selRow;
	/**
	 * loadProgress and startLevel read and write slots 1 to 40 in order, so the record holds forty
	 * level scores after the high scores and the current level.
	 */
	private int[] levelScores = new int[41]; // indexed by level number 1..40
	private int[] bestScores = new int[5];
	private String[] bestNames = new String[5];
	/**
	 * Levels at or below this value are drawn as played, and any level up to one past it can be
	 * started.
	 */
	private int unlockedLevel = 0;
	private int currentLevel = 1;
    private Image bgImage;
    private Image backButton;
    private Image closedTile;
    private Image lockTile;
    private Image playedTile;
    private Image playTile;
    private Image frameImage;
    private boolean initialized = false; // flag to indicate loading has been completed 
	
	public LevelSelectScreen() {
		
	}
	
	public void onEnter() {
		// reset selection to defaults
		selCol = 0;
		selRow = 0;
		
		unlockedLevel = 0;
    	currentLevel = 1;
    	
    	for( int i=0 ; i<bestScores.length ; ++i ) {
    		bestNames[i] = "";
    		bestScores[i] = 0;
    	}
    	
    	// Must run before onShow, because onShow derives the initial selection from currentLevel
    	// and overwrites the zeros set above.
    	loadProgress();
    	
    	onShow();
    	
    	// reset position of the grid
    	grid.centerOn( grid.getScreenX(), selRow*cellHeight );
    	
    	try {
	    	bgImage = Image.createImage( "/bgflash.png" );
	    	backButton = Image.createImage( "/bt_back.png" );
	    	closedTile = Image.createImage( "/lvCont.png" );
	    	lockTile = Image.createImage( "/lvLock.png" );
	    	playedTile = Image.createImage( "/lvPlayed.png" );
	    	playTile = Image.createImage( "/lvPlay.png" );
	    	frameImage = Image.createImage( "/lvFram.png" );
    	}
    	catch (IOException e1) {}
    	
    	initialized = true;
	}
	
    private final void startLevel( int level ) {
    	// prevent actions on levels that aren't unlocked yet
    	if( level > (unlockedLevel+1) )
    		return;
    	
    	// set up settings
    	RecordBuffer record = GameEngine.instance.saveData;
    	
    	if( record.open(true) ) {
    		// go to proper location to store current level (store after high-scores)
    		int offset = 1;
    		for( int n=0 ; n<bestScores.length ; ++n ) {
    			// Each high-score entry is counted as six bytes plus its name length, after one
    			// leading byte; with five empty names the level field sits at 1 + 30 + 4 = 35, so
    			// bestNames must still match what loadProgress read.
    			offset += 6 + bestNames[n].length();
    		}
    		// skip the unlocked level
    		offset += 4;
    		record.seek( offset, (byte) 7 );
    			
    		// Stored where loadProgress reads currentLevel, so the next visit opens with this
    		// level selected.
    		record.writeInt( level );    		
    		
    		// save level scores
    		for( int i=1 ; i<levelScores.length ; ++i ) {
    			record.writeInt( levelScores[i] );
    		}
    		
    		// save to file as well
    		record.save();
    	}
    	
    	// go to playing screen
    	openScreen( (short) 14 );
    	((AboutScreen)GameEngine.instance.currentScreen).startCountdown( (short) 6 );
    }
    
    private final void loadProgress() {
    	RecordBuffer record = GameEngine.instance.saveData;
    	
    	if( record.open(false) ) {
    		// When this flag is true, the stored unlocked level, current level and level scores
    		// are not read and progress stays at its defaults.
    		boolean needsReset = record.readBoolean();
    		
    		// read high-scores
    		for( int i=0 ; i<bestScores.length ; ++i ) {
    			bestNames[i] = record.readString();
    			bestScores[i] = record.readInt();
    		}
    		
    		// read other data if skipping reset
    		if( needsReset ) {
    			unlockedLevel = 0;
	    		currentLevel = 1;
	    	}
    		else {
    			unlockedLevel = record.readInt();
    			currentLevel = record.readInt();
    			
    			for( int i=1 ; i<levelScores.length ; ++i ) {
    				levelScores[i] = record.readInt();
    			}
    		}
    	}
    }
    
	public void onShow() {
		// get number of rows/columns available
		columns = (areaWidth-paddingLeft-paddingRight)/cellWidth;
		rows = (areaHeight-paddingTop-paddingBottom)/cellHeight;
		
		// set total amount of rows
		totalRows = ((40 % columns) == 0) ? 40/columns : (40/columns)+1;
		
		// get new scroll position in case it's changed
		if( scrollOffset > totalRows-rows )
			scrollOffset = totalRows-rows;
		else if( scrollOffset < 0 )
			scrollOffset = 0;
		
		// get x/y position of level cell grid as well as viewport size
		gridX = offsetX +  ( ( areaWidth - paddingLeft - paddingRight - (gridWidth = columns*cellWidth) ) >> 1 ) + paddingLeft;
		// The space left after whole cells is split evenly on both sides; with areaWidth 240 the
		// grid is 210 wide and gridX is offsetX + 5 + 10.
		gridY = offsetY +  ( ( areaHeight - paddingTop - paddingBottom - (gridHeight = rows*cellHeight) ) >> 1 ) + paddingTop;
		
		// set up viewport
		grid = new Viewport( gridWidth, totalRows*cellHeight, 0 );
		// The viewport content spans all rows while its visible bounds hold only the rows that
		// fit, which lets it scroll vertically.
		grid.setBounds( gridX, gridY, gridWidth, gridHeight );
		
		// set initial cursor position based on the current level
		selRow = ( ((currentLevel) % columns) == 0 ) ? (currentLevel/columns) - 1 : (currentLevel/columns);
		// Maps the one-based level to a zero-based cell: with 3 columns, level 6 takes the
		// exact-multiple branch and lands on row 1, column 2, while level 7 lands on row 2, column
		// 0.
		selCol = (currentLevel) - ( columns*selRow ) - 1;
	}

	public void onKeyPressed( int key ) {
		if( !initialized ) return;
		
		// Key codes 17 and 20 leave to screen 2, 18 starts the selected level, and 12 to 15 move
		// the selection; each move recenters the viewport on the selected row.
		switch( key ) {
			case 17:
			case 20:
				openScreen( (short) 2 );
				break;
				
			case 18:
				startLevel( 1 + (selRow*columns) + selCol );
				break;
				
			case 14: // left
				--selCol;
				
				// Moving left from column 0 wraps to the last column of the row above; from the
				// very first cell the selection stays put.
				if( selCol < 0 ) {
					--selRow;
					if( selRow < 0 ) {
						selRow = 0;
						selCol = 0;
					} else {
						selCol = columns-1;
					}
				}

				// go to selected level
				int newY = selRow*cellHeight;
				grid.centerOn( grid.getScreenX(), newY ); 
				
				break;
				
			case 15: // right
				// Before the last row, moving right wraps to the next row's first column; on the
				// last row it stops at the final level.
				if( selRow < totalRows-1 ) {
					++selCol;
					
					if( selCol >= columns ) {
						selCol = 0;
						++selRow;
					}
				} else if( selRow == totalRows-1 ) {
					// last row, take number of columns into account
					int maxColumns = columns - 1 - ((columns*totalRows)-40);

					// maxColumns is the last filled column of the final row: with 3 columns and 14
					// rows, 42 cells minus 40 levels leaves 2 empty, giving index 0.
					++selCol;
					
					if( selCol > maxColumns ) {
						selCol = maxColumns;
					}
				}
				
				// go to selected level
				newY = selRow*cellHeight;
				grid.centerOn( grid.getScreenX(), newY ); 
				
				break;
				
			case 12: // up
				
				--selRow;
				if( selRow < 0 )
					selRow = 0;
				
				// go to selected level
				newY = selRow*cellHeight;
				grid.centerOn( grid.getScreenX(), newY ); 

				break;
				
			case 13: // down
				
				// Moving down clamps to the last row and, if that lands past level 40, pulls the
				// column back to the last filled one.
				++selRow;
				if( selRow >= totalRows ) {
					selRow = totalRows-1;
				}
				
				//get current level, if it's beyond levels available move into last row that there's level data
				if( ( 1 + (selRow*columns) + selCol ) > 40 ) {
					// recalculate selected column
					selCol = columns-1 - ( (columns*totalRows) - 40 );
				}
				
				// go to selected level
				newY = selRow*cellHeight;
				grid.centerOn( grid.getScreenX(), newY ); 

				break;
				
		}
		
		// clear state of all keys
		KeyState.clearAll();
	}
	
	public void onCommand( int pid, int x, int y ) {
		if( !initialized ) return;
		
		switch( pid ) {
			case 2:
				// Touch region 2, added in addRegions, arrives here and acts like the back key.
				onKeyPressed( 17 );
				break;
		}
	}

	public void onPointerDragged( int vx, int vy ) {
		if( !initialized ) return;
		grid.pointerDragged( vx, vy );
	}

	public void onPointerPressed( int id, int vx, int vy ) {
		if( !initialized ) return;
		
		if( id == -1 )
			grid.pointerPressed( vx, vy );
		else
			grid.pointerInside = false;
			
		//get level cell object clicked
		
		// check if pointer was inside level grid
		if( vx < gridX || vx > gridX + gridWidth ||
			vy < gridY || vy > gridY + gridHeight )
			return ;
		
		// The column is a plain offset from the grid's left edge, while the row adds the
		// viewport's scroll so it names a content row rather than a visible one.
		int col = ( vx - gridX ) / cellWidth;
		int row = ( vy - gridY - grid.getScreenY() + grid.getClipY() ) / cellHeight;

		//check if outside of grid view, scroll if so
		int y = gridY + ( row*cellHeight ) + grid.getScrollY();
		
		// A cell that is only partly visible is pulled into view by a synthetic drag whose
		// distance equals the hidden overlap above or below.
		if( y < gridY ) {
			int dragY = vy + gridY - y;
			grid.pointerDragged( vx, dragY );
		} else if( (y+cellHeight) > gridY + gridHeight ) {
			int dragY = vy - ((y+cellHeight) - (gridY+gridHeight));
			grid.pointerDragged( vx, dragY );
		}
		
		// get level ID
		int level = 1 + (row*columns) + col;
		
		// A tap on the already selected cell starts it; any other tap only selects, so starting by
		// touch takes two taps.
		if( col == selCol && row == selRow ) {
			startLevel( level );
		} else {
			// set grid position 
			selRow = row;
			
			// bound column to available columns if not already done
			if( level > 40 ) {
				// A tap on an empty cell of the last row selects the last level instead, using the
				// same column formula as the down key.
				selCol = (columns-1) - ( (columns*totalRows) - 40 );
			} else {
				selCol = col;
			}
		}
	}

	public void onViewChanged( int id, int x, int y, int duration, int startX, int startY ) {
		if( !initialized ) return;
		grid.fling( id, x, y, duration, startX, startY );
	}
	
	public void onTick() {
		grid.update();
	}
	
	public void paint( Graphics g ) {
		g.setColor( 0 );
		g.fillRect( 0, 0, GameEngine.screenWidth, GameEngine.screenHeight );

		g.drawImage( bgImage, offsetX, (GameEngine.screenHeight>>1), Graphics.VCENTER|Graphics.LEFT );

		g.setClip( gridX, gridY, gridWidth, gridHeight );
		
		// Rows are laid out from the viewport's top in screen coordinates; rows ending above the
		// grid are not drawn but still advance the level numbers, and the loop stops after the
		// first drawn row that runs past the grid's bottom.
		int row = 0;
		int viewY = grid.getScreenY();
		int topLimit = gridY - cellHeight;
		int bottomLimit = gridY + gridHeight;
		boolean visible;

		for( int i=1 ; i<=40 ; ) {
			int x = gridX, y = viewY;
			visible = y > topLimit;

			for( int n=0 ; n<columns && i<=40 ; ++n, ++i ) {
				if( visible ) {
					// Levels up to unlockedLevel show their score, green when positive and grey
					// otherwise; the next level shows the play tile only when selected and never
					// gets the lock, while every later level carries the lock image.
					if( i <= unlockedLevel ){
						if( row == selRow && n == selCol ) {
							g.drawImage( playTile, x, y, Graphics.TOP|Graphics.LEFT );
							if( levelScores[i] > 0 )
								drawBigLabel( g, "" + levelScores[i], x+15, y+20, 0, 0x217D12 );
							else
							    drawBigLabel( g, "" + levelScores[i], x+15, y+20, 0, 0xC0C0C0 );
							drawBigLabel( g, "" + i, x+55, y+40, 0, 0xFF0000 );
						} else {
							g.drawImage( playedTile, x, y, Graphics.TOP|Graphics.LEFT );
							if( levelScores[i] > 0 )
								drawBigLabel( g, "" + levelScores[i], x+15, y+20, 0, 0x217D12 );
							else
								drawBigLabel( g, "" + levelScores[i], x+15, y+20, 0, 0xC0C0C0 );
							drawBigLabel( g, "" + i, x+55, y+40, 0, 0xFF0000 );
						}
					} else {
						if( row == selRow && n == selCol ) {
							if( i == unlockedLevel+1 )
								g.drawImage( playTile, x, y, Graphics.TOP|Graphics.LEFT );
							else {
								g.drawImage( closedTile, x, y, Graphics.TOP|Graphics.LEFT );
								g.drawImage( lockTile, x+35, y+30, Graphics.HCENTER|Graphics.VCENTER );
							}
							drawBigLabel( g, "" + i, x+55, y+40, 0, 0xA61212 );
						} else {
							g.drawImage( closedTile, x, y, Graphics.TOP|Graphics.LEFT );
							if( i >  unlockedLevel+1 )
								g.drawImage( lockTile, x+35, y+30, Graphics.HCENTER|Graphics.VCENTER );
							drawBigLabel( g, "" + i, x+55, y+40, 0, 0x808080 );
						}
					}
				}
				
				x += cellWidth;
			}
			
			viewY += cellHeight;

		    if( visible && viewY > bottomLimit )
				break;

			++row;
		}
		
		// Restores the clip to the whole area so the frame, which sits outside the grid, is not
		// cut off.
		g.setClip( offsetX, offsetY, areaWidth, areaHeight );

		//draw frame dressing
		int fw = frameImage.getWidth();
		int fh = frameImage.getHeight();
		// One frame image serves all four corners by mirroring and rotating it, each placed 11
		// pixels outside the grid horizontally and 9 vertically.
		g.drawImage( frameImage, gridX-11, gridY-9, Graphics.TOP|Graphics.LEFT );
		g.drawRegion( frameImage, 0, 0, fw, fh, Sprite.TRANS_MIRROR, gridX+gridWidth+11, gridY-9, Graphics.TOP|Graphics.RIGHT );
		g.drawRegion( frameImage, 0, 0, fw, fh, Sprite.TRANS_MIRROR_ROT180, gridX-11, gridY+gridHeight+9, Graphics.BOTTOM|Graphics.LEFT );
		g.drawRegion( frameImage, 0, 0, fw, fh, Sprite.TRANS_ROT180, gridX+gridWidth+11, gridY+gridHeight+9, Graphics.BOTTOM|Graphics.RIGHT );
		
		//draw backButton
		g.drawImage( backButton, offsetX + areaWidth - 5, offsetY + areaHeight - 5, Graphics.BOTTOM|Graphics.RIGHT );
	}
	
	public void addRegions() {
		// The 50-pixel square matches the back button drawn at the bottom-right corner and
		// delivers command 2 to onCommand.
		if( !GameEngine.useTouch ) return;
		RegionMap.addRegion( 2, offsetX + areaWidth - 50, offsetY + areaHeight - 50, 50, 50 );
	}
	
	public void onExit() {	
		// Cleared first so the input handlers above ignore events once resources are released.
		initialized = false;
		grid.release();
		grid = null;
		backButton = null;
		bgImage = null;
		closedTile = null;
		lockTile = null;
		playedTile = null;
		playTile = null;
		frameImage = null;
		bestScores = null;
		bestNames = null;
	}
	
}
