/*
 * Keeps one current PictureBookPageList for the pages screen and sends the screen's actions to the
 * server. Each load builds a fresh list for the mode's URL and id and moves the stored page
 * listener onto it; the getters read from whichever list is current. Two flags guard one-time
 * steps: the listen-finish report is sent once until the caller clears it, and a successful
 * publish marks the recording as published. Requests that take a Context tie their task to its
 * lifecycle owner and report through an optional listener. The listen and share reports are sent
 * without a listener.
 */
package com.alvevel.reading.product.model;

import android.content.Context;

import com.obvalia.baselogic.constants.PicBookProductEvent;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.Event;

import de.greenrobot.event.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the pages of a picture-book product in one of the reader's modes and sends what the pages
 * screen does with it: the scoring choice, publishing, the study check, task submission and the
 * listen and share reports.
 */
public class ProductManager {

    public interface ProductAbilitySetListener {
        void onAbilitySetSuccess();

        void onAbilitySetFailure(String err);
    }

    public interface ProductPublishListener {
        void onPublishSuccess();

        void onPublishFailure(String message);
    }

    public interface ProductPublishCheckListener {
        void onCheckSuccess(UserStudyInfo studyInfo);

        void onCheckFailure(String err);
    }

    public interface TaskSubmitListener {
        void onSubmitSuccess();

        void onSubmitFailure(String err);
    }

    private final Context context;
    /**
     * Starts as an empty list with no suffix, so pages(), pageCount() and the getters work before
     * any load; this list is not refreshed.
     */
    private PictureBookPageList pageList = new PictureBookPageList("", null);
    private PictureBookPageList.LoadListener loadListener;
    /**
     * Set by reportListenFinish and cleared only through setListenFinishReported.
     */
    private boolean listenFinishReported;
    /**
     * Set only when publishProduct succeeds.
     */
    private boolean recordFinishReported;

    public ProductManager(Context context) {
        this.context = context;
    }

    public void setPageLoadListener(PictureBookPageList.LoadListener listener) {
        this.loadListener = listener;
        // Also kept in a field, so that each later load can hand it to the new list.
        pageList.setLoadListener(listener);
    }

    /** A product's pages; productType goes with the request ("type"). */
    public void loadProductPages(long productId, int productType) {
        load("/ugc/picturebook/product/pages", "productid", productId, productType);
    }

    /** The official reading of a book. */
    public void loadOfficialPages(long bookId) {
        // Official pages always go out with type 1, and unfinished pages with type 0.
        load("/ugc/picturebook/book/pages", "bookid", bookId, 1);
    }

    /** The reader's own, not yet published product of a book (made by the server when there is none). */
    public void loadUnfinishedProductPages(long bookId) {
        load("/ugc/picturebook/product/unfinished/pages", "bookid", bookId, 0);
    }

