/*
 * A MIDP Canvas that loads images from packed resource files, routes key codes to several menu
 * screens, and draws paged lists, a settings menu and a credits screen. Key handlers move a shared
 * cursor (pendingSlot, cursor or mapData.scrollPos), and the draw methods read that same state
 * back on the next paint. Settings live in the flags array, and pendingAction2 tells the back
 * handlers which screen state to restore. A dialogue sequence in menus is stepped by advanceFrame,
 * which calls resetState at its end to release the sequence data and restore the soft-key labels.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Key handlers and draw methods below share these fields; pendingSlot is the cursor for the
 * save-slot list (0..2), the settings rows (0..3) and a twelve-entry selection (0..11), with -1
 * meaning no selection.
 */
public class GameCanvas extends Canvas implements Runnable {
    String label;
    boolean paused = false;
    byte menuMode;
    int screenState;
    int frameCount = 0;
    int currentSlot;
    /**
     * Row labels for the settings screen; rows 0..3 edit flags[1], flags[4], flags[5] and flags[6]
     * in that order.
     */
    String[] menuItems = {"Звук", "Скорость", "Сундуки", "Сложность"};
    String[] slotNames = {"slot 1", "slot 2", "slot 3"};
    int pendingSlot = -1;
    /**
     * Read by clearPendingAction and the settings back key: 0 resets board.subState, 1 clears the
     * screen cursor, 2 and 4 set board.subState to 100 or 101.
     */
    int pendingAction2 = -1;
    int pendingResult = -1;
    byte mode2 = 0;
    Image[] backgrounds;
    Image[] uiImages;
    Image[] introImages;
    public static final byte FIRE_KEY = -5;
    int boxHeight;
    int originY;
    int centerX;
    int layoutWidth;
    int layoutHeight;
    int listY;
    int dialogX;
    int pendingAction = -1;
    int frameDelay = 100;
    static boolean enabled = false;
    /**
     * Indexes 1, 4, 5 and 6 hold the settings values, cycled by handleSettingsKey within 0..1,
     * 0..2, 0..1 and 1..5.
     */
    byte[] flags = new byte[14];
    Graphics graphics;
    SoundPlayer hud;
    MenuScreen board;
    ResourceLoader gameState;
    DataTables mapData;
    DataTable[] menus;
    byte[] dataBuf;
    int[] scoreTable;
    int lastTick2;
    int battleTurn;
    int lastIndex;
    int battleMode;
    Item[] itemCells;
    boolean busy = false;
    Image[] faceImages;
    String[] faceTexts;
    boolean firstRun = true;
    boolean active = true;
    int chapter;
    boolean dirty;
    boolean inputLocked = false;
    public int cursor = 0;

