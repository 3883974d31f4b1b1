/*
 * Carries no fields, and its only constructor is private, so other classes cannot create
 * instances.
 */
package com.newland.mtype.module.common.externalPin;

/**
 * 消息扩展参数
 * 
 *
 */
public class MessageExtParams {
	private MessageExtParams(){
		
	}
}
