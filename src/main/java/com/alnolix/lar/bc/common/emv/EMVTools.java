/*
 * Builds the EMV kernel configuration values (terminal risk management data, terminal transaction
 * qualifiers, contactless capabilities, a CVM capability byte and a kernel configuration byte)
 * from the terminal capabilities bytes (tag '9F33') and a few flags. Each builder starts from a
 * fixed array or byte, then sets or clears single bits, using the BYTE_n constants as array
 * positions and the BIT_n constants as masks. No state is shared between calls apart from these
 * constants and the logger.
 */
package com.alnolix.lar.bc.common.emv;

import static com.alnolix.lar.larlib.BytesUtil.bytes2HexString;
import static com.alnolix.lar.larlib.BytesUtil.isSet;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMVTools {

    private static final Logger LOG = LoggerFactory.getLogger("EMVTools");

    public static byte BYTE_1 = 0;
    public static byte BYTE_2 = 1;
    public static byte BYTE_3 = 2;
    public static byte BYTE_4 = 3;

    /**
     * Single-bit masks from BIT_1 = 0x01 up to BIT_8 = 0x80, which is written as -128 because 0x80
     * does not fit a signed byte literal. Clearing with &= ~BIT_n works because the compound
     * assignment narrows the int back to a byte; for example, ~BIT_8 is 0x7F.
     */
    public static byte BIT_1 = 1;
    public static byte BIT_2 = 2;
    public static byte BIT_3 = 4;
    public static byte BIT_4 = 8;
    public static byte BIT_5 = 16;
    public static byte BIT_6 = 32;
    public static byte BIT_7 = 64;
    public static byte BIT_8 = -128;

    /**
     * Return the Terminal Risk Management Data.
     * @param terminalCapabilities TERMINAL_CAPABILITIES (Tag '9F33')
     */
    public static byte[] terminalRiskManagementData(byte[] terminalCapabilities, boolean isMRTransactionQualifiersSet) {
        byte[] data = new byte[8];
        // A null array or any length other than 3 fails here, before any bit is read.
        if (terminalCapabilities == null || terminalCapabilities.length != 3) {
            throw new IllegalArgumentException("Invalid Terminal Capabilities");
        }
        // Each bit tested in the second capabilities byte (numbered as isSet numbers them) maps to
        // one or two result bits. Example: if only the refund test at bit 7 passes, the result is
        // 44 40 00 00 00 00 00 00, because byte 1 also gets the unconditional BIT_3.
        if (isSet(terminalCapabilities[BYTE_2], 8)) { // Manual Cash Supported
            data[BYTE_2] |= BIT_2;
        }
        if (isSet(terminalCapabilities[BYTE_2], 7)) { // Refund Supported
            data[BYTE_1] |= BIT_7;
            data[BYTE_2] |= BIT_7;
        }
        if (isSet(terminalCapabilities[BYTE_2], 6)) { //Cash or Cashback
            data[BYTE_1] |= BIT_6;
            data[BYTE_2] |= BIT_6;
        }
        if (isSet(terminalCapabilities[BYTE_2], 5)) {
            data[BYTE_2] |= BIT_5;  //Floor Limit Checking
        }
        if (isSet(terminalCapabilities[BYTE_2], 4)) { // Random Transaction Selection
            data[BYTE_1] |= BIT_4;
            data[BYTE_2] |= BIT_4;
        }
        data[BYTE_1] |= BIT_3; // Velocity Checking

        if (isMRTransactionQualifiersSet) {
            data[BYTE_3] |= BIT_8; // Consecutive Transaction Checking
        }

        // Only the first three of the eight bytes can be written; bytes 4 to 8 stay zero.
        return data;
    }

    /**
     * There is no length check here, so terminalCapabilities needs at least two bytes. amexSE must
     * be non-null when kernel is 6 or 3, because equals is called on it. The fourth byte is never
     * set.
     */
    public static byte[] terminalTransactionQualifiers(byte[] terminalCapabilities, int cardTechnology, String amexSE,
                                                       boolean isMC, int tda1, int tda2, boolean croatia,
                                                       int kernel) {
        byte[] data = new byte[]{0x00, 0x00, 0x00, 0x00};
        // Only kernels 6 and 3 read amexSE. Example: kernel 6 with amexSE "8" sets BIT_8 and
        // BIT_6, giving A0 in byte 1.
        switch (kernel) {
            case 6:
                if (amexSE.equals("8"))
                    data[BYTE_1] |= BIT_8;
                if (amexSE.equals("8") || amexSE.equals("9"))
                    data[BYTE_1] |= BIT_6;
                break;
            case 3:
                if (amexSE.equals("1") || amexSE.equals("2"))
                    data[BYTE_1] |= BIT_6;
                break;
        }

        // This runs after the switch, so it clears the top bit that kernel 6 may have set: A0
        // becomes 20.
        if (isMC)
            data[BYTE_1] &= ~BIT_8;

        if (isSet(terminalCapabilities[BYTE_1], 6)) {
            data[BYTE_1] |= BIT_5; //  contact chip
        }
        if (cardTechnology == 26) {
            data[BYTE_1] |= BIT_4; // contactless chip
        }

        if (isSet(terminalCapabilities[BYTE_2], 7)) {
            data[BYTE_1] |= BIT_3; // Online Cryptogram
        }
        if (isSet(terminalCapabilities[BYTE_2], 6)) {
            data[BYTE_1] |= BIT_2; //CVM Required
        }

        if (croatia)
            data[BYTE_2] |= BIT_8;

        // Always set, so byte 2 is at least 40 even when every flag is false.
        data[BYTE_2] |= BIT_7; //offline Contactless Supported

        if (isSet(terminalCapabilities[BYTE_2], 8)) {
            data[BYTE_2] |= BIT_6; // Offline-only Reader
        }
        // Only an exact 1 sets these third-byte bits; any other value leaves them clear.
        if (tda2 == 1)
            data[BYTE_3] |= BIT_8;

        if (tda1 == 1)
            data[BYTE_3] |= BIT_7;

        LOG.debug("terminalTransactionQualifiers() returned: TTQ = " + bytes2HexString(data));

        return data;
    }

    public static byte[] terminalContactlessCapabilities(byte[] terminalCapabilities, boolean emvOnly,
                                                         int mobileCVM, int cardTechnology) {
        LOG.trace("terminalContactlessCapabilities() called with: terminalCapabilities = [" + bytes2HexString(terminalCapabilities) + "], emvOnly = [" + emvOnly + "], mobileCVM = [" + mobileCVM + "]");

        // Starts from non-zero defaults, D8 in byte 1 and 40 in byte 3. When emvOnly is true,
        // clearing 0x40 turns D8 into 98.
        byte[] data = new byte[]{(byte) 0xD8, (byte) 0x00, (byte) 0x40, (byte) 0x00};
        if (emvOnly) {
            data[BYTE_1] &= ~BIT_7;
        }

        if (isSet(terminalCapabilities[BYTE_2], 8)) {
            data[BYTE_2] |= BIT_5; // Display Cardholder Name Supported
        }

        if (isSet(terminalCapabilities[BYTE_2], 6)) {
            data[BYTE_2] |= BIT_6; // Application Selection Supported
        }

        if (isSet(terminalCapabilities[BYTE_2], 7)) {
            data[BYTE_2] |= BIT_7; // Application Confirmation Supported
        }

        if (mobileCVM == 1) {
            data[BYTE_2] |= BIT_8; // Mobile CVM
        }

        // Adds 80 to the preset 40, giving C0 in byte 3.
        if (cardTechnology == 26) {
            data[BYTE_3] |= BIT_8; // Card MSR Supported
        }

        LOG.debug("terminalContactlessCapabilities() returned: TCC = " + bytes2HexString(data));
        return data;
    }

    /**
     * Return the Cardholder Verification Method (CVM) Capability
     * @param terminalCapabilities TERMINAL_CAPABILITIES (Tag '9F33')
     */
    public static byte cvmCapability_CVMRequired(byte[] terminalCapabilities, String appType) {
        LOG.debug("cvmCapability_CVMRequired() called with: terminalCapabilities = [" + terminalCapabilities + "], appType = [" + appType + "]");
        //CVM Capability - CVM Required
        byte cvmCapability = terminalCapabilities[BYTE_2];
        cvmCapability &= ~BIT_8;

        if (appType.equals("02"))
        {
            cvmCapability &= ~BIT_6;
        }

        cvmCapability &= ~BIT_5;

        cvmCapability &= ~BIT_4;
        LOG.debug("cvmCapability_CVMRequired() returned data = " + cvmCapability);

        return cvmCapability;
    }

    public static byte kernelConfiguration(Integer mobilePayment) {
        byte kernelConfig = 0x00;
        // The comparison unboxes mobilePayment, so null throws NullPointerException. The result is
        // 20 for 1 and 00 otherwise.
        if (mobilePayment == 1)                                                 // mobile payment enabled
            kernelConfig |= BIT_6;
        return kernelConfig;
    }

    /**
     * Reads bits 7 and 6 of cvmCapability_cvmRequired and bits 8 to 4 of the second capabilities
     * byte. mobcvm is unboxed, so null throws. Bytes 4 to 8 are always zero.
     */
    public static byte[] terminalRiskManagementDataForMasterKernel(byte[] terminalCapabilities,
                                                                   byte cvmCapability_cvmRequired, Integer mobcvm, boolean onlyEMVCtlsTransaction) {

        LOG.debug("terminalRiskManagementDataForMasterKernel() called with: tc = [" + terminalCapabilities +
                "], cvmCapability_cvmRequired = [" + cvmCapability_cvmRequired + "], mobcvm = [" + mobcvm + "], onlyEMVCtlsTransaction = [" + onlyEMVCtlsTransaction + "]");
        byte[] trmd = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        if (isSet(cvmCapability_cvmRequired, 7)) {
            trmd[BYTE_1] |= BIT_7; // CVM Required - Signature
        }

        if (isSet(cvmCapability_cvmRequired, 6)) {
            trmd[BYTE_1] |= BIT_6; // CVM Required - PIN
        }

        // Set unconditionally, so with every input false the result is 08 00 00 00 00 00 00 00.
        trmd[BYTE_1] |= BIT_4;        //Random transaction selection

        if (mobcvm == 1)
            trmd[BYTE_1] |= BIT_3;        //Mobile checkout

        //Checking the byte 2 of TERMINAL_CAPABILITIES tag '9F33'

        if (isSet(terminalCapabilities[BYTE_2], 7)) {
            trmd[BYTE_2] |= BIT_7; // Online Cryptogram
        }

        if (isSet(terminalCapabilities[BYTE_2], 6)) {
            trmd[BYTE_2] |= BIT_6; // CVM Required
        }

        if (isSet(terminalCapabilities[BYTE_2], 5)) {
            trmd[BYTE_2] |= BIT_5; // Contact Chip Offline PIN
        }

        if (isSet(terminalCapabilities[BYTE_2], 4)) {
            trmd[BYTE_2] |= BIT_4; // Contact Chip Online PIN
        }

        if(isSet(terminalCapabilities[BYTE_2],8)){
            trmd[BYTE_2] |= BIT_2; // Manual Cash Supported
        }

        if (onlyEMVCtlsTransaction)
            trmd[BYTE_3] |= BIT_8;

        // Arrays.toString prints signed decimals, so a set top bit shows as a negative number such
        // as -128.
        LOG.debug("terminalRiskManagementDataForMasterKernel() returned : 9F1D=" + Arrays.toString(trmd));
        return trmd;
    }

}
