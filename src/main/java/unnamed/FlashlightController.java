/*
 * Switches the camera torch for an activity through the camera2 CameraManager. initialize must
 * succeed first: it stores the id of the first camera reporting an available flash, and torch
 * calls are refused until then. release turns the torch off before clearing that id.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class FlashlightController {

    private final Activity activity;
    private final CameraManager cameraManager;
    private String cameraId;

    public FlashlightController(Activity activity) {
        this.activity = activity;
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    public boolean hasFlash() {
        // Checks only the declared system feature; it neither needs nor changes the camera chosen
        // by initialize.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public boolean initialize() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals counts a missing FLASH_INFO_AVAILABLE entry as no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            return false;
        }
        return false;
    }

    public boolean turnOn() {
        return setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    public void release() {
        turnOff();
        cameraId = null;
    }

    private boolean setTorch(boolean on) {
        if (cameraId == null) {
            return false;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            return true;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return false;
        }
    }
}
