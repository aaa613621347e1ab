package cn.obvalia.talk.module.appointment.model;

import com.obvalia.base.appointment.module.Schedule;
import com.obvalia.talk.baseservice.query.QueryList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open lesson times of an official mini-class course for one kind of teacher (1 Chinese, 2
 * foreign), with the two kinds' tips the reply's "ent" gives beside them.
 */
public class OfficialScheduleList extends QueryList<Schedule> {
    private final long courseId;
    private int teacherType;
    private String chineseTeacherTip = "";
    private String foreignTeacherTip = "";

    public OfficialScheduleList(long courseId, int teacherType) {
        this.courseId = courseId;
        this.teacherType = teacherType;
    }

    /** Asks again for the other kind of teacher. */
    public void switchTeacherType(int teacherType) {
        this.teacherType = teacherType;
        refresh();
    }

    public int getTeacherType() {
        return teacherType;
    }

    public String getChineseTeacherTip() {
        return chineseTeacherTip;
    }

    public String getForeignTeacherTip() {
        return foreignTeacherTip;
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/curriculum/officialclass/schedule/list";
    }

    @Override
    protected void fillQueryBody(JSONObject postData) throws JSONException {
        super.fillQueryBody(postData);
        postData.put("kid", courseId);
        postData.put("teachertype", teacherType);
    }

    @Override
    protected void parseNotItemEntityBeforeItems(JSONObject entity) {
        if (entity != null) {
            chineseTeacherTip = entity.optString("chinesetip");
            foreignTeacherTip = entity.optString("foreigntip");
        }
    }

    @Override
    protected Schedule parseItem(JSONObject itemJSON) {
        return itemJSON == null ? null : new Schedule().parse(itemJSON);
    }
}
