/*
 * Shows the current school's photo albums in a grid and lets the user create a new one. onCreate
 * loads the token and the current school from shared storage and creates albumsList, which
 * initView hands to the adapter. Later results update the grid by refilling that same list and
 * calling notifyDataSetChanged. The first load, pull-to-refresh, refresh() and a successful create
 * all go through calgetAlbumsApi. VolleyService reports back to notifySuccess or notifyError with
 * the tag "getAlbums" or "addAlbum", which picks the branch. Tapping an album opens
 * SpecificAlbumFragment; the plus button opens a naming dialog that posts the new album.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.GallerySummaryAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AlbumSummaryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is used to list the items in gallery
 */
public class GallerySummaryFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private GridView mGalleryView;
    private Userdata userdata;
    GallerySummaryAdapter gallerySummaryAdapter;
    /**
     * The adapter is built on this instance, and the response handlers clear and refill it in
     * place rather than replace it.
     */
    private ArrayList<AlbumSummaryModel> albumsList;
    /**
     * Held as a field so the save and cancel listeners can dismiss the dialog most recently
     * created by setAlbumNamePopup.
     */
    private Dialog dialog;
    private Userdata.Details currentUser;
    private FloatingActionButton addFab;
    private CustomFontTextView mDefaultText;

    SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated, because initView passes this list to the adapter.
        albumsList = new ArrayList<>();
        Shared shared = new Shared();
        // Read once per fragment instance; the token and school id in every request below come
        // from these two records.
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_gallery_summary_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(R.string.albums_title);
        initView(view);
        // Requested after initView so the swipe layout, grid and adapter exist by the time the
        // response arrives.
        calgetAlbumsApi();
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlbumNamePopup();
            }
        });

        mGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                if (position != AdapterView.INVALID_POSITION) {
                    // The position indexes albumsList directly, which lines up with the grid
                    // because the adapter is built on that same list.
                    AlbumSummaryModel albumSummaryModel = albumsList.get(position);
                    if (albumSummaryModel != null) {
                        Fragment specificAlbumFragment = new SpecificAlbumFragment();
                        Bundle dd = new Bundle();
                        // SpecificAlbumFragment receives the album's id and folder title under the
                        // keys "albumID" and "albumName".
                        dd.putString("albumID", albumSummaryModel.get_id());
                        dd.putString("albumName", albumSummaryModel.getFolderTitle());
                        specificAlbumFragment.setArguments(dd);
                        ((MainActivity) getActivity()).replaceFragment(specificAlbumFragment);
                    }
                }
            }
        });
    }

    /**
     * Use to get the created albums from server
     */
    private void calgetAlbumsApi() {
        // When detached, nothing happens: no request and no progress dialog.
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // Passing this makes the fragment the callback; the school id is appended to the
                // URL, and the tag "getAlbums" routes the reply in notifySuccess and notifyError.
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school-gallery.example/Prod/api/get_Albums/"
                        + currentUser.getSchoolid() + "/", null, "getAlbums", userdata.getToken());
            } else {
                // Offline: stops the pull-to-refresh spinner, which may have started this call,
                // and shows the connectivity snackbar; the null check covers calls made before
                // initView has run.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        mGalleryView = view.findViewById(R.id.galleryGridView);
        mDefaultText = view.findViewById(R.id.msg_text);
        // Empty-state message, with a line break and a coloured plus rendered from HTML; setViews
        // shows it instead of the grid when no albums are held.
        mDefaultText.setText(Html.fromHtml("Albums are yet to be added!" + "<br />" + "To add albums click <font color='#48cfae'>'+'</font> button in the bottom right corner."));
        addFab = view.findViewById(R.id.add_fab);
        gallerySummaryAdapter = new GallerySummaryAdapter(getActivity(), albumsList);
        mGalleryView.setAdapter(gallerySummaryAdapter);
    }

    /**
     * To Create alburm dialog
     */
    private void setAlbumNamePopup() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.set_album_name_popup_lay);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final EditText editText = dialog.findViewById(R.id.album_name);
            final Button save = dialog.findViewById(R.id.add);
            final Button cancelButton = dialog.findViewById(R.id.cancel);

            TextView headertext = dialog.findViewById(R.id.headertext);
            TextView hinttext = dialog.findViewById(R.id.hinttext);

            // Save starts disabled and dimmed to 20% opacity until a name is typed.
            save.setClickable(false);
            save.setFocusable(false);
            save.setEnabled(false);
            save.setAlpha(0.2f);

            headertext.setText("Create Album");
            hinttext.setText("Album Name");
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Enabled only when the text has a non-whitespace character: "   " keeps Save
                    // disabled, while " a " enables it.
                    if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                        save.setClickable(true);
                        save.setFocusable(true);
                        save.setEnabled(true);
                        save.setAlpha(1.0f);
                    } else {
                        save.setClickable(false);
                        save.setFocusable(false);
                        save.setEnabled(false);
                        save.setAlpha(0.2f);
                    }
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The dialog is dismissed first, then the untrimmed text is sent as the album
                    // name.
                    calNewAlbumApi(editText.getText().toString());
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Shown only while the activity is attached and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Response from interface
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        // The progress dialog is dismissed for every reply; nothing else happens unless the
        // response's status field is true.
        MyProgressDialog.dismiss();
        try {
            if (((JSONObject) response).getBoolean("status")) {
                if (requestType.equals("getAlbums")) {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // "details" holds the album array; an empty array clears the list so that
                    // setViews shows the empty-state text.
                    JSONArray responseArray = ((JSONObject) response).getJSONArray("details");
                    if (responseArray.length() > 0) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<AlbumSummaryModel>>() {
                        }.getType();
                        // Gson maps each array element onto AlbumSummaryModel through the generic
                        // list type taken from the TypeToken.
                        List<AlbumSummaryModel> albums1 = gson.fromJson(responseArray.toString(), listType);
                        albumsList.clear();
                        albumsList.addAll(albums1);
                        if (albumsList.size() > 1) {
                            // Sorting is skipped for zero or one album, since there is nothing to
                            // order.
                            Collections.sort(albumsList, new CustomComparator());
                        }
                        gallerySummaryAdapter.notifyDataSetChanged();
                        setViews();
                    } else {
                        albumsList.clear();
                        gallerySummaryAdapter.notifyDataSetChanged();
                        setViews();
                    }
                } else if (requestType.equals("addAlbum")) {
                    // After a successful create, the server's message is toasted and the whole
                    // list is fetched again, so the new album appears in its sorted place.
                    String message = ((JSONObject) response).getString("message");
                    AppController.getInstance().setToast(message);
                    calgetAlbumsApi();
                }
            }
        } catch (JSONException e) {
            // A missing or wrongly typed field leaves the list and grid as they were; the
            // exception is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Orders albums by their updated-time strings in reverse case-insensitive text order:
     * compareToIgnoreCase("B", "a") is positive, and times -1 makes it negative, so "B" comes
     * first. The comparison is textual, not numeric.
     */
    public class CustomComparator implements Comparator<AlbumSummaryModel> {
        @Override
        public int compare(AlbumSummaryModel object1, AlbumSummaryModel object2) {
            return object1.getupdatedTime().compareToIgnoreCase(object2.getupdatedTime()) * -1;
        }
    }


    /**
     * Shows the grid when at least one album is held, and otherwise hides it and shows the
     * empty-state text.
     */
    private void setViews() {
        if (albumsList.size() > 0) {
            mGalleryView.setVisibility(View.VISIBLE);
            mDefaultText.setVisibility(View.GONE);
        } else {
            mGalleryView.setVisibility(View.GONE);
            mDefaultText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Error from volley library
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Clears both loading indicators for every kind of failure before the error is examined.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // After a failed load, setViews reflects whatever albums are already held, so a first
        // failure shows the empty-state text.
        if (requestType.equals("getAlbums")) {
            setViews();
        }
        // Network failures show the connectivity snackbar; errors that are neither network nor
        // server errors only clear the loading indicators above.
        if (error instanceof NetworkError) {
            if ((MainActivity) getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The server error body is decoded as UTF-8 and parsed as JSON to read its
                // "message" field.
                String res = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject1 = new JSONObject(res);
                // getString throws when "message" is absent, so such a body falls into the empty
                // catch below and nothing is shown.
                String message = jsonObject1.getString("message");
                if (getActivity() != null) {
                    // Status 498 makes MainActivity log the user out, passing this fragment; any
                    // other status toasts the server's message.
                    if (statusCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(GallerySummaryFragment.this);
                    } else if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Public entry for callers outside the fragment to reload the albums, on the same path as
     * pull-to-refresh.
     */
    public void refresh() {
        calgetAlbumsApi();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads through calgetAlbumsApi, and the spinner is stopped in the
        // success, error or offline branch.
        calgetAlbumsApi();
    }

    /**
     * Create albums API call
     */
    private void calNewAlbumApi(String albumName) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Request body for a new album: the school id, creator name and creator id from
                // the current school record, the source "Android", the typed title, EventDate as
                // the current epoch milliseconds, notifications off, and empty programs,
                // attachments, picture and details.
                JSONObject mJsonObject = new JSONObject();
                try {
                    mJsonObject.put("schoolid", currentUser.getSchoolid());
                    mJsonObject.put("programs", new JSONArray());
                    mJsonObject.put("createdByName", currentUser.getFirstname());
                    mJsonObject.put("createdByID", currentUser.get_id());
                    mJsonObject.put("createdSrc", "Android");
                    mJsonObject.put("FolderTitle", albumName);
                    mJsonObject.put("FolderPic", "");
                    mJsonObject.put("EventDate", new Date().getTime());
                    mJsonObject.put("NotifyRecipients", false);
                    mJsonObject.put("details", "");
                    mJsonObject.put("attachments", new JSONArray());
                    // The progress dialog is shown only once the body is built; if building
                    // throws, no request is sent and nothing is shown to the user.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    // Tagged "addAlbum" so that notifySuccess toasts the server message and
                    // reloads the list.
                    mVolleyService.tokenBase(Request.Method.POST, "https://api.school-gallery.example/Prod/api/Add_Album",
                            mJsonObject, "addAlbum", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }
}
