/*
 * Lists the lesson times of an official-class schedule and books one when it is tapped. The
 * adapter keeps its own list of times, which setData replaces whole. Each row shows its time
 * formatted from the stamp and shows the full label only for full times. A free time is reserved
 * for this course and the teacher type the schedule list currently holds, and the result is
 * toasted.
 */
package cn.obvalia.talk.module.appointment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.base.appointment.module.ReserveType;
import com.obvalia.base.appointment.module.Schedule;
import com.obvalia.base.appointment.operation.MakeAppointmentOperation;
import com.obvalia.baselogic.constants.AppointmentEventType;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.Event;
import com.obvalia.utils.TimeUtil;

import cn.obvalia.talk.module.appointment.model.OfficialScheduleList;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The rows of the official mini-class schedule: each open lesson time, a taken one marked full.
 */
public class OfficialScheduleAdapter extends BaseAdapter {
    private final Activity activity;
    private final Course course;
    private final OfficialScheduleList scheduleList;
    /**
     * Owned by the adapter: setData copies the given times into it, so later changes to the
     * caller's list show only after another setData.
     */
    private final List<Schedule> items = new ArrayList<>();

    public OfficialScheduleAdapter(Activity activity, List<Schedule> items, Course course, OfficialScheduleList scheduleList) {
        this.activity = activity;
        this.course = course;
        this.scheduleList = scheduleList;
        setData(items);
    }

    /** null empties the list. */
    public void setData(List<Schedule> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Schedule getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the schedule, when setData changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is taken as it is. Every part that varies is set again below, so nothing
        // carries over from the row's last use.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_official_schedule, parent, false);
        // The stamp is multiplied by 1000 before formatting, so it is read as seconds and shown to
        // the minute.
        Schedule schedule = getItem(position);
        ((TextView) view.findViewById(R.id.tvScheduleTime)).setText(TimeUtil.getTimeStr(schedule.getStamp() * 1000, "yyyy-MM-dd HH:mm"));
        TextView state = view.findViewById(R.id.tvScheduleState);
        // Set in both directions, so a reused row never keeps an old full label.
        state.setVisibility(schedule.isFull() ? View.VISIBLE : View.GONE);
        // The lambda captures this row's schedule and replaces the listener from the row's last
        // use.
        view.setOnClickListener(v -> book(schedule));
        return view;
    }

    /**
     * Books a free time for the course with the kind of teacher the list shows; success is posted
     * as kScheduleApplySuccess, which the schedule page waits for. A full time only says so.
     */
    private void book(Schedule schedule) {
        if (schedule.isFull()) {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.official_class_schedule_full);
            return;
        }
        // The teacher type is read from the list at tap time, so after switchTeacherType a booking
        // uses the new type. The stamp is sent unscaled, in the same units the row formats.
        MakeAppointmentOperation.reserveCourse(activity, course.getCourseId(), scheduleList.getTeacherType(),
                ReserveType.kOfficialClass.getValue(), schedule.getStamp(), new MakeAppointmentOperation.OnAppointOfficialCourse() {
                    @Override
                    public void onAppointSuccess() {
                        // The toast comes before the event is posted.
                        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.appointment_submit_success);
                        EventBus.getDefault().post(new Event(AppointmentEventType.kScheduleApplySuccess));
                    }

                    @Override
                    public void onAppointFailed(String reason) {
                        // The failure reason is shown as the toast text, as given.
                        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(reason);
                    }
                });
    }
}
