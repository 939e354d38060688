/*
 * Runs the food-activity form: the user picks children, a meal type, an optional quantity, meal
 * items, a time, a note and attachments, then submits one post. Selections live in fields such as
 * foodChildsList, stdMap, mealItemsList, mealType, quantity and the two attachment lists, and
 * onViewCreated redraws the new view from them. Attachment actions start other activities with
 * request codes 0 to 3, and onActivityResult folds each result back into those lists.
 * postActivityData turns everything into a JSON payload plus an attachment list, stores it as a
 * Room record and passes that record to FileUploadManager. The chosen time is saved through Shared
 * and cleared again in onDestroy and onDetach.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedPermissionAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.filesUploadTasks.FileUploadManager;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.NewAttachModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostModel;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DialogTime;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the IResult callback for network replies (notifySuccess, notifyError) and as the
 * SelectAttachmentsType callback that the attachment menu drives (camera, gallery, PDF, audio
 * pick, audio record).
 */
public class FoodFragment extends Fragment implements IResult, SelectAttachmentsType {

    /**
     * Flat list of selected children with duplicates removed, rebuilt from stdMap in
     * setDataChiled2 and sorted by first name in setChildData. The submit button refuses to post
     * while it is empty.
     */
    ArrayList<SummaryChiledModel> foodChildsList = new ArrayList<>();

    private RecyclerView foodChildsView, mealItemview;
    ProgramChiledAdapter programChiledAdapter;
    private SelectedPermissionAdapter selectedMealItemsAdapter;

    private TextView selChildHeader, txMealTypeheader, txTime;
    private EditText details;
    private Button submit;
    private MaterialButton childSelect, mealItemSelect;
    private ImageView childArrow, selChildIcon, attach_btn;
    private TextView noChild, noMeal, tvSelChildCount;

    /**
     * Parses and formats "hh:mm a" with Locale.US so the AM/PM marker always reads "AM" or "PM",
     * which the string splitting in setTime and postActivityData depends on.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
    DialogTime da1;
    Userdata userdata;
    Userdata.Details currentSchool;
    private ChipGroup mealTpeChipGroup, quantityChipGroup;
    private Chip lunchChip, snacksChip, liquidsChip, bfChip, dinnerChip, allChip, mostChip, someChip, noneChip;
    private Date timeCurr, timeSel;
    /**
     * Meal item names. The list is handed to the tag selection screen and sent as the "itemname"
     * array.
     */
    ArrayList<String> mealItemsList = new ArrayList<>();
    /**
     * Text of the checked chip in each group, or null when none is checked. Because these are
     * fragment fields, they outlive the view and are applied to the new chips in onViewCreated.
     */
    private String mealType, quantity;
    AttachModel attachModel;

    ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private RecyclerView attachPhotosView;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    private RecyclerView attachOthersView;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
    /**
     * Maps a program name to its selected students. Each key becomes one "programname" entry in
     * the posted "studentdetails" array.
     */
    HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();
    String detailstext = null;
    int ho = 0, min = 0;

    /**
     * timeStamp is set in postActivityData from the shown time. dummyTime holds the latest text
     * the time dialog reported through timeChange.
     */
    String timeStamp, dummyTime;
    /**
     * 0 for AM and 1 for any other marker. It is passed to DialogTime as its meridian argument.
     */
    private int meridiem;

    //audio record view
    private AudioRecordFloatingView audioRecordFloatingView;
    /**
     * Timer and recorder exist only while a recording runs. Stop and onPause release them and set
     * them back to null.
     */
    private CountDownTimer timer;
    private MediaRecorder mRecorder;
    /**
     * Folder key mapped to the selected image paths. It is sent to the multi-pick activity so it
     * can show what is already chosen, and camera shots are added under the key "KriyoImages".
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    /**
     * Before Android Q this is set before the camera starts, because the file path is known then.
     * On Q and later it is resolved from mCapturedImageURI when the result arrives.
     */
    private String cameraOutputPath;
    private int hourConvertIntegerValue;
    Uri mCapturedImageURI;

