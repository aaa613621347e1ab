/*
 * Shows one podcast with its comment list below, and lets the user comment with text, a photo or
 * voice, share the podcast, and, as its owner, edit or delete it. initData accepts either an id,
 * which starts a network load, or a serialized Podcast. initViews then binds the header, attaches
 * the PodcastCommentList to its adapter and starts the first comment refresh. Every comment-list
 * update reaches onListUpdate, which reloads the podcast detail, scrolls to the newest comment
 * after a post and opens the keyboard once if requested. openTime is stored as the current screen
 * marker on create and resume, so photo-picker results are applied only by the screen that is
 * current.
 */
package cn.obvalia.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.moments.api.PodcastApi;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastCache;
import cn.obvalia.moments.model.PodcastCommentList;
import cn.obvalia.moments.model.PodcastEvent;
import cn.obvalia.moments.ui.PodcastHeader;
import cn.obvalia.picture.select.PictureSelectOptions;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.PictureService;
import com.obvalia.talk.baseui.service.ProfileService;
import com.obvalia.talk.baseui.service.ShareService;
import com.obvalia.talk.baseui.utils.comment.CommentListAdapter;
import com.obvalia.talk.baseui.utils.comment.CommentView;
import com.obvalia.talk.baseui.utils.comment.api.CommentApi;
import com.obvalia.talk.baseui.utils.FeatureFlags;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.EventMessage;
import com.obvalia.utils.config.AppConfig;
import com.obvalia.utils.toast.ToastUtil;

import common.comment.CommentItem;
import common.data.BaseList;
import common.upload.AudioUploader;
import common.web.WebViewUtils;

