import java.io.IOException;

final class AnimationData {
	private byte imageCount;
	private int[] imageIds;
	private int baseIndex;
	private short spriteCount;
	private byte[] spriteTypes;
	private short[] spriteLefts;
	private short[] spriteTops;
	private short[] spriteWidths;
	private short[] spriteHeights;
	private short frameCount;
	private byte[] frameFlags;
	private byte[] frameTypes;
	private byte[] pointCounts;
	private byte[][] pointXs;
	private byte[][] pointYs;
	private byte[][] pointWs;
	private byte[][] pointHs;
	private byte[] partCounts;
	private byte[][] partRows;
	private byte[][] partCols;
	private byte[][] partFlips;
	private short[][] partXs;
	private short[][] partYs;
	private int animCount;
	private short[] animIds;
	private short[] animLengths;
	private short[][] animFrames;
	private short[][] animDelays;
	private AnimateManager loader;

	private AnimationData(AnimateManager loader, int baseIndex, byte ignored) {
		this.loader = loader;
		this.baseIndex = baseIndex;
	}

	static byte getImageCount(AnimationData animationData) {
		return animationData.imageCount;
	}

	static int[] getImageIds(AnimationData animationData) {
		return animationData.imageIds;
	}

	AnimationData(AnimateManager loader, int baseIndex) {
		this(loader, baseIndex, (byte) 0);
	}

