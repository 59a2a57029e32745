/*
 * Provides a keypad text field with multi-tap letter entry, direct digit entry, optional password
 * masking, horizontal scrolling and a blinking cursor. A host passes key codes to handleKey and
 * taps to handlePointer, calls tick each frame to run the multi-tap and cursor timers, and draws
 * with paint or paintAlt. Each edit changes text and cursor, then updateMask and updateScroll
 * re-derive the masked copy and scroll offset used for drawing. activate records the field in the
 * static instance and passes its mode to CommandBar.instance, as switchMode does on later changes;
 * fonts and screen size come from GameEngine.instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextInput {
    /**
     * Set by activate to the field most recently given focus.
     */
    public static TextInput instance = null;
    
    /**
     * Ticks after each press during which a multi-tap key can still cycle and a typed password
     * character stays visible.
     */
    private final int resetTicks = 14;
    private final int smallPad = 2;
    private final int paddingTop = 6;
    private final int paddingInner = 5;
    private final int paddingRight = 7;
    /**
     * Ticks the cursor stays solid, not blinking, after a cursor-key move.
     */
    private final int idleTicks = 10;
    
    private String[] activeTable = null;
    /**
     * Indexed by digit key: key 2 cycles a, b, c, 2; key 1 holds punctuation and 1; key 0 gives
     * space and 0.
     */
    private String[] lowerCharsets = {
            " 0", ".,?!\"1-()@/:*+<=>;_$%&", "abc2", "def3",
            "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private String[] upperCharsets = {
            " 0", ".,?!\"1-()@/:*+<=>;_$%&", "ABC2", "DEF3",
            "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    
    /**
     * Indexed by mode: 0 lowercase multi-tap, 1 uppercase multi-tap, 2 digits; the name is drawn
     * at the right edge as the mode label.
     */
    private String[] modeNames = {"abc", "ABC", "123"};
    private int mode = 0;
    
    /**
     * editMode to restore when leaving mode 2, since setMode forces editMode to 1 there.
     */
    private int savedMode = 0;
    private String text = "";
    private boolean password = false;
    private String maskedText = "";
    private String displayText = "";
    private int cursor = 0;
    private int blinkCounter = 0;
    
    private int maxLength = 255;
    
    private int scrollOffset = 0;
    
    /**
     * Last key pressed, compared in pressDigit to choose between cycling and a new character; the
     * negative values match no digit key.
     */
    private int lastKey = -1983;
    private int keyTimer = 0;
    private int cycleIndex = 0;
    private int idleTimer = idleTicks;
    
    /**
     * 0 means multi-tap letters through pressDigit, 1 means one digit per key through typeDigit.
     */
    public int editMode = 0;
    public boolean numericMode = false;
    
    public int height = 0;
    public int width = 0;
    public int x = 0;
    public int y = 0;
    public int textColor = 0;
    
    public boolean focused = false;
    public boolean pendingKey = false;

    public void setLayout(int x, int y, int width, int height, int textColor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
    }

    /**
     * Gives this field focus, makes it the shared instance and passes the current mode to
     * CommandBar.instance, if one exists.
     */
    public void activate() {
        focused = true;
        instance = this;
        if (CommandBar.instance != null) {
            CommandBar.instance.handleMode(mode);
        }
    }

    /**
     * savedMode 1 makes a digits-only field: mode 2 with no letter table, and numericMode stops
     * key 10 from cycling modes. savedMode 2 makes a password field with multi-tap entry, and
     * other values give lowercase multi-tap. The cursor starts after the initial text.
     */
    public TextInput(String text, int maxLength, int savedMode) {
        if (savedMode != 1) {
            activeTable = lowerCharsets;
        } else {
            mode = 2;
        }
        numericMode = (mode == 2);
        this.text = text;
        this.maxLength = maxLength;
        this.savedMode = savedMode;
        editMode = savedMode;

        if (savedMode == 2) {
            this.savedMode = 0;
            editMode = 0;
            password = true;
            updateMask();
            displayText = maskedText;
        }

        cursor = text.length();
    }

    /**
     * Deletes the character before the cursor from both the text and its mask, keeping the two the
     * same length.
     */
    public void backspace() {
        if (cursor > 0) {
            if (text.length() > 0) {
                text = text.substring(0, cursor - 1) + text.substring(cursor, text.length());
                if (password) {
                    maskedText = maskedText.substring(0, cursor - 1) + maskedText.substring(cursor, maskedText.length());
                }
                cursor--;
                updateScroll();
            }
        }
    }

    /**
     * scrollOffset is zero or negative and shifts the text left so the cursor stays within avail,
     * the width left after both paddings and the mode label. For example, with avail 100 and text
     * and cursor at 150, an offset of 0 becomes -50; moving the cursor back to 0 then resets it to
     * 0.
     */
    public void updateScroll() {
        if (password) {
            displayText = maskedText;
        } else {
            displayText = text;
        }

        int avail = width - paddingRight - GameEngine.instance.mediumFont.stringWidth(modeNames[mode]) - paddingRight;
        int textWidth = GameEngine.instance.mediumFont.stringWidth(displayText);
        int cursorX = GameEngine.instance.mediumFont.stringWidth(displayText.substring(0, cursor));

        // After a deletion, pulls scrolled text back so its end meets the right edge instead of
        // leaving a gap.
        if (scrollOffset < 0 && textWidth + scrollOffset < avail) {
            scrollOffset = avail - textWidth;
        }
        if (scrollOffset + cursorX <= 0) {
            scrollOffset = -cursorX;
        } else if (scrollOffset + cursorX >= avail) {
            scrollOffset = avail - cursorX;
        }
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
    }

    /**
     * Inserts a raw character code at the cursor while below maxLength; characters beyond the
     * limit are dropped and any exception is swallowed.
     */
    public void insertChar(int ch) {
        try {
            if (text.length() < maxLength) {
                String s1 = text.substring(0, cursor) + (char) ch;
                if (cursor < text.length()) {
                    s1 += text.substring(cursor, text.length());
                }
                text = s1;
                cursor++;
                updateMask();
                updateScroll();
            }
        } catch (Exception e1) {
        }
    }

    // Multi-tap entry: repeated presses of the same key cycle through its characters.
    public void pressDigit(int digit) {
        // A full text with the cursor at the start has no character before the cursor to
        // overwrite, so the press is ignored and the chain is broken.
        if (cursor == 0 && text.length() == maxLength) {
            lastKey = -43;
        } else if (digit == lastKey) {
            // Pressing the same key again replaces the character before the cursor with the next
            // one in the key's set, wrapping around: key 2 gives a, b, c, 2, a.
            cycleIndex++;
            cycleIndex = cycleIndex % activeTable[digit].length();
            String s = text.substring(0, cursor - 1) + activeTable[digit].charAt(cycleIndex);
            if (cursor < text.length()) {
                s += text.substring(cursor, text.length());
            }
            text = s;
            keyTimer = resetTicks;
            updateMask();
        } else if (text.length() <= maxLength) {
            // A new key starts at the first character of its set; when the text is full, that
            // character overwrites the one before the cursor.
            cycleIndex = 0;
            String s = text.substring(0, cursor - (text.length() == maxLength ? 1 : 0)) + activeTable[digit].charAt(cycleIndex);
            if (cursor < text.length()) {
                s += text.substring(cursor, text.length());
            }
            // Only an inserted character, not one that overwrites at maxLength, moves the cursor.
            if (text.length() < maxLength) {
                cursor++;
            }
            text = s;
            keyTimer = resetTicks;
            updateMask();
            updateScroll();
        }
        // Recorded so the next press of the same digit cycles, until tick ends the chain.
        lastKey = digit;
    }

    /**
     * Enters the digit itself, appended as its decimal character.
     */
    public void typeDigit(int digit) {
        // Full text with the cursor at the start: nothing is entered, as in pressDigit.
        if (text.length() < maxLength || (text.length() == maxLength && cursor > 0)) {
            String s = text.substring(0, cursor - (text.length() == maxLength ? 1 : 0)) + digit;
            if (cursor < text.length()) {
                s += text.substring(cursor, text.length());
            }
            if (text.length() < maxLength) {
                cursor++;
            }
            text = s;
            keyTimer = resetTicks;
            updateMask();
            updateScroll();
        }
    }

    /**
     * Changes the mode and reports it to CommandBar.instance.
     */
    public void switchMode(int index) {
        setMode(index);
        CommandBar.instance.handleMode(index);
    }

    /**
     * Modes 0 and 1 restore the multi-tap editMode and pick a letter table. Mode 2 saves editMode
     * and switches to direct digit entry, but only when editMode is 0 or the field is a password;
     * otherwise editMode is left unchanged.
     */
    public void setMode(int newMode) {
        if (newMode == 0) {
            editMode = savedMode;
            activeTable = lowerCharsets;
        } else if (newMode == 1) {
            editMode = savedMode;
            activeTable = upperCharsets;
        } else if (newMode == 2 && (editMode == 0 || password)) {
            savedMode = editMode;
            editMode = 1;
        }
        mode = newMode;
    }

    /**
     * Maps a tap inside the box to a character index, removing the left padding and scroll, then
     * clamps it to 0 through the text length.
     */
    public void handlePointer(int px, int py) {
        if (displayText == null) {
            return;
        }
        if (px >= x && px <= x + width && py >= y && py <= y + height) {
            int localX = px - x - paddingRight - scrollOffset;
            int index = GameEngine.instance.mediumFont.charIndexAt(displayText, localX);
            if (index < 0) {
                cursor = 0;
            } else if (index >= displayText.length()) {
                cursor = displayText.length();
            } else {
                cursor = index;
            }
            // Moving the cursor breaks the multi-tap chain, as the cursor keys do.
            cycleIndex = 0;
            lastKey = -43;
            updateScroll();
        }
    }

    public boolean handleKey(int key) {
        // Key 10 cycles abc, ABC, 123 unless the field is digits-only; key 11 is consumed with no
        // effect.
        if (key == 10) {
            if (numericMode) {
                return true;
            }
            mode++;
            if (mode >= modeNames.length) {
                mode = 0;
            }
            switchMode(mode);
            KeyState.lastChar = 0;
            return true;
        }
        if (key == 11) {
            KeyState.lastChar = 0;
            return true;
        }
        // Key -1 with a character waiting in KeyState.lastChar switches to direct character entry.
        if (key == -1) {
            if (KeyState.lastChar != 0) {
                pendingKey = true;
            }
        }
        if (pendingKey) {
            // A second '-' (45) after a first one, once keyTimer has ticked, replaces the character
            // before the cursor with '_'.
            if (KeyState.lastChar == 45) {
                if (KeyState.lastChar == lastKey) {
                    if (keyTimer < resetTicks) {
                        text = text.substring(0, cursor - 1) + '_' + text.substring(cursor);
                        displayText = text;
                        updateMask();
                        updateScroll();
                        lastKey = -1984;
                        return true;
                    }
                }
                lastKey = 45;
            }
            // Accepts only codes 32 and up. In a password field keyTimer is set so that updateMask
            // leaves this character visible for a short time.
            if (KeyState.lastChar >= 32) {
                if (password) {
                    keyTimer = resetTicks;
                }
                // In direct digit entry only '0' to '9' are inserted; other characters are
                // consumed without effect.
                if (editMode == 1) {
                    if (editMode == 1) {
                        if (KeyState.lastChar >= 48 && KeyState.lastChar <= 57) {
                            insertChar(KeyState.lastChar);
                            KeyState.lastChar = 0;
                        }
                        return true;
                    }
                }
                // Case follows the mode, so typing 'a' in ABC mode inserts 'A'.
                if (mode == 0) {
                    KeyState.lastChar = ("" + KeyState.lastChar).toLowerCase().charAt(0);
                } else if (mode == 1) {
                    KeyState.lastChar = ("" + KeyState.lastChar).toUpperCase().charAt(0);
                }
                insertChar(KeyState.lastChar);
                KeyState.lastChar = 0;
                return true;
            }
        }
        // An unfocused field refuses every remaining key.
        if (!focused) {
            return false;
        }
        if (key >= 0 && key <= 9) {
            if (editMode == 0) {
                pressDigit(key);
            } else if (editMode == 1) {
                typeDigit(key);
            }
            return true;
        }
        // Keys 18 and 19 are left to the caller.
        if (key == 18 || key == 19) {
            return false;
        }
        // Keys 12 and 13 drop focus and are also left to the caller.
        if (key == 12 || key == 13) {
            focused = false;
            return false;
        }
        // Any other key ends the multi-tap chain, so the next digit press starts a new character.
        cycleIndex = 0;
        lastKey = -43;
        if (key == 14) {
            if (cursor > 0) {
                cursor--;
                updateScroll();
                // idleTimer keeps the cursor solid while it moves.
                idleTimer = idleTicks;
            }
            return true;
        }
        if (key == 15) {
            if (cursor < text.length()) {
                cursor++;
                updateScroll();
                idleTimer = idleTicks;
            }
            return true;
        }
        if (key == 16 || key == 20) {
            backspace();
            return true;
        }
        // Keys not handled above are still consumed and recorded as lastKey.
        lastKey = key;
        return true;
    }

    /**
     * Draws with mediumFont: the mode label right-aligned in grey, then the text shifted by
     * scrollOffset and clipped to the area left of the label.
     */
    public void paint(Graphics g) {
        if (password) {
            displayText = maskedText;
        } else {
            displayText = text;
        }

        GameEngine.instance.mediumFont.drawString(g,
                modeNames[mode],
                x + width - paddingInner - GameEngine.instance.mediumFont.stringWidth(modeNames[mode]),
                y + (height - GameEngine.instance.mediumFont.getHeight()) / 2,
                0,
                0x999999);

        g.setClip(x + paddingRight, y + smallPad, width - 15 - GameEngine.instance.mediumFont.stringWidth(modeNames[mode]), height - smallPad);
        GameEngine.instance.mediumFont.drawString(g,
                displayText,
                x + paddingRight + scrollOffset,
                y + (height - GameEngine.instance.mediumFont.getHeight()) / 2,
                0,
                textColor);

        // The cursor is a 6 by 2 blue bar below the text at the cursor's x position. It stays on
        // while either timer runs; otherwise it blinks five ticks on and five off (blinkCounter 0
        // to 4 shown, 5 to 9 hidden).
        if (focused && (keyTimer > 0 || idleTimer > 0 || (blinkCounter / 5) % 2 == 0)) {
            g.setColor(255);
            g.fillRect(
                    paddingRight + scrollOffset + x + GameEngine.instance.mediumFont.stringWidth(displayText.substring(0, cursor)),
                    y + (height + GameEngine.instance.mediumFont.getHeight()) / 2,
                    6,
                    2);
        }
        // Restores a full-screen clip so later drawing is not cut to this field.
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /**
     * Uses the same layout as paint, drawn with bigFont.
     */
    public void paintAlt(Graphics g) {
        if (password) {
            displayText = maskedText;
        } else {
            displayText = text;
        }
        GameEngine.instance.bigFont.drawString(g,
                modeNames[mode],
                x + width - paddingInner - GameEngine.instance.bigFont.stringWidth(modeNames[mode]),
                y + (height - GameEngine.instance.bigFont.getHeight()) / 2,
                0,
                0x999999);
        g.setClip(x + paddingRight,
                y + smallPad,
                width - 15 - GameEngine.instance.bigFont.stringWidth(modeNames[mode]),
                height - smallPad);
        GameEngine.instance.bigFont.drawString(g, displayText, x + paddingRight + scrollOffset, y + (height - GameEngine.instance.bigFont.getHeight()) / 2, 0, textColor);

        if (focused && (keyTimer > 0 || idleTimer > 0 || (blinkCounter / 5) % 2 == 0)) {
            g.setColor(255);
            g.fillRect(
                    paddingRight + scrollOffset + x + GameEngine.instance.bigFont.stringWidth(displayText.substring(0, cursor)),
                    y + (height + GameEngine.instance.bigFont.getHeight()) / 2,
                    6,
                    2);
        }
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /**
     * Rebuilds the mask as one '*' per character. While keyTimer runs, the character before the
     * cursor shows plainly: "abc" with the cursor at 3 gives "**c", which becomes "***" once tick
     * runs the timer out.
     */
    private void updateMask() {
        if (password) {
            maskedText = "";
            for (int i = 0; i < text.length(); i++) {
                maskedText = maskedText + "*";
            }
            if (keyTimer > 0) {
                if (cursor > 0) {
                    maskedText = maskedText.substring(0, cursor - 1)
                            + text.charAt(cursor - 1)
                            + maskedText.substring(cursor, maskedText.length());
                }
            }
        }
    }

    /**
     * Called once per frame: advances the blink, counts down both timers, and when keyTimer
     * reaches 0 ends the multi-tap chain and re-masks the text.
     */
    public void tick() {
        blinkCounter++;
        if (keyTimer > 0) {
            keyTimer--;
            if (keyTimer == 0) {
                cycleIndex = 0;
                lastKey = -43;
                updateMask();
            }
        }
        if (idleTimer > 0) {
            idleTimer--;
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Replaces the text and moves the cursor to its end; the mask is rebuilt only for password
     * fields.
     */
    public void setText(String text) {
        this.text = text;
        if (password) {
            updateMask();
            displayText = maskedText;
        }
        cursor = text.length();
    }
}
