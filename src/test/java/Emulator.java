import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/**
 * Boots MicroEmulator once, windowless with an in-memory record store, starts MoApp as the
 * program does, and drives a fresh GameCanvas of that MIDlet frame by frame: the canvas's own
 * repaint thread is held (the static pause flag) and each step() paints one frame into an image.
 */
public class Emulator {
    static MoApp app;
    GameCanvas game;
    Image screen;
    Image scratch;

    static synchronized MoApp boot() throws Exception {
        if (app == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "MoApp"});
            for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof MoApp); i++) {
                Thread.sleep(50);
            }
            app = (MoApp) MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 200 && app.canvas == null; i++) {
                Thread.sleep(50);
            }
            GameCanvas.suspended = true;
        }
        return app;
    }

    /**
     * A new start of the program; wipe clears the record stores first.
     */
    Emulator(boolean wipe) throws Exception {
        boot();
        if (wipe) {
            String[] stores = {"jik.mcf", "zic1.s", "zic2.s", "jik_00.s"};
            for (int i = 0; i < stores.length; i++) {
                StorageUtil.deleteStore(stores[i]);
            }
        }
        GameCanvas.suspended = true;
        screen = Image.createImage(240, 320);
        scratch = Image.createImage(240, 320);
        GameCanvas.frameTick = 0;
        game = new GameCanvas(app);
        app.canvas = game;
    }

    /**
     * One frame; the controller is first drawn into a scratch image, outside the canvas's catch,
     * so that a drawing fault fails the test, and then the frame is painted as the program does.
     */
    void step() {
        if (game.loadStep == -1 && game.canvasState > 2 && game.controller != null && game.soundPlayer.active) {
            Graphics shown = game.graphics;
            game.graphics = scratch.getGraphics();
            game.controller.draw();
            game.graphics = shown;
        }
        game.paint(screen.getGraphics());
    }

    void steps(int n) {
        for (int i = 0; i < n; i++) {
            step();
        }
    }

    /**
     * Paints frames until no loading transition runs.
     */
    void settle() {
        step();
        for (int i = 0; i < 2000 && game.loadStep > -1; i++) {
            step();
        }
    }

    void key(int code) {
        game.keyPressed(code);
        settle();
        steps(6);
    }

    /**
     * Splash screens, the sound question answered with the given soft key, and the title.
     */
    void toTitle(int soundKey) {
        key(-5);
        key(-5);
        key(-5);
        key(soundKey);
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
