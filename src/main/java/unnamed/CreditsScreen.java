/*
 * Shows a scrolling list of credit sections, each a heading over body text wrapped to the area
 * width less 40 px. onShow wraps every body into wrappedLines, which paint walks in step with
 * credits by the same index, so onShow has to run before the first paint; onEnter calls it after
 * setting the start position. Each paint draws only the lines inside a band of the area, then
 * moves the list up one pixel unless paused. Keys 17 and 20 and taps on region 2 open screen 2;
 * other taps toggle the pause.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CreditsScreen extends Screen {
   private int scrollY;
   private boolean paused = false;
   /**
    * Each row pairs a heading at index 0 with body text at index 1; onShow and paint read only
    * those two slots, and the row count sets how many sections scroll.
    */
   private String[][] credits = new String[][]{{"RESCUE HENS", "Version" + GameEngine.instance.version}, {"About and help", "Great game containing physical things. Beware her addictive. 2013 JAVA won awards for originality you Thailand hosted the World\'s Fair."}, {"Introduction", "Shoot the little hens from the ground. Avoid falling beside the nest, it will be the end of the game\r\n  + A yellow hens worth 200 points.\r\n  + A dark hens -500 points minus running.\r\n\r\nUse the crosshairs to shoot. Press the OK key or the 5 key to shoot."}, {"Sample Games 2010-2014", "Cracked:\nNova Crew\n\nModed and translated :\nExample Labs\n\nGraphics moded:\nPixel Crew\n\nMORE FREE NEW GAMES:\nfreeplay.\nexample\n\nFounded in 2010 from a division of Sample Holdings, Sample Games was born with the goal of providing gaming products and applications on mobile phones, Flash-based game, wap serve the entertainment needs of the Vietnamese people. With a constantly growing team of quality as well as quantity, Sample Games choose their own direction prior to the growing markets unit jump into the game, building game that is tied to cultural traditions, history society of Vietnam. So far, Sample Games has risen to become one of the game and provide top applications for the telecommunications company Carrier One in Vietnam, Carrier Two ...."}, {"Programming", "Alex Carter"}, {"Music", "Sam Lee"}, {"Graphics", "Jordan Miles\nChris Hale"}, {"QA manager", "Pat Morgan"}, {"Testers", "Robin Gray\nTaylor Brooks"}, {"Created", "Sample Games 2010-2014"}};
   /**
    * Null until onShow fills it with one array of wrapped lines per credits row.
    */
   private String[][] wrappedLines = null;
   private Image background;
   private Image backButton;

   public void onEnter() {
      // Starts 70 px below the area top, inside the drawn band that begins 30 px down, so the
      // first heading shows at once.
      this.scrollY = offsetY + 70;
      this.paused = false;
      // onShow runs before the images load, so wrappedLines exists even if loading fails; an
      // IOException leaves both images null.
      this.onShow();

      try {
         this.background = Image.createImage("/bg1.png");
         this.backButton = Image.createImage("/bt_back.png");
      } catch (IOException ignored) {
         ;
      }

   }

   public void onShow() {
      this.wrappedLines = new String[this.credits.length][];

      for(int i = 0; i < this.wrappedLines.length; ++i) {
         // With a 240 px wide area each body wraps to lines of at most 200 px.
         this.wrappedLines[i] = GameEngine.instance.mediumFont.wrapText(this.credits[i][1], areaWidth - 40);
      }

   }

   public void onKeyPressed(int key) {
      switch(key) {
      case 17:
      case 20:
         this.openScreen((short)2);
         break;
      case 18:
         this.paused = !this.paused;
      }

   }

   public void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      g.setClip(offsetX, offsetY, areaWidth, areaHeight);
      g.drawImage(this.background, offsetX, GameEngine.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
      // y advances after every heading and line whether or not it is drawn, so lines outside the
      // band still keep their places.
      int y = this.scrollY;

      for(int i = 0; i < this.credits.length; ++i) {
         // Only lines strictly between 30 px below the area top and 50 px above its bottom are
         // drawn; with offsetY 0 and areaHeight 320 that is y from 31 to 269.
         if(y > offsetY + 30 && y < offsetY + areaHeight - 50) {
            this.drawBigLabel(g, this.credits[i][0], offsetX + (areaWidth >> 1), y, 2, 13373781);
         }

         // A heading takes the big font height plus a 10 px gap.
         y += GameEngine.instance.bigFont.getHeight() + 10;

         for(int j = 0; j < this.wrappedLines[i].length; ++j) {
            if(y > offsetY + 30 && y < offsetY + areaHeight - 50) {
               this.drawLabel(g, this.wrappedLines[i][j], offsetX + (areaWidth >> 1), y, 2, 2099778);
            }

            y += GameEngine.instance.mediumFont.getHeight();
         }

         // One blank medium-font line separates sections.
         y += GameEngine.instance.mediumFont.getHeight();
      }

      if(!this.paused) {
         // After the loop y lies just past the last section; once that is above offsetY + 20 the
         // whole list has left the view, so scrollY restarts 20 px above the bottom. Otherwise it
         // drops one pixel per paint, so scroll speed follows the paint rate.
         if(y < offsetY + 20) {
            this.scrollY = offsetY + areaHeight - 20;
         } else {
            --this.scrollY;
         }
      }

      // 5 px in from the corner.
      g.drawImage(this.backButton, offsetX + areaWidth - 5, offsetY + areaHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
   }

   public void addRegions() {
      // Region 2 covers the 50 px corner under the back button. It is registered here because
      // GameEngine clears regions and then calls addRegions after onEnter and after a resize.
      RegionMap.addRegion(2, offsetX + areaWidth - 50, offsetY + areaHeight - 50, 50, 50);
   }

   public void onExit() {
      // GameEngine.unloadScreen calls this and then System.gc, so dropping these references lets
      // the wrapped text and images be collected.
      if(this.wrappedLines != null) {
         for(int i = 0; i < this.wrappedLines.length; ++i) {
            this.wrappedLines[i] = null;
         }
      }

      this.backButton = null;
      this.background = null;
      this.credits = null;
   }

   public void onCommand(int cmdId, int x, int y) {
      // A tap on region 2 acts like key 17; any other tap, including on no region (id -1), toggles
      // the pause.
      if(cmdId == 2) {
         this.onKeyPressed(17);
      } else {
         this.paused = !this.paused;
      }

   }
}
