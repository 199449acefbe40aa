// Stand-in for the CPAY device service (com.dralero.smartposservice), test scope: thin binders over standin.Terminal.
package standin.cpay;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.smartpos.aidl.cashbox.AidlCashBox;
import com.dralero.smartpos.aidl.iccard.AidlICCard;
import com.dralero.smartpos.aidl.oled.AidlOled;
import com.dralero.smartpos.aidl.pboc.AidlCheckCardListener;
import com.dralero.smartpos.aidl.pboc.AidlEMVL2;
import com.dralero.smartpos.aidl.pboc.CardInfoData;
import com.dralero.smartpos.aidl.pboc.CardLoadLog;
import com.dralero.smartpos.aidl.pboc.CardTransLog;
import com.dralero.smartpos.aidl.pboc.EmvTransData;
import com.dralero.smartpos.aidl.pboc.PBOCListener;
import com.dralero.smartpos.aidl.pboc.ParcelableTrackData;
import com.dralero.smartpos.aidl.pinpad.AidlPinPad;
import com.dralero.smartpos.aidl.pinpad.MacInfo;
import com.dralero.smartpos.aidl.pinpad.PinInfo;
import com.dralero.smartpos.aidl.pinpad.PinPadInputPinCallback;
import com.dralero.smartpos.aidl.printer.AidlPrinter;
import com.dralero.smartpos.aidl.printer.AidlPrinterStateChangeListener;
import com.dralero.smartpos.aidl.printer.PrintDataObject;
import com.dralero.smartpos.aidl.psam.AidlPsam;
import com.dralero.smartpos.aidl.qrscan.AidlQuickScanZbar;
import com.dralero.smartpos.aidl.qrscan.AidlQuickScanZbarListener;
import com.dralero.smartpos.aidl.rfcard.AidlRFCard;
import com.dralero.smartpos.aidl.serialport.AidlSerialPort;
import com.dralero.smartpos.aidl.sys.AidlDeviceManager;
import com.dralero.smartpos.aidl.sys.AidlSystemSettingService;
import com.dralero.smartpos.aidl.sys.IPackageInstallListener;
import com.dralero.smartpos.aidl.sys.IPackageUnInstallListener;
import com.dralero.smartpos.aidl.sys.TouchListener;
import com.dralero.smartpos.aidl.version.AidlVersionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Terminal;

/**
 * The CPAY device service as the cpay adapter sees it: {@link #create} gives the root
 * AidlDeviceManager, whose getDevice answers the ids the adapter asks for (others: null). Each
 * binder only translates CPAY codes and data classes to {@link Terminal} calls. Callbacks: the
 * printer's synchronously (the adapter calls from its worker threads), the card check, PIN entry
 * and scan from the Terminal's own thread, the EMV steps on the thread of the call that caused
 * them. A RemoteException thrown by a callback is dropped, as a dead client's would be.
 */
public final class CpayDeviceService {

    /** Printer state codes the cpay adapter knows: 0 ok, 0x1008 out of paper. */
    static final int PRINTER_OK = 0;
    static final int PRINTER_NO_PAPER = 0x1008;

    private CpayDeviceService() {
    }

    /** The root binder of a CPAY service over terminal. */
    public static IBinder create(Terminal terminal) { return new Manager(terminal); }

    static final class Manager extends AidlDeviceManager.Stub {
        private final Map<Integer, IBinder> devices = new HashMap<>();

        Manager(Terminal t) {
            devices.put(8195, new Printer(t));
            devices.put(8196, new IcCard(t.icReader()));
            devices.put(8197, new PinPad(t));
            devices.put(8198, new PinPad(t));
            devices.put(8199, new RfCard(t.rfReader()));
            devices.put(8200, new SerialPort(t));
            devices.put(8203, new SystemSettings(t));
            devices.put(8204, new CashBox(t));
            devices.put(8208, new Psam(t.psamReader(1)));
            devices.put(8209, new Psam(t.psamReader(2)));
            devices.put(8210, new Psam(t.psamReader(3)));
            devices.put(8211, new Oled(t));
            devices.put(8213, new Emv(t));
            devices.put(8222, new Version(t));
            devices.put(8230, new Scanner(t));
        }

