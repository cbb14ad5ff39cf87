/*
 * Builds the SMS charging parameters for a payment from a text resource bundled with the
 * application. createChargeInfo checks the IDs and the price, then calls buildSmsCodes, which
 * reads the resource with readConfig, finds "key:value" lines with lookupValue and restores the
 * stored command and destination with decodeCode. When a value holds several ';'-separated
 * alternatives, one is picked by the current time modulo their count, and the '|' in the chosen
 * command marks where the IDs are spliced in, as plain digits or as a base-62 string from
 * encodeIds. A destination starting with "X" makes createChargeInfo also call buildFreeCodes for a
 * second destination and command pair. Every call rereads the resource, and no state is kept
 * between calls.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ChargeCodes {
    /**
     * Returns {destination, command} built from the DJFreeCode and DJFreeDest entries. Any failure
     * is rethrown as IllegalArgumentException, so callers never see the underlying exception.
     * Failures include a missing key, which gives null to decodeCode, a command without '|', or
     * fewer destinations than commands.
     */
    private static String[] buildFreeCodes(String cpId, String gameId, String index, String region, String price) {
        String[] result;
        try {
            String config = readConfig();
            String freeCmd = decodeCode(lookupValue(config, "DJFreeCode"));
            String freeDest = decodeCode(lookupValue(config, "DJFreeDest"));
            // A ';' at position 0 does not count as a separator. Example: "A;B;C" splits into 3
            // entries, and a millisecond clock ending in 5 gives 5 % 3 = 2, which selects "C" and
            // the third destination with it, so both lists must line up.
            if (freeCmd.indexOf(';') > 0) {
                String[] cmds = splitString(freeCmd, ";");
                String[] dests = splitString(freeDest, ";");
                int sel = (int)(System.currentTimeMillis() % (long)cmds.length);
                freeCmd = cmds[sel];
                freeDest = dests[sel];
            }
            int sep = freeCmd.indexOf('|');
            // Example: command "AB|CD", IDs "123", "456", "00", "000" and price "10" give
            // "AB12345600000CD-10". Without a '|', sep is -1, so substring throws and the catch
            // below reports it.
            freeCmd = freeCmd.substring(0, sep) + cpId + gameId + index + region + freeCmd.substring(sep + 1) + "-" + price;
            result = new String[]{freeDest, freeCmd};
        } catch (Exception e) {
            throw new IllegalArgumentException("\u672a\u627e\u5230\u514d\u8d39\u4ee3\u7801\uff01");
        }
        return result;
    }

    /**
     * Returns five strings: the destination, the command, the flow number "1" or "2", the
     * description and "true" or "false" for the free marker. Only IOException is converted here;
     * other runtime failures, such as a command without '|', reach the caller unchanged.
     */
    private static String[] buildSmsCodes(String cpId, String gameId, String index, String region) {
        String[] result;
        try {
            String config = readConfig();
            String cmd1 = lookupValue(config, "DJSMSCode1");
            String cmd2 = lookupValue(config, "DJSMSCode2");
            if ((cmd1 == null || cmd1.length() == 0) && (cmd2 == null || cmd2.length() == 0)) {
                throw new IllegalArgumentException("\u5fc5\u987b\u63d0\u4f9b\u81f3\u5c11\u4e00\u4e2a\u6536\u8d39\u4ee3\u7801\uff01");
            }
            // && binds tighter than ||. Flow 2 is taken when code 2 exists and the clock modulo 10
            // is 0 to 6, which is about 7 calls in 10, or whenever code 1 is empty. Example: both
            // codes are set and the clock ends in 8, so flow 1 runs.
            if (cmd2 != null && cmd2.length() > 0 && System.currentTimeMillis() % 10L < 7L || cmd1 == null || cmd1.length() == 0) {
                String cmds;
                // Using flow 2
                cmds = decodeCode(cmd2);
                String dest = decodeCode(lookupValue(config, "DJSMSDest2"));
                String desc = lookupValue(config, "DJSMSDesc2");
                String shortCodeStr = lookupValue(config, "DJSMSShortCode2");
                // The whole value decides short-code mode when there is a single alternative. With
                // several alternatives, the entry at the chosen index overrides it, and a shorter
                // list there throws ArrayIndexOutOfBoundsException.
                boolean shortCodes = "1".equals(shortCodeStr);
                if (cmds.indexOf(';') > 0) {
                    String[] cmds2 = splitString(cmds, ";");
                    String[] dests2 = splitString(dest, ";");
                    String[] descs = splitString(desc, ";");
                    int sel = (int)(System.currentTimeMillis() % (long)cmds2.length);
                    if (shortCodeStr != null && shortCodeStr.length() > 0) {
                        shortCodes = "1".equals(splitString(shortCodeStr, ";")[sel]);
                    }
                    cmds = cmds2[sel];
                    dest = dests2[sel];
                    desc = descs[sel];
                }
                // The 'X' check is case-insensitive. The marker is stripped from the returned
                // destination, and the command keeps only the text before '|'.
                boolean isFree = dest.toUpperCase().startsWith("X");
                int sep = cmds.indexOf('|');
                // There are three cases. A free entry keeps only the prefix. Short-code mode
                // appends the 5-character base-62 form of cpId + gameId + the text after '|', so
                // index and region are not used. Otherwise the four IDs go between prefix and
                // suffix.
                String built = isFree ? cmds.substring(0, sep) : (shortCodes ? cmds.substring(0, sep) + encodeIds(cpId, gameId, cmds.substring(sep + 1)) : cmds.substring(0, sep) + cpId + gameId + index + region + cmds.substring(sep + 1));
                result = new String[]{isFree ? dest.substring(1) : dest, built, "2", desc, isFree ? "true" : "false"};
            } else {
                // Mirrors flow 2 with the keys ending in 1, and it reports "1" as the flow number.
                String cmds;
                // Using flow 1
                cmds = decodeCode(cmd1);
                String dest = decodeCode(lookupValue(config, "DJSMSDest1"));
                String desc = lookupValue(config, "DJSMSDesc1");
                String shortCodeStr = lookupValue(config, "DJSMSShortCode1");
                boolean shortCodes = "1".equals(shortCodeStr);
                if (cmds.indexOf(';') > 0) {
                    String[] cmds2 = splitString(cmds, ";");
                    String[] dests2 = splitString(dest, ";");
                    String[] descs = splitString(desc, ";");
                    int sel = (int)(System.currentTimeMillis() % (long)cmds2.length);
                    if (shortCodeStr != null && shortCodeStr.length() > 0) {
                        shortCodes = "1".equals(splitString(shortCodeStr, ";")[sel]);
                    }
                    cmds = cmds2[sel];
                    dest = dests2[sel];
                    desc = descs[sel];
                }
                boolean isFree = dest.toUpperCase().startsWith("X");
                int sep = cmds.indexOf('|');
                String built = isFree ? cmds.substring(0, sep) : (shortCodes ? cmds.substring(0, sep) + encodeIds(cpId, gameId, cmds.substring(sep + 1)) : cmds.substring(0, sep) + cpId + gameId + index + region + cmds.substring(sep + 1));
                result = new String[]{isFree ? dest.substring(1) : dest, built, "1", desc, isFree ? "true" : "false"};
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new IllegalArgumentException("\u672a\u627e\u5230\u6536\u8d39\u4ee3\u7801\uff01");
        }
        return result;
    }

    /**
     * cpId and gameId must be exactly three digits. Index and region may be null, or else two and
     * three digits. The price must be at most two digits and even, so "0" is accepted.
     */
    public static ChargeInfo createChargeInfo(String cpId, String gameId, String index, String region, String price) {
        ChargeInfo info;
        if (cpId == null || gameId == null || cpId.length() != 3 || gameId.length() != 3 || !isNumeric(cpId) || !isNumeric(gameId)) {
            throw new IllegalArgumentException("\u65e0\u6548\u5382\u5546\u3001\u6e38\u620fID\uff01");
        }
        if (index != null && (index.length() != 2 || !isNumeric(index))) {
            throw new IllegalArgumentException("\u65e0\u6548\u52a8\u4f5cID\uff01");
        }
        if (region != null && (region.length() != 3 || !isNumeric(region))) {
            throw new IllegalArgumentException("\u65e0\u6548\u673a\u578bID\uff01");
        }
        if (price == null || price.length() > 2 || !isNumeric(price)) {
            throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
        }
        int priceInt = Integer.parseInt(price);
        if (priceInt % 2 != 0) {
            throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
        }
        info = new ChargeInfo();
        // Zeros stand in for a missing region or index, so the spliced command keeps the same
        // width.
        String regionPadded = region == null ? "000" : region;
        String indexPadded = index == null ? "00" : index;
        priceInt = Integer.parseInt(price);
        String[] smsCodes = buildSmsCodes(cpId, gameId, indexPadded, regionPadded);
        // The flow number doubles as the message count, and the unit price is price / count.
        // Example: price "10" through flow 2 gives count 2 and unit price 5. The price is even, so
        // the division is exact.
        int count = Integer.parseInt(smsCodes[2]);
        info.setDestNumber(smsCodes[0]);
        info.setCommand(smsCodes[1]);
        info.setCount(count);
        info.setDescription(smsCodes[3]);
        info.setUnitPrice(priceInt / count);
        // The free pair is fetched only when the chosen destination carried the "X" marker;
        // otherwise freeDest and freeCode stay null.
        if (smsCodes[4].equals("true")) {
            String[] freeCodes = buildFreeCodes(cpId, gameId, indexPadded, regionPadded, price);
            info.setFreeDest(freeCodes[0]);
            info.setFreeCode(freeCodes[1]);
        }
        return info;
    }

    /**
     * True exactly when Integer.parseInt accepts the text. Null and empty strings throw inside and
     * give false.
     */
    private static boolean isNumeric(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the "/dcn.bin" resource in 512-byte chunks, decoding each chunk as UTF-8. Carriage
     * returns become spaces, so CRLF lines end in a space that the trim in lookupValue removes.
     */
    private static String readConfig() throws IOException {
        String content;
        InputStream in = null;
        StringBuffer sb;
        byte[] buf;
        try {
            sb = new StringBuffer();
            in = ChargeCodes.class.getResourceAsStream("/dcn.bin");
            buf = new byte[512];
            int n = 0;
            // The loop ends when read returns -1 at end of stream, or 0.
            while ((n = in.read(buf)) > 0) {
                sb.append(new String(buf, 0, n, "UTF-8"));
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
        content = sb.toString();
        content = content.replace('\r', ' ');
        return content;
    }

    /**
     * Returns the text after the first ':' of the first trimmed line that starts with key, or null
     * when none does. A line without ':' is returned whole, because indexOf gives -1 and -1 + 1 =
     * 0. Only newline-terminated lines are examined, and text starting with '\n' ends the scan at
     * once, because lineEnd must be above 0. Example: "DJFreeDest:ABC\n" yields "ABC".
     */
    private static String lookupValue(String text, String key) {
        int startIdx = 0;
        String line = null;
        for (int lineEnd = text.indexOf("\n"); lineEnd > 0; lineEnd = text.indexOf("\n", startIdx)) {
            line = text.substring(startIdx, lineEnd).trim();
            if (line.startsWith(key)) {
                return line.substring(line.indexOf(':') + 1);
            }
            startIdx = lineEnd + 1;
        }
        return null;
    }

    /**
     * Keeps empty fields and always returns at least one element. Example: "a;;b;" gives ["a", "",
     * "b", ""], and "" gives [""].
     */
    private static String[] splitString(String text, String delim) {
        Vector<String> result = new Vector<String>();
        int pos = 0;
        int delimLen = delim.length();
        // indexOf returns -1 when no delimiter remains, so this test means "another delimiter
        // exists".
        while (text.indexOf(delim, pos) >= pos) {
            int end = text.indexOf(delim, pos);
            if (end == pos) {
                result.addElement("");
            } else {
                result.addElement(text.substring(pos, end));
            }
            pos = end + delimLen;
        }
        if (pos < text.length()) {
            result.addElement(text.substring(pos));
        } else {
            result.addElement("");
        }
        String[] arr = new String[result.size()];
        result.copyInto(arr);
        return arr;
    }

    /**
     * Upper-case letters rotate down by 3 with wraparound, like the digits. Example: "53DQ" drops
     * the "Q", then '5' becomes '2', '3' becomes '0' and 'D' becomes 'A', giving "20A". Other
     * bytes pass through. A null code throws NullPointerException, and an empty one throws
     * StringIndexOutOfBoundsException.
     */
    private static String decodeCode(String code) {
        // cut last character, then shift each digit and upper-case letter
        String sub = code.substring(0, code.length() - 1);
        byte[] src = sub.getBytes();
        byte[] dst = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            if (c >= '0' && c <= '9') {
                // digits: 0-9 -> shift
                if (c <= '2') {
                    c += 7; // '0'-'2' -> '7'-'9'
                } else {
                    c -= 3; // '3'-'9' -> '0'-'6'
                }
            } else if (c >= 'A' && c <= 'Z') {
                if (c <= 'C') {
                    // 'A' + 23 = 'X', so 'A' to 'C' wrap to 'X' to 'Z'.
                    c += 23;
                } else {
                    c -= 3;
                }
            }
            dst[i] = (byte) c;
        }
        return new String(dst);
    }

    /**
     * Turns cpId + gameId + suffix into base 62 with digits 0-9, A-Z, a-z, most significant first,
     * left-padded with '0' to five characters. Example: 100 gives 100 % 62 = 38 ('c'), then (100 -
     * 38) / 62 = 1 ('1'), so the result is "0001c".
     */
    private static String encodeIds(String cpId, String gameId, String suffix) {
        String full = cpId + gameId + suffix;
        // Non-digits or values beyond int range throw NumberFormatException, which buildSmsCodes
        // does not catch.
        int value = Integer.parseInt(full);
        // upper limit check
        if (value > 916132831) {
            throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + suffix + ", too large! unsupports!@_@");
        }
        byte[] buf = new byte[200];
        int idx = 0;
        while (true) {
            int rem = value % 62;
            byte c;
            if (rem >= 10 && rem < 36) {
                c = (byte) (rem - 10 + 'A');
            } else if (rem >= 36 && rem < 62) {
                c = (byte) (rem - 36 + 'a');
            } else {
                c = (byte) (rem + '0');
            }
            buf[idx++] = c;
            // The check comes after writing the digit, so 0 still produces "0".
            if (value < 62) break;
            value = (value - rem) / 62;
        }
        // Digits are stored least significant first, and the rest of the buffer stays zero.
        byte[] trimmed = compactBytes(buf);
        String str = new String(trimmed);
        int pad = 5 - str.length();
        if (pad == 0) {
            return str;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pad; i++) {
            sb.append('0');
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Counts the positive bytes, writes src reversed into tmp, then copies the last len bytes of
     * tmp. This returns the written digits in reverse order only when the positive bytes form a
     * prefix of src, as encodeIds guarantees. Example: ['c', '1', 0, ...] gives ['1', 'c'].
     */
    private static byte[] compactBytes(byte[] src) {
        byte[] tmp = new byte[src.length];
        int len = 0;
        for (int i = 0; i < src.length; i++) {
            byte b = src[i];
            if (b > 0) {
                len++;
            }
            tmp[src.length - i - 1] = b;
        }
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = tmp[tmp.length - len + i];
        }
        return out;
    }
}
