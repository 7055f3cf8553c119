/*
 * Finds a media folder on disk, reads a JSON banner config from it, and picks which ad files to
 * play. The constructor resolves cacheDir before parsing, and every path and parse call depends on
 * cacheDir. parseConfigBanner keeps the last text it read in oldString and re-parses into pBanner
 * only when the file content changes. getAdsFile and getAdsFileBYType turn banner lists into
 * ordered file names, while getAdsFileName lists the files actually present in a folder built with
 * getPathAds and a path constant.
 */
package com.valtabex.helper;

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

    private Context context;
    private P_Banner pBanner;
    private DateUtil dateUtil;
    /**
     * getAdsFileBYType compares these values with M_ItemBanner.getPosition, and the match must be
     * exact, including case.
     */
    public final static String VIDEO_TYPE1 = "Video Type 1";
    public final static String VIDEO_SIGNAGE = "Video Sinage";
    public final static String SIGNAGE_TOP = "Top";
    public final static String SIGNAGE_BOTTOM = "Bottom";
    private File cacheDir;
    private String TAG = "StorageManager";
    /**
     * getPathAds appends these suffixes to cacheDir; each begins and ends with a slash, so a file
     * name can be appended directly.
     */
    public final static String VIDEO_VDO_TYPE1_PATH = "/vdo_type1/";
    public final static String VIDEO_SIGNAGE_PATH = "/vdo/";
    public final static String SIGNAGE_TOP_PATH = "/signage/top/";
    public final static String SIGNAGE_BOTTOM_PATH = "/signage/bottom/";
    /**
     * This is compared against the upper-cased status, so the word in any casing pauses a banner.
     */
    public final static String STATUS_PAUSE = "PAUSE";
    //last read content of the config file
    private String oldString = "";
    public StorageManager(Context context) {
        this.context = context;
        this.dateUtil = new DateUtil(context);
        getCacheDir();
        parseConfigBanner();
    }

    //File cache dir
    private void getCacheDir() {
        // When external storage is mounted, the folder sits in the external root and its name
        // depends on whether the saved screen type is "1"; otherwise the app cache dir is used. A
        // missing folder is created, and any exception is only printed.
        try {
            SharedPref sharedPref = new SharedPref(context);
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                if (sharedPref.getScreenType().equals("1")) {
                    cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "QQShop");
                } else {
                    cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "QQShop_Landscape");
                }
            } else {
                cacheDir = context.getCacheDir();
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRootPath() {
        return cacheDir.getPath();
    }

    /**
     * The parts are simply joined, so the root plus SIGNAGE_TOP_PATH gives the root followed by
     * /signage/top/.
     */
    public String getPathAds(String pathLocation) {
        return cacheDir.getPath() + pathLocation;
    }

    public ArrayList<String> getAdsFileName(String pathFile) {

        File dirVdo = new File(pathFile);
        // Only regular files are kept and subfolders are dropped, while every entry examined is
        // logged.
        String[] fileNameList = dirVdo.list(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                if (new File(dir, name).isFile()) {
                    Log.e("File name (IF)", name);
                } else {
                    Log.e("File name (ELSE)", name);
                }
                return new File(dir, name).isFile();
            }
        });
        ArrayList<String> fileList = new ArrayList<String>();
        // File.list returns null when the path is not a readable directory, and that case yields
        // an empty list here.
        if (fileNameList != null && fileNameList.length > 0) {
            for (int i = 0; i < fileNameList.length; i++) {
                fileList.add(fileNameList[i]);
            }

        }

        return fileList;
    }

    //Select from banner config
    public ArrayList<String> getAdsFile(ArrayList<M_ItemBanner> mItemBannerArrayList) {
        ArrayList<String> fileList;
        if (mItemBannerArrayList != null && mItemBannerArrayList.size() > 0) {
            //sort by order, highest first
            Collections.sort(mItemBannerArrayList, new Comparator<M_ItemBanner>() {
                public int compare(M_ItemBanner s1, M_ItemBanner s2) {
                    return s2.getOrder().compareTo(s1.getOrder());
                }
            });
            fileList = new ArrayList<String>();
            for (int index = 0; index < mItemBannerArrayList.size(); index++) {
                // A banner is kept only while the captured moment lies strictly inside its start
                // and end dates and its status is not PAUSE in any casing.
                if (dateUtil.checkDate(mItemBannerArrayList.get(index).getStart_date(), mItemBannerArrayList.get(index).getEnd_date())
                        && !mItemBannerArrayList.get(index).getStatus().toUpperCase().equals(STATUS_PAUSE)) {
                    fileList.add(mItemBannerArrayList.get(index).getFilename());
                }
            }

        } else {
            fileList = new ArrayList<String>();
        }
        return fileList;
    }
    //Select by Type ,VIDEO_TYPE1, VIDEO_SIGNAGE,SIGNAGE_TOP,SIGNAGE_BOTTOM

    public ArrayList<String> getAdsFileBYType(ArrayList<M_ItemBanner> mItemBannerArrayList, String Type) {
        ArrayList<String> fileList;
        if (mItemBannerArrayList != null && mItemBannerArrayList.size() > 0) {
            //sort by order, highest first
            Collections.sort(mItemBannerArrayList, new Comparator<M_ItemBanner>() {
                public int compare(M_ItemBanner s1, M_ItemBanner s2) {
                    return s2.getOrder().compareTo(s1.getOrder());
                }
            });
            fileList = new ArrayList<String>();
            for (int index = 0; index < mItemBannerArrayList.size(); index++) {
                // Unlike getAdsFile, this applies no date or pause check, only an exact position
                // match.
                if (mItemBannerArrayList.get(index).getPosition().equals(Type)) {
                    fileList.add(mItemBannerArrayList.get(index).getFilename());
                }
            }

        } else {
            fileList = new ArrayList<String>();
        }
        return fileList;
    }

    //parse banner config from file config
    public boolean parseConfigBanner() {
        try {
            // Lines are joined with no separator, so the text that is compared and parsed is the
            // file with its line breaks removed.
            final String pathFileConfig = cacheDir.getPath() + "/log.txt";
            File filePath = new File(pathFileConfig);
            FileInputStream fileInput = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInput);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            fileInput.close();
            inputStreamReader.close();
            bufferedReader.close();

            // Unchanged content returns true and keeps the existing pBanner.
            if (oldString.equals(stringBuilder.toString())) {
                Log.e(TAG, stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length());
                return true;
            } else {
                oldString = stringBuilder.toString();
                Log.e(TAG, stringBuilder.toString());
                // New content replaces pBanner, and the method falls through to return false, so
                // false means the config was either re-parsed or could not be read.
                pBanner = new Gson().fromJson(stringBuilder.toString(), P_Banner.class);
                stringBuilder.delete(0, stringBuilder.length());
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (IOException ioe) {
            ioe.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * Returns null until a parse has stored a result.
     */
    public P_Banner getConfigBanner() {
        return pBanner;
    }
}
