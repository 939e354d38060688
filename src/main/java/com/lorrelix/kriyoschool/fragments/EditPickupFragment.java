/*
 * Edits one existing pickup point: it loads the point passed in its arguments, lets the user
 * change its name, pickup and drop times and student list, and sends the result to the server as a
 * PUT or removes the point with a DELETE. Both requests go through VolleyService with this
 * fragment as the IResult callback, and the string tag passed with each request ("10" for update,
 * "15" for delete) picks the branch in notifySuccess. The chiledRecycler list is the single store
 * for the selected students: it is filled from the arguments or from setDataChiled, shown through
 * the adapter, and read back when building the request. Each request shows MyProgressDialog first,
 * and notifySuccess or notifyError dismisses it.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedStaffAdaper;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PickupDataModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DialogTime;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPickupFragment extends Fragment implements IResult
{

    /**
     * Holds the point name; the save step trims it before checking and sending, and checkData also
     * reads it.
     */
    EditText pickuppointname;
    private RecyclerView child_recycler_view;
    /**
     * Backing list shared with programChiledAdapter, so it must be changed in place (clear and
     * add) rather than replaced, or the adapter would keep showing the old list. Every entry has a
     * non-null first name, which the sort in recyc2 relies on.
     */
    ArrayList<SummaryChiledModel> chiledRecycler = new ArrayList<>();
    SelectedStaffAdaper programChiledAdapter;
    /**
     * Read from Shared storage in onViewCreated; supplies the school id for the update body and
     * URL.
     */
    Userdata.Details currentSchool;
    TextView mchildren, mTime, noPermission;
    private Button mStudentAdd;
    Button save;
    private TextView mDropTime;
    /**
     * Time picker currently open, kept so onDestroyView can close it.
     */
    private DialogTime da;
    /**
     * Delete confirmation dialog, kept so its buttons and onDestroyView can dismiss it.
     */
    private Dialog dialog;
    ImageView imageminus2, imageplus2;
    Userdata userdata;
    /**
     * The point being edited; only set from the arguments, and its id is put into both the update
     * and the delete URLs.
     */
    PickupDataModel pickupDataModel;
    FloatingActionButton fab;
    ImageButton clearImagebutton;
    FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and the delete item can be shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull final Menu menu)
    {
        // The delete item comes from the activity's menu; this screen makes it visible and hooks
        // the click on its action view, because a custom action view receives the tap itself.
        MenuItem mDeleteItem = menu.findItem(R.id.menu_delete_);
        mDeleteItem.setVisible(true);
        mDeleteItem.getActionView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deletedata();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The add-pickup layout is reused for editing; onViewCreated changes the title and buttons
        // to suit.
        View view = inflater.inflate(R.layout.fragment_addpickup, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState)
    {
        // Locks the activity to portrait, pans rather than resizes for the keyboard, locks the
        // drawer and hides the toolbar icons while this screen is shown.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        TextView center_title = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        center_title.setText("Edit Pickup Point");

        // The floating button is hidden, and the layout's button_delete view is shown and used as
        // the save button that calls postdata.
        fab = view.findViewById(R.id.fab);
        fab.hide();
        save = view.findViewById(R.id.button_delete);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                postdata();
            }
        });
        clearImagebutton = view.findViewById(R.id.clear);
        clearImagebutton.setVisibility(View.GONE);
        pickuppointname = view.findViewById(R.id.pickuppointname);
        mTime = view.findViewById(R.id.fromtimeing);
        mDropTime = view.findViewById(R.id.totiming);
        child_recycler_view = view.findViewById(R.id.horizontal_recycler_view2);
        imageminus2 = view.findViewById(R.id.staffminus2);
        imageplus2 = view.findViewById(R.id.staffplus2);
        noPermission = view.findViewById(R.id.noppermission);
        TextUtils.textFontLight(getActivity(), noPermission);
        mchildren = view.findViewById(R.id.children);

        // The adapter is created before the arguments are read, so recy can attach it in recyc2
        // straight away.
        programChiledAdapter = new SelectedStaffAdaper(getActivity(), chiledRecycler);

        Shared shared = new Shared();
        currentSchool = shared.getCurrentSchool(getActivity());
        userdata = shared.getuserData(getActivity());

        // The arguments carry the point under "pickupmodel". Each time is only copied if present,
        // so an empty field later makes setTime open the picker at the current clock time.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            pickupDataModel = bundle.getParcelable("pickupmodel");
            pickuppointname.setText(pickupDataModel.getPickuppointName());
            if (pickupDataModel.getPickuppointTime() != null)
            {
                mTime.setText(pickupDataModel.getPickuppointTime());
            }
            if (pickupDataModel.getDropTime() != null)
            {
                mDropTime.setText(pickupDataModel.getDropTime());
            }
            recy(pickupDataModel.getStudents());
        }

        mTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setTime(mTime);
            }
        });

        mDropTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setTime(mDropTime);
            }
        });

        // Hides the keyboard on the Done action and returns false so the default handling of the
        // action still runs.
        pickuppointname.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                switch (actionId & EditorInfo.IME_MASK_ACTION)
                {
                    case EditorInfo.IME_ACTION_DONE:
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                        break;
                }
                return false;
            }
        });

        mStudentAdd = view.findViewById(R.id.student_add);
        mStudentAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the current selection under "selectedList" so the selection screen can
                // start from it, then replaces this fragment in the activity.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("selectedList", chiledRecycler);
                ProfilesSelChildrenParentFrag frag = new ProfilesSelChildrenParentFrag();
                frag.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(frag);
            }
        });

        // Tints the name field's underline with the ash colour.
        pickuppointname.getBackground().setColorFilter(getResources().getColor(R.color.ash), PorterDuff.Mode.SRC_IN);

        // The children label toggles the section. When collapsed (plus shown) it expands to the
        // list or, with no students, to the empty message; when expanded it collapses and hides
        // both.
        mchildren.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (imageplus2.getVisibility() == View.VISIBLE)
                {
                    if (chiledRecycler.size() == 0)
                    {
                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.GONE);
                        child_recycler_view.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    imageplus2.setVisibility(View.VISIBLE);
                    imageminus2.setVisibility(View.GONE);
                    child_recycler_view.setVisibility(View.GONE);
                    noPermission.setVisibility(View.GONE);
                }
            }
        });

        // Starts with the section expanded: minus shown, plus hidden, and either the student grid
        // or the empty message, depending on whether the arguments supplied any named students.
        if (chiledRecycler.size() == 0)
        {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.VISIBLE);
        }
        else
        {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            if (chiledRecycler.size() != 0)
            {
                child_recycler_view.setVisibility(View.VISIBLE);
                noPermission.setVisibility(View.GONE);
            }
            else
            {
                child_recycler_view.setVisibility(View.GONE);
                noPermission.setVisibility(View.VISIBLE);
            }
        }

        // Collapsing hides both the grid and the empty message.
        imageminus2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                imageplus2.setVisibility(View.VISIBLE);
                imageminus2.setVisibility(View.GONE);
                child_recycler_view.setVisibility(View.GONE);
                noPermission.setVisibility(View.GONE);
            }
        });

        // Expanding follows the same rule as the label: the empty message when the list has no
        // entries, the grid otherwise.
        imageplus2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                if (chiledRecycler.size() == 0)
                {
                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.GONE);
                    child_recycler_view.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Set by setTime from the field's current text (1 for PM, 0 otherwise) before the picker
     * opens.
     */
    int meridiem;

    /**
     * Opens the picker at the time already shown, or at the current time when the field is empty.
     * Text is split on ":" and then on a space, so "7:45 PM" gives hour 7, minute 45 and meridiem
     * 1. With an empty field it uses Calendar.HOUR, which is 0 to 11, and AM_PM. For example,
     * 13:05 gives hour 1, minute 5 and meridiem 1.
     */
    private void setTime(TextView time)
    {
        if (time.getText().toString().length() != 0)
        {
            String totiming = time.getText().toString();
            String[] Fromtiming = totiming.split(":");
            String Hourdelect = Fromtiming[0];
            String[] Minuterdelect = Fromtiming[1].split(" ");
            String Minuterdelect1 = Minuterdelect[0];
            if (Minuterdelect[1].equals("PM"))
            {
                meridiem = 1;
            }
            else
            {
                meridiem = 0;
            }
            openDialogDate(Integer.parseInt(Hourdelect), Integer.parseInt(Minuterdelect1), meridiem, time);
        }
        else
        {
            Calendar calendar = GregorianCalendar.getInstance();
            int Hour = calendar.get(Calendar.HOUR);
            int Minute = calendar.get(Calendar.MINUTE);
            int Meridiem = calendar.get(Calendar.AM_PM);
            openDialogDate(Hour, Minute, Meridiem, time);
        }

    }

    /**
     * Copies the server's students into the shared list, keeping only those with a first name.
     * Only the name, id and profile picture are carried over, and the old list is cleared first,
     * so repeated calls do not duplicate entries.
     */
    private void recy(List<PickupDataModel.Students> studentsList)
    {

        chiledRecycler.clear();
        for (int i = 0; i < studentsList.size(); i++)
        {
            if (studentsList.get(i).getFirstname() != null)
            {
                SummaryChiledModel modelChiled = new SummaryChiledModel();
                modelChiled.setFirstname(studentsList.get(i).getFirstname());
                modelChiled.setId(studentsList.get(i).get_id());
                modelChiled.setProfilepic(studentsList.get(i).getProfilepic());
                chiledRecycler.add(modelChiled);
            }
        }
        recyc2();
    }

    /**
     * Checks the name, then the pickup time, then the drop time, and shows a toast for the first
     * empty one. Only when all three are filled does it build the body: the trimmed name, the
     * school id, both times as displayed, and the student ids in list order. With no students the
     * "students" array is sent empty.
     */
    private void postdata()
    {
        if (pickuppointname.getText().toString().trim().length() == 0)
        {
            AppController.getInstance().setToast("Enter pickup point name");
        }
        else if (mTime.getText().toString().trim().length() == 0)
        {
            AppController.getInstance().setToast("Enter pickup time");
        }
        else if (mDropTime.getText().toString().trim().length() == 0)
        {
            AppController.getInstance().setToast("Enter drop time");
        }
        else
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("pickupPointname", pickuppointname.getText().toString().trim());
                jsonObject.put("schoolid", currentSchool.getSchoolid());
                jsonObject.put("pickupPointtime", mTime.getText().toString());
                jsonObject.put("dropTime", mDropTime.getText().toString());

                JSONArray jsonArray = new JSONArray();
                for (SummaryChiledModel staffDBDto : chiledRecycler)
                {
                    jsonArray.put(staffDBDto.getId());
                }
                jsonObject.put("students", jsonArray);
                // With no connection only a snackbar is shown and no progress dialog is opened.
                // Otherwise the PUT goes out with the school id and point id in the path, the "10"
                // tag and the saved token; notifySuccess or notifyError closes the progress
                // dialog.
                if (((MainActivity) getActivity()).haveNetworkConnection())
                {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);

                    new VolleyService(this).tokenBase(
                            Request.Method.PUT,
                            "https://api.pickup.example/Prod/api/edit_pickupPoint/" + currentSchool.getSchoolid() + "/" + pickupDataModel.get_id(),
                            jsonObject,
                            "10",
                            userdata.getToken());
                }
                else
                {
                    ((MainActivity) getActivity()).showSnack();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the grid when the list has entries. It attaches a four-column grid, the adapter and a
     * spacing decoration, then sorts the list by first name ignoring case ("bob" before "Carl"),
     * and notifies the adapter so the sorted order is drawn. With an empty list it only shows the
     * empty message and leaves the grid's visibility as it was.
     */
    public void recyc2()
    {
        if (chiledRecycler.size() > 0)
        {
            noPermission.setVisibility(View.GONE);
            child_recycler_view.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            child_recycler_view.setLayoutManager(layoutManager);
            child_recycler_view.setAdapter(programChiledAdapter);
            child_recycler_view.addItemDecoration(new GridItemDecoration1(getActivity()));
            Collections.sort(chiledRecycler, new Comparator<SummaryChiledModel>()
            {
                @Override
                public int compare(SummaryChiledModel lhs, SummaryChiledModel rhs)
                {
                    return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                }
            });
            programChiledAdapter.notifyDataSetChanged();
        }
        else
        {
            noPermission.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when any of name, students or pickup time is filled; the drop time is not checked. For
     * example, a name of spaces only, no students and a pickup time of "7:45 PM" still returns
     * true because of the time.
     */
    public boolean checkData()
    {
        return pickuppointname.getText().toString().trim().length() != 0 || chiledRecycler.size() > 0 || mTime.getText().toString().trim().length() != 0;

    }

    /**
     * Replaces the selection with a list supplied from outside, keeping only entries with a first
     * name, as recy does. The list is cleared even when the argument is null, but then recyc2 is
     * not called, so the grid and message are not refreshed.
     */
    public void setDataChiled(ArrayList<SummaryChiledModel> eventHomeworkModel)
    {
        chiledRecycler.clear();
        if (eventHomeworkModel != null)
        {
            for (int i = 0; i < eventHomeworkModel.size(); i++)
            {
                if (eventHomeworkModel.get(i).getFirstname() != null)
                {
                    SummaryChiledModel modelChiled = new SummaryChiledModel();
                    modelChiled.setFirstname(eventHomeworkModel.get(i).getFirstname());
                    modelChiled.setId(eventHomeworkModel.get(i).getId());
                    modelChiled.setProfilepic(eventHomeworkModel.get(i).getProfilepic());
                    chiledRecycler.add(modelChiled);
                }

            }
            recyc2();
        }

    }

    /**
     * Holds the last string from the picker's timeChange callback until timechanged writes it into
     * the field. It is shared by both time fields and starts as null.
     */
    String dummytime, fromTimeString;

    /**
     * Builds a new DialogTime at the given hour, minute and meridiem, with the keyboard hidden and
     * the name cursor off. The field only changes when timechanged fires, and it then shows
     * whatever dummytime last held. The dialog is only shown while the activity exists and is not
     * finishing.
     */
    private void openDialogDate(int hour, int minutes, final int Meridiem, final TextView time)
    {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        pickuppointname.setCursorVisible(false);
        da = new DialogTime(getActivity(), hour, minutes, Meridiem, 0);

        da.setTimePickerLisner(new DialogTime.TimeChangeLisner()
        {
            @Override
            public void timechanged(int Meridiemdialog, int hoursOfTheDay)
            {
                time.setText(dummytime);
            }

            @Override
            public void timeChange(String s1)
            {
                dummytime = s1;
            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
        {
            da.show();
        }
    }

    /**
     * The progress dialog is dismissed first for every reply. A "10" reply is taken as success
     * without reading the body. It sets the static flag on PickupPointsFragment, shows a toast and
     * pops the "Edit Pickup Point" transaction if the fragment is still attached.
     */
    @Override
    public void notifySuccess(String requestType, Object response)
    {
        MyProgressDialog.dismiss();
        if (requestType.equals("10"))
        {
            PickupPointsFragment.isPickuppointchanged = true;
            AppController.getInstance().setToast("Pickup Point updated");
            if (getActivity() != null)
            {
                ((MainActivity) getActivity()).safelyPopUpTransact("Edit Pickup Point");
            }
        }
        else if (requestType.equals("15"))
        {
            // A "15" reply is parsed as JSON. A true "status" is handled like a successful update;
            // a false one shows the server's "message". An unparsable body or a missing key ends
            // in the catch block with no toast, and the screen stays open.
            try
            {
                JSONObject jsonObjctsdt = new JSONObject(response.toString());
                if (jsonObjctsdt.getBoolean("status"))
                {
                    PickupPointsFragment.isPickuppointchanged = true;
                    AppController.getInstance().setToast("Pickup point Deleted");
                    if (getActivity() != null)
                    {
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Pickup Point");
                    }
                }
                else
                {
                    if (!jsonObjctsdt.getBoolean("status"))
                    {
                        AppController.getInstance().setToast(jsonObjctsdt.getString("message"));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection and network errors only show the snackbar. A ServerError body is decoded as UTF-8
     * JSON: status 498 asks the activity to log out, and any other status shows the body's
     * "message" as a toast. A body without "message" throws and is swallowed, so no toast appears.
     * Any other VolleyError type only closes the progress dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error)
    {
        MyProgressDialog.dismiss();
        String json = null;
        if (error instanceof NoConnectionError || error instanceof NetworkError)
        {
            if (getActivity() != null)
            {
                ((MainActivity) getActivity()).showSnack();
            }
        }
        else if (error instanceof ServerError)
        {
            NetworkResponse response = error.networkResponse;
            try
            {
                json = new String(response.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(json);
                String message = jsonObject.getString("message");
                if (errorCode == 498)
                {
                    if (getActivity() != null)
                    {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }
                else if (message != null)
                {
                    AppController.getInstance().setToast(message);
                }

            }
            catch (JSONException e)
            {
                //Handle a malformed json response
            }
            catch (UnsupportedEncodingException error1)
            {

            }
        }
    }

    /**
     * Asks for confirmation in a centred, transparent dialog before deleting. OK sends a DELETE
     * with only the point id in the path and the "15" tag, or shows the snackbar when offline.
     * Both OK and cancel dismiss the dialog, and any exception while sending is caught so the
     * dismiss still runs.
     */
    private void deletedata()
    {
        if (getActivity() != null)
        {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txview;
            Button buttonok, buttoncancel;
            txview = dialog.findViewById(R.id.txview);

            buttonok = dialog.findViewById(R.id.buttonok);
            buttoncancel = dialog.findViewById(R.id.buttonexit);
            buttonok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    try
                    {
                        if (((MainActivity) getActivity()).haveNetworkConnection())
                        {
                            MyProgressDialog.show(getActivity(), R.string.delprogram);
                            new VolleyService(EditPickupFragment.this).tokenBase(Request.Method.DELETE, "https://api.pickup.example/Prod/api/delete_Entire_pickupPoint/" + pickupDataModel.get_id(), null, "15", userdata.getToken());
                        }
                        else
                        {
                            ((MainActivity) getActivity()).showSnack();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                }
            });
            buttoncancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing())
            {
                dialog.show();
            }
        }

    }

    /**
     * Logs a screen-view analytics event each time the fragment resumes, only while attached to an
     * activity.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null)
        {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Edit Pickup point");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EditPickupFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onPause()
    {

        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        // Closes the progress dialog, the time picker and the delete dialog so none of them stays
        // on screen after the view is gone.
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (this.da != null && da.isShowing())
        {
            da.dismiss();
        }
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
