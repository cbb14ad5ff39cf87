/*
 * Reference-counted image cache of 150 slots held in static parallel arrays. Acquiring finds or
 * claims a slot by base name and palette key and queues the slot for loading. Releasing lowers the
 * count and queues the slot for unloading once it reaches zero, or cancels a still pending load
 * instead. Decoding and clearing are deferred to loadPending, loadPendingAt, loadImageAt and
 * flushUnloads. An instance must be constructed before any static call, because the constructor
 * allocates the arrays that reset later drops.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageCache {
	private static InputStream rspStream;
	private static InputStream palStream;
	private static int dataLength;
	private static byte[] buffer;
	/**
	 * Read cursor into buffer, used by readInt.
	 */
	private static int readPos;
	private static byte[] pngHeader;
	private static int capacity;
	/**
	 * Number of slots holding a name; lookup loops stop once they have passed this many named
	 * slots.
	 */
	private static int loadedCount;
	public static Image[] images;
	private static String[] imageNames;
	private static int[] imageKeys;
	private static byte[] refCounts;
	public static int loadCount;
	/**
	 * Slots waiting to be decoded; the array grows by 10 entries whenever it is full.
	 */
	private static int[] loadList;
	private static int unloadCount;
	private static int[] unloadList;

	/**
	 * Little-endian 32-bit read; for example, bytes 01 02 00 00 give 513.
	 */
	private static int readInt() {
		return (buffer[readPos++] + 256 & 0xff) + ((buffer[readPos++] + 256 & 0xff) << 8)
				+ ((buffer[readPos++] + 256 & 0xff) << 16) + ((buffer[readPos++] + 256 & 0xff) << 24);
	}

	public ImageCache() {
		readPos = 0;
		capacity = 150;
		loadedCount = 0;
		images = new Image[capacity];
		imageNames = new String[capacity];
		imageKeys = new int[capacity];
		refCounts = new byte[capacity];
		for (int i = capacity - 1; i >= 0; --i)
			refCounts[i] = 0;
		loadCount = 0;
		loadList = new int[10];
		unloadCount = 0;
		unloadList = new int[10];
	}

	public static void reset() {
		readPos = 0;
		dataLength = 0;
		buffer = null;
		images = null;
		imageNames = null;
		imageKeys = null;
		refCounts = null;
	}

	/**
	 * If the slot is waiting to be unloaded, only that pending unload is removed, because its
	 * image is still present; otherwise the slot is appended once.
	 */
	private static void markLoad(int index) {
		if (unloadCount > 0) {
			boolean found = false;
			int pos;
			for (pos = unloadCount - 1; pos >= 0; --pos)
				if (unloadList[pos] == index) {
					found = true;
					break;
				}
			if (found) {
				for (; pos < unloadCount - 1; ++pos)
					unloadList[pos] = unloadList[pos + 1];
				--unloadCount;
				return;
			}
		}
		for (int k = loadCount - 1; k >= 0; --k)
			if (loadList[k] == index)
				return;
		if (loadCount == loadList.length) {
			int[] grown = new int[loadCount + 10];
			System.arraycopy(loadList, 0, grown, 0, loadCount);
			loadList = grown;
		}
		loadList[loadCount++] = index;
	}

	public static int acquireImage(String name) {
		return acquireKeyedImage(name, -1);
	}

	public static int acquireKeyedImage(String name, int key) {
		int used = 0;
		int slot = 0;
		int emptySlot = -1;
		int indexOf;
		// Only the part before the first dot is used, so "a" and "a.rsp" name the same entry.
		if ((indexOf = name.indexOf(".")) > -1)
			name = name.substring(0, indexOf);
		// The scan counts named slots in used, remembers the first empty slot, and stops at a
		// match, after loadedCount named slots, or at capacity.
		while (used < loadedCount
				&& (imageNames[slot] == null || !name.equals(imageNames[slot]) || key != imageKeys[slot])) {
			if (imageNames[slot] == null) {
				if (emptySlot == -1)
					emptySlot = slot;
			} else {
				++used;
			}
			if (++slot == capacity)
				break;
		}
		if (slot == capacity) {
			if (emptySlot != -1) {
				imageNames[emptySlot] = name;
				imageKeys[emptySlot] = key;
				refCounts[emptySlot] = 1;
				++loadedCount;
				markLoad(emptySlot);
				return emptySlot;
			}
			System.out.println("Error: Image buffer overflow.");
			return -1;
		}
		// No match was found. The first gap passed is used if there was one; otherwise slots
		// 0..used-1 are all named, so index used is the next free slot.
		if (used == loadedCount) {
			if (emptySlot != -1) {
				imageNames[emptySlot] = name;
				imageKeys[emptySlot] = key;
				refCounts[emptySlot] = 1;
				markLoad(emptySlot);
				++loadedCount;
				return emptySlot;
			}
			imageNames[used] = name;
			imageKeys[used] = key;
			refCounts[used] = 1;
			markLoad(used);
			++loadedCount;
			return used;
		}
		// A count of zero means the slot was released earlier, so markLoad either cancels its
		// pending unload or queues it again.
		if (refCounts[slot] == 0)
			markLoad(slot);
		++refCounts[slot];
		return slot;
	}

	private static void markUnload(int index) {
		if (loadCount > 0) {
			boolean found = false;
			int pos;
			for (pos = loadCount - 1; pos >= 0; --pos)
				if (loadList[pos] == index) {
					found = true;
					break;
				}
			if (found) {
				for (; pos < loadCount - 1; ++pos)
					loadList[pos] = loadList[pos + 1];
				--loadCount;
				return;
			}
		}
		for (int k = unloadCount - 1; k >= 0; --k)
			if (unloadList[k] == index)
				return;
		if (unloadCount == unloadList.length) {
			int[] grown = new int[unloadCount + 10];
			System.arraycopy(unloadList, 0, grown, 0, unloadCount);
			unloadList = grown;
		}
		unloadList[unloadCount++] = index;
	}

	public static void releaseImage(String name) {
		String base = name;
		int used = 0;
		int slot = 0;
		int indexOf;
		if ((indexOf = base.indexOf(".")) > -1)
			base = base.substring(0, indexOf);
		// Matches only key -1, meaning images taken through acquireImage; keyed images are
		// released by index through releaseImageAt.
		while (used < loadedCount
				&& (imageNames[slot] == null || !base.equals(imageNames[slot]) || -1 != imageKeys[slot])) {
			if (imageNames[slot] != null)
				++used;
			if (++slot == capacity)
				break;
		}
		if (used == loadedCount) {
			System.out.println(new StringBuffer("Error: ").append(base).append(".rsp not exist when deleteImage.")
					.toString());
			return;
		}
		--refCounts[slot];
		if (refCounts[slot] <= 0)
			markUnload(slot);
	}

	public static void releaseImageAt(int index) {
		if (index >= 0 && index < refCounts.length) {
			--refCounts[index];
			if (refCounts[index] <= 0)
				markUnload(index);
		}
	}

	/**
	 * Unloads are flushed first, then every queued slot is decoded, last-queued first.
	 */
	public final void loadPending() {
		flushUnloads();
		for (int i = loadCount - 1; i >= 0; --i)
			images[loadList[i]] = decodeImage(imageNames[loadList[i]], imageKeys[loadList[i]]);
		loadCount = 0;
	}

	/**
	 * Lets loading be spread over calls. Index 0 flushes unloads and index n decodes entry n-1.
	 * With loadCount 3, calls 0, 1, 2 and 3 finish the list, and the last call resets the count.
	 */
	public final void loadPendingAt(int index) {
		if (index <= loadCount && index >= 0)
			if (index == 0) {
				flushUnloads();
			} else {
				--index;
				images[loadList[index]] = decodeImage(imageNames[loadList[index]], imageKeys[loadList[index]]);
				if (index == loadCount - 1)
					loadCount = 0;
			}
	}

	/**
	 * Decodes one queued slot out of order. If decoding returns null, the slot stays in the load
	 * list.
	 */
	public final int loadImageAt(int index) {
		if (loadCount == 0) {
			System.out.println(new StringBuffer("Error: image ").append(imageNames[index])
					.append(".rsp not found in load list.").toString());
			return -1;
		}
		int pos;
		for (pos = loadCount - 1; pos >= 0 && loadList[pos] != index; --pos)
			if (pos == 0) {
				System.out.println(new StringBuffer("Error: image ").append(imageNames[index])
						.append(".rsp not found in load list.").toString());
				return -1;
			}
		images[index] = decodeImage(imageNames[index], imageKeys[index]);
		if (images[index] == null)
			return -1;
		for (; pos < loadCount - 1; ++pos)
			loadList[pos] = loadList[pos + 1];
		--loadCount;
		return index;
	}

	/**
	 * Clearing the name frees the slot for reuse; its key stays set until an acquire call
	 * overwrites it.
	 */
	public static void flushUnloads() {
		for (int i = unloadCount - 1; i >= 0; --i) {
			--loadedCount;
			images[unloadList[i]] = null;
			imageNames[unloadList[i]] = null;
			refCounts[unloadList[i]] = 0;
		}
		unloadCount = 0;
	}

	private Image decodeImage(String name, int key) {
		int indexOf;
		if ((indexOf = name.indexOf(".")) > -1)
			name = name.substring(0, indexOf);
		try {
			// The resource starts with two little-endian ints, a fixed version value followed by
			// the payload length. The payload is read to offset 16, leaving room for the fixed
			// prefix.
			if ((rspStream = openResource(new StringBuffer(String.valueOf(name)).append(".rsp").toString())) == null) {
				System.out.println(new StringBuffer(String.valueOf(name)).append(".rsp not exist!").toString());
				return null;
			}
			buffer = new byte[8];
			new DataInputStream(rspStream).readFully(buffer, 0, 8);
			readPos = 0;
			if (readInt() != 808594993) {
				System.out.println("RSPacker version error.Please update your RSPacker.exe to version 1.20.");
				return null;
			}
			dataLength = 16 + readInt();
			buffer = null;
			buffer = new byte[dataLength];
			new DataInputStream(rspStream).readFully(buffer, 16, dataLength - 16);
			readPos = 0;
			rspStream.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer("Resource() error:").append(e).toString());
		}
		// Every eighth payload byte from offset 16 is restored with ~(b - 170) before decoding.
		for (int pos = 16; pos < dataLength; pos += 8)
			buffer[pos] = (byte) ~(buffer[pos] - 170);
		for (int pos = 0; pos < 16; ++pos)
			buffer[pos] = pngHeader[pos];
		if (key >= 0)
			applyPalette(new StringBuffer(String.valueOf(name)).append("_").append(key).toString());
		System.gc();
		return Image.createImage(buffer, 0, dataLength);
	}

	/**
	 * Finds a four-byte marker, takes the big-endian length stored in the four bytes before it,
	 * and overwrites length + 4 bytes after the marker with the .pal data. If the marker is
	 * missing or the resource is absent, the buffer is left unchanged.
	 */
	private void applyPalette(String name) {
		int start = 0;
		for (int pos = 0; pos < dataLength; ++pos)
			if (buffer[pos] == 80 && buffer[pos + 1] == 76 && buffer[pos + 2] == 84 && buffer[pos + 3] == 69) {
				start = pos;
				break;
			}
		if (start == 0)
			return;
		int palLength = ((buffer[start - 4] & 0xff) << 24 | (buffer[start - 3] & 0xff) << 16
				| (buffer[start - 2] & 0xff) << 8 | (buffer[start - 1] & 0xff)) + 4;
		byte[] pal = null;
		try {
			if ((palStream = openResource(new StringBuffer("/pal/").append(name).append(".pal").toString())) == null)
				return;
			pal = new byte[palLength];
			new DataInputStream(palStream).readFully(pal, 0, palLength);
			palStream.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer("Resource() error:").append(e).toString());
		}
		for (int i = 0; i < palLength; ++i)
			buffer[start + 4 + i] = pal[i];
	}

	private synchronized InputStream openResource(String name) {
		return getClass().getResourceAsStream(name);
	}

	static {
		// Fixed 16-byte prefix that decodeImage copies over the start of each buffer; unassigned
		// entries stay zero.
		byte[] headerBuffer = new byte[16];
		headerBuffer[0] = -119;
		headerBuffer[1] = 80;
		headerBuffer[2] = 78;
		headerBuffer[3] = 71;
		headerBuffer[4] = 13;
		headerBuffer[5] = 10;
		headerBuffer[6] = 26;
		headerBuffer[7] = 10;
		headerBuffer[11] = 13;
		headerBuffer[12] = 73;
		headerBuffer[13] = 72;
		headerBuffer[14] = 68;
		headerBuffer[15] = 82;
		pngHeader = headerBuffer;
	}
}