    private void load(String suffix, String key, long id, int type) {
        JSONObject params = new JSONObject();
        try {
            params.put(key, id);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The old list loses its listener first, so a reply still arriving for it stops in its
        // onQueryFinish before any callback or further queryMore.
        pageList.setLoadListener(null);
        // Replacing the list drops its product, official product and score ability until the new
        // list's first reply is parsed.
        pageList = new PictureBookPageList(suffix, params);
        pageList.setLoadListener(loadListener);
        pageList.refresh();
    }

    public PictureBookPageList pages() {
        return pageList;
    }

    public int pageCount() {
        return pageList.itemCount();
    }

    /** The page at index, or null past the pages (the end page). */
    public PictureBookPage pageAt(int index) {
        // For example, with 10 pages, indexes 0 to 9 give pages, while 10 or -1 give null.
        return index >= 0 && index < pageList.itemCount() ? pageList.itemAt(index) : null;
    }

    public PictureBookProduct getProduct() {
        return pageList.getProduct();
    }

    public PictureBookProduct getOfficialProduct() {
        return pageList.getOfficialProduct();
    }

    /** 0: the reader has not chosen; 1: recordings are not scored; 2: they are. */
    public int getScoreAbility() {
        return pageList.getScoreAbility();
    }

    /**
     * This context parameter hides the field and only supplies the lifecycle owner for the
     * request.
     */
    public void setScoreAbility(Context context, final int ability, final ProductAbilitySetListener listener) {
        new HttpTaskBuilder("/ugc/picturebook/score/ability/set")
                .addParam("ability", ability)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (task.result.success) {
                        // The callback reads pageList when the reply arrives, so if a load
                        // happened in between, the new list gets the ability.
                        pageList.setScoreAbility(ability);
                        if (listener != null) {
                            listener.onAbilitySetSuccess();
                        }
                    } else if (listener != null) {
                        listener.onAbilitySetFailure(task.result.errorMessage());
                    }
                })
                .execute();
    }

    public void publishProduct(Context context, long productId, final ProductPublishListener listener) {
        new HttpTaskBuilder("/ugc/picturebook/product/publish")
                .addParam("productid", productId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (task.result.success) {
                        // Only this success sets the flag that getRecordFinishReported exposes; a
                        // failure leaves the flag as it was.
                        recordFinishReported = true;
                        if (listener != null) {
                            listener.onPublishSuccess();
                        }
                    } else if (listener != null) {
                        listener.onPublishFailure(task.result.errorMessage());
                    }
                })
                .execute();
    }

    /** Reads the reader's study record ("ent") before a product is published or shared. */
    public void checkPublish(Context context, long productId, final ProductPublishCheckListener listener) {
        new HttpTaskBuilder("/ugc/picturebook/study/info")
                .addParam("productid", productId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (task.result.success) {
                        if (listener != null) {
                            listener.onCheckSuccess(new UserStudyInfo().parse(task.result.data.optJSONObject("ent")));
                        }
                    } else if (listener != null) {
                        listener.onCheckFailure(task.result.errorMessage());
                    }
                })
                .execute();
    }

    public void submitTask(Context context, int domain, long taskId, final TaskSubmitListener listener) {
        // The product is read when the request is built; with none loaded, productid 0 is sent.
        PictureBookProduct product = getProduct();
        new HttpTaskBuilder("/ugc/picturebook/task/submit")
                .addParam("domain", domain)
                .addParam("taskid", taskId)
                .addParam("productid", product == null ? 0 : product.getProcutId())
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(task -> {
                    if (task.result.success) {
                        if (listener != null) {
                            listener.onSubmitSuccess();
                        }
                    } else if (listener != null) {
                        listener.onSubmitFailure(task.result.errorMessage());
                    }
                })
                .execute();
    }

    /** Tells the server a listen started (action 1). */
    public void reportListenStart(int productType) {
        // The start report carries the caller's productType, while the finish report always sends
        // 0.
        reportListen(1, productType);
    }

    /**
     * Tells the server the reader listened to the last page (action 2), once until the flag is cleared, then posts
     * the reader's study record (GetStudyInfoSuccess) for the end page.
     */
    public void reportListenFinish() {
        if (listenFinishReported) {
            return;
        }
        // The flag is set before the requests go out, so a failed report or check is not retried
        // by a second call.
        listenFinishReported = true;
        reportListen(2, 0);
        // The end page's read count and the share panel wait for the reader's study record.
        PictureBookProduct product = getProduct();
        // This runs even without a product, asking with productid 0, whereas reportListen returns
        // without sending anything.
        checkPublish(context, product == null ? 0 : product.getProcutId(), new ProductPublishCheckListener() {
            @Override
            public void onCheckSuccess(UserStudyInfo studyInfo) {
                EventBus.getDefault().post(new Event(PicBookProductEvent.GetStudyInfoSuccess, studyInfo));
            }

            // A failed check posts nothing, so no GetStudyInfoSuccess event follows.
            @Override
            public void onCheckFailure(String err) {
            }
        });
    }

    private void reportListen(int action, int productType) {
        PictureBookProduct product = getProduct();
        // Without a loaded product, neither action is reported.
        if (product == null) {
            return;
        }
        new HttpTaskBuilder("/ugc/picturebook/product/listen")
                .addParam("productid", product.getProcutId())
                .addParam("type", productType)
                .addParam("action", action)
                .execute();
    }

    public boolean getListenFinishReported() {
        return listenFinishReported;
    }

    /**
     * Clearing the flag lets the next reportListenFinish send both requests again.
     */
    public void setListenFinishReported(boolean reported) {
        this.listenFinishReported = reported;
    }

    /** Whether this screen's recording has been published. */
    public boolean getRecordFinishReported() {
        return recordFinishReported;
    }

    /**
     * Static and tied to no lifecycle: it needs only the product and the channel number, and it
     * returns without sending when the product is null.
     */
    public static void reportShareSuccess(PictureBookProduct product, int shareType) {
        if (product == null) {
            return;
        }
        new HttpTaskBuilder("/ugc/picturebook/product/share")
                .addParam("productid", product.getProcutId())
                .addParam("sharetype", shareType)
                .execute();
    }
}
