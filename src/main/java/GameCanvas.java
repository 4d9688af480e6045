/*
 * Runs the game's single full-screen MIDP canvas. A background thread repaints it at a
 * speed-dependent interval, and each paint first advances logic through updateGame and then draws
 * whichever screen pendingAction selects. pendingAction steps through three splash images and a
 * sound question before handing drawing and input to the attached Controller. While lastAction is
 * non-negative, a loading transition overrides normal drawing and input. The class also keeps the
 * inventory as three parallel slot-indexed arrays, where a negative id marks an empty slot.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and Runnable in one object: run() drives the repaints, and paint, the key callbacks and
 * run all read and write the same fields.
 */
public class GameCanvas extends Canvas implements Runnable {
    int pageSize = 2;
    int keyCount = 0;
    String titleText;
    String label;
    boolean running = false;
    boolean showPauseOverlay = false;
    boolean loadingDone = false;
    boolean soundOn = false;
    int screenMode;
    long lastTime = 0L;
    byte bigIconSize;
    byte menuMode;
    byte rowHeight;
    byte columnWidth;
    byte offsetX;
    byte mode;
    byte cellSize;
    byte gridGap;
    int boxHeight;
    int textSize;
    boolean fadeOut = false;
    boolean showResult = false;
    int digitIndex = 0;
    int cursor = 0;
    /**
     * Number of inventory slots scanned by every inventory method; the entry arrays must hold at
     * least this many elements.
     */
    int bufferSize = 60;
    int coins = 0;
    int gold = 0;
    int bonus = 0;
    int classIndex = 0;
    int difficulty = -1;
    int frameCounter = 0;
    int selectionIndex;
    /**
     * Parallel inventory arrays share one slot index: entryIds holds the item id (negative means
     * empty), entryFlags the stack amount and entryValues a per-slot value set only for
     * non-stacking items.
     */
    int[] entryIds;
    int[] entryFlags;
    int[] entryValues;
    int[] slotBonuses;
    int[] cropIds;
    int[] menuFlags;
    int[] menuCounts;
    int[] slotExp = null;
    int[] slotGold;
    int[] slotFlags;
    int activeSlot;
    boolean introDone;
    boolean loaded;
    int menuIndex;
    int menuOffset;
    int menuTop;
    int maxValue = 100;
    String[] menuTitles;
    int hintIndex = 0;
    String[] menuItems = {"Звук", "Скорость", "Сундуки", "Сложность"};
    String[] classNames = {"Воин", "Маг", "Охотник"};
    String[] classDescriptions = {"Ближний бой и", "высокая защита.", "Ловкий колдун и", "хитрый фокусник.",
            "Дальняя атака и", "манёвренность."};
    String[] slotNames = {"slot 1", "slot 2", "slot 3"};
    String[] doctrineNames = {"Доктрина магии", "Доктрина алхимии", "Доктрина оружия", "Доктрина доспехов"};
    String[] rankNames = {"Наёмник", "Сопливец", "Салажонок", "Выучень", "Воин", "Гвардеец", "Кавалер", "Рыцарь",
            "Капитан", "Воевода", "Баронет", "Барон", "Виконт", "Маркиз", "Дож", "Герцог", "Эрцгерцог", "Граф",
            "Ландграф", "Герой"};
    String[] progressLabels = {"Прохожд:"};
    int selectedSlot = -1;
    int selectedEntry = -1;
    int dialogIndex = -1;
    int activeMenu = -1;
    int cursor2 = 0;
    byte musicTrack = 0;
    byte mode2 = 0;
    String[] dialogText;
    Image[] backgrounds;
    Image[] uiImages;
    Image[] introImages;
    Image nextButton;
    Image cornerImage;
    Image updateButton;
    static final int SCREEN_W = 13;
    static final int SCREEN_H = 20;
    static final int BUTTON_W = 11;
    static final int BUTTON_H = 154;
    public static final byte FIRE_KEY = -5;
    public static final byte KEY_SOFT_RIGHT = -1;
    public static final byte KEY_NAV_DOWN = -2;
    public static final byte KEY_DOWN = -3;
    public static final byte CODE_NONE = -4;
    public static final byte KEY_LEFT = -6;
    public static final byte KEY_RIGHT = -7;
    public static final byte KEY_CANCEL = -23;
    int canvasWidth;
    int canvasHeight;
    int originX;
    int originY;
    int centerYAligned;
    int centerX;
    int centerY;
    int layoutWidth;
    int layoutHeight;
    int panelX;
    int listY;
    int dialogX;
    int dialogY;
    /**
     * Screen state: 0, 1 and 2 are the splash and sound-prompt screens stepped by updateGame and
     * handleKey. Any larger value hands drawing and input to the controller, and changeState reads
     * it to decide what to release when leaving.
     */
    int pendingAction = -1;
    static final int STATE_INTRO = 0;
    static final int STATE_LOAD = 1;
    static final int STATE_PLAY = 2;
    static final int STATE_SHOP = 3;
    static final int STATE_RESULT = 4;
    static final int MODE_SAVE = 9;
    /**
     * Milliseconds the run loop sleeps between repaints outside transitions; updateSpeed sets it
     * from flags[4].
     */
    int frameDelay = 100;
    /**
     * Static pause flag set by setPaused; while true the run loop keeps sleeping but stops
     * requesting repaints.
     */
    static boolean enabled = false;
    /**
     * Config bytes; flags[1] is written by the sound prompt (1 on, 0 off) and flags[4] selects the
     * frame delay.
     */
    byte[] flags = new byte[14];
    Graphics graphics;
    private Thread gameThread;
    Random random;
    SoundPlayer hud;
    MoApp app;
    Controller controller;
    MenuScreen board;
    ResourceLoader gameState;
    DataTables mapData;
    DataTable[] tables;
    byte[] dataBuf;
    byte[] faceIndices;
    int[] tableOffsets;
    int loadedCount;
    int lastTick2;
    int battleTurn;
    int lastIndex;
    Item[] itemCells;
    boolean busy = false;
    Image[] faceImages;
    String[] faceTexts;
    String[] names;
    int faceCount;
    /**
     * Counts calls to updateGame; the splash steps reset it to 0 and compare it against 20, and
     * startTransition sets it to 1.
     */
    static int frameTick;
    /**
     * Transition progress, -1 meaning none. While it is non-negative the run loop sleeps only 5
     * ms, updateGame calls stepLoading, input is ignored, and paint draws the HUD from 10 and
     * clears the value once it passes 99.
     */
    int lastAction = -1;
    /**
     * Incremented on every paint and used as a debounce: overlay keys act only after more than 5
     * paints since the last accepted key.
     */
    int animTick = 0;
    boolean firstRun = true;
    boolean active = true;
    int chapter;
    int chapterStep;
    byte[] dataA;
    byte[] dataB;
    byte[] dataC;
    byte[] dataD;
    Font font;
    int charWidth;
    int bgIndex;
    boolean dirty;
    String titleLine = "";
    String messageLine = "";
    String inputText = "";
    String footerLine = "";
    boolean inputLocked = false;
    public boolean exitRequested = false;
    public boolean soundPrompted = false;
    public int exitCode = 0;
    int hoverIndex = 0;
    int focusIndex = 0;
    byte[] saveBlob = new byte[2946];
    byte[] globalBuffer = new byte[8766];

