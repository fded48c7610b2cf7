/*
 * Builds and shows a yes/no dialog offering an app update, with the buttons wired to the update
 * confirm and cancel listeners. The version check posts it to the UI thread.
 */
package com.vellelia.taptapchallenge;

import android.app.AlertDialog;

final class UpdateDialogTask implements Runnable
{
    final MainActivity activity;

    UpdateDialogTask(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle("Update Available")
                .setMessage("An update for the game is available!\n\nOpen Android Market and see the details?")
                .setPositiveButton("Yes", new UpdateConfirmListener(this)).setNegativeButton("No", new UpdateCancelListener(this))
                .show();

    }
}
