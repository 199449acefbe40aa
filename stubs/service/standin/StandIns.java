// Stand-in for Android's delivery of a terminal's device service: binds each SDK type's stand-in service under
// Robolectric, as the system would deliver the real service to DeviceFactory's bind.
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.dralero.cpay.midsdk.dev.EnumSDKType;

import org.robolectric.Shadows;

import standin.cpay.CpayDeviceService;
import standin.emulator.EmulatorDeviceService;
import standin.lkl.LklDeviceService;
import standin.zjrc.ZjrcDeviceService;

public final class StandIns {

    private StandIns() {
    }

    /**
     * Makes a bind to the SDK type's service action and package deliver that SDK's stand-in service over the terminal.
     */
    public static void install(Application app, EnumSDKType type, Terminal terminal) {
        IBinder binder;
        switch (type) {
            case LKL_SDK:
                binder = LklDeviceService.create(terminal);
                break;
            case ZJRC_SDK:
                binder = ZjrcDeviceService.create(terminal);
                break;
            case SOFTWARE_SDK:
                binder = EmulatorDeviceService.create(terminal);
                break;
            default:
                binder = CpayDeviceService.create(terminal);
                break;
        }
        // As on Android, an unbind does not report a disconnect to the connection.
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Intent intent = new Intent(type.getServiceAction()).setPackage(type.getPackageName());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(type.getPackageName(), type.getPackageName() + ".DeviceService"), binder);
    }
}
