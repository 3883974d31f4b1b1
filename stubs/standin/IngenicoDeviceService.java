// Stand-in for the Ingenico/LANDI device service app (not available here): its UDeviceService over the shared stand-in terminal.
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.beeper.UBeeper;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.device.DeviceInfo;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.icreader.OnInsertListener;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.led.ULed;
import com.usdk.apiservice.aidl.magreader.OnSwipeListener;
import com.usdk.apiservice.aidl.magreader.UMagReader;
import com.usdk.apiservice.aidl.printer.OnPrintListener;
import com.usdk.apiservice.aidl.printer.UPrinter;
import com.usdk.apiservice.aidl.rfreader.ApduResult;
import com.usdk.apiservice.aidl.rfreader.OnPassAndActiveListener;
import com.usdk.apiservice.aidl.rfreader.OnPassListener;
import com.usdk.apiservice.aidl.rfreader.URFReader;
import com.usdk.apiservice.aidl.scanner.OnScanListener;
import com.usdk.apiservice.aidl.scanner.UScanner;
import com.usdk.apiservice.aidl.systemstatistics.StatisticItem;
import com.usdk.apiservice.aidl.systemstatistics.USystemStatistics;

/**
 * Timeouts in seconds (mag search, scanner Bundle "timeout"). Printer status and print error
 * when out of paper: 240. Image bytes are encoded images. Statistic item (7, 3): paper fed, in
 * steps of 0.127 mm; other items are not kept (null). The Bundles of getLed, getICReader and
 * getRFReader pick nothing: the terminal has one set of LEDs and one contactless field.
 */
public class IngenicoDeviceService extends UDeviceService.Stub {
    public static final String ACTION = "com.usdk.apiservice";
    public static final String PACKAGE = "com.usdk.apiservice";
    static final int PAPER_OUT = 240;

    private static Terminal t() {
        return Terminal.get();
    }

    private static Bitmap decode(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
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
    public IBinder getLed(Bundle param) {
        return led;
    }

    @Override
    public IBinder getScanner(int cameraId) {
        String camera = cameraId == 0 ? "front" : "back";
        return new UScanner.Stub() {
            @Override
            public void startScan(Bundle param, OnScanListener l) {
                t().scan(camera, param.getInt("timeout") * 1000L, l::onSuccess, l::onError, l::onTimeout, l::onCancel);
            }
        };
    }

    @Override
    public IBinder getMagReader() {
        return magReader;
    }

    @Override
    public IBinder getICReader(int driverId, Bundle param) {
        return icReader;
    }

    @Override
    public IBinder getRFReader(Bundle param) {
        return rfReader;
    }

    private final UDeviceManager.Stub deviceManager = new UDeviceManager.Stub() {
        @Override
        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo(t().deviceInfo());
        }
    };

    private final USystemStatistics.Stub statistics = new USystemStatistics.Stub() {
        @Override
        public StatisticItem getStatisticItem(int module, int item) {
            // a dot is 0.125 mm, a step 0.127 mm
            return module == 7 && item == 3 ? new StatisticItem(Long.toString(t().printedDots() * 125 / 127)) : null;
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
        public void addBarCode(int align, int codeWidth, int codeHeight, String barCode) {
            t().addBarCode(align, codeWidth, codeHeight, barCode);
        }

        @Override
        public void addQrCode(int align, int imageHeight, int eccLevel, String qrCode) {
            t().addQrCode(align, imageHeight, eccLevel, qrCode);
        }

        @Override
        public void addBmpImage(int offset, int mode, byte[] image) {
            t().addImage("offset " + offset + ", mode " + mode, decode(image));
        }

        @Override
        public void addImage(int align, byte[] imageData) {
            t().addImage("align " + align, decode(imageData));
        }

        @Override
        public void setHzSize(int size) {
            t().setHzSize(size);
        }

        @Override
        public void setHzScale(int scale) {
            t().setHzScale(scale);
        }

        @Override
        public void setAscSize(int size) {
            t().setAscSize(size);
        }

        @Override
        public void setAscScale(int scale) {
            t().setAscScale(scale);
        }

        @Override
        public void setYSpace(int space) {
            t().setYSpace(space);
        }

        @Override
        public void startPrint(OnPrintListener l) {
            t().startPrint(PAPER_OUT, l::onFinish, l::onError);
        }
    };

    private final UBeeper.Stub beeper = new UBeeper.Stub() {
        @Override
        public void startBeep(int milliseconds) {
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
            t().searchMag(timeout * 1000L, l::onSuccess, l::onError, l::onTimeout);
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
        public int readBlock(int block, BytesValue data) {
            byte[] out = new byte[16];
            int r = t().readBlock(block, out);
            if (r == 0) data.setData(out);
            return r;
        }

        @Override
        public int writeBlock(int block, byte[] data) {
            return t().writeBlock(block, data);
        }

        @Override
        public int activate(int cardType, BytesValue data) {
            byte[] out = new byte[16];
            int r = t().activate(cardType, out);
            if (r == 0) data.setData(out);
            return r;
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
