public final class GameScreen {

    public static byte difficulty2 = 0;

    public static byte phase2 = 0;

    public static byte damage;

    public static byte mode = 0;

    public static byte facing = 0;
    public static byte playerIndex = 1;
    public static short maxValue = 100;
    public static short tick = 0;
    public static int baseY = 0;
    public static int numberOneId = -1;
    public static byte speed = 0;
    public static byte difficulty = 2;
    public static byte rightTypeCount = 2;
    public static short[] slotValues = new short[4];
    public static byte lastEvent = 0;
    public static byte comboCount2 = 0;
    private static byte flags;
    public static boolean debugMode = false;
    public static int pendingIndex = -1;
    public static int[] handles = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static byte[] leftSpawnTypes;
    public static byte[] cardIds;
    public static byte[] centerSpawnTypes;
    public static byte[] flags2 = {1, 1, 1, 1, 1};
    public static byte[] charges = new byte[10];
    private static int digitFontImage = -1;
    private int activeCount;

    private int[] activeIndices;

    private int resetCountdown;
    private byte fallTimer;
    public static byte modeFlag;
    private int lastIndex;
    private int cursorIndex;
    private static short lastHitIndex = -1;
    private static short hitTimer = -1;
    private static short accumulatedDamage = -1;
    private static byte baseAttack = 0;
    public static byte[] buffer = new byte[16];

    GameMap world;

    private void planMove(int unit, boolean verticalOnly) {
        int[] box = world.objects[unit].getHitBox(50);

        {
            int[] hit = new int[] {
                world.objects[world.selected].posX - 20,
                world.objects[world.selected].posY - 25,
                40,
                50
            };

            if (DrawUtil.collides(box, hit) == 1) {
                if (DrawUtil.randomBelow(2) == 0) {
                    world.objects[unit].hitOwner = world.objects[world.selected].posX - 30;
                }
                else {
                    world.objects[unit].hitOwner = world.objects[world.selected].posX + 30;
                }

                world.objects[unit].lastSpawn = world.objects[world.selected].posY;
                return;
            }
        }

        int dx = Math.abs(world.objects[unit].posX - world.objects[world.selected].posX);
        int dy = Math.abs(world.objects[unit].posY - world.objects[world.selected].posY);

        int r = DrawUtil.randomBelow(100);
        int threshold = 50 + (dx - (dy << 1)) / 10;

        if (r < threshold) {
            if (world.objects[unit].posX > world.objects[world.selected].posX) {
                world.objects[unit].hitOwner = world.objects[unit].posX - 40;
                world.objects[unit].lastSpawn = world.objects[unit].posY;
                return;
            }

            world.objects[unit].hitOwner = world.objects[unit].posX + 40;
            world.objects[unit].lastSpawn = world.objects[unit].posY;
            return;
        }

        if (!verticalOnly && DrawUtil.randomBelow(100) >= 35) {
            if (DrawUtil.randomBelow(100) < 50) {
                world.objects[unit].hitOwner = world.objects[unit].posX;
                world.objects[unit].lastSpawn = world.objects[unit].posY + 40;
            }
            else {
                world.objects[unit].hitOwner = world.objects[unit].posX;
                world.objects[unit].lastSpawn = world.objects[unit].posY - 40;
            }

            return;
        }

        int offset;
        if (world.objects[unit].posY > world.objects[world.selected].posY) {
            offset = dy < 40 ? 20 : 40;
            world.objects[unit].hitOwner = world.objects[unit].posX;
            world.objects[unit].lastSpawn = world.objects[unit].posY - offset;
            return;
        }

        offset = dy < 40 ? 20 : 40;
        world.objects[unit].hitOwner = world.objects[unit].posX;
        world.objects[unit].lastSpawn = world.objects[unit].posY + offset;
    }

