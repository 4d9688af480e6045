import java.io.InputStream;

/**
 * Shared tables filled by GameCanvas.loadData and loadDataFile: the item columns of item.git, the
 * text lines of the last .giu record, the character tables, the sprite frame blocks and the map
 * objects that the world loads. An item's code (itemValues) is read digit by digit: kind, bracket,
 * slot type and icon, e.g. 106623 is equipment (1) of bracket 6, slot type 6, icon 23.
 */
public class DataTables {
    // 字符数据 (chunk 0, 1, 60)
    String[] names;
    byte[][] stats;
    int[] valuesA;
    int[] valuesB;
    int[] valuesC;
    int count;
    int mode;
    byte[][] growthStats;
    int[] growthValues;
    // 道具 (chunk 5)
    int itemCount;
    int[] itemValues;
    int[] prices;
    byte[] attackBytes;
    byte[] defenseBytes;
    /**
     * Grade 0..3 of each item: it scales the item's bonuses, colours its name and keeps graded
     * items out of the shops.
     */
    byte[] grades;
    byte[] levelBytes;
    /**
     * Digits of the item code last given to prepareRow: kind, bracket, slot type and icon.
     */
    int[] header = new int[4];
    String[] categoryNames = {"Оружие воина", "Посох мага", "Оружие охотника"};
    String[] typeNames = {"Зелье", "Шлем", "Одежда", "Сапоги", "Ожерелье", "Кольцо", "Оружие", "Щит", "Перчатки"};
    // 文本 (text chunks)
    String[] lines;
    int lineCount;
    int lineIndex;
    String text;
    // 动画帧 (loadDataFile)
    byte[][] tileA, tileB, tileC, tileD, tileE, tileF, tileG, tileH, tileI, tileJ, tileK, tileL;
    byte[][] faceA, faceB, faceC, faceD;
    byte[][] extraA = new byte[8][], extraB = new byte[8][], extraC = new byte[8][], extraD = new byte[8][];
    byte[][] rowsA, rowsB, rowsC, rowsD;
    // 地图物件: type, x, y, talk and sprite level of each actor of the map (loadObjects)
    int entryCountA;
    int entryCountB;
    byte[][] entryData;
    byte[][] entryInfo;
    // 配方 /dat/recipe.gre: per doctrine 0..3, 11 recipes of {item, cost 0, cost 1, input 2, result}
    int[][] recipes;

    /**
     * Grows the four face tables so that index slot exists.
     */
    public void ensureFaceSlot(int slot) {
        if (faceA == null || slot >= faceA.length) {
            byte[][][] grown = new byte[4][slot + 1][];
            if (faceA != null) {
                System.arraycopy(faceA, 0, grown[0], 0, faceA.length);
                System.arraycopy(faceB, 0, grown[1], 0, faceB.length);
                System.arraycopy(faceC, 0, grown[2], 0, faceC.length);
                System.arraycopy(faceD, 0, grown[3], 0, faceD.length);
            }
            faceA = grown[0];
            faceB = grown[1];
            faceC = grown[2];
            faceD = grown[3];
        }
    }

    public void prepareRow(int id) {
        int code = itemValues[id];
        header[0] = code / 100000;
        header[1] = code % 100000 / 1000;
        header[2] = code % 1000 / 100;
        header[3] = code % 100;
    }

    /**
     * Attack or defence added by upgrade level amount to an item of this grade.
     */
    public int scaledValue(byte grade, int amount) {
        return amount * (grade + 2);
    }

    public int bonusFor(byte grade, int amount) {
        return amount * (grade + 1);
    }

    /**
     * Attribute points given by a property of this level on an item of this grade.
     */
    public int levelBonus(byte grade, int level) {
        return level * (grade + 1);
    }

    private int[] recipe(int doctrine, int index) {
        if (recipes == null) {
            recipes = new int[44][5];
            try {
                InputStream in = ResourceLoader.openResource(getClass(), "/dat/recipe.gre");
                byte[] buf = new byte[44 * 5 * 2];
                in.read(buf, 0, buf.length);
                in.close();
                for (int i = 0; i < 220; i++) {
                    recipes[i / 5][i % 5] = StorageUtil.readShort(buf, i * 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return recipes[(doctrine < 0 ? 0 : doctrine) * 11 + index];
    }

    public int getItemId(int doctrine, int index) {
        return recipe(doctrine, index)[0];
    }

    public int getCost(int doctrine, int index, int input) {
        return input < 2 ? recipe(doctrine, index)[1 + input] : 1;
    }

    /**
     * The item that recipe index makes when its third input is item, or -1.
     */
    public int findRecipe(int doctrine, int index, int item) {
        int[] r = recipe(doctrine, index);
        return r[3] == item ? r[4] : -1;
    }

    /**
     * Drops the map's tables when the world is left.
     */
    public void reset() {
        entryCountA = 0;
        entryCountB = 0;
        entryData = null;
        entryInfo = null;
        lines = null;
        lineCount = 0;
    }
}
