package com.newland.mtype.module.common.externalPin;

/**
 * 密钥管理模式
 * 
 */
public enum KeyManagement {
	//多主多会话密钥管理模式
	MKSK,
	//DUKPT密钥管理模式
	DUKPT,
	//固定密钥管理模式
	FIXED,
	//IBM3624密钥管理模式
	IBM3624
}
