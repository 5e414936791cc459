package com.galroto.desktop;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer of dragged sites within the workbench. The sites themselves stay in this instance; only
 * the type name crosses the native drag and drop.
 */
public class SiteTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.galroto.desktop.sites"; //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final SiteTransfer INSTANCE = new SiteTransfer();

	private IGalroToSite[] sites;

	public static SiteTransfer getInstance() {
		return INSTANCE;
	}

	protected void javaToNative(Object object, TransferData transferData) {
		sites = (IGalroToSite[]) object;
		super.javaToNative(TYPE_NAME.getBytes(), transferData);
	}

	protected Object nativeToJava(TransferData transferData) {
		Object bytes = super.nativeToJava(transferData);
		return bytes != null && TYPE_NAME.equals(new String((byte[]) bytes)) ? sites : null;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected boolean validate(Object object) {
		return object instanceof IGalroToSite[];
	}
}
