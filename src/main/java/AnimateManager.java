import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class AnimateManager
{
    private DataInputStream input;
    private String currentName;
    private int typeCount;
    private short[] typeIds;
    private int[] typeSizes;
    private AnimationData[] entries;
    private int oldCount;
    private short[] oldTypeIds;
    private int[] oldTypeSizes;
    private AnimationData[] oldEntries;
    private String lastName;
    private int partIndex;
    private int partId;
    private int partCount;
    private int imageId;
    private int drawX;
    private int drawY;

    public final void load(int count, short[] ids)
    {
        boolean isLoaded;

        if(entries != null)
        {
            // release images of types that are no longer needed
            for(int i = typeCount - 1; i >= 0; i--)
            {
                isLoaded = false;
                for(int j = count - 1; j >= 0; j--)
                    if(typeIds[i] == ids[j])
                    {
                        isLoaded = true;
                        break;
                    }

                if(!isLoaded)
                {
                    for(int j = AnimationData.getImageCount(entries[i]) - 1; j >= 0; j--)
                        ImageCache.releaseImageAt(AnimationData.getImageIds(entries[i])[j]);

                }
            }

        }
        if(entries != null)
        {
            // keep the previous set so loadFiles can reuse matching entries
            oldCount = typeCount;
            oldTypeIds = typeIds;
            oldTypeSizes = typeSizes;
            oldEntries = entries;
            typeIds = null;
            typeSizes = null;
            entries = null;
            typeCount = 0;
        }
        typeCount = count;
        typeIds = new short[count];
        typeSizes = new int[count];
        entries = new AnimationData[count];
        for(int i = count - 1; i >= 0; i--)
        {
            typeIds[i] = ids[i];
            typeSizes[i] = Constants.typeSizes[indexOfType(ids[i])];
        }

        System.out.println("total:" + 0L + "B (" + 0L + "KB)");
        System.out.println("//===========================================//");
        System.out.println("//             ANJ Memory State              //");
        System.out.println("//===========================================//");
        loadFiles();
        oldCount = 0;
        oldTypeIds = null;
        oldTypeSizes = null;
        oldEntries = null;
    }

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
        typeSizes = null;
        System.gc();
    }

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
        for(int i = 0; i < typeCount; i++)
        {
            for(int j = 0; j < oldCount; j++)
                if(typeIds[i] == oldTypeIds[j] && typeSizes[i] == oldTypeSizes[j])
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
            entries[i] = new AnimationData(this, typeSizes[i]);
            currentName = Constants.typeNames[indexOfType(typeIds[i])];
            try {
                InputStream stream = getClass().getResourceAsStream(String.valueOf(new StringBuffer(String.valueOf(currentName)).append(".anj")));
                if(stream == null)
                    throw new IOException();
                input = new DataInputStream(stream);
            } catch(Exception e) {
                System.out.println(String.valueOf(new StringBuffer(String.valueOf(currentName)).append(".anj not exist!")));
                entries[i] = null;
                continue;
            }
            try {
                if(input.readInt() != 1634349568)
                {
                    System.out.println("Animate version error.Please update your Animate.exe to version 1.60c.");
                    entries[i] = null;
                }
            } catch(IOException e) { }
            if(entries[i] != null)
                try {
                    AnimationData.load(entries[i]);
                } catch(Exception e) { }
            System.out.println(String.valueOf(new StringBuffer(String.valueOf(currentName)).append(".anj used ").append(0L).append("B (").append(0L).append("KB)")));
            try {
                input.close();
                input = null;
            } catch(Exception e) { }
        }

    }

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

    public final int findActionIndex(int actionIndex, int actionId)
    {
        int i = 0;
        do
        {
            if(actionId == AnimationData.getAnimIds(entries[actionIndex])[i])
                return i;
            i++;
        } while(i != AnimationData.getAnimCount(entries[actionIndex]));

        System.out.println("Action " + actionId + " not found in " + Constants.typeNames[indexOfType(typeIds[actionIndex])]);
        return 0;
    }

    public final int getFrameCount(int actionId, int action)
    {
        return AnimationData.getAnimLengths(entries[actionId])[action];
    }

    public final int getPartX(int actionId, int frameIndex, int animationFrame, int an)
    {
        return AnimationData.getPartCols(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]][an] + AnimationData.getFrameFlags(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]] - (AnimationData.getPartXs(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]][an] >> 1);
    }

    public final int getPartY(int actionId, int frameIndex, int animationFrame, int an)
    {
        return AnimationData.getPartFlips(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]][an] + AnimationData.getFrameTypes(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]] - (AnimationData.getPartYs(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]][an] >> 1);
    }

    public final short getPartWidth(int actionId, int frameIndex, int animationFrame, int an)
    {
        return AnimationData.getPartXs(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]][an];
    }

    public final short getPartHeight(int actionId, int frameIndex, int animationFrame, int an)
    {
        return AnimationData.getPartYs(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]][an];
    }

    public final int findSubIndex(int actionId, int frameIndex, int animationFrame, int partRow)
    {
        if(AnimationData.getPartCounts(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]] == 0)
            return -1;
        for(int i = 0; i != AnimationData.getPartCounts(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]]; i++)
            if(partRow == AnimationData.getPartRows(entries[actionId])[AnimationData.getAnimDelays(entries[actionId])[frameIndex][animationFrame]][i])
                return i;

        return -1;
    }

    public final short findFrame(int typeIndex, int action, int tick)
    {
        int l;
        for(l = 0; l < AnimationData.getAnimLengths(entries[typeIndex])[action]; l++)
            if(tick < AnimationData.getAnimFrames(entries[typeIndex])[action][l])
                return (short)(l - 1);

        return (short)(l - 1);
    }

    public final void drawFrame(Graphics g, int x, int y, int typeIndex, int action, int frame)
    {
        if(frame >= AnimationData.getAnimLengths(entries[typeIndex])[action])
        {
            System.out.println("Action Frame Overflow:");
            System.out.println("type: " + Constants.typeNames[indexOfType(typeIds[typeIndex])]);
            System.out.println("action: " + AnimationData.getAnimIds(entries[typeIndex])[action]);
            System.out.println("frame state: " + (frame + 1) + "/" + AnimationData.getAnimLengths(entries[typeIndex])[action]);
            frame = 0;
        }
        partIndex = AnimationData.getAnimDelays(entries[typeIndex])[action][frame];
        partCount = AnimationData.getPointCount(entries[typeIndex])[partIndex];
        for(int ai = 0; ai < partCount; ai++)
        {
            partId = AnimationData.getPointXs(entries[typeIndex])[partIndex][ai];
            // stored as a signed byte
            if(partId < 0)
                partId += 256;
            imageId = AnimationData.getImageIds(entries[typeIndex])[AnimationData.getSpriteTypes(entries[typeIndex])[partId]];
            drawX = x + AnimationData.getFrameFlags(entries[typeIndex])[partIndex] + AnimationData.getPointYs(entries[typeIndex])[partIndex][ai];
            drawY = y + AnimationData.getFrameTypes(entries[typeIndex])[partIndex] + AnimationData.getPointWs(entries[typeIndex])[partIndex][ai];
            int transform = 0;
            if((AnimationData.getPointHs(entries[typeIndex])[partIndex][ai] & 0xf0) != 0)
                transform = 2;
            if((AnimationData.getPointHs(entries[typeIndex])[partIndex][ai] & 15) != 0)
                transform |= 1;
            
            if(ImageCache.images[imageId] != null)
            {
                g.setClip(drawX, drawY, AnimationData.getSpriteWidths(entries[typeIndex])[partId], AnimationData.getSpriteHeights(entries[typeIndex])[partId]);
                g.drawRegion(ImageCache.images[imageId], AnimationData.getSpriteLefts(entries[typeIndex])[partId], AnimationData.getSpriteTops(entries[typeIndex])[partId], AnimationData.getSpriteWidths(entries[typeIndex])[partId], AnimationData.getSpriteHeights(entries[typeIndex])[partId], transform, drawX, drawY, 20);
            }
        }

    }

    static DataInputStream getInput(AnimateManager manager)
    {
        return manager.input;
    }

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
