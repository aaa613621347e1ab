/*
 * Overlay that asks the user to unlock a locked picture book: directly for a sign-in lock, or by
 * sharing first for any other lock type. show inflates it from its layout, binds the book, product
 * and lock type, and adds it on top of the activity's decor view. onFinishInflate must already
 * have found the child views before bindData uses them. A tap on the container starts the unlock,
 * either posting the request at once or opening a share dialog whose successful return posts the
 * same request. A successful request calls the UnlockCallback and then removes the overlay; the
 * close icon and touches on the overlay itself also remove it.
 */
package cn.obvalia.talk.ui.homepage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.image.ImageLoader;
import cn.cydevex.net.HttpTask;
import cn.cydevex.util.LocaleUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.server.CommonParams;
import cn.obvalia.talk.model.url.ShareKey;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareDialog;
import cn.obvalia.talk.ui.utils.ShareModule;
import cn.obvalia.talk.ui.utils.WeixinConfig;

import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.book.ui.BookView;
import com.alvevel.reading.product.model.PictureBookProduct;
import com.alvevel.reading.product.model.PictureBookProductList;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureBookUnlockAlert extends RelativeLayout implements ShareModule.ShareListener {
    private BookView bookView;
    private TextView studyCountView;
    private TextView unlockButton;
    private TextView tipView;
    private ImageView closeView;
    /**
     * Compared only with LockType.signInLock.value(); any other value takes the share path.
     */
    private int unlockType;
    private PictureBook pictureBook;
    private PictureBookProduct product;
    /**
     * The ShareDialog is constructed with this activity.
     */
    private Activity ownerActivity;
    private Context context;


    /**
     * Every constructor keeps the context for string lookups. Child views are found only in
     * onFinishInflate, so an instance that is not inflated from XML has null views.
     */
    public PictureBookUnlockAlert(Context context) {
        super(context);
        this.context = context;
    }

    public PictureBookUnlockAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PictureBookUnlockAlert(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PictureBookUnlockAlert(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public static void show(Activity activity, PictureBook pictureBook,
                            PictureBookProduct product, int unlockType, UnlockCallback unlockCallback) {
        // Inflating with the decor view as parent, without attaching, gives the root FrameLayout
        // layout params. bindData runs before the view is added, so its content is already filled
        // when first drawn.
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        PictureBookUnlockAlert alert = (PictureBookUnlockAlert) LayoutInflater.from(activity).inflate(AppResources.Layout.view_picturebook_unlock_alert, decorView, false);
        alert.bindData(activity, pictureBook, product, unlockType, unlockCallback);
        decorView.addView(alert);
    }

    public void bindData(Activity activity, PictureBook pictureBook,
                         PictureBookProduct product, int unlockType, UnlockCallback unlockCallback) {
        this.ownerActivity = activity;
        this.pictureBook = pictureBook;
        this.product = product;
        this.unlockType = unlockType;
        this.unlockListener = unlockCallback;

        bookView.setBookCover(pictureBook.getCover());
        studyCountView.setText(context.getString(AppResources.StringRes.study_count, product.getStudyCount()));
        // The sign-in type gets the yellow button and the sign-in texts; every other type gets the
        // green button and the share texts, matching the branch in setupListeners.
        if (unlockType == PictureBookProductList.LockType.signInLock.value()) {
            unlockButton.setBackgroundResource(AppResources.DrawableRes.shape_picturebook_unlock_bg_yellow);
            unlockButton.setText(context.getResources().getString(AppResources.StringRes.unlock_sign_in));
            tipView.setText(context.getResources().getString(AppResources.StringRes.unlock_sign_in_tip));
        } else {
            unlockButton.setBackgroundResource(AppResources.DrawableRes.shape_picturebook_unlock_bg_green);
            unlockButton.setText(context.getResources().getString(AppResources.StringRes.unlock_share));
            tipView.setText(context.getResources().getString(AppResources.StringRes.unlock_share_tip));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bookView = (BookView) findViewById(AppResources.Id.bookView);
        studyCountView = (TextView) findViewById(AppResources.Id.tvStudyCount);
        unlockButton = (TextView) findViewById(AppResources.Id.tvUnlock);
        tipView = (TextView) findViewById(AppResources.Id.tvTip);
        closeView = (ImageView) findViewById(AppResources.Id.ivClose);

        setupListeners();
    }

    private void setupListeners() {
        findViewById(AppResources.Id.vgContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unlockType == PictureBookProductList.LockType.signInLock.value()) {
                    requestUnlock();
                } else {
                    // For share unlocks, the dialog gets this alert as its listener, so
                    // onShareReturn can request the unlock after a successful share.
                    final ShareDialog shareDialog = new ShareDialog(ownerActivity);
                    shareDialog.setShareListener(PictureBookUnlockAlert.this);

                    // Share content is set only after the cover load completes, whether or not it
                    // succeeded, with src passed as the image either way. The link format is
                    // filled with the product id, the book id, a literal 0, the user id and the
                    // app type, all as strings.
                    AppContext.getImageLoader().loadImage(pictureBook.getCoverUrl(), new ImageLoader.OnLoadCompleteListener() {

                        @Override
                        public void onLoadComplete(boolean suc, Bitmap src, final String originalURLPath) {
                            shareDialog.setShareContent(context.getString(AppResources.StringRes.unlock_share_title, pictureBook.getTitle()),
                                    context.getString(AppResources.StringRes.unlock_share_content),
                                    String.format(ShareKey.kSharePictureBookProduct.getUrlFormat(), product.getProductId()+"", pictureBook.getBookId()+"", 0+"", AppContext.getAccount().getUserId()+"", AppConfig.getAppType()),
                                    src, pictureBook.getCover());
                            shareDialog.onEditItemSelected(2);
                        }
                    });
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A lock icon is centred over the cover on top of an overlay shape, and the book is sized
        // to 143 dp.
        ImageView imageView = new ImageView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        imageView.setLayoutParams(lp);
        imageView.setImageResource(AppResources.DrawableRes.picture_book_lock);
        bookView.setBookSize(LocaleUtil.dpToPx(143.0F, getContext()));
        bookView.addCoverOverlay(getResources().getDrawable(AppResources.DrawableRes.shape_picturebook_unlock_alert_cover), imageView);
    }

    /**
     * Any touch that reaches the overlay itself, without a child handling it, removes the overlay
     * on its first event and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    /**
     * Removes the overlay from whatever parent holds it and does nothing when it is already
     * detached, so a second call, for example a tap during the 200 ms delay, changes nothing.
     */
    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Set by bindData; it may be null, and it is checked before each use.
     */
    private UnlockCallback unlockListener;

    /**
     * The container is disabled during the request and enabled again only on failure. On success,
     * onUnlocked runs first and the alert is removed 200 ms later.
     */
    private void requestUnlock() {
        // Posts bookid and action, where action is the lock type value, to
        // /ugc/picturebook/unlock.
        JSONObject param = new JSONObject();
        try {
            param.put("bookid", pictureBook.getBookId());
            param.put("action", unlockType);
        } catch (JSONException e) {
        }

        // Disabling the container keeps further taps from sending another request while this one
        // is pending.
        findViewById(AppResources.Id.vgContainer).setEnabled(false);
        CommonParams.post("/ugc/picturebook/unlock", param, new HttpTask.OnTaskFinishListener() {
            @Override
            public void onTaskFinish(HttpTask taskk) {
                if (taskk.result.success) {
                    // The logged success event differs by lock type.
                    if (unlockType == PictureBookProductList.LockType.signInLock.value()) {
                        EventTracker.onEvent(context, "Unlock_Picbooks", "签到解锁成功");

                    } else {
                        EventTracker.onEvent(context, "Unlock_Picbooks", "分享解锁成功");
                    }
                    if (null != unlockListener) {
                        unlockListener.onUnlocked();
                    }
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 200);
                } else {
                    findViewById(AppResources.Id.vgContainer).setEnabled(true);
                }
            }
        });
    }

    /**
     * Only a successful share return starts the unlock request; an unsuccessful return leaves the
     * alert open for another try.
     */
    @Override
    public void onShareReturn(boolean success, WeixinConfig.ShareResult result) {
        if (success) {
            requestUnlock();
        }
    }

    @Override
    public void onShareClick(WeixinConfig.ShareResult result) {

    }

    public interface UnlockCallback {
        void onUnlocked();
    }

}
