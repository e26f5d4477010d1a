package arl.terminal.marinelogger.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Start command: runs {@link StartRun} (the app under Robolectric) outside surefire. */
public final class StartLauncher {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartRun.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The exit code is 0 only when every test passed, so the caller can check the result of
        // the start command.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
