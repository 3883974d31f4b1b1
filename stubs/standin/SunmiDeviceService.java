// Stand-in for the Sunmi device service app (not available here): its UDeviceService over the shared stand-in terminal.
package standin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;

import com.dalvivo.sdkgetnetinterfaces.UDeviceService;
import com.dalvivo.sdkgetnetinterfaces.beeper.UBeeper;
import com.dalvivo.sdkgetnetinterfaces.device.DeviceInfo;
import com.dalvivo.sdkgetnetinterfaces.device.UDeviceManager;
import com.dalvivo.sdkgetnetinterfaces.icreader.OnInsertListener;
import com.dalvivo.sdkgetnetinterfaces.icreader.UICCpuReader;
import com.dalvivo.sdkgetnetinterfaces.led.ULed;
import com.dalvivo.sdkgetnetinterfaces.magreader.OnSwipeListener;
import com.dalvivo.sdkgetnetinterfaces.magreader.UMagReader;
import com.dalvivo.sdkgetnetinterfaces.printer.OnPrintListener;
import com.dalvivo.sdkgetnetinterfaces.printer.UPrinter;
import com.dalvivo.sdkgetnetinterfaces.rfreader.ApduResult;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassAndActiveListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassListener;
import com.dalvivo.sdkgetnetinterfaces.rfreader.URFReader;
import com.dalvivo.sdkgetnetinterfaces.scanner.OnScanListener;
import com.dalvivo.sdkgetnetinterfaces.scanner.UScanner;
import com.dalvivo.sdkgetnetinterfaces.systemstatistics.USystemStatistics;

import java.util.Arrays;

/**
 * Timeouts in milliseconds (mag search, scanner Bundle "timeout"). Printer status and print
 * error when out of paper: 15, the app's own paper-out code, as the app passes this maker's codes
 * on unmapped. Paper fed: getPrintedPixels in mm.
 */
public class SunmiDeviceService extends UDeviceService.Stub {
    public static final String ACTION = "com.dalvivo.getnetserviceapp.UDeviceServiceBind";
    public static final String PACKAGE = "com.dalvivo.getnetserviceapp";
    static final int PAPER_OUT = 15;

    private static Terminal t() {
        return Terminal.get();
    }

    @Override
    public void register(Bundle param, IBinder callback) {
        t().say("device service: register " + Terminal.describe(param));
    }

    @Override
    public void debugLog(Bundle param) {
        t().say("device service: debug log " + Terminal.describe(param));
    }

    @Override
    public IBinder getDeviceManager() {
        return deviceManager;
    }

    @Override
    public IBinder getSystemStatistics() {
        return statistics;
    }

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getBeeper() {
        return beeper;
    }

    @Override
    public IBinder getLed() {
        return led;
    }

    @Override
    public IBinder getScanner(int cameraId) {
        String camera = cameraId == 0 ? "front" : "back";
        return new UScanner.Stub() {
            @Override
            public void startScan(Bundle param, OnScanListener l) {
                t().scan(camera, param.getInt("timeout"), l::onSuccess, l::onError, l::onTimeout, l::onCancel);
            }
        };
    }

    @Override
    public IBinder getMagReader() {
        return magReader;
    }

    @Override
    public IBinder getIcCpuReader() {
        return icReader;
    }

    @Override
    public IBinder getRfReader() {
        return rfReader;
    }

    private final UDeviceManager.Stub deviceManager = new UDeviceManager.Stub() {
        @Override
        public DeviceInfo getDeviceInfo() {
            String[] info = t().deviceInfo();
            return new DeviceInfo(Arrays.copyOfRange(info, 1, info.length));
        }
    };

    private final USystemStatistics.Stub statistics = new USystemStatistics.Stub() {
        @Override
        public double getPrintedPixels() {
            // 8 dots per mm
            return t().printedDots() / 8.0;
        }
    };

