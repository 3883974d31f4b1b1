package android.app.sunmi;

import android.os.IBinder;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * The SunmiCustomerManager is used to manage customer system(SunmiUI).
 * It provides a series of system methods for third-party applications.
 * </pre>
 */

public class SunmiCustomerManager {
    /**
     * Uses the runtime class's simple name, so a subclass gets its own tag.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Obtain the current version number
     */
    public String getVersionCode() {
        // A fixed string, the same on every device; the system is not queried.
        return "1.7.10";
    }

    /**
     * Set the timeout period for automatically entering the lock screen
     * @param time Seconds of inactivity before the screen locks
     */
    public boolean setScreenTimeout(int time) { return false;}

    /**
     * Always -1 in this class, which is not a valid number of seconds, so treat a negative result
     * as unavailable.
     */
    public int getScreenTimeout() { return -1;}

    /**
     * Enables or disables location
     * @param b true open; false close
     */
    public void setLocationEnabled(boolean b) {}

    /**
     * Enables or disables the lock screen
     * @param b true open; false close
     */
    public boolean setLockScreen(boolean b) {return false;}

    /**
     * The APP which is first launched after boot-up
     * @param pkg Package name
     * @param cls The name of the startup page
     */
    public boolean setLauncherApp(String pkg, String cls) { return false;}

    /**
     * Set the default data subscription
     * @param _subId SIM card information defined by the system
     */
    public void setDefaultDataSubIdSP(int _subId) {}

    /**
     * Sets the card subscription network priority of the SIM card
     * @param _slotId The SIM card number, applies to dual SIM cards
     * @param _networkTypeBitmask Subscription network priority
     *						GSM ( 2G ), WCDMA ( 3G ), LTE ( 4G ),
     */
    public void setPreferredNetworkMode(int _slotId, int _networkTypeBitmask) {}

    /**
     * Get the card info that subscribes the network priority
     * @param _networkTypeBitmask Subscription network priority ( Setting the subscription network priority uses the same parameters )
     */
    public String getSupportNetworkType(int _networkTypeBitmask) { return null;}

    /**
     * Get the slot id of the SIM card currently used for the network
     */
    public int getCurrentNetworkSlotId() { return -1;}

    /**
     * Allows or prohibits data roaming
     * @param _subId SIM card information defined by the system
     * @param _enable true allow  ·  false prohibit
     */
    public void setDataRoamingEnabled(int _subId, boolean _enable) {}

    /**
     * Set automatic system time switching
     * @param enabled True enabled False disabled
     */
    public boolean enableAutoTime(boolean enabled) { return false;}

    /**
     * Set automatic system time zone switching
     * @param enabled True enabled False disabled
     */
    public boolean enableAutoTimeZone(boolean enabled) { return false;}

    /**
     * Always null here; callers must handle a null result.
     */
    public String getAdbEnableReslut(String str) { return null;}

    public boolean setAirplaneMode(boolean enable) { return false;}

    public boolean setBootLogo(String path) { return false;}

    /**
     * Deprecated. setBrightnessEx takes the same argument but returns a result, which in this
     * class is always false.
     */
    @Deprecated
    public void setBrightness(int num){}

    public boolean setBrightnessEx(int num) { return false;}

    /**
     * Adds APP to the dynamic permission authorization control list
     */
    public boolean allowDynamicPermission(String pkg) { return false;}

    /**
     * Gets whether an APP has dynamic permission authorization
     */
    public boolean checkDynamicPermission(String pkg) { return false;}

    /**
     * Install a custom root certificate
     */
    public boolean installSystemCA(String path) { return false;}

    /**
     * Uninstall the custom root certificate
     */
    @Deprecated
    public boolean uninstallSystemCA() {return true;}

    /**
     * This method and the deprecated uninstallSystemCA always return true in this class, while
     * installSystemCA returns false, so true does not confirm that anything was removed.
     */
    public boolean uninstallSystemCAByPath(String path) { return true;}

    /**
     * Returns null, not an empty package name.
     */
    public String getForegroundPackage() { return null;}

    /**
     * Sets shutdown and power-off pop-ups
     * @param b  true is opening, false is disabled
     */
    public void enableShutdownConfirm(boolean b){}

    public  void setWifiStaticIp(String ip , String dns1 , int netmask , String mac_ou , String ssid , boolean isCfgenable){}

    public void enableWifiDHCP(boolean enable){}

    public boolean persistWifiConfig(boolean enable){return false;}

    /**
     * Gets the super blacklist of the current third-party application
     */
    public List<String>  getDenialList (){return null ;}

    /**
     * Empty the application in the current super blacklist
     * @return true is Success
     */
    public boolean  clearAllDenial (){return false ;}

    /**
     * Clear a single application in the super blacklist
     */
    public boolean clearDenial(String pkg){return false ;}

    /**
     * Add to a super blacklist
     */
    public boolean deny(String pkg){return false ;}

    /**
     * The collection getters here (getDenialList, getWhiteList, getAppWhiteList,
     * getBatteryUsageOfEachApp, getUndeletableAppList) return null, not an empty list or map.
     */
    public List<String> getWhiteList(){return null;}

    /**
     * Add to the white list
     * @param pkg:The package name of the application
     */
    public boolean addToWhiteList(String pkg){return false;}

    /**
     * Remove from the white list
     * @param pkg:The package name of the application
     */
    public boolean removeFromWhiteList(String pkg){return false;}

    public Map<String, String> getAppWhiteList(){return null;}

    public void setAppWhiteList(Map<String, String> pkg){}

