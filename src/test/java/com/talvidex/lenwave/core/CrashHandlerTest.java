/*
 * Checks that the app's default uncaught exception handler is a CrashHandler, and that calling it
 * sends a bug report to the server and then exits with status 10. A SecurityManager that refuses
 * only exit turns that exit into an exception the test can catch, and the finally block removes
 * the manager. The report fields are then read from the backend store.
 */
package com.talvidex.lenwave.core;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvidex.lenwave.StandIn;

import java.security.Permission;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's crash handler reports an uncaught exception (Bug/Report) before the process ends. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Rule
    public final StandIn backend = new StandIn();

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionIsReported() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // The handler ends the process (System.exit) after reporting: the test keeps its JVM.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission keeps the rest of the run working under the manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("跳绳计数越界"));
            // Reached only if the handler returned without trying to exit.
            fail("the process did not end");
        } catch (SecurityException e) {
            // The message holds the exit status the handler asked for, here 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }

        // The report may reach the store after the handler returns, so the test polls.
        await(() -> !backend.store().bugReports.isEmpty());
        Map<String, String> report = backend.store().bugReports.get(0);
        assertEquals("java.lang.IllegalStateException: 跳绳计数越界", report.get("Bug_Message"));
        // The exception was created in this test, so its stack trace holds this method's frame.
        // The trace is also the failure message.
        assertTrue(report.get("Bug_StackTrace"), report.get("Bug_StackTrace").contains("CrashHandlerTest.anUncaughtExceptionIsReported"));
        assertEquals("3.0.17", report.get("Bug_Version"));
        assertEquals("android", report.get("Bug_Platform"));
    }
}
