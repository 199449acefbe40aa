/*
 * Drives the CPAY PBOC/EMV flow, the printer and the serial port through the SDK interfaces,
 * against the Terminal of CpayTestBase. The PBOC tests share runToOnline, which answers each
 * broadcast request in turn (amount, card confirmation, PIN) up to the online request, leaving
 * four intents in events. Each test then imports a host answer and reads the fifth. Printer tests
 * count listener results in log and compare terminal.printed() through printout. Serial tests feed
 * bytes into terminal and read what the port delivers, and RemoteFailure.inject checks how a
 * failing remote call is reported.
 */
package com.dralero.cpay.midsdk.dev;

import android.graphics.Bitmap;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.define.IPbocService;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.ISerialPortDev;
import com.dralero.cpay.midsdk.dev.define.pboc.EmvTag;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumAidCapkOperation;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumOnlineResult;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocFlow;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocResultType;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumPbocSlot;
import com.dralero.cpay.midsdk.dev.define.pboc.EnumTransType;
import com.dralero.cpay.midsdk.dev.define.pboc.PbocEventAction;
import com.dralero.cpay.midsdk.dev.define.pboc.TransParams;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarCodeAlign;
import com.dralero.cpay.midsdk.dev.define.printer.EnumBarcodeType;
import com.dralero.cpay.midsdk.dev.define.printer.EnumGrayLevel;
import com.dralero.cpay.midsdk.dev.define.printer.EnumPrinterStatus;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;
import com.dralero.cpay.midsdk.dev.define.printer.task.BarcodeTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.BitmapTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.PrintTask;
import com.dralero.cpay.midsdk.dev.define.printer.task.StringTask;
import com.dralero.cpay.midsdk.dev.define.serialport.EnumRate;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CPAY: the EMV/PBOC flow and its kernel data, the printer, the serial port. */
public class CpayPbocAndPrinterTest extends CpayTestBase {

    /**
     * Shared by every print test: a finished job adds "finish" and a failure adds "error " with
     * its code, so the size of log counts completed jobs.
     */
    private final PrintListener printListener = new PrintListener() {
        @Override
        public void onFinish() {
            log.add("finish");
        }

        @Override
        public void onError(int errorCode, String errorString) {
            log.add("error " + errorCode);
        }
    };

    @Test
    public void pbocRunsThroughItsBroadcastsToAnApprovedOnlineResult() throws Exception {
        IPbocService pboc = runToOnline(new Terminal.Card("3B00"));

        // The last argument is a TLV for tag 8A with a 2-byte value.
        assertTrue(pboc.importOnlineResult(true, EnumOnlineResult.ONLINE_APPROVED, "8A023030"));
        await(() -> events.size() == 5);

        assertEquals(PbocEventAction.ACTION_TRADE_APPROVED, events.get(4).getAction());
        // KEY_TRANS_RESULT is 1 for the approval; -1 is only the default returned if the extra is
        // missing.
        assertEquals(1, events.get(4).getIntExtra(PbocEventAction.KEY_TRANS_RESULT, -1));
        // Tags 9F02 and 5A asked for in one byte array come back as their TLVs joined in request
        // order: 9F02, length 06, the amount "100" as the 12 digits 000000000100, then 5A, length
        // 08, the PAN.
        assertEquals("9F02060000000001005A086212345678901234", pboc.readTlvKernelData(bytes("9F025A")));
        // The finished trade adds one entry to the terminal's EMV log, which clearICTransLog then
        // empties.
        assertEquals(1, terminal.emvLog().size());
        assertTrue(pboc.clearICTransLog());
        assertTrue(terminal.emvLog().isEmpty());
        // After stopProcess the kernel data is gone, and a read gives null rather than an empty
        // string.
        pboc.stopProcess();
        assertNull(pboc.readTlvKernelData(bytes("9F02")));
    }

