/*
 * Runs one level of a physics game. It reads a World from a level resource, sorts the world's
 * bodies by shape index into targets, removable bodies, crates, decorations and home points, and
 * then advances and draws that state. The host calls startLevel, then update and render
 * repeatedly; render draws with the offsets the latest update computed. Player input removes
 * removable bodies at the key-driven cursor or under a pointer, and each removal brings the next
 * win/loss check forward. Camera state has a target, set by input and centerView, and a current
 * position that smoothCamera eases toward inside the viewport given to setViewport.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LevelScene {
   /**
    * True from the end of startLevel until update decides a win or loss, or release runs.
    * Selection, picking and removal do nothing while it is false.
    */
   public boolean running = false;
   /**
    * Physics world loaded by loadPhysics. Body positions and joint anchors are fixed point with 12
    * fraction bits, so a right shift by 12 gives level pixels.
    */
   private World world;
   private int offsetX;
   private int offsetY;
   public boolean won;
   public boolean lost;
   /**
    * Pre-rotated images per shape index. Each non-null entry holds the eight frames built by
    * loadUnitImages. setupBodies sizes the array to the largest shape index in the world plus one.
    */
   private Image[][] unitImages;
   /**
    * Shape-index lists, one per role, that setupBodies and removeBody use to sort bodies.
    * setupBodies replaces a null list with an empty array, so the contains checks never see null.
    */
   private int[] removableTypes;
   private int[] henTypes;
   private int[] darkHenTypes;
   private int[] fixedTypes;
   private int[] homeTypes;
   /**
    * Role vectors filled by setupBodies and pruned by removeBody. startLevel and release empty
    * them in place, and startLevel reuses them instead of allocating new ones.
    */
   private Vector removables;
   private Vector targets;
   private Vector crates;
   private Vector decorations;
   /**
    * Position of selectedBody in removables, or -1 when there is none. dropSelected acts only when
    * it lies inside the removables vector.
    */
   private int selectedIndex;
   private Body selectedBody;
   /**
    * Cursor in level pixels. The move methods clamp it to 0..297 horizontally and 0..320
    * vertically, the same size the camera clamps use.
    */
   public int cursorX;
   public int cursorY;
   /**
    * Target count right after setup. A level that began with one or two targets is lost as soon as
    * any target disappears, while a larger level tolerates losses.
    */
   private int initialTargetCount;
   /**
    * Targets found inside a home area at the last check. A timeout is a win only when this is at
    * least one and the level began with more than two targets.
    */
   private int remainingTargets;
   /**
    * Crates inside a home area, frozen at the moment of a win so countCratesInTarget keeps
    * reporting that value afterwards.
    */
   private int cratesInTarget;
   /**
    * Update calls left before the next win/loss check. It is 0 after setup, 161 normally, 20 after
    * a removal, and 10 while every target is home but not all pass isResting.
    */
   private int updateTimer;
   /**
    * Starts at 23, so the countdown drops once per 24 update calls that do not run a check.
    */
   private int phaseTimer;
   /**
    * Starts at 60 in startLevel. When it is already zero and the phase timer expires again, the
    * level ends.
    */
   public int countdown;
   /**
    * Static, so every instance shares it. startLevel clamps it to 1..40, and both configureLevel
    * and the background choice read it.
    */
   public static int currentLevel;
   /**
    * Home points in level pixels, one per home-type body. Each point defines an area 80 pixels
    * wide and 40 tall whose bottom edge lies on the point.
    */
   private int[] pointX;
   private int[] pointY;
   private int pointCount;
   /**
    * Animation step (0 to 2) for targets and its delay counter. Both advance inside render, not
    * update.
    */
   private int targetFrame;
   private int targetFrameTimer;
   /**
    * Same pair for crates, which rest longer on step 0 than targets do.
    */
   private int crateFrame;
   private int crateFrameTimer;
   /**
    * Chooses the draw helpers that shift non-square images on quarter turns, for decorations,
    * removables, crates and targets alike.
    */
   private boolean highQuality;
   private boolean showRopes;
   /**
    * Joints drawn as ropes. removeBody sets an entry to null once the world no longer holds that
    * joint, and render skips null entries.
    */
   private Joint[] ropes;
   private int ropeCount;
   /**
    * Short animation shown at the point of the last removal. Its position is copied from the
    * cursor by startMarker.
    */
   private boolean showMarker;
   private int markerX;
   private int markerY;
   private int markerFrame;
   private int markerTimer;
   /**
    * Passes left through the three marker images. startMarker sets one pass.
    */
   private int markerRepeats;
   private Image background;
   /**
    * Set after a removal. findNearestTarget clears it once it finds a target to follow, and then
    * sets hintActive and hintBody.
    */
   private boolean waitingForHint;
   private boolean hintActive;
   private Body hintBody;
   /**
    * Stepping updates left before the next hint search. The value 2 gives one search on every
    * third such update.
    */
   private int hintDelay;
   public boolean dragging;
   /**
    * Current camera shift in pixels, which render uses through offsetX and offsetY. On an axis
    * where the level is larger than the view it stays between -(size - view) and 0. On an axis
    * where the level fits it holds a positive centring offset.
    */
   private int camX;
   private int camY;
   /**
    * Camera position wanted by centerView, flick and setViewport, which smoothCamera eases camX
    * and camY toward.
    */
   private int targetCamX;
   private int targetCamY;
   /**
    * Screen position and size of the viewport last passed to setViewport.
    */
   private int originX;
   private int originY;
   private int viewWidth;
   private int viewHeight;
   /**
    * Pointer position at the previous drag event, so each dragTo applies only the movement since
    * then.
    */
   private int dragStartX;
   private int dragStartY;
   /**
    * True when the viewport is at least 297 wide (or 320 tall). The camera is then held at a
    * centring offset on that axis, and drags, flicks and centring leave it alone.
    */
   private boolean fitsWidth;
   private boolean fitsHeight;
   /**
    * Images shared by all instances, loaded by loadSharedImages and cleared by
    * releaseSharedImages. Each frames array is indexed first by animation step 0 to 2 and then by
    * one of eight rotation frames.
    */
   public static Image frontPost;
   public static Image backPost;
   public static Image[][] typeAFrames;
   public static Image[][] typeBFrames;
   public static Image[][] typeCFrames;
   public static Image[][] crateAFrames;
   public static Image[][] crateBFrames;
   public static Image[][] crateCFrames;
   public static Image[] markerImages;
   public static Image focusImage;
   
   /**
    * The viewport and camera start at zero, so camera clamping before the first setViewport works
    * against a zero-sized view.
    */
   public LevelScene(boolean highQuality) {
      this.highQuality = false;
      this.dragging = false;
      this.camX = this.camY = 0;
      this.targetCamX = this.targetCamY = 0;
      this.originX = this.originY = this.viewWidth = this.viewHeight = 0;
      this.dragStartX = this.dragStartY = 0;
      this.fitsWidth = this.fitsHeight = false;
      this.highQuality = highQuality;
   }
   
   /**
    * The order of steps matters. The world must be loaded before setupBodies reads its bodies.
    * setupBodies must run before loadUnitImages, because it allocates unitImages and
    * loadUnitImages skips silently without it. buildRopes must follow setupBodies. Every branch
    * uses home type 8, target types among 0 to 2 and crate types among 3 to 5, matching the shape
    * indexes that render animates.
    */
   private final void configureLevel() {
      this.loadPhysics("/world/" + currentLevel + ".phy");
      if(currentLevel == 1) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{9}, new int[0], new int[0]);
         this.loadUnitImages(9, "recSof50x10");
         // A type's sprites go to ImageTransform.scaleSprites only after loadUnitImages has filled
         // that type.
         ImageTransform.scaleSprites(9, 1.0D, 1.5D, this.world);
      } else if(currentLevel == 2) {
         this.setupBodies(new int[]{1}, new int[]{8}, new int[]{9, 10}, new int[]{11, 12, 13}, new int[0]);
         this.loadUnitImages(9, "recSof50x10");
         this.loadUnitImages(10, "cirSof20x20");
         this.loadUnitImages(11, "recHar70x10_rock");
         this.loadUnitImages(12, "recHar10x20_rock");
         this.loadUnitImages(13, "triHar20x20_rock");
         ImageTransform.scaleSprites(9, 1.0D, 1.5D, this.world);
      } else if(currentLevel == 3) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{9, 10, 11, 12}, new int[]{13}, new int[0]);
         this.loadUnitImages(9, "cirSof30x30");
         this.loadUnitImages(10, "recSof60x10");
         this.loadUnitImages(11, "recSof80x10");
         this.loadUnitImages(12, "recSof30x30");
         this.loadUnitImages(13, "recHar80x10_rock");
      } else if(currentLevel == 4) {
         this.setupBodies(new int[]{2}, new int[]{8}, new int[]{10}, new int[]{9}, new int[0]);
         this.loadUnitImages(9, "cirHar10x10_rock");
         this.loadUnitImages(10, "recSof40x10");
         // Only level 4 calls accelerate on a body during setup, here body 0, before its ropes are
         // collected.
         this.world.getBody(0).accelerate(new Vec2(16777216, 0));
         this.buildRopes();
         ImageTransform.scaleSprites(10, 1.3D, 1.0D, this.world);
      } else if(currentLevel == 5) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10, 11, 12}, new int[0], new int[]{3, 4, 5});
         this.loadUnitImages(9, "recSof20x10");
         this.loadUnitImages(10, "recSof60x10");
         this.loadUnitImages(11, "triSof35x35");
         this.loadUnitImages(12, "triSof15x15");
         ImageTransform.scaleSprites(10, 1.0D, 1.1D, this.world);
      } else if(currentLevel == 6) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10}, new int[]{11, 12, 13, 14}, new int[0]);
         this.loadUnitImages(9, "cirSof20x20");
         this.loadUnitImages(10, "recSof20x10");
         this.loadUnitImages(11, "recHar30x10");
         this.loadUnitImages(12, "recHar10x10");
         this.loadUnitImages(13, "recHar70x10_rock");
         this.loadUnitImages(14, "triHar20x20_rock");
         ImageTransform.scaleSprites(10, 1.0D, 1.3D, this.world);
      } else if(currentLevel == 7) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{10, 12}, new int[]{9, 11}, new int[0]);
         this.loadUnitImages(9, "cirHar10x10_rock");
         this.loadUnitImages(10, "cirSof20x20");
         this.loadUnitImages(11, "recHar90x10");
         this.loadUnitImages(12, "recSof30x10");
         this.buildRopes();
         ImageTransform.scaleSprites(12, 1.0D, 1.2D, this.world);
      } else if(currentLevel == 8) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{9}, new int[0], new int[]{3, 4, 5});
         this.loadUnitImages(9, "recSof40x10");
         ImageTransform.scaleSprites(9, 1.0D, 1.3D, this.world);
      } else if(currentLevel == 9) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10, 12}, new int[]{11, 13}, new int[0]);
         this.loadUnitImages(9, "recSof90x10");
         this.loadUnitImages(10, "cirSof20x20");
         this.loadUnitImages(11, "recHar30x10_rock");
         this.loadUnitImages(12, "recSof20x20");
         this.loadUnitImages(13, "cirHar10x10");
      } else if(currentLevel == 10) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{11, 13}, new int[]{9, 10, 12}, new int[0]);
         this.loadUnitImages(9, "triHar30x30_rock");
         this.loadUnitImages(10, "recHar30x30_rock");
         this.loadUnitImages(11, "recSof20x20");
         this.loadUnitImages(12, "recHar70x10");
         this.loadUnitImages(13, "recSof20x20");
         this.buildRopes();
      } else if(currentLevel == 11) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10}, new int[]{11}, new int[0]);
         this.loadUnitImages(9, "triSof35x35");
         this.loadUnitImages(10, "recSof30x10");
         this.loadUnitImages(11, "recHar30x10_rock");
         ImageTransform.scaleSprites(10, 1.0D, 1.3D, this.world);
      } else if(currentLevel == 12) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 11}, new int[]{10, 12, 13}, new int[0]);
         this.loadUnitImages(9, "recSof30x30");
         this.loadUnitImages(10, "recHar30x30_rock");
         this.loadUnitImages(11, "cirSof20x20");
         this.loadUnitImages(12, "recHar60x10");
         this.loadUnitImages(13, "triHar30x30_rock");
      } else if(currentLevel == 13) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{10, 12, 15}, new int[]{9, 11, 13, 14}, new int[]{3, 4});
         this.loadUnitImages(9, "recHar80x10");
         this.loadUnitImages(10, "cirSof20x20");
         this.loadUnitImages(11, "triHar30x30_rock");
         this.loadUnitImages(12, "recSof50x10");
         this.loadUnitImages(13, "recHar80x10_rock");
         this.loadUnitImages(14, "cirHar40x40");
         this.loadUnitImages(15, "recSof30x10");
         ImageTransform.scaleSprites(12, 1.0D, 1.3D, this.world);
         ImageTransform.scaleSprites(15, 1.0D, 1.3D, this.world);
      } else if(currentLevel == 14) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{10}, new int[]{9}, new int[0]);
         this.loadUnitImages(9, "recHar90x10_rock");
         this.loadUnitImages(10, "cirSof20x20");
         // Levels 14, 24 and 31 replace the cursor start that setupBodies took from the first
         // removable body.
         this.cursorX = 148;
         this.cursorY = this.originY + 280;
      } else if(currentLevel == 15) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{12, 13, 14, 16}, new int[]{9, 10, 11, 15}, new int[0]);
         this.loadUnitImages(9, "triHar30x30_rock");
         this.loadUnitImages(10, "recHar70x10_rock");
         this.loadUnitImages(11, "recHar80x10");
         this.loadUnitImages(12, "recSof90x10");
         this.loadUnitImages(13, "recSof40x10");
         this.loadUnitImages(14, "cirSof40x40");
         this.loadUnitImages(15, "cirHar30x30");
         this.loadUnitImages(16, "recSof20x20");
      } else if(currentLevel == 16) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{9}, new int[0], new int[0]);
         this.loadUnitImages(9, "recSof30x30");
         this.buildRopes();
      } else if(currentLevel == 17) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{9, 10, 11, 12, 13}, new int[0], new int[]{3, 4});
         this.loadUnitImages(9, "recSof70x10");
         this.loadUnitImages(10, "triSof30x30");
         this.loadUnitImages(11, "recSof30x30");
         this.loadUnitImages(12, "recSof20x20");
         this.loadUnitImages(13, "cirSof30x30");
      } else if(currentLevel == 18) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{11, 12}, new int[]{9, 10}, new int[0]);
         this.loadUnitImages(9, "recHar80x10_rock");
         this.loadUnitImages(10, "triHar30x30_rock");
         this.loadUnitImages(11, "triSof30x30");
         this.loadUnitImages(12, "recSof30x10");
         ImageTransform.scaleSprites(12, 1.0D, 1.3D, this.world);
      } else if(currentLevel == 19) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{10}, new int[]{9, 11}, new int[0]);
         this.loadUnitImages(9, "triHar30x30_rock");
         this.loadUnitImages(10, "recSof50x10");
         this.loadUnitImages(11, "recHar50x10");
         ImageTransform.scaleSprites(10, 1.0D, 1.2D, this.world);
      } else if(currentLevel == 20) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{9, 10}, new int[]{11}, new int[0]);
         this.loadUnitImages(9, "recSof30x30");
         this.loadUnitImages(10, "cirSof30x30");
         this.loadUnitImages(11, "recHar80x10");
      } else if(currentLevel == 21) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10, 11, 12, 13}, new int[0], new int[0]);
         this.loadUnitImages(9, "triSof30x30");
         this.loadUnitImages(10, "recSof30x30");
         this.loadUnitImages(11, "recSof50x10");
         this.loadUnitImages(12, "cirSof40x40");
         this.loadUnitImages(13, "recSof20x10");
         ImageTransform.scaleSprites(13, 1.0D, 1.3D, this.world);
      } else if(currentLevel == 22) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10}, new int[]{11}, new int[]{3, 4, 5});
         this.loadUnitImages(9, "recSof80x10");
         this.loadUnitImages(10, "recSof30x10");
         this.loadUnitImages(11, "cirHar30x30");
         this.buildRopes();
      } else if(currentLevel == 23) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9}, new int[0], new int[0]);
         this.loadUnitImages(9, "recSof30x30");
      } else if(currentLevel == 24) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{10, 11, 12, 13}, new int[]{9, 14, 15}, new int[0]);
         this.loadUnitImages(9, "triHar30x30_rock");
         this.loadUnitImages(10, "triSof30x30");
         this.loadUnitImages(11, "recSof30x30");
         this.loadUnitImages(12, "cirSof20x20");
         this.loadUnitImages(13, "recSof40x10");
         this.loadUnitImages(14, "recHar60x10");
         this.loadUnitImages(15, "triHar15x15");
         this.buildRopes();
         this.cursorX = this.originX + 73;
         this.cursorY = this.originY + 210;
      } else if(currentLevel == 25) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{12, 13, 15, 16}, new int[]{9, 10, 11, 14}, new int[0]);
         this.loadUnitImages(9, "recHar30x30_rock");
         this.loadUnitImages(10, "cirHar40x40_rock");
         this.loadUnitImages(11, "recHar80x10_rock");
         this.loadUnitImages(12, "recSof30x30");
         this.loadUnitImages(13, "recSof50x10");
         this.loadUnitImages(14, "recHar50x10");
         this.loadUnitImages(15, "cirSof30x30");
         this.loadUnitImages(16, "triSof20x20");
         this.buildRopes();
      } else if(currentLevel == 26) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{9, 10, 11, 12}, new int[]{13, 14, 15}, new int[0]);
         this.loadUnitImages(9, "recSof80x10");
         this.loadUnitImages(10, "recSof40x10");
         this.loadUnitImages(11, "cirSof40x40");
         this.loadUnitImages(12, "recSof20x20");
         this.loadUnitImages(13, "recHar70x10_rock");
         this.loadUnitImages(14, "recHar90x10");
         this.loadUnitImages(15, "triHar20x20");
      } else if(currentLevel == 27) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{11, 12, 13}, new int[]{9, 10}, new int[]{3});
         this.loadUnitImages(9, "recHar80x10_rock");
         this.loadUnitImages(10, "recHar80x10");
         this.loadUnitImages(11, "cirSof40x40");
         this.loadUnitImages(12, "triSof30x30");
         this.loadUnitImages(13, "recSof40x10");
      } else if(currentLevel == 28) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{9, 11, 13}, new int[]{10, 12}, new int[0]);
         this.loadUnitImages(9, "cirSof30x30");
         this.loadUnitImages(10, "cirHar30x30");
         this.loadUnitImages(11, "recSof30x10");
         this.loadUnitImages(12, "triHar30x30_rock");
         this.loadUnitImages(13, "recSof90x10");
      } else if(currentLevel == 29) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{12, 13}, new int[]{9, 10, 11, 14}, new int[]{3});
         this.loadUnitImages(9, "recHar50x10_rock");
         this.loadUnitImages(10, "recHar30x30_rock");
         this.loadUnitImages(11, "recHar80x10");
         this.loadUnitImages(12, "recSof80x10");
         this.loadUnitImages(13, "recSof30x30");
         this.loadUnitImages(14, "cirHar40x40");
      } else if(currentLevel == 30) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{14, 15}, new int[]{9, 10, 11, 12, 13}, new int[0]);
         this.loadUnitImages(9, "recHar30x30_rock");
         this.loadUnitImages(10, "triHar30x30_rock");
         this.loadUnitImages(11, "recHar20x10_rock");
         this.loadUnitImages(12, "recHar30x30");
         this.loadUnitImages(13, "recHar40x10");
         this.loadUnitImages(14, "recSof30x30");
         this.loadUnitImages(15, "triSof30x30");
      } else if(currentLevel == 31) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10}, new int[0], new int[]{3});
         this.loadUnitImages(9, "triSof30x30");
         this.loadUnitImages(10, "recSof30x30");
         this.cursorX = this.originX + 200;
         this.cursorY = this.originY + 160;
      } else if(currentLevel == 32) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10, 11, 12, 13}, new int[]{14, 15}, new int[0]);
         this.loadUnitImages(9, "recSof80x10");
         this.loadUnitImages(10, "recSof20x20");
         this.loadUnitImages(11, "recSof40x10");
         this.loadUnitImages(12, "cirSof40x40");
         this.loadUnitImages(13, "cirSof20x20");
         this.loadUnitImages(14, "recHar90x10");
         this.loadUnitImages(15, "recHar20x10_rock");
         this.buildRopes();
      } else if(currentLevel == 33) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10, 11}, new int[0], new int[]{3, 4, 5});
         this.loadUnitImages(9, "recSof80x10");
         this.loadUnitImages(10, "recSof70x10");
         this.loadUnitImages(11, "recSof30x10");
      } else if(currentLevel == 34) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9}, new int[0], new int[0]);
         this.loadUnitImages(9, "recSof30x30");
      } else if(currentLevel == 35) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{9, 10, 11}, new int[]{12, 13, 14, 15, 16}, new int[0]);
         this.loadUnitImages(9, "recSof30x30");
         this.loadUnitImages(10, "recSof80x10");
         this.loadUnitImages(11, "cirSof20x20");
         this.loadUnitImages(12, "recHar30x30");
         this.loadUnitImages(13, "recHar80x10");
         this.loadUnitImages(14, "recHar50x10");
         this.loadUnitImages(15, "cirHar10x10_rock");
         this.loadUnitImages(16, "cirHar40x40");
         this.buildRopes();
      } else if(currentLevel == 36) {
         this.setupBodies(new int[]{0}, new int[]{8}, new int[]{9, 10, 11}, new int[]{12, 13, 14, 15}, new int[0]);
         this.loadUnitImages(9, "recSof90x10");
         this.loadUnitImages(10, "recSof30x10");
         this.loadUnitImages(11, "cirSof30x30");
         this.loadUnitImages(12, "cirHar30x30");
         this.loadUnitImages(13, "recHar90x10");
         this.loadUnitImages(14, "recHar20x10");
         this.loadUnitImages(15, "recHar30x10_rock");
      } else if(currentLevel == 37) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10}, new int[]{11, 12}, new int[0]);
         this.loadUnitImages(9, "recSof90x10");
         this.loadUnitImages(10, "recSof60x10");
         this.loadUnitImages(11, "recHar60x10");
         this.loadUnitImages(12, "recHar70x10_rock");
      } else if(currentLevel == 38) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10}, new int[]{11}, new int[]{3, 4, 5});
         this.loadUnitImages(9, "recSof70x10");
         this.loadUnitImages(10, "recSof40x10");
         this.loadUnitImages(11, "recHar70x10_rock");
      } else if(currentLevel == 39) {
         this.setupBodies(new int[]{0, 1, 2}, new int[]{8}, new int[]{9, 10, 11}, new int[]{12, 13, 14, 15}, new int[0]);
         this.loadUnitImages(9, "cirSof30x30");
         this.loadUnitImages(10, "recSof60x10");
         this.loadUnitImages(11, "recSof50x10");
         this.loadUnitImages(12, "triHar20x20");
         this.loadUnitImages(13, "recHar20x20");
         this.loadUnitImages(14, "recHar60x10");
         this.loadUnitImages(15, "recHar90x10_rock");
      } else if(currentLevel == 40) {
         this.setupBodies(new int[]{0, 1}, new int[]{8}, new int[]{9, 10}, new int[]{11}, new int[0]);
         this.loadUnitImages(9, "recSof20x20");
         this.loadUnitImages(10, "recSof50x10");
         this.loadUnitImages(11, "cirHar20x20_rock");
      }
   }
   
   /**
    * Resets every per-level field and rebuilds the level. running stays false during the rebuild,
    * so input and removals are ignored until the level is fully loaded.
    */
   public final void startLevel(int level) {
      this.running = false;
      // Vectors are created on first use only; later levels clear and refill the same objects.
      if(this.removables == null) {
         this.removables = new Vector();
      } else {
         this.removables.removeAllElements();
      }

      if(this.targets == null) {
         this.targets = new Vector();
      } else {
         this.targets.removeAllElements();
      }

      if(this.crates == null) {
         this.crates = new Vector();
      } else {
         this.crates.removeAllElements();
      }

      if(this.decorations == null) {
         this.decorations = new Vector();
      } else {
         this.decorations.removeAllElements();
      }

      // Out-of-range levels are clamped and still loaded, with the outcome flags preset: below 1
      // marks a loss and loads level 1, above 40 marks a win and loads level 40.
      if(level < 1) {
         this.lost = true;
         this.won = false;
         currentLevel = 1;
      } else if(level > 40) {
         this.lost = false;
         this.won = true;
         currentLevel = 40;
      } else {
         this.won = false;
         this.lost = false;
         currentLevel = level;
      }

      // Per-level timers return to their starting values. The hint delay of 2 matches what
      // startHint sets.
      this.countdown = 60;
      this.updateTimer = 161;
      this.phaseTimer = 23;
      this.targetFrame = 0;
      this.crateFrame = 0;
      this.targetFrameTimer = 0;
      this.crateFrameTimer = 0;
      this.showRopes = false;
      this.ropeCount = 0;
      this.showMarker = false;
      this.markerFrame = 0;
      this.markerTimer = 0;
      this.hintActive = false;
      this.waitingForHint = false;
      this.hintBody = null;
      this.hintDelay = 2;
      this.configureLevel();
      // one background per group of ten levels
      int group = currentLevel / 10;
      // This rounds the division up: level 10 gives group 1, level 11 gives group 2 and level 40
      // gives group 4.
      if(group * 10 < currentLevel) {
         ++group;
      }

      try {
         // If loading fails, the previous level's background stays in place, or null on a first
         // load.
         this.background = Image.createImage("/bg" + group + ".png");
      } catch (IOException e) {
         ;
      }

      this.running = true;
   }
   
   /**
    * Each call recomputes the draw offsets and then does one of three things: the win/loss check,
    * a countdown tick, or a hint search plus one physics step. The world does not step on calls
    * that run a check or a tick. Camera easing follows, except when the check ends the level and
    * returns early.
    */
   public final void update() {
      // render, pickAt and the rope and post drawing all use these offsets. They combine the
      // camera shift with the viewport origin.
      this.offsetX = this.camX + this.originX;
      this.offsetY = this.camY + this.originY;
      if(--this.updateTimer < 0) {
         Body[] bodies = this.world.getBodies();
         int index = this.world.getBodyCount();
         // bodies that fell below the bottom edge are removed
         while(--index >= 0) {
            Body body;
            // 1310720 >> 12 is 320, the bottom of the level area, so any body whose centre sinks
            // below it is removed. That includes targets, which can trigger the loss test just
            // below.
            if((body = bodies[index]).getPosition().y > 1310720) {
               this.removeBody(body);
            }
         }

         int size;
         // With three starting targets, losing one leaves two and play continues. With two
         // starting targets, losing one is a loss. An empty target vector is a loss in every case.
         if((size = this.targets.size()) <= 0 || this.initialTargetCount <= 2 && size < this.initialTargetCount) {
            this.lost = true;
            this.running = false;
            return;
         }

         int inHome = 0;
         int targetIndex = size;
         while(--targetIndex >= 0) {
            Body body = (Body)this.targets.elementAt(targetIndex);
            // A home at (100, 200) accepts x from 60 to 140 and y from 160 to 200. The break
            // counts each target once, even where home areas overlap.
            int x = body.getPosition().x >> 12;
            int y = body.getPosition().y >> 12;
            int point = this.pointCount;
            while(--point >= 0) {
               int left = this.pointX[point] - 40;
               int top = this.pointY[point] - 40;
               if(left <= x && x <= left + 80 && top <= y && y <= top + 40) {
                  ++inHome;
                  break;
               }
            }
         }

         this.remainingTargets = inHome;
         boolean settled = true;
         // The resting test runs only when no target is outside a home area.
         if(inHome == size) {
            int count = this.targets.size();
            // Runs only when every target is in a home area. The loop stops at the first target
            // for which ImageTransform.isResting returns false. The level is won only if it
            // returns true for all of them.
            for(; settled && --count >= 0; settled = ImageTransform.isResting((Body)this.targets.elementAt(count), this.world)) {
               ;
            }

            // The crate count is taken once here. From now on countCratesInTarget returns this
            // stored value instead of recounting bodies that may still move.
            if(settled) {
               this.won = true;
               this.running = false;
               int cratesHome = 0;
               int crateIndex = this.crates.size();
               while(--crateIndex >= 0) {
                  Body crate = (Body)this.crates.elementAt(crateIndex);
                  int x = crate.getPosition().x >> 12;
                  int y = crate.getPosition().y >> 12;
                  int point = this.pointCount;
                  while(--point >= 0) {
                     int left = this.pointX[point] - 40;
                     int top = this.pointY[point] - 40;
                     if(left <= x && x <= left + 80 && top <= y && y <= top + 40) {
                        ++cratesHome;
                        break;
                     }
                  }
               }

               this.cratesInTarget = cratesHome;
               return;
            }
         }

         // If the targets are home but not all passed isResting, the check repeats after 10
         // frames instead of waiting the full 161.
         this.updateTimer = !settled ? 10 : 161;
      } else if(--this.phaseTimer < 0) {
         if(this.countdown > 0) {
            --this.countdown;
         } else {
            // On timeout, a level that began with more than two targets is won when the last check
            // found at least one target home. Any other level is lost.
            if(this.initialTargetCount > 2 && this.remainingTargets >= 1) {
               this.won = true;
            } else {
               this.lost = true;
            }

            this.running = false;
         }

         this.phaseTimer = 23;
      } else {
         // The hint search repeats every third stepping update until findNearestTarget finds a
         // target and clears waitingForHint.
         if(this.waitingForHint && --this.hintDelay < 0) {
            this.findNearestTarget();
            this.hintDelay = 2;
         }

         // While a hint is active, the view recentres on that target on each stepping update. Any
         // input calls clearHint and stops this.
         if(this.hintActive) {
            this.centerView(this.hintBody.getPosition().x >> 12, this.hintBody.getPosition().y >> 12);
         }

         // Exceptions from the physics step are swallowed, so the frame continues with whatever
         // state the world is left in.
         try {
            this.world.step();
         } catch (Exception e) {
            ;
         }
      }

      // Skipped when the check above returns early after a win or loss.
      this.smoothCamera();
   }
   
   /**
    * Draw order: background, back posts, decorations, removables, crates, targets, ropes, front
    * posts, cursor and marker. render also advances the target, crate and marker animations, so
    * their speed depends on how often render is called. The two branches differ only in the
    * helpers they call.
    */
   public final void render(Graphics g) {
      g.drawImage(this.background, this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
      int point = this.pointCount;
      while(--point >= 0) {
         // Posts stand 14 px below the home point. Back posts are
         // drawn before bodies and front posts after them, so bodies appear between the two.
         g.drawImage(backPost, this.pointX[point] + this.offsetX, this.pointY[point] + this.offsetY + 14, Graphics.BOTTOM | Graphics.HCENTER);
      }

      if(this.highQuality) {
         // Decorations and removables use the per-type images in unitImages. A type with no loaded
         // images is skipped inside the helper.
         for(int index = this.decorations.size(); --index >= 0; this.drawBodyCentered((Body)this.decorations.elementAt(index), g)) {
            ;
         }

         for(int index = this.removables.size(); --index >= 0; this.drawBodyCentered((Body)this.removables.elementAt(index), g)) {
            ;
         }

         // Crate animation trace: starting at step 0 with timer 0, the first render moves to step
         // 1. Steps 1 and 2 each last two renders, then step 0 rests for 13, a cycle of 17
         // renders.
         if(--this.crateFrameTimer < 0) {
            switch(this.crateFrame) {
            case 0:
               this.crateFrame = 1;
               this.crateFrameTimer = 1;
               break;
            case 1:
               this.crateFrame = 2;
               this.crateFrameTimer = 1;
               break;
            case 2:
               this.crateFrame = 0;
               this.crateFrameTimer = 12;
            }
         }

         int crateIndex = this.crates.size();
         while(--crateIndex >= 0) {
            Body crate = (Body)this.crates.elementAt(crateIndex);
            // Only shape indexes 3 to 5 are drawn here, each with its own animated set. Crates
            // with any other index are not drawn.
            switch(crate.getShape().getIndex()) {
            case 3:
               this.drawBodyFramesCentered(crate, crateAFrames[this.crateFrame], g);
               break;
            case 4:
               this.drawBodyFramesCentered(crate, crateBFrames[this.crateFrame], g);
               break;
            case 5:
               this.drawBodyFramesCentered(crate, crateCFrames[this.crateFrame], g);
            }
         }

         // Targets follow the same cycle with a rest of 11 renders on step 0, 15 renders in all.
         if(--this.targetFrameTimer < 0) {
            switch(this.targetFrame) {
            case 0:
               this.targetFrame = 1;
               this.targetFrameTimer = 1;
               break;
            case 1:
               this.targetFrame = 2;
               this.targetFrameTimer = 1;
               break;
            case 2:
               this.targetFrame = 0;
               this.targetFrameTimer = 10;
            }
         }

         int targetIndex = this.targets.size();
         while(--targetIndex >= 0) {
            Body target = (Body)this.targets.elementAt(targetIndex);
            // Target shape indexes 0 to 2 map to the three animated sets. Other indexes are not
            // drawn.
            switch(target.getShape().getIndex()) {
            case 0:
               this.drawBodyFramesCentered(target, typeAFrames[this.targetFrame], g);
               break;
            case 1:
               this.drawBodyFramesCentered(target, typeBFrames[this.targetFrame], g);
               break;
            case 2:
               this.drawBodyFramesCentered(target, typeCFrames[this.targetFrame], g);
            }
         }
      } else {
         // Same sequence as above, using the helpers without the quarter-turn shift.
         for(int index = this.decorations.size(); --index >= 0; this.drawBody((Body)this.decorations.elementAt(index), g)) {
            ;
         }

         for(int index = this.removables.size(); --index >= 0; this.drawBody((Body)this.removables.elementAt(index), g)) {
            ;
         }

         if(--this.crateFrameTimer < 0) {
            switch(this.crateFrame) {
            case 0:
               this.crateFrame = 1;
               this.crateFrameTimer = 1;
               break;
            case 1:
               this.crateFrame = 2;
               this.crateFrameTimer = 1;
               break;
            case 2:
               this.crateFrame = 0;
               this.crateFrameTimer = 12;
            }
         }

         int crateIndex = this.crates.size();
         while(--crateIndex >= 0) {
            Body crate = (Body)this.crates.elementAt(crateIndex);
            switch(crate.getShape().getIndex()) {
            case 3:
               this.drawBodyFrames(crate, crateAFrames[this.crateFrame], g);
               break;
            case 4:
               this.drawBodyFrames(crate, crateBFrames[this.crateFrame], g);
               break;
            case 5:
               this.drawBodyFrames(crate, crateCFrames[this.crateFrame], g);
            }
         }

         if(--this.targetFrameTimer < 0) {
            switch(this.targetFrame) {
            case 0:
               this.targetFrame = 1;
               this.targetFrameTimer = 1;
               break;
            case 1:
               this.targetFrame = 2;
               this.targetFrameTimer = 1;
               break;
            case 2:
               this.targetFrame = 0;
               this.targetFrameTimer = 10;
            }
         }

         int targetIndex = this.targets.size();
         while(--targetIndex >= 0) {
            Body target = (Body)this.targets.elementAt(targetIndex);
            switch(target.getShape().getIndex()) {
            case 0:
               this.drawBodyFrames(target, typeAFrames[this.targetFrame], g);
               break;
            case 1:
               this.drawBodyFrames(target, typeBFrames[this.targetFrame], g);
               break;
            case 2:
               this.drawBodyFrames(target, typeCFrames[this.targetFrame], g);
            }
         }
      }

      // Rope ends come from the joints' world anchors in fixed point. Each rope is drawn as three
      // lines one pixel apart horizontally, giving a line three pixels wide.
      if(this.showRopes) {
         int rope = this.ropeCount;

         while(--rope >= 0) {
            // Entries nulled by removeBody are skipped.
            if(this.ropes[rope] != null) {
               int x1 = (this.ropes[rope].getWorldAnchorA().x >> 12) + this.offsetX;
               int y1 = (this.ropes[rope].getWorldAnchorA().y >> 12) + this.offsetY;
               int x2 = (this.ropes[rope].getWorldAnchorB().x >> 12) + this.offsetX;
               int y2 = (this.ropes[rope].getWorldAnchorB().y >> 12) + this.offsetY;
               g.setColor(12153715);
               g.drawLine(x1, y1, x2, y2);
               g.setColor(12153715);
               g.drawLine(x1 - 1, y1, x2 - 1, y2);
               g.drawLine(x1 + 1, y1, x2 + 1, y2);
            }
         }
      }

      // Front posts are drawn after every body, so bodies appear behind them.
      for(point = this.pointCount; --point >= 0; g.drawImage(frontPost, this.pointX[point] + this.offsetX, this.pointY[point] + this.offsetY + 14, Graphics.BOTTOM | Graphics.HCENTER)) {
         ;
      }

      // The cursor image is drawn on every render, whether or not the level is running.
      g.drawImage(focusImage, this.cursorX + this.offsetX, this.cursorY + this.offsetY, Graphics.HCENTER | Graphics.VCENTER);
      if(this.showMarker) {
         g.drawImage(markerImages[this.markerFrame], this.markerX + this.offsetX, this.markerY + this.offsetY, Graphics.HCENTER | Graphics.VCENTER);
         // Marker trace: startMarker sets step 0 and timer 1, so each image shows for two renders.
         // When the step passes 2 with one repeat left, the marker hides after six renders.
         // markerFrame is left at 3, but it is not drawn while hidden and startMarker resets it.
         if(--this.markerTimer < 0) {
            this.markerTimer = 1;
            if(++this.markerFrame >= 3) {
               if(--this.markerRepeats <= 0) {
                  this.showMarker = false;
               } else {
                  this.markerFrame = 0;
               }
            }
         }
      }
   }
   
   /**
    * Drops the level's world, images, type lists, home points, ropes and background, and empties
    * the role vectors while keeping them for reuse. startLevel must run before the next update,
    * which reads the world.
    */
   public final void release() {
      this.running = false;
      this.world = null;
      this.unitImages = (Image[][])null;
      this.removableTypes = this.henTypes = this.darkHenTypes = this.fixedTypes = this.homeTypes = null;
      if(this.removables != null) {
         this.removables.removeAllElements();
      }

      if(this.targets != null) {
         this.targets.removeAllElements();
      }

      if(this.crates != null) {
         this.crates.removeAllElements();
      }

      if(this.decorations != null) {
         this.decorations.removeAllElements();
      }

      this.selectedBody = null;
      this.pointY = this.pointX = null;
      this.showRopes = false;
      this.ropes = null;
      this.showMarker = false;
      this.background = null;
      this.hintBody = null;
   }
   
   /**
    * Key-driven removal: the body under the cursor is selected and immediately removed through
    * dropSelected. That also recentres the view, shows the marker at the cursor and starts the
    * hint search.
    */
   public final void selectAtCursor() {
      if(this.running) {
         this.clearHint();
         // With no removable bodies left there is nothing to pick, so the world lookup is skipped.
         if(this.removables.size() > 0) {
            Body body;
            // Only removable-type bodies can be removed. The cursor is in level pixels and is shifted
            // into fixed point for the lookup.
            if((body = this.world.bodyAt(this.cursorX << 12, this.cursorY << 12)) != null && ImageTransform.contains(body.getShape().getIndex(), this.removableTypes)) {
               this.selectedBody = body;
               // indexOf gives -1 for a body missing from removables, and dropSelected then does
               // nothing.
               this.selectedIndex = this.removables.indexOf(body);
               this.dropSelected();
            }

         }
      }
   }
   
   /**
    * Pointer-driven removal with screen coordinates. Subtracting the offsets from the latest
    * update turns them into level pixels. Shift binds more loosely than subtraction, so the whole
    * difference is shifted into fixed point.
    */
   public final void pickAt(int x, int y) {
      if(this.running) {
         this.clearHint();
         if(this.removables != null && this.removables.size() > 0) {
            Body body;
            if((body = this.world.bodyAt(x - this.offsetX << 12, y - this.offsetY << 12)) != null && ImageTransform.contains(body.getShape().getIndex(), this.removableTypes)) {
               this.selectedIndex = this.removables.indexOf(body);
               // The cursor jumps to the removed body's centre, so the recentred view and the
               // marker follow the removed body, not the tap point.
               this.cursorX = body.getPosition().x >> 12;
               this.cursorY = body.getPosition().y >> 12;
               this.removeBody(body);
               this.centerView(this.cursorX, this.cursorY);
               this.selectedBody = null;
               this.startMarker();
               this.startHint();
            }

         }
      }
   }
   
   /**
    * Each step moves 2 pixels and recentres the view on the cursor. Cursor moves work even when
    * the level is not running.
    */
   public final void moveCursorLeft() {
      this.clearHint();
      this.cursorX -= 2;
      if(this.cursorX < 0) {
         this.cursorX = 0;
      }

      this.centerView(this.cursorX, this.cursorY);
   }
   
   public final void moveCursorRight() {
      this.clearHint();
      this.cursorX += 2;
      if(this.cursorX > 297) {
         this.cursorX = 297;
      }

      this.centerView(this.cursorX, this.cursorY);
   }
   
   public final void moveCursorUp() {
      this.clearHint();
      this.cursorY -= 2;
      if(this.cursorY < 0) {
         this.cursorY = 0;
      }

      this.centerView(this.cursorX, this.cursorY);
   }
   
   public final void moveCursorDown() {
      this.clearHint();
      this.cursorY += 2;
      if(this.cursorY > 320) {
         this.cursorY = 320;
      }

      this.centerView(this.cursorX, this.cursorY);
   }
   
   /**
    * Removes the current selection only while it still has a valid index in removables. Then it
    * recentres on the cursor, clears the selection and starts the marker and hint search.
    */
   private final void dropSelected() {
      if(this.running) {
         if(this.selectedBody != null && this.selectedIndex >= 0 && this.selectedIndex < this.removables.size()) {
            this.removeBody(this.selectedBody);
            this.centerView(this.cursorX, this.cursorY);
            this.selectedBody = null;
            this.startMarker();
            this.startHint();
         }

      }
   }
   
   /**
    * Removes a body from the world and from the single role vector its shape index matches,
    * checked in the order hen, removable, dark hen. The shape index is read before the world
    * removal. World exceptions are swallowed, so the vectors are updated even if the world call
    * fails. The next check is then pulled forward to 20 updates away.
    */
   private final void removeBody(Body body) {
      if(this.running && body != null) {
         int type = body.getShape().getIndex();

         try {
            this.world.removeBody(body);
         } catch (Exception e) {
            ;
         }

         if(ImageTransform.contains(type, this.henTypes)) {
            this.targets.removeElement(body);
         } else if(ImageTransform.contains(type, this.removableTypes)) {
            this.removables.removeElement(body);
            // Clearing the selection keeps dropSelected from acting on a body that has already
            // left the world.
            if(body == this.selectedBody) {
               this.selectedBody = null;
            }

            if(this.showRopes) {
               // forget ropes the world no longer holds
               int rope = this.ropeCount;
               while(--rope >= 0) {
                  // indexOfJoint below zero means the world dropped this joint along with the
                  // body, so its rope is no longer drawn.
                  if(this.ropes[rope] != null && this.world.indexOfJoint(this.ropes[rope]) < 0) {
                     this.ropes[rope] = null;
                  }
               }
            }
         } else if(ImageTransform.contains(type, this.darkHenTypes)) {
            this.crates.removeElement(body);
         }

         this.updateTimer = 20;
      }
   }
   
   /**
    * Sorts the world's bodies into role vectors and records home points, the starting selection
    * and the initial counts. It only appends, so startLevel must empty the vectors first.
    */
   private final void setupBodies(int[] henTypes, int[] homeTypes, int[] removableTypes, int[] fixedTypes, int[] darkHenTypes) {
      this.henTypes = henTypes != null?henTypes:new int[0];
      this.homeTypes = homeTypes != null?homeTypes:new int[0];
      this.removableTypes = removableTypes != null?removableTypes:new int[0];
      this.fixedTypes = fixedTypes != null?fixedTypes:new int[0];
      this.darkHenTypes = darkHenTypes != null?darkHenTypes:new int[0];
      Vector homes = new Vector();
      Body[] bodies = this.world.getBodies();
      int bodyCount = this.world.getBodyCount();
      // Starting at -1 means a world with no bodies yields a zero-length unitImages array.
      int maxType = -1;

      // Lists are checked in order hen, home, removable, dark hen, fixed. A type found in more than
      // one list goes only to the first. Types in none of the lists are left out of every vector.
      for(int index = 0; index < bodyCount; ++index) {
         Body body = bodies[index];
         int type = body.getShape().getIndex();
         if(ImageTransform.contains(type, this.henTypes)) {
            this.targets.addElement(body);
         } else if(ImageTransform.contains(type, this.homeTypes)) {
            homes.addElement(body);
         } else if(ImageTransform.contains(type, this.removableTypes)) {
            this.removables.addElement(body);
         } else if(ImageTransform.contains(type, this.darkHenTypes)) {
            this.crates.addElement(body);
         } else if(ImageTransform.contains(type, this.fixedTypes)) {
            this.decorations.addElement(body);
         }

         if(maxType < type) {
            maxType = type;
         }
      }

      // Sized to the largest shape index plus one, so drawBody can index it with any body's shape
      // index without a bounds check.
      this.unitImages = new Image[maxType + 1][];
      // Every home-type body becomes a home post; only its position is kept.
      this.pointCount = homes.size();
      // Home posts are kept only as coordinates. The home-type bodies themselves stay in the world
      // but belong to no role vector.
      this.pointX = new int[this.pointCount];
      this.pointY = new int[this.pointCount];

      int point = this.pointCount;
      while(--point >= 0) {
         Body home = (Body)homes.elementAt(point);
         this.pointX[point] = home.getPosition().x >> 12;
         this.pointY[point] = home.getPosition().y >> 12;
      }

      // removables must not be empty here: Vector.firstElement throws NoSuchElementException on
      // an empty vector. Every level therefore needs at least one removable-type body.
      this.selectedBody = (Body)this.removables.firstElement();
      // With a selection, the cursor starts at the centre of the first removable body.
      // configureLevel may override this afterwards.
      if(this.selectedBody != null) {
         this.selectedIndex = 0;
         this.cursorX = this.selectedBody.getPosition().x >> 12;
         this.cursorY = this.selectedBody.getPosition().y >> 12;
      } else {
         this.selectedIndex = -1;
      }

      // Zero makes the first update run the win/loss check at once.
      this.updateTimer = 0;
      this.initialTargetCount = this.targets.size();
      // With updateTimer at 0 this recounts targets, unless startLevel preset won or lost; in that
      // case it returns the stored remainingTargets.
      this.remainingTargets = this.countTargetsInArea();
      this.cratesInTarget = this.countCratesInTarget();
   }
   
   /**
    * Builds the world from the level resource and closes the reader once World.read returns.
    */
   private final void loadPhysics(String path) {
      ResourceReader reader = new ResourceReader(path);
      this.world = World.read(reader);
      reader.close();
   }
   
   /**
    * Draws a body centred on its position using its type's pre-rotated frames. Bodies whose type
    * has no loaded images are skipped.
    */
   private final void drawBody(Body body, Graphics g) {
      Image[] frames;
      if((frames = this.unitImages[body.getShape().getIndex()]) != null) {
         int x = this.offsetX + (body.getPosition().x >> 12);
         int y = this.offsetY + (body.getPosition().y >> 12);
         // the angle picks a quarter-turn transform and one of eight pre-rotated frames
         int angle = body.getAngle() + 1647099;
         // Example: an angle of 30000000 becomes 31647099, giving quarter 1 with remainder 5293510
         // and frame 1, which is drawn turned 90 degrees. 1647099 is exactly half of the frame
         // step 3294198, so angles round to the nearest frame. 105414356 is four times 26353589.
         if(angle > 105414356) {
            angle -= 105414356;
         }

         int quarter = angle / 26353589;
         int frame = (angle - quarter * 26353589) / 3294198;
         // The quarter picks a Sprite rotation of 90, 180 or 270
         // degrees. The frame picks one of the eight pre-rotated images inside that quarter.
         // The body position is the image centre.
         switch(quarter) {
         case 1:
            g.drawRegion(frames[frame], 0, 0, frames[frame].getWidth(), frames[frame].getHeight(), Sprite.TRANS_ROT90, x, y, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 2:
            g.drawRegion(frames[frame], 0, 0, frames[frame].getWidth(), frames[frame].getHeight(), Sprite.TRANS_ROT180, x, y, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 3:
            g.drawRegion(frames[frame], 0, 0, frames[frame].getWidth(), frames[frame].getHeight(), Sprite.TRANS_ROT270, x, y, Graphics.HCENTER | Graphics.VCENTER);
            break;
         default:
            g.drawImage(frames[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
         }

      }
   }
   
   /**
    * Same as drawBody, but on quarter turns 1 and 3 the anchor moves by half the difference
    * between frame width and height: right on x and up on y. A 50 by 10 frame gives a shift of 20,
    * so it is drawn at (x + 20, y - 20); square frames get no shift.
    */
   private final void drawBodyCentered(Body body, Graphics g) {
      Image[] frames;
      if((frames = this.unitImages[body.getShape().getIndex()]) != null) {
         int x = this.offsetX + (body.getPosition().x >> 12);
         int y = this.offsetY + (body.getPosition().y >> 12);
         int angle = body.getAngle() + 1647099;
         if(angle > 105414356) {
            angle -= 105414356;
         }

         int quarter = angle / 26353589;
         int frame = (angle - quarter * 26353589) / 3294198;
         int width = frames[frame].getWidth();
         int height = frames[frame].getHeight();
         switch(quarter) {
         case 1: {
            int shift = width - height >> 1;
            g.drawRegion(frames[frame], 0, 0, width, height, Sprite.TRANS_ROT90, x + shift, y - shift, Graphics.HCENTER | Graphics.VCENTER);
            break;
         }
         case 2:
            g.drawRegion(frames[frame], 0, 0, width, height, Sprite.TRANS_ROT180, x, y, Graphics.HCENTER | Graphics.VCENTER);
            break;
         case 3: {
            int shift = width - height >> 1;
            g.drawRegion(frames[frame], 0, 0, width, height, Sprite.TRANS_ROT270, x + shift, y - shift, Graphics.HCENTER | Graphics.VCENTER);
            break;
         }
         default:
            g.drawImage(frames[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
         }

      }
   }
   
   /**
    * Like drawBody but with frames chosen by the caller, so animated targets and crates can be
    * drawn. There is no null check, so the frames must come from loadSharedImages.
    */
   private final void drawBodyFrames(Body body, Image[] frames, Graphics g) {
      int x = this.offsetX + (body.getPosition().x >> 12);
      int y = this.offsetY + (body.getPosition().y >> 12);
      int angle = body.getAngle() + 1647099;
      if(angle > 105414356) {
         angle -= 105414356;
      }

      int quarter = angle / 26353589;
      int frame = (angle - quarter * 26353589) / 3294198;
      switch(quarter) {
      case 1:
         g.drawRegion(frames[frame], 0, 0, frames[frame].getWidth(), frames[frame].getHeight(), Sprite.TRANS_ROT90, x, y, Graphics.HCENTER | Graphics.VCENTER);
         break;
      case 2:
         g.drawRegion(frames[frame], 0, 0, frames[frame].getWidth(), frames[frame].getHeight(), Sprite.TRANS_ROT180, x, y, Graphics.HCENTER | Graphics.VCENTER);
         break;
      case 3:
         g.drawRegion(frames[frame], 0, 0, frames[frame].getWidth(), frames[frame].getHeight(), Sprite.TRANS_ROT270, x, y, Graphics.HCENTER | Graphics.VCENTER);
         break;
      default:
         g.drawImage(frames[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
      }

   }
   
   /**
    * Caller-supplied frames with the same quarter-turn shift as drawBodyCentered, used by render
    * when highQuality is set.
    */
   private final void drawBodyFramesCentered(Body body, Image[] frames, Graphics g) {
      int x = this.offsetX + (body.getPosition().x >> 12);
      int y = this.offsetY + (body.getPosition().y >> 12);
      int angle = body.getAngle() + 1647099;
      if(angle > 105414356) {
         angle -= 105414356;
      }

      int quarter = angle / 26353589;
      int frame = (angle - quarter * 26353589) / 3294198;
      int width = frames[frame].getWidth();
      int height = frames[frame].getHeight();
      switch(quarter) {
      case 1: {
         int shift = width - height >> 1;
         g.drawRegion(frames[frame], 0, 0, width, height, Sprite.TRANS_ROT90, x + shift, y - shift, Graphics.HCENTER | Graphics.VCENTER);
         break;
      }
      case 2:
         g.drawRegion(frames[frame], 0, 0, width, height, Sprite.TRANS_ROT180, x, y, Graphics.HCENTER | Graphics.VCENTER);
         break;
      case 3: {
         int shift = width - height >> 1;
         g.drawRegion(frames[frame], 0, 0, width, height, Sprite.TRANS_ROT270, x + shift, y - shift, Graphics.HCENTER | Graphics.VCENTER);
         break;
      }
      default:
         g.drawImage(frames[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
      }

   }
   
   /**
    * Loads one image and builds eight rotated copies by passing multiples of 11 to
    * ImageTransform.rotate. It does nothing when unitImages is not yet allocated or the type lies
    * outside it.
    */
   private final void loadUnitImages(int type, String name) {
      if(this.unitImages != null && type >= 0 && type < this.unitImages.length && name != "") {
         try {
            Image image = Image.createImage("/img/" + name + ".png");
            Image[] frames = new Image[8];

            for(int frame = 0; frame < 8; ++frame) {
               frames[frame] = ImageTransform.rotate(image, frame * 11);
            }

            this.unitImages[type] = frames;
         } catch (IOException e) {
            ;
         }

      }
   }
   
   /**
    * Must run after setupBodies, because it filters by henTypes.
    */
   private final void buildRopes() {
      // Collects only constraints of class Joint whose two bodies are both non-target types, so
      // joints attached to targets are never drawn as ropes. showRopes is set even when none are
      // found, in which case render draws no ropes.
      Vector found = new Vector();
      int jointCount = this.world.getJointCount();
      Constraint[] joints = this.world.getJointArray();
      this.ropeCount = 0;

      for(int index = 0; index < jointCount; ++index) {
         if(joints[index] instanceof Joint) {
            Joint joint = (Joint)joints[index];
            if(!ImageTransform.contains(joint.getBodyA().getShape().getIndex(), this.henTypes) && !ImageTransform.contains(joint.getBodyB().getShape().getIndex(), this.henTypes)) {
               found.addElement(joint);
               ++this.ropeCount;
            }
         }
      }

      this.ropes = new Joint[this.ropeCount];

      for(int index = 0; index < this.ropeCount; ++index) {
         this.ropes[index] = (Joint)found.elementAt(index);
      }

      this.showRopes = true;
   }
   
   /**
    * One pass through the three marker images at the current cursor. Callers have just placed the
    * cursor at the removal point.
    */
   private final void startMarker() {
      this.showMarker = true;
      this.markerRepeats = 1;
      this.markerFrame = 0;
      this.markerTimer = 1;
      this.markerX = this.cursorX;
      this.markerY = this.cursorY;
   }
   
   /**
    * Arms the hint search. update runs it after the delay counts down.
    */
   private final void startHint() {
      this.waitingForHint = true;
      this.hintDelay = 2;
   }
   
   /**
    * Among targets that isResting rejects, picks the one closest to the cursor by straight-line
    * distance in pixels, truncated to int. The loop runs from the last index down and uses a
    * strict comparison, so on a tie the target with the higher index wins.
    */
   private final void findNearestTarget() {
      Body nearest = null;
      int nearestDistance = 0;
      int index = this.targets.size();

      while(--index >= 0) {
         Body body = (Body)this.targets.elementAt(index);
         // Only targets for which isResting returns false are candidates for the hint. When none
         // qualify, waitingForHint stays set and the search keeps retrying.
         if(!ImageTransform.isResting(body, this.world)) {
            if(nearest == null) {
               nearest = body;
               int dx = (body.getPosition().x >> 12) - this.cursorX;
               int dy = (body.getPosition().y >> 12) - this.cursorY;
               nearestDistance = (int)Math.sqrt((double)(dx * dx + dy * dy));
               continue;
            }

            int dx = (body.getPosition().x >> 12) - this.cursorX;
            int dy = (body.getPosition().y >> 12) - this.cursorY;
            int distance = (int)Math.sqrt((double)(dx * dx + dy * dy));
            if(distance < nearestDistance) {
               nearest = body;
               nearestDistance = distance;
            }
         }
      }

      // A found target ends the waiting state and makes update follow it with the camera.
      if(nearest != null) {
         this.waitingForHint = false;
         this.hintBody = nearest;
         this.hintActive = true;
      }

   }
   
   /**
    * Every input method calls this, so the camera stops following a hint as soon as the player
    * acts.
    */
   private final void clearHint() {
      this.hintActive = this.waitingForHint = false;
   }
   
   /**
    * During play, counts crates inside any home area with the same box test update uses. After a
    * win it returns the count frozen at that moment.
    */
   public final int countCratesInTarget() {
      if(this.won) {
         return this.cratesInTarget;
      } else {
         int count = 0;
         int index = this.crates.size();

         while(--index >= 0) {
            Body crate = (Body)this.crates.elementAt(index);
            int x = crate.getPosition().x >> 12;
            int y = crate.getPosition().y >> 12;
            int point = this.pointCount;
            while(--point >= 0) {
               int left = this.pointX[point] - 40;
               int top = this.pointY[point] - 40;
               if(left <= x && x <= left + 80 && top <= y && y <= top + 40) {
                  ++count;
                  break;
               }
            }
         }

         return count;
      }
   }
   
   /**
    * Recounts targets in home areas during play. After a win or loss, or while updateTimer still
    * holds 161 right after a full check, it returns the remainingTargets that check stored.
    */
   public final int countTargetsInArea() {
      if(!this.won && !this.lost && this.updateTimer != 161) {
         int count = 0;
         int index = this.targets.size();

         while(--index >= 0) {
            Body target = (Body)this.targets.elementAt(index);
            int x = target.getPosition().x >> 12;
            int y = target.getPosition().y >> 12;
            int point = this.pointCount;
            while(--point >= 0) {
               int left = this.pointX[point] - 40;
               int top = this.pointY[point] - 40;
               if(left <= x && x <= left + 80 && top <= y && y <= top + 40) {
                  ++count;
                  break;
               }
            }
         }

         return count;
      } else {
         return this.remainingTargets;
      }
   }
   
   /**
    * moveCameraX adds the difference to targetCamX, so the target becomes camTargetX before
    * clamping. Example: view width 240 and x = 200 give left 80 and a wanted shift of -80, which
    * is clamped to -(297 - 240) = -57. Points within half a view of the left or top edge give 0.
    * On an axis where the level fits, the target is the centring offset; width 360 gives (360 -
    * 297) >> 1 = 31.
    */
   public final void centerView(int x, int y) {
      int left = x - (this.viewWidth >> 1);
      int camTargetX = left <= 0?0:-left;
      int top = y - (this.viewHeight >> 1);
      int camTargetY = top <= 0?0:-top;
      if(!this.fitsWidth) {
         this.moveCameraX(-this.targetCamX + camTargetX);
      } else {
         this.targetCamX = this.viewWidth - 297 >> 1;
      }

      if(!this.fitsHeight) {
         this.moveCameraY(-this.targetCamY + camTargetY);
      } else {
         this.targetCamY = this.viewHeight - 320 >> 1;
      }

   }
   
   /**
    * Adds delta to targetCamY and clamps the result between -(320 - viewHeight) and 0, so the view
    * stays inside the level's top and bottom. It is called only on axes where the level is taller
    * than the view.
    */
   private final void moveCameraY(int delta) {
      int value = this.targetCamY + delta;
      if(value > 0) {
         this.targetCamY = 0;
      } else if(value < -(320 - this.viewHeight)) {
         this.targetCamY = -(320 - this.viewHeight);
      } else {
         this.targetCamY = value;
      }

   }
   
   /**
    * Horizontal counterpart of moveCameraY, clamping targetCamX between -(297 - viewWidth) and 0.
    */
   private final void moveCameraX(int delta) {
      int value = this.targetCamX + delta;
      if(value > 0) {
         value = 0;
      } else if(value < -(297 - this.viewWidth)) {
         value = -(297 - this.viewWidth);
      }

      this.targetCamX = value;
   }
   
   /**
    * A non-positive width or height keeps the previous size. On an axis where the level fits, both
    * the current and target camera snap to the centring offset. Otherwise, once a size is known,
    * the target is re-clamped to the new size. The first call skips re-clamping because the stored
    * size is still zero.
    */
   public final void setViewport(int x, int y, int width, int height) {
      if(width <= 0) {
         width = this.viewWidth;
      }

      if(height <= 0) {
         height = this.viewHeight;
      }

      if(297 <= width) {
         this.targetCamX = this.camX = width - 297 >> 1;
      } else if(this.viewWidth != 0) {
         this.viewWidth = width;
         this.moveCameraX(0);
      }

      if(320 <= height) {
         this.targetCamY = this.camY = height - 320 >> 1;
      } else if(this.viewHeight != 0) {
         this.viewHeight = height;
         this.moveCameraY(0);
      }

      // The flags, origin and size are stored last, after the clamping above has used the new
      // size.
      this.fitsWidth = 297 <= width;
      this.fitsHeight = 320 <= height;
      this.originX = x;
      this.originY = y;
      this.viewWidth = width;
      this.viewHeight = height;
   }
   
   /**
    * A drag starts when the press lies inside the viewport, or whenever the level fits on both
    * axes. The target is reset to the current camera so smoothCamera does not pull against the
    * drag.
    */
   public final void beginDrag(int x, int y) {
      this.clearHint();
      this.dragging = this.fitsWidth && this.fitsHeight || x >= this.originX && x <= this.originX + this.viewWidth && y >= this.originY && y <= this.originY + this.viewHeight;
      if(this.dragging) {
         this.dragStartX = x;
         this.dragStartY = y;
         this.targetCamX = this.camX;
         this.targetCamY = this.camY;
      }
   }
   
   /**
    * Moves the camera by the pointer movement since the last event, clamped to the level. The
    * current position is set directly, with no easing, on each axis where the level does not fit.
    */
   public final void dragTo(int x, int y) {
      this.clearHint();
      if(this.dragging) {
         if(!this.fitsWidth) {
            this.moveCameraX(x - this.dragStartX);
            this.camX = this.targetCamX;
         }

         if(!this.fitsHeight) {
            this.moveCameraY(y - this.dragStartY);
            this.camY = this.targetCamY;
         }

         this.dragStartX = x;
         this.dragStartY = y;
      }
   }
   
   /**
    * A gesture shorter than 250 ms that moved more than one pixel pushes the target by the total
    * movement times 500 / duration in integer division; smoothCamera then eases there. Example: 40
    * pixels in 100 ms gives a factor of 5 and a push of 200 pixels before clamping. Durations from
    * 201 to 249 give a factor of 2.
    */
   public final void flick(int x, int y, int duration, int startX, int startY) {
      this.clearHint();
      if(this.dragging) {
         if(duration > 0 && duration < 250 && (Math.abs(x - startX) > 1 || Math.abs(y - startY) > 1)) {
            if(!this.fitsWidth) {
               this.moveCameraX((x - startX) * (500 / duration));
            }

            if(!this.fitsHeight) {
               this.moveCameraY((y - startY) * (500 / duration));
            }
         }

      }
   }
   
   /**
    * Moves the camera an eighth of the remaining distance, plus one, each update: a gap of 20
    * gives a step of (20 + 8) >> 3 = 3, and a gap of 1 gives 1. The step never exceeds the gap, so
    * the camera reaches its target without overshooting.
    */
   private final void smoothCamera() {
      // No easing happens while the pointer is down.
      if(!RegionMap.pointerDown) {
         if(!this.fitsWidth) {
            if(this.camX < this.targetCamX) {
               this.camX += this.targetCamX - this.camX + 8 >> 3;
            } else if(this.camX > this.targetCamX) {
               this.camX -= this.camX - this.targetCamX + 8 >> 3;
            }
         }

         if(!this.fitsHeight) {
            if(this.camY < this.targetCamY) {
               this.camY += this.targetCamY - this.camY + 8 >> 3;
            } else if(this.camY > this.targetCamY) {
               this.camY -= this.camY - this.targetCamY + 8 >> 3;
            }

         }
      }
   }
   
   /**
    * Loads the shared images. Each group is skipped when its fields are already set, so repeated
    * calls are cheap. A failed load inside a group leaves that group's arrays allocated but partly
    * null. Because the fields are then non-null, later calls do not retry them.
    */
   public static void loadSharedImages() {
      if(backPost == null) {
         try {
            backPost = Image.createImage("/img/homeBg.png");
         } catch (IOException e) {
            ;
         }
      }

      if(frontPost == null) {
         try {
            frontPost = Image.createImage("/img/homeFront.png");
         } catch (IOException e) {
            ;
         }
      }

      if(typeAFrames == null || typeBFrames == null || typeCFrames == null) {
         try {
            typeAFrames = new Image[3][];
            typeBFrames = new Image[3][];
            typeCFrames = new Image[3][];

            // For each animation step, three source images are each expanded into eight rotated
            // frames, in the same way loadUnitImages builds per-type frames.
            for(int step = 0; step < 3; ++step) {
               Image image = Image.createImage("/img/ga1-" + (step + 1) + ".png");
               Image[] frames = new Image[8];

               for(int frame = 0; frame < 8; ++frame) {
                  frames[frame] = ImageTransform.rotate(image, frame * 11);
               }

               typeAFrames[step] = frames;
               image = Image.createImage("/img/ga2-" + (step + 1) + ".png");
               frames = new Image[8];

               for(int frame = 0; frame < 8; ++frame) {
                  frames[frame] = ImageTransform.rotate(image, frame * 11);
               }

               typeBFrames[step] = frames;
               image = Image.createImage("/img/ga3-" + (step + 1) + ".png");
               frames = new Image[8];

               for(int frame = 0; frame < 8; ++frame) {
                  frames[frame] = ImageTransform.rotate(image, frame * 11);
               }

               typeCFrames[step] = frames;
            }
         } catch (IOException e) {
            ;
         }
      }

      if(crateAFrames == null || crateBFrames == null || crateCFrames == null) {
         try {
            crateAFrames = new Image[3][];
            crateBFrames = new Image[3][];
            crateCFrames = new Image[3][];

            for(int step = 0; step < 3; ++step) {
               Image image = Image.createImage("/img/cu1-" + (step + 1) + ".png");
               Image[] frames = new Image[8];

               for(int frame = 0; frame < 8; ++frame) {
                  frames[frame] = ImageTransform.rotate(image, frame * 11);
               }

               crateAFrames[step] = frames;
               image = Image.createImage("/img/cu2-" + (step + 1) + ".png");
               frames = new Image[8];

               for(int frame = 0; frame < 8; ++frame) {
                  frames[frame] = ImageTransform.rotate(image, frame * 11);
               }

               crateBFrames[step] = frames;
               image = Image.createImage("/img/cu3-" + (step + 1) + ".png");
               frames = new Image[8];

               for(int frame = 0; frame < 8; ++frame) {
                  frames[frame] = ImageTransform.rotate(image, frame * 11);
               }

               crateCFrames[step] = frames;
            }
         } catch (IOException e) {
            ;
         }
      }

      // Marker images are not rotated, because the marker is always drawn upright.
      if(markerImages == null) {
         try {
            markerImages = new Image[3];

            for(int frame = 0; frame < 3; ++frame) {
               markerImages[frame] = Image.createImage("/img/rb" + (frame + 1) + ".png");
            }
         } catch (IOException e) {
            ;
         }
      }

      if(focusImage == null) {
         try {
            focusImage = Image.createImage("/img/focus.png");
         } catch (IOException e) {
            ;
         }
      }

   }
   
   /**
    * Clears every shared image, so the next loadSharedImages reloads all groups. render needs them
    * again before its next call.
    */
   public static void releaseSharedImages() {
      backPost = frontPost = null;
      typeAFrames = typeBFrames = typeCFrames = (Image[][])null;
      crateAFrames = crateBFrames = crateCFrames = (Image[][])null;
      markerImages = null;
      focusImage = null;
   }
}
