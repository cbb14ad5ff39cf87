/*
 * Static drawing and utility helpers for a fixed 320x240 MIDP canvas: random numbers, big-endian
 * int/byte conversion, rectangle overlap, outlined text, and digit strips and nine-slice panels
 * cut from images in ImageCache.images. The image helpers draw one glyph or tile at a time by
 * setting a clip window and offsetting the whole image so only the wanted cell shows.
 * drawImageNumber leaves that small clip in place afterwards, while drawFade, drawTiledPanel and
 * drawProgressBar reset the clip to the full screen. drawDamageNumber animates through
 * drawImageNumber, using a tick count the caller passes in each frame.
 */
import javax.microedition.lcdui.Graphics;

public final class DrawUtil
{
    /**
     * Returns a value from 0 to |maxValue| - 1: the remainder of nextInt() lies strictly between
     * -maxValue and maxValue, and abs folds it to non-negative. A zero bound returns 0 instead of
     * dividing by zero. GameClock.random is shared, so every call advances its sequence.
     */
    public static int randomBelow(int maxValue)
    {
        if (maxValue == 0)
            return 0;
        else
            return Math.abs(GameClock.random.nextInt() % maxValue);
    }

    /**
     * Big-endian, so byte 0 holds the highest 8 bits; for example 258 gives {0, 0, 1, 2}. The cast
     * keeps only the low 8 bits of each shifted value.
     */
    public static byte[] intToBytes(int n)
    {
        byte b[] = new byte[4];
        for (int i = 0; i < 4; i++)
            b[i] = (byte)(n >>> (3 - i) * 8);

        return b;
    }

    /**
     * Inverse of intToBytes; it needs at least 4 elements. Byte 0 is shifted by 24, so its sign
     * becomes the int's sign. Bytes 1..3 are made unsigned first, so {0, 0, 1, -1} gives 256 + 255
     * = 511 rather than a sign-extended negative.
     */
    public static int bytesToInt(byte b[])
    {
        int i = b[0] << 24;
        for (int j = 1; j < 4; j++)
            i |= ((b[j] + 256) % 256 & 255) << (3 - j) * 8;

        return i;
    }

    /**
     * Rectangles are {x, y, width, height}. Each axis compares twice the centre distance,
     * 2*(x1-x2) + w1 - w2, against the sum of the sizes, which avoids halving. Example {0,0,10,10}
     * against {8,0,10,10}: |-16| = 16 < 20, so they overlap. With x2 = 10 the test becomes 20 <
     * 20, so touching edges do not count. Returns 1 or 0, and a null rectangle gives 0.
     */
    public static byte collides(int rect1[], int rect2[])
    {
        if (rect1 == null || rect2 == null)
            return 0;
        return (byte)(Math.abs((rect1[0] - rect2[0] << 1) + rect1[2] - rect2[2]) < rect1[2] + rect2[2] && Math.abs((rect1[1] - rect2[1] << 1) + rect1[3] - rect2[3]) < rect1[3] + rect2[3] ? 1 : 0);
    }

