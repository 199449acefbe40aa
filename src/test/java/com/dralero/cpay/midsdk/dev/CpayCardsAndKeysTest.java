/*
 * Exercises the card reader, IC, RF and PSAM card adapters and the PIN pad from the device factory
 * against a terminal whose cards, PINs and key stores the test sets up and inspects. The factory,
 * terminal, log, await and the hex, bytes and tdes helpers come from CpayTestBase. Each listener
 * callback appends one line to the shared log, so a test awaits a log size and then compares the
 * whole sequence. Expected keys, MACs and ciphertexts are computed here with 3DES, independently
 * of the pad.
 */
package com.dralero.cpay.midsdk.dev;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.IIcCardDev;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPsamCardDev;
import com.dralero.cpay.midsdk.dev.define.IRfCardDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumCardType;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumDataEncryMode;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumPinPadType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinListener;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinParams;
import com.dralero.cpay.midsdk.dev.define.psam.EnumPsamIndex;

import org.junit.Test;

import java.util.Arrays;

import standin.Terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CPAY: card reader, IC, RF and PSAM cards, PIN pad keys, crypto and PIN entry. */
public class CpayCardsAndKeysTest extends CpayTestBase {

    private static final String ATR = "3B6800000073C84013009000";
    private static final String SELECT = "00A404000E315041592E5359532E444446303100";
    /**
     * Six 16-byte test keys in hex; kcv and enc below derive check values and ciphertexts from
     * them.
     */
    private static final String TMK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String MAK = "1111111111111111AAAAAAAAAAAAAAAA";
    private static final String PIK = "2222222222222222BBBBBBBBBBBBBBBB";
    private static final String TDK = "3333333333333333CCCCCCCCCCCCCCCC";
    private static final String KEK = "4444444444444444DDDDDDDDDDDDDDDD";
    private static final String TEK = "5555555555555555EEEEEEEEEEEEEEEE";

    /**
     * Writes card type, number, track 2, expiry and service code on one line, so an unread field
     * shows up as the text null.
     */
    private final CardReaderListener cardListener = new CardReaderListener() {
        @Override
        public void onSuccess(CardInfo c) {
            log.add(c.getCardType() + " " + c.getCardNo() + " " + c.getTrack2() + " " + c.getExpDate() + " "
                    + c.getServiceCode());
        }

        @Override
        public void onFailure() {
            log.add("failure");
        }

        @Override
        public void onTimeout() {
            log.add("timeout");
        }

        @Override
        public void onCanceled() {
            log.add("canceled");
        }

        @Override
        public void onError(int errorCode, String message) {
            log.add("error " + errorCode);
        }
    };

    /**
     * Logs each key press as the running PIN length, and the final block in hex.
     */
    private final PinListener pinListener = new PinListener() {
        @Override
        public void onReadingPin(int length) {
            log.add("len " + length);
        }

        @Override
        public void onTimeout() {
            log.add("timeout");
        }

        @Override
        public void onError(int errorCode, String errorStr) {
            log.add("error " + errorCode);
        }

        @Override
        public void onConfirm(byte[] pinBlock) {
            log.add("pin " + hex(pinBlock));
        }

        @Override
        public void onCanceled() {
            log.add("canceled");
        }
    };

