/*
 * A full-screen MIDP Canvas run as a state machine lays payment prompts, game recommendations and
 * score boards over a game, then hands the display back. Entry methods such as startPayment,
 * showMoreGames, showRecommendedGames, submitScore and showRanking save the current Displayable,
 * make this canvas current and set the byte state. The host must then call update() repeatedly: it
 * consumes the one command captured by the key and pointer callbacks, advances scrolling, polls
 * the charge worker and repaints. Text is a transcript in buf plus the active line in currentText,
 * passed to RichTextView with %c0%/%c1% color and %n% line-break markers.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class GamePlatformCanvas extends Canvas
	implements CommandListener {
    /**
     * Chosen once in the constructor from whether the initial size is landscape; shown in state 11
     * when the live canvas size stops matching w and h.
     */
    private String orientationHint;	// 屏幕方向提示文本
    private MIDlet midlet;
    private Display display;
    private Displayable lastScreen;	// 进入平台前的界面
    /**
     * Static so the static lookupValue can read it; stays null when the resource cannot be read,
     * which the entry methods report as an error screen.
     */
    private static String dataText;	// soco.bin 的内容
    /**
     * Values used here: 0 idle, 1 return pending, 3 sending, 4 message with back only, 5 pay
     * offer, 6 more games, 7 recommendation gallery, 8 name form shown, 9 ranking prompt, 10
     * ranking table, 11 orientation hint.
     */
    private byte state;
    private byte stateBeforeHint;			// 显示方向提示前的状态
    private int w;			// 屏幕宽度
    private int h;			// 屏幕高度
    /**
     * -1 means no pointer is down; pointerDragged updates these and handleDrag compares them with
     * the press point.
     */
    private int ptrX;
    private int ptrY;			// 实时拖动点的坐标
    private int ptrDownX;
    private int ptrDownY;		// 按下点的坐标
    /**
     * Pixels added to textY per update, positive scrolling toward the end; a fling sets it and
     * animateScroll decays it by 2 per update.
     */
    private int scrollVel;
    /**
     * Minimum horizontal drag in pixels before a swipe counts as a left or right command.
     */
    private int gestureDeadZone;
    /**
     * 0 puts the left soft key's label on the left; any other value mirrors the labels and the
     * pointer hit zones.
     */
    private int softKeySwap;
    /**
     * Label widths set whenever the labels change, so pointerPressed can treat taps on the label
     * text as soft key presses.
     */
    private int leftLabelWidth;		// 界面左右标签的宽度
    private int rightLabelWidth;
    private Font menuFont;
    /**
     * Font height plus 4 px; the title bar and the soft key bar are each one lineH tall.
     */
    private byte lineH;			// 每行的高度
    private boolean checkOrientation;		// 是否检查屏幕方向
    /**
     * Holds either a raw soft key code or a game action; update acts on it once and then resets it
     * to -1, so only the last input before a tick counts.
     */
    private int pendingCommand;
    /**
     * Raw key codes -6 and -7 set in the constructor; only these two codes bypass the game-action
     * mapping in keyPressed.
     */
    private int leftSoftKey;
    private int rightSoftKey;
    /**
     * Canvas.UP or DOWN while a scroll key is held, -1 otherwise; animateScroll gives it priority
     * over scrollVel.
     */
    private int scrollAction;
    /**
     * In state 3 it marks the start of the 30 s send timeout; in state 7 it marks the start of the
     * 5 s auto-advance timer.
     */
    private long animStartTime;
    private long nowTime;
    private RichTextView textRenderer;
    /**
     * Scroll offset in pixels, kept between 0 and contentHeight - stripHeight by animateScroll and
     * handleDrag.
     */
    private int textY;			// 实现滚动的变量
    private int contentHeight;		// 表示textRenderer的高度
    /**
     * Earlier transcript lines, each ended with "%n%> " so the next line starts on a new prompt.
     */
    private String buf;			// 字符缓存
    private String currentText;		// textRenderer当前使用的字符数据
    /**
     * Visible text height: h minus title and soft bar (2 lineH) minus 8 px margin, or minus 4
     * lineH on the ranking screens to leave room for the board title and column header.
     */
    private int stripHeight;		// RichTextView控件的显示高度
    private ChargeManager chargeMgr;	// 点播类
    /**
     * -1 when no payment is in progress; the state 1 branch of update reports a result to parent
     * only when this is 0 or more.
     */
    private int payMethod;		// 计费点
    private GameRecommendations gameList;	// 推荐游戏类
    private int gameIndex;		// 推荐游戏下标
    private Image galleryImage;		// 当前推荐游戏的参考图片
    private ScoreStore scoreboard;	// 排行榜
    /**
     * Zero-based row to highlight in drawRanking; -1 highlights none.
     */
    private int rankPos;		// 新上榜的名次
    /**
     * -1 means no board is loaded, which hides the ranking label and disables the left key in
     * state 9.
     */
    private int boardIndex;			// 排行榜下标
    private int newScore;		// 待记录的积分
    /**
     * Flat pairs of score then name; drawRanking shows the last pair as rank 1 and the first pair
     * as the bottom row.
     */
    private String[] rankRows;
    /**
     * Horizontal centers of the rank, score and name columns, drawn with anchor 17 (HCENTER|TOP).
     */
    private int rankX;
    private int scoreX;
    private int nameX;
    private Form nameForm;
    private TextField nameInput;	// 名字输入框
    private Command okCommand;	// 命令对象
    private GameClock parent;
    /**
     * True after the user tried to leave the pay offer once; in that second stage the two soft
     * keys change meaning and labels.
     */
    private boolean pendingConfirm;

    /**
     * width and height fix the layout for the canvas's whole life; update compares them with the
     * live size to detect rotation.
     */
    public GamePlatformCanvas(MIDlet midlet,
			 Display display,
			 int width,
			 int height,
			 int reserved1,
			 int reserved2,
			 int reserved3) {
	this.midlet = midlet;
	this.display = display;
	softKeySwap = 0;
	// Full-screen mode means the canvas draws its own soft key labels and receives the soft keys
	// as raw codes.
	super.setFullScreenMode(true);
	w = width;
	h = height;
	if (w > h) {
	    orientationHint = "本游戏不支持竖屏显示，请将屏幕横过来";
	} else {
	    orientationHint = "本游戏不支持横屏显示，请将屏幕竖过来";
	}
	checkOrientation = true;
	menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// Example: a 12 px small font gives lineH = 16.
	lineH = (byte) (menuFont.getHeight() + 4);
	leftSoftKey = -6;
	rightSoftKey = -7;
	pendingCommand = -1;
	scrollAction = -1;
	ptrX = -1;
	ptrY = -1;
	ptrDownX = -1;
	ptrDownY = -1;
	gestureDeadZone = 10;
	// Fills the static dataText that lookupValue reads in startPayment.
	loadData();
	textRenderer = new RichTextView();
	textRenderer.setTextColor(0x99cccc);
	textRenderer.setColor(0, 0xffff00);
	textRenderer.setColor(1, 0xff0000);
	textRenderer.setFont(menuFont);
	// stripHeight is still 0 here; each entry method sets it and resizes the renderer before
	// showing text.
	textRenderer.setSize(w - 8, stripHeight);
	pendingConfirm = false;
	chargeMgr = new ChargeManager(midlet);
	payMethod = -1;
	gameList = new GameRecommendations(this, midlet);
	scoreboard = new ScoreStore(midlet);
	// In state 0 update returns false at once, so nothing is drawn until an entry method runs.
	state = 0;
    }
 
    /**
     * Shows the offer for charge point n2 and keeps clock so update can report the outcome when
     * the user returns.
     */
    public final void startPayment(int n2, GameClock clock) {
	payMethod = n2;
	parent = clock;
	// Example: h = 320 and lineH = 16 give 320 - 32 - 8 = 280 px of text.
	stripHeight = h - (lineH << 1) - 8;
	textRenderer.setSize(w - 8, stripHeight);
	lastScreen = null;
	// Saved so the state 1 branch of update can restore the game's screen.
	lastScreen = display.getCurrent();
	this.display.setCurrent(this);
	chargeMgr.select(payMethod);
	buf = "> ";
	// errorMessage is checked right after select, so a failure reported there goes straight to a
	// back-only message.
	if (ChargeManager.errorMessage != null) {
	    currentText = ChargeManager.errorMessage;
	    showBackState();
	} else if (dataText != null) {
	    // Key is the fixed prefix plus the number, e.g. n2 = 3 looks up the prefix followed by
	    // "3"; a missing key comes back as "".
	    currentText = lookupValue(
		new StringBuffer().append("计费点_描述_").append(n2).toString());
	    if (currentText != "") {
		// The description and the charge message are joined with a %n% line break.
		currentText = new StringBuffer()
			.append(currentText)
			.append("%n%")
			.append(chargeMgr.buildMessage())
			.toString();
		// If building the message reported an error, the error is shown in color 1 and the method
		// returns before the shared setText below, which would otherwise wrap currentText.
		if (ChargeManager.errorMessage != null) {
		    currentText = null;
		    textRenderer.setText(new StringBuffer().append(buf).append("%c1%").
			append(ChargeManager.errorMessage).append("%c%").toString());
		    showBackState();
		    contentHeight = textRenderer.getContentHeight();
		    // Overflowing text is rewrapped 8 px narrower to make room for the scrollbar, then
		    // measured again because the rewrap changes its height.
		    if (contentHeight > stripHeight) {
			textRenderer.setSize(w - 16, stripHeight);
			contentHeight = textRenderer.getContentHeight();
		    }
		    textY = 0;
		    return;
		}
		showPlayBackState();
	    } else {
		currentText = "%c1%错误401%c%";
	        showBackState();
	    }
	} else {
	    currentText = "%c1%错误400%c%";
	    showBackState();
	}
	// Shared tail for every path that did not return early: prompt, then the active line in color
	// 0.
	textRenderer.setText(new StringBuffer().append(buf).append("%c0%").
	    append(currentText).append("%c%").toString());
	contentHeight = textRenderer.getContentHeight();
	if (contentHeight > stripHeight) {
	    textRenderer.setSize(w - 16, stripHeight);
	    contentHeight = textRenderer.getContentHeight();
	}
	textY = 0;
    }

    /**
     * Runs one frame and returns false when the canvas is not drawing (states 0 and 8, or right
     * after handing the screen back), true after a synchronous repaint.
     */
    public final boolean update() {
    if (checkOrientation) {
	// Orientation is judged only by whether the live size still equals the constructor's width and
	// height.
	if ((this.w == super.getWidth()) 
	    && (this.h == super.getHeight())
	    ) {
	    if (state == 11) {
		// If the hint was raised while idle it had taken over the display, so the saved screen is
		// restored.
		if (stateBeforeHint == 0) {
		    display.setCurrent(lastScreen);
		}
		state = stateBeforeHint;
	    }
	} else if ((state != 11) && 
	(display.getCurrent() != null)) {
	    stateBeforeHint = state;
	    // Sized from the live dimensions, since the rotated screen no longer matches w and h.
	    textRenderer.setSize(
		super.getWidth() - 8,
		    super.getHeight()	
		    - (lineH << 1) - 8);
	    textRenderer.setText(
	    	new StringBuffer().append("> %c0%").
	    		append(orientationHint).append("%c%").toString());
	    // From idle the canvas must first take over the display; in any other state it is already
	    // current.
	    if (state == 0) {
		state = 11;
		lastScreen = null;
		lastScreen = display.getCurrent();
		display.setCurrent(this);
	    } else {
		state = 11;
	    }
	}
    }
    switch (state) {
    case 0:
    case 8:		// 名字输入界面
	return false;
    case 1:		// 返回游戏
	if (payMethod >= 0) {
	    // The clock is told true when readStoredCount for this charge point is 0, the same test
	    // checkResult uses.
	    if (chargeMgr.readStoredCount(payMethod) == 0) {
		parent.onChargeResult(true);
	    } else {
		parent.onChargeResult(false);
	    }
	}
	this.display.setCurrent(lastScreen);
	payMethod = -1;
	state = 0;
	return false;
    default:
	break;
    }
    // Second pass: interpret pendingCommand for the current state; any state change takes effect
    // in the third pass of the same call.
    switch (state) {
    case 4:
	handleDrag();
	// In states 4 to 7 and 10 the arrow keys and 2/8 only set a held scroll when the content is
	// taller than the strip.
	if (pendingCommand == rightSoftKey) {
	    state = 1;
	} else if (contentHeight > stripHeight) {
	    if ((pendingCommand == Canvas.KEY_NUM2) || 
	                            (pendingCommand == Canvas.UP)) {
		scrollAction = Canvas.UP;
	    } else if ((pendingCommand == Canvas.KEY_NUM8) || 
	                                (pendingCommand == Canvas.DOWN)) {
		scrollAction = Canvas.DOWN;
	    }
	}
	break;

    case 5:
	handleDrag();
	if (pendingCommand == leftSoftKey) {
	    if (!pendingConfirm) {
		// 点播
		if (chargeMgr.isActive()) {
		    chargeMgr.startCheck(payMethod);
		    buf = new StringBuffer().append(buf).append(currentText)
		    	    .append("%n%> ").toString();
		    currentText = null;
		    currentText = "正在发送...";
		    textRenderer.setText(
			 new StringBuffer().append(buf).append("%c0%").
			 append(currentText).append("%c%").toString());
		    state = 3;
		    animStartTime = System.currentTimeMillis();
		    nowTime = animStartTime;
		} else {
		    buf = new StringBuffer().append(buf).append(currentText)
		    .append("%n%> ").toString();
		    currentText = null;
		    currentText = chargeMgr.buildMessage();
		    textRenderer.setText(
			new StringBuffer().append(buf).append("%c0%").
			append(currentText).append("%c%").toString());
		}
	        contentHeight = textRenderer.getContentHeight();
	        if (contentHeight > stripHeight) {
		    textRenderer.setSize(w - 16, stripHeight);
		    contentHeight = textRenderer.getContentHeight();
		}
		// Keeps the newest line visible at the bottom, e.g. content 400 in a 280 strip gives textY
		// 120.
		textY = Math.max(0, contentHeight - stripHeight);
	    } else {
		// In the confirm stage the labels are swapped, so the left key means return to the game.
		pendingConfirm = false;
		state = 1;
	    }
	} else if (pendingCommand == rightSoftKey) {
		// 取消并返回
	    if (!pendingConfirm) {
		// The first press of the back key does not leave: it shows a prompt to keep paying and
		// swaps the labels, as drawn in paint's confirm branch.
		pendingConfirm = true;
		buf = new StringBuffer().append(buf).append(currentText).
		    append("%n%> ").toString();
		currentText = null;
		currentText = "您还未完成付费，建议您继续付费。";
		textRenderer.setText(
		    new StringBuffer().append(buf).append("%c0%").
			append(currentText).append("%c%").
			    toString());
		// Widths must match the swapped labels or taps on the bottom bar would map to the wrong
		// key.
		if (softKeySwap == 0) {
		    leftLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		    rightLabelWidth = 
			    menuFont.stringWidth("付费");
		} else {
		    leftLabelWidth = 
			    menuFont.stringWidth("付费");
		    rightLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		}
		contentHeight = textRenderer.getContentHeight();
		if (contentHeight > stripHeight) {
		    textRenderer.setSize(w - 16, stripHeight);
		    contentHeight = textRenderer.getContentHeight();
		}
		textY = Math.max(0, contentHeight - stripHeight);

	    } else {
		// In the confirm stage the right key is labelled pay, so it starts sending just like the
		// left key in the first stage and restores the normal labels.
		pendingConfirm = false;
		chargeMgr.startCheck(payMethod);
		buf = new StringBuffer().append(buf).append(currentText).
		    append("%n%> ").toString();
		currentText = null;
		currentText = "正在发送...";
		textRenderer.setText(
			 new StringBuffer().append(buf).append("%c0%").
			 		 append(currentText).
			 		 	append("%c%").toString());
		state = 3;
		animStartTime = System.currentTimeMillis();
		nowTime = animStartTime;
		if (softKeySwap == 0) {
		    leftLabelWidth = 
			    menuFont.stringWidth("点播");
		    rightLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		} else {
		    leftLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		    rightLabelWidth = 
			    menuFont.stringWidth("点播");
		}

	    }
	} else if (contentHeight > stripHeight) {
	    if ((pendingCommand == Canvas.KEY_NUM2) || 
	                            (pendingCommand == Canvas.UP)) {
		scrollAction = Canvas.UP;
	    } else if ((pendingCommand == Canvas.KEY_NUM8) || 
	                                (pendingCommand == Canvas.DOWN)) {
		scrollAction = Canvas.DOWN;
	    }
	}
	break;

    case 6:	// 游戏推荐
	handleDrag();
	if (pendingCommand == leftSoftKey) {
	    // Opening the link is followed by ending the MIDlet.
	    gameList.openMoreLink();
	    midlet.notifyDestroyed();
	} else if (pendingCommand == rightSoftKey) {
	    state = 1;
	} else if (contentHeight > stripHeight) {
	    if ((pendingCommand == Canvas.KEY_NUM2) 
	    	|| (pendingCommand == Canvas.UP)
	    ) {
		scrollAction = Canvas.UP;
	    } else if ((pendingCommand == Canvas.KEY_NUM8) 
		|| (pendingCommand == Canvas.DOWN)
	    ) {
		scrollAction = Canvas.DOWN;
	    }
	}
	break;

    case 7:
	handleDrag();
	if (pendingCommand == leftSoftKey) {
	    	gameList.openLink(gameIndex);
		midlet.notifyDestroyed();
	} else if (pendingCommand == rightSoftKey) {
	    galleryImage = null;
	    state = 1;
	} else if (((pendingCommand == Canvas.KEY_NUM6) ||
		    (pendingCommand == Canvas.RIGHT)) ||
		   ((pendingCommand == Canvas.KEY_NUM4) || 
		(pendingCommand == Canvas.LEFT))) {
	    if (gameList.getCount() > 1) {
		if ((pendingCommand == Canvas.KEY_NUM6) || 
		    (pendingCommand == Canvas.RIGHT)) {
		    // Wraps around, e.g. with 3 games, LEFT from index 0 gives (0 + 3 - 1) % 3 = 2.
		    gameIndex = (gameIndex + 1)
		     % gameList.getCount();
		} else if (((pendingCommand == Canvas.KEY_NUM4) || 
		        (pendingCommand == Canvas.LEFT))) {
		    gameIndex = (gameIndex + gameList.getCount() - 1) %
			gameList.getCount();
		}
		currentText = gameList.getDescription(gameIndex);
		textRenderer.clear();
		textRenderer.setSize(w - 8, stripHeight);
		textRenderer.setText(currentText);
		galleryImage = null;
		galleryImage = GameRecommendations.loadImage(gameIndex);
                // Height adds two lineH rows for the name and description headers, plus the image
                // caption row, 4 px spacing and the image when present.
                contentHeight = textRenderer.getContentHeight() + (lineH << 1);
		if (galleryImage != null) {
		    contentHeight += lineH + 4 + galleryImage.getHeight();
		}
		if (contentHeight > stripHeight) {
		    // Only the text part is rewrapped: its old height is removed, the renderer is narrowed
		    // for the scrollbar and the new text height is added back.
		    contentHeight = contentHeight -
					textRenderer.getContentHeight();
		    textRenderer.setSize(w - 16,
			stripHeight);
		    contentHeight = contentHeight + textRenderer.getContentHeight();
		}
		// Restarts the 5 s auto-advance timer so a manual switch is not followed straight away by
		// an automatic one.
		animStartTime = nowTime;
		textY = 0;
		scrollVel = 0;
	    }
	} else if (contentHeight > stripHeight) {
	    if ((pendingCommand == Canvas.KEY_NUM2) || 
	        (pendingCommand == Canvas.UP)) {
		scrollAction = Canvas.UP;
	    } else if ((pendingCommand == Canvas.KEY_NUM8) || 
	        (pendingCommand == Canvas.DOWN)) {
		scrollAction = Canvas.DOWN;
	    }
	}
	break;

    case 9:
	if ((pendingCommand == leftSoftKey) && 
	// 排行榜
	           (boardIndex >= 0)) {
	    // The ranking table needs two more header rows, so the strip loses 2 more lineH.
	    stripHeight = h - (lineH << 2) - 8;
	    layoutRanking();
	    state = 10;
	} else if (pendingCommand == rightSoftKey) {
	    state = 1;
	}
	break;

    case 10:
	handleDrag();
	if (((pendingCommand == Canvas.KEY_NUM6) || 
	      (pendingCommand == Canvas.RIGHT)) || 
	      ((pendingCommand == Canvas.KEY_NUM4) || 
	   (pendingCommand == Canvas.LEFT))) {
	    if (scoreboard.getCount() > 1) {
		if ((pendingCommand == Canvas.KEY_NUM6) || 
		(pendingCommand == Canvas.RIGHT)) {
		    boardIndex = (boardIndex + 1) % 
		    scoreboard.getCount();
		} else if ((pendingCommand == Canvas.KEY_NUM4) ||
		                    (pendingCommand == Canvas.LEFT)) {
		    boardIndex = (boardIndex + scoreboard.getCount() - 1)
			% scoreboard.getCount();
		}
		// Switching boards drops the highlight, which only applies to the board just written.
		rankPos = -1;
		layoutRanking();
		textY = 0;
	    }
	} else if (pendingCommand == rightSoftKey) {
	    state = 1;
	} else if (contentHeight > stripHeight) {
	    if ((pendingCommand == Canvas.KEY_NUM2) ||
		 (pendingCommand == Canvas.UP)) {
		scrollAction = Canvas.UP;
	    } else if ((pendingCommand == Canvas.KEY_NUM8) || 
			(pendingCommand == Canvas.DOWN)) {
		scrollAction = Canvas.DOWN;
	    }
	}
	break;
    default:
	break;
    }
    // Cleared here so each key press or gesture acts at most once.
    pendingCommand = -1;

    switch (state) {
    case 7:
	nowTime = System.currentTimeMillis();
	animateScroll();
	// While the list is still moving, the timer is pushed forward, so auto-advance waits 5 s after
	// motion stops.
	if (scrollVel != 0) {
	    animStartTime = nowTime;
	}
	// 每 5 秒自动切换到下一个推荐游戏
	if (gameList.getCount() > 1 &&
	           (nowTime - animStartTime) >= 5000L) {
	    animStartTime = nowTime;
	    gameIndex = (gameIndex + 1) % gameList.getCount();
	    currentText = gameList.getDescription(gameIndex);
	    textRenderer.setSize(w - 8, stripHeight);
	    textRenderer.setText(currentText);
	    galleryImage = null;
	    galleryImage = GameRecommendations.loadImage(gameIndex);
	    contentHeight = textRenderer.getContentHeight() + (lineH << 1);
	    if (galleryImage != null) {
		contentHeight += lineH + 4 + galleryImage.getHeight();
	    }
	    if (contentHeight > stripHeight) {
		contentHeight -= textRenderer.getContentHeight();
		textRenderer.setSize(w - 16, stripHeight);
		contentHeight += textRenderer.getContentHeight();
	    }
	    textY = 0;
	}
	break;
    case 3:
	// nTemp is the previous tick time; a gap of 1 s or more, e.g. a 10 s pause, moves the timeout
	// start 10 s later so the pause does not count toward the 30 s limit.
	long nTemp = nowTime;
	nowTime = System.currentTimeMillis();
	// 时间跳变超过 1 秒时顺延超时起点
	if (nowTime - nTemp >= 1000L) {
	    animStartTime = animStartTime + (nowTime - nTemp);
	}
	if (!chargeMgr.isWorking()) {
	    // After the worker stops, finished tells a completed send from a failed one.
	    if (chargeMgr.finished) {
		// A stored count of 0 ends the flow with a back-only screen; otherwise the offer is shown
		// again in state 5 to ask whether to continue.
		if (chargeMgr.readStoredCount(payMethod) == 0) {
		    buf = new StringBuffer().append(buf)
			    .append("%c0%发送完毕，请返回游戏%c%").toString();
		    textRenderer.setText(buf);
		    // buf is dropped once the final message is in the renderer; later entry methods start
		    // a new transcript with "> ".
		    buf = null;
		    currentText = null;
		    showBackState();
		} else {
		    buf = new StringBuffer().append(buf)
			    .append("发送成功。%n%> ").toString();
		    currentText = null;
		    currentText = new StringBuffer().
				append(chargeMgr.
				buildMessage()).
				append("%n%是否继续？").
				toString();
		    textRenderer.setText(new StringBuffer().append(buf).append("%c0%").append(currentText).
										append("%c%").toString());
		    showPlayBackState();
		}
	    } else {
		buf = new StringBuffer().append(buf)
			.append("%c1%发送失败，请检查网络（").append(ChargeManager.errorMessage).append("）%c%").toString();
		textRenderer.setText(buf);
		buf = null;
		currentText = null;
		showBackState();
	    }
	    chargeMgr.clearWorker();
	} else if ((nowTime - animStartTime) >= 30000L) {
	    chargeMgr.clearWorker();
	    buf = new StringBuffer().append(buf)
		    .append("%c1%连接超时，请检查网络%c%").toString();
	    textRenderer.setText(buf);
	    buf = null;
	    currentText = null;
	    showBackState();
	}
	// Re-measured every tick in state 3 so the view stays pinned to the last line.
	contentHeight = textRenderer.getContentHeight();
	if (contentHeight > stripHeight) {
	    textRenderer.setSize(w - 16, stripHeight);
	    contentHeight = textRenderer.getContentHeight();
	}
	textY = Math.max(0, contentHeight - stripHeight);
	break;

    case 4:
    case 5:
    case 6:
	animateScroll();
	break;

    case 10:
	animateScroll();
	break;
    default:
	break;
    }
    repaint();
    // Forces paint to run before update returns, so each call draws exactly one frame.
    super.serviceRepaints();
	return true;
    }

