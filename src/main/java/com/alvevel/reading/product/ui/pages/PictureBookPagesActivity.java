/*
 * Shows a picture book as swipeable pages, plays each page's audio, records the user's voice page
 * by page, and on the final end page offers publishing, task submission or sharing. The mode extra
 * picks the behaviour: 0 and 1 are read modes, 2 and 3 are record modes, and initData starts the
 * matching page load on ProductManager. Loading calls back onSomePagesLoaded, which builds the
 * adapter and the first UI; after that, page-change, audio and recorder callbacks drive
 * refreshPageUi and a delayed auto-turn runnable. Shared flags (recording, scrolling,
 * dictionaryShowing, autoPlayDisabled, published) decide when pages may turn on their own, and
 * onPause clears pending turns, recording and playback.
 */
package com.alvevel.reading.product.ui.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.viewpager.widget.ViewPager;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.ViewPagerFixed;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.data.ChatMessageType;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alvevel.reading.R;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.book.model.ShareTypeForReport;
import com.alvevel.reading.product.model.AudioSentenceScore;
import com.alvevel.reading.product.model.EventType;
import com.alvevel.reading.product.model.PictureBookDomainManager;
import com.alvevel.reading.product.model.PictureBookPage;
import com.alvevel.reading.product.model.PictureBookPageList;
import com.alvevel.reading.product.model.PictureBookProduct;
import com.alvevel.reading.product.model.ProductManager;
import com.alvevel.reading.product.model.ProductRecorder;
import com.alvevel.reading.product.model.UserStudyInfo;
import com.alvevel.reading.product.ui.pages.widgets.StarsView;
import com.alvevel.reading.widgets.WavingProcessDialog;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.constants.PicBookProductEvent;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.alvevel.reading.product.ui.pages.widgets.AudioPlayButton;
import com.alvevel.reading.product.ui.pages.widgets.RecordButton;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

