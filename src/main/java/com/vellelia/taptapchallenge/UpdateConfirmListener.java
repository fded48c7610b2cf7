/*
 * Handles the Yes button of the update dialog by opening the update page with a view intent,
 * started from the activity that the dialog task holds.
 */
package com.vellelia.taptapchallenge;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateConfirmListener implements DialogInterface.OnClickListener
{
    final UpdateDialogTask dialogTask;

    UpdateConfirmListener(UpdateDialogTask dialogTask)
    {
        this.dialogTask = dialogTask;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/android/update/taptap-challenge-update-googleplay.php"));
        dialogTask.activity.startActivity(intent);
    }
}
