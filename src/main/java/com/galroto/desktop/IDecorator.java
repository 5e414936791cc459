/*
 * Maps a base image and an element to the image to display.
 */
package com.galroto.desktop;

import org.eclipse.swt.graphics.Image;

public interface IDecorator {

	Image getImage(Image base, Object element);
	
}
