/*
 * Drives a barcode scanner through ScanUtil in two ways. The direct methods (ScanInit, DoScan,
 * stopScan, relese) call ScanUtil and turn its success value 1 into 0. The listener path needs
 * initData first, which creates a Handler on the calling thread. After that, startScan runs Scan
 * on a worker thread, which posts its outcome to that Handler, and the Handler calls ScanListener.
 * scanUtil, the scanning flag, the worker thread, the last result and the Handler are all static,
 * so every instance shares them.
 */
package com.newland.pos.sdk.device;

import android.content.Context;
import android.newland.scan.ScanUtil;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.newland.pos.sdk.interfaces.ScanListener;
import com.newland.pos.sdk.util.LoggerUtils;

public class ScanModule {

    private static ScanUtil scanUtil;
    /**
     * volatile because the worker thread reads it in the Scan loop while cancelScan, startScan and
     * the SCAN_SUCC handler clear it from other threads.
     */
    private static volatile boolean isScaning = true;
    private static Thread scanThread = null;
    /**
     * Raw text of the last doScan call, including its leading status character. startScan clears
     * it before each new run.
     */
    private static String scanResult;

    private ScanListener scanListener;
    private static Handler handler;


    /**
     * Each construction replaces the static scanUtil that all instances use. A null listener
     * leaves scanListener null, so the listener path then has no one to call.
     */
    public ScanModule(Context context, ScanListener scanListener) {
        LoggerUtils.d("111 ScanModule->0");
        scanUtil = new ScanUtil(context);
        LoggerUtils.d("111 ScanModule->1");
        if (scanListener != null) {
            this.scanListener = scanListener;
        }
    }

    public int ScanInit() {
        int result = scanUtil.init();
        // ScanUtil reports success as 1. Any other value, including 0, becomes -1.
        if (1 == result) // 成功
        {
            return 0;
        } else // 失败
        {
            return -1;
        }
    }

    /**
     * 初始化函数（可携带初始化参数）
     * 可携带波特率，串口端口，模块型号，是否检查模块
     *
     * @param baudrate
     * @param port
     * @param model
     * @param checkScan
     */

    public int ScanInit(int baudrate, int port, int model, boolean checkScan) {

        int result = scanUtil.init(baudrate, port, model, checkScan);

        if (1 == result) // 成功
        {
            return 0;
        } else // 失败
        {
            return -1;
        }

    }

    /**
     * 设置连续扫描模式
     *
     * @param interval
     * @param overTime
     * @return
     */
    public int setModeContinuous(int interval, int overTime) {
        int result = scanUtil.setModeContinuous(interval, overTime);
        if (1 == result) // 成功
        {
            return 0;
        } else // 失败
        {
            return -1;
        }

    }

    /**
     * 进行扫描，扫描调用原生方法方法，该操作会将当前线程锁死，直到读到条码或者产生读取错误为止。
     *
     * @return
     */

    public String DoScan() {
        return (String) scanUtil.doScan();

    }

    /**
     * 停止扫描，
     * 若设置为无超时时间的情况下，需要额外停止扫描动作，该动作会将 doscan 锁死的线程释放;否则 doscan 只能属于等待超时，并返回结果
     */

    public void stopScan() {
        scanUtil.stopScan();

    }

    /**
     * 释放
     */
    public void relese() {
        scanUtil.relese();
    }


    /**
     * 初始化扫描
     */

    public void initData() {
        int result = scanUtil.init();

        if (result == 0)
            LoggerUtils.d("scan____init fail");

        LoggerUtils.d("scan____init succ");

        // The no-argument Handler binds to this thread's Looper, so initData must run on a Looper
        // thread and before startScan. Scan posts every outcome through this field.
        handler = getScanHandler();

    }

    public void cancelScan() {
        isScaning = false;
    }

    private void Scan() {
        // Keeps calling the blocking doScan until a result decides the outcome or isScaning is
        // cleared between reads.
        while (isScaning) {
            scanResult = (String) scanUtil.doScan();
            LoggerUtils.d("scan____once");
            // A null read posts SCAN_FAIL. The handler answers with startScan, so scanning
            // restarts rather than ending.
            if (scanResult == null) {
                handler.sendEmptyMessage(MSG.SCAN_FAIL);
                return;
            }
            // The first character decides: "S" is success, "F" is a failed read that loops again,
            // and anything else cancels. An empty string makes substring throw, and run reports
            // that as a cancel.
            if (scanResult.substring(0, 1).equals("S")) {
                LoggerUtils.d(scanResult);
                LoggerUtils.d("scan____succ");
                handler.sendEmptyMessage(MSG.SCAN_SUCC);
                break;
            } else if (scanResult.substring(0, 1).equals("F")) {
                // 本次扫描失败，继续扫描
            } else {
                handler.sendEmptyMessage(MSG.SCAN_CANCEL);
                return;
            }
        }
        LoggerUtils.d("scan____end");
    }

    public void startScan() {

        if (scanThread != null && scanThread.isAlive()) {
            // An earlier thread is stopped and awaited, so that only one thread calls doScan.
            isScaning = false;
            scanUtil.stopScan();
            try {
                scanThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            scanThread = null;
        }
        // Both are reset only after any earlier thread has ended, so a stale result or a cleared
        // flag cannot leak into the new run.
        isScaning = true;
        scanResult = null;
        scanThread = new Thread() {

            public void run() {

                try {
                    Scan();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the loop reaches the listener as a cancel, on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            scanListener.onScanCancel();
                        }
                    });
                }

            }

        };

        scanThread.start();

    }

    private Handler getScanHandler() {
        LoggerUtils.d("111 ScanModule->2.1");
        return new Handler() {

            // Runs on the thread that called initData. SCAN_SUCC clears the flag before notifying,
            // so no further loop runs.
            public void handleMessage(Message msg) {
                LoggerUtils.d("scan msg:" + msg.what);
                switch (msg.what) {
                    // 扫描成功
                    case MSG.SCAN_SUCC:
                        LoggerUtils.d("SCAN_SUCC");
                        isScaning = false;
                        scanListener.onScanSucess();
                        break;
                    // 扫描失败，重新扫描
                    case MSG.SCAN_FAIL:
                        LoggerUtils.d("SCAN_FAIL");
                        // Calling startScan here is what makes a null read retry. The old thread
                        // has already returned, so the join in startScan does not wait long.
                        startScan();
                        break;
                    case MSG.SCAN_TIMEOUT:
                        LoggerUtils.d("SCAN_TIMEOUT");
                        startScan();
                        break;
                    case MSG.SCAN_CANCEL:
                        LoggerUtils.d("SCAN_CANCEL");
                        cancelScan();
                        scanListener.onScanCancel();
                        break;
                    default:
                        break;
                }

            }

        };
    }

    public String getScanResult() {
        // Returns the raw string, status prefix included. It is null while a scan is running or
        // after a null read.
        return scanResult;
    }

    private class MSG {
        private static final int SCAN_SUCC = 0;
        private static final int SCAN_FAIL = 1;
        private static final int SCAN_TIMEOUT = 2;
        private static final int SCAN_CANCEL = 3;
    }
}