    private void planEvade(int unit) {
        int[] box = world.objects[unit].getHitBox(50);

        {
            int[] hit = new int[] {
                world.objects[world.selected].posX - 35,
                world.objects[world.selected].posY - 200,
                70,
                400
            };

            if (DrawUtil.collides(box, hit) == 1) {
                if (DrawUtil.randomBelow(2) == 0) {
                    world.objects[unit].hitOwner = world.objects[world.selected].posX - 80;
                }
                else {
                    world.objects[unit].hitOwner = world.objects[world.selected].posX + 80;
                }

                world.objects[unit].lastSpawn = world.objects[unit].posY;
                return;
            }
        }

        int dx = Math.abs(world.objects[unit].posX - world.objects[world.selected].posX);
        int dy = Math.abs(world.objects[unit].posY - world.objects[world.selected].posY);

        if (DrawUtil.randomBelow(100) < 30) {
            if (world.objects[unit].posX > world.objects[world.selected].posX) {
                world.objects[unit].hitOwner = world.objects[unit].posX - 40;
                world.objects[unit].lastSpawn = world.objects[unit].posY;
                return;
            }

            world.objects[unit].hitOwner = world.objects[unit].posX + 40;
            world.objects[unit].lastSpawn = world.objects[unit].posY;
            return;
        }

        if (DrawUtil.randomBelow(100) < 45) {
            if (world.objects[unit].posY > world.objects[world.selected].posY) {
                world.objects[unit].hitOwner = world.objects[unit].posX;
                world.objects[unit].lastSpawn = world.objects[unit].posY - (dy < 40 ? dy : 40);
                return;
            }

            world.objects[unit].hitOwner = world.objects[unit].posX;
            world.objects[unit].lastSpawn = world.objects[unit].posY + (dy < 40 ? dy : 40);
            return;
        }

        if (DrawUtil.randomBelow(100) < 50) {
            world.objects[unit].hitOwner = world.objects[unit].posX;
            world.objects[unit].lastSpawn = world.objects[unit].posY + 40;
        }
        else {
            world.objects[unit].hitOwner = world.objects[unit].posX;
            world.objects[unit].lastSpawn = world.objects[unit].posY - 40;
        }
    }

