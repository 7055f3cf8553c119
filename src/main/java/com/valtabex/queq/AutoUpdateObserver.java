/*
 * Runs two self-reposting loops on Handlers of the constructing thread. autoUpdate polls the queue
 * list and publishes each successful result to static fields, the optional callback and all
 * Observers. It also colours the activity's status views green or red. refreshLoop checks each
 * second how far the current time is past a stored check value and, beyond its threshold,
 * reschedules autoUpdate. Both loops start 1500 ms after construction, and only
 * unregisterAutoUpdate stops them. The static helpers append log text to a file and turn date-time
 * fields into epoch seconds in GMT+7.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtabex.model.ApiModel;
import com.valtabex.services.ApiService;
import com.valtabex.services.ConfigCompanyID;
import com.valtabex.services.SharedPref;
import com.valtabex.services.SoundExoPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.TimeZone;

public class AutoUpdateObserver extends Observable {

    private Activity activiy;
    private CallBackQueueListner callBackQueueListner;
    private ConfigCompanyID configCompanyID;

    // For screens that are only Observers: they hear of each good poll through update().
    public AutoUpdateObserver(Activity activity) {
        this(activity, null);
    }

    /**
     * autoUpdate and refreshLoop are declared further down but already exist here, because field
     * initializers run before the constructor body. pref is assigned after the posts, which is
     * enough: the posted runnables run only 1500 ms later, once the Looper reaches them.
     */
    public AutoUpdateObserver(Activity activity, CallBackQueueListner callBackQueueListner) {

        configCompanyID = new ConfigCompanyID(activity);
        // new Handler() binds to the calling thread's Looper, so every poll, ApiService call and
        // view update runs on that thread.
        aHandler = new Handler();
        aHandler.postDelayed(autoUpdate, 1500);
        cHandler = new Handler();
        cHandler.postDelayed(refreshLoop, 1500);
        activiy = activity;
        pref = new SharedPref(activiy);
        this.callBackQueueListner = callBackQueueListner;
    }

    private SharedPref pref;
    private Handler aHandler;
    private Handler cHandler;
    private SimpleDateFormat tdf = new SimpleDateFormat("HH-MM-SS");
    private Time now = new Time();
    /**
     * Delay after a successful poll. Failed polls, exceptions and skipped passes use 1500 ms
     * instead.
     */
    private int TIME_DELAY = 2000;
    private boolean isUnRegis = false;

    /**
     * Sets the flag first, so a pass that is mid-run does not repost, then drops the pending posts
     * of both loops. isUnRegis is never reset, so a stopped instance stays stopped.
     */
    public void unregisterAutoUpdate() {
        isUnRegis = true;
        aHandler.removeCallbacks(autoUpdate);
        cHandler.removeCallbacks(refreshLoop);
    }


    /**
     * Appends str to tablet_id.txt in LogQQ/table on mounted external storage; otherwise it uses
     * the app cache directory, and table is not used. Missing folders are created. Failures are
     * logged, and nothing is thrown.
     */
    public static void writeFile(Activity act, String str, String tablet_id, String table) {
        OutputStreamWriter oWriter = null;
        FileOutputStream fout;
        File file = null;
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory(), "LogQQ/" + table);
            } else {
                file = act.getCacheDir();
            }
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            file.createNewFile();
            // Append mode: each call adds to the end of the file with no separator, so callers
            // supply their own newlines.
            fout = new FileOutputStream(file.getPath() + "/" + tablet_id + ".txt", true);
            oWriter = new OutputStreamWriter(fout);
            oWriter.append(str);
            oWriter.close();
            fout.close();
        } catch (Exception ex) {
            Log.e("", ex.toString());
        }


    }


    /**
     * Passes the 24-hour value with "AM", which componentTimeToTimestamp turns back into the same
     * hour of day.
     */
    public static int getTime() {
        final Calendar c = Calendar.getInstance();
        return componentTimeToTimestamp(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), "AM");
    }

    /**
     * Returns whole epoch seconds for the given fields, read as GMT+7. month is zero-based, as
     * Calendar.MONTH expects. getTime reads its fields in the device's zone, so its result is the
     * true current second only on a device set to GMT+7.
     */
    public static int componentTimeToTimestamp(int year, int month, int day, int hour, int minute, int second, String am_pm) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+7"));

        if (am_pm.equals("AM")) {
            c.set(Calendar.AM_PM, Calendar.AM);
        } else {
            c.set(Calendar.AM_PM, Calendar.PM);
        }
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DATE, day);
        // HOUR is the 12-hour field. With AM_PM set just before it, a lenient Calendar computes
        // hour of day as AM_PM*12+HOUR. So hour 15 with "AM" gives 15:00, and so does hour 3 with
        // "PM".
        c.set(Calendar.HOUR, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        int time = (int) (c.getTimeInMillis() / 1000);
        c.clear();
        return time;
    }

    private Runnable autoUpdate = new Runnable() {
        @Override
        public void run() {
            int delay = TIME_DELAY;
            try {

                Queue4G.strLogs = "";

                // While a sound is playing, no request is made and the pass retries in 1500 ms.
                // Polling resumes on the first pass that finds isPlaying false.
                if (!SoundExoPlayer.isPlaying) {
                    ApiModel.RequestQueueList response = null;
                    // Modes 0 and 1 use getQueueList, and modes 2 and 3 use
                    // reqQueueListNoAnnounce. Any other mode leaves response null and is handled
                    // as a failed poll.
                    if (pref.getMode() == 0 || pref.getMode() == 1) {
                        response = ApiService.getQueueList(activiy);
                    } else if (pref.getMode() == 2 || pref.getMode() == 3) {
                        response = ApiService.reqQueueListNoAnnounce(activiy);
                    }
                    if (response != null) {
                        // These static fields are set before the callback and the observers run,
                        // so those can already read the new list from MainActivity.boardQueueList.
                        MainActivity.boardQueueList = response;
                        Queue4G.isUpdateDisplay = true;
                        if (callBackQueueListner != null) callBackQueueListner.onResponse(true, response);
                        setChanged();
                        notifyObservers(response);
                        // Status views are looked up only on layouts that are not horizontal.
                        // There, ivStatus and tvVersion turn green here and red on failure, with
                        // the app's version name as the text.
                        if(!configCompanyID.isHorizontalShop()){
                            ImageView img = (ImageView) activiy.findViewById(R.id.ivStatus);
                            TextView tv = (TextView) activiy.findViewById(R.id.tvVersion);
                            img.setBackgroundColor(Color.GREEN);
                            PackageInfo pInfo = activiy.getPackageManager().getPackageInfo(activiy.getPackageName(), 0);
                            String version = pInfo.versionName;
                            tv.setText("Version " + version);
                            tv.setBackgroundColor(Color.GREEN);
                            tv.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return false;
                                }
                            });
                        }
                        delay = TIME_DELAY;
                    } else {
                        // failed polls retry sooner
                        delay = 1500;
                        if (callBackQueueListner != null) callBackQueueListner.onResponse(false, response);
                        if(!configCompanyID.isHorizontalShop()){
                            ImageView img = (ImageView) activiy.findViewById(R.id.ivStatus);
                            TextView tv = (TextView) activiy.findViewById(R.id.tvVersion);
                            img.setBackgroundColor(Color.RED);
                            PackageInfo pInfo = activiy.getPackageManager().getPackageInfo(activiy.getPackageName(), 0);
                            String version = pInfo.versionName;
                            tv.setText("Version " + version);
                            tv.setBackgroundColor(Color.RED);
                        }
                    }
                } else {
                    delay = 1500;
                }
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as one from a view lookup or getPackageInfo, ends up here
                // and shortens the next delay to 1500 ms.
                delay = 1500;
            } finally {
                // Once isUnRegis is set, a pass already running ends the chain instead of
                // reposting.
                if (!isUnRegis)
                    aHandler.postDelayed(this, delay);
            }
        }
    };

    // Restarts the update loop when the last recorded check is too old.
    public Runnable refreshLoop = new Runnable() {
        @Override
        public void run() {
            try {

                int currentTime = getTime();
                int td = currentTime - pref.getCheck();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                sdf.format(new Date());

                // getTime gives whole seconds, so this fires, for example, with a check value of
                // 1000000 and a current time of 1060001. It drops any pending autoUpdate and posts
                // one 3000 ms later, so a single poll stays queued on aHandler.
                if (td > (1 * 60000)) {
                    aHandler.removeCallbacks(autoUpdate);
                    aHandler.postDelayed(autoUpdate, 3000);
                }

            } catch (Exception e) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                sdf.format(new Date());
            } finally {
                // Reposts from finally, so an exception never ends this loop. Only the
                // removeCallbacks call in unregisterAutoUpdate stops it.
                cHandler.postDelayed(refreshLoop, 1000);
            }

        }
    };

    /**
     * Returns the contents of config.txt in QQSIS on mounted external storage, or in the cache
     * directory otherwise. Lines are joined without newlines, so the lines "o" and "n" give "on".
     */
    private String readConfig() {
        String strV = "";
        File file = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory(), "QQSIS");
            } else {
                file = activiy.getCacheDir();
            }
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            FileInputStream inp = new FileInputStream(file.getPath() + "/config.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inp);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
                strV = new String(stringBuilder);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            strV = "";
        }
        OutputStreamWriter oWriter = null;
        FileOutputStream fout;
        // For a missing, unreadable or empty file, writes "off" over it and returns "off". If that
        // write fails, "" is returned.
        if (strV.equals("")) {
            try {
                file.createNewFile();
                fout = new FileOutputStream(file.getPath() + "/config.txt");
                oWriter = new OutputStreamWriter(fout);
                oWriter.append("off");
                oWriter.close();
                fout.close();
                strV = "off";
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
        return strV;

    }

    /**
     * Always reports a change; Android's notifyObservers asks this, the JVM's reads the flag that
     * setChanged sets.
     */
    @Override
    public synchronized boolean hasChanged() {
        return true;
    }

    /**
     * Called on the handler thread after each pass that made a request: with true and the
     * response, or with false and null. It is not called on passes skipped for a playing sound.
     */
    public interface CallBackQueueListner {
        void onResponse(boolean isSuccess, ApiModel.RequestQueueList response);
    }
}
