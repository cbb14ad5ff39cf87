/*
 * Runs the whole game as one frame-driven state machine on a full-screen canvas. run() repaints
 * about every 62 ms, and each paint() call does four things in order: it applies the single
 * pending key press to the current state, runs exit actions for the old state and entry actions
 * for nextState, advances per-state timers and logic, and then draws the screen. Negative state
 * codes are the logo, sound prompt, loading, intro, title, menus, world map and confirm screens,
 * and -7 is live play delegated to GameScreen. Most state is static and shared with GameScreen,
 * ImageCache, TechTree and GameState. Progress is a fixed 163-byte record written by buildSaveData
 * and decoded on entering the menu state, and settings live in record 1.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Doubles as the drawing surface and the game-loop Runnable; all game logic runs inside paint(),
 * so it executes on whichever thread services the repaint.
 */
public final class GameClock extends Canvas implements Runnable {

  /**
   * Owning application; destroyApp(true) is called on it when the loop stops or the quit
   * confirmation is accepted.
   */
  private Main app;

  Display display;

  public static Random random;

  /**
   * Loop flag for run(); cleared by the quit confirmation and when the -9 shutdown countdown
   * reaches zero.
   */
  private boolean running;

  /**
   * Set by hideNotify and cleared by showNotify; while true, run() skips repaint, so no game logic
   * advances either.
   */
  private boolean paused;

  /**
   * Per-frame counter, reset to 0 on every state change and wrapped after 2520; drawing code
   * derives blink and bob phases from it, for example animTick % 8 / 4 alternates 0 and 1 every
   * four frames.
   */
  public static int animTick;

  /**
   * Per-state counter: counts up in the logo state -2, counts down in the sound prompt -3, and
   * counts down from 20 in the shutdown state -9.
   */
  public static int timer;

  /**
   * True once a progress save exists; persisted as settingsRecord[2] and used to decide whether
   * the main menu offers the continue and challenge entries.
   */
  public static boolean saveFlag = false;

  /**
   * Requested state for the next paint(); the transition block compares it with state and only
   * then runs exit and entry actions.
   */
  public static int nextState;

  public static int state;

  /**
   * State before the most recent transition; the purchase menu's back key returns to it.
   */
  private int prevState;

  public static ImageCache imageCache;

  /**
   * Created on the first entry into -7 and released when leaving play from the menu or shutting
   * down; null outside play.
   */
  private static GameScreen gameScreen;

  public static RichTextView richText;

  public static MidiPlayer midi;

  public static RecordStorage recordStore;

  public static TextList textList;

  public static Font font;

  public static Font labelFont;

  /**
   * Vertical offset that centres a font line inside a lineHeight row.
   */
  public static int textOffset;

  public static int fontHeight;

  /**
   * Row height of at least 20 pixels; with a 16-pixel font it is max(20, 18) = 20 and textOffset
   * becomes (20 - 16) >> 1 = 2.
   */
  public static byte lineHeight;

  /**
   * Read cursor into keyQueue, reset to 0 at the start of every paint.
   */
  private int queueRead;

  /**
   * Number of queued key releases; keyReleased stops adding at 8 and paint clears it after input
   * handling.
   */
  private int queueCount;

  private int[] keyQueue;

  /**
   * Action code of the last key press, or -1 when none; overwritten by each press, consumed once
   * by paint and then reset.
   */
  private int pendingKey;

  /**
   * Music flag used by playMusic: 1 while playing, 2 after a successful track load or a stop.
   */
  public static byte musicState;

  /**
   * Music volume from 0 to 10 in steps of 2 on the settings screen, shown there multiplied by 10
   * and stored in settingsRecord[0].
   */
  private static byte volume;

  private static byte trackId;

  /**
   * 1 while the game is interrupted with sound on; paint then only draws the resume prompt until
   * keyPressed sees action 10.
   */
  private static byte pauseState;

  /**
   * Wall-clock time at the start of the current loop iteration, used to pace the frame.
   */
  private static long frameStart;

  private static long nowMillis;

  /**
   * Time play became visible again; hideNotify adds the visible span since then to shownTotal.
   */
  private static long resumedAt;

  private static long shownTotal;

  /**
   * Settings record 1: byte 0 volume, byte 1 vibration on/off, byte 2 the saveFlag.
   */
  public static byte[] settingsRecord;

  /**
   * Image ids in this block are ImageCache slots; -1 means nothing is acquired, and each is reset
   * to -1 after being released.
   */
  private static int bgImageId = -1;

  private static int bgImage2Id = -1;

  private static int menuBarImageId = -1;

  private static int menuArrowsImageId = -1;

  private static int wordImageId = -1;

  private static int titleImageId = -1;

  private static int tileImageId = -1;

  public static int buttonImageId = -1;

  public static int listTextImageId = -1;

  public static int panelImageId = -1;

  public static int subPanelImageId = -1;

  public static int labelImageId = -1;

  public static int boxImageId = -1;

  /**
   * True once a GameScreen exists; switches the -6 menu between the in-game pause list with
   * up/down keys and the main-menu carousel with left/right keys.
   */
  public static boolean inGame;

  /**
   * Chosen on the sound prompt; while false playMusic returns at once and initSave forces the
   * volume to 0.
   */
  private static boolean soundOn;

  /**
   * Position in menuItems of the highlighted entry; wraps at both ends of menuCount.
   */
  public byte menuIndex;

  /**
   * Current page of richText on the help and info screens (states 1 and 4).
   */
  public int pageIndex;

  /**
   * Denominator of the loading progress bar, fixed on entering -4.
   */
  private int loadMax;

  /**
   * Next pending image index loaded by the -4 state, one per frame.
   */
  private int loadIndex;

  private static int softKeyImageId = -1;

  private static int softKeyBackImageId = -1;

  public static int totalKills;

  public static int totalEliteKills;

  public static byte bestWave;

  /**
   * Item ids of the current menu, rebuilt on each entry into -6; only the first menuCount entries
   * are valid, and actions dispatch on the id, not the position.
   */
  private static byte[] menuItems;

  private static byte menuCount;

  /**
   * run() calls update() on this every frame, so it has to be assigned before the loop thread
   * starts.
   */
  public static GamePlatformCanvas platform;

  /**
   * Payment code of the purchase in progress; onChargeResult reads it to decide what to grant and
   * then sets it to -1.
   */
  public static int pendingAction;

  public static byte[] scriptTypeFilter = {-21, -17, -16, -15, -14, -13};

  /**
   * Two countdowns set to 5 when the main menu moves left (slot 0) or right (slot 1) and
   * decremented by tickCooldowns while not in play.
   */
  private byte[] cooldowns = {-1, -1};

  /**
   * Selected settings row: 0 is volume, 1 is vibration.
   */
  private byte optionIndex = 0;

  /**
   * Which confirmation is shown in -8: 0 overwrite the save with a new game, 1 quit, 2 leave play
   * for the main menu; it also indexes GameText.confirmPrompts.
   */
  private byte confirmKind = 0;

  /**
   * Selected row of Constants.areaTable on the world map and in startLevel.
   */
  byte levelIndex = 0;

  /**
   * Highest area index the world map may select; saved at byte 8.
   */
  byte maxIndex = 0;

  /**
   * World-map reveal progress from 0 to 10; inputs on the map are ignored until it reaches 10.
   */
  private byte revealStep = 0;

  private int markerImageId = -1;

  private int worldMapImageId = -1;

  /**
   * Ten burst slots, each either null or a 20 x 6 particle array filled by spawnParticles.
   */
  public static int[][][] particleBursts;

  /**
   * Twelve images acquired during loading and released when the intro state -19 is left.
   */
  private int[] introImageIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

  private byte animIndex = 0;

  private byte frameWait = 0;

  /**
   * Frames each of the fifteen intro steps lasts; after the last step the intro moves to the title
   * state.
   */
  private byte[] animDurations = {18, 18, 18, 35, 21, 10, 10, 12, 8, 6, 10, 20, 6, 30, 12};

  /**
   * Key codes fed to keyPressed by taps in the bottom-left and bottom-right corners, so touch goes
   * through the same mapping as physical soft keys.
   */
  private int keyLeft = -6;

  private int keyRight = -7;

  /**
   * Highlighted row of the purchase menu.
   */
  private byte menuRow = 0;

  /**
   * Index of the purchase result message shown over the purchase menu, or -1 when none; while set,
   * the menu ignores navigation.
   */
  private byte subRow = -1;

  /**
   * Highlighted row of the revive menu.
   */
  private byte mainRow = 0;

  static {
    totalKills = 0;
    totalEliteKills = 0;
    bestWave = 0;
    // Every burst slot starts empty; spawnParticles claims the first null one.
    particleBursts = new int[10][][];
  }

  /**
   * Sets up fonts, caches, global game state, music and the first soft-key images, and leaves the
   * state machine ready to start at the logo screen on the first paint.
   */
  public GameClock(Main arg1, Display arg2) {
    display = arg2;
    app = arg1;
    // Set initial screen state
    state = -1;
    // nextState differs from state, so the first paint runs the -2 entry and starts the logo
    // sequence.
    nextState = -2;
    prevState = state;
    queueCount = 0;
    keyQueue = new int[8];
    font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    labelFont = font;
    fontHeight = font.getHeight();
    // Keeps rows at least 20 pixels tall even with small fonts.
    lineHeight = (byte) Math.max(20, fontHeight + 2);
    textOffset = (lineHeight - font.getHeight()) >> 1;
    imageCache = new ImageCache();
    inGame = false;
    richText = new RichTextView();
    richText.setColor(0, 16711680);
    richText.setFont(font);
    // Resets tree and global game state so a fresh canvas never sees a leftover hero or quest
    // list.
    TechTree.initTree();
    GameState.hero = null;
    GameState.heroHealth = new int[1];
    GameState.flags = new int[1];
    GameState.activeQuests = new int[3];
    textList = new TextList();
    musicState = 0;
    trackId = 1;
    midi = new MidiPlayer();
    // A successful load only marks the track as ready (2); playback starts when a state calls
    // playMusic(1).
    if (midi.loadTrack(trackId, 0)) {
      musicState = 2;
    }

    menuIndex = 0;
    setFullScreenMode(true);
    font.stringWidth("是");
    font.stringWidth("否");
    font.getHeight();
    // The soft-key images are loaded right away because the sound prompt draws them before the
    // loading screen has run.
    softKeyImageId = ImageCache.acquireImage("caidan_2");
    softKeyBackImageId = ImageCache.acquireImage("caidan_2a");
    imageCache.loadPending();
    tileImageId = ImageCache.acquireImage("caidan_8");
    random = new Random();
    Runtime.getRuntime();
    // The loop flag must be true before run() starts, or the loop exits immediately and the
    // application is destroyed.
    this.running = true;
    this.paused = false;
  }