	static void load(AnimationData animationData) throws IOException {
		AnimationData data = animationData;
		data.imageCount = AnimateManager.getInput(data.loader).readByte();
		data.imageIds = new int[data.imageCount];
		for (int i = 0; i < data.imageCount; ++i) {
			int loadedIdx = ImageCache.acquireKeyedImage(
					AnimateManager.readName(data.loader, AnimateManager.getInput(data.loader).readShort() - 3),
					data.baseIndex);
			data.imageIds[i] = loadedIdx;
		}
		data.spriteCount = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
		data.spriteTypes = new byte[data.spriteCount];
		data.spriteLefts = new short[data.spriteCount];
		data.spriteTops = new short[data.spriteCount];
		data.spriteWidths = new short[data.spriteCount];
		data.spriteHeights = new short[data.spriteCount];
		for (int i = 0; i < data.spriteCount; ++i) {
			data.spriteTypes[i] = AnimateManager.getInput(data.loader).readByte();
			data.spriteLefts[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
			data.spriteTops[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
			data.spriteWidths[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
			data.spriteHeights[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
		}
		data.frameCount = AnimateManager.getInput(data.loader).readShort();
		data.frameFlags = new byte[data.frameCount];
		data.frameTypes = new byte[data.frameCount];
		data.partCounts = new byte[data.frameCount];
		data.partRows = new byte[data.frameCount][];
		data.partCols = new byte[data.frameCount][];
		data.partFlips = new byte[data.frameCount][];
		data.partXs = new short[data.frameCount][];
		data.partYs = new short[data.frameCount][];
		data.pointCounts = new byte[data.frameCount];
		data.pointXs = new byte[data.frameCount][];
		data.pointYs = new byte[data.frameCount][];
		data.pointWs = new byte[data.frameCount][];
		data.pointHs = new byte[data.frameCount][];
		for (int i = 0; i < data.frameCount; ++i) {
			data.frameFlags[i] = AnimateManager.getInput(data.loader).readByte();
			data.frameTypes[i] = AnimateManager.getInput(data.loader).readByte();
			data.partCounts[i] = AnimateManager.getInput(data.loader).readByte();
			if (data.partCounts[i] > 0) {
				data.partRows[i] = new byte[data.partCounts[i]];
				data.partCols[i] = new byte[data.partCounts[i]];
				data.partFlips[i] = new byte[data.partCounts[i]];
				data.partXs[i] = new short[data.partCounts[i]];
				data.partYs[i] = new short[data.partCounts[i]];
				for (int k = 0; k < data.partCounts[i]; ++k) {
					data.partRows[i][k] = AnimateManager.getInput(data.loader).readByte();
					data.partCols[i][k] = AnimateManager.getInput(data.loader).readByte();
					data.partFlips[i][k] = AnimateManager.getInput(data.loader).readByte();
					data.partXs[i][k] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
					data.partYs[i][k] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
				}
			}
			data.pointCounts[i] = AnimateManager.getInput(data.loader).readByte();
			data.pointXs[i] = new byte[data.pointCounts[i]];
			data.pointYs[i] = new byte[data.pointCounts[i]];
			data.pointWs[i] = new byte[data.pointCounts[i]];
			data.pointHs[i] = new byte[data.pointCounts[i]];
			for (int k = 0; k < data.pointCounts[i]; ++k) {
				data.pointXs[i][k] = AnimateManager.getInput(data.loader).readByte();
				data.pointYs[i][k] = AnimateManager.getInput(data.loader).readByte();
				data.pointWs[i][k] = AnimateManager.getInput(data.loader).readByte();
				data.pointHs[i][k] = AnimateManager.getInput(data.loader).readByte();
			}
		}
		data.animCount = AnimateManager.getInput(data.loader).readByte();
		data.animIds = new short[data.animCount];
		data.animLengths = new short[data.animCount];
		data.animFrames = new short[data.animCount][];
		data.animDelays = new short[data.animCount][];
		for (int i = 0; i < data.animCount; ++i) {
			data.animIds[i] = AnimateManager.getInput(data.loader).readShort();
			data.animLengths[i] = AnimateManager.getInput(data.loader).readShort();
			data.animFrames[i] = new short[data.animLengths[i]];
			data.animDelays[i] = new short[data.animLengths[i]];
			for (int k = 0; k < data.animLengths[i]; ++k) {
				data.animFrames[i][k] = AnimateManager.getInput(data.loader).readShort();
				data.animDelays[i][k] = AnimateManager.getInput(data.loader).readShort();
			}
		}
	}

	static short[] getAnimIds(AnimationData animationData) {
		return animationData.animIds;
	}

	static int getAnimCount(AnimationData animationData) {
		return animationData.animCount;
	}

	static short[] getAnimLengths(AnimationData animationData) {
		return animationData.animLengths;
	}

	static byte[] getPartCounts(AnimationData animationData) {
		return animationData.partCounts;
	}

	static short[][] getAnimDelays(AnimationData animationData) {
		return animationData.animDelays;
	}

	static byte[][] getPartRows(AnimationData animationData) {
		return animationData.partRows;
	}

	static byte[][] getPartCols(AnimationData animationData) {
		return animationData.partCols;
	}

	static byte[] getFrameFlags(AnimationData animationData) {
		return animationData.frameFlags;
	}

	static short[][] getPartXs(AnimationData animationData) {
		return animationData.partXs;
	}

	static byte[][] getPartFlips(AnimationData animationData) {
		return animationData.partFlips;
	}

	static short[][] getPartYs(AnimationData animationData) {
		return animationData.partYs;
	}

	static short[][] getAnimFrames(AnimationData animationData) {
		return animationData.animFrames;
	}

	static byte[] getPointCount(AnimationData animationData) {
		return animationData.pointCounts;
	}

	static byte[][] getPointXs(AnimationData animationData) {
		return animationData.pointXs;
	}

	static byte[] getSpriteTypes(AnimationData animationData) {
		return animationData.spriteTypes;
	}

	static byte[][] getPointYs(AnimationData animationData) {
		return animationData.pointYs;
	}

	static byte[] getFrameTypes(AnimationData animationData) {
		return animationData.frameTypes;
	}

	static byte[][] getPointWs(AnimationData animationData) {
		return animationData.pointWs;
	}

	static byte[][] getPointHs(AnimationData animationData) {
		return animationData.pointHs;
	}

	static short[] getSpriteWidths(AnimationData animationData) {
		return animationData.spriteWidths;
	}

	static short[] getSpriteHeights(AnimationData animationData) {
		return animationData.spriteHeights;
	}

	static short[] getSpriteLefts(AnimationData animationData) {
		return animationData.spriteLefts;
	}

	static short[] getSpriteTops(AnimationData animationData) {
		return animationData.spriteTops;
	}
}
