/*
 * Shows a camera preview in a SurfaceView and runs a QR-only detector on its frames, reporting
 * results, errors and a refused camera permission through BarcodeReaderListener. startCamera is
 * called from surfaceCreated, onResume, the permission result and setCameraFacing. It does nothing
 * until the surface exists, the fragment is resumed and the permission is granted, so whichever of
 * these comes last starts the camera. The camera is released on pause and when the surface goes
 * away; the detector is released on destroy.
 */
package com.lorrelix.kriyoschool.qrcode.googleqrcodescanner.barcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview that reads QR codes, placed in BarcodeFragment's layout. The camera and the
 * play-services-vision detector are the device: every code they find while scanning is not paused
 * goes to the listener, which then pauses and resumes scanning itself.
 */
public class BarcodeReader extends Fragment {

    /**
     * Request code for the camera permission; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int RC_CAMERA = 2001;

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener mListener;
    private SurfaceView mPreview;
    private BarcodeDetector mDetector;
    private CameraSource mCameraSource;
    /**
     * Set by the SurfaceHolder callbacks; startCamera refuses to start before the preview surface
     * exists.
     */
    private boolean surfaceReady = false;
    private boolean permissionAsked = false;
    /**
     * volatile because onDetected reads and sets it on the detector thread, while pauseScanning
     * and resumeScanning write it from the caller's thread.
     */
    private volatile boolean isPaused = false;
    private int facing = CameraSource.CAMERA_FACING_BACK;

    public void setListener(BarcodeReaderListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreview = new SurfaceView(inflater.getContext());
        mPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                surfaceReady = true;
                startCamera();
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                surfaceReady = false;
                stopCamera();
            }
        });
        return mPreview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission, startCamera is not called here at all; a grant arrives later
        // through onRequestPermissionsResult.
        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once per screen: a refusal is reported to the listener, not asked again.
            if (!permissionAsked) {
                permissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
            }
        } else {
            startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDetector != null) {
            // The detector outlives camera restarts and is released only here; a later startCamera
            // would build a new one.
            mDetector.release();
            mDetector = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_CAMERA) return;
        // An empty result, as when the request is interrupted, counts as a refusal and reaches
        // onCameraPermissionDenied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (mListener != null) {
            mListener.onCameraPermissionDenied();
        }
    }

    /** Codes found while paused are dropped; a code handed on pauses scanning until resumeScanning. */
    public void pauseScanning() {
        isPaused = true;
    }

    public void resumeScanning() {
        isPaused = false;
    }

    public void playBeep() {
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            // no audio output on this device
        }
    }

    /** Switches between the back and the front camera. */
    public void setCameraFacing() {
        // Flips facing and then restarts. If startCamera's conditions do not hold at this moment,
        // the new facing is used at the next start.
        facing = facing == CameraSource.CAMERA_FACING_BACK ? CameraSource.CAMERA_FACING_FRONT : CameraSource.CAMERA_FACING_BACK;
        stopCamera();
        startCamera();
    }

    private void startCamera() {
        // Returns early when a camera already runs, so repeated calls from the callbacks cannot
        // open it twice.
        if (getActivity() == null || mCameraSource != null || !surfaceReady || !isResumed()) return;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        if (mDetector == null) {
            // Built once and restricted to QR_CODE; every detection batch goes straight to
            // onDetected.
            mDetector = new BarcodeDetector.Builder(getActivity()).setBarcodeFormats(Barcode.QR_CODE).build();
            mDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    onDetected(detections.getDetectedItems());
                }
            });
        }
        // A detector that is not operational reports an error and leaves mCameraSource null, so a
        // later resume or surface creation tries again.
        if (!mDetector.isOperational()) {
            if (mListener != null) mListener.onScanError("The QR code reader is not available yet");
            return;
        }
        mCameraSource = new CameraSource.Builder(getActivity(), mDetector)
                .setFacing(facing)
                .setAutoFocusEnabled(true)
                .setRequestedFps(15.0f)
                .build();
        try {
            mCameraSource.start(mPreview.getHolder());
        } catch (IOException | SecurityException e) {
            // Releasing the half-started source resets mCameraSource to null, so a later
            // startCamera can retry.
            stopCamera();
            if (mListener != null) mListener.onScanError(e.getMessage());
        }
    }

    private void stopCamera() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    /** Runs on the detector's thread. */
    private void onDetected(SparseArray<Barcode> codes) {
        if (isPaused || mListener == null || codes == null || codes.size() == 0) return;
        // Pauses before calling the listener, so frames that arrive while it handles this result
        // are dropped until it calls resumeScanning.
        isPaused = true;
        // A single code goes to onScanned; two or more are copied from the SparseArray into a list
        // for onScannedMultiple. The listener is called on the detector thread, so its UI work
        // must be posted to the main thread.
        if (codes.size() == 1) {
            mListener.onScanned(codes.valueAt(0));
        } else {
            List<Barcode> list = new ArrayList<>();
            for (int i = 0; i < codes.size(); i++) list.add(codes.valueAt(i));
            mListener.onScannedMultiple(list);
        }
    }
}
