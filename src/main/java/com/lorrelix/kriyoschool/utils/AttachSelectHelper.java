/*
 * Holds integer request codes for camera, gallery, document and video picks and a callback
 * interface through which file paths are reported. A helper can be built from an Activity, or from
 * a Fragment whose activity becomes the context.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

public class AttachSelectHelper {

    private AttachSelectActionListener attachSelectActionListener;

    /**
     * Eight distinct codes, 0 through 7; keeping them unique lets a returned code map back to
     * exactly one kind of pick.
     */
    public static final int CAMERA_REQUEST = 0;
    public static final int GALLERY_REQUEST = 1;
    public static final int DOCUMENT_REQUEST = 2;
    public static final int VIDEO_REQUEST = 3;
    public static final int CAMERA_CROP_REQUEST = 4;
    public static final int GALLERY_CROP_REQUEST = 5;
    public static final int GALLERY_MULTIPLE_REQUEST = 6;
    public static final int GALLERY_MULTIPLE_CROP_REQUEST = 7;

    private Activity mContext;
    private Fragment fragment;

    public AttachSelectHelper(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * getActivity() is read only once here and returns null for a fragment that is not attached,
     * so build the helper after attachment.
     */
    public AttachSelectHelper(Fragment fragment) {
        this.fragment = fragment;
        mContext = fragment.getActivity();
    }

    /**
     * Each callback receives the path string of the chosen or captured item.
     */
    public interface AttachSelectActionListener {
        void onImageTakenFromCamera(String imgPath);

        void onImageSelectedFromGallery(String imgPath);

        void onDocumentSelected(String docPath);

        void onVideoSelected(String vdoPath);
    }

    public void captureImageFromCamera() {
    }

    public void selectSingleImageFromGallery() {
    }

    public void selectMultipleImagesFromGallery(HashMap<String, ArrayList<String>> selGalleryPhotosMap, int maxCount, int alreadyHaveCount) {
    }

}
