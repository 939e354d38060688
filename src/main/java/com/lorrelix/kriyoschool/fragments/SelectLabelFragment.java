/*
 * Lets the user pick at most one default label and at most one custom label, and hands the choice
 * back to the hosting activity. onCreate splits the labels passed in the arguments into default
 * and custom selections by their type. onViewCreated builds two single-column lists whose adapters
 * share those selection lists, then requests the school's labels under request type "402".
 * notifySuccess fills and sorts both lists and switches the empty-state texts, while notifyError
 * handles network and server failures. The done button sends the first item of each selection, the
 * argument state and the enquiry to the activity through OnLabelAdd, which onAttach requires the
 * activity to implement.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.CustomLabelPickerAdapter;
import com.lorrelix.kriyoschool.adapters.DefaultLabelPickerAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLabelFragment extends Fragment implements IResult {
	/**
	 * Set in onAttach from the host context and cleared in onDetach; the done button calls it.
	 */
	OnLabelAdd mListner;
	private RecyclerView defaultview;
	DefaultLabelPickerAdapter defaultlabeladapter;
	CustomLabelPickerAdapter customlabeladapter;
	private RecyclerView customview;
	/**
	 * Default-type labels from the server, sorted by name. The adapter and the click handler's
	 * position both index this same object, so it is filled in place.
	 */
	ArrayList<LabelModel> defaultlabelnames = new ArrayList<>();
	/**
	 * Custom labels from the server, kept the same way as defaultlabelnames.
	 */
	ArrayList<LabelModel> customlabelnames = new ArrayList<>();
	Button done;
	int statuscode;
	/**
	 * Every label already chosen, read from the "sellabels" argument; it only feeds the two
	 * selection lists below.
	 */
	ArrayList<LabelModel> priviouslist = new ArrayList<>();
	/**
	 * Current default selection, shared by reference with the default adapter; the click handler
	 * keeps it to zero or one item.
	 */
	ArrayList<LabelModel> defaultpriviouslist = new ArrayList<>();
	/**
	 * Current custom selection, shared with the custom adapter and also kept to zero or one item.
	 */
	ArrayList<LabelModel> custompriviouslist = new ArrayList<>();
	LinearLayout defaultlayout, customlayout;
	CustomFontTextView defaultText;
	Shared sp = new Shared();
	Userdata userdata;
	Userdata.Details currentSchool;
	EnquiriesModel selctedmodel;
	private CustomFontTextView customDefaultText;
	/**
	 * The two trails differ only in the menu name; next2 is used when the school's country is
	 * "United States".
	 */
	String next = "<font color='#48cfae'>See all features >> Admin Tools >> Tag Settings >> Enquiry Labels</font>";
	String next2 = "<font color='#48cfae'>See all features >> Admin Tools >> Tag Settings >> Inquiry Labels</font>";
	/**
	 * Start of the empty-state message; one of the two trails above is appended to it before the
	 * HTML is parsed.
	 */
	String first = "Labels are yet to be added!<br /> You can add labels in ";
	/**
	 * Value of the "key" argument, returned unchanged through OnLabelAdd; when it is 2, the "list"
	 * argument carries the enquiry.
	 */
	int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		((MainActivity)getActivity()).hideKeyboard(getActivity());
		Bundle arg = getArguments();
		if (arg != null) {
			// Clearing first stops a repeated onCreate from adding the same selections twice.
			priviouslist.clear();
			defaultpriviouslist.clear();
			custompriviouslist.clear();
			priviouslist.addAll(arg.<LabelModel>getParcelableArrayList("sellabels"));
			if (priviouslist!=null){
				for (int i = 0; i <priviouslist.size() ; i++) {
					LabelModel model = priviouslist.get(i);
					// Only the exact string "Default" counts as default; any other type, including
					// "default", goes to the custom selection.
					if (model.getType().equals("Default")){
						defaultpriviouslist.add(model);
					}else {
						custompriviouslist.add(model);
					}

				}
				// Read only when arguments exist, so without them state stays 0 and selctedmodel
				// stays null.
				state = arg.getInt("key");
				if (state == 2) {
					selctedmodel = arg.getParcelable("list");

				}
			}
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_label_select, container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Read from shared preferences: the country picks the message wording, the school id forms
		// the request path and the token goes with the request.
		userdata = sp.getuserData(getActivity());
		currentSchool = sp.getCurrentSchool(getActivity());
		((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
		((MainActivity) getActivity()).center_title1.setText("Select Labels");
		((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
		((MainActivity) getActivity()).lockDrawer();
		defaultText = view.findViewById(R.id.default_text);
		defaultlayout = view.findViewById(R.id.defaultlayout);
		customlayout = view.findViewById(R.id.customlayout);
		defaultview = view.findViewById(R.id.defaultview);
		customview = view.findViewById(R.id.customview);
		customDefaultText = view.findViewById(R.id.custom_default_text);
		if (currentSchool.getSchoolCountry().equals("United States")) {
			defaultText.setText(Html.fromHtml(first + next2));
			customDefaultText.setText(Html.fromHtml(first + next2));
		} else {
			defaultText.setText(Html.fromHtml(first + next));
			customDefaultText.setText(Html.fromHtml(first + next));
		}

		done = (Button) view.findViewById(R.id.done);
		done.setVisibility(View.VISIBLE);

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A default label is required and the custom label is optional; when no custom
				// label is picked, null is passed in its place.
				if (defaultpriviouslist.size() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("Type", "Assign Label");
					FirebaseAnalytics.getInstance(getActivity()).logEvent("Dynamic_Labelling", bundle);
					if (defaultpriviouslist.size() > 0 && custompriviouslist.size() > 0) {
						// Only the first item of each list is sent; the click handlers never leave
						// more than one.
						mListner.OnLabelAdd(defaultpriviouslist.get(0),custompriviouslist.get(0),state,selctedmodel);
					} else if (defaultpriviouslist.size() > 0 && custompriviouslist.size() == 0) {
						mListner.OnLabelAdd(defaultpriviouslist.get(0), null,state,selctedmodel);
					}else {
						mListner.OnLabelAdd(null,null,state,selctedmodel);
					}

				} else {
					AppController.getInstance().setToast("Select atleast one default label");
				}
			}
		});

		// A span count of 1 makes each grid a single column.
		GridLayoutManager mManager = new GridLayoutManager(getActivity(), 1);
		defaultview.setLayoutManager(mManager);

		defaultview.addItemDecoration(new GridItemDecoration1(getActivity()));
		// The adapter gets the same list objects the fragment later fills, so notifyDataSetChanged
		// and setSelData pick up the fragment's changes.
		defaultlabeladapter = new DefaultLabelPickerAdapter(getActivity(), defaultlabelnames, defaultpriviouslist);
		defaultview.setAdapter(defaultlabeladapter);


		GridLayoutManager mManager1 = new GridLayoutManager(getActivity(), 1);
		customview.setLayoutManager(mManager1);

		customview.addItemDecoration(new GridItemDecoration1(getActivity()));
		customlabeladapter = new CustomLabelPickerAdapter(getActivity(), customlabelnames, custompriviouslist);
		customview.setAdapter(customlabeladapter);

		defaultview.addOnItemTouchListener(new RecyclerTouchListener(getContext(), defaultview, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, int position) {
				// A tap works as a toggle. The selection is emptied, and the tapped label is added
				// back only if its radio was not already checked. Example: with A selected,
				// tapping B leaves [B], and tapping B again leaves [].
				defaultpriviouslist.clear();
				RadioButton radio = view.findViewById(R.id.offer_select);
				if (!radio.isChecked()) {
					// position matches defaultlabelnames because the list is sorted before the
					// adapter is notified.
					defaultpriviouslist.add(defaultlabelnames.get(position));
				}
				defaultlabeladapter.setSelData(defaultpriviouslist);
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));

		customview.addOnItemTouchListener(new RecyclerTouchListener(getContext(), customview, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, int position) {
				// Same toggle for custom labels; an empty result makes the done button send null
				// for the custom label.
				custompriviouslist.clear();
				RadioButton radio = view.findViewById(R.id.offer_select);
				if (!radio.isChecked()) {
					custompriviouslist.add(customlabelnames.get(position));
				}
				customlabeladapter.setSelData(custompriviouslist);
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));
		// Labels load only when a connection is present; otherwise a snack is shown and both lists
		// stay empty. The progress dialog is closed by notifySuccess, notifyError or
		// onDestroyView.
		if (((MainActivity) getActivity()).haveNetworkConnection()) {
			MyProgressDialog.show(getActivity(), R.string.wait_message);
			VolleyService mVolleyService = new VolleyService(this);
			// Request type "402" sends the response to the parsing branch in notifySuccess.
			mVolleyService.tokenBase(0, "https://labels-api.example/Prod/api/labels/" + currentSchool.getSchoolid(), null, "402", userdata.getToken());
		} else {
			((MainActivity) getActivity()).showSnack();
		}
	}

	@Override
	public void notifySuccess(String requestType, Object response) {
		// Responses of any other type skip parsing, but the dialog is still dismissed below.
		if (requestType.equals("402")) {
			try {
				JSONObject jObj = (JSONObject) response;
				Boolean status = jObj.getBoolean("status");
				// A false status leaves the lists and views as they were.
				if (status) {
					JSONArray jarray = jObj.getJSONArray("details");
					// Only the first details entry is read; its labels array holds both default
					// and custom labels.
					JSONObject childobj = jarray.getJSONObject(0);
					JSONArray labels = childobj.getJSONArray("labels");
					// An empty labels array shows the default empty text and hides both lists.
					if (labels.length() > 0) {
						defaultlabelnames.clear();
						customlabelnames.clear();
						// Each label is sorted into a list by its type, the same way onCreate
						// splits the selections.
						for (int i = 0; i < labels.length(); i++) {
							JSONObject jobj = labels.getJSONObject(i);
							LabelModel model = new LabelModel();
							if (jobj.getString("type").equals("Default")) {
								model.setType(jobj.getString("type"));
								model.set_id(jobj.getString("_id"));
								model.setName(jobj.getString("name"));
								model.setColourCode(jobj.getString("colourCode"));
								defaultlabelnames.add(model);
							}else {
								model.setType(jobj.getString("type"));
								model.set_id(jobj.getString("_id"));
								model.setName(jobj.getString("name"));
								model.setColourCode(jobj.getString("colourCode"));
								customlabelnames.add(model);
							}
						}
						// With no default labels, the whole default section and the custom list
						// are hidden. A non-empty custom result below can show the custom list
						// again.
						if (defaultlabelnames.size() > 0) {
							defaultlayout.setVisibility(View.VISIBLE);
							Collections.sort(defaultlabelnames, new Comparator<LabelModel>() {
								@Override
								public int compare(LabelModel o1, LabelModel o2) {


									// Case-insensitive sort by name, so "beta" comes before
									// "Gamma". The sort runs before the adapter is notified, so
									// tap positions match what is drawn.
									return o1.getName().compareToIgnoreCase(o2.getName());
								}
							});
							defaultlabeladapter.notifyDataSetChanged();
						} else {
							defaultText.setVisibility(View.VISIBLE);
							customDefaultText.setVisibility(View.GONE);
							customview.setVisibility(View.GONE);
							defaultlayout.setVisibility(View.GONE);
						}

						// With no custom labels, only the custom section switches to its own empty
						// text.
						if (customlabelnames.size() > 0) {
							customview.setVisibility(View.VISIBLE);
							customDefaultText.setVisibility(View.GONE);
							Collections.sort(customlabelnames, new Comparator<LabelModel>() {
								@Override
								public int compare(LabelModel o1, LabelModel o2) {


									return o1.getName().compareToIgnoreCase(o2.getName());
								}
							});
							customlabeladapter.notifyDataSetChanged();
						}else {
							customview.setVisibility(View.GONE);
							customDefaultText.setVisibility(View.VISIBLE);
						}
					} else {
						defaultText.setVisibility(View.VISIBLE);
						customDefaultText.setVisibility(View.GONE);
						customview.setVisibility(View.GONE);
						defaultlayout.setVisibility(View.GONE);
					}

				} else {
					String message = jObj.getString("message");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after every success callback, whether or not parsing worked.
		MyProgressDialog.dismiss();
	}

	@Override
	public void notifyError(String requestType, VolleyError error) {
		// The dialog is closed first for every error kind.
		MyProgressDialog.dismiss();
		if (error instanceof NoConnectionError || error instanceof NetworkError) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).showSnack();
			}
		} else if (error instanceof ServerError) {
			// Status 498 makes the activity log out. Any other server error shows the default
			// empty state. Error kinds not checked here only close the dialog.
			if (error.networkResponse.statusCode == 498) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).calAPILogout(this);
				}
			}else{
				defaultText.setVisibility(View.VISIBLE);
				customDefaultText.setVisibility(View.GONE);
				customview.setVisibility(View.GONE);
				defaultlayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throwing here means mListner is non-null whenever the fragment is attached.
		if (context instanceof OnLabelAdd){
			mListner = (OnLabelAdd) context;
		}else{
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			Bundle bundle = new Bundle();
			// Logs a screen-view analytics event every time the fragment resumes.
			bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Select Labels");
			bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SelectLabelFragment");
			FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Closes a dialog still open from a pending request so it does not outlive the view.
		MyProgressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the listener so the fragment no longer refers to the detached activity.
		mListner = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When called from the done button, defaultlabel is never null and custom may be null; state
	 * and selctedmodel repeat the arguments.
	 */
	public interface OnLabelAdd{
		void OnLabelAdd(LabelModel defaultlabel,LabelModel custom, int state, EnquiriesModel selctedmodel);
	}
}
