/*
 * Sends whiteboard changes to the call server. One function sets the board's image for a room, and
 * two post drawing data to the same draw endpoint: either a list of path entries or
 * position-control info. Each reports back through a small listener interface, with a success
 * method or the server's error message. Both draw functions share one listener type.
 */
package com.rendavel.freetalk.operation

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.obvalia.baselogic.whiteboard.model.DrawInfo
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object WhiteBoardOperation {

    /**
     * 更改白板内容
     * @param lifecycleOwner ui层的引用
     * @param lid lid
     * @param chapterId 章节ID
     * @param photoId 照片ID
     * @param url 照片Uri
     */
    fun setWhiteBoard(
        lifecycleOwner: LifecycleOwner?, lid: Long, chapterId: Long,
        photoId: Long, url: String, onSetWhiteBoard: OnSetWhiteBoard?
    ) {
        val param = JSONObject()
        try {
            // lid is sent as roomid and chapterId as lessonid.
            param.put("roomid", lid)
            param.put("url", url)
            param.put("lessonid", chapterId)
            param.put("pid", photoId)
        } catch (e: JSONException) {
            // A JSONException shows a long toast, but the request below is still sent.
            RendavelToastUtils.showLENGTH_LONG(e.message)
        }

        HttpTaskBuilder("/rtc/whiteboard/set")
            .setParams(param)
            .setLifecycleOwner(lifecycleOwner)
            .setListener { task ->
                if (task.result.success) {
                    onSetWhiteBoard?.onSetWhiteBoardSuccess()
                } else {
                    onSetWhiteBoard?.onSetWhiteBoardFailed(task.result.errMsg())
                }
            }.execute()
    }

    interface OnSetWhiteBoard {
        fun onSetWhiteBoardSuccess()

        /**
         * Called with the server's error message whenever the response is not successful.
         */
        fun onSetWhiteBoardFailed(msg: String)
    }

    /**
     * 同步白板点数据
     * @param context ui层的引用
     * @param roomid 房间ID
     * @param dType 点数类型
     * @param drawInfo 同步数据
     */
    fun setWhitBoardPoint(
        context: Context?, roomid: Long, dType: Int,
        drawInfo: DrawInfo?, onSetWhiteBoardPoint: OnSetWhiteBoardPoint?
    ) {
        // drawinfo is sent as a JSON string, not a nested object, so the points object is
        // serialized to text before it is sent.
        val param = JSONObject()
        val points = JSONObject()
        val paths = JSONArray()
        try {
            // With a null drawInfo, only an empty path array is sent, with no uid or cate.
            if (null != drawInfo) {
                points.put("uid", drawInfo.uid)
                points.put("cate", drawInfo.cate)
                val len = drawInfo.length
                // Appends each element from index 0 to length minus 1 in order, each through its
                // own toJson.
                for (i in 0 until len) {
                    paths.put(drawInfo.get(i).toJson())
                }
            }
            points.put("path", paths)
            param.put("dtype", dType)
            param.put("roomid", roomid)
            param.put("drawinfo", points.toString())
        } catch (e: JSONException) {}

        HttpTaskBuilder("/rtc/whiteboard/draw")
            .setParams(param)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                if (task.result.success) {
                    onSetWhiteBoardPoint?.onSetWhiteBoardPointSuccess()
                } else {
                    onSetWhiteBoardPoint?.onSetWhiteBoardPointFailed(
                        task.result.errMsg()
                    )
                }
            }.execute()
    }


    /**
     * Shared by both draw functions. Here the failure message is declared nullable, unlike in
     * OnSetWhiteBoard.
     */
    interface OnSetWhiteBoardPoint {
        fun onSetWhiteBoardPointSuccess()

        fun onSetWhiteBoardPointFailed(msg: String?)
    }


    /**
     * 同步白板点数据2
     * @param context ui层的引用
     * @param roomid 房间ID
     * @param dType 点数类型
     * @param controlInfo 控制信息
     */
    fun setWhitBoardDrawPositionInfo(
        context: Context?, roomid: Long, dType: Int,
        controlInfo: DrawPositionControlInfo, onSetWhiteBoardPoint: OnSetWhiteBoardPoint?
    ) {
        val param = JSONObject()
        try {
            param.put("dtype", dType)
            param.put("roomid", roomid)
            // Same endpoint and parameters as setWhitBoardPoint. Only drawinfo differs: it holds
            // the control info serialized to a JSON string.
            param.put("drawinfo", controlInfo.toJson().toString())
        } catch (e: JSONException) {
        }

        HttpTaskBuilder("/rtc/whiteboard/draw")
            .setParams(param)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener { task ->
                if (task.result.success) {
                    onSetWhiteBoardPoint?.onSetWhiteBoardPointSuccess()
                } else {
                    onSetWhiteBoardPoint?.onSetWhiteBoardPointFailed(
                        task.result.errMsg()
                    )
                }
            }.execute()
    }

}
