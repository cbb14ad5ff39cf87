import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    private GameCanvas game;
    Party party;
    public static short[] itemCheckAction = new short[4];
    public static int statusValue = 0;
    public static byte[] equipLevels = {1, 1, 1, 1, 1};
    public static byte difficulty = 0;
    public static byte iconSet = 0;
    public static byte phase = 0;
    public static short HP = 0;
    public static byte speed = 1;
    public static byte interval = 60;
    public static int gold = 0;
    public static short tick = 0;
    public static short maxTick = 100;
    public static byte[] stageMarks = new byte[10];
    public static byte[] items = new byte[16];
    public static boolean DEBUG = false;
    private static int f_imgStuff = -1;
    private static int f_imgStuff2 = -1;
    private static int imgIcon = -1;
    private static int imgHpIcon = -1;
    protected int screenId;
    private short[] costs2;
    private byte listCursor;
    private int bgImage;
    private String title;
    private byte[] cooldowns;
    private int list_imgstuff4;
    private byte selectedCategory;
    byte selectedOption;
    private static byte[][] itemGroups;
    private int tabImg;
    private int tabIconImg;
    private int imgStuff;
    private byte hitCount;
    private int imgBg;
    private int imgOverlay;
    private byte rowIndex;
    private short[][] buttonRects;
    private short[][] highlightRects;
    private int minX;
    private int minY;

    private void drawMissionPanel(Graphics graphics) {
        render(graphics);
        graphics.setClip(0, 0, 320, 240);
        int fillhight = 0;
        for (int i = 0; i < 240 / ImageCache.images[bgImage].getHeight() + 1; i++) {
            graphics.drawImage(ImageCache.images[bgImage], 0, ImageCache.images[bgImage].getHeight() * i - fillhight, 20);
        }
        DrawUtil.drawFrame(graphics, GameCanvas.panelFrame, 16, 24, 288, 180, 14733487);
        DrawUtil.drawFrame(graphics, GameCanvas.titleFrame, 107, 4, 106, 24, -1);
        graphics.setClip(0, 0, 320, 240);
        DrawUtil.drawOutlinedString(graphics, title, 160, 18 - GameCanvas.font.getHeight() / 2, 17, 12575270, 2760976);
        int lastIndex = Math.min(GameCanvas.list.count, GameCanvas.list.first + GameCanvas.list.visibleRows);
        for (int i = GameCanvas.list.first; i < lastIndex; i++) {
            boolean isCurrentIndex = i == GameCanvas.list.selected;
            int offY = 34 + GameCanvas.list.itemHeight * (i - GameCanvas.list.first);
            graphics.setClip(0, 0, 320, 240);
            if (isCurrentIndex) {
                graphics.setColor(3812369);
                graphics.fillRoundRect(25, offY + GameCanvas.listOffsetY - 1, GameCanvas.list.width + 2, GameCanvas.list.itemHeight + 2, 10, 10);
            } else {
                graphics.setColor(6905418);
                graphics.fillRoundRect(25, offY + GameCanvas.listOffsetY - 1 + 3, GameCanvas.list.width + 2, GameCanvas.list.itemHeight + 2 - 6, 10, 10);
            }
            graphics.setClip(34, offY + GameCanvas.listOffsetY + (GameCanvas.list.itemHeight - 20 >> 2), 20, 20);
            graphics.drawImage(ImageCache.images[imgStuff], 34 - GameCanvas.list.entries[i].id * 20, offY + GameCanvas.listOffsetY + (GameCanvas.list.itemHeight - 20 >> 2), 20);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16777215);
            TextUtil.drawText(graphics, GameCanvas.list.entries[i].lines[0], 66, offY + GameCanvas.listOffsetY + 3, 158, GameCanvas.lineHeight, 20, isCurrentIndex);
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(ImageCache.images[imgHpIcon], 224, offY + GameCanvas.listOffsetY + 3, 20);
            DrawUtil.drawNumber(graphics, f_imgStuff, costs2[i], 280, offY + GameCanvas.listOffsetY + 11, ImageCache.images[f_imgStuff].getWidth() / 11, 0, 0, 24);
        }
        DrawUtil.drawFrame(graphics, GameCanvas.descFrame, 17, 187, 286, 30, 9856827);
        graphics.setClip(0, 192, 320, 20);
        if (GameCanvas.descBox.lineCount() > 1) {
            game.scrollY++;
            if (game.scrollY > GameCanvas.descBox.height() + 10) {
                game.scrollY = -20;
            }
            GameCanvas.descBox.draw(graphics, 20, 192 - game.scrollY);
        } else {
            GameCanvas.descBox.draw(graphics, 20, 192);
        }
        DrawUtil.drawFrame(graphics, GameCanvas.titleFrame, 105, 216, 110, 24, -1);
        graphics.setClip(114, 219, ImageCache.images[imgHpIcon].getWidth(), ImageCache.images[imgHpIcon].getHeight());
        graphics.drawImage(ImageCache.images[imgHpIcon], 114, 219, 20);
        DrawUtil.drawNumber(graphics, f_imgStuff, gold, 201, 223, ImageCache.images[f_imgStuff].getWidth() / 11, 0, 0, 24);

        if (cooldowns[0] > 0) {
            cooldowns[0]--;
        }
        if (cooldowns[1] > 0) {
            cooldowns[1]--;
        }

        if (listCursor > 0) {
            DrawUtil.drawFrame(graphics, GameCanvas.panelFrame, 40, 70, 240, 140, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(5977123);
            graphics.drawString(Texts.shopTexts[2], 160, 82, 17);
            graphics.drawString(Texts.itemNames[GameCanvas.list.entries[GameCanvas.list.selected].id], 160, 82 + GameCanvas.lineHeight, 17);
            DrawUtil.drawFrame(graphics, GameCanvas.tagFrame, 130, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6), 60, 24, -1);
            DrawUtil.drawNumber(graphics, f_imgStuff, listCursor, 160, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6) + 6, ImageCache.images[f_imgStuff].getWidth() / 11, 1, 0, 17);
            paintArrow(graphics, 200, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6), (byte) 1, cooldowns[1]);
            paintArrow(graphics, 104, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6), (byte) 3, cooldowns[0]);
            DrawUtil.drawFrame(graphics, GameCanvas.titleFrame, 48, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6) + 36, 224, 24, -1);
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawOutlinedString(graphics, Texts.shopTexts[3], 58, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6) + 36 + 14 - GameCanvas.font.getHeight() / 2, 20, 16443993, 6827794);
            graphics.drawImage(ImageCache.images[imgHpIcon], 60 + GameCanvas.font.stringWidth(Texts.shopTexts[3]), 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6) + 36 + 3, 20);
            // the total is drawn with the second digit strip when the player cannot afford it
            if (gold >= costs2[GameCanvas.list.selected] * listCursor) {
                DrawUtil.drawNumber(graphics, f_imgStuff, costs2[GameCanvas.list.selected] * listCursor, 260, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6) + 36 + 6, ImageCache.images[f_imgStuff].getWidth() / 11, 0, 0, 24);
            } else {
                DrawUtil.drawNumber(graphics, f_imgStuff2, costs2[GameCanvas.list.selected] * listCursor, 260, 82 + GameCanvas.lineHeight + (GameCanvas.lineHeight + 6) + 36 + 6, ImageCache.images[f_imgStuff].getWidth() / 11, 0, 0, 24);
            }
        } else if (listCursor < 0) {
            DrawUtil.drawFrame(graphics, GameCanvas.panelFrame, 100, 105, 120, 30, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            if (listCursor == -1) {
                graphics.drawString(Texts.messages[5], 160, 105 + (30 - GameCanvas.fontHeight) / 2, 17);
            } else {
                graphics.drawString(Texts.messages[6], 160, 105 + (30 - GameCanvas.fontHeight) / 2, 17);
            }
        }

        GameCanvas.drawSoftKey(graphics, 0, 267, 240, (byte) 1, false);
        GameCanvas.drawSoftKey(graphics, 0, 267, 240, (byte) 2, false);
    }

    private void buildMissionList() {
        String[] missionName = new String[1];
        int[] missionW = new int[1];
        missionW[0] = 252;
        GameCanvas.list.setup(260, 70, GameCanvas.font, 260, GameCanvas.lineHeight, 0, missionW);
        for (int i = 1; i < 54; i++) {
            if (QuestData.units[i].state == 2 || QuestData.units[i].state == 3) {
                String miniString = "";
                if (QuestData.units[i].state == 3) {
                    miniString = "(完成)";
                } else {
                    // some quests show their progress as a counter
                    if (i - 1 == 5) {
                        if (Inventory.slots[19].amount >= 4) {
                            miniString = "(完成)";
                        } else {
                            miniString = new StringBuffer("(").append(Inventory.slots[19].amount).append("/4)").toString();
                        }
                    } else if (i - 1 == 26) {
                        if (Inventory.slots[24].amount >= 5) {
                            miniString = "(完成)";
                        } else {
                            miniString = new StringBuffer("(").append(Inventory.slots[24].amount).append("/5)").toString();
                        }
                    } else if (i - 1 == 36) {
                        if (Inventory.slots[25].amount >= 20) {
                            miniString = "(完成)";
                        } else {
                            miniString = new StringBuffer("(").append(Inventory.slots[25].amount).append("/20)").toString();
                        }
                    } else if (i - 1 == 40) {
                        if (Inventory.slots[26].amount >= 10) {
                            miniString = "(完成)";
                        } else {
                            miniString = new StringBuffer("(").append(Inventory.slots[26].amount).append("/10)").toString();
                        }
                    } else if (i - 1 == 49) {
                        int runequest = 0;
                        for (int j = 0; j < 3; j++) {
                            if (QuestData.flags[8 + j] != 0) {
                                runequest++;
                            }
                        }
                        if (runequest == 3) {
                            miniString = "(完成)";
                        } else {
                            miniString = new StringBuffer("(").append(runequest).append("/3)").toString();
                        }
                    } else if (i - 1 == 10) {
                        if (Inventory.slots[21].amount >= 10) {
                            miniString = "(完成)";
                        } else {
                            miniString = new StringBuffer("(").append(Inventory.slots[21].amount).append("/10)").toString();
                        }
                    } else {
                        if (GameData.questTargets[i - 1] > 0) {
                            miniString = new StringBuffer("(").append(QuestData.state).append("/").append(GameData.questTargets[i - 1]).append(")").toString();
                        }
                    }
                }

                missionName[0] = new StringBuffer(String.valueOf(Texts.missionNames[i - 1])).append(miniString).toString();
                GameCanvas.list.add(i - 1, missionName);
            }
        }
        fillListBox(Texts.missionDescriptions, 80);
        list_imgstuff4 = ImageCache.acquireImage("Caidan_word_2");
        GameCanvas.loader.finish();
    }

    private void drawQuestList(Graphics graphics) {
        GameCanvas.drawBackground(graphics, 0, 240);
        int offX = 160 - ImageCache.images[GameCanvas.buttonImg].getWidth() / 2;
        graphics.setClip(offX, 14, ImageCache.images[GameCanvas.buttonImg].getWidth(), ImageCache.images[GameCanvas.buttonImg].getHeight() / 2);
        graphics.drawImage(ImageCache.images[GameCanvas.buttonImg], offX, 14, 20);
        graphics.setClip(121, 22, 78, 18);
        graphics.drawImage(ImageCache.images[GameCanvas.buttonTextImg], 43, -14, 20);
        DrawUtil.drawFrame(graphics, GameCanvas.panelFrame, 16, 53, 288, 84, 14733487);
        graphics.setClip(0, 0, 320, 240);
        int lastIndex = Math.min(GameCanvas.list.count, GameCanvas.list.first + GameCanvas.list.visibleRows);
        for (int i = GameCanvas.list.first; i < lastIndex; i++) {
            boolean selected = i == GameCanvas.list.selected;
            int offy = 61 + GameCanvas.list.itemHeight * (i - GameCanvas.list.first);
            graphics.setClip(0, 0, 320, 240);
            if (selected) {
                graphics.setColor(3812369);
                graphics.fillRoundRect(25, offy + GameCanvas.listOffsetY - 1, GameCanvas.list.width + 2, GameCanvas.list.itemHeight + 2, 10, 10);
            } else {
                graphics.setColor(6905418);
                graphics.fillRoundRect(25, offy + GameCanvas.listOffsetY - 1 + 3, GameCanvas.list.width + 2, GameCanvas.list.itemHeight + 2 - 6, 10, 10);
            }
            graphics.setColor(16777215);
            TextUtil.drawText(graphics, GameCanvas.list.entries[i].lines[0], 34, offy + GameCanvas.listOffsetY, 252, GameCanvas.lineHeight, 20, selected);
        }
        if (GameCanvas.list.first >= lastIndex) {
            DrawUtil.drawOutlinedString(graphics, "无任务", 160, 79, 17, 16777215, 16711680);
        }
        DrawUtil.drawFrame(graphics, GameCanvas.descFrame, 16, 139, 288, 80, 9856827);
        graphics.setClip(0, 144, 320, 80);
        if (GameCanvas.descBox.lineCount() > 1) {
            game.scrollY += 2;
            if (game.scrollY > GameCanvas.descBox.height() + 10) {
                game.scrollY = -80;
            }
            GameCanvas.descBox.draw(graphics, 20, 144 - game.scrollY);
        } else {
            GameCanvas.descBox.draw(graphics, 20, 144);
        }
        GameCanvas.drawSoftKey(graphics, 0, 267, 240, (byte) 2, false);
    }

    private void buildItemList() {
        String[] itemStr = new String[1];
        int[] fillhight = new int[1];
        fillhight[0] = 220;
        GameCanvas.list.setup(260, 120, GameCanvas.font, 260, GameCanvas.lineHeight + 6, 0, fillhight);
        for (int i = 0; i < itemGroups[selectedCategory].length; i++) {
            if (Inventory.slots[itemGroups[selectedCategory][i]].amount > 0) {
                if (selectedCategory == 0) {
                    itemStr[0] = new StringBuffer(String.valueOf(Texts.itemNames[itemGroups[selectedCategory][i]])).append(" LV").append(equipLevels[i]).toString();
                } else {
                    itemStr[0] = new StringBuffer(String.valueOf(Texts.itemNames[itemGroups[selectedCategory][i]])).append("X").append(Inventory.slots[itemGroups[selectedCategory][i]].amount).toString();
                }
                GameCanvas.list.add(itemGroups[selectedCategory][i], itemStr);
            }
        }
    }

    private void fillListBox(String[] descriptions, int boxHeight) {
        int index = 0;
        if (GameCanvas.list.count > 0) {
            index = GameCanvas.list.entries[GameCanvas.list.selected].id;
        }
        if (screenId == 57) {
            GameCanvas.descBox.setSize(280, boxHeight);
        } else if (screenId == 60) {
            GameCanvas.descBox.setSize(280, boxHeight);
        } else {
            GameCanvas.descBox.setSize(120, boxHeight);
        }
        GameCanvas.descBox.setFont(GameCanvas.font);
        if (GameCanvas.list.count > 0) {
            GameCanvas.descBox.setText(descriptions[index]);
        } else {
            GameCanvas.descBox.setText(" ");
        }
        GameCanvas.descBox.setColor(16777215);
        if (GameCanvas.descBox.lineCount() > 1) {
            game.scrollY = -boxHeight;
        }
    }

    private void unloadBagImages() {
        imgIcon = ImageCache.acquireImage(new StringBuffer("icon_").append(3 + iconSet).toString());
        GameCanvas.loader.finish();
        ImageCache.release(imgStuff);
        imgStuff = -1;
        ImageCache.release(tabImg);
        tabImg = -1;
        ImageCache.release(tabIconImg);
        tabIconImg = -1;
        ImageCache.flush();
    }

    private void drawBagMenu(Graphics graphics) {
        GameCanvas.drawBackground(graphics, 0, 240);
        int offX = 160 - ImageCache.images[GameCanvas.buttonImg].getWidth() / 2;
        graphics.setClip(offX, 14, ImageCache.images[GameCanvas.buttonImg].getWidth(), ImageCache.images[GameCanvas.buttonImg].getHeight() / 2);
        graphics.drawImage(ImageCache.images[GameCanvas.buttonImg], offX, 14, 20);
        graphics.setClip(121, 22, 78, 18);
        graphics.drawImage(ImageCache.images[GameCanvas.buttonTextImg], 43, 4, 20);
        // inactive category tabs first, the selected one is drawn over the panel
        for (int tab = itemGroups.length - 1; tab >= 0; tab--) {
            if (selectedCategory != tab) {
                graphics.setClip(34 + tab * 18, 54, 32, 28);
                graphics.drawImage(ImageCache.images[tabImg], 34 + tab * 18, 26, 20);
                graphics.setClip(34 + tab * 18 + 6, 60, 20, 19);
                graphics.drawImage(ImageCache.images[tabIconImg], 34 + tab * 18 + 6 - tab * 20, 41, 20);
            }
        }
        DrawUtil.drawFrame(graphics, GameCanvas.panelFrame, 16, 77, 288, 130, 14733487);
        graphics.setClip(34 + selectedCategory * 18, 54, 32, 28);
        graphics.drawImage(ImageCache.images[tabImg], 34 + selectedCategory * 18, 54, 20);
        graphics.setClip(34 + selectedCategory * 18 + 6, 60, 20, 19);
        graphics.drawImage(ImageCache.images[tabIconImg], 34 + selectedCategory * 18 + 6 - selectedCategory * 20, 60, 20);
        int lastIndex = Math.min(GameCanvas.list.count, GameCanvas.list.first + GameCanvas.list.visibleRows);
        if (GameCanvas.list.first < lastIndex) {
            for (int i = GameCanvas.list.first; i < lastIndex; i++) {
                boolean selected = i == GameCanvas.list.selected;
                int offY = 87 + GameCanvas.list.itemHeight * (i - GameCanvas.list.first);
                graphics.setClip(0, 0, 320, 240);
                if (selected) {
                    graphics.setColor(3812369);
                    graphics.fillRoundRect(25, offY + GameCanvas.listOffsetY - 1, GameCanvas.list.width + 2, GameCanvas.list.itemHeight + 2, 10, 10);
                } else {
                    graphics.setColor(6905418);
                    graphics.fillRoundRect(25, offY + GameCanvas.listOffsetY - 1 + 3, GameCanvas.list.width + 2, GameCanvas.list.itemHeight + 2 - 6, 10, 10);
                }
                graphics.setClip(34, offY + GameCanvas.listOffsetY + (GameCanvas.list.itemHeight - 20 >> 2), 20, 20);
                graphics.drawImage(ImageCache.images[imgStuff], 34 - GameCanvas.list.entries[i].id * 20, offY + GameCanvas.listOffsetY + (GameCanvas.list.itemHeight - 20 >> 2), 20);
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(16777215);
                TextUtil.drawText(graphics, GameCanvas.list.entries[i].lines[0], 66, offY + GameCanvas.listOffsetY + 3, 220, GameCanvas.lineHeight, 20, selected);
            }
        } else {
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawOutlinedString(graphics, Texts.categoryNames[5], 80, 132, 17, 16777215, 16711680);
        }
        DrawUtil.drawFrame(graphics, GameCanvas.descFrame, 170, 77, 146, 128, 9856827);
        graphics.setClip(0, 85, 320, 115);
        if (GameCanvas.descBox.lineCount() > 1) {
            game.scrollY += 2;
            if (game.scrollY > GameCanvas.descBox.height() + 10) {
                game.scrollY = -118;
            }
            GameCanvas.descBox.draw(graphics, 172, 82 - game.scrollY);
        } else {
            GameCanvas.descBox.draw(graphics, 172, 85);
        }
        DrawUtil.drawFrame(graphics, GameCanvas.tagFrame, 145, 53, 76, 24, -1);
        DrawUtil.drawOutlinedString(graphics, Texts.categoryNames[selectedCategory], 183, 55, 17, 16777215, 0);
        DrawUtil.drawFrame(graphics, GameCanvas.titleFrame, 105, 216, 110, 24, -1);
        graphics.setClip(114, 219, ImageCache.images[imgHpIcon].getWidth(), ImageCache.images[imgHpIcon].getHeight());
        graphics.drawImage(ImageCache.images[imgHpIcon], 114, 219, 20);
        DrawUtil.drawNumber(graphics, f_imgStuff, gold, 201, 223, ImageCache.images[f_imgStuff].getWidth() / 11, 0, 0, 24);
        if (selectedOption == 1 || selectedOption == 2) {
            DrawUtil.drawFrame(graphics, GameCanvas.tagFrame, 144, 100, 80, 60, -1);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(6521981);
            graphics.fillRect(151, 108 + (selectedOption - 1) * 22, 66, 20);
            graphics.setColor(selectedOption == 1 ? 16377948 : 8472367);
            graphics.drawString(Texts.bagOptions[0], 184, 108, 17);
            graphics.setColor(selectedOption == 2 ? 16377948 : 8472367);
            graphics.drawString(Texts.bagOptions[2], 184, 130, 17);
        } else if (selectedOption == 4 || selectedOption == 5) {
            DrawUtil.drawFrame(graphics, GameCanvas.tagFrame, 144, 100, 80, 60, -1);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(6521981);
            graphics.fillRect(151, 108 + (selectedOption - 4) * 22, 66, 20);
            graphics.setColor(selectedOption == 4 ? 16377948 : 8472367);
            graphics.drawString(Texts.bagOptions[1], 184, 108, 17);
            graphics.setColor(selectedOption == 5 ? 16377948 : 8472367);
            graphics.drawString(Texts.bagOptions[2], 184, 130, 17);
        } else if (selectedOption == 3) {
            DrawUtil.drawFrame(graphics, GameCanvas.panelFrame, 100, 105, 120, 30, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            graphics.drawString(Texts.bagOptions[3], 160, 105 + (30 - GameCanvas.fontHeight) / 2, 17);
        } else if (selectedOption == 6) {
            DrawUtil.drawFrame(graphics, GameCanvas.panelFrame, 100, 105, 120, 30, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            graphics.drawString(Texts.bagOptions[4], 160, 105 + (30 - GameCanvas.fontHeight) / 2, 17);
        }

        if (selectedCategory == 0 || selectedCategory == 1) {
            GameCanvas.drawSoftKey(graphics, 0, 267, 240, (byte) 1, false);
        }

        if (selectedOption == 0) {
            GameCanvas.drawSoftKey(graphics, 0, 267, 240, (byte) 2, false);
        }
    }

    // returns the first decimal digit of value that is not greater than maxDigit, or -1
    public static int firstDigitAtMost(int value, int maxDigit) {
        String digits;
        int parsed = Integer.parseInt(digits = new StringBuffer().append(value).toString());
        if (parsed < 0) {
            return -1;
        }

        while (digits.length() > 0) {
            parsed = Integer.parseInt(digits.substring(0, 1));
            if (parsed <= maxDigit) {
                return parsed;
            }

            digits = digits.substring(1);
        }

        return -1;
    }

    public static byte getHighestUnlockedTier() {
        return (byte) (QuestData.units[52].state > 1 ? 9 : (QuestData.units[51].state > 1 ? 8 : (QuestData.units[50].state > 1 ? 7 : (QuestData.units[49].state > 1 ? 6 : (QuestData.units[48].state > 1 ? 5 : (QuestData.units[46].state > 1 ? 4 : (QuestData.units[44].state > 1 ? 3 : (QuestData.units[7].state > 1 ? 2 : (QuestData.units[6].state > 1 ? 1 : 0)))))))));
    }

    //static reset
    private void resetState(boolean loadImage) {
        hitCount = 0;
        game.unlockedArea = getHighestUnlockedTier();
        if (loadImage) {
            imgBg = ImageCache.acquireImage("ditu1");
            imgOverlay = ImageCache.acquireImage("ditu2");
            GameCanvas.loader.finish();
        }
        party.members[party.activeIndex].hp = party.members[party.activeIndex].maxHp;
        tick = maxTick;
        for (int i = 27; i < 105; ++i) {
            QuestData.flags[i] = 0;
        }

        for (int i = 0; i < stageMarks.length; i++) {
            stageMarks[i] = 0;
        }

        if (QuestData.flags[7] == 1) {
            QuestData.flags[7] = 0;
        }
    }

    //draw map
    public final void drawMap(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.fillRect(0, 0, 320, 240);
        g.setClip(40, 0, ImageCache.images[imgOverlay].getWidth() * hitCount / 10, 240);
        g.drawImage(ImageCache.images[imgOverlay], 40, 0, 20);
        for (int i = 0; i <= game.unlockedArea; i++) {
            if (GameData.areaPositions[i][4] < ImageCache.images[imgOverlay].getWidth() * hitCount / 10) {
                int offX = 0;
                if (i == game.currentArea && GameCanvas.frameCount % 4 / 2 == 0) offX = 13;
                g.setClip(GameData.areaPositions[i][4] + 40, GameData.areaPositions[i][5], 13, 9);
                g.drawImage(ImageCache.images[imgBg], GameData.areaPositions[i][4] - offX + 40, GameData.areaPositions[i][5], 20);
            }
        }

        if (hitCount < 10) {
            g.setClip(ImageCache.images[imgOverlay].getWidth() * hitCount / 10 - 14 + 40, 0, 14, ImageCache.images[imgOverlay].getHeight());
            g.drawImage(ImageCache.images[imgOverlay], ImageCache.images[imgOverlay].getWidth() * hitCount / 10 + 40, 0, 24);
        } else {
            GameCanvas.drawSoftKey(g, 0, 267, 240, (byte) 1, false);
            GameCanvas.drawSoftKey(g, 0, 267, 240, (byte) 3, false);
        }
        g.setClip(0, 0, 320, 240);
        DrawUtil.drawOutlinedString(g, Texts.areaNames[game.currentArea], 160, 220 - GameCanvas.fontHeight / 2, 17, 16777215, 6239529);
    }

    private void drawRowMenu(Graphics g) {
        render(g);
        g.setClip(0, 0, 320, 240);
        paintBorders(g);
        int offX = 160 - ImageCache.images[GameCanvas.buttonImg].getWidth() / 2;
        for (int i = 0; i < Texts.menuRows.length; i++) {
            g.setClip(offX, 55 + i * 46, ImageCache.images[GameCanvas.buttonImg].getWidth(), ImageCache.images[GameCanvas.buttonImg].getHeight() / 2);
            g.drawImage(ImageCache.images[GameCanvas.buttonImg], offX, 55 + i * 46 - (i == rowIndex ? ImageCache.images[GameCanvas.buttonImg].getHeight() / 2 : 0), 20);
            g.setClip(121, 55 + i * 46 + 8, 78, 18);
            g.drawImage(ImageCache.images[GameCanvas.buttonTextImg], 121 - (i == rowIndex ? 78 : 0), 55 + i * 46 + 8 - Texts.menuRows[i] * 18, 20);
        }
        GameCanvas.drawSoftKey(g, 0, 267, 240, (byte) 1, false);
        GameCanvas.drawSoftKey(g, 0, 267, 240, (byte) 2, false);
    }

    private void computeBounds() {
        if (DEBUG) {
            buttonRects = GameData.areaButtons[0];
            highlightRects = null;
        } else {
            buttonRects = GameData.areaButtons[game.currentArea];
            highlightRects = GameData.areaHighlights[game.currentArea];
        }

        minX = 1000;
        minY = 1000;
        for (int i = 0; i < buttonRects.length; ++i) {
            if (minX > buttonRects[i][0]) {
                minX = buttonRects[i][0];
            }

            if (minY > buttonRects[i][1]) {
                minY = buttonRects[i][1];
            }
        }
    }

}
