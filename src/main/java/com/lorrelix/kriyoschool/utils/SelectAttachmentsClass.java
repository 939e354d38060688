/*
 * Shows a popup of attachment choices (image, PDF, audio, video) anchored to a view, and turns the
 * chosen row into a call on the SelectAttachmentsType callback once the needed runtime permissions
 * are in place. setViewAt must run first: it stores the activity and the callback in the fields
 * that every later helper reads, and its type argument decides which rows are visible. The image
 * and audio rows open a second two-option dialog (goToDialog), while the PDF and video rows go
 * straight to their permission helpers. The permission helpers choose a permission set by Android
 * version, ask MainActivity to request it, and call the callback from onGranted; a denial does
 * nothing. Wherever permissions or fragments are involved the context is cast to MainActivity, so
 * those paths need the passed Activity to be a MainActivity.
 */
package com.lorrelix.kriyoschool.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.KriyoSubscriptionFragment;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.List;

public class SelectAttachmentsClass {

    /**
     * Activity set by setViewAt and used to build dialogs, read resources, and (after a cast to
     * MainActivity) request permissions and switch fragments.
     */
    private Activity context;
    /**
     * Callback set by setViewAt; each path calls one of its methods, either directly or from a
     * permission grant.
     */
    private SelectAttachmentsType mCalBack;
    /**
     * Kept as a field so the alert's button listener can dismiss it; setAlertPopup replaces it
     * with a new dialog each time it runs.
     */
    private Dialog dialog;
    /**
     * A new popup is created on every setViewAt call; each row listener dismisses it before
     * opening the next step.
     */
    CustomPopupWindow customPopupWindow;

