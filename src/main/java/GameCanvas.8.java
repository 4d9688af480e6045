/*
 * Draws the game's screens onto a MIDP canvas. Field state (dialog mode, cursor values, item
 * tables, loaded images) selects what paintDialog, paintSlots, drawItemIcon and the message
 * painters render. They all go through shared helpers that add the originX/originY offset before
 * calling the Graphics held in the graphics field, so that field must be set before any paint
 * method runs. Item icons are 12×12 tiles cut from sprite-sheet images by clipping. A small timer
 * pair turns elapsed wall-clock time into whole seconds in bonus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static final byte FIRE_KEY = -5;
    public static final byte RIGHT_KEY = -4;
    int canvasWidth;
    int canvasHeight;
    /**
     * Offset of the layout area on the canvas; every *Offset helper and drawImageClipped adds
     * originX/originY to its coordinates.
     */
    int originX;
    int originY;
    /**
     * Number of pixel rows below the layout area that drawBackground paints over.
     */
    int bottomMargin;
    /**
     * Horizontal anchor for drawText: text x values are offsets from centerX, and originX is not
     * added to them.
     */
    int centerX;
    int centerY;
    int layoutWidth;
    int layoutHeight;
    /**
     * Target of every helper that lacks a Graphics parameter; it must be non-null before painting.
     */
    Graphics graphics;
    boolean running = false;
    MenuScreen board;
    byte mode;
    int state;
    ResourceLoader gameState;
    DataTables mapData;
    DataTable[] menus;
    byte[] dataBuf;
    byte[] itemIcons;
    int[] scoreTable;
    int battleMode;
    int cursor = 0;
    int coins = 0;
    int bonus = 0;
    int[] entryIds;
    int[] cropIds;
    Image[] backgrounds;
    Image[] uiImages;
    Image cornerImage;
    long lastTick = 0L;
    int levelNumber;
    Item[] itemCells;
    int lastIndex;
    int battleTurn;
    /**
     * Selects the paintDialog layout (0 to 3); prevMenuItem and nextMenuItem only cycle it within
     * 1..2.
     */
    int activeMenu = -1;
    Image[] faceImages;
    String[] faceTexts;
    int lastAction = -1;
    boolean active = true;
    int charWidth;
    /**
     * paintDialog draws the quantity dialog when element 0 is empty and the text dialog otherwise,
     * so this array needs at least one element, and two in text modes 1 and 2.
     */
    String[] dialogText;
    int hoverIndex = 0;
    int focusIndex = 0;

    /**
     * Panel coordinates below are relative to (centerX - 59, centerY - 33), the top-left of a
     * 118-wide box, the same width drawMessageBox uses.
     */
    public void paintDialog() {
        drawDialogBox(10);
        if (this.dialogText[0].length() == 0) {
            int js = 0;
            int lx = 101;
            int ly = 5;
            int lrx = 108;
            int lry = 6;
            // The coin count and its trailing icon appear only in modes 0 and 1.
            if (this.activeMenu < 2) {
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + lx - 15, (this.centerY - 33) + ly, 5, 7, this.coins, -1, -1);
                drawImageOffset(this.uiImages[9], (this.centerX - 59) + lrx - 15, (this.centerY - 33) + lry);
            }
            int xx = 18;
            int yy = 19;
            int ww = 14;
            int hh = 14;
            fillRectOffset((this.centerX - 59) + xx, (this.centerY - 33) + yy, ww, hh, 0);
            drawRectOffset(((this.centerX - 59) + xx) - 1, ((this.centerY - 33) + yy) - 1, ww + 2, hh + 2, 16711680);
            if (this.activeMenu == 0) {
                int cropIndex = this.cropIds[this.gameState.save.slot];
                drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, cropIndex);
                // Total shown in mode 0 is four times the crop's unit cost times the quantity,
                // e.g. cost 5 and kind 3 give 5*4*3 = 60; mode 1 omits the factor 4.
                js = (this.mapData.costs[cropIndex] * 4) * this.gameState.save.kind;
            } else if (this.activeMenu == 1) {
                int itemIndex = this.entryIds[this.gameState.save.slot];
                drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, itemIndex);
                js = this.mapData.costs[itemIndex] * this.gameState.save.kind;
            } else if (this.activeMenu == 2) {
                // In mode 2 no icon is drawn while subState is 20 or 21, and js then stays 0.
                if (this.board.subState != 20 && this.board.subState != 21) {
                    js = this.entryIds[this.board.pendingAction];
                    drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, js);
                }
            } else if (this.activeMenu == 3) {
                int itemIndex2 = this.entryIds[this.board.pendingAction];
                drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, itemIndex2);
                js = this.board.pageLimit;
            }
            // Icons 6 to 9 sit above, below, left of and right of the number drawn at x+82, so
            // modes 0, 1 and 3 show arrows around the quantity.
            if (this.activeMenu < 2 || this.activeMenu == 3) {
                drawImageOffset(this.uiImages[7], (this.centerX - 59) + 47, (this.centerY - 33) + 22);
                drawIcon(6, (this.centerX - 59) + 80, (this.centerY - 33) + 15);
                drawIcon(7, (this.centerX - 59) + 80, (this.centerY - 33) + 34);
                drawIcon(8, (this.centerX - 59) + 66, (this.centerY - 33) + 24);
                drawIcon(9, (this.centerX - 59) + 97, (this.centerY - 33) + 24);
            }
            if (this.activeMenu < 2) {
                // Alignment 0 centres the quantity on x+82; alignment 1 draws the total left to
                // right from x+17; spacing -1 overlaps glyphs by one pixel.
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + 82, (this.centerY - 33) + 23, 5, 7, this.gameState.save.kind, 0, -1);
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + 17, (this.centerY - 33) + 36, 5, 7, js, 1, -1);
            } else if (this.activeMenu == 2) {
                // Draws pageIndex as nine fixed digits, most significant first: digit i is
                // (pageIndex % 10^(9-i)) / 10^(8-i), so 1234 yields 000001234, and each glyph is 5
                // pixels wide in the strip.
                for (int i = 0; i < 9; i++) {
                    int j = StorageUtil.power(10, 8 - i);
                    int v = (this.board.pageIndex % (j * 10)) / j;
                    drawImageClipped(this.uiImages[1], ((this.centerX - 59) + 37) + 5 + (i * 7), (this.centerY - 33) + 23, 5 * v, 0, 5, 7);
                }
                // Underlines digit position 8 - tickCount, so tickCount 0 marks the rightmost
                // digit and 8 the leftmost.
                drawLineOffset(((this.centerX - 59) + 37) + 4 + (7 * (8 - this.board.tickCount)), (this.centerY - 33) + 33, (((this.centerX - 59) + 37) + 4 + (7 * (8 - this.board.tickCount))) + 6, (this.centerY - 33) + 33, 13556612);
            } else if (this.activeMenu == 3) {
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + 82, (this.centerY - 33) + 23, 5, 7, this.board.pageLimit, 0, -1);
            }
            drawFramedRect(this.centerX - 20, ((this.centerY - 33) + 11 + 3) + 15 + 17 - 3, 42, 22, 537608, 13548172);
            drawText("OK", 1, (((this.centerY - 33) + 11) + 3) + 15 + 18 + 1, 16777215);
        } else {
            // Text dialog: uiImages[3] is placed beside the first line in mode 1 and beside the
            // second line in mode 2; other modes draw nothing here.
            switch (this.activeMenu) {
                case 0:
                    int x2 = 10;
                    int y2 = 7 + 7;
                    drawText(this.dialogText[0], 0, (this.centerY - 33) + 11 + x2 + 7 - 4, 16711680);
                    drawImageOffset(this.uiImages[3], (this.centerX - 45) + 0, ((this.centerY - 33) + 11) + y2);
                    break;
                case 1:
                    drawText(this.dialogText[0], 5, ((this.centerY - 33) + 11) + 10 - 4, 16711680);
                    drawText(this.dialogText[1], 5, (((this.centerY - 33) + 11) + 10) + 20 - 4, 16777215);
                    drawImageOffset(this.uiImages[3], 5 + this.centerX - 53, ((this.centerY - 33) + 11) + 11 - 3);
                    break;
                case 2:
                    drawText(this.dialogText[0], 5, ((this.centerY - 33) + 11) + 10 - 4, 16777215);
                    drawText(this.dialogText[1], 5, (((this.centerY - 33) + 11) + 10) + 20 - 4, 16711680);
                    drawImageOffset(this.uiImages[3], 5 + this.centerX - 53, ((this.centerY - 33) + 11) + 31 - 3);
                    break;
            }
        }
    }

    /**
     * Wraps below 1 to 2, so from any value the result lies in 1..2 and modes 0 and 3 are never
     * reached this way.
     */
    public void prevMenuItem() {
        this.activeMenu--;
        if (this.activeMenu < 1) {
            this.activeMenu = 2;
        }
    }

    /**
     * Wraps above 2 back to 1; from -1 or 0 the first call yields 0 or 1.
     */
    public void nextMenuItem() {
        this.activeMenu++;
        if (this.activeMenu > 2) {
            this.activeMenu = 1;
        }
    }

    /**
     * Loads the item's record into mapData.cells, then picks a sprite sheet by cells[0] and a
     * 12×12 tile within it.
     */
    public void drawItemIcon(int x, int y, int itemId) {
        this.mapData.load(itemId);
        switch (this.mapData.cells[0]) {
            case 0:
                // Kind 0: cells[1] below 3 picks the column and cells[3] the row of uiImages[8];
                // the value 3 uses row 3 with column cells[3].
                if (this.mapData.cells[1] < 3) {
                    drawImageClipped(this.uiImages[8], x, y, 12 * this.mapData.cells[1], 12 * this.mapData.cells[3], 12, 12);
                    return;
                } else if (this.mapData.cells[1] == 3) {
                    drawImageClipped(this.uiImages[8], x, y, 12 * this.mapData.cells[3], 36, 12, 12);
                    return;
                } else if (this.mapData.cells[1] == 4) {
                    // Sheet backgrounds[0] is read five tiles per column: cells[3] = 7 gives
                    // column 1 and row 2, source (12, 24).
                    drawImageClipped(this.backgrounds[0], x, y, 12 * (this.mapData.cells[3] / 5), 12 * (this.mapData.cells[3] % 5), 12, 12);
                    return;
                } else {
                    // Any cells[1] of 5 or more maps to column cells[1] - 5 of backgrounds[1].
                    drawImageClipped(this.backgrounds[1], x, y, 12 * (this.mapData.cells[1] - 5), 0, 12, 12);
                    return;
                }
            case 1:
                // Kind 1 continues in drawStatusIcon, which reads the cells just loaded above
                // rather than loading them again.
                drawStatusIcon(x, y, itemId);
                return;
            case 2:
                drawImageClipped(this.backgrounds[3], x, y, 12 * this.mapData.cells[1], 0, 12, 12);
                return;
            case 3:
                drawImageClipped(this.backgrounds[2], x, y, 12 * this.mapData.cells[1], 0, 12, 12);
                return;
            default:
                return;
        }
    }

    /**
     * Chooses a tile by cells[2] of the record last loaded into mapData and draws nothing while
     * ResourceLoader.isHidden() is true; type is only used to pick a tile in case 2.
     */
    public void drawStatusIcon(int x, int y, int type) {
        Object object = null;
        if (ResourceLoader.isHidden()) {
            return;
        }
        switch (this.mapData.cells[2]) {
            case 1:
                drawImageClipped(this.backgrounds[5], x, y, 12 * (this.mapData.cells[1] - 1), 0, 12, 12);
                return;
            case 2:
                // Case 2 splits ids into three bands, below 317, below 339 and below 361, mapping
                // to tiles 0, 1 and 2; ids of 361 and above draw nothing.
                if (type < 317) {
                    drawImageClipped(this.backgrounds[11], x, y, 0, 0, 12, 12);
                    return;
                } else if (type < 339) {
                    drawImageClipped(this.backgrounds[11], x, y, 12, 0, 12, 12);
                    return;
                } else if (type < 361) {
                    drawImageClipped(this.backgrounds[11], x, y, 24, 0, 12, 12);
                    return;
                } else {
                    return;
                }
            case 3:
                drawImageClipped(this.backgrounds[4], x, y, 0, 0, 12, 12);
                return;
            case 4:
            default:
                return;
            case 5:
                drawImageClipped(this.backgrounds[4], x, y, 12, 0, 12, 12);
                return;
            case 6:
                // Twenty entries per sheet starting at backgrounds[6]: cells[1] = 23 selects
                // backgrounds[7] with column 2, source x 24.
                drawImageClipped(this.backgrounds[6 + (this.mapData.cells[1] / 20)], x, y, 12 * ((this.mapData.cells[1] % 20) - 1), 0, 12, 12);
                return;
            case 7:
                drawImageClipped(this.backgrounds[9], x, y, 12 * (this.mapData.cells[1] - 1), 0, 12, 12);
                return;
            case 8:
                drawImageClipped(this.backgrounds[4], x, y, 24, 0, 12, 12);
                return;
        }
    }

    /**
     * Draws the bottom text panel: a 55-high black body with a 45-high strip at its right edge,
     * two-tone edge lines and four corner images.
     */
    public void drawPanelFrame() {
        int top = this.layoutHeight - 40 - 15;
        int width = 233;
        // When the layout is short (layoutHeight - 55 under 233, i.e. layoutHeight below 288), the
        // panel moves 15 pixels lower and its width follows the layout, layoutWidth - 7; otherwise
        // it stays 233 wide.
        if (top < 233) {
            top = this.layoutHeight - 40;
            width = this.layoutWidth - 12 + 5;
        }
        fillRectOffset(2, top, width - 1, 55, 0);
        fillRectOffset(width + 1, top, 5, 45, 0);
        drawLineOffset(1, top + 1 + 19, 1, top + 1 + 17 + 19 + 3 + 15, 13351053);
        drawLineOffset(0, top + 1 + 19, 0, top + 1 + 17 + 19 + 3 + 15, 0);
        drawLineOffset((width + 7) - 2, top + 1, (width + 7) - 2, top + 1 + 23 + 3 + 1 + 15, 13351053);
        drawLineOffset((width + 7) - 1, top + 1, (width + 7) - 1, top + 1 + 23 + 3 + 1 + 15, 0);
        drawLineOffset(16, top, width + 6 + 3, top, 13351053);
        drawLineOffset(16, top - 1, width + 6 + 3, top - 1, 0);
        drawLineOffset(1, top + 37 + 3 + 15, (width + 6) - 7 + 3, top + 37 + 3 + 15, 0);
        drawLineOffset(1, ((top - 1) + 37) + 3 + 15, (width + 6) - 7 + 3, ((top - 1) + 37) + 3 + 15, 13351053);
        drawImageOffset(this.uiImages[14], -1, top);
        drawImageOffset(this.uiImages[15], width - 4, top + 26 + 3 + 15);
        drawImageOffset(this.uiImages[17], (width + 5) - 4, top - 1);
        drawImageOffset(this.uiImages[18], 0, (top + 36) - 6 + 2 + 3 + 15);
    }

    /**
     * The portrait is drawn before drawPanelFrame so the frame overlaps it, and the name plate and
     * text lines are drawn after so they stay on top.
     */
    public void paintSlots() {
        int hightlightWidth = 110;
        int margin = 20;
        int GOLD = 16758272;
        int FRAME_1 = 1840384;
        int FRAME_2 = 11706488;
        int FRAME_3 = 6110249;
        int x = 0;
        int slotId = -1;
        byte face = -1;
        if (this.lastIndex > -1) {
            // The portrait slot comes from scoreTable for the current turn; two cursor
            // combinations force slot 0 instead.
            slotId = this.scoreTable[this.battleTurn];
            if (this.hoverIndex == 0 && this.focusIndex == 16 && slotId == 3) {
                slotId = 0;
            }
            if (this.hoverIndex == 0 && this.focusIndex == 35 && this.battleTurn == 7) {
                slotId = 0;
            }
            if (slotId > -1) {
                face = this.itemIcons[slotId];
            }
            if (this.itemCells[this.battleTurn] != null) {
                // applyItem runs on every repaint whenever the current turn has an item cell, so
                // painting has this side effect each frame.
                this.gameState.applyItem(this.itemCells[this.battleTurn], this.dataBuf[this.battleTurn]);
            }
            if (face > -1) {
                // Face 0 is aligned to the right edge of the layout, and its name plate moves
                // right with it below.
                if (face == 0) {
                    x = this.layoutWidth - this.faceImages[this.itemIcons[slotId]].getWidth();
                }
                drawImageOffset(this.faceImages[face], x, (this.layoutHeight - this.faceImages[face].getHeight()) - 58 - 15);
            }
        }
        drawPanelFrame();
        if (this.lastIndex > -1) {
            if (face == 0) {
                x = (this.layoutWidth - hightlightWidth) - margin;
            }
            drawPanelRect(x, this.layoutHeight - 40 - 18 - 4 - 15, hightlightWidth + margin, 23, FRAME_1, FRAME_2, FRAME_3);
        }
        // Up to two lines are shown: the entry at battleMode when its flag is positive, and the
        // following entry when one exists within count.
        if (this.menus[this.battleTurn].flags[this.battleMode] > 0) {
            drawText(this.menus[this.battleTurn].names[this.battleMode], 21, (this.layoutHeight - 33) - 15, 16777215);
        }
        if (this.battleMode + 1 < this.menus[this.battleTurn].count) {
            drawText(this.menus[this.battleTurn].names[this.battleMode + 1], 21, this.layoutHeight - 30, 16777215);
        }
        if (this.lastIndex > -1) {
            if (slotId > -1) {
                // drawText adds centerX, so this offset centres the label within the 130-wide
                // plate relative to centerX; with no slot, a fixed label is drawn instead.
                drawText(this.faceTexts[slotId], x + (((-this.layoutWidth) + hightlightWidth) + margin) / 2, this.layoutHeight - 40 - 13 - 5 - 15, GOLD);
            } else {
                drawText("居民", x + (((-this.layoutWidth) + hightlightWidth) + margin) / 2, this.layoutHeight - 40 - 13 - 5 - 15, GOLD);
            }
        }
        drawImageOffset(this.cornerImage, this.layoutWidth - 30 - 15, (this.layoutHeight - 6) - 7);
    }

    public void resetTimer() {
        Object object = null;
        long start = 0;
        Object object2 = null;
        this.lastTick = ResourceLoader.nowMillis();
    }

    /**
     * Adds whole elapsed seconds to bonus and restarts the timer, so any fraction is dropped: 2.7
     * s adds 2 and the 0.7 s is lost.
     */
    public void accumulateTime() {
        int i = this.bonus;
        Object object = null;
        long start = 0;
        Object object2 = null;
        // adds the whole seconds elapsed since the last reset
        this.bonus = i + (int) ((ResourceLoader.nowMillis() - this.lastTick) / 1000L);
        resetTimer();
    }

    public void drawMemoryInfo() {
        // Collection runs first so the free-memory figure reflects reclaimable space; values are
        // truncated to int and shown with levelNumber.
        System.gc();
        int leftSpace = (int) Runtime.getRuntime().freeMemory();
        int totalSpace = (int) Runtime.getRuntime().totalMemory();
        int usedSpace = totalSpace - leftSpace;
        String str = "";
        fillRectOffset(this.layoutWidth - 120, 0, 120, 15, 0);
        // free, used and total memory in KB
        drawShadowText(new StringBuffer().append("F").append(leftSpace / 1024).append(",U").append(usedSpace / 1024).append(",T").append(totalSpace / 1024).append(":").append(this.levelNumber).toString(), this.layoutWidth - 120, 0, 16777215);
    }

    /**
     * Ranked entries give 20, 40 or 60 and get their own colours; unranked entries return a
     * category from -1 to 9, which always falls through to the default colour.
     */
    public int getStatusColor(int x) {
        int status = getStatusCode(x);
        if (status == 20) {
            return 10473347;
        }
        if (status == 40) {
            return 16711680;
        }
        if (status == 60) {
            return 65280;
        }
        if (status == 20) {
            return 5707575;
        }
        return 13024908;
    }

    /**
     * Rank 1 gives 20, rank 2 gives 40; a zero rank falls back to getCategory.
     */
    public int getStatusCode(int x) {
        if (this.mapData.ranks[x] == 0) {
            return getCategory(x);
        }
        return this.mapData.ranks[x] * 20;
    }

    /**
     * True only for ids 29 to 31, 477 and 478.
     */
    public boolean isSpecialId(int id) {
        if ((id >= 29 && id <= 31) || id == 477 || id == 478) {
            return true;
        }
        return false;
    }

    /**
     * Maps id ranges to categories 0 to 9; ids outside every range, including 35 to 143 and those
     * above 448, give -1.
     */
    public int getCategory(int id) {
        if (id >= 3 && id <= 34) {
            return 0;
        }
        if (id >= 144 && id <= 186) {
            return 1;
        }
        if (id >= 187 && id <= 229) {
            return 2;
        }
        if (id >= 230 && id <= 272) {
            return 3;
        }
        if (id >= 273 && id <= 294) {
            return 4;
        }
        if (id >= 295 && id <= 360) {
            return 5;
        }
        if (id >= 361 && id <= 382) {
            return 6;
        }
        if (id >= 383 && id <= 404) {
            return 7;
        }
        if (id >= 405 && id <= 426) {
            return 8;
        }
        if (id >= 427 && id <= 448) {
            return 9;
        }
        return -1;
    }

    /**
     * An unknown type leaves msg empty, and the panel is then sized for two characters.
     */
    public void drawProgressMessage(int type) {
        String msg = "";
        int dx = 0;
        switch (type) {
            case 0:
                msg = "连接中";
                dx = 0;
                break;
            case 1:
                msg = "Переход";
                dx = 0;
                break;
            case 2:
                msg = "强化中";
                dx = 0;
                break;
            case 3:
                msg = "赋予中";
                dx = 4;
                break;
            case 4:
                msg = "升级中";
                dx = 0;
                break;
            case 5:
                msg = "受信中";
                dx = 0;
                break;
            case 6:
                msg = "读取中";
                dx = 4;
                break;
            case 7:
                msg = "Подождите...";
                dx = 4;
                break;
        }
        // Panel width is (length + 2) character widths, e.g. 3 characters at charWidth 12 give 60;
        // dx nudges some messages right.
        int w = (msg.length() + 2) * this.charWidth;
        drawPanelRect((this.centerX - ((w + 6) + 10) / 2) + dx, this.centerY - 15, w + 10, 30, 1840384, 11706488, 0);
        this.graphics.setColor(16777215);
        // Draws directly on graphics with centerX/centerY, without adding originX or originY.
        this.graphics.drawString(msg, this.centerX, this.centerY - 8, 1 | 16);
    }

    /**
     * Box height grows with the number of non-empty trailing lines (30, 44 or 64) and h shifts the
     * 15-pixel-spaced lines down to keep them centred; all three strings must be non-null and are
     * always drawn.
     */
    public void drawMessageBox(String line1, String line2, String line3) {
        int h = 0;
        if (line3.length() == 0 && line2.length() == 0) {
            drawPanelRect(this.centerX - 59, this.centerY - 15, 118, 30, 1840384, 11706488, 0);
            h = 24;
        } else if (line3.length() == 0) {
            drawPanelRect(this.centerX - 59, this.centerY - 22, 118, 44, 1840384, 11706488, 0);
            h = 16;
        } else {
            drawPanelRect(this.centerX - 59, this.centerY - 32, 118, 64, 1840384, 11706488, 0);
            h = 8;
        }
        drawText(line1, 0, (this.centerY - 30) + h, 14989912);
        drawText(line2, 0, (this.centerY - 15) + h, 14989912);
        drawText(line3, 0, this.centerY + h, 14989912);
    }

    public void fillScreen(int color) {
        this.graphics.setColor(color);
        this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
    }

    /**
     * Paints only the area outside the layout rectangle: left and right strips, the top strip, and
     * bottomMargin rows below it drawn as lines.
     */
    public void drawBackground(int color) {
        this.graphics.setColor(color);
        this.graphics.fillRect(0, 0, this.originX, this.canvasHeight);
        this.graphics.fillRect(this.originX + this.layoutWidth, 0, this.canvasWidth - this.originX - this.layoutWidth, this.canvasHeight);
        this.graphics.fillRect(0, 0, this.canvasWidth, this.originY);
        for (int i = 0; i < this.bottomMargin; i++) {
            this.graphics.drawLine(0, this.originY + this.layoutHeight + i, this.canvasWidth, this.originY + this.layoutHeight + i);
        }
    }

    public void drawShadowText(String msg, int x, int y, int color) {
        this.graphics.setColor(color);
        // Anchored top-left and shifted one pixel up and left of the offset position.
        this.graphics.drawString(msg, this.originX + (x - 1), this.originY + (y - 1), 4 | 16);
    }

    public void drawText(String msg, int x, int y, int color) {
        this.graphics.setColor(color);
        // Anchored at horizontal centre and top, so x = 0 centres the text on centerX.
        this.graphics.drawString(msg, this.centerX + x, this.originY + (y - 1), 1 | 16);
    }

    public void drawCharText(char[] msg, int x, int y, int color) {
        this.graphics.setColor(color);
        this.graphics.drawChars(msg, 0, msg.length, this.originX + (x - 1), this.originY + (y - 1), 4 | 16);
    }

    public void fillRectOffset(int x, int y, int w, int h, int color) {
        Object object = null;
        // Does nothing while ResourceLoader.isLocked() is true; the other fill and draw helpers do
        // not check this.
        if (ResourceLoader.isLocked()) {
            return;
        }
        this.graphics.setColor(color);
        this.graphics.fillRect(this.originX + x, this.originY + y, w, h);
    }

    /**
     * Uses absolute coordinates on the given Graphics, with no origin offset.
     */
    public void fillRectOn(int x, int y, int w, int h, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public void fillRoundRectOffset(int x, int y, int w, int h, int rw, int rh, int color) {
        this.graphics.setColor(color);
        this.graphics.fillRoundRect(this.originX + x, this.originY + y, w, h, rw, rh);
    }

    public void translateOrigin(int x, int y) {
        // Shifts the Graphics origin itself, which stacks with the originX/originY offsets added
        // by the other helpers.
        this.graphics.translate(x, y);
    }

    public void drawRectOffset(int x, int y, int w, int h, int color) {
        this.graphics.setColor(color);
        // Graphics.drawRect covers width+1 pixels, so passing w - 1 makes the outline span exactly
        // w×h.
        this.graphics.drawRect(this.originX + x, this.originY + y, w - 1, h - 1);
    }

    public void drawRoundRectOffset(int x, int y, int w, int h, int rw, int rh, int color) {
        this.graphics.setColor(color);
        this.graphics.drawRoundRect(this.originX + x, this.originY + y, w - 1, h - 1, rw, rh);
    }

    public void drawLineOffset(int x1, int y1, int x2, int y2, int color) {
        this.graphics.setColor(color);
        this.graphics.drawLine(this.originX + x1, this.originY + y1, this.originX + x2, this.originY + y2);
    }

    public void drawImageOffset(Image image, int x, int y) {
        // The clip is reset to the whole canvas afterwards, which discards any clip a caller set
        // beforehand.
        this.graphics.setClip(this.originX + x, this.originY + y, image.getWidth(), image.getHeight());
        this.graphics.drawImage(image, this.originX + x, this.originY + y, 4 | 16);
        this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    public void drawImageOn(Image image, int x, int y, Graphics g) {
        g.setClip(x, y, image.getWidth(), image.getHeight());
        g.drawImage(image, x, y, 4 | 16);
        // Resets the clip to this canvas's size even though g may belong to another surface.
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    /**
     * Shows the w×h region of a sprite sheet at (x2, y2) by clipping to the target window and
     * shifting the image back by that offset; e.g. x2 = 24 with w = 12 shows the third 12-pixel
     * tile.
     */
    public void drawImageClipped(Image image, int x, int y, int x2, int y2, int w, int h) {
        this.graphics.setClip(this.originX + x, this.originY + y, w, h);
        this.graphics.drawImage(image, (this.originX + x) - x2, (this.originY + y) - y2, 4 | 16);
        this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    public void drawImageClippedOn(Image image, int x, int y, int x2, int y2, int w, int h, Graphics g) {
        g.setClip(x, y, w, h);
        g.drawImage(image, x - x2, y - y2, 4 | 16);
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    public void drawFramedRect(int x, int y, int w, int h, int fill, int border) {
        this.graphics.setColor(fill);
        this.graphics.fillRect(this.originX + x, this.originY + y, w, h);
        this.graphics.setColor(border);
        // The border is inset by one pixel and spans w-2 by h-2 pixels inside the fill.
        this.graphics.drawRect(this.originX + 1 + x, this.originY + 1 + y, w - 3, h - 3);
    }

    // Draws value digit by digit from a horizontal strip of digit glyphs;
    // align 0 centres the number on x, a negative align draws right to left.
    public void drawDigitImages(Image image, int x, int y, int digitW, int digitH, int value, int align, int spacing) {
        char[] digits = Integer.toString(value).toCharArray();
        int count = digits.length;
        if (align == 0) {
            // Centring steps back half the total advance: value 120 with digitW 5 and spacing -1
            // gives 3 digits and shifts x left by 6.
            x -= (count * (digitW + spacing)) / 2;
            align = 1;
        }
        for (int i = 0; i < count; i++) {
            this.graphics.setClip(this.originX + x, this.originY + y, digitW, digitH);
            int index;
            // With a negative align, drawing starts from the last digit and x moves left, so the
            // number ends at x.
            if (align < 0) {
                index = count - i - 1;
            } else {
                index = i;
            }
            // Subtracting 48 (the code of '0') gives the digit value, which selects that glyph's
            // column in the strip.
            this.graphics.drawImage(image, (this.originX + x) - (digits[index] - 48) * digitW, this.originY + y, 4 | 16);
            x += (digitW + spacing) * align;
        }
        this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }
}
