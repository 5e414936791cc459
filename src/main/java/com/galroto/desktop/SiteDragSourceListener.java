/*
 * Starts a drag of sites in the site tree and records them with the GalroTo site view. It supplies
 * them either as a site array or as the viewer's selection, depending on the transfer type the
 * drop target asks for.
 */
package com.galroto.desktop;

import com.galroto.desktop.views.GalroToSiteView;

import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Drags the sites selected in the GalroTo Sites view and hands them to the view.
 */
public class SiteDragSourceListener implements DragSourceListener {

	private TreeViewer viewer;
	private IGalroToSite[] sites;

	public SiteDragSourceListener(TreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * A drag starts only when every selected element is a site.
	 */
	public void dragStart(DragSourceEvent event) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		List<?> selected = selection.toList();
		// An empty selection cancels the drag; each non-site element clears doit, and &= keeps it
		// false once cleared.
		event.doit = !selected.isEmpty();
		for (Object object : selected) {
			event.doit &= object instanceof IGalroToSite;
		}
		if (event.doit) {
			// Kept in a field because dragSetData runs later and returns this array for
			// SiteTransfer.
			sites = selected.toArray(new IGalroToSite[selected.size()]);
			LocalSelectionTransfer.getTransfer().setSelection(selection);
			if (GalroToSiteView.getView() != null) {
				GalroToSiteView.getView().setDraggedSites(sites);
			}
		}
	}

	public void dragSetData(DragSourceEvent event) {
		if (SiteTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = sites;
		} else if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
			event.data = LocalSelectionTransfer.getTransfer().getSelection();
		}
	}

	public void dragFinished(DragSourceEvent event) {
		// Clears the shared local selection so that a later drop does not see these sites.
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}
}
