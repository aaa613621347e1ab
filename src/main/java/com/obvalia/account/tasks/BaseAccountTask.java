/*
 * Base for account requests whose subclasses only supply a URL suffix and a post body. execute
 * sends them through AccountImpl's task helper and keeps the HttpTask for cancel. onTaskFinish
 * turns the result into one AccountTaskCallbackExpanded call.
 */
package com.obvalia.account.tasks;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.network.HttpTask;

import org.json.JSONObject;

/**
 * 网络访问任务
 */
public abstract class BaseAccountTask implements HttpTask.Listener {
    private final AccountTaskCallbackExpanded callbackExpanded;
    private HttpTask task;

    public BaseAccountTask(AccountTaskCallbackExpanded callbackExpanded) {
        this.callbackExpanded = callbackExpanded;
    }

    public abstract String getSuffix();

    public abstract JSONObject getPostData();

    /**
     * Does nothing before execute or after an earlier cancel, because task is nulled once
     * cancelled.
     */
    final void cancel() {
        if (null != task) {
            task.cancel();
            task = null;
        }
    }

    void execute() {
        task = AccountImpl.getTaskHelper().request(getSuffix(), getPostData(), this);
    }

    /**
     * Success is reported with code 0 and a null message. Failure carries the server's code and
     * message with an empty JSONObject instead of the reply data.
     */
    @Override
    public final void onTaskFinish(HttpTask task) {
        if (task.result.success) {
            callbackExpanded.onTaskFinished(true, 0, null, task.result.data);
        } else {
            callbackExpanded.onTaskFinished(false, task.result.code, task.result.getErrorMessage(),
                    new JSONObject());
        }
    }
}
