/*
 * Shows the images of one album in a grid and returns the user's choice to the caller as an
 * activity result. The caller passes the pick mode, album name, folder path, any earlier selection
 * and the selection limits as extras. An AsyncTask queries external and internal MediaStore
 * images, turns each row into a map with Function.mappingInbox, and then binds SingleAlbumAdapter.
 * In single-pick mode a tap returns one path at once. In multi-pick mode taps go through the
 * adapter, and the save button returns the whole list of selected paths.
 */
package com.lorrelix.kriyoschool.customGalleryView;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrelix.kriyoschool.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlbumActivity extends AppCompatActivity {

    GridView galleryGridView;

    /**
     * One map per image row. It is filled in the background, then read by the adapter and by the
     * click handler, which uses the tapped position to get the path.
     */
    ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
    SingleAlbumAdapter adapter;
    AlbumActivity.LoadAlbumImages loadAlbumTask;

    /**
     * action picks the mode: the multi-pick string enables the save button and toggled selection,
     * and the single-pick string returns on the first tap.
     */
    String album_name = "", action;

    private HashMap<String, ArrayList<String>> selImgMap = new HashMap<>();

    /**
     * Selected paths for this album. It is seeded from the "selList" extra, handed to
     * SingleAlbumAdapter, and sent back as "selList" on save, so its size drives the button label.
     */
    private ArrayList<String> selAlbumPhotosList = new ArrayList<>();

    private Button saveBtn;

    private Toolbar toolbar;

    private TextView centerTitle;

    /**
     * Both limits are passed to the adapter on every tap; alreadySelCount is the number of photos
     * already chosen outside this album.
     */
    private int maxLimit, alreadySelCount;

    private String folderpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album);

        Intent intent = getIntent();

        action = intent.getStringExtra("action");

        album_name = intent.getStringExtra("name");

        folderpath = intent.getStringExtra("folderPath");

        // Cleared before seeding so the list holds only the paths passed in this intent.
        selAlbumPhotosList.clear();

        if (intent.hasExtra("selList"))
            selAlbumPhotosList.addAll(intent.getStringArrayListExtra("selList"));

        // When the extra is absent, maxLimit keeps its field default of 0.
        if (intent.hasExtra("maxLimit"))
            maxLimit = intent.getIntExtra("maxLimit", 5);

        if (intent.hasExtra("alSelCount"))
            alreadySelCount = intent.getIntExtra("alSelCount", 0);

        setupToolbar();

        // centerTitle is only assigned inside setupToolbar, so the toolbar setup must come before
        // this line.
        centerTitle.setText(album_name);

        // GET LAYOUT BY ID
        galleryGridView = findViewById(R.id.galleryGridView);

        saveBtn = findViewById(R.id.done_btn);

        // In multi-pick mode the label reflects any earlier selection, e.g. three paths passed in
        // give "ADD 3 PHOTOS".
        if (action.equalsIgnoreCase("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK")) {

            if (selAlbumPhotosList.size() > 0)
                saveBtn.setText("ADD " + selAlbumPhotosList.size() + " PHOTOS");
            else
                saveBtn.setText("ADD PHOTO");

            saveBtn.setVisibility(View.VISIBLE);
        } else
            saveBtn.setVisibility(View.GONE);

        // CALL ASYNC TASK TO PERFORM BACKGROUND TASK UI

        loadAlbumTask = new AlbumActivity.LoadAlbumImages();
        // The query runs off the UI thread; the grid stays empty until onPostExecute binds the
        // adapter.
        loadAlbumTask.execute();

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // adapter is null until loading finishes, so a tap on save before then does
                // nothing.
                if (adapter != null) {

                    Intent intent = new Intent();
                    intent.putExtra("action", "little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                    intent.putExtra("album", album_name);
                    // The list is returned even when empty, which lets the caller drop this album
                    // from its selection map.
                    intent.putStringArrayListExtra("selList", selAlbumPhotosList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void setupToolbar() {
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        toolbar = findViewById(R.id.toolbar_photo_act);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The title view is looked up inside the toolbar layout and is used for the album name.
        centerTitle = toolbar.findViewById(R.id.header_title);

        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }


    /**
     * Loads this album's image paths into imageList in doInBackground, then binds the grid and its
     * tap handling in onPostExecute.
     */
    class LoadAlbumImages extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // CLEAR ALL LIST DATA BEFORE ALBUM LOAD
            imageList.clear();

            // Refreshes an existing adapter after the clear so it does not keep showing the old
            // rows.
            if (galleryGridView.getAdapter() != null)
                ((SingleAlbumAdapter) galleryGridView.getAdapter()).notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {

            Uri external = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri internal = android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME};

            Cursor cursor, cursor1;

            // The "All Media" entry queries every image with no filter; any other album matches on
            // the folder path.
            if (album_name != null && album_name.equals(Function.ALL_MEDIA)) {
                cursor = getContentResolver().query(external, projection, null, null, null);
                cursor1 = getContentResolver().query(internal, projection, null, null, null);
            } else {
                // The LIKE pattern wraps folderpath in wildcards, so "/DCIM/Camera/" also matches
                // images in subfolders below it.
                cursor = getContentResolver().query(external, projection, MediaStore.Images.ImageColumns.DATA + " like ? ", new String[]{"%" + folderpath + "%"}, null);
                cursor1 = getContentResolver().query(internal, projection, MediaStore.Images.ImageColumns.DATA + " like ? ", new String[]{"%" + folderpath + "%"}, null);
            }

            // External rows come first, then internal rows, in a single cursor.
            Cursor cursor2 = new MergeCursor(new Cursor[]{cursor, cursor1});

            while (cursor2.moveToNext()) {

                try {
                    String absolutePathOfImage = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                    // Image rows carry no count, so null is passed as the count value.
                    imageList.add(Function.mappingInbox(album_name, absolutePathOfImage, folderpath, null));

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            cursor2.close();

            // Reversed after loading, so the last rows read are shown first.
            Collections.reverse(imageList);

            // The result string is ignored by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // SHOW ALBUM IMAGES

            adapter = new SingleAlbumAdapter(AlbumActivity.this, imageList, selAlbumPhotosList, action);
            // Every load creates a new adapter that shares imageList and selAlbumPhotosList with
            // this activity.
            galleryGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // CLICK LISTENER FOR OPEN SINGLE ALBUM IMAGE
            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, final int position, long id) {

                    // Single pick returns the tapped image path under "selImage" and closes right
                    // away.
                    if (action.equalsIgnoreCase("little_soldiers.ACTION_IMAGE_PICK")) { //ACTION Image Pick
                        Intent intent = new Intent();
                        intent.putExtra("action", "little_soldiers.ACTION_IMAGE_PICK");
                        intent.putExtra("album", album_name);
                        intent.putExtra("selImage", imageList.get(position).get(Function.KEY_PATH));
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    } else {
                        // The label is recomputed from selAlbumPhotosList after the adapter call,
                        // e.g. "ADD PHOTO" when it is empty.
                        adapter.changeSelection(v, position, maxLimit, alreadySelCount);

                        if (selAlbumPhotosList.size() > 0)
                            saveBtn.setText("ADD " + selAlbumPhotosList.size() + " PHOTOS");
                        else
                            saveBtn.setText("ADD PHOTO");
                    }
                }
            });
        }
    }

}
