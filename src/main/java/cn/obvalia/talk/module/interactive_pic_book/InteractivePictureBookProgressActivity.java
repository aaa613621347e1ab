/*
 * Shows reading progress as a list of calendar months built from a JSON array passed in the launch
 * intent, and lets the user open the schedule list for the course. initData parses the array and
 * the course id. getViews reads that array, so initData must run first. Array entries become
 * CalendarMonth.Item values, fromItems groups them into months, and the list is positioned from
 * the first month whose index is 2 or more.
 */
package cn.obvalia.talk.module.interactive_pic_book;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obvalia.talk.module.interactive_pic_book.model.CalendarMonth;

import lib.talk.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class InteractivePictureBookProgressActivity extends PictureBookBaseActivity {

    private JSONArray progressArray;
    private long courseId;

    /**
     * content must be JSON array text; initData parses it.
     */
    public static void start(Context context, String content, long courseId) {
        Intent intent = new Intent(context, InteractivePictureBookProgressActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("courseid",courseId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_interactive_picture_book_progress;
    }

    @Override
    protected void getViews() {
        RecyclerView calendarView = (RecyclerView) findViewById(R.id.rv_calender);
        List<CalendarMonth.Item> monthArray = new ArrayList<>();
        int size = progressArray.length();
        for (int i = 0; i < size; i++) {
            // Entries for which parse returns null are skipped.
            CalendarMonth.Item monthInfo = CalendarMonth.Item.parse(progressArray.optJSONObject(i));
            if (monthInfo != null) {
                monthArray.add(monthInfo);
            }
        }

        List<CalendarMonth> dateList = CalendarMonth.fromItems(monthArray);
        // With no months no adapter is set, so the list stays empty.
        if (dateList != null && dateList.size() > 0) {
            CalendarAdapter adapter = new CalendarAdapter(dateList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            calendarView.setLayoutManager(layoutManager);
            calendarView.setAdapter(adapter);
            // move to the first section whose index is 2 or more
            for (CalendarMonth item : dateList) {
                // E.g. indexes 0, 1, 3, 4: the first match is 3, so y1 gets 2; null months are
                // skipped and the loop stops at the first match.
                if (item != null && item.index >= 2) {
                    layoutManager.y1(item.index - 1);
                    break;
                }
            }
        }
    }

    @Override
    protected boolean showBlackStatusBar() {
        return false;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected boolean initData() {
        try {
            String content = getIntent().getStringExtra("content");
            // A fixed default id is used when the extra is absent.
            courseId = getIntent().getLongExtra("courseid",306537937891354L);
            progressArray = new JSONArray(content);
            // True only for a non-empty array; malformed text or any other throwable ends in
            // false.
            return progressArray.length() > 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        findViewById(R.id.btn_reserve).setOnClickListener(view -> {
            // Opens the schedule list for this course, passing 0 as the last argument.
            InteractivePictureBookScheduleListActivity.Companion.start(view.getContext(),courseId,0);
        });
    }

    @Override
    protected boolean hideStatusBar() {
        return true;
    }
}
