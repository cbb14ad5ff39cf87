import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    GameMap world;
    private static short lastHitIndex = -1;
    private static short accumulatedDamage = -1;
    private static short pendingIndex = -1;
    public static short[] slotValues = new short[4];
    public static int counter = 0;
    public static int lastDamageSum = 0;
    public static int healFlag = 0;
    private static byte bonusTimer = 0;
    public static byte[] flags2 = {1, 1, 1, 1, 1};
    public static byte phase = 0;
    public static byte phase2 = 0;
    public static byte mode = 0;
    public static short ammo = 0;
    public static byte difficulty2 = 0;
    public static byte bombCount = 5;
    private static byte chargeCount = -1;
    private static byte chargeMax = 50;
    public static byte playerIndex = 1;
    public static byte timeLimit = 60;
    public static int energy = 0;
    public static short tick = 0;
    public static short maxValue = 100;
    public static byte comboCount2 = 0;
    public static byte[] buffer = new byte[16];
    private static boolean allClear = false;
    public static boolean debugMode = false;
    public static byte[] cardIds;
    public static byte damage;
    public static short countdown = -1;
    public static short attackRange = 0;
    public static byte enemySide;
    private static int iconWaitImage = -1;
    private static int digitFontImage = -1;
    private static int lastDirection = -1;
    public static int damageFontId = -1;
    private static int number7Id = -1;
    public static int backgroundId = -1;
    private static int hudFrameImage = -1;
    private static int hudIconImage = -1;
    private static int barImage = -1;
    private static int itemIconA = -1;
    private static int noTargetImage = -1;
    private static int itemIconB = -1;
    private static int hpIconImage = -1;
    private static int itemIconC = -1;
    private static int icon1Id = -1;
    private static int icon2Id = -1;
    private static int iconMain = -1;
    private static int shadowImage = -1;
    private static int attackEffectImage = -1;
    private static int defendEffectImage = -1;
    private static int goId = -1;
    public static int[] handles = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    protected int currentScreen;
    protected int nextState;
    public static short attackChance;
    private int activeCount;
    private int[] activeIndices;
    private int scrollSpeed;
    private int borderX;
    private int borderY;
    private byte bonusPhase;
    private boolean bonusPending = false;
    private int bonusValue = 0;
    private byte bonusFlag = 0;
    private byte[] cardTypes;
    private short[] costs2;
    private String title;
    private static byte[][] dataTables;
    private byte flashTimer;
    private int cursorIndex;
    private int cursorMax;
    private int[] colors;

    private void enterState(int state) {
        switch (state) {
            case 54:
                cardTypes = new byte[dataTables[2].length + 2];
                for (int index = 0; index < dataTables[2].length; index++) {
                    cardTypes[index] = dataTables[2][index];
                }
                cardTypes[5] = 28;
                cardTypes[6] = 30;
                costs2 = new short[GameTables.upgradeCosts.length];
                for (int index = 0; index < costs2.length; index++) {
                    costs2[index] = GameTables.upgradeCosts[index];
                    if (GameClock.techTree.isAvailable(3)) {
                        costs2[index] -= costs2[index] * 40 / 100;
                    }
                }
                title = GameText.shopMenuLabels[0];
                nextState = 60;
                return;
            case 55:
                nextState = 61;
                return;
            case 56:
                nextState = 41;
                return;
            case 57:
                int total = 0;
                for (int slot = 0; slot < dataTables[3].length; slot++) {
                    if (GameState.items[dataTables[3][slot]].itemId > 0) {
                        total += GameTables.tierPrices[slot] * GameState.items[dataTables[3][slot]].itemId;
                    }
                }
                if (GameClock.techTree.isAvailable(3)) {
                    total <<= 1;
                }
                bonusValue = total;
                if (bonusValue > 0) {
                    bonusPhase = 4;
                    bonusFlag = 1;
                } else {
                    bonusPhase = 3;
                    bonusFlag = 0;
                }
                nextState = 47;
                bonusPending = false;
                return;
            case 58:
                cardTypes = dataTables[1];
                costs2 = new short[GameTables.shopPrices.length];
                for (int index = 0; index < costs2.length; index++) {
                    costs2[index] = GameTables.shopPrices[index];
                    if (GameClock.techTree.isAvailable(3)) {
                        costs2[index] -= costs2[index] * 40 / 100;
                    }
                }
                title = GameText.shopMenuLabels[1];
                nextState = 60;
        }
    }

    private void drawUnitStatusIcons(Graphics graphics, int index) {
        if (world.objects[index].actionState <= 1) {
            return;
        }
        if (world.objects[index].plate > 0) {
            int width = ImageCache.images[attackEffectImage].getWidth();
            int height = ImageCache.images[attackEffectImage].getHeight();
            if (world.objects[index].plate > 20 || GameClock.frame % 4 / 2 == 0) {
                graphics.setClip(world.objects[index].posX - world.listener.scrollX - width / 2, world.objects[index].posY - world.listener.scrollY - height, width, height);
                graphics.drawImage(ImageCache.images[attackEffectImage], world.objects[index].posX - world.listener.scrollX, world.objects[index].posY - world.listener.scrollY, 33);
            }
        }
        if (world.objects[index].gem > 0 && (world.objects[index].gem > 20 || GameClock.frame % 4 / 2 == 0)) {
            int width = ImageCache.images[defendEffectImage].getWidth();
            int height = ImageCache.images[defendEffectImage].getHeight();
            graphics.setClip(world.objects[index].posX - world.listener.scrollX - width / 2, world.objects[index].posY - world.listener.scrollY - height, width, height);
            graphics.drawImage(ImageCache.images[defendEffectImage], world.objects[index].posX - world.listener.scrollX, world.objects[index].posY - world.listener.scrollY, 33);
        }
    }

    private void render(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        world.paint(graphics, 0, world.listener.scrollX + this.scrollSpeed, world.listener.scrollY + (this.scrollSpeed < 0 ? 0 : this.scrollSpeed));
        byte[] hiddenMask = {0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        if (this.cursorIndex >= 0) {
            this.cursorIndex++;
            if (this.cursorIndex < this.cursorMax && this.cursorIndex < hiddenMask.length) {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(this.colors[hiddenMask[this.cursorIndex]]);
                graphics.fillRect(0, 0, 320, 240);
            } else {
                this.cursorIndex = -1;
            }
        }
        int shadowPending = 1;
        for (int listIndex = this.activeCount - 1; listIndex >= 0; listIndex--) {
            int spriteIndex = this.activeIndices[listIndex];
            if (shadowPending != 0 && this.world.objects[spriteIndex].direction == 1) {
                shadowPending = 0;
                graphics.setClip(0, 0, 320, 240);
                for (int scanIndex = listIndex; scanIndex >= 0; scanIndex--) {
                    int otherIndex = this.activeIndices[scanIndex];
                    if (this.world.objects[otherIndex].direction > 1) {
                        break;
                    }
                    if (this.world.objects[otherIndex].typeId <= 35 && this.world.objects[otherIndex].actionState != 0
                            && this.world.objects[otherIndex].actionState != 1
                            && (otherIndex != this.world.selected || mode <= 2)) {
                        graphics.drawImage(ImageCache.images[shadowImage],
                                this.world.objects[otherIndex].posX - (this.world.listener.scrollX + this.scrollSpeed),
                                this.world.objects[otherIndex].posY - (this.world.listener.scrollY + (this.scrollSpeed >> 1)),
                                3);
                    }
                }
            }
            if (this.world.objects[spriteIndex].typeId <= 119 || this.cursorIndex <= -1) {
                if ((this.world.objects[spriteIndex].typeId >= 46 && this.world.objects[spriteIndex].typeId <= 50)
                        || this.world.objects[spriteIndex].typeId == 103 || this.world.objects[spriteIndex].typeId == 106) {
                    if (this.world.objects[spriteIndex].hp >= 40 || GameClock.frame % 4 <= 1) {
                        this.world.objects[spriteIndex].draw(graphics, this.world.listener.scrollX + this.scrollSpeed, this.world.listener.scrollY + (this.scrollSpeed >> 1));
                    }
                } else if (this.world.objects[spriteIndex].actionState == 6 && GameClock.frame % 4 > 1) {
                    if (this.world.objects[spriteIndex].typeId > 25) {
                        this.world.objects[spriteIndex].draw(graphics, this.world.listener.scrollX + this.scrollSpeed, this.world.listener.scrollY + (this.scrollSpeed >> 1));
                        drawUnitStatusIcons(graphics, spriteIndex);
                    }
                } else if (spriteIndex != this.world.selected || this.world.objects[spriteIndex].cooldown <= 5 || GameClock.frame % 2 <= 0) {
                    if (this.world.objects[spriteIndex].typeId == 161) {
                        if (allClear) {
                            this.world.objects[spriteIndex].draw(graphics, this.world.listener.scrollX + this.scrollSpeed, this.world.listener.scrollY + (this.scrollSpeed >> 1));
                        }
                    } else {
                        this.world.objects[spriteIndex].draw(graphics, this.world.listener.scrollX + this.scrollSpeed, this.world.listener.scrollY + (this.scrollSpeed >> 1));
                        drawUnitStatusIcons(graphics, spriteIndex);
                    }
                }
            }
            if (this.world.objects[spriteIndex].typeId >= 26 && this.world.objects[spriteIndex].typeId <= 33) {
                if (TechTree.units[52].state != 2 || (this.world.objects[spriteIndex].typeId != 28 && this.world.objects[spriteIndex].typeId != 29)) {
                    graphics.setClip(0, 0, 320, 240);
                    DrawUtil.drawOutlinedText(graphics, GameText.characterNames[this.world.objects[spriteIndex].spawnId],
                            this.world.objects[spriteIndex].posX - this.world.listener.scrollX,
                            this.world.objects[spriteIndex].posY - this.world.listener.scrollY,
                            17, 16777215, 0);
                }
            } else if (this.world.objects[spriteIndex].typeId == 54) {
                graphics.setClip(0, 0, 320, 240);
                DrawUtil.drawOutlinedText(graphics, GameText.characterNames[9], this.world.objects[spriteIndex].posX - this.world.listener.scrollX, this.world.objects[spriteIndex].posY - this.world.listener.scrollY, 17, 16777215, 0);
            } else if (this.world.objects[spriteIndex].typeId == 57) {
                graphics.setClip(0, 0, 320, 240);
                DrawUtil.drawOutlinedText(graphics, GameText.characterNames[10], this.world.objects[spriteIndex].posX - this.world.listener.scrollX, this.world.objects[spriteIndex].posY - this.world.listener.scrollY, 17, 16777215, 0);
            }
            if (this.currentScreen == 41 && this.world.objects[spriteIndex].kind == 3 && this.world.objects[spriteIndex].actionState != 0) {
                int bobOffset;
                if ((bobOffset = GameClock.frame % 20 / 2) > 4) {
                    bobOffset -= (bobOffset - 5 << 1) + 1;
                }
                if (this.world.objects[spriteIndex].hitState == 0) {
                    graphics.setClip(this.world.objects[spriteIndex].posX - this.world.listener.scrollX, this.world.objects[spriteIndex].posY - this.world.listener.scrollY - bobOffset - 75, 26, 32);
                    graphics.drawImage(ImageCache.images[goId], this.world.objects[spriteIndex].posX - this.world.listener.scrollX, this.world.objects[spriteIndex].posY - this.world.listener.scrollY - bobOffset - 75, 20);
                } else if (this.world.objects[spriteIndex].hitState == 1) {
                    graphics.setClip(this.world.objects[spriteIndex].posX - this.world.listener.scrollX, this.world.objects[spriteIndex].posY - this.world.listener.scrollY - bobOffset - 75, 26, 32);
                    graphics.drawImage(ImageCache.images[goId], this.world.objects[spriteIndex].posX - this.world.listener.scrollX - 26, this.world.objects[spriteIndex].posY - this.world.listener.scrollY - bobOffset - 75, 20);
                }
            }
        }
        for (int walkerIndex = 0; walkerIndex < 20; walkerIndex++) {
            if (this.world.walkers[walkerIndex].active != 0) {
                if (this.world.walkers[walkerIndex].typeId == 160 && (this.world.walkers[walkerIndex].state == 1
                        || this.world.walkers[walkerIndex].state == 2)) {
                    this.world.walkers[walkerIndex].posX = this.world.objects[this.world.selected].posX;
                    this.world.walkers[walkerIndex].posY = this.world.objects[this.world.selected].posY;
                }
                this.world.walkers[walkerIndex].draw(graphics, this.world.listener.scrollX, this.world.listener.scrollY);
            }
        }
        if (chargeCount > 0) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(this.world.objects[this.world.selected].posX - this.world.listener.scrollX - 20,
                    this.world.objects[this.world.selected].posY - this.world.listener.scrollY - 80, 40, 5);
            graphics.setColor(16711680);
            graphics.fillRect(this.world.objects[this.world.selected].posX - this.world.listener.scrollX - 20,
                    this.world.objects[this.world.selected].posY - this.world.listener.scrollY - 80, 40 * chargeCount / chargeMax, 5);
        }
        if (this.scrollSpeed != 0) {
            if (this.world.listener.scrollX == 0 && this.scrollSpeed < 0) {
                graphics.setColor(0);
                graphics.setClip(0, 0, this.scrollSpeed, 240);
                graphics.fillRect(0, 0, this.scrollSpeed, 240);
            } else if (this.world.listener.scrollX == (this.world.startRow << this.world.tileShift) - 320 && this.scrollSpeed > 0) {
                graphics.setColor(0);
                graphics.setClip(320 - this.scrollSpeed, 0, this.scrollSpeed, 240);
                graphics.fillRect(320 - this.scrollSpeed, 0, this.scrollSpeed, 240);
            }
        }
        graphics.setColor(0);
        graphics.setClip(0, 0, 320, 240);
        if (this.borderX > 0) {
            graphics.fillRect(0, 0, this.borderX, 240);
            graphics.fillRect(320 - this.borderX, 0, this.borderX, 240);
        }
        if (this.borderY > 0) {
            graphics.fillRect(0, 0, 320, this.borderY);
            graphics.fillRect(0, 240 - this.borderY, 320, this.borderY);
        }
        graphics.setClip(0, 0, 320, 240);
        if (this.flashTimer > -1) {
            this.flashTimer++;
        }
        if (bonusTimer > 0) {
            bonusTimer--;
            if (GameClock.frame % 3 == 0 && DrawUtil.randomBelow(100) < 70) {
                GameClock.spawnText(-1, 20, DrawUtil.randomBelow(220) + 50, DrawUtil.randomBelow(160) + 40, 14, 12, 15, false);
            }
        }
        graphics.setClip(0, 0, 320, 240);
        for (int textIndex = 0; textIndex < GameClock.textEffects.length; textIndex++) {
            if (GameClock.textEffects[textIndex] != null) {
                GameClock.drawText(graphics, GameClock.textEffects[textIndex], 16777215, -1, 1, true);
            }
            if (GameClock.textEffects[textIndex] != null && GameClock.isExpired(GameClock.textEffects[textIndex])) {
                GameClock.textEffects[textIndex] = null;
            }
        }
        Graphics gfx = graphics;
        GameScreen screen = this;
        gfx.drawImage(ImageCache.images[backgroundId], 0, 0, 20);
        int digitWidth = ImageCache.images[lastDirection].getWidth() / 10;
        gfx.drawImage(ImageCache.images[hudFrameImage], 11, 3, 20);
        short hudX = countdown;
        if (debugMode) {
            hudX = (short) damage;
        } else {
            gfx.drawImage(ImageCache.images[hudIconImage], 47, 8, 20);
        }
        if (hudX > -1) {
            DrawUtil.drawImageNumber(gfx, digitFontImage, hudX, 44, 22, ImageCache.images[digitFontImage].getWidth() / 10, 1, 3, 20);
            gfx.setClip(0, 0, 320, 240);
        } else {
            gfx.drawImage(ImageCache.images[noTargetImage], 48, 22, 20);
        }
        gfx.setColor(8409920);
        gfx.fillRect(89, 27, 92, 6);
        gfx.setColor(3872018);
        gfx.fillRect(89, 28, 92, 4);
        if (lastHitIndex > -1) {
            drawGauge(gfx, 89, 28, 91, 4, 2, screen.world.objects[lastHitIndex].hp, screen.world.objects[lastHitIndex].maxHp, 11206656, 16515072, 16433087, false);
            if (screen.world.objects[lastHitIndex].typeId <= 25) {
                gfx.drawImage(ImageCache.images[hpIconImage], 160, 16, 20);
                int hpTextX = 160 + (ImageCache.images[hpIconImage].getWidth() + 1);
                DrawUtil.drawImageNumber(gfx, lastDirection, screen.world.objects[lastHitIndex].energy, hpTextX, 16, digitWidth, 1, 2, 20);
            }
            gfx.setClip(0, 0, 320, 240);
            if (screen.world.objects[lastHitIndex].hp > 0 || GameClock.frame % 4 > 1) {
                try {
                    if (screen.world.objects[lastHitIndex].typeId < 25) {
                        int width = ImageCache.images[handles[screen.world.objects[lastHitIndex].typeId]].getWidth();
                        int height = ImageCache.images[handles[screen.world.objects[lastHitIndex].typeId]].getHeight();
                        drawSelectionBox(gfx, 206 - width / 2, 22 - height / 2, width, height);
                        gfx.drawImage(ImageCache.images[handles[screen.world.objects[lastHitIndex].typeId]], 206 - width / 2, 22 - height / 2, 20);
                    }
                } catch (RuntimeException e2) {
                }
            }
            if (screen.world.objects[lastHitIndex].typeId >= 6 && screen.world.objects[lastHitIndex].typeId <= 23) {
                gfx.setColor(6107941);
                gfx.drawString(GameText.enemyNames[screen.world.objects[lastHitIndex].typeId - 6], 87, 24, 36);
            }
        } else {
            drawSelectionBox(gfx, 191, 10, 30, 24);
        }
        int barBaseY = 240 - ImageCache.images[backgroundId].getHeight(); //HP底圖y軸座標
        gfx.drawImage(ImageCache.images[backgroundId], 0, barBaseY, 20);
        gfx.drawImage(ImageCache.images[hpIconImage], 0, barBaseY + 8, 20);
        int barX = 0 + (ImageCache.images[hpIconImage].getWidth() + 1);
        DrawUtil.drawImageNumber(gfx, lastDirection, playerIndex, barX, barBaseY + 8, digitWidth, 1, 2, 20);
        int colorA = 16515072;
        int colorB = 11206656;
        if (screen.world.objects[screen.world.selected].hp * 100 / screen.world.objects[screen.world.selected].maxHp < 20) {
            if (GameClock.frame % 2 == 0) {
                colorA = 16506590;
                colorB = 16708338;
            }
        } else if (screen.world.objects[screen.world.selected].hp * 100 / screen.world.objects[screen.world.selected].maxHp < 50
                && GameClock.frame % 4 / 2 == 0) {
            colorA = 16759996;
            colorB = 16751301;
        }
        barBaseY += 16; //HP條y軸座標
        for (int barRow = 0; barRow < 3; barRow++) {
            gfx.setClip(10, barBaseY + 7 * barRow, ImageCache.images[barImage].getWidth() / 3, ImageCache.images[barImage].getHeight());
            gfx.drawImage(ImageCache.images[barImage], 10 - ImageCache.images[barImage].getWidth() / 3 * barRow, barBaseY + barRow * 7, 20);
            gfx.setClip(0, 0, 320, 240);
            barX = 10 + (ImageCache.images[barImage].getWidth() / 3 + 2);
            gfx.setColor(8409920);
            gfx.fillRect(barX, barBaseY + barRow * 7, 80, 6);
            gfx.setColor(3872018);
            gfx.fillRect(barX, barBaseY + 1 + barRow * 7, 80, 4);
        }
        drawGauge(gfx, barX, barBaseY + 1, 79, 4, 2,
                screen.world.objects[screen.world.selected].hp, screen.world.objects[screen.world.selected].maxHp,
                colorB, colorA, 16433087, true); //HP
        if (tick >= maxValue) {
            drawGauge(gfx, barX, barBaseY + 8, 79, 4, 2, tick, maxValue, GameClock.frame % 6 / 3 == 0 ? 62463 : 21363,
                    GameClock.frame % 6 / 3 == 0 ? 62463 : 39381, -1, true);
        } else {
            drawGauge(gfx, barX, barBaseY + 8, 79, 4, 2, tick, maxValue, 21363, 39381, -1, true); //TICK
        }
        //底部 能量條
        drawGauge(gfx, barX, barBaseY + 15, 79, 4, 2, energy, GameTables.computeLimit(playerIndex), 4944640, 9098752, -1, true); //ENERGY

        DrawUtil.drawImageNumber(gfx, lastDirection, screen.world.objects[screen.world.selected].hp, barX + 80 + 2, barBaseY, digitWidth, 1, 4, 20);
        DrawUtil.drawImageNumber(gfx, lastDirection, tick, barX + 80 + 2, barBaseY + 7, digitWidth, 1, 4, 20);
        DrawUtil.drawImageNumber(gfx, lastDirection, energy, barX + 80 + 2, barBaseY + 14, digitWidth, 1, 4, 20);
        gfx.setClip(0, 0, 320, 240);
        int itemIconId = -1;
        short itemCount = 0;
        switch (phase) {
            case 0:
                itemIconId = itemIconA;
                itemCount = -1;
                break;
            case 1:
                itemIconId = itemIconB;
                itemCount = ammo;
                break;
            case 2:
                itemIconId = itemIconC;
                itemCount = difficulty2;
        }
        ImageCache.images[itemIconId].getWidth();
        ImageCache.images[itemIconId].getHeight();
        gfx.drawImage(ImageCache.images[itemIconId], 296, 220, 3);
        if (itemCount > 0) {
            gfx.setClip(286, 227, 7, ImageCache.images[number7Id].getHeight());
            gfx.drawImage(ImageCache.images[number7Id], 216, 227, 20);
            DrawUtil.drawImageNumber(gfx, number7Id, itemCount, 293, 227, 7, 1, Math.max(new StringBuffer().append(itemCount).toString().length(), 2), 20);
        }
        boolean[] unlocked = {bombCount > 0, tick >= GameTables.baseCosts[0], tick >= GameTables.baseCosts[1]};
        int[] iconIds = {icon1Id, icon2Id, iconMain};
        for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
            int shakeX = 0;
            int shakeY = 0;
            if (unlocked[slotIndex]) {
                shakeX = DrawUtil.randomBelow(2);
                shakeY = DrawUtil.randomBelow(2);
            }
            gfx.setClip(0, 0, 320, 240);
            drawSelectionBox(gfx, 144 + (slotIndex << 5) + shakeX, shakeY + 210,
                    ImageCache.images[iconIds[slotIndex]].getWidth(), ImageCache.images[iconIds[slotIndex]].getHeight());
            gfx.drawImage(ImageCache.images[iconIds[slotIndex]], 144 + (slotIndex << 5) + shakeX, shakeY + 210, 20);
            gfx.setClip(156 + (slotIndex << 5) + shakeX, shakeY + 226, 9, 9);
            gfx.drawImage(ImageCache.images[iconWaitImage], 156 + (slotIndex << 5) - slotIndex * 9 + shakeX, shakeY + 226, 20);
        }
        gfx.setClip(147, 208, 7, ImageCache.images[number7Id].getHeight());
        gfx.drawImage(ImageCache.images[number7Id], 77, 208, 20);
        DrawUtil.drawImageNumber(gfx, number7Id, bombCount, 154, 208, 7, 0, 2, 20);

        if (attackChance == 1 && this.nextState == 41 && GameClock.frame % 8 / 4 == 1) {
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawOutlinedText(graphics, GameText.controlHints[0], 160, 80, 17, 16777215, 16711680);
        }

        if (healFlag > 0) {
            DrawUtil.drawDamageNumber(graphics, damageFontId, lastDamageSum,
                    160 - ImageCache.images[damageFontId].getWidth() / 10 * new StringBuffer().append(lastDamageSum).toString().length() / 2,
                    50, healFlag);
            healFlag++;
            if (healFlag > 25) {
                healFlag = 0;
            }
        }
    }

    // Draws a filled gauge; when currentColor is set, a trailing segment after the fill shrinks a little each frame.
    private static void drawGauge(Graphics graphics, int x, int y, int width, int height, int edgeWidth,
                                  int current, int maximum, int fillColor, int fillShadow, int currentColor,
                                  boolean hasDamageColorBox) {
        int filledWidth = width * current / maximum;
        int currentWidth;
        if (hasDamageColorBox) {
            currentWidth = width * GameScreen.pendingIndex / maximum;
        } else {
            currentWidth = width * GameScreen.accumulatedDamage / maximum;
        }
        if (currentColor > 0 && current > 0 && filledWidth == 0) {
            filledWidth = 1;
        }
        if (filledWidth > 0) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, filledWidth + 1, 4);
            graphics.setColor(fillShadow);
            graphics.fillRect(x, y + 1, filledWidth, 2);
        }
        if (currentColor > -1) {
            graphics.setColor(currentColor);
            graphics.fillRect(x + filledWidth, y, currentWidth, 4);
            if (hasDamageColorBox) {
                if (GameScreen.pendingIndex > 0 && (GameScreen.pendingIndex -= maximum / 25) < 0) {
                    GameScreen.pendingIndex = 0;
                }
            } else if (GameScreen.accumulatedDamage > 0 && (GameScreen.accumulatedDamage -= maximum / 25) < 0) {
                GameScreen.accumulatedDamage = 0;
            }
        }
    }

    private static void drawSelectionBox(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(3872018);
        graphics.fillRect(x - 1, y - 1, width + 2, height + 2);
        graphics.setColor(10381621);
        graphics.fillRect(x - 2, y - 4, 1, height + 8);
        graphics.fillRect(x + width + 1, y - 4, 1, height + 8);
        graphics.fillRect(x - 5, y - 2, width + 9, 1);
        graphics.fillRect(x - 5, y + height + 1, width + 9, 1);
    }


}
