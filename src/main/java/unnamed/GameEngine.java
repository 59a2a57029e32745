/*
 * Singleton that owns the current screen, fonts, save buffer and sound, and routes lifecycle,
 * input, tick and paint to the current screen. changeScreen and setScreen swap screens with
 * transitioning set, so update and paint return early until prepareScreen, onEnter and addRegions
 * have run. An overlay screen keeps a link to the screen under it, which paint draws first and
 * resize lays out first. Drags and releases are dropped when the screen mode differs from the one
 * seen at the press, so a press that changed screens does not also act on the new screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameEngine {
   public static int platform = 0;
   public static int deviceCode = 0;
   public static int screenWidth;
   public static int screenHeight;
   public static boolean useTouch = false;
   public static boolean letterKeys = false;
   /**
    * Set by the constructor; other classes reach the fonts, save buffer and current screen through
    * it.
    */
   public static GameEngine instance = null;
   public boolean running = true;
   public String userAgent = "VmE";
   public String version = "1.0";
   public Screen currentScreen = null;
   public Screen previousScreen = null;
   public RecordBuffer saveData = new RecordBuffer("CuuGa");
   public BitmapFont mediumFont = new BitmapFont("/font/medium.pak");
   public BitmapFont bigFont = new BitmapFont("/font/big.pak");
   /**
    * Mode of the screen that took the last press; starting at -3, a release or drag before any
    * press is dropped unless the screen's mode is -3.
    */
   private short lastScreenId = -3;
   private boolean transitioning = false;
   private long pointerDownTime = 0L;

   public GameEngine() {
      // Field initializers have already built the save buffer and both fonts when this runs; sound
      // starts disabled and the big font draws with a shadow.
      instance = this;
      SoundManager.instance = new SoundManager();
      SoundManager.instance.setEnabled(false);
      this.bigFont.useShadow = true;
   }

   public void shutdown() {
      // transitioning stays true afterwards, so update and paint do nothing after shutdown.
      this.transitioning = true;
      NumberPainter.releaseImage();
      RegionMap.dispose();
      unloadScreen();
      SoundManager.instance.releaseAll();
      SoundManager.instance = null;
      this.saveData.release();
      this.saveData = null;
   }

   private void unloadScreen() {
      // The overlay attached to the current screen gets onExit before the screen itself.
      if(instance != null && instance.currentScreen != null) {
         if(instance.currentScreen.overlayScreen != null) {
            (instance.currentScreen.overlayScreen).onExit();
         }

         instance.currentScreen.onExit();
         System.gc();
      }

   }

   public void changeScreen(short id, boolean overlay) {
      this.transitioning = true;
      // The old screen stays in previousScreen even after a non-overlay change has run its onExit.
      this.previousScreen = this.currentScreen;
      if(!overlay) {
         unloadScreen();
      }

      this.currentScreen = ScreenFactory.create(id);
      // If the factory returns null, transitioning stays true and update and paint keep returning
      // early.
      if(this.currentScreen != null) {
         // Ids 5 and 6 share mode 4, so mode checks such as the overlay in pause treat them
         // as one screen.
         if(id == 6 || id == 5) {
            id = 4;
         }

         this.currentScreen.mode = id;
         if(overlay) {
            // Links are set both ways: unloadScreen reaches the overlay through overlayScreen,
            // while paint and resize reach the screen beneath through previousScreen.
            this.previousScreen.overlayScreen = this.currentScreen;
            this.currentScreen.previousScreen = this.previousScreen;
         }

         // Keys and regions are cleared and layout is done before onEnter. addRegions runs last to
         // register tap regions.
         this.prepareScreen();
         this.currentScreen.onEnter();
         this.currentScreen.addRegions();
         this.transitioning = false;
      }
   }

   /**
    * Installs an existing screen object without setting its mode; passing false skips onEnter,
    * while keys and regions are still cleared, the screen relaid out and its regions added.
    */
   public void setScreen(Screen screen, boolean enterEnabled) {
      this.transitioning = true;
      this.previousScreen = this.currentScreen;
      this.currentScreen = screen;
      this.prepareScreen();
      if(enterEnabled) {
         screen.onEnter();
      }

      this.currentScreen.addRegions();
      this.transitioning = false;
   }

   private void prepareScreen() {
      KeyState.clearAll();
      RegionMap.clearAll();
      this.currentScreen.relayout();
      // Each screen change sets running back to true, undoing stop.
      this.running = true;
   }

   public void initDevice(boolean touch, String userAgent, int fireKeyCode, String version, boolean letterKeys) {
      useTouch = touch;
      this.version = version;
      GameEngine.letterKeys = letterKeys;
      // Lowercasing makes every substring check below case-insensitive.
      userAgent = userAgent.toLowerCase();
      this.userAgent = userAgent;
      if(fireKeyCode == -20) {
         platform = 5;
      }

      // Checks run in order and the first match wins. An agent matching none keeps platform at 0
      // or at the 5 set for fire key -20, while an empty agent resets it to 0.
      if(this.userAgent != null && this.userAgent.length() != 0) {
         if(this.userAgent.indexOf("nokia") != -1) {
            platform = 1;
         } else if(this.userAgent.indexOf("samsung") == -1 && this.userAgent.indexOf("s8300") == -1 && this.userAgent.indexOf("s5233") == -1) {
            if(this.userAgent.indexOf("sony") != -1) {
               platform = 2;
            } else if(this.userAgent.indexOf("rim") != -1) {
               platform = 3;
            } else if(this.userAgent.indexOf("sie-el71") != -1) {
               platform = 6;
            } else if(this.userAgent.indexOf("maui") != -1) {
               platform = 4;
               GameEngine.letterKeys = true;
            } else if(this.userAgent.indexOf("lg") != -1) {
               platform = 8;
            }
         } else {
            platform = 7;
         }
      } else {
         platform = 0;
      }

      // deviceCode is chosen from the same string, first match winning, so platform 4 gives 41
      // only if the first substring check did not match; NumberPainter loads after both codes are
      // set.
      if(this.userAgent.indexOf("nokiae63") != -1) {
         deviceCode = 21;
      } else if(platform == 4) {
         deviceCode = 41;
      } else if(this.userAgent.indexOf("nokiae61") != -1) {
         deviceCode = 22;
         GameEngine.letterKeys = true;
      } else if(this.userAgent.indexOf("gt-s3600i") != -1) {
         deviceCode = 42;
      }

      NumberPainter.loadImage();
   }

   public void setSize(int width, int height) {
      screenWidth = width;
      screenHeight = height;
      // Every size change from here restarts at screen 0 as a full, non-overlay change.
      this.changeScreen((short)0, false);
   }

   public void stop() {
      this.running = false;
   }

   public void keyPressed(int code) {
      // Records the mode at the press so keyReleased can drop a release meant for a previous
      // screen.
      this.lastScreenId = this.currentScreen.mode;
      this.currentScreen.onKeyPressed(KeyState.mapKey(code, (short)-2));
   }

   public void keyReleased(int code) {
      int action;
      if(this.lastScreenId != this.currentScreen.mode) {
         return;
      }

      action = KeyState.mapKey(code, (short)-3);
      this.currentScreen.onKeyReleased(action);
   }

   public void pointerPressed(int x, int y) {
      RegionMap.pointerDown = true;
      this.lastScreenId = this.currentScreen.mode;
      this.pointerDownTime = System.currentTimeMillis();
      // pressX and pressY hold the press point; pointerReleased measures movement from them.
      RegionMap.pressX = x;
      RegionMap.lastX = x;
      RegionMap.pressY = y;
      RegionMap.lastY = y;
      RegionMap.pressedId = RegionMap.findRegion(x, y);
      this.currentScreen.onPointerPressed(RegionMap.pressedId, x, y);
   }

   public void pointerDragged(int x, int y) {
      if(this.lastScreenId != this.currentScreen.mode) {
         return;
      }
      RegionMap.lastX = x;
      RegionMap.lastY = y;
      this.currentScreen.onPointerDragged(x, y);
   }

   public void pointerReleased(int x, int y) {
      RegionMap.pointerDown = false;
      RegionMap.releaseX = x;
      RegionMap.lastX = x;
      RegionMap.releaseY = y;
      RegionMap.lastY = y;
      if(this.lastScreenId != this.currentScreen.mode) {
         return;
      }
      RegionMap.releasedId = RegionMap.findRegion(x, y);
      // Absolute distances from the press point decide tap versus drag.
      int dx = x - RegionMap.pressX;
      if(dx < 0) {
         dx = -dx;
      }
      int dy = y - RegionMap.pressY;
      if(dy < 0) {
         dy = -dy;
      }
      // Milliseconds since pointerPressed, passed to onViewChanged.
      RegionMap.pressDuration = (int)(System.currentTimeMillis() - this.pointerDownTime);
      // a tap: released on the same region it was pressed on, or barely moved outside any region
      if(RegionMap.releasedId == RegionMap.pressedId && (RegionMap.releasedId != -1 || RegionMap.releasedId == -1 && dx <= 1 && dy <= 1)) {
         this.currentScreen.onCommand(RegionMap.releasedId, x, y);
         RegionMap.selectedId = RegionMap.releasedId;
      } else if(dx > 1 || dy > 1) {
         this.currentScreen.onViewChanged(RegionMap.releasedId, x, y, RegionMap.pressDuration, RegionMap.pressX, RegionMap.pressY);
      }
      // onPointerReleased runs in every case that passes the mode check.
      this.currentScreen.onPointerReleased(RegionMap.releasedId, x, y);
   }

   public void update() {
      if(this.transitioning) {
         return;
      }
      // Key states advance before the screen ticks, so onTick sees this frame's keys.
      KeyState.tickAll();
      this.currentScreen.onTick();
   }

   public void resize(int width, int height) {
      screenWidth = width;
      screenHeight = height;
      if(this.currentScreen != null) {
         // The underlying screen is laid out first. Regions are cleared after each onShow, so only
         // those the current screen registers in addRegions remain.
         if(this.currentScreen.previousScreen != null) {
            this.currentScreen.previousScreen.relayout();
            this.currentScreen.previousScreen.onShow();
         }
         // Without this clear the screen beneath would keep regions its onShow registered.
         RegionMap.clearAll();
         this.currentScreen.relayout();
         this.currentScreen.onShow();
         // Cleared again after the current onShow, so only regions from addRegions are left.
         RegionMap.clearAll();
         this.currentScreen.addRegions();
      }
   }

   public void pause() {
      if(SoundManager.instance != null) {
         SoundManager.instance.stopAll();
      }
      // Sound always stops. Screens in mode 4 also open overlay 3, so play comes back paused.
      if(!this.transitioning && this.currentScreen.mode == 4) {
         // openOverlay keeps the mode 4 screen under the new overlay.
         this.currentScreen.openOverlay((short)3);
      }
   }

   public void resumeAudio() {
      // Skips mode 3, the overlay opened by pause, and mode 9, which MainMenu opens after
      // stopping all sound.
      if(this.currentScreen.mode != 3 && this.currentScreen.mode != 9 && SoundManager.instance != null) {
         SoundManager.instance.resumeSound();
      }
   }

   public void paint(Graphics g) {
      if(this.transitioning) {
         return;
      }
      // The screen beneath is painted first so the overlay draws over it.
      if(this.currentScreen.previousScreen != null) {
         this.currentScreen.previousScreen.paint(g);
      }
      this.currentScreen.paint(g);
   }
}
