/*
 * Runs a paged in-game menu: onKey changes shared state fields (page, tab, cursor, slot, subState,
 * quantity and the open or selecting flags), and paint draws from those same fields on the next
 * frame. Outside town, pages 1 to 8 hold attributes, equipment, bag, a skill-level table, skills,
 * recipes and crafting, quests, and the system menu. In town, pages 1 to 10 buy from a list built
 * by the canvas, page 11 sells from the bag and page 12 enhances items. Bag state lives in
 * parallel canvas arrays (entryIds, entryFlags, entryValues, plus equippedIds, equippedFlags and
 * equippedValues for worn items), which this class edits in place, with cropIds as a filtered list
 * of indices or ids. open must run before onKey or paint because it allocates cropIds, inputSlots,
 * questTitles and, through loadImages, spentPoints; multi-frame effects such as saving and
 * upgrading are started by the handlers and finished step by step inside paint.
 */
import javax.microedition.lcdui.Image;

public class GameScreen
{
  /**
   * Shared canvas that owns the bag arrays, the drawing helpers, the message boxes and
   * canvas.choice, the dialog answer state that several handlers read before anything else.
   */
  GameCanvas  canvas;
  /**
   * Holds the ResourceLoader, which carries the hero, the stats array, the quest lists, the quick
   * slots and the recalc methods that applyUpgrade calls.
   */
  ResourceLoader    player;
  /**
   * Same object as canvas.mapData; prepareRow must be called for an item before header, text or
   * lines describe that item.
   */
  DataTables    itemData;
  /**
   * Indexed first by sheet and then by frame; close sets it to null, so paint needs open to run
   * again afterwards.
   */
  Image[][]   icons;
  /**
   * Two images from /img/u: index 0 is a strip cut into 12-pixel cells by paintSlots, and index 1
   * is drawn whole by paintRecipes.
   */
  Image[]     slotBackgrounds;
  /**
   * Four bag indices chosen in the enhance or craft forms, with -1 for empty. Enhance uses slot 0
   * as the target and slot 1 as the material; craft uses slots 0 to 2 as ingredients and stores
   * the made item id, not a bag index, in slot 3.
   */
  int[]       inputSlots;
  /**
   * Five rows drawn by paintSystemMenu; row i is highlighted when tab equals i + 1, matching cases
   * 1 to 5 of handleSystemMenuKey.
   */
  String[]    mainMenuLabels = { "Сохранение", "Помощь", "Настройки", "Главное меню", "Выход" };
  /**
   * Indexed by page - 1 for the heading that paint draws on the in-town screens, so each of pages
   * 1 to 12 has a label.
   */
  String[]    categoryLabels = { 
                "Товар", "Клинок", "Магич.посох",
                "Огнестр.оружие", "Шлем", "Одежда",
                "Перчатки", "Обувь", "Щит", "Кольцо",
                "Продажа", "Атрибут" };
  /**
   * Rows of the bag action popup; paintPopup shows entry 3 in place of entry 0 when the item's
   * header[0] is 1.
   */
  String[]    actionLabels = { "Всегда под рукой", "Использовать", "Выбросить", "Улучшить" };
  /**
   * Slot 0 is the main quest and slots 1 to 10 are the side quest rows; loadQuestTitles sets the
   * slots past questCount to null, and paintCraft skips null slots.
   */
  String[]    questTitles;
  /**
   * Ranges from 1 to 12 in town and from 1 to 8 outside town; it selects both the key handler and
   * the painter.
   */
  int         page;
  /**
   * 0 means focus is on the page selector. A positive value is the highlighted row or slot of the
   * current page, and its range differs per page: 6 attributes, 7 equipment slots, 11 recipe
   * cells, 5 menu rows.
   */
  int         tab;
  /**
   * -1 means no item is highlighted; otherwise it is an index into the list the page shows, and
   * several painters draw a highlight only when it is above -1.
   */
  int         cursor;
  /**
   * Holds the buy or sell count while a list dialog is open, and otherwise an effect result: 2
   * means an upgrade succeeded and 3 that it failed. While it is above 1, handleBagKey and
   * handleCraftKey ignore keys until paint sets it back to 1.
   */
  int         quantity;
  boolean     inTown;
  /**
   * 1-based index into cropIds for the equipment picker grid.
   */
  int         slot = 1;
  /**
   * True while a quick-slot panel is open for the bag (page 3) or the skill list (page 5).
   */
  boolean     selecting = false;
  /**
   * 1-based quick slot, from 1 to 3, highlighted in the panel.
   */
  int         quickSlot = 1;
  /**
   * True while the equipment page shows the list of bag items for the chosen slot instead of the
   * worn items.
   */
  boolean     inDetail = false;
  boolean     dialogOpen = false;
  boolean     actionMenuOpen = false;
  /**
   * Highlighted popup row, from 1 to 3.
   */
  int         actionRow = 1;
  boolean     questListOpen = false;
  /**
   * 1-based row of the side quest list, from 1 to 10, with two rows per page.
   */
  int         questRow = 1;
  boolean     mainQuestOpen = false;
  /**
   * On the recipe page, -1 shows the recipe grid, 0 to 3 is the highlighted row of the craft form
   * (3 is the make button), and 10 to 13 means an item is being picked for row subState - 10.
   */
  int         subState = -1;
  boolean     panelOpen = false;
  boolean     questComplete = false;
  /**
   * Points spent on each attribute during the current visit to page 1; loadImages creates it, and
   * the undo path reads it back.
   */
  int[] spentPoints;
  /**
   * Horizontal shift added to most x coordinates drawn by this class.
   */
  int         xOffset = 4;
  boolean isReady;

  /**
   * Keeps the canvas and the loader; itemData is taken from canvas.mapData, so the canvas must
   * already have it set.
   */
  GameScreen(GameCanvas parent, ResourceLoader loader)
  {
    canvas = parent;
    player = loader;
    itemData = canvas.mapData;
  }

  /**
   * Requests icon sets 0 to 7 from files u/i_<n>.ida through canvas.loadImages, skipping sets 5
   * and 7; the array has 8 entries so that indexes match set numbers.
   */
  public void loadIcons()
  {
    icons = new Image[8][];

    for (int i = 0; i < 8; i++)
    {
      if (i != 5 && i != 7)
        canvas.loadImages(6, new StringBuffer().append("u/i_").append(i).append(".ida").toString(), i, 0);
    }
  }

  /**
   * A fresh spentPoints array starts every count at zero. Any exception while creating the images
   * is swallowed, so a missing file leaves the later slotBackgrounds entries null.
   */
  public void loadImages()
  {
    try
    {
      spentPoints = new int[6];

      slotBackgrounds = new Image[2];
      slotBackgrounds[0] = Image.createImage("/img/u/p.png");
      slotBackgrounds[1] = Image.createImage("/img/u/s.png");
    }
    catch (Exception e) {}
  }

  /**
   * Drops spentPoints and slotBackgrounds; handleAttributeKey and paintRecipes need loadImages to
   * run again before they are used.
   */
  public void unloadImages()
  {
    spentPoints = null;
    slotBackgrounds = null;
  }

  /**
   * Resets every navigation field so that no sub-state from an earlier visit survives, then builds
   * the data the chosen page needs. inTown selects the shop pages (1 to 12) instead of the
   * character pages (1 to 8).
   */
  public void open(int newPage, boolean inTown)
  {
    // A pending sound is stopped before the menu takes over.
    if (player.soundPending != 0)
    {
      player.stopSound(0);
    }

    this.inTown = inTown;
    page = newPage;
    tab = 0;
    cursor = -1;
    quantity = 1;
    slot = 1;
    selecting = false;
    quickSlot = 1;
    inDetail = false;
    dialogOpen = false;
    actionMenuOpen = false;
    actionRow = 1;
    questListOpen = false;
    questRow = 1;
    mainQuestOpen = false;
    subState = -1;
    panelOpen = false;

    // Page 2 opens on its category selector (tab 0), where left and right cycle pages 2 to 9;
    // every other in-town page opens inside its list with tab 1.
    if (this.inTown)
    {
      if (page != 2)
      {
        tab = 1;
      }
      else
      {
        tab = 0;
      }

      // Page 12 gets a fresh cropIds sized to the bag and four empty input slots, since the
      // enhance form fills them from bag picks.
      if (page == 12)
      {
        canvas.cropIds = null;
        canvas.cropIds = new int[canvas.bufferSize];
        inputSlots = new int[4];

        for (int i = 0; i < 4; i++)
          inputSlots[i] = -1;
      }
      else
      {
        // Pages below 11 show a list built by buildMenuItems from index page - 1; page 11 reads
        // the bag arrays directly, so nothing is built for it.
        if (page < 11)
          canvas.buildMenuItems(page - 1, false, false);

        // Page 2 starts with no highlighted item because it begins on the category selector.
        if (page != 2)
          cursor = 0;
        else
          cursor = -1;

        // Loads the details of the item under cursor so that the first frame already shows its
        // text.
        showCursorItem();
      }
    }
    else
    {
      // Outside town, every page shares the same cropIds and input slots, and questTitles gets
      // eleven slots: one for the main quest and ten for side quests.
      canvas.cropIds = null;
      canvas.cropIds = new int[canvas.bufferSize];
      inputSlots = new int[4];

      for (int i = 0; i < 4; i++)
        inputSlots[i] = -1;

      questTitles = new String[11];
    }

    // Icons and panel images are reloaded on every open; close releases the icon sheets again.
    canvas.loadIcons();
    loadImages();
  }

  /**
   * Drops this screen's image references and lets the canvas free its images; open must run again
   * before paint.
   */
  public void close()
  {
    icons = null;
    slotBackgrounds = null;
    canvas.releaseImages();
  }

  /**
   * Page 11 reads the bag directly at cursor and passes the item's count and value. Other pages
   * read the item id from cropIds, which holds item ids there, and pass the matching menuCounts
   * entry. Empty cells (-1) load nothing.
   */
  private void showCursorItem()
  {
    if (page == 11)
    {
      if (cursor > -1 && canvas.entryIds[cursor] > -1)
        canvas.loadData(21, canvas.entryIds[cursor], canvas.entryFlags[cursor], canvas.entryValues[cursor]);
    }
    else if (cursor > -1 && canvas.cropIds[cursor] > -1)
    {
      canvas.loadData(20, canvas.cropIds[cursor], 0, canvas.menuCounts[cursor]);
    }
  }

  /**
   * cropIds holds bag indices on the enhance and craft pickers, so entryIds[cropIds[cursor]] is
   * the item id. A padded cell (-1) or an emptied bag cell loads nothing, and the previous text
   * stays.
   */
  private void refreshSelection()
  {
    if (canvas.cropIds[cursor] > -1 && canvas.entryIds[canvas.cropIds[cursor]] > -1)
      canvas.loadData(11, canvas.entryIds[canvas.cropIds[cursor]], canvas.entryFlags[canvas.cropIds[cursor]], canvas.entryValues[canvas.cropIds[cursor]]);
  }

  /**
   * Routes a key to the handler for the current place, page and tab; every handler works only on
   * the shared fields and the canvas arrays.
   */
  public void onKey(int key)
  {

    if (inTown)
    {
      if (tab == 0)
      {
        switch (key)
        {
          case GameCanvas.KEY_SOFT_RIGHT:
            // Leaving is refused until canvas.animTick reaches 4; the equip and upgrade code reset
            // it to 0 after an action.
            if (canvas.animTick < 4)
            {
              break;
            }

            // compactInventory runs before setPhase(1) leaves the menu.
            canvas.compactInventory();
            player.setPhase((byte)1);
            canvas.setLabels("設定", "");
            break;
          case GameCanvas.KEY_RIGHT:
          case 54:
            // Left and right cycle only pages 2 to 9, wrapping so that 9 goes to 2 and 2 goes to
            // 9. Pages 1, 10, 11 and 12 ignore these keys here.
            if (page >= 2 && page <= 9)
            {
              page += 1;

              if (page > 9)
                page = 2;

              // The list is rebuilt from index page - 1 so the new category's items show at once.
              canvas.buildMenuItems(page - 1, false, false);
            }

            break;
          case GameCanvas.KEY_LEFT:
          case 52:
            if (page >= 2 && page <= 9)
            {
              page -= 1;

              if (page < 2)
                page = 9;

              canvas.buildMenuItems(page - 1, false, false);
            }

            break;
          case GameCanvas.FIRE_KEY:
          case 53:
            // FIRE enters the list at its first item.
            tab = 1;
            cursor = 0;
            showCursorItem();
        }

      }
      else if (page == 12)
        handleEnhanceKey(key);
      else if (page == 11)
      {
        // Page 11 sells straight from the bag, so the whole bag array and its size are passed.
        handleListKey(key, canvas.entryIds, canvas.bufferSize);
      }
      else
      {
        // Other shop pages browse the list built by buildMenuItems, padded to canvas.menuSize.
        handleListKey(key, canvas.cropIds, canvas.menuSize);
      }
    }
    else if (tab == 0)
    {
      switch (key)
      {
        case GameCanvas.KEY_SOFT_RIGHT:
          if (canvas.animTick < 4)
          {
            break;
          }

          // The music is stopped and the pause box cleared before leaving the menu, so neither is
          // left over the next screen.
          if (canvas.soundPlayer.playing)
          {
            canvas.soundPlayer.stopPlayer();
          }

          // busy is cleared and the loader state reset before the phase changes.
          canvas.soundPlayer.busy = false;
          player.resetState();
          canvas.compactInventory();
          player.setPhase((byte)1);
          canvas.setLabels("設定", "");
          break;
        case GameCanvas.KEY_RIGHT:
        case 54:
          // Pages 1 to 8 wrap in both directions: 8 goes to 1 and 1 goes to 8.
          page += 1;

          if (page > 8)
            page = 1;

          // Arriving on page 7 loads the main quest title and the side quest titles, so paintCraft
          // has text on its first frame.
          if (page == 7)
          {
            canvas.loadData(14, player.mainQuest, 0, 0);
            loadQuestTitles();
          }

          break;
        case GameCanvas.KEY_LEFT:
        case 52:
          page -= 1;

          if (page < 1)
            page = 8;

          if (page == 7)
          {
            canvas.loadData(14, player.mainQuest, 0, 0);
            loadQuestTitles();
          }

          break;
        case GameCanvas.FIRE_KEY:
        case 53:
          // FIRE moves focus from the page selector into the page at row 1.
          tab = 1;

          // Only pages 3 to 5, which are grids, set cursor here.
          if (page >= 3 && page <= 5)
            cursor = 0;

          if (page == 1)
          {
            // Entering the attribute page also clears the record of points spent.
            for (int i = 0; i < 6; i++)
              spentPoints[i] = 0;
          }
          else if (page == 5)
          {
            // Skill descriptions come in blocks of 13 per class, so classIndex 2 with cursor 0
            // loads entry 26.
            canvas.loadData(24, canvas.classIndex * 13 + cursor, 0, 0);
          }
          else if (page == 3)
          {
            // Shows the first bag cell's text only if that cell holds an item.
            if (canvas.entryIds[cursor] > -1)
              canvas.loadData(11, canvas.entryIds[cursor], canvas.entryFlags[cursor], canvas.entryValues[cursor]);
          }
          else if (page == 7)
          {
          }
      }
    }
    else
    {
      // With focus inside a page, the page number selects the handler.
      switch (page)
      {
        case 1:
          handleAttributeKey(key);
          break;
        case 2:
          handleEquipKey(key);
          break;
        case 3:
          handleBagKey(key);
          break;
        case 4:
          handleStatKey(key);
          break;
        case 5:
          handleSkillKey(key);
          break;
        case 6:
          handleRecipeKey(key);
          break;
        case 7:
          handleQuestKey(key);
          break;
        case 8:
          handleSystemMenuKey(key);
      }

    }
  }

  /**
   * Applies one attribute point change, with amount +1 or -1. Cases 2 and 4 change maximum health
   * or mana by a fixed 35 or 21 per point and clamp the current value, so they must be called once
   * per point; the other cases recompute derived values from stats and ignore amount.
   */
  private void applyUpgrade(int attribute, int amount)
  {
    switch (attribute)
    {
      case 1:
        player.recalcAttack();
        player.recalcDerived();
        break;
      case 2:
        // Example: removing one point lowers maxHealth by 35, and if health was above the new
        // maximum it is cut down to it.
        player.hero.maxHealth += 35 * amount;

        if (player.hero.health > player.hero.maxHealth)
          player.hero.health = player.hero.maxHealth;

        break;
      case 3:
        player.recalcAttack();
        player.recalcMagic();
        player.recalcDerived();
        break;
      case 4:
        // Mana is recomputed before the 21-point step is added.
        player.recalcMana();

        player.hero.maxMana += 21 * amount;

        // stats[2] is the current mana that paintStats shows, and it is clamped the same way as
        // health.
        if (player.stats[2] > player.hero.maxMana) {
          player.stats[2] = player.hero.maxMana;
        }
        break;
      case 5:
        player.recalcLuck();
        break;
      case 6:
        player.recalcAttack();
        player.recalcDerived();
    }
  }

  /**
   * Handles keys on the attribute page. canvas.choice 0 is a plain message, a value above 0 is an
   * open question and -1 means none; with no dialog, the keys move over the six attribute rows and
   * spend free points from stats[0].
   */
  private void handleAttributeKey(int key)
  {

    if (canvas.choice == 0)
    {
      // Any confirm key or soft key closes a plain message.
      if (key == GameCanvas.FIRE_KEY || key == 53 || key == GameCanvas.KEY_SOFT_RIGHT || key == GameCanvas.KEY_SOFT_LEFT)
      {
        canvas.choice = -1;
        canvas.setLabels("", "取消");
      }
    }
    else if (canvas.choice > 0)
    {
      if (key == GameCanvas.KEY_SOFT_RIGHT)
      {
        canvas.choice = -1;
        canvas.setLabels("", "取消");
      }
      else if (key == GameCanvas.KEY_LEFT || key == 52)
      {
        canvas.selectPrevious();
      }
      else if (key == GameCanvas.KEY_RIGHT || key == 54)
      {
        canvas.selectNext();
      }
      else if (key == GameCanvas.FIRE_KEY || key == 53 || key == GameCanvas.KEY_SOFT_LEFT)
      {
        // any answer other than the first one undoes the points spent on this screen
        if (canvas.choice != 1)
        {
          // Refund: each attribute loses what was spent on it, and the points go back to the free
          // pool in stats[0].
          for (int k = 0; k < 6; k++)
          {
            player.stats[9 + k] = (player.stats[9 + k] - spentPoints[k]);
            player.stats[0] = (player.stats[0] + spentPoints[k]);

            // Attributes other than 2 and 4 are recomputed from stats, so one call after the
            // refund is enough; 2 and 4 step by a fixed amount, so they are undone once per point.
            // Example: 3 points spent on attribute 2 take maxHealth down by 105.
            if (k != 1 && k != 3)
            {
              applyUpgrade(k + 1, -1);
            }
            else {
              for (int m = 0; m < spentPoints[k]; m++)
                applyUpgrade(k + 1, -1);
            }
          }
        }

        // Whatever the answer, focus returns to the page selector.
        canvas.choice = -1;
        tab = 0;
        cursor = -1;
        canvas.setLabels("", "取消");
      }
    }
    else
    {
      // An open description box takes every key until it is closed.
      if (dialogOpen)
      {
        handleDialogKey(key);
        return;
      }

      switch (key)
      {
        // This key shows the description of the highlighted attribute, row tab - 1.
        case 35:
          dialogOpen = true;
          canvas.loadData(15, tab - 1, 0, 0);
          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          // Rows 1 to 6 wrap in both directions.
          tab += 1;
          if (tab > 6)
            tab = 1;

          break;
        case GameCanvas.KEY_UP:
        case 50:
          tab -= 1;
          if (tab < 1)
            tab = 6;

          break;
        case 42:
          // Works only when canvas.debugMode is set.
          if (canvas.debugMode)
            canvas.coins += 10000000;

          break;
        case GameCanvas.FIRE_KEY:
        case 53:
          // FIRE moves one free point into the highlighted attribute, stats[9 + tab - 1]; with no
          // free points left, it shows that attribute's description instead.
          if (tab > 0)
            if (player.stats[0] > 0)
            {
              player.stats[9 + tab - 1] += 1;
              player.stats[0] -= 1;

              // spentPoints records the points spent on this visit, so the cancel path can undo
              // them. loadImages resets the counts to zero.
              spentPoints[(tab - 1)] += 1;

              // The upgrade runs after the stat has changed, so the recalculating methods already
              // see the new value.
              applyUpgrade(tab, 1);
            }
            else
            {
              dialogOpen = true;
              canvas.loadData(15, tab - 1, 0, 0);
            }

          break;
        case GameCanvas.KEY_SOFT_RIGHT:
        {
          // On leaving, any nonzero spentPoints entry shows showMessage(1, 4) and keeps focus on
          // the rows; with nothing spent, focus goes straight back to the page selector.
          int any = 0;

          for (int k = 0; k < 6; k++)
          {
            if (spentPoints[k] > 0)
            {
              any = 1;
              break;
            }
          }

          if (any != 0)
          {
            canvas.showMessage(1, 4);
          }
          else
          {
            tab = 0;
            cursor = -1;
          }
        }
      }
    }
  }

