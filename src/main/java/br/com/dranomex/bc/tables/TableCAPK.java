/*
 * Parses one fixed-width CAPK register string and builds from it the public key record used by the
 * EMV kernel's capk structure. The constructor stores the raw string through the base class and
 * decodes it at once with setEmv_capk. That method fills the acquirer, table index, modulus,
 * exponent, RID, key index and checksum, then copies them into emv_capk. Serialization writes only
 * the raw string and decodes it again on read, so the transient emv_capk and the derived arrays
 * are rebuilt from that same text. The static SHA1 helper supplies the checksum when the register
 * does not carry one.
 */
package br.com.dranomex.bc.tables;

import android.util.Log;

import br.com.dranomex.bc.CommandField;

import com.newland.emv.jni.type.capk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class TableCAPK extends TableRecord {


    /**
     * Offsets and widths are character positions in the raw register; the last field ends at 569 +
     * 42 = 611, the total length the constructor checks.
     */
    static CommandField TAB_LEN     = new CommandField(0, 3);
    static CommandField TAB_ID      = new CommandField(3, 1);
    static CommandField TAB_ACQ     = new CommandField(4, 2);
    static CommandField TAB_RECIDX  = new CommandField(6, 2);

    static CommandField T2_RID      = new CommandField(8, 10);
    static CommandField T2_CAPKIDX  = new CommandField(18, 2);
    static CommandField T2_RUF1     = new CommandField(20, 2);
    static CommandField T2_EXPLEN   = new CommandField(22, 1);
    static CommandField T2_EXP      = new CommandField(23, 6);
    static CommandField T2_MODLEN   = new CommandField(29, 3);
    static CommandField T2_MOD      = new CommandField(32, 496);
    static CommandField T2_CHKSTAT  = new CommandField(528, 1);
    static CommandField T2_CHECKSUM = new CommandField(529, 40);
    static CommandField T2_RUF2     = new CommandField(569, 42);


    /**
     * Record index within its acquirer; TableManagement uses it as the inner map key, so a later
     * record with the same acquirer and index replaces an earlier one.
     */
    int table_index;
    byte[] checksum;
    byte[] exponent;
    byte[] modulus;
    int rede;

    /**
     * Not serialized; readObject recreates it by parsing cmdIn again.
     */
    transient capk emv_capk;

    public capk getEmv_capk() {
        return emv_capk;
    }

    public int getIndex() {
        return table_index;
    }

    public TableCAPK(String data) {
        super(data);

        try {
            // Decoding runs before the length and id checks; an exception from any of them ends
            // the try block, and the type below is set in every case.
            setEmv_capk();

            //Validate register
            if(TAB_LEN.parseInt(cmdIn) != 611) throw new Exception("Wrong input size");
            if(TAB_ID.parseInt(cmdIn) != 2) throw new Exception("Wrong register id");


        } catch (Exception ignore) {}

        type = TableRegisterId.CAPK;
    }

    private void setEmv_capk() {
        Log.d("TableRec:", "CAPK start ==================");
        emv_capk = new capk();

        // Sets both the base-class id_rede, which TableManagement uses to group records by
        // acquirer, and the local rede.
        id_rede = rede = TAB_ACQ.parseInt(cmdIn);   //ACQuirer field
        table_index = TAB_RECIDX.parseInt(cmdIn);   //internal table index

        Log.d("TableRec:", "ACQ " + TAB_ACQ.parseStr(cmdIn));

        int mod_len = T2_MODLEN.parseInt(cmdIn);
        // T2_MOD is always parsed at its full width, then copyOf keeps the first mod_len bytes,
        // padding with zero bytes if mod_len is larger; the length is later narrowed to a byte, so
        // for example 144 is stored as -112.
        modulus = Arrays.copyOf(T2_MOD.parseByte(cmdIn), mod_len);
            //Modulus
        emv_capk.pk_mod_len = (byte) mod_len;
        emv_capk.pk_modulus = modulus;

        //Algorithm RSA
        emv_capk._pk_algorithm = 1;

        int exp_len = T2_EXPLEN.parseInt(cmdIn);
        exponent = Arrays.copyOf(T2_EXP.parseByte(cmdIn), exp_len);

        //Exponent
        if(exponent.length == 1) {
            // A one-byte exponent is placed right-aligned in the first three slots of the capk's
            // existing pk_exponent array, after two zero bytes; longer exponents replace the
            // array.
            emv_capk.pk_exponent[0] = 0;
            emv_capk.pk_exponent[1] = 0;
            emv_capk.pk_exponent[2] = exponent[0];
        } else {
            emv_capk.pk_exponent = exponent;
        }

        //Rid
        emv_capk._rid = T2_RID.parseByte(cmdIn);
        //Index
        emv_capk._index = T2_CAPKIDX.parseByte(cmdIn)[0];

        Log.d("TableRec:", "CAPKIDX " + T2_CAPKIDX.parseStr(cmdIn));

        // An exception here is swallowed, leaving checksum with the value it held before, which is
        // null for a newly built object.
        try {
            // Status "1" means the register carries its own checksum; any other value computes
            // SHA-1 over RID, key index, modulus and exponent, concatenated in that order, so
            // changing the order changes the hash.
            if("1".equals(T2_CHKSTAT.parseStr(cmdIn))) {
                checksum = T2_CHECKSUM.parseByte(cmdIn);
            } else {

                ByteArrayOutputStream digest_buffer = new ByteArrayOutputStream( );

                digest_buffer.write(emv_capk._rid);
                digest_buffer.write(emv_capk._index);
                digest_buffer.write(modulus);
                digest_buffer.write(exponent);

                checksum = SHA1(digest_buffer.toByteArray());
            }
        } catch (Exception ignore){}

        //Hash
        emv_capk._hashvalue = checksum;
        //Algorithm SHA-1
        emv_capk._hash_algorithm = 1;
        Log.d("TableRec:", "CAPK end ==================");
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public byte[] getExponent() {
        return exponent;
    }

    public byte[] getModulus() {
        return modulus;
    }

    /**
     * Only the raw register is written for this class's part of the stream; the decoded fields are
     * not.
     */
    private void writeObject(ObjectOutputStream oos)
            throws IOException {
        oos.writeUTF(cmdIn);
    }

    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        // Parsing again here restores table_index, id_rede, the byte arrays and the transient
        // emv_capk from the string alone.
        cmdIn = ois.readUTF();
        setEmv_capk();
    }

    /**
     * Compute a SHA-1 message digest.
     *
     * @param convertme
     *            the array of bytes that contains the message to
     *            be digested from offset 0 to convertme.length
     * @return the SHA-1 digest byte array  (20 bytes)
     */
    public static byte[] SHA1(byte[] convertme)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(convertme, 0, convertme.length);
        return md.digest();
    }

}