    /**
     * Builds the popup and shows it at v. Type 0 shows all four rows, plus the per_den icon when
     * the package is "Free". Type 1 hides video, type 2 keeps only image and PDF, and type 3 hides
     * the rows and opens the image source dialog at once. Any other value leaves the layout's own
     * visibility unchanged. calBackk is kept for all later steps.
     */
    public void setViewAt(Activity context, View v,int type,SelectAttachmentsType calBackk) {
        this.mCalBack = calBackk;
        this.context = context;
        customPopupWindow = new CustomPopupWindow(context);
        customPopupWindow.initLayout(R.layout.select_attachments_popup_lay);
        ViewGroup popupLayoutView = customPopupWindow.getLayout();
        LinearLayout attach_image_lay = (LinearLayout) popupLayoutView.findViewById(R.id.attach_image_lay);
        LinearLayout attach_pdf_lay = (LinearLayout) popupLayoutView.findViewById(R.id.attach_pdf_lay);
        LinearLayout attach_audio_lay = (LinearLayout) popupLayoutView.findViewById(R.id.attach_audio_lay);
        LinearLayout attach_video_lay = (LinearLayout) popupLayoutView.findViewById(R.id.attach_video_lay);
        View photo_sep = popupLayoutView.findViewById(R.id.photo_sep);
        View pdf_sep = popupLayoutView.findViewById(R.id.pdf_sep);
        View audio_sep = popupLayoutView.findViewById(R.id.audio_sep);
        View video_sep = popupLayoutView.findViewById(R.id.video_sep);
        ImageView per_den = popupLayoutView.findViewById(R.id.per_den);
        // The current school's details are read once, here. The video listener captures this
        // value, so it sees the package as it was when the popup was built, not as it is when the
        // row is tapped.
        Userdata.Details details = new Shared().getCurrentSchool(context);

        if (type==0) {
            attach_image_lay.setVisibility(View.VISIBLE);
            attach_pdf_lay.setVisibility(View.VISIBLE);
            attach_audio_lay.setVisibility(View.VISIBLE);
            attach_video_lay.setVisibility(View.VISIBLE);
            photo_sep.setVisibility(View.VISIBLE);
            pdf_sep.setVisibility(View.VISIBLE);
            audio_sep.setVisibility(View.VISIBLE);
            video_sep.setVisibility(View.VISIBLE);
            // Only the exact string "Free" shows per_den; any other package name hides it. The
            // other types never touch this icon.
            if (details.getPackage_().equals("Free")){
                per_den.setVisibility(View.VISIBLE);
            }else{
                per_den.setVisibility(View.GONE);
            }

        } else if (type==1) {
            attach_image_lay.setVisibility(View.VISIBLE);
            attach_pdf_lay.setVisibility(View.VISIBLE);
            attach_audio_lay.setVisibility(View.VISIBLE);
            attach_video_lay.setVisibility(View.GONE);
            photo_sep.setVisibility(View.VISIBLE);
            pdf_sep.setVisibility(View.VISIBLE);
            audio_sep.setVisibility(View.GONE);
        } else if (type==2) {
            attach_image_lay.setVisibility(View.VISIBLE);
            attach_pdf_lay.setVisibility(View.VISIBLE);
            attach_audio_lay.setVisibility(View.GONE);
            attach_video_lay.setVisibility(View.GONE);
            photo_sep.setVisibility(View.VISIBLE);
            pdf_sep.setVisibility(View.GONE);
        }else if (type==3) {
            attach_image_lay.setVisibility(View.GONE);
            attach_pdf_lay.setVisibility(View.GONE);
            attach_audio_lay.setVisibility(View.GONE);
            attach_video_lay.setVisibility(View.GONE);
            photo_sep.setVisibility(View.GONE);
            goToDialog(0);
        }

        // Image row: closes the popup, then offers gallery or camera through dialog type 0.
        attach_image_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopupWindow.dismiss();
                goToDialog(0);
            }
        });

        // PDF row: closes the popup and goes to the PDF permission check.
        attach_pdf_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopupWindow.dismiss();
                gotoPickPdf();
            }
        });

        // Audio row: closes the popup and opens dialog type 1, whose options are recording or
        // picking a file.
        attach_audio_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopupWindow.dismiss();
                goToDialog(1);
            }
        });

        // Video row: on the "Free" package it shows the access alert instead of the picker; for
        // any other package it goes to the video permission check.
        attach_video_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customPopupWindow.dismiss();
                if (details.getPackage_().equals("Free")) {
                    setAlertPopup();
                }else{
                    goToPickVideoFromGallery();
                }
            }
        });
        // Shown only after every listener is attached, so a tap can't reach a row with no handler.
        customPopupWindow.showPopupWindow(v);
    }
    /**
     * Shows a centred alert with the schoolNoPer text. If MainActivity grants the PackageDetails
     * permission name, the button reads "UPGRADE", otherwise "OKAY". Tapping the button dismisses
     * the alert, and only "UPGRADE" goes on to the subscription screen. Does nothing when context
     * is null.
     */
    private void setAlertPopup() {
        if (context != null) {
            dialog = new Dialog(context);

            dialog.setContentView(R.layout.permission_alert_popup);

            // The window is styled only when getWindow returns one. The transparent background
            // lets the layout's own shape show, and the size wraps the content.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            final Button dialogButtonok = (Button) dialog.findViewById(R.id.buttonok);

            TextView txview = (TextView) dialog.findViewById(R.id.txview);
            txview.setText(context.getResources().getString(R.string.schoolNoPer));

            // The label chosen here is the only signal the click listener uses later, so this text
            // and the check in the listener have to stay identical.
            if (((MainActivity) context).hasPermission(context.getResources().getString(R.string.PackageDetails))) {
                dialogButtonok.setText("UPGRADE");
            } else {
                dialogButtonok.setText("OKAY");
            }

            dialogButtonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The action depends on the button text rather than a flag: "UPGRADE" opens
                    // the subscription screen, and "OKAY" only closes the alert.
                    if (dialogButtonok.getText().toString().equals("UPGRADE")) {
                        goToKriyoSubscription();
                    }
                }
            });


            // Skips showing while the activity is finishing, and avoids a second show when the
            // alert is already up.
            if (!context.isFinishing() && dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

        }
    }
    /**
     * Checks the PackageDetails permission again. With it, the method logs a "Package Details"
     * event and replaces the current fragment with the subscription fragment; without it,
     * MainActivity shows its own popup for that permission name.
     */
    private void goToKriyoSubscription(){

        if (((MainActivity)context).hasPermission(context.getResources().getString(R.string.PackageDetails))) {
            KriyoSubscriptionFragment kriyoSubscriptionFrag= new KriyoSubscriptionFragment();
            AppController.getInstance().trackEvent("Package Details");
            ((MainActivity)context).replaceFragment(kriyoSubscriptionFrag);

        } else {
            ((MainActivity)context).setpopUp(context.getResources().getString(R.string.PackageDetails));
        }
    }

    /**
     * Gets video read access and then calls pickVideoFromGallery. Below M the call is immediate;
     * from M up to Q it asks for read and write storage; on Q up to TIRAMISU, read storage; on
     * TIRAMISU and later, READ_MEDIA_VIDEO. All requests use code 101.
     */
    private void goToPickVideoFromGallery(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Runtime permissions only exist from M on, so older devices skip the request in the
            // else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((MainActivity)context).  requestPermissions(
                        ((MainActivity)context),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode)
                            {
                                // These grant handlers call the picker without comparing
                                // requestCode, unlike the PDF, audio and image helpers.
                                mCalBack.pickVideoFromGallery();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
            } else {
                mCalBack.pickVideoFromGallery();

            }

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ((MainActivity)context). requestPermissions(
                    ((MainActivity)context),
                    new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                    101, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode)
                        {
                            mCalBack.pickVideoFromGallery();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
        }else {
            ((MainActivity)context).     requestPermissions(
                    ((MainActivity)context),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    101, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode)
                        {
                            mCalBack.pickVideoFromGallery();
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
        }
    }

    /**
     * Requests storage permissions (read and write, code 101) only on M up to Q. Below M, and on Q
     * or later, pickFromPdf runs at once with no request.
     */
    private void gotoPickPdf(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ((MainActivity)context).
                   requestPermissions(
                        ((MainActivity)context),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        101, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode)
                            {
                                // Opens the PDF picker only for a grant that carries 101, the code
                                // passed in this request.
                                if (requestCode==101){
                                    mCalBack.pickFromPdf();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
            } else {
                mCalBack.pickFromPdf();

            }

        }else {
            mCalBack.pickFromPdf();
        }

    }

    /**
     * Shows a two-option source dialog that closes on back or on an outside touch. With type 0 the
     * layout's own icons and labels stay (gallery and camera). With type 1 they become "Record"
     * and "Files". For type 1 the gallery row starts recording and the camera row picks an audio
     * file; for type 0 they pick from the gallery or the camera.
     */
    private void goToDialog(int type) {
        final Dialog optionsDilaog = new Dialog(context);
        if (optionsDilaog.getWindow() != null) {
            optionsDilaog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        // Android requires window features to be requested before content is set, so this has to
        // stay ahead of setContentView.
        optionsDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDilaog.setCanceledOnTouchOutside(true);
        optionsDilaog.setContentView(R.layout.photo_frag_dialog);
        optionsDilaog.setCancelable(true);
        optionsDilaog.setCanceledOnTouchOutside(true);

        LinearLayout attach_gallery_lay = (LinearLayout) optionsDilaog.findViewById(R.id.attach_gallery_lay);
        LinearLayout attach_camera_lay = (LinearLayout) optionsDilaog.findViewById(R.id.attach_camera_lay);
        ImageView img1 = (ImageView) optionsDilaog.findViewById(R.id.img1);
        ImageView img2 = (ImageView) optionsDilaog.findViewById(R.id.img2);
        TextView txt1 = (TextView) optionsDilaog.findViewById(R.id.txt1);
        TextView txt2 = (TextView) optionsDilaog.findViewById(R.id.txt2);
        TextView select_photo = (TextView) optionsDilaog.findViewById(R.id.select_photo);
        // Only type 1 changes the views; any other value, such as 0, keeps the photo wording from
        // photo_frag_dialog.
        if (type==1){
            img1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_record_new));
            img2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_attach_files_new));
            txt1.setText("Record");
            txt2.setText("Files");
            select_photo.setText("Select audios from");
        }
        attach_gallery_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDilaog.dismiss();
                // The listener reads the method's type argument, so one layout serves both modes:
                // type 1 leads to recording, and anything else to the image gallery.
                if (type==1){
                    goToRecordAudio();
                }else {
                    goToPickImageFromGallery();
                }

            }
        });

        attach_camera_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDilaog.dismiss();
                // For type 1 the camera row, labelled "Files", picks an existing audio file;
                // otherwise it opens the camera.
                if (type==1){
                    goToPickAudio();
                }else {
                    goToCaptureImageFromCamera();
                }

            }
        });

        // The dialog is shown only while the activity exists and isn't finishing.
        if (context != null) {
            if (!context.isFinishing()) {
                optionsDilaog.show();
            }
        }
    }

    /**
     * Gets audio read access plus RECORD_AUDIO, then calls pickFromAudio. Below M the call is
     * immediate; from M up to Q it asks for read and write storage; on Q up to TIRAMISU, read
     * storage; on TIRAMISU and later, READ_MEDIA_AUDIO. Each request uses code 101, and onGranted
     * checks that code.
     */
    private void goToPickAudio() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
               ((MainActivity)context). requestPermissions(
                        (((MainActivity)context)),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                        101, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode)
                            {
                                if (requestCode==101){
                                    mCalBack.pickFromAudio();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
            } else {
                mCalBack.pickFromAudio();

            }

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ((MainActivity)context).  requestPermissions(
                    ((MainActivity)context),
                    new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO},
                    101, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode)
                        {
                            if (requestCode==101){
                                mCalBack.pickFromAudio();
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
        }else {
               ((MainActivity)context). requestPermissions(
                    ((MainActivity)context),
                       new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                    101, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode)
                        {
                            if (requestCode==101){
                                mCalBack.pickFromAudio();
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
        }

    }

    /**
     * Before Q (on M or later) it asks for read and write storage with RECORD_AUDIO. From Q on it
     * asks for RECORD_AUDIO alone. Below M, recordAudio runs at once. Grants are accepted only
     * with code 101.
     */
    private void goToRecordAudio() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((MainActivity)context).
                    requestPermissions(
                        ((MainActivity)context),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                        101, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode)
                            {
                                if (requestCode==101){
                                    mCalBack.recordAudio();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
            } else {
                // Below M there is no runtime request, so recording starts straight away.
                mCalBack.recordAudio();

            }

        }else {
            ((MainActivity)context).

                    requestPermissions(
                            ((MainActivity)context),
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            101, new PermissionListener() {
                                @Override
                                public void onGranted(int requestCode)
                                {
                                    if (requestCode==101){
                                        mCalBack.recordAudio();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {

                                }
                            });
        }

    }

    /**
     * Unlike the other helpers, this one has no separate Q branch. TIRAMISU and later ask for
     * READ_MEDIA_IMAGES, M up to TIRAMISU ask for READ_EXTERNAL_STORAGE, and below M
     * pickFromGallery runs directly. Both requests use code 101.
     */
    private void goToPickImageFromGallery(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                ((MainActivity)context).  requestPermissions(
                                ((MainActivity)context),
                                new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                101, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requestCode)
                                    {
                                        // Only a grant carrying code 101, the code of this
                                        // request, opens the gallery.
                                        if (requestCode==101){
                                            mCalBack.pickFromGallery();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {

                                    }
                                });

            }else{
                ((MainActivity)context). requestPermissions(
                        ((MainActivity)context),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        101, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode)
                            {
                                if (requestCode==101){
                                    mCalBack.pickFromGallery();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
            }

        } else {
            mCalBack.pickFromGallery();

        }
    }

    /**
     * Uses request code 100 rather than 101, and its grant handlers check for 100. From M on
     * CAMERA is always included: with read and write storage before Q, READ_MEDIA_IMAGES on
     * TIRAMISU and later, and READ_EXTERNAL_STORAGE in between. Below M, pickFromCamera runs
     * directly.
     */
    private void goToCaptureImageFromCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              ((MainActivity)context). requestPermissions(
                        (((MainActivity)context)),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100, new PermissionListener() {
                            @Override
                            public void onGranted(int requestCode)
                            {
                                // Matches the 100 passed to this request, so a grant reported for
                                // a different code doesn't open the camera.
                                if (requestCode==100){
                                    mCalBack.pickFromCamera();
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }
                        });
            } else {
                mCalBack.pickFromCamera();

            }

        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ((MainActivity)context). requestPermissions(
                    ((MainActivity)context),
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES},
                    100, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode)
                        {
                            if (requestCode==100){
                                mCalBack.pickFromCamera();
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
        }else {
            ((MainActivity)context).requestPermissions(
                    ((MainActivity)context),
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    100, new PermissionListener() {
                        @Override
                        public void onGranted(int requestCode)
                        {
                            if (requestCode==100){
                                mCalBack.pickFromCamera();
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });
        }

    }


}
