/*
 * Runs the game's single full-screen MIDP canvas. A background thread repaints it at a
 * speed-dependent interval, and each paint first advances logic through updateGame and then draws
 * whichever screen canvasState selects. canvasState steps through three splash images and a
 * sound question before handing drawing and input to the attached Controller. While loadStep is
 * non-negative, a loading transition overrides normal drawing and input. The class also keeps the
 * inventory as three parallel slot-indexed arrays, where a negative id marks an empty slot.
 */
import java.io.IOException;
import java.io.InputStream;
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
    boolean showMemoryInfo = false;
    boolean debugMode = false;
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
	/**
	 * drawDialog works out its own local height of the same name and never writes this field.
	 */
    int boxHeight;
    int textSize;
    boolean fadeOut = false;
    boolean showResult = false;
    int digitIndex = 0;
    int cursor = 0;
    /**
     * Length that allocBuffers gives each of the three entry arrays; change it before calling
     * allocBuffers for it to take effect.
     */
    /**
     * Number of entry records serialized per slot: 60 entries of 7 bytes each take 420 bytes of
     * every 491-byte slot half.
     */
    /**
     * Number of inventory slots scanned by every inventory method; the entry arrays must hold at
     * least this many elements.
     */
    int bufferSize = 60;
    int coins = 0;                                      //硬币数量
    int gold = 0;                                       //钱
    int bonus = 0;                                      //领奖
    int classIndex = 0;                                       //职业编号
    int difficulty = -1;                                      //难度编号
    int frameCounter = 0;
    int selectionIndex;

    /**
     * Parallel arrays that must hold at least `bufferSize` elements; each entry is saved as an
     * int, a byte and an unsigned short, so flags above 127 and values above 65535 do not survive
     * a round trip.
     */
    /**
     * Parallel inventory arrays share one slot index: entryIds holds the item id (negative means
     * empty), entryFlags the stack amount and entryValues a per-slot value set only for
     * non-stacking items.
     */
    int[] entryIds;
    int[] entryFlags;
    int[] entryValues;
    /**
     * Seven ints per save slot, read by drawSlotPanel at slot * 7 + field, so three slots need at
     * least 21 entries.
     */
    /**
     * Seven ints per slot, starting at currentSlot*7; index 0 is set to 1 when a slot summary is
     * read back and to 0 by `clearSlot`, and indices 1–6 mirror the summary bytes of that slot's
     * save half.
     */
    int[] slotSummaries;
    /**
     * cropIds, menuFlags and menuCounts are parallel arrays of length menuSize; a cropIds entry of
     * -1 marks a hidden or blank place.
     */
    int[] cropIds;
    int[] menuFlags;
    int[] menuCounts;
    int[] equippedFlags = null;
    int[] equippedValues;
    int[] slotFlags;
    int activeSlot;
    boolean introDone;
    boolean loaded;
    int menuIndex;
    int menuOffset;
    int menuTop;
    int maxValue = 100;
    String[] menuTitles;
    /**
     * drawLoadingBar reads hintTexts[hintIndex] and hintTexts[hintIndex + 1], so hintTexts needs at least
     * hintIndex + 2 entries whenever hints are shown.
     */
    int hintIndex = 0;
    /**
     * Row labels for the settings screen; rows 0..3 edit flags[1], flags[4], flags[5] and flags[6]
     * in that order.
     */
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
    /**
     * Selects the paintDialog layout (0 to 3); prevMenuItem and nextMenuItem only cycle it within
     * 1..2.
     */
    int dialogMode = -1;
    int cursor2 = 0;
    byte musicTrack = 0;
    byte confirmKind = 0;
    /**
     * paintDialog draws the quantity dialog when element 0 is empty and the text dialog otherwise,
     * so this array needs at least one element, and two in text modes 1 and 2.
     */
	/**
	 * Lines of the current message, filled by showMessage. The first empty entry decides how many
	 * lines drawDialog shows, so entries after the last used line must be empty strings.
	 */
    String[] dialogText;
    Image[] iconSheets;
	/**
	 * Only indices 1 and 16 to 19 are read here: 1 for the counter pieces, 16 to 19 for the frame
	 * corners.
	 */
    Image[] uiImages;
    Image[] introImages;
    Image nextButton;
    Image skipButton;
    Image updateButton;
    static final int SCREEN_W = 13;
    static final int SCREEN_H = 20;
    static final int BUTTON_W = 11;
    static final int BUTTON_H = 154;
    public static final byte FIRE_KEY = -5;
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    public static final byte KEY_CANCEL = -23;
    int canvasWidth;
    int canvasHeight;
    /**
     * Offset of the layout area on the canvas; every *Offset helper and drawImageClipped adds
     * originX/originY to its coordinates.
     */
    int originX;
    int originY;
    int centerYAligned;
    /**
     * Horizontal anchor for drawText: text x values are offsets from centerX, and originX is not
     * added to them.
     */
    int centerX;
    int centerY;
    int layoutWidth;
    int layoutHeight;
    int panelX;
    int listY;
    int dialogX;
    int dialogY;
    /**
     * drawLoadingBar draws hint lines only while this equals 9; the default of -1 shows none.
     */
	/**
	 * Selects the sequence stepLoading follows: 9 runs the game stages, 3 and 4 run the menu
	 * stages, and any other value runs no stage.
	 */
    /**
     * Screen state: 0, 1 and 2 are the splash and sound-prompt screens stepped by updateGame and
     * handleKey. Any larger value hands drawing and input to the controller, and changeState reads
     * it to decide what to release when leaving.
     */
    int canvasState = -1;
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
    static boolean suspended = false;
    /**
     * Bytes 8, 10 and 12 select the copy that readActiveSlotData loads for slots 0, 1 and 2, so
     * all three fit inside these 14 entries.
     */
    /**
     * Config record; bytes 8,9 / 10,11 / 12,13 are the half markers of slots 0, 1 and 2, where 0
     * means empty.
     */
    /**
     * Indexes 1, 4, 5 and 6 hold the settings values, cycled by handleSettingsKey within 0..1,
     * 0..2, 0..1 and 1..5.
     */
    /**
     * Config bytes; flags[1] is written by the sound prompt (1 on, 0 off) and flags[4] selects the
     * frame delay.
     */
    byte[] flags = new byte[14];
    /**
     * Target of every helper that lacks a Graphics parameter; it must be non-null before painting.
     */
    Graphics graphics;
    private Thread gameThread;
    Random random;
    SoundPlayer soundPlayer;
    MoApp app;
    Controller controller;
    MenuScreen menuScreen;
    //单机数据
    /**
     * Receives sprite headers, quest records, scenario events, actors and shop tables from the
     * chunks that write to gameState.
     */
    ResourceLoader gameState;
    /**
     * Receives character, growth, item and text-line tables; several chunks assume earlier chunks
     * have already sized its arrays.
     */
    DataTables mapData;
    DataTable[] tables;
    byte[] lineGiftAmounts;
    /**
     * Indexed by speaker id, like `speakerNames`; each holds an index into `faceImages`, and a
     * negative value means no portrait.
     */
    byte[] faceIndices;
    int[] tableOffsets;
    int loadedCount;
    int battleTurn;                                      //战斗回合
    int talkKind;
    Item[] lineGifts;                               //道具物品
    boolean talkShown = false;
    Image[] faceImages;                            //脸部
    String[] speakerNames;
    String[] names;
    int faceCount;
    /**
     * Counts calls to updateGame; the splash steps reset it to 0 and compare it against 20, and
     * startTransition sets it to 1.
     */
    static int frameTick;
	/**
	 * Stage cursor for stepLoading. 0 starts a sequence, each stage stores the number of the next
	 * one, and 100 means finished, after which calls only refresh the labels.
	 */
    /**
     * Transition progress, -1 meaning none. While it is non-negative the run loop sleeps only 5
     * ms, updateGame calls stepLoading, input is ignored, and paint draws the loading bar from 10 and
     * clears the value once it passes 99.
     */
    int loadStep = -1;
    /**
     * Incremented on every paint and used as a debounce: overlay keys act only after more than 5
     * paints since the last accepted key.
     */
    int animTick = 0;
	/**
	 * Stays true until the first game load passes stage 90. While true, game stage 0 jumps
	 * straight to 100, and stage 90 opens dialog 97 instead of restoring the view.
	 */
    boolean firstRun = true;
    boolean active = true;
	/**
	 * Map number for the game stages; stage 40 may replace it with an entry from chapterLinks.
	 */
    int chapter;                             //章节
    int chapterStep;
    byte[] iconSrcX;
    byte[] iconSrcY;
    byte[] iconWidths;
    byte[] iconHeights;
    Font font;
    int charWidth;
    int fontHeight;
    boolean dirty;
    String shownLeftLabel = "";
    String shownRightLabel = "";
    String leftLabel = "";
    String rightLabel = "";
    boolean inputLocked = false;
    public boolean exitRequested = false;
    public boolean soundPrompted = false;
    public int exitCode = 0;
    int hoverIndex = 0;
    int talkId = 0;
    /**
     * Three slots × two halves × 491 bytes.
     */
    byte[] saveBlob = new byte[2946];
    /**
     * Three slots × two halves × 1461 bytes.
     */
    byte[] globalBuffer = new byte[8766];

    GameCanvas(MoApp app) {
        this.app = app;
        entryIds = null;
        entryFlags = null;
        slotSummaries = null;
        entryValues = null;
        introDone = false;
        menuIndex = 0;
        // Full-screen mode is requested before layout, though initScreenLayout ignores the real
        // size and always uses 240x320.
        setFullScreenMode(true);
        initScreenLayout();
        random = new Random();
        soundPlayer = new SoundPlayer();
        mapData = new DataTables();
        loadData(50, 0, 0, 0);
        loadData(5, 0, 0, 0);
        titleText = "";
        label = "";
        persistConfig(1);
        // updateSpeed derives frameDelay from flags[4] as it stands after persistConfig(1).
        updateSpeed();
        // canvasState becomes 0 before the repaint thread starts, so updateGame counts the first
        // splash from its first frame.
        canvasState = 0;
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
            this.skipButton = Image.createImage("/img/u/skip.png");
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
        this.speakerNames = new String[154];
        this.faceIndices = new byte[154];
        loadDataFile(101, "e/101.idc", 0);
        // Font.getFont(0, 0, 8) is the MIDP system face, plain style, small size. charWidth takes
        // the width of the single character in the literal as the per-character width, and
        // fontHeight keeps the line height.
        this.font = Font.getFont(0, 0, 8);
        this.charWidth = this.font.charWidth("\u8aad".charAt(0));
        this.fontHeight = this.font.getHeight();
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
        this.leftLabel = left;
        this.rightLabel = right;
    }

    /**
     * Like setLabels, but also draws both labels at once at x 5 and x 200, y 300, and records them
     * in shownLeftLabel and shownRightLabel. It draws with this.graphics, which only paint assigns.
     */
    void showLabels(String left, String right) {
        if (left == null) {
            left = "";
        }
        if (right == null) {
            right = "";
        }
        this.leftLabel = left;
        this.rightLabel = right;
        this.drawShadowText(left, 5, 300, 16711935);
        this.drawShadowText(right, 200, 300, 16711935);
        this.shownLeftLabel = left;
        this.shownRightLabel = right;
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
        // itemValues is indexed before the special ids are checked, so even ids 0 to 2 must be
        // within that table.
        int type = this.mapData.itemValues[id];
        // Ids 0, 1 and 2 are currencies rather than slot items: 0 and 2 go to gameState and 1 to
        // coins, and they always report success.
        if (id == 0) {
            if (!dryRun) {
                this.gameState.addExperience(amount);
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
                this.gameState.addGold(amount);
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
     * Pausing sets the static flag that stops repaints, stops sound and clears soundPlayer.active, so the
     * next paint shows the key-5 notice. Resuming in phase 1 with no overlay open raises soundPlayer.busy
     * so paint shows the pause box; it also resets ResourceLoader.idleCounter unless in phase 3.
     */
    public void setPaused(boolean paused) {
        suspended = paused;
        if (suspended) {
            exitRequested = true;
            soundPlayer.stopPlayer();
            soundPlayer.active = false;
        } else {
            if (this.gameState != null) {
                if (this.gameState.phase == 1 && !soundPlayer.busy && !talkShown && choice == -1 && dialogMode <= -1) {
                    soundPlayer.busy = true;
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
                if (loadStep > -1) {
                    Thread.sleep(5L);
                } else {
                    Thread.sleep(frameDelay);
                }
                if (!suspended) {
                    if (loadStep > -1 && animTick % 60 == 0) {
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
        if (loadStep > -1) {
            stepLoading();
            return;
        }
        // Background music is stopped with playBackground(-1) once the player's health drops below
        // 1 outside phase 0, or while the menuScreen is shown before the intro is done.
        if (this.gameState != null) {
            if (this.gameState.phase != 0 && soundPlayer.currentFile != null && this.gameState.hero.health < 1) {
                soundPlayer.playBackground(-1);
            }
        } else if (this.menuScreen != null && soundPlayer.currentFile != null && !this.introDone) {
            soundPlayer.playBackground(-1);
        }
        // Each splash lasts until frameTick exceeds 20, then moves on and restarts the count; at
        // the 90 ms delay that is about 21 frames, roughly two seconds. The third step raises the
        // sound question instead of advancing.
        if (canvasState == 0) {
            if (frameTick > 20) {
                canvasState = 1;
                frameTick = 0;
                return;
            }
        } else if (canvasState == 1) {
            if (frameTick > 20) {
                canvasState = 2;
                frameTick = 0;
                return;
            }
        } else if (canvasState == 2) {
            if (frameTick > 20) {
                this.soundPrompted = true;
                return;
            }
        } else if (!talkShown && choice <= -1 && dialogMode <= -1) {
            controller.tick();
            return;
        }
    }

    public void refreshLabels() {
        this.drawShadowText(this.rightLabel, 200, 300, 16711935);
        this.shownRightLabel = this.rightLabel;
        this.drawShadowText(this.leftLabel, 5, 300, 16711935);
        this.shownLeftLabel = this.leftLabel;
    }

    /**
     * Synchronized so one paint can't overlap another. It runs logic through updateGame and then
     * draws; any exception is printed and the rest of the frame is skipped.
     */
    public synchronized void paint(Graphics graphics) {
        try {
            // While soundPlayer.active is false only the notice is drawn and no logic runs; keyPressed
            // restores it on key 5.
            if (!soundPlayer.active) {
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
            // Transition frames draw nothing below 10, draw the loading bar from 10, and end the
            // transition once the value passes 99.
            if (loadStep > -1) {
                if (loadStep < 10) {
                    return;
                }
                this.drawLoadingBar(loadStep);
                if (loadStep > 99) {
                    loadStep = -1;
                }
            } else {
                if (this.canvasState == 0) {
                    this.fillScreen(16777215);
                    graphics.drawImage(this.introImages[0], this.centerX, this.centerY, 3);
                } else if (this.canvasState == 1) {
                    this.fillScreen(16777215);
                    this.drawImageOffset(this.introImages[1], this.centerX - this.introImages[1].getWidth() / 2, this.centerY - this.introImages[1].getHeight() / 2);
                } else if (this.canvasState == 2) {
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
                    if (talkShown) {
                        this.paintTalkPanel();
                    }
                    if (choice > -1) {
                        this.drawDialog();
                    }
                    if (dialogMode > -1) {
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
            if (showMemoryInfo) {
                this.drawMemoryInfo();
            }
            // While soundPlayer.busy is set, every frame stops the player and draws the pause box over
            // everything else.
            if (soundPlayer.busy) {
                soundPlayer.stopPlayer();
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
     * re-enables soundPlayer.active.
     */
    public void keyPressed(int keyCode) {
        if (!this.soundPlayer.active) {
            if (keyCode == 53) {
                this.soundPlayer.active = true;
            }
            return;
        }
        handleKey(keyCode);
    }

    /**
     * Routes a key by state: it is ignored during transitions, handled by the talk panel when
     * talkShown, used to step the splash screens or answer the sound question, or else passed to the
     * controller. All exceptions are swallowed.
     */
    void handleKey(int keyCode) {
        this.keyCount = 0;
        if (this.loadStep > -1) {
            return;
        }
        try {
            if (this.talkShown) {
                // In the overlay, fire, 5 and -6 advance it and 35 (Canvas.KEY_POUND) skips it,
                // also flagging the game-state dialog in phase 3. Both need animTick above 5,
                // which filters rapid repeats.
                if (keyCode != FIRE_KEY && keyCode != 53 && keyCode != KEY_SOFT_LEFT) {
                    if (keyCode == 35 && this.animTick > 5) {
                        this.animTick = 0;
                        if (this.gameState != null && this.gameState.phase == 3) {
                            this.gameState.dialog.skipRequested = true;
                        }
                        this.endDialogue();
                    }
                } else if (this.animTick > 5) {
                    this.animTick = 0;
                    this.advanceDialogue();
                }
            } else if (this.canvasState == 0) {
                this.canvasState = 1;
                frameTick = 0;
            } else if (this.canvasState == 1) {
                this.canvasState = 2;
                frameTick = 0;
            } else if (this.canvasState == 2) {
                // The first key on the third splash brings up the sound question. After that, -6
                // answers yes (flags[1] = 1) and -7 answers no; either saves the setting and moves
                // to state 3, and other keys are ignored.
                if (!this.soundPrompted) {
                    this.soundPrompted = true;
                } else if (keyCode == KEY_SOFT_LEFT) {
                    this.flags[1] = 1;
                    this.soundPrompted = false;
                    this.persistConfig(2);
                    this.changeState(3);
                } else if (keyCode == KEY_SOFT_RIGHT) {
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
        if (loadStep > -1) {
            return;
        }
        if (canvasState <= 2) return;
        controller.keyReleased(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        if (loadStep > -1) {
            return;
        }
        if (canvasState <= 2) return;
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
        this.iconSheets = null;
    }

    /**
     * Leaves the current state by freeing what it owns: the intro images after the splashes, and
     * the menuScreen and slot summaries from states 3 and 4 (also setting chapter to 184 and
     * chapterStep to 0). Leaving state 9 frees the game state and resets the map data. The whole
     * call is refused while ResourceLoader is busy.
     */
    public void changeState(int state) {
        if (ResourceLoader.isBusy()) return;
        this.soundPlayer.stopPlayer();
        if (this.canvasState == 1 || this.canvasState == 2) {
            this.introImages = null;
        } else if (this.canvasState == 3 || this.canvasState == 4) {
            this.slotSummaries = null;
            this.menuScreen.release();
            this.menuScreen = null;
            this.chapter = 184;
            this.chapterStep = 0;
        } else if (this.canvasState == 9) {
            this.gameState.release();
            this.gameState = null;
            this.mapData.reset();
        }
        // The new state is set before the transition starts, so once loadStep clears, paint
        // draws the new state.
        this.canvasState = state;
        System.gc();
        this.startTransition(0);
    }

    /**
     * Starts a loading transition at step action. It resets frameTick, clears both soft labels,
     * picks a new even hint and forces a repaint; the non-negative loadStep switches the run
     * loop to 5 ms sleeps.
     */
    public void startTransition(int action) {
        this.hintIndex = this.randomInRange(0, 20) * 2;
        frameTick = 1;
        this.loadStep = action;
        this.setLabels("", "");
        this.repaint(0, 0, canvasWidth, canvasHeight);
    }


/*
 * Loads a canvas game's resources one stage at a time. Each call to stepLoading runs the single
 * stage picked by canvasState (9 for the game map, 3 or 4 for the title menu) and loadStep,
 * then writes the next stage number into loadStep, until it reaches 100. The loaders read files
 * under /img/. loadDataFile splits a file into four equal-length byte blocks stored in mapData,
 * and loadImageFile builds an Image from a length-prefixed stream, optionally patched with one
 * chunk. loadSpriteSet chooses which of those files to read from an entry's type and level.
 * mapData must be non-null before the game path runs, and gameState is created by game stage 0.
 */
	boolean auxFlag = false;
	int entrance;
	int auxValue;

	/**
	 * Runs exactly one stage and returns, so the caller must keep calling until loadStep is 100.
	 * The labelled break leaves the outer switch, which skips the shared update step that follows
	 * the inner switch.
	 */
	public void stepLoading() {
		loading: switch (canvasState) {
			case 9:
				switch (loadStep) {
					case 0:
						gameState = new ResourceLoader(this);
						setController(gameState);

						// Twenty sprite slots, used from index 2 upward by stages 70 and 80.
						// entryCountA plus entryCountB must therefore be at most 18.
						gameState.spriteSets = new Image[20][];
						mapData.tileA = new byte[20][];
						mapData.tileB = new byte[20][];
						mapData.tileC = new byte[20][];
						mapData.tileD = new byte[20][];
						mapData.tileE = new byte[20][];
						mapData.tileF = new byte[20][];
						mapData.tileG = new byte[20][];
						mapData.tileH = new byte[20][];
						mapData.tileI = new byte[20][];
						mapData.tileJ = new byte[20][];
						mapData.tileK = new byte[20][];
						mapData.tileL = new byte[20][];
						// Eight entries each, filled by loadDataFile with part 0 after
						// ensureFaceSlot.
						mapData.faceA = new byte[8][];
						mapData.faceB = new byte[8][];
						mapData.faceC = new byte[8][];
						mapData.faceD = new byte[8][];

						// On the first run only stage setup happens here, and stages 10 to 90 are
						// not reached.
						if (firstRun) {
							gameState.setStage(0);
							animTick = 5;
							gameState.setPhase((byte) 0);
							loadStep = 100;
							break loading;
						}
						loadStep = 10;
						break loading;
					// Stages 2 to 8 call the same loaders as 13 to 23 but finish at 100 in mode 0.
					case 2:
						gameState.loadHeroSprite();
						loadStep = 4;
						break loading;
					case 4:
						gameState.loadUi();
						loadStep = 6;
						break loading;
					case 6:
						gameState.loadIcons();
						loadStep = 8;
						break loading;
					case 8:
						gameState.initGame();
						animTick = 5;
						gameState.setPhase((byte) 0);
						loadStep = 100;
						break loading;
					case 10:
						System.gc();
						gameState.setStage(1);
						loadStep = 13;
						break loading;
					case 13:
						gameState.loadHeroSprite();
						loadStep = 17;
						break loading;
					case 17:
						gameState.loadUi();
						loadStep = 21;
						break loading;
					case 21:
						gameState.loadIcons();
						loadStep = 23;
						break loading;
					case 23:
						gameState.initGame();
						loadStep = 25;
						break loading;
					case 25:
						System.gc();
						gameState.loadMaps();
						loadStep = 28;
						break loading;
					case 28:
						System.gc();
						gameState.loadListQuests();
						loadStep = 30;
						break loading;
					case 30:
						System.gc();
						// Five slots: 0 to 2 are decoded from ce_0.idb by the next loop, and 3 and
						// 4 are read from PNG files at stage 33.
						gameState.ceImages = new Image[5];
						// Slot i is built from ce_0.idb patched with chunk i. Slot 0 gets the
						// unpatched base, because loadImageFile skips patching when pos is 0.
						for (int i = 0; i < 3; i++)
							loadImageFile(99, "e/ce_0.idb", i, i);
						loadStep = 33;
						break loading;
					case 33:
						// 加载png版本的ce图片
						try {
							for (int i = 3; i < 5; i++) {
								// i - 3 maps slots 3 and 4 to ce_1_0.png and ce_1_1.png.
								gameState.ceImages[i] = Image.createImage("/img/e/ce_1_" + (i - 3) + ".png");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						loadStep = 35;
						break loading;
					case 35:
						loadImages(7, "u/mi.ida", 0, 0);
						loadStep = 38;
						break loading;
					case 38:
						loadImages(8, "u/pi.ida", 0, 0);
						loadStep = 40;
						break loading;
					case 40:
						System.gc();

						// Chapters 109 to 128 share one link per pair at (chapter - 109) / 2, so
						// 110 uses index 0 and 128 uses 9. Chapters 186 to 195 use chapter - 186,
						// so 190 uses 4. A nonzero link replaces chapter and resets entrance to 0.
						if (chapter >= 109 && chapter <= 128) {
							if (gameState.chapterLinks[(chapter - 109) / 2] != 0) {
								chapter = gameState.chapterLinks[(chapter - 109) / 2];
								entrance = 0;
							}
						} else if (chapter >= 186 && chapter <= 195) {
							if (gameState.chapterLinks[chapter - 186] != 0) {
								chapter = gameState.chapterLinks[chapter - 186];
								entrance = 0;
							}
						}
						loadStep = 43;
						break;
					case 43:
						break;
					case 46:
						gameState.loadMap(chapter);
						loadStep = 48;
						break loading;
					case 48:
						gameState.loadTiles();
						loadStep = 50;
						break loading;
					case 50:
						System.gc();
						// One image per tile, each loaded with its own tileOffsets entry.
						gameState.tileImages = new Image[gameState.tileCount];
						for (int i = 0; i < gameState.tileCount; i++)
							loadImages(3, "tile.ida", i, gameState.tileOffsets[i]); // 地图tile
						loadStep = 60;
						break loading;
					case 60:
						System.gc();
						gameState.loadExits(chapter);
						loadStep = 62;
						break loading;
					case 62:
						gameState.initMap(chapter);
						loadStep = 64;
						break loading;
					case 64:
						gameState.prepareMap();
						loadStep = 65;
						break loading;
					case 65:
						// Chapters below 159 pass their own number and chapters above 184 pass
						// chapter - 26 (190 gives 164). Chapters 159 to 184 load nothing at this
						// stage.
						if (chapter < 159)
							loadData(26, chapter, 0, 0);
						else if (chapter > 184)
							loadData(26, chapter - 26, 0, 0);
						loadStep = 67;
						break loading;
					case 67:
						gameState.loadObjects();
						loadStep = 69;
						break loading;
					case 69:
						gameState.placeAtEntrance(entrance);
						loadStep = 70;
						break loading;
					case 70:
						System.gc();
						// The first entryCountA entries take sprite slots from 2 upward; stage 80
						// numbers its slots after them.
						for (int i = 0; i < mapData.entryCountA; i++)
							loadSpriteSet(i + 2, mapData.entryData[i][0], mapData.entryData[i][4]);
						loadStep = 80;
						break loading;
					case 80:
						System.gc();
						for (int i = 0; i < mapData.entryCountB; i++) {
							byte entryType = mapData.entryInfo[i][0];
							byte entryLevel = mapData.entryInfo[i][4];

							// Levels 40 to 59, except type 39, use a shared file named by the type
							// rounded down to ten. For type 47 at level 45 that is c/40.idc and
							// c/40.ida with index 5. These entries skip loadSpriteSet.
							if (entryLevel >= 40 && entryLevel < 60 && entryType != 39) {
								// 特殊处理
								int index = (entryType / 10 * 10);
								loadDataFile(i + 2 + mapData.entryCountA, "c/" + index + ".idc", 0);
								loadImages(18, "c/" + index + ".ida", i + 2 + mapData.entryCountA, entryLevel - 40);
								continue;
							}

							loadSpriteSet(i + 2 + mapData.entryCountA, entryType, entryLevel);
						}
						loadStep = 90;
						break loading;
					case 90:
						System.gc();

						// Later loads: a mapIndex of -1 starts map 0 with dialog 0 in phase 3.
						// Otherwise the view is reset, and phase 3 reopens the dialog while any
						// other phase enters phase 1.
						if (!firstRun) {
							gameState.setCamera(gameState.spawn.spawnX, gameState.spawn.spawnY);
							if (gameState.hpBonus > 0)
								gameState.setBonus(10);
							else
								gameState.setBonus(0);

							if (gameState.mapIndex == -1) {
								gameState.mapIndex = 0;
								loadData(16, gameState.mapIndex, 0, 0);
								gameState.resetView();
								loadData(19, 0, 0, 0);
								gameState.dialog.index = 0;
								soundPlayer.playBackground(-1);
								gameState.setPhase((byte) 3);
							} else {
								gameState.resetView();
								if (gameState.phase == 3) {
									gameState.dialog.show();
								} else {
									animTick = 5;
									gameState.setPhase((byte) 1);
								}
							}

						} else {
							// First load: opens dialog 97 in phase 3 and clears firstRun, so later
							// loads take the other branch.
							gameState.setCamera(gameState.spawn.spawnX, gameState.spawn.spawnY);
							gameState.setBonus(0);
							firstRun = false;
							gameState.mapIndex = 0;
							loadData(16, gameState.mapIndex, 0, 0);
							gameState.resetView();
							loadData(19, 97, 0, 0);
							gameState.dialog.index = 97;
							soundPlayer.playBackground(-1);
							animTick = 5;
							gameState.setPhase((byte) 3);
						}
						System.gc();
						loadStep = 100;
						break loading;
					default:
						break loading;
				}
				// 40 与 43 跳出后统一执行 update() 并进入 46
				gameState.update();
				loadStep = 46;
				break;
			default:
				break;
			// Menu sequence. Stages 14 to 38 only advance the cursor, so a few calls pass with no
			// loading work.
			case 3:
			case 4:
				switch (loadStep) {
					case 0:
						menuScreen = new MenuScreen(this);
						setController(menuScreen);
						// Room for 21 values.
						slotSummaries = new int[21];

						loadStep = 10;
						break;
					case 10: // 音频
						soundPlayer.selectTrack(0, 0);
						loadStep = 14;
						break;
					case 14:
						loadStep = 18;
						break;
					case 18:
						loadStep = 22;
						break;
					case 22:
						loadStep = 26;
						break;
					case 26:
						loadStep = 30;
						break;
					case 30:
						loadStep = 34;
						break;
					case 34:
						loadStep = 38;
						break;
					case 38:
						loadStep = 40;
						break;
					case 40: // 图片
						loadImages(11, "title.ida", 0, 0);
						loadStep = 60;
						break;
					case 60:
						loadIcons();
						loadStep = 80;
						break;
					case 80: // 结束
						soundPlayer.playBackground(-1);
						// canvasState 4 opens the menu directly, and preselects item 1 when
						// hasAnySlot reports a saved slot.
						if (canvasState == 4) {
							menuScreen.menuOpen = true;
							if (hasAnySlot())
								menuScreen.selected = 1;
						}
						animTick = 0;

						loadStep = 100;
						break;
					default:
						break;
				}
				break;
		}
		// The menu with canvasState 3 gets only an OK label. canvasState 4, or game phase 0,
		// gets OK and cancel.
		if (loadStep == 100) {
			if (canvasState == 3)
				setLabels("OK", "");
			else if (canvasState == 4 || gameState.phase == 0) {
				setLabels("OK", "取消");
			}
		}
	}

	/**
	 * Level sets how many parts slot dist gets. Negative means one .ida via loadImages. 0 to 19
	 * gives one part with image variant level. 20 to 29 gives parts _0 and _1 with variant level -
	 * 20. 30 to 40 gives three parts with variant level - 30, where type 39's third part always
	 * uses variant 0. 80 to 99 gives three parts with variant 0, and level 81 reads _1_1.idb for
	 * the second. Data for part k lands in mapData's tile groups at index dist.
	 */
	public void loadSpriteSet(int dist, int type, int level) {
		if (level > -1) {
			if (level < 20) {
				gameState.spriteSets[dist] = new Image[1];
				loadDataFile(dist, "c/" + type + ".idc", 0);
				loadImageFile(dist, "c/" + type + ".idb", 0, level);
			} else if (level < 30) {
				gameState.spriteSets[dist] = new Image[2];
				loadDataFile(dist, "c/" + type + "_0.idc", 0);
				loadImageFile(dist, "c/" + type + "_0.idb", 0, level - 20);

				loadDataFile(dist, "c/" + type + "_1.idc", 1);
				loadImageFile(dist, "c/" + type + "_1.idb", 1, level - 20);
			} else if (level <= 40) {
				gameState.spriteSets[dist] = new Image[3];
				loadDataFile(dist, "c/" + type + "_0.idc", 0);
				loadImageFile(dist, "c/" + type + "_0.idb", 0, level - 30);

				loadDataFile(dist, "c/" + type + "_1.idc", 1);
				loadImageFile(dist, "c/" + type + "_1.idb", 1, level - 30);

				loadDataFile(dist, "c/" + type + "_2.idc", 2);
				if (type != 39)
					loadImageFile(dist, "c/" + type + "_2.idb", 2, level - 30);
				else {
					loadImageFile(dist, "c/" + type + "_2.idb", 2, 0);
				}
			} else if (level >= 60) {
				if (level < 80) {
					gameState.spriteSets[dist] = new Image[2];
				} else if (level < 100) {
					gameState.spriteSets[dist] = new Image[3];
					loadDataFile(dist, "c/" + type + "_0.idc", 0);
					loadDataFile(dist, "c/" + type + "_1.idc", 1);
					loadDataFile(dist, "c/" + type + "_2.idc", 2);

					loadImageFile(dist, "c/" + type + "_0.idb", 0, 0);
					if (level == 81)
						loadImageFile(dist, "c/" + type + "_1_1.idb", 1, 0);
					else
						loadImageFile(dist, "c/" + type + "_1.idb", 1, 0);
					loadImageFile(dist, "c/" + type + "_2.idb", 2, 0);
				}
			}
		} else
			loadImages(0, "c/" + type + ".ida", dist, 0);
	}

	/**
	 * Reads one length byte, then four blocks of that length. part 0 fills the face arrays at
	 * param. part 1 to 99 fills tile group A-D, E-H or I-L at index part, chosen by param 0, 1 or
	 * 2; any other param reads nothing. part 100 fills the extra arrays at param, and part 101
	 * fills iconSrcX to iconHeights. The length is a signed byte, so blocks are at most 127 bytes.
	 */
	public void loadDataFile(int part, String fileName, int param) {
		InputStream is = null;
		try {

			is = ResourceLoader.openResource(getClass(), "/img/" + fileName);
			byte[] buf = new byte[4];
			is.read(buf, 0, 1);

			if (part == 0) {
				mapData.ensureFaceSlot(param);
				mapData.faceA[param] = new byte[buf[0]];
				is.read(mapData.faceA[param], 0, buf[0]);
				mapData.faceB[param] = new byte[buf[0]];
				is.read(mapData.faceB[param], 0, buf[0]);
				mapData.faceC[param] = new byte[buf[0]];
				is.read(mapData.faceC[param], 0, buf[0]);
				mapData.faceD[param] = new byte[buf[0]];
				is.read(mapData.faceD[param], 0, buf[0]);
			}

			else if (part < 100) {
				switch (param) {
					case 0:
						mapData.tileA[part] = new byte[buf[0]];
						is.read(mapData.tileA[part], 0, buf[0]);
						mapData.tileB[part] = new byte[buf[0]];
						is.read(mapData.tileB[part], 0, buf[0]);
						mapData.tileC[part] = new byte[buf[0]];
						is.read(mapData.tileC[part], 0, buf[0]);
						mapData.tileD[part] = new byte[buf[0]];
						is.read(mapData.tileD[part], 0, buf[0]);
						break;
					case 1:
						mapData.tileE[part] = new byte[buf[0]];
						is.read(mapData.tileE[part], 0, buf[0]);
						mapData.tileF[part] = new byte[buf[0]];
						is.read(mapData.tileF[part], 0, buf[0]);
						mapData.tileG[part] = new byte[buf[0]];
						is.read(mapData.tileG[part], 0, buf[0]);
						mapData.tileH[part] = new byte[buf[0]];
						is.read(mapData.tileH[part], 0, buf[0]);
						break;
					case 2:
						mapData.tileI[part] = new byte[buf[0]];
						is.read(mapData.tileI[part], 0, buf[0]);
						mapData.tileJ[part] = new byte[buf[0]];
						is.read(mapData.tileJ[part], 0, buf[0]);
						mapData.tileK[part] = new byte[buf[0]];
						is.read(mapData.tileK[part], 0, buf[0]);
						mapData.tileL[part] = new byte[buf[0]];
						is.read(mapData.tileL[part], 0, buf[0]);
						break;
				}
			} else {
				switch (part) {
					case 100:
						mapData.extraA[param] = new byte[buf[0]];
						is.read(mapData.extraA[param], 0, buf[0]);
						mapData.extraB[param] = new byte[buf[0]];
						is.read(mapData.extraB[param], 0, buf[0]);
						mapData.extraC[param] = new byte[buf[0]];
						is.read(mapData.extraC[param], 0, buf[0]);
						mapData.extraD[param] = new byte[buf[0]];
						is.read(mapData.extraD[param], 0, buf[0]);
						break;
					case 101:
						iconSrcX = new byte[buf[0]];
						is.read(iconSrcX, 0, buf[0]);
						iconSrcY = new byte[buf[0]];
						is.read(iconSrcY, 0, buf[0]);
						iconWidths = new byte[buf[0]];
						is.read(iconWidths, 0, buf[0]);
						iconHeights = new byte[buf[0]];
						is.read(iconHeights, 0, buf[0]);
						iconWidths[0] = 76;
						iconHeights[1] = 13;
						break;
				}
			}

			// is is nulled after closing so the finally block does not close it again.
			is.close();
			is = null;
			buf = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stream layout: a 4-byte length read with StorageUtil.readInt, the image bytes, then an
	 * optional patch table of offset, chunk size and the chunks. gfx below 99 targets sprite slot
	 * gfx, 99 targets ceImages, and 100 creates a fresh one-element portraits[no]. Nothing happens
	 * when ResourceLoader.isDisabled().
	 */
	public void loadImageFile(int gfx, String fileName, int no, int pos) {
		if (ResourceLoader.isDisabled())
			return;
		Image[] set = null;
		InputStream is = null;
		try {

			is = ResourceLoader.openResource(getClass(), "/img/" + fileName);
			byte[] buf = new byte[4];
			is.read(buf, 0, 4);
			int len = StorageUtil.readInt(buf, 0);
			byte[] data = new byte[len];

			is.read(data, 0, len);

			if (gfx < 99)
				set = gameState.spriteSets[gfx];
			else {
				switch (gfx) {
					case 99:
						set = gameState.ceImages;
						break;
					case 100:
						gameState.portraits[no] = new Image[1];
						set = gameState.portraits[no];
						break;
				}
			}
			// pos > 0 时用第 pos 个数据块覆盖基础图片数据的指定偏移处
			if (pos > 0) {
				is.read(buf, 0, 4);
				int offset = StorageUtil.readInt(buf, 0);
				is.read(buf, 0, 4);
				int chunkSize = StorageUtil.readInt(buf, 0);
				// Skips the earlier chunks. For pos 3 with chunkSize 200 it skips 400 bytes, then
				// copies the third chunk over data starting at offset.
				is.skip(chunkSize * (pos - 1));
				byte[] chunk = new byte[chunkSize];
				is.read(chunk, 0, chunkSize);
				System.arraycopy(chunk, 0, data, offset, chunk.length);
			}
			// gfx 99 stores at index no, while portraits always use index 0 of their new array.
			if (gfx < 100)
				set[no] = Image.createImage(data, 0, data.length);
			else
				set[0] = Image.createImage(data, 0, data.length);

			is.close();
			is = null;
			buf = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}
	}



/*
 * Loads game data from packed binary resources under /dat into shared tables, with a chunk code
 * choosing both the file and its record layout. loadData opens the resource through
 * ResourceLoader.openResource and seeks to a record, either by a fixed record size or through a
 * table of 4-byte offsets indexed by index. It decodes the bytes with StorageUtil and writes the
 * results into mapData, gameState or hintTexts. Some chunks depend on others: item description
 * chunks use the price and stat columns filled by chunk 5, and chunk 60 calls chunk 0 recursively
 * after shrinking the character tables to one entry. IOExceptions are printed and swallowed, and a
 * garbage collection is requested after every call.
 */
    /**
     * Tip strings, replaced as a whole each time chunk 50 is loaded.
     */
    String[] hintTexts;

/**
 * chunk selects the resource and its layout, and index selects the record. slot is either a target
 * slot in per-slot arrays, a class number shown on item text, a quest file number or a file-name
 * suffix, depending on the chunk. aux is the text slot for chunk 14, a stat-bonus code for item
 * text, and a flag for scenario loading.
 */
public void loadData(int chunk, int index, int slot, int aux) {
        InputStream in = null;
        try {
            // Shared 4-byte scratch buffer for counts, length bytes and offsets; each case reads
            // only as many bytes as it needs.
            byte[] scratch = new byte[4];
        switch (chunk) {
            // Character record: a length-prefixed UTF-8 name, 10 stat bytes, then three 4-byte
            // ints.
            case 0:
                in = ResourceLoader.openResource(getClass(), "/dat/cha.gcr");
                // The offset-table seek works like this. Skip index*4 bytes, read that 4-byte
                // entry, then skip by its value. Because skip is relative, the stored offset
                // counts from the end of the entry just read. For example, index 3 skips 12 bytes,
                // reads bytes 12..15, and then skips the offset from byte 16.
                in.skip(index * 4);
                in.read(scratch, 0, 4);
                in.skip(StorageUtil.readInt(scratch, 0));
                in.read(scratch, 0, 1);
                // The length byte is a signed Java byte, so a name decodes only if it is 0..127
                // bytes long.
                byte[] nameBytes = new byte[scratch[0]];
                in.read(nameBytes, 0, scratch[0]);
                try {
                    // If decoding fails, the slot keeps its previous name.
                    mapData.names[slot] = new String(nameBytes, "UTF-8");
                }catch(Exception e){}
                // stats[slot] must already hold at least 10 bytes; chunk 60 allocates it before
                // calling this case.
                in.read(mapData.stats[slot], 0, 10);
                byte[] intBytes = null;
                // The 12 bytes are split into three ints at offsets 0, 4 and 8.
                intBytes = new byte[12];
                in.read(intBytes, 0, 12);
                mapData.valuesA[slot] = StorageUtil.readInt(intBytes, 0);
                mapData.valuesB[slot] = StorageUtil.readInt(intBytes, 4);
                mapData.valuesC[slot] = StorageUtil.readInt(intBytes, 8);
                break;
            // Fixed 10-byte growth records: 6 stat bytes followed by one 4-byte int. For example,
            // index 2 starts at byte 20.
            case 1:
                in = ResourceLoader.openResource(getClass(), "/dat/cha.gnr");
                in.skip(10 * index);
                in.read(mapData.growthStats[slot], 0, 6);
                in.read(scratch, 0, 4);
                mapData.growthValues[slot] = StorageUtil.readInt(scratch, 0);
                break;
            case 3:
                in = (ResourceLoader.openResource(getClass(), "/dat/anief.gaf"));
                // Two header bytes: byte 0 is the sprite count and byte 1 is the number of sprite
                // rows.
                in.read(scratch, 0, 2);
                
                // Only the outer arrays are allocated here; each row is left null for later
                // filling.
                gameState.sprites = new Image[scratch[1]][];
                mapData.rowsA = new byte[scratch[1]][];
                mapData.rowsB = new byte[scratch[1]][];
                mapData.rowsC = new byte[scratch[1]][];
                mapData.rowsD = new byte[scratch[1]][];
                gameState.spriteCount = scratch[0];
                gameState.spriteFlags = new byte[scratch[0]];
                in.read(gameState.spriteFlags, 0, scratch[0]);
                break;
            // The item file starts with a 4-byte count, followed by column-wise data. That is two
            // int columns (values, then prices), then one byte column each for attack, defense,
            // type and level, so the whole table must be read in this order.
            case 5:
                in = ResourceLoader.openResource(getClass(), "/dat/item.git");
                in.read(scratch, 0, 4);
                int itemCount = StorageUtil.readInt(scratch, 0);
                mapData.itemCount = itemCount;
                mapData.itemValues = new int[itemCount];
                mapData.prices = new int[itemCount];
                mapData.attackBytes = new byte[itemCount];
                mapData.defenseBytes = new byte[itemCount];
                mapData.grades = new byte[itemCount];
                mapData.levelBytes = new byte[itemCount];
                // Sized for one int column and reused for both int columns.
                byte[] itemBuf = new byte[itemCount * 4];
                in.read(itemBuf, 0, itemCount * 4);
                int itemPos = 0;
                for (int n = 0; n < itemCount; n++) {
                    mapData.itemValues[n] = StorageUtil.readInt(itemBuf, itemPos);
                    itemPos += 4;
                }
                in.read(itemBuf, 0, itemCount * 4);
                itemPos = 0;
                for (int n = 0; n < itemCount; n++) {
                    mapData.prices[n] = StorageUtil.readInt(itemBuf, itemPos);
                    itemPos += 4;
                    // Negative prices are clamped to 1, so displayed prices, including the
                    // quadrupled chunk 20 price, never come out negative.
                    if (mapData.prices[n] < 0) {
                        mapData.prices[n] = 1;
                    }
                }
                in.read(mapData.attackBytes, 0, itemCount);
                in.read(mapData.defenseBytes, 0, itemCount);
                in.read(mapData.grades, 0, itemCount);
                in.read(mapData.levelBytes, 0, itemCount);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                // All these text chunks share the offset-table layout. Chunks 13, 14, 23, 25 and
                // 27 fall through to the quest file named by slot, so slot 0 opens quest0.giu.
                if (chunk == 10 || chunk == 11 || chunk == 20 || chunk == 21) {
                    in = (ResourceLoader.openResource(getClass(), "/dat/item.giu"));
                } else if (chunk == 12) {
                    in = (ResourceLoader.openResource(getClass(), "/dat/cskill.giu"));
                } else if (chunk == 15) {
                    in = (ResourceLoader.openResource(getClass(), "/dat/point.giu"));
                } else if (chunk == 24) {
                    in = (ResourceLoader.openResource(getClass(), "/dat/hskill.giu"));
                } else if (chunk == 22) {
                    in = (ResourceLoader.openResource(getClass(), "/dat/help.giu"));
                } else if (chunk == 26) {
                    in = (ResourceLoader.openResource(getClass(), "/dat/minimapinfo.giu"));
                } else {
                    in = (ResourceLoader.openResource(getClass(), "/dat/quest" + slot + ".giu"));
                }
                in.skip(index * 4);
                in.read(scratch, 0, 4);
                in.skip(StorageUtil.readInt(scratch, 0));
                // Each text record starts with a length-prefixed title, which is kept in titleBytes.
                in.read(scratch, 0, 1);
                byte[] titleBytes = new byte[scratch[0]];
                in.read(titleBytes, 0, scratch[0]);
                // Chunk 14 stores only a title, at most 24 bytes long, into screen.questTitles[aux]
                // and leaves the switch before any lines are read.
                if (chunk == 14) {
                    gameState.screen.questTitles[aux] = null;
                    int nonPrintableCount = 0;
                    int len = 24;
                    int checkLen;
                    // Titles shorter than 24 bytes are stored whole.
                    if (titleBytes.length < len) {
                        try {
                            gameState.screen.questTitles[aux] = new String(titleBytes, "UTF-8");
                        } catch (Exception e) {
                            System.out.println("error" + "error" + "error");
                        }
                        break;
                    }
                    // cut to 24 bytes, one less if the tail holds an odd run of non-ASCII bytes
                    checkLen = len - 2;
                    if (checkLen < 0) {
                        checkLen = 0;
                    }
                    // Counts bytes outside printable ASCII 32..126, starting at byte 22 and
                    // stopping at the first printable byte. Java bytes are signed, so UTF-8
                    // continuation bytes are negative and count. For example, if byte 22 is
                    // non-ASCII and byte 23 is ASCII, the count is 1 and the cut is 23 bytes; if
                    // both are non-ASCII, the count is 2 and all 24 bytes are kept.
                    for (; checkLen < len && (titleBytes[checkLen] < 32 || titleBytes[checkLen] > 126); checkLen++) {
                        nonPrintableCount++;
                    }
                    if (nonPrintableCount % 2 == 1) {
                        len--;
                    }
                    byte[] cutTitle = new byte[len];
                    System.arraycopy(titleBytes, 0, cutTitle, 0, len);
                    try {
                        gameState.screen.questTitles[aux] = new String(cutTitle, "UTF-8");
                    } catch (Exception e) {
                        System.out.println("error" + "error" + "error" + "111111111111");
                    }
                    break;
                }
                // Drops the previous line list before the new one is built.
                mapData.lines = null;
                // The line count byte follows the title; like other length bytes, it is read as
                // signed.
                in.read(scratch, 0, 1);
                int lCnt = scratch[0];
                int startIdx = 0;
                // Item description chunks put computed lines in front of the lines stored in the
                // file. The layout is chosen from mapData.header as it stands after
                // prepareRow(index).
                if (chunk == 11 || chunk == 20 || chunk == 21 || chunk == 10) {
                    mapData.prepareRow(index);
                    // Chunks 20 and 21 reserve lines[0] for a price line, which shifts every other
                    // line down by one.
                    int offset = (chunk >= 20) ? 1 : 0;
                    // With header[0] 1 there are four computed lines: name and level, stat line,
                    // class, and type. File lines start after them. For example, chunk 20 with
                    // lCnt 3 gives startIdx 5 and lineCount 8.
                    if (mapData.header[0] == 1) {
                        startIdx = 4 + offset;
                        mapData.lineCount = lCnt + startIdx;
                        mapData.lines = new String[mapData.lineCount];
                        // When header[2] is 6, the first line is taken from
                        // categoryNames[header[1] / 20]; for example, header[1] 45 gives category
                        // 2. The stat line shows attack and defense as unsigned values separated
                        // by a newline, plus scaledValue.
                        if (mapData.header[2] == 6) {
                            mapData.lines[0 + offset] = mapData.categoryNames[mapData.header[1] / 20];
                            mapData.lines[1 + offset] = "\u0410\u0442\u0430\u043a\u0430:";
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append("").append(StorageUtil.toUnsigned(mapData.attackBytes[index])).append("\n").append(StorageUtil.toUnsigned(mapData.defenseBytes[index])).toString();
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append(" +").append(mapData.scaledValue(mapData.grades[index], slot)).toString();
                        } else if (mapData.header[2] == 8) {
                            mapData.lines[0 + offset] = mapData.typeNames[mapData.header[2]];
                            mapData.lines[1 + offset] = "\u041f\u0440\u043e\u0447\u043d:";
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append("").append(StorageUtil.toUnsigned(mapData.attackBytes[index])).toString();
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append(" +").append(mapData.bonusFor(mapData.grades[index], slot)).toString();
                        } else {
                            mapData.lines[0 + offset] = mapData.typeNames[mapData.header[2]];
                            mapData.lines[1 + offset] = "\u0417\u0430\u0449\u0438\u0442\u0430:";
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append("").append(StorageUtil.toUnsigned(mapData.attackBytes[index])).toString();
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append(" +").append(mapData.bonusFor(mapData.grades[index], slot)).toString();
                        }
                        // Appended after the branch, so the level is added to the first computed
                        // line in all three cases.
                        mapData.lines[0 + offset] = new StringBuffer().append(mapData.lines[0 + offset]).append("  Lv ").append(mapData.levelBytes[index]).toString();
                        // Here slot is shown as the class number.
                        mapData.lines[2 + offset] = new StringBuffer().append("\u041a\u043b\u0430\u0441\u0441 : ").append(slot).toString();
                        mapData.lines[3 + offset] = "";
                        // Type codes 0..4 append a label; any other type leaves this line empty
                        // before the bonus below.
                        switch (mapData.grades[index]) {
                            case 0:
                                mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442").toString();
                                break;
                            case 1:
                                mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0414\u0438\u043a\u043e\u0432\u0438\u043d\u0430").toString();
                                break;
                            case 2:
                                mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u73b0\u91d1").toString();
                                break;
                            case 3:
                                mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u8d85\u7ea7").toString();
                                break;
                            case 4:
                                mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u7f51\u7edc").toString();
                                break;
                        }
                        // aux encodes the bonus: aux / 100 picks one of six stat labels and aux %
                        // 100 is passed to levelBonus. For example, aux 207 gives label case 2 and
                        // levelBonus(type, 7); a value of 600 or more adds nothing.
                        if (mapData.header[2] == 6 && aux > 0) {
                            switch (aux / 100) {
                                case 0:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0421\u0418\u041b +").append(mapData.levelBonus(mapData.grades[index], aux % 100)).toString();
                                    break;
                                case 1:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0422\u0415\u041b +").append(mapData.levelBonus(mapData.grades[index], aux % 100)).toString();
                                    break;
                                case 2:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u041b\u041e\u0412 +").append(mapData.levelBonus(mapData.grades[index], aux % 100)).toString();
                                    break;
                                case 3:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0414\u0423\u0425 +").append(mapData.levelBonus(mapData.grades[index], aux % 100)).toString();
                                    break;
                                case 4:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0423\u0414\u0427 +").append(mapData.levelBonus(mapData.grades[index], aux % 100)).toString();
                                    break;
                                case 5:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("IQ +").append(mapData.levelBonus(mapData.grades[index], aux % 100)).toString();
                                    break;
                            }
                        }
                    } else if (mapData.header[0] == 2) {
                        // With header[0] 2 there is one computed line showing header[1] + 1
                        // followed by a label; for example, header[1] 4 shows 5.
                        startIdx = 1 + offset;
                        mapData.lineCount = lCnt + offset + 1;
                        mapData.lines = new String[mapData.lineCount];
                        mapData.lines[0 + offset] = new StringBuffer().append("").append(mapData.header[1] + 1).append(" \u0423\u0440").toString();
                    } else {
                        // Any other header value adds no computed line, only the price slot when
                        // offset is 1.
                        startIdx = offset;
                        mapData.lineCount = lCnt + offset;
                        mapData.lines = new String[mapData.lineCount];
                    }
                    // Price lines depend on chunk 5 having been loaded. Chunk 20 shows four times
                    // the stored price and chunk 21 shows it unchanged; chunks 10 and 11 have no
                    // price line.
                    if (chunk == 20) {
                        mapData.lines[0] = new StringBuffer().append("\u0426\u0435\u043d\u0430:").append(mapData.prices[index] * 4).toString();
                    } else if (chunk == 21) {
                        mapData.lines[0] = new StringBuffer().append("\u0426\u0435\u043d\u0430:").append(mapData.prices[index]).toString();
                    }
                } else {
                    // Other text chunks use the file lines as they are. Chunk 13 reserves
                    // lines[0], which is blanked below.
                    mapData.lineCount = lCnt;
                    startIdx = 0;
                    if (chunk == 13) {
                        mapData.lineCount++;
                        startIdx = 1;
                    }
                    mapData.lines = new String[mapData.lineCount];
                }
                // Resets the reading position and keeps the title as the whole text.
                mapData.lineIndex = 0;
                mapData.text = null;
                try {
                    mapData.text = new String(titleBytes, "UTF-8");
                } catch (Exception e) {
                }
                // Reads exactly lCnt length-prefixed strings into lines, starting at startIdx,
                // since each layout sets lineCount to lCnt + startIdx. A failed decode leaves its
                // entry null.
                for (int i = startIdx; i < mapData.lineCount; i++) {
                    in.read(scratch, 0, 1);
                    byte[] lineBytes = new byte[scratch[0]];
                    in.read(lineBytes, 0, scratch[0]);
                    try {
                        mapData.lines[i] = new String(lineBytes, "UTF-8");
                    } catch (Exception e) {
                    }
                }
                // Help record 12 prefixes a fixed character to lines[8], so that record must hold
                // at least nine lines.
                if (chunk == 22 && index == 12) {
                    mapData.lines[8] = new StringBuffer().append("\u00A9").append(mapData.lines[8]).toString();
                } else if (chunk == 13) {
                    mapData.lines[0] = "";
                }
                // The minimap info lines become the menu. noteLines is assigned the same array
                // object as mapData.lines, and noteCount equals lCnt because startIdx is 0 here.
                if (chunk == 26) {
                    gameState.noteLines = new String[mapData.lineCount];
                    gameState.noteCount = mapData.lineCount - startIdx;
                    gameState.noteLines = mapData.lines;
                    for (int idx = 0; idx < gameState.noteCount; idx++) {
                        if (gameState.noteCount - 1 == idx) {
                            break;
                        }
                    }
                }
            break;
            // col.gcl holds 12-byte records of six 2-byte character ids. index picks the record
            // and slot picks the id, so slot 2 of record 1 is read at byte 16.
            case 60:
                in = (ResourceLoader.openResource(getClass(), "/dat/col.gcl"));
                in.skip((slot * 2) + (index * 12));
                byte[] idBytes = new byte[2];
                in.read(idBytes, 0, 2);
                // The character tables are shrunk to one entry so that the recursive chunk 0 load
                // below fills slot 0.
                mapData.names = new String[1];
                mapData.stats = new byte[1][10];
                mapData.valuesA = new int[1];
                mapData.valuesB = new int[1];
                mapData.valuesC = new int[1];
                mapData.count = 1;
                mapData.mode = 0;
                for (int ii = 0; ii < 1; ii++) {
                    loadData(0, StorageUtil.readUShort(idBytes, ii * 2), ii, 0);
                }
                // Slots 0..4 give 6 actors. Higher slots give 1 actor if the loaded character's
                // stat 9 is at least 10, and 5 otherwise. For example, slot 5 with stat 9 at 12
                // gives 1 actor.
                int maxActors = slot + 1 < 6 ? 6 : mapData.stats[0][9] >= 10 ? 1 : 5;
                gameState.actorCount = maxActors;
                // The rate follows the count: 6 actors give 20, 1 actor gives 1, and 5 actors give
                // 5.
                gameState.actorRate = maxActors == 1 ? 1 : 5;
                if (maxActors == 6) {
                    gameState.actorRate = 20;
                }
                gameState.actorIndex = 0;
                gameState.actors = new Actor[gameState.actorCount];
                for (int a = 0; a < gameState.actorCount; a++) {
                    gameState.actors[a] = new Actor();
                    // Animation 6 is the default; stat 9 equal to 11 selects 8 and 17 selects 7.
                    // Every actor gets the same animation.
                    byte anim = 6;
                    if (mapData.stats[0][9] == 11) {
                        anim = 8;
                    } else if (mapData.stats[0][9] == 17) {
                        anim = 7;
                    }
                    gameState.initActor(gameState.actors[a], (byte) a, (byte) 0, (byte) 7, anim);
                }
            break;
            // quest0.gqt holds 48-byte records: a 4-byte header, then 11 ints. For example, index
            // 2 starts at byte 96.
            case 16:
                in = (ResourceLoader.openResource(getClass(), "/dat/quest0.gqt"));
                in.skip(index * 48);
                in.read(gameState.mainQuestFlags, 0, 4);
                byte[] questBytes = new byte[44];
                in.read(questBytes, 0, questBytes.length);
                int pos = 0;
                for (int i2 = 0; i2 < 11; i2++) {
                    gameState.mainQuestData[i2] = StorageUtil.readInt(questBytes, pos);
                    pos += 4;
                }
            break;
            case 18:
                // Same 48-byte layout, read from quest(slot + 2).gqt into per-slot arrays, so slot
                // 0 reads quest2.gqt. subQuestFlags[slot] must already hold at least 4 bytes.
                String fName = "/dat/quest" + (slot + 2) + ".gqt";
                in = (ResourceLoader.openResource(getClass(), fName));
                in.skip(index * 48);
                in.read(gameState.subQuestFlags[slot], 0, 4);
                byte[] subQuestBytes = new byte[44];
                in.read(subQuestBytes, 0, subQuestBytes.length);
                int subPos = 0;
                for (int i3 = 0; i3 < 11; i3++) {
                    gameState.subQuestData[slot][i3] = StorageUtil.readInt(subQuestBytes, subPos);
                    subPos += 4;
                }
            break;
            // quest1.gqt holds a count byte, then every 4-byte id record, then every 44-byte block
            // of 11 ints, so ids and stats are read in two passes. All completion flags are reset
            // to 0.
            case 17:
                in = (ResourceLoader.openResource(getClass(), "/dat/quest1.gqt"));
                in.read(scratch, 0, 1);

                gameState.questTotal = scratch[0];
                gameState.questDone = new byte[scratch[0]];
                gameState.questFlags = new byte[scratch[0]][4];
                gameState.questData = new int[scratch[0]][11];
                for (int nn = 0; nn < gameState.questTotal; nn++) {
                	gameState.questDone[nn] = 0;
                    in.read(gameState.questFlags[nn], 0, 4);
                }
                for (int nn = 0; nn < gameState.questTotal; nn++) {
                    byte[] questDataBytes = new byte[44];
                    in.read(questDataBytes, 0, questDataBytes.length);
                    int p = 0;
                    for (int p2 = 0; p2 < 11; p2++) {
                    	gameState.questData[nn][p2] = StorageUtil.readInt(questDataBytes, p);
                        p += 4;
                    }
                }
            break;
            // Scenario records are found through the offset table. The 3-byte header gives a type,
            // a sub id and an event count.
            case 19:
                in = ResourceLoader.openResource(getClass(), "/dat/scenario.gsn");
                in.skip(index * 4);
                in.read(scratch, 0, 4);
                in.skip(StorageUtil.readInt(scratch, 0));
                in.read(scratch, 0, 3);
                boolean found = false;
                // A record is considered only when its sub id is non-negative, except that record
                // 0 is always considered.
                if (scratch[1] >= 0 || index == 0) {
                    // Type 0 applies when the sub id is negative or equals areaId. It then writes
                    // -27 - index into the first empty one of five slots, unless aux is 1; for
                    // example, index 3 writes -30. found becomes true even when no slot was free
                    // or aux is 1.
                    if (scratch[0] == 0) {
                        if (scratch[1] <= -1 || gameState.areaId == scratch[1]) {
                            int c2 = 0;
                            while (true) {
                                if (c2 < 5) {
                                    if (gameState.slots[c2] == 0 && aux != 1) {
                                        gameState.slots[c2] = (byte) (-27 - index);
                                        break;
                                    }
                                    c2++;
                                } else {
                                    break;
                                }
                            }
                            found = true;
                        }
                    } else {
                        // Other types search the first scenarioCount entries for a matching type
                        // and sub id and mark only the first match with -27 - index.
                        int j = 0;
                        while (true){
                            if(j < gameState.scenarioCount){
                                if(gameState.typeIds[j] == scratch[0] && scratch[1] > -1){
                                    if(gameState.subIds[j] == scratch[1]){
                                        found = true;
                                        gameState.marks[j] = (byte) (-27 - index);
                                        break;
                                    }
                                }
                                j++;
                            }
                            else {
                                break;
                            }
                        }
                    }
                }
                // Each event is 8 bytes: a kind byte, a 4-byte value, and three flag bytes.
                if (found) {
                    gameState.scenario.count = scratch[2];
                    gameState.scenario.kinds = new byte[scratch[2]];
                    gameState.scenario.values = new int[scratch[2]];
                    gameState.scenario.flagA = new byte[scratch[2]];
                    gameState.scenario.flagB = new byte[scratch[2]];
                    gameState.scenario.flagC = new byte[scratch[2]];
                    for (int j2 = 0; j2 < gameState.scenario.count; j2++) {
                        byte[] buf8 = new byte[8];
                        in.read(buf8, 0, buf8.length);
                        int pos1 = 0;
                        gameState.scenario.kinds[j2] = buf8[pos1];
                        pos1++;
                        gameState.scenario.values[j2] = StorageUtil.readInt(buf8, pos1);
                        pos1 += 4;
                        gameState.scenario.flagA[j2] = buf8[pos1];
                        pos1++;
                        gameState.scenario.flagB[j2] = buf8[pos1];
                        pos1++;
                        gameState.scenario.flagC[j2] = buf8[pos1];
                    }
                    break;
                }
                // Records that do not match leave the scenario with zero events.
                gameState.scenario.count = 0;
            break;
            // tip.str holds a 4-byte count followed by length-prefixed UTF-8 strings; a failed
            // decode leaves that tip null.
            case 50:
                in = ResourceLoader.openResource(getClass(), "/dat/tip.str");
                in.read(scratch, 0, 4);
                int cnt = StorageUtil.readInt(scratch, 0);
                hintTexts = new String[cnt];
                for (int i4 = 0; i4 < cnt; i4++) {
                    in.read(scratch, 0, 1);
                    byte[] tipBytes = new byte[scratch[0]];
                    in.read(tipBytes, 0, scratch[0]);
                    try {
                        hintTexts[i4] = new String(tipBytes, "UTF-8");
                    } catch (Exception e3) {
                    }
                }
            break;
            case 70:
                in = (ResourceLoader.openResource(getClass(), "/dat/c" + slot + ".gci"));
                // The shop arrays are allocated once with 10 entries and then reused by every
                // later shop load.
                if (gameState.shopIds == null) {
                    gameState.shopIds = new int[10];
                    gameState.shopPrices = new int[10];
                    gameState.shopStocks = new int[10];
                    gameState.shopFlags = new byte[10];
                    gameState.shopLevels = new byte[10];
                    gameState.shopCounts = new byte[10];
                }
                // 60 bytes hold 10 entries of three unsigned shorts (id, price, stock) at c3 * 6.
                // For example, entry 3 uses bytes 18, 20 and 22.
                byte[] shopBytes = new byte[60];
                in.read(shopBytes, 0, shopBytes.length);
                for (int c3 = 0; c3 < 10; c3++) {
                	gameState.shopIds[c3] = StorageUtil.readUShort(shopBytes, c3 * 3 * 2);
                	gameState.shopPrices[c3] = StorageUtil.readUShort(shopBytes, (c3 * 3 * 2) + 2);
                	gameState.shopStocks[c3] = StorageUtil.readUShort(shopBytes, (c3 * 3 * 2) + 2 + 2);
                }
                // These are followed by 10 bytes each of flags, levels and counts, in that order.
                in.read(gameState.shopFlags, 0, 10);
                in.read(gameState.shopLevels, 0, 10);
                in.read(this.gameState.shopCounts, 0, 10);
            break;
        }
        in.close();
        } catch (IOException e4) {
        	e4.printStackTrace();
        } finally {
        	try {
	        	if (in != null) {
	        		in.close();
	        	}
        	} catch (Exception e) {
                
        	}
        }
        // Requested after every load, including loads that failed.
        System.gc();
    }


/*
 * A MIDP Canvas that loads images from packed resource files, routes key codes to several menu
 * screens, and draws paged lists, a settings menu and a credits screen. Key handlers move a shared
 * cursor (pendingSlot, cursor or mapData.lineIndex), and the draw methods read that same state
 * back on the next paint. Settings live in the flags array, and backTarget tells the back
 * handlers which screen state to restore. A dialogue sequence in talkEntries is stepped by advanceDialogue,
 * which calls endDialogue at its end to release the sequence data and restore the soft-key labels.
 */
/**
 * Key handlers and draw methods below share these fields; pendingSlot is the cursor for the
 * save-slot list (0..2), the settings rows (0..3) and a twelve-entry selection (0..11), with -1
 * meaning no selection.
 */
    boolean paused = false;
    int screenState;
    int frameCount = 0;
    int currentSlot;                       //单机存档编号
    int pendingSlot = -1;
    /**
     * Read by clearPendingAction and the settings back key: 0 resets menuScreen.subState, 1 clears
     * the screen cursor, 2 and 4 set menuScreen.subState to 100 or 101.
     */
    int backTarget = -1;
    /**
     * Parallel per-line arrays that are all reallocated with `lineCount` elements on every script
     * load, so indexes from an earlier dialogue are invalid afterwards.
     */
    DataTable[] talkEntries;
    int[] speakerIds;
    //战斗
    int battleMode;                                      //战斗模式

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
            is = ResourceLoader.openResource(getClass(), new StringBuffer().append("/img/").append(path).toString());
            // Pack layout: image count, one length per image, then the image data
            byte[] intBuf = new byte[4];
            // The same 4-byte buffer is reused for the count and every length, each decoded by
            // StorageUtil.readInt at offset 0.
            is.read(intBuf, 0, 4);
            int count = StorageUtil.readInt(intBuf, 0);
            switch (group) {
                case 0:
                    gameState.spriteSets[mode] = new Image[count];
                    dst = gameState.spriteSets[mode];
                    break;
                case 3:
                    dst = gameState.tileImages;
                    break;
                case 19:
                    iconSheets = new Image[count];
                    dst = iconSheets;
                    break;
                case 18:
                    gameState.spriteSets[mode] = new Image[1];
                    dst = gameState.spriteSets[mode];
                    break;
                case 1:
                    gameState.stageImagesAlt[mode] = new Image[count];
                    dst = gameState.stageImagesAlt[mode];
                    break;
                case 2:
                    dst = gameState.spriteSets[mode];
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
                    menuScreen.frameImages = new Image[count];
                    dst = menuScreen.frameImages;
                    break;
                case 6:
                    gameState.screen.icons[mode] = new Image[count];
                    dst = gameState.screen.icons[mode];
                    break;
                case 11:
                    menuScreen.sprites[mode] = new Image[count];
                    dst = menuScreen.sprites[mode];
                    break;
                default:
                    break;
            }
            // All lengths are read before any image data, because skipping to one image needs the
            // sizes of every image before it.
            int[] lens = new int[count];
            for (int i = 0; i < count; i++) {
                is.read(intBuf, 0, 4);
                lens[i] = StorageUtil.readInt(intBuf, 0);
            }
            // These groups load only the single image at index dfltId
            if (group == 3 || group == 4 || group == 12 || group == 13 || group == 14 || group == 15 || group == 18) {
                // Skipping the bytes of images 0..dfltId-1 positions the stream at image dfltId;
                // dfltId must be below count.
                for (int j = 0; j < dfltId; j++) {
                    is.skip(lens[j]);
                }
                byte[] imgBytes = new byte[lens[dfltId]];
                is.read(imgBytes, 0, lens[dfltId]);
                if (group == 18) {
                    dst[0] = Image.createImage(imgBytes, 0, lens[dfltId]);
                } else {
                    // Single images land at dst[mode], so callers pass mode equal to the wanted
                    // slot, as startGame does with 8, 1 and 6; group 18 has a one-entry array, so
                    // it always uses index 0.
                    dst[mode] = Image.createImage(imgBytes, 0, lens[dfltId]);
                }
                imgBytes = null;
            } else {
                for (int k = 0; k < count; k++) {
                    byte[] imgBytes = new byte[lens[k]];
                    is.read(imgBytes, 0, lens[k]);
                    // dfltId shifts the whole pack to start at that index; for groups that
                    // allocate exactly count entries, it must be 0 or the last stores run past the
                    // array.
                    dst[k + dfltId] = Image.createImage(imgBytes, 0, lens[k]);
                    imgBytes = null;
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
    public void handleHelpKey(int code) {
        switch (code) {
            case KEY_UP:
                scrollUp(5);
                return;
            case KEY_DOWN:
                scrollDown(5);
                return;
            case KEY_LEFT:
                // Left and right step through twelve entries with wraparound, so left from 0 gives
                // 11 and right from 11 gives 0.
                pendingSlot--;
                if (pendingSlot < 0) {
                    pendingSlot = 11;
                }
                loadData(22, pendingSlot, 0, 0);
                return;
            case KEY_RIGHT:
                pendingSlot++;
                if (pendingSlot > 11) {
                    pendingSlot = 0;
                }
                loadData(22, pendingSlot, 0, 0);
                return;
            case FIRE_KEY:
            default:
                return;
            case KEY_SOFT_LEFT:
                return;
            case KEY_SOFT_RIGHT:
                // Action 9 gets no left soft-key label; every other action gets OK, and the right
                // label is the same either way.
                if (canvasState == 9) {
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
                loadData(22, pendingSlot, 0, 0);
                return;
            case 54:
                pendingSlot++;
                if (pendingSlot > 11) {
                    pendingSlot = 0;
                }
                loadData(22, pendingSlot, 0, 0);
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
            case KEY_UP:
                scrollUp(5);
                return;
            case KEY_DOWN:
                scrollDown(5);
                return;
            case KEY_SOFT_RIGHT:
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
     * pendingSlot and backTarget are always returned to -1; values of backTarget other
     * than 0, 1, 2 and 4 restore nothing else.
     */
    public void clearPendingAction() {
        pendingSlot = -1;
        if (backTarget == 0) {
            menuScreen.subState = -1;
        } else if (backTarget == 1) {
            gameState.screen.cursor = -1;
        } else if (backTarget == 2) {
            menuScreen.subState = 100;
        } else if (backTarget == 4) {
            menuScreen.subState = 101;
        }
        backTarget = -1;
    }

    public void handleScrollKey(int code) {
        switch (code) {
            case KEY_UP:
                scrollUp(5);
                return;
            case KEY_DOWN:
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
    public void handleCreditsKey(int code) {
        switch (code) {
            case KEY_UP:
            case 50:
                cursor -= 5;
                if (cursor < 0) {
                    cursor = 10;
                    return;
                }
                return;
            case KEY_DOWN:
            case 56:
                cursor += 5;
                if (cursor > 10) {
                    cursor = 0;
                    return;
                }
                return;
            // Back resets the credits to the first page before leaving through menuScreen.subState.
            case KEY_SOFT_RIGHT:
                cursor = 0;
                menuScreen.subState = -1;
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
            case KEY_UP:
            case 50:
                pendingSlot--;
                if (pendingSlot < 0) {
                    pendingSlot = 3;
                    return;
                }
                return;
            case KEY_DOWN:
            case 56:
                pendingSlot++;
                if (pendingSlot > 3) {
                    pendingSlot = 0;
                    return;
                }
                return;
            case KEY_LEFT:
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
                        soundPlayer.stopPlayer();
                        soundPlayer.sfxOn = false;
                        return;
                    } else {
                        soundPlayer.sfxOn = true;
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
            case KEY_RIGHT:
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
                        soundPlayer.stopPlayer();
                        soundPlayer.sfxOn = false;
                        return;
                    } else {
                        soundPlayer.sfxOn = true;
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
            // screen is restored; unlike clearPendingAction, case 0 also drops
            // menuScreen.sprites[1], and cases 2 and 4 are not handled.
            case KEY_SOFT_RIGHT:
                if (canvasState == 9) {
                    setLabels("", "取消");
                } else {
                    setLabels("OK", "取消");
                }
                pendingSlot = -1;
                updateSpeed();
                persistConfig(2);
                if (backTarget == 0) {
                    menuScreen.subState = -1;
                    menuScreen.sprites[1] = null;
                } else if (backTarget == 1) {
                    gameState.screen.cursor = -1;
                }
                backTarget = -1;
                return;
            case FIRE_KEY:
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
        mapData.lineIndex -= n;
        if (mapData.lineIndex < 0) {
            mapData.lineIndex = ((mapData.lineCount - 1) / n) * n;
        }
    }

    /**
     * Going past the end wraps to the first page. For example, 10 + 5 = 15 with 12 items resets to
     * 0.
     */
    public void scrollDown(int n) {
        mapData.lineIndex += n;
        if (mapData.lineIndex >= mapData.lineCount) {
            mapData.lineIndex = 0;
        }
    }

    /**
     * The highlighted slot becomes currentSlot, then the menuScreen is cleared and given one-entry
     * frame arrays. Those arrays must exist before group 16 images and the animation frames are
     * loaded into slot 0.
     */
    public void startGame() {
        setLabels("", "");
        currentSlot = pendingSlot;
        pendingSlot = -1;
        menuScreen.subState = -1;
        menuScreen.clearData();
        menuScreen.compact = false;
        menuScreen.frameData = new byte[1][];
        menuScreen.frameIndex = new int[1][];
        loadImages(16, "open.ida", 0, 0);
        menuScreen.loadFrames("/open.ani", 0);
        menuScreen.frameNo = 0;
        loadDialogue(-2, 964);
        // Group 13 does not allocate, so faceImages must already hold at least nine entries; the
        // face images are stored at indexes 8, 1 and 6.
        loadImages(13, "c/face.ida", 8, 8);
        loadImages(13, "c/face.ida", 1, 1);
        loadImages(13, "c/face.ida", 6, 6);
        setLabels("次", "");
    }

    /**
     * mode 0 starts a new game only in an empty slot, mode 1 loads only from an occupied slot, and
     * any other mode acts only on an empty slot after setting confirmKind to 100. Each refused case
     * shows its own message number instead.
     */
    public void handleMenuKey(int mode, int code) {
        switch (code) {
            case KEY_SOFT_RIGHT:
                pendingSlot = -1;
                menuScreen.subState = -1;
                return;
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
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
                    // state 9; endDialogue later reads dirty when choosing the soft-key labels.
                    currentSlot = pendingSlot;
                    firstRun = false;
                    active = false;
                    showLabels("", "");
                    dirty = true;
                    changeState(9);
                    return;
                } else if (hasSlot(pendingSlot)) {
                    showMessage(1, 42);
                    return;
                } else {
                    confirmKind = 100;
                    showMessage(1, 89);
                    return;
                }
            case KEY_RIGHT:
            case 54:
                // The slot cursor wraps within 0..2, matching the three entries of slotNames.
                pendingSlot++;
                if (pendingSlot > 2) {
                    pendingSlot = 0;
                    return;
                }
                return;
            case KEY_LEFT:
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

    public void drawTextDialog() {
        // left and top centre a 116 by 136 area in the layout; the title is drawn in white
        // (0xFFFFFF) ten pixels below top, and the list shows five rows starting 50 pixels down.
        int left = (layoutWidth - 116) / 2;
        int top = (layoutHeight - 136) / 2;
        drawDialogBox(60);
        drawText(mapData.text, 0, top + 10, 16777215);
        drawListScrollbar(left - 2, top - 12, 50, 5);
    }

    public void handleDialogKey(int code) {
        switch (code) {
            case KEY_DOWN:
            case 56:
                scrollDown(5);
                return;
            case KEY_UP:
            case 50:
                scrollUp(5);
                return;
            // Fire, either soft key or key 5 all close the dialog by clearing
            // menuScreen.inputLocked.
            case KEY_SOFT_RIGHT:
            case KEY_SOFT_LEFT:
            case FIRE_KEY:
            case 53:
                menuScreen.inputLocked = false;
                return;
            default:
                return;
        }
    }

    /**
     * Up to rows lines from lineIndex are drawn 18 pixels apart. The page indicator and arrows
     * appear only when there is more than one page.
     */
    public void drawSelectBar(int x, int y, int offset, int rows, int pad) {
        int end = mapData.lineIndex + rows;
        if (end > mapData.lineCount) {
            end = mapData.lineCount;
        }
        int yOff = 0;
        for (int i = mapData.lineIndex; i < end; i++) {
            drawText(mapData.lines[i], 0, y +1+ (yOff * 18) + offset + 4, 16777215);
            yOff++;
        }
        // Ceiling division: 12 items at 5 rows gives 2 full pages plus a remainder, so 3 pages.
        int totalPages = mapData.lineCount / rows;
        if (mapData.lineCount % rows > 0) {
            totalPages++;
        }
        int yAdjust = 0;
        int pageShift2 = 0;
        // The current page is the ceiling of (lineIndex + 1) / rows; for example, lineIndex 10
        // with rows 5 gives 11 / 5 = 2, plus 1 for the remainder, so page 3.
        int curPage = (mapData.lineIndex + 1) / rows;
        if ((mapData.lineIndex + 1) % rows > 0) {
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
     * drawn even for a single page.
     */
    public void drawListScrollbar(int x, int y, int offset, int rows) {
        int end = mapData.lineIndex + rows;
        if (end > mapData.lineCount) {
            end = mapData.lineCount;
        }
        int yOff = 0;
        for (int i = mapData.lineIndex; i < end; i++) {
            drawText(mapData.lines[i], 0, y +1+ (yOff * 18) + offset + 2, 13024908);
            yOff++;
        }
        int pageCount = mapData.lineCount / rows;
        if (mapData.lineCount % rows > 0) {
            pageCount++;
        }
        int curPage = (mapData.lineIndex + 1) / rows;
        if ((mapData.lineIndex + 1) % rows > 0) {
            curPage++;
        }
        int yAdj = 0;
        // With two rows, the indicator is raised 14 pixels.
        if (rows == 2) {
            yAdj = -14;
        }
        drawDigitImages(uiImages[1], 91 + x + 3, -10 + y + offset + yAdj, 5, 7, curPage, -1, -1);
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
        int valueX = 160;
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
            graphics.drawString("Нет", valueX, 39 + y - 3 + 15, 17);
        } else {
            graphics.drawString("Да", valueX, 39 + y - 3 + 15, 17);
        }
        // Speed values 0..2 each have a label; any other value draws nothing in that row.
        switch (flags[4]) {
            case 0:
                graphics.drawString("Медлен", valueX, 39 + y + sh - 3 + 15, 17);
                break;
            case 1:
                graphics.drawString("Умерен", valueX, 39 + y + sh - 3 + 15, 17);
                break;
            case 2:
                graphics.drawString("Быстр", valueX, 39 + y + sh - 3 + 15, 17);
                break;
        }
        if (flags[5] == 0) {
            graphics.drawString("Нет", valueX, 39 + y + (sh * 2) - 3 + 15, 17);
        } else {
            graphics.drawString("Да", valueX, 39 + y + (sh * 2) - 3 + 15, 17);
        }
        graphics.drawString(new StringBuffer().append("").append(flags[6]).toString(), valueX, 39 + y + (sh * 3) - 3 + 15, 17);
    }

    /**
     * Each call advances two steps through the current entry of talkEntries; once its count is reached,
     * the next entry begins. After entry lineCount - 1, endDialogue ends the sequence. A following
     * entry with count 0 is skipped by recursing. For example, with count 5 the steps are 0, 2, 4,
     * then 6 moves on.
     */
    public void advanceDialogue() {
        battleMode += 2;
        if (battleMode >= talkEntries[battleTurn].count) {
            battleMode = 0;
            battleTurn++;
            if (battleTurn >= lineCount) {
                endDialogue();
            } else if (battleMode >= talkEntries[battleTurn].count) {
                advanceDialogue();
            }
        }
    }

    /**
     * talkKind picks the follow-up: 1 or 2 resets all game state, 20 sets confirmKind and shows
     * message 54, and -2 sets firstRun and active and switches to state 9. Any exception stops the
     * remaining steps without a report.
     */
    public void endDialogue() {
        int i = 0;
        try {
            System.out.println(new StringBuffer().append("m_nTalkKind = ").append(talkKind).toString());
            if (talkKind > 0 && talkKind < 3) {
                gameState.endTalk();
            } else if (talkKind == 20) {
                confirmKind = 20;
                showMessage(1, 54);
            } else if (talkKind == -2) {
                firstRun = true;
                active = true;
                changeState(9);
            }
            // Marking the sequence finished and dropping its tables lets the System.gc call below
            // reclaim them.
            talkKind = -1;
            talkShown = false;
            talkEntries = null;
            speakerIds = null;
            lineGiftAmounts = null;
            lineGifts = null;
            int i2 = 0;
            // Clears 11 face images and 154 face texts; both arrays must be at least that long and
            // not null.
            while (i2 < 11) {
                faceImages[i2] = null;
                i2++;
            }
            while (i < 154) {
                speakerNames[i] = null;
                i++;
            }
            System.gc();
            // With no pending result, labels depend on whether a game is loaded (dirty) and on
            // phase 3; a pending result gets the OK and cancel pair.
            if (choice == -1) {
                if (!dirty || gameState == null) {
                    showLabels("", "");
                } else if (gameState.phase != 3) {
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


/*
 * Keeps the game's saved progress and settings in byte records and loads the dialogue and portrait
 * data from bundled resources. `persistConfig` reads or writes the 14-byte `flags` record. Bytes
 * 8+2·slot and 9+2·slot of that record choose which of two alternating halves each slot uses in
 * `globalBuffer` and `saveBlob`. `writeGameData`, `writeSlotData` and `writeSlotBytes` serialize
 * fields into the current half of `currentSlot`, store the whole buffer, and then flip the flags.
 * The restore methods read the matching half back, from the store or from bundled save files.
 * `loadDialogue` parses a talk block into per-line arrays and calls itself in mode 100 to load
 * each speaker's name and portrait on first use.
 */

    boolean ready = false;

    int state;

    int step = 0;
    /**
     * Stays null until allocSlotBuffers runs; that method tests only this field to decide whether
     * to allocate all three slot arrays.
     */
    /**
     * Seven entries each, stored after the entry table as int, byte and unsigned short, which
     * totals 49 bytes per half.
     */
    int[] equippedIds = null;
    int scroll;
    int focus;

    int lineCount;

    int sequence;                               //进度



    //刷新对话
    public void loadDialogue(int mode, int index) {
        // Valid ids are 0–975, which maps onto talk0 to talk3 at 250 entries per file (975 / 250 =
        // 3).
        if (index < 0) {
            return;
        }
        if (index > 975) {
            return;
        }
        if (mode == 0) {
            hoverIndex = mode;
            talkId = index;
            System.out.println("nVAR ================     " + hoverIndex);
            System.out.println("nID ----------------     " + talkId);
        }
        System.gc();
        InputStream stream = null;
        try {
            byte[] buf = new byte[4];
            // Position of the entry inside its file; for example, index 260 gives file talk1 and
            // entry 10.
            int entry = index % 250;

            if (mode < 100) {                // 读取脚本
                talkKind = mode;
                if (talkKind == 1 || talkKind == 2) {
                    // Modes 1 and 2 remember where the script stood before the dialogue replaces
                    // the per-line arrays.
                    gameState.resumePosition = gameState.script.position;
                }

                // The dialogue is loaded unless an event is pending in screen mode 3; in that case
                // the method returns without touching the current lines.
                if (gameState == null || gameState.phase != 3 || !gameState.dialog.skipRequested) {
                    stream = ResourceLoader.openResource(getClass(), "/dat/talk" + index / 250 + ".gtr");

                    //存放数据
                    stream.skip(entry * 4);
                    stream.read(buf, 0, 4);
                    stream.skip(StorageUtil.readInt(buf, 0));
                    stream.read(buf, 0, 1);

                    //读取个数
                    lineCount = buf[0];
                    talkEntries = new DataTable[lineCount];
                    speakerIds = new int[lineCount];
                    lineGiftAmounts = new byte[lineCount];
                    lineGifts = new Item[lineCount];

                    //各种参数
                    for (int i = 0; i < lineCount; i++) {
                        talkEntries[i] = new DataTable();
                        stream.read(buf, 0, 1);
                        // The speaker byte is read unsigned, so 255 becomes -1 (no speaker) and
                        // 0–254 index `speakerNames`.
                        speakerIds[i] = StorageUtil.toUnsigned(buf[0]);
                        if (speakerIds[i] > 254) {
                            speakerIds[i] = -1;
                        }
                        stream.read(buf, 0, 2);
                        // Values above 60000 mark the line with -1; otherwise, for 12345,
                        // `lineGiftAmounts` gets 5 and the item lookup receives 234.
                        int itemCode = StorageUtil.readUShort(buf, 0);
                        if (itemCode > 60000) {
                            lineGiftAmounts[i] = -1;
                        } else {
                            lineGiftAmounts[i] = (byte) (itemCode % 10);
                        }
                        if (talkKind > -1) {
                            lineGifts[i] = gameState.getItem(itemCode % 10000 / 10);
                        }
                        stream.read(buf, 0, 1);

                        //文字
                        int textCount = (talkEntries[i].count = buf[0]);
                        talkEntries[i].names = new char[textCount][];
                        talkEntries[i].data = new byte[textCount][];
                        talkEntries[i].buffer = new byte[textCount];
                        // Each string is a length byte followed by that many UTF-8 bytes, trimmed
                        // and stored as a char buf; its data slot starts as the single byte -1,
                        // with a buffer length of 1.
                        for (int j = 0; j < textCount; j++) {
                            int n9 = 1;
                            talkEntries[i].data[j] = new byte[n9];
                            talkEntries[i].buffer[j] = (byte) n9;
                            talkEntries[i].data[j][0] = -1;
                            stream.read(buf, 0, 1);
                            byte[] textBytes = new byte[buf[0]];
                            stream.read(textBytes, 0, textBytes.length);
                            String text = null;

                            try {
                                text = new String(textBytes, "UTF-8").trim();     //删除开头与尾部的空白字符
                            } catch (Exception ex2) {
                            }

                            talkEntries[i].names[j] = new char[text.length()];
                            text.getChars(0, text.length(), talkEntries[i].names[j], 0);
                        }
                    }

                    stream.close();
                    stream = null;
                    buf = null;

                    // Loads the name and portrait only for speakers whose `speakerNames` entry is
                    // still null, so each speaker is read once until the cache is cleared.
                    if (talkKind <= -1) {
                    } else {        //显示说话
                        for (int i = 0; i < lineCount; i++) {
                            if (speakerIds[i] > -1 && speakerNames[speakerIds[i]] == null) {
                                loadDialogue(100, speakerIds[i]);
                            }

                        }

                    }
                    // Marks a fresh dialogue as ready and restarts the counters at zero for it.
                    talkShown = true;
                    battleMode = 0;
                    battleTurn = 0;
                } else {
                    // 事件进行中时不加载对话，直接返回
                    return;
                }
            } else {           //获取说话名称、显示头像

                // Portrait data uses the same 4-byte offset table, indexed directly by speaker id;
                // the name string is followed by one portrait-index byte.
                stream = ResourceLoader.openResource(getClass(), "/dat/face.gfr");

                int offset = index * 4;
                stream.skip(offset);

                stream.read(buf, 0, 4);
                stream.skip(StorageUtil.readInt(buf, 0));

                stream.read(buf, 0, 1);
                byte[] nameBytes = new byte[buf[0]];
                stream.read(nameBytes, 0, buf[0]);
                try {
                    speakerNames[index] = new String(nameBytes, "UTF-8");
                } catch (Exception ex3) {
                }

                stream.read(buf, 0, 1);
                faceIndices[index] = buf[0];

                stream.close();
                stream = null;
                buf = null;


                // The image is loaded only when the speaker has a portrait and it is not cached
                // yet.
                if (faceIndices[index] > -1 && faceImages[faceIndices[index]] == null) {
                    loadImages(13, "c/face." + "ida", faceIndices[index], faceIndices[index]);
                }
            }
            // Labels are set for every mode except -2 and 100, so the nested speaker loads leave
            // them alone.
            if (mode != -2) {
                if (mode != 100) {           //获取说话名称
                    setLabels("次", "");
                }
            }
        } catch (IOException ex4) {
            // A failure while loading a speaker is silent; only failures while loading a script
            // are printed.
            if (mode < 100) {
                ex4.printStackTrace();
            }

        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex) {
            }
        }
        System.gc();
    }


    /**
     * 生成指定范围内的随机数
     *
     * @param lower 下限值
     * @param upper 上限值
     * @return 随机数
     */
    public int randomInRange(int lower, int upper) {
        // Equal bounds give 0, not the bound, and avoid a modulo by zero.
        if (lower == upper) {
            return 0;
        }
        // The unsigned shift makes the dividend non-negative, so the remainder is non-negative
        // too; with lower=3 and upper=10 it is `x % -7`, which falls in 0..6, giving results 3..9.
        return (random.nextInt() >>> 1) % (lower - upper) + lower;
    }

    /**
     * 保存或读取配置数据
     *
     * @param action 操作指令
     */
    public final void persistConfig(int action) {
        switch (action) {
            case 1:                                   // 读取配置信息
                // When the config record exists, both save buffers are reloaded from their records
                // as well; otherwise defaults are written back at once.
                byte[] data = StorageUtil.loadRecord("jik.mcf");
                if (data != null) {
                    System.arraycopy(data, 0, flags, 0, 14);        //读取配置
                    globalBuffer = StorageUtil.loadRecord("zic1.s");
                    saveBlob = StorageUtil.loadRecord("zic2.s");

                    // Bytes 0–3 are reset to the same values on every load, so only bytes 4–13
                    // survive a restart.
                    flags[0] = 5;
                    flags[1] = 0;
                    flags[2] = 0;
                    flags[3] = 0;


                } else {
                    flags[0] = 5;
                    flags[1] = 0;
                    flags[2] = 0;
                    flags[3] = 0;
                    // All slot markers (bytes 8–13) start at 0, so `hasAnySlot` reports false on a
                    // first run.
                    flags[4] = 1;
                    flags[5] = 1;
                    flags[6] = 3;

                    flags[7] = 0;
                    flags[8] = 0;
                    flags[9] = 0;
                    flags[10] = 0;
                    flags[11] = 0;
                    flags[12] = 0;
                    flags[13] = 0;
                    persistConfig(2);
                }
                break;

            case 2: //保存个性设置
                StorageUtil.saveRecord("jik.mcf", flags, 0, flags.length);

                break;
        }
        // Runs for every action, including unknown ones, after the flags have been loaded or
        // saved.
        soundPlayer.applySettings(flags);
    }

    //写入游戏数据
    public void writeSlotData(int mode) {
        System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");

        if (saveBlob == null) {
            saveBlob = new byte[2946];
        }

        // Start of the slot's pair of halves; for slot 1 this is 982, and the second half starts
        // at 1473.
        int pos = currentSlot * 2 * 491;

        // 每个存档位有两个半区，根据标记选择写入的半区
        if (flags[9 + currentSlot * 2] == 2) {
            pos += 0;
        } else {
            pos += 491;
        }


        // Mode 0 writes the live map, class, difficulty, progress and stage; any other mode
        // rewrites the summary cached in `slotSummaries`, in the order 5, 1, 2, 3, 4 (int), 6.
        if (mode == 0) {
            saveBlob[pos++] = (byte) gameState.rankLevel;
            saveBlob[pos++] = (byte) gameState.mapEntrance;
            saveBlob[pos++] = (byte) classIndex;     //职业
            saveBlob[pos++] = (byte) difficulty;        //难度
            StorageUtil.writeInt(saveBlob, pos, gameState.hero.level);        //剧情进度
            pos += 4;
            saveBlob[pos++] = (byte) gameState.mainQuest;
        } else {

            saveBlob[pos++] = (byte) slotSummaries[5 + currentSlot * 7];
            saveBlob[pos++] = (byte) slotSummaries[1 + currentSlot * 7];
            saveBlob[pos++] = (byte) slotSummaries[2 + currentSlot * 7];
            saveBlob[pos++] = (byte) slotSummaries[3 + currentSlot * 7];

            StorageUtil.writeInt(saveBlob, pos, slotSummaries[4 + currentSlot * 7]);
            pos += 4;

            saveBlob[pos++] = (byte) slotSummaries[6 + currentSlot * 7];
        }
        // The 13 shared bytes, plus the 9-byte header, 420 entry bytes and 49 tail bytes, fill
        // exactly 491 bytes.
        saveBlob[pos++] = (byte) frameCounter;     //当前帧
        StorageUtil.writeInt(saveBlob, pos, coins);      //硬币数量
        pos += 4;
        StorageUtil.writeInt(saveBlob, pos, gold);      //金币数量
        pos += 4;
        // A full save (mode 0) adds the time played since the last save or load to bonus.
        if (mode == 0) {
            accumulateTime();
        }
        StorageUtil.writeInt(saveBlob, pos, bonus);      //奖励
        pos += 4;




        for (int i = 0; i < bufferSize; ++i) {
            StorageUtil.writeInt(saveBlob, pos, entryIds[i]);
            pos += 4;
            saveBlob[pos++] = (byte) entryFlags[i];
            StorageUtil.writeUShort(saveBlob, pos, entryValues[i]);
            pos += 2;
        }


        for (int j = 0; j < 7; ++j) {
            StorageUtil.writeInt(saveBlob, pos, equippedIds[j]);
            pos += 4;
            saveBlob[pos++] = (byte) equippedFlags[j];
            StorageUtil.writeUShort(saveBlob, pos, equippedValues[j]);
            pos += 2;
        }


        // The whole 2946-byte buffer is stored, so all three slots are rewritten together.
        StorageUtil.saveRecord("zic2.s", saveBlob, 0, saveBlob.length);
        // Only mode 0 flips the `globalBuffer` marker, pairing it with the `writeGameData` call
        // that chose its half from the unflipped value.
        if (mode == 0) {
            if (flags[8 + currentSlot * 2] == 2) {
                flags[8 + currentSlot * 2] = 1;
            } else {
                flags[8 + currentSlot * 2] = 2;
            }
        }
        // Flipping after the write makes the marker point at the half just written (2 → first half
        // → 1), which is what `restoreSlotFromStore` expects.
        if (flags[9 + currentSlot * 2] == 2) {
            flags[9 + currentSlot * 2] = 1;
        } else {
            flags[9 + currentSlot * 2] = 2;
        }

        persistConfig(2);
    }


    //保存游戏数据
    public void writeGameData() {
        System.out.println("bbbbbbbbbbbbbbbbbbbbbbbb");

        if (globalBuffer == null) {
            globalBuffer = new byte[8766];
        }

        // This method chooses its half from byte 8+2·slot but never flips it; the flip happens in
        // `writeSlotData` mode 0 or `writeSlotBytes`.
        int pos = currentSlot * 2 * 1461;

        if (flags[8 + currentSlot * 2] == 2) {
            pos += 0;
        } else {
            pos += 1461;
        }
        // The fixed fields take 502 bytes and each shop entry takes 50 (1 + 1 + 4 + 44), so 502 +
        // inventorySize + 50·shopCount must stay within the 1461-byte half.
        StorageUtil.writeInt(globalBuffer, pos, gameState.posX);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.posY);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.mapId);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.facing);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, chapter);      // 章节
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.hero.health);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.hero.maxHealth);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.hero.mana);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.hero.maxMana);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.gold);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.experience);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.nextLevelExp);
        pos += 4;
        StorageUtil.writeInt(globalBuffer, pos, gameState.hero.level);
        pos += 4;

        for (int i = 0; i < 3; ++i) {
            StorageUtil.writeInt(globalBuffer, pos, gameState.quickSkills[i]);
            pos += 4;
        }

        for (int j = 0; j < 3; ++j) {
            StorageUtil.writeInt(globalBuffer, pos, gameState.quickItems[j]);
            pos += 4;
            globalBuffer[pos++] = (byte) gameState.quickCounts[j];
        }

        for (int k = 0; k < 15; ++k) {
            StorageUtil.writeInt(globalBuffer, pos, gameState.stats[k]);
            pos += 4;
        }

        for (int l = 0; l < 22; ++l) {
            StorageUtil.writeInt(globalBuffer, pos, gameState.skillLevels[l]);
            pos += 4;
            StorageUtil.writeInt(globalBuffer, pos, gameState.skillExp[l]);
            pos += 4;
            StorageUtil.writeInt(globalBuffer, pos, gameState.itemCharges[l]);
            pos += 4;
        }

        for (int l = 0; l < 10; ++l) {
            globalBuffer[pos] = (byte) gameState.questTypes[l];
            globalBuffer[pos + 1] = (byte) gameState.questIds[l];
            globalBuffer[pos + 2] = (byte) gameState.questProgress[l];
            globalBuffer[pos + 3] = gameState.partyStates[l];
            pos += 4;
        }

        // Variable-length blocks, so every later field's offset depends on `inventorySize` and
        // `shopCount`.
        System.arraycopy(gameState.visitedFlags, 0, globalBuffer, pos, gameState.visitedCount);      //道具栏
        pos += gameState.visitedCount;

        System.arraycopy(gameState.unitTypes, 0, globalBuffer, pos, gameState.unitCount);
        pos += gameState.unitCount;

        System.arraycopy(gameState.unitOwners, 0, globalBuffer, pos, gameState.unitCount);
        pos += gameState.unitCount;

        for (int i = 0; i < gameState.unitCount; ++i) {
            System.arraycopy(gameState.unitFlags[i], 0, globalBuffer, pos, 4);
            pos += 4;
            for (int j = 0; j < 11; ++j) {
                StorageUtil.writeInt(globalBuffer, pos, gameState.unitStats[i][j]);
                pos += 4;
            }
        }

        for (int i = 0; i < 5; ++i) {
            globalBuffer[pos++] = gameState.keyItems[i];
        }

        StorageUtil.writeInt(globalBuffer, pos, gameState.questId);
        pos += 4;

        globalBuffer[pos++] = (byte) gameState.questState;      //菜单位置
        globalBuffer[pos++] = gameState.storyScene;      //菜单位置

        StorageUtil.writeInt(globalBuffer, pos, gameState.playSeconds);      //进度
        pos += 4;

        globalBuffer[pos++] = gameState.questFlag;      //角色位置
        globalBuffer[pos++] = gameState.eventFlag;      //角色位置
        globalBuffer[pos++] = gameState.bossFlag;      //角色位置
        globalBuffer[pos++] = gameState.shopFlag;      //角色位置
        globalBuffer[pos++] = gameState.portalFlag;      //角色位置

        globalBuffer[pos++] = gameState.innFlag;      //角色编号
        globalBuffer[pos++] = gameState.guildFlag;      //角色编号
        StorageUtil.writeInt(globalBuffer, pos, gameState.totalKills);
        pos += 4;

        globalBuffer[pos++] = gameState.mountType;

        for (int i = 0; i < 6; ++i) {
            StorageUtil.writeUShort(globalBuffer, pos, gameState.equipment[i]);
            pos += 2;
        }

        for (int i = 0; i < 10; ++i) {
            StorageUtil.writeUShort(globalBuffer, pos, gameState.hotkeys[i]);
            pos += 2;
        }

        // The full 8766-byte buffer is saved, covering all slots.
        StorageUtil.saveRecord("zic1.s", globalBuffer, 0, globalBuffer.length);

        byte[] playerData = new byte[4];
        // The player record is stored on its own in a separate 4-byte record, outside the slot
        // halves.
        StorageUtil.writeInt(playerData, 0, gameState.playerRecord);
        StorageUtil.saveRecord("jik_00.s", playerData, 0, playerData.length);
        playerData = null;
    }


    //是否含有存档
    public boolean hasAnySlot() {
        for (int i = 0; i < 3; ++i) {
            // A slot counts as present whenever its `globalBuffer` marker is non-zero; the
            // `saveBlob` marker is not checked.
            if (flags[8 + i * 2] > 0) {
                return true;
            }
        }
        return false;
    }

    //是否含有存档
    public boolean hasSlot(int slot) {

        if (flags[8 + slot * 2] > 0) {
            return true;
        }

        return false;
    }

    //读取栏数据
    public void loadAnySlot() {
        // Each existing slot is restored in mode 2, which fills only its `slotSummaries` summary,
        // and `currentSlot` is reset to 0 afterwards.
        for (int i = 0; i < 3; ++i) {
            if (hasSlot(i)) {
                System.out.println("22222222222222222");
                currentSlot = i;
                restoreSlotFromStore(2);
            }
        }
        currentSlot = 0;
    }


    public void writeSlotBytes(int flag, byte[] playBytes) {
        System.out.println("cccccccccccccccccccccccccccccccccccc");
        int n = 0;

        // Flags below 3 copy raw bytes into the `globalBuffer` half; `playBytes` must fit in 1461
        // bytes, and neither marker is flipped on this path.
        if (flag < 3) {
            int n3 = currentSlot * 2 * 1461;
            if (flags[8 + currentSlot * 2] == 2) {
                n3 += 0;
            } else {
                n3 += 1461;
            }
            System.arraycopy(playBytes, 0, globalBuffer, n3, playBytes.length);

            StorageUtil.saveRecord("zic1.s", globalBuffer, 0, globalBuffer.length);
        } else {
            // Other flags copy into the `saveBlob` half, which holds 491 bytes, and then flip both
            // markers as a full save would.
            n = 1;
            int n4 = currentSlot * 2 * 491;

            if (flags[9 + currentSlot * 2] == 2) {
                n4 += 0;
            } else {
                n4 += 491;
            }
            System.arraycopy(playBytes, 0, saveBlob, n4, playBytes.length);

            StorageUtil.saveRecord("zic2.s", saveBlob, 0, saveBlob.length);
        }
        if (n != 0) {
            if (flags[8 + currentSlot * 2] == 2) {
                flags[8 + currentSlot * 2] = 1;
            } else {
                flags[8 + currentSlot * 2] = 2;
            }
            if (flags[9 + currentSlot * 2] == 2) {
                flags[9 + currentSlot * 2] = 1;
            } else {
                flags[9 + currentSlot * 2] = 2;
            }
            persistConfig(2);
        }
    }

    //清除存档
    public void clearSlot() {

        // Zeroing both markers makes `hasSlot` false; the buffer bytes are left in place.
        flags[8 + currentSlot * 2] = 0;
        flags[9 + currentSlot * 2] = 0;
        persistConfig(2);         // 保存设置

        // Clears the loaded-summary mark that the restore methods set to 1.
        slotSummaries[0 + currentSlot * 7] = 0;
    }

    //读文件数据
    public byte[] readSaveFile(String name) {
        byte[] data = null;
        try {
            int dataLength = 0;
            // Lengths match `globalBuffer`, `saveBlob` and `flags`, and the first 64 bytes of the
            // file are skipped.
            if (name.equals("1")) {
                dataLength = 8766;
            } else if (name.equals("2")) {
                dataLength = 2946;
            } else {
                dataLength = 14;
            }
            data = new byte[dataLength];

            InputStream is = ResourceLoader.openResource(getClass(), "/save/" + name + ".db");
            is.skip(64L);
            is.read(data, 0, dataLength);
            is.close();
            is = null;
        } catch (Exception ex) {
            // If opening or reading fails, the allocated array is still returned with whatever
            // bytes were read, zero elsewhere.
            System.out.println("RRRRRRRRRRRRRRRRRRRR");
        }
        return data;
    }

    //从资源文件读取栏数据
    public void restoreSlotFromFile(int mode) {
        // Nothing is read, and no state changes, when `ResourceLoader` reports saving disabled.
        if (ResourceLoader.isSaveDisabled()) {
            return;
        }
        int pos = 0;
        saveBlob = readSaveFile("2");

        // The half here depends on whether `currentSlot` is 0, not on the markers; for slot 2 that
        // gives 1964 + 491 = 2455.
        pos = currentSlot * 2 * 491;
        if (currentSlot == 0) {
            pos += 0;
        } else {
            pos += 491;
        }

        // Mode 0 restores live game state and the timer; mode 1 restores the summary and
        // everything after it; mode 2 stops after the summary.
        if (mode == 0) {
            gameState.rankLevel = saveBlob[pos++];
            gameState.mapEntrance = saveBlob[pos++];
            classIndex = saveBlob[pos++];
            difficulty = saveBlob[pos++];
            gameState.hero.level = StorageUtil.readInt(saveBlob, pos);
            pos += 4;

            gameState.mainQuest = saveBlob[pos++];
        } else {
            slotSummaries[5 + currentSlot * 7] = saveBlob[pos++];
            slotSummaries[1 + currentSlot * 7] = saveBlob[pos++];
            slotSummaries[2 + currentSlot * 7] = saveBlob[pos++];
            slotSummaries[3 + currentSlot * 7] = saveBlob[pos++];

            slotSummaries[4 + currentSlot * 7] = StorageUtil.readInt(saveBlob, pos);
            pos += 4;

            slotSummaries[6 + currentSlot * 7] = saveBlob[pos++];

            slotSummaries[0 + currentSlot * 7] = 1;
            if (mode == 2) {
                return;
            }
        }


        frameCounter = saveBlob[pos++];
        coins = StorageUtil.readInt(saveBlob, pos);
        pos += 4;
        gold = StorageUtil.readInt(saveBlob, pos);
        pos += 4;
        bonus = StorageUtil.readInt(saveBlob, pos);
        pos += 4;

        for (int i = 0; i < bufferSize; ++i) {
            entryIds[i] = StorageUtil.readInt(saveBlob, pos);
            pos += 4;
            entryFlags[i] = saveBlob[pos++];
            entryValues[i] = StorageUtil.readUShort(saveBlob, pos);
            pos += 2;
        }

        for (int i = 0; i < 7; ++i) {
            equippedIds[i] = StorageUtil.readInt(saveBlob, pos);
            pos += 4;
            equippedFlags[i] = saveBlob[pos++];
            equippedValues[i] = StorageUtil.readUShort(saveBlob, pos);
            pos += 2;
        }

        if (mode == 0) {
            resetTimer();
        }
    }


    //读取存档
    public void restoreSlotFromStore(int mode) {

        int pos = 0;
        saveBlob = StorageUtil.loadRecord("zic2.s");

        // Same layout and mode rules as `restoreSlotFromFile`, but read from the stored record,
        // with the half chosen by the slot's marker.
        pos = currentSlot * 2 * 491;
        // 写入后标记已切换，所以标记为1时数据在第一个半区
        if (flags[9 + currentSlot * 2] == 1) {
            pos += 0;
        } else {
            pos += 491;
        }

        if (mode == 0) {
            gameState.rankLevel = saveBlob[pos++];
            gameState.mapEntrance = saveBlob[pos++];
            classIndex = saveBlob[pos++];
            difficulty = saveBlob[pos++];
            gameState.hero.level = StorageUtil.readInt(saveBlob, pos);
            pos += 4;

            gameState.mainQuest = saveBlob[pos++];
        } else {
            slotSummaries[5 + currentSlot * 7] = saveBlob[pos++];
            slotSummaries[1 + currentSlot * 7] = saveBlob[pos++];
            slotSummaries[2 + currentSlot * 7] = saveBlob[pos++];
            slotSummaries[3 + currentSlot * 7] = saveBlob[pos++];

            slotSummaries[4 + currentSlot * 7] = StorageUtil.readInt(saveBlob, pos);
            pos += 4;

            slotSummaries[6 + currentSlot * 7] = saveBlob[pos++];

            slotSummaries[0 + currentSlot * 7] = 1;
            if (mode == 2) {
                return;
            }
        }


        frameCounter = saveBlob[pos++];
        coins = StorageUtil.readInt(saveBlob, pos);
        pos += 4;
        gold = StorageUtil.readInt(saveBlob, pos);
        pos += 4;
        bonus = StorageUtil.readInt(saveBlob, pos);
        pos += 4;




        for (int i = 0; i < bufferSize; ++i) {
            entryIds[i] = StorageUtil.readInt(saveBlob, pos);
            pos += 4;
            entryFlags[i] = saveBlob[pos++];
            entryValues[i] = StorageUtil.readUShort(saveBlob, pos);
            pos += 2;
        }



        for (int i = 0; i < 7; ++i) {
            equippedIds[i] = StorageUtil.readInt(saveBlob, pos);
            pos += 4;
            equippedFlags[i] = saveBlob[pos++];
            equippedValues[i] = StorageUtil.readUShort(saveBlob, pos);
            pos += 2;
        }


        // The timer is restored only in mode 0, mirroring `writeSlotData`, which resets it only in
        // mode 0.
        if (mode == 0) {
            resetTimer();
        }
    }



/*
 * GameCanvas restores a saved game from one in-memory byte buffer into the shared ResourceLoader
 * state, builds filtered and compacted menu lists from the kinds table in DataTables, and draws a
 * progress bar, icons and save-slot or class panels. globalBuffer holds every slot's record, and
 * currentSlot and flags pick which copy is read. The loaders only read: globalBuffer must already be
 * filled, and the gameState arrays and counts must already be sized before either read method
 * runs. The drawing methods rely on centerX, centerY, layoutWidth and layoutHeight, and on the
 * image arrays, being set first. The menu builder rewrites cropIds, menuFlags, menuCounts and
 * menuSize as one parallel set.
 */
    int menuSize;
    int tickCounter;

    // Each save slot holds two copies of 1461 bytes; the first slot reads its first copy, the others their second.
    public void readSlotData() {
        // Each slot owns a 2922-byte pair, so slot 0 starts at 0, slot 1 at 2922 and slot 2 at
        // 5844. With the branch below, slot 1 reads from 4383 and slot 2 from 7305.
        int offset = this.currentSlot * 2 * 1461;
        if (this.currentSlot == 0) {
            offset += 0;
        } else {
            offset += 1461;
        }
        // The layout is purely positional. Each read advances offset by its width: 4 for an int, 1
        // for a byte, 2 for a short. Inserting, dropping or reordering any field shifts every
        // field after it.
        this.gameState.posX = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.posY = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.mapId = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.facing = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        // chapter is kept on the canvas itself, not in gameState, but it still occupies its own 4
        // bytes in the record.
        this.chapter = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.health = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.maxHealth = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.mana = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.maxMana = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.gold = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.experience = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.nextLevelExp = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.level = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        for (int i = 0; i < 3; i++) {
            this.gameState.quickSkills[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++) {
            this.gameState.quickItems[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
            // A spell level is a single byte, so each spell entry takes 5 bytes and the three
            // together take 15.
            this.gameState.quickCounts[i] = this.globalBuffer[offset++];
        }
        for (int i = 0; i < 15; i++) {
            this.gameState.stats[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
        }
        // Each item place is three ints, 12 bytes, so the 22 places use 264 bytes.
        for (int i = 0; i < 22; i++) {
            this.gameState.skillLevels[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
            this.gameState.skillExp[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
            this.gameState.itemCharges[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
        }
        // Reset first, because the loop below only increments. Without it, the count from an
        // earlier load would carry over.
        this.gameState.questCount = 0;
        for (int i = 0; i < 10; i++) {
            // Each party place is 4 signed bytes. A partyIds value that is not above -1 marks the
            // place as empty, so partySize counts occupied places even when gaps lie between them.
            this.gameState.questTypes[i] = this.globalBuffer[offset];
            this.gameState.questIds[i] = this.globalBuffer[offset + 1];
            if (this.gameState.questIds[i] > -1) {
                this.gameState.questCount++;
            }
            this.gameState.questProgress[i] = this.globalBuffer[offset + 2];
            this.gameState.partyStates[i] = this.globalBuffer[offset + 3];
            offset += 4;
        }
        // From here the lengths come from gameState.visitedCount and unitCount, which must already
        // match the stored record. The fixed fields total 502 bytes, and each unit adds 50 (type,
        // owner, 4 flag bytes, 11 ints), so the copy stays inside its 1461 bytes only while
        // visitedCount + 50 * unitCount <= 959.
        System.arraycopy(this.globalBuffer, offset, this.gameState.visitedFlags, 0, this.gameState.visitedCount);
        offset += this.gameState.visitedCount;
        System.arraycopy(this.globalBuffer, offset, this.gameState.unitTypes, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        System.arraycopy(this.globalBuffer, offset, this.gameState.unitOwners, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        for (int unit = 0; unit < this.gameState.unitCount; unit++) {
            // Each unitFlags row needs at least 4 entries and each unitStats row at least 11, or
            // the copy and the stores go out of bounds.
            System.arraycopy(this.globalBuffer, offset, this.gameState.unitFlags[unit], 0, 4);
            offset += 4;
            for (int stat = 0; stat < 11; stat++) {
                this.gameState.unitStats[unit][stat] = StorageUtil.readInt(this.globalBuffer, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++) {
            this.gameState.keyItems[i] = this.globalBuffer[offset++];
        }
        // questId is a full int, while storyAct and storyScene that follow are single bytes.
        this.gameState.questId = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.questState = this.globalBuffer[offset++];
        this.gameState.storyScene = this.globalBuffer[offset++];
        this.gameState.playSeconds = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.questFlag = this.globalBuffer[offset++];
        this.gameState.eventFlag = this.globalBuffer[offset++];
        this.gameState.bossFlag = this.globalBuffer[offset++];
        this.gameState.shopFlag = this.globalBuffer[offset++];
        this.gameState.portalFlag = this.globalBuffer[offset++];
        this.gameState.innFlag = this.globalBuffer[offset++];
        this.gameState.guildFlag = this.globalBuffer[offset++];
        // totalKills is an int between the single-byte flags and the single-byte mountType, so its
        // width must not be confused with its neighbours'.
        this.gameState.totalKills = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.mountType = this.globalBuffer[offset++];
        for (int i = 0; i < 6; i++) {
            // Equipment and hotkeys are 2-byte values; these 16 shorts add the last 32 bytes of
            // the 502 fixed bytes.
            this.gameState.equipment[i] = StorageUtil.readShort(this.globalBuffer, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++) {
            this.gameState.hotkeys[i] = StorageUtil.readShort(this.globalBuffer, offset);
            offset += 2;
        }
    }

    // Same as readSlotData, but the copy is chosen by the slot's flag.
    public void readActiveSlotData() {
        int offset = this.currentSlot * 2 * 1461;
        // The selector byte is flags[8], flags[10] or flags[12] for slots 0, 1 and 2. Only the
        // value 1 picks the first copy, so the default 0 in a fresh flags array loads the second
        // copy for every slot.
        if (this.flags[8 + this.currentSlot * 2] == 1) {
            offset += 0;
        } else {
            offset += 1461;
        }
        // Every read from here on has the same order and widths as in readSlotData, so any layout
        // change must be made in both methods.
        this.gameState.posX = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.posY = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.mapId = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.facing = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.chapter = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.health = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.maxHealth = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.mana = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.maxMana = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.gold = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.experience = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.nextLevelExp = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.hero.level = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        for (int i = 0; i < 3; i++) {
            this.gameState.quickSkills[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++) {
            this.gameState.quickItems[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
            this.gameState.quickCounts[i] = this.globalBuffer[offset++];
        }
        for (int i = 0; i < 15; i++) {
            this.gameState.stats[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
        }
        for (int i = 0; i < 22; i++) {
            this.gameState.skillLevels[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
            this.gameState.skillExp[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
            this.gameState.itemCharges[i] = StorageUtil.readInt(this.globalBuffer, offset);
            offset += 4;
        }
        this.gameState.questCount = 0;
        for (int i = 0; i < 10; i++) {
            this.gameState.questTypes[i] = this.globalBuffer[offset];
            this.gameState.questIds[i] = this.globalBuffer[offset + 1];
            if (this.gameState.questIds[i] > -1) {
                this.gameState.questCount++;
            }
            this.gameState.questProgress[i] = this.globalBuffer[offset + 2];
            this.gameState.partyStates[i] = this.globalBuffer[offset + 3];
            offset += 4;
        }
        System.arraycopy(this.globalBuffer, offset, this.gameState.visitedFlags, 0, this.gameState.visitedCount);
        offset += this.gameState.visitedCount;
        System.arraycopy(this.globalBuffer, offset, this.gameState.unitTypes, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        System.arraycopy(this.globalBuffer, offset, this.gameState.unitOwners, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        for (int unit = 0; unit < this.gameState.unitCount; unit++) {
            System.arraycopy(this.globalBuffer, offset, this.gameState.unitFlags[unit], 0, 4);
            offset += 4;
            for (int stat = 0; stat < 11; stat++) {
                this.gameState.unitStats[unit][stat] = StorageUtil.readInt(this.globalBuffer, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++) {
            this.gameState.keyItems[i] = this.globalBuffer[offset++];
        }
        this.gameState.questId = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.questState = this.globalBuffer[offset++];
        this.gameState.storyScene = this.globalBuffer[offset++];
        this.gameState.playSeconds = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.questFlag = this.globalBuffer[offset++];
        this.gameState.eventFlag = this.globalBuffer[offset++];
        this.gameState.bossFlag = this.globalBuffer[offset++];
        this.gameState.shopFlag = this.globalBuffer[offset++];
        this.gameState.portalFlag = this.globalBuffer[offset++];
        this.gameState.innFlag = this.globalBuffer[offset++];
        this.gameState.guildFlag = this.globalBuffer[offset++];
        this.gameState.totalKills = StorageUtil.readInt(this.globalBuffer, offset);
        offset += 4;
        this.gameState.mountType = this.globalBuffer[offset++];
        for (int i = 0; i < 6; i++) {
            this.gameState.equipment[i] = StorageUtil.readShort(this.globalBuffer, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++) {
            this.gameState.hotkeys[i] = StorageUtil.readShort(this.globalBuffer, offset);
            offset += 2;
        }
    }

    public void allocBuffers() {
        // Dropping the old arrays first means they are replaced, never reused: every call returns
        // three fresh zero-filled arrays of bufferSize entries.
        freeBuffers();
        this.entryIds = new int[this.bufferSize];
        this.entryFlags = new int[this.bufferSize];
        this.entryValues = new int[this.bufferSize];
    }

    public void freeBuffers() {
        this.entryIds = null;
        this.entryFlags = null;
        this.entryValues = null;
    }

    public void allocSlotBuffers() {
        // Repeated calls keep the existing arrays and their contents. Only freeSlotBuffers, which
        // nulls all three, lets the next call allocate again.
        if (this.equippedIds == null) {
            this.equippedIds = new int[7];
            this.equippedFlags = new int[7];
            this.equippedValues = new int[7];
        }

    }

    public void freeSlotBuffers() {
        this.equippedIds = null;
        this.equippedFlags = null;
        this.equippedValues = null;
    }

    // Fills the entry list for a group, hiding entries whose kind is not allowed,
    // then copies a fixed selection of them into a shorter list.
    public void buildMenuItems(int group, boolean showPrimary, boolean showSecondary) {
        byte kind;
        // Cleared at once, so for a group outside 0 to 9 the method returns with cropIds and
        // menuFlags null while menuCounts keeps its previous array.
        this.cropIds = null;
        this.menuFlags = null;
        int index;
        int[] newIds;
        int[] newFlags;
        int[] newCounts;
        switch (group) {
            case 0:
                // Group 0 first fills 60 places, then compacts them to 55.
                this.menuSize = 60;
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    if (index < 46) {
                        // Ids 3 to 48 fill places 0 to 45, and each id also indexes mapData.grades.
                        this.cropIds[index] = 3 + index;
                        kind = this.mapData.grades[this.cropIds[index]];
                        // Filter rule shared by all groups: kinds 1 and 3 hide unless showPrimary,
                        // kind 2 hides unless showSecondary, and any other kind always stays.
                        if (!showPrimary && (kind == 1 || kind == 3)) {
                            this.cropIds[index] = -1;
                        }

                        if (!showSecondary && kind == 2) {
                            this.cropIds[index] = -1;
                        }
                    } else {
                        this.cropIds[index] = -1;
                    }

                    // Flags and counts are always zero here in every group, so the compaction
                    // steps only ever move zeros for them.
                    this.menuFlags[index] = 0;
                    this.menuCounts[index] = 0;
                }

                // This runs after the filter loop, so ids 466 to 476 in places 46 to 56 are never
                // checked against kinds. Places 57 to 59 stay -1.
                for (index = 46; index < 57; ++index) {
                    this.cropIds[index] = index + 420;
                }

                newIds = new int[55];
                newFlags = new int[55];
                newCounts = new int[55];
                int source = 0;

                // Compaction skips source places 26, 27 and 28. Places 0 to 25 copy directly, and
                // 26 to 53 take source + 3; for example, place 26 takes place 29, id 32 if not
                // hidden, and place 53 takes place 56, id 476.
                for (index = 0; index < 55; ++index) {
                    source = index;
                    if (index >= 26 && index <= 53) {
                        source = index + 3;
                    }

                    newIds[index] = this.cropIds[source];
                    newFlags[index] = this.menuFlags[source];
                    newCounts[index] = this.menuCounts[source];
                }

                // The last kept place is blanked, so the 55-entry list ends with -1.
                newIds[54] = -1;
                this.menuSize = 55;
                this.cropIds = null;
                this.menuFlags = null;
                this.menuCounts = null;
                // The lists are replaced by new arrays of the compacted size rather than trimmed
                // in place, so references held elsewhere to the old arrays are not updated.
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    this.cropIds[index] = newIds[index];
                    this.menuFlags[index] = newFlags[index];
                    this.menuCounts[index] = newCounts[index];
                }
                break;
            case 1:
            case 2:
            case 3:
                // Groups 1, 2 and 3 share one shape: 43 ids starting at 144, 187 or 230, plus two
                // -1 places, compacted to 30.
                this.menuSize = 45;
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    if (index < 43) {
                        if (group == 1) {
                            this.cropIds[index] = index + 144;
                        } else if (group == 2) {
                            this.cropIds[index] = index + 187;
                        } else if (group == 3) {
                            this.cropIds[index] = index + 230;
                        }

                        kind = this.mapData.grades[this.cropIds[index]];
                        if (!showPrimary && (kind == 1 || kind == 3)) {
                            this.cropIds[index] = -1;
                        }

                        if (!showSecondary && kind == 2) {
                            this.cropIds[index] = -1;
                        }
                    } else {
                        this.cropIds[index] = -1;
                    }

                    this.menuFlags[index] = 0;
                    this.menuCounts[index] = 0;
                }

                newIds = new int[30];
                newFlags = new int[30];
                newCounts = new int[30];

                // The offset grows by one at each skipped source place: 4, 8, 11, 15, 21, 29, 33
                // and 35 are dropped. For example, in group 1 place 27 takes source 34, id 178.
                // The highest source used is 37, so no trailing -1 place is copied.
                for (index = 0; index < 30; ++index) {
                    source = index;
                    if (index >= 4 && index <= 6) {
                        source = index + 1;
                    } else if (index >= 7 && index <= 8) {
                        source = index + 2;
                    } else if (index >= 9 && index <= 11) {
                        source = index + 3;
                    } else if (index >= 12 && index <= 16) {
                        source = index + 4;
                    } else if (index >= 17 && index <= 23) {
                        source = index + 5;
                    } else if (index >= 24 && index <= 26) {
                        source = index + 6;
                    } else if (index == 27) {
                        source = index + 7;
                    } else if (index >= 28 && index <= 29) {
                        source = index + 8;
                    }

                    newIds[index] = this.cropIds[source];
                    newFlags[index] = this.menuFlags[source];
                    newCounts[index] = this.menuCounts[source];
                }

                this.menuSize = 30;
                this.cropIds = null;
                this.menuFlags = null;
                this.menuCounts = null;
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    this.cropIds[index] = newIds[index];
                    this.menuFlags[index] = newFlags[index];
                    this.menuCounts[index] = newCounts[index];
                }
                break;
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
                // Groups 4 and 6 to 9 each hold 22 ids starting at 273, 361, 383, 405 or 427, plus
                // three -1 places, compacted to 15.
                this.menuSize = 25;
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    if (index < 22) {
                        if (group == 4) {
                            this.cropIds[index] = index + 273;
                        } else if (group == 6) {
                            this.cropIds[index] = index + 361;
                        } else if (group == 7) {
                            this.cropIds[index] = index + 383;
                        } else if (group == 8) {
                            this.cropIds[index] = index + 405;
                        } else if (group == 9) {
                            this.cropIds[index] = index + 427;
                        }

                        kind = this.mapData.grades[this.cropIds[index]];
                        if (!showPrimary && (kind == 1 || kind == 3)) {
                            this.cropIds[index] = -1;
                        }

                        if (!showSecondary && kind == 2) {
                            this.cropIds[index] = -1;
                        }
                    } else {
                        this.cropIds[index] = -1;
                    }

                    this.menuFlags[index] = 0;
                    this.menuCounts[index] = 0;
                }

                newIds = new int[15];
                newFlags = new int[15];
                newCounts = new int[15];

                for (index = 0; index < 15; ++index) {
                    source = index;
                    // Group 4 drops sources 4, 5, 8, 9, 13 and 17, and maps place 12 to source 18;
                    // places 13 and 14 copy directly but are blanked below.
                    if (group == 4) {
                        if (index >= 4 && index <= 5) {
                            source = index + 2;
                        } else if (index >= 6 && index <= 8) {
                            source = index + 4;
                        } else if (index >= 9 && index <= 11) {
                            source = index + 5;
                        } else if (index == 12) {
                            source = index + 6;
                        }
                    } else if (group != 6 && group != 7) {
                        if (group == 8) {
                            if (index >= 4 && index <= 5) {
                                source = index + 2;
                            } else if (index >= 6 && index <= 9) {
                                // Group 8 maps places 6 to 9 to sources 9 to 12 and place 13 to
                                // 18; place 14 is blanked below.
                                source = index + 3;
                            } else if (index >= 10 && index <= 12) {
                                source = index + 4;
                            } else if (index == 13) {
                                source = index + 5;
                            }
                        }
                    } else if (index >= 5 && index <= 6) {
                        source = index + 1;
                    } else if (index >= 7 && index <= 9) {
                        source = index + 3;
                    } else if (index >= 10 && index <= 12) {
                        source = index + 4;
                    } else if (index == 13) {
                        source = index + 5;
                    }

                    newIds[index] = this.cropIds[source];
                    newFlags[index] = this.menuFlags[source];
                    newCounts[index] = this.menuCounts[source];
                }

                // Blank places follow from the remaps: two at the end for group 4, one for groups
                // 6, 7 and 8, and none for group 9.
                if (group == 4) {
                    newIds[14] = -1;
                    newIds[13] = -1;
                } else if (group != 6 && group != 7) {
                    if (group == 8) {
                        newIds[14] = -1;
                    }
                } else {
                    newIds[14] = -1;
                }

                this.menuSize = 15;
                this.cropIds = null;
                this.menuFlags = null;
                this.menuCounts = null;
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    this.cropIds[index] = newIds[index];
                    this.menuFlags[index] = newFlags[index];
                    this.menuCounts[index] = newCounts[index];
                }
                break;
            case 5:
                // Group 5 holds ids 295 to 360 in places 0 to 65, and places 66 to 69 are -1. It
                // compacts to 45.
                this.menuSize = 70;
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    if (index < 66) {
                        this.cropIds[index] = index + 295;
                        kind = this.mapData.grades[this.cropIds[index]];
                        if (!showPrimary && (kind == 1 || kind == 3)) {
                            this.cropIds[index] = -1;
                        }

                        if (!showSecondary && kind == 2) {
                            this.cropIds[index] = -1;
                        }
                    } else {
                        this.cropIds[index] = -1;
                    }

                    this.menuFlags[index] = 0;
                    this.menuCounts[index] = 0;
                }

                newIds = new int[45];
                newFlags = new int[45];
                newCounts = new int[45];

                // Sources jump in uneven steps. For example, place 29 takes source 44, id 339, and
                // place 42 takes source 62, id 357. Places 43 and 44 copy directly and are blanked
                // below.
                for (index = 0; index < 45; ++index) {
                    source = index;
                    if (index >= 5 && index <= 6) {
                        source = index + 1;
                    } else if (index >= 7 && index <= 10) {
                        source = index + 2;
                    } else if (index >= 11 && index <= 13) {
                        source = index + 3;
                    } else if (index == 14) {
                        source = index + 4;
                    } else if (index >= 15 && index <= 19) {
                        source = index + 7;
                    } else if (index == 20) {
                        source = index + 9;
                    } else if (index >= 21 && index <= 24) {
                        source = index + 10;
                    } else if (index >= 25 && index <= 27) {
                        source = index + 11;
                    } else if (index == 28) {
                        source = index + 12;
                    } else if (index >= 29 && index <= 33) {
                        source = index + 15;
                    } else if (index >= 34 && index <= 35) {
                        source = index + 16;
                    } else if (index >= 36 && index <= 38) {
                        source = index + 18;
                    } else if (index >= 39 && index <= 41) {
                        source = index + 19;
                    } else if (index == 42) {
                        source = index + 20;
                    }

                    newIds[index] = this.cropIds[source];
                    newFlags[index] = this.menuFlags[source];
                    newCounts[index] = this.menuCounts[source];
                }

                newIds[43] = -1;
                newIds[44] = -1;
                this.menuSize = 45;
                this.cropIds = null;
                this.menuFlags = null;
                this.menuCounts = null;
                this.cropIds = new int[this.menuSize];
                this.menuFlags = new int[this.menuSize];
                this.menuCounts = new int[this.menuSize];

                for (index = 0; index < this.menuSize; ++index) {
                    this.cropIds[index] = newIds[index];
                    this.menuFlags[index] = newFlags[index];
                    this.menuCounts[index] = newCounts[index];
                }
                break;
            default:
                break;
        }

    }

    public void drawLoadingBar(int percent) {
        this.fillScreen(0);
        // The bar leaves 23 pixels each side of layoutWidth and is centred on centerX. For
        // example, layoutWidth 176 gives barWidth 130, starting at centerX - 65.
        int barWidth = this.layoutWidth - 46;
        this.drawLineOffset(this.centerX - barWidth / 2, this.centerY, this.centerX - barWidth / 2 + barWidth, this.centerY, 6519897);
        this.drawLineOffset(this.centerX - barWidth / 2, this.centerY + 2, this.centerX - barWidth / 2 + barWidth, this.centerY + 2, 1792000);
        this.drawLineOffset(this.centerX - barWidth / 2, this.centerY, this.centerX - barWidth / 2, this.centerY + 1, 1792000);
        this.drawLineOffset(this.centerX - barWidth / 2 + barWidth, this.centerY, this.centerX - barWidth / 2 + barWidth, this.centerY + 1, 1792000);
        // The fill is an inner line whose length is (barWidth - 2) * percent / 100. With barWidth
        // 130 and percent 50 it is 64 pixels; percent should stay in 0 to 100 to remain inside the
        // frame.
        this.drawLineOffset(this.centerX - barWidth / 2 + 1, this.centerY + 1, this.centerX - barWidth / 2 + 1 + (barWidth - 2) * percent / 100, this.centerY + 1, 16171615);
        this.drawImageOffset(this.uiImages[0], this.centerX - barWidth / 2, this.centerY - 12 - 5);
        // The hint lines appear only while canvasState is 9 and hintIndex is 0 to 39, and each
        // shows two consecutive hint strings.
        if (this.hintIndex >= 0 && this.hintIndex < 40 && this.canvasState == 9) {
            this.drawText(this.hintTexts[this.hintIndex], 0, this.centerY + 10 + 3, 16777215);
            this.drawText(this.hintTexts[this.hintIndex + 1], 0, this.centerY + 23 + 10, 16777215);
        }

    }

    public void drawIcon(int icon, int x, int y) {
        int sheet = 0;
        // Icons 0 to 2 come from uiImages[0] and higher icons from uiImages[1]. The four per-icon
        // values from iconSrcX to iconHeights, indexed by icon, are passed on to drawImageClipped.
        if (icon > 2) {
            sheet = 1;
        }

        this.drawImageClipped(this.uiImages[sheet], x, y, this.iconSrcX[icon], this.iconSrcY[icon], this.iconWidths[icon], this.iconHeights[icon]);
    }

    // Each slot uses 7 entries in slotSummaries: used flag, portrait, class, doctrine, level, status,
    // progress.
    public void drawSlotPanel(int slot) {
        // Centres a 116 by 138 panel. For example, a 176 by 208 layout gives panelX 30 and panelY
        // 35.
        int panelX = (this.layoutWidth - 116) / 2;
        int panelY = (this.layoutHeight - 138) / 2;
        // A slot of -1 draws the class-choice panel for classIndex. Any other value draws that
        // save slot's summary below its name.
        if (slot > -1) {
            this.drawText(this.slotNames[slot], 1, panelY + 105 + 35, 16303638);
            // Only a used flag of exactly 1 shows details; any other value shows the empty label.
            if (this.slotSummaries[0 + slot * 7] == 1) {
                // The portrait comes from menuScreen.sprites[0] at 8 plus the stored portrait value,
                // centred horizontally on centerX.
                this.drawImageOffset(this.menuScreen.sprites[0][8 + this.slotSummaries[1 + slot * 7]], this.centerX - this.menuScreen.sprites[0][8 + this.slotSummaries[1 + slot * 7]].getWidth() / 2, panelY + 30 - 2);
                if (this.slotSummaries[2 + slot * 7] == 0) {
                    // The stored class value indexes classNames, which has three entries, so it
                    // must be 0 to 2.
                    this.drawText(this.classNames[this.slotSummaries[2 + slot * 7]] + "  LV " + this.slotSummaries[4 + slot * 7], 1, panelY + 42 + 8, 13024908);
                } else {
                    this.drawText(this.classNames[this.slotSummaries[2 + slot * 7]] + "  LV " + this.slotSummaries[4 + slot * 7], 1, panelY + 42 + 8, 13024908);
                }

                // A doctrine of -1 or lower shows a fixed label instead of a doctrine name.
                if (this.slotSummaries[3 + slot * 7] > -1) {
                    this.drawText(this.doctrineNames[this.slotSummaries[3 + slot * 7]], 1, panelY + 57 + 13, 13024908);
                } else {
                    this.drawText("\u0421\u0422\u0410\u0422\u0423\u0421", 1, panelY + 57 + 13, 13024908);
                }

                // Status is capped at 20 before indexing, and the line is drawn only when the raw
                // value is at least 1, so rankNames is read at 0 to 19.
                int rank = this.slotSummaries[5 + slot * 7];
                if (rank > 20) {
                    rank = 20;
                }

                if (this.slotSummaries[5 + slot * 7] - 1 > -1) {
                    this.drawText("\u0421\u0442\u0430\u0442\u0443\u0441: " + this.rankNames[rank - 1], 1, panelY + 72 + 18, 13024908);
                }

                // Progress is stored value * 100 / 13 with integer division, floored at 0 but not
                // capped. For example, 6 shows 46 and 13 shows 100.
                this.drawText(this.progressLabels[0] + (this.slotSummaries[6 + slot * 7] * 100 / 13 < 0 ? 0 : this.slotSummaries[6 + slot * 7] * 100 / 13) + "%", 1, panelY + 87 + 23, 13024908);
            } else {
                this.drawText("\u041f\u0443\u0441\u0442\u043e", 0, panelY + 55 + 10, 16711680);
            }

            // Both button images are drawn for used and empty slots alike, below the slot name.
            this.drawImageOffset(this.uiImages[2], panelX + 24, panelY + 107 + 37);
            this.drawImageOffset(this.uiImages[3], panelX + 86, panelY + 107 + 37);
        } else {
            // Class-choice panel: an outer box, a title strip holding the class name between two
            // arrow images, and a lower box with two description lines.
            this.fillRectOffset(panelX, panelY, 116, 138, 4800793);
            this.drawRectOffset(panelX, panelY, 116, 138, 13880480);
            this.fillRectOffset(panelX + 14, panelY + 6, 89, 20, 9734737);
            this.drawRectOffset(panelX + 14, panelY + 6, 89, 20, 2169097);
            this.drawImageOffset(this.uiImages[2], panelX + 37 - 9, panelY + 12);
            this.drawImageOffset(this.uiImages[3], panelX + 77 + 7, panelY + 12);
            this.fillRectOffset(panelX + 5, panelY + 95, 106, 40, 8351288);
            this.drawRectOffset(panelX + 5, panelY + 95, 106, 40, 2169097);
            this.drawText(this.classNames[this.classIndex], 1, panelY + 9 - 1, 16382106);
            // Each class owns two consecutive description lines at classIndex * 2 and classIndex *
            // 2 + 1, so classDescriptions needs six entries for the three classes.
            this.drawText(this.classDescriptions[this.classIndex * 2], 0, panelY + 97 + 4 + 2 - 3, 910243);
            this.drawText(this.classDescriptions[this.classIndex * 2 + 1], 0, panelY + 97 + 13 + 4 + 2 + 2, 910243);
        }

    }


/*
 * Draws the game's modal message dialog and holds its state. showMessage fills dialogText with up
 * to four lines for a numbered message and sets choice. drawDialog later reads those lines to size
 * the box through drawDialogBox and drawFrame, and to draw either an OK button or a two-button
 * pair. selectPrevious and selectNext move choice between the two buttons. showMessage must run
 * before drawDialog, because drawDialog reads dialogText[0] to [4], and dialogText needs at least
 * six entries since showMessage clears index 5.
 */
	int dialogLines = 0;
	/**
	 * Starts at -1, which matches no case in drawDialog, so no button is drawn. 0 draws the single
	 * OK button, and 1 or 2 marks which of the pair is highlighted.
	 */
	int choice = -1;

	/**
	 * Draws page, then a fixed piece cut from uiImages[1], then pageCount, at x offsets 74, 81 and
	 * 88, all at y + 48. pageCount is raised to at least 1 first, so 0 or a negative value draws as
	 * 1.
	 */
	public void drawPageCounter(int x, int y, int page, int pageCount) {
		if (pageCount < 1) {
			pageCount = 1;
		}
		
		drawDigitImages(uiImages[1], 74 + x, 48 + y , 5, 7, page, -1, -1);
		drawImageClipped(uiImages[1], 81 + x, 48 + y, 50, 0, 5, 7);
		
		drawDigitImages(uiImages[1], 88 + x, 48 + y, 5, 7, pageCount, 1, -1 );
	}

	/**
	 * Keeps the box centred whatever its height. With extraHeight 60 the top is centerY - 63 and
	 * the height is 126, so the box ends at centerY + 63. Horizontally it spans centerX - 64 to
	 * centerX + 64.
	 */
	public void drawDialogBox(int extraHeight) {
		drawFrame(centerX - 59 - 5, centerY - 33 - extraHeight / 2, 128, 66 + extraHeight, 1840384, 13351053, 2968910);
	}
	/**
	 * The order of steps matters. The fill goes first so it does not cover the outlines, and the
	 * three outlines (dark, light, dark) are each inset one more pixel. The corner images are
	 * drawn last so they sit over the outline ends.
	 */
	public void drawFrame(int x, int y, int w, int h, int dark, int light, int fill) {
		fillRectOffset(x, y, w, h, fill);
		drawRectOffset(x, y, w, h, dark);
		drawRectOffset(x + 1, y + 1, w - 2, h - 2, light);
		drawRectOffset(x + 2, y + 2, w - 4, h - 4, dark);
		
		// corner pieces
		drawImageOffset(uiImages[16], x, y);
		// The w - 6 and h - 6 offsets make the right and bottom corners flush with the frame edge
		// only for 6-pixel corner images.
		drawImageOffset(uiImages[17], x + w - 6, y);
		drawImageOffset(uiImages[18], x, y + h - 6);
		drawImageOffset(uiImages[19], x + w - 6, y + h - 6);
	}
	public void drawDialog() {
		// The first empty entry sets the extra height. If [1] is empty the height is 0 (one line);
		// if [2] is empty it is 30 (two lines); if [3] or [4] is empty it is 60. Otherwise it is
		// 120.
		int boxHeight = 120;
		if (dialogText[1].length() == 0) {
			boxHeight = 0;
		} else if (dialogText[2].length() == 0) {
			boxHeight = 30;
		} else if (dialogText[3].length() == 0
			|| dialogText[4].length() == 0) {
			boxHeight = 60;
		}
		
		drawDialogBox(boxHeight);
		

		// These branches test the same emptiness order as the height choice above. Worked offsets
		// from centerY: one line at -16; two lines at -29 and -9; three lines at -37, -17 and 3;
		// four lines at -46, -26, -6 and 14. Lines are always 20 pixels apart.
		if (dialogText[1].length() == 0) {
			drawText(dialogText[0], 0,
				centerY - 33 + 11 + 3 + 7 - 4, 0xffffff);
		} else if (dialogText[2].length() == 0) {
			drawText(dialogText[0],
				0, 
				centerY - 33 + 11 - 4 - 3, 
				0xffffff);
			drawText(dialogText[1],
				0,
				centerY - 33 + 11 + 20 - 4 - 3,
				0xffffff);
		} else if (dialogText[3].length() == 0) {
			drawText(dialogText[0], 0,
				centerY - 33 + 11 + 7 - 15 - 4 - 3,
				0xffffff);
			drawText(dialogText[1], 0,
				centerY - 33 + 11 + 20 + 7 - 15 - 4 - 3, 0xffffff);
			drawText(dialogText[2], 0,
				centerY - 33 + 11 + 40 + 7 - 15 - 4 - 3,
				0xffffff);
		} else if (dialogText[4].length() == 0) {
			drawText(dialogText[0], 0,
				centerY - 33 + 11 - 15 - 4 - 5,
				0xffffff);
			drawText(dialogText[1], 0,
				centerY - 33 + 11 + 20 - 15 - 4 - 5,
				0xffffff);
			drawText(dialogText[2], 0,
				centerY - 33 + 11 + 40 - 15 - 4 - 5,
				0xffffff);
			drawText(dialogText[3], 0,
				centerY - 33 + 11 + 60 - 15 - 4 - 5,
				0xffffff);
		}
		// Colour for the unselected button border. It is reset before the second button so the red
		// of a selected first button does not carry over.
		int borderColor = 13548172;
		
		switch (choice) {
			case 0:
				// Buttons sit at centerY + 6 + boxHeight / 2. With boxHeight 0 that is centerY +
				// 6, inside a box whose bottom is centerY + 33; with 30 it is centerY + 21, inside
				// a bottom of centerY + 48.
				drawFramedRect(
					centerX - 15 - 5,
					centerY - 33 + 11 + 3 + 15 + 17 - 3 + boxHeight / 2 - 4,
					40, 
					24, 
					537608, 
					borderColor); 
				drawText("OK", 1, centerY - 33 + 11 + 3 + 15 + 18 + boxHeight / 2 - 4 + 1,
					0xffffff);
				break;
			case 1: 
			case 2:
				// the selected button gets a red border
				if (choice == 1) {
					borderColor = 0xff0000;
				}
				// The two rectangles start at centerX - 46 and centerX + 4, each 43 wide. The
				// label offsets -25 and 26 passed to drawText follow the same shift of about 25
				// either side.
				drawFramedRect(
					centerX - 15 - 25 - 6,
					centerY - 33 + 11 + 3 + 15 + 17 - 3 + boxHeight / 2 - 4,
					43, 
					22, 
					537608, 
					borderColor);
				drawText("Да", -25, 
					centerY - 33 + 11 + 3 + 15 + 18 + boxHeight / 2 - 4,
					0xffffff);
				borderColor = 13548172;
				if (choice == 2) {
					borderColor = 0xff0000;
				}
				drawFramedRect(
					centerX - 15 + 25 - 6,
					centerY - 33 + 11 + 3 + 15 + 17 - 3 + boxHeight / 2 - 4,
					43,
					22,
					537608, 
					borderColor);
				drawText("Нет", 26,
					centerY - 33 + 11 + 3 + 15 + 18 + boxHeight / 2 - 4,
					0xffffff);
			default:
				break;
		}
		

	}
	/**
	 * With only choices 1 and 2 in use, this toggles just like selectNext: 2 gives 1, and 1 gives
	 * 0, which wraps to 2. From 0 it goes to -1 and then to 2.
	 */
	public void selectPrevious() {
		choice--;
		if (choice < 1) {
			choice = 2;
		}
	}
	/**
	 * 1 gives 2, and 2 gives 3, which wraps to 1. Starting from 0 or -1, the result is 1 or 0.
	 */
	public void selectNext() {
		choice++;
		if (choice > 2) {
			choice = 1;
		}
	}
	// choiceOption: 0 shows a single OK button, 1 or 2 a yes/no pair with that button selected
	public void showMessage(int choiceOption, int messageId) {
		// Only message 102 may open with the second button preselected. Any other request for 2
		// becomes 1.
		if (choiceOption == 2 && messageId != 102) {
			choiceOption = 1;
		}
		// Only when canvasState is 9 does this replace the labels through setLabels. Otherwise
		// the labels are left as they were.
		if (canvasState == 9) {
			setLabels("OK", "\u53d6\u6d88");
		}
		choice = choiceOption;
		

		// Entries 2 to 5 are cleared on every call, so lines left by an earlier, longer message
		// cannot change the line count or box height. Each case sets [0] and [1] itself. An
		// unlisted messageId falls to default and keeps the previous [0] and [1].
		dialogText[2] = "";
		dialogText[3] = "";
		dialogText[4] = "";
		dialogText[5] = "";
		
		switch (messageId) {
			case 0:
				dialogText[0] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e.";
				dialogText[1] = "";
				break;
			case 1:
				dialogText[0] = "\u0412\u044b\u0439\u0442\u0438 \u0432 \u0433\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e?";
				dialogText[1] = "";
				break;
			case 2:
				dialogText[0] = "\u041d\u0435\u0442 \u043c\u0435\u0441\u0442\u0430.";
				dialogText[1] = "";
				break;
			case 3:
				dialogText[0] = "\u4e0d\u80fd\u5728\u63d0\u5347";
				dialogText[1] = "\u70b9\u6570\u3002";
				break;
			case 4:
				dialogText[0] = "\u0411\u043e\u043d\u0443\u0441\u044b \u0440\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u044b?";
				dialogText[1] = "";
				break;
			case 5:
				dialogText[0] = "\u70b9\u6570\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 6:
				dialogText[0] = "\u0414\u043b\u044f \u043d\u043e\u0432\u044b\u0445 \u0432\u0435\u0449\u0435\u0439";
				dialogText[1] = "\u043d\u0435\u0442 \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u043e\u0433\u043e \u043c\u0435\u0441\u0442\u0430!";
				// Some messages also call soundPlayer.onVolume(500) besides setting text. These are 6, 7,
				// 8, 18, 22, 36 and 55.
				soundPlayer.onVolume(500);
				break;
			case 7:
				dialogText[0] = "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043e!";
				dialogText[1] = "";
				soundPlayer.onVolume(500);
				break;
			case 8:
				dialogText[0] = "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e!";
				dialogText[1] = "";
				soundPlayer.onVolume(500);
				break;
			case 9:
				dialogText[0] = "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0441\u0440\u0435\u0434\u0441\u0442\u0432!";
				dialogText[1] = "";
				break;
			case 10:
				dialogText[0] = "\u041a\u0443\u043f\u0438\u043b\u0438!";
				dialogText[1] = "";
				break;
			case 12:
				dialogText[0] = "\u041f\u0440\u043e\u0434\u0430\u043d\u043e!";
				dialogText[1] = "";
				break;
			case 13:
				dialogText[0] = "\u65e0\u6cd5\u5356\u51fa\u8be5";
				dialogText[1] = "\u7269\u54c1\uff01";
				break;
			case 14:
				dialogText[0] = "\u6ca1\u6709\u7269\u54c1\uff01";
				dialogText[1] = "";
				break;
			case 15:
				dialogText[0] = "\u041d\u0435\u0442 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0435\u0433\u043e";
				dialogText[1] = "\u043a\u043e\u0434\u0435\u043a\u0441\u0430 \u0437\u0430\u043a\u043b\u0438\u043d\u0430\u043d\u0438\u0439!";
				break;
			case 16:
				dialogText[0] = "\u041d\u0435\u0442 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0435\u0433\u043e";
				dialogText[1] = "\u043a\u043e\u0434\u0435\u043a\u0441\u0430 \u0437\u0430\u043a\u043b\u0438\u043d\u0430\u043d\u0438\u0439!";
				break;
			case 17:
				dialogText[0] = "\u0423\u043a\u0440\u0435\u043f\u043b\u0451\u043d \u0443\u0441\u043f\u0435\u0448\u043d\u043e!";
				dialogText[1] = "";
				break;
			case 18:
				dialogText[0] = "\u041f\u043e\u043b\u043e\u043c\u043a\u0430!";
				dialogText[1] = "";
				soundPlayer.onVolume(500);
				break;
			case 19:
				dialogText[0] = "\u0412\u043e\u0437\u0432\u0440\u0430\u0442 \u0432";
				dialogText[1] = "\u043b\u043e\u043a\u0430\u0446\u0438\u044e.";
				break;
			case 20:
				dialogText[0] = "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u0442\u0430\u043b\u0435\u0439.";
				dialogText[1] = "";
				break;
			case 21:
				dialogText[0] = "\u0423\u0441\u043f\u0435\u0448\u043d\u0430\u044f \u0440\u0430\u0431\u043e\u0442\u0430!";
				dialogText[1] = "";
				break;
			case 22:
				dialogText[0] = "\u5236\u9020\u5931\u8d25\uff01";
				dialogText[1] = "";
				soundPlayer.onVolume(500);
				break;
			case 23:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f";
				dialogText[1] = "\u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c.";
				break;
			case 24:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c.";
				dialogText[1] = "";
				break;
			case 25:
				dialogText[0] = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u0434\u0430\u043d\u0438\u0435?";
				dialogText[1] = "";
				break;
			case 26:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c.";
				dialogText[1] = "";
				break;
			case 27:
				dialogText[0] = "\u041d\u0435 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442.";
				dialogText[1] = "";
				break;
			case 28:
				dialogText[0] = "\u7269\u54c1\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 29:
				dialogText[0] = "\u8981\u8d2d\u4e70\u5417\uff1f";
				dialogText[1] = "";
				break;
			case 31:
				dialogText[0] = "\u4ee5\u6d88\u9664\u3002";
				dialogText[1] = "";
				break;
			case 32:
				dialogText[0] = "\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043b\u0438";
				dialogText[1] = "\u043b\u043e\u043a\u0430\u0446\u0438\u044e.";
				break;
			case 33:
				dialogText[0] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442?";
				dialogText[1] = "";
				break;
			case 34:
				dialogText[0] = "\u7ecf\u9a8c\u503c\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 35:
				dialogText[0] = "\u0423\u043a\u0440\u0435\u043f\u043b\u0451\u043d!";
				dialogText[1] = "";
				break;
			case 36:
				dialogText[0] = "\u041f\u043e\u043b\u043e\u043c\u043a\u0430!";
				dialogText[1] = "";
				soundPlayer.onVolume(500);
				break;
			case 37:
				dialogText[0] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e.";
				dialogText[1] = "";
				break;
			case 38:
				dialogText[0] = "\u524d\u7279\u6280\u7b49\u7ea7";
				dialogText[1] = "\u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u0435\u043d.";
				break;
			case 39:
				dialogText[0] = "\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u0435\u043d.";
				dialogText[1] = "";
				break;
			case 40:
				dialogText[0] = "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442!";
				dialogText[1] = "";
				break;
			case 41:
				dialogText[0] = "\u4e0d\u80fd\u4f7f\u7528\u3002";
				dialogText[1] = "";
				break;
			case 43:
				dialogText[0] = "\u041d\u0435\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0439.";
				dialogText[1] = "";
				break;
			case 44:
				dialogText[0] = "\u4e0d\u80fd\u4e70\u5356\u7684";
				dialogText[1] = "\u7269\u54c1\u3002";
				dialogText[2] = "";
				break;
			case 47:
				dialogText[0] = "\u6ca1\u6709\u53ef\u8d2d\u4e70\u7684";
				dialogText[1] = "\u7269\u54c1\u3002";
				break;
			case 48:
				dialogText[0] = "\u53d6\u6d88\u8d29\u5356\u5417\uff1f";
				dialogText[1] = "";
				break;
			case 49:
				dialogText[0] = "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0441\u0440\u0435\u0434\u0441\u0442\u0432.";
				dialogText[1] = "";
				break;
			case 50:
				dialogText[0] = "\u8d29\u5356\u7a7a\u4f4d\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 53:
				dialogText[0] = "\u51c6\u5907\u4e2d";
				dialogText[1] = "";
				break;
			case 54:
				dialogText[0] = "\u0425\u043e\u0442\u0438\u0442\u0435 \u043e\u0442\u0434\u043e\u0445\u043d\u0443\u0442\u044c?";
				// The second line is built at run time. It starts with level times 125, so level 4
				// gives 500 followed by " G ", and drawDialog shows it under the question.
				dialogText[1] = (gameState.hero.level * 125) + " G \u6d88\u8017";
				break;
			case 55:
				dialogText[0] = "\u56e0\u7f3a\u5c11\u952e\u5b8c\u6210";
				dialogText[1] = "\u4efb\u52a1\u5931\u8d25\uff01";
				soundPlayer.onVolume(500);
				break;
			case 57:
				dialogText[0] = "\u041f\u043e\u0431\u0435\u0434\u0430!";
				dialogText[1] = "";
				break;
			case 58:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u043a\u0443\u043f\u0438\u0442\u044c.";
				dialogText[1] = "";
				break;
			case 59:
				dialogText[0] = "\u7269\u54c1\u5df2\u6ee1\u3002";
				dialogText[1] = "";
				break;
			case 60:
				// One of the three-line messages, along with 70, 71 and 103. Because [3] stays
				// empty, drawDialog uses the three-line layout with height 60.
				dialogText[0] = "\u4e3b\u4efb\u52a1\u5b8c\u6210\uff01";
				dialogText[1] = "\u8981\u79fb\u52a8\u5230";
				dialogText[2] = "\u4e3b\u83dc\u5355\u5417\uff1f";
				break;
			case 61:
				dialogText[0] = "\u50a8\u5b58\u7a7a\u95f4\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 62:
				dialogText[0] = "\u0425\u043e\u0442\u0438\u0442\u0435 \u0432\u044b\u0439\u0442\u0438";
				dialogText[1] = "\u043d\u0430 \u0430\u0440\u0435\u043d\u0443?";
				break;
			case 63:
				dialogText[0] = "\u0427\u0435\u043c\u043f\u0438\u043e\u043d!";
				dialogText[1] = "";
				break;
			case 64:
			case 65:
			case 66:
			case 67:
				// Cases 64 to 67 map to indices 0 to 3 of doctrineNames through messageId - 64, so
				// that array needs at least four entries.
				dialogText[0] = doctrineNames[messageId - 64];
				dialogText[1] = "\u0438\u0437\u0443\u0447\u0438\u0442\u044c?";
				break;
			case 68:
				dialogText[0] = "\u8981\u5b66\u526f\u804c\u5417\uff1f";
				dialogText[1] = "\u4f1a\u521d\u59cb\u5316\u3002";
				dialogText[2] = "";
				break;
			case 69:
				dialogText[0] = "\u041f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442 \u043f\u043e\u043b\u0443\u0447\u0435\u043d.";
				dialogText[1] = "";
				break;
			case 70:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u043f\u0440\u0438\u043d\u044f\u0442\u044c";
				dialogText[1] = "\u0437\u0430\u0434\u0430\u043d\u0438\u0435. \u0423 \u0412\u0430\u0441";
				dialogText[2] = "\u043c\u043d\u043e\u0433\u043e \u043a\u0432\u0435\u0441\u0442\u043e\u0432.";
				dialogText[3] = "";
				dialogText[4] = "";
				break;
			case 71:
				dialogText[0] = "\u041f\u043e\u043a\u0430 \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u0435";
				dialogText[1] = "\"\u0437\u0430\u0434\u0430\u043d\u0438\u0435 \u043d\u0430 \u0432\u0440\u0435\u043c\u044f\",";
				dialogText[2] = "\u0434\u0440\u0443\u0433\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b.";
				break;
			case 80:
				dialogText[0] = "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u043d\u0430\u0447\u0430\u043b\u043e.";
				dialogText[1] = "";
				break;
			case 81:
				dialogText[0] = "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e!";
				dialogText[1] = "";
				break;
			case 82:
				dialogText[0] = "\u5b8c\u6210\u6240\u6709\u4efb\u52a1\u3002";
				dialogText[1] = "";
				break;
			case 83:
				dialogText[0] = "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u0438\u0435?";
				dialogText[1] = "";
				break;
			case 84:
				dialogText[0] = "\u53d6\u6d88\u4fdd\u7ba1\u5417\uff1f";
				dialogText[1] = "";
				break;
			case 85:
				dialogText[0] = "\u041d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435.";
				dialogText[1] = "";
				break;
			case 86:
				dialogText[0] = "\u4fdd\u7ba1\u7bb1\u7a7a\u4f4d";
				dialogText[1] = "\u4e0d\u8db3\uff01";
				break;
			case 87:
				dialogText[0] = "\u4e0d\u80fd\u6301\u6709\u540c\u6837";
				dialogText[1] = "\u7684\u836f\u6c34\u3002";
				dialogText[2] = "";
				dialogText[3] = "";
				break;
			case 88:
				dialogText[0] = "\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u0434\u043b\u044f \u0437\u043d\u0430\u043d\u0438\u0439";
				dialogText[1] = "\u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u0435\u043d.";
				break;
			case 90:
				dialogText[0] = "\u5b58\u6863\u6d88\u5931\uff0c";
				dialogText[1] = "\u590d\u539f\u7a7a\u680f\u5417\uff1f";
				dialogText[2] = "";
				dialogText[3] = "";
				break;
			case 91:
				dialogText[0] = "\u5229\u7528\u91d1\u5e01";
				dialogText[1] = "\u7269\u54c1\u5417\uff1f";
				break;
			case 92:
				dialogText[0] = "\u628a\u5173\u53e3\u521d\u671f";
				dialogText[1] = "\u5316\u5417\uff1f";
				break;
			case 95:
				dialogText[0] = "\u041f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442 \u0443\u0436\u0435 \u0432\u044b\u0431\u0440\u0430\u043d.";
				dialogText[1] = "";
				break;
			case 96:
				dialogText[0] = "\u6ca1\u6709\u53ef\u521d\u59cb\u5316";
				dialogText[1] = "\u7684\u526f\u804c\u4e1a\u3002";
				break;
			case 100:
				dialogText[0] = "\u6210\u4ea4\u5931\u8d25\uff01";
				dialogText[1] = "";
				break;
			case 101:
				// This message and 102 fill four lines. Since [4] was cleared above, drawDialog
				// takes its four-line branch with height 60.
				dialogText[0] = "\u4fdd\u5b58\u7684\u8bdd\u539f\u6765";
				dialogText[1] = "\u7684\u5b58\u6863\u5c06\u4f1a";
				dialogText[2] = "\u6d88\u5931\u3002";
				dialogText[3] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442?";
				break;
			case 102:
				// This is the only message for which showMessage keeps a requested choiceOption of
				// 2.
				dialogText[0] = "\u0416\u0435\u043b\u0430\u0435\u0442\u0435";
				dialogText[1] = "\u043d\u0430\u0447\u0430\u0442\u044c";
				dialogText[2] = "\u043d\u043e\u0432\u0443\u044e";
				dialogText[3] = "\u0438\u0433\u0440\u0443?";
				break;
			case 103:
				dialogText[0] = "\u627e\u4e50\u56683";
				dialogText[1] = "\u4e0d\u80fd\u4e0e\u4efb\u52a1\u540c";
				dialogText[2] = "\u65f6\u8fdb\u884c\u3002";
				break;
			case 104:
				dialogText[0] = "\u4e0d\u80fd\u548c\u5360\u9886\u4efb";
				dialogText[1] = "\u52a1\u4e00\u8d77\u6267\u884c\u3002";
				dialogText[2] = "";
				break;
			default:
				break;
		}

	}
	


/*
 * Draws the game's screens onto a MIDP canvas. Field state (dialog mode, cursor values, item
 * tables, loaded images) selects what paintDialog, paintTalkPanel, drawItemIcon and the message
 * painters render. They all go through shared helpers that add the originX/originY offset before
 * calling the Graphics held in the graphics field, so that field must be set before any paint
 * method runs. Item icons are 12×12 tiles cut from sprite-sheet images by clipping. A small timer
 * pair turns elapsed wall-clock time into whole seconds in bonus.
 */
    /**
     * Number of pixel rows below the layout area that drawBackground paints over.
     */
    int bottomMargin;
    long lastTick = 0L;
    int levelNumber;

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
            if (this.dialogMode < 2) {
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + lx - 15, (this.centerY - 33) + ly, 5, 7, this.coins, -1, -1);
                drawImageOffset(this.uiImages[9], (this.centerX - 59) + lrx - 15, (this.centerY - 33) + lry);
            }
            int xx = 18;
            int yy = 19;
            int ww = 14;
            int hh = 14;
            fillRectOffset((this.centerX - 59) + xx, (this.centerY - 33) + yy, ww, hh, 0);
            drawRectOffset(((this.centerX - 59) + xx) - 1, ((this.centerY - 33) + yy) - 1, ww + 2, hh + 2, 16711680);
            if (this.dialogMode == 0) {
                int cropIndex = this.cropIds[this.gameState.screen.cursor];
                drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, cropIndex);
                // Total shown in mode 0 is four times the crop's unit cost times the quantity,
                // e.g. cost 5 and kind 3 give 5*4*3 = 60; mode 1 omits the factor 4.
                js = (this.mapData.prices[cropIndex] * 4) * this.gameState.screen.quantity;
            } else if (this.dialogMode == 1) {
                int itemIndex = this.entryIds[this.gameState.screen.cursor];
                drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, itemIndex);
                js = this.mapData.prices[itemIndex] * this.gameState.screen.quantity;
            } else if (this.dialogMode == 2) {
                // In mode 2 no icon is drawn while subState is 20 or 21, and js then stays 0.
                if (this.menuScreen.subState != 20 && this.menuScreen.subState != 21) {
                    js = this.entryIds[this.menuScreen.pendingAction];
                    drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, js);
                }
            } else if (this.dialogMode == 3) {
                int itemIndex2 = this.entryIds[this.menuScreen.pendingAction];
                drawItemIcon((this.centerX - 59) + xx + 1, (this.centerY - 33) + yy + 1, itemIndex2);
                js = this.menuScreen.pageLimit;
            }
            // Icons 6 to 9 sit above, below, left of and right of the number drawn at x+82, so
            // modes 0, 1 and 3 show arrows around the quantity.
            if (this.dialogMode < 2 || this.dialogMode == 3) {
                drawImageOffset(this.uiImages[7], (this.centerX - 59) + 47, (this.centerY - 33) + 22);
                drawIcon(6, (this.centerX - 59) + 80, (this.centerY - 33) + 15);
                drawIcon(7, (this.centerX - 59) + 80, (this.centerY - 33) + 34);
                drawIcon(8, (this.centerX - 59) + 66, (this.centerY - 33) + 24);
                drawIcon(9, (this.centerX - 59) + 97, (this.centerY - 33) + 24);
            }
            if (this.dialogMode < 2) {
                // Alignment 0 centres the quantity on x+82; alignment 1 draws the total left to
                // right from x+17; spacing -1 overlaps glyphs by one pixel.
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + 82, (this.centerY - 33) + 23, 5, 7, this.gameState.screen.quantity, 0, -1);
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + 17, (this.centerY - 33) + 36, 5, 7, js, 1, -1);
            } else if (this.dialogMode == 2) {
                // Draws pageIndex as nine fixed digits, most significant first: digit i is
                // (pageIndex % 10^(9-i)) / 10^(8-i), so 1234 yields 000001234, and each glyph is 5
                // pixels wide in the strip.
                for (int i = 0; i < 9; i++) {
                    int j = StorageUtil.power(10, 8 - i);
                    int v = (this.menuScreen.pageIndex % (j * 10)) / j;
                    drawImageClipped(this.uiImages[1], ((this.centerX - 59) + 37) + 5 + (i * 7), (this.centerY - 33) + 23, 5 * v, 0, 5, 7);
                }
                // Underlines digit position 8 - tickCount, so tickCount 0 marks the rightmost
                // digit and 8 the leftmost.
                drawLineOffset(((this.centerX - 59) + 37) + 4 + (7 * (8 - this.menuScreen.tickCount)), (this.centerY - 33) + 33, (((this.centerX - 59) + 37) + 4 + (7 * (8 - this.menuScreen.tickCount))) + 6, (this.centerY - 33) + 33, 13556612);
            } else if (this.dialogMode == 3) {
                drawDigitImages(this.uiImages[1], (this.centerX - 59) + 82, (this.centerY - 33) + 23, 5, 7, this.menuScreen.pageLimit, 0, -1);
            }
            drawFramedRect(this.centerX - 20, ((this.centerY - 33) + 11 + 3) + 15 + 17 - 3, 42, 22, 537608, 13548172);
            drawText("OK", 1, (((this.centerY - 33) + 11) + 3) + 15 + 18 + 1, 16777215);
        } else {
            // Text dialog: uiImages[3] is placed beside the first line in mode 1 and beside the
            // second line in mode 2; other modes draw nothing here.
            switch (this.dialogMode) {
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
        this.dialogMode--;
        if (this.dialogMode < 1) {
            this.dialogMode = 2;
        }
    }

    /**
     * Wraps above 2 back to 1; from -1 or 0 the first call yields 0 or 1.
     */
    public void nextMenuItem() {
        this.dialogMode++;
        if (this.dialogMode > 2) {
            this.dialogMode = 1;
        }
    }

    /**
     * Loads the item's code digits into mapData.header, then picks a sprite sheet by header[0] and a
     * 12×12 tile within it.
     */
    public void drawItemIcon(int x, int y, int itemId) {
        this.mapData.prepareRow(itemId);
        switch (this.mapData.header[0]) {
            case 0:
                // Kind 0: header[1] below 3 picks the column and header[3] the row of uiImages[8];
                // the value 3 uses row 3 with column header[3].
                if (this.mapData.header[1] < 3) {
                    drawImageClipped(this.uiImages[8], x, y, 12 * this.mapData.header[1], 12 * this.mapData.header[3], 12, 12);
                    return;
                } else if (this.mapData.header[1] == 3) {
                    drawImageClipped(this.uiImages[8], x, y, 12 * this.mapData.header[3], 36, 12, 12);
                    return;
                } else if (this.mapData.header[1] == 4) {
                    // Sheet iconSheets[0] is read five tiles per column: header[3] = 7 gives
                    // column 1 and row 2, source (12, 24).
                    drawImageClipped(this.iconSheets[0], x, y, 12 * (this.mapData.header[3] / 5), 12 * (this.mapData.header[3] % 5), 12, 12);
                    return;
                } else {
                    // Any header[1] of 5 or more maps to column header[1] - 5 of iconSheets[1].
                    drawImageClipped(this.iconSheets[1], x, y, 12 * (this.mapData.header[1] - 5), 0, 12, 12);
                    return;
                }
            case 1:
                // Kind 1 continues in drawStatusIcon, which reads the header just loaded above
                // rather than loading them again.
                drawStatusIcon(x, y, itemId);
                return;
            case 2:
                drawImageClipped(this.iconSheets[3], x, y, 12 * this.mapData.header[1], 0, 12, 12);
                return;
            case 3:
                drawImageClipped(this.iconSheets[2], x, y, 12 * this.mapData.header[1], 0, 12, 12);
                return;
            default:
                return;
        }
    }

    /**
     * Chooses a tile by header[2] of the record last loaded into mapData and draws nothing while
     * ResourceLoader.isHidden() is true; itemId is only used to pick a tile in case 2.
     */
    public void drawStatusIcon(int x, int y, int itemId) {
        if (ResourceLoader.isHidden()) {
            return;
        }
        switch (this.mapData.header[2]) {
            case 1:
                drawImageClipped(this.iconSheets[5], x, y, 12 * (this.mapData.header[1] - 1), 0, 12, 12);
                return;
            case 2:
                // Case 2 splits ids into three bands, below 317, below 339 and below 361, mapping
                // to tiles 0, 1 and 2; ids of 361 and above draw nothing.
                if (itemId < 317) {
                    drawImageClipped(this.iconSheets[11], x, y, 0, 0, 12, 12);
                    return;
                } else if (itemId < 339) {
                    drawImageClipped(this.iconSheets[11], x, y, 12, 0, 12, 12);
                    return;
                } else if (itemId < 361) {
                    drawImageClipped(this.iconSheets[11], x, y, 24, 0, 12, 12);
                    return;
                } else {
                    return;
                }
            case 3:
                drawImageClipped(this.iconSheets[4], x, y, 0, 0, 12, 12);
                return;
            case 4:
            default:
                return;
            case 5:
                drawImageClipped(this.iconSheets[4], x, y, 12, 0, 12, 12);
                return;
            case 6:
                // Twenty entries per sheet starting at iconSheets[6], counted from 1: header[1] = 23
                // selects iconSheets[7] with column 2, source x 24, and 20 the last column of
                // iconSheets[6].
                drawImageClipped(this.iconSheets[6 + ((this.mapData.header[1] - 1) / 20)], x, y, 12 * ((this.mapData.header[1] - 1) % 20), 0, 12, 12);
                return;
            case 7:
                drawImageClipped(this.iconSheets[9], x, y, 12 * (this.mapData.header[1] - 1), 0, 12, 12);
                return;
            case 8:
                drawImageClipped(this.iconSheets[4], x, y, 24, 0, 12, 12);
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
    public void paintTalkPanel() {
        int plateWidth = 110;
        int margin = 20;
        int GOLD = 16758272;
        int FRAME_1 = 1840384;
        int FRAME_2 = 11706488;
        int FRAME_3 = 6110249;
        int x = 0;
        int speakerId = -1;
        byte face = -1;
        if (this.talkKind > -1) {
            // The portrait slot comes from speakerIds for the current turn; two cursor
            // combinations force slot 0 instead.
            speakerId = this.speakerIds[this.battleTurn];
            if (this.hoverIndex == 0 && this.talkId == 16 && speakerId == 3) {
                speakerId = 0;
            }
            if (this.hoverIndex == 0 && this.talkId == 35 && this.battleTurn == 7) {
                speakerId = 0;
            }
            if (speakerId > -1) {
                face = this.faceIndices[speakerId];
            }
            if (this.lineGifts[this.battleTurn] != null) {
                // applyItem runs on every repaint whenever the current turn has an item cell, so
                // painting has this side effect each frame.
                this.gameState.applyItem(this.lineGifts[this.battleTurn], this.lineGiftAmounts[this.battleTurn]);
            }
            if (face > -1) {
                // Face 0 is aligned to the right edge of the layout, and its name plate moves
                // right with it below.
                if (face == 0) {
                    x = this.layoutWidth - this.faceImages[this.faceIndices[speakerId]].getWidth();
                }
                drawImageOffset(this.faceImages[face], x, (this.layoutHeight - this.faceImages[face].getHeight()) - 58 - 15);
            }
        }
        drawPanelFrame();
        if (this.talkKind > -1) {
            if (face == 0) {
                x = (this.layoutWidth - plateWidth) - margin;
            }
            drawFrame(x, this.layoutHeight - 40 - 18 - 4 - 15, plateWidth + margin, 23, FRAME_1, FRAME_2, FRAME_3);
        }
        // Up to two lines are shown: the entry at battleMode when its flag is positive, and the
        // following entry when one exists within count.
        if (this.talkEntries[this.battleTurn].buffer[this.battleMode] > 0) {
            drawCharText(this.talkEntries[this.battleTurn].names[this.battleMode], 21, (this.layoutHeight - 33) - 15, 16777215);
        }
        if (this.battleMode + 1 < this.talkEntries[this.battleTurn].count) {
            drawCharText(this.talkEntries[this.battleTurn].names[this.battleMode + 1], 21, this.layoutHeight - 30, 16777215);
        }
        if (this.talkKind > -1) {
            if (speakerId > -1) {
                // drawText adds centerX, so this offset centres the label within the 130-wide
                // plate relative to centerX; with no slot, a fixed label is drawn instead.
                drawText(this.speakerNames[speakerId], x + (((-this.layoutWidth) + plateWidth) + margin) / 2, this.layoutHeight - 40 - 13 - 5 - 15, GOLD);
            } else {
                drawText("居民", x + (((-this.layoutWidth) + plateWidth) + margin) / 2, this.layoutHeight - 40 - 13 - 5 - 15, GOLD);
            }
        }
        drawImageOffset(this.skipButton, this.layoutWidth - 30 - 15, (this.layoutHeight - 6) - 7);
    }

    public void resetTimer() {
        this.lastTick = ResourceLoader.nowMillis();
    }

    /**
     * Adds whole elapsed seconds to bonus and restarts the timer, so any fraction is dropped: 2.7
     * s adds 2 and the 0.7 s is lost.
     */
    public void accumulateTime() {
        int i = this.bonus;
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
        fillRectOffset(this.layoutWidth - 120, 0, 120, 15, 0);
        // free, used and total memory in KB
        drawShadowText(new StringBuffer().append("F").append(leftSpace / 1024).append(",U").append(usedSpace / 1024).append(",T").append(totalSpace / 1024).append(":").append(this.levelNumber).toString(), this.layoutWidth - 120, 0, 16777215);
    }

    /**
     * Ranked entries give 20, 40 or 60 and get their own colours; unranked entries return a
     * category from -1 to 9, which always falls through to the default colour.
     */
    public int getStatusColor(int itemId) {
        int status = getStatusCode(itemId);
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
    public int getStatusCode(int itemId) {
        if (this.mapData.grades[itemId] == 0) {
            return getCategory(itemId);
        }
        return this.mapData.grades[itemId] * 20;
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
        drawFrame((this.centerX - ((w + 6) + 10) / 2) + dx, this.centerY - 15, w + 10, 30, 1840384, 11706488, 0);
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
            drawFrame(this.centerX - 59, this.centerY - 15, 118, 30, 1840384, 11706488, 0);
            h = 24;
        } else if (line3.length() == 0) {
            drawFrame(this.centerX - 59, this.centerY - 22, 118, 44, 1840384, 11706488, 0);
            h = 16;
        } else {
            drawFrame(this.centerX - 59, this.centerY - 32, 118, 64, 1840384, 11706488, 0);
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
     * Shows the w×h region of a sprite sheet at (srcX, srcY) by clipping to the target window and
     * shifting the image back by that offset; e.g. srcX = 24 with w = 12 shows the third 12-pixel
     * tile.
     */
    public void drawImageClipped(Image image, int x, int y, int srcX, int srcY, int w, int h) {
        this.graphics.setClip(this.originX + x, this.originY + y, w, h);
        this.graphics.drawImage(image, (this.originX + x) - srcX, (this.originY + y) - srcY, 4 | 16);
        this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
    }

    public void drawImageClippedOn(Image image, int x, int y, int srcX, int srcY, int w, int h, Graphics g) {
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, 4 | 16);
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
