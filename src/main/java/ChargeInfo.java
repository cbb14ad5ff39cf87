/**
 * Holds one charge request filled by ChargeCodes.createChargeInfo: destination, command,
 * description, message count, unit price, and the free destination and code, which stay null
 * unless the chosen destination carried the "X" marker. Setters are package-private, so only
 * same-package code fills it, and unitPrice has no getter here.
 */
public final class ChargeInfo {
    private String freeDest;
    private String freeCode;
    private String destNumber;
    private String command;
    private String description;
    private int unitPrice;
    private int count;

    public final String getCommand() { return this.command; }
    public final String getDestNumber() { return this.destNumber; }
    public final int getCount() { return this.count; }
    public final String getFreeCode() { return this.freeCode; }
    public final String getFreeDest() { return this.freeDest; }
    public final String getDescription() { return this.description; }

    final void setFreeDest(String v) { this.freeDest = v; }
    final void setFreeCode(String v) { this.freeCode = v; }
    final void setCount(int v) { this.count = v; }
    final void setDestNumber(String v) { this.destNumber = v; }
    final void setCommand(String v) { this.command = v; }
    final void setUnitPrice(int v) { this.unitPrice = v; }
    final void setDescription(String v) { this.description = v; }
}
