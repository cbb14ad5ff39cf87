public final class GameScreen {
    GameMap world;
    public static short[] slotValues = {0, 0, 0, 0};
    public static int counter;
    private static byte bonusTimer;
    public static byte[] flags2 = {1, 1, 1, 1, 1};
    public static byte phase;
    public static byte phase2;
    public static byte mode;
    public static short ammo;
    public static byte difficulty2;
    public static byte playerIndex = 1;
    public static int energy;
    public static int gold;
    private static byte baseAttack;
    public static short tick;
    public static short maxValue = 100;
    public static byte comboCount2;
    public static byte[] buffer = new byte[16];
    public static boolean debugMode;
    public static byte[] leftSpawnTypes;
    public static byte lastEvent;
    public static byte damage;
    public static short countdown = -1;
    public static short attackRange = 0;
    public static short bossKills = 0;
    public static int totalReward = 0;
    public static byte armorLevel;
    private static int lastDirection = -1;
    public static int targetIndex = -1;
    public static int maxIndex = -1;
    public static int[] handles = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    protected int nextDialog;
    protected int nextState;
    public static short attackChance;
    private int cursorRow;
    private int dialogIndex;
    private int messageIndex;
    private int resetCountdown;
    private int dialogTimer = 0;
    private byte dialogKind;

    private void applyDamage(int unitIndex, int delta, boolean skipDeath) {
        if (world.objects[unitIndex].typeId > 25) {
            skipDeath = false;
        }
        if (world.objects[unitIndex].hp <= 0) return;
        if (unitIndex == world.selected) {
            world.objects[unitIndex].hp = Math.max(0, Math.min(world.objects[unitIndex].maxHp, world.objects[unitIndex].hp + delta));
            GameState.scores[0] = world.objects[unitIndex].hp;
        } else {
            world.objects[unitIndex].hp = Math.max(0, Math.min(world.objects[unitIndex].maxHp, world.objects[unitIndex].hp + delta));
        }
        if (delta <= 0) {
            if (!skipDeath && world.objects[unitIndex].hp >= 1) {
                world.objects[unitIndex].cooldown = world.objects[unitIndex].hitFlag;
                if (!world.objects[unitIndex].hurt) {
                    world.objects[unitIndex].hurt = true;
                }
                setUnitOrder(unitIndex, (byte) 5);
                if (world.objects[unitIndex].typeId <= 25 && unitIndex != world.selected) {
                    moveTowards(unitIndex, world.objects[unitIndex].posX + ((world.objects[unitIndex].getFacing() << 1) - 1) * 3, world.objects[unitIndex].posY, 3, false);
                }
            } else {
                world.objects[unitIndex].cooldown = world.objects[unitIndex].hitFlag;
                setUnitOrder(unitIndex, (byte) 11);
                if (world.objects[unitIndex].typeId <= 25) {
                    if (unitIndex != world.selected) {
                        if (world.objects[unitIndex].posY > world.objects[world.selected].posY - 20 && world.objects[unitIndex].posY < world.objects[world.selected].posY + 20) {
                            if (world.objects[unitIndex].posY < world.objects[world.selected].posY - 8) {
                                world.objects[unitIndex].flash = -2;
                            } else if (world.objects[unitIndex].posY > world.objects[world.selected].posY + 8) {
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
                            attackRange++;
                            if (world.objects[unitIndex].typeId >= 16) {
                                bossKills++;
                            }
                            if (world.objects[unitIndex].energy > 1 && world.objects[unitIndex].energy > damage * 5) {
                                gold += (500 + world.objects[unitIndex].energy * 100) * (100 + world.objects[unitIndex].energy * 5) / 150;
                                showMessage(new StringBuffer("\u83b7\u5f97\u91d1\u5e01\uff1a").append((500 + world.objects[unitIndex].energy * 100) * (100 + world.objects[unitIndex].energy * 5) / 150).toString());
                            }

                            // experience shrinks with the level gap to the player
                            int energyGain = world.objects[unitIndex].spawnCount * (BonusState.current.isActive(5) ? 4 : 1);
                            byte level;
                            if ((level = (byte) (world.objects[world.selected].energy - world.objects[unitIndex].energy)) > 9) {
                                energyGain = 1;
                            } else if (level > 0) {
                                energyGain = energyGain * (100 - level * 10) / 100;
                            }

                            totalReward += energyGain;

                            if ((energy += energyGain) >= GameTables.computeLimit(playerIndex)) {
                                levelUp();
                            }
                        }

                        checkClear(-1);
                    }
                } else if (world.objects[unitIndex].hp < 1 && world.objects[unitIndex].typeId == 51) {
                    if ((world.objects[unitIndex].energy >= 1 && world.objects[unitIndex].energy <= 5) || (world.objects[unitIndex].energy >= 61 && world.objects[unitIndex].energy <= 66)) {
                        spawnBullet(unitIndex, (short) (world.objects[unitIndex].energy + 40), world.objects[unitIndex].posX, world.objects[unitIndex].posY, (short) 0, 0);
                    }
                    TechTree.flags[world.objects[unitIndex].spawnId] = 1;
                }


                if (world.objects[unitIndex].hp < 1) {
                    if (world.objects[unitIndex].movement.category != -1 && world.objects[unitIndex].movement.level == 1 && matchesType(world.objects[unitIndex].movement.value, 2)) {
                        int entityIndex = findEntityIndex(world.objects[unitIndex].movement, -1, unitIndex);
                        handleEvent(world.objects[unitIndex].movement, entityIndex, unitIndex);
                    }

                    int slot = unitIndex;
                    GameScreen game = this;

                    // quest progress for the killed unit
                    if (!debugMode) {
                        if (TechTree.units[7].status == 2 && game.world.objects[slot].typeId == 17) {
                            GameState.items[19].count = 4;
                            game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[6])).append("\u5b8c\u6210").toString());
                        } else if (TechTree.units[46].status == 2 && game.world.objects[slot].typeId == 19) {
                            GameState.items[27].count = 1;
                            game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[45])).append("\u5b8c\u6210").toString());
                        } else if (TechTree.units[52].status == 2 && game.world.objects[slot].typeId == 23) {
                            countdown = -1;
                            game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[51])).append("\u5b8c\u6210").toString());
                            TechTree.units[52].status = 3;
                        }

                        if (TechTree.units[11].status == 2 && game.world.objects[slot].typeId == 7) {
                            if (DrawUtil.randomBelow(100) < 35) {
                                GameState.items[21].count++;
                                if (GameState.items[21].count >= 10) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[10])).append("\u5b8c\u6210").toString());
                                    TechTree.units[11].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[10])).append(" ").append(GameState.items[21].count).append("/10").toString());
                                }
                            }
                        } else if (TechTree.units[19].status == 2 && game.world.objects[slot].typeId == 7) {
                            if (DrawUtil.randomBelow(100) < 10) {
                                GameState.items[20].count++;
                                if (GameState.items[20].count >= 1) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[18])).append("\u5b8c\u6210").toString());
                                    TechTree.units[19].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[18])).append(" ").append(GameState.items[20].count).append("/1").toString());
                                }
                            }
                        } else if (TechTree.units[23].status == 2 && game.world.objects[slot].typeId == 10) {
                            if (DrawUtil.randomBelow(100) < 10) {
                                GameState.items[22].count++;
                                if (GameState.items[22].count >= 1) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[22])).append("\u5b8c\u6210").toString());
                                    TechTree.units[23].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[22])).append(" ").append(GameState.items[22].count).append("/1").toString());
                                }
                            }
                        } else if (TechTree.units[27].status == 2 && game.world.objects[slot].typeId == 9) {
                            if (DrawUtil.randomBelow(100) < 20) {
                                GameState.items[24].count++;
                                if (GameState.items[24].count >= 5) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[26])).append("\u5b8c\u6210").toString());
                                    TechTree.units[27].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[26])).append(" ").append(GameState.items[24].count).append("/5").toString());
                                }
                            }
                        } else if (TechTree.units[37].status == 2 && game.world.objects[slot].typeId == 12) {
                            if (DrawUtil.randomBelow(100) < 50) {
                                GameState.items[25].count++;
                                if (GameState.items[25].count >= 20) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[36])).append("\u5b8c\u6210").toString());
                                    TechTree.units[37].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[36])).append(" ").append(GameState.items[25].count).append("/20").toString());
                                }
                            }
                        } else if (TechTree.units[41].status == 2 && game.world.objects[slot].typeId == 13) {
                            if (DrawUtil.randomBelow(100) < 35) {
                                GameState.items[26].count++;
                                if (GameState.items[26].count >= 10) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[40])).append("\u5b8c\u6210").toString());
                                    TechTree.units[41].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[40])).append(" ").append(GameState.items[26].count).append("/10").toString());
                                }
                            }
                        } else if (TechTree.units[13].status == 2 && game.world.objects[slot].typeId == 16) {
                            GameState.items[23].count++;
                            game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[12])).append("\u5b8c\u6210").toString());
                            TechTree.units[13].status = 3;
                        } else if (TechTree.units[9].status == 2) {
                            if (game.world.objects[slot].typeId == 7) {
                                if (++TechTree.state >= 20) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[8])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[9].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[8])).append(" ").append(TechTree.state).append("/20").toString());
                                }
                            }
                        } else if (TechTree.units[15].status == 2) {
                            if (game.world.objects[slot].typeId == 6) {
                                if (++TechTree.state >= 30) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[14])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[15].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[14])).append(" ").append(TechTree.state).append("/30").toString());
                                }
                            }
                        } else if (TechTree.units[17].status == 2) {
                            if (game.world.objects[slot].typeId == 9) {
                                if (++TechTree.state >= 25) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[16])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[17].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[16])).append(" ").append(TechTree.state).append("/25").toString());
                                }
                            }
                        } else if (TechTree.units[21].status == 2) {
                            if (game.world.objects[slot].typeId == 18) {
                                if (++TechTree.state >= 1) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[20])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[21].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[20])).append(" ").append(TechTree.state).append("/1").toString());
                                }
                            }
                        } else if (TechTree.units[25].status == 2) {
                            if (game.world.objects[slot].typeId == 19) {
                                if (++TechTree.state >= 3) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[24])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[25].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[24])).append(" ").append(TechTree.state).append("/3").toString());
                                }
                            }
                        } else if (TechTree.units[29].status == 2) {
                            if (game.world.objects[slot].typeId == 11) {
                                if (++TechTree.state >= 30) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[28])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[29].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[28])).append(" ").append(TechTree.state).append("/30").toString());
                                }
                            }
                        } else if (TechTree.units[33].status == 2) {
                            if (game.world.objects[slot].typeId == 10) {
                                if (++TechTree.state >= 30) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[32])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[33].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[32])).append(" ").append(TechTree.state).append("/30").toString());
                                }
                            }
                        } else if (TechTree.units[35].status == 2) {
                            if (game.world.objects[slot].typeId == 12) {
                                if (++TechTree.state >= 25) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[34])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[35].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[34])).append(" ").append(TechTree.state).append("/25").toString());
                                }
                            }
                        } else if (TechTree.units[39].status == 2) {
                            if (game.world.objects[slot].typeId == 13) {
                                if (++TechTree.state >= 30) {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[38])).append("\u5b8c\u6210").toString());
                                    TechTree.state = 0;
                                    TechTree.units[39].status = 3;
                                } else {
                                    game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[38])).append(" ").append(TechTree.state).append("/30").toString());
                                }
                            }
                        } else if (TechTree.units[43].status == 2 && game.world.objects[slot].typeId == 20) {
                            if (++TechTree.state >= 2) {
                                game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[42])).append("\u5b8c\u6210").toString());
                                TechTree.state = 0;
                                TechTree.units[43].status = 3;
                            } else {
                                game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[42])).append(" ").append(TechTree.state).append("/2").toString());
                            }
                        }

                        if (TechTree.units[49].status == 2) {
                            if (attackChance == 42 && game.world.objects[slot].typeId == 17) {
                                game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[48])).append("\u5b8c\u6210").toString());
                                TechTree.units[49].status = 3;
                            }
                        } else if (TechTree.units[51].status == 2 && game.world.objects[slot].typeId == 23) {
                            game.showMessage(new StringBuffer(String.valueOf(GameText.questTitles[50])).append("\u5b8c\u6210").toString());
                            TechTree.units[51].status = 3;
                        }

                        if (game.resetCountdown > 0) {
                            game.resetCountdown--;
                            if (game.resetCountdown == 0) {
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
        System.out.println(new StringBuffer("questNumber=").append(GameState.stage).toString());
        // grow the active quest list by three free slots when it is full
        if (GameState.stage == GameState.ranks.length) {
            int[] oldRanks = GameState.ranks;
            GameState.ranks = new int[GameState.stage + 3];
            for (int idx = GameState.ranks.length - 3; idx < GameState.ranks.length; idx++) {
                GameState.ranks[idx] = -1;
            }
            System.arraycopy(oldRanks, 0, GameState.ranks, 0, oldRanks.length);
        }
        GameState.ranks[GameState.stage++] = questId;
        System.out.println(new StringBuffer("end questNumber=").append(GameState.stage).toString());
        TechTree.units[questId].status = 2;
        int quest = questId;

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
                TechTree.units[quest].status = 3;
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
                this.messageIndex = dialogId + 1;
                if (TechTree.units[this.messageIndex].value >= 0) {
                    this.cursorRow = TechTree.units[this.messageIndex].value;
                    this.dialogIndex = -1;
                    int previousDialog = this.nextDialog;
                    this.nextState = 45;
                    this.nextDialog = -1;
                    this.dialogTimer = 59;
                    System.out.print(new StringBuffer("CloseDialogueStateNew2=").append(this.dialogTimer).toString());
                    return true;
                } else {
                    this.nextState = 59;
                    return true;
                }
            case 6:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 0;
                this.nextState = 63;
                return true;
            case 7:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 1;
                this.nextState = 63;
                return true;
            case 44:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 2;
                this.nextState = 63;
                return true;
            case 45:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 3;
                this.nextState = 63;
                return true;
            case 46:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 4;
                this.nextState = 63;
                return true;
            case 48:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 5;
                this.nextState = 63;
                return true;
            case 49:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 6;
                this.nextState = 63;
                return true;
            case 50:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 7;
                this.nextState = 63;
                return true;
            case 51:
                this.bonusTimer = (byte) 0;
                this.dialogKind = (byte) 8;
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
        while (i < GameState.stage && GameState.ranks[i] != questId) {
            i++;
        }
        System.out.println("11111111111");
        System.out.println(new StringBuffer("i=").append(i).append(",").append(GameState.stage).toString());
        while (i < GameState.stage - 1) {
            GameState.ranks[i] = GameState.ranks[i + 1];
            if (GameState.ranks[i] == -1) {
                break;
            }
            i++;
        }
        GameState.stage--;
        GameState.ranks[GameState.stage] = -1;

        System.out.println("22222222");
        if (TechTree.units[questId].repeats > 0) {
            TechTree.units[questId].repeats--;
            if (TechTree.units[questId].repeats == 0) {
                TechTree.units[questId].status = 4;
            } else {
                TechTree.units[questId].status = 1;
            }
        } else if (TechTree.units[questId].repeats == -1) {
            TechTree.units[questId].status = 1;
        } else {
            return;
        }
        System.out.println(new StringBuffer("id3=").append(questId).toString());
        System.out.println(new StringBuffer("id2=").append(questId).toString());
        if (TechTree.units[questId].requirements != null) {
            for (i = TechTree.units[questId].requirements.length - 1; i >= 0; i--) {
                GameState.items[TechTree.units[questId].requirements[i].stockIndex].count -= TechTree.units[questId].requirements[i].amount;
            }
        }
        if (TechTree.units[questId].expReward > 0) {
            System.out.println(new StringBuffer("\u83b7\u5f97\u7ecf\u9a8c\uff1a").append(TechTree.units[questId].expReward).toString());
            totalReward += TechTree.units[questId].expReward;
            if ((energy += TechTree.units[questId].expReward) >= GameTables.computeLimit(playerIndex)) {
                levelUp();
            }
        }
        if (TechTree.units[questId].rewardType != 0 && TechTree.units[questId].rewards != null) {
            if (TechTree.units[questId].rewardType == 3 || TechTree.units[questId].rewardType == 4) {
                for (i = TechTree.units[questId].rewards.length - 1; i >= 0; i--) {
                    GameState.items[TechTree.units[questId].rewards[i].stockIndex].count += TechTree.units[questId].rewards[i].amount;
                }
            } else {
                TechTree.units[questId].getClass();
            }
        }
        refreshQuestFlags();
        System.out.println(new StringBuffer("\u5b8c\u6210\u4efb\u52a1\uff1a").append(GameText.questTitles[questId - 1]).toString());
    }

    private void refreshQuestFlags() {
        for (int unitIndex = this.world.objectCount - 1; unitIndex >= 0; unitIndex--) {
            if (this.world.objects[unitIndex].kind == 3) {
                if (GameTables.canAcquireSpecial(attackChance, this.world.objects[unitIndex].spawnId)) {
                    this.world.objects[unitIndex].hitState = 0;
                } else if (GameTables.canAcquireBasic(attackChance, this.world.objects[unitIndex].spawnId)) {
                    this.world.objects[unitIndex].hitState = 1;
                } else {
                    this.world.objects[unitIndex].hitState = -1;
                }
            }
        }
    }
    
}
