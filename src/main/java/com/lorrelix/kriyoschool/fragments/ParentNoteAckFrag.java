/*
 * Shows one parent note thread to staff and lets them reply with up to five photos, two PDFs and
 * two audio clips, mark the thread resolved, or delete their own last reply. onCreate copies the
 * passed notes into a sorted list and builds the S3 transfer client, and onViewCreated binds
 * adapters over that list and over the pending attachment lists. A send runs sendImagedataToS3,
 * which uploads each attachment and counts down isPostData in the transfer callbacks; at zero,
 * postNote rebuilds the whole note array plus a new Staff entry and PUTs it. Server replies come
 * back through notifySuccess or notifyError, keyed by the request tag, and a successful delete
 * also removes the deleted reply's S3 objects.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewParentNoteDetailsAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.interfaces.AttachmentsDeleteListener;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectAttachmentsType;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.PreviousNoteModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.FileUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectAttachmentsClass;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.AudioRecordFloatingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_CANCELED;

public class ParentNoteAckFrag extends Fragment implements IResult, SelectAttachmentsType {
	/**
	 * Shared by the resolve confirmation (setAlert) and the delete confirmation (showDeleteAlert);
	 * each call replaces it, and onDestroyView dismisses it if it is still showing.
	 */
	private Dialog dialog;
	private TextView txNoteType, txLeaveDates, txResolvedLabel;
	private RecyclerView noteDetailsView;
	private ImageView attachIcon, chatIcon, lockIcon;
	private EditText details;
	private RecyclerView attachPhotosView, attachOthersView;
	private NewParentNoteDetailsAdapter noteDetailsAdapter;
	/**
	 * Pending PDF and audio attachments, each with type "pdf" or "audio" and a URI string as its
	 * path; getPdfsCount and getAudiosCount count within this list to enforce the limit of two of
	 * each.
	 */
	private ArrayList<AttachModel> otherAttachList = new ArrayList<>();
	/**
	 * Pending image attachments; pickFromCamera and pickFromGallery refuse to launch once it holds
	 * five entries.
	 */
	private ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
	private NewSelectPhotosDisplayAdapter attachAdapter;
	private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
	private ProgressDialog downloadProgress;
	/**
	 * Filled by the transfer callbacks with the resource URLs of uploads that completed; postNote
	 * writes these as the new reply's attachment array, and sendImagedataToS3 clears it at the
	 * start of every send.
	 */
	private ArrayList<AttachModel> s3UriList = new ArrayList<>();
	private AmazonS3Client s3;
	private TransferUtility transferUtility;
	/**
	 * The three upload bucket strings also act as tags: transferObserverListener compares its
	 * check argument against them to decide whether a finished upload is an image, PDF or audio.
	 */
	private String bNameImages, bNameAudios, bNamePdfs, image;
	/**
	 * Scratch field that many methods and callbacks overwrite; it holds no lasting state between
	 * calls.
	 */
	private AttachModel attachModel;
	private AWSUtility awsUtility = new AWSUtility();
	private String imageKey;
	/**
	 * Divisor for upload progress: the attachment count at send time, lowered when an image cannot
	 * be compressed.
	 */
	private int finalImages;
	private Userdata userdata;
	Shared sp;
	private Userdata.Details currentSchool;
	private PreviousNoteModel preNoteModel;
	/**
	 * Compressed image copies made for upload; they are deleted once every transfer has settled,
	 * just before postNote runs.
	 */
	private ArrayList<File> compressfilesList = new ArrayList<>();
	private CustomPopupWindow customPopupWindow;
	private TextWithSingleButtonPopup textWithSingleButtonPopup;
	/**
	 * S3 object URIs taken from the reply being deleted; deleteDataFromS3 consumes and clears them
	 * after the server confirms the delete.
	 */
	public ArrayList<Uri> deleteFilesList = new ArrayList<>();
	private Button deleteMyLastReply;
	/**
	 * Non-null only while a recording is live; Stop and onPause release it and reset it to null.
	 */
	private MediaRecorder mRecorder;
	private AudioRecordFloatingView audioRecordFloatingView;
	private NestedScrollView nestedScrollView;
	/**
	 * Below Android Q this is set before the camera is launched; on Q and above it is resolved
	 * from mCapturedImageURI when the result arrives.
	 */
	private String cameraOutputPath;
	private Uri mCapturedImageURI;
	Uri myUri;
	/**
	 * Maps an album key to the selected photo paths; it is sent to the multi-pick activity and
	 * replaced by what comes back, and camera shots are stored under the "KriyoUpload" key.
	 */
	private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
	/**
	 * One-second clock shown while recording; cancelled and nulled by Stop and onPause.
	 */
	private CountDownTimer timer;
	/**
	 * Sorted copy of the thread that drives the list adapter, the menu options, the resolved label
	 * and the delete check.
	 */
	private ArrayList<PreviousNoteModel.Note> notes = new ArrayList<>();
	public String programName;
	/**
	 * Posted as the note text when marking the thread resolved, and compared against the newest
	 * note to decide whether to show the resolved label.
	 */
	private String resolvedText = "This conversation is marked as resolved";
	/**
	 * Number of attachments still outstanding in the current send; each completion, error or skip
	 * lowers it by one, and postNote(0) runs when it reaches zero.
	 */
	private int isPostData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The S3 client is created first because both transferUtility and deleteDataFromS3 depend
		// on it.
		s3 = awsUtility.credentialsProvider(getActivity());
		transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();
		setHasOptionsMenu(true);
		sp = new Shared();
		userdata = sp.getuserData(getContext());
		currentSchool = sp.getCurrentSchool(getActivity());
		// The arguments must hold a "selNote" parcelable; there is no null check, so the fragment
		// must always be created with these arguments.
		Bundle bundle = getArguments();
		preNoteModel = bundle.getParcelable("selNote");
		programName = bundle.getString("programname");
		notes.clear();
		// A null or empty note list leaves notes empty, and every later use of notes checks its
		// size first.
		if (preNoteModel.getNote() != null) {
			if (preNoteModel.getNote().size() > 0) {
				notes.addAll(preNoteModel.getNote());
				if (notes.size() > 1) {
					// Sorting compares acknowledgedTime as strings, ignoring case, in ascending
					// order, so the last index is treated as the newest note; the order is
					// chronological only when the strings sort that way, for example equal-width
					// numeric timestamps.
					Collections.sort(notes, new CustomComparator2());
				}
			}
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The three_dots item uses a custom action view, so its click opens the popup built from
		// the options collected here instead of going through onOptionsItemSelected.
		MenuItem item = menu.findItem(R.id.three_dots);
		final ArrayList<String> menuOptions = new ArrayList<>();
		boolean permission = ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentNotes));
		// Users without the ParentNotes permission get the item hidden; the options list stays
		// empty and the listener set below is never reachable.
		if (permission) {
			boolean staffReply = true;
			// The label sits on the if block, so break leaves the whole block at the first Parent
			// note whose statuscode is false; a single such note is enough to offer "Mark as
			// resolved".
			loop:
			if (notes.size() > 0) {
				for (PreviousNoteModel.Note note : notes) {
					// an unresolved parent note allows marking the conversation as resolved
					if (note.getRole().equals("Parent") && !note.isStatuscode()) {
						staffReply = false;
						break loop;
					}
				}
			}
			if (!staffReply) {
				menuOptions.add("Mark as resolved");
			}
			// Deleting is offered to every permitted user; goToDelete decides afterwards whether
			// the last note actually belongs to them.
			menuOptions.add("Delete my last reply");
			item.setVisible(true);
		} else {
			item.setVisible(false);
		}
		// The listener is replaced on each prepare so that it captures the option list just built.
		item.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setlabelpopup(view, menuOptions);
			}
		});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.parent_note_ack_lay_new, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((MainActivity) getActivity()).lockDrawer();
		((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
		((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
		((MainActivity) getActivity()).lockDrawer();
		((MainActivity) getActivity()).center_title1.setText("Parent Notes Details");
		initView(view);
		// The lock icon signals missing permission; tapping send without permission opens the
		// permission popup instead of replying.
		if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentNotes))) {
			lockIcon.setVisibility(View.GONE);
		} else {
			lockIcon.setVisibility(View.VISIBLE);
		}
		// The resolved label needs at least two notes and a newest note whose text equals
		// resolvedText exactly, so a single-note thread never shows it.
		if (notes.size() > 1) {
			PreviousNoteModel.Note lastNote = notes.get(notes.size() - 1);
			if (lastNote.getNoteText().equals(resolvedText)) {
				txResolvedLabel.setVisibility(View.VISIBLE);
			} else {
				txResolvedLabel.setVisibility(View.GONE);
			}
		} else {
			txResolvedLabel.setVisibility(View.GONE);
		}


		if (preNoteModel.getType() != null) {
			txNoteType.setText(preNoteModel.getType());
		}
		// Leave dates come from the oldest note, and both ends must be present; if either from or
		// to is null, the text is cleared.
		if (notes.size() > 0) {
			if (notes.get(0).getFrom() != null && notes.get(0).getTo() != null) {
				txLeaveDates.setText(" - " + "From " + notes.get(0).getFrom() + " To " + notes.get(0).getTo());
			} else {
				txLeaveDates.setText("");
			}
		}
		// initView built the adapters over lists that were already filled in onCreate, so they are
		// refreshed once here.
		noteDetailsAdapter.notifyDataSetChanged();
		attachAdapter.notifyDataSetChanged();
		otherAttachDisplayAdapter.notifyDataSetChanged();
		scrollToBottom();
		// A reply needs non-blank text; attachments alone are not enough. The progress dialog
		// shown here is dismissed later by postNote's offline branch, notifySuccess or
		// notifyError.
		chatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					boolean permission = ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentNotes));
					if (permission) {
						if (details.getText().toString().trim().length() > 0) {
							AppController.getInstance().trackEvent("Send Reply To Parent Note");
							MyProgressDialog.show(getActivity(), R.string.wait_message);
							sendImagedataToS3();
						} else {
							AppController.getInstance().setToast("Enter your reply");
						}
					} else {
						((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentNotes));
					}
				}
			}
		});
		attachIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					// The attachment menu reports the user's choice back through the
					// SelectAttachmentsType methods of this fragment (pickFromCamera,
					// pickFromGallery, pickFromPdf, pickFromAudio, recordAudio).
					new SelectAttachmentsClass().setViewAt(getActivity(), view, 1, ParentNoteAckFrag.this);
				}
			}
		});
	}

	/**
	 * Posted so it runs after the next layout pass. getChildAt uses the index of the last note
	 * among the attached children; if that child is not laid out it returns null and no scroll
	 * happens. For example, with 3 notes it asks for child 2 and scrolls the outer
	 * NestedScrollView to the list's y plus that child's y.
	 */
	private void scrollToBottom() {
		noteDetailsView.post(() -> {
					if (noteDetailsView != null) {
						View lastChild = noteDetailsView.getChildAt(notes.size() - 1);
						if (lastChild != null) {
							float bottom = noteDetailsView.getY() + lastChild.getY();
							nestedScrollView.smoothScrollTo(0, (int) bottom);
						}
					}

				}
		);
	}


	/**
	 * Binds views and creates all three adapters over the fragment's lists, so those lists must
	 * keep their identity; the code only clears and refills them and never reassigns them.
	 */
	private void initView(View view) {
		txNoteType = view.findViewById(R.id.note_type);
		txLeaveDates = view.findViewById(R.id.leave_dates);
		txResolvedLabel = view.findViewById(R.id.resolved_label);
		noteDetailsView = view.findViewById(R.id.note_details_view);
		attachIcon = view.findViewById(R.id.attach_icon);
		chatIcon = view.findViewById(R.id.chat_icon);
		lockIcon = view.findViewById(R.id.lock_icon);
		details = view.findViewById(R.id.message_txt);
		attachPhotosView = view.findViewById(R.id.attach_list_photos);
		attachOthersView = view.findViewById(R.id.attach_list_others);
		audioRecordFloatingView = view.findViewById(R.id.audio_record_view);
		audioRecordFloatingView.setVisibility(View.GONE);
		nestedScrollView = view.findViewById(R.id.nested_scroll);

		noteDetailsView.setHasFixedSize(true);
		LinearLayoutManager noteLayoutManager = new LinearLayoutManager(getActivity());
		noteDetailsView.setLayoutManager(noteLayoutManager);
		noteDetailsAdapter = new NewParentNoteDetailsAdapter(getActivity(), notes, preNoteModel.getStudentName());
		noteDetailsView.setAdapter(noteDetailsAdapter);


		attachPhotosView.setHasFixedSize(true);
		// The grid's column count is computed by Utility.calculateNoOfColumns from the screen and
		// the two values passed.
		int spanCount = Utility.calculateNoOfColumns(getActivity(), 91, 52);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
		attachPhotosView.setLayoutManager(gridLayoutManager);
		// Removing a photo only updates the backing list and the adapter; the pruning in
		// pickFromGallery later drops the same path from selGalleryMap.
		attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, new AttachmentsDeleteListener() {
			@Override
			public void onDelete(AttachModel attachModel) {
				attachPhotosList.remove(attachModel);
				attachAdapter.notifyDataSetChanged();
			}
		});
		attachPhotosView.setAdapter(attachAdapter);

		attachOthersView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		attachOthersView.setLayoutManager(layoutManager);
		otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), otherAttachList,
				new AttachmentsDeleteListener() {
					@Override
					public void onDelete(AttachModel attachModel) {
						// Removal is by equals on the same model object the adapter was given, and
						// a null model is ignored.
						if (attachModel != null) {
							otherAttachList.remove(attachModel);
							otherAttachDisplayAdapter.notifyDataSetChanged();
						}
					}
				});
		attachOthersView.setAdapter(otherAttachDisplayAdapter);
	}

	@Override
	public void notifySuccess(String type, Object response) {
		// "111" is the tag for the reply PUT. When "deleteLR" succeeds, any S3 objects queued in
		// deleteFilesList are deleted before leaving the screen.
		if (type.equals("111")) {
			// The progress dialog is dismissed first, then the screen is popped through
			// MainActivity so the thread list is shown again.
			MyProgressDialog.dismiss();
			AppController.getInstance().setToast("Reply Sent");
			if (getActivity() != null) {
				((MainActivity) getActivity()).safelyPopUpTransact("Parent Note Ack");
			}
		} else if (type.equals("deleteLR")) {
			// deleteDataFromS3 runs synchronously here, so the toast and navigation wait until
			// every queued S3 delete call has returned.
			deleteDataFromS3();
			MyProgressDialog.dismiss();
			AppController.getInstance().setToast("The message is deleted");
			if (getActivity() != null) {
				((MainActivity) getActivity()).safelyPopUpTransact("Parent Note Ack");
			}
		}
	}

	@Override
	public void notifyError(String type, VolleyError error) {
		// Every error path dismisses the progress dialog. Error types other than network and
		// server errors, such as timeouts, do nothing more.
		MyProgressDialog.dismiss();

		if (error instanceof NetworkError) {
			if (getActivity() != null) {
				((MainActivity) getActivity()).showSnack();
			}
		} else if (error instanceof ServerError) {
			// The server body is parsed as JSON and must contain "message"; if it is not JSON or
			// has no message, the JSONException is swallowed and no toast appears.
			try {
				String responseBody = new String(error.networkResponse.data, "utf-8");
				int statusCode = error.networkResponse.statusCode;
				JSONObject data = new JSONObject(responseBody);
				String message = data.getString("message");
				// Status 498 starts MainActivity's logout flow instead of showing the message.
				if (statusCode == 498) {
					if (getActivity() != null) {
						((MainActivity) getActivity()).calAPILogout(this);
					}
				} else {
					if (message != null) {
						AppController.getInstance().setToast(message);
					}
				}
			} catch (JSONException ignored) {
			} catch (UnsupportedEncodingException error1) {
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Context context = getActivity();
		// A cancelled picker leaves the current attachments untouched.
		if (resultCode == RESULT_CANCELED)
			return;
		// Request codes match the launches below: 0 is the camera, 1 the gallery multi-pick, 2 the
		// PDF picker and 3 the audio picker.
		if (requestCode == 2) {
			Uri path = data.getData();
			if (path != null) {
				// Keeps the grant on the document URI, because the PDF is read only later, when
				// the reply is sent, through FileUtils.getTempFile.
				final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getActivity().getContentResolver().takePersistableUriPermission(path, takeFlags);
				attachModel = new AttachModel();
				attachModel.setType("pdf");
				attachModel.setPath(path.toString());
				otherAttachList.add(attachModel);
				otherAttachDisplayAdapter.notifyDataSetChanged();
			}
			// Visibility is recomputed from the list itself, so the list stays hidden when no PDF
			// has been added yet.
			if (otherAttachList.size() > 0) {
				attachOthersView.setVisibility(View.VISIBLE);
			} else {
				attachOthersView.setVisibility(View.GONE);
			}
		} else if (requestCode == 1) {
			//Gallery
			attachPhotosList.clear();
			// The gallery result replaces every photo, camera shots included; those survive only
			// because the camera branch stored them in selGalleryMap, which was sent to the picker
			// and comes back in "selMap".
			selGalleryMap.clear();
			// The result must carry a "selMap" extra; putAll would throw on a null map.
			HashMap<String, ArrayList<String>> temp_map = (HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap");
			selGalleryMap.putAll(temp_map);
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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// On Q and above the camera wrote into a MediaStore row, so its file path is
				// resolved from that URI here.
				cameraOutputPath = new FileUtils(getActivity()).getRealPathFromURI(String.valueOf(mCapturedImageURI));
			}
			if (cameraOutputPath != null) {
				scanFile(cameraOutputPath);
				// The shot is also recorded under the "KriyoUpload" key, so the next gallery pick
				// starts with it already selected and does not drop it.
				if (selGalleryMap.isEmpty()) {
					ArrayList<String> list = new ArrayList<>();
					list.add(cameraOutputPath);
					selGalleryMap.put("KriyoUpload", list);
				} else {
					if (selGalleryMap.containsKey("KriyoUpload")) {
						selGalleryMap.get("KriyoUpload").add(cameraOutputPath);
					} else {
						ArrayList<String> list = new ArrayList<>();
						list.add(cameraOutputPath);
						selGalleryMap.put("KriyoUpload", list);
					}
				}
				// The five-photo limit is checked before the camera is launched, not here.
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
		} else if (requestCode == 3) {
			Uri path = data.getData();
			if (path != null) {
				// The audio is copied to a temporary file only to measure its size; a null copy
				// discards the selection silently.
				File file = FileUtils.getTempFile(getContext(), path.toString());
				if (file == null) {
					return;
				}
				// The size is in whole megabytes with truncating integer division: 10,485,759
				// bytes gives 9 and is accepted, while 10,485,760 bytes gives 10 and is rejected.
				int file_size = Integer.parseInt(String.valueOf(file.length() / 1024 / 1024));
				if (file_size < 10) {
					attachModel = new AttachModel();
					attachModel.setType("audio");
					attachModel.setPath(path.toString());
					otherAttachList.add(attachModel);
					otherAttachDisplayAdapter.notifyDataSetChanged();
					if (otherAttachList.size() > 0) {
						attachOthersView.setVisibility(View.VISIBLE);
					} else {
						attachOthersView.setVisibility(View.GONE);
					}
				} else {
					AppController.getInstance().setToast("You can upload audios smaller than 10MB");
				}
			}
		}
	}

	/**
	 * An sts of 0 sends the typed text and any other value sends resolvedText. The whole thread is
	 * resent: every existing note is serialized and the new Staff entry is appended. Nothing is
	 * sent when the model has no notes.
	 */
	private void postNote(final int sts) {
		JSONObject elementObj = new JSONObject();
		JSONArray arr = new JSONArray();
		if (preNoteModel != null) {
			if (preNoteModel.getNote() != null) {
				if (preNoteModel.getNote().size() > 0) {
					try {
						for (PreviousNoteModel.Note note : preNoteModel.getNote()) {
							JSONObject obj = new JSONObject();
							obj.put("_id", note.get_id());
							obj.put("noteText", note.getNoteText());
							obj.put("id", note.getId());
							obj.put("role", note.getRole());
							obj.put("acknowledgedTime", note.getAcknowledgedTime());
							// Every Parent note is resent with statuscode true, so this reply
							// marks them all as handled; from and to are kept only when present.
							if (note.getRole().equals("Parent")) {
								obj.put("statuscode", true);
								if (note.getFrom() != null) {
									obj.put("from", note.getFrom());
								}
								if (note.getTo() != null) {
									obj.put("to", note.getTo());
								}
							}
							// Each note is expected to carry a non-null attachment list; an empty
							// list serializes as an empty array.
							List<PreviousNoteModel.Attachments> images = note.getAttachment();
							JSONArray imageArray = new JSONArray();
							for (PreviousNoteModel.Attachments previousNote : images) {
								JSONObject object = new JSONObject();
								object.put("type", previousNote.getType());
								object.put("path", previousNote.getPath());
								imageArray.put(object);
							}
							obj.put("attachment", imageArray);
							arr.put(obj);
						}
						JSONObject replyData = new JSONObject();
						// The reply's id is the current school's _id; goToDelete compares the
						// newest note's id with this value to decide whether the user may delete
						// it.
						replyData.put("id", currentSchool.get_id());
						if (sts == 0) {
							replyData.put("noteText", details.getText().toString());
						} else {
							replyData.put("noteText", resolvedText);
						}

						replyData.put("role", "Staff");
						// The timestamp is sent as epoch milliseconds.
						replyData.put("acknowledgedTime", new Date().getTime());
						JSONArray array = new JSONArray();
						// Only uploads that completed reach s3UriList, so files that were skipped
						// or failed are simply left out of the reply.
						for (AttachModel model : s3UriList) {
							JSONObject mis_object = new JSONObject();
							mis_object.put("type", model.getType());
							mis_object.put("path", model.getPath());
							array.put(mis_object);
						}
						replyData.put("attachment", array);
						arr.put(replyData);
						elementObj.put("note", arr);

						String reply_id = preNoteModel.get_id();
						String studentId = preNoteModel.getStudentid();
						// When offline, the dialog is dismissed and the snackbar shown; the typed
						// text and attachments stay on screen for another try.
						if (((MainActivity) getActivity()).haveNetworkConnection()) {
							String url = "https://notes-gateway.example/Prod/api/Parentnotes_Edit_Status" + "/" + studentId + "/" + reply_id;
							// The tag "111" routes the response to the reply branch of
							// notifySuccess.
							new VolleyService(this).tokenBase(Request.Method.PUT, url, elementObj, "111", userdata.getToken());
						} else {
							MyProgressDialog.dismiss();
							((MainActivity) getActivity()).showSnack();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs a screen_view event on every resume, not only on first display.
		if (getActivity() != null) {
			/* Create a Bundle object */
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Parent Note View");
			bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ParentNoteAckFrag");
			FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen ends any recording and its clock; nulling both fields lets Stop and
		// later sessions start from a clean state.
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			//releasing the mediarecorder object
			mRecorder = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public boolean checkData() {
		// True when there is any unsent text, PDF, audio or photo.
		return details.getText().toString().trim().length() != 0 || otherAttachList.size() > 0 || attachPhotosList.size() > 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses every dialog this fragment may have opened so none outlives its view.
		MyProgressDialog.dismiss();
		if (downloadProgress != null) {
			if (downloadProgress.isShowing()) {
				downloadProgress.dismiss();
			}
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		if (textWithSingleButtonPopup != null) {
			if (textWithSingleButtonPopup.isShowing()) {
				textWithSingleButtonPopup.dismiss();
			}
		}

	}

	@Override
	public void pickFromCamera() {
		// The limit counts photos already attached, camera and gallery alike.
		if (attachPhotosList.size() < 5) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentResolver resolver = getActivity().getContentResolver();
				ContentValues contentValues = new ContentValues();
				// The display name uses the current time in milliseconds, so each capture gets a
				// new MediaStore row.
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
				// The row is inserted before the camera is launched and its URI is passed as the
				// output; onActivityResult resolves the file path from mCapturedImageURI.
				Uri mImageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
				mCapturedImageURI = mImageUri;
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
				intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				try {
					startActivityForResult(intentCamera, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Below Q the file path is known up front and stored in cameraOutputPath; the
				// camera gets a FileProvider URI for it.
				File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File kriyo = new File(downloadDir.getAbsolutePath(), "Kriyo");
				kriyo.mkdirs();
				File kriyoImg = new File(kriyo.getAbsolutePath(), "KriyoImages");
				if (!kriyoImg.exists()) {
					kriyoImg.mkdirs();
				}
				File mImages = new File(kriyoImg, "K_Img_" + new Date().getTime() + ".jpg");
				cameraOutputPath = mImages.getAbsolutePath();
				mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider", mImages);
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
				intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				try {
					startActivityForResult(intentCamera, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			AppController.getInstance().setToast("Maximum limit is 5 photos");
		}
	}

	@Override
	public void pickFromGallery() {
		// Before launching the picker, selGalleryMap is pruned to match attachPhotosList. For
		// example, map {"A":[p1,p2]} with photos [p1] drops p2 and keeps album A; an album left
		// empty is collected and removed after the loop, so the map is not changed while its
		// entries are iterated.
		if (attachPhotosList.size() < 5) {
			//Gallery
			if (attachPhotosList.size() != 0) {
				ArrayList<String> temp_arr = new ArrayList<>();
				for (Map.Entry<String, ArrayList<String>> entry : selGalleryMap.entrySet()) {
					ArrayList<String> subList = new ArrayList<>();
					subList.addAll(entry.getValue());
					// The loop runs over a copy because paths are removed from the entry's own
					// list; continue loop skips to the next path once a match is found.
					loop:
					for (int i = 0; i < subList.size(); i++) {
						for (int j = 0; j < attachPhotosList.size(); j++) {
							if (subList.get(i).equals(attachPhotosList.get(j).getPath())) {
								continue loop;
							}
						}
						//Remove item which is not present
						entry.getValue().remove(subList.get(i));
						if (entry.getValue().size() == 0) {
							temp_arr.add(entry.getKey());
						}
					}
				}
				if (temp_arr.size() > 0) {
					for (String str : temp_arr) {
						selGalleryMap.remove(str);
					}
				}
			} else {
				// With no photos attached, the picker starts from an empty selection.
				if (!selGalleryMap.isEmpty()) {
					selGalleryMap.clear();
				}
			}

			// The multi-pick activity receives the current selection and the cap of five, and
			// returns its own "selMap" under request code 1.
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
		// ACTION_OPEN_DOCUMENT is used so that onActivityResult can take a persistable grant on
		// the chosen PDF.
		if (getPdfsCount() < 2) {
			Intent intent1 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent1.setType("application/pdf");
			intent1.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivityForResult(intent1, 2);
			} catch (ActivityNotFoundException e) {
				AppController.getInstance().setToast("No activity found to pick pdf");
			}
		} else {
			AppController.getInstance().setToast("Maximum limit is 2 PDFs");
		}
	}

	@Override
	public void pickVideoFromGallery() {

	}

	@Override
	public void pickFromAudio() {
		// Picked and recorded audio share the cap of two, because both are counted by type
		// "audio".
		if (getAudiosCount() < 2) {
			try {
				Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
				intent1.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				startActivityForResult(intent1, 3);
			} catch (ActivityNotFoundException e) {
				AppController.getInstance().setToast("No activity found");
			}
		} else {
			AppController.getInstance().setToast("Maximum limit is 2 Audios");
		}
	}

	@Override
	public void recordAudio() {
		// The output target is prepared before the recorder view is shown: a MediaStore row with a
		// write descriptor on Q and above, or a file under the public Downloads directory below Q.
		if (getAudiosCount() < 2) {
			Uri audioUri = null;
			ParcelFileDescriptor parcelFileDescriptor = null;
			File audioOutFile = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver resolver = getActivity().getContentResolver();
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Audio_" + new Date().getTime() + ".M4A");
				contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/M4A");
				contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoAudios");
				audioUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
				try {
					parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(audioUri, "w");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File kriyo = new File(downloadDir.getAbsolutePath(), "Kriyo");
				kriyo.mkdirs();
				File kriyoImg = new File(kriyo.getAbsolutePath(), "KriyoAudios");
				if (!kriyoImg.exists()) {
					kriyoImg.mkdirs();
				}

				audioOutFile = new File(kriyoImg.getAbsolutePath(), "K_Audio_" + new Date().getTime() + ".M4A");
				audioUri = Uri.fromFile(audioOutFile);
			}
			audioRecordFloatingView.setVisibility(View.VISIBLE);
			// These effectively final copies let the anonymous listener use the target chosen
			// above.
			ParcelFileDescriptor finalOutFileDisc = parcelFileDescriptor;
			File finalAudioOutFile = audioOutFile;
			Uri finalAudioUri = audioUri;
			audioRecordFloatingView.setListener(new AudioRecordListener() {
				@Override
				public void cancel() {
					// Cancelling only hides the view; no recorder has been created yet at this
					// point.
					audioRecordFloatingView.setVisibility(View.GONE);
				}

				@Override
				public void Start() {
					// A one-element array lets the anonymous timer increment the elapsed-seconds
					// count.
					final int[] count = {0};
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						mRecorder.setOutputFile(finalOutFileDisc.getFileDescriptor());
					} else {
						mRecorder.setOutputFile(finalAudioOutFile.getAbsolutePath());
					}
					// The recorder caps the file at 10 MiB, which matches the upload size limit
					// checked in Stop.
					mRecorder.setMaxFileSize(10 * 1024 * 1024);
					try {
						mRecorder.prepare();
						// Long.MAX_VALUE makes the countdown an open-ended one-second ticker. The
						// elapsed seconds are formatted as H:MM:SS, so 3725 seconds gives 62
						// minutes, that is 1 hour and 2 minutes, with 5 seconds left, shown as
						// 1:02:05.
						timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								count[0]++;
								new Integer(count[0]).toString();
								long totalSecs = count[0];
								int minutes = (int) ((totalSecs / 60) % 60);
								int hours = (int) ((totalSecs / 60) / 60);
								int seconds = (int) (totalSecs % 60);
								String time = String.format("%d:%02d:%02d", hours, minutes, seconds);
								audioRecordFloatingView.updateText(time);
							}

							@Override
							public void onFinish() {

							}
						};
						timer.start();
						mRecorder.start();
					} catch (Exception e) {
						e.printStackTrace();
						AppController.getInstance().setToast("Unable to start recording");
						// updateItems is called on the floating view when recording could not
						// start.
						audioRecordFloatingView.updateItems();
					}

				}

				@Override
				public void Stop() {
					if (timer != null) {
						timer.cancel();
					}
					// stop throws a RuntimeException when no valid audio was captured, for example
					// when stop comes right after start; in that case recorded stays false and
					// nothing is attached.
					boolean recorded = true;
					if (mRecorder != null) {
						try {
							mRecorder.stop();
						} catch (RuntimeException e) {
							e.printStackTrace();
							recorded = false;
						}
						mRecorder.release();
					}
					mRecorder = null;
					timer = null;
					int file_size = 0;
					audioRecordFloatingView.setVisibility(View.GONE);
					if (!recorded) return;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// The size check truncates to whole megabytes, the same way as for picked
						// audio in onActivityResult.
						file_size = Integer.parseInt(String.valueOf(finalOutFileDisc.getStatSize() / 1024 / 1024));
					} else {
						file_size = Integer.parseInt(String.valueOf(finalAudioOutFile.length() / 1024 / 1024));
					}
					// The stored path is the URI string, a content URI on Q and above or a file
					// URI below Q; sendImagedataToS3 resolves it back to a file path.
					String path = String.valueOf(finalAudioUri);
					if (file_size < 10) {
						AttachModel model = new AttachModel();
						model.setType("audio");
						model.setPath(path);
						otherAttachList.add(model);
						otherAttachDisplayAdapter.notifyDataSetChanged();
					} else {
						AppController.getInstance().setToast("You can upload audios smaller than 10MB");
					}
					if (otherAttachList.size() > 0) {
						attachOthersView.setVisibility(View.VISIBLE);
					} else {
						attachOthersView.setVisibility(View.GONE);
					}

				}
			});
		} else {
			AppController.getInstance().setToast("Maximum limit is 2 Audios");
		}
	}

	/**
	 * Asks for confirmation when no staff reply exists yet. The labels are swapped relative to the
	 * view ids: buttonOk reads CANCEL and only dismisses, while buttonExit reads YES and posts the
	 * resolved note.
	 */
	private void setAlert() {
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.alert_delete_program);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView textMsg = dialog.findViewById(R.id.txview);
		textMsg.setText("You have not yet replied to this note. Do you want to mark it as resolved?");
		Button buttonOk = dialog.findViewById(R.id.buttonok);
		Button buttonExit = dialog.findViewById(R.id.buttonexit);
		buttonOk.setText("CANCEL");
		buttonExit.setText("YES");
		buttonOk.setTextColor(getActivity().getResources().getColor(R.color.popup_button_unsel_color));
		buttonExit.setTextColor(getActivity().getResources().getColor(R.color.popup_button_sel_color));
		//YES BUTTON
		buttonExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
                AppController.getInstance().trackEvent("Making conversation as resolved");
				MyProgressDialog.show(getActivity(), R.string.wait_message);
				// postNote(1) sends resolvedText as the note; the progress dialog is closed by
				// notifySuccess or notifyError.
				postNote(1);
			}
		});
		//CANCEL BUTTON
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		if (getActivity() != null) {
			if (!getActivity().isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Each selection is dispatched by matching the option text, so these strings must stay
	 * identical to the ones added in onPrepareOptionsMenu.
	 */
	private void setlabelpopup(View view, final ArrayList<String> list) {
		customPopupWindow = new CustomPopupWindow(getActivity());
		customPopupWindow.initLayout(R.layout.select_items_popup_lay);
		RecyclerView select_items_view = customPopupWindow.getLayout().findViewById(R.id.select_items_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		select_items_view.setLayoutManager(layoutManager);
		select_items_view.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		SelectItemsDialogAdapter items_adapter = new SelectItemsDialogAdapter(getActivity(), list, "noteOptions");
		select_items_view.setAdapter(items_adapter);
		items_adapter.notifyDataSetChanged();
		select_items_view.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), select_items_view, new RecyclerTouchListener.ClickListener() {
			@Override
			public void onClick(View view, int position) {
				customPopupWindow.dismiss();
				String selItem = list.get(position);
				if (selItem.equals("Mark as resolved")) {
					goToMark();
				} else if (selItem.equals("Delete my last reply")) {
					goToDelete();
				}
			}

			@Override
			public void onLongClick(View view, int position) {

			}
		}));
		customPopupWindow.showPopupWindow(view);
	}

	/**
	 * If any Staff note exists, the resolved note is posted at once; otherwise, including for an
	 * empty thread, setAlert asks first.
	 */
	private void goToMark() {
		if (notes.size() > 0) {
			for (PreviousNoteModel.Note note : notes) {
				if (note.getRole().equals("Staff")) {
                    AppController.getInstance().trackEvent("Marking conversation as resolved");
					MyProgressDialog.show(getActivity(), R.string.wait_message);
					postNote(1);
					return;
				}
			}
			setAlert();
		} else {
			setAlert();
		}
	}

	/**
	 * Deleting needs at least two notes and a newest note whose id equals the current school's
	 * _id, the id that postNote writes on staff replies; otherwise an explanation popup is shown.
	 */
	private void goToDelete() {
		if (notes.size() > 1) {
			PreviousNoteModel.Note lastNote = notes.get(notes.size() - 1);
			if (currentSchool.get_id().equals(lastNote.getId())) {
				showDeleteAlert();
			} else {
				alertPopup();
			}
		} else {
			alertPopup();
		}
	}

	private void showDeleteAlert() {
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.alert_delete_program);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button buttonOk = dialog.findViewById(R.id.buttonok);
		Button buttonExit = dialog.findViewById(R.id.buttonexit);
		TextView textMsg = dialog.findViewById(R.id.txview);
		textMsg.setText("Are you sure, you want to delete the message?");
		// Here buttonOk reads Yes and confirms the delete, the reverse of the layout used in
		// setAlert.
		buttonOk.setText("Yes");
		buttonOk.setTextColor(getActivity().getResources().getColor(R.color.link_color));
		buttonExit.setText("No");
		buttonExit.setTextColor(getActivity().getResources().getColor(R.color.not_in));
		//OK BUTTON
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The S3 objects of the deleted reply are queued here. They are removed by
				// deleteDataFromS3 only on the "deleteLR" success path.
				PreviousNoteModel.Note previousNote = notes.get(notes.size() - 1);
				// The newest note is expected to carry a non-null attachment list.
				if (previousNote.getAttachment().size() > 0) {
					for (PreviousNoteModel.Attachments attachments : previousNote.getAttachment()) {
						deleteFilesList.add(Uri.parse(attachments.getPath()));
					}
				}
				// deleteReply identifies the same newest note by its _id.
				deleteReply();
				dialog.dismiss();
			}
		});
		//CANCEL BUTTON
		buttonExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		if (getActivity() != null) {
			if (!getActivity().isFinishing()) {
				dialog.show();
			}
		}
	}

	private void alertPopup() {
		if (getActivity() != null) {
			// An informational popup; its button callback is empty, and the popup cannot be
			// dismissed by touching outside or by back.
			textWithSingleButtonPopup = new TextWithSingleButtonPopup(getActivity(), "You can delete only your last message if that is the last one for this note.", new TextWithSingleButtonPopup.btnClickListener() {
				@Override
				public void onClickBtn() {

				}
			});
			textWithSingleButtonPopup.setCanceledOnTouchOutside(false);
			textWithSingleButtonPopup.setCancelable(false);
			if (getActivity() != null) {
				if (!getActivity().isFinishing()) {
					if (textWithSingleButtonPopup != null) {
						if (!textWithSingleButtonPopup.isShowing()) {
							textWithSingleButtonPopup.show();
						}
					}
				}
			}
		}
	}

	/**
	 * A horizontal progress bar from 0 to 100, opened when the first transfer starts; the null
	 * number format hides the count text and keeps only the bar.
	 */
	private void showDialog() {
		if (getActivity() != null) {
			downloadProgress = new ProgressDialog(getActivity());
			downloadProgress.setMessage("Uploading");
			downloadProgress.setIndeterminate(false);
			downloadProgress.setMax(100);
			downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadProgress.setProgressNumberFormat(null);
			downloadProgress.setCancelable(false);
			if (getActivity() != null) {
				if (!getActivity().isFinishing()) {
					downloadProgress.show();
				}
			}
		}
	}

	/**
	 * Does nothing before showDialog has created the bar.
	 */
	private void onProgressUpdate(int percentage) {
		if (downloadProgress != null) {
			downloadProgress.setProgress(percentage);
		}
	}

	public void sendImagedataToS3() {
		compressfilesList.clear();
		s3UriList.clear();
		// Both counters start at the total attachment count, and each attachment must lower
		// isPostData exactly once (completed, failed or skipped) for postNote(0) to run. For
		// example, 2 photos and 1 PDF give 3, and the third settled transfer posts the note.
		isPostData = attachPhotosList.size() + otherAttachList.size();
		finalImages = attachPhotosList.size() + otherAttachList.size();
		if (attachPhotosList.size() > 0 || otherAttachList.size() > 0) {
			// The first upload started opens the progress bar at 1%; later uploads only increase
			// the count.
			int transferCount = 0;
			if (attachPhotosList.size() > 0) {
				bNameImages = "lssplprod/" + currentSchool.getSchoolid() + "/Notes/Images";
				for (int i = 0; i < attachPhotosList.size(); i++) {
					attachModel = attachPhotosList.get(i);
					FileUtils utils = new FileUtils(getActivity());
					if (attachModel.getPath() != null) {
						// Each image is compressed to at most 1200 by 1200 before upload; a null
						// result means the image is skipped.
						String result = utils.compressImage(attachModel.getPath(), 1200, 1200);
						if (result != null) {
							Calendar cl = Calendar.getInstance();
							long date = cl.getTimeInMillis();
							Uri fileUri = Uri.parse(attachModel.getPath());
							String fileName = fileUri.getLastPathSegment();
							// The object key is "and_", then the current milliseconds, then the
							// URL-encoded last path segment of the original path.
							imageKey = "and_" + new Date().getTime() + URLEncoder.encode(fileName);
							File compressfile = new File(result);
							TransferObserver transferObserver2 = transferUtility.upload(bNameImages, imageKey, compressfile);
							if (transferCount == 0) {
								transferCount++;
								showDialog();
								onProgressUpdate(1);
							}
							// The compressed copy is remembered so it can be deleted once every
							// transfer has settled.
							compressfilesList.add(compressfile);
							transferCount++;
							transferObserverListener(transferObserver2, bNameImages, imageKey, transferCount);
						} else {
							// A skipped image lowers both counters; if it was the last outstanding
							// item, the send finishes here and posts whatever s3UriList holds.
							int postDataCount = 0;
							finalImages = finalImages - 1;
							postDataCount = isPostData -= 1;
							if (postDataCount == 0) {
								if (getActivity() != null) {
									if (downloadProgress != null) {
										if (downloadProgress.isShowing()) {
											downloadProgress.dismiss();
										}
									}
									for (int filesCount = 0; filesCount < compressfilesList.size(); filesCount++) {
										compressfilesList.get(filesCount).delete();
									}
									AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
									postNote(0);
								}
							}
						}
					}
				}
			}
			if (otherAttachList.size() > 0) {
				// Other attachments are split by type so that PDFs and audio go to their own
				// bucket strings.
				ArrayList<AttachModel> pdfList = new ArrayList<>();
				ArrayList<AttachModel> audioList = new ArrayList<>();
				for (AttachModel model : otherAttachList) {
					if (model.getType().equals("pdf")) {
						pdfList.add(model);
					} else if (model.getType().equals("audio")) {
						audioList.add(model);
					}
				}
				if (pdfList.size() > 0) {
					bNamePdfs = "lssplprod/" + currentSchool.getSchoolid() + "/Notes/Pdfs";
					for (int i = 0; i < pdfList.size(); i++) {
						attachModel = pdfList.get(i);
						// The PDF is copied from its content URI to a temporary file for upload; a
						// null copy is treated as settled.
						File PDFfile = FileUtils.getTempFile(getContext(), attachModel.getPath());
						if (PDFfile == null) {
							isPostData -= 1;
							if (isPostData == 0) {
								finalImages = finalImages - 1;
								if (getActivity() != null) {
									if (downloadProgress != null) {
										if (downloadProgress.isShowing()) {
											downloadProgress.dismiss();
										}
									}
									for (int j = 0; j < compressfilesList.size(); j++) {
										compressfilesList.get(j).delete();
									}
									AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
									postNote(0);
								}
							}
						} else {
							// PDF and audio keys put the literal "CHECK" between the timestamp and
							// the file name.
							imageKey = "and_" + new Date().getTime() + "CHECK" + PDFfile.getName();
							TransferObserver transferObserver = transferUtility.upload(bNamePdfs, imageKey, PDFfile);
							if (transferCount == 0) {
								transferCount++;
								showDialog();
								onProgressUpdate(1);
							}
							transferCount++;
							transferObserverListener(transferObserver, bNamePdfs, imageKey, transferCount);
						}
					}
				}
				if (audioList.size() > 0) {
					bNameAudios = "lssplprod/" + currentSchool.getSchoolid() + "/Notes/Audios";
					for (int i = 0; i < audioList.size(); i++) {
						attachModel = audioList.get(i);
						FileUtils utils = new FileUtils(getActivity());
						// The stored audio URI is resolved to a filesystem path; a null path is
						// treated as settled.
						String filepath = utils.getAudioRealPathFromURI(attachModel.getPath());
						if (filepath == null) {
							isPostData -= 1;
							if (isPostData == 0) {
								finalImages = finalImages - 1;
								if (getActivity() != null) {
									if (downloadProgress != null) {
										if (downloadProgress.isShowing()) {
											downloadProgress.dismiss();
										}
									}
									for (int j = 0; j < compressfilesList.size(); j++) {
										compressfilesList.get(j).delete();
									}
									AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
									postNote(0);
								}
							}
						} else {
							File audiofile = new File(filepath);
							Uri fileUri = Uri.parse(filepath);
							String fileName = fileUri.getLastPathSegment();
							// Commas are removed from the audio file name before it goes into the
							// key.
							fileName = fileName.replace(",", "");
							imageKey = "and_" + new Date().getTime() + "CHECK" + fileName;
							TransferObserver transferObserver3 = transferUtility.upload(bNameAudios, imageKey, audiofile);
							if (transferCount == 0) {
								transferCount++;
								showDialog();
								onProgressUpdate(1);
							}
							transferCount++;
							transferObserverListener(transferObserver3, bNameAudios, imageKey, transferCount);
						}
					}
				}
			}
		} else {
			postNote(0);
		}
	}

	/**
	 * check is the bucket string that picks the attachment type, and s3fileUrl holds the object
	 * key; getResourceUrl combines the two into the URL saved for the reply.
	 */
	public void transferObserverListener(TransferObserver transferObserver, final String check, final String s3fileUrl, final int finalTransferCount) {
		transferObserver.setTransferListener(new TransferListener() {

			@Override
			public void onStateChanged(int id, TransferState state) {
				// Only the COMPLETED state is acted on; other states are ignored in this method.
				if ("COMPLETED".equals(state.name())) {
					if (check.equals(bNameImages)) {
						image = s3.getResourceUrl(bNameImages, s3fileUrl);
						if (image != null) {
							myUri = Uri.parse(image);
							attachModel = new AttachModel();
							attachModel.setPath(image);
							attachModel.setType("image");
							s3UriList.add(attachModel);
							// Each finished file is worth 100 divided by finalImages, using
							// integer division; with 3 files that is 33 per file, so two
							// completions show 66.
							onProgressUpdate((100 / finalImages) * s3UriList.size());
							isPostData -= 1;
							// The last settled transfer dismisses the bar, deletes the compressed
							// copies, shows the uploaded count and posts the reply.
							if (isPostData == 0) {
								if (getActivity() != null) {
									if (downloadProgress != null) {
										if (downloadProgress.isShowing()) {
											downloadProgress.dismiss();
										}
									}
									for (int i = 0; i < compressfilesList.size(); i++) {
										compressfilesList.get(i).delete();
									}
									AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
									postNote(0);
								}
							}
						}
					} else if (check.equals(bNamePdfs)) {
						image = s3.getResourceUrl(bNamePdfs, s3fileUrl);
						if (image != null) {
							myUri = Uri.parse(image);
							attachModel = new AttachModel();
							attachModel.setPath(image);
							attachModel.setType("pdf");
							s3UriList.add(attachModel);
							onProgressUpdate((100 / finalImages) * s3UriList.size());
							isPostData -= 1;
							if (isPostData == 0) {
								if (getActivity() != null) {
									if (downloadProgress != null) {
										if (downloadProgress.isShowing()) {
											downloadProgress.dismiss();
										}
									}
									for (int i = 0; i < compressfilesList.size(); i++) {
										compressfilesList.get(i).delete();
									}
									AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
									postNote(0);
								}
							}
						}
					} else if (check.equals(bNameAudios)) {
						image = s3.getResourceUrl(bNameAudios, s3fileUrl);
						if (image != null) {
							myUri = Uri.parse(image);
							attachModel = new AttachModel();
							attachModel.setPath(image);
							attachModel.setType("audio");
							s3UriList.add(attachModel);
							onProgressUpdate((100 / finalImages) * s3UriList.size());
							isPostData -= 1;
							if (isPostData == 0) {
								// The audio branch cleans up even when the fragment is detached,
								// but it shows the toast and posts only while the activity exists.
								if (downloadProgress != null) {
									if (downloadProgress.isShowing()) {
										downloadProgress.dismiss();
									}
								}
								for (int i = 0; i < compressfilesList.size(); i++) {
									compressfilesList.get(i).delete();
								}
								if (getActivity() != null) {
									AppController.getInstance().setToast(s3UriList.size() + " files uploaded");
									postNote(0);
								}
							}
						}
					}
				}
			}

			@Override
			public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
				// A zero total is skipped so that the division below never divides by zero.
				if (bytesTotal == 0) {

				} else {
					// The current file's progress fills the span not yet covered by finished
					// files. For example, with 3 files and 1 done, v is 33, and a half-sent file
					// adds 33, so the bar shows 66.
					int v = (100 / finalImages) * s3UriList.size();
					int percentage = (int) ((float) bytesCurrent / bytesTotal * (100 - v));
					if (percentage != 100) {  //if file percentage is 100, don't show
						onProgressUpdate(v + percentage);
					}
				}
			}

			@Override
			public void onError(int id, Exception ex) {
				// A failed transfer counts as settled; that file is left out of the reply, and the
				// note is still posted once all transfers settle.
				isPostData -= 1;
				if (isPostData == 0) {
					if (getActivity() != null) {
						if (downloadProgress != null) {
							if (downloadProgress.isShowing()) {
								downloadProgress.dismiss();
							}
						}
						for (int i = 0; i < compressfilesList.size(); i++) {
							compressfilesList.get(i).delete();
						}
						AppController.getInstance().setToast(s3UriList.size() + " file(s) uploaded");
						postNote(0);
					}
				}

			}

		});
	}

	/**
	 * The body names the school, the thread's _id and the newest note's _id; the "deleteLR" tag
	 * sends success to notifySuccess, which then runs deleteDataFromS3.
	 */
	private void deleteReply() {
		if (getActivity() != null) {
			JSONObject elementObj = new JSONObject();
			try {
				elementObj.put("schoolid", currentSchool.getSchoolid());
				elementObj.put("_id", preNoteModel.get_id());
				PreviousNoteModel.Note previousNote = notes.get(notes.size() - 1);
				elementObj.put("noteid", previousNote.get_id());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (((MainActivity) getActivity()).haveNetworkConnection()) {
				// The progress dialog is shown only when online; offline, only the snackbar
				// appears and the queued S3 deletes stay in deleteFilesList.
				MyProgressDialog.show(getActivity(), R.string.wait_message);
				String url = "https://notes-gateway.example/Prod/api/deleteReply";
				new VolleyService(this).tokenBase(Request.Method.PUT, url, elementObj, "deleteLR", userdata.getToken());
			} else {
				((MainActivity) getActivity()).showSnack();
			}
		}
	}

	private void deleteDataFromS3() {
		if (deleteFilesList != null) {
			if (deleteFilesList.size() > 0) {
				for (int i = 0; i < deleteFilesList.size(); i++) {
					if (deleteFilesList.get(i).getPath() != null && !deleteFilesList.get(i).getPath().isEmpty()) {
						// The URI path, such as "/a/b/c.jpg", loses its leading slash and is split
						// at the last slash: "a/b" is used as the bucket and "c.jpg" as the key,
						// the same way uploads used bucket strings that carry folder prefixes.
						String str = deleteFilesList.get(i).getPath().substring(1, deleteFilesList.get(i).getPath().length());
						String bucket_name = str.substring(0, str.lastIndexOf('/'));
						String key_name = str.substring(str.lastIndexOf('/') + 1);
						// A permit-all thread policy is installed so the blocking deleteObject
						// call can run on the calling thread; it stays in effect after the loop.
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);
						try {
							s3.deleteObject(bucket_name, key_name);
						} catch (AmazonServiceException ase) {
							// A failed delete is only printed and the loop moves on; the list is
							// cleared whatever the outcome.
							System.err.println(ase.getErrorMessage());
						} catch (AmazonClientException ase) {
							System.err.println(ase.getMessage());
						}
					}
				}
				deleteFilesList.clear();
			}
		}
	}

	/**
	 * Registers the camera file with the media scanner so that it shows up in the gallery picker;
	 * the completion callback is empty.
	 */
	private void scanFile(String path) {
		MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {

			@Override
			public void onScanCompleted(String path, Uri uri) {
			}
		});
	}

	/**
	 * Counts attachments of type "pdf" in otherAttachList; pickFromPdf stops at two.
	 */
	private int getPdfsCount() {
		int count = 0;
		for (AttachModel model : otherAttachList) {
			if (model.getType().equals("pdf")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts attachments of type "audio" in otherAttachList; both picking and recording stop at
	 * two.
	 */
	private int getAudiosCount() {
		int count = 0;
		for (AttachModel model : otherAttachList) {
			if (model.getType().equals("audio")) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Orders notes by acknowledgedTime as case-insensitive strings in ascending order; every note
	 * must have a non-null acknowledgedTime, or the comparison throws.
	 */
	public class CustomComparator2 implements Comparator<PreviousNoteModel.Note> {

		@Override
		public int compare(PreviousNoteModel.Note o1, PreviousNoteModel.Note o2) {
			return o1.getAcknowledgedTime().compareToIgnoreCase(o2.getAcknowledgedTime());
		}
	}
}
