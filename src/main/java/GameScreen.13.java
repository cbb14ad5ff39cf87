import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    GameMap                 world;

    protected int currentScreen;  // 当前画面

    private int activeCount;
    private int[] activeIndices;

    private String[] messages;
    private byte[] messageTimers;
    private int cursorIndex;
    private int cursorMax;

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
            if (world.walkers[i].timer == 0) {
                world.walkers[i].showNumber(y, hpChange, startValue);
                return;
            }
        }
    }

    private void addTextEffect(int x, String text, int duration) {
        for (int i = 0; i < 20; i++) {
            if (world.walkers[i].timer == 0) {
                world.walkers[i].showText(x, text, duration);
                return;
            }
        }
    }

    private void addActorEffect(int sourceIndex, short effectType, int index) {
        for (int i = 0; i < 20; i++) {
            if (world.walkers[i].timer == 0) {
                if (effectType == 98) {
                    if (specialSlot == -1) {
                        specialSlot = (byte) i;
                    } else {
                        rareChance = (byte) i;
                    }
                }
                world.walkers[i].showEffect(effectType, index, world.objects[sourceIndex].posX, world.objects[sourceIndex].posY);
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

    private void spawnBullet(int sourceIndex, short type, int x, int y, short strength, int offset) {
        int slot = world.objectCount;
        do {
            if (world.objects[slot].state <= 0) {
                if (type >= 85 && type <= 89) {
                    specialSlot = (short)slot;
                }
                world.objects[slot].init(type);
                if (type <= 25) {
                    if (debugMode) {
                        GameTables.configureUnit(world.objects[slot], damage * 3);
                    } else {
                        GameTables.configureUnit(world.objects[slot], damage * 5 + strength);
                    }

                    world.objects[slot].mode = 2;
                    world.objects[slot].reset();
                    world.objects[slot].posX = x;
                    world.objects[slot].posY = y;

                    if (sourceIndex > -1) {
                        world.objects[slot].motion.vz = -17;
                        world.objects[slot].motion.ownerId = world.objects[sourceIndex].id;
                        world.objects[slot].motion.kind = 2;
                        world.objects[slot].speed <<= 1;
                    }
                } else {
                    GameTables.configureUnit(world.objects[slot], 0);
                    if (type >= 93 && type <= 97) {
                        world.objects[slot].type = type;
                        chargeSlot = (byte)slot;
                        world.objects[slot].posX = x;
                        world.objects[slot].posY = y;
                        world.objects[slot].setAction(offset);

                        world.objects[slot].mode = 6;
                    } else {
                        if (strength < 0) {
                            world.objects[slot].placement = 1;
                            if (type == 73) {
                                world.objects[slot].posX = world.objects[world.selected].posX - 40 + DrawUtil.randomBelow(80);
                                world.objects[slot].posY = world.objects[world.selected].posY - 40 + DrawUtil.randomBelow(80);
                            } else if (type == 74) {
                                world.objects[slot].posX = world.objects[world.selected].posX - 70 + DrawUtil.randomBelow(140);
                                world.objects[slot].posY = world.objects[world.selected].posY - 70 + DrawUtil.randomBelow(140);
                            } else {
                                world.objects[slot].posX = world.objects[world.selected].posX;
                                world.objects[slot].posY = world.objects[world.selected].posY;
                            }
                            strength = (short)Math.abs(strength);
                        } else {
                            world.objects[slot].placement = (byte)offset;
                            if (offset == 0 || offset == 2) {
                                world.objects[slot].posX = x;
                            } else if (type == 75) {
                                world.objects[slot].posX = x - ((world.objects[slot].facing() << 1) - 1) * 70;
                            } else if (type == 91) {
                                world.objects[slot].posX = x - ((world.objects[slot].facing() << 1) - 1) * 20;
                            } else {
                                world.objects[slot].posX = x - ((world.objects[slot].facing() << 1) - 1) * 10;
                            }

                            world.objects[slot].posY = y;
                        }

                        if ((type < 41 || type > 50) && (type < 101 || type > 111) && type != 73 && type != 74) {
                            world.objects[slot].setAction(3 + world.objects[slot].facing());
                        } else {
                            world.objects[slot].setAction(1);
                        }

                        if (strength != 0) {
                            world.objects[slot].strength = strength;
                        }

                        world.objects[slot].frame = 0;
                        if (sourceIndex >= 0) {
                            world.objects[slot].faction = world.objects[sourceIndex].faction;
                        } else {
                            world.objects[slot].faction = 0;
                        }

                        if (world.objects[slot].type >= 70 && world.objects[slot].type <= 84) {
                            world.objects[slot].mode = 7;
                        } else if ((world.objects[slot].type < 41 || world.objects[slot].type > 50) && (world.objects[slot].type < 101 || world.objects[slot].type > 111)) {
                            if (world.objects[slot].type <= 25) {
                                world.objects[slot].mode = 2;
                                world.objects[slot].hits = 1;
                                firstDigitAtMost(slot, world.objects[slot].state);
                            } else if (world.objects[slot].type >= 85) {
                                world.objects[slot].mode = 6;
                            }
                        } else {
                            world.objects[slot].mode = 2;
                        }
                    }
                }
                return;
            }
            slot++;
        } while (slot != world.objectCount + Constants.bulletSlots - 1);
        System.out.println("Bullet overflow.");
    }

    // 子弹处理
    private void updateBullets() {
        for (int i = activeCount - 1; i >= 0; i--) {
            int currentSlot = activeIndices[i];
            if (world.objects[currentSlot].state != 0) {
                if (world.objects[currentSlot].type <= 5 || world.objects[currentSlot].type > 25) {
                    world.objects[currentSlot].update();
                } else if (cursorIndex < 0 || cursorMax == 31) {
                    world.objects[currentSlot].update();
                } else if (world.objects[currentSlot].state == 5 || world.objects[currentSlot].state == 6 || world.objects[currentSlot].state == 10 || world.objects[currentSlot].state == 11) {
                    world.objects[currentSlot].update();
                }
            }
            if (currentScreen == 41) {
                if (world.objects[currentSlot].cooldown > 0) {
                    world.objects[currentSlot].cooldown--;
                }
                if (world.objects[currentSlot].delay > 0) {
                    world.objects[currentSlot].delay--;
                }
            }

            if (world.objects[currentSlot].state == 11) {
                moveTowards(currentSlot, world.objects[currentSlot].posX + ((world.objects[currentSlot].facing() << 1) - 1) * 10, world.objects[currentSlot].posY + world.objects[currentSlot].offsetY, 10 + Math.abs(world.objects[currentSlot].offsetY), false);
            }
        }

        if (comboTimeout > 0) {
            comboTimeout--;
            if (comboTimeout == 0) {
                attackTimer = 0;
                comboCount = 0;
                baseAttack = 0;
            }
        }

        for (int i = 19; i >= 0; i--) {
            if (world.walkers[i].timer != 0) {
                world.walkers[i].update();
            }
        }
    }

    private void collectVisibleBullets() {
        activeCount = 0;
        for (int index = world.objectCount + Constants.bulletSlots - 1; index >= 0; index--) {
            int visible = 0;
            if (world.objects[index].posX < world.listener.x - 214 || world.objects[index].posX > world.listener.x + 320 + 214 || world.objects[index].posY < world.listener.y - 120 || world.objects[index].posY > world.listener.y + 240 + 120) {
                if ((world.objects[index].mode == 6 || world.objects[index].mode == 7) && (world.objects[index].type < 36 || world.objects[index].type > 40)) {
                    firstDigitAtMost(index, (byte)0);
                }

                if (world.objects[index].type == 40) {
                    visible = 1;
                    activeIndices[activeCount++] = index;
                }
            } else {
                visible = 1;
                activeIndices[activeCount++] = index;
            }

            if (world.objects[index].plate > 0 && world.objects[index].state > 1) {
                world.objects[index].plate--;
                if (visible == 0) {
                    activeIndices[activeCount++] = index;
                }
                if (world.objects[index].hp > 0 && world.objects[index].plate % 75 == 0) {
                    int points = 45 + 90 * (world.objects[index].plate / 75) + (world.objects[index].hp / 15 > 500 ? 500 : world.objects[index].hp / 15);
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

            if (world.objects[index].gem > 0) {
                world.objects[index].gem--;
            }
        }

        // 按层与纵坐标排序
        for (int i = activeCount - 1; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                if (world.objects[activeIndices[i]].depth > world.objects[activeIndices[j]].depth || world.objects[activeIndices[i]].depth == world.objects[activeIndices[j]].depth && world.objects[activeIndices[i]].posY > world.objects[activeIndices[j]].posY) {
                    int temp = activeIndices[i];
                    activeIndices[i] = activeIndices[j];
                    activeIndices[j] = temp;
                }
            }
        }
    }

    private static short lastHitIndex;
    private static short hitTimer;
    private static short accumulatedDamage;
    public static short[] slotValues;
    public static byte phase;
    public static byte menuOffset;
    private static short specialSlot;
    private static byte rareChance;
    private static byte chargeSlot;
    private static short attackTimer;
    private static byte comboCount;
    private static byte baseAttack;
    private static short comboTimeout;
    public static byte[] buffer;
    public static boolean debugMode;
    public static byte difficulty;

    static {
        lastHitIndex = -1;
        hitTimer = -1;
        accumulatedDamage = -1;
        slotValues = new short[4];
        phase = 0;
        menuOffset = 0;
        specialSlot = -1;
        rareChance = -1;
        chargeSlot = 0;
        attackTimer = 0;
        comboCount = 0;
        baseAttack = 0;
        comboTimeout = 0;
        buffer = new byte[16];
        debugMode = false;
        difficulty = 2;
    }

    public static byte[] cardIds;
    public static byte damage;
}
