/*
 * Binds to the payment service through SunmiPayKernel as one shared instance and, when asked,
 * blocks the caller until the service reports connected or disconnected. A connect sets up the one
 * inner callback, calls initPaySDK, then waitConnectionResponse polls the one-slot queue that the
 * callback fills; disconnectPayService does the same around destroyPaySDK with a shorter wait. The
 * callback's pending flag lets a caller that arrives during a connect wait for that connect's
 * result rather than starting another. The blocking calls return an int: 0 connected, 41 not
 * connected, 42 no reply in time, 43 interrupted, and 40 when no kernel instance is available or a
 * disconnect is not confirmed.
 */
package br.com.talrezo.sunmi.ppcomp;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import sunmi.paylib.SunmiPayKernel;

public class SunmiKernel {

    /**
     * Static and shared by every caller; the connect overloads that take no context pass this to
     * initPaySDK.
     */
    private static Context mContext;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile SunmiKernel INSTANCE;

    private SunmiPayKernel mSMPayKernel;
    /**
     * Static and written only by the callback, so it reflects the last event the service sent;
     * false until the first onConnectPaySDK.
     */
    private static boolean mSMPConnected;
    /**
     * Capacity is 1 and the callback uses offer, so a second result arriving while the slot is
     * full is dropped. A waiter puts the result it took back, for any other waiter on the same
     * connect, so each connect and disconnect empties the slot before it starts.
     */
    private ArrayBlockingQueue<Integer> mSyncQ = new ArrayBlockingQueue<>(1);
    /**
     * One callback for the life of the singleton, so its flags carry the pending state from one
     * connect call to the next.
     */
    private BCConnectCallback mConnectCallback = new BCConnectCallback();
    /**
     * Values the callback posts into mSyncQ and the waits switch on.
     */
    private static final int SMP_NOT_CONNECTED = 0;
    private static final int SMP_CONNECTED = 1;

    private SunmiKernel() {
    }

    public void setContext(Context context) {
        if (context != null) {
            Log.d("BCSunMi v1.42", "SunmiKernel (context != null)");
        } else {
            Log.d("BCSunMi v1.42", "SunmiKernel (context = null)");
        }
        mContext = context;
        // PINplug receives the same context, so both classes work with the one given here.
        PINplug.setContext(context);
    }