  /**
   * Loads the text of the worn item in slot tab - 1; prepareRow runs first so that itemData
   * describes this item.
   */
  private void showEquippedItem()
  {
    itemData.prepareRow(canvas.equippedIds[(tab - 1)]);
    canvas.loadData(11, canvas.equippedIds[(tab - 1)], canvas.equippedFlags[(tab - 1)], canvas.equippedValues[(tab - 1)]);
  }

  /**
   * Handles keys on the equipment page. Keys are ignored while ResourceLoader.isBusyB() is true;
   * otherwise a plain message, the picker list or the description box takes keys before the
   * seven-slot grid does.
   */
  private void handleEquipKey(int key)
  {

    if (ResourceLoader.isBusyB())
    {
      return;
    }

    if (canvas.choice == 0)
    {
      if (key == GameCanvas.FIRE_KEY || key == 53 || key == GameCanvas.KEY_SOFT_RIGHT || key == GameCanvas.KEY_SOFT_LEFT)
      {
        canvas.choice = -1;
        canvas.setLabels("", "取消");
      }
    }
    else if (inDetail)
    {
      handleInventoryKey(key);
    }
    else if (dialogOpen)
    {
      handleDialogKey(key);
    }
    else
    {
      switch (key)
      {
        case GameCanvas.KEY_UP:
        case 50:
          // The slots sit in two columns with slot 7 alone at the bottom, so up and down move by
          // two. Example: tab 2 up gives 0, which becomes 7.
          tab -= 2;
          if (tab < 1)
            tab = 7;

          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          // Example: tab 6 down gives 8, the gap beside slot 7, which becomes 7; tab 7 down gives
          // 9, which wraps to 1.
          tab += 2;

          if (tab == 8)
            tab = 7;
          else if (tab > 8)
            tab = 1;

          break;
        case GameCanvas.KEY_LEFT:
        case 52:
          // Left and right step through all seven slots in order, wrapping at both ends.
          tab -= 1;
          if (tab < 1)
            tab = 7;

          break;
        case GameCanvas.KEY_RIGHT:
        case 54:
          tab += 1;
          if (tab > 7)
            tab = 1;

          break;
        case GameCanvas.KEY_SOFT_RIGHT:
          cursor = -1;
          tab = 0;
          canvas.setLabels("", "取消");
          break;
        case 35:
          // Only a filled slot has a description to show.
          if (canvas.equippedIds[(tab - 1)] > -1)
          {
            dialogOpen = true;
            showEquippedItem();
          }
          break;
        case GameCanvas.FIRE_KEY:
        case 53:
          // unequipItem empties the current slot first, so the chosen item goes into an empty slot.
          // If there is no room, unequipItem returns true and the list is not opened. A low animTick
          // also blocks this key.
          if (canvas.animTick < 4 || unequipItem(slotToType(tab)))
          {
            break;
          }

          // Derived stats are recalculated after the slot was emptied, then filterItems lists the
          // bag items for this slot, and the picker opens on its first cell.
          player.recalcAttack();
          player.recalcDerived();
          player.recalcMana();
          filterItems();
          inDetail = true;
          slot = 1;
      }
    }
  }

  /**
   * Handles keys while a description box is open: any confirm key closes it and clears
   * questComplete, and up or down scroll its text through the canvas.
   */
  private void handleDialogKey(int key)
  {
    switch (key)
    {
      case GameCanvas.KEY_SOFT_RIGHT:
      case GameCanvas.FIRE_KEY:
      case 35:
      case 53:
        dialogOpen = false;
        questComplete = false;
        canvas.setLabels("", "取消");
        break;
      case GameCanvas.KEY_DOWN:
      case 56:
        canvas.scrollDown(4);
        break;
      case GameCanvas.KEY_UP:
      case 50:
        canvas.scrollUp(4);
    }
  }

  /**
   * Shows the text of the picked bag item; slot is 1-based, so slot - 1 indexes cropIds, which
   * holds bag indices here.
   */
  private void showPickedItem()
  {
    if (canvas.cropIds[(slot - 1)] > -1 && canvas.entryIds[canvas.cropIds[(slot - 1)]] > -1) {
      itemData.prepareRow(canvas.entryIds[canvas.cropIds[(slot - 1)]]);
      canvas.loadData(11, canvas.entryIds[canvas.cropIds[(slot - 1)]], canvas.entryFlags[canvas.cropIds[(slot - 1)]], canvas.entryValues[canvas.cropIds[(slot - 1)]]);
    }
  }

  /**
   * Handles the picker grid of the equipment page: five columns over canvas.menuSize cells, a
   * multiple of 10, where every move wraps around the grid.
   */
  private void handleInventoryKey(int key)
  {
    if (dialogOpen)
    {
      handleDialogKey(key);
    }
    else
      switch (key)
      {
        case GameCanvas.KEY_UP:
        case 50:
          // Example: with menuSize 20, slot 3 up gives -2, which becomes 18, the same column on
          // the last row.
          slot -= 5;

          if (slot < 1)
            slot += canvas.menuSize;

          showPickedItem();
          break;
        case GameCanvas.KEY_LEFT:
        case 52:
          slot -= 1;

          if (slot < 1)
            slot = canvas.menuSize;

          showPickedItem();
          break;
        case GameCanvas.KEY_RIGHT:
        case 54:
          slot += 1;

          if (slot > canvas.menuSize)
            slot = 1;

          showPickedItem();
          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          // Example: with menuSize 20, slot 18 down gives 23, which becomes 3.
          slot += 5;

          if (slot > canvas.menuSize)
            slot -= canvas.menuSize;

          showPickedItem();
          break;
        case GameCanvas.FIRE_KEY:
        case 42:
        case 53:
        {
          // category is the item type for the slot being filled, and target is the bag index under
          // the picker, or -1 for a padded cell.
          int category = slotToType(tab);
          int target = canvas.cropIds[(slot - 1)];

          if (target > -1)
          {
            // levelBytes gives the level needed to wear the item, and ratio takes the two digits
            // below the hundred-thousands place of its code. Example: code 123456 gives 123456 %
            // 100000 = 23456, then 23.
            byte level = itemData.levelBytes[canvas.entryIds[target]];
            int code = itemData.itemValues[canvas.entryIds[target]];
            int ratio = (code % 100000) / 1000;

            int blocked = 0;

            // some slots only accept items meant for the current class
            if ((category == 7) && (canvas.classIndex != 0))
            {
              blocked = 1;
            }
            else if (((category == 6) || (category == 2)) && ((canvas.classIndex != 0) || (ratio >= 20)) && ((canvas.classIndex != 1) || (ratio < 20) || (ratio >= 40)) && ((canvas.classIndex != 2) || (ratio < 40) || (ratio >= 60)))
            {
              blocked = 1;
            }

            if (blocked != 0)
            {
              canvas.showMessage(0, 27);
              return;
            }
            // Items above the hero's level are refused with their own message.
            if (player.hero.level < level)
            {
              canvas.showMessage(0, 39);
              return;
            }

            // After equipItem, the three parallel arrays are swapped between bag cell target and
            // slot tab - 1. The slot was emptied before the picker opened, so the bag cell
            // normally gets back an empty entry.
            player.equipItem(code, canvas.entryFlags[target]);

            int swapId = canvas.entryIds[target];
            canvas.entryIds[target] = canvas.equippedIds[(tab - 1)];
            canvas.equippedIds[(tab - 1)] = swapId;

            int swapFlag = canvas.entryFlags[target];
            canvas.entryFlags[target] = canvas.equippedFlags[(tab - 1)];
            canvas.equippedFlags[(tab - 1)] = swapFlag;

            int swapValue = canvas.entryValues[target];
            canvas.entryValues[target] = canvas.equippedValues[(tab - 1)];
            canvas.equippedValues[(tab - 1)] = swapValue;

            // For slot type 5, the per-point upgrades 2 and 4 are applied again once for each
            // bonus counted after the swap. unequipItem undoes the same bonuses with -1 when this
            // slot is emptied.
            if (player.getSlotType(category) == 5)
            {
              int count = player.countBonus(10);

              if (count > 0)
              {
                for (int n = 0; n < count; n++)
                {
                  applyUpgrade(2, 1);
                }
              }
              else {
                count = player.countBonus(12);

                if (count > 0) {
                  for (int n = 0; n < count; n++) {
                    applyUpgrade(4, 1);
                  }
                }
              }
            }
            ResourceLoader.lastKey = GameCanvas.FIRE_KEY;

            canvas.soundPlayer.onStatus(15);
          }
          else
          {
            // Picking a padded cell only empties the slot, if it still holds something.
            unequipItem(category);
          }

          // After either path, pending hero state is cleared, stats are recalculated and the
          // picker closes. Setting animTick to 0 also restarts the wait in handleEquipKey, which
          // blocks FIRE until animTick reaches 4.
          cursor = -1;
          player.hero.pendingExp = 0;
          player.pendingEvent = 0;
          player.actionFlag = false;
          ResourceLoader.lastKey = GameCanvas.FIRE_KEY;
          player.recalcAttack();
          player.recalcDerived();
          player.recalcMana();
          slot = 1;
          inDetail = false;
          canvas.animTick = 0;
          break;
        }
        case GameCanvas.KEY_SOFT_RIGHT:
          // Backing out leaves the slot as unequipItem left it.
          slot = 1;
          inDetail = false;
          break;
        case 35:
          // Shows the picked item's description without equipping it.
          if (canvas.cropIds[(slot - 1)] > -1 && canvas.entryIds[canvas.cropIds[(slot - 1)]] > -1)
          {
            dialogOpen = true;
            itemData.prepareRow(canvas.entryIds[canvas.cropIds[(slot - 1)]]);
            canvas.loadData(11, canvas.entryIds[canvas.cropIds[(slot - 1)]], canvas.entryFlags[canvas.cropIds[(slot - 1)]], canvas.entryValues[canvas.cropIds[(slot - 1)]]);
          }
      }
  }

  /**
   * Moves the worn item in slot tab - 1 into the first empty bag cell and empties the slot. It
   * returns true only when the bag has no empty cell; an already empty slot returns false with no
   * change.
   */
  private boolean unequipItem(int category)
  {
    if (canvas.equippedIds[(tab - 1)] > -1)
    {
      // The empty cell's index is also written into cropIds[slot - 1]; filterItems rewrites
      // cropIds afterwards.
      canvas.cropIds[(slot - 1)] = findEmptySlot();

      if (canvas.cropIds[(slot - 1)] > -1)
      {
        // The cost is 12 for slot type 0 and 12 + classIndex * 20 otherwise, so class 2 gives 52;
        // a negative slot type skips addStat.
        int cost = 12;
        int found = player.getSlotType(category);

        if (found > -1)
        {
          if (found != 0)
            cost = 12 + canvas.classIndex * 20;

          player.addStat(found, cost, false, 0);

          // Type 5 also calls addStat for stat 7 with classIndex * 10, for example 20 for class 2.
          if (found == 5)
          {
            player.addStat(7, canvas.classIndex * 10, false, 0);
            int count = player.countBonus(10);

            if (count > 0)
            {
              for (int i = 0; i < count; i++)
                applyUpgrade(2, -1);
            }
            else
            {
              count = player.countBonus(12);

              if (count > 0)
              {
                for (int i = 0; i < count; i++)
                  applyUpgrade(4, -1);
              }
            }
          }

        }

        // Id, count and value move together, and the slot is reset to -1, 0 and 0.
        canvas.entryIds[canvas.cropIds[(slot - 1)]] = canvas.equippedIds[(tab - 1)];
        canvas.equippedIds[(tab - 1)] = -1;
        canvas.entryFlags[canvas.cropIds[(slot - 1)]] = canvas.equippedFlags[(tab - 1)];
        canvas.equippedFlags[(tab - 1)] = 0;
        canvas.entryValues[canvas.cropIds[(slot - 1)]] = canvas.equippedValues[(tab - 1)];
        canvas.equippedValues[(tab - 1)] = 0;

        canvas.soundPlayer.onStatus(16);
      }
      else
      {
        canvas.showMessage(0, 2);
        return true;
      }
    }
    return false;
  }

  /**
   * Handles keys on the enhance page. Keys go first to an open message, then to the three-row form
   * (target, material, start) while cursor is below 0, then to the description box, and otherwise
   * to the item picker.
   */
  private void handleEnhanceKey(int key)
  {
    if (canvas.choice > -1)
    {
      switch (key)
      {
        case GameCanvas.KEY_SOFT_RIGHT:
        case GameCanvas.KEY_SOFT_LEFT:
        case GameCanvas.FIRE_KEY:
        case 53:
          canvas.choice = -1;
          canvas.setLabels("", "取消");
          break;
      }
    }
    else if (cursor < 0)
    {
      switch (key)
      {
        case GameCanvas.KEY_UP:
        case 50:
          // Rows 1 to 3 wrap in both directions.
          tab -= 1;
          if (tab < 1)
            tab = 3;

          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          tab += 1;
          if (tab > 3)
            tab = 1;

          break;
        case GameCanvas.KEY_SOFT_RIGHT:
          // Leaving the form closes the menu.
          player.setPhase((byte)1);
          canvas.setLabels("設定", "");
          break;
        case GameCanvas.FIRE_KEY:
        case 53:
          if (tab == 3)
          {
            // Starting needs both inputs chosen, a target that still exists and a material stack
            // count above 0.
            if (inputSlots[0] <= -1 || inputSlots[1] <= -1 || canvas.entryIds[inputSlots[0]] <= -1 || canvas.entryFlags[inputSlots[1]] <= 0)
              break;
            applyEnhance();
          }
          else
          {
            // Rows 1 and 2 open the picker filtered for that row: mode 0 lists bag items of type
            // 6, and mode 1 lists the three enhance materials.
            filterEnhanceItems(tab - 1);
            cursor = 0;
            refreshSelection();
          }
      }
    }
    else if (dialogOpen)
    {
      handleDialogKey(key);
    }
    else
    {
      switch (key)
      {
        case GameCanvas.KEY_SOFT_RIGHT:
          cursor = -1;
          break;
        case GameCanvas.KEY_UP:
        case 50:
          // Up wraps to the last row in the same column. Example: with menuSize 20, cursor 2 gives
          // -3, then 15 + (2 % 5) = 17.
          cursor -= 5;

          if (cursor < 0)
            cursor = canvas.menuSize - 5 + (cursor + 5) % 5;

          refreshSelection();
          break;
        case GameCanvas.KEY_LEFT:
        case 52:
          cursor -= 1;
          if (cursor < 0)
            cursor = canvas.menuSize - 1;

          refreshSelection();
          break;
        case GameCanvas.KEY_RIGHT:
        case 54:
          cursor += 1;
          if (cursor > canvas.menuSize - 1)
            cursor = 0;

          refreshSelection();
          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          // Down past the end returns to the first row in the same column, because menuSize is a
          // multiple of 5. Example: with menuSize 20, cursor 17 gives 22, then 2.
          cursor += 5;
          if (cursor > canvas.menuSize - 1)
            cursor %= 5;

          refreshSelection();
          break;
        case GameCanvas.FIRE_KEY:
        case 53:
          // The picked bag index is stored for row tab - 1, and a padded cell clears that input
          // instead. Either way, the form is shown again.
          if (canvas.cropIds[cursor] > -1)
            inputSlots[(tab - 1)] = canvas.cropIds[cursor];
          else {
            inputSlots[(tab - 1)] = -1;
          }

          cursor = -1;
      }
    }
  }

  /**
   * Handles the craft form of the recipe page, for recipe tab - 1 under canvas.difficulty. It
   * takes keys for rows 0 to 3 while subState is 0 to 3, and for the item picker while subState is
   * 10 to 13.
   */
  private void handleCraftKey(int key)
  {

    if (canvas.choice > -1)
    {
      switch (key)
      {
        case GameCanvas.KEY_SOFT_RIGHT:
        case GameCanvas.KEY_SOFT_LEFT:
        case GameCanvas.FIRE_KEY:
        case 53:
          canvas.setLabels("", "取消");
          canvas.choice = -1;
      }

    }
    else
    {
      // Keys are ignored while paint is still finishing an effect.
      if (quantity > 1) {
        return;
      }

      if ((subState >= 0) && (subState <= 3))
      {
        switch (key)
        {
          case GameCanvas.KEY_SOFT_RIGHT:
            subState = -1;
            break;
          case GameCanvas.KEY_UP:
          case 50:
            // Rows 0 to 3 wrap in both directions.
            subState -= 1;
            if (subState < 0)
              subState = 3;

            break;
          case GameCanvas.KEY_DOWN:
          case 56:
            subState += 1;
            if (subState > 3)
              subState = 0;

            break;
          case GameCanvas.FIRE_KEY:
          case 53:
            if (subState == 3)
            {
              // The make button first needs room in the bag, and the previous result is cleared
              // before the checks.
              if (canvas.hasFreeSlot())
              {
                inputSlots[3] = -1;

                int ok = 1;

                // Checks every ingredient row. Each must hold an item with at least getCost units;
                // row 0 must be the exact item from getItemId, and row 1 must have ratio 9 - (tab
                // - 2). Example: tab 2 needs ratio 9, and tab 5 needs 6.
                for (int i = 0; i < 3; i++)
                {
                  if (inputSlots[i] <= -1 || canvas.entryIds[inputSlots[i]] <= -1)
                  {
                    ok = 0;
                    break;
                  }

                  int cost = itemData.getCost(canvas.difficulty, tab - 1, i);

                  if (i == 0)
                  {
                    if (canvas.entryIds[inputSlots[i]] != itemData.getItemId(canvas.difficulty, tab - 1)) {
                      ok = 0;
                      break;
                    }
                  }
                  else if (i == 1)
                  {
                    int code = itemData.itemValues[canvas.entryIds[inputSlots[i]]];

                    if (9 - (tab - 2) != (code % 100000) / 1000) {
                      ok = 0;
                      break;
                    }
                  }

                  if (canvas.entryFlags[inputSlots[i]] < cost)
                  {
                    ok = 0;
                    break;
                  }
                }

                if (ok != 0)
                {
                  // The recipe result is found from the row 2 item; -1 means that item makes
                  // nothing for this recipe.
                  int recipe = itemData.findRecipe(canvas.difficulty, tab - 1, canvas.entryIds[inputSlots[2]]);

                  if (recipe > -1)
                  {
                    int amount = 0;

                    // addItem gets amount 1 when difficulty is below 2, and 0 otherwise.
                    if (canvas.difficulty < 2)
                      amount = 1;

                    int result = canvas.addItem(recipe, amount, 0, false, 0);

                    // Ingredients are consumed only after addItem returns 1, so a failed add keeps
                    // them; the result id is stored for the form to show, and skill 21 gains one
                    // experience point.
                    if (result == 1)
                    {
                      consumeMaterials();
                      inputSlots[3] = recipe;
                      player.skillExp[21] += 1;
                      player.checkSkillLevel(21);
                      canvas.showMessage(0, 21);
                    }
                    else if (result == 0)
                    {
                      canvas.showMessage(0, 2);
                    }

                  }
                  else
                  {
                    canvas.showMessage(0, 22);
                  }
                }
                else
                {
                  canvas.showMessage(0, 20);
                }

              }
              else
              {
                canvas.showMessage(0, 2);
              }

            }
            else
            {
              // Other rows open a picker filtered for that row. The first list cell is described
              // if it holds an item, and adding 10 to subState marks the picker as open for that
              // row.
              inputSlots[3] = -1;
              cursor = 0;
              filterByType(subState);

              if (cursor < canvas.menuSize && canvas.cropIds[cursor] > -1 && canvas.entryIds[canvas.cropIds[cursor]] > -1)
              {
                canvas.loadData(11, canvas.entryIds[canvas.cropIds[cursor]], 0, 0);
              }

              subState += 10;
            }

        }

      }
      else if ((subState >= 10) && (subState <= 13))
      {
        if (dialogOpen)
        {
          handleDialogKey(key);
        }
        else {
          switch (key)
          {
            case GameCanvas.KEY_UP:
            case 50:
              cursor -= 5;

              // Same five-column upward wrap as in handleEnhanceKey.
              if (cursor < 0)
                cursor = canvas.menuSize - 5 + (cursor + 5) % 5;

              refreshSelection();
              break;
            case GameCanvas.KEY_LEFT:
            case 52:
              cursor -= 1;
              if (cursor < 0)
                cursor = canvas.menuSize - 1;

              refreshSelection();
              break;
            case GameCanvas.KEY_RIGHT:
            case 54:
              cursor += 1;
              if (cursor > canvas.menuSize - 1)
                cursor = 0;

              refreshSelection();
              break;
            case GameCanvas.KEY_DOWN:
            case 56:
              cursor += 5;
              if (cursor > canvas.menuSize - 1)
                cursor %= 5;

              refreshSelection();
              break;
            case GameCanvas.FIRE_KEY:
            case 53:
              // The picked bag index fills row subState - 10, or a padded cell clears that row;
              // subtracting 10 returns to the same row of the form.
              if (canvas.cropIds[cursor] > -1)
                inputSlots[(subState - 10)] = canvas.cropIds[cursor];
              else
                inputSlots[(subState - 10)] = -1;

              subState -= 10;
              cursor = -1;
              break;
            case GameCanvas.KEY_SOFT_RIGHT:
              // Backing out keeps the row's earlier choice.
              subState -= 10;
              cursor = -1;
          }
        }
      }
    }
  }

