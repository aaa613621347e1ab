/*
 * Keeps one process-wide map of subcategories keyed by subcategory id, saved to a GBK-encoded JSON
 * file under the app's internal data directory. The first instance() call loads the file, and each
 * addItem replaces the entry and rewrites the whole file as {"list":[...]}.
 */
package com.obvalia.course.category.model;

import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryManager {
    private final static String K_CACHE_FILE_NAME = "SubCategoryManager";
    private final static String LIST = "list";
    /**
     * Built by the first instance() call, which reads the cache file in the constructor.
     */
    private static SubCategoryManager sSubCategoryManager;
    private final HashMap<Integer, SubCategory> mSubCategories = new HashMap<>();

    private SubCategoryManager() {
        loadCache();
    }

    private String getCachePath() {
        return AppStoragePaths.internalDataDir() + K_CACHE_FILE_NAME + ".dat";
    }

    public static SubCategoryManager instance() {
        if (null == sSubCategoryManager) {
            sSubCategoryManager = new SubCategoryManager();
        }
        return sSubCategoryManager;
    }

    private void loadCache() {
        mSubCategories.clear();

        File file = new File(getCachePath());

        JSONObject cache = JsonFiles.readObject(file,"GBK");
        if (cache != null) {
            JSONArray list = cache.optJSONArray(LIST);
            for (int i=0; i<list.length(); i++) {
                JSONObject data = list.optJSONObject(i);
                SubCategory obj = new SubCategory().parse(data);
                // With duplicate ids in the file, the first one read is kept.
                if (!mSubCategories.containsKey(obj.getSubCategoryId())) {
                    mSubCategories.put(obj.getSubCategoryId(), obj);
                }
            }
        }
    }

    private void saveCache() {
        if (mSubCategories.isEmpty()) {
            new File(getCachePath()).delete();
            return;
        }

        JSONObject cache = new JSONObject();
        JSONArray list = new JSONArray();
        // The whole map is serialized on every save, not only the entry that changed.
        Iterator<SubCategory> it = mSubCategories.values().iterator();
        while (it.hasNext()) {
            SubCategory obj = it.next();
            list.put(obj.toJson());
        }
        try {
            cache.put(LIST, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File file = new File(getCachePath());
        JsonFiles.writeObject(cache, file,"GBK");
    }

    public void addItem(SubCategory category) {
        // The stored object is replaced, not copied into, so references obtained earlier keep
        // their old data; CourseCategoryManager.addItem copies into the existing object instead.
        mSubCategories.remove(category.getSubCategoryId());
        mSubCategories.put(category.getSubCategoryId(), category);
        saveCache();
    }
    /**
     * Returns null for an unknown id.
     */
    public SubCategory getItem(int categoryId) {
        return mSubCategories.get(categoryId);
    }
}
