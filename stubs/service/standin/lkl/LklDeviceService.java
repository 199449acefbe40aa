// Stand-in for the LKL device service (com.dralero.lklposp), test scope: thin binders over standin.Terminal.
package standin.lkl;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.emv.AidlCheckCardListener;
import com.lkl.cloudpos.aidl.emv.AidlEMVL2;
import com.lkl.cloudpos.aidl.emv.CardLoadLog;
import com.lkl.cloudpos.aidl.emv.CardTransLog;
import com.lkl.cloudpos.aidl.emv.EmvTransData;
import com.lkl.cloudpos.aidl.emv.PBOCListener;
import com.lkl.cloudpos.aidl.emv.TrackData;
import com.lkl.cloudpos.aidl.iccard.AidlICCard;
import com.lkl.cloudpos.aidl.pinpad.AidlPinpad;
import com.lkl.cloudpos.aidl.pinpad.GetPinListener;
import com.lkl.cloudpos.aidl.pinpad.PinParam;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.lkl.cloudpos.aidl.psam.AidlPsam;
import com.lkl.cloudpos.aidl.rfcard.AidlRFCard;
import com.lkl.cloudpos.aidl.serialport.AidlSerialPort;
import com.lkl.cloudpos.aidl.system.AidlPackageObserver;
import com.lkl.cloudpos.aidl.system.AidlSystem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Terminal;

/**
 * The LKL device service as the lkl adapter sees it: {@link #create} gives the root
 * AidlDeviceService, whose getters hand out each device over one {@link Terminal}. Each binder only
 * translates LKL codes and data classes to Terminal calls. Callbacks: the printer's synchronously,
 * the card check and PIN entry from the Terminal's own thread, the EMV steps on the thread of the
 * call that caused them. A RemoteException thrown by a callback is dropped, as a dead client's
 * would be.
 */
public final class LklDeviceService {

    /** Printer state codes: 0 ok, 1 out of paper. */
    static final int PRINTER_OK = 0;
    static final int PRINTER_NO_PAPER = 1;

    private LklDeviceService() {
    }

    /** The root binder of an LKL service over terminal. */
    public static IBinder create(Terminal terminal) {
        return new Service(terminal);
    }

    static final class Service extends AidlDeviceService.Stub {
        private final Emv emv;
        private final IcCard icCard;
        private final RfCard rfCard;
        private final Psam[] psams;
        private final PinPad pinPad;
        private final Printer printer;
        private final SerialPort serialPort;
        private final SystemService system;

        Service(Terminal t) {
            emv = new Emv(t);
            icCard = new IcCard(t.icReader());
            rfCard = new RfCard(t.rfReader());
            psams = new Psam[] {new Psam(t.psamReader(1)), new Psam(t.psamReader(2)), new Psam(t.psamReader(3))};
            pinPad = new PinPad(t);
            printer = new Printer(t);
            serialPort = new SerialPort(t);
            system = new SystemService(t);
        }

        @Override
        public IBinder getEMVL2() {
            return emv;
        }

        @Override
        public IBinder getInsertCardReader() {
            return icCard;
        }

        @Override
        public IBinder getRFIDReader() {
            return rfCard;
        }

        /** slot 0..2 (PSAM1..3); others: null. */
        @Override
        public IBinder getPSAMReader(int slot) {
            return slot >= 0 && slot < psams.length ? psams[slot] : null;
        }

        /** type 0 internal, 1 external: both use the terminal's one key store. */
        @Override
        public IBinder getPinpad(int type) {
            return type == 0 || type == 1 ? pinPad : null;
        }

        @Override
        public IBinder getPrinter() {
            return printer;
        }

        @Override
        public IBinder getSerialPort() {
            return serialPort;
        }

        @Override
        public IBinder getSystemService() {
            return system;
        }
    }

    // ------------------------------------------------------------------ printer

    static final class Printer extends AidlPrinter.Stub {
        private final Terminal t;

        Printer(Terminal t) {
            this.t = t;
        }

        @Override
        public int getPrinterState() {
            return t.hasPaper() ? PRINTER_OK : PRINTER_NO_PAPER;
        }

