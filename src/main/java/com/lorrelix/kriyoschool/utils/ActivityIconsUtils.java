/*
 * Turns activity display names into a drawable icon, a permission-check code and the permission
 * strings that gate each activity. All three lookups switch on exact, case-sensitive names, so
 * callers pass the same label to each. Unknown names fall to defaults: a transparent flag icon,
 * code 0 and an empty permission array. The class holds no fields, so any instance gives the same
 * answers.
 */
package com.lorrelix.kriyoschool.utils;

import android.content.Context;

import com.lorrelix.kriyoschool.R;

public class ActivityIconsUtils {

    public ActivityIconsUtils() {
    }

    /**
     * Matching is exact, so "enquiries" in lowercase gets the default icon. A null name throws
     * NullPointerException, because a Java string switch calls hashCode on it.
     */
    public int getActIconResID(String actName) {
        switch (actName) {
            case "Children Profiles":
                return R.drawable.children_profiles;
            case "Room Ratio":
                return R.drawable.room_ratio_icon_new;
            case "Staff Profiles":
                return R.drawable.staff_profiles_new_home;
            case "Staff Communication":
                return R.drawable.ic_staff_communication;
            case "Assessments":
                return R.drawable.ic_assessments;
            case "Attendance":
                return R.drawable.vector_act_checkinout;
            case "Diary":
                return R.drawable.vector_act_diary;
            case "Fee Invoices":
                return R.drawable.ic_fav_invoices;
            case "SMS / Email":
                return R.drawable.sms_new;
            case "Calendar":
                return R.drawable.calendar_act_icon;
            // Both spellings share one icon, and getActPermissions pairs the same two spellings.
            case "Inquiries":
            case "Enquiries":
                return R.drawable.enquiries_logo;
            case "Videos":
                return R.drawable.demo_videos_new;
            case "Kriyo Rewards":
                return R.drawable.kriyo_reward_icon_new;
            case "What's New":
                return R.drawable.whats_new_icon;
            case "QR Check in":
                return R.drawable.ic_qr_code;
            case "Parent Notes":
                return R.drawable.parentnote_with_background;
            case "Refer Kriyo":
                return R.drawable.refer_earn_icon;

            case "School Profile":
                return R.drawable.school_profile_new_home;
            case "Kriyo Account":
                return R.drawable.package_details_icon;
            case "Refresh Account":
                return R.drawable.refresh_account_new_home;
            // "Help" and "FAQ's" both resolve to the same FAQ icon.
            case "Help":
            case "FAQ's":
                return R.drawable.faqs;
            case "Rate the app":
                return R.drawable.home_star;
            case "Change Password":
                return R.drawable.change_password;
            case "Logout":
                return R.drawable.logout;
            case "Food":
                return R.drawable.vector_act_food;
            case "Sleep":
                return R.drawable.vector_act_sleep;
            case "Play & Learn":
                return R.drawable.vector_act_play;
            case "Potty":
                return R.drawable.vector_drawable_pottyicon1;
            case "CCTV View":
                return R.drawable.ic_fav_cctv;
            case "Health":
                return R.drawable.vector_act_health;
            case "History":
                return R.drawable.history_act_icon;
            case "Admin Tools":
                return R.drawable.admin_tools;
            case "Observations":
                return R.drawable.vector_act_observation;
            case "Star":
                return R.drawable.vector_act_star;
            case "Send Feedback":
                return R.drawable.feedback_new;
            case "Notice Board":
                return R.drawable.noticeboard_act_icon;
            case "Inventory Management":
                return R.drawable.ic_inventory_mng;
            case "Kriyo Support":
                return R.drawable.chat_bubbles;
            case "Share Media":
                return R.drawable.ic_share_media;
            case "Outbox":
                return R.drawable.ic_outbox;
            case "Another School":
                return R.drawable.another_school;
            case "Programs":
                return R.drawable.programs_new_home;
            case "Chrysalis":
                return R.drawable.ic_chrysalis_logo;
            case "Route Tracker":
                return R.drawable.ic_fav_route_tracker;
            case "Expenses":
                return R.drawable.ic_fav_expenses;

            // Any unmatched label gets a transparent icon instead of an error. This includes
            // "Reports", which has permissions below but no icon case.
            default:
                return R.drawable.flag_transparent;
        }
    }

