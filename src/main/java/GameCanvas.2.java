/*
 * Loads a canvas game's resources one stage at a time. Each call to stepLoading runs the single
 * stage picked by pendingAction (9 for the game map, 3 or 4 for the title menu) and lastAction,
 * then writes the next stage number into lastAction, until it reaches 100. The loaders read files
 * under /img/. loadDataFile splits a file into four equal-length byte blocks stored in mapData,
 * and loadImageFile builds an Image from a length-prefixed stream, optionally patched with one
 * chunk. loadSpriteSet chooses which of those files to read from an entry's type and level.
 * mapData must be non-null before the game path runs, and gameState is created by game stage 0.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	boolean running = false;
	int boxHeight;
	int cursor = 0;
	int[] slotBonuses;
	String[] slotNames = { "slot 1", "slot 2", "slot 3" };
	byte mode2 = 0;
	int originY;
	/**
	 * Selects the sequence stepLoading follows: 9 runs the game stages, 3 and 4 run the menu
	 * stages, and any other value runs no stage.
	 */
	int pendingAction = -1;
	SoundPlayer hud;
	MenuScreen board;
	ResourceLoader gameState;
	DataTables mapData;
	boolean auxFlag = false;
	/**
	 * Stage cursor for stepLoading. 0 starts a sequence, each stage stores the number of the next
	 * one, and 100 means finished, after which calls only refresh the labels.
	 */
	int lastAction = -1;
	int animTick = 0;
	/**
	 * Stays true until the first game load passes stage 90. While true, game stage 0 jumps
	 * straight to 100, and stage 90 opens dialog 97 instead of restoring the view.
	 */
	boolean firstRun = true;
	/**
	 * Map number for the game stages; stage 40 may replace it with an entry from chapterLinks.
	 */
	int chapter;
	int hpX;
	byte[] dataA;
	byte[] dataB;
	byte[] dataC;
	byte[] dataD;
	int auxValue;

	/**
	 * Runs exactly one stage and returns, so the caller must keep calling until lastAction is 100.
	 * The labelled break leaves the outer switch, which skips the shared update step that follows
	 * the inner switch.
	 */
	public void stepLoading() {
		int loadPhase = 0;
		loading: switch (pendingAction) {
			case 9:
				switch (lastAction) {
					case 0:
						gameState = new ResourceLoader(this);
						setController(gameState);

						// Twenty sprite slots, used from index 2 upward by stages 70 and 80.
						// entryCountA plus entryCountB must therefore be at most 18.
						gameState.spriteSets = new Image[20][];
						mapData.tileA = new byte[20][];
						mapData.tileB = new byte[20][];
						mapData.tileC = new byte[20][];
						mapData.tileD = new byte[20][];
						mapData.tileE = new byte[20][];
						mapData.tileF = new byte[20][];
						mapData.tileG = new byte[20][];
						mapData.tileH = new byte[20][];
						mapData.tileI = new byte[20][];
						mapData.tileJ = new byte[20][];
						mapData.tileK = new byte[20][];
						mapData.tileL = new byte[20][];
						// Eight entries each, filled by loadDataFile with part 0 after
						// ensureFaceSlot.
						mapData.faceA = new byte[8][];
						mapData.faceB = new byte[8][];
						mapData.faceC = new byte[8][];
						mapData.faceD = new byte[8][];

						// On the first run only stage setup happens here, and stages 10 to 90 are
						// not reached.
						if (firstRun) {
							gameState.setStage(0);
							animTick = 5;
							gameState.setMode((byte) 0);
							lastAction = 100;
							break loading;
						}
						lastAction = 10;
						break loading;
					// Stages 2 to 8 call the same loaders as 13 to 23 but finish at 100 in mode 0.
					case 2:
						gameState.loadMenuGfx();
						lastAction = 4;
						break loading;
					case 4:
						gameState.loadUi();
						lastAction = 6;
						break loading;
					case 6:
						gameState.loadBackgrounds();
						lastAction = 8;
						break loading;
					case 8:
						gameState.initGame();
						animTick = 5;
						gameState.setMode((byte) 0);
						lastAction = 100;
						break loading;
					case 10:
						System.gc();
						gameState.setStage(1);
						lastAction = 13;
						break loading;
					case 13:
						gameState.loadMenuGfx();
						lastAction = 17;
						break loading;
					case 17:
						gameState.loadUi();
						lastAction = 21;
						break loading;
					case 21:
						gameState.loadBackgrounds();
						lastAction = 23;
						break loading;
					case 23:
						gameState.initGame();
						lastAction = 25;
						break loading;
					case 25:
						System.gc();
						gameState.loadMaps();
						lastAction = 28;
						break loading;
					case 28:
						System.gc();
						gameState.loadFonts();
						lastAction = 30;
						break loading;
					case 30:
						System.gc();
						// Five slots: 0 to 2 are decoded from ce_0.idb by the next loop, and 3 and
						// 4 are read from PNG files at stage 33.
						gameState.ceImages = new Image[5];
						// Slot i is built from ce_0.idb patched with chunk i. Slot 0 gets the
						// unpatched base, because loadImageFile skips patching when pos is 0.
						for (int i = 0; i < 3; i++)
							loadImageFile(99, "e/ce_0.idb", i, i);
						lastAction = 33;
						break loading;
					case 33:
						// 加载png版本的ce图片
						try {
							for (int i = 3; i < 5; i++) {
								// i - 3 maps slots 3 and 4 to ce_1_0.png and ce_1_1.png.
								gameState.ceImages[i] = Image.createImage("/img/e/ce_1_" + (i - 3) + ".png");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						lastAction = 35;
						break loading;
					case 35:
						loadImages(7, "u/mi.ida", 0, 0);
						lastAction = 38;
						break loading;
					case 38:
						loadImages(8, "u/pi.ida", 0, 0);
						lastAction = 40;
						break loading;
					case 40:
						System.gc();

						// Chapters 109 to 128 share one link per pair at (chapter - 109) / 2, so
						// 110 uses index 0 and 128 uses 9. Chapters 186 to 195 use chapter - 186,
						// so 190 uses 4. A nonzero link replaces chapter and resets hpX to 0.
						if (chapter >= 109 && chapter <= 128) {
							if (gameState.chapterLinks[(chapter - 109) / 2] != 0) {
								chapter = gameState.chapterLinks[(chapter - 109) / 2];
								hpX = 0;
							}
						} else if (chapter >= 186 && chapter <= 195) {
							if (gameState.chapterLinks[chapter - 186] != 0) {
								chapter = gameState.chapterLinks[chapter - 186];
								hpX = 0;
							}
						}
						lastAction = 43;
						break;
					case 43:
						break;
					case 46:
						gameState.loadMap(chapter);
						lastAction = 48;
						break loading;
					case 48:
						gameState.loadTiles();
						lastAction = 50;
						break loading;
					case 50:
						System.gc();
						// One image per tile, each loaded with its own tileOffsets entry.
						gameState.tileImages = new Image[gameState.tileCount];
						for (int i = 0; i < gameState.tileCount; i++)
							loadImages(3, "tile.ida", i, gameState.tileOffsets[i]); // 地图tile
						lastAction = 60;
						break loading;
					case 60:
						System.gc();
						gameState.loadMapFor(chapter);
						lastAction = 62;
						break loading;
					case 62:
						gameState.initMap(chapter);
						lastAction = 64;
						break loading;
					case 64:
						gameState.prepareMap();
						lastAction = 65;
						break loading;
					case 65:
						// Chapters below 159 pass their own number and chapters above 184 pass
						// chapter - 26 (190 gives 164). Chapters 159 to 184 load nothing at this
						// stage.
						if (chapter < 159)
							loadResource(26, chapter, 0, 0);
						else if (chapter > 184)
							loadResource(26, chapter - 26, 0, 0);
						lastAction = 67;
						break loading;
					case 67:
						gameState.loadObjects();
						lastAction = 69;
						break loading;
					case 69:
						gameState.setHpX(hpX);
						lastAction = 70;
						break loading;
					case 70:
						System.gc();
						// The first entryCountA entries take sprite slots from 2 upward; stage 80
						// numbers its slots after them.
						for (int i = 0; i < mapData.entryCountA; i++)
							loadSpriteSet(i + 2, mapData.entryData[i][0], mapData.entryData[i][4]);
						lastAction = 80;
						break loading;
					case 80:
						System.gc();
						for (int i = 0; i < mapData.entryCountB; i++) {
							byte entryType = mapData.entryInfo[i][0];
							byte entryLevel = mapData.entryInfo[i][4];

							// Levels 40 to 59, except type 39, use a shared file named by the type
							// rounded down to ten. For type 47 at level 45 that is c/40.idc and
							// c/40.ida with index 5. These entries skip loadSpriteSet.
							if (entryLevel >= 40 && entryLevel < 60 && entryType != 39) {
								// 特殊处理
								int index = (entryType / 10 * 10);
								loadDataFile(i + 2 + mapData.entryCountA, "c/" + index + ".idc", 0);
								loadImages(18, "c/" + index + ".ida", i + 2 + mapData.entryCountA, entryLevel - 40);
								continue;
							}

							loadSpriteSet(i + 2 + mapData.entryCountA, entryType, entryLevel);
						}
						lastAction = 90;
						break loading;
					case 90:
						System.gc();

						// Later loads: a mapIndex of -1 starts map 0 with dialog 0 in mode 3.
						// Otherwise the view is reset, and phase 3 reopens the dialog while any
						// other phase enters mode 1.
						if (!firstRun) {
							gameState.setCamera(gameState.spawn.spawnX, gameState.spawn.spawnY);
							if (gameState.hpBonus > 0)
								gameState.setBonus(10);
							else
								gameState.setBonus(0);

							if (gameState.mapIndex == -1) {
								gameState.mapIndex = 0;
								loadResource(16, gameState.mapIndex, 0, 0);
								gameState.resetView();
								loadResource(19, 0, 0, 0);
								gameState.dialog.index = 0;
								hud.playBackground(-1);
								gameState.setMode((byte) 3);
							} else {
								gameState.resetView();
								if (gameState.phase == 3) {
									gameState.dialog.show();
								} else {
									animTick = 5;
									gameState.setMode((byte) 1);
								}
							}

						} else {
							// First load: opens dialog 97 in mode 3 and clears firstRun, so later
							// loads take the other branch.
							gameState.setCamera(gameState.spawn.spawnX, gameState.spawn.spawnY);
							gameState.setBonus(0);
							firstRun = false;
							gameState.mapIndex = 0;
							loadResource(16, gameState.mapIndex, 0, 0);
							gameState.resetView();
							loadResource(19, 97, 0, 0);
							gameState.dialog.index = 97;
							hud.playBackground(-1);
							animTick = 5;
							gameState.setMode((byte) 3);
						}
						System.gc();
						lastAction = 100;
						break loading;
					default:
						break loading;
				}
				// 40 与 43 跳出后统一执行 update() 并进入 46
				gameState.update();
				lastAction = 46;
				break;
			default:
				break;
			// Menu sequence. Stages 14 to 38 only advance the cursor, so a few calls pass with no
			// loading work.
			case 3:
			case 4:
				switch (lastAction) {
					case 0:
						board = new MenuScreen(this);
						setController(board);
						// Room for 21 values.
						slotBonuses = new int[21];

						lastAction = 10;
						break;
					case 10: // 音频
						hud.playTrack(0, 0);
						lastAction = 14;
						break;
					case 14:
						lastAction = 18;
						break;
					case 18:
						lastAction = 22;
						break;
					case 22:
						lastAction = 26;
						break;
					case 26:
						lastAction = 30;
						break;
					case 30:
						lastAction = 34;
						break;
					case 34:
						lastAction = 38;
						break;
					case 38:
						lastAction = 40;
						break;
					case 40: // 图片
						loadImages(11, "title.ida", 0, 0);
						lastAction = 60;
						break;
					case 60:
						loadIcons();
						lastAction = 80;
						break;
					case 80: // 结束
						hud.playBackground(-1);
						// pendingAction 4 opens the menu directly, and preselects item 1 when
						// hasAnySlot reports a saved slot.
						if (pendingAction == 4) {
							board.menuOpen = true;
							if (hasAnySlot())
								board.selected = 1;
						}
						animTick = 0;

						lastAction = 100;
						break;
					default:
						break;
				}
				break;
		}
		// The menu with pendingAction 3 gets only an OK label. pendingAction 4, or game phase 0,
		// gets OK and cancel.
		if (lastAction == 100) {
			if (pendingAction == 3)
				setLabels("OK", "");
			else if (pendingAction == 4 || gameState.phase == 0) {
				setLabels("OK", "取消");
			}
		}
	}

	/**
	 * Level sets how many parts slot dist gets. Negative means one .ida via loadImages. 0 to 19
	 * gives one part with image variant level. 20 to 29 gives parts _0 and _1 with variant level -
	 * 20. 30 to 40 gives three parts with variant level - 30, where type 39's third part always
	 * uses variant 0. 80 to 99 gives three parts with variant 0, and level 81 reads _1_1.idb for
	 * the second. Data for part k lands in mapData's tile groups at index dist.
	 */
	public void loadSpriteSet(int dist, int type, int level) {
		if (level > -1) {
			if (level < 20) {
				gameState.spriteSets[dist] = new Image[1];
				loadDataFile(dist, "c/" + type + ".idc", 0);
				loadImageFile(dist, "c/" + type + ".idb", 0, level);
			} else if (level < 30) {
				gameState.spriteSets[dist] = new Image[2];
				loadDataFile(dist, "c/" + type + "_0.idc", 0);
				loadImageFile(dist, "c/" + type + "_0.idb", 0, level - 20);

				loadDataFile(dist, "c/" + type + "_1.idc", 1);
				loadImageFile(dist, "c/" + type + "_1.idb", 1, level - 20);
			} else if (level <= 40) {
				gameState.spriteSets[dist] = new Image[3];
				loadDataFile(dist, "c/" + type + "_0.idc", 0);
				loadImageFile(dist, "c/" + type + "_0.idb", 0, level - 30);

				loadDataFile(dist, "c/" + type + "_1.idc", 1);
				loadImageFile(dist, "c/" + type + "_1.idb", 1, level - 30);

				loadDataFile(dist, "c/" + type + "_2.idc", 2);
				if (type != 39)
					loadImageFile(dist, "c/" + type + "_2.idb", 2, level - 30);
				else {
					loadImageFile(dist, "c/" + type + "_2.idb", 2, 0);
				}
			} else if (level >= 60) {
				if (level < 80) {
					gameState.spriteSets[dist] = new Image[2];
				} else if (level < 100) {
					gameState.spriteSets[dist] = new Image[3];
					loadDataFile(dist, "c/" + type + "_0.idc", 0);
					loadDataFile(dist, "c/" + type + "_1.idc", 1);
					loadDataFile(dist, "c/" + type + "_2.idc", 2);

					loadImageFile(dist, "c/" + type + "_0.idb", 0, 0);
					if (level == 81)
						loadImageFile(dist, "c/" + type + "_1_1.idb", 1, 0);
					else
						loadImageFile(dist, "c/" + type + "_1.idb", 1, 0);
					loadImageFile(dist, "c/" + type + "_2.idb", 2, 0);
				}
			}
		} else
			loadImages(0, "c/" + type + ".ida", dist, 0);
	}

	/**
	 * Reads one length byte, then four blocks of that length. part 0 fills the face arrays at
	 * param. part 1 to 99 fills tile group A-D, E-H or I-L at index part, chosen by param 0, 1 or
	 * 2; any other param reads nothing. part 100 fills the extra arrays at param, and part 101
	 * fills dataA to dataD. The length is a signed byte, so blocks are at most 127 bytes.
	 */
	public void loadDataFile(int part, String fileName, int param) {
		InputStream is = null;
		try {

			is = ResourceLoader.openResource(getClass(), "/img/" + fileName);
			byte[] buf = new byte[4];
			is.read(buf, 0, 1);

			if (part == 0) {
				mapData.ensureFaceSlot(param);
				mapData.faceA[param] = new byte[buf[0]];
				is.read(mapData.faceA[param], 0, buf[0]);
				mapData.faceB[param] = new byte[buf[0]];
				is.read(mapData.faceB[param], 0, buf[0]);
				mapData.faceC[param] = new byte[buf[0]];
				is.read(mapData.faceC[param], 0, buf[0]);
				mapData.faceD[param] = new byte[buf[0]];
				is.read(mapData.faceD[param], 0, buf[0]);
			}

			else if (part < 100) {
				switch (param) {
					case 0:
						mapData.tileA[part] = new byte[buf[0]];
						is.read(mapData.tileA[part], 0, buf[0]);
						mapData.tileB[part] = new byte[buf[0]];
						is.read(mapData.tileB[part], 0, buf[0]);
						mapData.tileC[part] = new byte[buf[0]];
						is.read(mapData.tileC[part], 0, buf[0]);
						mapData.tileD[part] = new byte[buf[0]];
						is.read(mapData.tileD[part], 0, buf[0]);
						break;
					case 1:
						mapData.tileE[part] = new byte[buf[0]];
						is.read(mapData.tileE[part], 0, buf[0]);
						mapData.tileF[part] = new byte[buf[0]];
						is.read(mapData.tileF[part], 0, buf[0]);
						mapData.tileG[part] = new byte[buf[0]];
						is.read(mapData.tileG[part], 0, buf[0]);
						mapData.tileH[part] = new byte[buf[0]];
						is.read(mapData.tileH[part], 0, buf[0]);
						break;
					case 2:
						mapData.tileI[part] = new byte[buf[0]];
						is.read(mapData.tileI[part], 0, buf[0]);
						mapData.tileJ[part] = new byte[buf[0]];
						is.read(mapData.tileJ[part], 0, buf[0]);
						mapData.tileK[part] = new byte[buf[0]];
						is.read(mapData.tileK[part], 0, buf[0]);
						mapData.tileL[part] = new byte[buf[0]];
						is.read(mapData.tileL[part], 0, buf[0]);
						break;
				}
			} else {
				switch (part) {
					case 100:
						mapData.extraA[param] = new byte[buf[0]];
						is.read(mapData.extraA[param], 0, buf[0]);
						mapData.extraB[param] = new byte[buf[0]];
						is.read(mapData.extraB[param], 0, buf[0]);
						mapData.extraC[param] = new byte[buf[0]];
						is.read(mapData.extraC[param], 0, buf[0]);
						mapData.extraD[param] = new byte[buf[0]];
						is.read(mapData.extraD[param], 0, buf[0]);
						break;
					case 101:
						dataA = new byte[buf[0]];
						is.read(dataA, 0, buf[0]);
						dataB = new byte[buf[0]];
						is.read(dataB, 0, buf[0]);
						dataC = new byte[buf[0]];
						is.read(dataC, 0, buf[0]);
						dataD = new byte[buf[0]];
						is.read(dataD, 0, buf[0]);
						dataC[0] = (byte) 'L';
						dataD[1] = (byte) '\r';
						break;
				}
			}

			// is is nulled after closing so the finally block does not close it again.
			is.close();
			is = null;
			buf = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stream layout: a 4-byte length read with StorageUtil.readInt, the image bytes, then an
	 * optional patch table of offset, chunk size and the chunks. gfx below 99 targets sprite slot
	 * gfx, 99 targets ceImages, and 100 creates a fresh one-element portraits[no]. Nothing happens
	 * when ResourceLoader.isDisabled().
	 */
	public void loadImageFile(int gfx, String fileName, int no, int pos) {
		if (ResourceLoader.isDisabled())
			return;
		Image[] set = null;
		InputStream is = null;
		try {

			is = ResourceLoader.openResource(getClass(), "/img/" + fileName);
			byte[] buf = new byte[4];
			is.read(buf, 0, 4);
			int len = StorageUtil.readInt(buf, 0);
			byte[] data = new byte[len];

			is.read(data, 0, len);

			if (gfx < 99)
				set = gameState.spriteSets[gfx];
			else {
				switch (gfx) {
					case 99:
						set = gameState.ceImages;
						break;
					case 100:
						gameState.portraits[no] = new Image[1];
						set = gameState.portraits[no];
						break;
				}
			}
			// pos > 0 时用第 pos 个数据块覆盖基础图片数据的指定偏移处
			if (pos > 0) {
				is.read(buf, 0, 4);
				int offset = StorageUtil.readInt(buf, 0);
				is.read(buf, 0, 4);
				int chunkSize = StorageUtil.readInt(buf, 0);
				// Skips the earlier chunks. For pos 3 with chunkSize 200 it skips 400 bytes, then
				// copies the third chunk over data starting at offset.
				is.skip(chunkSize * (pos - 1));
				byte[] chunk = new byte[chunkSize];
				is.read(chunk, 0, chunkSize);
				System.arraycopy(chunk, 0, data, offset, chunk.length);
			}
			// gfx 99 stores at index no, while portraits always use index 0 of their new array.
			if (gfx < 100)
				set[no] = Image.createImage(data, 0, data.length);
			else
				set[0] = Image.createImage(data, 0, data.length);

			is.close();
			is = null;
			buf = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
		}
	}

}
