public final class ActionRecord {
    public short key = -1;
    public byte minLevel = 1;
    public byte maxLevel = 1;
    public Stock[] normalFrames;
    public byte kind = 0;
    public short startFrame = 0;
    public Stock[] hitFrames;
    public byte nextIndex = -1;
    public byte prevIndex = -1;
}
