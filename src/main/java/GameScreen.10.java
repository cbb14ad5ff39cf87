// Collision and contact handling between game objects, including pushing apart, item pickup
// and the effects that follow a hit.
public final class GameScreen {

    private GameClock            game;
    GameMap            world;

    private static short _resolveRandId        = -1;
    public  static short[]                    _resolveRandomSelection = new short[4];

    public  static int                        _currentBattle         = 0;
    private static byte                        _impactEventCooldown    = 0;
    public  static byte[]                    GRID_TRAP_TIMERS            = new byte[]{1, 1, 1, 1, 1};
    public  static byte                        _stormWindowTimer        = 0;
    public  static byte                        _worldDamageRate        = 0;
    public  static byte                        _ballistaCooldown        = 0;
    public  static short                    _freezeAmmo            = 0;
    public  static byte                        _shieldCooldown      = 0;
    public  static byte                        _gridTrapPending        = 5;
    public  static byte                        moveRange        = 0;
    public  static byte                        _gridTrapSel        = 0;
    private static byte                        _nearestTarget       = 0;
    public  static byte                        _oceanSurfaceY      = 1;
    public  static byte                        _auraRadius      = 60;
    public  static int                     gold          = 0;
    private static short                    _buffAmount      = 0;
    private static byte                    _buffLevel      = 0;
    public  static byte                        _powerLevel            = 0;
    private static byte                    _buffPowerLevel      = 0;
    private static short                    _buffTimer     = 0;
    public  static short                    _energy          = 0;
    public  static short                    _maxEnergy          = 100;
    public  static byte[]                    _stateFlags            = new byte[16];
    public  static int                        _progress            = 0;
    public  static byte                        _displayFlag            = 0;
    public  static byte                        _rewardLevel;
    public  static short                    _eventCounter          = 0;
    public  static byte                        teamSide            = 3;
    public  static byte                        enemySide;
    public  static byte                        _partyMode;

    protected int                    screenId;

    public static byte[] slots;

    public static boolean                 autoCollide;

    public static byte                        modeFlag;

