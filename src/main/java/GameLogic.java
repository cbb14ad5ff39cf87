public final class GameLogic
{
	
	/** 用于记录上一个伤害的目标 */
	private static short lastHitIndex = -1;
	private static short hitTimer = -1;
	
	/** 累加伤害 */
	private static short accumulatedDamage = -1;
	/** 己方单位累计受到的伤害 */
	private static short pendingIndex = -1;

	public static short[] slotValues = new short[4];
	
	public static int counter = 0;
	
	public static int lastDamageSum = 0;
	
	public static byte[] flags2 = { 1, 1, 1, 1, 1 };

	public static byte phase = 0;
	public static byte phase2 = 0;
	public static byte mode = 0;
	public static short ammo = 0;
	public static byte difficulty2 = 0;
	public static byte bombCount = 5;
	public static byte facing = 0;
	private static byte chargeCount = -1;
	private static byte chargeMax = 50;
	private static short chargeTarget = -1;
	private static byte chargeSlot = 0;
	/** 等级信息 */
	public static byte level = 1;
	public static byte maxLevel = 60;
	public static int expEnemy = 0;
	private static short attackTimer = 0;
	private static byte baseAttack = 0;
	/** 会心率 */
	public static byte critChance = 0;
	public static short tick = 0;
	public static short maxValue = 100;
	public static byte comboCount2 = 0;
	public static byte[] charges = new byte[10];
	public static byte[] buffer = new byte[16];
	
	private static boolean allClear = false;

	public static boolean debugMode = false;
	public static byte damage;
	public static short countdown = -1;
	public static short bossKills = 0;
	public static byte enemySide;
	public static byte armorLevel;
	public static int numberOneId = -1;
	public static int backgroundId = -1;
	protected int nextState;
	private static short lastMusicId;
	public static short attackChance;
	public static int dialogCode;
	private int cursorRow;
	private int dialogIndex;
	private int[] choiceList;
	private int actorIndex;
	private short itemId;
	private static int shakeTimer;
	public static boolean vibrationEnabled = true;
	private byte moveState;
	private int cameraX;
	private int cameraY;
	private byte bonusPhase;
	private boolean bonusPending = false;
	private short pendingSlot;
	public static boolean autoCollide;
	public static byte modeFlag;
	private GameMidlet game;
	World world;
	private ScriptScheduler eventRunner;
	private short damage2;
	private int[] moveCurve;
	private int moveDeltaX;
	private int moveDeltaY;
	private static boolean cutscene;
	private byte bonusFlag = 0;
	private int cursorIndex;
	private int cursorMax;
	private int[] colors;

	private boolean canAct(int index)
	{
		if (world.objects[index].xpGain == 10000)
		{
			if ((world.objects[index].actionState == 2 || world.objects[index].actionState == 3) && DrawUtil.randomBelow(100) < world.objects[index].kills)
			{
				setUnitOrder(index, (byte) 9);
				moveTowards(index, world.objects[index].posX + ((world.objects[index].getFrameStep() << 1) - 1)
				  * 3, world.objects[index].posY, 3, false);
				return false;
			}
		}
		return true;
	}

	private void attack(int attacker, int target, boolean f)
	{// 攻击事件
		if (world.objects[target].typeId >= 46 && world.objects[target].typeId <= 50 || world.objects[target].typeId >= 101 && world.objects[target].typeId <= 110)
		{
			return;
		}
		boolean ans = false;// 是否会心一击
		if (world.objects[target].typeId == 53)
		{
			if (attacker == world.selected && phase2 == 3 && phase == 0 && TechTree.flags[world.objects[target].spawnId] == 0 && TechTree.units[50].state == 2)
			{
				TechTree.flags[world.objects[target].spawnId] = 1;
				world.objects[target].setState(2);
				world.objects[target].hp = -1;
				int mc = 0;
				for (int i = 0; i < 3; i++)
				{
					if (TechTree.flags[i + 8] != 0)
					{
						mc++;
					}
				}
				if (mc >= 3)
				{
					countdown = -1;
					showMessage(GameText.questTitles[49] + "完成");
					TechTree.units[50].state = 3;
				}
				else
				{
					showMessage(GameText.questTitles[49] + "(" + mc
					  + "/3)");
				}
			}
			return;
		}
		int damage;
		switch (world.objects[attacker].actionState)
		{
			case 7:
				damage = world.objects[attacker].mark >= 7000 && world.objects[attacker].mark <= 9900 ? world.objects[attacker].link : world.objects[attacker].mark;
				break;
			case 8:
				damage = world.objects[attacker].delay >= 7000 && world.objects[attacker].delay <= 9900 ? world.objects[attacker].spin : world.objects[attacker].delay;
				break;
			case 9:
				damage = world.objects[attacker].xpGain >= 7000 && world.objects[attacker].xpGain <= 9900 ? world.objects[attacker].lifeTime : world.objects[attacker].xpGain;
				break;
			default:
				damage = world.objects[attacker].tag
				  + (attacker == world.selected ? attackTimer : 0);
				if (attacker == world.selected)
				{
					damage = GameTables.identity(damage)
					  * (70 + enemySide * 15) / 100;
					if (DrawUtil.randomBelow(100) < critChance + baseAttack)
						ans = true;
				}
		}

		this.damage2 = (short) damage;
		if (ans)
		{
			this.damage2 = (short) (this.damage2
			  * (120 + DrawUtil.randomBelow(60)) / 100);
		}

		if (this.damage2 < 0)
		{
			this.damage2 = (short) Math.abs(this.damage2);
		}
		if (this.damage2 == 0 && target == world.selected)
		{
			this.damage2 = 1;
		}

		if (world.objects[target].hp > 0)
		{
			if (target == world.selected && shakeTimer <= 0)
			{
				shakeTimer = 4;
			}
			addActorEffect(target, (short) 160, 4);

			if (target != world.selected)
			{
				short damage2 = this.damage2 < world.objects[target].hp ? this.damage2
				  : (short) world.objects[target].hp;
				if (lastHitIndex == target)
				{
					accumulatedDamage = (short) (accumulatedDamage + damage2);
				}
				else
				{
					lastHitIndex = (short) target;
					accumulatedDamage = damage2;
				}
				hitTimer = 30;

				if (attacker == world.selected)
				{
					switch (world.objects[attacker].actionState)
					{
						case 4:
							if ((tick += 2) > maxValue)
							{
								tick = maxValue;
							}
							break;
					}
				}
			}
			else
			{
				short damage2 = this.damage2 < world.objects[target].hp ? this.damage2
				  : (short) world.objects[target].hp;
				pendingIndex = (short) (pendingIndex + damage2);
				
				if ((tick += 4) > maxValue)
				{
					tick = maxValue;
				}
			}

			if (attacker != world.selected
			  || world.objects[attacker].actionState != 8)
			{
				if (world.objects[attacker].typeId >= 85
				  && world.objects[attacker].typeId <= 89)
				{
					if (world.objects[attacker].typeId == 86)
					{
						world.objects[target].plate = slotValues[1];
					}
					else if (world.objects[attacker].typeId == 88)
					{
						if (world.objects[target].gem > 0)
							this.damage2 /= 10;
						world.objects[target].gem = slotValues[2];
					}
					else if (world.objects[attacker].typeId == 89)
					{
						if (world.objects[target].typeId < 15)
							if (DrawUtil.randomBelow(100) < slotValues[3])
								if (this.damage2 < world.objects[target].hp)
								{
									if (world.objects[target].hp > 30000)
									{
										this.damage2 = 30000;
									}
									else
									{
										this.damage2 = (short) (world.objects[target].hp + 1);
									}
								}
					}
					counter += this.damage2;
				}
			}
			else
			{
				counter += this.damage2;
			}
			if (ans)
			{
				addEffect(target, this.damage2, 1);
			}
			else
			{
				addEffect(target, this.damage2, 0);
			}
		}

		if (target == world.selected
		  && world.objects[target].actionState == 4)
		{
			if (world.objects[chargeSlot].typeId >= 93
			  && world.objects[chargeSlot].typeId <= 97)
			{
				if (world.objects[chargeSlot].actionState != 0)
					world.objects[chargeSlot].actionState = 0;
			}
		}

		if (target == world.selected && f)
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
		applyDamage(target, -this.damage2, f);
		if (world.objects[target].hp <= 0)
		{
			world.objects[attacker].attackRange = -1;
			world.objects[target].attackRange = -1;
		}
	}

	private void tryMove(int target, int effectIndex)
	{
		if (world.objects[effectIndex].typeId == 55)
		{
			if (world.objects[effectIndex].state == 1)
			{
				return;
			}
		}
		if (!matchesType(world.objects[effectIndex].movement.value, 1))
		{
			return;
		}

		int targetIndex = findEntityIndex(world.objects[effectIndex].movement, target, effectIndex);
		handleEvent(world.objects[effectIndex].movement, targetIndex, effectIndex);
	}

	private boolean moveTowards(int unit, int targetX, int targetY, int speed,
	  boolean f)
	{// 移动事件, actor, absX, absY, speed
		if (speed >= 0 && world.objects[unit].posX == targetX
		  && world.objects[unit].posY == targetY)
		{
			return false;
		}
		if (f && world.objects[unit].actionState != 3)
		{
			setUnitOrder(unit, (byte) 3);
		}

		moveCurve = world.objects[unit].getHitBox(50);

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
					  - world.clipMove(moveCurve, 0, moveDeltaY, world.objects[unit].weaponLevel));
					if (f && world.objects[unit].frameSet != 0)
					{
						world.objects[unit].frameSet = 0;
						setUnitOrder(unit, world.objects[unit].actionState);
					}
				}
				else if (world.objects[unit].posY < targetY)
				{
					world.objects[unit].posY = Math.min(targetY, world.objects[unit].posY
					  + world.clipMove(moveCurve, 2, moveDeltaY, world.objects[unit].weaponLevel));
					if (f && world.objects[unit].frameSet != 2)
					{
						world.objects[unit].frameSet = 2;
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
					  - world.clipMove(moveCurve, 3, moveDeltaX, world.objects[unit].weaponLevel));
					if (f && world.objects[unit].frameSet != 3)
					{
						world.objects[unit].frameSet = 3;
						setUnitOrder(unit, world.objects[unit].actionState);
					}
				}
				else if (world.objects[unit].posX < targetX)
				{
					world.objects[unit].posX = Math.min(targetX, world.objects[unit].posX
					  + world.clipMove(moveCurve, 1, moveDeltaX, world.objects[unit].weaponLevel));
					if (f && world.objects[unit].frameSet != 1)
					{
						world.objects[unit].frameSet = 1;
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
				world.objects[unit].posX += world.clipMove(moveCurve, 1, moveDeltaX, world.objects[unit].weaponLevel);
			}
			else if (moveDeltaX < 0)
			{
				world.objects[unit].posX -= world.clipMove(moveCurve, 3, -moveDeltaX, world.objects[unit].weaponLevel);
			}

			if (moveDeltaY > 0)
			{
				world.objects[unit].posY += world.clipMove(moveCurve, 2, moveDeltaY, world.objects[unit].weaponLevel);
			}
			else if (moveDeltaY < 0)
			{
				world.objects[unit].posY -= world.clipMove(moveCurve, 0, -moveDeltaY, world.objects[unit].weaponLevel);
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
					if (modeFlag == 1)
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
			if (autoCollide)
			{
				if (TechTree.units[terrainFlag >>> 3].state == 4)
				{
					return true;
				}
				return false;
			}
			return false;
		}
		else
		{
			if (TechTree.units[terrainFlag >>> 3].state == 4)
			{
				return true;
			}
			return false;
		}
	}

	/** 根据任务ID找到对象内部的ID */
	public final int findEntityIndex(TriggerInfo triggerInfo, int effectIndex, int target)
	{
		if (triggerInfo.rawId == -1)
		{
			return target;
		}
		else if (triggerInfo.rawId >= 0)
		{
			for (int i = world.objectCount - 1; i >= 0; i--)
			{
				if (world.objects[i].spawnId == triggerInfo.rawId)
				{
					return i;
				}
			}
		}
		return effectIndex;
	}

	private void useItem(short id, int index)
	{
		itemId = id;
		actorIndex = index;
		choiceList = GameTables.listAvailableItems(lastMusicId, itemId);
		if (choiceList[0] == 1)
		{
			cursorRow = GameTables.getUpgradeCost(lastMusicId, itemId);
			if (cursorRow > -1)
			{
				dialogIndex = -1;
				nextState = 45;
				setUnitOrder(world.selected, (byte) 2);
				return;
			}
		}
		else
		{
			setUnitOrder(world.selected, (byte) 2);
			if (world.objects[actorIndex].actionState == 3)
			{
				setUnitOrder(actorIndex, (byte) 2);
			}
			if (world.objects[world.selected].typeId == 0)
			{
				nextState = 48;
			}
		}
	}

	/** 任务信息处理器 */
	public final void handleEvent(TriggerInfo triggerInfo, int effectIndex, int target)
	{
		switch (triggerInfo.category)
		{
			case -37:
				allClear = false;
				break;
			case -36:
				allClear = true;
				if (charges[comboCount2] < 10)
					charges[comboCount2] += 10;
				break;
			case -35:
				if (allClear && world.objects[world.selected].hp > 0)
				{
					nextState = 58;
					if (attackChance < 4)
					{
						game.pauseFlag = 0;
						break;
					}
					else if (attackChance == 4)
					{
						bonusPhase = 2;
						nextState = 47;
						bonusFlag = 1;
						bonusPending = true;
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
					TechTree.units[48].state = 3;
					TechTree.flags[world.objects[effectIndex].spawnId] = 2;
					world.objects[effectIndex].movement.level = 0;
					world.objects[effectIndex].setState(3);
				}
				else
				{
					ScriptScheduler.queueScriptId(21);
				}
				break;
			case -31:
				TechTree.flags[world.objects[effectIndex].spawnId] = 1;
				world.objects[effectIndex].movement.level = 0;
				world.objects[effectIndex].setState(2);
				break;
			case -29:
				triggerInfo.level = 0;
				bonusPhase = (byte) triggerInfo.minValue;
				if (bonusPhase == 1)
					pendingSlot = (short) target;
				nextState = 47;
				bonusFlag = 1;
				bonusPending = false;
				if (bonusPhase == 2)
				{
					triggerInfo.level = 1;
					return;
				}
				break;
			case -28:
				int bx = 0;
				int by = 0;
				byte var = 0;
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == 2)
					{
						bx = world.objects[i].posX
						  + (world.objects[i].getFrameStep() == 0 ? -80 : 80);
						by = world.objects[i].posY;
						var = world.objects[i].frameSet;
						if (bx < 10)
							bx = 10;
						else if (bx > world.startCol * world.startRow - 10)
							bx = world.startCol * world.startRow - 10;
					}
				}
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == 3)
					{
						world.objects[i].frameSet = var;
						world.objects[i].posX = bx;
						world.objects[i].posY = by;
					}
				}
				ScriptScheduler.queueScriptId(40);
				break;
			case -27:
				if (bossKills >= triggerInfo.minValue)
				{
					for (int i = world.objectCount - 1; i >= 0; i--)
					{
						if (world.objects[i].spawnId == 2)
						{
							world.objects[i].posX = world.listener.viewX + 320;
						}
					}
					for (int i = world.groupCount - 1; i >= 0; i--)
					{
						if (world.groups[i].id == 1)
						{
							world.groups[i].x = world.listener.viewX
							  + 213;
						}
					}
					ScriptScheduler.queueScriptId(3);
				}
				break;
			case -26:// 百位为脚本号，余数为所需数量
				if (bossKills >= triggerInfo.minValue % 100)
				{
					ScriptScheduler.queueScriptId(triggerInfo.minValue / 100);
				}
				break;
			case -25:
				cursorIndex = 0;
				cursorMax = 31;
				colors[0] = 0xff0000;
				colors[1] = 0xffffff;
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
				for (int index = 0; index < buffer.length; index++)
				{
					buffer[index] = 0;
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
					if (world.objects[i].spawnId == triggerInfo.rawId)
					{
						for (int j = world.groupCount - 1; j >= 0; j--)
						{
							if (triggerInfo.minValue == world.groups[j].id)
							{
								world.objects[i].posX = world.groups[j].x;
								world.objects[i].posY = world.groups[j].y;
								break;
							}
						}
					}
				}
				break;
			case -19:
				if (moveState == 1)
				{
					moveState = 2;
					cameraY = 7;
					cameraX = triggerInfo.minValue;
					ScriptScheduler.setDelay(8);
				}
				else if (moveState == 2)
				{
					moveState = 1;
					cameraY = -7;
					cameraX = triggerInfo.minValue;
					ScriptScheduler.setDelay(8);
				}
				break;
			case -18:
				useItem((short) (triggerInfo.rawId <= -1 ? world.objects[target].spawnId : triggerInfo.rawId), target);
				break;
			case -17:
				TechTree.flags[triggerInfo.minValue] = 1;
				break;
			case -16:
				for (int i = world.objectCount - 1; i >= 0; i--)
				{
					if (world.objects[i].spawnId == triggerInfo.rawId)
					{
						world.objects[i].frameSet = (byte) triggerInfo.minValue;
						setUnitOrder(i, world.objects[i].actionState);
						break;
					}
				}
				break;
			case -15:// 状态改变
				setUnitOrder(effectIndex, (byte) triggerInfo.minValue);
				break;
			case -14:
				for (int i = world.groupCount - 1; i >= 0; i--)
				{
					if (triggerInfo.minValue == world.groups[i].id)
					{
						world.objects[effectIndex].holdFrames = (short) i;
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
					if (world.objects[i].spawnId == triggerInfo.rawId)
					{
						world.listener.focusOn(i);
						break;
					}
				}
				break;
			case -12:
				shakeTimer = 5;
				break;
			case -11:
				if (GameMidlet.soundPlayer != null)
				{
					GameMidlet.soundPlayer.close();
					GameMidlet.soundPlayer = null;
				}
				System.gc();
				GameMidlet.soundPlayer = new SoundPlayer();
				if (GameMidlet.soundPlayer.load(1, triggerInfo.minValue))
				{
					GameMidlet.soundState = 2;
				}
				break;
			case -10:
				triggerInfo.level = 0;
				bonusPhase = (byte) triggerInfo.minValue;
				nextState = 47;
				bonusFlag = 0;
				bonusPending = false;
				break;
			case -9:
				showMessage(GameText.emptyTextList[triggerInfo.minValue]);
				break;
			case -8:
				cursorRow = triggerInfo.minValue;
				dialogIndex = ScriptScheduler.getCurrentSlot();
				nextState = 45;
				if (target >= 0 && world.objects[target].typeId >= 26
				  && world.objects[target].typeId <= 34)
				{
					itemId = (short) (triggerInfo.rawId <= -1 ? world.objects[target].spawnId
					  : triggerInfo.rawId);
					actorIndex = (int) target;
				}
				else
				{
					itemId = 0;
				}
				break;
			case -7:// 时延
				ScriptScheduler.setDelay(triggerInfo.minValue);
				break;
			case -6:
				ScriptScheduler.queueScriptId((triggerInfo.minValue));
				break;
			case -5:
				nextState = 41;
				break;
			case -4:
				nextState = 46;
				break;
			case -3:
				if (allClear && world.objects[world.selected].hp > 0)
				{
					short target2 = attackChance;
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
						if (charges[comboCount2] < 10)
							charges[comboCount2] += 10;
					}
					attackChance = (short) triggerInfo.minValue;
					dialogCode = (int) triggerInfo.rawId;
					nextState = 40;
				}
				break;
			case -2:
				nextState = 43;
				break;
			case -1:
				return;
			default:
				if (triggerInfo.category > 0 && triggerInfo.category < 54)
				{
					completeQuest(triggerInfo.category);
				}
				break;
		}
		if (triggerInfo.level == 1)
		{
			triggerInfo.level = 2;
		}
		else if (triggerInfo.level == 3)
		{
			triggerInfo.level = 0;
		}
	}

	private void levelUp()
	{
		if (level < maxLevel)
		{
			expEnemy -= GameTables.computeLimit(level);
			level++;
			world.objects[world.selected].energy = level;
			GameTables.applyTypeRules(world.objects[world.selected]);
			world.objects[world.selected].hp = world.objects[world.selected].reloadInit;
			addActorEffect(world.selected, (short) 160, 1);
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
			expEnemy = GameTables.computeLimit(level) - 1;
		}
	}

	private void checkClear(int index)
	{// 检查消灭
		if (!debugMode)
		{
			return;
		}
		allClear = true;
		for (int i = 0; i < buffer.length; i++)
		{
			if (buffer[i] > 0)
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
					  && (world.objects[i].hp > 0 || world.objects[i].pause > 0))
					{
						allClear = false;
						break;
					}
				}
			}
		}
		if (allClear)
		{
			if (damage < 127)
			{
				damage++;
			}
			spawnWaveGroup();
			allClear = false;
		}
	}
}