    /**
     * Lock is taken only while INSTANCE is still null, so later calls skip synchronization.
     */
    public static SunmiKernel getInstance() {
        if (INSTANCE == null) {
            synchronized (SunmiKernel.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SunmiKernel();
                }
            }
        }
        return INSTANCE;
    }

    /*Arquitetura: Nao deve controlar null apenas retornando o objeto*/
    public SunmiPayKernel getSunMiKernel() {
        // Null before the first connect, when SunmiPayKernel.getInstance returned null, and after
        // disconnectPayService returns 0.
        return mSMPayKernel;
    }

    public boolean isSMPConnected() {
        Log.d("BCSunMi v1.42", "isSMPConnected - " +
                "(" + mSMPConnected + ")");
        // Reports the flag only; it does not query the service.
        return mSMPConnected;
    }

    /**
     * With wait true the caller blocks for up to 15 seconds on the result; with wait false it
     * returns right after initPaySDK and the outcome shows only later through isSMPConnected.
     */
    public void connectPayService(boolean wait) {

        // A blocking wait polls for up to 15 seconds, which would freeze the main thread.
        if (wait && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Service Bind will block main thread");
        }

        // If a connect is pending, isWaitingThenBlock turns on posting for it, so this caller
        // waits on that connect's result instead of calling initPaySDK again.
        if (wait && mConnectCallback.isWaitingThenBlock()) {
            Log.d("BCSunMi v1.42", "connectPayService () - " +
                    "wait()=(" + waitConnectionResponse(mContext) + ")");
            return;
        }

        // A non-blocking caller leaves a pending connect alone; its callback still updates
        // mSMPConnected.
        if (!wait && mConnectCallback.isWaiting()) {
            return;
        }

        // Serializes setup of the queue and callback; with wait true the lock stays held through
        // the wait, so a second full connect waits behind the first.
        synchronized (this) {
            SunmiKernelLog.show("<connectPayService>");
            SunmiKernelLog.setLevel('+');
            SunmiKernelLog.show("connectPayService ##mContext##");

            if (mContext != null) {
                Log.d("BCSunMi v1.42", "connectPayService (" + wait + ")(context != null)");
            } else {
                Log.d("BCSunMi v1.42", "connectPayService (" + wait + ")(context = null)");
            }

            mSMPayKernel = SunmiPayKernel.getInstance();
            if (mSMPayKernel == null) {
                SunmiKernelLog.show("Fail on SunmiPayKernel.getInstance()");
                SunmiKernelLog.setLevel('-');
                SunmiKernelLog.show("<connectPayService>");
                Log.d("BCSunMi v1.42", "connectPayService () - " +
                        "(null)->(...)");
                return;
            }

            Log.d("BCSunMi v1.42", "connectPayService () - " +
                    "initPaySDK(IN)");
            // Done before initPaySDK, since clearing after it could discard a result already
            // posted for this connect.
            mSyncQ.clear();
            // Marks the connect pending before initPaySDK so callers arriving meanwhile take the
            // join path above.
            mConnectCallback.setWait(wait);
            mSMPayKernel.initPaySDK(mContext, mConnectCallback);
            Log.d("BCSunMi v1.42", "connectPayService () - " +
                    "initPaySDK(OUT)");

            if (wait) {
                Log.d("BCSunMi v1.42", "connectPayService () - " +
                        "wait()=(" + waitConnectionResponse(mContext) + ")");
            }
        }
    }

    public void connectPayService() {
        connectPayService(true);
    }

    /**
     * Always blocks and returns the result code; the given context goes to initPaySDK and is not
     * stored in mContext.
     */
    public int connectPayService(Context context) {

        int rc;

        // Joins a pending connect the same way as the boolean overload and returns its code.
        if (mConnectCallback.isWaitingThenBlock()) {
            rc = waitConnectionResponse(mContext);
            Log.d("BCSunMi v1.42", "connectPayService () - wait()=(" + rc + ")");
            return rc;
        }

        synchronized (this) {
            SunmiKernelLog.show("<connectPayService>");
            SunmiKernelLog.setLevel('+');
            SunmiKernelLog.show("connectPayService ##context##");

            if (context != null) {
                Log.d("BCSunMi v1.42", "connectPayService (context) (context != null)");
            } else {
                Log.d("BCSunMi v1.42", "connectPayService (context) (context = null)");
            }

            mSMPayKernel = SunmiPayKernel.getInstance();
            if (mSMPayKernel == null) {
                SunmiKernelLog.show("Fail on SunmiPayKernel.getInstance()");
                SunmiKernelLog.setLevel('-');
                SunmiKernelLog.show("<connectPayService>");
                Log.d("BCSunMi v1.42", "connectPayService (context) - " +
                        "(null)->(40)");
                // 40 means SunmiPayKernel.getInstance gave no instance, so initPaySDK was never
                // called.
                return 40;
            }

            Log.d("BCSunMi v1.42", "connectPayService (context) - " +
                    "initPaySDK(IN)");
            mSyncQ.clear();
            // Always true here, since this overload always waits for the result.
            mConnectCallback.setWait(true);
            mSMPayKernel.initPaySDK(context, mConnectCallback);
            Log.d("BCSunMi v1.42", "connectPayService (context) - " +
                    "initPaySDK(OUT)");

            rc = waitConnectionResponse(context);
            Log.d("BCSunMi v1.42", "connectPayService (context) - wait()=(" + rc + ")");
            return rc;
        }
    }

    /* Aguarda o estado de conexao enviado pelo callback (ate 15 segundos) */
    private int waitConnectionResponse(Context context) {

        // Stays -1 when nothing arrives, which the switch sends to the timeout branch.
        int state = -1;

        Integer stateInteger;
        stateInteger = null;
        try {
            stateInteger = mSyncQ.poll(15, TimeUnit.SECONDS);
            if (stateInteger != null) {
                state = stateInteger;
                mSyncQ.offer(stateInteger);
            }
            // E.g. the callback posts 1: break, then 0 is returned; it posts 0: 41; nothing within
            // 15 seconds: state -1, 42.
            switch (state) {

                case SMP_NOT_CONNECTED:
                    SunmiKernelLog.show("SunmiPayKernel Not Connected");
                    SunmiKernelLog.setLevel('-');
                    SunmiKernelLog.show("<connectPayService>");
                    Log.d("BCSunMi v1.42", "waitConnectionResponse " +
                            "(SMP_NOT_CONNECTED)->(41)");
                    return 41;

                case SMP_CONNECTED:
                    SunmiKernelLog.show("SunmiPayKernel Connected");
                    SunmiKernelLog.setLevel('-');
                    SunmiKernelLog.show("<connectPayService>");
                    Log.d("BCSunMi v1.42", "waitConnectionResponse " +
                            "(SMP_CONNECTED)->(0)");
                    break;

                default:
                    // No callback came, so the connect is no longer pending and the next call starts
                    // a new one.
                    synchronized (mConnectCallback) { mConnectCallback.gfIsWaiting = false; }
                    SunmiKernelLog.show("SunmiPayKernel Erro - Timeout");
                    SunmiKernelLog.setLevel('-');
                    SunmiKernelLog.show("<connectPayService>");
                    Log.d("BCSunMi v1.42", "waitConnectionResponse (...)" +
                            stateInteger + ")->(42)");
                    return 42;
            }
        } catch (InterruptedException e) {
            // An interrupted poll returns 43.
            e.printStackTrace();
            SunmiKernelLog.show("SunmiPayKernel - initPaySDK - Exception");
            SunmiKernelLog.setLevel('-');
            SunmiKernelLog.show("<connectPayService>");
            Log.d("BCSunMi v1.42", "waitConnectionResponse (exception)");
            return 43;
        }

        Log.d("BCSunMi v1.42", "waitConnectionResponse ()->(0)");
        return 0;
    }


    /**
     * Waits up to 5 seconds for onDisconnectPaySDK and returns 0 when it reports not connected or
     * when any exception is caught, 40 when the service still reports connected or nothing
     * arrives. The callback posts only while its gfWait is set, which the last connect or join
     * decided.
     */
    public int disconnectPayService() {

        int state = -1;

        try {
            Log.d("BCSunMi v1.42", "disconnectPayService(destroyPaySDK)...");
            mSyncQ.clear();
            mSMPayKernel.destroyPaySDK();
            Log.d("BCSunMi v1.42", "disconnectPayService(destroyPaySDK)");

            Integer stateInteger;
            stateInteger = mSyncQ.poll(5, TimeUnit.SECONDS);
            if (stateInteger != null) {
                state = stateInteger;
            }

            switch (state) {
                case SMP_NOT_CONNECTED:
                    Log.d("BCSunMi v1.42", "disconnectPayService(SMP_NOT_CONNECTED)");
                    break;

                case SMP_CONNECTED:
                    Log.d("BCSunMi v1.42", "disconnectPayService(SMP_CONNECTED)->" +
                            "(40)");
                    return 40;

                default:
                    Log.d("BCSunMi v1.42", "disconnectPayService(destroyPaySDK)->" +
                            "(40)");
                    return 40;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BCSunMi v1.42", "disconnectPayService(destroyPaySDK)(Exception)");
        }

        // Reached only on a not-connected reply or a caught exception, so a 40 result keeps the
        // kernel reference.
        mSMPayKernel = null;
        return 0;
    }


    /**
     * gfIsWaiting is true from setWait until either callback fires or a wait for it times out.
     * gfWait decides whether that callback also posts to mSyncQ.
     */
    private class BCConnectCallback implements SunmiPayKernel.ConnectCallback {

        private boolean gfWait;
        private boolean gfIsWaiting;

        {
            gfWait = false;
            gfIsWaiting = false;
        }

        public void setWait(boolean wait) {
            Log.d("BCSunMi v1.42", "ConnectCallback - setWait(" + gfWait + ")->(" + wait + ")");
            gfWait = wait;
            gfIsWaiting = true;
        }

        public boolean isWaiting() {
            return gfIsWaiting;
        }

        /**
         * Check and flag change run under the callback's lock, the same one the callbacks hold, so
         * a result cannot slip through between them; if the callback already fired this returns
         * false and the caller starts a new connect.
         */
        public boolean isWaitingThenBlock() {
            synchronized (this) {
                if (gfIsWaiting) {
                    gfWait = true;
                }

                return gfIsWaiting;
            }
        }

        @Override
        public void onConnectPaySDK() {
            synchronized (this) {
                // Updated whether or not anyone waits, so a non-blocking connect is still
                // observable.
                mSMPConnected = true;
                SunmiKernelLog.show("ConnectCallback - onConnectPaySDK");
                Log.d("BCSunMi v1.42", "ConnectCallback - onConnectPaySDK(" + gfWait + ")");

                // Posts only when some caller asked to block; offer never blocks the callback
                // thread.
                if (gfWait) {
                    mSyncQ.offer(SMP_CONNECTED);
                }

                // Cleared after posting, so a caller that saw the pending flag set finds the
                // result in the queue.
                gfIsWaiting = false;
            }
        }

        @Override
        public void onDisconnectPaySDK() {
            synchronized (this) {
                mSMPConnected = false;
                SunmiKernelLog.show("ConnectCallback - onDisconnectPaySDK");
                Log.d("BCSunMi v1.42", "ConnectCallback - onDisconnectPaySDK(" + gfWait + ")");

                if (gfWait) {
                    mSyncQ.offer(SMP_NOT_CONNECTED);
                }

                gfIsWaiting = false;
            }
        }

    }

    /**
     * show and showHex have empty bodies, so calls to them produce no output; setLevel still
     * tracks a tab-indent depth.
     */
    private static class SunmiKernelLog {

        private static String logTag = "SUNMIKERNEL-JAVA";

        private static StringBuilder logLevel = new StringBuilder();

        protected static void show(String fmt, Object... args) {
        }

        protected static void showHex(String tag, byte[] bytes, int size) {
        }

        /* Arquitetura: Tipo nao identifica argumentos*/
        static void setLevel(char plusMinus) {
            if (plusMinus == '+' && logLevel != null) {
                logLevel.append('\t');
            }

            // The length check keeps the depth at zero when '-' calls outnumber '+' calls.
            if (plusMinus == '-' && logLevel != null && logLevel.length() > 0) {
                logLevel.deleteCharAt(0);
            }
        }

        /**
         * Masking with 0xFF stops sign extension and single digits get a leading zero, e.g. {0x0A,
         * (byte) 0xFF} gives "0AFF".
         */
        private static String bytes2HexStr(byte[] b) {
            StringBuilder ret = new StringBuilder();
            String s;
            for (byte aB : b) {
                s = Integer.toHexString(aB & 0xFF);
                if (s.length() == 1) {
                    ret.append("0");
                }
                ret.append(s);
            }
            return ret.toString().toUpperCase();
        }
    }
}
