/*
 * Shows one of three QR codes for the current school and lets the user share it or save it as a
 * JPEG. The "QRType" argument chooses the code: "enq" is an enquiry link with an encrypted school
 * id, "sp" is a school page link, and any other value is a GPS attendance code. onViewCreated
 * wires up the views and then calls goToGenerateQR. On Android M through P that call first asks
 * for storage permission, then doGenerateQRFun fills the shared bitmap field. The share action
 * writes that bitmap to the cache through getBitmapFromDrawable, and the download button saves it
 * through getDownload, which then posts a notification through sendNotification.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CryptLib;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.QrCodeGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class QRNavigationFragment extends Fragment {
    private Shared sp;
    private TextView linktext;
    private ImageView qrImage;
    private Button download;
    /**
     * Read once in onCreate. "enq", "sp" or any other value picks the title, link, share text and
     * file name used throughout the fragment.
     */
    private String qrType;
    /**
     * The school loaded from Shared in onCreate. Its name, locality, id and country feed the
     * links, file names and title.
     */
    private Userdata.Details currentUser;
    private MenuItem shareItem;
    private NotificationManager notifManager;
    /**
     * Created on the first notification on Android O or later and kept, so the channel is
     * registered only once per fragment instance.
     */
    NotificationChannel mChannel;
    private TextView headertext;
    /**
     * Only created when the link text is shown, that is when qrType is not "scQR".
     */
    GestureDetectorCompat mDetector;
    /**
     * Stays null until doGenerateQRFun finishes without an exception. The share and download
     * handlers check it, so they do nothing before then.
     */
    private Bitmap bitmap;

    @Override
    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp = new Shared();
        currentUser = sp.getCurrentSchool(getActivity());
        // The arguments must exist or this throws. A missing "QRType" key leaves qrType null, and
        // the later equals calls then throw NullPointerException.
        qrType = getArguments().getString("QRType");
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Expects the menu to contain R.id.share with an action view. The click handling is
        // attached to that view, not to onOptionsItemSelected.
        shareItem = menu.findItem(R.id.share);
        // The attendance type "scQR" cannot be shared. Every other type shows the share action.
        if (qrType.equals("scQR")) {
            shareItem.setVisible(false);
        } else {
            shareItem.setVisible(true);
        }
        shareItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    // Each share writes a new timestamped JPEG. If writing fails the Uri is null
                    // and the intent carries no image stream.
                    Uri bmpUri = getBitmapFromDrawable(bitmap);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Subject and text are added only for "enq" and "sp". Any other visible type
                    // would share the image alone.
                    if (qrType.equals("enq")) {
                        // Add the URL to the intent.
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentUser.getSchoolname() + "-Enquiry Form");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello,\nPlease fill the admission enquiry form by clicking on the link below or scan the QR code.\n"
                                + linktext.getText().toString().trim());
                    } else if (qrType.equals("sp")) {
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentUser.getSchoolname() + "-School Page");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hello,\nTo find all the details about our school please visit:\n"
                                + linktext.getText().toString().trim());
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    shareIntent.setType("image/*");
                    // Lets the receiving app read the FileProvider content Uri that
                    // getBitmapFromDrawable returns from Android N onward.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(shareIntent, "Share Url "));
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr_navigation_lay, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linktext = view.findViewById(R.id.link_text);
        qrImage = view.findViewById(R.id.qr_image);
        headertext = view.findViewById(R.id.header_text);
        download = view.findViewById(R.id.qr_download);
        // Stays hidden until doGenerateQRFun has produced a bitmap.
        download.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);

        if (!qrType.equals("scQR")) {
            linktext.setVisibility(View.VISIBLE);
            // The detector's own listener does nothing. Only the single-tap confirmation below is
            // used, so a double tap never opens the link.
            mDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener());
            // A single tap on the link opens it in the in-app web view
            mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    {
                        // An empty link, for example after generation threw, is ignored.
                        if (linktext.getText().toString().trim().length() != 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", linktext.getText().toString().trim());
                            // Passes portrait orientation on to WebviewFragment as well.
                            bundle.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            WebviewFragment presenterFragment = new WebviewFragment();
                            presenterFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(presenterFragment);
                        }
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            linktext.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mDetector.onTouchEvent(event);
                    // Returning false lets the TextView keep its normal touch handling while the
                    // detector only observes the events.
                    return false;
                }
            });
        } else {
            linktext.setVisibility(View.GONE);
        }
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    // Below Q on M or later, storage permission goes through the host's
                    // requestPermissions callback. Below M it is granted at install, so the file
                    // is saved at once. From Q onward getDownload uses MediaStore and needs no
                    // permission.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101,
                                    new PermissionListener() {
                                        @Override
                                        public void onGranted(int statuscode) {
                                            // The progress dialog opens here and is dismissed
                                            // inside getDownload once the image is written.
                                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                                            getDownload(bitmap);
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }

                                    });
                        } else {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            getDownload(bitmap);
                        }
                    } else {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        getDownload(bitmap);
                    }
                }
            }
        });
        // The QR code is generated each time the view is created, so it is rebuilt whenever the
        // fragment is recreated.
        goToGenerateQR();
    }

    private void goToGenerateQR() {
        // This brace-less if governs the whole if/else below, so nothing happens if the fragment
        // is detached.
        if (getActivity() != null)
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101,
                        new PermissionListener() {
                            @Override
                            public void onGranted(int statuscode) {
                                doGenerateQRFun();
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {

                            }

                        });
            } else {
                doGenerateQRFun();
            }
        } else {
            doGenerateQRFun();
        }
    }

    private void doGenerateQRFun() {
        // Records an analytics event on every generation attempt, even one that fails later.
        AppController.getInstance().trackEvent("Generate QRs");
        try {
            // The CryptLib constructor's exceptions reach the outer catches and encryption errors
            // reach the inner ones. In either case bitmap, image and button stay as they were.
            CryptLib _crypt = new CryptLib();
            try {
                if (qrType.equals("enq")) {
                    String headertext1 = "Enquiry Form";
                    // Schools in these two countries get the "Inquiry" spelling in the title and
                    // the QR caption.
                    if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada"))
                        headertext1 = "Inquiry Form";
                    ((MainActivity) getActivity()).center_title1.setText(headertext1);
                    headertext.setText(getActivity().getResources().getString(R.string.enq_text));
                    // The school id is encrypted and URL-escaped before being put into the link
                    String encStr = _crypt.encryptSimple(currentUser.getSchoolid(), "ENCRYPTION_KEY_PLACEHOLDER", "1234123412341234").replaceAll("\n", "");
                    // Builds name_locality@encryptedId. '/' and '+' are percent-escaped ("%2F",
                    // "%2B") so they are not read as a path separator or a space.
                    String inputText = currentUser.getSchoolname() + "_" + currentUser.getSchoollocality() + "@" + encStr.replaceAll("/", "%2F").replaceAll("\\+", "%2B");
                    // Runs after escaping. A school "Little Stars" in "North Park" becomes
                    // "Little-Stars_North-Park@…".
                    inputText = inputText.replaceAll(" ", "-");
                        // The shown link and the encoded QR target share the same inputText but
                        // differ in one path segment.
                        linktext.setText("https://app.schoolapp.example/Link/" + inputText);
                        bitmap = QrCodeGenerator.encodeAsBitmapAndString("https://app.schoolapp.example/QR/" + inputText, headertext1, currentUser.getSchoolname(), getActivity());
                } else if (qrType.equals("sp")) {
                    ((MainActivity) getActivity()).center_title1.setText("School Page");
                    headertext.setText(getActivity().getResources().getString(R.string.schoolpagetext));
                    // The school page link uses only name and locality with spaces turned into
                    // hyphens, with no encryption. The shown link and the QR content are
                    // identical.
                    String inputText = currentUser.getSchoolname() + "_" + currentUser.getSchoollocality();
                    inputText = inputText.replaceAll(" ", "-");
                    linktext.setText("https://schoolapp.example/preschools/" + inputText);
                    bitmap = QrCodeGenerator.encodeAsBitmapAndString("https://schoolapp.example/preschools/" + inputText, "School Page QR", currentUser.getSchoolname(), getActivity());
                } else {
                    ((MainActivity) getActivity()).center_title1.setText("GPS QR for Attendance");
                    headertext.setText(getActivity().getResources().getString(R.string.scQRText));
                    // The attendance code encodes the raw school id followed by ",GPS", so an id
                    // "42" gives "42,GPS". No link text is shown for it.
                    bitmap = QrCodeGenerator.encodeAsBitmapAndString(currentUser.getSchoolid() + ",GPS", "GPS Attendance QR", currentUser.getSchoolname(), getActivity());
                }
                // Reached only when generation threw nothing, which is when the download button
                // first becomes visible.
                qrImage.setImageBitmap(bitmap);
                download.setVisibility(View.VISIBLE);
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a view intent for the saved image and posts a "Download Successful" notification. On
     * Android O and later a channel notification is posted first, then the builder below runs on
     * every version.
     */
    public void sendNotification(Uri fileUri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "image");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis() /* Request code */,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis() /* Request code */,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The manager and channel "0" are fetched or created lazily and then reused on later
            // calls.
            if (notifManager == null)
                notifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mChannel == null) {
                mChannel = new NotificationChannel
                        ("0", "Download Successful", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "0");

            builder.setContentTitle("Download Successful")
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp) // required
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Notification notification = builder.build();
            // A time-based id gives each download its own notification entry.
            notifManager.notify((int) System.currentTimeMillis(), notification);

        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());
        mBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_download_black_24dp));

        mBuilder.setContentTitle("Download Successful");

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The fixed id 123 means each later download replaces this notification instead of
            // adding one.
            mNotificationManager.notify(123, mBuilder.build());
        }
    }

    // Saves the bitmap to the external cache dir and returns a shareable Uri
    private Uri getBitmapFromDrawable(Bitmap bmp) {

        Uri bmpUri = null;
        try {
            File file;
            String filename;
            if (qrType.equals("enq")) {
                // The name is school name, type label, current milliseconds and ".jpg", so
                // repeated shares never overwrite. For example "Sunrise-EnquiryForm-QR123456.jpg".
                filename = currentUser.getSchoolname() + "-EnquiryForm-QR" + System.currentTimeMillis() + ".jpg";
            }else if (qrType.equals("sp"))  {
                filename = currentUser.getSchoolname() + "-School Page-QR" + System.currentTimeMillis() + ".jpg";
            }
            else {
                filename = currentUser.getSchoolname() + "-School AT- QR" + System.currentTimeMillis() + ".jpg";
            }
            file = new File(getActivity().getExternalCacheDir(), filename);
                FileOutputStream out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // Before N a plain file Uri is used. From N on, a content Uri from the app's
                // FileProvider authority is used, which needs provider paths that cover the
                // external cache dir.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    bmpUri = Uri.fromFile(file);
                }else {
                    bmpUri = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                }



        } catch (IOException e) {
            // On an IOException the method returns null.
            e.printStackTrace();
        }
        return bmpUri;
    }
    /**
     * Saves the bitmap under the public Downloads folder, two nested folders deep, then shows a
     * toast and a notification. It uses the same file-naming rule as getBitmapFromDrawable.
     */
    private void getDownload(Bitmap bmpBitmap)
    {
        try {
            File file = null;
            String filename;
            if (qrType.equals("enq")) {
                filename = currentUser.getSchoolname() + "-EnquiryForm-QR" + System.currentTimeMillis() + ".jpg";
            }else if (qrType.equals("sp"))  {
                filename = currentUser.getSchoolname() + "-School Page-QR" + System.currentTimeMillis() + ".jpg";
            }
            else {
                filename = currentUser.getSchoolname() + "-School AT- QR" + System.currentTimeMillis() + ".jpg";
            }
            OutputStream imageOutStream = null;

            Uri uri = null;
            // From Q on, a row is inserted into MediaStore Downloads with a relative path, and the
            // image is streamed into the returned Uri. The system chooses the actual file
            // location.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contVal = new ContentValues();
                contVal.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contVal.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contVal.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoQRCodes");
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contVal);
                try {
                    imageOutStream = resolver.openOutputStream(uri);
                }  catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            } else {
                // Before Q the nested folders are created directly in public Downloads. This
                // relies on the storage permission requested on M through P.
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File dirKriyo = new File(downloadDir.getAbsolutePath(), "Kriyo");
                dirKriyo.mkdirs();
                File dirKriyoQRCodes = new File(dirKriyo.getAbsolutePath(), "KriyoQRCodes");
                if (!dirKriyoQRCodes.exists()) {
                    dirKriyoQRCodes.mkdirs();
                }
                file = new File(dirKriyoQRCodes.getAbsolutePath(), filename);
                try {
                    imageOutStream = new FileOutputStream(file);
                    // This Uri is only used for the notification. Getting it needs FileProvider
                    // paths that cover this Downloads subfolder.
                    uri = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save image");
                    return;
                }
            }
            bmpBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream);
            imageOutStream.close();
            // The dialog is dismissed and the toast shown only after the write and close succeed.
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("QR code Image downloaded to Download/Kriyo/KriyoQRCodes");
            // The notification opens the MediaStore Uri on Q and later, or the FileProvider Uri
            // before Q.
            sendNotification(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
