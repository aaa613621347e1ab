package com.obvalia.talk.baseui.model.banner;

import android.app.Activity;

import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the banners of a course category page (category and sub-category ids, 0 for none). The
 * listener gets the server's message on failure, else the banners in reply order.
 */
public class BannerOperation {

    public interface OnGetBanner {
        /** The request failed; the server's message. */
        void a(String message);

        /** The banners, possibly empty. */
        void b(ArrayList banners);
    }

    public static void b(Activity activity, long categoryId, long subCategoryId, OnGetBanner listener) {
        new HttpTaskBuilder("/ugc/curriculum/category/banner")
                .addParam("category", categoryId)
                .addParam("subcategory", subCategoryId)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(task -> {
                    if (listener == null) {
                        return;
                    }
                    if (!task.result.success) {
                        listener.a(task.result.errorMessage());
                        return;
                    }
                    ArrayList<Banner> banners = new ArrayList<>();
                    JSONObject data = task.result.data;
                    JSONArray array = data == null ? null : data.optJSONArray("banners");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        banners.add(new Banner().parseJson(array.optJSONObject(i)));
                    }
                    listener.b(banners);
                })
                .execute();
    }
}
