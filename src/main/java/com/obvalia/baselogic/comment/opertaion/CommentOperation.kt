/*
 * Every public send or delete overload leads to one request builder per action. That builder posts
 * the comment type's value, the business item id and the action's fields to the comment service,
 * tied to the lifecycle owner found for the context. Overloads without a comment type use
 * kUnKnown, and those without photos send an empty JSON array. Results reach the caller's listener
 * only, and no state is kept between calls.
 */
package com.obvalia.baselogic.comment.opertaion

import android.content.Context
import com.obvalia.baselogic.comment.Comment
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import cn.weldalor.im.chat.utils.MemberInfoManager
import org.json.JSONArray

/**
 * Sends and deletes comments on the general comment service, the one CommentList reads: a comment
 * belongs to a business item ("bussid") of a comment type. A podcast's comments are keyed by the
 * podcast id alone, under type 0 (CommentList(bussId)).
 */
object CommentOperation {
    /**
     * A successful reply whose "ent" gives no comment is reported through onSendCommentFailed too,
     * with the reply's error message.
     */
    interface OnSendComment {
        fun onSendCommentSuccess(comment: Comment)
        fun onSendCommentFailed(message: String)
    }

    /**
     * onDeleteFailed carries the server's error message for the failed delete.
     */
    interface OnDeleteComment {
        fun onDeleteSuccess()
        fun onDeleteFailed(message: String)
    }

    /**
     * [photos] are the uploaded photos. A reply to [replyTo] names its author as "replied". The
     * reply's "ent" is the new comment; its sender is the signed-in user.
     */
    @JvmStatic
    fun sendComment(context: Context?, bussId: Long, replyTo: Comment?, audioUrl: String?,
                    audioLength: Int, text: String?, photos: JSONArray?,
                    listener: OnSendComment?) {
        // Comments with photos always go out under kUnKnown here; callers that need a comment type
        // use the overloads that take one.
        sendComment(context, Comment.CommentType.kUnKnown, bussId, replyTo, audioUrl, audioLength, text, photos, listener)
    }

    /** A comment without photos (a note's). */
    @JvmStatic
    fun sendComment(context: Context?, bussId: Long, replyTo: Comment?, audioUrl: String?,
                    audioLength: Int, text: String?, listener: OnSendComment?) {
        sendComment(context, bussId, replyTo, audioUrl, audioLength, text, null, listener)
    }

    /** A comment without photos on an item of [commentType] (a topic's). */
    @JvmStatic
    fun sendComment(context: Context?, commentType: Comment.CommentType, bussId: Long, replyTo: Comment?,
                    audioUrl: String?, audioLength: Int, text: String?, listener: OnSendComment?) {
        sendComment(context, commentType, bussId, replyTo, audioUrl, audioLength, text, null, listener)
    }

    /**
     * Absent text and audio go out as empty strings, and absent photos as an empty array. For a
     * top-level comment, "replied" is 0; for a reply, it is the uid of the comment replied to.
     */
    private fun sendComment(context: Context?, commentType: Comment.CommentType, bussId: Long,
                            replyTo: Comment?, audioUrl: String?, audioLength: Int, text: String?,
                            photos: JSONArray?, listener: OnSendComment?) {
        HttpTaskBuilder("/ugc/generalcomment/comment/add")
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .addParam("commenttype", commentType.value)
            .addParam("bussid", bussId)
            .addParam("text", text ?: "")
            .addParam("audio", audioUrl ?: "")
            .addParam("audiolen", audioLength)
            .addParam("image", photos ?: JSONArray())
            .addParam("replied", replyTo?.uid ?: 0L)
            .setListener(HttpTask.Listener { task ->
                if (task.result.success) {
                    // A null here means the reply carried no usable comment under "ent", so the
                    // send counts as failed.
                    val comment = Comment().parse(task.result.data.optJSONObject("ent"))
                    if (comment == null) {
                        listener?.onSendCommentFailed(task.result.errorMessage())
                        return@Listener
                    }
                    // The sender comes from the local member info, not from the server's reply.
                    comment.setSender(MemberInfoManager.getInstance().selfInfo)
                    // The request named the replied-to comment by uid, while the returned comment
                    // gets that comment's sender as its replied member.
                    replyTo?.let { comment.setRepliedMember(it.sender) }
                    listener?.onSendCommentSuccess(comment)
                } else {
                    listener?.onSendCommentFailed(task.result.errorMessage())
                }
            })
            .execute()
    }

    @JvmStatic
    fun deleteComment(context: Context?, bussId: Long, commentId: Long, listener: OnDeleteComment?) {
        // Uses the same type that the untyped sends use, so a comment sent that way is deleted
        // under the same type.
        deleteComment(context, Comment.CommentType.kUnKnown, bussId, commentId, listener)
    }

    @JvmStatic
    fun deleteComment(context: Context?, commentType: Comment.CommentType, bussId: Long, commentId: Long,
                      listener: OnDeleteComment?) {
        // The comment is named by its business item together with its cid, under the given type.
        HttpTaskBuilder("/ugc/generalcomment/comment/del")
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .addParam("commenttype", commentType.value)
            .addParam("bussid", bussId)
            .addParam("cid", commentId)
            .setListener(HttpTask.Listener { task ->
                if (task.result.success) {
                    listener?.onDeleteSuccess()
                } else {
                    listener?.onDeleteFailed(task.result.errorMessage())
                }
            })
            .execute()
    }
}
