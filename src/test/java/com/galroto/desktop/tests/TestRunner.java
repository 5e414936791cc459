/*
 * Without the galroto.test.result property the hook returns and the workbench runs normally;
 * otherwise failures and the summary also go to standard output.
 */
package com.galroto.desktop.tests;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs AllTests on the UI thread of the started workbench when galroto.test.result names the file
 * for the summary, then closes the workbench.
 */
public class TestRunner implements IStartup {

	public void earlyStartup() {
		String resultFile = System.getProperty("galroto.test.result");
		if (resultFile == null) {
			return;
		}
		// earlyStartup is called off the UI thread, so the suite is posted to the display, where
		// widgets may be used.
		Display.getDefault().asyncExec(() -> {
			Result result = new JUnitCore().run(AllTests.class);
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
			}
			int failed = result.getFailureCount();
			// Five tests run with one failure gives "4 passed, 1 failed".
			String summary = (result.getRunCount() - failed) + " passed, " + failed + " failed";
			System.out.println(summary);
			try {
				Files.writeString(Paths.get(resultFile), summary + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached even if writing the file fails.
			PlatformUI.getWorkbench().close();
		});
	}
}
