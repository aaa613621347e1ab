/*
 * Shows one podcast's detail as a header above its comment list, with an input bar for sending
 * text, photo or audio comments, and a nav-bar button to share the podcast or, for its owner,
 * delete it. initData reads the id or the serialized podcast from the arguments and builds the
 * CommentList, which initViews then attaches to the list view and refreshes. Each list update
 * calls onListUpdate, which refetches the detail through loadComments; that fetch fills or
 * re-parses the shared podcast field and rebinds the header. Changes to comments, counts and
 * deletions are posted on EventBus so other screens can update. A timestamp tag stored in a static
 * on RendaVelBaseActivity decides whether a photo-selected event belongs to this fragment.
 */
package cn.obvalia.moments.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.voice.AudioUploadOperation;
import cn.obvalia.moments.R;
import cn.obvalia.moments.adapter.PodcastDetailHeaderHolder;
import cn.obvalia.moments.databinding.MomentsFragmentCommentForHeaderBinding;
import cn.obvalia.talk.module.topic.model.CommentList;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastByUidList;
import cn.obvalia.moments.model.PodcastEventType;
import cn.obvalia.moments.operation.PodcastOperation;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.profile.domain.FollowManager;
import com.rendavel.web.callback.OnAudioUploaded;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.comment.Comment;
import com.obvalia.baselogic.comment.CommentAdapter;
import com.obvalia.baselogic.comment.CommentView;
import com.obvalia.baselogic.comment.opertaion.CommentOperation;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.HttpTask;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.picture.EventTypePicture;
import com.obvalia.talk.baseservice.service.PictureService;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;

@Route(path = "/moments/podcast/detail_fragment")
public class PodcastDetailFragment extends BaseFragment<MomentsFragmentCommentForHeaderBinding> implements BaseList.OnListUpdateListener, CommentView.CommentViewListener, FollowManager.OnFollowChangedListener {

    /**
     * Id used for every detail, comment and delete request; 0 means no id was given yet.
     */
    private long podcastId;
    /**
     * Null until the first detail response when only an id was passed; loadComments creates or
     * re-parses it.
     */
    private Podcast podcast;

    private PodcastDetailHeaderHolder headerHolder;
    /**
     * Built in initData with the final podcastId, so initViews must not run before it; this
     * fragment is its update listener.
     */
    private CommentList commentList;

    /**
     * True when the "showsoft" argument equals 1; consumed by the first onListUpdate, which opens
     * the input once.
     */
    private boolean showSoftInput = false;
    /**
     * Set after a comment is sent, so the next onListUpdate scrolls to the first comment and
     * clears it.
     */
    private boolean bNeedRefreshParent = false;

    /**
     * Kept apart from podcast because loadComments re-applies it after every parse of the server
     * response.
     */
    private String activityName;

    private boolean entryTracked = false;

    /**
     * Written into the shared static tag in initData and onResume; onEventMainThread accepts
     * photo-selected events only while that static still equals this value.
     */
    private long pictureTag;

    /**
     * Built lazily on the owner's first nav-bar tap and reused afterwards.
     */
    private PopupWindow popupWindow;

    /**
     * Author description from the detail response's "userdesc" object; passed to every header
     * bind.
     */
    private String userDesc;

    private final Handler handler = new Handler();
    /**
     * Chosen once per instance; every analytics report in this fragment uses it as the event key.
     */
    private final String analyticsKey = BaseApp.isServicer() ? "podcast_servicer":"podcast_customer";

    @Override
    protected int getLayoutResId() {
        return R.layout.n;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.navBar;
    }

