/*
 * Builds the header form of the course create screen and keeps the state behind it. The
 * constructor inflates the views and, when asked, pre-fills them from an existing course. It
 * records the opening title and description for hasChanges and wires the picker rows to request
 * codes 1001 (category) and 1002 (sub-category). The owning activity passes picker results back
 * through setCategory, setSubCategory and setDuration, and cover results through setCoverPhotos.
 * Saving happens in two steps: checkInput validates the form first, then onPhotosUploaded receives
 * the uploaded photo array, posts everything and gives the parsed course to the listener.
 */
package com.obvalia.course.create;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.CourseClass;
import com.obvalia.course.base.Lesson;
import com.obvalia.course.category.CourseCategorySelectActivity;
import com.obvalia.course.category.SubCategorySelectActivity;
import com.obvalia.course.category.list.CourseCategoryList;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.category.model.SubCategory;
import com.obvalia.course.create.model.CreateType;
import com.obvalia.livebroadcast.SelectTimeLengthActivity;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The form of the course create screen: title, description, category and sub-category, lesson
 * length, cover and, for class courses, the classes. Picking a category, sub-category or length
 * opens its screen, whose result the activity hands back through the setters. Saving sends the
 * form with the uploaded photos and reports the saved course to the listener.
 */
public class CourseCreateHeader {

    /**
     * Callbacks to the owning screen, fired on a cover change, a successful save and a tap on the
     * sort row.
     */
    public interface HeaderViewListener {
        void onPhotosChanged();

        void onCourseSaved(Course course);

        void openPhotoSort();
    }

    private final Activity activity;
    private final View view;
    private final EditText titleInput;
    private final EditText descriptionInput;
    private final TextView categoryView;
    private final TextView subCategoryView;
    private final TextView durationView;
    private final TextView coverView;
    private final TextView sortView;
    private final View classContainer;
    private final CourseCreateClassAdapter classAdapter;

    private final Course course;
    private final CreateType createType;
    private final String initialTitle;
    private final String initialDescription;
    /**
     * -1 means no category has been picked; the sub-category row checks this before opening its
     * picker, and a save sends -1 unchanged.
     */
    private int categoryId = -1;
    /**
     * -1 means none picked; setCategory resets it to -1 whenever the category actually changes.
     */
    private int subCategoryId = -1;
    private int duration;
    /**
     * Index in the length screen's list, sent as "duridx"; only setDuration changes it, so a
     * pre-filled course sends 0 until a new length is picked.
     */
    private int durationIndex;
    private ArrayList<InnerPhoto> coverPhotos = new ArrayList<>();
    private JSONArray classTitles;
    private HeaderViewListener listener;