@Route(path = "/picturebook/activity/pages")
public class PictureBookPagesActivity extends RendaVelBaseActivity implements
        PictureBookPageList.LoadListener, ViewPager.OnPageChangeListener, ProductRecorder.RecordListener,
        AudioPlayButton.AudioStatusListener, PictureBookEndPageFragment.PictureBookEndPageInterface, PictureBookPageFragment.PageInterface {

    /***
     * Official book read mode: readonly
     *
     * @param context context to call activity
     * @param bookId book id received for reading
     */
    public static void startOfficialReading(Context context, long bookId,
                                            PictureBook.Orientation orientation) {

        UMAnalyticsHelper.onEvent(context, "Book_Read", "页面进入");
        // Mode 1 loads the official pages of the book by bookId. This starter always sets
        // producType to 1.
        Intent intent = new Intent(context, PictureBookPagesActivity.class);
        intent.putExtra("mode", 1);
        intent.putExtra("bookId", bookId);
        intent.putExtra("orientation", orientation.value());
        // The key is spelled producType to match the @Autowired name on mProductType. Changing
        // only one side leaves mProductType at 0.
        intent.putExtra("producType", 1);
        context.startActivity(intent);
    }

    /**
     * product read mode: review readonly
     *
     * @param context context to call activity
     * @param productId product id received for reading
     */
    public static void startProductReading(Context context, long productId,
                                           PictureBook.Orientation orientation, int productType) {
        // A requestCode of 0 makes the for-result variant fall back to a plain startActivity.
        startProductReadingForResult(context, productId, orientation, productType, false, 0);
    }

    /**
     * Starts mode 0 for an existing product. A result is requested only when requestCode is
     * positive and the context is an Activity. In every other case, for example requestCode 0 or a
     * non-Activity context, it starts normally.
     */
    public static void startProductReadingForResult(Context context, long productId,
                                                   PictureBook.Orientation orientation, int productType,
                                                   boolean isFinish, int requestCode) {

        UMAnalyticsHelper.onEvent(context, "Book_Read", "页面进入");
        Intent intent = new Intent(context, PictureBookPagesActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("productId", productId);
        intent.putExtra("orientation", orientation.value());
        intent.putExtra("producType", productType);
        if (requestCode > 0 && context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /***
     * Official book record mode: write and review
     *
     * @param context context to call activity
     * @param bookId book id received for recording
     */
    public static void startRecordingBook(Context context, long bookId,
                                          PictureBook.Orientation orientation) {

        UMAnalyticsHelper.onEvent(context, "Book_Record", "页面进入");
        Intent intent = new Intent(context, PictureBookPagesActivity.class);
        // Mode 2 loads the user's unfinished product for this book. No producType extra is set, so
        // mProductType stays 0 in this mode.
        intent.putExtra("mode", 2);
        intent.putExtra("bookId", bookId);
        intent.putExtra("orientation", orientation.value());
        context.startActivity(intent);
    }

    /**
     * reading mode
     */
    @Autowired(name = "mode")
    int mMode = 0;

    /***
     * task id to be submitted
     */
    @Autowired(name = "taskId")
    long mTaskId = 0;

    /**
     * product id for reading and reviewing
     */
    @Autowired(name = "productId")
    long mProductId = 0;

    /**
     * Read in modes 1 and 2. Modes 0 and 3 load by mProductId instead.
     */
    @Autowired(name = "bookId")
    long bookId = 0;

    /**
     * Passed to loadProductPages and reportListenStart. It is 0 when the extra is absent.
     */
    @Autowired(name = "producType")
    int mProductType = 0;

    /**
     * Raw enum value from the intent. initData turns it into the orientation field, and it
     * defaults to vertical.
     */
    @Autowired(name = "orientation")
    int orientationValue = PictureBook.Orientation.Vertical.value();

    /**
     * Resolved in initData. onBookClicked reuses it when it reopens the published product for
     * reading.
     */
    private PictureBook.Orientation orientation;

    /**
     * Filled in onSomePagesLoaded from the manager and null until then. The share and title code
     * depends on that load having happened.
     */
    private PictureBookProduct product = null;

    /**
     * Created in initData. It owns page loading, the page list, publish checks, publishing and
     * reporting.
     */
    private ProductManager productManager;

    /**
     * Built in onSomePagesLoaded. It is null before the first batch, which is why
     * onAllPagesLoaded, onResume and isCurrentPageContent test for null.
     */
    private PictureBookPageAdapter pageAdapter;

    private ViewPagerFixed viewPager;
    private ViewGroup recordProgressLayout;
    private RecordButton recordButton;
    private AudioPlayButton officialAudioButton;
    private AudioPlayButton myAudioButton;
    private TextView titleText;
    /**
     * Records a page. Its results come back through onRecordStatusChanged, onRecordSuccess and
     * onRecordFailure.
     */
    private ProductRecorder productRecorder;
    /**
     * Set only when the interpret guide stub is inflated. While it is not GONE, canAutoPlayNext
     * refuses to start playback.
     */
    private View touchBlocker;
    private RelativeLayout rootLayout;

    /**
     * Waiting dialog opened on recorder status 2. It is kept so that the success or failure
     * callback can dismiss it.
     */
    private RendaVelDialog recordDialog;
    private StarsView totalStars;

    /**
     * Plays the page audio in read modes. It is shown only when the page has no mode-0 score.
     */
    private AudioPlayButton pageAudioButton;
    /**
     * Replaces pageAudioButton when the page carries a score in mode 0, and is labelled with the
     * numeric score.
     */
    private AudioPlayButton scoredAudioButton;

    private View scoreHintView;
    private StarsView scoreStars;

    private ViewGroup recordTipLayout;

    private ViewGroup listenHintLayout;
    private ImageView avatarView;
    private TextView actionText;
    private TextView pageCounter;

    private TextView scoreText;
    TextView autoPlayToggle;

    private TextView hintView;

    /**
     * Set in startRecordingPage before the lead-in plays. Cleared by completion, cancellation or a
     * refused recorder start. While it is set, auto-play is blocked and drags are cancelled.
     */
    boolean recording = false;
    /**
     * Set after a successful publish in this session. It switches the end-page action from publish
     * to share and changes onBookClicked and isPurchased.
     */
    boolean published = false;

    /**
     * Arrives from a publish check or from the GetStudyInfoSuccess event. showShareDialog returns
     * early while it is null.
     */
    UserStudyInfo studyInfo;

    /**
     * True from the start of a drag until the pager is idle again. canAutoTurn refuses while it is
     * set.
     */
    private boolean scrolling = false;
    /**
     * Loaded from default shared preferences in initData and flipped by the auto-play toggle.
     */
    private boolean autoPlayDisabled = false;
    /**
     * Pager index captured when a drag starts and compared when the pager becomes idle. -1 means
     * no drag is pending.
     */
    private int pendingPageIndex = -1;

    /**
     * Gate used before starting page audio or scheduling a turn. It returns false while recording,
     * before a current page exists, while the guide overlay is visible or invisible, and on the
     * end page.
     */
    boolean canAutoPlayNext() {
        if (recording) {
            return false;
        } else if (getCurrentPage() == null) {
            return false;
        } else if (this.touchBlocker != null && this.touchBlocker.getVisibility() != View.GONE) {
            return false;
        }

        return !this.pageAdapter.isEndPage(this.viewPager.getCurrentItem());
    }

    /**
     * Maps each view to its running fade so that a new request can cancel the old fade first.
     */
    private final HashMap animators = new HashMap();

    /**
     * False before the adapter exists and on the end page.
     */
    private boolean isCurrentPageContent() {
        return this.pageAdapter != null && !this.pageAdapter.isEndPage(this.viewPager.getCurrentItem());
    }

    @Override
    public int getReadCount() {
        // Falls back to 0 until study info has arrived.
        return null != this.studyInfo ? this.studyInfo.getReadCount() : 0;
    }

    /**
     * Handed to the share panel as its panel-share callback. It logs an analytics event for the
     * current mode and returns null in place of Unit.
     */
    private Unit reportShareSheetAnalytics() {
        if (this.isReadMode()) {
            UMAnalyticsHelper.onEvent(this, "Book_Read", "听完直接分享");
        } else if (this.isHighlightEnabled()) {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "录完直接去分享");
        }
        return null;
    }

    private boolean dictionaryShowing = false;
    /**
     * Kept as a single instance so that removeCallbacks on drag, pause and exit can cancel the
     * 3000 ms turn posted by autoPlayIfNeeded.
     */
    private final Runnable autoTurnRunnable = PictureBookPagesActivity.this::autoTurnPage;

    private void onOverlayTapped(View view) {
        // Hiding the blocker lets canAutoPlayNext pass again, so playback held back when the page
        // loaded can start now.
        this.touchBlocker.setVisibility(View.GONE);
        this.autoPlayIfNeeded();
    }

    private void onSubmitTaskClicked(View view) {
        this.submitTask();
    }

    private void onPublishClicked(View view) {
        UMAnalyticsHelper.onEvent(this, "Book_Record", "发布按钮点击");
        this.checkAndPublish();
    }

    private void onShareClicked(View view) {
        this.showShareDialog();
    }

    private void saveAutoPlayDisabled(boolean z) {
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Uses the same key and default preferences that isAutoPlayDisabled reads. apply writes in
        // the background.
        sp.edit().putBoolean("user_disable_auto_play_book", z).apply();
    }

    private boolean isAutoPlayDisabled() {
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("user_disable_auto_play_book", false);
    }

    private void onScoreAbilityChosen(boolean enable) {
        if (enable) {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "打分确认弹框确定");
        }
        // Confirm maps to ability 2 and cancel maps to 1. Both choices are saved, and a successful
        // save leads to the microphone permission request, so recording goes ahead even if scoring
        // is declined.
        int ability = enable ? 2 : 1;
        this.productManager.setScoreAbility(this, ability, new ProductManager.ProductAbilitySetListener() {
            @Override
            public void onAbilitySetSuccess() {
                PictureBookPagesActivity.this.requestRecordPermission();
            }

            @Override
            public void onAbilitySetFailure(String err) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(err);
            }
        });
    }

    private Unit onRecordPermissionResult(Boolean granted) {
        // Recording starts only on grant. A denial leaves the screen unchanged.
        if (granted) {
            this.startRecordingPage();
        }
        return null;
    }

    private void onExitConfirmed(boolean exit) {
        if (exit) {
            // The recording is cancelled before finishing so the recorder does not stay active.
            this.cancelRecording();
            this.finish();
        }
    }

    private void autoTurnPage() {
        if (this.canAutoTurn()) {
            this.turnToNextPage();
        }
    }

    /**
     * Auto-turn is allowed only outside record modes, with auto-play on, no drag in progress, a
     * page that is not the end page, and no dictionary dialog. Unlike canAutoPlayNext, it does not
     * look at the recording flag or the guide overlay.
     */
    private boolean canAutoTurn() {
        return !this.autoPlayDisabled
                && !this.isHighlightEnabled()
                && !this.scrolling
                && !this.pageAdapter.isEndPage(this.viewPager.getCurrentItem())
                && !this.dictionaryShowing;
    }

    /**
     * Logs whether the listen or record session was completed, then leaves through exitPage.
     * exitPage can still ask for confirmation if the recorder is active.
     */
    private void onExitDialogResult(boolean exit) {
        if (exit) {
            if (this.isReadMode()) {
                if (this.productManager.getListenFinishReported()) {
                    UMAnalyticsHelper.onEvent(this, "Book_Read", "全部听完退出");
                } else {
                    UMAnalyticsHelper.onEvent(this, "Book_Read", "未听完退出");
                }
            }
            if (this.isHighlightEnabled() && !this.productManager.getRecordFinishReported()) {
                UMAnalyticsHelper.onEvent(this, "Book_Record", "未发布退出");
            }
            this.exitPage();
        }
    }

    private void onBackClicked(View view) {
        // Sends the back button through the activity's back dispatcher instead of finishing
        // directly.
        this.getOnBackPressedDispatcher().onBackPressed();
    }

    private void onRecordButtonClicked(View view) {
        this.handleRecordTap();
    }

    private void onShareButtonClicked(View view) {
        this.showShareDialog();
    }

    /**
     * The drawable, toast and analytics event all follow the new value.
     */
    private void onAutoPlayToggled(View view) {
        this.autoPlayDisabled = !this.autoPlayDisabled;
        this.saveAutoPlayDisabled(this.autoPlayDisabled);
        this.autoPlayToggle.setBackgroundResource(this.autoPlayDisabled ? R.drawable.e : R.drawable.d);
        // Turning auto-play back on advances at once unless page or scored audio is playing.
        // turnToNextPage still refuses on the end page.
        if (!this.autoPlayDisabled && !this.pageAudioButton.isPlaying() && !this.scoredAudioButton.isPlaying()) {
            this.turnToNextPage();
        }
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(this.autoPlayDisabled ? R.string.e : R.string.f);
        UMAnalyticsHelper.onEvent(this, "Book_Read", this.autoPlayDisabled ? "切换成手动翻页" : "切换成自动动翻页");
    }

    /**
     * Runs posted after setText so that the line count reflects the new title. A wrapped title
     * gets the R.dimen.b size on its paint.
     */
    private void adjustTitleTextSize() {
        if (this.titleText.getLineCount() > 1) {
            titleText.getPaint()
                    .setTextSize(ResourcesUtils.getDimension(this.getActivity(), R.dimen.b));
        }
    }

    /**
     * End action of a fade-in. It only forgets the animator, and the view stays visible at full
     * alpha.
     */
    private void clearAnimatorForShow(View view) {
        this.animators.remove(view);
    }

    /**
     * End action of a fade-out. Alpha stays at 0 until the next animateViewVisibility call resets
     * it, either to 1 or to 0 before a fade-in.
     */
    private void hideViewAfterAnimation(View view) {
        view.setVisibility(View.INVISIBLE);
        this.animators.remove(view);
    }

    private Unit reportShareSuccess(Boolean success, SocialType socialType) {
        // Only a successful share is reported, with the share type mapped from the chosen social
        // platform.
        if (success) {
            ProductManager.reportShareSuccess(this.productManager.pages().getProduct(),
                    ShareTypeForReport.getSocialShareTypeForReport(socialType));
            if (this.isReadMode()) {
                UMAnalyticsHelper.onEvent(this.getActivity(), "Share_Event", "听完直接分享成功");
            } else if (this.isHighlightEnabled()) {
                UMAnalyticsHelper.onEvent(this.getActivity(), "Share_Event", "录完直接分享成功");
            }
        }
        return null;
    }

    /**
     * Hidden always means INVISIBLE rather than GONE, so hidden controls keep their layout space.
     */
    void animateViewVisibility(final View view, boolean visible, boolean animated) {
        ViewPropertyAnimatorCompat animator = (ViewPropertyAnimatorCompat) this.animators.get(view);
        // A running fade is cancelled and alpha restored, so that a reversed request does not
        // leave the view half transparent.
        if (animator != null) {
            animator.cancel();
            ViewCompat.setAlpha(view, 1.0F);
            this.animators.remove(view);
        }

        // A non-animated request sets visibility directly at full alpha, even when the view is
        // already in that state.
        if (!animated) {
            ViewCompat.setAlpha(view, 1.0F);
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            return;
        }

        // Animated requests for the state the view already has return without restarting a fade. A
        // view that is GONE and asked to hide still fades out and ends up INVISIBLE.
        if (visible && view.getVisibility() == View.VISIBLE) {
            return;
        }

        if (!visible && view.getVisibility() == View.INVISIBLE) {
            return;
        }

        // A fade-in starts from alpha 0 with the view already VISIBLE and reaches 1 after 300 ms.
        // A fade-out goes to 0 over 300 ms and only then becomes INVISIBLE.
        if (visible) {
            ViewCompat.setAlpha(view, 0.0F);
            view.setVisibility(View.VISIBLE);
            animator = ViewCompat.animate(view).setDuration(300L).alpha(1.0F);
            this.animators.put(view, animator);
            animator.withEndAction(() -> this.clearAnimatorForShow(view));
            animator.start();
        } else {
            animator = ViewCompat.animate(view).setDuration(300L).alpha(0.0F);
            this.animators.put(view, animator);
            animator.withEndAction(() -> this.hideViewAfterAnimation(view));
            animator.start();
        }
    }

    public boolean hasShownInterpretGuide() {
        // The flag is shared with markInterpretGuideShown. Once it is set, showInterpretGuide
        // never inflates the guide again.
        return AppKeyValueStore.getBoolean("has_show_interprete_guide", false);
    }

    public void markInterpretGuideShown() {
        AppKeyValueStore.putBoolean("has_show_interprete_guide", true);
    }

    /**
     * Pages that need recording start playback by simulating a tap. In read modes it taps the
     * scored button if mode 0 has a score for the page, otherwise the page button. In record modes
     * it taps the own-audio button. Other pages instead post the auto-turn runnable for 3000 ms
     * when turning is allowed, so pages without a recording part advance after three seconds.
     */
    void autoPlayIfNeeded() {
        PictureBookPage page = this.getCurrentPage();
        if (null == page) {
            return;
        } else if (page.needRecord()) {
            if (this.isReadMode()) {
                if (this.hasScoreForPage(page)) {
                    this.scoredAudioButton.performClick();
                } else {
                    this.pageAudioButton.performClick();
                }
            } else {
                this.myAudioButton.performClick();
            }
        } else if (this.canAutoTurn() && this.isCurrentPageContent()) {
            this.viewPager.postDelayed(this.autoTurnRunnable, 3000L);
        }
    }

    /**
     * The page is captured now, so the recorder starts with the id of the page that was current at
     * the tap.
     */
    void startRecordingPage() {
        final PictureBookPage page = this.getCurrentPage();
        if (null == page) {
            return;
        }
        // The flag is set before the lead-in so that drags and auto-play are blocked while
        // recordButton plays its intro.
        this.recording = true;

        this.myAudioButton.setEnabled(false);
        this.recordButton.startRecording(new RecordButton.RecordPlaybackListener() {
            @Override
            public void onPlaybackComplete() {
                // The recorder starts only after the lead-in completes. A refused start restores
                // the flag and the own-audio button and shows a toast.
                if (!PictureBookPagesActivity.this.productRecorder.startRecord(PictureBookPagesActivity.this
                        .mProductId, page.getPageId())) {
                    PictureBookPagesActivity.this.recording = false;
                    PictureBookPagesActivity.this.myAudioButton.setEnabled(true);
                    RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.u);
                }
            }

            @Override
            public void onPlaybackStopped() {
            }
        });
    }

    /**
     * On success it marks the product published, refreshes the bar so the end page switches to
     * share, posts a publish event on EventBus and refreshes the end-page fragment. On failure it
     * only shows the message. stripped adds one extra share analytics event, and checkAndPublish
     * passes false.
     */
    void publishRecording(final boolean stripped) {
        XCProgressHUD.show(this);
        this.productManager.publishProduct(this, this.mProductId, new ProductManager.ProductPublishListener() {
            @Override
            public void onPublishSuccess() {
                XCProgressHUD.dismiss(PictureBookPagesActivity.this);
                UMAnalyticsHelper.onEvent(PictureBookPagesActivity.this, "Book_Record", "发布成功");
                if (stripped) {
                    UMAnalyticsHelper.onEvent(PictureBookPagesActivity.this, "Share_Event", "录制完成分享并发布成功");
                }
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.l);
                PictureBookPagesActivity.this.published = true;
                PictureBookPagesActivity.this.refreshPageUi(true);
                EventBus.getDefault().post(new Event(EventType.kEventPublishSuccess));
                PictureBookPagesActivity.this.showEndPageResult();
            }

            @Override
            public void onPublishFailure(String message) {
                XCProgressHUD.dismiss(PictureBookPagesActivity.this);
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
            }
        });
    }

    /**
     * Called when later pages arrive. If the adapter already exists, it is told to rebuild its
     * items.
     */
    @Override
    public void onAllPagesLoaded() {

        if (this.pageAdapter != null) {
            this.pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The HUD is dismissed even when the activity is already destroyed. Views are only touched
     * while it is alive.
     */
    @Override
    public void onSomePagesLoaded() {
        XCProgressHUD.dismiss(this);
        if (!this.isDestroy()) {
            // The product id is always taken from the loaded product, so in official and record
            // modes mProductId becomes the id of the product that was found.
            this.product = this.productManager.getProduct();
            this.mProductId = this.product.getProcutId();
            this.initPagerAdapter();
            this.setTitle(this.product.getBook().getTitle());
            this.refreshPageUi(true);
            this.loadAuthorAvatar();
            this.showInterpretGuide();

            // When the guide was just inflated and its blocker is not GONE, auto-play waits until
            // onOverlayTapped.
            if (this.canAutoPlayNext()) {
                this.autoPlayIfNeeded();
            }

            if (this.isReadMode()) {
                this.productManager.reportListenStart(this.mProductType);
            }

            // With a single content page, index 1 is already the end page, so listening counts as
            // finished right away. onPageSelected uses the same position + 1 rule for later pages.
            if (this.pageAdapter.isEndPage(1) && this.isReadMode()) {
                this.productManager.reportListenFinish();
            }
        }
    }

    @Override
    public void onLoadFailure(String message) {
        // The pager stays without an adapter, so only the HUD and the message change.
        XCProgressHUD.dismiss(this);
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
    }

    void setTitle(String title) {
        // Null or empty titles clear the text. Otherwise the size check is posted so that it
        // measures the new text after layout.
        if (title != null && title.length() != 0) {
            this.titleText.setText(title);
            this.titleText.post(this::adjustTitleTextSize);
        } else {
            this.titleText.setText("");
        }
    }

    /**
     * Uses getCurrentProduct, so mode 2 shows the official product's author and mode 3 shows no
     * avatar. The 2 dp value is converted to pixels before it is passed to the circle loader.
     */
    private void loadAuthorAvatar() {
        PictureBookProduct product = this.getCurrentProduct();
        if (null != product && null != product.getAuthor()) {
            String uri = product.getAuthor().getAvatarUrl();
            int radius = AndroidPlatformUtil.dpToPx(2.0F, this);
            int color = Color.rgb(164, 84, 25);
            ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(uri, this.avatarView, 0, color, radius);
        }

    }

    /**
     * Both routes into recording, score-ability chosen or already set, end here before any
     * recording starts.
     */
    void requestRecordPermission() {
        PermissionUtil.INSTANCE.requestPermission(this, "android.permission.RECORD_AUDIO", this::onRecordPermissionResult, null);
    }

    @Override
    public void onRecordSuccess(String audioUrl, AudioSentenceScore score) {
        // The waiting dialog opened in onRecordStatusChanged is closed before the result is
        // applied.
        if (this.recordDialog != null) {
            this.recordDialog.dismiss(true);
        }

        PictureBookPage page = this.getCurrentPage();
        if (null != page) {
            // The uploaded audio url and score are stored on the page that is current at callback
            // time. The bar and the page fragment are then redrawn from them.
            page.setAudioUrl(audioUrl);
            page.setScore(score);
            this.refreshPageUi(true);
            this.refreshPageFragment(this.viewPager.getCurrentItem());
            if (score != null) {
                // The non-animated reset to 0 comes first, so the animated call that follows
                // starts from zero stars.
                this.totalStars.setStars(0, false);
                this.totalStars.setStars(score.getTotalScore().getRank(), true);
            }
        }
    }

    @Override
    public void onRecordFailure(String message) {
        // Failure only closes the waiting dialog and shows the message. The page keeps its
        // previous audio and score.
        if (this.recordDialog != null) {
            this.recordDialog.dismiss(true);
        }

        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(message);
    }

    @Override
    public void onRecordStatusChanged(int status) {
        // Only status 2 opens the waiting dialog. Its handle is stored for the result callbacks.
        if (status == 2) {
            this.recordDialog = WavingProcessDialog.showDialog(this, this.getString(R.string.p));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // At the start of a drag, the origin page is stored, a pending auto-turn is dropped and
        // all playback stops.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            this.pendingPageIndex = this.viewPager.getCurrentItem();
            this.viewPager.removeCallbacks(this.autoTurnRunnable);
            this.scrolling = true;

            this.stopAllAudio();
            if (this.recording) {
                // Cancel the drag so the pager does not turn while recording
                long now = SystemClock.uptimeMillis();
                MotionEvent ev = MotionEvent.obtain(now - 300L, now, MotionEvent.ACTION_CANCEL, 10.0F, 10.0F, 0);
                this.viewPager.onTouchEvent(ev);
            }
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            this.reportPageTurnDirection();
            this.scrolling = false;
            if (this.canAutoPlayNext()) {
                this.autoPlayIfNeeded();
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float v, int i1) {

    }

    /**
     * Listening is reported finished when the last content page is selected (the next index is the
     * end page), not when the end page itself is reached.
     */
    @Override
    public void onPageSelected(int position) {
        this.refreshPageUi(true);
        if (this.pageAdapter.isEndPage(position + 1) && this.isReadMode()) {
            this.productManager.reportListenFinish();
        }
        // In record modes, reaching the end page runs a publish check. A success stores study info
        // and shows the product score badge. A failure is ignored.
        if (this.isHighlightEnabled() && this.pageAdapter.isEndPage(position)) {
            this.productManager.checkPublish(this, this.mProductId, new ProductManager.ProductPublishCheckListener() {
                @Override
                public void onCheckSuccess(UserStudyInfo studyInfo) {
                    PictureBookPagesActivity.this.studyInfo = studyInfo;
                    if (PictureBookPagesActivity.this.productManager.getProduct() != null) {
                        PictureBookPagesActivity.this.showProductScoreBadge(PictureBookPagesActivity.this.productManager.getProduct());
                    }
                }

                @Override
                public void onCheckFailure(String s) {
                }
            });
        }
    }

    /**
     * Compares the final position with the drag origin. A drag that snaps back logs nothing.
     * Programmatic turns never set the origin, so they report nothing.
     */
    private void reportPageTurnDirection() {
        if (this.pendingPageIndex != -1) {
            if (this.viewPager.getCurrentItem() > this.pendingPageIndex) {
                if (this.isReadMode()) {
                    UMAnalyticsHelper.onEvent(this, "Book_Read", "向后翻页");
                } else if (this.isHighlightEnabled()) {
                    UMAnalyticsHelper.onEvent(this, "Book_Record", "向后翻页");
                }
            } else if (this.viewPager.getCurrentItem() < this.pendingPageIndex) {
                if (this.isReadMode()) {
                    UMAnalyticsHelper.onEvent(this, "Book_Read", "向前翻页");
                } else if (this.isHighlightEnabled()) {
                    UMAnalyticsHelper.onEvent(this, "Book_Record", "向前翻页");
                }
            }
            this.pendingPageIndex = -1;
        }
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // An open alert dialog consumes the back press first. Otherwise an exit confirmation
        // appears, and true is returned in both cases so back never closes the screen on its own.
        if (SDAlertDlg.handleBackPressed(this)) {
            return true;
        }
        SDAlertDlg.showDlg(this.getString(R.string.g), this, this::onExitDialogResult)
                .setConfirmText(this.getString(R.string.d));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops the pager from calling back into the destroyed activity.
        this.viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);
        // Closing the dictionary in read mode turns the page at once when no page or scored audio
        // is playing. This way, a page whose audio ended while the dictionary blocked canAutoTurn
        // still advances.
        if (event.getType() == EventType.kEventDismissDictionaryDlg) {
            this.dictionaryShowing = false;
            if (this.isReadMode() && this.canAutoTurn() && !this.pageAudioButton.isPlaying() && !this.scoredAudioButton.isPlaying()) {
                this.turnToNextPage();
            }
        } else if (event.getType() == EventType.kEventShowDictionaryDlg) {
            if (this.isReadMode()) {
                UMAnalyticsHelper.onEvent(this, "Book_Read", "翻译功能使用");
            }
            if (this.isHighlightEnabled()) {
                UMAnalyticsHelper.onEvent(this, "Book_Record", "翻译功能使用");
            }
            // While this is set, canAutoTurn refuses, so neither audio end nor the 3000 ms
            // runnable turns the page.
            this.dictionaryShowing = true;
        } else if (event.getType() == PicBookProductEvent.GetStudyInfoSuccess) {
            // Study info delivered by event also refreshes the end page so it can show the new
            // numbers.
            this.studyInfo = (UserStudyInfo) event.getData();
            this.showEndPageResult();
        }

    }

    /**
     * The end page is the adapter's last item. If its fragment does not exist yet, nothing is
     * refreshed.
     */
    private void showEndPageResult() {
        int count = this.pageAdapter.getCount();
        PictureBookEndPageFragment fragment = (PictureBookEndPageFragment) this.pageAdapter.getFragmentAt(count - 1);
        if (fragment == null) {
            return;
        }

        fragment.refreshView();
    }

    private void showInterpretGuide() {
        // The guide is marked shown before it is inflated, so it appears only once.
        if (!this.hasShownInterpretGuide()) {
            this.markInterpretGuideShown();
            ViewStub stub = this.findViewById(R.id.f0);
            stub.inflate();
            this.touchBlocker = this.findViewById(R.id.U);
            // The blocker consumes every touch, so the pager cannot be swiped until the guide's
            // dismiss view is tapped.
            this.touchBlocker.setOnTouchListener((v, event) -> true);
            this.findViewById(R.id.g).setOnClickListener(PictureBookPagesActivity.this::onOverlayTapped);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen releases keep-screen-on, cancels a recording in progress, stops every
        // player and drops a pending auto-turn.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.cancelRecording();
        this.stopAllAudio();
        this.viewPager.removeCallbacks(this.autoTurnRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while the activity is resumed.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A page without recording schedules its auto turn again after returning to the screen.
        if (this.pageAdapter != null && this.canAutoPlayNext() && !this.getCurrentPage().needRecord()) {
            this.autoPlayIfNeeded();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.c;
    }

    @Override
    protected void getViews() {
        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.titleText = this.findViewById(R.id.Q);
        this.viewPager = this.findViewById(R.id.e0);
        this.recordProgressLayout = this.findViewById(R.id.c0);
        this.totalStars = this.findViewById(R.id.C);
        this.recordButton = this.findViewById(R.id.h);
        this.myAudioButton = this.findViewById(R.id.f);
        this.officialAudioButton = this.findViewById(R.id.e);
        this.pageAudioButton = this.findViewById(R.id.c);
        this.scoreHintView = this.findViewById(R.id.X);
        this.scoredAudioButton = this.findViewById(R.id.d);
        this.scoreStars = this.findViewById(R.id.y);
        this.recordTipLayout = this.findViewById(R.id.Z);
        this.listenHintLayout = this.findViewById(R.id.Y);
        this.avatarView = this.findViewById(R.id.r);
        this.actionText = this.findViewById(R.id.j);
        this.hintView = this.findViewById(R.id.i);
        this.pageCounter = this.findViewById(R.id.I);
        this.scoreText = this.findViewById(R.id.L);
        this.autoPlayToggle = this.findViewById(R.id.E);
        this.rootLayout = this.findViewById(R.id.B);
    }

    /**
     * Injects the extras, then loads the saved auto-play choice and starts the page load for the
     * mode. Modes 0 and 3 load an existing product by id and type, mode 1 loads the official book,
     * and mode 2 loads the user's unfinished product for the book. Any other mode returns false
     * before the recorder and HUD are created.
     */
    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        this.orientation = PictureBook.Orientation.fromValue(this.orientationValue);
        this.autoPlayDisabled = this.isAutoPlayDisabled();
        this.productManager = new ProductManager(this);
        switch (this.mMode) {
            case 0:
                this.productManager.loadProductPages(this.mProductId, this.mProductType);
                break;
            case 1:
                this.productManager.loadOfficialPages(this.bookId);
                break;
            case 2:
                this.productManager.loadUnfinishedProductPages(this.bookId);
                break;
            case 3:
                this.productManager.loadProductPages(this.mProductId, this.mProductType);
                break;
            default:
                return false;
        }

        this.productRecorder = new ProductRecorder(this);
        this.productRecorder.setRecordListener(this);
        XCProgressHUD.show(this);
        return true;
    }

    @Override
    protected void initViews() {
        // With an immersive layout, the root layout is pushed down by the status bar height.
        if (ImmersionUtil.INSTANCE.supportImmersion()) {
            ((ViewGroup.MarginLayoutParams) this.rootLayout.getLayoutParams()).topMargin = AndroidPlatformUtil.getStatusBarHeight(this);
        }
        int textColorId;
        // The official and scored buttons share this icon set and label. The own-audio button gets
        // its own set, colour and label below, and all three use the same converted dp sizes.
        int[] backgroundDrawable = new int[]{R.drawable.f, R.drawable.g, R.drawable.h};
        int titleTop = AndroidPlatformUtil.dpToPx(20.0F, this);
        int textSize = AndroidPlatformUtil.dpToPx(18.0F, this);
        int buttonWidth = AndroidPlatformUtil.dpToPx(38.0F, this);
        int buttonHeight = AndroidPlatformUtil.dpToPx(24.0F, this);
        int textColor;
        this.autoPlayToggle.setVisibility(this.isReadMode() ? View.VISIBLE : View.INVISIBLE);
        this.autoPlayToggle.setBackgroundResource(this.autoPlayDisabled ? R.drawable.e : R.drawable.d);
        this.officialAudioButton.setIconResources(backgroundDrawable, R.drawable.h);
        this.officialAudioButton.setCenter(titleTop, textSize);
        this.officialAudioButton.setText(this.getString(R.string.h));
        this.officialAudioButton.setTextPosition(buttonWidth, buttonHeight);
        textColor = this.getResources().getColor(R.color.c);
        this.officialAudioButton.setTextColor(textColor);
        this.scoredAudioButton.setIconResources(backgroundDrawable, R.drawable.h);
        this.scoredAudioButton.setCenter(titleTop, textSize);
        this.scoredAudioButton.setText(this.getString(R.string.h));
        this.scoredAudioButton.setTextPosition(buttonWidth, buttonHeight);
        textColor = this.getResources().getColor(R.color.c);
        this.scoredAudioButton.setTextColor(textColor);
        int[] mine = new int[]{R.drawable.i, R.drawable.j, R.drawable.k};
        this.myAudioButton.setIconResources(mine, R.drawable.k);
        this.myAudioButton.setCenter(titleTop, textSize);
        textColorId = this.getResources().getColor(R.color.d);
        this.myAudioButton.setText(this.getString(R.string.j));
        this.myAudioButton.setTextColor(textColorId);
        this.myAudioButton.setTextPosition(buttonWidth, buttonHeight);
        // Mode 3 hides the own-audio button but keeps its layout space.
        if (this.mMode == 3) {
            this.myAudioButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only the page and scored buttons report to this activity, so onPlaybackEnded auto-turns
     * after those players and never after the record-mode buttons.
     */
    @Override
    protected void registerListeners() {
        this.findViewById(R.id.s).setOnClickListener(this::onBackClicked);
        this.recordButton.setOnClickListener(this::onRecordButtonClicked);
        this.pageAudioButton.setAudioStatusListener(this);
        this.scoredAudioButton.setAudioStatusListener(this);
        this.productManager.setPageLoadListener(this);
        this.viewPager.addOnPageChangeListener(this);
        this.hintView.setOnClickListener(this::onShareButtonClicked);
        this.autoPlayToggle.setOnClickListener(this::onAutoPlayToggled);
    }

    /**
     * From the last content page this moves onto the end page. On the end page, or before the
     * adapter exists, nothing happens.
     */
    void turnToNextPage() {
        if (this.isCurrentPageContent()) {
            this.goToNextPage();
        }

    }

    void goToNextPage() {
        int currentIndex = this.viewPager.getCurrentItem();
        // Smooth scroll, whose speed depends on the duration settings applied in initPagerAdapter.
        this.viewPager.setCurrentItem(currentIndex + 1, true);
    }

    void cancelRecording() {
        // The recorder is told to cancel even when the flag is clear, so repeated calls from
        // onPause and exitPage do not depend on it. UI state is reset only if recording was set.
        this.productRecorder.cancelRecord();
        if (!this.recording) {
            return;
        }

        this.recording = false;
        this.myAudioButton.setEnabled(true);
        this.recordButton.stopRecording();
    }

    /**
     * Unlike cancelRecording, this finishes the recorder, and the result comes back through
     * onRecordSuccess or onRecordFailure. A call while not recording does nothing.
     */
    void completeRecording() {
        if (!this.recording) {
            return;
        }

        this.recording = false;
        this.recordButton.stopRecording();
        this.myAudioButton.setEnabled(true);
        this.productRecorder.completeRecord();
    }

    PictureBookPage getCurrentPage() {
        // Indexes the manager's pages by pager position. Callers check the result for null.
        int pageIndex = this.viewPager.getCurrentItem();
        return this.productManager.pageAt(pageIndex);
    }

    void initPagerAdapter() {
        // Only mode 2 passes the record flag to the adapter. Mode 3 is built as a non-record
        // adapter.
        boolean isRecordMode = this.mMode == 2;
        this.pageAdapter = new PictureBookPageAdapter(this.getSupportFragmentManager(), this.productManager.pages(),
                this.product.getBook().hasText(), isRecordMode);
        // Three pages are kept alive on each side of the current one.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter(this.pageAdapter);
        this.viewPager.setScrollDurationFactor(2);
        this.viewPager.setCustomizeScrollDuration(1000);
    }

    /**
     * Read modes get the page's own audio url and record modes get null. getRecordAudioUrl and
     * getOfficialAudioUrlForPage are the record-mode counterparts and return null in read modes.
     */
    public String getReadAudioUrl() {
        PictureBookPage page = this.getCurrentPage();
        return null == page || this.isHighlightEnabled() ? null : page.getAudioUrl();
    }

    private String getRecordAudioUrl() {
        PictureBookPage page = this.getCurrentPage();
        return null == page || !this.isHighlightEnabled() ? null : page.getAudioUrl();
    }

    private String getOfficialAudioUrlForPage() {
        PictureBookPage page = this.getCurrentPage();
        return null == page || !this.isHighlightEnabled() ? null : page.getOfficialAudioUrl();
    }

    /**
     * Mode 3 has no product for the avatar, mode 2 uses the official product, and the read modes
     * use the loaded product.
     */
    private PictureBookProduct getCurrentProduct() {
        if (this.mMode == 3) {
            return null;
        } else {
            return this.mMode == 2 ? this.productManager.getOfficialProduct() : this.productManager.getProduct();
        }
    }

    @Override
    public AudioSentenceScore getSentenceScore(long pageId) {
        // Linear search over the loaded pages by id. Returns null when no page matches or the
        // matching page has no score.
        for (int i = 0, count = this.productManager.pageCount(); i < count; ++i) {
            PictureBookPage page = this.productManager.pageAt(i);
            if (page.getPageId() == pageId) {
                return page.getScore();
            }
        }

        return null;
    }

    public void exitPage() {
        // While the recorder is active, asks for confirmation and lets onExitConfirmed cancel and
        // finish. Otherwise it drops the pending turn and stops playback before finishing.
        if (this.productRecorder.isActiveRecord()) {
            SDAlertDlg.showDlg(this.getString(R.string.n), this, this::onExitConfirmed)
                    .setConfirmText(this.getString(R.string.d));
        } else {
            this.viewPager.removeCallbacks(this.autoTurnRunnable);
            this.stopAllAudio();
            this.finish();
        }

    }

    @Override
    public void onBookClicked() {
        // Read modes rewind to the first page and clear the listen-finished flag, so reaching the
        // end again reports again.
        if (this.isReadMode()) {
            UMAnalyticsHelper.onEvent(this, "Book_Read", "点击再听一次");
            this.viewPager.setCurrentItem(0);
            this.productManager.setListenFinishReported(false);
        } else if (this.published) {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "重听完成作品按钮点击");
            startProductReading(this, this.mProductId, this.orientation, this.mProductType);
        } else {
            this.viewPager.setCurrentItem(0);
        }

    }

    public void showShareDialog() {
        if (this.isReadMode()) {
            UMAnalyticsHelper.onEvent(this, "Book_Read", "点击分享");
        } else if (this.isHighlightEnabled()) {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "点击分享");
        }
        // Without study info, a share tap only logs the click.
        if (this.studyInfo == null) {
            return;
        }
        String defaultTitle = this.getString(R.string.w);
        String title = this.isHighlightEnabled() ? this.getString(R.string.y) : defaultTitle;
        // Read modes describe day count and title. Record modes add the publish count, and with a
        // positive product score they switch to the scored text.
        String description = this.isReadMode()
                ? this.getString(R.string.z, Long.valueOf(this.studyInfo.getDayCount()), this.product.getBook().getTitle())
                : this.getString(R.string.A, Long.valueOf(this.studyInfo.getDayCount()),
                Long.valueOf(this.studyInfo.getPublishCount()), this.product.getBook().getTitle());
        boolean hasScore = this.product.getScore() > 0;
        String content = this.isHighlightEnabled() && hasScore
                ? this.getString(R.string.B, Long.valueOf(this.studyInfo.getDayCount()),
                Long.valueOf(this.studyInfo.getPublishCount()), this.product.getBook().getTitle(),
                Integer.valueOf(this.product.getScore()))
                : description;
        String shareTitle = this.getString(R.string.x);
        // The share service is looked up through ARouter by path on every call.
        ShareService service = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
        Function0<Unit> onPanelShare = this::reportShareSheetAnalytics;
        RendaVelLink rendaVelLink = this.product.getRendaVelLink(this.mMode == 1);
        // The four placeholders get the product id, the book id, 1 or "0" depending on official
        // reading, and the user id.
        String url = String.format(RendaVelShareUrlSuffix.kSharePictureBookProduct2.value(),
                "" + this.product.getProcutId(), "" + this.product.getBook().getBookId(),
                this.mMode == 1 ? Integer.valueOf(1) : "0", "" + AccountImpl.getImpl().getUserId());
        Function2<Boolean, SocialType, Unit> onShareResult = this::reportShareSuccess;
        service.openSharePanel(this.getActivity(), ViewModuleShare.WXMediaType.kWebPage, title, content, shareTitle,
                this.product.getBook().getCoverThumb(), url,
                new RendaVelShareContent(ChatMessageType.kReadingProductShare, rendaVelLink.toJson().toString()),
                onShareResult, onPanelShare, null, false);
    }

    private void updateActionButton() {
        // Mode 3 only wires the click to task submission and keeps the layout's text. Mode 2 shows
        // publish until published, then share. Read modes leave the action view untouched.
        if (this.mMode == 3) {
            this.actionText.setOnClickListener(this::onSubmitTaskClicked);
        } else if (this.mMode == 2) {
            if (!this.published) {
                this.actionText.setText(R.string.k);
                this.actionText.setOnClickListener(this::onPublishClicked);
            } else {
                this.actionText.setText(R.string.w);
                this.actionText.setOnClickListener(this::onShareClicked);
            }
        }
    }

    /**
     * Single place that sets which controls are shown for the current index. The end page hides
     * the page controls and shows the mode's action and the listen hint. Content pages set audio
     * urls, score stars and the page counter.
     */
    void refreshPageUi(boolean animated) {
        int pageIndex = this.viewPager.getCurrentItem();
        if (this.pageAdapter.isEndPage(pageIndex)) {
            PictureBookProduct product;
            this.animateViewVisibility(this.recordProgressLayout, false, animated);
            this.animateViewVisibility(this.pageCounter, false, animated);
            this.updateActionButton();
            this.animateViewVisibility(this.recordTipLayout, false, animated);
            this.animateViewVisibility(this.autoPlayToggle, false, animated);
            this.animateViewVisibility(this.totalStars, false, animated);
            if (this.mMode == 3 || this.mMode == 2) {
                this.animateViewVisibility(this.actionText, true, animated);
            }

            // The assignment inside the condition runs only when the record-mode checks before it
            // pass. The badge shows only when unpublished, in record mode, with a positive score.
            this.animateViewVisibility(this.scoreText, !this.published && this.isHighlightEnabled()
                    && (product = this.productManager.getProduct()) != null
                    && product.getScore() > 0, animated);
            if (this.isReadMode()) {
                this.animateViewVisibility(this.listenHintLayout, true, animated);
            }

            this.animateViewVisibility(this.titleText, false, animated);
            this.animateViewVisibility(this.totalStars, false, animated);
        } else {
            this.animateViewVisibility(this.scoreText, false, animated);
            this.animateViewVisibility(this.titleText, true, animated);
            PictureBookPage page = this.productManager.pageAt(pageIndex);
            boolean needsRecording = this.isHighlightEnabled() && page.needRecord();
            this.animateViewVisibility(this.recordProgressLayout, needsRecording, animated);
            boolean hasPageScore = this.hasScoreForPage(page);
            // With a mode-0 page score, the plain page button is hidden and the scored button and
            // stars appear in its place.
            this.animateViewVisibility(this.pageAudioButton, !hasPageScore, animated);
            this.animateViewVisibility(this.scoreHintView, hasPageScore, animated);
            if (hasPageScore) {
                AudioSentenceScore score = page.getScore();
                this.animateViewVisibility(this.scoredAudioButton, true, animated);
                this.scoredAudioButton.setText(Integer.toString(score.getTotalScore().getScore()));
                this.animateViewVisibility(this.scoreStars, true, animated);
                this.scoreStars.setStars(score.getTotalScore().getRank(), false);
            }

            if (needsRecording) {
                UMAnalyticsHelper.onEvent(this, "Book_Record", "播放自己声音按钮点击");
                // The own-audio button receives the official url and the official button receives
                // the recorded url. The official button is shown only when the page has audio.
                this.myAudioButton.setAudioUrl(this.getOfficialAudioUrlForPage());
                String audioUrl = this.getRecordAudioUrl();
                this.officialAudioButton.setAudioUrl(audioUrl);
                this.animateViewVisibility(this.officialAudioButton, page.hasAudio(), animated);
            }

            // Read-mode pages that need recording show the record tip, and both read buttons point
            // to the page's audio url.
            boolean showListenTip = this.isReadMode() && page.needRecord();
            this.animateViewVisibility(this.recordTipLayout, showListenTip, animated);
            if (showListenTip) {
                this.pageAudioButton.setAudioUrl(this.getReadAudioUrl());
                this.scoredAudioButton.setAudioUrl(this.getReadAudioUrl());
            }

            // These two are always hidden without a fade on content pages.
            this.animateViewVisibility(this.actionText, false, false);
            this.animateViewVisibility(this.listenHintLayout, false, false);
            this.animateViewVisibility(this.autoPlayToggle, this.isReadMode(), animated);
            PictureBook book = this.productManager.pages().getPictureBook();
            // The total prefers the book's declared page count. If that is missing or 0, it falls
            // back to the adapter items minus the end page. Example: 12 items and no count give
            // 11, so the first page reads 1/11.
            int totalPages = book == null ? 0 : book.getPageCount();
            if (totalPages <= 0) {
                totalPages = this.pageAdapter.getCount() - 1;
            }

            this.pageCounter.setText(String.format(Locale.getDefault(), "%d/%d", pageIndex + 1, totalPages));
            boolean showCounter = totalPages > 0;
            this.animateViewVisibility(this.pageCounter, showCounter, animated);
            // In record modes, the total stars and the official button's label follow the page
            // score. Without a score, the label reverts to its default text if the page has audio.
            boolean hasTotalScore = this.isHighlightEnabled() && page.getScore() != null;
            this.animateViewVisibility(this.totalStars, hasTotalScore, animated);
            if (hasTotalScore) {
                AudioSentenceScore score = page.getScore();
                this.totalStars.setStars(score.getTotalScore().getRank(), false);
                this.officialAudioButton.setText(Integer.toString(score.getTotalScore().getScore()));
            } else if (page.hasAudio()) {
                this.officialAudioButton.setText(this.getString(R.string.h));
            }

        }
    }


    /**
     * Modes 0 and 1 are read modes and modes 2 and 3 are record modes. initData rejects any other
     * value.
     */
    private boolean isReadMode() {
        return this.mMode == 1 || this.mMode == 0;
    }

    @Override
    public boolean isHighlightEnabled() {
        return this.mMode == 2 || this.mMode == 3;
    }

    /**
     * The same button toggles. A tap while recording completes it, and otherwise, when there is a
     * current page, it goes through prepareRecording.
     */
    void handleRecordTap() {
        if (this.recording) {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "完成录音按钮点击");
            this.completeRecording();
        } else {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "点击录音按钮");
            PictureBookPage page = getCurrentPage();
            if (null == page) {
                return;
            }
            this.prepareRecording();
        }
    }

    void showProductScoreBadge(PictureBookProduct product) {
        this.scoreText.setText(String.format(Locale.getDefault(), "%d", product.getScore()));
        int backgroundId;
        // Ranks 0, 1 and 2 each have their own background. Rank 3 and any other value share the
        // last one.
        switch (product.getRank()) {
            case 0:
                backgroundId = R.drawable.m;
                break;
            case 1:
                backgroundId = R.drawable.l;
                break;
            case 2:
                backgroundId = R.drawable.o;
                break;
            case 3:
            default:
                backgroundId = R.drawable.n;
        }

        this.scoreText.setBackgroundResource(backgroundId);
        // Redraws the bar so that the score text visibility is recomputed with the new badge.
        this.refreshPageUi(true);
    }

    /**
     * A second start while recording is ignored. All playback is stopped first so it does not
     * overlap the recording.
     */
    void prepareRecording() {
        if (this.recording) {
            return;
        }

        this.stopAllAudio();
        this.checkScoreAbilityThenRecord();
    }

    /**
     * Used before recording, on drag start, on pause and on exit.
     */
    void stopAllAudio() {
        this.myAudioButton.stop(true);
        this.officialAudioButton.stop(true);
        this.pageAudioButton.stop(true);
        this.scoredAudioButton.stop(true);
    }

    @Override
    public PictureBookProduct getProduct2() {
        // Null until the first page batch has loaded.
        return this.product;
    }

    void submitTask() {
        XCProgressHUD.show(this);
        // Submits the task id with the domain from PictureBookDomainManager. On success it shows a
        // toast and goes back through the back dispatcher.
        this.productManager.submitTask(this, PictureBookDomainManager.INSTANCE.getDomain(), this.mTaskId, new ProductManager.TaskSubmitListener() {
            @Override
            public void onSubmitSuccess() {
                XCProgressHUD.dismiss(PictureBookPagesActivity.this);
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.v);
                PictureBookPagesActivity.this.getOnBackPressedDispatcher().onBackPressed();
            }

            @Override
            public void onSubmitFailure(String err) {
                XCProgressHUD.dismiss(PictureBookPagesActivity.this);
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(err);
            }
        });
    }

    /**
     * Publishing is a chain of two requests: the check stores study info for later sharing, then
     * publishRecording runs. The HUD is shown here and again in publishRecording, and is dismissed
     * by the check failure or by the publish callbacks.
     */
    void checkAndPublish() {
        XCProgressHUD.show(this);
        this.productManager.checkPublish(this, this.mProductId, new ProductManager.ProductPublishCheckListener() {
            @Override
            public void onCheckFailure(String err) {
                XCProgressHUD.dismiss(PictureBookPagesActivity.this);
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(err);
            }

            @Override
            public void onCheckSuccess(UserStudyInfo userStudyInfo) {
                PictureBookPagesActivity.this.studyInfo = userStudyInfo;
                PictureBookPagesActivity.this.publishRecording(false);
            }
        });
    }

    /**
     * Assumes the item at index is a content page fragment. onRecordSuccess calls it for the
     * current page after storing the new audio and score.
     */
    private void refreshPageFragment(int index) {
        PictureBookPageFragment fragment = (PictureBookPageFragment) this.pageAdapter
                .getFragmentAt(index);
        fragment.refreshContent();
    }

    boolean hasScoreForPage(PictureBookPage page) {
        // Only mode 0 shows per-page scores in the read controls. Official reading never does,
        // even if a page carries a score.
        return this.mMode == 0 && page.getScore() != null;
    }

    /**
     * Logs play or pause for the current mode and always allows the action.
     */
    @Override
    public boolean canPlay(boolean playing) {
        if (playing) {
            if (this.isReadMode()) {
                UMAnalyticsHelper.onEvent(this, "Book_Read", "点击暂停声音");
            } else if (this.isHighlightEnabled()) {
                UMAnalyticsHelper.onEvent(this, "Book_Record", "点击暂停声音");
            }
        } else if (this.isReadMode()) {
            UMAnalyticsHelper.onEvent(this, "Book_Read", "点击播放声音");
        } else if (this.isHighlightEnabled()) {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "点击播放声音");
        }

        return true;
    }

    /**
     * Called when page or scored audio finishes. If canAutoTurn allows it, the next page comes up,
     * which is how pages with audio advance on their own.
     */
    @Override
    public void onPlaybackEnded(AudioPlayButton button) {
        if (this.canAutoTurn()) {
            this.turnToNextPage();
        }

    }

    @Override
    public boolean isPurchased() {
        // && binds tighter than ||, so read modes always count as purchased and record modes only
        // after a publish in this session.
        return this.isReadMode() || this.isHighlightEnabled() && this.published;
    }

    void checkScoreAbilityThenRecord() {
        // With ability 0, the user is asked to choose first and onScoreAbilityChosen saves the
        // answer. Any other value goes straight to the permission request.
        if (this.productManager.getScoreAbility() == 0) {
            UMAnalyticsHelper.onEvent(this, "Book_Record", "打分确认弹框弹出");
            SDAlertDlg dlg = SDAlertDlg.makeDlg(this.getString(R.string.s), this.getString(R.string.q), this,
                    this::onScoreAbilityChosen);
            if (dlg != null) {
                dlg.setConfirmText(this.getString(R.string.t));
                dlg.setCancelText(this.getString(R.string.r));
                dlg.show();
            }

        } else {
            this.requestRecordPermission();
        }
    }

}
