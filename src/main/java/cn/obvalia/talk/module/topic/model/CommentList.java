/*
 * Loads comments page by page for one business id and comment type through QueryList.
 * fillQueryBody and getQueryUrlSuffix shape the request, and parseExtension and parseItem turn the
 * response into Comment objects. User records from the response extension are cached by id, and
 * parseItem uses them to attach each comment's sender and replied member. Listeners registered
 * through this class are also kept locally, so they are unregistered when an attached lifecycle
 * owner is destroyed.
 */
package cn.obvalia.talk.module.topic.model;

import android.util.LongSparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.comment.Comment;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.query.QueryList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList extends QueryList<Comment> implements LifecycleObserver {

    private int commentType;
    private long bussId;
    /**
     * The cache is never cleared, so it persists across pages, and a later record with the same id
     * replaces the earlier one.
     */
    private LongSparseArray<MemberInfo> userCache = new LongSparseArray<>();

    /**
     * Created lazily on the first registration, and it holds only the listeners registered through
     * this class.
     */
    private ArrayList<BaseList.OnListUpdateListener> listUpdateListeners;

    public CommentList(Comment.CommentType commentType,
                       long bussId) {
        this.commentType = commentType.getValue();
        this.bussId = bussId;
    }

    /** The comments of an item keyed by its id alone (a podcast's), under type 0. */
    public CommentList(long bussId) {
        this(Comment.CommentType.kUnKnown, bussId);
    }

    /**
     * A null owner is ignored, and then listeners are not removed automatically.
     */
    public void setLifeCycleOwner(LifecycleOwner owner) {
        if (owner != null) {
            owner.getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onOwnerDestroy(LifecycleOwner owner) {
        if (null != listUpdateListeners) {
            for (BaseList.OnListUpdateListener listener : listUpdateListeners) {
                // This calls super rather than this class's override, because the override would
                // remove entries from listUpdateListeners during the for-each and break the
                // iteration.
                super.unregisterOnListUpdateListener(listener);
            }
            listUpdateListeners.clear();
        }
        owner.getLifecycle().removeObserver(this);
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
    public void registerOnListUpdateListener(BaseList.OnListUpdateListener listener) {
        super.registerOnListUpdateListener(listener);
        if (null == listUpdateListeners) {
            listUpdateListeners = new ArrayList<>();
        }
        listUpdateListeners.add(listener);
    }

    @Override
    public void unregisterOnListUpdateListener(BaseList.OnListUpdateListener listener) {
        super.unregisterOnListUpdateListener(listener);
        if (null != listUpdateListeners) {
            listUpdateListeners.remove(listener);
        }
    }

    public void addItem(Comment item) {
        // New comments are put at index 0, so a freshly posted comment shows first without a
        // reload.
        items.add(0, item);
        notifyListUpdate();
    }

    public void removeItem(Comment item) {
        // Removal goes by equals on Comment, and notification happens even if nothing was removed.
        items.remove(item);
        notifyListUpdate();
    }

    @Override
    protected void parseExtension(JSONObject ex) {
        JSONArray users = ex.optJSONArray("users");
        if (null != users && users.length() > 0) {
            for (int i = 0; i < users.length(); i++) {
                MemberInfo info = new MemberInfo();
                info.parseJson(users.optJSONObject(i));
                userCache.put(info.getId(), info);
            }
        }
    }

    @Override
    protected Comment parseItem(JSONObject itemData) {
        Comment item = new Comment().parse(itemData);

        // parseItem finds a member only if parseExtension has already cached that id, and an
        // unknown uid or replied id gives null from the LongSparseArray.
        item.setSender(userCache.get(item.getUid()));
        item.setRepliedMember(userCache.get(item.getRepliedId()));
        return item;
    }
}
