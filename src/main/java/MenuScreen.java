/*
 * Runs the title screen: a keyframe animation loaded from a resource file, then a six-entry menu
 * with a bouncing selection bar and sub-pages whose input and drawing GameCanvas handles.
 * keyPressed is the state machine. A locked dialog takes keys first. Otherwise, before
 * game.introDone, a key either opens the menu, moves or confirms the selection, feeds the open
 * sub-page (subState >= 0), or drives the slot screen chosen by game.choice. draw reads the same
 * fields (menuOpen, selected, subState, blinkFrame) to paint either the animation window or the
 * menu, and it steps the blink counter that drawSelectBar turns into a vertical offset. loadFrames
 * must fill frameData and frameIndex, and sprites and frameImages must be populated, before draw
 * runs.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class MenuScreen implements Controller {
    GameCanvas game;
    DataTables mapData;
    /**
     * sprites[0] is the tile set used by drawBox, drawSelectBar and the title backgrounds (indices
     * 0 to 21); sprites[1] is passed to drawSettingsMenu. The constructor only allocates the outer
     * array.
     */
    Image[][] sprites;   
/**
 * Stays false until the first key after the intro; while it is false, draw shows the blinking
 * prompt and any key opens the menu.
 */
boolean  menuOpen   = false; 
   /**
    * Picks the draw branch: false plays the windowed animation through drawFrame and returns
    * early; true draws the background and the menu.
    */
   boolean compact = true; 
    boolean inputLocked     = false;
    /**
     * Set when the selection moves; draw steps blinkFrame from -1 up to 4 and then clears this
     * flag, and drawSelectBar maps each step to cursorOffset.
     */
    boolean blinking        = false;
    int     blinkFrame      = 0; 
    /**
     * Vertical bounce in pixels, written by drawSelectBar and added to the selected row's text so
     * the text moves with the bar.
     */
    int     cursorOffset    = 0;     
    /**
     * Index into menuItems, 0 to 5; keyPressed wraps it at both ends and draw uses it to pick the
     * sub-page contents.
     */
    int selected     = 0; 
    int             scrollOffset    = 0;
    /**
     * -1 means no sub-page box; any value from 0 up opens one over the menu.
     */
    int     subState        = -1;
    /**
     * -1 until a menu entry is chosen; while it is negative and game.choice is not, keys go to the
     * slot branch in keyPressed instead of the menu.
     */
    int     pendingAction;
    int lastAction;
    int     tickCount           = 0; 
    int     pageIndex       = 0;
    int pageLimit   = 0;
    String[] menuItems   =  {"\u0418\u0433\u0440\u0430", "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430",
            "\u041f\u043e\u043c\u043e\u0449\u044c", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
            "\u041e\u0431 \u0438\u0433\u0440\u0435", "\u0412\u044b\u0445\u043e\u0434"};
    /**
     * Per track, a 3-byte header: drawFrame reads [1] as the sprite count and [2] as the frame
     * count.
     */
    byte[][] frameData;  // 关键帧 数据
    /**
     * Big-endian ints decoded by loadFrames: per-sprite x, y and image rows, then the per-frame
     * sprite slots.
     */
    int[][] frameIndex;  // 关键帧 索引
    Image[] frameImages;   //关键帧的图片
    /**
     * draw plays the animation only while this is above -1; each drawFrame call advances it by
     * one.
     */
    int frameNo = 0;  // 关键帧位置
    /**
     * Reset together with scrollOffset on open and on wrap; while it is positive, draw caps the
     * visible rows at six.
     */
    int sceneTicks  = 0;   
    MenuScreen(GameCanvas gameCanvas) {
        this .game = gameCanvas;
        mapData   = this.game.mapData;
        // Two sprite groups, filled later; frameData and frameIndex get one track each, so
        // loadFrames only works with track 0.
        sprites    = new Image[2][];
        frameData  = new byte[1][];
        frameIndex = new int[1][];
        
         // Starting with pendingAction at -1 makes keyPressed depend on game.choice to choose
         // between the menu and the slot screen.
         clearActions(); 
    }    
    /**
     * Clears both action markers to -1, which keyPressed reads as "no action pending".
     */
    public void clearActions() { 
        lastAction = -1;
        pendingAction = -1;
    }
    
    /**
     * Drops the image references held here and asks the canvas to release its own; sprites must be
     * set again before draw runs.
     */
    public void release() {
        sprites     = null; 
        frameImages = null; 
        game.releaseImages();
    }
    public void onShow() {
    }
    public void tick() {
    }
    public void keyReleased(int keyCode) {
    }
    /**
     * Numeric codes are MIDP key codes: 50, 52, 53, 54 and 56 are keys 2, 4, 5, 6 and 8. Once
     * game.introDone is set, only the debug toggle below responds.
     */
    public void keyPressed(int keyCode) {
        // Key 6 toggles the memory overlay and then falls through to normal handling, so on the
        // slot screen it still selects the next slot.
        if (game.debugMode && keyCode == 54) {
            game.showMemoryInfo = !game.showMemoryInfo; 
        }
        if (inputLocked) { 
       
            game.handleDialogKey(keyCode);
           
        } else if (!game.introDone) { 
            // Menu keys are handled only when an action is pending or no slot screen is up
            // (game.choice <= -1); otherwise keys drive the slot screen in the else branch.
            if (pendingAction >= 0 || game.choice <= -1) {
                if (menuOpen) { 
                    if (subState >= 0) { 
                        if (subState < 10) { 
                            switch (selected) {
                            case 0: 
                            case 1:
                                game.handleMenuKey(selected, keyCode);
                                break; 
                            case 2:
                                game.handleHelpKey(keyCode); 
                                break;
                            case 3: 
                                game.handleSettingsKey(keyCode); 
                                break; 
                            case 4:
                                game.handleCreditsKey(keyCode); 
                                break;
                            default:
                                break;
                            } 
                            // Checked after the handler, so the sub-page sees the right softkey
                            // first; resetting subState to -1 then returns to the menu list.
                            if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {// 右软键
                                subState = -1; 
                            }
                        }
                        
                    } else { 
                        // Top-level list navigation; any key not listed here is ignored.
                        switch (keyCode) {
                        case GameCanvas.KEY_DOWN:  
                        case 56:// 8 向下 
                            // Wraps past the end: with 6 entries, 5 + 1 = 6 >= 6 gives 0 and
                            // resets the scroll and scene counters.
                            ++selected;
                            if (selected >= menuItems.length) {
                                selected    = 0;
                                scrollOffset= 0;
                                sceneTicks  = 0;
                            }
                            // -1 restarts the bounce even mid-blink. draw then steps it 0, 1, 2,
                            // 3, 4, giving offsets 0, 5, -2, 1, 1 held, and then 0 once blinking
                            // ends.
                            blinkFrame= -1;
                            if (blinkFrame >= 4 || blinking) { 
                            } else { 
                                blinking = true;
                            }
                            break; 
                        case GameCanvas.KEY_UP: 
                        case 50:  // 2 向上 
                            // From entry 0 the selection wraps to the last entry, 5.
                            --selected;
                            if (selected < 0) { 
                                scrollOffset = 0;
                                sceneTicks   = 0; 
                                selected     = menuItems.length-1;
                            }
                            blinkFrame= -1;
                            if (blinkFrame >= 4 || blinking) { 
                            } else { 
                                blinking = true;
                            }
                            break; 
                        case GameCanvas.KEY_SOFT_LEFT:  
                        case GameCanvas.FIRE_KEY:   
                        // Confirm keys are the left softkey, fire and key 5. Every entry except
                        // quit sets subState to 0, which opens its sub-page box.
                        case 53: 
                            switch (selected) { 
                            case 0:  // 游戏
                                // Entry 0 differs from entry 1 only by resetting game.classIndex
                                // first; both then show the slot panel that draw paints via
                                // drawSlotPanel.
                                game.classIndex= 0;
                                subState          = 0;
                                game.pendingSlot  = 0;
                                game.loadAnySlot(); 
                                break; 
                            case 1:  // 载入
                                subState       = 0;
                                game.pendingSlot  = 0; 
                                game.loadAnySlot();
                               break; 
                            case 2:  // 帮助
                                // Only the right softkey gets a label, and that key closes the
                                // page through the check after the sub-page handlers.
                                game.setLabels((""), "取消");
                                subState       = 0;
                                game.loadData(22, subState, 0, 0);
                                game.pendingSlot  = 0;
                                game.backTarget = 0;
                                break;
                            case 3:  // 设置
                                game.setLabels((""), "取消");
                                subState      = 0;
                                game.pendingSlot  = 0;
                                game.backTarget = 0;
                                break; 
                            case 4:  // 关于
                                subState      = 0;
                                // Credits are drawn at once and again on every draw while this
                                // sub-page is open.
                                game.drawCredits(); 
                                break; 
                            case 5:  // 退出
                                // Quit leaves subState at -1 and hands control to the application.
                                game.app.quit(); 
                                break;
                            default: 
                                break;
                            } 
                            break;
                        default: 
                            break;
                        }  
                    }
                    
                } else { 
                    // The first key on the title opens the menu. If a save exists the cursor
                    // starts on entry 1; otherwise selected keeps its value, 0 at start.
                    game.setLabels("确认", "取消");
                    
                    if (game.hasAnySlot()) { 
                        selected = 1;  
                    } 
                    open(); 
                }
            } else {
                
                // choice 0 is a message screen that any confirm or softkey closes, but only
                // while the menu is open or the dialog shows the storage message.
                if (game.choice == 0) { 
                    if (keyCode == GameCanvas.KEY_SOFT_LEFT || keyCode == GameCanvas.KEY_SOFT_RIGHT || keyCode == GameCanvas.FIRE_KEY || keyCode == 53) {
                        if (menuOpen) {
                            game.choice = -1; 
                        } else if (game.dialogText[0] == "储存空间") {
                            game.choice = -1; 
                        }
                    }
                } else {
                    // Left/4 and right/6 step through slots; confirm on the load screen (choice
                    // 1) with entry 0 selected starts the game.
                    if (keyCode == GameCanvas.KEY_LEFT || keyCode == 52) {
                        game.selectPrevious();
                    } else if (keyCode == GameCanvas.KEY_RIGHT || keyCode == 54) {
                        game.selectNext(); 
                    } else if (keyCode == GameCanvas.FIRE_KEY || keyCode == 53 || keyCode == GameCanvas.KEY_SOFT_LEFT) {
                        // Confirm does nothing while the menu is closed. When the menu is open, it
                        // clears choice and confirmKind after the optional start, which sends
                        // later keys back to the menu branch.
                        if (menuOpen) {
                            if (game.choice == 1) { // 载入
                                switch (selected) { 
                                case 0:
                                    game.startGame();
                                    break;
                                default: 
                                    
                                    break;
                                }  
                            }
                            game.choice = -1;
                            game.confirmKind  = -1; 
                        }
                    } else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) {// 右软键
                        // The right softkey leaves the slot screen whether or not the menu is
                        // open.
                        game.choice = -1;
                    }
                }
                
            }
            
        } 
    }  
     /**
      * Marks the menu open and resets scrolling so the list starts at its first row.
      */
     public void open() { 
        menuOpen        = true;
        scrollOffset    = 0; 
        sceneTicks      = 0;
    }
    public void keyRepeated(int keyCode) { 
    }
 
     
    
     public void onSizeChanged(int v) {
 
     }
     
    
     /**
      * Paints one frame from the state that keyPressed sets. The blink counter is stepped before
      * any selection bar is drawn, so drawSelectBar sees this frame's value, and the dialog is
      * painted last, on top.
      */
     public void draw() { 
     
        int gx = 0, gy = 0;
        if (!compact && frameNo > -1) { 
            game.fillScreen(16777215); 
            drawFrame();   
            // A 160x104 window centered horizontally, with its bottom edge on centerY; for
            // example, centerX 88 and centerY 104 give gx 8 and gy 0.
            int gw = 160, gh = 104;
            gx = game.centerX-gw/2; 
            gy = game.centerY-gh;
            game.fillRectOffset(gx, gy+gh-7, gw, 7, 0);
            // Faces appear from frame 12, the frame drawFrame loops back to, so they stay once the
            // loop is reached.
            if (frameNo >= 12 ) { 
                game.drawImageOffset(game.faceImages[6], gx+20, gy+20+33); 
                game.drawImageOffset(game.faceImages[1], gx-3, gy+20+30); 
                game.drawImageOffset(game.faceImages[8], gx-20-10, gy+20+27);
            }
            
            // Four black fills mask everything outside the window, hiding sprites drawn past its
            // edges, and then the window outline is drawn.
            game.fillRectOffset(0, 0, game.layoutWidth, gy, 0);
            game.fillRectOffset(0, gy+gh, game.layoutWidth, game.layoutHeight-(gy+gh), 0);
            game.fillRectOffset(0, gy, gx, gh, 0);
            game.fillRectOffset(gx+gw, gy, game.layoutWidth-(gx+gw), gh, 0);
            game.drawRectOffset(gx, gy, gw, gh, 0xCEBA8C);
            // Returning here skips the menu and the dialog overlay.
            return;
            
        } else { 
            game.drawImageOffset(sprites[0][21], 0, 0); 
            // Frames 15 and 17 flash the whole screen white over the background.
            if (frameNo == 15 || frameNo == 17) { 
                game.fillScreen(16777215); 
            
            }
            if (compact && frameNo > -1) { 
            }
             
            if (blinking) { 
                if(blinkFrame >= 4) { 
                    blinkFrame = 0;
                    blinking = false;
                } else { 
                    ++blinkFrame;
                }
            } 
            if(!menuOpen) { 
                // The prompt blinks: it shows when frameTick % 6 is 4 or 5, two ticks out of every
                // six, centered 70 pixels above the bottom.
                if (game.frameTick%6 >3) { 
                    game.drawImageOffset(sprites[0][20],game.centerX-sprites[0][20].getWidth()/2,game.layoutHeight-70); 
                }
            } else { 
                int gw, gh;
                gw = 10;
                gh = 15;
                int i;
                // The menu box is 10 by 15 cells, about 106 pixels wide, and centered; for
                // example, layoutWidth 176 and layoutHeight 208 give gx 35 and gy 36.
                gx = (game.layoutWidth-106)/2;
                gy = (game.layoutHeight-130)/2-3;
                drawBox(gx, gy, gw, gh);
              
                // Rows sit 20 pixels apart, starting 22 below the box top. Only the selected row
                // adds cursorOffset, and its text is drawn after drawSelectBar has updated that
                // offset.
                int count = scrollOffset + 6;
                if (sceneTicks > 0 && count > 6) {
                    count = 6;
                }
                for (i = scrollOffset; i < count; i++) { 
                    if (i == selected) { 
                        drawSelectBar(gx, gy, gw, 13, i - scrollOffset); 
								                            game.drawText(menuItems[i], 0,
								                                          (22 + gy + (i - scrollOffset)
								                                           * 20)
								                                          + cursorOffset,
								                                          0x99FFF7);
								                        } else {
									game.drawText(menuItems[i], 0,
                                                      22 + gy + (i - scrollOffset)
                                                      * 20,
                                                      0xC6BE8C);
                        }
                    }  
                if (subState > -1) { 
                    gw = 14;
                    gh = 16;
                    // The sub-page box is 14 by 16 cells, drawn over the menu; its title bar
                    // reuses drawSelectBar with width 13 at row 0.
                    gy = (game.layoutHeight-136)/2;
                    gx = (game.layoutWidth-140)/2-3;
                    drawBox(gx, gy, gw, gh);
                    // Values 10 and above keep the sub-page box drawn but without its contents,
                    // matching keyPressed ignoring keys then.
                    if (subState < 10) {
                        // ctop gy-14 plus the bar's 22-pixel row base puts the title bar at gy+8,
                        // level with the title text at gy+7.
                        drawSelectBar(gx+5, gy-14, 13, 13, 0);
                        game.drawText(menuItems[selected], 0, gy+8-1, 0x99FFF7);
                        switch (selected) {
                        case 0: 
                        case 1: 
                            game.drawSlotPanel(game.pendingSlot);
                           break; 
                        case 2:   
                            game.drawImageOffset(game.uiImages[2], gx+18, gy+28);
                            game.drawImageOffset(game.uiImages[3], gx+96+26, gy+28);
                            game.drawText(mapData.text, 0, gy+25+1, 0xE3D186);
                            game.drawListScrollbar(6+gx+7, gy+5, 50, 5);
                            break; 
                       case 3: 
                            game.drawSettingsMenu(sprites[1], gx, gy - 10, game.pendingSlot);
                            break;  
                       case 4: 
                           game.drawCredits();
                           break;
                       default: 
                           break;
                    } 
                } 
            } 
            }
             
        } 
        if (this.inputLocked) { 
            game.drawTextDialog(); 
        }
    }
    /**
     * Draws the bouncing highlight for row si: 2*configWidth+1 tiles 5 pixels apart at
     * ctop+22+si*20+cursorOffset, plus end caps that switch between two sprite pairs on even and
     * odd blinkFrame. For the menu (configWidth 10) that is 21 tiles with the right cap at
     * cleft+91; width 13 gives 27 tiles with the cap at cleft+120.
     */
    public void drawSelectBar(int cleft, int ctop, int configWidth, int gh, int si) { 
        // Values -1 and 4 leave cursorOffset unchanged, so the last offset of a bounce is held for
        // one frame.
        if (blinkFrame == 0) { 
            cursorOffset = 0;
        } 
        if (blinkFrame == 1) {
            cursorOffset = 5;
        } else if (blinkFrame == 2) {
            cursorOffset = -2;
        } else if (blinkFrame == 3) {
            cursorOffset = 1;
        } 
        int ow = 0;
        // ow moves the right cap out for widths 12 and 13; any other width keeps it at cleft+91.
        if (configWidth == 12) { 
            ow = 19;
        } else if (configWidth == 13) { 
            ow = 29;
        } 
        int k;
        for (k = 0; k < configWidth*2+1; k++) {
            game.drawImageOffset(sprites[0][17], cleft+k*5, (ctop+si*20+22)+cursorOffset);  
        } 
        // A blinkFrame outside 0 to 4 draws no caps.
        if (blinkFrame == 0 || blinkFrame == 2 || blinkFrame == 4) {
            game.drawImageOffset(sprites[0][13], cleft-1, (ctop-3+si*20+22)+cursorOffset); 
            game.drawImageOffset(sprites[0][11], cleft+92-1+ow, (ctop-3+si*20+22)+cursorOffset); 
        } else if (blinkFrame==1 || blinkFrame==3) {
            game.drawImageOffset(sprites[0][14], cleft-1, (ctop-3+si*20+22)+cursorOffset); 
            game.drawImageOffset(sprites[0][12], cleft+92-1+ow, (ctop-3+si*20+22)+cursorOffset); 
        } 
    }
    /**
     * Draws a framed panel of configWidth by gh 10-pixel cells: a filled background, 5-pixel edge
     * tiles along each side, and then the four corners last so they cover the ends of the edges.
     * The menu's 10 by 15 gives 20 tiles across, 31 down, and a 105 by 159 fill.
     */
    public void drawBox(int cleft, int ctop, int configWidth, int gh) { 
        game.fillRectOffset(cleft, ctop, 10*configWidth+5, 11*gh-6, 0x3F434A);
        int k, i;
        for (k = 0; k < 2*gh+1; k++) { 
            game.drawImageOffset(sprites[0][7], cleft, (1+ctop+k*5)); 
            game.drawImageOffset(sprites[0][5], cleft+10*configWidth, (ctop+1+k*5)); 
            
        } 
        for (i = 0; i < 2*configWidth; i++) { 
            game.drawImageOffset(sprites[0][4], cleft+i*5, ctop); 
            game.drawImageOffset(sprites[0][6], cleft+i*5, (ctop+10*gh+1)); 
        } 
        game.drawImageOffset(sprites[0][0], cleft-1, ctop-1); 
        game.drawImageOffset(sprites[0][1], cleft+10*configWidth-2, ctop-1);
        game.drawImageOffset(sprites[0][2], cleft+10*configWidth-2, ctop+10*gh-1); 
        game.drawImageOffset(sprites[0][3], cleft-1, ctop+10*gh-1); 
    }
    /**
     * Reads the resource "/dat"+name: the first 3 bytes become the track header, and the rest is
     * decoded four bytes at a time with StorageUtil.readInt, so a 403-byte file gives 100 ints.
     * The body size comes from available() after opening, and bytes past a multiple of four are
     * dropped. track must be 0, and clearData must not have run, because it nulls these arrays.
     */
    public void loadFrames(String name, int track) { 
        InputStream in = null;
        try { 
            in = ResourceLoader.openResource(this.getClass(), "/dat" + name);
            frameData[track] = new byte[3];
            byte[] body = new byte[in.available()-3];
            in.read(frameData[track], 0, 3); 
            in.read(body, 0, body.length); 
            frameIndex[track] = new int[body.length / 4];
            int start = 0;
            for (int k = 0; k < body.length / 4; k++) { 
                frameIndex[track][k] = StorageUtil.readInt(body, start);
                start += 4; 
            }  
            in.close(); 
            in = null; 
        } catch (IOException e) { 
            e.printStackTrace(); 
        } finally {
            try { 
                if (in != null) {
                    in.close(); 
                }
            } catch (Exception e) {}  
        } 
        System.gc(); 
    }
    /**
     * After this, draw must not take the animation branch and loadFrames cannot be used again,
     * since both index these arrays.
     */
    public void clearData() {
        frameData  = null;
        frameIndex = null;
        frameImages= null; 
    }
    /** 
     * Draws the current frame of the title animation and advances frameNo.
     * frameIndex holds x, y and image rows (frameCount entries each) per sprite,
     * followed by the sprite ids used in each frame.
    */
    private void  drawFrame  () { 
        int track = 0;
        int spriteCount = frameData[track][1];
        int startX = game.centerX; 
        int startY;
        if (!compact) { 
            startY = game.centerY; 
        } else {
            startY = game.centerY+16; 
        }
        boolean shifted = false;
        // wide screens move the scene to the left
        if (!compact && game.layoutWidth >= 240) {
            startX -= 30; 
            shifted = true;
        }  
        for (int i = 0; i < spriteCount; i++) {
            // The slot table follows the 3*F*N coordinate rows (F frames, N sprites); entry
            // frameNo*N+i holds the sprite for slot i, or -1. For example, N 2, F 10, frame 3,
            // slot 1 reads index 60+6+1 = 67.
            int index = frameIndex[track][frameData[track][2] * 3 * frameData[track][1] + frameNo * spriteCount + i]; 
            if (index > -1) {
                // Sprite s's rows start at 3*F*s: x at +frameNo, y at +F+frameNo, image at
                // +2F+frameNo. For sprite 1 in the example these are indices 33, 43 and 53.
                index = frameData[track][2] * 3 * index;
                int imageIndex  = frameIndex[track][index + frameData[track][2] * 2 + frameNo];
                // Offsets are subtracted from the start point, so larger values move the sprite
                // left and up.
                int drawX = startX - frameIndex[track][index + frameData[track][2] * 0 + frameNo];
                int drawY = startY - frameIndex[track][index + frameData[track][2] * 1 + frameNo];
                // In the shifted layout, images 0 to 6 get a second copy 92 pixels to the right.
                // drawY stays 20 pixels higher for the main draw below too, and image 6 appears
                // only as the copy.
                if (shifted && imageIndex > -1 && imageIndex < 7) {
                    drawY -= 20;
                    game.drawImageOffset(frameImages[imageIndex], drawX+92, drawY); 
                }
                
                if ((!shifted && imageIndex > -1) || (shifted && imageIndex > -1 && imageIndex != 6)) {
                    game.drawImageOffset(frameImages[imageIndex], drawX, drawY); 
                    // Image 14 is repeated 16 more times, 10 pixels apart and 20 pixels higher,
                    // forming a strip.
                    if (!compact && imageIndex == 14) {
                        for (int j = 1; j < 17; j++) {
                            game.drawImageOffset(frameImages[imageIndex], drawX+10*j, drawY-20);  
                        }
                    } 
                } 
            }  
        }
         frameNo++;
        // Past the last frame, playback jumps back to 12 (22 when compact), so only the tail of
        // the animation repeats.
        if (frameNo >= frameData[track][2]) { 
            if (compact) { 
                frameNo = 22;
            } else { 
                frameNo = 12;
            }
        }
        
    }  
   
    
}