    public CourseCreateHeader(Activity activity, Course course, CreateType createType, boolean hasInitialCourse) {
        this.activity = activity;
        this.course = course;
        this.createType = createType;
        view = LayoutInflater.from(activity).inflate(R.layout.course_create_header, null);
        titleInput = view.findViewById(R.id.course_create_title);
        descriptionInput = view.findViewById(R.id.course_create_desc);
        categoryView = view.findViewById(R.id.course_create_category);
        subCategoryView = view.findViewById(R.id.course_create_sub_category);
        durationView = view.findViewById(R.id.course_create_duration);
        coverView = view.findViewById(R.id.course_create_cover);
        sortView = view.findViewById(R.id.course_create_sort);
        classContainer = view.findViewById(R.id.course_create_classes);
        ListView classList = view.findViewById(R.id.course_create_class_list);
        classAdapter = new CourseCreateClassAdapter(activity, new ArrayList<>());
        classList.setAdapter(classAdapter);
        // Only class courses show the class list; the adapter is built for every type but stays
        // hidden for the others.
        classContainer.setVisibility(createType == CreateType.kClassCourse ? View.VISIBLE : View.GONE);

        // The pre-fill covers title, description and length; category and sub-category stay -1, so
        // the form starts without them.
        if (hasInitialCourse && course != null) {
            titleInput.setText(course.getTitle());
            descriptionInput.setText(course.getDescription());
            duration = course.getDuration();
            durationView.setText(duration > 0 ? duration + activity.getString(R.string.H1) : "");
        }
        // These are taken after the pre-fill, so hasChanges compares against what the user first
        // saw rather than an empty form.
        initialTitle = titleInput.getText().toString();
        initialDescription = descriptionInput.getText().toString();

        categoryView.setOnClickListener(v -> CourseCategorySelectActivity.start(activity,
                new CourseCategoryList("/ugc/curriculum/category/list"), 1001));
        subCategoryView.setOnClickListener(v -> {
            // The sub-category picker needs a category id, so without one the tap only shows a
            // toast.
            if (categoryId < 0) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.course_create_need_category);
            } else {
                SubCategorySelectActivity.launchForResult(activity, 1002, categoryId);
            }
        });
        // The length screen answers request 1000 with "time_length" and "index" (CourseCreateActivity).
        durationView.setOnClickListener(v -> SelectTimeLengthActivity.start(activity, duration, 1000));
        // The listener opens the sort screen; with no listener set, the tap does nothing.
        sortView.setOnClickListener(v -> {
            if (listener != null) {
                listener.openPhotoSort();
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setHeaderViewListener(HeaderViewListener listener) {
        this.listener = listener;
    }

    /** Returns whether the category changed; a different category clears the sub-category. */
    public boolean setCategory(int categoryId) {
        // Picking the same category again keeps the chosen sub-category: 5 followed by 5 returns
        // false and leaves subCategoryId untouched.
        if (categoryId == this.categoryId) {
            return false;
        }
        this.categoryId = categoryId;
        // The name comes from the category manager's cache; an id the cache does not hold shows an
        // empty label, but the id is still stored and sent.
        CourseCategory category = CourseCategoryManager.instance().getItem(categoryId);
        categoryView.setText(category == null ? "" : category.categoryName());
        subCategoryId = -1;
        subCategoryView.setText("");
        return true;
    }

    /** Returns whether the sub-category changed; null changes nothing. */
    public boolean setSubCategory(SubCategory subCategory) {
        // Picking the sub-category that is already set returns false and leaves the label alone.
        if (subCategory == null || subCategory.getSubCategoryId() == subCategoryId) {
            return false;
        }
        subCategoryId = subCategory.getSubCategoryId();
        subCategoryView.setText(subCategory.getSubName());
        return true;
    }

    /** The lesson length in minutes and its index in the length list; returns whether it changed. */
    public boolean setDuration(int duration, int index) {
        // changed compares only the minutes: picking 30 while 30 is set returns false, yet the new
        // index is still stored.
        boolean changed = duration != this.duration;
        this.duration = duration;
        this.durationIndex = index;
        // The number is followed by the H1 string; 0 or less clears the field.
        durationView.setText(duration > 0 ? duration + activity.getString(R.string.H1) : "");
        return changed;
    }

    public void setCoverPhotos(ArrayList<InnerPhoto> photos) {
        // The given list is kept by reference, not copied; null becomes an empty list, so
        // coverPhotos is never null.
        coverPhotos = photos == null ? new ArrayList<>() : photos;
        coverView.setText(coverPhotos.isEmpty() ? "" : activity.getString(R.string.course_create_cover_set));
        if (listener != null) {
            listener.onPhotosChanged();
        }
    }

    public void setClassTitles(JSONArray titles) {
        classTitles = titles;
    }

    public void addCourseClass(CourseClass courseClass) {
        classAdapter.addCourseClass(courseClass);
    }

    public void updateClassLessons(ArrayList<Lesson> lessons, long classId) {
        classAdapter.updateClassLessons(lessons, classId);
    }

    /** Whether the title or description differ from what the screen opened with. */
    public boolean hasChanges() {
        // Category, length, cover and classes are not compared, so changing only those reports no
        // change.
        return !initialTitle.equals(titleInput.getText().toString())
                || !initialDescription.equals(descriptionInput.getText().toString());
    }

    /** Title, description and, for a new course, the category are required; a toast names the gap. */
    public boolean checkInput() {
        // The text is trimmed before the check, so whitespace alone fails; the save sends the
        // trimmed text as well.
        if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.course_create_need_title);
            return false;
        }
        if (TextUtils.isEmpty(descriptionInput.getText().toString().trim())) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.course_create_need_desc);
            return false;
        }
        // An existing course may be saved without a category, in which case "cate" goes out as -1.
        if (course == null && categoryId < 0) {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.course_create_need_category);
            return false;
        }
        return true;
    }

    /** Saves the course with the uploaded photos; the saved course goes to the listener. */
    public void onPhotosUploaded(JSONArray photos) {
        // kid is 0 when there is no course and the course's id otherwise; ctype is 3 for class
        // courses and 1 for every other create type.
        new HttpTaskBuilder("/ugc/curriculum/save")
                .addParam("kid", course == null ? 0 : course.getCourseId())
                .addParam("ctype", createType == CreateType.kClassCourse ? 3 : 1)
                .addParam("title", titleInput.getText().toString().trim())
                .addParam("desc", descriptionInput.getText().toString().trim())
                .addParam("cate", categoryId)
                .addParam("subcate", subCategoryId)
                .addParam("dur", duration)
                .addParam("duridx", durationIndex)
                .addParam("photos", photos)
                .addParam("classtitles", classTitles)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
                .setListener(task -> {
                    // A failed request only shows the server's message, and the listener is not
                    // called.
                    if (!task.result.success) {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
                        return;
                    }
                    // The saved course is read from data.ent.info; a reply without "ent" passes
                    // null to parse, and the listener still gets the result.
                    JSONObject ent = task.result.data.optJSONObject("ent");
                    Course saved = new Course().parse(ent == null ? null : ent.optJSONObject("info"));
                    if (listener != null) {
                        listener.onCourseSaved(saved);
                    }
                }).execute();
    }
}
