/*
 * Shared constants for the transaction flow, grouped into nested classes and enums. They cover the
 * result of each flow step, a code for each card-reading path, amount limits and input formats,
 * PIN-entry limits with a default PIN mode, and qPBOC priority flags. StepResult is what the UI
 * beans report back, and EmvCoreOperator turns it into the integer codes the EMV kernel expects.
 */
package com.newland.pos.sdk.common;

/**
 * 交易常量对象
 */
public class TransConst {
	/**
	 * 交易流程结果
	 */
	public enum StepResult{
		// 成功
		SUCCESS,
		// 失败
		FAIL,
		// 超时
		TIME_OUT,
		// 返回
		BACK,
		// 异步等待
		WAITING,

		/**
		 * A PIN step that the cardholder skips reports this value, and
		 * EmvCoreOperator.emv_get_pinentry answers -2 for it, the same code it gives for an empty
		 * PIN.
		 */
		BYPASS
	}
	
	/**
	 * Integer codes for how the card was read: magnetic stripe, contact EMV, fallback from chip to
	 * stripe, or contactless.
	 */
	public static class TransAttr {
		// 磁条卡
		public static final int ATTR_MAG = 1;
		// 接触式标准流程
		public static final int ATTR_EMV_STANDARD = 2;
		// 接触式简化流程
		public static final int ATTR_EMV_PREDIGEST = 3;
		// 接触式降级为磁条卡交易
		public static final int ATTR_FALLBACK = 4;
		// 非接qPBOC流程
		public static final int ATTR_qPBOC = 5;
		// 非接标准流程
		public static final int ATTR_EMV_STANDARD_RF = 6;
		// 非接简化流程
		public static final int ATTR_EMV_PREDIGEST_RF = 7;

		public static final int ATTR_INPUT_PAN = 11;
	}
	
	/**
	 * 交易金额
	 */
	public static class AmountBeanConst {
		// 超时时间
		public static final int TIME_OUT = 60;
		// 最大金额
		public static final long MAX_AMOUNT = 9999999999L;
		// 最小金额
		public static final long MIN_AMOUNT = 1L;
		// 默认金额
		public static final long DEFAULT_AMOUNT = 0L;
		// 金额小数位
		public static final int AMOUNT_DECIMAL_LEN = 2;
		// 货币代码，默认为156
		public static final String CURRENCY = "156";
	}
	
	/**
	 * 金额输入格式
	 */
	public static class AmountFormat {
		// 无小数
		public static final int WITHOUT_DECIMAL = 0;
		// 2位小数
		public static final int TWO_DECIMAL = 2;
		// 3位小数
		public static final int THREE_DECIMAL = 3;
		// 1位小数
		public static final int ONE_DECIMAL = 1;
	}
	
	public enum PinInputMode {
		PINTYPE_WITH_PAN,
		PINTYPE_WITHOUT_PAN
	}
	public static class PinBeanConst {
		// 超时时间
		public static final int TIME_OUT = 60;
		// 最大位数
		public static final int PIN_MAX_LEN = 12;
		// 最小数位
		public static final int PIN_MIN_LEN = 4;
		// 密码输入方式
		public static final PinInputMode PIN_INPUT_MODE = PinInputMode.PINTYPE_WITH_PAN;
	}


	/**
	 * QPBOC 优选指示
	 */
	public static class QpbocPriority{
		public static final int EMV = 0;
		public static final int EC = 1;
	}
}
