/*
 * Shows a classroom whiteboard that holds either a loaded picture with a drawing layer or a web
 * courseware page, plus a teacher tool row. setWhiteBoardManager must run before any click or
 * drawing callback, because those use dataManager and pageInfo; it also registers this view as the
 * manager's page and data listener. Local navigation, clears and strokes go out through
 * dataManager.sendUpdate, and changes from the manager come back through the listener methods,
 * which update the image view. The fields photos, currentIndex, currentPhotoKey and photoType are
 * shared by all these paths and decide what is on screen and which tools show.
 */
package cn.obvalia.talk.ui.widget.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.EventMessage;
import cn.cydevex.data.photo.Photo;
import cn.cydevex.ui.widget.CornerFrameLayout;
import cn.cydevex.ui.widget.DialogUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.classroom.courseware.CourseWareItem;
import cn.obvalia.talk.common.classroom.courseware.CoursewareManager;
import cn.obvalia.talk.common.classroom.courseware.CoursewareUpdate;
import cn.obvalia.talk.common.classroom.courseware.PageInfo;
import cn.obvalia.talk.common.classroom.courseware.WhiteBoardItem;
import cn.obvalia.talk.common.whiteboard.CoursewareStore;
import cn.obvalia.talk.common.whiteboard.DrawControlInfo;
import cn.obvalia.talk.common.whiteboard.DrawLine;
import cn.obvalia.talk.ui.web.RendaVelWebView;

import java.util.ArrayList;

/**
 * 白板交互控制View
 */