        @Override
        public IBinder getDevice(int deviceId) { return devices.get(deviceId); }
    }

    // ------------------------------------------------------------------ printer (8195)

    static final class Printer extends AidlPrinter.Stub {
        private final Terminal t;

        Printer(Terminal t) {
            this.t = t;
        }

        @Override
        public int getPrinterState() { return t.hasPaper() ? PRINTER_OK : PRINTER_NO_PAPER; }

        @Override
        public void printText(List<PrintDataObject> data, AidlPrinterStateChangeListener listener) {
            List<Terminal.Printed> items = new ArrayList<>();
            for (PrintDataObject o : data) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("align", o.getAlign());
                a.put("fontSize", o.getFontSize());
                a.put("littleSize", o.isLittleSize());
                a.put("spacing", o.getSpacing());
                a.put("bold", o.isBold());
                a.put("underline", o.isUnderline());
                a.put("wordWrap", o.isWordWrap());
                a.put("lineHeight", o.getLineHeight());
                a.put("letterSpacing", o.getLetterSpacing());
                a.put("marginLeft", o.getMarginLeft());
                items.add(new Terminal.Printed("text", o.getText(), null, a));
            }
            done(listener, items);
        }

        @Override
        public void printBarCode(String barcode, AidlPrinterStateChangeListener listener) {
            done(listener, barcode(barcode, new LinkedHashMap<String, Object>()));
        }

