/*
 * Parses and holds one animation resource read in order from the stream returned by
 * AnimateManager.getInput. The resource has a list of images acquired through ImageCache under the
 * palette key, sprite rectangles, frames built from positioned sprite pieces plus optional parts
 * with centers and sizes, and animations that pair start ticks with frame ids. The constructor
 * only stores the loader and key, so load must be called before any getter returns data. The
 * static getters return the internal arrays themselves, so callers share them. The section order
 * in load is the stream layout and cannot be rearranged without changing the data.
 */
import java.io.IOException;

final class AnimationData {
	private byte imageCount;
	/**
	 * ImageCache slot indices, one per image, as returned by acquireKeyedImage; an entry is -1
	 * when the cache had no free slot.
	 */
	private int[] imageIds;
	/**
	 * Passed with every image name, so the same name under two different keys takes two separate
	 * cache slots.
	 */
	private int paletteKey;
	private short spriteCount;
	private byte[] spriteImages;
	/**
	 * Sprite arrays run parallel, indexed by sprite number, each of length spriteCount.
	 */
	private short[] spriteLefts;
	private short[] spriteTops;
	private short[] spriteWidths;
	private short[] spriteHeights;
	private short frameCount;
	private byte[] frameOffsetXs;
	private byte[] frameOffsetYs;
	private byte[] pieceCounts;
	/**
	 * Piece arrays are indexed by frame and then by piece within that frame; load allocates every
	 * inner array, possibly with length zero.
	 */
	private byte[][] pieceSprites;
	private byte[][] pieceXs;
	private byte[][] pieceYs;
	private byte[][] pieceFlips;
	private byte[] partCounts;
	/**
	 * Part arrays are indexed by frame and then by part; load leaves the inner arrays null for
	 * frames whose part count is not positive, so check getPartCounts before indexing.
	 */
	private byte[][] partIds;
	private byte[][] partCenterXs;
	private byte[][] partCenterYs;
	private short[][] partWidths;
	private short[][] partHeights;
	/**
	 * Stored as an int but read from the stream as a signed byte.
	 */
	private int animCount;
	private short[] animIds;
	private short[] animLengths;
	private short[][] animStartTicks;
	private short[][] animFrameIds;
	private AnimateManager loader;

	/**
	 * The byte argument is never read; the two-argument constructor passes 0.
	 */
	private AnimationData(AnimateManager loader, int paletteKey, byte ignored) {
		this.loader = loader;
		this.paletteKey = paletteKey;
	}

	static byte getImageCount(AnimationData animationData) {
		return animationData.imageCount;
	}

	static int[] getImageIds(AnimationData animationData) {
		return animationData.imageIds;
	}

	AnimationData(AnimateManager loader, int paletteKey) {
		this(loader, paletteKey, (byte) 0);
	}

