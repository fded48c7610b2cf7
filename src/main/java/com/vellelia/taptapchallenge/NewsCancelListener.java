/*
 * Handles the No button of the news dialog by doing nothing; the dialog still closes on its own.
 */
package com.vellelia.taptapchallenge;

import android.content.DialogInterface;

final class NewsCancelListener implements DialogInterface.OnClickListener
{
    final NewGameDialogTask dialogTask;

    NewsCancelListener(NewGameDialogTask dialogTask)
    {
        this.dialogTask = dialogTask;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
