import javax.microedition.lcdui.Graphics;

//游戏实体
public final class Sprite
{
    public final int[] getHitBox(int partId)
    {
        if (kind == 10)
        {
            if (typeId == 181 && (trigger.command == -3 || trigger.command == -35))
            {
                bounds[0] = posX - 8;
                bounds[1] = posY - 12;
                bounds[2] = 16;
                bounds[3] = 32;
                return bounds;
            }
            bounds[0] = posX - (bounds[2] >> 1);
            bounds[1] = posY - bounds[3];
            return bounds;
        }
        if (partId == 50)
            switch (typeId)
            {
				default:
                {
                    bounds[0] = posX - 12;
                    bounds[1] = posY - 8;
                    bounds[2] = 24;
                    bounds[3] = 8;
                    return bounds;
                }
            case 53:
                {
                    bounds[0] = posX - 42;
                    bounds[1] = posY - 40;
                    bounds[2] = 84;
                    bounds[3] = 40;
                    return bounds;
                }

            case 54:
                {
                    bounds[0] = posX - 24;
                    bounds[1] = posY - 8;
                    bounds[2] = 48;
                    bounds[3] = 8;
                    return bounds;
                }

            case 38:
                {
                    bounds[0] = posX - 20;
                    bounds[1] = posY - 14;
                    bounds[2] = 40;
                    bounds[3] = 16;
                    return bounds;
                }

            case 59:
                {
                    bounds[0] = posX - 32;
                    bounds[1] = posY - 16;
                    bounds[2] = 64;
                    bounds[3] = 16;
                    return bounds;
                }

            case 51:
                {
                    bounds[0] = posX - 16;
                    bounds[1] = posY - 12;
                    bounds[2] = 34;
                    bounds[3] = 12;
                    return bounds;
                }

            case 56:
                {
                    bounds[0] = posX - 27;
                    bounds[1] = posY - 16;
                    bounds[2] = 44;
                    bounds[3] = 16;
                    return bounds;
                }

            case 52:
                {
                    bounds[0] = posX - 12;
                    bounds[1] = posY - 10;
                    bounds[2] = 24;
                    bounds[3] = 16;
                    return bounds;
                }

            case 58:
                {
                    bounds[0] = posX - 22;
                    bounds[1] = posY - 12;
                    bounds[2] = 36;
                    bounds[3] = 12;
                    return bounds;
                }

            case 55:
                {
                    bounds[0] = posX - 38;
                    bounds[1] = posY - 60;
                    bounds[2] = 68;
                    bounds[3] = 60;
                    return bounds;
                }
            }
        int partIndex;
        try
        {
            partIndex = sheet.findSubIndex(sheetId, animId, frame, partId);
        }
        catch (RuntimeException e)
        {
            return null;
        }
        if (partIndex == -1)
            return null;
        bounds[0] = posX + sheet.getPartX(sheetId, animId, frame, partIndex);
        bounds[1] = posY + sheet.getPartY(sheetId, animId, frame, partIndex);
        bounds[2] = sheet.getPartWidth(sheetId, animId, frame, partIndex);
        bounds[3] = sheet.getPartHeight(sheetId, animId, frame, partIndex);
        if (bounds[2] == 0 || bounds[3] == 0)
        {
            bounds[0] -= bounds[2] >> 1;
            bounds[1] -= bounds[3];
        }
        return bounds;
    }

    public final void draw(Graphics g, int drawX, int drawY)
    {
        if (kind == 10)
            return;
        if (actionState != 0 || kind == 9 && spawnId == -1)
            sheet.drawFrame(g, posX - drawX, posY - drawY - offsetY, sheetId, animId, frame);
    }

    public final void setType(short typeIndex)
    {
        typeId = typeIndex;
        state = 0;
        if (sheet != null)
        {
            sheetId = sheet.findTypeIndex(typeIndex);
            animId = sheet.findActionIndex(sheetId, state);
            frameCount = sheet.getFrameCount(sheetId, animId);
        }
    }

    public final void reset()
    {
        byte startState = 0;
        GameTables.applyTypeRules(this);
        posX = initX;
        posY = initY;
        offsetY = 0;
        prevX = posX;
        prevY = posY;
        if (typeId != 0 && reloadInit != -1)
            reload = reloadInit;
        waypoint = firstWaypoint;
        frameSet = animSpeed;
        frameIndex = frameSet;
        actionState = initPhase;
        subState = 0;
        if (kind != 10)
        {
            switch (initPhase)
            {
            case 0:
            default:
                startState = 0;
                break;

            case 1:
                startState = 0;
                break;

            case 2:
                startState = animSpeed != 3 ? (byte)1 : 2;
                break;

            case 3:
                startState = animSpeed != 3 ? (byte)3 : 4;
                break;

            case 4:
                startState = animSpeed != 3 ? (byte)5 : 6;
                break;
            }
            subAnim = startState;
            setState(subAnim);
        }
        if (kind == 3)
            if (GameTables.hasQuestToHandIn(GameScreen.mapId, spawnId))
                hitState = 0;
            else
            if (GameTables.hasQuestToOffer(GameScreen.mapId, spawnId))
                hitState = 1;
    }

