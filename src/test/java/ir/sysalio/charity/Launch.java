package ir.sysalio.charity;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app's launcher activity under Robolectric, outside surefire (README's start command). */
public class Launch {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchRun.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println("launch " + (r.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
