import javax.microedition.lcdui.Graphics;

public final class GameScreen {
   private GameClock game;
   GameMap world;
   public static short[] slotValues = new short[4];
   public static int counter = 0;
   public static byte[] flags2 = new byte[]{1, 1, 1, 1, 1};
   public static byte phase = 0;
   public static byte mode = 0;
   public static short ammo = 0;
   public static byte difficulty2 = 0;
   public static byte menuOffset = 0;
   public static byte facing = 0;
   public static byte playerIndex = 1;
   public static int energy = 0;
   public static byte critChance = 0;
   public static short tick = 0;
   public static short maxValue = 100;
   public static byte comboCount2 = 0;
   public static byte[] charges = new byte[10];
   public static byte[] buffer = new byte[16];
   public static int baseY = 0;
   public static boolean debugMode = false;
   public static byte difficulty = 2;
   public static byte damage;
   public static short attackRange = 0;
   public static short bossKills = 0;
   private static int digitFontImage = -1;
   public static int spriteId = -1;
   private static int iconDigits = -1;
   public static int backgroundId = -1;
   protected int currentScreen;
   private int cursorRow;
   private int cursorCol;
   private int panelInset;
   private int panelY;
   private int barValue;
   private int messageIndex;
   private byte moveState;
   private int cameraX;
   private int cameraY;
   private static byte[] typeTable;
   private static int[] iconTable;
   private byte bonusFlag = 0;
   private int imageIdA;
   private int imageIdB;
   private int imageIdC;
   private byte dashTimer;

