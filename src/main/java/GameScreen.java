import javax.microedition.lcdui.Image;

public final class GameScreen {
    private GameClock game;

    GameMap world;

    private ScriptScheduler eventRunner;

    private static short lastHitIndex = -1;
    private static short hitTimer = -1;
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

    public static byte menuOffset = 0;

    public static byte facing = 0;

    private static short specialSlot = -1;

    private static byte rareChance = -1;

    private static byte chargeCount = -1;

    private static byte chargeMax = 50;

    private static short chargeTarget = -1;

    private static byte chargeSlot = 0;

    public static byte playerIndex = 1;

    public static byte timeLimit = 60;

    public static int energy = 0;

    public static int gold = 0;

    private static short attackTimer = 0;

    private static byte comboCount = 0;

    public static byte critChance = 0;

    private static byte baseAttack = 0;

    private static short comboTimeout = 0;

    public static short tick = 0;

    public static short maxValue = 100;

    public static byte comboCount2 = 0;

    public static byte[] charges = new byte[10];

    public static byte[] buffer = new byte[16];

    public static int baseY = 0;

    private static boolean allClear = false;

    public static boolean debugMode = false;

    public static byte[] leftSpawnTypes;
    public static byte difficulty = 2;
    public static byte[] cardIds;
    public static byte rightTypeCount = 2;
    public static byte[] centerSpawnTypes;
    public static byte lastEvent = 0;
    public static byte damage;

    public static short countdown = -1;
    public static short elapsedTime = 0;
    public static short attackRange = 0;
    public static short bossKills = 0;
    public static int totalReward = 0;
    public static byte speed = 0;

    public static byte teamSide = 3;
    public static byte enemySide;
    public static byte armorLevel;

    public static int numberOneId = -1;
    private static int iconWaitImage = -1;
    private static int digitFontImage = -1;
    private static int lastDirection = -1;
    public static int hudImageId = -1;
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
    private static int goId = -1;
    private static int attackEffectImage = -1;
    private static int defendEffectImage = -1;
    private static int bloodId = -1;
    private static int pendingSoundId = -1;
    private static int tt1Id = -1;

