/*
 * Starts the app as a full-screen board that keeps the screen on. It prepares local media folders
 * once storage permission is granted, picks the API endpoint from the saved mode, and then either
 * opens first-time setup or fetches board data. Fetching is a chain of two background tasks,
 * getBoardDetail then getAPIData, and getAPIData restarts the chain after any failure, so it
 * retries until a queue list with result 1 arrives and the board opens through ScreenController.
 * Results land in the static boardDetail and boardQueueList, which other screens such as Queue0G
 * read, and the static isFirstAccess flag decides whether a fresh list opens the board.
 */
package com.valtabex.queq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtabex.helper.constance.ResultCode;
import com.valtabex.model.ApiModel;
import com.valtabex.queq.controller.ScreenController;
import com.valtabex.services.ApiService;
import com.valtabex.services.RequestPermission;
import com.valtabex.services.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity {
    /**
     * Checked by getAPIData before it opens the board. onCreate, the exit dialog, result code 0
     * and Queue0G's onDestroy each set it back to true.
     */
    public static boolean isFirstAccess = true;
    private ScreenController screenController;
    private TextView txStatus;
    private ProgressBar pgLoading;
    private RelativeLayout root;
    private SharedPref pref;
    /**
     * Shared with other screens: Queue0G renders from this list, and the CONFIG_SCREEN_SUCCESS
     * result reopens the board with it.
     */
    public static ApiModel.RequestQueueList boardQueueList;
    public static ApiModel.RequestBoardDetail boardDetail;
    private RequestPermission permissionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.main);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            txStatus = (TextView) findViewById(R.id.txStatus);
            pgLoading = (ProgressBar) findViewById(R.id.progressBar1);
            root = (RelativeLayout) findViewById(R.id.root);

            // Start Services
            startService(new Intent(this, GetBannerServices.class));

            permissionProvider = new RequestPermission(this);

            // Folders are created before assets are copied because copyAssets lists each video
            // folder, and File.list returns null for a folder that does not exist, which would
            // skip the copy. If permission is refused, neither step runs.
            permissionProvider.checkPermissionStorage(new RequestPermission.PermissionStorageListener() {
                @Override
                public void onPermissionStorageSuccess() {
                    makeDefaultFolder();
                    copyAssets();
                }

                @Override
                public void onPermissionStorageError() {

                }
            });

            screenController = new ScreenController(this);

            pref = new SharedPref(this);

            isFirstAccess = true;

            // Mode selects two things. Even values (0, 2) use the demo endpoint and odd ones (1,
            // 3) use production, while getAPIData uses 0 and 1 for the queue list with
            // announcements and 2 and 3 for the one without. For example, mode 3 means production
            // with no announcements. Any other value leaves the endpoint unchanged.
            if (pref.getMode() == 0 || pref.getMode() == 2) {
                ApiService.endpoint = ApiService.endpoint_demo;
            } else if (pref.getMode() == 1 || pref.getMode() == 3) {
                ApiService.endpoint = ApiService.endpoint_production;
            }

            // An empty saved token means no board is configured yet, so setup is shown instead of
            // a fetch. Queue0G's logout clears the token so that this branch is reached again.
            if (pref.getBoardToken().equals("")) {
                new Setting().PageFirstShow(this);
            } else {
                ApiService.setToken(pref.getBoardToken());
                new getBoardDetail().execute();
            }

            // A long press anywhere on the root layout opens settings. Returning false leaves the
            // event unconsumed.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new Setting().show(MainActivity.this);
                    return false;
                }
            });

            txStatus.setText("Initializing...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copy file from assets to another folder in SDcard
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();

        String[] files = null;

        try {
            files = assetManager.list("");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("tag", "Failed to get asset file list.", e);
        }

        // Only the video folders are seeded. For each one that exists and holds no regular files,
        // the bundled queq_eng_version.mp4 is copied in and every other asset name is skipped. A
        // folder that already holds any file is left untouched.
        for (int i = 0; i < folderVDO.length; i++) {
            File sources = new File(Environment.getExternalStorageDirectory(), folderVDO[i]);
            // The filter counts only regular files, so a folder holding only subfolders still
            // counts as empty.
            String[] list_file = sources.list((dir, filename) -> new File(dir, filename).isFile());

            if(list_file != null){
                if (list_file.length == 0) {
                    for (String filename : files) {
                        InputStream in = null;
                        OutputStream out = null;

                        try {
                            if (filename.equals("queq_eng_version.mp4")) {
                                in = assetManager.open(filename);
                                File outDir = new File(Environment.getExternalStorageDirectory(), folderVDO[i]);

                                if (!outDir.exists()) {
                                    outDir.mkdirs();
                                }

                                File outFile = new File(outDir.getPath(), filename);
                                out = new FileOutputStream(outFile);
                                // The streams are closed here rather than in copyFile, which
                                // leaves closing to its caller.
                                copyFile(in, out);
                                in.close();
                                out.flush();
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("tag", "Failed to copy asset file: " + filename, e);
                        }
                    }
                }
            }

        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Each write passes only the count actually
     * read, so a short final chunk is not padded. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Back asks for confirmation. Yes resets isFirstAccess and closes the activity, and no only
     * dismisses the dialog.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder myBuild = new AlertDialog.Builder(this);
        myBuild.setTitle("Warning");
        myBuild.setMessage("Do you want to exit ?");
        myBuild.setIcon(android.R.drawable.ic_dialog_alert);
        myBuild.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {

                        isFirstAccess = true;
                        finish();

                    }
                });
        myBuild.setNegativeButton(android.R.string.no, null);
        myBuild.show();
        return;
    }

    /**
     * Handles result codes from screens started for a result. A code of 0 finishes this activity.
     * A code of 99 relaunches the app through its launch intent with CLEAR_TOP and no transition
     * animation. CONFIG_SCREEN_SUCCESS reopens the board with the last fetched queue list. Other
     * codes only reach the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0) {
            isFirstAccess = true;
            finish();
        } else if (resultCode == 99) {
            // Restart APP
            Intent mStartActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(
                            getBaseContext().getPackageName());

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            overridePendingTransition(0, 0); // use 0, 0 for no animation
            finish();
        } else if (resultCode == ResultCode.CONFIG_SCREEN_SUCCESS) {
            screenController.openBoardQueue(boardQueueList);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public static int count_chenge_sound = 5;
    public static int count_sound_random = 1;
    public static int random_number = 0;

    /**
     * Lists every folder created on external storage once storage permission is granted. folderVDO
     * names the two of these that receive a default video.
     */
    private String[] folderFile = {
            "QQShop/vdo",
            "QQShop/vdo_type1",
            "QQShop/ads_bottom_type1",
            "QQShop/ads_bottom_type2",
            "QQShop/ads_bottom_type3",
            "QQShop/ads_bottom_type4",
            "QQShop/ads_header",
            "QQShop/signage/top",
            "QQShop/signage/bottom",
            "QQShop/ads_sizzler_type_1-2",
            "QQShop/signage_sizzler",
            "QQShop/signage_myband"
    };

    private String[] folderVDO = {
            "QQShop/vdo",
            "QQShop/vdo_type1"
    };

    private void makeDefaultFolder() {
        try {
            File file;
            for (String folder : folderFile) {
                file = new File(Environment.getExternalStorageDirectory(), folder);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * First step of the fetch chain. It stores the board detail in the static field and then
     * starts getAPIData, whether or not the detail call produced anything. Each step creates a new
     * task instance because an AsyncTask can be executed only once.
     */
    private class getBoardDetail extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            boardDetail = ApiService.getBoardDetail();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            new getAPIData().execute();
        }
    }

    private class getAPIData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txStatus.setText("Please waiting the system connect...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Mode 0 or 1 fetches the list with announcements and mode 2 or 3 fetches it without.
            // Any other mode leaves boardQueueList as it was.
            if (pref.getMode() == 0 || pref.getMode() == 1) {

                boardQueueList = ApiService.getQueueList(MainActivity.this);

            } else if (pref.getMode() == 2 || pref.getMode() == 3) {

                boardQueueList = ApiService.reqQueueListNoAnnounce(MainActivity.this);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Failures become exceptions so that one catch handles them. A null list shows the
                // waiting message and a result other than 1 shows the server's result_desc. In
                // both cases the chain restarts at getBoardDetail, so fetching repeats until it
                // succeeds.
                if (boardQueueList == null) throw new Exception("Please waiting the system connect...");
                pgLoading.setVisibility(View.VISIBLE);
                if (boardQueueList.result != 1) {
                    throw new Exception(boardQueueList.result_desc);
                } else {

                    // The board is opened only while isFirstAccess is true. If opening throws, the
                    // chain is restarted as above. The finally block then runs in both outcomes,
                    // hiding the progress bar and setting the loading text.
                    if (isFirstAccess) {
                        try {

                            if (boardQueueList == null) throw new Exception("Please waiting the system connect...");

                            screenController.openBoardQueue(boardQueueList);

                        } catch (Exception e) {
                            e.printStackTrace();
                            pgLoading.setVisibility(View.GONE);
                            txStatus.setText(e.getMessage());
                            new getBoardDetail().execute();
                        } finally {
                            pgLoading.setVisibility(View.GONE);
                            txStatus.setText("Loading your queue page");
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                pgLoading.setVisibility(View.GONE);
                txStatus.setText(e.getMessage());
                new getBoardDetail().execute();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system's permission answer to permissionProvider, which holds the storage
        // listener set up in onCreate.
        permissionProvider.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
