package com.galroto.desktop.views;

import com.galroto.desktop.Activator;
import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * This class is the content provider for the view. It supplies the sites
 * and loads deferred children into the tree.
 */

public class SiteViewContentProvider extends WorkbenchContentProvider {
    /** The viewer management */
    protected TreeViewer viewer;
    /** The manager to handle the deferred loading into the tree */
    private DeferredTreeContentManager manager;

    /**
     * This method will handle an array of elements in the tree
     * 
     * @param parentElement
     *            The parent or root of the tree
     * @return The elements in the tree
     */
    public Object[] getChildren(Object parentElement) {
        // The view as input yields the top-level sites from Activator, bypassing deferred loading.
        if (parentElement instanceof GalroToSiteView) {
            return Activator.getSites();
        } else if (parentElement instanceof GalroToSiteRoot)
            ((GalroToSiteRoot) parentElement).checkCredentials();
        
        // Deferred elements get a pending placeholder while a background job fetches children.
        // Before inputChanged there is no manager, so they load synchronously.
        if (manager != null && parentElement instanceof IDeferredWorkbenchAdapter)
            return manager.getChildren(parentElement);
        
        return super.getChildren(parentElement);
    }

    /**
     * This method will return the parent of the given node
     * 
     * @param element
     *            The node to get the parent for
     * @return the parent
     */
    public Object getParent(Object element) {
        if (element instanceof IGalroToSite) {
            return ((IGalroToSite) element).getParent();
        }
        return null;
    }

    /**
     * This method will return if the given element has any children. This is
     * needed in order for the deferred loading to work properly
     * 
     * @param element
     *            The element to check
     * @return true if the node has children, false otherwise
     */
    public boolean hasChildren(Object element) {
        if (element instanceof IGalroToSite) {
            // Sites decide for themselves. Pending placeholders never expand, and any other
            // element is assumed expandable so deferred loading can start.
            return (((IGalroToSite) element).hasChildren());
        }

        // want to insure pending nodes don't get children
        if (element instanceof PendingUpdateAdapter) {
            return false;
        }

        return true;
    }

    /**
     * This method will get the root element
     * 
     * @param inputElement
     *            The input element
     * @return The array of elements to add
     */
    public Object[] getElements(Object inputElement) {
        // Top-level elements go through the same path as children, so the view input maps to the
        // site list.
        return getChildren(inputElement);
    }

    public void dispose() {
    }
    
    /**
     * This method will initialize the input
     * 
     * @param viewer
     *            The viewer
     * @param oldInput
     *            The old input
     * @param newInput
     *            The new input
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {   
        // Each input change creates a fresh manager for the new viewer, replacing any manager
        // given through setManager.
        if (viewer instanceof AbstractTreeViewer) {
            manager = new DeferredTreeContentManager(this,
                (AbstractTreeViewer) viewer);
        }
        
        super.inputChanged(viewer, oldInput, newInput);
    }
    
    /**
     * This method will set the manager for this provider
     * 
     * @param manager The manager that should be set
     */
    public void setManager(DeferredTreeContentManager manager) {
        this.manager = manager;
    }
}
