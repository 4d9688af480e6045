/*
 * GameCanvas restores a saved game from one in-memory byte buffer into the shared ResourceLoader
 * state, builds filtered and compacted menu lists from the kinds table in DataTables, and draws a
 * progress bar, icons and save-slot or class panels. buffer8 holds every slot's record, and
 * currentSlot and flags pick which copy is read. The loaders only read: buffer8 must already be
 * filled, and the gameState arrays and counts must already be sized before either read method
 * runs. The drawing methods rely on centerX, centerY, layoutWidth and layoutHeight, and on the
 * image arrays, being set first. The menu builder rewrites cropIds, menuFlags, menuCounts and
 * menuSize as one parallel set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
    boolean running = false;
    int lastTick;
    int cursor = 0;
    /**
     * Length that allocBuffers gives each of the three entry arrays; change it before calling
     * allocBuffers for it to take effect.
     */
    int bufferSize = 60;
    int classIndex = 0;
    int difficulty = -1;
    int currentSlot;
    int[] entryIds;
    int[] entryFlags;
    int[] entryValues;
    /**
     * Seven ints per save slot, read by drawSlotPanel at slot * 7 + field, so three slots need at
     * least 21 entries.
     */
    int[] slotBonuses;
    /**
     * cropIds, menuFlags and menuCounts are parallel arrays of length menuSize; a cropIds entry of
     * -1 marks a hidden or blank place.
     */
    int[] cropIds;
    int[] menuFlags;
    int[] menuCounts;
    /**
     * Stays null until allocSlotBuffers runs; that method tests only this field to decide whether
     * to allocate all three slot arrays.
     */
    int[] emptyMarks = null;
    int[] slotExp;
    int[] slotGold;
    int menuSize;
    String[] hintTexts;
    /**
     * drawHud reads hintTexts[hintIndex] and hintTexts[hintIndex + 1], so hintTexts needs at least
     * hintIndex + 2 entries whenever hints are shown.
     */
    int hintIndex = 0;
    String[] classNames = { "\u0412\u043e\u0438\u043d", "\u041c\u0430\u0433", "\u041e\u0445\u043e\u0442\u043d\u0438\u043a" };
    String[] slotNames = { "slot 1", "slot 2", "slot 3" };
    String[] progressLabels = { "\u041f\u0440\u043e\u0445\u043e\u0436\u0434:" };
    byte mode2 = (byte)0;
    Image[] uiImages;
    int centerX;
    int centerY;
    int layoutWidth;
    int layoutHeight;
    /**
     * drawHud draws hint lines only while this equals 9; the default of -1 shows none.
     */
    int pendingAction = -1;
    int frameDelay = 100;
    /**
     * Bytes 8, 10 and 12 select the copy that readActiveSlotData loads for slots 0, 1 and 2, so
     * all three fit inside these 14 entries.
     */
    byte[] flags = new byte[14];
    MenuScreen board;
    ResourceLoader gameState;
    DataTables mapData;
    int tickCounter;
    int chapter;
    byte[] dataA;
    byte[] dataB;
    byte[] dataC;
    byte[] dataD;
    /**
     * 8766 bytes is exactly 3 slots times 2 copies times 1461 bytes, so the last copy, slot 2's
     * second one, ends at the buffer's final byte.
     */
    byte[] buffer8 = new byte[8766];

    // Each save slot holds two copies of 1461 bytes; the first slot reads its first copy, the others their second.
    public void readSlotData() {
        int count = 0;
        int index = 0;
        int value = 0;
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
        this.gameState.posX = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.posY = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.mapId = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.facing = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        // chapter is kept on the canvas itself, not in gameState, but it still occupies its own 4
        // bytes in the record.
        this.chapter = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.health = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.maxHealth = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.mana = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.maxMana = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.gold = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.experience = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.nextLevelExp = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.level = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        for (int i = 0; i < 3; i++) {
            this.gameState.stats[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++) {
            this.gameState.spellIds[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
            // A spell level is a single byte, so each spell entry takes 5 bytes and the three
            // together take 15.
            this.gameState.spellLevels[i] = this.buffer8[offset++];
        }
        for (int i = 0; i < 15; i++) {
            this.gameState.skillPoints[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
        }
        // Each item place is three ints, 12 bytes, so the 22 places use 264 bytes.
        for (int i = 0; i < 22; i++) {
            this.gameState.itemIds[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
            this.gameState.itemCounts[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
            this.gameState.itemCharges[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
        }
        // Reset first, because the loop below only increments. Without it, the count from an
        // earlier load would carry over.
        this.gameState.partySize = 0;
        for (int i = 0; i < 10; i++) {
            // Each party place is 4 signed bytes. A partyIds value that is not above -1 marks the
            // place as empty, so partySize counts occupied places even when gaps lie between them.
            this.gameState.partyClasses[i] = this.buffer8[offset];
            this.gameState.partyIds[i] = this.buffer8[offset + 1];
            if (this.gameState.partyIds[i] > -1) {
                this.gameState.partySize++;
            }
            this.gameState.partyLevels[i] = this.buffer8[offset + 2];
            this.gameState.partyStates[i] = this.buffer8[offset + 3];
            offset += 4;
        }
        // From here the lengths come from gameState.visitedCount and unitCount, which must already
        // match the stored record. The fixed fields total 502 bytes, and each unit adds 50 (type,
        // owner, 4 flag bytes, 11 ints), so the copy stays inside its 1461 bytes only while
        // visitedCount + 50 * unitCount <= 959.
        System.arraycopy(this.buffer8, offset, this.gameState.visitedFlags, 0, this.gameState.visitedCount);
        offset += this.gameState.visitedCount;
        System.arraycopy(this.buffer8, offset, this.gameState.unitTypes, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        System.arraycopy(this.buffer8, offset, this.gameState.unitOwners, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        for (int unit = 0; unit < this.gameState.unitCount; unit++) {
            // Each unitFlags row needs at least 4 entries and each unitStats row at least 11, or
            // the copy and the stores go out of bounds.
            System.arraycopy(this.buffer8, offset, this.gameState.unitFlags[unit], 0, 4);
            offset += 4;
            for (int stat = 0; stat < 11; stat++) {
                this.gameState.unitStats[unit][stat] = ByteUtil.readInt(this.buffer8, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++) {
            this.gameState.keyItems[i] = this.buffer8[offset++];
        }
        // questId is a full int, while storyAct and storyScene that follow are single bytes.
        this.gameState.questId = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.storyAct = this.buffer8[offset++];
        this.gameState.storyScene = this.buffer8[offset++];
        this.gameState.playSeconds = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.questFlag = this.buffer8[offset++];
        this.gameState.eventFlag = this.buffer8[offset++];
        this.gameState.bossFlag = this.buffer8[offset++];
        this.gameState.shopFlag = this.buffer8[offset++];
        this.gameState.portalFlag = this.buffer8[offset++];
        this.gameState.innFlag = this.buffer8[offset++];
        this.gameState.guildFlag = this.buffer8[offset++];
        // totalKills is an int between the single-byte flags and the single-byte mountType, so its
        // width must not be confused with its neighbours'.
        this.gameState.totalKills = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.mountType = this.buffer8[offset++];
        for (int i = 0; i < 6; i++) {
            // Equipment and hotkeys are 2-byte values; these 16 shorts add the last 32 bytes of
            // the 502 fixed bytes.
            this.gameState.equipment[i] = ByteUtil.readShort(this.buffer8, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++) {
            this.gameState.hotkeys[i] = ByteUtil.readShort(this.buffer8, offset);
            offset += 2;
        }
    }

    // Same as readSlotData, but the copy is chosen by the slot's flag.
    public void readActiveSlotData() {
        int count = 0;
        int index = 0;
        int value = 0;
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
        this.gameState.posX = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.posY = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.mapId = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.facing = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.chapter = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.health = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.maxHealth = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.mana = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.hero.maxMana = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.gold = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.experience = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.nextLevelExp = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.level = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        for (int i = 0; i < 3; i++) {
            this.gameState.stats[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++) {
            this.gameState.spellIds[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
            this.gameState.spellLevels[i] = this.buffer8[offset++];
        }
        for (int i = 0; i < 15; i++) {
            this.gameState.skillPoints[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
        }
        for (int i = 0; i < 22; i++) {
            this.gameState.itemIds[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
            this.gameState.itemCounts[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
            this.gameState.itemCharges[i] = ByteUtil.readInt(this.buffer8, offset);
            offset += 4;
        }
        this.gameState.partySize = 0;
        for (int i = 0; i < 10; i++) {
            this.gameState.partyClasses[i] = this.buffer8[offset];
            this.gameState.partyIds[i] = this.buffer8[offset + 1];
            if (this.gameState.partyIds[i] > -1) {
                this.gameState.partySize++;
            }
            this.gameState.partyLevels[i] = this.buffer8[offset + 2];
            this.gameState.partyStates[i] = this.buffer8[offset + 3];
            offset += 4;
        }
        System.arraycopy(this.buffer8, offset, this.gameState.visitedFlags, 0, this.gameState.visitedCount);
        offset += this.gameState.visitedCount;
        System.arraycopy(this.buffer8, offset, this.gameState.unitTypes, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        System.arraycopy(this.buffer8, offset, this.gameState.unitOwners, 0, this.gameState.unitCount);
        offset += this.gameState.unitCount;
        for (int unit = 0; unit < this.gameState.unitCount; unit++) {
            System.arraycopy(this.buffer8, offset, this.gameState.unitFlags[unit], 0, 4);
            offset += 4;
            for (int stat = 0; stat < 11; stat++) {
                this.gameState.unitStats[unit][stat] = ByteUtil.readInt(this.buffer8, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++) {
            this.gameState.keyItems[i] = this.buffer8[offset++];
        }
        this.gameState.questId = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.storyAct = this.buffer8[offset++];
        this.gameState.storyScene = this.buffer8[offset++];
        this.gameState.playSeconds = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.questFlag = this.buffer8[offset++];
        this.gameState.eventFlag = this.buffer8[offset++];
        this.gameState.bossFlag = this.buffer8[offset++];
        this.gameState.shopFlag = this.buffer8[offset++];
        this.gameState.portalFlag = this.buffer8[offset++];
        this.gameState.innFlag = this.buffer8[offset++];
        this.gameState.guildFlag = this.buffer8[offset++];
        this.gameState.totalKills = ByteUtil.readInt(this.buffer8, offset);
        offset += 4;
        this.gameState.mountType = this.buffer8[offset++];
        for (int i = 0; i < 6; i++) {
            this.gameState.equipment[i] = ByteUtil.readShort(this.buffer8, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++) {
            this.gameState.hotkeys[i] = ByteUtil.readShort(this.buffer8, offset);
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
        if (this.emptyMarks == null) {
            this.emptyMarks = new int[7];
            this.slotExp = new int[7];
            this.slotGold = new int[7];
        }

    }

    public void freeSlotBuffers() {
        this.emptyMarks = null;
        this.slotExp = null;
        this.slotGold = null;
    }

    // Fills the entry list for a group, hiding entries whose kind is not allowed,
    // then copies a fixed selection of them into a shorter list.
    public void buildMenuItems(int group, boolean showPrimary, boolean showSecondary) {
        int count = 0;
        int value = 0;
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
                        // Ids 3 to 48 fill places 0 to 45, and each id also indexes mapData.kinds.
                        this.cropIds[index] = 3 + index;
                        kind = this.mapData.kinds[this.cropIds[index]];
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

                        kind = this.mapData.kinds[this.cropIds[index]];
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

                        kind = this.mapData.kinds[this.cropIds[index]];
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
                        kind = this.mapData.kinds[this.cropIds[index]];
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

    public void drawHud(int percent) {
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
        // The hint lines appear only while pendingAction is 9 and hintIndex is 0 to 39, and each
        // shows two consecutive hint strings.
        if (this.hintIndex >= 0 && this.hintIndex < 40 && this.pendingAction == 9) {
            this.drawText(this.hintTexts[this.hintIndex], 0, this.centerY + 10 + 3, 16777215);
            this.drawText(this.hintTexts[this.hintIndex + 1], 0, this.centerY + 23 + 10, 16777215);
        }

    }

    public void drawIcon(int icon, int x, int y) {
        int sheet = 0;
        // Icons 0 to 2 come from uiImages[0] and higher icons from uiImages[1]. The four per-icon
        // values from dataA to dataD, indexed by icon, are passed on to drawImageClipped.
        if (icon > 2) {
            sheet = 1;
        }

        this.drawImageClipped(this.uiImages[sheet], x, y, this.dataA[icon], this.dataB[icon], this.dataC[icon], this.dataD[icon]);
    }

    // Each slot uses 7 entries in slotBonuses: used flag, portrait, class, doctrine, level, status, progress.
    public void drawSlotPanel(int slot) {
        int offsetX = 0;
        // Centres a 116 by 138 panel. For example, a 176 by 208 layout gives panelX 30 and panelY
        // 35.
        int panelX = (this.layoutWidth - 116) / 2;
        int panelY = (this.layoutHeight - 138) / 2;
        // A slot of -1 draws the class-choice panel for classIndex. Any other value draws that
        // save slot's summary below its name.
        if (slot > -1) {
            this.drawText(this.slotNames[slot], 1, panelY + 105 + 35, 16303638);
            // Only a used flag of exactly 1 shows details; any other value shows the empty label.
            if (this.slotBonuses[0 + slot * 7] == 1) {
                // The portrait comes from board.sprites[0] at 8 plus the stored portrait value,
                // centred horizontally on centerX.
                this.drawImageOffset(this.board.sprites[0][8 + this.slotBonuses[1 + slot * 7]], this.centerX - this.board.sprites[0][8 + this.slotBonuses[1 + slot * 7]].getWidth() / 2, panelY + 30 - 2);
                if (this.slotBonuses[2 + slot * 7] == 0) {
                    // The stored class value indexes classNames, which has three entries, so it
                    // must be 0 to 2.
                    this.drawText(this.classNames[this.slotBonuses[2 + slot * 7]] + "  LV " + this.slotBonuses[4 + slot * 7], 1, panelY + 42 + 8, 13024908);
                } else {
                    this.drawText(this.classNames[this.slotBonuses[2 + slot * 7]] + "  LV " + this.slotBonuses[4 + slot * 7], 1, panelY + 42 + 8, 13024908);
                }

                // A doctrine of -1 or lower shows a fixed label instead of a doctrine name.
                if (this.slotBonuses[3 + slot * 7] > -1) {
                    this.drawText(this.doctrineNames[this.slotBonuses[3 + slot * 7]], 1, panelY + 57 + 13, 13024908);
                } else {
                    this.drawText("\u0421\u0422\u0410\u0422\u0423\u0421", 1, panelY + 57 + 13, 13024908);
                }

                // Status is capped at 20 before indexing, and the line is drawn only when the raw
                // value is at least 1, so rankNames is read at 0 to 19.
                int rank = this.slotBonuses[5 + slot * 7];
                if (rank > 20) {
                    rank = 20;
                }

                if (this.slotBonuses[5 + slot * 7] - 1 > -1) {
                    this.drawText("\u0421\u0442\u0430\u0442\u0443\u0441: " + this.rankNames[rank - 1], 1, panelY + 72 + 18, 13024908);
                }

                // Progress is stored value * 100 / 13 with integer division, floored at 0 but not
                // capped. For example, 6 shows 46 and 13 shows 100.
                this.drawText(this.progressLabels[0] + (this.slotBonuses[6 + slot * 7] * 100 / 13 < 0 ? 0 : this.slotBonuses[6 + slot * 7] * 100 / 13) + "%", 1, panelY + 87 + 23, 13024908);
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
}
