/*
 * Shows a dialog for adding or editing one parent of a child. It fills its fields from a
 * ChiledModel.Parents, writes every edit straight back into that same model as the user types, and
 * hands the model to ChildParentChangeListener once the save checks pass. onCreate styles the
 * window, calls init to bind views and attach watchers and click handlers, then copies the model's
 * values into the views. The relation is chosen from a separate list dialog. A blank email does
 * not block saving: an EmailAlertPopUp lets the user either return to the email field or save
 * anyway through goToAdd.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AddChildParentDialog extends Dialog {
    private Activity context;
    private ChiledModel.Parents pm;
    private ChildParentChangeListener listener;
    private ArrayList<String> relationOptions;
    private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    private Drawable addDrawableArrow;
    //EmailAlertPopUp
    private EmailAlertPopUp emailAlertPopUp;
    //UI
    private Dialog relationDialog;
    private ImageView imgDelete, imgParentPic;
    private LinearLayout picSelLay;
    private MaterialButton btnRelation;
    private EditText etFirstName, etLastName, etMobile, etEmail;
    private Button btnSave;
    private CountryCodePicker ccp;

    /**
     * This constructor leaves context, pm and listener unset. init reads context, and the watchers
     * and save handler read pm, so the dialog needs the three-argument constructor before it is
     * shown.
     */
    public AddChildParentDialog(Context context) {
        super(context);
    }

    /**
     * Keeps the caller's own model object, so the setters called while typing change the caller's
     * instance even if save is never pressed.
     */
    public AddChildParentDialog(Activity context, ChiledModel.Parents pm, ChildParentChangeListener listener) {
        super(context);
        this.context = context;
        this.pm = pm;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_child_parent_dialog_lay);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams param = window.getAttributes();
        window.getAttributes().windowAnimations = R.style.DialogTheme;
        param.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount only takes effect when FLAG_DIM_BEHIND is set, which the next line does.
        windowParams.dimAmount = 0.7f;
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        // init must run before the copy below, because it binds the views that the copy writes
        // into. Its watchers are already attached, so each setText here also writes the value back
        // into pm, and whitespace-only stored text becomes null.
        init();
        // With no model, the views keep their layout defaults.
        if (pm != null) {
            // The locally picked picture takes precedence over the stored profile picture, and the
            // placeholder is used when neither is set.
            if (pm.getNativePic() != null) {
                AppController.getInstance().setImageCircle(pm.getNativePic(), R.drawable.parent, imgParentPic, 70, 70);
            } else if (pm.getProfilepic() != null) {
                AppController.getInstance().setImageCircle(pm.getProfilepic(), R.drawable.parent, imgParentPic, 70, 70);
            } else {
                imgParentPic.setImageResource(R.drawable.parent);
            }
            if (pm.getFirstname() != null) {
                etFirstName.setText(pm.getFirstname());
            }
            if (pm.getLastname() != null) {
                etLastName.setText(pm.getLastname());
            }
            // When the model has no country yet, it is filled from the picker's current selection.
            // This ensures the save check, which calls getCountry_name_code().equals, finds a
            // value.
            if (pm.getCountry_name_code() != null) {
                ccp.setCountryForNameCode(pm.getCountry_name_code());
            } else {
                pm.setCountry(ccp.getSelectedCountryName());
                pm.setCountry_name_code(ccp.getSelectedCountryNameCode());
                pm.setCountryCode(ccp.getSelectedCountryCodeWithPlus());
            }
            if (pm.getMobile() != null) {
                etMobile.setText(pm.getMobile());
            }
            if (pm.getEmail() != null) {
                etEmail.setText(pm.getEmail());
            }
            // A missing relation shows a grey "Select" prompt; a chosen one shows the relation in
            // black.
            if (pm.getRelation() == null) {
                btnRelation.setTextColor(context.getResources().getColor(R.color.txt_color_grey_2));
                btnRelation.setText("Select");
            } else {
                btnRelation.setTextColor(context.getResources().getColor(R.color.black));
                btnRelation.setText(pm.getRelation());
            }
        }
    }


    private void init() {
        imgDelete = findViewById(R.id.img_delete);
        imgParentPic = findViewById(R.id.imgPic);
        picSelLay = findViewById(R.id.pic_sel_lay);
        btnRelation = findViewById(R.id.relation_btn);
        etFirstName = findViewById(R.id.first_name_et);
        etLastName = findViewById(R.id.last_name_et);
        etMobile = findViewById(R.id.phone_number_et);
        etEmail = findViewById(R.id.email_et);
        ccp = findViewById(R.id.ccp);
        btnSave = findViewById(R.id.buttonok);
        // Positions in this list are used directly as indexes in openRelationPopup, so 0 is
        // Father, 1 is Mother and 2 is Guardian.
        relationOptions = new ArrayList<>();
        relationOptions.add("Father");
        relationOptions.add("Mother");
        relationOptions.add("Guardian");
        addDrawableArrow = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_icoon_polygon, null);
        addDrawableArrow = addDrawableArrow.mutate();
        ccp.registerCarrierNumberEditText(etMobile);
        etFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only input is stored as null so the save checks treat it as
                // missing. Other text is stored untrimmed, so " Ann " is kept as " Ann ". The
                // three watchers below follow the same rule.
                if (s.toString().trim().length() > 0) {
                    pm.setFirstname(String.valueOf(s));
                } else {
                    pm.setFirstname(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    pm.setLastname(String.valueOf(s));
                } else {
                    pm.setLastname(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    pm.setMobile(String.valueOf(s));
                } else {
                    pm.setMobile(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    pm.setEmail(String.valueOf(s));
                } else {
                    pm.setEmail(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keeps the model's three country fields in step with the picker, and limits the mobile
        // field to match the save check.
        ccp.setOnCountryChangeListener(
                new CountryCodePicker.OnCountryChangeListener() {
                    @Override
                    public void onCountrySelected() {
                        pm.setCountry(ccp.getSelectedCountryName());
                        pm.setCountry_name_code(ccp.getSelectedCountryNameCode());
                        pm.setCountryCode(ccp.getSelectedCountryCodeWithPlus());
                        // IN and US numbers are capped at 10 characters and every other country at
                        // 12. The cast requires the hosting activity to be a MainActivity.
                        if (ccp.getSelectedCountryNameCode().equals("IN")) {
                            ((MainActivity) context).setEditTextMaxLength(etMobile, 10);
                        } else if (ccp.getSelectedCountryNameCode().equals("US")) {
                            ((MainActivity) context).setEditTextMaxLength(etMobile, 10);
                        } else {
                            ((MainActivity) context).setEditTextMaxLength(etMobile, 12);
                        }
                    }
                });
        btnRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRelationPopup();
            }
        });
        // Tapping the picture area hands the current model to the host; updatePic is where a model
        // with a new picture comes back.
        picSelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OnCamViewClicked(pm);
            }
        });
        // Closing does not call the listener, but edits already written into pm stay in the
        // caller's object.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure: relation, first name,
                // mobile, IN/US number format, then email. The last name is never required.
                if (pm.getRelation() == null || pm.getRelation().isEmpty()) {
                    AppController.getInstance().setToast("Select Relation");
                } else if (pm.getFirstname() == null || pm.getFirstname().isEmpty()) {
                    AppController.getInstance().setToast("Enter First Name");
                } else if (pm.getMobile() == null || pm.getMobile().isEmpty()) {
                    AppController.getInstance().setToast("Enter Mobile Number");
                } else if ((pm.getCountry_name_code().equals("IN") || pm.getCountry_name_code().equals("US"))
                        && (pm.getMobile().trim().length() != 10 || pm.getMobile().trim().startsWith("0"))
                ) {
                    AppController.getInstance().setToast("Enter a valid Mobile Number");
                } else if (pm.getEmail() == null || pm.getEmail().isEmpty()) {
                    // A missing email asks the user what to do instead of refusing the save.
                    setEmailAlertDialog();
                } else {
                    if (checkEmail(pm.getEmail())) {
                        // The dialog is dismissed before the listener runs, so the host receives
                        // the model after the dialog has closed.
                        dismiss();
                        listener.OnChildParentChange(pm);
                    } else {
                        AppController.getInstance().setToast("Enter a valid E-mail Address ");
                    }
                }
            }
        });
    }

    /**
     * Does nothing when context is null. Touches outside the popup are ignored, so the user must
     * pick one of its two options.
     */
    private void setEmailAlertDialog() {
        if (context != null) {
            emailAlertPopUp = new EmailAlertPopUp(context, false, 0,
                    new EmailAlertPopUp.OnOptionsClick() {
                        @Override
                        public void addEmailClick() {
                            if (emailAlertPopUp != null) {
                                emailAlertPopUp.dismissDilog();
                            }
                            etEmail.requestFocus();
                            etEmail.setCursorVisible(true);
                            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        }

                        @Override
                        public void proceedClick() {
                            if (emailAlertPopUp != null) {
                                emailAlertPopUp.dismissDilog();
                            }
                            goToAdd();
                        }
                    }
            );
            emailAlertPopUp.setCanceledOnTouchOutside(false);
            if (context != null && !context.isFinishing()) {
                if (emailAlertPopUp != null) {
                    emailAlertPopUp.show();
                }
            }
        }
    }

    /**
     * Shares the save path with a valid email: close first, then report the model.
     */
    private void goToAdd() {
        dismiss();
        listener.OnChildParentChange(pm);
    }

    /**
     * Builds a new list dialog on every call, titled "Select Relation" and listing
     * relationOptions.
     */
    private void openRelationPopup() {
        if (context != null) {
            relationDialog = new Dialog(context);
            relationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            relationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            relationDialog.setCanceledOnTouchOutside(true);
            relationDialog.setContentView(R.layout.dialog);
            RecyclerView myList = (RecyclerView) relationDialog.findViewById(R.id.dialoglist);
            TextView sel = (TextView) relationDialog.findViewById(R.id.select);
            sel.setText("Select Relation");
            myList.setLayoutManager(new LinearLayoutManager(context));
            myList.addItemDecoration(new DividerItemDecoration(context,
                    DividerItemDecoration.VERTICAL));
            SelectItemsDialogAdapter adapter = new SelectItemsDialogAdapter(
                    context, relationOptions, "relationOptions");
            myList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            myList.addOnItemTouchListener(
                    new RecyclerTouchListener(context, myList, new RecyclerTouchListener.ClickListener() {
                        @Override
                        public void onClick(View view, final int position) {
                            relationDialog.dismiss();
                            String relResult = relationOptions.get(position);
                            pm.setRelation(relResult);
                            btnRelation.setTextColor(context.getResources().getColor(R.color.black));
                            btnRelation.setText(pm.getRelation());
                        }

                        @Override
                        public void onLongClick(View view, int position) {

                        }
                    }));
            if (!context.isFinishing() && context != null) {
                relationDialog.show();
            }
        }
    }

    /**
     * matches() needs the whole string to fit the pattern, so trailing text after a valid address
     * fails.
     */
    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Replaces the field pm, which the watchers and handlers read, so later edits go into the new
     * model. Only its native picture is checked here; without one, the placeholder is shown.
     */
    public void updatePic(ChiledModel.Parents parentModel) {
        dismiss();
        pm = parentModel;
        if (pm.getNativePic() != null) {
            AppController.getInstance().setImageCircle(pm.getNativePic(), R.drawable.parent, imgParentPic, 70, 70);
        } else {
            imgParentPic.setImageResource(R.drawable.parent);
        }
    }

    /**
     * OnChildParentChange fires after a successful save, with or without an email.
     * OnCamViewClicked fires when the picture area is tapped.
     */
    public interface ChildParentChangeListener {
        void OnChildParentChange(ChiledModel.Parents parentModel);

        void OnCamViewClicked(ChiledModel.Parents parentModel);
    }
}
