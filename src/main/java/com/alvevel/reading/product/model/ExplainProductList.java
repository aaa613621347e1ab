package com.alvevel.reading.product.model;

import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The picture-book products of the reading home, page by page: type 1 the ones this reader has
 * unlocked, type 2 the locked ones. A limit above 0 caps the page size.
 */
public class ExplainProductList extends QueryList<PictureBookProduct> {
    private final int type;
    private int limit;

    public ExplainProductList(int type) {
        this.type = type;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/picturebook/product/explain/list";
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        postData.put("type", type);
        if (limit > 0) {
            postData.put("limit", limit);
        }
    }

    @Override
    protected PictureBookProduct parseItem(JSONObject itemJSON) {
        return itemJSON == null ? null : new PictureBookProduct().parse(itemJSON);
    }
}
