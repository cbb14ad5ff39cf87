//道具类
public final class Item
{

    public Item(TextList list, int id, int itemValues[])
    {
        // On a length mismatch with the list's column count, only a message is printed, leaving
        // itemId at 0 and values at null.
        if (itemValues.length != TextList.getColumnCount(list))
        {
            System.out.println("add item error.");
            return;
        } else
        {
            itemId = id;
            values = itemValues;
            return;
        }
    }

    public int itemId;
    public int values[];
}
