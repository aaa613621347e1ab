package cn.obvalia.talk.module.topic.model;

import android.util.LongSparseArray;

import androidx.lifecycle.j_2;

import com.obvalia.talk.baseui.utils.list.RatingScoreView;

import core.im.model.comment.CommentItem;
import core.util.data.list.listener.CourseSelectCallback;

import platform.base.account.MemberInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends RatingScoreView<CommentItem> implements j_2 {

    private int commentType;
    private long bussId;
    private LongSparseArray<MemberInfo> userCache = new LongSparseArray<>();

    /**
     * Listeners are tracked here as well as in the superclass. Registering twice adds the listener
     * twice, and each unregister removes one entry.
     */
    private ArrayList<CourseSelectCallback> listUpdateListeners;

    public CommentList(CommentItem.CommentType commentType,
                       long bussId) {
        this.commentType = commentType.getValue();
        this.bussId = bussId;
    }

    @Override
    protected void fillQueryBody(JSONObject queryBody) throws JSONException {
        super.fillQueryBody(queryBody);
        queryBody.put("commenttype", commentType);
        queryBody.put("bussid", bussId);
    }

    @Override
    protected String getQueryUrlSuffix() {
        return "/ugc/generalcomment/comment/list";
    }

    @Override
    public void registerOnListUpdateListener(CourseSelectCallback listener) {
        super.registerOnListUpdateListener(listener);
        if (null == listUpdateListeners) {
            listUpdateListeners = new ArrayList<>();
        }
        listUpdateListeners.add(listener);
    }

    @Override
    public void unregisterOnListUpdateListener(CourseSelectCallback listener) {
        super.unregisterOnListUpdateListener(listener);
        if (null != listUpdateListeners) {
            listUpdateListeners.remove(listener);
        }
    }

    public void addItem(CommentItem item) {
        // New comments go to the top of the list, index 0.
        mItems.add(0, item);
        notifyListUpdate();
    }

    public void removeItem(CommentItem item) {
        // If the item is absent, nothing is removed, but listeners are still notified.
        mItems.remove(item);
        notifyListUpdate();
    }

    @Override
    protected void parseExtension(JSONObject ex) {
        // userCache is never cleared, so users accumulate across pages. A repeated id replaces the
        // earlier entry.
        JSONArray users = ex.optJSONArray("users");
        if (null != users && users.length() > 0) {
            for (int i = 0; i < users.length(); i++) {
                MemberInfo info = new MemberInfo();
                info.parse(users.optJSONObject(i));
                userCache.put(info.getId(), info);
            }
        }
    }

    @Override
    protected CommentItem parseItem(JSONObject itemData) {
        CommentItem item = new CommentItem().parse(itemData);

        // Authors and reply users come only from userCache. An id not delivered in "users" yields
        // null.
        item.setAuthor(userCache.get(item.getAuthorId()));
        item.setReplyUser(userCache.get(item.getReplyUserId()));
        return item;
    }
}
