package com.lorrelix.kriyoschool.imagecrop.croop;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of the crop screen ({@link com.lorrelix.kriyoschool.imagecrop.CropImageFragment}).
 * The screen hands its result to the activity as a fragment result under
 * {@link #CROP_IMAGE_REQUEST_KEY}; the bundle holds the result Intent under
 * {@link #CROP_IMAGE_EXTRA_RESULT}, which the screens' setImageData read with
 * {@link #getActivityResult(Intent)}.
 */
public final class CropImage {

    /** Argument of the crop screen: the Uri of the picture to crop. */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    /** Argument of the crop screen: 0 crops to a square (profile pictures), 1 keeps the picture's shape. */
    public static final String CROP_IMAGE_EXTRA_SHAPE = "shape";
    /** Key of the result in the Intent, and of the Intent in the fragment result bundle. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    /** Fragment result key the crop screen sets on the activity's FragmentManager. */
    public static final String CROP_IMAGE_REQUEST_KEY = "CROP_IMAGE_REQUEST_KEY";
    /** Request code to pass on with the result to setImageData. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * This class is not instantiable; it only holds keys and the result type.
     */
    private CropImage() {
    }

    /**
     * The crop result carried by the Intent, or null when it carries none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        // Returns null when data is null or has no extra under this key.
        return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    /**
     * The cropped picture's Uri (a file Uri).
     */
    public static final class ActivityResult implements Parcelable {

        /**
         * This may be null when the crop screen was opened without a source.
         */
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        protected ActivityResult(Parcel in) {
            // The Uri is read exactly as writeToParcel writes it, as a single Parcelable.
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
