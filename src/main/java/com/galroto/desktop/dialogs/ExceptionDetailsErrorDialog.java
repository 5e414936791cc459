/*
 * Turns a status that carries an exception into a MultiStatus holding one child status per
 * stack-trace line, and shows it in a standard error dialog whose details area lists those
 * children.
 */
package com.galroto.desktop.dialogs;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog whose details list the stack trace of the status's exception, one line an entry.
 */
public class ExceptionDetailsErrorDialog extends ErrorDialog {

  public ExceptionDetailsErrorDialog(Shell parentShell, String dialogTitle, String message, IStatus status) {
    // The mask admits every severity from OK to ERROR, so the details show the children whatever
    // severity the status has.
    super(parentShell, dialogTitle, message, withStackTrace(status), IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
  }

  public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
    return new ExceptionDetailsErrorDialog(parent, dialogTitle, message, status).open();
  }

  private static IStatus withStackTrace(IStatus status) {
    if (status.getException() == null) {
      return status;
    }
    MultiStatus details = new MultiStatus(status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
    StringWriter trace = new StringWriter();
    status.getException().printStackTrace(new PrintWriter(trace));
    // \R splits on any line break, including \r\n; tabs become spaces, so "\tat a.B.c(B.java:5)"
    // shows as " at a.B.c(B.java:5)".
    for (String line : trace.toString().split("\\R")) { //$NON-NLS-1$
      details.add(new Status(status.getSeverity(), status.getPlugin(), line.replace('\t', ' ')));
    }
    return details;
  }
}
