/*
 * Holds a scrolling list of rows, where each row is an Item with one index per column. Those
 * indexes point into three static arrays shared by every TextList: the texts, the prefix length to
 * show with "..." (0 when the whole text fits), and a marquee offset. addItems fills these slots
 * and finds each truncation length with a binary search. moveCursor keeps index inside a window of
 * visibleRows rows starting at top. drawItem renders one cached text, truncated, aligned or
 * scrolling when selected. Because font is static too, the font from the latest init applies to
 * all lists.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextList
{
	public int width;
	private int height;
	public int visibleRows;
	private static Font font;
	public int index;
	public int top;
	public int rowHeight;
	private int rowGap;
	public int size;
	private int columnCount;
	private int[] widths;
	public Item[] items;
	private static int[] scrollOffsets;
	private static int[] truncLengths;
	private static String[] texts;
    
    /**
     * Builds a full 320x240 list with no columns, using the small plain proportional font (face
     * 64, style 0, size 8) and a row height of at least 20.
     */
    public TextList()
    {
    	font = Font.getFont(64, 0, 8);
        init(320, 240, font, 320, Math.max(20, font.getHeight() + 2), 0, null);
    }

    /**
     * Resets the cursor, window and contents and allocates 10 item slots; visibleRows is whole
     * rows only, e.g. height 240 with rowHeight 20 gives 12.
     */
    public final void init(int width, int height, Font font, int totalWidth, int rowHeight, int margin, int[] widths)
    {
        TextList.font = font;
        index = 0;
        top = 0;
        this.rowHeight = rowHeight;
        rowGap = 0;
        size = 0;
        columnCount = 0;
        if(widths != null)
            columnCount = widths.length;
        this.widths = widths;
        items = new Item[10];
        this.width = width;
        this.height = height;

        visibleRows = (this.height + rowGap) / (this.rowHeight + rowGap);
    }

	public final void addItems(int id, String[] strings)
	{
		// The item array grows by 10 whenever it is full.
		if (size == items.length)
		{
			Item[] newItems = new Item[items.length + 10];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}

		// strings and widths must each hold at least columnCount entries; columns are filled from
		// last to first.
		int[] indices = new int[columnCount];
		for (int k = columnCount - 1; k >= 0; --k) {
			int currentIdx;
			String text = strings[k];
			int maxWidth = widths[k];
			if (scrollOffsets != null) {
				// reuse a free slot in the shared text cache, or grow it
				currentIdx = -1;
				// A null slot anywhere in the cache is reused; otherwise all three arrays grow by
				// 10 and the first new slot is used, e.g. a full length of 10 grows to 20 and slot
				// 10 is used.
				int i = texts.length - 1;
				while (i >= 0) {
					if (texts[i] == null) {
						currentIdx = i;
						break;
					} 
					i--;
				}
				if (currentIdx == -1) {
					String[] strs = new String[(currentIdx = texts.length) + 10];
					System.arraycopy(texts, 0, strs, 0, currentIdx);
					texts = strs;

					int[] grown = new int[currentIdx + 10];
					System.arraycopy(truncLengths, 0, grown, 0, currentIdx);
					truncLengths = grown;

					grown = new int[currentIdx + 10];
					System.arraycopy(scrollOffsets, 0, grown, 0, currentIdx);
					scrollOffsets = grown;
				}
			} else {
				// The first call allocates the shared cache with 10 slots.
				texts = new String[10];
				truncLengths = new int[10];
				scrollOffsets = new int[10];
				currentIdx = 0;
			}
			texts[currentIdx] = text;
			scrollOffsets[currentIdx] = 0;
			if (font.stringWidth(texts[currentIdx]) > maxWidth) {
				// binary search for the longest prefix that fits with "..."
				int i = 1;
				int j = texts[currentIdx].length() - 1;
				truncLengths[currentIdx] = j + i >> 1;

				int strWidth = font.stringWidth(texts[currentIdx].substring(0, truncLengths[currentIdx]).concat("..."));
				while (strWidth != maxWidth) {
					if (strWidth > maxWidth) {
						if (j == truncLengths[currentIdx]) {
							break;
						}
						j = truncLengths[currentIdx];
					} else {
						if (i == truncLengths[currentIdx]) {
							break;
						}
						i = truncLengths[currentIdx];
					}
					truncLengths[currentIdx] = j + i >> 1;
					strWidth = font.stringWidth(texts[currentIdx].substring(0, truncLengths[currentIdx]).concat("..."));
				}
			} else {
				// 0 marks a text that is drawn whole and can be aligned.
				truncLengths[currentIdx] = 0;
			}

			indices[k] = currentIdx;
		}

		items[this.size++] = new Item(this, id, indices);

		// Follows new rows: if the cursor was on the last row before this add and rows now run
		// past the window, the window scrolls, e.g. visibleRows 5, size 7, index 5 and top 1 move
		// top to 2.
		if (this.index == size - 2 && this.top + visibleRows < size)
			this.top++;
	}

	/**
	 * direction uses KeyMapper's action codes 2 and 8; moving up pulls top back once index reaches
	 * the top row, and moving down advances top once index reaches the second-to-last visible row,
	 * e.g. visibleRows 5, top 0 and index moving to 4 give top 1 when size is above 5.
	 */
	public final void moveCursor(int direction)
	{
		if(direction == 2)
		{
			if(index > 0)
			{
				index = index - 1;
				if(top > 0 && index <= top)
					top = top - 1;
			}
		}
		else
		if(direction == 8 && index < size - 1)
		{
			index = index + 1;
			if(top + visibleRows < size && index >= top + visibleRows - 1)
				top = top + 1;
		}
	}

	/**
	 * index is a slot in the shared cache, not a row number; right (8) or centre (1) alignment
	 * applies only to texts that fit, and truncated or scrolling text is always drawn TOP|LEFT
	 * (20).
	 */
	public static void drawItem(Graphics graphics, int index, int x, int y, int width, int height, int anchor, boolean selected)
	{
		graphics.setFont(font);
		graphics.setClip(x, y, width, height);
		boolean truncated = false;
		if(truncLengths[index] == 0)
		{
			truncated = false;
			if((anchor & 8) == 8)
			{
				x = x + width;
				anchor = 24;
			} else
			if((anchor & 1) == 1)
			{
				x = x + (width >> 1);
				anchor = 17;
			}
		} else
		{
			truncated = true;
		}
		if(!selected)
		{
			// Resetting the offset makes the marquee restart from the left when the item is
			// selected again.
			scrollOffsets[index] = 0;
			if(truncated)
				graphics.drawString(texts[index].substring(0, truncLengths[index]).concat("..."), x, y, 20);
			else
				graphics.drawString(texts[index], x, y, anchor);
		} else
		if(truncated)
		{
			// scroll the full text as a marquee
			int textWidth = font.stringWidth((new StringBuffer(String.valueOf(texts[index]))).append("           ").toString());
			// Scrolls 2 pixels left per draw and wraps to 0 once the whole padded text has passed.
			scrollOffsets[index] = scrollOffsets[index] - 2;
			if(textWidth + scrollOffsets[index] <= 0)
				scrollOffsets[index] = 0;
			graphics.drawString((new StringBuffer(String.valueOf(texts[index]))).append("           ").toString(), x + scrollOffsets[index], y, 20);
			// A second copy follows the first to fill the gap, so the text loops without a blank
			// stretch.
			if(textWidth + scrollOffsets[index] < width)
				graphics.drawString(texts[index], x + scrollOffsets[index] + textWidth, y, 20);
		} else
		{
			graphics.drawString(texts[index], x, y, anchor);
		}
	}

	/**
	 * Static accessor so that Item can read a list's column count.
	 */
	static int getColumnCount(TextList list)
	{
		return list.columnCount;
	}

}
