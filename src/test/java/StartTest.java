/*
 * Tests the start sequence through an Emulator: canvasState goes 0, 1, 2 every 22 steps, and a
 * sound question then sets flags[1] and sfxOn before state 3 hands control to a MenuScreen. The
 * other tests reach the title menu, often through openEntry. They check selection wrapping, help
 * paging and scrolling, and the about cursor. They also check that settings persist into a second
 * Emulator and that a suspended canvas waits for a key before resuming.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The title side: splash screens, the sound question, the title menu and its pages, pause.
 */
public class StartTest {
    @Test
    public void splashesThenSoundQuestionThenTitle() throws Exception {
        Emulator e = new Emulator(true);
        assertEquals(0, e.game.canvasState);
        // Each batch of 22 steps advances canvasState by one, but the third batch stops at the
        // sound question instead of reaching state 3.
        e.steps(22);
        assertEquals(1, e.game.canvasState);
        e.steps(22);
        assertEquals(2, e.game.canvasState);
        e.steps(22);
        assertTrue(e.game.soundPrompted);
        // Answering with -6 stores 1 in flags[1] and enables effects, while the next test shows -7
        // stores 0 and leaves them off.
        e.key(-6);
        assertEquals(1, e.game.flags[1]);
        assertTrue(e.game.soundPlayer.sfxOn);
        assertEquals(3, e.game.canvasState);
        assertTrue(e.game.controller instanceof MenuScreen);
    }

    @Test
    public void soundQuestionNoStoresZero() throws Exception {
        Emulator e = new Emulator(true);
        e.toTitle(-7);
        assertEquals(0, e.game.flags[1]);
        assertFalse(e.game.soundPlayer.sfxOn);
        assertEquals(3, e.game.canvasState);
    }

    @Test
    public void titleMenuWrapsOverSixEntries() throws Exception {
        Emulator e = new Emulator(true);
        e.toTitle(-7);
        MenuScreen m = e.game.menuScreen;
        assertFalse(m.menuOpen);
        e.key(-5);
        assertTrue(m.menuOpen);
        assertEquals(0, m.selected);
        // From 0, keys -1 and 50 step backward and keys 56 and -2 step forward, wrapping at both
        // ends of six entries: 0 goes back to 5, and 5 goes forward to 0.
        e.key(-1);
        assertEquals(5, m.selected);
        e.key(56);
        assertEquals(0, m.selected);
        for (int i = 0; i < 5; i++) {
            e.key(-2);
        }
        assertEquals(5, m.selected);
        e.key(50);
        assertEquals(4, m.selected);
    }

    /**
     * Opens the menu with -5, moves down once per -2 press, then opens the chosen entry with -5;
     * for example, openEntry(2) lands on help.
     */
    static Emulator openEntry(int entry) throws Exception {
        Emulator e = new Emulator(true);
        e.toTitle(-7);
        e.key(-5);
        for (int i = 0; i < entry; i++) {
            e.key(-2);
        }
        e.key(-5);
        return e;
    }

    @Test
    public void helpPagesAndScrolling() throws Exception {
        Emulator e = openEntry(2);
        DataTables t = e.game.mapData;
        assertEquals(0, e.game.menuScreen.subState);
        assertEquals("Помощь 1", t.text);
        e.key(-4);
        assertEquals("Помощь 2", t.text);
        e.key(-3);
        // pendingSlot 11 shows page "Помощь 12", so the slot counts from zero.
        e.key(52);
        assertEquals(11, e.game.pendingSlot);
        assertEquals("Помощь 12", t.text);
        // Scrolling moves lineIndex in steps of 5 and wraps both ways, so this page has two
        // positions.
        e.key(-2);
        assertEquals(5, t.lineIndex);
        e.key(-2);
        assertEquals(0, t.lineIndex);
        e.key(-1);
        assertEquals(5, t.lineIndex);
        e.key(-7);
        assertEquals(-1, e.game.menuScreen.subState);
        assertTrue(e.game.menuScreen.menuOpen);
    }

    @Test
    public void settingsAreSavedAndReadOnTheNextStart() throws Exception {
        Emulator e = openEntry(3);
        e.key(-4);
        assertEquals(1, e.game.flags[1]);
        e.key(-2);
        e.key(-4);
        assertEquals(2, e.game.flags[4]);
        e.key(56);
        e.key(-3);
        assertEquals(0, e.game.flags[5]);
        e.key(-2);
        e.key(54);
        e.key(54);
        e.key(54);
        assertEquals(1, e.game.flags[6]);
        // Leaving with -7 sets frameDelay to 30 and returns to the menu list.
        e.key(-7);
        assertEquals(30, e.game.frameDelay);
        assertEquals(-1, e.game.menuScreen.subState);

        // A second Emulator built with false reads back the flags and frameDelay stored by the
        // first.
        Emulator next = new Emulator(false);
        assertEquals(2, next.game.flags[4]);
        assertEquals(0, next.game.flags[5]);
        assertEquals(1, next.game.flags[6]);
        assertEquals(30, next.game.frameDelay);
    }

    @Test
    public void aboutShowsCreditPagesAndGoesBack() throws Exception {
        Emulator e = openEntry(4);
        assertEquals(0, e.game.menuScreen.subState);
        // The about cursor steps by 5 over 0, 5 and 10 and wraps both ways; -7 resets it to 0 on
        // exit.
        e.key(-2);
        assertEquals(5, e.game.cursor);
        e.key(-2);
        e.key(-2);
        assertEquals(0, e.game.cursor);
        e.key(-1);
        assertEquals(10, e.game.cursor);
        e.key(-7);
        assertEquals(0, e.game.cursor);
        assertEquals(-1, e.game.menuScreen.subState);
    }

    @Test
    public void hiddenCanvasShowsNoticeUntilKeyFive() throws Exception {
        Emulator e = new Emulator(true);
        e.toTitle(-7);
        e.game.hideNotify();
        e.game.showNotify();
        // While the static suspended flag is set, steps keep sound inactive and draw 0 at (2,2),
        // and -5 does nothing; only 53 resumes sound, and the menu stays closed until the next -5.
        GameCanvas.suspended = true;
        e.step();
        assertFalse(e.game.soundPlayer.active);
        assertEquals(0, e.pixel(2, 2));
        e.key(-5);
        assertFalse(e.game.soundPlayer.active);
        e.key(53);
        assertTrue(e.game.soundPlayer.active);
        assertFalse(e.game.menuScreen.menuOpen);
        e.key(-5);
        assertTrue(e.game.menuScreen.menuOpen);
    }
}
