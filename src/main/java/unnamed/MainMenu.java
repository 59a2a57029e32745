/*
 * Main menu of image entries taken from menuKeys, with a focus frame, sound icon and slide-in
 * animation. When no saved game can be continued, hiddenCount is 1 and the first entry is neither
 * drawn nor counted, so row i shows image i + hiddenCount and activateSelected maps rows back to
 * actions with the same shift. onEnter sets itemCount before calling onShow, which computes
 * menuTop from it. Keys and taps both move the static selectedIndex, which keeps its value across
 * menu instances.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu extends Screen {
   /**
    * When false, onEnter drops one key, so the action list below has no entry that stops sound and
    * opens screen 9.
    */
   public static boolean fullVersion = false;
   private String[] menuKeys = new String[]{"m_choitiep", "m_choi", "m_amthanh", "m_diemcao", "m_gamekhac", "m_gioithieu", "m_thoat"};
   private Image background;
   private Image focusImage;
   private Image soundIcon;
   private Image boardImage;
   private Image[] itemImages = new Image[this.menuKeys.length];
   /**
    * Static, so the selection survives leaving and re-entering the menu.
    */
   private static byte selectedIndex = 0;
   private int itemHeight = 27;
   private int itemCount = 0;
   private int menuTop = 130;
   // 1 when the "continue" entry is hidden because there is no game to resume
   private int hiddenCount = 0;
   private int slideOffset;

   public void onEnter() {
      if(!fullVersion) {
         this.menuKeys = new String[]{"m_choitiep", "m_choi", "m_amthanh", "m_diemcao", "m_gioithieu", "m_thoat"};
      }

      // Rows start a full area height below their place and slide up in onTick.
      this.slideOffset = areaHeight;

      try {
         this.background = Image.createImage("/menu.png");
         this.focusImage = Image.createImage("/focusmenu.png");
         this.soundIcon = Image.createImage("/iSou.png");
         this.boardImage = Image.createImage("/m_board.png");
         if(!this.canContinue()) {
            this.hiddenCount = 1;
         }

         // Six keys with hiddenCount 1 give five rows.
         this.itemCount = this.menuKeys.length - this.hiddenCount;
         this.onShow();

         for(int e = 0; e < this.menuKeys.length; ++e) {
            this.itemImages[e] = Image.createImage("/" + this.menuKeys[e] + ".png");
         }

         // A loop count of -1 makes an MMAPI player repeat until stopped; playSound only starts it
         // while sound is enabled.
         super.sound.playSound(0, -1);
      } catch (IOException ignored) {
         ;
      }

   }

   private boolean canContinue() {
      RecordBuffer saveData = GameEngine.instance.saveData;
      // Continue is offered only when the record opens, the status after the read is non-zero and
      // the boolean read is false.
      if(saveData.open(false)) {
         boolean data = saveData.readBoolean();
         byte status = saveData.getStatus();
         if(status == 0) {
            return false;
         }

         return !data;
      } else {
         return false;
      }
   }

   public void onExit() {
      this.background = null;

      for(int i = 0; i < this.itemImages.length; ++i) {
         this.itemImages[i] = null;
      }

      this.itemImages = null;
      this.background = null;
      this.focusImage = null;
      this.soundIcon = null;
      this.boardImage = null;
      this.menuKeys = null;
   }

   public void onShow() {
      if(GameEngine.screenHeight <= 240) {
         this.itemHeight = 27;
      }

      // Puts the bottom of the list 10 px above the screen bottom less offsetY; with screenHeight
      // 320, offsetY 0 and five rows of 27, menuTop is 320 - 135 - 10 = 175.
      this.menuTop = GameEngine.screenHeight - offsetY - this.itemCount * this.itemHeight - 10;
   }

   public void onPointerPressed(int id, int x, int y) {
      // Only x from 150 px past offsetX to the right edge counts; with menuTop 175, y 230 gives
      // (230 - 175) / 27 = row 2. Tapping the selected row activates it, and y on the bottom edge
      // gives row itemCount, which is ignored.
      if(x >= offsetX + 150 && x <= offsetX + areaWidth && y >= this.menuTop && y <= this.menuTop + this.itemCount * this.itemHeight) {
         int index = (y - this.menuTop) / this.itemHeight;
         if(index == selectedIndex) {
            this.onKeyPressed(18);
         } else if(index < this.itemCount) {
            selectedIndex = (byte)index;
         }

      }
   }

   public void onTick() {
      if(this.slideOffset > 0) {
         // Eases in by (offset + 8) / 8 per tick, e.g. 320 drops to 279; any offset from 1 up
         // loses at least 1 and never more than itself, so it ends at exactly 0.
         this.slideOffset -= this.slideOffset - 0 + 8 >> 3;
      }

   }

   public void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      g.setClip(offsetX, offsetY, areaWidth, areaHeight);
      g.drawImage(this.background, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

      for(int i = 0; i < this.itemCount; ++i) {
         int ix = offsetX + areaWidth - 50;
         int iy = this.menuTop + i * this.itemHeight + (this.itemHeight >> 1) + this.slideOffset;
         g.drawImage(this.boardImage, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
         // Images are indexed past the hidden entry so row 0 shows the second image when continue
         // is hidden.
         g.drawImage(this.itemImages[i + this.hiddenCount], ix, iy, Graphics.HCENTER | Graphics.VCENTER);
      }

      if(super.sound.isEnabled()) {
         // The sound key sits at index 2, so its row is 2 - hiddenCount.
         g.drawImage(this.soundIcon, offsetX + areaWidth - 50 - 45 - 20, this.menuTop + (1 + (1 - this.hiddenCount)) * this.itemHeight + (this.itemHeight >> 1) + this.slideOffset, Graphics.VCENTER | Graphics.LEFT);
      }

      // Drawn last so the focus frame sits over the selected row.
      g.drawImage(this.focusImage, offsetX + areaWidth - 50, this.menuTop + selectedIndex * this.itemHeight + (this.itemHeight >> 1) + this.slideOffset, Graphics.HCENTER | Graphics.VCENTER);
   }

   public void onKeyPressed(int key) {
      switch(key) {
      case 12:
         if(selectedIndex > 0) {
            --selectedIndex;
         } else {
            // Up from the first row wraps to the last; down from the last wraps to the first.
            selectedIndex = (byte)(this.itemCount - 1);
         }
         break;
      case 13:
         if(selectedIndex < this.itemCount - 1) {
            ++selectedIndex;
         } else {
            selectedIndex = 0;
         }
         break;
      case 18:
         if(selectedIndex >= 0) {
            this.activateSelected();
         }
      }

   }

   private void activateSelected() {
      if(fullVersion) {
         // Row 0 continues only when nothing is hidden; otherwise every later entry sits at its
         // key position minus hiddenCount, so with hiddenCount 1 row 0 opens screen 14 and starts
         // a countdown of 5, and row 1 toggles sound.
         if(selectedIndex == 0 && this.hiddenCount == 0) {
            this.openScreen((short)13);
         } else if(selectedIndex == 0 + (1 - this.hiddenCount)) {
            this.openScreen((short)14);
            ((AboutScreen)GameEngine.instance.currentScreen).startCountdown((short)5);
         } else if(selectedIndex == 1 + (1 - this.hiddenCount)) {
            super.sound.toggleSound(true);
         } else if(selectedIndex == 2 + (1 - this.hiddenCount)) {
            this.openScreen((short)8);
         } else if(selectedIndex == 3 + (1 - this.hiddenCount)) {
            super.sound.stopAll();
            this.openScreen((short)9);
         } else if(selectedIndex == 4 + (1 - this.hiddenCount)) {
            this.openScreen((short)10);
         } else if(selectedIndex == 5 + (1 - this.hiddenCount)) {
            this.exitApp();
         }
      } else if(selectedIndex == 0 && this.hiddenCount == 0) {
         this.openScreen((short)13);
      } else if(selectedIndex == 0 + (1 - this.hiddenCount)) {
         this.openScreen((short)14);
         ((AboutScreen)GameEngine.instance.currentScreen).startCountdown((short)5);
      } else if(selectedIndex == 1 + (1 - this.hiddenCount)) {
         super.sound.toggleSound(true);
      } else if(selectedIndex == 2 + (1 - this.hiddenCount)) {
         this.openScreen((short)8);
      } else if(selectedIndex == 3 + (1 - this.hiddenCount)) {
         this.openScreen((short)10);
      } else if(selectedIndex == 4 + (1 - this.hiddenCount)) {
         this.exitApp();
      }

   }
}
