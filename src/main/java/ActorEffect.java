/*
 * Shows one short-lived effect for a GameMap: a floating number or text over a map object (state
 * 1), or a one-shot animation played through the map's AnimateManager at a fixed point (state 2).
 * State 0 means idle. A caller arms the effect with setNumber, setText or setAction, then calls
 * update once per frame before draw. update moves a floating label upward and counts its frames
 * down, or advances the animation tick, and sets state back to 0 when the effect ends. For state
 * 1, slot indexes host.objects, so that object must still exist for as long as the label is drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class ActorEffect {
    private GameMap host;
    /**
     * 0 is idle, 1 is a floating number or text, and 2 is an animation.
     */
    public byte state;
    private byte totalFrames;
    private int number;
    private int digitCount;
    public int kind;
    public int posX;
    public int posY;
    private byte framesLeft;
    private short slot;
    /**
     * Kinds 0 and 1 choose between two digit image sets, and kind 2 draws text; any other kind
     * with state 1 counts frames but draws nothing.
     */
    private static byte MODE_NUMBER_Q = 0;
    private static byte MODE_NUMBER_R = 1;
    public static byte MODE_TEXT = 2;
    private AnimateManager manager;
    private int typeIndex;
    private int action;
    private short tick;
    private int frameCount;
    private short currentFrame;
    private String text;
    public int actionId;

    public ActorEffect(GameMap host) {
        this.host = host;
        this.state = 0;
        this.manager = host.renderer;
        this.actionId = -1;
    }

    /**
     * posY starts at 0 and acts as an offset from the object's label position, not as a screen
     * coordinate; digitCount is later used to centre the digits.
     */
    public final void setNumber(int slot, int number, int kind) {
        this.state = 1;
        this.slot = (short)slot;
        this.kind = kind;
        this.posY = 0;
        if (kind == MODE_NUMBER_Q || kind == MODE_NUMBER_R) {
            this.number = number;
            this.totalFrames = 6;
            this.digitCount = 1;
            // Counts decimal digits, e.g. 345 becomes 34 and then 3, giving 3; a value of 0 or a
            // negative number keeps a count of 1.
            while (number / 10 > 0) {
                number /= 10;
                ++this.digitCount;
            }
        } else {
            this.totalFrames = 6;
        }
        this.framesLeft = this.totalFrames;
    }

    /**
     * For MODE_TEXT, posX and posY become absolute map coordinates taken from the object, 24
     * pixels above it, so the text stays put if the object moves.
     */
    public final void setText(int slot, String text, int kind) {
        this.state = 1;
        this.slot = (short)slot;
        this.kind = kind;
        this.posY = 10;
        if (kind == MODE_TEXT) {
            this.posX = this.host.objects[slot].posX;
            this.posY = this.host.objects[slot].posY - 24;
            this.text = text;
            this.totalFrames = 14;
            this.digitCount = 1;
        } else {
            this.totalFrames = 6;
        }
        this.framesLeft = this.totalFrames;
    }

    /**
     * Resolves the type index, action index and frame count once here, so update and draw only use
     * these indexes; tick starts at -1 so that the first update shows tick 0.
     */
    public final void setAction(short kind, int actionId, int x, int y) {
        this.state = 2;
        this.kind = kind;
        this.slot = -1;
        this.typeIndex = this.manager.findTypeIndex(kind);
        this.action = this.manager.findActionIndex(this.typeIndex, actionId);
        this.frameCount = this.manager.getFrameCount(this.typeIndex, this.action);
        this.tick = -1;
        this.currentFrame = 0;
        this.posX = x;
        this.posY = y;
        this.actionId = actionId;
    }

    public final void update() {
        if (this.state == 1) {
            if (this.framesLeft == 0) {
                this.state = 0;
                return;
            }
            if (this.kind == MODE_TEXT) {
                // Text rises 3 pixels per update, 42 pixels over its 14 frames.
                this.posY -= 3;
            } else {
                // The rise halves on each update: with 6 frames the shifts are 0 to 5, moving 16,
                // 8, 4, 2, 1 and 0 pixels, 31 in total; the seventh update sets state to 0.
                this.posY -= 16 >> this.totalFrames - this.framesLeft;
            }
            --this.framesLeft;
        } else if (this.state == 2) {
            this.tick = (short)(this.tick + 1);
            this.currentFrame = this.manager.findFrame(this.typeIndex, this.action, this.tick);
            // Ends once the last frame is reached; kind 98 while ultimateStage is 4 never ends
            // here, and because findFrame caps at the last frame it holds on that frame.
            if (this.currentFrame >= this.frameCount - 1 && (this.kind != 98 || GameScreen.ultimateStage != 4)) {
                this.tick = 0;
                this.currentFrame = 0;
                this.state = 0;
            }
        }
    }

    public final void draw(Graphics graphics, int offsetX, int offsetY) {
        if (this.state == 1) {
            if (this.kind == MODE_NUMBER_Q || this.kind == MODE_NUMBER_R) {
                // If the digit image is not loaded, the number is drawn in red with the current
                // font, anchored HCENTER|BOTTOM (1|32).
                if (ImageCache.images[GameScreen.numberOneId] == null) {
                    graphics.setClip(0, 0, 320, 240);
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer(String.valueOf(this.number)).toString(), this.host.objects[this.slot].posX - offsetX, this.host.objects[this.slot].posY - offsetY - this.host.objects[this.slot].labelHeight - 2 + this.posY, 33);
                    return;
                }
                // Negative numbers are not drawn from the digit images.
                if (this.number >= 0) {
                    if (this.kind == MODE_NUMBER_Q) {
                        // The image is read as ten equal digit cells, so one cell is width/10; the
                        // run is shifted left by half of digitCount cells, e.g. width 80 and 3
                        // digits shifts it by 12.
                        DrawUtil.drawImageNumber(graphics, GameScreen.numberOneId, this.number, this.host.objects[this.slot].posX - offsetX - (ImageCache.images[GameScreen.numberOneId].getWidth() / 10 * this.digitCount >> 1), this.host.objects[this.slot].posY - offsetY - this.host.objects[this.slot].labelHeight - 2 + this.posY, ImageCache.images[GameScreen.numberOneId].getWidth() / 10, 1, 0, this.digitCount);
                    } else {
                        DrawUtil.drawImageNumber(graphics, GameScreen.damageDigitsImage, this.number, this.host.objects[this.slot].posX - offsetX - (ImageCache.images[GameScreen.damageDigitsImage].getWidth() / 10 * this.digitCount >> 1), this.host.objects[this.slot].posY - offsetY - this.host.objects[this.slot].labelHeight - 2 + this.posY, ImageCache.images[GameScreen.damageDigitsImage].getWidth() / 10, 1, 0, this.digitCount);
                    }
                }
            } else if (this.kind == MODE_TEXT) {
                graphics.setClip(0, 0, 320, 240);
                // Anchor 17 is HCENTER|TOP, so posX is the centre of the text.
                DrawUtil.drawOutlinedText(graphics, this.text, this.posX - offsetX, this.posY - offsetY, 17, 16777215, 0);
            }
        } else if (this.state == 2) {
            this.manager.drawFrame(graphics, this.posX - offsetX, this.posY - offsetY, this.typeIndex, this.action, this.currentFrame);
        }
    }
}