/**
 * Returns true when readStoredCount for charge point n is 0.
 */
public final boolean checkResult(int n) {
    if (chargeMgr
    	.readStoredCount(n) == 0) {
		return true;
	} else {
		return false;
	}
}

public final boolean hasMoreGames() {
	return gameList.hasMoreGames();
}

/**
 * Shows the single "more games" description with a link key in state 6, or an error in state 4
 * when data or the link text is missing.
 */
public final void showMoreGames() {
	lastScreen = null;
	lastScreen = display.getCurrent();
	display.setCurrent(this);
	stripHeight = h - (lineH << 1) - 8;
	buf = "> ";
	if (dataText != null) {
    if (gameList.hasMoreGames()) {
		currentText = gameList.getMoreDescription();
		// Label widths are stored for pointerPressed; the link label sits on the left unless
		// softKeySwap mirrors it.
		if (softKeySwap == 0) {
		    leftLabelWidth = 
			    menuFont.stringWidth("连接");
		    rightLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		} else {
		    leftLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		    rightLabelWidth = 
			    menuFont.stringWidth("连接");
		}
		state = 6;
	} else {
		currentText = "%c1%错误402%c%";
		showBackState();
	}
    } else {
		currentText = "%c1%错误400%c%";
		showBackState();
	}
	textRenderer.setSize(w - 8, stripHeight);
	textRenderer.setText(
		new StringBuffer().append(buf).append("%c0%").append(currentText).append("%c%").toString()
	);
	contentHeight = textRenderer.getContentHeight();
	if (contentHeight > stripHeight) {
		textRenderer.setSize(w - 16, stripHeight);
		contentHeight = textRenderer.getContentHeight();
	}
	textY = 0;
}

