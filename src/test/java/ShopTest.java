/*
 * Buys, sells and improves items in the village's shops and checks the coins and bag fields after
 * each deal. shop walks from the village entrance to a keeper and opens that keeper's page, and
 * fire() fills the smithy's two input slots and starts the work; both rest on PlayTest.village.
 * The expected coins are the unit price times four when buying and the plain price when selling.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/**
 * The village's shops: goods, equipment, selling and the smithy.
 */
public class ShopTest {
    /**
     * In the village, fire on the keeper that stands steps to the side (left is negative) of the
     * column the hero enters by.
     */
    static GameScreen shop(Emulator e, int steps, int page) {
        // Five steps north reach the keepers' row; the side steps choose the keeper, and up faces
        // it before fire.
        PlayTest.walk(e, -1, 5);
        PlayTest.walk(e, steps < 0 ? -3 : -4, Math.abs(steps));
        e.key(-1);
        e.key(-5);
        GameScreen s = e.game.gameState.screen;
        assertTrue(s.inTown);
        assertEquals(page, s.page);
        return s;
    }

    @Test
    public void buyGoodsTakesFourTimesThePricePerUnitOrRefuses() throws Exception {
        Emulator e = PlayTest.village();
        shop(e, -5, 1);
        // Fire opens the buy box (dialogMode 0); right sets the quantity to 2, and buying costs 20
        // × 4 × 2 = 160, so 500 becomes 340 and entryFlags[0] goes from 5 to 7.
        e.key(-5);
        assertEquals(0, e.game.dialogMode);
        e.key(-4);
        assertEquals(2, e.game.gameState.screen.quantity);
        e.key(-5);
        MenuTest.closeMessage(e, "Купили!");
        assertEquals(500 - 20 * 4 * 2, e.game.coins);
        assertEquals(7, e.game.entryFlags[0]);
        // A further try with fire, up and fire is refused, so coins stay at 340 and the count at
        // 7; the left label is blank in the shop.
        e.key(-5);
        e.key(-1);
        e.key(-5);
        MenuTest.closeMessage(e, "Недостаточно средств!");
        assertEquals(340, e.game.coins);
        assertEquals(7, e.game.entryFlags[0]);
        assertEquals("", e.game.leftLabel);
        e.key(-7);
        assertEquals(1, e.game.gameState.phase);
    }

    @Test
    public void buyEquipmentOnTheBladeAndHelmetPages() throws Exception {
        Emulator e = PlayTest.village();
        GameScreen s = shop(e, -2, 2);
        // The equipment page opens on tab 0; item 144 costs 90 × 4 = 360, leaving 140 coins and
        // putting 144 into bag entry 12.
        assertEquals(0, s.tab);
        e.key(-5);
        assertEquals(144, e.game.cropIds[s.cursor]);
        e.key(-5);
        e.key(-5);
        MenuTest.closeMessage(e, "Купили!");
        assertEquals(500 - 90 * 4, e.game.coins);
        assertEquals(144, e.game.entryIds[12]);
        e.key(-7);
        assertEquals(0, s.tab);
        // Three steps right reach page 5, whose item 273 the 140 coins cannot pay for, so bag
        // entry 13 stays empty.
        e.key(-4);
        e.key(-4);
        e.key(-4);
        assertEquals(5, s.page);
        e.key(-5);
        assertEquals(273, e.game.cropIds[0]);
        e.key(-5);
        e.key(-5);
        MenuTest.closeMessage(e, "Недостаточно средств!");
        assertEquals(-1, e.game.entryIds[13]);
    }

    @Test
    public void sellAddsThePriceOfEachUnitOrOfTheWholeItem() throws Exception {
        Emulator e = PlayTest.village();
        shop(e, 1, 11);
        // This keeper buys from the hero (dialogMode 1); two steps right make three units, so 500
        // + 3 × 20 = 560 and entryFlags[0] goes from 5 to 2.
        e.key(-5);
        assertEquals(1, e.game.dialogMode);
        e.key(-4);
        e.key(-4);
        e.key(-5);
        MenuTest.closeMessage(e, "Продано!");
        assertEquals(500 + 20 * 3, e.game.coins);
        assertEquals(2, e.game.entryFlags[0]);
        // Five more steps right reach bag entry 5, which sells whole for 90: 560 becomes 650 and
        // the entry empties.
        for (int i = 0; i < 5; i++) {
            e.key(-4);
        }
        e.key(-5);
        e.key(-5);
        MenuTest.closeMessage(e, "Продано!");
        assertEquals(560 + 90, e.game.coins);
        assertEquals(-1, e.game.entryIds[5]);
    }

    /**
     * At the smithy: the first weapon of the bag, the first rune, then "Обжиг".
     */
    static void fire(Emulator e) {
        GameScreen s = shop(e, 4, 12);
        e.key(-5);
        e.key(-5);
        // Bag entry 5 goes into input slot 0 and entry 11 into slot 1; the final down and fire
        // start the work.
        assertEquals(5, s.inputSlots[0]);
        e.key(-2);
        e.key(-5);
        e.key(-5);
        assertEquals(11, s.inputSlots[1]);
        e.key(-2);
        e.key(-5);
    }

    @Test
    public void smithyGivesTheWeaponAPropertyAndSaves() throws Exception {
        Emulator e = PlayTest.village();
        fire(e);
        // Success sets the last two digits of the weapon's value to 1 and leaves the rune count at
        // 1, and slot 0 is saved.
        assertEquals(1, e.game.entryValues[5] % 100);
        assertEquals(1, e.game.entryFlags[11]);
        MenuTest.closeMessage(e, "Укреплён!");
        assertTrue(e.game.hasSlot(0));
    }

    @Test
    public void smithyFailureFromLevelTwentyDestroysTheWeapon() throws Exception {
        Emulator e = PlayTest.village();
        // Value 20 and a seeded Random make the roll fail the same way on every run; the weapon
        // entry empties and the rune is still spent.
        e.game.entryValues[5] = 20;
        e.game.random = new Random(1);
        fire(e);
        assertEquals(-1, e.game.entryIds[5]);
        assertEquals(1, e.game.entryFlags[11]);
        MenuTest.closeMessage(e, "Поломка!");
        GameScreen s = e.game.gameState.screen;
        assertEquals(3, s.tab);
        // A direct fire at tab 3 leaves the rune count at 1 now that the weapon is gone.
        s.onKey(-5);
        assertEquals(1, e.game.entryFlags[11]);
    }
}
