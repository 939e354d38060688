/*
 * Shows a grid of video folders built from the media store and relays the video chosen inside a
 * folder back to its own caller. Each onResume starts a fresh background load: onPreExecute
 * empties the list behind the current adapter, doInBackground groups every video row by its parent
 * folder into a task-local list, and onPostExecute swaps that list in with a new adapter. Tapping
 * a folder opens SingleVideoFolderActivity for a result; onActivityResult forwards its "selImage"
 * path and finishes.
 */
package com.lorrelix.kriyoschool.customVideoView;

import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.customGalleryView.FolderModel;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFolderActivity extends AppCompatActivity {
    private GridView videoFolderGridView;
    /**
     * Row maps made by VideoFunction.mappingInbox; replaced by the task's list each time a load
     * finishes.
     */
    ArrayList<HashMap<String, String>> foldersList = new ArrayList<>();
    private LoadVideoFolders loadVideoFolderstask;
    /**
     * Lets onActivityResult recognise the folder screen's result.
     */
    static final int REQUEST_CODE_VIDEO = 102;

    private Toolbar toolbar;
    private TextView centerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_folder_view_lay);
        setupToolbar();
        videoFolderGridView = (GridView) findViewById(R.id.videoFolderView);
        final float scale = getResources().getDisplayMetrics().widthPixels / (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f);
        if (scale < 360) {
            //2 columns
            float px = VideoFunction.convertDpToPixel((scale - 17) / 2, getApplicationContext());
            videoFolderGridView.setColumnWidth(Math.round(px));
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_video_act);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        centerTitle = (TextView) toolbar.findViewById(R.id.header_title);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate rebuilds the folders whenever the screen returns to
        // view, such as after backing out of a folder.
        loadVideoFolderstask = new LoadVideoFolders();
        loadVideoFolderstask.execute();
    }

    class LoadVideoFolders extends AsyncTask<String, Void, String> {
        /**
         * Filled off the main thread and handed to the UI only in onPostExecute, after it is
         * complete.
         */
        private final ArrayList<HashMap<String, String>> loadedFolders = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing the list the current adapter holds, then notifying it, empties the grid
            // while the new load runs.
            foldersList.clear();
            //Clear the adapter first then call doinbackground
            if (videoFolderGridView.getAdapter() != null) {
                ((VideoFolderAdapter) videoFolderGridView.getAdapter())
                        .notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // Folder paths seen so far, kept in step with folders_info so each folder gets a
            // single FolderModel.
            ArrayList<String> paths = new ArrayList<String>();
            ArrayList<FolderModel> folders_info = new ArrayList<FolderModel>();
            final Uri uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            final Uri uriInternal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            Cursor cursorExternal, cursorInternal;
                cursorExternal  = getContentResolver().query(uriExternal, projection, null, null, null);
                cursorInternal = getContentResolver().query(uriInternal, projection, null, null, null);
                Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});

            while (cursor.moveToNext()) {

                FolderModel folders = new FolderModel();
                try {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    String folder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                    // Cuts the path at the last occurrence of the bucket name plus a slash, then
                    // adds it back: "/sdcard/Movies/Trip/a.mp4" with bucket "Trip" gives
                    // "/sdcard/Movies/Trip/". If the bucket name is absent, substring throws and
                    // the catch below skips the row.
                    String datapath = path.substring(0, path.lastIndexOf(folder + "/"));
                    datapath = datapath + folder + "/";
                    if (!paths.contains(datapath)) {
                        paths.add(datapath);
                        folders.setPath(datapath);
                        folders.setFolderName(folder);
                        folders.setFirstPic(path);//if the folder has only one picture this line helps to set it as first pic
                        folders.addpics();
                        folders_info.add(folders);
                    } else {
                        // A repeat folder is found by a linear search on its path; its first pic
                        // is set again to this file and addpics is called once more.
                        for (int i = 0; i < folders_info.size(); i++) {
                            if (folders_info.get(i).getPath().equals(datapath)) {
                                folders_info.get(i).setFirstPic(path);
                                folders_info.get(i).addpics();

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            // Sums every folder's count for the All Media entry.
            int total_count = 0;
            for (int i = 0; i < folders_info.size(); i++) {
                FolderModel folders = folders_info.get(i);
                total_count += folders.getNumberOfPics();
                loadedFolders.add(VideoFunction.mappingInbox(folders.getFolderName(), folders.getFirstPic(), folders.getPath(), String.valueOf(folders.getNumberOfPics())));
            }
            // With at least one folder, an All Media entry goes at index 0, borrowing the first
            // folder's picture and folder path and carrying the total; folders of 3 and 2 videos
            // give 5. With none the list stays empty.
            if (loadedFolders.size() > 0) {
                loadedFolders.add(0, VideoFunction.mappingInbox(VideoFunction.ALL_MEDIA, loadedFolders.get(0).get(VideoFunction.KEY_PATH), loadedFolders.get(0).get(VideoFunction.KEY_FOLDER_PATH), String.valueOf(total_count)));
            }
            return "";
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            // The adapter gets this list by reference, so the next onPreExecute clear empties the
            // grid.
            foldersList = loadedFolders;
            final VideoFolderAdapter adapter = new VideoFolderAdapter(VideoFolderActivity.this, foldersList);
            videoFolderGridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            videoFolderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Intent objIntent = new Intent(VideoFolderActivity.this, SingleVideoFolderActivity.class);
                    // For All Media this is the first folder's path, but SingleVideoFolderActivity
                    // does not filter on it because the name is ALL_MEDIA.
                    objIntent.putExtra("folderPath", foldersList.get(position).get(VideoFunction.KEY_FOLDER_PATH));
                    objIntent.putExtra("name", foldersList.get(position).get(VideoFunction.KEY_ALBUM));
                    startActivityForResult(objIntent, REQUEST_CODE_VIDEO);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the folder screen that has data is forwarded; a cancelled pick
        // keeps this screen open.
        if(resultCode == RESULT_OK && requestCode==REQUEST_CODE_VIDEO){
            if(data!=null){
                String path = data.getStringExtra("selImage");
                Intent intent = new Intent();
                intent.putExtra("selImage", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
