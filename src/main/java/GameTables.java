/**
 * Holds the game's static data and the formulas built on it: price arrays, a table of dialogue
 * pairs, setup of units by type, curves for experience and weapon stats, weighted loot and gold
 * rolls, and quest lists per NPC. configureUnit resets a Sprite's special-attack fields and then
 * fills them from its typeId and a tier clamped to 1–100. applyTypeRules then adjusts the unit
 * from TechTree flags and GameState item counts, and for type ids of 5 or less it recomputes stats
 * through computeStats and writes the results into GameScreen. rollDrop and rollDefaultDrop both
 * go through pickWeighted over two private weight tables, which the static initializer fills when
 * the class loads. listNpcQuests builds an id array with a count in slot 0, and hasQuestToHandIn
 * and hasQuestToOffer scan that array.
 */
public final class GameTables {

    /**
     * Loot weights for rollDrop, in 7 rows: row 0 holds a base total per column, and each later
     * row holds an item id in column 0 with its weights in columns 1–3. Column 1 serves type ids
     * 6–13, column 2 serves 16–20 and column 3 serves 21–25. The static initializer fills it.
     */
    private static short[][] dropWeightTable;

    /**
     * Weight table for rollDefaultDrop with the same layout as dropWeightTable but a single weight
     * column, which is read with GameScreen.stageLevel as the bonus.
     */
    private static short[][] itemWeightTable;

    /**
     * Seven short prices. The largest, 30000, sits near the short limit of 32767. final fixes only
     * the array reference, not its elements.
     */
    public static final short itemShopPrices[] = {120,
             240, 630, 1800, 4300, 150, 30000};

    /**
     * Three short values, indexed by position; nothing in this class reads them.
     */
    public static final short supplyShopPrices[] = {1000,
             700, 500};

    /**
     * Five short values; nothing in this class reads them.
     */
    public static final short lootSellPrices[] = {150,
             300, 500, 1000, 2000};

    /**
     * Two short values; nothing in this class reads them.
     */
    public static final short skillManaCosts[] = {100,
             200};

    /**
     * 114 rows, each a list of {a, b} int pairs, with a between -1 and 17 and b from 0 to 245. b
     * mostly rises across and within rows but not strictly: 122 follows 128, 188 sits among
     * 198–201, and 234 comes before 231. A lookup by b therefore cannot rely on order. Nothing in
     * this class reads the table; getNpcDialogue returns indices that line up with its odd rows
     * 1–15.
     */
    public static final int dialogueTable[][][] = {
        {{1, 0}},
        {{1, 1}},
        {{2, 2}},
        {{2, 3}},
        {{3, 4}},
        {{3, 5}},
        {{4, 6}},
        {{4, 7}},
        {{5, 8}},
        {{5, 9}},
        {{6, 10}},
        {{6, 11}},
        {{7, 12}},
        {{7, 13}},
        {{8, 14}},
        {{8, 15}},
        {{3, 16}, {0, 17}, {3, 18}, {0, 19}, {3, 20}},
        {{0, 21}, {5, 22}, {0, 23}, {5, 24}},
        {{5, 25}},
        {{0, 26}, {6, 27}, {0, 28}, {6, 29}, {0, 30}, {6, 31}},
        {{0, 32}, {6, 33}},
        {{4, 34}},
        {{4, 35}},
        {{1, 36}},
        {{1, 37}, {0, 38}},
        {{0, 39}, {3, 40}, {0, 41}},
        {{3, 42}, {0, 43}, {3, 44}, {0, 45}, {3, 46}, {0, 47}},
        {{0, 48}, {3, 49}, {0, 50}},
        {{14, 51}, {0, 52}, {14, 53}},
        {{0, 54}, {0, 55}},
        {{3, 57}, {0, 58}, {3, 59}, {0, 60}},
        {{0, 61}},
        {{3, 62}, {0, 63}, {3, 64}, {0, 65}},
        {{0, 66}, {15, 67}},
        {{15, 68}, {0, 69}, {15, 70}, {0, 71}},
        {{7, 72}},
        {{7, 73}},
        {{1, 74}},
        {{1, 75}},
        {{6, 76}},
        {{6, 77}},
        {{6, 78}},
        {{6, 79}},
        {{8, 80}},
        {{8, 81}},
        {{8, 82}},
        {{8, 83}},
        {{8, 84}},
        {{8, 85}},
        {{5, 86}},
        {{5, 87}},
        {{5, 88}},
        {{5, 89}},
        {{8, 90}},
        {{8, 91}},
        {{6, 92}},
        {{6, 93}},
        {{0, 94}},
        {{0, 95}},
        {{5, 96}},
        {{5, 97}},
        {{7, 98}},
        {{7, 99}},
        {{8, 100}},
        {{8, 101}},
        {{7, 102}},
        {{7, 103}},
        {{8, 104}},
        {{8, 105}},
        {{7, 106}},
        {{7, 107}},
        {{2, 108}, {0, 109}, {2, 110}, {0, 111}, {2, 112}, {2, 113}, {0, 114}, {2, 115}, {0, 116}, {2, 117}, {0, 118}, {2, 119}},
        {{0, 120}, {-1, 121}},
        {{3, 123}, {0, 124}, {3, 125}},
        {{16, 126}, {0, 127}, {16, 128}},
        {{0, 122}},
        {{1, 129}, {0, 130}, {1, 131}, {0, 132}, {1, 133}, {0, 134}, {1, 135}},
        {{0, 136}},
        {{1, 137}},
        {{1, 138}, {0, 139}},
        {{0, 140}, {-1, 141}, {0, 142}},
        {{11, 143}, {0, 144}, {11, 145}},
        {{0, 146}, {0, 147}},
        {{0, 148}, {3, 149}, {0, 150}},
        {{3, 151}, {0, 152}, {3, 153}, {0, 154}, {3, 155}, {0, 156}, {3, 157}, {0, 158}},
        {{0, 159}, {13, 160}, {13, 161}, {15, 162}},
        {{-1, 163}, {0, 164}},
        {{0, 165}, {3, 166}, {0, 167}},
        {{6, 168}, {0, 169}, {6, 170}, {0, 171}},
        {{0, 172}},
        {{6, 173}, {0, 174}},
        {{17, 175}},
        {{3, 176}, {0, 177}, {3, 178}, {0, 179}},
        {{0, 180}, {13, 181}, {0, 182}},
        {{0, 183}, {13, 184}, {12, 185}, {12, 186}, {0, 187}},
        {{12, 189}},
        {{13, 190}, {0, 191}, {13, 192}, {0, 193}},
        {{13, 194}},
        {{0, 195}, {3, 196}, {0, 197}},
        {{0, 198}, {3, 188}, {0, 199}, {3, 200}, {0, 201}},
        {{6, 202}, {5, 203}, {0, 204}, {13, 205}, {6, 206}, {13, 207}, {0, 208}},
        {{0, 209}, {13, 210}, {6, 211}, {5, 212}, {0, 213}, {13, 214}},
        {{0, 215}, {13, 216}, {0, 217}, {5, 218}, {6, 219}, {0, 220}},
        {{0, 221}, {0, 222}},
        {{0, 223}},
        {{15, 224}, {0, 225}, {15, 226}, {0, 227}, {-1, 228}},
        {{0, 229}},
        {{0, 230}},
        {{0, 234}, {0, 231}},
        {{0, 232}},
        {{0, 233}},
        {{0, 235}, {0, 236}, {0, 237}},
        {{13, 238}, {0, 239}},
        {{3, 240}, {0, 241}, {6, 242}, {0, 243}, {3, 244}, {0, 245}}
    };

