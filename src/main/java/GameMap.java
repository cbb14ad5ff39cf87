import javax.microedition.lcdui.Graphics;

/**
 * GameMap 负责关卡地图的加载与运行期状态：解析地图内嵌的对象与事件列表并实例化为 {@link Sprite}，
 * 提供瓦片碰撞查询，并整合 {@link TileMap} 与 {@link AnimateManager}。
 */
public final class GameMap {

    /** 像素坐标右移该位数即得到瓦片坐标。 */
    public int tileShift = 4;
    public int tileShiftY = 4;

    /** 地图层数，用于分配 layerCounts。 */
    private int attrCount;

    /** 底层瓦片地图数据与渲染。 */
    private TileMap map;

    /** 资源动画管理器，按登记的资源 id 加载动画表。 */
    public AnimateManager renderer;

    /**
     * 加载时从 TileMap 复制的尺寸：startRow/endRow 取 mapWidth/mapHeight，
     * startCol/endCol 取 tileWidth/tileHeight。
     */
    public int startRow, endRow;
    public int startCol, endCol;

    /** 实体对象数组，末尾 Constants.extraSlots 个槽位在加载完成后填充为预留对象。 */
    public Sprite[] objects;

    /** 加载完成后创建的 20 个 ActorEffect。 */
    public ActorEffect[] walkers;

    /** 已放入 objects 的实体数量（不含预留槽位）。 */
    public int objectCount;

    /** 按层计数；layerCounts[0] 记录对象 direction 的最大值加一。 */
    public int[] layerCounts;

    /** heights[0] 在加载时记录 selected 对象的下标。 */
    public int[] heights;

    /** 与本地图关联的相机。 */
    public Camera listener;

    /** update 中触发对象初始化的加载步骤号（ImageCache.loadCount + 1）。 */
    public int lastIndex;

    /**
     * 收集已经登场过的资源 id，以便在 load 完成后批量申请动画表。
     * 数组大小取 {@link Constants#typeKeys} 的长度。
     */
    private int idCount;
    private short[] idList;

    /**
     * 读取类型 183 事件时临时填充的 {@link BaseInfo}，填充完成后交给 ScriptScheduler。
     */
    private BaseInfo currentBlock;

    public int groupCount;
    public IndexedInfo[] groups;

    public int selected;
    private int clipLeft, clipTop, clipRight, clipBottom;
    private int flag, clipResult;

    /**
     * 构造即分配好瓦片渲染层、动画管理器与相机，调用方无需额外初始化。
     */
    public GameMap() {
        map = new TileMap(320, 240);
        renderer = new AnimateManager();
        if (listener == null) {
            listener = new Camera(this);
        }
    }

    /**
     * 将某个资源 id 登记到去重列表，便于 load 时统一申请资源。
     * 重复的 id 会被忽略。
     */
    private void addId(short id) {
        if (idCount == 0) {
            idList[idCount++] = id;
        } else {
            int i;
            for (i = 0; id != idList[i]; ) {
                if (++i == idCount) {
                    break;
                }
            }
            if (i == idCount) {
                idList[idCount++] = id;
            }
        }
    }

