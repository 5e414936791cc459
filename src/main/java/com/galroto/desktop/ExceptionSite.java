/*
 * A tree node that stands for a caught exception. Its label comes from the exception's message and
 * it shows an error icon. A double-click opens an error-details dialog with the exception wrapped
 * in an error status, and the property sheet lists its description and message.
 */
package com.galroto.desktop;

import com.galroto.desktop.dialogs.ExceptionDetailsErrorDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ExceptionSite extends GalroToSite {

	private Exception exception;
	
	public static String P_ID_MESSAGE = "msg";
	public static String P_MESSAGE = Messages.ExceptionSite_errorMessage;
	
	/**
	 * Shared by every instance and filled once in the static block. It replaces the base class's
	 * description-and-url list.
	 */
	public static List customDescriptors = new ArrayList();
	
	static {
		customDescriptors.add(new PropertyDescriptor( 
				P_ID_DESCRIPTION, P_DESCRIPTION));
		customDescriptors.add(new PropertyDescriptor( 
				P_ID_MESSAGE, P_MESSAGE));		
	}
	
	/**
	 * The exception must not be null, since its message is read at once. A message containing
	 * "nested exception is" whose cause has a message uses the cause's message. Otherwise the
	 * message is used, or the class name when it is null. For example, new IllegalStateException()
	 * is labelled java.lang.IllegalStateException.
	 */
	public ExceptionSite(Exception exception) {
		this.exception = exception;
		if (exception.getMessage() != null && exception.getMessage().contains("nested exception is") //$NON-NLS-1$
				&& exception.getCause() != null && exception.getCause().getMessage() != null) {
			setText(exception.getCause().getMessage());
		} else {
			if (exception.getMessage() == null) {
				setText(exception.getClass().getName());
			} else {
				setText(exception.getMessage());
			}
		}
	}
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	public Image getImage() {
		return Activator.getImage("error.gif");
	}
	
	public void doubleClick(StructuredViewer viewer) {
		ExceptionDetailsErrorDialog.openError(Display.getDefault().getActiveShell(),
				Messages.ExceptionSite_errorDetails, 
				Messages.ExceptionSite_unexpectedError, 
				new Status(IStatus.ERROR, Activator.PLUGIN_ID, exception.getLocalizedMessage(), exception));
	}
	
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return (IPropertyDescriptor[]) customDescriptors.toArray(new IPropertyDescriptor[customDescriptors.size()]);
	}
	
	/**
	 * The message key reads the localized message from the current exception, so setException
	 * changes it. Unknown keys give null.
	 */
	public Object getPropertyValue(Object propKey) {
		if (P_ID_MESSAGE.equals(propKey))
			return getException().getLocalizedMessage();
		else if (P_ID_DESCRIPTION.equals(propKey))
			return getText();
		return null;
	}
}