    /**
     * Sets a unit's combat values from its typeId and a tier, where a tier of 0 or less means the
     * tier is derived from the stage. It first resets all special7/8/9 fields, the immunity ranges
     * and the poison and frozen timers, so no value from an earlier setup survives. The switch
     * then fills the values for each type. The range checks after the switch add spawnCount,
     * energy, portraits and the challenge-mode changes, which must see the final maxHp.
     */
    public static void configureUnit(Sprite unit, int tier) {
        // Example: stageLevel 3 gives tier 15. Type ids below 16 then subtract
        // DrawUtil.randomBelow(5), so their tier can come out lower than 15.
        if (tier <= 0) {
            tier = GameScreen.stageLevel * 5;
            if (unit.typeId < 16) {
                tier -= DrawUtil.randomBelow(5);
            }
        }
        // The clamp comes after the derivation because stageLevel 0 or the subtraction can drive
        // the tier to zero or below. The upper bound of 100 keeps the later (byte) cast of tier
        // into energy within byte range.
        if (tier <= 0) {
            tier = 1;
        }
        if (tier > 100) {
            tier = 100;
        }
        // For every type, the Interval fields default to 1 and each immunity range to 0–100. The
        // cases below overwrite only what they need.
        unit.special7Attack = 0;
        unit.special7Chance = 0;
        unit.special7Power = 0;
        unit.special7From = 0;
        unit.special7To = 0;
        unit.special7Interval = 1;
        unit.immune7From = 0;
        unit.immune7To = 100;
        unit.special8Attack = 0;
        unit.special8Chance = 0;
        unit.special8Power = 0;
        unit.special8From = 0;
        unit.special8To = 0;
        unit.special8Interval = 1;
        unit.immune8From = 0;
        unit.immune8To = 100;
        unit.special9Attack = 0;
        unit.special9Chance = 0;
        unit.special9Power = 0;
        unit.special9From = 0;
        unit.special9To = 0;
        unit.special9Interval = 1;
        unit.immune9From = 0;
        unit.immune9To = 100;
        // The status timers are cleared as well, so a Sprite that is configured again starts
        // without leftover poison or freeze.
        unit.poisonTimer = 0;
        unit.frozenTimer = 0;
        // There is no default branch: an unlisted type id keeps whatever the Sprite already held,
        // apart from the fields reset above.
        switch (unit.typeId) {
            // Types 0 and 1 get fixed special values with no tier scaling. maxHp, strength and the
            // other base fields are not set here; applyTypeRules sets them for type ids of 5 or
            // less.
            case 0:
            case 1:
                unit.special7Attack = 9000;
                unit.special7From = 5;
                unit.special7To = 5;
                unit.special7Interval = 1;
                unit.special8Attack = 1;
                unit.special8Power = 1;
                unit.special8From = 6;
                unit.special8To = 41;
                unit.special9Attack = 1;
                break;

            // Cases 6 through 23 share trigger command -18, condition 4, initActionState 2,
            // labelHeight 48 and team 1. They differ in speed, reach, timing and their two-factor
            // stat curves. At tier 10, maxHp = (120 + 250) * (100 + 120) / 100 = 814 and strength
            // = 10 + 50 = 60.
            case 6:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 3;
                unit.attackReach = 48;
                unit.restTicks = 40;
                unit.replanChance = 75;
                unit.maxHp = (120 + tier * 25) * (100 + tier * 12) / 100;
                unit.strength = (short)(10 + tier * 5);
                break;

            case 7:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 3;
                unit.attackReach = 48;
                unit.restTicks = 40;
                unit.replanChance = 75;
                unit.maxHp = (100 + tier * 14) * (100 + tier * 8) / 100;
                unit.strength = (short)(12 + tier * 7);
                break;

            // A slower mover with a longer reach. At tier 1, maxHp = 230 * 108 / 100 = 248.
            case 9:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 2;
                unit.attackReach = 60;
                unit.restTicks = 30;
                unit.replanChance = 90;
                unit.maxHp = (200 + tier * 30) * (100 + tier * 8) / 100;
                unit.strength = (short)(12 + tier * 10);
                break;

            // moveSpeed 10 is well above the 2–3 used by the other cases from 6 to 13. At tier 10,
            // maxHp = 250 * 200 / 100 = 500.
            case 10:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 10;
                unit.attackReach = 48;
                unit.restTicks = 40;
                unit.replanChance = 90;
                unit.maxHp = (100 + tier * 15) * (100 + tier * 10) / 100;
                unit.strength = (short)(20 + tier * 10);
                break;

            // strength is not assigned here, so it keeps its previous value. This type's damage is
            // carried in special7, whose power rises by 4 per tier (tier << 2): 14 + 40 = 54 at
            // tier 10. Setting immune7From and immune7To both to 100 replaces the reset range of
            // 0–100.
            case 11:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 3;
                unit.attackReach = 48;
                unit.restTicks = 35;
                unit.replanChance = 90;
                unit.maxHp = (120 + tier * 10) * (100 + tier * 10) / 100;
                unit.special7Attack = 7100;
                unit.special7Chance = 90;
                unit.special7Power = (short)(14 + (tier <<2));
                unit.special7From = 3;
                unit.special7To = 3;
                unit.special7Interval = 1;
                unit.immune7From = 100;
                unit.immune7To = 100;
                break;

            // Like case 11 but with special7From/To 9 and steeper hp and power curves. At tier 10,
            // maxHp = 400 * 170 / 100 = 680 and special7Power = 85.
            case 12:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 3;
                unit.attackReach = 48;
                unit.restTicks = 35;
                unit.replanChance = 75;
                unit.maxHp = (150 + tier * 25) * (100 + tier * 7) / 100;
                unit.special7Attack = 7200;
                unit.special7Chance = 90;
                unit.special7Power = (short)(15 + tier * 7);
                unit.special7From = 9;
                unit.special7To = 9;
                unit.special7Interval = 1;
                unit.immune7From = 100;
                unit.immune7To = 100;
                break;

            // hitCooldown is 35 here, against 3 in the neighbouring cases, and attackReach is 64.
            // special7Power starts high: 40 + 12 * tier.
            case 13:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 35;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 3;
                unit.attackReach = 64;
                unit.restTicks = 30;
                unit.replanChance = 85;
                unit.maxHp = (100 + tier * 20) * (100 + tier * 7) / 100;
                unit.special7Attack = 7000;
                unit.special7Chance = 90;
                unit.special7Power = (short)(40 + tier * 12);
                unit.special7From = 9;
                unit.special7To = 9;
                unit.special7Interval = 1;
                unit.immune7From = 100;
                unit.immune7To = 100;
                break;

            // special7Attack scales with tier while its power stays fixed at 15. At tier 100 the
            // (short) casts stay in range: strength is 40 + 1500 = 1540 and special7Attack is 50 +
            // 1700 = 1750.
            case 16:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 5;
                unit.attackReach = 68;
                unit.restTicks = 30;
                unit.replanChance = 90;
                unit.maxHp = (700 + tier * 80) * (100 + tier * 12) / 100;
                unit.strength = (short)(40 + tier * 15);
                unit.special7Attack = (short)(50 + tier * 17);
                unit.special7Chance = 60;
                unit.special7Power = 15;
                unit.special7From = 2;
                unit.special7To = 6;
                unit.immune7From = 2;
                unit.immune7To = 6;
                break;

            // maxHp is computed in int and reaches (11000 * 1500) / 100 = 165000 at tier 100.
            // maxHp holds values like that, and 70000 in case 22, so it is wider than short.
            case 17:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 5;
                unit.attackReach = 48;
                unit.restTicks = 30;
                unit.replanChance = 90;
                unit.maxHp = (1000 + tier * 100) * (100 + tier * 14) / 100;
                unit.strength = (short)(35 + tier * 16);
                unit.special7Attack = (short)(20 + tier * 14);
                unit.special7Chance = 30;
                unit.special7Power = 15;
                unit.special7From = 3;
                unit.special7To = 10;
                unit.immune7From = 1;
                unit.immune7To = 19;
                break;

            // Only special7Attack and special7Chance are set; power and From/To keep their reset
            // value of 0. tier << 4 is tier * 16, so tier 5 gives maxHp = 850 * 180 / 100 = 1530.
            case 18:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 3;
                unit.attackReach = 60;
                unit.restTicks = 30;
                unit.replanChance = 90;
                unit.maxHp = (100 + tier * 150) * (100 + (tier <<4)) / 100;
                unit.strength = (short)(30 + tier * 18);
                unit.special7Attack = (short)(30 + tier * 20);
                unit.special7Chance = 50;
                unit.immune7From = 2;
                unit.immune7To = 100;
                break;

            // tier << 3 is tier * 8. Tier 10 gives maxHp = 1100 * 180 / 100 = 1980 and strength
            // 190.
            case 19:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 12;
                unit.attackReach = 50;
                unit.restTicks = 30;
                unit.replanChance = 90;
                unit.maxHp = (500 + tier * 60) * (100 + (tier <<3)) / 100;
                unit.strength = (short)(10 + tier * 18);
                unit.special7Attack = (short)(10 + tier * 17);
                unit.special7Chance = 40;
                unit.special7Power = 20;
                unit.special7From = 2;
                unit.special7To = 13;
                unit.immune7From = 2;
                unit.immune7To = 9;
                break;

            // Uses two specials: special7 with chance 100 and a power that scales with tier, and
            // special8 with an attack that scales with tier. attackReach is 0 and strength is not
            // assigned.
            case 20:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 4;
                unit.attackReach = 0;
                unit.restTicks = 30;
                unit.replanChance = 90;
                unit.maxHp = (600 + tier * 70) * (100 + tier * 10) / 100;
                unit.special7Attack = 7200;
                unit.special7Chance = 100;
                unit.special7Power = (short)(50 + tier * 15);
                unit.special7From = 9;
                unit.special7To = 9;
                unit.special7Interval = 1;
                unit.immune7From = 100;
                unit.immune7To = 100;
                unit.special8Attack = (short)(50 + tier * 16);
                unit.special8Chance = 50;
                unit.special8Power = 12;
                unit.special8From = 3;
                unit.special8To = 13;
                unit.immune8From = 5;
                unit.immune8To = 100;
                break;

            // special7Power, From and To are set to 0, which equals the reset values. Only
            // special8 carries a range here, 3–8.
            case 21:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 6;
                unit.attackReach = 70;
                unit.restTicks = 30;
                unit.replanChance = 95;
                unit.maxHp = (1000 + tier * 150) * (100 + tier * 10) / 100;
                unit.strength = (short)(20 + tier * 4);
                unit.special7Attack = (short)(25 + tier * 14);
                unit.special7Chance = 45;
                unit.special7Power = 0;
                unit.special7From = 0;
                unit.special7To = 0;
                unit.special8Attack = (short)(25 + tier * 5);
                unit.special8Chance = 45;
                unit.special8Power = 20;
                unit.special8From = 3;
                unit.special8To = 8;
                unit.immune8From = 0;
                unit.immune8To = 100;
                break;

            // maxHp 70000 and strength 250 do not depend on tier; only the two special attacks
            // grow, to 700 and 800 at tier 50.
            case 22:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 6;
                unit.attackReach = 96;
                unit.restTicks = 30;
                unit.replanChance = 95;
                unit.maxHp = 70000;
                unit.strength = 250;
                unit.special7Attack = (short)(tier * 14);
                unit.special7Chance = 50;
                unit.special7Power = 0;
                unit.special7From = 0;
                unit.special7To = 0;
                unit.immune7From = 0;
                unit.immune7To = 100;
                unit.special8Attack = (short)(tier * 16);
                unit.special8Chance = 50;
                unit.special8Power = 10;
                unit.special8From = 8;
                unit.special8To = 18;
                unit.immune8From = 0;
                unit.immune8To = 100;
                break;

            // Tier 40 is the cut-off: 40 or less gives 15000 hp and strength 100, and 41 or more
            // gives 130000 and 400. special9Power follows the same switch. This is the only case
            // with negative special powers and with a special7Interval of 5.
            case 23:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.hitCooldown = 3;
                unit.labelHeight = 48;
                unit.team = 1;
                unit.moveSpeed = 7;
                unit.attackReach = 0;
                unit.restTicks = 30;
                unit.replanChance = 98;
                unit.maxHp = tier <= 40 ? 15000 : 130000;
                unit.strength = (short)(tier <= 40 ? 100 : 400);
                unit.special7Attack = 7300;
                unit.special7Chance = 40;
                unit.special7Power = -1000;
                unit.special7From = 9;
                unit.special7To = 20;
                unit.special7Interval = 5;
                unit.immune7From = 0;
                unit.immune7To = 100;
                unit.special8Attack = 7400;
                unit.special8Chance = 30;
                unit.special8Power = -800;
                unit.special8From = 30;
                unit.special8To = 42;
                unit.special8Interval = 1;
                unit.immune8From = 0;
                unit.immune8To = 100;
                unit.special9Attack = 7500;
                unit.special9Chance = 100;
                unit.special9Power = (short)(tier <= 40 ? 100 : 400);
                unit.special9From = 8;
                unit.special9To = 8;
                unit.immune9From = 100;
                unit.immune9To = 100;
                break;

            // These types get trigger command -31 instead of -18, heading 1 and cooldown 4. No hp,
            // strength or speed is set.
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                unit.trigger.command = -31;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.initHeading = 1;
                unit.hitCooldown = 4;
                unit.labelHeight = 48;
                unit.team = 1;
                break;
            // hp has no percentage factor per tier. At tier 10, maxHp = 800 * 15 / 10 = 1200 and
            // strength = 70 * 150 / 100 = 105.
            case 38:
            case 53:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.initHeading = 1;
                unit.team = 1;
                unit.maxHp = (400 + tier * 40) * 15 / 10;
                unit.strength = (short)(tier * 7 * (100 + tier * 5) / 100);
                unit.restTicks = 0;
                break;
            // maxHp grows linearly, 100 plus 20 per tier; strength is left as it was.
            case 51:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.initHeading = 1;
                unit.hitCooldown = 3;
                unit.maxHp = 100 + tier * 20;
                unit.team = 1;
                break;
            // Uses initActionState 1 and clears spawnCount. applyTypeRules can later replace
            // restTicks 100 with the unit's energy.
            case 40:
                unit.spawnCount = 0;
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 1;
                unit.team = 1;
                unit.strength = (short)(tier * 4 * (100 + tier * 5) / 100);
                unit.moveSpeed = 30;
                unit.restTicks = 100;
                break;
            // These ids set actionState, not initActionState. Types 46–50, 103 and 106 also get hp
            // 180 directly, while maxHp is left untouched. The block after the switch sets
            // initActionState to 0 for ids 41–47.
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.actionState = 2;
                unit.initHeading = 1;
                unit.team = 1;
                if (unit.typeId >= 46 && unit.typeId <= 50 ||
                    unit.typeId == 103 || unit.typeId == 106) {
                    unit.hp = 180;
                }
                break;

            // Type 61 sets layer 0 and then falls through to the setup it shares with 62 and 63.
            case 61:
                unit.layer = 0;
                // fall through
            case 62:
            case 63:
                unit.trigger.command = -18;
                unit.trigger.condition = 4;
                unit.initActionState = 2;
                unit.initHeading = 1;
                unit.team = 1;
                break;
            // Condition 5, actionState 3, speed 20 and team 1. For these ids the block after the
            // switch also sets initActionState 0.
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
                unit.trigger.command = -18;
                unit.trigger.condition = 5;
                unit.actionState = 3;
                unit.hitCooldown = 3;
                unit.moveSpeed = 20;
                unit.team = 1;
                break;
            // Same setup as the 70–84 group but with team 0. Every id here is 85 or above, so the
            // block at the end of the method runs afterwards and writes condition 4,
            // initActionState 2, heading 1 and team 1 over these values.
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
                unit.trigger.command = -18;
                unit.trigger.condition = 5;
                unit.actionState = 3;
                unit.hitCooldown = 3;
                unit.moveSpeed = 20;
                unit.team = 0;
                break;
            // Only the drawing layer changes for these three ids.
            case 143: 
            case 150: 
            case 133: 
                unit.layer = 0;
                break;
            // These ids get no setup of their own. Since the switch has no default branch, leaving
            // them out would behave the same.
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 14:
            case 15:
            case 24:
            case 25:
            case 35:
            case 36:
            case 37:
            case 39:
            case 60:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 178:
            case 179:
            case 180:
            case 181:
            case 182:
            case 183:
            case 184:
            case 185:
            case 186:
            case 187:
            case 188:
            case 189:
            case 190:
            case 191:
            case 192:
            case 193:
            case 194:
            case 195:
            case 196:
            case 197:
            case 198:
            case 199:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 217:
            case 218:
            case 219:
            case 220:
            case 221:
            case 222:
            case 223:
            case 224:
            case 225:
            case 226:
            case 227:
            case 228:
            case 229:
            case 230:
            case 231:
            case 232:
            case 233:
            case 234:
            case 235:
            case 236:
            case 237:
            case 238:
            case 239:
            case 240:
            case 241:
            case 242:
            case 243:
            case 244:
            case 245:
                break;
        }
        // For types 6–25, the portrait image named "tx" plus the id is loaded into
        // GameScreen.portraitIds only while the slot still holds -1, so it loads once. The tier is
        // then stored in energy; tier is at most 100 here, so the byte cast keeps it.
        if (unit.typeId >= 6 && unit.typeId <= 25) {
            if (GameScreen.portraitIds[unit.typeId] == -1) {
                GameScreen.portraitIds[unit.typeId] = ImageCache.acquireImage((new StringBuffer()).append("tx").append(unit.typeId).toString());
            }
            unit.energy = (byte)tier;
        }
        // The three ranges 6–13, 16–20 and 21–25 do not overlap, so a unit gets at most one of
        // these blocks. Here spawnCount grows by 4 per tier, so tier 10 gives 45. In challenge
        // mode the unit starts at full hp in action state 2.
        if (unit.typeId >= 6 && unit.typeId <= 13) {
            unit.spawnCount = 5 + (tier <<2);
            if (GameScreen.challengeMode) {
                unit.hp = unit.maxHp;
                unit.initActionState = 2;
                unit.actionState = 2;
            }
        }
        // Tier 10 gives spawnCount 50 + 150 = 200.
        if (unit.typeId >= 16 && unit.typeId <= 20) {
            unit.spawnCount = 50 + tier * 15;
            if (GameScreen.challengeMode) {
                unit.hp = unit.maxHp;
                unit.initActionState = 2;
                unit.actionState = 2;
            }
        }
        // Challenge mode quarters maxHp before filling hp; type 22's 70000 becomes 17500, and
        // integer division drops any remainder.
        if (unit.typeId >= 21 && unit.typeId <= 25) {
            unit.spawnCount = 100 + tier * 30;
            if (GameScreen.challengeMode) {
                unit.maxHp /= 4;
                unit.hp = unit.maxHp;
                unit.initActionState = 2;
                unit.actionState = 2;
            }
        }
        // Only ids 41–47 and 70–84 get initActionState 0. Ids 48–50 and 101–111 from the same case
        // group keep their earlier initActionState.
        if (unit.typeId >= 41 && unit.typeId <= 47 || unit.typeId >= 70 && unit.typeId <= 84) {
            unit.initActionState = 0;
        }
        // This runs for every type id of 85 or more, after the switch, so its trigger, state,
        // heading and team values are the ones that remain.
        if (unit.typeId >= 85) {
            unit.trigger.command = -18;
            unit.trigger.condition = 4;
            unit.initActionState = 2;
            unit.initHeading = 1;
            unit.team = 1;
        }
    }

