/*
 * Plays an animated intro and, on entry, asks a store server whether this is the full version.
 * onEnter resets the animation, loads the images and sets MainMenu.fullVersion from an HTTP reply.
 * onTick advances a phase counter from timers and per-tick speeds, and paint draws from the
 * positions it leaves behind. The phases run: wait, wait, drop, shake and fall, hop, then leave.
 * baseX and baseY place the logo and sofa group, while henX and henY place the gaImage sprite.
 */
package unnamed;

import Core.GMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen
 */

public class SplashScreen extends Screen{

   private long startTime = 0;
   private int phase = 0;
   private Image jamoImage = null;
   private Image flashImage = null;
   private Image tengameImage = null;
   private Image gaImage = null;
   /**
    * Pairs of {x, y} offsets from baseX and baseY, giving three placements for each sofa image;
    * drawSofas reads them by row.
    */
   private int [][] circle30Offsets = {{81,108}, {148,120}, {191,109}};
   private int [][] circle20Offsets = {{163,30}, {26,125}, {179,179}};
   private int [][] rect30Offsets = {{33,189}, {108,161}, {186,244}};
   private int [][] circle40Offsets = {{36,52}, {209,56}, {106,216}};
   private int [][] rect20Offsets = {{88,28}, {122,56}, {217,148}};
   /**
    * Indexes into sofaImages.
    */
   private short CIRCLE20 = 0, CIRCLE30 = 1, CIRCLE40 = 2, RECT20 = 3, RECT30 = 4;
   private Image [] sofaImages; //0: cirSof20x20, 1: cirSof30x30, 2: cirSof40x40, 3: recSof20x20, 4: recSof30x30
   private int baseX;
   private int baseY;
   private int dropOffset;
   private int dropSpeed;
   private int bounceOffset;
   private int henX;
   private int henY;
   private int frameCount;
   private int henSpeedY;
   private HttpConnection connection = null;
   
   /**
    * Resets the splash screen, loads its images and queries the game store.
    */
   public void onEnter()
   {
      //reset splash screen variables
      phase = 0;
      // The group starts 320 pixels above its rest spot. The sprite starts at that same height and
      // stays there until phase 3.
      dropOffset = -320;
      baseX = (GameEngine.screenWidth>>1) - 120;
      baseY = (GameEngine.screenHeight>>1) - 160 + dropOffset;
      bounceOffset = 0;
      dropSpeed = 0;
      henX = GameEngine.screenWidth>>1;
      henY = baseY;
      frameCount = 0;
      henSpeedY = 0;
      
      try
      {
         jamoImage = Image.createImage("/jamo.png");
         flashImage = Image.createImage("/bgflash.png");
         tengameImage = Image.createImage("/tengame.png");
         gaImage = Image.createImage("/img/ga1-1.png");
         // The phase timers count from here, after the images have loaded.
         startTime = System.currentTimeMillis();
      
         sofaImages = new Image[5];
         sofaImages[CIRCLE20] = Image.createImage("/img/cirSof20x20.png");
         sofaImages[CIRCLE30] = Image.createImage("/img/cirSof30x30.png");
         sofaImages[CIRCLE40] = Image.createImage("/img/cirSof40x40.png");
         sofaImages[RECT20] = Image.createImage("/img/recSof20x20.png");
         sofaImages[RECT30] = Image.createImage("/img/recSof30x30.png");
      }
      catch (IOException e)
      {
      }
      
      //check if it's full version
      MainMenu.fullVersion = true;
      // fullVersion stays true only if the reply has status 200 and does not begin with "R:". Any
      // other status, that prefix, or any exception clears it.
      String url = storeUrl();
      
      try
      {
         connection = (HttpConnection)Connector.open(url, Connector.READ);
         connection.setRequestProperty("User-Agent",
            "J2ME;" + ResultScreen.gameCode + "-" + GameEngine.instance.version
         );
         
         int status = connection.getResponseCode();
            
         if (status == HttpConnection.HTTP_OK) {
            InputStream is = ((InputConnection)connection).openInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int ch;
            // Reads byte by byte to the end of the stream. The reply is decoded with the
            // platform's default charset.
            while ((ch = is.read()) != -1) {
               bos.write(ch);
            }
            byte [] data = bos.toByteArray();
            bos.close();
            String message = new String(data);
            
            if (message.startsWith("R:")) {
               MainMenu.fullVersion = false;
            }
         } else {
            MainMenu.fullVersion = false;
         }
      }
      catch (SecurityException e) {
         MainMenu.fullVersion = false;
      }
      catch (IOException e) {
         MainMenu.fullVersion = false;
      } catch (Exception e) {
         MainMenu.fullVersion = false;
      }
   }
   
   /**
    * The game server's store list: the JAD's Store-URL, else the server's own address.
    */
   public static String storeUrl()
   {
      String url = GMain.instance.getAppProperty("Store-URL");
      return url != null ? url : "http://203.0.113.36/highscore/?ctrl=listgamestore";
   }

