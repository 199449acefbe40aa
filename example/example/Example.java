/*
 * Runs one JUnit test under Robolectric that drives the device SDK end to end. main records the
 * SDK type in the "example.sdk" system property; run reads it back, calls StandIns.install with a
 * Terminal and initialises DeviceFactory for that type. It then prints text, swipes a track at the
 * Terminal and reads it, and loads a TMK and a MAK before asking for a MAC. Each asynchronous step
 * clears answer and starts a call whose listener fills it, and await pumps the main looper until
 * that happens. The Terminal is also queried directly for the lines it printed.
 */
package example;

import android.app.Application;
import android.os.Looper;

import com.dralero.cpay.midsdk.dev.DeviceFactory;
import com.dralero.cpay.midsdk.dev.EnumSDKType;
import com.dralero.cpay.midsdk.dev.define.ICardReaderDev;
import com.dralero.cpay.midsdk.dev.define.IPinPadDev;
import com.dralero.cpay.midsdk.dev.define.IPrinterDev;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardInfo;
import com.dralero.cpay.midsdk.dev.define.cardreader.CardReaderListener;
import com.dralero.cpay.midsdk.dev.define.cardreader.EnumReadCardType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumMacType;
import com.dralero.cpay.midsdk.dev.define.pinpad.EnumWorkKeyType;
import com.dralero.cpay.midsdk.dev.define.pinpad.PinPadConfig;
import com.dralero.cpay.midsdk.dev.define.printer.PrintListener;
import com.dralero.cpay.midsdk.dev.define.printer.PrinterDataItem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import standin.StandIns;
import standin.Terminal;

/**
 * An app's part, under Robolectric: binds the stand-in service of the SDK type given as the argument
 * (default CPAY_SDK), prints a receipt, reads a card it presents, loads a TMK and a MAK and computes a MAC.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    public static void main(String[] args) {
        // With no argument the type is CPAY_SDK. Any other argument must match an EnumSDKType
        // constant name, or valueOf in run throws.
        System.setProperty("example.sdk", args.length > 0 ? args[0] : "CPAY_SDK");
        Result result = JUnitCore.runClasses(Example.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        // The exit status is 0 only when the test passed and 1 otherwise, so a script can check
        // the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * This is a one-element array because the anonymous listeners can only capture effectively
     * final variables. Through it they hand their result back to run, and await treats null as no
     * answer yet.
     */
    private final Object[] answer = new Object[1];

    @Test
    public void run() throws Exception {
        EnumSDKType type = EnumSDKType.valueOf(System.getProperty("example.sdk"));
        Application app = RuntimeEnvironment.getApplication();
        Terminal terminal = new Terminal();
        StandIns.install(app, type, terminal);
        DeviceFactory factory = DeviceFactory.getInstance();
        factory.init(app, type, isSuccess -> System.out.println("connected to " + type + ": " + isSuccess));
        // Runs the main-looper tasks that init queued, so the connection callback and any binding
        // work finish before the devices are fetched.
        idle();

        // A receipt
        IPrinterDev printer = factory.getPrinterDev();
        // Cleared before each request so that await does not return the previous step's answer.
        answer[0] = null;
        printer.printText(Arrays.asList(new PrinterDataItem("SALE RECEIPT"), new PrinterDataItem("AMOUNT: 12.50")),
                new PrintListener() {
                    @Override
                    public void onFinish() {
                        answer[0] = "finished";
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        answer[0] = "error " + errorCode + " " + errorString;
                    }
                });
        System.out.println("print: " + await());
        for (String line : terminal.printedTexts()) {
            System.out.println("  | " + line);
        }

        // A card swiped at the terminal
        terminal.swipe(null, "6222020000000000018=25122011234567890", null);
        ICardReaderDev reader = factory.getCardReaderDev();
        answer[0] = null;
        // The timeout is 10000 ms. The LKL reader rejects any timeout of 1000 ms or less with
        // ERR_PARAMS_ERROR.
        reader.beginReadCard(EnumReadCardType.SWIPE, 10000, new CardReaderListener() {
            @Override
            public void onSuccess(CardInfo cardInfo) {
                answer[0] = "card " + cardInfo.getCardNo() + ", expires " + cardInfo.getExpDate();
            }

            @Override
            public void onFailure() {
                answer[0] = "read failed";
            }

            @Override
            public void onTimeout() {
                answer[0] = "timeout";
            }

            @Override
            public void onCanceled() {
                answer[0] = "canceled";
            }

            @Override
            public void onError(int errorCode, String message) {
                answer[0] = "error " + errorCode + " " + message;
            }
        });
        System.out.println("read card: " + await());

        // Keys and a MAC: the TMK in the clear, the MAK under the TMK with its check value
        IPinPadDev pinPad = factory.getPinPadDev();
        pinPad.config(new PinPadConfig());
        String tmk = "0123456789ABCDEFFEDCBA9876543210";
        byte[] mak = Terminal.bytes("1A2B3C4D5E6F70818293A4B5C6D7E8F9");
        // The MAK is enciphered under the TMK bytes and hex-encoded, which is the form loadWorkKey
        // receives here.
        String makUnderTmk = Terminal.hex(Terminal.encrypt(Terminal.bytes(tmk), false, mak));
        // For the check value, the MAK enciphers an 8-byte zero block and only the first 8 hex
        // digits (4 bytes) are kept.
        String check = Terminal.hex(Terminal.encrypt(mak, false, new byte[8])).substring(0, 8);
        System.out.println("load TMK: " + pinPad.loadTMK(tmk, null));
        System.out.println("load MAK: " + pinPad.loadWorkKey(EnumWorkKeyType.MAK, makUnderTmk, check));
        System.out.println("MAC (X9.9) of 3132333435363738: " + pinPad.getMac(EnumMacType.X9_9, "3132333435363738", null));
        factory.release();
    }

    /**
     * Polls at most 500 times, each time pumping the main looper and then sleeping 10 ms. It
     * returns as soon as a listener sets answer; otherwise it gives up after about 5 seconds or
     * more and returns null.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            idle();
            Thread.sleep(10);
        }
        return answer[0];
    }

    private static void idle() {
        // Robolectric's shadow of the main looper runs every task queued on that looper at this
        // point.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
