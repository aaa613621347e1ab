/*
 * When the user is the local one, the stream-id write-back runs before the role is computed. The
 * role comes from getUserRole with the own uid first, and it is computed for every user.
 */
package com.rendavel.classroom.newroom.controller;

/** 单个 userView 安装前的准备：本地用户写回 streamId，并给出用户角色。 */
public final class NewRoomSingleUserPrepareController {

    /** 准备结果。 */
    public static final class PrepareResult {
        public final int role;

        private PrepareResult(int role) {
            this.role = role;
        }
    }

    /** 本地用户的 streamId 回写。 */
    public interface StreamIdAction {
        void applyStreamId();
    }

    public static PrepareResult prepare(long userId, long selfUid, StreamIdAction streamIdAction) {
        if (NewRoomUserViewDecisionController.isSameUid(userId, selfUid)) {
            streamIdAction.applyStreamId();
        }
        return new PrepareResult(NewRoomUserViewDecisionController.getUserRole(selfUid, userId));
    }
}
