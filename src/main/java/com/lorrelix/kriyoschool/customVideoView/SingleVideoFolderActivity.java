/*
 * Lists the videos of one folder, or of every folder when opened with the All Media name, and
 * returns the tapped file to its caller. onCreate reads the name and folder path from the intent,
 * sizes the grid, then starts a background task. The task empties the list the grid shares,
 * queries the external and internal video stores into it, and attaches a new adapter and a click
 * handler. A tap sets an OK result with the path under "selImage" and finishes.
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

import java.util.ArrayList;
import java.util.Collections;

public class SingleVideoFolderActivity extends AppCompatActivity {
    GridView videosGridView;
    private LoadFolderVideos loadVideosTask;
    private String folderPath;
    /**
     * Sets the toolbar title and the query mode; ALL_MEDIA turns off the folder filter and the
     * final reversal.
     */
    private String albumName = "";
    /**
     * Filled by the task and passed to the adapter by reference, so the adapter and the click
     * handler both read this same list.
     */
    private ArrayList<String> videosList = new ArrayList<>();
    private SingleFolderVideoAdapter singleFolderVideoAdapter;

    private Toolbar toolbar;
    private TextView centerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_folder_view_lay);
        setupToolbar();

        Intent i = getIntent();
        albumName = i.getStringExtra("name");
        folderPath = i.getStringExtra("folderPath");
        centerTitle.setText(albumName);
        videosGridView = (GridView) findViewById(R.id.videoFolderView);
        // Screen width in dp: pixels divided by density over 160, e.g. 480 px at 240 dpi gives 480
        // / 1.5 = 320 dp.
        final float scale = getResources().getDisplayMetrics().widthPixels / (getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f);
        // Only narrow screens get a set column width: 320 dp gives (320 - 17) / 2 = 151.5 dp,
        // which at 240 dpi is 227.25 px and rounds to 227.
        if (scale < 360) {
            //2 columns
            float px = VideoFunction.convertDpToPixel((scale - 17) / 2, getApplicationContext());
            videosGridView.setColumnWidth(Math.round(px));
        }
        loadVideosTask = new LoadFolderVideos();
        loadVideosTask.execute();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_video_act);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        centerTitle = (TextView) toolbar.findViewById(R.id.header_title);
        // The back arrow closes the screen without calling setResult, so the caller gets the
        // default cancelled result.
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
    }

    class LoadFolderVideos extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videosList.clear();
            // Clear the adapter first then call doinbackground
            if(videosGridView.getAdapter()!=null){
                ((SingleFolderVideoAdapter) videosGridView.getAdapter())
                        .notifyDataSetChanged();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            final Uri uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            final Uri uriInternal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};

            Cursor cursorExternal, cursorInternal;
            // All Media reads both stores with no selection; otherwise a row is kept when its DATA
            // path contains folderPath anywhere, so files in deeper folders below it match too.
            if(albumName!=null && albumName.equals(VideoFunction.ALL_MEDIA)){
                cursorExternal = getContentResolver().query(uriExternal, projection, null, null, null);
                cursorInternal = getContentResolver().query(uriInternal, projection, null, null, null);
            }else {
                cursorExternal  = getContentResolver().query(uriExternal, projection, "" + MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" +folderPath + "%"}, null);
                cursorInternal = getContentResolver().query(uriInternal, projection, "" + MediaStore.Video.Media.DATA + " like ? ", new String[]{"%" +folderPath + "%"}, null);
            }
            // Chains the two cursors so external rows come first and internal rows follow, in one
            // pass.
            Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});
            while (cursor.moveToNext()) {
                String path = "";
                try {
                    // A missing DATA column throws IllegalArgumentException; that row is logged
                    // and skipped and the loop goes on.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                    videosList.add(path);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
           // A single folder's list is reversed from the order the stores returned; a null name
           // skips the reversal as well.
           if(albumName!=null && !albumName.equals(VideoFunction.ALL_MEDIA)){
                Collections.reverse(videosList);
        }
            return "";
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
             singleFolderVideoAdapter = new SingleFolderVideoAdapter(SingleVideoFolderActivity.this, videosList);
            videosGridView.setAdapter(singleFolderVideoAdapter);
            singleFolderVideoAdapter.notifyDataSetChanged();
            videosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Intent intent = new Intent();
                    // VideoFolderActivity reads only "selImage" from this result and passes it on.
                    intent.putExtra("action", "little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                    intent.putExtra("selImage", videosList.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
