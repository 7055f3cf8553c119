/*
 * On each start command, launches one background download of the file at the static download_url
 * into a vdo folder, then shows a toast with the outcome. onStartCommand derives the file name and
 * hands it to DownloadTask. DownloadTask streams the bytes to disk off the main thread and returns
 * "Success" or "Fail", and onPostExecute turns that into a "Success" or "Un Success" toast.
 */
package com.valtabex.queq;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadContent extends Service {
    // The address of the video to download.
    public static String download_url = "https://downloads.example/media/sample.mp4";
    Context context;

    @Override
    public void onCreate() {
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        String url =download_url;
        String[] nameFileArray = url.split("/");
        // The name is the text after the last '/', which is sample.mp4 for the default URL. "%20"
        // sequences are then removed rather than decoded, so "my%20clip.mp4" would be saved as
        // "myclip.mp4".
        String nameFile = nameFileArray[(nameFileArray.length) - 1];
        new DownloadTask(context,"1",download_url,nameFile.replace("%20","")).execute();
        Log.d("onStartCommand","onStartCommand");
        // START_STICKY lets the system restart the service after killing it. The intent is never
        // read, so a restart repeats the same download.
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned, so binding gives a client no interface.
        return null;
    }
    /**
     * doInBackground reads only the fields set by this constructor, so any arguments given to
     * execute() are ignored.
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {
        Context context ;
        String url = "";
        String fileName = "";
        String fileNameout = "";
        String path_file = "";
        String filePath = "";
        String filePathOut = "";
        String id = "";
        public DownloadTask(Context c,String id,String url,String fileName){
            this.context = c;
            this.url = url;
            this.id = id;
            this.fileName = fileName;
        }
        @Override
        protected void onPreExecute() {
            Log.d("DownloadTask","start");
        }
        @Override
        protected String doInBackground(String... param) {
            String result = "Fail";
            File file =null;
            try {
                int count = 0;
                URL u = new URL(url);
                URLConnection c = u.openConnection();
                c.connect();
                try{
                    // Uses the external storage root when it is mounted, otherwise the app cache
                    // directory. Only this folder is created.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        file = new File(Environment.getExternalStorageDirectory(), "QQShop");
                    } else {
                        file = context.getCacheDir();
                    }
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                InputStream is = new BufferedInputStream(u.openStream());
                // Only the parent folder is created above, so this write needs the vdo subfolder
                // to exist already. Otherwise opening the stream throws and the task reports
                // "Fail".
                filePath = file.getPath() + "/vdo/"+fileName;
                OutputStream out = new FileOutputStream(filePath);
                // Copies in 51200-byte chunks and logs the running byte total after each read.
                // read returns -1 at the end of the stream.
                byte data[] = new byte[1024*50];
                long total = 0;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    Log.d("download process",String.valueOf(total));
                    out.write(data, 0, count);
                }
                out.flush();
                out.close();
                is.close();
                result = "Success";
            } catch (Exception e) {
            }
            // Any exception, whether from the URL, the network or the file, skips the assignment
            // above, so "Fail" is returned with nothing logged.
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("DownloadTask","end");
            // Runs on the main thread, which is why the toast can be shown here.
            if(result.equals("Success")){
                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                Log.d("DownloadTask", "Success");
            }else{
                Toast.makeText(context, "Un Success", Toast.LENGTH_SHORT).show();
                Log.d("DownloadTask", "end");
            }

        }
    }
}