    public final void update()
    {
        if (kind == 10)
            return;
        prevX = posX;
        prevY = posY;
        frameTick++;
        try
        {
            frame = sheet.findFrame(sheetId, animId, frameTick);
        }
        catch (RuntimeException e)
        {
            System.out.println((new StringBuffer()).append("Sprite.Update()Exception:typeName=").append(typeId).toString());
        }
        if (typeId == 40)
        {
            if (state == 1 && frame >= frameCount - 1)
            {
                frameTick = 0;
                frame = 0;
            }
            return;
        }
        if (typeId <= 5 && GameScreen.comboWindow > 0)
            GameScreen.comboWindow--;
        if (frame >= frameCount - 1)
        {
            if (typeId == 38 && state == 21)
                actionState = 0;
            if (typeId <= 90 && typeId >= 85 || typeId == 70 || typeId == 73 || typeId == 74 || typeId <= 97 && typeId >= 93)
                actionState = 0;
            switch (actionState)
            {
            case 0:
            case 2:
            case 3:
            default:
                frameTick = 0;
                frame = 0;
                break;

            case 1:
                frameTick = 0;
                frame = 0;
                break;

            case 9:
                if (typeId <= 5 && GameScreen.mode > 0)
                {
                    frameTick = 0;
                    frame = 0;
                    break;
                }
                actionState = 2;
                setState(1 + getFrameStep());
                break;

            case 10:
                if (waitTicks > 0)
                {
                    waitTicks--;
                    break;
                }
                if (typeId <= 5)
                    cooldown = 30;
                actionState = 2;
                setState(1 + getFrameStep());
                break;

            case 11:
                if (reload > 0)
                {
                    actionState = 10;
                    waitTicks = 5;
                    setState(19 + getFrameStep());
                    break;
                }
                waitTicks = 12;
                actionState = 6;
                setState(19 + getFrameStep());
                break;

            case 6:
                if (waitTicks > 0)
                {
                    waitTicks--;
                    break;
                }
                if (typeId >= 6 && typeId <= 25)
                {
                    int ts = typeId - 6;
                    if (ts > 7)
                        ts -= 2;
                    if (GameScreen.challengeMode)
                        if (ts < 8)
                            ts = 0;
                        else
                        if (ts < 15)
                            ts = 1;
                    if (energy <= GameScreen.stageLevel * 5 && GameScreen.spawnQuota[ts] > 0)
                    {
                        hitOwner = -1;
                        setState(0);
                        pause = 20;
                        GameScreen.spawnQuota[ts]--;
                        actionState = 1;
                        break;
                    }
                    actionState = 0;
                    break;
                }
                actionState = 0;
                break;

            case 5:
                actionState = 2;
                setState(1 + getFrameStep());
                break;

            case 4:
                if (typeId <= 5 && GameScreen.phase == 1 && GameScreen.slots[0] == 4)
                {
                    frameTick = 0;
                    frame = 0;
                    break;
                }
                if (typeId <= 5)
                    if (GameScreen.comboStep == GameScreen.comboLength)
                        GameScreen.comboWindow = 4;
                    else
                        GameScreen.comboWindow = 6;
                actionState = 2;
                setState(1 + getFrameStep());
                break;

            case 7:
            case 8:
                if (typeId <= 5 && actionState == 8)
                {
                    GameScreen.lastDamageSum = GameScreen.counter;
                    GameScreen.counter = 0;
                    GameScreen.healFlag = 1;
                }
                actionState = 2;
                setState(1 + getFrameStep());
                break;
            }
        }
    }

    public final int getFrameStep()
    {
        switch (frameSet)
        {
        case 0:
        case 2:
            return frameIndex >> 1;

        case 1:
        case 3:
            frameIndex = frameSet;
            return frameSet >> 1;
        }
        return 0;
    }