public final boolean hasRecommendedGames() {
    if (gameList.getCount() > 0) {
	return true;
    } else {
	return false;
    }
}

/**
 * Opens the gallery at index 0 in state 7, or an error screen when the data or the game list is
 * empty.
 */
public final void showRecommendedGames() {
	lastScreen = null;
	lastScreen = display.getCurrent();
	display.setCurrent(this);
	stripHeight = h - (lineH << 1) - 8;
	gameIndex = 0;
	buf = "> ";
	if (dataText != null) {
    if (gameList.getCount() > 0) {
		currentText = gameList.getDescription(gameIndex);
		textRenderer.setSize(w - 8, stripHeight);
		// Gallery text is set without the prompt and color markers; the name, image and headers
		// are drawn by paint itself.
		textRenderer.setText(currentText);
		galleryImage = null;
		galleryImage = GameRecommendations.loadImage(gameIndex);
		if (softKeySwap == 0) {
		    leftLabelWidth = 
			    menuFont.stringWidth("下载");
		    rightLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		} else {
		    leftLabelWidth = 
			    menuFont.stringWidth("返回游戏");
		    rightLabelWidth = 
			    menuFont.stringWidth("下载");
		}
		state = 7;
                contentHeight = textRenderer.getContentHeight() + (lineH << 1);
		if (galleryImage != null) {
		    contentHeight += lineH + 4 + galleryImage.getHeight();
		}
		if (contentHeight > stripHeight) {
		    contentHeight -= textRenderer.getContentHeight();
		    textRenderer.setSize(w - 16, stripHeight);
		    contentHeight += textRenderer.getContentHeight();
		}
	} else {
		currentText = "%c1%错误403%c%";
		textRenderer.setText(new StringBuffer().append(buf).append("%c0%").append(currentText).append("%c%").toString());
		contentHeight = textRenderer.getContentHeight();
		showBackState();
    }
    } else {
		currentText = "%c1%错误400%c%";
		textRenderer.setText(new StringBuffer().append(buf).append("%c0%").append(currentText).append("%c%").toString());
		contentHeight = textRenderer.getContentHeight();
		showBackState();
    }
    // Starting the timer here means the first auto-advance comes 5 s after opening.
    nowTime = System.currentTimeMillis();
    animStartTime = nowTime;
    textY = 0;
}

