/*
 * Builds a level from the tile map's parsed entry table. Each entry is chosen by its type code and
 * becomes a waypoint, a hero or unit Sprite, a script handed to ScriptScheduler, or a write to
 * GameScreen statics. Resource ids are gathered into a deduplicated list for AnimateManager along
 * the way. The call order is construct, load, then loadStep for each index up to objectSetupStep,
 * which attaches animation sheets and fills the reserved slots. At run time getCollision and
 * clipMove turn pixel coordinates into tile coordinates through tileShift and tileShiftY and query
 * the TileMap's collision values.
 */
import javax.microedition.lcdui.Graphics;

/**
 * GameMap 负责关卡地图的加载与运行期状态：解析地图内嵌的对象与事件列表并实例化为 {@link Sprite}，
 * 提供瓦片碰撞查询，并整合 {@link TileMap} 与 {@link AnimateManager}。
 */
public final class GameMap {

    /** 像素坐标右移该位数即得到瓦片坐标。 */
    public int tileShift = 4;
    /**
     * The vertical shift is separate from the horizontal one. With both at 4, pixel x 37 maps to
     * column 2. Neither shift is derived from the tileWidth/tileHeight copied in load.
     */
    public int tileShiftY = 4;

    /** 地图层数，用于分配 layerCounts。 */
    private int layerCount;

    /** 底层瓦片地图数据与渲染。 */
    private TileMap map;

    /** 资源动画管理器，按登记的资源 id 加载动画表。 */
    public AnimateManager renderer;

    /**
     * 加载时从 TileMap 复制的尺寸：mapWidth/mapHeight 为地图的瓦片列数/行数，
     * tileWidth/tileHeight 为瓦片的像素宽高。
     */
    public int mapWidth, mapHeight;
    public int tileWidth, tileHeight;

    /** 实体对象数组，末尾 Constants.extraSlots 个槽位在加载完成后填充为预留对象。 */
    public Sprite[] objects;

    /** 加载完成后创建的 20 个 ActorEffect。 */
    public ActorEffect[] actorEffects;

    /** 已放入 objects 的实体数量（不含预留槽位）。 */
    public int objectCount;

    /** 按层计数；layerCounts[0] 记录对象 direction 的最大值加一。 */
    public int[] layerCounts;

    /** heights[0] 在加载时记录 heroIndex 对象的下标。 */
    public int[] heights;

    /** 与本地图关联的相机。 */
    public Camera camera;

    /** loadStep 中触发对象初始化的加载步骤号（ImageCache.loadCount + 1）。 */
    public int objectSetupStep;

    /**
     * 收集已经登场过的资源 id，以便在 load 完成后批量申请动画表。
     * 数组大小取 {@link Constants#typeKeys} 的长度。
     */
    private int idCount;
    /**
     * Holds idCount distinct ids in first-seen order. addId writes without a bound check, so one
     * load must register no more distinct ids than Constants.typeKeys.length.
     */
    private short[] idList;

    /**
     * 读取类型 183 事件时临时填充的 {@link BaseInfo}，填充完成后交给 ScriptScheduler。
     */
    private BaseInfo currentScript;

    /**
     * Filled from type-180 entries in load. While an entry is parsed, waypointCount is the index
     * readAttribute writes into, and it advances only after all of that entry's events are read.
     */
    public int waypointCount;
    public IndexedInfo[] waypoints;

    /**
     * Index in objects of the lowest-index sprite whose typeId is 5 or less after sorting. Only
     * the final scan in load sets it.
     */
    public int heroIndex;
    /**
     * Scratch state for clipMove: the swept strip in pixels, the last collision value read and the
     * running shortest allowed distance.
     */
    private int clipLeft, clipTop, clipRight, clipBottom;
    private int tileCollision, clipResult;

    /**
     * 构造即分配好瓦片渲染层、动画管理器与相机，调用方无需额外初始化。
     */
    public GameMap() {
        // All three collaborators are created eagerly. load reuses map and renderer, so load must
        // not run after release has nulled them.
        map = new TileMap(320, 240);
        renderer = new AnimateManager();
        if (camera == null) {
            camera = new Camera(this);
        }
    }

