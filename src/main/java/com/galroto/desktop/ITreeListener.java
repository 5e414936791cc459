package com.galroto.desktop;

import org.eclipse.swt.widgets.Listener;

/**
 * Handles a tree listener
 */
public interface ITreeListener extends Listener {
	
	/**
	 * @return Returns the type of listener (i.e. <code>SWT.MouseUp</code>).
	 */
	public int getListenerType();
	
	/**
	 * Reports whether this listener is needed.
	 */
	public boolean isNeeded();
}
