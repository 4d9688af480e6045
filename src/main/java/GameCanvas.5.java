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
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

    boolean ready = false;

    int state;

    int step = 0;

    /**
     * Number of entry records serialized per slot: 60 entries of 7 bytes each take 420 bytes of
     * every 491-byte slot half.
     */
    int bufferSize = 60;

    int coins = 0;                                      //硬币数量

    int gold = 0;                                       //钱
    int bonus = 0;                                      //领奖
    int classIndex = 0;                                       //职业编号
    int difficulty = -1;                                      //难度编号
    int frameCounter = 0;


    int currentSlot;                       //单机存档编号

    /**
     * Parallel arrays that must hold at least `bufferSize` elements; each entry is saved as an
     * int, a byte and an unsigned short, so flags above 127 and values above 65535 do not survive
     * a round trip.
     */
    int[] entryIds;
    int[] entryFlags;
    int[] entryValues;

    /**
     * Seven ints per slot, starting at currentSlot*7; index 0 is set to 1 when a slot summary is
     * read back and to 0 by `clearSlot`, and indices 1–6 mirror the summary bytes of that slot's
     * save half.
     */
    int[] slotBonuses;

    /**
     * Seven entries each, stored after the entry table as int, byte and unsigned short, which
     * totals 49 bytes per half.
     */
    int[] emptyMarks = null;
    int[] slotExp;
    int[] slotGold;

    String[] slotNames = {"slot 1", "slot 2", "slot 3"};

    public static final byte CODE_NONE = -4;

    int cursor;
    int scroll;
    int focus;

    static final int STATE_LOAD = 1;
    static final int MODE_SAVE = 9;

    /**
     * Config record; bytes 8,9 / 10,11 / 12,13 are the half markers of slots 0, 1 and 2, where 0
     * means empty.
     */
    byte[] flags = new byte[14];

    private Thread gameThread;


    Random random;

    SoundPlayer hud;

    //单机数据
    ResourceLoader gameState;

    /**
     * Parallel per-line arrays that are all reallocated with `lineCount` elements on every script
     * load, so indexes from an earlier dialogue are invalid afterwards.
     */
    DataTable[] menus;

    byte[] dataBuf;



    /**
     * Indexed by speaker id, like `faceTexts`; each holds an index into `faceImages`, and a
     * negative value means no portrait.
     */
    byte[] faceIndices;




    int[] scoreTable;






    //战斗
    int battleMode;                                      //战斗模式
    int battleTurn;                                      //战斗回合

    int lineCount;


    int lastIndex;


    Item[] itemCells;                               //道具物品
    boolean busy = false;

    Image[] faceImages;                            //脸部
    String[] faceTexts;


    boolean active = true;


    int chapter;                             //章节

    int sequence;                               //进度

    int hoverIndex = 0;
    int focusIndex = 0;

    /**
     * Three slots × two halves × 491 bytes.
     */
    byte[] saveBlob = new byte[2946];
    /**
     * Three slots × two halves × 1461 bytes.
     */
    byte[] globalBuffer = new byte[8766];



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
            focusIndex = index;
            System.out.println("nVAR ================     " + hoverIndex);
            System.out.println("nID ----------------     " + focusIndex);
        }
        System.gc();
        InputStream stream = null;
        try {
            byte[] array = new byte[4];
            // Position of the entry inside its file; for example, index 260 gives file talk1 and
            // entry 10.
            int n = index % 250;

            if (mode < 100) {                // 读取脚本
                lastIndex = mode;
                if (lastIndex == 1 || lastIndex == 2) {
                    // Modes 1 and 2 remember where the script stood before the dialogue replaces
                    // the per-line arrays.
                    gameState.resumePosition = gameState.script.position;
                }

                // The dialogue is loaded unless an event is pending in screen mode 3; in that case
                // the method returns without touching the current lines.
                if (gameState == null || gameState.screenMode != 3 || !gameState.event.pending) {
                    stream = ResourceLoader.openResource(getClass(), "/dat/talk" + index / 250 + ".gtr");

                    //存放数据
                    stream.skip(n * 4);
                    stream.read(array, 0, 4);
                    stream.skip(StorageUtil.readInt(array, 0));
                    stream.read(array, 0, 1);

                    //读取个数
                    lineCount = array[0];
                    menus = new DataTable[lineCount];
                    scoreTable = new int[lineCount];
                    dataBuf = new byte[lineCount];
                    itemCells = new Item[lineCount];

                    //各种参数
                    for (int i = 0; i < lineCount; i++) {
                        menus[i] = new DataTable();
                        stream.read(array, 0, 1);
                        // The speaker byte is read unsigned, so 255 becomes -1 (no speaker) and
                        // 0–254 index `faceTexts`.
                        scoreTable[i] = StorageUtil.toUnsigned(array[0]);
                        if (scoreTable[i] > 254) {
                            scoreTable[i] = -1;
                        }
                        stream.read(array, 0, 2);
                        // Values above 60000 mark the line with -1; otherwise, for 12345,
                        // `dataBuf` gets 5 and the item lookup receives 234.
                        int n5 = StorageUtil.readUShort(array, 0);
                        if (n5 > 60000) {
                            dataBuf[i] = -1;
                        } else {
                            dataBuf[i] = (byte) (n5 % 10);
                        }
                        if (lastIndex > -1) {
                            itemCells[i] = gameState.getItem(n5 % 10000 / 10);
                        }
                        stream.read(array, 0, 1);

                        //文字
                        int n8 = (menus[i].count = array[0]);
                        menus[i].names = new char[n8][];
                        menus[i].data = new byte[n8][];
                        menus[i].buffer = new byte[n8];
                        // Each string is a length byte followed by that many UTF-8 bytes, trimmed
                        // and stored as a char array; its data slot starts as the single byte -1,
                        // with a buffer length of 1.
                        for (int j = 0; j < n8; j++) {
                            int n9 = 1;
                            menus[i].data[j] = new byte[n9];
                            menus[i].buffer[j] = (byte) n9;
                            menus[i].data[j][0] = -1;
                            stream.read(array, 0, 1);
                            byte[] array2 = null;
                            array2 = new byte[array[0]];
                            stream.read(array2, 0, array2.length);
                            String trim = null;

                            try {
                                trim = new String(array2, "UTF-8").trim();     //删除开头与尾部的空白字符
                            } catch (Exception ex2) {
                            }

                            menus[i].names[j] = new char[trim.length()];
                            trim.getChars(0, trim.length(), menus[i].names[j], 0);
                        }
                    }

                    stream.close();
                    stream = null;
                    array = null;

                    // Loads the name and portrait only for speakers whose `faceTexts` entry is
                    // still null, so each speaker is read once until the cache is cleared.
                    if (lastIndex <= -1) {
                    } else {        //显示说话
                        for (int i = 0; i < lineCount; i++) {
                            if (scoreTable[i] > -1 && faceTexts[scoreTable[i]] == null) {
                                loadDialogue(100, scoreTable[i]);
                            }

                        }

                    }
                    // Marks a fresh dialogue as ready and restarts the counters at zero for it.
                    busy = true;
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

                stream.read(array, 0, 4);
                stream.skip(StorageUtil.readInt(array, 0));

                stream.read(array, 0, 1);
                byte[] array3 = new byte[array[0]];
                stream.read(array3, 0, array[0]);
                try {
                    faceTexts[index] = new String(array3, "UTF-8");
                } catch (Exception ex3) {
                }

                stream.read(array, 0, 1);
                faceIndices[index] = array[0];

                stream.close();
                stream = null;
                array = null;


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
        hud.applySettings(flags);
    }

    //写入游戏数据
    public void writeSlotData(int mode) {
        System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        int n = 0;
        int n2 = 0;

        if (saveBlob == null) {
            saveBlob = new byte[2946];
        }

        // Start of the slot's pair of halves; for slot 1 this is 982, and the second half starts
        // at 1473.
        int n3 = currentSlot * 2 * 491;

        // 每个存档位有两个半区，根据标记选择写入的半区
        if (flags[9 + currentSlot * 2] == 2) {
            n3 += 0;
        } else {
            n3 += 491;
        }


        // Mode 0 writes the live map, class, difficulty, progress and stage; any other mode
        // rewrites the summary cached in `slotBonuses`, in the order 5, 1, 2, 3, 4 (int), 6.
        if (mode == 0) {
            saveBlob[n3++] = (byte) gameState.mapId;
            saveBlob[n3++] = (byte) gameState.mapEntrance;
            saveBlob[n3++] = (byte) classIndex;     //职业
            saveBlob[n3++] = (byte) difficulty;        //难度
            StorageUtil.writeInt(saveBlob, n3, gameState.script.progress);        //剧情进度
            n3 += 4;
            saveBlob[n3++] = gameState.stage;
        } else {

            saveBlob[n3++] = (byte) slotBonuses[5 + currentSlot * 7];
            saveBlob[n3++] = (byte) slotBonuses[1 + currentSlot * 7];
            saveBlob[n3++] = (byte) slotBonuses[2 + currentSlot * 7];
            saveBlob[n3++] = (byte) slotBonuses[3 + currentSlot * 7];

            StorageUtil.writeInt(saveBlob, n3, slotBonuses[4 + currentSlot * 7]);
            n3 += 4;

            saveBlob[n3++] = (byte) slotBonuses[6 + currentSlot * 7];
        }
        // The 13 shared bytes, plus the 9-byte header, 420 entry bytes and 49 tail bytes, fill
        // exactly 491 bytes.
        saveBlob[n3++] = (byte) frameCounter;     //当前帧
        StorageUtil.writeInt(saveBlob, n3, coins);      //硬币数量
        n3 += 4;
        StorageUtil.writeInt(saveBlob, n3, gold);      //金币数量
        n3 += 4;
        // Called after coins and gold are serialized and before bonus, and only for mode 0.
        if (mode == 0) {
            resetTimer();
        }
        StorageUtil.writeInt(saveBlob, n3, bonus);      //奖励
        n3 += 4;




        for (int i = 0; i < bufferSize; ++i) {
            StorageUtil.writeInt(saveBlob, n3, entryIds[i]);
            n3 += 4;
            saveBlob[n3++] = (byte) entryFlags[i];
            StorageUtil.writeUShort(saveBlob, n3, entryValues[i]);
            n3 += 2;
        }


        for (int j = 0; j < 7; ++j) {
            StorageUtil.writeInt(saveBlob, n3, emptyMarks[j]);
            n3 += 4;
            saveBlob[n3++] = (byte) slotExp[j];
            StorageUtil.writeUShort(saveBlob, n3, slotGold[j]);
            n3 += 2;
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
        int n = 0;
        int n2 = 0;

        int n3 = 0;
        if (globalBuffer == null) {
            globalBuffer = new byte[8766];
        }

        // This method chooses its half from byte 8+2·slot but never flips it; the flip happens in
        // `writeSlotData` mode 0 or `writeSlotBytes`.
        int n4 = currentSlot * 2 * 1461;

        if (flags[8 + currentSlot * 2] == 2) {
            n4 += 0;
        } else {
            n4 += 1461;
        }
        // The fixed fields take 502 bytes and each shop entry takes 50 (1 + 1 + 4 + 44), so 502 +
        // inventorySize + 50·shopCount must stay within the 1461-byte half.
        StorageUtil.writeInt(globalBuffer, n4, gameState.history);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.autoTime);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.textSpeed);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.soundSetting);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, chapter);      // 章节
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.script.id);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.script.varCount);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.script.varStart);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.script.idStart);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.scriptIndex);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.templatePos);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.mainSetting);
        n4 += 4;
        StorageUtil.writeInt(globalBuffer, n4, gameState.extraSetting);
        n4 += 4;

        for (int i = 0; i < 3; ++i) {
            StorageUtil.writeInt(globalBuffer, n4, gameState.party[i]);
            n4 += 4;
        }

        for (int j = 0; j < 3; ++j) {
            StorageUtil.writeInt(globalBuffer, n4, gameState.partyPositions[j]);
            n4 += 4;
            globalBuffer[n4++] = (byte) gameState.partyRoles[j];
        }

        for (int k = 0; k < 15; ++k) {
            StorageUtil.writeInt(globalBuffer, n4, gameState.counters[k]);
            n4 += 4;
        }

        for (int l = 0; l < 22; ++l) {
            StorageUtil.writeInt(globalBuffer, n4, gameState.baseStats[l]);
            n4 += 4;
            StorageUtil.writeInt(globalBuffer, n4, gameState.growthStats[l]);
            n4 += 4;
            StorageUtil.writeInt(globalBuffer, n4, gameState.experience[l]);
            n4 += 4;
        }

        for (int l = 0; l < 10; ++l) {
            globalBuffer[n4] = gameState.relationFirst[l];
            globalBuffer[n4 + 1] = gameState.relationSecond[l];
            globalBuffer[n4 + 2] = gameState.relationThird[l];
            globalBuffer[n4 + 3] = gameState.relationFourth[l];
            n4 += 4;
        }

        // Variable-length blocks, so every later field's offset depends on `inventorySize` and
        // `shopCount`.
        System.arraycopy(gameState.inventory, 0, globalBuffer, n4, gameState.inventorySize);      //道具栏
        n4 += gameState.inventorySize;

        System.arraycopy(gameState.shopStates, 0, globalBuffer, n4, gameState.shopCount);
        n4 += gameState.shopCount;

        System.arraycopy(gameState.shopItems, 0, globalBuffer, n4, gameState.shopCount);
        n4 += gameState.shopCount;

        for (int i = 0; i < gameState.shopCount; ++i) {
            System.arraycopy(gameState.shopAttributes[i], 0, globalBuffer, n4, 4);
            n4 += 4;
            for (int j = 0; j < 11; ++j) {
                StorageUtil.writeInt(globalBuffer, n4, gameState.shopGrowth[i][j]);
                n4 += 4;
            }
        }

        for (int i = 0; i < 5; ++i) {
            globalBuffer[n4++] = gameState.skillSlots[i];
        }

        StorageUtil.writeInt(globalBuffer, n4, gameState.heroSkill);
        n4 += 4;

        globalBuffer[n4++] = gameState.menuRow;      //菜单位置
        globalBuffer[n4++] = gameState.menuColumn;      //菜单位置

        StorageUtil.writeInt(globalBuffer, n4, gameState.storyProgress);      //进度
        n4 += 4;

        globalBuffer[n4++] = gameState.rolePosFirst;      //角色位置
        globalBuffer[n4++] = gameState.rolePosSecond;      //角色位置
        globalBuffer[n4++] = gameState.rolePosThird;      //角色位置
        globalBuffer[n4++] = gameState.rolePosFourth;      //角色位置
        globalBuffer[n4++] = gameState.rolePosFifth;      //角色位置

        globalBuffer[n4++] = (byte) gameState.leaderId;      //角色编号
        globalBuffer[n4++] = (byte) gameState.followerId;      //角色编号
        StorageUtil.writeInt(globalBuffer, n4, gameState.hp);
        n4 += 4;

        globalBuffer[n4++] = (byte) gameState.controlMode;

        for (int i = 0; i < 6; ++i) {
            StorageUtil.writeUShort(globalBuffer, n4, gameState.teamIds[i]);
            n4 += 2;
        }

        for (int i = 0; i < 10; ++i) {
            StorageUtil.writeUShort(globalBuffer, n4, gameState.teamLevels[i]);
            n4 += 2;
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
        int n = 0;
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
        // Each existing slot is restored in mode 2, which fills only its `slotBonuses` summary,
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
        int n2 = 0;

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
        slotBonuses[0 + currentSlot * 7] = 0;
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
    public void restoreSlotFromFile(int n) {
        byte[] array = null;
        // Nothing is read, and no state changes, when `ResourceLoader` reports saving disabled.
        if (ResourceLoader.isSaveDisabled()) {
            return;
        }
        int n2 = 0;
        int n3 = 0;
        saveBlob = readSaveFile("2");

        // The half here depends on whether `currentSlot` is 0, not on the markers; for slot 2 that
        // gives 1964 + 491 = 2455.
        n3 = currentSlot * 2 * 491;
        if (currentSlot == 0) {
            n3 += 0;
        } else {
            n3 += 491;
        }

        // Mode 0 restores live game state and the timer; mode 1 restores the summary and
        // everything after it; mode 2 stops after the summary.
        if (n == 0) {
            gameState.mapId = saveBlob[n3++];
            gameState.mapEntrance = saveBlob[n3++];
            classIndex = saveBlob[n3++];
            difficulty = saveBlob[n3++];
            gameState.script.progress = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;

            gameState.stage = saveBlob[n3++];
        } else {
            slotBonuses[5 + currentSlot * 7] = saveBlob[n3++];
            slotBonuses[1 + currentSlot * 7] = saveBlob[n3++];
            slotBonuses[2 + currentSlot * 7] = saveBlob[n3++];
            slotBonuses[3 + currentSlot * 7] = saveBlob[n3++];

            slotBonuses[4 + currentSlot * 7] = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;

            slotBonuses[6 + currentSlot * 7] = saveBlob[n3++];

            slotBonuses[0 + currentSlot * 7] = 1;
            if (n == 2) {
                return;
            }
        }


        frameCounter = saveBlob[n3++];
        coins = StorageUtil.readInt(saveBlob, n3);
        n3 += 4;
        gold = StorageUtil.readInt(saveBlob, n3);
        n3 += 4;
        bonus = StorageUtil.readInt(saveBlob, n3);
        n3 += 4;

        for (int i = 0; i < bufferSize; ++i) {
            entryIds[i] = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;
            entryFlags[i] = saveBlob[n3++];
            entryValues[i] = StorageUtil.readUShort(saveBlob, n3);
            n3 += 2;
        }

        for (int i = 0; i < 7; ++i) {
            emptyMarks[i] = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;
            slotExp[i] = saveBlob[n3++];
            slotGold[i] = StorageUtil.readUShort(saveBlob, n3);
            n3 += 2;
        }

        if (n == 0) {
            restoreTimer();
        }
    }


    //读取存档
    public void restoreSlotFromStore(int n) {

        int n2 = 0;
        int n3 = 0;
        saveBlob = StorageUtil.loadRecord("zic2.s");

        // Same layout and mode rules as `restoreSlotFromFile`, but read from the stored record,
        // with the half chosen by the slot's marker.
        n3 = currentSlot * 2 * 491;
        // 写入后标记已切换，所以标记为1时数据在第一个半区
        if (flags[9 + currentSlot * 2] == 1) {
            n3 += 0;
        } else {
            n3 += 491;
        }

        if (n == 0) {
            gameState.mapId = saveBlob[n3++];
            gameState.mapEntrance = saveBlob[n3++];
            classIndex = saveBlob[n3++];
            difficulty = saveBlob[n3++];
            gameState.script.progress = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;

            gameState.stage = saveBlob[n3++];
        } else {
            slotBonuses[5 + currentSlot * 7] = saveBlob[n3++];
            slotBonuses[1 + currentSlot * 7] = saveBlob[n3++];
            slotBonuses[2 + currentSlot * 7] = saveBlob[n3++];
            slotBonuses[3 + currentSlot * 7] = saveBlob[n3++];

            slotBonuses[4 + currentSlot * 7] = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;

            slotBonuses[6 + currentSlot * 7] = saveBlob[n3++];

            slotBonuses[0 + currentSlot * 7] = 1;
            if (n == 2) {
                return;
            }
        }


        frameCounter = saveBlob[n3++];
        coins = StorageUtil.readInt(saveBlob, n3);
        n3 += 4;
        gold = StorageUtil.readInt(saveBlob, n3);
        n3 += 4;
        bonus = StorageUtil.readInt(saveBlob, n3);
        n3 += 4;




        for (int i = 0; i < bufferSize; ++i) {
            entryIds[i] = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;
            entryFlags[i] = saveBlob[n3++];
            entryValues[i] = StorageUtil.readUShort(saveBlob, n3);
            n3 += 2;
        }



        for (int i = 0; i < 7; ++i) {
            emptyMarks[i] = StorageUtil.readInt(saveBlob, n3);
            n3 += 4;
            slotExp[i] = saveBlob[n3++];
            slotGold[i] = StorageUtil.readUShort(saveBlob, n3);
            n3 += 2;
        }


        // The timer is restored only in mode 0, mirroring `writeSlotData`, which resets it only in
        // mode 0.
        if (n == 0) {
            restoreTimer();
        }
    }

}