    @Override
    protected boolean initData() {
        // Returns false when there are no arguments or when neither an id nor a podcast can be
        // found.
        Bundle bundle = getArguments();
        if (null == bundle) {
            return false;
        }
        // Claims the shared picture tag now, so a photo selected from this screen is routed back
        // here.
        pictureTag = System.currentTimeMillis();
        RendaVelBaseActivity.Companion.setSLongSelectPictureTag(pictureTag);

        podcastId = bundle.getLong("podcastId", 0);

        // A missing or zero long falls back to a string argument: "12345" gives 12345, while "abc"
        // fails to parse, prints the stack trace and leaves the id at 0.
        if (podcastId == 0) {
            String podcastId = bundle.getString("podcastId");

            if (!TextUtils.isEmpty(podcastId)) {
                try{
                    this.podcastId = Long.parseLong(podcastId);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the exact value 1 turns on the input; a missing key reads as 0.
        showSoftInput = bundle.getInt("showsoft", 0) == 1;
        podcast = (Podcast) bundle.getSerializable("podcast");

        if (podcast == null && podcastId == 0) {
            return false;
        }

        // When both an id and a podcast are given, the id from the arguments is kept and entry
        // tracking waits for the first detail response.
        if (podcast != null) {
            activityName = podcast.getActivityName();
        }

        // podcast is non-null here, since the check above ruled out both being missing. Only this
        // path tracks entry right away.
        if (podcastId == 0) {
            activityName = podcast.getActivityName();
            podcastId = podcast.podcastId();
            trackDetailEntry();
        }

        // Registering here means every list update, including the one from initViews' refresh,
        // runs onListUpdate.
        commentList = new CommentList(podcastId);
        commentList.setLifeCycleOwner(getMActivity());
        commentList.registerOnListUpdateListener(this);
        return true;
    }

    @Override
    protected void initViews() {
        // This inner view stops fitting system windows and loses its bottom padding; left, top and
        // right padding are kept.
        View view = dataBindingView.commentView.findViewById(R.id.P1);
        view.setFitsSystemWindows(false);
        view.setPadding(view.getPaddingLeft(),view.getPaddingTop(),view.getPaddingRight(), 0);

        dataBindingView.commentView.setPhotoEnable(true);
        dataBindingView.commentView.setAddPhotoButtonImageDrawable(ResourcesUtils.getDrawable(getMActivity(), R.drawable.D));
        dataBindingView.tvTip.setVisibility(View.GONE);
        dataBindingView.tvTip.setText(getString(R.string.a0));
        // The header is bound now even if podcast and userDesc are still null; loadComments
        // rebinds it once the detail arrives.
        headerHolder = new PodcastDetailHeaderHolder(getMActivity());
        headerHolder.bind(podcast, userDesc);

        dataBindingView.qvComments.init();
        dataBindingView.qvComments.getRefreshableView().addHeaderView(headerHolder.getView());


        CommentAdapter commentAdapter = new CommentAdapter(getMActivity(), commentList);
        commentAdapter.setShowRegion(true);
        dataBindingView.qvComments.setLoaderAdapter(commentList, commentAdapter);
        // The detail fetch is not started here; it follows in onListUpdate once this refresh
        // reports.
        commentList.refresh();
        // Listeners are registered last because they need headerHolder and the bound views.
        registerListeners();
    }

    /**
     * Any type other than "text" or "photo" reports the third label, which the send callback uses
     * for audio.
     */
    protected void trackCommentSent(String type) {
        if ("text".equals(type)) {
            UMAnalyticsHelper.reportEvent(getMActivity(), analyticsKey, "文字评论发送成功");
        } else if ("photo".equals(type)) {
            UMAnalyticsHelper.reportEvent(getMActivity(), analyticsKey, "图片评论发送成功");
        } else {
            UMAnalyticsHelper.reportEvent(getMActivity(), analyticsKey, "语音评论发送成功");
        }
    }

    protected void sendComment(Comment comment, String url, int second, String strComment, ArrayList<String> images, CommentOperation.OnSendComment listener) {
        // Photo comments take two steps: the paths are uploaded first, and only then is the
        // comment sent with the uploaded photos.
        if (images != null && !images.isEmpty()) {
            ArrayList<InnerPhoto> list = new ArrayList<>();
            for (String ws : images) {
                // Each local path fills both path fields of the InnerPhoto.
                list.add(new InnerPhoto(ws, ws, true));
            }

            // comment is sent once the selected photos are uploaded
            ((PictureService) ARouter.getInstance().build("/image_select/service/picture/operation").navigation()).uploadInnerPhotos(this, getMActivity(), list, null, photos -> {
                // The upload finishes asynchronously, so the send is skipped if the fragment has
                // left its activity by then.
                if (isAdded() && getContext() != null) {
                    CommentOperation.sendComment(getActivity(), podcastId, comment, url, second, strComment, photos, listener);
                }
                // The callback is a Kotlin function type, so it must return Unit.
                return Unit.INSTANCE;
            });
        } else {
            // Without images the comment goes straight out with a null photo list.
            CommentOperation.sendComment(getActivity(), podcastId, comment, url, second, strComment, null, listener);
        }

    }

    public void hideInputPanel() {
        dataBindingView.commentView.hideInput();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; request codes outside 1000 and 1001 are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // Request 1000 replaces the whole podcast with the "live" extra and rebinds the
                // header.
                podcast = (Podcast) data.getSerializableExtra("live");
                headerHolder.bind(podcast, userDesc);
            }
            if (requestCode == 1001) {
                // Request 1001 comes from the picker in onSelectPhotoListener; here paths are read
                // only on API 33 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    LocalPictureSelectUtils.INSTANCE.getSelectResultsPaths(getContext(), data, list -> onPhotosSelected(list));
                }
            }
        }
    }