    public Map<String, String>  getBatteryUsageOfEachApp() { return null;}

    /**
     * Returns null rather than a temperature string.
     */
    public String getCpuTemperature() { return null;}

    /**
     * Add a domain name to the DNS white list
     * @param pkg :  domain name
     */
    public void setDnsWhiteName(String pkg){}

    /**
     * Empty the domain names in the current DNS white list
     */
    public void clearDnsWhiteNameList (){}

    /**
     * Switches the DNS white list on or off
     */
    public void setDnsWhiteNameEnable(boolean enable){}

    /**
     * Always false in this class, so false does not mean the cache was already empty.
     */
    public boolean clearDnsCache (){return false;}

    /**
     * Obtain the NTP server parameters
     */
    public NTPServerParam getNTPServerParam(){return null;}

    /**
     * Set the NTP server parameters
     */
    public void setNTPServerParam(NTPServerParam param){}


    /**
     * Set the data threshold for mobile data
     */
    public boolean setDataWarningPolicy(String num) {return false;}

    public boolean setGlobalProxy(String host){return false;}

    /**
     * Sets whether mobile data switches automatically
     * @param cb: true：Allowed  false：Prohibited
     */
    public boolean setDataAutoSwitch (boolean cb){return false;}

    public void showBatteryPercent(boolean enable){}

    public void controlStatusBarDisplay(boolean enable){}

    public void enablePhoneCall(boolean enable){}

    /**
     * Always -1, which cannot be a real length; treat a negative value as unavailable.
     */
    public int getPrinterTotalLength(){return -1;}

    public void resetPrinterTotalLength(){}

    public void resetStatusBar(){}

    public void setHeaderQsPanelVisible(boolean visible){}

    public void setStatusBarEnable(boolean enable){}

    public void setNavigationBarEnable(boolean enable){}

    public void addService(String name, IBinder service){}

    public void enableNavigationBar(byte enable) {}
    public void controlNavigationBarDisplay(int enable) {}

    public void disablePosMenu(String allow){}
    public boolean setWifiBlacklist(List<String> whiteList){return false;}

    public void   set24Hour(boolean b){}

    public void setSettingsNeedPassword(String pin,String sign){ }

    public void resetNetworkSettings()  { }

    public boolean installApplicationCertificate(String pkg, String pwd) { return false;}

    /**
     * Uninstall certificate
     */
    public boolean uninstallApplicationCertificate(String pkg) { return false;}

    /**
     * Enable bluetooth module
     */
    public boolean switchBTModuleEnable(boolean b) { return false;}
    /**
     * Always false, even after switchBTModuleEnable(true), because this class keeps no state.
     */
    public boolean isBTModuleEnabled() { return false;}

    public boolean switchDeviceEnable(boolean b) { return false;}

    public boolean isInGeenkWhiteList(String pkg) { return false;}


    /**
     * Ignores pkg and returns uid unchanged, so callers get their own argument back.
     */
    public  int computeInGeenkPermissionListAdj(int uid, String pkg) { return uid;}

    public void enableSystemOTA(boolean b) {}
    /**
     * Always false, regardless of any earlier enableSystemOTA call.
     */
    public boolean isSystemOTAEnable(){return false;}

    public boolean setLMKPackage(String pkg) {return  false;}
    public boolean removeLMKPackage(String pkg) {return  false;}

    public void removeRecentTasks(List<String> list) {}

    public void forgetSavedWifi() {}
    public void turnOnWifiHotspot(String name, String pwd ,int encry){}
    public void turnOffWifiHotspot(){}
    public void setSearchAllWifi(boolean enable){}
    /**
     * Always false, even after turnOnWifiHotspot or switchPortableHotspot(true).
     */
    public  boolean isWifiHotspotEnable(){return false;}
    public boolean switchPortableHotspot(boolean enable){return false;}

    public boolean openUsbADB(boolean anable){return false;}
    /**
     * Both access queries always return false, whatever was passed to openUsbADB or openUsbMTP.
     */
    public boolean getUsbADBAccess(){return false;}
    public boolean openUsbMTP(boolean anable){return false;}
    public boolean getUsbMTPAccess(){return false;}
    /**
     * The visibility and enabled queries up to isStatusBarEnabled always return true here, while
     * isVolumeKeyEnabled and isPowerKeyEnabled always return false. None of them reflect the show
     * or enable calls.
     */
    public boolean isNavigationBarVisible(){return true;}
    public void  showNavigationBar(boolean isShow ){}
    public boolean isNavigationBarEnabled(){return true;}
    public boolean isNavigationKeyEnabled(int keyIndex){return true;}
    public boolean isStatusBarVisible(){return true;}
    public  void showStatusBar(boolean isShow ){}
    public boolean isStatusBarEnabled(){return true;}
    public boolean isVolumeKeyEnabled(){return false;}
    public  void enableStatusBar(boolean enable ){}
    public  void enablePowerKeyEvent(boolean enable, boolean isLongPress){}
    public boolean isPowerKeyEnabled(){return false;}
    public void setHardwareKeyEnable(boolean isEnable){}
    public void setChargeLimit(boolean isOpen){}
    public void enableUsbPermissionDialog(boolean isEnable){}
    public boolean setSystemLanguage(String l10n){return false;}
    public void prohibitUninstall(String packageName,boolean prohibit) {}
    /**
     * Returns null, not a list; prohibitUninstall stores nothing to report.
     */
    public String getProhibitUninstallList() {return null;}
    public List<String>  getUndeletableAppList() {return null;}
    public String getCpuUsage(){ return null;}

}
