package com.dralero.cpay.midsdk.dev;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.ISerialPortDev;
import com.dralero.cpay.midsdk.dev.define.ISystemService;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumAidCapkOperation;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumOnlineResult;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocFlow;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocResultType;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocSlot;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.PbocEventAction;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumPinPadType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarCodeAlign;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
import com.dralero.cpay.midsdk.dev.define.printer.task.PrintTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.StringTask;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandIns;
import standin.Terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** SOFTWARE_SDK through the emulator's stand-in service: the rules its adapter keeps, and a job end to end. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareSdkTest {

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
        StandIns.install(app, EnumSDKType.SOFTWARE_SDK, terminal);
        final boolean[] connected = {false};
        factory = DeviceFactory.getInstance();
        factory.init(app, EnumSDKType.SOFTWARE_SDK, ok -> connected[0] = ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        factory.release();
    }

    @Test
    public void updateSysTimeSetsTheGivenMonth() throws Exception {
        ISystemService sys = factory.getSystemDev();

        assertTrue(sys.updateSysTime("20240315103000"));

        assertEquals("202403151030", new SimpleDateFormat("yyyyMMddHHmm").format(new Date(terminal.time())));
    }

    @Test
    public void getModelFindsV8V4() throws Exception {
        terminal.setVersion("sys", "EMU_V8_V4_1.0.2");

        assertEquals("V8_V4", factory.getSystemDev().getModel());
    }

    @Test
    public void closeWifiReportsSuccess() throws Exception {
        terminal.setWifi(true);

        assertTrue(factory.getSystemDev().closeWifi());
        assertFalse(terminal.wifi());
    }

    @Test
    public void externalPinPadDisplaysAndInternalIsRefused() throws Exception {
        IPinPadDev pad = factory.getPinPadDev();
        PinPadConfig config = new PinPadConfig();
        config.setType(EnumPinPadType.EXTERNAL_40);
        pad.config(config);

        assertTrue(pad.display("金额", "100.00"));
        assertArrayEquals(new String[] {"金额", "100.00"}, terminal.pinPadLines());

        pad.config(new PinPadConfig());
        assertFalse(pad.display("x", "y"));
    }

    @Test
    public void serialReceiveHandsOnThePortsData() throws Exception {
        ISerialPortDev port = factory.getSerialPort();
        port.open(EnumRate.R9600);
        terminal.feedSerial(new byte[] {0x02, 0x31, 0x03});

        assertArrayEquals(new byte[] {0x02, 0x31, 0x03}, port.receive(1000));

        final AtomicReference<byte[]> received = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        port.receive(3000, data -> {
            received.set(data);
            latch.countDown();
        });
        terminal.feedSerial(new byte[] {0x06});
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] {0x06}, received.get());
        port.close();
    }

    @Test
    public void approvedTradeBroadcastCarriesTheTransResult() throws Exception {
        listen(PbocEventAction.ACTION_REQUEST_AMOUNT, PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM,
                PbocEventAction.ACTION_TRADE_APPROVED);
        terminal.insertIcCard(new Terminal.Card("3B6800000073C84013009000").application("A000000333010101")
                .tlv("5A", "6212345678901234").tlv("9F27", "40"));
        IPbocService pboc = factory.getPbocService();
        assertTrue(pboc.updateAID(EnumAidCapkOperation.UPDATE, Terminal.tlv("9F06", "A000000333")));
        TransParams params = new TransParams(EnumPbocSlot.SLOT_IC, EnumPbocFlow.PBOC_FLOW);
        params.setForceOnline(false);

        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, params);
        await(() -> events.size() == 1);
        assertTrue(pboc.importAmount("100"));
        await(() -> events.size() == 2);
        assertTrue(pboc.importResult(EnumPbocResultType.CARD_INFO_CONFIRM, true));
        await(() -> events.size() == 3);

        Intent approved = events.get(2);
        assertEquals(PbocEventAction.ACTION_TRADE_APPROVED, approved.getAction());
        assertEquals(1, approved.getIntExtra(PbocEventAction.KEY_TRANS_RESULT, -1));
    }

    @Test
    public void simpleProcessSkipsApplicationSelectionOnlyWhenAsked() throws Exception {
        listen(PbocEventAction.ACTION_REQUEST_AID_SELECT, PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM);
        terminal.insertIcCard(new Terminal.Card("3B6800000073C84013009000").application("A000000333010101")
                .application("A000000333010102").tlv("5A", "6212345678901234"));
        IPbocService pboc = factory.getPbocService();
        assertTrue(pboc.updateAID(EnumAidCapkOperation.UPDATE, Terminal.tlv("9F06", "A000000333")));
        TransParams params = new TransParams(EnumPbocSlot.SLOT_IC, EnumPbocFlow.PBOC_FLOW);
        params.setRequestAmtAfterCardNo(true);

        params.setSimpleProcess(true);
        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, params);
        await(() -> events.size() == 1);
        assertEquals(PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM, events.get(0).getAction());
        pboc.abortProcess();

        params.setSimpleProcess(false);
        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, params);
        await(() -> events.size() == 2);
        assertEquals(PbocEventAction.ACTION_REQUEST_AID_SELECT, events.get(1).getAction());
        assertEquals(2, events.get(1).getStringArrayExtra(PbocEventAction.KEY_AIDS).length);
        pboc.abortProcess();
    }

    @Test
    public void printsAReceiptThroughTheEmulator() throws Exception {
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

        printer.printText(Arrays.asList(new PrinterDataItem("商户名称：测试商户"), new PrinterDataItem("金额：1.00")),
                listener);
        await(() -> outcomes.size() == 1);
        printer.printBarCodeFast("6212345678901234", EnumBarCodeAlign.CENTER, listener);
        await(() -> outcomes.size() == 2);

        assertEquals(Arrays.asList("finish", "finish"), outcomes);
        assertTrue(terminal.printedTexts().containsAll(Arrays.asList("商户名称：测试商户", "金额：1.00")));
        List<Terminal.Printed> printed = terminal.printed();
        Terminal.Printed barcode = printed.get(printed.size() - 3); // two feed lines follow it
        assertEquals("barcode", barcode.kind);
        assertEquals("6212345678901234", barcode.text);
    }

    @Test
    public void pbocFailuresReachTheCallerAndTheHostsAnswerReachesTheKernel() throws Exception {
        listen(PbocEventAction.ACTION_ERROR, PbocEventAction.ACTION_REQUEST_AMOUNT,
                PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM, PbocEventAction.ACTION_REQUEST_PIN,
                PbocEventAction.ACTION_REQUEST_ONLINE, PbocEventAction.ACTION_TRADE_REFUSED);
        terminal.insertIcCard(new Terminal.Card("3B00").application("A000000333010101").tlv("5A", "6212345678901234"));
        IPbocService pboc = factory.getPbocService();
        assertTrue(pboc.updateAID(EnumAidCapkOperation.UPDATE, Terminal.tlv("9F06", "A000000333")));
        TransParams params = new TransParams(EnumPbocSlot.SLOT_IC, EnumPbocFlow.PBOC_FLOW);

        RemoteFailure.inject(pboc, "pbocDev", "processPBOC");
        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, params);
        await(() -> events.size() == 1);
        assertEquals(PbocEventAction.ACTION_ERROR, events.get(0).getAction());

        pboc = factory.getPbocService();
        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, params);
        await(() -> events.size() == 2);
        assertTrue(pboc.importAmount("100"));
        await(() -> events.size() == 3);
        assertTrue(pboc.importResult(EnumPbocResultType.CARD_INFO_CONFIRM, true));
        await(() -> events.size() == 4);
        assertTrue(pboc.importPIN(false, null));
        await(() -> events.size() == 5);
        RemoteFailure.inject(pboc, "pbocDev", "importOnlineResp");
        assertFalse(pboc.importOnlineResult(true, EnumOnlineResult.ONLINE_APPROVED, "8A023030"));
        assertFalse(pboc.importOnlineResult(true, "910A11223344556677883030"));

        // the host declines (8A "05") and sends no tag 91
        assertTrue(factory.getPbocService().importOnlineResult(true, "8A023035"));
        await(() -> events.size() == 6);
        assertEquals(PbocEventAction.ACTION_TRADE_REFUSED, events.get(5).getAction());
    }

    @Test
    public void printerRefusesASecondJobAndRecoversFromAFailedService() throws Exception {
        IPrinterDev printer = factory.getPrinterDev();
        final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
        Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);

        printer.printText(Arrays.asList(new PrinterDataItem("A")), heard("A", outcomes));
        printer.printText(Arrays.asList(new PrinterDataItem("B")), heard("B", outcomes));
        printer.printBmp(0, 100, 40, bmp, heard("bmp", outcomes));
        await(() -> outcomes.size() == 1);
        assertEquals("A finish", outcomes.get(0));
        assertFalse(terminal.printedTexts().contains("B"));

        RemoteFailure.inject(printer, "printerDev", "printText", "printBmpFastSync");
        printer.printText(Arrays.asList(new PrinterDataItem("C")), heard("C", outcomes));
        await(() -> outcomes.size() == 2);
        printer.printBmp(bmp, PrinterDataItem.Align.CENTER, heard("fast", outcomes));
        await(() -> outcomes.size() == 3);
        PrintTask task = new PrintTask();
        task.addTask(new StringTask(Arrays.asList(new PrinterDataItem("D"))));
        printer.print(task, heard("task", outcomes));
        await(() -> outcomes.size() == 4);
        factory.getPrinterDev().printText(Arrays.asList(new PrinterDataItem("E")), heard("E", outcomes));
        await(() -> outcomes.size() == 5);

        assertEquals(Arrays.asList("A finish", "C error " + ErrorCode.ERR_REMOTE_EXP,
                "fast error " + ErrorCode.ERR_REMOTE_EXP, "task error " + ErrorCode.ERR_UNKNOWN, "E finish"), outcomes);
    }

    private static PrintListener heard(final String job, final List<String> outcomes) {
        return new PrintListener() {
            @Override
            public void onFinish() {
                outcomes.add(job + " finish");
            }

            @Override
            public void onError(int errorCode, String errorString) {
                outcomes.add(job + " error " + errorCode);
            }
        };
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