    /**
     * Experience per level is level * 100 - 50, capped at 9999. Level 5 needs 450, and from level
     * 101 on the cap applies (10050 becomes 9999). There is no lower bound, so level 0 gives -50.
     */
    public static int levelUpExperience(int level) {
        int result = level * 100 - 50;
        if (result > 9999) {
            result = 9999;
        }
        return result;
    }

    /**
     * Adjusts a unit from game progress: per-type state from TechTree.flags indexed by spawnId or
     * from GameState item counts. For type ids of 5 or less it then recomputes all stats from the
     * equipped weapon. That part also writes GameScreen.critChance, maxMana and weaponEffects, so
     * it changes shared state, and it pulls current hp and mana down to the new maxima.
     */
    public static void applyTypeRules(Sprite unit) {
        switch (unit.typeId) {
            case 40:
                // An energy between 50 and 125 becomes restTicks; outside that range restTicks is
                // left as it was.
                if (unit.energy > 49 && unit.energy < 126) {
                    unit.restTicks = unit.energy;
                }
                break;
            case 51:
            case 59:
                // A flag value of 1 sets initActionState 0; initHeading becomes 1 whatever the
                // flag holds.
                if (TechTree.flags[unit.spawnId] == 1) {
                    unit.initActionState = 0;
                }
                unit.initHeading = 1;
                break;
            case 52:
            case 53:
            case 56:
            case 58:
                // Flag 0 gives heading 1, and flag 1 gives heading 3 and clears
                // trigger.contactState. Any other flag value changes nothing.
                if (TechTree.flags[unit.spawnId] == 0) {
                    unit.initHeading = 1;
                } else if (TechTree.flags[unit.spawnId] == 1) {
                    unit.initHeading = 3;
                    unit.trigger.contactState = 0;
                }
                break;
            case 55:
                // Three flag states: 0 gives heading 1, 1 gives heading 3, and 2 clears
                // contactState, sets initActionState 3 and heading 1.
                if (TechTree.flags[unit.spawnId] == 0) {
                    unit.initHeading = 1;
                } else if (TechTree.flags[unit.spawnId] == 1) {
                    unit.initHeading = 3;
                } else if (TechTree.flags[unit.spawnId] == 2) {
                    unit.trigger.contactState = 0;
                    unit.initActionState = 3;
                    unit.initHeading = 1;
                }
                break;
            case 107:
            case 108:
            case 109:
            case 110:
                // Maps types 107–110 to GameState.items[1] through [4]; a positive count there
                // sets initActionState 0.
                if (GameState.items[unit.typeId - 106].count > 0) {
                    unit.initActionState = 0;
                }
                break;
        }
        // Example with energy 0 and weapon 0 at level 0: stats[0] is 80 * 100 / 100 / 2 = 40, so
        // strength is 26 + 40 = 66. critChance is 0 + 3, maxHp is 400 + 70 = 470 and maxMana is
        // 200 + 0 = 200.
        if (unit.typeId <= 5) {
            unit.energy = GameScreen.playerIndex;
            unit.trigger.command = -18;
            unit.trigger.condition = 5;
            unit.initActionState = 2;
            unit.hitCooldown = 3;
            unit.labelHeight = 48;
            unit.team = 0;
            unit.moveSpeed = 10;
            // computeStats returns its defaults for a weapon index outside 0–4. weaponLevels is
            // indexed by the same equippedWeapon value.
            int stats[] = computeStats(GameScreen.equippedWeapon, GameScreen.weaponLevels[GameScreen.equippedWeapon]);
            unit.strength = (short)(26 + (unit.energy <<2) + stats[0]);
            GameScreen.critChance = (byte)(unit.energy / 5 + stats[1]);
            unit.maxHp = 400 + unit.energy * 50 + stats[2];
            GameScreen.maxMana = (short)(200 + stats[3]);
            // Current hp and mana are clamped only after the maxima are recomputed, so a drop in
            // maxHp or maxMana cannot leave them above the new caps. Values below the caps are not
            // raised.
            if (unit.hp > unit.maxHp) {
                unit.hp = unit.maxHp;
            }
            if (GameScreen.mana > GameScreen.maxMana) {
                GameScreen.mana = GameScreen.maxMana;
            }
            // special7Power and special8Attack are set before the weapon switch because case 2
            // scales special7Power further and every case reads strength.
            unit.special7Power = (short)(250 + unit.energy * 50);
            unit.special8Attack = (short)(unit.strength / 7);
            // weaponEffects is cleared first, so effects from a previously equipped weapon do not
            // remain. Each case then sets at most one slot, and case 2 sets none.
            for (int i = 0; i < GameScreen.weaponEffects.length; i++) {
                GameScreen.weaponEffects[i] = 0;
            }

            // Each weapon picks a special9Attack multiplier of strength (7, 3, 8, 5, 8) and the
            // weaponEffects slot that gets stats[4]. Weapon 2 instead scales special7Power by
            // (1000 + stats[4]) / 1000: level 3 gives stats[4] 600, so energy 10 gives 750 * 1600
            // / 1000 = 1200. The results pass through a (short) cast, so products above 32767
            // wrap.
            switch (GameScreen.equippedWeapon) {
                case 0:
                    GameScreen.weaponEffects[0] = (short)stats[4];
                    unit.special9Attack = (short)(unit.strength * 7);
                    break;
                case 1:
                    GameScreen.weaponEffects[1] = (short)stats[4];
                    unit.special9Attack = (short)(unit.strength * 3);
                    break;
                case 2:
                    unit.special7Power = (short)(unit.special7Power * (1000 + stats[4]) / 1000);
                    unit.special9Attack = (short)(unit.strength <<3);
                    break;
                case 3:
                    GameScreen.weaponEffects[2] = (short)stats[4];
                    unit.special9Attack = (short)(unit.strength * 5);
                    break;
                case 4:
                    GameScreen.weaponEffects[3] = (short)stats[4];
                    unit.special9Attack = (short)(unit.strength <<3);
                    break;
            }
            // A special9Attack of 7000 or more is raised by a further 3000; strength 1000 with
            // weapon 0 gives 7000, which becomes 10000.
            if (unit.special9Attack >= 7000) {
                unit.special9Attack += 3000;
            }
        }
    }

