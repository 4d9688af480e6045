/*
 * Starts new games from the title and checks the state that each stage leaves. slotScreen opens
 * the title's first entry, and newGame goes through the intro talk (talkKind -2), the class choice
 * in canvasState 9 and the first map's opening talk until the loader's phase is 1. MenuTest,
 * PlayTest, SaveTest and ShopTest build on newGame, so its asserts guard every later test. The
 * overload that takes an Emulator lets SaveTest write records first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * From the title's "Игра" through the intro and the class choice to play on the first map.
 */
public class NewGameTest {
    static Emulator slotScreen() throws Exception {
        Emulator e = StartTest.openEntry(0);
        assertEquals(0, e.game.menuScreen.subState);
        return e;
    }

    /**
     * Intro dialogue, class choice (the given number of steps right) and the first map's event.
     */
    static Emulator newGame(int classSteps) throws Exception {
        return newGame(slotScreen(), classSteps);
    }

    static Emulator newGame(Emulator e, int classSteps) throws Exception {
        // Fire on the empty slot starts the intro talk; three more fires end it, leaving
        // canvasState 9 and phase 0 for the class choice.
        e.key(-5);
        assertTrue(e.game.talkShown);
        assertEquals(-2, e.game.talkKind);
        for (int i = 0; i < 3; i++) {
            e.key(-5);
        }
        assertFalse(e.game.talkShown);
        assertEquals(9, e.game.canvasState);
        ResourceLoader w = e.game.gameState;
        assertEquals(0, w.phase);
        // Each right press moves one class; fire picks it, and settle waits for map 184, where
        // phase 3 shows talk 97 with speaker 4 named.
        for (int i = 0; i < classSteps; i++) {
            e.key(-4);
        }
        e.key(-5);
        e.settle();
        assertEquals(184, e.game.chapter);
        assertEquals(3, w.phase);
        assertTrue(e.game.talkShown);
        assertEquals(97, w.dialog.index);
        assertNotNull(e.game.speakerNames[4]);
        for (int i = 0; i < 3; i++) {
            e.key(-5);
        }
        assertFalse(e.game.talkShown);
        // Two frames after the talk ends, phase reaches 1, the state that the other tests play
        // from.
        e.steps(2);
        assertEquals(1, w.phase);
        return e;
    }

    @Test
    public void newGameInAnEmptySlotReachesPlayOnTheFirstMap() throws Exception {
        Emulator e = newGame(1);
        ResourceLoader w = e.game.gameState;
        // One step right gives class 1, whose start values are pinned: stats[12] 5, tile (7, 10),
        // 500 coins, item 3 in bag entry 0, level 1 and no saved slot.
        assertEquals(1, e.game.classIndex);
        assertEquals(5, w.stats[12]);
        assertEquals(7, w.posX);
        assertEquals(10, w.posY);
        assertEquals(500, e.game.coins);
        assertEquals(3, e.game.entryIds[0]);
        assertEquals(1, w.hero.level);
        assertEquals("設定", e.game.leftLabel);
        assertFalse(e.game.hasAnySlot());
    }

    @Test
    public void startSavesLeaveTheOtherSlotsSavesAsTheyWere() throws Exception {
        Emulator e = slotScreen();
        // zic2.s holds three slots of 982 bytes (2946) and zic1.s three of 2922 (8766); the
        // markers go halfway into slot 1 of each, at 982 + 491 + 10 and 2922 + 1461 + 16.
        byte[] blob = new byte[2946];
        blob[982 + 491 + 10] = 7;
        StorageUtil.saveRecord("zic2.s", blob, 0, blob.length);
        byte[] global = new byte[8766];
        global[2922 + 1461 + 16] = 9;
        StorageUtil.saveRecord("zic1.s", global, 0, global.length);
        // Fire, '#' to skip the intro, and fire on the first class start slot 0; the buffers
        // loaded for it must still carry slot 1's markers.
        e.key(-5);
        e.key(35);
        e.key(-5);
        e.settle();
        assertEquals(7, e.game.saveBlob[982 + 491 + 10]);
        assertEquals(9, e.game.globalBuffer[2922 + 1461 + 16]);
        assertEquals(500, e.game.coins);
    }

    @Test
    public void classChoiceWrapsAndCancelReturnsToTitle() throws Exception {
        Emulator e = slotScreen();
        e.key(-5);
        e.key(35);
        assertEquals(9, e.game.canvasState);
        // Left from class 0 wraps to 2 and '6' from 2 wraps back to 0; the right soft key cancels
        // to the title, canvasState 4.
        e.key(-3);
        assertEquals(2, e.game.classIndex);
        e.key(54);
        assertEquals(0, e.game.classIndex);
        e.key(-7);
        assertEquals(4, e.game.canvasState);
        assertTrue(e.game.menuScreen.menuOpen);
    }

    @Test
    public void occupiedSlotAsksBeforeANewGame() throws Exception {
        Emulator e = slotScreen();
        // With flags[8] at 1 the slot counts as used, so fire first asks with choice 2; fire on
        // that answer stays on the slot screen, while left switches to choice 1 and fire then
        // starts the intro.
        e.game.flags[8] = 1;
        e.key(-5);
        assertEquals(2, e.game.choice);
        assertEquals("Желаете", e.game.dialogText[0]);
        e.key(-5);
        assertEquals(-1, e.game.choice);
        assertFalse(e.game.talkShown);
        assertEquals(0, e.game.menuScreen.subState);
        e.key(-5);
        e.key(-3);
        assertEquals(1, e.game.choice);
        e.key(-5);
        assertTrue(e.game.talkShown);
        assertEquals(-2, e.game.talkKind);
    }

    @Test
    public void dialogueAdvancesTwoLinesAndHashEndsIt() throws Exception {
        Emulator e = slotScreen();
        e.key(-5);
        assertEquals(0, e.game.battleTurn);
        // '5' moves battleTurn from 0 to 1 and battleMode stays 0; '#' then ends the whole talk at
        // once.
        e.key(53);
        assertEquals(1, e.game.battleTurn);
        assertEquals(0, e.game.battleMode);
        e.key(35);
        assertFalse(e.game.talkShown);
        assertEquals(9, e.game.canvasState);
    }

    @Test
    public void introSceneSkipsASpriteWithoutAnImage() throws Exception {
        Emulator e = slotScreen();
        e.key(-5);
        MenuScreen m = e.game.menuScreen;
        // Frames 26 to 38 of row 0 get no image (-1), and the scene must still step past frameNo
        // 0.
        for (int i = 26; i < 39; i++) {
            m.frameIndex[0][i] = -1;
        }
        m.frameNo = 0;
        e.step();
        assertTrue(m.frameNo > 0);
    }
}
