/*
 * Downloads a remote version code and, when it is greater than this app's installed versionCode,
 * posts the update dialog to the UI thread; any failure ends the check silently.
 */
package com.vellelia.taptapchallenge;

import android.content.pm.PackageInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

final class VersionCheckThread extends Thread
{
    final MainActivity activity;

    VersionCheckThread(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        try {
            URL updateURL = new URL("http://www.developer.example/android/update/taptap-challenge-googleplay.versionCode");

            URLConnection conn = updateURL.openConnection();
            InputStream is = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is);

            // The buffer starts at 50 bytes and grows as needed while the whole response is read
            // byte by byte.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            try {
                while((current = bis.read()) != -1){
                    baf.append((byte)current);
                }
            } finally {
                bis.close();
            }

            //Convert the Bytes read to a String.
            String text = new String(baf.toByteArray());
            // The response must be only a decimal integer; any other text, a trailing newline
            // included, throws, and the catch skips the dialog.
            int version = Integer.valueOf(text).intValue();

            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // For example, remote 12 against installed 11 shows the dialog, while 11 or lower does
            // not.
            if(version > pInfo.versionCode) {
                activity.handler.post(activity.updateDialogTask);
            }
        }
        catch(Exception e)
        {
        }
    }
}