    /**
     * Returns five values that applyTypeRules reads in this order: strength, crit, hp and mana
     * bonuses, then a value specific to the weapon. The start values 50, 5, 200, 100 and 0 survive
     * only for a weapon outside 0–4, because each case replaces all five. For weapon 0 at level 2:
     * 180 * 156 / 100 / 2 = 140, crit 3 + 6 / 2 = 6, hp 500 * 130 / 100 = 650, mana 36 and effect
     * 30.
     */
    public static int[] computeStats(int weapon, int level) {
        int stats[] = new int[5];
        stats[0] = 50;
        stats[1] = 5;
        stats[2] = 200;
        stats[3] = 100;
        switch (weapon) {
            case 0:
                // The division by 100 comes before the division by 2, so both truncate in that
                // order; 28080 becomes 280 and then 140.
                stats[0] = (80 + level * 50) * (100 + level * 28) / 100 / 2;
                stats[1] = 3 + level * 3 / 2;
                stats[2] = (100 + level * 200) * (70 + level * 30) / 100;
                stats[3] = level * 18;
                stats[4] = 30;
                break;
            case 1:
                stats[0] = (40 + level * 60) * (100 + level * 20) / 100 / 2;
                stats[1] = level + 2;
                stats[2] = level * 190;
                stats[3] = (130 + level * 20) * (82 + level * 18) / 100;
                stats[4] = 150 + level * 60;
                break;
            case 2:
                stats[0] = (55 + level * 78) * (100 + level * 28) / 100 / 2;
                stats[1] = level / 2;
                stats[2] = level * 60;
                stats[3] = level * 10;
                stats[4] = level * 200;
                break;
            case 3:
                stats[0] = (60 + level * 60) * (100 + level * 25) / 100 / 2;
                stats[1] = 5 + (level <<2);
                // Level 0 gives -80, so at that level this weapon lowers maxHp below the base.
                stats[2] = -80 + level * 280;
                stats[3] = level * 15;
                stats[4] = 75 + level * 22;
                break;
            case 4:
                stats[0] = (100 + level * 120) * (100 + level * 30) / 100 / 2;
                stats[1] = 5 + (level <<2);
                stats[2] = (100 + level * 200) * (70 + level * 30) / 100;
                stats[3] = (160 + level * 30) * (75 + level * 25) / 100;
                stats[4] = 150 + level * 30;
                break;
        }
        return stats;
    }

