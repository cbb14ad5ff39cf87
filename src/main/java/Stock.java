//物品类
public final class Stock
{

    public Stock(byte itemType, int count)
    {
        type = itemType;
        // Counts above 99 are clamped to 99 before narrowing to a byte.
        this.count = (byte)Math.min(99, count);
    }

    public byte count;
    public byte type;
}