    public static int[] cacheIds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};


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
    private int cursorCol;
    private int dialogIndex;
    private int panelInset;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int barValue;
    private int[] choiceList;
    private int choiceIndex;
    private int actorIndex;
    private short itemId;
    private int messageIndex;
    private int listX;
    private byte subState;
    private static int shakeTimer;
    private int scrollSpeed;
    public static boolean vibrationEnabled = true;
    private int borderX;
    private int borderY;
    private static byte flags;
    public static short subStep;
    private byte moveState;
    private int cameraX;
    private int cameraY;
    private int resetCountdown;
    private String[] messages;
    private byte[] messageTimers;
    private byte bonusPhase;
    private boolean bonusPending = false;
    private short pendingSlot;
    public static boolean autoCollide;
    private byte fallTimer;
    public static byte modeFlag;
    private int lastIndex;
    private short damage2;
    private int[] moveCurve;
    private int moveDeltaX;
    private int moveDeltaY;
    private int[] widthBuf;
    private String[] labels;
    private Image borderImage;
    private boolean needRedraw = false;
    private byte[] comboBuffer = new byte[10];
    private byte bufferIndex = -1;
    private static byte[] tableFlags;
    private static int[] iconTable;
    private int dialogTimer = 0;

    private static boolean cutscene;

    private int bonusValue = 0;
    private byte bonusFlag = 0;
    private byte upgradeIndex;
    private byte purchaseState;
    private byte attackState;
    private short[] costs;
    private boolean[] affordable;
    private byte[] cardTypes;
    private short[] costs2;
    private byte listCursor;
    private int bgImage;
    private String title;
    private byte[] cooldowns;
    private int menuTitleImage;
    private byte selectedTab;
    byte selectedOption;
    private static byte[][] dataTables;
    private int tabBackIcon;
    private int tabFrontIcon;
    private int iconSprite;
    private int imageIdA;
    private int imageIdB;
    private int imageIdC;
    private byte hitCount;
    private int mapImage;
    private int mapOverlay;
    private byte selectedRow;
    private short[][] buttonRects;
    private short[][] highlightRects;
    private int minX;
    private int minY;
    private byte flashTimer;
    private int cursorIndex;
    private int cursorMax;
    private int[] colors;
    private byte dialogKind;
    private byte dashTimer;

    static {
        tableFlags = new byte[]{0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        iconTable = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        cutscene = false;
        dataTables = new byte[][]{
                {0, 1, 2, 3, 4},
                {5, 6, 7},
                {8, 9, 10, 11, 12},
                {13, 14, 15, 16, 17},
                {18, 19, 20, 21, 22, 23, 24, 25, 26, 27}};
    }

    public GameScreen(GameClock game) {
        int[] defaultIds = {-1, -1, -1, -1, -1, -1, -1, -1};
        upgradeIndex = 0;
        purchaseState = 0;
        attackState = 0;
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
        iconSprite = -1;
        imageIdA = -1;
        imageIdB = -1;
        imageIdC = -1;
        hitCount = 0;
        mapImage = -1;
        mapOverlay = -1;
        selectedRow = 0;
        flashTimer = -1;
        cursorIndex = -1;
        cursorMax = 100;
        colors = new int[]{16711680, 16777215};
        dialogKind = 0;
        dashTimer = 0;
        this.game = game;
        world = new GameMap();
        eventRunner = new ScriptScheduler(this, GameMidlet.instance);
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

        slots = new byte[4];
        for (int i = 3; i >= 0; i--) {
            slots[i] = -1;
        }
        shakeTimer = 0;
        scrollSpeed = 0;
        cursorRow = 0;
        cursorCol = 0;
        dialogIndex = 0;
        panelInset = 20;
        panelWidth = 320 - (panelInset << 1);
        panelHeight = 50;
        borderX = 0;
        borderY = 0;
        activeIndices = null;
        activeCount = 0;
        barValue = 0;
        flags = 0;
        messages = new String[5];
        messageTimers = new byte[5];
        autoCollide = false;
        choiceList = null;
        choiceIndex = 0;
        actorIndex = 0;
        itemId = 0;
        messageIndex = 0;
        listX = 0;
        Math.min(80, 60);
        GameMap map = this.world;
        map.selected = -1;
        map.objectCount = 0;
        if (map.objects != null)
            for (int i = map.objects.length - 1; i >= 0; i--)
                map.objects[i] = null;
        map.objects = null;
        map.groupCount = 0;
        map.groups = null;
        map.layerCounts = null;
        map.walkers = null;
        map.heights = new int[5];
        lastMusicId = -1;
        GameClock.bgmIdx = -4;
        returnScreen = 40;
        flags = 1;
    }

    public final void release() {
        ImageCache.releaseImage(numberOneId);
        numberOneId = -1;
        ImageCache.releaseImage(iconWaitImage);
        iconWaitImage = -1;
        ImageCache.releaseImage(digitFontImage);
        digitFontImage = -1;
        ImageCache.releaseImage(lastDirection);
        lastDirection = -1;
        ImageCache.releaseImage(hudImageId);
        hudImageId = -1;
        ImageCache.releaseImage(number7Id);
        number7Id = -1;
        ImageCache.releaseImage(iconDigits);
        iconDigits = -1;
        ImageCache.releaseImage(iconDigitsRed);
        iconDigitsRed = -1;
        ImageCache.releaseImage(backgroundId);
        backgroundId = -1;
        ImageCache.releaseImage(hudFrameImage);
        hudFrameImage = -1;
        ImageCache.releaseImage(hudIconImage);
        hudIconImage = -1;
        ImageCache.releaseImage(barImage);
        barImage = -1;
        ImageCache.releaseImage(itemIconA);
        itemIconA = -1;
        ImageCache.releaseImage(noTargetImage);
        noTargetImage = -1;
        ImageCache.releaseImage(itemIconB);
        itemIconB = -1;
        ImageCache.releaseImage(hpIconImage);
        hpIconImage = -1;
        ImageCache.releaseImage(itemIconC);
        itemIconC = -1;
        ImageCache.releaseImage(icon1Id);
        icon1Id = -1;
        ImageCache.releaseImage(icon2Id);
        icon2Id = -1;
        ImageCache.releaseImage(iconMain);
        iconMain = -1;
        ImageCache.releaseImage(iconAux);
        iconAux = -1;
        ImageCache.releaseImage(button1Id);
        button1Id = -1;
        ImageCache.releaseImage(button2Id);
        button2Id = -1;
        ImageCache.releaseImage(shadowImage);
        shadowImage = -1;
        ImageCache.releaseImage(tt1Id);
        tt1Id = -1;
        ImageCache.releaseImage(goId);
        goId = -1;
        ImageCache.releaseImage(attackEffectImage);
        attackEffectImage = -1;
        ImageCache.releaseImage(defendEffectImage);
        defendEffectImage = -1;
        ImageCache.releaseImage(bloodId);
        bloodId = -1;
        for (int k = 0; k < GameScreen.cacheIds.length; k++) {
            ImageCache.releaseImage(GameScreen.cacheIds[k]);
            GameScreen.cacheIds[k] = -1;
        }
        for (int j = 0; j < GameClock.loadedObjects.length; j++) {
            if (GameClock.loadedObjects[j] != null) {
                GameClock.loadedObjects[j] = null;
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
        for (int i = 3; i >= 0; i--) slots[i] = -1;
        GameClock.searchInProgress = 0;
        switch (nextState) {
            case 42:
                GameClock.bgmIdx = 28;
                if (GameClock.midi != null) {
                    GameClock.midi.release();
                    GameClock.midi = null;
                }
                System.gc();
                if ((GameClock.midi = new MidiPlayer()).loadTrack(1, 7))
                    GameClock.midiTrack = 2;
                break;
            case 40:
                GameClock.bgmIdx = 7;
                barValue = -1;
                modeFlag = 0;
                counter = 0;
                healFlag = 0;
                bonusTimer = 0;
                resetCountdown = 0;
                comboTimeout = 0;
                attackTimer = 0;
                comboCount = 0;
                baseAttack = 0;
                hitTimer = -1;
                lastHitIndex = -1;
                int j;
                for (j = 0; j < buffer.length; j++)
                    buffer[j] = 0;
                if (pendingSoundId == -1) {
                    pendingSoundId = ImageCache.acquireImage("loading");
                    GameClock.displayView.refresh();
                }
                mode = 0;
                specialSlot = -1;
                rareChance = -1;
                GameClock.textBox.setFont(GameClock.mainFont);
                GameClock.textBox.setSize(300, 70);
                GameClock.textBox.setColor(16777215);
                game.scrollY = 0;
                GameClock.textBox.setText(GameText.gameTips[DrawUtil.randomBelow(GameText.gameTips.length)]);
                break;
            case 43:
                GameClock.textBox.setSize(300, 220);
                GameClock.textBox.setFont(GameClock.altFont);
                GameClock.textBox.setText(GameText.storyChapters[9]);
                GameClock.textBox.setColor(16777215);
                break;
            case 45:
                GameClock.textBox.setFont(GameClock.mainFont);
                GameClock.textBox.setSize(panelWidth, panelHeight);
                GameClock.textBox.setColor(5846563);
                game.scrollY = 0;
                this.cursorCol = 0;
                if (attackChance == 4) {
                    final int code = GameTables.encounterTable[this.cursorRow][cursorCol][1];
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
                GameClock.textBox.setText(GameText.npcDialogueLines[GameTables.encounterTable[this.cursorRow][cursorCol][1]]);
                Hero.player.frameIndex = 0;
                Hero.player.frameTimer = 0;
                for (j = 0; j < GameTables.encounterTable[this.cursorRow].length; j++) {
                    int iconIndex;
                    if ((iconIndex = GameTables.encounterTable[this.cursorRow][j][0]) > -1 && iconTable[iconIndex] == -1)
                        iconTable[iconIndex] = ImageCache.acquireImage(new StringBuffer("tx").append(iconIndex + 200).toString());
                }
                GameClock.displayView.refresh();
                break;
            case 47:
                game.scrollY = 0;
                GameClock.textBox.setSize(272, 76);
                GameClock.textBox.setFont(GameClock.mainFont);
                if (bonusPhase == 4) {
                    GameClock.textBox.setText(new StringBuffer(String.valueOf(GameText.noticeTexts[bonusPhase])).append(bonusValue)
                            .append(GameText.noticeTexts[bonusPhase + 1]).toString());
                } else {
                    GameClock.textBox.setText(GameText.noticeTexts[bonusPhase]);
                }
                GameClock.textBox.setColor(5846563);
                if (GameClock.textBox.getPageCount() > 1)
                    game.scrollY = -76;
                break;
            case 53:
                GameClock.totalAttackRange += attackRange;
                GameClock.totalBossKills += bossKills;
                if (GameClock.maxDamage < damage)
                    GameClock.maxDamage = damage;
                release();
                break;
            case 55:
                imageIdA = ImageCache.acquireImage("Caidan_word_2");
                imageIdB = ImageCache.acquireImage("xuecao_1");
                imageIdC = ImageCache.acquireImage("Misc_6");
                GameClock.displayView.refresh();
                break;
            case 56:
                selectedTab = 0;
                selectedOption = 0;
                buildItemList();
                if (this.selectedTab == 0) {
                    int fs[] = GameTables.computeStats(
                            GameClock.party.members[GameClock.party.currentIndex].kind,
                            flags2[GameClock.party.members[GameClock.party.currentIndex].kind]);
                    GameClock.textBox.setField(0, new StringBuffer().append(fs[0]).toString());
                    GameClock.textBox.setField(1, new StringBuffer().append(fs[1]).toString());
                    GameClock.textBox.setField(2, new StringBuffer().append(fs[2]).toString());
                    GameClock.textBox.setField(3, new StringBuffer().append(fs[3]).toString());
                    switch (GameClock.party.members[GameClock.party.currentIndex].kind) {
                        case 0:
                        case 2:
                        case 4:
                            GameClock.textBox.setField(4, new StringBuffer().append(fs[4] / 10).append("%").toString());
                            break;
                        case 1:
                        case 3:
                            GameClock.textBox.setField(4, new StringBuffer().append(fs[4] / 15).toString());
                            break;
                    }
                }
                fillListBox(GameText.skillDescriptions, 80);
                iconSprite = ImageCache.acquireImage("x0");
                tabBackIcon = ImageCache.acquireImage("Misc_5");
                tabFrontIcon = ImageCache.acquireImage("beibao_dj");
                GameClock.displayView.refresh();
                ImageCache.releaseImage(iconMain);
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
                game.scrollY = 0;
                GameClock.textBox.setSize(272, 54);
                GameClock.textBox.setFont(GameClock.mainFont);
                GameClock.textBox.setText(GameText.questDescriptions[messageIndex - 1]);
                GameClock.textBox.setColor(5846563);
                if (GameClock.textBox.getPageCount() > 1)
                    game.scrollY = -54;
                break;

            case 60:
                refreshEquipMenu();
                break;
            case 61:
                refreshStats();
                break;
            case 62:
                refreshUpgradePreview();
                break;
            case 63:
                dashTimer = -1;
                game.scrollY = 0;
                GameClock.textBox.setSize(300, 220);
                GameClock.textBox.setFont(GameClock.mainFont);
                GameClock.textBox.setText(GameText.storyChapters[dialogKind]);
                GameClock.textBox.setColor(16777215);
                if (GameClock.textBox.getPageCount() > 1)
                    game.scrollY = -220;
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
}
