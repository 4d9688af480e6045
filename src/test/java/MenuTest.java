/*
 * Drives the field menu through Emulator key presses and checks the game's fields after each step:
 * every test starts from NewGameTest.newGame or PlayTest.village, opens the menu with page(), then
 * presses keys. Key codes follow the usual MIDP handset layout: -1 to -4 are up, down, left and
 * right, -5 is fire, -6 and -7 are the left and right soft keys, and positive codes are ASCII key
 * characters such as 42 for '*' and 35 for '#'. Each key() call lets any load finish and paints
 * six more frames, so the assertions see a settled state. closeMessage is shared with SaveTest and
 * ShopTest for one-button message boxes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The field menu's pages: character, equipment, bag, skills, crafting, quests and system.
 */
public class MenuTest {
    /**
     * Opens the field menu and turns to page (1..8) with right.
     */
    static GameScreen page(Emulator e, int page) {
        // -6 opens the menu on page 1, and each -4 press turns one page right, so page 8 takes
        // seven presses.
        e.key(-6);
        GameScreen s = e.game.gameState.screen;
        for (int i = 1; i < page; i++) {
            e.key(-4);
        }
        assertEquals(page, s.page);
        // Fire enters the page, and tab 1 is the state every caller starts from; the same
        // GameScreen object is returned so callers can watch its page, tab and cursor change.
        e.key(-5);
        assertEquals(1, s.tab);
        return s;
    }

