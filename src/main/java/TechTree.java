public final class TechTree {
	public static ActionRecord[] quests = new ActionRecord[60];
	public static byte[] flags = new byte[105];
	public static byte killCount = 0;

	public static void initTree() {
		for (int i = 0; i < TechTree.quests.length; i++) {
			TechTree.quests[i] = new ActionRecord();
		}
		for (int i = 0; i < 105; i++) {
			flags[i] = (byte) 0;
		}
		for (int i = 5; i >= 0; i--) {
			TechTree.quests[i + 1 + 53].minLevel = -1;
		}
		TechTree.quests[0].maxLevel = 4;
		TechTree.quests[1].startFrame = 0;
		TechTree.quests[1].hitFrames = new Stock[1];
		TechTree.quests[1].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.quests[1].kind = (byte) 3;
		TechTree.quests[1].nextIndex = (byte) 16;
		TechTree.quests[1].prevIndex = (byte) 17;
		TechTree.quests[2].startFrame = 0;
		TechTree.quests[2].key = (byte) 1;
		TechTree.quests[2].hitFrames = new Stock[1];
		TechTree.quests[2].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.quests[2].kind = (byte) 3;
		TechTree.quests[2].nextIndex = (byte) 18;
		TechTree.quests[2].prevIndex = (byte) 19;
		TechTree.quests[3].startFrame = 0;
		TechTree.quests[3].key = (byte) 2;
		TechTree.quests[3].hitFrames = new Stock[1];
		TechTree.quests[3].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.quests[3].kind = (byte) 3;
		TechTree.quests[3].nextIndex = (byte) 20;
		TechTree.quests[3].prevIndex = (byte) 21;
		TechTree.quests[4].startFrame = 0;
		TechTree.quests[4].key = (byte) 3;
		TechTree.quests[4].hitFrames = new Stock[1];
		TechTree.quests[4].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.quests[4].kind = (byte) 3;
		TechTree.quests[4].nextIndex = (byte) 22;
		TechTree.quests[4].prevIndex = (byte) 23;
		TechTree.quests[5].startFrame = 50;
		TechTree.quests[5].key = (byte) 4;
		TechTree.quests[5].normalFrames = new Stock[1];
		TechTree.quests[5].normalFrames[0] = new Stock((byte) 18, 4);
		TechTree.quests[5].kind = (byte) 4;
		TechTree.quests[5].nextIndex = (byte) 24;
		TechTree.quests[5].prevIndex = (byte) 25;
		TechTree.quests[6].startFrame = 200;
		TechTree.quests[6].key = (byte) 5;
		TechTree.quests[6].normalFrames = new Stock[1];
		TechTree.quests[6].normalFrames[0] = new Stock((byte) 19, 4);
		TechTree.quests[6].kind = (byte) 4;
		TechTree.quests[6].nextIndex = (byte) 26;
		TechTree.quests[6].prevIndex = (byte) 27;
		TechTree.quests[7].startFrame = 400;
		TechTree.quests[7].key = (byte) 6;
		TechTree.quests[7].normalFrames = new Stock[1];
		TechTree.quests[7].normalFrames[0] = new Stock((byte) 19, 4);
		TechTree.quests[7].kind = (byte) 4;
		TechTree.quests[7].nextIndex = (byte) 30;
		TechTree.quests[7].prevIndex = (byte) 32;
		TechTree.quests[8].startFrame = 0;
		TechTree.quests[8].key = (byte) 5;
		TechTree.quests[8].kind = (byte) 3;
		TechTree.quests[9].startFrame = 100;
		TechTree.quests[9].key = (byte) 8;
		TechTree.quests[9].kind = (byte) 4;
		TechTree.quests[9].nextIndex = (byte) 35;
		TechTree.quests[9].prevIndex = (byte) 36;
		TechTree.quests[10].startFrame = 0;
		TechTree.quests[10].key = (byte) 9;
		TechTree.quests[10].kind = (byte) 3;
		TechTree.quests[11].startFrame = 150;
		TechTree.quests[11].key = (byte) 10;
		TechTree.quests[11].normalFrames = new Stock[1];
		TechTree.quests[11].normalFrames[0] = new Stock((byte) 21, 10);
		TechTree.quests[11].kind = (byte) 4;
		TechTree.quests[11].nextIndex = (byte) 37;
		TechTree.quests[11].prevIndex = (byte) 38;
		TechTree.quests[12].startFrame = 0;
		TechTree.quests[12].key = (byte) 11;
		TechTree.quests[12].kind = (byte) 3;
		TechTree.quests[13].startFrame = 200;
		TechTree.quests[13].key = (byte) 12;
		TechTree.quests[13].normalFrames = new Stock[1];
		TechTree.quests[13].normalFrames[0] = new Stock((byte) 23, 1);
		TechTree.quests[13].kind = (byte) 4;
		TechTree.quests[13].nextIndex = (byte) 39;
		TechTree.quests[13].prevIndex = (byte) 40;
		TechTree.quests[14].startFrame = 0;
		TechTree.quests[14].key = (byte) 13;
		TechTree.quests[14].kind = (byte) 3;
		TechTree.quests[15].startFrame = 200;
		TechTree.quests[15].key = (byte) 14;
		TechTree.quests[15].kind = (byte) 4;
		TechTree.quests[15].nextIndex = (byte) 41;
		TechTree.quests[15].prevIndex = (byte) 42;
		TechTree.quests[16].startFrame = 0;
		TechTree.quests[16].key = (byte) 15;
		TechTree.quests[16].kind = (byte) 3;
		TechTree.quests[17].startFrame = 300;
		TechTree.quests[17].key = (byte) 16;
		TechTree.quests[17].kind = (byte) 4;
		TechTree.quests[17].nextIndex = (byte) 43;
		TechTree.quests[17].prevIndex = (byte) 44;
		TechTree.quests[18].startFrame = 0;
		TechTree.quests[18].key = (byte) 17;
		TechTree.quests[18].kind = (byte) 3;
		TechTree.quests[19].startFrame = 300;
		TechTree.quests[19].key = (byte) 18;
		TechTree.quests[19].normalFrames = new Stock[1];
		TechTree.quests[19].normalFrames[0] = new Stock((byte) 20, 1);
		TechTree.quests[19].kind = (byte) 4;
		TechTree.quests[19].nextIndex = (byte) 45;
		TechTree.quests[19].prevIndex = (byte) 46;
		TechTree.quests[20].startFrame = 0;
		TechTree.quests[20].key = (byte) 19;
		TechTree.quests[20].kind = (byte) 3;
		TechTree.quests[21].startFrame = 400;
		TechTree.quests[21].key = (byte) 20;
		TechTree.quests[21].kind = (byte) 4;
		TechTree.quests[21].nextIndex = (byte) 47;
		TechTree.quests[21].prevIndex = (byte) 48;
		TechTree.quests[22].startFrame = 0;
		TechTree.quests[22].key = (byte) 21;
		TechTree.quests[22].kind = (byte) 3;
		TechTree.quests[23].startFrame = 600;
		TechTree.quests[23].key = (byte) 22;
		TechTree.quests[23].normalFrames = new Stock[1];
		TechTree.quests[23].normalFrames[0] = new Stock((byte) 22, 1);
		TechTree.quests[23].kind = (byte) 4;
		TechTree.quests[23].nextIndex = (byte) 49;
		TechTree.quests[23].prevIndex = (byte) 50;
		TechTree.quests[24].startFrame = 0;
		TechTree.quests[24].key = (byte) 23;
		TechTree.quests[24].kind = (byte) 3;
		TechTree.quests[25].startFrame = 900;
		TechTree.quests[25].key = (byte) 24;
		TechTree.quests[25].kind = (byte) 4;
		TechTree.quests[25].nextIndex = (byte) 51;
		TechTree.quests[25].prevIndex = (byte) 52;
		TechTree.quests[26].startFrame = 0;
		TechTree.quests[26].key = (byte) 25;
		TechTree.quests[26].kind = (byte) 3;
		TechTree.quests[27].startFrame = 300;
		TechTree.quests[27].key = (byte) 26;
		TechTree.quests[27].normalFrames = new Stock[1];
		TechTree.quests[27].normalFrames[0] = new Stock((byte) 24, 5);
		TechTree.quests[27].kind = (byte) 4;
		TechTree.quests[27].nextIndex = (byte) 53;
		TechTree.quests[27].prevIndex = (byte) 54;
		TechTree.quests[28].startFrame = 0;
		TechTree.quests[28].key = (byte) 27;
		TechTree.quests[28].kind = (byte) 3;
		TechTree.quests[29].startFrame = 500;
		TechTree.quests[29].key = (byte) 28;
		TechTree.quests[29].kind = (byte) 4;
		TechTree.quests[29].nextIndex = (byte) 55;
		TechTree.quests[29].prevIndex = (byte) 56;
		TechTree.quests[32].startFrame = 0;
		TechTree.quests[32].key = (byte) 29;
		TechTree.quests[32].kind = (byte) 3;
		TechTree.quests[33].startFrame = 500;
		TechTree.quests[33].key = (byte) 32;
		TechTree.quests[33].kind = (byte) 4;
		TechTree.quests[33].nextIndex = (byte) 59;
		TechTree.quests[33].prevIndex = (byte) 60;
		TechTree.quests[34].startFrame = 0;
		TechTree.quests[34].key = (byte) 33;
		TechTree.quests[34].kind = (byte) 3;
		TechTree.quests[35].startFrame = 1000;
		TechTree.quests[35].key = (byte) 34;
		TechTree.quests[35].kind = (byte) 4;
		TechTree.quests[35].nextIndex = (byte) 61;
		TechTree.quests[35].prevIndex = (byte) 62;
		TechTree.quests[36].startFrame = 0;
		TechTree.quests[36].key = (byte) 35;
		TechTree.quests[36].kind = (byte) 3;
		TechTree.quests[37].startFrame = 1200;
		TechTree.quests[37].key = (byte) 36;
		TechTree.quests[37].normalFrames = new Stock[1];
		TechTree.quests[37].normalFrames[0] = new Stock((byte) 25, 20);
		TechTree.quests[37].kind = (byte) 4;
		TechTree.quests[37].nextIndex = (byte) 63;
		TechTree.quests[37].prevIndex = (byte) 64;
		TechTree.quests[38].startFrame = 0;
		TechTree.quests[38].key = (byte) 37;
		TechTree.quests[38].kind = (byte) 3;
		TechTree.quests[39].startFrame = 1000;
		TechTree.quests[39].key = (byte) 38;
		TechTree.quests[39].kind = (byte) 4;
		TechTree.quests[39].nextIndex = (byte) 65;
		TechTree.quests[39].prevIndex = (byte) 66;
		TechTree.quests[40].startFrame = 0;
		TechTree.quests[40].key = (byte) 39;
		TechTree.quests[40].kind = (byte) 3;
		TechTree.quests[41].startFrame = 1200;
		TechTree.quests[41].key = (byte) 40;
		TechTree.quests[41].normalFrames = new Stock[1];
		TechTree.quests[41].normalFrames[0] = new Stock((byte) 26, 10);
		TechTree.quests[41].kind = (byte) 4;
		TechTree.quests[41].nextIndex = (byte) 67;
		TechTree.quests[41].prevIndex = (byte) 68;
		TechTree.quests[42].startFrame = 0;
		TechTree.quests[42].key = (byte) 41;
		TechTree.quests[42].kind = (byte) 3;
		TechTree.quests[43].startFrame = 1500;
		TechTree.quests[43].key = (byte) 42;
		TechTree.quests[43].kind = (byte) 4;
		TechTree.quests[43].nextIndex = (byte) 69;
		TechTree.quests[43].prevIndex = (byte) 70;
		TechTree.quests[44].startFrame = 0;
		TechTree.quests[44].key = (byte) 7;
		TechTree.quests[44].kind = (byte) 3;
		TechTree.quests[44].nextIndex = (byte) 71;
		TechTree.quests[44].prevIndex = (byte) 72;
		TechTree.quests[45].startFrame = 600;
		TechTree.quests[45].key = (byte) 44;
		TechTree.quests[45].kind = (byte) 4;
		TechTree.quests[45].nextIndex = (byte) 75;
		TechTree.quests[45].prevIndex = (byte) 73;
		TechTree.quests[46].startFrame = 800;
		TechTree.quests[46].key = (byte) 45;
		TechTree.quests[46].normalFrames = new Stock[1];
		TechTree.quests[46].normalFrames[0] = new Stock((byte) 27, 1);
		TechTree.quests[46].kind = (byte) 3;
		TechTree.quests[46].nextIndex = (byte) 76;
		TechTree.quests[46].prevIndex = (byte) 78;
		TechTree.quests[47].startFrame = 0;
		TechTree.quests[47].key = (byte) 46;
		TechTree.quests[47].kind = (byte) 4;
		TechTree.quests[47].nextIndex = (byte) 79;
		TechTree.quests[47].prevIndex = (byte) 80;
		TechTree.quests[48].startFrame = 1000;
		TechTree.quests[48].kind = (byte) 4;
		TechTree.quests[48].prevIndex = (byte) 83;
		TechTree.quests[49].startFrame = 1200;
		TechTree.quests[49].key = (byte) 48;
		TechTree.quests[49].kind = (byte) 4;
		TechTree.quests[49].nextIndex = (byte) 84;
		TechTree.quests[49].prevIndex = (byte) 87;
		TechTree.quests[50].startFrame = 1400;
		TechTree.quests[50].key = (byte) 49;
		TechTree.quests[50].kind = (byte) 4;
		TechTree.quests[50].nextIndex = (byte) 88;
		TechTree.quests[50].prevIndex = (byte) 90;
		TechTree.quests[51].startFrame = 2000;
		TechTree.quests[51].key = (byte) 50;
		TechTree.quests[51].kind = (byte) 4;
		TechTree.quests[51].nextIndex = (byte) 92;
		TechTree.quests[51].prevIndex = (byte) 98;
		TechTree.quests[52].startFrame = 3000;
		TechTree.quests[52].key = (byte) 51;
		TechTree.quests[52].kind = (byte) 4;
		TechTree.quests[52].nextIndex = (byte) 99;
		TechTree.quests[52].prevIndex = (byte) 113;
		TechTree.quests[53].startFrame = 0;
		TechTree.quests[53].key = (byte) 52;
		TechTree.quests[53].kind = (byte) 4;
	}

	public static boolean isAvailable(int i) {
		if (TechTree.quests[i].maxLevel != 1) {
			return false;
		}
		if (TechTree.quests[i].key != -1
				&& TechTree.quests[TechTree.quests[i].key].maxLevel != (byte) 4) {
			return false;
		}
		return true;
	}

	public static boolean canHandIn(int i) {
		if (TechTree.quests[i].maxLevel == (byte) 4) {
			return false;
		}
		if (TechTree.quests[i].key != -1
				&& TechTree.quests[TechTree.quests[i].key].maxLevel != (byte) 4) {
			return false;
		}
		if (TechTree.quests[i].maxLevel == (byte) 2
				&& TechTree.quests[i].normalFrames != null) {
			if (GameState.items == null) {
				return false;
			}
			for (int required = TechTree.quests[i].normalFrames.length - 1; required >= 0; required--) {
				boolean found = false;
				for (int owned = GameState.items.length - 1; owned >= 0; owned--) {
					boolean sameType = (GameState.items[owned] != null
							&& TechTree.quests[i].normalFrames[required] != null
							&& GameState.items[owned].type == TechTree.quests[i].normalFrames[required].type);
					if (sameType) {
						found = true;
						if (GameState.items[owned].count < TechTree.quests[i].normalFrames[required].count) {
							return false;
						}
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
		} else if (TechTree.quests[i].maxLevel != (byte) 3) {
			return false;
		}
		return true;
	}
}
