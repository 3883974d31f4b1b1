// Stand-in for a contactless card that the host taps on the stand-in terminal: a Mifare Classic 1K that also answers APDUs from a table.
package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * 16 sectors of 4 blocks of 16 bytes. The last block of each sector (the trailer) holds key A
 * (bytes 0-5), the access bits (6-9) and key B (10-15); access bits are kept but not enforced.
 * Block 0 is the read-only manufacturer block and starts with the UID. Reads, writes and value
 * operations need the card activated and the block's sector authenticated.
 */
final class MifareCard {
    static final int OK = 0, PARAM = 139, FAILED = 143, NOT_ACTIVE = 193, NOT_VALUE = 226, NO_CARD = 251;

    final byte[] uid;
    final byte[][] blocks = new byte[64][16];
    final Map<String, String> apdus = new HashMap<>();
    boolean active;
    private int authSector = -1;
    private Integer transferValue;
    private byte transferAddr;

    MifareCard(byte[] uid) {
        this.uid = uid;
        System.arraycopy(uid, 0, blocks[0], 0, Math.min(uid.length, 16));
        if (uid.length == 4) blocks[0][4] = (byte) (uid[0] ^ uid[1] ^ uid[2] ^ uid[3]);
        for (int sector = 0; sector < 16; sector++) {
            setKeys(sector, Terminal.unhex("FFFFFFFFFFFF"), Terminal.unhex("FFFFFFFFFFFF"));
            System.arraycopy(Terminal.unhex("FF078069"), 0, blocks[sector * 4 + 3], 6, 4);
        }
    }

    void setKeys(int sector, byte[] keyA, byte[] keyB) {
        System.arraycopy(keyA, 0, blocks[sector * 4 + 3], 0, 6);
        System.arraycopy(keyB, 0, blocks[sector * 4 + 3], 10, 6);
    }

    /** Activation data as the reader hands it out: UID length, then the UID. */
    byte[] activate() {
        deactivate();
        active = true;
        byte[] data = new byte[uid.length + 1];
        data[0] = (byte) uid.length;
        System.arraycopy(uid, 0, data, 1, uid.length);
        return data;
    }

    void deactivate() {
        active = false;
        authSector = -1;
        transferValue = null;
    }

    int auth(int sector, int keyType, byte[] key) {
        if (sector < 0 || sector > 15 || (keyType != 1 && keyType != 2) || key == null || key.length != 6) return PARAM;
        if (!active) return NOT_ACTIVE;
        byte[] trailer = blocks[sector * 4 + 3];
        int from = keyType == 1 ? 0 : 10;
        for (int i = 0; i < 6; i++) {
            if (trailer[from + i] != key[i]) {
                authSector = -1;
                return FAILED;
            }
        }
        authSector = sector;
        return OK;
    }

    private int access(int block) {
        if (block < 0 || block > 63) return PARAM;
        if (!active) return NOT_ACTIVE;
        return authSector == block / 4 ? OK : FAILED;
    }

    /** Key A of a trailer never reads back: it comes as zeros. */
    int read(int block, byte[] out) {
        int r = access(block);
        if (r != OK) return r;
        byte[] data = blocks[block].clone();
        if (block % 4 == 3) java.util.Arrays.fill(data, 0, 6, (byte) 0);
        System.arraycopy(data, 0, out, 0, Math.min(16, out.length));
        return OK;
    }

    int write(int block, byte[] data) {
        if (data == null || data.length != 16) return PARAM;
        int r = access(block);
        if (r != OK) return r;
        if (block == 0) return FAILED;
        System.arraycopy(data, 0, blocks[block], 0, 16);
        return OK;
    }

    /** increment (+1), decrement (-1) or restore (0) a value block into the transfer buffer. */
    int load(int block, int sign, int operand) {
        int r = valueAccess(block);
        if (r != OK) return r;
        Integer value = value(blocks[block]);
        if (value == null) return NOT_VALUE;
        transferValue = value + sign * operand;
        transferAddr = blocks[block][12];
        return OK;
    }

    int transfer(int block) {
        int r = valueAccess(block);
        if (r != OK) return r;
        if (transferValue == null) return FAILED;
        blocks[block] = valueBlock(transferValue, transferAddr);
        return OK;
    }

    private int valueAccess(int block) {
        int r = access(block);
        if (r != OK) return r;
        return block == 0 || block % 4 == 3 ? PARAM : OK;
    }

    /** The standard value-block layout: value, ~value, value (little endian), addr, ~addr, addr, ~addr. */
    static byte[] valueBlock(int value, byte addr) {
        byte[] b = new byte[16];
        for (int i = 0; i < 4; i++) {
            byte v = (byte) (value >>> (8 * i));
            b[i] = v;
            b[4 + i] = (byte) ~v;
            b[8 + i] = v;
        }
        b[12] = addr;
        b[13] = (byte) ~addr;
        b[14] = addr;
        b[15] = (byte) ~addr;
        return b;
    }

    private static Integer value(byte[] b) {
        for (int i = 0; i < 4; i++) {
            if (b[i] != b[8 + i] || b[i] != (byte) ~b[4 + i]) return null;
        }
        if (b[12] != b[14] || b[12] != (byte) ~b[13] || b[12] != (byte) ~b[15]) return null;
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }
}
