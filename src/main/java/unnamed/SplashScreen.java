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
   private int [][] ballOffsetsB = {{81,108}, {148,120}, {191,109}};
   private int [][] ballOffsetsA = {{163,30}, {26,125}, {179,179}};
   private int [][] ballOffsetsE = {{33,189}, {108,161}, {186,244}};
   private int [][] ballOffsetsC = {{36,52}, {209,56}, {106,216}};
   private int [][] ballOffsetsD = {{88,28}, {122,56}, {217,148}};
   private short CIRCLE20 = 0, CIRCLE30 = 1, CIRCLE40 = 2, RECT20 = 3, RECT30 = 4;
   private Image [] sofaImages; //0: cirSof20x20, 1: cirSof30x30, 2: cirSof40x40, 3: recSof20x20, 4: recSof30x30
   private int baseX;
   private int baseY;
   private int offsetY2;
   private int velocity;
   private int bounceOffset;
   private int targetX;
   private int targetY;
   private int frameCount;
   private int speedY;
   private HttpConnection connection = null;
   
   /**
    * Resets the splash screen, loads its images and queries the game store.
    */
   public void onEnter()
   {
      //reset splash screen variables
      phase = 0;
      offsetY2 = -320;
      baseX = (GameEngine.screenWidth>>1) - 120;
      baseY = (GameEngine.screenHeight>>1) - 160 + offsetY2;
      bounceOffset = 0;
      velocity = 0;
      targetX = GameEngine.screenWidth>>1;
      targetY = baseY;
      frameCount = 0;
      speedY = 0;
      
      try
      {
         jamoImage = Image.createImage("/jamo.png");
         flashImage = Image.createImage("/bgflash.png");
         tengameImage = Image.createImage("/tengame.png");
         gaImage = Image.createImage("/img/ga1-1.png");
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
      ballOffsetsA = null;
      ballOffsetsB = null;
      ballOffsetsC = null;
      ballOffsetsD = null;
      ballOffsetsE = null;
   }
   
   /**
    * Updates splash screen logic.
    */
   public void onTick()
   {
      if (phase == 0) { //display jamo.png
         if (System.currentTimeMillis() - startTime > 2000) {
            baseX = (GameEngine.screenWidth>>1) - 120;
            baseY = (GameEngine.screenHeight>>1) - 160 + offsetY2;
            phase++;
         }
      } else if (phase == 1) {
         if (System.currentTimeMillis() - startTime > 2200) {
            phase++;
            baseX = (GameEngine.screenWidth>>1) - 120;
            baseY = (GameEngine.screenHeight>>1) - 160 + offsetY2;
         }
      } else if (phase == 2) { //let the logo and sofas fall down
         baseX = (GameEngine.screenWidth>>1) - 120;
         baseY = (GameEngine.screenHeight>>1) - 160;
         offsetY2 += velocity++;
         baseY += offsetY2;
         if (offsetY2 > 320) {
            phase++;
            baseY = (GameEngine.screenHeight>>1) + 160;
            bounceOffset = 10;
            startTime = System.currentTimeMillis();
         }
      } else if (phase == 3) { //let the logo bounce
         if (bounceOffset > 0) {
            bounceOffset = -(bounceOffset-1);
         } else if (bounceOffset < 0) {
            bounceOffset = -(bounceOffset+1);
         }
         
         int baseY2 = (GameEngine.screenHeight>>1) - 50;
         
         if (targetY < baseY2) {
            targetY += speedY;
            speedY += 1;
         } else {
            phase++;
            targetX = GameEngine.screenWidth>>1;
            targetY = baseY2;
            frameCount = 0;
            speedY = -10;
         }
      } else if (phase == 4) {
         targetX = GameEngine.screenWidth>>1;
         targetX += frameCount;
         targetY += speedY;
         frameCount++;
         if (frameCount > 60)  {
            phase++;
         }
         speedY++;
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
      g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

      //set clip
      g.setClip(offsetX, offsetY, areaWidth, areaHeight);

      if (phase == 0) {
         g.drawImage(jamoImage, GameEngine.screenWidth>>1,
            GameEngine.screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
      }
      else {
         g.drawImage(flashImage, GameEngine.screenWidth>>1,
            GameEngine.screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(flashImage, GameEngine.screenWidth>>1,
            GameEngine.screenHeight>>1, Graphics.VCENTER | Graphics.HCENTER);
         drawSofas(g);
         g.drawImage(tengameImage, GameEngine.screenWidth>>1,
            baseY - 160 + bounceOffset, Graphics.VCENTER | Graphics.HCENTER);
         g.drawImage(gaImage, targetX, targetY, Graphics.VCENTER | Graphics.HCENTER);
      }
   }

   private final void drawSofas(Graphics g)
   {
      for (int i = 3; --i >= 0; )
      {
         Image sofa;
         short imgId = CIRCLE20;
         sofa = sofaImages[imgId];
         g.drawImage(sofa, baseX + ballOffsetsA[i][0], baseY + ballOffsetsA[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         imgId = CIRCLE30;
         sofa = sofaImages[imgId];
         g.drawImage(sofa, baseX + ballOffsetsB[i][0], baseY + ballOffsetsB[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         imgId = CIRCLE40;
         sofa = sofaImages[imgId];
         g.drawImage(sofa, baseX + ballOffsetsC[i][0], baseY + ballOffsetsC[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         imgId = RECT20;
         sofa = sofaImages[imgId];
         g.drawImage(sofa, baseX + ballOffsetsD[i][0], baseY + ballOffsetsD[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
         imgId = RECT30;
         sofa = sofaImages[imgId];
         g.drawImage(sofa, baseX + ballOffsetsE[i][0], baseY + ballOffsetsE[i][1],
            Graphics.VCENTER | Graphics.HCENTER);
      }
   }
}
