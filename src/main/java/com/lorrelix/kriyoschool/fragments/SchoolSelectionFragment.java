/*
 * Lets the user pick the current school from the schools in the stored user data, and mark one
 * school as a favourite. onCreate loads the list, and DisplaySchoolsAdapter shows it and reports
 * taps back through selectedSchool, favClicked and favSelectd. The Done button saves
 * selectedSchool through Shared, sets Crashlytics keys, raises ViewSchoolData.isSchoolChanged and
 * hands control back to the activity through safelyPopUpTransact. favClicked sends a PUT that sets
 * or clears the favourite flag, and notifySuccess asks the attached activity to refresh the user
 * data and then swaps the heart icons of the old and new favourite rows. Row views and positions
 * are kept in fields so these callbacks can restyle rows that are still on screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.DisplaySchoolsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.UserdataChangeListener;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSelectionFragment extends Fragment implements
        DisplaySchoolsAdapter.RecyclerViewClickListener, IResult {

    public RecyclerView schoolsView;
    private Shared sp;
    private Userdata userdata;
    /**
     * selectedSchool starts as currentSchool, so pressing Done without a tap saves the current
     * school again.
     */
    private Userdata.Details selectedSchool, currentSchool;

    private Button done;
    private ArrayList<Userdata.Details> schoolsList = new ArrayList<>();
    private DisplaySchoolsAdapter displaySchoolsAdapter;
    public ArrayList<View> borderList = new ArrayList<>();
    public ArrayList<View> favList = new ArrayList<>();
    /**
     * The row view of the last selected school, kept so its highlight can be removed when another
     * row is chosen.
     */
    private View selctedViewCard = null;
    private View selectedFavCard = null;
    /**
     * Together with previousFavPos, this tracks the row currently shown as the favourite;
     * notifySuccess compares the pair so that a recycled view now showing another school is not
     * restyled.
     */
    private View previousFavCard = null;
    private int previousFavPos = RecyclerView.NO_POSITION;
    /**
     * The position the pending request concerns; it becomes previousFavPos only after a successful
     * set.
     */
    private int selectedFavPos = RecyclerView.NO_POSITION;
    private RelativeLayout mainLay;
    private ImageView mFav;
    private CardView mainCard;
    /**
     * "1" sets the favourite and "0" clears it. favClicked writes it and notifySuccess reads it
     * again, so a second tap before the reply overwrites it.
     */
    private String favStatus;
    private UserdataChangeListener mListener;
    private int statuscode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        // The result is dereferenced right away, so user data must already be stored before this
        // screen opens.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        selectedSchool = currentSchool;
        if (userdata.getDetails() != null && userdata.getDetails().size() > 0)
            schoolsList.addAll(userdata.getDetails());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.select_school_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) (getActivity())).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) (getActivity())).lockDrawer();
        ((MainActivity) (getActivity())).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) (getActivity())).hideKeyboard(getActivity());

        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity)getActivity()).center_title1.setText("Select School");

        done = view.findViewById(R.id.button_done);

        schoolsView = view.findViewById(R.id.schools_view);
        selctedViewCard = null;
        schoolsView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        schoolsView.setLayoutManager(layoutManager);
        // The fragment passes itself as the click listener, which is how the adapter reaches
        // selectedSchool, favClicked and favSelectd.
        displaySchoolsAdapter = new DisplaySchoolsAdapter(getContext(), schoolsList, this, currentSchool);
        schoolsView.setAdapter(displaySchoolsAdapter);
        displaySchoolsAdapter.notifyDataSetChanged();

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.saveCurentSchool(getActivity(), selectedSchool);

                // From here on, crash reports carry the chosen school's mobile number with its
                // country-code prefix, its first name and its school name.
                FirebaseCrashlytics.getInstance().setCustomKey("Mobile Number", selectedSchool.getCountryCode() + selectedSchool.getMobile());
                FirebaseCrashlytics.getInstance().setCustomKey("User Name", selectedSchool.getFirstname());
                FirebaseCrashlytics.getInstance().setCustomKey("School Name", selectedSchool.schoolname);

                ViewSchoolData.isSchoolChanged = true;
                ((MainActivity) getActivity()).safelyPopUpTransact("Change School");
            }
        });
    }

    @Override
    public void favClicked(View view, final int pos) {
        selectedFavCard = view;
        selectedFavPos = pos;
        mFav = view.findViewById(R.id.fav);
        // A filled heart means the school is already a favourite, so the request unsets it
        if (mFav.getDrawable().getConstantState().equals(getActivity().getResources().getDrawable(R.drawable.favorite).getConstantState())){
            // Constant states are compared because getDrawable returns a new Drawable on each
            // call, so comparing the drawables themselves would not match.
            favStatus = "0";
        } else {
            favStatus = "1";
        }
        // When offline, no request is sent and the icon is left unchanged.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            JSONObject object = new JSONObject();
            try {
                // The body sends the login mobile, the stored country code and password, the
                // school id and the new status; the reply arrives tagged "100".
                object.put("mobile", currentSchool.getMobile());
                object.put("countryCode", sp.getCcp(getActivity()));
                object.put("password", sp.getpassword(getActivity(),"password"));
                // pos indexes schoolsList directly, so it must be a valid position in the
                // unchanged list.
                object.put("schoolid", schoolsList.get(pos).getSchoolid());
                object.put("status", favStatus);
                final VolleyService userDetails = new VolleyService(this);
                userDetails.tokenBase(Request.Method.PUT,
                        "https://api.school-backend.example/Prod/api/Set_staff/favourite_School", object,
                        "100", userdata.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The activity is asked to reload the user data so the favourite change lasts. mListener
        // is null after onDetach, so a late callback only closes the dialog.
        if (mListener == null || getActivity() == null) {
            MyProgressDialog.dismiss();
            return;
        }
        mListener.onRefresh();
        // The old favourite is reset to the empty heart only if its view is still a child of
        // schoolsView and still bound to the same position. For example, a view stored for
        // position 2 that now shows position 7 is skipped.
        if (previousFavCard != null && previousFavCard.getParent() == schoolsView
                && schoolsView.getChildViewHolder(previousFavCard).getAdapterPosition() == previousFavPos) {
            RecyclerView.ViewHolder holder = schoolsView.getChildViewHolder(previousFavCard);
            ImageView favImage = holder.itemView.findViewById(R.id.fav);
            favImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.favorite_border));
        }
        // On a set, the tapped row becomes the tracked favourite; on a clear, the tracking fields
        // keep their old values.
        if (favStatus.equals("1")) {
            mFav.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.favorite));
            previousFavCard = selectedFavCard;
            previousFavPos = selectedFavPos;
        } else {
            mFav.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.favorite_border));
        }
        // The dialog closes last, after both icons have been updated.
        MyProgressDialog.dismiss();
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The body is decoded as UTF-8. The charset-name constructor declares
                // UnsupportedEncodingException, which is caught and ignored along with JSON
                // errors.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject jsonObject = new JSONObject(responseBody);
                final int statusCode = error.networkResponse.statusCode;
                final String message = jsonObject.getString("message");
                // Status 498 triggers the activity's logout with this fragment; any other code
                // toasts the server's "message", and a missing "message" ends in the ignored
                // JSONException.
                if (statusCode == 498) {
                    if (getActivity() !=null) {
                        ((MainActivity) getActivity())
                                .calAPILogout(SchoolSelectionFragment.this);
                    }
                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException | UnsupportedEncodingException ignored) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if a favourite request is still pending when the view goes away.
        MyProgressDialog.dismiss();
    }

    @Override
    public void selectedSchool(View view, Userdata.Details details) {
        selectedSchool = details;

        // Reset the highlight of the previously selected card
        if (selctedViewCard != null && selctedViewCard.getParent() != null) {
            RecyclerView.ViewHolder holder = schoolsView.getChildViewHolder(selctedViewCard);
            final View mLayout = holder.itemView;
            RelativeLayout mainLay = mLayout.findViewById(R.id.main_layout);
            CardView mainCard = mLayout.findViewById(R.id.main_card);
            // Zero elevation plus the unselected border drawable is the unselected look.
            mainCard.setCardElevation(0);
            mainLay.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.card_view_unselect_border));
        }
        selctedViewCard = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "Select School");
            bundle.putString("screen_class", "SchoolSelectionFragment");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement UserdataChangeListener fails at once, so
        // mListener is set whenever the fragment is attached.
        if (context instanceof UserdataChangeListener)
            mListener = (UserdataChangeListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a late reply cannot call into a detached activity; notifySuccess checks
        // for this null.
        mListener = null;
    }

    @Override
    public void favSelectd(View view, int pos) {
        previousFavCard = view;
        previousFavPos = pos;
    }
}