    /**
     * Pack format is a 4-byte image count, then one 4-byte length per image, then the images back
     * to back; group picks the destination array. Some groups allocate a fresh array of count
     * entries, while groups 2, 3, 12, 13, 14 and 15 write into an array that must already exist.
     * For example, loadImages(13, "c/face.ida", 8, 8) skips images 0..7, decodes image 8 and
     * stores it in faceImages[8]. An IOException is printed and leaves the destination partly
     * filled.
     */
    public void loadImages(int group, String path, int mode, int dfltId) {
        Image[] dst = null;
        InputStream is = null;
        try {
            is = ResourceLoader.openStream(getClass(), new StringBuffer().append("/img/").append(path).toString());
            // Pack layout: image count, one length per image, then the image data
            byte[] headr = new byte[4];
            // The same 4-byte buffer is reused for the count and every length, each decoded by
            // StorageUtil.readInt at offset 0.
            is.read(headr, 0, 4);
            int count = StorageUtil.readInt(headr, 0);
            switch (group) {
                case 0:
                    gameState.stageImages[mode] = new Image[count];
                    dst = gameState.stageImages[mode];
                    break;
                case 3:
                    dst = gameState.bannerImages;
                    break;
                case 19:
                    backgrounds = new Image[count];
                    dst = backgrounds;
                    break;
                case 18:
                    gameState.stageImages[mode] = new Image[1];
                    dst = gameState.stageImages[mode];
                    break;
                case 1:
                    gameState.stageImagesAlt[mode] = new Image[count];
                    dst = gameState.stageImagesAlt[mode];
                    break;
                case 2:
                    dst = gameState.stageImages[mode];
                    break;
                case 8:
                    gameState.logoImages = new Image[count];
                    dst = gameState.logoImages;
                    break;
                case 7:
                    gameState.faceSprites = new Image[count];
                    dst = gameState.faceSprites;
                    break;
                case 10:
                    uiImages = new Image[count];
                    dst = uiImages;
                    break;
                case 13:
                    dst = faceImages;
                    break;
                case 12:
                    dst = gameState.sideImages;
                    break;
                case 14:
                    dst = gameState.smallIcons;
                    break;
                case 15:
                    dst = gameState.bigIcons;
                    break;
                case 16:
                    board.frameImages = new Image[count];
                    dst = board.frameImages;
                    break;
                case 6:
                    gameState.screen.icons[mode] = new Image[count];
                    dst = gameState.screen.icons[mode];
                    break;
                case 11:
                    board.sprites[mode] = new Image[count];
                    dst = board.sprites[mode];
                    break;
                default:
                    break;
            }
            // All lengths are read before any image data, because skipping to one image needs the
            // sizes of every image before it.
            int[] lens = new int[count];
            for (int i = 0; i < count; i++) {
                is.read(headr, 0, 4);
                lens[i] = StorageUtil.readInt(headr, 0);
            }
            // These groups load only the single image at index dfltId
            if (group == 3 || group == 4 || group == 12 || group == 13 || group == 14 || group == 15 || group == 18) {
                // Skipping the bytes of images 0..dfltId-1 positions the stream at image dfltId;
                // dfltId must be below count.
                for (int j = 0; j < dfltId; j++) {
                    is.skip(lens[j]);
                }
                byte[] bit = new byte[lens[dfltId]];
                is.read(bit, 0, lens[dfltId]);
                if (group == 18) {
                    dst[0] = Image.createImage(bit, 0, lens[dfltId]);
                } else {
                    // Single images land at dst[mode], so callers pass mode equal to the wanted
                    // slot, as startGame does with 8, 1 and 6; group 18 has a one-entry array, so
                    // it always uses index 0.
                    dst[mode] = Image.createImage(bit, 0, lens[dfltId]);
                }
                bit = null;
            } else {
                for (int k = 0; k < count; k++) {
                    byte[] bit = new byte[lens[k]];
                    is.read(bit, 0, lens[k]);
                    // dfltId shifts the whole pack to start at that index; for groups that
                    // allocate exactly count entries, it must be 0 or the last stores run past the
                    // array.
                    dst[k + dfltId] = Image.createImage(bit, 0, lens[k]);
                    bit = null;
                }
            }
            // After a normal close, is is nulled so the finally block does not close it a second
            // time; the finally block closes it only when an exception skipped this line.
            is.close();
            is = null;
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e9) {
            }
        }
    }

    /**
     * Codes 50, 52, 54 and 56 are the numeric keys 2, 4, 6 and 8; they act like the negative
     * direction codes they share branches with.
     */
    public void handleKeyAction(int code) {
        switch (code) {
            case -1:
                scrollUp(5);
                return;
            case -2:
                scrollDown(5);
                return;
            case -3:
                // Left and right step through twelve entries with wraparound, so left from 0 gives
                // 11 and right from 11 gives 0.
                pendingSlot--;
                if (pendingSlot < 0) {
                    pendingSlot = 11;
                }
                refreshSelection(22, pendingSlot, 0, 0);
                return;
            case -4:
                pendingSlot++;
                if (pendingSlot > 11) {
                    pendingSlot = 0;
                }
                refreshSelection(22, pendingSlot, 0, 0);
                return;
            case -5:
            default:
                return;
            case -6:
                return;
            case -7:
                // Action 9 gets no left soft-key label; every other action gets OK, and the right
                // label is the same either way.
                if (pendingAction == 9) {
                    setLabels("", "取消");
                } else {
                    setLabels("OK", "取消");
                }
                clearPendingAction();
                return;
            case 50:
                scrollUp(5);
                return;
            case 52:
                pendingSlot--;
                if (pendingSlot < 0) {
                    pendingSlot = 11;
                }
                refreshSelection(22, pendingSlot, 0, 0);
                return;
            case 54:
                pendingSlot++;
                if (pendingSlot > 11) {
                    pendingSlot = 0;
                }
                refreshSelection(22, pendingSlot, 0, 0);
                return;
            case 56:
                scrollDown(5);
                return;
        }
    }

    /**
     * While ResourceLoader reports a lock, all keys are dropped; otherwise only list scrolling and
     * the back key do anything here.
     */
    public void handleKeyPressed(int code) {
        if (ResourceLoader.isLocked()) {
            return;
        }
        switch (code) {
            case -1:
                scrollUp(5);
                return;
            case -2:
                scrollDown(5);
                return;
            case -7:
                clearPendingAction();
                return;
            case 50:
                scrollUp(5);
                return;
            case 52:
                return;
            case 54:
                return;
            case 56:
                scrollDown(5);
                return;
            default:
                return;
        }
    }

    /**
     * pendingSlot and pendingAction2 are always returned to -1; values of pendingAction2 other
     * than 0, 1, 2 and 4 restore nothing else.
     */
    public void clearPendingAction() {
        pendingSlot = -1;
        if (pendingAction2 == 0) {
            board.subState = -1;
        } else if (pendingAction2 == 1) {
            gameState.screen.cursor = -1;
        } else if (pendingAction2 == 2) {
            board.subState = 100;
        } else if (pendingAction2 == 4) {
            board.subState = 101;
        }
        pendingAction2 = -1;
    }

    public void handleScrollKey(int code) {
        switch (code) {
            case -1:
                scrollUp(5);
                return;
            case -2:
                scrollDown(5);
                return;
            default:
                return;
        }
    }

    /**
     * cursor moves in steps of five over 0, 5 and 10, the three credit pages drawn by drawCredits;
     * up from 0 wraps to 10 and down from 10 (giving 15) wraps to 0.
     */
    public void handlePageKey(int code) {
        switch (code) {
            case -1:
            case 50:
                cursor -= 5;
                if (cursor < 0) {
                    cursor = 10;
                    return;
                }
                return;
            case -2:
            case 56:
                cursor += 5;
                if (cursor > 10) {
                    cursor = 0;
                    return;
                }
                return;
            // Back resets the credits to the first page before leaving through board.subState.
            case -7:
                cursor = 0;
                board.subState = -1;
                return;
            default:
                return;
        }
    }

    /**
     * Up and down move through the four settings rows; left and right lower or raise the flag for
     * the selected row and wrap it within its range.
     */
    public void handleSettingsKey(int code) {
        switch (code) {
            case -1:
            case 50:
                pendingSlot--;
                if (pendingSlot < 0) {
                    pendingSlot = 3;
                    return;
                }
                return;
            case -2:
            case 56:
                pendingSlot++;
                if (pendingSlot > 3) {
                    pendingSlot = 0;
                    return;
                }
                return;
            case -3:
            case 52:
                // Row to flag index: 0 to 1, 1 to 4, 2 to 5, 3 to 6.
                int i = 1;
                switch (pendingSlot) {
                    case 0:
                        i = 1;
                        break;
                    case 1:
                        i = 4;
                        break;
                    case 2:
                        i = 5;
                        break;
                    case 3:
                        i = 6;
                        break;
                }
                flags[i] = (byte) (flags[i] - 1);
                if (pendingSlot == 0) {
                    // Sound wraps within 0..1; turning it off also stops the player, so a playing
                    // track does not continue after sound is disabled.
                    if (flags[1] < 0) {
                        flags[1] = 1;
                    }
                    if (flags[1] == 0) {
                        hud.stopPlayer();
                        hud.sfxOn = false;
                        return;
                    } else {
                        hud.sfxOn = true;
                        return;
                    }
                } else if (pendingSlot == 1) {
                    if (flags[4] < 0) {
                        flags[4] = 2;
                        return;
                    }
                    return;
                } else if (pendingSlot == 2) {
                    if (flags[5] < 0) {
                        flags[5] = 1;
                        return;
                    }
                    return;
                } else if (pendingSlot != 3) {
                    return;
                } else {
                    // Difficulty runs 1..5, so lowering it from 1 gives 0, which is below 1 and
                    // wraps to 5.
                    if (flags[6] < 1) {
                        flags[6] = 5;
                        return;
                    }
                    return;
                }
            case -4:
            case 54:
                int k = 1;
                switch (pendingSlot) {
                    case 0:
                        k = 1;
                        break;
                    case 1:
                        k = 4;
                        break;
                    case 2:
                        k = 5;
                        break;
                    case 3:
                        k = 6;
                        break;
                }
                // Raising works the same way in reverse; for example, speed 2 becomes 3, which is
                // above 2 and wraps to 0.
                flags[k] = (byte) (flags[k] + 1);
                if (pendingSlot == 0) {
                    if (flags[1] > 1) {
                        flags[1] = 0;
                    }
                    if (flags[1] == 0) {
                        hud.stopPlayer();
                        hud.sfxOn = false;
                        return;
                    } else {
                        hud.sfxOn = true;
                        return;
                    }
                } else if (pendingSlot == 1) {
                    if (flags[4] > 2) {
                        flags[4] = 0;
                        return;
                    }
                    return;
                } else if (pendingSlot == 2) {
                    if (flags[5] > 1) {
                        flags[5] = 0;
                        return;
                    }
                    return;
                } else if (pendingSlot != 3) {
                    return;
                } else {
                    if (flags[6] > 5) {
                        flags[6] = 1;
                        return;
                    }
                    return;
                }
            // Leaving settings applies the speed and calls persistConfig(2) before the calling
            // screen is restored; unlike clearPendingAction, case 0 also drops board.sprites[1],
            // and cases 2 and 4 are not handled.
            case -7:
                if (pendingAction == 9) {
                    setLabels("", "取消");
                } else {
                    setLabels("OK", "取消");
                }
                pendingSlot = -1;
                updateSpeed();
                persistConfig(2);
                if (pendingAction2 == 0) {
                    board.subState = -1;
                    board.sprites[1] = null;
                } else if (pendingAction2 == 1) {
                    gameState.screen.cursor = -1;
                }
                pendingAction2 = -1;
                return;
            case -5:
            case 53:
                return;
            default:
                return;
        }
    }

    /**
     * Going above the top wraps to the start of the last page. With 12 items and n 5, (11 / 5) * 5
     * = 10; with 0 items, integer division gives 0.
     */
    public void scrollUp(int n) {
        DataTables dataVar = mapData;
        dataVar.scrollPos -= n;
        if (mapData.scrollPos < 0) {
            mapData.scrollPos = ((mapData.itemCount - 1) / n) * n;
        }
    }

    /**
     * Going past the end wraps to the first page. For example, 10 + 5 = 15 with 12 items resets to
     * 0.
     */
    public void scrollDown(int n) {
        DataTables dataVar = mapData;
        dataVar.scrollPos += n;
        if (mapData.scrollPos >= mapData.itemCount) {
            mapData.scrollPos = 0;
        }
    }

    /**
     * The highlighted slot becomes currentSlot, then the board is cleared and given one-entry
     * frame arrays. Those arrays must exist before group 16 images and the animation frames are
     * loaded into slot 0.
     */
    public void startGame() {
        setLabels("", "");
        currentSlot = pendingSlot;
        pendingSlot = -1;
        board.subState = -1;
        board.clearData();
        board.compact = false;
        board.frameData = new byte[1][];
        board.frameIndex = new int[1][];
        loadImages(16, "open.ida", 0, 0);
        board.loadFrames("/open.ani", 0);
        board.frameNo = 0;
        changeState(-2, 964);
        // Group 13 does not allocate, so faceImages must already hold at least nine entries; the
        // face images are stored at indexes 8, 1 and 6.
        loadImages(13, "c/face.ida", 8, 8);
        loadImages(13, "c/face.ida", 1, 1);
        loadImages(13, "c/face.ida", 6, 6);
        setLabels("次", "");
    }

    /**
     * mode 0 starts a new game only in an empty slot, mode 1 loads only from an occupied slot, and
     * any other mode acts only on an empty slot after setting mode2 to 100. Each refused case
     * shows its own message number instead.
     */
    public void handleMenuKey(int mode, int code) {
        switch (code) {
            case -7:
                pendingSlot = -1;
                board.subState = -1;
                return;
            case -6:
            case -5:
            case 53:
                if (mode == 0) {
                    if (hasSlot(pendingSlot)) {
                        showMessage(2, 102);
                        return;
                    }
                    showLabels("", "");
                    startGame();
                    return;
                } else if (mode == 1) {
                    if (!hasSlot(pendingSlot)) {
                        showMessage(0, 43);
                        return;
                    }
                    // A load marks firstRun and active false and dirty true before switching to
                    // state 9; resetState later reads dirty when choosing the soft-key labels.
                    currentSlot = pendingSlot;
                    firstRun = false;
                    active = false;
                    showLabels("", "");
                    dirty = true;
                    setState(9);
                    return;
                } else if (hasSlot(pendingSlot)) {
                    showMessage(1, 42);
                    return;
                } else {
                    mode2 = 100;
                    showMessage(1, 89);
                    return;
                }
            case -4:
            case 54:
                // The slot cursor wraps within 0..2, matching the three entries of slotNames.
                pendingSlot++;
                if (pendingSlot > 2) {
                    pendingSlot = 0;
                    return;
                }
                return;
            case -3:
            case 52:
                pendingSlot--;
                if (pendingSlot < 0) {
                    pendingSlot = 2;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void drawDialog2() {
        // left and top centre a 116 by 136 area in the layout; the title is drawn in white
        // (0xFFFFFF) ten pixels below top, and the list shows five rows starting 50 pixels down.
        int left = (layoutWidth - 116) / 2;
        int top = (layoutHeight - 136) / 2;
        drawDialogBox(60);
        drawText(mapData.title, 0, top + 10, 16777215);
        drawListScrollbar(left - 2, top - 12, 50, 5);
    }

    public void handleDialogKey(int code) {
        switch (code) {
            case -2:
            case 56:
                scrollDown(5);
                return;
            case -1:
            case 50:
                scrollUp(5);
                return;
            // Fire, either soft key or key 5 all close the dialog by clearing board.inputLocked.
            case -7:
            case -6:
            case -5:
            case 53:
                board.inputLocked = false;
                return;
            default:
                return;
        }
    }

    /**
     * Up to rows entries from scrollPos are drawn 18 pixels apart. The page indicator and arrows
     * appear only when there is more than one page.
     */
    public void drawSelectBar(int x, int y, int offset, int rows, int pad) {
        int end = mapData.scrollPos + rows;
        if (end > mapData.itemCount) {
            end = mapData.itemCount;
        }
        int yOff = 0;
        for (int i = mapData.scrollPos; i < end; i++) {
            drawText(mapData.entries[i], 0, y +1+ (yOff * 18) + offset + 4, 16777215);
            yOff++;
        }
        // Ceiling division: 12 items at 5 rows gives 2 full pages plus a remainder, so 3 pages.
        int totalPages = mapData.itemCount / rows;
        if (mapData.itemCount % rows > 0) {
            totalPages++;
        }
        int yAdjust = 0;
        int pageShift2 = 0;
        // The current page is the ceiling of (scrollPos + 1) / rows; for example, scrollPos 10
        // with rows 5 gives 11 / 5 = 2, plus 1 for the remainder, so page 3.
        int curPage = (mapData.scrollPos + 1) / rows;
        if ((mapData.scrollPos + 1) % rows > 0) {
            curPage++;
        }
        if (totalPages > 1) {
            Image pageImg = uiImages[1];
            
            // In town on a page below 12, the indicator sits under the list at left; otherwise it
            // sits above the list at right. Between the two numbers, drawImageClipped draws the
            // 5x7 cell at source x 50 of uiImages[1].
            if (gameState != null && gameState.screen != null && gameState.screen.inTown && gameState.screen.page < 12) {
                drawDigitImages(pageImg, 9 + x , 35 + y + offset + yAdjust + pad + 5, 5, 7, curPage, -1, -1);
                drawImageClipped(uiImages[1], 14 + x, 35 + y + offset + yAdjust + pad + 5, 50, 0, 5, 7);
                drawDigitImages(uiImages[1], 20 + x , 35 + y + offset + yAdjust + pad + 5, 5, 7, totalPages, 1, -1);
            } else {
                drawDigitImages(uiImages[1], 91 + x , -10 + y + offset + yAdjust + pad + 5, 5, 7, curPage, -1, -1);
                drawImageClipped(uiImages[1], 96 + x , -10 + y + offset + yAdjust + pad + 5, 50, 0, 5, 7);
                drawDigitImages(uiImages[1], 102 + x , -10 + y + offset + yAdjust + pad + 5, 5, 7, totalPages, 1, -1);
            }
            // The up and down icons are hidden while a screen dialog is open; with two rows only
            // the down icon and two icons from screen icon set 0 are drawn.
            if (gameState == null || gameState.screen == null || !gameState.screen.dialogOpen) {
                if (rows != 2) {
                drawIcon(6, (centerX) - 2, 44 + y + pageShift2 + 4);
                }
                drawIcon(7, (centerX) - 2, 123 + y + pageShift2 + 25);
            }
            if (rows == 2) {
                drawImageOffset(gameState.screen.icons[0][11], x + 3, 121 + y + 16);
                drawImageOffset(gameState.screen.icons[0][10], x + 10, 121 + y + 16);
                return;
            }
        }
    }

    /**
     * Uses the same row layout as drawSelectBar with another text colour, but the page numbers are
     * drawn even for a single page. Here totalPages holds the current page and pageCount holds the
     * total.
     */
    public void drawListScrollbar(int x, int y, int offset, int rows) {
        int end = mapData.scrollPos + rows;
        if (end > mapData.itemCount) {
            end = mapData.itemCount;
        }
        int yOff = 0;
        for (int i = mapData.scrollPos; i < end; i++) {
            drawText(mapData.entries[i], 0, y +1+ (yOff * 18) + offset + 2, 13024908);
            yOff++;
        }
        int pageCount = mapData.itemCount / rows;
        if (mapData.itemCount % rows > 0) {
            pageCount++;
        }
        int totalPages = (mapData.scrollPos + 1) / rows;
        if ((mapData.scrollPos + 1) % rows > 0) {
            totalPages++;
        }
        int yAdj = 0;
        // With two rows, the indicator is raised 14 pixels.
        if (rows == 2) {
            yAdj = -14;
        }
        drawDigitImages(uiImages[1], 91 + x + 3, -10 + y + offset + yAdj, 5, 7, totalPages, -1, -1);
        drawImageClipped(uiImages[1], 96 + x + 3, -10 + y + offset + yAdj, 50, 0, 5, 7);
        drawDigitImages(uiImages[1], 102 + x + 3, -10 + y + offset + yAdj, 5, 7, pageCount, 1, -1);
        if (pageCount > 1) {
            // With a dialog open, the arrows are anchored to listY rather than to y.
            if (gameState != null && gameState.screen != null && gameState.screen.dialogOpen) {
                drawIcon(6, centerX - 2, listY + 30 + 4);
                drawIcon(7, centerX - 2, listY + 112 + 20);
            } else {
                if (rows != 2) {
                drawIcon(6, (centerX) - 2, 44 + y + 1);
                }
                drawIcon(7, (centerX) - 2, 123 + y + 23);
            }
            if (rows == 2) {
                drawIcon(5, 80 + x, 121 + y);
                drawIcon(10, 88 + x, 121 + y);
            }
        }
    }

    /**
     * Fifteen credit lines are shown five per page. Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER in
     * MIDP Graphics.
     */
    public void drawCredits() {
        String[] credits = {"发行商：", "示例出版网络", "服务公司", "开发商：", "样例游戏软件", "开发工作室", "[示范互动娱乐", "工作室]", "网址：", "www.publisher.example", "客服邮箱：", "game@publisher.", "example", "客服电话：", "0000-00000000"};
        graphics.setColor(16252878);
        // Shows five lines per page, starting at the current page offset
        for (int i = cursor; i < cursor + 5; i++) {
            graphics.drawString(credits[i], 60, 123 +( 20 * (i % 5)), 20);
        }
        // The page number is cursor / 5 + 1 out of a fixed 3, so cursor 10 shows (3/3).
        graphics.drawString(new StringBuffer().append("(").append((cursor / 5) + 1).append("/3)").toString(), 120, 230, 17);
    }

    /**
     * Rows are 25 pixels apart, with the selected row in the highlight colour and arrow icons 8
     * and 9 on either side; values are centred at x 160 whatever x is.
     */
    public void drawSettingsMenu(Image[] bg, int x, int y, int selected) {
        int sh = 25;
        int i2A = 160;
        int textColor = 15990732;
        for (int i = 0; i < 4; i++) {
            if (i == selected) {
                textColor = 16762710;
            } else {
                textColor = 15990732;
            }
            drawShadowText(menuItems[i], 10 + x, 39 + y + (i * sh) -2 + 15, textColor);
            drawIcon(8, 88 + x, 41 + y + (i * sh) + 15);
            drawIcon(9, 135 + x, 41 + y + (i * sh) + 15);
        }
        graphics.setColor(16777215);

        if (flags[1] == 0) {
            graphics.drawString("Нет", i2A, 39 + y - 3 + 15, 17);
        } else {
            graphics.drawString("Да", i2A, 39 + y - 3 + 15, 17);
        }
        // Speed values 0..2 each have a label; any other value draws nothing in that row.
        switch (flags[4]) {
            case 0:
                graphics.drawString("Медлен", i2A, 39 + y + sh - 3 + 15, 17);
                break;
            case 1:
                graphics.drawString("Умерен", i2A, 39 + y + sh - 3 + 15, 17);
                break;
            case 2:
                graphics.drawString("Быстр", i2A, 39 + y + sh - 3 + 15, 17);
                break;
        }
        if (flags[5] == 0) {
            graphics.drawString("Нет", i2A, 39 + y + (sh * 2) - 3 + 15, 17);
        } else {
            graphics.drawString("Да", i2A, 39 + y + (sh * 2) - 3 + 15, 17);
        }
        graphics.drawString(new StringBuffer().append("").append(flags[6]).toString(), i2A, 39 + y + (sh * 3) - 3 + 15, 17);
    }

    /**
     * Each call advances two steps through the current entry of menus; once its count is reached,
     * the next entry begins. After entry lastIndex - 1, resetState ends the sequence. A following
     * entry with count 0 is skipped by recursing. For example, with count 5 the steps are 0, 2, 4,
     * then 6 moves on.
     */
    public void advanceFrame() {
        lastTick2 += 2;
        if (lastTick2 >= menus[battleTurn].count) {
            lastTick2 = 0;
            battleTurn++;
            if (battleTurn >= lastIndex) {
                resetState();
            } else if (lastTick2 >= menus[battleTurn].count) {
                advanceFrame();
            }
        }
    }

    /**
     * battleMode picks the follow-up: 1 or 2 resets all game state, 20 sets mode2 and shows
     * message 54, and -2 sets firstRun and active and switches to state 9. Any exception stops the
     * remaining steps without a report.
     */
    public void resetState() {
        int i = 0;
        try {
            System.out.println(new StringBuffer().append("m_nTalkKind = ").append(battleMode).toString());
            if (battleMode > 0 && battleMode < 3) {
                gameState.resetAll();
            } else if (battleMode == 20) {
                mode2 = 20;
                showMessage(1, 54);
            } else if (battleMode == -2) {
                firstRun = true;
                active = true;
                setState(9);
            }
            // Marking the sequence finished and dropping its tables lets the System.gc call below
            // reclaim them.
            battleMode = -1;
            busy = false;
            menus = null;
            scoreTable = null;
            dataBuf = null;
            itemCells = null;
            int i2 = 0;
            // Clears 11 face images and 154 face texts; both arrays must be at least that long and
            // not null.
            while (i2 < 11) {
                faceImages[i2] = null;
                i2++;
            }
            while (i < 154) {
                faceTexts[i] = null;
                i++;
            }
            System.gc();
            // With no pending result, labels depend on whether a game is loaded (dirty) and on
            // gameMode 3; a pending result gets the OK and cancel pair.
            if (pendingResult == -1) {
                if (!dirty || gameState == null) {
                    showLabels("", "");
                } else if (gameState.gameMode != 3) {
                    setLabels("設定", "");
                } else {
                    setLabels("", "");
                }
            } else {
                setLabels("OK", "取消");
            }
        } catch (Exception e) {
        }
    }
}