    @Test
    public void cardReaderReadsASwipeAnInsertAndReportsTimeoutAndCancel() throws Exception {
        ICardReaderDev reader = factory.getCardReaderDev();

        reader.beginReadCard(EnumReadCardType.SWIPE, 1000, cardListener); // 1000 ms is too short
        reader.beginReadCard(EnumReadCardType.SWIPE_INSERT, 5000, cardListener);
        // The expected log shows this track 2 coming back with '=' replaced by 'D', the card
        // number taken from before it, expiry 2512 from the next four digits and service code 101
        // from the three after them.
        terminal.swipe(null, "6212345678901234=25121011234", null);
        await(() -> log.size() == 2);
        // Inserted before the ALL read starts; the result carries only IC_CARD, with every other
        // field null.
        terminal.insertIcCard(new Terminal.Card(ATR));
        reader.beginReadCard(EnumReadCardType.ALL, 5000, cardListener);
        await(() -> log.size() == 3);
        // No RF card is presented, so this 1500 ms read can only end in onTimeout.
        reader.beginReadCard(EnumReadCardType.SWING, 1500, cardListener);
        await(() -> log.size() == 4);
        // With 30 s to wait, only stopReadCard can end this read, and it reports onCanceled.
        reader.beginReadCard(EnumReadCardType.SWIPE, 30000, cardListener);
        await(() -> {
            reader.stopReadCard(); // the check starts after the reader's pause
            return log.size() == 5;
        });

        assertEquals(Arrays.asList("error " + ErrorCode.ERR_PARAMS_ERROR,
                "MAG_CARD 6212345678901234 6212345678901234D25121011234 2512 101",
                "IC_CARD null null null null", "timeout", "canceled"), log);
    }

    @Test
    public void icCardExchangesApdusWhilePowered() throws Exception {
        // The card answers SELECT with the given bytes; while the card is powered, send must
        // return them unchanged.
        terminal.insertIcCard(new Terminal.Card(ATR).answer(SELECT, "6F0A8408A0000003330101019000"));
        IIcCardDev ic = factory.getIcCardDev();

        ic.open();
        assertTrue(ic.getStatus());
        assertEquals(ATR, hex(ic.reset()));
        assertEquals("6F0A8408A0000003330101019000", hex(ic.send(bytes(SELECT))));
        // After halt, send returns null even though the card is still inserted.
        ic.halt();
        assertNull(ic.send(bytes(SELECT)));
        ic.close();
        terminal.removeIcCard();
        assertFalse(ic.getStatus());
    }

    @Test
    public void rfCardReportsItsTypeAndExchangesApdus() throws Exception {
        // The RF type set on the card decides which EnumCardType readCardType reports.
        terminal.tapRfCard(new Terminal.Card("3B8F8001804F0CA000000306030001000000006A")
                .rfType(Terminal.RfType.MIFARE1).answer("FFCA000000", "04A1B2C39000"));
        IRfCardDev rf = factory.getRfCardDev();

        rf.open();
        assertEquals(EnumCardType.RF_MIFARE1, rf.readCardType());
        assertTrue(rf.getStatus());
        assertEquals("3B8F8001804F0CA000000306030001000000006A", hex(rf.reset()));
        assertEquals("04A1B2C39000", hex(rf.send(bytes("FFCA000000"))));
        rf.halt();
        rf.close();
        // readCardType is called again after close and still reports the new card's type.
        terminal.tapRfCard(new Terminal.Card(ATR).rfType(Terminal.RfType.ISO14443_B));
        assertEquals(EnumCardType.RF_ISO14443_B, rf.readCardType());
    }

    @Test
    public void psamInTheChosenSlotAnswers() throws Exception {
        // Only slot 2 holds a card, so open(PSAM2) must reach terminal slot 2 for reset and
        // sendAPDU to succeed.
        terminal.insertPsam(2, new Terminal.Card("3B6A00FF").answer("0084000008", "11223344556677889000"));
        IPsamCardDev psam = (IPsamCardDev) factory.getDevice(EnumDeviceType.PSAM_DEV);

        assertTrue(psam.open(EnumPsamIndex.PSAM2));
        assertEquals("3B6A00FF", hex(psam.reset()));
        assertEquals("11223344556677889000", hex(psam.sendAPDU(bytes("0084000008"))));
        // setETU is checked on the terminal's slot 2 reader, and close must leave that reader
        // closed.
        assertTrue(psam.setETU((byte) 0x5D));
        assertEquals(0x5D, terminal.psamReader(2).etu());
        assertTrue(psam.close());
        assertFalse(terminal.psamReader(2).isOpen());
    }