        @Override
        public void printText(List<PrintItemObj> items, AidlPrinterListener listener) {
            List<Terminal.Printed> out = new ArrayList<>();
            for (PrintItemObj o : items) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("align", o.getAlign());
                a.put("fontSize", o.getFontSize());
                a.put("bold", o.isBold());
                a.put("underline", o.isUnderline());
                a.put("wordWrap", o.isWordWrap());
                a.put("lineHeight", o.getLineHeight());
                a.put("letterSpacing", o.getLetterSpacing());
                a.put("marginLeft", o.getMarginLeft());
                out.add(new Terminal.Printed("text", o.getText(), null, a));
            }
            done(listener, out);
        }

        /** type 0x41..0x49 (UPC-A .. CODE128). */
        @Override
        public void printBarCode(String barcode, int type, int align, AidlPrinterListener listener) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("type", type);
            a.put("align", align);
            done(listener, Arrays.asList(new Terminal.Printed("barcode", barcode, null, a)));
        }

        @Override
        public void printBarCodeExtend(String barcode, int type, int width, int height, int align,
                                       AidlPrinterListener listener) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("type", type);
            a.put("width", width);
            a.put("height", height);
            a.put("align", align);
            done(listener, Arrays.asList(new Terminal.Printed("barcode", barcode, null, a)));
        }

        @Override
        public void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterListener listener) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("offset", offset);
            a.put("width", width);
            a.put("height", height);
            done(listener, Arrays.asList(new Terminal.Printed("bitmap", null, bitmap, a)));
        }

        @Override
        public void setPrinterGray(int gray) {
            t.setPrintGray(gray);
        }

        private void done(AidlPrinterListener listener, List<Terminal.Printed> items) {
            boolean printed = t.print(items);
            Terminal.quietly(() -> {
                if (listener == null) {
                    return;
                }
                if (printed) {
                    listener.onPrintFinish();
                } else {
                    listener.onPrintOutOfPaper();
                }
            });
        }
    }

    // ------------------------------------------------------------------ IC, RF, PSAM

    static final class IcCard extends AidlICCard.Stub {
        private final Terminal.Reader r;

        IcCard(Terminal.Reader r) {
            this.r = r;
        }

        @Override
        public void open() {
            r.open();
        }

        @Override
        public void close() {
            r.close();
        }

        @Override
        public void halt() {
            r.halt();
        }

        @Override
        public byte[] reset() {
            return r.reset();
        }

        /** 1: a card is in the slot, 0: none. */
        @Override
        public byte status() {
            return (byte) (r.present() ? 1 : 0);
        }

        @Override
        public byte[] send(byte[] apdu) {
            return r.send(apdu);
        }
    }

    static final class RfCard extends AidlRFCard.Stub {
        private final Terminal.Reader r;

        RfCard(Terminal.Reader r) {
            this.r = r;
        }

        @Override
        public void open() {
            r.open();
        }

        @Override
        public void close() {
            r.close();
        }

        @Override
        public void halt() {
            r.halt();
        }

        @Override
        public byte[] reset() {
            return r.reset();
        }

        @Override
        public byte status() {
            return (byte) (r.present() ? 1 : 0);
        }

        @Override
        public byte[] send(byte[] apdu) {
            return r.send(apdu);
        }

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
        public void open() {
            r.open();
        }

        @Override
        public byte[] reset() {
            return r.reset();
        }

        @Override
        public byte[] sendApdu(byte[] apdu) {
            return r.send(apdu);
        }

        @Override
        public boolean setETU(byte etu) {
            return r.setEtu(etu & 0xFF);
        }

        @Override
        public boolean close() {
            r.close();
            return true;
        }
    }

    // ------------------------------------------------------------------ PIN pad

    static final class PinPad extends AidlPinpad.Stub {
        private final Terminal t;

        PinPad(Terminal t) {
            this.t = t;
        }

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
        public boolean loadMainKey(int tmkIndex, byte[] key, byte[] checkValue) {
            return t.loadMasterKey(tmkIndex, key, checkValue);
        }

        @Override
        public boolean loadEncryptedMainKey(int tekIndex, int tmkIndex, byte[] keyCipher, byte[] checkValue) {
            return t.loadMasterKeyUnderTek(tekIndex, tmkIndex, keyCipher, checkValue);
        }

        @Override
        public boolean loadKEK(byte[] kek) {
            return t.loadKek(kek);
        }

        @Override
        public boolean loadTEK(int tekIndex, byte[] tekCipher, byte[] checkValue) {
            return t.loadTek(tekIndex, tekCipher, checkValue);
        }

        /** keyType: 1 PIK, 2 TDK, 3 MAK (DES/3DES only). */
        @Override
        public boolean loadWorkKey(int keyType, int tmkIndex, int workKeyIndex, byte[] keyCipher, byte[] checkValue) {
            if (keyType < 1 || keyType > 3) {
                return false;
            }
            Terminal.KeyUse use = new Terminal.KeyUse[] {Terminal.KeyUse.PIK, Terminal.KeyUse.TDK,
                    Terminal.KeyUse.MAK}[keyType - 1];
            return t.loadWorkKey(use, false, tmkIndex, workKeyIndex, keyCipher, checkValue);
        }

        /** macType: 0 X9.9 (CBC), 1 UnionPay ECB; others unsupported (null). */
        @Override
        public byte[] getMac(int makIndex, int macType, byte[] data) {
            if (macType != 0 && macType != 1) {
                return null;
            }
            return t.mac(macType == 0 ? Terminal.MacAlgorithm.CBC : Terminal.MacAlgorithm.CUP_ECB, false, makIndex, data);
        }

        @Override
        public byte[] getRandom() {
            return t.random(8);
        }

        /** mode 0: ECB, 1: CBC from the random. */
        @Override
        public byte[] encryptData(int tdkIndex, int mode, byte[] random, byte[] data) {
            return t.encryptData(tdkIndex, false, mode == 1 ? random : null, data);
        }

        /** timeout in milliseconds (&lt;= 0: no limit). */
        @Override
        public void getPin(PinParam p, final GetPinListener cb) {
            t.startPinEntry(p.getPikIndex(), false, p.getPan(), p.getMinLen(), p.getMaxLen(), p.getTimeout(),
                    new Terminal.PinEntryListener() {
                        @Override
                        public void onKey(int length) {
                            Terminal.quietly(() -> cb.onInputKey(length));
                        }

                        @Override
                        public void onSuccess(byte[] pinBlock) {
                            Terminal.quietly(() -> cb.onConfirm(pinBlock));
                        }

                        @Override
                        public void onCancel() {
                            Terminal.quietly(() -> cb.onCancel());
                        }

                        @Override
                        public void onTimeout() {
                            Terminal.quietly(() -> cb.onTimeout());
                        }

                        @Override
                        public void onError(int code, String message) {
                            Terminal.quietly(() -> cb.onError(code, message));
                        }
                    });
        }

        @Override
        public void confirmGetPin() {
            t.confirmPinEntry();
        }

        @Override
        public void stopGetPin() {
            t.cancelPinEntry();
        }

        @Override
        public boolean display(String line1, String line2) {
            t.showPinPad(line1, line2);
            return true;
        }

        @Override
        public String getSn() {
            return t.pinPadSn();
        }
    }

    // ------------------------------------------------------------------ serial port

    static final class SerialPort extends AidlSerialPort.Stub {
        private final Terminal t;

        SerialPort(Terminal t) {
            this.t = t;
        }

        @Override
        public void open(int baudRate) {
            t.serialOpen(baudRate);
        }

        @Override
        public void close() {
            t.serialClose();
        }

        @Override
        public void sendData(byte[] data) {
            t.serialSend(data);
        }

        /** What has arrived, waiting up to timeoutMs; null when nothing came. */
        @Override
        public byte[] receiveData(int timeoutMs) {
            return t.serialReceive(timeoutMs);
        }
    }

    // ------------------------------------------------------------------ system

    /** Version parts: "sys", "emv". */
    static final class SystemService extends AidlSystem.Stub {
        private final Terminal t;

        SystemService(Terminal t) {
            this.t = t;
        }

        @Override
        public String getSerialNo() {
            return t.serialNumber();
        }

        @Override
        public void installApp(String apkPath, AidlPackageObserver observer) throws RemoteException {
            t.install(apkPath);
            if (observer != null) {
                observer.onFinished();
            }
        }

        @Override
        public void uninstallApp(String packageName, AidlPackageObserver observer) throws RemoteException {
            t.uninstall(packageName);
            if (observer != null) {
                observer.onFinished();
            }
        }

        @Override
        public void reboot() {
            t.reboot();
        }

        @Override
        public boolean setSystemTime(String yyyyMMddHHmmss) {
            try {
                t.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss).getTime());
                return true;
            } catch (ParseException | NullPointerException e) {
                return false;
            }
        }

        @Override
        public String getSystemVersion() {
            return t.version("sys");
        }

        @Override
        public String getEmvVersion() {
            return t.version("emv");
        }
    }

    // ------------------------------------------------------------------ EMV / card reader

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
                    Terminal.quietly(() -> {
                        l.onFindMagCard(new TrackData(c.pan(), track(c.track1), track(c.track2), track(c.track3),
                                c.expiry(), c.serviceCode()));
                    });
                }

                @Override
                public void onSwipeFail() {
                    Terminal.quietly(() -> l.onSwipeCardFail());
                }

                @Override
                public void onIcCard() {
                    Terminal.quietly(() -> l.onFindICCard());
                }

                @Override
                public void onRfCard() {
                    Terminal.quietly(() -> l.onFindRFCard());
                }

                @Override
                public void onTimeout() {
                    Terminal.quietly(() -> l.onTimeout());
                }

                @Override
                public void onCanceled() {
                    Terminal.quietly(() -> l.onCanceled());
                }

                @Override
                public void onError(int code) {
                    Terminal.quietly(() -> l.onError(code));
                }
            });
        }

        @Override
        public void cancelCheckCard() {
            t.cancelCardCheck();
        }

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
        public boolean importAmount(String amount) {
            return t.emvImportAmount(amount);
        }

        @Override
        public boolean importAidSelectRes(int index) {
            return t.emvImportAidSelect(index);
        }

        @Override
        public boolean importPin(String pin) {
            return t.emvImportPin(pin);
        }

        @Override
        public boolean importConfirmCardInfoRes(boolean confirm) {
            return t.emvImportCardConfirm(confirm);
        }

        /** The stand-in kernel never asks for an e-cash tip, a message or an identity confirmation. */
        @Override
        public boolean importECashTipConfirmRes(boolean confirm) {
            return false;
        }

        @Override
        public boolean importMsgConfirmRes(boolean confirm) {
            return false;
        }

        @Override
        public boolean importUserAuthRes(boolean confirm) {
            return false;
        }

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
        public boolean clearKernelICTransLog() {
            return t.clearEmvLog();
        }

        /**
         * transType 0xF2 card balance, 0xF3 transaction log, 0xF4 load log, others a transaction;
         * emvFlow 2 (QPBOC) runs on the contactless reader, 1 (PBOC) in the IC slot; amount position
         * 2 after the card number. Results 1 approved, 2 declined, 3 terminated, 4 fallback, 5 other
         * interface, 6 other; PIN type 0 online, 1 offline.
         */
        @Override
        public void processPBOC(EmvTransData data, final PBOCListener l) {
            Terminal.EmvStart s = new Terminal.EmvStart();
            switch (data.getTransType() & 0xFF) {
                case 0xF2:
                    s.kind = Terminal.EmvKind.BALANCE;
                    break;
                case 0xF3:
                    s.kind = Terminal.EmvKind.TRANS_LOG;
                    break;
                case 0xF4:
                    s.kind = Terminal.EmvKind.LOAD_LOG;
                    break;
                default:
                    s.kind = Terminal.EmvKind.TRANSACTION;
                    break;
            }
            s.contactless = data.getEmvFlow() == 2;
            s.forceOnline = data.isForceOnline();
            s.amountAfterCardNo = data.getRequestAmtPosition() == 2;
            s.simpleFlow = data.isSimpleFlow();
            t.startEmv(s, new Terminal.EmvListener() {
                @Override
                public void requestAmount() {
                    Terminal.quietly(() -> l.requestImportAmount(0));
                }

                @Override
                public void requestAidSelect(int times, String[] aids) {
                    Terminal.quietly(() -> l.requestAidSelect(times, aids));
                }

                @Override
                public void confirmCardInfo(String pan) {
                    Terminal.quietly(() -> l.onConfirmCardInfo(pan));
                }

                @Override
                public void requestPin(boolean online, boolean lastTry, String amount) {
                    Terminal.quietly(() -> l.requestImportPin(online ? 0 : 1, lastTry, amount));
                }

                @Override
                public void requestOnline() {
                    Terminal.quietly(() -> l.onRequestOnline());
                }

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
                public void error(int code) {
                    Terminal.quietly(() -> l.onError(code));
                }
            });
        }

        @Override
        public void endPBOC() {
            t.endEmv();
        }

        @Override
        public void abortPBOC() {
            t.abortEmv();
        }

        private static Terminal.ParamOp op(int optFlag) {
            return optFlag >= 1 && optFlag <= 3 ? Terminal.ParamOp.values()[optFlag - 1] : null;
        }

        /** A track as text (empty when absent). */
        private static String track(String track) {
            return track == null ? "" : track;
        }
    }
}
