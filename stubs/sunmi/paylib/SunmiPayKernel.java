// Stand-in for the Sunmi PayLib kernel (not available here): connects at once and serves the terminal's identity (Build); only the members this app calls.
package sunmi.paylib;

import android.content.Context;

public class SunmiPayKernel {

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    private static SunmiPayKernel instance;

    private final ReadCardOptV2 readCardOpt = new ReadCardOptV2();
    private final BasicOptV2 basicOpt = new BasicOptV2();
    private final EMVOptV2 emvOpt = new EMVOptV2();
    private final IDeviceInfo deviceInfo = new IDeviceInfo();
    private ConnectCallback connectCallback;

    /** These are null until initPaySDK and after destroyPaySDK. */
    public ReadCardOptV2 mReadCardOptV2;
    public BasicOptV2 mBasicOptV2;
    public EMVOptV2 mEMVOptV2;
    public IDeviceInfo mIDeviceInfo;

    public static synchronized SunmiPayKernel getInstance() {
        if (instance == null) {
            instance = new SunmiPayKernel();
        }
        return instance;
    }

    /**
     * Connects at once: the fields are set and the callback runs on the calling thread.
     */
    public void initPaySDK(Context context, ConnectCallback callback) {
        connectCallback = callback;
        mReadCardOptV2 = readCardOpt;
        mBasicOptV2 = basicOpt;
        mEMVOptV2 = emvOpt;
        mIDeviceInfo = deviceInfo;
        callback.onConnectPaySDK();
    }

    public void destroyPaySDK() {
        mReadCardOptV2 = null;
        mBasicOptV2 = null;
        mEMVOptV2 = null;
        mIDeviceInfo = null;
        connectCallback.onDisconnectPaySDK();
    }
}