  /**
   * Takes each row's cost from its bag stack; a stack left below 1 has its id set to -1, and all
   * three inputs are cleared. It relies on inputSlots 0 to 2 holding bag indices, which
   * handleCraftKey checked just before.
   */
  private void consumeMaterials()
  {

    for (int i = 0; i < 3; i++)
    {
      canvas.entryFlags[inputSlots[i]] -= itemData.getCost(canvas.difficulty, tab - 1, i);

      if (canvas.entryFlags[inputSlots[i]] < 1)
        canvas.entryIds[inputSlots[i]] = -1;

      inputSlots[i] = -1;
    }
  }

  /**
   * Finds the first bag index whose item id equals cropIds[index], or returns -1. On the buy pages
   * cropIds holds item ids, so this finds an existing stack of the item being bought.
   */
  private int findItemSlot(int index)
  {
    for (int i = 0; i < canvas.bufferSize; i++)
    {
      if (canvas.entryIds[i] == canvas.cropIds[index])
        return i;
    }

    return -1;
  }

  /**
   * Handles keys on the shop lists. items and count are either the bag arrays (page 11) or the
   * built list (other pages). canvas.dialogMode -1 means browsing, 0 a buy dialog and 1 a sell
   * dialog; FIRE opens the dialog, and a second FIRE completes the trade.
   */
  private void handleListKey(int key, int[] items, int count)
  {
    int found;

    switch (key)
    {
      case GameCanvas.KEY_SOFT_RIGHT:
        // While browsing, the soft key leaves: pages 1 and 11 have no category selector, so they
        // close the menu, and other pages return to the selector. With a dialog open, it only
        // closes the dialog and resets quantity.
        if (canvas.dialogMode < 0)
        {
          canvas.compactInventory();

          if ((page != 1) && (page != 11))
          {
            cursor = -1;
            tab = 0;
            break;
          }

          player.setPhase((byte)1);
          canvas.setLabels("設定", "");
          break;
        }

        canvas.dialogMode = -1;
        quantity = 1;
        break;
      case GameCanvas.FIRE_KEY:
      case 53:
      {
        // prepareRow runs first so that header and prices below refer to the item under cursor.
        itemData.prepareRow(items[cursor]);

        if (canvas.dialogMode < 0)
        {
          if ((cursor > -1) && (items[cursor] > 0))
          {
            if (page == 1)
            {
              canvas.dialogMode = 0;

              canvas.dialogText[0] = "";
              canvas.dialogText[1] = "";
            }
            else if ((page >= 2) && (page <= 9))
            {
              canvas.dialogMode = 0;

              canvas.dialogText[0] = "";
              canvas.dialogText[1] = "";
            }
            else if (page == 11)
            {
              // Selling an item whose bag count is 0 is refused, unless header[0] is 1, in which
              // case the item is sold whole.
              if (itemData.header[0] != 1)
              {
                if (canvas.entryFlags[cursor] == 0)
                {
                  canvas.showMessage(0, 14);
                }
                else
                {
                  canvas.dialogMode = 1;

                  canvas.dialogText[0] = "";
                  canvas.dialogText[1] = "";
                }
              }
              else
              {
                canvas.dialogMode = 1;

                canvas.dialogText[0] = "";
                canvas.dialogText[1] = "";
              }
            }
          }
          break;
        }


        // Page 11 is selling; pages 1 to 10 take the buying branch below.
        if ((page != 1) && ((page < 2) || (page > 10)))
        {
          if (page == 11)
          {
            // Items with header[0] 1 sell for one unit's price, and their bag cell is cleared.
            if (itemData.header[0] == 1)
            {
              canvas.coins += itemData.prices[items[cursor]];
              items[cursor] = -1;
              canvas.entryFlags[cursor] = 0;
              canvas.entryValues[cursor] = 0;
              canvas.showMessage(0, 12);
            }
            else if (canvas.entryFlags[cursor] < quantity)
            {
              canvas.showMessage(0, 14);
            }
            else
            {
              // Example: price 15 with quantity 4 adds 60 coins; a stack that reaches 0 is
              // removed.
              canvas.coins += itemData.prices[items[cursor]] * quantity;
              canvas.entryFlags[cursor] -= quantity;

              if (canvas.entryFlags[cursor] <= 0)
                items[cursor] = -1;

              canvas.showMessage(0, 12);
            }
          }
        }
        else
        {
          // Buying costs four times the list price per unit. Example: price 25 with quantity 3
          // costs 300. Only page 1 changes quantity, so pages 2 to 10 always buy one.
          int price = itemData.prices[items[cursor]] * 4 * quantity;

          if (canvas.coins >= price)
          {
            int result;

            if (page == 1)
            {
              result = canvas.addItem(items[cursor], quantity, 0, false, 0);
            }
            else
            {
              result = canvas.addItem(items[cursor], 0, 0, false, 0);
            }

            // Coins are taken only when addItem returns 1; results 0 and 2 show a message and cost
            // nothing.
            if (result == 1)
            {
              canvas.coins -= price;
              canvas.showMessage(0, 10);
            }
            else if ((result == 0) || (result == 2)) {
              if (page == 1)
              {
                canvas.showMessage(0, 58);
              }
              else
              {
                canvas.showMessage(0, 2);
              }
            }
          }
          else
          {
            canvas.showMessage(0, 9);
          }
        }

        // Whatever the outcome, the dialog closes and quantity goes back to 1.
        canvas.dialogMode = -1;
        quantity = 1;
        break;
      }
      case GameCanvas.KEY_RIGHT:
      case 54:
        // Browsing moves the cursor right, wrapping from count - 1 to 0, and loads the new item's
        // text; page 11 also passes the item's count and value.
        if ((canvas.dialogMode < 0) && (cursor > -1))
        {
          cursor += 1;
          if (cursor > count - 1)
            cursor = 0;

          if (items[cursor] > -1)
          {
            if (page == 11)
            {
              canvas.loadData(21, items[cursor], canvas.entryFlags[cursor], canvas.entryValues[cursor]);
              break;
            }
            canvas.loadData(20, items[cursor], 0, 0);
          }
          break;
        }

        if ((canvas.dialogMode > -1) && (cursor > -1))
        {
          // On page 1, the quantity may not push an existing stack past 99. Example: holding 95,
          // quantity 4 goes to 5, which is over 4, so it wraps to 1.
          if (page == 1)
          {
            found = findItemSlot(cursor);

            if (found != -1)
            {
              quantity += 1;
              if (quantity > 99 - canvas.entryFlags[found])
                quantity = 1;

              break;
            }

            quantity += 1;
            if (quantity > 99)
              quantity = 1;

            break;
          }

          // On page 11, the quantity cycles up to the count held in that bag cell.
          if ((page == 11) && (itemData.header[0] != 1))
          {
            quantity += 1;
            if (quantity > canvas.entryFlags[cursor])
              quantity = 1;
          }
        }
        break;
      case GameCanvas.KEY_LEFT:
      case 52:
        if ((canvas.dialogMode < 0) && (cursor > -1))
        {
          // Same browsing as the right key, wrapping from 0 to count - 1.
          cursor -= 1;

          if (cursor < 0)
            cursor = count - 1;

          if (items[cursor] > -1)
          {
            if (page == 11)
            {
              canvas.loadData(21, items[cursor], canvas.entryFlags[cursor], canvas.entryValues[cursor]);
              break;
            }
            canvas.loadData(20, items[cursor], 0, 0);
          }
          break;
        }

        if ((canvas.dialogMode > -1) && (cursor > -1) && ((page == 1) || ((page == 11) && (itemData.header[0] != 1))))
        {
          if (page == 1)
          {
            // Going below 1 wraps to the largest allowed amount: 99 minus the held stack, or 99
            // when none is held.
            quantity -= 1;
            if (quantity < 1)
            {
              found = findItemSlot(cursor);

              if (found != -1)
              {
                quantity = (99 - canvas.entryFlags[found]);
                break;
              }

              quantity = 99;
            }
            break;
          }

          if ((page == 11) && (itemData.header[0] != 1))
          {
            quantity -= 1;
            if (quantity < 1)
              quantity = canvas.entryFlags[cursor];
          }
        }
        break;
      case GameCanvas.KEY_DOWN:
      case 56:
        if (canvas.dialogMode > -1)
        {
          // Only page 1 and stackable items on page 11 have a quantity to change.
          if ((page != 1) && ((page != 11) || (itemData.header[0] == 1)))
            break;

          if (page == 1)
          {
            // Down lowers the quantity by 10 and stops at 1.
            quantity -= 10;

            if (quantity < 1)
              quantity = 1;

            break;
          }

          if ((page == 11) && (itemData.header[0] != 1))
          {
            quantity -= 10;

            if (quantity < 1)
              quantity = 1;
          }
          break;
        }

        // Browsing down moves one row of 5, and past the end it wraps by count. Example: with
        // count 10, cursor 7 gives 12, then 2.
        cursor += 5;
        if (cursor > count - 1)
          cursor -= count;

        if (items[cursor] > -1)
        {
          if (page == 11)
          {
            canvas.loadData(21, items[cursor], canvas.entryFlags[cursor], canvas.entryValues[cursor]);
            break;
          }
          canvas.loadData(20, items[cursor], 0, 0);
        }
        break;
      case GameCanvas.KEY_UP:
      case 50:
        if (canvas.dialogMode > -1)
        {
          if ((page != 1) && ((page != 11) || (itemData.header[0] == 1)))
            break;

          if (page == 1)
          {
            found = findItemSlot(cursor);

            if (found != -1)
            {
              // Up raises the quantity by 10, capped at 99 minus the held stack; a full stack of
              // 99 would give 0, so it is raised back to 1.
              quantity += 10;

              if (quantity > 99 - canvas.entryFlags[found])
              {
                quantity = (99 - canvas.entryFlags[found]);

                if (quantity < 1)
                {
                  quantity = 1;
                }
              }
              break;
            }

            quantity += 10;

            if (quantity > 99)
              quantity = 99;

            break;
          }

          if ((page == 11) && (itemData.header[0] != 1))
          {
            quantity += 10;

            if (quantity > canvas.entryFlags[cursor])
              quantity = canvas.entryFlags[cursor];
          }
          break;
        }

        // Example: with count 10, cursor 2 gives -3, then 7.
        cursor -= 5;

        if (cursor < 0)
          cursor += count;

        if (items[cursor] > -1)
        {
          if (page == 11)
          {
            canvas.loadData(21, items[cursor], canvas.entryFlags[cursor], canvas.entryValues[cursor]);
            break;
          }
          canvas.loadData(20, items[cursor], 0, 0);
        }
        break;
      case 35:
        if (canvas.dialogMode < 0)
        {
          // Outside a dialog, this key scrolls the item text.
          canvas.scrollDown(2);
        }
        break;
    }
  }

  /**
   * Loads the text of the bag item under cursor; an empty cell leaves the old text.
   */
  private void selectCurrent()
  {
    if (canvas.entryIds[cursor] > -1)
      canvas.loadData(11, canvas.entryIds[cursor], canvas.entryFlags[cursor], canvas.entryValues[cursor]);
  }

  private void openQuickSlotPicker()
  {

    // Only item ids 3 to 14 can go into a quick slot. quickSlot starts on the first free quick
    // slot, assuming slots fill from the left.
    if (canvas.entryIds[cursor] > -1)
      if ((canvas.entryIds[cursor] >= 3) && (canvas.entryIds[cursor] <= 14))
      {
        selecting = true;
        quickSlot = 1;

        // Example: with only the first quick slot filled, quickSlot becomes 2.
        for (int i = 0; i < 2; i++)
        {
          if (player.quickItems[i] > -1)
            quickSlot += 1;
        }
      }
      else
      {
        canvas.showMessage(0, 23);
      }
  }

  /**
   * Handles keys on the bag page. A message or question from the canvas takes keys first, then the
   * description box, the quick-slot panel and the action popup; otherwise the keys move over the
   * bag grid.
   */
  private void handleBagKey(int key)
  {
    int material = 0;

    if (canvas.choice > -1)
    {
      if (canvas.choice == 0)
      {
        if (key == GameCanvas.KEY_SOFT_LEFT || key == GameCanvas.KEY_SOFT_RIGHT || key == 53 || key == GameCanvas.FIRE_KEY)
        {
          canvas.choice = -1;
          canvas.setLabels("", "取消");
        }
      }
      else if (canvas.choice > 0)
      {
        switch (key)
        {
          case GameCanvas.KEY_SOFT_RIGHT:
            canvas.choice = -1;
            canvas.setLabels("", "取消");
            break;
          // In this question, KEY_RIGHT calls selectPrevious and KEY_LEFT calls selectNext.
          case GameCanvas.KEY_RIGHT:
          case 54:
            canvas.selectPrevious();
            break;
          case GameCanvas.KEY_LEFT:
          case 52:
            canvas.selectNext();
            break;
          case GameCanvas.KEY_SOFT_LEFT:
          case GameCanvas.FIRE_KEY:
          case 53:
            // prepareRow runs first so that header describes the item under cursor; answers 1 and
            // 2 take different paths.
            itemData.prepareRow(canvas.entryIds[cursor]);

            if (canvas.choice == 1)
            {
              canvas.choice = -1;

              // Answer 1 on an upgradable item (header[0] 1) upgrades it with item 29 or 30,
              // chosen by header[2], and passes keepOnFail true, so a failed attempt keeps the
              // item. The attempt is skipped when conditions[0] is 2 or chapter is past 160.
              if (itemData.header[0] == 1)
              {
                if ((player.conditions[0] != 2) && (canvas.chapter <= 160))
                {
                  if (itemData.header[2] == 6)
                  {
                    material = player.findItem(29);
                  }
                  else {
                    material = player.findItem(30);
                  }

                }

                if ((material > -1) && (canvas.entryFlags[material] > 0))
                {
                  useMaterial(material, true);
                }

              }
              else if (itemData.header[0] == 0)
              {
                // Answer 1 on a plain item consumes item 478 (only when difficulty is above -1) or
                // item 477.
                if ((canvas.difficulty > -1) && (canvas.entryIds[cursor] == 478))
                {
                  player.consumeItem(cursor, false);
                }
                else
                {
                  if (canvas.entryIds[cursor] == 477)
                  {
                    player.consumeItem(cursor, false);
                  }

                }

              }

              canvas.setLabels("", "取消");
            }
            else if (canvas.choice == 2)
            {
              canvas.choice = -1;

              // Answer 2 upgrades with item 27 or 28 and keepOnFail false, so a failure destroys
              // the item; with no such material, a message is shown.
              if ((itemData.header[0] == 1) && (player.conditions[0] != 2) && (canvas.chapter <= 160))
              {
                if (itemData.header[2] == 6)
                {
                  int found = player.findItem(27);

                  if ((found > -1) && (canvas.entryFlags[found] > 0))
                  {
                    useMaterial(found, false);
                  }
                  else
                  {
                    canvas.showMessage(0, 15);
                  }

                }
                else
                {
                  int found = player.findItem(28);

                  if ((found > -1) && (canvas.entryFlags[found] > 0))
                  {
                    useMaterial(found, false);
                  }
                  else
                  {
                    canvas.showMessage(0, 16);
                  }

                }

              }

              canvas.setLabels("", "取消");
            }
        }
      }

    }
    else
    {
      // Keys wait while paint finishes an upgrade effect.
      if (quantity > 1) {
        return;
      }

      if (dialogOpen)
      {
        handleDialogKey(key);
      }
      else if (selecting)
      {
        handleSelectKey(key);
      }
      else if (actionMenuOpen)
      {
        handleItemActionKey(key);
      }
      else
        switch (key)
        {
          case GameCanvas.KEY_RIGHT:
          case 54:
            // Right and left step through every bag cell, wrapping at both ends, and load the new
            // item's text.
            if ((canvas.dialogMode < 0) && (cursor > -1))
            {
              cursor += 1;
              if (cursor > canvas.bufferSize - 1)
                cursor = 0;

              selectCurrent();
            }

            break;
          case GameCanvas.KEY_LEFT:
          case 52:
            if ((canvas.dialogMode < 0) && (cursor > -1))
            {
              cursor -= 1;
              if (cursor < 0)
                cursor = canvas.bufferSize - 1;

              selectCurrent();
            }

            break;
          case GameCanvas.KEY_DOWN:
          case 56:
            if (canvas.dialogMode > -1)
            {
              // Up and down move through a dialog menu when dialogMode is above 0; dialogMode 0
              // ignores them.
              if (canvas.dialogMode > 0)
                canvas.nextMenuItem();

              break;
            }

            // Moves one row of 5 and wraps by bufferSize. Example: with bufferSize 20, cursor 17
            // gives 22, then 2.
            cursor += 5;
            if (cursor > canvas.bufferSize - 1)
              cursor -= canvas.bufferSize;

            selectCurrent();
            break;
          case GameCanvas.KEY_UP:
          case 50:
            if (canvas.dialogMode > -1)
            {
              if (canvas.dialogMode > 0)
                canvas.prevMenuItem();

              break;
            }

            cursor -= 5;
            if (cursor < 0)
              cursor += canvas.bufferSize;

            selectCurrent();
            break;
          case GameCanvas.FIRE_KEY:
          case 53:
            // Only a filled cell opens the action popup, which always starts on row 1.
            if (cursor > -1 && canvas.entryIds[cursor] > -1)
            {
              actionMenuOpen = true;
              actionRow = 1;

              selectCurrent();
            }

            break;
          case GameCanvas.KEY_SOFT_RIGHT:
            if (canvas.dialogMode < 0)
            {
              cursor = -1;
              // tab is 1 inside the bag, so this returns to the page selector.
              tab -= 1;
            }
            else
            {
              canvas.dialogMode = -1;
            }

            break;
          case 35:
            if (canvas.entryIds[cursor] > -1)
              dialogOpen = true;

            break;
          case 42:
            openQuickSlotPicker();
        }
    }
  }

  /**
   * Handles the action popup for the bag item under cursor. Row 1 is upgrade for upgradable items
   * and quick slot for other items, row 2 is use, and row 3 is discard; the popup closes after any
   * FIRE.
   */
  private void handleItemActionKey(int key)
  {
    int found = 0;
    int i;
    switch (key)
    {
      case GameCanvas.KEY_SOFT_RIGHT:
        actionMenuOpen = false;
        actionRow = 1;
        break;
      case GameCanvas.KEY_UP:
      case 50:
        actionRow -= 1;
        // Rows 1 to 3 wrap in both directions.
        if (actionRow < 1)
          actionRow = 3;

        break;
      case GameCanvas.KEY_DOWN:
      case 56:
        actionRow += 1;
        if (actionRow > 3)
          actionRow = 1;

        break;
      case GameCanvas.FIRE_KEY:
      case 53:
        // prepareRow runs first so that header describes this item.
        itemData.prepareRow(canvas.entryIds[cursor]);

        switch (actionRow)
        {
          case 1:
            // If the bag already holds item 29 (when header[2] is 6) or item 30 (otherwise),
            // message 91 asks first, and handleBagKey handles the answer, using that item with
            // keepOnFail true. Without it, item 27 or 28 is used directly, and a failure destroys
            // the item.
            if (itemData.header[0] == 1)
            {
              if ((player.conditions[0] != 2) && (canvas.chapter <= 160))
              {
                if (itemData.header[2] == 6)
                {
                  for (i = 0; i < canvas.bufferSize; i++)
                  {
                    if ((canvas.entryIds[i] == 29) && (canvas.entryIds[i] != 478))
                    {
                      found = 1;
                      break;
                    }
                  }
                  if (found != 0)
                  {
                    canvas.showMessage(1, 91);
                  }
                  else
                  {
                    int material = player.findItem(27);

                    if ((material > -1) && (canvas.entryFlags[material] > 0))
                    {
                      useMaterial(material, false);
                    }
                    else
                    {
                      canvas.showMessage(0, 15);
                    }
                  }

                }
                else
                {
                  for (i = 0; i < canvas.bufferSize; i++)
                  {
                    if ((canvas.entryIds[i] == 30) && (canvas.entryIds[i] != 478))
                    {
                      found = 1;
                      break;
                    }
                  }
                  if (found != 0)
                  {
                    canvas.showMessage(1, 91);
                  }
                  else
                  {
                    int material = player.findItem(28);

                    if ((material > -1) && (canvas.entryFlags[material] > 0))
                    {
                      useMaterial(material, false);
                    }
                    else
                    {
                      canvas.showMessage(0, 16);
                    }
                  }
                }
              }
            }
            else
            {
              openQuickSlotPicker();
            }
            break;
          case 2:
            // Item 478 gets its question only when difficulty is above -1; otherwise a message
            // refuses.
            if (canvas.entryIds[cursor] == 478)
            {
              if (canvas.difficulty > -1)
              {
                canvas.showMessage(1, 68);
              }
              else
              {
                canvas.showMessage(0, 96);
              }
            }
            else if (itemData.header[0] == 0)
            {
              // Item 477 asks first. Other plain items (header[0] 0) are consumed at once, and
              // upgradable items cannot be used.
              if (canvas.entryIds[cursor] == 477)
              {
                canvas.showMessage(1, 92);
              }
              else
              {
                player.consumeItem(cursor, false);
              }
            }
            else
            {
              canvas.showMessage(0, 24);
            }
            break;
          case 3:
            // Discarding removes an upgradable item whole, but removes a stackable item one unit
            // at a time; the cell empties when its count reaches 0.
            if (itemData.header[0] == 1)
            {
              canvas.entryIds[cursor] = -1;
            }
            else
            {
              canvas.entryFlags[cursor] -= 1;
              if (canvas.entryFlags[cursor] == 0)
                canvas.entryIds[cursor] = -1;

            }
            break;
        }

        actionMenuOpen = false;
    }
  }

