/*
 * Wraps Android runtime permission checks for location, storage and camera behind listener
 * callbacks. Each checkPermission method stores its listener. It then calls success at once when
 * the device runs below Android 6.0 or the permission is already held, and otherwise asks the
 * system using a request code. The hosting Activity must forward its onRequestPermissionsResult
 * call here, where the request code routes the answer to the stored listener. Only one listener
 * per kind is kept, so a second check of the same kind replaces the first listener before a
 * pending answer arrives.
 */
package com.valtabex.services;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class RequestPermission {
    /**
     * These codes travel to the system and back and must not clash with other request codes the
     * same Activity uses, or answers will be routed to the wrong listener.
     */
    public static final int REQUESTCODE_PERMISSION_LOCATION = 4000;
    public static final int REQUESTCODE_PERMISSION_STORAGE = 4001;
    public static final int REQUESTCODE_PERMISSION_CAMERA = 4002;
    private Activity activity;
    private PermissionLocationListener locationListener;
    private PermissionStorageListener storageListener;
    private PermissionCameraListener cameraListener;

    public RequestPermission(Activity activity) {
        this.activity = activity;
    }

    public void checkPermissionLocation(PermissionLocationListener locationListener) {
        this.locationListener = locationListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The prompt appears only when neither location permission is held, so an app holding
            // just coarse location reports success without asking.
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissionLocation();
            } else {
                this.locationListener.onPermissionLocationSuccess();
            }
        } else {
            this.locationListener.onPermissionLocationSuccess();
        }
    }

    /**
     * The prompt appears when the write or the read storage permission is not held. The request
     * then asks for the write permission alone.
     */
    public void checkPermissionStorage(PermissionStorageListener storageListener) {
        this.storageListener = storageListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissionStorage();
            } else {
                this.storageListener.onPermissionStorageSuccess();
            }
        } else {
            this.storageListener.onPermissionStorageSuccess();
        }
    }

    public void checkPermissionCamera(PermissionCameraListener cameraListener) {
        this.cameraListener = cameraListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionCamera();
            } else {
                this.cameraListener.onPermissionCameraSuccess();
            }
        } else {
            this.cameraListener.onPermissionCameraSuccess();
        }
    }

    private void requestPermissionLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUESTCODE_PERMISSION_LOCATION);
        } else {
            locationListener.onPermissionLocationSuccess();
        }
    }

    private void requestPermissionStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUESTCODE_PERMISSION_STORAGE);
        } else {
            storageListener.onPermissionStorageSuccess();
        }
    }

    private void requestPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    REQUESTCODE_PERMISSION_CAMERA);
        } else {
            storageListener.onPermissionStorageSuccess();
        }
    }

    /**
     * Only grantResults[0] decides the outcome. A dismissed dialog yields an empty array, which
     * the length check reports as an error. A code with no stored listener, or an unknown code, is
     * ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults) {
        try {
            if(requestCode == REQUESTCODE_PERMISSION_LOCATION && locationListener != null) {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationListener.onPermissionLocationSuccess();
                } else {
                    locationListener.onPermissionLocationError();
                }
            } else if(requestCode == REQUESTCODE_PERMISSION_STORAGE && storageListener != null) {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storageListener.onPermissionStorageSuccess();
                } else {
                    storageListener.onPermissionStorageError();
                }
            } else if(requestCode == REQUESTCODE_PERMISSION_CAMERA && cameraListener != null) {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraListener.onPermissionCameraSuccess();
                } else {
                    cameraListener.onPermissionCameraError();
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Success may fire directly from a check method or later from the result. Error fires only
     * from the forwarded result.
     */
    public interface PermissionLocationListener {
        void onPermissionLocationSuccess();
        void onPermissionLocationError();
    }

    public interface PermissionStorageListener {
        void onPermissionStorageSuccess();
        void onPermissionStorageError();
    }

    public interface PermissionCameraListener {
        void onPermissionCameraSuccess();
        void onPermissionCameraError();
    }
}
