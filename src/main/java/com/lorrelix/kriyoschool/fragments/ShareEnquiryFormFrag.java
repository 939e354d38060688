/*
 * Shows the current school's enquiry-form link and QR code, and lets the user save or share a
 * captioned poster of that QR. When the view is created, the fragment fills the name, locality and
 * link text from the stored school record, builds the QR bitmap, and makes a single tap on the
 * link open it in a web view fragment. Both buttons go through a storage-permission step on
 * releases before Android 10, then compose the poster. Download writes the poster to the public
 * Downloads area and posts a notification; share caches a JPEG and offers it through a chooser.
 * The fields bitmap and downloadedBitmap carry the QR and the poster between these steps, so the
 * QR has to exist first.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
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

public class ShareEnquiryFormFrag extends Fragment {
    private Shared sp;
    private Userdata.Details currentUser;
    /**
     * bitmap holds the 200x200 QR built in doGenerateFun. downloadedBitmap holds the 300x400
     * poster built in doGenerateDownloadFun, and the share button reuses it once it is set.
     */
    private Bitmap bitmap,downloadedBitmap;
    private TextView txSchoolName,txLocality,txLink;
    private ImageView qrImage;
    private LinearLayout  downloadLay,shareLay;
    /**
     * Both notifManager and mChannel are created lazily in sendNotification on API 26 and up and
     * then kept, so the channel is registered once per fragment instance.
     */
    private NotificationManager notifManager;
    NotificationChannel mChannel;
    /**
     * Receives only the touch events that txLink's touch listener forwards to it, and reports
     * single taps on the link.
     */
    GestureDetectorCompat mDetector;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        sp = new Shared();
        // Read once per fragment creation; every later method takes the school name, locality,
        // country and id from this record.
        currentUser =sp.getCurrentSchool(getActivity());

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        return inflater.inflate(R.layout.share_enq_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).lockDrawer();

        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);

        ((MainActivity) getActivity()).center_title1.setText("Share Enquiry Form");

        // Must run before the listeners and goToGenerateQR below, because they dereference the
        // view fields it assigns.
        initView(view);

        // The gesture listener itself is a plain SimpleOnGestureListener; only the double-tap
        // listener set next does any work.
        mDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener());

        // onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap,
        // so a double tap on the link opens nothing.
        mDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                // The link text is empty until doGenerateFun fills it, so a tap before that is
                // ignored.
                if(txLink.getText().toString().trim().length()!=0){

                    Bundle bundle = new Bundle();
                    bundle.putString("url",txLink.getText().toString().trim());
                    // Passed along so the web view fragment can keep the same portrait lock that
                    // this screen sets.
                    bundle.putInt("orientation",(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                    WebviewFragment redirecturl = new WebviewFragment();
                    redirecturl.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment((redirecturl));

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
        txLink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only observes the event; returning false leaves the TextView's own
                // touch handling unchanged.
                mDetector.onTouchEvent(event);
                return false;
            }
        });
        downloadLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The download needs the QR from goToGenerateQR, so taps made before it exists do
                // nothing.
                if(bitmap!=null){
                    goToGenerateDownloadQR(1);
                }

            }
        });

        shareLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After a first download or share has composed the poster, sharing reuses it and
                // skips the permission step and the redraw; otherwise the poster is built first
                // with type 2.
                if(downloadedBitmap!=null){

                    Uri imageUri = getBitmapFromDrawable(
                            downloadedBitmap);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentUser.getSchoolname() + "-Enquiry Form");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Hello,\nPlease fill the admission enquiry form by clicking on the " +
                                    "link below or scan the QR code.\n"+txLink.getText().toString().trim());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");
                    // Lets the receiving app read the content URI that getBitmapFromDrawable
                    // returns on API 24 and up.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(shareIntent, "Share Url "));

                }else if(bitmap!=null){
                    goToGenerateDownloadQR(2);
                }

            }
        });
        // Runs once per view creation; on API 23 to 28 the QR appears only after the storage
        // permissions are granted.
        goToGenerateQR();


    }
    /**
     * type 1 saves the poster and any other value shares it. API 29 and up go straight ahead,
     * because the MediaStore write in getDownload needs no storage permission. API 23 to 28
     * proceed only from onGranted with request code 101, and below API 23 the permissions are
     * granted at install.
     */
    private void goToGenerateDownloadQR(final int type){
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                doGenerateDownloadFun(type);

            }else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity())
                            .requestPermissions(getActivity(), new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                                    101, new PermissionListener() {
                                        @Override
                                        public void onGranted(int statuscode) {

                                            doGenerateDownloadFun(type);
                                        }

                                        // A denial takes no action, so the progress dialog is
                                        // never shown and nothing is saved or shared.
                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }
                                    });
                } else {
                    doGenerateDownloadFun(type);
                }
            }
        }
    }
    /**
     * Builds the poster from the existing QR bitmap, then saves or shares it. The progress dialog
     * shown here is dismissed in getDownload after a save, or just before the chooser on the share
     * path.
     */
    private void doGenerateDownloadFun(int type){
        MyProgressDialog.show(getActivity(), R.string.wait_message);

        AppController.getInstance().trackEvent("Generate QRs");

        CryptLib _crypt = null;
        try {
            _crypt = new CryptLib();

            try {
                String title = "Enquiry Form QR";
                // Only an exact match on "United States" or "Canada" switches the heading to the
                // "Inquiry" spelling; every other country keeps "Enquiry Form QR".
                if (currentUser.getSchoolCountry().equals("United States")||
                        currentUser.getSchoolCountry().equals("Canada")) {
                    title = "Inquiry Form QR";
                }
                txSchoolName.setText(currentUser.getSchoolname());
                txLocality.setText(currentUser.getSchoollocality());

                // The school id is passed through encryptSimple with fixed arguments, and line
                // breaks are stripped from the result so the link stays on one line.
                String schoolid = _crypt.encryptSimple(currentUser.getSchoolid(), "simplekey",
                        "1234123412341234").replaceAll("\n","");
                // Slash and plus in that result become %2F and %2B. Example: name "Green Park",
                // locality "Delhi", result "ab/c+d" gives "Green Park_Delhi@ab%2Fc%2Bd". The next
                // line then turns spaces into hyphens: "Green-Park_Delhi@ab%2Fc%2Bd".
                String link = currentUser.getSchoolname() + "_" + currentUser.getSchoollocality() + "@" +
                        schoolid.replaceAll("/", "%2F").replaceAll("\\+", "%2B");

                // Recomputed the same way as in doGenerateFun, so the share text matches the link
                // on screen.
                txLink.setText("https://app.schoolforms.example/Link/"+link.replaceAll(" ","-"));
                // Uses the QR bitmap from doGenerateFun rather than encoding a new one.
                downloadedBitmap = encodeAsBitmapAndString(getActivity(),title,
                        currentUser.getSchoolname(),currentUser.getSchoollocality(),bitmap);

                if(type == 1) {
                    getDownload(downloadedBitmap);
                }else {
                    Uri imageUri = getBitmapFromDrawable(
                            downloadedBitmap);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentUser.getSchoolname() + "-Enquiry Form");
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Hello,\nPlease fill the admission enquiry form by clicking on the " +
                                    "link below or scan the QR code.\n"+txLink.getText().toString().trim());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // On the share path, this is the only place the dialog is dismissed.
                    MyProgressDialog.dismiss();
                    startActivity(Intent.createChooser(shareIntent, "Share Url "));
                }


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
     * Same permission gating as goToGenerateDownloadQR, but it leads to the on-screen QR instead
     * of the poster.
     */
    private void goToGenerateQR(){
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                doGenerateFun();

            }else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity())
                            .requestPermissions(getActivity(), new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    101, new PermissionListener() {
                                        @Override
                                        public void onGranted(int statuscode) {

                                            doGenerateFun();
                                        }

                                        @Override
                                        public void onDenied(List<String> deniedPermissions) {

                                        }
                                    });
                } else {
                    doGenerateFun();
                }
            }
        }
    }

    /**
     * Fills the school labels and link text, encodes the QR, and reveals the download button.
     * Every checked crypto exception is only printed, leaving the QR unset.
     */
    private void doGenerateFun(){
        AppController.getInstance().trackEvent("Generate QRs");

        CryptLib _crypt = null;
        try {
            _crypt = new CryptLib();

            try {

                txSchoolName.setText(currentUser.getSchoolname());
                txLocality.setText(currentUser.getSchoollocality());

                String schoolid = _crypt.encryptSimple(currentUser.getSchoolid(), "simplekey",
                        "1234123412341234").replaceAll("\n","");
                String link = currentUser.getSchoolname() + "_" + currentUser.getSchoollocality() + "@" +
                        schoolid.replaceAll("/", "%2F").replaceAll("\\+", "%2B");

                txLink.setText("https://app.schoolforms.example/Link/"+link.replaceAll(" ","-"));

                // The QR encodes the same link string under a different path prefix than the one
                // shown in txLink. At 200x200 it later sits at x 50 to 250 on the 300-wide poster,
                // which centres it.
                bitmap =  QrCodeGenerator.encodeAsBitmap("https://app.schoolforms.example/QR/"+link.replaceAll(" ",
                        "-"), 200, 200);

                qrImage.setImageBitmap(bitmap);
                // The download button becomes visible only once a QR bitmap has been set.
                downloadLay.setVisibility(View.VISIBLE);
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
    private void initView(View v){

        txSchoolName=(TextView)v.findViewById(R.id.tx_school_name);
        txLocality=(TextView)v.findViewById(R.id.tx_locality);
        qrImage=(ImageView)v.findViewById(R.id.qr_image);
        txLink=(TextView)v.findViewById(R.id.link_text);
        downloadLay=(LinearLayout)v.findViewById(R.id.download_lay);
        shareLay = (LinearLayout)v.findViewById(R.id.share_lay);

    }

    /**
     * Writes bmp as a quality-100 JPEG into the app's external cache directory and returns a URI
     * for it. Below API 24 that is a file URI; from API 24 it is a FileProvider content URI,
     * because file URIs can no longer be handed to other apps. On an IOException it returns null.
     */
    private Uri getBitmapFromDrawable(@NonNull Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The current milliseconds in the name keep repeated shares from overwriting each
            // other's cache files.
            String screenShotName = currentUser.getSchoolname() +"-EnquiryForm-QR"+System.currentTimeMillis() + ".jpg";
            File file  =new File(getActivity().getExternalCacheDir(),screenShotName);
            
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                bmpUri = Uri.fromFile(file);
            } else {
                bmpUri = FileProvider.getUriForFile(
                        getActivity(),
                        "com.lorrelix.kriyoschool.fileprovider",
                        file
                );
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
    /**
     * Saves the poster as a JPEG under a two-level subfolder of Downloads, then shows a toast and
     * a notification. API 29 and up write through MediaStore, and older releases write the file
     * directly.
     */
    private void getDownload(Bitmap bitmap){
        try {
            OutputStream fos = null;

            String filename = currentUser.getSchoolname() +"-EnquiryForm-QR"+System.currentTimeMillis() + ".jpg";;
            // Here RELATIVE_PATH sets the folder, and the write goes through the content resolver
            // with no file path or storage permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator+"Kriyo" +File.separator+"KriyoQRCodes");

                // The insert returns the URI of the new Downloads row, and the stream to write the
                // image is opened from that same URI.
                Uri imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    fos = resolver.openOutputStream(imageUri);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    MyProgressDialog.dismiss();
                    AppController.getInstance().setToast("QR Code downloaded to Download/Kriyo");

                    // The notification's view intent opens this MediaStore URI.
                    sendNotification(imageUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save QR Code");
                }

            } else {
                // Writing the public directory directly needs the WRITE_EXTERNAL_STORAGE grant
                // obtained in goToGenerateDownloadQR.
                File imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File imagesDir1 = new File(imagesDir.getAbsolutePath(),"Kriyo");
                imagesDir1.mkdirs();
                File imagesDir2 = new File(imagesDir1.getAbsolutePath(),"KriyoQRCodes");

                // mkdirs creates the parent as well if it is missing; when the folder already
                // exists, this step is skipped.
                if(!imagesDir2.exists()) {
                    imagesDir2.mkdirs();
                }
                File image = new File(imagesDir2.getAbsolutePath(), filename);
                String savedImagePath = image.getAbsolutePath();
                Uri imageUri = Uri.fromFile(image);

                try {
                    fos = new FileOutputStream(image);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // Queues a media scan so gallery and file apps index the new image.
                    scanFile(image.getAbsolutePath());
                    // Replaces the file URI with a content URI from the same FileProvider
                    // authority used in getBitmapFromDrawable, so the notification's viewer can be
                    // granted access.
                    imageUri =  FileProvider.getUriForFile(
                            getActivity(),
                            "com.lorrelix.kriyoschool.fileprovider",
                            new File(savedImagePath));
                    MyProgressDialog.dismiss();
                    AppController.getInstance().setToast("QR Code downloaded to Download/Kriyo");

                    sendNotification(imageUri);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Failed to save QR Code");
                }



            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Posts a "Download Successful" notification whose tap opens url. On API 26 and up it first
     * posts through channel "0" with a time-based id; then, on every API level, it posts a second
     * notification from a channel-less builder under the fixed id 123.
     */
    public void sendNotification(Uri url) {
        //Building a Pending Intent for the Notification
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type set here is the bare string "image".
        intent.setDataAndType(url, "image");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // These grant flags let whichever app handles the view intent open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        PendingIntent contentIntent;
        // From API 31 a PendingIntent must state its mutability, hence FLAG_IMMUTABLE. The request
        // code is the current milliseconds cast to int, so each download gets its own
        // PendingIntent instead of FLAG_UPDATE_CURRENT rewriting an earlier one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Looked up once and reused by later calls on the same fragment.
            if (notifManager == null) {
                notifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // A channel must exist before posting on API 26 and up; it is created with high
            // importance and vibration on the first call only.
            if (mChannel == null) {
                mChannel = new NotificationChannel("0", "Download Successful", importance);
                mChannel.enableVibration(true);
                notifManager.createNotificationChannel(mChannel);
            }

            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getActivity(), "0");
            builder.setContentTitle("Download Successful")
                    
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_file_download_black_24dp))
                    .setContentIntent(contentIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


            Notification notification = builder.build();


                // The id is the millisecond time truncated to int, so each download adds a new
                // notification rather than replacing the last.
                notifManager.notify((int) System.currentTimeMillis(), notification);

        }

        // This builder has no channel id. Because it always uses id 123, each call replaces the
        // notification this block posted before.
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getActivity());
        builder.setSmallIcon(R.drawable.ic_file_download_black_24dp);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_file_download_black_24dp));
        builder.setContentTitle("Download Successful");

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null){
            notificationManager.notify(123, builder.build());
        }
    }

    /**
     * Draws a white 300x400 poster. The name (pink), locality (blue) and words (pink) are bold 13
     * px text centred at baselines 30, 50 and 90. The QR bitmap goes at (50, 100), a 10 px black
     * "Powered By" is centred on x 120 at baseline 361, and a 40x40 logo sits at (150, 340). Text
     * wider than 300 px is clipped at the edges.
     */
    private static Bitmap encodeAsBitmapAndString(Context applicationContext,String words,String name,String locality,Bitmap qrcodeBimap) {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Typeface font = paint.getTypeface();
        Typeface boldFont = Typeface.create(font, Typeface.BOLD);
        Typeface normal = Typeface.create(font, Typeface.NORMAL);
        paint.setTypeface(boldFont);
        paint.setColor(applicationContext.getResources().getColor(R.color.home_pink_color));
        paint.setTextSize(13);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // x is the horizontal centre of the 300-pixel width; with CENTER alignment each text line
        // is centred on it.
        int x = 150;
        canvas.drawText(name, x, 30, paint);


        paint.setColor(applicationContext.getResources().getColor(R.color.home_blue_color));
        paint.setTextSize(13);

        paint.setTypeface(boldFont);
        paint.setAntiAlias(true);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(locality, x, 50, paint);


        paint.setColor(applicationContext.getResources().getColor(R.color.home_pink_color));
        paint.setTextSize(13);
        paint.setAntiAlias(true);
        paint.setTypeface(boldFont);

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(words, x, 90, paint);
        // A null paint draws the QR pixels unchanged. Its top-left corner is at (50, 100), so a
        // 200x200 QR covers y 100 to 300, below the heading at 90.
        canvas.drawBitmap(qrcodeBimap, 50 , 100, null);


        paint.setColor(applicationContext.getResources().getColor(R.color.black));
        paint.setTextSize(10);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(boldFont);
        // The footer text is centred left of the logo, which spans x 150 to 190 and y 340 to 380.
        // Baseline 361 therefore falls about halfway down the logo.
        canvas.drawText("Powered By", 120, 361, paint);


        Bitmap bm = BitmapFactory.decodeResource(applicationContext.getResources(),
                R.drawable.ic_kriyo_icon_with_name_resized3);
        // Scaling to 40x40 keeps the logo small enough to fit between the footer text and the
        // bottom edge at y 400.
        Bitmap dest = Bitmap.createScaledBitmap(bm, 40, 40, true);
        canvas.drawBitmap(dest, x, 340, null);

        return bitmap;
    }


    /**
     * Encodes contents as a QR BitMatrix with ZXing's default hints, then copies it into an ARGB
     * bitmap. Set modules become opaque black and clear ones opaque white. It returns null when
     * encoding throws either an IllegalArgumentException or a WriterException.
     */
    private static Bitmap encodeAsBitmap(String contents, int width, int height) {
        BitMatrix result;
        try {
            Writer writer = new MultiFormatWriter();
            result = writer.encode(contents, BarcodeFormat.QR_CODE, width, height, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        } catch (WriterException e) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row; with w = 200, row 3 starts at index 600.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = (result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-major layout filled above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Asks the media scanner to index the file at path; the completion callback does nothing, so
     * the result is not checked.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }
}
