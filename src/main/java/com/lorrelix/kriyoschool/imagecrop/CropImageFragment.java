package com.lorrelix.kriyoschool.imagecrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen. It shows the picture given as {@link CropImage#CROP_IMAGE_EXTRA_SOURCE};
 * "Crop" saves it, cut to a centred square for shape 0 and whole for shape 1, as a JPEG in the
 * app's cache, closes the screen and hands the result to the activity (see {@link CropImage}).
 * "Cancel" closes the screen with no result.
 */
public class CropImageFragment extends Fragment {

    private Uri source;
    /**
     * Shape defaults to 0, a square. Any other value keeps the whole picture.
     */
    private int shape;

    public CropImageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments the source is null, the preview stays empty, and Crop returns a null
        // Uri.
        if (args != null) {
            source = args.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
            shape = args.getInt(CropImage.CROP_IMAGE_EXTRA_SHAPE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crop_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView preview = view.findViewById(R.id.crop_image_preview);
        // The picture is decoded here for the preview and again in crop(), so the source is read
        // twice.
        Bitmap bitmap = decode();
        if (bitmap != null) {
            preview.setImageBitmap(shape == 0 ? square(bitmap) : bitmap);
        }
        view.findViewById(R.id.crop_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.crop_image_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(crop());
            }
        });
    }

    /**
     * Returns null when there is no source, the stream can't be opened or read, access is denied,
     * or the data isn't a decodable image.
     */
    private Bitmap decode() {
        if (source == null) {
            return null;
        }
        try (InputStream in = requireContext().getContentResolver().openInputStream(source)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * This takes the largest centred square. For example, a 400x300 picture gives side 300, offset
     * x 50 and y 0.
     */
    private static Bitmap square(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Writes the cropped picture to the cache and returns its file Uri; the source Uri when the
     * picture can't be read or written.
     */
    private Uri crop() {
        // When the picture can't be decoded, the source Uri is returned unchanged. The receiver
        // can't tell this from a successful crop.
        Bitmap bitmap = decode();
        if (bitmap == null) {
            return source;
        }
        Bitmap result = shape == 0 ? square(bitmap) : bitmap;
        // The timestamped name gives each crop a new file. Files are not deleted here.
        File file = new File(requireContext().getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The result is saved as JPEG at quality 90, so any transparency is lost. The return
            // value of compress is not checked.
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return source;
        }
    }

    private void finishWith(Uri uri) {
        // The Uri is wrapped in an Intent so receivers read it with CropImage.getActivityResult,
        // just like an activity result.
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(uri));
        Bundle result = new Bundle();
        result.putParcelable(CropImage.CROP_IMAGE_EXTRA_RESULT, data);
        FragmentManager fm = getParentFragmentManager();
        // The screen below comes back first, so the result reaches it and not this one.
        fm.popBackStackImmediate();
        fm.setFragmentResult(CropImage.CROP_IMAGE_REQUEST_KEY, result);
    }
}
