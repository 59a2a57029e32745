package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable clipped viewport over a larger content area.
 *
 * The visible scroll offset eases toward a target offset on each update,
 * moving by the remaining distance shifted right by a fixed amount.
 * When a listener is set, content is aligned to the top and the listener
 * is notified when scrolling reaches the end of the content.
 */
public class Viewport {

    // ── Configuration ──
    private int scrollStep = 50;   // scroll amount for scrollUp / scrollDown
    private int shift = 3;         // smoothing shift
    /**
     * Adding scale before the shift makes every easing step at least 1 and never past the target.
     */
    private int scale = 1 << shift;     // rounding term for smoothing
    public  int wheelStep  = 30;   // height added while loading

    // ── Content dimensions ──
    public  int viewW    = 0;     // content width
    public  int contentH   = 0;     // content height

    public  boolean	hasListener   = false;   // set once a listener is attached

    // ── Touch state ──
    public  boolean pointerInside  = false;  // last press occurred inside the viewport
    public  boolean inFocus         = false; // set while loading; suppresses listener notifications

    // ── Internal state ──
    private int curX = 0;    // smoothed scroll offset  X
    private int curY = 0;    // smoothed scroll offset  Y
    private int targetX = 0;   // destination scroll offset  X
    private int targetY = 0;   // destination scroll offset  Y
    private int clipX = 0;   // viewport region X origin
    private int clipY = 0;   // viewport region Y origin
    private int clipW  = 0;   // viewport region width
    private int clipH  = 0;   // viewport region height
    private int lastX    = 0; // last touch X (for drag delta)
    private int lastY    = 0; // last touch Y (for drag delta)
    private ScrollListener listener = null;
    private Image image = null;
    private boolean lockX = false;  // content fits horizontally
    private boolean lockY = false;  // content fits vertically

    public int getScrollY() {
        return curY;
    }

    public Viewport(int viewW, int contentH, int shift) {
        this.viewW = viewW;
        this.contentH = contentH;
        // A non-positive shift falls back to 3.
        this.shift = shift > 0 ? shift : 3;
        scale = 1 << this.shift;
    }

    public void setListener(ScrollListener listener) {
        hasListener = true;
        this.listener = listener;
    }

