/*
 * Connects DeviceFactory to the CPAY SDK over a fresh Terminal before each test and releases it
 * afterwards. Subclasses get log, events, the connected factory and helpers for the Robolectric
 * main looper, hex and 3DES. connect installs the service for terminal, calls init and idles the
 * looper so the bind completes. It then asserts the single "init true" callback, clears log, and
 * only then listens for every PBOC action on LocalBroadcastManager.
 */
package com.dralero.cpay.midsdk.dev;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dralero.cpay.midsdk.dev.common.utils.HexUtils;
import com.dralero.cpay.midsdk.dev.define.pboc.PbocEventAction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.StandIns;
import standin.Terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** CPAY_SDK as an app joins it: the CPAY stand-in service over a terminal, DeviceFactory.init, then the getters. */
@RunWith(RobolectricTestRunner.class)
public abstract class CpayTestBase {

    /**
     * JUnit builds one instance per test method, so every test gets its own Terminal and nothing
     * carries over.
     */
    protected final Terminal terminal = new Terminal();
    /** What the listeners of a test reported, in order. */
    protected final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** The PBOC broadcasts received, in order. */
    protected final List<Intent> events = Collections.synchronizedList(new ArrayList<Intent>());
    /**
     * Records every PBOC broadcast; it is registered in connect and unregistered in release.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    protected Application app;
    protected DeviceFactory factory;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        // The service is installed before init, so the bind has something to reach.
        StandIns.install(app, EnumSDKType.CPAY_SDK, terminal);
        factory = DeviceFactory.getInstance();
        // The callback writes to log, which is checked for one true report and then cleared so
        // tests start with it empty.
        factory.init(app, EnumSDKType.CPAY_SDK, ok -> log.add("init " + ok));
        // The connection callback runs on the main looper, so it has only run after idle.
        idle();
        assertEquals(Collections.singletonList("init true"), log);
        log.clear();
        // Registered only after init, so events holds just the test's own PBOC broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, PbocEventAction.getAllActions());
    }

    @After
    public void release() {
        // Undoes connect in reverse order.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        factory.release();
    }

    protected static void idle() {
        // Runs every task now queued on Robolectric's main looper, where the Android callbacks are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done (results arrive from the adapters' and the terminal's threads). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // A 5 s deadline; fail throws, so a condition that never holds ends the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling each round lets callbacks posted to the main looper run, and the 10 ms sleep
            // leaves time for the other threads.
            idle();
            Thread.sleep(10);
        }
    }

    protected static byte[] bytes(String hex) {
        return HexUtils.hexStringToByte(hex);
    }

    protected static String hex(byte[] data) {
        return HexUtils.bytesToHexString(data);
    }

    /** 3DES (double-length key) of whole blocks: ECB without iv, CBC from iv. */
    protected static byte[] tdes(String key, byte[] data, byte[] iv) throws Exception {
        // A double-length key is 32 hex characters; appending its first 16 gives K1 K2 K1, the 24
        // bytes DESede needs.
        byte[] k = bytes(key + key.substring(0, 16));
        // With NoPadding, data must be whole 8-byte blocks, or doFinal throws
        // IllegalBlockSizeException.
        Cipher c = Cipher.getInstance(iv == null ? "DESede/ECB/NoPadding" : "DESede/CBC/NoPadding");
        SecretKeySpec spec = new SecretKeySpec(k, "DESede");
        if (iv == null) {
            c.init(Cipher.ENCRYPT_MODE, spec);
        } else {
            c.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
        }
        return c.doFinal(data);
    }
}
