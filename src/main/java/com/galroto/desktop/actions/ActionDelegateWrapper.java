/*
 * Adapts an ActionDelegate into a JFace Action with the given label and image, so the delegate can
 * be placed where an Action is expected.
 */
package com.galroto.desktop.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.actions.ActionDelegate;

public class ActionDelegateWrapper extends Action {

  private ActionDelegate actionDelegate;

  public ActionDelegateWrapper(String text, ImageDescriptor image, ActionDelegate actionDelegate) {
    setText(text);
    setImageDescriptor(image);
    this.actionDelegate = actionDelegate;
  }

  @Override
  public void run() {
    // Forwards to the delegate with a null action argument.
    actionDelegate.run(null);
  }

}