    /**
     * Returns its argument unchanged.
     */
    public static int identity(int value) {
        return value;
    }

    /**
     * Chooses a drop item id from the unit type's range, or 0 for no drop. The three type ranges
     * do not overlap, so at most one block runs. The tier is divided by 3 with integer division
     * before it becomes the pickWeighted bonus, so tiers 9–11 all give bonus 3.
     */
    public static short rollDrop(short typeId, byte tier) {
        short result = 0;
        if (typeId >= 6 && typeId <= 13) {
            int roll;
            // For types 6–13, a roll under 25 draws from column 1, a roll of 25–64 gives item 106,
            // and 65 or more gives 0.
            if ((roll = DrawUtil.randomBelow(100)) < 25) {
                result = pickWeighted(dropWeightTable, 1, tier / 3);
            } else if (roll < 65) {
                result = 106;
            }
        }
        if (typeId >= 16 && typeId <= 20) {
            int roll;
            // For types 16–20, a roll under 40 draws from column 2, a roll of 40–84 gives item
            // 106, and 85 or more gives 0.
            if ((roll = DrawUtil.randomBelow(100)) < 40) {
                result = pickWeighted(dropWeightTable, 2, tier / 3);
            } else if (roll < 85) {
                result = 106;
            }
        }
        if (typeId >= 21 && typeId <= 25) {
            // Types 21–25 always draw from column 3. With bonus 10 the weights are 40, 30 and 15
            // for items 50, 49 and 103, and the total is 55 + 30 = 85. A roll below 40 gives 50,
            // 40–69 gives 49 and 70–84 gives 103.
            result = pickWeighted(dropWeightTable, 3, tier / 3);
        }
        return result;
    }

