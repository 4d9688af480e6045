/**
 * Receives the canvas's frames and keys once the splash screens are over: the title menu
 * (MenuScreen) first, then the world (ResourceLoader). tick runs once per frame before draw,
 * unless a dialogue, message or menu dialog is open.
 */
public interface Controller {
    void tick();

    void draw();

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void keyRepeated(int keyCode);
}