    @Test
    public void kernelDataAndTheIssuersTag91AreReadAsTlv() throws Exception {
        // 130 bytes of A5, long enough that its TLV length needs the long form.
        String longValue = String.join("", Collections.nCopies(130, "A5"));
        IPbocService pboc = runToOnline(new Terminal.Card("3B00").tlv("9F4B", longValue));

        // tag 91: ARPC then the response code "05" (3035), which the kernel gets as 8A: refused
        assertTrue(pboc.importOnlineResult(true, "910A11223344556677883035"));
        await(() -> events.size() == 5);

        assertEquals(PbocEventAction.ACTION_TRADE_REFUSED, events.get(4).getAction());
        // readKernelData maps each tag to its value in hex; map equality ignores order, so the
        // LinkedHashMap only keeps the failure message readable.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("9F4B", longValue);
        // The value of 91 is 10 bytes (0A): the 8-byte ARPC then 3035, and 8A holds just those
        // last two bytes.
        expected.put("91", "11223344556677883035");
        expected.put("8A", "3035");
        assertEquals(expected, pboc.readKernelData(bytes("9F4B918A")));
        expected.remove("9F4B");
        // The same read by EmvTag.Tag constants, without 9F4B, gives the same values.
        assertEquals(expected, pboc.readKernelData(Arrays.asList(EmvTag.Tag._91, EmvTag.Tag._8A)));
        // 130 is 0x82; above 127 a BER length takes the long form, 81 announcing one length byte,
        // then 82.
        assertEquals("9F4B8182" + longValue, pboc.readTlvKernelData(bytes("9F4B")));
        pboc.abortProcess();
    }

