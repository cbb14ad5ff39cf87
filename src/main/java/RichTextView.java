/*
 * Turns marked-up text into plain characters with a per-character color index, wraps them into
 * lines, and draws them either whole or one page at a time. setText, setField and clear rerun
 * parse, which ends by calling layout. setFont and setSize rerun only layout, because wrapping
 * depends on the font and width but parsing does not. The draw methods read the chars, charColors,
 * lineStart and lineEnd arrays that these two steps rebuild.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 富文本框：解析标记并按字换行、分页绘制。
 * 标记：%n% 换行；%cN% 切换到高亮颜色 N，%c% 恢复默认颜色；%sN% 插入参数 N（setField 设置）。
 * 其它以 % 开头的内容按原样显示。
 */
public class RichTextView {
    private Font font;
    private int textColor;		// 默认文字颜色
    private int[] colors;		// 高亮颜色，%cN% 使用
    private String[] fields;		// 参数，%sN% 使用；setText 后仍保留
    private String source;		// 当前未解析的文本
    private int width;			// 框宽度（换行宽度）
    private int height;			// 框高度（每页高度）
    private char[] chars;		// 解析后的文字，'\n' 为换行
    /**
     * Can be longer than charCount because parse hands over its growable buffer; entries past
     * charCount are never read.
     */
    private int[] charColors;		// 每个字的颜色下标，-1 为默认颜色
    private int charCount;
    /**
     * Line i covers chars from lineStart[i] up to but not including lineEnd[i]; a line ended by
     * '\n' leaves the newline out.
     */
    private int[] lineStart;		// 每行的起止下标
    private int[] lineEnd;
    private int lineCount;

    public RichTextView() {
	font = Font.getDefaultFont();
	colors = new int[10];
	fields = new String[10];
	source = "";
	chars = new char[0];
	charColors = new int[0];
	lineStart = new int[0];
	lineEnd = new int[0];
    }

    public void setTextColor(int rgb) {
	textColor = rgb;
    }

    public void setColor(int idx, int rgb) {
	// Grows the array to exactly idx + 1 entries; slots that were never set stay 0.
	if (idx >= colors.length) {
	    int[] grown = new int[idx + 1];
	    System.arraycopy(colors, 0, grown, 0, colors.length);
	    colors = grown;
	}
	colors[idx] = rgb;
    }

    public void setFont(Font f) {
	font = f;
	layout();
    }

    public void setSize(int w, int h) {
	width = w;
	height = h;
	layout();
    }

    public void setText(String s) {
	source = s == null ? "" : s;
	parse();
    }

    public void clear() {
	source = "";
	parse();
    }

    public void setField(int i, String v) {
	if (i >= fields.length) {
	    String[] grown = new String[i + 1];
	    System.arraycopy(fields, 0, grown, 0, fields.length);
	    fields = grown;
	}
	fields[i] = v;
	// Field values are copied into chars during parsing, so the text must be reparsed for a new
	// value to show.
	parse();
    }

    public int getPageCount() {
	int per = linesPerPage();
	// Ceiling division, e.g. 7 lines at 3 per page gives (7 + 2) / 3 = 3 pages.
	int pages = (lineCount + per - 1) / per;
	return pages < 1 ? 1 : pages;
    }

    public int getContentHeight() {
	return lineCount * font.getHeight();
    }

    public int length() {
	int n = 0;
	for (int i = 0; i < charCount; i++) {
	    if (chars[i] != '\n') {
		n++;
	    }
	}
	return n;
    }

    /** 从 y 开始左对齐绘制全部文字；裁剪与滚动由调用者负责。 */
    public void draw(Graphics g, int x, int y) {
	int lh = font.getHeight();
	g.setFont(font);
	for (int i = 0; i < lineCount; i++) {
	    drawLine(g, i, x, y + i * lh);
	}
    }

    /**
     * 绘制第 page 页，框的左上角在 (x, y)；anchor 决定行在框内的对齐
     * （HCENTER/RIGHT 水平，VCENTER/BOTTOM 垂直，默认左上）；clip 为 true 时只画在框内。
     */
    public void draw(Graphics g, int x, int y, int anchor, int page, boolean clip) {
	int lh = font.getHeight();
	int per = linesPerPage();
	int first = page * per;
	int last = Math.min(first + per, lineCount);
	// A negative page or one past the last page draws nothing.
	if (first < 0 || first >= last) {
	    return;
	}
	int cx = g.getClipX();
	int cy = g.getClipY();
	int cw = g.getClipWidth();
	int ch = g.getClipHeight();
	if (clip) {
	    // clipRect intersects with the caller's clip, which was saved above and is restored at the
	    // end.
	    g.clipRect(x, y, width, height);
	}
	g.setFont(font);
	int top = y;
	if ((anchor & Graphics.VCENTER) != 0) {
	    // For example, height 60 with 3 lines of 12 pixels puts the first line at y + (60 - 36) /
	    // 2 = y + 12.
	    top = y + (height - (last - first) * lh) / 2;
	} else if ((anchor & Graphics.BOTTOM) != 0) {
	    top = y + height - (last - first) * lh;
	}
	for (int i = first; i < last; i++) {
	    int lx = x;
	    int lw = font.charsWidth(chars, lineStart[i], lineEnd[i] - lineStart[i]);
	    if ((anchor & Graphics.HCENTER) != 0) {
		lx = x + (width - lw) / 2;
	    } else if ((anchor & Graphics.RIGHT) != 0) {
		lx = x + width - lw;
	    }
	    drawLine(g, i, lx, top + (i - first) * lh);
	}
	if (clip) {
	    g.setClip(cx, cy, cw, ch);
	}
    }