  /**
   * inputSlots[0] is the target item and inputSlots[1] is the material. The material stack always
   * loses one unit at the end, even when the coin check passes; the only exception is the early
   * return when coins are short.
   */
  private void applyEnhance()
  {
    // Items 31 and 32 roll or raise an attribute stored in the target's entryValues as attribute *
    // 100 + level; paintEnhance draws icon value / 100 and level value % 100.
    if ((canvas.entryIds[inputSlots[1]] == 31) || (canvas.entryIds[inputSlots[1]] == 32))
    {
      int level = canvas.entryValues[inputSlots[0]] % 100;

      // A target with no attribute gets a random attribute at level 1. Example: a roll of 3 stores
      // 301.
      if (level < 1)
      {
        canvas.entryValues[inputSlots[0]] = (1 + canvas.randomInRange(0, 6) * 100);

        quantity = 2;
        canvas.animTick = 0;
      }
      else
      {
        // The success chance falls by 5 per level and is compared against randomInRange(0, 100).
        // Example: level 4 gives 80. Levels 20 to 98 are fixed at 1.
        int rate = 100 - level * 5;

        if ((level < 99) && (level >= 20))
        {
          rate = 1;
        }

        // Success adds one level. quantity 2 or 3, together with animTick 0, lets paint show the
        // result over the next frames.
        if (canvas.randomInRange(0, 100) < rate)
        {
          canvas.entryValues[inputSlots[0]] += 1;
          quantity = 2;
          canvas.animTick = 0;
        }
        else
        {
          // On failure, material 32 destroys the target, while material 31 leaves it unchanged.
          if (canvas.entryIds[inputSlots[1]] != 31)
          {
            canvas.entryValues[inputSlots[0]] = 0;
            canvas.entryFlags[inputSlots[0]] = 0;
            canvas.entryIds[inputSlots[0]] = -1;
            inputSlots[0] = -1;
          }

          quantity = 3;
          canvas.animTick = 0;
        }
      }
    }
    else if (canvas.entryIds[inputSlots[1]] == 33)
    {
      // Item 33 clears the attribute for 4000 coins; with fewer coins, the method returns before
      // any material is used.
      if (canvas.coins < 4000)
      {
        canvas.showMessage(0, 9);
        return;
      }

      canvas.entryValues[inputSlots[0]] = 0;
      canvas.coins -= 4000;
      canvas.showMessage(0, 40);
    }

    // One unit of material is used, and an emptied stack is cleared and its input slot reset.
    canvas.entryFlags[inputSlots[1]] -= 1;

    if (canvas.entryFlags[inputSlots[1]] == 0)
    {
      canvas.entryIds[inputSlots[1]] = -1;
      canvas.entryValues[inputSlots[1]] = 0;
      inputSlots[1] = -1;
    }
  }

  /**
   * Upgrades the bag item at cursor with the material stack at index; for these items, entryFlags
   * holds the upgrade level, not a count.
   */
  private void useMaterial(int index, boolean keepOnFail)
  {

    // Levels below 4 always succeed.
    if (canvas.entryFlags[cursor] < 4)
    {
      canvas.entryFlags[cursor] += 1;
      quantity = 2;
      canvas.animTick = 0;
    }
    else
    {
      // Example: level 4 gives 100 - 2 * 4 = 92, and level 10 gives 68; levels 27 to 98 are fixed
      // at 1. The rate is compared against randomInRange(0, 100).
      int rate = 100 - (canvas.entryFlags[cursor] - 2) * 4;

      if ((canvas.entryFlags[cursor] < 99) && (canvas.entryFlags[cursor] >= 27))
      {
        rate = 1;
      }

      if (canvas.randomInRange(0, 100) < rate)
      {
        canvas.entryFlags[cursor] += 1;
        quantity = 2;
        canvas.animTick = 0;
      }
      else
      {
        // When keepOnFail is false, a failed attempt destroys the upgraded item at cursor. When
        // keepOnFail is true, the item survives.
        if (!keepOnFail)
        {
          canvas.entryFlags[cursor] = 0;
          canvas.entryIds[cursor] = -1;
          canvas.entryValues[cursor] = 0;
        }

        quantity = 3;
        canvas.animTick = 0;
      }
    }

    // One material is used whatever the result, and an emptied stack is cleared.
    canvas.entryFlags[index] -= 1;

    if (canvas.entryFlags[index] == 0)
    {
      canvas.entryIds[index] = -1;
      canvas.entryValues[index] = 0;
    }
  }

  /**
   * Handles the page 4 grid of 11 entries: cursor 0 to 5 is the left column and 6 to 10 the right
   * column, matching paintSlots.
   */
  private void handleStatKey(int key)
  {
    if (dialogOpen)
    {
      handleDialogKey(key);
    }
    else
      switch (key)
      {
        case GameCanvas.KEY_SOFT_RIGHT:
          tab = 0;
          cursor = -1;
          break;
        case GameCanvas.KEY_LEFT:
        case 52:
          // Left moves to the other column. Example: cursor 2 gives -4, then 8; cursor 5 gives -1,
          // then 11, which does not exist and becomes 5.
          cursor -= 6;

          if (cursor < 0)
            cursor += 12;

          if (cursor == 11)
          {
            cursor = 5;
          }
          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          // Up and down step through all 11 entries, wrapping from 10 to 0 and back.
          cursor += 1;

          if (cursor > 10)
            cursor = 0;

          break;
        case GameCanvas.KEY_UP:
        case 50:
          cursor -= 1;

          if (cursor < 0)
            cursor = 10;

          break;
        case GameCanvas.KEY_RIGHT:
        case 54:
          // Example: cursor 8 gives 14, then 2; cursor 5 gives 11, then -1, which becomes 5.
          cursor += 6;

          if (cursor > 10)
            cursor -= 12;

          if (cursor == -1)
          {
            cursor = 5;
          }
          break;
        case GameCanvas.FIRE_KEY:
        case 35:
        case 53:
          dialogOpen = true;

          // The first three entries read skill descriptions 10 to 12 of the class's 13-entry
          // block; the rest read table 12 at cursor - 3.
          if (cursor < 3)
          {
            canvas.loadData(24, canvas.classIndex * 13 + 10 + cursor, 0, 0);
          }
          else
          {
            canvas.loadData(12, cursor - 3, 0, 0);
          }
      }
  }

  /**
   * Handles the skill grid of ten cells in two rows of five. Every move wraps and loads the new
   * skill's text from the class block at classIndex * 13 + cursor.
   */
  private void handleSkillKey(int key)
  {

    if (selecting)
    {
      handleSelectKey(key);
    }
    else if (dialogOpen)
    {
      handleDialogKey(key);
    }
    else
      switch (key)
      {
        case GameCanvas.KEY_UP:
        case 50:
          // Example: cursor 2 up gives -3, then 7.
          cursor -= 5;
          if (cursor < 0)
            cursor += 10;

          canvas.loadData(24, canvas.classIndex * 13 + cursor, 0, 0);
          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          cursor += 5;
          if (cursor > 9)
            cursor -= 10;

          canvas.loadData(24, canvas.classIndex * 13 + cursor, 0, 0);
          break;
        case GameCanvas.KEY_RIGHT:
        case 54:
          cursor += 1;
          if (cursor > 9)
            cursor = 0;

          canvas.loadData(24, canvas.classIndex * 13 + cursor, 0, 0);
          break;
        case GameCanvas.FIRE_KEY:
        case 42:
        case 53:
          // Only a learned skill can go to a quick slot, and the panel starts on the slot after
          // those already filled.
          if (player.skillLevels[cursor] > 0)
          {
            selecting = true;
            quickSlot = 1;

            for (int i = 0; i < 2; i++)
            {
              if (player.quickSkills[i] > -1) {
                quickSlot += 1;
              }
            }
          }

          break;
        case 35:
          if (player.skillLevels[cursor] > 0)
          {
            dialogOpen = true;
            canvas.loadData(24, canvas.classIndex * 13 + cursor, 0, 0);
          }
          break;
        case GameCanvas.KEY_SOFT_RIGHT:
          // closeSlots runs before leaving the page.
          player.closeSlots();
          tab = 0;
          cursor = -1;
          break;
        case GameCanvas.KEY_LEFT:
        case 52:
          cursor -= 1;
          if (cursor < 0)
            cursor = 9;

          canvas.loadData(24, canvas.classIndex * 13 + cursor, 0, 0);
      }
  }

  /**
   * Handles the side quest list. A question from the canvas takes keys first, and answer 1
   * abandons the quest on questRow and reloads the titles.
   */
  private void handleQuestListKey(int key)
  {
    if (canvas.choice > -1)
    {
      if ((key == GameCanvas.FIRE_KEY) || (key == 53) || (key == GameCanvas.KEY_SOFT_LEFT))
      {
        if (canvas.choice == 1)
        {
          player.abandonQuest(player.questIds[(questRow - 1)], player.questTypes[(questRow - 1)]);
          loadQuestTitles();
        }

        canvas.choice = -1;
        canvas.setLabels("", "取消");
      }
      else if ((key == GameCanvas.KEY_LEFT) || (key == 52))
      {
        canvas.selectPrevious();
      }
      else if ((key == GameCanvas.KEY_RIGHT) || (key == 54))
      {
        canvas.selectNext();
      }
      else
      {
        if (key != GameCanvas.KEY_SOFT_RIGHT)
          return;
        canvas.choice = -1;
        canvas.setLabels("", "取消");
      }
    }
    else
      switch (key)
      {
        case GameCanvas.KEY_UP:
        case 50:
          // Rows 1 to 10 wrap in both directions.
          questRow -= 1;
          if (questRow < 1)
            questRow = 10;

          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          questRow += 1;
          if (questRow > 10)
            questRow = 1;

          break;
        case GameCanvas.FIRE_KEY:
        case 35:
        case 53:
          // Rows past questCount are empty and do nothing.
          if (questRow <= player.questCount)
          {
            canvas.loadData(13, player.questIds[(questRow - 1)], player.questTypes[(questRow - 1)], 0);

            // The first detail line is replaced by a count: the quest's own progress if it is
            // above 0, or otherwise an amount from getAmountFor, for main-table quests (type 1) or
            // sub-quest tables (type 2 and up, at index type - 2) whose flag 0 is 1.
            if (player.questProgress[(questRow - 1)] > 0)
            {
              itemData.lines[0] = new StringBuffer().append("Кол-во:").append(player.questProgress[(questRow - 1)]).toString();
            }
            else if ((player.questTypes[(questRow - 1)] == 1) && (player.questFlags[player.questIds[(questRow - 1)]][0] == 1))
            {
              itemData.lines[0] = new StringBuffer().append("Кол-во: ").append(canvas.getAmountFor(player.questData[player.questIds[(questRow - 1)]][6])).toString();
            }
            else if ((player.questTypes[(questRow - 1)] >= 2) && (player.subQuestFlags[(player.questTypes[(questRow - 1)] - 2)][0] == 1))
            {
              itemData.lines[0] = new StringBuffer().append("Кол-во: ").append(canvas.getAmountFor(player.subQuestData[(player.questTypes[(questRow - 1)] - 2)][6])).toString();
            }

            // questComplete is set for the detail box, and handleDialogKey clears it on close.
            questComplete = player.isQuestDone(player.questTypes[(questRow - 1)], player.questIds[(questRow - 1)]);
            dialogOpen = true;
          } break;
        case 42:
          if (questRow <= player.questCount)
          {
            // Asks before abandoning; the answer arrives through the canvas.choice branch above.
            canvas.showMessage(2, 25);
          }
          break;
        case GameCanvas.KEY_SOFT_RIGHT:
          questListOpen = false;
      }
  }

  /**
   * Handles the quest page: an open description box comes first, then the side quest list, then
   * the main quest panel, and otherwise rows 1 and 2 choose between those two.
   */
  private void handleQuestKey(int key)
  {
    if (dialogOpen)
    {
      handleDialogKey(key);
    }
    else if (questListOpen)
    {
      handleQuestListKey(key);
    }
    else if (mainQuestOpen)
    {
      handleMainQuestKey(key);
    }
    else
      switch (key)
      {
        case GameCanvas.KEY_UP:
        case 50:
          tab -= 1;
          if (tab < 1)
            tab = 2;

          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          tab += 1;
          if (tab > 2)
            tab = 1;

          break;
        case GameCanvas.FIRE_KEY:
        case 53:
          switch (tab)
          {
            case 1:
              // Main quests run up to 12; beyond that, the title slot is cleared so that
              // paintCraft draws no main quest.
              if (player.mainQuest < 13)
              {
                mainQuestOpen = true;

                canvas.loadData(14, player.mainQuest, 0, 0);
                canvas.loadData(13, player.mainQuest, 0, 0);

                questComplete = player.isQuestDone(0, player.mainQuest);
              }
              else
              {
                questTitles[0] = null;
              }

              break;
            case 2:
              questListOpen = true;

              loadQuestTitles();
          }

          break;
        case GameCanvas.KEY_SOFT_RIGHT:
          // questRow is reset so that the list reopens on its first page.
          tab = 0;
          cursor = -1;
          questRow = 1;
      }
  }

  /**
   * Asks the canvas to load each side quest's title, passing row i + 1 as the last argument, then
   * clears rows questCount + 1 to 10. Example: with 3 quests, rows 4 to 10 become null.
   */
  private void loadQuestTitles()
  {
    for (int i = 0; i < player.questCount; i++)
    {
      canvas.loadData(14, player.questIds[i], player.questTypes[i], i + 1);
    }

    for (int i = player.questCount; i < 10; i++)
    {
      questTitles[(i + 1)] = null;
    }
  }

  /**
   * Handles the main quest panel; keys are ignored while ResourceLoader.isBusyA() is true.
   */
  private void handleMainQuestKey(int key)
  {

    if (ResourceLoader.isBusyA())
    {
      return;
    }

    if (canvas.choice > -1)
    {
      if ((key == GameCanvas.FIRE_KEY) || (key == 53) || (key == GameCanvas.KEY_SOFT_LEFT) || (key == GameCanvas.KEY_SOFT_RIGHT))
      {
        canvas.choice = -1;
        canvas.setLabels("", "取消");
      }
    }
    else
      switch (key)
      {
        case GameCanvas.KEY_SOFT_RIGHT:
          // Closing also clears questListOpen, so the quest page returns to its two rows.
          mainQuestOpen = false;
          questListOpen = false;
          break;
        case GameCanvas.FIRE_KEY:
        case 35:
        case 53:
          dialogOpen = true;
          break;
        case 42:
          canvas.showMessage(0, 26);
      }
  }

  /**
   * Handles the recipe page. tab 1 is the gathering cell and tabs 2 to 11 are a grid of ten
   * recipes in two rows of five; FIRE on a recipe opens the craft form.
   */
  private void handleRecipeKey(int key)
  {

    if (ResourceLoader.isBusyA())
    {
      return;
    }

    if (dialogOpen)
    {
      handleDialogKey(key);
    }
    else if (subState > -1)
    {
      handleCraftKey(key);
    }
    else
      switch (key)
      {
        case GameCanvas.KEY_SOFT_RIGHT:
          tab = 0;
          break;
        case GameCanvas.FIRE_KEY:
        case 53:
          // Recipes unlock with skill 21. Example: level 3 allows tabs 2, 3 and 4, matching the
          // icons that paintRecipes draws.
          if ((tab > 1) && (player.skillLevels[21] > tab - 2))
          {
            subState = 0;
          }
          break;
        case GameCanvas.KEY_RIGHT:
        case 54:
          // Right and left cycle through all eleven cells.
          tab += 1;
          if (tab > 11)
            tab = 1;

          break;
        case GameCanvas.KEY_LEFT:
        case 52:
          tab -= 1;
          if (tab < 1)
            tab = 11;

          break;
        case GameCanvas.KEY_DOWN:
        case 56:
          // Down from tab 1 gives 6, which maps to 2, the first grid cell. Tabs 2 to 6 go to 7 to
          // 11; tab 7 gives 12, which maps to 1; tabs 8 to 11 wrap to 3 to 6.
          tab += 5;
          if (tab == 6)
            tab = 2;
          else if (tab == 12)
            tab = 1;

          if (tab > 11)
            tab -= 10;

          break;
        case GameCanvas.KEY_UP:
        case 50:
          // The mirror of the downward jump: tab 2 goes to 1 and tab 1 goes to 7. Any other
          // result below 2 wraps by 10.
          tab -= 5;
          // Examples: tab 9 gives 4; tab 4 gives -1, then 9; tab 6 gives 1, then 11.
          if (tab == -3)
          {
            tab = 1;
            break;
          }

          if (tab == 2)
            tab = 2;
          else if (tab == -4)
            tab = 7;

          if (tab < 2)
            tab += 10;

          break;
        case 35:
          // The gathering description exists only when difficulty is above -1.
          if (canvas.difficulty > -1)
          {
            dialogOpen = true;
            canvas.loadData(12, 8 + canvas.difficulty, 0, 0);
          }
      }
  }

  /**
   * Handles the quick-slot panel for items (page 3) or skills (page 5). Left and right cycle slots
   * 1 to 3, and FIRE fills the highlighted slot and closes the panel.
   */
  private void handleSelectKey(int key)
  {
    switch (key)
    {
      case GameCanvas.KEY_LEFT:
      case 52:
        quickSlot -= 1;
        if (quickSlot < 1)
          quickSlot = 3;

        break;
      case GameCanvas.KEY_RIGHT:
      case 54:
        quickSlot += 1;
        if (quickSlot > 3)
          quickSlot = 1;

        break;
      case GameCanvas.KEY_SOFT_RIGHT:
        selecting = false;

        quickSlot = 1;
        break;
      case GameCanvas.FIRE_KEY:
      case 42:
      case 53:
        if (page == 3)
        {
          // A filled item slot swaps with the bag cell: the bag gets the old quick item and its
          // count, and the cell's value is cleared. An empty slot takes the item, and the bag cell
          // is emptied.
          if (player.quickItems[(quickSlot - 1)] > -1)
          {
            int swapId = player.quickItems[(quickSlot - 1)];
            player.quickItems[(quickSlot - 1)] = canvas.entryIds[cursor];
            canvas.entryIds[cursor] = swapId;

            int swapAmount = player.quickCounts[(quickSlot - 1)];
            player.quickCounts[(quickSlot - 1)] = canvas.entryFlags[cursor];
            canvas.entryFlags[cursor] = swapAmount;

            canvas.entryValues[cursor] = 0;
          }
          else
          {
            player.quickItems[(quickSlot - 1)] = canvas.entryIds[cursor];
            player.quickCounts[(quickSlot - 1)] = canvas.entryFlags[cursor];

            canvas.entryIds[cursor] = -1;
            canvas.entryFlags[cursor] = 0;
            canvas.entryValues[cursor] = 0;
          }

        }
        else if (page == 5)
        {
          // A skill that is already placed is not placed a second time.
          if (!player.isSelected(cursor, true))
          {
            player.quickSkills[(quickSlot - 1)] = cursor;
          }

        }

        selecting = false;

        quickSlot = 1;
        // closePanel runs after every assignment.
        player.closePanel();
    }
  }

  /**
   * Handles the system menu, with rows 1 to 5 following mainMenuLabels; keys are ignored while
   * ResourceLoader.isBusyB() is true.
   */
  private void handleSystemMenuKey(int key)
  {

    if (ResourceLoader.isBusyB())
    {
      return;
    }

    if (canvas.choice > -1)
    {
      if ((key == GameCanvas.FIRE_KEY) || (key == 53) || (key == GameCanvas.KEY_SOFT_LEFT))
      {
        canvas.setLabels("", "取消");

        // Answer 1 matters only for row 4, which clears the labels and calls changeState(4).
        if (canvas.choice == 1)
        {
          switch (tab)
          {
            case 4:
              canvas.setLabels("", "");
              canvas.changeState(4);
          }

        }

        canvas.choice = -1;
      }
      else if ((key == GameCanvas.KEY_LEFT) || (key == 52))
      {
        if (canvas.choice > 0)
          canvas.selectPrevious();

      }
      else if ((key == GameCanvas.KEY_RIGHT) || (key == 54))
      {
        if (canvas.choice > 0)
          canvas.selectNext();

      }
      else
      {
        if (key != GameCanvas.KEY_SOFT_RIGHT)
          return;
        canvas.choice = -1;
        canvas.setLabels("", "取消");
      }

    }
    else if (cursor > -1)
    {
      // While a row is open (cursor above -1), keys go to the canvas help or settings handler; the
      // save on row 1 runs in paint and takes no keys.
      if (tab != 1)
      {
        if (tab == 2) {
          canvas.handleHelpKey(key);
        }
        else if (tab == 3) {
          canvas.handleSettingsKey(key);
        }
      }
    }
    else switch (key)
      {
      case GameCanvas.KEY_UP:
      case 50:
        tab -= 1;
        if (tab < 1)
          tab = 5;

        break;
      case GameCanvas.KEY_DOWN:
      case 56:
        tab += 1;
        if (tab > 5)
          tab = 1;

        break;
      case GameCanvas.FIRE_KEY:
      case 53:
        switch (tab)
        {
          case 1:
            // Row 1 is refused when conditions[0] is 2 or chapter is 161 to 184; otherwise cursor
            // becomes 0, which starts the save steps in paint.
            if ((player.conditions[0] == 2) || ((canvas.chapter > 160) && (canvas.chapter < 185)))
            {
              canvas.showMessage(0, 37);
            }
            else
              cursor += 1;

            break;
          case 2:
            // cursor becomes 0, help entry 0 is loaded, and pendingSlot and backTarget are reset
            // for the canvas handlers that take keys from now on.
            cursor += 1;

            canvas.loadData(22, cursor, 0, 0);

            canvas.pendingSlot = 0;
            canvas.backTarget = 1;
            break;
          case 3:
            cursor += 1;

            canvas.pendingSlot = 0;
            canvas.backTarget = 1;
            break;
          case 4:
            // Row 4 asks first, and the answer comes back through canvas.choice.
            canvas.showMessage(2, 1);
            break;
          case 5:
            canvas.app.quit();
        }

        break;
      case GameCanvas.KEY_SOFT_RIGHT:
        tab = 0;
        cursor = -1;
      }
  }

