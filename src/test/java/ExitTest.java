import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Runs in its own JVM (see the pom): Выход ends the MIDlet, from the title and from the field
 * menu's system page.
 */
public class ExitTest {
    @Test
    public void exitFromTheTitleEndsTheMidlet() throws Exception {
        StartTest.openEntry(5);
        assertNull(Emulator.app.canvas);
    }

    @Test
    public void exitFromTheSystemPageEndsTheMidlet() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        MenuTest.page(e, 8);
        for (int i = 0; i < 4; i++) {
            e.key(-2);
        }
        e.key(-5);
        assertNull(Emulator.app.canvas);
    }
}
