/*
 * Gives the app one shared entry point for starting asynchronous server requests: each start
 * method builds a PostTask or UploadTask from the path, body and listener, calls execute right
 * away and returns the task so the caller keeps a handle to it.
 */
package cn.weldalor.im.util;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.PostTask;
import com.obvalia.network.tasks.UploadTask;

import java.util.Collection;

import org.json.JSONObject;

public class ImServerHelper {
    private static volatile ImServerHelper instance  = null;

    private ImServerHelper() {

    }

    /**
     * Double-checked locking; the volatile field makes the new instance visible to threads that
     * skip the synchronized block.
     */
    public static ImServerHelper getInstance() {
        if (instance == null) {
            synchronized (ImServerHelper.class) {
                if (instance == null) {
                    instance = new ImServerHelper();
                }
            }
        }
        return instance;
    }

    public PostTask startPostTask(Object tag,
                              String strUrl,
                              JSONObject objPost,
                              HttpTask.Listener listener) {
        PostTask task = new PostTask(strUrl, null, objPost, listener);
        // The tag is set before execute, so it is already attached when the request starts.
        task.setTag(tag);
        task.execute();
        return task;
    }

    public PostTask startPostTaskWithoutTag(String strUrl,
                                            JSONObject objPost,
                                            HttpTask.Listener listener) {
        return startPostTask(null, strUrl, objPost, listener);
    }

    public HttpTask startUploadTask(String strUrl,
                                    Collection<HttpEngine.UploadFile> files,
                                    JSONObject objPost,
                                    HttpTask.Listener listener) {
        HttpTask task = new UploadTask(strUrl, null,
                files, objPost, listener);
        task.execute();
        return task;
    }

}
