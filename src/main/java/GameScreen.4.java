public final class GameScreen {
    private GameClock game;
    GameMap world;
    public static short[] slotValues = new short[4];
    public static int phaseFlag = 0;
    public static int stageValue = 0;
    public static byte[] flags2 = {1, 1, 1, 1, 1};
    public static byte phase = 0;
    public static byte phase2 = 0;
    public static byte mode = 0;
    public static short roundNumber = 0;
    public static byte difficulty2 = 0;
    public static byte bombCount = 5;
    public static byte mapNumber = 0;
    public static byte weaponUnlocked = 0;
    private static short specialSlot = -1;
    private static byte rareChance = -1;
    public static byte chapter = 1;
    public static byte timeLimit = 60;
    public static int gold = 0;
    public static byte stageIndex = 0;
    private static short warpIndex = 0;
    public static short tick = 0;
    public static short tickMax = 100;
    public static byte[] eventFlags = new byte[16];
    public static boolean warpLocked = false;
    public static byte[] stageFlags;
    public static byte difficulty = 2;
    public static byte campIndex = 0;
    public static byte currentMap;
    public static short lastMap = -1;
    public static short stageScore = 0;
    public static short score = 0;
    public static short combo = 0;
    public static byte teamSide = 3;
    public static byte enemySide;
    public static byte armorLevel;
    public static int markerX = -1;
    public static int markerY = -1;
    public static int[] recordSlots = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    protected int currentScreen;
    protected int nextState;
    private int previousScreen;
    private static short sceneId;
    public static short warpMap;
    public static int warpPoint;
    public static byte[] slots;
    private int dialogId;
    private int dialogLine;
    private int[] questList;
    private int questCursor;
    private short npcIndex;
    private int questId;
    private byte questTab;
    private static byte flags;
    private byte confirmType;
    private boolean returnToMap = false;
    private short confirmUnit;
    public static boolean autoCollide;
    private byte fallTimer;
    private boolean needRedraw = false;
    private byte menuState = -1;
    private int returnScreen = 0;
    private int goldReward = 0;
    private byte confirmChoice = 0;
    private byte upgradeSlot;
    private short[] prices;
    private byte buyCount;
    private int shopImage;
    private byte[] arrowTimers;
    private int itemImage;
    private byte itemTab;
    byte itemMenuState;
    private static byte[][] itemTabs;
    private int shopTitleImage;
    private int portraitImage;
    private int statusFrameImage;
    private int statusIconImage;
    private byte mapFadeTimer;
    private int mapImage;
    private int mapMarkerImage;
    private byte systemCursor;
    private byte endingState;

    /**
     * Handles a key press for the current screen.
     */
    public final void handleKeyInput(int key) {
        screen: switch (currentScreen) {
            case 41:
                if (nextState == currentScreen && fallTimer == 0 && GameClock.overlay == 0) {
                    switch (key) {
                        case 0:
                            if (world.objects[world.selected].hp > 0 && (world.objects[world.selected].status == 2 || world.objects[world.selected].status == 3)) {
                                nextState = 52;
                            }
                            break;
                        case 1:
                            if ((flags & 1) != 1 && (flags & 2) != 2 || world.objects[world.selected].hp <= 0
                                    || world.objects[world.selected].status != 2 && world.objects[world.selected].status != 3 || bombCount <= 0) {
                                break;
                            }
                            bombCount--;
                            enemySide = 0;
                            setUnitOrder(world.selected, (byte) 7);
                            world.objects[world.selected].frameTick = -1;
                            break;
                        case 2:
                            if (world.objects[world.selected].status != 2 && world.objects[world.selected].status != 3 && world.objects[world.selected].status != 4
                                    && world.objects[world.selected].status != 7 && world.objects[world.selected].status != 8 && world.objects[world.selected].status != 9
                                    && world.objects[world.selected].status != 5 && world.objects[world.selected].status != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                slots[n] = slots[n - 1];
                            }
                            slots[0] = 0;
                            removeDuplicates();
                            break;
                        case 3:
                            if ((flags & 1) != 1 && (flags & 2) != 2 || world.objects[world.selected].hp <= 0
                                    || world.objects[world.selected].status != 2 && world.objects[world.selected].status != 3 || tick < GameRules.baseCosts[0]) {
                                break;
                            }
                            tick -= GameRules.baseCosts[0];
                            enemySide = 0;
                            setUnitOrder(world.selected, (byte) 8);
                            world.objects[world.selected].frameTick = -1;
                            break;
                        case 4:
                            if (world.objects[world.selected].status != 2 && world.objects[world.selected].status != 3 && world.objects[world.selected].status != 4
                                    && world.objects[world.selected].status != 7 && world.objects[world.selected].status != 8 && world.objects[world.selected].status != 9
                                    && world.objects[world.selected].status != 5 && world.objects[world.selected].status != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                slots[n] = slots[n - 1];
                            }
                            slots[0] = 3;
                            removeDuplicates();
                            break;
                        case 5:
                            if (((flags & 1) == 1 || (flags & 2) == 2) && world.objects[world.selected].hp > 0
                                    && (world.objects[world.selected].status == 2 || world.objects[world.selected].status == 3)) {
                                if (phase == 0) {
                                    if (armorLevel < 1 || enemySide < teamSide) {
                                        setUnitOrder(world.selected, (byte) 4);
                                        if (armorLevel > 0) {
                                            enemySide++;
                                            world.objects[world.selected].setState(5 + world.objects[world.selected].getDirection() + (enemySide - 1 << 1));
                                            spawnBullet(world.selected, (short) (93 + phase2), world.objects[world.selected].posX,
                                                    world.objects[world.selected].posY, (short) 0,
                                                    5 + world.objects[world.selected].getDirection() + (enemySide - 1 << 1) + 6 * ((flags2[phase2] - 1) / 3));
                                            needRedraw = true;
                                        } else {
                                            enemySide = 1;
                                            armorLevel = 0;
                                            spawnBullet(world.selected, (short) (93 + phase2), world.objects[world.selected].posX,
                                                    world.objects[world.selected].posY, (short) 0,
                                                    5 + world.objects[world.selected].getDirection() + 6 * ((flags2[phase2] - 1) / 3));
                                        }
                                        world.objects[world.selected].frameTick = -1;
                                    }
                                } else {
                                    if (phase == 1) {
                                        for (int n = 3; n > 0; n--) {
                                            slots[n] = slots[n - 1];
                                        }
                                        slots[0] = 4;
                                        removeDuplicates();
                                    } else if (phase == 2) {
                                        spawnBullet(world.selected, (short) 92, world.objects[world.selected].posX, world.objects[world.selected].posY,
                                                (short) (world.objects[world.selected].level * 5), (world.objects[world.selected].getDirection() << 1) + 1);
                                        difficulty2--;
                                    }
                                    setUnitOrder(world.selected, (byte) 4);
                                }
                            }
                            autoCollide = true;
                            break;
                        case 6:
                            if (world.objects[world.selected].status != 2 && world.objects[world.selected].status != 3 && world.objects[world.selected].status != 4
                                    && world.objects[world.selected].status != 7 && world.objects[world.selected].status != 8 && world.objects[world.selected].status != 9
                                    && world.objects[world.selected].status != 5 && world.objects[world.selected].status != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                slots[n] = slots[n - 1];
                            }
                            slots[0] = 1;
                            removeDuplicates();
                            break;
                        case 7:
                            if ((flags & 1) != 1 && (flags & 2) != 2 || world.objects[world.selected].hp <= 0
                                    || world.objects[world.selected].status != 2 && world.objects[world.selected].status != 3 || tick < GameRules.baseCosts[1]) {
                                break;
                            }
                            tick -= GameRules.baseCosts[1];
                            if (mode == 0) {
                                mode = 1;
                                specialSlot = -1;
                                rareChance = -1;
                            }
                            break;
                        case 8:
                            if (world.objects[world.selected].status != 2 && world.objects[world.selected].status != 3 && world.objects[world.selected].status != 4
                                    && world.objects[world.selected].status != 7 && world.objects[world.selected].status != 8 && world.objects[world.selected].status != 9
                                    && world.objects[world.selected].status != 5 && world.objects[world.selected].status != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                slots[n] = slots[n - 1];
                            }
                            slots[0] = 2;
                            removeDuplicates();
                            break;
                        case 10:
                            if (world.objects[world.selected].hp > 0) {
                                for (int n = 0; n < slots.length; n++) {
                                    slots[n] = -1;
                                }
                                GameClock.nextScreen = -6;
                            }
                            break;
                        case 11:
                            if (world.objects[world.selected].hp > 0 && world.objects[world.selected].status != 9) {
                                nextState = 54;
                                for (int n = 0; n < slots.length; n++) {
                                    slots[n] = -1;
                                }
                            }
                            break;
                        case 35:
                            menuState = 0;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 43:
                switch (key) {
                    case 5:
                    case 10:
                    case 11:
                        release();
                        game.menuCursor = 0;
                        GameClock.inGame = false;
                        GameClock.nextScreen = -6;
                        break;
                    default:
                        break;
                }
                break;
            case 45:
                switch (key) {
                    case 5:
                        game.page++;
                        break;
                    case 10:
                        applyState();
                        break;
                    default:
                        break;
                }
                break;
            case 47:
                switch (key) {
                    case 4:
                    case 6:
                        if (confirmChoice == 1) {
                            confirmChoice = 2;
                            break;
                        }
                        if (confirmChoice == 2) {
                            confirmChoice = 1;
                        }
                        break;
                    case 5:
                    case 10:
                        if (previousScreen == 46) {
                            nextState = 46;
                        } else if (returnToMap) {
                            nextState = 58;
                        } else {
                            nextState = 41;
                        }
                        if (confirmChoice == 1) {
                            if (confirmType == 1) {
                                world.objects[confirmUnit].setState(2);
                                spawnBullet(confirmUnit, world.objects[confirmUnit].bulletType, world.objects[confirmUnit].posX, world.objects[confirmUnit].posY + 10,
                                        world.objects[confirmUnit].power, 0);
                                break;
                            }
                            if (confirmType == 2) {
                                GameClock.store.write(2, game.saveData());
                                GameClock.saveFlags[2] = 1;
                                GameClock.store.write(1, GameClock.saveFlags);
                                GameClock.saved = true;
                                if (nextState == 41) {
                                    showMessage("\u4fdd\u5b58\u6210\u529f");
                                }
                                break;
                            }
                            if (confirmType == 4) {
                                showMessage(new StringBuffer("\u83b7\u5f97\u91d1\u5e01\uff1a").append(goldReward).toString());
                                gold += goldReward;
                                goldReward = 0;
                                updateGold();
                            }
                            break;
                        }
                        if (confirmType == 1) {
                            world.objects[confirmUnit].controller.active = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 48:
                if (GameClock.overlay == 0) {
                    switch (key) {
                        case 2:
                            if (questTab == 0) {
                                questCursor = (questCursor + (questList[0] - 1)) % questList[0];
                                if (questCursor > 0) {
                                    questId = questList[questCursor];
                                    break screen;
                                }
                                questId = -1;
                                break screen;
                            }
                            if (questTab == 1) {
                                questCursor = (questCursor + (questList[0] - 2)) % (questList[0] - 1);
                                if (questCursor == questList[0] - 1) {
                                    questId = -1;
                                } else {
                                    questId = questList[questCursor + 1];
                                }
                            }
                            break screen;
                        case 5:
                        case 10:
                            if (questTab == 0 && questCursor == 0) {
                                dialogId = GameRules.dialogFor(sceneId, npcIndex);
                                dialogLine = -1;
                                nextState = 45;
                                returnScreen = 41;
                                break screen;
                            }
                            if (questTab == 1 && questCursor == questList[0] - 1) {
                                break;
                            }
                            if (questId >= 54) {
                                openSpecialQuest(questId);
                                break screen;
                            }
                            if (Quest.quests[questId].state == 1) {
                                if (Quest.quests[questId].startDialog >= 0) {
                                    dialogId = Quest.quests[questId].startDialog;
                                    dialogLine = -1;
                                    nextState = 45;
                                    returnScreen = 59;
                                    break screen;
                                }
                                nextState = 59;
                                break screen;
                            }
                            if (Quest.quests[questId].state == 2 && Quest.isComplete(questId) || Quest.quests[questId].state == 3) {
                                rewardQuest(questId);
                                if (Quest.quests[questId].endDialog >= 0) {
                                    dialogId = Quest.quests[questId].endDialog;
                                    dialogLine = -1;
                                    nextState = 45;
                                    returnScreen = 41;
                                } else if (!showQuestResult(questId)) {
                                    break;
                                }
                            }
                            break screen;
                        case 8:
                            if (questTab == 0) {
                                questCursor = (questCursor + 1) % questList[0];
                                if (questCursor > 0) {
                                    questId = questList[questCursor];
                                    break screen;
                                }
                                questId = -1;
                                break screen;
                            }
                            if (questTab == 1) {
                                questCursor = (questCursor + 1) % (questList[0] - 1);
                                if (questCursor == questList[0] - 1) {
                                    questId = -1;
                                } else {
                                    questId = questList[questCursor + 1];
                                }
                            }
                            break screen;
                        case 11:
                            break;
                        default:
                            break screen;
                    }
                    nextState = 41;
                }
                break;
            case 52:
                switch (key) {
                    case 11:
                        nextState = previousScreen;
                        break;
                    default:
                        break;
                }
                break;
            case 53:
                switch (key) {
                    case 5:
                    case 10: {
                        nextState = 44;
                        GameClock.store.write(2, game.saveData());
                        GameClock.saveFlags[2] = 1;
                        GameClock.store.write(1, GameClock.saveFlags);
                        GameClock.saved = true;
                        int total = currentMap * 100 + score + combo * 5;
                        GameClock.service.submit(0, total);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 54:
                switch (key) {
                    case 2:
                        systemCursor--;
                        if (systemCursor < 0) {
                            systemCursor = (byte) (Texts.systemMenu.length - 1);
                        }
                        break;
                    case 5:
                    case 10:
                        switch (systemCursor) {
                            case 0:
                                nextState = 55;
                                break;
                            case 1:
                                nextState = 56;
                                break;
                            case 2:
                                nextState = 57;
                                break;
                            case 3:
                                nextState = 52;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        systemCursor++;
                        if (systemCursor > Texts.systemMenu.length - 1) {
                            systemCursor = 0;
                        }
                        break;
                    case 11:
                        nextState = 41;
                        break;
                    default:
                        break;
                }
                break;
            case 55:
                switch (key) {
                    case 11:
                        nextState = 54;
                        Images.free(portraitImage);
                        portraitImage = -1;
                        Images.free(statusFrameImage);
                        statusFrameImage = -1;
                        Images.free(statusIconImage);
                        statusIconImage = -1;
                        Images.flush();
                        break;
                    default:
                        break;
                }
                break;
            case 56:
                switch (key) {
                    case 2:
                    case 8:
                        switch (itemMenuState) {
                            case 0:
                                GameClock.list.move(key);
                                if (itemTab == 0) {
                                    int[] stats = GameRules.stats(GameClock.list.entries[GameClock.list.index].id, flags2[GameClock.list.entries[GameClock.list.index].id]);
                                    GameClock.infoBox.setText(0, new StringBuffer().append(stats[0]).toString());
                                    GameClock.infoBox.setText(1, new StringBuffer().append(stats[1]).toString());
                                    GameClock.infoBox.setText(2, new StringBuffer().append(stats[2]).toString());
                                    GameClock.infoBox.setText(3, new StringBuffer().append(stats[3]).toString());
                                    switch (GameClock.list.entries[GameClock.list.index].id) {
                                        case 0:
                                        case 2:
                                        case 4:
                                            GameClock.infoBox.setText(4, new StringBuffer().append(stats[4] / 10).append("%").toString());
                                            break;
                                        case 1:
                                        case 3:
                                            GameClock.infoBox.setText(4, new StringBuffer().append(stats[4] / 15).toString());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                layoutInfo(Texts.equipLabels, 80);
                                break;
                            case 1:
                                itemMenuState = 2;
                                break;
                            case 2:
                                itemMenuState = 1;
                                break;
                            case 4:
                                itemMenuState = 5;
                                break;
                            case 5:
                                itemMenuState = 4;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        if (itemMenuState == 0 && itemTab > 0) {
                            itemTab--;
                            reloadList();
                            layoutInfo(Texts.equipLabels, 80);
                        }
                        break;
                    case 5:
                    case 10:
                        if (GameClock.list.size > 0) {
                            switch (itemMenuState) {
                                case 0:
                                    if (itemTab == 0) {
                                        itemMenuState = 1;
                                        break;
                                    }
                                    if (itemTab == 1) {
                                        itemMenuState = 4;
                                        if (GameClock.list.entries[GameClock.list.index].id == 7 && warpLocked) {
                                            itemMenuState = 0;
                                        }
                                    }
                                    break;
                                case 1:
                                    if (GameClock.list.entries[GameClock.list.index].id == 4 && weaponUnlocked == 0) {
                                        GameClock.paymentType = 6;
                                        GameClock.service.request(GameClock.paymentType, game);
                                        break;
                                    }
                                    phase2 = (byte) GameClock.list.entries[GameClock.list.index].id;
                                    itemMenuState = 3;
                                    break;
                                case 2:
                                case 5:
                                    itemMenuState = 0;
                                    break;
                                case 3:
                                case 6:
                                    reloadList();
                                    layoutInfo(Texts.equipLabels, 80);
                                    itemMenuState = 0;
                                    GameRules.applyEquipment(world.objects[world.selected]);
                                    break;
                                case 4:
                                    switch (GameClock.list.entries[GameClock.list.index].id) {
                                        case 5:
                                            world.objects[world.selected].hp += world.objects[world.selected].maxHp / 2;
                                            if (world.objects[world.selected].hp > world.objects[world.selected].maxHp) {
                                                world.objects[world.selected].hp = world.objects[world.selected].maxHp;
                                            }
                                            break;
                                        case 6:
                                            if ((tick += tickMax / 2) > tickMax) {
                                                tick = tickMax;
                                            }
                                            break;
                                        case 7:
                                            closeItems();
                                            warpMap = WorldMap.entries[0][0];
                                            warpPoint = -2;
                                            nextState = 40;
                                            game.mapIndex = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    Inventory.items[GameClock.list.entries[GameClock.list.index].id].count--;
                                    itemMenuState = 6;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 6:
                        if (itemMenuState == 0 && itemTab < itemTabs.length - 1) {
                            itemTab++;
                            reloadList();
                            layoutInfo(Texts.equipLabels, 80);
                        }
                        break;
                    case 11:
                        nextState = 54;
                        closeItems();
                        break;
                    default:
                        break;
                }
                break;
            case 57:
                switch (key) {
                    case 2:
                    case 8:
                        GameClock.list.move(key);
                        layoutInfo(Texts.itemLabels, 110);
                        break;
                    case 11:
                        nextState = 54;
                        Images.free(itemImage);
                        itemImage = -1;
                        Images.flush();
                        break;
                    default:
                        break;
                }
                break;
            case 58:
                // the world map accepts input only once its fade-in is done
                if (mapFadeTimer >= 10) {
                    switch (key) {
                        case 2: {
                            int target;
                            if ((target = reachable((int) WorldMap.links[game.mapIndex][0], (int) game.progress)) > -1) {
                                game.mapIndex = (byte) target;
                            }
                            break;
                        }
                        case 4: {
                            int target;
                            if ((target = reachable((int) WorldMap.links[game.mapIndex][3], (int) game.progress)) > -1) {
                                game.mapIndex = (byte) target;
                            }
                            break;
                        }
                        case 5:
                        case 10:
                            if (!GameClock.service.isUnlocked(0) && game.mapIndex > 1) {
                                GameClock.paymentType = 0;
                                GameClock.service.request(GameClock.paymentType, game);
                                break;
                            }
                            currentMap = game.mapIndex;
                            warpMap = WorldMap.entries[game.mapIndex][0];
                            warpPoint = -2;
                            nextState = 40;
                            Images.free(mapImage);
                            mapImage = -1;
                            Images.free(mapMarkerImage);
                            mapMarkerImage = -1;
                            Images.flush();
                            break;
                        case 6: {
                            int target;
                            if ((target = reachable((int) WorldMap.links[game.mapIndex][1], (int) game.progress)) > -1) {
                                game.mapIndex = (byte) target;
                            }
                            break;
                        }
                        case 8: {
                            int target;
                            if ((target = reachable((int) WorldMap.links[game.mapIndex][2], (int) game.progress)) > -1) {
                                game.mapIndex = (byte) target;
                            }
                            break;
                        }
                        case 11:
                            GameClock.nextScreen = -6;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 59:
                switch (key) {
                    case 5:
                    case 10:
                        acceptQuest(questId);
                        if (Quest.quests[53].state == 2) {
                            nextState = 43;
                            break;
                        }
                        nextState = 41;
                        break;
                    case 11:
                        nextState = 48;
                        break;
                    default:
                        break;
                }
                break;
            case 60:
                switch (key) {
                    case 2:
                    case 8:
                        if (buyCount == 0) {
                            GameClock.list.move(key);
                            layoutInfo(Texts.equipLabels, 20);
                            break;
                        }
                        if (buyCount > 0) {
                            if (key == 8) {
                                buyCount -= 10;
                                if (buyCount < 1) {
                                    buyCount = 1;
                                }
                            } else {
                                buyCount += 10;
                                if (GameClock.list.entries[GameClock.list.index].id == 28) {
                                    if (buyCount > 99 - bombCount) {
                                        buyCount = (byte) (99 - bombCount);
                                    }
                                } else if (GameClock.list.entries[GameClock.list.index].id != 29 && GameClock.list.entries[GameClock.list.index].id != 30) {
                                    if (buyCount > 99 - Inventory.items[GameClock.list.entries[GameClock.list.index].id].count) {
                                        buyCount = (byte) (99 - Inventory.items[GameClock.list.entries[GameClock.list.index].id].count);
                                    }
                                } else {
                                    buyCount = 1;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (buyCount > 0) {
                            if (buyCount > 1) {
                                buyCount--;
                            }
                            arrowTimers[0] = 3;
                        }
                        break;
                    case 5:
                    case 10:
                        if (buyCount == 0) {
                            if (GameClock.list.entries[GameClock.list.index].id == 28) {
                                if (bombCount >= 99) {
                                    buyCount = -1;
                                    break;
                                }
                                buyCount = 1;
                                break;
                            }
                            if (GameClock.list.entries[GameClock.list.index].id == 30) {
                                if (timeLimit > 30) {
                                    buyCount = -1;
                                    break;
                                }
                                buyCount = 1;
                                break;
                            }
                            if (Inventory.items[GameClock.list.entries[GameClock.list.index].id].count >= 99) {
                                buyCount = -1;
                                break;
                            }
                            buyCount = 1;
                            break;
                        }
                        if (buyCount > 0) {
                            if (gold >= prices[GameClock.list.index] * buyCount) {
                                gold -= prices[GameClock.list.index] * buyCount;
                                if (GameClock.list.entries[GameClock.list.index].id == 28) {
                                    bombCount += buyCount;
                                } else if (GameClock.list.entries[GameClock.list.index].id == 30) {
                                    timeLimit = 60;
                                } else {
                                    Inventory.items[GameClock.list.entries[GameClock.list.index].id].count += buyCount;
                                }
                                buyCount = 0;
                                break;
                            }
                            buyCount = -2;
                            break;
                        }
                        if (buyCount == -1) {
                            buyCount = 0;
                            break;
                        }
                        if (buyCount == -2) {
                            GameClock.paymentType = 1;
                            GameClock.service.request(GameClock.paymentType, game);
                            buyCount = 0;
                        }
                        break;
                    case 6:
                        if (buyCount > 0) {
                            if (GameClock.list.entries[GameClock.list.index].id == 28) {
                                if (buyCount < 99 - bombCount) {
                                    buyCount++;
                                }
                            } else if (GameClock.list.entries[GameClock.list.index].id != 29 && GameClock.list.entries[GameClock.list.index].id != 30) {
                                if (buyCount < 99 - Inventory.items[GameClock.list.entries[GameClock.list.index].id].count) {
                                    buyCount++;
                                }
                            } else {
                                buyCount = 1;
                            }
                            arrowTimers[1] = 3;
                        }
                        break;
                    case 11:
                        if (buyCount == 0) {
                            nextState = 41;
                            Images.free(shopTitleImage);
                            shopTitleImage = -1;
                            Images.free(shopImage);
                            shopImage = -1;
                            Images.flush();
                            break;
                        }
                        if (buyCount > 0) {
                            buyCount = 0;
                            break;
                        }
                        if (buyCount == -1) {
                            buyCount = 0;
                            break;
                        }
                        if (buyCount == -2) {
                            GameClock.paymentType = 1;
                            GameClock.service.request(GameClock.paymentType, game);
                            buyCount = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 61:
                switch (key) {
                    case 2:
                    case 8: {
                        GameClock.list.move(key);
                        int[] stats = GameRules.stats(GameClock.list.entries[GameClock.list.index].id, flags2[GameClock.list.entries[GameClock.list.index].id]);
                        GameClock.infoBox.setText(0, new StringBuffer().append(stats[0]).toString());
                        GameClock.infoBox.setText(1, new StringBuffer().append(stats[1]).toString());
                        GameClock.infoBox.setText(2, new StringBuffer().append(stats[2]).toString());
                        GameClock.infoBox.setText(3, new StringBuffer().append(stats[3]).toString());
                        switch (GameClock.list.entries[GameClock.list.index].id) {
                            case 0:
                            case 2:
                            case 4:
                                GameClock.infoBox.setText(4, new StringBuffer().append(stats[4] / 10).append("%").toString());
                                break;
                            case 1:
                            case 3:
                                GameClock.infoBox.setText(4, new StringBuffer().append(stats[4] / 15).toString());
                                break;
                            default:
                                break;
                        }
                        layoutInfo(Texts.equipLabels, 80);
                        break;
                    }
                    case 5:
                    case 10:
                        nextState = 62;
                        upgradeSlot = (byte) GameClock.list.index;
                        break;
                    case 11:
                        nextState = 41;
                        Images.free(shopTitleImage);
                        shopTitleImage = -1;
                        Images.free(shopImage);
                        shopImage = -1;
                        Images.flush();
                        break;
                    default:
                        break;
                }
                break;
            case 62:
                handleUpgradeKey(key);
                break;
            case 63:
                if (endingState == 0) {
                    switch (key) {
                        case 5:
                        case 10:
                            endingState = 1;
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        if (nextState < 40) {
            GameClock.nextScreen = nextState;
            nextState = currentScreen;
        }
    }
}
