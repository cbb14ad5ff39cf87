import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSendThread extends Thread {
	private String messageText;
	private String address;
	private final ChargeManager owner;

	private SmsSendThread(ChargeManager owner, byte unused) {
		this.owner = owner;
	}

	public final void run() {
		MessageConnection connection = null;
		// Reads as extra == null || (timestamp != 0 && !isTimedOut). The extra/note pair is used
		// only when extra is set and either no timestamp exists or isTimedOut reports true.
		if (ChargeManager.getExtra(this.owner) == null || ChargeManager.getTimestamp(this.owner) != 0
				&& !ChargeManager.isTimedOut(this.owner)) {
			this.address = ChargeManager.getSubtitle(this.owner);
			this.messageText = ChargeManager.getTitle(this.owner);
		} else {
			this.address = ChargeManager.getExtra(this.owner);
			this.messageText = ChargeManager.getNote(this.owner);
		}
		try {
			String url = "sms://" + this.address;
			connection = (MessageConnection) Connector.open(url);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setAddress(url);
			message.setPayloadText(this.messageText);
			MessageConnection messageConnection = (MessageConnection) connection;
			messageConnection.send(message);
			// The same test is repeated after sending. The main pair subtracts one unit from paid,
			// while the extra pair only stores the send time, so a later run with that timestamp
			// and isTimedOut false takes the main pair.
			if (ChargeManager.getExtra(this.owner) == null || ChargeManager.getTimestamp(this.owner) != 0
					&& !ChargeManager.isTimedOut(this.owner)) {
				ChargeManager.subtractPaid(this.owner, ChargeManager.getUnit(this.owner));
			} else {
				ChargeManager.setTimestamp(this.owner, System.currentTimeMillis());
			}
			if (ChargeManager.getPaid(this.owner) == 0) {
				ChargeManager.clearSubtitle(this.owner, null);
				ChargeManager.clearTitle(this.owner, null);
				ChargeManager.clearBody(this.owner, null);
				ChargeManager.clearUnit(this.owner, 0);
				ChargeManager.clearExtra(this.owner, null);
				ChargeManager.clearNote(this.owner, null);
				ChargeManager.setTimestamp(this.owner, 0L);
			}
			ChargeManager.persistState(this.owner, ChargeManager.getRequestId(this.owner));
			// Reached only after a successful send and persist.
			this.owner.finished = true;
		} catch (Exception exception) {
		}
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception exception) {
		}
	}

	SmsSendThread(ChargeManager owner) {
		this(owner, (byte) 0);
	}
}
