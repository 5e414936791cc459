/*
 * Checks that the plug-in's bundle is active and that opening its site view gives a
 * GalroToSiteView.
 */
package com.galroto.desktop.tests;

import com.galroto.desktop.Activator;
import com.galroto.desktop.views.GalroToSiteView;

import org.junit.Test;
import org.osgi.framework.Bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmokeTest {

	@Test
	public void pluginStartsAndSitesViewOpens() throws Exception {
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
		// showView also dispatches events for 200 ms before returning the view.
		assertTrue(UI.showView(Activator.SITE_VIEW_ID) instanceof GalroToSiteView);
	}
}
