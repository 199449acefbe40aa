package com.dralero.cpay.midsdk.dev;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.cpay.midsdk.dev.common.exception.UnsupportDeviceException;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumAidCapkOperation;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocFlow;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocResultType;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocSlot;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.PbocEventAction;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarcodeType;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** LKL_SDK through the LKL stand-in service: the LKL values and mappings that its adapters pass. */
@RunWith(RobolectricTestRunner.class)
public class LklSdkTest {

    private final Terminal terminal = new Terminal();
    private final List<Intent> events = Collections.synchronizedList(new ArrayList<Intent>());
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    private Application app;
    private DeviceFactory factory;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandIns.install(app, EnumSDKType.LKL_SDK, terminal);
        final boolean[] connected = {false};
        factory = DeviceFactory.getInstance();
        factory.init(app, EnumSDKType.LKL_SDK, ok -> connected[0] = ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        factory.release();
    }

    @Test
    public void printerGetsLklItemsAndBarcodeTypeAndMapsItsStatus() throws Exception {
        IPrinterDev printer = factory.getPrinterDev();
        final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        PrintListener listener = new PrintListener() {
            @Override
            public void onFinish() {
                outcomes.add("finish");
            }

            @Override
            public void onError(int errorCode, String errorString) {
                outcomes.add("error " + errorCode);
            }
        };

        printer.printText(Collections.singletonList(new PrinterDataItem("合计：1.00")
                .setAlign(PrinterDataItem.Align.CENTER).setFontSize(PrinterDataItem.FONT_SIZE_LARGE)), listener);
        await(() -> outcomes.size() == 1);
        printer.printBarCode("6901234567892", EnumBarcodeType.EAN13, listener);
        await(() -> outcomes.size() == 2);

        assertEquals("[finish, finish]", outcomes.toString());
        List<Terminal.Printed> printed = terminal.printed();
        Terminal.Printed total = printed.get(1); // after the leading wrap line
        assertEquals("合计：1.00", total.text);
        assertEquals(PrintItemObj.ALIGN.CENTER, total.attributes.get("align"));
        assertEquals(0x13, total.attributes.get("fontSize"));
        Terminal.Printed barcode = printed.get(printed.size() - 3); // two feed lines follow it
        assertEquals("6901234567892", barcode.text);
        assertEquals(0x43, barcode.attributes.get("type"));

        assertEquals(EnumPrinterStatus.OK, printer.getPrinterStatus());
        terminal.setPaper(false);
        assertEquals(EnumPrinterStatus.NO_PAPER, printer.getPrinterStatus());
    }

    @Test
    public void workKeyTypeAndMacTypeReachThePinPad() throws Exception {
        IPinPadDev pad = factory.getPinPadDev();
        PinPadConfig config = new PinPadConfig();
        config.setTmkIndex(1);
        config.setMakIndex(2);
        pad.config(config);
        byte[] tmk = Terminal.bytes("0123456789ABCDEFFEDCBA9876543210");
        byte[] mak = Terminal.bytes("1111111122222222");
        byte[] data = Terminal.bytes("0200302004C030C0");

        assertTrue(pad.loadTMK(Terminal.hex(tmk), null));
        assertTrue(pad.loadWorkKey(EnumWorkKeyType.MAK, Terminal.hex(Terminal.encrypt(tmk, false, mak)), null));

        assertEquals(Terminal.hex(mak), Terminal.hex(terminal.workKey(Terminal.KeyUse.MAK, false, 2)));
        assertEquals(Terminal.hex(terminal.mac(Terminal.MacAlgorithm.CUP_ECB, false, 2, data)),
                pad.getMac(EnumMacType.CUP_ECB, Terminal.hex(data), null));
        assertEquals(Terminal.hex(terminal.mac(Terminal.MacAlgorithm.CBC, false, 2, data)),
                pad.getMac(EnumMacType.X9_9, Terminal.hex(data), null));
    }

    @Test
    public void pbocRunsOnTheLklFlowAndTransTypeAndMapsTheResult() throws Exception {
        listen(PbocEventAction.ACTION_RETURN_CARD_OFFLINE_BALANCE, PbocEventAction.ACTION_REQUEST_AMOUNT,
                PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM, PbocEventAction.ACTION_TRADE_REFUSED);
        terminal.tapRfCard(new Terminal.Card("3B8F8001804F0CA000000306030001000000006A")
                .application("A000000333010102").tlv("5A", "6212345678901234").tlv("9F79", "000000010000")
                .tlv("9F27", "00"));
        IPbocService pboc = factory.getPbocService();
        assertTrue(pboc.updateAID(EnumAidCapkOperation.UPDATE, Terminal.tlv("9F06", "A000000333")));
        TransParams params = new TransParams(EnumPbocSlot.SLOT_RF, EnumPbocFlow.QPBOC_FLOW);
        params.setForceOnline(false);

        pboc.startProcess(EnumTransType.CARD_BALANCE_INQUIRY, params);
        await(() -> events.size() == 1);
        assertEquals(PbocEventAction.ACTION_RETURN_CARD_OFFLINE_BALANCE, events.get(0).getAction());
        assertEquals("000000010000", events.get(0).getStringExtra(PbocEventAction.KEY_FIRST_EC_BALANCE));
        pboc.stopProcess();

        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, params);
        await(() -> events.size() == 2);
        assertTrue(pboc.importAmount("100"));
        await(() -> events.size() == 3);
        assertTrue(pboc.importResult(EnumPbocResultType.CARD_INFO_CONFIRM, true));
        await(() -> events.size() == 4);
        assertEquals(PbocEventAction.ACTION_TRADE_REFUSED, events.get(3).getAction());
        assertEquals(2, events.get(3).getIntExtra(PbocEventAction.KEY_TRANS_RESULT, -1));
    }

    @Test
    public void devicesTheLklServiceLacksThrow() {
        assertThrows(UnsupportDeviceException.class, () -> factory.getDevice(EnumDeviceType.OLED_DEV));
        assertThrows(UnsupportDeviceException.class, () -> factory.getScanner());
    }

    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    /** Runs the main looper until done (the adapters and the stand-in answer from other threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
