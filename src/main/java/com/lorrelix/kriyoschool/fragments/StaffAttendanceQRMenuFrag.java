/*
 * Shows a QR code built from the current school's id, the current user's id and the word "Staff",
 * with the school's name and locality, and saves a snapshot of that layout as a JPEG under
 * Downloads. onCreate loads the current school record into currentUser, which onViewCreated,
 * goToGenerate and loadView all read, so it must be set before the view is built. The download
 * button calls loadView, after the storage permission is granted where one is needed; the caller
 * shows a progress dialog, and loadView dismisses it on every exit. After a save, sendNotification
 * posts a notification whose tap opens the saved image.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.QrCodeGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class StaffAttendanceQRMenuFrag extends Fragment {
    private TextView txqrHint,txSchoolName,txSchoolLocality;
    private Shared sp;
    /**
     * School record from shared preferences. It supplies the QR text, the labels and the saved
     * file's name, and none of those paths checks it for null.
     */
    private Userdata.Details currentUser;
    /**
     * This container is what gets saved, so the file holds everything the layout draws around the
     * QR image, not just the QR bitmap.
     */
    private LinearLayout linearLayout;
    private FloatingActionButton qrDownload;
    private ImageView qrImage;
    /**
     * Fetched lazily by sendNotification on Android O and later; mChannel is likewise created once
     * per fragment instance and then reused.
     */
    private NotificationManager notifManager;
    NotificationChannel mChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentUser = sp.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_staff_att_qr_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is cast to MainActivity for the toolbar and drawer setup, and the null check
        // skips that setup when the fragment is detached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Attendance QR");
        }
        // Views must be bound first, or the text and image calls below dereference null fields.
        initView(view);

        // A missing locality or city becomes an empty string, so the label reads ", Town" or
        // "Area, " rather than containing "null".
        String schoolLocality="",schoolCity="";
        if (currentUser.getSchoollocality()!=null)
            schoolLocality=currentUser.getSchoollocality();

        if (currentUser.getCity()!=null)
            schoolCity=currentUser.getCity();

        txqrHint.setText("Scan this QR to mark the check-in/out of "+currentUser.getFirstname());
        txSchoolName.setText(currentUser.getSchoolname());
        txSchoolLocality.setText(schoolLocality+", "+schoolCity);
        // The QR is drawn here, before any download, so the layout captured by loadView already
        // holds the image.
        goToGenerate();

        qrDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    // Below Android 10 on API 23 or later, the write-storage permission is
                    // requested first. Below API 23 that permission is granted at install, so the
                    // save starts at once. From Android 10 on, MediaStore is used and needs no
                    // permission.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    101, new PermissionListener() {
                                        @Override
                                        public void onGranted(int statuscode) {
                                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                                            loadView();
                                        }

                                        // A denial does nothing: no progress dialog has been shown
                                        // yet, so there is nothing to dismiss, and no message
                                        // appears.
                                        @Override
                                        public void onDenied(List<String> deniedpermission) {

                                        }
                                    });
                        } else {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            loadView();
                        }
                    } else {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        loadView();
                    }
                }
            }
        });

    }

    /**
     * Joins the ids with commas and encodes the text as a 200 by 200 pixel bitmap through
     * QrCodeGenerator. For example, school "S1" and user "U9" give "S1,U9,Staff".
     */
    private void goToGenerate() {
        String qrGen=currentUser.getSchoolid()+","+currentUser.get_id()+
                ","+"Staff";

        Bitmap bitmap = QrCodeGenerator.encodeAsBitmap(qrGen, 200, 200);
        qrImage.setImageBitmap(bitmap);
    }

    /**
     * Snapshots linearLayout and writes it at JPEG quality 100, through MediaStore on Android 10
     * and later or as a plain file on older versions, then shows a toast and posts a notification.
     * Four exits dismiss the dialog: each of the two FileNotFoundException handlers, the normal
     * end and the outer Throwable catch.
     */
    public void loadView() {
        try {
            // Enabling the drawing cache renders the layout. createBitmap copies the cache, so
            // disabling it on the next line does not discard the pixels being saved.
            linearLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(linearLayout.getDrawingCache());
            linearLayout.setDrawingCacheEnabled(false);

            OutputStream fos = null;
            File ff = null;
            Uri fileUri = null;

            Calendar cal = Calendar.getInstance();
            System.out.println("Current time => " + cal.getTime());

            // Dots replace colons in the time and the locale is fixed to US, which gives names
            // such as "<name>'s QR Code yyyy-MM-dd HH.mm.ss.jpg" in ASCII digits. Saves made at
            // least a second apart therefore get distinct names.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US);
            String date = simpleDateFormat.format(cal.getTime());

            // Characters that file systems reject in names (\ / : * ? " < > |) become underscores.
            // A null first name throws here, and the outer catch reports the failure.
            String fName=currentUser.getFirstname().replaceAll("[\\\\/:*?\"<>|]", "_");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fName+"'s QR Code "+ date + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoQRCodes"+File.separator+"Staff");
                // insert can return null. openOutputStream(null) would then throw something other
                // than FileNotFoundException, and the outer Throwable catch reports the failure.
                fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    // Writes through the content URI that MediaStore returned. That same URI goes
                    // to the notification, because the grant flags added in sendNotification let
                    // other apps read it.
                    fos = resolver.openOutputStream(fileUri);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    AppController.getInstance().setToast("QR Code downloaded to Download/Kriyo/KriyoQRCodes/Staff");
                    sendNotification(fileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save QR Code");
                    // The return skips the dismiss at the end, so the progress dialog is
                    // dismissed here on this failure path.
                    MyProgressDialog.dismiss();
                    return;
                }
            } else {
                // The results of mkdirs are not checked. If the folders can't be created, the
                // FileOutputStream below throws FileNotFoundException, which the handler reports.
                File filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File dir2 = new File(filepath.getAbsolutePath(), "Kriyo");
                dir2.mkdirs();

                File fileWithinMyDir = new File(dir2.getAbsolutePath(), "KriyoQRCodes"+ File.separator+"Staff");
                if (!fileWithinMyDir.exists()) {
                    fileWithinMyDir.mkdirs();
                }

                ff = new File(fileWithinMyDir.getAbsolutePath(), fName+"'s QR Code "+ date + ".jpg");
                fileUri = Uri.fromFile(ff);

                try {
                    fos = new FileOutputStream(ff);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // Registers the new file with the media scanner so gallery apps list it.
                    scanFile(ff.getAbsolutePath());

                    String path = ff.getAbsolutePath();
                    File inputFile = new File(path);

                    // Wraps the path in a FileProvider content URI so the viewer opened from the
                    // notification can read it. The authority must match a provider declared by
                    // the app. If the path is outside that provider's configured roots, this
                    // throws, and the outer catch reports a failure even though the file was
                    // already written.
                    Uri outputFileUri = FileProvider.getUriForFile(
                            getActivity(),
                            "com.lorrelix.kriyoschool.fileprovider",
                            inputFile);

                    AppController.getInstance().setToast("QR Code downloaded to Download/Kriyo/KriyoQRCodes/Staff");
                    sendNotification(outputFileUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save QR Code");
                    MyProgressDialog.dismiss();
                    return;
                }
            }

            // Reached only after a successful save. A second toast, naming the user, follows the
            // folder-path toast.
            MyProgressDialog.dismiss();

            AppController.getInstance().setToast(currentUser.getFirstname()+"'s QR Code downloaded to KriyoQRCodes");

        } catch (Throwable e) {
            e.printStackTrace();
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Failed to save QR Code");
        }
    }

    /**
     * Wraps an ACTION_VIEW intent for the saved image in a PendingIntent. On Android O and later
     * it posts one notification on channel "0" with a time-based id, then one built without a
     * channel id under id 123; below O only the second is posted.
     */
    public void sendNotification(Uri fileUri) {
        Intent intent;

        intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.setDataAndType(fileUri, "image");
            // The read and write URI grants travel with the intent, letting the opened app access
            // the FileProvider or MediaStore URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(fileUri, "image");
        }

        PendingIntent pIntent;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            // The time-based request code keeps each PendingIntent distinct, so
            // FLAG_UPDATE_CURRENT does not rewrite the intent of an earlier notification. All
            // three branches pass the same flags.
            pIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pIntent=PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            pIntent = PendingIntent.getActivity(AppController.getInstance(), (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (notifManager == null) {
                notifManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String chanId = "0";
            // Builds the channel only on this instance's first post. The id "0" given to the
            // builder below must match it.
            if (mChannel == null) {
                mChannel = new NotificationChannel(chanId, "Download Successful", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance(), chanId);

            builder.setContentTitle("Download Successful")
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)   // required
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(pIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification notification = builder.build();

            // The narrowing cast keeps the low 32 bits of the time, so successive posts get
            // different ids and do not replace each other.
            notifManager.notify((int)System.currentTimeMillis(), notification);

        }
        // Posted on every version under the fixed id 123, so each later save replaces the previous
        // notification posted under that id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppController.getInstance());
        notificationBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
        notificationBuilder.setContentIntent(pIntent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_download_black_24dp));
        notificationBuilder.setContentTitle("Download Successful");

        NotificationManager notificationManager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(123, notificationBuilder.build());
    }

    //to update pic in gallery
    private void scanFile(String path) {
        // Uses the application context and assumes the fragment is attached, since getContext() is
        // dereferenced directly. The scan-completed callback does nothing.
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Each id must exist in frag_staff_att_qr_lay. A missing one leaves a null field that
     * onViewCreated and loadView dereference.
     */
    private void initView(View v) {
        txqrHint=(TextView)v.findViewById(R.id.tx_qr_hint);
        txSchoolName=(TextView)v.findViewById(R.id.tx_school_name);
        txSchoolLocality=(TextView)v.findViewById(R.id.tx_school_locality);
        qrDownload=(FloatingActionButton) v.findViewById(R.id.qr_download);
        qrImage=(ImageView) v.findViewById(R.id.qr_image);
        linearLayout=(LinearLayout) v.findViewById(R.id.linear_lay);
    }
}