    private void resolveCollision(int k, int l) {
        if (world.objects[l].kind != 6 && world.objects[l].kind != 7) {
            if (DrawUtil.collides(world.objects[k].getHitBox(50), world.objects[l].getHitBox(50)) > 0) {
                int i = l;
                int j = k;
                if ((world.objects[j].attackType != 0 || world.objects[i].attackType != 1)
                        && world.objects[j].attackType != world.objects[i].attackType && world.objects[j].health != 0
                        && world.objects[i].health != 0
                        || j == world.selected && (world.objects[i].typeId >= 51 && world.objects[i].typeId <= 63
                        || world.objects[i].typeId >= 26 && world.objects[i].typeId <= 34)) {
                    int dx = world.objects[j].posX - world.objects[j].prevX;
                    int dxp = world.objects[i].posX - world.objects[i].prevX;
                    if (dx > 0) {
                        if (dxp > 0) {
                            if (world.objects[j].prevX > world.objects[i].prevX) {
                                if ((world.objects[j].health & 3) == 3) {
                                    int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                                    world.objects[i].posX = world.objects[j].posX - d;
                                }
                            } else if (world.objects[j].prevX < world.objects[i].prevX && ((world.objects[i].health & 3) == 3)) {
                                int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                                world.objects[j].posX = world.objects[i].posX - d;
                            }
                        } else if (dxp < 0) {
                            int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                            world.objects[j].posX = world.objects[j].prevX + dx * (world.objects[i].prevX - world.objects[j].prevX - d) / (dx - dxp);
                            world.objects[i].posX = world.objects[j].posX + d;
                        } else if ((world.objects[i].health & 3) == 3) {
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
                                if ((world.objects[i].health & 1) == 1) {
                                    int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                                    world.objects[j].posX = world.objects[i].posX + d;
                                }
                            } else if (world.objects[j].prevX < world.objects[i].prevX && ((world.objects[j].health & 1) == 1)) {
                                int d = (world.objects[j].bounds[0] + world.objects[j].bounds[2]) - world.objects[j].posX + world.objects[i].posX - world.objects[i].bounds[0];
                                world.objects[i].posX = world.objects[j].posX + d;
                            }
                        } else if ((world.objects[i].health & 1) == 1) {
                            int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                            if (world.objects[j].prevX - d >= world.objects[i].prevX) {
                                world.objects[j].posX = world.objects[i].posX + d;
                            }
                        }
                    } else if (dxp > 0) {
                        if ((world.objects[j].health & 3) == 3) {
                            int d = (world.objects[i].bounds[0] + world.objects[i].bounds[2]) - world.objects[i].posX + world.objects[j].posX - world.objects[j].bounds[0];
                            if (world.objects[i].prevX + d <= world.objects[j].prevX) {
                                world.objects[i].posX = world.objects[j].posX - d;
                            }
                        }
                    } else if (dxp < 0) {
                        if ((world.objects[j].health & 1) == 1) {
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
                                byte th = world.objects[j].health;
                                byte mask = 0;
                                if ((th & mask) == mask) {
                                    int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                                    world.objects[i].posY = world.objects[j].posY - d;
                                }
                            } else if (world.objects[j].prevY < world.objects[i].prevY) {
                                byte th = world.objects[i].health;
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
                            byte th = world.objects[i].health;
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
                                if ((world.objects[i].health & 2) == 2) {
                                    int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                                    world.objects[j].posY = world.objects[i].posY + d;
                                }
                            } else if (world.objects[j].prevY < world.objects[i].prevY && ((world.objects[j].health & 2) == 2)) {
                                int d = (world.objects[i].posY - world.objects[i].bounds[1] + (world.objects[j].bounds[3] - (world.objects[j].posY - world.objects[j].bounds[1])));
                                world.objects[i].posY = world.objects[j].posY + d;
                            }
                        } else if ((world.objects[i].health & 2) == 2) {
                            int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                            if (world.objects[j].prevY - d >= world.objects[i].prevY) {
                                world.objects[j].posY = world.objects[i].posY + d;
                            }
                        }
                    } else if (dyp > 0) {
                        byte th = world.objects[j].health;
                        byte mask = 0;
                        if ((th & mask) == mask) {
                            int d = (world.objects[j].posY - world.objects[j].bounds[1] + (world.objects[i].bounds[3] - (world.objects[i].posY - world.objects[i].bounds[1])));
                            if (world.objects[i].prevY + d <= world.objects[j].prevY) {
                                world.objects[i].posY = world.objects[j].posY - d;
                            }
                        }
                    } else if (dyp < 0) {
                        if ((world.objects[j].health & 2) == 2) {
                            int d = (world.objects[i].posY - world.objects[i].bounds[1] + (world.objects[j].bounds[3] - (world.objects[j].posY - world.objects[j].bounds[1])));
                            if (world.objects[i].prevY - d >= world.objects[j].prevY) {
                                world.objects[i].posY = world.objects[j].posY + d;
                            }
                        }
                    }
                }
                // The selected unit picks up an item it touches
                if (j == world.selected && (world.objects[i].typeId >= 41 && world.objects[i].typeId <= 50
                        || world.objects[i].typeId >= 101 && world.objects[i].typeId <= 111)) {
                    world.objects[i].actionState = 0;
                    if (world.objects[i].typeId <= 45) {
                        addTextEffect(i, GameText.shopItemNames[world.objects[i].typeId - 41], TextStyle.normal);
                    }
                    int x = 0;
                    switch (world.objects[i].typeId) {
                        case 41:
                            _buffAmount = (short) (world.objects[world.selected].tag / 2);
                            _buffTimer = 30000;
                            break;
                        case 42:
                            _buffTimer = 30000;
                            break;
                        case 43:
                            _buffLevel = 3;
                            _buffTimer = 30000;
                            break;
                        case 44:
                            _buffPowerLevel = _powerLevel;
                            _buffTimer = 30000;
                            break;
                        case 45:
                            _energy = _maxEnergy;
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
                            addTextEffect(world.selected, new StringBuffer(String.valueOf(GameText.shopItemNames[world.objects[i].typeId - 41])).append(1).toString(), TextStyle.normal);
                            break;
                        case 101:
                        case 102:
                        case 106: {
                            int addGold = GameTables.rollScaledValue(_rewardLevel);
                            gold += addGold;
                            addTextEffect(world.selected, new StringBuffer(String.valueOf(GameText.shopItemNames[15])).append(addGold).toString(), TextStyle.normal);
                            break;
                        }
                        case 103:
                            if ((_gridTrapPending += 3) > 99) {
                                _gridTrapPending = 99;
                            }
                            addTextEffect(world.selected, new StringBuffer(String.valueOf(GameText.shopItemNames[12])).append(3).toString(), TextStyle.normal);
                            break;
                        case 104:
                            GameState.items[5].count++;
                            if (GameState.items[5].count > 99) {
                                GameState.items[5].count = 99;
                            }
                            addTextEffect(world.selected, new StringBuffer(String.valueOf(GameText.shopItemNames[13])).append(1).toString(), TextStyle.normal);
                            break;
                        case 105:
                            GameState.items[6].count++;
                            if (GameState.items[6].count > 99) {
                                GameState.items[6].count = 99;
                            }
                            addTextEffect(world.selected, new StringBuffer(String.valueOf(GameText.shopItemNames[14])).append(1).toString(), TextStyle.normal);
                            break;
                        case 107:
                        case 108:
                        case 109:
                        case 110:
                            if (GameState.items[world.objects[i].typeId - 106].count <= 0) {
                                GameState.items[world.objects[i].typeId - 106].count = 1;
                                addTextEffect(world.selected, GameText.shopItemNames[world.objects[i].typeId - 91], TextStyle.normal);
                            }
                            if (world.objects[i].typeId == 110 && _gridTrapSel == 0) {
                                GameClock.currentMenu = 6;
                                GameClock.menuHost.openMenu(GameClock.currentMenu, game);
                                for (int slot = 3; slot >= 0; slot--) {
                                    slots[slot] = -1;
                                }
                            }
                            break;
                        case 111:
                            GameState.items[27].count++;
                            break;
                        default:
                            break;
                    }
                    addActorEffect(world.selected, (short) 160, 3);
                }
                if (world.objects[i].movement.pathId != -1 && (world.objects[i].movement.phase == 1 || world.objects[i].movement.phase == 2 && (world.objects[i].movement.flags & 4) == 4)) {
                    if (world.objects[i].movement.flags == 7) {
                        world.objects[i].movement.phase = 2;
                    } else {
                        tryMove(j, i);
                    }
                }
                if (world.objects[l].movement.phase == 2 || world.objects[l].movement.phase == 5) {
                    world.objects[l].movement.phase = 4;
                }
            } else {
                if (world.objects[k].kind == 0 && world.objects[l].kind == 3) {
                    boolean collided = false;
                    // Check against the target's hit box grown by 8 on each side
                    int[] box = world.objects[l].getHitBox(50);
                    box[0] -= 8;
                    box[1] -= 8;
                    box[2] += 16;
                    box[3] += 16;
                    if (DrawUtil.collides(world.objects[k].getHitBox(50), box) > 0) {
                        collided = true;
                    }
                    if (collided && world.objects[l].movement.pathId != -1 && world.objects[l].movement.phase == 1 && autoCollide) {
                        tryMove(k, l);
                        if (world.objects[k].actionState != 9 && world.objects[k].actionState != 8) {
                            setUnitOrder(k, (byte) 2);
                        }
                        if (world.objects[_nearestTarget].typeId >= 93 && world.objects[_nearestTarget].typeId <= 97 && world.objects[_nearestTarget].actionState != 0) {
                            world.objects[_nearestTarget].actionState = 0;
                        }
                    }
                }
                if (world.objects[l].movement.phase == 2) {
                    world.objects[l].movement.phase = 5;
                }
            }
            if (world.objects[k].attackType != world.objects[l].attackType && world.objects[l].kind != 3) {
                if (world.objects[k].actionState == 4 || world.objects[k].actionState == 7 || world.objects[k].actionState == 8 || world.objects[k].actionState == 9) {
                    handleContact(k, l);
                }
                if (world.objects[l].actionState == 4 || world.objects[l].actionState == 7 || world.objects[l].actionState == 8 || world.objects[l].actionState == 9) {
                    handleContact(l, k);
                }
            }
            return;
        }
        if (k == world.selected && world.objects[l].typeId == 38 && world.objects[l].state == 1 && DrawUtil.collides(world.objects[k].getHitBox(50), world.objects[l].getHitBox(50)) > 0) {
            world.objects[l].setState(21);
        }
        if (world.objects[l].actionState <= 1) {
            return;
        }
        if (world.objects[k].cooldown > 0) {
            return;
        }
        if (world.objects[k].actionState != 6 && world.objects[k].actionState != 10 && world.objects[k].actionState != 11
                && (world.objects[k].actionState != 7 || world.objects[k].frameTick < world.objects[k].alpha || world.objects[k].frameTick > world.objects[k].opacity || world.objects[l].typeId >= 85 && world.objects[l].typeId <= 90)
                && (world.objects[k].actionState != 8 || world.objects[k].frameTick < world.objects[k].rank || world.objects[k].frameTick > world.objects[k].maxLife || world.objects[l].typeId >= 85 && world.objects[l].typeId <= 90)
                && (world.objects[k].actionState != 9 || world.objects[k].frameTick < world.objects[k].echo || world.objects[k].frameTick > world.objects[k].volume || world.objects[l].typeId >= 85 && world.objects[l].typeId <= 90)) {
            if (DrawUtil.collides(world.objects[k].getHitBox(50), world.objects[l].getHitBox(52)) > 0) {
                if (canAct(k)) {
                    attack(l, k, true);
                }
                if (world.objects[l].typeId == 92) {
                    world.objects[l].actionState = 0;
                    return;
                }
            } else if (DrawUtil.collides(world.objects[k].getHitBox(50), world.objects[l].getHitBox(51)) > 0 && world.objects[l].subState == 0 && canAct(k)) {
                attack(l, k, false);
                world.objects[l].subState = 3;
                if (world.objects[l].typeId != 72) {
                    world.objects[l].actionState = 0;
                }
            }
            return;
        }
        if (k == world.selected && world.objects[k].cooldown < 1 && (world.objects[k].actionState == 7 || world.objects[k].actionState == 8 || world.objects[k].actionState == 9)) {
            if (DrawUtil.collides(world.objects[k].getHitBox(50), world.objects[l].getHitBox(52)) > 0) {
                world.objects[k].cooldown = 3;
                return;
            }
            if (DrawUtil.collides(world.objects[k].getHitBox(50), world.objects[l].getHitBox(51)) > 0) {
                world.objects[k].cooldown = 3;
                world.objects[l].actionState = 0;
            }
        }
    }

    private void handleContact(int src, int dst) {
        if (world.objects[dst].actionState != 6 && world.objects[dst].actionState != 10 && world.objects[dst].actionState != 11
                && (world.objects[dst].actionState != 7 || world.objects[dst].frameTick < world.objects[dst].alpha || world.objects[dst].frameTick > world.objects[dst].opacity)
                && (world.objects[dst].actionState != 8 || world.objects[dst].frameTick < world.objects[dst].rank || world.objects[dst].frameTick > world.objects[dst].maxLife)
                && (world.objects[dst].actionState != 9 || world.objects[dst].frameTick < world.objects[dst].echo || world.objects[dst].frameTick > world.objects[dst].volume)) {
            if (world.objects[dst].cooldown > 0 && src != world.selected) {
                return;
            }
            if (world.objects[dst].reloadInit >= 0 && world.objects[dst].reloadCount >= 0) {
                if (world.objects[src].kind == 1 && world.objects[src].attackRange != dst) {
                    return;
                }
                if (DrawUtil.collides(world.objects[src].getHitBox(52), world.objects[dst].getHitBox(50)) > 0) {
                    if (canAct(dst)) {
                        attack(src, dst, true);
                        world.objects[src].attackRange = dst;
                        if (world.objects[dst].attackRange == -1) {
                            world.objects[dst].attackRange = src;
                            return;
                        }
                    }
                } else if (DrawUtil.collides(world.objects[src].getHitBox(51), world.objects[dst].getHitBox(50)) > 0 && canAct(dst)) {
                    if (src == world.selected && teamSide == enemySide) {
                        attack(src, dst, true);
                    } else {
                        attack(src, dst, false);
                    }
                    world.objects[src].attackRange = dst;
                    if (world.objects[dst].attackRange == -1) {
                        world.objects[dst].attackRange = src;
                    }
                }
                return;
            }
            return;
        }
    }
}
