/*
 * Draws and drives an on-screen touch keyboard with four grids (letters, punctuation, keypad and
 * digits) and a bottom row of up to three soft keys. show and rebuild size the keys from the
 * requested area and draw every key into an off-screen buffer. Each paint copies that buffer,
 * advances the slide animation and overlays the pressed key. A touch first goes to handlePointer,
 * which records the key or soft key that was hit. pressSelected then turns it, through resolveKey,
 * into a code for GameEngine.instance.keyPressed, or runs a soft-key Action. Layout and case
 * changes are passed on to TextInput.instance through setMode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CommandBar {
	public static CommandBar instance = null;
	
	/**
	 * These are only starting values; rebuild recomputes both from the panel size.
	 */
	private int keyWidth, keyHeight;
	private final short maxLength = 3;

	/**
	 * In the letter grid, the bottom-left cell cycles layouts and the cell above the bottom-right
	 * one is backspace. rebuild turns the empty bottom-right cell into the case switcher, and
	 * setActions rewrites the space cell.
	 */
	private final String lowerLayout [][] =  {   { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" },
													                     { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p" },
													                     { "a", "s", "d", "f", "g", "h", "j", "k", "l",  "<" },
													                     { "!*","z", "x", "c", "v", "b", "n", "m", " ",  ""  }  };
		
    /**
     * In the keypad grid, '>>', '<<' and 'C' move the cursor or delete, and '123' is the mode key.
     * Every other cell types its first character.
     */
    private final String symbolLayout [][] = { { "1", "2.abc" , "3.def", ">>" },
		   																         { "4.ghi", "5.jkl" , "6.mno", "<<" },
		   																         { "7.pqrs", "8.tuv" , "9.wxyz", "C" },
		   																         { "*", "0", "123", ""}  };
    
		/**
		 * Works like the keypad grid, but rebuild relabels the mode key 'Abc'. The empty corner
		 * cell stays empty, so pressing it does nothing.
		 */
		private final String numberLayout [][] = { { "1", "2" , "3", ">>" },
		   																					{ "4", "5" , "6", "<<" },
		   																					{ "7", "8" , "9", "C" },
		   																				  { "*", "0", "abc", "" }  };
		   
    /**
     * Empty cells in the punctuation grid do nothing, '<' is backspace and 'Ab' cycles layouts.
     * rebuild never changes the case here.
     */
    private final String punctLayout [][] =  { { "!", "?", "_", "/", "&", "%", "(", ")", "-",  "+" },
                                               { "$", ".", ",", "", "", "", "", ";", ":", "="   },
                                               { "@", "", "", "", "", "", "", "", "", "<"  },
                                               { "Ab", "", "", "", "", "", "", "", "", ""  }  };

    private byte layoutMode = 0; //primitive enumerator: 0 - lower, 1 - punctuation, 2 - symbols, 3 - numbers
    private boolean shiftOn = false, visible = false;
    public int width, height, panelWidth, panelHeight;
    private int originX = 0, originY = 43;
    private String[][] currentLayout;
    private int selectedCol=-1, selectedRow = -1;
    private Image buffer = null;
    private Graphics bufferGraphics = null;
    
    private String[] labels = new String[3];
    private Image[] icons = new Image[3];

    /**
     * selectedSoftKey is -1 for none, or 0 to 2. slideOffset is the extra downward shift of the
     * panel. It moves toward 0 while sliding is true and toward slideTarget after hide.
     */
    private Action leftAction = null, rightAction = null;
    private int selectedSoftKey = -1, slideOffset = 0, slideTarget = 0;
    private boolean sliding = true, slideEnabled = false;
    
    public int [][] colorSchemes = {{ 0xD7D7D7, 0xC3C3C3, 0xCECECE, 0x000000 },  // back top, back low, header borders, text
    	                              { 0xA0DBF2, 0x55BBE5, 0x2EA5D5 , 0x000000 }, // back top, back low, header borders, text
    	                              { 0xA5ABFF, 0x5C65FF, 0x3640E9 , 0x000000 }, // back top, back low, header borders, text
    	                              { 0xE7ADF4, 0xD36CE9, 0xB83BD3 , 0x000000 }, // back top, back low, header borders, text
    	                              { 0xFFE0A2, 0xFFD38B, 0xFFC672 , 0x000000 }, // back top, back low, header borders, text
    	                              { 0xA0F2CC, 0x55E5A3, 0x27BA76 , 0x000000 }, // back top, back low, header borders, text
    	                              { 0xD4FFD4, 0xB2FEB2, 0x00CC00 , 0x000000 }}; // back top, back low, header borders, text
    
    /**
     * These index colorSchemes: normalScheme for idle keys and focusScheme for pressed keys.
     */
    public int normalScheme = 0, focusScheme = 2;
 
    public CommandBar(){
      instance = this;
      keyWidth = 21;
      keyHeight = 25;
    }
    
    /**
     * Sizes the keyboard to the given area, where -1 means the whole screen, and replaces the
     * buffer. A mode of -1 keeps the current layout. It does not set visible; showAt does.
     */
    public void show(int x, int y, int width, int height, byte mode){
      this.width = (width == -1 ?  GameEngine.screenWidth : width);
      this.height = (height == -1 ? GameEngine.screenHeight : height);
      
      if (buffer != null){
        buffer = null;
        System.gc();
      }

      // One pixel larger in each direction than the area, to match the width+1 by height+1 clear
      // in rebuild.
      buffer = Image.createImage(this.width+1, this.height+1);
      bufferGraphics = buffer.getGraphics();
      
      if (mode > -1) layoutMode = mode;
      // rebuild must run first, because the placement below uses the panelWidth and panelHeight it
      // computes.
      rebuild();
      
      // -1 centres the panel, values below -1 count back from the right or bottom edge, and other
      // values are absolute. Subtraction binds before the shift. With a screen width of 240 and a
      // panel width of 237, x = -1 gives 1 and x = -3 gives 0.
      this.originX = ( x == -1 ? GameEngine.screenWidth-panelWidth >> 1 : (x < -1 ?  GameEngine.screenWidth-panelWidth+x : x));
      this.originY = ( y == -1 ? GameEngine.screenHeight-panelHeight : (y < -1 ?  GameEngine.screenHeight-panelHeight+y : y));
    }
    
    public void setActions(Action left, Action right){
      leftAction = left;
      rightAction = right;
      redrawPanel();
      
      // With actions set, the middle soft key types the space, so the space cell reads '_' instead
      // of ' '. The key grid in the buffer only shows this after the next rebuild.
      if (rightAction==null && leftAction==null)
      	lowerLayout[lowerLayout.length-1][lowerLayout[0].length-2] = " ";
      else
      	lowerLayout[lowerLayout.length-1][lowerLayout[0].length-2] = "_";
    }
    
    public void setLabels(String label0, String label1, String label2){
    	labels[0] = label0;
    	labels[1] = label1;
    	labels[2] = label2;
    	redrawPanel();
    }
    
    public void setIcons(Image img0, Image img1, Image img2){
    	icons[0] = img0;
    	icons[1] = img1;
    	icons[2] = img2;
    	redrawPanel();
    }    
    
    /**
     * Works only on touch devices. It uses the same placement rules as show, and with slide it
     * starts the panel just below the screen so that updateSlide pulls it up.
     */
    public void showAt(int x, int y, boolean slide){
      if (!GameEngine.useTouch) return;

      visible = true;
      originX = ( x == -1 ? GameEngine.screenWidth-panelWidth >> 1 : (x < -1 ?  GameEngine.screenWidth-panelWidth+x : x));
      originY = ( y == -1 ? GameEngine.screenHeight-panelHeight : (y < -1 ?  GameEngine.screenHeight-panelHeight+y : y));
      
      slideEnabled = slide;
      if (slide){
      	sliding = true;
      	slideOffset = GameEngine.screenHeight - originY;
      } else slideOffset = 0;
    }

    /**
     * When sliding is enabled, this returns false as soon as hide is called, while the panel may
     * still be visible as it slides out.
     */
    public boolean isShown(){ return (slideEnabled? sliding : visible); }
    public void hide(){ if (slideEnabled){ sliding = false; slideTarget = GameEngine.screenHeight - originY; } else visible = false; } 
    
    public void updateSlide(){
    	if (!slideEnabled) return;

    	if (sliding){
    		// Moves half of the remaining distance, rounding up: from 146 the offset goes 72, 35,
    		// 17, 8, 3, 1, 0.
    		if (slideOffset > 0) slideOffset -= (slideOffset+2)>>1;
    	} else {
    		// Moves half the way to slideTarget, rounding up: with a target of 146, the offset
    		// goes 74, 111, 129, 138, 143, 145, 146. The panel becomes invisible on the call after
    		// it arrives.
    		if (slideOffset < slideTarget) slideOffset += (slideTarget - slideOffset+2)>>1;
    		else visible = false;
    	}
    }
    
    public void paint(Graphics g){
      if (!visible) return;
      // The slide moves one step per paint call, so its speed follows the frame rate.
      updateSlide();
      
      if (buffer != null)
        g.drawRegion(buffer, 0, 0, panelWidth, panelHeight, Sprite.TRANS_NONE, originX, originY+slideOffset, 0);
      
      // The pressed-key highlight is drawn straight to the screen at the panel origin, without
      // slideOffset.
      if (RegionMap.pointerDown){
        if (selectedRow != -1 && selectedCol != -1)
          drawKey(g, selectedRow, selectedCol, originX, originY, true);
        else if (selectedSoftKey != -1)
          drawSoftKey(g, selectedSoftKey, originX, originY, true);
      }
    }

    /**
     * Clears the previous selection. It returns false only for a touch outside the panel; any
     * touch inside is consumed, even one that lands in a gap.
     */
    public boolean handlePointer(int touchX, int touchY){
      selectedCol = -1; 
      selectedRow = -1;
      selectedSoftKey = -1;
      if (isOutside(touchX, touchY)) return false;

      // The soft-key row exists only when there is a right action, and it lies below the four key
      // rows. Its left quarter, middle half and right quarter give soft keys 0, 1 and 2.
      if (rightAction != null && touchY > originY + (keyHeight+3)*4){
      	if (touchX < originX + (panelWidth>>2))
      		selectedSoftKey = 0;
      	else if (touchX < originX + (panelWidth>>2) + (panelWidth>>1))
      		selectedSoftKey = 1;
      	else
      		selectedSoftKey = 2;
      	return true;
      }
      
      int pressedRow = -1, pressedCol = -1;
      // Each column is keyWidth plus a 3 px gap, and a remainder past keyWidth is a gap. With
      // keyWidth 56, dx = 120 gives column 2 with remainder 2, so it hits a key.
      pressedCol = (touchX - originX) / (keyWidth + 3);
      if (touchX - originX - pressedCol*(keyWidth+3) > keyWidth) return true;
      
      pressedRow = (touchY - originY) / (keyHeight + 3);
      if (touchY - originY - pressedRow*(keyHeight+3) > keyHeight) return true;
            
      // Rejects cells beyond the grid, such as the command row when there are no soft keys.
      if (pressedCol >= 0  && pressedCol < currentLayout[0].length  &&  pressedRow >= 0  &&  pressedRow < currentLayout.length){
        selectedCol = pressedCol;
        selectedRow = pressedRow;        
      }
      return true;
    }
    
    public boolean isOutside(int x, int y){
      return (x < originX || x > originX + panelWidth || y < originY || y > originY + panelHeight);
    }
    
    /**
     * Acts on the selection left by handlePointer and then clears it, so a repeated call does
     * nothing.
     */
    public void pressSelected(int rawX, int rawY){
      if (selectedRow != -1 && selectedCol != -1){
        int newKey = resolveKey(selectedRow, selectedCol);
        if (newKey != -43){                   // -43: key already handled by the keypad
          boolean oldPending = TextInput.instance.pendingKey;
          // pendingKey is true for the letter and punctuation grids and false for the keypad
          // grids. The change lasts only for this keyPressed call.
          TextInput.instance.pendingKey = layoutMode<2;
          GameEngine.instance.keyPressed(newKey);
          TextInput.instance.pendingKey = oldPending;
        }
      } else if (selectedSoftKey != -1){
      	if (selectedSoftKey == 0)
      		leftAction.perform();
      	else if (selectedSoftKey == 1)
      		GameEngine.instance.keyPressed(' ');
      	else 
      		rightAction.perform();
      }
      
      selectedCol = -1; 
      selectedRow = -1;
      selectedSoftKey = -1;
    }
    
    /**
     * Picks the grid for layoutMode and sizes the keys so that the columns, one extra command row
     * and the 3 px gaps fill the area. Then it draws every key into the buffer. For the keypad
     * grid in a 240 by 150 area: keyWidth = 225/4 = 56, keyHeight = 132/5 = 26, panelWidth = 237
     * and panelHeight = 146.
     */
    private void rebuild(){
      if (layoutMode == 0) currentLayout = lowerLayout;
      else if (layoutMode == 1) currentLayout = punctLayout;
      else if (layoutMode == 2) currentLayout = symbolLayout;
      else if (layoutMode == 3) currentLayout = numberLayout;
      
      keyWidth = (width-3*(1+currentLayout[0].length))/currentLayout[0].length;
      keyHeight = (height-3*(1+currentLayout.length+1))/(currentLayout.length+1);
      // The ten-column grids get one extra pixel per key.
      if (layoutMode <= 1)keyWidth++;

      panelWidth = currentLayout[0].length * keyWidth + 3*currentLayout[0].length + 1;
      panelHeight = (currentLayout.length+1) * keyHeight + 3*(currentLayout.length+1) + 1;
      
      // The label arrays are edited in place, so the rewritten labels stay in place across
      // rebuilds and layout switches.
      if (layoutMode != 1 && layoutMode != 3) currentLayout[currentLayout.length-1][currentLayout[0].length-1] = (shiftOn ? "ab" : "AB");        // Case switcher
      if (layoutMode >= 2) currentLayout[currentLayout.length-1][currentLayout[0].length-2] = (layoutMode == 3 ? "Abc" : "123");                  // Mode Key
      // Without a buffer, only the sizes and labels change. show creates the buffer before it
      // calls rebuild.
      if (buffer == null) return;
      bufferGraphics.setColor(0xFFFFFF);
      bufferGraphics.fillRect(0, 0, width+1, height+1);
      for (int i = 0; i < currentLayout.length; i++)
        for (int j = 0; j < currentLayout[0].length; j++){
          // Case follows shiftOn for non-empty labels in the letter and keypad grids. The case
          // switcher is skipped, and so is 'C', which must stay capital for resolveKey to
          // recognise it.
          if (layoutMode != 1 && layoutMode != 3 && currentLayout[i][j].length() > 0 && 
          		!(i==currentLayout.length-1 && j==currentLayout[0].length-1) && 
          			(layoutMode != 2 || currentLayout[i][j].charAt(0) != 'C')) 
              currentLayout[i][j] = (shiftOn ? currentLayout[i][j].toUpperCase() : currentLayout[i][j].toLowerCase());
   
          drawKey(bufferGraphics, i, j, 0, 0, false);
        }

      redrawPanel();
    }
    
    /**
     * Repaints only the command row: three soft keys when there is a right action, otherwise one
     * blank bar. It does nothing until show has created the buffer.
     */
    private void redrawPanel(){
      if (bufferGraphics == null) return;
      
      bufferGraphics.setColor(0xFFFFFF);     // clear command line
      bufferGraphics.fillRect(0, 3 + currentLayout.length*(keyHeight + 3) - 2, panelWidth, (keyHeight+2));
      if (rightAction != null){
        for (int i = 0 ; i < 3 ; i++)
          drawSoftKey(bufferGraphics, i, 0, 0, false);
      } else
        drawFrame(bufferGraphics, 1, 3 + currentLayout.length*(keyHeight + 3) - 2, panelWidth-3, (keyHeight+1), 1, 
        		      colorSchemes[normalScheme][0], colorSchemes[normalScheme][1], colorSchemes[normalScheme][2]);
    }
    
    private void drawKey(Graphics g, int i, int j, int xOffset, int yOffset, boolean selected){
      int keyX = xOffset + 3 + j * (keyWidth + 3);
      int keyY = yOffset + 3 + i * (keyHeight + 3);
      
      if (selected){
        // A pressed key with a label is drawn as a wider popup that rises one key height above the
        // key, with the label in bigFont. A pressed empty cell just gets a focus-coloured frame.
        if (currentLayout[i][j].length()!=0)
          drawFrame(g, keyX - 3 - 2, keyY - keyHeight - 2, keyWidth + 6 + 1, 2*keyHeight + 1, 1, 
          		      colorSchemes[focusScheme][0], colorSchemes[focusScheme][1], colorSchemes[focusScheme][2]);
        else
          drawFrame(g, keyX - 2, keyY - 2, keyWidth + 1, keyHeight + 1, 1, 
          		      colorSchemes[focusScheme][0], colorSchemes[focusScheme][1], colorSchemes[focusScheme][2]);
          
        GameEngine.instance.bigFont.drawString(g, currentLayout[i][j], keyX + keyWidth / 2, keyY - keyHeight + (keyHeight - GameEngine.instance.mediumFont.getHeight()) / 2 + 1, 2, colorSchemes[focusScheme][3]);
      }
      else {
        drawFrame(g, keyX - 2, keyY - 2, keyWidth + 1, keyHeight + 1, 1, 
        		      colorSchemes[normalScheme][0], colorSchemes[normalScheme][1], colorSchemes[normalScheme][2]);
        GameEngine.instance.mediumFont.drawString(g, currentLayout[i][j], keyX + keyWidth / 2, keyY + (keyHeight - GameEngine.instance.mediumFont.getHeight()) / 2, 2, colorSchemes[normalScheme][3]);
      }

    }

    private void drawSoftKey(Graphics g, int keyN, int xOffset, int yOffset, boolean selected){
      // Soft keys 0 and 2 take the first and last quarter of the panel, and key 1 fills the half
      // between them.
      int keyX = xOffset + 3 + (keyN < 2 ?keyN :3) * (panelWidth >> 2);
      int keyY = yOffset + 3 + currentLayout.length*(keyHeight + 3);
      int colorScheme = (selected ? focusScheme : normalScheme);
      int btnWidth = (keyN == 1 ? panelWidth >> 1 : panelWidth >> 2);
      
      drawFrame(g, keyX - 2, keyY - 2, btnWidth - 3, keyHeight + 1, 1, colorSchemes[colorScheme][0], colorSchemes[colorScheme][1], colorSchemes[colorScheme][2]);
      
      // An icon, when set, replaces the label. The label is blue when pressed and grey otherwise.
      if (icons[keyN] != null)
        g.drawImage(icons[keyN], keyX+(btnWidth>>1) - 2, keyY+(keyHeight >> 1), Graphics.HCENTER | Graphics.VCENTER);
      else
      	GameEngine.instance.bigFont.drawString(g, labels[keyN], keyX + (btnWidth >> 1)-2, keyY + (keyHeight - GameEngine.instance.mediumFont.getHeight()) / 2, 2, selected ? 0x0000FF : 0x888888);
    }
    
    /**
     * Draws a box with cut corners. The lower colour fills the body and the upper colour its top
     * half. Then one-pixel border lines stop two pixels short of each corner, and single pixels
     * set diagonally in from the corners finish them.
     */
    private void drawFrame(Graphics g, int x, int y, int w, int h, int width, int bodyUpper, int bodyLower, int border){

      g.setColor(bodyLower);
      g.fillRect(x+2, y+2, w-3, h-3);
      
      g.setColor(bodyUpper);
      g.fillRect(x+2, y+2, w-3, (h>>1)-2);
      
      g.setColor(border);
      
      w++;
      h++;
      
      g.fillRect(x+2, y, w-4, 1);
      g.fillRect(x+2, y+h-1, w-4, 1);
      g.fillRect(x, y+2, 1, h-4);
      g.fillRect(x+w-1, y+2, 1, h-4);

      g.fillRect(x+1, y+1, 1, 1);
      g.fillRect(x+1, y+h-2, 1, 1);
      g.fillRect(x+w-2, y+1, 1, 1);
      g.fillRect(x+w-2, y+h-2, 1, 1);
    }
    
    /**
     * Mode 2 turns the keypad grid into the digit grid and returns true only when it did so. Mode
     * 0 or 1 sets shiftOn (1 for capitals), turns the digit grid back into the keypad, and
     * rebuilds and returns true unless the punctuation grid is showing.
     */
    public boolean handleMode(int mode){
      // 2 switches the symbol keypad to numbers
      if (mode == 2){                                  
        if (layoutMode == 2 ) {
          layoutMode++;
          rebuild();
          return true;
        } 
      } else {      // 1 when caps lock are on
        if (layoutMode == 3) layoutMode = 2;       // numbers -> symbols
        shiftOn = (mode == 1);                     // Switch Ab <=> AB
        if (layoutMode != 1) {
          rebuild();
          return true;
        }
      }
      return false;
    }

    /**
     * Returns the key code for the cell, or -43 when the press was handled here: a layout or case
     * change, an empty cell, or a press blocked by numeric mode.
     */
    private int resolveKey(int i, int j){
      if (i == currentLayout.length-1 && j == 0){                    // MODE switcher
        if (TextInput.instance != null && TextInput.instance.numericMode) 
          return -43;

        // Cycles letters, punctuation, keypad and back to letters. From the digit grid the counter
        // reaches 4, so TextInput is also switched back with the current case.
        layoutMode++;
        if (layoutMode >= 3){
          if (layoutMode == 4 && TextInput.instance!=null)
            TextInput.instance.setMode(shiftOn ? 1 : 0);
          layoutMode = 0;
        }
        rebuild();
        return -43;
      } else if (currentLayout[i][j] == "")  return -43;                      // ignore void region

      if (layoutMode !=1 && layoutMode != 3 && i == currentLayout.length-1 && j == currentLayout[0].length-1){            // case switcher
        // Flips shiftOn through handleMode and passes the new case on to TextInput.
        handleMode(!shiftOn ? 1 : 0);
        if (TextInput.instance!=null)
          TextInput.instance.setMode(shiftOn ? 1 : 0);
        return -43;
      } else if (layoutMode >= 2){
        if (currentLayout[i][j].charAt(0) == 'C') return 8;                        // simulate backspace press
        else if (currentLayout[i][j].equals(">>")) return -4;    // move cursor right
        else if (currentLayout[i][j].equals("<<")) return -3;    // move cursor left
        else if (i == currentLayout.length-1 && j == currentLayout[0].length-2){  // Mode Key
          if (TextInput.instance!=null && TextInput.instance.numericMode) return -43;    // if we're in numeric mode ignore mode key
          // From the keypad grid it moves to digits and sets TextInput mode 2. From digits it goes
          // back to the keypad with the current case.
          handleMode((layoutMode==2 ? 2 : (shiftOn ? 1 : 0)));
          if (TextInput.instance!=null)
            TextInput.instance.setMode((layoutMode==3 ? 2 : (shiftOn ? 1 : 0)));
          return -43;
        }
      } else if (i == currentLayout.length-2 && j == currentLayout[0].length-1)
          return 8;                                                                // backspace simulated (all modes)

      // Any other cell types its first character: '5.jkl' gives '5', the space cell gives ' ', and
      // a shifted 'q' cell gives 'Q'.
      return currentLayout[i][j].charAt(0);
    }
    
    public int getPanelHeight(){
      return panelHeight;
    }
}
