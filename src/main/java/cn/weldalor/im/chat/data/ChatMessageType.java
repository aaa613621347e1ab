/*
 * Enumerates the wire codes for chat message types, from plain content such as text and pictures
 * to group, broadcast, room and notice events, and converts codes back to constants. Each constant
 * stores its code, which getValue returns when requests are built.
 */
package cn.weldalor.im.chat.data;

public enum ChatMessageType {
    kUnknown(-1),

    kText(1),
    kPicture(2),
    kVoice(3),
    kShareGroup(4),
    kCheckInMessage(5),
    kShareTeacher(6),
    kShareCheckInGroup(7),
    kRendaVelLink(8),
    kTransfer(9),
    kSharePodcast(10),
    kRecommendPodcast(11),
    kShareCourseOld(12),
    kShareCourse(13),
    kShareNote(14),
    kShareBanner(15),
    kRendaVelCard(16),
    kCheckInShare(17),
    kDirectBroadcastingShare(18),
    kShareCourseSpecial(19),
    kShareCourseCategory(20),
    kShareAlbum(21),
    kShareProgram(22),
    kShareOfficialCourse(23),
    kFlashCard(24),
    kShareCourseClass(25),
    kCommonLink(26),
    kCheckInRedPaper(27),

    kLargeImageCard(29),

    kVoiceCall(101),
    kTip(102),
    kLiveCastAlert(103),

    kFollowedPodcastMessage(10001),
    kPodcastCommentMessage(10002),
    kNoteCommentMessage(10003),
    kProgramComment(10005),
    kDirectBroadcastingComment(10006),
    kCourseComment(10007),
    kFollowMessage(10008),
    kLikeMessage(10009),
    kFollowedPodcastMessagePictureBook(10010),
    kGeneralComment(10011),

    kBadgeGainMessage(20001),
    kCouponGainMessage(20002),
    kOfficialCourseLevelUpdate(20003),
    kPrepareLessonCommand(21001),

    kHangUpCallAlertMessage(20004),


    kGroupRemoveMember(1001),
    kGroupInfoChanged(1002),
    kGroupApplyMessage(1003),
    kGroupDelMessage(1005),

    kStartDirectBroadcasting(1101),
    kStopDirectBroadcasting(1102),
    kMemberUpdate(1103),
    kKickedFromRoom(1104),
    kDirectBroadcastRoomInfoUpdate(1105),
    kDirectBroadcastingNewQuestion(1106),
    kDirectBroadcastingAnswerQuestion(1107),
    kDirectBroadcastingCloseQuestion(1108),

    kMultiRoomInfoUpdate(1201),
    kMultiRoomAddStar(1202),

    kReportLog(23001),

    kReadingProductShare(1000001),
    kReadingProductNew(1000002),
    kReadingProductLike(1000003),
    kReadingInviteFriends(1000004),
    kReadingTalentShow(1000005),
    kReadingNewProductRemind(1000006),

    kShellRedPager(1000007),
    kShellRedPagerNotice(1000008),

    kFriendsBeVipNotice(1000009),
    kPkTips(1000010),
    kPkChallenge(1000011),

    kReadingStuMsg(1000012),
    kReadingShareCardMsg(1000013),
    kReadingOld2NewMsg(1000014);

    private int value;

    ChatMessageType(int value) {
        this.value = value;
    }

    /**
     * Returns 1000014, the code of the last declared constant, which is also the largest code
     * here. Declaration order does not follow code order elsewhere: 21001 comes before 20004, for
     * example.
     */
    public static int getLastValue() {
        return kReadingOld2NewMsg.getValue();
    }

    public static ChatMessageType fromValue(int value) {
        // Code 10010 is folded into kFollowedPodcastMessage, so fromValue(10010) yields the 10001
        // constant and never returns kFollowedPodcastMessagePictureBook.
        if (value == ChatMessageType.kFollowedPodcastMessagePictureBook.getValue()) {
            return ChatMessageType.kFollowedPodcastMessage;
        }

        // Linear scan over all constants; a code that matches none of them, such as 28, falls
        // through to kUnknown rather than null.
        ChatMessageType[] values = ChatMessageType.values();
        for (ChatMessageType type : values) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return kUnknown;
    }

    public int getValue() {
        return value;
    }
}
