/*
 * Chooses a base storage directory, lists ad files in its subfolders, and filters banner records
 * from a JSON config read from log.txt in that directory. The constructor picks the directory
 * once, so getPathAds and parseConfigBanner rely on it having been set. parseConfigBanner stores
 * the last parsed P_Banner, which getConfigBanner returns. The date filter in getAdsFile uses the
 * DateUtil moment fixed at construction.
 */
package com.valtabex.helper.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.valtabex.model.M_ItemBanner;
import com.valtabex.model.P_Banner;
import com.valtabex.services.SharedPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StorageManager {
    /**
     * Subfolder suffixes for getPathAds; each begins and ends with "/", so file names can be
     * appended directly.
     */
    public static final String VIDEO_SIGNAGE_PATH = "/vdo/";
    public static final String VIDEO_SIGNAGE = "Video Sinage";

    public static final String VIDEO_VDO_TYPE1_PATH = "/vdo_type1/";
    public static final String VIDEO_TYPE1 = "Video Type 1";

    public static final String SIGNAGE_TOP_PATH = "/signage/top/";
    public static final String SIGNAGE_TOP = "Top";

    public static final String SIGNAGE_BOTTOM_PATH = "/signage/bottom/";
    public static final String SIGNAGE_BOTTOM = "Bottom";

    public static final String STATUS_PAUSE = "PAUSE";

    /**
     * Base directory set in getCacheDir; it stays null if that method throws before assigning it.
     */
    private File cacheDir;
    private String TAG = "StorageManager";
    private Context context;
    private P_Banner pBanner;
    private DateUtil dateUtil;
    /**
     * Raw text of the last config read; it starts empty, so the first non-empty read always
     * parses.
     */
    private String oldString = "";
    public StorageManager(Context context){
        this.context = context;
        this.dateUtil = new DateUtil(context);
        getCacheDir();
    }

    /**
     * Uses external storage when it is mounted, with the folder chosen by whether the saved screen
     * type equals "1"; otherwise uses the app's internal cache directory. Any exception is printed
     * and swallowed.
     */
    private void getCacheDir() {
        try {
            SharedPref sharedPref = new SharedPref(context);
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                if(sharedPref.getScreenType().equals("1")){
                    cacheDir = new File(Environment.getExternalStorageDirectory(), "QQShop");
                }else{
                    cacheDir = new File(Environment.getExternalStorageDirectory(), "QQShop_Landscape");
                }
            }else{
                cacheDir = context.getCacheDir();
            }
            if(!cacheDir.exists())
                cacheDir.mkdirs();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Plain concatenation: a base ending in /QQShop with VIDEO_SIGNAGE_PATH gives a path ending in
     * /QQShop/vdo/.
     */
    public String getPathAds(String type){
        return cacheDir.getPath() + type ;
    }

    public ArrayList<String> getAdsFileName(String path){
        File dir = new File(path);
        // dir.list returns null for a missing or unreadable directory, which gives an empty list
        // below.
        String[] files = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if(new File(dir, name).isFile()){
                    Log.e("File name (IF)",name);
                }else{
                    Log.e("File name (ELSE)",name);
                }
                return new File(dir, name).isFile();
            }
        });
        ArrayList<String> filename = new ArrayList<>();
        if(files != null && files.length > 0){
            for (int i = 0; i < files.length; i++) {
                // Hidden entries, whose names start with ".", are skipped.
                if(!files[i].startsWith(".")){
                    filename.add(files[i]);
                }
            }
        }
        return filename;
    }

    public ArrayList<String> getAdsFile(ArrayList<M_ItemBanner> items){
        if(items != null && items.size() > 0){
            // Sorts the caller's list in place with the highest order first, because rhs is
            // compared to lhs.
            Collections.sort(items, new Comparator<M_ItemBanner>() {
                @Override
                public int compare(M_ItemBanner lhs, M_ItemBanner rhs) {
                    return rhs.getOrder().compareTo(lhs.getOrder());
                }
            });
            ArrayList<String> filename = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                // Keeps an item only if the construction moment lies inside its date window and
                // its upper-cased status is not PAUSE, so "pause" is skipped too.
                boolean isValid = dateUtil.checkDate(items.get(i).getStart_date(), items.get(i).getEnd_date());
                if(isValid){
                    if(!items.get(i).getStatus().toUpperCase().equals(STATUS_PAUSE))
                        filename.add(items.get(i).getFilename());
                }
            }
            return filename;
        }
        return new ArrayList<>();
    }

    /**
     * Uses the same in-place descending sort as getAdsFile, but filters only on position equal to
     * type, with no date or status check.
     */
    public ArrayList<String> getAdsFileBYType(ArrayList<M_ItemBanner> items, String type){
        if(items != null && items.size() > 0){
            Collections.sort(items, new Comparator<M_ItemBanner>() {
                @Override
                public int compare(M_ItemBanner lhs, M_ItemBanner rhs) {
                    return rhs.getOrder().compareTo(lhs.getOrder());
                }
            });
            ArrayList<String> filename = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if(items.get(i).getPosition().equals(type)){
                    filename.add(items.get(i).getFilename());
                }
            }
            return filename;
        }
        return new ArrayList<>();
    }

    /**
     * Returns true when log.txt is unchanged since the last read, and false after a fresh parse or
     * any error. Lines are joined without separators. On the first call an empty file matches the
     * initial empty oldString, so the method returns true while pBanner is still null.
     */
    public boolean parseConfigBanner(){
        try{
            String path = cacheDir.getPath() + "/" + "log.txt";
            File f = new File(path);
            FileInputStream is = new FileInputStream(f);
            InputStreamReader inputStreamReader=new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = reader.readLine();
            StringBuilder json = new StringBuilder();
            while (line != null) {
                json.append(line);
                line = reader.readLine();
            }
            is.close();
            inputStreamReader.close();
            reader.close();

            if (oldString.equals(json.toString())) {
                Log.e(TAG,json.toString());
                json.delete(0, json.length());
                return true;
            }else{
                // oldString is updated before Gson runs, so if parsing throws, the next read of
                // the same text returns true.
                oldString = json.toString();
                Log.e(TAG, json.toString());
                Gson gson = new Gson();
                pBanner = gson.fromJson(json.toString(), P_Banner.class);
                json.delete(0, json.length());
            }
            return false;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null until a parse has succeeded.
     */
    public P_Banner getConfigBanner(){
        return pBanner;
    }
}
