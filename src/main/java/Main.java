/*
 * MIDlet entry point whose constructor does all setup. It gets the Display, creates the GameClock
 * view, stores a GamePlatformCanvas in GameClock's static platform field, loads rankings, starts a
 * thread running the view, and shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    private Display display;
    private GameClock view;
    private Thread renderThread;
    private boolean started = false;

    public Main() {
        this.display = Display.getDisplay(this);
        this.view = new GameClock(this, this.display);
        GameClock.platform = new GamePlatformCanvas(this, this.display, 320, 240, -6, -7, 0);
        GameClock.platform.disableOrientationCheck(false);
        GameClock.platform.loadRankings(GameText.rankingLabels, 0, 0);
        this.renderThread = new Thread(this.view);
        this.renderThread.start();
        this.display.setCurrent(this.view);
    }

    protected void startApp() {
        // Only records the first start; setup already happened in the constructor, so later
        // resumes do nothing more.
        if (!started) {
            started = true;
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