  /**
   * Called when the canvas is hidden: it halts rendering, stops music and raises the pause prompt
   * when sound is on, and during play it adds the visible time and, on GameScreen screen 41, drops
   * held keys and requests the pause menu.
   */
  protected final void hideNotify() {
    this.paused = true;
    if (pauseState != 1 && soundOn) {
      pauseState = 1;
      playMusic((byte) 2);
    }

    if (inGame) {
      GameScreen.actionKeyPressed = false;
      // Adds the time since the last resume to the running visible-time total.
      shownTotal += nowMillis - resumedAt;

      if (gameScreen.currentScreen == 41) {
        // Held keys are cleared so no movement continues after the interruption.
        for (int i = 0; i < GameScreen.heldKeys.length; i++) {
          GameScreen.heldKeys[i] = -1;
        }
        nextState = -6;
      }
    }
  }

  /**
   * Resumes rendering; during play the visible-time span restarts from the latest loop timestamp,
   * while the pause prompt stays until a key clears it.
   */
  protected final void showNotify() {
    this.paused = false;
    if (inGame) {
      resumedAt = nowMillis;
    }
  }

  /**
   * Main loop: each iteration either yields to the platform layer or repaints synchronously, then
   * waits until at least 52 ms have passed since the frame began.
   */
  public final void run() {
    while (running) {
      nowMillis = System.currentTimeMillis();
      frameStart = nowMillis;
      // When update() reports true the platform layer is on screen, so music is stopped and the
      // canvas is not repainted that frame.
      boolean platformShown = platform.update();
      if (platformShown) {
        playMusic((byte) 2);
      } else if (!paused) {
        repaint();
        // serviceRepaints blocks until paint() returns, so all of the frame's logic finishes
        // before the frame timer is checked.
        serviceRepaints();
      }

      // Yields in a busy loop until 52 ms have passed, then sleeps 10 ms more; a frame whose paint
      // takes 20 ms therefore yields for about 32 ms and lasts about 62 ms in total.
      while (true) {
        long elapsed = System.currentTimeMillis() - frameStart;
        if (elapsed >= 52L) {
          try {
            Thread.sleep(10L);
          } catch (Exception ignored) {
          }
          break;
        }

        Thread.yield();
      }
    }

    // The loop ends only after running is cleared; the application is then destroyed from this
    // thread.
    app.destroyApp(true);
  }