    @Test
    public void keysLoadClearAndUnderTheirCarrierKeys() throws Exception {
        IPinPadDev pad = configuredPad();

        // Chain under test: the TMK and KEK load in clear, the MAK under the TMK, the TEK under
        // the KEK, and TMK2 and the AUK under the TEK.
        assertTrue(pad.loadTMK(TMK, kcv(TMK)));
        assertTrue(pad.loadWorkKey(EnumWorkKeyType.MAK, enc(TMK, MAK), kcv(MAK)));
        assertTrue(pad.loadKEK(KEK));
        assertTrue(pad.loadTEK(enc(KEK, TEK), kcv(TEK)));
        assertTrue(pad.loadTMK2(7, enc(TEK, TMK), kcv(TMK)));
        assertTrue(pad.loadAUK(8, enc(TEK, PIK), null));
        assertTrue(pad.loadSM4TMK(9, TDK, null));

        // The terminal's key stores are read back in clear: the TMK at indexes 1 and 7, the MAK at
        // 0, the TEK at 5, the AUK as master key 8 and the SM4 key at 9.
        assertEquals(TMK, hex(terminal.masterKey(1)));
        assertEquals(MAK, hex(terminal.workKey(Terminal.KeyUse.MAK, false, 0)));
        assertEquals(TEK, hex(terminal.tek(5)));
        assertEquals(TMK, hex(terminal.masterKey(7)));
        assertEquals(PIK, hex(terminal.masterKey(8)));
        assertEquals(TDK, hex(terminal.sm4MasterKey(9)));
    }

    @Test
    public void keyLoadingRejectsMissingKeysBadLengthsAndWrongCheckValues() throws Exception {
        IPinPadDev pad = configuredPad();

        // A null key, 20 hex digits (10 bytes), and six-digit and eight-digit check values that do
        // not match are each rejected, and nothing is stored at index 1.
        assertFalse(pad.loadTMK(null, null));
        assertFalse(pad.loadTMK(TMK.substring(0, 20), null));
        assertFalse(pad.loadTMK(TMK, "000000"));
        assertFalse(pad.loadTMK(TMK, "00000000"));
        assertNull(terminal.masterKey(1));
        // A null check value skips the check, so the same key now loads.
        assertTrue(pad.loadTMK(TMK, null));
        assertFalse(pad.loadWorkKey(null, enc(TMK, MAK), null));
        // The PIK's check value does not fit the MAK, so the MAK slot at index 0 stays empty, as
        // checked below.
        assertFalse(pad.loadWorkKey(EnumWorkKeyType.MAK, enc(TMK, MAK), kcv(PIK)));
        assertFalse(pad.loadKEK(null));
        assertFalse(pad.loadTEK(enc(KEK, TEK), null)); // no KEK yet
        assertNull(terminal.workKey(Terminal.KeyUse.MAK, false, 0));
    }

    @Test
    public void macDataEncryptionRandomAndSerialComeFromTheLoadedKeys() throws Exception {
        IPinPadDev pad = configuredPad();
        pad.loadTMK(TMK, null);
        pad.loadWorkKey(EnumWorkKeyType.MAK, enc(TMK, MAK), null);
        pad.loadWorkKey(EnumWorkKeyType.TDK, enc(TMK, TDK), null);
        terminal.setHardwareSn("HW-0042");
        // 38 hex digits make 19 bytes, so cbcMac pads them with five zero bytes to 24.
        String block = "0200702406C020C09A11166212345678901234";
        String mac = hex(cbcMac(bytes(block)));

        // Both getMac overloads, one given a zero iv array and one given the false flag, must
        // produce the same X9.9 MAC.
        assertEquals(mac, pad.getMac(EnumMacType.X9_9, block, new byte[8]));
        assertEquals(mac, pad.getMac(EnumMacType.X9_9, block, false));
        // getMacForSNK must MAC the card number and "012" joined as 19 ASCII bytes.
        assertEquals(hex(cbcMac("6212345678901234012".getBytes())), hex(pad.getMacForSNK("6212345678901234", "012")));
        // ECB with a null iv is compared with tdes called with a null iv, under the TDK loaded
        // above.
        assertEquals(hex(tdes(TDK, bytes("0123456789ABCDEF0011223344556677"), null)),
                hex(pad.encryData(EnumDataEncryMode.ECB, null, "0123456789ABCDEF0011223344556677")));
        // The random value serves as the CBC iv, so the expected ciphertext is built from the same
        // eight bytes.
        byte[] iv = pad.getRandom();
        assertEquals(8, iv.length);
        assertEquals(hex(tdes(TDK, bytes("0123456789ABCDEF"), iv)),
                hex(pad.encryData(EnumDataEncryMode.CBC, iv, "0123456789ABCDEF")));
        assertArrayEquals("HW-0042".getBytes(), pad.getHardWareSN());
    }

