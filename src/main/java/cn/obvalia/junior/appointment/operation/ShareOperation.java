/*
 * Asks the server for a share picture that covers a set of class time stamps for one kid, and
 * hands the result to an optional callback. The stamps are sent as a JSON array together with kid.
 * A successful response is read from data.ent into a share flag and a PictureMessageContent.
 */
package cn.obvalia.junior.appointment.operation;

import android.content.Context;

import cn.weldalor.im.picture.PictureMessageContent;

import com.obvalia.network.HttpEngine;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareOperation {

    /**
     * 获取分享图片
     * @param context 上下文
     * @param picture 接口回调
     */
    public static void requestSharePicture(final Context context, final ArrayList<Long> stamps, long kid,
                                     final OnGetOfficialClassSharePicture picture) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            // A null stamps list is sent as an empty array.
            if (null != stamps) {
                for (long item: stamps) {
                    jsonArray.put(item);
                }
            }

            jsonObject.put("stamps", jsonArray);
            jsonObject.put("kid", kid);
        } catch (JSONException exception) {
            // JSON errors are only logged, and the request still goes out.
            exception.printStackTrace();
        }

        HttpTaskBuilder builder = new HttpTaskBuilder("/ugc/curriculum/section/hold/time/sharepic");
        builder.setParams(jsonObject);
        builder.setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context));
        builder.setListener(task -> {
            HttpEngine.Result result = task.result;
            if (result.success) {
                // With a null callback the response is ignored in both branches.
                if (null != picture) {
                    JSONObject ent = result.data.optJSONObject("ent");
                    // A missing ent is replaced by an empty object, so isshare reads as false and
                    // sharepic as an empty string instead of failing.
                    if (null == ent) {
                        ent = new JSONObject();
                    }
                    boolean share = ent.optBoolean("isshare");
                    PictureMessageContent pictureContent = new PictureMessageContent()
                            .setPicture(ent.optString("sharepic"));
                    picture.onGetSharePictureSuccess(share,pictureContent);
                }
            } else {
                if (null != picture) {
                    picture.onGetSharePictureFailed(result.errorMessage());
                }
            }
        });
        builder.execute();
    }

    public interface OnGetOfficialClassSharePicture {

        void onGetSharePictureSuccess(boolean sharePicture,PictureMessageContent picture);

        void onGetSharePictureFailed(String error);
    }
}
