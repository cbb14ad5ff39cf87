/*
 * Loads sprite animations from ".anj" resources and draws their frames. load takes the set of type
 * ids needed next, releases cached images of previous types that are not in that set, and rebuilds
 * the parallel arrays typeIds, typePalettes and entries. loadFiles then reuses each previous
 * AnimationData whose id and palette both match, and reads the rest from the resource named after
 * the type. Callers resolve findTypeIndex and findActionIndex once, then pass those indexes to
 * findFrame, getFrameCount, drawFrame and the part geometry getters. While a file is loading,
 * AnimationData reads from the shared input stream through getInput and readName.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class AnimateManager
{
    /**
     * Open only while loadFiles reads one file; it is set back to null after each close.
     */
    private DataInputStream input;
    private String currentName;
    private int typeCount;
    private short[] typeIds;
    private int[] typePalettes;
    private AnimationData[] entries;
    /**
     * The previous type set, kept only for the duration of load so that loadFiles can reuse
     * matching entries.
     */
    private int oldCount;
    private short[] oldTypeIds;
    private int[] oldTypePalettes;
    private AnimationData[] oldEntries;
    private String lastName;
    /**
     * Scratch values for drawFrame, kept as fields rather than locals.
     */
    private int frameId;
    private int spriteId;
    private int pieceCount;
    private int imageId;
    private int drawX;
    private int drawY;

    /**
     * ids must hold at least count entries, and each id must appear in Constants.typeKeys;
     * otherwise indexOfType returns -1 and the palette lookup indexes out of bounds.
     */
    public final void load(int count, short[] ids)
    {
        boolean stillUsed;

        if(entries != null)
        {
            // release images of types that are no longer needed
            for(int i = typeCount - 1; i >= 0; i--)
            {
                // Example: previous types {3, 7} and new types {7, 9} release the images of type 3
                // only, so type 7 keeps its images for reuse.
                stillUsed = false;
                for(int j = count - 1; j >= 0; j--)
                    if(typeIds[i] == ids[j])
                    {
                        stillUsed = true;
                        break;
                    }

                if(!stillUsed)
                {
                    for(int j = AnimationData.getImageCount(entries[i]) - 1; j >= 0; j--)
                        ImageCache.releaseImageAt(AnimationData.getImageIds(entries[i])[j]);

                }
            }

        }
        // Moves the current set into the old fields before the new arrays replace it.
        if(entries != null)
        {
            // keep the previous set so loadFiles can reuse matching entries
            oldCount = typeCount;
            oldTypeIds = typeIds;
            oldTypePalettes = typePalettes;
            oldEntries = entries;
            typeIds = null;
            typePalettes = null;
            entries = null;
            typeCount = 0;
        }
        typeCount = count;
        typeIds = new short[count];
        typePalettes = new int[count];
        entries = new AnimationData[count];
        for(int i = count - 1; i >= 0; i--)
        {
            typeIds[i] = ids[i];
            typePalettes[i] = Constants.typePalettes[indexOfType(ids[i])];
        }

        System.out.println("total:" + 0L + "B (" + 0L + "KB)");
        System.out.println("//===========================================//");
        System.out.println("//             ANJ Memory State              //");
        System.out.println("//===========================================//");
        loadFiles();
        // Dropping the old references after loadFiles lets entries that were not reused be
        // collected.
        oldCount = 0;
        oldTypeIds = null;
        oldTypePalettes = null;
        oldEntries = null;
    }

    /**
     * Releases every image, marks the ids -1, flushes the cache and drops all arrays; load must be
     * called again before any lookup or draw.
     */
    public final void release()
    {
        for(int i = typeCount - 1; i >= 0; i--)
        {
            for(int j = AnimationData.getImageCount(entries[i]) - 1; j >= 0; j--)
            {
                ImageCache.releaseImageAt(AnimationData.getImageIds(entries[i])[j]);
                AnimationData.getImageIds(entries[i])[j] = -1;
            }

        }

        ImageCache.flushUnloads();
        entries = null;
        typeIds = null;
        typePalettes = null;
        System.gc();
    }

    /**
     * Linear search of Constants.typeKeys; the do-while assumes the table is not empty, and -1 is
     * returned with a log line when the id is absent.
     */
    private static int indexOfType(short typeId)
    {
        int i = 0;
        do
        {
            if(typeId == Constants.typeKeys[i])
                return i;
            i++;
        } while(i != Constants.typeKeys.length);

        System.out.println("Type Key Error:" + typeId + " doesn't exit in type table.");
        return -1;
    }

    private void loadFiles()
    {
        // Reuse happens before any file is read, so matching types are not loaded twice.
        for(int i = 0; i < typeCount; i++)
        {
            for(int j = 0; j < oldCount; j++)
                if(typeIds[i] == oldTypeIds[j] && typePalettes[i] == oldTypePalettes[j])
                {
                    entries[i] = oldEntries[j];
                    break;
                }

        }

        oldEntries = null;
        for(int i = 0; i < typeCount; i++)
        {
            if(entries[i] != null)
                continue;
            entries[i] = new AnimationData(this, typePalettes[i]);
            currentName = Constants.typeNames[indexOfType(typeIds[i])];
            try {
                // The resource name is the type's name from Constants.typeNames plus ".anj",
                // looked up relative to this class.
                InputStream stream = getClass().getResourceAsStream(String.valueOf(new StringBuffer(String.valueOf(currentName)).append(".anj")));
                if(stream == null)
                    throw new IOException();
                input = new DataInputStream(stream);
            } catch(Exception e) {
                // A missing file leaves entries[i] null, and any later lookup on that type index
                // will fail.
                System.out.println(String.valueOf(new StringBuffer(String.valueOf(currentName)).append(".anj not exist!")));
                entries[i] = null;
                continue;
            }
            try {
                // The first int must equal a fixed header value, or the entry is dropped; an
                // IOException on this read leaves the entry in place and parsing is still tried.
                if(input.readInt() != 1634349568)
                {
                    System.out.println("Animate version error.Please update your Animate.exe to version 1.60c.");
                    entries[i] = null;
                }
            } catch(IOException e) { }
            if(entries[i] != null)
                try {
                    // Exceptions thrown while parsing are swallowed, which can leave a partly
                    // filled entry.
                    AnimationData.load(entries[i]);
                } catch(Exception e) { }
            System.out.println(String.valueOf(new StringBuffer(String.valueOf(currentName)).append(".anj used ").append(0L).append("B (").append(0L).append("KB)")));
            try {
                // The stream is closed for every opened file, including one whose header was
                // rejected.
                input.close();
                input = null;
            } catch(Exception e) { }
        }

    }

    /**
     * The do-while assumes typeCount is above 0; the -1 it returns for an unloaded type is passed
     * on by callers as an array index.
     */
    public final int findTypeIndex(short typeId)
    {
        int i = 0;
        do
        {
            if(typeId == typeIds[i])
                return i;
            i++;
        } while(i != typeCount);

        System.out.println("Resource Type " + typeId + " haven't load.");
        return -1;
    }

    /**
     * An unknown action id logs and falls back to action 0, so the first animation of the type
     * plays instead of an error.
     */
    public final int findActionIndex(int typeIndex, int actionId)
    {
        int i = 0;
        do
        {
            if(actionId == AnimationData.getAnimIds(entries[typeIndex])[i])
                return i;
            i++;
        } while(i != AnimationData.getAnimCount(entries[typeIndex]));

        System.out.println("Action " + actionId + " not found in " + Constants.typeNames[indexOfType(typeIds[typeIndex])]);
        return 0;
    }

    public final int getFrameCount(int typeIndex, int action)
    {
        return AnimationData.getAnimLengths(entries[typeIndex])[action];
    }

    /**
     * Gives the part's left edge: centre plus frame offset minus half the width, e.g. centre 10,
     * offset -4 and width 6 give 3.
     */
    public final int getPartX(int typeIndex, int action, int frame, int part)
    {
        return AnimationData.getPartCenterXs(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]][part] + AnimationData.getFrameOffsetXs(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]] - (AnimationData.getPartWidths(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]][part] >> 1);
    }

    public final int getPartY(int typeIndex, int action, int frame, int part)
    {
        return AnimationData.getPartCenterYs(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]][part] + AnimationData.getFrameOffsetYs(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]] - (AnimationData.getPartHeights(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]][part] >> 1);
    }

    public final short getPartWidth(int typeIndex, int action, int frame, int part)
    {
        return AnimationData.getPartWidths(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]][part];
    }

    public final short getPartHeight(int typeIndex, int action, int frame, int part)
    {
        return AnimationData.getPartHeights(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]][part];
    }

    /**
     * Returns the position of partId within the frame's part list, or -1 when the frame has no
     * parts or none match.
     */
    public final int findSubIndex(int typeIndex, int action, int frame, int partId)
    {
        if(AnimationData.getPartCounts(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]] == 0)
            return -1;
        for(int i = 0; i != AnimationData.getPartCounts(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]]; i++)
            if(partId == AnimationData.getPartIds(entries[typeIndex])[AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame]][i])
                return i;

        return -1;
    }

    /**
     * Start ticks are read as ascending; the result is the last frame whose start tick is at or
     * below tick. With start ticks {0, 3, 5}, tick 4 returns 1 and tick 9 returns 2, while a tick
     * below the first start returns -1.
     */
    public final short findFrame(int typeIndex, int action, int tick)
    {
        int l;
        for(l = 0; l < AnimationData.getAnimLengths(entries[typeIndex])[action]; l++)
            if(tick < AnimationData.getAnimStartTicks(entries[typeIndex])[action][l])
                return (short)(l - 1);

        return (short)(l - 1);
    }

    public final void drawFrame(Graphics g, int x, int y, int typeIndex, int action, int frame)
    {
        // An out-of-range frame is logged and replaced by frame 0 instead of indexing past the
        // array.
        if(frame >= AnimationData.getAnimLengths(entries[typeIndex])[action])
        {
            System.out.println("Action Frame Overflow:");
            System.out.println("type: " + Constants.typeNames[indexOfType(typeIds[typeIndex])]);
            System.out.println("action: " + AnimationData.getAnimIds(entries[typeIndex])[action]);
            System.out.println("frame state: " + (frame + 1) + "/" + AnimationData.getAnimLengths(entries[typeIndex])[action]);
            frame = 0;
        }
        frameId = AnimationData.getAnimFrameIds(entries[typeIndex])[action][frame];
        pieceCount = AnimationData.getPieceCounts(entries[typeIndex])[frameId];
        for(int i = 0; i < pieceCount; i++)
        {
            spriteId = AnimationData.getPieceSprites(entries[typeIndex])[frameId][i];
            // stored as a signed byte
            if(spriteId < 0)
                spriteId += 256;
            // e.g. a stored -3 has become 253 by this point.
            imageId = AnimationData.getImageIds(entries[typeIndex])[AnimationData.getSpriteImages(entries[typeIndex])[spriteId]];
            drawX = x + AnimationData.getFrameOffsetXs(entries[typeIndex])[frameId] + AnimationData.getPieceXs(entries[typeIndex])[frameId][i];
            drawY = y + AnimationData.getFrameOffsetYs(entries[typeIndex])[frameId] + AnimationData.getPieceYs(entries[typeIndex])[frameId][i];
            // The upper nibble selects Sprite TRANS_MIRROR (2) and the lower nibble
            // TRANS_MIRROR_ROT180 (1); both together give 3, a 180-degree rotation.
            int transform = 0;
            if((AnimationData.getPieceFlips(entries[typeIndex])[frameId][i] & 0xf0) != 0)
                transform = 2;
            if((AnimationData.getPieceFlips(entries[typeIndex])[frameId][i] & 15) != 0)
                transform |= 1;
            
            // Pieces whose image is not currently cached are skipped.
            if(ImageCache.images[imageId] != null)
            {
                // The clip is set to the sprite rectangle; anchor 20 is TOP|LEFT.
                g.setClip(drawX, drawY, AnimationData.getSpriteWidths(entries[typeIndex])[spriteId], AnimationData.getSpriteHeights(entries[typeIndex])[spriteId]);
                g.drawRegion(ImageCache.images[imageId], AnimationData.getSpriteLefts(entries[typeIndex])[spriteId], AnimationData.getSpriteTops(entries[typeIndex])[spriteId], AnimationData.getSpriteWidths(entries[typeIndex])[spriteId], AnimationData.getSpriteHeights(entries[typeIndex])[spriteId], transform, drawX, drawY, 20);
            }
        }

    }

    /**
     * Static accessor for AnimationData; it is valid only while loadFiles has a file open.
     */
    static DataInputStream getInput(AnimateManager manager)
    {
        return manager.input;
    }

    /**
     * Reads exactly length bytes and decodes them with the platform default encoding; the result
     * is also kept in lastName.
     */
    static String readName(AnimateManager manager, int length)
        throws IOException
    {
        byte bytes[] = new byte[length];
        for(int i = 0; i < length; i++)
            bytes[i] = manager.input.readByte();

        manager.lastName = new String(bytes, 0, length);
        return manager.lastName;
    }

}
