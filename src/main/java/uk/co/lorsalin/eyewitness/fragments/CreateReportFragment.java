/*
 * Builds a station or train report from a form and posts it through
 * PostReportWithOfflineCheckTask. initResources wires the views, and setReportType switches the
 * shared report between station and train. The search button opens a station dialog or a journey
 * screen, which hand the choice back through onStationChosen or onJourneyChosen. validateInput
 * re-runs after each form change to enable or disable submit, and sendReport copies the form into
 * the report before posting. Picked or captured images go through onActivityResult, are copied
 * into a local folder and cropped, and each result is appended to both the images list and
 * report.getFiles() so the two stay index-aligned.
 */
package uk.co.lorsalin.eyewitness.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import dk.nodes.base.NBaseAdapter;
import dk.nodes.controllers.analytics.NGoogleAnalytics;
import dk.nodes.controllers.font.NFontContainer;
import dk.nodes.tasks.NAsyncV2;
import dk.nodes.utils.NLog;
import dk.nodes.utils.NToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;
import uk.co.lorsalin.eyewitness.adapters.ImageGridAdapter;
import uk.co.lorsalin.eyewitness.base.BaseFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericConfirmDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.GenericInProgressDialogFragment;
import uk.co.lorsalin.eyewitness.dialogs.SearchStationsDialogFragment;
import uk.co.lorsalin.eyewitness.fragments.feed.FeedFragment;
import uk.co.lorsalin.eyewitness.util.api.ErrorHandler;
import uk.co.lorsalin.eyewitness.util.api.tasks.PostReportWithOfflineCheckTask;
import uk.co.lorsalin.eyewitness.util.controllers.CustomViewUtils;
import uk.co.lorsalin.eyewitness.util.image.ImageController;
import uk.co.lorsalin.eyewitness.util.model.Categories;
import uk.co.lorsalin.eyewitness.util.model.Constants;
import uk.co.lorsalin.eyewitness.util.model.Journey;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.model.Report.ReportType;
import uk.co.lorsalin.eyewitness.util.model.Station;
import uk.co.lorsalin.eyewitness.util.views.ExpandableHeightGridView;

/**
 * Implements both chooser listener interfaces so the station dialog and the journey fragment can
 * call straight back into this fragment with the user's pick.
 */
