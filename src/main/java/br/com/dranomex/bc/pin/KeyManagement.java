package br.com.dranomex.bc.pin;

import android.util.Log;

import com.newland.ndk.NdkApiManager;
import com.newland.ndk.h.ST_SEC_KCV_INFO;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;

public class KeyManagement {

    static final int PIN_K_TYPE = 0;
    static final int MAC_K_TYPE = 1;
    static final int TDK_K_TYPE = 2;

    private static NdkApiManager ndkApiManager=NdkApiManager.getNdkApiManager();


    public static void clearKey() {
        PublicLibJNIService.jniinitkey(-1);
    }

    /* Loads the PIN working key */
    public static int loadPinWorkingKey(String key) {

        byte[] k = BytesUtils.hexStringToBytes(key);
        Log.d("loadPinWorkingKey","length " + k.length);
        Log.d("loadPinWorkingKey","key "+ k);
        int retval = PublicLibJNIService.jniloadworkkey(PIN_K_TYPE, k, k.length, null);
        Log.d("loadPinWorkingKey", retval + "");
        return retval;
    }

    /* To read data encrypted with TDK */
    public static int loadDataWorkingKey(String key) {
        byte[] k = BytesUtils.hexStringToBytes(key);
        int retval = PublicLibJNIService.jniloadworkkey(TDK_K_TYPE, k, k.length, null);

        Log.d("loadDataWorkingKey", retval + "");
        return retval;
    }

    /* Loading DUKPT initial key */

    public static void loadDUKPT(byte mode){
        ST_SEC_KCV_INFO kcvInfo=new ST_SEC_KCV_INFO();
        kcvInfo.nCheckMode=0;

       int status= ndkApiManager.getSecN().NDK_SecLoadTIK(
                mode,
                (byte) 0,
                (byte) 16,
                new byte[]{},
                new byte[]{},
                kcvInfo
        );
         Log.d("loadPinWorkingKey", status +"");
    }

    /* Load main key into the given slot */
    public static int loadMainKey(int slotID, String key) {
        try {
            int retval = PublicLibJNIService.jniloadmainkey(slotID, BytesUtils.hexStringToBytes(key), key.length()/2);
            if (retval != 0)
                Log.d("loadMainKey", retval + "");
            return retval;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /* Selects the index of the main key to use */
    public static void setCurrentMainKeyIndex(int index) {
        int retval = PublicLibJNIService.jnisetcurrentmainkeyindex(index);
        Log.d("setCurrentMainKeyIndex", "index:"+index);
        Log.d("setCurrentMainKeyIndex", retval + "");
    }


    /* Check for the presence of DUKPT Key
     * We are assuming the key is present if we get a NON Zero ksn
     * */
    public static boolean isKeypresent(byte mode) {
        byte[] ksn = new byte[20];

        ndkApiManager.getSecN().NDK_SecGetDukptKsn(mode,ksn);
        for( int k=0;k<20;k++)
            if( ksn[k] != 0)
                return true;
        return false;

    }
    /* Check for the presence of Working Key
     * We are assuming the key is present if we get KCV
     * */
    public static boolean isKeypresent(byte group_index, int key_index)
    {
        ST_SEC_KCV_INFO kcvInfo=new ST_SEC_KCV_INFO();
        kcvInfo.nCheckMode=1;
        kcvInfo.nLen = 0;
        return ndkApiManager.getSecN().NDK_SecGetKcv((byte)1, group_index, kcvInfo) == 0;
    }
}
