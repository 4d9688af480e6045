/**
 * Plain record of kind, level, lives, coins and timer, enabled by default.
 */
public class SaveData {
    boolean enabled = true;
    byte kind;
    int level;
    int lives;
    int coins;
    int timer;
}
