// Stand-in for the payment terminal's hardware (not available here): one device that the device-service stand-ins drive and the host operates.
package standin;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Everything the terminal does is printed to System.out as a line starting with "[terminal] ".
 * Searches answer on the terminal's own worker thread, never inside the caller's call: at once if
 * the card or code is already there, else when the host presents it, or on timeout. One search
 * waits per reader; a new search replaces the waiting one, and stop cancels it, both without a
 * callback. A timeout of 0 or less means none; chip and contactless searches have none: they wait
 * until found or stopped. The scanner is one reader: one scan, front or back, waits at a time.
 * <p>
 * Reader result codes: 0 ok, 138 timeout, 139 bad parameter, 143 failed (wrong key, sector not
 * authenticated, block 0 is read-only, nothing to transfer), 193 card not activated (activate
 * first, again after halt), 226 not a value block, 251 no card in the field. An APDU that is not
 * in the card's table is answered with SW 6D00.
 * <p>
 * Paper is counted in dots of 8 per mm.
 */
public final class Terminal {
    public enum Reader { MAG, CHIP, RF, SCANNER }

    public interface Act { void run() throws Exception; }

    public interface IntAct { void run(int value) throws Exception; }

    public interface Got<T> { void run(T value) throws Exception; }

    /** A card's answer to an APDU: the reader's result code, the data and SW1 SW2. */
    public static final class Apdu {
        public final int ret;
        public final byte[] data;
        public final int sw1;
        public final int sw2;

        Apdu(int ret, byte[] data, int sw1, int sw2) {
            this.ret = ret;
            this.data = data;
            this.sw1 = sw1;
            this.sw2 = sw2;
        }
    }

    /** onCardPass's card type: the SAK of a Mifare Classic 1K. */
    public static final int MIFARE_CLASSIC_1K = 0x08;

    private static final String[] LEDS = {"", "blue", "yellow", "green", "red"};
    private static final int DOTS_PER_MM = 8;

    private static Terminal current;

    public static synchronized Terminal get() {
        if (current == null) current = new Terminal();
        return current;
    }

    /** Puts a new terminal in place of the current one, whose waiting searches end silently. */
    public static synchronized Terminal reset() {
        if (current != null) current.worker.shutdownNow();
        current = new Terminal();
        return current;
    }

    private static final class Waiter {
        final String name;
        final Supplier<Act> found;
        final IntAct fail;
        final Act timeout;
        final Act cancel;
        ScheduledFuture<?> timer;

        Waiter(String name, Supplier<Act> found, IntAct fail, Act timeout, Act cancel) {
            this.name = name;
            this.found = found;
            this.fail = fail;
            this.timeout = timeout;
            this.cancel = cancel;
        }
    }

    private static final class Printed {
        final String line;
        final int dots;

        Printed(String line, int dots) {
            this.line = line;
            this.dots = dots;
        }
    }

