/*
 * Holds the settings for a level-3 EMV transaction as a plain mutable bean: amounts and processing
 * codes, the forceOnline and ecSwitch options, the serial line settings for an external pinpad,
 * and three boolean flags. Each getter returns exactly what its setter last stored, with no
 * checking or conversion. Callers therefore fill in the fields they need before the object is
 * read.
 */
package com.newland.mtype.module.common.emv.level3;

import com.newland.mtype.module.common.externalPin.BaudrateType;
import com.newland.mtype.module.common.externalPin.DataBitType;
import com.newland.mtype.module.common.externalPin.ExternalPinpadType;
import com.newland.mtype.module.common.externalPin.OddEvenCheckType;
import com.newland.mtype.module.common.pin.StopBitType;

import java.math.BigDecimal;

public class EmvLevel3Params {
	/**
	 * The amount and cashback fields start as null rather than zero, so any code reading getAmount
	 * or getCashback must handle null when the matching setter was never called.
	 */
	private BigDecimal amount = null;
	private BigDecimal cashback = null;
	/**
	 * The processingCode field defaults to 0x00 explicitly, while innerProcessingCode, ecSwitch
	 * and portType keep the int default of 0.
	 */
	private int processingCode = 0x00;
	private int innerProcessingCode;
	private boolean forceOnline;
	private int ecSwitch;
	/**
	 * The five serial-link settings for the external pinpad stay null until set. They use the same
	 * types as the parameters of ExtCardReaderModule.init, except portType, which is a plain int
	 * here.
	 */
	private ExternalPinpadType externalPinpadType = null;
	private BaudrateType baudrateType = null;
	private DataBitType dataBitType = null;
	private OddEvenCheckType oddEvenCheckType = null;
	private StopBitType stopBitType = null;
	/**
	 * All three boolean flags default to false, whether or not they are initialised explicitly.
	 */
	private boolean isExternalCardReader = false;
	private boolean isEcSwitchInterceptor = false;
	private boolean isSupportSM;
	private int portType;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getCashback() {
		return cashback;
	}

	public void setCashback(BigDecimal cashback) {
		this.cashback = cashback;
	}

	public int getProcessingCode() {
		return processingCode;
	}

	public void setProcessingCode(int processingCode) {
		this.processingCode = processingCode;
	}

	public int getInnerProcessingCode() {
		return innerProcessingCode;
	}

	public void setInnerProcessingCode(int innerProcessingCode) {
		this.innerProcessingCode = innerProcessingCode;
	}

	public boolean isForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	public int getEcSwitch() {
		return ecSwitch;
	}

	public void setEcSwitch(int ecSwitch) {
		this.ecSwitch = ecSwitch;
	}

	public ExternalPinpadType getExternalPinpadType() {
		return externalPinpadType;
	}

	public void setExternalPinpadType(ExternalPinpadType externalPinpadType) {
		this.externalPinpadType = externalPinpadType;
	}

	public BaudrateType getBaudrateType() {
		return baudrateType;
	}

	public void setBaudrateType(BaudrateType baudrateType) {
		this.baudrateType = baudrateType;
	}

	public DataBitType getDataBitType() {
		return dataBitType;
	}

	public void setDataBitType(DataBitType dataBitType) {
		this.dataBitType = dataBitType;
	}

	public OddEvenCheckType getOddEvenCheckType() {
		return oddEvenCheckType;
	}

	public void setOddEvenCheckType(OddEvenCheckType oddEvenCheckType) {
		this.oddEvenCheckType = oddEvenCheckType;
	}

	public StopBitType getStopBitType() {
		return stopBitType;
	}

	public void setStopBitType(StopBitType stopBitType) {
		this.stopBitType = stopBitType;
	}

	public boolean isExternalCardReader() {
		return isExternalCardReader;
	}

	public void setExternalCardReader(boolean isExternalCardReader) {
		this.isExternalCardReader = isExternalCardReader;
	}

	public boolean isEcSwitchInterceptor() {
		return isEcSwitchInterceptor;
	}

	public void setEcSwitchInterceptor(boolean isEcSwitchInterceptor) {
		this.isEcSwitchInterceptor = isEcSwitchInterceptor;
	}

	public boolean isSupportSM() {
		return isSupportSM;
	}

	public void setSupportSM(boolean isSupportSM) {
		this.isSupportSM = isSupportSM;
	}
	
	public int getPortType() {
		return portType;
	}

	public void setPortType(int portType) {
		this.portType = portType;
	}

}
