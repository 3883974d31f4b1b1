/*
 * Options for starting an external pinpad, either with automatic matching or with an explicit port
 * type and baud rate. The defaults are autoMatch true, PortType.PINPAD and BaudrateType.BPS115200.
 */
package com.newland.mtype.module.common.externalPin;

import com.newland.mtype.module.common.serialport.PortType;

/**
 * 扩展Pinpad初始化扩展参数
 * 
 * 
 */
public class PinpadInitExtParams {
	private boolean autoMatch = true;
	private PortType portType = PortType.PINPAD;
	private BaudrateType baudrate = BaudrateType.BPS115200;
	private boolean isRestructureCommand = true;

	/**
	 * 是否自动匹配密码键盘
	 * 
	 * @param autoMatch
	 */
	public PinpadInitExtParams(boolean autoMatch) {
		this.autoMatch = autoMatch;
	}

	/**
	 * Choosing a port and baud rate always turns autoMatch off. The boolean constructor keeps the
	 * PINPAD and BPS115200 defaults whatever its argument.
	 */
	public PinpadInitExtParams(PortType portType, BaudrateType baudrate) {
		this.autoMatch = false;
		this.portType = portType;
		this.baudrate = baudrate;
	}

	public boolean isAutoMatch() {
		return autoMatch;
	}

	public PortType getPortType() {
		return portType;
	}

	public BaudrateType getBaudrate() {
		return baudrate;
	}
	
	/**
	 * The isRestructureCommand setting defaults to true and is the only one that can be changed
	 * after construction.
	 */
	public boolean isRestructureCommand() {
		return isRestructureCommand;
	}

	public void setRestructureCommand(boolean isRestructureCommand) {
		this.isRestructureCommand = isRestructureCommand;
	}
}
