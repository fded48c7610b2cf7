/*
 * Downloads a properties file describing another game's announcement. If the announcement is not
 * for this app, is still current and is newer than the last one shown, it records the id and posts
 * the news dialog to the UI thread. Any failure, from a network error to a malformed number, ends
 * the check silently through the catch.
 */
package com.vellelia.taptapchallenge;

import android.content.SharedPreferences;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Properties;

final class NewsCheckThread extends Thread
{
    final MainActivity activity;

    NewsCheckThread(MainActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        try {
            URL newsURL = new URL("http://www.developer.example/android/update/latest-news-googleplay.txt");

            URLConnection conn = newsURL.openConnection();
            InputStream is = conn.getInputStream();

            Properties newsProperties = new Properties();
            try {
                newsProperties.load(is);
            } finally {
                is.close();
            }

            // A missing news.package makes this throw, which ends the check through the catch.
            if(newsProperties.getProperty("news.package").equals(activity.getPackageName()))
                return;

            int id = 0;
            String idString = newsProperties.getProperty("news.id");
            if(idString != null)
                id = Integer.parseInt(idString);

            int day = 0;
            String dayString = newsProperties.getProperty("news.day");
            if (dayString != null)
                day = Integer.parseInt(dayString);

            int month = 0;
            String monthString = newsProperties.getProperty("news.month");
            if (monthString != null)
                month = Integer.parseInt(monthString);

            int year = 0;
            String yearString = newsProperties.getProperty("news.year");
            if (yearString != null)
                year = Integer.parseInt(yearString);

            Calendar now = Calendar.getInstance();

            Calendar newsCal = Calendar.getInstance();
            newsCal.clear();
            // Calendar months count from 0, so news.month 1 becomes January.
            newsCal.set(year, month-1, day);

            int expire = 0;
            String expireString = newsProperties.getProperty("news.expire");
            if (expireString != null)
                expire = Integer.parseInt(expireString);

            // Integer division truncates to whole days: 7.9 days counts as 7, so with expire 7 the
            // news still shows, and only day 8 and later are skipped.
            long timeDiffDays = (now.getTimeInMillis() - newsCal.getTimeInMillis())/(1000 * 60 * 60 * 24);
            long lastId = activity.getPreferences(0).getLong("lastNewsID", 0);

            if (timeDiffDays > expire)
                return;

            // Ids must rise for news to show: with lastNewsID 3, id 3 is skipped and id 4 passes.
            if(lastId >= id)
                return;

            SharedPreferences.Editor editor = activity.getPreferences(0).edit();
            // The id is saved before the dialog is posted, so later checks skip this announcement
            // whatever the user answers.
            editor.putLong("lastNewsID", id);
            editor.commit();

            activity.handler.post(activity.newsDialogTask);
        }
        catch(Exception e)
        {
        }
    }
}