	/**
	 * An IOException from the stream propagates out of load and leaves the arrays filled only up
	 * to the failing read.
	 */
	static void load(AnimationData data) throws IOException {
		data.imageCount = AnimateManager.getInput(data.loader).readByte();
		data.imageIds = new int[data.imageCount];
		for (int i = 0; i < data.imageCount; ++i) {
			// acquireKeyedImage only raises the slot's reference count and queues it for loading;
			// the image is decoded later, when ImageCache works through its load list.
			data.imageIds[i] = ImageCache.acquireKeyedImage(
					AnimateManager.readName(data.loader, AnimateManager.getInput(data.loader).readShort() - 3),
					data.paletteKey);
		}
		// Sprite count and rectangle fields are read unsigned, so each lies in 0..255; the image
		// byte per sprite is read signed.
		data.spriteCount = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
		data.spriteImages = new byte[data.spriteCount];
		data.spriteLefts = new short[data.spriteCount];
		data.spriteTops = new short[data.spriteCount];
		data.spriteWidths = new short[data.spriteCount];
		data.spriteHeights = new short[data.spriteCount];
		for (int i = 0; i < data.spriteCount; ++i) {
			data.spriteImages[i] = AnimateManager.getInput(data.loader).readByte();
			data.spriteLefts[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
			data.spriteTops[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
			data.spriteWidths[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
			data.spriteHeights[i] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
		}
		// Frame count is a signed short, and the arrays below are all sized from it.
		data.frameCount = AnimateManager.getInput(data.loader).readShort();
		data.frameOffsetXs = new byte[data.frameCount];
		data.frameOffsetYs = new byte[data.frameCount];
		data.partCounts = new byte[data.frameCount];
		data.partIds = new byte[data.frameCount][];
		data.partCenterXs = new byte[data.frameCount][];
		data.partCenterYs = new byte[data.frameCount][];
		data.partWidths = new short[data.frameCount][];
		data.partHeights = new short[data.frameCount][];
		data.pieceCounts = new byte[data.frameCount];
		data.pieceSprites = new byte[data.frameCount][];
		data.pieceXs = new byte[data.frameCount][];
		data.pieceYs = new byte[data.frameCount][];
		data.pieceFlips = new byte[data.frameCount][];
		for (int i = 0; i < data.frameCount; ++i) {
			// Frame offsets and part centers are signed bytes in -128..127, while part widths and
			// heights are unsigned, 0..255.
			data.frameOffsetXs[i] = AnimateManager.getInput(data.loader).readByte();
			data.frameOffsetYs[i] = AnimateManager.getInput(data.loader).readByte();
			data.partCounts[i] = AnimateManager.getInput(data.loader).readByte();
			// A zero or negative part count skips the block below, so that frame's part arrays
			// stay null.
			if (data.partCounts[i] > 0) {
				data.partIds[i] = new byte[data.partCounts[i]];
				data.partCenterXs[i] = new byte[data.partCounts[i]];
				data.partCenterYs[i] = new byte[data.partCounts[i]];
				data.partWidths[i] = new short[data.partCounts[i]];
				data.partHeights[i] = new short[data.partCounts[i]];
				for (int k = 0; k < data.partCounts[i]; ++k) {
					data.partIds[i][k] = AnimateManager.getInput(data.loader).readByte();
					data.partCenterXs[i][k] = AnimateManager.getInput(data.loader).readByte();
					data.partCenterYs[i][k] = AnimateManager.getInput(data.loader).readByte();
					data.partWidths[i][k] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
					data.partHeights[i][k] = (short) AnimateManager.getInput(data.loader).readUnsignedByte();
				}
			}
			// Piece arrays are allocated for each frame, so a piece count of zero gives empty
			// arrays rather than null.
			data.pieceCounts[i] = AnimateManager.getInput(data.loader).readByte();
			data.pieceSprites[i] = new byte[data.pieceCounts[i]];
			data.pieceXs[i] = new byte[data.pieceCounts[i]];
			data.pieceYs[i] = new byte[data.pieceCounts[i]];
			data.pieceFlips[i] = new byte[data.pieceCounts[i]];
			for (int k = 0; k < data.pieceCounts[i]; ++k) {
				data.pieceSprites[i][k] = AnimateManager.getInput(data.loader).readByte();
				data.pieceXs[i][k] = AnimateManager.getInput(data.loader).readByte();
				data.pieceYs[i][k] = AnimateManager.getInput(data.loader).readByte();
				data.pieceFlips[i][k] = AnimateManager.getInput(data.loader).readByte();
			}
		}
		// A stream byte such as 0xC8 becomes -56 here, because readByte is signed.
		data.animCount = AnimateManager.getInput(data.loader).readByte();
		data.animIds = new short[data.animCount];
		data.animLengths = new short[data.animCount];
		data.animStartTicks = new short[data.animCount][];
		data.animFrameIds = new short[data.animCount][];
		for (int i = 0; i < data.animCount; ++i) {
			// Each animation reads its id, its length n, then n interleaved pairs; for example,
			// length 2 reads tick0, frame0, tick1, frame1.
			data.animIds[i] = AnimateManager.getInput(data.loader).readShort();
			data.animLengths[i] = AnimateManager.getInput(data.loader).readShort();
			data.animStartTicks[i] = new short[data.animLengths[i]];
			data.animFrameIds[i] = new short[data.animLengths[i]];
			for (int k = 0; k < data.animLengths[i]; ++k) {
				data.animStartTicks[i][k] = AnimateManager.getInput(data.loader).readShort();
				data.animFrameIds[i][k] = AnimateManager.getInput(data.loader).readShort();
			}
		}
	}

	/**
	 * Each getter returns the stored array itself, not a copy, so changes made through it are seen
	 * by every holder.
	 */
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

	static short[][] getAnimFrameIds(AnimationData animationData) {
		return animationData.animFrameIds;
	}

	static byte[][] getPartIds(AnimationData animationData) {
		return animationData.partIds;
	}

	static byte[][] getPartCenterXs(AnimationData animationData) {
		return animationData.partCenterXs;
	}

	static byte[] getFrameOffsetXs(AnimationData animationData) {
		return animationData.frameOffsetXs;
	}

	static short[][] getPartWidths(AnimationData animationData) {
		return animationData.partWidths;
	}

	static byte[][] getPartCenterYs(AnimationData animationData) {
		return animationData.partCenterYs;
	}

	static short[][] getPartHeights(AnimationData animationData) {
		return animationData.partHeights;
	}

	static short[][] getAnimStartTicks(AnimationData animationData) {
		return animationData.animStartTicks;
	}

	static byte[] getPieceCounts(AnimationData animationData) {
		return animationData.pieceCounts;
	}

	static byte[][] getPieceSprites(AnimationData animationData) {
		return animationData.pieceSprites;
	}

	static byte[] getSpriteImages(AnimationData animationData) {
		return animationData.spriteImages;
	}

	static byte[][] getPieceXs(AnimationData animationData) {
		return animationData.pieceXs;
	}

	static byte[] getFrameOffsetYs(AnimationData animationData) {
		return animationData.frameOffsetYs;
	}

	static byte[][] getPieceYs(AnimationData animationData) {
		return animationData.pieceYs;
	}

	static byte[][] getPieceFlips(AnimationData animationData) {
		return animationData.pieceFlips;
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
