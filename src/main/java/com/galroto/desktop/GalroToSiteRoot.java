/*
 * An abstract top-level site that opens in a web browser and shows a 16x16 favicon. The icon comes
 * either from a named file in the plug-in's image location, loaded and scaled on first request, or
 * from the host's /favicon.ico. Fetched icons are held in a static cache per repository URL, and
 * failed URLs are remembered in a static list so they are not fetched again. Subclasses supply the
 * site type and the credential check.
 */
package com.galroto.desktop;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public abstract class GalroToSiteRoot extends GalroToSite implements IWebBrowsable {

	private Image favIcon;
	private String favIconFileName;
	
	/**
	 * Keyed by the exact repository URL string, not the host, so two URLs on one host are fetched
	 * separately. putFavIcon can add entries directly.
	 */
	private static final HashMap<String, Image> favIcons = new HashMap<String, Image>();
	
	private static final List<String> noFavIconSites = new ArrayList<String>();
	
	/**
	 * Any failure, including a null or malformed site URL, goes to Activator.handleError instead
	 * of propagating.
	 */
	@Override
	public void doubleClick(StructuredViewer viewer) {
		try {
			URL url = new URL(getSiteUrl());
			Utils.createBrowser().openURL(url);
		} catch (Exception e) {
			Activator.handleError(e);
		}
	}

	/**
	 * Passing null works because doubleClick here never uses the viewer.
	 */
	public void openWithWebBrowser() {
		doubleClick(null);
	}
	
	public abstract String getType();

	public abstract void checkCredentials();

	public static URL getFaviconUrl(String repositoryUrl) throws MalformedURLException {
		URL url = new URL(repositoryUrl);
		String host = url.getHost();
		String protocol = url.getProtocol();
		String favString = protocol + "://" + host + (url.getPort() == -1 ? "" : ":" + url.getPort()) + "/favicon.ico";
		return new URL(favString);
	}
	
	public static Image getFaviconForUrl(String repositoryUrl) throws MalformedURLException {
		Image favIcon = favIcons.get(repositoryUrl);
		if (favIcon != null) {
			return favIcon;
		} else if (noFavIconSites.contains(repositoryUrl)) {
			return null;
		}
		
		URL favUrl = getFaviconUrl(repositoryUrl);
		try {
			ImageDescriptor desc = ImageDescriptor.createFromURL(favUrl);
			// Images with no data, or with a width or height of 16, are used as loaded; other
			// sizes are scaled to 16x16. In both branches a null image marks the URL as having no
			// favicon.
			if (desc.getImageData() == null || desc.getImageData().width == 16 || desc.getImageData().height == 16) {
				favIcon = ImageDescriptor.createFromURL(favUrl).createImage(false);
				if (favIcon != null) {
					favIcons.put(repositoryUrl, favIcon);
				} else {
					noFavIconSites.add(repositoryUrl);
				}
				return favIcon;
			} else {
				ImageData data = desc.getImageData().scaledTo(16,16);
				favIcon = ImageDescriptor.createFromImageData(data).createImage(false);
				if (favIcon != null) {
					favIcons.put(repositoryUrl, favIcon);
				} else {
					noFavIconSites.add(repositoryUrl);
				}
				return favIcon;
			}
		} catch (SWTException e) {
			// An SWTException while loading also marks the URL, so it is not fetched again.
			noFavIconSites.add(repositoryUrl);
			return null;
		}		
	}
	
	public void setFavIconFileName(String favIconFileName) {
		this.favIconFileName = favIconFileName;
	}
		
	/**
	 * When the icon is already loaded, or no file name is set, the field is returned as it is. A
	 * missing file leaves the field null, so the file is looked for again on the next call.
	 */
	public Image getFavIcon() throws MalformedURLException {
		if (favIcon == null && favIconFileName != null) {
			File favIconFile = new File(Activator.getImageFileLocation() + File.separator + favIconFileName);
			if (favIconFile.exists()) {			
				// The file image is replaced by a 16x16 copy and disposed.
				Image fileImage = ImageDescriptor.createFromFile(null, favIconFile.getAbsolutePath()).createImage();
				favIcon = new Image(Display.getDefault(), fileImage.getImageData().scaledTo(16,16));
				fileImage.dispose();
			}
		}
		
		return favIcon;	
	}
	
	public static void putFavIcon(String url, Image favIcon) {
		favIcons.put(url, favIcon);
	}
	
	public String getFavIconFileName() {
		return favIconFileName;
	}
}
