/*
 * Shows a set of picked photo paths as a swipeable full-size pager above a horizontal thumbnail
 * strip, and lets the user add more photos, crop, delete or tag them. onCreate flattens the
 * "selMap" argument, a map from a grouping key to path lists, into images, and onViewCreated binds
 * both adapters to that list and makes the pager and strip follow each other. Toolbar views owned
 * by MainActivity get the gallery, crop and delete handlers, and the tag button opens
 * PhotoTagFragment. sendIntent trims the map to match images before opening the picker with
 * request code 1, and onActivityResult rebuilds images from the returned map. setImageData takes a
 * crop result and swaps the current photo for the cropped file.
 */
package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ImageShowAdapter;
import com.lorrelix.kriyoschool.adapters.TouchImageAdapter;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.models.CustomGallery;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedPhotosDisplayFragment extends Fragment {
    /**
     * Ordered photo file paths shown by both the pager and the strip; filled in onCreate, rebuilt
     * in onActivityResult, and edited in place by delete and crop.
     */
    ArrayList<String> images;
    private RecyclerView recyclerView;
    private ViewPager extendedViewPager;
    private static final String TAG = "ImageExtractFragment";
    private int status;
    /**
     * Last crop result read by setImageData.
     */
    private CropImage.ActivityResult result;
    private ImageShowAdapter imageShowAdapter;
    private LinearLayoutManager linearLayoutManager;
    private MaterialButton tagChildBtn;
    String Url;
    /**
     * Grouping key to picked paths; sent to the picker so it can restore the selection, and kept
     * in step with images by sendIntent and resetInMap.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap;
    private ArrayList<CustomGallery> alreaySelList = new ArrayList<>();

    @Override

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host is cast to MainActivity throughout, so this fragment only works inside it; the
        // screen is locked to portrait, the drawer locked and only the toolbar icon row left
        // visible.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.findViewById(R.id.lock).setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.findViewById(R.id.filter).setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.VISIBLE);
        extendedViewPager = view.findViewById(R.id.pager);
        recyclerView = view.findViewById(R.id.date_list);
        tagChildBtn = view.findViewById(R.id.tag_btn);

        // onCreate always assigns images, so this block runs even when the list is empty.
        if (images != null) {
            TouchImageAdapter touchImageAdapter = new TouchImageAdapter(images, getActivity(), new TouchImageAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View item) {

                }
            });
            extendedViewPager.setAdapter(touchImageAdapter);
            extendedViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the strip in step with swiping: swiping to page 3 highlights thumbnail
                    // 3 and scrolls the strip so it is visible.
                    imageShowAdapter.itemSelected(position);
                    imageShowAdapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(position);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            imageShowAdapter = new ImageShowAdapter(getActivity(), images, new ImageShowAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    // Tapping a thumbnail moves the pager, which then fires onPageSelected to
                    // highlight that thumbnail.
                    extendedViewPager.setCurrentItem(position, true);
                }
            });
            recyclerView.setAdapter(imageShowAdapter);
        }
        extendedViewPager.setCurrentItem(0, true);
        ((MainActivity) getActivity()).gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // API 33 and up asks for READ_MEDIA_IMAGES, API 23 to 32 asks for
                // READ_EXTERNAL_STORAGE, and older versions open the picker directly because
                // permissions there are granted at install. Request code 101 is checked in
                // onGranted; a denial does nothing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(SelectedPhotosDisplayFragment.this.getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                                101, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requestCode) {
                                        if (requestCode == 101) {
                                            sendIntent();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });

                    } else {

                        ((MainActivity) getActivity()).requestPermissions(SelectedPhotosDisplayFragment.this.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                101, new PermissionListener() {
                                    @Override
                                    public void onGranted(int requestCode) {
                                        if (requestCode == 101) {
                                            sendIntent();
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedPermissions) {
                                    }
                                });
                    }
                }else{
                    sendIntent();
                }
            }
        });
        ((MainActivity) getActivity()).crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop works only with photos present; the current path is passed as a file Uri
                // with shape 1, and the cropped result returns through setImageData.
                if (extendedViewPager.getCurrentItem() != -1 && images.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", Uri.fromFile(new File(images.get(extendedViewPager.getCurrentItem()))));
                    bundle.putInt("shape", 1);
                    CropImageFragment fragment = new CropImageFragment();
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });
        tagChildBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.size() != 0) {
                    PhotoTagFragment photoTagFragment = new PhotoTagFragment();
                    Bundle bundle = new Bundle();
                    // The whole current list is handed over, including any cropped paths.
                    bundle.putStringArrayList("selImagesList", images);
                    photoTagFragment.setArguments(bundle);
                    if (getActivity() != null) {
                        ((MainActivity) SelectedPhotosDisplayFragment.this.getActivity()).replaceFragment(photoTagFragment);
                    }
                }
            }
        });
        ((MainActivity) getActivity()).delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: images [x, y, z] with page 2 showing removes z, rebuilds the pager and
                // moves to page 1.
                int currentPos = extendedViewPager.getCurrentItem();
                if (currentPos > -1 && images != null && images.size() > 0) {
                    images.remove(currentPos);
                    TouchImageAdapter touchImageAdapter = new TouchImageAdapter(images, getActivity(), new TouchImageAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(View item) {

                        }
                    });
                    // A fresh adapter makes the pager rebuild its pages from the shortened list
                    // instead of keeping old ones.
                    extendedViewPager.setAdapter(touchImageAdapter);
                    imageShowAdapter.notifyDataSetChanged();
                    // Deleting the last photo leaves the screen through the activity's back
                    // handling.
                    if (images.size() == 0) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }else{
                        extendedViewPager.setCurrentItem(currentPos - 1, true);
                    }
                }
            }
        });

    }

    private void sendIntent() {
        // The limit check uses the current count: 19 photos opens the picker, 20 shows the toast.
        if (images.size() < 20) {
            if (images.size() != 0) {
                // Drop deselected paths from the map and remove folders left empty
                ArrayList<String> itemsToBeRemoved = new ArrayList<>();
                // Example: map {A: [a1, a2], B: [b1]} with images [a1] ends as {A: [a1]}. Each
                // value is copied first so removing from the live list does not disturb the loop,
                // and empty keys are removed only after the loop because removing from the map
                // during entrySet iteration throws ConcurrentModificationException. A key listed
                // twice is harmless here.
                for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                    ArrayList<String> selArray = new ArrayList<>();
                    selArray.addAll(entry.getValue());
                    for (int i = 0; i < selArray.size(); i++) {
                        if (!images.contains(selArray.get(i))) {
                            entry.getValue().remove(selArray.get(i));
                            if (entry.getValue().size() == 0) {
                                itemsToBeRemoved.add(entry.getKey());
                            }
                        }
                    }
                }
                if (itemsToBeRemoved.size() > 0) {
                    for (String selKey : itemsToBeRemoved) {
                        selGalleryMap.remove(selKey);
                    }
                }
            } else {
                // With no photos left, the map is cleared so the picker opens with nothing
                // preselected.
                if (!selGalleryMap.isEmpty()) {
                    selGalleryMap.clear();
                }
            }
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
            // HashMap is Serializable, so it travels as a serializable extra; maxLimit matches the
            // 20 checked above.
            intent.putExtra("selMap", selGalleryMap);
            intent.putExtra("maxLimit", 20);
            startActivityForResult(intent, 1);
        } else {

            AppController.getInstance().setToast("Maximum limit is 20 photos");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment receive options menu callbacks such as onPrepareOptionsMenu.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        images = new ArrayList<>();
        selGalleryMap = new HashMap<>();
        // Arguments must carry a map under "selMap"; images is built from its lists in the map's
        // iteration order.
        selGalleryMap.putAll((HashMap<String, ArrayList<String>>) bundle.getSerializable("selMap"));
        if (!selGalleryMap.isEmpty()) {
            for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                images.addAll(entry.getValue());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // Request code 1 matches sendIntent. Both collections are cleared and refilled
                // from the returned map, so the picker's answer replaces the previous selection
                // entirely, and the order follows HashMap iteration rather than pick order.
                images.clear();
                selGalleryMap.clear();
                selGalleryMap.putAll((HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap"));
                if (!selGalleryMap.isEmpty()) {
                    for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
                        images.addAll(entry.getValue());
                    }
                }
                TouchImageAdapter touchImageAdapter = new TouchImageAdapter(images, getActivity(), new TouchImageAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View item) {

                    }
                });

                extendedViewPager.setAdapter(touchImageAdapter);
                // The strip is notified so its thumbnails are redrawn for the rebuilt list.
                imageShowAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setImageData(@NonNull Intent data, int resultCode) {
        // The crop result Uri is turned into a file path, recorded under "KriyoImages" and written
        // over the current page's path. The original path stays in its own map entry until the
        // next sendIntent removes it, since it is no longer in images.
        result = CropImage.getActivityResult(data);
        int currentPos = extendedViewPager.getCurrentItem();
        if (extendedViewPager.getCurrentItem() != -1) {
            String Path = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(result.getUri()));
            resetInMap(Path);
            images.set(currentPos, Path);
            TouchImageAdapter touchImageAdapter = new TouchImageAdapter(images, getActivity(), new TouchImageAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View item) {

                }
            });
            extendedViewPager.setAdapter(touchImageAdapter);
            imageShowAdapter.notifyDataSetChanged();
            // Returns to the cropped photo's page after the adapter swap.
            extendedViewPager.setCurrentItem(currentPos, true);
        }
    }

    /**
     * Both branches that create a list do the same thing, so the outcome is always "KriyoImages"
     * holding the path: an empty map becomes {KriyoImages: [p]}, and an existing key with [p1]
     * becomes [p1, p].
     */
    private void resetInMap(String path) {
        if (selGalleryMap.isEmpty()) {
            ArrayList<String> list = new ArrayList<>();
            list.add(path);
            selGalleryMap.put("KriyoImages", list);
        } else {
            if (selGalleryMap.containsKey("KriyoImages")) {
                selGalleryMap.get("KriyoImages").add(path);
            } else {
                ArrayList<String> list = new ArrayList<>();
                list.add(path);
                selGalleryMap.put("KriyoImages", list);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.selected_photos_display_frag_lay, container, false);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {

        super.onResume();
        // Each time the screen becomes visible it hides the title again and logs a screen_view
        // event with this screen's name and class.
        if (getActivity() != null) {

            ((MainActivity) getActivity()).center_title1.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Select Photos Display");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "SelectedPhotosDisplayFragment");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Shows the title again when leaving, undoing the hiding done in onViewCreated and
        // onResume.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).center_title1.setVisibility(View.VISIBLE);
        }
    }
}
