/*
 * Plays a fresh game until the hero, left at 1 hp, falls and the revive offer (state -32) shows.
 * It then registers Sms for the sms protocol, so the purchase's message reaches the test instead
 * of the host. A loop works through the platform canvas's screens by soft keys until the game
 * canvas is back. The test then checks charge point 2, the recorded address, full hp in play, and
 * a playerIndex raised by 3.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

/** A purchase completes only through an SMS connection of the test's own: the revive offer (charge point 2) is granted. */
public class PurchaseTest {
    /**
     * Shared by every Sms instance, since each open and newMessage makes a new one; it lives as
     * long as the JVM, and only its first message is checked.
     */
    private static final Vector sent = new Vector();

    @Test(timeout = 120000)
    public void aSentRevivePurchaseRevivesTheHero() {
        FightJobsTest.newGame();
        int level = GameScreen.playerIndex;
        Game.hero().hp = 1;
        Game.waitFor(new Game.Condition() {
            public boolean holds() {
                // find gives -1 while no matching enemy exists; otherwise each poll steps the hero
                // 30 px to the enemy's left, so it keeps meeting the enemy until the offer comes.
                int enemy = FightJobsTest.find(6, 25);
                if (GameClock.state == -7 && enemy != -1)
                    FightJobsTest.stepOn(Game.screen().world.objects[enemy].posX - 30, Game.screen().world.objects[enemy].posY);
                return GameClock.state == -32;
            }
        });
        // Registered after the offer shows and before the left soft key accepts it.
        ImplFactory.registerGCF("sms", new Sms());
        Game.press(Game.LEFT_SOFT);
        // At most 20 presses: the right soft key in platform state 4, the left soft key otherwise,
        // with an extra 500 ms after a press made in state 3.
        for (int i = 0; i < 20 && Game.display().getCurrent() != Game.clock(); i++) {
            byte state = ((Byte) Game.field(GameClock.platform, "state")).byteValue();
            Game.press(state == 4 ? Game.RIGHT_SOFT : Game.LEFT_SOFT);
            Game.pause(state == 3 ? 500 : 0);
        }
        assertTrue(GameClock.platform.checkResult(2));
        assertTrue(((TextMessage) sent.elementAt(0)).getAddress().startsWith("sms://"));
        // If the return lands at menu state -6, FIRE is pressed before play (-7) is awaited.
        if (GameClock.state == -6) {
            Game.press(Game.FIRE);
        }
        Game.waitForState(-7);
        assertEquals(Game.hero().maxHp, Game.hero().hp);
        assertEquals(level + 3, GameScreen.playerIndex);
    }

    /** The test's own SMS connection: keeps what is sent. */
    static final class Sms implements ConnectorDelegate, MessageConnection, TextMessage {
        /**
         * The only message fields kept; getTimestamp gives null.
         */
        private String address, text;

        /**
         * Every open, whatever the mode, returns a fresh Sms, which then serves as the
         * MessageConnection.
         */
        public Connection open(String name) { return new Sms(); }
        public Connection open(String name, int mode) { return open(name); }
        public Connection open(String name, int mode, boolean timeouts) { return open(name); }
        public DataInputStream openDataInputStream(String name) { return null; }
        public DataOutputStream openDataOutputStream(String name) { return null; }
        public InputStream openInputStream(String name) { return null; }
        public OutputStream openOutputStream(String name) { return null; }

        /**
         * A fresh Sms also serves as the TextMessage, whatever type or address is asked for.
         */
        public Message newMessage(String type) { return new Sms(); }
        public Message newMessage(String type, String address) { return new Sms(); }
        public int numberOfSegments(Message message) { return 1; }
        public Message receive() { return null; }
        /**
         * Keeps the message object itself, not a copy.
         */
        public void send(Message message) { sent.addElement(message); }
        public void setMessageListener(MessageListener listener) { }
        public void close() { }

        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public java.util.Date getTimestamp() { return null; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String text) { this.text = text; }
    }
}
