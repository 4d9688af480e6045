import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Runs in its own JVM (see the pom): Выход ends the MIDlet.
 */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator e = StartTest.openEntry(5);
        assertNull(Emulator.app.canvas);
    }
}
