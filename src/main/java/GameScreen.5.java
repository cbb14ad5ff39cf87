import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	private GameClock game;
	GameMap world;
	public static short[] slotValues = new short[4];
	public static int counter = 0;
	public static int lastDamageSum = 0;
	public static int healFlag = 0;
	private static byte bonusTimer = 0;
	public static byte[] flags2 = new byte[]{1, 1, 1, 1, 1};
	public static byte phase = 0;
	public static byte phase2 = 0;
	public static byte mode = 0;
	public static short ammo = 0;
	public static byte difficulty2 = 0;
	public static byte menuOffset = 0;
	public static byte facing = 0;
	private static short specialSlot = -1;
	private static byte rareChance = -1;
	private static byte chargeSlot = 0;
	public static int gold = 0;
	public static byte[] buffer = new byte[16];
	public static byte difficulty = 2;
	public static byte[] cardIds;
	public static byte damage;
	public static byte speed = 0;
	public static int numberOneId = -1;
	private static int iconDigits = -1;
	private static int iconDigitsRed = -1;
	private static int iconAux = -1;
	private static int button2Id = -1;
	protected int currentScreen;
	protected int nextState;
	private int earlierState;
	private int returnScreen;
	private static short lastMusicId;
	public static short attackChance;
	public static int dialogCode;
	private int activeCount;
	private int[] activeIndices;
	public static byte[] slots;
	private int cursorRow;
	private int dialogIndex;
	private int[] choiceList;
	private int choiceIndex;
	private int actorIndex;
	private short itemId;
	private int messageIndex;
	private int listX;
	private byte hasDialog;
	private static int shakeTimer;
	private int scrollSpeed;
	private byte fallTimer;
	private int[] widthBuf;
	private String[] labels;
	private Image borderImage;
	private static int[] iconTable;
	private int dialogTimer = 0;
	private static boolean cutscene;
	private byte upgradeIndex;
	private byte purchaseState;
	private byte attackState;
	private short[] costs;
	private boolean[] affordable;
	private byte[] cardTypes;
	private byte listCursor;
	private int bgImage;
	private static byte[][] dataTables;
	private int iconSprite;
	private int cursorIndex;
	private int cursorMax;
	private int[] colors;

	public final void removeItem(int itemCode) {
		int slotCode = -1;
		if (currentScreen == 41) {
			switch (itemCode) {
			case 2:
				slotCode = 0;
				break;
			case 4:
				slotCode = 3;
				break;
			case 5:
				slotCode = 4;
				break;
			case 6:
				slotCode = 1;
				break;
			case 8:
				slotCode = 2;
				break;
			default:
				break;
			}
			if (slotCode != -1) {
				int index;
				for (index = 0; index < 4 && slots[index] != slotCode; ++index) {
					;
				}
				while (index < 3) {
					slots[index] = slots[index + 1];
					++index;
				}
				slots[3] = -1;
				return;
			}
		} else if (currentScreen == 62) {
			attackState = 0;
		}
	}

	// Advances the staged skill sequence by one frame; mode holds the current stage.
	private void stepSequence() {
		if (mode > 0) {
			switch (mode) {
			case 1:
				cursorIndex = 0;
				cursorMax = 40;
				colors[0] = 0;
				colors[1] = 0;
				addActorEffect(world.selected, (short) 98,
						1 + world.objects[world.selected].getDirection());
				setUnitOrder(world.selected, (byte) 9);
				mode++;
				return;
			case 2:
				if (world.walkers[specialSlot].active != 0
						&& world.walkers[specialSlot].type == 98) {
					break;
				}
				mode++;
				specialSlot = -1;
				rareChance = -1;
				return;
			case 3:
				addActorEffect(world.selected, (short) 98, 3);
				addActorEffect(world.selected, (short) 98, 4);
				mode++;
				return;
			case 4:
				int moving = 1;
				if (world.walkers[specialSlot].x < world.listener.viewX + 320 + 50) {
					world.walkers[specialSlot].x += 30;
					world.walkers[specialSlot].y -= 20;
					moving = 0;
				}
				if (world.walkers[rareChance].x > world.listener.viewX - 50) {
					world.walkers[rareChance].x -= 30;
					world.walkers[rareChance].y -= 20;
					moving = 0;
				}
				if (moving != 0) {
					mode++;
					specialSlot = -1;
					switch (phase2) {
					case 0:
						rareChance = 15;
						break;
					case 1:
						rareChance = 18;
						break;
					case 2:
						rareChance = 22;
						break;
					case 3:
						rareChance = (byte) (25 + (flags2[phase2] << 1));
						break;
					case 4:
						rareChance = 25;
						break;
					}
					cursorIndex = -2;
					spawnBullet(
							world.selected,
							(short) (85 + phase2),
							world.objects[world.selected].posX,
							world.objects[world.selected].posY,
							(short) (world.objects[world.selected].depth >= 7000 ? world.objects[world.selected].depth - 3000
									: (int) world.objects[world.selected].depth),
							phase2 != 2 && phase2 != 0 ? 1 : (world.objects[world.selected]
									.getDirection() << 1) + 1);
					shakeTimer = 1000;
					return;
				}
				break;
			case 5:
				if (rareChance > 0) {
					if (phase2 == 0) {
						if (GameClock.frameCount % 2 == 0) {
							int offset = DrawUtil.randomBelow(240) - 120;
							spawnBullet(
									world.selected,
									(short) (85 + phase2),
									world.objects[world.selected].posX + offset,
									world.objects[world.selected].posY
											+ DrawUtil.randomBelow(200) - 100,
									(short) (world.objects[world.selected].depth >= 7000 ? world.objects[world.selected].depth - 3000
											: (int) world.objects[world.selected].depth),
									offset > 0 ? 3 : 1);
						}
					} else {
						spawnBullet(
								world.selected,
								(short) (85 + phase2),
								world.objects[world.selected].posX
										+ DrawUtil.randomBelow(240) - 120,
								world.objects[world.selected].posY
										+ DrawUtil.randomBelow(200) - 100,
								(short) (world.objects[world.selected].depth >= 7000 ? world.objects[world.selected].depth - 3000
										: (int) world.objects[world.selected].depth),
								phase2 == 2 ? (world.objects[world.selected]
										.getDirection() << 1) + 1 : 1);
					}
					rareChance--;
					return;
				} else {
					mode++;
					return;
				}
			case 6:
				if (world.objects[specialSlot].state != 0
						&& world.objects[specialSlot].type == 85 + phase2) {
					break;
				}
				mode++;
				specialSlot = -1;
				rareChance = -1;
				shakeTimer = 0;
				return;
			case 7:
				addActorEffect(world.selected, (short) 98,
						5 + world.objects[world.selected].getDirection());
				mode++;
				return;
			case 8:
				if (world.walkers[specialSlot].active != 0
						&& world.walkers[specialSlot].type == 98) {
					break;
				}
				mode = 0;
				specialSlot = -1;
				rareChance = -1;
				lastDamageSum = counter;
				counter = 0;
				healFlag = 1;
				if (slotValues[0] > 0) {
					world.objects[world.selected].hp += lastDamageSum
							* slotValues[0] / 1000;
					showMessage(new StringBuffer("恢复生命：").append(
							lastDamageSum * slotValues[0] / 1000).toString());
					if (world.objects[world.selected].hp > world.objects[world.selected].maxHp) {
						world.objects[world.selected].hp = world.objects[world.selected].maxHp;
					}
				}
			default:
				return;
			}
		}
	}

	public final void paintBorders(Graphics graphics) {
		if (nextState != 41) {
			return;
		}
		render(graphics);
		if (fallTimer > 0) {
			return;
		}
		if (nextState == 41) {
			drawMessages(graphics);
		}
		if (GameClock.fadeLevel != 0) {
			DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.fadeLevel);
		}
		graphics.setClip(0, 228, 12, 12);
		graphics.drawImage(borderImage, -78, 228, 20);
		graphics.setClip(308, 228, 12, 12);
		graphics.drawImage(borderImage, 230, 228, 20);
		graphics.setClip(0, 0, 320, 240);
	}

	private static void removeDuplicates() {
		for (int i1 = 3; i1 > 0; i1--) {
			if (slots[i1] == slots[0]) {
				for (int i2 = i1; i2 < 3; i2++) {
					slots[i2] = slots[i2 + 1];
				}
				slots[3] = -1;
			}
		}
	}

	private void applyState() {
		boolean keep = true;
		if (earlierState != 46 && earlierState != 41) {
			if (earlierState == 48 || earlierState == -1) {
				keep = false;
				if (choiceIndex != 0
						&& TechTree.units[messageIndex].status >= 3
						&& TechTree.units[messageIndex].category == 4) {
					bonusTimer = 50;
				}
				if (dialogTimer == 41) {
					if (!selectDialogue(messageIndex)) {
						nextState = 41;
					}
				} else {
					nextState = dialogTimer;
				}
			}
		} else {
			if (dialogIndex > -1 && dialogIndex < 20) {
				ScriptScheduler.takeScript(dialogIndex);
			}
			nextState = earlierState;
		}
		if (keep && itemId > 0) {
			useItem(itemId, actorIndex);
		}
		if (cursorRow == 80) {
			TechTree.flags[12] = 1;
			TechTree.flags[11] = 1;
			acceptQuest(48);
			attackChance = 31;
			dialogCode = -2;
			nextState = 40;
			resetState(false);
			damage = 5;
			game.sceneId = 5;
		}
		int i2 = 0;
		while (i2 < iconTable.length) {
			if (iconTable[i2] != -1) {
				ImageCache.releaseImageAt(iconTable[i2]);
				iconTable[i2] = -1;
			}
			i2++;
		}
	 if  (world.objects[chargeSlot].type >= 93
                        && world.objects[chargeSlot].type <= 97
                        && world.objects[chargeSlot].state != 0) {
                        world.objects[chargeSlot].state = 0;
                    }
	   ImageCache.flushUnloads();
	}

	// Per-frame update: fades, screen shake, skill sequence, scripts, bullets and unit movement.
	private void tick() {
		GameClock.advance((byte) 1);
		if (GameClock.fadeLevel > 0) {
			if (--GameClock.fadeLevel == 1) {
				nextState = returnScreen;
			}
			return;
		} else if (GameClock.fadeLevel < 0) {
			GameClock.fadeLevel++;
			return;
		}
		if (cursorIndex > -1
				&& cursorMax == 31
				&& GameClock.frameCount % 2 == 0) {
			return;
		}
		if (shakeTimer > 0) {
			if (--shakeTimer > 0) {
				scrollSpeed = GameClock.frameCount % 4 - 2;
				if (scrollSpeed == -2) {
					scrollSpeed = 0;
				}
				scrollSpeed <<= 1;
			} else {
				scrollSpeed = 0;
			}
		}
		try {
			stepSequence();
		} catch (Exception e1) {
			mode = (byte) 0;
		}
		ScriptScheduler.runScripts();
		collectVisibleBullets();
		updateBullets();
		if (cutscene) {
			GameScreen self = this;
			int i1 = self.activeCount - 1;
			while (i1 >= 0) {
				int i2 = self.activeIndices[i1];
				if (self.world.objects[i2].state != 0) {
					self.fireAttacks(i2);
				}
				i1--;
			}
		}
		int i1 = activeCount - 1;
		while (i1 >= 0) {
			int unit = activeIndices[i1];
			if (world.objects[unit].state == 3
					&& world.objects[unit].groupIndex > -1
					&& !moveTowards(unit,
							world.groups[world.objects[unit].groupIndex].targetX,
							world.groups[world.objects[unit].groupIndex].targetY,
							world.objects[unit].speed, true)) {
				if (matchesType(world.groups[world.objects[unit].groupIndex].kind, 1)) {
					handleEvent(world.groups[world.objects[unit].groupIndex],
							findEntityIndex(world.groups[world.objects[unit].groupIndex],
									unit, -1), -1);
				}
				world.objects[unit].groupIndex = world.groups[world.objects[unit].groupIndex].next;
			}
			i1--;
		}
		world.listener.update();
	}

	private static void clearFlags() {
		for (int i1 = 0; i1 < dataTables[3].length; i1++) {
			if (GameState.items[dataTables[3][i1]].count > 0) {
				GameState.items[dataTables[3][i1]].count = 0;
			}
		}
	}

	private void buildMenu() {
		choiceIndex = 0;
		listX = 16;
		choiceList = GameTables.listAvailableItems(lastMusicId, itemId);
		labels = new String[1];
		widthBuf = new int[1];
		widthBuf[0] = 64;
		GameClock.listBox.setup(widthBuf[0],
				(choiceList[0] + 1) * GameClock.lineHeight,
				GameClock.smallFont, widthBuf[0], GameClock.lineHeight, 0, widthBuf);
		if (world.objects[actorIndex].type >= 26 && world.objects[actorIndex].type <= 33) {
			hasDialog = 0;
			messageIndex = -1;
			labels[0] = "对话";
			GameClock.listBox.addItem(0, labels);
		} else {
			hasDialog = 1;
			messageIndex = choiceList[choiceIndex + 1];
		}
		for (int i1 = 1; i1 < choiceList[0]; i1++) {
			labels[0] = GameText.questTitles[choiceList[i1] - 1];
			if ((TechTree.units[choiceList[i1]].status == 2 && TechTree
					.canAcquire(choiceList[i1]))
					|| TechTree.units[choiceList[i1]].status == 3) {
				String[] labelArray = labels;
				String label = labelArray[0];
				labelArray[0] = new StringBuffer(String.valueOf(label)).append(
						"(完成)").toString();
			}
			GameClock.listBox.addItem(0, labels);
		}
	}

	private void paintMenu(Graphics graphics) {
		render(graphics);
		DrawUtil.drawTiledPanel(graphics, GameClock.menuFrame,
				listX - 4, 48 + GameClock.lineHeight - 8, GameClock.listBox.width + 16,
				GameClock.listBox.count * GameClock.lineHeight + 16, -1);
		graphics.setClip(0, 0, 320, 240);
		graphics.setFont(GameClock.smallFont);
		graphics.setColor(14420552);
		graphics.fillRect(listX + 2, 48 + GameClock.lineHeight
				* (choiceIndex + 1) + 1, GameClock.listBox.width + 2,
				GameClock.lineHeight - 4);
		boolean selected = false;
		for (int i1 = 0; i1 < GameClock.listBox.count; i1++) {
			if (i1 == choiceIndex) {
				graphics.setColor(16777215);
				selected = true;
			} else {
				graphics.setColor(10979448);
				selected = false;
			}
			TextList.drawItem(graphics, GameClock.listBox.items[i1].lines[0],
					listX + 4, 48 + GameClock.lineHeight * (i1 + 1),
					widthBuf[0], GameClock.lineHeight, 17, selected);
		}
	}

	private void refreshStats() {
		listCursor = 0;
		String[] texts = new String[1];
		int[] bw = new int[1];
		bw[0] = 212;
		GameClock.listBox.setup(260, 160,
				GameClock.largeFont, 260, GameClock.lineHeight + 6, 0,
				bw);
		if (earlierState != 62) {
			for (int i1 = 0; i1 < dataTables[0].length; ++i1) {
				if (GameState.items[dataTables[0][i1]].count > 0) {
					texts[0] = new StringBuffer(String.valueOf(GameText.dropItemNames[dataTables[0][i1]])).append(" LV").append(flags2[dataTables[0][i1]]).toString();
					GameClock.listBox.addItem(dataTables[0][i1], texts);
				}
			}
			iconSprite = ImageCache.acquireImage("x0");
			bgImage = ImageCache.acquireImage("BG_3");
			GameClock.keyState.reset();
		}
		int[] stats = GameTables.computeStats(GameClock.listBox.items[GameClock.listBox.selectedIndex].id, flags2[GameClock.listBox.items[GameClock.listBox.selectedIndex].id]);
		GameClock.infoText.setLine(0, new StringBuffer().append(stats[0]).toString());
		GameClock.infoText.setLine(1, new StringBuffer().append(stats[1]).toString());
		GameClock.infoText.setLine(2, new StringBuffer().append(stats[2]).toString());
		GameClock.infoText.setLine(3, new StringBuffer().append(stats[3]).toString());
		switch (GameClock.listBox.items[GameClock.listBox.selectedIndex].id) {
		case 0:
		case 2:
		case 4:
			GameClock.infoText.setLine(4, new StringBuffer().append(stats[4] / 10).append("%").toString());
			break;
		case 1:
		case 3:
			GameClock.infoText.setLine(4,
					new StringBuffer().append(stats[4] / 15).toString());
			break;
		}
		fillListBox(GameText.shopMenuLabels, 80);
	}

	private void paintSkillList(Graphics graphics) {
		render(graphics);
		graphics.setClip(0, 0, 320, 240);
		for (int i1 = 0; i1 < 320 / ImageCache.images[bgImage].getHeight() + 1; i1++) {
			graphics.drawImage(ImageCache.images[bgImage], 0,
					ImageCache.images[bgImage].getHeight() * i1, 20);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.mainFrame, 16, 24,
				288, 180, 14733487);
		DrawUtil.drawTiledPanel(graphics, GameClock.titleFrame, 107, 4, 106,
				24, -1);
		graphics.setClip(0, 0, 320, 240);
		DrawUtil.drawOutlinedText(graphics,
				GameText.weaponRefineMessages[0], 160, 18 - GameClock.largeFont
						.getHeight() / 2, 17, 12575270, 2760976);
		int min = Math.min(GameClock.listBox.count,
				GameClock.listBox.firstVisible + GameClock.listBox.visibleRows);
		for (int i1 = GameClock.listBox.firstVisible; i1 < min; i1++) {
			boolean selected = i1 == GameClock.listBox.selectedIndex;
			int rowY = 34 + GameClock.listBox.rowHeight
					* (i1 - GameClock.listBox.firstVisible);
			graphics.setClip(0, 0, 320, 240);
			if (selected) {
				graphics.setColor(3812369);
				graphics.fillRoundRect(25, rowY + GameClock.rowOffset - 1,
						GameClock.listBox.width + 2, GameClock.listBox.rowHeight + 2, 10, 10);
			} else {
				graphics.setColor(6905418);
				graphics.fillRoundRect(25, rowY + GameClock.rowOffset - 1 + 3,
						GameClock.listBox.width + 2, GameClock.listBox.rowHeight + 2 - 6, 10, 10);
			}
			graphics
					.setClip(34, rowY + GameClock.rowOffset + (GameClock.listBox.rowHeight - 20 >> 2), 20, 20);
			graphics.drawImage(ImageCache.images[iconSprite], 34
					- GameClock.listBox.items[i1].id * 20, rowY + GameClock.rowOffset + (GameClock.listBox.rowHeight - 20 >> 2), 20);
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16777215);
			TextList.drawItem(graphics, GameClock.listBox.items[i1].lines[0],
					66, rowY + GameClock.rowOffset + 3, 212,
					GameClock.lineHeight, 20, selected);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.infoFrame, 175, 29,
				126, 170, 9856827);
		graphics.setClip(0, 34, 320, 160);
		if (GameClock.infoText.pageCount() > 1) {
			game.infoScroll += 2;
			if (game.infoScroll > GameClock.infoText.contentHeight() + 10) {
				game.infoScroll = -160;
			}
			GameClock.infoText.paint(graphics, 180, 34 - game.infoScroll);
		} else {
			GameClock.infoText.paint(graphics, 180, 34);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.titleFrame, 105,
				216, 110, 24, -1);
		graphics.setClip(114, 219,
				ImageCache.images[iconAux].getWidth(),
				ImageCache.images[iconAux].getHeight());
		graphics.drawImage(ImageCache.images[iconAux], 114, 219, 20);
		DrawUtil.drawImageNumber(graphics, iconDigits, gold, 201, 223, ImageCache.images[iconDigits].getWidth() / 11, 0, 0, 24);
		GameClock.drawSoftKey(graphics, 0, 267, 240, (byte) 1, false);
		GameClock.drawSoftKey(graphics, 0, 267, 240, (byte) 2, false);
	}

	private void refreshUpgradePreview() {
		purchaseState = 0;
		costs = new short[5];
		if (flags2[upgradeIndex] < 8) {
			costs = GameTables.computeBonuses(flags2[upgradeIndex]);
		}
		affordable[5] = true;
		for (int i = 0; i < 5; i++) {
			if (GameState.items[i + 8].count >= costs[i]) {
				affordable[i] = true;
			} else {
				affordable[i] = false;
				affordable[5] = false;
			}
		}
		if (flags2[upgradeIndex] >= 8) {
			affordable[5] = false;
		}
		int[] nextStats = GameTables.computeStats(upgradeIndex, flags2[upgradeIndex] < 8 ? flags2[upgradeIndex] + 1 : flags2[upgradeIndex]);
		int[] curStats = GameTables.computeStats(upgradeIndex, flags2[upgradeIndex]);
		GameClock.infoText.setLine(0, new StringBuffer().append(curStats[0]).append("->").append(nextStats[0]).toString());
		GameClock.infoText.setLine(1, new StringBuffer().append(curStats[1]).append("->").append(nextStats[1]).toString());
		GameClock.infoText.setLine(2, new StringBuffer().append(curStats[2]).append("->").append(nextStats[2]).toString());
		GameClock.infoText.setLine(3, new StringBuffer().append(curStats[3]).append("->").append(nextStats[3]).toString());
		switch (upgradeIndex) {
		case 0:
		case 2:
		case 4:
			GameClock.infoText.setLine(4, new StringBuffer().append(curStats[4] / 10).append("%->").append(nextStats[4] / 10).append("%").toString());
			break;
		case 1:
		case 3:
			GameClock.infoText.setLine(4,
					new StringBuffer().append(curStats[4] / 15).append("->").append(nextStats[4] / 15).toString());
			break;
		}
		fillListBox(GameText.shopMenuLabels, 80);
	}

	private void paintUpgradePreview(Graphics graphics) {
		render(graphics);
		graphics.setClip(0, 0, 320, 240);
		for (int i1 = 0; i1 < 240 / ImageCache.images[bgImage].getHeight() + 1; ++i1) {
			graphics.drawImage(ImageCache.images[bgImage], 0, ImageCache.images[bgImage].getHeight() * i1, 20);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.mainFrame, 16, 24, 288, 78, 14733487);
		DrawUtil.drawTiledPanel(graphics, GameClock.titleFrame, 107, 4, 106, 24, -1);
		graphics.setClip(0, 0, 320, 240);
		DrawUtil.drawOutlinedText(graphics, GameText.weaponRefineMessages[1], 160, 18 - GameClock.largeFont.getHeight() / 2, 17, 12575270, 2760976);
		graphics.setClip(28, 54, 20, 20);
		graphics.drawImage(ImageCache.images[iconSprite], 28 - upgradeIndex * 20, 54, 20);
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(6173987);
		graphics.drawString(
				new StringBuffer(String.valueOf(GameText.dropItemNames[upgradeIndex])).append(" LV").append(flags2[upgradeIndex])
								.append(flags2[upgradeIndex] < 8 ? new StringBuffer("->").append(flags2[upgradeIndex] + 1).toString()
												: GameText.weaponRefineMessages[2]).toString(), 60, 74, 36);
		DrawUtil.drawTiledPanel(graphics, GameClock.infoFrame, 170, 24, 136, 80, 9856827);
		graphics.setClip(0, 29, 320, 70);
		if (GameClock.infoText.pageCount() > 1) {
			game.infoScroll += 2;
			if (game.infoScroll > GameClock.infoText.contentHeight() + 10) {
				game.infoScroll = -70;
			}
			GameClock.infoText.paint(graphics, 175, 29 - game.infoScroll);
		} else {
			GameClock.infoText.paint(graphics, 175, 29);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.mainFrame, 16, 114, 288, 78, 14733487);
		for (int i1 = 0; i1 < 5; ++i1) {
			int x = 46 + i1 * 40;
			graphics.setClip(x - 10, 136, 20, 20);
			graphics.drawImage(ImageCache.images[iconSprite], x - 10 - 20 * (i1 + 8), 136, 20);
			DrawUtil.drawImageNumber(graphics, affordable[i1] ? iconDigits : iconDigitsRed, costs[i1], x, 162, ImageCache.images[iconDigits].getWidth() / 11, 0, 0,
					17);
		}
		if (purchaseState != 0) {
			DrawUtil.drawTiledPanel(graphics, GameClock.mainFrame, 100, 105, 120, 30, 14733487);
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16711680);
			graphics.drawString(GameText.weaponRefineMessages[purchaseState + 2], 160, 105 + (30 - GameClock.fontHeight) / 2, 17);
		}
		if (affordable[5]) {
			GameClock.drawSoftKey(graphics, 0, 267, 240, (byte) 1, false);
		}
		if (purchaseState == 0) {
			GameClock.drawSoftKey(graphics, 0, 267, 240, (byte) 2, false);
		}
	}

	private void handleKey(int key) {
		switch (key) {
		case 2:
			if (GameClock.infoText.pageCount() > 1) {
				attackState = 1;
			}
			break;
		case 5:
		case 10:
			if (affordable[5]) {
				if (purchaseState == 0) {
					boolean success = false;
					if (DrawUtil.randomBelow(100) <= 100) {
						purchaseState = 1;
					} else {
						purchaseState = 2;
					}
				} else {
					if (purchaseState == 1) {
						flags2[upgradeIndex]++;
						GameTables.applyTypeRules(world.objects[world.selected]);
					}
					// the materials are spent whether or not the upgrade succeeded
					for (int i2 = 0; i2 < 5; i2++) {
						GameState.items[i2 + 8].count -= costs[i2];
					}
					nextState = 61;
				}
			}
			break;
		case 8:
			if (GameClock.infoText.pageCount() > 1) {
				attackState = 2;
			}
			break;
		case 11:
			if (purchaseState == 0) {
				nextState = 61;
			}
			break;
		default:
			break;
		}
	}

	private static void paintArrow(Graphics graphics, int x, int y, byte type, byte state) {
		switch (type) {
		case 0:
			return;
		case 1:
			graphics.setClip(x, y, 16, 24);
			graphics.drawImage(ImageCache.images[button2Id], x - 32 - (state == 0 ? 16 : 0), y, 20);
			return;
		case 2:
			return;
		case 3:
			graphics.setClip(x, y, 16, 24);
			graphics.drawImage(ImageCache.images[button2Id], x - (state == 0 ? 16 : 0), y, 20);
		}
	}

	private void refreshEquipMenu() {
		listCursor = 0;
		String[] texts = new String[1];
		int[] widthRef = new int[1];
		widthRef[0] = 158;
		GameClock.listBox.setup(260, 160, GameClock.largeFont, 260, GameClock.lineHeight + 6, 0, widthRef);
		for (int i1 = 0; i1 < cardTypes.length; i1++) {
			texts[0] = GameText.dropItemNames[cardTypes[i1]];
			GameClock.listBox.addItem(cardTypes[i1], texts);
		}
		iconSprite = ImageCache.acquireImage("x0");
		bgImage = ImageCache.acquireImage("BG_3");
		GameClock.keyState.reset();
		fillListBox(GameText.shopMenuLabels, 20);
	}
}
