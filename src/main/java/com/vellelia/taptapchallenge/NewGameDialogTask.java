/*
 * Builds and shows a yes/no dialog announcing another game, with the buttons wired to the news
 * confirm and cancel listeners. It runs on the UI thread after the news check posts it through the
 * activity's handler.
 */
package com.vellelia.taptapchallenge;

import android.app.AlertDialog;

final class NewGameDialogTask implements Runnable
{
    final MainActivity activity;

    NewGameDialogTask(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher)
                .setTitle("New Game Released")
                .setMessage("Northwind Games, developer of the game in which you are now playing, just released a new game!\n\nOpen Android Market and see the details?")
                .setPositiveButton("Yes", new NewsConfirmListener(this)).setNegativeButton("No", new NewsCancelListener(this))
                .show();

    }
}
