public final class GameScreen {
    private GameClock clock;
    GameMap map;
    public static short[] valueTable = new short[4];
    public static int score = 0;
    public static int cycle = 0;
    public static byte[] stageFlags = {1, 1, 1, 1, 1};
    public static byte totalStars = 0;
    public static byte stageIndex = 0;
    public static byte selection = 0;
    public static byte menuIndex = 0;
    private static byte lastChoice = -1;
    public static byte level = 1;
    public static short fade = 0;
    public static byte[] stageStars = new byte[16];
    public static int ticks = 0;
    private static boolean spawnWhenClose = false;
    public static boolean unlockAll = false;
    public static byte[] saveData;
    public static byte gameMode;
    public static short timer = 0;
    public static byte state = 0;
    private static int lastKey = -1;
    private static int lastX = -1;
    private static int lastY = -1;
    public static short bonus;

    private void updateEnemyAction(int unitIndex, boolean canAttack, int yFrontRange, int yBackRange, boolean canJump){
        map.sObjects[unitIndex].frameCounter--;
        if(map.sObjects[unitIndex].frameCounter<0){
            map.sObjects[unitIndex].frameCounter=0;
        }
        // frozen check
        if(map.sObjects[unitIndex].freezeTimer > 0){
            return;
        }
		// off-screen check
		if(Math.abs(map.sObjects[unitIndex].offX-(160+map.display.camX))>220){
			return;
		}
        // busy check
        if(map.sObjects[unitIndex].cSprite!=3&&map.sObjects[unitIndex].cSprite!=2){
            return;
        }
        boolean attacked=false;
        if(map.sObjects[map.playerSlot].cSprite!=10){
            if(GameClock.frameCount%8==0){
                // special attack range check
                switch(map.sObjects[unitIndex].gObjectEntryIndex){
                    case 16:
                        // directional range
                        if(map.sObjects[unitIndex].getFrameStep()==0){
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-10
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+10
                                    &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+70
                                    &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+140){
                                if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                        }else{
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-10
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+10
                                    &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-70
                                    &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-140){
                                if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                        }
                        break;
                    case 17:
                        if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                            if(map.sObjects[unitIndex].getFrameStep() == 0){
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+140){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }else{
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-140){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                        }
                        break;
                    case 18:
                        if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                            if(map.sObjects[unitIndex].getFrameStep()==0){
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+20
                                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+0x55){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }else{
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-20
                                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-0x55){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                        }
                        break;
                    case 19:
						if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                            &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                        	if(map.sObjects[unitIndex].getFrameStep()==0){
                        	    if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX
                        	            &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+0x96){
                        	        if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                        	            attacked=true;
                        	            setUnitOrder(unitIndex, (byte) 7);
                        	        }
                        	    }
                        	}else{
                        	    if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX
                        	            &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-0x96){
                        	        if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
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
                        if(map.sObjects[unitIndex].attackCooldown > 0){
                            map.sObjects[unitIndex].attackCooldown-=3;
                            break;
                        }
                        if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-12
                            &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+12){
                            if(map.sObjects[unitIndex].getFrameStep()==0){
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+48
                                &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+(map.sObjects[unitIndex].gObjectEntryIndex==13?110:200)){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }else{
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-48
                                &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-(map.sObjects[unitIndex].gObjectEntryIndex==13?110:200)){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                        }
                        break;
                    case 20:
                        // directional range
                        if(map.sObjects[unitIndex].getFrameStep()==0){
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-15
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+15
                                    &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+60
                                    &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+200){
                                if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20
                                    &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX
                                    &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+120){
                                if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 8);
                                }
                            }
                        }else{
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-15
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+15
                                    &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-60
                                    &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-200){
                                if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 7);
                                }
                            }
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20
                                    &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX
                                    &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-120){
                                if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                    attacked=true;
                                    setUnitOrder(unitIndex, (byte) 8);
                                }
                            }
                        }
                        break;
                    case 21:
                        // directional range
                        if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                            if(map.sObjects[unitIndex].getFrameStep()==0){
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+60
                                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+200){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+100){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }else{
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-60
                                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-200){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-100){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }
                        }
                        break;
                    case 22:
                        if(map.sObjects[unitIndex].getFrameStep()==0){
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+180){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-40
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+40){
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+80
                                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+190){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }
                        }else{
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-180){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 7);
                                    }
                                }
                            }
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-40
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+40){
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-80
                                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-190){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 8);
                                    }
                                }
                            }
                        }
                        break;
                    case 23:
                        if(map.sObjects[unitIndex].getFrameStep()==0){
                            if(gameMode==9){
                                if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-120
                                        &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+120){
                                    if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+80
                                            &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+250){
                                        if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 7);
                                        }
                                    }
                                }
                                if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-140
                                        &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+140){
                                    if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX+40
                                            &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+180){
                                        if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 8);
                                        }
                                    }
                                }
                            }
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                                if(map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+200){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].psycho1){
                                        attacked=true;
                                        setUnitOrder(unitIndex, (byte) 9);
                                    }
                                }
                            }
                        }else{
                            if(gameMode==9){
                                if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-120
                                        &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+120){
                                    if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-80
                                            &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-250){
                                        if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].reloadTimer){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 7);
                                        }
                                    }
                                }
                                if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-140
                                        &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+140){
                                    if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX-40
                                            &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-180){
                                        if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].bossHits){
                                            attacked=true;
                                            setUnitOrder(unitIndex, (byte) 8);
                                        }
                                    }
                                }
                            }
                            if(map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-20
                                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+20){
                                if(map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX
                                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-200){
                                    if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].psycho1){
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
                    map.sObjects[unitIndex].hitOwner=-1;
                }
            }
            // attack
            if(map.sObjects[unitIndex].attackCooldown==0
                    &&map.sObjects[map.playerSlot].offY>map.sObjects[unitIndex].offY-yFrontRange
                    &&map.sObjects[map.playerSlot].offY<map.sObjects[unitIndex].offY+yBackRange) {
                    if(!attacked&&map.sObjects[unitIndex].getFrameStep()==0
                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX
                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX+map.sObjects[unitIndex].homeX){
                    setUnitOrder(unitIndex, (byte) 4);
                    attacked=true;
                }else if(!attacked&&map.sObjects[unitIndex].getFrameStep()==1
                        &&map.sObjects[map.playerSlot].offX<map.sObjects[unitIndex].offX
                        &&map.sObjects[map.playerSlot].offX>map.sObjects[unitIndex].offX-map.sObjects[unitIndex].homeX){
                    setUnitOrder(unitIndex, (byte) 4);
                    attacked=true;
                }
            }
            if(attacked){
                map.sObjects[unitIndex].attackCooldown=30;
            }
            if(attacked){
				if(DrawUtil.randomBelow(100)<50){
					if(DrawUtil.randomBelow(100)<50){
                        map.sObjects[unitIndex].hitOwner=map.sObjects[unitIndex].offX;
                        map.sObjects[unitIndex].lastSpawn=map.sObjects[unitIndex].offY-40;
					}else{
                        map.sObjects[unitIndex].hitOwner=map.sObjects[unitIndex].offX;
                        map.sObjects[unitIndex].lastSpawn=map.sObjects[unitIndex].offY+40;
					}
				}
            }
        }
        if(!attacked&&map.sObjects[unitIndex].frameCounter == 0){
            // keep the unit inside the map bounds
            if(map.sObjects[unitIndex].offX<map.sObjects[unitIndex].getHitBox(50)[3]/2){
                setUnitOrder(unitIndex, (byte) 3);
                map.sObjects[unitIndex].offX+=map.sObjects[unitIndex].weaponMode;
                return;
            }else if(map.sObjects[unitIndex].offX>map.startRow*map.startCol+map.sObjects[unitIndex].getHitBox(50)[3]/2){
                setUnitOrder(unitIndex, (byte) 3);
                map.sObjects[unitIndex].offX-=map.sObjects[unitIndex].weaponMode;
                return;
            }
            // no target point yet: pick one
            if(map.sObjects[unitIndex].hitOwner == -1){
                switch(map.sObjects[unitIndex].gObjectEntryIndex){
                    case 11:
                    case 12:
                    case 13:
					case 20:
                        planEvade(unitIndex);
                        break;
                    default:
                        planMove(unitIndex, canJump);
                        break;
                }
			}
            if(map.sObjects[unitIndex].getFrameStep()==0
					&&map.sObjects[unitIndex].offX>map.sObjects[map.playerSlot].offX){
				map.sObjects[unitIndex].frameSet=3;
            }else if(map.sObjects[unitIndex].getFrameStep()==1
					&&map.sObjects[unitIndex].offX<map.sObjects[map.playerSlot].offX){
				map.sObjects[unitIndex].frameSet=1;
			}
			if(!moveTowards(unitIndex,map.sObjects[unitIndex].hitOwner,map.sObjects[unitIndex].lastSpawn,(map.sObjects[unitIndex].plate>0?map.sObjects[unitIndex].weaponMode/2:map.sObjects[unitIndex].weaponMode),true)){
                setUnitOrder(unitIndex, (byte) 2);
                map.sObjects[unitIndex].frameCounter=map.sObjects[unitIndex].lock;
                // idle; a new target point is more likely when the player is near
                int dis=Math.abs(map.sObjects[unitIndex].offX-map.sObjects[map.playerSlot].offX)+Math.abs(map.sObjects[unitIndex].offY-map.sObjects[map.playerSlot].offY);
                if(DrawUtil.randomBelow(100)<map.sObjects[unitIndex].range+(dis < 100?(100-map.sObjects[unitIndex].range)/2:0)){
                    switch(map.sObjects[unitIndex].gObjectEntryIndex){
                        case 11:
                        case 12:
                        case 13:
                        case 20:
                            planEvade(unitIndex);
                            break;
                        default:
                            planMove(unitIndex, canJump);
                            break;
                    }
                    map.sObjects[unitIndex].frameCounter=0;
                }
            }
        } else if(map.sObjects[unitIndex].cSprite==2){
            if(map.sObjects[unitIndex].getFrameStep()==0
                    &&map.sObjects[unitIndex].offX>map.sObjects[map.playerSlot].offX){
                map.sObjects[unitIndex].frameSet=3;
                // update direction immediately
                setUnitOrder(unitIndex, (byte) 2);
            }else if(map.sObjects[unitIndex].getFrameStep()==1
                    &&map.sObjects[unitIndex].offX<map.sObjects[map.playerSlot].offX){
                map.sObjects[unitIndex].frameSet=1;
                // update direction immediately
                setUnitOrder(unitIndex, (byte) 2);
            }
        }
    }

}
