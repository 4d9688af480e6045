/**
 * A figure of the world: the hero, or one of the map's people. The hero's numbers are saved in
 * the slot records; a map actor is rebuilt from the map's object table on every load.
 */
public class Actor {
    int health;
    int maxHealth;
    int mana;
    int maxMana;
    int level;
    /**
     * Cleared by GameScreen when the hero's equipment changes.
     */
    int pendingExp;
    // 地图人物: sprite slot, cell, facing, what fire on it runs, its talk and its argument
    int sprite;
    int x;
    int y;
    int facing;
    int kind;
    int talk;
    int arg;
}
