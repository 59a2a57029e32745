/*
 * Base for the game's screens: holds the layout rectangle, links to a previous and an overlay
 * screen, and the shared sound manager, and supplies empty hooks that subclasses override for
 * entry, exit, input, ticks and painting. Navigation goes through GameEngine: openScreen and
 * openOverlay have it build a screen from an id, while goBack and a cached overlay hand it an
 * existing instance.
 */
package unnamed;

import Core.GMain;

import javax.microedition.lcdui.Graphics;

public class Screen {
    public short mode;

    public int width;

    public int height;

    public int offsetX;

    public int offsetY;

    public int areaWidth;

    public int areaHeight;

    public Screen previousScreen;

    public Screen overlayScreen;

    private int bottomMargin;

    public SoundManager sound;

    public Screen() {
        this.sound = SoundManager.instance;
        this.mode = (short)0;
        this.width = ScreenConfig.screenSize[0];
        this.height = ScreenConfig.screenSize[1];
        this.offsetX = 0;
        this.offsetY = 0;
        this.areaWidth = 0;
        this.areaHeight = 0;
        this.previousScreen = null;
        this.overlayScreen = null;
        this.bottomMargin = 0;
    }

    public void openScreen(short screen_id) {
        GameEngine.instance.changeScreen(screen_id, false);
    }

    /**
     * Reuses overlayScreen when one is set, otherwise has the engine build screen_id; both pass
     * true where openScreen passes false.
     */
    public void openOverlay(short screen_id) {
        if (this.overlayScreen == null) {
            GameEngine.instance.changeScreen(screen_id, true);
        } else {
            GameEngine.instance.setScreen(this.overlayScreen, true);
        }
    }

    /**
     * Does nothing when no previous screen is set.
     */
    public void goBack() {
        if (this.previousScreen != null) {
            GameEngine.instance.setScreen(this.previousScreen, false);
        }
    }

    public void exitApp() {
        GMain.instance.destroyApp(true);
    }

    public void addRegions() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onKeyPressed(int key_code) {
    }

    public void onKeyReleased(int key_code) {
    }

    public void onShow() {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerPressed(int id, int x, int y) {
    }

    public void onPointerReleased(int id, int x, int y) {
    }

    public void onViewChanged(int id, int x, int y, int duration, int startX, int startY) {
    }

    public void onCommand(int id, int x, int y) {
    }

    public void onTick() {
    }

    public void paint(Graphics g) {
    }

    public void drawLabel(Graphics g, String text, int x, int y, int style, int color) {
        GameEngine.instance.mediumFont.drawString(g, text, x, y, style, color);
    }

    public void drawBigLabel(Graphics g, String text, int x, int y, int style, int color) {
        GameEngine.instance.bigFont.drawString(g, text, x, y, style, color);
    }

    /**
     * Centres a width by height area, shrinking it to fit the screen minus bottomMargin. On a 360
     * by 640 screen, layout(297, 320, 0) gives offsetX (360 - 297) >> 1 = 31 and offsetY (640 -
     * 320) / 2 = 160.
     */
    public void layout(int width, int height, int bottomMargin) {
        this.bottomMargin = bottomMargin;
        this.width = width;
        this.height = height;
        if (GameEngine.screenWidth > width) {
            this.areaWidth = width;
            this.offsetX = GameEngine.screenWidth - width >> 1;
        } else {
            this.areaWidth = GameEngine.screenWidth;
            this.offsetX = 0;
        }
        if (GameEngine.screenHeight - bottomMargin > height) {
            this.areaHeight = height;
            this.offsetY = (GameEngine.screenHeight - bottomMargin - height) / 2;
        } else {
            this.areaHeight = GameEngine.screenHeight - bottomMargin;
            this.offsetY = 0;
        }
    }

    /**
     * Applies the last layout arguments again against the current GameEngine screen size.
     */
    public void relayout() {
        layout(this.width, this.height, this.bottomMargin);
    }

    public void clipToScreen(Graphics g) {
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }
}
