/*
 * Checks what DeviceFactory's CPAY connection and its non-payment devices do, against the Terminal
 * that CpayTestBase connects before each test. It covers rebinding after a package replacement, a
 * refused bind, the version log of a first init, the device getters, the system service, the OLED,
 * both scanners, the custom key and PrintTextUtils.fillText. Each test sets state on terminal or
 * on Robolectric's shadows and calls an SDK interface. It then reads back what terminal recorded
 * or what the listeners added to log. Results from other threads are waited for with await, and
 * main-looper callbacks are run with idle.
 */
package com.dralero.cpay.midsdk.dev;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dralero.cpay.midsdk.dev.common.exception.ErrorCode;
import com.dralero.cpay.midsdk.dev.common.utils.PrintTextUtils;
import com.dralero.cpay.midsdk.dev.define.IBarCodeScanner;
import com.dralero.cpay.midsdk.dev.define.ICustomService;
import com.dralero.cpay.midsdk.dev.define.IOledDev;
import com.dralero.cpay.midsdk.dev.define.IScanner;
import com.dralero.cpay.midsdk.dev.define.ISystemService;
import com.dralero.cpay.midsdk.dev.define.scanner.EnumCamera;
import com.dralero.cpay.midsdk.dev.define.scanner.OnScanCallback;
import com.dralero.cpay.midsdk.dev.define.system.EnumLedColor;
import com.dralero.cpay.midsdk.dev.define.system.InstallStatusListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.StandIns;
import standin.Terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CPAY: connection, the devices handed out, system service, OLED, scanners, custom key, versions. */
public class CpayConnectAndSystemTest extends CpayTestBase {

