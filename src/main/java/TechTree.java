public final class TechTree {
	/**
	 * Indexed by quest number; each record's key holds an index into this same array.
	 */
	public static ActionRecord[] quests = new ActionRecord[60];
	/**
	 * All 105 entries are zeroed by initTree.
	 */
	public static byte[] flags = new byte[105];
	public static byte killCount = 0;

	public static void initTree() {
		for (int i = 0; i < TechTree.quests.length; i++) {
			TechTree.quests[i] = new ActionRecord();
		}
		for (int i = 0; i < 105; i++) {
			flags[i] = (byte) 0;
		}
		// i runs from 5 down to 0, so i + 1 + 53 covers quests 59 down to 54; these get
		// repeatsLeft -1 and no other fields.
		for (int i = 5; i >= 0; i--) {
			TechTree.quests[i + 1 + 53].repeatsLeft = -1;
		}
		// Status 4 is the value the key checks in isAvailable and canHandIn require of a
		// prerequisite, so quest 0 counts as done from the start.
		TechTree.quests[0].status = 4;
		// Quests 1 to 4 share one pattern: kind 3, no experience, one item of type 18 as reward,
		// and dialogue pairs 16/17 through 22/23. Quests 2 to 4 are each keyed to the one before,
		// while quest 1 keeps ActionRecord's default key.
		TechTree.quests[1].rewardExp = 0;
		TechTree.quests[1].rewardItems = new Stock[1];
		TechTree.quests[1].rewardItems[0] = new Stock((byte) 18, 1);
		TechTree.quests[1].kind = (byte) 3;
		TechTree.quests[1].acceptDialogue = (byte) 16;
		TechTree.quests[1].completeDialogue = (byte) 17;
		TechTree.quests[2].rewardExp = 0;
		TechTree.quests[2].key = (byte) 1;
		TechTree.quests[2].rewardItems = new Stock[1];
		TechTree.quests[2].rewardItems[0] = new Stock((byte) 18, 1);
		TechTree.quests[2].kind = (byte) 3;
		TechTree.quests[2].acceptDialogue = (byte) 18;
		TechTree.quests[2].completeDialogue = (byte) 19;
		TechTree.quests[3].rewardExp = 0;
		TechTree.quests[3].key = (byte) 2;
		TechTree.quests[3].rewardItems = new Stock[1];
		TechTree.quests[3].rewardItems[0] = new Stock((byte) 18, 1);
		TechTree.quests[3].kind = (byte) 3;
		TechTree.quests[3].acceptDialogue = (byte) 20;
		TechTree.quests[3].completeDialogue = (byte) 21;
		TechTree.quests[4].rewardExp = 0;
		TechTree.quests[4].key = (byte) 3;
		TechTree.quests[4].rewardItems = new Stock[1];
		TechTree.quests[4].rewardItems[0] = new Stock((byte) 18, 1);
		TechTree.quests[4].kind = (byte) 3;
		TechTree.quests[4].acceptDialogue = (byte) 22;
		TechTree.quests[4].completeDialogue = (byte) 23;
		// Quest 5 needs four items of type 18, matching the four single type-18 rewards of quests
		// 1 to 4.
		TechTree.quests[5].rewardExp = 50;
		TechTree.quests[5].key = (byte) 4;
		TechTree.quests[5].requiredItems = new Stock[1];
		TechTree.quests[5].requiredItems[0] = new Stock((byte) 18, 4);
		TechTree.quests[5].kind = (byte) 4;
		TechTree.quests[5].acceptDialogue = (byte) 24;
		TechTree.quests[5].completeDialogue = (byte) 25;
		TechTree.quests[6].rewardExp = 200;
		TechTree.quests[6].key = (byte) 5;
		TechTree.quests[6].requiredItems = new Stock[1];
		TechTree.quests[6].requiredItems[0] = new Stock((byte) 19, 4);
		TechTree.quests[6].kind = (byte) 4;
		TechTree.quests[6].acceptDialogue = (byte) 26;
		TechTree.quests[6].completeDialogue = (byte) 27;
		TechTree.quests[7].rewardExp = 400;
		TechTree.quests[7].key = (byte) 6;
		TechTree.quests[7].requiredItems = new Stock[1];
		TechTree.quests[7].requiredItems[0] = new Stock((byte) 19, 4);
		TechTree.quests[7].kind = (byte) 4;
		TechTree.quests[7].acceptDialogue = (byte) 30;
		TechTree.quests[7].completeDialogue = (byte) 32;
		// From here the table mostly alternates kind 3 entries without dialogue or items and kind
		// 4 entries with experience and dialogue, each keyed to the index before it. Quest 8 is
		// keyed to 5 instead.
		TechTree.quests[8].rewardExp = 0;
		TechTree.quests[8].key = (byte) 5;
		TechTree.quests[8].kind = (byte) 3;
		TechTree.quests[9].rewardExp = 100;
		TechTree.quests[9].key = (byte) 8;
		TechTree.quests[9].kind = (byte) 4;
		TechTree.quests[9].acceptDialogue = (byte) 35;
		TechTree.quests[9].completeDialogue = (byte) 36;
		TechTree.quests[10].rewardExp = 0;
		TechTree.quests[10].key = (byte) 9;
		TechTree.quests[10].kind = (byte) 3;
		TechTree.quests[11].rewardExp = 150;
		TechTree.quests[11].key = (byte) 10;
		TechTree.quests[11].requiredItems = new Stock[1];
		TechTree.quests[11].requiredItems[0] = new Stock((byte) 21, 10);
		TechTree.quests[11].kind = (byte) 4;
		TechTree.quests[11].acceptDialogue = (byte) 37;
		TechTree.quests[11].completeDialogue = (byte) 38;
		TechTree.quests[12].rewardExp = 0;
		TechTree.quests[12].key = (byte) 11;
		TechTree.quests[12].kind = (byte) 3;
		TechTree.quests[13].rewardExp = 200;
		TechTree.quests[13].key = (byte) 12;
		TechTree.quests[13].requiredItems = new Stock[1];
		TechTree.quests[13].requiredItems[0] = new Stock((byte) 23, 1);
		TechTree.quests[13].kind = (byte) 4;
		TechTree.quests[13].acceptDialogue = (byte) 39;
		TechTree.quests[13].completeDialogue = (byte) 40;
		TechTree.quests[14].rewardExp = 0;
		TechTree.quests[14].key = (byte) 13;
		TechTree.quests[14].kind = (byte) 3;
		TechTree.quests[15].rewardExp = 200;
		TechTree.quests[15].key = (byte) 14;
		TechTree.quests[15].kind = (byte) 4;
		TechTree.quests[15].acceptDialogue = (byte) 41;
		TechTree.quests[15].completeDialogue = (byte) 42;
		TechTree.quests[16].rewardExp = 0;
		TechTree.quests[16].key = (byte) 15;
		TechTree.quests[16].kind = (byte) 3;
		TechTree.quests[17].rewardExp = 300;
		TechTree.quests[17].key = (byte) 16;
		TechTree.quests[17].kind = (byte) 4;
		TechTree.quests[17].acceptDialogue = (byte) 43;
		TechTree.quests[17].completeDialogue = (byte) 44;
		TechTree.quests[18].rewardExp = 0;
		TechTree.quests[18].key = (byte) 17;
		TechTree.quests[18].kind = (byte) 3;
		TechTree.quests[19].rewardExp = 300;
		TechTree.quests[19].key = (byte) 18;
		TechTree.quests[19].requiredItems = new Stock[1];
		TechTree.quests[19].requiredItems[0] = new Stock((byte) 20, 1);
		TechTree.quests[19].kind = (byte) 4;
		TechTree.quests[19].acceptDialogue = (byte) 45;
		TechTree.quests[19].completeDialogue = (byte) 46;
		TechTree.quests[20].rewardExp = 0;
		TechTree.quests[20].key = (byte) 19;
		TechTree.quests[20].kind = (byte) 3;
		TechTree.quests[21].rewardExp = 400;
		TechTree.quests[21].key = (byte) 20;
		TechTree.quests[21].kind = (byte) 4;
		TechTree.quests[21].acceptDialogue = (byte) 47;
		TechTree.quests[21].completeDialogue = (byte) 48;
		TechTree.quests[22].rewardExp = 0;
		TechTree.quests[22].key = (byte) 21;
		TechTree.quests[22].kind = (byte) 3;
		TechTree.quests[23].rewardExp = 600;
		TechTree.quests[23].key = (byte) 22;
		TechTree.quests[23].requiredItems = new Stock[1];
		TechTree.quests[23].requiredItems[0] = new Stock((byte) 22, 1);
		TechTree.quests[23].kind = (byte) 4;
		TechTree.quests[23].acceptDialogue = (byte) 49;
		TechTree.quests[23].completeDialogue = (byte) 50;
		TechTree.quests[24].rewardExp = 0;
		TechTree.quests[24].key = (byte) 23;
		TechTree.quests[24].kind = (byte) 3;
		TechTree.quests[25].rewardExp = 900;
		TechTree.quests[25].key = (byte) 24;
		TechTree.quests[25].kind = (byte) 4;
		TechTree.quests[25].acceptDialogue = (byte) 51;
		TechTree.quests[25].completeDialogue = (byte) 52;
		TechTree.quests[26].rewardExp = 0;
		TechTree.quests[26].key = (byte) 25;
		TechTree.quests[26].kind = (byte) 3;
		TechTree.quests[27].rewardExp = 300;
		TechTree.quests[27].key = (byte) 26;
		TechTree.quests[27].requiredItems = new Stock[1];
		TechTree.quests[27].requiredItems[0] = new Stock((byte) 24, 5);
		TechTree.quests[27].kind = (byte) 4;
		TechTree.quests[27].acceptDialogue = (byte) 53;
		TechTree.quests[27].completeDialogue = (byte) 54;
		TechTree.quests[28].rewardExp = 0;
		TechTree.quests[28].key = (byte) 27;
		TechTree.quests[28].kind = (byte) 3;
		TechTree.quests[29].rewardExp = 500;
		TechTree.quests[29].key = (byte) 28;
		TechTree.quests[29].kind = (byte) 4;
		TechTree.quests[29].acceptDialogue = (byte) 55;
		TechTree.quests[29].completeDialogue = (byte) 56;
		// Indexes 30 and 31 are never set and keep ActionRecord's defaults. Quest 32 takes key 29
		// and quest 33 takes key 32, so the chain skips them.
		TechTree.quests[32].rewardExp = 0;
		TechTree.quests[32].key = (byte) 29;
		TechTree.quests[32].kind = (byte) 3;
		TechTree.quests[33].rewardExp = 500;
		TechTree.quests[33].key = (byte) 32;
		TechTree.quests[33].kind = (byte) 4;
		TechTree.quests[33].acceptDialogue = (byte) 59;
		TechTree.quests[33].completeDialogue = (byte) 60;
		TechTree.quests[34].rewardExp = 0;
		TechTree.quests[34].key = (byte) 33;
		TechTree.quests[34].kind = (byte) 3;
		TechTree.quests[35].rewardExp = 1000;
		TechTree.quests[35].key = (byte) 34;
		TechTree.quests[35].kind = (byte) 4;
		TechTree.quests[35].acceptDialogue = (byte) 61;
		TechTree.quests[35].completeDialogue = (byte) 62;
		TechTree.quests[36].rewardExp = 0;
		TechTree.quests[36].key = (byte) 35;
		TechTree.quests[36].kind = (byte) 3;
		TechTree.quests[37].rewardExp = 1200;
		TechTree.quests[37].key = (byte) 36;
		TechTree.quests[37].requiredItems = new Stock[1];
		TechTree.quests[37].requiredItems[0] = new Stock((byte) 25, 20);
		TechTree.quests[37].kind = (byte) 4;
		TechTree.quests[37].acceptDialogue = (byte) 63;
		TechTree.quests[37].completeDialogue = (byte) 64;
		TechTree.quests[38].rewardExp = 0;
		TechTree.quests[38].key = (byte) 37;
		TechTree.quests[38].kind = (byte) 3;
		TechTree.quests[39].rewardExp = 1000;
		TechTree.quests[39].key = (byte) 38;
		TechTree.quests[39].kind = (byte) 4;
		TechTree.quests[39].acceptDialogue = (byte) 65;
		TechTree.quests[39].completeDialogue = (byte) 66;
		TechTree.quests[40].rewardExp = 0;
		TechTree.quests[40].key = (byte) 39;
		TechTree.quests[40].kind = (byte) 3;
		TechTree.quests[41].rewardExp = 1200;
		TechTree.quests[41].key = (byte) 40;
		TechTree.quests[41].requiredItems = new Stock[1];
		TechTree.quests[41].requiredItems[0] = new Stock((byte) 26, 10);
		TechTree.quests[41].kind = (byte) 4;
		TechTree.quests[41].acceptDialogue = (byte) 67;
		TechTree.quests[41].completeDialogue = (byte) 68;
		TechTree.quests[42].rewardExp = 0;
		TechTree.quests[42].key = (byte) 41;
		TechTree.quests[42].kind = (byte) 3;
		TechTree.quests[43].rewardExp = 1500;
		TechTree.quests[43].key = (byte) 42;
		TechTree.quests[43].kind = (byte) 4;
		TechTree.quests[43].acceptDialogue = (byte) 69;
		TechTree.quests[43].completeDialogue = (byte) 70;
		TechTree.quests[44].rewardExp = 0;
		// Keyed to quest 7, not 43, so quest 44 depends on an early quest.
		TechTree.quests[44].key = (byte) 7;
		TechTree.quests[44].kind = (byte) 3;
		TechTree.quests[44].acceptDialogue = (byte) 71;
		TechTree.quests[44].completeDialogue = (byte) 72;
		TechTree.quests[45].rewardExp = 600;
		TechTree.quests[45].key = (byte) 44;
		TechTree.quests[45].kind = (byte) 4;
		TechTree.quests[45].acceptDialogue = (byte) 75;
		TechTree.quests[45].completeDialogue = (byte) 73;
		TechTree.quests[46].rewardExp = 800;
		TechTree.quests[46].key = (byte) 45;
		TechTree.quests[46].requiredItems = new Stock[1];
		TechTree.quests[46].requiredItems[0] = new Stock((byte) 27, 1);
		// Kind 3 here, yet it has required items and experience. canHandIn checks items by status,
		// not by kind.
		TechTree.quests[46].kind = (byte) 3;
		TechTree.quests[46].acceptDialogue = (byte) 76;
		TechTree.quests[46].completeDialogue = (byte) 78;
		TechTree.quests[47].rewardExp = 0;
		TechTree.quests[47].key = (byte) 46;
		TechTree.quests[47].kind = (byte) 4;
		TechTree.quests[47].acceptDialogue = (byte) 79;
		TechTree.quests[47].completeDialogue = (byte) 80;
		// No key or accept dialogue is set, so both keep ActionRecord's defaults.
		TechTree.quests[48].rewardExp = 1000;
		TechTree.quests[48].kind = (byte) 4;
		TechTree.quests[48].completeDialogue = (byte) 83;
		TechTree.quests[49].rewardExp = 1200;
		TechTree.quests[49].key = (byte) 48;
		TechTree.quests[49].kind = (byte) 4;
		TechTree.quests[49].acceptDialogue = (byte) 84;
		TechTree.quests[49].completeDialogue = (byte) 87;
		TechTree.quests[50].rewardExp = 1400;
		TechTree.quests[50].key = (byte) 49;
		TechTree.quests[50].kind = (byte) 4;
		TechTree.quests[50].acceptDialogue = (byte) 88;
		TechTree.quests[50].completeDialogue = (byte) 90;
		TechTree.quests[51].rewardExp = 2000;
		TechTree.quests[51].key = (byte) 50;
		TechTree.quests[51].kind = (byte) 4;
		TechTree.quests[51].acceptDialogue = (byte) 92;
		TechTree.quests[51].completeDialogue = (byte) 98;
		TechTree.quests[52].rewardExp = 3000;
		TechTree.quests[52].key = (byte) 51;
		TechTree.quests[52].kind = (byte) 4;
		TechTree.quests[52].acceptDialogue = (byte) 99;
		TechTree.quests[52].completeDialogue = (byte) 113;
		// Last configured quest; 54 to 59 only got repeatsLeft above.
		TechTree.quests[53].rewardExp = 0;
		TechTree.quests[53].key = (byte) 52;
		TechTree.quests[53].kind = (byte) 4;
	}

	/**
	 * True only when the quest has status 1 and, if its key is not -1, the key quest has status 4.
	 * Example: quest 6 (key 5) becomes available once quest 5 reaches status 4 while quest 6 is at
	 * 1. An index outside 0 to 59 throws.
	 */
	public static boolean isAvailable(int i) {
		if (TechTree.quests[i].status != 1) {
			return false;
		}
		if (TechTree.quests[i].key != -1
				&& TechTree.quests[TechTree.quests[i].key].status != (byte) 4) {
			return false;
		}
		return true;
	}

	/**
	 * False for a quest already at status 4 or with an unfinished prerequisite. Otherwise it is
	 * true for status 3, or for status 2 when every required stack is covered; any other case
	 * gives false.
	 */
	public static boolean canHandIn(int i) {
		if (TechTree.quests[i].status == (byte) 4) {
			return false;
		}
		if (TechTree.quests[i].key != -1
				&& TechTree.quests[TechTree.quests[i].key].status != (byte) 4) {
			return false;
		}
		// Status 2 with requiredItems null fails at the else-if below, since 2 != 3.
		if (TechTree.quests[i].status == (byte) 2
				&& TechTree.quests[i].requiredItems != null) {
			if (GameState.items == null) {
				return false;
			}
			for (int required = TechTree.quests[i].requiredItems.length - 1; required >= 0; required--) {
				boolean found = false;
				for (int owned = GameState.items.length - 1; owned >= 0; owned--) {
					// The first owned stack of the same type, searched from the end, decides
					// alone. Stacks are not summed, so needing 4 of type 18 fails when that stack
					// holds 3, even if another holds more. A null required entry never matches and
					// so fails the check.
					boolean sameType = (GameState.items[owned] != null
							&& TechTree.quests[i].requiredItems[required] != null
							&& GameState.items[owned].type == TechTree.quests[i].requiredItems[required].type);
					if (sameType) {
						found = true;
						if (GameState.items[owned].count < TechTree.quests[i].requiredItems[required].count) {
							return false;
						}
						break;
					}
				}
				// No owned stack of the required type means the quest cannot be handed in.
				if (!found) {
					return false;
				}
			}
		} else if (TechTree.quests[i].status != (byte) 3) {
			return false;
		}
		return true;
	}
}