  /**
   * Maps an equipment slot from 1 to 7 to the item type stored in the hundreds digit of
   * itemValues; any other value gives 0.
   */
  private int slotToType(int tabIndex)
  {
    int type = 0;

    switch (tabIndex)
    {
      case 1:
        type = 1;
        break;
      case 2:
        type = 2;
        break;
      case 3:
        type = 6;
        break;
      case 4:
        type = 7;
        break;
      case 5:
        type = 8;
        break;
      case 6:
        type = 3;
        break;
      case 7:
        type = 5;
    }

    return type;
  }

  /**
   * Fills cropIds with the bag indices of items that match the slot's type, and sets
   * canvas.menuSize to the padded list size.
   */
  private void filterItems()
  {

    // With any class other than 0, tab 4 is redirected to tab 3 before filtering. This matches
    // paintEquip, where slot 3 shows equippedIds[2] for those classes.
    if ((canvas.classIndex > 0) && (tab == 4))
    {
      tab = 3;
    }
    int type = slotToType(tab);

    // All cells are cleared first, so entries past count read -1 and show as empty.
    for (int i = 0; i < canvas.bufferSize; i++)
      canvas.cropIds[i] = -1;

    int count = 0;

    for (int i = 0; i < canvas.bufferSize; i++)
    {
      // The type is the hundreds digit. Example: code 23651 gives 651, then 6.
      if ((canvas.entryIds[i] > -1) && (itemData.itemValues[canvas.entryIds[i]] % 1000 / 100 == type))
      {
        boolean show = true;

        // Type 6 items are shown only to the class whose ratio range fits: class 0 below 20, class
        // 1 from 21 to 39, class 2 from 41 to 59.
        if (type == 6)
        {
          show = false;

          int ratio = (itemData.itemValues[canvas.entryIds[i]] % 100000) / 1000;

          if ((canvas.classIndex == 0) && (ratio < 20))
          {
            show = true;
          }
          else if ((canvas.classIndex == 1) && (ratio > 20) && (ratio < 40))
          {
            show = true;
          }
          else if ((canvas.classIndex == 2) && (ratio > 40) && (ratio < 60))
          {
            show = true;
          }
        }

        if (show)
        {
          canvas.cropIds[count] = i;
          count++;
        }
      }
    }

    canvas.menuSize = count;
    // Always adds at least one padded cell: 7 items give 10, 10 items give 20, and no items give
    // 10.
    canvas.menuSize += 10 - canvas.menuSize % 10;
  }

  /**
   * Returns the first bag index with no item, or -1 when the bag is full.
   */
  private int findEmptySlot()
  {

    for (int i = 0; i < canvas.bufferSize; i++)
    {
      if (canvas.entryIds[i] < 0)
        return i;
    }

    return -1;
  }

  /**
   * A tap leaves the menu through onBack only outside town and only while isBusyA() is false.
   */
  public void handleTap()
  {

    if (!ResourceLoader.isBusyA())
      if (!inTown)
        player.onBack();
  }

  /**
   * Draws the frame and then the current page, from the same fields that the key handlers change.
   * Some branches also advance multi-frame work, so paint has side effects and must keep running
   * while quantity is above 1 or a save is in progress.
   */
  public void paint()
  {
    paintFrame();

    if (inTown)
    {
      canvas.fillRectOffset(canvas.panelX + 5, canvas.listY + 3, 164, 20, 2694144);
      canvas.fillRectOffset(canvas.panelX + 6, canvas.listY + 4, 162, 18, 9734737);

      // Heading for the in-town page, taken from categoryLabels[page - 1].
      canvas.drawText(categoryLabels[(page - 1)], 0, canvas.listY + 4 + 3 - 1, 5707575);

      if (page == 12)
      {
        if (cursor < 0)
        {
          paintEnhance();

          // After an upgrade sets quantity to 2 or 3 and animTick to 0, each later animTick value
          // does one step: 1 writes game data, 2 writes slot data 0, and 3 shows the result and
          // sets quantity back to 1, which ends the sequence.
          if (quantity > 1) {
            switch (canvas.animTick)
            {
            case 1:
              canvas.writeGameData();
              break;
            case 2:
              canvas.writeSlotData(0);
              break;
            case 3:
              if (quantity == 2)
              {
                canvas.showMessage(0, 35);
              }
              else if (quantity == 3)
              {
                canvas.showMessage(0, 36);
                canvas.soundPlayer.onStatus(14);
              }

              quantity = 1;
            }

            canvas.drawProgressMessage(3);
          }
        }
        else
        {
          paintItemInfo();
        }

        if (dialogOpen)
          paintHint(2);
      }
      else if (page == 11)
      {
        // Page 11 shows the bag directly, and other shop pages show the built list.
        paintItemPanel(canvas.panelX + 24 + xOffset, canvas.listY + 41, canvas.entryIds, canvas.bufferSize);
      }
      else
      {
        paintItemPanel(canvas.panelX + 24 + xOffset, canvas.listY + 41, canvas.cropIds, canvas.menuSize);
      }
    }
    else
    {
      switch (page)
      {
      case 1:
        paintStats();

        if (dialogOpen)
          paintHint(1);

        break;
      case 2:
        // The picker shows a comparison for the picked item plus the list; otherwise the seven
        // worn slots are shown.
        if (inDetail)
        {
          paintEquipCompare(canvas.cropIds, slot - 1);
          paintItemGrid(canvas.panelX + 33 + xOffset, canvas.listY + 124, canvas.cropIds, canvas.menuSize, slot - 1);
        }
        else
        {
          paintEquip();
        }

        if (dialogOpen)
          paintHint(3);

        break;
      case 3:
        paintInventory();

        if (actionMenuOpen)
          paintPopup();

        if (selecting)
          paintPanel();

        if (dialogOpen)
          paintHint(3);

        // Same result sequence as on page 12, here for bag upgrades; a success also reloads the
        // item text.
        if (quantity > 1) {
          switch (canvas.animTick)
          {
          case 1:
            canvas.writeGameData();
            break;
          case 2:
            canvas.writeSlotData(0);
            break;
          case 3:
            if (quantity == 2)
            {
              selectCurrent();
              canvas.showMessage(0, 17);
            }
            else if (quantity == 3)
            {
              canvas.showMessage(0, 18);
              canvas.soundPlayer.onStatus(14);
            }

            quantity = 1;
          }

          canvas.drawProgressMessage(2);
        }

        break;
      case 4:
        paintSlots();

        if (dialogOpen)
          paintHint(1);

        break;
      case 5:
        paintSkillList();

        if (selecting)
          paintPanel();

        if (dialogOpen)
          paintHint(0);

        break;
      case 6:
        if (subState > -1)
        {
          // subState 0 to 3 is the craft form, and 10 and up is the picker.
          if (subState < 10)
          {
            // Difficulty above 1 selects the ore text and offsets.
            if (canvas.difficulty > 1)
              paintRecipeComponents(true);
            else
              paintRecipeComponents(false);
          }
          else
          {
            canvas.fillRectOffset(canvas.panelX + 5, canvas.listY + 3, 164, 20, 2694144);
            canvas.fillRectOffset(canvas.panelX + 6, canvas.listY + 4, 162, 18, 9734737);

            canvas.drawText("Компоненты", 1, canvas.listY + 4 + 2, 5922064);
            paintItemInfo();
          }
        }
        else
        {
          paintRecipes();
        }

        if (dialogOpen)
          paintHint(2);

        break;
      case 7:
        paintCraft();

        if (dialogOpen)
          paintHint(7);

        break;
      case 8:
        // The system menu is drawn 15 pixels higher; the matching translateOrigin(0, 15) at the
        // end must stay paired with this call, or later drawing is shifted.
        canvas.translateOrigin(0, -15);
        canvas.drawRectOffset(canvas.panelX + 28 + xOffset - 5 - 5, canvas.listY + 48, 130, 143, 2694144);
        canvas.fillRectOffset(canvas.panelX + 29 + xOffset - 5 - 5, canvas.listY + 49, 128, 141, 10851930);

        if (cursor > -1)
        {
          int shift = 0;

          // Settings need a wider box, 8 pixels more on each side.
          if (tab == 3)
          {
            shift = 8;
            canvas.drawRectOffset(canvas.panelX + 28 - shift + xOffset - 5 - 5, canvas.listY + 48, 120 + shift * 2 + 10, 147, 2694144);
            canvas.fillRectOffset(canvas.panelX + 29 - shift + xOffset - 5 - 5, canvas.listY + 49, 118 + shift * 2 + 10, 145, 10851930);
          }

          int x = canvas.panelX - shift + xOffset;
          int y = canvas.listY - 8;

          switch (tab)
          {
          case 1:
            paintSystemMenu();
            canvas.drawProgressMessage(7);

            // saving runs over successive frames before the result is shown
            if (cursor == 0)
            {
              cursor++;
            }
            else if (cursor == 1)
            {
              canvas.writeGameData();
              canvas.writeSlotData(0);
              cursor++;
            }
            else if (cursor == 2)
            {
              cursor = -1;
              canvas.showMessage(0, 0);
            }
            break;
          case 2:
            canvas.drawImageOffset(canvas.uiImages[2], 32 + x, 32 + y + 34);
            canvas.drawImageOffset(canvas.uiImages[3], 131 + x, 32 + y + 34);
            canvas.drawText(itemData.text, 2, y + 30 + 33, 16755200);
            canvas.drawSelectBar(x + 25, y + 36, 50, 5, 0);
            break;
          case 3:
            canvas.drawSettingsMenu(icons[7], x + 18, y - 7 + 33, canvas.pendingSlot);
          }
        }
        else
        {
          paintSystemMenu();
        }

        canvas.translateOrigin(0, 15);
      }
    }
  }

  /**
   * Draws one page of map notes, five per page, with the page number and page count at the top
   * right.
   */
  public void paintMapNotes()
  {
    canvas.fillRectOffset(canvas.dialogX - 15, canvas.dialogY - 3, 146, 149, 2694144);
    canvas.fillRectOffset(canvas.dialogX + 1 - 15, canvas.dialogY + 1 - 3, 144, 147, 13880480);
    canvas.fillRectOffset(canvas.dialogX + 1 + 1 - 15, canvas.dialogY + 1 + 2 - 3, 142, 144, 5655839);
    canvas.fillRectOffset(canvas.dialogX + 1 + 1 + 1 - 15, canvas.dialogY + 1 + 2 + 13, 140, 113, 9734737);
    canvas.fillRectOffset(canvas.dialogX + 1 + 1 + 1 + 3 - 15, canvas.dialogY + 1 + 2 + 15, 135, 109, 5655839);
    canvas.fillRectOffset(canvas.dialogX + 1 + 1 + 1 + 3 + 1 - 15, canvas.dialogY + 1 + 2 + 16, 133, 107, 4800793);

    canvas.drawText("Схема карты", 0, canvas.dialogY + 4 - 3, 14608334);

    canvas.drawIcon(5, canvas.dialogX + 64 - 23, canvas.dialogY + 127 + 6);
    canvas.drawImageOffset(canvas.uiImages[6], canvas.dialogX + 79 - 29, canvas.dialogY + 127 + 6);

    canvas.drawImageOffset(canvas.nextButton, canvas.dialogX + 84 - 29, canvas.dialogY + 127 + 3);

    int last;
    if (player.mapPage == player.mapPageCount)
    {
      if (player.noteCount > 0 && player.noteCount % 5 == 0)
        last = 5;
      else
        last = player.noteCount % 5;
    }
    else {
      last = 5;
    }

    // Before chapter 159 and from chapter 185 on, the notes are listed; in between, a fixed text
    // is shown and paging is reset to 1 of 1.
    if (canvas.chapter < 159)
    {
      // Map notes show five to a page. On the last page the remainder is used, and an entry count
      // that is a multiple of 5 yields 5, so a full last page still shows its five notes.
      for (int i = (player.mapPage - 1) * 5; i < 5 * (player.mapPage - 1) + last; i++)
      {
        // Each line sits 18 pixels below the previous one, counting from the first note of the
        // page.
        canvas.drawShadowText(player.noteLines[i], canvas.centerX - 60, canvas.dialogY + 35 + 18 * (i - (player.mapPage - 1) * 5), 16777215);
      }
    }
    else if (canvas.chapter < 185)
    {
      canvas.drawShadowText("Нет информации.", canvas.centerX - 60, canvas.dialogY + 35 + 10, 16777215);

      player.mapPage = 1;
      player.mapPageCount = 1;
    }
    else
    {
      for (int i = (player.mapPage - 1) * 5; i < 5 * (player.mapPage - 1) + last; i++)
      {
        canvas.drawShadowText(player.noteLines[i], canvas.centerX - 60, canvas.dialogY + 35 + 18 * (i - (player.mapPage - 1) * 5), 16777215);
      }
    }

    // Draws the current page, a separator cut from the digit strip, then the page count.
    canvas.drawDigitImages(canvas.uiImages[1], canvas.dialogX + 81, canvas.dialogY + 23, 5, 7, player.mapPage, -1, -1);
    canvas.drawImageClipped(canvas.uiImages[1], canvas.dialogX + 91, canvas.dialogY + 23, 50, 0, 5, 7);
    canvas.drawDigitImages(canvas.uiImages[1], canvas.dialogX + 101, canvas.dialogY + 23, 5, 7, player.mapPageCount, 1, -1);
  }

  /**
   * Draws the panel background, title bar and footer. The left and right arrows appear except on
   * the craft form (page 6 with subState 0 or more) and on page 12; the page icon appears only
   * outside town when subState is below 0.
   */
  public void paintFrame()
  {
    canvas.fillRectOffset(canvas.panelX, canvas.listY, 174, 215, 2694144);
    canvas.drawRectOffset(canvas.panelX + 1, canvas.listY + 1, 172, 213, 13880480);

    canvas.fillRectOffset(canvas.panelX + 3, canvas.listY + 3, 168, 19, 5655839);
    canvas.fillRectOffset(canvas.panelX + 17, canvas.listY + 5, 140, 15, 2694144);
    canvas.fillRectOffset(canvas.panelX + 18, canvas.listY + 6, 138, 13, 9734737);

    canvas.fillRectOffset(canvas.panelX + 3, canvas.listY + 23, 168, 175, 5655839);
    canvas.fillRectOffset(canvas.panelX + 3, canvas.listY + 184 + 15, 168, 13, 4800793);

    if (((page != 6) || (subState <= -1)) && (page != 12))
    {
      canvas.drawImageOffset(icons[0][16], canvas.panelX + 45, canvas.listY + 9);
      canvas.drawImageOffset(icons[0][17], canvas.panelX + 118 + 5, canvas.listY + 9);
    }

    if ((!inTown) && (subState < 0))
    {
      canvas.drawImageOffset(icons[0][(page - 1)], canvas.centerX - icons[0][(page - 1)].getWidth() / 2, canvas.listY + 10 - 3);
    }
    canvas.drawImageOffset(canvas.uiImages[12], canvas.panelX + 68 - 6, canvas.listY + 187 - 3 + 15);
    canvas.drawImageOffset(canvas.uiImages[6], canvas.panelX + 80 + 7, canvas.listY + 187 + 15);
    canvas.drawImageOffset(canvas.uiImages[13], canvas.panelX + 85 + 6, canvas.listY + 187 - 3 + 15);
  }

  /**
   * Paints the attribute page: hero, level, rank, experience bar, free points, six attributes with
   * their bonuses, health, mana, four combat values and stamina.
   */
  public void paintStats()
  {
    player.drawHero(player.hero, canvas.panelX + 42 + xOffset, canvas.listY + 64 - 3);

    canvas.drawImageOffset(icons[0][15], canvas.panelX + 22 + xOffset, canvas.listY + 69 - 3);
    canvas.drawDigitImages(icons[6][0], canvas.panelX + 54 + xOffset, canvas.listY + 69, 7, 6, player.hero.level, -1, 1);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 84 - 2, canvas.panelX + 87, canvas.listY + 84 - 2, 2694144);

    // Rank is capped at 20 because rankNames is read at rankLevel - 1.
    int rankLevel = player.rankLevel;

    if (rankLevel > 20)
      rankLevel = 20;

    canvas.drawText(canvas.rankNames[(rankLevel - 1)], -39, canvas.listY + 90 + 2, 12439445);

    canvas.fillRectOffset(canvas.panelX + 17 + xOffset, canvas.listY + 104 + 10, 52, 4, 3812625);
    canvas.fillRectOffset(canvas.panelX + 18 + xOffset, canvas.listY + 105 + 10, 50, 2, 7564628);

    // The bar is 50 pixels wide. Example: 30 of 120 experience gives 12 pixels.
    int expBar = player.experience * 50 / player.nextLevelExp;

    canvas.fillRectOffset(canvas.panelX + 18 + xOffset, canvas.listY + 105 + 10, expBar, 2, 16775459);

    canvas.drawLineOffset(canvas.panelX + 83 + xOffset, canvas.listY + 23 - 2, canvas.panelX + 83 + xOffset, canvas.listY + 113 + 15 - 2, 2694144);
    canvas.fillRectOffset(canvas.panelX + 92 + xOffset, canvas.listY + 31 - 7, 63, 14, 10127891);
    canvas.fillRectOffset(canvas.panelX + 93 + xOffset, canvas.listY + 32 - 7, 61, 12, 5701648);

    canvas.drawImageOffset(icons[0][14], canvas.panelX + 96 + xOffset, canvas.listY + 34 - 8);
    canvas.drawDigitImages(icons[6][0], canvas.panelX + 144 + xOffset, canvas.listY + 34 - 6, 7, 6, player.stats[0], -1, 1);

    // Highlights attribute row tab, 14 pixels per row.
    if (tab != 0)
      canvas.drawRectOffset(canvas.panelX + 90 + xOffset, canvas.listY + 47 + (tab - 1) * 14 - 8, 67, 14, 16187177);

    for (int i = 0; i < 6; i++)
      canvas.drawImageOffset(icons[1][i], canvas.panelX + 95 + xOffset, canvas.listY + 49 + i * 14 - 9);