    /**
     * 将某个资源 id 登记到去重列表，便于 load 时统一申请资源。
     * 重复的 id 会被忽略。
     */
    private void addId(short id) {
        // The empty list is handled apart because the search loop below reads idList[0] before it
        // compares i with idCount.
        if (idCount == 0) {
            idList[idCount++] = id;
        } else {
            int i;
            // Linear search that stops at the first match or when i reaches idCount. With list {0,
            // 161} and id 90, it exits with i == 2, so 90 is appended at index 2.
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
        // After this, the instance cannot be reloaded or queried, because load, getCollision and
        // clipMove all dereference map. A new GameMap is needed.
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
        heroIndex = -1;
        // loadScene must run first: every field copied below and all entry and event arrays
        // scanned in the loop come from it.
        this.map.loadScene(resource);
        this.map.getBackgroundImageName(0);
        this.map.setBackgroundColor(0);
        this.mapWidth = this.map.mapWidth;
        this.mapHeight = this.map.mapHeight;
        this.tileWidth = this.map.tileWidth;
        this.tileHeight = this.map.tileHeight;
        this.layerCount = this.map.layerCount;
        this.idCount = 0;
        this.idList = new short[Constants.typeKeys.length];
        objectCount = 0;
        // loadStep places the reserved sprites right after objectCount. Slots left empty by
        // entries that create no sprite (180, 183 to 185, non-matching 182) therefore become part
        // of that tail. A type-181 entry can take two slots.
        objects = new Sprite[map.objectCount + Constants.extraSlots];
        waypointCount = 0;
        // Sized for the case where every entry is a waypoint.
        waypoints = new IndexedInfo[map.objectCount];
        layerCounts = new int[layerCount];
        // One pass over the entries, with branches tested in this order: 180, 182, 183, 184, 185,
        // category 10 (codes 179 and up not matched earlier), then all remaining codes.
        for (slot = 0; slot < map.objectCount; slot++) {
            if (map.objectTypes[slot] == 180) {
                // The waypoint is created before readAttribute runs, because readAttribute writes
                // type-180 keys into waypoints[waypointCount].
                waypoints[waypointCount] = new IndexedInfo();
                waypoints[waypointCount].posX = map.objectX[slot];
                waypoints[waypointCount].posY = map.objectY[slot];
                for (int ev = 0; ev < map.eventCount[slot]; ev++) {
                    readAttribute(slot, ev);
                }
                waypointCount++;
            } else if (map.objectTypes[slot] == 182) {
                // An entry point is used if its first short equals GameScreen.entryPointId, or if
                // both are negative. With entryPointId -1, any negative id matches; with
                // entryPointId 2, only id 2 matches. Entries that do not match create nothing.
                if (map.eventShorts[slot][0] == GameScreen.entryPointId || GameScreen.entryPointId < 0 && map.eventShorts[slot][0] < 0) {
                    // An existing GameState.hero is reused instead of building a new sprite. If
                    // its typeId changed, it is forced back to 0 and reconfigured.
                    if (GameState.hero != null) {
                        objects[objectCount] = GameState.hero;
                        if (objects[objectCount].typeId != 0) {
                            objects[objectCount].typeId = 0;
                            GameTables.configureUnit(objects[objectCount], 0);
                        }
                        objects[objectCount].initActionState = 2;
                        addId((short) 0);
                    } else {
                        objects[objectCount] = new Sprite((short) 0);
                        objects[objectCount].kind = 0;
                        GameTables.configureUnit(objects[objectCount], 0);
                        addId((short) 0);
                    }
                    // A negative entry id refills hp to maxHp.
                    if (map.eventShorts[slot][0] < 0) {
                        objects[objectCount].hp = objects[objectCount].maxHp;
                    }
                    // The parity of the entry id picks the heading: even gives 1 and odd gives 3.
                    // Id 4 gives 1. Id -3 gives 3, because Java's % keeps the sign (-3 % 2 == -1,
                    // not 0).
                    if (map.eventShorts[slot][0] % 2 == 0) {
                        objects[objectCount].initHeading = 1;
                    } else {
                        objects[objectCount].initHeading = 3;
                    }
                    objects[objectCount].heading = objects[objectCount].initHeading;
                    objects[objectCount].initX = map.objectX[slot];
                    objects[objectCount].initY = map.objectY[slot];
                    // Keeps layerCounts[0] one above the highest layer seen, so a sprite on layer
                    // 1 raises it to 2. The same update follows the 161 companion and the generic
                    // branch.
                    if (objects[objectCount].layer >= layerCounts[0]) {
                        layerCounts[0] = objects[objectCount].layer + 1;
                    }
                    objectCount++;
                }
            } else if (map.objectTypes[slot] == 183) {
                // currentScript must exist before readAttribute, which writes type-183 keys into
                // it. It is cleared after being handed to ScriptScheduler.
                currentScript = new BaseInfo();
                for (int ev = 0; ev < map.eventCount[slot]; ev++) {
                    readAttribute(slot, ev);
                }
                ScriptScheduler.addScript(currentScript);
                currentScript = null;
            } else if (map.objectTypes[slot] == 184) {
                // diff[0] is a 1-based index into GameScreen.spawnQuota, and diff[1] is added to
                // that quota. For diff {2, 3}, 3 is added to spawnQuota[1]. A diff[0] of 0 or less
                // skips the update, but baseY is still set.
                int[] diff = new int[2];
                for (int ev = 0; ev < map.eventCount[slot]; ev++) {
                    switch (map.eventKeys[slot][ev]) {
                        case -22545:
                            diff[1] = map.eventBytes[slot][ev];
                            break;
                        case 15931:
                            diff[0] = map.eventBytes[slot][ev];
                            break;
                    }
                }
                GameScreen.baseY = map.objectY[slot];
                if (diff[0] > 0) {
                    // The sum is cast to byte, so it wraps past 127.
                    GameScreen.spawnQuota[diff[0] - 1] = (byte) (GameScreen.spawnQuota[diff[0] - 1] + diff[1]);
                }
            } else if (map.objectTypes[slot] == 185) {
                // Only key -10225 is read here. Its short value is truncated to a byte for
                // currentRoom.
                for (int ev = 0; ev < map.eventCount[slot]; ev++) {
                    switch (map.eventKeys[slot][ev]) {
                        case -10225:
                            GameScreen.currentRoom = (byte) map.eventShorts[slot][ev];
                            break;
                    }
                }
            } else if (getCategory(map.objectTypes[slot]) == 10) {
                // Category-10 sprites skip registerType and configureUnit, and their solidSides is
                // cleared.
                objects[objectCount] = new Sprite(map.objectTypes[slot]);
                objects[objectCount].kind = 10;
                objects[objectCount].initX = map.objectX[slot];
                objects[objectCount].initY = map.objectY[slot];
                objects[objectCount].solidSides = 0;
                for (int ev = 0; ev < map.eventCount[slot]; ev++) {
                    readAttribute(slot, ev);
                }
                // objectCount advances before the checks below. The new sprite is therefore
                // objects[objectCount - 1], and any companion goes into objects[objectCount].
                objectCount++;
                if (objects[objectCount - 1].typeId == 181) {
                    // For typeId 181 with trigger command -3 or -35, a type-161 companion is added
                    // on layer 1 at the same position. This happens when spawnId is negative or
                    // TechTree.flags[spawnId] is nonzero. With any other command, initY becomes
                    // -100 once visitedRooms[currentRoom] exceeds 9.
                    if (objects[objectCount - 1].trigger.command == -3 || objects[objectCount - 1].trigger.command == -35) {
                        // spawnId < 0 is tested first, so a negative id never indexes
                        // TechTree.flags.
                        if (objects[objectCount - 1].spawnId < 0 || TechTree.flags[objects[objectCount - 1].spawnId] != 0) {
                            objects[objectCount] = new Sprite((short) 161);
                            objects[objectCount].kind = getCategory((short) 161);
                            objects[objectCount].initX = map.objectX[slot];
                            objects[objectCount].initY = map.objectY[slot];
                            addId((short) 161);
                            GameTables.configureUnit(objects[objectCount], 0);
                            objects[objectCount].layer = 1;
                            if (objects[objectCount].layer >= layerCounts[0]) {
                                layerCounts[0] = objects[objectCount].layer + 1;
                            }
                            objectCount++;
                        }
                    } else if (GameScreen.visitedRooms[GameScreen.currentRoom] > 9) {
                        objects[objectCount - 1].initY = -100;
                    }
                }
            } else {
                objects[objectCount] = new Sprite(map.objectTypes[slot]);
                objects[objectCount].kind = getCategory(map.objectTypes[slot]);
                objects[objectCount].initX = map.objectX[slot];
                objects[objectCount].initY = map.objectY[slot];
                registerType(map.objectTypes[slot]);
                // typeIds of 5 and below collapse to 0 before configureUnit. The final scan in
                // load uses the same <= 5 test to find the hero.
                if (objects[objectCount].typeId <= 5) {
                    objects[objectCount].typeId = 0;
                }
                GameTables.configureUnit(objects[objectCount], 0);
                // Attributes are read after configureUnit, so for any field both set, the map
                // value wins.
                for (int ev = 0; ev < map.eventCount[slot]; ev++) {
                    readAttribute(slot, ev);
                }
                if (objects[objectCount].layer >= layerCounts[0]) {
                    layerCounts[0] = objects[objectCount].layer + 1;
                }
                // typeId 51 registers energy + 40 only for energy 1 to 5 or 61 to 65: energy 3
                // gives type 43, and energy 62 gives type 102. typeId 56 registers its energy
                // directly as a type.
                if (objects[objectCount].typeId == 51) {
                    if (objects[objectCount].energy >= 1 && objects[objectCount].energy <= 5 || objects[objectCount].energy >= 61 && objects[objectCount].energy <= 65) {
                        registerType((short) (objects[objectCount].energy + 40));
                    }
                } else if (objects[objectCount].typeId == 56) {
                    registerType(objects[objectCount].energy);
                }
                objectCount++;
            }
        }
        // These ids are registered for every level whatever its content, including 46 to 50 from
        // the loop below.
        addId((short) 90);
        addId((short) 91);
        addId((short) 92);
        addId((short) 98);
        addId((short) 85);
        addId((short) 86);
        addId((short) 87);
        addId((short) 88);
        addId((short) 89);
        addId((short) 93);
        addId((short) 94);
        addId((short) 95);
        addId((short) 96);
        addId((short) 97);
        for (slot = 0; slot < 5; slot++) {
            addId((short) (slot + 46));
        }
        addId((short) 103);
        addId((short) 106);
        addId((short) 160);
        // In challenge mode, the first leftTypeCount values of a shuffled list give left spawn
        // types of 6 plus the value, one of 6, 7, 9, 10, 11, 12 or 13. The first rightTypeCount
        // values of another list give right types 16 to 20. The counts must not exceed 7 and 5.
        if (GameScreen.challengeMode) {
            byte[] spawnBase = new byte[]{3, 6, 7, 0, 4, 1, 5};
            shuffle(spawnBase);
            for (slot = 0; slot < GameScreen.leftTypeCount; slot++) {
                GameScreen.leftSpawnTypes[slot] = (byte) (6 + spawnBase[slot]);
                registerType((short) (6 + spawnBase[slot]));
            }
            byte[] unusedList = new byte[]{2, 0, 1};
            shuffle(unusedList);
            byte[] cardBase = new byte[]{3, 2, 0, 1, 4};
            shuffle(cardBase);
            for (slot = 0; slot < GameScreen.rightTypeCount; slot++) {
                GameScreen.rightSpawnTypes[slot] = (byte) (16 + cardBase[slot]);
                registerType((short) (16 + cardBase[slot]));
            }
        }
        // Runs once all entries are processed, before the raw entry arrays are dropped.
        StoryTrigger.triggerStoryEvents();
        // The parsed entry arrays are released. Parsing again needs a fresh loadScene.
        map.objectTypes = null;
        map.objectX = null;
        map.objectY = null;
        map.eventCount = null;
        map.eventValueTypes = null;
        map.eventKeys = null;
        map.eventBytes = null;
        map.eventShorts = null;
        map.eventInts = null;
        map.eventStrings = null;
        // Animation sheets are requested only now, when idList is complete.
        renderer.load(idCount, idList);
        // Sprites are swap-sorted by initX on maps at least as wide as tall, otherwise by initY,
        // so objects follows the map's longer axis. The reserved tail is not sorted because
        // loadStep fills it later.
        if (mapWidth >= mapHeight) {
            for (slot = 0; slot < objectCount - 1; slot++) {
                for (int other = slot + 1; other < objectCount; other++) {
                    if (objects[slot].initX > objects[other].initX) {
                        Sprite tmpSprite = objects[slot];
                        objects[slot] = objects[other];
                        objects[other] = tmpSprite;
                    }
                }
            }
        } else {
            for (slot = 0; slot < objectCount - 1; slot++) {
                for (int other = slot + 1; other < objectCount; other++) {
                    if (objects[slot].initY > objects[other].initY) {
                        Sprite tmpSprite = objects[slot];
                        objects[slot] = objects[other];
                        objects[other] = tmpSprite;
                    }
                }
            }
        }
        // 把 waypoints 的 nextId 与对象 firstWaypoint 中的分组 id 换算为 waypoints 下标
        for (slot = 0; slot < waypointCount; slot++) {
            // Linear search for the waypoint whose type equals nextId. With waypoint types {7, 3},
            // nextId 3 becomes index 1. If nothing matches, group reaches waypointCount and nextId
            // keeps its raw value.
            short group = 0;
            while (waypoints[slot].nextId != waypoints[group].type && ++group != waypointCount) {
            }
            if (group != waypointCount) {
                waypoints[slot].nextId = group;
            }
        }
        // The same lookup runs for sprites whose firstWaypoint is 0 or more. Negative values are
        // left untouched.
        for (slot = 0; slot < objectCount; slot++) {
            if (objects[slot].firstWaypoint > -1) {
                short group = 0;
                while (objects[slot].firstWaypoint != waypoints[group].type && ++group != waypointCount) {
                }
                if (group != waypointCount) {
                    objects[slot].firstWaypoint = group;
                }
            }
        }
        // Every sprite with typeId <= 5 gets kind 0. Because the scan runs downward, the last
        // match, the lowest index, ends up in heroIndex.
        for (slot = objectCount - 1; slot >= 0; slot--) {
            if (objects[slot].typeId <= 5) {
                heroIndex = slot;
                objects[slot].kind = 0;
                heights[0] = heroIndex;
            }
        }
        objects[heroIndex].spawnId = 0;
        // Object setup is scheduled one step after the last image-cache step. loadStep must
        // therefore be driven through every index up to this value.
        this.objectSetupStep = ImageCache.loadCount + 1;
    }

    /**
     * 按照加载进度执行对象的延迟初始化：
     * - 不超过 ImageCache.loadCount 时交给 GameClock.imageCache.loadPendingAt 分步加载；
     * - 等于 objectSetupStep 时为对象附着动画表、填充预留槽位并创建 actorEffects。
     */
    public final void loadStep(int loadIndex) {
        if (loadIndex < 0) {
            return;
        }
        // Each index from 0 to ImageCache.loadCount hands that index to loadPendingAt. An index
        // above loadCount other than objectSetupStep does nothing.
        if (loadIndex <= ImageCache.loadCount) {
            if (loadIndex > 0) {
                GameClock.imageCache.loadPendingAt(loadIndex);
                return;
            }
            if (loadIndex == 0) {
                GameClock.imageCache.loadPendingAt(loadIndex);
                return;
            }
        } else if (loadIndex == this.objectSetupStep) {
            int slot;
            // Sprites outside category 10 take their animation sheet from renderer, which relies
            // on the ids loaded in load. Category-10 sprites are reset instead.
            for (slot = this.objectCount - 1; slot >= 0; slot--) {
                if (objects[slot].kind != 10) {
                    objects[slot].attachSheet(renderer);
                } else {
                    objects[slot].reset();
                }
            }
            // The reserved slots start at objectCount, right after the placed sprites. Each gets
            // type -1, ignores terrain and sits on layer 1.
            for (slot = this.objectCount; slot < this.objectCount + Constants.extraSlots; slot++) {
                objects[slot] = new Sprite((short) -1);
                objects[slot].initActionState = 0;
                objects[slot].attachSheet(renderer);
                objects[slot].ignoreTerrain = 1;
                objects[slot].mode = 0;
                objects[slot].layer = 1;
            }
            actorEffects = new ActorEffect[20];
            for (slot = 19; slot >= 0; slot--) {
                actorEffects[slot] = new ActorEffect(this);
            }
        }
    }

    /** 将地图绘制到指定 Graphics 上，layer 参数未使用。 */
    public final void paint(Graphics g, int layer, int x, int y) {
        map.paint(g, 0, x, y);
    }

    /** 忽略参数，固定对第 0 层开启缓冲。 */
    public final void setLayerBuffered(int layer, boolean visible) {
        map.setLayerBuffered(0, true);
    }

    /**
     * 返回像素坐标所在瓦片的碰撞属性（按 tileShift/tileShiftY 换算为瓦片坐标）。
     */
    public final int getCollision(int x, int y) {
        // With both shifts at 4, pixel (37, 70) reads tile (2, 4). An arithmetic shift maps
        // negative pixels to negative tiles, for example -1 to -1.
        return map.getCollision(x >> this.tileShift, y >> this.tileShiftY);
    }

    /**
     * 处理移动时的碰撞腾挪逻辑并返回真正可移动的距离。
     * direction = 0/1/2/3 代表上、右、下、左。
     */
    public final int clipMove(int[] rect, int direction, int distance, int ignoreTerrain) {
        // A missing rect, or an unknown direction below, means no clipping, so the full distance
        // is returned.
        if (rect == null) {
            return distance;
        }
        clipResult = distance;

        // Builds the strip the rect would sweep outside itself, with rect read as {x, y, width,
        // height}. For direction 1, rect {10, 0, 8, 16} and distance 5, the strip spans x 18 to 23
        // and y 0 to 16.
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

        // Right and bottom edges are exclusive, hence the -1 before shifting: clipRight 32 with
        // shift 4 ends at column 1, not 2.
        for (int i = this.clipLeft >> this.tileShift; i <= (this.clipRight - 1) >> this.tileShift; i++) {
            for (int j = this.clipTop >> this.tileShiftY; j <= (this.clipBottom - 1) >> this.tileShiftY; j++) {
                tileCollision = map.getCollision(i, j);
                // A tile blocks when its value is 1, or 8 while ignoreTerrain is 0. Every other
                // value lets movement through.
                if (tileCollision != 1 && (ignoreTerrain != 0 || tileCollision != 8)) {
                    continue;
                }
                // Each blocking tile cuts the move so the rect stops against it, and the smallest
                // cut wins. Direction 1 with rect x 2, width 10 and distance 10 gives a strip from
                // 12 to 22. If column 1 blocks, the result is 10 - (22 - 16) = 4. The result is 0
                // or negative when a blocking tile is already inside the strip's start.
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
    private void registerType(short kind) {
        // Types 11, 12, 13, 20 and 23 pull in extra ids (23 pulls in three) before the type itself
        // is added.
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
        // For types 6 to 25, image "tx" plus the type, such as "tx12", is acquired once and cached
        // in GameScreen.portraitIds. A later registration of the same type sees a value other than
        // -1 and skips the call.
        if (kind >= 6 && kind <= 25 && GameScreen.portraitIds[kind] == -1) {
            GameScreen.portraitIds[kind] = ImageCache.acquireImage("tx" + kind);
        }
        this.addId(kind);
    }

    /** 简单的伪随机洗牌，用于调试流程时随机决定地图刷怪池。 */
    private static void shuffle(byte[] list) {
        // Makes five swaps of two indices drawn with DrawUtil.randomBelow(list.length). When both
        // indices are equal, that round leaves the list as it was.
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
        // Rules are tested in order, so earlier ones win: 36 to 40 gives 7, 101 to 110 gives 2,
        // and 26 to 34, 52, 54 to 59 and 61 give 3. Other codes below 120 give 2, 120 to 178 give
        // 9, and 179 and up give 10. So 105 gives 2, 150 gives 9 and 181 gives 10.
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
        // Each key fixes both the target field and the typed event array the value comes from
        // (ints, bytes or shorts). For shared keys, type 180 writes waypoints[waypointCount], type
        // 183 writes currentScript, and any other type writes objects[objectCount] or its trigger.
        switch (this.map.eventKeys[slot][order]) {
            case -30974:
                if (this.map.objectTypes[slot] == 180) {
                    this.waypoints[this.waypointCount].param = this.map.eventInts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentScript.param = this.map.eventInts[slot][order];
                } else {
                    this.objects[this.objectCount].trigger.param = this.map.eventInts[slot][order];
                }
                return;
            case -22545:
                if (this.map.objectTypes[slot] == 180) {
                    this.waypoints[this.waypointCount].command = this.map.eventBytes[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentScript.command = this.map.eventBytes[slot][order];
                } else {
                    this.objects[this.objectCount].trigger.command = this.map.eventBytes[slot][order];
                }
                return;
            case -12231:
                if (this.map.objectTypes[slot] == 180) {
                    this.waypoints[this.waypointCount].nextId = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentScript.nextId = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] != 181) {
                    this.objects[this.objectCount].firstWaypoint = this.map.eventShorts[slot][order];
                }
                return;
            case -10225:
                if (this.map.objectTypes[slot] == 180) {
                    this.waypoints[this.waypointCount].type = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentScript.type = this.map.eventShorts[slot][order];
                } else {
                    this.objects[this.objectCount].spawnId = this.map.eventShorts[slot][order];
                }
                return;
            case -2054:
                // Sprite-only keys such as this one require objects[objectCount] to exist, so they
                // belong only on entries that create a sprite.
                this.objects[this.objectCount].bounds[2] = this.map.eventInts[slot][order];
                return;
            case 4381:
                if (this.map.objectTypes[slot] == 180) {
                    this.waypoints[this.waypointCount].condition = this.map.eventInts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentScript.condition = this.map.eventInts[slot][order];
                } else {
                    this.objects[this.objectCount].trigger.condition = this.map.eventInts[slot][order];
                }
                return;
            case 6259:
                this.objects[this.objectCount].bounds[3] = this.map.eventInts[slot][order];
                return;
            case 15931:
                // energy is set only when typeId is above 25, judged by the typeId the sprite has
                // when attributes are read.
                if (this.objects[this.objectCount].typeId > 25) {
                    this.objects[this.objectCount].energy = this.map.eventBytes[slot][order];
                }
                return;
            case 23658:
                this.objects[this.objectCount].branch = this.map.eventBytes[slot][order];
                return;
            case 25723:
                this.objects[this.objectCount].initHeading = this.map.eventBytes[slot][order];
                return;
            case 29483:
                this.objects[this.objectCount].initActionState = this.map.eventBytes[slot][order];
                return;
            case 30333:
                if (this.map.objectTypes[slot] == 180) {
                    this.waypoints[this.waypointCount].targetId = this.map.eventShorts[slot][order];
                } else if (this.map.objectTypes[slot] == 183) {
                    this.currentScript.targetId = this.map.eventShorts[slot][order];
                } else {
                    this.objects[this.objectCount].trigger.targetId = this.map.eventShorts[slot][order];
                }
                return;
            default:
                // Unknown keys are printed and otherwise ignored, so parsing carries on with the
                // next event.
                System.out.println("Attribute ID (" + this.map.eventKeys[slot][order] + ") not found.");
        }
    }
}