import app.analytics.StatisticsUtil;
import app.model.CoursePicture;
import app.model.MemberInfo;
import app.ui.album.AlbumPickerEvent;
import app.ui.base.ActivityContext;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/moments/podcast/detail")
public class PodcastDetailActivity extends ActivityContext implements BaseList.OnListUpdateListener,
        CommentView.CommentViewListener {
    protected CommentView commentView;
    protected QueryListView commentList;
    PodcastHeader header;
    private TextView promptView;

    /**
     * Null until the first load succeeds when the screen was started by id, which is why many
     * handlers check it first.
     */
    Podcast podcast;
    /**
     * Author description from the response's ext.userdesc.desc; it is kept across reloads and
     * passed to every header.bind.
     */
    String userDesc;
    /**
     * Read only in initData; it is either moved into podcast and cleared, or left unused when an
     * id was given.
     */
    private Podcast initialPodcast;
    private long podcastId;
    PodcastCommentList comments;
    /**
     * Creation time in milliseconds, also used as this screen's marker in
     * ActivityContext.Companion.setCurrent and compared in onEventMainThread.
     */
    private long openTime;
    /**
     * One-shot request to open the keyboard, consumed on the first list update.
     */
    private boolean toCommit = false;
    /**
     * Set by a successful comment submit and cleared by onListUpdate, which then scrolls to the
     * comments.
     */
    private boolean commentPosted = false;
    /**
     * Created with the activity, so posted Runnables run on its thread after the current list
     * update finishes.
     */
    private Handler handler = new Handler();
    private String analyticsTag;

    public PodcastDetailActivity() {
        // The analytics category is fixed per instance by the app's servicer or customer role.
        analyticsTag = BaseApp.isServicer() ? "podcast_servicer" : "podcast_customer";
    }

    /**
     * isStart is true only when called from initData, so entry is tracked once per launch by id;
     * later reloads from onListUpdate pass false. The first success builds the podcast from
     * ent.info and its member from the first entry of ext.users; later successes only re-parse
     * ent.info, so the member set on the first load is kept.
     */
    private void loadDetail(final boolean isStart) {
        LoadingDialogUtil.show(PodcastDetailActivity.this);
        PodcastApi.fetchPodcast(this, podcastId, httpTask -> {
            LoadingDialogUtil.dismiss(PodcastDetailActivity.this);
            if (httpTask.result.success) {
                if (null == podcast) {
                    podcast = new Podcast();
                    podcast.parseJson(httpTask.result.data.optJSONObject("ent").optJSONObject("info"));
                    MemberInfo memberInfo = new MemberInfo();
                    memberInfo.parseJson(httpTask.result.data.optJSONObject("ext").optJSONArray("users").optJSONObject(0));
                    podcast.setMember(memberInfo);
                } else {
                    podcast.parseJson(httpTask.result.data.optJSONObject("ent").optJSONObject("info"));
                }
                // The follow flag and the optional author description are refreshed from ext on
                // every successful load.
                podcast.setFollowed(httpTask.result.data.optJSONObject("ext").optBoolean("isfollowed"));
                JSONObject jsonObject = httpTask.result.data.optJSONObject("ext").optJSONObject("userdesc");
                if (jsonObject != null) {
                    userDesc = jsonObject.optString("desc");
                }
                header.bind(podcast, userDesc);
                if (getMNavBar() != null) {
                    // The owner gets the "more" icon, which opens the action sheet; other users
                    // get the share icon.
                    if (podcast.getUserId() == ChannelManager.getInstance().getUserId()) {
                        getMNavBar().setRightImageResource(R.mipmap.more);
                    } else {
                        getMNavBar().setRightImageResource(R.mipmap.img_navbar_share);
                    }
                    if (podcast.getType() == Podcast.PodcastType.kArticle) {
                        getMNavBar().setLeftText(getString(R.string.my_moment_detail));
                    } else {
                        getMNavBar().setLeftText(getString(R.string.my_news_detail));
                    }
                }
                notifyPodcastUpdated();

                if (isStart) {
                    trackEnter();
                }
            } else {
                // Code 2 removes the right icon and shows the server message in the page prompt;
                // other failures only show a toast.
                if (httpTask.result.code == 2) {
                    if (getMNavBar() != null) {
                        getMNavBar().setRightImageResource(0);
                    }
                    promptView.setVisibility(View.VISIBLE);
                    promptView.setText(httpTask.result.getMessage());
                } else {
                    ToastUtil.show(httpTask.result.getMessage());
                }

            }
        });
    }

    /**
     * Does nothing until a podcast is known; otherwise it wraps the podcast in a
     * kUpdatePodcastList message and passes it to j.a.a.c.b().i.
     */
    final void notifyPodcastUpdated() {
        if (podcast == null) {
            return;
        }
        EventMessage eventMessage = new EventMessage(PodcastEvent.kUpdatePodcastList);
        eventMessage.setData(podcast);
        j.a.a.c.b().i(eventMessage);
    }

    /**
     * Passes only the id, so initData loads the podcast from the network.
     */
    public static void startById(Context context, long podcastId) {
        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra("podcast_id", podcastId);
        context.startActivity(intent);
    }

    public static void start(Context context, Podcast podcast) {
        startAndCommit(context, podcast, false);
    }

    public static void startAndCommit(Context context, Podcast podcast, boolean toCommit) {
        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra("to_commit", toCommit);
        intent.putExtra("podcast", podcast);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as a service start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Picks the event name from the podcast type (picture book, video or audio) and falls back to
     * a fourth name for every other type; podcast must be non-null.
     */
    private void trackEnter() {
        String eventType = podcast.getType() == Podcast.PodcastType.kPictureBook ? "绘本动态进入" :
                podcast.getType() == Podcast.PodcastType.kVideo ? "视频动态进入" :
                        podcast.getType() == Podcast.PodcastType.kAudio ? "语音动态进入" :
                "图文动态进入";
        StatisticsUtil.onEvent(this, analyticsTag, eventType);
    }

    private void share() {
        StatisticsUtil.onEvent(this, analyticsTag, "点击分享");
        ShareService shareService = (ShareService) ARouter.getInstance().build("/talk/service/share").navigation();
        // The share type argument is 4 for video, 3 for audio and 2 for all other types.
        if (getActivity() != null) {
            if (podcast.getType() == Podcast.PodcastType.kVideo) {
                shareService.share(getActivity(), 4, getString(R.string.my_news_share), podcast.getShareUrl());
            } else if (podcast.getType() == Podcast.PodcastType.kAudio) {
                shareService.share(getActivity(), 3, getString(R.string.my_news_share), podcast.getShareUrl());
            } else {
                shareService.share(getActivity(), 2, getString(R.string.my_news_share), podcast.getShareUrl());
            }
        }
    }

    protected long getPodcastId() {
        return podcastId;
    }

    @Override
    public void onAddPhotoClick() {
        AndroidVersion.hideSoftInput(this);
        PictureSelectOptions options = new PictureSelectOptions();
        options.maxCount = 1;
        options.cropEnabled = false;
        options.source = PictureSelectOptions.PictureSource.kInnerPhoto;
        ARouter.getInstance().build("/image_select/media/select/picture").
                withSerializable("option", options).navigation(this, 1001);
    }

    /**
     * Any type other than "text" or "photo" is counted as a voice comment.
     */
    protected void trackCommentSent(String type) {
        if ("text".equals(type)) {
            StatisticsUtil.onEvent(this, analyticsTag, "文字评论发送成功");
        } else if ("photo".equals(type)) {
            StatisticsUtil.onEvent(this, analyticsTag, "图片评论发送成功");
        } else {
            StatisticsUtil.onEvent(this, analyticsTag, "语音评论发送成功");
        }
    }

    /**
     * With photos, they are uploaded first and the comment is submitted from the upload callback
     * with the returned JSONArray; without photos it is submitted at once with null pictures. Each
     * local path is passed as both the first and second CoursePicture argument.
     */
    protected void sendComment(CommentItem current, String voicePath, int voiceDuration, String content,
                               ArrayList<String> photos, CommentApi.CommentApiCallback callback) {
        if (photos != null && photos.size() > 0) {
            ArrayList<CoursePicture> pictureArrayList = new ArrayList<>();
            for (String photo : photos) {
                pictureArrayList.add(new CoursePicture(photo, photo, true));
            }
            PictureService pictureService = (PictureService) ARouter.getInstance().build("/talk/service/picture").navigation();
            pictureService.uploadPictures(this, pictureArrayList, this, new Function1<JSONArray, Unit>() {
                @Override
                public Unit invoke(JSONArray uploaded) {
                    CommentApi.submitComment(getPodcastId(), current, voicePath, voiceDuration, content, uploaded, callback);
                    return null;
                }
            });
        } else {
            CommentApi.submitComment(getPodcastId(), current, voicePath, voiceDuration, content, null, callback);
        }
    }

    @Override
    public void onCommentSubmit(CommentItem current, String voicePath, int voiceDuration, String content, ArrayList<String> photos) {
        AndroidVersion.hideSoftInput(this);
        LoadingDialogUtil.show(this);
        sendComment(current, voicePath, voiceDuration, content, photos, new CommentApi.CommentApiCallback() {

            @Override
            public void onSuccess(CommentItem commentItem) {
                LoadingDialogUtil.dismiss(PodcastDetailActivity.this);
                // commentPosted is checked by onListUpdate to scroll to the comments after the
                // list changes.
                commentPosted = true;
                comments.addComment(commentItem);
                if (podcast != null) {
                    // The local count is increased so the header and other listeners see the new
                    // total without waiting for a reload.
                    podcast.increaseCommentCount();
                }
                header.bind(podcast, userDesc);
                notifyPodcastUpdated();
                commentView.reset();
                // Text has priority over photos, and photos over voice; a comment with text and a
                // photo is counted as text.
                if (!TextUtils.isEmpty(content)) {
                    trackCommentSent("text");
                } else {
                    if (photos != null && !photos.isEmpty()) {
                        trackCommentSent("photo");
                    } else {
                        trackCommentSent("audio");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                LoadingDialogUtil.dismiss(PodcastDetailActivity.this);
                ToastUtil.show(error);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_comment_for_header;
    }

    @Override
    protected void getViews() {
        commentList = (QueryListView) findViewById(R.id.qlComments);
        commentView = (CommentView) findViewById(R.id.cvComment);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    /**
     * Uploads the finished recording and hands the returned URL to the comment view; a failure
     * only shows a toast and shows no loading dialog.
     */
    @Override
    public void onRecordFinished(String path) {
        AudioUploader.upload(path, new WebViewUtils.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                commentView.sendVoiceComment(url);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    protected boolean initData() {
        openTime = System.currentTimeMillis();
        // Marks this instance as current so picker events sent while it is on screen are accepted.
        ActivityContext.Companion.setCurrent(openTime);
        podcastId = getIntent().getLongExtra("podcast_id", 0);
        toCommit = getIntent().getBooleanExtra("to_commit", false);
        initialPodcast = (Podcast) getIntent().getSerializableExtra("podcast");
        // Returns false when neither an id nor a podcast was supplied, for example when only
        // "to_commit" was passed.
        if (initialPodcast == null && podcastId == 0) {
            return false;
        }
        // When both are supplied, the id wins and the podcast is loaded from the network.
        if (podcastId != 0) {
            loadDetail(true);
        } else {
            podcast = initialPodcast;
            initialPodcast = null;
            podcastId = podcast.getId();
            trackEnter();
        }
        // The comment list is created after podcastId is resolved so it queries the right podcast
        // in both launch paths.
        comments = new PodcastCommentList(podcastId);
        comments.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    @Override
    protected void initViews() {
        commentView.setAddPhotoVisible(true);
        commentView.setAddPhotoButtonImageDrawable(getResources().getDrawable(R.drawable.selector_add_photo));
        // The prompt is hidden by default; loadDetail shows it with the server message on code 2.
        promptView.setVisibility(View.GONE);
        promptView.setText(getString(R.string.podcast_not_exists));
        header = new PodcastHeader(this);
        // When launched by id, podcast may still be null here; loadDetail binds the header again
        // once data arrives.
        header.bind(podcast, userDesc);
        commentList.init();
        ((ListView) commentList.getRefreshableView()).addHeaderView(header.getView());
        CommentListAdapter adapter = new CommentListAdapter(this, comments);
        commentList.setLoaderAdapter(comments, adapter);
        // The first refresh leads, through onListUpdate, to a detail reload and to the one-time
        // keyboard request.
        comments.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used by both edit screens launched from the action sheet; on
        // success the edited podcast from the "live" extra replaces the shown one.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                podcast = (Podcast) data.getSerializableExtra("live");
                header.bind(podcast, userDesc);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // comments is null when initData returned false before creating it.
        if (comments != null) {
            comments.unregisterOnListUpdateListener(this);
        }
    }


    @Override
    public void onEventMainThread(@NonNull EventMessage eventMessage) {
        super.onEventMainThread(eventMessage);
        if (eventMessage.getType() == PodcastEvent.kDeletePodcast) {
            // A delete event for this id closes the screen, including the event this screen sends
            // after its own delete.
            if (((long) eventMessage.getData()) == podcastId) {
                this.finish();
            }
        } else if (AlbumPickerEvent.kInnerPhotoSelected == eventMessage.getType()
                && openTime == ActivityContext.Companion.getCurrent()) {

            // Accepted only when this instance's openTime is the current marker, so another detail
            // screen's picker result isn't applied here.
            ArrayList<String> photos = (ArrayList<String>) eventMessage.getData();
            commentView.setImage(photos);
            commentView.showKeyboard(PodcastDetailActivity.this);
        }
    }

    @Override
    public void onKeyboardStateChange(boolean isShow) {
        super.onKeyboardStateChange(isShow);
        if (!isShow) {
            // Hiding the keyboard clears the draft only when it is empty.
            commentView.clearIfEmpty();
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        if (null == podcast) {
            return;
        }
        // Non-owners share directly; owners get an action sheet with share, delete and, unless
        // AppConfig.isRestricted() or the podcast is a picture book, edit.
        if (podcast.getMember().getId() != ChannelManager.getInstance().getUserId()) {
            share();
            return;
        }
        ArrayList<String> actions = new ArrayList<>();
        actions.add(getString(R.string.my_news_share));
        if (ChannelManager.getInstance().getUserId() == podcast.getMember().getId()) {
            if (!AppConfig.isRestricted() && podcast.getType() != Podcast.PodcastType.kPictureBook) {
                actions.add(getString(R.string.my_news_edit));
            }
            actions.add(getString(R.string.delete));
        }
        XCActionSheet.show(this, actions, new XCActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(String whichButton) {
                // Choices are matched by their displayed label strings.
                if (whichButton.equals(getString(R.string.my_news_share))) {
                    share();
                } else if (whichButton.equals(getString(R.string.delete))) {
                    AlertDialogUtil.showConfirm(getString(R.string.prompt),
                            getString(R.string.my_news_update_action_delete_prompt),
                            PodcastDetailActivity.this, new AlertDialogUtil.DialogClickListener() {
                                @Override
                                public void onAlertDlgClicked(boolean ok) {
                                    if (ok) {
                                        LoadingDialogUtil.show(PodcastDetailActivity.this);
                                        PodcastApi.deletePodcast(PodcastDetailActivity.this, podcastId, httpTask -> {
                                            LoadingDialogUtil.dismiss(PodcastDetailActivity.this);
                                            // On a successful delete the podcast is removed from
                                            // the cache, the profile is refreshed, a
                                            // kDeletePodcast message carrying the id is passed on,
                                            // and the screen closes.
                                            if (httpTask.result.success) {
                                                PodcastCache.getInstance().remove(podcast);
                                                ((ProfileService) ARouter.getInstance().build("/talk/service/profile")
                                                        .navigation()).refreshProfile();
                                                EventMessage eventMessage = new EventMessage(PodcastEvent.kDeletePodcast);
                                                eventMessage.setData(podcastId);
                                                j.a.a.c.b().i(eventMessage);
                                                finish();
                                            } else {
                                                ToastUtil.show(httpTask.result.getMessage());
                                            }
                                        });
                                    }
                                }
                            });
                } else if (whichButton.equals(getString(R.string.my_news_edit))) {
                    // Articles are edited in MomentCreateActivity and other types in
                    // PodcastEditActivity, both with request code 1000 so onActivityResult picks
                    // up the result.
                    if (podcast.getType() == Podcast.PodcastType.kArticle) {
                        MomentCreateActivity.launch(PodcastDetailActivity.this, podcast, 1000);
                    } else {
                        PodcastEditActivity.launchWithPodcast(PodcastDetailActivity.this, podcast, 1000);
                    }
                }
            }
        }).setSupportImmersion(FeatureFlags.Immersion.isSupported());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restoring the marker on resume makes picker events reach the visible screen again after
        // returning from another detail screen.
        ActivityContext.Companion.setCurrent(openTime);

    }

    @Override
    protected void registerListeners() {
        commentView.setCommentViewListener(this);
        ((ListView) commentList.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions are not comments, so position p maps to comment p -
                // 2; tapping position 4 selects comment 2 for a reply.
                if (position < 2) {
                    return;
                }
                commentView.setCurrentComment(comments.itemAt(position - 2));
            }
        });
        ((ListView) commentList.getRefreshableView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the comment's author or the podcast owner gets the delete sheet. true is
                // returned either way, so the long press is consumed and no reply target is set.
                if (podcast == null || position < 2) {
                    return false;
                }
                final CommentItem commentItem = comments.itemAt(position - 2);
                if (commentItem.getMemberId() == ChannelManager.getInstance()
                        .getUserId() || podcast.getUserId() == ChannelManager.getInstance()
                        .getUserId()) {
                    ArrayList<XCEditSheet.Item> items = new ArrayList<>();
                    items.add(new XCEditSheet.Item(1, getString(R.string.delete)));
                    XCEditSheet.show(PodcastDetailActivity.this, null, items, new XCEditSheet.OnItemSelectCallback() {
                        @Override
                        public void onSelected(int index) {
                            // 1 is the id given to the delete item above.
                            if (1 == index) {
                                CommentApi.deleteComment(getPodcastId(),
                                        commentItem.getCommentId(),
                                        new CommentDeleteCallback(PodcastDetailActivity.this, commentItem));
                            }
                        }
                    });
                }
                return true;
            }
        });
        header.setOnCommentClickListener(new PodcastHeader.OnCommentClickListener() {
            @Override
            public void onCommentClick() {
                commentView.showKeyboard(PodcastDetailActivity.this);
            }
        });
    }

    @Override
    public void onListUpdate() {
        // The flag is cleared first so each posted comment causes one scroll. The post delays
        // setSelection(2), the first comment row, until the list has handled the new data.
        if (commentPosted) {

            commentPosted = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ListView) commentList.getRefreshableView()).setSelection(2);
                }
            });
        }

        // Every list update reloads the podcast detail so counts and the header stay current;
        // false keeps entry tracking from repeating.
        loadDetail(false);

        // Cleared before opening the keyboard so later list updates don't reopen it.
        if (toCommit) {
            toCommit = false;
            commentView.showKeyboard(this);
        }
    }
}