    /**
     * The outline is four copies offset one pixel in each direction. They are drawn before the
     * text so the centred copy ends up on top.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int anchorPoint, int textColor, int outlineColor)
    {
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchorPoint);
        g.drawString(s, x + 1, y, anchorPoint);
        g.drawString(s, x, y - 1, anchorPoint);
        g.drawString(s, x, y + 1, anchorPoint);
        g.setColor(textColor);
        g.drawString(s, x, y, anchorPoint);
    }

    /**
     * Fans lines in shadowColor from the fixed point (x1, y1) to each point of the vertical run at
     * x2 from y2+1 to y2+height-2. It then outlines the same triangle with the line to (x2, y2),
     * the line to (x2, y2 + height) and the vertical edge at x2. With height 2 or less the fill
     * loop draws nothing.
     */
    public static void drawShadedRect(Graphics g, int x1, int y1, int x2, int y2, int height, int shadowColor, int outlineColor)
    {
        g.setColor(shadowColor);
        for (int i = 1; i < height - 1; i++)
            g.drawLine(x1, y1, x2, y2 + i);

        g.setColor(outlineColor);
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1, y1, x2, y2 + height);
        g.drawLine(x2, y2, x2, y2 + height);
    }

    /**
     * Digit i starts its bounce once tick passes i and reads offsets[tick - i], so each digit lags
     * the previous one by one tick, and indexes past the table fall back to 0. Only the first
     * min(tick, digitCount) digits appear. Example: value 57 at tick 3 draws 5 at y - 24 and 7 at
     * y - 10. From tick digitCount + 12 onward the whole number is drawn flat at y. The image must
     * hold glyphs 0-9 side by side, hence width / 10.
     */
    public static void drawDamageNumber(Graphics g, int imageId, int value, int x, int y, int tick)
    {
        // vertical offsets of the bouncing digits
        int offsets[] = new int[] {
            0, -4, -10, -24, -28, -32, -34, -35, -32, -28, 
            -18, -8
        };
        int drawX = x;
        int digitCount = (new StringBuffer()).append(value).toString().length();
        int digitWidth = ImageCache.images[imageId].getWidth() / 10;
        if (tick >= digitCount + offsets.length)
        {
            drawImageNumber(g, imageId, value, x, y, digitWidth, 0, -1, 20);
            return;
        }
        for (int i = 0; i < (tick >= digitCount ? digitCount : tick); i++)
        {
            char digits[] = (new StringBuffer()).append(value).toString().toCharArray();
            int digit = Integer.parseInt((new StringBuffer()).append(digits[i]).toString());
            int digitY = y + offsets[tick - i >= offsets.length ? 0 : tick - i];
            drawImageNumber(g, imageId, digit, drawX, digitY, digitWidth, 0, -1, 20);
            drawX += digitWidth;
        }

    }

    /**
     * Draws value from a 0-9 glyph strip, working right to left from the last digit. A digitCount
     * above 1 fixes the number of digits: leading zeros are drawn and higher digits dropped, so
     * 1234 with 3 shows 234. Otherwise the count comes from value itself. anchor uses the Graphics
     * bits RIGHT (8), HCENTER (1), BOTTOM (32) and VCENTER (2) to shift x and y from the given
     * point, while the glyphs are always drawn TOP|LEFT.
     */
    public static void drawImageNumber(Graphics g, int imageId, int value, int x, int y, int digitWidth, int spacing, int digitCount, int anchor)
    {
        int height = ImageCache.images[imageId].getHeight();
        int remaining = value;
        int totalWidth;
        if (digitCount > 1)
            totalWidth = digitCount * (digitWidth + spacing) - spacing;
        else
        if (value == 0)
            totalWidth = digitWidth;
        else
        {
            // Adds one step per decimal digit. Example: 305 with digitWidth 8 and spacing 1 loops
            // three times to reach 27, and removing the trailing spacing gives 26.
            for (totalWidth = 0; remaining > 0; totalWidth += digitWidth + spacing)
                remaining /= 10;

            totalWidth -= spacing;
        }
        if ((anchor & 8) == 8)
            x -= totalWidth;
        else
        if ((anchor & 1) == 1)
            x -= totalWidth >> 1;
        if ((anchor & 0x20) == 32)
            y -= height;
        else
        if ((anchor & 2) == 2)
            y -= height >> 1;
        // Zero yields no digits for the loops below, so glyph 0 is drawn alone; putting the
        // strip's left edge at x already shows the 0 cell.
        if (digitCount < 2 && value == 0)
        {
            g.setClip(x, y, digitWidth, height);
            g.drawImage(ImageCache.images[imageId], x, y, 20);
        } else
        {
            // Starts at the rightmost cell. Each glyph is cut out by a one-digit clip, with the
            // strip shifted left by digit * digitWidth so that digit's cell falls inside the clip.
            int drawX = (x + totalWidth) - digitWidth;
            if (digitCount > 1)
            {
                while (digitCount > 0) 
                {
                    g.setClip(drawX, y, digitWidth, height);
                    g.drawImage(ImageCache.images[imageId], drawX - value % 10 * digitWidth, y, 20);
                    drawX -= digitWidth + spacing;
                    value /= 10;
                    digitCount--;
                }
            } else
            {
                while (value > 0) 
                {
                    g.setClip(drawX, y, digitWidth, height);
                    g.drawImage(ImageCache.images[imageId], drawX - value % 10 * digitWidth, y, 20);
                    drawX -= digitWidth + spacing;
                    value /= 10;
                }
            }
        }
    }

    /**
     * Always covers the full 320x240 screen, which is 76800 pixels. Intensity 1..7 blends rgb with
     * alpha 36 * (8 - intensity), running from 252 at 1 down to 36 at 7. Intensity 0 fills the
     * screen opaque. A negative intensity uses alpha 36 * -intensity, so -3 gives 108. Intensity 8
     * and above draws nothing.
     */
    public static void drawFade(Graphics g, int x, int y, int width, int height, int rgb, int intensity)
    {
        g.setClip(0, 0, 320, 240);
        int pixels[] = new int[76800];
        if (intensity > 0 && intensity < 8)
        {
            for (int j = pixels.length - 1; j >= 0; j--)
                pixels[j] = 36 * (8 - intensity) << 24 | rgb;

            g.drawRGB(pixels, 0, 320, 0, 0, 320, 240, true);
            return;
        }
        if (intensity == 0)
        {
            g.setColor(rgb);
            g.fillRect(0, 0, 320, 240);
            return;
        }
        if (intensity < 0)
        {
            for (int k = pixels.length - 1; k >= 0; k--)
                pixels[k] = 36 * -intensity << 24 | rgb;

            g.drawRGB(pixels, 0, 320, 0, 0, 320, 240, true);
        }
    }

    /**
     * Draws a nine-slice frame from an image cut into a 3x3 grid of equal tiles. A background of 0
     * or more fills the interior, inset 4 pixels, with that colour; -100 leaves the interior
     * untouched; any other negative value repeats the centre tile. Each tile is shown by clipping
     * to its cell and anchoring the whole image so the wanted row and column fall inside: TOP|LEFT
     * (20) near the top-left, and BOTTOM|LEFT (36), TOP|RIGHT (24) and BOTTOM|RIGHT (40) at the
     * far edges.
     */
    public static void drawTiledPanel(Graphics g, int imageId, int x, int y, int width, int height, int background)
    {
        int tileWidth = ImageCache.images[imageId].getWidth() / 3;
        int tileHeight = ImageCache.images[imageId].getHeight() / 3;
        if (background >= 0)
        {
            g.setClip(x + 4, y + 4, width - 8, height - 8);
            g.setColor(background);
            g.fillRect(x + 4, y + 4, width - 8, height - 8);
        } else
        if (background != -100)
        {
            for (int i = tileWidth; i < width - tileWidth; i += tileWidth)
            {
                for (int k = tileHeight; k < height - tileHeight; k += tileHeight)
                {
                    g.setClip(x + i, y + k, tileWidth, tileHeight);
                    g.drawImage(ImageCache.images[imageId], (x + i) - tileWidth, (y + k) - tileHeight, 20);
                }

            }

        }
        // Edges step by whole tiles, so the last one can run into a corner cell when the span is
        // not a multiple of the tile size. The corners are drawn afterwards and cover that
        // overrun.
        for (int j = tileWidth; j < width - tileWidth; j += tileWidth)
        {
            g.setClip(x + j, y, tileWidth, tileHeight);
            g.drawImage(ImageCache.images[imageId], (x + j) - tileWidth, y, 20);
            g.setClip(x + j, y + height - tileHeight, tileWidth, tileHeight);
            g.drawImage(ImageCache.images[imageId], (x + j) - tileWidth, y + height, 36);
        }

        for (int l = tileHeight; l < height - tileHeight; l += tileHeight)
        {
            g.setClip(x, y + l, tileWidth, tileHeight);
            g.drawImage(ImageCache.images[imageId], x, (y + l) - tileHeight, 20);
            g.setClip((x + width) - tileWidth, y + l, tileWidth, tileHeight);
            g.drawImage(ImageCache.images[imageId], x + width, (y + l) - tileHeight, 24);
        }

        g.setClip(x, y, tileWidth, tileHeight);
        g.drawImage(ImageCache.images[imageId], x, y, 20);
        g.setClip((x + width) - tileWidth, y, tileWidth, tileHeight);
        g.drawImage(ImageCache.images[imageId], x + width, y, 24);
        g.setClip(x, (y + height) - tileHeight, tileWidth, tileHeight);
        g.drawImage(ImageCache.images[imageId], x, y + height, 36);
        g.setClip((x + width) - tileWidth, (y + height) - tileHeight, tileWidth, tileHeight);
        g.drawImage(ImageCache.images[imageId], x + width, y + height, 40);
        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, 320, 240);
    }

    /**
     * A nonpositive maxValue returns before the division. The fill is (width - 4) * value /
     * maxValue wide inside a 2-pixel border; for example width 104, value 30 and maxValue 60 give
     * 50.
     */
    public static void drawProgressBar(Graphics g, int x, int y, int width, int height, int extent, int borderColor, int fillColor, int value, int maxValue)
    {
        // Resets the clip first, because the image helpers can leave a small clip set.
        g.setClip(0, 0, 320, 240);
        if (maxValue <= 0)
            return;
        g.setColor(0);
        g.fillRoundRect(x, y, width, height, 2, 2);
        g.setColor(borderColor);
        g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);
        g.setColor(fillColor);
        g.fillRoundRect(x + 2, y + 2, ((width - 4) * value) / maxValue, height - 4, 2, 2);
    }

}
