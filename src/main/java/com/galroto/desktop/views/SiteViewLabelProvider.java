package com.galroto.desktop.views;

import com.galroto.desktop.GalroToSiteRoot;
import com.galroto.desktop.IGalroToSite;
import com.galroto.desktop.IDecorator;
import com.galroto.desktop.Messages;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * This class is the label provider for the view. It supplies the texts,
 * images, colors and fonts of the tree nodes.
 */

public class SiteViewLabelProvider extends LabelProvider implements
        IColorProvider, IFontProvider {
    private boolean showUrl;
    private boolean sortByUrl;

    /**
     * This method will return the image that relates to the node
     * 
     * @param element
     *            The node to get the image for
     * @return The image
     */
    public Image getImage(Object element) {
        // The decorator runs only when the site has a base image, and a null image is returned
        // undecorated.
        if (element instanceof IGalroToSite) {
            Image image = ((IGalroToSite) element).getImage();
            if (image != null) {
                IDecorator decorator = ((IGalroToSite) element)
                        .getDecorator();
                if (decorator != null)
                    return decorator.getImage(image, element);
            }
            return image;
        } else
            return null;
    }

    /**
     * This method will get the text for the node
     * 
     * @param element
     *            The node to get the text for
     * @return The text
     */
    public String getText(Object element) {
        // Only roots show their URL. When sorting by URL, the URL leads so the label reads in sort
        // order, e.g. "[url] text" rather than "text [url]".
        if (element instanceof GalroToSiteRoot) {
            if (showUrl)
                if (sortByUrl)
                    return '[' + ((IGalroToSite) element).getSiteUrl() + "] " + //$NON-NLS-1$ 
                            ((IGalroToSite) element).getText();
                else
                    return ((IGalroToSite) element).getText() + " [" + //$NON-NLS-1$
                            ((IGalroToSite) element).getSiteUrl() + "]";  //$NON-NLS-1$
           
            return ((IGalroToSite) element).getText();
        } else if (element instanceof IGalroToSite)
            return ((IGalroToSite) element).getText();
        else if (element instanceof PendingUpdateAdapter)
            return Messages.SiteViewLabelProvider_pending; 
        else
            return element.toString();
    }

    /**
     * This method will set if the URL should or should not be shown.
     * 
     * @param showUrl The URL flag
     */
    public void setShowUrl(boolean showUrl) {
        this.showUrl = showUrl;
    }

    /**
     * This method will set whether the label provider should sort by URL or not.
     * 
     * @param sortByUrl The indicator to sort the URL.
     */
    public void setSortByUrl(boolean sortByUrl) {
        this.sortByUrl = sortByUrl;
    }
    
    /**
     * This method will get the background color for the
     * element.
     * 
     * @param element The element to get the background for
     * @return The background color
     */
    public Color getBackground(Object element) {
        if (element instanceof IGalroToSite) {
            IGalroToSite site = (IGalroToSite) element;
            return site.getBackground();
        } else
            return null;
    }

    /**
     * This method will get the foreground color for the
     * element.
     * 
     * @param element The element to get the foreground for
     * @return The foreground color
     */
    public Color getForeground(Object element) {
        if (element instanceof IGalroToSite) {
            IGalroToSite site = (IGalroToSite) element;
            return site.getForeground();
        } else
            return null;
    }

    /**
     * This method will get the font for the element in
     * the tree.
     * 
     * @return The font
     */
    public Font getFont(Object element) {
        if (element instanceof IGalroToSite) {
            IGalroToSite site = (IGalroToSite) element;
            return site.getFont();
        }
        return null;
    }
}
