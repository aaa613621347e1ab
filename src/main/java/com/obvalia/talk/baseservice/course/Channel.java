package com.obvalia.talk.baseservice.course;

/**
 * Where a course was reached from, as the value sent with course, collect and buy requests. An
 * unknown value reads as kUnKnown.
 */
public enum Channel {
    kUnKnown(0),
    kAll(1),
    kAppLogic(2),
    kWeiXin(3),
    kWeiXinCircle(4),
    kQQ(5),
    kPurchased(6),
    kRelativeRecommend(7),
    kServicerProfile(8),
    kSearch(9),
    kSpec(10),
    kCourseCategory(11),
    kCourseList(12),
    kCategoryRecommend(13),
    kCollect(14),
    kCourseShare(15),
    kNewUserRecommend(16),
    kRegisterAutoApply(17),
    kJuniorFeatured(18),
    kJuniorHomepageRecommend(19);

    private final int value;

    Channel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public int getValue() {
        return value;
    }

    public static Channel fromValue(int value) {
        for (Channel channel : values()) {
            if (channel.value == value) {
                return channel;
            }
        }
        return kUnKnown;
    }
}