   /**
    * Nullifies object references.
    */
   public void onExit()
   {
      jamoImage = null;
      flashImage = null;
      tengameImage = null;
      gaImage = null;
      sofaImages = null;
      circle20Offsets = null;
      circle30Offsets = null;
      circle40Offsets = null;
      rect20Offsets = null;
      rect30Offsets = null;
   }
   
   /**
    * Updates splash screen logic.
    */
   public void onTick()
   {
      if (phase == 0) { //display jamo.png
         // Phase 0 lasts 2000 ms from startTime and phase 1 runs until 2200 ms. Both recompute the
         // base from the screen size.
         if (System.currentTimeMillis() - startTime > 2000) {
            baseX = (GameEngine.screenWidth>>1) - 120;
            baseY = (GameEngine.screenHeight>>1) - 160 + dropOffset;
            phase++;
         }
      } else if (phase == 1) {
         if (System.currentTimeMillis() - startTime > 2200) {
            phase++;
            baseX = (GameEngine.screenWidth>>1) - 120;
            baseY = (GameEngine.screenHeight>>1) - 160 + dropOffset;
         }
      } else if (phase == 2) { //let the logo and sofas fall down
         baseX = (GameEngine.screenWidth>>1) - 120;
         baseY = (GameEngine.screenHeight>>1) - 160;
         // dropOffset grows by the current speed before the speed rises, so after n ticks it is
         // -320 + n(n-1)/2. It first exceeds 320 on tick 37, at 346.
         dropOffset += dropSpeed++;
         baseY += dropOffset;
         if (dropOffset > 320) {
            phase++;
            // Pins the group at its rest spot, so the title, drawn at baseY - 160, is centred
            // vertically.
            baseY = (GameEngine.screenHeight>>1) + 160;
            bounceOffset = 10;
            startTime = System.currentTimeMillis();
         }
      } else if (phase == 3) { //let the logo bounce
         if (bounceOffset > 0) {
            // Flips the sign and shrinks by one each tick: 10, -9, 8, -7 and so on down to 0,
            // shaking the title.
            bounceOffset = -(bounceOffset-1);
         } else if (bounceOffset < 0) {
            bounceOffset = -(bounceOffset+1);
         }
         
         int restY = (GameEngine.screenHeight>>1) - 50;
         
         // The sprite falls with a speed that rises by one per tick. Starting 430 pixels above
         // restY, it needs 30 moves, so phase 3 ends on tick 31, after the 10-tick shake has
         // finished.
         if (henY < restY) {
            henY += henSpeedY;
            henSpeedY += 1;
         } else {
            phase++;
            henX = GameEngine.screenWidth>>1;
            henY = restY;
            frameCount = 0;
            // A start speed of -10 makes the sprite rise and fall back again under the +1 per tick
            // gain in phase 4.
            henSpeedY = -10;
         }
      } else if (phase == 4) {
         henX = GameEngine.screenWidth>>1;
         henX += frameCount;
         henY += henSpeedY;
         frameCount++;
         // The sprite drifts right one pixel per tick. After 61 ticks the phase ends, and the next
         // tick opens screen 1.
         if (frameCount > 60)  {
            phase++;
         }
         henSpeedY++;
      }else {
         //leave the splash screen
         openScreen((short) 1);
      }
   }
   
   /**
    * Paints current frame of the splash screen.
    */
   public void paint(Graphics g)
   {
      //clear screen to black
      g.setColor(0);
      // Blacks out the whole display before the clip limits drawing to the screen's own area.
      g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

      //set clip
      g.setClip(offsetX, offsetY, areaWidth, areaHeight);

      if (phase == 0) {
         g.drawImage(jamoImage, GameEngine.screenWidth>>1,
            GameEngine.screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
      }
      else {
         // The background goes first, so the sofas, title and sprite are drawn over it.
         g.drawImage(flashImage, GameEngine.screenWidth>>1,
            GameEngine.screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(flashImage, GameEngine.screenWidth>>1,
            GameEngine.screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
         drawSofas(g);
         g.drawImage(tengameImage, GameEngine.screenWidth>>1,
            baseY - 160 + bounceOffset, Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(gaImage, henX, henY, Graphics.VCENTER | Graphics.HCENTER);
      }
   }

   private final void drawSofas(Graphics g)
   {
      // Counts i down through 2, 1 and 0, drawing each of the five sofa images at its three
      // offsets: fifteen draws per frame.
      for (int i = 3; --i >= 0; )
      {
         g.drawImage(sofaImages[CIRCLE20], baseX + circle20Offsets[i][0], baseY + circle20Offsets[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(sofaImages[CIRCLE30], baseX + circle30Offsets[i][0], baseY + circle30Offsets[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(sofaImages[CIRCLE40], baseX + circle40Offsets[i][0], baseY + circle40Offsets[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(sofaImages[RECT20], baseX + rect20Offsets[i][0], baseY + rect20Offsets[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(sofaImages[RECT30], baseX + rect30Offsets[i][0], baseY + rect30Offsets[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
      }
   }
}
