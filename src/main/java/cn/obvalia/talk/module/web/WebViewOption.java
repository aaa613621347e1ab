/*
 * Holds the settings for showing one web page (address, title, GET, POST or inline-HTML source,
 * POST parameters, a chat card, a top-right button target and orientation) and turns them into a
 * screen launch. Both constructors start from a GET source, an empty title and the flag set to
 * true, and callers adjust the fields through setters before launching. The two launch paths read
 * the same fields but not in the same form: getIntent flattens the POST list into one string and
 * uses landscape to choose the activity, while startNewWebViewActivity passes the list as is,
 * converts the corner data and ignores landscape.
 */
package cn.obvalia.talk.module.web;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.webview.WebViewConfig;
import cn.cydevex.webview.WebViewParam;
import cn.obvalia.talk.module.message.model.ChatMessage;

import lib.base.http.KeyValuePair;
import lib.base.util.ActivityUtils;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

/**
 * Carries the options for opening a web page. getIntent packs them into extras for this module's
 * activities, and startNewWebViewActivity hands the same values to
 * cn.cydevex.webview.WebViewActivity.
 */
public class WebViewOption implements Serializable {
    /**
     * Codes stored in type and sent as "source_type"; setCourseType accepts any int, so values
     * outside these three are not rejected.
     */
    static final int WEB_VIEW_SOURCE_TYPE_URL_GET = 1001;
    static final int WEB_VIEW_SOURCE_TYPE_URL_POST = 1002;
    static final int WEB_VIEW_SOURCE_TYPE_HTML_TEXT = 1003;

    /**
     * Declares no elements, and with SOURCE retention it leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @interface SourceType {

    }


    private String url;
    private boolean markRendaVel;
    private int type;
    private String title;
    private ArrayList<KeyValuePair> postUrlParams;
    private ChatMessage rendaVelCard;
    private WebViewActivity.RightTopCornerClickData rightTopCornerClickData;
    /**
     * Set only by the two-argument constructor and read only by getIntent.
     */
    private boolean landscape;

    public WebViewOption(String url) {
        this.url = url;
        markRendaVel = true;
        this.type = WEB_VIEW_SOURCE_TYPE_URL_GET;
        // The title defaults to "" rather than null, and markRendaVel defaults to true.
        this.title = "";
    }

    public WebViewOption(String url, boolean landscape) {
        this.url = url;
        this.landscape = landscape;
        markRendaVel = true;
        this.type = WEB_VIEW_SOURCE_TYPE_URL_GET;
        this.title = "";
    }

    private ChatMessage getRendaVelCard() {
        return rendaVelCard;
    }

    /**
     * Joins the pairs as key=value separated by "&", with no encoding; for example [(a,1),(b,2)]
     * gives "a=1&b=2". The loop stops one short of the end so the last pair gets no trailing "&".
     * A null or empty list gives "".
     */
    private String getPostUrlParams() {
        if (postUrlParams == null || postUrlParams.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (; i < postUrlParams.size() - 1; ++i) {
            KeyValuePair param = postUrlParams.get(i);
            sb.append(param.getKey());
            sb.append("=");
            sb.append(param.getValue());
            sb.append("&");
        }
        // After the loop i equals size-1, and the empty check above guarantees that index exists.
        KeyValuePair param = postUrlParams.get(i);
        sb.append(param.getKey());
        sb.append("=");
        sb.append(param.getValue());
        return sb.toString();
    }

    private WebViewActivity.RightTopCornerClickData getRightTopCornerClickData() {
        return rightTopCornerClickData;
    }

    private String getTitle() {
        return title;
    }

    private int getType() {
        return type;
    }

    private String getUrl() {
        return url;
    }

    private boolean isMarkRendaVel() {
        return markRendaVel;
    }

    public Intent getIntent(Context context) {
        Class targetClass = landscape ? WebViewLandscapeActivity.class : WebViewActivity.class ;
        Intent intent = new Intent(context, targetClass);
        intent.putExtra("title", getTitle());
        intent.putExtra("url", getUrl());
        intent.putExtra("in_rendavel", isMarkRendaVel());
        intent.putExtra("source_type", getType());
        intent.putExtra("post_param", getPostUrlParams());
        // The card and corner data go in as extras even when null; the receiving activity reads
        // them back by these keys.
        intent.putExtra("card", getRendaVelCard());
        intent.putExtra("right_data", getRightTopCornerClickData());
        return intent;
    }

    /**
     * Despite its name, this sets the source type sent as "source_type".
     */
    public void setCourseType(int type) {
        this.type = type;
    }

    public void setMarkRendaVel(boolean markRendaVel) {
        this.markRendaVel = markRendaVel;
    }

    void setRendaVelCard(ChatMessage card) {
        rendaVelCard = card;
    }

    public void setPostUrlParams(ArrayList<KeyValuePair> postUrlParams) {
        this.postUrlParams = postUrlParams;
    }

    void setRightTopCornerClickData(WebViewActivity.RightTopCornerClickData data) {
        rightTopCornerClickData = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The corner button is built only when corner data was set, otherwise null is passed. The POST
     * parameters go over as the list rather than the joined string. requestCode is forwarded
     * unchanged.
     */
    public void startNewWebViewActivity(Context context, int requestCode) {
        WebViewConfig.RightButton event = null;
        if (rightTopCornerClickData != null) {
            event = new WebViewConfig.RightButton(
                    rightTopCornerClickData.getResId(),
                    rightTopCornerClickData.getUrl());
        }

        WebViewParam param = new WebViewParam();
        param.setUrl(getUrl());
        param.setTitle(getTitle());
        param.setInRendavel(isMarkRendaVel());
        param.setPostParams(postUrlParams);
        param.setSourceType(getType());
        param.setRightButton(event);
        param.setCard(rendaVelCard);
        cn.cydevex.webview.WebViewActivity.start(ActivityUtils.getActivity(context), param, requestCode);
    }
}
