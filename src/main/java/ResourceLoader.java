/*
 * The world: GameCanvas.stepLoading creates one for state 9 and hands it every frame and key
 * (Controller). Phase 0 is the new-game setup, where the class is chosen; 1 is play on the map;
 * 2 is a GameScreen menu (field menu or shop); 3 is the event that opens a map with its
 * dialogue; 4 is the map-notes view. A map is /dat/m<chapter>.gmp:
 *   u8 width, u8 height, u8 tileCount, tileCount × {u8 image in tile.ida, u8 solid},
 *   width×height u8 cells (tile numbers), u8 exits × {u8 x, u8 y, u8 chapter, u8 entrance},
 *   u8 entrances × {u8 x, u8 y}, u8 actors × {u8 type, u8 x, u8 y, u8 kind, u8 sprite level,
 *   u8 argument, u16 talk}.
 * An actor's kind says what fire on it runs: 0, 1 and 2 a talk of that kind, 3 a quest giver
 * (argument: record of quest1.gqt), 20 the inn, 30 a shop keeper (argument: GameScreen page).
 * The static members are the resource opener and guards that the canvas and screens share.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader implements Controller {
    static int idleCounter = 0;
    /**
     * Last key the world acted on; GameScreen sets it to fire after an equipment change.
     */
    static int lastKey = 0;

    /**
     * Reads the whole resource, so that one read, skip or available() call sees all of it.
     */
    static InputStream openResource(Class c, String path) throws IOException {
        InputStream in = c.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new ByteArrayInputStream(out.toByteArray());
    }

    // Guards the canvas and screens consult. Nothing here holds a save, a lock, hidden icons or
    // a stopped clock, so all of them answer false.
    static boolean isBusy() {
        return false;
    }

    static boolean isHalted() {
        return false;
    }

    static boolean isLocked() {
        return false;
    }

    static boolean isHidden() {
        return false;
    }

    static boolean isDisabled() {
        return false;
    }

    static boolean isSaveDisabled() {
        return false;
    }

    static boolean isBusyA() {
        return false;
    }

    static boolean isBusyB() {
        return false;
    }

    static long nowMillis() {
        return System.currentTimeMillis();
    }

    class Dialog {
        /**
         * Talk shown by the map's event (phase 3).
         */
        int index;
        /**
         * Set by # during the event; no further event talk is loaded until play resumes.
         */
        boolean skipRequested;

        void show() {
            canvas.loadDialogue(0, index);
        }
    }

    class Spawn {
        int spawnX;
        int spawnY;
    }

    class Script {
        int position;
    }

    class Rules {
        boolean adjustDisabled;
    }

    class Scenario {
        int count;
        byte[] kinds;
        int[] values;
        byte[] flagA;
        byte[] flagB;
        byte[] flagC;
    }

    GameCanvas canvas;
    GameScreen screen;
    Dialog dialog = new Dialog();
    Spawn spawn = new Spawn();
    Script script = new Script();
    Rules rules = new Rules();
    Scenario scenario = new Scenario();
    int phase = -1;
    Actor hero;
    // 存档 (globalBuffer, GameCanvas.writeGameData / readSlotData)
    int posX;
    int posY;
    int mapId;
    int facing;
    int gold;
    int experience;
    int nextLevelExp = 100;
    /**
     * [0] is 2 while the hero may neither save nor upgrade.
     */
    int[] conditions = new int[3];
    /**
     * [0] free attribute points, [2] mana, [3] stamina, [4] attack, [5..8] further combat values,
     * [9..14] the six attributes.
     */
    int[] stats = new int[15];
    int[] skillLevels = new int[22];
    int[] skillExp = new int[22];
    int[] itemCharges = new int[22];
    int[] quickItems = {-1, -1, -1};
    int[] quickCounts = new int[3];
    int[] quickSkills = {-1, -1, -1};
    byte[] partyStates = new byte[10];
    int visitedCount = 200;
    byte[] visitedFlags = new byte[200];
    int unitCount;
    byte[] unitTypes = new byte[0];
    byte[] unitOwners = new byte[0];
    byte[][] unitFlags = new byte[0][];
    int[][] unitStats = new int[0][];
    byte[] keyItems = new byte[5];
    int questId;
    byte storyScene;
    int playSeconds;
    byte questFlag;
    byte eventFlag;
    byte bossFlag;
    byte shopFlag;
    byte portalFlag;
    byte innFlag;
    byte guildFlag;
    int totalKills;
    byte mountType;
    int[] equipment = new int[6];
    int[] hotkeys = new int[10];
    int playerRecord;
    // 存档摘要 (saveBlob header)
    int rankLevel = 1;
    /**
     * The portrait on the slot panel.
     */
    int mapEntrance;
    /**
     * Set by a load, so that the saved map opens at the saved cell.
     */
    boolean resumeSaved;
    // 地图
    int[] chapterLinks;
    int mapIndex;
    int areaId;
    int hpBonus;
    int mapWidth;
    int mapHeight;
    byte[] cells;
    byte[] solid;
    int tileCount;
    int[] tileOffsets;
    byte[] exits;
    byte[] entrances;
    byte[] mapBytes;
    int mapPos;
    int camX;
    int camY;
    int resumePosition;
    Actor[] actors;
    int actorCount;
    int actorRate;
    int actorIndex;
    Item[] gifts;
    // 图片
    Image[][] spriteSets;
    Image[][] stageImagesAlt = new Image[20][];
    Image[] ceImages;
    Image[][] portraits = new Image[8][];
    Image[] tileImages;
    Image[] faceSprites;
    Image[] logoImages;
    Image[] sideImages = new Image[8];
    Image[] smallIcons = new Image[8];
    Image[] bigIcons = new Image[8];
    Image[][] sprites;
    int spriteCount;
    byte[] spriteFlags;
    // 任务
    byte[] mainQuestFlags = new byte[4];
    int[] mainQuestData = new int[11];
    int questTotal;
    byte[] questDone;
    byte[][] questFlags = new byte[0][];
    int[][] questData = new int[0][];
    byte[][] subQuestFlags = new byte[8][4];
    int[][] subQuestData = new int[8][11];
    int mainQuest;
    int questState;
    int questCount;
    int[] questIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    int[] questTypes = new int[10];
    int[] questProgress = new int[10];
    byte[] slots = new byte[5];
    byte[] marks = new byte[8];
    byte[] typeIds = new byte[8];
    byte[] subIds = new byte[8];
    int scenarioCount;
    String[] noteLines = new String[0];
    int noteCount;
    int mapPage = 1;
    int mapPageCount = 1;
    // 商店 (chunk 70)
    int[] shopIds;
    int[] shopPrices;
    int[] shopStocks;
    byte[] shopFlags;
    byte[] shopLevels;
    byte[] shopCounts;
    // 菜单里的英雄数值 (GameScreen)
    int maxStamina = 100;
    int defence;
    int[] buffs = new int[5];
    int gatherProgress;
    int soundPending;
    int pendingEvent;
    boolean actionFlag;

    ResourceLoader(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * 0 opens the new-game setup, 1 a load of the map; both make sure the bag and equipment
     * arrays exist.
     */
    public void setStage(int n) {
        if (canvas.entryIds == null) {
            canvas.allocBuffers();
            for (int i = 0; i < canvas.bufferSize; i++) {
                canvas.entryIds[i] = -1;
            }
        }
        canvas.allocSlotBuffers();
    }

    public void setPhase(byte mode) {
        if (phase == 2 && mode != 2) {
            screen.close();
        }
        phase = mode;
        if (mode == 1) {
            dialog.skipRequested = false;
            canvas.setLabels("設定", "");
        } else if (mode == 3) {
            dialog.show();
        }
    }

    /**
     * The hero's sprite, in slot 0 of spriteSets: c/0.* for the warrior, c/1.* and c/2.* for
     * the other classes.
     */
    public void loadHeroSprite() {
        canvas.loadSpriteSet(0, canvas.classIndex, 0);
    }

    public void loadUi() {
        if (screen == null) {
            screen = new GameScreen(canvas, this);
        }
    }

    public void loadIcons() {
        canvas.loadIcons();
    }

    /**
     * Makes the hero once per world. A new game starts from the bundled start saves (bag,
     * coins, equipment and the hero's numbers) with the chosen class; a load reads the slot's
     * records. The start saves are read over the in-memory buffers, so those are read back from
     * the store afterwards and the other slots' saves stay as they were.
     */
    public void initGame() {
        if (hero != null) {
            return;
        }
        hero = new Actor();
        if (canvas.firstRun) {
            int classIndex = canvas.classIndex;
            canvas.restoreSlotFromFile(0);
            canvas.globalBuffer = canvas.readSaveFile("1");
            canvas.readSlotData();
            canvas.classIndex = classIndex;
            // The slot panel shows the class's portrait.
            mapEntrance = classIndex;
            canvas.saveBlob = StorageUtil.loadRecord("zic2.s");
            canvas.globalBuffer = StorageUtil.loadRecord("zic1.s");
        } else {
            canvas.restoreSlotFromStore(0);
            canvas.globalBuffer = StorageUtil.loadRecord("zic1.s");
            canvas.readActiveSlotData();
            resumeSaved = true;
            // The slot's class is known only now, after the hero's sprite was first loaded.
            loadHeroSprite();
        }
        canvas.dirty = true;
        recalcAttack();
        recalcDerived();
    }

    /**
     * No map of this data links a chapter to another, so every link is 0.
     */
    public void loadMaps() {
        chapterLinks = new int[10];
    }

    /**
     * The records of the list quests (quest1.gqt).
     */
    public void loadListQuests() {
        canvas.loadData(17, 0, 0, 0);
    }

    public void loadMap(int chapter) {
        try {
            InputStream in = openResource(getClass(), "/dat/m" + chapter + ".gmp");
            mapBytes = new byte[in.available()];
            in.read(mapBytes, 0, mapBytes.length);
            in.close();
            mapWidth = mapBytes[0] & 0xff;
            mapHeight = mapBytes[1] & 0xff;
            mapPos = 2;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadTiles() {
        tileCount = mapBytes[mapPos++] & 0xff;
        tileOffsets = new int[tileCount];
        solid = new byte[tileCount];
        for (int i = 0; i < tileCount; i++) {
            tileOffsets[i] = mapBytes[mapPos++] & 0xff;
            solid[i] = mapBytes[mapPos++];
        }
        cells = new byte[mapWidth * mapHeight];
        System.arraycopy(mapBytes, mapPos, cells, 0, cells.length);
        mapPos += cells.length;
    }

    public void loadExits(int chapter) {
        exits = new byte[(mapBytes[mapPos] & 0xff) * 4];
        System.arraycopy(mapBytes, mapPos + 1, exits, 0, exits.length);
        mapPos += 1 + exits.length;
        entrances = new byte[(mapBytes[mapPos] & 0xff) * 2];
        System.arraycopy(mapBytes, mapPos + 1, entrances, 0, entrances.length);
        mapPos += 1 + entrances.length;
    }

    public void initMap(int chapter) {
        areaId = chapter;
        if (chapter < visitedCount) {
            visitedFlags[chapter] = 1;
        }
        mapPage = 1;
    }

    /**
     * Starts the view at the map's corner; setCamera later moves it to the hero.
     */
    public void prepareMap() {
        camX = 0;
        camY = 0;
    }

    public void loadObjects() {
        int n = mapBytes[mapPos++] & 0xff;
        canvas.mapData.entryCountA = n;
        canvas.mapData.entryCountB = 0;
        canvas.mapData.entryData = new byte[n][8];
        actorCount = n;
        actors = new Actor[n];
        for (int i = 0; i < n; i++) {
            byte[] e = canvas.mapData.entryData[i];
            System.arraycopy(mapBytes, mapPos, e, 0, 8);
            mapPos += 8;
            actors[i] = new Actor();
            initActor(actors[i], (byte) (i + 2), e[1], e[2], (byte) 0);
            actors[i].kind = e[3] & 0xff;
            actors[i].arg = e[5] & 0xff;
            actors[i].talk = StorageUtil.readUShort(e, 6);
        }
        mapBytes = null;
    }

    public void initActor(Actor actor, byte sprite, byte x, byte y, byte facing) {
        actor.sprite = sprite;
        actor.x = x;
        actor.y = y;
        actor.facing = facing;
    }

    /**
     * Entrance n of the new map is where the hero appears; after a load, the saved cell.
     */
    public void placeAtEntrance(int n) {
        if (resumeSaved) {
            resumeSaved = false;
            spawn.spawnX = posX;
            spawn.spawnY = posY;
        } else if (n * 2 + 1 < entrances.length) {
            spawn.spawnX = entrances[n * 2];
            spawn.spawnY = entrances[n * 2 + 1];
        }
    }

    public void setCamera(int x, int y) {
        posX = x;
        posY = y;
        camX = clamp(x - 7, mapWidth - 15);
        camY = clamp(y - 9, mapHeight - 19);
    }

    private int clamp(int v, int max) {
        if (v > max) {
            v = max;
        }
        return v < 0 ? 0 : v;
    }

    /**
     * Stage 90 passes 10 while hpBonus is above 0, else 0. hpBonus is never set, and no rule of
     * this world reads the value.
     */
    public void setBonus(int n) {
    }

    public void resetView() {
        facing = 0;
        idleCounter = 0;
        setCamera(posX, posY);
    }

    /**
     * Before a map loads, the hero's derived values are brought up to date.
     */
    public void update() {
        recalcDerived();
    }

    public void release() {
        if (screen != null) {
            screen.close();
            screen.unloadImages();
        }
        spriteSets = null;
        tileImages = null;
        ceImages = null;
        actors = null;
    }

    public void tick() {
        idleCounter++;
        if (phase == 0 && hero != null) {
            canvas.startTransition(10);
        } else if (phase == 3) {
            setPhase((byte) 1);
        }
    }

    public void draw() {
        if (phase == 0) {
            canvas.fillScreen(0);
            canvas.drawSlotPanel(-1);
        } else if (phase == 2) {
            screen.paint();
        } else {
            drawMap();
            if (phase == 4) {
                screen.paintMapNotes();
            }
        }
        canvas.refreshLabels();
    }

    private void drawMap() {
        canvas.fillScreen(0);
        for (int y = camY; y < camY + 20 && y < mapHeight; y++) {
            for (int x = camX; x < camX + 15 && x < mapWidth; x++) {
                canvas.drawImageOffset(tileImages[cells[y * mapWidth + x]], (x - camX) * 16, (y - camY) * 16);
            }
        }
        for (int i = 0; i < actorCount; i++) {
            drawFigure(spriteSets[actors[i].sprite], actors[i].x, actors[i].y);
        }
        drawFigure(spriteSets[0], posX, posY);
    }

    private void drawFigure(Image[] set, int x, int y) {
        if (set != null && set[0] != null && x >= camX && y >= camY) {
            canvas.drawImageOffset(set[0], (x - camX) * 16, (y - camY) * 16);
        }
    }

    public void keyPressed(int key) {
        lastKey = key;
        if (canvas.soundPlayer.busy) {
            canvas.soundPlayer.busy = false;
            return;
        }
        // The shop lists leave their messages to the world; the other pages close their own.
        if (phase == 2 && (canvas.choice < 0 || !screen.inTown || screen.page == 12)) {
            screen.onKey(key);
        } else if (canvas.choice > -1) {
            messageKey(key);
        } else if (phase == 0) {
            setupKey(key);
        } else if (phase == 1) {
            playKey(key);
        } else if (phase == 4) {
            notesKey(key);
        }
    }

    public void keyReleased(int key) {
    }

    public void keyRepeated(int key) {
        if (phase == 1) {
            playKey(key);
        }
    }

    /**
     * Class choice: left and right cycle the three classes, OK starts the game and 取消 goes back
     * to the title.
     */
    private void setupKey(int key) {
        if (hero != null) {
            return;
        }
        if (key == GameCanvas.KEY_LEFT || key == 52) {
            canvas.classIndex = (canvas.classIndex + 2) % 3;
        } else if (key == GameCanvas.KEY_RIGHT || key == 54) {
            canvas.classIndex = (canvas.classIndex + 1) % 3;
        } else if (key == GameCanvas.FIRE_KEY || key == GameCanvas.KEY_SOFT_LEFT || key == 53) {
            canvas.startTransition(2);
        } else if (key == GameCanvas.KEY_SOFT_RIGHT) {
            canvas.changeState(4);
        }
    }

    private void playKey(int key) {
        int dx = 0;
        int dy = 0;
        switch (key) {
            case GameCanvas.KEY_UP:
            case 50:
                dy = -1;
                facing = 1;
                break;
            case GameCanvas.KEY_DOWN:
            case 56:
                dy = 1;
                facing = 0;
                break;
            case GameCanvas.KEY_LEFT:
            case 52:
                dx = -1;
                facing = 2;
                break;
            case GameCanvas.KEY_RIGHT:
            case 54:
                dx = 1;
                facing = 3;
                break;
            case GameCanvas.FIRE_KEY:
            case 53:
                interact();
                return;
            case GameCanvas.KEY_SOFT_LEFT:
                openScreen(1, false);
                return;
            case 42:
                mapPageCount = noteCount < 1 ? 1 : (noteCount + 4) / 5;
                mapPage = 1;
                phase = 4;
                canvas.setLabels("", "取消");
                return;
            default:
                return;
        }
        int x = posX + dx;
        int y = posY + dy;
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight || solid[cells[y * mapWidth + x]] != 0 || actorAt(x, y) != null) {
            return;
        }
        posX = x;
        posY = y;
        setCamera(x, y);
        for (int i = 0; i < exits.length; i += 4) {
            if (exits[i] == x && exits[i + 1] == y) {
                canvas.chapter = exits[i + 2] & 0xff;
                canvas.entrance = exits[i + 3];
                canvas.startTransition(40);
                return;
            }
        }
    }

    /**
     * Opens a GameScreen page: the field menu, or a shop (inTown).
     */
    private void openScreen(int page, boolean inTown) {
        screen.loadIcons();
        screen.open(page, inTown);
        setPhase((byte) 2);
        canvas.setLabels("", "取消");
    }

    Actor actorAt(int x, int y) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].x == x && actors[i].y == y) {
                return actors[i];
            }
        }
        return null;
    }

    /**
     * Fire runs what the actor in front of the hero offers.
     */
    private void interact() {
        int[] dx = {0, 0, -1, 1};
        int[] dy = {1, -1, 0, 0};
        Actor a = actorAt(posX + dx[facing], posY + dy[facing]);
        if (a == null) {
            return;
        }
        if (a.kind == 30) {
            openScreen(a.arg, true);
            return;
        }
        if (a.kind == 3) {
            addQuest(a.arg, 1);
        }
        canvas.loadDialogue(a.kind == 3 ? 0 : a.kind, a.talk);
    }

    /**
     * Adds record id of quest file type to the quest list, once.
     */
    void addQuest(int id, int type) {
        for (int i = 0; i < questCount; i++) {
            if (questIds[i] == id && questTypes[i] == type) {
                return;
            }
        }
        if (questCount < 10) {
            questIds[questCount] = id;
            questTypes[questCount] = type;
            questProgress[questCount] = 0;
            questCount++;
        }
    }

    private void notesKey(int key) {
        if (key == GameCanvas.KEY_LEFT || key == 52) {
            mapPage = mapPage > 1 ? mapPage - 1 : mapPageCount;
        } else if (key == GameCanvas.KEY_RIGHT || key == 54) {
            mapPage = mapPage < mapPageCount ? mapPage + 1 : 1;
        } else if (key == GameCanvas.KEY_SOFT_RIGHT || key == 42) {
            setPhase((byte) 1);
        }
    }

    /**
     * The message box of the world and of the shop lists: OK closes it; on the inn's question Да
     * pays level×125 coins and restores the hero.
     */
    private void messageKey(int key) {
        if (key == GameCanvas.KEY_LEFT || key == 52) {
            canvas.selectPrevious();
        } else if (key == GameCanvas.KEY_RIGHT || key == 54) {
            canvas.selectNext();
        } else if (key == GameCanvas.FIRE_KEY || key == GameCanvas.KEY_SOFT_LEFT || key == 53 || key == GameCanvas.KEY_SOFT_RIGHT) {
            boolean yes = canvas.choice == 1 && key != GameCanvas.KEY_SOFT_RIGHT;
            canvas.choice = -1;
            if (canvas.confirmKind == 20) {
                canvas.confirmKind = 0;
                if (yes) {
                    int price = hero.level * 125;
                    if (canvas.coins < price) {
                        canvas.showMessage(0, 9);
                    } else {
                        canvas.coins -= price;
                        hero.health = hero.maxHealth;
                        stats[2] = hero.maxMana;
                        recalcMana();
                    }
                }
            }
            if (phase == 2) {
                canvas.setLabels("", "取消");
            } else {
                canvas.setLabels("設定", "");
            }
        }
    }

    /**
     * The item a talk line hands out; id 0 means none. Each item of the world is handed out once.
     */
    public Item getItem(int id) {
        if (id <= 0 || id >= canvas.mapData.itemCount) {
            return null;
        }
        if (gifts == null) {
            gifts = new Item[canvas.mapData.itemCount];
        }
        if (gifts[id] == null) {
            gifts[id] = new Item();
            gifts[id].id = id;
        }
        return gifts[id];
    }

    public void applyItem(Item item, byte amount) {
        if (!item.given && canvas.addItem(item.id, amount < 1 ? 1 : amount, 0, false, 0) == 1) {
            item.given = true;
        }
    }

    /**
     * Ends a talk of kind 1 or 2: the script goes back where it stood before the talk.
     */
    public void endTalk() {
        script.position = resumePosition;
        idleCounter = 0;
        setPhase((byte) 1);
    }

    public void addExperience(int amount) {
        experience += amount;
        while (experience >= nextLevelExp) {
            experience -= nextLevelExp;
            hero.level++;
            nextLevelExp = hero.level * 100;
            stats[0] += 3;
            recalcDerived();
            hero.health = hero.maxHealth;
        }
    }

    public void addGold(int amount) {
        gold += amount;
    }

    /**
     * Items that a list quest collects are counted for it; the amount itself is kept (-1).
     */
    public int adjustAmount(int id, int amount) {
        for (int i = 0; i < questCount; i++) {
            if (questTypes[i] == 1 && questIds[i] < questFlags.length && questData[questIds[i]][6] == id) {
                questProgress[i] += amount;
            }
        }
        return -1;
    }

    /**
     * Attack: two per СИЛ plus the weapon's attack at its upgrade level.
     */
    public void recalcAttack() {
        stats[4] = stats[9] * 2 + equipBonus(canvas.equippedIds[2], canvas.equippedFlags[2], true);
    }

    /**
     * Defence from ТЕЛ and the armour pieces, and the hit value from ЛОВ.
     */
    public void recalcDerived() {
        defence = stats[10];
        for (int j = 0; j < 7; j++) {
            if (j != 2) {
                defence += equipBonus(canvas.equippedIds[j], canvas.equippedFlags[j], false);
            }
        }
        stats[5] = defence;
        stats[6] = stats[11] * 2;
        if (hero.health > hero.maxHealth) {
            hero.health = hero.maxHealth;
        }
    }

    /**
     * Magic: two per ДУХ plus IQ.
     */
    public void recalcMagic() {
        stats[8] = stats[12] * 2 + stats[14];
    }

    public void recalcMana() {
        if (stats[2] > hero.maxMana) {
            stats[2] = hero.maxMana;
        }
        hero.mana = stats[2];
    }

    /**
     * Luck: the critical value follows УДЧ.
     */
    public void recalcLuck() {
        stats[7] = stats[13] * 2;
    }

    /**
     * Attack (isAttack) or defence that item id gives at upgrade level amount.
     */
    public int equipBonus(int id, int amount, boolean isAttack) {
        if (id < 0) {
            return 0;
        }
        DataTables t = canvas.mapData;
        int base = StorageUtil.toUnsigned(isAttack ? t.attackBytes[id] : t.defenseBytes[id]);
        return base + (isAttack ? t.scaledValue(t.grades[id], amount) : t.bonusFor(t.grades[id], amount));
    }

    /**
     * Points that a property value (hundreds: attribute 0..5, rest: level) of item id adds to
     * attribute stat (9..14).
     */
    private int propertyBonus(int id, int value, int stat) {
        if (id < 0 || value <= 0 || value / 100 != stat - 9) {
            return 0;
        }
        return canvas.mapData.levelBonus(canvas.mapData.grades[id], value % 100);
    }

    /**
     * Points the equipped items' properties add to attribute stat (9..14).
     */
    public int statBonus(int stat) {
        int sum = 0;
        for (int j = 0; j < 7; j++) {
            sum += propertyBonus(canvas.equippedIds[j], canvas.equippedValues[j], stat);
        }
        return sum;
    }

    public int countBonus(int stat) {
        return statBonus(stat);
    }

    /**
     * Points the item in bag cell would add to attribute stat.
     */
    public int doItemValue(int stat, int cell) {
        return cell < 0 ? 0 : propertyBonus(canvas.entryIds[cell], canvas.entryValues[cell], stat);
    }

    /**
     * 0: the magic attack; otherwise the attack, doubled while buff 3 runs.
     */
    public int calcAttack(int kind) {
        if (kind == 0) {
            return stats[8];
        }
        return buffs[3] > 0 ? stats[4] * 2 : stats[4];
    }

    public void addStat(int stat, int amount, boolean add, int unused) {
        stats[stat] += add ? amount : -amount;
    }

    /**
     * The stat that an equipment slot of this type boosts by itself, -1 for none: no slot
     * carries a bonus of its own, the items' values are counted by recalcAttack and
     * recalcDerived.
     */
    public int getSlotType(int category) {
        return -1;
    }

    /**
     * Applies the bonus of the slot the item of this code goes into (see getSlotType).
     */
    public void equipItem(int code, int amount) {
        int stat = getSlotType(code % 1000 / 100);
        if (stat > -1) {
            addStat(stat, 12 + canvas.classIndex * 20, true, 0);
        }
    }

    /**
     * The hero's figure.
     */
    public void drawHero(Actor actor, int x, int y) {
        if (spriteSets != null && spriteSets[0] != null && spriteSets[0][0] != null) {
            canvas.drawImageOffset(spriteSets[0][0], x, y);
        }
    }

    public int mpCost(int skill) {
        return 5 + skill * 2;
    }

    public boolean isSelected(int skill, boolean quick) {
        for (int i = 0; i < 3; i++) {
            if (quickSkills[i] == skill) {
                return true;
            }
        }
        return false;
    }

    public void checkSkillLevel(int skill) {
        if (skillExp[skill] >= skillLevels[skill] * 20) {
            skillExp[skill] = 0;
            skillLevels[skill]++;
        }
    }

    public int findItem(int id) {
        for (int i = 0; i < canvas.bufferSize; i++) {
            if (canvas.entryIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses one of the items in bag cell: potions 3..8 give 50 health, 9..14 give 30 mana, 478
     * makes the hero forget the doctrine.
     */
    public void consumeItem(int cell, boolean all) {
        int id = canvas.entryIds[cell];
        if (id >= 3 && id <= 8) {
            hero.health = Math.min(hero.maxHealth, hero.health + 50);
        } else if (id >= 9 && id <= 14) {
            stats[2] += 30;
            recalcMana();
        } else if (id == 478) {
            canvas.difficulty = -1;
        }
        canvas.entryFlags[cell]--;
        if (canvas.entryFlags[cell] < 1) {
            canvas.entryIds[cell] = -1;
            canvas.entryFlags[cell] = 0;
            canvas.entryValues[cell] = 0;
        }
    }

    /**
     * A quest is done when it collects and the bag holds its amount ([6] the item, [7] the
     * amount) of its record: quest0.gqt for the main quest (type 0), quest1.gqt records for type
     * 1, quest(type).gqt for the others.
     */
    public boolean isQuestDone(int type, int id) {
        byte[] flags = type == 0 ? mainQuestFlags : type == 1 ? questFlags[id] : subQuestFlags[type - 2];
        int[] data = type == 0 ? mainQuestData : type == 1 ? questData[id] : subQuestData[type - 2];
        return flags[0] == 1 && canvas.getAmountFor(data[6]) >= data[7];
    }

    /**
     * Abandons quest id of file type: it leaves the list, and the entries after it move up.
     */
    public void abandonQuest(int id, int type) {
        for (int i = 0; i < questCount; i++) {
            if (questIds[i] == id && questTypes[i] == type) {
                for (int j = i; j < 9; j++) {
                    questIds[j] = questIds[j + 1];
                    questTypes[j] = questTypes[j + 1];
                    questProgress[j] = questProgress[j + 1];
                }
                questIds[9] = -1;
                questCount--;
                return;
            }
        }
    }

    public void stopSound(int n) {
        canvas.soundPlayer.stopPlayer();
        soundPending = 0;
    }

    /**
     * Leaving the field menu: the pause box and the last key are cleared.
     */
    public void resetState() {
        canvas.soundPlayer.busy = false;
        lastKey = 0;
        idleCounter = 0;
    }

    public void onBack() {
        setPhase((byte) 1);
    }

    /**
     * After a quick-slot choice the menu's labels come back.
     */
    public void closePanel() {
        canvas.setLabels("", "取消");
    }

    public void closeSlots() {
        closePanel();
    }
}
