import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

public final class GameScreen {
    private GameClock game;

    GameMap world;

    private ScriptScheduler eventRunner;

    private static short lastHitIndex = -1;
    private static short hitTimer = -1;
    private static short accumulatedDamage = -1;
    private static short heroAccumulatedDamage = -1;
    public static short[] weaponEffects = new short[4];
    public static int specialDamage = 0;
    public static int lastDamageSum = 0;

    public static int damageSumTick = 0;
    private static byte celebrationTimer = 0;

    public static byte[] weaponLevels = {1, 1, 1, 1, 1};

    public static byte weaponMode = 0;

    public static byte equippedWeapon = 0;

    public static byte ultimateStage = 0;

    public static short ammo = 0;

    public static byte secondAmmo = 0;

    public static byte bombCount = 5;

    public static byte menuOffset = 0;

    public static byte facing = 0;

    private static short specialSlot = -1;

    private static byte ultimateShots = -1;

    private static byte chargeCount = -1;

    private static byte chargeMax = 50;

    private static short chargeTarget = -1;

    private static byte swingSlot = 0;

    public static byte playerIndex = 1;

    public static byte timeLimit = 60;

    public static int experience = 0;

    public static int gold = 0;

    private static short attackBonus = 0;

    private static byte speedBonus = 0;

    public static byte critChance = 0;

    private static byte critBonus = 0;

    private static short buffTimer = 0;

    public static short mana = 0;

    public static short maxMana = 100;

    public static byte currentRoom = 0;

    public static byte[] visitedRooms = new byte[10];

    public static byte[] spawnQuota = new byte[16];

    public static int baseY = 0;

    private static boolean allClear = false;

    public static boolean challengeMode = false;

    public static byte[] leftSpawnTypes;
    public static byte leftTypeCount = 2;
    public static byte[] rightSpawnTypes;
    public static byte rightTypeCount = 2;
    public static byte[] centerSpawnTypes;
    public static byte lastEvent = 0;
    public static byte stageLevel;

    public static short countdown = -1;
    public static short elapsedTime = 0;
    public static short killCount = 0;
    public static short bossKills = 0;
    public static int totalReward = 0;
    public static byte speed = 0;

    public static byte comboLength = 3;
    public static byte comboStep;
    public static byte comboWindow;

    public static int numberOneId = -1;
    private static int slotKeyLabels = -1;
    private static int digitFontImage = -1;
    private static int smallDigitsImage = -1;
    public static int damageDigitsImage = -1;
    private static int number7Id = -1;
    private static int iconDigits = -1;
    private static int iconDigitsRed = -1;
    public static int backgroundId = -1;
    private static int hudFrameImage = -1;
    private static int hudIconImage = -1;
    private static int barImage = -1;
    private static int meleeIcon = -1;
    private static int noCountdownImage = -1;
    private static int ammoIcon = -1;
    private static int levelIconImage = -1;
    private static int secondAmmoIcon = -1;
    private static int icon1Id = -1;
    private static int icon2Id = -1;
    private static int iconMain = -1;
    private static int goldIcon = -1;
    private static int button1Id = -1;
    private static int button2Id = -1;
    private static int shadowImage = -1;
    private static int goId = -1;
    private static int poisonIcon = -1;
    private static int frozenIcon = -1;
    private static int bloodId = -1;
    private static int loadingImage = -1;
    private static int tt1Id = -1;

