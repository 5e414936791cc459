/*
 * Contract for a node in the site tree: label, URL, parent and children, plus hooks for images,
 * colours, fonts, double-click, drop handling, decoration, deletion and URL checking. It extends
 * the raw Comparable, so implementations order sites through compareTo(Object).
 */
package com.galroto.desktop;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionDelegate;

public interface IGalroToSite extends Comparable {
	
	void setText(String text);

	String getText();

	void setSiteUrl(String url); 
	String getSiteUrl();

	void setParent(IGalroToSite parent);
	IGalroToSite getParent();	

	IGalroToSite[] getChildren();
	boolean hasChildren();

	void refresh();

	Image getImage();
	
	void doubleClick(StructuredViewer viewer);
	
	boolean discard();
	
	boolean validateUrl();

	public boolean canDrop(DropTargetEvent event);
	public void drop(DropTargetEvent event);

	public Color getBackground();
	public Color getForeground();
	
	public Font getFont();
	
	public IDecorator getDecorator();
	
	public IActionDelegate getDeleteAction();

}
