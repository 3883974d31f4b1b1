/*
 * Carries an RF card's SAK byte and its SNR and IDmPMm arrays; the arrays are stored and returned
 * as given, not copied.
 */
package com.newland.mtype.module.common.externalCardreader;

public class RFCardInfo {

    private byte[] SNR;

	private byte SAK;

	private byte[] IDmPMm;

	public RFCardInfo(byte sak, byte[] snr, byte[] idmpmm) {
		this.SAK = sak;
		this.SNR = snr;
		this.IDmPMm = idmpmm;
	}

	public byte[] getIDmPMm() {
		return IDmPMm;
	}

	public byte getSAK() {
		return SAK;
	}

	public byte[] getSNR() {
		return SNR;
	}
}
