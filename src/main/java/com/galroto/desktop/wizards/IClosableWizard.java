package com.galroto.desktop.wizards;

/**
 * Interface used by wizards that can be finished and closed on request.
 */
public interface IClosableWizard
{
    /**
     * Finishes and closes the wizard.
     */
    void finishAndClose();
}
