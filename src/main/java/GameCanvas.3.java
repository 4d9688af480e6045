/*
 * Loads game data from packed binary resources under /dat into shared tables, with a chunk code
 * choosing both the file and its record layout. loadData opens the resource through
 * ResourceLoader.openResource and seeks to a record, either by a fixed record size or through a
 * table of 4-byte offsets indexed by index. It decodes the bytes with ByteUtil and writes the
 * results into mapData, gameState or hintTexts. Some chunks depend on others: item description
 * chunks use the price and stat columns filled by chunk 5, and chunk 60 calls chunk 0 recursively
 * after shrinking the character tables to one entry. IOExceptions are printed and swallowed, and a
 * garbage collection is requested after every call.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    boolean running = false;
    int boxHeight;
    int cursor = 0;
    /**
     * Tip strings, replaced as a whole each time chunk 50 is loaded.
     */
    String[] hintTexts;
    String[] slotNames = {"slot 1", "slot 2", "slot 3"};
    static boolean enabled = false;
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
    int bgIndex;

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
            byte[] buf16 = new byte[4];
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
                in.read(buf16, 0, 4);
                in.skip(ByteUtil.toInt(buf16, 0));
                in.read(buf16, 0, 1);
                // The length byte is a signed Java byte, so a name decodes only if it is 0..127
                // bytes long.
                byte[] tmp1 = new byte[buf16[0]];
                in.read(tmp1, 0, buf16[0]);
                try {
                    // If decoding fails, the slot keeps its previous name.
                    mapData.names[slot] = new String(tmp1, "UTF-8");
                }catch(Exception e){}
                // stats[slot] must already hold at least 10 bytes; chunk 60 allocates it before
                // calling this case.
                in.read(mapData.stats[slot], 0, 10);
                byte[] buf9 = null;
                // The 12 bytes are split into three ints at offsets 0, 4 and 8.
                buf9 = new byte[12];
                in.read(buf9, 0, 12);
                mapData.valuesA[slot] = ByteUtil.toInt(buf9, 0);
                mapData.valuesB[slot] = ByteUtil.toInt(buf9, 4);
                mapData.valuesC[slot] = ByteUtil.toInt(buf9, 8);
                break;
            // Fixed 10-byte growth records: 6 stat bytes followed by one 4-byte int. For example,
            // index 2 starts at byte 20.
            case 1:
                in = ResourceLoader.openResource(getClass(), "/dat/cha.gnr");
                in.skip(10 * index);
                in.read(mapData.growthStats[slot], 0, 6);
                in.read(buf16, 0, 4);
                mapData.growthValues[slot] = ByteUtil.toInt(buf16, 0);
                break;
            case 3:
                in = (ResourceLoader.openResource(getClass(), "/dat/anief.gaf"));
                // Two header bytes: byte 0 is the sprite count and byte 1 is the number of sprite
                // rows.
                in.read(buf16, 0, 2);
                
                // Only the outer arrays are allocated here; each row is left null for later
                // filling.
                gameState.sprites = new Image[buf16[1]][];
                mapData.rowsA = new byte[buf16[1]][];
                mapData.rowsB = new byte[buf16[1]][];
                mapData.rowsC = new byte[buf16[1]][];
                mapData.rowsD = new byte[buf16[1]][];
                gameState.spriteCount = buf16[0];
                gameState.spriteFlags = new byte[buf16[0]];
                in.read(gameState.spriteFlags, 0, buf16[0]);
                break;
            // The item file starts with a 4-byte count, followed by column-wise data. That is two
            // int columns (values, then prices), then one byte column each for attack, defense,
            // type and level, so the whole table must be read in this order.
            case 5:
                in = ResourceLoader.openResource(getClass(), "/dat/item.git");
                in.read(buf16, 0, 4);
                int itemCount = ByteUtil.toInt(buf16, 0);
                mapData.itemCount = itemCount;
                mapData.itemValues = new int[itemCount];
                mapData.prices = new int[itemCount];
                mapData.attackBytes = new byte[itemCount];
                mapData.defenseBytes = new byte[itemCount];
                mapData.types = new byte[itemCount];
                mapData.levelBytes = new byte[itemCount];
                // Sized for one int column and reused for both int columns.
                byte[] itemBuf = new byte[itemCount * 4];
                in.read(itemBuf, 0, itemCount * 4);
                int itemPos = 0;
                for (int n = 0; n < itemCount; n++) {
                    mapData.itemValues[n] = ByteUtil.toInt(itemBuf, itemPos);
                    itemPos += 4;
                }
                in.read(itemBuf, 0, itemCount * 4);
                itemPos = 0;
                for (int n = 0; n < itemCount; n++) {
                    mapData.prices[n] = ByteUtil.toInt(itemBuf, itemPos);
                    itemPos += 4;
                    // Negative prices are clamped to 1, so displayed prices, including the
                    // quadrupled chunk 20 price, never come out negative.
                    if (mapData.prices[n] < 0) {
                        mapData.prices[n] = 1;
                    }
                }
                in.read(mapData.attackBytes, 0, itemCount);
                in.read(mapData.defenseBytes, 0, itemCount);
                in.read(mapData.types, 0, itemCount);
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
                in.read(buf16, 0, 4);
                in.skip(ByteUtil.toInt(buf16, 0));
                // Each text record starts with a length-prefixed title, which is kept in tBuf.
                in.read(buf16, 0, 1);
                byte[] tBuf = new byte[buf16[0]];
                in.read(tBuf, 0, buf16[0]);
                // Chunk 14 stores only a title, at most 24 bytes long, into textStore.texts[aux]
                // and leaves the switch before any lines are read.
                if (chunk == 14) {
                    gameState.textStore.texts[aux] = null;
                    int nonPrintableCount = 0;
                    int len = 24;
                    int checkLen;
                    // Titles shorter than 24 bytes are stored whole.
                    if (tBuf.length < len) {
                        try {
                            gameState.textStore.texts[aux] = new String(tBuf, "UTF-8");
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
                    for (; checkLen < len && (tBuf[checkLen] < 32 || tBuf[checkLen] > 126); checkLen++) {
                        nonPrintableCount++;
                    }
                    if (nonPrintableCount % 2 == 1) {
                        len--;
                    }
                    byte[] tmpBuf2 = new byte[len];
                    System.arraycopy(tBuf, 0, tmpBuf2, 0, len);
                    try {
                        gameState.textStore.texts[aux] = new String(tmpBuf2, "UTF-8");
                    } catch (Exception e) {
                        System.out.println("error" + "error" + "error" + "111111111111");
                    }
                    break;
                }
                // Drops the previous line list before the new one is built.
                mapData.lines = null;
                // The line count byte follows the title; like other length bytes, it is read as
                // signed.
                in.read(buf16, 0, 1);
                int lCnt = buf16[0];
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
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append("").append(ByteUtil.toUnsigned(mapData.attackBytes[index])).append("\n").append(ByteUtil.toUnsigned(mapData.defenseBytes[index])).toString();
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append(" +").append(mapData.scaledValue(mapData.types[index], slot)).toString();
                        } else if (mapData.header[2] == 8) {
                            mapData.lines[0 + offset] = mapData.typeNames[mapData.header[2]];
                            mapData.lines[1 + offset] = "\u041f\u0440\u043e\u0447\u043d:";
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append("").append(ByteUtil.toUnsigned(mapData.attackBytes[index])).toString();
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append(" +").append(mapData.bonusFor(mapData.types[index], slot)).toString();
                        } else {
                            mapData.lines[0 + offset] = mapData.typeNames[mapData.header[2]];
                            mapData.lines[1 + offset] = "\u0417\u0430\u0449\u0438\u0442\u0430:";
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append("").append(ByteUtil.toUnsigned(mapData.attackBytes[index])).toString();
                            mapData.lines[1 + offset] = new StringBuffer().append(mapData.lines[1 + offset]).append(" +").append(mapData.bonusFor(mapData.types[index], slot)).toString();
                        }
                        // Appended after the branch, so the level is added to the first computed
                        // line in all three cases.
                        mapData.lines[0 + offset] = new StringBuffer().append(mapData.lines[0 + offset]).append("  Lv ").append(mapData.levelBytes[index]).toString();
                        // Here slot is shown as the class number.
                        mapData.lines[2 + offset] = new StringBuffer().append("\u041a\u043b\u0430\u0441\u0441 : ").append(slot).toString();
                        mapData.lines[3 + offset] = "";
                        // Type codes 0..4 append a label; any other type leaves this line empty
                        // before the bonus below.
                        switch (mapData.types[index]) {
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
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0421\u0418\u041b +").append(mapData.levelBonus(mapData.types[index], aux % 100)).toString();
                                    break;
                                case 1:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0422\u0415\u041b +").append(mapData.levelBonus(mapData.types[index], aux % 100)).toString();
                                    break;
                                case 2:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u041b\u041e\u0412 +").append(mapData.levelBonus(mapData.types[index], aux % 100)).toString();
                                    break;
                                case 3:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0414\u0423\u0425 +").append(mapData.levelBonus(mapData.types[index], aux % 100)).toString();
                                    break;
                                case 4:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("\u0423\u0414\u0427 +").append(mapData.levelBonus(mapData.types[index], aux % 100)).toString();
                                    break;
                                case 5:
                                    mapData.lines[3 + offset] = new StringBuffer().append(mapData.lines[3 + offset]).append("IQ +").append(mapData.levelBonus(mapData.types[index], aux % 100)).toString();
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
                    mapData.text = new String(tBuf, "UTF-8");
                } catch (Exception e) {
                }
                // Reads exactly lCnt length-prefixed strings into lines, starting at startIdx,
                // since each layout sets lineCount to lCnt + startIdx. A failed decode leaves its
                // entry null.
                for (int i = startIdx; i < mapData.lineCount; i++) {
                    in.read(buf16, 0, 1);
                    byte[] tBuf2 = new byte[buf16[0]];
                    in.read(tBuf2, 0, buf16[0]);
                    try {
                        mapData.lines[i] = new String(tBuf2, "UTF-8");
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
                // The minimap info lines become the menu. menuLines is assigned the same array
                // object as mapData.lines, and menuCount equals lCnt because startIdx is 0 here.
                if (chunk == 26) {
                    gameState.menuLines = new String[mapData.lineCount];
                    gameState.menuCount = mapData.lineCount - startIdx;
                    gameState.menuLines = mapData.lines;
                    for (int idx = 0; idx < gameState.menuCount; idx++) {
                        if (gameState.menuCount - 1 == idx) {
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
                byte[] octBuf = new byte[2];
                in.read(octBuf, 0, 2);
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
                    loadData(0, ByteUtil.toUnsignedShort(octBuf, ii * 2), ii, 0);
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
                in.read(gameState.header, 0, 4);
                byte[] statBuf2 = new byte[44];
                in.read(statBuf2, 0, statBuf2.length);
                int pos = statBuf2.length - 4;
                pos = 0;
                for (int i2 = 0; i2 < 11; i2++) {
                    gameState.questStats[i2] = ByteUtil.toInt(statBuf2, pos);
                    pos += 4;
                }
            break;
            case 18:
                // Same 48-byte layout, read from quest(slot + 2).gqt into per-slot arrays, so slot
                // 0 reads quest2.gqt. questHeaders[slot] must already hold at least 4 bytes.
                String fName = "/dat/quest" + (slot + 2) + ".gqt";
                in = (ResourceLoader.openResource(getClass(), fName));
                in.skip(index * 48);
                in.read(gameState.questHeaders[slot], 0, 4);
                byte[] b2 = new byte[44];
                in.read(b2, 0, b2.length);
                int l = b2.length - 4;
                l = 0;
                for (int i3 = 0; i3 < 11; i3++) {
                    gameState.questValues[slot][i3] = ByteUtil.toInt(b2, l);
                    l += 4;
                }
            break;
            // quest1.gqt holds a count byte, then every 4-byte id record, then every 44-byte block
            // of 11 ints, so ids and stats are read in two passes. All completion flags are reset
            // to 0.
            case 17:
                in = (ResourceLoader.openResource(getClass(), "/dat/quest1.gqt"));
                in.read(buf16, 0, 1);

                gameState.questCount = buf16[0];
                gameState.questDone = new byte[buf16[0]];
                gameState.questIds = new byte[buf16[0]][4];
                gameState.questStatsAll = new int[buf16[0]][11];
                for (int nn = 0; nn < gameState.questCount; nn++) {
                	gameState.questDone[nn] = 0;
                    in.read(gameState.questIds[nn], 0, 4);
                }
                for (int nn = 0; nn < gameState.questCount; nn++) {
                    byte[] sBuf4 = new byte[44];
                    in.read(sBuf4, 0, sBuf4.length);
                    int p = 0;
                    for (int p2 = 0; p2 < 11; p2++) {
                    	gameState.questStatsAll[nn][p2] = ByteUtil.toInt(sBuf4, p);
                        p += 4;
                    }
                }
            break;
            // Scenario records are found through the offset table. The 3-byte header gives a type,
            // a sub id and an event count.
            case 19:
                in = ResourceLoader.openResource(getClass(), "/dat/scenario.gsn");
                in.skip(index * 4);
                in.read(buf16, 0, 4);
                in.skip(ByteUtil.toInt(buf16, 0));
                in.read(buf16, 0, 3);
                boolean found = false;
                // A record is considered only when its sub id is non-negative, except that record
                // 0 is always considered.
                if (buf16[1] >= 0 || index == 0) {
                    // Type 0 applies when the sub id is negative or equals areaId. It then writes
                    // -27 - index into the first empty one of five slots, unless aux is 1; for
                    // example, index 3 writes -30. found becomes true even when no slot was free
                    // or aux is 1.
                    if (buf16[0] == 0) {
                        if (buf16[1] <= -1 || gameState.areaId == buf16[1]) {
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
                                if(gameState.typeIds[j] == buf16[0] && buf16[1] > -1){
                                    if(gameState.subIds[j] == buf16[1]){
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
                    gameState.scenario.count = buf16[2];
                    gameState.scenario.kinds = new byte[buf16[2]];
                    gameState.scenario.values = new int[buf16[2]];
                    gameState.scenario.flagA = new byte[buf16[2]];
                    gameState.scenario.flagB = new byte[buf16[2]];
                    gameState.scenario.flagC = new byte[buf16[2]];
                    for (int j2 = 0; j2 < gameState.scenario.count; j2++) {
                        byte[] buf8 = new byte[8];
                        in.read(buf8, 0, buf8.length);
                        int pos1 = 0;
                        gameState.scenario.kinds[j2] = buf8[pos1];
                        pos1++;
                        gameState.scenario.values[j2] = ByteUtil.toInt(buf8, pos1);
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
                in.read(buf16, 0, 4);
                int cnt = ByteUtil.toInt(buf16, 0);
                hintTexts = new String[cnt];
                for (int i4 = 0; i4 < cnt; i4++) {
                    in.read(buf16, 0, 1);
                    byte[] buf12 = new byte[buf16[0]];
                    in.read(buf12, 0, buf16[0]);
                    try {
                        hintTexts[i4] = new String(buf12, "UTF-8");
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
                byte[] sh3Bytes2 = new byte[60];
                in.read(sh3Bytes2, 0, sh3Bytes2.length);
                for (int c3 = 0; c3 < 10; c3++) {
                	gameState.shopIds[c3] = ByteUtil.toUnsignedShort(sh3Bytes2, c3 * 3 * 2);
                	gameState.shopPrices[c3] = ByteUtil.toUnsignedShort(sh3Bytes2, (c3 * 3 * 2) + 2);
                	gameState.shopStocks[c3] = ByteUtil.toUnsignedShort(sh3Bytes2, (c3 * 3 * 2) + 2 + 2);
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
}
