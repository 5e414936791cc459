package com.galroto.desktop;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * Hands a drop in the GalroTo Sites view to the site under the cursor, when that site accepts it.
 */
public class SiteDropAdapter extends ViewerDropAdapter {

	public SiteDropAdapter(TreeViewer viewer) {
		super(viewer);
	}

	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return target instanceof IGalroToSite && ((IGalroToSite) target).canDrop(getCurrentEvent());
	}

	public boolean performDrop(Object data) {
		((IGalroToSite) getCurrentTarget()).drop(getCurrentEvent());
		return true;
	}
}
