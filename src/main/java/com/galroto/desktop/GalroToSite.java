/*
 * The base tree node for a site. It holds a label, URL, parent, image and a lazily built child
 * array, and acts as its own property source and workbench adapter, so one object feeds the tree,
 * the labels and the property sheet. Children are fetched through the overridable getChildSites
 * and cached until refresh clears them. The drop, colour, font, decorator, delete-action and
 * property-editing hooks are no-op or null defaults. Equality and hashing combine label and URL.
 */
package com.galroto.desktop;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class GalroToSite implements IGalroToSite, IPropertySource, IWorkbenchAdapter, IAdaptable {
	
	protected String text;
	private String url;
	private IGalroToSite parent;
	protected Image image;
	protected IGalroToSite[] children;

	public static String P_ID_DESCRIPTION = "desc"; //$NON-NLS-1$
	public static String P_DESCRIPTION = Messages.GalroToSite_description; 

	public static String P_ID_URL = "url";  //$NON-NLS-1$
	public static String P_URL = "Url"; 
  
  // Property descriptors.
  public static List descriptors = new ArrayList();
	
	static {
		// Initialization of property descriptors.
		descriptors.add(new PropertyDescriptor( 
				P_ID_DESCRIPTION, P_DESCRIPTION)); 
		descriptors.add(new PropertyDescriptor( 
				P_ID_URL, P_URL));

	}

	public void doubleClick(StructuredViewer viewer) {
		// noop
	}
	
	public IGalroToSite[] getChildren() {
		return getChildren(true);
	}

	/**
	 * With fetch false no lookup is made, so null is returned until children have been fetched
	 * once. With fetch true, a null cache is filled from getChildSites and then reused.
	 */
	public IGalroToSite[] getChildren(boolean fetch) {
		if (children == null && fetch) {
			children = getChildSites();
		}

		return children;
	}
	protected IGalroToSite[] getChildSites() {
		return new IGalroToSite[] { };
	}
	
	public Image getImage() {
		return image;
	}

	public IGalroToSite getParent() {
		return parent;
	}

	/**
	 * Stored text may hold the placeholder %slash% for a slash, and each read converts it back,
	 * e.g. "a%slash%b" becomes "a/b".
	 */
	public String getText() {
		if (text == null) { return null;}
		else 
		return text.replaceAll("%slash%", "/");
	}
	
	public boolean hasChildren() {
		return false;
	}
	
	public void setParent(IGalroToSite _parent) {
		parent = _parent;
	}

	public void setText(String _text) {
		text = _text;
	}
	
	public String getSiteUrl() {
		return url;
	}
	
	public void setSiteUrl(String _url) {
		url = _url;
	}

	/**
	 * Only drops the cached array. The next getChildren(true) rebuilds it from getChildSites.
	 */
	public void refresh() {
		children = null;
	}

	public boolean discard() {
		return false;
	}
	
	/**
	 * True when java.net.URL accepts the string, which checks the syntax and that the protocol is
	 * known, not that the host can be reached.
	 */
	public boolean validateUrl() {
		try {
			new URL(url);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}
	
	/**
	 * Sites are ordered by label. A null own label or a non-site argument gives 0, and a non-null
	 * label sorts after a null one. Example: "alpha" against "beta" is negative.
	 */
	public int compareTo(Object compareToObject) {
		if (getText()!=null && (compareToObject instanceof IGalroToSite)) {
			IGalroToSite compareToSite = (IGalroToSite) compareToObject;
			if (compareToSite.getText() == null)
				return 1;
			return getText().compareTo(compareToSite.getText());
		}
		
		return 0;
	}

	public Object getEditableValue() {
		return getText();
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return (IPropertyDescriptor[]) getDescriptors().toArray(new IPropertyDescriptor[getDescriptors().size()]);

	}
	
	private static List getDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object propKey) {
		if (P_ID_DESCRIPTION.equals(propKey))
			return getText();
		else if (P_ID_URL.equals(propKey))
			return getSiteUrl();
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}

	public Object[] getChildren(Object o) {
		return getChildren();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	public String getLabel(Object o) {
		return getText();
	}

	public Object getParent(Object o) {
		return getParent();
	}

	/**
	 * Returns this for IWorkbenchAdapter, and for IDeferredWorkbenchAdapter only when a subclass
	 * implements that interface. Any other adapter type gets null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IWorkbenchAdapter.class)
			return this;
		if (adapter == IDeferredWorkbenchAdapter.class && 
				this  instanceof IDeferredWorkbenchAdapter)
			return this;
		return null;
	}

	public void setImage(Image image) {
		this.image = image;		
	}

	public boolean canDrop(DropTargetEvent event) {
		return false;
	}

	public void drop(DropTargetEvent event) {
		
	}
	
	public String toString() {
		return this.getText();
	}
	
	public Color getBackground() {
		return null;
	}

	public Font getFont() {
		return null;
	}

	public Color getForeground() {
		return null;
	}

	public IDecorator getDecorator() {
		return null;
	}
	
	public IActionDelegate getDeleteAction() {
		return null;
	}
	
	/**
	 * When both sites have a non-blank URL, they are equal if label plus URL concatenate to the
	 * same string. Otherwise Object identity decides.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof GalroToSite) && getSiteUrl() != null && getSiteUrl().trim().length() > 0) {
			GalroToSite compareTo = (GalroToSite) obj;
			if (compareTo.getSiteUrl() != null && compareTo.getSiteUrl().trim().length() > 0) {
				return (getText() + getSiteUrl()).equals(compareTo.getText() + compareTo.getSiteUrl());
			}
		}
		return super.equals(obj);
	}
	
	/**
	 * Hashes the same label-plus-URL string, with null parts appearing as "null", e.g. "nullnull"
	 * when both are null.
	 */
	public int hashCode() {
		return (getText() + getSiteUrl()).hashCode();
	}

}