    @Test
    public void rebindsOnAReplacedServicePackageWithoutCallingBackAgain() throws Exception {
        // The base class has already connected, so the factory must be available before the
        // package is replaced.
        assertTrue(factory.isAvailable());
        Terminal replaced = new Terminal();
        replaced.setSerialNumber("NEW-SN");
        // A second Terminal with its own serial is installed under the same SDK type, so the
        // serial read later tells whether a rebind reached it.
        StandIns.install(app, EnumSDKType.CPAY_SDK, replaced);

        // The package URI carries the CPAY service package name, which is what ties this broadcast
        // to the bound service.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED,
                Uri.parse("package:" + EnumSDKType.CPAY_SDK.getPackageName())));
        // Runs the broadcast delivery and the reconnection queued on the main looper; the
        // assertions below depend on both having run.
        idle();

        assertEquals("NEW-SN", factory.getSystemDev().getTerminalSn());
        assertTrue(log.isEmpty()); // the init callback fired once, at the first connection
        // After release the factory reports itself unavailable, so release also ends the
        // connection made by the rebind.
        factory.release();
        assertFalse(factory.isAvailable());
    }

    @Test
    public void initReportsFalseWhenTheBindIsRefused() {
        // Drops the connection the base class made, so init starts a fresh bind.
        factory.release();
        // Robolectric makes bindService return false for this action, which is how the refused
        // bind is produced.
        shadowOf(app).declareActionUnbindable(EnumSDKType.CPAY_SDK.getServiceAction());

        // Both the return value and the callback report the refusal; the callback arrives only
        // after idle, and log holds it exactly once, so no later success call follows.
        assertFalse(factory.init(app, EnumSDKType.CPAY_SDK, ok -> log.add("init " + ok)));
        idle();

        assertEquals(Arrays.asList("init false"), log);
        assertFalse(factory.isAvailable());
    }

    @Test
    public void theFirstInitInAProcessLogsTheInstalledServiceVersion() throws Exception {
        factory.release();
        // context is a static field (set with a null target) reached by reflection; with it null,
        // init acts as the first init of a process, the case this test expects to log versions.
        Field stored = DeviceFactory.class.getDeclaredField("context");
        stored.setAccessible(true);
        stored.set(null, null); // as before the first init in a new process
        // Only the CPAY package is given a PackageInfo, with the version name the log line must
        // quote.
        PackageInfo service = new PackageInfo();
        service.packageName = EnumSDKType.CPAY_SDK.getPackageName();
        service.versionName = "5.1.2";
        shadowOf(app.getPackageManager()).installPackage(service);
        // Clearing ShadowLog drops earlier messages, so the matches below can only come from this
        // init.
        ShadowLog.clear();

        factory.init(app, EnumSDKType.CPAY_SDK, null);
        idle();

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "CPAY_SDK 版本：5.1.2".equals(l.msg)));
        // A second line names LKL_SDK as not installed; no package for it is added in this test.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "LKL_SDK 未安装！".equals(l.msg)));
    }

    @Test
    public void everyDeviceTypeIsHandedOut() throws Exception {
        // Walks every EnumDeviceType, so a constant without a device makes this fail, and the type
        // name is the assertion message showing which one.
        for (EnumDeviceType type : EnumDeviceType.values()) {
            assertNotNull(type.name(), factory.getDevice(type));
        }
        assertNotNull(factory.getCardReaderDev());
        assertNotNull(factory.getPbocService());
    }

    @Test
    public void systemServiceReadsAndSetsTheTerminal() throws Exception {
        // Every value set on terminal is distinct, so the list comparison below shows which getter
        // read which field.
        terminal.setSerialNumber("N86012345");
        terminal.setPinPadSn("PP-7");
        terminal.setPsamNo("PSAM-1");
        terminal.setIpAddress("10.0.0.8");
        terminal.setVersion("sys", "CPAY_V8_2.1.0");
        terminal.setVersion("emv", "EMV-4.3");
        terminal.setStorageLog(1, "0123456789");
        // getSDKVersion and readSDKVer both return this installed package's versionName, 3.2.1,
        // which terminal does not hold.
        PackageInfo service = new PackageInfo();
        service.packageName = EnumSDKType.CPAY_SDK.getPackageName();
        service.versionName = "3.2.1";
        shadowOf(app.getPackageManager()).installPackage(service);
        ISystemService sys = factory.getSystemDev();

        // readStorageLog(1, "", 4) returns the first four characters of the log stored at index 1:
        // "0123456789" gives "0123".
        assertEquals(Arrays.asList("N86012345", "PP-7", "PSAM-1", "10.0.0.8", "CPAY_V8_2.1.0", "EMV-4.3", "V8",
                "Dralero", "3.2.1", "3.2.1", "4.0.5.11", "0123"), Arrays.asList(sys.getTerminalSn(),
                sys.getPinPadSN(), sys.getPsamCardNo(), sys.getIpAddr(), sys.readSysVer(), sys.readEmvVer(),
                sys.getModel(), sys.getManufactureName(), sys.getSDKVersion(), sys.readSDKVer(),
                sys.getCpayMidLayerVersion(), sys.readStorageLog(1, "", 4)));

        // The time string is yyyyMMddHHmmss; terminal.time() is compared only down to the minute
        // in the default time zone, so the seconds field plays no part.
        assertTrue(sys.updateSysTime("20250102030405"));
        assertEquals("202501020304", new SimpleDateFormat("yyyyMMddHHmm").format(new Date(terminal.time())));
        // The three boolean calls are checked together; openHID, setLed and reboot are checked
        // through what terminal recorded.
        assertTrue(sys.openWifi() && sys.mountUSB() && sys.popCashBox());
        sys.openHID();
        sys.setLed(EnumLedColor.GREEN, 3, 5);
        sys.reboot();
        assertTrue(terminal.wifi() && terminal.usbMounted() && terminal.hid());
        assertEquals(1, terminal.cashBoxPops());
        // GREEN is recorded as 2, followed by the two numbers passed to setLed unchanged.
        assertArrayEquals(new int[] {2, 3, 5}, terminal.led());
        assertEquals(1, terminal.reboots());
    }

    @Test
    public void systemServiceInstallsUninstallsAndRelaysTouches() throws Exception {
        ISystemService sys = factory.getSystemDev();
        // The listener only writes to log, so the order of the four calls below becomes the order
        // of its entries.
        InstallStatusListener listener = new InstallStatusListener() {
            @Override
            public void onFinished(String result) {
                log.add("done");
            }

            @Override
            public void onError(int code, String message) {
                log.add("error " + code);
            }
        };
        // A real temporary file is needed because a path that does not exist is reported as
        // ERR_FILE_NOT_EXISTS.
        File apk = File.createTempFile("shop", ".apk");
        apk.deleteOnExit();
        // Registering the shop package is what lets its uninstall succeed; com.example.absent is
        // never registered, so it fails.
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shop.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(shop);

        sys.silentInstall(apk.getPath(), listener);
        sys.silentInstall(apk.getPath() + ".missing", listener);
        sys.silentUninstall("com.example.shop", listener);
        sys.silentUninstall("com.example.absent", listener);

        // No await is used: all four listener calls have arrived by the time the silent calls
        // return. Failed calls never reach the terminal, so one install and one uninstall are
        // recorded.
        assertEquals(Arrays.asList("done", "error " + ErrorCode.ERR_FILE_NOT_EXISTS, "done",
                "error " + ErrorCode.ERR_APP_NOT_INSTALLED), log);
        assertEquals(Arrays.asList(apk.getPath()), terminal.installed());
        assertEquals(Arrays.asList("com.example.shop"), terminal.uninstalled());

        // Registration finishes on another thread, so the test waits for terminal to hold a touch
        // sink before sending a touch.
        sys.addGlobalTouchListener(code -> log.add("touch " + code));
        await(terminal::hasTouchSink);
        terminal.touch(42);
        await(() -> log.contains("touch 42"));
        // Passing null still removes the sink, checked right away without await.
        sys.removeGlobalTouchListener(null);
        assertFalse(terminal.hasTouchSink());
    }

    @Test
    public void oledShowsTwoLinesAndClears() {
        IOledDev oled = (IOledDev) factory.getDevice(EnumDeviceType.OLED_DEV);

        // display returns true and terminal holds exactly the two lines in order; clear leaves an
        // empty array, not null.
        assertTrue(oled.display("金额", "12.00"));
        assertArrayEquals(new String[] {"金额", "12.00"}, terminal.oledLines());
        assertTrue(oled.clear());
        assertEquals(0, terminal.oledLines().length);
    }

    @Test
    public void scannerReportsTheShownCodeOrTimesOut() throws Exception {
        IScanner scanner = factory.getScanner();
        OnScanCallback callback = new OnScanCallback() {
            @Override
            public void onSuccess(String content) {
                log.add("scan " + content);
            }

            @Override
            public void onError(int errorCode) {
                log.add("error " + errorCode);
            }

            @Override
            public void onTimeout() {
                log.add("timeout");
            }
        };
        // The licence string given to draleroScanInit is the key terminal records, checked at the
        // end.
        scanner.draleroScanInit("licence-1");
        scanner.startScan(EnumCamera.BEHIND, 5000, callback);
        terminal.showCode("https://pay.example/q/1");
        // Waiting for the first result keeps the second scan from starting before the first has
        // reported.
        await(() -> log.size() == 1);
        // The second scan, 200 ms on the front camera, is shown no code, so it ends in onTimeout;
        // log must hold exactly one success then one timeout, with no error.
        scanner.startScan(EnumCamera.FRONT, 200, callback);
        await(() -> log.size() == 2);

        assertEquals("licence-1", terminal.scannerKey());
        assertEquals(Arrays.asList("scan https://pay.example/q/1", "timeout"), log);
    }

    @Test
    public void barCodeScannerOpensTheScanScreen() {
        // A real Activity is needed because the scan screen is opened with startActivityForResult,
        // which Robolectric records on the activity's shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ((IBarCodeScanner) factory.getDevice(EnumDeviceType.BAR_CODE_SCANNER_DEV)).scanBarCode(activity);

        // Only the intent's action is checked, not its extras or request code.
        assertEquals("com.dralero.smartzbar.action.SCAN",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void customKeyIsSeenOnlyWhenPressed() {
        ICustomService custom = (ICustomService) factory.getDevice(EnumDeviceType.CUSTOME_SERVICE);

        // Before any press the check is false; after pressKey with the same name it is true.
        assertFalse(custom.checkCustomKey("F1", 100));
        terminal.pressKey("F1");
        assertTrue(custom.checkCustomKey("F1", 100));
    }

    @Test
    public void fillTextPadsToTheLineShareByGbkWidth() {
        // Padding counts a Chinese character as 2 columns (its GBK byte length) and an ASCII one
        // as 1. The expected strings fit a 32-column line: 0.5 gives 16 columns, and 金额1 is 2+2+1
        // = 5 wide, so MIDDLE spreads 11 spaces as 5 before and 6 after.
        assertEquals("     金额1      ", PrintTextUtils.fillText("金额1", 0.5, PrintTextUtils.MIDDLE));
        // 0.45 of 32 is 14.4, taken as 14; 金额 is 4 wide, so RIGHT puts 10 spaces before it.
        assertEquals("          金额", PrintTextUtils.fillText("金额", 0.45, PrintTextUtils.RIGHT));
        // 2+2+1+16 = 21 columns exceed the 16 of half a line, and the text comes back as is,
        // neither padded nor cut.
        assertEquals("卡号:6212345678901234", PrintTextUtils.fillText("卡号:6212345678901234", 0.5,
                PrintTextUtils.LEFT));
    }
}
