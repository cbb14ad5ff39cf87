public final class TechTree {
	public static ActionRecord[] units = new ActionRecord[60];
	public static byte[] flags = new byte[105];
	public static byte state = 0;

	public static void initTree() {
		for (int i = 0; i < TechTree.units.length; i++) {
			TechTree.units[i] = new ActionRecord();
		}
		for (int i = 0; i < 105; i++) {
			flags[i] = (byte) 0;
		}
		for (int i = 5; i >= 0; i--) {
			TechTree.units[i + 1 + 53].minLevel = -1;
		}
		TechTree.units[0].maxLevel = 4;
		TechTree.units[1].startFrame = 0;
		TechTree.units[1].hitFrames = new Stock[1];
		TechTree.units[1].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.units[1].kind = (byte) 3;
		TechTree.units[1].nextIndex = (byte) 16;
		TechTree.units[1].prevIndex = (byte) 17;
		TechTree.units[2].startFrame = 0;
		TechTree.units[2].key = (byte) 1;
		TechTree.units[2].hitFrames = new Stock[1];
		TechTree.units[2].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.units[2].kind = (byte) 3;
		TechTree.units[2].nextIndex = (byte) 18;
		TechTree.units[2].prevIndex = (byte) 19;
		TechTree.units[3].startFrame = 0;
		TechTree.units[3].key = (byte) 2;
		TechTree.units[3].hitFrames = new Stock[1];
		TechTree.units[3].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.units[3].kind = (byte) 3;
		TechTree.units[3].nextIndex = (byte) 20;
		TechTree.units[3].prevIndex = (byte) 21;
		TechTree.units[4].startFrame = 0;
		TechTree.units[4].key = (byte) 3;
		TechTree.units[4].hitFrames = new Stock[1];
		TechTree.units[4].hitFrames[0] = new Stock((byte) 18, 1);
		TechTree.units[4].kind = (byte) 3;
		TechTree.units[4].nextIndex = (byte) 22;
		TechTree.units[4].prevIndex = (byte) 23;
		TechTree.units[5].startFrame = 50;
		TechTree.units[5].key = (byte) 4;
		TechTree.units[5].normalFrames = new Stock[1];
		TechTree.units[5].normalFrames[0] = new Stock((byte) 18, 4);
		TechTree.units[5].kind = (byte) 4;
		TechTree.units[5].nextIndex = (byte) 24;
		TechTree.units[5].prevIndex = (byte) 25;
		TechTree.units[6].startFrame = 200;
		TechTree.units[6].key = (byte) 5;
		TechTree.units[6].normalFrames = new Stock[1];
		TechTree.units[6].normalFrames[0] = new Stock((byte) 19, 4);
		TechTree.units[6].kind = (byte) 4;
		TechTree.units[6].nextIndex = (byte) 26;
		TechTree.units[6].prevIndex = (byte) 27;
		TechTree.units[7].startFrame = 400;
		TechTree.units[7].key = (byte) 6;
		TechTree.units[7].normalFrames = new Stock[1];
		TechTree.units[7].normalFrames[0] = new Stock((byte) 19, 4);
		TechTree.units[7].kind = (byte) 4;
		TechTree.units[7].nextIndex = (byte) 30;
		TechTree.units[7].prevIndex = (byte) 32;
		TechTree.units[8].startFrame = 0;
		TechTree.units[8].key = (byte) 5;
		TechTree.units[8].kind = (byte) 3;
		TechTree.units[9].startFrame = 100;
		TechTree.units[9].key = (byte) 8;
		TechTree.units[9].kind = (byte) 4;
		TechTree.units[9].nextIndex = (byte) 35;
		TechTree.units[9].prevIndex = (byte) 36;
		TechTree.units[10].startFrame = 0;
		TechTree.units[10].key = (byte) 9;
		TechTree.units[10].kind = (byte) 3;
		TechTree.units[11].startFrame = 150;
		TechTree.units[11].key = (byte) 10;
		TechTree.units[11].normalFrames = new Stock[1];
		TechTree.units[11].normalFrames[0] = new Stock((byte) 21, 10);
		TechTree.units[11].kind = (byte) 4;
		TechTree.units[11].nextIndex = (byte) 37;
		TechTree.units[11].prevIndex = (byte) 38;
		TechTree.units[12].startFrame = 0;
		TechTree.units[12].key = (byte) 11;
		TechTree.units[12].kind = (byte) 3;
		TechTree.units[13].startFrame = 200;
		TechTree.units[13].key = (byte) 12;
		TechTree.units[13].normalFrames = new Stock[1];
		TechTree.units[13].normalFrames[0] = new Stock((byte) 23, 1);
		TechTree.units[13].kind = (byte) 4;
		TechTree.units[13].nextIndex = (byte) 39;
		TechTree.units[13].prevIndex = (byte) 40;
		TechTree.units[14].startFrame = 0;
		TechTree.units[14].key = (byte) 13;
		TechTree.units[14].kind = (byte) 3;
		TechTree.units[15].startFrame = 200;
		TechTree.units[15].key = (byte) 14;
		TechTree.units[15].kind = (byte) 4;
		TechTree.units[15].nextIndex = (byte) 41;
		TechTree.units[15].prevIndex = (byte) 42;
		TechTree.units[16].startFrame = 0;
		TechTree.units[16].key = (byte) 15;
		TechTree.units[16].kind = (byte) 3;
		TechTree.units[17].startFrame = 300;
		TechTree.units[17].key = (byte) 16;
		TechTree.units[17].kind = (byte) 4;
		TechTree.units[17].nextIndex = (byte) 43;
		TechTree.units[17].prevIndex = (byte) 44;
		TechTree.units[18].startFrame = 0;
		TechTree.units[18].key = (byte) 17;
		TechTree.units[18].kind = (byte) 3;
		TechTree.units[19].startFrame = 300;
		TechTree.units[19].key = (byte) 18;
		TechTree.units[19].normalFrames = new Stock[1];
		TechTree.units[19].normalFrames[0] = new Stock((byte) 20, 1);
		TechTree.units[19].kind = (byte) 4;
		TechTree.units[19].nextIndex = (byte) 45;
		TechTree.units[19].prevIndex = (byte) 46;
		TechTree.units[20].startFrame = 0;
		TechTree.units[20].key = (byte) 19;
		TechTree.units[20].kind = (byte) 3;
		TechTree.units[21].startFrame = 400;
		TechTree.units[21].key = (byte) 20;
		TechTree.units[21].kind = (byte) 4;
		TechTree.units[21].nextIndex = (byte) 47;
		TechTree.units[21].prevIndex = (byte) 48;
		TechTree.units[22].startFrame = 0;
		TechTree.units[22].key = (byte) 21;
		TechTree.units[22].kind = (byte) 3;
		TechTree.units[23].startFrame = 600;
		TechTree.units[23].key = (byte) 22;
		TechTree.units[23].normalFrames = new Stock[1];
		TechTree.units[23].normalFrames[0] = new Stock((byte) 22, 1);
		TechTree.units[23].kind = (byte) 4;
		TechTree.units[23].nextIndex = (byte) 49;
		TechTree.units[23].prevIndex = (byte) 50;
		TechTree.units[24].startFrame = 0;
		TechTree.units[24].key = (byte) 23;
		TechTree.units[24].kind = (byte) 3;
		TechTree.units[25].startFrame = 900;
		TechTree.units[25].key = (byte) 24;
		TechTree.units[25].kind = (byte) 4;
		TechTree.units[25].nextIndex = (byte) 51;
		TechTree.units[25].prevIndex = (byte) 52;
		TechTree.units[26].startFrame = 0;
		TechTree.units[26].key = (byte) 25;
		TechTree.units[26].kind = (byte) 3;
		TechTree.units[27].startFrame = 300;
		TechTree.units[27].key = (byte) 26;
		TechTree.units[27].normalFrames = new Stock[1];
		TechTree.units[27].normalFrames[0] = new Stock((byte) 24, 5);
		TechTree.units[27].kind = (byte) 4;
		TechTree.units[27].nextIndex = (byte) 53;
		TechTree.units[27].prevIndex = (byte) 54;
		TechTree.units[28].startFrame = 0;
		TechTree.units[28].key = (byte) 27;
		TechTree.units[28].kind = (byte) 3;
		TechTree.units[29].startFrame = 500;
		TechTree.units[29].key = (byte) 28;
		TechTree.units[29].kind = (byte) 4;
		TechTree.units[29].nextIndex = (byte) 55;
		TechTree.units[29].prevIndex = (byte) 56;
		TechTree.units[32].startFrame = 0;
		TechTree.units[32].key = (byte) 29;
		TechTree.units[32].kind = (byte) 3;
		TechTree.units[33].startFrame = 500;
		TechTree.units[33].key = (byte) 32;
		TechTree.units[33].kind = (byte) 4;
		TechTree.units[33].nextIndex = (byte) 59;
		TechTree.units[33].prevIndex = (byte) 60;
		TechTree.units[34].startFrame = 0;
		TechTree.units[34].key = (byte) 33;
		TechTree.units[34].kind = (byte) 3;
		TechTree.units[35].startFrame = 1000;
		TechTree.units[35].key = (byte) 34;
		TechTree.units[35].kind = (byte) 4;
		TechTree.units[35].nextIndex = (byte) 61;
		TechTree.units[35].prevIndex = (byte) 62;
		TechTree.units[36].startFrame = 0;
		TechTree.units[36].key = (byte) 35;
		TechTree.units[36].kind = (byte) 3;
		TechTree.units[37].startFrame = 1200;
		TechTree.units[37].key = (byte) 36;
		TechTree.units[37].normalFrames = new Stock[1];
		TechTree.units[37].normalFrames[0] = new Stock((byte) 25, 20);
		TechTree.units[37].kind = (byte) 4;
		TechTree.units[37].nextIndex = (byte) 63;
		TechTree.units[37].prevIndex = (byte) 64;
		TechTree.units[38].startFrame = 0;
		TechTree.units[38].key = (byte) 37;
		TechTree.units[38].kind = (byte) 3;
		TechTree.units[39].startFrame = 1000;
		TechTree.units[39].key = (byte) 38;
		TechTree.units[39].kind = (byte) 4;
		TechTree.units[39].nextIndex = (byte) 65;
		TechTree.units[39].prevIndex = (byte) 66;
		TechTree.units[40].startFrame = 0;
		TechTree.units[40].key = (byte) 39;
		TechTree.units[40].kind = (byte) 3;
		TechTree.units[41].startFrame = 1200;
		TechTree.units[41].key = (byte) 40;
		TechTree.units[41].normalFrames = new Stock[1];
		TechTree.units[41].normalFrames[0] = new Stock((byte) 26, 10);
		TechTree.units[41].kind = (byte) 4;
		TechTree.units[41].nextIndex = (byte) 67;
		TechTree.units[41].prevIndex = (byte) 68;
		TechTree.units[42].startFrame = 0;
		TechTree.units[42].key = (byte) 41;
		TechTree.units[42].kind = (byte) 3;
		TechTree.units[43].startFrame = 1500;
		TechTree.units[43].key = (byte) 42;
		TechTree.units[43].kind = (byte) 4;
		TechTree.units[43].nextIndex = (byte) 69;
		TechTree.units[43].prevIndex = (byte) 70;
		TechTree.units[44].startFrame = 0;
		TechTree.units[44].key = (byte) 7;
		TechTree.units[44].kind = (byte) 3;
		TechTree.units[44].nextIndex = (byte) 71;
		TechTree.units[44].prevIndex = (byte) 72;
		TechTree.units[45].startFrame = 600;
		TechTree.units[45].key = (byte) 44;
		TechTree.units[45].kind = (byte) 4;
		TechTree.units[45].nextIndex = (byte) 75;
		TechTree.units[45].prevIndex = (byte) 73;
		TechTree.units[46].startFrame = 800;
		TechTree.units[46].key = (byte) 45;
		TechTree.units[46].normalFrames = new Stock[1];
		TechTree.units[46].normalFrames[0] = new Stock((byte) 27, 1);
		TechTree.units[46].kind = (byte) 3;
		TechTree.units[46].nextIndex = (byte) 76;
		TechTree.units[46].prevIndex = (byte) 78;
		TechTree.units[47].startFrame = 0;
		TechTree.units[47].key = (byte) 46;
		TechTree.units[47].kind = (byte) 4;
		TechTree.units[47].nextIndex = (byte) 79;
		TechTree.units[47].prevIndex = (byte) 80;
		TechTree.units[48].startFrame = 1000;
		TechTree.units[48].kind = (byte) 4;
		TechTree.units[48].prevIndex = (byte) 83;
		TechTree.units[49].startFrame = 1200;
		TechTree.units[49].key = (byte) 48;
		TechTree.units[49].kind = (byte) 4;
		TechTree.units[49].nextIndex = (byte) 84;
		TechTree.units[49].prevIndex = (byte) 87;
		TechTree.units[50].startFrame = 1400;
		TechTree.units[50].key = (byte) 49;
		TechTree.units[50].kind = (byte) 4;
		TechTree.units[50].nextIndex = (byte) 88;
		TechTree.units[50].prevIndex = (byte) 90;
		TechTree.units[51].startFrame = 2000;
		TechTree.units[51].key = (byte) 50;
		TechTree.units[51].kind = (byte) 4;
		TechTree.units[51].nextIndex = (byte) 92;
		TechTree.units[51].prevIndex = (byte) 98;
		TechTree.units[52].startFrame = 3000;
		TechTree.units[52].key = (byte) 51;
		TechTree.units[52].kind = (byte) 4;
		TechTree.units[52].nextIndex = (byte) 99;
		TechTree.units[52].prevIndex = (byte) 113;
		TechTree.units[53].startFrame = 0;
		TechTree.units[53].key = (byte) 52;
		TechTree.units[53].kind = (byte) 4;
	}

	public static boolean isAvailable(int i) {
		if (TechTree.units[i].maxLevel != 1) {
			return false;
		}
		if (TechTree.units[i].key != -1
				&& TechTree.units[TechTree.units[i].key].maxLevel != (byte) 4) {
			return false;
		}
		return true;
	}

	public static boolean canAcquire(int i) {
		if (TechTree.units[i].maxLevel == (byte) 4) {
			return false;
		}
		if (TechTree.units[i].key != -1
				&& TechTree.units[TechTree.units[i].key].maxLevel != (byte) 4) {
			return false;
		}
		if (TechTree.units[i].maxLevel == (byte) 2
				&& TechTree.units[i].normalFrames != null) {
			if (GameState.items == null) {
				return false;
			}
			for (int required = TechTree.units[i].normalFrames.length - 1; required >= 0; required--) {
				boolean found = false;
				for (int owned = GameState.items.length - 1; owned >= 0; owned--) {
					boolean sameType = (GameState.items[owned] != null
							&& TechTree.units[i].normalFrames[required] != null
							&& GameState.items[owned].type == TechTree.units[i].normalFrames[required].type);
					if (sameType) {
						found = true;
						if (GameState.items[owned].count < TechTree.units[i].normalFrames[required].count) {
							return false;
						}
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
		} else if (TechTree.units[i].maxLevel != (byte) 3) {
			return false;
		}
		return true;
	}
}
