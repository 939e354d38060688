package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ActivitiesTagsSelection;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backendstub.Store;

/** Daily reports (jobs E1-E7, E13): the tag lists the report screens pick from. */
public class DailyReportsTest extends AppTestBase {
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";

    // ---- tag lists: adding a tag needs TagSettings ----

    @Test
    public void addingATagNeedsTagSettings() {
        MainActivity main = signIn();
        ActivitiesTagsSelection tags = openTags(main);
        assertEquals(View.GONE, tags.getView().findViewById(R.id.addFab).getVisibility());
        main.finish();

        // the school's package and the admin both get the feature (a test-only change in the store)
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", strings("TagSettings"));
        store().update("schools", SCHOOL, school);
        JsonObject staff = store().staffByMobile(ADMIN_CC, ADMIN_MOBILE);
        Store.memberships(staff).get(0).add("permissions", strings("TagSettings"));

        main = signIn();
        tags = openTags(main);
        assertEquals(View.VISIBLE, tags.getView().findViewById(R.id.addFab).getVisibility());
        tags.getView().findViewById(R.id.addFab).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.message_txt)).setText("Poha");
        add.findViewById(R.id.add).performClick();
        idleUntil(() -> "Successfully added".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray stored = store().find("tags", "5f1a2b3c4d5e6f7a8b9c1a01").getAsJsonArray("tags");
        assertEquals("Poha", stored.get(0).getAsString());
        assertEquals(7, stored.size());
    }

    // ---- helpers ----

    private static ActivitiesTagsSelection openTags(MainActivity main) {
        ActivitiesTagsSelection tags = new ActivitiesTagsSelection();
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArrayList("itemsList", new ArrayList<>());
        b.putString("activity", "Food");
        tags.setArguments(b);
        open(main, tags);
        RecyclerView items = tags.getView().findViewById(R.id.meal_view);
        idleUntil(() -> items.getAdapter().getItemCount() == 6);
        return tags;
    }

    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }
}
