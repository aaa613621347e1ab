/*
 * Sends a locally recorded audio clip to the server, either as a direct multipart upload through
 * ImServerHelper or through IWebBridge, and reports the outcome to an OnAudioUploaded callback.
 */
package cn.weldalor.im.voice;

import cn.weldalor.im.util.ImServerHelper;

import com.rendavel.web.IWebBridge;
import com.rendavel.web.callback.OnAudioUploaded;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioUploadOperation {

    public static void uploadAudio(String fileUrl, final OnAudioUploaded onAudioUploaded) {
        ArrayList<HttpEngine.UploadFile> audioList = new ArrayList<>();
        // The clip goes in the multipart field named data with type audio/amr; fileUrl is used
        // directly as a File path.
        audioList.add(new HttpEngine.UploadFile(new File(fileUrl), "data", "audio/amr"));
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("busstype", "rendavel_im_audio");
        } catch (JSONException e) {
        }
        ImServerHelper.getInstance().startUploadTask(
                "/upload/liveaudio",
                audioList,
                jsonParam,
                task -> {
                    // The listener receives the finished task: on success the response data is
                    // passed on as a string, otherwise the error message, and a null callback
                    // simply drops the outcome.
                    if (task.result.success) {
                        if (null != onAudioUploaded) {
                            onAudioUploaded.onAudioUploadSuccess(task.result.data.toString());
                        }
                    } else {
                        if (null != onAudioUploaded) {
                            onAudioUploaded.onAudioUploadFailed(task.result.errorMessage());
                        }
                    }
                });
    }

    public static HttpTask uploadAudioByBridge(String fileUrl, final OnAudioUploaded onAudioUploaded) {
        return IWebBridge.uploadAudio("", "rendavel_im_audio", fileUrl, onAudioUploaded);
    }
}