    /** Sets the viewport region; non-positive sizes keep the current ones. */
    public void setBounds(int x, int y, int w, int h) {
        if (w <= 0) {
            w = clipW;
        }
        if (h <= 0) {
            h = clipH;
        }
        if (viewW <= w) {
            // Content that fits is centred and does not ease.
            targetX = curX = w - viewW >> 1;
        } else if (clipW != 0) {
            clipW = w;
            moveTargetX(0);
        }
        if (contentH <= h) {
            // With a listener, content is top-aligned instead of centred.
            targetY = curY = hasListener ? 0 : h - contentH >> 1;
        } else if (clipH != 0) {
            clipH = h;
            moveTargetY(0);
        }
        lockX = viewW <= w;
        // With a listener, vertical scrolling is never locked, so short content can still be
        // dragged.
        lockY = !hasListener && contentH <= h;
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    /** Scrolls to the given offset without easing. */
    public void scrollTo(int x, int y) {
        setTarget(x, y);
        curX = targetX;
        curY = targetY;
    }

    /** Sets the target so that the given content position is centred. */
    public void centerOn(int x, int y) {
        int dx = x - (clipW >> 1);
        int tx;
        if (dx <= 0) {
            tx = 0;
        } else {
            tx = -dx;
        }
        int dy = y - (clipH >> 1);
        int ty;
        if (dy <= 0) {
            ty = 0;
        } else {
            ty = -dy;
        }
        setTarget(tx, ty);
    }

    private void setTarget(int x, int y) {
        if (!lockX) {
            // moveTargetX takes a delta, so passing x − targetX lands on x after clamping.
            moveTargetX(-targetX + x);
        } else {
            targetX = clipW - viewW >> 1;
        }
        if (!lockY) {
            moveTargetY(-targetY + y);
        } else {
            targetY = hasListener ? 0 : clipH - contentH >> 1;
        }
    }

    /** Adjusts the target so the given vertical span is visible. */
    public void ensureVisible(int y, int height) {
        if (contentH > clipH) {
            // Offsets are negative; the visible content span runs from -targetY to -targetY +
            // clipH. The result is not clamped.
            int above = -targetY - y;
            if (above > 0) {
                targetY += above;
            } else {
                int below = y + height - (clipH - targetY);
                if (below > 0) {
                    targetY -= below;
                }
            }
        }
        if (!inFocus && listener != null && y + height >= contentH) {
            listener.onReachEnd();
        }
    }

    public void scrollUp() {
        if (lockY) {
            return;
        }
        moveTargetY(scrollStep);
    }

    public void scrollDown() {
        if (lockY) {
            return;
        }
        moveTargetY(-scrollStep);
    }

    /** Moves the current offset a step toward the target. */
    public void update() {
        if (AppState.paused) {
            return;
        }
        if (!lockX) {
            if (curX < targetX) {
                // Moves (distance + scale) >> shift. With shift 3, a distance of 100 moves 13 and
                // a distance of 5 moves 1.
                curX += targetX - curX + scale >> shift;
            } else if (curX > targetX) {
                curX -= curX - targetX + scale >> shift;
            }
        }
        if (!lockY) {
            if (curY < targetY) {
                curY += targetY - curY + scale >> shift;
            } else if (curY > targetY) {
                curY -= curY - targetY + scale >> shift;
            }
        }
    }

    public int getScreenX() {
        return curX + clipX;
    }

    public int getScreenY() {
        return curY + clipY;
    }

    /** Jumps so that content starts at the given screen Y. */
    public void jumpToY(int y) {
        targetY = y - clipY;
        moveTargetY(0);
        curY = targetY;
    }

    /** Converts a screen Y to a content Y. */
    public int toContentY(int y) {
        return y - (curY + clipY);
    }

    public int getClipY() {
        return clipY;
    }

    public void release() {
        listener = null;
        image = null;
    }

    public void pointerPressed(int x, int y) {
        // With both axes locked, any press counts as inside.
        pointerInside = lockX && lockY || x >= clipX && x <= clipX + clipW && y >= clipY && y <= clipY + clipH;
        if (!pointerInside) {
            return;
        }
        lastX = x;
        lastY = y;
        // With a listener and the view pulled past either end, the target is left alone so it
        // keeps easing back.
        if (hasListener && (curY > 0 || curY < -(contentH - clipH))) {
            return;
        }
        targetX = curX;
        targetY = curY;
    }

    /** Continues scrolling after a quick swipe from (startX, startY) to (x, y). */
    public void fling(int pointerId, int x, int y, int duration, int startX, int startY) {
        if (!pointerInside) {
            return;
        }
        // Only swipes shorter than 250 ms that moved more than 1 pixel fling; duration > 0 guards
        // the division.
        if (duration > 0 && duration < 250 && (Math.abs(x - startX) > 1 || Math.abs(y - startY) > 1)) {
            if (!lockX) {
                // Integer multiplier: 100 ms gives 5, so a 40-pixel swipe adds 200.
                moveTargetX((x - startX) * (500 / duration));
            }
            if (!lockY) {
                moveTargetY((y - startY) * (500 / duration));
            }
        }
    }

    public void pointerDragged(int x, int y) {
        if (!pointerInside) {
            return;
        }
        if (!lockX) {
            moveTargetX(x - lastX);
            curX = targetX;
        }
        if (!lockY) {
            if (hasListener) {
                // curY follows the finger unclamped while the target is clamped, so an over-pull
                // eases back in update.
                curY += y - lastY;
                moveTargetY(curY - targetY);
            } else {
                moveTargetY(y - lastY);
                curY = targetY;
            }
        }
        lastX = x;
        lastY = y;
    }

    private void moveTargetY(int dy) {
        int next = targetY + dy;
        if (next > 0) {
            targetY = 0;
        } else if (next < -(contentH - clipH)) {
            // If the content is shorter than the region, this bound is positive.
            targetY = -(contentH - clipH);
            if (hasListener) {
                // With a listener, that positive bound is pulled back to 0.
                if (targetY > 0) {
                    targetY = 0;
                }
                // The end notification is suppressed while loading and for empty content.
                if (!inFocus && listener != null && contentH > 0) {
                    listener.onReachEnd();
                }
            }
        } else {
            targetY = next;
        }
    }

    private void moveTargetX(int dx) {
        int next = targetX + dx;
        if (next > 0) {
            next = 0;
        } else if (next < -(viewW - clipW)) {
            next = -(viewW - clipW);
        }
        targetX = next;
    }

    /** True if the given vertical span intersects the viewport region. */
    public boolean isVisible(int y, int height) {
        // Strict comparisons: a span that only touches an edge is not visible.
        if (y + height > clipY && y < clipY + clipH) {
            return true;
        }
        return false;
    }

    /** Appends the loading height to the content. */
    public void beginLoading() {
        inFocus = true;
        // When already at the bottom, the target moves down with the added height so the loading
        // area comes into view; endLoading must undo exactly the same amount.
        if (contentH > clipH && targetY <= -(contentH - clipH)) {
            targetY -= wheelStep;
        }
        contentH += wheelStep;
    }

    /** Removes the loading height from the content. */
    public void endLoading() {
        inFocus = false;
        if (contentH > clipH && targetY <= -(contentH - clipH)) {
            targetY += wheelStep;
        }
        contentH -= wheelStep;
    }

    public void clip(Graphics graphics) {
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    /** Clips to the intersection of the viewport region and the given rectangle. */
    public void clip(Graphics graphics, int x, int y, int w, int h) {
        // Clip is the intersection: the larger origin and the smaller far edge.
        int left = clipX < x ? x : clipX;
        int top = clipY < y ? y : clipY;
        graphics.setClip(left, top, clipX + clipW < x + w ? clipX + clipW - left : x + w - left, clipY + clipH < y + h ? clipY + clipH - top : y + h - top);
    }
}