    @Test
    public void pinEntryGivesTheBlockUnderThePikAndObeysConfirmCancelAndDisplay() throws Exception {
        IPinPadDev pad = configuredPad();
        pad.loadTMK(TMK, null);
        pad.loadWorkKey(EnumWorkKeyType.PIK, enc(TMK, PIK), null);
        PinParams params = new PinParams();
        params.setPan("6212345678901234");
        params.setTimeout(5000);

        // With the one-argument setPin, entry completes on its own: six length lines and then the
        // block, seven lines in all.
        terminal.setPin("123456");
        pad.getPin(params, pinListener);
        await(() -> log.size() == 7);
        // ISO 9564 format 0: 06123456FFFFFFFF xor 0000234567890123
        assertEquals(Arrays.asList("len 1", "len 2", "len 3", "len 4", "len 5", "len 6",
                "pin " + hex(tdes(PIK, bytes("061217139876FEDC"), null))), log);

        log.clear();
        // With false, entry waits after the last digit; the block comes only after confirmPin, as
        // the fifth line.
        terminal.setPin("1234", false);
        pad.getPin(params, pinListener);
        await(() -> log.contains("len 4"));
        pad.confirmPin();
        await(() -> log.size() == 5 && log.get(4).startsWith("pin "));
        // Two digits add lines six and seven; cancelGetPin then adds canceled as the eighth line.
        terminal.setPin("12", false);
        pad.getPin(params, pinListener);
        await(() -> log.size() == 7);
        pad.cancelGetPin();
        await(() -> log.size() == 8);
        assertEquals("canceled", log.get(7));

        assertFalse(pad.display("请输入密码", "")); // the internal pad has no display
        PinPadConfig external = new PinPadConfig();
        // Switching the config to EXTERNAL_40 makes display succeed and puts both lines on the
        // terminal's pad.
        external.setType(EnumPinPadType.EXTERNAL_40);
        pad.config(external);
        assertTrue(pad.display("请输入密码", "100.00"));
        assertArrayEquals(new String[] {"请输入密码", "100.00"}, terminal.pinPadLines());
    }

    /** The internal pad with TMK 1, TEK 5, MAK/PIK/TDK 0. */
    private IPinPadDev configuredPad() throws Exception {
        // Only TMK index 1 and TEK index 5 are set; the tests read work keys back from index 0.
        IPinPadDev pad = factory.getPinPadDev();
        PinPadConfig config = new PinPadConfig();
        config.setTmkIndex(1);
        config.setTekIndex(5);
        pad.config(config);
        return pad;
    }

    /**
     * 3DES of clear under key with a null iv, as hex; used to build the encrypted key loads.
     */
    private static String enc(String key, String clear) throws Exception {
        return hex(tdes(key, bytes(clear), null));
    }

    private static String kcv(String key) throws Exception {
        // Check value: the first 8 hex digits, four bytes, of a zero block encrypted under the
        // key.
        return enc(key, "0000000000000000").substring(0, 8);
    }

    /** X9.9: the last block of 3DES-CBC with MAK from a zero iv over the zero-padded data. */
    private static byte[] cbcMac(byte[] data) throws Exception {
        // (n + 7) / 8 * 8 rounds up to whole blocks, so 19 bytes become 24. Arrays.copyOf fills
        // the extra bytes with zeros, and data that is already a block multiple gets no extra
        // block.
        byte[] out = tdes(MAK, Arrays.copyOf(data, (data.length + 7) / 8 * 8), new byte[8]);
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }
}
