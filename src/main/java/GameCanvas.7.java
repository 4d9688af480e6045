/*
 * Draws the game's modal message dialog and holds its state. showMessage fills dialogText with up
 * to four lines for a numbered message and sets choice. drawDialog later reads those lines to size
 * the box through drawDialogBox and drawFrame, and to draw either an OK button or a two-button
 * pair. selectPrevious and selectNext move choice between the two buttons. showMessage must run
 * before drawDialog, because drawDialog reads dialogText[0] to [4], and dialogText needs at least
 * six entries since showMessage clears index 5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	String label;
	/**
	 * drawDialog works out its own local height of the same name and never writes this field.
	 */
	int boxHeight;
	int dialogLines = 0;
	/**
	 * Starts at -1, which matches no case in drawDialog, so no button is drawn. 0 draws the single
	 * OK button, and 1 or 2 marks which of the pair is highlighted.
	 */
	int choice = -1;
	/**
	 * Lines of the current message, filled by showMessage. The first empty entry decides how many
	 * lines drawDialog shows, so entries after the last used line must be empty strings.
	 */
	String[] dialogText;
	/**
	 * Only indices 1 and 16 to 19 are read here: 1 for the counter pieces, 16 to 19 for the frame
	 * corners.
	 */
	Image[] uiImages;
	public static final byte FIRE_KEY = -5;
	int originY;
	int centerX, centerY;
	int pendingAction = -1;
	SoundPlayer hud;
	GameState gameState;
	int lastAction = -1;
	String inputText = "";

	/**
	 * Draws siete, then a fixed piece cut from uiImages[1], then numero, at x offsets 74, 81 and
	 * 88, all at y + 48. numero is raised to at least 1 first, so 0 or a negative value draws as
	 * 1.
	 */
	public void drawCounterButtons(int x, int y, int siete, int numero) {
		int menos = 1;
		if (numero < 1) {
			numero = 1;
		}
		
		drawDigitImages(uiImages[1], 74 + x, 48 + y , 5, 7, siete, -1, -1);
		drawImageClipped(uiImages[1], 81 + x, 48 + y, 50, 0, 5, 7);
		
		drawDigitImages(uiImages[1], 88 + x, 48 + y, 5, 7, numero, menos, -1 );
	}

	/**
	 * Keeps the box centred whatever its height. With extraHeight 60 the top is centerY - 63 and
	 * the height is 126, so the box ends at centerY + 63. Horizontally it spans centerX - 64 to
	 * centerX + 64.
	 */
	public void drawDialogBox(int extraHeight) {
		drawFrame(centerX - 59 - 5, centerY - 33 - extraHeight / 2, 128, 66 + extraHeight, 1840384, 13351053, 2968910);
	}
	/**
	 * The order of steps matters. The fill goes first so it does not cover the outlines, and the
	 * three outlines (dark, light, dark) are each inset one more pixel. The corner images are
	 * drawn last so they sit over the outline ends.
	 */
	public void drawFrame(int x, int y, int w, int h, int dark, int light, int fill) {
		fillRectOffset(x, y, w, h, fill);
		drawRectOffset(x, y, w, h, dark);
		drawRectOffset(x + 1, y + 1, w - 2, h - 2, light);
		drawRectOffset(x + 2, y + 2, w - 4, h - 4, dark);
		
		// corner pieces
		drawImageOffset(uiImages[16], x, y);
		// The w - 6 and h - 6 offsets make the right and bottom corners flush with the frame edge
		// only for 6-pixel corner images.
		drawImageOffset(uiImages[17], x + w - 6, y);
		drawImageOffset(uiImages[18], x, y + h - 6);
		drawImageOffset(uiImages[19], x + w - 6, y + h - 6);
	}
	public void drawDialog() {
		// The first empty entry sets the extra height. If [1] is empty the height is 0 (one line);
		// if [2] is empty it is 30 (two lines); if [3] or [4] is empty it is 60. Otherwise it is
		// 120.
		int boxHeight = 120;
		if (dialogText[1].length() == 0) {
			boxHeight = 0;
		} else if (dialogText[2].length() == 0) {
			boxHeight = 30;
		} else if (dialogText[3].length() == 0
			|| dialogText[4].length() == 0) {
			boxHeight = 60;
		}
		
		drawDialogBox(boxHeight);
		

		// These branches test the same emptiness order as the height choice above. Worked offsets
		// from centerY: one line at -16; two lines at -29 and -9; three lines at -37, -17 and 3;
		// four lines at -46, -26, -6 and 14. Lines are always 20 pixels apart.
		if (dialogText[1].length() == 0) {
			drawText(dialogText[0], 0,
				centerY - 33 + 11 + 3 + 7 - 4, 0xffffff);
		} else if (dialogText[2].length() == 0) {
			drawText(dialogText[0],
				0, 
				centerY - 33 + 11 - 4 - 3, 
				0xffffff);
			drawText(dialogText[1],
				0,
				centerY - 33 + 11 + 20 - 4 - 3,
				0xffffff);
		} else if (dialogText[3].length() == 0) {
			drawText(dialogText[0], 0,
				centerY - 33 + 11 + 7 - 15 - 4 - 3,
				0xffffff);
			drawText(dialogText[1], 0,
				centerY - 33 + 11 + 20 + 7 - 15 - 4 - 3, 0xffffff);
			drawText(dialogText[2], 0,
				centerY - 33 + 11 + 40 + 7 - 15 - 4 - 3,
				0xffffff);
		} else if (dialogText[4].length() == 0) {
			drawText(dialogText[0], 0,
				centerY - 33 + 11 - 15 - 4 - 5,
				0xffffff);
			drawText(dialogText[1], 0,
				centerY - 33 + 11 + 20 - 15 - 4 - 5,
				0xffffff);
			drawText(dialogText[2], 0,
				centerY - 33 + 11 + 40 - 15 - 4 - 5,
				0xffffff);
			drawText(dialogText[3], 0,
				centerY - 33 + 11 + 60 - 15 - 4 - 5,
				0xffffff);
		}
		// Colour for the unselected button fill. It is reset before the second button so the red
		// of a selected first button does not carry over.
		int fc = 13548172;
		
		switch (choice) {
			case 0:
				// Buttons sit at centerY + 6 + boxHeight / 2. With boxHeight 0 that is centerY +
				// 6, inside a box whose bottom is centerY + 33; with 30 it is centerY + 21, inside
				// a bottom of centerY + 48.
				drawFramedRect(
					centerX - 15 - 5,
					centerY - 33 + 11 + 3 + 15 + 17 - 3 + boxHeight / 2 - 4,
					40, 
					24, 
					537608, 
					fc); 
				drawText("OK", 1, centerY - 33 + 11 + 3 + 15 + 18 + boxHeight / 2 - 4 + 1,
					0xffffff);
				break;
			case 1: 
			case 2:
				// the selected button is drawn red
				if (choice == 1) {
					fc = 0xff0000;
				}
				// The two rectangles start at centerX - 46 and centerX + 4, each 43 wide. The
				// label offsets -25 and 26 passed to drawText follow the same shift of about 25
				// either side.
				drawFramedRect(
					centerX - 15 - 25 - 6,
					centerY - 33 + 11 + 3 + 15 + 17 - 3 + boxHeight / 2 - 4,
					43, 
					22, 
					537608, 
					fc);
				drawText("Да", -25, 
					centerY - 33 + 11 + 3 + 15 + 18 + boxHeight / 2 - 4,
					0xffffff);
				fc = 13548172;
				if (choice == 2) {
					fc = 0xff0000;
				}
				drawFramedRect(
					centerX - 15 + 25 - 6,
					centerY - 33 + 11 + 3 + 15 + 17 - 3 + boxHeight / 2 - 4,
					43,
					22,
					537608, 
					fc);
				drawText("Нет", 26,
					centerY - 33 + 11 + 3 + 15 + 18 + boxHeight / 2 - 4,
					0xffffff);
			default:
				break;
		}
		

	}
	/**
	 * With only choices 1 and 2 in use, this toggles just like selectNext: 2 gives 1, and 1 gives
	 * 0, which wraps to 2. From 0 it goes to -1 and then to 2.
	 */
	public void selectPrevious() {
		choice--;
		if (choice < 1) {
			choice = 2;
		}
	}
	/**
	 * 1 gives 2, and 2 gives 3, which wraps to 1. Starting from 0 or -1, the result is 1 or 0.
	 */
	public void selectNext() {
		choice++;
		if (choice > 2) {
			choice = 1;
		}
	}
	// choiceOption: 0 shows a single OK button, 1 or 2 a yes/no pair with that button selected
	public void showMessage(int choiceOption, int mensaje) {
		// Only message 102 may open with the second button preselected. Any other request for 2
		// becomes 1.
		if (choiceOption == 2 && mensaje != 102) {
			choiceOption = 1;
		}
		// Only when pendingAction is 9 does this replace the labels through setLabels. Otherwise
		// the labels are left as they were.
		if (pendingAction == 9) {
			setLabels("OK", "\u53d6\u6d88");
		}
		choice = choiceOption;
		

		// Entries 2 to 5 are cleared on every call, so lines left by an earlier, longer message
		// cannot change the line count or box height. Each case sets [0] and [1] itself. An
		// unlisted mensaje falls to default and keeps the previous [0] and [1].
		dialogText[2] = "";
		dialogText[3] = "";
		dialogText[4] = "";
		dialogText[5] = "";
		
		switch (mensaje) {
			case 0:
				dialogText[0] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u043e.";
				dialogText[1] = "";
				break;
			case 1:
				dialogText[0] = "\u0412\u044b\u0439\u0442\u0438 \u0432 \u0433\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e?";
				dialogText[1] = "";
				break;
			case 2:
				dialogText[0] = "\u041d\u0435\u0442 \u043c\u0435\u0441\u0442\u0430.";
				dialogText[1] = "";
				break;
			case 3:
				dialogText[0] = "\u4e0d\u80fd\u5728\u63d0\u5347";
				dialogText[1] = "\u70b9\u6570\u3002";
				break;
			case 4:
				dialogText[0] = "\u0411\u043e\u043d\u0443\u0441\u044b \u0440\u0430\u0441\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u044b?";
				dialogText[1] = "";
				break;
			case 5:
				dialogText[0] = "\u70b9\u6570\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 6:
				dialogText[0] = "\u0414\u043b\u044f \u043d\u043e\u0432\u044b\u0445 \u0432\u0435\u0449\u0435\u0439";
				dialogText[1] = "\u043d\u0435\u0442 \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u043e\u0433\u043e \u043c\u0435\u0441\u0442\u0430!";
				// Some messages also call hud.onVolume(500) besides setting text. These are 6, 7,
				// 8, 18, 22, 36 and 55.
				hud.onVolume(500);
				break;
			case 7:
				dialogText[0] = "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u043e!";
				dialogText[1] = "";
				hud.onVolume(500);
				break;
			case 8:
				dialogText[0] = "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e!";
				dialogText[1] = "";
				hud.onVolume(500);
				break;
			case 9:
				dialogText[0] = "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0441\u0440\u0435\u0434\u0441\u0442\u0432!";
				dialogText[1] = "";
				break;
			case 10:
				dialogText[0] = "\u041a\u0443\u043f\u0438\u043b\u0438!";
				dialogText[1] = "";
				break;
			case 12:
				dialogText[0] = "\u041f\u0440\u043e\u0434\u0430\u043d\u043e!";
				dialogText[1] = "";
				break;
			case 13:
				dialogText[0] = "\u65e0\u6cd5\u5356\u51fa\u8be5";
				dialogText[1] = "\u7269\u54c1\uff01";
				break;
			case 14:
				dialogText[0] = "\u6ca1\u6709\u7269\u54c1\uff01";
				dialogText[1] = "";
				break;
			case 15:
				dialogText[0] = "\u041d\u0435\u0442 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0435\u0433\u043e";
				dialogText[1] = "\u043a\u043e\u0434\u0435\u043a\u0441\u0430 \u0437\u0430\u043a\u043b\u0438\u043d\u0430\u043d\u0438\u0439!";
				break;
			case 16:
				dialogText[0] = "\u041d\u0435\u0442 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0435\u0433\u043e";
				dialogText[1] = "\u043a\u043e\u0434\u0435\u043a\u0441\u0430 \u0437\u0430\u043a\u043b\u0438\u043d\u0430\u043d\u0438\u0439!";
				break;
			case 17:
				dialogText[0] = "\u0423\u043a\u0440\u0435\u043f\u043b\u0451\u043d \u0443\u0441\u043f\u0435\u0448\u043d\u043e!";
				dialogText[1] = "";
				break;
			case 18:
				dialogText[0] = "\u041f\u043e\u043b\u043e\u043c\u043a\u0430!";
				dialogText[1] = "";
				hud.onVolume(500);
				break;
			case 19:
				dialogText[0] = "\u0412\u043e\u0437\u0432\u0440\u0430\u0442 \u0432";
				dialogText[1] = "\u043b\u043e\u043a\u0430\u0446\u0438\u044e.";
				break;
			case 20:
				dialogText[0] = "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0434\u0435\u0442\u0430\u043b\u0435\u0439.";
				dialogText[1] = "";
				break;
			case 21:
				dialogText[0] = "\u0423\u0441\u043f\u0435\u0448\u043d\u0430\u044f \u0440\u0430\u0431\u043e\u0442\u0430!";
				dialogText[1] = "";
				break;
			case 22:
				dialogText[0] = "\u5236\u9020\u5931\u8d25\uff01";
				dialogText[1] = "";
				hud.onVolume(500);
				break;
			case 23:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f";
				dialogText[1] = "\u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c.";
				break;
			case 24:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c.";
				dialogText[1] = "";
				break;
			case 25:
				dialogText[0] = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0437\u0430\u0434\u0430\u043d\u0438\u0435?";
				dialogText[1] = "";
				break;
			case 26:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u044c.";
				dialogText[1] = "";
				break;
			case 27:
				dialogText[0] = "\u041d\u0435 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442.";
				dialogText[1] = "";
				break;
			case 28:
				dialogText[0] = "\u7269\u54c1\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 29:
				dialogText[0] = "\u8981\u8d2d\u4e70\u5417\uff1f";
				dialogText[1] = "";
				break;
			case 31:
				dialogText[0] = "\u4ee5\u6d88\u9664\u3002";
				dialogText[1] = "";
				break;
			case 32:
				dialogText[0] = "\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043b\u0438";
				dialogText[1] = "\u043b\u043e\u043a\u0430\u0446\u0438\u044e.";
				break;
			case 33:
				dialogText[0] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442?";
				dialogText[1] = "";
				break;
			case 34:
				dialogText[0] = "\u7ecf\u9a8c\u503c\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 35:
				dialogText[0] = "\u0423\u043a\u0440\u0435\u043f\u043b\u0451\u043d!";
				dialogText[1] = "";
				break;
			case 36:
				dialogText[0] = "\u041f\u043e\u043b\u043e\u043c\u043a\u0430!";
				dialogText[1] = "";
				hud.onVolume(500);
				break;
			case 37:
				dialogText[0] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u043e.";
				dialogText[1] = "";
				break;
			case 38:
				dialogText[0] = "\u524d\u7279\u6280\u7b49\u7ea7";
				dialogText[1] = "\u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u0435\u043d.";
				break;
			case 39:
				dialogText[0] = "\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u0435\u043d.";
				dialogText[1] = "";
				break;
			case 40:
				dialogText[0] = "\u0421\u0442\u0430\u043d\u0434\u0430\u0440\u0442!";
				dialogText[1] = "";
				break;
			case 41:
				dialogText[0] = "\u4e0d\u80fd\u4f7f\u7528\u3002";
				dialogText[1] = "";
				break;
			case 43:
				dialogText[0] = "\u041d\u0435\u0442 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0439.";
				dialogText[1] = "";
				break;
			case 44:
				dialogText[0] = "\u4e0d\u80fd\u4e70\u5356\u7684";
				dialogText[1] = "\u7269\u54c1\u3002";
				dialogText[2] = "";
				break;
			case 47:
				dialogText[0] = "\u6ca1\u6709\u53ef\u8d2d\u4e70\u7684";
				dialogText[1] = "\u7269\u54c1\u3002";
				break;
			case 48:
				dialogText[0] = "\u53d6\u6d88\u8d29\u5356\u5417\uff1f";
				dialogText[1] = "";
				break;
			case 49:
				dialogText[0] = "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0441\u0440\u0435\u0434\u0441\u0442\u0432.";
				dialogText[1] = "";
				break;
			case 50:
				dialogText[0] = "\u8d29\u5356\u7a7a\u4f4d\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 53:
				dialogText[0] = "\u51c6\u5907\u4e2d";
				dialogText[1] = "";
				break;
			case 54:
				dialogText[0] = "\u0425\u043e\u0442\u0438\u0442\u0435 \u043e\u0442\u0434\u043e\u0445\u043d\u0443\u0442\u044c?";
				dialogText[1] = "";
				// The third line is built at run time. It starts with level times 125, so level 4
				// gives 500 followed by " G ". The two-line height rule still makes drawDialog
				// show three lines here.
				dialogText[2] = (gameState.level * 125) + " G \u6d88\u8017";
				break;
			case 55:
				dialogText[0] = "\u56e0\u7f3a\u5c11\u952e\u5b8c\u6210";
				dialogText[1] = "\u4efb\u52a1\u5931\u8d25\uff01";
				hud.onVolume(500);
				break;
			case 57:
				dialogText[0] = "\u041f\u043e\u0431\u0435\u0434\u0430!";
				dialogText[1] = "";
				break;
			case 58:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u043a\u0443\u043f\u0438\u0442\u044c.";
				dialogText[1] = "";
				break;
			case 59:
				dialogText[0] = "\u7269\u54c1\u5df2\u6ee1\u3002";
				dialogText[1] = "";
				break;
			case 60:
				// One of the three-line messages, along with 70, 71 and 103. Because [3] stays
				// empty, drawDialog uses the three-line layout with height 60.
				dialogText[0] = "\u4e3b\u4efb\u52a1\u5b8c\u6210\uff01";
				dialogText[1] = "\u8981\u79fb\u52a8\u5230";
				dialogText[2] = "\u4e3b\u83dc\u5355\u5417\uff1f";
				break;
			case 61:
				dialogText[0] = "\u50a8\u5b58\u7a7a\u95f4\u4e0d\u8db3\u3002";
				dialogText[1] = "";
				break;
			case 62:
				dialogText[0] = "\u0425\u043e\u0442\u0438\u0442\u0435 \u0432\u044b\u0439\u0442\u0438";
				dialogText[1] = "\u043d\u0430 \u0430\u0440\u0435\u043d\u0443?";
				break;
			case 63:
				dialogText[0] = "\u0427\u0435\u043c\u043f\u0438\u043e\u043d!";
				dialogText[1] = "";
				break;
			case 64:
			case 65:
			case 66:
			case 67:
				// Cases 64 to 67 map to indices 0 to 3 of doctrineNames through mensaje - 64, so
				// that array needs at least four entries.
				dialogText[0] = doctrineNames[mensaje - 64];
				dialogText[1] = "\u0438\u0437\u0443\u0447\u0438\u0442\u044c?";
				break;
			case 68:
				dialogText[0] = "\u8981\u5b66\u526f\u804c\u5417\uff1f";
				dialogText[1] = "\u4f1a\u521d\u59cb\u5316\u3002";
				dialogText[2] = "";
				break;
			case 69:
				dialogText[0] = "\u041f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442 \u043f\u043e\u043b\u0443\u0447\u0435\u043d.";
				dialogText[1] = "";
				break;
			case 70:
				dialogText[0] = "\u041d\u0435\u043b\u044c\u0437\u044f \u043f\u0440\u0438\u043d\u044f\u0442\u044c";
				dialogText[1] = "\u0437\u0430\u0434\u0430\u043d\u0438\u0435. \u0423 \u0412\u0430\u0441";
				dialogText[2] = "\u043c\u043d\u043e\u0433\u043e \u043a\u0432\u0435\u0441\u0442\u043e\u0432.";
				dialogText[3] = "";
				dialogText[4] = "";
				break;
			case 71:
				dialogText[0] = "\u041f\u043e\u043a\u0430 \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0438\u0442\u0435";
				dialogText[1] = "\"\u0437\u0430\u0434\u0430\u043d\u0438\u0435 \u043d\u0430 \u0432\u0440\u0435\u043c\u044f\",";
				dialogText[2] = "\u0434\u0440\u0443\u0433\u0438\u0435 \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u044b.";
				break;
			case 80:
				dialogText[0] = "\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0432 \u043d\u0430\u0447\u0430\u043b\u043e.";
				dialogText[1] = "";
				break;
			case 81:
				dialogText[0] = "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u043d\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e!";
				dialogText[1] = "";
				break;
			case 82:
				dialogText[0] = "\u5b8c\u6210\u6240\u6709\u4efb\u52a1\u3002";
				dialogText[1] = "";
				break;
			case 83:
				dialogText[0] = "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0443\u0447\u0430\u0441\u0442\u0438\u0435?";
				dialogText[1] = "";
				break;
			case 84:
				dialogText[0] = "\u53d6\u6d88\u4fdd\u7ba1\u5417\uff1f";
				dialogText[1] = "";
				break;
			case 85:
				dialogText[0] = "\u041d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442 \u043d\u0430 \u043a\u0430\u0440\u0442\u0435.";
				dialogText[1] = "";
				break;
			case 86:
				dialogText[0] = "\u4fdd\u7ba1\u7bb1\u7a7a\u4f4d";
				dialogText[1] = "\u4e0d\u8db3\uff01";
				break;
			case 87:
				dialogText[0] = "\u4e0d\u80fd\u6301\u6709\u540c\u6837";
				dialogText[1] = "\u7684\u836f\u6c34\u3002";
				dialogText[2] = "";
				dialogText[3] = "";
				break;
			case 88:
				dialogText[0] = "\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u0434\u043b\u044f \u0437\u043d\u0430\u043d\u0438\u0439";
				dialogText[1] = "\u043d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u0435\u043d.";
				break;
			case 90:
				dialogText[0] = "\u5b58\u6863\u6d88\u5931\uff0c";
				dialogText[1] = "\u590d\u539f\u7a7a\u680f\u5417\uff1f";
				dialogText[2] = "";
				dialogText[3] = "";
				break;
			case 91:
				dialogText[0] = "\u5229\u7528\u91d1\u5e01";
				dialogText[1] = "\u7269\u54c1\u5417\uff1f";
				break;
			case 92:
				dialogText[0] = "\u628a\u5173\u53e3\u521d\u671f";
				dialogText[1] = "\u5316\u5417\uff1f";
				break;
			case 95:
				dialogText[0] = "\u041f\u0440\u0438\u043e\u0440\u0438\u0442\u0435\u0442 \u0443\u0436\u0435 \u0432\u044b\u0431\u0440\u0430\u043d.";
				dialogText[1] = "";
				break;
			case 96:
				dialogText[0] = "\u6ca1\u6709\u53ef\u521d\u59cb\u5316";
				dialogText[1] = "\u7684\u526f\u804c\u4e1a\u3002";
				break;
			case 100:
				dialogText[0] = "\u6210\u4ea4\u5931\u8d25\uff01";
				dialogText[1] = "";
				break;
			case 101:
				// This message and 102 fill four lines. Since [4] was cleared above, drawDialog
				// takes its four-line branch with height 60.
				dialogText[0] = "\u4fdd\u5b58\u7684\u8bdd\u539f\u6765";
				dialogText[1] = "\u7684\u5b58\u6863\u5c06\u4f1a";
				dialogText[2] = "\u6d88\u5931\u3002";
				dialogText[3] = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0440\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442?";
				break;
			case 102:
				// This is the only message for which showMessage keeps a requested choiceOption of
				// 2.
				dialogText[0] = "\u0416\u0435\u043b\u0430\u0435\u0442\u0435";
				dialogText[1] = "\u043d\u0430\u0447\u0430\u0442\u044c";
				dialogText[2] = "\u043d\u043e\u0432\u0443\u044e";
				dialogText[3] = "\u0438\u0433\u0440\u0443?";
				break;
			case 103:
				dialogText[0] = "\u627e\u4e50\u56683";
				dialogText[1] = "\u4e0d\u80fd\u4e0e\u4efb\u52a1\u540c";
				dialogText[2] = "\u65f6\u8fdb\u884c\u3002";
				break;
			case 104:
				dialogText[0] = "\u4e0d\u80fd\u548c\u5360\u9886\u4efb";
				dialogText[1] = "\u52a1\u4e00\u8d77\u6267\u884c\u3002";
				dialogText[2] = "";
				break;
			default:
				break;
		}

	}
	
}