public final void loadRankings(String[] entries, int reserved1, int reserved2) {
	// Hands the entries to the score store; the second and third arguments are passed as 0.
	scoreboard.init(entries, 0, 0);
}

/**
 * Writes go to board 0: a ranking score opens a name form, otherwise a message is shown with the
 * ranking prompt.
 */
public final void submitScore(int board, int score) {
    lastScreen = null;
    lastScreen = display.getCurrent();
    stripHeight = h - (lineH << 1) - 8;
    // No name for board 0 means no board is loaded; boardIndex -1 hides the ranking option in
    // state 9.
    if (scoreboard.getName(0) == null) {
	rankPos = -1;
	boardIndex = -1;
	display.setCurrent(this);
	buf = "> ";
	currentText = "%c1%错误404%c%";
	textRenderer.setText(new StringBuffer().append(buf).append("%c0%").
	    append(currentText).append("%c%").toString());
	textY = 0;
	showRankingState();
    } else {
	boardIndex = 0;
	newScore = score;
	if (scoreboard.isRanked(0, score)) {
	    // The Form holds a 6-character TextField; state 8 makes update return false until
	    // commandAction brings the canvas back.
	    nameForm = 
		new Form("星辰游戏平台");
	    nameInput = new TextField(
	    	"请输入名字", null, 
			6, TextField.ANY);
	    okCommand = 
	    	new Command("确定", Command.OK, 1);
	    nameForm.append("恭喜你荣登积分榜。");
	    nameForm.append(nameInput);
	    nameForm.addCommand(okCommand);
	    nameForm.setCommandListener(this);
	    this.display.setCurrent(nameForm);
	    state = 8;
	} else {
	    this.display.setCurrent(this);
	    buf = "> ";
	    currentText = "很遗憾这次没有打破记录，请继续努力。";
	    textRenderer.setText(new StringBuffer().
	    		append(buf).append("%c0%").append(currentText)
	    				.append("%c%").toString());
	    textY = 0;
	    showRankingState();
	}
    }
}

