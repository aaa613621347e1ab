/*
 * Keeps one process-wide map of course categories keyed by id, backed by a JSON file in the app's
 * internal data directory. The first instance() call builds the manager and reads the file, and
 * each addItem merges the category and then rewrites the whole file as {"list":[...]} in GBK
 * encoding.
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

public class CourseCategoryManager {
    private final static String K_CACHE_FILE_NAME = "CourseCategoryManager";
    private final static String LIST = "list";
    /**
     * Created by the first instance() call, whose constructor reads the cache file, so that first
     * call does disk I/O.
     */
    private static CourseCategoryManager sCourseCategoryManager;
    private final HashMap<Integer, CourseCategory> mCourseCategory = new HashMap<>();

    private CourseCategoryManager() {
        loadCache();
    }

    private String getCachePath() {
        return AppStoragePaths.internalDataDir() + K_CACHE_FILE_NAME + ".dat";
    }

    public static CourseCategoryManager instance() {
        if (null == sCourseCategoryManager) {
            sCourseCategoryManager = new CourseCategoryManager();
        }
        return sCourseCategoryManager;
    }

    private void loadCache() {
        mCourseCategory.clear();

        File file = new File(getCachePath());

        // The same GBK charset is used for reading and writing; a different one would garble text
        // fields.
        JSONObject cache = JsonFiles.readObject(file,"GBK");
        if (cache != null) {
            JSONArray list = cache.optJSONArray(LIST);
            for (int i=0; i<list.length(); i++) {
                JSONObject data = list.optJSONObject(i);
                CourseCategory obj = new CourseCategory().parse(data);
                // If the file holds duplicate ids, the first one read wins.
                if (!mCourseCategory.containsKey(obj.id())) {
                    mCourseCategory.put(obj.id(), obj);
                }
            }
        }
    }

    private void saveCache() {
        if (mCourseCategory.isEmpty()) {
            new File(getCachePath()).delete();
            return;
        }

        JSONObject cache = new JSONObject();
        JSONArray list = new JSONArray();
        Iterator<CourseCategory> it = mCourseCategory.values().iterator();
        while (it.hasNext()) {
            CourseCategory obj = it.next();
            // Every category is written, not only the changed one, so each save costs time in
            // proportion to the map's size.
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

    public CourseCategory addItem(CourseCategory category) {
        // An existing entry is updated in place through copy, so objects handed out earlier see
        // the new data. The return value is the stored instance, which may not be the argument:
        // add A with id 5, then B with id 5, and the result is A holding B's fields.
        if (mCourseCategory.containsKey(category.id())) {
            mCourseCategory.get(category.id()).copy(category);
        } else {
            mCourseCategory.put(category.id(), category);
        }
        saveCache();
        return mCourseCategory.get(category.id());
    }
    /**
     * Returns null for an id that was never added or loaded.
     */
    public CourseCategory getItem(int categoryId) {
        return mCourseCategory.get(categoryId);
    }
}
