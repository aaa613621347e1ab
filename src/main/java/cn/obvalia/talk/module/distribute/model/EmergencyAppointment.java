/*
 * Parses a nested JSON payload into a read-only appointment record. The id, time stamp, title and
 * type come from `ent.info`, the user name from the first entry of `ext.users`, and the tip texts
 * from `ext`. `parse` returns null when any of those nested containers is absent. Equality depends
 * on the id alone.
 */
package cn.obvalia.talk.module.distribute.model;

import cn.obvalia.talk.module.course.model.CourseCategory;

import base.common.utils.Order;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyAppointment {

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE_PARAMETER, ElementType.FIELD, ElementType.METHOD})
    public  @interface EmergencyAppointmentType {
    }

    /**
     * Each optJSONObject/optJSONArray call returns null for a missing key, and the next
     * dereference throws the NullPointerException caught below. A result therefore needs `ent`,
     * `ext`, `ent.info`, `ext.users` and `users[0]`. Missing scalar fields fall back to 0 or "".
     */
    public static EmergencyAppointment parse(JSONObject jsonObject) {
        EmergencyAppointment emergencyAppointment = new EmergencyAppointment();
        try {
            JSONObject ent = jsonObject.optJSONObject("ent");
            JSONObject ext = jsonObject.optJSONObject("ext");
            JSONObject info = ent.optJSONObject("info");
            JSONArray users = ext.optJSONArray("users");
            JSONObject user0 = users.optJSONObject(0);

            emergencyAppointment.id = info.optLong("id");
            emergencyAppointment.stamp = info.optLong("stamp");
            emergencyAppointment.title = info.optString("title");
            emergencyAppointment.type = info.optInt("dtype");
            CourseCategory.fromValue(info.optInt("ctype"));//todo: 观察这个类型有什么用
            emergencyAppointment.userName = user0.optString("name");

            emergencyAppointment.tip = ext.optString("tip");
            emergencyAppointment.tipOpen = ext.optString("tipopen");
        } catch (NullPointerException e) {
            return null;
        }
        return emergencyAppointment;
    }

    private String title;
    private String userName;
    private String tip;
    private String tipOpen;
    private @EmergencyAppointmentType int type;
    private long id;
    private long stamp;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The stamp is held in seconds and turned into milliseconds before formatting, e.g. a stamp of
     * 90 is passed on as 90000.
     */
    public String getTimeText() {
        return Order.formatTime(stamp * 1000);
    }

    /**
     * Two appointments with the same id are equal even if their title, tip or stamp differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof EmergencyAppointment) {
            EmergencyAppointment e = (EmergencyAppointment) o;
            return id == e.getId();
        }
        return false;
    }

    public String getTip() {
        return tip;
    }

    public String getTipOpen() {
        return tipOpen;
    }
}