        @Override
        public void printBarCodeFast(String barcode, int align, AidlPrinterStateChangeListener listener) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("align", align);
            done(listener, barcode(barcode, a));
        }

        @Override
        public void printBarCodeExtend(String barcode, int type, int width, int height, int align,
                                       AidlPrinterStateChangeListener listener) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("type", type);
            a.put("width", width);
            a.put("height", height);
            a.put("align", align);
            done(listener, barcode(barcode, a));
        }

        @Override
        public void printBmp(int offset, int width, int height, Bitmap bitmap,
                             AidlPrinterStateChangeListener listener) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("offset", offset);
            a.put("width", width);
            a.put("height", height);
            done(listener, Arrays.asList(new Terminal.Printed("bitmap", null, bitmap, a)));
        }

        @Override
        public int printBmpFastSync(Bitmap bitmap, int align) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("align", align);
            return t.print(Arrays.asList(new Terminal.Printed("bitmap", null, bitmap, a))) ? PRINTER_OK
                    : PRINTER_NO_PAPER;
        }

        @Override
        public void setPrinterGray(int gray) { t.setPrintGray(gray); }

        private static List<Terminal.Printed> barcode(String content, Map<String, Object> a) {
            return Arrays.asList(new Terminal.Printed("barcode", content, null, a));
        }

        private void done(AidlPrinterStateChangeListener listener, List<Terminal.Printed> items) {
            boolean printed = t.print(items);
            if (listener != null) {
                Terminal.quietly(() -> {
                    if (printed) {
                        listener.onPrintFinish();
                    } else {
                        listener.onPrintOutOfPaper();
                    }
                });
            }
        }
    }

    // ------------------------------------------------------------------ IC (8196), RF (8199), PSAM (8208-8210)

    static final class IcCard extends AidlICCard.Stub {
        private final Terminal.Reader r;

        IcCard(Terminal.Reader r) {
            this.r = r;
        }

        @Override
        public void open() { r.open(); }

        @Override
        public void close() { r.close(); }

        @Override
        public void halt() { r.halt(); }

        @Override
        public byte[] reset() { return r.reset(); }

        /** 1: a card is in the slot, 0: none. */
        @Override
        public byte status() { return (byte) (r.present() ? 1 : 0); }

        @Override
        public byte[] send(byte[] apdu) { return r.send(apdu); }
    }

    static final class RfCard extends AidlRFCard.Stub {
        private final Terminal.Reader r;

        RfCard(Terminal.Reader r) {
            this.r = r;
        }

        @Override
        public void open() { r.open(); }

        @Override
        public void close() { r.close(); }

        @Override
        public void halt() { r.halt(); }

        @Override
        public byte[] reset() { return r.reset(); }

        @Override
        public byte status() { return (byte) (r.present() ? 1 : 0); }

        @Override
        public byte[] send(byte[] apdu) { return r.send(apdu); }

        /** 0x01 ISO14443-A, 0x02 ISO14443-B, 0x04 ISO15693, 0x08 ICODE1, 0x10 MIFARE1; 0 without a card. */
        @Override
        public int readCardType() {
            Terminal.Card c = r.card();
            return c == null ? 0 : 1 << c.rfType().ordinal();
        }
    }

    static final class Psam extends AidlPsam.Stub {
        private final Terminal.Reader r;

        Psam(Terminal.Reader r) {
            this.r = r;
        }

        @Override
        public void open() { r.open(); }

        @Override
        public byte[] sendApdu(byte[] apdu) { return r.send(apdu); }

        @Override
        public byte[] reset() { return r.reset(); }

        @Override
        public boolean setETU(byte etu) { return r.setEtu(etu & 0xFF); }

        @Override
        public boolean close() {
            r.close();
            return true;
        }
    }

    // ------------------------------------------------------------------ PIN pads (8197 internal, 8198 external)

    /** Both pads use the terminal's one key store. */
    static final class PinPad extends AidlPinPad.Stub {
        private final Terminal t;

        PinPad(Terminal t) {
            this.t = t;
        }

        @Override
        public String getPinPadSn(int key) { return t.pinPadSn(); }

        @Override
        public String getPinPadSnFromProject(int type, int sn) { return t.pinPadSn(); }

        /** Clear TMK, key || optional 4-byte check value. */
        @Override
        public boolean disperseMkey(byte[] keyAndCheck, byte tmkIndex) {
            byte[][] k = Terminal.splitKey(keyAndCheck, 8);
            return t.loadMasterKey(tmkIndex & 0xFF, k[0], k[1]);
        }

        /** Clear SM4 TMK (the part 1..3 is taken as the same key each time). */
        @Override
        public boolean disperseSM4Mkey(int part, byte[] keyAndCheck, byte tmkIndex) {
            byte[][] k = Terminal.splitKey(keyAndCheck, 16);
            return t.loadSm4MasterKey(tmkIndex & 0xFF, k[0], k[1]);
        }

        @Override
        public boolean downTMK(byte[] tmk, byte[] checkValue, byte tmkIndex) {
            return t.loadMasterKey(tmkIndex & 0xFF, tmk, checkValue);
        }

        @Override
        public boolean downloadKekEncryptedMKey(byte tekIndex, byte tmkIndex, byte[] tmkCipher, byte[] checkValue,
                                                int checkValueLen) {
            byte[] check = checkValue == null || checkValueLen <= 0 ? null
                    : Arrays.copyOf(checkValue, Math.min(checkValueLen, checkValue.length));
            return t.loadMasterKeyUnderTek(tekIndex & 0xFF, tmkIndex & 0xFF, tmkCipher, check);
        }

        @Override
        public boolean downTek(byte tekIndex, byte[] tekCipher, byte[] checkValue) {
            return t.loadTek(tekIndex & 0xFF, tekCipher, checkValue);
        }

        @Override
        public boolean downKEY(byte[] kek) { return t.loadKek(kek); }

        /** keyType: 0 PIK, 1 TDK, 2 MAK, 3 SM4 PIK, 4 SM4 TDK, 5 SM4 MAK; key || optional 4-byte check. */
        @Override
        public boolean disperseWkey(byte keyType, byte[] keyAndCheck, byte tmkIndex, byte wkIndex) {
            if (keyType < 0 || keyType > 5) {
                return false;
            }
            Terminal.KeyUse use = new Terminal.KeyUse[] {Terminal.KeyUse.PIK, Terminal.KeyUse.TDK,
                    Terminal.KeyUse.MAK}[keyType % 3];
            boolean sm4 = keyType >= 3;
            byte[][] k = Terminal.splitKey(keyAndCheck, sm4 ? 16 : 8);
            return t.loadWorkKey(use, sm4, tmkIndex & 0xFF, wkIndex & 0xFF, k[0], k[1]);
        }

        /**
         * macType: 0 X9.9 (CBC), 2 UnionPay ECB, 3 X9.19, 6 XOR then encrypt, 8 SM4 CBC, 0x0B SM4
         * UnionPay ECB; others unsupported (null). model 0 (or an SM4 type) uses the SM4 MAK. The
         * MAC block is hex; the random is not used.
         */
        @Override
        public byte[] getMac(MacInfo info) {
            Terminal.MacAlgorithm alg;
            switch (info.getMacType()) {
                case 0:
                case 8:
                    alg = Terminal.MacAlgorithm.CBC;
                    break;
                case 2:
                case 0x0B:
                    alg = Terminal.MacAlgorithm.CUP_ECB;
                    break;
                case 3:
                    alg = Terminal.MacAlgorithm.X919;
                    break;
                case 6:
                    alg = Terminal.MacAlgorithm.XOR_ENCRYPT;
                    break;
                default:
                    return null;
            }
            boolean sm4 = info.getModel() == 0 || info.getMacType() == 8 || info.getMacType() == 0x0B;
            try {
                return t.mac(alg, sm4, info.getKeyIndex() & 0xFF, Terminal.bytes(info.getMacBlock()));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        @Override
        public byte[] getRandom() { return t.random(8); }

        /** mode 0: ECB, 1: CBC from the random, (byte) 0x80: SM4 (CBC when a random is given). */
        @Override
        public byte[] enCryptData(byte mode, byte tdkIndex, byte[] random, byte[] data) {
            boolean sm4 = mode == (byte) 0x80;
            byte[] iv = mode == 1 || sm4 ? random : null;
            return t.encryptData(tdkIndex & 0xFF, sm4, iv, data);
        }

        @Override
        public void stopGetPin() { t.cancelPinEntry(); }

        @Override
        public boolean display(String line1, String line2) {
            t.showPinPad(line1, line2);
            return true;
        }

        /** timeout in milliseconds. */
        @Override
        public void getPinWithTime(PinInfo pinInfo, PinPadInputPinCallback callback, int timeout) {
            startPin(pinInfo, callback, timeout);
        }

        @Override
        public void getPin(PinInfo pinInfo, PinPadInputPinCallback callback) { startPin(pinInfo, callback, 0); }

        @Override
        public void confirmGetPin() { t.confirmPinEntry(); }

        @Override
        public boolean open(int baudRate) {
            t.setPinPadOpen(true, baudRate);
            return true;
        }

        @Override
        public boolean close() {
            t.setPinPadOpen(false, 0);
            return true;
        }

        @Override
        public byte[] getHardWareSN() {
            String sn = t.hardwareSn();
            return sn == null ? null : sn.getBytes();
        }

        /** X9.9 MAC with the MAK at index 0 over the ASCII of clearAccount + panSn. */
        @Override
        public byte[] getMacForSNK(String clearAccount, String panSn) {
            if (clearAccount == null || panSn == null) {
                return null;
            }
            return t.mac(Terminal.MacAlgorithm.CBC, false, 0, (clearAccount + panSn).getBytes());
        }

        private void startPin(PinInfo info, final PinPadInputPinCallback cb, int timeoutMs) {
            t.startPinEntry(info.getPikIndex() & 0xFF, info.getwMode() == 1, info.getPanBlock(), info.getMinLen(),
                    info.getMaxLen(), timeoutMs, new Terminal.PinEntryListener() {
                        @Override
                        public void onKey(int length) {
                            Terminal.quietly(() -> cb.onReadingPin(length, "*"));
                        }

                        @Override
                        public void onSuccess(byte[] pinBlock) {
                            Terminal.quietly(() -> cb.onReadPinSuccess(pinBlock));
                        }

                        @Override
                        public void onCancel() {
                            Terminal.quietly(() -> cb.onReadPinCancel());
                        }

                        @Override
                        public void onTimeout() {
                            Terminal.quietly(() -> cb.onReadPinTimeout());
                        }

                        @Override
                        public void onError(int code, String message) {
                            Terminal.quietly(() -> cb.onError(code, message));
                        }
                    });
        }
    }

    // ------------------------------------------------------------------ serial port (8200)

    static final class SerialPort extends AidlSerialPort.Stub {
        private final Terminal t;

        SerialPort(Terminal t) {
            this.t = t;
        }

        @Override
        public void open(int baudRate) { t.serialOpen(baudRate); }

        @Override
        public void close() { t.serialClose(); }

        @Override
        public void sendData(byte[] data) { t.serialSend(data); }

        /** What has arrived, waiting up to timeoutMs; null when nothing came. */
        @Override
        public byte[] receiveData(int timeoutMs) { return t.serialReceive(timeoutMs); }
    }

    // ------------------------------------------------------------------ system settings (8203), cash box (8204)

    static final class SystemSettings extends AidlSystemSettingService.Stub {
        private final Terminal t;
        private TouchListener touchListener;

        SystemSettings(Terminal t) {
            this.t = t;
        }

        /** True when the key cmd is pressed within delayTime ms. */
        @Override
        public boolean CheckCustomKey(String cmd, int delayTime) { return t.checkKey(cmd, delayTime); }

        @Override
        public void installApkBack(String apkPath, IPackageInstallListener listener) throws RemoteException {
            t.install(apkPath);
            if (listener != null) {
                listener.onInstallFinished();
            }
        }

        @Override
        public void uninstallApkBack(String packageName, IPackageUnInstallListener listener) throws RemoteException {
            t.uninstall(packageName);
            if (listener != null) {
                listener.onRemoveFinished();
            }
        }

        @Override
        public void powerReboot() { t.reboot(); }

        /** month 1..12. */
        @Override
        public boolean setSystemTime(int sec, int min, int hour, int day, int month, int year) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, day, hour, min, sec);
            t.setTime(c.getTimeInMillis());
            return true;
        }

        @Override
        public void openHID() { t.setHid(true); }

        @Override
        public void closeHID() { t.setHid(false); }

        @Override
        public void openWifi() { t.setWifi(true); }

        @Override
        public void closeWifi() { t.setWifi(false); }

        @Override
        public boolean mount() {
            t.setUsbMounted(true);
            return true;
        }

        @Override
        public boolean umount() {
            t.setUsbMounted(false);
            return true;
        }

        @Override
        public String readSerialNum() { return t.serialNumber(); }

        @Override
        public String getPsamNo() { return t.psamNo(); }

        @Override
        public String getLocalIpAddress() { return t.ipAddress(); }

        @Override
        public synchronized void registerTouchListener(final TouchListener listener) {
            touchListener = listener;
            t.setTouchSink(listener == null ? null : new Terminal.TouchSink() {
                @Override
                public void onTouch(int x) { Terminal.quietly(() -> listener.onTouch(x)); }
            });
        }

        @Override
        public synchronized void unregisterTouchListener(TouchListener listener) {
            if (listener != null && listener == touchListener) {
                touchListener = null;
                t.setTouchSink(null);
            }
        }

        /** The log text stored for readType (the marker is not used). */
        @Override
        public String readStorageLog(int readType, String marker) { return t.storageLog(readType); }

        @Override
        public void setLed(byte color, int secIn, int secOut) { t.setLed(color, secIn, secOut); }
    }

    static final class CashBox extends AidlCashBox.Stub {
        private final Terminal t;

        CashBox(Terminal t) {
            this.t = t;
        }

        @Override
        public boolean popCashBox() { return t.popCashBox(); }
    }

    // ------------------------------------------------------------------ OLED (8211), versions (8222)

    static final class Oled extends AidlOled.Stub {
        private final Terminal t;

        Oled(Terminal t) {
            this.t = t;
        }

        @Override
        public boolean show(String line1, String line2) {
            t.showOled(line1, line2);
            return true;
        }

        @Override
        public boolean clear() {
            t.showOled();
            return true;
        }
    }

    /** Version parts: "sys", "mid", "m3", "k21", "emv", "base". */
    static final class Version extends AidlVersionHelper.Stub {
        private final Terminal t;

        Version(Terminal t) {
            this.t = t;
        }

        @Override
        public String readSysVer() { return t.version("sys"); }

        @Override
        public String readMidVer() { return t.version("mid"); }

        @Override
        public String readM3Ver() { return t.version("m3"); }

        @Override
        public String readK21Ver() { return t.version("k21"); }

        @Override
        public String readEmvVer() { return t.version("emv"); }

        @Override
        public String readBasePlatformVer() { return t.version("base"); }
    }

    // ------------------------------------------------------------------ scanner (8230)

    static final class Scanner extends AidlQuickScanZbar.Stub {
        private final Terminal t;

        Scanner(Terminal t) {
            this.t = t;
        }

        @Override
        public void init(String key) { t.initScanner(key); }

        /** cameraId 0 rear, 1 front; timeout in ms. */
        @Override
        public void startScan(int cameraId, int timeoutMs, final AidlQuickScanZbarListener listener) {
            t.startScan(cameraId, timeoutMs, new Terminal.ScanListener() {
                @Override
                public void onSuccess(String content) { Terminal.quietly(() -> listener.onSuccess(content)); }

                @Override
                public void onError(int code) { Terminal.quietly(() -> listener.onError(code)); }

                @Override
                public void onTimeout() { Terminal.quietly(() -> listener.onTimeout()); }
            });
        }

        @Override
        public void stopScan() { t.stopScan(); }
    }

    // ------------------------------------------------------------------ EMV / card reader (8213)

    static final class Emv extends AidlEMVL2.Stub {
        private final Terminal t;

        Emv(Terminal t) {
            this.t = t;
        }

        @Override
        public void checkCard(boolean supportMag, boolean supportIC, boolean supportRF, int timeout,
                              final AidlCheckCardListener l) {
            t.startCardCheck(supportMag, supportIC, supportRF, timeout, new Terminal.CardCheckListener() {
                @Override
                public void onMagCard(Terminal.MagCard c) {
                    Terminal.quietly(() -> l.onFindMagCard(new ParcelableTrackData(c.pan(), track(c.track1),
                            track(c.track2), track(c.track3), c.expiry(), c.serviceCode(), null)));
                }

                @Override
                public void onSwipeFail() { Terminal.quietly(() -> l.onSwipeCardFail()); }

                @Override
                public void onIcCard() { Terminal.quietly(() -> l.onFindICCard()); }

                @Override
                public void onRfCard() { Terminal.quietly(() -> l.onFindRFCard()); }

                @Override
                public void onTimeout() { Terminal.quietly(() -> l.onTimeout()); }

                @Override
                public void onCanceled() { Terminal.quietly(() -> l.onCanceled()); }

                @Override
                public void onError(int code) { Terminal.quietly(() -> l.onError(code)); }
            });
        }

        @Override
        public void cancelCheckCard() { t.cancelCardCheck(); }

        /** optFlag 1 update, 2 delete, 3 clear. */
        @Override
        public boolean updateAID(int optFlag, String aid) {
            Terminal.ParamOp op = op(optFlag);
            return op != null && t.updateAid(op, aid);
        }

        @Override
        public boolean updateCAPK(int optFlag, String capk) {
            Terminal.ParamOp op = op(optFlag);
            return op != null && t.updateCapk(op, capk);
        }

        @Override
        public boolean importAmount(String amount) { return t.emvImportAmount(amount); }

        @Override
        public boolean importAidSelectRes(int index) { return t.emvImportAidSelect(index); }

        @Override
        public boolean importPin(String pin) { return t.emvImportPin(pin); }

        @Override
        public boolean importConfirmCardInfoRes(boolean confirm) { return t.emvImportCardConfirm(confirm); }

        /** The stand-in kernel never asks for an e-cash tip confirmation, so no answer is awaited. */
        @Override
        public boolean importECashTipConfirmRes(boolean confirm) { return false; }

        /** Nor for a message confirmation. */
        @Override
        public boolean importMsgConfirmRes(boolean confirm) { return false; }

        /** Nor for cardholder identity authentication. */
        @Override
        public boolean importUserAuthRes(boolean confirm) { return false; }

        @Override
        public void importOnlineResp(boolean onlineSuccess, String respCode, String icc55) {
            t.emvImportOnline(onlineSuccess, respCode, icc55);
        }

        /** Copies the TLV of the asked tags into outBuf (as much as fits); returns the length copied. */
        @Override
        public int readKernelData(byte[] tags, byte[] outBuf) {
            byte[] data = t.kernelData(tags);
            int n = Math.min(data.length, outBuf.length);
            System.arraycopy(data, 0, outBuf, 0, n);
            return n;
        }

        @Override
        public boolean clearKernelICTransLog() { return t.clearEmvLog(); }

        /**
         * transtype 0x21 balance, 0x22 transaction log, 0x23 load log, others a transaction; slot 1
         * contactless; amount position 2 after the card number. Results 1 approved, 2 declined,
         * 3 terminated, 4 fallback, 5 other interface, 6 other; PIN type 3 online.
         */
        @Override
        public void processPBOC(EmvTransData data, final PBOCListener l) {
            Terminal.EmvStart s = new Terminal.EmvStart();
            switch (data.getTranstype()) {
                case 0x21:
                    s.kind = Terminal.EmvKind.BALANCE;
                    break;
                case 0x22:
                    s.kind = Terminal.EmvKind.TRANS_LOG;
                    break;
                case 0x23:
                    s.kind = Terminal.EmvKind.LOAD_LOG;
                    break;
                default:
                    s.kind = Terminal.EmvKind.TRANSACTION;
                    break;
            }
            s.contactless = data.getSlotType() == 1;
            s.forceOnline = data.isForceOnline();
            s.amountAfterCardNo = data.getRequestAmtPosition() == 2;
            s.simpleFlow = data.isTransTypeSimpleFlow();
            t.startEmv(s, new Terminal.EmvListener() {
                @Override
                public void requestAmount() { Terminal.quietly(() -> l.requestImportAmount(0)); }

                @Override
                public void requestAidSelect(int times, String[] aids) {
                    Terminal.quietly(() -> l.requestAidSelect(times, aids));
                }

                @Override
                public void confirmCardInfo(String pan) { Terminal.quietly(() -> l.onConfirmCardInfo(new CardInfoData(pan))); }

                @Override
                public void requestPin(boolean online, boolean lastTry, String amount) {
                    Terminal.quietly(() -> l.requestImportPin(online ? 3 : 1, lastTry, amount));
                }

                @Override
                public void requestOnline() { Terminal.quietly(() -> l.onRequestOnline()); }

                @Override
                public void balance(String currency, String balance) {
                    Terminal.quietly(() -> l.onReadCardOffLineBalance(currency, balance, null, null));
                }

                @Override
                public void transLogs(List<Terminal.TransLog> logs) {
                    CardTransLog[] out = new CardTransLog[logs.size()];
                    for (int i = 0; i < out.length; i++) {
                        Terminal.TransLog g = logs.get(i);
                        out[i] = new CardTransLog(g.amount, g.date, g.time, g.merchant, g.type);
                    }
                    Terminal.quietly(() -> l.onReadCardTransLog(out));
                }

                @Override
                public void loadLogs(String currency, String balance, List<Terminal.LoadLog> logs) {
                    CardLoadLog[] out = new CardLoadLog[logs.size()];
                    for (int i = 0; i < out.length; i++) {
                        Terminal.LoadLog g = logs.get(i);
                        out[i] = new CardLoadLog(g.balanceBefore, g.balanceAfter, g.date, g.time);
                    }
                    Terminal.quietly(() -> l.onReadCardLoadLog(currency, balance, out));
                }

                @Override
                public void result(Terminal.EmvResult result) {
                    Terminal.quietly(() -> l.onTransResult((byte) (result.ordinal() + 1)));
                }

                @Override
                public void error(int code) { Terminal.quietly(() -> l.onError(code)); }
            });
        }

        @Override
        public void endPBOC() { t.endEmv(); }

        @Override
        public void abortPBOC() { t.abortEmv(); }

        private static Terminal.ParamOp op(int optFlag) {
            return optFlag >= 1 && optFlag <= 3 ? Terminal.ParamOp.values()[optFlag - 1] : null;
        }

        /** A track's bytes (empty when absent). */
        private static byte[] track(String track) { return track == null ? new byte[0] : track.getBytes(); }
    }
}
