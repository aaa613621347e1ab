/*
 * Fetches pages from a caller-given URL suffix and parameters through QueryList paging, and keeps
 * the side data each reply carries. The list listens to its own query results: a refresh reports
 * the first batch, then it chains queryMore until hasMore is false. ProductManager builds a new
 * list for each load.
 */
package com.alvevel.reading.product.model;

import com.alvevel.reading.book.model.PictureBook;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The pages of a product (or of a book's official reading), read from the server page by page.
 * Each reply's "ent" also carries the product ("product"), the book's official product
 * ("official_product") and the reader's scoring choice ("score_ability"). The first page of pages
 * is reported with onSomePagesLoaded; the rest are read on at once, and onAllPagesLoaded follows
 * the last.
 */
public class PictureBookPageList extends QueryList<PictureBookPage> implements IQueryList.OnQueryFinishListener {

    public interface LoadListener {
        void onSomePagesLoaded();

        void onAllPagesLoaded();

        void onLoadFailure(String message);
    }

    private final String urlSuffix;
    private final JSONObject params;
    private LoadListener loadListener;
    private PictureBookProduct product;
    private PictureBookProduct officialProduct;
    private int scoreAbility;

    public PictureBookPageList(String urlSuffix, JSONObject params) {
        this.urlSuffix = urlSuffix;
        // A null params object becomes an empty one, so fillQueryBody can iterate it without a
        // check.
        this.params = params == null ? new JSONObject() : params;
        registerOnQueryFinishListener(this);
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public PictureBookProduct getProduct() {
        return product;
    }

    public PictureBookProduct getOfficialProduct() {
        return officialProduct;
    }

    public PictureBook getPictureBook() {
        return product == null ? null : product.getBook();
    }

    public int getScoreAbility() {
        return scoreAbility;
    }

    /**
     * Package-private so that ProductManager can set it after the server accepts a new ability,
     * keeping the cached value current without a reload.
     */
    void setScoreAbility(int scoreAbility) {
        this.scoreAbility = scoreAbility;
    }

    @Override
    protected String getQueryUrlSuffix() {
        return urlSuffix;
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Caller keys are copied after the base fields, so a key with the same name replaces
            // the base value.
            postData.put(key, params.get(key));
        }
    }

    @Override
    protected void parseNotItemEntityBeforeItems(JSONObject entity) {
        if (entity == null) {
            return;
        }
        JSONObject p = entity.optJSONObject("product");
        // The product and the official product are replaced only when present, so a later reply
        // without them keeps the earlier values.
        if (p != null) {
            product = new PictureBookProduct().parse(p);
        }
        JSONObject o = entity.optJSONObject("official_product");
        if (o != null) {
            officialProduct = new PictureBookProduct().parse(o);
        }
        // An absent key keeps the current value rather than resetting it to 0.
        scoreAbility = entity.optInt("score_ability", scoreAbility);
    }

    @Override
    protected PictureBookPage parseItem(JSONObject itemJSON) {
        return itemJSON == null ? null : new PictureBookPage().parse(itemJSON);
    }

    @Override
    public void onQueryFinish(boolean res, boolean isRefresh, String errorMsg) {
        // With no listener, nothing more is requested; this is how ProductManager.load stops a
        // list it replaces.
        if (loadListener == null) {
            return;
        }
        // A failure on any page, first or later, ends the chain with onLoadFailure.
        if (!res) {
            loadListener.onLoadFailure(errorMsg);
            return;
        }
        if (isRefresh) {
            loadListener.onSomePagesLoaded();
        }
        // For example, with three server pages: the refresh reply reports onSomePagesLoaded and
        // asks for more, the second reply asks again, and the third reports onAllPagesLoaded. A
        // single page gives both callbacks in one pass.
        if (hasMore()) {
            queryMore();
        } else {
            loadListener.onAllPagesLoaded();
        }
    }
}
