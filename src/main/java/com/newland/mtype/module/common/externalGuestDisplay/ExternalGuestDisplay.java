package com.newland.mtype.module.common.externalGuestDisplay;

/**
 * 外置客显7LED操作
 *
 */
public interface ExternalGuestDisplay {

    /**
     * 是否支持数码管操作.
     *
     *
     * @return true, 支持; 反之不支持.
     */
	public boolean isEnabled() ;

    /**
     * 设置按键声音
     *
     * @param enable
     */
	public void setKeyTone(boolean enable) ;
	
    /**
     * 显示字符串到外置客显(不超过6个字符),同时隐藏前面提示灯的显示
     *
     * @param text
     */
	public boolean showDigitalLed(String text);

    /**
     * 显示输入的字符串到外置客显(不超过6个输入字符),同时隐藏前面提示灯的显示
     *
     * @param keyboardMsg
     */
	public boolean showKeyboardNumber(String keyboardMsg);

    /**
     * 关闭外置客显.
     *
     */
	public boolean turnOffDigitalLed();

    /**
     * 设置外置客显亮度
     *
     * @param brightness
     *            合法值: 0-7,表示8个亮度等级
     */
	public boolean setDigitalLedBrightness(int brightness) ;

    /**
     * 启动数码管键盘输入(检测到任意合法输入则直接结束输入)
     *
     * @param validInputDigits
     *            数码管键盘输入长度,合法值:1-5<br/>
     *            <b>如果输入长度大于5个字符则只以第5位作为唯一键值</b>
     * @param listener
     */
	public boolean startKeyboardInput(int validInputDigits ,
			DigitalLedKeyboardListener listener);

    /**
     * 显示滚动消息到外置客显(滚动长度不超过6个字符)
     *
     * @param keyboardMsg
     */
	public boolean showKeyboardMsg(String keyboardMsg) ;

    /**
     * 退出数码管键盘输入
     *
     */
	public boolean stopKeyboardInput() ;

    /**
     * 点亮,or熄灭全部指示灯
     *
     * @param shown
     *            true 点亮
     */
	public boolean setScanLed(boolean shown) ;

	/**
	 * Returns the display's version as a String. Most other methods here report success as a
	 * boolean that callers should check, while setKeyTone and setValidKeys return nothing.
	 */
	public String getDigitalLedVersion();
	
    /**
     * 设置屏蔽按键
     * 
     * @param keyboardDisabledKeys
     */
	public void setValidKeys(KeyBoardCode[] keyboardDisabledKeys);
}
