package com.ss.android.utils.picker;

/**
 * Gets a picture from the camera or the gallery, asking for the permissions each needs first.
 */
public interface ImagePicker {

    void takePhotoWithPermission();

    void pickImageWithPermission();
}
