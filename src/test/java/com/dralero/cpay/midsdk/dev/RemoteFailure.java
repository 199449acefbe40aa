package com.dralero.cpay.midsdk.dev;

import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** Service client handles whose named calls fail as a lost service's do (RemoteException); other calls reach the real one. */
final class RemoteFailure {

    private RemoteFailure() {
    }

    /**
     * Swaps the client handle that the adapter holds in field for one whose named calls fail, until a getter of
     * DeviceFactory hands the adapter its real handle again.
     */
    @SuppressWarnings("unchecked")
    static void inject(Object adapter, String field, String... failing) throws Exception {
        Field handle = adapter.getClass().getDeclaredField(field);
        handle.setAccessible(true);
        handle.set(adapter, of((Class<Object>) handle.getType(), handle.get(adapter), failing));
    }

    static <T> T of(Class<T> type, T real, String... failing) {
        final List<String> names = Arrays.asList(failing);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (names.contains(method.getName())) {
                throw new RemoteException(method.getName() + " failed");
            }
            try {
                return method.invoke(real, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }
}
