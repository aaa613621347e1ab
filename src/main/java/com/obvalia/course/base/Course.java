package com.obvalia.course.base;

import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.share.RendaVelCard;
import com.obvalia.talk.baseservice.course.CourseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A course as the server's curriculum interfaces describe it ("info" of a detail reply, an item of
 * a course list). Prices are in cents. Passed between screens as the "Course" extra.
 */
public class Course implements Serializable {

    private long courseId;
    private CourseType courseType = CourseType.kAll;
    private String title = "";
    private String description = "";
    private long ownerId;
    private MemberInfo owner;
    private InnerPhoto cover;
    private final ArrayList<InnerPhoto> photos = new ArrayList<>();
    private final ArrayList<InnerPhoto> pictures = new ArrayList<>();
    private long price;
    /** The price before a discount ("oriprice"); 0 when the course has none. */
    private long originalPrice;
    /** Minutes of one lesson as lists show it. */
    private int duration;
    private int lessonSeconds;
    /** The lessons' JSON array as text, so the course stays serializable. */
    private String lessons = "[]";
    private int classCount;
    /** The classes' JSON array of a class course, as text. */
    private String classes = "[]";
    private int lessonCount;
    private boolean top;
    private boolean locked;
    private int studentCount;
    private int status;
    private boolean closed;
    private boolean stopped;
    private boolean onSale;
    private boolean collected;
    private boolean ownerFollowed;
    private boolean createdClass;
    private int servicerStatus;
    private int teacherCount;
    private float score;
    private float teacherScore;
    private int ratingCount;
    private CoursePurchase purchase;
    private Duration defaultDuration;
    private final ArrayList<Level> levels = new ArrayList<>();
    private final ArrayList<ExtendPrice> prices = new ArrayList<>();
    private RendaVelCard shareCard;
    private RendaVelLink rendaVelLink;

    public Course() {
    }

    public Course(long courseId, CourseType courseType) {
        this.courseId = courseId;
        this.courseType = courseType;
    }

    /**
     * Reads the fields the object holds; a null object changes nothing. Returns this.
     */
    public Course parse(JSONObject json) {
        if (json == null) {
            return this;
        }
        courseId = json.optLong("id", courseId);
        courseType = CourseType.fromValue(json.optInt("ctype", courseType.getValue()));
        title = json.optString("title", title);
        description = json.optString("desc", description);
        ownerId = json.optLong("owner", ownerId);
        JSONObject coverJson = json.optJSONObject("cover");
        if (coverJson != null) {
            cover = new InnerPhoto().parseJson(coverJson);
        }
        parsePhotos(json.optJSONArray("photos"), photos);
        parsePhotos(json.optJSONArray("pics"), pictures);
        price = json.optLong("price", price);
        originalPrice = json.optLong("oriprice", originalPrice);
        duration = json.optInt("dur", duration);
        lessonSeconds = json.optInt("lessonlen", lessonSeconds);
        JSONArray lessonArray = json.optJSONArray("lessons");
        if (lessonArray != null) {
            lessons = lessonArray.toString();
        }
        classCount = json.optInt("classcount", classCount);
        JSONArray classArray = json.optJSONArray("classes");
        if (classArray != null) {
            classes = classArray.toString();
        }
        lessonCount = json.optInt("lessoncount", lessonCount);
        top = json.optBoolean("top", top);
        locked = json.optBoolean("locked", locked);
        studentCount = json.optInt("students", studentCount);
        status = json.optInt("status", status);
        closed = json.optBoolean("closed", closed);
        stopped = json.optBoolean("stop", stopped);
        onSale = json.optBoolean("onsale", onSale);
        ownerFollowed = json.optBoolean("followed", ownerFollowed);
        createdClass = json.optBoolean("hasclass", createdClass);
        servicerStatus = json.optInt("sstatus", servicerStatus);
        JSONArray levelArray = json.optJSONArray("levels");
        if (levelArray != null) {
            levels.clear();
            for (int i = 0; i < levelArray.length(); i++) {
                levels.add(new Level().parse(levelArray.optJSONObject(i)));
            }
        }
        JSONArray priceArray = json.optJSONArray("prices");
        if (priceArray != null) {
            prices.clear();
            for (int i = 0; i < priceArray.length(); i++) {
                prices.add(new ExtendPrice().parse(priceArray.optJSONObject(i)));
            }
        }
        JSONObject link = json.optJSONObject("link");
        if (link != null) {
            rendaVelLink = new RendaVelLink().parse(link);
        }
        JSONObject card = json.optJSONObject("card");
        if (card != null) {
            shareCard = new RendaVelCard().fromJson(card);
        }
        return this;
    }

