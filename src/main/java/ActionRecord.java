/**
 * Plain data record with public, mutable fields; key and both dialogue fields start at -1, and the
 * item arrays start null.
 */
public final class ActionRecord {
    public short key = -1;
    public byte repeatsLeft = 1;
    public byte status = 1;
    public Stock[] requiredItems;
    public byte kind = 0;
    public short rewardExp = 0;
    public Stock[] rewardItems;
    public byte acceptDialogue = -1;
    public byte completeDialogue = -1;
}