    /**
     * Draws from itemWeightTable with GameScreen.stageLevel as the bonus. At stage 0 the weights
     * 15, 10, 1, 20, 15 and 1 for items 8, 9, 10, 13, 14 and 15 sum to 62, which matches the base,
     * so any roll below 62 yields one of them.
     */
    public static short rollDefaultDrop() {
        return pickWeighted(itemWeightTable, 1, GameScreen.stageLevel);
    }

    /**
     * Five values that depend on tier: tier * 5, tier * 3, and twice the amount by which tier
     * exceeds 1, 4 and 5, floored at 0. Tier 6 gives 30, 18, 10, 4 and 2. Tier 0 gives all zeros.
     */
    public static short[] computeUpgradeCosts(int tier) {
        short bonuses[] = new short[5];
        bonuses[0] = (short)(0 + tier * 5);
        bonuses[1] = (short)(0 + tier * 3);
        bonuses[2] = (short)((tier - 1) <= 0 ? 0 : (tier - 1) <<1);
        bonuses[3] = (short)((tier - 4) <= 0 ? 0 : (tier - 4) <<1);
        bonuses[4] = (short)((tier - 5) <= 0 ? 0 : (tier - 5) <<1);
        return bonuses;
    }

    /**
     * The base grows quadratically with tier: tier 0 gives 30 * 90 / 300 = 9, and tier 3 gives 60
     * * 120 / 300 = 24. DrawUtil.randomBelow(base) is then added on top.
     */
    public static int rollGoldAmount(int tier) {
        int base = (30 + tier * 10) * (90 + tier * 10) / 300;
        return base + DrawUtil.randomBelow(base);
    }

    /**
     * Weighted pick from one column of a table whose row 0 holds a base total and whose other rows
     * hold an item id and its weights. Each row's weight gets tier added. The total adds, for each
     * row, tier when the stored weight is 0 or more, and otherwise the positive part of weight +
     * tier. When row 0 equals the sum of the column's non-negative entries, the total equals the
     * sum of all positive weights, so every roll lands on an item. A smaller base leaves later
     * rows only partly reachable.
     */
    private static short pickWeighted(short table[][], int column, int tier) {
        short result = 0;
        int weights[] = new int[table.length];
        weights[0] = table[0][column];
        for (int i = 1; i < weights.length; i++) {
            weights[i] = table[i][column] + tier;
            // Example, dropWeightTable column 1 with tier 3: the weights become 50:-5, 49:-1,
            // 103:0, 48:3, 47:16 and 46:28. Only the last three add 3 each, so the total is 23 + 9
            // = 32.
            weights[0] += weights[i] >= tier ? tier : (weights[i] > 0 ? weights[i] : 0);
        }

        // A total of 0 or less returns 0 without rolling.
        if (weights[0] <= 0) {
            return result;
        }
        int roll = DrawUtil.randomBelow(weights[0]);
        int cumulative = 0;
        // Rows with a weight of 0 or less are never chosen: the roll is always at least the
        // running sum, so the test fails for them, and they add nothing. Continuing the example, a
        // roll below 3 gives 48, 3–18 gives 47 and 19–31 gives 46; a roll past every row leaves 0.
        for (int i = 1; i < weights.length; i++) {
            if (roll < cumulative + weights[i]) {
                result = table[i][0];
                break;
            }
            if (weights[i] > 0) {
                cumulative += weights[i];
            }
        }
        return result;
    }

    /**
     * Only stage 4 with npc 1–8 has an entry, 1 + 2 * (npcId - 1), so npc 1 gives 1 and npc 8
     * gives 15; anything else returns -1. Row 2n - 1 of dialogueTable is {{n, 2n - 1}}, so its
     * first value equals the npc id.
     */
    public static final int getNpcDialogue(int stageId, int npcId) {
        switch (stageId) {
            case 4:
                switch (npcId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        return 1 + ((npcId - 1) <<1);
                }
                break;
        }
        return -1;
    }