    public FoodFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Added to required field labels and shown through Html.fromHtml as a coloured asterisk.
     */
    String stColoredStar = "<font color='#ff4181'>*</font>";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_food_new_screen_lay, container, false);
    }

    /**
     * Sets up the host activity, finds views, builds adapters over the fragment's own lists and
     * attaches listeners. Since the lists are fields, returning to this fragment shows the earlier
     * selections again.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Food");
        attach_btn = view.findViewById(R.id.attach_icon);
        childSelect = view.findViewById(R.id.btn_add_child);
        mealItemSelect = view.findViewById(R.id.btn_add_meal_item);
        submit = view.findViewById(R.id.done_btn);
        details = view.findViewById(R.id.message_txt);
        txTime = view.findViewById(R.id.sel_time);
        noMeal = view.findViewById(R.id.no_item_text);
        noChild = view.findViewById(R.id.no_child_text);
        foodChildsView = view.findViewById(R.id.sel_childs_view);
        tvSelChildCount = view.findViewById(R.id.sel_child_count);
        tvSelChildCount.setText("");
        childArrow = view.findViewById(R.id.ic_arrow);
        childArrow.setVisibility(View.INVISIBLE);
        selChildIcon = view.findViewById(R.id.child_icon);
        selChildHeader = view.findViewById(R.id.child_header);

        mealTpeChipGroup = view.findViewById(R.id.meal_type_chip_group);
        quantityChipGroup = view.findViewById(R.id.quan_chip_group);
        //meal type
        bfChip = view.findViewById(R.id.chip_breakfast);
        lunchChip = view.findViewById(R.id.chip_lunch);
        snacksChip = view.findViewById(R.id.chip_snacks);
        liquidsChip = view.findViewById(R.id.chip_liquids);
        dinnerChip = view.findViewById(R.id.chip_dinner);
        //quantity
        allChip = view.findViewById(R.id.all_chip);
        mostChip = view.findViewById(R.id.most_chip);
        someChip = view.findViewById(R.id.some_chip);
        noneChip = view.findViewById(R.id.none_chip);
        txMealTypeheader = view.findViewById(R.id.meal_type_header);

        selChildHeader.setText(Html.fromHtml("Children" + stColoredStar));
        txMealTypeheader.setText(Html.fromHtml("Meal Type" + stColoredStar));

        mealItemview = view.findViewById(R.id.meal_items_view);
        // Flexbox rows wrap, so meal item labels flow onto new lines instead of scrolling
        // sideways.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        mealItemview.setLayoutManager(flexboxLayoutManager);

        //audio record initialisation
        audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
        audioRecordFloatingView.setVisibility(View.GONE);

        // Each adapter holds the same list instance as the fragment. Clearing and refilling those
        // lists in place, then calling notifyDataSetChanged, is what updates the screen.
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), foodChildsList);
        selectedMealItemsAdapter = new SelectedPermissionAdapter(getActivity(), mealItemsList);

        details.addTextChangedListener(watch);


        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                // Removes by equals on the model object, so the deleted entry is taken out of the
                // list this adapter shows.
                attachPhotosList.remove(attachModel);
                attachAdapter.notifyDataSetChanged();
            }
        });
        attachPhotosView.setVisibility(View.VISIBLE);
        attachPhotosView.setHasFixedSize(true);
        // Photo previews appear in a grid of three columns.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        attachPhotosView.setLayoutManager(mLayoutManager);
        attachPhotosView.setAdapter(attachAdapter);

        // for other attachments
        attachOthersView = view.findViewById(R.id.attach_list_others);
        attachOthersView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(mLayoutManager1);
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList, new AttachmentsDeleteListener() {
            @Override
            public void onDelete(AttachModel attachModel) {
                if (attachModel != null) {
                    otherAttachList.remove(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
            }
        });
        attachOthersView.setAdapter(otherAttachDisplayAdapter);

        Shared sh = new Shared();
        userdata = sh.getuserData(getActivity());
        currentSchool = sh.getCurrentSchool(getActivity());

        otherAttachDisplayAdapter.notifyDataSetChanged();
        attachAdapter.notifyDataSetChanged();

        // The lists may already hold items when the view is recreated after another screen, so
        // visibility follows their size rather than starting hidden.
        if (attachPhotosList.size() > 0) {
            attachPhotosView.setVisibility(View.VISIBLE);
        } else {
            attachPhotosView.setVisibility(View.GONE);
        }

        if (otherAttachList.size() > 0) {
            attachOthersView.setVisibility(View.VISIBLE);
        } else {
            attachOthersView.setVisibility(View.GONE);
        }

        // Redraw children and meal items from the current fields before any listener fires.
        setChildData();
        setmealItemsData();
        // A time saved earlier through Shared takes priority. Otherwise the current clock is
        // shown, for example 2:05 in the afternoon becomes "02:05 PM".
        if (sh.getActivityTime(getActivity(), "time") != null) {
            txTime.setText(sh.getActivityTime(getActivity(), "time"));
        }
        if (txTime.getText().toString().length() == 0) {
            txTime.setText(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
        }

        // The chips are new views, so a meal type and quantity kept from before must be checked
        // again.
        if (mealType != null) {
            setMealType(mealType);
        }

        if (quantity != null) {
            setMealQuan(quantity);
        }
        txTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime();
            }
        });

        attach_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Opens the attachment menu anchored on the tapped view and passes this
                    // fragment as the callback for the chosen action.
                    new SelectAttachmentsClass().setViewAt(getActivity(), v, 1, FoodFragment.this);
                }
            }
        });


        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        selChildHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        childArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

        childSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bu = new Bundle();
                // Passes the current program-to-student map so the selection screen opens with the
                // existing choice.
                bu.putSerializable("stdMap", stdMap);
                ActivitiesSelChildParentFrag frag = new ActivitiesSelChildParentFrag();
                frag.setArguments(bu);
                ((MainActivity) getActivity()).replaceFragment(frag);
            }
        });

        mealItemSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitiesTagsSelection aa = new ActivitiesTagsSelection();
                Bundle b = new Bundle();
                // Passes the current items along with the activity name "Food" to the tag
                // selection screen.
                b.putStringArrayList("itemsList", mealItemsList);
                b.putString("activity", "Food");
                aa.setArguments(b);
                ((MainActivity) getActivity()).replaceFragment(aa);
            }
        });

        //ChipGroup to get meal type
        mealTpeChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
                // With no chip checked the id matches no child view, findViewById returns null and
                // mealType goes back to null.
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    mealType = chip.getText().toString();
                } else {
                    mealType = null;
                }
            }
        });

        //ChipGroup to get quantity
        quantityChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
                // Same rule as the meal type group: no checked chip resets quantity to null.
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    quantity = chip.getText().toString();
                } else {
                    quantity = null;
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks children first, then meal type. Quantity, meal items, the note and
                // attachments are all optional.
                if (foodChildsList.size() != 0) {
                    if (mealType != null) {
                        AppController.getInstance().
                                trackEvent("Food Activity Post");
                        // The progress dialog stays up until the offline branch, a notify callback
                        // or onDestroyView dismisses it.
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        postActivityData();
                    } else {
                        AppController.getInstance().setToast("Select Meal Type");
                    }
                } else {
                    AppController.getInstance().setToast("Select atleast one Child");
                }
            }
        });
    }

    /**
     * Builds the JSON post, turns each attachment into a NewAttachModel with a folder-style bucket
     * name, stores the post in Room and starts the upload. With no network connection it only
     * dismisses the dialog and warns the user.
     */
    private void postActivityData() {

        //get time
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so one is added to get the month number.
        month = month + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        if (txTime.getText().toString().length() != 0) {
            // Splits the shown "hh:mm a" text. For "02:05 PM", values is ["02", "05 PM"], values1
            // is ["05", "PM"], and parseInt drops the leading zeros.
            String[] values = txTime.getText().toString().split(":");
            String time1 = values[0];
            String[] values1 = values[1].split(" ");
            String time2 = values1[0];

            String time3 = values1[1];
            // Only the exact text "AM" counts as morning. Any other marker is treated as PM.
            if (time3.equals("AM")) {
                meridiem = 0;
            } else {
                meridiem = 1;
            }
            // Builds "month-day-year h:m:s marker" from today's date, the shown hour and minute
            // and the current seconds, for example "... 2:5:<seconds> PM".
            // MainActivity.getTimeStamp converts that into the posted time stamp.
            String totalTime = month + "-" + day + "-" + year + " " + Integer.parseInt(time1) + ":" + Integer.parseInt(time2) + ":" + cal.get(Calendar.SECOND) + " " + time3;
            timeStamp = String.valueOf(((MainActivity) getActivity()).getTimeStamp(totalTime));
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activityname", "Food");
            jsonObject.put("details", details.getText().toString().trim());
            jsonObject.put("teacherid", currentSchool.get_id());
            jsonObject.put("schoolid", currentSchool.getSchoolid());
            jsonObject.put("eventtime", timeStamp);
            jsonObject.put("itemType", mealType);
            // Quantity is optional, so an empty string is sent when no quantity chip is checked.
            if (quantity != null) {
                jsonObject.put("quantity", quantity);
            } else {
                jsonObject.put("quantity", "");
            }

            JSONArray pArray = new JSONArray();

            // One object per program, each with its student ids. A child who belongs to two
            // programs in stdMap appears under both.
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> mapItem : stdMap.entrySet()) {
                String name = mapItem.getKey();
                JSONObject jobj = new JSONObject();
                jobj.put("programname", name);
                ArrayList<SummaryChiledModel> programsList_local = mapItem.getValue();

                JSONArray stdArray = new JSONArray();
                for (SummaryChiledModel sm : programsList_local) {
                    stdArray.put(sm.getId());
                }
                jobj.put("students", stdArray);
                pArray.put(jobj);
            }

            jsonObject.put("studentdetails", pArray);

            //Meal items
            JSONArray mealItemsArray = new JSONArray();

            for (int i = 0; i < mealItemsList.size(); i++) {
                mealItemsArray.put(mealItemsList.get(i));
            }
            jsonObject.put("itemname", mealItemsArray);

            ArrayList<NewAttachModel> attachModels = new ArrayList<>();

            // Photos get the Images folder name. Other attachments get Pdfs when their type is
            // "pdf" and Audios for any other type.
            for (int i = 0; i < attachPhotosList.size(); i++) {

                AttachModel attachModel = attachPhotosList.get(i);

                NewAttachModel attachModel2 = new NewAttachModel();
                attachModel2.setPath(attachModel.getPath());
                attachModel2.setType(attachModel.getType());
                attachModel2.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Images");
                attachModels.add(attachModel2);
            }
            for (int i = 0; i < otherAttachList.size(); i++) {
                AttachModel attachModel = otherAttachList.get(i);

                NewAttachModel attachModel2 = new NewAttachModel();
                attachModel2.setType(attachModel.getType());
                attachModel2.setPath(attachModel.getPath());

                if (attachModel.getType().equals("pdf")) {
                    attachModel2.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Pdfs");
                } else {
                    attachModel2.setS3BucketName("lssplprod/" + currentSchool.getSchoolid() + "/Activities/Audios");
                }
                attachModels.add(attachModel2);
            }
            //If network
            if (AppController.getInstance().haveNetworkConnection()) {
                String android_id = "and_";
                String uid = android_id + currentSchool.get_id() + "_" + String.valueOf(new Date().getTime());

                //room save
                DatabasePostModel postData = new DatabasePostModel();
                postData.setUid(uid);
                postData.setJsonString(jsonObject.toString());
                postData.setAttachments(attachModels);
                postData.setActCount(1);
                postData.setNotiID(new Date().getTime());
                postData.setActName("Food");
                postData.setTeacherName(currentSchool.getFirstname());
                DatabasePostDB.getInstance(getActivity()).databasePostDuo().insertOnlySingleRecord(postData);

                //start upload
                FileUploadManager.startUpload(postData, getContext().getApplicationContext());
                // The long toast appears only when there are files to upload.
                if (attachModels.size() > 0) {
                    AppController.getInstance().setToastLong("Uploading the attachments in the background. Check back in History in a couple of mins");
                }

                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            } else {
                // Offline: nothing is stored and the form stays open, so the user can retry.
                MyProgressDialog.dismiss();
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the meal item list or the empty text, and switches the button between "edit"
     * and "add" to match.
     */
    private void setmealItemsData() {
        if (mealItemsList.size() > 0) {
            noMeal.setVisibility(View.GONE);
            mealItemview.setVisibility(View.VISIBLE);

            mealItemview.setAdapter(selectedMealItemsAdapter);
            selectedMealItemsAdapter.notifyDataSetChanged();
            mealItemSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            mealItemSelect.setText("edit");
        } else {
            mealItemview.setVisibility(View.GONE);
            noMeal.setVisibility(View.VISIBLE);
            mealItemSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            mealItemSelect.setText("add");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == getActivity().RESULT_CANCELED) {
            return;
        }
        if (requestCode==2) {
            Uri uri = data.getData();

            if (uri != null) {
                int takeFlags = data.getFlags();
                // Keeps only the read and write grant bits from the result flags, then makes the
                // grant persistable so the document URI can still be opened later for the upload.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                attachModel = new AttachModel();
                attachModel.setType("pdf");
                attachModel.setPath(uri.toString());
                otherAttachList.add(attachModel);
                otherAttachDisplayAdapter.notifyDataSetChanged();
            }

            if (otherAttachList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        } else if (requestCode == 1) {
            //gallery
            attachPhotosList.clear();
            selGalleryMap.clear();

            selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
            if (!selGalleryMap.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> list = entry.getValue();
                    for (int i = 0; i < list.size(); i++) {
                        attachModel = new AttachModel();
                        attachModel.setType("image");
                        attachModel.setPath(list.get(i));
                        attachPhotosList.add(attachModel);
                    }
                }
            }
            if (attachPhotosList.size() > 0) {
                attachPhotosView.setVisibility(View.VISIBLE);
            } else {
                attachPhotosView.setVisibility(View.GONE);
            }
            attachAdapter.notifyDataSetChanged();
        } else if (requestCode == 0) {
            // On Q and later the photo was written to a MediaStore row, so its file path is looked
            // up from the saved URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                FileUtils fileUtils = new FileUtils(getActivity());
                cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
            }
            if (cameraOutputPath != null) {
                scanFile(cameraOutputPath);
                // The camera photo is also recorded under "KriyoImages" in selGalleryMap, so the
                // next gallery pick shows it as selected.
                if (selGalleryMap.isEmpty()) {
                    ArrayList<String> fList = new ArrayList<>();
                    fList.add(cameraOutputPath);
                    selGalleryMap.put("KriyoImages", fList);
                } else {
                    if (selGalleryMap.containsKey("KriyoImages")) {
                        ArrayList<String> ff = selGalleryMap.get("KriyoImages");
                        ff.add(cameraOutputPath);
                    } else {
                        ArrayList<String> innerList = new ArrayList<>();
                        innerList.add(cameraOutputPath);
                        selGalleryMap.put("KriyoImages", innerList);
                    }
                }

                attachModel = new AttachModel();
                attachModel.setType("image");
                attachModel.setPath(cameraOutputPath);
                attachPhotosList.add(attachModel);
                attachAdapter.notifyDataSetChanged();
                if (attachPhotosList.size() > 0) {
                    attachPhotosView.setVisibility(View.VISIBLE);
                } else {
                    attachPhotosView.setVisibility(View.GONE);
                }
            }
        } else if(requestCode==3){

            Uri uri = data.getData();

            // A temporary copy of the picked audio is made so its size can be measured.
            File tempFile = uri != null ? com.lorrelix.kriyoschool.utils.FileUtils.getTempFile(getContext(),uri.toString()) : null;
            if (tempFile != null) {
                //file size
                long size = tempFile.length();
                // Size is whole megabytes by integer division. 10,485,759 bytes gives 10239 KB and
                // then 9 MB, which is accepted. 10,485,760 bytes gives exactly 10 and is rejected.
                long KiloBytes = size / 1024;
                long MegaBytes = KiloBytes / 1024;
                int real_size = Integer.parseInt(String.valueOf(MegaBytes));

                if(real_size<10){
                    attachModel = new AttachModel();
                    attachModel.setType("audio");
                    attachModel.setPath(uri.toString());
                    otherAttachList.add(attachModel);
                    otherAttachDisplayAdapter.notifyDataSetChanged();
                }
                else{
                    AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                }

            }

            if (otherAttachList.size() > 0) {
                attachOthersView.setVisibility(View.VISIBLE);
            } else {
                attachOthersView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows DialogTime at the given hour, minute and meridian. Its listener accepts the chosen
     * time only if it is not later than the current clock.
     */
    private void openDialogDate(int hour, int minute, int meridian) {

        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        Shared sp = new Shared();
        da1 = new DialogTime(getActivity(), hour, minute, meridian, 0);
        da1.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
            @Override
            public void timechanged(int hour, int minute) {
                // The dialog reports text through timeChange before this runs. A null or
                // unparsable dummyTime throws inside the try, the exception is swallowed and the
                // shown time stays as it was.
                hourConvertIntegerValue = hour * 60 + minute;
                try {
                    // Both values are parsed from "hh:mm a" text only, so they fall on the same
                    // base day and only the time of day is compared. At 10:30 AM, picking 11:00 AM
                    // is refused and 09:00 AM is accepted.
                    timeCurr = sdf.parse(new SimpleDateFormat("hh:mm a", Locale.US).format(new Date()));
                    timeSel = sdf.parse(dummyTime);

                    if (timeCurr.after(timeSel)) {
                        txTime.setText(dummyTime);
                        // Saving through Shared lets onViewCreated restore this time when the view
                        // is rebuilt.
                        sp.saveActivityTime(getActivity(),
                                dummyTime);
                    } else if (timeCurr.before(timeSel)) {
                        AppController.getInstance().setToast("Cannot select Future time");
                    } else {
                        txTime.setText(dummyTime);
                        sp.saveActivityTime(getActivity(),
                                dummyTime);
                    }
                } catch (Exception e) {
                }

                ho = hour;
                min = minute;
            }

            @Override
            public void timeChange(String time) {
                dummyTime = time;
            }
        });
        if (getActivity() != null && !getActivity().isFinishing())
            da1.show();
    }

    /**
     * Keeps detailstext equal to the trimmed note on each edit. postActivityData reads the
     * EditText directly.
     */
    TextWatcher watch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            detailstext = details.getText().toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shows the selected children in a four-column grid sorted by first name, ignoring case, or
     * shows the empty text and resets the count and button.
     */
    public void setChildData() {

        if (foodChildsList.size() > 0) {
            noChild.setVisibility(View.GONE);
            foodChildsView.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(getActivity(), 4);
            foodChildsView.setLayoutManager(mLayoutManager1);
            foodChildsView.setAdapter(programChiledAdapter);
            foodChildsView.addItemDecoration(new GridItemDecoration1(getActivity()));
            Collections.sort(foodChildsList, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                    return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                }
            });

            // A rotation of 270 marks the list as expanded and 0 as collapsed, matching
            // expandOrCollapseChildsView.
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            programChiledAdapter.setData(foodChildsList);
            // With three children the label reads "(3 selected)".
            tvSelChildCount.setText("(" + foodChildsList.size() + " selected)");
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            childSelect.setText("edit");
            programChiledAdapter.notifyDataSetChanged();
        } else {
            childArrow.setVisibility(View.INVISIBLE);

            tvSelChildCount.setText("");
            foodChildsView.setVisibility(View.GONE);
            noChild.setVisibility(View.VISIBLE);
            childSelect.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            childSelect.setText("add");
            tvSelChildCount.setText("");
        }
    }

    /**
     * Replaces the program map with a copy of the given one, then flattens it into foodChildsList.
     * The first student goes in without a check; later ones are added only when
     * MainActivity.contains3 does not report their id as already listed.
     */
    public void setDataChiled2(HashMap<String, ArrayList<SummaryChiledModel>> stdMap) {

        foodChildsList.clear();
        this.stdMap.clear();
        this.stdMap.putAll(stdMap);

        for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : this.stdMap.entrySet()) {
            ArrayList<SummaryChiledModel> tempList = entry.getValue();
            for (SummaryChiledModel student : tempList) {
                if (foodChildsList.isEmpty()) {
                    foodChildsList.add(student);
                } else {
                    if (!((MainActivity) getActivity()).contains3(foodChildsList, student.getId())) {
                        foodChildsList.add(student);
                    }
                }
            }
        }
        setChildData();
    }

    /**
     * Maps a stored quantity back to its chip. The text must match "All", "Most", "Some" or "None"
     * exactly; other text leaves every chip unchecked but is still stored.
     */
    private void setMealQuan(String mType) {
        if (mType != null) {
            quantity = mType;
            switch (mType) {
                case "All":
                    allChip.setChecked(true);
                    break;
                case "Most":
                    mostChip.setChecked(true);
                    break;
                case "Some":
                    someChip.setChecked(true);
                    break;
                case "None":
                    noneChip.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Same mapping for meal types. Only the five listed labels check a chip.
     */
    private void setMealType(String mType) {
        if (mType != null) {
            mealType = mType;
            switch (mType) {
                case "Breakfast":
                    bfChip.setChecked(true);
                    break;
                case "Lunch":
                    lunchChip.setChecked(true);
                    break;
                case "Snacks":
                    snacksChip.setChecked(true);
                    break;
                case "Liquids":
                    liquidsChip.setChecked(true);
                    break;
                case "Dinner":
                    dinnerChip.setChecked(true);
                    break;
            }
        }
    }


    /**
     * Clears and refills the existing list instead of replacing it, so selectedMealItemsAdapter
     * keeps seeing the same instance.
     */
    public void setData(ArrayList<String> mealItems) {
        mealItemsList.clear();
        mealItemsList.addAll(mealItems);
        setmealItemsData();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only request type "24" is handled here: it closes the dialog, confirms the post and
        // leaves the screen.
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Food update sent");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("24")) {
            MyProgressDialog.dismiss();
        }

        // Connection failures show the activity's snackbar. Server errors are read as a JSON body
        // with a "message" field.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {

                String responseBody = new String(error.networkResponse.data, "utf-8");
                int status = error.networkResponse.statusCode;
                JSONObject errorObj = new JSONObject(responseBody);
                String message = errorObj.getString("message");
                // Status 498 makes MainActivity log out. Other statuses show the server message.
                // Bodies that are not JSON, or that lack "message", are ignored.
                if (status == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(FoodFragment.this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the saved time so a later food form starts from the current clock.
        super.onDestroy();
        Shared sh = new Shared();
        sh.removeActivityTime(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Shared sh = new Shared();
        sh.removeActivityTime(getActivity());
    }

    /**
     * Turns the shown time into hour, minute and meridiem for the dialog. "07:45 PM" gives 7, 45
     * and 1.
     */
    private void setTime() {

        if (txTime.getText().toString().length() != 0) {
            String[] values = txTime.getText().toString().split(":");
            String time1 = values[0];
            String[] values1 = values[1].split(" ");
            String time2 = values1[0];

            String time3 = values1[1];
            if (time3.equals("AM")) {
                meridiem = 0;
            } else {
                meridiem = 1;
            }
            openDialogDate(Integer.parseInt(time1), Integer.parseInt(time2), meridiem);
        } else {
            Calendar cal = Calendar.getInstance();
            // The fallback uses Calendar.HOUR, which runs 0 to 11, and AM_PM, which is 0 or 1,
            // matching the 12-hour arguments above.
            openDialogDate(cal.get(Calendar.HOUR), cal.get(Calendar.MINUTE), cal.get(Calendar.AM_PM));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Bundle bundle1 = new Bundle();
            // Logs a screen view event to Firebase Analytics under a fixed screen name and class.
            bundle1.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add food activity");
            bundle1.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "FoodFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-recording stops and frees the recorder. An IllegalStateException
        // from stop is printed, and the field is cleared either way.
        if (mRecorder != null) {
            //stop media recorder
            try {
                mRecorder.stop();
                mRecorder.release();
            }
            catch(IllegalStateException e){
                e.printStackTrace();
            }
            mRecorder = null;
        }

        // Cancelling the timer stops the elapsed-time ticks from updating a view that is no longer
        // active.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns true as soon as any child, time text, note, attachment, meal item, meal type or
     * quantity holds a value.
     */
    public boolean checkData() {

        boolean allAvail = false;
        if (foodChildsList.size() > 0 || txTime.getText().toString().trim().length() != 0 || details.getText().toString().trim().length() != 0 || attachPhotosList.size() > 0 || otherAttachList.size() > 0 || mealItemsList.size() > 0 || mealType != null || quantity != null) {
            allAvail = true;
        }
        return allAvail;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the progress dialog and an open time dialog along with the view, so no dialog
        // window outlives it.
        MyProgressDialog.dismiss();
        if (da1 != null) {
            if (da1.isShowing()) {
                da1.dismiss();
            }
        }
    }

    /**
     * Allows up to five photos. The output location is made before the camera starts: a Downloads
     * MediaStore row under Kriyo/KriyoImages on Q and later, or a file in the public Downloads
     * folder shared through FileProvider before Q.
     */
    @Override
    public void pickFromCamera() {
        if (attachPhotosList.size() < 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                // EXTRA_OUTPUT tells the camera app where to write, and the write grant lets it
                // write to that URI. The result then carries no image data, which is why the path
                // or URI is kept in fields.
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(camera_intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File directory = new File(file.getAbsolutePath(), "Kriyo");
                // Creates both folder levels so the FileProvider file path exists before the
                // camera writes to it.
                directory.mkdirs();
                File directory1 = new File(directory.getAbsolutePath(), "KriyoImages");
                if (!directory1.exists()) {
                    directory1.mkdirs();
                }
                File file_save = new File(directory1, "K_Img_" + new Date().getTime() + ".jpg");
                cameraOutputPath = file_save.getAbsolutePath();

                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", file_save);
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                camera_intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    startActivityForResult(camera_intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    /**
     * Before opening the picker, drops paths from selGalleryMap that are no longer in the photo
     * list, for example after a delete. An empty photo list clears the map.
     */
    @Override
    public void pickFromGallery() {

        if (attachPhotosList.size() < 5) {
            if (attachPhotosList.size() != 0) {
                ArrayList<String> removeKeyList1 = new ArrayList<>();
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    // Iterates over a copy so that removing from entry.getValue() does not shift
                    // the indices being read. A path is dropped only when the scan reaches the
                    // last photo without a match.
                    ArrayList<String> listVal = new ArrayList<>();
                    listVal.addAll(entry.getValue());
                    for (int i = 0; i < listVal.size(); i++) {
                        for (int k = 0; k < attachPhotosList.size(); k++) {
                            // With map {"A": [p1, p2]} and only p1 attached, p2 is removed and "A"
                            // stays. If none of A's paths remain, "A" is queued for removal.
                            if (listVal.get(i).equals(attachPhotosList.get(k).getPath())) {
                                break;
                            } else {
                                if (k == attachPhotosList.size() - 1) {
                                    entry.getValue().remove(listVal.get(i));
                                    if (entry.getValue().size() == 0) {
                                        removeKeyList1.add(entry.getKey());
                                    }
                                }
                            }
                        }
                    }
                }

                // Keys are removed after the loop, since removing them from the map during the
                // entrySet loop would break the iteration.
                if (removeKeyList1.size() > 0) {
                    for (String key : removeKeyList1) {
                        selGalleryMap.remove(key);
                    }
                }

            } else {
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }
            // Starts the custom multi-pick action with the current selection and a limit of five,
            // and expects request code 1 back.
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", 5);
            try {
                startActivityForResult(intent, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppController.getInstance().setToast("Maximum limit is 5 photos");
        }
    }

    @Override
    public void pickFromPdf() {
        // At most two PDFs, counted by type in otherAttachList. ACTION_OPEN_DOCUMENT returns a URI
        // whose access can be made persistable, which request code 2 does.
        if(getPdfsCount() < 2) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            // Filter to show only pdf files
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivityForResult(intent, 2);
            }
            catch (ActivityNotFoundException e){
                AppController.getInstance().setToast("No activity found to pick pdf");
            }
        }
        else{
            AppController.getInstance().setToast("Maximum limit is 2 PDFs");
        }
    }

    @Override
    public void pickVideoFromGallery() {

    }

    @Override
    public void pickFromAudio() {
        // At most two audio attachments. The pick goes through ACTION_PICK on the shared audio
        // media store and returns with request code 3.
        if(getAudiosCount() < 2) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                AppController.getInstance().setToast("No activity found");
            }
        }
        else{
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    @Override
    public void recordAudio() {
        // Prepares an output target and shows the floating record view. Recording starts only when
        // the view calls Start, and Stop turns the result into an attachment. Picked and recorded
        // audio share the two-file limit.
        if (getAudiosCount() < 2) {

            File audioOutFile = null;
            Uri audioUri = null;

            ParcelFileDescriptor outFileDisc = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getActivity().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
                // On Q and later the recording goes into a Downloads MediaStore row and is written
                // through a descriptor opened with mode "w". Before Q it goes to a file whose file
                // URI is kept.
                audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    outFileDisc = getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File directory = new File(file.getAbsolutePath(), "Kriyo");
                directory.mkdirs();
                File directory1 = new File(directory.getAbsolutePath(), "KriyoAudios");
                if (!directory1.exists()) {
                    directory1.mkdirs();
                }
                audioOutFile = new File(directory1.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
                audioUri = Uri.fromFile(audioOutFile);
            }

            audioRecordFloatingView.setVisibility(View.VISIBLE);
            // Copies into effectively final locals so the anonymous listener can capture them.
            ParcelFileDescriptor finalOutFileDisc = outFileDisc;
            File finalAudioOutFile = audioOutFile;
            Uri finalAudioUri = audioUri;
            audioRecordFloatingView.setListener(new AudioRecordListener() {
                @Override
                public void cancel() {
                    audioRecordFloatingView.setVisibility(View.GONE);
                }

                @Override
                public void Start() {
                    // A one-element array gives the timer a counter it can change, since captured
                    // locals cannot be reassigned.
                    final int[] count = {0};

                    //initialise
                    mRecorder = new MediaRecorder();
                    // MediaRecorder needs this order: source, format, encoder, output file,
                    // prepare, then start. Calls out of order throw IllegalStateException.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
                    } else {
                        mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
                    }
                    // Stops at 1048576 × 10 = 10,485,760 bytes, which is the size the 10 MB check
                    // below rejects.
                    mRecorder.setMaxFileSize(1048576 * 10);
                    try {
                        mRecorder.prepare();

                        // A duration of Long.MAX_VALUE means the timer runs until it is cancelled,
                        // ticking once a second.
                        timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // show elapsed recording time
                                count[0]++;
                                Integer sec = new Integer(count[0]);
                                long tot = count[0];
                                int seconds;
                                Long minutes;
                                Integer hour;
                                int min;

                                // After 3725 ticks, minutes is 62, hour is 1, min is 2 and seconds
                                // shown are 3725 % 60 = 5, so the text reads "1:02:05".
                                seconds = (int) (tot);
                                minutes = (long) (seconds / 60);
                                hour = (minutes.intValue()) / 60;
                                min = (minutes.intValue()) % 60;

                                audioRecordFloatingView.updateText(String.format("%d:%02d:%02d", hour, min, tot % 60));
                            }

                            public void onFinish() {

                            }
                        };

                        timer.start();
                        mRecorder.start(); //start recording
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppController.getInstance().setToast("Unable to start recording");
                        audioRecordFloatingView.updateItems();
                    }
                }

                @Override
                public void Stop() {

                    if (timer != null) {
                        timer.cancel();
                    }

                    // stop() throws if the recorder never started or recorded no data. That error
                    // is caught, and nothing is attached.
                    boolean recorded = true;
                    if (mRecorder != null) {
                        //stop media recorder
                        try {
                            mRecorder.stop();
                        }
                        catch(RuntimeException e){
                            e.printStackTrace();
                            recorded = false;
                        }
                        mRecorder.release();
                    }
                    // Clearing both fields keeps onPause from stopping a recorder that has already
                    // been released.
                    mRecorder = null;
                    timer = null;

                    audioRecordFloatingView.setVisibility(View.GONE);
                    if (!recorded) return;

                    //file size
                    int size = 0;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Whole megabytes from the descriptor's size, using the same integer
                        // division as the picked-audio check.
                        size = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize()/1024/1024));
                    }
                    else{
                        long lengthof = finalAudioOutFile.length();
                        long KiloBytes = lengthof / 1024;
                        long MegaBytes = KiloBytes / 1024;
                        size = Integer.parseInt(String.valueOf(MegaBytes));
                    }

                    // The stored path is the URI text: a content URI on Q and later, a file URI
                    // before Q.
                    String pp = String.valueOf(finalAudioUri);
                    if(size < 10) {
                        AttachModel aM = new AttachModel();
                        aM.setType("audio");
                        aM.setPath(pp);

                        otherAttachList.add(aM);
                        otherAttachDisplayAdapter.notifyDataSetChanged();
                    }
                    else{
                        AppController.getInstance().setToast("You can upload audios smaller than 10MB");
                    }
                    if (otherAttachList.size() > 0) {
                        attachOthersView.setVisibility(View.VISIBLE);
                    } else {
                        attachOthersView.setVisibility(View.GONE);
                    }
                }
            });
        }
        else{
            AppController.getInstance().setToast("Maximum limit is 2 Audios");
        }
    }

    /**
     * Asks the media scanner to index the saved camera file so other apps and pickers can list it.
     * The completion callback does nothing.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{path},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Toggles the child grid only when children are selected, and turns the arrow to match: 0 when
     * collapsed, 270 when expanded.
     */
    private void expandOrCollapseChildsView() {
        if (foodChildsList.size() > 0) {
            if (foodChildsView.getVisibility() == View.VISIBLE) {
                foodChildsView.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                foodChildsView.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }

    /**
     * Counts "pdf" entries among the other attachments, for the two-PDF limit.
     */
    private int getPdfsCount() {

        int count = 0;
        for (AttachModel m : otherAttachList) {
            if (m.getType().equals("pdf")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts "audio" entries, for the two-audio limit shared by picking and recording.
     */
    private int getAudiosCount() {
        int count = 0;
        for (AttachModel m : otherAttachList) {
            if (m.getType().equals("audio")) {
                count++;
            }
        }
        return count;
    }

}