/**
 * Opens board 0 directly in state 10, or shows an error in the ranking prompt when no board is
 * loaded.
 */
public final void showRanking() {
    lastScreen = null;
    lastScreen = display.getCurrent();
    display.setCurrent(this);
    stripHeight = h - (lineH << 2) - 8;
    rankPos = -1;
    boardIndex = 0;
    if (scoreboard.getName(boardIndex) == null) {
	buf = "> ";
	boardIndex = -1;
	currentText = "%c1%错误404%c%";
	textRenderer.setText(new StringBuffer().append(buf).
	    append("%c0%").append(currentText).append("%c%").toString());
	showRankingState();
	textY = 0;
    } else {
	layoutRanking();
	state = 10;
    }
}

    /**
     * After this call update neither raises nor clears the orientation hint.
     */
    public final void disableOrientationCheck(boolean legacy)
	{ this.checkOrientation = false;
    }


    public final void setTextParameter(int index, String text) {
	 // Passes the text to the renderer's slot index.
	 textRenderer.setField(index, text);
    }

    /**
     * Every state except 11 shares the same chrome drawn at the fixed w and h; anchors are MIDP
     * flags, 20 TOP|LEFT, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT, 33 BOTTOM|HCENTER, 17 TOP|HCENTER.
     */
    protected final void paint(Graphics g) {
    if (state != 11) {
	g.setClip(0, 0, this.w, this.h);

	g.setColor(0x000000);
	g.fillRect(0, 0,
				   this.w, this.h);

	g.setColor(0x336699);
	g.fillRect(0,
			    (lineH),
			    this.w,
				(h - (lineH << 1))
			    );
	g.setFont(menuFont);
	g.setColor(0x99cccc);
	g.drawString("星辰游戏平台", 2, 2, 20);//Title
    }
	switch (state) {
        case 3:		// 无菜单
	    drawScrollbar(g);
	    g.setClip(4, (lineH + 4), w - 8, stripHeight);
	    // Short text is drawn from the top; tall text is drawn so its bottom sits above the soft
	    // bar, e.g. h 320, lineH 16, text 400 gives y = -100 and a bottom edge at 300.
	    textRenderer.draw(g, 4, Math.min((lineH + 4), (h -
		    lineH - 4 - textRenderer.getContentHeight())));
	    break;
    case 4:		// 只有返回
	drawScrollbar(g);
	g.setClip(4, (lineH + 4), w - 8, stripHeight);
	textRenderer.draw(g, 4, lineH + 4 - textY);
	g.setClip(0, h - lineH, w, lineH);
	g.setColor(0x99cccc);
	if (softKeySwap == 0) {
	    g.drawString("返回游戏", w - 2, h - 2, 40);
	} else {
	    g.drawString("返回游戏", 2, h - 2, 36);
	}
	break;
    case 7:
	// Dividers are narrowed by 8 px when the scrollbar is shown.
	int dividerWidth = (contentHeight > stripHeight ? w - 16 : w - 8);
	g.setClip(4, (lineH + 4), w - 8, stripHeight);
	g.setColor(0xffff00);
	// y walks down the gallery: name row, divider, optional caption, image and divider,
	// description header, then the renderer text, all shifted up by textY.
	int y = (lineH + 4 - textY);
	g.drawString(gameList.getName(gameIndex), 6, y + 1, 20);//Game Name
	y += lineH;
	g.setColor(0x99cccc);
	g.fillRect(4, y, dividerWidth, 1);
	g.setColor(0xffff00);
	if (galleryImage != null) {
	    g.drawString("参考图片", 6, y + 1, 20);
	    y += lineH + 2;
	    g.drawImage(galleryImage, 6,
	    	y + 1, 20);
	    y += galleryImage.getHeight() + 2;
	    g.setColor(0x99cccc);
	    g.fillRect(4, y, dividerWidth, 1);
	    g.setColor(0xffff00);
	}
	g.drawString("游戏简介", 6, y
		+ 1, 20);//Description
	y += lineH + 2;
	textRenderer.draw(g, 4, y);
	drawScrollbar(g);
	g.setClip(0, h - lineH, w, lineH);
	g.setColor(0x99cccc);
	if (gameList.getCount() > 1) {
	    // Page indicator such as "2/5", shown only with more than one game.
	    String page = new StringBuffer().
		    append(gameIndex + 1).
		    append("/").
		    append(gameList.getCount()).
		    toString();
	    menuFont.stringWidth(page);
	    g.drawString(page, this.w
		>> 1, h - 2, 33);
	}
	if (softKeySwap == 0) {
	    g.drawString(
	    "下载", 2, h - 2, 36);//Download
	    g.drawString("返回游戏", w - 2, h - 2, 40);//Back
	} else {
	    g.drawString("返回游戏", 2, h - 2, 36);//Back
	    g.drawString("下载", w - 2, h - 2, 40);//Download
	}
	break;

    case 6:	// 游戏推荐
	g.setClip(4, lineH + 4, w - 8, stripHeight);
	textRenderer.draw(g, 4, lineH + 4 - textY);
	drawScrollbar(g);
	g.setClip(0, h - lineH, w, lineH);
	g.setColor(0x99cccc);
	if (softKeySwap == 0) {
	    	g.drawString("连接", 2, h - 2, 36);
		g.drawString("返回游戏", w - 2, h - 2, 40);
	} else {
		g.drawString("返回游戏", 2, h - 2, 36);
		g.drawString("连接", w - 2, h - 2, 40);
	}
	break;
    case 5:	// 有菜单
    drawScrollbar(g);
    g.setClip(4, (lineH + 4), w - 8, stripHeight);
    textRenderer.draw(g, 4, lineH + 4 - textY);
    g.setClip(0, h - lineH, w, lineH);
    g.setColor(0x99cccc);
    if (!pendingConfirm) {	// 点播
	if (softKeySwap == 0) {
	    g.drawString("点播", 2, h - 2, 36);
	    g.drawString("返回游戏", w - 2, h - 2, 40);
	} else {
	    g.drawString("返回游戏", 2, h - 2, 36);
	    g.drawString("点播", w - 2, h - 2, 40);
	}
    } else {	// 确认是否付费
	if (softKeySwap == 0)
	{
	    g.drawString("返回游戏", 2, h - 2, 36);
		g.drawString("付费", w - 2, h - 2, 40);
		    
		} else {
			g.drawString("付费", 2, h - 2, 36);
	    	g.drawString("返回游戏", w - 2, h - 2, 40);
		}
    }
    break;
    case 9:
    g.setClip(4, (lineH + 4), w - 8, stripHeight);
    textRenderer.draw(g, 4, Math.min((lineH + 4), (h -
		    lineH - 4 - textRenderer.getContentHeight())));
    g.setClip(0, h - lineH, w, lineH);
    g.setColor(0x99cccc);
		if (softKeySwap == 0) {
			if (boardIndex >= 0) {
			// 排行榜
			g.drawString("排行榜", 2, h - 2, 36);
			}
			g.drawString("返回游戏", w - 2, h - 2, 40);
		} else {
			g.drawString("返回游戏", 2, h - 2, 36);
			if (boardIndex >= 0) {
			// 排行榜
			g.drawString("排行榜", w - 2, h - 2, 40);
		}
		}
		break;

    case 10:
	drawRanking(g);
	break;

    case 11: 
	   // Uses the live size, since the rotated screen no longer matches w and h.
	   int nWidth = getWidth();
	   int nHeight = getHeight();

	g.setClip(0, 0, nWidth, nHeight);

	g.setColor(0x000000);
	g.fillRect(0, 0,
				   nWidth, nHeight);
	
	g.setColor(0x336699);
	g.fillRect(0,
			    (lineH),
			    nWidth,
				(nHeight - (lineH << 1))
			    );
	g.setFont(menuFont);
	g.setColor(0x99cccc);
	g.drawString("星辰游戏平台", 2, 2, 20);
	textRenderer.draw(g, 4, lineH + 4);
    break;

    default:
	break;
    }
    }

    protected final void keyPressed(int keyCode) {
	// Soft keys are kept as raw codes; any other key is stored as its game action.
	if ((keyCode == leftSoftKey) || (keyCode == rightSoftKey)) {
	    pendingCommand = keyCode;
	} else {
	    pendingCommand = getGameAction(keyCode);
	}
    }

    protected final void keyReleased(int keyCode) {
	if ((keyCode != leftSoftKey) &&
	                         (keyCode != rightSoftKey)) {
	    keyCode = getGameAction(keyCode);
	}
	// The released key is mapped like a press; if it is the held scroll key, setting scrollVel to
	// -1 lets the next animateScroll decay it to 0 before moving, so scrolling stops.
	if ((keyCode == scrollAction)) {
		scrollAction = -1;
		scrollVel = -1;
	}
    }


    protected final void pointerDragged(int x, int y) {
	// Only records the position; handleDrag acts on it during update.
	this.ptrX = x;
	this.ptrY = y;
    }

    protected final void pointerPressed(int x, int y) {
    // 点击底部标签区域等同于按软键
    if (y >= (h - lineH)) {
	if (x <=
	    (leftLabelWidth + 8)) {
	    // With mirrored labels the left area maps to the right soft key and the right area to the
	    // left one.
	    if (softKeySwap != 0) {	
		pendingCommand = rightSoftKey;
	    } else {
		pendingCommand = leftSoftKey;
	    }
	} else if (x >= ((w - rightLabelWidth) - 8)) {
	    if (softKeySwap == 0) {
		pendingCommand = rightSoftKey;
	    } else {
		pendingCommand = leftSoftKey;
	    }
	}
    }
	this.ptrX = x;
	this.ptrY = y;
	this.ptrDownX = x;
	this.ptrDownY = y;
    }

    protected final void pointerReleased(int x, int y) {
		if (contentHeight > stripHeight) {
	// Fling speed is twice the last vertical movement not yet used by handleDrag, e.g. 10 px up
	// gives 20, and decaying by 2 per update moves 18 + 16 + ... + 2 = 90 px more.
	scrollVel = ((ptrDownY - ptrY) << 1);
		}
	this.ptrX = -1;
	this.ptrY = -1;
	this.ptrDownX = -1;
	this.ptrDownY = -1;
	scrollAction = -1;
    }

    /**
     * Track is 4 px wide at x = w - 8, ending just above the soft bar; the thumb's offset is textY
     * * stripHeight / contentHeight and its height stripHeight² / contentHeight + 1, e.g. strip
     * 280, content 560 and textY 140 give offset 70 and height 141.
     */
    private void drawScrollbar(Graphics g) {
	if (contentHeight <= stripHeight) {
	return;
    }
    g.setClip(0, 0, w, h);
    g.setColor(0x99cccc);
    g.drawRect(
	w - 8,
	    h - lineH - 4 -
		stripHeight, 8 >> 1, stripHeight);
    g.fillRect(w - 8,
	h - lineH - 4 -
	    stripHeight + textY *
			stripHeight / contentHeight, 8 >> 1,
								(stripHeight * stripHeight / contentHeight) + 1);
    }

    private void loadData() {
	byte[] bytes;
	dataText = null;
    try {
	// First pass only counts bytes, so the array can be sized exactly before the second pass reads
	// it fully.
	InputStream stream = this.getClass().getResourceAsStream("/soco.bin");
	int size = 0;
	while (stream.read() != -1) {
	    size++;
	}
	stream.close();
	bytes = new byte[size];
	stream = this.getClass().getResourceAsStream("/soco.bin");
	new DataInputStream(stream).readFully(bytes);
	stream.close();
	// Any exception, including a missing resource, leaves dataText null.
	dataText = new String(bytes, "UTF-8");
	return;
		} catch (Exception e) {
				return;
		}
	}
	
	// 根据传入的关键词从dataText中得到相应的description文本；
	public static String lookupValue(String key) {
	int valueStart = 0;
	int valueEnd = 0;
	    if ((dataText == null) || (key == null)) return "";
		if((valueStart = dataText.indexOf(key)) < 0) return "";
		valueStart += (key.length() + 1);
		if((valueEnd = dataText.indexOf("\r\n",valueStart)) <= 0) valueEnd = dataText.length();
	if(valueStart == valueEnd) return "";
	return dataText.substring(valueStart,valueEnd).trim();
	}

    private void animateScroll() {
	// A held key scrolls one lineH per update; otherwise the speed decays by 2 toward 0 and textY
	// is clamped to its range.
	if (scrollAction == Canvas.UP) {	// 滚动菜单
	    scrollVel = -lineH;
	} else if (scrollAction == Canvas.DOWN) {
	    scrollVel = lineH;
	} else if (scrollVel > 0) {
	    scrollVel = Math.max(0, scrollVel - 2);
	} else if (scrollVel < 0) {
	    scrollVel = Math.min(0, scrollVel + 2);
	}
	if (scrollVel < 0) {
	    textY = Math.max(0, textY + scrollVel);
	} else if(scrollVel > 0) {
	    textY =  Math.min(contentHeight - stripHeight, textY + scrollVel);
	}
    }

    private void handleDrag() {
	// Nothing happens without a press point or without movement since the last rebase.
	if (((ptrX == ptrDownX) && (ptrY == ptrDownY)) || 
	    (ptrDownX < 0))	return;
	// 竖向拖动滚动文本，横向滑动当作左右键
	if (Math.abs(ptrDownY - ptrY) > Math
	    .abs(ptrDownX - ptrX)) {

	    if (contentHeight > stripHeight) {
			// textY moves by the drag distance: dragging up shows later text.
			if (ptrY < ptrDownY) {
			    textY = Math.min(contentHeight - stripHeight,
			    textY + ptrDownY - ptrY);
			} else if (ptrY > ptrDownY) {
			    textY = Math.max(0, textY + ptrDownY - ptrY);
			}
			// Dragging also holds off the gallery's auto-advance.
			animStartTime = nowTime;
			// The press point is rebased so the next update applies only new movement.
			ptrDownX = ptrX;
			ptrDownY = ptrY;
				}
			} else if (Math
			    .abs(ptrDownX - ptrX) >= gestureDeadZone) {
			// Swiping left gives LEFT (previous item); ptrDownX = -1 then stops further gestures
			// until the next press.
			if (ptrX < ptrDownX) {
			    pendingCommand = Canvas.LEFT;
			} else {
				pendingCommand = Canvas.RIGHT;
			}
			ptrDownX = -1;
		}
    }

    /**
     * Only the return label's width is set, on whichever side it sits, before entering state 4.
     */
    private void showBackState() {
		if (softKeySwap == 0) {
		    rightLabelWidth = menuFont.stringWidth("返回游戏");
		} else {
		    leftLabelWidth = menuFont.stringWidth("返回游戏");
		}
	state = 4;
    }

    private void showPlayBackState() {
	if (softKeySwap == 0) {
	    leftLabelWidth = menuFont.stringWidth("点播");
	    rightLabelWidth = menuFont.stringWidth("返回游戏");
	} else {
	    leftLabelWidth = menuFont.stringWidth("返回游戏");
	    rightLabelWidth = menuFont.stringWidth("点播");
	}
	state = 5;
    }

    private void showRankingState() {
	if (softKeySwap == 0) {
	    leftLabelWidth = menuFont.stringWidth("排行榜");
	    rightLabelWidth = menuFont.stringWidth("返回游戏");
	} else {
	    leftLabelWidth = menuFont.stringWidth("返回游戏");
	    rightLabelWidth = menuFont.stringWidth("排行榜");
	}
	state = 9;
    }

    public final void commandAction(Command c, Displayable d) {
	// Inserts the typed name into the current board; the returned position becomes the highlighted
	// row, and the form references are dropped once it is replaced.
	if (c == okCommand) {
	    display.setCurrent(this);
	    rankPos = scoreboard.insertScore(
			boardIndex, nameInput.getString(), newScore);
	    buf = "> ";
	    currentText = "恭喜你荣登积分榜。";
	    textRenderer.setText(
		new StringBuffer().append(buf).append("%c0%").
		append(currentText).append("%c%").toString());
	    textY = 0;
	    showRankingState();
	    nameForm.deleteAll();
	    nameInput = null;
	    nameForm = null;
	    okCommand = null;
	}
    }

    private void layoutRanking() {
    // Each column is as wide as its header or its widest entry.
    int rankWidth = menuFont.stringWidth("排名");
    int scoreWidth = menuFont.stringWidth("积分");
    int nameWidth = menuFont.stringWidth("姓名");
    int tableWidth;
    rankRows = scoreboard.getEntries(boardIndex);
    // One row per score/name pair; if the rows overflow the strip the table narrows by 8 px for
    // the scrollbar.
    contentHeight = (rankRows.length >> 1) * lineH;
    if (contentHeight > stripHeight) {
	tableWidth = w - 16;
    } else {
	tableWidth = w - 8;
    }
    int idx;
    // Covers the widest rank number from 1 to the row count.
    for (idx = rankRows.length >> 1; idx > 0; idx--) {
	rankWidth = Math.max(rankWidth, menuFont.stringWidth(new StringBuffer().
		append(idx).append("").toString()));
    }
		// Even indexes hold scores and odd ones names; null entries are skipped.
		for (idx = rankRows.length - 2; idx >= 0; idx -= 2) {
	    if (rankRows[idx] == null) {
			continue;
	    }
	    scoreWidth = Math.max(scoreWidth, menuFont.stringWidth(rankRows[idx]));
	}

		for (idx = rankRows.length - 1; idx >= 0; idx -= 2) {
	    if (rankRows[idx] == null) {
			continue;
	    }
	    nameWidth = Math.max(nameWidth, menuFont.stringWidth(rankRows[idx]));
	}
	// 各列之间的间距
	int gap = Math.max(2, (tableWidth - rankWidth - scoreWidth - nameWidth) >> 1);
	rankX = 4 + (rankWidth >> 1);
	scoreX = rankWidth + 4 + gap +
	    (scoreWidth >> 1);
	nameX = rankWidth + 4 + scoreWidth +
	    (gap << 1) + (nameWidth >> 1);
	textY = 0;
    if (softKeySwap == 0) {
	leftLabelWidth = menuFont.stringWidth("排行榜");
	rightLabelWidth = menuFont.stringWidth("返回游戏");
	return;
    }
    leftLabelWidth = menuFont.stringWidth("返回游戏");
    rightLabelWidth = menuFont.stringWidth("排行榜");
    }

    private void drawRanking(Graphics g) {
	int totalWidth;
	if (contentHeight > stripHeight) {
	    totalWidth = w - 16;
	} else {
	    totalWidth = w - 8;
	}
	// The board title and column header are drawn without scroll; only the rows below move with
	// textY.
	g.setClip(4, (lineH + 4), w - 8, stripHeight);
	int y = (lineH + 4);
	g.setColor(0xffff00);
	g.drawString(scoreboard.getName(boardIndex), w >> 1, y + 1, 17);
	y += lineH;
	g.setColor(0x99cccc);
	g.fillRect(4, y, totalWidth, 1);
	g.setColor(0xffff00);
	g.drawString("排名", rankX, y + 1, 17);
	g.drawString("积分", scoreX, y + 1, 17);
	g.drawString("姓名", nameX, y + 1, 17);
	g.setColor(0x99cccc);
	g.fillRect(4, y + lineH, totalWidth, 1);
	y = y - textY;
	// Row clip starts under the header at 3 lineH + 4, matching where the scrollbar track begins
	// for the ranking strip height.
	g.setClip(4, lineH * 3 + 4, w - 8, stripHeight);
	if (rankRows != null) {
	    // Walks pairs from last to first, so the last pair is shown as rank 1 and the first rows
	    // start at 3 lineH + 4 - textY.
	    for (int idx = (rankRows.length >> 1) - 1; idx >= 0; idx--) {
		y += lineH;
		// Zero-based display position compared with rankPos to highlight the new entry.
		if (((rankRows.length >> 1) - 1 - idx) == rankPos)
		    g.setColor(0xffff00);
		else
		    g.setColor(0x99cccc);
		g.drawString(new StringBuffer().append((rankRows.length >> 1) - idx).append("").toString(), rankX, y + 1, 17);
		g.drawString(rankRows[idx << 1], scoreX, y + 1, 17);
		if (rankRows[(idx << 1) + 1] != null) {
		    g.drawString(rankRows[(idx << 1) + 1], nameX, y + 1, 17);
		}
	    }
	}
	drawScrollbar(g);
		// 显示信息条
	g.setClip(0, this.h -
					lineH, w, lineH);
	g.setColor(0x99cccc);
	// Page indicator such as "1/3", shown only with more than one board.
	if (scoreboard.getCount() > 1) {
	    g.setColor(0x99cccc);
	    String page = new StringBuffer().
		append(boardIndex + 1).append("/").
		    append(scoreboard.getCount()).toString();
	    menuFont.stringWidth(page);
	    g.drawString(page, w >> 1, this.h - 2, 33);
	}
		// 显示按键提示文本
	if (softKeySwap == 0) {
	    g.drawString("返回游戏", w - 2, this.h - 2, 40);
	} else {
	    g.drawString(
	    "返回游戏", 2, this.h - 2, 36);
	}
    }
}