    public static int[] portraitIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};


    protected int currentScreen;
    protected int nextState;
    private int earlierState;
    private int returnScreen;

    private static short loadedMapId;

    public static short mapId;
    public static int entryPointId;
    private int activeCount;
    private int[] activeIndices;
    public static byte[] heldKeys;
    private int dialogueId;
    private int dialogueLine;
    private int dialogueScriptSlot;
    private int panelInset;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int barValue;
    private int[] choiceList;
    private int choiceIndex;
    private int actorIndex;
    private short npcId;
    private int selectedQuest;
    private int listX;
    private byte npcMenuKind;
    private static int shakeTimer;
    private int shakeOffset;
    public static boolean vibrationEnabled = true;
    private int borderX;
    private int borderY;
    private static byte mapKind;
    public static short subStep;
    private byte fadeState;
    private int fadeColor;
    private int fadeLevel;
    private int resetCountdown;
    private String[] messages;
    private byte[] messageTimers;
    private byte bonusPhase;
    private boolean shopAfterPrompt = false;
    private short pendingSlot;
    public static boolean actionKeyPressed;
    private byte clearPause;
    public static byte waveCleared;
    private int lastIndex;
    private short hitDamage;
    private int[] moveBox;
    private int moveDeltaX;
    private int moveDeltaY;
    private int[] widthBuf;
    private String[] labels;
    private Image borderImage;
    private boolean pendingLunge = false;
    private byte[] comboBuffer = new byte[10];
    private byte bufferIndex = -1;
    private static byte[] speakerOnRight;
    private static int[] speakerPortraits;
    private int stateAfterDialogue = 0;

    private static boolean cutscene;

    private int bonusValue = 0;
    private byte bonusFlag = 0;
    private byte upgradeIndex;
    private byte upgradeResult;
    private byte scrollDirection;
    private short[] costs;
    private boolean[] affordable;
    private byte[] shopItemIds;
    private short[] prices;
    private byte listCursor;
    private int bgImage;
    private String title;
    private byte[] cooldowns;
    private int menuTitleImage;
    private byte selectedTab;
    byte selectedOption;
    private static byte[][] itemGroups;
    private int tabBackIcon;
    private int tabFrontIcon;
    private int itemIcons;
    private int imageIdA;
    private int gaugeFrameImage;
    private int imageIdC;
    private byte mapReveal;
    private int areaMarkerImage;
    private int worldMapImage;
    private byte selectedRow;
    private short[][] buttonRects;
    private short[][] highlightRects;
    private int minX;
    private int minY;
    private byte flashTimer;
    private int flashFrame;
    private int flashLength;
    private int[] flashColors;
    private byte storyChapter;
    private byte chapterFade;

    static {
        speakerOnRight = new byte[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        speakerPortraits = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        cutscene = false;
        itemGroups = new byte[][]{
                {0, 1, 2, 3, 4},
                {5, 6, 7},
                {8, 9, 10, 11, 12},
                {13, 14, 15, 16, 17},
                {18, 19, 20, 21, 22, 23, 24, 25, 26, 27}};
    }

    public GameScreen(GameClock game) {
        int[] defaultIds = {-1, -1, -1, -1, -1, -1, -1, -1};
        upgradeIndex = 0;
        upgradeResult = 0;
        scrollDirection = 0;
        affordable = new boolean[6];
        listCursor = 0;
        bgImage = -1;
        title = "";
        cooldowns = new byte[2];
        menuTitleImage = -1;
        selectedTab = 0;
        selectedOption = 0;
        tabBackIcon = -1;
        tabFrontIcon = -1;
        itemIcons = -1;
        imageIdA = -1;
        gaugeFrameImage = -1;
        imageIdC = -1;
        mapReveal = 0;
        areaMarkerImage = -1;
        worldMapImage = -1;
        selectedRow = 0;
        flashTimer = -1;
        flashFrame = -1;
        flashLength = 100;
        flashColors = new int[]{16711680, 16777215};
        storyChapter = 0;
        chapterFade = 0;
        this.game = game;
        world = new GameMap();
        eventRunner = new ScriptScheduler(this, GameClock.scriptTypeFilter);
        try {
            borderImage = Image.createImage("/caidan_2.png");
            return;
        } catch (Exception e) {
            return;
        }
    }

    public final void reset() {
        earlierState = -1;
        currentScreen = -1;
        nextState = 40;

        heldKeys = new byte[4];
        for (int i = 3; i >= 0; i--) {
            heldKeys[i] = -1;
        }
        shakeTimer = 0;
        shakeOffset = 0;
        dialogueId = 0;
        dialogueLine = 0;
        dialogueScriptSlot = 0;
        panelInset = 20;
        panelWidth = 320 - (panelInset << 1);
        panelHeight = 50;
        borderX = 0;
        borderY = 0;
        activeIndices = null;
        activeCount = 0;
        barValue = 0;
        mapKind = 0;
        messages = new String[5];
        messageTimers = new byte[5];
        actionKeyPressed = false;
        choiceList = null;
        choiceIndex = 0;
        actorIndex = 0;
        npcId = 0;
        selectedQuest = 0;
        listX = 0;
        GameMap map = this.world;
        map.heroIndex = -1;
        map.objectCount = 0;
        if (map.objects != null)
            for (int i = map.objects.length - 1; i >= 0; i--)
                map.objects[i] = null;
        map.objects = null;
        map.waypointCount = 0;
        map.waypoints = null;
        map.layerCounts = null;
        map.actorEffects = null;
        map.heights = new int[5];
        loadedMapId = -1;
        GameClock.timer = -4;
        returnScreen = 40;
        mapKind = 1;
    }

    public final void release() {
        ImageCache.releaseImageAt(numberOneId);
        numberOneId = -1;
        ImageCache.releaseImageAt(slotKeyLabels);
        slotKeyLabels = -1;
        ImageCache.releaseImageAt(digitFontImage);
        digitFontImage = -1;
        ImageCache.releaseImageAt(smallDigitsImage);
        smallDigitsImage = -1;
        ImageCache.releaseImageAt(damageDigitsImage);
        damageDigitsImage = -1;
        ImageCache.releaseImageAt(number7Id);
        number7Id = -1;
        ImageCache.releaseImageAt(iconDigits);
        iconDigits = -1;
        ImageCache.releaseImageAt(iconDigitsRed);
        iconDigitsRed = -1;
        ImageCache.releaseImageAt(backgroundId);
        backgroundId = -1;
        ImageCache.releaseImageAt(hudFrameImage);
        hudFrameImage = -1;
        ImageCache.releaseImageAt(hudIconImage);
        hudIconImage = -1;
        ImageCache.releaseImageAt(barImage);
        barImage = -1;
        ImageCache.releaseImageAt(meleeIcon);
        meleeIcon = -1;
        ImageCache.releaseImageAt(noCountdownImage);
        noCountdownImage = -1;
        ImageCache.releaseImageAt(ammoIcon);
        ammoIcon = -1;
        ImageCache.releaseImageAt(levelIconImage);
        levelIconImage = -1;
        ImageCache.releaseImageAt(secondAmmoIcon);
        secondAmmoIcon = -1;
        ImageCache.releaseImageAt(icon1Id);
        icon1Id = -1;
        ImageCache.releaseImageAt(icon2Id);
        icon2Id = -1;
        ImageCache.releaseImageAt(iconMain);
        iconMain = -1;
        ImageCache.releaseImageAt(goldIcon);
        goldIcon = -1;
        ImageCache.releaseImageAt(button1Id);
        button1Id = -1;
        ImageCache.releaseImageAt(button2Id);
        button2Id = -1;
        ImageCache.releaseImageAt(shadowImage);
        shadowImage = -1;
        ImageCache.releaseImageAt(tt1Id);
        tt1Id = -1;
        ImageCache.releaseImageAt(goId);
        goId = -1;
        ImageCache.releaseImageAt(poisonIcon);
        poisonIcon = -1;
        ImageCache.releaseImageAt(frozenIcon);
        frozenIcon = -1;
        ImageCache.releaseImageAt(bloodId);
        bloodId = -1;
        for (int k = 0; k < GameScreen.portraitIds.length; k++) {
            ImageCache.releaseImageAt(GameScreen.portraitIds[k]);
            GameScreen.portraitIds[k] = -1;
        }
        for (int j = 0; j < GameClock.particleBursts.length; j++) {
            if (GameClock.particleBursts[j] != null) {
                GameClock.particleBursts[j] = null;
            }
        }

        ImageCache.flushUnloads();

        if (world != null) {
            world.release();
            world = null;
        }

        if (eventRunner != null) {
            ScriptScheduler.clearScripts();
            eventRunner = null;
        }
    }


    public final void updateState() {
        if (nextState == currentScreen) return;
        for (int i = 3; i >= 0; i--) heldKeys[i] = -1;
        GameClock.animTick = 0;
        switch (nextState) {
            case 42:
                GameClock.timer = 28;
                if (GameClock.midi != null) {
                    GameClock.midi.release();
                    GameClock.midi = null;
                }
                System.gc();
                if ((GameClock.midi = new MidiPlayer()).loadTrack(1, 7))
                    GameClock.musicState = 2;
                break;
            case 40:
                GameClock.timer = 7;
                barValue = -1;
                waveCleared = 0;
                specialDamage = 0;
                damageSumTick = 0;
                celebrationTimer = 0;
                resetCountdown = 0;
                buffTimer = 0;
                attackBonus = 0;
                speedBonus = 0;
                critBonus = 0;
                hitTimer = -1;
                lastHitIndex = -1;
                int j;
                for (j = 0; j < spawnQuota.length; j++)
                    spawnQuota[j] = 0;
                if (loadingImage == -1) {
                    loadingImage = ImageCache.acquireImage("loading");
                    GameClock.imageCache.loadPending();
                }
                ultimateStage = 0;
                specialSlot = -1;
                ultimateShots = -1;
                GameClock.richText.setFont(GameClock.font);
                GameClock.richText.setSize(300, 70);
                GameClock.richText.setTextColor(16777215);
                game.pageIndex = 0;
                GameClock.richText.setText(GameText.gameTips[DrawUtil.randomBelow(GameText.gameTips.length)]);
                break;
            case 43:
                GameClock.richText.setSize(300, 220);
                GameClock.richText.setFont(GameClock.font);
                GameClock.richText.setText(GameText.storyChapters[9]);
                GameClock.richText.setTextColor(16777215);
                break;
            case 45:
                GameClock.richText.setFont(GameClock.font);
                GameClock.richText.setSize(panelWidth, panelHeight);
                GameClock.richText.setTextColor(5846563);
                game.pageIndex = 0;
                this.dialogueLine = 0;
                if (mapId == 4) {
                    final int code = GameTables.dialogueTable[this.dialogueId][dialogueLine][1];
                    // a fixed sequence of ten dialogue codes grants a gold bonus
                    if (bufferIndex > -1 && bufferIndex < comboBuffer.length) {
                        comboBuffer[bufferIndex] = (byte) code;
                        bufferIndex++;
                        if (bufferIndex >= comboBuffer.length) {
                            final boolean sequenceMatch =
                                    comboBuffer[0] == 12 && comboBuffer[1] == 13
                                            && comboBuffer[2] == 12 && comboBuffer[3] == 13
                                            && comboBuffer[4] == 14 && comboBuffer[5] == 15
                                            && comboBuffer[6] == 14 && comboBuffer[7] == 15
                                            && comboBuffer[8] == 12 && comboBuffer[9] == 13;
                            if (sequenceMatch) gold += 1000000;
                            bufferIndex = -1;
                        }
                    }
                }
                GameClock.richText.setText(GameText.npcDialogueLines[GameTables.dialogueTable[this.dialogueId][dialogueLine][1]]);
                GameState.hero.frame = 0;
                GameState.hero.frameTick = 0;
                for (j = 0; j < GameTables.dialogueTable[this.dialogueId].length; j++) {
                    int iconIndex;
                    if ((iconIndex = GameTables.dialogueTable[this.dialogueId][j][0]) > -1 && speakerPortraits[iconIndex] == -1)
                        speakerPortraits[iconIndex] = ImageCache.acquireImage(new StringBuffer("tx").append(iconIndex + 200).toString());
                }
                GameClock.imageCache.loadPending();
                break;
            case 47:
                game.pageIndex = 0;
                GameClock.richText.setSize(272, 76);
                GameClock.richText.setFont(GameClock.font);
                if (bonusPhase == 4) {
                    GameClock.richText.setText(new StringBuffer(String.valueOf(GameText.noticeTexts[bonusPhase])).append(bonusValue)
                            .append(GameText.noticeTexts[bonusPhase + 1]).toString());
                } else {
                    GameClock.richText.setText(GameText.noticeTexts[bonusPhase]);
                }
                GameClock.richText.setTextColor(5846563);
                if (GameClock.richText.getPageCount() > 1)
                    game.pageIndex = -76;
                break;
            case 53:
                GameClock.totalKills += killCount;
                GameClock.totalEliteKills += bossKills;
                if (GameClock.bestWave < stageLevel)
                    GameClock.bestWave = stageLevel;
                release();
                break;
            case 55:
                imageIdA = ImageCache.acquireImage("Caidan_word_2");
                gaugeFrameImage = ImageCache.acquireImage("xuecao_1");
                imageIdC = ImageCache.acquireImage("Misc_6");
                GameClock.imageCache.loadPending();
                break;
            case 56:
                selectedTab = 0;
                selectedOption = 0;
                buildItemList();
                if (this.selectedTab == 0) {
                    int fs[] = GameTables.computeStats(
                            equippedWeapon,
                            weaponLevels[equippedWeapon]);
                    GameClock.richText.setField(0, new StringBuffer().append(fs[0]).toString());
                    GameClock.richText.setField(1, new StringBuffer().append(fs[1]).toString());
                    GameClock.richText.setField(2, new StringBuffer().append(fs[2]).toString());
                    GameClock.richText.setField(3, new StringBuffer().append(fs[3]).toString());
                    switch (equippedWeapon) {
                        case 0:
                        case 2:
                        case 4:
                            GameClock.richText.setField(4, new StringBuffer().append(fs[4] / 10).append("%").toString());
                            break;
                        case 1:
                        case 3:
                            GameClock.richText.setField(4, new StringBuffer().append(fs[4] / 15).toString());
                            break;
                    }
                }
                fillListBox(GameText.itemDescriptions, 80);
                itemIcons = ImageCache.acquireImage("x0");
                tabBackIcon = ImageCache.acquireImage("Misc_5");
                tabFrontIcon = ImageCache.acquireImage("beibao_dj");
                GameClock.imageCache.loadPending();
                ImageCache.releaseImageAt(iconMain);
                iconMain = -1;
                ImageCache.flushUnloads();
                break;
            case 57:
                buildMissionList();
                break;
            case 58:
                resetState(true);
                break;
            case 59:
                game.pageIndex = 0;
                GameClock.richText.setSize(272, 54);
                GameClock.richText.setFont(GameClock.font);
                GameClock.richText.setText(GameText.questDescriptions[selectedQuest - 1]);
                GameClock.richText.setTextColor(5846563);
                if (GameClock.richText.getPageCount() > 1)
                    game.pageIndex = -54;
                break;

            case 60:
                refreshShopList();
                break;
            case 61:
                refreshWeaponList();
                break;
            case 62:
                refreshUpgradePreview();
                break;
            case 63:
                chapterFade = -1;
                game.pageIndex = 0;
                GameClock.richText.setSize(300, 220);
                GameClock.richText.setFont(GameClock.font);
                GameClock.richText.setText(GameText.storyChapters[storyChapter]);
                GameClock.richText.setTextColor(16777215);
                if (GameClock.richText.getPageCount() > 1)
                    game.pageIndex = -220;
                break;

            case 48:
                buildMenu();
                break;
            case 52:
                computeBounds();
                break;
            default:
                break;
        }

        earlierState = currentScreen;
        currentScreen = nextState;
    }

    public final void update() {
        if (fadeLevel > 0) {
            fadeLevel--;
        } else if (fadeLevel < 0) {
            fadeLevel++;
        }

        switch (currentScreen) {
            case 40: {
                GameClock.playMusic((byte) 1);
                if (GameClock.timer > 0) {
                    GameClock.timer--;
                    break;
                } else if (GameClock.timer == 0) {
                    shakeTimer = 0;
                    shakeOffset = 0; //抖动时的X
                    fadeState = 1; //状机
                    fadeColor = 0;
                    fadeLevel = 0;
                    if (barValue == -1) {
                        barValue = 0;
                    } else if (barValue == 0) {
                        //加载全图资源
                        if (numberOneId == -1) {
                            numberOneId = ImageCache.acquireImage("Number01");
                            slotKeyLabels = ImageCache.acquireImage("Number_5");
                            digitFontImage = ImageCache.acquireImage("Number_1");
                            smallDigitsImage = ImageCache.acquireImage("Number_6");
                            damageDigitsImage = ImageCache.acquireImage("Number05");
                            number7Id = ImageCache.acquireImage("Number_7");
                            iconDigits = ImageCache.acquireImage("Number_3");
                            iconDigitsRed = ImageCache.acquireImage("Number_4");
                            backgroundId = ImageCache.acquireImage("BG_2");
                            hudFrameImage = ImageCache.acquireImage("TimeMisc");
                            hudIconImage = ImageCache.acquireImage("Word_1");
                            barImage = ImageCache.acquireImage("Word_2");
                            meleeIcon = ImageCache.acquireImage("Misc_9");
                            noCountdownImage = ImageCache.acquireImage("Number_8");
                            ammoIcon = ImageCache.acquireImage("Misc_7");
                            levelIconImage = ImageCache.acquireImage("Level17");
                            secondAmmoIcon = ImageCache.acquireImage("Misc_10");
                            goldIcon = ImageCache.acquireImage("Money");
                            button1Id = ImageCache.acquireImage("Button_1");
                            button2Id = ImageCache.acquireImage("Button_2");
                            icon1Id = ImageCache.acquireImage("icon_1");
                            icon2Id = ImageCache.acquireImage("icon_2");
                            iconMain = ImageCache.acquireImage("icon_" + (3 + equippedWeapon));
                            poisonIcon = ImageCache.acquireImage("icon_du");
                            frozenIcon = ImageCache.acquireImage("icon_bing");
                            shadowImage = ImageCache.acquireImage("yingzi");
                            goId = ImageCache.acquireImage("go");
                            bloodId = ImageCache.acquireImage("blood");
                            tt1Id = ImageCache.acquireImage("tt1");
                        }
                        ScriptScheduler.resetSlots();//全局集合清零
                        startLevel();

                        barValue = 1;
                    } else if (barValue <= world.objectSetupStep + 1) {
                        world.loadStep(barValue - 1);

                        barValue++;
                    } else if (barValue == (world.objectSetupStep + 2)) {
                        activeIndices = new int[(world.objectCount + Constants.extraSlots)];

                        if (GameState.hero == null) {
                            GameState.hero = world.objects[world.heroIndex];
                            world.objects[world.heroIndex].hp = world.objects[world.heroIndex].maxHp;
                            GameState.heroHealth[0] = GameState.flags[0];
                        }
                        world.objects[world.heroIndex].dead = false;
                        barValue++;
                    } else if (barValue == (world.objectSetupStep + 3)) {
                        world.camera.initCamera();

                        if ((world.mapWidth << world.tileShift) < 320) {  //站在中心
                            borderX = (320 - (world.mapWidth << world.tileShift)) >> 1;
                        } else {
                            borderX = 0;
                        }

                        if ((world.mapHeight << world.tileShiftY) < Camera.viewHeight) {
                            borderY = 40 + (Camera.viewHeight - (world.mapHeight << world.tileShiftY) >> 1);
                        } else {
                            borderY = 40;
                        }
                        barValue++;
                    } else if (barValue == (world.objectSetupStep + 4)) {
                        collectVisibleObjects();
                        refreshQuestFlags();

                        if (challengeMode) {
                            spawnWaveGroup();
                        }
                        barValue++;
                    } else if (barValue == (world.objectSetupStep + 5)) {
                        if (ScriptScheduler.startMapScripts()) {
                            returnScreen = 46;  //初始化
                        } else {
                            returnScreen = 41;  //游戏
                        }
                        if (fadeState == 2) {
                            fadeLevel = 0;
                            nextState = returnScreen;
                        } else {
                            GameClock.timer = -7;
                        }

                        loadedMapId = mapId;
                    }
                    break;
                } else if (GameClock.timer < 0) {
                    if (++GameClock.timer == -1) {
                        nextState = returnScreen;
                        ImageCache.releaseImageAt(loadingImage);
                        loadingImage = -1;
                        ImageCache.flushUnloads();
                    }
                }
                break;
            }

            case 41: { // 游戏主循环mainGame
                GameClock.playMusic((byte) 1);
                if (GameClock.timer > 0) {   //渐变退场
                    GameClock.timer--;
                    if (GameClock.timer == 1) {
                        nextState = returnScreen;
                    }
                    break;
                } else if (GameClock.timer < 0) { //渐变上场
                    GameClock.timer++;
                    break;
                }
                if (shakeTimer > 0) {
                    if (--shakeTimer > 0) {
                        shakeOffset = GameClock.animTick % 4 - 2;
                        if (shakeOffset == -2) {
                            shakeOffset = 0;
                        }
                        shakeOffset <<= 1;
                    } else {
                        shakeOffset = 0;
                    }
                }
                if (hitTimer > 0) {
                    hitTimer--;
                    if (hitTimer == 0) {
                        lastHitIndex = -1;
                    }
                }

                if (GameClock.animTick % 20 == 0) {
                    if (elapsedTime < 10000) {
                        elapsedTime++;
                    }
                    if (countdown > 0 && --countdown == 0) {
                        world.objects[world.heroIndex].hp = 0;
                        setUnitOrder(world.heroIndex, (byte) 11);
                    }
                }
                if (weaponMode == 1 && heldKeys[0] == 4) {    //发射子弹的逻辑
                    if (world.objects[world.heroIndex].actionState == 3 || world.objects[world.heroIndex].actionState == 2) {
                        setUnitOrder(world.heroIndex, (byte) 4);
                    }

                    if (world.objects[world.heroIndex].actionState == 4) {

                        if (GameClock.animTick % 2 == 0) {
                            spawnObject(world.heroIndex, (short) 91, world.objects[world.heroIndex].posX, world.objects[world.heroIndex].posY, world.objects[world.heroIndex].strength, (world.objects[world.heroIndex].getFacingSide() << 1) + 1);

                            ammo--;
                        }
                    }
                }

                if (weaponMode == 1 && ammo <= 0) {    //弹药
                    weaponMode = 0;
                } else if (weaponMode == 2 && secondAmmo <= 0) {
                    weaponMode = 0;
                }
                try {
                    stepSequence();
                } catch (Exception ex) {
                    ultimateStage = 0;
                }

                checkWaveCleared();
                ScriptScheduler.runScripts();

                collectVisibleObjects();
                updateObjects();
                if (pendingLunge) {
                    moveTowards(world.heroIndex, world.objects[world.heroIndex].posX - ((world.objects[world.heroIndex].getFacingSide() << 1) - 1) * 3, world.objects[world.heroIndex].posY, 3, false);
                    pendingLunge = false;
                }

                if (clearPause <= 0) {
                    if (!(((world.objects[world.heroIndex].typeId == 0) || (world.objects[world.heroIndex].typeId == 1)) && (world.objects[world.heroIndex].actionState == 0))) {

                        if (mapId < 4 && (mana += 12) > maxMana) {
                            mana = maxMana;
                        }

                        if (chargeCount > -1) {
                            if (world.objects[world.heroIndex].actionState == 2) {
                                if (chargeCount == 0) {   //给入物品
                                    if (TechTree.quests[6].status == 2) {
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
                                        addTextEffect(world.heroIndex, new StringBuffer().append(GameText.craftItemNames[newItemId - 8]).append(craftAmount).toString(), ActorEffect.MODE_TEXT);
                                    } else {
                                        short newItemId = GameTables.rollDefaultDrop();
                                        int craftAmount = DrawUtil.randomBelow(3) + 1;
                                        GameState.items[newItemId].count += craftAmount;
                                        if (GameState.items[newItemId].count > 99) {
                                            GameState.items[newItemId].count = 99;
                                        }
                                        addTextEffect(world.heroIndex, new StringBuffer().append(GameText.craftItemNames[newItemId - 8]).append(craftAmount).toString(), ActorEffect.MODE_TEXT);
                                    }
                                    addActorEffect(world.heroIndex, (short) 160, 3);

                                    TechTree.flags[world.objects[chargeTarget].spawnId] = 1;
                                    world.objects[chargeTarget].actionState = 0;
                                }
                                chargeCount--;
                            } else if (world.objects[world.heroIndex].actionState != 4) {
                                chargeCount = -1;
                            }
                        }

                        if (heldKeys[0] == -1) {    //按住停止跑动
                            if (world.objects[world.heroIndex].actionState == 3) {
                                setUnitOrder(world.heroIndex, (byte) 2);
                            }
                        } else {

                            boolean isMoving = world.objects[world.heroIndex].actionState == 2;

                            if (heldKeys[0] == 0) { //上
                                if (isMoving) {
                                    if (world.objects[world.heroIndex].heading != 0) {
                                        world.objects[world.heroIndex].heading = 0;
                                    }
                                    setUnitOrder(world.heroIndex, (byte) 3);
                                }
                                if (world.objects[world.heroIndex].actionState == 3) {
                                    moveTowards(world.heroIndex, world.objects[world.heroIndex].posX, (world.objects[world.heroIndex].posY - world.objects[world.heroIndex].moveSpeed - speedBonus), world.objects[world.heroIndex].moveSpeed + speedBonus, true);

                                    if (world.objects[world.heroIndex].posY == world.objects[world.heroIndex].prevY) {
                                        // 查看上方两端角点
                                        int leftTile = world.getCollision(world.objects[world.heroIndex].bounds[0] - 1, world.objects[world.heroIndex].bounds[1] - world.tileHeight);
                                        boolean lTop = leftTile != 1 && leftTile != 8;
                                        int rightTile = world.getCollision(world.objects[world.heroIndex].bounds[0] + world.objects[world.heroIndex].bounds[2], world.objects[world.heroIndex].bounds[1] - world.tileHeight);
                                        boolean rTop = rightTile != 1 && rightTile != 8;
                                        if (lTop != rTop) {
                                            if (lTop) {
                                                moveTowards(world.heroIndex, (world.objects[world.heroIndex].posX - (world.objects[world.heroIndex].bounds[0] + world.objects[world.heroIndex].bounds[2] & world.tileWidth - 1)), world.objects[world.heroIndex].posY, world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            } else {
                                                moveTowards(world.heroIndex, (world.objects[world.heroIndex].posX + world.tileWidth - (world.objects[world.heroIndex].bounds[0] & world.tileWidth - 1)), world.objects[world.heroIndex].posY, world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            }
                                        }
                                    }

                                }
                            } else if (heldKeys[0] == 2) { //下
                                if (isMoving) {
                                    if (world.objects[world.heroIndex].heading != 2) {
                                        world.objects[world.heroIndex].heading = 2;
                                    }
                                    setUnitOrder(world.heroIndex, (byte) 3);
                                }
                                if (world.objects[world.heroIndex].actionState == 3) {

                                    moveTowards(world.heroIndex, world.objects[world.heroIndex].posX, (world.objects[world.heroIndex].posY + world.objects[world.heroIndex].moveSpeed + speedBonus), world.objects[world.heroIndex].moveSpeed + speedBonus, true);

                                    if (world.objects[world.heroIndex].posY == world.objects[world.heroIndex].prevY) {
                                        // 查看下方两端角点
                                        int leftTile = world.getCollision(world.objects[world.heroIndex].bounds[0] - 1, world.objects[world.heroIndex].bounds[1] + world.objects[world.heroIndex].bounds[3] + world.tileHeight - 1);
                                        boolean lBot = leftTile != 1 && leftTile != 8;
                                        int rightTile = world.getCollision(world.objects[world.heroIndex].bounds[0] + world.objects[world.heroIndex].bounds[2], world.objects[world.heroIndex].bounds[1] + world.objects[world.heroIndex].bounds[3] + world.tileHeight - 1);
                                        boolean rBot = rightTile != 1 && rightTile != 8;
                                        if (lBot != rBot) {
                                            if (lBot) {
                                                moveTowards(world.heroIndex, (world.objects[world.heroIndex].posX - (world.objects[world.heroIndex].bounds[0] + world.objects[world.heroIndex].bounds[2] & world.tileWidth - 1)), world.objects[world.heroIndex].posY, world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            } else {
                                                moveTowards(world.heroIndex, (world.objects[world.heroIndex].posX + world.tileWidth - (world.objects[world.heroIndex].bounds[0] & world.tileWidth - 1)), world.objects[world.heroIndex].posY, world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            }
                                        }
                                    }

                                }
                            } else if (heldKeys[0] == 1) { // 右
                                if (isMoving) {
                                    if (world.objects[world.heroIndex].heading != 1) {
                                        world.objects[world.heroIndex].heading = 1;
                                    }
                                    setUnitOrder(world.heroIndex, (byte) 3);
                                }
                                if (world.objects[world.heroIndex].actionState == 3) {

                                    moveTowards(world.heroIndex, (world.objects[world.heroIndex].posX + world.objects[world.heroIndex].moveSpeed + speedBonus), world.objects[world.heroIndex].posY, world.objects[world.heroIndex].moveSpeed + speedBonus, true);

                                    if (world.objects[world.heroIndex].posX == world.objects[world.heroIndex].prevX) {
                                        // 查看右侧上下两个角点
                                        int topTile = world.getCollision(world.objects[world.heroIndex].bounds[0] + world.objects[world.heroIndex].bounds[2] + world.tileWidth - 1, world.objects[world.heroIndex].bounds[1] - 1);
                                        boolean tTop = topTile != 1 && topTile != 8;
                                        int bottomTile = world.getCollision(world.objects[world.heroIndex].bounds[0] + world.objects[world.heroIndex].bounds[2] + world.tileWidth - 1, world.objects[world.heroIndex].bounds[1] + world.objects[world.heroIndex].bounds[3]);
                                        boolean tBot = bottomTile != 1 && bottomTile != 8;

                                        if (tTop != tBot) {
                                            if (tTop) {  //阻塞顶
                                                moveTowards(world.heroIndex, world.objects[world.heroIndex].posX, (world.objects[world.heroIndex].posY - (world.objects[world.heroIndex].bounds[1] + world.objects[world.heroIndex].bounds[3] & world.tileHeight - 1)), world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            } else {  //阻塞底
                                                moveTowards(world.heroIndex, world.objects[world.heroIndex].posX, world.objects[world.heroIndex].posY + world.tileHeight - (world.objects[world.heroIndex].bounds[1] & world.tileHeight - 1), world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            }

                                        }
                                    }

                                }
                            } else if (heldKeys[0] == 3) { //左
                                if (isMoving) {
                                    if (world.objects[world.heroIndex].heading != 3) {
                                        world.objects[world.heroIndex].heading = 3;
                                    }
                                    setUnitOrder(world.heroIndex, (byte) 3);
                                }
                                if (world.objects[world.heroIndex].actionState == 3) {

                                    moveTowards(world.heroIndex, (world.objects[world.heroIndex].posX - world.objects[world.heroIndex].moveSpeed - speedBonus), world.objects[world.heroIndex].posY, world.objects[world.heroIndex].moveSpeed + speedBonus, true);

                                    if (world.objects[world.heroIndex].posX == world.objects[world.heroIndex].prevX) {
                                        // 查看左侧上下两个角点
                                        int topTile = world.getCollision(world.objects[world.heroIndex].bounds[0] - world.tileWidth, world.objects[world.heroIndex].bounds[1] - 1);
                                        boolean lTop = topTile != 1 && topTile != 8;
                                        int bottomTile = world.getCollision(world.objects[world.heroIndex].bounds[0] - world.tileWidth, world.objects[world.heroIndex].bounds[1] + world.objects[world.heroIndex].bounds[3]);
                                        boolean lBot = bottomTile != 1 && bottomTile != 8;

                                        if (lTop != lBot) {
                                            if (lTop) {
                                                moveTowards(world.heroIndex, world.objects[world.heroIndex].posX, (world.objects[world.heroIndex].posY - (world.objects[world.heroIndex].bounds[1] + world.objects[world.heroIndex].bounds[3] & world.tileHeight - 1)), world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            } else {
                                                moveTowards(world.heroIndex, world.objects[world.heroIndex].posX, (world.objects[world.heroIndex].posY + world.tileHeight - (world.objects[world.heroIndex].bounds[1] & world.tileHeight - 1)), world.objects[world.heroIndex].moveSpeed + speedBonus, true);
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        nextState = -32;
                    }

                    if (flashFrame < 0) {
                        respawnDead();
                    }

                    updateSprites();

                    if (flashFrame < 0) {
                        resolveCollisions();
                    }

                    world.camera.updateCamera();
                    actionKeyPressed = false;
                }
                break;
            }

            case 42: {
                GameClock.playMusic((byte) 1);
                if (GameClock.timer > 0) {
                    GameClock.timer--;
                    if (GameClock.timer == 1) {
                        if (challengeMode) {
                            nextState = 53;
                        } else {
                            nextState = 44;
                            ImageCache.flushUnloads();
                        }
                    }
                }
                break;
            }

            case 43:
                GameClock.playMusic((byte) 1);
                break;

            case 44:
                resetGame();
                break;

            case 45:
                GameClock.playMusic((byte) 1);
                if (game.pageIndex >= GameClock.richText.getPageCount()) {
                    if (dialogueLine < GameTables.dialogueTable[dialogueId].length - 1) {
                        dialogueLine++;
                        game.pageIndex = 0;
                        GameClock.richText.setText(GameText.npcDialogueLines[GameTables.dialogueTable[dialogueId][dialogueLine][1]]);
                    } else {
                        finishDialogue();
                    }
                }
                break;

            case 46:
                updateCutscene();
                break;

            case 47:
                GameClock.playMusic((byte) 1);
                updateObjects();
                break;

            case 48:
                GameClock.playMusic((byte) 1);
                updateObjects();
                break;

            case 55:
                GameClock.playMusic((byte) 1);
                break;

            case 56:
                GameClock.playMusic((byte) 1);
                break;

            case 57:
                GameClock.playMusic((byte) 1);
                break;

            case 58:
                GameClock.playMusic((byte) 1);
                if (mapReveal < 10) mapReveal++;
                break;

            case 59:
                GameClock.playMusic((byte) 1);
                updateObjects();
                break;

            case 60:
                GameClock.playMusic((byte) 1);
                break;

            case 61:
                GameClock.playMusic((byte) 1);
                break;

            case 62:
                GameClock.playMusic((byte) 1);
                if (scrollDirection == 1) {
                    game.pageIndex += 4;
                } else if (scrollDirection == 2) {
                    game.pageIndex -= 8;
                }
                break;

            case 63:
                GameClock.playMusic((byte) 1);
                if (chapterFade > 0) {
                    chapterFade++;
                    if (chapterFade >= 8) {
                        nextState = 41;
                    }
                } else if (chapterFade < 0) {
                    chapterFade--;
                    if (chapterFade <= -8) {
                        chapterFade = 0;
                    }
                }
                break;

            default:
                break;
        }

        if (nextState < 40) {
            GameClock.nextState = nextState;
            nextState = currentScreen;
        }
    }

   public final void paintState(Graphics graphics) {
      System.out.println("gameState=" + this.currentScreen);
      switch (this.currentScreen) {
         case 40:
            if (GameClock.timer > 0) {
               graphics.setClip(0, 0, 320, 240);
               graphics.setColor(0);
               graphics.fillRect(0, 0, 320, 240);
               GameClock.paintBanner(graphics, 89);
               DrawUtil.drawProgressBar(graphics, 15, 115, 290, 9, 0, 16777215, 16777215, this.barValue, this.world.objectSetupStep + 5);
            } else if (GameClock.timer == 0) {
               graphics.fillRect(0, 0, 320, 240);
               GameClock.paintBanner(graphics, 89);
               graphics.setClip(0, 0, 320, 240);
               GameClock.richText.draw(graphics, 10, 170, 17, 0, true);
               DrawUtil.drawProgressBar(graphics, 15, 115, 290, 9, 0, 16777215, 16777215, this.barValue, this.world.objectSetupStep + 5);
            } else if (GameClock.timer < 0) {
               this.render(graphics);
               DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.timer);
            }
            break;
         case 41:
            this.paintPlayScreen(graphics);
            break;
         case 42:
            if (GameClock.timer != 0) {
               DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.timer);
            }
            break;
         case 43:
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            GameClock.richText.draw(graphics, 10, 0, 3, 0, false);
            GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte)1, false);
            GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte)2, false);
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
               DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 0, this.panelY, 320, 64, 14733487);
               graphics.setClip(0, 0, 320, 240);
               int tileId;
               if ((tileId = GameTables.dialogueTable[this.dialogueId][this.dialogueLine][0]) >= 0 && ImageCache.images[speakerPortraits[tileId]] == null) {
                  int labelX = 10;
                  if (speakerOnRight[tileId] == 1) {
                     labelX = 210;
                  }

                  DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, labelX, this.panelY + 6 - ImageCache.images[GameClock.labelImageId].getHeight(), 100, ImageCache.images[GameClock.labelImageId].getHeight(), -1);
                  graphics.setClip(labelX, this.panelY + 6 - ImageCache.images[GameClock.labelImageId].getHeight(), 100, ImageCache.images[GameClock.labelImageId].getHeight());
                  DrawUtil.drawOutlinedText(graphics, GameText.characterNames[tileId], labelX + 50, this.panelY + 6 + 2 - ImageCache.images[GameClock.labelImageId].getHeight() / 2 - GameClock.font.getHeight() / 2, 17, 12837670, 2629905);
               }

               graphics.setClip(0, 0, 320, 240);
               if (this.game.pageIndex < GameClock.richText.getPageCount()) {
                  GameClock.richText.draw(graphics, this.panelInset + 4, this.panelY + 4, 20, this.game.pageIndex, true);
               }
            } catch (RuntimeException e) {
            }
            break;
         case 46:
            if (this.fadeLevel == 0 && this.fadeState == 2) {
               graphics.setClip(0, 0, 320, 240);
               graphics.setColor(this.fadeColor);
               graphics.fillRect(0, 0, 320, 240);
            } else {
               render(graphics);
               graphics.setClip(0, 0, 320, 240);
               this.drawMessages(graphics);
               if (this.fadeLevel != 0) {
                  DrawUtil.drawFade(graphics, 0, 0, 320, 240, this.fadeColor, this.fadeLevel);
               }

               if (GameClock.timer != 0) {
                  DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.timer);
               }
            }
            break;
         case 47:
            render(graphics);
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 0, 66, 320, 96 + (this.bonusFlag > 0 ? 33 : 0), 14733487);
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
            if (GameClock.richText.getPageCount() > 1) {
               this.game.pageIndex += 2;
               if (this.game.pageIndex > GameClock.richText.getContentHeight() + 10) {
                  this.game.pageIndex = -76;
               }

               GameClock.richText.draw(graphics, 24, 76 - this.game.pageIndex);
            } else {
               GameClock.richText.draw(graphics, 24, 76);
            }

            GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte)1, false);
            break;
         case 48:
            this.paintMenu(graphics);
            break;
         case 52:
            this.drawPanel(graphics);
            break;
         case 53:
            GameClock.paintBackground(graphics, 0, 240);
            graphics.setColor(16777215);
            graphics.drawString(GameText.statLabels[1], 54, 80, 20);
            graphics.drawString(stageLevel + "", 184, 80, 24);
            graphics.drawString(GameText.statLabels[2], 54, 106, 20);
            graphics.drawString(killCount + "", 184, 106, 24);
            graphics.drawString(GameText.statLabels[3], 54, 132, 20);
            graphics.drawString(bossKills + "", 184, 132, 24);
            GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte)1, false);
            break;
         case 54:
            this.drawRowMenu(graphics);
            break;
         case 55:
            GameClock.paintBackground(graphics, 0, 240);
            int drawX = 160 - ImageCache.images[GameClock.buttonImageId].getWidth() / 2;
            graphics.setClip(drawX, 18, ImageCache.images[GameClock.buttonImageId].getWidth(), ImageCache.images[GameClock.buttonImageId].getHeight() / 2);
            graphics.drawImage(ImageCache.images[GameClock.buttonImageId], drawX, 18, 20);
            graphics.setClip(121, 26, 78, 18);
            graphics.drawImage(ImageCache.images[GameClock.listTextImageId], 43, 26, 20);
            DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 15, 194, 80, 24, -1);
            graphics.setClip(15, 194, 80, 24);
            DrawUtil.drawOutlinedText(graphics, GameText.characterNames[0], 55, 196 + ImageCache.images[GameClock.labelImageId].getHeight() / 2 - GameClock.font.getHeight() / 2, 17, 12837670, 2629905);
            DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 2, 65, 104, 112, 14733497);
            drawX = 57 - ImageCache.images[this.imageIdC].getWidth() / 2;
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(ImageCache.images[this.imageIdC], drawX, 69, 20);
            drawX += 4;
            graphics.setClip(drawX, 72, 62, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], drawX, 72, 20);
            drawX += 33;
            DrawUtil.drawImageNumber(graphics, digitFontImage, playerIndex, drawX, 76, ImageCache.images[digitFontImage].getWidth() / 10, 0, 2, 20);
            DrawUtil.drawImageNumber(graphics, iconDigits, this.world.objects[this.world.heroIndex].hp, 16, 109, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            DrawUtil.drawImageNumber(graphics, iconDigits, mana, 16, 141, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            graphics.setClip(52, 109, 9, 10);
            graphics.drawImage(ImageCache.images[iconDigits], -38, 109, 20);
            graphics.setClip(52, 141, 9, 10);
            graphics.drawImage(ImageCache.images[iconDigits], -38, 141, 20);
            DrawUtil.drawImageNumber(graphics, iconDigits, this.world.objects[this.world.heroIndex].maxHp, 61, 109, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            DrawUtil.drawImageNumber(graphics, iconDigits, maxMana, 61, 141, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            graphics.setClip(8, 119, 88, 16);
            graphics.drawImage(ImageCache.images[this.gaugeFrameImage], 8, 119, 20);
            drawGauge(graphics, 32, 128, 61, 4, 2, this.world.objects[this.world.heroIndex].hp, this.world.objects[this.world.heroIndex].maxHp, 7471104, 14024704, -1, true);
            graphics.setClip(8, 151, 88, 16);
            graphics.drawImage(ImageCache.images[this.gaugeFrameImage], 8, 135, 20);
            drawGauge(graphics, 32, 160, 61, 4, 2, mana, maxMana, 152179, 39381, -1, true);
            DrawUtil.drawTiledPanel(graphics, GameClock.subPanelImageId, 108, 65, 208, 113, 9856827);
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 155, 78, 48, 24, -1);
            graphics.setClip(162, 81, 33, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], 162, 63, 20);
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 155, 110, 48, 24, -1);
            graphics.setClip(162, 113, 33, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], 162, 77, 20);
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 205, 78, 64, 24, -1);
            DrawUtil.drawImageNumber(graphics, iconDigits, this.world.objects[this.world.heroIndex].strength, 218, 85, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 205, 110, 64, 24, -1);
            DrawUtil.drawImageNumber(graphics, iconDigits, critChance, 223, 117, ImageCache.images[iconDigits].getWidth() / 11, 0, 3, 20);
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 120, 142, 64, 24, -1);
            graphics.setClip(127, 145, 50, 18);
            graphics.drawImage(ImageCache.images[this.imageIdA], 127, 91, 20);
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 186, 142, 118, 24, -1);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(8344125);
            graphics.fillRect(193, 157, 103, 6);
            graphics.setColor(3741202);
            graphics.fillRect(193, 158, 103, 4);
            drawGauge(graphics, 193, 158, 102, 4, 2, experience, GameTables.levelUpExperience(playerIndex), 4813824, 9032961, -1, true);
            DrawUtil.drawImageNumber(graphics, iconDigits, experience, 205, 148, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            graphics.setClip(241, 148, 9, 10);
            graphics.drawImage(ImageCache.images[iconDigits], 151, 148, 20);
            DrawUtil.drawImageNumber(graphics, iconDigits, GameTables.levelUpExperience(playerIndex), 250, 148, ImageCache.images[iconDigits].getWidth() / 11, 0, 4, 20);
            GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte)2, false);
            break;
         case 56:
            this.drawBagMenu(graphics);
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
            DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 0, 44, 320, 118, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(5846563);
            graphics.drawString(GameText.questTitles[this.selectedQuest - 1], 160, 47, 17);
            graphics.setClip(24, 66, 272, 70);
            if (GameClock.richText.getPageCount() > 1) {
               this.game.pageIndex += 2;
               if (this.game.pageIndex > GameClock.richText.getContentHeight() + 10) {
                  this.game.pageIndex = -54;
               }

               GameClock.richText.draw(graphics, 24, 76 - this.game.pageIndex);
            } else {
               GameClock.richText.draw(graphics, 24, 76);
            }

            GameClock.drawSoftKeys(graphics, 8, 259, 158, (byte)1, false);
            GameClock.drawSoftKeys(graphics, 8, 259, 158, (byte)2, false);
            break;
         case 60:
            this.drawShop(graphics);
            break;
         case 61:
            this.paintWeaponList(graphics);
            break;
         case 62:
            this.paintUpgradePreview(graphics);
            break;
         case 63:
            if (this.chapterFade != 0) {
               render(graphics);
               DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, this.chapterFade);
            } else {
               graphics.setColor(0);
               graphics.fillRect(0, 0, 320, 240);
               graphics.setClip(10, 0, 300, 220);
               if (GameClock.richText.getPageCount() > 1) {
                  this.game.pageIndex += 4;
                  if (this.game.pageIndex > GameClock.richText.getContentHeight() + 10) {
                     this.game.pageIndex = -220;
                  }

                  GameClock.richText.draw(graphics, 10, 0 - this.game.pageIndex);
               } else {
                  GameClock.richText.draw(graphics, 10, 0, 3, 0, false);
               }
            }

            GameClock.drawSoftKeys(graphics, -7, 270, 240, (byte)1, true);
      }

   }

    /**
     * Handles a key press for the current screen.
     */
    public final void handleKeyInput(int key) {
        screen: switch (currentScreen) {
            case 41:
                if (nextState == currentScreen && clearPause == 0 && GameClock.timer == 0) {
                    switch (key) {
                        case 0:
                            if (world.objects[world.heroIndex].hp > 0 && (world.objects[world.heroIndex].actionState == 2 || world.objects[world.heroIndex].actionState == 3)) {
                                nextState = 52;
                            }
                            break;
                        case 1:
                            if ((mapKind & 1) != 1 && (mapKind & 2) != 2 || world.objects[world.heroIndex].hp <= 0
                                    || world.objects[world.heroIndex].actionState != 2 && world.objects[world.heroIndex].actionState != 3 || bombCount <= 0) {
                                break;
                            }
                            bombCount--;
                            comboStep = 0;
                            setUnitOrder(world.heroIndex, (byte) 7);
                            world.objects[world.heroIndex].frameTick = -1;
                            break;
                        case 2:
                            if (world.objects[world.heroIndex].actionState != 2 && world.objects[world.heroIndex].actionState != 3 && world.objects[world.heroIndex].actionState != 4
                                    && world.objects[world.heroIndex].actionState != 7 && world.objects[world.heroIndex].actionState != 8 && world.objects[world.heroIndex].actionState != 9
                                    && world.objects[world.heroIndex].actionState != 5 && world.objects[world.heroIndex].actionState != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                heldKeys[n] = heldKeys[n - 1];
                            }
                            heldKeys[0] = 0;
                            removeDuplicates();
                            break;
                        case 3:
                            if ((mapKind & 1) != 1 && (mapKind & 2) != 2 || world.objects[world.heroIndex].hp <= 0
                                    || world.objects[world.heroIndex].actionState != 2 && world.objects[world.heroIndex].actionState != 3 || mana < GameTables.skillManaCosts[0]) {
                                break;
                            }
                            mana -= GameTables.skillManaCosts[0];
                            comboStep = 0;
                            setUnitOrder(world.heroIndex, (byte) 8);
                            world.objects[world.heroIndex].frameTick = -1;
                            break;
                        case 4:
                            if (world.objects[world.heroIndex].actionState != 2 && world.objects[world.heroIndex].actionState != 3 && world.objects[world.heroIndex].actionState != 4
                                    && world.objects[world.heroIndex].actionState != 7 && world.objects[world.heroIndex].actionState != 8 && world.objects[world.heroIndex].actionState != 9
                                    && world.objects[world.heroIndex].actionState != 5 && world.objects[world.heroIndex].actionState != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                heldKeys[n] = heldKeys[n - 1];
                            }
                            heldKeys[0] = 3;
                            removeDuplicates();
                            break;
                        case 5:
                            if (((mapKind & 1) == 1 || (mapKind & 2) == 2) && world.objects[world.heroIndex].hp > 0
                                    && (world.objects[world.heroIndex].actionState == 2 || world.objects[world.heroIndex].actionState == 3)) {
                                if (weaponMode == 0) {
                                    if (comboWindow < 1 || comboStep < comboLength) {
                                        setUnitOrder(world.heroIndex, (byte) 4);
                                        if (comboWindow > 0) {
                                            comboStep++;
                                            world.objects[world.heroIndex].setState(5 + world.objects[world.heroIndex].getFacingSide() + (comboStep - 1 << 1));
                                            spawnObject(world.heroIndex, (short) (93 + equippedWeapon), world.objects[world.heroIndex].posX,
                                                    world.objects[world.heroIndex].posY, (short) 0,
                                                    5 + world.objects[world.heroIndex].getFacingSide() + (comboStep - 1 << 1) + 6 * ((weaponLevels[equippedWeapon] - 1) / 3));
                                            pendingLunge = true;
                                        } else {
                                            comboStep = 1;
                                            comboWindow = 0;
                                            spawnObject(world.heroIndex, (short) (93 + equippedWeapon), world.objects[world.heroIndex].posX,
                                                    world.objects[world.heroIndex].posY, (short) 0,
                                                    5 + world.objects[world.heroIndex].getFacingSide() + 6 * ((weaponLevels[equippedWeapon] - 1) / 3));
                                        }
                                        world.objects[world.heroIndex].frameTick = -1;
                                    }
                                } else {
                                    if (weaponMode == 1) {
                                        for (int n = 3; n > 0; n--) {
                                            heldKeys[n] = heldKeys[n - 1];
                                        }
                                        heldKeys[0] = 4;
                                        removeDuplicates();
                                    } else if (weaponMode == 2) {
                                        spawnObject(world.heroIndex, (short) 92, world.objects[world.heroIndex].posX, world.objects[world.heroIndex].posY,
                                                (short) (world.objects[world.heroIndex].special8Interval * 5), (world.objects[world.heroIndex].getFacingSide() << 1) + 1);
                                        secondAmmo--;
                                    }
                                    setUnitOrder(world.heroIndex, (byte) 4);
                                }
                            }
                            actionKeyPressed = true;
                            break;
                        case 6:
                            if (world.objects[world.heroIndex].actionState != 2 && world.objects[world.heroIndex].actionState != 3 && world.objects[world.heroIndex].actionState != 4
                                    && world.objects[world.heroIndex].actionState != 7 && world.objects[world.heroIndex].actionState != 8 && world.objects[world.heroIndex].actionState != 9
                                    && world.objects[world.heroIndex].actionState != 5 && world.objects[world.heroIndex].actionState != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                heldKeys[n] = heldKeys[n - 1];
                            }
                            heldKeys[0] = 1;
                            removeDuplicates();
                            break;
                        case 7:
                            if ((mapKind & 1) != 1 && (mapKind & 2) != 2 || world.objects[world.heroIndex].hp <= 0
                                    || world.objects[world.heroIndex].actionState != 2 && world.objects[world.heroIndex].actionState != 3 || mana < GameTables.skillManaCosts[1]) {
                                break;
                            }
                            mana -= GameTables.skillManaCosts[1];
                            if (ultimateStage == 0) {
                                ultimateStage = 1;
                                specialSlot = -1;
                                ultimateShots = -1;
                            }
                            break;
                        case 8:
                            if (world.objects[world.heroIndex].actionState != 2 && world.objects[world.heroIndex].actionState != 3 && world.objects[world.heroIndex].actionState != 4
                                    && world.objects[world.heroIndex].actionState != 7 && world.objects[world.heroIndex].actionState != 8 && world.objects[world.heroIndex].actionState != 9
                                    && world.objects[world.heroIndex].actionState != 5 && world.objects[world.heroIndex].actionState != 10) {
                                break;
                            }
                            for (int n = 3; n > 0; n--) {
                                heldKeys[n] = heldKeys[n - 1];
                            }
                            heldKeys[0] = 2;
                            removeDuplicates();
                            break;
                        case 10:
                            if (world.objects[world.heroIndex].hp > 0) {
                                for (int n = 0; n < heldKeys.length; n++) {
                                    heldKeys[n] = -1;
                                }
                                GameClock.nextState = -6;
                            }
                            break;
                        case 11:
                            if (world.objects[world.heroIndex].hp > 0 && world.objects[world.heroIndex].actionState != 9) {
                                nextState = 54;
                                for (int n = 0; n < heldKeys.length; n++) {
                                    heldKeys[n] = -1;
                                }
                            }
                            break;
                        case 35:
                            bufferIndex = 0;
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
                        game.menuIndex = 0;
                        GameClock.inGame = false;
                        GameClock.nextState = -6;
                        break;
                    default:
                        break;
                }
                break;
            case 45:
                switch (key) {
                    case 5:
                        game.pageIndex++;
                        break;
                    case 10:
                        finishDialogue();
                        break;
                    default:
                        break;
                }
                break;
            case 47:
                switch (key) {
                    case 4:
                    case 6:
                        if (bonusFlag == 1) {
                            bonusFlag = 2;
                            break;
                        }
                        if (bonusFlag == 2) {
                            bonusFlag = 1;
                        }
                        break;
                    case 5:
                    case 10:
                        if (earlierState == 46) {
                            nextState = 46;
                        } else if (shopAfterPrompt) {
                            nextState = 58;
                        } else {
                            nextState = 41;
                        }
                        if (bonusFlag == 1) {
                            if (bonusPhase == 1) {
                                world.objects[pendingSlot].setState(2);
                                spawnObject(pendingSlot, world.objects[pendingSlot].energy, world.objects[pendingSlot].posX, world.objects[pendingSlot].posY + 10,
                                        world.objects[pendingSlot].branch, 0);
                                break;
                            }
                            if (bonusPhase == 2) {
                                GameClock.recordStore.saveRecord(2, game.buildSaveData());
                                GameClock.settingsRecord[2] = 1;
                                GameClock.recordStore.saveRecord(1, GameClock.settingsRecord);
                                GameClock.saveFlag = true;
                                if (nextState == 41) {
                                    showMessage("\u4fdd\u5b58\u6210\u529f");
                                }
                                break;
                            }
                            if (bonusPhase == 4) {
                                showMessage(new StringBuffer("\u83b7\u5f97\u91d1\u5e01\uff1a").append(bonusValue).toString());
                                gold += bonusValue;
                                bonusValue = 0;
                                clearLoot();
                            }
                            break;
                        }
                        if (bonusPhase == 1) {
                            world.objects[pendingSlot].trigger.contactState = 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 48:
                if (GameClock.timer == 0) {
                    switch (key) {
                        case 2:
                            if (npcMenuKind == 0) {
                                choiceIndex = (choiceIndex + (choiceList[0] - 1)) % choiceList[0];
                                if (choiceIndex > 0) {
                                    selectedQuest = choiceList[choiceIndex];
                                    break screen;
                                }
                                selectedQuest = -1;
                                break screen;
                            }
                            if (npcMenuKind == 1) {
                                choiceIndex = (choiceIndex + (choiceList[0] - 2)) % (choiceList[0] - 1);
                                if (choiceIndex == choiceList[0] - 1) {
                                    selectedQuest = -1;
                                } else {
                                    selectedQuest = choiceList[choiceIndex + 1];
                                }
                            }
                            break screen;
                        case 5:
                        case 10:
                            if (npcMenuKind == 0 && choiceIndex == 0) {
                                dialogueId = GameTables.getNpcDialogue(loadedMapId, npcId);
                                dialogueScriptSlot = -1;
                                nextState = 45;
                                stateAfterDialogue = 41;
                                break screen;
                            }
                            if (npcMenuKind == 1 && choiceIndex == choiceList[0] - 1) {
                                break;
                            }
                            if (selectedQuest >= 54) {
                                enterState(selectedQuest);
                                break screen;
                            }
                            if (TechTree.quests[selectedQuest].status == 1) {
                                if (TechTree.quests[selectedQuest].acceptDialogue >= 0) {
                                    dialogueId = TechTree.quests[selectedQuest].acceptDialogue;
                                    dialogueScriptSlot = -1;
                                    nextState = 45;
                                    stateAfterDialogue = 59;
                                    break screen;
                                }
                                nextState = 59;
                                break screen;
                            }
                            if (TechTree.quests[selectedQuest].status == 2 && TechTree.canHandIn(selectedQuest) || TechTree.quests[selectedQuest].status == 3) {
                                completeQuest(selectedQuest);
                                if (TechTree.quests[selectedQuest].completeDialogue >= 0) {
                                    dialogueId = TechTree.quests[selectedQuest].completeDialogue;
                                    dialogueScriptSlot = -1;
                                    nextState = 45;
                                    stateAfterDialogue = 41;
                                } else if (!selectDialogue(selectedQuest)) {
                                    break;
                                }
                            }
                            break screen;
                        case 8:
                            if (npcMenuKind == 0) {
                                choiceIndex = (choiceIndex + 1) % choiceList[0];
                                if (choiceIndex > 0) {
                                    selectedQuest = choiceList[choiceIndex];
                                    break screen;
                                }
                                selectedQuest = -1;
                                break screen;
                            }
                            if (npcMenuKind == 1) {
                                choiceIndex = (choiceIndex + 1) % (choiceList[0] - 1);
                                if (choiceIndex == choiceList[0] - 1) {
                                    selectedQuest = -1;
                                } else {
                                    selectedQuest = choiceList[choiceIndex + 1];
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
                        nextState = earlierState;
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
                        GameClock.recordStore.saveRecord(2, game.buildSaveData());
                        GameClock.settingsRecord[2] = 1;
                        GameClock.recordStore.saveRecord(1, GameClock.settingsRecord);
                        GameClock.saveFlag = true;
                        int total = stageLevel * 100 + killCount + bossKills * 5;
                        GameClock.platform.submitScore(0, total);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 54:
                switch (key) {
                    case 2:
                        selectedRow--;
                        if (selectedRow < 0) {
                            selectedRow = (byte) (GameText.menuRows.length - 1);
                        }
                        break;
                    case 5:
                    case 10:
                        switch (selectedRow) {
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
                        selectedRow++;
                        if (selectedRow > GameText.menuRows.length - 1) {
                            selectedRow = 0;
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
                        ImageCache.releaseImageAt(imageIdA);
                        imageIdA = -1;
                        ImageCache.releaseImageAt(gaugeFrameImage);
                        gaugeFrameImage = -1;
                        ImageCache.releaseImageAt(imageIdC);
                        imageIdC = -1;
                        ImageCache.flushUnloads();
                        break;
                    default:
                        break;
                }
                break;
            case 56:
                switch (key) {
                    case 2:
                    case 8:
                        switch (selectedOption) {
                            case 0:
                                GameClock.textList.moveCursor(key);
                                if (selectedTab == 0) {
                                    int[] stats = GameTables.computeStats(GameClock.textList.items[GameClock.textList.index].itemId, weaponLevels[GameClock.textList.items[GameClock.textList.index].itemId]);
                                    GameClock.richText.setField(0, new StringBuffer().append(stats[0]).toString());
                                    GameClock.richText.setField(1, new StringBuffer().append(stats[1]).toString());
                                    GameClock.richText.setField(2, new StringBuffer().append(stats[2]).toString());
                                    GameClock.richText.setField(3, new StringBuffer().append(stats[3]).toString());
                                    switch (GameClock.textList.items[GameClock.textList.index].itemId) {
                                        case 0:
                                        case 2:
                                        case 4:
                                            GameClock.richText.setField(4, new StringBuffer().append(stats[4] / 10).append("%").toString());
                                            break;
                                        case 1:
                                        case 3:
                                            GameClock.richText.setField(4, new StringBuffer().append(stats[4] / 15).toString());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                fillListBox(GameText.itemDescriptions, 80);
                                break;
                            case 1:
                                selectedOption = 2;
                                break;
                            case 2:
                                selectedOption = 1;
                                break;
                            case 4:
                                selectedOption = 5;
                                break;
                            case 5:
                                selectedOption = 4;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        if (selectedOption == 0 && selectedTab > 0) {
                            selectedTab--;
                            buildItemList();
                            fillListBox(GameText.itemDescriptions, 80);
                        }
                        break;
                    case 5:
                    case 10:
                        if (GameClock.textList.size > 0) {
                            switch (selectedOption) {
                                case 0:
                                    if (selectedTab == 0) {
                                        selectedOption = 1;
                                        break;
                                    }
                                    if (selectedTab == 1) {
                                        selectedOption = 4;
                                        if (GameClock.textList.items[GameClock.textList.index].itemId == 7 && challengeMode) {
                                            selectedOption = 0;
                                        }
                                    }
                                    break;
                                case 1:
                                    if (GameClock.textList.items[GameClock.textList.index].itemId == 4 && facing == 0) {
                                        GameClock.pendingAction = 6;
                                        GameClock.platform.startPayment(GameClock.pendingAction, game);
                                        break;
                                    }
                                    equippedWeapon = (byte) GameClock.textList.items[GameClock.textList.index].itemId;
                                    selectedOption = 3;
                                    break;
                                case 2:
                                case 5:
                                    selectedOption = 0;
                                    break;
                                case 3:
                                case 6:
                                    buildItemList();
                                    fillListBox(GameText.itemDescriptions, 80);
                                    selectedOption = 0;
                                    GameTables.applyTypeRules(world.objects[world.heroIndex]);
                                    break;
                                case 4:
                                    switch (GameClock.textList.items[GameClock.textList.index].itemId) {
                                        case 5:
                                            world.objects[world.heroIndex].hp += world.objects[world.heroIndex].maxHp / 2;
                                            if (world.objects[world.heroIndex].hp > world.objects[world.heroIndex].maxHp) {
                                                world.objects[world.heroIndex].hp = world.objects[world.heroIndex].maxHp;
                                            }
                                            break;
                                        case 6:
                                            if ((mana += maxMana / 2) > maxMana) {
                                                mana = maxMana;
                                            }
                                            break;
                                        case 7:
                                            unloadBagImages();
                                            mapId = Constants.areaTable[0][0];
                                            entryPointId = -2;
                                            nextState = 40;
                                            game.levelIndex = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    GameState.items[GameClock.textList.items[GameClock.textList.index].itemId].count--;
                                    selectedOption = 6;
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 6:
                        if (selectedOption == 0 && selectedTab < itemGroups.length - 1) {
                            selectedTab++;
                            buildItemList();
                            fillListBox(GameText.itemDescriptions, 80);
                        }
                        break;
                    case 11:
                        nextState = 54;
                        unloadBagImages();
                        break;
                    default:
                        break;
                }
                break;
            case 57:
                switch (key) {
                    case 2:
                    case 8:
                        GameClock.textList.moveCursor(key);
                        fillListBox(GameText.questDescriptions, 110);
                        break;
                    case 11:
                        nextState = 54;
                        ImageCache.releaseImageAt(menuTitleImage);
                        menuTitleImage = -1;
                        ImageCache.flushUnloads();
                        break;
                    default:
                        break;
                }
                break;
            case 58:
                // the world map accepts input only once its fade-in is done
                if (mapReveal >= 10) {
                    switch (key) {
                        case 2: {
                            int target;
                            if ((target = firstDigitAtMost(Constants.areaNeighbors[game.levelIndex][0], game.maxIndex)) > -1) {
                                game.levelIndex = (byte) target;
                            }
                            break;
                        }
                        case 4: {
                            int target;
                            if ((target = firstDigitAtMost(Constants.areaNeighbors[game.levelIndex][3], game.maxIndex)) > -1) {
                                game.levelIndex = (byte) target;
                            }
                            break;
                        }
                        case 5:
                        case 10:
                            if (!GameClock.platform.checkResult(0) && game.levelIndex > 1) {
                                GameClock.pendingAction = 0;
                                GameClock.platform.startPayment(GameClock.pendingAction, game);
                                break;
                            }
                            stageLevel = game.levelIndex;
                            mapId = Constants.areaTable[game.levelIndex][0];
                            entryPointId = -2;
                            nextState = 40;
                            ImageCache.releaseImageAt(areaMarkerImage);
                            areaMarkerImage = -1;
                            ImageCache.releaseImageAt(worldMapImage);
                            worldMapImage = -1;
                            ImageCache.flushUnloads();
                            break;
                        case 6: {
                            int target;
                            if ((target = firstDigitAtMost(Constants.areaNeighbors[game.levelIndex][1], game.maxIndex)) > -1) {
                                game.levelIndex = (byte) target;
                            }
                            break;
                        }
                        case 8: {
                            int target;
                            if ((target = firstDigitAtMost(Constants.areaNeighbors[game.levelIndex][2], game.maxIndex)) > -1) {
                                game.levelIndex = (byte) target;
                            }
                            break;
                        }
                        case 11:
                            GameClock.nextState = -6;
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
                        acceptQuest(selectedQuest);
                        if (TechTree.quests[53].status == 2) {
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
                        if (listCursor == 0) {
                            GameClock.textList.moveCursor(key);
                            fillListBox(GameText.itemDescriptions, 20);
                            break;
                        }
                        if (listCursor > 0) {
                            if (key == 8) {
                                listCursor -= 10;
                                if (listCursor < 1) {
                                    listCursor = 1;
                                }
                            } else {
                                listCursor += 10;
                                if (GameClock.textList.items[GameClock.textList.index].itemId == 28) {
                                    if (listCursor > 99 - bombCount) {
                                        listCursor = (byte) (99 - bombCount);
                                    }
                                } else if (GameClock.textList.items[GameClock.textList.index].itemId != 29 && GameClock.textList.items[GameClock.textList.index].itemId != 30) {
                                    if (listCursor > 99 - GameState.items[GameClock.textList.items[GameClock.textList.index].itemId].count) {
                                        listCursor = (byte) (99 - GameState.items[GameClock.textList.items[GameClock.textList.index].itemId].count);
                                    }
                                } else {
                                    listCursor = 1;
                                }
                            }
                        }
                        break;
                    case 4:
                        if (listCursor > 0) {
                            if (listCursor > 1) {
                                listCursor--;
                            }
                            cooldowns[0] = 3;
                        }
                        break;
                    case 5:
                    case 10:
                        if (listCursor == 0) {
                            if (GameClock.textList.items[GameClock.textList.index].itemId == 28) {
                                if (bombCount >= 99) {
                                    listCursor = -1;
                                    break;
                                }
                                listCursor = 1;
                                break;
                            }
                            if (GameClock.textList.items[GameClock.textList.index].itemId == 30) {
                                if (timeLimit > 30) {
                                    listCursor = -1;
                                    break;
                                }
                                listCursor = 1;
                                break;
                            }
                            if (GameState.items[GameClock.textList.items[GameClock.textList.index].itemId].count >= 99) {
                                listCursor = -1;
                                break;
                            }
                            listCursor = 1;
                            break;
                        }
                        if (listCursor > 0) {
                            if (gold >= prices[GameClock.textList.index] * listCursor) {
                                gold -= prices[GameClock.textList.index] * listCursor;
                                if (GameClock.textList.items[GameClock.textList.index].itemId == 28) {
                                    bombCount += listCursor;
                                } else if (GameClock.textList.items[GameClock.textList.index].itemId == 30) {
                                    timeLimit = 60;
                                } else {
                                    GameState.items[GameClock.textList.items[GameClock.textList.index].itemId].count += listCursor;
                                }
                                listCursor = 0;
                                break;
                            }
                            listCursor = -2;
                            break;
                        }
                        if (listCursor == -1) {
                            listCursor = 0;
                            break;
                        }
                        if (listCursor == -2) {
                            GameClock.pendingAction = 1;
                            GameClock.platform.startPayment(GameClock.pendingAction, game);
                            listCursor = 0;
                        }
                        break;
                    case 6:
                        if (listCursor > 0) {
                            if (GameClock.textList.items[GameClock.textList.index].itemId == 28) {
                                if (listCursor < 99 - bombCount) {
                                    listCursor++;
                                }
                            } else if (GameClock.textList.items[GameClock.textList.index].itemId != 29 && GameClock.textList.items[GameClock.textList.index].itemId != 30) {
                                if (listCursor < 99 - GameState.items[GameClock.textList.items[GameClock.textList.index].itemId].count) {
                                    listCursor++;
                                }
                            } else {
                                listCursor = 1;
                            }
                            cooldowns[1] = 3;
                        }
                        break;
                    case 11:
                        if (listCursor == 0) {
                            nextState = 41;
                            ImageCache.releaseImageAt(itemIcons);
                            itemIcons = -1;
                            ImageCache.releaseImageAt(bgImage);
                            bgImage = -1;
                            ImageCache.flushUnloads();
                            break;
                        }
                        if (listCursor > 0) {
                            listCursor = 0;
                            break;
                        }
                        if (listCursor == -1) {
                            listCursor = 0;
                            break;
                        }
                        if (listCursor == -2) {
                            GameClock.pendingAction = 1;
                            GameClock.platform.startPayment(GameClock.pendingAction, game);
                            listCursor = 0;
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
                        GameClock.textList.moveCursor(key);
                        int[] stats = GameTables.computeStats(GameClock.textList.items[GameClock.textList.index].itemId, weaponLevels[GameClock.textList.items[GameClock.textList.index].itemId]);
                        GameClock.richText.setField(0, new StringBuffer().append(stats[0]).toString());
                        GameClock.richText.setField(1, new StringBuffer().append(stats[1]).toString());
                        GameClock.richText.setField(2, new StringBuffer().append(stats[2]).toString());
                        GameClock.richText.setField(3, new StringBuffer().append(stats[3]).toString());
                        switch (GameClock.textList.items[GameClock.textList.index].itemId) {
                            case 0:
                            case 2:
                            case 4:
                                GameClock.richText.setField(4, new StringBuffer().append(stats[4] / 10).append("%").toString());
                                break;
                            case 1:
                            case 3:
                                GameClock.richText.setField(4, new StringBuffer().append(stats[4] / 15).toString());
                                break;
                            default:
                                break;
                        }
                        fillListBox(GameText.itemDescriptions, 80);
                        break;
                    }
                    case 5:
                    case 10:
                        nextState = 62;
                        upgradeIndex = (byte) GameClock.textList.items[GameClock.textList.index].itemId;
                        break;
                    case 11:
                        nextState = 41;
                        ImageCache.releaseImageAt(itemIcons);
                        itemIcons = -1;
                        ImageCache.releaseImageAt(bgImage);
                        bgImage = -1;
                        ImageCache.flushUnloads();
                        break;
                    default:
                        break;
                }
                break;
            case 62:
                handleUpgradeKey(key);
                break;
            case 63:
                if (chapterFade == 0) {
                    switch (key) {
                        case 5:
                        case 10:
                            chapterFade = 1;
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
            GameClock.nextState = nextState;
            nextState = currentScreen;
        }
    }

	public final void handleKeyRelease(int itemCode) {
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
				for (index = 0; index < 4 && heldKeys[index] != slotCode; ++index) {
					;
				}
				while (index < 3) {
					heldKeys[index] = heldKeys[index + 1];
					++index;
				}
				heldKeys[3] = -1;
				return;
			}
		} else if (currentScreen == 62) {
			scrollDirection = 0;
		}
	}

	// Advances the staged skill sequence by one frame; ultimateStage holds the current stage.
	private void stepSequence() {
		if (ultimateStage > 0) {
			switch (ultimateStage) {
			case 1:
				flashFrame = 0;
				flashLength = 40;
				flashColors[0] = 0;
				flashColors[1] = 0;
				addActorEffect(world.heroIndex, (short) 98,
						1 + world.objects[world.heroIndex].getFacingSide());
				setUnitOrder(world.heroIndex, (byte) 9);
				ultimateStage++;
				return;
			case 2:
				if (world.actorEffects[specialSlot].state != 0
						&& world.actorEffects[specialSlot].kind == 98) {
					break;
				}
				ultimateStage++;
				specialSlot = -1;
				ultimateShots = -1;
				return;
			case 3:
				addActorEffect(world.heroIndex, (short) 98, 3);
				addActorEffect(world.heroIndex, (short) 98, 4);
				ultimateStage++;
				return;
			case 4:
				int offScreen = 1;
				if (world.actorEffects[specialSlot].posX < world.camera.viewX + 320 + 50) {
					world.actorEffects[specialSlot].posX += 30;
					world.actorEffects[specialSlot].posY -= 20;
					offScreen = 0;
				}
				if (world.actorEffects[ultimateShots].posX > world.camera.viewX - 50) {
					world.actorEffects[ultimateShots].posX -= 30;
					world.actorEffects[ultimateShots].posY -= 20;
					offScreen = 0;
				}
				if (offScreen != 0) {
					ultimateStage++;
					specialSlot = -1;
					switch (equippedWeapon) {
					case 0:
						ultimateShots = 15;
						break;
					case 1:
						ultimateShots = 18;
						break;
					case 2:
						ultimateShots = 22;
						break;
					case 3:
						ultimateShots = (byte) (25 + (weaponLevels[equippedWeapon] << 1));
						break;
					case 4:
						ultimateShots = 25;
						break;
					}
					flashFrame = -2;
					spawnObject(
							world.heroIndex,
							(short) (85 + equippedWeapon),
							world.objects[world.heroIndex].posX,
							world.objects[world.heroIndex].posY,
							(short) (world.objects[world.heroIndex].special9Attack >= 7000 ? world.objects[world.heroIndex].special9Attack - 3000
									: world.objects[world.heroIndex].special9Attack),
							equippedWeapon != 2 && equippedWeapon != 0 ? 1 : (world.objects[world.heroIndex]
									.getFacingSide() << 1) + 1);
					shakeTimer = 1000;
					return;
				}
				break;
			case 5:
				if (ultimateShots > 0) {
					if (equippedWeapon == 0) {
						if (GameClock.animTick % 2 == 0) {
							int offset = DrawUtil.randomBelow(240) - 120;
							spawnObject(
									world.heroIndex,
									(short) (85 + equippedWeapon),
									world.objects[world.heroIndex].posX + offset,
									world.objects[world.heroIndex].posY
											+ DrawUtil.randomBelow(200) - 100,
									(short) (world.objects[world.heroIndex].special9Attack >= 7000 ? world.objects[world.heroIndex].special9Attack - 3000
											: world.objects[world.heroIndex].special9Attack),
									offset > 0 ? 3 : 1);
						}
					} else {
						spawnObject(
								world.heroIndex,
								(short) (85 + equippedWeapon),
								world.objects[world.heroIndex].posX
										+ DrawUtil.randomBelow(240) - 120,
								world.objects[world.heroIndex].posY
										+ DrawUtil.randomBelow(200) - 100,
								(short) (world.objects[world.heroIndex].special9Attack >= 7000 ? world.objects[world.heroIndex].special9Attack - 3000
										: world.objects[world.heroIndex].special9Attack),
								equippedWeapon == 2 ? (world.objects[world.heroIndex]
										.getFacingSide() << 1) + 1 : 1);
					}
					ultimateShots--;
					return;
				} else {
					ultimateStage++;
					return;
				}
			case 6:
				if (world.objects[specialSlot].actionState != 0
						&& world.objects[specialSlot].typeId == 85 + equippedWeapon) {
					break;
				}
				ultimateStage++;
				specialSlot = -1;
				ultimateShots = -1;
				shakeTimer = 0;
				return;
			case 7:
				addActorEffect(world.heroIndex, (short) 98,
						5 + world.objects[world.heroIndex].getFacingSide());
				ultimateStage++;
				return;
			case 8:
				if (world.actorEffects[specialSlot].state != 0
						&& world.actorEffects[specialSlot].kind == 98) {
					break;
				}
				ultimateStage = 0;
				specialSlot = -1;
				ultimateShots = -1;
				lastDamageSum = specialDamage;
				specialDamage = 0;
				damageSumTick = 1;
				if (weaponEffects[0] > 0) {
					world.objects[world.heroIndex].hp += lastDamageSum
							* weaponEffects[0] / 1000;
					showMessage(new StringBuffer("恢复生命：").append(
							lastDamageSum * weaponEffects[0] / 1000).toString());
					if (world.objects[world.heroIndex].hp > world.objects[world.heroIndex].maxHp) {
						world.objects[world.heroIndex].hp = world.objects[world.heroIndex].maxHp;
					}
				}
			default:
				return;
			}
		}
	}

	public final void paintPlayScreen(Graphics graphics) {
		if (nextState != 41) {
			return;
		}
		render(graphics);
		if (clearPause > 0) {
			return;
		}
		if (nextState == 41) {
			drawMessages(graphics);
		}
		if (GameClock.timer != 0) {
			DrawUtil.drawFade(graphics, 0, 0, 320, 240, 0, GameClock.timer);
		}
		graphics.setClip(0, 228, 12, 12);
		graphics.drawImage(borderImage, -78, 228, 20);
		graphics.setClip(308, 228, 12, 12);
		graphics.drawImage(borderImage, 230, 228, 20);
		graphics.setClip(0, 0, 320, 240);
	}

	private static void removeDuplicates() {
		for (int i1 = 3; i1 > 0; i1--) {
			if (heldKeys[i1] == heldKeys[0]) {
				for (int i2 = i1; i2 < 3; i2++) {
					heldKeys[i2] = heldKeys[i2 + 1];
				}
				heldKeys[3] = -1;
			}
		}
	}

	private void finishDialogue() {
		boolean keep = true;
		if (earlierState != 46 && earlierState != 41) {
			if (earlierState == 48 || earlierState == -1) {
				keep = false;
				if (choiceIndex != 0
						&& TechTree.quests[selectedQuest].status >= 3
						&& TechTree.quests[selectedQuest].kind == 4) {
					celebrationTimer = 50;
				}
				if (stateAfterDialogue == 41) {
					if (!selectDialogue(selectedQuest)) {
						nextState = 41;
					}
				} else {
					nextState = stateAfterDialogue;
				}
			}
		} else {
			if (dialogueScriptSlot > -1 && dialogueScriptSlot < 20) {
				ScriptScheduler.takeScript(dialogueScriptSlot);
			}
			nextState = earlierState;
		}
		if (keep && npcId > 0) {
			openNpcMenu(npcId, actorIndex);
		}
		if (dialogueId == 80) {
			TechTree.flags[12] = 1;
			TechTree.flags[11] = 1;
			acceptQuest(48);
			mapId = 31;
			entryPointId = -2;
			nextState = 40;
			resetState(false);
			stageLevel = 5;
			game.levelIndex = 5;
		}
		int i2 = 0;
		while (i2 < speakerPortraits.length) {
			if (speakerPortraits[i2] != -1) {
				ImageCache.releaseImageAt(speakerPortraits[i2]);
				speakerPortraits[i2] = -1;
			}
			i2++;
		}
	 if  (world.objects[swingSlot].typeId >= 93
                        && world.objects[swingSlot].typeId <= 97
                        && world.objects[swingSlot].actionState != 0) {
                        world.objects[swingSlot].actionState = 0;
                    }
	   ImageCache.flushUnloads();
	}

	// Per-frame update: fades, screen shake, skill sequence, scripts, bullets and unit movement.
	private void updateCutscene() {
		GameClock.playMusic((byte) 1);
		if (GameClock.timer > 0) {
			if (--GameClock.timer == 1) {
				nextState = returnScreen;
			}
			return;
		} else if (GameClock.timer < 0) {
			GameClock.timer++;
			return;
		}
		if (flashFrame > -1
				&& flashLength == 31
				&& GameClock.animTick % 2 == 0) {
			return;
		}
		if (shakeTimer > 0) {
			if (--shakeTimer > 0) {
				shakeOffset = GameClock.animTick % 4 - 2;
				if (shakeOffset == -2) {
					shakeOffset = 0;
				}
				shakeOffset <<= 1;
			} else {
				shakeOffset = 0;
			}
		}
		try {
			stepSequence();
		} catch (Exception e1) {
			ultimateStage = 0;
		}
		ScriptScheduler.runScripts();
		collectVisibleObjects();
		updateObjects();
		if (cutscene) {
			int i1 = activeCount - 1;
			while (i1 >= 0) {
				int i2 = activeIndices[i1];
				if (world.objects[i2].actionState != 0) {
					fireAttacks(i2);
				}
				i1--;
			}
		}
		int i1 = activeCount - 1;
		while (i1 >= 0) {
			int unit = activeIndices[i1];
			if (world.objects[unit].actionState == 3
					&& world.objects[unit].waypoint > -1
					&& !moveTowards(unit,
							world.waypoints[world.objects[unit].waypoint].posX,
							world.waypoints[world.objects[unit].waypoint].posY,
							world.objects[unit].moveSpeed, true)) {
				if (matchesType(world.waypoints[world.objects[unit].waypoint].condition, 1)) {
					handleEvent(world.waypoints[world.objects[unit].waypoint],
							findEntityIndex(world.waypoints[world.objects[unit].waypoint],
									unit, -1), -1);
				}
				world.objects[unit].waypoint = world.waypoints[world.objects[unit].waypoint].nextId;
			}
			i1--;
		}
		world.camera.updateCamera();
	}

	private static void clearLoot() {
		for (int i1 = 0; i1 < itemGroups[3].length; i1++) {
			if (GameState.items[itemGroups[3][i1]].count > 0) {
				GameState.items[itemGroups[3][i1]].count = 0;
			}
		}
	}

	private void buildMenu() {
		choiceIndex = 0;
		listX = 16;
		choiceList = GameTables.listNpcQuests(loadedMapId, npcId);
		labels = new String[1];
		widthBuf = new int[1];
		widthBuf[0] = 64;
		GameClock.textList.init(widthBuf[0],
				(choiceList[0] + 1) * GameClock.lineHeight,
				GameClock.font, widthBuf[0], GameClock.lineHeight, 0, widthBuf);
		if (world.objects[actorIndex].typeId >= 26 && world.objects[actorIndex].typeId <= 33) {
			npcMenuKind = 0;
			selectedQuest = -1;
			labels[0] = "对话";
			GameClock.textList.addItems(0, labels);
		} else {
			npcMenuKind = 1;
			selectedQuest = choiceList[choiceIndex + 1];
		}
		for (int i1 = 1; i1 < choiceList[0]; i1++) {
			labels[0] = GameText.questTitles[choiceList[i1] - 1];
			if ((TechTree.quests[choiceList[i1]].status == 2 && TechTree
					.canHandIn(choiceList[i1]))
					|| TechTree.quests[choiceList[i1]].status == 3) {
				labels[0] = new StringBuffer(String.valueOf(labels[0])).append(
						"(完成)").toString();
			}
			GameClock.textList.addItems(0, labels);
		}
	}

	private void paintMenu(Graphics graphics) {
		render(graphics);
		DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId,
				listX - 4, 48 + GameClock.lineHeight - 8, GameClock.textList.width + 16,
				GameClock.textList.size * GameClock.lineHeight + 16, -1);
		graphics.setClip(0, 0, 320, 240);
		graphics.setFont(GameClock.font);
		graphics.setColor(14420552);
		graphics.fillRect(listX + 2, 48 + GameClock.lineHeight
				* (choiceIndex + 1) + 1, GameClock.textList.width + 2,
				GameClock.lineHeight - 4);
		boolean selected = false;
		for (int i1 = 0; i1 < GameClock.textList.size; i1++) {
			if (i1 == choiceIndex) {
				graphics.setColor(16777215);
				selected = true;
			} else {
				graphics.setColor(10979448);
				selected = false;
			}
			TextList.drawItem(graphics, GameClock.textList.items[i1].values[0],
					listX + 4, 48 + GameClock.lineHeight * (i1 + 1),
					widthBuf[0], GameClock.lineHeight, 17, selected);
		}
	}

	private void refreshWeaponList() {
		listCursor = 0;
		String[] texts = new String[1];
		int[] columnWidths = new int[1];
		columnWidths[0] = 212;
		GameClock.textList.init(260, 160,
				GameClock.font, 260, GameClock.lineHeight + 6, 0,
				columnWidths);
		if (earlierState != 62) {
			for (int i1 = 0; i1 < itemGroups[0].length; ++i1) {
				if (GameState.items[itemGroups[0][i1]].count > 0) {
					texts[0] = new StringBuffer(String.valueOf(GameText.itemNames[itemGroups[0][i1]])).append(" LV").append(weaponLevels[itemGroups[0][i1]]).toString();
					GameClock.textList.addItems(itemGroups[0][i1], texts);
				}
			}
			itemIcons = ImageCache.acquireImage("x0");
			bgImage = ImageCache.acquireImage("BG_3");
			GameClock.imageCache.loadPending();
		}
		int[] stats = GameTables.computeStats(GameClock.textList.items[GameClock.textList.index].itemId, weaponLevels[GameClock.textList.items[GameClock.textList.index].itemId]);
		GameClock.richText.setField(0, new StringBuffer().append(stats[0]).toString());
		GameClock.richText.setField(1, new StringBuffer().append(stats[1]).toString());
		GameClock.richText.setField(2, new StringBuffer().append(stats[2]).toString());
		GameClock.richText.setField(3, new StringBuffer().append(stats[3]).toString());
		switch (GameClock.textList.items[GameClock.textList.index].itemId) {
		case 0:
		case 2:
		case 4:
			GameClock.richText.setField(4, new StringBuffer().append(stats[4] / 10).append("%").toString());
			break;
		case 1:
		case 3:
			GameClock.richText.setField(4,
					new StringBuffer().append(stats[4] / 15).toString());
			break;
		}
		fillListBox(GameText.itemDescriptions, 80);
	}

	private void paintWeaponList(Graphics graphics) {
		render(graphics);
		graphics.setClip(0, 0, 320, 240);
		for (int i1 = 0; i1 < 320 / ImageCache.images[bgImage].getHeight() + 1; i1++) {
			graphics.drawImage(ImageCache.images[bgImage], 0,
					ImageCache.images[bgImage].getHeight() * i1, 20);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 16, 24,
				288, 180, 14733487);
		DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 107, 4, 106,
				24, -1);
		graphics.setClip(0, 0, 320, 240);
		DrawUtil.drawOutlinedText(graphics,
				GameText.weaponRefineMessages[0], 160, 18 - GameClock.font
						.getHeight() / 2, 17, 12575270, 2760976);
		int min = Math.min(GameClock.textList.size,
				GameClock.textList.top + GameClock.textList.visibleRows);
		for (int i1 = GameClock.textList.top; i1 < min; i1++) {
			boolean selected = i1 == GameClock.textList.index;
			int rowY = 34 + GameClock.textList.rowHeight
					* (i1 - GameClock.textList.top);
			graphics.setClip(0, 0, 320, 240);
			if (selected) {
				graphics.setColor(3812369);
				graphics.fillRoundRect(25, rowY + GameClock.textOffset - 1,
						GameClock.textList.width + 2, GameClock.textList.rowHeight + 2, 10, 10);
			} else {
				graphics.setColor(6905418);
				graphics.fillRoundRect(25, rowY + GameClock.textOffset - 1 + 3,
						GameClock.textList.width + 2, GameClock.textList.rowHeight + 2 - 6, 10, 10);
			}
			graphics
					.setClip(34, rowY + GameClock.textOffset + (GameClock.textList.rowHeight - 20 >> 2), 20, 20);
			graphics.drawImage(ImageCache.images[itemIcons], 34
					- GameClock.textList.items[i1].itemId * 20, rowY + GameClock.textOffset + (GameClock.textList.rowHeight - 20 >> 2), 20);
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16777215);
			TextList.drawItem(graphics, GameClock.textList.items[i1].values[0],
					66, rowY + GameClock.textOffset + 3, 212,
					GameClock.lineHeight, 20, selected);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.subPanelImageId, 175, 29,
				126, 170, 9856827);
		graphics.setClip(0, 34, 320, 160);
		if (GameClock.richText.getPageCount() > 1) {
			game.pageIndex += 2;
			if (game.pageIndex > GameClock.richText.getContentHeight() + 10) {
				game.pageIndex = -160;
			}
			GameClock.richText.draw(graphics, 180, 34 - game.pageIndex);
		} else {
			GameClock.richText.draw(graphics, 180, 34);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 105,
				216, 110, 24, -1);
		graphics.setClip(114, 219,
				ImageCache.images[goldIcon].getWidth(),
				ImageCache.images[goldIcon].getHeight());
		graphics.drawImage(ImageCache.images[goldIcon], 114, 219, 20);
		DrawUtil.drawImageNumber(graphics, iconDigits, gold, 201, 223, ImageCache.images[iconDigits].getWidth() / 11, 0, 0, 24);
		GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 1, false);
		GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 2, false);
	}

	private void refreshUpgradePreview() {
		upgradeResult = 0;
		costs = new short[5];
		if (weaponLevels[upgradeIndex] < 8) {
			costs = GameTables.computeUpgradeCosts(weaponLevels[upgradeIndex]);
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
		if (weaponLevels[upgradeIndex] >= 8) {
			affordable[5] = false;
		}
		int[] nextStats = GameTables.computeStats(upgradeIndex, weaponLevels[upgradeIndex] < 8 ? weaponLevels[upgradeIndex] + 1 : weaponLevels[upgradeIndex]);
		int[] curStats = GameTables.computeStats(upgradeIndex, weaponLevels[upgradeIndex]);
		GameClock.richText.setField(0, new StringBuffer().append(curStats[0]).append("->").append(nextStats[0]).toString());
		GameClock.richText.setField(1, new StringBuffer().append(curStats[1]).append("->").append(nextStats[1]).toString());
		GameClock.richText.setField(2, new StringBuffer().append(curStats[2]).append("->").append(nextStats[2]).toString());
		GameClock.richText.setField(3, new StringBuffer().append(curStats[3]).append("->").append(nextStats[3]).toString());
		switch (upgradeIndex) {
		case 0:
		case 2:
		case 4:
			GameClock.richText.setField(4, new StringBuffer().append(curStats[4] / 10).append("%->").append(nextStats[4] / 10).append("%").toString());
			break;
		case 1:
		case 3:
			GameClock.richText.setField(4,
					new StringBuffer().append(curStats[4] / 15).append("->").append(nextStats[4] / 15).toString());
			break;
		}
		fillListBox(GameText.itemDescriptions, 80);
	}

	private void paintUpgradePreview(Graphics graphics) {
		render(graphics);
		graphics.setClip(0, 0, 320, 240);
		for (int i1 = 0; i1 < 240 / ImageCache.images[bgImage].getHeight() + 1; ++i1) {
			graphics.drawImage(ImageCache.images[bgImage], 0, ImageCache.images[bgImage].getHeight() * i1, 20);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 16, 24, 288, 78, 14733487);
		DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 107, 4, 106, 24, -1);
		graphics.setClip(0, 0, 320, 240);
		DrawUtil.drawOutlinedText(graphics, GameText.weaponRefineMessages[1], 160, 18 - GameClock.font.getHeight() / 2, 17, 12575270, 2760976);
		graphics.setClip(28, 54, 20, 20);
		graphics.drawImage(ImageCache.images[itemIcons], 28 - upgradeIndex * 20, 54, 20);
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(6173987);
		graphics.drawString(
				new StringBuffer(String.valueOf(GameText.itemNames[upgradeIndex])).append(" LV").append(weaponLevels[upgradeIndex])
								.append(weaponLevels[upgradeIndex] < 8 ? new StringBuffer("->").append(weaponLevels[upgradeIndex] + 1).toString()
												: GameText.weaponRefineMessages[2]).toString(), 60, 74, 36);
		DrawUtil.drawTiledPanel(graphics, GameClock.subPanelImageId, 170, 24, 136, 80, 9856827);
		graphics.setClip(0, 29, 320, 70);
		if (GameClock.richText.getPageCount() > 1) {
			game.pageIndex += 2;
			if (game.pageIndex > GameClock.richText.getContentHeight() + 10) {
				game.pageIndex = -70;
			}
			GameClock.richText.draw(graphics, 175, 29 - game.pageIndex);
		} else {
			GameClock.richText.draw(graphics, 175, 29);
		}
		DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 16, 114, 288, 78, 14733487);
		for (int i1 = 0; i1 < 5; ++i1) {
			int x = 46 + i1 * 40;
			graphics.setClip(x - 10, 136, 20, 20);
			graphics.drawImage(ImageCache.images[itemIcons], x - 10 - 20 * (i1 + 8), 136, 20);
			DrawUtil.drawImageNumber(graphics, affordable[i1] ? iconDigits : iconDigitsRed, costs[i1], x, 162, ImageCache.images[iconDigits].getWidth() / 11, 0, 0,
					17);
		}
		if (upgradeResult != 0) {
			DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 100, 105, 120, 30, 14733487);
			graphics.setClip(0, 0, 320, 240);
			graphics.setColor(16711680);
			graphics.drawString(GameText.weaponRefineMessages[upgradeResult + 2], 160, 105 + (30 - GameClock.fontHeight) / 2, 17);
		}
		if (affordable[5]) {
			GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 1, false);
		}
		if (upgradeResult == 0) {
			GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 2, false);
		}
	}

	private void handleUpgradeKey(int key) {
		switch (key) {
		case 2:
			if (GameClock.richText.getPageCount() > 1) {
				scrollDirection = 1;
			}
			break;
		case 5:
		case 10:
			if (affordable[5]) {
				if (upgradeResult == 0) {
					if (DrawUtil.randomBelow(100) <= 100) {
						upgradeResult = 1;
					} else {
						upgradeResult = 2;
					}
				} else {
					if (upgradeResult == 1) {
						weaponLevels[upgradeIndex]++;
						GameTables.applyTypeRules(world.objects[world.heroIndex]);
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
			if (GameClock.richText.getPageCount() > 1) {
				scrollDirection = 2;
			}
			break;
		case 11:
			if (upgradeResult == 0) {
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

	private void refreshShopList() {
		listCursor = 0;
		String[] texts = new String[1];
		int[] columnWidths = new int[1];
		columnWidths[0] = 158;
		GameClock.textList.init(260, 160, GameClock.font, 260, GameClock.lineHeight + 6, 0, columnWidths);
		for (int i1 = 0; i1 < shopItemIds.length; i1++) {
			texts[0] = GameText.itemNames[shopItemIds[i1]];
			GameClock.textList.addItems(shopItemIds[i1], texts);
		}
		itemIcons = ImageCache.acquireImage("x0");
		bgImage = ImageCache.acquireImage("BG_3");
		GameClock.imageCache.loadPending();
		fillListBox(GameText.itemDescriptions, 20);
	}

    private void drawShop(Graphics graphics) {
        render(graphics);
        graphics.setClip(0, 0, 320, 240);
        int fillhight = 0;
        for (int i = 0; i < 240 / ImageCache.images[bgImage].getHeight() + 1; i++) {
            graphics.drawImage(ImageCache.images[bgImage], 0, ImageCache.images[bgImage].getHeight() * i - fillhight, 20);
        }
        DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 16, 24, 288, 180, 14733487);
        DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 107, 4, 106, 24, -1);
        graphics.setClip(0, 0, 320, 240);
        DrawUtil.drawOutlinedText(graphics, title, 160, 18 - GameClock.font.getHeight() / 2, 17, 12575270, 2760976);
        int lastIndex = Math.min(GameClock.textList.size, GameClock.textList.top + GameClock.textList.visibleRows);
        for (int i = GameClock.textList.top; i < lastIndex; i++) {
            boolean isCurrentIndex = i == GameClock.textList.index;
            int offY = 34 + GameClock.textList.rowHeight * (i - GameClock.textList.top);
            graphics.setClip(0, 0, 320, 240);
            if (isCurrentIndex) {
                graphics.setColor(3812369);
                graphics.fillRoundRect(25, offY + GameClock.textOffset - 1, GameClock.textList.width + 2, GameClock.textList.rowHeight + 2, 10, 10);
            } else {
                graphics.setColor(6905418);
                graphics.fillRoundRect(25, offY + GameClock.textOffset - 1 + 3, GameClock.textList.width + 2, GameClock.textList.rowHeight + 2 - 6, 10, 10);
            }
            graphics.setClip(34, offY + GameClock.textOffset + (GameClock.textList.rowHeight - 20 >> 2), 20, 20);
            graphics.drawImage(ImageCache.images[itemIcons], 34 - GameClock.textList.items[i].itemId * 20, offY + GameClock.textOffset + (GameClock.textList.rowHeight - 20 >> 2), 20);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16777215);
            TextList.drawItem(graphics, GameClock.textList.items[i].values[0], 66, offY + GameClock.textOffset + 3, 158, GameClock.lineHeight, 20, isCurrentIndex);
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(ImageCache.images[goldIcon], 224, offY + GameClock.textOffset + 3, 20);
            DrawUtil.drawImageNumber(graphics, iconDigits, prices[i], 280, offY + GameClock.textOffset + 11, ImageCache.images[iconDigits].getWidth() / 11, 0, 0, 24);
        }
        DrawUtil.drawTiledPanel(graphics, GameClock.subPanelImageId, 17, 187, 286, 30, 9856827);
        graphics.setClip(0, 192, 320, 20);
        if (GameClock.richText.getPageCount() > 1) {
            game.pageIndex++;
            if (game.pageIndex > GameClock.richText.getContentHeight() + 10) {
                game.pageIndex = -20;
            }
            GameClock.richText.draw(graphics, 20, 192 - game.pageIndex);
        } else {
            GameClock.richText.draw(graphics, 20, 192);
        }
        DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 105, 216, 110, 24, -1);
        graphics.setClip(114, 219, ImageCache.images[goldIcon].getWidth(), ImageCache.images[goldIcon].getHeight());
        graphics.drawImage(ImageCache.images[goldIcon], 114, 219, 20);
        DrawUtil.drawImageNumber(graphics, iconDigits, gold, 201, 223, ImageCache.images[iconDigits].getWidth() / 11, 0, 0, 24);

        if (cooldowns[0] > 0) {
            cooldowns[0]--;
        }
        if (cooldowns[1] > 0) {
            cooldowns[1]--;
        }

        if (listCursor > 0) {
            DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 40, 70, 240, 140, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(5977123);
            graphics.drawString(GameText.shopMenuLabels[2], 160, 82, 17);
            graphics.drawString(GameText.itemNames[GameClock.textList.items[GameClock.textList.index].itemId], 160, 82 + GameClock.lineHeight, 17);
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 130, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6), 60, 24, -1);
            DrawUtil.drawImageNumber(graphics, iconDigits, listCursor, 160, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6) + 6, ImageCache.images[iconDigits].getWidth() / 11, 1, 0, 17);
            paintArrow(graphics, 200, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6), (byte) 1, cooldowns[1]);
            paintArrow(graphics, 104, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6), (byte) 3, cooldowns[0]);
            DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 48, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6) + 36, 224, 24, -1);
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawOutlinedText(graphics, GameText.shopMenuLabels[3], 58, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6) + 36 + 14 - GameClock.font.getHeight() / 2, 20, 16443993, 6827794);
            graphics.drawImage(ImageCache.images[goldIcon], 60 + GameClock.font.stringWidth(GameText.shopMenuLabels[3]), 82 + GameClock.lineHeight + (GameClock.lineHeight + 6) + 36 + 3, 20);
            // the total is drawn with the second digit strip when the player cannot afford it
            if (gold >= prices[GameClock.textList.index] * listCursor) {
                DrawUtil.drawImageNumber(graphics, iconDigits, prices[GameClock.textList.index] * listCursor, 260, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6) + 36 + 6, ImageCache.images[iconDigits].getWidth() / 11, 0, 0, 24);
            } else {
                DrawUtil.drawImageNumber(graphics, iconDigitsRed, prices[GameClock.textList.index] * listCursor, 260, 82 + GameClock.lineHeight + (GameClock.lineHeight + 6) + 36 + 6, ImageCache.images[iconDigits].getWidth() / 11, 0, 0, 24);
            }
        } else if (listCursor < 0) {
            DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 100, 105, 120, 30, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            if (listCursor == -1) {
                graphics.drawString(GameText.messages[5], 160, 105 + (30 - GameClock.fontHeight) / 2, 17);
            } else {
                graphics.drawString(GameText.messages[6], 160, 105 + (30 - GameClock.fontHeight) / 2, 17);
            }
        }

        GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 1, false);
        GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 2, false);
    }

    private void buildMissionList() {
        String[] missionName = new String[1];
        int[] columnWidths = new int[1];
        columnWidths[0] = 252;
        GameClock.textList.init(260, 70, GameClock.font, 260, GameClock.lineHeight, 0, columnWidths);
        for (int i = 1; i < 54; i++) {
            if (TechTree.quests[i].status == 2 || TechTree.quests[i].status == 3) {
                String progress = "";
                if (TechTree.quests[i].status == 3) {
                    progress = "(完成)";
                } else {
                    // some quests show their progress as a counter
                    if (i - 1 == 5) {
                        if (GameState.items[19].count >= 4) {
                            progress = "(完成)";
                        } else {
                            progress = new StringBuffer("(").append(GameState.items[19].count).append("/4)").toString();
                        }
                    } else if (i - 1 == 26) {
                        if (GameState.items[24].count >= 5) {
                            progress = "(完成)";
                        } else {
                            progress = new StringBuffer("(").append(GameState.items[24].count).append("/5)").toString();
                        }
                    } else if (i - 1 == 36) {
                        if (GameState.items[25].count >= 20) {
                            progress = "(完成)";
                        } else {
                            progress = new StringBuffer("(").append(GameState.items[25].count).append("/20)").toString();
                        }
                    } else if (i - 1 == 40) {
                        if (GameState.items[26].count >= 10) {
                            progress = "(完成)";
                        } else {
                            progress = new StringBuffer("(").append(GameState.items[26].count).append("/10)").toString();
                        }
                    } else if (i - 1 == 49) {
                        int runesFound = 0;
                        for (int j = 0; j < 3; j++) {
                            if (TechTree.flags[8 + j] != 0) {
                                runesFound++;
                            }
                        }
                        if (runesFound == 3) {
                            progress = "(完成)";
                        } else {
                            progress = new StringBuffer("(").append(runesFound).append("/3)").toString();
                        }
                    } else if (i - 1 == 10) {
                        if (GameState.items[21].count >= 10) {
                            progress = "(完成)";
                        } else {
                            progress = new StringBuffer("(").append(GameState.items[21].count).append("/10)").toString();
                        }
                    } else {
                        if (Constants.questTargets[i - 1] > 0) {
                            progress = new StringBuffer("(").append(TechTree.killCount).append("/").append(Constants.questTargets[i - 1]).append(")").toString();
                        }
                    }
                }

                missionName[0] = new StringBuffer(String.valueOf(GameText.questTitles[i - 1])).append(progress).toString();
                GameClock.textList.addItems(i - 1, missionName);
            }
        }
        fillListBox(GameText.questDescriptions, 80);
        menuTitleImage = ImageCache.acquireImage("Caidan_word_2");
        GameClock.imageCache.loadPending();
    }

    private void drawQuestList(Graphics graphics) {
        GameClock.paintBackground(graphics, 0, 240);
        int offX = 160 - ImageCache.images[GameClock.buttonImageId].getWidth() / 2;
        graphics.setClip(offX, 14, ImageCache.images[GameClock.buttonImageId].getWidth(), ImageCache.images[GameClock.buttonImageId].getHeight() / 2);
        graphics.drawImage(ImageCache.images[GameClock.buttonImageId], offX, 14, 20);
        graphics.setClip(121, 22, 78, 18);
        graphics.drawImage(ImageCache.images[GameClock.listTextImageId], 43, -14, 20);
        DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 16, 53, 288, 84, 14733487);
        graphics.setClip(0, 0, 320, 240);
        int lastIndex = Math.min(GameClock.textList.size, GameClock.textList.top + GameClock.textList.visibleRows);
        for (int i = GameClock.textList.top; i < lastIndex; i++) {
            boolean selected = i == GameClock.textList.index;
            int offy = 61 + GameClock.textList.rowHeight * (i - GameClock.textList.top);
            graphics.setClip(0, 0, 320, 240);
            if (selected) {
                graphics.setColor(3812369);
                graphics.fillRoundRect(25, offy + GameClock.textOffset - 1, GameClock.textList.width + 2, GameClock.textList.rowHeight + 2, 10, 10);
            } else {
                graphics.setColor(6905418);
                graphics.fillRoundRect(25, offy + GameClock.textOffset - 1 + 3, GameClock.textList.width + 2, GameClock.textList.rowHeight + 2 - 6, 10, 10);
            }
            graphics.setColor(16777215);
            TextList.drawItem(graphics, GameClock.textList.items[i].values[0], 34, offy + GameClock.textOffset, 252, GameClock.lineHeight, 20, selected);
        }
        if (GameClock.textList.top >= lastIndex) {
            DrawUtil.drawOutlinedText(graphics, "无任务", 160, 79, 17, 16777215, 16711680);
        }
        DrawUtil.drawTiledPanel(graphics, GameClock.subPanelImageId, 16, 139, 288, 80, 9856827);
        graphics.setClip(0, 144, 320, 80);
        if (GameClock.richText.getPageCount() > 1) {
            game.pageIndex += 2;
            if (game.pageIndex > GameClock.richText.getContentHeight() + 10) {
                game.pageIndex = -80;
            }
            GameClock.richText.draw(graphics, 20, 144 - game.pageIndex);
        } else {
            GameClock.richText.draw(graphics, 20, 144);
        }
        GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 2, false);
    }

    private void buildItemList() {
        String[] itemStr = new String[1];
        int[] columnWidths = new int[1];
        columnWidths[0] = 220;
        GameClock.textList.init(260, 120, GameClock.font, 260, GameClock.lineHeight + 6, 0, columnWidths);
        for (int i = 0; i < itemGroups[selectedTab].length; i++) {
            if (GameState.items[itemGroups[selectedTab][i]].count > 0) {
                if (selectedTab == 0) {
                    itemStr[0] = new StringBuffer(String.valueOf(GameText.itemNames[itemGroups[selectedTab][i]])).append(" LV").append(weaponLevels[i]).toString();
                } else {
                    itemStr[0] = new StringBuffer(String.valueOf(GameText.itemNames[itemGroups[selectedTab][i]])).append("X").append(GameState.items[itemGroups[selectedTab][i]].count).toString();
                }
                GameClock.textList.addItems(itemGroups[selectedTab][i], itemStr);
            }
        }
    }

    private void fillListBox(String[] descriptions, int boxHeight) {
        int index = 0;
        if (GameClock.textList.size > 0) {
            index = GameClock.textList.items[GameClock.textList.index].itemId;
        }
        if (currentScreen == 57) {
            GameClock.richText.setSize(280, boxHeight);
        } else if (currentScreen == 60) {
            GameClock.richText.setSize(280, boxHeight);
        } else {
            GameClock.richText.setSize(120, boxHeight);
        }
        GameClock.richText.setFont(GameClock.font);
        if (GameClock.textList.size > 0) {
            GameClock.richText.setText(descriptions[index]);
        } else {
            GameClock.richText.setText(" ");
        }
        GameClock.richText.setTextColor(16777215);
        if (GameClock.richText.getPageCount() > 1) {
            game.pageIndex = -boxHeight;
        }
    }

    private void unloadBagImages() {
        iconMain = ImageCache.acquireImage(new StringBuffer("icon_").append(3 + equippedWeapon).toString());
        GameClock.imageCache.loadPending();
        ImageCache.releaseImageAt(itemIcons);
        itemIcons = -1;
        ImageCache.releaseImageAt(tabBackIcon);
        tabBackIcon = -1;
        ImageCache.releaseImageAt(tabFrontIcon);
        tabFrontIcon = -1;
        ImageCache.flushUnloads();
    }

    private void drawBagMenu(Graphics graphics) {
        GameClock.paintBackground(graphics, 0, 240);
        int offX = 160 - ImageCache.images[GameClock.buttonImageId].getWidth() / 2;
        graphics.setClip(offX, 14, ImageCache.images[GameClock.buttonImageId].getWidth(), ImageCache.images[GameClock.buttonImageId].getHeight() / 2);
        graphics.drawImage(ImageCache.images[GameClock.buttonImageId], offX, 14, 20);
        graphics.setClip(121, 22, 78, 18);
        graphics.drawImage(ImageCache.images[GameClock.listTextImageId], 43, 4, 20);
        // inactive category tabs first, the selected one is drawn over the panel
        for (int tab = itemGroups.length - 1; tab >= 0; tab--) {
            if (selectedTab != tab) {
                graphics.setClip(34 + tab * 18, 54, 32, 28);
                graphics.drawImage(ImageCache.images[tabBackIcon], 34 + tab * 18, 26, 20);
                graphics.setClip(34 + tab * 18 + 6, 60, 20, 19);
                graphics.drawImage(ImageCache.images[tabFrontIcon], 34 + tab * 18 + 6 - tab * 20, 41, 20);
            }
        }
        DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 16, 77, 288, 130, 14733487);
        graphics.setClip(34 + selectedTab * 18, 54, 32, 28);
        graphics.drawImage(ImageCache.images[tabBackIcon], 34 + selectedTab * 18, 54, 20);
        graphics.setClip(34 + selectedTab * 18 + 6, 60, 20, 19);
        graphics.drawImage(ImageCache.images[tabFrontIcon], 34 + selectedTab * 18 + 6 - selectedTab * 20, 60, 20);
        int lastIndex = Math.min(GameClock.textList.size, GameClock.textList.top + GameClock.textList.visibleRows);
        if (GameClock.textList.top < lastIndex) {
            for (int i = GameClock.textList.top; i < lastIndex; i++) {
                boolean selected = i == GameClock.textList.index;
                int offY = 87 + GameClock.textList.rowHeight * (i - GameClock.textList.top);
                graphics.setClip(0, 0, 320, 240);
                if (selected) {
                    graphics.setColor(3812369);
                    graphics.fillRoundRect(25, offY + GameClock.textOffset - 1, GameClock.textList.width + 2, GameClock.textList.rowHeight + 2, 10, 10);
                } else {
                    graphics.setColor(6905418);
                    graphics.fillRoundRect(25, offY + GameClock.textOffset - 1 + 3, GameClock.textList.width + 2, GameClock.textList.rowHeight + 2 - 6, 10, 10);
                }
                graphics.setClip(34, offY + GameClock.textOffset + (GameClock.textList.rowHeight - 20 >> 2), 20, 20);
                graphics.drawImage(ImageCache.images[itemIcons], 34 - GameClock.textList.items[i].itemId * 20, offY + GameClock.textOffset + (GameClock.textList.rowHeight - 20 >> 2), 20);
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(16777215);
                TextList.drawItem(graphics, GameClock.textList.items[i].values[0], 66, offY + GameClock.textOffset + 3, 220, GameClock.lineHeight, 20, selected);
            }
        } else {
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawOutlinedText(graphics, GameText.categoryNames[5], 80, 132, 17, 16777215, 16711680);
        }
        DrawUtil.drawTiledPanel(graphics, GameClock.subPanelImageId, 170, 77, 146, 128, 9856827);
        graphics.setClip(0, 85, 320, 115);
        if (GameClock.richText.getPageCount() > 1) {
            game.pageIndex += 2;
            if (game.pageIndex > GameClock.richText.getContentHeight() + 10) {
                game.pageIndex = -118;
            }
            GameClock.richText.draw(graphics, 172, 82 - game.pageIndex);
        } else {
            GameClock.richText.draw(graphics, 172, 85);
        }
        DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 145, 53, 76, 24, -1);
        DrawUtil.drawOutlinedText(graphics, GameText.categoryNames[selectedTab], 183, 55, 17, 16777215, 0);
        DrawUtil.drawTiledPanel(graphics, GameClock.labelImageId, 105, 216, 110, 24, -1);
        graphics.setClip(114, 219, ImageCache.images[goldIcon].getWidth(), ImageCache.images[goldIcon].getHeight());
        graphics.drawImage(ImageCache.images[goldIcon], 114, 219, 20);
        DrawUtil.drawImageNumber(graphics, iconDigits, gold, 201, 223, ImageCache.images[iconDigits].getWidth() / 11, 0, 0, 24);
        if (selectedOption == 1 || selectedOption == 2) {
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 144, 100, 80, 60, -1);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(6521981);
            graphics.fillRect(151, 108 + (selectedOption - 1) * 22, 66, 20);
            graphics.setColor(selectedOption == 1 ? 16377948 : 8472367);
            graphics.drawString(GameText.bagOptions[0], 184, 108, 17);
            graphics.setColor(selectedOption == 2 ? 16377948 : 8472367);
            graphics.drawString(GameText.bagOptions[2], 184, 130, 17);
        } else if (selectedOption == 4 || selectedOption == 5) {
            DrawUtil.drawTiledPanel(graphics, GameClock.boxImageId, 144, 100, 80, 60, -1);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(6521981);
            graphics.fillRect(151, 108 + (selectedOption - 4) * 22, 66, 20);
            graphics.setColor(selectedOption == 4 ? 16377948 : 8472367);
            graphics.drawString(GameText.bagOptions[1], 184, 108, 17);
            graphics.setColor(selectedOption == 5 ? 16377948 : 8472367);
            graphics.drawString(GameText.bagOptions[2], 184, 130, 17);
        } else if (selectedOption == 3) {
            DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 100, 105, 120, 30, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            graphics.drawString(GameText.bagOptions[3], 160, 105 + (30 - GameClock.fontHeight) / 2, 17);
        } else if (selectedOption == 6) {
            DrawUtil.drawTiledPanel(graphics, GameClock.panelImageId, 100, 105, 120, 30, 14733487);
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(16711680);
            graphics.drawString(GameText.bagOptions[4], 160, 105 + (30 - GameClock.fontHeight) / 2, 17);
        }

        if (selectedTab == 0 || selectedTab == 1) {
            GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 1, false);
        }

        if (selectedOption == 0) {
            GameClock.drawSoftKeys(graphics, 0, 267, 240, (byte) 2, false);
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
        return (byte) (TechTree.quests[52].status > 1 ? 9 : (TechTree.quests[51].status > 1 ? 8 : (TechTree.quests[50].status > 1 ? 7 : (TechTree.quests[49].status > 1 ? 6 : (TechTree.quests[48].status > 1 ? 5 : (TechTree.quests[46].status > 1 ? 4 : (TechTree.quests[44].status > 1 ? 3 : (TechTree.quests[7].status > 1 ? 2 : (TechTree.quests[6].status > 1 ? 1 : 0)))))))));
    }

    //static reset
    private void resetState(boolean loadImage) {
        mapReveal = 0;
        game.maxIndex = getHighestUnlockedTier();
        if (loadImage) {
            areaMarkerImage = ImageCache.acquireImage("ditu1");
            worldMapImage = ImageCache.acquireImage("ditu2");
            GameClock.imageCache.loadPending();
        }
        world.objects[world.heroIndex].hp = world.objects[world.heroIndex].maxHp;
        mana = maxMana;
        for (int i = 27; i < 105; ++i) {
            TechTree.flags[i] = 0;
        }

        for (int i = 0; i < visitedRooms.length; i++) {
            visitedRooms[i] = 0;
        }

        if (TechTree.flags[7] == 1) {
            TechTree.flags[7] = 0;
        }
    }

    //draw map
    public final void drawMap(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.fillRect(0, 0, 320, 240);
        g.setClip(40, 0, ImageCache.images[worldMapImage].getWidth() * mapReveal / 10, 240);
        g.drawImage(ImageCache.images[worldMapImage], 40, 0, 20);
        for (int i = 0; i <= game.maxIndex; i++) {
            if (Constants.areaTable[i][4] < ImageCache.images[worldMapImage].getWidth() * mapReveal / 10) {
                int offX = 0;
                if (i == game.levelIndex && GameClock.animTick % 4 / 2 == 0) offX = 13;
                g.setClip(Constants.areaTable[i][4] + 40, Constants.areaTable[i][5], 13, 9);
                g.drawImage(ImageCache.images[areaMarkerImage], Constants.areaTable[i][4] - offX + 40, Constants.areaTable[i][5], 20);
            }
        }

        if (mapReveal < 10) {
            g.setClip(ImageCache.images[worldMapImage].getWidth() * mapReveal / 10 - 14 + 40, 0, 14, ImageCache.images[worldMapImage].getHeight());
            g.drawImage(ImageCache.images[worldMapImage], ImageCache.images[worldMapImage].getWidth() * mapReveal / 10 + 40, 0, 24);
        } else {
            GameClock.drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
            GameClock.drawSoftKeys(g, 0, 267, 240, (byte) 3, false);
        }
        g.setClip(0, 0, 320, 240);
        DrawUtil.drawOutlinedText(g, GameText.mapNames[game.levelIndex], 160, 220 - GameClock.fontHeight / 2, 17, 16777215, 6239529);
    }

    private void drawRowMenu(Graphics g) {
        render(g);
        g.setClip(0, 0, 320, 240);
        paintPlayScreen(g);
        int offX = 160 - ImageCache.images[GameClock.buttonImageId].getWidth() / 2;
        for (int i = 0; i < GameText.menuRows.length; i++) {
            g.setClip(offX, 55 + i * 46, ImageCache.images[GameClock.buttonImageId].getWidth(), ImageCache.images[GameClock.buttonImageId].getHeight() / 2);
            g.drawImage(ImageCache.images[GameClock.buttonImageId], offX, 55 + i * 46 - (i == selectedRow ? ImageCache.images[GameClock.buttonImageId].getHeight() / 2 : 0), 20);
            g.setClip(121, 55 + i * 46 + 8, 78, 18);
            g.drawImage(ImageCache.images[GameClock.listTextImageId], 121 - (i == selectedRow ? 78 : 0), 55 + i * 46 + 8 - GameText.menuRows[i] * 18, 20);
        }
        GameClock.drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
        GameClock.drawSoftKeys(g, 0, 267, 240, (byte) 2, false);
    }

    private void computeBounds() {
        if (challengeMode) {
            buttonRects = Constants.areaButtons[0];
            highlightRects = null;
        } else {
            buttonRects = Constants.areaButtons[game.levelIndex];
            highlightRects = Constants.areaHighlights[game.levelIndex];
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

    private void drawPanel(Graphics g) {
        // Draw the HUD background
        GameClock.paintBackground(g, 0, 0xF0);

        // Title Image
        int titleX = 160 - ImageCache.images[GameClock.buttonImageId].getWidth() / 2;
        g.setClip(titleX, 14, ImageCache.images[GameClock.buttonImageId].getWidth(),
                ImageCache.images[GameClock.buttonImageId].getHeight() / 2);
        g.drawImage(ImageCache.images[GameClock.buttonImageId], titleX, 14, Graphics.TOP | Graphics.LEFT);

        // Status Panel Image
        g.setClip(121, 22, 78, 18);
        g.drawImage(ImageCache.images[GameClock.listTextImageId], 43, -32, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 320, 240);

        // Draw Buttons
        for (int i = 0; i < buttonRects.length; i++) {
            g.setColor(0);
            g.fillRect(buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3]);

            if (currentRoom == i) {
                g.setColor(0x8DFF76); // Selected
            } else if (visitedRooms[i] > 9) {
                g.setColor(0xFFD654);
            } else {
                g.setColor(0x794B2A);
            }

            g.fillRect(buttonRects[i][0] + 2, buttonRects[i][1] + 2, buttonRects[i][2] - 4, buttonRects[i][3] - 4);
        }

        if (highlightRects != null) {
            for (int i = 0; i < highlightRects.length; i++) {
                g.setColor(0xFFD654);
                g.fillRect(highlightRects[i][0], highlightRects[i][1], highlightRects[i][2], highlightRects[i][3]);
            }
        }

        // Draw Legend Colors
        int[] legendColors = {0x8DFF76, 0xFFD654, 0x794B2A};
        int labelX = 12;

        for (int i = 0; i < 3; i++) {
            g.setColor(legendColors[i]);
            g.fillRect(labelX, 0xD2, 10, 10);
            g.setColor(0xFFFFFF);

            // Vertically centre the label on the colour swatch
            g.drawString(GameText.mapLegendLabels[i], labelX + 12, (215 - (GameClock.font.getHeight() / 2)), Graphics.TOP | Graphics.LEFT);

            labelX += 12 + GameClock.font.stringWidth(GameText.mapLegendLabels[i]) + 5;
        }

        GameClock.drawSoftKeys(g, 0, 267, 0xF0, (byte) 2, false);
    }

    private void resetGame() {
        game.menuIndex = 0;

        release();
        for (int i = 0; i < GameClock.particleBursts.length; i++) {
            if (GameClock.particleBursts[i] != null) {
                GameClock.particleBursts[i] = null;
            }
        }

        GameClock.inGame = false;
        GameClock.nextState = -6;
    }

    private void startLevel() {
        for (int i = 0; i < portraitIds.length; i++) {
            ImageCache.releaseImageAt(portraitIds[i]);
            portraitIds[i] = -1;
        }

        short level = mapId;
        switch (level) {
            case -2:
                mapKind = 2;
                subStep = 0;
                break;
            case 4:
                mapKind = 0;
                subStep = 0;
                this.lastIndex = 0;
                this.clearPause = 0;
                break;
            default:
                mapKind = 1;
                subStep = 0;
                break;
        }

        world.load(new StringBuffer(String.valueOf(level)).toString());

        // Music track for the level
        int musicTrack = Constants.areaTable[stageLevel][2];

        if (musicTrack == 6) {
            musicTrack = 2;
        } else if (musicTrack == 7) {
            musicTrack = 4;
        } else if (musicTrack > 3) {
            musicTrack--;
        }

        if (GameClock.midi != null && GameClock.midi.currentTrack != musicTrack) {
            GameClock.midi.release();
            GameClock.midi = null;
            System.gc();
            GameClock.midi = new MidiPlayer();
        } else if (GameClock.midi == null) {
            System.gc();
            GameClock.midi = new MidiPlayer();
        }

        if (GameClock.midi.loadTrack(1, musicTrack)) {
            GameClock.musicState = 2;
        }

        world.setLayerBuffered(0, true);
        allClear = true;
    }


    public final void setUnitOrder(int idx, byte order) {
        if (world.objects[idx].kind == 10) {
            world.objects[idx].actionState = order;
        } else {
            world.objects[idx].dead = false;

            if (order == 0) {
                world.objects[idx].setState(0);
            } else if (order == 1) {
                world.objects[idx].setState(0);
            } else if (order == 2) {
                world.objects[idx].setState(1 + world.objects[idx].getFacingSide());
            } else if (order == 3) {
                world.objects[idx].setState(3 + world.objects[idx].getFacingSide());
            } else if (order == 4) {
                world.objects[idx].setState(5 + world.objects[idx].getFacingSide());
            } else if (order == 7) {
                world.objects[idx].targetX = -1;
                world.objects[idx].setState(21 + world.objects[idx].getFacingSide());
            } else if (order == 8) {
                world.objects[idx].targetX = -1;
                world.objects[idx].setState(23 + world.objects[idx].getFacingSide());
            } else if (order == 9) {
                world.objects[idx].targetX = -1;
                world.objects[idx].setState(25 + world.objects[idx].getFacingSide());
            } else if (order == 5) {
                world.objects[idx].targetX = -1;
                if (world.objects[idx].typeId <= 25) {
                    if (idx != world.heroIndex) {
                        byte f = (byte) ((world.objects[idx].posX > world.objects[world.heroIndex].posX) ? 1 : 0);
                        if (f == 1) {
                            world.objects[idx].heading = 3;
                            world.objects[idx].sideHeading = 3;
                        } else {
                            world.objects[idx].heading = 1;
                            world.objects[idx].sideHeading = 1;
                        }
                    }
                    world.objects[idx].frameTick = 0;
                }
                world.objects[idx].setState(17 + world.objects[idx].getFacingSide());
            } else if (order == 6) {
                world.objects[idx].setState(19 + world.objects[idx].getFacingSide());
            } else if (order == 11) {
                world.objects[idx].targetX = -1;
                if (world.objects[idx].typeId <= 25) {
                    if (idx != world.heroIndex) {
                        byte f = (byte) ((world.objects[idx].posX > world.objects[world.heroIndex].posX) ? 1 : 0);
                        if (f == 1) {
                            world.objects[idx].heading = 3;
                            world.objects[idx].sideHeading = 3;
                        } else {
                            world.objects[idx].heading = 1;
                            world.objects[idx].sideHeading = 1;
                        }
                    }
                    world.objects[idx].setState(35 + world.objects[idx].getFacingSide());
                } else {
                    world.objects[idx].setState(19 + world.objects[idx].getFacingSide());
                    order = 6;
                }
            }
            world.objects[idx].actionState = order;
        }
    }

    private void updateEnemyAction(int unitIndex, boolean canAttack, int yFrontRange, int yBackRange, boolean noWander){
        world.objects[unitIndex].restTimer--;
        if(world.objects[unitIndex].restTimer<0){
            world.objects[unitIndex].restTimer=0;
        }
        // frozen check
        if(world.objects[unitIndex].frozenTimer > 0){
            return;
        }
		// off-screen check
		if(Math.abs(world.objects[unitIndex].posX-(160+world.camera.viewX))>220){
			return;
		}
        // busy check
        if(world.objects[unitIndex].actionState!=3&&world.objects[unitIndex].actionState!=2){
            return;
        }
        boolean attacked=false;
        if(world.objects[world.heroIndex].actionState!=10){
            if(GameClock.animTick%8==0){
                // special attack range check
                switch(world.objects[unitIndex].typeId){
                    case 16:
                        // directional range
                        if(world.objects[unitIndex].getFacingSide()==0){
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-10
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+10
                                    &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+70
                                    &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+140){
                                if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                        }else{
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-10
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+10
                                    &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-70
                                    &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-140){
                                if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                        }
                        break;
                    case 17:
                        if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                            if(world.objects[unitIndex].getFacingSide() == 0){
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+140){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }else{
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-140){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                        }
                        break;
                    case 18:
                        if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                            if(world.objects[unitIndex].getFacingSide()==0){
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+20
                                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+0x55){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }else{
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-20
                                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-0x55){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                        }
                        break;
                    case 19:
						if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                            &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                        	if(world.objects[unitIndex].getFacingSide()==0){
                        	    if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX
                        	            &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+0x96){
                        	        if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                        	            attacked=true;
                        	            setUnitOrder(unitIndex, (byte) 7);
                        	        }
                        	    }
                        	}else{
                        	    if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX
                        	            &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-0x96){
                        	        if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                        	            attacked=true;
                        	            setUnitOrder(unitIndex, (byte) 7);
                        	        }
                        	    }
                        	}
						}
						break;
                    case 11:
                    case 12:
                    case 13:
                        // cooling down after an attack
                        if(world.objects[unitIndex].attackCooldown > 0){
                            world.objects[unitIndex].attackCooldown-=3;
                            break;
                        }
                        if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-12
                            &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+12){
                            if(world.objects[unitIndex].getFacingSide()==0){
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+48
                                &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+(world.objects[unitIndex].typeId==13?110:200)){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }else{
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-48
                                &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-(world.objects[unitIndex].typeId==13?110:200)){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                        }
                        break;
                    case 20:
                        // directional range
                        if(world.objects[unitIndex].getFacingSide()==0){
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-15
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+15
                                    &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+60
                                    &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+200){
                                if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20
                                    &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX
                                    &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+120){
                                if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 8);
                                }
                            }
                        }else{
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-15
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+15
                                    &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-60
                                    &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-200){
                                if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20
                                    &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX
                                    &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-120){
                                if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 8);
                                }
                            }
                        }
                        break;
                    case 21:
                        // directional range
                        if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                            if(world.objects[unitIndex].getFacingSide()==0){
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+60
                                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+200){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+100){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }else{
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-60
                                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-200){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-100){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }
                        }
                        break;
                    case 22:
                        if(world.objects[unitIndex].getFacingSide()==0){
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+180){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-40
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+40){
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+80
                                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+190){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }
                        }else{
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-180){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-40
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+40){
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-80
                                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-190){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }
                        }
                        break;
                    case 23:
                        if(world.objects[unitIndex].getFacingSide()==0){
                            if(stageLevel==9){
                                if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-120
                                        &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+120){
                                    if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+80
                                            &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+250){
                                        if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 7);
                                        }
                                    }
                                }
                                if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-140
                                        &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+140){
                                    if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX+40
                                            &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+180){
                                        if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 8);
                                        }
                                    }
                                }
                            }
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                                if(world.objects[world.heroIndex].posX>world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+200){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special9Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 9);
                                    }
                                }
                            }
                        }else{
                            if(stageLevel==9){
                                if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-120
                                        &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+120){
                                    if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-80
                                            &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-250){
                                        if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special7Chance){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 7);
                                        }
                                    }
                                }
                                if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-140
                                        &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+140){
                                    if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX-40
                                            &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-180){
                                        if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special8Chance){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 8);
                                        }
                                    }
                                }
                            }
                            if(world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-20
                                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+20){
                                if(world.objects[world.heroIndex].posX<world.objects[unitIndex].posX
                                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-200){
                                    if(DrawUtil.randomBelow(100)<world.objects[unitIndex].special9Chance){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 9);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // a special attack drops the current target point
                if(attacked){
                    world.objects[unitIndex].targetX=-1;
                }
            }
            // attack
            if(world.objects[unitIndex].attackCooldown==0
                    &&world.objects[world.heroIndex].posY>world.objects[unitIndex].posY-yFrontRange
                    &&world.objects[world.heroIndex].posY<world.objects[unitIndex].posY+yBackRange) {
                    if(!attacked&&world.objects[unitIndex].getFacingSide()==0
                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX
                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX+world.objects[unitIndex].attackReach){
                    setUnitOrder(unitIndex, (byte) 4);
                    attacked=true;
                }else if(!attacked&&world.objects[unitIndex].getFacingSide()==1
                        &&world.objects[world.heroIndex].posX<world.objects[unitIndex].posX
                        &&world.objects[world.heroIndex].posX>world.objects[unitIndex].posX-world.objects[unitIndex].attackReach){
                    setUnitOrder(unitIndex, (byte) 4);
                    attacked=true;
                }
            }
            if(attacked){
                world.objects[unitIndex].attackCooldown=30;
            }
            if(attacked){
				if(DrawUtil.randomBelow(100)<50){
					if(DrawUtil.randomBelow(100)<50){
                        world.objects[unitIndex].targetX=world.objects[unitIndex].posX;
                        world.objects[unitIndex].targetY=world.objects[unitIndex].posY-40;
					}else{
                        world.objects[unitIndex].targetX=world.objects[unitIndex].posX;
                        world.objects[unitIndex].targetY=world.objects[unitIndex].posY+40;
					}
				}
            }
        }
        if(!attacked&&world.objects[unitIndex].restTimer == 0){
            // keep the unit inside the map bounds
            if(world.objects[unitIndex].posX<world.objects[unitIndex].getHitBox(50)[3]/2){
                setUnitOrder(unitIndex, (byte) 3);
                world.objects[unitIndex].posX+=world.objects[unitIndex].moveSpeed;
                return;
            }else if(world.objects[unitIndex].posX>world.mapWidth*world.tileWidth+world.objects[unitIndex].getHitBox(50)[3]/2){
                setUnitOrder(unitIndex, (byte) 3);
                world.objects[unitIndex].posX-=world.objects[unitIndex].moveSpeed;
                return;
            }
            // no target point yet: pick one
            if(world.objects[unitIndex].targetX == -1){
                switch(world.objects[unitIndex].typeId){
                    case 11:
                    case 12:
                    case 13:
					case 20:
                        planEvade(unitIndex);
                        break;
                    default:
                        planMove(unitIndex, noWander);
                        break;
                }
			}
            if(world.objects[unitIndex].getFacingSide()==0
					&&world.objects[unitIndex].posX>world.objects[world.heroIndex].posX){
				world.objects[unitIndex].heading=3;
            }else if(world.objects[unitIndex].getFacingSide()==1
					&&world.objects[unitIndex].posX<world.objects[world.heroIndex].posX){
				world.objects[unitIndex].heading=1;
			}
			if(!moveTowards(unitIndex,world.objects[unitIndex].targetX,world.objects[unitIndex].targetY,(world.objects[unitIndex].poisonTimer>0?world.objects[unitIndex].moveSpeed/2:world.objects[unitIndex].moveSpeed),true)){
                setUnitOrder(unitIndex, (byte) 2);
                world.objects[unitIndex].restTimer=world.objects[unitIndex].restTicks;
                // idle; a new target point is more likely when the player is near
                int dis=Math.abs(world.objects[unitIndex].posX-world.objects[world.heroIndex].posX)+Math.abs(world.objects[unitIndex].posY-world.objects[world.heroIndex].posY);
                if(DrawUtil.randomBelow(100)<world.objects[unitIndex].replanChance+(dis < 100?(100-world.objects[unitIndex].replanChance)/2:0)){
                    switch(world.objects[unitIndex].typeId){
                        case 11:
                        case 12:
                        case 13:
                        case 20:
                            planEvade(unitIndex);
                            break;
                        default:
                            planMove(unitIndex, noWander);
                            break;
                    }
                    world.objects[unitIndex].restTimer=0;
                }
            }
        } else if(world.objects[unitIndex].actionState==2){
            if(world.objects[unitIndex].getFacingSide()==0
                    &&world.objects[unitIndex].posX>world.objects[world.heroIndex].posX){
                world.objects[unitIndex].heading=3;
                // update direction immediately
                setUnitOrder(unitIndex, (byte) 2);
            }else if(world.objects[unitIndex].getFacingSide()==1
                    &&world.objects[unitIndex].posX<world.objects[world.heroIndex].posX){
                world.objects[unitIndex].heading=1;
                // update direction immediately
                setUnitOrder(unitIndex, (byte) 2);
            }
        }
    }

    private void planMove(int unit, boolean noWander) {
        int[] box = world.objects[unit].getHitBox(50);

        {
            int[] hit = new int[] {
                world.objects[world.heroIndex].posX - 20,
                world.objects[world.heroIndex].posY - 25,
                40,
                50
            };

            if (DrawUtil.collides(box, hit) == 1) {
                if (DrawUtil.randomBelow(2) == 0) {
                    world.objects[unit].targetX = world.objects[world.heroIndex].posX - 30;
                }
                else {
                    world.objects[unit].targetX = world.objects[world.heroIndex].posX + 30;
                }

                world.objects[unit].targetY = world.objects[world.heroIndex].posY;
                return;
            }
        }

        int dx = Math.abs(world.objects[unit].posX - world.objects[world.heroIndex].posX);
        int dy = Math.abs(world.objects[unit].posY - world.objects[world.heroIndex].posY);

        int r = DrawUtil.randomBelow(100);
        int threshold = 50 + (dx - (dy << 1)) / 10;

        if (r < threshold) {
            if (world.objects[unit].posX > world.objects[world.heroIndex].posX) {
                world.objects[unit].targetX = world.objects[unit].posX - 40;
                world.objects[unit].targetY = world.objects[unit].posY;
                return;
            }

            world.objects[unit].targetX = world.objects[unit].posX + 40;
            world.objects[unit].targetY = world.objects[unit].posY;
            return;
        }

        if (!noWander && DrawUtil.randomBelow(100) >= 35) {
            if (DrawUtil.randomBelow(100) < 50) {
                world.objects[unit].targetX = world.objects[unit].posX;
                world.objects[unit].targetY = world.objects[unit].posY + 40;
            }
            else {
                world.objects[unit].targetX = world.objects[unit].posX;
                world.objects[unit].targetY = world.objects[unit].posY - 40;
            }

            return;
        }

        int offset;
        if (world.objects[unit].posY > world.objects[world.heroIndex].posY) {
            offset = dy < 40 ? 20 : 40;
            world.objects[unit].targetX = world.objects[unit].posX;
            world.objects[unit].targetY = world.objects[unit].posY - offset;
            return;
        }

        offset = dy < 40 ? 20 : 40;
        world.objects[unit].targetX = world.objects[unit].posX;
        world.objects[unit].targetY = world.objects[unit].posY + offset;
    }

    private void planEvade(int unit) {
        int[] box = world.objects[unit].getHitBox(50);

        {
            int[] hit = new int[] {
                world.objects[world.heroIndex].posX - 35,
                world.objects[world.heroIndex].posY - 200,
                70,
                400
            };

            if (DrawUtil.collides(box, hit) == 1) {
                if (DrawUtil.randomBelow(2) == 0) {
                    world.objects[unit].targetX = world.objects[world.heroIndex].posX - 80;
                }
                else {
                    world.objects[unit].targetX = world.objects[world.heroIndex].posX + 80;
                }

                world.objects[unit].targetY = world.objects[unit].posY;
                return;
            }
        }

        int dx = Math.abs(world.objects[unit].posX - world.objects[world.heroIndex].posX);
        int dy = Math.abs(world.objects[unit].posY - world.objects[world.heroIndex].posY);

        if (DrawUtil.randomBelow(100) < 30) {
            if (world.objects[unit].posX > world.objects[world.heroIndex].posX) {
                world.objects[unit].targetX = world.objects[unit].posX - 40;
                world.objects[unit].targetY = world.objects[unit].posY;
                return;
            }

            world.objects[unit].targetX = world.objects[unit].posX + 40;
            world.objects[unit].targetY = world.objects[unit].posY;
            return;
        }

        if (DrawUtil.randomBelow(100) < 45) {
            if (world.objects[unit].posY > world.objects[world.heroIndex].posY) {
                world.objects[unit].targetX = world.objects[unit].posX;
                world.objects[unit].targetY = world.objects[unit].posY - (dy < 40 ? dy : 40);
                return;
            }

            world.objects[unit].targetX = world.objects[unit].posX;
            world.objects[unit].targetY = world.objects[unit].posY + (dy < 40 ? dy : 40);
            return;
        }

        if (DrawUtil.randomBelow(100) < 50) {
            world.objects[unit].targetX = world.objects[unit].posX;
            world.objects[unit].targetY = world.objects[unit].posY + 40;
        }
        else {
            world.objects[unit].targetX = world.objects[unit].posX;
            world.objects[unit].targetY = world.objects[unit].posY - 40;
        }
    }

    private void checkWaveCleared() {
        if (clearPause > 0) {
            --clearPause;
            return;
        }

        if ((mapKind & 2) == 2 && waveCleared == 0) {
            boolean clear = true;
            for (int i = world.objectCount - 1; i >= 0; --i) {
                if (world.objects[i].kind == 2) {
                    if (world.objects[i].actionState != 0) {
                        clear = false;
                        break;
                    }
                }
            }

            if (clear) {
                if (!ScriptScheduler.queueClearedScript()) {
                    clearPause = 14;
                    lastIndex = 0;
                }

                waveCleared = 1;
                return;
            }
        }

    }

    private void spawnWaveGroup() {
        int total = (stageLevel * 4) / 3 + 6;

        int hardCount = (stageLevel * 2) / 3 + 1;
        if (hardCount > total) {
            hardCount = total;
        }

        spawnQuota[1] = (byte)hardCount;
        spawnQuota[0] = (byte)(total - spawnQuota[1]);

        int wave = 4 + (stageLevel / 5);
        if (wave > 10) {
            wave = 10;
        }

        int rightWave = wave * spawnQuota[1] / total;
        int leftWave = wave - rightWave;

        if (rightWave == 0 && spawnQuota[1] > 0) {
            rightWave = 1;
        }

        if (leftWave == 0 && spawnQuota[0] > 0) {
            leftWave = 1;
        }

        int centerWave = 0;
        if (stageLevel > 1 && (stageLevel - 1) % 9 == 0) {
            centerWave = 1;
        }

        spawnQuota[1] -= (byte)rightWave;
        spawnQuota[0] -= (byte)leftWave;

        int padding = 0;

        for (int i = 0; i < leftWave; ++i) {
            int side = DrawUtil.randomBelow(100);

            short type = leftSpawnTypes[DrawUtil.randomBelow(leftTypeCount)];
            int x = side < 50 ? world.camera.viewX - 40 : world.camera.viewX + 320 + 40;
            int y = baseY + DrawUtil.randomBelow(80);

            spawnObject(-1, type, x, y, (short)0, side < 50 ? 1 : 3);
        }

        for (int i = 0; i < rightWave; ++i) {
            int side = DrawUtil.randomBelow(100);

            short type = rightSpawnTypes[DrawUtil.randomBelow(rightTypeCount)];
            int x = side < 50 ? world.camera.viewX - 40 : world.camera.viewX + 320 + 40;
            int y = baseY + DrawUtil.randomBelow(80);

            spawnObject(-1, type, x, y, (short)0, side < 50 ? 1 : 3);
        }

        for (int i = 0; i < centerWave; ++i) {
            int side = DrawUtil.randomBelow(100);

            short type = centerSpawnTypes[DrawUtil.randomBelow(0)];
            int x = side < 50 ? world.camera.viewX - 40 : world.camera.viewX + 320 + 40;
            int y = baseY + DrawUtil.randomBelow(80);

            spawnObject(-1, type, x, y, (short)0, side < 50 ? 1 : 3);
        }
    }

    private void respawnDead() {
        if (resetCountdown > 0) {
            return;
        }

        for (int i = activeCount - 1; i >= 0; --i) {
            if ((mapKind & 2) == 2) {
                continue;
            }

            if (world.objects[activeIndices[i]].kind == 6) {
                continue;
            }

            if (world.objects[activeIndices[i]].kind == 7) {
                continue;
            }

            if (world.objects[activeIndices[i]].respawnTimer <= 0) {
                continue;
            }

            --world.objects[activeIndices[i]].respawnTimer;
            if (world.objects[activeIndices[i]].respawnTimer == 0) {
                world.objects[activeIndices[i]].posY = baseY + DrawUtil.randomBelow(80);

                world.objects[activeIndices[i]].poisonTimer = 0;
                world.objects[activeIndices[i]].frozenTimer = 0;
                world.objects[activeIndices[i]].hp = world.objects[activeIndices[i]].maxHp;

                // Units whose start position is off screen come back there; the rest enter from a screen edge.
                if (!challengeMode && (world.objects[activeIndices[i]].initX < world.camera.viewX - 25
                    || world.objects[activeIndices[i]].initX > world.camera.viewX + 320 + 25)) {
                    world.objects[activeIndices[i]].posX = world.objects[activeIndices[i]].initX;
                    world.objects[activeIndices[i]].posY = world.objects[activeIndices[i]].initY;
                }
                else if (DrawUtil.randomBelow(100) < 50) {
                    world.objects[activeIndices[i]].posX = world.camera.viewX - 40;
                    world.objects[activeIndices[i]].facing = 1;
                }
                else {
                    world.objects[activeIndices[i]].posX = world.camera.viewX + 320 + 40;
                    world.objects[activeIndices[i]].facing = 3;
                }

                setUnitOrder(activeIndices[i], world.objects[activeIndices[i]].initActionState);
            }
        }
    }

    private void updateSprites() {
        for (int i = activeCount - 1; i >= 0; --i) {
            int unit = activeIndices[i];

            if (unit == world.heroIndex) {
                fireAttacks(unit);
                continue;
            }

            if (flashFrame >= 0) {
                continue;
            }

            switch (world.objects[unit].actionState) {
                case 0:
                    continue;

                case 6:
                    if (world.objects[unit].typeId >= 6 && world.objects[unit].typeId <= 25) {
                        if (world.objects[unit].waitTicks == 1) {
                            short kind = GameTables.rollDrop(
                                world.objects[unit].typeId,
                                world.objects[unit].energy
                            );

                            if ((kind >= 46 && kind <= 50) || (kind >= 101 && kind <= 106)) {
                                spawnObject(unit, kind, world.objects[unit].posX, world.objects[unit].posY, (short)0, 0);
                            }
                        }
                    }
                    break;

                default:
                    if ((world.objects[unit].typeId >= 46 && world.objects[unit].typeId <= 50)
                        || world.objects[unit].typeId == 103
                        || world.objects[unit].typeId == 106) {
                        --world.objects[unit].hp;
                        if (world.objects[unit].hp <= 0) {
                            world.objects[unit].actionState = 0;
                        }
                    }
                    else if ((world.objects[unit].typeId >= 71 && world.objects[unit].typeId <= 83)
                        || (world.objects[unit].typeId >= 91 && world.objects[unit].typeId <= 92)) {
                        if (world.objects[unit].typeId != 73 && world.objects[unit].typeId != 74) {
                            boolean alive = false;
                            if (world.objects[unit].waypoint == -1) {
                                switch (world.objects[unit].facing) {
                                    case 0:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX,
                                            world.objects[unit].posY - world.objects[unit].moveSpeed - 1,
                                            world.objects[unit].moveSpeed, true);
                                        break;

                                    case 1:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX + world.objects[unit].moveSpeed + 1,
                                            world.objects[unit].posY,
                                            world.objects[unit].moveSpeed, true);
                                        break;

                                    case 2:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX,
                                            world.objects[unit].posY + world.objects[unit].moveSpeed + 1,
                                            world.objects[unit].moveSpeed, true);
                                        break;

                                    case 3:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX - world.objects[unit].moveSpeed - 1,
                                            world.objects[unit].posY,
                                            world.objects[unit].moveSpeed, true);
                                        break;
                                }
                            }
                            else {
                                alive = moveTowards(unit,
                                    world.waypoints[world.objects[unit].waypoint].posX,
                                    world.waypoints[world.objects[unit].waypoint].posY,
                                    world.objects[unit].moveSpeed, true);
                            }

                            if (!alive) {
                                world.objects[unit].actionState = 0;
                            }
                        }
                    }
                    else if (world.objects[unit].typeId >= 6 && world.objects[unit].typeId <= 15) {
                        updateEnemyAction(unit, true, 12, 12, false);
                    }
                    else if (world.objects[unit].typeId >= 16 && world.objects[unit].typeId <= 20) {
                        updateEnemyAction(unit, true, 12, 10, false);
                    }
                    else if (world.objects[unit].typeId >= 21 && world.objects[unit].typeId <= 25) {
                        updateEnemyAction(unit, true, 8, 6, true);
                    }
                    else if (world.objects[unit].typeId == 40) {
                        if (world.objects[unit].actionState == 1) {
                            if (world.objects[unit].restTimer == 0) {
                                world.objects[unit].posX = world.objects[world.heroIndex].posX + DrawUtil.randomBelow(50) - 25;
                                world.objects[unit].posY = world.objects[world.heroIndex].posY + DrawUtil.randomBelow(40) - 20;
                                world.objects[unit].setState(2);
                                world.objects[unit].actionState = 8;
                                world.objects[unit].restTimer = world.objects[unit].restTicks;
                            }
                            else if (world.objects[unit].baseAttack == -1) {
                                world.objects[unit].actionState = 0;
                            }
                        }
                        else if (world.objects[unit].actionState == 8) {
                            if (world.objects[unit].frame >= world.objects[unit].frameCount - 1) {
                                world.objects[unit].setState(1);
                                world.objects[unit].offsetY = world.objects[unit].posY + 60;
                                world.objects[unit].actionState = 7;
                            }
                        }
                        else if (world.objects[unit].actionState == 7) {
                            if (world.objects[unit].offsetY > 0) {
                                world.objects[unit].offsetY -= world.objects[unit].moveSpeed;
                                if (world.objects[unit].offsetY < 0) {
                                    world.objects[unit].offsetY = 0;
                                }
                            }
                            else {
                                world.objects[unit].setState(5);
                                world.objects[unit].actionState = 4;
                            }
                        }
                        else if (world.objects[unit].frame >= world.objects[unit].frameCount - 1) {
                            setUnitOrder(unit, (byte) 1);
                            world.objects[unit].posX = world.objects[world.heroIndex].posX + 30;
                            world.objects[unit].posY = world.objects[world.heroIndex].posY + 30;
                        }
                    }

                    fireAttacks(unit);
            }
        }
    }

    private void fireAttacks(int unit) {
        if (world.objects[unit].actionState == 7) {
            if (world.objects[unit].special7Attack >= 7000 && world.objects[unit].special7Attack <= 9900) {
                if (world.objects[unit].frameTick >= world.objects[unit].special7From
                    && world.objects[unit].frameTick <= world.objects[unit].special7To
                    && (world.objects[unit].frameTick - world.objects[unit].special7From) % world.objects[unit].special7Interval == 0) {
                    spawnObject(unit,
                        (short)(world.objects[unit].special7Attack / 100),
                        world.objects[unit].posX,
                        world.objects[unit].posY,
                        world.objects[unit].special7Power,
                        (world.objects[unit].getFacingSide() << 1) + 1);
                }
            }
            else if (world.objects[unit].special7Power > 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].special7From
                    && world.objects[unit].frameTick <= world.objects[unit].special7To) {
                    moveTowards(unit,
                        world.objects[unit].posX
                            - ((world.objects[unit].getFacingSide() << 1) - 1) * world.objects[unit].special7Power,
                        world.objects[unit].posY,
                        world.objects[unit].special7Power, false);
                }
            }
            else if (world.objects[unit].special7Power == -1
                && world.objects[unit].frameTick >= world.objects[unit].special7From
                && world.objects[unit].frameTick <= world.objects[unit].special7To) {
                moveTowards(unit,
                    world.objects[world.heroIndex].posX
                        - ((world.objects[unit].getFacingSide() << 1) - 1) * 20,
                    world.objects[world.heroIndex].posY,
                    500, false);

                if (world.objects[unit].getFacingSide() == 0) {
                    world.objects[unit].facing = 3;
                }
                else {
                    world.objects[unit].facing = 1;
                }
            }
        }
        else if (world.objects[unit].actionState == 8) {
            if (world.objects[unit].special8Attack >= 7000 && world.objects[unit].special8Attack <= 9900) {
                if (world.objects[unit].frameTick >= world.objects[unit].special8From
                    && world.objects[unit].frameTick <= world.objects[unit].special8To
                    && (world.objects[unit].frameTick - world.objects[unit].special8From) % world.objects[unit].special8Interval == 0) {
                    spawnObject(unit,
                        (short)(world.objects[unit].special8Attack / 100),
                        world.objects[unit].posX,
                        world.objects[unit].posY,
                        world.objects[unit].special8Power,
                        (world.objects[unit].getFacingSide() << 1) + 1);
                }
            }
            else if (world.objects[unit].special8Power > 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].special8From
                    && world.objects[unit].frameTick <= world.objects[unit].special8To) {
                    moveTowards(unit,
                        world.objects[unit].posX
                            - ((world.objects[unit].getFacingSide() << 1) - 1) * world.objects[unit].special8Power,
                        world.objects[unit].posY,
                        world.objects[unit].special8Power, false);
                }
            }
            else if (world.objects[unit].special8Power == -1
                && world.objects[unit].frameTick >= world.objects[unit].special8From
                && world.objects[unit].frameTick <= world.objects[unit].special8To) {
                moveTowards(unit,
                    world.objects[world.heroIndex].posX
                        - ((world.objects[unit].getFacingSide() << 1) - 1) * 20,
                    world.objects[world.heroIndex].posY,
                    500, false);

                if (world.objects[unit].getFacingSide() == 0) {
                    world.objects[unit].facing = 3;
                }
                else {
                    world.objects[unit].facing = 1;
                }
            }
        }
        else if (world.objects[unit].actionState == 9) {
            if (world.objects[unit].special9Attack >= 7000 && world.objects[unit].special9Attack <= 9900) {
                if (world.objects[unit].frameTick >= world.objects[unit].special9From && world.objects[unit].frameTick <= world.objects[unit].special9To
                    && (world.objects[unit].frameTick - world.objects[unit].special9From) % world.objects[unit].special9Interval == 0) {
                    spawnObject(unit,
                        (short)(world.objects[unit].special9Attack / 100),
                        world.objects[unit].posX,
                        world.objects[unit].posY,
                        world.objects[unit].special9Power,
                        (world.objects[unit].getFacingSide() << 1) + 1);
                }
            }
            else if (world.objects[unit].special9Attack < 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].special9From && world.objects[unit].frameTick <= world.objects[unit].special9To
                    && (world.objects[unit].frameTick - world.objects[unit].special9From) % world.objects[unit].special9Interval == 0) {
                    world.objects[unit].hp -= world.objects[unit].special9Attack;
                    accumulatedDamage = (short) unit;
                    hitTimer = 0;
                    lastHitIndex = 30;

                    if (world.objects[unit].hp > world.objects[unit].maxHp) {
                        world.objects[unit].hp = world.objects[unit].maxHp;
                    }
                }
            }
            else if (world.objects[unit].special9Power > 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].special9From && world.objects[unit].frameTick <= world.objects[unit].special9To) {
                    moveTowards(unit,
                        world.objects[unit].posX
                            - ((world.objects[unit].getFacingSide() << 1) - 1) * world.objects[unit].special9Power,
                        world.objects[unit].posY,
                        world.objects[unit].special9Power, false);
                }
            }
            else if (world.objects[unit].special9Power == -1
                && world.objects[unit].frameTick >= world.objects[unit].special9From
                && world.objects[unit].frameTick <= world.objects[unit].special9To) {
                moveTowards(unit,
                    world.objects[world.heroIndex].posX
                        - ((world.objects[unit].getFacingSide() << 1) - 1) * 20,
                    world.objects[world.heroIndex].posY,
                    500, false);

                if (world.objects[unit].getFacingSide() == 0) {
                    world.objects[unit].facing = 3;
                }
                else {
                    world.objects[unit].facing = 1;
                }
            }
        }
    }

    private void resolveCollisions() {
        for (int i = activeCount - 1; i >= 0; --i) {
            int unitA = activeIndices[i];

            if (world.objects[unitA].actionState == 0) {
                continue;
            }

            if (world.objects[unitA].actionState == 6) {
                continue;
            }

            for (int j = i - 1; j >= 0; --j) {
                int unitB = activeIndices[j];

                if (world.objects[unitB].actionState == 0) {
                    continue;
                }

                if (world.objects[unitB].actionState == 6) {
                    continue;
                }

                int byAB = 0;
                int byBA = 0;

                byte kindA = world.objects[unitA].kind;
                byte kindB = world.objects[unitB].kind;

                // Which of the two kinds acts on the other, if either.
                byte kind = kindA;
                if (kind == 0) {
                    if (kindB == 2 || kindB == 1 || kindB == 3 || kindB == 4 || kindB == 5 || kindB == 7
                        || kindB == 10 || kindB == 0) {
                        byAB = 1;
                    }
                }
                else if (kind == 1) {
                    if (kindB == 2 || kindB == 1 || kindB == 4 || kindB == 5 || kindB == 7) {
                        byAB = 1;
                    }
                }
                else if (kind == 2) {
                    if (kindB == 2 || kindB == 5 || kindB == 6) {
                        byAB = 1;
                    }
                    else if (kindB == 0 || kindB == 1) {
                        byBA = 1;
                    }
                }
                else if (kind == 3) {
                    if (kindB == 5) {
                        byAB = 1;
                    }
                    else if (kindB == 0) {
                        byBA = 1;
                    }
                }
                else if (kind == 4) {
                    if (kindB == 0 || kindB == 1) {
                        byBA = 1;
                    }
                }
                else if (kind == 5) {
                    if (kindB == 6 || kindB == 7) {
                        byAB = 1;
                    }
                    else if (kindB == 0 || kindB == 1 || kindB == 2 || kindB == 3) {
                        byBA = 1;
                    }
                }
                else if (kind == 6) {
                    if (kindB == 2 || kindB == 5) {
                        byBA = 1;
                    }
                }
                else if (kind == 7) {
                    if (kindB == 0 || kindB == 1 || kindB == 5) {
                        byBA = 1;
                    }
                }
                else if (kind == 10) {
                    if (kindB == 0) {
                        byBA = 1;
                    }
                }

                if (byAB > 0) {
                    resolveCollision(unitA, unitB);
                }

                if (byBA > 0) {
                    resolveCollision(unitB, unitA);
                }
            }

            if (world.objects[unitA].trigger.contactState == 4) {
                world.objects[unitA].trigger.contactState = 2;
            }
            else if (world.objects[unitA].trigger.contactState == 5) {
                world.objects[unitA].trigger.contactState = 1;
                if (world.objects[unitA].trigger.condition == 7) {
                    handleEvent(world.objects[unitA].trigger,
                        findEntityIndex(world.objects[unitA].trigger, -1, unitA),
                        unitA);
                }
            }
        }
    }

    private void resolveCollision(int j, int i) {
        if (world.objects[i].kind != 6 && world.objects[i].kind != 7) {
            if (DrawUtil.collides(world.objects[j].getHitBox(50), world.objects[i].getHitBox(50)) > 0) {
                if ((world.objects[j].team != 0 || world.objects[i].team != 1)
                        && world.objects[j].team != world.objects[i].team && world.objects[j].solidSides != 0
                        && world.objects[i].solidSides != 0
                        || j == world.heroIndex && (world.objects[i].typeId >= 51 && world.objects[i].typeId <= 63
                        || world.objects[i].typeId >= 26 && world.objects[i].typeId <= 34)) {
                    int dx = world.objects[j].posX - world.objects[j].prevX;
                    int dxp = world.objects[i].posX - world.objects[i].prevX;
                    if (dx > 0) {
                        if (dxp > 0) {
                            if (world.objects[j].prevX > world.objects[i].prevX) {
                                if ((world.objects[j].solidSides & 3) == 3) {
                                    int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                                    world.objects[i].posX = world.objects[j].posX - d;
                                }
                            } else if (world.objects[j].prevX < world.objects[i].prevX && ((world.objects[i].solidSides & 3) == 3)) {
                                int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                                world.objects[j].posX = world.objects[i].posX - d;
                            }
                        } else if (dxp < 0) {
                            int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                            world.objects[j].posX = world.objects[j].prevX + dx * (world.objects[i].prevX - world.objects[j].prevX - d) / (dx - dxp);
                            world.objects[i].posX = world.objects[j].posX + d;
                        } else if ((world.objects[i].solidSides & 3) == 3) {
                            int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                            if (world.objects[j].prevX + d <= world.objects[i].prevX) {
                                world.objects[j].posX = world.objects[i].posX - d;
                            }
                        }
                    } else if (dx < 0) {
                        if (dxp > 0) {
                            int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                            world.objects[j].posX = world.objects[j].prevX + dx * (world.objects[j].prevX - world.objects[i].prevX - d) / (dxp - dx);
                            world.objects[i].posX = world.objects[j].posX - d;
                        } else if (dxp < 0) {
                            if (world.objects[j].prevX > world.objects[i].prevX) {
                                if ((world.objects[i].solidSides & 1) == 1) {
                                    int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                                    world.objects[j].posX = world.objects[i].posX + d;
                                }
                            } else if (world.objects[j].prevX < world.objects[i].prevX && ((world.objects[j].solidSides & 1) == 1)) {
                                int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                                world.objects[i].posX = world.objects[j].posX + d;
                            }
                        } else if ((world.objects[i].solidSides & 1) == 1) {
                            int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                            if (world.objects[j].prevX - d >= world.objects[i].prevX) {
                                world.objects[j].posX = world.objects[i].posX + d;
                            }
                        }
                    } else if (dxp > 0) {
                        if ((world.objects[j].solidSides & 3) == 3) {
                            int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                            if (world.objects[i].prevX + d <= world.objects[j].prevX) {
                                world.objects[i].posX = world.objects[j].posX - d;
                            }
                        }
                    } else if (dxp < 0) {
                        if ((world.objects[j].solidSides & 1) == 1) {
                            int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                            if (world.objects[i].prevX - d >= world.objects[j].prevX) {
                                world.objects[i].posX = world.objects[j].posX + d;
                            }
                        }
                    }
                    int dy = world.objects[j].posY - world.objects[j].prevY;
                    int dyp = world.objects[i].posY - world.objects[i].prevY;
                    if (dy > 0) {
                        if (dyp > 0) {
                            if (world.objects[j].prevY > world.objects[i].prevY) {
                                byte th = world.objects[j].solidSides;
                                byte mask = 0;
                                if ((th & mask) == mask) {
                                    int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                                    world.objects[i].posY = world.objects[j].posY - d;
                                }
                            } else if (world.objects[j].prevY < world.objects[i].prevY) {
                                byte th = world.objects[i].solidSides;
                                byte mask = 0;
                                if ((th & mask) == mask) {
                                    int d = (world.objects[i].posY - world.objects[i].bounds[1] + (world.objects[j].bounds[3] - (world.objects[j].posY - world.objects[j].bounds[1])));
                                    world.objects[j].posY = world.objects[i].posY - d;
                                }
                            }
                        } else if (dyp < 0) {
                            int d = (world.objects[i].posY - world.objects[i].bounds[1] + (world.objects[j].bounds[3] - (world.objects[j].posY - world.objects[j].bounds[1])));
                            world.objects[j].posY = world.objects[j].prevY + dy * (world.objects[i].prevY - world.objects[j].prevY - d) / (dy - dyp);
                            world.objects[i].posY = world.objects[j].posY + d;
                        } else {
                            byte th = world.objects[i].solidSides;
                            byte mask = 0;
                            if ((th & mask) == mask) {
                                int d = (world.objects[i].posY - world.objects[i].bounds[1] + (world.objects[j].bounds[3] - (world.objects[j].posY - world.objects[j].bounds[1])));
                                if (world.objects[j].prevY + d <= world.objects[i].prevY) {
                                    world.objects[j].posY = world.objects[i].posY - d;
                                }
                            }
                        }
                    } else if (dy < 0) {
                        if (dyp > 0) {
                            int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                            world.objects[j].posY = world.objects[j].prevY + dy * (world.objects[j].prevY - world.objects[i].prevY - d) / (dyp - dy);
                            world.objects[i].posY = world.objects[j].posY - d;
                        } else if (dyp < 0) {
                            if (world.objects[j].prevY > world.objects[i].prevY) {
                                if ((world.objects[i].solidSides & 2) == 2) {
                                    int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                                    world.objects[j].posY = world.objects[i].posY + d;
                                }
                            } else if (world.objects[j].prevY < world.objects[i].prevY && ((world.objects[j].solidSides & 2) == 2)) {
                                int d = (world.objects[i].posY - world.objects[i].bounds[1] + (world.objects[j].bounds[3] - (world.objects[j].posY - world.objects[j].bounds[1])));
                                world.objects[i].posY = world.objects[j].posY + d;
                            }
                        } else if ((world.objects[i].solidSides & 2) == 2) {
                            int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                            if (world.objects[j].prevY - d >= world.objects[i].prevY) {
                                world.objects[j].posY = world.objects[i].posY + d;
                            }
                        }
                    } else if (dyp > 0) {
                        byte th = world.objects[j].solidSides;
                        byte mask = 0;
                        if ((th & mask) == mask) {
                            int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                            if (world.objects[i].prevY + d <= world.objects[j].prevY) {
                                world.objects[i].posY = world.objects[j].posY - d;
                            }
                        }
                    } else if (dyp < 0) {
                        if ((world.objects[j].solidSides & 2) == 2) {
                            int d = (world.objects[i].posY - world.objects[i].bounds[1] + (world.objects[j].bounds[3] - (world.objects[j].posY - world.objects[j].bounds[1])));
                            if (world.objects[i].prevY - d >= world.objects[j].prevY) {
                                world.objects[i].posY = world.objects[j].posY + d;
                            }
                        }
                    }
                }
                // The selected unit picks up an item it touches
                if (j == world.heroIndex && (world.objects[i].typeId >= 41 && world.objects[i].typeId <= 50
                        || world.objects[i].typeId >= 101 && world.objects[i].typeId <= 111)) {
                    world.objects[i].actionState = 0;
                    if (world.objects[i].typeId <= 45) {
                        addTextEffect(i, GameText.pickupTexts[world.objects[i].typeId - 41], ActorEffect.MODE_TEXT);
                    }
                    switch (world.objects[i].typeId) {
                        case 41:
                            attackBonus = (short) (world.objects[world.heroIndex].strength / 2);
                            buffTimer = 30000;
                            break;
                        case 42:
                            buffTimer = 30000;
                            break;
                        case 43:
                            speedBonus = 3;
                            buffTimer = 30000;
                            break;
                        case 44:
                            critBonus = critChance;
                            buffTimer = 30000;
                            break;
                        case 45:
                            mana = maxMana;
                            break;
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 50:
                            GameState.items[world.objects[i].typeId - 38].count++;
                            if (GameState.items[world.objects[i].typeId - 38].count > 99) {
                                GameState.items[world.objects[i].typeId - 38].count = 99;
                            }
                            addTextEffect(world.heroIndex, new StringBuffer(String.valueOf(GameText.pickupTexts[world.objects[i].typeId - 41])).append(1).toString(), ActorEffect.MODE_TEXT);
                            break;
                        case 101:
                        case 102:
                        case 106: {
                            int addGold = GameTables.rollGoldAmount(stageLevel);
                            gold += addGold;
                            addTextEffect(world.heroIndex, new StringBuffer(String.valueOf(GameText.pickupTexts[15])).append(addGold).toString(), ActorEffect.MODE_TEXT);
                            break;
                        }
                        case 103:
                            if ((bombCount += 3) > 99) {
                                bombCount = 99;
                            }
                            addTextEffect(world.heroIndex, new StringBuffer(String.valueOf(GameText.pickupTexts[12])).append(3).toString(), ActorEffect.MODE_TEXT);
                            break;
                        case 104:
                            GameState.items[5].count++;
                            if (GameState.items[5].count > 99) {
                                GameState.items[5].count = 99;
                            }
                            addTextEffect(world.heroIndex, new StringBuffer(String.valueOf(GameText.pickupTexts[13])).append(1).toString(), ActorEffect.MODE_TEXT);
                            break;
                        case 105:
                            GameState.items[6].count++;
                            if (GameState.items[6].count > 99) {
                                GameState.items[6].count = 99;
                            }
                            addTextEffect(world.heroIndex, new StringBuffer(String.valueOf(GameText.pickupTexts[14])).append(1).toString(), ActorEffect.MODE_TEXT);
                            break;
                        case 107:
                        case 108:
                        case 109:
                        case 110:
                            if (GameState.items[world.objects[i].typeId - 106].count <= 0) {
                                GameState.items[world.objects[i].typeId - 106].count = 1;
                                addTextEffect(world.heroIndex, GameText.pickupTexts[world.objects[i].typeId - 91], ActorEffect.MODE_TEXT);
                            }
                            if (world.objects[i].typeId == 110 && facing == 0) {
                                GameClock.pendingAction = 6;
                                GameClock.platform.startPayment(GameClock.pendingAction, game);
                                for (int slot = 3; slot >= 0; slot--) {
                                    heldKeys[slot] = -1;
                                }
                            }
                            break;
                        case 111:
                            GameState.items[27].count++;
                            break;
                        default:
                            break;
                    }
                    addActorEffect(world.heroIndex, (short) 160, 3);
                }
                if (world.objects[i].trigger.command != -1 && (world.objects[i].trigger.contactState == 1 || world.objects[i].trigger.contactState == 2 && (world.objects[i].trigger.condition & 4) == 4)) {
                    if (world.objects[i].trigger.condition == 7) {
                        world.objects[i].trigger.contactState = 2;
                    } else {
                        tryTrigger(j, i);
                    }
                }
                if (world.objects[i].trigger.contactState == 2 || world.objects[i].trigger.contactState == 5) {
                    world.objects[i].trigger.contactState = 4;
                }
            } else {
                if (world.objects[j].kind == 0 && world.objects[i].kind == 3) {
                    boolean collided = false;
                    // Check against the target's hit box grown by 8 on each side
                    int[] box = world.objects[i].getHitBox(50);
                    box[0] -= 8;
                    box[1] -= 8;
                    box[2] += 16;
                    box[3] += 16;
                    if (DrawUtil.collides(world.objects[j].getHitBox(50), box) > 0) {
                        collided = true;
                    }
                    if (collided && world.objects[i].trigger.command != -1 && world.objects[i].trigger.contactState == 1 && actionKeyPressed) {
                        tryTrigger(j, i);
                        if (world.objects[j].actionState != 9 && world.objects[j].actionState != 8) {
                            setUnitOrder(j, (byte) 2);
                        }
                        if (world.objects[swingSlot].typeId >= 93 && world.objects[swingSlot].typeId <= 97 && world.objects[swingSlot].actionState != 0) {
                            world.objects[swingSlot].actionState = 0;
                        }
                    }
                }
                if (world.objects[i].trigger.contactState == 2) {
                    world.objects[i].trigger.contactState = 5;
                }
            }
            if (world.objects[j].team != world.objects[i].team && world.objects[i].kind != 3) {
                if (world.objects[j].actionState == 4 || world.objects[j].actionState == 7 || world.objects[j].actionState == 8 || world.objects[j].actionState == 9) {
                    handleContact(j, i);
                }
                if (world.objects[i].actionState == 4 || world.objects[i].actionState == 7 || world.objects[i].actionState == 8 || world.objects[i].actionState == 9) {
                    handleContact(i, j);
                }
            }
            return;
        }
        if (j == world.heroIndex && world.objects[i].typeId == 38 && world.objects[i].state == 1 && DrawUtil.collides(world.objects[j].getHitBox(50), world.objects[i].getHitBox(50)) > 0) {
            world.objects[i].setState(21);
        }
        if (world.objects[i].actionState <= 1) {
            return;
        }
        if (world.objects[j].cooldown > 0) {
            return;
        }
        if (world.objects[j].actionState != 6 && world.objects[j].actionState != 10 && world.objects[j].actionState != 11
                && (world.objects[j].actionState != 7 || world.objects[j].frameTick < world.objects[j].immune7From || world.objects[j].frameTick > world.objects[j].immune7To || world.objects[i].typeId >= 85 && world.objects[i].typeId <= 90)
                && (world.objects[j].actionState != 8 || world.objects[j].frameTick < world.objects[j].immune8From || world.objects[j].frameTick > world.objects[j].immune8To || world.objects[i].typeId >= 85 && world.objects[i].typeId <= 90)
                && (world.objects[j].actionState != 9 || world.objects[j].frameTick < world.objects[j].immune9From || world.objects[j].frameTick > world.objects[j].immune9To || world.objects[i].typeId >= 85 && world.objects[i].typeId <= 90)) {
            if (DrawUtil.collides(world.objects[j].getHitBox(50), world.objects[i].getHitBox(52)) > 0) {
                if (canAct(j)) {
                    attack(i, j, true);
                }
                if (world.objects[i].typeId == 92) {
                    world.objects[i].actionState = 0;
                    return;
                }
            } else if (DrawUtil.collides(world.objects[j].getHitBox(50), world.objects[i].getHitBox(51)) > 0 && world.objects[i].restTimer == 0 && canAct(j)) {
                attack(i, j, false);
                world.objects[i].restTimer = 3;
                if (world.objects[i].typeId != 72) {
                    world.objects[i].actionState = 0;
                }
            }
            return;
        }
        if (j == world.heroIndex && world.objects[j].cooldown < 1 && (world.objects[j].actionState == 7 || world.objects[j].actionState == 8 || world.objects[j].actionState == 9)) {
            if (DrawUtil.collides(world.objects[j].getHitBox(50), world.objects[i].getHitBox(52)) > 0) {
                world.objects[j].cooldown = 3;
                return;
            }
            if (DrawUtil.collides(world.objects[j].getHitBox(50), world.objects[i].getHitBox(51)) > 0) {
                world.objects[j].cooldown = 3;
                world.objects[i].actionState = 0;
            }
        }
    }

    private void handleContact(int src, int dst) {
        if (world.objects[dst].actionState != 6 && world.objects[dst].actionState != 10 && world.objects[dst].actionState != 11
                && (world.objects[dst].actionState != 7 || world.objects[dst].frameTick < world.objects[dst].immune7From || world.objects[dst].frameTick > world.objects[dst].immune7To)
                && (world.objects[dst].actionState != 8 || world.objects[dst].frameTick < world.objects[dst].immune8From || world.objects[dst].frameTick > world.objects[dst].immune8To)
                && (world.objects[dst].actionState != 9 || world.objects[dst].frameTick < world.objects[dst].immune9From || world.objects[dst].frameTick > world.objects[dst].immune9To)) {
            if (world.objects[dst].cooldown > 0 && src != world.heroIndex) {
                return;
            }
            if (world.objects[dst].maxHp >= 0 && world.objects[dst].hp >= 0) {
                if (world.objects[src].kind == 1 && world.objects[src].opponent != dst) {
                    return;
                }
                if (DrawUtil.collides(world.objects[src].getHitBox(52), world.objects[dst].getHitBox(50)) > 0) {
                    if (canAct(dst)) {
                        attack(src, dst, true);
                        world.objects[src].opponent = dst;
                        if (world.objects[dst].opponent == -1) {
                            world.objects[dst].opponent = src;
                            return;
                        }
                    }
                } else if (DrawUtil.collides(world.objects[src].getHitBox(51), world.objects[dst].getHitBox(50)) > 0 && canAct(dst)) {
                    if (src == world.heroIndex && comboLength == comboStep) {
                        attack(src, dst, true);
                    } else {
                        attack(src, dst, false);
                    }
                    world.objects[src].opponent = dst;
                    if (world.objects[dst].opponent == -1) {
                        world.objects[dst].opponent = src;
                    }
                }
                return;
            }
            return;
        }
    }

    private void applyDamage(int unitIndex, int delta, boolean knockDown) {
        if (world.objects[unitIndex].typeId > 25) {
            knockDown = false;
        }
        if (world.objects[unitIndex].hp <= 0) return;
        if (unitIndex == world.heroIndex) {
            world.objects[unitIndex].hp = Math.max(0, Math.min(world.objects[unitIndex].maxHp, world.objects[unitIndex].hp + delta));
            GameState.heroHealth[0] = world.objects[unitIndex].hp;
        } else {
            world.objects[unitIndex].hp = Math.max(0, Math.min(world.objects[unitIndex].maxHp, world.objects[unitIndex].hp + delta));
        }
        if (delta <= 0) {
            if (!knockDown && world.objects[unitIndex].hp >= 1) {
                world.objects[unitIndex].cooldown = world.objects[unitIndex].hitCooldown;
                if (!world.objects[unitIndex].dead) {
                    world.objects[unitIndex].dead = true;
                }
                setUnitOrder(unitIndex, (byte) 5);
                if (world.objects[unitIndex].typeId <= 25 && unitIndex != world.heroIndex) {
                    moveTowards(unitIndex, world.objects[unitIndex].posX + ((world.objects[unitIndex].getFacingSide() << 1) - 1) * 3, world.objects[unitIndex].posY, 3, false);
                }
            } else {
                world.objects[unitIndex].cooldown = world.objects[unitIndex].hitCooldown;
                setUnitOrder(unitIndex, (byte) 11);
                if (world.objects[unitIndex].typeId <= 25) {
                    if (unitIndex != world.heroIndex) {
                        if (world.objects[unitIndex].posY > world.objects[world.heroIndex].posY - 20 && world.objects[unitIndex].posY < world.objects[world.heroIndex].posY + 20) {
                            if (world.objects[unitIndex].posY < world.objects[world.heroIndex].posY - 8) {
                                world.objects[unitIndex].flash = -2;
                            } else if (world.objects[unitIndex].posY > world.objects[world.heroIndex].posY + 8) {
                                world.objects[unitIndex].flash = 2;
                            } else {
                                world.objects[unitIndex].flash = 0;
                            }
                        } else {
                            world.objects[unitIndex].flash = 0;
                        }
                    }
                    if (world.objects[unitIndex].hp < 1) {
                        if (world.objects[unitIndex].typeId >= 6) {
                            killCount++;
                            if (world.objects[unitIndex].typeId >= 16) {
                                bossKills++;
                            }
                            if (world.objects[unitIndex].energy > 1 && world.objects[unitIndex].energy > stageLevel * 5) {
                                gold += (500 + world.objects[unitIndex].energy * 100) * (100 + world.objects[unitIndex].energy * 5) / 150;
                                showMessage(new StringBuffer("\u83b7\u5f97\u91d1\u5e01\uff1a").append((500 + world.objects[unitIndex].energy * 100) * (100 + world.objects[unitIndex].energy * 5) / 150).toString());
                            }

                            // experience shrinks with the level gap to the player
                            int energyGain = world.objects[unitIndex].spawnCount * (GameClock.platform.checkResult(5) ? 4 : 1);
                            byte level;
                            if ((level = (byte) (world.objects[world.heroIndex].energy - world.objects[unitIndex].energy)) > 9) {
                                energyGain = 1;
                            } else if (level > 0) {
                                energyGain = energyGain * (100 - level * 10) / 100;
                            }

                            totalReward += energyGain;

                            if ((experience += energyGain) >= GameTables.levelUpExperience(playerIndex)) {
                                levelUp();
                            }
                        }

                        checkClear(-1);
                    }
                } else if (world.objects[unitIndex].hp < 1 && world.objects[unitIndex].typeId == 51) {
                    if ((world.objects[unitIndex].energy >= 1 && world.objects[unitIndex].energy <= 5) || (world.objects[unitIndex].energy >= 61 && world.objects[unitIndex].energy <= 66)) {
                        spawnObject(unitIndex, (short) (world.objects[unitIndex].energy + 40), world.objects[unitIndex].posX, world.objects[unitIndex].posY, (short) 0, 0);
                    }
                    TechTree.flags[world.objects[unitIndex].spawnId] = 1;
                }


                if (world.objects[unitIndex].hp < 1) {
                    if (world.objects[unitIndex].trigger.command != -1 && world.objects[unitIndex].trigger.contactState == 1 && matchesType(world.objects[unitIndex].trigger.condition, 2)) {
                        int entityIndex = findEntityIndex(world.objects[unitIndex].trigger, -1, unitIndex);
                        handleEvent(world.objects[unitIndex].trigger, entityIndex, unitIndex);
                    }

                    // quest progress for the killed unit
                    if (!challengeMode) {
                        if (TechTree.quests[7].status == 2 && world.objects[unitIndex].typeId == 17) {
                            GameState.items[19].count = 4;
                            showMessage(new StringBuffer(String.valueOf(GameText.questTitles[6])).append("\u5b8c\u6210").toString());
                        } else if (TechTree.quests[46].status == 2 && world.objects[unitIndex].typeId == 19) {
                            GameState.items[27].count = 1;
                            showMessage(new StringBuffer(String.valueOf(GameText.questTitles[45])).append("\u5b8c\u6210").toString());
                        } else if (TechTree.quests[52].status == 2 && world.objects[unitIndex].typeId == 23) {
                            countdown = -1;
                            showMessage(new StringBuffer(String.valueOf(GameText.questTitles[51])).append("\u5b8c\u6210").toString());
                            TechTree.quests[52].status = 3;
                        }

                        if (TechTree.quests[11].status == 2 && world.objects[unitIndex].typeId == 7) {
                            if (DrawUtil.randomBelow(100) < 35) {
                                GameState.items[21].count++;
                                if (GameState.items[21].count >= 10) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[10])).append("\u5b8c\u6210").toString());
                                    TechTree.quests[11].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[10])).append(" ").append(GameState.items[21].count).append("/10").toString());
                                }
                            }
                        } else if (TechTree.quests[19].status == 2 && world.objects[unitIndex].typeId == 7) {
                            if (DrawUtil.randomBelow(100) < 10) {
                                GameState.items[20].count++;
                                if (GameState.items[20].count >= 1) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[18])).append("\u5b8c\u6210").toString());
                                    TechTree.quests[19].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[18])).append(" ").append(GameState.items[20].count).append("/1").toString());
                                }
                            }
                        } else if (TechTree.quests[23].status == 2 && world.objects[unitIndex].typeId == 10) {
                            if (DrawUtil.randomBelow(100) < 10) {
                                GameState.items[22].count++;
                                if (GameState.items[22].count >= 1) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[22])).append("\u5b8c\u6210").toString());
                                    TechTree.quests[23].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[22])).append(" ").append(GameState.items[22].count).append("/1").toString());
                                }
                            }
                        } else if (TechTree.quests[27].status == 2 && world.objects[unitIndex].typeId == 9) {
                            if (DrawUtil.randomBelow(100) < 20) {
                                GameState.items[24].count++;
                                if (GameState.items[24].count >= 5) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[26])).append("\u5b8c\u6210").toString());
                                    TechTree.quests[27].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[26])).append(" ").append(GameState.items[24].count).append("/5").toString());
                                }
                            }
                        } else if (TechTree.quests[37].status == 2 && world.objects[unitIndex].typeId == 12) {
                            if (DrawUtil.randomBelow(100) < 50) {
                                GameState.items[25].count++;
                                if (GameState.items[25].count >= 20) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[36])).append("\u5b8c\u6210").toString());
                                    TechTree.quests[37].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[36])).append(" ").append(GameState.items[25].count).append("/20").toString());
                                }
                            }
                        } else if (TechTree.quests[41].status == 2 && world.objects[unitIndex].typeId == 13) {
                            if (DrawUtil.randomBelow(100) < 35) {
                                GameState.items[26].count++;
                                if (GameState.items[26].count >= 10) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[40])).append("\u5b8c\u6210").toString());
                                    TechTree.quests[41].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[40])).append(" ").append(GameState.items[26].count).append("/10").toString());
                                }
                            }
                        } else if (TechTree.quests[13].status == 2 && world.objects[unitIndex].typeId == 16) {
                            GameState.items[23].count++;
                            showMessage(new StringBuffer(String.valueOf(GameText.questTitles[12])).append("\u5b8c\u6210").toString());
                            TechTree.quests[13].status = 3;
                        } else if (TechTree.quests[9].status == 2) {
                            if (world.objects[unitIndex].typeId == 7) {
                                if (++TechTree.killCount >= 20) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[8])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[9].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[8])).append(" ").append(TechTree.killCount).append("/20").toString());
                                }
                            }
                        } else if (TechTree.quests[15].status == 2) {
                            if (world.objects[unitIndex].typeId == 6) {
                                if (++TechTree.killCount >= 30) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[14])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[15].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[14])).append(" ").append(TechTree.killCount).append("/30").toString());
                                }
                            }
                        } else if (TechTree.quests[17].status == 2) {
                            if (world.objects[unitIndex].typeId == 9) {
                                if (++TechTree.killCount >= 25) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[16])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[17].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[16])).append(" ").append(TechTree.killCount).append("/25").toString());
                                }
                            }
                        } else if (TechTree.quests[21].status == 2) {
                            if (world.objects[unitIndex].typeId == 18) {
                                if (++TechTree.killCount >= 1) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[20])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[21].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[20])).append(" ").append(TechTree.killCount).append("/1").toString());
                                }
                            }
                        } else if (TechTree.quests[25].status == 2) {
                            if (world.objects[unitIndex].typeId == 19) {
                                if (++TechTree.killCount >= 3) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[24])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[25].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[24])).append(" ").append(TechTree.killCount).append("/3").toString());
                                }
                            }
                        } else if (TechTree.quests[29].status == 2) {
                            if (world.objects[unitIndex].typeId == 11) {
                                if (++TechTree.killCount >= 30) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[28])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[29].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[28])).append(" ").append(TechTree.killCount).append("/30").toString());
                                }
                            }
                        } else if (TechTree.quests[33].status == 2) {
                            if (world.objects[unitIndex].typeId == 10) {
                                if (++TechTree.killCount >= 30) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[32])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[33].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[32])).append(" ").append(TechTree.killCount).append("/30").toString());
                                }
                            }
                        } else if (TechTree.quests[35].status == 2) {
                            if (world.objects[unitIndex].typeId == 12) {
                                if (++TechTree.killCount >= 25) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[34])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[35].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[34])).append(" ").append(TechTree.killCount).append("/25").toString());
                                }
                            }
                        } else if (TechTree.quests[39].status == 2) {
                            if (world.objects[unitIndex].typeId == 13) {
                                if (++TechTree.killCount >= 30) {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[38])).append("\u5b8c\u6210").toString());
                                    TechTree.killCount = 0;
                                    TechTree.quests[39].status = 3;
                                } else {
                                    showMessage(new StringBuffer(String.valueOf(GameText.questTitles[38])).append(" ").append(TechTree.killCount).append("/30").toString());
                                }
                            }
                        } else if (TechTree.quests[43].status == 2 && world.objects[unitIndex].typeId == 20) {
                            if (++TechTree.killCount >= 2) {
                                showMessage(new StringBuffer(String.valueOf(GameText.questTitles[42])).append("\u5b8c\u6210").toString());
                                TechTree.killCount = 0;
                                TechTree.quests[43].status = 3;
                            } else {
                                showMessage(new StringBuffer(String.valueOf(GameText.questTitles[42])).append(" ").append(TechTree.killCount).append("/2").toString());
                            }
                        }

                        if (TechTree.quests[49].status == 2) {
                            if (mapId == 42 && world.objects[unitIndex].typeId == 17) {
                                showMessage(new StringBuffer(String.valueOf(GameText.questTitles[48])).append("\u5b8c\u6210").toString());
                                TechTree.quests[49].status = 3;
                            }
                        } else if (TechTree.quests[51].status == 2 && world.objects[unitIndex].typeId == 23) {
                            showMessage(new StringBuffer(String.valueOf(GameText.questTitles[50])).append("\u5b8c\u6210").toString());
                            TechTree.quests[51].status = 3;
                        }

                        if (resetCountdown > 0) {
                            resetCountdown--;
                            if (resetCountdown == 0) {
                                ScriptScheduler.queueScriptId(0);
                            }
                        }
                    }
                    return;
                }
            }
        }


    }

    private void acceptQuest(int questId) {
        System.out.println(new StringBuffer("id=").append(questId).toString());
        System.out.println(new StringBuffer("questNumber=").append(GameState.activeQuestCount).toString());
        // grow the active quest list by three free slots when it is full
        if (GameState.activeQuestCount == GameState.activeQuests.length) {
            int[] oldRanks = GameState.activeQuests;
            GameState.activeQuests = new int[GameState.activeQuestCount + 3];
            for (int idx = GameState.activeQuests.length - 3; idx < GameState.activeQuests.length; idx++) {
                GameState.activeQuests[idx] = -1;
            }
            System.arraycopy(oldRanks, 0, GameState.activeQuests, 0, oldRanks.length);
        }
        GameState.activeQuests[GameState.activeQuestCount++] = questId;
        System.out.println(new StringBuffer("end questNumber=").append(GameState.activeQuestCount).toString());
        TechTree.quests[questId].status = 2;

        switch (questId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 22:
            case 24:
            case 26:
            case 28:
            case 30:
            case 32:
            case 34:
            case 36:
            case 38:
            case 40:
            case 42:
            case 44:
            case 45:
            case 47:
                TechTree.quests[questId].status = 3;
                break;
            default:
                break;
        }

        refreshQuestFlags();
        if (questId == 50) {
            countdown = 200;
        } else if (questId == 52) {
            countdown = 300;
            ScriptScheduler.queueScriptId(1);
        }
        System.out.println("end zong");
        System.out.println(new StringBuffer("\u63a5\u53d7\u4efb\u52a1\uff1a").append(GameText.questTitles[questId - 1]).toString());
    }

    private boolean selectDialogue(int dialogId) {
        switch (dialogId) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 22:
            case 24:
            case 26:
            case 28:
            case 30:
            case 32:
            case 34:
            case 36:
            case 38:
            case 40:
            case 42:
                this.selectedQuest = dialogId + 1;
                if (TechTree.quests[this.selectedQuest].acceptDialogue >= 0) {
                    this.dialogueId = TechTree.quests[this.selectedQuest].acceptDialogue;
                    this.dialogueScriptSlot = -1;
                    this.nextState = 45;
                    this.currentScreen = -1;
                    this.stateAfterDialogue = 59;
                    System.out.print(new StringBuffer("CloseDialogueStateNew2=").append(this.stateAfterDialogue).toString());
                    return true;
                } else {
                    this.nextState = 59;
                    return true;
                }
            case 6:
                this.celebrationTimer = 0;
                this.storyChapter = 0;
                this.nextState = 63;
                return true;
            case 7:
                this.celebrationTimer = 0;
                this.storyChapter = 1;
                this.nextState = 63;
                return true;
            case 44:
                this.celebrationTimer = 0;
                this.storyChapter = 2;
                this.nextState = 63;
                return true;
            case 45:
                this.celebrationTimer = 0;
                this.storyChapter = 3;
                this.nextState = 63;
                return true;
            case 46:
                this.celebrationTimer = 0;
                this.storyChapter = 4;
                this.nextState = 63;
                return true;
            case 48:
                this.celebrationTimer = 0;
                this.storyChapter = 5;
                this.nextState = 63;
                return true;
            case 49:
                this.celebrationTimer = 0;
                this.storyChapter = 6;
                this.nextState = 63;
                return true;
            case 50:
                this.celebrationTimer = 0;
                this.storyChapter = 7;
                this.nextState = 63;
                return true;
            case 51:
                this.celebrationTimer = 0;
                this.storyChapter = 8;
                this.nextState = 63;
                return true;
            default:
                return false;
        }
    }

    private void completeQuest(int questId) {
        int i;
        if (questId < 1 || questId >= 54) {
            return;
        }
        i = 0;
        while (i < GameState.activeQuestCount && GameState.activeQuests[i] != questId) {
            i++;
        }
        System.out.println("11111111111");
        System.out.println(new StringBuffer("i=").append(i).append(",").append(GameState.activeQuestCount).toString());
        while (i < GameState.activeQuestCount - 1) {
            GameState.activeQuests[i] = GameState.activeQuests[i + 1];
            if (GameState.activeQuests[i] == -1) {
                break;
            }
            i++;
        }
        GameState.activeQuestCount--;
        GameState.activeQuests[GameState.activeQuestCount] = -1;

        System.out.println("22222222");
        if (TechTree.quests[questId].repeatsLeft > 0) {
            TechTree.quests[questId].repeatsLeft--;
            if (TechTree.quests[questId].repeatsLeft == 0) {
                TechTree.quests[questId].status = 4;
            } else {
                TechTree.quests[questId].status = 1;
            }
        } else if (TechTree.quests[questId].repeatsLeft == -1) {
            TechTree.quests[questId].status = 1;
        } else {
            return;
        }
        System.out.println(new StringBuffer("id3=").append(questId).toString());
        System.out.println(new StringBuffer("id2=").append(questId).toString());
        if (TechTree.quests[questId].requiredItems != null) {
            for (i = TechTree.quests[questId].requiredItems.length - 1; i >= 0; i--) {
                GameState.items[TechTree.quests[questId].requiredItems[i].type].count -= TechTree.quests[questId].requiredItems[i].count;
            }
        }
        if (TechTree.quests[questId].rewardExp > 0) {
            System.out.println(new StringBuffer("\u83b7\u5f97\u7ecf\u9a8c\uff1a").append(TechTree.quests[questId].rewardExp).toString());
            totalReward += TechTree.quests[questId].rewardExp;
            if ((experience += TechTree.quests[questId].rewardExp) >= GameTables.levelUpExperience(playerIndex)) {
                levelUp();
            }
        }
        if (TechTree.quests[questId].kind != 0 && TechTree.quests[questId].rewardItems != null) {
            if (TechTree.quests[questId].kind == 3 || TechTree.quests[questId].kind == 4) {
                for (i = TechTree.quests[questId].rewardItems.length - 1; i >= 0; i--) {
                    GameState.items[TechTree.quests[questId].rewardItems[i].type].count += TechTree.quests[questId].rewardItems[i].count;
                }
            } else {
                TechTree.quests[questId].getClass();
            }
        }
        refreshQuestFlags();
        System.out.println(new StringBuffer("\u5b8c\u6210\u4efb\u52a1\uff1a").append(GameText.questTitles[questId - 1]).toString());
    }

    private void refreshQuestFlags() {
        for (int unitIndex = this.world.objectCount - 1; unitIndex >= 0; unitIndex--) {
            if (this.world.objects[unitIndex].kind == 3) {
                if (GameTables.hasQuestToHandIn(mapId, this.world.objects[unitIndex].spawnId)) {
                    this.world.objects[unitIndex].questMark = 0;
                } else if (GameTables.hasQuestToOffer(mapId, this.world.objects[unitIndex].spawnId)) {
                    this.world.objects[unitIndex].questMark = 1;
                } else {
                    this.world.objects[unitIndex].questMark = -1;
                }
            }
        }
    }

    private void enterState(int state) {
        switch (state) {
            case 54:
                shopItemIds = new byte[itemGroups[2].length + 2];
                for (int index = 0; index < itemGroups[2].length; index++) {
                    shopItemIds[index] = itemGroups[2][index];
                }
                shopItemIds[5] = 28;
                shopItemIds[6] = 30;
                prices = new short[GameTables.itemShopPrices.length];
                for (int index = 0; index < prices.length; index++) {
                    prices[index] = GameTables.itemShopPrices[index];
                    if (GameClock.platform.checkResult(3)) {
                        prices[index] -= prices[index] * 40 / 100;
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
                for (int slot = 0; slot < itemGroups[3].length; slot++) {
                    if (GameState.items[itemGroups[3][slot]].count > 0) {
                        total += GameTables.lootSellPrices[slot] * GameState.items[itemGroups[3][slot]].count;
                    }
                }
                if (GameClock.platform.checkResult(3)) {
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
                shopAfterPrompt = false;
                return;
            case 58:
                shopItemIds = itemGroups[1];
                prices = new short[GameTables.supplyShopPrices.length];
                for (int index = 0; index < prices.length; index++) {
                    prices[index] = GameTables.supplyShopPrices[index];
                    if (GameClock.platform.checkResult(3)) {
                        prices[index] -= prices[index] * 40 / 100;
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
        if (world.objects[index].poisonTimer > 0) {
            int width = ImageCache.images[poisonIcon].getWidth();
            int height = ImageCache.images[poisonIcon].getHeight();
            if (world.objects[index].poisonTimer > 20 || GameClock.animTick % 4 / 2 == 0) {
                graphics.setClip(world.objects[index].posX - world.camera.viewX - width / 2, world.objects[index].posY - world.camera.viewY - height, width, height);
                graphics.drawImage(ImageCache.images[poisonIcon], world.objects[index].posX - world.camera.viewX, world.objects[index].posY - world.camera.viewY, 33);
            }
        }
        if (world.objects[index].frozenTimer > 0 && (world.objects[index].frozenTimer > 20 || GameClock.animTick % 4 / 2 == 0)) {
            int width = ImageCache.images[frozenIcon].getWidth();
            int height = ImageCache.images[frozenIcon].getHeight();
            graphics.setClip(world.objects[index].posX - world.camera.viewX - width / 2, world.objects[index].posY - world.camera.viewY - height, width, height);
            graphics.drawImage(ImageCache.images[frozenIcon], world.objects[index].posX - world.camera.viewX, world.objects[index].posY - world.camera.viewY, 33);
        }
    }

    void render(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        world.paint(graphics, 0, world.camera.viewX + this.shakeOffset, world.camera.viewY + (this.shakeOffset < 0 ? 0 : this.shakeOffset));
        byte[] flashPattern = {0, 0, 1, 1, 0, 1, 1, 0, 1, 0, 0, 1, 1, 0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        if (this.flashFrame >= 0) {
            this.flashFrame++;
            if (this.flashFrame < this.flashLength && this.flashFrame < flashPattern.length) {
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(this.flashColors[flashPattern[this.flashFrame]]);
                graphics.fillRect(0, 0, 320, 240);
            } else {
                this.flashFrame = -1;
            }
        }
        int shadowPending = 1;
        for (int listIndex = this.activeCount - 1; listIndex >= 0; listIndex--) {
            int spriteIndex = this.activeIndices[listIndex];
            if (shadowPending != 0 && this.world.objects[spriteIndex].layer == 1) {
                shadowPending = 0;
                graphics.setClip(0, 0, 320, 240);
                for (int scanIndex = listIndex; scanIndex >= 0; scanIndex--) {
                    int otherIndex = this.activeIndices[scanIndex];
                    if (this.world.objects[otherIndex].layer > 1) {
                        break;
                    }
                    if (this.world.objects[otherIndex].typeId <= 35 && this.world.objects[otherIndex].actionState != 0
                            && this.world.objects[otherIndex].actionState != 1
                            && (otherIndex != this.world.heroIndex || ultimateStage <= 2)) {
                        graphics.drawImage(ImageCache.images[shadowImage],
                                this.world.objects[otherIndex].posX - (this.world.camera.viewX + this.shakeOffset),
                                this.world.objects[otherIndex].posY - (this.world.camera.viewY + (this.shakeOffset >> 1)),
                                3);
                    }
                }
            }
            if (this.world.objects[spriteIndex].typeId <= 119 || this.flashFrame <= -1) {
                if ((this.world.objects[spriteIndex].typeId >= 46 && this.world.objects[spriteIndex].typeId <= 50)
                        || this.world.objects[spriteIndex].typeId == 103 || this.world.objects[spriteIndex].typeId == 106) {
                    if (this.world.objects[spriteIndex].hp >= 40 || GameClock.animTick % 4 <= 1) {
                        this.world.objects[spriteIndex].draw(graphics, this.world.camera.viewX + this.shakeOffset, this.world.camera.viewY + (this.shakeOffset >> 1));
                    }
                } else if (this.world.objects[spriteIndex].actionState == 6 && GameClock.animTick % 4 > 1) {
                    if (this.world.objects[spriteIndex].typeId > 25) {
                        this.world.objects[spriteIndex].draw(graphics, this.world.camera.viewX + this.shakeOffset, this.world.camera.viewY + (this.shakeOffset >> 1));
                        drawUnitStatusIcons(graphics, spriteIndex);
                    }
                } else if (spriteIndex != this.world.heroIndex || this.world.objects[spriteIndex].cooldown <= 5 || GameClock.animTick % 2 <= 0) {
                    if (this.world.objects[spriteIndex].typeId == 161) {
                        if (allClear) {
                            this.world.objects[spriteIndex].draw(graphics, this.world.camera.viewX + this.shakeOffset, this.world.camera.viewY + (this.shakeOffset >> 1));
                        }
                    } else {
                        this.world.objects[spriteIndex].draw(graphics, this.world.camera.viewX + this.shakeOffset, this.world.camera.viewY + (this.shakeOffset >> 1));
                        drawUnitStatusIcons(graphics, spriteIndex);
                    }
                }
            }
            if (this.world.objects[spriteIndex].typeId >= 26 && this.world.objects[spriteIndex].typeId <= 33) {
                if (TechTree.quests[52].status != 2 || (this.world.objects[spriteIndex].typeId != 28 && this.world.objects[spriteIndex].typeId != 29)) {
                    graphics.setClip(0, 0, 320, 240);
                    DrawUtil.drawOutlinedText(graphics, GameText.characterNames[this.world.objects[spriteIndex].spawnId],
                            this.world.objects[spriteIndex].posX - this.world.camera.viewX,
                            this.world.objects[spriteIndex].posY - this.world.camera.viewY,
                            17, 16777215, 0);
                }
            } else if (this.world.objects[spriteIndex].typeId == 54) {
                graphics.setClip(0, 0, 320, 240);
                DrawUtil.drawOutlinedText(graphics, GameText.characterNames[9], this.world.objects[spriteIndex].posX - this.world.camera.viewX, this.world.objects[spriteIndex].posY - this.world.camera.viewY, 17, 16777215, 0);
            } else if (this.world.objects[spriteIndex].typeId == 57) {
                graphics.setClip(0, 0, 320, 240);
                DrawUtil.drawOutlinedText(graphics, GameText.characterNames[10], this.world.objects[spriteIndex].posX - this.world.camera.viewX, this.world.objects[spriteIndex].posY - this.world.camera.viewY, 17, 16777215, 0);
            }
            if (this.currentScreen == 41 && this.world.objects[spriteIndex].kind == 3 && this.world.objects[spriteIndex].actionState != 0) {
                int bobOffset;
                if ((bobOffset = GameClock.animTick % 20 / 2) > 4) {
                    bobOffset -= (bobOffset - 5 << 1) + 1;
                }
                if (this.world.objects[spriteIndex].questMark == 0) {
                    graphics.setClip(this.world.objects[spriteIndex].posX - this.world.camera.viewX, this.world.objects[spriteIndex].posY - this.world.camera.viewY - bobOffset - 75, 26, 32);
                    graphics.drawImage(ImageCache.images[goId], this.world.objects[spriteIndex].posX - this.world.camera.viewX, this.world.objects[spriteIndex].posY - this.world.camera.viewY - bobOffset - 75, 20);
                } else if (this.world.objects[spriteIndex].questMark == 1) {
                    graphics.setClip(this.world.objects[spriteIndex].posX - this.world.camera.viewX, this.world.objects[spriteIndex].posY - this.world.camera.viewY - bobOffset - 75, 26, 32);
                    graphics.drawImage(ImageCache.images[goId], this.world.objects[spriteIndex].posX - this.world.camera.viewX - 26, this.world.objects[spriteIndex].posY - this.world.camera.viewY - bobOffset - 75, 20);
                }
            }
        }
        for (int walkerIndex = 0; walkerIndex < 20; walkerIndex++) {
            if (this.world.actorEffects[walkerIndex].state != 0) {
                if (this.world.actorEffects[walkerIndex].kind == 160 && (this.world.actorEffects[walkerIndex].actionId == 1
                        || this.world.actorEffects[walkerIndex].actionId == 2)) {
                    this.world.actorEffects[walkerIndex].posX = this.world.objects[this.world.heroIndex].posX;
                    this.world.actorEffects[walkerIndex].posY = this.world.objects[this.world.heroIndex].posY;
                }
                this.world.actorEffects[walkerIndex].draw(graphics, this.world.camera.viewX, this.world.camera.viewY);
            }
        }
        if (chargeCount > 0) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0);
            graphics.fillRect(this.world.objects[this.world.heroIndex].posX - this.world.camera.viewX - 20,
                    this.world.objects[this.world.heroIndex].posY - this.world.camera.viewY - 80, 40, 5);
            graphics.setColor(16711680);
            graphics.fillRect(this.world.objects[this.world.heroIndex].posX - this.world.camera.viewX - 20,
                    this.world.objects[this.world.heroIndex].posY - this.world.camera.viewY - 80, 40 * chargeCount / chargeMax, 5);
        }
        if (this.shakeOffset != 0) {
            if (this.world.camera.viewX == 0 && this.shakeOffset < 0) {
                graphics.setColor(0);
                graphics.setClip(0, 0, this.shakeOffset, 240);
                graphics.fillRect(0, 0, this.shakeOffset, 240);
            } else if (this.world.camera.viewX == (this.world.mapWidth << this.world.tileShift) - 320 && this.shakeOffset > 0) {
                graphics.setColor(0);
                graphics.setClip(320 - this.shakeOffset, 0, this.shakeOffset, 240);
                graphics.fillRect(320 - this.shakeOffset, 0, this.shakeOffset, 240);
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
        if (celebrationTimer > 0) {
            celebrationTimer--;
            if (GameClock.animTick % 3 == 0 && DrawUtil.randomBelow(100) < 70) {
                GameClock.spawnParticles(-1, 20, DrawUtil.randomBelow(220) + 50, DrawUtil.randomBelow(160) + 40, 14, 12, 15, false);
            }
        }
        graphics.setClip(0, 0, 320, 240);
        for (int textIndex = 0; textIndex < GameClock.particleBursts.length; textIndex++) {
            if (GameClock.particleBursts[textIndex] != null) {
                GameClock.drawParticles(graphics, GameClock.particleBursts[textIndex], 16777215, -1, 1, true);
            }
            if (GameClock.particleBursts[textIndex] != null && GameClock.updateParticles(GameClock.particleBursts[textIndex])) {
                GameClock.particleBursts[textIndex] = null;
            }
        }
        graphics.drawImage(ImageCache.images[backgroundId], 0, 0, 20);
        int digitWidth = ImageCache.images[smallDigitsImage].getWidth() / 10;
        graphics.drawImage(ImageCache.images[hudFrameImage], 11, 3, 20);
        short shownNumber = countdown;
        if (challengeMode) {
            shownNumber = (short) stageLevel;
        } else {
            graphics.drawImage(ImageCache.images[hudIconImage], 47, 8, 20);
        }
        if (shownNumber > -1) {
            DrawUtil.drawImageNumber(graphics, digitFontImage, shownNumber, 44, 22, ImageCache.images[digitFontImage].getWidth() / 10, 1, 3, 20);
            graphics.setClip(0, 0, 320, 240);
        } else {
            graphics.drawImage(ImageCache.images[noCountdownImage], 48, 22, 20);
        }
        graphics.setColor(8409920);
        graphics.fillRect(89, 27, 92, 6);
        graphics.setColor(3872018);
        graphics.fillRect(89, 28, 92, 4);
        if (lastHitIndex > -1) {
            drawGauge(graphics, 89, 28, 91, 4, 2, world.objects[lastHitIndex].hp, world.objects[lastHitIndex].maxHp, 11206656, 16515072, 16433087, false);
            if (world.objects[lastHitIndex].typeId <= 25) {
                graphics.drawImage(ImageCache.images[levelIconImage], 160, 16, 20);
                int hpTextX = 160 + (ImageCache.images[levelIconImage].getWidth() + 1);
                DrawUtil.drawImageNumber(graphics, smallDigitsImage, world.objects[lastHitIndex].energy, hpTextX, 16, digitWidth, 1, 2, 20);
            }
            graphics.setClip(0, 0, 320, 240);
            if (world.objects[lastHitIndex].hp > 0 || GameClock.animTick % 4 > 1) {
                try {
                    if (world.objects[lastHitIndex].typeId < 25) {
                        int width = ImageCache.images[portraitIds[world.objects[lastHitIndex].typeId]].getWidth();
                        int height = ImageCache.images[portraitIds[world.objects[lastHitIndex].typeId]].getHeight();
                        drawSelectionBox(graphics, 206 - width / 2, 22 - height / 2, width, height);
                        graphics.drawImage(ImageCache.images[portraitIds[world.objects[lastHitIndex].typeId]], 206 - width / 2, 22 - height / 2, 20);
                    }
                } catch (RuntimeException e2) {
                }
            }
            if (world.objects[lastHitIndex].typeId >= 6 && world.objects[lastHitIndex].typeId <= 23) {
                graphics.setColor(6107941);
                graphics.drawString(GameText.enemyNames[world.objects[lastHitIndex].typeId - 6], 87, 24, 36);
            }
        } else {
            drawSelectionBox(graphics, 191, 10, 30, 24);
        }
        int barBaseY = 240 - ImageCache.images[backgroundId].getHeight(); //HP底圖y軸座標
        graphics.drawImage(ImageCache.images[backgroundId], 0, barBaseY, 20);
        graphics.drawImage(ImageCache.images[levelIconImage], 0, barBaseY + 8, 20);
        int barX = 0 + (ImageCache.images[levelIconImage].getWidth() + 1);
        DrawUtil.drawImageNumber(graphics, smallDigitsImage, playerIndex, barX, barBaseY + 8, digitWidth, 1, 2, 20);
        int colorA = 16515072;
        int colorB = 11206656;
        if (world.objects[world.heroIndex].hp * 100 / world.objects[world.heroIndex].maxHp < 20) {
            if (GameClock.animTick % 2 == 0) {
                colorA = 16506590;
                colorB = 16708338;
            }
        } else if (world.objects[world.heroIndex].hp * 100 / world.objects[world.heroIndex].maxHp < 50
                && GameClock.animTick % 4 / 2 == 0) {
            colorA = 16759996;
            colorB = 16751301;
        }
        barBaseY += 16; //HP條y軸座標
        for (int barRow = 0; barRow < 3; barRow++) {
            graphics.setClip(10, barBaseY + 7 * barRow, ImageCache.images[barImage].getWidth() / 3, ImageCache.images[barImage].getHeight());
            graphics.drawImage(ImageCache.images[barImage], 10 - ImageCache.images[barImage].getWidth() / 3 * barRow, barBaseY + barRow * 7, 20);
            graphics.setClip(0, 0, 320, 240);
            barX = 10 + (ImageCache.images[barImage].getWidth() / 3 + 2);
            graphics.setColor(8409920);
            graphics.fillRect(barX, barBaseY + barRow * 7, 80, 6);
            graphics.setColor(3872018);
            graphics.fillRect(barX, barBaseY + 1 + barRow * 7, 80, 4);
        }
        drawGauge(graphics, barX, barBaseY + 1, 79, 4, 2,
                world.objects[world.heroIndex].hp, world.objects[world.heroIndex].maxHp,
                colorB, colorA, 16433087, true); //HP
        if (mana >= maxMana) {
            drawGauge(graphics, barX, barBaseY + 8, 79, 4, 2, mana, maxMana, GameClock.animTick % 6 / 3 == 0 ? 62463 : 21363,
                    GameClock.animTick % 6 / 3 == 0 ? 62463 : 39381, -1, true);
        } else {
            drawGauge(graphics, barX, barBaseY + 8, 79, 4, 2, mana, maxMana, 21363, 39381, -1, true); //MANA
        }
        //底部 能量條
        drawGauge(graphics, barX, barBaseY + 15, 79, 4, 2, experience, GameTables.levelUpExperience(playerIndex), 4944640, 9098752, -1, true); //EXPERIENCE

        DrawUtil.drawImageNumber(graphics, smallDigitsImage, world.objects[world.heroIndex].hp, barX + 80 + 2, barBaseY, digitWidth, 1, 4, 20);
        DrawUtil.drawImageNumber(graphics, smallDigitsImage, mana, barX + 80 + 2, barBaseY + 7, digitWidth, 1, 4, 20);
        DrawUtil.drawImageNumber(graphics, smallDigitsImage, experience, barX + 80 + 2, barBaseY + 14, digitWidth, 1, 4, 20);
        graphics.setClip(0, 0, 320, 240);
        int itemIconId = -1;
        short itemCount = 0;
        switch (weaponMode) {
            case 0:
                itemIconId = meleeIcon;
                itemCount = -1;
                break;
            case 1:
                itemIconId = ammoIcon;
                itemCount = ammo;
                break;
            case 2:
                itemIconId = secondAmmoIcon;
                itemCount = secondAmmo;
        }
        ImageCache.images[itemIconId].getWidth();
        ImageCache.images[itemIconId].getHeight();
        graphics.drawImage(ImageCache.images[itemIconId], 296, 220, 3);
        if (itemCount > 0) {
            graphics.setClip(286, 227, 7, ImageCache.images[number7Id].getHeight());
            graphics.drawImage(ImageCache.images[number7Id], 216, 227, 20);
            DrawUtil.drawImageNumber(graphics, number7Id, itemCount, 293, 227, 7, 1, Math.max(new StringBuffer().append(itemCount).toString().length(), 2), 20);
        }
        boolean[] unlocked = {bombCount > 0, mana >= GameTables.skillManaCosts[0], mana >= GameTables.skillManaCosts[1]};
        int[] iconIds = {icon1Id, icon2Id, iconMain};
        for (int slotIndex = 0; slotIndex < 3; slotIndex++) {
            int shakeX = 0;
            int shakeY = 0;
            if (unlocked[slotIndex]) {
                shakeX = DrawUtil.randomBelow(2);
                shakeY = DrawUtil.randomBelow(2);
            }
            graphics.setClip(0, 0, 320, 240);
            drawSelectionBox(graphics, 144 + (slotIndex << 5) + shakeX, shakeY + 210,
                    ImageCache.images[iconIds[slotIndex]].getWidth(), ImageCache.images[iconIds[slotIndex]].getHeight());
            graphics.drawImage(ImageCache.images[iconIds[slotIndex]], 144 + (slotIndex << 5) + shakeX, shakeY + 210, 20);
            graphics.setClip(156 + (slotIndex << 5) + shakeX, shakeY + 226, 9, 9);
            graphics.drawImage(ImageCache.images[slotKeyLabels], 156 + (slotIndex << 5) - slotIndex * 9 + shakeX, shakeY + 226, 20);
        }
        graphics.setClip(147, 208, 7, ImageCache.images[number7Id].getHeight());
        graphics.drawImage(ImageCache.images[number7Id], 77, 208, 20);
        DrawUtil.drawImageNumber(graphics, number7Id, bombCount, 154, 208, 7, 0, 2, 20);

        if (mapId == 1 && this.nextState == 41 && GameClock.animTick % 8 / 4 == 1) {
            graphics.setClip(0, 0, 320, 240);
            DrawUtil.drawOutlinedText(graphics, GameText.controlHints[0], 160, 80, 17, 16777215, 16711680);
        }

        if (damageSumTick > 0) {
            DrawUtil.drawDamageNumber(graphics, damageDigitsImage, lastDamageSum,
                    160 - ImageCache.images[damageDigitsImage].getWidth() / 10 * new StringBuffer().append(lastDamageSum).toString().length() / 2,
                    50, damageSumTick);
            damageSumTick++;
            if (damageSumTick > 25) {
                damageSumTick = 0;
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
            currentWidth = width * GameScreen.heroAccumulatedDamage / maximum;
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
                if (GameScreen.heroAccumulatedDamage > 0 && (GameScreen.heroAccumulatedDamage -= maximum / 25) < 0) {
                    GameScreen.heroAccumulatedDamage = 0;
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

    // 显示消息
    private void drawMessages(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setFont(GameClock.font);
        for (int i = 4; i >= 0; i--) {
            if (messageTimers[i] > 0) {

                messageTimers[i]--;
                if (messageTimers[i] == 0) {
                    messages[i] = null;
                } else {
                    if (messageTimers[i] >= 28) {
                        // Skip drawing if timer is too high
                    } else {
                        if (messageTimers[i] < 4 || messageTimers[i] > 24) {
                            if (messageTimers[i] != 3 && messageTimers[i] != 25) {
                                if (messageTimers[i] != 2 && messageTimers[i] != 26) {
                                    if (messageTimers[i] == 1 || messageTimers[i] == 27) {
                                        DrawUtil.drawOutlinedText(g, messages[i], 2 - (GameClock.font.stringWidth(messages[i]) * 3 >> 2), 180 - (i + 1) * GameClock.lineHeight, 20, 16776960, 0);
                                    }
                                } else {
                                    DrawUtil.drawOutlinedText(g, messages[i], 2 - (GameClock.font.stringWidth(messages[i]) >> 1), 180 - (i + 1) * GameClock.lineHeight, 20, 16776960, 0);
                                }
                            } else {
                                DrawUtil.drawOutlinedText(g, messages[i], 2 - (GameClock.font.stringWidth(messages[i]) >> 2), 180 - (i + 1) * GameClock.lineHeight, 20, 16776960, 0);
                            }
                        } else {
                            DrawUtil.drawOutlinedText(g, messages[i], 2, 180 - (i + 1) * GameClock.lineHeight, 20, 16776960, 0);
                        }
                    }
                }
            }
        }
    }

    private void addEffect(int y, int hpChange, int startValue) {
        for (int i = 0; i < 20; i++) {
            if (world.actorEffects[i].state == 0) {
                world.actorEffects[i].setNumber(y, hpChange, startValue);
                return;
            }
        }
    }

    private void addTextEffect(int x, String text, int duration) {
        for (int i = 0; i < 20; i++) {
            if (world.actorEffects[i].state == 0) {
                world.actorEffects[i].setText(x, text, duration);
                return;
            }
        }
    }

    private void addActorEffect(int sourceIndex, short effectType, int index) {
        for (int i = 0; i < 20; i++) {
            if (world.actorEffects[i].state == 0) {
                if (effectType == 98) {
                    if (specialSlot == -1) {
                        specialSlot = (byte) i;
                    } else {
                        ultimateShots = (byte) i;
                    }
                }
                world.actorEffects[i].setAction(effectType, index, world.objects[sourceIndex].posX, world.objects[sourceIndex].posY);
                return;
            }
        }
    }

    public final void showMessage(String text) {
        int minTimer = 24;
        for (int i = 4; i >= 0; i--) {
            if (messageTimers[i] > 0) {
                minTimer = Math.max(minTimer, messageTimers[i]);
            }
        }
        for (int i = 0; i < 5; i++) {
            if (messageTimers[i] == 0) {
                messages[i] = text;
                System.out.println(new StringBuffer("\u63d0\u793a：").append(text).toString());
                messageTimers[i] = (byte)(minTimer + 4);
                return;
            }
        }
    }

    private void spawnObject(int sourceIndex, short type, int x, int y, short strength, int offset) {
        int slot = world.objectCount;
        do {
            if (world.objects[slot].actionState <= 0) {
                if (type >= 85 && type <= 89) {
                    specialSlot = (short)slot;
                }
                world.objects[slot].setType(type);
                if (type <= 25) {
                    if (challengeMode) {
                        GameTables.configureUnit(world.objects[slot], stageLevel * 3);
                    } else {
                        GameTables.configureUnit(world.objects[slot], stageLevel * 5 + strength);
                    }

                    world.objects[slot].kind = 2;
                    world.objects[slot].reset();
                    world.objects[slot].posX = x;
                    world.objects[slot].posY = y;

                    if (sourceIndex > -1) {
                        world.objects[slot].trigger.command = -17;
                        world.objects[slot].trigger.param = world.objects[sourceIndex].spawnId;
                        world.objects[slot].trigger.condition = 2;
                        world.objects[slot].moveSpeed <<= 1;
                    }
                } else {
                    GameTables.configureUnit(world.objects[slot], 0);
                    if (type >= 93 && type <= 97) {
                        world.objects[slot].typeId = type;
                        swingSlot = (byte)slot;
                        world.objects[slot].posX = x;
                        world.objects[slot].posY = y;
                        world.objects[slot].setState(offset);

                        world.objects[slot].kind = 6;
                    } else {
                        if (strength < 0) {
                            world.objects[slot].facing = 1;
                            if (type == 73) {
                                world.objects[slot].posX = world.objects[world.heroIndex].posX - 40 + DrawUtil.randomBelow(80);
                                world.objects[slot].posY = world.objects[world.heroIndex].posY - 40 + DrawUtil.randomBelow(80);
                            } else if (type == 74) {
                                world.objects[slot].posX = world.objects[world.heroIndex].posX - 70 + DrawUtil.randomBelow(140);
                                world.objects[slot].posY = world.objects[world.heroIndex].posY - 70 + DrawUtil.randomBelow(140);
                            } else {
                                world.objects[slot].posX = world.objects[world.heroIndex].posX;
                                world.objects[slot].posY = world.objects[world.heroIndex].posY;
                            }
                            strength = (short)Math.abs(strength);
                        } else {
                            world.objects[slot].facing = (byte)offset;
                            if (offset == 0 || offset == 2) {
                                world.objects[slot].posX = x;
                            } else if (type == 75) {
                                world.objects[slot].posX = x - ((world.objects[slot].getFacingSide() << 1) - 1) * 70;
                            } else if (type == 91) {
                                world.objects[slot].posX = x - ((world.objects[slot].getFacingSide() << 1) - 1) * 20;
                            } else {
                                world.objects[slot].posX = x - ((world.objects[slot].getFacingSide() << 1) - 1) * 10;
                            }

                            world.objects[slot].posY = y;
                        }

                        if ((type < 41 || type > 50) && (type < 101 || type > 111) && type != 73 && type != 74) {
                            world.objects[slot].setState(3 + world.objects[slot].getFacingSide());
                        } else {
                            world.objects[slot].setState(1);
                        }

                        if (strength != 0) {
                            world.objects[slot].strength = strength;
                        }

                        world.objects[slot].frame = 0;
                        if (sourceIndex >= 0) {
                            world.objects[slot].team = world.objects[sourceIndex].team;
                        } else {
                            world.objects[slot].team = 0;
                        }

                        if (world.objects[slot].typeId >= 70 && world.objects[slot].typeId <= 84) {
                            world.objects[slot].kind = 7;
                        } else if ((world.objects[slot].typeId < 41 || world.objects[slot].typeId > 50) && (world.objects[slot].typeId < 101 || world.objects[slot].typeId > 111)) {
                            if (world.objects[slot].typeId <= 25) {
                                world.objects[slot].kind = 2;
                                world.objects[slot].hits = 1;
                                setUnitOrder(slot, world.objects[slot].actionState);
                            } else if (world.objects[slot].typeId >= 85) {
                                world.objects[slot].kind = 6;
                            }
                        } else {
                            world.objects[slot].kind = 2;
                        }
                    }
                }
                return;
            }
            slot++;
        } while (slot != world.objectCount + Constants.extraSlots - 1);
        System.out.println("Bullet overflow.");
    }

    // 子弹处理
    private void updateObjects() {
        for (int i = activeCount - 1; i >= 0; i--) {
            int currentSlot = activeIndices[i];
            if (world.objects[currentSlot].actionState != 0) {
                if (world.objects[currentSlot].typeId <= 5 || world.objects[currentSlot].typeId > 25) {
                    world.objects[currentSlot].update();
                } else if (flashFrame < 0 || flashLength == 31) {
                    world.objects[currentSlot].update();
                } else if (world.objects[currentSlot].actionState == 5 || world.objects[currentSlot].actionState == 6 || world.objects[currentSlot].actionState == 10 || world.objects[currentSlot].actionState == 11) {
                    world.objects[currentSlot].update();
                }
            }
            if (currentScreen == 41) {
                if (world.objects[currentSlot].cooldown > 0) {
                    world.objects[currentSlot].cooldown--;
                }
                if (world.objects[currentSlot].attackCooldown > 0) {
                    world.objects[currentSlot].attackCooldown--;
                }
            }

            if (world.objects[currentSlot].actionState == 11) {
                moveTowards(currentSlot, world.objects[currentSlot].posX + ((world.objects[currentSlot].getFacingSide() << 1) - 1) * 10, world.objects[currentSlot].posY + world.objects[currentSlot].offsetY, 10 + Math.abs(world.objects[currentSlot].offsetY), false);
            }
        }

        if (buffTimer > 0) {
            buffTimer--;
            if (buffTimer == 0) {
                attackBonus = 0;
                speedBonus = 0;
                critBonus = 0;
            }
        }

        for (int i = 19; i >= 0; i--) {
            if (world.actorEffects[i].state != 0) {
                world.actorEffects[i].update();
            }
        }
    }

    private void collectVisibleObjects() {
        activeCount = 0;
        for (int index = world.objectCount + Constants.extraSlots - 1; index >= 0; index--) {
            int visible = 0;
            if (world.objects[index].posX < world.camera.viewX - 214 || world.objects[index].posX > world.camera.viewX + 320 + 214 || world.objects[index].posY < world.camera.viewY - 120 || world.objects[index].posY > world.camera.viewY + 240 + 120) {
                if ((world.objects[index].kind == 6 || world.objects[index].kind == 7) && (world.objects[index].typeId < 36 || world.objects[index].typeId > 40)) {
                    setUnitOrder(index, (byte)0);
                }

                if (world.objects[index].typeId == 40) {
                    visible = 1;
                    activeIndices[activeCount++] = index;
                }
            } else {
                visible = 1;
                activeIndices[activeCount++] = index;
            }

            if (world.objects[index].poisonTimer > 0 && world.objects[index].actionState > 1) {
                world.objects[index].poisonTimer--;
                if (visible == 0) {
                    activeIndices[activeCount++] = index;
                }
                if (world.objects[index].hp > 0 && world.objects[index].poisonTimer % 75 == 0) {
                    int points = 45 + 90 * (world.objects[index].poisonTimer / 75) + (world.objects[index].hp / 15 > 500 ? 500 : world.objects[index].hp / 15);
                    int gain;
                    if (points < world.objects[index].hp) {
                        gain = points;
                    } else {
                        gain = (short)world.objects[index].hp;
                    }

                    if (lastHitIndex == index) {
                        accumulatedDamage += gain;
                    } else {
                        lastHitIndex = (short)index;
                        accumulatedDamage = (short)gain;
                    }
                    hitTimer = 30;
                    addEffect(index, points, 0);
                    applyDamage(index, -points, false);
                }
            }

            if (world.objects[index].frozenTimer > 0) {
                world.objects[index].frozenTimer--;
            }
        }

        // 按层与纵坐标排序
        for (int i = activeCount - 1; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (world.objects[activeIndices[i]].layer > world.objects[activeIndices[j]].layer || world.objects[activeIndices[i]].layer == world.objects[activeIndices[j]].layer && world.objects[activeIndices[i]].posY > world.objects[activeIndices[j]].posY) {
                    int temp = activeIndices[i];
                    activeIndices[i] = activeIndices[j];
                    activeIndices[j] = temp;
                }
            }
        }
    }

	private boolean canAct(int index)
	{
		if (world.objects[index].special9Attack == 10000)
		{
			if ((world.objects[index].actionState == 2 || world.objects[index].actionState == 3) && DrawUtil.randomBelow(100) < world.objects[index].special9Chance)
			{
				setUnitOrder(index, (byte) 9);
				moveTowards(index, world.objects[index].posX + ((world.objects[index].getFacingSide() << 1) - 1)
				  * 3, world.objects[index].posY, 3, false);
				return false;
			}
		}
		return true;
	}

	private void attack(int attacker, int target, boolean knockDown)
	{// 攻击事件
		if (world.objects[target].typeId >= 46 && world.objects[target].typeId <= 50 || world.objects[target].typeId >= 101 && world.objects[target].typeId <= 110)
		{
			return;
		}
		boolean critical = false;// 是否会心一击
		if (world.objects[target].typeId == 53)
		{
			if (attacker == world.heroIndex && equippedWeapon == 3 && weaponMode == 0 && TechTree.flags[world.objects[target].spawnId] == 0 && TechTree.quests[50].status == 2)
			{
				TechTree.flags[world.objects[target].spawnId] = 1;
				world.objects[target].setState(2);
				world.objects[target].hp = -1;
				int foundCount = 0;
				for (int i = 0; i < 3; i++)
				{
					if (TechTree.flags[i + 8] != 0)
					{
						foundCount++;
					}
				}
				if (foundCount >= 3)
				{
					countdown = -1;
					showMessage(GameText.questTitles[49] + "完成");
					TechTree.quests[50].status = 3;
				}
				else
				{
					showMessage(GameText.questTitles[49] + "(" + foundCount
					  + "/3)");
				}
			}
			return;
		}
		int baseDamage;
		switch (world.objects[attacker].actionState)
		{
			case 7:
				baseDamage = world.objects[attacker].special7Attack >= 7000 && world.objects[attacker].special7Attack <= 9900 ? world.objects[attacker].special7Power : world.objects[attacker].special7Attack;
				break;
			case 8:
				baseDamage = world.objects[attacker].special8Attack >= 7000 && world.objects[attacker].special8Attack <= 9900 ? world.objects[attacker].special8Power : world.objects[attacker].special8Attack;
				break;
			case 9:
				baseDamage = world.objects[attacker].special9Attack >= 7000 && world.objects[attacker].special9Attack <= 9900 ? world.objects[attacker].special9Power : world.objects[attacker].special9Attack;
				break;
			default:
				baseDamage = world.objects[attacker].strength
				  + (attacker == world.heroIndex ? attackBonus : 0);
				if (attacker == world.heroIndex)
				{
					baseDamage = GameTables.identity(baseDamage)
					  * (70 + comboStep * 15) / 100;
					if (DrawUtil.randomBelow(100) < critChance + critBonus)
						critical = true;
				}
		}

		this.hitDamage = (short) baseDamage;
		if (critical)
		{
			this.hitDamage = (short) (this.hitDamage
			  * (120 + DrawUtil.randomBelow(60)) / 100);
		}

		if (this.hitDamage < 0)
		{
			this.hitDamage = (short) Math.abs(this.hitDamage);
		}
		if (this.hitDamage == 0 && target == world.heroIndex)
		{
			this.hitDamage = 1;
		}

		if (world.objects[target].hp > 0)
		{
			if (target == world.heroIndex && shakeTimer <= 0)
			{
				shakeTimer = 4;
			}
			addActorEffect(target, (short) 160, 4);

			if (target != world.heroIndex)
			{
				short dealt = this.hitDamage < world.objects[target].hp ? this.hitDamage
				  : (short) world.objects[target].hp;
				if (lastHitIndex == target)
				{
					accumulatedDamage = (short) (accumulatedDamage + dealt);
				}
				else
				{
					lastHitIndex = (short) target;
					accumulatedDamage = dealt;
				}
				hitTimer = 30;

				if (attacker == world.heroIndex)
				{
					switch (world.objects[attacker].actionState)
					{
						case 4:
							if ((mana += 2) > maxMana)
							{
								mana = maxMana;
							}
							break;
					}
				}
			}
			else
			{
				short dealt = this.hitDamage < world.objects[target].hp ? this.hitDamage
				  : (short) world.objects[target].hp;
				heroAccumulatedDamage = (short) (heroAccumulatedDamage + dealt);
				
				if ((mana += 4) > maxMana)
				{
					mana = maxMana;
				}
			}

			if (attacker != world.heroIndex
			  || world.objects[attacker].actionState != 8)
			{
				if (world.objects[attacker].typeId >= 85
				  && world.objects[attacker].typeId <= 89)
				{
					if (world.objects[attacker].typeId == 86)
					{
						world.objects[target].poisonTimer = weaponEffects[1];
					}
					else if (world.objects[attacker].typeId == 88)
					{
						if (world.objects[target].frozenTimer > 0)
							this.hitDamage /= 10;
						world.objects[target].frozenTimer = weaponEffects[2];
					}
					else if (world.objects[attacker].typeId == 89)
					{
						if (world.objects[target].typeId < 15)
							if (DrawUtil.randomBelow(100) < weaponEffects[3])
								if (this.hitDamage < world.objects[target].hp)
								{
									if (world.objects[target].hp > 30000)
									{
										this.hitDamage = 30000;
									}
									else
									{
										this.hitDamage = (short) (world.objects[target].hp + 1);
									}
								}
					}
					specialDamage += this.hitDamage;
				}
			}
			else
			{
				specialDamage += this.hitDamage;
			}
			if (critical)
			{
				addEffect(target, this.hitDamage, 1);
			}
			else
			{
				addEffect(target, this.hitDamage, 0);
			}
		}

		if (target == world.heroIndex
		  && world.objects[target].actionState == 4)
		{
			if (world.objects[swingSlot].typeId >= 93
			  && world.objects[swingSlot].typeId <= 97)
			{
				if (world.objects[swingSlot].actionState != 0)
					world.objects[swingSlot].actionState = 0;
			}
		}

		if (target == world.heroIndex && knockDown)
		{
			if (vibrationEnabled)
			{
				try
				{
					game.display.vibrate(300);
				}
				catch (RuntimeException e)
				{
				}
			}
		}
		applyDamage(target, -this.hitDamage, knockDown);
		if (world.objects[target].hp <= 0)
		{
			world.objects[attacker].opponent = -1;
			world.objects[target].opponent = -1;
		}
	}

	private void tryTrigger(int target, int effectIndex)
	{
		if (world.objects[effectIndex].typeId == 55)
		{
			if (world.objects[effectIndex].state == 1)
			{
				return;
			}
		}
		if (!matchesType(world.objects[effectIndex].trigger.condition, 1))
		{
			return;
		}

		int targetIndex = findEntityIndex(world.objects[effectIndex].trigger, target, effectIndex);
		handleEvent(world.objects[effectIndex].trigger, targetIndex, effectIndex);
	}

	private boolean moveTowards(int unit, int targetX, int targetY, int speed,
	  boolean walking)
	{// 移动事件, actor, absX, absY, speed
		if (speed >= 0 && world.objects[unit].posX == targetX
		  && world.objects[unit].posY == targetY)
		{
			return false;
		}
		if (walking && world.objects[unit].actionState != 3)
		{
			setUnitOrder(unit, (byte) 3);
		}

		moveBox = world.objects[unit].getHitBox(50);

		if (speed >= 0)
		{
			if (world.objects[unit].posX == targetX)
			{
				moveDeltaX = 0;
				moveDeltaY = speed;
			}
			else if (world.objects[unit].posY == targetY)
			{
				moveDeltaX = speed;
				moveDeltaY = 0;
			}
			else
			{

				moveDeltaY = Math.abs(targetY - world.objects[unit].posY)
				  * speed
				  / (Math.abs(targetX - world.objects[unit].posX) + Math.abs(targetY - world.objects[unit].posY));
				moveDeltaX = speed - moveDeltaY;
			}

			if (moveDeltaY != 0)
			{
				if (world.objects[unit].posY > targetY)
				{
					world.objects[unit].posY = Math.max(targetY, world.objects[unit].posY
					  - world.clipMove(moveBox, 0, moveDeltaY, world.objects[unit].ignoreTerrain));
					if (walking && world.objects[unit].heading != 0)
					{
						world.objects[unit].heading = 0;
						setUnitOrder(unit, world.objects[unit].actionState);
					}
				}
				else if (world.objects[unit].posY < targetY)
				{
					world.objects[unit].posY = Math.min(targetY, world.objects[unit].posY
					  + world.clipMove(moveBox, 2, moveDeltaY, world.objects[unit].ignoreTerrain));
					if (walking && world.objects[unit].heading != 2)
					{
						world.objects[unit].heading = 2;
						setUnitOrder(unit, world.objects[unit].actionState);
					}
				}
			}

			if (world.objects[unit].kind < 3
			  && world.objects[unit].posX != targetX
			  && world.objects[unit].posY == world.objects[unit].prevY)
			{
				moveDeltaX = speed;
				moveDeltaY = 0;
			}

			if (moveDeltaX != 0)
			{
				if (world.objects[unit].posX > targetX)
				{
					world.objects[unit].posX = Math.max(targetX, world.objects[unit].posX
					  - world.clipMove(moveBox, 3, moveDeltaX, world.objects[unit].ignoreTerrain));
					if (walking && world.objects[unit].heading != 3)
					{
						world.objects[unit].heading = 3;
						setUnitOrder(unit, world.objects[unit].actionState);
					}
				}
				else if (world.objects[unit].posX < targetX)
				{
					world.objects[unit].posX = Math.min(targetX, world.objects[unit].posX
					  + world.clipMove(moveBox, 1, moveDeltaX, world.objects[unit].ignoreTerrain));
					if (walking && world.objects[unit].heading != 1)
					{
						world.objects[unit].heading = 1;
						setUnitOrder(unit, world.objects[unit].actionState);
					}
				}
			}
		}
		else
		{
			moveDeltaX = targetX;
			moveDeltaY = targetY;
			if (moveDeltaX > 0)
			{
				world.objects[unit].posX += world.clipMove(moveBox, 1, moveDeltaX, world.objects[unit].ignoreTerrain);
			}
			else if (moveDeltaX < 0)
			{
				world.objects[unit].posX -= world.clipMove(moveBox, 3, -moveDeltaX, world.objects[unit].ignoreTerrain);
			}

			if (moveDeltaY > 0)
			{
				world.objects[unit].posY += world.clipMove(moveBox, 2, moveDeltaY, world.objects[unit].ignoreTerrain);
			}
			else if (moveDeltaY < 0)
			{
				world.objects[unit].posY -= world.clipMove(moveBox, 0, -moveDeltaY, world.objects[unit].ignoreTerrain);
			}
		}
		if (speed >= 0 && world.objects[unit].posX == targetX
		  && world.objects[unit].posY == targetY)
		{
			return false;
		}
		if (world.objects[unit].posX != world.objects[unit].prevX
		  || world.objects[unit].posY != world.objects[unit].prevY)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/** 检查触发条件是否满足 */
	private static boolean matchesType(int terrainFlag, int targetType)
	{
		if (terrainFlag < 0)
		{
			switch (terrainFlag)
			{
				case -1:
					if (waveCleared == 1)
					{
						return true;
					}
					return false;
			}
		}
		if (terrainFlag == 7)
		{
			if (targetType == 7)
			{
				return true;
			}
			return false;
		}
		if ((terrainFlag & 3) != targetType)
		{
			return false;
		}
		if ((terrainFlag & 4) == 4)
		{
			if (actionKeyPressed)
			{
				if (TechTree.quests[terrainFlag >>> 3].status == 4)
				{
					return true;
				}
				return false;
			}
			return false;
		}
		else
		{
			if (TechTree.quests[terrainFlag >>> 3].status == 4)
			{
				return true;
			}
			return false;
		}
	}

	/** 根据任务ID找到对象内部的ID */
	public final int findEntityIndex(BaseInfo triggerInfo, int effectIndex, int target)
	{
		if (triggerInfo.targetId == -1)
		{
			return target;
		}
		else if (triggerInfo.targetId >= 0)
		{
			for (int i = world.objectCount - 1; i >= 0; i--)
			{
				if (world.objects[i].spawnId == triggerInfo.targetId)
				{
					return i;
				}
			}
		}
		return effectIndex;
	}

	private void openNpcMenu(short id, int index)
	{
		npcId = id;
		actorIndex = index;
		choiceList = GameTables.listNpcQuests(loadedMapId, npcId);
		if (choiceList[0] == 1)
		{
			dialogueId = GameTables.getNpcDialogue(loadedMapId, npcId);
			if (dialogueId > -1)
			{
				dialogueScriptSlot = -1;
				nextState = 45;
				setUnitOrder(world.heroIndex, (byte) 2);
				return;
			}
		}
		else
		{
			setUnitOrder(world.heroIndex, (byte) 2);
			if (world.objects[actorIndex].actionState == 3)
			{
				setUnitOrder(actorIndex, (byte) 2);
			}
			if (world.objects[world.heroIndex].typeId == 0)
			{
				nextState = 48;
			}
		}
	}

	/** 任务信息处理器 */
	public final void handleEvent(BaseInfo triggerInfo, int effectIndex, int target)
	{
		switch (triggerInfo.command)
		{
			case -37:
				allClear = false;
				break;
			case -36:
				allClear = true;
				if (visitedRooms[currentRoom] < 10)
					visitedRooms[currentRoom] += 10;
				break;
			case -35:
				if (allClear && world.objects[world.heroIndex].hp > 0)
				{
					nextState = 58;
					if (mapId < 4)
					{
						game.levelIndex = 0;
						break;
					}
					else if (mapId == 4)
					{
						bonusPhase = 2;
						nextState = 47;
						bonusFlag = 1;
						shopAfterPrompt = true;
					}
				}
				break;
			case -34:
				if (world.objects[effectIndex].actionState == 2
				  || world.objects[effectIndex].actionState == 4)
				{
					if (chargeCount < 0)
					{
						chargeCount = chargeMax;
						chargeTarget = (short) target;
					}
				}
				break;
			case -32:
				if (world.objects[effectIndex].state == 1)
				{
					TechTree.flags[world.objects[effectIndex].spawnId] = 1;
					world.objects[effectIndex].setState(2);
					ScriptScheduler.queueScriptId(21);
				}
				else if (world.objects[effectIndex].state == 2)
				{
					showMessage(GameText.questTitles[47]+"完成");
					TechTree.quests[48].status = 3;
					TechTree.flags[world.objects[effectIndex].spawnId] = 2;
					world.objects[effectIndex].trigger.contactState = 0;
					world.objects[effectIndex].setState(3);
				}
				else
				{
					ScriptScheduler.queueScriptId(21);
				}
				break;
			case -31:
				TechTree.flags[world.objects[effectIndex].spawnId] = 1;
				world.objects[effectIndex].trigger.contactState = 0;
				world.objects[effectIndex].setState(2);
				break;
			case -29:
				triggerInfo.contactState = 0;
				bonusPhase = (byte) triggerInfo.param;
				if (bonusPhase == 1)
					pendingSlot = (short) target;
				nextState = 47;
				bonusFlag = 1;
				shopAfterPrompt = false;
				if (bonusPhase == 2)
				{
					triggerInfo.contactState = 1;
					return;
				}
				break;
			case -28:
				int destX = 0;
				int destY = 0;
				byte destFrameSet = 0;
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == 2)
					{
						destX = world.objects[i].posX
						  + (world.objects[i].getFacingSide() == 0 ? -80 : 80);
						destY = world.objects[i].posY;
						destFrameSet = world.objects[i].heading;
						if (destX < 10)
							destX = 10;
						else if (destX > world.tileWidth * world.mapWidth - 10)
							destX = world.tileWidth * world.mapWidth - 10;
					}
				}
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == 3)
					{
						world.objects[i].heading = destFrameSet;
						world.objects[i].posX = destX;
						world.objects[i].posY = destY;
					}
				}
				ScriptScheduler.queueScriptId(40);
				break;
			case -27:
				if (bossKills >= triggerInfo.param)
				{
					for (int i = world.objectCount - 1; i >= 0; i--)
					{
						if (world.objects[i].spawnId == 2)
						{
							world.objects[i].posX = world.camera.viewX + 320;
						}
					}
					for (int i = world.waypointCount - 1; i >= 0; i--)
					{
						if (world.waypoints[i].type == 1)
						{
							world.waypoints[i].posX = world.camera.viewX
							  + 213;
						}
					}
					ScriptScheduler.queueScriptId(3);
				}
				break;
			case -26:// 百位为脚本号，余数为所需数量
				if (bossKills >= triggerInfo.param % 100)
				{
					ScriptScheduler.queueScriptId(triggerInfo.param / 100);
				}
				break;
			case -25:
				flashFrame = 0;
				flashLength = 31;
				flashColors[0] = 0xff0000;
				flashColors[1] = 0xffffff;
				cutscene = true;
				for (int i = 0; i < world.objects.length; i++)
				{
					if (world.objects[i] != null)
						if (world.objects[i].actionState != 0)
							if (world.objects[i].typeId >= 6 && world.objects[i].typeId <= 25)
							{
								world.objects[i].hp = 0;
								setUnitOrder(i, (byte) 11);
							}
				}
				for (int index = 0; index < spawnQuota.length; index++)
				{
					spawnQuota[index] = 0;
				}
				if (vibrationEnabled)
				{
					try
					{
						game.display.vibrate(2000);
					}
					catch (RuntimeException e)
					{
					}
				}
				break;
			case -24:
				break;
			case -21:// 移动
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == triggerInfo.targetId)
					{
						for (int j = world.waypointCount - 1; j >= 0; j--)
						{
							if (triggerInfo.param == world.waypoints[j].type)
							{
								world.objects[i].posX = world.waypoints[j].posX;
								world.objects[i].posY = world.waypoints[j].posY;
								break;
							}
						}
					}
				}
				break;
			case -19:
				if (fadeState == 1)
				{
					fadeState = 2;
					fadeLevel = 7;
					fadeColor = triggerInfo.param;
					ScriptScheduler.setDelay(8);
				}
				else if (fadeState == 2)
				{
					fadeState = 1;
					fadeLevel = -7;
					fadeColor = triggerInfo.param;
					ScriptScheduler.setDelay(8);
				}
				break;
			case -18:
				openNpcMenu((short) (triggerInfo.targetId <= -1 ? world.objects[target].spawnId : triggerInfo.targetId), target);
				break;
			case -17:
				TechTree.flags[triggerInfo.param] = 1;
				break;
			case -16:
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == triggerInfo.targetId)
					{
						world.objects[i].heading = (byte) triggerInfo.param;
						setUnitOrder(i, world.objects[i].actionState);
						break;
					}
				}
				break;
			case -15:// 状态改变
				setUnitOrder(effectIndex, (byte) triggerInfo.param);
				break;
			case -14:
				for (int i = world.waypointCount - 1; i >= 0; i--)
				{
					if (triggerInfo.param == world.waypoints[i].type)
					{
						world.objects[effectIndex].waypoint = (short) i;
						if (world.objects[effectIndex].kind <= 3)
						{
							setUnitOrder(effectIndex, (byte) 3);
						}
						break;
					}
				}
				break;
			case -13:
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == triggerInfo.targetId)
					{
						world.camera.followEntity(i);
						break;
					}
				}
				break;
			case -12:
				shakeTimer = 5;
				break;
			case -11:
				if (GameClock.midi != null)
				{
					GameClock.midi.release();
					GameClock.midi = null;
				}
				System.gc();
				GameClock.midi = new MidiPlayer();
				if (GameClock.midi.loadTrack(1, triggerInfo.param))
				{
					GameClock.musicState = 2;
				}
				break;
			case -10:
				triggerInfo.contactState = 0;
				bonusPhase = (byte) triggerInfo.param;
				nextState = 47;
				bonusFlag = 0;
				shopAfterPrompt = false;
				break;
			case -9:
				showMessage(GameText.scriptMessages[triggerInfo.param]);
				break;
			case -8:
				dialogueId = triggerInfo.param;
				dialogueScriptSlot = ScriptScheduler.getCurrentSlot();
				nextState = 45;
				if (target >= 0 && world.objects[target].typeId >= 26
				  && world.objects[target].typeId <= 34)
				{
					npcId = (short) (triggerInfo.targetId <= -1 ? world.objects[target].spawnId
					  : triggerInfo.targetId);
					actorIndex = target;
				}
				else
				{
					npcId = 0;
				}
				break;
			case -7:// 时延
				ScriptScheduler.setDelay(triggerInfo.param);
				break;
			case -6:
				ScriptScheduler.queueScriptId((triggerInfo.param));
				break;
			case -5:
				nextState = 41;
				break;
			case -4:
				nextState = 46;
				break;
			case -3:
				if (allClear && world.objects[world.heroIndex].hp > 0)
				{
					short target2 = mapId;
					boolean b = true;
					for (int i = 0; i < Constants.excludedIds.length; i++)
					{
						if (target2 == Constants.excludedIds[i])
						{
							b = false;
							break;
						}
					}
					if (b)
					{
						if (visitedRooms[currentRoom] < 10)
							visitedRooms[currentRoom] += 10;
					}
					mapId = (short) triggerInfo.param;
					entryPointId = (int) triggerInfo.targetId;
					nextState = 40;
				}
				break;
			case -2:
				nextState = 43;
				break;
			case -1:
				return;
			default:
				if (triggerInfo.command > 0 && triggerInfo.command < 54)
				{
					completeQuest(triggerInfo.command);
				}
				break;
		}
		if (triggerInfo.contactState == 1)
		{
			triggerInfo.contactState = 2;
		}
		else if (triggerInfo.contactState == 3)
		{
			triggerInfo.contactState = 0;
		}
	}

	private void levelUp()
	{
		if (playerIndex < timeLimit)
		{
			experience -= GameTables.levelUpExperience(playerIndex);
			playerIndex++;
			world.objects[world.heroIndex].energy = playerIndex;
			GameTables.applyTypeRules(world.objects[world.heroIndex]);
			world.objects[world.heroIndex].hp = world.objects[world.heroIndex].maxHp;
			addActorEffect(world.heroIndex, (short) 160, 1);
			if (vibrationEnabled)
			{
				try
				{
					game.display.vibrate(1000);
				}
				catch (RuntimeException e)
				{
				}
			}
		}
		else
		{
			experience = GameTables.levelUpExperience(playerIndex) - 1;
		}
	}

	private void checkClear(int index)
	{// 检查消灭
		if (!challengeMode)
		{
			return;
		}
		allClear = true;
		for (int i = 0; i < spawnQuota.length; i++)
		{
			if (spawnQuota[i] > 0)
			{
				allClear = false;
				break;
			}
		}
		for (int i = 0; i < world.objects.length; i++)
		{
			if (world.objects[i] != null)
			{
				if (-1 != i
				  && world.objects[i].actionState != 0)
				{
					if (world.objects[i].typeId >= 6
					  && world.objects[i].typeId <= 25
					  && (world.objects[i].hp > 0 || world.objects[i].respawnTimer > 0))
					{
						allClear = false;
						break;
					}
				}
			}
		}
		if (allClear)
		{
			if (stageLevel < 127)
			{
				stageLevel++;
			}
			spawnWaveGroup();
			allClear = false;
		}
	}
}
