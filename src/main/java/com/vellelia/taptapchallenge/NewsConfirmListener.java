/*
 * Handles the Yes button of the news dialog by opening the announcement page with a view intent,
 * started from the activity that the dialog task holds.
 */
package com.vellelia.taptapchallenge;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class NewsConfirmListener implements DialogInterface.OnClickListener
{
    final NewGameDialogTask dialogTask;

    NewsConfirmListener(NewGameDialogTask dialogTask)
    {
        this.dialogTask = dialogTask;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/android/update/latest-news-googleplay.php"));
        dialogTask.activity.startActivity(intent);
    }
}
