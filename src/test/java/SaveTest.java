/*
 * Saves games and loads them back, checking both the record stores and the restored state. save
 * goes through the system page of the field menu, and savedGame plays a mage into the village,
 * sets recognisable values along the way and saves them in slot 0. The markers follow a layout of
 * three slots per store: 982 bytes each in zic2.s and 2922 in zic1.s.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Saving on the system page, the slot summaries and loading a slot on the next start.
 */
public class SaveTest {
    /**
     * "Сохранение" on the system page of the field menu.
     */
    static void save(Emulator e) {
        MenuTest.page(e, 8);
        e.key(-5);
        MenuTest.closeMessage(e, "Сохранено.");
        e.key(-7);
        e.key(-7);
    }

    /**
     * A new game of the mage in slot 0, carried to the village and changed on the way, then
     * saved there.
     */
    static Emulator savedGame(Emulator e) throws Exception {
        NewGameTest.newGame(e, 1);
        // After the village loads, three steps north and two east leave the hero on tile (12, 13),
        // which the load test expects back.
        PlayTest.walk(e, -1, 10);
        e.settle();
        ResourceLoader w = e.game.gameState;
        PlayTest.walk(e, -1, 3);
        PlayTest.walk(e, -4, 2);
        w.hero.level = 4;
        w.rankLevel = 2;
        w.mainQuest = 6;
        w.stats[12] = 21;
        w.skillLevels[3] = 5;
        w.addQuest(0, 1);
        e.game.coins = 1234;
        e.game.equippedIds[1] = 295;
        e.game.entryIds[3] = -1;
        // lastTick is moved 5000 back, which the check that bonus is at least 5 relies on.
        e.game.lastTick -= 5000;
        save(e);
        assertTrue(e.game.bonus >= 5);
        return e;
    }

    @Test
    public void saveInTheVillageShowsTheSlotOnTheSlotScreenAndKeepsTheOtherSlots() throws Exception {
        Emulator e = NewGameTest.slotScreen();
        byte[] blob = new byte[2946];
        // The markers sit in slot 1's first half and slot 2's second half of both stores, so a
        // save into slot 0 must leave them untouched.
        blob[982 + 10] = 7;
        blob[1964 + 491 + 10] = 8;
        StorageUtil.saveRecord("zic2.s", blob, 0, blob.length);
        byte[] global = new byte[8766];
        global[2922 + 16] = 9;
        global[5844 + 1461 + 16] = 10;
        StorageUtil.saveRecord("zic1.s", global, 0, global.length);
        savedGame(e);
        blob = StorageUtil.loadRecord("zic2.s");
        global = StorageUtil.loadRecord("zic1.s");
        assertEquals(7, blob[982 + 10]);
        assertEquals(8, blob[1964 + 491 + 10]);
        assertEquals(9, global[2922 + 16]);
        assertEquals(10, global[5844 + 1461 + 16]);
        // Three steps down reach the main-menu entry, and two fires confirm it; on the title,
        // selected is 1 before fire opens the slot list.
        MenuTest.page(e, 8);
        PlayTest.walk(e, -2, 3);
        e.key(-5);
        e.key(-5);
        e.settle();
        assertEquals(1, e.game.menuScreen.selected);
        e.key(-5);
        // Slot 0's summary reads 1, 1, 1, -1, 4, 2, 6, 0; the 4, 2 and 6 equal the level,
        // rankLevel and mainQuest set in savedGame.
        int[] summary = e.game.slotSummaries;
        assertEquals(1, summary[0]);
        assertEquals(1, summary[1]);
        assertEquals(1, summary[2]);
        assertEquals(-1, summary[3]);
        assertEquals(4, summary[4]);
        assertEquals(2, summary[5]);
        assertEquals(6, summary[6]);
        assertEquals(0, summary[7]);
    }

    @Test
    public void loadOnTheNextStartBringsTheGameBack() throws Exception {
        Emulator saved = savedGame(NewGameTest.slotScreen());
        ResourceLoader s = saved.game.gameState;
        // A second Emulator on the kept stores is a fresh start; the sound question is answered
        // with -7, and three fires reach and load slot 0.
        Emulator e = new Emulator(false);
        e.toTitle(-7);
        e.key(-5);
        e.key(-5);
        e.key(-5);
        e.settle();
        e.steps(2);
        ResourceLoader w = e.game.gameState;
        assertEquals(1, w.phase);
        assertEquals(10, e.game.chapter);
        assertEquals(12, w.posX);
        assertEquals(13, w.posY);
        assertEquals(1, e.game.classIndex);
        assertEquals(4, w.hero.level);
        assertEquals(s.hero.health, w.hero.health);
        assertEquals(1234, e.game.coins);
        assertEquals(295, e.game.equippedIds[1]);
        assertEquals(-1, e.game.entryIds[3]);
        // Bag entry 0 still holds item 3 from the new game, and bonus must equal the value the
        // saving game held.
        assertEquals(3, e.game.entryIds[0]);
        assertEquals(21, w.stats[12]);
        assertEquals(5, w.skillLevels[3]);
        assertEquals(1, w.questCount);
        assertEquals(6, w.mainQuest);
        assertEquals(saved.game.bonus, e.game.bonus);
    }

    @Test
    public void loadOfAnEmptySlotSaysThereIsNoSave() throws Exception {
        // On a wiped store, fire on the empty slot gives this message and stays in canvasState 3.
        Emulator e = StartTest.openEntry(1);
        e.key(-5);
        MenuTest.closeMessage(e, "Нет сохранений.");
        assertEquals(3, e.game.canvasState);
    }

    @Test
    public void saveOnTheStartMapIsRefused() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        MenuTest.page(e, 8);
        // On map 184, the system page's first entry refuses to save and writes no slot.
        e.key(-5);
        MenuTest.closeMessage(e, "Сохранение невозможно.");
        assertFalse(e.game.hasAnySlot());
    }
}