    private final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1, r -> {
        Thread thread = new Thread(r, "terminal");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Reader, Waiter> waiting = new EnumMap<>(Reader.class);
    private final Map<Reader, Integer> failNext = new EnumMap<>(Reader.class);
    private final Map<String, MifareCard> cards = new HashMap<>();
    private MifareCard inField;
    private boolean chipIn;
    private String[] swipe;
    private int tracks;
    private String scanCode;

    private final List<Printed> queue = new ArrayList<>();
    private boolean paperOut;
    private long printedDots;
    private int gray;
    private int lineDots = 24;
    private int ascSize = 3, ascScale = 1, hzSize = 1, hzScale = 1;
    private int ySpace;

    // ---- host actions ----

    /** A swipe: kept until a magnetic search reads it. Any track may be null. */
    public synchronized void swipeCard(String track1, String track2, String track3) {
        swipe = new String[] {track1, track2, track3};
        say("magnetic card swiped");
        poke(Reader.MAG);
    }

    public synchronized void insertChipCard() {
        chipIn = true;
        say("chip card inserted");
        poke(Reader.CHIP);
    }

    /** Puts the contactless card with this UID in the field; a card keeps its memory between taps. */
    public synchronized void tapCard(String uidHex) {
        if (inField != null) inField.deactivate();
        String uid = clean(uidHex);
        inField = cards.computeIfAbsent(uid, u -> new MifareCard(unhex(u)));
        say("contactless card " + uid + " in the field");
        poke(Reader.RF);
    }

    /** Takes out the chip card and the contactless card, and drops a swipe nobody read. */
    public synchronized void removeCard() {
        chipIn = false;
        swipe = null;
        if (inField != null) inField.deactivate();
        inField = null;
        say("cards removed");
    }

    public synchronized void setSectorKeys(int sector, String keyAHex, String keyBHex) {
        card().setKeys(sector, unhex(keyAHex), unhex(keyBHex));
        say("sector " + sector + " keys set");
    }

    public synchronized void setBlock(int block, String hex) {
        byte[] data = unhex(hex);
        if (data.length != 16) throw new IllegalArgumentException("a block has 16 bytes");
        card().blocks[block] = data;
        say("block " + block + " set to " + hex(data));
    }

    /** Writes a value block (its address byte is the block number). */
    public synchronized void setValueBlock(int block, int value) {
        card().blocks[block] = MifareCard.valueBlock(value, (byte) block);
        say("block " + block + " set to value " + value);
    }

    /** The card answers this command (hex) with this response (hex, ending in SW1 SW2). */
    public synchronized void setApdu(String commandHex, String responseHex) {
        if (unhex(responseHex).length < 2) throw new IllegalArgumentException("a response ends in SW1 SW2");
        card().apdus.put(clean(commandHex), clean(responseHex));
        say("APDU " + clean(commandHex) + " answers " + clean(responseHex));
    }

    /** The waiting search of this reader, or else its next one, fails with this code. */
    public synchronized void failNextSearch(Reader reader, int code) {
        failNext.put(reader, code);
        poke(reader);
    }

    /** A code in front of the scanner: kept until a scan reads it. */
    public synchronized void setScanCode(String code) {
        scanCode = code;
        say("code in front of the scanner: " + code);
        poke(Reader.SCANNER);
    }

    public void cancelScan() {
        worker.execute(() -> {
            Waiter w;
            synchronized (this) {
                w = take(Reader.SCANNER);
            }
            if (w == null) {
                say("scanner: no scan to cancel");
            } else {
                say(w.name + ": cancelled");
                call(w.cancel);
            }
        });
    }

    public synchronized void paperOut() {
        paperOut = true;
        say("printer: out of paper");
    }

    public synchronized void paperBack() {
        paperOut = false;
        say("printer: paper loaded");
    }

    /** Waits until the worker has run every answer that is due (not the timeouts still ahead). */
    public void awaitIdle() throws Exception {
        do {
            worker.submit(() -> { }).get();
        } while (hasDueWork());
    }

    // ---- identity ----

    /**
     * serialNo, psamId, model, manufacture, imsi, imei, iccid, romVersion, androidKernelVersion,
     * androidOSVersion, hardwareVersion, hardWareSn: read from Build now. No PSAM and no SIM: "".
     */
    @SuppressWarnings("deprecation")
    public String[] deviceInfo() {
        return new String[] {Build.SERIAL, "", Build.MODEL, Build.MANUFACTURER, "", "", "", Build.DISPLAY,
            System.getProperty("os.version"), Build.VERSION.RELEASE, Build.HARDWARE, Build.SERIAL};
    }

    public void say(String text) {
        System.out.println("[terminal] " + text);
    }

    // ---- magnetic reader ----

    /** Track bits: 1 = track 1, 2 = track 2, 4 = track 3. A swipe gives only enabled tracks. */
    public synchronized void enableTrack(int bit) {
        if ((tracks | bit) != tracks) say("mag reader: track bits " + (tracks | bit) + " enabled");
        tracks |= bit;
    }

    /**
     * onSuccess gets TRACK1..TRACK3 (without sentinels) and PAN, EXPIRED_DATE (YYMM), SERVICE_CODE
     * from track 2, else track 1; a missing part is left out of the Bundle.
     */
    public void searchMag(long timeoutMs, Got<Bundle> success, IntAct error, Act timeout) {
        search(Reader.MAG, "mag reader", timeoutMs, () -> {
            if (swipe == null) return null;
            Bundle bundle = readSwipe(swipe);
            swipe = null;
            return () -> {
                say("mag reader: read " + describe(bundle));
                success.run(bundle);
            };
        }, error, timeout, null);
    }

    private Bundle readSwipe(String[] swiped) {
        Bundle bundle = new Bundle();
        String[] t = new String[3];
        for (int i = 0; i < 3; i++) {
            if ((tracks & (1 << i)) != 0 && swiped[i] != null) {
                t[i] = stripSentinels(swiped[i]);
                bundle.putString("TRACK" + (i + 1), t[i]);
            }
        }
        String[] parsed = null;
        int eq = t[1] == null ? -1 : t[1].indexOf('=');
        if (eq > 0 && t[1].length() >= eq + 8) {
            parsed = new String[] {t[1].substring(0, eq), t[1].substring(eq + 1, eq + 8)};
        } else if (t[0] != null && t[0].startsWith("B")) {
            String[] fields = t[0].substring(1).split("\\^", 3);
            if (fields.length == 3 && fields[2].length() >= 7) parsed = new String[] {fields[0].trim(), fields[2]};
        }
        if (parsed != null) {
            bundle.putString("PAN", parsed[0]);
            bundle.putString("EXPIRED_DATE", parsed[1].substring(0, 4));
            bundle.putString("SERVICE_CODE", parsed[1].substring(4, 7));
        }
        return bundle;
    }

    private static String stripSentinels(String track) {
        String t = track.startsWith("%") || track.startsWith(";") ? track.substring(1) : track;
        int end = t.indexOf('?');
        return end < 0 ? t : t.substring(0, end);
    }

    // ---- chip reader ----

    public void searchChip(Act inserted, IntAct fail) {
        search(Reader.CHIP, "chip reader", 0, () -> !chipIn ? null : () -> {
            say("chip reader: card inserted");
            inserted.run();
        }, fail, null, null);
    }

    // ---- contactless reader ----

    /** onCardPass gets MIFARE_CLASSIC_1K. The card is found, not activated. */
    public void searchRf(IntAct pass, IntAct fail) {
        search(Reader.RF, "contactless reader", 0, () -> inField == null ? null : () -> {
            say("contactless reader: card found");
            pass.run(MIFARE_CLASSIC_1K);
        }, fail, null, null);
    }

    /** onActivate gets the activation data (see activate). */
    public void searchRfAndActivate(Got<byte[]> activated, IntAct fail) {
        search(Reader.RF, "contactless reader", 0, () -> {
            if (inField == null) return null;
            byte[] data = inField.activate();
            return () -> {
                say("contactless reader: card activated, " + hex(data));
                activated.run(data);
            };
        }, fail, null, null);
    }

    /**
     * Activates the card in the field (any card type) and writes into out its activation data:
     * the UID length, then the UID, then zeros. Activation drops an earlier authentication.
     */
    public synchronized int activate(int cardType, byte[] out) {
        int r = MifareCard.NO_CARD;
        if (inField != null) {
            byte[] data = inField.activate();
            System.arraycopy(data, 0, out, 0, Math.min(data.length, out.length));
            r = MifareCard.OK;
        }
        say("contactless: activate type " + cardType + " -> " + r);
        return r;
    }

    /** The UID inside activation data, or null if there is none. */
    public static byte[] uidOf(byte[] activationData) {
        if (activationData == null || activationData.length == 0) return null;
        int length = activationData[0];
        if (length <= 0 || length >= activationData.length) return null;
        byte[] uid = new byte[length];
        System.arraycopy(activationData, 1, uid, 0, length);
        return uid;
    }

    /** keyType 1 = key A, 2 = key B. */
    public synchronized int authSector(int sector, int keyType, byte[] key) {
        int r = inField == null ? MifareCard.NO_CARD : inField.auth(sector, keyType, key);
        say("contactless: authenticate sector " + sector + " with key " + (keyType == 1 ? "A" : keyType == 2 ? "B" : "" + keyType)
            + " -> " + r);
        return r;
    }

    public synchronized int authBlock(int block, int keyType, byte[] key) {
        return authSector(block < 0 ? -1 : block / 4, keyType, key);
    }

    public synchronized int readBlock(int block, byte[] out) {
        int r = inField == null ? MifareCard.NO_CARD : inField.read(block, out);
        say("contactless: read block " + block + " -> " + r + (r == 0 ? " " + hex(out) : ""));
        return r;
    }

    public synchronized int writeBlock(int block, byte[] data) {
        int r = inField == null ? MifareCard.NO_CARD : inField.write(block, data);
        say("contactless: write block " + block + " " + hex(data) + " -> " + r);
        return r;
    }

    public synchronized int increment(int block, int value) {
        int r = inField == null ? MifareCard.NO_CARD : inField.load(block, 1, value);
        say("contactless: increment block " + block + " by " + value + " -> " + r);
        return r;
    }

    public synchronized int decrement(int block, int value) {
        int r = inField == null ? MifareCard.NO_CARD : inField.load(block, -1, value);
        say("contactless: decrement block " + block + " by " + value + " -> " + r);
        return r;
    }

    public synchronized int restore(int block) {
        int r = inField == null ? MifareCard.NO_CARD : inField.load(block, 0, 0);
        say("contactless: restore block " + block + " -> " + r);
        return r;
    }

    public synchronized int transfer(int block) {
        int r = inField == null ? MifareCard.NO_CARD : inField.transfer(block);
        say("contactless: transfer to block " + block + " -> " + r);
        return r;
    }

    public synchronized Apdu exchangeApdu(byte[] apdu) {
        Apdu result;
        if (inField == null || !inField.active) {
            result = new Apdu(inField == null ? MifareCard.NO_CARD : MifareCard.NOT_ACTIVE, null, 0, 0);
        } else {
            byte[] response = unhex(inField.apdus.getOrDefault(hex(apdu), "6D00"));
            int n = response.length;
            byte[] data = new byte[n - 2];
            System.arraycopy(response, 0, data, 0, n - 2);
            result = new Apdu(MifareCard.OK, data, response[n - 2] & 0xFF, response[n - 1] & 0xFF);
        }
        say("contactless: APDU " + hex(apdu) + " -> " + result.ret
            + (result.ret == 0 ? " " + hex(result.data) + " " + String.format("%02X%02X", result.sw1, result.sw2) : ""));
        return result;
    }

    /** Whether a contactless card is in the field (halted or not). */
    public synchronized boolean cardInField() {
        return inField != null;
    }

    public synchronized void halt() {
        if (inField != null) inField.deactivate();
        say("contactless: halt");
    }

    // ---- scanner ----

    /** camera: "front" or "back". */
    public void scan(String camera, long timeoutMs, Got<String> success, IntAct error, Act timeout, Act cancel) {
        search(Reader.SCANNER, "scanner " + camera, timeoutMs, () -> {
            if (scanCode == null) return null;
            String code = scanCode;
            scanCode = null;
            return () -> {
                say("scanner " + camera + ": read " + code);
                success.run(code);
            };
        }, error, timeout, cancel);
    }

    // ---- searches ----

    /** A search with timeoutMs <= 0, or with no timeout callback, waits until found or stopped. */
    private synchronized void search(Reader reader, String name, long timeoutMs, Supplier<Act> found, IntAct fail,
                                     Act timeout, Act cancel) {
        Waiter w = new Waiter(name, found, fail, timeout, cancel);
        take(reader);
        waiting.put(reader, w);
        if (timeout != null && timeoutMs > 0) {
            w.timer = worker.schedule(() -> expire(reader, w), timeoutMs, TimeUnit.MILLISECONDS);
        }
        say(name + ": searching" + (w.timer != null ? ", timeout " + timeoutMs + " ms" : ""));
        poke(reader);
    }

    /** Cancels the waiting search of this reader, with no callback. */
    public synchronized void stop(Reader reader) {
        Waiter w = take(reader);
        if (w != null) say(w.name + ": search stopped");
    }

    private Waiter take(Reader reader) {
        Waiter w = waiting.remove(reader);
        if (w != null && w.timer != null) w.timer.cancel(false);
        return w;
    }

    private void poke(Reader reader) {
        worker.execute(() -> answer(reader));
    }

    private void answer(Reader reader) {
        Act reply;
        synchronized (this) {
            Waiter w = waiting.get(reader);
            if (w == null) return;
            Integer code = failNext.remove(reader);
            if (code != null) {
                reply = () -> {
                    say(w.name + ": failed with " + code);
                    w.fail.run(code);
                };
            } else {
                reply = w.found.get();
                if (reply == null) return;
            }
            take(reader);
        }
        call(reply);
    }

    private void expire(Reader reader, Waiter w) {
        synchronized (this) {
            if (waiting.get(reader) != w) return;
            take(reader);
        }
        say(w.name + ": timeout");
        call(w.timeout);
    }

    private void call(Act act) {
        try {
            act.run();
        } catch (Exception e) {
            say("callback failed: " + e);
            e.printStackTrace();
        }
    }

    private boolean hasDueWork() {
        for (Runnable task : worker.getQueue()) {
            if (((Delayed) task).getDelay(TimeUnit.MILLISECONDS) <= 0) return true;
        }
        return false;
    }

    // ---- printer ----

    public synchronized boolean paperIsOut() {
        return paperOut;
    }

    public synchronized long printedDots() {
        return printedDots;
    }

    public synchronized void setGray(int level) {
        gray = level;
    }

    /** Ingenico sizes are glyph heights in units of 8 dots; a scale above 1 doubles the height. */
    public synchronized void setAscSize(int size) {
        ascSize = size;
        fitLine();
    }

    public synchronized void setAscScale(int scale) {
        ascScale = scale;
        fitLine();
    }

    public synchronized void setHzSize(int size) {
        hzSize = size;
        fitLine();
    }

    public synchronized void setHzScale(int scale) {
        hzScale = scale;
        fitLine();
    }

    private void fitLine() {
        lineDots = Math.max(8 * ascSize * (ascScale > 1 ? 2 : 1), 8 * hzSize * (hzScale > 1 ? 2 : 1));
    }

    /** Newland/Sunmi font codes: 11 = 12x16, 15 = 16x32, 22 = 32x32 dots; other codes change nothing. */
    public synchronized void defineFontFormat(int font) {
        if (font == 11) lineDots = 16;
        else if (font == 15 || font == 22) lineDots = 32;
    }

    /** Dots fed after every printed line or image. */
    public synchronized void setYSpace(int dots) {
        ySpace = dots;
    }

    public synchronized void addText(int align, String text) {
        String[] lines = text.split("\n", -1);
        // A closing line break ends the last line; it starts no new one.
        for (int i = 0; i < (text.endsWith("\n") ? lines.length - 1 : lines.length); i++) {
            String line = lines[i];
            queue.add(new Printed("text (align " + align + ", " + lineDots + " dots): " + line, lineDots + ySpace));
        }
    }

    public synchronized void addBarCode(int align, int width, int height, String code) {
        queue.add(new Printed("barcode (align " + align + ", width " + width + ", " + height + " dots): " + code,
            height + ySpace));
    }

    public synchronized void addQrCode(int align, int size, int eccLevel, String code) {
        queue.add(new Printed("QR code (align " + align + ", " + size + " x " + size + " dots, ecc " + eccLevel + "): " + code,
            size + ySpace));
    }

    /** image == null: bytes that are no image, which print nothing. */
    public synchronized void addImage(String placement, Bitmap image) {
        queue.add(image == null ? new Printed("image (" + placement + "): not an image", 0)
            : new Printed("image (" + placement + "): " + image.getWidth() + " x " + image.getHeight(),
                image.getHeight() + ySpace));
    }

    /** Prints and empties the queue, then finish; out of paper: drops the queue, then error(paperOutCode). */
    public synchronized void startPrint(int paperOutCode, Act finish, IntAct error) {
        List<Printed> job = new ArrayList<>(queue);
        queue.clear();
        boolean out = paperOut;
        int level = gray;
        worker.execute(() -> {
            if (out) {
                say("printer: out of paper, job of " + job.size() + " items dropped, error " + paperOutCode);
                call(() -> error.run(paperOutCode));
                return;
            }
            say("printer: printing " + job.size() + " items, gray " + level);
            int dots = 0;
            for (Printed p : job) {
                say("print " + p.line);
                dots += p.dots;
            }
            long total;
            synchronized (this) {
                printedDots += dots;
                total = printedDots;
            }
            say(String.format(Locale.ROOT, "printer: fed %.3f mm, %.3f mm in all", dots / (double) DOTS_PER_MM,
                total / (double) DOTS_PER_MM));
            call(finish);
        });
    }

    // ---- LEDs and beeper ----

    /** 1 blue, 2 yellow, 3 green, 4 red. */
    public void led(int id, boolean on) {
        say("LED " + id + " (" + (id > 0 && id < LEDS.length ? LEDS[id] : "none") + ") " + (on ? "on" : "off"));
    }

    public void beep(long ms) {
        say("beep " + ms + " ms");
    }

    // ---- helpers ----

    private MifareCard card() {
        if (inField == null) throw new IllegalStateException("no contactless card in the field");
        return inField;
    }

    public static String describe(Bundle bundle) {
        if (bundle == null) return "(none)";
        StringBuilder text = new StringBuilder();
        for (String key : bundle.keySet()) text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(bundle.get(key));
        return text.toString();
    }

    static String clean(String hex) {
        return hex.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }

    public static String hex(byte[] data) {
        if (data == null) return "";
        StringBuilder text = new StringBuilder();
        for (byte b : data) text.append(String.format("%02X", b));
        return text.toString();
    }

    public static byte[] unhex(String hex) {
        String h = clean(hex);
        byte[] data = new byte[h.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return data;
    }
}
