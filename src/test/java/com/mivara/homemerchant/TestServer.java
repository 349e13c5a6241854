package com.mivara.homemerchant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivara.homemerchant.manager.ActivityStack;
import com.mivara.homemerchant.stub.server.ApiServer;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

/**
 * Runs the stand-in API server for one test, with the app's HTTP client pointed at it.
 */
public class TestServer extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(0);
        unreachable(false);
        TestDevice.wifi();
        // The stack is static: screens of other tests would block "already open" checks.
        ActivityStack.getInstance().finishAll();
    }

    @Override
    protected void after() {
        ActivityStack.getInstance().finishAll();
        System.clearProperty("homemerchant.api.base");
        server.stop();
    }

    /** Points the app's HTTP client at a closed port (true), so its requests fail, or back at this server (false). */
    public void unreachable(boolean closed) {
        System.setProperty("homemerchant.api.base", "http://127.0.0.1:" + (closed ? 1 : server.port()));
    }

    /**
     * Lets the main looper run the answers of requests in flight until the condition holds, for
     * ten seconds at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
