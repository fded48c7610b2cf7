/*
 * Handles the No button of the update dialog by doing nothing; the dialog still closes on its own.
 */
package com.vellelia.taptapchallenge;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener
{
    final UpdateDialogTask dialogTask;

    UpdateCancelListener(UpdateDialogTask dialogTask)
    {
        this.dialogTask = dialogTask;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
