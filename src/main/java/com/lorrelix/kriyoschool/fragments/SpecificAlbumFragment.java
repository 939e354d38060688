/*
 * Shows one album's photos in a grid and manages which programs the album is shared with, along
 * with adding photos from the camera or gallery and renaming, pruning or deleting the album. Every
 * server call goes through VolleyService with a request-type tag, and each answer comes back
 * through notifySuccess or notifyError, which switch on that tag and redraw the views. The album
 * response fills smallPhotosList, mediumPhotosList, albumsList and selProgramsList. programsList
 * stays empty until the user fetches the programs they may pick from, and setViews toggles between
 * a read-only chip list and an editable selection grid depending on whether it is empty. Picker
 * state in selGalleryMap and nativeImagesList survives between picks and is handed to
 * AddPhotosFragment together with the album id.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AlbumPhotosAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.adapters.TagSelectionAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AlbumAttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so every VolleyService request made with this as listener reports back here,
 * and OnRefreshListener so a pull-to-refresh reloads the album.
 */
public class SpecificAlbumFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the arguments in onCreate. It forms the tail of every album request URL and is
     * passed on to each child fragment this screen opens.
     */
    private String albumID;
    private String albumName;
    /**
     * Local file path of the last camera photo. Below Android Q it is set before the camera
     * starts, because the result intent does not carry it. On Q and above it is worked out from
     * the MediaStore URI after the result arrives.
     */
    private String cameraOutputPath;
    private GridView mGridView;
    private AlbumPhotosAdapter albumPhotosAdapter;
    /**
     * Backs the grid adapter created in initView. It is cleared and refilled in place, never
     * replaced, so the instance the adapter was given stays the one being updated before
     * notifyDataSetChanged.
     */
    private ArrayList<String> smallPhotosList = new ArrayList<>();
    /**
     * Medium-size paths, kept only so that deleting the album can also queue those files for
     * removal from storage.
     */
    private ArrayList<String> mediumPhotosList = new ArrayList<>();
    private Userdata userdata;
    private Userdata.Details currentUser;
    /**
     * Programs the user may choose from. It is empty until the update button fetches them and is
     * cleared again after a successful share. Whether it is empty decides which mode setViews
     * shows.
     */
    private ArrayList<String> programsList = new ArrayList<>();
    /**
     * Programs the album is shared with. It is reloaded from the album response, toggled by taps
     * in selection mode, and sent as the programs array in calShareApi.
     */
    private ArrayList<String> selProgramsList = new ArrayList<>();
    private RecyclerView prgView;
    private SelectedProgramAdapter selectedProgramAdapter;
    private TagSelectionAdapter prgSelectionAdapter;
    private MaterialButton shareBtn, updatePrgBtn;
    private SwitchMaterial allPrgSwitch;
    private LinearLayout allPrgSwitchLay;
    private TextView noPrgText;
    /**
     * Also acts as a mode flag: setViews builds the chip list only while this still equals its
     * initial literal. A programs fetch that returns nothing swaps in a different message, and
     * from then on the chip list is skipped.
     */
    private String stEmptyText = "No program selected";
    private DatabasePostDB databasePostDB;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout contentEmptyLay, photosDisplayLay;
    private TextView txPhotosCount, isSharedText;
    private TextView emptyContentText;
    private FloatingActionButton addFab;
    private TextView uploadingLabel;
    /**
     * Paths queued for storage deletion. The delete confirmation fills it, and deleteFilesFroms3
     * drains it after the server confirms.
     */
    public ArrayList<Uri> deleteFilesList = new ArrayList<>();
    /**
     * Attachment models sorted newest first and passed whole to ShowImageFragment and
     * RemovePhotosFragment. A grid position is used as an index into this list, so the two line up
     * when every attachment adds exactly one Small path.
     */
    private ArrayList<AlbumAttachModel> albumsList = new ArrayList<>();
    private String albumCoverPhoto;
    private Uri mCapturedImageURI;
    private Dialog photoSelPopUp;
    /**
     * Local paths from the last pick. Its size is checked against the 50-photo limit before either
     * picker opens.
     */
    ArrayList<String> nativeImagesList = new ArrayList<>();
    private CustomPopupWindow customPopupWindow;
    /**
     * Labels for the notify dialog. "New Album" maps to notify type "2" and any other choice to
     * "1", so changing these strings changes which code is sent.
     */
    String[]optionsArray= {"New Album", "New Photos Added" };
    private Dialog optionsDialog, deleteDialog, nameDialog;
    /**
     * Folder key mapped to selected local paths. It goes to the gallery picker so earlier picks
     * can be shown again, comes back from it, and is forwarded to AddPhotosFragment.
     */
    private HashMap<String,ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * Read only by setUploadingLabel to show or hide the uploading label.
     */
    private boolean isUploading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments must carry albumID and albumName. A missing Bundle would make getArguments
        // return null and the next read would throw.
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu runs and can reveal the three-dots item.
        setHasOptionsMenu(true);
        Bundle home = getArguments();
        albumID = home.getString("albumID");
        albumName = home.getString("albumName");
        // userdata supplies the token sent with every request. currentUser supplies the ids, first
        // name and admin flag used in request bodies and URLs.
        Shared _data = new Shared();
        userdata = _data.getuserData(getActivity());
        currentUser = _data.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.specific_album_frag_lay_new, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The host menu must contain three_dots with an action view. Its click opens setlabelpopup
        // instead of using normal menu item selection.
        MenuItem item = menu.findItem(R.id.three_dots);
        item.setVisible(true);
        // These labels are also the switch keys in setlabelpopup, so their text must match there
        // exactly.
        ArrayList<String> menuOptions= new ArrayList<>();
        menuOptions.add("Remove Photos");
        menuOptions.add("Rename Album");
        menuOptions.add("Delete Album");
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setlabelpopup(view,menuOptions);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The casts below assume the host activity is MainActivity. Each call changes shared
        // toolbar and drawer state for as long as this screen is shown.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(albumName);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // initView must run first, because the album request, setViews and the listeners below all
        // use the views it looks up.
        initView(view);
        calgetAlbumDetailsApi();
        // Draws the initial read-only state. At this point programsList is empty and
        // selProgramsList is still empty, so it shows the no-program state until the album
        // response arrives.
        setViews();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                // The tapped grid position is passed as the start index into the full attachment
                // list, so the image viewer can page through every photo starting at the tapped
                // one.
                if (position != AdapterView.INVALID_POSITION) {
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("albumAttachList", albumsList);
                    args.putInt("position", position);
                    args.putString("albumID",albumID);
                    ShowImageFragment fragment = new ShowImageFragment();
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });

        // Fetches the programs the user may pick from. When the fetch returns at least one
        // program, setViews switches to selection mode.
        updatePrgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setprogramsToList();
            }
        });
        // Saves the current selProgramsList to the server. The answer clears programsList and
        // returns the screen to read-only mode.
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToShare();
            }
        });
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPhotosPopup();
            }
        });
        // Turning the switch off removes only available programs from the selection, and turning
        // it on adds the missing ones without duplicates. For example, with programs [A,B] and
        // selection [B,X], off gives [X] and on gives [B,X,A]. X survives because it is not in
        // programsList.
        allPrgSwitchLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(allPrgSwitch.isChecked()) {
                    for(String id: programsList) {
                        selProgramsList.remove(id);
                    }
                    allPrgSwitch.setChecked(false);
                }
                else {
                    for(String name: programsList) {
                        if(!selProgramsList.contains(name)) {
                            selProgramsList.add(name);
                        }
                    }
                    allPrgSwitch.setChecked(true);
                }
                // The adapter is null whenever the screen is in read-only mode, so the selection
                // is updated but nothing is redrawn there.
                if (prgSelectionAdapter != null) {
                    prgSelectionAdapter.setSelectedData(selProgramsList);
                }
            }
        });

        // A tap flips the program at that position in or out of the selection. The position
        // indexes programsList, which is the same list, in the same sorted order, that the
        // selection adapter shows.
        prgView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), prgView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                if (prgSelectionAdapter != null) {
                    if (position != RecyclerView.NO_POSITION) {
                        if (!selProgramsList.contains(programsList.get(position))) {
                            selProgramsList.add(programsList.get(position));
                        } else {
                            selProgramsList.remove(programsList.get(position));
                        }
                        prgSelectionAdapter.setSelectedData(selProgramsList);
                        // Recomputed after each tap so the all-programs switch turns on when the
                        // last missing program is picked and off when any is dropped.
                        setCheckBoxSelection();
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    //Set photo options
    private void selectPhotosPopup(){
        // A new dialog is built on each call and stored in photoSelPopUp, so onDestroyView can
        // dismiss whichever one is showing.
        if (getActivity() != null) {
            photoSelPopUp = new Dialog(getActivity());
            if (photoSelPopUp.getWindow() != null) {
                photoSelPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            photoSelPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
            photoSelPopUp.setCanceledOnTouchOutside(true);
            photoSelPopUp.setContentView(R.layout.photo_frag_dialog);
            photoSelPopUp.setCancelable(true);

            LinearLayout galleryLayout = photoSelPopUp.findViewById(R.id.attach_gallery_lay);
            LinearLayout cameraLayout = photoSelPopUp.findViewById(R.id.attach_camera_lay);
            cameraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoSelPopUp.dismiss();

                    // Permissions differ by OS level. Below Q the camera flow writes a file into
                    // public Downloads, so it asks for storage write access. From Q it asks for
                    // read access only, and from Tiramisu (API 33) it asks for READ_MEDIA_IMAGES
                    // instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    // Request code 100 is checked so the grant only starts the
                                    // camera for this request. A denial does nothing.
                                    if(requset==100) {
                                        pickFromCamera();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }
                            });
                        } else {
                            // Before Android M, permissions are granted at install time, so the
                            // camera opens directly.
                            pickFromCamera();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ((MainActivity)getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset==100) {
                                        pickFromCamera();
                                    }
                                }
                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }
                            });

                        }
                        else{
                            ((MainActivity)getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                @Override
                                public void onGranted(int requset) {
                                    if (requset==100) {
                                        pickFromCamera();
                                    }
                                }
                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }
                            });
                        }
                    }
                }
            });

            galleryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoSelPopUp.dismiss();
                    // Gallery access uses request code 101 and needs only read permission:
                    // READ_MEDIA_IMAGES from Tiramisu, external storage read before that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == 101) {
                                        pickFromGallery();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }
                            });
                        }
                        else{
                            ((MainActivity)getActivity()).requestPermissions(getActivity(), new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                                @Override
                                public void onGranted(int req) {
                                    if (req == 101) {
                                        pickFromGallery();
                                    }
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {
                                }
                            });
                        }
                    }
                    else{
                        pickFromGallery();
                    }
                }
            });
            // Showing a dialog on a finishing activity fails with a window error, so it is shown
            // only while the activity is alive.
            if (getActivity() != null && !getActivity().isFinishing()) {
                photoSelPopUp.show();
            }
        }
    }


    //Get Photos api
    private void calgetAlbumDetailsApi() {
        // Sends a GET tagged "getAlbum". The progress dialog it shows is dismissed by
        // notifySuccess or notifyError.
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/get_specific_Album/" + albumID, null, "getAlbum", userdata.getToken());
            }
            else {
                // Without a network no request is sent, so the pull-to-refresh spinner is stopped
                // here. Otherwise it would keep spinning with no callback to stop it.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View v) {
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        // Registering this fragment makes a swipe call onRefresh, which repeats the album request.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        updatePrgBtn = v.findViewById(R.id.btn_add_program);
        shareBtn = v.findViewById(R.id.btn_share_program);
        allPrgSwitchLay = v.findViewById(R.id.toggle_switch_lay);
        allPrgSwitch = v.findViewById(R.id.toggle_switch);
        prgView = v.findViewById(R.id.prg_view);
        noPrgText = v.findViewById(R.id.no_prg_text);
        // Shows the default no-program text until a programs fetch replaces it.
        noPrgText.setText(this.stEmptyText);
        contentEmptyLay = v.findViewById(R.id.empty_content_lay);
        photosDisplayLay = v.findViewById(R.id.photos_display_lay);
        txPhotosCount =v.findViewById(R.id.gallery_count);
        isSharedText = v.findViewById(R.id.is_shared_text);
        mGridView = v.findViewById(R.id.galleryGridView);
        emptyContentText = v.findViewById(R.id.text_2);
        // Html.fromHtml renders the font tag so the plus sign in the hint appears coloured.
        emptyContentText.setText(Html.fromHtml("To add photos to this album, Click on <font color='#ff4181'>'+'</font> button in the bottom right corner of this screen"));
        addFab = v.findViewById(R.id.add_fab);
        uploadingLabel = v.findViewById(R.id.uploading_label);
        // The adapter gets smallPhotosList itself, and later updates rely on refilling that same
        // list.
        albumPhotosAdapter = new AlbumPhotosAdapter(getActivity(), smallPhotosList);
        mGridView.setAdapter(albumPhotosAdapter);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Both program endpoints return the same shape and share this handling. Only the
        // empty-state message differs.
        if (requestType.equals("schPrgms") || requestType.equals("staffPrgms")) {
            try {
                MyProgressDialog.dismiss();
                if (getActivity() != null) {
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject.getBoolean("status")) {
                        JSONArray data = jsonObject.getJSONArray("details");
                        // Cleared before refilling so pressing the update button again does not
                        // duplicate entries.
                        programsList.clear();
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject programObject = data.getJSONObject(i);
                                // Entries named "untagged" are never offered for selection.
                                if(!(programObject.getString("programname").equals("untagged"))) {
                                    programsList.add(programObject.getString("programname"));
                                }
                            }
                            // Sorted case-insensitively, so ["beta","Alpha"] becomes
                            // ["Alpha","beta"].
                            Collections.sort(programsList, new Comparator<String>() {
                                    public int compare(String v1, String v2) {
                                    return v1.compareToIgnoreCase(v2);
                                }
                            });
                        }
                        // With no selectable programs, the message depends on which endpoint
                        // answered. Because stEmptyText no longer matches its default afterwards,
                        // setViews stops building the chip list.
                        if (programsList.size() == 0) {
                            if (requestType.equals("schPrgms")) {
                                stEmptyText = getContext().getResources().getString(R.string.schoolNoPrg);
                            } else {
                                stEmptyText = getContext().getResources().getString(R.string.staffNoPrg);
                            }
                            noPrgText.setText(stEmptyText);
                        }
                        // A non-empty programsList makes setViews show the selection grid. An
                        // empty one keeps the read-only layout with the new message.
                        setViews();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getAlbum")) {
            // Stops both the progress dialog and any pull-to-refresh spinner, whichever started
            // the request.
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            try {
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject.getBoolean("status")) {
                    // All three lists are cleared only when status is true. A false status leaves
                    // the previous album data on screen.
                    smallPhotosList.clear();
                    mediumPhotosList.clear();
                    selProgramsList.clear();

                    JSONObject detailsObject = jsonObject.getJSONObject("details");
                    // Kept to pass to RemovePhotosFragment as the cover photo.
                    albumCoverPhoto = detailsObject.getString("FolderPic");

                    ///selected programs list

                    JSONArray progJsonArray = detailsObject.getJSONArray("programs");
                    for (int j = 0; j < progJsonArray.length(); j++) {
                        selProgramsList.add(progJsonArray.getString(j));
                    }


                    //attachments list
                    JSONArray attachJsonArray = detailsObject.getJSONArray("attachments");

                    // Gson needs the TypeToken to know the element type of the generic list when
                    // mapping the attachments array.
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<AlbumAttachModel>>() {
                    }.getType();
                    List<AlbumAttachModel> attachModelList = gson.fromJson(attachJsonArray.toString(), listType);
                    albumsList.clear();
                    albumsList.addAll(attachModelList);

                    // Sorted newest first before the URLs are flattened, so grid order and
                    // albumsList order match.
                    if (albumsList.size() > 1) {
                        Collections.sort(albumsList, new CustomComparator());
                    }

                    // Each attachment's URLs are split by size label. "Small" paths go to the
                    // grid, "Medium" paths go to the delete list, and any other size is ignored.
                    for (int i = 0; i < albumsList.size(); i++) {
                        List<AlbumAttachModel.URLs> urlsList = albumsList.get(i).getURLs();
                        for (int j = 0; j < urlsList.size(); j++) {
                            AlbumAttachModel.URLs urLs = urlsList.get(j);
                            if (urLs.getSize().equals("Small")) {
                                smallPhotosList.add(urLs.getPath());
                            }
                            else if (urLs.getSize().equals("Medium")) {
                                mediumPhotosList.add(urLs.getPath());
                            }
                        }
                    }
                    // Redraws the grid from the refilled list. The two set calls that follow
                    // refresh the program section and the photo count.
                    albumPhotosAdapter.notifyDataSetChanged();
                    setViews();
                    setPhotosViews();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("shareAlbum")) {
            MyProgressDialog.dismiss();
            // Stays null if the response lacks a message, and that null is what gets passed to the
            // toast.
            String successMsg = null;
            try {
                JSONObject jsonObject = (JSONObject) response;
                successMsg = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppController.getInstance().setToast(successMsg);
            // Emptying programsList sends setViews back to read-only mode, now showing the saved
            // selection as chips.
            programsList.clear();
            setViews();
            setPhotosViews();
        } else if (requestType.equals("deleteAlbum")) {
            // S3 files are removed only after the server confirms the album delete with a true
            // status; the paths were collected into deleteFilesList when the user confirmed.
            boolean deleted = ((JSONObject) response).optBoolean("status");
            // Only a true status triggers storage cleanup, using the paths queued when the user
            // confirmed.
            if (deleted) {
                deleteFilesFroms3();
            }
            String successMsg = null;
            try {
                JSONObject jsonObject = (JSONObject) response;
                successMsg = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppController.getInstance().setToast(successMsg);
            MyProgressDialog.dismiss();
            // The fragment pops itself off the stack only when the album no longer exists.
            if (deleted) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        } else {
            // Handles every other tag, which here means the rename and notify requests. Both only
            // show the server message.
            if (requestType.equals("reNameAlbum")) {
                ((MainActivity)getActivity()).center_title1.setText(albumName);
            }
            String successMsg = null;
            try {
                JSONObject jsonObject = (JSONObject) response;
                successMsg = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppController.getInstance().setToast(successMsg);
            MyProgressDialog.dismiss();

        }
    }
    /**
     * The S3 client is built on the calling thread. Only the delete calls move to the background
     * thread.
     */
    private void deleteFilesFroms3(){
        AWSUtility mAwsUtility = new AWSUtility();
        AmazonS3Client mClient = mAwsUtility.credentialsProvider(getActivity());

        if (deleteFilesList != null) {
            if (deleteFilesList.size() > 0) {
                // deleteObject is a blocking network call, so the deletes run on a background
                // thread, over a copy of the list.
                final ArrayList<Uri> files = new ArrayList<>(deleteFilesList);
                new Thread(() -> {
                    for (int i = 0; i < files.size(); i++) {
                        if (files.get(i).getPath() != null && !files.get(i).getPath().isEmpty()) {
                            // Each path has its leading slash dropped. What comes before the last
                            // slash becomes the bucket name and the rest becomes the key. For
                            // example, a URI whose path is /bucket/albums/p1.jpg gives bucket
                            // "bucket/albums" and key "p1.jpg".
                            String filepath = files.get(i).getPath().substring(1, files.get(i).getPath().length());
                            String bucketname = filepath.substring(0, filepath.lastIndexOf('/'));
                            String key = filepath.substring(filepath.lastIndexOf('/') + 1);

                            // A service or client error on one file is swallowed so the remaining
                            // files are still attempted.
                            try {
                                mClient.deleteObject(bucketname, key);

                            } catch (AmazonServiceException e) {
                            } catch (AmazonClientException e) {
                            }
                        }
                    }
                }).start();
                // The list is cleared once the deletes are handed to the thread, so a later delete
                // does not resend these paths.
                deleteFilesList.clear();
            }
        }
    }

    /**
     * The count comes from smallPhotosList, so three Small paths show "3 photos". An empty album
     * shows the add-photos hint instead of the grid.
     */
    private void setPhotosViews(){
        if (smallPhotosList.size() > 0) {
            txPhotosCount.setText(smallPhotosList.size()+ " photos");
            photosDisplayLay.setVisibility(View.VISIBLE);
            contentEmptyLay.setVisibility(View.GONE);
        } else {
            photosDisplayLay.setVisibility(View.GONE);
            contentEmptyLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the program area between two modes. A non-empty programsList shows a two-column
     * grid for choosing programs. An empty one shows the saved selection as wrapping chips or the
     * empty message.
     */
    private void setViews() {
        if (getActivity() != null) {
            if (programsList.size() > 0) {
                // Detaches the old adapter and drops the read-only adapter reference, so only one
                // adapter is live and the null checks in the tap handlers match the mode.
                prgView.setAdapter(null);
                selectedProgramAdapter = null;
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                prgView.setLayoutManager(gridLayoutManager);
                prgSelectionAdapter = new TagSelectionAdapter(getContext(), programsList, selProgramsList,0);
                prgView.setAdapter(prgSelectionAdapter);
                // Sorted after the adapter is created, and the notifyDataSetChanged call that
                // follows makes the grid show the sorted order.
                Collections.sort(programsList, new Comparator<String>() {
                    public int compare(String v1, String v2) {
                        return v1.compareToIgnoreCase(v2);
                    }
                });
                prgSelectionAdapter.notifyDataSetChanged();
                // Syncs the all-programs switch with the selection the album already has.
                setCheckBoxSelection();
                updatePrgBtn.setVisibility(View.GONE);
                shareBtn.setVisibility(View.VISIBLE);
                allPrgSwitchLay.setVisibility(View.VISIBLE);
                prgView.setVisibility(View.VISIBLE);
                noPrgText.setVisibility(View.GONE);
                // In selection mode the label reads "Not Shared" and only the share button is
                // offered, until the choice is saved.
                isSharedText.setText("Not Shared");
                isSharedText.setTextColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
            }
            else {
                prgView.setAdapter(null);
                prgSelectionAdapter = null;
                // The flexbox manager with row direction wraps the saved program chips across
                // lines.
                if (stEmptyText.equals("No program selected")) {
                    FlexboxLayoutManager manager = new FlexboxLayoutManager(getActivity());
                    manager.setFlexDirection(FlexDirection.ROW);
                    manager.setJustifyContent(JustifyContent.FLEX_START);
                    manager.setAlignItems(AlignItems.STRETCH);
                    prgView.setLayoutManager(manager);
                    selectedProgramAdapter = new SelectedProgramAdapter(getContext(), selProgramsList,0);
                    prgView.setAdapter(selectedProgramAdapter);
                    // Sorts selProgramsList in place. This also changes the order in which
                    // calShareApi later sends the programs.
                    Collections.sort(selProgramsList, new Comparator<String>() {
                        public int compare(String v1, String v2) {
                            return v1.compareToIgnoreCase(v2);
                        }
                    });
                    selectedProgramAdapter.notifyDataSetChanged();
                    if (selProgramsList.size() > 0) {
                        prgView.setVisibility(View.VISIBLE);
                        noPrgText.setVisibility(View.GONE);

                    }
                    else {
                        prgView.setVisibility(View.GONE);
                        noPrgText.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    noPrgText.setVisibility(View.VISIBLE);
                    prgView.setVisibility(View.GONE);
                }

                // The button icon, button text and shared label depend only on whether the album
                // has any saved program.
                if (selProgramsList.size() > 0) {
                    if (getActivity() != null) {
                        updatePrgBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
                    }
                    updatePrgBtn.setText("edit");
                    isSharedText.setText("Shared");
                    isSharedText.setTextColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.food_green)));
                }
                else {
                    if (getActivity() != null) {
                        updatePrgBtn.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
                    }
                    updatePrgBtn.setText("add");
                    isSharedText.setText("Not Shared");
                    isSharedText.setTextColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
                }
                updatePrgBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.GONE);
                allPrgSwitchLay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts the selected programs that are also available and turns the switch on only when that
     * count equals the number available. With programs [A,B,C] and selection [A,C,X], the count is
     * 2 against 3, so the switch is off. An empty programsList gives 0 equals 0, so the switch is
     * on.
     */
    private void setCheckBoxSelection()
    {
        int selectedCount=0;
        for(String name: selProgramsList) {
            if(programsList.contains(name)) {
                //add count to selected count
                selectedCount=selectedCount+1;
            }
        }
        if (selectedCount == programsList.size()){
            allPrgSwitch.setChecked(true);
        }
        else{
            allPrgSwitch.setChecked(false);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The progress dialog is dismissed for every failed request, whatever its tag.
        MyProgressDialog.dismiss();
        // A failed album load still stops the spinner and redraws with whatever data the lists
        // already hold.
        if (requestType.equals("getAlbum")) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            setViews();
            setPhotosViews();
        }
        //SnackBar
        if (error instanceof NetworkError) {
            if ((MainActivity) getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        }

        //Other errors
        else if (error instanceof ServerError) {
            try {
                String res = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                //get json object from data
                JSONObject jsonObject = new JSONObject(res);
                String message = null;
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                }

                if (getActivity() != null) {
                    if (statusCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(SpecificAlbumFragment.this);
                    } else {
                        if (message != null)
                            AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e1) {
            }
        }
    }

    /**
     * Builds the three-dots list in a CustomPopupWindow anchored to the tapped view. The tapped
     * label, not its position, decides the action.
     */
    private void setlabelpopup(View anchorView, ArrayList<String> menuList) {
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.select_items_popup_lay);
        RecyclerView selectItemsView = (RecyclerView) customPopupWindow.getLayout().findViewById(R.id.select_items_view);
        selectItemsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectItemsView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        SelectItemsDialogAdapter adapter= new SelectItemsDialogAdapter(getActivity(),menuList, "albumOptions");
        selectItemsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        selectItemsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), selectItemsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                customPopupWindow.dismiss();
                // The switch uses the label strings built in onPrepareOptionsMenu. A label not
                // listed there does nothing.
                String selectedItem = menuList.get(position);
                switch (selectedItem){
                    case "Remove Photos":
                        goToRemove();
                        break;
                    case "Rename Album":
                        goToRename();
                        break;
                    case "Delete Album":
                        goToDelete();
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        customPopupWindow.showPopupWindow(anchorView);
    }

    /**
     * Builds a PopupMenu from album_menu anchored to the item's action view, offering share,
     * notify, rename, remove and delete.
     */
    private void setOptionsPopUp(MenuItem item) {

        final PopupMenu popup = new PopupMenu(getActivity(), item.getActionView());
        popup.getMenuInflater().inflate(R.menu.album_menu, popup.getMenu());

        try {
            // Reflection on PopupMenu's internal helper forces menu icons to show. If that fails,
            // the menu is shown without icons and keeps its click listener.
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Shown only while the activity is alive. The click listener is attached afterwards, and
        // it is still used for clicks made later.
        if(!getActivity().isFinishing()) {
            popup.show();
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                switch (item.getItemId()) {
                    case R.id.action_share:
                        goToShare();
                        return true;
                    case R.id.action_notify:
                        goToNotify();
                        return true;
                    case R.id.action_rename:
                        goToRename();
                        return true;
                    case R.id.action_remove:
                        goToRemove();
                        return true;
                    case R.id.action_delete:
                        goToDelete();
                        return true;
                }
                // Returning true marks the click as handled, including for item ids not listed in
                // the switch.
                return true;
            }
        });
    }
    private void goToRemove(){
        // Opening the remove screen needs at least one attachment. It receives the full list, type
        // 2 and the cover photo.
        if (albumsList.size() > 0) {
            RemovePhotosFragment removePhotosFragment = new RemovePhotosFragment();
            Bundle args = new Bundle();
            args.putString("albumID", albumID);
            args.putParcelableArrayList("attachList", albumsList);
            args.putInt("type",2);
            args.putString("coverPhoto", albumCoverPhoto);
            removePhotosFragment.setArguments(args);
            ((MainActivity) getActivity()).replaceFragment(removePhotosFragment);
        }
        else {
            AppController.getInstance().setToast("No Photos are added yet");
        }
    }

    private void goToShare(){
        calShareApi();
    }
    /**
     * Sends a PUT tagged "shareAlbum" whose programs array copies selProgramsList in its current
     * order. An empty selection sends an empty array.
     */
    private void calShareApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject postObject = new JSONObject();
                try {
                    // Sends NotifyRecipients as false. Notifying parents is a separate request
                    // made through calNotifyApi.
                    postObject.put("NotifyRecipients", false);
                    postObject.put("uploadedByID", currentUser.get_id());
                    postObject.put("updatedByName", currentUser.getFirstname());
                    postObject.put("updatedSrc", "Android");
                    JSONArray programsArray = new JSONArray();
                    for (int i = 0; i < selProgramsList.size(); i++) {
                        programsArray.put(selProgramsList.get(i));
                    }
                    postObject.put("programs", programsArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/Add_Edit_AlbumPrgms/" + albumID, postObject, "shareAlbum", userdata.getToken());
            }
            else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void goToNotify(){
        // The check uses programsList, which is filled only by a programs fetch and cleared after
        // a share. It does not use the saved selection.
        if (programsList.size() > 0) {
            setNotifyOptionsPopUp();
        }
        else{
            AppController.getInstance().setToast("Share album to atleast one parent");
        }
    }

    /**
     * Lists the optionsArray labels in a dialog. The chosen label picks the notify type code.
     */
    private void setNotifyOptionsPopUp() {
        if (getActivity() != null) {
            optionsDialog = new Dialog(getActivity());

            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            optionsDialog.setCanceledOnTouchOutside(true);
            optionsDialog.setContentView(R.layout.dialog);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.select_status_item, R.id.label, optionsArray);
            ListView list = (ListView) optionsDialog.findViewById(R.id.dialoglist);
            TextView header = optionsDialog.findViewById(R.id.select);
            header.setText("Notify Parents For");
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (optionsDialog != null) {
                        optionsDialog.dismiss();
                    }
                    // "New Album" sends type "2". Every other row sends "1".
                    if(optionsArray[position].equals("New Album")) {
                        calNotifyApi("2");
                    }
                    else{
                        calNotifyApi("1");
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                optionsDialog.show();
            }
        }
    }

    /**
     * The album id, the current user id and the type code all travel in the URL path of a GET. The
     * answer lands in the generic branch of notifySuccess, which toasts the message.
     */
    private void calNotifyApi(String type) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Album_NotifyToParents/" + albumID + "/" + currentUser.get_id() + "/" + type, null, "notifyParents", userdata.getToken());
            }
            else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void goToRename(){
        setAlbumNamePopup();
    }
    private void goToDelete(){
        setAlertForDelete();
    }

    /**
     * Builds the confirmation dialog. Only its OK button queues files and sends the delete
     * request.
     */
    private void setAlertForDelete() {
        deleteDialog = new Dialog(getActivity());
        deleteDialog.setContentView(R.layout.alert_delete_program);
        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        deleteDialog.getWindow().setGravity(Gravity.CENTER);
        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button ok = (Button) deleteDialog.findViewById(R.id.buttonok);
        Button exit = (Button) deleteDialog.findViewById(R.id.buttonexit);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The queue is rebuilt on each confirm from both the Small and Medium paths.
                    // It waits there until a successful delete response drains it.
                    deleteFilesList.clear();

                    for(int i = 0; i < smallPhotosList.size(); i++){
                        deleteFilesList.add(Uri.parse(smallPhotosList.get(i)));
                    }
                    for(int j = 0; j < mediumPhotosList.size(); j++){
                        deleteFilesList.add(Uri.parse(mediumPhotosList.get(j)));
                    }

                    // Offline, the paths are still queued but no request is sent. The next confirm
                    // clears them and queues them again.
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService mVolleyService = new VolleyService(SpecificAlbumFragment.this);
                        mVolleyService.tokenBase(Request.Method.DELETE, "https://api.school.example/Prod/api/Delete_Album/" + albumID, null, "deleteAlbum", userdata.getToken());
                    }
                    else{
                        ((MainActivity) getActivity()).showSnack();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The dialog closes whether or not the request was sent or an exception was
                // caught.
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            deleteDialog.show();
        }
    }

    /**
     * Reuses one name-entry layout with a rename header, prefilled with the current album name.
     */
    private void setAlbumNamePopup() {
        if (getActivity() != null) {
            nameDialog = new Dialog(getActivity());
            nameDialog.setContentView(R.layout.set_album_name_popup_lay);
            nameDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            nameDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            nameDialog.getWindow().setGravity(Gravity.CENTER);
            nameDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            nameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final EditText albumNameEdit = nameDialog.findViewById(R.id.album_name);
            final Button btn_YES = nameDialog.findViewById(R.id.add);
            Button btn_NO = nameDialog.findViewById(R.id.cancel);
            TextView headerText = nameDialog.findViewById(R.id.headertext);
            TextView hintText = nameDialog.findViewById(R.id.hinttext);

            // The prefilled name counts as valid, so the confirm button starts enabled.
            albumNameEdit.setText(albumName);
            btn_YES.setClickable(true);
            btn_YES.setFocusable(true);
            btn_YES.setEnabled(true);
            btn_YES.setAlpha(1);

            headerText.setText("Rename Album");
            hintText.setText("Album Name");

            albumNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Confirm is enabled only for a non-blank name. Typing "   " trims to empty,
                    // which disables the button and fades it to 0.2 alpha.
                    if (editable.length() > 0 && !editable.toString().trim().isEmpty()) {
                        btn_YES.setClickable(true);
                        btn_YES.setFocusable(true);
                        btn_YES.setEnabled(true);
                        btn_YES.setAlpha(1);
                    } else {
                        btn_YES.setClickable(false);
                        btn_YES.setFocusable(false);
                        btn_YES.setEnabled(false);
                        btn_YES.setAlpha((float) 0.2);
                    }
                }
            });

            btn_YES.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nameDialog != null) {
                        nameDialog.dismiss();
                    }
                    // albumName is updated before the request is sent. The rename success branch
                    // puts this trimmed value into the toolbar title.
                    albumName = albumNameEdit.getText().toString().trim();
                    calRenameAlbumApi(albumNameEdit.getText().toString().trim());
                }
            });

            btn_NO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nameDialog != null) {
                        nameDialog.dismiss();
                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                nameDialog.show();
            }
        }
    }

    /**
     * Sends a PUT tagged "reNameAlbum" with the new title and editor details. The answer is
     * handled in the generic branch of notifySuccess.
     */
    private void calRenameAlbumApi(String name) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject paramObject = new JSONObject();
                try {
                    paramObject.put("FolderTitle", name);
                    paramObject.put("updatedByName", currentUser.getFirstname());
                    paramObject.put("updatedSrc", "Android");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/Rename_Album/" + albumID, paramObject, "reNameAlbum", userdata.getToken());
            }
            else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Dismisses each dialog that is still showing, so none stays on screen after the
        // fragment's view is gone, for example after another fragment replaces this one.
        super.onDestroyView();
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
        }
        if (photoSelPopUp != null && photoSelPopUp.isShowing()) {
            photoSelPopUp.dismiss();
        }
    }

    //OnRefresh
    @Override
    public void onRefresh() {
        // Repeats the full album request, which also resets the saved program selection from the
        // server.
        calgetAlbumDetailsApi();
    }

    private void setprogramsToList() {
        getProgramsApi();
    }

    /**
     * Admins get every program of the school under "schPrgms". Other users get only their own
     * programs under "staffPrgms". Both are handled by the same branch of notifySuccess.
     */
    private void getProgramsApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                if (currentUser.isAdmin()) {
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Programs_List/" + currentUser.getSchoolid(), null, "schPrgms", userdata.getToken());
                } else {
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Specific_Staff_Programs/" + currentUser.getSchoolid() + "/" + currentUser.get_id(), null, "staffPrgms", userdata.getToken());
                }
            }
            else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Orders attachments by upload time string, newest first. If o1's time sorts before o2's,
     * compareToIgnoreCase is negative and multiplying by -1 makes it positive, so o1 is placed
     * after o2. This reads as chronological only when the time strings sort lexically in time
     * order.
     */
    public class CustomComparator implements Comparator<AlbumAttachModel> {
        @Override
        public int compare(AlbumAttachModel o1, AlbumAttachModel o2){
            return o1.getUploadedTime().compareToIgnoreCase(o2.getUploadedTime())*-1;
        }
    }

    private void pickFromCamera() {
        // The 50-photo cap counts the paths from the last pick, not photos already in the album.
        if (nativeImagesList.size() < 50) {
            // From Q, a MediaStore row under Downloads is created first and its URI given to the
            // camera as the output target. The file path is resolved only when the result comes
            // back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The file name takes the current time in milliseconds, so each capture gets a new
                // name.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // Grants the camera app write access to the output URI. Without it, the app could
                // not save the photo there.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // Request code 0 routes the result to the camera case in onActivityResult. A
                    // failure to start the camera is only logged.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Before Q, the folder is created under public Downloads and the file URI comes
                // from a FileProvider. Its authority string must match the provider declared for
                // the app.
                File filePathDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                File kriyoPath = new File(filePathDirectory.getAbsolutePath(), "Kriyo");
                kriyoPath.mkdirs();
                File folderPath = new File(kriyoPath.getAbsolutePath(), "KriyoImages");
                if (!(folderPath.exists())) {
                    folderPath.mkdirs();
                }
                File image = new File(folderPath, "K_Img_" + new Date().getTime() + ".jpg");
                // The path is stored now because the camera result does not return it, and case 0
                // of onActivityResult reads it.
                cameraOutputPath = (image.getAbsolutePath());
                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", image);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit to each upload is 50 photos");
        }
    }

    private void pickFromGallery() {
        // Uses the same 50-photo cap as the camera, checked against the last pick.
        if (nativeImagesList.size() < 50) {
            //drop previously selected images that are no longer in the current images list
            if (nativeImagesList.size() != 0) {
                ArrayList<String> iList = new ArrayList<>();
                ArrayList<String> mapItemList = new ArrayList<>();
                // Each folder's path list is copied into mapItemList so entries can be removed
                // from the real list while the copy is iterated. For example, with {F:[a,b],
                // G:[c]} and current images [a], this leaves F as [a] and empties G.
                for (Map.Entry<String,ArrayList<String>> entry: selGalleryMap.entrySet()) {

                    //remove from this list if not presnt in pathList
                    mapItemList.clear();
                    mapItemList.addAll(entry.getValue());
                    for (int j = 0; j < mapItemList.size(); j++) {
                        boolean isPresentImg = false;
                        for (int i = 0; i < nativeImagesList.size(); i++) {
                            if (mapItemList.get(j).equals(nativeImagesList.get(i))) {
                                isPresentImg = true;
                                break;
                            }
                        }
                        if (!isPresentImg) {
                            entry.getValue().remove(mapItemList.get(j));
                            // Emptied folder keys are collected and removed after the loop.
                            // Removing map entries while iterating entrySet would throw
                            // ConcurrentModificationException.
                            if (entry.getValue().size() == 0) {
                                iList.add(entry.getKey());
                            }
                        }
                    }
                }
                if (iList.size() > 0) {
                    for (String i : iList) {
                        selGalleryMap.remove(i);
                    }
                }
            }
            else if (!selGalleryMap.isEmpty()) {
                selGalleryMap.clear();
            }
            // Opens the app's multi-select picker with the current selection map and the 50 limit.
            // Request code 1 routes the result to the gallery case.
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", 50);
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit to each upload is 50 photos");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so earlier selections stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picker's returned map replaces the local one, and the image list is
                    // rebuilt by flattening the paths of every folder.
                    nativeImagesList.clear();
                    selGalleryMap.clear();
                    selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
                    if (!selGalleryMap.isEmpty()) {
                        for (Map.Entry<String, ArrayList<String>> entry: selGalleryMap.entrySet()) {
                            ArrayList<String> list = entry.getValue();
                            nativeImagesList.addAll(list);
                        }
                    }
                    // Opens AddPhotosFragment even when the returned map is empty.
                    gotToAddPhotosFrag(nativeImagesList);
                    break;
                case 0:
                    // On Q and above, FileUtils turns the MediaStore URI saved in pickFromCamera
                    // into a file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils _fileUtils = new FileUtils(getActivity());
                        cameraOutputPath = _fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                    }
                    // After a capture the image list holds only this photo, while the map keeps
                    // earlier gallery picks and gains the new path.
                    nativeImagesList.clear();
                    if (cameraOutputPath != null){
                        // Scanning adds the new file to the media index so it shows up in
                        // galleries and in the picker.
                        scanFile(cameraOutputPath);
                        // All three branches end with the path stored under the camera folder key.
                        // A new list is created when the map is empty or lacks that key. Otherwise
                        // the path is appended.
                        if (selGalleryMap.isEmpty()) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", list);
                        }
                        else if (selGalleryMap.containsKey("KriyoImages")) {
                            selGalleryMap.get("KriyoImages").add(cameraOutputPath);
                        }
                        else {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", list);
                        }
                        nativeImagesList.add(cameraOutputPath);
                        gotToAddPhotosFrag(nativeImagesList);
                    }
                    break;
            }
        }
    }

    /**
     * Hands the album id, the chosen paths and the full selection map to AddPhotosFragment.
     */
    private void gotToAddPhotosFrag(ArrayList<String> imagesPaths) {
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("albumID", albumID);
            bundle.putStringArrayList("photosList", imagesPaths);
            bundle.putSerializable("galleryMap", selGalleryMap);
            AddPhotosFragment _fragment = new AddPhotosFragment();
            _fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(_fragment);
        }
    }
    /**
     * Shows the uploading label while isUploading is true and hides it otherwise.
     */
    private void setUploadingLabel() {
        if (isUploading) {
            uploadingLabel.setVisibility(View.VISIBLE);
        }
        else {
            uploadingLabel.setVisibility(View.GONE);
        }
    }
    /**
     * Uses the application context so the scan does not hold this fragment's context. The
     * completion callback does nothing.
     */
    private void scanFile(String filePath) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

}
