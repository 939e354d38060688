/*
 * Shows a read-only profile of the school selected in Shared, and lets users with the
 * SchoolProfile permission open EditSchoolFragment for it. onViewCreated binds the views and wires
 * the click handlers, then either calls calApi or redraws the model it already holds. calApi sends
 * an authenticated GET whose result comes back through the IResult callbacks notifySuccess or
 * notifyError under the tag "402". notifySuccess parses the first entry of "details" into a
 * SchoolModel, keeps it as the only entry of schoolsList and passes it to setSchoolData, which
 * fills the views and stores the coordinates used by openGoogleMap. The edit, call and share
 * actions read schoolsList.get(0), so they do nothing until a load has succeeded.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.FollowUsAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SchoolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.autoscollviewpager.AutoScrollViewPager;
import com.lorrelix.kriyoschool.views.autoscollviewpager.BaseViewPagerAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService can hand the school-details response, or its error, back to
 * this fragment.
 */
public class ViewSchoolData extends Fragment implements IResult {

    /**
     * setSchoolData fills these labels and writes "-" for a missing value; referSchool uses that
     * same marker to leave a field out of the shared text.
     */
    TextView txSchoolName, txLocality, txCity, txEmailAddress, txAddress, txWrokingDays;
    TextView txTimings,txPrograms,txCompanyName;
    TextView txPrimaryContact, txSecondaryContact;
    /**
     * The text of txHintLocDirections also serves as state: the directions click handler compares
     * it with "Add GPS Coordinates" to choose between opening the editor and opening maps.
     */
    TextView txSecondaryContactHeader,txHintLocDirections;
    /**
     * imgLock is visible only when the user lacks the SchoolProfile permission; imgSecContactPhone
     * is visible only when a usable secondary number exists.
     */
    ImageView imgLogo,imgSecContactPhone,imgLock;
    TextView txHintAddLogo,txHintFollowAcs;

    LinearLayout laySecondaryContactValLay;
    LinearLayout layPrimaryContactValLay;

    Userdata userdata;

    BaseViewPagerAdapter<String> mBaseViewPagerAdapter;
    AutoScrollViewPager myPager = null;

    private LinearLayout layLocationDirections;

    /**
     * Holds at most one model, the school from the last successful response, because notifySuccess
     * clears it before adding. It is a field of the fragment rather than the view, so it survives
     * view recreation and lets onViewCreated redraw without a request.
     */
    private final ArrayList<SchoolModel> schoolsList = new ArrayList<>();
    /**
     * Coordinates from the last model that had a location; a 0 in either one counts as no usable
     * coordinates, both for the directions label and for openGoogleMap.
     */
    private double scLt = 0;
    private double scLng= 0;
    /**
     * Backing list handed to FollowUsAdapter in initView; setSchoolData clears and refills it and
     * then notifies the adapter.
     */
    private ArrayList<SchoolModel.Followus> followAccountsList = new ArrayList<>();
    private RecyclerView reViewFollowUs;
    private FollowUsAdapter followUsAdapter;
    /**
     * Rebuilt by setSchoolData on every redraw and then passed to the pager adapter's add method.
     */
    private ArrayList<String> schoolImagesList = new ArrayList<>();

    private FloatingActionButton fabEdit;

    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener listener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener() {
        @Override
        public void onItemClick(int position, Object obj) {

        }
    };