    private static void parsePhotos(JSONArray array, ArrayList<InnerPhoto> into) {
        if (array == null) {
            return;
        }
        into.clear();
        for (int i = 0; i < array.length(); i++) {
            into.add(new InnerPhoto().parseJson(array.optJSONObject(i)));
        }
    }

    /**
     * The "score" object of a detail reply: course score, teacher score and rating count.
     */
    public void parseScore(JSONObject json) {
        if (json != null) {
            score = (float) json.optDouble("score", 0);
            teacherScore = (float) json.optDouble("tscore", 0);
            ratingCount = json.optInt("count");
        }
    }

    public long getCourseId() {
        return courseId;
    }

    public CourseType getCourseType() {
        return courseType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public MemberInfo getOwner() {
        return owner;
    }

    public void setOwner(MemberInfo owner) {
        this.owner = owner;
        if (owner != null) {
            ownerId = owner.getUid();
        }
    }

    public boolean isOwnedBy(long uid) {
        return ownerId == uid;
    }

    public InnerPhoto getCover() {
        return cover;
    }

    public ArrayList<InnerPhoto> getPhotos() {
        return photos;
    }

    public ArrayList<InnerPhoto> getPictures() {
        return pictures;
    }

    public long getPrice() {
        return price;
    }

    public long getOriginalPrice() {
        return originalPrice;
    }

    /** Whether the course sells below its original price. */
    public boolean hasDiscount() {
        return originalPrice > price;
    }

    public int getDuration() {
        return duration;
    }

    public int getLessonSeconds() {
        return lessonSeconds;
    }

    public JSONArray getLessons() {
        try {
            return new JSONArray(lessons);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public int getClassCount() {
        return classCount;
    }

    /** The classes of a class course; an empty array when there are none. */
    public JSONArray getClasses() {
        try {
            return new JSONArray(classes);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public int getLessonCount() {
        return lessonCount;
    }

    /** Pinned to the top of the owner's course list. */
    public boolean isTop() {
        return top;
    }

    public boolean isLocked() {
        return locked;
    }

    /** Sets the viewing teacher's status (as getServicerStatus reads it) and returns this course. */
    public Course withTeacherStatus(int status) {
        servicerStatus = status;
        return this;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasCreatedClass() {
        return createdClass;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }

    public boolean isReviewing() {
        return status == CourseStatus.kAuditing.getStatusCode();
    }

    public boolean isBanned() {
        return status == CourseStatus.kAuditNotPassed.getStatusCode();
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isOwnerFollowed() {
        return ownerFollowed;
    }

    public int getServicerStatus() {
        return servicerStatus;
    }

    public void setTeacherCount(int teacherCount) {
        this.teacherCount = teacherCount;
    }

    public int getTeacherCount() {
        return teacherCount;
    }

    public float getScore() {
        return score;
    }

    public float getTeacherScore() {
        return teacherScore;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public CoursePurchase getPurchase() {
        return purchase;
    }

    public void setPurchase(CoursePurchase purchase) {
        this.purchase = purchase;
    }

    /**
     * The owner's price for the course's length, from a detail reply or the list's "durs".
     */
    public void setDuration(Duration duration) {
        this.defaultDuration = duration;
    }

    public Duration getDefaultDuration() {
        return defaultDuration;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    /** The course's level with that id; null when it has none such. */
    public Level getLevel(long levelId) {
        for (Level level : levels) {
            if (level.getId() == levelId) {
                return level;
            }
        }
        return null;
    }

    /** The price packages a buyer picks from: lesson lengths of a one-to-one course, lesson packs of a class course. */
    public ArrayList<ExtendPrice> getPrices() {
        return prices;
    }

    /** The course as a link card for chats; null when the server gives none. */
    public RendaVelLink getRendaVelLink() {
        return rendaVelLink;
    }

    public RendaVelCard getShareCard() {
        return shareCard;
    }

    /**
     * A servicer's lesson length and price: an entry of the "durs" arrays, keyed by the servicer's
     * uid, or the single "price" of a detail reply.
     */
    public static class Duration implements Serializable {
        private long ownerId;
        private int value;
        private long price;

        public Duration() {
        }

        public Duration(int price) {
            this.price = price;
        }

        public Duration parse(JSONObject json) {
            if (json != null) {
                ownerId = json.optLong("uid");
                value = json.optInt("dur");
                price = json.optLong("price");
            }
            return this;
        }

        public long getOwnerId() {
            return ownerId;
        }

        /** Minutes. */
        public int getValue() {
            return value;
        }

        public long getPrice() {
            return price;
        }
    }
}