    @Test
    public void characterPointRaisesAttackAndNoGivesItBack() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        ResourceLoader w = e.game.gameState;
        page(e, 1);
        // One fire spends a point: stats[0] falls from 5 to 4, stats[9] rises from 5 to 6 and
        // stats[4] goes from 10 to 12.
        assertEquals(10, w.stats[4]);
        e.key(-5);
        assertEquals(6, w.stats[9]);
        assertEquals(4, w.stats[0]);
        assertEquals(12, w.stats[4]);
        // Down then fire spends the next point on the second row, which lifts maxHealth from 100
        // to 135.
        e.key(-2);
        e.key(-5);
        assertEquals(135, w.hero.maxHealth);
        // The right soft key asks for confirmation as a yes/no box (choice 1); right then fire
        // takes the second answer, which puts every value back to its starting number.
        e.key(-7);
        assertEquals(1, e.game.choice);
        assertEquals("Бонусы распределены?", e.game.dialogText[0]);
        e.key(-4);
        e.key(-5);
        assertEquals(-1, e.game.choice);
        assertEquals(5, w.stats[0]);
        assertEquals(5, w.stats[9]);
        assertEquals(10, w.stats[4]);
        assertEquals(100, w.hero.maxHealth);
    }

    @Test
    public void equipRefusesWrongClassAndLevelAndTakesOff() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        ResourceLoader w = e.game.gameState;
        GameScreen s = page(e, 2);
        // defence is read before equipping so that item 273's +3 can be checked in both
        // directions.
        int defence = w.defence;
        // Fire opens the detail view; a second fire moves item 273 from bag entry 2 into equipped
        // slot 0, and a third fire takes it off and returns it to entry 2.
        e.key(-5);
        assertTrue(s.inDetail);
        e.key(-5);
        assertEquals(273, e.game.equippedIds[0]);
        assertEquals(-1, e.game.entryIds[2]);
        assertEquals(defence + 3, w.defence);
        e.key(-5);
        assertEquals(-1, e.game.equippedIds[0]);
        assertEquals(273, e.game.entryIds[2]);
        assertEquals(defence, w.defence);
        // The next bag item is refused for level, and after the message closes, the right soft key
        // leaves the detail view.
        e.key(-4);
        e.key(-5);
        closeMessage(e, "Уровень недостаточен.");
        e.key(-7);
        assertFalse(s.inDetail);
        // Two more steps right reach an item for another class; its refusal must leave equipped
        // slot 1 empty.
        e.key(-4);
        e.key(-5);
        e.key(-5);
        closeMessage(e, "Не подходит.");
        assertEquals(-1, e.game.equippedIds[1]);
    }

    @Test
    public void weaponIconTwentyIsTheLastOfTheFirstSheet() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        GameCanvas g = e.game;
        // Item 144 gets this value, and icon sheet 6 is swapped for a fresh mutable image, which
        // MIDP fills with white, drawn over a black screen.
        g.mapData.itemValues[144] = 120601;
        g.iconSheets[6] = Image.createImage(240, 12);
        g.graphics = e.screen.getGraphics();
        g.graphics.setColor(0);
        g.graphics.fillRect(0, 0, 240, 320);
        g.drawItemIcon(0, 0, 144);
        // A white pixel at the canvas origin shows that drawItemIcon took this item's icon from
        // sheet 6.
        assertEquals(0xffffff, e.pixel(g.originX, g.originY));
    }

    /**
     * Checks that the OK message with this first line is up, and closes it.
     */
    static void closeMessage(Emulator e, String text) {
        // choice 0 marks a one-button message box and -1 marks no box; dialogText[0] holds its
        // first line.
        assertEquals(0, e.game.choice);
        assertEquals(text, e.game.dialogText[0]);
        e.key(-5);
        assertEquals(-1, e.game.choice);
    }

    @Test
    public void bagUsesPotionSetsQuickSlotUpgradesAndThrowsAway() throws Exception {
        Emulator e = PlayTest.village();
        ResourceLoader w = e.game.gameState;
        // Health is cut to 20 so the potion's effect shows: 20 becomes 70, and entryFlags[0] goes
        // from 5 to 4.
        w.hero.health = 20;
        page(e, 3);
        e.key(-5);
        e.key(-2);
        e.key(-5);
        assertEquals(70, w.hero.health);
        assertEquals(4, e.game.entryFlags[0]);
        // '*' then fire moves the remaining four units of item 3 into quick slot 0 and frees bag
        // entry 0.
        e.key(42);
        e.key(-5);
        assertEquals(3, w.quickItems[0]);
        assertEquals(4, w.quickCounts[0]);
        assertEquals(-1, e.game.entryIds[0]);
        // After five steps right, the two fires and the extra frames leave entries 5 and 6 at 1
        // and a message box open.
        for (int i = 0; i < 5; i++) {
            e.key(-4);
        }
        e.key(-5);
        e.key(-5);
        e.steps(4);
        assertEquals(1, e.game.entryFlags[5]);
        assertEquals(1, e.game.entryFlags[6]);
        assertEquals(0, e.game.choice);
        // After the box closes, left, fire, up and fire throw away bag entry 4, which then holds
        // -1.
        e.key(-5);
        e.key(-3);
        e.key(-5);
        e.key(-1);
        e.key(-5);
        assertEquals(-1, e.game.entryIds[4]);
    }

    @Test
    public void skillPagesShowLevelsAndCombatSkillGoesToQuickSlot() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        ResourceLoader w = e.game.gameState;
        GameScreen s = page(e, 4);
        // '#' opens a dialog on the skill page; two right soft key presses back out of it before
        // right turns to page 5.
        e.key(35);
        assertTrue(s.dialogOpen);
        e.key(-7);
        e.key(-7);
        e.key(-4);
        assertEquals(5, s.page);
        // Fire shows the first skill's text at level 1; a second fire starts slot selection, and a
        // third puts skill 0 into quick slot 0.
        e.key(-5);
        assertEquals("Умение 1", e.game.mapData.text);
        assertEquals(1, w.skillLevels[0]);
        e.key(-5);
        assertTrue(s.selecting);
        e.key(-5);
        assertEquals(0, w.quickSkills[0]);
        assertTrue(w.isSelected(0, true));
    }

    @Test
    public void craftingMakesTheRecipeAndRefusesAWrongComponent() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        GameScreen s = page(e, 6);
        // The presses from here on fill the three input slots, and the third one gets component
        // 10, which this recipe refuses, so the first make fails without creating item 60.
        e.key(-4);
        e.key(-5);
        assertEquals(0, s.subState);
        e.key(-5);
        e.key(-5);
        e.key(-2);
        e.key(-5);
        e.key(-5);
        e.key(-2);
        e.key(-5);
        e.key(-4);
        e.key(-5);
        assertEquals(10, s.inputSlots[2]);
        e.key(-2);
        e.key(-5);
        closeMessage(e, "制造失败！");
        assertEquals(0, e.game.getAmountFor(60));
        // Up, fire, fire replaces the third component, and down, fire makes one item 60: entries 7
        // and 8 end at 1, entry 9 is used up and skillExp[21] becomes 1.
        e.key(-1);
        e.key(-5);
        e.key(-5);
        e.key(-2);
        e.key(-5);
        assertEquals(1, e.game.getAmountFor(60));
        assertEquals(1, e.game.entryFlags[7]);
        assertEquals(1, e.game.entryFlags[8]);
        assertEquals(-1, e.game.entryIds[9]);
        assertEquals(1, e.game.gameState.skillExp[21]);
    }

    @Test
    public void questsShowTextsAndAListQuestIsAbandoned() throws Exception {
        Emulator e = PlayTest.village();
        ResourceLoader w = e.game.gameState;
        // Ten steps north and two west face a villager, and three fires take a quest, so
        // questCount becomes 1.
        PlayTest.walk(e, -1, 10);
        PlayTest.walk(e, -3, 2);
        e.key(-1);
        e.key(-5);
        e.key(-5);
        e.key(-5);
        assertEquals(1, w.questCount);
        GameScreen s = page(e, 7);
        // Title 0 is the chapter quest; fire shows its text page.
        assertEquals("Глава 1", s.questTitles[0]);
        e.key(-5);
        assertEquals("Найдите деревню", e.game.mapData.lines[1]);
        e.key(-7);
        // Down moves to the list quest at index 1, whose amount line reads 0.
        e.key(-2);
        e.key(-5);
        assertEquals("Три травы", s.questTitles[1]);
        e.key(-5);
        assertEquals("Три травы", e.game.mapData.text);
        assertEquals("Кол-во: 0", e.game.mapData.lines[0]);
        e.key(-7);
        // '*' asks with choice 1 and fire confirms; questCount returns to 0 and title 1 is cleared
        // to null.
        e.key(42);
        assertEquals(1, e.game.choice);
        e.key(-5);
        assertEquals(0, w.questCount);
        assertNull(s.questTitles[1]);
    }

    @Test
    public void systemHelpSettingsAndMainMenu() throws Exception {
        Emulator e = NewGameTest.newGame(0);
        GameScreen s = page(e, 8);
        // Down and fire open help, where right turns the pages; the right soft key leaves with
        // cursor -1.
        e.key(-2);
        e.key(-5);
        assertEquals("Помощь 1", e.game.mapData.text);
        e.key(-4);
        assertEquals("Помощь 2", e.game.mapData.text);
        e.key(-7);
        assertEquals(-1, s.cursor);
        // In settings, down and right change flags[4] to 2, and frameDelay is checked after
        // leaving.
        e.key(-2);
        e.key(-5);
        e.key(-2);
        e.key(-4);
        assertEquals(2, e.game.flags[4]);
        e.key(-7);
        assertEquals(-1, s.cursor);
        assertEquals(30, e.game.frameDelay);
        // Confirming the main-menu entry returns to the title: canvasState 4, gameState null and
        // the title menu open.
        e.key(-2);
        e.key(-5);
        assertEquals(1, e.game.choice);
        e.key(-5);
        e.settle();
        assertEquals(4, e.game.canvasState);
        assertNull(e.game.gameState);
        assertTrue(e.game.menuScreen.menuOpen);
    }
}
