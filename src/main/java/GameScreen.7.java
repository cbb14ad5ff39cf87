import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    private GameClock game;
    GameMap world;

    public static short[] slotValues = new short[4];
    public static byte mode = 0;
    public static short ammo = 0;
    public static byte facing = 0;
    public static short tick = 0;
    public static byte comboCount2 = 0;
    public static byte[] charges = new byte[10];

    public static byte[] buffer = new byte[16];

    public static int baseY = 0;
    private static boolean allClear = false;
    public static byte damage;

    public static int[] handles = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    public static short attackChance;
    private static byte flags;
    public static short subStep;

    private byte fallTimer;
    private int lastIndex;

    private short[][] buttonRects;
    private short[][] highlightRects;

    private void drawPanel(Graphics g) {
        // Draw the HUD background
        GameClock.drawHud(g, 0, 0xF0);

        // Title Image
        int titleX = 160 - ImageCache.images[GameClock.titleImageId].getWidth() / 2;
        g.setClip(titleX, 14, ImageCache.images[GameClock.titleImageId].getWidth(),
                ImageCache.images[GameClock.titleImageId].getHeight() / 2);
        g.drawImage(ImageCache.images[GameClock.titleImageId], titleX, 14, Graphics.TOP | Graphics.LEFT);

        // Status Panel Image
        g.setClip(121, 22, 78, 18);
        g.drawImage(ImageCache.images[GameClock.panelImageId], 43, -32, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 320, 240);

        // Draw Buttons
        for (int i = 0; i < buttonRects.length; i++) {
            g.setColor(0);
            g.fillRect(buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3]);

            if (comboCount2 == i) {
                g.setColor(0x8DFF76); // Selected
            } else if (charges[i] > 9) {
                g.setColor(0xFFD654);
            } else {
                g.setColor(0x794B2A);
            }

            g.fillRect(buttonRects[i][0] + 2, buttonRects[i][1] + 2, buttonRects[i][2] - 4, buttonRects[i][3] - 4);
        }

        if (highlightRects != null) {
            for (int i = 0; i < highlightRects.length; i++) {
                g.setColor(0xFFD654);
                g.fillRect(highlightRects[i][0], highlightRects[i][1], highlightRects[i][2], highlightRects[i][3]);
            }
        }

        // Draw Legend Colors
        int[] legendColors = {0x8DFF76, 0xFFD654, 0x794B2A};
        int labelX = 12;

        for (int i = 0; i < 3; i++) {
            g.setColor(legendColors[i]);
            g.fillRect(labelX, 0xD2, 10, 10);
            g.setColor(0xFFFFFF);

            // Vertically centre the label on the colour swatch
            g.drawString(GameText.questStatusLabels[i], labelX + 12, (215 - (GameClock.font.getHeight() / 2)), Graphics.TOP | Graphics.LEFT);

            labelX += 12 + GameClock.font.stringWidth(GameText.questStatusLabels[i]) + 5;
        }

        GameClock.drawHud(g, 0, 267, 0xF0, (byte) 2, false);
    }

    private void resetGame() {
        game.level = 0;

        release();
        for (int i = 0; i < GameClock.slots.length; i++) {
            if (GameClock.slots[i] != null) {
                GameClock.slots[i] = null;
            }
        }

        GameClock.paused = false;
        GameClock.fadeOffset = -6;
    }

    private void startLevel() {
        for (int i = 0; i < handles.length; i++) {
            ImageCache.releaseImageAt(handles[i]);
            handles[i] = -1;
        }

        short level = attackChance;
        switch (level) {
            case -2:
                flags = 2;
                subStep = 0;
                break;
            case 4:
                flags = 0;
                subStep = 0;
                this.lastIndex = 0;
                this.fallTimer = 0;
                break;
            default:
                flags = 1;
                subStep = 0;
                break;
        }

        world.load(new StringBuffer(String.valueOf(level)).toString());

        // Music track for the level
        int musicTrack = Constants.levelTable[damage][2];

        if (musicTrack == 6) {
            musicTrack = 2;
        } else if (musicTrack == 7) {
            musicTrack = 4;
        } else if (musicTrack > 3) {
            musicTrack--;
        }

        if (GameClock.music != null && GameClock.music.currentTrack != musicTrack) {
            GameClock.music.release();
            GameClock.music = null;
            System.gc();
            GameClock.music = new MidiPlayer();
        } else if (GameClock.music == null) {
            System.gc();
            GameClock.music = new MidiPlayer();
        }

        if (GameClock.music.loadTrack(1, musicTrack)) {
            GameClock.nextState = 2;
        }

        world.setVisible(0, true);
        allClear = true;
    }


    public final void setUnitOrder(int idx, byte order) {
        if (world.objects[idx].kind == 10) {
            world.objects[idx].actionState = order;
        } else {
            world.objects[idx].dead = false;

            if (order == 0) {
                world.objects[idx].setState(0);
            } else if (order == 1) {
                world.objects[idx].setState(0);
            } else if (order == 2) {
                world.objects[idx].setState(1 + world.objects[idx].getFrameStep());
            } else if (order == 3) {
                world.objects[idx].setState(3 + world.objects[idx].getFrameStep());
            } else if (order == 4) {
                world.objects[idx].setState(5 + world.objects[idx].getFrameStep());
            } else if (order == 7) {
                world.objects[idx].hitOwner = -1;
                world.objects[idx].setState(21 + world.objects[idx].getFrameStep());
            } else if (order == 8) {
                world.objects[idx].hitOwner = -1;
                world.objects[idx].setState(23 + world.objects[idx].getFrameStep());
            } else if (order == 9) {
                world.objects[idx].hitOwner = -1;
                world.objects[idx].setState(25 + world.objects[idx].getFrameStep());
            } else if (order == 5) {
                world.objects[idx].hitOwner = -1;
                if (world.objects[idx].typeId <= 25) {
                    if (idx != world.selected) {
                        byte f = (byte) ((world.objects[idx].posX > world.objects[world.selected].posX) ? 1 : 0);
                        if (f == 1) {
                            world.objects[idx].frameSet = 3;
                            world.objects[idx].frameIndex = 3;
                        } else {
                            world.objects[idx].frameSet = 1;
                            world.objects[idx].frameIndex = 1;
                        }
                    }
                    world.objects[idx].frameTick = 0;
                }
                world.objects[idx].setState(17 + world.objects[idx].getFrameStep());
            } else if (order == 6) {
                world.objects[idx].setState(19 + world.objects[idx].getFrameStep());
            } else if (order == 11) {
                world.objects[idx].hitOwner = -1;
                if (world.objects[idx].typeId <= 25) {
                    if (idx != world.selected) {
                        byte f = (byte) ((world.objects[idx].posX > world.objects[world.selected].posX) ? 1 : 0);
                        if (f == 1) {
                            world.objects[idx].frameSet = 3;
                            world.objects[idx].frameIndex = 3;
                        } else {
                            world.objects[idx].frameSet = 1;
                            world.objects[idx].frameIndex = 1;
                        }
                    }
                    world.objects[idx].setState(35 + world.objects[idx].getFrameStep());
                } else {
                    world.objects[idx].setState(19 + world.objects[idx].getFrameStep());
                    order = 6;
                }
            }
            world.objects[idx].actionState = order;
        }
    }
}