    public Sprite(short typeIndex)
    {
        spawnId = -1;
        kind = -1;
        direction = 1;
        mode = 0;
        posX = -1;
        posY = -1;
        offsetY = 0;
        prevX = -1;
        prevY = -1;
        extra = 0;
        health = 15;
        frameSet = 0;
        frameIndex = 0;
        frameTick = 0;
        frameCount = 0;
        frame = 0;
        state = -1;
        typeId = 0;
        cooldown = 0;
        hitFlag = 0;
        pause = 0;
        facing = 0;
        subState = 0;
        lock = 0;
        range = 70;
        initX = -1;
        initY = -1;
        subAnim = -1;
        animSpeed = 2;
        firstWaypoint = -1;
        initPhase = 0;
        flipped = false;
        visible = false;
        dead = false;
        homeX = -1;
        attackType = -1;
        attackRange = -1;
        moveSpeed = 0;
        weaponLevel = 0;
        hitState = -1;
        trigger = new BaseInfo();
        waypoint = -1;
        reload = -1;
        reloadInit = -1;
        energy = 1;
        tag = 0;
        mark = 0;
        weight = 0;
        link = 0;
        slot = 0;
        group = 0;
        scale = 1;
        immune7From = 0;
        immune7To = 100;
        delay = 0;
        bounce = 0;
        spin = 0;
        hpBonus = 0;
        armor = 0;
        level = 1;
        immune8From = 0;
        immune8To = 100;
        xpGain = 0;
        kills = 0;
        lifeTime = 0;
        chain = 0;
        combo = 0;
        multiplier = 1;
        immune9From = 0;
        immune9To = 100;
        spawnCount = 0;
        branch = 0;
        poisonTimer = 0;
        frozenTimer = 0;
        waitTicks = 0;
        flash = 0;
        hitOwner = -1;
        lastSpawn = -1;
        typeId = typeIndex;
        bounds = new int[4];
    }

    public final void attachSheet(AnimateManager manager)
    {
        sheet = manager;
        if (typeId == -1)
        {
            return;
        } else
        {
            sheetId = sheet.findTypeIndex(typeId);
            reset();
            return;
        }
    }

    public final void setState(int stateIndex)
    {
        // type 0 uses phase-specific variants of these animations
        if (typeId == 0 && GameScreen.phase != 0)
            switch (stateIndex)
            {
            case 17:
            case 18:
                if (GameScreen.phase == 1)
                    stateIndex += 24;
                else
                    stateIndex += 47;
                break;

            case 19:
            case 20:
                if (GameScreen.phase == 1)
                    stateIndex += 26;
                else
                    stateIndex += 49;
                break;

            case 35:
            case 36:
                if (GameScreen.phase == 1)
                    stateIndex += 8;
                else
                    stateIndex += 31;
                break;

            case 5:
            case 6:
                if (GameScreen.phase == 1)
                    stateIndex += 8;
                else
                    stateIndex += 10;
                break;

            case 3:
            case 4:
                if (GameScreen.phase == 1)
                    stateIndex += 36;
                else
                    stateIndex += 59;
                break;

            case 1:
            case 2:
                if (GameScreen.phase == 1)
                    stateIndex += 36;
                else
                    stateIndex += 59;
                break;
            }
        if (state == stateIndex)
        {
            return;
        } else
        {
            state = stateIndex;
            frameTick = 0;
            frame = 0;
            animId = sheet.findActionIndex(sheetId, state);
            frameCount = sheet.getFrameCount(sheetId, animId);
            return;
        }
    }

    private AnimateManager sheet;
    private int sheetId;
    private int animId;
    public short spawnId;
    public byte kind;
    public byte direction;
    public byte mode;
    public byte actionState;
    public int posX;
    public int posY;
    public int offsetY;
    public int prevX;
    public int prevY;
    public int extra;
    public byte health;
    public byte frameSet;
    public byte frameIndex;
    public short frameTick;
    public int frameCount;
    public short frame;
    public int state;
    public short typeId;
    public byte cooldown;
    public byte hitFlag;
    public int pause;
    public byte facing;
    public byte subState;
    public byte lock;
    public byte range;
    public int initX;
    public int initY;
    private int subAnim;
    public byte animSpeed;
    public short firstWaypoint;
    public byte initPhase;
    public boolean flipped;
    public boolean visible;
    public boolean dead;
    public int homeX;
    public byte attackType;
    public int attackRange;
    public byte moveSpeed;
    public byte weaponLevel;
    public byte hitState;
    public BaseInfo trigger;
    public short waypoint;
    public int reload;
    public int reloadInit;
    public byte energy;
    public short tag;
    public short mark;
    public byte weight;
    public short link;
    public byte slot;
    public byte group;
    public byte scale;
    public byte immune7From;
    public byte immune7To;
    public short delay;
    public byte bounce;
    public short spin;
    public byte hpBonus;
    public byte armor;
    public byte level;
    public byte immune8From;
    public byte immune8To;
    public short xpGain;
    public byte kills;
    public short lifeTime;
    public byte chain;
    public byte combo;
    public byte multiplier;
    public byte immune9From;
    public byte immune9To;
    public int spawnCount;
    public byte branch;
    public short poisonTimer;
    public short frozenTimer;
    public byte waitTicks;
    public byte flash;
    public int hitOwner;
    public int lastSpawn;
    public int bounds[];
    public byte attackCooldown;
    public int baseAttack;
    public byte hits;
}