   public final void paintState(Graphics graphics) {
      System.out.println("gameState=" + this.currentScreen);
      switch (this.currentScreen) {
         case 40:
            if (GameClock.fadeLevel > 0) {
               graphics.setClip(0, 0, 320, 240);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 320, 240);
               GameClock.drawBackdrop(graphics, 89);
               DrawUtil.drawProgressBar(graphics, 15, 115, 290, 9, 0, 16777215, 16777215, this.barValue, this.world.lastIndex + 5);
            } else if (GameClock.fadeLevel == 0) {
               graphics.fillRect(0, 0, 320, 240);
               GameClock.drawBackdrop(graphics, 89);
               graphics.setClip(0, 0, 320, 240);
               GameClock.textBox.drawLines(graphics, 10, 170, 17, 0, true);
               DrawUtil.drawProgressBar(graphics, 15, 115, 290, 9, 0, 16777215, 16777215, this.barValue, this.world.lastIndex + 5);
            } else if (GameClock.fadeLevel < 0) {
               this.render(graphics);
               DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.fadeLevel);
            }
            break;
         case 41:
            this.paintBorders(graphics);
            break;
         case 42:
            if (GameClock.fadeLevel != 0) {
               DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.fadeLevel);
            }
            break;
         case 43:
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            GameClock.textBox.drawLines(graphics, 10, 0, 3, 0, false);
            GameClock.drawSoftKey(graphics, 0, 267, 240, (byte)1, false);
            GameClock.drawSoftKey(graphics, 0, 267, 240, (byte)2, false);
            break;
         case 44:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            break;
         case 45:
            try {
               render(graphics);
               graphics.setClip(0, 0, 320, 240);
               this.panelY = 176;
               DrawUtil.drawFrame(graphics, GameClock.panelImage, 0, this.panelY, 320, 64, 14733487);
               graphics.setClip(0, 0, 320, 240);
               int tileId;
               if ((tileId = GameTables.grid[this.cursorRow][this.cursorCol][0]) >= 0 && ImageCache.images[iconTable[tileId]] == null) {
                  int labelX = 10;
                  if (typeTable[tileId] == 1) {
                     labelX = 210;
                  }

                  DrawUtil.drawFrame(graphics, GameClock.labelImage, labelX, this.panelY + 6 - ImageCache.images[GameClock.labelImage].getHeight(), 100, ImageCache.images[GameClock.labelImage].getHeight(), -1);
                  graphics.setClip(labelX, this.panelY + 6 - ImageCache.images[GameClock.labelImage].getHeight(), 100, ImageCache.images[GameClock.labelImage].getHeight());
                  DrawUtil.drawOutlinedText(graphics, GameText.characterNames[tileId], labelX + 50, this.panelY + 6 + 2 - ImageCache.images[GameClock.labelImage].getHeight() / 2 - GameClock.font.getHeight() / 2, 17, 12837670, 2629905);
               }

               graphics.setClip(0, 0, 320, 240);
               if (this.game.scrollOffset < GameClock.textBox.lineCount()) {
                  GameClock.textBox.drawLines(graphics, this.panelInset + 4, this.panelY + 4, 20, this.game.scrollOffset, true);
               }
            } catch (RuntimeException e) {
            }
            break;
         case 46:
            if (this.cameraY == 0 && this.moveState == 2) {
               graphics.setClip(0, 0, 320, 240);
               graphics.setColor(this.cameraX);
               graphics.fillRect(0, 0, 320, 240);
            } else {
               render(graphics);
               graphics.setClip(0, 0, 320, 240);
               this.drawMessages(graphics);
               if (this.cameraY != 0) {
                  DrawUtil.drawFade(graphics, 0, 0, 320, 240, this.cameraX, this.cameraY);
               }

               if (GameClock.fadeLevel != 0) {
                  DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.fadeLevel);
               }
            }
            break;
         case 47:
            render(graphics);
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawFrame(graphics, GameClock.panelImage, 0, 66, 320, 96 + (this.bonusFlag > 0 ? 33 : 0), 14733487);
            if (this.bonusFlag > 0) {
               graphics.setClip(0, 0, 320, 240);
               int yesNoY = 177 - GameClock.font.getHeight() / 2;
               int charWidth = GameClock.font.charWidth('是');
               int height = GameClock.font.getHeight();
               graphics.setColor(16777215);
               graphics.fillRect(160 + (this.bonusFlag == 1 ? -50 : 50) - 5, yesNoY - 1, charWidth + 10, height + 2);
               graphics.setColor(0);
               graphics.drawString("是", 110, yesNoY, 20);
               graphics.drawString("否", 210, yesNoY, 20);
            }

            graphics.setClip(24, 76, 272, 76);
            // scroll the text when it has more than one line
            if (GameClock.textBox.lineCount() > 1) {
               this.game.scrollOffset += 2;
               if (this.game.scrollOffset > GameClock.textBox.textHeight() + 10) {
                  this.game.scrollOffset = -76;
               }

               GameClock.textBox.drawText(graphics, 24, 76 - this.game.scrollOffset);
            } else {
               GameClock.textBox.drawText(graphics, 24, 76);
            }

            GameClock.drawSoftKey(graphics, 0, 267, 240, (byte)1, false);
            break;
         case 48:
            this.paintMenu(graphics);
            break;
         case 52:
            this.drawPanel(graphics);
            break;
         case 53:
            GameClock.drawBackground(graphics, 0, 240);
            graphics.setColor(16777215);
            graphics.drawString(GameText.statLabels[1], 54, 80, 20);
            graphics.drawString(damage + "", 184, 80, 24);
            graphics.drawString(GameText.statLabels[2], 54, 106, 20);
            graphics.drawString(attackRange + "", 184, 106, 24);
            graphics.drawString(GameText.statLabels[3], 54, 132, 20);
            graphics.drawString(bossKills + "", 184, 132, 24);
            GameClock.drawSoftKey(graphics, 0, 267, 240, (byte)1, false);
            break;
         case 54:
            this.drawRowMenu(graphics);
            break;
         case 55:
            GameClock.drawBackground(graphics, 0, 240);
            int drawX = 160 - ImageCache.images[GameClock.titleImage].getWidth() / 2;
            graphics.setClip(drawX, 18, ImageCache.images[GameClock.titleImage].getWidth(), ImageCache.images[GameClock.titleImage].getHeight() / 2);
            graphics.drawImage(ImageCache.images[GameClock.titleImage], drawX, 18, 20);
            graphics.setClip(121, 26, 78, 18);
            graphics.drawImage(ImageCache.images[GameClock.titleTextImage], 43, 26, 20);
            DrawUtil.drawFrame(graphics, GameClock.labelImage, 15, 194, 80, 24, -1);
            graphics.setClip(15, 194, 80, 24);
            DrawUtil.drawOutlinedText(graphics, GameText.characterNames[0], 55, 196 + ImageCache.images[GameClock.labelImage].getHeight() / 2 - GameClock.font.getHeight() / 2, 17, 12837670, 2629905);
            DrawUtil.drawFrame(graphics, GameClock.panelImage, 2, 65, 104, 112, 14733497);
            drawX = 57 - ImageCache.images[this.imageIdC].getWidth() / 2;
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(ImageCache.images[this.imageIdC], drawX, 69, 20);
            drawX += 4;
            graphics.setClip(drawX, 72, 62, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], drawX, 72, 20);
            drawX += 33;
            DrawUtil.drawNumber(graphics, digitFontImage, playerIndex, drawX, 76, ImageCache.images[digitFontImage].getWidth() / 10, 0, 2, 20);
            DrawUtil.drawNumber(graphics, iconDigits, this.world.objects[this.world.selected].health, 16, 109, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            DrawUtil.drawNumber(graphics, iconDigits, tick, 16, 141, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            graphics.setClip(52, 109, 9, 10);
            graphics.drawImage(ImageCache.images[iconDigits], -38, 109, 20);
            graphics.setClip(52, 141, 9, 10);
            graphics.drawImage(ImageCache.images[iconDigits], -38, 141, 20);
            DrawUtil.drawNumber(graphics, iconDigits, this.world.objects[this.world.selected].maxHealth, 61, 109, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            DrawUtil.drawNumber(graphics, iconDigits, maxValue, 61, 141, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            graphics.setClip(8, 119, 88, 16);
            graphics.drawImage(ImageCache.images[this.imageIdB], 8, 119, 20);
            drawGauge(graphics, 32, 128, 61, 4, 2, this.world.objects[this.world.selected].health, this.world.objects[this.world.selected].maxHealth, 7471104, 14024704, -1, true);
            graphics.setClip(8, 151, 88, 16);
            graphics.drawImage(ImageCache.images[this.imageIdB], 8, 135, 20);
            drawGauge(graphics, 32, 160, 61, 4, 2, tick, maxValue, 152179, 39381, -1, true);
            DrawUtil.drawFrame(graphics, GameClock.statsPanelImage, 108, 65, 208, 113, 9856827);
            DrawUtil.drawFrame(graphics, GameClock.slotImage, 155, 78, 48, 24, -1);
            graphics.setClip(162, 81, 33, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], 162, 63, 20);
            DrawUtil.drawFrame(graphics, GameClock.slotImage, 155, 110, 48, 24, -1);
            graphics.setClip(162, 113, 33, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], 162, 77, 20);
            DrawUtil.drawFrame(graphics, GameClock.slotImage, 205, 78, 64, 24, -1);
            DrawUtil.drawNumber(graphics, iconDigits, this.world.objects[this.world.selected].points, 218, 85, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            DrawUtil.drawFrame(graphics, GameClock.slotImage, 205, 110, 64, 24, -1);
            DrawUtil.drawNumber(graphics, iconDigits, critChance, 223, 117, ImageCache.images[iconDigits].getWidth() / 11, 0, 3, 20);
            DrawUtil.drawFrame(graphics, GameClock.slotImage, 120, 142, 64, 24, -1);
            graphics.setClip(127, 145, 50, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], 127, 91, 20);
            DrawUtil.drawFrame(graphics, GameClock.slotImage, 186, 142, 118, 24, -1);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(8344125);
            graphics.fillRect(193, 157, 103, 6);
            graphics.setColor(3741202);
            graphics.fillRect(193, 158, 103, 4);
            drawGauge(graphics, 193, 158, 102, 4, 2, energy, GameTables.computeLimit(playerIndex), 4813824, 9032961, -1, true);
            DrawUtil.drawNumber(graphics, iconDigits, energy, 205, 148, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            graphics.setClip(241, 148, 9, 10);
            graphics.drawImage(ImageCache.images[iconDigits], 151, 148, 20);
            DrawUtil.drawNumber(graphics, iconDigits, GameTables.computeLimit(playerIndex), 250, 148, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            GameClock.drawSoftKey(graphics, 0, 267, 240, (byte)2, false);
            break;
         case 56:
            this.drawTabbedMenu(graphics);
            break;
         case 57:
            this.drawQuestList(graphics);
            break;
         case 58:
            drawMap(graphics);
            break;
         case 59:
            render(graphics);
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawFrame(graphics, GameClock.panelImage, 0, 44, 320, 118, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(5846563);
            graphics.drawString(GameText.questTitles[this.messageIndex - 1], 160, 47, 17);
            graphics.setClip(24, 66, 272, 70);
            if (GameClock.textBox.lineCount() > 1) {
               this.game.scrollOffset += 2;
               if (this.game.scrollOffset > GameClock.textBox.textHeight() + 10) {
                  this.game.scrollOffset = -54;
               }

               GameClock.textBox.drawText(graphics, 24, 76 - this.game.scrollOffset);
            } else {
               GameClock.textBox.drawText(graphics, 24, 76);
            }

            GameClock.drawSoftKey(graphics, 8, 259, 158, (byte)1, false);
            GameClock.drawSoftKey(graphics, 8, 259, 158, (byte)2, false);
            break;
         case 60:
            this.drawMissionPanel(graphics);
            break;
         case 61:
            this.paintSkillList(graphics);
            break;
         case 62:
            this.paintUpgradePreview(graphics);
            break;
         case 63:
            if (this.dashTimer != 0) {
               render(graphics);
               DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, this.dashTimer);
            } else {
               graphics.setColor(0);
               graphics.fillRect(0, 0, 320, 240);
               graphics.setClip(10, 0, 300, 220);
               if (GameClock.textBox.lineCount() > 1) {
                  this.game.scrollOffset += 4;
                  if (this.game.scrollOffset > GameClock.textBox.textHeight() + 10) {
                     this.game.scrollOffset = -220;
                  }

                  GameClock.textBox.drawText(graphics, 10, 0 - this.game.scrollOffset);
               } else {
                  GameClock.textBox.drawLines(graphics, 10, 0, 3, 0, false);
               }
            }

            GameClock.drawSoftKey(graphics, -7, 270, 240, (byte)1, true);
      }

   }

}
