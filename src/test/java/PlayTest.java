/*
 * Plays on the map through key presses and checks the hero's tile, the view and the game fields
 * after each one. walk repeats a key; village takes a new game through the start map's north exit
 * to map 10; and atInn leads the hero to the innkeeper's yes/no question with health at 10.
 * MenuTest, SaveTest and ShopTest reuse walk and village. Movement uses either the direction codes
 * -1 to -4 or the ASCII digits 2, 4, 6 and 8.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Play on the map: walking, talks, travel, the inn, map notes, the field menu and the shops.
 */
public class PlayTest {
    static void walk(Emulator e, int key, int times) {
        for (int i = 0; i < times; i++) {
            e.key(key);
        }
    }

    /**
     * A new game, then the start map's exit north to the village.
     */
    static Emulator village() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        // From tile (7, 10), ten steps north cross the exit; settle finishes the load, and two
        // frames let phase return to 1.
        walk(e, -1, 10);
        e.settle();
        e.steps(2);
        assertEquals(10, e.game.chapter);
        assertEquals(1, e.game.gameState.phase);
        return e;
    }

    @Test
    public void walkMovesTheViewAndStopsAtEdgesAndActors() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        ResourceLoader w = e.game.gameState;
        // The view starts one row down (camY 1); three steps north take the hero to row 7 and the
        // view to row 0.
        assertEquals(1, w.camY);
        walk(e, -1, 3);
        assertEquals(7, w.posY);
        assertEquals(0, w.camY);
        // Eight presses of '4' end at column 0 facing 2, so the edge stops the hero after seven
        // steps; twelve steps right then stop at column 9.
        walk(e, 52, 8);
        assertEquals(0, w.posX);
        assertEquals(2, w.facing);
        walk(e, -4, 12);
        assertEquals(9, w.posX);
        // '8' moves down to row 8, where right reaches column 10; '2' then only turns the hero to
        // facing 1, so the tile above is blocked.
        walk(e, 56, 1);
        walk(e, -4, 1);
        assertEquals(10, w.posX);
        assertEquals(8, w.posY);
        e.key(50);
        assertEquals(8, w.posY);
        assertEquals(1, w.facing);
    }

    @Test
    public void travelThroughTheExitLoadsTheVillage() throws Exception {
        Emulator e = village();
        ResourceLoader w = e.game.gameState;
        // The village is entered on tile (10, 16) and comes with seven actors and seven notes;
        // travel leaves coins at 500.
        assertEquals(10, w.posX);
        assertEquals(16, w.posY);
        assertEquals(7, w.actorCount);
        assertEquals(7, w.noteCount);
        assertEquals(500, e.game.coins);
    }

    @Test
    public void talkShowsSpeakerAndGivesItsItemOnce() throws Exception {
        Emulator e = village();
        // Ten steps north and five west face a villager; the first talk names the speaker, loads a
        // face and gives two of item 5, and a second talk leaves that amount at 2.
        walk(e, -1, 10);
        walk(e, -3, 5);
        e.key(-1);
        e.key(-5);
        assertTrue(e.game.talkShown);
        assertEquals("Житель 1", e.game.speakerNames[1]);
        assertNotNull(e.game.faceImages[e.game.faceIndices[1]]);
        assertEquals(2, e.game.getAmountFor(5));
        e.key(-5);
        e.key(-5);
        assertFalse(e.game.talkShown);
        e.key(-5);
        e.key(-5);
        e.key(-5);
        assertEquals(2, e.game.getAmountFor(5));
    }

    static Emulator atInn() throws Exception {
        Emulator e = village();
        // The innkeeper is ten rows up and one column right; health is cut to 10 so the restore
        // can be seen.
        walk(e, -1, 10);
        walk(e, -4, 1);
        e.key(-1);
        e.game.gameState.hero.health = 10;
        e.key(-5);
        e.key(-5);
        assertEquals(1, e.game.choice);
        assertEquals("Хотите", e.game.dialogText[0].substring(0, 6));
        assertEquals("125 G \u6d88\u8017", e.game.dialogText[1]);
        return e;
    }

    @Test
    public void innYesTakesLevelTimes125AndRestores() throws Exception {
        Emulator e = atInn();
        // Yes costs 125 times level 1, so 500 becomes 375, and health returns to 100.
        e.key(-5);
        assertEquals(-1, e.game.choice);
        assertEquals(375, e.game.coins);
        assertEquals(100, e.game.gameState.hero.health);
    }

    @Test
    public void innNoKeepsCoinsAndHealth() throws Exception {
        Emulator e = atInn();
        e.key(-4);
        e.key(-5);
        assertEquals(-1, e.game.choice);
        assertEquals(500, e.game.coins);
        assertEquals(10, e.game.gameState.hero.health);
    }

    @Test
    public void mapNotesOpenPageAndClose() throws Exception {
        Emulator e = village();
        ResourceLoader w = e.game.gameState;
        // '*' opens the notes in phase 4; seven notes give two pages, and right steps from 1 to 2,
        // then wraps back to 1.
        e.key(42);
        assertEquals(4, w.phase);
        assertEquals(2, w.mapPageCount);
        e.key(-4);
        assertEquals(2, w.mapPage);
        e.key(-4);
        assertEquals(1, w.mapPage);
        e.key(-7);
        assertEquals(1, w.phase);
    }

    @Test
    public void mapNotesShowAFullLastPage() throws Exception {
        Emulator e = village();
        ResourceLoader w = e.game.gameState;
        // Ten notes replace the seven and still make two pages; white pixels in the note area of
        // page 2 show that its lines are drawn.
        w.noteCount = 10;
        w.noteLines = new String[10];
        for (int i = 0; i < 10; i++) {
            w.noteLines[i] = "Заметка " + i;
        }
        e.key(42);
        e.key(-4);
        assertEquals(2, w.mapPage);
        int white = 0;
        for (int y = e.game.dialogY + 30; y < e.game.dialogY + 125; y++) {
            for (int x = 0; x < 240; x++) {
                white += e.pixel(x, y) == 0xffffff ? 1 : 0;
            }
        }
        assertTrue(white > 0);
    }

    @Test
    public void fieldMenuOpensAndReturnsToPlay() throws Exception {
        Emulator e = village();
        ResourceLoader w = e.game.gameState;
        // The left soft key opens the field menu outside town on page 1 (phase 2); the right soft
        // key returns to play and restores the label.
        e.key(-6);
        assertEquals(2, w.phase);
        assertFalse(w.screen.inTown);
        assertEquals(1, w.screen.page);
        e.key(-7);
        assertEquals(1, w.phase);
        assertEquals("設定", e.game.leftLabel);
    }

    @Test
    public void pauseBoxGoesAwayOnAKey() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        // hideNotify then showNotify raise the pause box; suspended is set again so that only
        // step() paints.
        e.game.hideNotify();
        e.game.showNotify();
        GameCanvas.suspended = true;
        // While the box is up busy is true, and the up key only clears it without moving the hero.
        e.key(53);
        assertTrue(e.game.soundPlayer.busy);
        int y = e.game.gameState.posY;
        e.key(-1);
        assertFalse(e.game.soundPlayer.busy);
        assertEquals(y, e.game.gameState.posY);
    }
}