    private Userdata.Details currentSchool;
    /**
     * Static, so every instance of this fragment shares it and it outlives them all; while it is
     * true, onViewCreated always refetches instead of reusing schoolsList, and a successful load
     * sets it back to false.
     */
    public static Boolean isSchoolChanged = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onPrepareOptionsMenu is never invoked, and that is where the share
        // action gets its click handler.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_view_school_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Locks the host to portrait, hides its icon bar and profile picture, locks the drawer and
        // closes the keyboard while this screen is shown; every cast here expects the host to be
        // MainActivity.
        if (getActivity()!=null){
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        }
        // Reads the signed-in user, which supplies the token, and the selected school, which
        // supplies the id, name and permission list, each time the view is built.
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());

        // When the school name is null, the title keeps whatever text the activity already shows.
        if (currentSchool.getSchoolname()!=null){
            ((MainActivity) getActivity()).center_title1.setText(currentSchool.getSchoolname());
        }

        initView(view);
        // The lock icon mirrors MainActivity.hasPermission for SchoolProfile, the same check that
        // fabEdit uses.
        if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.SchoolProfile))) {
            imgLock.setVisibility(View.GONE);
        }
        else {
            imgLock.setVisibility(View.VISIBLE);
        }

        // A new adapter is built each time the view is created; loadContent treats each item as an
        // image URL and loads it with a placeholder.
        mBaseViewPagerAdapter = new BaseViewPagerAdapter<String>(getActivity(), R.layout.imageview, listener) {

            @Override
            public void loadContent(View view, int position, Object obj) {
                ImageView imageView = view.findViewById(R.id.image);
                String url = (String) obj;
                AppController.getInstance().setImage(url, R.drawable.placeholder, imageView);
            }

            @Override
            public void setSubTitle(TextView view, int selectedPosition, Object obj) {

            }
        };

        // Must be set before setSchoolData runs at the end of this method, because that method
        // adds images to this adapter.
        myPager.setAdapter(mBaseViewPagerAdapter);


        // The read-only fields only show a toast that points to the edit button, and editing
        // happens in EditSchoolFragment.
        txSchoolName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txLocality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txWrokingDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txTimings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txPrograms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txCompanyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        // The label set by setSchoolData decides the action: with no coordinates, users with
        // SchoolProfile go to the editor and everyone else gets the permission pop-up; with
        // coordinates, the maps app opens.
        layLocationDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txHintLocDirections.getText().toString().equals("Add GPS Coordinates")){
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.SchoolProfile)))
                        goToEditSchool();
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.SchoolProfile));
                }
                else {
                    openGoogleMap();
                }
            }
        });

        // This path checks the user's SchoolProfile right before opening the editor.
        txHintAddLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the permission list stored on currentSchool directly instead of calling
                // MainActivity.hasPermission; a null list counts as no permission.
                if (currentSchool.getPermissions() != null && currentSchool.getPermissions().contains(getContext().getResources().getString(R.string.SchoolProfile)))
                    goToEditSchool();
                else
                    ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.SchoolProfile));
            }
        });

        // Dials the country code followed by the number with no separator, e.g. "+44" and "123456"
        // give "tel:+44123456"; a missing or blank secondary number shows the edit hint instead.
        laySecondaryContactValLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!schoolsList.isEmpty()) {
                    if (schoolsList.get(0) != null) {
                        if (schoolsList.get(0).getSecondaryCN() != null && schoolsList.get(0).getSecondaryCC() != null && !schoolsList.get(0).getSecondaryCN().trim().isEmpty())
                            makeACall(schoolsList.get(0).getSecondaryCC() + schoolsList.get(0).getSecondaryCN());
                        else
                            toast();
                    }
                }
            }
        });

        // Dials only when both primary parts are present; otherwise, or before the first load, the
        // tap does nothing.
        layPrimaryContactValLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!schoolsList.isEmpty()) {
                    if (schoolsList.get(0) != null) {
                        if (schoolsList.get(0).getPrimaryCN() != null && schoolsList.get(0).getPrimaryCC() != null)
                            makeACall(schoolsList.get(0).getPrimaryCC() + schoolsList.get(0).getPrimaryCN());
                    }
                }
            }
        });

        // Needs the SchoolProfile permission and a loaded model; the model goes to
        // EditSchoolFragment as a Parcelable under the key "schoolModel", the same key
        // goToEditSchool uses.
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity()!=null){
                    if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.SchoolProfile))){
                        if (!schoolsList.isEmpty()){
                            Bundle bundle=new Bundle();
                            bundle.putParcelable("schoolModel",schoolsList.get(0));
                            Fragment fragment=new EditSchoolFragment();
                            fragment.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(fragment);
                        }
                    }
                    else {
                        ((MainActivity) getActivity()).setpopUp(getActivity().getResources().getString(R.string.SchoolProfile));
                    }
                }
            }
        });

        // Refetches when isSchoolChanged is set or nothing is cached yet; otherwise it redraws
        // from schoolsList, e.g. when this same fragment instance rebuilds its view, with no
        // network call.
        if (isSchoolChanged)
            calApi();
        else {
            if (schoolsList.size()>0)
                setSchoolData(schoolsList.get(0));
            else
                calApi();
        }

    }

    /**
     * Opens the editor without checking permissions, so every caller checks first; does nothing
     * when no school has loaded.
     */
    private void goToEditSchool() {
        if (!schoolsList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("schoolModel", schoolsList.get(0));
            Fragment fragment = new EditSchoolFragment();
            fragment.setArguments(bundle);
            if (getActivity() != null)
                ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }

    /**
     * Looks up each view by id and sets up the follow-us list as a horizontal RecyclerView; this
     * must run before any handler or setSchoolData touches these fields.
     */
    private void initView(View view) {
        myPager = view.findViewById(R.id.viewPager);
        txSchoolName = view.findViewById(R.id.tx_sch_name_val);

        txLocality = view.findViewById(R.id.tx_locality_val);
        txCity = view.findViewById(R.id.tx_city_val);
        txPrimaryContact = view.findViewById(R.id.tx_primary_mobile_val);
        txSecondaryContact = view.findViewById(R.id.tx_secondary_mobile_val);

        txEmailAddress = view.findViewById(R.id.tx_email_val);
        txAddress = view.findViewById(R.id.tx_address_val);
        txWrokingDays = view.findViewById(R.id.tx_working_days_val);

        txTimings = view.findViewById(R.id.tx_timings_val);
        txPrograms = view.findViewById(R.id.tx_programs_val);
        txCompanyName = view.findViewById(R.id.tx_company_val);

        layLocationDirections = view.findViewById(R.id.location_coord_direct_lay);
        txHintLocDirections=view.findViewById(R.id.location_header);

        laySecondaryContactValLay=view.findViewById(R.id.lay_secondary_contact_val);
        txSecondaryContactHeader = view.findViewById(R.id.tx_sec_contact_header);

        layPrimaryContactValLay = view.findViewById(R.id.lay_pri_contact_val);

        imgLogo = view.findViewById(R.id.logo_image);

        txHintAddLogo = view.findViewById(R.id.tx_hint_add_logo);
        reViewFollowUs = view.findViewById(R.id.follow_view);
        imgSecContactPhone = view.findViewById(R.id.sec_mobile_icon);
        fabEdit = view.findViewById(R.id.edit_fab);
        txHintFollowAcs=view.findViewById(R.id.tx_hint_add_follow_acs);
        imgLock=view.findViewById(R.id.per_den);

        followUsAdapter = new FollowUsAdapter(getActivity(), followAccountsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        reViewFollowUs.setLayoutManager(layoutManager);
        reViewFollowUs.addItemDecoration(new GridItemDecoration1(getActivity()));
        reViewFollowUs.setAdapter(followUsAdapter);
    }

    /**
     * Does nothing unless both coordinates are nonzero; otherwise it appends them to the daddr
     * parameter, e.g. 12.9 and 77.6 become "12.9,77.6", and limits the intent to the maps app
     * package. Any exception from startActivity, including a missing app, turns into a toast.
     */
    private void openGoogleMap() {
        if (scLt!=0.0 && scLng!=0.0){
            String uri = "http://maps.google.com/maps?daddr=" + scLt
                    + "," + scLng;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));
            intent.setPackage("com.google.android.apps.maps");
            try
            {
                startActivity(intent);
            }
            catch(Exception ex)
            {
                AppController.getInstance().setToast("No app found to open maps");
            }
        }
    }

    /**
     * Without a connection only the snackbar appears and no dialog opens. With one, the progress
     * dialog stays up until notifySuccess or notifyError dismisses it. The URL ends with the
     * selected school's id, the request carries the user's token, and the tag "402" lets
     * notifySuccess recognize the reply.
     */
    private void calApi() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);

            String url = "https://api.school.example/Prod/api/details/School/" + currentSchool.getSchoolid();
            new VolleyService(this).tokenBase(Request.Method.GET, url, null, "402", userdata.getToken());
        }
        else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    /**
     * ACTION_DIAL only fills in the dialer and places no call itself; a missing dialer app turns
     * into a toast.
     */
    public void makeACall(final String num) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);

            callIntent.setData(Uri.parse("tel:" + num));
            startActivity(callIntent);
        } catch (Exception e) {
            AppController.getInstance().setToast("No app found to make a call");
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        // Replies with any other tag are ignored.
        if (requestType.equals("402")) {
            MyProgressDialog.dismiss();

            try {
                boolean status=((JSONObject) response).getBoolean("status");
                if (status) {

                    // The list is cleared before "details" is read, so a successful reply with an
                    // empty array leaves no cached model, while the views and isSchoolChanged keep
                    // their previous values.
                    schoolsList.clear();
                    JSONArray jsonArray = ((JSONObject) response).getJSONArray("details");

                    if (jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<SchoolModel>() {
                        }.getType();

                        // Only the first school in "details" is used; Gson maps its JSON fields
                        // onto SchoolModel.
                        SchoolModel model = gson.fromJson(jsonArray.getJSONObject(0).toString(), type);

                        schoolsList.add(model);

                        setSchoolData(model);
                        isSchoolChanged = false;

                    }
                }
            } catch (JSONException e) {
                // A missing "status" or "details" key ends up here; the dialog was already
                // dismissed, so the screen keeps its current content.
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills each view from the model and shows "-" for missing values; email, address and
     * secondary number also treat whitespace-only text as missing, while the other fields check
     * only for empty text. It also stores the coordinates, switches the logo, pager and follow-us
     * sections on or off and refreshes their adapters, so it must run after initView and after the
     * pager adapter exists.
     */
    private void setSchoolData(final SchoolModel schoolModel) {

        if (schoolModel.getSchoolname() != null)
            txSchoolName.setText(schoolModel.getSchoolname());
        else
            txSchoolName.setText("-");

        if (schoolModel.getLocality() != null)
            txLocality.setText(schoolModel.getLocality());
        else
            txLocality.setText("-");

        if (schoolModel.getCity() != null)
            txCity.setText(schoolModel.getCity());
        else
            txCity.setText("-");

        // Both coordinates must be nonzero to offer directions: a latitude of 12.9 with a
        // longitude of 0 still shows "Add GPS Coordinates".
        if (schoolModel.getLocation()!=null){
            scLt=schoolModel.getLocation().getLat();
            scLng=schoolModel.getLocation().getLon();

            if (scLt!=0.0 && scLng!=0.0){
                txHintLocDirections.setText("Get Directions");
            }
            else {
                txHintLocDirections.setText("Add GPS Coordinates");
            }
        }
        else {
            txHintLocDirections.setText("Add GPS Coordinates");
        }

        // Shown as code, dash, number, e.g. "+44 - 123456", and referSchool shares that text as it
        // is; when either part is missing the label is left unchanged rather than set to "-".
        if (schoolModel.getPrimaryCN() != null &&  schoolModel.getPrimaryCC()!=null) {
            txPrimaryContact.setText(schoolModel.getPrimaryCC()+" - "+schoolModel.getPrimaryCN());
        }

        if (schoolModel.getSecondaryCN() != null && schoolModel.getSecondaryCC()!=null && !schoolModel.getSecondaryCN().trim().isEmpty()) {
            txSecondaryContact.setText(schoolModel.getSecondaryCC()+" - "+schoolModel.getSecondaryCN().trim());
            imgSecContactPhone.setVisibility(View.VISIBLE);
        }
        else {
            txSecondaryContact.setText("-");
            imgSecContactPhone.setVisibility(View.GONE);
        }

        if (schoolModel.getEmail() != null && !schoolModel.getEmail().trim().isEmpty())
            txEmailAddress.setText(schoolModel.getEmail());
        else
            txEmailAddress.setText("-");

        if (schoolModel.getAddress() != null && !schoolModel.getAddress().trim().isEmpty())
            txAddress.setText(schoolModel.getAddress());
        else
            txAddress.setText("-");

        if (schoolModel.getWorkingdays() != null && !schoolModel.getWorkingdays().isEmpty())
            txWrokingDays.setText(schoolModel.getWorkingdays());
        else
            txWrokingDays.setText("-");

        if (schoolModel.getTimings() != null && !schoolModel.getTimings().isEmpty())
            txTimings.setText(schoolModel.getTimings());
        else
            txTimings.setText("-");

        if (schoolModel.getPrograms() != null && !schoolModel.getPrograms().isEmpty())
            txPrograms.setText(schoolModel.getPrograms());
        else
            txPrograms.setText("-");

        if (schoolModel.getSchool_Display_Name() != null && !schoolModel.getSchool_Display_Name().isEmpty())
            txCompanyName.setText(schoolModel.getSchool_Display_Name());
        else
            txCompanyName.setText("-");

        // A non-null logo URL shows the image and hides the add-logo hint; otherwise the image is
        // cleared and the hint, which leads to the editor, is shown instead.
        if (schoolModel.getLogo()!=null){
            txHintAddLogo.setVisibility(View.GONE);
            imgLogo.setVisibility(View.VISIBLE);
            AppController.getInstance().setImage(schoolModel.getLogo(), R.drawable.placeholder, imgLogo);
        }
        else {
            imgLogo.setImageDrawable(null);
            imgLogo.setVisibility(View.GONE);
            txHintAddLogo.setVisibility(View.VISIBLE);
        }

        // Images reach the pager adapter only when the model lists at least one; with none, the
        // pager is hidden.
        schoolImagesList.clear();
        if (schoolModel.getPics() != null && schoolModel.getPics().size()>0) {
            myPager.setVisibility(View.VISIBLE);
            schoolImagesList.addAll(schoolModel.getPics());

            if (schoolImagesList.size()>0){
                myPager.setVisibility(View.VISIBLE);
                mBaseViewPagerAdapter.add(schoolImagesList);
            }
        }
        else
            myPager.setVisibility(View.GONE);

        // Cleared first, so a model without follow-us accounts empties the list; when it ends up
        // empty, the hint replaces the RecyclerView.
        followAccountsList.clear();

        if (schoolModel.getFollowus()!=null && schoolModel.getFollowus().size()>0)
            followAccountsList.addAll(schoolModel.getFollowus());

        if (followAccountsList.size()>0){
            txHintFollowAcs.setVisibility(View.GONE);
            reViewFollowUs.setVisibility(View.VISIBLE);
        }
        else {
            reViewFollowUs.setVisibility(View.GONE);
            txHintFollowAcs.setVisibility(View.VISIBLE);
        }

        if (followUsAdapter!=null)
            followUsAdapter.notifyDataSetChanged();
    }

    /**
     * Used by every read-only field, and by the secondary contact when it has no number.
     */
    private void toast() {
        AppController.getInstance().setToast("Click on Edit button to update any details");
    }

    /**
     * Handles failures of the details request and always dismisses the progress dialog first. A
     * NetworkError shows the connectivity snackbar, a ServerError is read from its body, and any
     * other error type only closes the dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {

            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                // The message is parsed before the status code is checked, so both branches need a
                // JSON body with a "message" string; otherwise the empty catch below swallows the
                // error and nothing is shown. A status of 498 passes this fragment to
                // calAPILogout, and any other status shows the message as a toast.
                String message = new JSONObject(responseBody).getString("message");

                if (errorCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (message != null)
                        AppController.getInstance().setToast(message);
                }

            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Passes pause and resume on to the pager; onResume below does the matching call.
        myPager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        myPager.onResume();

        // Logs a screen-view event on each resume, so coming back to this screen counts as another
        // view.
        if (getActivity()!=null){
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View School");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ViewSchoolData");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialog here means that leaving the screen while a request is still running
        // also closes it.
        MyProgressDialog.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onDestroy runs before initView has ever assigned
        // myPager.
        if (myPager!=null)
            myPager.onDestroy();
    }

    /**
     * Builds the share text from the labels now on screen rather than from the model, and adds
     * each optional field only when its label is not "-", e.g. an email label of "-" drops the
     * email line. The primary contact line is always included.
     */
    private void referSchool() {

        String secndCont,emailAddr,schAddress,workindDays,timings,programs;

        secndCont = !txSecondaryContact.getText().toString().trim().equals("-") ? "\nSecondary Contact Number: "+txSecondaryContact.getText().toString().trim() : "";
        emailAddr = !txEmailAddress.getText().toString().trim().equals("-") ? "\nEmail Address: "+txEmailAddress.getText().toString().trim() : "";
        schAddress = !txAddress.getText().toString().trim().equals("-") ? "\nAddress: "+txAddress.getText().toString().trim() : "";
        workindDays = !txWrokingDays.getText().toString().trim().equals("-") ? "\nWorking Days: "+txWrokingDays.getText().toString().trim() : "";
        timings = !txTimings.getText().toString().trim().equals("-") ? "\nTimings: "+txTimings.getText().toString().trim() : "";
        programs = !txPrograms.getText().toString().trim().equals("-") ? "\nPrograms: "+txPrograms.getText().toString().trim() : "";

        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing via Kriyo School App");
            // schoolsList.get(0) throws when nothing has loaded; the outer catch absorbs that, so
            // tapping share before a load does nothing.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "\nHey, I recommend " + schoolsList.get(0).getSchoolname() + " for your child.Sharing the school details with you. Check it out!!!\n" +
                    "\nSchool Name: " + schoolsList.get(0).getSchoolname()+ "\nPrimary Contact Number: " + txPrimaryContact.getText().toString()  + secndCont + emailAddr + schAddress + workindDays +timings + programs);
            try {
                // The chooser lists every app that accepts text/plain; a failure to start it turns
                // into a toast.
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (ActivityNotFoundException ex) {
                AppController.getInstance().setToast("No activity found");
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Makes the share item visible and attaches the handler to its action view instead of using
     * onOptionsItemSelected, so the menu must contain R.id.share with an action view.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.share);
        item.setVisible(true);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referSchool();
            }
        });
    }
}