    GameCanvas(MoApp app) {
        this.app = app;
        entryIds = null;
        entryFlags = null;
        slotBonuses = null;
        entryValues = null;
        introDone = false;
        menuIndex = 0;
        // Full-screen mode is requested before layout, though initScreenLayout ignores the real
        // size and always uses 240x320.
        setFullScreenMode(true);
        initScreenLayout();
        random = new Random();
        hud = new SoundPlayer();
        mapData = new DataTables();
        loadData(50, 0, 0, 0);
        loadData(5, 0, 0, 0);
        titleText = "";
        label = "";
        persistConfig(1);
        // updateSpeed derives frameDelay from flags[4] as it stands after persistConfig(1).
        updateSpeed();
        // pendingAction becomes 0 before the repaint thread starts, so updateGame counts the first
        // splash from its first frame.
        pendingAction = 0;
        gameThread = new Thread(this);
        gameThread.start();
        dialogText = new String[6];
        for (int i = 0; i < 6; i++) {
            dialogText[i] = "";
        }
        loadImages(10, "u/li.ida", 0, 0);
        // If an image fails to load, the exception is only printed and the images after it stay
        // null; paint's own catch absorbs drawing failures.
        try {
            this.nextButton = Image.createImage("/img/u/next.png");
            this.cornerImage = Image.createImage("/img/u/skip.png");
            this.updateButton = Image.createImage("/img/u/update.png");
            this.introImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                this.introImages[i] = Image
                        .createImage(new StringBuffer().append("/img/intro/").append(i).append(".png").toString());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.faceImages = new Image[11];
        this.faceTexts = new String[154];
        this.faceIndices = new byte[154];
        loadDataFile(101, "e/101.idc", 0);
        // Font.getFont(0, 0, 8) is the MIDP system face, plain style, small size. charWidth takes
        // the width of the single character in the literal as the per-character width, and bgIndex
        // keeps the line height.
        this.font = Font.getFont(0, 0, 8);
        this.charWidth = this.font.charWidth("\u8aad".charAt(0));
        this.bgIndex = this.font.getHeight();
    }

    /**
     * Platform visibility callbacks: hiding the canvas pauses the game and showing it resumes,
     * both through setPaused.
     */
    public void showNotify() {
        setPaused(false);
    }

    public void hideNotify() {
        setPaused(true);
    }

    /**
     * Stores the two soft-label strings without drawing; null becomes empty so later
     * drawShadowText calls never receive null.
     */
    void setLabels(String left, String right) {
        if (left == null) {
            left = "";
        }
        if (right == null) {
            right = "";
        }
        this.inputText = left;
        this.footerLine = right;
    }

    /**
     * Like setLabels, but also draws both labels at once at x 5 and x 200, y 300, and records them
     * in titleLine and messageLine. It draws with this.graphics, which only paint assigns.
     */
    void showLabels(String left, String right) {
        if (left == null) {
            left = "";
        }
        if (right == null) {
            right = "";
        }
        this.inputText = left;
        this.footerLine = right;
        this.drawShadowText(left, 5, 300, 16711935);
        this.drawShadowText(right, 200, 300, 16711935);
        this.titleLine = left;
        this.messageLine = right;
    }

    // The layout is fixed to a 240x320 screen.
    private void initScreenLayout() {
        canvasWidth = 240;
        canvasHeight = 320;
        this.screenMode = canvasWidth;
        // With screenMode fixed at 240 only the first case runs; the default would leave
        // layoutWidth and layoutHeight at 0.
        switch (this.screenMode) {
            case 240:
                this.layoutWidth = canvasWidth;
                this.layoutHeight = canvasHeight;
                this.boxHeight = 16;
                this.textSize = 21;
                this.bigIconSize = 9;
                this.menuMode = 9;
                this.rowHeight = 8;
                this.columnWidth = 7;
                this.offsetX = 0;
                this.mode = 0;
                this.cellSize = 9;
                this.gridGap = 3;
                break;
            default:
                break;
        }
        // Offsets are 0 here because the layout equals the canvas; a canvas smaller than the
        // layout would give negative offsets, which are clamped to 0.
        this.originX = (canvasWidth - this.layoutWidth) / 2;
        this.originY = (canvasHeight - this.layoutHeight) / 2;
        if (canvasWidth - this.layoutWidth < 0) {
            this.originX = 0;
        }
        if (canvasHeight - this.layoutHeight < 0) {
            this.originY = 0;
        }
        // An odd canvas height would shift the aligned centre down one pixel; with 320 it equals
        // originY.
        if (canvasHeight % 2 == 1) {
            this.centerYAligned = this.originY + 1;
        } else {
            this.centerYAligned = this.originY;
        }
        this.centerX = this.layoutWidth / 2;
        this.centerY = this.layoutHeight / 2;
        // Fixed-size boxes are centred in the layout, e.g. dialogX = (240 - 116) / 2 = 62 and
        // dialogY = (320 - 138) / 2 = 91; likewise panelX = 33 and listY = 60.
        this.dialogX = (this.layoutWidth - 116) / 2;
        this.dialogY = (this.layoutHeight - 138) / 2;
        this.panelX = (this.layoutWidth - 174) / 2;
        this.listY = (this.layoutHeight - 200) / 2;
    }

    /**
     * Maps the speed setting flags[4] to a frame delay: 0 gives 90 ms, 1 gives 60 ms and 2 gives
     * 30 ms; any other value leaves frameDelay unchanged. offset is always 0.
     */
    public void updateSpeed() {
        int offset = 0;
        switch (this.flags[4]) {
            case 0: {
                this.frameDelay = 90 + offset;
                return;
            }
            case 1: {
                this.frameDelay = 60 + offset;
                return;
            }
            case 2: {
                this.frameDelay = 30 + offset;
                return;
            }
        }
    }

    /**
     * Returns the amount in the first slot holding id, not a total over several stacks, or 0 if no
     * slot holds it.
     */
    public int getAmountFor(int id) {
        int index = 0;
        do {
            if (index >= this.bufferSize) {
                return 0;
            }
            if (this.entryIds[index] == id) {
                return this.entryFlags[index];
            }
            ++index;
        } while (true);
    }

    /**
     * True when any slot has a negative id, meaning addItem could place a new stack.
     */
    public boolean hasFreeSlot() {
        int index = 0;
        do {
            if (index >= this.bufferSize) {
                return false;
            }
            if (this.entryIds[index] < 0) {
                return true;
            }
            ++index;
        } while (true);
    }

    /**
     * Sums amounts over every slot with this id and returns true as soon as the running total
     * reaches required; e.g. stacks of 3 and 4 with required 6 return true at the second stack.
     */
    public boolean hasAtLeast(int id, byte required) {
        int total = 0;
        int index = 0;
        do {
            if (index >= this.bufferSize) {
                return false;
            }
            if (this.entryIds[index] == id && (total += this.entryFlags[index]) >= required) {
                return true;
            }
            ++index;
        } while (true);
    }

    /**
     * Clears the first slot holding id entirely, whatever its amount; it refuses and returns false
     * while ResourceLoader reports busy.
     */
    public boolean removeItem(int id) {
        if (ResourceLoader.isBusy()) {
            return false;
        }
        int index = 0;
        do {
            if (index >= this.bufferSize) {
                return false;
            }
            if (this.entryIds[index] == id) {
                this.entryIds[index] = -1;
                this.entryFlags[index] = 0;
                this.entryValues[index] = 0;
                return true;
            }
            ++index;
        } while (true);
    }

    /**
     * Subtracts amount from stacks of id in slot order, and returns false only after scanning
     * every slot. Example: stacks of 2 and 5 with amount 4; the first drops to -2 and is freed,
     * amount becomes 2, the second ends at 3, and the call returns true.
     */
    public boolean reduceItem(int id, int amount) {
        int index = 0;
        do {
            if (index >= this.bufferSize) {
                return false;
            }
            if (this.entryIds[index] == id) {
                this.entryFlags[index] = this.entryFlags[index] - amount;
                if (this.entryFlags[index] < 0) {
                    // Take the rest from the next stack of the same item
                    this.entryIds[index] = -1;
                    amount = this.entryFlags[index];
                    this.entryFlags[index] = 0;
                    amount = -1 * amount;
                } else {
                    if (this.entryFlags[index] != 0) return true;
                    this.entryIds[index] = -1;
                    return true;
                }
            }
            ++index;
        } while (true);
    }

    /**
     * Adds amount of item id, or with dryRun only reports whether it would fit. Returns 1 on
     * success, 2 when the existing stack already holds 99, 0 when no slot is free and -1 for a
     * negative id; reserved is never read.
     */
    public int addItem(int id, int amount, int reserved, boolean dryRun, int value) {
        if (id < 0) {
            return -1;
        }
        // itemTypes is indexed before the special ids are checked, so even ids 0 to 2 must be
        // within that table.
        int type = this.mapData.itemTypes[id];
        // Ids 0, 1 and 2 are currencies rather than slot items: 0 and 2 go to gameState and 1 to
        // coins, and they always report success.
        if (id == 0) {
            if (!dryRun) {
                this.gameState.addPrimaryResource(amount);
            }
            return 1;
        }
        if (id == 1) {
            if (!dryRun) {
                this.coins += amount;
            }
            return 1;
        }
        if (id == 2) {
            if (!dryRun) {
                this.gameState.addSecondaryResource(amount);
            }
            return 1;
        }
        // A type whose quotient by 100000 is 1 (e.g. 100042) gets its own slot carrying value and
        // never stacks; every other type stacks.
        if (type / 100000 != 1) {
            // Stackable item: merge into an existing stack, capped at 99
            if (this.gameState != null && !this.gameState.rules.adjustDisabled) {
                // adjustAmount may replace the amount; a result below 0 keeps the original, and an
                // adjusted amount of 0 ends the call as a success without touching any slot.
                int adjusted = this.gameState.adjustAmount(id, amount);
                if (adjusted > -1) {
                    amount = adjusted;
                }
                if (amount == 0) {
                    return 1;
                }
            }
            for (int index = 0; index < this.bufferSize; index++) {
                if (this.entryIds[index] == id) {
                    // A full stack returns 2 rather than opening a second stack. Otherwise the sum
                    // is clamped, e.g. 95 + 10 stores 99 and the extra 6 are dropped.
                    if (this.entryFlags[index] >= 99) {
                        return 2;
                    }
                    if (!dryRun) {
                        this.entryFlags[index] += amount;
                        this.entryValues[index] = 0;
                        if (this.entryFlags[index] > 99) {
                            this.entryFlags[index] = 99;
                        }
                    }
                    return 1;
                }
            }
            // The first empty slot is used only when no stack of this id exists yet.
            for (int index = 0; index < this.bufferSize; index++) {
                if (this.entryIds[index] < 0) {
                    if (!dryRun) {
                        this.entryIds[index] = id;
                        this.entryFlags[index] = amount;
                        this.entryValues[index] = 0;
                    }
                    return 1;
                }
            }
        } else {
            for (int index = 0; index < this.bufferSize; index++) {
                if (this.entryIds[index] < 0) {
                    if (!dryRun) {
                        this.entryIds[index] = id;
                        this.entryFlags[index] = amount;
                        this.entryValues[index] = value;
                    }
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Moves all occupied slots to the front in their original order and marks the rest empty, e.g.
     * ids [-1, 7, -1, 3] become [7, 3, -1, -1], with amounts and values moved alongside.
     */
    public void compactInventory() {
        int[] ids = new int[this.bufferSize];
        int[] amounts = new int[this.bufferSize];
        int[] values = new int[this.bufferSize];
        for (int index = 0; index < this.bufferSize; index++) {
            ids[index] = -1;
            amounts[index] = 0;
            values[index] = 0;
        }
        int count = 0;
        for (int index = 0; index < this.bufferSize; index++) {
            if (this.entryIds[index] > -1) {
                ids[count] = this.entryIds[index];
                amounts[count] = this.entryFlags[index];
                values[count] = this.entryValues[index];
                count++;
            }
        }
        // arraycopy copies entryIds.length elements out of bufferSize-sized temporaries, so the
        // entry arrays must be no longer than bufferSize.
        System.arraycopy(ids, 0, this.entryIds, 0, this.entryIds.length);
        System.arraycopy(amounts, 0, this.entryFlags, 0, this.entryFlags.length);
        System.arraycopy(values, 0, this.entryValues, 0, this.entryValues.length);
        System.gc();
    }

    /**
     * Pausing sets the static flag that stops repaints, stops sound and clears hud.active, so the
     * next paint shows the key-5 notice. Resuming in phase 1 with no overlay open raises hud.busy
     * so paint shows the pause box; it also resets ResourceLoader.idleCounter unless in phase 3.
     */
    public void setPaused(boolean paused) {
        enabled = paused;
        if (enabled) {
            exitRequested = true;
            hud.stopPlayer();
            hud.active = false;
        } else {
            if (this.gameState != null) {
                if (this.gameState.phase == 1 && !hud.busy && !busy && dialogIndex == -1 && activeMenu <= -1) {
                    hud.busy = true;
                }
            }
            fadeOut = true;
            if (this.gameState != null && this.gameState.phase != 3) {
                ResourceLoader.idleCounter = 0;
            }
        }
    }

    /**
     * Repaint loop on its own thread: it sleeps 5 ms during transitions and frameDelay otherwise,
     * and requests a full repaint unless paused. During a transition, whenever animTick is a
     * multiple of 60, it picks a new even hintIndex. Any exception, including an interrupt, ends
     * the loop silently.
     */
    public void run() {
        try {
            while (this.gameThread != null) {
                if (lastAction > -1) {
                    Thread.sleep(5L);
                } else {
                    Thread.sleep(frameDelay);
                }
                if (!enabled) {
                    if (lastAction > -1 && animTick % 60 == 0) {
                        hintIndex = randomInRange(0, 20) * 2;
                    }
                    this.repaint(0, 0, canvasWidth, canvasHeight);
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Advances logic once per paint, since paint calls it first. It does nothing while
     * ResourceLoader is halted, and frameTick wraps back to 1 if it overflows.
     */
    public void updateGame() {
        if (ResourceLoader.isHalted()) {
            return;
        }
        frameTick++;
        if (frameTick < 0) {
            frameTick = 1;
        }
        // During a transition only stepLoading runs, so splash timing and the controller are
        // frozen.
        if (lastAction > -1) {
            stepLoading();
            return;
        }
        // Background music is stopped with playBackground(-1) once the player's health drops below
        // 1 outside phase 0, or while the board is shown before the intro is done.
        if (this.gameState != null) {
            if (this.gameState.phase != 0 && hud.currentFile != null && this.gameState.player.health < 1) {
                hud.playBackground(-1);
            }
        } else if (this.board != null && hud.currentFile != null && !this.introDone) {
            hud.playBackground(-1);
        }
        // Each splash lasts until frameTick exceeds 20, then moves on and restarts the count; at
        // the 90 ms delay that is about 21 frames, roughly two seconds. The third step raises the
        // sound question instead of advancing.
        if (pendingAction == 0) {
            if (frameTick > 20) {
                pendingAction = 1;
                frameTick = 0;
                return;
            }
        } else if (pendingAction == 1) {
            if (frameTick > 20) {
                pendingAction = 2;
                frameTick = 0;
                return;
            }
        } else if (pendingAction == 2) {
            if (frameTick > 20) {
                this.soundPrompted = true;
                return;
            }
        } else if (!busy && dialogIndex <= -1 && activeMenu <= -1) {
            controller.tick();
            return;
        }
    }

    public void refreshLabels() {
        this.drawShadowText(this.footerLine, 200, 300, 16711935);
        this.messageLine = this.footerLine;
        this.drawShadowText(this.inputText, 5, 300, 16711935);
        this.titleLine = this.inputText;
    }

    /**
     * Synchronized so one paint can't overlap another. It runs logic through updateGame and then
     * draws; any exception is printed and the rest of the frame is skipped.
     */
    public synchronized void paint(Graphics graphics) {
        try {
            // While hud.active is false only the notice is drawn and no logic runs; keyPressed
            // restores it on key 5.
            if (!hud.active) {
                String[] lines = {"按5键继续游戏如果继", "续游戏，通话将受游戏", "音效影响降低通话质量"};
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                graphics.setColor(16711680);
                for (int i = 0; i < 3; i++) {
                    graphics.drawString(lines[i], this.centerX, this.centerY - 20 + i * 30, 17);
                }
                return;
            }
            this.updateGame();
            this.graphics = graphics;
            graphics.setFont(this.font);
            // animTick restarts at 0 before it can overflow.
            animTick++;
            if (animTick > 199999999) {
                animTick = 0;
            }
            // Transition frames draw nothing below 10, draw the HUD from 10, and end the
            // transition once the value passes 99.
            if (lastAction > -1) {
                if (lastAction < 10) {
                    return;
                }
                this.drawHud(lastAction);
                if (lastAction > 99) {
                    lastAction = -1;
                }
            } else {
                if (this.pendingAction == 0) {
                    this.fillScreen(16777215);
                    graphics.drawImage(this.introImages[0], this.centerX, this.centerY, 3);
                } else if (this.pendingAction == 1) {
                    this.fillScreen(16777215);
                    this.drawImageOffset(this.introImages[1], this.centerX - this.introImages[1].getWidth() / 2, this.centerY - this.introImages[1].getHeight() / 2);
                } else if (this.pendingAction == 2) {
                    if (!this.soundPrompted) {
                        this.fillScreen(0);
                        this.drawImageOffset(this.introImages[2], this.centerX - this.introImages[2].getWidth() / 2, this.centerY - this.introImages[2].getHeight() / 2);
                    } else {
                        this.fillScreen(0);
                        graphics.setColor(16777215);
                        graphics.drawString("Включить звук?", this.centerX, this.centerY, 33);
                        graphics.drawString("Да", 5, canvasHeight - 4, 36);
                        graphics.drawString("Нет", canvasWidth - 5, canvasHeight - 4, 40);
                    }
                } else {
                    try {
                        // Controller drawing errors are swallowed so the overlays below are still
                        // drawn.
                        this.controller.draw();
                    } catch (Exception ex) {
                    }
                    if (busy) {
                        this.paintSlots();
                    }
                    if (dialogIndex > -1) {
                        this.drawDialog();
                    }
                    if (activeMenu > -1) {
                        this.paintDialog();
                    }
                    // Shows cursor as four decimal digits, e.g. 4071 draws 4, 0, 7, 1 at centerX -
                    // 40 through centerX - 10. The underline at centerX - 10 - digitIndex * 10
                    // marks digitIndex 0 as the units digit and 3 as the thousands digit.
                    if (showResult) {
                        this.fillRectOffset(this.centerX - 50, this.centerY, 100, 40, 0);
                        this.drawShadowText(new StringBuffer().append("").append(cursor / 1000).toString(), this.centerX - 40, this.centerY + 10, 16777215);
                        this.drawShadowText(new StringBuffer().append("").append(cursor % 1000 / 100).toString(), this.centerX - 30, this.centerY + 10, 16777215);
                        this.drawShadowText(new StringBuffer().append("").append(cursor % 100 / 10).toString(), this.centerX - 20, this.centerY + 10, 16777215);
                        this.drawShadowText(new StringBuffer().append("").append(cursor % 10).toString(), this.centerX - 10, this.centerY + 10, 16777215);
                        this.fillRectOffset(this.centerX - 10 - digitIndex * 10, this.centerY + 30, 10, 2, 250141);
                    }
                }
                this.drawBackground(0);
            }
            if (showPauseOverlay) {
                this.drawMemoryInfo();
            }
            // While hud.busy is set, every frame stops the player and draws the pause box over
            // everything else.
            if (hud.busy) {
                hud.stopPlayer();
                this.drawPauseButton();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void drawPauseButton() {
        this.drawFrame(this.centerX - 25, this.centerY - 15, 50, 30, 1840384, 11706488, 0);
        this.graphics.setColor(16777215);
        this.graphics.drawString("\u041f\u0430\u0443\u0437\u0430", this.layoutWidth / 2, this.layoutHeight / 2 - 9, 17);
    }

    /**
     * While the notice screen is up, only key code 53 (Canvas.KEY_NUM5) is accepted, and it only
     * re-enables hud.active.
     */
    public void keyPressed(int keyCode) {
        if (!this.hud.active) {
            if (keyCode == 53) {
                this.hud.active = true;
            }
            return;
        }
        handleKey(keyCode);
    }

    /**
     * Routes a key by state: it is ignored during transitions, handled by the slot overlay when
     * busy, used to step the splash screens or answer the sound question, or else passed to the
     * controller. All exceptions are swallowed.
     */
    void handleKey(int keyCode) {
        this.keyCount = 0;
        if (this.lastAction > -1) {
            return;
        }
        try {
            if (this.busy) {
                // In the overlay, fire, 5 and -6 advance it and 35 (Canvas.KEY_POUND) skips it,
                // also flagging the game-state dialog in phase 3. Both need animTick above 5,
                // which filters rapid repeats.
                if (keyCode != -5 && keyCode != 53 && keyCode != -6) {
                    if (keyCode == 35 && this.animTick > 5) {
                        this.animTick = 0;
                        if (this.gameState != null && this.gameState.phase == 3) {
                            this.gameState.dialog.skipRequested = true;
                        }
                        this.skipDialog();
                    }
                } else if (this.animTick > 5) {
                    this.animTick = 0;
                    this.advanceFrame();
                }
            } else if (this.pendingAction == 0) {
                this.pendingAction = 1;
                frameTick = 0;
            } else if (this.pendingAction == 1) {
                this.pendingAction = 2;
                frameTick = 0;
            } else if (this.pendingAction == 2) {
                // The first key on the third splash brings up the sound question. After that, -6
                // answers yes (flags[1] = 1) and -7 answers no; either saves the setting and moves
                // to state 3, and other keys are ignored.
                if (!this.soundPrompted) {
                    this.soundPrompted = true;
                } else if (keyCode == -6) {
                    this.flags[1] = 1;
                    this.soundPrompted = false;
                    this.persistConfig(2);
                    this.changeState(3);
                } else if (keyCode == -7) {
                    this.flags[1] = 0;
                    this.persistConfig(2);
                    this.soundPrompted = false;
                    this.changeState(3);
                }
            } else {
                try {
                    this.controller.keyPressed(keyCode);
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Releases and repeats reach the controller only after the splash screens and outside
     * transitions.
     */
    protected void keyReleased(int keyCode) {
        if (lastAction > -1) {
            return;
        }
        if (pendingAction <= 2) return;
        controller.keyReleased(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        if (lastAction > -1) {
            return;
        }
        if (pendingAction <= 2) return;
        controller.keyRepeated(keyCode);
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void loadIcons() {
        this.loadImages(19, "u/ic.ida", 0, 0);
    }

    /**
     * Drops only the background images; other image arrays stay loaded.
     */
    public void releaseImages() {
        this.backgrounds = null;
    }

    /**
     * Leaves the current state by freeing what it owns: the intro images after the splashes, and
     * the board and slot bonuses from states 3 and 4 (also setting chapter to 184 and chapterStep
     * to 0). Leaving state 9 frees the game state and resets the map data. The whole call is
     * refused while ResourceLoader is busy.
     */
    public void changeState(int state) {
        if (ResourceLoader.isBusy()) return;
        this.hud.stopPlayer();
        if (this.pendingAction == 1 || this.pendingAction == 2) {
            this.introImages = null;
        } else if (this.pendingAction == 3 || this.pendingAction == 4) {
            this.slotBonuses = null;
            this.board.release();
            this.board = null;
            this.chapter = 184;
            this.chapterStep = 0;
        } else if (this.pendingAction == 9) {
            this.gameState.release();
            this.gameState = null;
            this.mapData.reset();
        }
        // The new state is set before the transition starts, so once lastAction clears, paint
        // draws the new state.
        this.pendingAction = state;
        System.gc();
        this.startTransition(0);
    }

    /**
     * Starts a loading transition at step action. It resets frameTick, clears both soft labels,
     * picks a new even hint and forces a repaint; the non-negative lastAction switches the run
     * loop to 5 ms sleeps.
     */
    public void startTransition(int action) {
        this.hintIndex = this.randomInRange(0, 20) * 2;
        frameTick = 1;
        this.lastAction = action;
        this.setLabels("", "");
        this.repaint(0, 0, canvasWidth, canvasHeight);
    }
}
