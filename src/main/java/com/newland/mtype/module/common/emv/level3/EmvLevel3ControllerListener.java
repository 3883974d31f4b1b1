package com.newland.mtype.module.common.emv.level3;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;

/**
 * <pre>
 * 从EMV core回调到app中的监听器
 *
 */
public interface EmvLevel3ControllerListener {

	/**
	 * <pre>
	 * 请求联机交易<br>
	 * 注意,不论发送联机交易,成功或失败<br>
	 * 都需要手动调用sendOnlineProcessResult<br>
	 * 向core发送后台处理结果.
	 *
	 *  
	 * </pre>
	 *
	 * @param controller
	 *            交易控制器
	 * @param transInfo
	 * @throws Exception
	 */
    void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo)
			throws Exception;

	/**
	 * <pre>
	 * 请求联机PIN输入<br>
	 * 注意,不论发送联机交易,成功或失败<br>
	 * 都需要手动向core<br>
	 * 发送后台处理结果.
	 *
	 *  
	 * </pre>
	 *
	 * @param controller
	 *            交易控制器
	 * @param emvTransInfo
	 * @throws Exception
	 */
	void onRequestPinEntry(EmvTransController controller,
                           EmvTransInfo emvTransInfo) throws Exception;

	/**
	 * <pre>
	 * EMV 完成数据回调
	 *
	 *  
	 * </pre>
	 *
	 * @param isSuccess
	 *            是否成功
	 * @param emvTransInfo
	 */
	void onEmvFinished(boolean isSuccess, EmvTransInfo emvTransInfo)
			throws Exception;

}