  /**
   * Does all per-frame work: input for the current state, the state transition with exit and entry
   * actions, the per-state tick, and finally drawing; the order matters because entry actions
   * prepare the images and text that the drawing step uses.
   */
  protected final void paint(Graphics g) {
    // While interrupted, only the prompt is drawn and no input, transition or tick runs, so the
    // game stays frozen.
    if (pauseState == 1) {
      g.setColor(0);
      g.fillRect(0, 0, 320, 240);
      g.setColor(16777215);
      g.drawString("请按左软键继续", 160, 110, Graphics.HCENTER | Graphics.TOP);
      return;
    }

    // Rewinds the release queue so the -7 branch reads this frame's releases from the start.
    queueRead = 0;

    // Input phase: pendingKey holds an action code in which 2, 4, 6 and 8 are directions, 5 and 10
    // confirm, and 11 goes back.
    switch (state) {
      // Revive menu: up and down wrap over reviveOptions; row 0 starts payment 2 with the player
      // index and time limit as text parameters, and row 1 returns to play with GameScreen state
      // 42.
      case -32:
        if (pendingKey > -1) {
          int action = pendingKey;
          switch (action) {
            case 2:
              --this.mainRow;
              if (this.mainRow < 0) {
                this.mainRow = (byte) (GameText.reviveOptions.length - 1);
              }
              break;
            case 8:
              ++this.mainRow;
              if (this.mainRow > GameText.reviveOptions.length - 1) {
                this.mainRow = 0;
              }
              break;
            case 10:
              switch (this.mainRow) {
                case 0:
                  pendingAction = 2;
                  // The text parameters are set before startPayment so the payment screen can show
                  // them.
                  platform.setTextParameter(0, String.valueOf(GameScreen.playerIndex));
                  platform.setTextParameter(1, String.valueOf(GameScreen.timeLimit));
                  platform.startPayment(pendingAction, this);
                  break;
                case 1:
                  nextState = -7;
                  gameScreen.nextState = 42;
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
        }
        break;
      // Purchase menu; checkResult(n) true means product n already applies, so its result message
      // is shown instead of charging again, while row 1 always starts payment 1.
      case -31:
        if (pendingKey > -1) {
          int action = pendingKey;
          // While a result message is shown, only confirm or back keys close it; the break leaves
          // the state switch so no navigation happens in the same frame.
          if (subRow > -1) {
            switch (action) {
              case 5:
              case 10:
              case 11:
                subRow = -1;
                break;
              default:
                break;
            }
            break;
          }
          switch (action) {
            case 2:
              --this.menuRow;
              if (this.menuRow < 0) {
                this.menuRow = (byte) (GameText.purchaseOptions.length - 1);
              }
              break;
            case 8:
              ++this.menuRow;
              if (this.menuRow > GameText.purchaseOptions.length - 1) {
                this.menuRow = 0;
              }
              break;
            case 10:
              switch (this.menuRow) {
                case 0:
                  if (platform.checkResult(0)) {
                    subRow = 0;
                  } else {
                    pendingAction = 0;
                    platform.startPayment(pendingAction, this);
                  }
                  break;
                case 1:
                  pendingAction = 1;
                  platform.startPayment(pendingAction, this);
                  break;
                case 2:
                  if (platform.checkResult(3)) {
                    subRow = 2;
                  } else {
                    pendingAction = 3;
                    platform.startPayment(pendingAction, this);
                  }
                  break;
                case 3:
                  if (platform.checkResult(5)) {
                    subRow = 3;
                  } else {
                    pendingAction = 5;
                    platform.startPayment(pendingAction, this);
                  }
                  break;
                default:
                  break;
              }
              break;
            case 11:
              nextState = prevState;
              break;
            default:
              break;
          }
        }
        break;
      case -22:
        break;
      case -21:
        break;
      case -20:
        break;
      case -19:
        // Any key skips the intro and goes straight to the title screen.
        if (pendingKey > -1) {
          nextState = -5;
        }
        break;
      // World map: each direction looks up one column of Constants.areaNeighbors for the current
      // area (up 0, right 1, down 2, left 3), and firstDigitAtMost returns -1 when no neighbour
      // within maxIndex exists, leaving the selection unchanged.
      case -17:
        if (pendingKey > -1) {
          int action = pendingKey;
          if (revealStep >= 10) {
            int index = 0;
            switch (action) {
              case 2:
                index = GameScreen.firstDigitAtMost(Constants.areaNeighbors[levelIndex][0], maxIndex);
                if (index > -1) {
                  levelIndex = (byte) index;
                }
                break;
              case 4:
                index = GameScreen.firstDigitAtMost(Constants.areaNeighbors[levelIndex][3], maxIndex);
                if (index > -1) {
                  levelIndex = (byte) index;
                }
                break;
              case 5:
              case 10:
                startLevel();
                break;
              case 6:
                index = GameScreen.firstDigitAtMost(Constants.areaNeighbors[levelIndex][1], maxIndex);
                if (index > -1) {
                  levelIndex = (byte) index;
                }
                break;
              case 8:
                index = GameScreen.firstDigitAtMost(Constants.areaNeighbors[levelIndex][2], maxIndex);
                if (index > -1) {
                  levelIndex = (byte) index;
                }
                break;
              case 11:
                nextState = -6;
                break;
              default:
                break;
            }
          }
        }
        break;
      // Confirmation dialog; confirm performs the action stored in confirmKind, and back returns
      // to the menu for every kind.
      case -8:
        if (pendingKey > -1) {
          int action = pendingKey;
          switch (action) {
            case 5:
            case 10:
              switch (confirmKind) {
                case 0:
                  // New game: startLevel sets levelIndex 0 and its map, so the opening area 10 is
                  // assigned only afterwards to override it.
                  resetStory();
                  GameScreen.entryPointId = -2;
                  startLevel();
                  levelIndex = 10;
                  GameScreen.mapId = Constants.areaTable[levelIndex][0];
                  break;
                case 1:
                  running = false;
                  app.destroyApp(true);
                  break;
                case 2:
                  gameScreen.release();
                  menuIndex = 0;
                  inGame = false;
                  nextState = -6;
                  break;
                default:
                  break;
              }
              break;
            case 11:
              switch (confirmKind) {
                case 0:
                  nextState = -6;
                  break;
                case 1:
                  nextState = -6;
                  break;
                case 2:
                  nextState = -6;
                  break;
                default:
                  break;
              }
              break;
            default:
              break;
          }
        }
        break;
      // Play: the press goes to GameScreen once, then every queued release is forwarded in arrival
      // order.
      case -7:
        if (pendingKey > -1) {
          int action = pendingKey;
          gameScreen.handleKeyInput(action);
        }

        while (queueRead < queueCount) {
          int action = keyQueue[queueRead++];
          gameScreen.handleKeyRelease(action);
        }
        break;
      // Menu input: the in-game list moves with up and down, the main-menu carousel with left and
      // right; confirm dispatches on the item id in menuItems.
      case -6:
        if (pendingKey > -1) {
          int action = pendingKey;
          switch (action) {
            case 2:
              if (inGame) {
                --menuIndex;
                if (menuIndex < 0) {
                  menuIndex = (byte) (menuCount - 1);
                }
              }
              break;
            case 4:
              if (!inGame) {
                --menuIndex;
                if (menuIndex < 0) {
                  menuIndex = (byte) (menuCount - 1);
                }

                cooldowns[0] = 5;
              }
              break;
            case 5:
            case 10:
              if (inGame) {
                // In-game ids: 0 resume, 1 purchase menu, 2 settings, 3 help text, 4 confirm
                // leaving play.
                switch (menuItems[menuIndex]) {
                  case 0:
                    nextState = -7;
                    break;
                  case 1:
                    nextState = -31;
                    break;
                  case 2:
                    nextState = 2;
                    break;
                  case 3:
                    nextState = 1;
                    break;
                  case 4:
                    confirmKind = 2;
                    nextState = -8;
                    break;
                  default:
                    break;
                }
                break;
              }
              switch (menuItems[menuIndex]) {
                case 0:
                  // Continue: keeps the saved progress and sets the starting countdown from quest
                  // 50 or 52, with quest 50 taking precedence when both have status 2.
                  GameScreen.challengeMode = false;
                  GameScreen.entryPointId = 1;
                  if (TechTree.quests[50].status == 2) {
                    GameScreen.countdown = 200;
                  } else if (TechTree.quests[52].status == 2) {
                    GameScreen.countdown = 300;
                  }

                  startLevel();
                  break;
                case 1:
                  GameScreen.challengeMode = false;
                  // With an existing save, starting a new story first asks for confirmation (kind
                  // 0); otherwise it resets and starts at once.
                  if (saveFlag) {
                    confirmKind = 0;
                    nextState = -8;
                    break;
                  }
                  resetStory();
                  GameScreen.entryPointId = -2;
                  startLevel();
                  levelIndex = 10;
                  GameScreen.mapId = Constants.areaTable[levelIndex][0];
                  break;
                case 2:
                  // Challenge mode starts from the world map with area 0 selected.
                  levelIndex = 0;
                  nextState = -17;
                  break;
                case 3:
                  // Ranking and the other platform pages are shown by the platform layer while the
                  // menu stays the current state.
                  platform.showRanking();
                  nextState = -6;
                  break;
                case 4:
                  nextState = 2;
                  break;
                case 5:
                  nextState = 1;
                  break;
                case 6:
                  nextState = 4;
                  break;
                case 7:
                  confirmKind = 1;
                  nextState = -8;
                  break;
                case 8:
                  platform.showMoreGames();
                  nextState = -6;
                  break;
                case 9:
                  platform.showRecommendedGames();
                  nextState = -6;
                  break;
                case 10:
                  nextState = -6;
                  break;
                default:
                  break;
              }
              break;
            case 6:
              if (!inGame) {
                ++menuIndex;
                if (menuIndex > menuCount - 1) {
                  menuIndex = 0;
                }

                cooldowns[1] = 5;
              }
              break;
            case 8:
              if (inGame) {
                ++menuIndex;
                if (menuIndex > menuCount - 1) {
                  menuIndex = 0;
                }
              }
              break;
            default:
              break;
          }
        }
        break;
      case -5:
        if (pendingKey > -1) {
          nextState = -6;
        }
        break;
      // Sound prompt: keys count only after the fade timer is 0; confirm enables sound, back
      // disables it, and both move on to loading.
      case -3:
        if (pendingKey > -1) {
          int action = pendingKey;
          if (timer == 0) {
            switch (action) {
              case 5:
              case 10:
                soundOn = true;
                nextState = -4;
                break;
              case 11:
                soundOn = false;
                nextState = -4;
                break;
              default:
                break;
            }
          }
        }
        break;
      case -2:
        break;
      case 1:
        // Help text: left and right flip pages with wrap-around only when there is more than one
        // page; back returns to the menu.
        if (pendingKey > -1) {
          int action = pendingKey;
          switch (action) {
            case 4:
              if (richText.getPageCount() > 1) {
                --this.pageIndex;
                if (this.pageIndex < 0) {
                  this.pageIndex = richText.getPageCount() - 1;
                }
              }
              break;
            case 6:
              if (richText.getPageCount() > 1) {
                ++this.pageIndex;
                if (this.pageIndex > richText.getPageCount() - 1) {
                  this.pageIndex = 0;
                }
              }
              break;
            case 11:
              nextState = -6;
              break;
            default:
              break;
          }
        }
        break;
      case 2:
        // Settings: up and down toggle between the two rows; on the volume row left and right
        // change the volume by 2, clamped to 0..10, for example 8 becomes 10 and stays 10; on the
        // vibration row either direction toggles it.
        if (pendingKey > -1) {
          int action = pendingKey;
          switch (action) {
            case 2:
            case 8:
              ++this.optionIndex;
              if (this.optionIndex > 1) {
                this.optionIndex = 0;
              }
              break;
            case 4:
              if (this.optionIndex == 0) {
                volume = (byte) (volume - 2);
                if (volume <= 0) {
                  volume = 0;
                }

                midi.setVolume(volume);
              } else {
                GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
              }
              break;
            case 6:
              if (this.optionIndex == 0) {
                volume = (byte) (volume + 2);
                if (volume >= 10) {
                  volume = 10;
                }

                midi.setVolume(volume);
              } else {
                GameScreen.vibrationEnabled = !GameScreen.vibrationEnabled;
              }
              break;
            case 10:
              // Saving with volume 0 also switches sound off and stops any playing track, so later
              // playMusic calls do nothing.
              if (volume > 0) {
                soundOn = true;
              } else {
                soundOn = false;
                if (musicState == 1) {
                  musicState = 2;
                  midi.stop();
                }
              }

              // Volume and vibration are written back to settings record 1 before returning to the
              // menu.
              settingsRecord[0] = volume;
              settingsRecord[1] = (byte) (GameScreen.vibrationEnabled ? 1 : 0);
              recordStore.saveRecord(1, settingsRecord);
              nextState = -6;
              break;
            default:
              break;
          }
        }
        break;
      case 4:
        if (pendingKey > -1) {
          int action = pendingKey;
          switch (action) {
            case 4:
              if (richText.getPageCount() > 1) {
                --this.pageIndex;
                if (this.pageIndex < 0) {
                  this.pageIndex = richText.getPageCount() - 1;
                }
              }
              break;
            case 6:
              if (richText.getPageCount() > 1) {
                ++this.pageIndex;
                if (this.pageIndex > richText.getPageCount() - 1) {
                  this.pageIndex = 0;
                }
              }
              break;
            case 11:
              nextState = -6;
              break;
            default:
              break;
          }
        }
        break;
      default:
        break;
    }

    // Input is cleared after handling so each press acts once and releases never carry over to the
    // next frame.
    queueCount = 0;
    pendingKey = -1;
    // Exit actions: images used only by the state being left are released and unloaded before the
    // new state acquires its own.
    if (nextState != state) {
      switch (state) {
        case -19:
          releaseIntroImages();
          break;
        case -17:
          ImageCache.releaseImageAt(markerImageId);
          markerImageId = -1;
          ImageCache.releaseImageAt(worldMapImageId);
          worldMapImageId = -1;
          ImageCache.releaseImageAt(GameScreen.backgroundId);
          GameScreen.backgroundId = -1;
          ImageCache.flushUnloads();
          break;
        case -5:
          ImageCache.releaseImageAt(titleImageId);
          titleImageId = -1;
          ImageCache.flushUnloads();
          break;
        case -3:
          // The record store is opened when the sound prompt is left, after soundOn is known,
          // because initSave derives the stored volume from it; the menu entry that follows reads
          // from that store.
          initSave();
          break;
        case -2:
          ImageCache.releaseImageAt(bgImageId);
          bgImageId = -1;
          ImageCache.flushUnloads();
          break;
        default:
          break;
      }
    }

    // 1.将要进入游戏状态
    if ((nextState == -7) && inGame) {
      // Resuming an existing game refreshes GameScreen before play continues; a first entry is
      // handled in the entry actions below instead.
      gameScreen.updateState();
    }

    // 2.从旧状态切换到新状态
    if (nextState != state) {
      if (state == -7) {
        // Clears the action flag so a key held when play was left does not stay pressed.
        GameScreen.actionKeyPressed = false;
      }

      // Every state starts its animations and blink phases from frame 0.
      animTick = 0;
      switch (nextState) {
        case -32:
          mainRow = 0;
          break;
        case -31:
          subRow = -1;
          break;
        // Intro entry restarts the step sequence and reloads track 1 so the intro music plays from
        // the start.
        case -19:
          animIndex = 0;
          frameWait = 0;
          trackId = 1;
          if (midi.loadTrack(trackId, 0)) {
            musicState = 2;
          }
          break;
        case -17:
          // Entering the world map switches to challenge mode and starts the reveal; the map
          // images are loaded now so they are ready for this frame's drawing.
          GameScreen.challengeMode = true;
          revealStep = 0;
          maxIndex = GameScreen.getHighestUnlockedTier();
          markerImageId = ImageCache.acquireImage("ditu1");
          worldMapImageId = ImageCache.acquireImage("ditu2");
          GameScreen.backgroundId = ImageCache.acquireImage("BG_2");
          imageCache.loadPending();
          break;
        case -9:
          // The shutdown state gives 20 frames before the game screen and image cache are released
          // and the loop stops.
          timer = 20;
          break;
        case -8:
          // The confirmation text is chosen by confirmKind, which the input phase set just before
          // requesting -8.
          richText.setSize(300, 200);
          richText.setText(GameText.confirmPrompts[confirmKind]);
          richText.setTextColor(16777215);
          break;
        case -7:
          // Only the first entry into play builds a new GameScreen: it sets the level cap (65 for
          // challenge, 50 for story), frees all menu images, replaces any old screen and clears
          // every particle burst.
          if (!inGame) {
            if (GameScreen.challengeMode) {
              Constants.levelCap = 65;
            } else {
              Constants.levelCap = 50;
            }

            ImageCache.releaseImageAt(bgImage2Id);
            bgImage2Id = -1;
            ImageCache.releaseImageAt(bgImageId);
            bgImageId = -1;
            ImageCache.releaseImageAt(menuBarImageId);
            menuBarImageId = -1;
            ImageCache.releaseImageAt(menuArrowsImageId);
            menuArrowsImageId = -1;
            ImageCache.releaseImageAt(wordImageId);
            wordImageId = -1;
            ImageCache.flushUnloads();
            if (gameScreen != null) {
              gameScreen.release();
              gameScreen = null;
            }

            gameScreen = new GameScreen(this);
            gameScreen.reset();
            gameScreen.updateState();
            inGame = true;

            for (int index = 0; index < particleBursts.length; ++index) {
              if (particleBursts[index] != null) {
                particleBursts[index] = null;
              }
            }
          }
          break;
        case -6:
          // In-game pause menu: the purchase entry (id 1) appears only on maps 4 and up, so
          // menuCount is 4 or 5.
          if (inGame) {
            menuIndex = 0;
            menuItems = new byte[GameText.gameMenuRows.length];
            menuCount = 0;
            menuItems[menuCount++] = 0;
            if (GameScreen.mapId >= 4) {
              menuItems[menuCount++] = 1;
            }

            menuItems[menuCount++] = 2;
            menuItems[menuCount++] = 3;
            menuItems[menuCount++] = 4;
            break;
          }
          byte[] record;
          // Decodes save record 2 with the same offsets buildSaveData writes; multi-byte ints use
          // the four-byte layout of DrawUtil, and any change to one method must be mirrored in the
          // other.
          if ((record = recordStore.loadRecord(2)) != null) {
            TechTree.initTree();
            byte[] buffer = new byte[4];
            for (int i = 0; i < 4; i++) {
              buffer[i] = record[i];
            }
            totalKills = DrawUtil.bytesToInt(buffer);
            for (int i = 0; i < 4; i++) {
              buffer[i] = record[i + 4];
            }
            totalEliteKills = DrawUtil.bytesToInt(buffer);
            maxIndex = record[8];
            GameScreen.playerIndex = record[9];
            for (int i = 0; i < 4; i++) {
              buffer[i] = record[i + 10];
            }
            GameScreen.experience = DrawUtil.bytesToInt(buffer);
            bestWave = record[14];
            GameScreen.weaponMode = record[15];
            GameScreen.equippedWeapon = record[16];
            for (int i = 0; i < 5; i++) {
              GameScreen.weaponLevels[i] = record[i + 17];
            }
            for (int i = 0; i < 4; i++) {
              buffer[i] = record[i + 22];
            }
            // Ammo is stored as four bytes but narrowed to short on load.
            GameScreen.ammo = (short) DrawUtil.bytesToInt(buffer);
            GameScreen.secondAmmo = record[26];
            GameScreen.bombCount = record[27];
            for (int i = 0; i < 4; i++) {
              buffer[i] = record[i + 28];
            }
            GameScreen.gold = DrawUtil.bytesToInt(buffer);
            for (int i = 0; i < GameState.items.length; i++) {
              GameState.items[i].count = record[i + 32];
            }
            for (int i = 0; i < 27; i++) {
              TechTree.flags[i] = record[i + 60];
            }
            TechTree.killCount = record[87];
            for (int i = 0; i < 52; i++) {
              TechTree.quests[i + 1].status = record[i + 88];
            }
            for (int i = 0; i < 4; i++) {
              buffer[i] = record[i + 140];
            }
            GameState.activeQuestCount = DrawUtil.bytesToInt(buffer);
            // Each active quest takes four bytes starting at 144 + 4i, so quest 2 reads bytes 152
            // to 155.
            for (int i = 0; i < GameState.activeQuests.length; i++) {
              for (int j = 0; j < 4; j++) {
                buffer[j] = record[j + (i << 2) + 144];
              }
              GameState.activeQuests[i] = DrawUtil.bytesToInt(buffer);
            }
            GameScreen.menuOffset = record[160];
            GameScreen.facing = record[161];
            GameScreen.timeLimit = record[162];
          }

          if (midi.loadTrack(1, 0)) {
            musicState = 2;
          }

          // Title images are acquired only when absent, so returning from a submenu does not
          // reload them.
          if (bgImageId == -1) {
            bgImageId = ImageCache.acquireImage("title_bg");
            bgImage2Id = ImageCache.acquireImage("title_bg2");
            menuBarImageId = ImageCache.acquireImage("jt");
            menuArrowsImageId = ImageCache.acquireImage("sjt");
            wordImageId = ImageCache.acquireImage("Caidan_word_1a");
            imageCache.loadPending();
          }

          // Main-menu ids in order: continue (0) and challenge (2) only when a save exists,
          // platform pages 8 and 9 only when offered, and quit (7) always last; with no save and
          // no platform pages the list is 1, 3, 4, 5, 6, 7 and menuCount is 6.
          menuItems = new byte[GameText.mainMenuRows.length];
          menuCount = 0;
          if (saveFlag) {
            menuItems[menuCount++] = 0;
          }

          menuItems[menuCount++] = 1;
          if (saveFlag) {
            menuItems[menuCount++] = 2;
          }

          menuItems[menuCount++] = 3;
          menuItems[menuCount++] = 4;
          menuItems[menuCount++] = 5;
          menuItems[menuCount++] = 6;
          if (platform.hasMoreGames()) {
            menuItems[menuCount++] = 8;
          }

          if (platform.hasRecommendedGames()) {
            menuItems[menuCount++] = 9;
          }

          menuItems[menuCount++] = 7;
          break;
        // Title screen loads the menu images it shares with the main menu; the timer is reset so
        // the prompt blinks.
        case -5:
          menuBarImageId = ImageCache.acquireImage("jt");
          menuArrowsImageId = ImageCache.acquireImage("sjt");
          wordImageId = ImageCache.acquireImage("Caidan_word_1a");
          titleImageId = ImageCache.acquireImage("title2");
          timer = 0;
          imageCache.loadPending();
          break;
        case -4:
          // Progress runs from 0 up to the pending count plus 21, while the tick phase compares
          // loadIndex with the live ImageCache.loadCount.
          loadMax = ImageCache.loadCount + 21;
          loadIndex = 0;
          panelImageId = ImageCache.acquireImage("ui99");
          subPanelImageId = ImageCache.acquireImage("ui100");
          labelImageId = ImageCache.acquireImage("Misc_3");
          boxImageId = ImageCache.acquireImage("Misc_4");
          buttonImageId = ImageCache.acquireImage("Caidan_1");
          listTextImageId = ImageCache.acquireImage("Caidan_word_1");
          // The twelve intro images are loaded here and freed by releaseIntroImages when the intro
          // is left.
          introImageIds[0] = ImageCache.acquireImage("jt_cj1");
          introImageIds[1] = ImageCache.acquireImage("jt_vs");
          introImageIds[2] = ImageCache.acquireImage("jt_ss");
          introImageIds[3] = ImageCache.acquireImage("jt_n");
          introImageIds[4] = ImageCache.acquireImage("jt_cj2");
          introImageIds[5] = ImageCache.acquireImage("jt_wb");
          introImageIds[6] = ImageCache.acquireImage("jt_cj3");
          introImageIds[7] = ImageCache.acquireImage("tx200");
          introImageIds[8] = ImageCache.acquireImage("jt_yj");
          introImageIds[9] = ImageCache.acquireImage("tx206");
          introImageIds[10] = ImageCache.acquireImage("tx213");
          introImageIds[11] = ImageCache.acquireImage("tx203");
          bgImageId = ImageCache.acquireImage("title_bg");
          bgImage2Id = ImageCache.acquireImage("title_bg2");
          break;
        case -3:
          timer = 0;
          // Sound defaults to on until the player answers the prompt.
          soundOn = true;
          break;
        case -2:
          timer = 0;
          // No logo is held yet; the logo tick acquires Logo1 on its first frame.
          bgImageId = -1;
          break;
        case 1:
          richText.setSize(290, 160);
          richText.setText(
              "西北塞外，荒漠古城，沉睡地下的千年宝藏惊现于世。随着一支装备精良的国际大盗乔装打扮潜入古镇，一场危机四伏的夺宝决战一触即发。%n%%n%左软键进入系统菜单，右软键进入人物状态、包裹、任务、地图。%n%2,4,6,8键控制角色移动方向%n%1键：投掷炸弹%n%3键：施放普通技能%n%7键：施放终极技%n%0键：查看小地图");
          richText.setTextColor(16777215);
          this.pageIndex = 0;
          break;
        case 2:
          this.optionIndex = 0;
          break;
        case 4:
          richText.setSize(290, 160);
          richText.setText(
              "决战刹马镇之奇兵夺宝%n%示例平台%n%版本:1.0%n%示例工作室%n%客服邮箱：%n%support@studio.example%n%客服电话：%n%000-00000000%n%");
          richText.setTextColor(16777215);
          this.pageIndex = 0;
          break;
        default:
          break;
      }

      // prevState changes only on real transitions, so it always names the state that was just
      // left.
      prevState = state;
      state = nextState;
    }

    if (animTick < 2520) {
      ++animTick;
    } else {
      animTick = 0;
    }

    // Tick phase; most screens call playMusic(1), which does nothing once the track is playing.
    switch (state) {
      case -32:
        playMusic((byte) 1);
        break;
      case -31:
        playMusic((byte) 1);
        break;
      case -22:
        playMusic((byte) 1);
        break;
      case -21:
        playMusic((byte) 1);
        break;
      case -20:
        playMusic((byte) 1);
        break;
      case -19:
        playMusic((byte) 1);
        // Each intro step lasts its duration plus one frame: with duration 18 the step advances
        // when frameWait reaches 19.
        ++frameWait;
        if (frameWait > animDurations[animIndex]) {
          ++animIndex;
          if (animIndex >= animDurations.length) {
            nextState = -5;
          }

          frameWait = 0;
        }
        break;
      case -17:
        playMusic((byte) 1);
        // The map reveal takes ten frames, one tenth of the map width each.
        if (revealStep < 10) {
          ++revealStep;
        }
        break;
      case -9:
        // When the countdown reaches zero the game screen and all images are released and the loop
        // is told to stop, so run() ends and destroys the application.
        if (timer > 0 && --timer == 0) {
          if (gameScreen != null) {
            gameScreen.release();
          }

          gameScreen = null;
          ImageCache.reset();
          running = false;
        }
        break;
      case -8:
        playMusic((byte) 1);
        break;
      case -7:
        gameScreen.update();
        break;
      case -6:
        tickCooldowns();
        break;
      case -5:
        playMusic((byte) 1);
        break;
      case -4:
        // Loads one pending image per frame so the progress bar redraws between loads; once all
        // are loaded the intro starts.
        if (loadIndex <= ImageCache.loadCount) {
          imageCache.loadPendingAt(loadIndex);
          ++loadIndex;
          break;
        }

        nextState = -19;
        break;
      case -3:
        if (timer > 0) {
          --timer;
        }
        break;
      case -2:
        // Every 30 frames the previous logo is freed and the next one loaded: timer 0 gives Logo1,
        // timer 30 gives Logo2; the first name that fails to load ends the sequence and moves to
        // the sound prompt.
        if (timer % 30 == 0) {
          if (bgImageId > -1) {
            ImageCache.releaseImageAt(bgImageId);
            ImageCache.flushUnloads();
            bgImageId = -1;
          }

          bgImageId = ImageCache.acquireImage(new StringBuffer("Logo").append(timer / 30 + 1).toString());
          imageCache.loadImageAt(bgImageId);
          if (ImageCache.images[bgImageId] == null) {
            nextState = -3;
          }
        }

        ++timer;
        break;
      case 1:
        playMusic((byte) 1);
        break;
      case 2:
        playMusic((byte) 1);
        break;
      case 4:
        playMusic((byte) 1);
        break;
      default:
        break;
    }

    // Blanks whatever lies outside the 320 x 240 play area on larger screens.
    g.setColor(0);
    g.fillRect(320, 0, this.getWidth() - 320, this.getHeight());
    g.fillRect(0, 240, this.getWidth(), this.getHeight() - 240);
    g.setFont(font);
    // Drawing phase; each state paints the full 320 x 240 area, and most return early so nothing
    // else draws over them.
    switch (state) {
      case -32:
        paintReviveMenu(g);
        break;
      case -31:
        paintPurchaseMenu(g);
        return;
      case -22:
        return;
      case -21:
        return;
      case -20:
        return;
      case -19:
        animIndex = 14;
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.drawImage(ImageCache.images[bgImageId], 0, 0, 20);
        return;
      case -17:
        paintWorldMap(g);
        return;
      case -9:
        return;
      case -8:
        paintBackground(g, 0, 240);
        richText.draw(g, 10, 20, Graphics.HCENTER | Graphics.TOP, 0, true);
        drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
        drawSoftKeys(g, 0, 267, 240, (byte) 2, false);
        return;
      case -7:
        gameScreen.paintState(g);
        return;
      case -6:
        paintMenuScreen(g);
        return;
      case -5:
        g.drawImage(ImageCache.images[bgImageId], 0, 0, 20);
        g.drawImage(ImageCache.images[bgImage2Id], 160, 7, Graphics.HCENTER | Graphics.TOP);
        // Draws the title prompt for four frames and hides it for four, making it blink.
        if (timer == 0 && animTick % 8 / 4 == 0) {
          g.drawImage(
              ImageCache.images[titleImageId],
              160,
              232,
              Graphics.HCENTER | Graphics.BOTTOM);
        }
        return;
      case -4:
        g.setClip(0, 0, 320, 240);
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setFont(font);
        DrawUtil.drawProgressBar(
            g,
            34,
            113,
            252,
            5,
            0,
            16777215,
            16777215,
            loadIndex,
            loadMax);
        return;
      case -3:
        g.setFont(font);
        // While the timer is above 0 the screen is a fade; afterwards the question and the two
        // soft-key icons, clipped to 10 x 12 corner windows, are shown.
        if (timer > 0) {
          DrawUtil.drawFade(g, 0, 0, 320, 240, 0, timer);
          break;
        }
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(16777215);
        g.drawString("是否打开声音？", 160, 112, Graphics.HCENTER | Graphics.BOTTOM);
        g.setClip(0, 228, 10, 12);
        g.drawImage(ImageCache.images[softKeyImageId], 0, 228, 20);
        g.setClip(310, 228, 10, 12);
        g.drawImage(ImageCache.images[softKeyImageId], 271, 228, 20);
        return;
      case -2:
        // Centres the logo on white; the subtraction binds tighter than the shift, so a
        // 200-pixel-wide image is placed at (320 - 200) >> 1 = 60.
        if (ImageCache.images[bgImageId] != null) {
          g.setColor(16777215);
          g.fillRect(0, 0, 320, 240);
          g.drawImage(
              ImageCache.images[bgImageId],
              320 - ImageCache.images[bgImageId].getWidth() >> 1,
              240 - ImageCache.images[bgImageId].getHeight() >> 1,
              20);
        }
        return;
      case 1:
        paintBackground(g, 0, 240);
        // The clip shows a single 78 x 18 row of the list-text strip as the heading; the negative
        // y offset selects which row.
        g.setClip(121, 8, 78, 18);
        g.drawImage(ImageCache.images[listTextImageId], 43, -118, 20);
        g.setClip(0, 0, 320, 240);
        richText.draw(g, 13, 40, Graphics.HCENTER | Graphics.TOP, this.pageIndex, true);
        if (richText.getPageCount() > 1) {
          g.drawString(
              String.valueOf(this.pageIndex + 1)
                  + " / "
                  + richText.getPageCount(),
              160,
              214 + (14 - labelFont.getHeight()) / 2,
              Graphics.HCENTER | Graphics.TOP);
          // The page arrows bob by animTick % 6 / 2, which steps 0, 0, 1, 1, 2, 2 pixels.
          DrawUtil.drawShadedRect(
              g, 197 + animTick % 6 / 2, 222, 190 + animTick % 6 / 2, 218, 8, 16777215, 16777215);
          DrawUtil.drawShadedRect(
              g, 123 - animTick % 6 / 2, 222, 130 - animTick % 6 / 2, 218, 8, 16777215, 16777215);
        }

        drawSoftKeys(g, 0, 267, 240, (byte) 2, false);
        return;
      case 2:
        paintBackground(g, 0, 240);
        g.setClip(121, 8, 78, 18);
        g.drawImage(ImageCache.images[listTextImageId], 43, -100, 20);
        g.setClip(0, 0, 320, 240);
        g.setColor(16777215);
        g.drawString("音量", 70, 110 - labelFont.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        // The stored volume 0..10 is shown as 0..100.
        g.drawString("" + volume * 10, 230, 110 - labelFont.getHeight() / 2,
            Graphics.HCENTER | Graphics.TOP);
        if (this.optionIndex == 0) {
          // Selection arrows and the rounded frame are drawn only around the active settings row.
          DrawUtil.drawShadedRect(
              g,
              192 - animTick % 6 / 2,
              110,
              200 - animTick % 6 / 2,
              103,
              14,
              5645056,
              16777215);
          DrawUtil.drawShadedRect(
              g,
              268 + animTick % 6 / 2,
              110,
              260 + animTick % 6 / 2,
              103,
              14,
              5645056,
              16777215);
          g.drawRoundRect(
              20, 110 - labelFont.getHeight() / 2 - 5, 280, labelFont.getHeight() + 10, 20, 20);
        }

        g.drawString("震动", 70, 170 - labelFont.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString(
            GameScreen.vibrationEnabled ? "开" : "关",
            230,
            170 - labelFont.getHeight() / 2,
            Graphics.HCENTER | Graphics.TOP);
        if (this.optionIndex == 1) {
          DrawUtil.drawShadedRect(
              g,
              192 - animTick % 6 / 2,
              170,
              200 - animTick % 6 / 2,
              163,
              14,
              5645056,
              16777215);
          DrawUtil.drawShadedRect(
              g,
              268 + animTick % 6 / 2,
              170,
              260 + animTick % 6 / 2,
              163,
              14,
              5645056,
              16777215);
          g.drawRoundRect(
              20, 170 - labelFont.getHeight() / 2 - 5, 280, labelFont.getHeight() + 10, 20, 20);
        }

        drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
        return;
      case 4:
        paintBackground(g, 0, 240);
        g.setClip(121, 8, 78, 18);
        g.drawImage(ImageCache.images[listTextImageId], 43, -208, 20);
        g.setClip(0, 0, 320, 240);
        richText.draw(g, 13, 40, Graphics.HCENTER | Graphics.TOP, this.pageIndex, true);
        if (richText.getPageCount() > 1) {
          g.drawString(
              String.valueOf(this.pageIndex + 1)
                  + " / "
                  + richText.getPageCount(),
              160,
              214 + (14 - labelFont.getHeight()) / 2,
              Graphics.HCENTER | Graphics.TOP);
          DrawUtil.drawShadedRect(
              g, 197 + animTick % 6 / 2, 222, 190 + animTick % 6 / 2, 218, 8, 16777215, 16777215);
          DrawUtil.drawShadedRect(
              g, 123 - animTick % 6 / 2, 222, 130 - animTick % 6 / 2, 218, 8, 16777215, 16777215);
        }

        drawSoftKeys(g, 0, 267, 240, (byte) 2, false);
        return;
      default:
        break;
    }
  }

  // Handles a key-down event and converts it to an action constant.
  // While paused only the select action resumes; on the title screen any key
  // moves on to the main menu.
  public final void keyPressed(int keyCode) {
    if (pauseState == 1) {
      if (KeyMapper.keyToAction(keyCode) == 10) {
        pauseState = 0;
      }
    } else {
      // Only the last press before a paint is handled, because each press overwrites the previous
      // one.
      this.pendingKey = KeyMapper.keyToAction(keyCode);
      // Any key on the title screen requests the menu; the input phase for -5 does the same on the
      // next paint.
      if (state == -5) {
        nextState = -6;
      }
    }
  }

  /**
   * Queues key releases for play; at most eight per frame are kept, the rest are dropped, and the
   * queue is discarded when the state is not -7.
   */
  public final void keyReleased(int keyCode) {
    if (queueCount < 8) {
      keyQueue[queueCount++] = KeyMapper.keyToAction(keyCode);
    }
  }

  /**
   * Packs progress into 163 bytes: kill totals at 0 and 4, maxIndex 8, player index 9, experience
   * 10, best wave 14, weapon mode 15 and equipped weapon 16, weapon levels 17 to 21, ammo 22,
   * second ammo 26, bombs 27, gold 28, item counts from 32, tech flags 60 to 86, kill count 87,
   * quests 88 to 139, quest count 140, active quests from 144, and bytes 160 to 162.
   */
  public final byte[] buildSaveData() {
    byte[] data = new byte[163];
    byte[] bytes = DrawUtil.intToBytes(totalKills);
    for (int i = 0; i < 4; i++) {
      data[i] = bytes[i];
    }

    bytes = DrawUtil.intToBytes(totalEliteKills);
    for (int i = 0; i < 4; i++) {
      data[i + 4] = bytes[i];
    }

    data[8] = maxIndex;
    data[9] = GameScreen.playerIndex;
    bytes = DrawUtil.intToBytes(GameScreen.experience);
    for (int i = 0; i < 4; i++) {
      data[i + 10] = bytes[i];
    }

    data[14] = bestWave;
    data[15] = GameScreen.weaponMode;
    data[16] = GameScreen.equippedWeapon;

    for (int i = 0; i < 5; i++) {
      data[i + 17] = GameScreen.weaponLevels[i];
    }

    bytes = DrawUtil.intToBytes(GameScreen.ammo);
    for (int i = 0; i < 4; i++) {
      data[i + 22] = bytes[i];
    }

    data[26] = GameScreen.secondAmmo;
    data[27] = GameScreen.bombCount;
    bytes = DrawUtil.intToBytes(GameScreen.gold);
    for (int i = 0; i < 4; i++) {
      data[i + 28] = bytes[i];
    }

    // Item counts start at 32; with the 28 items made by initSave they fill bytes 32 to 59, ending
    // right before the flags at 60.
    for (int i = 0; i < GameState.items.length; i++) {
      data[i + 32] = GameState.items[i].count;
    }

    for (int i = 0; i < 27; i++) {
      data[i + 60] = TechTree.flags[i];
    }

    data[87] = TechTree.killCount;

    // Quests 1 to 52 go to bytes 88 to 139; quest 0 is not stored.
    for (int i = 0; i < 52; i++) {
      data[i + 88] = TechTree.quests[i + 1].status;
    }

    bytes = DrawUtil.intToBytes(GameState.activeQuestCount);
    for (int i = 0; i < 4; i++) {
      data[i + 140] = bytes[i];
    }

    for (int i = 0; i < GameState.activeQuests.length; i++) {
      byte[] questBytes = DrawUtil.intToBytes(GameState.activeQuests[i]);
      for (int j = 0; j < 4; j++) {
        data[j + (i << 2) + 144] = questBytes[j];
      }
    }

    data[160] = GameScreen.menuOffset;
    data[161] = GameScreen.facing;
    data[162] = GameScreen.timeLimit;
    return data;
  }

  /**
   * Creates the 28 inventory slots with one of item 0, opens the store, and reconciles settings
   * with the sound choice: a new record gets volume 6 (or 0), vibration on and no save; an
   * existing one keeps its volume unless it is 0 with sound on (then 6), or sound is off (then 0
   * is written back).
   */
  private static void initSave() {
    GameState.items = new Stock[28];

    for (byte i = 0; i < 28; i++) {
      GameState.items[i] = new Stock(i, 0);
    }

    GameState.items[0].count = 1;
    recordStore = new RecordStorage("GameName03");
    if ((settingsRecord = recordStore.loadRecord(1)) == null) {
      settingsRecord = new byte[3];
      if (soundOn) {
        volume = 6;
      } else {
        volume = 0;
      }

      settingsRecord[0] = volume;
      settingsRecord[1] = 1;
      settingsRecord[2] = 0;
      recordStore.saveRecord(1, settingsRecord);
    } else {
      if (soundOn) {
        volume = settingsRecord[0];
        if (volume == 0) {
          volume = 6;
        }
      } else {
        volume = 0;
        settingsRecord[0] = volume;
        recordStore.saveRecord(1, settingsRecord);
      }

      GameScreen.vibrationEnabled = settingsRecord[1] != 0;
      saveFlag = settingsRecord[2] != 0;
    }

    midi.setVolume(volume);
  }

  /**
   * Menu tick: keeps the music running and, outside play, counts both carousel cooldowns down to
   * 0.
   */
  private void tickCooldowns() {
    playMusic((byte) 1);
    if (!inGame) {
      for (int i = 0; i < cooldowns.length; i++) {
        if (cooldowns[i] > 0) {
          cooldowns[i]--;
        }
      }
    }
  }

  /**
   * In play, draws the game (or its map when GameScreen state is 58) under a vertical list of
   * buttons spaced 46 pixels apart; outside play, draws the title art with a one-row carousel
   * showing the selected item's label between bobbing arrows.
   */
  private void paintMenuScreen(Graphics g) {
    if (inGame) {
      if (gameScreen.nextState != 58) {
        gameScreen.render(g);
      } else {
        gameScreen.drawMap(g);
      }

      int buttonX = 160 - ImageCache.images[buttonImageId].getWidth() / 2;

      for (int i = 0; i < menuCount; ++i) {
        g.setClip(
            buttonX,
            15 + i * 46,
            ImageCache.images[buttonImageId].getWidth(),
            ImageCache.images[buttonImageId].getHeight() / 2);
        // The button image holds two frames stacked vertically; the selected row shifts it up by
        // half its height to show the lower frame.
        g.drawImage(
            ImageCache.images[buttonImageId],
            buttonX,
            15
                + i * 46
                - (menuItems[i] == menuItems[menuIndex]
                    ? ImageCache.images[buttonImageId].getHeight() / 2
                    : 0),
            20);
        g.setClip(121, 15 + i * 46 + 8, 78, 18);
        // The label strip has 18-pixel rows, one per text, and two 78-pixel columns; the selected
        // item uses the second column.
        g.drawImage(
            ImageCache.images[listTextImageId],
            121 - (menuItems[i] == menuItems[menuIndex] ? 78 : 0),
            15 + i * 46 + 8 - GameText.gameMenuRows[menuItems[i]] * 18,
            20);
      }

      drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
      return;
    }

    g.setClip(0, 0, 320, 240);
    g.drawImage(ImageCache.images[bgImageId], 0, 0, 20);
    g.drawImage(ImageCache.images[bgImage2Id], 160, 7, Graphics.HCENTER | Graphics.TOP);
    int arrowX = 160 - ImageCache.images[menuBarImageId].getWidth() / 2;
    int arrowY = 240 - ImageCache.images[menuBarImageId].getHeight() - 4;
    g.drawImage(ImageCache.images[menuBarImageId], arrowX, arrowY, 20);
    // animTick % 8 / 4 << 1 moves the arrows outward by 0 or 2 pixels every four frames.
    g.setClip(arrowX - 5 - (animTick % 8 / 4 << 1), arrowY + 7, 9, 14);
    g.drawImage(
        ImageCache.images[menuArrowsImageId], arrowX - 5 - (animTick % 8 / 4 << 1), arrowY + 7, 20);
    g.setClip(arrowX + 146 + (animTick % 8 / 4 << 1), arrowY + 7, 9, 14);
    g.drawImage(
        ImageCache.images[menuArrowsImageId],
        arrowX + 146 - 9 + (animTick % 8 / 4 << 1),
        arrowY + 7,
        20);
    arrowY += 7;
    g.setClip(0, arrowY, 320, 18);
    // Shows the 18-pixel row of the word image that belongs to the selected item id.
    g.drawImage(
        ImageCache.images[wordImageId],
        160,
        arrowY - GameText.mainMenuRows[menuItems[menuIndex]] * 18,
        Graphics.HCENTER | Graphics.TOP);
    drawSoftKeys(g, -7, 270, 240, (byte) 1, true);
  }

  /**
   * Music control: command 0 stops and rewinds, 2 stops, and 1 starts the loaded track at the
   * current volume if it is not already playing; tracks up to 5 loop indefinitely (-1), later ones
   * play once.
   */
  public static void playMusic(byte command) {
    if (!soundOn) {
      return;
    }

    if (command == 0) {
      if (musicState == 1) {
        musicState = 2;
        midi.stop();
        midi.rewind(0L);
      }
    } else if (command == 2) {
      if (musicState == 1) {
        musicState = 2;
        midi.stop();
      }
    } else if (command == 1 && musicState != 1) {
      midi.setVolume(volume);
      if (midi.currentTrack <= 5) {
        midi.play(-1);
      } else {
        midi.play(1);
      }

      musicState = 1;
    }
  }

  /**
   * Draws one soft-key icon; the icon image holds three frames side by side, frame 0 for key 1 at
   * the left and frames 1 and 2 for keys 2 and 3 at the right. Anchor 36 is BOTTOM | LEFT, so y is
   * the bottom edge, and overlay skips the backing image.
   */
  public static void drawSoftKeys(
      Graphics g, int leftX, int rightX, int y, byte key, boolean overlay) {
    int keyWidth = ImageCache.images[softKeyImageId].getWidth() / 3;
    g.setClip(0, 0, 320, 240);
    if (key == 1) {
      if (!overlay) {
        g.drawImage(ImageCache.images[softKeyBackImageId], leftX, y, 36);
      }

      g.setClip(
          leftX + 7, y - ImageCache.images[softKeyImageId].getHeight() - 3, keyWidth,
          ImageCache.images[softKeyImageId].getHeight());
      g.drawImage(ImageCache.images[softKeyImageId], leftX + 7, y - 3, 36);
    } else if (key == 2) {
      if (!overlay) {
        g.drawImage(ImageCache.images[softKeyBackImageId], rightX, y, 36);
      }

      g.setClip(
          rightX + 7, y - ImageCache.images[softKeyImageId].getHeight() - 3, keyWidth,
          ImageCache.images[softKeyImageId].getHeight());
      g.drawImage(ImageCache.images[softKeyImageId], rightX - keyWidth + 7, y - 3, 36);
    } else if (key == 3) {
      if (!overlay) {
        g.drawImage(ImageCache.images[softKeyBackImageId], rightX, y, 36);
      }

      g.setClip(
          rightX + 7, y - ImageCache.images[softKeyImageId].getHeight() - 3, keyWidth,
          ImageCache.images[softKeyImageId].getHeight());
      g.drawImage(ImageCache.images[softKeyImageId], rightX - (keyWidth << 1) + 7, y - 3, 36);
    }
  }

  /**
   * Draws the map revealed from the left in tenths of its width: with a 240-pixel map at step 5,
   * 120 pixels show. Area markers appear only inside the revealed part; the selected one blinks
   * between two 13 x 9 frames every two frames.
   */
  private void paintWorldMap(Graphics g) {
    g.setClip(0, 0, 320, 240);
    g.fillRect(0, 0, 320, 240);
    g.setClip(40, 0, ImageCache.images[worldMapImageId].getWidth() * revealStep / 10, 240);
    g.drawImage(ImageCache.images[worldMapImageId], 40, 0, 20);

    for (int i = 0; i <= maxIndex; i++) {
      if (Constants.areaTable[i][4] < ImageCache.images[worldMapImageId].getWidth() * revealStep / 10) {
        int frameOffset = 0;
        if (i == levelIndex && animTick % 4 / 2 == 0) {
          frameOffset = 13;
        }

        g.setClip(Constants.areaTable[i][4] + 40, Constants.areaTable[i][5], 13, 9);
        g.drawImage(
            ImageCache.images[markerImageId],
            Constants.areaTable[i][4] - frameOffset + 40,
            Constants.areaTable[i][5],
            20);
      }
    }

    if (revealStep < 10) {
      // During the reveal, the right-hand 14-pixel edge of the map, anchored TOP | RIGHT (24), is
      // drawn at the reveal line as a leading edge.
      g.setClip(ImageCache.images[worldMapImageId].getWidth() * revealStep / 10 - 14 + 40, 0, 14,
          ImageCache.images[worldMapImageId].getHeight());
      g.drawImage(
          ImageCache.images[worldMapImageId],
          ImageCache.images[worldMapImageId].getWidth() * revealStep / 10 + 40,
          0,
          24);
    } else {
      drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
      drawSoftKeys(g, 0, 267, 240, (byte) 3, false);
    }

    g.setClip(0, 0, 320, 240);
    // The selected area's name is drawn centred near the bottom with anchor 17, which is TOP |
    // HCENTER.
    DrawUtil.drawOutlinedText(
        g, GameText.mapNames[levelIndex], 160, 220 - fontHeight / 2, 17, 16777215, 6239529);
  }

  /**
   * Fills the screen from a tile image made of three equal rows: the top row once, the middle row
   * repeated, and the bottom row against the bottom edge. With a 40-pixel row, middle copies go at
   * y 40, 80, 120 and 160 and the bottom row at 200.
   */
  public static void paintBackground(Graphics g, int x, int y) {
    int rowHeight = ImageCache.images[tileImageId].getHeight() / 3;
    g.setClip(0, 0, 320, rowHeight);
    g.drawImage(ImageCache.images[tileImageId], 0, 0, 20);

    for (int offset = 0; offset < 240 - (rowHeight << 1); offset += rowHeight) {
      g.setClip(0, rowHeight + 0 + offset, 320, rowHeight);
      g.drawImage(ImageCache.images[tileImageId], 0, offset + 0, 20);
    }

    g.setClip(0, 240 - rowHeight, 320, rowHeight);
    g.drawImage(ImageCache.images[tileImageId], 0, 240 - rowHeight * 3, 20);
    g.setClip(0, 0, 320, 240);
  }

  /**
   * Draws a horizontal banner from the tile image: its top 26 pixels at y 89 and its bottom 26
   * pixels ending at y 151, plus small 15 x 5 corner pieces bridging the gap at both sides.
   */
  public static void paintBanner(Graphics g, int offset) {
    g.setClip(0, 89, 320, 26);
    g.drawImage(ImageCache.images[tileImageId], 0, 89, 20);
    g.setClip(0, 115, 15, 5);
    g.drawImage(ImageCache.images[tileImageId], 0, 89, 20);
    g.setClip(305, 115, 15, 5);
    g.drawImage(ImageCache.images[tileImageId], 0, 89, 20);
    g.setClip(0, 125, 320, 26);
    g.drawImage(
        ImageCache.images[tileImageId],
        0,
        125 - (ImageCache.images[tileImageId].getHeight() - 26),
        20);
    g.setClip(0, 120, 15, 5);
    g.drawImage(
        ImageCache.images[tileImageId],
        0,
        125 - (ImageCache.images[tileImageId].getHeight() - 26),
        20);
    g.setClip(305, 120, 15, 5);
    g.drawImage(
        ImageCache.images[tileImageId],
        0,
        125 - (ImageCache.images[tileImageId].getHeight() - 26),
        20);
  }

  /**
   * Claims the first empty burst slot and fills 20 particles at (x, y); each entry holds x, y, dx,
   * dy, remaining life and a small extra value. The four groups of five get fixed velocity signs,
   * one per quadrant. If all ten slots are taken the burst is silently dropped.
   */
  static void spawnParticles(
      int id, int layer, int x, int y, int width, int height, int color, boolean flag) {
    int slot = -1;

    for (int i = 0; i < particleBursts.length; ++i) {
      if (particleBursts[i] == null) {
        particleBursts[i] = new int[20][6];
        slot = i;
        break;
      }
    }

    if (slot < 0) {
      return;
    }

    for (int i = 0; i < 20; ++i) {
      particleBursts[slot][i][0] = x;
      particleBursts[slot][i][1] = y;
      if (i < 5) {
        particleBursts[slot][i][2] = -DrawUtil.randomBelow(14);
        particleBursts[slot][i][3] = -DrawUtil.randomBelow(12);
      } else if (i < 10) {
        particleBursts[slot][i][2] = -DrawUtil.randomBelow(14);
        particleBursts[slot][i][3] = DrawUtil.randomBelow(12);
      } else if (i < 15) {
        particleBursts[slot][i][2] = DrawUtil.randomBelow(14);
        particleBursts[slot][i][3] = -DrawUtil.randomBelow(12);
      } else {
        particleBursts[slot][i][2] = DrawUtil.randomBelow(14);
        particleBursts[slot][i][3] = DrawUtil.randomBelow(12);
      }

      particleBursts[slot][i][4] = DrawUtil.randomBelow(5) + 15;
      particleBursts[slot][i][5] = DrawUtil.randomBelow(3);
      // A zero horizontal speed is nudged to +1 or -1 for rolls below 66, so most particles spread
      // sideways.
      if (particleBursts[slot][i][2] == 0) {
        int roll;
        if ((roll = DrawUtil.randomBelow(100)) < 33) {
          ++particleBursts[slot][i][2];
        } else if (roll < 66) {
          --particleBursts[slot][i][2];
        }
      }
    }
  }

  /**
   * Advances one burst by a frame and returns true when every particle's life is 0, so the caller
   * can free the slot. Horizontal speed decays toward plus or minus 1, and vertical speed drifts
   * toward 4 like gravity: for example -5 can go to -3, then -1, then 1, and stops rising at 4.
   */
  static boolean updateParticles(int[][] particles) {
    boolean finished = true;

    for (int i = 0; i < particles.length; ++i) {
      if (particles[i][4] > 0) {
        finished = false;
        particles[i][0] += particles[i][2];
        particles[i][1] += particles[i][3];
        if (particles[i][2] > 1) {
          int roll;
          if ((roll = DrawUtil.randomBelow(100)) < 33) {
            --particles[i][2];
          } else if (roll < 66) {
            particles[i][2] -= 2;
          }
        } else if (particles[i][2] < -1) {
          int roll;
          if ((roll = DrawUtil.randomBelow(100)) < 33) {
            ++particles[i][2];
          } else if (roll < 66) {
            particles[i][2] += 2;
          }
        }

        if (particles[i][3] > 4) {
          if (DrawUtil.randomBelow(100) < 50) {
            --particles[i][3];
          }
        } else if (particles[i][3] < 0) {
          if (DrawUtil.randomBelow(100) < 50) {
            particles[i][3] += 2;
          }
        } else if (particles[i][3] < 4 && DrawUtil.randomBelow(100) < 50) {
          ++particles[i][3];
        }

        particles[i][4]--;
      }
    }

    return finished;
  }

  /**
   * Draws each live particle as a two-pixel-thick streak from its position along its velocity, in
   * a random light colour with one channel at 255, and marks the head with one pixel in the given
   * colour.
   */
  static void drawParticles(
      Graphics g, int[][] particles, int color, int offsetX, int offsetY, boolean flag) {
    for (int i = 0; i < particles.length; ++i) {
      if (particles[i][4] > 0) {
        int[] rgb = new int[3];

        for (int c = 0; c < 3; ++c) {
          rgb[c] = DrawUtil.randomBelow(100) + 150;
        }

        rgb[DrawUtil.randomBelow(3)] = 255;
        g.setColor(rgb[0], rgb[1], rgb[2]);
        g.drawLine(
            particles[i][0], particles[i][1], particles[i][0] + particles[i][2],
            particles[i][1] + particles[i][3]);
        g.drawLine(
            particles[i][0], particles[i][1] - 1, particles[i][0] + particles[i][2],
            particles[i][1] + particles[i][3] - 1);
        g.setColor(color);
        g.fillRect(
            particles[i][0] + particles[i][2], particles[i][1] + particles[i][3], 1, 1);
      }
    }
  }

  /**
   * Puts every story value back to new-game defaults: one of item 0, five bombs, weapon levels 1,
   * time limit 30, all tech flags 0 to 26 cleared and quests set to status 1.
   */
  private void resetStory() {
    GameScreen.countdown = -30;
    maxIndex = 0;
    GameScreen.playerIndex = 1;
    GameScreen.experience = 0;
    GameScreen.weaponMode = 0;
    GameScreen.equippedWeapon = 0;

    for (int i = 0; i < 5; ++i) {
      GameScreen.weaponLevels[i] = 1;
    }

    GameScreen.ammo = 0;
    GameScreen.secondAmmo = 0;
    GameScreen.bombCount = 5;
    GameScreen.menuOffset = 0;
    GameScreen.gold = 0;
    GameScreen.facing = 0;
    GameScreen.timeLimit = 30;
    for (int i = 0; i < GameState.items.length; ++i) {
      GameState.items[i].count = 0;
    }

    GameState.items[0].count = 1;

    for (int i = 0; i < 27; ++i) {
      TechTree.flags[i] = 0;
    }

    TechTree.killCount = 0;

    for (int i = 0; i < 53; ++i) {
      TechTree.quests[i + 1].status = 1;
    }

    GameState.activeQuestCount = 0;

    for (int i = 0; i < GameState.activeQuests.length; ++i) {
      GameState.activeQuests[i] = 0;
    }
  }

  /**
   * Prepares a run and requests play. Challenge mode takes the map from column 6 of the selected
   * area and clears run counters and spawn lists; story mode restarts at area 0 (column 0) and
   * clears flags 27 to 104, which unlike 0 to 26 are not part of the save.
   */
  private void startLevel() {
    GameState.hero = null;
    if (GameScreen.challengeMode) {
      nextState = -7;
      GameScreen.mapId = Constants.areaTable[levelIndex][6];
      GameScreen.entryPointId = -2;
      GameScreen.countdown = -30;
      GameScreen.speed = 0;
      GameScreen.elapsedTime = 0;
      GameScreen.killCount = 0;
      GameScreen.bossKills = 0;
      GameScreen.stageLevel = 1;
      GameScreen.totalReward = 0;
      GameScreen.mana = 0;
      for (int i = 0; i < GameScreen.visitedRooms.length; ++i) {
        GameScreen.visitedRooms[i] = 0;
      }

      GameScreen.leftSpawnTypes = new byte[GameScreen.leftTypeCount];
      GameScreen.rightSpawnTypes = new byte[GameScreen.rightTypeCount];
      GameScreen.centerSpawnTypes = new byte[0];
      GameScreen.lastEvent = 1;
      return;
    }

    levelIndex = 0;
    nextState = -7;
    GameScreen.mapId = Constants.areaTable[levelIndex][0];
    GameScreen.speed = 0;
    GameScreen.elapsedTime = 0;
    GameScreen.killCount = 0;
    GameScreen.bossKills = 0;
    GameScreen.totalReward = 0;
    GameScreen.mana = 0;
    for (int i = 27; i < 105; ++i) {
      TechTree.flags[i] = 0;
    }

    for (int i = 0; i < GameScreen.visitedRooms.length; ++i) {
      GameScreen.visitedRooms[i] = 0;
    }

    GameScreen.lastEvent = 0;
  }

  /**
   * Frees all twelve intro images and unloads them in one flush.
   */
  private void releaseIntroImages() {
    for (int index = 0; index < introImageIds.length; index++) {
      ImageCache.releaseImageAt(introImageIds[index]);
      introImageIds[index] = -1;
    }
    ImageCache.flushUnloads();
  }

  /**
   * Taps within 20 pixels of either bottom corner act as the left or right soft key.
   */
  public final void pointerPressed(int x, int y) {
    if (x < 20 && y > 220) {
      keyPressed(keyLeft);
    }

    if (x > 300 && y > 220) {
      keyPressed(keyRight);
    }
  }

  /**
   * Draws the purchase menu as rows 33 pixels apart from y 40, the selected one on a full-width
   * highlight, or only the result message band while a result is shown; soft keys are drawn in
   * both cases.
   */
  private void paintPurchaseMenu(Graphics g) {
    if (subRow > -1) {
      g.setColor(0);
      g.fillRect(0, 105, 320, 30);
      g.setColor(16777215);
      g.drawString(
          GameText.purchaseResultMessages[subRow],
          160,
          120 - labelFont.getHeight() / 2,
          Graphics.HCENTER | Graphics.TOP);
    } else {
      paintBackground(g, 0, 240);

      for (int i = 0; i < GameText.purchaseOptions.length; i++) {
        if (i == menuRow) {
          g.setColor(6109485);
          g.drawRect(-10, 40 + i * 33 - 2, 340, fontHeight + 3);
          g.setColor(14467981);
          g.fillRect(0, 40 + i * 33, 320, fontHeight);
          g.setColor(6703668);
          DrawUtil.drawOutlinedText(
              g, GameText.purchaseOptions[i], 160, 40 + i * 33, 17, 16777215, 6703668);
        } else {
          g.setColor(6109485);
          g.drawRect(20, 40 + i * 33 - 2, 279, fontHeight + 3);
          g.drawRect(21, 40 + i * 33 - 2, 277, fontHeight + 3);
          g.fillRect(23, 40 + i * 33, 274, fontHeight);
          g.setColor(8281922);
          g.drawString(GameText.purchaseOptions[i], 160, 40 + i * 33, 17);
        }
      }
    }

    drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
    drawSoftKeys(g, 0, 267, 240, (byte) 2, false);
  }

  /**
   * Same row layout as the purchase menu but starting at y 70, with only the left soft key.
   */
  private void paintReviveMenu(Graphics g) {
    paintBackground(g, 0, 240);

    for (int i = 0; i < GameText.reviveOptions.length; i++) {
      if (i == mainRow) {
        g.setColor(6109485);
        g.drawRect(-10, 70 + i * 33 - 2, 340, fontHeight + 3);
        g.setColor(14467981);
        g.fillRect(0, 70 + i * 33, 320, fontHeight);
        g.setColor(6703668);
        DrawUtil.drawOutlinedText(
            g, GameText.reviveOptions[i], 160, 70 + i * 33, 17, 16777215, 6703668);
      } else {
        g.setColor(6109485);
        g.drawRect(20, 70 + i * 33 - 2, 279, fontHeight + 3);
        g.drawRect(21, 70 + i * 33 - 2, 277, fontHeight + 3);
        g.fillRect(23, 70 + i * 33, 274, fontHeight);
        g.setColor(8281922);
        g.drawString(GameText.reviveOptions[i], 160, 70 + i * 33, 17);
      }
    }
    drawSoftKeys(g, 0, 267, 240, (byte) 1, false);
  }

	/**
	 * Payment callback for the code in pendingAction. On success: 1 adds 25000 gold; 2 revives the
	 * hero with full mana and health, a cooldown of 50 and player index raised by 3 but capped at
	 * the time limit (28 with limit 30 becomes 30); 4 sets the limit to 60; 6 sets facing to 1 and
	 * the equipped weapon. Other codes grant nothing here, but every success saves progress and
	 * marks a save as present.
	 */
	public final void onChargeResult(boolean success) {
		if (success) {
			switch(pendingAction) {
                case 1:
                    GameScreen.gold += 25000;
                    break;
                case 2:
                    nextState = -7;
                    gameScreen.setUnitOrder(gameScreen.world.heroIndex, (byte) 2);
                	GameScreen.mana = GameScreen.maxMana;
                	gameScreen.world.objects[gameScreen.world.heroIndex].cooldown = 50;
                	GameScreen.playerIndex += 3;
                	if (GameScreen.playerIndex > GameScreen.timeLimit) {
                		GameScreen.playerIndex = GameScreen.timeLimit;
                	}
                	gameScreen.world.objects[gameScreen.world.heroIndex].energy = GameScreen.playerIndex;
                	GameTables.applyTypeRules(gameScreen.world.objects[gameScreen.world.heroIndex]);
                    gameScreen.world.objects[gameScreen.world.heroIndex].hp = gameScreen.world.objects[gameScreen.world.heroIndex].maxHp;
                	if (TechTree.quests[50].status == 2) {
            	        GameScreen.countdown = 200;
            	    }
            	    else if (TechTree.quests[52].status == 2) {
            	        GameScreen.countdown = 300;
            	    }
                    break;
                case 4:
                    GameScreen.timeLimit = 60;
                    break;
                case 6:
            	    GameScreen.facing = 1;
            	    if (gameScreen.nextState == 56) {
            	    	// On GameScreen state 56 the weapon comes from the highlighted text-list
            	    	// item; otherwise it is weapon 4, and type rules are reapplied to the hero
            	    	// only during play.
            	    	GameScreen.equippedWeapon = (byte) textList.items[textList.index].itemId;
            	        gameScreen.selectedOption = 3;
            	    } else {
            	    	GameScreen.equippedWeapon = 4;
            	        if (inGame) {
            	        	GameTables.applyTypeRules(gameScreen.world.objects[gameScreen.world.heroIndex]);
            	        }
            	    }
                    break;
                default:
                    break;
			}

			// Progress and the settings record are both written so saveFlag survives a restart.
			recordStore.saveRecord(2, buildSaveData());
			settingsRecord[2] = 1;
			recordStore.saveRecord(1, settingsRecord);
			saveFlag = true;
			if (gameScreen.nextState == 41) {
				gameScreen.showMessage("保存成功");
			}
		}
		// Cleared on success and failure alike, so a later callback cannot grant the same product
		// again.
		pendingAction = -1;
	}

}