public class CreateReportFragment extends BaseFragment implements
        SearchStationsDialogFragment.OnStationChosenListener,
        FindJourneyFragment.OnJourneyChosenListener {

    public static final String TAG = CreateReportFragment.class.getSimpleName();

    private TextView chooseTypeTv;
    private TextView stationTv;
    private TextView trainTv;

    private ImageView bgIcon1;
    private ImageView bgIcon2;

    private FrameLayout stationBgFl;
    private FrameLayout trainBgFl;

    private Button searchStationTv;
    private Spinner typeSpinner;
    private Spinner categorySpinner;
    private EditText carriageEt;
    private EditText descriptionEt;
    private TextView fillOutTv;
    private TextView addImagesTv;
    private ExpandableHeightGridView imageGrid;
    private Button submitBtn;

    private ImageGridAdapter imageGridAdapter;

    /**
     * Bitmaps shown in the grid, kept parallel to report.getFiles(): position i in both refers to
     * the same picture. Adding (crop result) and removing (delete dialog) touch both lists at the
     * same index, so changing one without the other breaks deletes.
     */
    private final ArrayList<Bitmap> images = new ArrayList<>();

    /**
     * One report object is mutated for the life of the fragment. setReportType overwrites the
     * type, the chooser callbacks overwrite the type id, and sendReport overwrites the report
     * type, category, description and coach number before posting.
     */
    private Report report = new Report(-1, Report.Type.STATION, ReportType.GOOD_DEED, Report.ReportStatus.SCHEDULED,
            "C73015", 1, "test", 0, 0, false, new Date(), null, "test", null, App.data.getUser());

    /**
     * Output target for a camera capture, recreated on every addNewImage call. onActivityResult
     * falls back to it when the result intent is null.
     */
    private Uri imgUri;
    /**
     * Initialize your views here
     *
     * @param v
     */
    @Override
    public void initResources(View v) {
        // Finding all the views

        chooseTypeTv = (TextView) v.findViewById(R.id.report_choose_tv);
        stationTv = (TextView) v.findViewById(R.id.report_toggle_station_tv);
        trainTv = (TextView) v.findViewById(R.id.report_toggle_train_tv);

        stationBgFl = (FrameLayout) v.findViewById(R.id.report_toggle_station_fl);
        trainBgFl = (FrameLayout) v.findViewById(R.id.report_toggle_train_fl);

        bgIcon1 = (ImageView) v.findViewById(R.id.report_bgicon1_iv);

        fillOutTv = (TextView) v.findViewById(R.id.report_fillout_tv);
        searchStationTv = (Button) v.findViewById(R.id.report_station_tv);
        typeSpinner = (Spinner) v.findViewById(R.id.report_type_sp);
        categorySpinner = (Spinner) v.findViewById(R.id.report_category_sp);
        carriageEt = (EditText) v.findViewById(R.id.report_carriage_et);
        descriptionEt = (EditText) v.findViewById(R.id.report_message_et);

        bgIcon2 = (ImageView) v.findViewById(R.id.report_bgicon2_iv);

        addImagesTv = (TextView) v.findViewById(R.id.report_addimg_tv);
        imageGrid = (ExpandableHeightGridView) v.findViewById(R.id.report_images_ehgv);

        submitBtn = (Button) v.findViewById(R.id.report_submit_btn);

        // Apply fonts
        NFontContainer.setFont(App.regular, new TextView[]{
                chooseTypeTv,
                fillOutTv,
                searchStationTv,
                carriageEt,
                descriptionEt,
                addImagesTv
        });

        NFontContainer.setFont(App.bold, new TextView[]{
                stationTv,
                trainTv,
                submitBtn
        });

        // The toolbar is looked up in parentView, not in this fragment's own view v.
        Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setTitle(App.data.getTranslation().createReportTitle);

        // Get and set font of the title in the toolbar
        TextView toolbarTitleTv = (TextView) toolbar.getChildAt(0);
        // The title view is assumed to be the toolbar's first child. getChildAt returns null when
        // the toolbar has no children, so the font step is skipped.
        if (toolbarTitleTv != null) {
            NFontContainer.setFont(App.regular, new TextView[]{toolbarTitleTv});
        }

        // Setting up the view

        searchStationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which chooser opens depends on the current tab. A station search is a child
                // dialog, while a train search pushes a full FindJourneyFragment through the
                // activity. Both report back to this fragment as listener.
                if (report.getType() == Report.Type.STATION) {
                    SearchStationsDialogFragment mSearchStationsDialogFragment = new SearchStationsDialogFragment();
                    mSearchStationsDialogFragment.setOnStationChosenListener(
                            CreateReportFragment.this);
                    mSearchStationsDialogFragment.show(getChildFragmentManager(),
                            SearchStationsDialogFragment.class.getName());
                } else if (report.getType() == Report.Type.TRAIN) {
                    FindJourneyFragment findJourneyFragment = new FindJourneyFragment();
                    findJourneyFragment.setOnJourneyChosenListener(
                            CreateReportFragment.this);
                    getMainFragmentActivity().
                            addFragment(findJourneyFragment, null, FindJourneyFragment
                                    .class.getName());
                }
            }
        });

        // setReportType disables the frame of the active tab, so only the inactive tab reacts to
        // clicks.
        stationBgFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReportType(Report.Type.STATION);
            }
        });

        trainBgFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReportType(Report.Type.TRAIN);
            }
        });

        // Only afterTextChanged does work, re-validating on every edit so submit tracks whether
        // the description is blank.
        descriptionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateInput();
            }
        });

        // Position 0 is a placeholder header entry. validateInput requires a position above 0, so
        // the form stays invalid until a real type is picked.
        ArrayList<ReportType> types = new ArrayList<>();
        types.add(ReportType.FAKE_SPINNER_HEADER);
        types.add(ReportType.GOOD_DEED);
        types.add(ReportType.PROBLEM);

        ListSpinnerAdapter typeAdapter = new ListSpinnerAdapter(getActivity(), types);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validateInput();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                validateInput();
            }
        });

        // This adapter also puts a header entry at position 0 (key 0), and validation rejects that
        // position in the same way.
        CategorySpinnerAdapter categoryAdapter = new CategorySpinnerAdapter(getActivity());
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                validateInput();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                validateInput();
            }
        });

        // Delete any files left attached to the report
        while (!report.getFiles().isEmpty()) {
            File f = report.getFiles().removeFirst();
            f.delete();
        }

        // The adapter receives the same images list this fragment mutates, so notifyDataSetChanged
        // is enough to refresh the grid after a change.
        imageGridAdapter = new ImageGridAdapter(images, getActivity(), imageGrid);

        imageGrid.setAdapter(imageGridAdapter);
        imageGrid.setExpanded(true);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is the "add image" tile. Tapping it starts the picker, and tapping a
                // real image asks whether to delete it.
                if (imageGridAdapter.getItem(position) == null) {
                    addNewImage();
                } else {

                    // create new dialog
                    final int index = position;
                    GenericConfirmDialogFragment delDialog = new GenericConfirmDialogFragment();
                    Bundle b = new Bundle();
                    b.putInt(GenericConfirmDialogFragment.ICON, R.drawable.icon_trashcan_red);
                    b.putString(GenericConfirmDialogFragment.TITLE, App.getInstance().getTranslation().createReportRemoveImageDialogTitle);
                    b.putString(GenericConfirmDialogFragment.MESSAGE, null);
                    b.putString(GenericConfirmDialogFragment.BUTTON_CANCEL, App.getInstance().getTranslation().utilCancel);
                    b.putString(GenericConfirmDialogFragment.BUTTON_OK, App.getInstance().getTranslation().utilOk);
                    delDialog.setArguments(b);
                    delDialog.setCancelOkListener(new GenericConfirmDialogFragment.CancelOkListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onOk() {
                            // The bitmap and its file are removed at the same index, and the file
                            // is also deleted from disk.
                            images.remove(index);
                            report.getFiles().remove(index).delete();
                            // Remove file and make grid smaller
                            imageGridAdapter.notifyDataSetChanged();
                            // The column count is one more than the image count, capped at 3. For
                            // example, 0 images gives 1 column (just the add tile), 1 gives 2, and
                            // 4 gives 3.
                            imageGrid.setNumColumns(Math.min(3, images.size() + 1));
                        }
                    });
                    delDialog.show(getActivity().getSupportFragmentManager(), GenericConfirmDialogFragment.class.getName());
                }
            }
        });
        /*
         * Specific number of columns (including the 'add image' tile), up
         * to 3.
         */
        imageGrid.setNumColumns(Math.min(3, images.size() + 1));

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

        // Setting up the strings
        chooseTypeTv.setText(App.getInstance().getTranslation().createReportChooseTypeTitle);
        stationTv.setText(App.getInstance().getTranslation().createReportTypeStationTab);
        trainTv.setText(App.getInstance().getTranslation().createReportTypeTrainTab);
        fillOutTv.setText(App.getInstance().getTranslation().createReportFillOutInstructionsHeader);
        searchStationTv.setHint(App.getInstance().getTranslation().createReportSearchStationHint);
        carriageEt.setHint(App.getInstance().getTranslation().createReportCarriageHint);
        descriptionEt.setHint(App.getInstance().getTranslation().createReportDescriptionHint);
        addImagesTv.setText(App.getInstance().getTranslation().createReportAddImagesInstructionsHeader);
        submitBtn.setText(App.getInstance().getTranslation().createReportSubmitButton);

        // Starts on the station tab. This also clears any type id and sets the station hint.
        setReportType(Report.Type.STATION);
    }

    @Override
    public void setFragment() {
        // Runs validation once on entry. With the station text still empty, this leaves submit
        // disabled.
        NGoogleAnalytics.trackView(getActivity(), "Make report");
        validateInput();
    }

    /**
     * Back button was clicked. Asks for confirmation before leaving.
     *
     * @return boolean - Always true, the back press is consumed.
     */
    @Override
    public boolean onBackClicked() {
        GenericConfirmDialogFragment backDialog = new GenericConfirmDialogFragment();
        Bundle b = new Bundle();
        b.putInt(GenericConfirmDialogFragment.ICON, R.drawable.icon_trashcan_red);
        b.putString(GenericConfirmDialogFragment.TITLE, App.getInstance().getTranslation().createReportExitWarning);
        b.putString(GenericConfirmDialogFragment.MESSAGE, null);
        b.putString(GenericConfirmDialogFragment.BUTTON_CANCEL, App.getInstance().getTranslation().utilCancel);
        b.putString(GenericConfirmDialogFragment.BUTTON_OK, App.getInstance().getTranslation().utilOk);
        backDialog.setArguments(b);
        backDialog.setCancelOkListener(new GenericConfirmDialogFragment.CancelOkListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                getMainFragmentActivity().popBackStack();
            }
        });
        backDialog.show(getActivity().getSupportFragmentManager(), GenericConfirmDialogFragment.class.getName());
        return true;
    }

    /**
     * Each check is combined with &=, so every check runs. For example, with a station chosen,
     * type GOOD_DEED (position 1), category still at position 0 and some description text, the
     * result is false. The carriage field is not part of the check, even on the train tab.
     */
    private boolean validateInput() {
        boolean isValid = true;

        // Station name
        isValid &= StringUtils.isNotBlank(searchStationTv.getText().toString());
        // Type spinner
        isValid &= typeSpinner.getSelectedItemPosition() > 0;
        // Category spinner
        isValid &= categorySpinner.getSelectedItemPosition() > 0;
        // Description
        isValid &= StringUtils.isNotBlank(descriptionEt.getText().toString());

        // The ripple runs only when the enabled state actually flips, so typing into an already
        // valid form does not retrigger it.
        boolean oldState = submitBtn.isEnabled();
        submitBtn.setEnabled(isValid);
        if (oldState != submitBtn.isEnabled())
            CustomViewUtils.makeRipple(submitBtn);
        return isValid;
    }

    /**
     * Clearing the type id first means a station code cannot stay on a train report, or the
     * reverse. A value other than STATION or TRAIN only clears.
     */
    private void setReportType(Report.Type state) {
        clearTypeId();
        if (state == Report.Type.STATION) {
            report.setType(Report.Type.STATION);
            searchStationTv.setHint(App.getInstance().getTranslation().createReportSearchStationHint);

            bgIcon1.setImageResource(R.drawable.five_dots_station);
            bgIcon2.setImageResource(R.drawable.five_dots_station);

            stationBgFl.setEnabled(false);
            trainBgFl.setEnabled(true);
            // The carriage field is hidden for stations and shown for trains. Its text is still
            // read in sendReport whichever tab is active.
            carriageEt.setVisibility(View.GONE);
        } else if (state == Report.Type.TRAIN) {
            report.setType(Report.Type.TRAIN);
            searchStationTv.setHint(App.getInstance().getTranslation().createReportSearchTrainHint);

            bgIcon1.setImageResource(R.drawable.five_dots_train);
            bgIcon2.setImageResource(R.drawable.five_dots_train);

            stationBgFl.setEnabled(true);
            trainBgFl.setEnabled(false);
            carriageEt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is marked non-cancelable, so it stays up until onAlways dismisses it after the
     * post finishes.
     */
    private DialogFragment makeProgressDialog() {
        DialogFragment f = new GenericInProgressDialogFragment();
        Bundle b = new Bundle();
        b.putBoolean(GenericInProgressDialogFragment.CANCELABLE, false);
        b.putString(GenericInProgressDialogFragment.TITLE, App.getInstance().getTranslation().utilLoading);
        f.setArguments(b);
        return f;
    }

    private void sendReport() {
        // ListSpinnerAdapter.getItem returns the display text, so the chosen type is taken from
        // the adapter's list at the selected position.
        report.setReportType(((ListSpinnerAdapter) typeSpinner.getAdapter()).list.get(typeSpinner.getSelectedItemPosition()));
        // The category's position 0 has key 0. CategorySpinnerAdapter.getItemId returns the map
        // key, so this is the category id itself, not the spinner position.
        report.setCategoryId((int) categorySpinner.getSelectedItemId());
        report.setDescription(descriptionEt.getText().toString());
        report.setCoachNumber(carriageEt.getText().toString());

        // Submit is disabled while the post runs and is re-enabled in onAlways.
        submitBtn.setEnabled(false);

        final DialogFragment progress = makeProgressDialog();
        progress.show(getActivity().getSupportFragmentManager(), GenericInProgressDialogFragment.class.getName());
        new PostReportWithOfflineCheckTask(report, new NAsyncV2.NAsyncListener<String>() {

            @Override
            public void onSuccess(String result) {
                // The fragment may have been detached by the time the task reports back. Without
                // an activity, no dialog is shown.
                if (getActivity() != null) {
                    GenericDialogFragment f = new GenericDialogFragment();
                    Bundle b = new Bundle();
                    b.putInt(GenericDialogFragment.ICON, R.drawable.icon_checkmark_primary);
                    b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().createReportSuccessMessage);
                    b.putString(GenericDialogFragment.MESSAGE, App.getInstance().getTranslation().createReportSuccessLongMessage);
                    b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().utilOk);
                    f.setArguments(b);
                    f.setOnDismissListener(new GenericDialogFragment.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            try {
                                // If a FeedFragment is registered under its class-name tag, it is
                                // switched to MY_FEED before leaving. Any exception here is caught
                                // and printed, so the back-stack pop below still runs.
                                if (getMainFragmentActivity().getSupportFragmentManager()
                                        .findFragmentByTag(FeedFragment.class.getName()) != null) {
                                    ((FeedFragment) getMainFragmentActivity().getSupportFragmentManager()
                                            .findFragmentByTag(FeedFragment.class.getName()))
                                            .setFeedState(FeedFragment.FeedState.MY_FEED);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getMainFragmentActivity().popBackStack();
                        }
                    });
                    f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());
                }
            }

            @Override
            public void onConnectionError(int code) {
                if (getActivity() != null) {
                    // The no-connection outcome shows the offline message and then leaves the
                    // screen, as on success.
                    GenericDialogFragment f = new GenericDialogFragment();
                    Bundle b = new Bundle();
                    b.putInt(GenericDialogFragment.ICON, R.drawable.icon_checkmark_primary);
                    b.putString(GenericDialogFragment.TITLE, App.getInstance().getTranslation().errorNoConnectionHeader);
                    b.putString(GenericDialogFragment.MESSAGE, App.getInstance().getTranslation().createReportOfflineReportCreateSuccessMessage);
                    b.putString(GenericDialogFragment.BUTTON, App.getInstance().getTranslation().utilOk);
                    f.setArguments(b);
                    f.setOnDismissListener(new GenericDialogFragment.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            getMainFragmentActivity().popBackStack();
                        }
                    });
                    f.show(getActivity().getSupportFragmentManager(), GenericDialogFragment.class.getName());
                }
            }

            @Override
            public void onError(int code) {
                if (getActivity() != null) {
                    // On an error the form stays open. Once onAlways re-enables submit, the user
                    // can send again.
                    ErrorHandler.onError(getActivity(), true, code, null);
                }
            }

            @Override
            public void onAlways() {
                if (getActivity() != null) {
                    // Dismisses the progress dialog and re-enables submit, skipped when the
                    // fragment has no activity.
                    progress.dismiss();
                    submitBtn.setEnabled(true);
                }
            }
        }).execute();
    }

    private void addNewImage() {
        // The chooser offers the gallery pick plus a camera capture as an extra initial intent.
        // The camera writes to imgUri, and request code ACTION_ADD_IMAGE is matched in
        // onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent cameraImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imgUri = ImageController.makeImageUri(getActivity());
        cameraImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

        Intent chooserIntent = Intent.createChooser(photoPickerIntent, App.getInstance().getTranslation().utilImageChooserDialogTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraImageIntent});

        // ACTION_ADD_IMAGE must match the check in onActivityResult, and ACTION_CROP_PHOTO marks the
        // crop result.
        startActivityForResult(chooserIntent, Constants.ACTION_ADD_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Two request codes arrive here. ACTION_ADD_IMAGE returns a camera capture (null intent,
        // file at imgUri) or a gallery pick (data URI). ACTION_CROP_PHOTO returns the cropped
        // file, which is what finally gets attached.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.ACTION_ADD_IMAGE) {
                if (intent == null) {
                    if (imgUri != null) {
                        String filePath = imgUri.getPath();
                        NLog.w(TAG, "Result-4: " + filePath);
                        cropImage(copyImageFileLocally(new File(filePath)));
                    }
                } else {
                    // The gallery result is queried for a file path (DATA) and a display name.
                    Uri selectedImage = intent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                    // The rewrite happens after the query, so the cursor comes from the original
                    // URI. The rewritten URI only picks the branch below and the source that
                    // downloadBitmapFile opens.
                    if (selectedImage.toString().startsWith("content://com.android")) {
                        selectedImage = Uri.parse(selectedImage.toString().replace("com.android", "com.google.android"));
                    }

                    if (cursor != null) {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // For the rewritten provider the content is streamed on a new thread
                        // instead of read from a file path. If the display-name column is missing,
                        // nothing happens.
                        if (selectedImage.toString().startsWith("content://com.google.android")) {
                            int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                            cursor.close();
                            if (displayNameIndex != -1) {
                                final Uri uriUrl = selectedImage;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NLog.w(TAG, "Result-1: " + uriUrl);
                                        cropImage(downloadBitmapFile(null, uriUrl));
                                    }
                                }).start();
                            }
                        } else {
                            // Other providers give a file path in DATA, which is copied into the
                            // local folder on this thread before cropping.
                            final String filePath = cursor.getString(columnIndex);
                            cursor.close();

                            NLog.w(TAG, "Result-2: " + filePath);
                            cropImage(copyImageFileLocally(new File(filePath)));
                        }
                    } else if (selectedImage.toString().length() > 0) {
                        final Uri uriUrl = selectedImage;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NLog.w(TAG, "Result-3: " + uriUrl);
                                cropImage(downloadBitmapFile(null, uriUrl));
                            }
                        }).start();
                    }
                }
            } else if (requestCode == Constants.ACTION_CROP_PHOTO) {
                File f = new File(intent.getAction().replace("file://", ""));
                // The file and its decoded bitmap are appended together, so they share the same
                // index.
                report.getFiles().add(f);
                images.add(ImageController.decodeScaleAndRotate(f, 1000));
                refreshImages();
            }
        }
    }

    private void cropImage(File f) {
        Uri outputUri = ImageController.makeImageUri(getActivity());
        // A null file (the image could not be copied) or a null intent from makeIntentForCropping
        // only shows a toast, and no image is added. This may run on a copy thread, so the toast
        // is shown from the UI thread.
        Intent intent = f == null ? null : ImageController.makeIntentForCropping(getActivity(), f.getPath(), outputUri);
        if (intent == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NToast.execute(getActivity(), App.getInstance().getTranslation().errorImageNotLoaded);
                }
            });
        } else {
            // The crop result returns as ACTION_CROP_PHOTO and is attached in onActivityResult.
            startActivityForResult(intent, Constants.ACTION_CROP_PHOTO);
        }
    }

    private void refreshImages() {
        // Posts to the UI thread because the grid is a view and this path may be reached off the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageGridAdapter.notifyDataSetChanged();
                imageGrid.setNumColumns(Math.min(3, images.size() + 1));
            }
        });
    }

    /**
     * The input is copied into a "lorsalin" folder on external storage, named "lorsalin" +
     * yyyyMMdd-HHmmss + ".jpg". Two copies in the same second share a name. Returns null when
     * the copy throws.
     */
    private File copyImageFileLocally(File inputFile) {
        // The same "lorsalin" folder and timestamp naming are used by downloadBitmapFile.
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "lorsalin");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String fileName = "lorsalin" + dateFormat.format(new Date()) + ".jpg";
        File outputFile = new File(cacheDir, fileName);
        // Try-with-resources closes both streams. Because CopyStream rethrows, a failed copy
        // returns null instead of the output file.
        try (InputStream in = new FileInputStream(inputFile); OutputStream out = new FileOutputStream(outputFile)) {
            CopyStream(in, out);
        } catch (Exception e) {
            NLog.e(e);
            return null;
        }

        return outputFile;
    }

    /**
     * Both callers pass a null tag, so the file gets a timestamp name in the "lorsalin" folder.
     * Any exception while opening or copying is logged and turns into a null return, which
     * cropImage reports with a toast.
     */
    private File downloadBitmapFile(String tag, Uri url) {
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "lorsalin");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        if (StringUtils.isBlank(tag)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
            tag = "lorsalin" + dateFormat.format(new Date()) + ".jpg";
        }

        File f = new File(cacheDir, tag);
        try {

            InputStream is;
            if (url.toString().startsWith("content://com.google.android")) {
                is = getActivity().getContentResolver().openInputStream(url);
            } else {
                is = new URL(url.toString()).openStream();
            }

            // Try-with-resources closes the chosen input and the output file whether or not the
            // copy succeeds.
            try (InputStream in = is; OutputStream os = new FileOutputStream(f)) {
                CopyStream(in, os);
            }
            return f;
        } catch (Exception ex) {
            NLog.e(TAG, "Exception: " + ex);
        }

        return null;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so callers
     * close them. Errors are logged and rethrown, so a partial output is never taken as a copy.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // A read may return fewer than 1024 bytes, so only count bytes are written. For
                // example, a 2500-byte input is written as 1024, 1024 and 452 bytes, and then read
                // returns -1.
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            NLog.e(TAG, ex);
            throw ex;
        }
    }

    /**
     * Holds category entries as key and name. The header at position 0 has key 0, followed by the
     * entries of Categories.getCategories() in that map's iteration order.
     */
    class CategorySpinnerAdapter extends NBaseAdapter {
        ArrayList<Map.Entry<Integer, String>> categories = new ArrayList<>();

        public CategorySpinnerAdapter(Context context) {
            super(context);
            categories.add(new AbstractMap.SimpleEntry(0, App.getInstance().getTranslation().createReportChooseCategoryTitle));
            categories.addAll(Categories.getCategories().entrySet());
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Map.Entry<Integer, String> getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the category key, which sendReport stores as the report's category id.
            return categories.get(position).getKey();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);

            TextView spinnerTv = (TextView) convertView.findViewById(android.R.id.text1);

            NFontContainer.setFont(App.regular, new TextView[]{spinnerTv});

            spinnerTv.setText(getItem(position).getValue());
            spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            // The primary color is set first and then overridden for the header. Recycled views
            // keep their last color, so a reused header view must be reset for normal rows.
            if (position == 0)
                spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorFilterDisabled));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

            TextView spinnerTv = (TextView) convertView.findViewById(android.R.id.text1);

            NFontContainer.setFont(App.regular, new TextView[]{spinnerTv});

            spinnerTv.setText(getItem(position).getValue());
            spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            if (position == 0)
                spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorFilterDisabled));
            return convertView;
        }

        /**
         * Does nothing here; the entries are filled in the constructor.
         */
        @Override
        protected void setList() {
        }
    }

    /**
     * Wraps a list of report types. getItem returns display text and getItemId returns the
     * position, so sendReport reads the list field directly to recover the enum value.
     */
    class ListSpinnerAdapter extends NBaseAdapter {

        ArrayList<ReportType> list;

        public ListSpinnerAdapter(Context context, ArrayList<ReportType> list) {
            super(context);

            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position).getText();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);

            TextView spinnerTv = (TextView) convertView.findViewById(android.R.id.text1);

            NFontContainer.setFont(App.regular, new TextView[]{spinnerTv});

            spinnerTv.setText(getItem(position));
            spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            // As in the category adapter, the header color is applied after the primary color so
            // recycled rows are reset.
            if (position == 0)
                spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorFilterDisabled));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

            TextView spinnerTv = (TextView) convertView.findViewById(android.R.id.text1);

            NFontContainer.setFont(App.regular, new TextView[]{spinnerTv});

            spinnerTv.setText(getItem(position));
            spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorTextPrimary));
            if (position == 0)
                spinnerTv.setTextColor(mContext.getResources().getColor(R.color.colorFilterDisabled));
            return convertView;
        }

        /**
         * Does nothing here; the list is handed in through the constructor.
         */
        @Override
        protected void setList() {
        }
    }

    /**
     * Returns which layout resource id that should be loaded for this fragment.
     *
     * @return int
     */
    @Override
    public int getLayoutResource() {
        return R.layout.fragment_report;
    }

    /**
     * A null station changes nothing, but validation still runs. A chosen station's code becomes
     * the report's type id, and its name fills the search button, which satisfies the station
     * check in validateInput.
     */
    @Override
    public void onStationChosen(Station station) {
        if (station != null) {
            if (report != null) {
                report.setTypeId(station.getCode());
            }
            if (searchStationTv != null) {
                searchStationTv.setText(station.getName());
            }
        }
        validateInput();
    }

    /**
     * Clears both the stored id and the visible text, so validateInput fails until a new station
     * or journey is chosen.
     */
    private void clearTypeId() {
        report.setTypeId(null);
        searchStationTv.setText(null);
    }

    /**
     * A chosen journey fills the origin and destination names, the departure time and the train id
     * (stored as the type id). Its name string goes into the search button. A null journey only
     * re-validates.
     */
    @Override
    public void onJourneyChosen(Journey journey) {
        if (journey != null) {
            if (report != null) {
                report.setOriginStationName(journey.getOrigin().getPlainName());
                report.setDestinationStationName(journey.getDestination().getPlainName());
                report.setDepartureTime(journey.getDepartureTime());
                report.setTypeId(journey.getTrainId());
            }
            if (searchStationTv != null) {
                searchStationTv.setText(journey.getNameString());
            }
        }
        validateInput();
    }
}
