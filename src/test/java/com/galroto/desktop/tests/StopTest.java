/*
 * Hides every view of the plug-in, then stops its bundle and checks that the three fonts taken
 * from the old activator were disposed. After the restart it checks that the bundle is active
 * under a new activator.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.Activator;

import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.IViewReference;
import org.junit.Test;
import org.osgi.framework.Bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Stopping the plug-in disposes its fonts. Listed last in AllTests; the plug-in is started again. */
public class StopTest {

	@Test
	public void stopDisposesTheFonts() throws Exception {
		// Matches on the id prefix, so any view whose id begins with the plug-in id is closed.
		for (IViewReference view : UI.page().getViewReferences()) {
			if (view.getId().startsWith(Activator.PLUGIN_ID)) {
				UI.page().hideView(view);
			}
		}
		Activator plugin = Activator.getDefault();
		Font[] fonts = { plugin.getBoldFont(), plugin.getDirtyFont(), plugin.getItalicFont() };
		Bundle bundle = plugin.getBundle();
		bundle.stop();
		try {
			for (Font font : fonts) {
				assertTrue(font.isDisposed());
			}
		} finally {
			// The restart runs in finally, so a failed font check still leaves the plug-in running
			// for later tests.
			bundle.start();
		}
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertNotSame(plugin, Activator.getDefault());
	}
}
