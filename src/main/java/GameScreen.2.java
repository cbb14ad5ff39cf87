public final class GameScreen {
    private GameClock game;
    GameMap world;

    private static short lastHitIndex = -1;
    private static short hitTimer = -1;

    public static short[] slotValues = new short[4];

    public static int counter = 0;
    public static int lastDamageSum = 0;

    public static int healFlag = 0;
    public static byte[] flags2 = {1, 1, 1, 1, 1};

    public static byte phase = 0;
    public static byte phase2 = 0;
    public static byte mode = 0;
    public static short ammo = 0;
    public static byte difficulty2 = 0;
    public static byte facing = 0;

    private static byte chargeCount = -1;
    private static short chargeTarget = -1;
    public static byte playerIndex = 1;
    private static byte comboCount = 0;

    public static short tick = 0;
    public static short maxValue = 100;
    public static byte comboCount2 = 0;

    public static byte[] charges = new byte[10];
    public static byte[] buffer = new byte[16];

    public static int baseY = 0;
    public static boolean debugMode = false;

    public static byte[] leftSpawnTypes;
    public static byte difficulty = 2;

    public static byte[] cardIds;
    public static short countdown = -1;
    public static short elapsedTime = 0;
    public static byte speed = 0;
    public static int numberOneId = -1;
    private static int iconWaitImage = -1;
    private static int digitFontImage = -1;
    private static int lastDirection = -1;
    public static int number05Id = -1;
    private static int number7Id = -1;
    private static int iconDigits = -1;
    private static int iconDigitsRed = -1;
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
    private static int iconAux = -1;
    private static int button1Id = -1;
    private static int button2Id = -1;
    private static int shadowImage = -1;
    private static int attackEffectImage = -1;
    private static int defendEffectImage = -1;
    private static int bloodId = -1;
    private static int tt1Id = -1;
    private static int pendingSoundId = -1;
    private static int goId = -1;
    protected int currentScreen;
    protected int nextState;
    private int returnScreen;
    private static short lastMusicId;
    public static short weaponLevel;
    private int[] activeIndices;
    public static byte[] moveInput;
    private int cursorRow;
    private int cursorCol;
    private int barValue;
    private static int shakeTimer;
    private int scrollSpeed;
    private int borderX;
    private int borderY;
    private byte moveState;
    private int cameraX;
    private int cameraY;
    public static boolean autoCollide;
    private byte fallTimer;
    private boolean needRedraw;
    private byte attackState;
    private byte hitCount;
    private int cursorIndex;
    private byte dashTimer;

    public final void d() {
        if (cameraY > 0) {
            cameraY--;
        } else if (cameraY < 0) {
            cameraY++;
        }

        switch (currentScreen) {
            case 40: {
                GameClock.advance((byte) 1);
                if (GameClock.fadeStep > 0) {
                    GameClock.fadeStep--;
                    break;
                } else if (GameClock.fadeStep == 0) {
                    shakeTimer = 0;
                    scrollSpeed = 0; //抖动时的X
                    moveState = 1; //状机
                    cameraX = 0;  //相机坐标初始X
                    cameraY = 0;
                    if (barValue == -1) {
                        barValue = 0;
                    } else if (barValue == 0) {
                        //加载全图资源
                        if (numberOneId == -1) {
                            numberOneId = ImageCache.load("Number01");
                            iconWaitImage = ImageCache.load("Number_5");
                            digitFontImage = ImageCache.load("Number_1");
                            lastDirection = ImageCache.load("Number_6");
                            number05Id = ImageCache.load("Number05");
                            number7Id = ImageCache.load("Number_7");
                            iconDigits = ImageCache.load("Number_3");
                            iconDigitsRed = ImageCache.load("Number_4");
                            backgroundId = ImageCache.load("BG_2");
                            hudFrameImage = ImageCache.load("TimeMisc");
                            hudIconImage = ImageCache.load("Word_1");
                            barImage = ImageCache.load("Word_2");
                            itemIconA = ImageCache.load("Misc_9");
                            noTargetImage = ImageCache.load("Number_8");
                            itemIconB = ImageCache.load("Misc_7");
                            hpIconImage = ImageCache.load("Level17");
                            itemIconC = ImageCache.load("Misc_10");
                            iconAux = ImageCache.load("Money");
                            button1Id = ImageCache.load("Button_1");
                            button2Id = ImageCache.load("Button_2");
                            icon1Id = ImageCache.load("icon_1");
                            icon2Id = ImageCache.load("icon_2");
                            iconMain = ImageCache.load("icon_" + (3 + phase2));
                            attackEffectImage = ImageCache.load("icon_du");
                            defendEffectImage = ImageCache.load("icon_bing");
                            shadowImage = ImageCache.load("yingzi");
                            goId = ImageCache.load("go");
                            bloodId = ImageCache.load("blood");
                            tt1Id = ImageCache.load("tt1");
                        }
                        ScriptScheduler.reset();//全局集合清零
                        startLevel();

                        barValue = 1;
                    } else if (barValue <= world.lastIndex + 1) {
                        world.buildSection(barValue - 1);

                        barValue++;
                    } else if (barValue == (world.lastIndex + 2)) {
                        activeIndices = new int[(world.objectCount + Constants.reservedSlots)];

                        if (GameState.hero == null) {
                            GameState.hero = world.objects[world.selected];
                            world.objects[world.selected].reloadTimer = world.objects[world.selected].reloadInit;
                            GameState.scores[0] = GameState.flags[0];
                        }
                        world.objects[world.selected].dead = false;
                        barValue++;
                    } else if (barValue == (world.lastIndex + 3)) {
                        world.listener.start();

                        if ((world.startRow << world.tileShift) < 320) {  //站在中心
                            borderX = (320 - (world.startRow << world.tileShift)) >> 1;
                        } else {
                            borderX = 0;
                        }

                        if ((world.endRow << world.tileShiftY) < Camera.viewWidth) {
                            borderY = 40 + (Camera.viewWidth - (world.endRow << world.tileShiftY) >> 1);
                        } else {
                            borderY = 40;
                        }
                        barValue++;
                    } else if (barValue == (world.lastIndex + 4)) {
                        collectVisibleBullets();
                        refreshQuestFlags();

                        if (debugMode) {
                            spawnWaveGroup();
                        }
                        barValue++;
                    } else if (barValue == (world.lastIndex + 5)) {
                        if (ScriptScheduler.hasIntro()) {
                            returnScreen = 46;  //初始化
                        } else {
                            returnScreen = 41;  //游戏
                        }
                        if (moveState == 2) {
                            cameraY = 0;
                            nextState = returnScreen;
                        } else {
                            GameClock.fadeStep = -7;
                        }

                        lastMusicId = weaponLevel;
                    }
                    break;
                } else if (GameClock.fadeStep < 0) {
                    if (++GameClock.fadeStep == -1) {
                        nextState = returnScreen;
                        ImageCache.unload(pendingSoundId);
                        pendingSoundId = -1;
                        ImageCache.flush();
                    }
                }
                break;
            }

            case 41: { // 游戏主循环mainGame
                GameClock.advance((byte) 1);
                if (GameClock.fadeStep > 0) {   //渐变退场
                    GameClock.fadeStep--;
                    if (GameClock.fadeStep == 1) {
                        nextState = returnScreen;
                    }
                    break;
                } else if (GameClock.fadeStep < 0) { //渐变上场
                    GameClock.fadeStep++;
                    break;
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
                if (hitTimer > 0) {
                    hitTimer--;
                    if (hitTimer == 0) {
                        lastHitIndex = -1;
                    }
                }

                if (GameClock.frameCount % 20 == 0) {
                    if (elapsedTime < 10000) {
                        elapsedTime++;
                    }
                    if (countdown > 0 && --countdown == 0) {
                        world.objects[world.selected].reloadTimer = 0;
                        setUnitOrder(world.selected, (byte) 11);
                    }
                }
                if (phase == 1 && moveInput[0] == 4) {    //发射子弹的逻辑
                    if (world.objects[world.selected].actionState == 3 || world.objects[world.selected].actionState == 2) {
                        setUnitOrder(world.selected, (byte) 4);
                    }

                    if (world.objects[world.selected].actionState == 4) {

                        if (GameClock.frameCount % 2 == 0) {
                            spawnBullet(world.selected, (short) 91, world.objects[world.selected].posX, world.objects[world.selected].posY, world.objects[world.selected].tag, (world.objects[world.selected].getFrameStep() << 1) + 1);

                            ammo--;
                        }
                    }
                }

                if (phase == 1 && ammo <= 0) {    //弹药
                    phase = 0;
                } else if (phase == 2 && difficulty2 <= 0) {
                    phase = 0;
                }
                try {
                    stepSequence();
                } catch (Exception ex) {
                    mode = 0;
                }

                tickCooldown();
                ScriptScheduler.update();

                collectVisibleBullets();
                updateBullets();
                if (needRedraw) {
                    moveTowards(world.selected, world.objects[world.selected].posX - ((world.objects[world.selected].getFrameStep() << 1) - 1) * 3, world.objects[world.selected].posY, 3, false);
                    needRedraw = false;
                }

                if (fallTimer <= 0) {
                    if (!(((world.objects[world.selected].typeId == 0) || (world.objects[world.selected].typeId == 1)) && (world.objects[world.selected].actionState == 0))) {

                        if (weaponLevel < 4 && (tick += 12) > maxValue) {
                            tick = maxValue;
                        }

                        if (chargeCount > -1) {
                            if (world.objects[world.selected].actionState == 2) {
                                if (chargeCount == 0) {   //给入物品
                                    if (TechTree.units[6].state == 2) {
                                        int craftAmount = 0;
                                        int newItemId = 0;
                                        GameState.items[19].count++;
                                        if (GameState.items[19].count >= 4) {
                                            GameState.items[19].count = 4;
                                            showMessage(GameText.questTitles[5] + "完成");
                                        } else {
                                            showMessage(new StringBuffer().append(GameText.questTitles[5]).append(GameState.items[19].count).append("/4").toString());
                                        }
                                        newItemId = 19;
                                        craftAmount = 1;
                                        addTextEffect(world.selected, new StringBuffer().append(GameText.craftItemNames[newItemId - 8]).append(craftAmount).toString(), TextStyles.pickup);
                                    } else {
                                        short newItemId = GameTables.randomItemId();
                                        int craftAmount = DrawUtil.randomBelow(3) + 1;
                                        GameState.items[newItemId].count += craftAmount;
                                        if (GameState.items[newItemId].count > 99) {
                                            GameState.items[newItemId].count = 99;
                                        }
                                        addTextEffect(world.selected, new StringBuffer().append(GameText.craftItemNames[newItemId - 8]).append(craftAmount).toString(), TextStyles.pickup);
                                    }
                                    addActorEffect(world.selected, (short) 160, 3);

                                    TechTree.flags[world.objects[chargeTarget].flagIndex] = 1;
                                    world.objects[chargeTarget].actionState = 0;
                                }
                                chargeCount--;
                            } else if (world.objects[world.selected].actionState != 4) {
                                chargeCount = -1;
                            }
                        }

                        if (moveInput[0] == -1) {    //按住停止跑动
                            if (world.objects[world.selected].actionState == 3) {
                                setUnitOrder(world.selected, (byte) 2);
                            }
                        } else {

                            boolean isMoving = world.objects[world.selected].actionState == 2;

                            if (moveInput[0] == 0) { //上
                                if (isMoving) {
                                    if (world.objects[world.selected].frameSet != 0) {
                                        world.objects[world.selected].frameSet = 0;
                                    }
                                    setUnitOrder(world.selected, (byte) 3);
                                }
                                if (world.objects[world.selected].actionState == 3) {
                                    moveTowards(world.selected, world.objects[world.selected].posX, (world.objects[world.selected].posY - world.objects[world.selected].weaponMode - comboCount), world.objects[world.selected].weaponMode + comboCount, true);

                                    if (world.objects[world.selected].posY == world.objects[world.selected].prevY) {
                                        // 查看上方两端角点
                                        int leftTile = world.getTile(world.objects[world.selected].bounds[0] - 1, world.objects[world.selected].bounds[1] - world.endCol);
                                        boolean lTop = leftTile != 1 && leftTile != 8;
                                        int rightTile = world.getTile(world.objects[world.selected].bounds[0] + world.objects[world.selected].bounds[2], world.objects[world.selected].bounds[1] - world.endCol);
                                        boolean rTop = rightTile != 1 && rightTile != 8;
                                        if (lTop != rTop) {
                                            if (lTop) {
                                                moveTowards(world.selected, (world.objects[world.selected].posX - (world.objects[world.selected].bounds[0] + world.objects[world.selected].bounds[2] & world.startCol - 1)), world.objects[world.selected].posY, world.objects[world.selected].weaponMode + comboCount, true);
                                            } else {
                                                moveTowards(world.selected, (world.objects[world.selected].posX + world.startCol - (world.objects[world.selected].bounds[0] & world.startCol - 1)), world.objects[world.selected].posY, world.objects[world.selected].weaponMode + comboCount, true);
                                            }
                                        }
                                    }

                                }
                            } else if (moveInput[0] == 2) { //下
                                if (isMoving) {
                                    if (world.objects[world.selected].frameSet != 2) {
                                        world.objects[world.selected].frameSet = 2;
                                    }
                                    setUnitOrder(world.selected, (byte) 3);
                                }
                                if (world.objects[world.selected].actionState == 3) {

                                    moveTowards(world.selected, world.objects[world.selected].posX, (world.objects[world.selected].posY + world.objects[world.selected].weaponMode + comboCount), world.objects[world.selected].weaponMode + comboCount, true);

                                    if (world.objects[world.selected].posY == world.objects[world.selected].prevY) {
                                        // 查看下方两端角点
                                        int leftTile = world.getTile(world.objects[world.selected].bounds[0] - 1, world.objects[world.selected].bounds[1] + world.objects[world.selected].bounds[3] + world.endCol - 1);
                                        boolean lBot = leftTile != 1 && leftTile != 8;
                                        int rightTile = world.getTile(world.objects[world.selected].bounds[0] + world.objects[world.selected].bounds[2], world.objects[world.selected].bounds[1] + world.objects[world.selected].bounds[3] + world.endCol - 1);
                                        boolean rBot = rightTile != 1 && rightTile != 8;
                                        if (lBot != rBot) {
                                            if (lBot) {
                                                moveTowards(world.selected, (world.objects[world.selected].posX - (world.objects[world.selected].bounds[0] + world.objects[world.selected].bounds[2] & world.startCol - 1)), world.objects[world.selected].posY, world.objects[world.selected].weaponMode + comboCount, true);
                                            } else {
                                                moveTowards(world.selected, (world.objects[world.selected].posX + world.startCol - (world.objects[world.selected].bounds[0] & world.startCol - 1)), world.objects[world.selected].posY, world.objects[world.selected].weaponMode + comboCount, true);
                                            }
                                        }
                                    }

                                }
                            } else if (moveInput[0] == 1) { // 右
                                if (isMoving) {
                                    if (world.objects[world.selected].frameSet != 1) {
                                        world.objects[world.selected].frameSet = 1;
                                    }
                                    setUnitOrder(world.selected, (byte) 3);
                                }
                                if (world.objects[world.selected].actionState == 3) {

                                    moveTowards(world.selected, (world.objects[world.selected].posX + world.objects[world.selected].weaponMode + comboCount), world.objects[world.selected].posY, world.objects[world.selected].weaponMode + comboCount, true);

                                    if (world.objects[world.selected].posX == world.objects[world.selected].prevX) {
                                        // 查看右侧上下两个角点
                                        int topTile = world.getTile(world.objects[world.selected].bounds[0] + world.objects[world.selected].bounds[2] + world.startCol - 1, world.objects[world.selected].bounds[1] - 1);
                                        boolean tTop = topTile != 1 && topTile != 8;
                                        int bottomTile = world.getTile(world.objects[world.selected].bounds[0] + world.objects[world.selected].bounds[2] + world.startCol - 1, world.objects[world.selected].bounds[1] + world.objects[world.selected].bounds[3]);
                                        boolean tBot = bottomTile != 1 && bottomTile != 8;

                                        if (tTop != tBot) {
                                            if (tTop) {  //阻塞顶
                                                moveTowards(world.selected, world.objects[world.selected].posX, (world.objects[world.selected].posY - (world.objects[world.selected].bounds[1] + world.objects[world.selected].bounds[3] & world.endCol - 1)), world.objects[world.selected].weaponMode + comboCount, true);
                                            } else {  //阻塞底
                                                moveTowards(world.selected, world.objects[world.selected].posX, world.objects[world.selected].posY + world.endCol - (world.objects[world.selected].bounds[1] & world.endCol - 1), world.objects[world.selected].weaponMode + comboCount, true);
                                            }

                                        }
                                    }

                                }
                            } else if (moveInput[0] == 3) { //左
                                if (isMoving) {
                                    if (world.objects[world.selected].frameSet != 3) {
                                        world.objects[world.selected].frameSet = 3;
                                    }
                                    setUnitOrder(world.selected, (byte) 3);
                                }
                                if (world.objects[world.selected].actionState == 3) {

                                    moveTowards(world.selected, (world.objects[world.selected].posX - world.objects[world.selected].weaponMode - comboCount), world.objects[world.selected].posY, world.objects[world.selected].weaponMode + comboCount, true);

                                    if (world.objects[world.selected].posX == world.objects[world.selected].prevX) {
                                        // 查看左侧上下两个角点
                                        int topTile = world.getTile(world.objects[world.selected].bounds[0] - world.startCol, world.objects[world.selected].bounds[1] - 1);
                                        boolean lTop = topTile != 1 && topTile != 8;
                                        int bottomTile = world.getTile(world.objects[world.selected].bounds[0] - world.startCol, world.objects[world.selected].bounds[1] + world.objects[world.selected].bounds[3]);
                                        boolean lBot = bottomTile != 1 && bottomTile != 8;

                                        if (lTop != lBot) {
                                            if (lTop) {
                                                moveTowards(world.selected, world.objects[world.selected].posX, (world.objects[world.selected].posY - (world.objects[world.selected].bounds[1] + world.objects[world.selected].bounds[3] & world.endCol - 1)), world.objects[world.selected].weaponMode + comboCount, true);
                                            } else {
                                                moveTowards(world.selected, world.objects[world.selected].posX, (world.objects[world.selected].posY + world.endCol - (world.objects[world.selected].bounds[1] & world.endCol - 1)), world.objects[world.selected].weaponMode + comboCount, true);
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        nextState = 42;
                    }

                    if (cursorIndex < 0) {
                        respawnDead();
                    }

                    updateSprites();

                    if (cursorIndex < 0) {
                        resolveCollisions();
                    }

                    world.listener.update();
                    autoCollide = false;
                }
                break;
            }

            case 42: {
                GameClock.advance((byte) 1);
                if (GameClock.fadeStep > 0) {
                    GameClock.fadeStep--;
                    if (GameClock.fadeStep == 1) {
                        if (debugMode) {
                            nextState = 53;
                        } else {
                            nextState = 44;
                            ImageCache.flush();
                        }
                    }
                }
                break;
            }

            case 43:
                GameClock.advance((byte) 1);
                break;

            case 44:
                resetGame();
                break;

            case 45:
                GameClock.advance((byte) 1);
                if (game.textProgress >= GameClock.dialog.length()) {
                    if (cursorCol < GameTables.encounterTable[cursorRow].length - 1) {
                        cursorCol++;
                        game.textProgress = 0;
                        GameClock.dialog.setText(GameText.npcDialogueLines[GameTables.encounterTable[cursorRow][cursorCol][1]]);
                    } else {
                        applyState();
                    }
                }
                break;

            case 46:
                updateIntro();
                break;

            case 47:
                GameClock.advance((byte) 1);
                updateBullets();
                break;

            case 48:
                GameClock.advance((byte) 1);
                updateBullets();
                break;

            case 55:
                GameClock.advance((byte) 1);
                break;

            case 56:
                GameClock.advance((byte) 1);
                break;

            case 57:
                GameClock.advance((byte) 1);
                break;

            case 58:
                GameClock.advance((byte) 1);
                if (hitCount < 10) hitCount++;
                break;

            case 59:
                GameClock.advance((byte) 1);
                updateBullets();
                break;

            case 60:
                GameClock.advance((byte) 1);
                break;

            case 61:
                GameClock.advance((byte) 1);
                break;

            case 62:
                GameClock.advance((byte) 1);
                if (attackState == 1) {
                    game.textProgress += 4;
                } else if (attackState == 2) {
                    game.textProgress -= 8;
                }
                break;

            case 63:
                GameClock.advance((byte) 1);
                if (dashTimer > 0) {
                    dashTimer++;
                    if (dashTimer >= 8) {
                        nextState = 41;
                    }
                } else if (dashTimer < 0) {
                    dashTimer--;
                    if (dashTimer <= -8) {
                        dashTimer = 0;
                    }
                }
                break;

            default:
                break;
        }

        if (nextState < 40) {
            GameClock.requestedScreen = nextState;
            nextState = currentScreen;
        }
    }
}