    @Test
    public void theKernelGetsTheHostsOwnAnswerAndALostServiceIsReported() throws Exception {
        IPbocService pboc = runToOnline(new Terminal.Card("3B00"));

        // no tag 91; the host's response code "05" (3035) as 8A: refused
        assertTrue(pboc.importOnlineResult(true, "8A023035"));
        await(() -> events.size() == 5);
        assertEquals(PbocEventAction.ACTION_TRADE_REFUSED, events.get(4).getAction());

        // Once RemoteFailure.inject names the pbocDev field and its importOnlineResp and
        // processPBOC calls, both importOnlineResult forms must return false, and a new trade must
        // end in ACTION_ERROR instead of a request.
        RemoteFailure.inject(pboc, "pbocDev", "importOnlineResp", "processPBOC");
        assertFalse(pboc.importOnlineResult(true, "910A11223344556677883030"));
        assertFalse(pboc.importOnlineResult(true, EnumOnlineResult.ONLINE_APPROVED, null));
        // startProcess returns nothing, so its failure is seen only as the sixth event.
        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, new TransParams(EnumPbocSlot.SLOT_IC,
                EnumPbocFlow.PBOC_FLOW));
        await(() -> events.size() == 6);
        assertEquals(PbocEventAction.ACTION_ERROR, events.get(5).getAction());
    }

    @Test
    public void printerPrintsTextCodesAndBitmapsEachFollowedByAFeed() throws Exception {
        IPrinterDev printer = factory.getPrinterDev();
        // A blank 100 by 40 bitmap; its pixels do not matter, only that a bitmap item is printed.
        Bitmap bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);

        assertEquals(EnumPrinterStatus.OK, printer.getPrinterStatus());
        // LEVEL3 reaches the terminal as gray level 3.
        printer.setPrintGray(EnumGrayLevel.LEVEL3);
        printer.printText(Arrays.asList(new PrinterDataItem("商户：测试商户")), printListener);
        // Each job is awaited before the next, so items land in call order.
        await(() -> log.size() == 1);
        printer.printBarCode("6212345678901234", EnumBarcodeType.CODE128, printListener);
        await(() -> log.size() == 2);
        printer.printBmp(300, 100, 40, bmp, printListener);
        await(() -> log.size() == 3);
        printer.printBmp(bmp, PrinterDataItem.Align.RIGHT, printListener);
        await(() -> log.size() == 4);
        printer.printBarCodeExtend("ABC", 300, 80, EnumBarCodeAlign.LEFT, printListener);
        await(() -> log.size() == 5);
        // goPaper takes no listener, so completion is awaited on the number of printed items: 16
        // from the five jobs plus 3 blank lines.
        printer.goPaper(3);
        await(() -> terminal.printed().size() == 19);

        assertEquals(3, terminal.printGray());
        // Each job ends in two blank lines, and the text job also starts with one: 4 + 4 × 3 = 16,
        // then goPaper's 3 give 19.
        assertEquals(Arrays.asList("", "商户：测试商户", "", "", "barcode 6212345678901234", "", "", "bitmap", "", "",
                "bitmap", "", "", "barcode ABC", "", "", "", "", ""), printout());
        // Index 7 is the bitmap from printBmp(300, 100, 40, bmp, ...), whose offset attribute is
        // checked.
        assertEquals(284, terminal.printed().get(7).attributes.get("offset"));
        assertEquals(Collections.nCopies(5, "finish"), log);

        // Without paper the status reads NO_PAPER, and a print job is reported to the listener as
        // ERR_NO_PAPER.
        terminal.setPaper(false);
        assertEquals(EnumPrinterStatus.NO_PAPER, printer.getPrinterStatus());
        printer.printText(Arrays.asList(new PrinterDataItem("x")), printListener);
        await(() -> log.size() == 6);
        assertEquals("error " + ErrorCode.PRINTER_ERROR.ERR_NO_PAPER, log.get(5));

        // After the injected failure of printBmpFastSync, the aligned printBmp reports
        // ERR_REMOTE_EXP through onError; the test goes on, so nothing is thrown.
        RemoteFailure.inject(printer, "printerDev", "printBmpFastSync");
        printer.printBmp(bmp, PrinterDataItem.Align.LEFT, printListener);
        await(() -> log.size() == 7);
        assertEquals("error " + ErrorCode.ERR_REMOTE_EXP, log.get(6));
    }

    @Test
    public void printTaskPrintsACopyOfItsTasksInOrderThenFeeds() throws Exception {
        // Four sub-tasks of three kinds, with text twice, make the printed order checkable.
        PrintTask task = new PrintTask();
        task.addTask(new StringTask(Arrays.asList(new PrinterDataItem("头"))));
        task.addTask(new BarcodeTask("6212"));
        task.addTask(new BitmapTask(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, 8, 8));
        task.addTask(new StringTask(Arrays.asList(new PrinterDataItem("尾"))));

        factory.getPrinterDev().print(task, printListener);
        // Added after print is called; the output has no "barcode late", so print works on the
        // task list as it was at the call.
        task.addTask(new BarcodeTask("late"));
        await(() -> log.size() == 1);

        assertEquals(Arrays.asList("finish"), log);
        // One leading blank line, the four items in order, then three blank lines after the whole
        // task rather than after each item.
        assertEquals(Arrays.asList("", "头", "barcode 6212", "bitmap", "尾", "", "", ""), printout());
    }

    @Test
    public void serialPortSendsAndReceivesBlockingAndByReceiver() throws Exception {
        ISerialPortDev port = factory.getSerialPort();

        // The rate enum reaches the terminal as 115200 baud, checked below.
        port.open(EnumRate.R115200);
        port.send(bytes("02303103"));
        // The bytes are fed before receive is called, and the blocking receive with its 1000 ms
        // limit still returns them, so they are held until read.
        terminal.feedSerial(bytes("0601"));
        assertEquals("0601", hex(port.receive(1000)));
        // The receiver form returns at once and delivers later data on another thread, hence the
        // await.
        port.receive(200, data -> log.add(hex(data)));
        terminal.feedSerial(bytes("15"));
        await(() -> log.size() == 1);
        assertEquals(115200, terminal.serialBaud());
        // After close the sent frame is still recorded and the port reads as closed.
        port.close();

        assertEquals("02303103", hex(terminal.serialSent().get(0)));
        assertEquals(Arrays.asList("15"), log);
        assertFalse(terminal.isSerialOpen());
    }

    @Test
    public void openPortAndClosePortAnswerWhetherThePortWasOpenedOrClosed() throws Exception {
        ISerialPortDev port = factory.getSerialPort();

        // A null rate is refused with false and leaves the port closed.
        assertFalse(port.openPort(null));
        assertFalse(terminal.isSerialOpen());
        assertTrue(port.openPort(EnumRate.R9600));
        assertTrue(terminal.isSerialOpen());
        assertEquals(9600, terminal.serialBaud());
        assertTrue(port.closePort());
        assertFalse(terminal.isSerialOpen());
    }

    @Test
    public void eachNewReceiverHearsTheFramesAfterAHandOver() throws Exception {
        ISerialPortDev port = factory.getSerialPort();
        port.open(EnumRate.R115200);

        for (int i = 0; i < 5; i++) {
            // frame and heard are new for each pass, so each lambda captures its own values; i
            // cannot be captured because it changes.
            String frame = "0" + i;
            int heard = i + 1;
            // Each pass hands reception to a new receiver that reads for 50 ms.
            port.receive(50, data -> log.add(frame + ":" + hex(data)));
            Thread.sleep(200); // past the old reader's last read (50 ms)
            // Each frame is fed only after the sleep, and log must show it heard once, tagged by
            // the receiver of its own pass.
            terminal.feedSerial(bytes(frame));
            await(() -> log.size() == heard);
        }
        // the running receiver holds up no other background task
        factory.getSystemDev().addGlobalTouchListener(code -> log.add("touch " + code));
        await(terminal::hasTouchSink);
        port.close();

        assertEquals(Arrays.asList("00:00", "01:01", "02:02", "03:03", "04:04"), log);
    }

    /** With the card inserted, runs a consume trade up to the online request, answering each broadcast. */
    private IPbocService runToOnline(Terminal.Card card) throws Exception {
        // The card carries the AID loaded below and tag 5A with the PAN, which later shows up as
        // the card info extra and in the kernel data.
        terminal.insertIcCard(card.application("A000000333010101").tlv("5A", "6212345678901234"));
        IPbocService pboc = factory.getPbocService();
        // AID and CAPK are loaded as TLV hex before startProcess; one CAPK must then be stored on
        // the terminal.
        assertTrue(pboc.updateAID(EnumAidCapkOperation.UPDATE, "9F0608A000000333010101"));
        assertTrue(pboc.updateCAPK(EnumAidCapkOperation.UPDATE, "9F0605A0000003339F220180DF040103"));
        assertEquals(1, terminal.capks().size());

        // Each answer below is sent only after await has seen the request it answers.
        pboc.startProcess(EnumTransType.TRANS_TYPE_CONSUME, new TransParams(EnumPbocSlot.SLOT_IC,
                EnumPbocFlow.PBOC_FLOW));
        await(() -> events.size() == 1);
        assertTrue(pboc.importAmount("100"));
        await(() -> events.size() == 2);
        assertEquals("6212345678901234", events.get(1).getStringExtra(PbocEventAction.KEY_CARD_INFO));
        assertTrue(pboc.importResult(EnumPbocResultType.CARD_INFO_CONFIRM, true));
        await(() -> events.size() == 3);
        // With true as the default, a missing extra fails the check.
        assertFalse(events.get(2).getBooleanExtra(PbocEventAction.KEY_PIN_TYPE, true)); // online PIN
        assertTrue(pboc.importPIN(false, null));
        await(() -> events.size() == 4);
        List<String> actions = new ArrayList<>();
        // The four actions are compared as one list, so a wrong order shows in a single message.
        for (int i = 0; i < 4; i++) {
            actions.add(events.get(i).getAction());
        }
        assertEquals(Arrays.asList(PbocEventAction.ACTION_REQUEST_AMOUNT,
                PbocEventAction.ACTION_REQUEST_CARD_INFO_CONFIRM, PbocEventAction.ACTION_REQUEST_PIN, PbocEventAction.ACTION_REQUEST_ONLINE), actions);
        return pboc;
    }

    /** The printed items: text as is, "barcode " + content, "bitmap". */
    private List<String> printout() {
        List<String> out = new ArrayList<>();
        for (Terminal.Printed p : terminal.printed()) {
            // Text items keep their text, and every kind other than text and bitmap is shown as a
            // barcode with its text.
            out.add("text".equals(p.kind) ? p.text : "bitmap".equals(p.kind) ? "bitmap" : "barcode " + p.text);
        }
        return out;
    }
}