    private void drawLine(Graphics g, int line, int x, int y) {
	int s = lineStart[line];
	int end = lineEnd[line];
	// Splits the line into runs of equal color index and draws each run with a single drawChars
	// call, advancing x by the run's width.
	while (s < end) {
	    int e = s + 1;
	    while (e < end && charColors[e] == charColors[s]) {
		e++;
	    }
	    int c = charColors[s];
	    // Index -1 (the default) or one beyond colors falls back to textColor.
	    g.setColor(c < 0 || c >= colors.length ? textColor : colors[c]);
	    g.drawChars(chars, s, e - s, x, y, Graphics.LEFT | Graphics.TOP);
	    x += font.charsWidth(chars, s, e - s);
	    s = e;
	}
    }

    private int linesPerPage() {
	int per = height / font.getHeight();
	// A box shorter than one line still shows 1 line per page; a height of 0 or less puts every
	// line on a single page.
	return per < 1 ? (height <= 0 ? Math.max(lineCount, 1) : 1) : per;
    }

    /** 解析标记与参数，得到纯文字和每个字的颜色，然后换行。 */
    private void parse() {
	StringBuffer text = new StringBuffer();
	int[] cols = new int[source.length() + 16];
	int color = -1;
	int i = 0;
	int n = source.length();
	while (i < n) {
	    char c = source.charAt(i);
	    if (c == '%') {
		int close = source.indexOf('%', i + 1);
		// A '%' with no later '%' is kept as a literal character.
		if (close > i) {
		    String tag = source.substring(i + 1, close);
		    String value = null;
		    boolean known = true;
		    if (tag.equals("n")) {
			value = "\n";
		    } else if (tag.equals("c")) {
			color = -1;
		    } else if (tag.length() > 1 && (tag.charAt(0) == 'c' || tag.charAt(0) == 's')
			    && isDigits(tag, 1)) {
			int k = Integer.parseInt(tag.substring(1));
			if (tag.charAt(0) == 'c') {
			    color = k;
			} else {
			    // Field text is inserted as is, without scanning it for tags, and takes the
			    // current color; an unset field inserts nothing.
			    value = k < fields.length && fields[k] != null ? fields[k] : "";
			}
		    } else {
			// For an unknown tag only the '%' is emitted and scanning resumes at the next
			// character, so its closing '%' can open a following tag: "%x%n%" shows "%x" and then
			// a line break.
			known = false;
		    }
		    if (known) {
			if (value != null) {
			    for (int j = 0; j < value.length(); j++) {
				if (text.length() >= cols.length) {
				    cols = grow(cols);
				}
				cols[text.length()] = color;
				text.append(value.charAt(j));
			    }
			}
			i = close + 1;
			continue;
		    }
		}
	    }
	    if (text.length() >= cols.length) {
		cols = grow(cols);
	    }
	    cols[text.length()] = color;
	    text.append(c);
	    i++;
	}
	charCount = text.length();
	chars = new char[charCount];
	text.getChars(0, charCount, chars, 0);
	charColors = cols;
	layout();
    }

    /** 按字换行：'\n' 处或下一个字超出宽度时换行。 */
    private void layout() {
	// Every line holds at least one character or ends at a '\n', so lineCount cannot exceed
	// charCount; the extra slot covers empty text.
	lineStart = new int[charCount + 1];
	lineEnd = new int[charCount + 1];
	lineCount = 0;
	int start = 0;
	int lineW = 0;
	for (int i = 0; i < charCount; i++) {
	    char c = chars[i];
	    if (c == '\n') {
		lineStart[lineCount] = start;
		lineEnd[lineCount++] = i;
		start = i + 1;
		lineW = 0;
		continue;
	    }
	    int cw = font.charWidth(c);
	    // With a width of 20 and characters 8 pixels wide, the third character would reach 24, so
	    // it starts a new line; i > start keeps at least one character on a line even if it is
	    // wider than the box.
	    if (width > 0 && i > start && lineW + cw > width) {
		lineStart[lineCount] = start;
		lineEnd[lineCount++] = i;
		start = i;
		lineW = 0;
	    }
	    lineW += cw;
	}
	// A trailing '\n' therefore does not add an empty final line.
	if (start < charCount) {
	    lineStart[lineCount] = start;
	    lineEnd[lineCount++] = charCount;
	}
    }

    private static boolean isDigits(String s, int from) {
	for (int i = from; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c < '0' || c > '9') {
		return false;
	    }
	}
	return true;
    }

    private static int[] grow(int[] a) {
	int[] grown = new int[a.length * 2 + 16];
	System.arraycopy(a, 0, grown, 0, a.length);
	return grown;
    }
}