    @Override
    public void onAudioRecordFinished(String url) {
        // The local recording is uploaded first; on success the returned remote URL replaces the
        // input's audio, so a later send uses it.
        AudioUploadOperation.uploadAudio(url, new OnAudioUploaded() {
            @Override
            public void onAudioUploadSuccess(String url) {
                if (isAdded() && getContext() != null) {
                    dataBindingView.commentView.setAudioUrl(url);
                }
            }

            @Override
            public void onAudioUploadFailed(String message) {
                if (isAdded() && getContext() != null) {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
                }
            }
        });
    }

    @Override
    public void onCommentViewSendComment(Comment comment, final String url, final int second, final String strComment, final ArrayList<String> images) {
        // The keyboard is hidden and the HUD shown before the possibly slow upload and send; both
        // callbacks dismiss the HUD.
        AndroidPlatformUtil.hideSoftInput(getMActivity());
        XCProgressHUD.showProgressHUD(getMActivity());
        sendComment(comment, url, second, strComment, images, new CommentOperation.OnSendComment() {
            @Override
            public void onSendCommentSuccess(Comment comment) {
                if (isAdded() && getContext() != null) {
                    XCProgressHUD.dismiss(getMActivity());
                    bNeedRefreshParent = true;
                    // The new comment is added locally, not refetched; the header's comment count
                    // is bumped to match.
                    commentList.addItem(comment);

                    if (podcast != null) {
                        podcast.increaseComment();
                    }
                    headerHolder.bind(podcast, userDesc);
                    // Other screens get the updated podcast, including its new comment count.
                    postPodcastUpdateEvent();


                    dataBindingView.commentView.clearInput();

                    // Text wins over photo and photo over audio: a comment with text and one image
                    // is reported as "text".
                    if(!TextUtils.isEmpty(strComment)) {
                        trackCommentSent("text");
                    }else if(images != null && !images.isEmpty()) {
                        trackCommentSent("photo");
                    }else {
                        trackCommentSent("audio");
                    }
                }
            }

            @Override
            public void onSendCommentFailed(String message) {
                if (isAdded() && getContext() != null) {
                    XCProgressHUD.dismiss(getMActivity());
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
                }
            }
        });
    }