    /**
     * Builds the quest ids an NPC can show as an array prefixed by a count. Slot 0 holds the
     * number of used slots, including itself, so 1 means no quests, and ids fill slots 1 upward in
     * check order. In each if/else chain only the first true test adds an id, so an earlier
     * canHandIn wins over later isAvailable tests. The array has 19 slots; npc 10, with 18
     * independent checks, is the largest case and fills it exactly.
     */
    public static final int[] listNpcQuests(int stageId, int npcId) {
        int questIds[] = new int[19];
        int count = 1;
        switch (stageId) {
            case 4:
                switch (npcId) {
                    case 1:
                        // The first addition for each npc writes slot 1 directly. count is still 1
                        // at that point, so this matches questIds[count++].
                        if (TechTree.canHandIn(4)) {
                            count++;
                            questIds[1] = 4;
                        } else if (TechTree.isAvailable(5)) {
                            count++;
                            questIds[1] = 5;
                        }
                        if (TechTree.canHandIn(10)) {
                            questIds[count++] = 10;
                        } else if (TechTree.canHandIn(11)) {
                            questIds[count++] = 11;
                        } else if (TechTree.isAvailable(11)) {
                            questIds[count++] = 11;
                        }
                        if (TechTree.canHandIn(46)) {
                            questIds[count++] = 46;
                        } else if (TechTree.isAvailable(46)) {
                            questIds[count++] = 46;
                        } else if (TechTree.isAvailable(47)) {
                            questIds[count++] = 47;
                        }
                        if (TechTree.isAvailable(54)) {
                            questIds[count++] = 54;
                        }
                        if (TechTree.isAvailable(55)) {
                            questIds[count++] = 55;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 2:
                        if (TechTree.isAvailable(44)) {
                            count++;
                            questIds[1] = 44;
                        }
                        if (TechTree.isAvailable(57)) {
                            questIds[count++] = 57;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 3:
                        if (TechTree.canHandIn(5)) {
                            count++;
                            questIds[1] = 5;
                        } else if (TechTree.isAvailable(1)) {
                            count++;
                            questIds[1] = 1;
                        }
                        if (TechTree.canHandIn(6)) {
                            questIds[count++] = 6;
                        } else if (TechTree.isAvailable(6)) {
                            questIds[count++] = 6;
                        }
                        if (TechTree.canHandIn(7)) {
                            questIds[count++] = 7;
                        } else if (TechTree.isAvailable(7)) {
                            questIds[count++] = 7;
                        }
                        if (TechTree.canHandIn(45)) {
                            questIds[count++] = 45;
                        }
                        if (TechTree.canHandIn(48)) {
                            questIds[count++] = 48;
                        }
                        if (TechTree.canHandIn(49)) {
                            questIds[count++] = 49;
                        } else if (TechTree.isAvailable(49)) {
                            questIds[count++] = 49;
                        }
                        if (TechTree.canHandIn(51)) {
                            questIds[count++] = 51;
                        } else if (TechTree.isAvailable(51)) {
                            questIds[count++] = 51;
                        } else if (TechTree.isAvailable(52)) {
                            questIds[count++] = 52;
                        } else if (TechTree.canHandIn(52)) {
                            questIds[count++] = 52;
                        } else if (TechTree.isAvailable(53)) {
                            questIds[count++] = 53;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 4:
                        if (TechTree.canHandIn(3)) {
                            count++;
                            questIds[1] = 3;
                        } else if (TechTree.isAvailable(4)) {
                            count++;
                            questIds[1] = 4;
                        }
                        if (TechTree.isAvailable(58)) {
                            questIds[count++] = 58;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 5:
                        if (TechTree.canHandIn(1)) {
                            count++;
                            questIds[1] = 1;
                        } else if (TechTree.isAvailable(2)) {
                            count++;
                            questIds[1] = 2;
                        }
                        if (TechTree.canHandIn(22)) {
                            questIds[count++] = 22;
                        } else if (TechTree.canHandIn(23)) {
                            questIds[count++] = 23;
                        } else if (TechTree.isAvailable(23)) {
                            questIds[count++] = 23;
                        }
                        if (TechTree.canHandIn(24)) {
                            questIds[count++] = 24;
                        } else if (TechTree.canHandIn(25)) {
                            questIds[count++] = 25;
                        } else if (TechTree.isAvailable(25)) {
                            questIds[count++] = 25;
                        }
                        if (TechTree.canHandIn(32)) {
                            questIds[count++] = 32;
                        } else if (TechTree.canHandIn(33)) {
                            questIds[count++] = 33;
                        } else if (TechTree.isAvailable(33)) {
                            questIds[count++] = 33;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 6:
                        if (TechTree.canHandIn(2)) {
                            count++;
                            questIds[1] = 2;
                        } else if (TechTree.isAvailable(3)) {
                            count++;
                            questIds[1] = 3;
                        }
                        if (TechTree.canHandIn(12)) {
                            questIds[count++] = 12;
                        } else if (TechTree.canHandIn(13)) {
                            questIds[count++] = 13;
                        } else if (TechTree.isAvailable(13)) {
                            questIds[count++] = 13;
                        }
                        if (TechTree.canHandIn(14)) {
                            questIds[count++] = 14;
                        } else if (TechTree.canHandIn(15)) {
                            questIds[count++] = 15;
                        } else if (TechTree.isAvailable(15)) {
                            questIds[count++] = 15;
                        }
                        if (TechTree.canHandIn(28)) {
                            questIds[count++] = 28;
                        } else if (TechTree.canHandIn(29)) {
                            questIds[count++] = 29;
                        } else if (TechTree.isAvailable(29)) {
                            questIds[count++] = 29;
                        }
                        if (TechTree.canHandIn(50)) {
                            questIds[count++] = 50;
                        } else if (TechTree.isAvailable(50)) {
                            questIds[count++] = 50;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 7:
                        if (TechTree.canHandIn(8)) {
                            count++;
                            questIds[1] = 8;
                        } else if (TechTree.canHandIn(9)) {
                            count++;
                            questIds[1] = 9;
                        } else if (TechTree.isAvailable(9)) {
                            count++;
                            questIds[1] = 9;
                        }
                        if (TechTree.canHandIn(20)) {
                            questIds[count++] = 20;
                        } else if (TechTree.canHandIn(21)) {
                            questIds[count++] = 21;
                        } else if (TechTree.isAvailable(21)) {
                            questIds[count++] = 21;
                        }
                        if (TechTree.canHandIn(34)) {
                            questIds[count++] = 34;
                        } else if (TechTree.canHandIn(35)) {
                            questIds[count++] = 35;
                        } else if (TechTree.isAvailable(35)) {
                            questIds[count++] = 35;
                        }
                        if (TechTree.canHandIn(38)) {
                            questIds[count++] = 38;
                        } else if (TechTree.canHandIn(39)) {
                            questIds[count++] = 39;
                        } else if (TechTree.isAvailable(39)) {
                            questIds[count++] = 39;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 8:
                        if (TechTree.canHandIn(16)) {
                            count++;
                            questIds[1] = 16;
                        } else if (TechTree.canHandIn(17)) {
                            count++;
                            questIds[1] = 17;
                        } else if (TechTree.isAvailable(17)) {
                            count++;
                            questIds[1] = 17;
                        }
                        if (TechTree.canHandIn(18)) {
                            questIds[count++] = 18;
                        } else if (TechTree.canHandIn(19)) {
                            questIds[count++] = 19;
                        } else if (TechTree.isAvailable(19)) {
                            questIds[count++] = 19;
                        }
                        if (TechTree.canHandIn(26)) {
                            questIds[count++] = 26;
                        } else if (TechTree.canHandIn(27)) {
                            questIds[count++] = 27;
                        } else if (TechTree.isAvailable(27)) {
                            questIds[count++] = 27;
                        }
                        if (TechTree.canHandIn(36)) {
                            questIds[count++] = 36;
                        } else if (TechTree.canHandIn(37)) {
                            questIds[count++] = 37;
                        } else if (TechTree.isAvailable(37)) {
                            questIds[count++] = 37;
                        }
                        if (TechTree.canHandIn(40)) {
                            questIds[count++] = 40;
                        } else if (TechTree.canHandIn(41)) {
                            questIds[count++] = 41;
                        } else if (TechTree.isAvailable(41)) {
                            questIds[count++] = 41;
                        }
                        if (TechTree.canHandIn(42)) {
                            questIds[count++] = 42;
                        } else if (TechTree.canHandIn(43)) {
                            questIds[count++] = 43;
                        } else if (TechTree.isAvailable(43)) {
                            questIds[count++] = 43;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                    case 10:
                        // This npc checks only isAvailable, for the even ids 8 to 42 (skipping 30)
                        // and for 56. The checks are independent, so all 18 can be added at once.
                        if (TechTree.isAvailable(8)) {
                            count++;
                            questIds[1] = 8;
                        }
                        if (TechTree.isAvailable(10)) {
                            questIds[count++] = 10;
                        }
                        if (TechTree.isAvailable(12)) {
                            questIds[count++] = 12;
                        }
                        if (TechTree.isAvailable(14)) {
                            questIds[count++] = 14;
                        }
                        if (TechTree.isAvailable(16)) {
                            questIds[count++] = 16;
                        }
                        if (TechTree.isAvailable(18)) {
                            questIds[count++] = 18;
                        }
                        if (TechTree.isAvailable(20)) {
                            questIds[count++] = 20;
                        }
                        if (TechTree.isAvailable(22)) {
                            questIds[count++] = 22;
                        }
                        if (TechTree.isAvailable(24)) {
                            questIds[count++] = 24;
                        }
                        if (TechTree.isAvailable(26)) {
                            questIds[count++] = 26;
                        }
                        if (TechTree.isAvailable(28)) {
                            questIds[count++] = 28;
                        }
                        if (TechTree.isAvailable(32)) {
                            questIds[count++] = 32;
                        }
                        if (TechTree.isAvailable(34)) {
                            questIds[count++] = 34;
                        }
                        if (TechTree.isAvailable(36)) {
                            questIds[count++] = 36;
                        }
                        if (TechTree.isAvailable(38)) {
                            questIds[count++] = 38;
                        }
                        if (TechTree.isAvailable(40)) {
                            questIds[count++] = 40;
                        }
                        if (TechTree.isAvailable(42)) {
                            questIds[count++] = 42;
                        }
                        if (TechTree.isAvailable(56)) {
                            questIds[count++] = 56;
                        }
                        break;
                }
                break;
            // Stage 23 has one npc, id 11, with a single three-way chain.
            case 23:
                switch (npcId) {
                    case 11:
                        if (TechTree.canHandIn(44)) {
                            count++;
                            questIds[1] = 44;
                        } else if (TechTree.isAvailable(45)) {
                            count++;
                            questIds[1] = 45;
                        } else if (TechTree.canHandIn(47)) {
                            count++;
                            questIds[1] = 47;
                        }
                        break;
                }
                break;
        }
        // The count is written last, after every addition.
        questIds[0] = count;
        return questIds;
    }

    /**
     * True when any listed id under 54 has status 3, or has status 2 with TechTree.canHandIn true.
     * The id test comes first, so TechTree.quests is read only for ids under 54; ids of 54 and
     * above never count.
     */
    public static boolean hasQuestToHandIn(int stageId, int npcId) {
        int questIds[];
        // A count of 1 means nothing is listed, so the method returns without scanning.
        if ((questIds = listNpcQuests(stageId, npcId))[0] == 1) {
            return false;
        }
        for (int i = 1; i < questIds[0]; i++) {
            if (questIds[i] < 54 && (TechTree.quests[questIds[i]].status == 3 || TechTree.quests[questIds[i]].status == 2 && TechTree.canHandIn(questIds[i]))) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any listed id under 54 has status 1. The loop stops at the first match, and a list
     * with only the header returns false.
     */
    public static boolean hasQuestToOffer(int stageId, int npcId) {
        int questIds[];
        if ((questIds = listNpcQuests(stageId, npcId))[0] == 1) {
            return false;
        }
        for (int i = 1; i < questIds[0]; i++) {
            if (TechTree.quests[questIds[i]].status == 1 && questIds[i] < 54) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs once when the class loads, before any rollDrop or rollDefaultDrop call can reach
     * pickWeighted. Column 0 of row 0 (-1) is never read as a weight, because callers pass only
     * columns 1–3.
     */
    static 
    {
        // row 0 holds the base weight per column; other rows hold an item id followed by its weights
        dropWeightTable = new short[7][];
        // The base totals per column are 23, 45 and 55. Columns 2 and 3 equal the sum of their
        // non-negative entries (2 + 3 + 15 + 15 + 10 = 45 and 30 + 20 + 5 = 55), while column 1's
        // non-negative entries sum to 0 + 13 + 25 = 38.
        dropWeightTable[0] = (new short[] {
            -1, 23, 45, 55
        });
        dropWeightTable[1] = (new short[] {
            50, -8, -2, 30
        });
        dropWeightTable[2] = (new short[] {
            49, -4, 2, 20
        });
        dropWeightTable[3] = (new short[] {
            103, -3, 3, 5
        });
        // Rows 48, 47 and 46 hold -20 in column 3, so they enter that draw only once the bonus
        // exceeds 20.
        dropWeightTable[4] = (new short[] {
            48, 0, 15, -20
        });
        dropWeightTable[5] = (new short[] {
            47, 13, 15, -20
        });
        dropWeightTable[6] = (new short[] {
            46, 25, 10, -20
        });
        // Row 0's 62 equals 15 + 10 + 1 + 20 + 15 + 1, so with any non-negative stage bonus every
        // roll yields an item. Entries of -1 become reachable at stage 2 and entries of -3 at
        // stage 4.
        itemWeightTable = (new short[][] {
        new short[]{
            -1, 62
        }, new short[]{
            8, 15
        }, new short[]{
            9, 10
        }, new short[]{
            10, 1
        }, new short[]{
            11, -1
        }, new short[]{
            12, -3
        }, new short[]{
            13, 20
        }, new short[]{
            14, 15
        }, new short[]{
            15, 1
        }, new short[]{
            16, -1
        }, new short[]{
            17, -3
        }
        });
    }
}
