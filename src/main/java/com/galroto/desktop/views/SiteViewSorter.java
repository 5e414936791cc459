package com.galroto.desktop.views;

import com.galroto.desktop.GalroToSiteRoot;

import java.text.Collator;

import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class is the sorter for the site view
 */

public class SiteViewSorter extends TreePathViewerSorter {
    /** Constant to sort by description */
    public static final int DESCRIPTION = 0;
    /** Constant to sort by type */
    public static final int TYPE = 1;
    /** Constant to sort by URL */
    public static final int URL = 2;
    /** The sort order */
    private int sortOrder;
    /** The collator to sort */
    private Collator collator;

    /**
     * Constructor
     *
     */  
    public SiteViewSorter() {
        // The collator uses the default locale, so site order follows that locale's rules rather
        // than raw character codes.
        collator = Collator.getInstance();
    }
    
    /**
     * This method will get the currently used sort order
     * 
     * @return The sort order
     */
    public int getSortOrder() {
        // Until set, this is 0, which is DESCRIPTION.
        return sortOrder;
    }

    /**
     * This method will set the sort order
     * 
     * @param sortOrder
     *            The sort order constant
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * This method will compare two nodes and get the order
     * 
     * @param viewer
     *            The viewer
     * @param e1
     *            The first node to compare
     * @param e2
     *            The second node to compare
     * @return a negative number if e1 is before e2, zero if they are equal,
     *         a positive number otherwise
     */
    public int compare(Viewer viewer, Object e1, Object e2) {

        // sites are compared by the key of the current sort order
        if (e1 instanceof GalroToSiteRoot && e2 instanceof GalroToSiteRoot) {
            // Only two site roots are compared by the sort key, and any other pair falls through
            // below.
            GalroToSiteRoot root1 = (GalroToSiteRoot) e1;
            GalroToSiteRoot root2 = (GalroToSiteRoot) e2;
            
            String c1 = null;
            String c2 = null;
            
            // by description
            if (sortOrder == DESCRIPTION) {
                c1 = root1.getText();
                c2 = root2.getText();
            }

            // Type and text are joined so sites group by type and then order by text within a
            // type, e.g. type "A" with text "x" sorts as "Ax".
            if (sortOrder == TYPE) {
                // by type
                if (root1.getText() == null)
                    c1 = root1.getType();
                else
                    c1 = root1.getType() + root1.getText();

                if (root2.getText() == null)
                    c2 = root2.getType();
                else
                    c2 = root2.getType() + root2.getText();
            }
            
            //If sort by URL
            if (sortOrder == URL) {
                c1 = root1.getSiteUrl();
                c2 = root2.getSiteUrl();
            }
            
            // A missing key compares as empty and so sorts before any non-empty key.
            if (c1 == null)
                c1 = ""; //$NON-NLS-1$
            
            if (c2 == null)
                c2 = ""; //$NON-NLS-1$
            
            // For an order outside the three constants both keys stay empty, and every pair of
            // roots compares equal.
            return collator.compare(c1, c2);
        }

        // Other elements use their natural order when both are Comparable.
        if (e1 instanceof Comparable && e2 instanceof Comparable) {
            Comparable<Object> c1 = (Comparable<Object>) e1;
            Comparable<Object> c2 = (Comparable<Object>) e2;
            return c1.compareTo(c2);
        } else {
            // Otherwise the default sorter compares by category and then by the viewer's label
            // text.
            return super.compare(viewer, e1, e2);
        }
    }
}
