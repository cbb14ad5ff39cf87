/*
 * Holds one game entity's position, animation and combat fields, and moves its animation between
 * states. The constructor sets defaults and typeId. attachSheet then stores the AnimateManager and
 * calls reset, which restores the initial position, health and heading and picks a start animation
 * through setState. update runs once per tick: it advances frames and, when an animation ends,
 * switches state according to actionState. Several steps read and write static GameScreen fields
 * such as weaponMode, comboWindow and spawnQuota. update and draw do nothing for kind 10, which
 * only supplies a hitbox.
 */
import javax.microedition.lcdui.Graphics;

//游戏实体
public final class Sprite
{
    /**
     * Returns {x, y, width, height}, the layout collides expects, always in the same bounds array,
     * so a second call overwrites the first result. Returns null when the part is not in the
     * current frame or the lookup throws.
     */
    public final int[] getHitBox(int partId)
    {
        // Kind 10 reuses the width and height already stored in bounds: the box is centred on posX
        // and ends at posY. Type 181 with trigger command -3 or -35 instead gets a fixed 16x32 box
        // starting at (posX-8, posY-12).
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
        // Part 50 uses fixed boxes per type, and types not listed fall to default. Example: type
        // 53 spans posX-42 to posX+42 and posY-40 to posY.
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
            // Looks up the part in the current sheet, animation and frame; an exception here
            // becomes a null result instead of propagating.
            partIndex = sheet.findSubIndex(sheetId, animId, frame, partId);
        }
        catch (RuntimeException e)
        {
            return null;
        }
        if (partIndex == -1)
            return null;
        // Part offsets from the sheet are relative to posX and posY.
        bounds[0] = posX + sheet.getPartX(sheetId, animId, frame, partIndex);
        bounds[1] = posY + sheet.getPartY(sheetId, animId, frame, partIndex);
        bounds[2] = sheet.getPartWidth(sheetId, animId, frame, partIndex);
        bounds[3] = sheet.getPartHeight(sheetId, animId, frame, partIndex);
        // When either size is 0, x moves left by half the width and y up by the height, the same
        // placement used for kind 10.
        if (bounds[2] == 0 || bounds[3] == 0)
        {
            bounds[0] -= bounds[2] >> 1;
            bounds[1] -= bounds[3];
        }
        return bounds;
    }

    /**
     * drawX and drawY are subtracted to turn world coordinates into screen coordinates, and
     * offsetY lifts the sprite further.
     */
    public final void draw(Graphics g, int drawX, int drawY)
    {
        if (kind == 10)
            return;
        // Drawn only when actionState is not 0, or for kind 9 with spawnId -1.
        if (actionState != 0 || kind == 9 && spawnId == -1)
            sheet.drawFrame(g, posX - drawX, posY - drawY - offsetY, sheetId, animId, frame);
    }

    /**
     * Resets state to 0 but leaves frameTick and frame as they are. The sheet lookups run only if
     * a sheet is already attached.
     */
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

    /**
     * Requires an attached sheet for kinds other than 10, because setState dereferences it and
     * state differs on first use. attachSheet calls this after storing the sheet.
     */
    public final void reset()
    {
        byte startState = 0;
        GameTables.applyTypeRules(this);
        posX = initX;
        posY = initY;
        offsetY = 0;
        prevX = posX;
        prevY = posY;
        // Health is refilled only for a nonzero type whose maxHp has been set, meaning it is not
        // -1.
        if (typeId != 0 && maxHp != -1)
            hp = maxHp;
        waypoint = firstWaypoint;
        heading = initHeading;
        sideHeading = heading;
        actionState = initActionState;
        restTimer = 0;
        if (kind != 10)
        {
            // For initActionState 2, 3 and 4, the start state is 1, 3 or 5, or the next one up
            // when initHeading is 3. Example: initActionState 3 with initHeading 3 gives state 4.
            switch (initActionState)
            {
            case 0:
            default:
                startState = 0;
                break;

            case 1:
                startState = 0;
                break;

            case 2:
                startState = initHeading != 3 ? (byte)1 : 2;
                break;

            case 3:
                startState = initHeading != 3 ? (byte)3 : 4;
                break;

            case 4:
                startState = initHeading != 3 ? (byte)5 : 6;
                break;
            }
            subAnim = startState;
            setState(subAnim);
        }
        // For kind 3, questMark becomes 0 when a quest can be handed in and 1 when one can be
        // offered; otherwise it keeps its value.
        if (kind == 3)
            if (GameTables.hasQuestToHandIn(GameScreen.mapId, spawnId))
                questMark = 0;
            else
            if (GameTables.hasQuestToOffer(GameScreen.mapId, spawnId))
                questMark = 1;
    }

    public final void update()
    {
        if (kind == 10)
            return;
        // Records the position before any movement in this tick.
        prevX = posX;
        prevY = posY;
        frameTick++;
        try
        {
            // If the lookup throws, the error is logged and frame keeps its previous value.
            frame = sheet.findFrame(sheetId, animId, frameTick);
        }
        catch (RuntimeException e)
        {
            System.out.println((new StringBuffer()).append("Sprite.Update()Exception:typeName=").append(typeId).toString());
        }
        // Type 40 only rewinds state 1 at its last frame and skips every transition below.
        if (typeId == 40)
        {
            if (state == 1 && frame >= frameCount - 1)
            {
                frameTick = 0;
                frame = 0;
            }
            return;
        }
        // Each sprite of type 5 or below decrements the shared combo window once per update.
        if (typeId <= 5 && GameScreen.comboWindow > 0)
            GameScreen.comboWindow--;
        // An animation has ended when frame reaches its last index, frameCount - 1.
        if (frame >= frameCount - 1)
        {
            if (typeId == 38 && state == 21)
                actionState = 0;
            // These types drop to actionState 0, so their animation simply loops.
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

            // Types 5 and below keep repeating while ultimateStage is positive. Otherwise the
            // sprite returns to actionState 2 with state 1 or 2 from getFacingSide.
            case 9:
                if (typeId <= 5 && GameScreen.ultimateStage > 0)
                {
                    frameTick = 0;
                    frame = 0;
                    break;
                }
                actionState = 2;
                setState(1 + getFacingSide());
                break;

            // Holds for waitTicks more end-of-animation passes before returning to actionState 2.
            // Types 5 and below also get cooldown 30.
            case 10:
                if (waitTicks > 0)
                {
                    waitTicks--;
                    break;
                }
                if (typeId <= 5)
                    cooldown = 30;
                actionState = 2;
                setState(1 + getFacingSide());
                break;

            // A sprite still alive waits 5 passes in actionState 10. One with hp at or below 0
            // waits 12 passes in actionState 6. Both use state 19 or 20.
            case 11:
                if (hp > 0)
                {
                    actionState = 10;
                    waitTicks = 5;
                    setState(19 + getFacingSide());
                    break;
                }
                waitTicks = 12;
                actionState = 6;
                setState(19 + getFacingSide());
                break;

            case 6:
                if (waitTicks > 0)
                {
                    waitTicks--;
                    break;
                }
                // Maps types 6..25 to a spawnQuota index: typeId - 6, minus 2 more above 7.
                // Example: type 20 gives 14, then 12.
                if (typeId >= 6 && typeId <= 25)
                {
                    int ts = typeId - 6;
                    if (ts > 7)
                        ts -= 2;
                    // In challenge mode, indexes below 8 collapse to 0 and 8..14 to 1. With this,
                    // type 20 ends at 1.
                    if (GameScreen.challengeMode)
                        if (ts < 8)
                            ts = 0;
                        else
                        if (ts < 15)
                            ts = 1;
                    // Respawns only when energy is at most stageLevel * 5 and quota remains. It
                    // consumes one quota, restarts at state 0 with respawnTimer 20 and targetX -1,
                    // and enters actionState 1; otherwise the sprite goes to actionState 0.
                    if (energy <= GameScreen.stageLevel * 5 && GameScreen.spawnQuota[ts] > 0)
                    {
                        targetX = -1;
                        setState(0);
                        respawnTimer = 20;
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
                setState(1 + getFacingSide());
                break;

            // Types 5 and below repeat while weaponMode is 1 and heldKeys[0] is 4.
            case 4:
                if (typeId <= 5 && GameScreen.weaponMode == 1 && GameScreen.heldKeys[0] == 4)
                {
                    frameTick = 0;
                    frame = 0;
                    break;
                }
                // The combo window is 4 after the last combo step and 6 otherwise.
                if (typeId <= 5)
                    if (GameScreen.comboStep == GameScreen.comboLength)
                        GameScreen.comboWindow = 4;
                    else
                        GameScreen.comboWindow = 6;
                actionState = 2;
                setState(1 + getFacingSide());
                break;

            // State 8 of types 5 and below moves specialDamage into lastDamageSum, clears it and
            // starts damageSumTick at 1.
            case 7:
            case 8:
                if (typeId <= 5 && actionState == 8)
                {
                    GameScreen.lastDamageSum = GameScreen.specialDamage;
                    GameScreen.specialDamage = 0;
                    GameScreen.damageSumTick = 1;
                }
                actionState = 2;
                setState(1 + getFacingSide());
                break;
            }
        }
    }

    /**
     * Headings 1 and 3 are stored in sideHeading and give side 0 or 1. Headings 0 and 2 reuse the
     * last stored side, so a sprite keeps its side while facing vertically. Callers add the result
     * to a base state, for example 1 + side gives 1 or 2.
     */
    public final int getFacingSide()
    {
        switch (heading)
        {
        case 0:
        case 2:
            return sideHeading >> 1;

        case 1:
        case 3:
            sideHeading = heading;
            return heading >> 1;
        }
        return 0;
    }

    /**
     * Leaves the sheet null until attachSheet runs. bounds is allocated once here and is reused by
     * every getHitBox call.
     */
    public Sprite(short typeIndex)
    {
        spawnId = -1;
        kind = -1;
        layer = 1;
        mode = 0;
        posX = -1;
        posY = -1;
        offsetY = 0;
        prevX = -1;
        prevY = -1;
        labelHeight = 0;
        solidSides = 15;
        heading = 0;
        sideHeading = 0;
        frameTick = 0;
        frameCount = 0;
        frame = 0;
        state = -1;
        typeId = 0;
        cooldown = 0;
        hitCooldown = 0;
        respawnTimer = 0;
        facing = 0;
        restTimer = 0;
        restTicks = 0;
        replanChance = 70;
        initX = -1;
        initY = -1;
        subAnim = -1;
        initHeading = 2;
        firstWaypoint = -1;
        initActionState = 0;
        flipped = false;
        visible = false;
        dead = false;
        attackReach = -1;
        team = -1;
        opponent = -1;
        moveSpeed = 0;
        ignoreTerrain = 0;
        questMark = -1;
        trigger = new BaseInfo();
        waypoint = -1;
        hp = -1;
        maxHp = -1;
        energy = 1;
        strength = 0;
        special7Attack = 0;
        special7Chance = 0;
        special7Power = 0;
        special7From = 0;
        special7To = 0;
        special7Interval = 1;
        immune7From = 0;
        immune7To = 100;
        special8Attack = 0;
        special8Chance = 0;
        special8Power = 0;
        special8From = 0;
        special8To = 0;
        special8Interval = 1;
        immune8From = 0;
        immune8To = 100;
        special9Attack = 0;
        special9Chance = 0;
        special9Power = 0;
        special9From = 0;
        special9To = 0;
        special9Interval = 1;
        immune9From = 0;
        immune9To = 100;
        spawnCount = 0;
        branch = 0;
        poisonTimer = 0;
        frozenTimer = 0;
        waitTicks = 0;
        flash = 0;
        targetX = -1;
        targetY = -1;
        // typeId is set last, after the default of 0 above.
        typeId = typeIndex;
        bounds = new int[4];
    }

    /**
     * With typeId -1, only the sheet is stored, and reset is not called.
     */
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

    /**
     * The remap runs before comparing against the current state. Example: state 17 becomes 41 with
     * weaponMode 1 and 64 otherwise; states 1 and 2 become 37/38 or 60/61.
     */
    public final void setState(int stateIndex)
    {
        // type 0 uses phase-specific variants of these animations
        if (typeId == 0 && GameScreen.weaponMode != 0)
            switch (stateIndex)
            {
            case 17:
            case 18:
                if (GameScreen.weaponMode == 1)
                    stateIndex += 24;
                else
                    stateIndex += 47;
                break;

            case 19:
            case 20:
                if (GameScreen.weaponMode == 1)
                    stateIndex += 26;
                else
                    stateIndex += 49;
                break;

            case 35:
            case 36:
                if (GameScreen.weaponMode == 1)
                    stateIndex += 8;
                else
                    stateIndex += 31;
                break;

            case 5:
            case 6:
                if (GameScreen.weaponMode == 1)
                    stateIndex += 8;
                else
                    stateIndex += 10;
                break;

            case 3:
            case 4:
                if (GameScreen.weaponMode == 1)
                    stateIndex += 36;
                else
                    stateIndex += 59;
                break;

            case 1:
            case 2:
                if (GameScreen.weaponMode == 1)
                    stateIndex += 36;
                else
                    stateIndex += 59;
                break;
            }
        // Requesting the current state again returns without rewinding, so calling this every tick
        // keeps the animation running.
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

    /**
     * Stays null until attachSheet; setState and update dereference it.
     */
    private AnimateManager sheet;
    /**
     * Type index from findTypeIndex; animId below holds the action index for the current state.
     */
    private int sheetId;
    private int animId;
    public short spawnId;
    public byte kind;
    public byte layer;
    public byte mode;
    /**
     * Selects the end-of-animation transition in update; values 0 to 3 and any unlisted value just
     * loop.
     */
    public byte actionState;
    public int posX;
    public int posY;
    public int offsetY;
    public int prevX;
    public int prevY;
    public int labelHeight;
    public byte solidSides;
    /**
     * Headings 1 and 3 are copied into sideHeading by getFacingSide.
     */
    public byte heading;
    public byte sideHeading;
    public short frameTick;
    public int frameCount;
    public short frame;
    /**
     * Animation state after the weaponMode remap; it is -1 until the first setState.
     */
    public int state;
    public short typeId;
    public byte cooldown;
    public byte hitCooldown;
    public int respawnTimer;
    public byte facing;
    public byte restTimer;
    public byte restTicks;
    public byte replanChance;
    public int initX;
    public int initY;
    /**
     * Start state chosen by reset.
     */
    private int subAnim;
    public byte initHeading;
    public short firstWaypoint;
    public byte initActionState;
    public boolean flipped;
    public boolean visible;
    public boolean dead;
    public int attackReach;
    public byte team;
    public int opponent;
    public byte moveSpeed;
    public byte ignoreTerrain;
    /**
     * -1 from the constructor; reset sets 0 for a quest to hand in and 1 for one to offer.
     */
    public byte questMark;
    public BaseInfo trigger;
    public short waypoint;
    public int hp;
    public int maxHp;
    public byte energy;
    public short strength;
    public short special7Attack;
    public byte special7Chance;
    public short special7Power;
    public byte special7From;
    public byte special7To;
    public byte special7Interval;
    public byte immune7From;
    public byte immune7To;
    public short special8Attack;
    public byte special8Chance;
    public short special8Power;
    public byte special8From;
    public byte special8To;
    public byte special8Interval;
    public byte immune8From;
    public byte immune8To;
    public short special9Attack;
    public byte special9Chance;
    public short special9Power;
    public byte special9From;
    public byte special9To;
    public byte special9Interval;
    public byte immune9From;
    public byte immune9To;
    public int spawnCount;
    public byte branch;
    public short poisonTimer;
    public short frozenTimer;
    /**
     * End-of-animation passes still to hold in actionStates 6 and 10.
     */
    public byte waitTicks;
    public byte flash;
    public int targetX;
    public int targetY;
    /**
     * Shared {x, y, width, height} buffer returned by getHitBox.
     */
    public int bounds[];
    public byte attackCooldown;
    public int baseAttack;
    public byte hits;
}