    /**
     * Returns one of three integer codes. The four names grouped first give 1, Chrysalis gives -1,
     * and every other name, unknown ones included, gives 0. A null name throws
     * NullPointerException.
     */
    public int getActPerCheckType(String actName){
        switch (actName){
            case "Notice Board":
            case "Parent Notes":
            case "Calendar":
            case "School Profile":
                return 1;
            case "Chrysalis":
                return -1;//Always Active Activity Type.
            default:
                return 0;
        }
    }


    /**
     * Resolves permission names from string resources through the given Context, so the text
     * follows that context's resources. Each call builds a new array. Most names yield one entry,
     * a few yield two, and some yield none.
     */
    public String[] getActPermissions(String activityName, Context context) {
        switch (activityName) {
            case "Children Profiles":
                return new String[]{context.getString(R.string.ChildrenProfiles)};
            case "Room Ratio":
                // Room Ratio has no permission string of its own and reuses the Children Profiles
                // one.
                return new String[]{context.getString(R.string.ChildrenProfiles)};
            case "Staff Profiles":
                return new String[]{context.getString(R.string.StaffProfiles)};
            case "Staff Communication":
                // An empty array lists no permission names. It is the same result an unknown name
                // gets from the default branch.
                return new String[]{};
            case "Assessments":
                return new String[]{context.getString(R.string.assessments_per)};
            case "Attendance":
                // Two entries, child and staff attendance. The caller decides whether one or both
                // must be held.
                return new String[]{context.getString(R.string.Attendance), context.getString(R.string.StaffAttendance)};
            case "Fee Invoices":
                return new String[]{context.getString(R.string.BillingReceipts)};
            case "SMS / Email":
                return new String[]{context.getString(R.string.sms)};
            case "Inquiries":
            case "Enquiries":
                return new String[]{context.getString(R.string.EnquiresNew), context.getString(R.string.EnquiresSummary)};
            // Reports appears only here, with no icon case, so its icon comes from the default
            // branch.
            case "Reports":
                return new String[]{context.getString(R.string.ChildDailyReport)};
            case "Parent Notes":
                return new String[]{context.getString(R.string.ParentNotes)};
            case "Kriyo Account":
                return new String[]{context.getString(R.string.PackageDetails)};
            case "Food":
                return new String[]{context.getString(R.string.Food)};
            case "Sleep":
                return new String[]{context.getString(R.string.Sleep)};
            case "Play & Learn":
                return new String[]{context.getString(R.string.Play)};
            case "Star":
                return new String[]{context.getString(R.string.Star)};
            case "Potty":
                return new String[]{context.getString(R.string.Potty)};
            case "Diary":
                return new String[]{context.getString(R.string.Diary)};
            case "Observations":
                return new String[]{context.getString(R.string.Observations)};
            case "CCTV View":
                return new String[]{context.getString(R.string.cctv_view)};
            case "Expenses":
                // Expenses lists both management and addition permissions as separate entries.
                return new String[]{context.getString(R.string.ExpenseManagement), context.getString(R.string.ExpenseAddition)};
            case "Notice Board":
                return new String[]{context.getString(R.string.NoticeBoard)};
            case "Calendar":
                return new String[]{context.getString(R.string.Calendar)};
            case "Health":
                return new String[]{context.getString(R.string.Health)};
            case "School Profile":
                return new String[]{context.getString(R.string.SchoolProfile)};
            case "Route Tracker":
                return new String[]{context.getString(R.string.TransportTracking)};
            case "Inventory Management":
                // Inventory Management returns an empty array just like Staff Communication,
                // although it has an icon case.
                return new String[]{};
            case "Chrysalis":
                return new String[]{context.getString(R.string.chrysalis_check)};
            case "Programs":
                return new String[]{context.getString(R.string.Programs)};
            default:
                // Unknown names, and names that have icons but no permission case here such as
                // "Videos" or "Logout", get an empty array.
                return new String[]{};

        }
    }

}
