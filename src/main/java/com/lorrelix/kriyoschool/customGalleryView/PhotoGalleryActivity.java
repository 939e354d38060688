/*
 * Global photo picker: lists every image folder as an album and collects the chosen photos across
 * albums. Each time the screen resumes, LoadAlbum groups MediaStore rows by folder and adds an
 * "All Media" entry in front, then binds AlbumAdapter. A tap opens AlbumActivity for that album;
 * its result either updates the shared album-to-paths map (multi-pick) or is passed straight up as
 * a single "selImage" (single pick). The save button returns the whole map as "selMap".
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
import java.util.HashMap;
import java.util.Map;

//Global photo picker

public class PhotoGalleryActivity extends AppCompatActivity {


    GridView galleryGridView;

    /**
     * Album rows shown in the grid; it is cleared before each load and refilled from the task's
     * own list on the UI thread.
     */
    ArrayList<HashMap<String, String>> albumList = new ArrayList<>();

    LoadAlbum loadAlbumTask;


    /**
     * Request code for AlbumActivity; onActivityResult ignores any other code.
     */
    static final int REQUEST_CODE = 101;

    String action;

    /**
     * Album name maps to selected paths. It is seeded from "selMap", shared with AlbumAdapter,
     * changed by album results, and returned on save.
     */
    private HashMap<String, ArrayList<String>> selImgMap = new HashMap<>();

    private Button saveBtn;

    private Toolbar toolbar;

    private int maxLimit;

    /**
     * Cached by setCountOnToolbar and read when opening an album, to work out how many photos lie
     * outside that album.
     */
    int totalSelPhotosCount = 0;

    private int alreadySelCount;

    private TextView centerTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_gallery_lay);

        selImgMap.clear();

        Intent intent = getIntent();

        // The mode comes from the intent action here, while AlbumActivity reads it from an extra.
        action = intent.getAction();

        if (getIntent().hasExtra("selMap"))
            selImgMap.putAll((HashMap<String, ArrayList<String>>) intent.getSerializableExtra("selMap"));

        if (getIntent().hasExtra("maxLimit"))
            maxLimit = intent.getIntExtra("maxLimit", 5);

        if (getIntent().hasExtra("alSelCount"))
            alreadySelCount = intent.getIntExtra("alSelCount", 0);

        setupToolbar();

        galleryGridView = findViewById(R.id.galleryGridView);

        saveBtn = findViewById(R.id.done_btn);

        // This needs centerTitle and saveBtn, so it must run after both are set.
        setCountOnToolbar();


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HashMap is Serializable, so the whole map goes back as one extra.
                Intent intent = new Intent().putExtra("selMap", selImgMap);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    /**
     * Updates the title and the save button from the current selection, e.g. 1 gives "Selected 1
     * photo", 3 gives "Selected 3 photos", and 0 gives "Gallery" with the button hidden.
     */
    private void setCountOnToolbar() {

        if (action.equalsIgnoreCase("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK")) {

            totalSelPhotosCount = getSelectedListCount();

            if (totalSelPhotosCount > 0) {

                if (totalSelPhotosCount == 1)
                    centerTitle.setText("Selected 1 photo");
                else
                    centerTitle.setText("Selected " + totalSelPhotosCount + " photos");
            } else
                centerTitle.setText("Gallery");

            if (getSelectedListCount() > 0)
                saveBtn.setVisibility(View.VISIBLE);
            else
                saveBtn.setVisibility(View.GONE);
        } else {
            centerTitle.setText("Gallery");
            saveBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Sums the list sizes across albums, e.g. lists of 2 and 3 give 5.
     */
    private int getSelectedListCount() {

        int count = 0;

        for (Map.Entry<String, ArrayList<String>> set : selImgMap.entrySet()) {

            count += set.getValue().size();
        }

        return count;
    }

    private void setupToolbar() {
        // Setting toolbar as the ActionBar with setSupportActionBar() call
        toolbar = findViewById(R.id.toolbar_photo_act);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        centerTitle = toolbar.findViewById(R.id.header_title);

        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }


    @Override
    protected void onResume() {

        super.onResume();
        // CALL ASYNC TASK TO PERFORM BACKGROUND TASK UI
        loadAlbumTask = new LoadAlbum();
        loadAlbumTask.execute();
    }

    // GET RESULT FROM EDIT ALBUM LIST SELECTED IMAGE
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {

            // The action extra from the result decides which branch runs; AlbumActivity's single
            // pick sends the single-pick string, which leads to the else branch.
            if (data.getStringExtra("action").equalsIgnoreCase("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK")) {
                ArrayList<String> imgList = data.getStringArrayListExtra("selList");
                String album = data.getStringExtra("album");

                // A non-empty list replaces this album's entry, keeping the existing list object
                // when one exists.
                if (imgList.size() > 0) {

                    if (selImgMap.isEmpty())
                        selImgMap.put(album, imgList);
                    else {
                        if (selImgMap.containsKey(album)) {
                            selImgMap.get(album).clear();
                            selImgMap.get(album).addAll(imgList);
                        } else
                            selImgMap.put(album, imgList);
                    }

                } else {
                    // An empty result removes the album, so its "selected" label and its share of
                    // the count disappear.
                    if (!selImgMap.isEmpty())
                        selImgMap.remove(album);
                }

                // The title and button are refreshed before the grid so that the label and count
                // agree.
                setCountOnToolbar();

                if (galleryGridView.getAdapter() != null)
                    ((AlbumAdapter) galleryGridView.getAdapter()).notifyDataSetChanged();

            } else {

                // Single pick finishes this screen too, passing the chosen path on to its own
                // caller.
                String selImgPath = data.getStringExtra("selImage");
                Intent intent = new Intent().putExtra("selImage", selImgPath);
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    }


    /**
     * Groups all image rows by folder in the background, then builds album rows with a name, cover
     * path, folder path and count, and binds them in onPostExecute.
     */
    class LoadAlbum extends AsyncTask<String, Void, String> {

        /**
         * A new task is created on each resume, so this list starts empty for every load.
         */
        private final ArrayList<HashMap<String, String>> loadedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            albumList.clear();

            if (galleryGridView.getAdapter() != null)
                ((AlbumAdapter) galleryGridView.getAdapter()).notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... strings) {

            Uri external = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri internal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;


            ArrayList<String> pathArray = new ArrayList<>();
            ArrayList<FolderModel> albumSet = new ArrayList<FolderModel>();

            String[] projection = {MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};

            Cursor cursor, cursor1;
            cursor = getContentResolver().query(external, projection, null, null, null);
            cursor1 = getContentResolver().query(internal, projection, null, null, null);
            Cursor cursor2 = new MergeCursor(new Cursor[]{cursor, cursor1});

            while (cursor2.moveToNext()) {

                FolderModel model = new FolderModel();
                try {
                    String path = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    String album = cursor2.getString(cursor2.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                    // The folder is the path up to and including the last "album/" segment, e.g.
                    // "/sdcard/DCIM/Camera/a.jpg" with album "Camera" gives
                    // "/sdcard/DCIM/Camera/". If the segment is missing, substring throws and the
                    // catch skips that row.
                    String folderpath = path.substring(0, path.lastIndexOf(album + "/")) + album + "/";

                    // Folders are told apart by full path, so two buckets with the same name in
                    // different places become separate albums.
                    if (!pathArray.contains(folderpath)) {
                        pathArray.add(folderpath);

                        model.setPath(folderpath);
                        model.setFolderName(album);
                        // setFirstPic is called for every later row of the same folder as well, so
                        // the cover ends up as the folder's last row read.
                        model.setFirstPic(path);                               // if the folder has only one picture this line helps to set it as first so as to avoid blank image in itemview
                        model.addpics();
                        albumSet.add(model);
                    } else {
                        // Finds the folder's model by path and adds this image to it.
                        for (int i = 0; i < albumSet.size(); i++) {
                            if (albumSet.get(i).getPath().equals(folderpath)) {
                                albumSet.get(i).setFirstPic(path);
                                albumSet.get(i).addpics();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor2.close();
            int totalMediaCount = 0;
            // Each folder becomes one row with its picture count, and the counts are also summed
            // for the "All Media" entry.
            for (int i = 0; i < albumSet.size(); i++) {
                FolderModel folderModel = albumSet.get(i);
                totalMediaCount = totalMediaCount + folderModel.getNumberOfPics();
                loadedList.add(Function.mappingInbox(folderModel.getFolderName(),
                        folderModel.getFirstPic(), folderModel.getPath(), String.valueOf(folderModel.getNumberOfPics())));
            }
            // "All Media" goes in front only when at least one folder exists. It uses the first
            // folder's cover and path and the summed count, e.g. folders of 3 and 4 give "7".
            if (loadedList.size() > 0)
                loadedList.add(0, Function.mappingInbox(Function.ALL_MEDIA, loadedList.get(0).get(Function.KEY_PATH), loadedList.get(0).get(Function.KEY_FOLDER_PATH), String.valueOf(totalMediaCount)));


            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // Cleared again before copying the loaded rows, so albumList holds only this load's
            // rows.
            albumList.clear();
            albumList.addAll(loadedList);

            // The adapter shares selImgMap, so later map edits show up after notifyDataSetChanged.
            AlbumAdapter adapter = new AlbumAdapter(PhotoGalleryActivity.this, albumList, selImgMap, action);
            galleryGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // CLICK LISTENER FOR OPEN SINGLE ALBUM IMAGE
            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long id) {
                    if (action.equalsIgnoreCase("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK")) {
                        ArrayList<String> tempList = new ArrayList<>(); // Moving previous data into Temp List

                        // The album's current selection is copied, so AlbumActivity starts from
                        // its own list and not the map's entry.
                        if (!selImgMap.isEmpty() && selImgMap.containsKey(albumList.get(i).get(Function.KEY_ALBUM)))
                            tempList.addAll(selImgMap.get(albumList.get(i).get(Function.KEY_ALBUM)));

                        Intent intent_album = new Intent(PhotoGalleryActivity.this, AlbumActivity.class);
                        intent_album.putExtra("action", action);
                        intent_album.putExtra("name", albumList.get(i).get(Function.KEY_ALBUM));
                        intent_album.putExtra("folderPath", albumList.get(i).get(Function.KEY_FOLDER_PATH));
                        intent_album.putStringArrayListExtra("selList", tempList);
                        intent_album.putExtra("maxLimit", maxLimit);
                        // This counts photos chosen outside this album, e.g. alreadySelCount 2,
                        // total 5, and this album 3 gives 4.
                        intent_album.putExtra("alSelCount", alreadySelCount + (totalSelPhotosCount - tempList.size()));
                        startActivityForResult(intent_album, REQUEST_CODE);

                    } else { // For single item selection

                        // Single pick passes no selection or limit extras.
                        Intent intent_album = new Intent(PhotoGalleryActivity.this, AlbumActivity.class);
                        intent_album.putExtra("action", action);
                        intent_album.putExtra("name", albumList.get(i).get(Function.KEY_ALBUM));
                        intent_album.putExtra("folderPath", albumList.get(i).get(Function.KEY_FOLDER_PATH));
                        startActivityForResult(intent_album, REQUEST_CODE);

                    }
                }
            });
        }
    }


}