public class ClassRoomWhiteBoardControllerView extends FrameLayout
        implements View.OnClickListener, CoursewareManager.DataListener,
        CoursewareManager.PageListener, WhiteBoardWebHelper.WebWhiteBoardListener {
    /**
     * Key of the content on screen: the item URL for a picture, or CoursewareStore.getKey of the
     * whiteboard URL for web courseware. New keys are compared with it to skip reloading the same
     * content, and it is sent as the item with stroke updates.
     */
    private String currentPhotoKey = "";
    private String previousKey = "";

    // 0: picture shown in the image view, 1: web courseware
    private int photoType;

    /**
     * Audio URL of the current item; updateToolsVisibility shows the voice button to a teacher
     * only when this is non-empty.
     */
    private String audioUrl = "";

    private CoursewareManager dataManager;
    private PageInfo pageInfo;
    /**
     * Store taken from the manager; it downloads web courseware that is not yet available locally.
     */
    private CoursewareStore pageManager;

    /**
     * Set only for teachers. prev/next ask it for a neighbouring page once currentIndex is at
     * either end of photos; while null, those presses do nothing at the edges.
     */
    private PageNavigator pageNavigator;

    private ArrayList<CourseWareItem> photos = new ArrayList<>();
    /**
     * Index into photos of the shown item; the teacher count text shows it one-based.
     */
    private int currentIndex = 0;

    private View toolsView;
    private ImageView cleanButton;
    private ImageView changePicButton;
    private ImageView paintButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView voicePlayButton;
    private View divider;

    private ImageView remarkButton;
    private TextView remarkText;
    private TextView countText;

    private WhiteBoardImageView whiteBoardImage;
    private WhiteBoardWebHelper whiteBoardHelper;
    private CornerFrameLayout cornerContainer;
    private ChangePhotoListener changePhotoListener;
    private PhotoAudioListener photoAudioListener;

    public ClassRoomWhiteBoardControllerView(Context context) {
        this(context, null);
    }

    public ClassRoomWhiteBoardControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: getViews needs the inflated layout, and updateToolsVisibility and
     * bindClickListeners need the fields getViews fills. Because photos is still empty here, a
     * teacher sees the count "1/0" (0 + 1, size 0) until setPhotos runs.
     */
    public ClassRoomWhiteBoardControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);

        getViews();
        updateToolsVisibility(0);
        bindClickListeners();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.view_class_room_white_board_controller, this);
    }

    private void getViews() {
        whiteBoardImage = (WhiteBoardImageView) findViewById(R.id.imvWhiteBoard);
        RendaVelWebView webView = (RendaVelWebView)findViewById(R.id.wvWhiteboard);
        View refreshView = findViewById(R.id.refresh);
        cleanButton = (ImageView) findViewById(R.id.imvClean);
        divider = findViewById(R.id.divider2);
        changePicButton = (ImageView) findViewById(R.id.imvChangePic);
        paintButton = (ImageView) findViewById(R.id.imvPaint);
        prevButton = (ImageView) findViewById(R.id.imvPrev);
        nextButton = (ImageView) findViewById(R.id.imvNext);
        voicePlayButton = (ImageView) findViewById(R.id.viewVoicePlay);
        remarkButton = (ImageView) findViewById(R.id.imvRemark);
        remarkText = (TextView) findViewById(R.id.tvRemark);
        countText = (TextView) findViewById(R.id.tvCount);
        toolsView = findViewById(R.id.vgWhiteBoardTools);
        cornerContainer = (CornerFrameLayout)findViewById(R.id.whiteBoardContainer);

        // These start hidden; updateToolsVisibility reveals them for a teacher only when the item
        // has audio or a remark.
        voicePlayButton.setVisibility(View.INVISIBLE);
        remarkButton.setVisibility(View.INVISIBLE);
        remarkText.setVisibility(View.INVISIBLE);

        // The helper takes the web view and refresh view and calls back into this view through
        // WebWhiteBoardListener, for example openDownloadedWhiteBoard.
        whiteBoardHelper = new WhiteBoardWebHelper();
        whiteBoardHelper.init(webView, refreshView, this);
    }

    private void bindClickListeners() {
        cleanButton.setOnClickListener(this);
        changePicButton.setOnClickListener(this);
        paintButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        voicePlayButton.setOnClickListener(this);
    }

    /**
     * true gives corner size 10 with the rounded white background; false sets corner size 0 and a
     * transparent background.
     */
    public void setNeedCorner(boolean need) {
        if (!need) {
            cornerContainer.setCornerSize(0);
            cornerContainer.setBackgroundResource(R.color.transparent);
        } else {
            cornerContainer.setCornerSize(10);
            cornerContainer.setBackgroundResource(R.drawable.bg_corner_white20_20);
        }
    }

    /**
     * setPhotos runs with restore true, so the saved page index is used when it is in range, and
     * composite false, so no kChangeUrl update is sent for this first display.
     * initWhiteBoardListeners must come after setPhotos because it reads the photoType that
     * setPhotos sets.
     */
    public void setWhiteBoardManager(CoursewareManager manager) {
        dataManager = manager;
        pageManager = manager.getStore();
        if (AppConfig.isTeacher()) {
            pageNavigator = dataManager.getPageNavigator();
        }

        setPhotos(dataManager.getPhotos(), dataManager.getPageInfo(), true, false, true);

        dataManager.setPageListener((CoursewareManager.PageListener)this);
        dataManager.setDataListener((CoursewareManager.DataListener)this);

        initWhiteBoardListeners();
    }

    /**
     * Picks the start index: a saved index that is in range wins when restoring, then 0 if
     * showFirst, otherwise the last item. Example: 5 items, restore true, saved index 7 is out of
     * range and showFirst is true, so the index becomes 0. A null pageInfo or an empty list clears
     * the board through updateWhiteBoard("", "").
     */
    @Override
    public void setPhotos(ArrayList<CourseWareItem> photos, final PageInfo pageInfo, boolean showFirst,
                             boolean composite,
                             boolean restore) {
        this.photos = photos;
        this.pageInfo = pageInfo;
        if (pageInfo == null || this.photos.isEmpty()) {
            photoType = 0;
            this.updateWhiteBoard("", "");
            return;
        }

        if (restore && pageInfo.getIndex() < this.photos.size()) {
            currentIndex = pageInfo.getIndex();
        }
        else if (showFirst) {
            currentIndex = 0;
        }
        else {
            currentIndex = this.photos.size() - 1;
        }
        // Type 1 means web courseware; initWhiteBoardListeners reads this value to turn drawing
        // off.
        photoType = this.photos.get(currentIndex).getType();

        showPhoto(currentIndex, composite);
    }

    /**
     * Returns the current item's id only when its URL equals currentPhotoKey. It returns 0 when
     * the index is out of range or the URL differs, which can happen for web courseware, whose key
     * comes from CoursewareStore.getKey.
     */
    private long getCurrentPhotoId() {
        if (photos.size() <= currentIndex) {
            return 0;
        }

        CourseWareItem currentPhoto = photos.get(currentIndex);
        if (currentPhoto.getUrl().equals(currentPhotoKey)) {
            return photos.get(currentIndex).getId();
        }

        return 0;
    }

    public void setCanDrawLines(boolean canDrawLine) {
        // The teacher flag is passed as the second argument, as initWhiteBoardListeners also does.
        whiteBoardImage.setDrawMode(canDrawLine, AppConfig.isTeacher());
    }

    private void initWhiteBoardListeners() {
        // Drawing is allowed unless the current item is web courseware (type 1).
        boolean canDrawLines = photoType != 1;
        whiteBoardImage.setDrawMode(canDrawLines, AppConfig.isTeacher());
        updatePaintIcon();

        whiteBoardImage.setOnNewLineCreated(new WhiteBoardImageView.OnNewLineCreatedListener() {
            @Override
            public void onNewLine(DrawLine line) {
                // Only the index is checked; pageInfo must already be set by setPhotos. Each
                // update carries the new line together with the full draw list and control info,
                // with an item built from currentPhotoKey for both of its fields.
                if (currentIndex < photos.size()) {
                    dataManager.sendUpdate(false,
                            line, whiteBoardImage.getDrawInfos(), whiteBoardImage.getControlInfo(),
                            CourseWareItem.create(currentPhotoKey, currentPhotoKey),
                            pageInfo.getId(),
                            CoursewareUpdate.UpdateParams.UpdateType.kAddDrawInfo);
                }
            }

            // Left empty, so batched lines are not forwarded from this view.
            @Override
            public void onNewLines(ArrayList<DrawLine> lines, DrawControlInfo controlInfo) {

            }
        });

        // Only teachers send position changes and get the tool row moved on zoom.
        if (AppConfig.isTeacher()) {
            whiteBoardImage.setOnNewDrawPositionControlInfo(new WhiteBoardImageView.OnNewDrawPositionControlInfoListener() {
                @Override
                public void onNewDrawPosition(DrawControlInfo info) {
                    if (currentIndex < photos.size()) {
                        dataManager.sendUpdate(false,
                                null, whiteBoardImage.getDrawInfos(), info,
                                CourseWareItem.create(currentPhotoKey, currentPhotoKey),
                                pageInfo.getId(),
                                CoursewareUpdate.UpdateParams.UpdateType.kChangSize);
                    }
                }
            });

            whiteBoardImage.setOnImageZoomListener(new WhiteBoardImageView.OnImageZoomListener() {
                @Override
                public void onZoom(int actualHeight) {
                    // Negative heights are clamped to 0, and the row sits 10dp below that height.
                    // Example: an actualHeight of -20 becomes 0, so the margin is just 10dp in
                    // pixels. With no existing params, new ones 35dp tall, right-aligned, with a
                    // 15dp right margin are built; otherwise only topMargin changes. The cast
                    // requires the row's parent to be a RelativeLayout.
                    actualHeight = Math.max(actualHeight, 0);
                    int margin = LocaleUtil.dpToPx(10.0F, getContext()) + actualHeight;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)toolsView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                LocaleUtil.dpToPx(35.0F, getContext()));
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.setMargins(0, margin, LocaleUtil.dpToPx(15.0F, getContext()), 0);
                    }
                    else {
                        layoutParams.topMargin = margin;
                    }
                    toolsView.setLayoutParams(layoutParams);
                    toolsView.setVisibility(VISIBLE);
                }

                @Override
                public void onZoomReset() {
                    // Hidden on reset; the next onZoom shows the row again.
                    toolsView.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Reloads when either key is empty or the keys differ, so the same non-empty key does nothing,
     * while an empty key, as setPhotos passes, always runs. The content is always treated as a
     * picture here: photoType becomes 0 and the tools are laid out for pictures.
     */
    public void updateWhiteBoard(String key, String audioUrl) {
        if (TextUtils.isEmpty(currentPhotoKey) || TextUtils.isEmpty(key) || !currentPhotoKey.equals(key)) {
            currentPhotoKey = key;
            photoType = 0;
            this.audioUrl = audioUrl;
            whiteBoardImage.clearLines();
            whiteBoardImage.resetPosition();
            setImvWhiteBoard(key);
            updateToolsVisibility(0);
        }
    }

    public void setWhiteBoard(CourseWareItem item) {
        setCurrentPhoto(item, false);
    }

    /**
     * The key is derived from the type first. The view reloads when the key is empty or has
     * changed, or when forceUpdate is set for a non-picture item; a forced update of the same
     * picture does nothing. photoType is set before the check, so it changes even when nothing
     * reloads, while the tools change only on reload.
     */
    public void setCurrentPhoto(CourseWareItem item, boolean forceUpdate) {
        photoType = item.getType();
        String key;
        if (item.getType() == 1) {
            key = CoursewareStore.getKey(item.getWhiteBoard().getUrl());
        } else {
            key = item.getUrl();
        }
        if (TextUtils.isEmpty(currentPhotoKey) || TextUtils.isEmpty(key)
                || !currentPhotoKey.equals(key)
                || (forceUpdate && photoType != 0)) {
            currentPhotoKey = key;
            this.audioUrl = item.getAudioUrl();

            if (item.getType() == 0) {
                setImvWhiteBoard(currentPhotoKey);
            } else if (item.getType() == 1) {
                openWhiteBoard(item.getWhiteBoard(), forceUpdate);
            }
            updateToolsVisibility(item.getType());
        }
    }

    /**
     * Old strokes and zoom are reset before loading so they do not carry over to the new picture;
     * the web helper is hidden so only the image shows.
     */
    private void setImvWhiteBoard(String photoUrl) {
        whiteBoardImage.clearLines();
        whiteBoardImage.resetPosition();
        whiteBoardImage.setVisibility(VISIBLE);
        whiteBoardHelper.hide();
        AppContext.getImageLoader().loadImage(photoUrl, whiteBoardImage);
    }

    /**
     * A downloaded page is shown at once. Otherwise a loading dialog appears, the helper is
     * prepared and a download starts; onEventMainThread later dismisses the dialog and passes the
     * item to the helper. getContext must be an Activity for the dialog calls.
     */
    private void openWhiteBoard(WhiteBoardItem whiteBoard, boolean reload) {
        if (CoursewareStore.isDownloaded(whiteBoard)) {
            whiteBoardImage.setVisibility(GONE);
            whiteBoardHelper.show(whiteBoard);
        } else {
            whiteBoardImage.setVisibility(GONE);
            whiteBoardHelper.hide();

            DialogUtil.showLoading((Activity) getContext());
            whiteBoardHelper.prepare(whiteBoard);

            pageManager.download(whiteBoard);
        }
    }

    /**
     * Teachers see the tool row. For web courseware (type 1) the paint button and divider are
     * hidden and the clean button gets the refresh icon, because in onClick that button reloads
     * the page. Everyone else gets an invisible tool row.
     */
    public void updateToolsVisibility(int type) {
        if (AppConfig.isTeacher()) {
            toolsView.setVisibility(VISIBLE);
            if (type == 1) {
                divider.setVisibility(GONE);
                paintButton.setVisibility(GONE);
                cleanButton.setImageResource(R.drawable.refresh_web_courseware);
            }
            else {
                divider.setVisibility(VISIBLE);
                paintButton.setVisibility(VISIBLE);
                cleanButton.setImageResource(R.drawable.white_board_clean);
            }
        }
        else {
            toolsView.setVisibility(INVISIBLE);
        }

        if (!AppConfig.isTeacher()) {
            nextButton.setVisibility(INVISIBLE);
            prevButton.setVisibility(INVISIBLE);
            countText.setVisibility(INVISIBLE);
            voicePlayButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(VISIBLE);
            prevButton.setVisibility(VISIBLE);
            countText.setVisibility(VISIBLE);
            // Example: index 2 of 5 items shows "3/5".
            countText.setText(currentIndex + 1 + "/" + photos.size());

            // A remark on the current item shows the remark button and text; otherwise both are
            // hidden and the text is emptied.
            if (currentIndex > -1 && currentIndex < photos.size()) {
                if (!TextUtils.isEmpty(photos.get(currentIndex).getPhoto().getRemark())) {
                    remarkButton.setVisibility(VISIBLE);
                    remarkText.setVisibility(VISIBLE);
                    remarkText.setText(photos.get(currentIndex).getPhoto().getRemark());
                } else {
                    remarkButton.setVisibility(INVISIBLE);
                    remarkText.setVisibility(INVISIBLE);
                    remarkText.setText("");
                }
            }

            // Below API level 16 the voice button stays hidden. At 16 or above resetAudio is
            // called on every refresh, and the button shows only when audioUrl is non-empty.
            if (!LocaleUtil.isSdkAtLeast(16)) {
                voicePlayButton.setVisibility(INVISIBLE);
            } else {
                if (photoAudioListener != null) {
                    photoAudioListener.resetAudio();
                }
                if (TextUtils.isEmpty(audioUrl)) {
                    voicePlayButton.setVisibility(INVISIBLE);
                } else {
                    voicePlayButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Only download-finish events are handled, and their data is cast to WhiteBoardItem.
     */
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage.getType() == CoursewareStore.EventType.kFinishDownloadTask) {
            DialogUtil.dismissLoading((Activity)getContext());
            WhiteBoardItem item = (WhiteBoardItem)eventMessage.getData();
            whiteBoardHelper.onDownloaded(item);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.imvChangePic == i) {
            if (changePhotoListener != null) {
                changePhotoListener.onChangePhoto();
            }
        } else if (R.id.imvClean == i) {
            // Web courseware is cleared by forcing a reload through setCurrentPhoto(item, true); a
            // picture has its local lines cleared. In both cases a kClearDrawInfo update with the
            // current control info is sent.
            if (currentIndex >= 0 && currentIndex < photos.size()) {
                CourseWareItem item = null;
                if (photoType == 1) {
                    item = photos.get(currentIndex);
                    setCurrentPhoto(item, true);
                }
                else {
                    item = CourseWareItem.create(currentPhotoKey, currentPhotoKey);
                    whiteBoardImage.clearLines();
                }
                dataManager.sendUpdate(false,
                        null, null, whiteBoardImage.getControlInfo(),
                        item,
                        pageInfo.getId(),
                        CoursewareUpdate.UpdateParams.UpdateType.kClearDrawInfo);
            }
        } else if (R.id.imvPaint == i) {
            // Switches between drawing and zoom/pan, then refreshes the icon to match.
            whiteBoardImage.setCanDrawLines(!whiteBoardImage.canDrawLines());
            updatePaintIcon();
        } else if (R.id.imvRemark == i) {
            if (remarkText.getVisibility() == VISIBLE) {
                remarkText.setVisibility(INVISIBLE);
            } else {
                remarkText.setVisibility(VISIBLE);
            }
        } else if (R.id.imvPrev == i) {
            // Any loading dialog from a pending download is closed before moving. Inside the list
            // the index steps and showPhoto sends kChangeUrl; at the first item the navigator is
            // asked for the previous page, and the toast shows only when it exists and returns
            // false.
            DialogUtil.dismissLoading((Activity) getContext());
            if (currentIndex > 0) {
                --currentIndex;
                showPhoto(currentIndex, true);
            } else if (pageNavigator != null && !pageNavigator.prev()) {
                ToastUtil.show(R.string.white_board_first_photo);
            }
        } else if (R.id.imvNext == i) {
            DialogUtil.dismissLoading((Activity) getContext());
            if (currentIndex < photos.size() - 1) {
                ++currentIndex;
                showPhoto(currentIndex, true);
            } else if (pageNavigator != null && !pageNavigator.next()) {
                ToastUtil.show(R.string.white_board_last_photo);
            }
        } else if (R.id.viewVoicePlay == i) {
            if (photoAudioListener != null) {
                // currentIndex is used unchecked; the button is visible only to a teacher when the
                // item has audio.
                photoAudioListener.playAudio(photos.get(currentIndex).getPhoto());
            }
        }
    }

    /**
     * The icon shows the mode a tap switches to: the zoom icon while drawing is on, the pen icon
     * while it is off.
     */
    private void updatePaintIcon() {
        if (whiteBoardImage.canDrawLines()) {
            paintButton.setImageResource(R.drawable.white_board_zoom);
        } else {
            paintButton.setImageResource(R.drawable.white_board_pen);
        }
    }

    /**
     * For a teacher, a negative index keeps the stored one; with composite set and an index in
     * range, a kChangeUrl update is sent before the item is shown. For anyone else the argument is
     * ignored and the stored currentIndex is displayed.
     */
    public void showPhoto(int currentIndex, boolean composite) {
        if (AppConfig.isTeacher()) {
            if (currentIndex >= 0) {
                this.currentIndex = currentIndex;
            }

            if (!photos.isEmpty()) {
                if (this.currentIndex < photos.size() && composite) {
                    dataManager.sendUpdate(true, null, null, null, photos.get(this.currentIndex), pageInfo.getId(), CoursewareUpdate.UpdateParams.UpdateType.kChangeUrl);
                }
                showPhotoAt(photos.get(this.currentIndex), this.currentIndex);
            }
        }
        else {
            setWhiteBoard(photos.get(this.currentIndex));
        }
    }

    /**
     * A null item does nothing; otherwise the item argument is only null-checked, and what gets
     * displayed is photos.get(index). Example: with 3 items and index 5 nothing changes on screen,
     * and setCurrent reports the previous position.
     */
    private void showPhotoAt(CourseWareItem item, int index) {
        if (item != null) {
            // The range check uses the new index, which is stored only when that check passes.
            // dataManager.setCurrent then records the resulting position.
            if (photos.size() > index && index >= 0) {
                currentIndex = index;
                setWhiteBoard(photos.get(currentIndex));
            }

            if (currentIndex < photos.size()) {
                dataManager.setCurrent(photos.get(currentIndex), currentIndex);
            }
        }
    }

    public void showAudioPaused() {
        voicePlayButton.setImageResource(R.drawable.photo_audio_pause);
    }

    public interface ChangePhotoListener {
        void onChangePhoto();
    }

    /**
     * A false return from either method makes onClick show the first-page or last-page toast.
     */
    public interface PageNavigator {
        boolean next();

        boolean prev();
    }

    /**
     * playAudio receives the current item's Photo; resetAudio is called on each teacher tool
     * refresh at API level 16 or above.
     */
    public interface PhotoAudioListener {
        void playAudio(Photo photo);

        void resetAudio();
    }

    public void resetWhiteBoard() {
        whiteBoardHelper.reset();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        a.a.a.c_2.a().a(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        a.a.a.c_2.a().c(this);
    }

    public void showAudioPlaying() {
        voicePlayButton.setImageResource(R.drawable.photo_audio_play);
    }

    /**
     * Manager callback; composite is used as forceUpdate, so web courseware reloads even when its
     * key is unchanged.
     */
    @Override
    public void onWhiteBoardSelected(CourseWareItem item, boolean composite) {
        setCurrentPhoto(item, composite);
    }

    /**
     * Moves to the index without sending kChangeUrl, though dataManager.setCurrent is still
     * called.
     */
    @Override
    public void onPhotoIndexSelected(CourseWareItem item, int index) {
        showPhotoAt(item, index);
    }

    /**
     * This and the next two callbacks apply manager updates to the image view without calling
     * sendUpdate themselves.
     */
    @Override
    public void addDrawLine(DrawLine line) {
        whiteBoardImage.addLine(line);
    }

    @Override
    public void setDrawPositionControlInfo(DrawControlInfo info) {
        whiteBoardImage.setControlInfo(info, true);
    }

    @Override
    public void clearWhiteBoard() {
        whiteBoardImage.clearLines();
    }

    public void setOnClickChangePhoto(ChangePhotoListener listener) {
        changePhotoListener = listener;
    }

    public void setOnPhotoAudioAction(PhotoAudioListener listener) {
        photoAudioListener = listener;
    }

    /**
     * Reruns openWhiteBoard, which shows the page when CoursewareStore reports it downloaded or
     * else starts another download.
     */
    @Override
    public void openDownloadedWhiteBoard(WhiteBoardItem whiteBoard) {
        openWhiteBoard(whiteBoard, false);
    }
}
