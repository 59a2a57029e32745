/*
 * Runs level play: it owns a LevelScene, passes it held keys and pointer input, and when the scene
 * reports won or lost it adds up the level score and moves on. A win below level 40 saves progress
 * and opens screen 13. Winning level 40, losing, or pressing key 19 with a positive score opens
 * screen 12 and gives the ResultScreen the outcome and total. It also keeps a five-entry
 * high-score table and per-level scores in GameEngine's shared RecordBuffer, so loadRecords,
 * saveRecords and saveProgress must keep the same field order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreBoardScreen extends Screen {
    /**
     * Set when the pause overlay opens; while true, paint hides the save and home icons and the
     * zero-score warning.
     */
    public boolean paused;

    /**
     * Running total over levels, clamped at zero after each change; ResultScreen reads it when
     * saving a name.
     */
    public int score;

    private Image saveIcon;

    private Image homeIcon;

    private Image scoreIcon;

    private Image timeIcon;

    private Image levelIcon;

    private LevelScene board;

    /**
     * Highest level won so far; 0 means none, and saveProgress stores that as the leading
     * first-time flag.
     */
    private int maxLevel;

    private int level;

    /**
     * Parallel to names and kept in descending order, index 0 being the best; insertScore keeps
     * that order.
     */
    private int[] scores;

    private String[] names;

    /**
     * Indexed by level number 1 to 40; the save and load loops skip index 0.
     */
    private int levelScores[];

    private boolean resetProgress;

    /**
     * Turned on by key 19 with no score and turned off by paint after 3000 ms.
     */
    private boolean showZeroWarning;

    private long warningStart;

    /**
     * Releases any previous scene before building the next. Platform 7 gets a LevelScene(true)
     * unless the device code is 42, platform 8 gets true, and every other platform gets false;
     * each then starts the current level.
     */
    private final void loadBoard() {
        this.showZeroWarning = false;
        if (this.board != null)
            this.board.release();
        switch (GameEngine.platform) {
            case 7:
                switch (GameEngine.deviceCode) {
                    case 42:
                        this.board = new LevelScene(false);
                        this.board.startLevel(this.level);
                        return;
                }
                this.board = new LevelScene(true);
                this.board.startLevel(this.level);
                return;
            case 8:
                this.board = new LevelScene(true);
                break;
            default:
                this.board = new LevelScene(false);
                break;
        }
        this.board.startLevel(this.level);
    }

    /**
     * Id 6 clears resetProgress, so onEnter keeps the saved level instead of restarting at level 1.
     */
    public ScoreBoardScreen(int id) {
        this.score = 0;
        this.maxLevel = 0;
        this.level = 1;
        this.scores = new int[5];
        this.names = new String[5];
        this.levelScores = new int[41];
        this.resetProgress = true;
        this.paused = false;
        this.board = new LevelScene(false);
        if (id == 6) {
            this.resetProgress = false;
        } else {
            this.resetProgress = true;
        }
        this.maxLevel = 0;
        this.level = 1;
        this.score = 0;
        layout(297, 320, 0);
        ResultScreen.startTime = System.currentTimeMillis();
    }

    /**
     * Clears the totals and table before loadRecords, because loadRecords returns early when the
     * store will not open and otherwise adds saved level scores onto score. Records load before
     * loadBoard so the scene starts at the restored level, and onShow sets the viewport before the
     * view is centred.
     */
    public void onEnter() {
        KeyState.clearAll();
        this.score = 0;
        this.maxLevel = 0;
        this.level = 1;
        for (int i = 0; i < this.scores.length; i++) {
            this.names[i] = "";
            this.scores[i] = 0;
        }
        LevelScene.loadSharedImages();
        loadRecords(this.resetProgress);
        loadBoard();
        onShow();
        this.board.centerView(this.board.cursorX, this.board.cursorY);
        this.sound.playSound(0, -1);
        try {
            this.saveIcon = Image.createImage("/isave.png");
            this.homeIcon = Image.createImage("/iHome.png");
            this.scoreIcon = Image.createImage("/iScore.png");
            this.timeIcon = Image.createImage("/iTime.png");
            this.levelIcon = Image.createImage("/iLv.png");
        } catch (IOException iOException) {
        }
    }

    public void onShow() {
        layout(297, 320, 0);
        this.board.setViewport(this.offsetX, this.offsetY, this.areaWidth, this.areaHeight);
    }

    /**
     * Handles one held key per tick, in the order left, right, up, down, select. Only the select
     * key is cleared after use, so it fires once per press while direction keys repeat. When a
     * game is won or lost, the cast after openScreen relies on the new ResultScreen already being
     * current.
     */
    public void onTick() {
        if (this.board.running) {
            if (KeyState.isHeld((short) 14)) {
                this.board.moveCursorLeft();
            } else if (KeyState.isHeld((short) 15)) {
                this.board.moveCursorRight();
            } else if (KeyState.isHeld((short) 12)) {
                this.board.moveCursorUp();
            } else if (KeyState.isHeld((short) 13)) {
                this.board.moveCursorDown();
            } else if (KeyState.isHeld((short) 18)) {
                this.board.selectAtCursor();
                KeyState.clearKey((short) 18);
            }
            this.board.update();
        } else if (this.board.won) {
            // With 3 targets counted in the area and 1 crate on a target this gives 600 - 500 =
            // 100. A negative level score is stored as it is, while the total is clamped at zero.
            this.levelScores[this.level] = this.board.countTargetsInArea() * 200 -
                    this.board.countCratesInTarget() * 500;
            this.score += this.levelScores[this.level];
            if (this.score < 0)
                this.score = 0;
            if (this.level == 40) {
                saveProgress();
                openScreen((short) 12);
                ((ResultScreen) GameEngine.instance.currentScreen).setResult(2, this.score);
            } else if (this.level < 40) {
                // maxLevel and level change before saveProgress, so the saved state resumes at the
                // next level.
                if (this.level > this.maxLevel)
                    this.maxLevel = this.level;
                this.level++;
                saveProgress();
                openScreen((short) 13);
            }
        } else if (this.board.lost) {
            // A loss adds no level score; the total so far goes to the ResultScreen.
            if (this.score < 0)
                this.score = 0;
            saveProgress();
            openScreen((short) 12);
            ((ResultScreen) GameEngine.instance.currentScreen).setResult(0, this.score);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        g.setClip(this.offsetX, this.offsetY, this.areaWidth, this.areaHeight);
        this.board.render(g);
        // Each icon is right-anchored just left of its number: score at the left, countdown in the
        // middle, level at the right.
        g.drawImage(this.scoreIcon, this.offsetX + 16, this.offsetY + 6, Graphics.TOP | Graphics.RIGHT);
        NumberPainter.drawNumber(g, this.score, this.offsetX + 18, this.offsetY + 6, 20, false);
        g.drawImage(this.timeIcon, this.offsetX + (this.areaWidth >> 1) - 2, this.offsetY + 6, Graphics.TOP | Graphics.RIGHT);
        NumberPainter.drawNumber(g, this.board.countdown, this.offsetX + (this.areaWidth >> 1),
                this.offsetY + 6, 20, false);
        g.drawImage(this.levelIcon, this.offsetX + this.areaWidth - 28, this.offsetY + 6 - 1, Graphics.TOP | Graphics.RIGHT);
        NumberPainter.drawNumber(g, this.level, this.offsetX + this.areaWidth - 26, this.offsetY + 6, 20, false);
        if (!this.paused) {
            g.drawImage(this.saveIcon, this.offsetX + 5, this.offsetY + this.areaHeight - 20 - 5, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.homeIcon, this.offsetX + this.areaWidth - 20 - 1 - 5,
                    this.offsetY + this.areaHeight - 20 - 5, Graphics.TOP | Graphics.LEFT);
            if (this.showZeroWarning) {
                drawBigLabel(g, "Unfortunately, this score 0!", this.offsetX + 5, this.offsetY +
                        this.areaHeight - 50, 0, 16711680);
                // The warning expires only while paint runs unpaused.
                if (System.currentTimeMillis() - this.warningStart > 3000L)
                    this.showZeroWarning = false;
            }
        }
    }

    /**
     * Releases the scene and the shared images loaded in onEnter.
     */
    public void onExit() {
        this.board.release();
        LevelScene.releaseSharedImages();
        this.saveIcon = null;
        this.homeIcon = null;
        this.scoreIcon = null;
        this.timeIcon = null;
        this.levelIcon = null;
    }

    public void onPointerDragged(int x, int y) {
        if (this.board == null)
            return;
        this.board.dragTo(x, y);
    }

    public void onPointerPressed(int pointerId, int x, int y) {
        if (this.board == null)
            return;
        // Pointer id -1 starts a drag and any other id cancels one; both then pick at the point.
        if (pointerId != -1) {
            this.board.dragging = false;
        } else {
            this.board.beginDrag(x, y);
        }
        this.board.pickAt(x, y);
    }

    public void onViewChanged(int id, int x, int y, int duration, int startX, int startY) {
        if (this.board == null)
            return;
        this.board.flick(x, y, duration, startX, startY);
    }

    /**
     * Commands 0 and 2 act as keys 19 and 20, matching the touch regions set in addRegions.
     */
    public void onCommand(int id, int x, int y) {
        if (id == 0) {
            onKeyPressed(19);
        } else if (id == 2) {
            onKeyPressed(20);
        }
    }

    /**
     * Touch only: clears earlier regions, then adds 30 by 30 corners at the bottom with ids 0 and
     * 2, which onCommand turns into keys 19 and 20.
     */
    public void addRegions() {
        if (!GameEngine.useTouch)
            return;
        RegionMap.clearAll();
        RegionMap.addRegion(0, this.offsetX, this.offsetY + this.areaHeight - 30, 30, 30);
        RegionMap.addRegion(2, this.offsetX + this.areaWidth - 30, this.offsetY + this.areaHeight - 30, 30, 30);
    }

    /**
     * Keys 20 and 17 pause. Key 19 ends the run early: with no score it only shows the warning,
     * and otherwise it stops the scene, saves progress and opens the result with type 1.
     */
    public void onKeyPressed(int key_code) {
        switch (key_code) {
            case 20:
            case 17:
                openPauseMenu();
                break;
            case 19:
                if (this.board == null)
                    break;
                if (this.score <= 0) {
                    this.showZeroWarning = true;
                    this.warningStart = System.currentTimeMillis();
                    break;
                }
                this.board.running = false;
                if (this.score < 0)
                    this.score = 0;
                saveProgress();
                openScreen((short) 12);
                ((ResultScreen) GameEngine.instance.currentScreen).setResult(1, this.score);
                break;
        }
    }

    private final void openPauseMenu() {
        this.paused = true;
        openOverlay((short) 3);
    }

    /**
     * Inserts before the first entry with a strictly lower score, shifts the rest down and drops
     * the last one. With [900, 500, 300, 0, 0], a new 500 lands at index 2 and gives [900, 500,
     * 500, 300, 0], so ties keep the older entry first. A score no higher than any entry is
     * discarded.
     */
    public void insertScore(int newScore, String playerName) {
        for (int i = 0; i < this.scores.length; i++) {
            if (newScore > this.scores[i]) {
                for (int j = this.scores.length - 1; j > i; j--) {
                    this.scores[j] = this.scores[j - 1];
                    this.names[j] = this.names[j - 1];
                }
                this.scores[i] = newScore;
                this.names[i] = playerName;
                return;
            }
        }
    }

    /**
     * Writes five name and score pairs, then maxLevel, level and the 40 level scores, in the order
     * loadRecords reads them after its leading boolean.
     */
    public void saveRecords() {
        RecordBuffer store = GameEngine.instance.saveData;
        if (!store.open(true))
            return;
        store.seek(1, (byte)7);
        for (int i = 0; i < this.scores.length; i++) {
            store.writeString(this.names[i]);
            store.writeInt(this.scores[i]);
        }
        store.writeInt(this.maxLevel);
        store.writeInt(this.level);
        for (int j = 1; j < this.levelScores.length; j++)
            store.writeInt(this.levelScores[j]);
        store.save();
    }

    /**
     * Writes the first-time flag, then skips the high-score table by counting 5 + 1 + name length
     * for each entry: five empty names give 30, and one name "AB" gives 32. It then rewrites only
     * the level data, leaving the table as saveRecords wrote it.
     */
    public void saveProgress() {
        RecordBuffer store = GameEngine.instance.saveData;
        if (!store.open(true))
            return;
        store.writeBoolean((this.maxLevel == 0));
        int headerSize = 0;
        for (int i = 0; i < this.scores.length; i++)
            headerSize += 5 + 1 + this.names[i].length();
        store.seek(headerSize, (byte)8);
        store.writeInt(this.maxLevel);
        store.writeInt(this.level);
        for (int j = 1; j < this.levelScores.length; j++)
            store.writeInt(this.levelScores[j]);
        store.save();
    }

    /**
     * Reads in the order saveRecords writes. With resetProgress the level becomes 1 and the level
     * scores are not read; otherwise, unless the first-time flag is set, score becomes the sum of
     * the levels below the current one, so at level 3 it is levelScores[1] + levelScores[2].
     */
    public void loadRecords(boolean resetProgress) {
        RecordBuffer store = GameEngine.instance.saveData;
        if (!store.open(false))
            return;
        boolean isFirstTime = store.readBoolean();
        for (int i = 0; i < this.scores.length; i++) {
            this.names[i] = store.readString();
            this.scores[i] = store.readInt();
        }
        this.maxLevel = store.readInt();
        this.level = resetProgress ? 1 : store.readInt();
        if (!isFirstTime && !resetProgress)
            for (int j = 1; j < this.levelScores.length; j++) {
                this.levelScores[j] = store.readInt();
                if (this.level > j)
                    this.score += this.levelScores[j];
            }
    }
}
