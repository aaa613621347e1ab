/*
 * Runs the form for creating a live broadcast, either a single session or a series of lessons.
 * Each field opens a child screen or dialog under its own request code, and onActivityResult
 * stores what comes back in the fields and shows it. The cover and extra photos come from picture
 * selections. The flag photoAppendPending decides whether a selection adds to the photo grid or is
 * cropped into the cover. Submitting validates the form and asks for confirmation. It then uploads
 * the cover, then the extra photos, then calls LiveApi.createLive, opens the share screen, and
 * finally the detail screen.
 */
package com.obvalia.livebroadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.obvalia.picture.PhotosSortActivity;
import cn.obvalia.picture.utils.InnerPhotoThumbnailEditAdapter;
import cn.weldalor.im.picture.PictureMessageTask;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.live.common.model.SeriesDirectBroadcastingLesson;
import com.obvalia.live.common.model.DirectBroadcastingCategory;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.picker.configure.PickerOptions;
import com.obvalia.picker.dialog.DateTimeDialog;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.talk.baseui.widgets.TextInputView;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.Event;
import com.obvalia.utils.FileUtil;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播创建
 *
 */
@Route(path = "/livecast/directbroadcasting/create")
public class DirectBroadcastingCreateActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding>
    implements DateTimeDialog.DateTimeListener,
    EventListener {

    /**
     * Price chosen on the price screen; initData sets it to -1 to mean "not chosen yet", and both
     * onBackPressed and the submit check rely on that sign. The value is shown divided by 100, so
     * 1990 displays as 19.9.
     */
    private int price;
    /**
     * Start time in epoch seconds, not milliseconds; it stays 0 until onDateTimeSet runs, and only
     * single broadcasts require it to be positive.
     */
    private long startTime;
    /**
     * Temporary file used twice: a picked picture is copied here, and the cropper writes its
     * output here too.
     */
    private File cropFile;

    private TextInputView scheduleInput;
    private TextInputView startTimeInput;
    private EditText descriptionEdit;
    /**
     * Series schedule returned by the schedule screen (request 1005); it is null until then and is
     * cleared when the duration changes.
     */
    private ArrayList<SeriesDirectBroadcastingLesson> lessons;
    /**
     * Length in minutes; single broadcasts start at 60 and series at 0, where 0 means none chosen
     * and blocks opening the schedule screen. It is sent as seconds.
     */
    private int durationMinutes;

    private HeaderView headerView;
    private InnerPhotoThumbnailEditAdapter photoAdapter;
    private InnerPhotoThumbnailEditAdapter coverAdapter;
    private TextInputView durationInput;
    private FrameLayout photoContainer;
    private TextInputView priceInput;
    private TextInputView titleInput;
    /**
     * Timestamped copy of the picture passed to the cropper as its input, so the input never
     * shares a path with cropFile, the output; the previous copy is deleted on the next crop and
     * in onDestroy.
     */
    private File cameraFile;
    private boolean isSeries;
    private View scheduleContainer;
    private View startContainer;
    private ViewGroup headerContainer;
    private GridView photoGrid;
    private TextView photoSortView;
    private TextInputView categoryInput;
    /**
     * Stays null until the category screen returns one, and submission is refused while it is
     * null.
     */
    private DirectBroadcastingCategory category;
    private int questionPrice = 0;
    private CheckBox teacherOnlyBox;
    private TextInputView questionPriceInput;
    /**
     * Set when the photo grid's add button is pressed, so the next picture selection is appended
     * to the grid instead of becoming the cover.
     */
    private boolean photoAppendPending = false;
    private View rootView;

    /**
     * Room returned by a successful create; the share screen's result (1002) only moves on to the
     * detail page once this is set.
     */
    private RoomInfo liveInfo;

    /**
     * Builds a summary from the first and last entries' start times (seconds, times 1000 for
     * milliseconds) as MM/dd, plus the lesson count. For example, three lessons give the first
     * date, the last date and 3. With no lessons the field is blanked.
     */
    private void refreshScheduleText() {
        if (lessons == null || lessons.isEmpty()) {
            scheduleInput.setText("");
            return;
        }

        scheduleInput.setText(getString(R.string.live_duration_date,
            TimeUtil.formatTime(
                lessons.get(0).getStartTime() * 1000L, "MM/dd"),
            TimeUtil.formatTime(
                lessons.get(lessons.size() - 1).getStartTime() * 1000L, "MM/dd"),
            lessons.size()));
    }

    /**
     * Compresses the cropped image into the picture directory under a millisecond timestamp name,
     * then makes a thumbnail at that path plus "thumb". If either step fails, the method returns
     * quietly and the cover stays as it was.
     */
    private void addCroppedPhoto() {
        ArrayList<InnerPhoto> list =
            new ArrayList<>();
        String targetPath = PathManager.getInstance().getPictureDir()
            + System.currentTimeMillis();
        if (!BitmapUtil.compressToFile(cropFile,
            new File(targetPath),
            BitmapUtil.DEFAULT_SIZE)) {
            return;
        }

        String thumbPath = targetPath + "thumb";

        if (!PictureMessageTask.createThumbnail(
            this, new File(targetPath), new File(thumbPath))) {
            return;
        }

        list.add(new InnerPhoto(thumbPath, targetPath));
        coverAdapter.addItems(list);
        refreshPhotoGrid();
    }

    /**
     * Sends the create request with the uploaded cover and the optional uploaded photos (null when
     * there are none). Lessons are only serialised for a series; submit validation has already
     * ensured the list is non-empty then.
     */
    private void submitLive(InnerPhoto cover, JSONArray photos) {
        LoadingDialogUtil.show(this);
        JSONArray lessonArray = new JSONArray();
        if (isSeries) {
            for (SeriesDirectBroadcastingLesson lesson : lessons) {
                lessonArray.put(lesson.toJson());
            }
        }

        JSONObject config = new JSONObject();

        String title = titleInput.getText();
        Editable intro = descriptionEdit.getText();

        // A JSONException is only logged, so the request still goes out with whatever keys were
        // put before the failure.
        try {
            config.put("title", title == null
                ? "" : title.trim());
            config.put("desc", intro == null
                ? "" : intro.toString().trim());
            config.put("avatar", cover.getUrl());
            config.put("beginst", startTime);
            // The server gets seconds: the default 60 minutes becomes 3600.
            config.put("duration", durationMinutes * 60);
            config.put("price", price);
            config.put("priceques", questionPrice);
            config.put("ltype", isSeries ? 1 : 0);
            // Checked box sends 1, unchecked sends 2, not 0.
            config.put("istesview", teacherOnlyBox.isChecked() ? 1 : 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LiveApi.createLive(config, photos, lessonArray, category, new LiveApi.CreateCallback() {
            @Override
            public void onSuccess(RoomInfo room) {
                LoadingDialogUtil.dismiss(DirectBroadcastingCreateActivity.this);
                try {
                    // Saves the returned cover string as both paths of an InnerPhoto, so initData
                    // preloads it as the cover the next time the form opens.
                    AppKeyValueStore.putString("direct_broadcast_preface", new InnerPhoto(
                        room.getPrefaceStr(), room.getPrefaceStr(), false).toJson().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UMAnalyticsHelper.onEvent(DirectBroadcastingCreateActivity.this,
                    "tab_my_live_cast", "新建直播成功");
                liveInfo = room;

                // After success the local cover files are handed to the picture service for
                // deletion, and the share screen is opened under 1002.
                if (coverAdapter != null) {
                    pictureService().deleteTemplateFiles(coverAdapter.getPhotos());
                }
                DirectBroadcastingShareActivity.startShare(DirectBroadcastingCreateActivity.this, liveInfo, 1002);
            }

            @Override
            public void onFailure(String msg) {
                LoadingDialogUtil.dismiss(DirectBroadcastingCreateActivity.this);
                ToastUtil.showText(msg);
            }
        });
    }

    /**
     * The flag put here is read back in initData and fixes the form's mode for the whole screen's
     * life.
     */
    public static void start(Context context, boolean isSeries) {
        Intent intent = new Intent(context, DirectBroadcastingCreateActivity.class);
        intent.putExtra("is_series", isSeries);
        context.startActivity(intent);
    }

    /**
     * The cover adapter's first item view is rebuilt and placed alone in the header container, not
     * in a list. Call this after any change to the cover, or the header keeps showing the old
     * view.
     */
    private void refreshPhotoGrid() {
        photoContainer.removeAllViews();
        photoContainer.addView(coverAdapter.getView(0, null, null));
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Second upload stage: with no extra photos it submits at once; otherwise it uploads them and
     * passes the resulting JSON array to submitLive.
     */
    private void uploadPhotosAndSubmit(InnerPhoto cover) {
        if (photoAdapter.getPhotos().isEmpty()) {
            submitLive(cover, null);
        } else {
            LoadingDialogUtil.show(DirectBroadcastingCreateActivity.this);
            pictureService().uploadInnerPhotos(null, DirectBroadcastingCreateActivity.this, photoAdapter.getPhotos(), null,
                uploadPhotos -> { submitLive(cover, uploadPhotos); return Unit.INSTANCE; });
        }
    }

    @Override
    public void onDateTimeSet(Date date,
                   String tag) {
        // Dividing by 1000 stores seconds: a date of 1700000000123 ms gives 1700000000.
        startTime = date.getTime() / 1000;
        startTimeInput.setText(TimeUtil.formatTime(startTime * 1000, "yyyy-MM-dd HH:mm"));
    }

    /**
     * Crops the given file into cropFile. When startPhotoCrop returns false, no crop result will
     * arrive, so the copied picture already in cropFile is taken as the cover straight away;
     * otherwise the result comes back under 1003.
     */
    public void cropPhoto(File file) {
        if (cameraFile != null) {
            cameraFile.delete();
        }

        cameraFile = new File(file.getPath() + "." + System.currentTimeMillis());
        FileUtil.copyFile(file, cameraFile);
        File output = cropFile;
        if (!LocalPictureSelectUtils.INSTANCE.startPhotoCrop(this,
            40,
            17,
            cameraFile,
            output, 1003)) {
            addCroppedPhoto();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_create;
    }

    @Override
    protected void getViews() {
        // The form fields live inside the header view, so they are looked up from it rather than
        // from the activity; initViews attaches it to the screen.
        headerView = new HeaderView(this);
        photoAdapter = new InnerPhotoThumbnailEditAdapter(this, null, 50);
        rootView = findViewById(R.id.rootView);
        headerContainer = findViewById(R.id.headerContainer);
        photoGrid = findViewById(R.id.gvPhotos);
        teacherOnlyBox = findViewById(R.id.cbTeacherOnly);

        View headerViewView = headerView.getView();
        photoContainer = headerViewView.findViewById(R.id.vgPhoto);
        durationInput = headerViewView.findViewById(R.id.tiTimeLength);
        priceInput = headerViewView.findViewById(R.id.tiPrice);
        titleInput = headerViewView.findViewById(R.id.tiTitle);
        categoryInput = headerViewView.findViewById(R.id.tiCategory);
        questionPriceInput = headerViewView.findViewById(R.id.tiQuestionPrice);
        descriptionEdit = headerViewView.findViewById(R.id.etDescription);
        scheduleContainer = headerViewView.findViewById(R.id.vgTimeSchedule);
        scheduleInput = headerViewView.findViewById(R.id.tiTimeSchedule);
        startTimeInput = headerViewView.findViewById(R.id.tiTimeStart);
        startContainer = headerViewView.findViewById(R.id.vgTimeStart);
        photoSortView = headerViewView.findViewById(R.id.tvPhotoSort);
    }

    @Override
    protected boolean initData() {
        // The cover adapter is created here and not in getViews, because the stored cover is
        // loaded into it before initViews calls refreshPhotoGrid.
        cropFile = new File(PathManager.getInstance().getTempPhotoPath());
        coverAdapter = new InnerPhotoThumbnailEditAdapter(this, null, 1);
        String coverPhotoPath = AppKeyValueStore.getString("direct_broadcast_preface");
        if (!TextUtils.isEmpty(coverPhotoPath)) {
            // A corrupt stored cover is only logged and the form starts without one.
            try {
                InnerPhoto item = new InnerPhoto().parseJson(
                    new JSONObject(coverPhotoPath));
                ArrayList<InnerPhoto> data = new ArrayList<>();
                data.add(item);
                coverAdapter.addItems(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        price = -1;
        isSeries = getIntent().getBooleanExtra("is_series", false);
        if (isSeries) {
            durationMinutes = 0;
        } else {
            durationMinutes = 60;
        }
        return true;
    }

    @Override
    protected void initViews() {
        // The photo grid shows four columns with 2 dp spacing and uses photoAdapter.
        photoGrid.setClipChildren(false);
        headerContainer.addView(headerView.getView());
        rootView.getRootView().setBackgroundColor(getResources().getColor(R.color.bg_content));

        int imagePadding = AndroidVersion.dpToPx(2, this);
        photoGrid.setNumColumns(4);
        photoGrid.setHorizontalSpacing(imagePadding);
        photoGrid.setVerticalSpacing(imagePadding);
        photoGrid.setAdapter(photoAdapter);

        titleInput.setInputFilters(
            new InputFilter[]{new InputFilter.LengthFilter(30)});
        titleInput.setInputType(InputType.TYPE_CLASS_TEXT);

        priceInput.setDrawableRight(R.drawable.livecast_change_page);
        priceInput.setOnClickListener(v -> InputLivePriceActivity.start(this, 1001));

        questionPriceInput.setDrawableRight(R.drawable.livecast_change_page);
        questionPriceInput.setOnClickListener(v -> InputQuestionPriceActivity.start(this, 1006));

        // Series mode swaps the start time row for the schedule row. The schedule screen needs a
        // chosen duration (sent in seconds) because it builds lessons of that length.
        if (isSeries) {
            scheduleContainer.setVisibility(View.VISIBLE);
            startContainer.setVisibility(View.GONE);
            scheduleInput.setDrawableRight(R.drawable.livecast_change_page);
            scheduleInput.setOnClickListener(v -> {
                if (durationMinutes == 0) {
                    ToastUtil.showResource(R.string.live_duration_hint);
                } else {
                    SeriesDirectBroadcastingTimeScheduleActivity.start(
                        this, lessons, durationMinutes * 60, true, 1005);
                }
            });
        } else {
            scheduleContainer.setVisibility(View.GONE);
            startContainer.setVisibility(View.VISIBLE);
            startTimeInput.setDrawableRight(R.drawable.livecast_change_page);
            startTimeInput.setHint(getString(R.string.direct_select_time_prompt, TimeUtil.getTimeZoneName()));
            // The picker starts at the current time, uses a 12-hour clock, and reports back
            // through onDateTimeSet.
            startTimeInput.setOnClickListener(v -> {
                new DateTimeDialog.Builder(this)
                    .setDateTimeListener(this)
                    .setPickerOptions(new PickerOptions.Builder()
                        .setInitial(new Date())
                        .is24Hour(false)
                        .setTextColorCenter(getResources().getColor(R.color.main_green))
                        .build())
                    .setDialogType(DateTimeDialog.DateTimeType.DIALOG_TIME)
                    .build();
            });
        }

        durationInput.setDrawableRight(R.drawable.livecast_change_page);
        // Series mode shows a prompt instead of a value because its duration starts at 0; single
        // mode shows the default 60 with a unit based on the language.
        if (isSeries) {
            durationInput.setTitle(getString(R.string.my_course_expected_time2));
            durationInput.setHint(getString(R.string.live_duration_hint));
        } else {
            durationInput.setText(durationMinutes + (AndroidVersion.isChinese() ? "分钟" : "mins"));
        }

        durationInput.setOnClickListener(v -> {
            // A series that already has lessons asks before opening the duration screen. On
            // confirm the lessons are cleared straight away, before any new duration arrives.
            if (isSeries && lessons != null && !lessons.isEmpty()) {
                // changing the duration clears the existing schedule
                AlertDialogUtil.show(getString(R.string.live_schedule_clear_tip), this, confirmed -> {
                    if (confirmed) {
                        SelectTimeLengthActivity.start(this, durationMinutes, 1000);
                        lessons.clear();
                        refreshScheduleText();
                    }
                }).setConfirmText(getString(R.string.live_schedule_clear_confirm));
            } else {
                SelectTimeLengthActivity.start(this, durationMinutes, 1000);
            }
        });

        categoryInput.setDrawableRight(R.drawable.livecast_change_page);
        categoryInput.setOnClickListener(v -> LiveCategorySelectActivity.startForResult(this, 1004));

        photoSortView.setOnClickListener(v -> PhotosSortActivity.start(
            DirectBroadcastingCreateActivity.this,
            photoAdapter.getPhotos(), 1234));

        // Only afterTextChanged does work: each edit to the description redraws the photo grid.
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                photoAdapter.notifyDataSetChanged();
            }
        });

        // Draws any cover restored in initData, and leaves the teacher-only box unchecked and
        // hidden for a series.
        refreshPhotoGrid();
        teacherOnlyBox.setChecked(false);
        if (isSeries) {
            teacherOnlyBox.setVisibility(View.GONE);
        } else {
            teacherOnlyBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Duration result: if the extra is missing, the duration becomes 0, which for a series
        // blocks the schedule screen again.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data.hasExtra("time_length")) {
                durationMinutes = data.getIntExtra("time_length", 0);
            } else {
                durationMinutes = 0;
            }
            durationInput.setText(durationMinutes + getString(R.string.mins_unit));
        } else if (1003 == requestCode) {
            if (RESULT_OK == resultCode) {
                addCroppedPhoto();
            }
        } else if (1001 == requestCode && RESULT_OK == resultCode) {
            price = data.getIntExtra("price", 0);
            priceInput.setText(getString(R.string.rmb_unit) + price / 100f);
        } else if (requestCode == 1002) {
            if (liveInfo != null) {
                ARouter.getInstance().build("/livecast/directbroadcasting/detail").withSerializable("broadcasting_info", liveInfo).navigation(this);
                finish();
            }
        } else if (1005 == requestCode && resultCode == RESULT_OK) {
            //noinspection unchecked
            lessons = (ArrayList<SeriesDirectBroadcastingLesson>) data.getSerializableExtra("result_lessons");
            refreshScheduleText();
        } else if (1004 == requestCode
            && RESULT_OK == resultCode) {
            category = (DirectBroadcastingCategory) data.getSerializableExtra("category");
            if (category != null) {
                categoryInput.setText(category.getTitle());
            }
        } else if (requestCode == 1234) {
            photoAdapter.notifyDataSetChanged();
        } else if (requestCode == 1006 && resultCode == RESULT_OK) {
            questionPrice = data.getIntExtra("price", 0);
            questionPriceInput.setText(getString(R.string.rmb_unit) + questionPrice / 100f);
        } else if (requestCode == 123123 && resultCode == RESULT_OK && Build.VERSION.SDK_INT >= 33) {
            // On Android 13 and up the picker answers here; older versions send kInnerPhotoSelected.
            LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(this, data, paths -> {
                onPicturesSelected(new ArrayList<>(paths));
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void onBackPressed() {
        // An open dialog is closed first, and that press does nothing else.
        if (AlertDialogUtil.dismissIfShowing(this)) {
            return;
        }

        // Leaves without asking only when the form is untouched. A cover restored from storage
        // counts as input, so in that case the discard prompt still appears.
        if (price < 0
            && TextUtils.isEmpty(titleInput.getText())
            && TextUtils.isEmpty(descriptionEdit.getText())
            && coverAdapter.getPhotos().size() <= 0) {
            super.onBackPressed();
        } else {
            AlertDialogUtil.show(getString(R.string.prompt),
                getString(R.string.target_discard_tip), this,
                confirmed -> {
                    if (confirmed) {
                        finish();
                    }
                });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last crop input copy; cropFile itself is left in place.
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
    }

    @Override
    public void onEventMainThread(Event eventMessage) {
        if (eventMessage.getType() == EventTypePicture.kInnerPhotoSelected) {
            // The event data is cast unchecked to a list of path strings.
            onPicturesSelected((ArrayList<String>) eventMessage.getData());
        } else {
            super.onEventMainThread(eventMessage);
        }
    }

    /** The picked pictures, from the in-app picker's event or (Android 13 and up) the phone's picker. */
    private void onPicturesSelected(ArrayList<String> paths) {
        // Append mode adds every selected path to the grid and clears the flag. Cover mode uses
        // only the first path, copies it into cropFile and crops it; a failed copy ends the method
        // quietly.
        if (photoAppendPending) {
            photoAdapter.addItems(pictureService().createLocalInnerPhotos(paths));
            photoAppendPending = false;
        } else {
            if (paths != null && paths.size() > 0) {
                String path = paths.get(0);
                if (!FileUtil.copyFile(new File(path), cropFile)) {
                    return;
                }
                cropPhoto(cropFile);
            }
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Checks run in a fixed order, and the first failure shows its message and stops: title,
        // category, start time (single only), price, description, description length of at least
        // 160 by FormatUtils.getTextLength, lessons (series only), cover.
        if (TextUtils.isEmpty(titleInput.getText())) {
            ToastUtil.showText(getString(R.string.direct_broadcasting_input_title_toast));
            return;
        }

        if (category == null) {
            ToastUtil.showResource(R.string.direct_broadcasting_select_category_tip);
            return;
        }

        if (!isSeries && startTime <= 0) {
            ToastUtil.showText(getString(R.string.direct_broadcasting_input_start_time_toast));
            return;
        }

        if (price < 0) {
            ToastUtil.showText(getString(R.string.direct_broadcasting_input_price_toast));
            return;
        }

        if (TextUtils.isEmpty(descriptionEdit.getText())) {
            ToastUtil.showText(getString(R.string.direct_broadcasting_input_intro_toast));
            return;
        }

        if (FormatUtils.getTextLength(descriptionEdit.getText()) < 160) {
            ToastUtil.showResource(R.string.direct_broadcasting_input_intro_limit_toast);
            return;
        }

        if (isSeries && (lessons == null || lessons.isEmpty())) {
            ToastUtil.showText(getString(R.string.live_schedule_hint));
            return;
        }

        if (coverAdapter.getPhotos().size() == 0) {
            ToastUtil.showText(getString(R.string.direct_broadcasting_input_cover_toast));
            return;
        }

        SDAlertDlg dialog = AlertDialogUtil.show(getString(R.string.direct_create_confirm_title),
            getString(R.string.direct_create_confirm_message), this,
            isPositiveBtn -> {
                // The first element of the cover upload result becomes the cover sent to
                // submitLive.
                if (isPositiveBtn) {
                    // upload the cover first, then the other photos, then create the live
                    LoadingDialogUtil.show(DirectBroadcastingCreateActivity.this);
                    pictureService().uploadInnerPhotos(null, DirectBroadcastingCreateActivity.this, coverAdapter.getPhotos(), null,
                        jsonArray -> { uploadPhotosAndSubmit(new InnerPhoto().parseJson(jsonArray.optJSONObject(0))); return Unit.INSTANCE; });
                }
            });
        // The dialog may come back null, so the button labels and colour are only set when it
        // exists.
        if (dialog != null) {
            dialog.setCancelText(getString(R.string.cancel));
            dialog.setConfirmText(getString(R.string.direct_create_confirm));
            dialog.setConfirmTextColor(R.color.main_green);
        }
    }

    @Override
    protected void registerListeners() {
        // Deleting the cover rebuilds the header slot; the cover's add callback does nothing here.
        coverAdapter.setOnItemClickListener(new InnerPhotoThumbnailEditAdapter.OnItemClick(){

            @Override
            public void onClickAdd() {

            }

            @Override
            public void onItemDelete() {
                refreshPhotoGrid();
            }
        });

        photoAdapter.setOnItemClickListener(new InnerPhotoThumbnailEditAdapter.OnItemClick() {
            @Override
            public void onClickAdd() {
                // Only sets the flag; the selection itself comes back later through
                // onEventMainThread or the 123123 result.
                photoAppendPending = true;
            }

            @Override
            public void onItemDelete() {

            }
        });
    }

    /**
     * Looks up the picture service through ARouter by path on every call instead of keeping a
     * reference.
     */
    private static PictureService pictureService() {
        return (PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation();
    }

}
