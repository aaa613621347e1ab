/*
 * Sends requests to add a user to or remove a user from the account blacklist. addToBlackList
 * first shows a confirm dialog whose text depends on the member's role. Only a confirmed answer
 * shows a progress overlay and posts bid and remark to /account/black/add. removeFromBlackList
 * shows progress at once and posts bid to /account/black/del. Each request is tied to the
 * activity's lifecycle owner and reports to the caller's listener.
 */
package cn.obvalia.moments.profile

import android.app.Activity
import cn.cydevex.ui.widget.XCProgressHUD
import cn.obvalia.moments.R
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.dialog.SDAlertDlg
import org.json.JSONException
import org.json.JSONObject

class ProfileViewModel : RendaVelViewModel() {
    private fun addToBlackListNoAlert(activity: Activity, memberInfo: MemberInfo, tag: String, listener: HttpTask.Listener) {
        XCProgressHUD.showProgress(activity, true)
        val messageBody = JSONObject()
        // Any JSONException is swallowed, and the request still goes out with whichever fields
        // were set.
        try {
            messageBody.put("bid", memberInfo.id())
            messageBody.put("remark", tag)
        } catch (e: JSONException) {
        }
        HttpTaskBuilder("/account/black/add")
            .setParams(messageBody)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
            .setListener(listener)
            .execute()
    }


    /**
     * 加入黑名单
     *
     * @param activity 界面上下文
     * @param memberInfo  黑名单用户信息
     * @param listener 网络请求回调
     */
     fun addToBlackList(activity: Activity, memberInfo: MemberInfo, message: String, listener: HttpTask.Listener) {
        // A roleType of 2 selects the employee variant of the warning text, and any other role
        // gets the general one.
        SDAlertDlg.showAlert(activity.getString(R.string.black_list_title),
            activity.getString(if (memberInfo.roleType() == 2) R.string.black_list_tip_employee else R.string.black_list_tip), activity) { confirmed ->
                if (confirmed)
                    addToBlackListNoAlert(activity, memberInfo, message, listener)
            }
    }

    /**
     * 移出黑名单
     *
     * @param activity   界面上下文
     * @param uid        黑名单用户ID
     * @param listener   网络请求回调
     */
    fun removeFromBlackList(activity: Activity?, uid: Long, listener: HttpTask.Listener?) {
        // Unlike the add path, there is no confirmation here, and the HUD is shown through show
        // rather than showProgress.
        XCProgressHUD.show(activity)
        val messageBody = JSONObject()
        try {
            messageBody.put("bid", uid)
        } catch (e: JSONException) {
        }
        HttpTaskBuilder("/account/black/del")
            .setParams(messageBody)
            .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(activity))
            .setListener(listener)
            .execute()
    }
}