    /**
     * 释放资源：断开对象引用、卸载 TileMap 及动画管理器。
     */
    public final void release() {
        objects = null;
        if (map != null) {
            map.unload();
            map = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        heights = null;
    }

    /**
     * 装载地图：解析地图中的对象与事件数据，生成 {@link Sprite}、分组与脚本，并登记需要加载的资源 id。
     */
    public final void load(String resource) {
        int slot;
        selected = -1;
        this.map.loadScene(resource);
        TileMap countTable = this.map;
        this.map.getBackgroundImageName(0);
        countTable.setBackgroundColor(0);
        this.startRow = this.map.mapWidth;
        this.endRow = this.map.mapHeight;
        this.startCol = this.map.tileWidth;
        this.endCol = this.map.tileHeight;
        this.attrCount = this.map.layerCount;
        this.idCount = 0;
        this.idList = new short[Constants.typeKeys.length];
        GameMap self = this;
        self.objectCount = 0;
        self.objects = new Sprite[self.map.objectCount + Constants.extraSlots];
        self.groupCount = 0;
        self.groups = new IndexedInfo[self.map.objectCount];
        self.layerCounts = new int[self.attrCount];
        for (slot = 0; slot < self.map.objectCount; slot++) {
            if (self.map.objectTypes[slot] == 180) {
                self.groups[self.groupCount] = new IndexedInfo();
                self.groups[self.groupCount].ixf = self.map.objectX[slot];
                self.groups[self.groupCount].ixn = self.map.objectY[slot];
                for (int pairCount = 0; pairCount < self.map.eventCount[slot]; pairCount++) {
                    self.readAttribute(slot, pairCount);
                }
                self.groupCount++;
            } else if (self.map.objectTypes[slot] == 182) {
                if (self.map.eventShorts[slot][0] == GameScreen.dialogCode || GameScreen.dialogCode < 0 && self.map.eventShorts[slot][0] < 0) {
                    if (GameState.hero != null) {
                        self.objects[self.objectCount] = GameState.hero;
                        if (self.objects[self.objectCount].typeId != 0) {
                            self.objects[self.objectCount].typeId = 0;
                            GameTables.configureUnit(self.objects[self.objectCount], 0);
                        }
                        self.objects[self.objectCount].initPhase = 2;
                        self.addId((short) 0);
                    } else {
                        self.objects[self.objectCount] = new Sprite((short) 0);
                        self.objects[self.objectCount].kind = 0;
                        GameTables.configureUnit(self.objects[self.objectCount], 0);
                        self.addId((short) 0);
                    }
                    if (self.map.eventShorts[slot][0] < 0) {
                        self.objects[self.objectCount].reload = self.objects[self.objectCount].reloadInit;
                    }
                    if (self.map.eventShorts[slot][0] % 2 == 0) {
                        self.objects[self.objectCount].animSpeed = 1;
                    } else {
                        self.objects[self.objectCount].animSpeed = 3;
                    }
                    self.objects[self.objectCount].frameSet = self.objects[self.objectCount].animSpeed;
                    self.objects[self.objectCount].initX = self.map.objectX[slot];
                    self.objects[self.objectCount].initY = self.map.objectY[slot];
                    if (self.objects[self.objectCount].direction >= self.layerCounts[0]) {
                        self.layerCounts[0] = self.objects[self.objectCount].direction + 1;
                    }
                    self.objectCount++;
                }
            } else if (self.map.objectTypes[slot] == 183) {
                self.currentBlock = new BaseInfo();
                for (int pairCount = 0; pairCount < self.map.eventCount[slot]; pairCount++) {
                    self.readAttribute(slot, pairCount);
                }
                ScriptScheduler.addScript(self.currentBlock);
                self.currentBlock = null;
            } else if (self.map.objectTypes[slot] == 184) {
                int[] diff = new int[2];
                for (int pairCount = 0; pairCount < self.map.eventCount[slot]; pairCount++) {
                    switch (self.map.eventParams[slot][pairCount]) {
                        case -22545:
                            diff[1] = self.map.eventBytes[slot][pairCount];
                            break;
                        case 15931:
                            diff[0] = self.map.eventBytes[slot][pairCount];
                            break;
                    }
                }
                GameScreen.baseY = self.map.objectY[slot];
                if (diff[0] > 0) {
                    GameScreen.buffer[diff[0] - 1] = (byte) (GameScreen.buffer[diff[0] - 1] + diff[1]);
                }
            } else if (self.map.objectTypes[slot] == 185) {
                for (int pairCount = 0; pairCount < self.map.eventCount[slot]; pairCount++) {
                    switch (self.map.eventParams[slot][pairCount]) {
                        case -10225:
                            GameScreen.comboCount2 = (byte) self.map.eventShorts[slot][pairCount];
                            break;
                    }
                }
            } else if (getCategory(self.map.objectTypes[slot]) == 10) {
                self.objects[self.objectCount] = new Sprite(self.map.objectTypes[slot]);
                self.objects[self.objectCount].kind = 10;
                self.objects[self.objectCount].initX = self.map.objectX[slot];
                self.objects[self.objectCount].initY = self.map.objectY[slot];
                self.objects[self.objectCount].health = 0;
                for (int pairCount = 0; pairCount < self.map.eventCount[slot]; pairCount++) {
                    self.readAttribute(slot, pairCount);
                }
                self.objectCount++;
                if (self.objects[self.objectCount - 1].typeId == 181) {
                    if (self.objects[self.objectCount - 1].movement.cls == -3 || self.objects[self.objectCount - 1].movement.cls == -35) {
                        if (self.objects[self.objectCount - 1].spawnId < 0 || TechTree.flags[self.objects[self.objectCount - 1].spawnId] != 0) {
                            self.objects[self.objectCount] = new Sprite((short) 161);
                            self.objects[self.objectCount].kind = getCategory((short) 161);
                            self.objects[self.objectCount].initX = self.map.objectX[slot];
                            self.objects[self.objectCount].initY = self.map.objectY[slot];
                            self.addId((short) 161);
                            GameTables.configureUnit(self.objects[self.objectCount], 0);
                            self.objects[self.objectCount].direction = 1;
                            if (self.objects[self.objectCount].direction >= self.layerCounts[0]) {
                                self.layerCounts[0] = self.objects[self.objectCount].direction + 1;
                            }
                            self.objectCount++;
                        }
                    } else if (GameScreen.charges[GameScreen.comboCount2] > 9) {
                        self.objects[self.objectCount - 1].initY = -100;
                    }
                }
            } else {
                self.objects[self.objectCount] = new Sprite(self.map.objectTypes[slot]);
                self.objects[self.objectCount].kind = getCategory(self.map.objectTypes[slot]);
                self.objects[self.objectCount].initX = self.map.objectX[slot];
                self.objects[self.objectCount].initY = self.map.objectY[slot];
                self.applyEffect(self.map.objectTypes[slot]);
                if (self.objects[self.objectCount].typeId <= 5) {
                    self.objects[self.objectCount].typeId = 0;
                }
                GameTables.configureUnit(self.objects[self.objectCount], 0);
                for (int pairCount = 0; pairCount < self.map.eventCount[slot]; pairCount++) {
                    self.readAttribute(slot, pairCount);
                }
                if (self.objects[self.objectCount].direction >= self.layerCounts[0]) {
                    self.layerCounts[0] = self.objects[self.objectCount].direction + 1;
                }
                if (self.objects[self.objectCount].typeId == 51) {
                    if (self.objects[self.objectCount].energy >= 1 && self.objects[self.objectCount].energy <= 5 || self.objects[self.objectCount].energy >= 61 && self.objects[self.objectCount].energy <= 65) {
                        self.applyEffect((short) (self.objects[self.objectCount].energy + 40));
                    }
                } else if (self.objects[self.objectCount].typeId == 56) {
                    self.applyEffect(self.objects[self.objectCount].energy);
                }
                self.objectCount++;
            }
        }
        self.addId((short) 90);
        self.addId((short) 91);
        self.addId((short) 92);
        self.addId((short) 98);
        self.addId((short) 85);
        self.addId((short) 86);
        self.addId((short) 87);
        self.addId((short) 88);
        self.addId((short) 89);
        self.addId((short) 93);
        self.addId((short) 94);
        self.addId((short) 95);
        self.addId((short) 96);
        self.addId((short) 97);
        for (slot = 0; slot < 5; slot++) {
            self.addId((short) (slot + 46));
        }
        self.addId((short) 103);
        self.addId((short) 106);
        self.addId((short) 160);
        if (GameScreen.debugMode) {
            byte[] debugList2 = new byte[]{3, 6, 7, 0, 4, 1, 5};
            byte[] spawnBase = debugList2;
            shuffle(debugList2);
            for (slot = 0; slot < GameScreen.difficulty; slot++) {
                GameScreen.leftSpawnTypes[slot] = (byte) (6 + spawnBase[slot]);
                self.applyEffect((short) (6 + spawnBase[slot]));
            }
            byte[] debugList3 = new byte[]{2, 0, 1};
            shuffle(debugList3);
            byte[] debugList = new byte[]{3, 2, 0, 1, 4};
            byte[] cardBase = debugList;
            shuffle(debugList);
            for (slot = 0; slot < GameScreen.rightTypeCount; slot++) {
                GameScreen.cardIds[slot] = (byte) (16 + cardBase[slot]);
                self.applyEffect((short) (16 + cardBase[slot]));
            }
        }
        StoryTrigger.triggerStoryEvents();
        TileMap countTable2;
        (countTable2 = self.map).objectTypes = null;
        TileMap positionTable = countTable2;
        positionTable.objectX = null;
        positionTable.objectY = null;
        positionTable.eventCount = null;
        positionTable.eventTypes = null;
        positionTable.eventParams = null;
        positionTable.eventBytes = null;
        positionTable.eventShorts = null;
        positionTable.eventInts = null;
        positionTable.eventStrings = null;
        self.renderer.load(self.idCount, self.idList);
        GameMap self2 = self;
        if (self.startRow >= self2.endRow) {
            for (slot = 0; slot < self2.objectCount - 1; slot++) {
                for (int pairCount = slot + 1; pairCount < self2.objectCount; pairCount++) {
                    if (self2.objects[slot].initX > self2.objects[pairCount].initX) {
                        Sprite tmpSprite = self2.objects[slot];
                        self2.objects[slot] = self2.objects[pairCount];
                        self2.objects[pairCount] = tmpSprite;
                    }
                }
            }
        } else {
            for (slot = 0; slot < self2.objectCount - 1; slot++) {
                for (int pairCount = slot + 1; pairCount < self2.objectCount; pairCount++) {
                    if (self2.objects[slot].initY > self2.objects[pairCount].initY) {
                        Sprite tmpSprite = self2.objects[slot];
                        self2.objects[slot] = self2.objects[pairCount];
                        self2.objects[pairCount] = tmpSprite;
                    }
                }
            }
        }
        // 把 groupSlot / initState 中的分组 id 换算为 groups 下标
        GameMap self3 = self;
        for (slot = 0; slot < self3.groupCount; slot++) {
            short attr = 0;
            while (self3.groups[slot].subt != self3.groups[attr].type && ++attr != self3.groupCount) {
            }
            if (attr != self3.groupCount) {
                self3.groups[slot].subt = attr;
            }
        }
        for (slot = 0; slot < self3.objectCount; slot++) {
            if (self3.objects[slot].initState > -1) {
                short attr = 0;
                while (self3.objects[slot].initState != self3.groups[attr].type && ++attr != self3.groupCount) {
                }
                if (attr != self3.groupCount) {
                    self3.objects[slot].initState = attr;
                }
            }
        }
        GameMap self4 = self;
        for (slot = self.objectCount - 1; slot >= 0; slot--) {
            if (self4.objects[slot].typeId <= 5) {
                self4.selected = slot;
                self4.objects[slot].kind = 0;
                self4.heights[0] = self4.selected;
            }
        }
        self4.objects[self4.selected].spawnId = 0;
        this.lastIndex = ImageCache.loadCount + 1;
    }

    /**
     * 按照加载进度执行对象的延迟初始化：
     * - 不超过 ImageCache.loadCount 时交给 GameClock.imageCache.loadPendingAt 分步加载；
     * - 等于 lastIndex 时为对象附着动画表、填充预留槽位并创建 walkers。
     */
    public final void update(int loadIndex) {
        if (loadIndex < 0) {
            return;
        }
        if (loadIndex <= ImageCache.loadCount) {
            if (loadIndex > 0) {
                GameClock.imageCache.loadPendingAt(loadIndex);
                return;
            }
            if (loadIndex == 0) {
                GameClock.imageCache.loadPendingAt(loadIndex);
                return;
            }
        } else if (loadIndex == this.lastIndex) {
            int slot;
            for (slot = this.objectCount - 1; slot >= 0; slot--) {
                if (objects[slot].kind != 10) {
                    objects[slot].attachSheet(renderer);
                } else {
                    objects[slot].reset();
                }
            }
            for (slot = this.objectCount; slot < this.objectCount + Constants.extraSlots; slot++) {
                objects[slot] = new Sprite((short) -1);
                objects[slot].initPhase = 0;
                objects[slot].attachSheet(renderer);
                objects[slot].weaponLevel = 1;
                objects[slot].mode = 0;
                objects[slot].direction = 1;
            }
            walkers = new ActorEffect[20];
            for (slot = 19; slot >= 0; slot--) {
                walkers[slot] = new ActorEffect(this);
            }
        }
    }

    /** 将地图绘制到指定 Graphics 上，layer 参数未使用。 */
    public final void paint(Graphics g, int layer, int x, int y) {
        map.paint(g, 0, x, y);
    }

    /** 忽略参数，固定对第 0 层开启缓冲。 */
    public final void setVisible(int layer, boolean visible) {
        map.setLayerBuffered(0, true);
    }

    /**
     * 返回像素坐标所在瓦片的碰撞属性（按 tileShift/tileShiftY 换算为瓦片坐标）。
     */
    public final int getTile(int x, int y) {
        return map.getCollision(x >> this.tileShift, y >> this.tileShiftY);
    }

    /**
     * 处理移动时的碰撞腾挪逻辑并返回真正可移动的距离。
     * direction = 0/1/2/3 代表上、右、下、左。
     */
    public final int clipMove(int[] rect, int direction, int distance, int ignoreTerrain) {
        if (rect == null) {
            return distance;
        }
        clipResult = distance;

        switch (direction) {
            case 0:
                this.clipLeft = rect[0];
                this.clipRight = rect[0] + rect[2];
                this.clipTop = rect[1] - distance;
                this.clipBottom = rect[1];
                break;
            case 1:
                this.clipLeft = rect[0] + rect[2];
                this.clipRight = rect[0] + rect[2] + distance;
                this.clipTop = rect[1];
                this.clipBottom = rect[1] + rect[3];
                break;
            case 2:
                this.clipLeft = rect[0];
                this.clipRight = rect[0] + rect[2];
                this.clipTop = rect[1] + rect[3];
                this.clipBottom = rect[1] + rect[3] + distance;
                break;
            case 3:
                this.clipLeft = rect[0] - distance;
                this.clipRight = rect[0];
                this.clipTop = rect[1];
                this.clipBottom = rect[1] + rect[3];
                break;
            default:
                return distance;
        }

        for (int i = this.clipLeft >> this.tileShift; i <= (this.clipRight - 1) >> this.tileShift; i++) {
            for (int j = this.clipTop >> this.tileShiftY; j <= (this.clipBottom - 1) >> this.tileShiftY; j++) {
                flag = map.getCollision(i, j);
                if (flag != 1 && (ignoreTerrain != 0 || flag != 8)) {
                    continue;
                }
                switch (direction) {
                    case 0:
                        this.clipResult = Math.min(this.clipResult, distance - ((j + 1 << this.tileShiftY) - this.clipTop));
                        break;
                    case 1:
                        this.clipResult = Math.min(this.clipResult, distance - (this.clipRight - (i << this.tileShift)));
                        break;
                    case 2:
                        this.clipResult = Math.min(this.clipResult, distance - (this.clipBottom - (j << this.tileShiftY)));
                        break;
                    case 3:
                        this.clipResult = Math.min(this.clipResult, distance - ((i + 1 << this.tileShift) - this.clipLeft));
                        break;
                }
            }
        }
        return this.clipResult;
    }

    /**
     * 登记类型 id 及其附带的资源 id；类型 6..25 还会按需加载对应的 tx 图片。
     */
    private void applyEffect(short kind) {
        switch (kind) {
            case 11:
                this.addId((short) 71);
                break;
            case 20:
            case 12:
                this.addId((short) 72);
                break;
            case 13:
                this.addId((short) 70);
                break;
            case 23:
                this.addId((short) 73);
                this.addId((short) 74);
                this.addId((short) 75);
                break;
        }
        if (kind >= 6 && kind <= 25 && GameScreen.cacheIds[kind] == -1) {
            GameScreen.cacheIds[kind] = ImageCache.acquireImage("tx" + kind);
        }
        this.addId(kind);
    }

    /** 简单的伪随机洗牌，用于调试流程时随机决定地图刷怪池。 */
    private static void shuffle(byte[] list) {
        for (int i = 0; i < 5; i++) {
            int a = DrawUtil.randomBelow(list.length);
            int b = DrawUtil.randomBelow(list.length);
            byte temp = list[a];
            list[a] = list[b];
            list[b] = temp;
        }
    }

    /**
     * 根据 type id 判定所属分类。
     */
    private static byte getCategory(short kind) {
        if (kind >= 36 && kind <= 40) {
            return 7;
        }
        if (kind >= 101 && kind <= 110) {
            return 2;
        }
        if ((kind >= 26 && kind <= 34) || kind == 61 || kind == 57 || kind == 54 || kind == 59 || kind == 52 || kind == 54 || kind == 55 || kind == 56 || kind == 57 || kind == 58) {
            return 3;
        }
        if (kind < 179) {
            return (byte) (kind >= 120 ? 9 : 2);
        }
        return 10;
    }

    /**
     * 解析地图事件中的属性并写到正确的对象聚合结构。
     * 根据当前对象类型（分组、脚本或普通对象）分流到不同字段。
     */
    private void readAttribute(int slot, int order) {
        switch (this.map.eventParams[slot][order]) {
            case -30974:
                if (this.map.objectTypes[slot] == 180) {
                    this.groups[this.groupCount].minv = this.map.eventInts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentBlock.minv = this.map.eventInts[slot][order];
                } else {
                    this.objects[this.objectCount].movement.minv = this.map.eventInts[slot][order];
                }
                return;
            case -22545:
                if (this.map.objectTypes[slot] == 180) {
                    this.groups[this.groupCount].cls = this.map.eventBytes[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentBlock.cls = this.map.eventBytes[slot][order];
                } else {
                    this.objects[this.objectCount].movement.cls = this.map.eventBytes[slot][order];
                }
                return;
            case -12231:
                if (this.map.objectTypes[slot] == 180) {
                    this.groups[this.groupCount].subt = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentBlock.subt = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] != 181) {
                    this.objects[this.objectCount].initState = this.map.eventShorts[slot][order];
                }
                return;
            case -10225:
                if (this.map.objectTypes[slot] == 180) {
                    this.groups[this.groupCount].type = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentBlock.type = this.map.eventShorts[slot][order];
                } else {
                    this.objects[this.objectCount].spawnId = this.map.eventShorts[slot][order];
                }
                return;
            case -2054:
                this.objects[this.objectCount].bounds[2] = this.map.eventInts[slot][order];
                return;
            case 4381:
                if (this.map.objectTypes[slot] == 180) {
                    this.groups[this.groupCount].t = this.map.eventInts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentBlock.t = this.map.eventInts[slot][order];
                } else {
                    this.objects[this.objectCount].movement.t = this.map.eventInts[slot][order];
                }
                return;
            case 6259:
                this.objects[this.objectCount].bounds[3] = this.map.eventInts[slot][order];
                return;
            case 15931:
                if (this.objects[this.objectCount].typeId > 25) {
                    this.objects[this.objectCount].energy = this.map.eventBytes[slot][order];
                }
                return;
            case 23658:
                this.objects[this.objectCount].branch = this.map.eventBytes[slot][order];
                return;
            case 25723:
                this.objects[this.objectCount].animSpeed = this.map.eventBytes[slot][order];
                return;
            case 29483:
                this.objects[this.objectCount].initPhase = this.map.eventBytes[slot][order];
                return;
            case 30333:
                if (this.map.objectTypes[slot] == 180) {
                    this.groups[this.groupCount].pid = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentBlock.pid = this.map.eventShorts[slot][order];
                } else {
                    this.objects[this.objectCount].movement.pid = this.map.eventShorts[slot][order];
                }
                return;
            default:
                System.out.println("Attribute ID (" + this.map.eventParams[slot][order] + ") not found.");
        }
    }
}