    private final UPrinter.Stub printer = new UPrinter.Stub() {
        @Override
        public int getStatus() {
            return t().paperIsOut() ? PAPER_OUT : 0;
        }

        @Override
        public void setPrnGray(int gray) {
            t().setGray(gray);
        }

        @Override
        public void addText(int align, String text) {
            t().addText(align, text);
        }

        @Override
        public void addBarCode(int align, int width, int height, String barcode) {
            t().addBarCode(align, width, height, barcode);
        }

        @Override
        public void addQrCode(int align, int imageHeight, int eccLevel, String qrCode) {
            t().addQrCode(align, imageHeight, eccLevel, qrCode);
        }

        @Override
        public void addBitmap(int align, Bitmap bitmap) {
            t().addImage("align " + align, bitmap);
        }

        @Override
        public void defineFontFormat(int font) {
            t().defineFontFormat(font);
        }

        @Override
        public void startPrint(OnPrintListener l) {
            t().startPrint(PAPER_OUT, l::onFinish, l::onError);
        }
    };

    private final UBeeper.Stub beeper = new UBeeper.Stub() {
        @Override
        public void startBeep(long milliseconds) {
            t().beep(milliseconds);
        }
    };

    private final ULed.Stub led = new ULed.Stub() {
        @Override
        public void turnOn(int light) {
            t().led(light, true);
        }

        @Override
        public void turnOff(int light) {
            t().led(light, false);
        }
    };

    private final UMagReader.Stub magReader = new UMagReader.Stub() {
        @Override
        public void enableTrack(int track) {
            t().enableTrack(track);
        }

        @Override
        public void searchCard(int timeout, OnSwipeListener l) {
            t().searchMag(timeout, l::onSuccess, l::onError, l::onTimeout);
        }

        @Override
        public void stopSearch() {
            t().stop(Terminal.Reader.MAG);
        }
    };

    private final UICCpuReader.Stub icReader = new UICCpuReader.Stub() {
        @Override
        public void searchCard(OnInsertListener l) {
            t().searchChip(l::onCardInsert, l::onFail);
        }

        @Override
        public void stopSearch() {
            t().stop(Terminal.Reader.CHIP);
        }
    };

    private final URFReader.Stub rfReader = new URFReader.Stub() {
        @Override
        public void searchCard(OnPassListener l) {
            t().searchRf(l::onCardPass, l::onFail);
        }

        @Override
        public void searchCardAndActivate(OnPassAndActiveListener l) {
            t().searchRfAndActivate(l::onActivate, l::onFail);
        }

        @Override
        public void stopSearch() {
            t().stop(Terminal.Reader.RF);
        }

        @Override
        public int authSector(int sector, int keyType, byte[] key) {
            return t().authSector(sector, keyType, key);
        }

        @Override
        public int authBlock(int block, int keyType, byte[] key) {
            return t().authBlock(block, keyType, key);
        }

        @Override
        public int readBlock(int block, byte[] data) {
            return t().readBlock(block, data);
        }

        @Override
        public int writeBlock(int block, byte[] data) {
            return t().writeBlock(block, data);
        }

        @Override
        public int activate(int cardType, byte[] data) {
            return t().activate(cardType, data);
        }

        @Override
        public ApduResult exchangeApdu(byte[] apdu) {
            Terminal.Apdu a = t().exchangeApdu(apdu);
            return new ApduResult(a.ret, a.data, a.sw1, a.sw2);
        }

        @Override
        public byte[] getCardSerialNo(byte[] activateData) {
            return Terminal.uidOf(activateData);
        }

        @Override
        public int increaseValue(int block, int value) {
            return t().increment(block, value);
        }

        @Override
        public int decreaseValue(int block, int value) {
            return t().decrement(block, value);
        }

        @Override
        public int restoreRAM(int block) {
            return t().restore(block);
        }

        @Override
        public int transferRAM(int block) {
            return t().transfer(block);
        }

        @Override
        public boolean isExist() {
            return t().cardInField();
        }

        @Override
        public void halt() {
            t().halt();
        }
    };
}
