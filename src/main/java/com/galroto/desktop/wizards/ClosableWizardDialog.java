package com.galroto.desktop.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog that its pages can finish and close, as the Finish button does.
 */
public class ClosableWizardDialog extends WizardDialog implements IClosableWizard {

    public ClosableWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    public void finishAndClose() {
        finishPressed();
    }
}