    private void tickCooldown() {
        if (fallTimer > 0) {
            --fallTimer;
            return;
        }

        if ((flags & 2) == 2 && modeFlag == 0) {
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
                if (!ScriptScheduler.triggerEvent()) {
                    fallTimer = 14;
                    lastIndex = 0;
                }

                modeFlag = 1;
                return;
            }
        }

    }

    private void spawnWaveGroup() {
        int total = (damage * 4) / 3 + 6;

        int hardCount = (damage * 2) / 3 + 1;
        if (hardCount > total) {
            hardCount = total;
        }

        buffer[1] = (byte)hardCount;
        buffer[0] = (byte)(total - buffer[1]);

        int wave = 4 + (damage / 5);
        if (wave > 10) {
            wave = 10;
        }

        int rightWave = wave * buffer[1] / total;
        int leftWave = wave - rightWave;

        if (rightWave == 0 && buffer[1] > 0) {
            rightWave = 1;
        }

        if (leftWave == 0 && buffer[0] > 0) {
            leftWave = 1;
        }

        int centerWave = 0;
        if (damage > 1 && (damage - 1) % 9 == 0) {
            centerWave = 1;
        }

        buffer[1] -= (byte)rightWave;
        buffer[0] -= (byte)leftWave;

        int padding = 0;

        for (int i = 0; i < leftWave; ++i) {
            int side = DrawUtil.randomBelow(100);

            short type = leftSpawnTypes[DrawUtil.randomBelow(difficulty)];
            int x = side < 50 ? world.listener.scrollX - 40 : world.listener.scrollX + 320 + 40;
            int y = baseY + DrawUtil.randomBelow(80);

            spawnBullet(-1, type, x, y, (short)0, side < 50 ? 1 : 3);
        }

        for (int i = 0; i < rightWave; ++i) {
            int side = DrawUtil.randomBelow(100);

            short type = cardIds[DrawUtil.randomBelow(rightTypeCount)];
            int x = side < 50 ? world.listener.scrollX - 40 : world.listener.scrollX + 320 + 40;
            int y = baseY + DrawUtil.randomBelow(80);

            spawnBullet(-1, type, x, y, (short)0, side < 50 ? 1 : 3);
        }

        for (int i = 0; i < centerWave; ++i) {
            int side = DrawUtil.randomBelow(100);

            short type = centerSpawnTypes[DrawUtil.randomBelow(0)];
            int x = side < 50 ? world.listener.scrollX - 40 : world.listener.scrollX + 320 + 40;
            int y = baseY + DrawUtil.randomBelow(80);

            spawnBullet(-1, type, x, y, (short)0, side < 50 ? 1 : 3);
        }
    }

    private void respawnDead() {
        if (resetCountdown > 0) {
            return;
        }

        for (int i = activeCount - 1; i >= 0; --i) {
            if ((flags & 2) == 2) {
                continue;
            }

            if (world.objects[activeIndices[i]].kind == 6) {
                continue;
            }

            if (world.objects[activeIndices[i]].kind == 7) {
                continue;
            }

            if (world.objects[activeIndices[i]].pause <= 0) {
                continue;
            }

            --world.objects[activeIndices[i]].pause;
            if (world.objects[activeIndices[i]].pause == 0) {
                world.objects[activeIndices[i]].posY = baseY + DrawUtil.randomBelow(80);

                world.objects[activeIndices[i]].plate = 0;
                world.objects[activeIndices[i]].gem = 0;
                world.objects[activeIndices[i]].reloadCount = world.objects[activeIndices[i]].reloadInit;

                // Units whose start position is off screen come back there; the rest enter from a screen edge.
                if (!debugMode && (world.objects[activeIndices[i]].initX < world.listener.scrollX - 25
                    || world.objects[activeIndices[i]].initX > world.listener.scrollX + 320 + 25)) {
                    world.objects[activeIndices[i]].posX = world.objects[activeIndices[i]].initX;
                    world.objects[activeIndices[i]].posY = world.objects[activeIndices[i]].initY;
                }
                else if (DrawUtil.randomBelow(100) < 50) {
                    world.objects[activeIndices[i]].posX = world.listener.scrollX - 40;
                    world.objects[activeIndices[i]].facing = 1;
                }
                else {
                    world.objects[activeIndices[i]].posX = world.listener.scrollX + 320 + 40;
                    world.objects[activeIndices[i]].facing = 3;
                }

                setUnitOrder(activeIndices[i], world.objects[activeIndices[i]].initPhase);
            }
        }
    }

    private void updateSprites() {
        for (int i = activeCount - 1; i >= 0; --i) {
            int unit = activeIndices[i];

            if (unit == world.selected) {
                fireAttacks(unit);
                continue;
            }

            if (cursorIndex >= 0) {
                continue;
            }

            switch (world.objects[unit].actionState) {
                case 0:
                    continue;

                case 6:
                    if (world.objects[unit].typeId >= 6 && world.objects[unit].typeId <= 25) {
                        if (world.objects[unit].waitTicks == 1) {
                            int unused = 0;

                            short kind = GameTables.rollDrop(
                                world.objects[unit].typeId,
                                world.objects[unit].energy
                            );

                            if ((kind >= 46 && kind <= 50) || (kind >= 101 && kind <= 106)) {
                                spawnBullet(unit, kind, world.objects[unit].posX, world.objects[unit].posY, (short)0, 0);
                            }
                        }
                    }
                    break;

                default:
                    if ((world.objects[unit].typeId >= 46 && world.objects[unit].typeId <= 50)
                        || world.objects[unit].typeId == 103
                        || world.objects[unit].typeId == 106) {
                        --world.objects[unit].reloadCount;
                        if (world.objects[unit].reloadCount <= 0) {
                            world.objects[unit].actionState = 0;
                        }
                    }
                    else if ((world.objects[unit].typeId >= 71 && world.objects[unit].typeId <= 83)
                        || (world.objects[unit].typeId >= 91 && world.objects[unit].typeId <= 92)) {
                        if (world.objects[unit].typeId != 73 && world.objects[unit].typeId != 74) {
                            boolean alive = false;
                            if (world.objects[unit].link == -1) {
                                switch (world.objects[unit].facing) {
                                    case 0:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX,
                                            world.objects[unit].posY - world.objects[unit].weaponMode - 1,
                                            world.objects[unit].weaponMode, true);
                                        break;

                                    case 1:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX + world.objects[unit].weaponMode + 1,
                                            world.objects[unit].posY,
                                            world.objects[unit].weaponMode, true);
                                        break;

                                    case 2:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX,
                                            world.objects[unit].posY + world.objects[unit].weaponMode + 1,
                                            world.objects[unit].weaponMode, true);
                                        break;

                                    case 3:
                                        alive = moveTowards(unit,
                                            world.objects[unit].posX - world.objects[unit].weaponMode - 1,
                                            world.objects[unit].posY,
                                            world.objects[unit].weaponMode, true);
                                        break;
                                }
                            }
                            else {
                                alive = moveTowards(unit,
                                    world.groups[world.objects[unit].link].x,
                                    world.groups[world.objects[unit].link].y,
                                    world.objects[unit].weaponMode, true);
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
                            if (world.objects[unit].subState == 0) {
                                world.objects[unit].posX = world.objects[world.selected].posX + DrawUtil.randomBelow(50) - 25;
                                world.objects[unit].posY = world.objects[world.selected].posY + DrawUtil.randomBelow(40) - 20;
                                world.objects[unit].setState(2);
                                world.objects[unit].actionState = 8;
                                world.objects[unit].subState = world.objects[unit].lock;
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
                                world.objects[unit].offsetY -= world.objects[unit].weaponMode;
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
                            world.objects[unit].posX = world.objects[world.selected].posX + 30;
                            world.objects[unit].posY = world.objects[world.selected].posY + 30;
                        }
                    }

                    fireAttacks(unit);
            }
        }
    }

    private void fireAttacks(int unit) {
        if (world.objects[unit].actionState == 7) {
            if (world.objects[unit].mark >= 7000 && world.objects[unit].mark <= 9900) {
                if (world.objects[unit].frameTick >= world.objects[unit].slot
                    && world.objects[unit].frameTick <= world.objects[unit].group
                    && (world.objects[unit].frameTick - world.objects[unit].slot) % world.objects[unit].scale == 0) {
                    spawnBullet(unit,
                        (short)(world.objects[unit].mark / 100),
                        world.objects[unit].posX,
                        world.objects[unit].posY,
                        world.objects[unit].moveStep,
                        (world.objects[unit].getFrameStep() << 1) + 1);
                }
            }
            else if (world.objects[unit].moveStep > 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].slot
                    && world.objects[unit].frameTick <= world.objects[unit].group) {
                    moveTowards(unit,
                        world.objects[unit].posX
                            - ((world.objects[unit].getFrameStep() << 1) - 1) * world.objects[unit].moveStep,
                        world.objects[unit].posY,
                        world.objects[unit].moveStep, false);
                }
            }
            else if (world.objects[unit].moveStep == -1
                && world.objects[unit].frameTick >= world.objects[unit].slot
                && world.objects[unit].frameTick <= world.objects[unit].group) {
                moveTowards(unit,
                    world.objects[world.selected].posX
                        - ((world.objects[unit].getFrameStep() << 1) - 1) * 20,
                    world.objects[world.selected].posY,
                    500, false);

                if (world.objects[unit].getFrameStep() == 0) {
                    world.objects[unit].facing = 3;
                }
                else {
                    world.objects[unit].facing = 1;
                }
            }
        }
        else if (world.objects[unit].actionState == 8) {
            if (world.objects[unit].delay >= 7000 && world.objects[unit].delay <= 9900) {
                if (world.objects[unit].frameTick >= world.objects[unit].hpBonus
                    && world.objects[unit].frameTick <= world.objects[unit].armor
                    && (world.objects[unit].frameTick - world.objects[unit].hpBonus) % world.objects[unit].level == 0) {
                    spawnBullet(unit,
                        (short)(world.objects[unit].delay / 100),
                        world.objects[unit].posX,
                        world.objects[unit].posY,
                        world.objects[unit].spin,
                        (world.objects[unit].getFrameStep() << 1) + 1);
                }
            }
            else if (world.objects[unit].spin > 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].hpBonus
                    && world.objects[unit].frameTick <= world.objects[unit].armor) {
                    moveTowards(unit,
                        world.objects[unit].posX
                            - ((world.objects[unit].getFrameStep() << 1) - 1) * world.objects[unit].spin,
                        world.objects[unit].posY,
                        world.objects[unit].spin, false);
                }
            }
            else if (world.objects[unit].spin == -1
                && world.objects[unit].frameTick >= world.objects[unit].hpBonus
                && world.objects[unit].frameTick <= world.objects[unit].armor) {
                moveTowards(unit,
                    world.objects[world.selected].posX
                        - ((world.objects[unit].getFrameStep() << 1) - 1) * 20,
                    world.objects[world.selected].posY,
                    500, false);

                if (world.objects[unit].getFrameStep() == 0) {
                    world.objects[unit].facing = 3;
                }
                else {
                    world.objects[unit].facing = 1;
                }
            }
        }
        else if (world.objects[unit].actionState == 9) {
            if (world.objects[unit].xpGain >= 7000 && world.objects[unit].xpGain <= 9900) {
                if (world.objects[unit].frameTick >= world.objects[unit].chain && world.objects[unit].frameTick <= world.objects[unit].combo
                    && (world.objects[unit].frameTick - world.objects[unit].chain) % world.objects[unit].multiplier == 0) {
                    spawnBullet(unit,
                        (short)(world.objects[unit].xpGain / 100),
                        world.objects[unit].posX,
                        world.objects[unit].posY,
                        world.objects[unit].lifeTime,
                        (world.objects[unit].getFrameStep() << 1) + 1);
                }
            }
            else if (world.objects[unit].xpGain < 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].chain && world.objects[unit].frameTick <= world.objects[unit].combo
                    && (world.objects[unit].frameTick - world.objects[unit].chain) % world.objects[unit].multiplier == 0) {
                    world.objects[unit].reloadCount -= world.objects[unit].xpGain;
                    accumulatedDamage = (short) unit;
                    hitTimer = 0;
                    lastHitIndex = 30;

                    if (world.objects[unit].reloadCount > world.objects[unit].reloadInit) {
                        world.objects[unit].reloadCount = world.objects[unit].reloadInit;
                    }
                }
            }
            else if (world.objects[unit].lifeTime > 0) {
                if (world.objects[unit].frameTick >= world.objects[unit].chain && world.objects[unit].frameTick <= world.objects[unit].combo) {
                    moveTowards(unit,
                        world.objects[unit].posX
                            - ((world.objects[unit].getFrameStep() << 1) - 1) * world.objects[unit].lifeTime,
                        world.objects[unit].posY,
                        world.objects[unit].lifeTime, false);
                }
            }
            else if (world.objects[unit].lifeTime == -1
                && world.objects[unit].frameTick >= world.objects[unit].chain
                && world.objects[unit].frameTick <= world.objects[unit].combo) {
                moveTowards(unit,
                    world.objects[world.selected].posX
                        - ((world.objects[unit].getFrameStep() << 1) - 1) * 20,
                    world.objects[world.selected].posY,
                    500, false);

                if (world.objects[unit].getFrameStep() == 0) {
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

            if (world.objects[unitA].movement.state == 4) {
                world.objects[unitA].movement.state = 2;
            }
            else if (world.objects[unitA].movement.state == 5) {
                world.objects[unitA].movement.state = 1;
                if (world.objects[unitA].movement.type == 7) {
                    handleEvent(world.objects[unitA].movement,
                        findEntityIndex(world.objects[unitA].movement, -1, unitA),
                        unitA);
                }
            }
        }
    }

}