    for (int i = 0; i < 6; i++)
    {
      // Shown values include statBonus, so they can be higher than the stored points that
      // handleAttributeKey changes.
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 145 + xOffset, canvas.listY + 49 + i * 14 - 6, 7, 6, player.stats[(9 + i)] + player.statBonus(9 + i), -1, 1);
    }

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 113 + 15 - 2, canvas.panelX + 170, canvas.listY + 113 + 15 - 2, 2694144);

    canvas.drawImageOffset(icons[1][6], canvas.panelX + 31 + xOffset, canvas.listY + 118 - 5 + 15);
    canvas.drawImageOffset(icons[1][7], canvas.panelX + 31 + xOffset, canvas.listY + 127 - 1 + 15);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 82 + xOffset, canvas.listY + 119 + 15 - 1, 7, 6, player.hero.health, -1, 1);

    canvas.drawImageOffset(icons[1][10], canvas.panelX + 94 + xOffset, canvas.listY + 119 + 15 - 1);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 104 + xOffset, canvas.listY + 119 + 15 - 1, 7, 6, player.hero.maxHealth, 1, 1);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 82 + xOffset, canvas.listY + 128 + 2 + 15, 7, 6, player.stats[2], -1, 1);

    canvas.drawImageOffset(icons[1][10], canvas.panelX + 94 + xOffset, canvas.listY + 128 + 2 + 15);
    canvas.drawDigitImages(icons[6][0], canvas.panelX + 104 + xOffset, canvas.listY + 128 + 2 + 15, 7, 6, player.hero.maxMana, 1, 1);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 138 + 2 + 15, canvas.panelX + 170, canvas.listY + 138 + 2 + 15, 2694144);

    canvas.drawImageOffset(icons[2][0], canvas.panelX + 18 + xOffset, canvas.listY + 145 - 3 + 15);

    canvas.drawImageOffset(icons[2][1], canvas.panelX + 18 + xOffset, canvas.listY + 155 + 15);

    canvas.drawImageOffset(icons[2][2], canvas.panelX + 91 + xOffset, canvas.listY + 145 - 3 + 15);

    canvas.drawImageOffset(icons[2][5], canvas.panelX + 91 + xOffset, canvas.listY + 155 + 15);

    for (int i = 0; i < 2; i++)
    {
      for (int j = 0; j < 2; j++)
      {
        // Values come from stats[4] to stats[7], except that the first is doubled while buffs[3]
        // is active, and the second is replaced by defence, cut to two thirds while buffs[4] is
        // active. Example: defence 90 shows 60.
        int value = player.stats[(4 + j + i * 2)];

        if (j + i * 2 == 0)
        {
          if (player.buffs[3] > 0)
            value *= 2;
        }
        else if (j + i * 2 == 1)
        {
          if (player.buffs[4] > 0)
            value = player.defence * 2 / 3;
          else
            value = player.defence;
        }

        canvas.drawDigitImages(icons[6][0], canvas.panelX + 68 + i * 73 + xOffset, canvas.listY + 145 + j * 12 + 15, 7, 6, value, -1, 1);
      }
    }
    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 167 + 1 + 15, canvas.panelX + 170, canvas.listY + 167 + 1 + 15, 2694144);

    canvas.drawImageOffset(icons[1][8], canvas.panelX + 13 + xOffset - 4, canvas.listY + 172 - 3 + 15);

    canvas.fillRectOffset(canvas.panelX + 32 + xOffset + 4, canvas.listY + 173 + 15, 102, 5, 0);
    canvas.fillRectOffset(canvas.panelX + 33 + xOffset + 4, canvas.listY + 174 + 15, 100, 3, 2048814);
    // The stamina bar and percentage both use stats[3] * 100 / maxStamina. Example: 30 of 120
    // gives 25.
    canvas.fillRectOffset(canvas.panelX + 33 + xOffset + 4, canvas.listY + 174 + 15, player.stats[3] * 100 / player.maxStamina, 3, 46429);

    canvas.drawDigitImages(canvas.uiImages[1], canvas.panelX + 141 + xOffset + 3, canvas.listY + 172 + 15, 5, 7, player.stats[3] * 100 / player.maxStamina, -1, -1);
    canvas.drawImageOffset(icons[1][9], canvas.panelX + 147 + xOffset + 3, canvas.listY + 173 + 15);
  }

  /**
   * Draws the seven equipment slots at fixed positions, the hero, and six combat values.
   */
  public void paintEquip()
  {
    int x = 0;
    int y = 0;

    for (int i = 0; i < 7; i++)
    {
      switch (i)
      {
      case 0:
        x = 46 + xOffset;
        y = 38;
        break;
      case 1:
        x = 104 + xOffset;
        y = 38;
        break;
      case 2:
        x = 39 + xOffset;
        y = 68;
        break;
      case 3:
        x = 111 + xOffset;
        y = 68;
        break;
      case 4:
        x = 46 + xOffset;
        y = 99;
        break;
      case 5:
        x = 104 + xOffset;
        y = 99;
        break;
      case 6:
        x = 75 + xOffset;
        y = 106;
      }

      // Slot i is highlighted when tab is i + 1.
      if (i == tab - 1)
        canvas.fillRectOffset(canvas.panelX + x, canvas.listY + y, 16, 16, 13496590);

      canvas.fillRectOffset(canvas.panelX + x + 1, canvas.listY + y + 1, 14, 14, 2628614);

      // For classes above 0, slot index 3 uses the third sheet cell and draws the item worn in
      // slot index 2, beneath any item of its own.
      if ((canvas.classIndex > 0) && (i == 3))
      {
        canvas.drawImageClipped(canvas.iconSheets[10], canvas.panelX + x + 2, canvas.listY + y + 2, 24, 0, 12, 12);

        if (canvas.equippedIds[2] > -1)
          canvas.drawItemIcon(canvas.panelX + x + 2, canvas.listY + y + 2, canvas.equippedIds[2]);
      }
      else
      {
        // Other slots take cell i of the slot sheet, 12 pixels per cell.
        canvas.drawImageClipped(canvas.iconSheets[10], canvas.panelX + x + 2, canvas.listY + y + 2, i * 12, 0, 12, 12);
      }
      if (canvas.equippedIds[i] > -1)
        canvas.drawItemIcon(canvas.panelX + x + 2, canvas.listY + y + 2, canvas.equippedIds[i]);
    }
    player.drawHero(player.hero, 83 + canvas.panelX + xOffset, 89 + canvas.listY);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 138, canvas.panelX + 170, canvas.listY + 138, 2694144);

    for (int i = 0; i < 2; i++)
    {
      for (int j = 0; j < 3; j++)
      {
        canvas.drawImageOffset(icons[2][(j + i * 3)], canvas.panelX + 18 + i * 73 + xOffset, canvas.listY + 147 + j * 14);
      }
    }
    // Same buff rules as in paintStats.
    if (player.buffs[3] > 0)
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 68 + xOffset, canvas.listY + 147 + 3, 7, 6, player.stats[4] * 2, -1, 1);
    else {
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 68 + xOffset, canvas.listY + 147 + 3, 7, 6, player.stats[4], -1, 1);
    }
    if (player.buffs[4] > 0)
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 68 + xOffset, canvas.listY + 158 + 6, 7, 6, player.defence * 2 / 3, -1, 1);
    else {
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 68 + xOffset, canvas.listY + 158 + 6, 7, 6, player.defence, -1, 1);
    }
    canvas.drawDigitImages(icons[6][0], canvas.panelX + 68 + xOffset, canvas.listY + 169 + 9, 7, 6, player.stats[6], -1, 1);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 141 + xOffset, canvas.listY + 147 + 3, 7, 6, player.calcAttack(0), -1, 1);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 141 + xOffset, canvas.listY + 158 + 6, 7, 6, player.stats[8], -1, 1);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 141 + xOffset, canvas.listY + 169 + 9, 7, 6, player.stats[7], -1, 1);

    canvas.drawImageOffset(icons[0][11], canvas.panelX + 112 + xOffset, canvas.listY + 174 - 45 - 2);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 119 + xOffset, canvas.listY + 175 - 45 - 2);

    canvas.drawImageOffset(icons[0][10], canvas.panelX + 122 + xOffset, canvas.listY + 174 - 45 - 5);
  }

  /**
   * Draws the comparison for the equipment picker. The left column lists the six attributes with
   * the bonus the picked item would give on slot 3, or the current bonus otherwise; the right
   * column compares attack, defence and luck between the worn slot and the picked item, with an
   * arrow icon for whichever is higher.
   */
  public void paintEquipCompare(int[] items, int sel)
  {
    for (int i = 0; i < 6; i++)
    {
      canvas.drawImageOffset(icons[1][i], canvas.panelX + 8 + xOffset, canvas.listY + 28 + i * 13);

      canvas.drawDigitImages(icons[6][0], canvas.panelX + 57 + xOffset, canvas.listY + 31 + i * 13, 7, 6, player.stats[(9 + i)], -1, 1);

      canvas.drawImageOffset(icons[2][6], canvas.panelX + 68 + xOffset, canvas.listY + 32 + i * 13);

      if ((tab == 3) && (sel > -1) && (items[sel] > -1) && (canvas.entryIds[items[sel]] > -1))
        canvas.drawDigitImages(icons[6][0], canvas.panelX + 77 + xOffset, canvas.listY + 31 + i * 13, 7, 6, player.doItemValue(9 + i, items[sel]), 1, 1);
      else {
        canvas.drawDigitImages(icons[6][0], canvas.panelX + 77 + xOffset, canvas.listY + 31 + i * 13, 7, 6, player.countBonus(9 + i), 1, 1);
      }

    }

    canvas.drawLineOffset(canvas.panelX + 97 + xOffset, canvas.listY + 23, canvas.panelX + 97 + xOffset, canvas.listY + 98, 2694144);

    canvas.drawImageOffset(icons[2][0], canvas.panelX + 103 + xOffset, canvas.listY + 30);

    canvas.drawImageOffset(icons[2][1], canvas.panelX + 103 + xOffset, canvas.listY + 55);

    canvas.drawImageOffset(icons[2][5], canvas.panelX + 103 + xOffset, canvas.listY + 80);

    int wornAttack = 0;
    int wornBonus = 0;

    // Only slot 3 affects attack and only slot 5 affects luck, while the other slots affect
    // defence; wornBonus keeps whichever applies, so all three arrows compare against it.
    if (tab == 3)
      wornBonus = wornAttack = player.equipBonus(canvas.equippedIds[2], canvas.equippedFlags[2], true);

    // Current values are shown without the worn item's share.
    if (player.buffs[3] > 0)
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 123 + xOffset, canvas.listY + 41 + 3, 7, 6, player.stats[4] * 2 - wornAttack, -1, 0);
    else {
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 123 + xOffset, canvas.listY + 41 + 3, 7, 6, player.stats[4] - wornAttack, -1, 0);
    }
    int wornDefence = 0;

    if ((tab != 3) && (tab != 5))
      wornBonus = wornDefence = player.equipBonus(canvas.equippedIds[(tab - 1)], canvas.equippedFlags[(tab - 1)], false);

    if (player.buffs[4] > 0)
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 123 + xOffset, canvas.listY + 63 + 6, 7, 6, player.defence * 2 / 3 - wornDefence, -1, 0);
    else {
      canvas.drawDigitImages(icons[6][0], canvas.panelX + 123 + xOffset, canvas.listY + 63 + 6, 7, 6, player.defence - wornDefence, -1, 0);
    }
    int wornLuck = 0;

    if (tab == 5)
      wornBonus = wornLuck = player.equipBonus(canvas.equippedIds[4], canvas.equippedFlags[4], false);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 123 + xOffset, canvas.listY + 85 + 9, 7, 6, player.stats[7] - wornLuck, -1, 0);

    canvas.drawImageOffset(icons[2][6], canvas.panelX + 133 + xOffset, canvas.listY + 42 + 3);
    canvas.drawImageOffset(icons[2][6], canvas.panelX + 133 + xOffset, canvas.listY + 64 + 6);
    canvas.drawImageOffset(icons[2][6], canvas.panelX + 133 + xOffset, canvas.listY + 86 + 9);

    int pickAttack = 0;

    if ((sel > -1) && (items[sel] > -1) && (canvas.entryIds[items[sel]] > -1))
    {
      if (tab == 3)
        pickAttack = player.equipBonus(canvas.entryIds[items[sel]], canvas.entryFlags[items[sel]], true);

      canvas.drawDigitImages(icons[6][0], canvas.panelX + 140 + xOffset, canvas.listY + 41 + 3, 7, 6, pickAttack, 1, 0);

      // Draws icons[2][7] when the worn value is higher and icons[2][8] when the picked value is
      // higher.
      if (wornBonus > pickAttack)
        canvas.drawImageOffset(icons[2][7], canvas.panelX + 133 + xOffset, canvas.listY + 42 + 3);
      else if (wornBonus < pickAttack)
        canvas.drawImageOffset(icons[2][8], canvas.panelX + 133 + xOffset, canvas.listY + 42 + 3);

      int pickDefence = 0;

      if ((tab != 3) && (tab != 5))
        pickDefence = player.equipBonus(canvas.entryIds[items[sel]], canvas.entryFlags[items[sel]], false);

      canvas.drawDigitImages(icons[6][0], canvas.panelX + 140 + xOffset, canvas.listY + 63 + 6, 7, 6, pickDefence, 1, 0);

      if (wornBonus > pickDefence)
        canvas.drawImageOffset(icons[2][7], canvas.panelX + 133 + xOffset, canvas.listY + 64 + 6);
      else if (wornBonus < pickDefence)
        canvas.drawImageOffset(icons[2][8], canvas.panelX + 133 + xOffset, canvas.listY + 64 + 6);

      int pickLuck = 0;

      if (tab == 5)
        pickLuck = player.equipBonus(canvas.entryIds[items[sel]], canvas.entryFlags[items[sel]], false);

      canvas.drawDigitImages(icons[6][0], canvas.panelX + 140 + xOffset, canvas.listY + 85 + 9, 7, 6, pickLuck, 1, 0);

      if (wornBonus > pickLuck)
        canvas.drawImageOffset(icons[2][7], canvas.panelX + 133 + xOffset, canvas.listY + 86 + 9);
      else if (wornBonus < pickLuck) {
        canvas.drawImageOffset(icons[2][8], canvas.panelX + 133 + xOffset, canvas.listY + 86 + 9);
      }
    }

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 99 + 12, canvas.panelX + 170, canvas.listY + 99 + 12, 2694144);

    canvas.fillRectOffset(canvas.panelX + 23 + xOffset, canvas.listY + 27 + 78 + 11, 120, 65, 2169097);
    canvas.drawRectOffset(canvas.panelX + 24 + xOffset, canvas.listY + 28 + 78 + 11, 118, 63, 13880480);

    canvas.fillRectOffset(canvas.panelX + 26 + xOffset, canvas.listY + 30 + 78 + 11, 114, 59, 8351288);

    // Two rows of 16-pixel cells at y 125, beneath the list drawn by paintItemGrid.
    paintCellGrid(2, 125, 2);

    canvas.drawImageOffset(icons[0][12], canvas.panelX + 24 + xOffset, canvas.listY + 174 + 12);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 31 + xOffset, canvas.listY + 175 + 12);

    canvas.drawImageOffset(icons[0][9], canvas.panelX + 34 + xOffset, canvas.listY + 174 + 12 - 3);
    canvas.drawImageOffset(icons[0][11], canvas.panelX + 112 + xOffset, canvas.listY + 174 + 12);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 119 + xOffset, canvas.listY + 175 + 12);

    canvas.drawImageOffset(icons[0][10], canvas.panelX + 122 + xOffset, canvas.listY + 174 + 12 - 3);
  }

  /**
   * Draws empty cells five across, 21 pixels apart with 20 pixels per row: mode 1 draws 14-pixel
   * cells, and mode 2 draws 16-pixel cells one pixel further up and left.
   */
  private void paintCellGrid(int rows, int y, int mode)
  {
    switch (mode)
    {
      case 1:
        for (int r = 0; r < rows; r++)
          for (int c = 0; c < 5; c++)
            canvas.fillRectOffset(canvas.panelX + 34 + c * 21 + xOffset, canvas.listY + y + r * 20, 14, 14, 2628614);

        break;
      case 2:
        for (int r = 0; r < rows; r++)
          for (int c = 0; c < 5; c++)
            canvas.fillRectOffset(canvas.panelX + 33 + c * 21 + xOffset, canvas.listY + y - 1 + r * 20, 16, 16, 2628614);

        break;
    }
  }

  /**
   * Paints the bag page: a two-row view of the bag, the highlighted item's name, and the coins.
   */
  public void paintInventory()
  {
    canvas.fillRectOffset(canvas.panelX + 23 + xOffset, canvas.listY + 27, 120, 72, 2169097);
    canvas.drawRectOffset(canvas.panelX + 24 + xOffset, canvas.listY + 28, 118, 70, 13880480);

    canvas.fillRectOffset(canvas.panelX + 26 + xOffset, canvas.listY + 30, 114, 66, 8351288);

    canvas.drawIcon(6, canvas.panelX + 80 + xOffset, canvas.listY + 38);
    canvas.drawIcon(7, canvas.panelX + 80 + xOffset, canvas.listY + 85);
    paintCellGrid(2, 46, 2);

    paintItemSlots(canvas.panelX + xOffset, canvas.listY - 7, canvas.entryIds, canvas.bufferSize);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 111 + 3, canvas.panelX + 170, canvas.listY + 111 + 3, 2694144);

    // The name's colour comes from getStatusColor for the item id.
    if ((cursor > -1) && (canvas.entryIds[cursor] > -1))
      canvas.drawText(itemData.text, 0, canvas.listY + 117 + 1 + 18, canvas.getStatusColor(canvas.entryIds[cursor]));

    canvas.drawImageOffset(icons[0][12], canvas.panelX + 24 + xOffset, canvas.listY + 102);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 31 + xOffset, canvas.listY + 103);

    canvas.drawImageOffset(icons[0][9], canvas.panelX + 34 + xOffset, canvas.listY + 102 - 2);
    canvas.drawImageOffset(icons[0][11], canvas.panelX + 112 + xOffset, canvas.listY + 102);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 119 + xOffset, canvas.listY + 103);

    canvas.drawImageOffset(icons[0][10], canvas.panelX + 122 + xOffset, canvas.listY + 102 - 2);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 162 + 3 + 5, canvas.panelX + 170, canvas.listY + 162 + 3 + 5, 2694144);

    // The coin row is drawn 11 pixels lower, then the origin is restored.
    canvas.translateOrigin(0, 11);
    paintCoin(canvas.panelX + 37 + xOffset, canvas.listY + 167, canvas.coins);
    canvas.translateOrigin(0, -11);
  }

  /**
   * Paints page 4: two columns of skill entries 10 to 20, each with an icon, a bar area and a
   * level.
   */
  public void paintSlots()
  {

    canvas.fillRectOffset(canvas.panelX + 3, canvas.listY + 29, 168, 21, 8351288);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 29, canvas.panelX + 170, canvas.listY + 29, 2694144);
    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 47 + 2, canvas.panelX + 170, canvas.listY + 47 + 2, 2694144);

    canvas.fillRectOffset(canvas.panelX + 57 + xOffset - 3, canvas.listY + 33, 57, 14, 3812625);
    canvas.fillRectOffset(canvas.panelX + 58 + xOffset - 3, canvas.listY + 34, 55, 12, 8739100);

    canvas.drawImageOffset(icons[3][0], canvas.panelX + 68 + xOffset - 9, canvas.listY + 36 - 2);

    // Entries 0 to 5 are in the left column and 6 and up in the right, 22 pixels per row. Example:
    // cursor 7 highlights row 1 on the right.
    if (cursor > -1)
      if (cursor < 6)
      {
        canvas.fillRectOffset(canvas.panelX + 12 + xOffset, canvas.listY + 64 - 8 + cursor % 6 * 22, 62, 18, 13496590);

        canvas.fillRectOffset(canvas.panelX + 13 + xOffset, canvas.listY + 65 - 8 + cursor % 6 * 22, 60, 16, 765619);
      }
      else
      {
        canvas.fillRectOffset(canvas.panelX + 12 + 80 + xOffset, canvas.listY + 64 - 8 + cursor % 6 * 22, 62, 18, 13496590);

        canvas.fillRectOffset(canvas.panelX + 13 + 80 + xOffset, canvas.listY + 65 - 8 + cursor % 6 * 22, 60, 16, 765619);
      }

    for (int col = 0; col < 2; col++)
    {
      for (int row = 0; row < 6; row++)
      {
        canvas.fillRectOffset(canvas.panelX + 17 - 3 + col * 80 + xOffset, canvas.listY + 66 - 8 + row * 22, 14, 14, 2628614);

        canvas.fillRectOffset(canvas.panelX + 112 - 78 + col * 80 + xOffset, canvas.listY + 66 - 8 + row * 22, 38, 14, 2628614);

        canvas.fillRectOffset(canvas.panelX + 113 - 78 + col * 80 + xOffset, canvas.listY + 67 - 8 + row * 22, 36, 12, 7234341);

        // The right column has five entries, so the loop stops at index 11 after drawing that
        // empty cell.
        if (col * 6 + row > 10) {
          break;
        }
        int barWidth = 0;

        if (player.skillLevels[10 + col * 6 + row] > 0)
        {
          // The bar width is exp * 36 / (level * 10). Example: level 2 with 10 exp gives 18
          // pixels. Only the first three entries on the left draw the bar.
          barWidth = player.skillExp[10 + col * 6 + row] * 36 / (player.skillLevels[10 + col * 6 + row] * 10);

          canvas.drawImageClipped(slotBackgrounds[0], canvas.panelX + 18 - 3 + col * 80 + xOffset, canvas.listY + 67 - 8 + row * 22, (row + col * 6) * 12, 0, 12, 12);
        }
        else
        {
          // An unlearned entry shows faceSprites[6] instead of its icon.
          canvas.drawImageOffset(player.faceSprites[6], canvas.panelX + 20 - 3 + col * 80 + xOffset, canvas.listY + 68 - 8 + row * 22);
        }

        if ((col == 0) && (row < 3))
        {
          canvas.fillRectOffset(canvas.panelX + 35 + xOffset, canvas.listY + 59 + row * 22, barWidth, 12, 9179136);
        }

        canvas.drawImageOffset(icons[0][15], canvas.panelX + 116 - 78 + col * 80 + xOffset, canvas.listY + 70 - 8 + row * 22 - 2);

        canvas.drawDigitImages(icons[6][0], canvas.panelX + 139 - 78 + col * 80 + xOffset, canvas.listY + 70 - 8 + row * 22, 7, 6, player.skillLevels[(10 + row + col * 6)], -1, 1);
      }

    }

    canvas.drawLineOffset(canvas.panelX + 83 + xOffset, canvas.listY + 48 + 2, canvas.panelX + 83 + xOffset, canvas.listY + 183 + 15, 2694144);

    canvas.fillRectOffset(canvas.panelX + 92 + xOffset, canvas.listY + 156 + 10, 62, 18, 5393688);

    canvas.drawImageOffset(icons[0][11], canvas.panelX + 108 + xOffset, canvas.listY + 165 + 10);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 115 + xOffset, canvas.listY + 166 + 10);

    canvas.drawImageOffset(icons[0][10], canvas.panelX + 118 + xOffset, canvas.listY + 165 + 7);
  }

  /**
   * Paints page 5: ten skills in two rows of five, the selected skill's name and mana cost, and
   * its level bar.
   */
  public void paintSkillList()
  {
    int barLen = 0;

    canvas.fillRectOffset(canvas.panelX + 3, canvas.listY + 29, 168, 21, 8351288);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 29, canvas.panelX + 170, canvas.listY + 29, 2694144);
    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 47 + 2, canvas.panelX + 170, canvas.listY + 47 + 2, 2694144);

    canvas.fillRectOffset(canvas.panelX + 57 + xOffset - 3, canvas.listY + 33, 57, 14, 3812625);
    canvas.fillRectOffset(canvas.panelX + 58 + xOffset - 3, canvas.listY + 34, 55, 12, 8739100);

    canvas.drawImageOffset(icons[3][1], canvas.panelX + 70 + xOffset - 9, canvas.listY + 36 - 2);

    canvas.fillRectOffset(canvas.panelX + 23 + xOffset, canvas.listY + 55, 120, 60, 2169097);
    canvas.drawRectOffset(canvas.panelX + 24 + xOffset, canvas.listY + 56, 118, 58, 13880480);

    canvas.fillRectOffset(canvas.panelX + 26 + xOffset, canvas.listY + 58, 114, 54, 8351288);

    paintCellGrid(2, 68, 1);

    if (cursor > -1) {
      // The highlight sits at column cursor % 5 and row cursor / 5.
      canvas.drawRectOffset(canvas.panelX + 33 + cursor % 5 * 21 + xOffset, canvas.listY + 67 + cursor / 5 * 20, 16, 16, 13496590);
    }
    for (int row = 0; row < 2; row++)
    {
      for (int col = 0; col < 5; col++)
      {
        if (player.skillLevels[(col + row * 5)] > 0)
        {
          canvas.drawImageClipped(player.logoImages[3], canvas.panelX + 35 + col * 21 + xOffset, canvas.listY + 69 + row * 20, (col + row * 5) * 12, 0, 12, 12);

          // Skills already placed in a quick slot get a red outline.
          if (player.isSelected(col + row * 5, true))
          {
            canvas.drawRectOffset(canvas.panelX + 35 + col * 21 - 1 + xOffset, canvas.listY + 69 + row * 20 - 1, 14, 14, 16711680);
          }

        }
        else
        {
          canvas.drawImageOffset(player.faceSprites[6], canvas.panelX + 37 + col * 21 + xOffset, canvas.listY + 70 + row * 20);
        }
      }
    }

    canvas.drawImageOffset(icons[0][12], canvas.panelX + 24 + xOffset, canvas.listY + 118);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 31 + xOffset, canvas.listY + 119);

    canvas.drawImageOffset(icons[0][9], canvas.panelX + 34 + xOffset, canvas.listY + 118 - 2);
    canvas.drawImageOffset(icons[0][11], canvas.panelX + 112 + xOffset, canvas.listY + 118);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 119 + xOffset, canvas.listY + 119);

    canvas.drawImageOffset(icons[0][10], canvas.panelX + 122 + xOffset, canvas.listY + 118 - 2);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 126 + 3, canvas.panelX + 170, canvas.listY + 126 + 3, 2694144);

    if ((cursor > -1) && (player.skillLevels[cursor] > 0))
    {
      canvas.drawText(itemData.text, 2, canvas.listY + 130 + 3, 16755200);

      canvas.drawText(new StringBuffer().append("MPрасход : ").append(player.mpCost(cursor)).toString(), 0, canvas.listY + 144 + 7, 16777215);
    }

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 158 + 11, canvas.panelX + 170, canvas.listY + 158 + 11, 2694144);

    canvas.fillRectOffset(canvas.panelX + 15 + 2 + xOffset, canvas.listY + 91 + 71 + 13, 132, 18, 2628614);
    canvas.fillRectOffset(canvas.panelX + 16 + 2 + xOffset, canvas.listY + 92 + 71 + 13, 130, 16, 7234341);

    canvas.fillRectOffset(canvas.panelX + 20 + 2 + xOffset, canvas.listY + 94 + 72 + 13, 82, 10, 2628614);
    canvas.fillRectOffset(canvas.panelX + 21 + 2 + xOffset, canvas.listY + 95 + 72 + 13, 80, 8, 7567367);
    canvas.drawImageOffset(icons[0][15], canvas.panelX + 72 + 37 + 2 + xOffset, canvas.listY + 96 + 72 + 13 - 2);

    if (cursor > -1)
    {
      // The bar fills 80 pixels when exp equals level * 35. Example: level 1 with 14 exp gives 32
      // pixels. An unlearned skill leaves barLen at 0.
      if (player.skillLevels[cursor] > 0)
        barLen = player.skillExp[cursor] * 80 / (player.skillLevels[cursor] * 35);

      canvas.fillRectOffset(canvas.panelX + 21 + 2 + xOffset, canvas.listY + 95 + 72 + 13, barLen, 8, 14937863);

      canvas.drawDigitImages(icons[6][0], canvas.panelX + 132 + 2 + xOffset, canvas.listY + 96 + 72 + 13, 7, 6, player.skillLevels[cursor], -1, 1);
    }
  }

  /**
   * Five menu rows 24 pixels apart; the row at tab - 1 gets a highlight box and a different text
   * colour.
   */
  private void paintSystemMenu()
  {

    if (tab != 0)
    {
      canvas.fillRectOffset(canvas.panelX + 13 + 25 + xOffset, canvas.listY + 28 + 32 + (tab - 1) * 24, 91, 22, 13496590);
    }

    for (int i = 0; i < 5; i++)
    {
      canvas.fillRectOffset(canvas.panelX + 14 + 25 + xOffset, canvas.listY + 29 + 32 + i * 24, 89, 20, 3812625);
      canvas.fillRectOffset(canvas.panelX + 15 + 25 + xOffset, canvas.listY + 30 + 32 + i * 24, 87, 18, 7234341);

      int textColor;
      if (i == tab - 1)
        textColor = 16751104;
      else {
        textColor = 13024908;
      }
      canvas.drawText(mainMenuLabels[i], 0, canvas.listY + 31 + 32 + i * 24, textColor);
    }
  }

  /**
   * Paints the recipe grid: the gathering cell, ten recipe cells unlocked by skill 21, that
   * skill's level and experience bar, and the gathering progress when difficulty is above -1.
   */
  public void paintRecipes()
  {
    int baseIdx = 0;

    canvas.fillRectOffset(canvas.panelX + 10 + xOffset, canvas.listY + 30, 146, 22, 3746832);
    canvas.fillRectOffset(canvas.panelX + 11 + xOffset, canvas.listY + 31, 144, 20, 9734737);

    canvas.fillRectOffset(canvas.panelX + 21 + xOffset, canvas.listY + 56, 124, 43, 2169097);
    canvas.fillRectOffset(canvas.panelX + 22 + xOffset, canvas.listY + 57, 122, 41, 8351288);

    canvas.drawLineOffset(canvas.panelX + 22 + xOffset, canvas.listY + 83, canvas.panelX + 147, canvas.listY + 83, 2169097);

    canvas.fillRectOffset(canvas.panelX + 21 + xOffset, canvas.listY + 103, 124, 71, 2169097);
    canvas.fillRectOffset(canvas.panelX + 22 + xOffset, canvas.listY + 104, 122, 69, 8351288);

    canvas.drawLineOffset(canvas.panelX + 22 + xOffset, canvas.listY + 158, canvas.panelX + 147, canvas.listY + 158, 2169097);

    if (tab != 0)
      if (tab == 1)
      {
        canvas.drawRectOffset(canvas.panelX + 48 + xOffset, canvas.listY + 62, 16, 16, 13496590);
      }
      else {
        // Recipe tabs 2 to 11 map to column (tab - 2) % 5 and row (tab - 2) / 5, so tab 7 is the
        // first cell of row 2.
        canvas.drawRectOffset(canvas.panelX + 33 + (tab - 2) % 5 * 21 + xOffset, canvas.listY + 113 + (tab - 2) / 5 * 20, 16, 16, 13496590);
      }
    canvas.fillRectOffset(canvas.panelX + 49 + xOffset, canvas.listY + 63, 14, 14, 2694144);

    if (canvas.difficulty > 1)
      canvas.drawShadowText("Добыча руды", canvas.panelX + 71 + xOffset, canvas.listY + 64, 14803786);
    else if (canvas.difficulty > -1) {
      canvas.drawShadowText("Сбор трав", canvas.panelX + 71 + xOffset, canvas.listY + 64, 14803786);
    }

    // Icons for difficulty 0 start at item 3, and for difficulty 1 at item 15; cell 9 uses items
    // 14 and 24 instead, and difficulty above 1 shows a placeholder sprite.
    if (canvas.difficulty == 0)
      baseIdx = 3;
    else if (canvas.difficulty == 1) {
      baseIdx = 15;
    }
    for (int i = 0; i < 5; i++)
    {
      for (int j = 0; j < 2; j++)
      {
        canvas.fillRectOffset(canvas.panelX + 34 + i * 21 + xOffset, canvas.listY + 114 + j * 20, 14, 14, 2694144);

        // Only the first skillLevels[21] cells show icons, the same rule that handleRecipeKey
        // uses.
        if (i + j * 5 < player.skillLevels[21])
        {
          if (canvas.difficulty > 1)
          {
            canvas.drawImageOffset(player.faceSprites[6], canvas.panelX + 37 + i * 21 + xOffset, canvas.listY + 116 + j * 20);
          }
          else if ((canvas.difficulty == 1) && (i + j * 5 == 9))
          {
            canvas.drawItemIcon(canvas.panelX + 35 + i * 21 + xOffset, canvas.listY + 115 + j * 20, 24);
          }
          else if ((canvas.difficulty == 0) && (i + j * 5 == 9))
          {
            canvas.drawItemIcon(canvas.panelX + 35 + i * 21 + xOffset, canvas.listY + 115 + j * 20, 14);
          }
          else
          {
            canvas.drawItemIcon(canvas.panelX + 35 + i * 21 + xOffset, canvas.listY + 115 + j * 20, baseIdx + (i + j * 5));
          }
        }
      }
    }
    canvas.drawImageOffset(icons[0][15], canvas.panelX + 109 + xOffset, canvas.listY + 160);

    canvas.drawDigitImages(icons[6][0], canvas.panelX + 130 + xOffset, canvas.listY + 162, 7, 6, player.skillLevels[21], -1, 1);


    if (player.skillLevels[21] > 0)
      paintBarFill(166, player.skillExp[21] * 68 / (player.skillLevels[21] * 20));

    if (canvas.difficulty > -1)
    {
      canvas.drawText(canvas.doctrineNames[canvas.difficulty], 1, canvas.listY + 34, 16382106);

      canvas.drawImageOffset(slotBackgrounds[1], canvas.panelX + 50 + xOffset, canvas.listY + 64);

      canvas.drawImageOffset(icons[0][15], canvas.panelX + 109 + xOffset, canvas.listY + 85);

      canvas.drawDigitImages(icons[6][0], canvas.panelX + 130 + xOffset, canvas.listY + 87, 7, 6, canvas.frameCounter, -1, 1);

      if ((canvas.frameCounter > 0) && (canvas.frameCounter < 11))
      {
        // Gathering fills 68 pixels at progress 20; the width is held to 68 only when frameCounter
        // is 10.
        int barW = player.gatherProgress * 68 / 20;

        if ((canvas.frameCounter == 10) && (barW > 68)) {
          barW = 68;
        }

        paintBarFill(91, barW);
      }
    }

    canvas.drawImageOffset(icons[0][11], canvas.panelX + 114 + xOffset, canvas.listY + 175);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 121 + xOffset, canvas.listY + 176);

    canvas.drawImageOffset(icons[0][10], canvas.panelX + 124 + xOffset, canvas.listY + 175);
  }

  /**
   * Paints the quest page: the main quest panel on top and two side quest rows per page below,
   * with a different text colour for a finished quest.
   */
  public void paintCraft()
  {

    paintTabs();

    canvas.fillRectOffset(canvas.panelX + 8 + xOffset, canvas.listY + 29, 150, 49, 3812625);

    canvas.fillRectOffset(canvas.panelX + 9 + xOffset, canvas.listY + 30, 148, 15, 7234341);
    canvas.drawImageOffset(icons[4][0], canvas.panelX + 73 + xOffset, canvas.listY + 32);

    canvas.fillRectOffset(canvas.panelX + 9 + xOffset, canvas.listY + 42 + 4, 148, 31, 8418872);
    canvas.fillRectOffset(canvas.panelX + 11 + xOffset, canvas.listY + 47 + 4, 144, 22, 3812625);
    canvas.fillRectOffset(canvas.panelX + 12 + xOffset, canvas.listY + 48 + 4, 142, 20, 7234341);

    if (mainQuestOpen)
    {
      canvas.drawRectOffset(canvas.panelX + 10 + xOffset, canvas.listY + 46 + 3, 146, 24, 13496590);

      // The title is drawn only when questState is nonzero and a title is loaded; questComplete is
      // refreshed here on each frame.
      if ((player.questState != 0) && (questTitles[0] != null))
      {
        questComplete = player.isQuestDone(0, player.mainQuest);

        int textColor;
        if (questComplete)
          textColor = 255;
        else {
          textColor = 16755200;
        }
        canvas.drawText(questTitles[0], 1, canvas.listY + 55, textColor);
      }

    }
    else if ((player.questState != 0) && (questTitles[0] != null))
    {
      questComplete = player.isQuestDone(0, player.mainQuest);

      int textColor;
      if (questComplete)
        textColor = 255;
      else {
        textColor = 16755200;
      }
      canvas.drawText(questTitles[0], 1, canvas.listY + 55, textColor);
    }

    canvas.fillRectOffset(canvas.panelX + 8 + xOffset, canvas.listY + 73 + 10, 150, 90, 3812625);

    canvas.fillRectOffset(canvas.panelX + 9 + xOffset, canvas.listY + 74 + 10, 148, 15, 7234341);
    canvas.drawImageOffset(icons[4][1], canvas.panelX + 73 + xOffset, canvas.listY + 76 + 10);

    canvas.fillRectOffset(canvas.panelX + 9 + xOffset, canvas.listY + 86 + 14, 148, 72, 8418872);
    canvas.drawIcon(6, canvas.panelX + 80 + xOffset, canvas.listY + 90 + 14);

    for (int i = 0; i < 2; i++)
    {
      canvas.fillRectOffset(canvas.panelX + 11 + xOffset, canvas.listY + 95 + i * 26 + 17, 144, 22, 3812625);
      canvas.fillRectOffset(canvas.panelX + 12 + xOffset, canvas.listY + 96 + i * 26 + 17, 142, 20, 13020525);
    }

    if (questListOpen)
    {
      canvas.drawRectOffset(canvas.panelX + 10 + xOffset, canvas.listY + 72 + 31 + 8 + 26 * ((questRow - 1) % 2), 146, 24, 13496590);
    }

    // The list shows two entries per page; for example questRow 3 or 4 shows entries 3 and 4.
    int startIdx = (questRow - 1) / 2 * 2 + 1;

    for (int i = startIdx; i < startIdx + 2; i++)
    {
      // Rows are hidden while a description box is open, and a null title marks an empty row.
      if ((questTitles[i] == null) || (dialogOpen))
        continue;
      questComplete = player.isQuestDone(player.questTypes[(i - 1)], player.questIds[(i - 1)]);

      int textColor;
      if (questComplete)
        textColor = 255;
      else {
        textColor = 16777215;
      }
      canvas.drawText(questTitles[i], 1, canvas.listY + 97 + (i - 1) % 2 * 26 + 1 + 18, textColor);
    }

    // The page counter shows the current pair out of 5 pages.
    canvas.drawPageCounter(canvas.panelX + 61 + xOffset, canvas.listY + 39, (questRow - 1) / 2 + 1, 5);

    canvas.drawIcon(7, canvas.panelX + 80 + xOffset, canvas.listY + 166);

    canvas.drawImageOffset(icons[0][12], canvas.panelX + 9 + xOffset, canvas.listY + 175 + 5);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 16 + xOffset, canvas.listY + 176 + 5);

    canvas.drawImageOffset(icons[4][3], canvas.panelX + 19 + xOffset, canvas.listY + 175 + 5);

    canvas.drawImageOffset(icons[0][11], canvas.panelX + 127 + xOffset, canvas.listY + 175 + 5);
    canvas.drawImageOffset(icons[0][13], canvas.panelX + 134 + xOffset, canvas.listY + 176 + 5);

    canvas.drawImageOffset(icons[0][10], canvas.panelX + 137 + xOffset, canvas.listY + 175 + 5);
  }

  /**
   * Draws the picker view: a two-row item grid from cropIds, and the highlighted item's name with
   * up to four text lines.
   */
  private void paintItemInfo()
  {
    canvas.fillRectOffset(canvas.panelX + 25 + xOffset, canvas.listY + 27, 116, 72, 2169097);

    canvas.drawRectOffset(canvas.panelX + 26 + xOffset, canvas.listY + 28, 114, 70, 13880480);

    canvas.fillRectOffset(canvas.panelX + 28 + xOffset, canvas.listY + 30, 110, 66, 8351288);

    canvas.drawIcon(6, canvas.panelX + 80 + xOffset, canvas.listY + 39);
    canvas.drawIcon(7, canvas.panelX + 80 + xOffset, canvas.listY + 86);

    paintCellGrid(2, 47, 2);

    paintItemGrid(canvas.panelX + 33 + xOffset, canvas.listY + 46, canvas.cropIds, canvas.menuSize, cursor);

    canvas.drawLineOffset(canvas.panelX + 3 + xOffset, canvas.listY + 103, canvas.panelX + 162 + xOffset, canvas.listY + 103, 2694144);

    if ((cursor > -1) && (canvas.cropIds[cursor] > -1))
    {
      canvas.drawText(itemData.text, 0, canvas.listY + 108, canvas.getStatusColor(canvas.entryIds[canvas.cropIds[cursor]]));

      if (itemData.lineCount > 0) {
        int i;
        // At most four lines fit below the name, 15 pixels apart.
        if (itemData.itemValues[canvas.entryIds[canvas.cropIds[cursor]]] / 100000 == 1)
        {
          for (i = 0; i < itemData.lines.length; i++)
          {
            if (i > 3)
            {
              break;
            }

            canvas.drawShadowText(itemData.lines[i], canvas.panelX + 33 + xOffset, canvas.listY + 123 + i * 15, 16777215);
          }

        }
        else
        {
          for (i = 0; i < itemData.lines.length; i++)
          {
            if (i > 3)
            {
              break;
            }

            canvas.drawShadowText(itemData.lines[i], canvas.panelX + 33 + xOffset, canvas.listY + 123 + i * 15, 16777215);
          }

        }

      }

    }

  }

  /**
   * Draws the ten bag cells of the page that holds cursor, the counts for stackable items, and the
   * page counter. Example: cursor 23 shows cells 20 to 29 as page 3.
   */
  private void paintItemSlots(int x, int y, int[] items, int total)
  {

    int startRow;
    if (cursor > -1)
      startRow = cursor;
    else {
      startRow = 0;
    }
    int firstRow = startRow / 10;

    for (int half = 0; half < 2; half++)
    {
      for (int i = firstRow * 10 + half * 5; i < firstRow * 10 + half * 5 + 5; i++)
      {
        if (items[i] > -1)
        {
          canvas.drawItemIcon(35 + x + i % 5 * 21, 54 + y + half * 20, items[i]);

          // The count test reads itemData.header, which describes the last item passed to
          // prepareRow; it applies outside town, and in town only on page 9.
          if (((inTown) && (page == 9) && (itemData.header[0] != 1)) || ((!inTown) && (itemData.header[0] != 1)))
          {
            canvas.drawDigitImages(canvas.uiImages[1], 34 + x + 10 + i % 5 * 21, 53 + y - 3 + 11 + half * 20, 5, 7, canvas.entryFlags[i], -1, -1);
          }

        }

      }

    }

    if (cursor > -1) {
      // The highlight uses cursor / 5 % 2 for the row within the page.
      canvas.drawRectOffset(x + 33 - 1 + 21 * (cursor % 5), y - 1 + 52 + 20 * (cursor / 5 % 2), 18, 18, 13496590);

      if (items[cursor] > -1)
      {
      }
    }
    // total is raised to 10 so that the counter shows at least one page.
    if (total < 10) {
      total = 10;
    }
    canvas.drawPageCounter(x + 41, y - 7, firstRow + 1, total / 10);
  }

  /**
   * Uses the same layout as paintItemSlots, but items holds bag indices, so ids and counts are
   * read through entryIds and entryFlags; counts are skipped for items whose code / 100000 is 1.
   */
  private void paintItemGrid(int x, int y, int[] items, int total, int sel)
  {

    int start;
    if (sel > -1)
      start = sel;
    else {
      start = 0;
    }
    int firstRow = start / 10;

    for (int half = 0; half < 2; half++)
    {
      for (int i = firstRow * 10 + half * 5; i < firstRow * 10 + half * 5 + 5; i++)
      {
        if (items[i] > -1)
        {
          canvas.drawItemIcon(2 + x + i % 5 * 21, 2 + y + half * 20, canvas.entryIds[items[i]]);

          if (itemData.itemValues[canvas.entryIds[items[i]]] / 100000 != 1)
          {
            canvas.drawDigitImages(canvas.uiImages[1], 6 + x + 5 + i % 5 * 21, 2 + y + 7 + half * 20, 5, 7, canvas.entryFlags[items[i]], -1, -1);
          }

        }

      }

    }

    if (sel > -1) {
      canvas.drawRectOffset(x - 1 + 21 * (sel % 5), y - 1 + 20 * (sel / 5 % 2), 18, 18, 13496590);

      if (items[sel] > -1)
      {
      }
    }
    canvas.drawPageCounter(x + 8, y - 57, firstRow + 1, total / 10);
  }

  /**
   * Paints the shop list: coins, the row of five items around cursor, the arrows, the highlighted
   * item's name and the page counter. Nothing is drawn while isBusyB() is true.
   */
  private void paintItemPanel(int x, int y, int[] items, int total)
  {

    if (ResourceLoader.isBusyB())
    {
      return;
    }


    canvas.fillRectOffset(1 + x - 10, 17 + y, 135, 135, 8680761);
    canvas.drawRectOffset(1 + x - 10, 17 + y, 135, 135, 2694144);
    canvas.drawLineOffset(1 + x - 10, 70 + y, 115 + x + 9, 70 + y, 2694144);

    paintCoin(canvas.panelX + 37, canvas.listY + 29, canvas.coins);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 47, canvas.panelX + 162 + 8, canvas.listY + 47, 2694144);
    canvas.fillRectOffset(23 + x, 31 + y, 72, 16, 0);
    canvas.drawRectOffset(23 + x, 31 + y, 72, 16, 13022557);

    int start;
    if (cursor > -1)
      start = cursor;
    else {
      start = 0;
    }
    // Only the row of five that holds cursor is drawn. Example: cursor 7 shows items 5 to 9.
    int row = start / 5;

    for (int i = row * 5; i < row * 5 + 5; i++)
    {
      if (items[i] <= -1)
        continue;
      canvas.drawItemIcon(25 + x + i % 5 * 14, 33 + y, items[i]);

      // Counts appear only on page 11, and only when the last prepared item does not have
      // header[0] 1.
      if ((page == 11) && (itemData.header[0] != 1))
      {
        canvas.drawDigitImages(canvas.uiImages[1], 25 + x + i % 5 * 14, 33 + y, 5, 7, canvas.entryFlags[i], 1, -1);
      }

    }

    if (cursor > -1)
    {
      canvas.drawRectOffset(24 + x + cursor % 5 * 14, 32 + y, 14, 14, 16711680);

      // On the last row (when row + 1 equals total / 5), icon 6 is drawn instead of icon 7.
      if (row + 1 == total / 5)
        canvas.drawIcon(6, canvas.centerX - 2, 50 + y);
      else
        canvas.drawIcon(7, canvas.centerX - 2, 50 + y);
      if (items[cursor] > -1)
      {
        canvas.drawText(itemData.text, 2, y + 76, canvas.getStatusColor(items[cursor]));

        canvas.drawSelectBar(x + 85, y - 2, 92, 2, -68);
      }

    }

    canvas.drawPageCounter(x, y, row + 1, total / 5);
  }

  /**
   * Draws the action popup for the bag item under cursor: its icon and three rows, with the
   * highlight box at actionRow.
   */
  public void paintPopup()
  {
    canvas.fillRectOffset(canvas.panelX + 22 + 25 - 22 + xOffset, canvas.listY + 24 + 29, 116, 94, 2628614);
    canvas.fillRectOffset(canvas.panelX + 23 + 25 - 22 + xOffset, canvas.listY + 25 + 29, 114, 92, 10852189);

    canvas.drawItemIcon(canvas.panelX + 53 + 25 + xOffset, canvas.listY + 32 + 29 - 4, canvas.entryIds[cursor]);

    canvas.fillRectOffset(canvas.panelX + 31 + 25 - 22 + xOffset, canvas.listY + 51 + 29 + (actionRow - 1) * 22 - 5, 98, 21, 13496590);

    for (int i = 0; i < 3; i++)
    {
      canvas.fillRectOffset(canvas.panelX + 32 + 25 - 22 + xOffset, canvas.listY + 52 + 29 + i * 22 - 5, 96, 19, 3812625);
      canvas.fillRectOffset(canvas.panelX + 33 + 25 - 22 + xOffset, canvas.listY + 53 + 29 + i * 22 - 5, 94, 17, 8418872);

      if ((i == 0) && (itemData.header[0] == 1))
        canvas.drawText(actionLabels[3], 2, canvas.listY + 54 + 29 + 1 + i * 22 - 5, 518383);
      else
        canvas.drawText(actionLabels[i], 2, canvas.listY + 54 + 29 + 1 + i * 22 - 5, 518383);
    }
  }

  /**
   * Draws the quick-slot panel: three slots with the highlight at quickSlot, filled with item
   * icons and counts on page 3, or with skill icons on page 5.
   */
  public void paintPanel()
  {
    canvas.fillRectOffset(canvas.panelX + 15 + 25 - 27 + xOffset, canvas.listY + 37 + 30, 140, 65, 2628614);

    canvas.fillRectOffset(canvas.panelX + 16 + 25 - 27 + xOffset, canvas.listY + 38 + 30, 138, 63, 10852189);

    canvas.drawText("Панель", 0, canvas.listY + 45 + 30, 16773707);

    canvas.fillRectOffset(canvas.panelX + 21 + 25 + xOffset, canvas.listY + 64 + 30, 74, 26, 3812625);
    canvas.fillRectOffset(canvas.panelX + 22 + 25 + xOffset, canvas.listY + 65 + 30, 72, 24, 8418872);

    canvas.fillRectOffset(canvas.panelX + 28 + 25 + (quickSlot - 1) * 22 + xOffset, canvas.listY + 69 + 30, 16, 16, 16773707);

    for (int i = 0; i < 3; i++)
    {
      canvas.fillRectOffset(canvas.panelX + 29 + 25 + i * 22 + xOffset, canvas.listY + 70 + 30, 14, 14, 2628614);

      if (page == 3)
      {
        if (player.quickItems[i] > -1)
        {
          canvas.drawItemIcon(canvas.panelX + 30 + i * 22 + 25 + xOffset, canvas.listY + 71 + 30, player.quickItems[i]);
          canvas.drawDigitImages(canvas.uiImages[1], canvas.panelX + 34 + i * 22 + 29 + xOffset, canvas.listY + 71 + 36, 5, 7, player.quickCounts[i], -1, -1);
        }
      }
      else if ((page == 5) && (player.quickSkills[i] > -1))
      {
        canvas.drawImageClipped(player.logoImages[3], canvas.panelX + 30 + 25 + i * 22 + xOffset, canvas.listY + 71 + 30, player.quickSkills[i] * 12, 0, 12, 12);
      }
    }
  }

  /**
   * Draws an outline around the main quest block (tab 1) or the side quest block (tab 2).
   */
  public void paintTabs()
  {
    if (tab != 0)
      switch (tab)
      {
        case 1:
          canvas.drawRectOffset(canvas.panelX + 7 + xOffset, canvas.listY + 1 + 31 - 4, 152, 51, 7327005);
          break;
        case 2:
          canvas.drawRectOffset(canvas.panelX + 7 + xOffset, canvas.listY + 55 + 31 - 4, 152, 92, 7327005);
      }
  }

  /**
   * Draws the description box: the item or skill name, then a select bar from the canvas.
   */
  public void paintHint(int mode)
  {
    canvas.fillRectOffset(canvas.panelX + 27 + xOffset - 5, canvas.listY + 38, 122, 123, 3812625);
    canvas.fillRectOffset(canvas.panelX + 28 + xOffset - 5, canvas.listY + 39, 120, 121, 10852189);
    int color = 13024908;
    // Mode 3 colours the name by item status, using the picked or worn item on page 2 and the bag
    // item on page 3; other modes use one fixed colour.
    if (mode == 3)
    {
      if (page == 2)
      {
        if (inDetail)
          color = canvas.getStatusColor(canvas.entryIds[canvas.cropIds[(slot - 1)]]);
        else
        {
          color = canvas.getStatusColor(canvas.equippedIds[(tab - 1)]);
        }
      }
      else if (page == 3)
      {
        color = canvas.getStatusColor(canvas.entryIds[cursor]);
      }
    }
    else
    {
      color = 16755200;
    }
    int len = 8;

    // long names are split over two lines
    if (itemData.text.length() > len)
    {
      // Example: an 11-character name is drawn as 8 characters, then 3.
      String first = itemData.text.substring(0, len);

      String second = itemData.text.substring(len, itemData.text.length());

      canvas.drawText(first, 0, canvas.listY + 45, color);
      canvas.drawText(second, 0, canvas.listY + 45 + 14, color);
    }
    else
    {
      canvas.drawText(itemData.text, 0, canvas.listY + 45, color);
    }
    canvas.drawSelectBar(canvas.panelX + 25 + xOffset, canvas.listY + 38 + 35, 0, 4, 0);
  }

  /**
   * Paints the craft form: three ingredient rows with their costs, the make button, and the made
   * item.
   */
  public void paintRecipeComponents(boolean oreRecipe)
  {
    canvas.fillRectOffset(canvas.panelX + 5, canvas.listY + 3, 164, 20, 2694144);
    canvas.fillRectOffset(canvas.panelX + 6, canvas.listY + 4, 162, 18, 9734737);

    canvas.drawText("Компоненты", 1, canvas.listY + 4 + 2, 5922064);

    canvas.drawRectOffset(canvas.panelX + 28 - 8 + xOffset, canvas.listY + 47, 127, 109, 2694144);

    canvas.fillRectOffset(canvas.panelX + 29 - 8 + xOffset, canvas.listY + 48, 125, 107, 9734738);

    // Ore recipes move the column 10 pixels to the right of herb recipes.
    int shift = -18;

    if (oreRecipe)
      shift = -8;

    for (int i = 0; i < 3; i++)
    {
      canvas.fillRectOffset(canvas.panelX + 18 + 25 + shift + xOffset, canvas.listY + 30 + 31 + i * 20, 14, 14, 2628614);

      if (inputSlots[i] > -1)
        canvas.drawItemIcon(canvas.panelX + 19 + 25 + shift + xOffset, canvas.listY + 31 + 31 + i * 20, canvas.entryIds[inputSlots[i]]);

    }

    // subState 3 outlines the make button, and 0 to 2 outline an ingredient cell; values of 10 and
    // up never reach here, because paint switches to the picker view for them.
    if (subState > -1)
    {
      if (subState == 3)
        canvas.drawRectOffset(canvas.panelX + 24 + 25 - 2 + xOffset, canvas.listY + 95 + 31 - 3, 42, 24, 13562632);
      else {
        canvas.drawRectOffset(canvas.panelX + 17 + 25 + shift + xOffset, canvas.listY + 29 + 31 + subState * 20, 16, 16, 13562632);
      }
    }
    if (oreRecipe)
    {
      canvas.drawShadowText(new StringBuffer().append("Минерал X ").append(itemData.getCost(canvas.difficulty, tab - 1, 0)).toString(), canvas.panelX + 38 + 25 + shift + xOffset, canvas.listY + 31 + 31 - 1, 16777215);

      canvas.drawShadowText(new StringBuffer().append("Сырьё X ").append(itemData.getCost(canvas.difficulty, tab - 1, 1)).toString(), canvas.panelX + 38 + 25 + shift + xOffset, canvas.listY + 51 + 31 - 1, 16777215);

      canvas.drawShadowText("Клише X 1", canvas.panelX + 38 + 25 + shift + xOffset, canvas.listY + 71 + 31 - 1, 16777215);

    }
    else
    {
      canvas.drawShadowText(new StringBuffer().append("Трава X ").append(itemData.getCost(canvas.difficulty, tab - 1, 0)).toString(), canvas.panelX + shift + 38 + 25 + xOffset, canvas.listY + 31 + 31 - 1, 16777215);

      canvas.drawShadowText(new StringBuffer().append("Сырьё X ").append(itemData.getCost(canvas.difficulty, tab - 1, 1)).toString(), canvas.panelX + shift + 38 + 25 + xOffset, canvas.listY + 51 + 31 - 1, 16777215);

      canvas.drawShadowText("Бутыль X 1", canvas.panelX + shift + 38 + 25 + xOffset, canvas.listY + 71 + 31 - 1, 16777215);
    }

    canvas.fillRectOffset(canvas.panelX - 2 + 25 + 25 + xOffset, canvas.listY + 96 + 31 - 3, 40, 22, 2628614);
    canvas.fillRectOffset(canvas.panelX - 2 + 26 + 25 + xOffset, canvas.listY + 97 + 31 - 3, 38, 20, 7037217);

    canvas.drawShadowText("Работа", canvas.panelX - 2 + 30 + 25 + xOffset, canvas.listY + 98 + 31 - 1, 16246684);

    canvas.fillRectOffset(canvas.panelX - 2 + 78 + 25 + xOffset, canvas.listY + 97 + 31, 14, 14, 2628614);

    // inputSlots[3] is an item id, so it is drawn directly, with a red outline.
    if (inputSlots[3] > -1)
    {
      canvas.drawRectOffset(canvas.panelX - 2 + 78 + 25 + xOffset, canvas.listY + 97 + 31, 14, 14, 16711680);

      canvas.drawItemIcon(canvas.panelX - 1 + 79 + 25 + xOffset, canvas.listY + 98 + 31, inputSlots[3]);
    }
  }

  /**
   * Draws a bar with a 68-pixel inner track; length is drawn as given, so callers keep it within
   * range.
   */
  private void paintBarFill(int y, int length)
  {
    canvas.fillRectOffset(canvas.panelX + 29 + xOffset, canvas.listY + y - 5, 70, 8, 3746832);
    canvas.fillRectOffset(canvas.panelX + 30 + xOffset, canvas.listY + y - 4, 68, 6, 11285777);
    canvas.fillRectOffset(canvas.panelX + 30 + xOffset, canvas.listY + y - 4, length, 6, 15200000);
  }

  /**
   * Builds the picker list for craft row type into cropIds as bag indices and pads
   * canvas.menuSize; nothing happens while isBusyB() is true.
   */
  private void filterByType(int type)
  {

    if (ResourceLoader.isBusyB())
    {
      return;
    }

    int count = 0;

    for (int i = 0; i < canvas.bufferSize; i++)
    {
      canvas.cropIds[i] = -1;

      if (canvas.entryIds[i] > -1)
      {
        int code = itemData.itemValues[canvas.entryIds[i]];

        if (type == 1)
        {
          // Row 1 takes items whose code / 100000 is 2 and whose ratio equals 9 - (tab - 2), the
          // same test that handleCraftKey applies.
          if ((code / 100000 == 2) && (9 - (tab - 2) == (code % 100000) / 1000))
          {
            canvas.cropIds[count] = i;
            count++;
          }

        }
        else if (code / 100000 == 3)
        {
          int ratio = (code % 100000) / 1000;

          // For difficulty above 1, row 0 wants ratio 2 and the recipe's exact item, and row 2
          // wants ratio 1 with ids 35 to 37 at difficulty 2 or ids 38 to 44 at difficulty 3.
          if (canvas.difficulty > 1)
          {
            if (type == 0)
            {
              if ((ratio == 2) && (canvas.entryIds[i] == itemData.getItemId(canvas.difficulty, tab - 1)))
              {
                canvas.cropIds[count] = i;
                count++;
              }
            }
            else if (ratio == 1)
            {
              if ((canvas.difficulty == 2) && (canvas.entryIds[i] >= 35) && (canvas.entryIds[i] <= 37))
              {
                canvas.cropIds[count] = i;
                count++;
              }
              else if ((canvas.difficulty == 3) && (canvas.entryIds[i] >= 38) && (canvas.entryIds[i] <= 44))
              {
                canvas.cropIds[count] = i;
                count++;
              }
            }
          }
          else if (type == 0)
          {
            if ((ratio == 3) && (canvas.entryIds[i] == itemData.getItemId(canvas.difficulty, tab - 1)))
            {
              canvas.cropIds[count] = i;
              count++;
            }
          }
          else if (ratio == 0)
          {
            canvas.cropIds[count] = i;
            count++;
          }

        }

      }

    }

    // The list size is at least 10 and is rounded up to a multiple of 10. Example: 13 gives 20,
    // and 10 stays 10.
    if (count < 10) {
      count = 10;
    }
    canvas.menuSize = count;

    if (canvas.menuSize % 10 != 0)
      canvas.menuSize += 10 - canvas.menuSize % 10;
  }

  /**
   * Builds the enhance picker: mode 0 lists bag items of type 6, and any other mode lists items
   * 31, 32 and 33, with the same padding as filterByType.
   */
  private void filterEnhanceItems(int mode)
  {
    int count = 0;

    for (int i = 0; i < canvas.bufferSize; i++)
    {
      canvas.cropIds[i] = -1;

      if (canvas.entryIds[i] > -1)
      {
        if (mode == 0)
        {
          if (itemData.itemValues[canvas.entryIds[i]] % 1000 / 100 == 6)
          {
            canvas.cropIds[count] = i;
            count++;
          }

        }
        else if ((canvas.entryIds[i] == 31) || (canvas.entryIds[i] == 32) || (canvas.entryIds[i] == 33))
        {
          canvas.cropIds[count] = i;
          count++;
        }

      }

    }

    if (count < 10) {
      count = 10;
    }
    canvas.menuSize = count;

    if (canvas.menuSize % 10 != 0)
      canvas.menuSize += 10 - canvas.menuSize % 10;
  }

  /**
   * Draws the coin strip: its background, the coin sprite and the amount.
   */
  public void paintCoin(int x, int y, int amount)
  {
    canvas.fillRectOffset(x - 5 + 10, y, 111, 12, 2367754);
    canvas.fillRectOffset(x + 1 - 5 + 10, y + 1, 109, 10, 5268009);

    canvas.drawImageClipped(player.faceSprites[1], x - 29 + 5, y - 4, 0, 0, 16, 16);

    canvas.drawDigitImages(icons[6][0], 111 + x - 5, y + 3, 7, 6, amount, -1, 1);
  }

  /**
   * Paints the enhance form: coins, the target with its attribute icon and level, the material
   * with its action text, and the start button.
   */
  public void paintEnhance()
  {
    paintCoin(canvas.panelX + 37, canvas.listY + 28, canvas.coins);

    canvas.drawLineOffset(canvas.panelX + 3, canvas.listY + 45, canvas.panelX + 162 + 8, canvas.listY + 45, 2694144);

    canvas.drawRectOffset(canvas.panelX + 28 - 7, canvas.listY + 60, 132, 109, 2694144);
    canvas.fillRectOffset(canvas.panelX + 29 - 7, canvas.listY + 61, 130, 107, 9734738);

    if (tab != 0)
    {
      // Row 3 outlines the start button, and rows 1 and 2 outline their input cells, 19 pixels
      // apart.
      if (tab == 3)
        canvas.drawRectOffset(canvas.panelX + 65, canvas.listY + 132, 44, 24, 13562632);
      else {
        canvas.drawRectOffset(canvas.panelX + 48 - 13, canvas.listY + 74 + (tab - 1) * 19, 16, 16, 13562632);
      }
    }
    canvas.fillRectOffset(canvas.panelX + 49 - 13, canvas.listY + 75, 14, 14, 2628614);

    if (inputSlots[0] > -1)
    {
      canvas.drawItemIcon(canvas.panelX + 50 - 13, canvas.listY + 76, canvas.entryIds[inputSlots[0]]);

      if (canvas.entryValues[inputSlots[0]] > 0)
      {
        // entryValues / 100 selects the attribute icon and entryValues % 100 the level, the
        // encoding that applyEnhance writes.
        canvas.drawImageOffset(icons[1][(canvas.entryValues[inputSlots[0]] / 100)], canvas.panelX + 70 - 13, canvas.listY + 79);

        canvas.drawImageOffset(icons[2][6], canvas.panelX + 99 - 13, canvas.listY + 80);
        canvas.drawDigitImages(icons[6][0], canvas.panelX + 109 - 13, canvas.listY + 79, 7, 6, canvas.entryValues[inputSlots[0]] % 100, 1, 1);
      }

    }

    canvas.fillRectOffset(canvas.panelX + 49 - 13, canvas.listY + 94, 14, 14, 2628614);

    if (inputSlots[1] > -1)
    {
      canvas.drawItemIcon(canvas.panelX + 50 - 13, canvas.listY + 95, canvas.entryIds[inputSlots[1]]);

      // Item 33 gets different text plus the 4000-coin price that applyEnhance charges.
      if (canvas.entryIds[inputSlots[1]] != 33)
      {
        canvas.drawShadowText("Добавить свой-во", canvas.panelX + 69 - 13, canvas.listY + 95, 16777215);
      }
      else
      {
        canvas.drawShadowText("Удалить свой-во", canvas.panelX + 69 - 13, canvas.listY + 95, 16777215);

        canvas.drawShadowText("Оплата 4000$", canvas.panelX + 49 - 13, canvas.listY + 113, 16777215);
      }

    }

    canvas.fillRectOffset(canvas.panelX + 67, canvas.listY + 133, 40, 22, 2628614);
    canvas.fillRectOffset(canvas.panelX + 68, canvas.listY + 134, 38, 20, 7037217);

    canvas.drawShadowText("Обжиг", canvas.panelX + 69 + 5 - 2, canvas.listY + 135, 16246684);
  }
}