    @Override
    public void onListUpdate() {
        // The flag makes the scroll happen once per sent comment, not on every update.
        if (bNeedRefreshParent) {
            bNeedRefreshParent = false;
            // Posting runs the scroll after this update has returned, rather than in the middle of
            // it.
            handler.post(this::scrollToFirstComment);
        }

        // Every list update refetches the detail; passing !entryTracked makes the entry report
        // fire at most once after the first success.
        loadComments(!entryTracked);

        if (showSoftInput) {
            showSoftInput = false;
            dataBindingView.commentView.showInput(getMActivity());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-claims the shared tag, since another screen may have written its own tag while this
        // one was in the background.
        RendaVelBaseActivity.Companion.setSLongSelectPictureTag(pictureTag);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // commentList is null when initData returned early, hence the check.
        if (commentList != null) {
            commentList.unregisterOnListUpdateListener(PodcastDetailFragment.this);
        }
        FollowManager.getInstance().removeListener(this);
        // Closes a HUD that a still-pending request would otherwise leave open.
        XCProgressHUD.dismiss(getMActivity());
    }

    private void postPodcastUpdateEvent() {
        // Nothing is posted before the podcast is known.
        if (podcast == null) {
            return;
        }
        // The event carries the whole podcast object, unlike the delete event, which carries only
        // the id.
        Event resultEvent = new Event(PodcastEventType.kUpdatePodcastList);
        resultEvent.setData(podcast);
        EventBus.getDefault().post(resultEvent);
    }

    private void scrollToFirstComment() {
        // Position 2 is the first comment, right after the two header rows.
        dataBindingView.qvComments.getRefreshableView().setSelection(2);
    }

    @Override
    public void onEventMainThread(@NonNull Event event) {
        super.onEventMainThread(event);
        if (EventTypePicture.kInnerPhotoSelected == event.getType()) {
            // A selection made while another screen owned the shared tag is ignored here.
            if (RendaVelBaseActivity.Companion.getSLongSelectPictureTag() == pictureTag) {
                // The event data is cast without a check, assuming the picture service posts an
                // ArrayList of path strings.
                ArrayList<String> urls = (ArrayList<String>) event.getData();
                dataBindingView.commentView.setImage(urls);
                dataBindingView.commentView.showInput(getMActivity());
            }
        }
    }

    @Override
    public void onFollowChanged(long uid, boolean followed) {
        // Only follow changes for this podcast's author update the header; headerHolder is null
        // before initViews runs.
        if(podcast != null && podcast.uid() == uid && headerHolder != null) {
            headerHolder.updateFollowButton(followed);
        }
    }

    /**
     * Despite its name, this fetches the podcast detail, not the comment list. trackEntry is
     * true from onListUpdate until the entry has been tracked.
     */
    private void loadComments(boolean trackEntry) {
        // The HUD is shown on each fetch, so it also appears after every list update.
        XCProgressHUD.showProgressHUD(getMActivity());

        PodcastOperation.getPodcastDetail(getMActivity(), podcastId, task -> {
            if (isAdded() && getContext() != null) {
                XCProgressHUD.dismiss(getMActivity());
                if (task.result.success) {
                    // The first response builds the podcast and its author from the first entry of
                    // ext.users; later responses re-parse only "info" and keep the existing
                    // author.
                    if(podcast == null) {
                        podcast = new Podcast();
                        podcast.parse(task.result.data.optJSONObject("ent").optJSONObject("info"));
                        podcast.setMemberInfo(new MemberInfo().parseJson(task.result.data.optJSONObject("ext").optJSONArray("users").optJSONObject(0)));
                    }else {
                        podcast.parse(task.result.data.optJSONObject("ent").optJSONObject("info"));
                    }

                    // Re-applied after each parse so the name from the arguments stays on the
                    // podcast.
                    podcast.setActivityName(activityName);
                    // optBoolean gives false when "isfollowed" is missing.
                    podcast.setFollowed(task.result.data.optJSONObject("ext").optBoolean("isfollowed"));
                    JSONObject user = task.result.data.optJSONObject("ext").optJSONObject("userdesc");
                    // userDesc is replaced only when the object exists; otherwise the previous
                    // description is kept.
                    if (user != null) {
                        userDesc = user.optString("desc");
                    }
                    headerHolder.bind(podcast, userDesc);

                    // The author sees the "more" icon, which opens the popup; everyone else sees
                    // the share icon. Both go to onNavBarRightViewClick.
                    if (podcast.uid() == AccountHelper.INSTANCE.getAccount().getUserId()) {
                        dataBindingView.navBar.setRightImageResource(R.mipmap.c, getString(R.string.action_more));
                    } else {
                        dataBindingView.navBar.setRightImageResource(R.mipmap.b, getString(R.string.share));
                    }

                    // Articles get one title; every other type shares the second one.
                    if (podcast.getType() == Podcast.Type.kArticle) {
                        dataBindingView.navBar.setTitle(getString(R.string.N));
                    } else {
                        dataBindingView.navBar.setTitle(getString(R.string.Q));
                    }
                    postPodcastUpdateEvent();

                    if (trackEntry) {
                        trackDetailEntry();
                    }
                } else {
                    // Error code 2 clears the right icon, shows the server message in the tip,
                    // toasts, and leaves the screen after 2000 ms; other errors only toast the
                    // message.
                    if (task.result.errorCode == 2) {
                        dataBindingView.navBar.setRightImageResource(0);
                        dataBindingView.tvTip.setVisibility(View.VISIBLE);
                        dataBindingView.tvTip.setText(task.result.errMsg());
                        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.F));
                        dataBindingView.tvTip.postDelayed(() -> goBack(), 2000);
                    } else {
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errMsg());
                    }
                }
            }
        });
    }

    private void trackDetailEntry() {
        // The flag is set before reporting, so later list updates pass false to loadComments.
        entryTracked = true;
        // One of four labels is chosen by type: picture book, video, audio, and the fourth for any
        // other type.
        String event = podcast.getType() == Podcast.Type.kPictureBook ? "绘本动态进入" : podcast.getType() == Podcast.Type.kVideo ? "视频动态进入" : podcast.getType() == Podcast.Type.kAudio ? "语音动态进入" : "图文动态进入";

        UMAnalyticsHelper.reportEvent(getMActivity(), analyticsKey, event);
    }

    private void sharePodcast() {
        UMAnalyticsHelper.reportEvent(getMActivity(), analyticsKey, "点击分享");
        ShareService shareService = (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();

        // Without an activity or a share service, only the click itself is reported.
        if (null != getActivity() && null != shareService) {
            // Video maps to kVideo, audio to kMusic, and every other type to kWebPage.
            ViewModuleShare.WXMediaType type = podcast.getType() == Podcast.Type.kVideo ? ViewModuleShare.WXMediaType.kVideo : podcast.getType() == Podcast.Type.kAudio ? ViewModuleShare.WXMediaType.kMusic : ViewModuleShare.WXMediaType.kWebPage;
            String title = podcast.memberInfo().showName() + "邀你观看TA的精彩作品";
            String describe = podcast.content();

            // The in-app share content is the podcast link serialized to a JSON string.
            RendaVelShareContent shareContent = new RendaVelShareContent(ChatMessageType.kSharePodcast, podcast.getRendaVelLink().toJsonShare().toString());
            shareService.openSharePanel(getActivity(),
                    type,
                    getString(R.string.S),
                    title,
                    describe,
                    podcast.memberInfo().avatarUrl(),
                    RendaVelShareUrlSuffix.kPodcastShareUrl.value() + podcast.podcastId(),
                    shareContent,
                    null, null, podcast.audio(), true);
        }
    }

    private void onNavBarRightViewClick() {
        // Taps before the first detail load do nothing.
        if (podcast == null) {
            return;
        }
        if (podcast.memberInfo().id() != AccountHelper.INSTANCE.getAccount().getUserId()) {
            sharePodcast();
        } else {
            if (popupWindow == null) {
                View popupView = LayoutInflater.from(getMActivity()).inflate(R.layout.w, null);
                TextView tvShare = popupView.findViewById(R.id.i1);
                TextView tvDelete = popupView.findViewById(R.id.G0);
                View dirverView = popupView.findViewById(R.id.E1);

                tvShare.setOnClickListener(this::onShareClicked);
                // This branch is reached only when the IDs match, so the delete row and its
                // divider are shown.
                if (AccountHelper.INSTANCE.getAccount().getUserId() == podcast.memberInfo().id()) {
                    tvDelete.setVisibility(View.VISIBLE);
                    dirverView.setVisibility(View.VISIBLE);
                    tvDelete.setOnClickListener(this::onDeleteClicked);
                }else {
                    tvDelete.setVisibility(View.GONE);
                    dirverView.setVisibility(View.GONE);
                }

                // The popup and its listeners are kept in popupWindow and reused on later taps.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
            // The popup hangs under the nav bar, aligned to its right side.
            popupWindow.showAsDropDown(dataBindingView.navBar,0,0,Gravity.RIGHT);
        }
    }

    private void onShareClicked(View view) {
        sharePodcast();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void onDeleteClicked(View v) {
        // The popup is closed before the confirmation dialog opens.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        SDAlertDlg.showDlg(getString(R.string.b0), getString(R.string.V), getMActivity(), this::onDeleteConfirmed);
    }

    private void onDeleteConfirmed(boolean confirm) {
        // Declining does nothing; confirming shows a HUD that onPodcastDeleted dismisses.
        if (confirm) {
            XCProgressHUD.showProgressHUD(getMActivity());
            PodcastOperation.deletePodcast(getMActivity(), podcastId, this::onPodcastDeleted);
        }
    }

    private void onPodcastDeleted(HttpTask task) {
        if (isAdded() && getContext() != null) {
            XCProgressHUD.dismiss(getMActivity());
            if (task.result.success) {
                // The podcast is dropped from the user's own list by id, and the profile service
                // is reset.
                PodcastByUidList.getMyNewsList().deleteItem(podcast.podcastId());
                ((ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation()).reset();

                Event event = new Event(PodcastEventType.kDeletePodcast);
                // The delete event carries only the id, as a long.
                event.setData(podcastId);
                EventBus.getDefault().post(event);

                // The screen is left only on success; failure keeps it open with a toast.
                goBack();
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errMsg());
            }
        }
    }

    private void goBack() {
        // The fragment transactor is preferred, with result -1; the activity's back press is the
        // fallback.
        if (getMFragmentTransactor() != null) {
            getMFragmentTransactor().transactBack(-1, null);
        }else if (getMActivity() != null) {
            getMActivity().onBackPressed();
        }
    }


    private void onRightImageClicked(View view) {
        onNavBarRightViewClick();
    }

    private void onBackClicked(View view) {
        goBack();
    }

    private void registerListeners() {
        // The matching removals are in onDestroy.
        FollowManager.getInstance().addListener(this);
        dataBindingView.commentView.setCommentViewListener(this);
        dataBindingView.qvComments.getRefreshableView().setOnItemClickListener(this::onCommentItemClick);
        dataBindingView.qvComments.getRefreshableView().setOnItemLongClickListener(this::onCommentItemLongClick);
        // The header's reply button opens the input bar.
        headerHolder.setOnReplyButtonClick(this::refreshInputBar);

        dataBindingView.navBar.setOnRightImageClick(this::onRightImageClicked);
        dataBindingView.navBar.setBackViewClickListener(this::onBackClicked);
    }

    private boolean onCommentItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (podcast == null) {
            return false;
        }

        // the first two rows are list headers
        if (i < 2) {
            return false;
        }

        // Row positions include the two header rows: a long press on row 5 gives comment index 3.
        final Comment comment = commentList.itemAt(i - 2);

        // Only the comment's author or the podcast's owner may delete it.
        if (comment.getUid() != AccountHelper.INSTANCE.getAccount().getUserId()
                && podcast.uid() != AccountHelper.INSTANCE.getAccount().getUserId()) {
            // Returning true consumes the press, so no sheet opens and the item click that follows
            // an unhandled long press does not fire.
            return true;
        }

        ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        // The sheet has one entry, with id 1, and the callback below acts only on that id.
        items.add(new XCEditSheet.Item(1, getString(R.string.r)));

        XCEditSheet.show(
                getMActivity(),
                null,
                items,
                which -> {
                    if (1 == which) {
                        CommentOperation.deleteComment(getMActivity(), podcastId, comment.getCid(), new CommentOperation.OnDeleteComment() {
                            @Override
                            public void onDeleteSuccess() {
                                if (isAdded() && getContext() != null) {
                                    // On success the comment is removed locally, the count is
                                    // lowered, and the change is broadcast like a send.
                                    commentList.removeItem(comment);
                                    podcast.decreaseComment();
                                    headerHolder.bind(podcast, userDesc);
                                    postPodcastUpdateEvent();
                                }
                            }

                            @Override
                            public void onDeleteFailed(String message) {
                                if (isAdded() && getContext() != null) {
                                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
                                }
                            }
                        });
                    }
                }
        );

        return true;
    }

    private void onCommentItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps on the two header rows are ignored.
        if (i < 2) {
            return;
        }
        Comment comment = commentList.itemAt(i - 2);
        // The tapped comment is handed to the comment view as its current comment.
        dataBindingView.commentView.setCurrentComment(comment);
    }

    private void refreshInputBar() {
        dataBindingView.commentView.showInput(getMActivity());
    }

    @Override
    public void onSelectPhotoListener() {
        AndroidPlatformUtil.hideSoftInput(getMActivity());

        // The picker allows one photo with no confirm step; request code 1001 is the one
        // onActivityResult handles.
        LocalPictureSelectUtils.INSTANCE.startSelectPicture(getMActivity(), new LocalPictureSelectUtils.Builder()
                .setSelectCount(1)
                .setNeedConfirmSelect(false)
                .setBusinessType(2)
                .setRequestCode(1001)
                .setPermissionMessage(AndroidPlatformUtil.isChineseLocale()?
                        "用于拍照或者选择图片作为评论内容" : ""));
    }

    private Unit onPhotosSelected(List list) {
        // The raw list is copied into an ArrayList; the input then opens with the image attached,
        // as on the event path.
        dataBindingView.commentView.setImage(new ArrayList<>(list));
        dataBindingView.commentView.showInput(getMActivity());
        return Unit.INSTANCE;
    }

}
