/*
 * Tracks the SMS charge for one numbered charge point at a time and keeps its progress in a record
 * store so it survives restarts. The constructor splits an 11-character configured command into
 * four code parts and seeds one record per configured charge point. select then loads that point's
 * record, reads its price from a comma-separated list, and for a fresh point fills the fields from
 * ChargeCodes and saves them back. buildMessage turns the loaded state into prompt text,
 * startCheck hands the object to an SmsSendThread, and the static accessors let same-package code
 * read and change the private fields before persistState writes them out. Failures are reported
 * through the shared static errorMessage, which makes buildMessage return it and startCheck do
 * nothing.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ChargeManager {
   /**
    * Shared by every instance. Nothing in this class clears it once the constructor or select has
    * set it.
    */
   public static String errorMessage = null;
   private int total;
   private int unit;
   private String title;
   private String subtitle;
   private String body;
   /**
    * Holds the amount still to be paid, not the amount paid: buildMessage counts paid / unit
    * messages as still needed and (total - paid) / unit as already sent. A freshly seeded record
    * holds -1.
    */
   private int paid;
   private String note;
   private String extra;
   /**
    * Zero means not started. Otherwise buildMessage and isActive treat it as a millisecond time
    * that expires 300000 ms (five minutes) later.
    */
   private long timestamp;
   public boolean finished;
   /**
    * Only buildMessage sets this, and it clears it first, so isActive reports it correctly only
    * after buildMessage has run.
    */
   private boolean timedOut;
   private int requestId;
   private SmsSendThread worker;
   private String codeA;
   private String codeB;
   private String codeC;
   private String codeD;
   private RecordStore store;
   private MIDlet midlet;
   private String storeName;
   private ChargeInfo pricing;
   private static String[] messages;

   public ChargeManager(MIDlet midlet) {
      this.midlet = midlet;
      String command;
      // The command must be exactly 11 characters. It is cut into parts of 3, 3, 2 and 3
      // characters, at positions 0-2, 3-5, 6-7 and 8-10.
      if ((command = GamePlatformCanvas.lookupValue("当乐指令")) != null && command.length() == 11) {
         this.codeA = command.substring(0, 3);
         this.codeB = command.substring(3, 6);
         this.codeC = command.substring(6, 8);
         this.codeD = command.substring(8, 11);
      } else {
         errorMessage = "错误407";
      }

      // Runs even after the error, so the store name and seed records still exist.
      this.initStore();
   }

   // Each charge point record: paid|title|subtitle|body|unit|timestamp|note|extra
   public final void select(int index) {
      int pos = 0;
      int remaining = index;
      String record = null;

      try {
         this.store = null;
         // The store is opened with create set, so a missing store is created instead of causing a
         // failure.
         this.store = RecordStore.openRecordStore(this.storeName, true);
      } catch (RecordStoreException e) {
      }

      try {
         // Record IDs start at 1, so charge point 0 lives in record 1.
         record = new String(this.store.getRecord(index + 1), "UTF-8");
      } catch (Exception e) {
      }

      int end = record.indexOf("|");

      try {
         this.paid = Integer.parseInt(record.substring(0, end));
      } catch (Exception e) {
      }

      this.title = null;
      int start = end + 1;
      end = record.indexOf("|", start);
      // An empty field leaves the value null, and saveState writes null back as an empty field, so
      // a read followed by a write keeps the record unchanged.
      if (start < end) {
         this.title = record.substring(start, end);
      }

      this.subtitle = null;
      start = end + 1;
      end = record.indexOf("|", start);
      if (start < end) {
         this.subtitle = record.substring(start, end);
      }

      this.body = null;
      start = end + 1;
      end = record.indexOf("|", start);
      if (start < end) {
         this.body = record.substring(start, end);
      }

      start = end + 1;
      end = record.indexOf("|", start);

      try {
         this.unit = Integer.parseInt(record.substring(start, end));
      } catch (Exception e) {
      }

      start = end + 1;
      end = record.indexOf("|", start);

      try {
         this.timestamp = Long.parseLong(record.substring(start, end));
      } catch (Exception e) {
      }

      this.note = null;
      start = end + 1;
      end = record.indexOf("|", start);
      if (start < end) {
         this.note = record.substring(start, end);
      }

      this.extra = null;
      start = end + 1;
      // The last field has no trailing separator, so it runs to the end of the record.
      if (start < record.length()) {
         this.extra = record.substring(start);
      }

      try {
         if (this.store != null) {
            this.store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
      }

      String prices;
      if ((prices = GamePlatformCanvas.lookupValue("计费点_价格")) == "") {
         errorMessage = "错误405";
         return;
      }

      // Skip to the index-th comma separated price.
      while (remaining > 0) {
         // For prices "2,4,6" and index 1, pos moves past the first comma to 2, the next comma is
         // found at 3, and the price read is "4". Running past the string's length reports 错误406.
         pos = prices.indexOf(",", pos) + 1;
         --remaining;
         if (pos >= prices.length()) {
            errorMessage = "错误406";
            return;
         }
      }

      int priceEnd;
      if ((priceEnd = prices.indexOf(",", pos)) == -1) {
         priceEnd = prices.length();
      }

      try {
         this.total = Integer.parseInt(prices.substring(pos, priceEnd).trim());
      } catch (Exception e) {
         errorMessage = "错误406";
         return;
      }

      // Only an even price below 10 is accepted. A point with paid above zero keeps its stored
      // progress. A fresh point (paid -1 or 0) gets its destination, command, description, count
      // and free fields from ChargeInfo, has paid set to the full total, and is saved at once.
      if (this.total < 10 && (this.total & 1) == 0) {
         if (this.paid > 0) {
            return;
         }

         this.pricing = null;
         this.pricing = ChargeCodes.createChargeInfo(this.codeA, this.codeB, this.codeC, this.codeD, this.total + "");
         this.subtitle = this.pricing.getDestNumber();
         this.title = this.pricing.getCommand();
         this.body = this.pricing.getDescription();
         this.unit = this.pricing.getCount();
         this.extra = this.pricing.getFreeDest();
         this.note = this.pricing.getFreeCode();
         this.paid = this.total;
         this.timestamp = 0L;
         this.saveState(index);
         return;
      }

      errorMessage = "错误406";
   }

   public final String buildMessage() {
      String message;
      this.timedOut = false;
      if (errorMessage != null) {
         return errorMessage;
      } else {
         if (this.extra == null) {
            if (this.paid == this.total) {
               // Nothing sent yet and no free message: with total 4 and unit 2 it asks for 4 / 2 =
               // 2 messages at 2 each, 4 in all. The %n% marker joins the summary and the body
               // text.
               message = messages[0] + this.total / this.unit + messages[1] + this.unit + messages[2] + this.total + messages[3] + "%n%" + this.body;
            } else {
               // Part-way through: with total 4, unit 2 and paid 2 it reports (4 - 2) / 2 = 1
               // sent, 2 / 2 = 1 still needed, and asks to confirm message number 2.
               message = messages[4] + (this.total - this.paid) / this.unit + messages[5] + this.paid / this.unit + messages[6] + ((this.total - this.paid) / this.unit + 1) + messages[7] + "%n%" + this.body;
            }
         } else if (this.timestamp == 0L) {
            // A free message is configured and the timestamp is still zero, so the prompt mentions
            // the one free message before the charged count.
            message = messages[8] + this.total / this.unit + messages[1] + this.unit + messages[2] + this.total + messages[3] + "%n%" + messages[9];
         } else if (System.currentTimeMillis() > this.timestamp + 300000L) {
            this.timedOut = true;
            message = messages[4] + (this.total - this.paid) / this.unit + messages[5] + this.paid / this.unit + messages[1] + "%n%" + messages[10];
         } else {
            message = messages[4] + (this.total - this.paid) / this.unit + messages[5] + this.paid / this.unit + messages[6] + ((this.total - this.paid) / this.unit + 1) + messages[7] + "%n%" + this.body;
         }

         return message;
      }
   }

   public final boolean isActive() {
      // Returns false only when the five-minute window has passed and the last buildMessage did
      // not flag the timeout.
      if (this.timestamp == 0L) {
         return true;
      } else if (System.currentTimeMillis() > this.timestamp + 300000L) {
         return this.timedOut;
      } else {
         return true;
      }
   }

   public final void startCheck(int requestId) {
      // A new worker is made on each call. finished is cleared before the thread starts so that
      // its value from a previous run is not taken as the new result.
      if (errorMessage == null) {
         this.finished = false;
         this.requestId = requestId;
         this.worker = null;
         this.worker = new SmsSendThread(this);
         this.worker.start();
      }
   }

   /**
    * Reads only the first field (the remaining amount) of the point's record and leaves the loaded
    * fields untouched. Any open, read or parse failure yields -1, the same value a seeded record
    * holds.
    */
   public final int readStoredCount(int index) {
      String record = null;
      int count = -1;

      try {
         this.store = null;
         this.store = RecordStore.openRecordStore(this.storeName, true);
         record = new String(this.store.getRecord(index + 1), "UTF-8");
         this.store.closeRecordStore();
      } catch (Exception e) {
      }

      try {
         count = Integer.parseInt(record.substring(0, record.indexOf("|")));
      } catch (Exception e) {
      }

      return count;
   }

   public final boolean isWorking() {
      // False when no worker was started or after clearWorker.
      return this.worker == null ? false : this.worker.isAlive();
   }

   public final void clearWorker() {
      this.worker = null;
   }

   private void initStore() {
      int count = 0;

      try {
         // The ~ prefix keeps this store apart from ScoreStore's, which uses ! with the same
         // MIDlet name.
         this.storeName = "~" + this.midlet.getAppProperty("MIDlet-Name");
      } catch (Exception e) {
      }

      String description;
      // The loop ends on the first empty description but also counts that lookup, so count is one
      // more than the number of described points: descriptions 0 and 1 give 3.
      do {
         description = GamePlatformCanvas.lookupValue("计费点_描述_" + count);
         ++count;
      } while (description != "");

      try {
         this.store = null;
         this.store = RecordStore.openRecordStore(this.storeName, true);
         // Seeding happens only for an empty store, so saved progress is kept across launches.
         // Each seed has paid -1, unit 0, timestamp 0 and empty text fields.
         if (this.store.getNumRecords() == 0) {
            for (int i = 0; i < count; ++i) {
               byte[] bytes = "-1||||0|0||".getBytes("UTF-8");
               this.store.addRecord(bytes, 0, bytes.length);
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Writes the fields in the order select reads them, turning each null text field into an empty
    * one, and overwrites record index + 1. Failures are ignored.
    */
   private void saveState(int index) {
      try {
         this.store = null;
         this.store = RecordStore.openRecordStore(this.storeName, true);
      } catch (RecordStoreException e) {
      }

      String record = this.paid + "|";
      if (this.title != null) {
         record = record + this.title;
      }

      record = record + "|";
      if (this.subtitle != null) {
         record = record + this.subtitle;
      }

      record = record + "|";
      if (this.body != null) {
         record = record + this.body;
      }

      record = record + "|" + this.unit + "|" + this.timestamp + "|";
      if (this.note != null) {
         record = record + this.note;
      }

      record = record + "|";
      if (this.extra != null) {
         record = record + this.extra;
      }

      try {
         byte[] bytes = record.getBytes("UTF-8");
         this.store.setRecord(index + 1, bytes, 0, bytes.length);
         this.store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * These static accessors give same-package code access to the private fields. The setters
    * return the value they store.
    */
   static String getExtra(ChargeManager manager) {
      return manager.extra;
   }

   static long getTimestamp(ChargeManager manager) {
      return manager.timestamp;
   }

   static boolean isTimedOut(ChargeManager manager) {
      return manager.timedOut;
   }

   static String getNote(ChargeManager manager) {
      return manager.note;
   }

   static String getSubtitle(ChargeManager manager) {
      return manager.subtitle;
   }

   static String getTitle(ChargeManager manager) {
      return manager.title;
   }

   static long setTimestamp(ChargeManager manager, long timestamp) {
      manager.timestamp = timestamp;
      return timestamp;
   }

   /**
    * Lowers the remaining amount and returns the new value.
    */
   static int subtractPaid(ChargeManager manager, int amount) {
      return manager.paid -= amount;
   }

   static int getUnit(ChargeManager manager) {
      return manager.unit;
   }

   static int getPaid(ChargeManager manager) {
      return manager.paid;
   }

   /**
    * The value argument is ignored: the field is set to null and null is returned. The other clear
    * methods behave the same way, and clearUnit sets 0.
    */
   static String clearSubtitle(ChargeManager manager, String value) {
      manager.subtitle = null;
      return null;
   }

   static String clearTitle(ChargeManager manager, String value) {
      manager.title = null;
      return null;
   }

   static String clearBody(ChargeManager manager, String value) {
      manager.body = null;
      return null;
   }

   static int clearUnit(ChargeManager manager, int value) {
      manager.unit = 0;
      return 0;
   }

   static String clearExtra(ChargeManager manager, String value) {
      manager.extra = null;
      return null;
   }

   static String clearNote(ChargeManager manager, String value) {
      manager.note = null;
      return null;
   }

   static int getRequestId(ChargeManager manager) {
      return manager.requestId;
   }

   /**
    * Lets other code save the changed fields back into the given charge point's record.
    */
   static void persistState(ChargeManager manager, int index) {
      manager.saveState(index);
   }

   static {
      // Prompt fragments that buildMessage joins with counts and amounts. The indexes used there
      // depend on this order.
      messages = new String[]{"需发送", "条收费短信，", "元/条，合计", "元，不含通信费。点击“点播”开始享受服务，返回则不扣费。客服电话：010-55550100。", "您已经发送", "条短信，还需发送", "条短信，请点击确认第", "条。", "需发送1条免费短信和", "此条为免费短信，用来接收免费游戏信息。", "由于您之前发送的免费确认短信已经超时实效，需要重新发送，此条免费。"};
   }
}
