/*
 * Builds a full-screen overlay for one locked product, with the book cover, its study count and
 * one unlock button. The button's action is chosen at construction from the lock type. A sign-in
 * lock sends the unlock request straight away, while any other lock opens the share panel and
 * sends it only after a share succeeds. The request's reply turns the button back on or closes the
 * overlay. Closing means removing the view from its parent, whether by the close button, a touch
 * outside the card or a successful unlock.
 */
package com.alvevel.reading.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alvevel.reading.R;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.book.ui.BookView;
import com.alvevel.reading.product.model.PictureBookProduct;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import kotlin.Unit;

/**
 * Overlay laid over the activity's content that unlocks a locked product. A sign-in lock is
 * unlocked by asking the server at once; any other lock needs a successful share first. The
 * unlock request carries the book id and the lock type ("action"); on success the callback runs
 * and the overlay goes 200 ms later. A touch outside its card closes it.
 */
public class PictureBookUnlockAlert extends FrameLayout {

    public interface UnlockCallback {
        void onUnlocked();
    }

    private final Activity activity;
    private final PictureBook pictureBook;
    private final PictureBookProduct product;
    private final int unlockType;
    private final UnlockCallback unlockCallback;
    private TextView unlockButton;

    /**
     * Added to the activity's content root at full size, so it covers everything the activity
     * shows; the caller gets the view back.
     */
    public static PictureBookUnlockAlert show(Activity activity, PictureBook pictureBook, PictureBookProduct product,
                                              int unlockType, UnlockCallback unlockCallback) {
        PictureBookUnlockAlert alert = new PictureBookUnlockAlert(activity, pictureBook, product, unlockType, unlockCallback);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(alert, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return alert;
    }

    private PictureBookUnlockAlert(Activity activity, PictureBook pictureBook, PictureBookProduct product,
                                   int unlockType, UnlockCallback unlockCallback) {
        super(activity);
        this.activity = activity;
        this.pictureBook = pictureBook;
        this.product = product;
        this.unlockType = unlockType;
        this.unlockCallback = unlockCallback;
        LayoutInflater.from(activity).inflate(R.layout.reading_view_unlock_alert, this, true);
        BookView bookView = findViewById(R.id.reading_unlock_book);
        bookView.setBookCover(pictureBook.getCoverThumb());
        TextView studyCount = findViewById(R.id.reading_unlock_study_count);
        studyCount.setText(activity.getString(R.string.reading_study_count, product.getStudyCount()));
        unlockButton = findViewById(R.id.reading_unlock_button);
        // The lock type is read once here; both the button text and its action follow it.
        boolean signIn = unlockType == PictureBookProduct.PictureBookLockStatus.signInLock.value();
        unlockButton.setText(signIn ? R.string.reading_unlock_sign_in : R.string.reading_unlock_share);
        unlockButton.setOnClickListener(v -> {
            if (signIn) {
                requestUnlock();
            } else {
                shareThenUnlock();
            }
        });
        findViewById(R.id.reading_unlock_close).setOnClickListener(v -> dismiss());
        // The empty listener makes the card clickable, so touches on the card are taken by it and
        // never reach onTouchEvent, which would close the overlay.
        findViewById(R.id.reading_unlock_card).setOnClickListener(v -> {
        });
    }

    /**
     * Only touches that no child took arrive here, which means touches outside the card. Returning
     * true consumes them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    /**
     * Does nothing once the view is already removed, so the close button and the delayed dismiss
     * after unlocking can both run.
     */
    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void shareThenUnlock() {
        // A null service means none was found under this route, and then the button does nothing.
        ShareService service = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
        if (service == null) {
            return;
        }
        // The share link pattern is filled with the product id, the book id, a fixed "0" and the
        // signed-in user's id, all passed as strings.
        String url = String.format(RendaVelShareUrlSuffix.kSharePictureBookProduct2.value(),
                "" + product.getProcutId(), "" + pictureBook.getBookId(), "0", "" + AccountImpl.getImpl().getUserId());
        String title = activity.getString(R.string.reading_unlock_share_title, pictureBook.getTitle());
        service.openSharePanel(activity, ViewModuleShare.WXMediaType.kWebPage, title, title, title,
                pictureBook.getCoverThumb(), url, null, (success, socialType) -> {
                    // Only a successful share leads to the unlock request.
                    if (success) {
                        requestUnlock();
                    }
                    // The Kotlin callback must return Unit.
                    return Unit.INSTANCE;
                }, null, null, false);
    }

    /** The button is off during the request and on again only after a failure. */
    private void requestUnlock() {
        // This guards against a second request while one is pending.
        unlockButton.setClickable(false);
        new HttpTaskBuilder("/ugc/picturebook/unlock")
                .addParam("bookid", pictureBook.getBookId())
                .addParam("action", unlockType)
                .setListener(task -> {
                    if (task.result.success) {
                        if (unlockCallback != null) {
                            unlockCallback.onUnlocked();
                        }
                        // The callback runs first; the overlay leaves 200 ms later.
                        postDelayed(this::dismiss, 200);
                    } else {
                        // A failure only turns the button back on and shows no message, so the
                        // reader can try again.
                        unlockButton.setClickable(true);
                    }
                })
                .execute();
    }
}
