/*
 * Builds and drives one row of an order-record list. The constructor inflates the row, looks up
 * its views and attaches the click, pre-draw and timer callbacks once. bindOrder then fills the
 * row from an Order and can be run again for another order. Handlers read the order field from the
 * latest bind and either open other screens or send HTTP requests whose callbacks show toasts,
 * post EventBus events or store translations on the Order. Remark, comment and reply each pair two
 * text views with flags and a pre-draw height check so long text can be collapsed.
 */
package cn.obvalia.customer.afterclass.order;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.util.GeneralTimeUtil;
import cn.obvalia.talk.module.classroom.classroom.widgets.ClassroomStarView;
import cn.obvalia.talk.module.order.widgets.OrderButtonView;
import cn.obvalia.talk.module.order.widgets.TimerTextView;
import cn.obvalia.junior.afterclass.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;
import com.rendavel.rating.model.Order;
import com.rendavel.rating.model.OrderType;
import com.rendavel.rating.model.VideoStatus;
import com.rendavel.rating.student.RatingActivity;
import com.rendavel.rating.student.operation.RatingSingleClassOption;
import com.rendavel.rating.teacher.ReplyActivity;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.constants.OrderEventType;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.baselogic.voice.VoiceNotifyViewController;
import com.obvalia.talk.baseui.widgets.CopyableTextView;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.language.Language;
import com.obvalia.talk.baseservice.language.LanguageOperation;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.voice.VoicePlayer;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction;
import com.obvalia.talk.baseui.utils.voice.VoicePlayerTagInterface;
import com.obvalia.talk.baseui.utils.voice.view.VoiceOrderView;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.FormatUtils;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the buttons registered with this in bindListeners. onClick tells
 * those buttons apart by view id, while the text areas and translate buttons use method references
 * instead.
 */
public class CustomerAllOrderItemHolder implements View.OnClickListener {
    //头像
    private ImageView avatarImage;
    //课程标签
    private TextView courseTag;
    //昵称
    private TextView studentNameText;
    //课程名称
    private TextView courseNameText;
    //课的名字
    private TextView lessonTitleText;
    // 时间
    private TextView timeText;
    // 时长
    private TextView durationText;
    // 语音录制播放
    private VoiceOrderView voiceView;

    // 回顾
    private OrderButtonView lessonButton;
    // 回放
    private OrderButtonView replayButton;
    //更多按钮
    private ImageView moreButton;

    // 报告父布局
    private View reportLayout;
    // 报告标题
    private TextView reportTitleText;
    // 报告状态
    private TextView reportStatusText;
    // 报告倒计时
    private TimerTextView reportTimer;
    // 报告入口
    private View reportButton;

    // 留言父布局
    private View remarkLayout;
    // 留言内容区域
    private FrameLayout remarkFrame;
    // 留言翻译按钮
    private TextView remarkTranslateButton;
    // 留言全部内容
    private TextView remarkSizeText;
    // 留言内容
    private CopyableTextView remarkText;
    // 留言收起按钮
    private TextView remarkExpandButton;
    // 留言标题
    private TextView remarkLabel;
    // 留言翻译内容
    private TextView remarkTranslationText;
    // 留言翻译父布局
    private View remarkTranslationLayout;
    /**
     * Made visible in bindOrder when the order has a remark, together with hiding remarkHintView;
     * neither view is changed anywhere else in this holder.
     */
    private View remarkContentView;
    private View remarkHintView;

    // 星级父布局
    private View starsLayout;
    // 作业父布局
    private View homeworkLayout;
    //课程评价按钮
    private Button ratingButton;
    // 评论倒计时
    private TimerTextView reviewTimer;

    //课程评论内容的父布局
    private LinearLayout commentLayout;

    //课程评论
    private RelativeLayout commentPanel;
    //课程评论内容区域
    private FrameLayout commentFrame;
    //课程评论翻译父布局
    private RelativeLayout commentTranslationLayout;
    //课程评论翻译内容
    private TextView commentTranslationText;
    //课程评论翻译按钮
    private TextView commentTranslateButton;
    //课程评论收起按钮
    private TextView commentExpandButton;
    //课程评论文字
    private TextView statusLabel;
    //课程评论内容
    private CopyableTextView commentText;
    //课程评论全部内容
    private CopyableTextView commentTextShadow;


    //回复的父布局
    private RelativeLayout replyLayout;
    //回复内容区域
    private FrameLayout replyFrame;

    //回复内容的父布局
    private RelativeLayout replyContainer;
    //回复内容
    private TextView replyText;
    /**
     * Second view for the reply text. showReplyText fills it and replyText with the same string,
     * and the expand and collapse handlers switch which of the two is visible.
     */
    private TextView replyTextShadow;

    //回复收起按钮
    private TextView replyExpandButton;

    //回复翻译按钮
    private TextView replyTranslateButton;
    //回复翻译内容
    private TextView replyTranslationText;
    //回复翻译父布局
    private RelativeLayout replyTranslationLayout;
    //回复学生评论按钮
    private Button replyButton;

    //作业按钮
    private TextView courseWareReviewText;

    //评价按钮
    private Button rateButton;

    //评价按钮
    private Button deleteButton;

    //分享
    private ViewModuleShare shareModule;

    //头像下的星级
    private ClassroomStarView starView;

    /**
     * Used for strings, colours, requests and navigation. Several handlers cast it to Activity, so
     * menus, routes and permission requests need an Activity context.
     */
    private final Context context;

    //课程记录包含的数据信息
    private Order order;

    //打点用的页面和来源
    protected String eventPage;
    /**
     * Passed as the page and source of the analytics event that is reported when the rate or
     * delete button is clicked.
     */
    protected String eventSource;

    CustomerAllOrderItemHolder(Context context, String page, String source){
        this.context = context;
        // A null parent means the row root gets no layout params from a parent when it is
        // inflated.
        itemView = LayoutInflater.from(context).inflate(R.layout.Q, null);
        // Tagging the view with the holder lets code that only has the row view get this holder
        // back.
        itemView.setTag(this);
        eventPage = page;
        eventSource = source;

        // The share module needs an Activity. For other contexts it stays null, and the share menu
        // item returns early.
        if(context instanceof Activity) {
            shareModule =
                    new  ViewModuleShare((Activity) context, ViewModuleShare.WXMediaType.kMusic);
        }

        // Order matters: bindListeners attaches to the views that initViews looks up, and it would
        // hit null fields if it ran first.
        initViews();
        bindListeners();
    }

    /**
     * Set by showRemarkText. While it is true, every pre-draw of the remark frame reruns the
     * height check in updateRemarkOverflow; collapseRemark and collapseRemarkIfExpanded clear it.
     */
    private boolean remarkExpand;
    /**
     * Set when the height check leaves the full remark view showing with its collapse button.
     * collapseRemarkIfExpanded does nothing unless it is set.
     */
    private boolean remarkExpandButtonPush;

    /**
     * Optional. When it is set, it receives the audio view's uri tag each time playback starts.
     */
    private CustomerAllOrderAdapter.OrderRecordStartListener recordStartListener;

    /**
     * Comment counterpart of remarkExpand: set by showCommentText, cleared by the comment collapse
     * handlers, and read by updateCommentOverflow.
     */
    private boolean commentExpand;
    /**
     * Comment counterpart of remarkExpandButtonPush. It is set by updateCommentOverflow and
     * checked by collapseCommentIfExpanded.
     */
    private boolean commentExpandPush;

    /**
     * Reply counterparts of the two comment flags. They are set and read by showReplyText,
     * updateReplyOverflow and the reply collapse handlers.
     */
    private boolean replyExpand;
    private boolean replyExpandPush;
    /**
     * Root of the inflated row, created once in the constructor; getItemView returns it.
     */
    private final View itemView;

    /**
     * Shows the bound order's remaining time on a countdown view. At zero or below it shows a
     * fixed string and stops the timer; otherwise it formats the time and starts the timer. The
     * timer trigger callbacks call this again, so the text is recomputed from order.leftSeconds
     * each time they fire.
     */
    private void refreshTimer(TimerTextView textView) {
        if (null == textView) {
            return;
        }

        if (order.leftSeconds() <= 0) {
            textView.setText(R.string.t0);
            textView.stop();
        } else {
            setLeftTime(textView, order.leftSeconds());
            textView.start();
        }
    }

    /**
     * Sends the order id to the audio delete endpoint, tied to the lifecycle owner of the context,
     * and onDeleteResult handles the reply. A JSONException is only printed, and the request is
     * still sent.
     */
    private void deleteAudio() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", order.id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpTaskBuilder("/order/audio/del")
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setParams(jsonObject)
                .setListener(this::onDeleteResult)
                .execute();
    }

    /**
     * Formats leftSeconds as two-digit hours and minutes into a string resource. For 3725 s: hour
     * = 1 gives 01, and minute = 62 % 60 = 2 gives 02. For 45000 s: hour = 12 and minute = 750 %
     * 60 = 30. Leftover seconds are dropped, hours above 99 keep all their digits, and a zero
     * minute part is shown as 01.
     */
    private void setLeftTime(final TextView textView, final long leftSeconds) {
        final long hour = leftSeconds / 3600;
        final long minute = leftSeconds / 60 % 60;
        String hourDescription;
        String minuteDescription;

        if (hour > 9) {
            hourDescription = hour + "";
        } else if (hour > 0) {
            hourDescription = "0" + hour;
        } else {
            hourDescription = "00";
        }

        if (minute > 9) {
            minuteDescription = minute + "";
        } else if (minute > 0) {
            minuteDescription = String.format(Locale.getDefault(), "0%d", minute);
        } else {
            minuteDescription = "01";
        }

        textView.setText(context.getString(R.string.u0, hourDescription, minuteDescription));
    }

    /**
     * Looks up every view once per holder; later bindOrder calls reuse these fields.
     */
    private void initViews() {
        avatarImage = itemView.findViewById(R.id.V0);
        courseTag = itemView.findViewById(R.id.m2);
        courseNameText = itemView.findViewById(R.id.W1);
        studentNameText = itemView.findViewById(R.id.l2);
        lessonTitleText = itemView.findViewById(R.id.g2);
        timeText = itemView.findViewById(R.id.Y1);
        reportTitleText = itemView.findViewById(R.id.s2);
        reportStatusText = itemView.findViewById(R.id.P2);
        reportTimer = itemView.findViewById(R.id.O2);
        remarkLabel = itemView.findViewById(R.id.I2);
        remarkTranslationText = itemView.findViewById(R.id.H1);
        ratingButton = itemView.findViewById(R.id.j);
        reviewTimer = itemView.findViewById(R.id.q2);
        remarkHintView = itemView.findViewById(R.id.X2);
        remarkContentView = itemView.findViewById(R.id.Y2);
        remarkTranslationLayout = itemView.findViewById(R.id.c3);
        reportLayout = itemView.findViewById(R.id.Z2);
        reportButton = itemView.findViewById(R.id.d3);

        // 作业父布局
        homeworkLayout = itemView.findViewById(R.id.V2);
        // 星级父布局
        starsLayout = itemView.findViewById(R.id.b3);
        // 留言父布局
        remarkLayout = itemView.findViewById(R.id.W2);

        // 星级
        starView = itemView.findViewById(R.id.a3);
        // 作业按钮
        courseWareReviewText = itemView.findViewById(R.id.d2);
        // 上课时长
        durationText = itemView.findViewById(R.id.Z1);

        // 录音播放
        voiceView = itemView.findViewById(R.id.u3);
        // 回顾 按钮
        lessonButton = itemView.findViewById(R.id.h);
        // 回放 按钮
        replayButton = itemView.findViewById(R.id.i);
        // 右边三个点
        moreButton = itemView.findViewById(R.id.S);

        //评论内容父布局
        commentLayout = itemView.findViewById(R.id.N0);

        //课程评论
        commentPanel = itemView.findViewById(R.id.Y0);
        //课程评论内容区域
        commentFrame = itemView.findViewById(R.id.B);

        //课程评论文字
        statusLabel = itemView.findViewById(R.id.A1);

        //评价按钮
        deleteButton = itemView.findViewById(R.id.n);

        //课程评论内容
        commentText = itemView.findViewById(R.id.s1);
        //课程评论(展开)
        commentTextShadow = itemView.findViewById(R.id.x1);

        //评价按钮
        rateButton = itemView.findViewById(R.id.k);
        //课程评论翻译父布局
        commentTranslationLayout = itemView.findViewById(R.id.c1);
        //课程评论翻译的文字
        commentTranslationText = itemView.findViewById(R.id.z1);
        //课程评论点击翻译
        commentTranslateButton = itemView.findViewById(R.id.K1);
        //课程评论收起
        commentExpandButton = itemView.findViewById(R.id.r1);
        //回复的父布局
        replyLayout = itemView.findViewById(R.id.Z0);
        //回复内容的父布局
        replyContainer = itemView.findViewById(R.id.a1);
        //回复内容区域
        replyFrame = itemView.findViewById(R.id.C);

        //回复的内容
        replyText = itemView.findViewById(R.id.u1);
        replyTextShadow = itemView.findViewById(R.id.v1);
        //回复收起按钮
        replyExpandButton = itemView.findViewById(R.id.t1);
        //回复点击翻译
        replyTranslateButton = itemView.findViewById(R.id.L1);
        //回复翻译的内容
        replyTranslationText = itemView.findViewById(R.id.w1);
        //回复翻译父布局
        replyTranslationLayout = itemView.findViewById(R.id.b1);
        //回复学生评论
        replyButton = itemView.findViewById(R.id.o);

        //留言翻译按钮
        remarkTranslateButton = itemView.findViewById(R.id.M1);
        //留言全部内容
        remarkSizeText = itemView.findViewById(R.id.G1);
        //留言内容
        remarkText = itemView.findViewById(R.id.F1);
        //留言内容区域
        remarkFrame = itemView.findViewById(R.id.D);
        //留言收起按钮
        remarkExpandButton = itemView.findViewById(R.id.E1);

        // Stars here only display order.getStartCount(), so editing is turned off.
        starView.setEditable(false);
    }

    //判断需要评价
    private boolean needsComment() {
        // True only for a class of at least 60 seconds with no comment yet. 60 s with an empty
        // comment gives true, 59 s gives false whatever the comment, and 600 s with a comment
        // gives false.
        return order.durationSecs() >= 60 && TextUtils.isEmpty(order.comment());
    }

    /**
     * On success it reports an analytics event and posts a delete event carrying the order on the
     * default EventBus, leaving the row's own views unchanged. On failure it shows the server's
     * error message.
     */
    private void onDeleteResult(HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list", "删除录音成功");
            Event event = new Event(OrderEventType.kDelete);
            event.setData(order);
            EventBus.getDefault().post(event);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
        }
    }

    /**
     * 分享时头像加载完成的回调
     * @param loaded  是否加载成功
     * @param bitmap  头像
     * @param uri
     */
    private void onShareImageLoaded(boolean loaded, Bitmap bitmap, String uri) {
        // If the avatar fails to load, nothing is shared and no dialog opens.
        if (!loaded) {
            return;
        }

        // The title joins the student's name with the class length in whole minutes (150 s gives
        // 2). The link is filled with the current account uid and the order id, and the loaded
        // avatar goes along as the image.
        shareModule.setShareInfoWithMedia(
                context.getString(R.string.Y, order.userInfo().getName()) +
                        context.getString(R.string.Z, (order.durationSecs() / 60)),
                context.getString(R.string.X), order.audioUrl(),
                String.format(RendaVelShareUrlSuffix.kShareOrderRecordUrl.value(),
                        AccountImpl.getImpl().getUid(), order.id()), bitmap, order.userInfo().avatarUrl());

        shareModule.showShareDialog(context.getString(R.string.n0), false);
    }

    /**
     * 删除确认框回调
     * @param isConfirm 是否确认删除
     */
    private void onDeleteConfirmed(boolean isConfirm) {
        // Only a confirmed dialog sends the delete request; a cancel does nothing.
        if (isConfirm) {
            deleteAudio();
        }
    }

    /**
     * 更多按钮 响应
     * @param selected 1 分享, 2 是否在老师详情展示, 3 删除录音
     */
    private void onMoreItemSelected(int selected) {
        // The ids match the items built in onClick: 1 share, 2 toggle showing the record, 3
        // delete. Any other value falls through with no action.
        switch (selected) {
            case 1: {
                if (shareModule == null || order == null) {
                    return;
                }
                UMAnalyticsHelper.reportEvent(context,
                        "order_list", "点击分享");

                // The avatar is requested at 200 by 200, and sharing continues in
                // onShareImageLoaded once it arrives.
                ImageLoadUtil.INSTANCE.getInstance()
                        .loadImage(order.userInfo().avatarUrl(), 200, 200, this::onShareImageLoaded);
                break;
            }
            case 2: {
                // Asks for the opposite of the current flag. The Order changes only after the
                // server confirms, in onRecordStatusResult.
                setRecordOpened(!order.isOpened());
                break;
            }
            case 3: {
                // Opens a confirmation dialog; deletion happens only through onDeleteConfirmed.
                SDAlertDlg.showDlg(context.getString(R.string.N),
                        (Activity) context, this::onDeleteConfirmed);
                break;
            }
        }
    }

    /**
     * Runs after the record-audio permission request. When it is granted, a non-empty homework
     * route wins; otherwise a picture book with a positive book id is opened for recording. A
     * denial, or neither target, does nothing.
     */
    private Unit onHomeworkPermission(Boolean aBoolean) {
        if (aBoolean) {
            if (!TextUtils.isEmpty(order.getHomeWorkRoute())) {
                RouterConstants.INSTANCE.openUrl((Activity) context, order.getHomeWorkRoute(), new Param());
            } else {
                PictureBook pictureBook = order.getPictureBook();
                if (pictureBook != null && pictureBook.getBookId() > 0) {
                    PictureBookPagesActivity.startRecordingBook(context, order.getPictureBookId(), pictureBook.getOrientation());
                }
            }
        }
        return null;
    }

    /**
     * bOpen is the value that was requested. Only on success is it written to the Order, with a
     * toast matching the new state, so the menu label built in onClick follows it the next time
     * the menu opens.
     */
    private void onRecordStatusResult(boolean bOpen, HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            if (bOpen) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(context.getString(R.string.g0));
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(context.getString(R.string.i0));
            }

            order.setOpened(bOpen);
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(result.errorMessage());
        }
    }

    /**
     * Reacts to the audio view's player events. Start notifies the listener, shows a notification
     * with the student's name and class time, posts a start-play event with the avatar and uri
     * tag, and reports the playback to the server. Pause and continue refresh the same
     * notification, and stop clears it.
     */
    private void onVoiceAction(VoicePlayerTagInterface tagInterface, VoicePlayerAction action) {
        switch (action) {
            case kStart: {
                if (null != recordStartListener) {
                    recordStartListener.onRecordStart(tagInterface.getUriTag());
                }

                VoiceNotifyViewController.getInstance().showNotification(context.getString(R.string.x0, order.userInfo().getName()),
                        GeneralTimeUtil.formatTime(order.startTime()),
                        voiceView.getUriTag());

                Event event = new Event(VoicePlayer.EventType.kStartPlay);
                String name = context.getString(R.string.w0);

                event.setData(new VoicePlayer.VoiceMessage(order.userInfo().avatarUrl(),
                        name,
                        voiceView.getUriTag(), 0));
                EventBus.getDefault().post(event);
                // Reports this room's playback; the result of that request is not handled.
                playAudioRecord(order.getRoomId());
                break;
            }
            case kPause:
            case kContinue:{
                VoiceNotifyViewController.getInstance().showNotification(context.getString(R.string.x0, order.userInfo().getName()),
                        GeneralTimeUtil.formatTime(order.startTime()),
                        voiceView.getUriTag());
                break;
            }
            case kStop: {
                VoiceNotifyViewController.getInstance().clearNotification();
            }

        }

    }

    /**
     * Click target for the report button, attached in bindOrder only when the order has a report
     * link; it opens that link as a web page.
     */
    private void openEvalReport(View v) {
        RouterConstants.INSTANCE.openWebPage((Activity) context, order.getEvalReportLink(), new Param());
    }


    /**
     * Stores the translation from the response's rs field on the Order captured when the request
     * started. It then redraws the remark translation from whichever order is bound now.
     */
    private void onRemarkTranslated(Order order, HttpTask httpTask) {
        HttpEngine.Result result = httpTask.result;
        if (result.success) {
            order.setRemarkTranslate(result.data.optString("rs"));
            refreshRemarkTranslation();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errorMessage());
        }
    }

    //留言 翻译按钮进行翻译
    private void toggleRemarkTranslate(View v) {
        // An empty stored translation means the translation is hidden, so a click requests one. A
        // stored translation means a click hides it by clearing it to an empty string.
        if (TextUtils.isEmpty(order.getRemarkTranslate())) {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list", "翻译按钮点击");

            // Capturing the order keeps the result on the order that was clicked, even if this
            // holder is bound to another order before the reply comes back.
            Order cachedOrder = order;
            // The text sent is what the remark view shows, which showRemarkText filled with
            // order.getRemark().
            String message = remarkText.getText().toString();

            // With no language chosen, an Activity context goes to the language settings screen
            // instead of translating, and the user has to click again afterwards.
            if (null == Language.currentLanguage() && context instanceof Activity) {
                ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
                return;
            }

            LanguageOperation.translate(context,
                    Language.currentLanguage(),
                    message,
                    httpTask -> onRemarkTranslated(cachedOrder, httpTask));
        } else {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list", "隐藏翻译按钮点击");
            order.setRemarkTranslate("");
            refreshRemarkTranslation();
        }
    }

    /**
     * 课程评论收起
     * @param v
     */
    private void collapseCommentIfExpanded(View v) {
        // Tap on the full comment view. It collapses only when the height check found overflow;
        // otherwise the tap is ignored.
        if (commentExpandPush) {
            commentExpand = false;
            commentTextShadow.setVisibility(View.GONE);
            commentText.setVisibility(View.VISIBLE);
            commentExpandButton.setVisibility(View.GONE);
        }
    }

    //课程评论展开
    private void expandComment(View v) {
        // Tap on the short comment view shows the full view and its collapse button. It does not
        // set commentExpand, so the pre-draw check stays off after a collapse.
        commentTextShadow.setVisibility(View.VISIBLE);
        commentText.setVisibility(View.GONE);
        commentExpandButton.setVisibility(View.VISIBLE);
        commentExpandButton.setText(context.getString(R.string.v0));
    }

    /**
     * Same flow as onRemarkTranslated, for the reply: the rs field goes to the captured Order's
     * reply translation, then the reply translation views are redrawn.
     */
    private void onReplyTranslated(Order order, HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "学生评价翻译");

            order.setCommentReplyTranslation(task.result.data.optString("rs"));
            refreshReplyTranslation();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errorMessage());
        }
    }

    //回复翻译
    private void toggleReplyTranslate(View v) {
        // Reply counterpart of toggleRemarkTranslate. It sends the reply view's text, which
        // bindOrder built by putting order.commentReply() into a string resource, so the formatted
        // string is sent rather than the raw reply.
        if (TextUtils.isEmpty(order.getCommentReplyTranslation())) {
            Order cachedOrder = order;
            String message = replyText.getText().toString();

            if (null == Language.currentLanguage() && context instanceof Activity) {
                ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
                return;
            }

            LanguageOperation.translate(context,
                    Language.currentLanguage(),
                    message,
                    httpTask -> this.onReplyTranslated(cachedOrder, httpTask));
        } else {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "隐藏学生评价翻译");
            order.setCommentReplyTranslation("");
            refreshReplyTranslation();
        }
    }

    /**
     * 回复内容超出时显示收起按钮
     * @return
     */
    private boolean updateReplyOverflow() {
        // Pre-draw check that runs on every draw of the reply frame while replyExpand is true. It
        // switches to the second view, then keeps it only if the first view's measured height
        // exceeds the second's by at least one text size. For example, 120 px against 60 px with
        // 40 px text keeps it and shows the collapse button, while 80 against 60 goes back to the
        // first view. Returning true lets the draw go ahead.
        if (replyExpand) {
            int textHeight = replyText.getMeasuredHeight();
            int labelHeight = replyTextShadow.getMeasuredHeight();
            replyText.setVisibility(View.GONE);
            replyTextShadow.setVisibility(View.VISIBLE);

            if (textHeight - labelHeight >= replyTextShadow.getTextSize()) {
                replyExpandButton.setVisibility(View.VISIBLE);
                replyExpandButton.setText(context.getString(R.string.v0));
                replyExpandPush = true;
            } else {
                replyText.setVisibility(View.VISIBLE);
                replyTextShadow.setVisibility(View.GONE);
                replyExpandButton.setVisibility(View.GONE);
                replyExpandPush = false;
            }
        }

        return true;
    }

    /**
     * 收起回复
     * @param v
     */
    private void collapseReply(View v) {
        // Collapse button: clears replyExpand so the pre-draw check stops switching views, then
        // shows only the first reply view.
        replyExpand = false;
        replyText.setVisibility(View.VISIBLE);
        replyTextShadow.setVisibility(View.GONE);
        replyExpandButton.setVisibility(View.GONE);
    }

    /**
     * 回复收起
     * @param v
     */
    private void collapseReplyIfExpanded(View v) {
        // Tap on the second reply view collapses only when the height check has set
        // replyExpandPush.
        if (replyExpandPush) {
            replyExpand = false;
            replyTextShadow.setVisibility(View.GONE);
            replyText.setVisibility(View.VISIBLE);
            replyExpandButton.setVisibility(View.GONE);
        }
    }

    //回复展开
    private void expandReply(View v) {
        // Tap on the first reply view shows the second view and its collapse button without
        // touching replyExpand.
        replyTextShadow.setVisibility(View.VISIBLE);
        replyText.setVisibility(View.GONE);
        replyExpandButton.setVisibility(View.VISIBLE);
        replyExpandButton.setText(context.getString(R.string.v0));
    }

    //点击头像打开个人页面
    private void openStudentProfile(View v) {
        // AI classes do nothing on an avatar tap. Otherwise the profile service is looked up by
        // route and, if it is found, opens the order's user.
        if (!order.isAiClass()) {
            ProfileService profileService = (ProfileService)
                    ARouter.getInstance().build("/app_common/service/profile").navigation();
            if (null != profileService) {
                profileService.openProfile(context, order.userInfo());
            }
        }
    }

    //报告倒计时
    private void refreshReportTimer() {
        // Timer trigger for the report countdown; it recomputes the text through refreshTimer.
        refreshTimer(reportTimer);
    }

    //留言内容超出时显示收起按钮
    private boolean updateRemarkOverflow() {
        // Same height check as updateReplyOverflow, applied to the remark views and
        // remarkExpandButtonPush.
        if (remarkExpand) {
            int textHeight = remarkText.getMeasuredHeight();
            int labelHeight = remarkSizeText.getMeasuredHeight();
            remarkText.setVisibility(View.GONE);
            remarkSizeText.setVisibility(View.VISIBLE);

            if (textHeight - labelHeight >= remarkSizeText.getTextSize()) {
                remarkExpandButton.setVisibility(View.VISIBLE);
                remarkExpandButton.setText(context.getString(R.string.v0));
                remarkExpandButtonPush = true;
            } else {
                remarkText.setVisibility(View.VISIBLE);
                remarkSizeText.setVisibility(View.GONE);
                remarkExpandButton.setVisibility(View.GONE);
                remarkExpandButtonPush = false;
            }
        }

        return true;
    }

    private void refreshReviewTimer() {
            // Timer trigger for the review countdown, registered in bindListeners.
            refreshTimer(reviewTimer);
    }

    //收起留言
    private void collapseRemark(View v) {
        // Collapse button for the remark: clearing remarkExpand stops the pre-draw check from
        // showing the full view again.
        remarkExpand = false;
        remarkText.setVisibility(View.VISIBLE);
        remarkSizeText.setVisibility(View.GONE);
        remarkExpandButton.setVisibility(View.GONE);
    }

    //收起展开的留言
    private void collapseRemarkIfExpanded(View v) {
        // Tap on the full remark view collapses only when the height check has set
        // remarkExpandButtonPush.
        if (remarkExpandButtonPush) {
            remarkExpand = false;
            remarkSizeText.setVisibility(View.GONE);
            remarkText.setVisibility(View.VISIBLE);
            remarkExpandButton.setVisibility(View.GONE);
        }
    }

    //展开留言
    private void expandRemark(View v) {
        // Tap on the short remark view shows the full view and its collapse button without
        // changing remarkExpand.
        remarkSizeText.setVisibility(View.VISIBLE);
        remarkText.setVisibility(View.GONE);
        remarkExpandButton.setVisibility(View.VISIBLE);
        remarkExpandButton.setText(context.getString(R.string.v0));
    }


    /**
     * On success it reports an analytics event, stores the rs field as the captured order's
     * comment translation and redraws the comment translation views. A failed request shows its
     * error message.
     */
    private void onCommentTranslated(Order order, HttpTask task) {
        HttpEngine.Result result = task.result;
        if (result.success) {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "学生评价翻译");

            order.setCommentTranslation(task.result.data.optString("rs"));
            refreshCommentTranslation();
        } else {
            RendavelToastUtils.INSTANCE.showLENGTH_LONG(result.errorMessage());
        }
    }

    //课程评论内容翻译
    private void toggleCommentTranslate(View v) {
        // Unlike remark and reply, the text sent here is order.comment() itself, not the text of a
        // view.
        if (TextUtils.isEmpty(order.getCommentTranslation())) {
            Order cached = order;
            String message = cached.comment();

            if (null == Language.currentLanguage() && context instanceof Activity) {
                ARouter.getInstance().build("/rendavel_settings/trans/language").navigation();
                return;
            }

            LanguageOperation.translate(context,
                    Language.currentLanguage(),
                    message,
                    task -> this.onCommentTranslated(cached, task));
        } else {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "隐藏学生评价翻译");
            order.setCommentTranslation("");
            refreshCommentTranslation();
        }
    }

    private boolean updateCommentOverflow() {
        // Same height check as updateReplyOverflow, applied to the comment views and
        // commentExpandPush.
        if (commentExpand) {
            int textHeight = commentText.getMeasuredHeight();
            int labelHeight = commentTextShadow.getMeasuredHeight();

            commentText.setVisibility(View.GONE);
            commentTextShadow.setVisibility(View.VISIBLE);

            if (textHeight - labelHeight >= commentTextShadow.getTextSize()) {
                commentExpandButton.setVisibility(View.VISIBLE);
                commentExpandButton.setText(context.getString(R.string.v0));
                commentExpandPush = true;
            } else {
                commentText.setVisibility(View.VISIBLE);
                commentTextShadow.setVisibility(View.GONE);
                commentExpandButton.setVisibility(View.GONE);
                commentExpandPush = false;
            }
        }

        return true;
    }

    //课程评论收起
    private void collapseComment(View v) {
        // Collapse button for the comment: clears commentExpand and leaves only the first comment
        // view visible.
        commentExpand = false;
        commentText.setVisibility(View.VISIBLE);
        commentTextShadow.setVisibility(View.GONE);
        commentExpandButton.setVisibility(View.GONE);
    }
    //设置是否在老师详情中展示
    private void setRecordOpened(boolean bOpen) {
        // Reports which way the user toggled, then posts the order id and the requested flag. The
        // lambda passes bOpen along so the callback knows which state was asked for.
        if (bOpen) {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "点击\"在老师详情展示\"");
        } else {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "点击\"取消在老师详情展示\"");
        }

        JSONObject content = new JSONObject();
        try {
            content.put("order_id",  order.id());
            content.put("openrecord", bOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpTaskBuilder("/order/setrecordstatus")
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setParams(content)
                .setListener(task -> onRecordStatusResult(bOpen, task))
                .execute();
    }


    /**
     * Sends the room id and a from value of 1 to the playback endpoint with a null listener, so
     * success or failure is not seen here.
     */
    private void playAudioRecord(final long roomId) {
        JSONObject content = new JSONObject();
        try {
            content.put("roomid", roomId);
            content.put("from", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpTaskBuilder("/rtcrecord/audioplay")
                .setParams(content)
                .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                .setListener(null)
                .execute();
    }


    //显示课程评论
    private void showCommentText(String text) {
        // Fills both comment views, makes both visible and sets commentExpand. The next pre-draw
        // of the comment frame then measures them and decides which one stays shown.
        commentExpand = true;
        commentTextShadow.setVisibility(View.VISIBLE);
        commentText.setVisibility(View.VISIBLE);

        commentTextShadow.setText(text);
        commentText.setText(text);
    }

    //显示回复
    private void showReplyText(String text) {
        // Reply version of showCommentText; updateReplyOverflow settles which reply view stays
        // visible on the next pre-draw.
        replyExpand = true;
        replyTextShadow.setVisibility(View.VISIBLE);
        replyText.setVisibility(View.VISIBLE);

        replyTextShadow.setText(text);
        replyText.setText(text);
    }

    //显示或隐藏回复的翻译
    private void refreshReplyTranslation() {
        // The stored translation drives this: an empty value hides the layout and gives the button
        // one label, and a non-empty value shows the text with the other label. The comment and
        // remark versions follow the same pattern.
        if (TextUtils.isEmpty(order.getCommentReplyTranslation())) {
            replyTranslationLayout.setVisibility(View.GONE);
            replyTranslateButton.setText(R.string.R);
        } else {
            replyTranslationLayout.setVisibility(View.VISIBLE);
            replyTranslateButton.setText(R.string.S);
            replyTranslationText.setText(order.getCommentReplyTranslation());
        }
    }

    //显示或隐藏课程评论的翻译
    private void refreshCommentTranslation() {
        if (TextUtils.isEmpty(order.getCommentTranslation())) {
            commentTranslationLayout.setVisibility(View.GONE);
            commentTranslateButton.setText(R.string.R);
        } else {
            commentTranslationLayout.setVisibility(View.VISIBLE);
            commentTranslateButton.setText(R.string.S);
            commentTranslationText.setText(order.getCommentTranslation());
        }
    }

    //每个按钮的具体点击事件
    private void bindListeners() {
        // Buttons go through onClick and are told apart by id. Pre-draw listeners sit on the three
        // frames, so they fire on each draw of those frames for the holder's lifetime.
        moreButton.setOnClickListener(this);
        ratingButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        lessonButton.setOnClickListener(this);
        courseWareReviewText.setOnClickListener(this);
        remarkTranslateButton.setOnClickListener(this::toggleRemarkTranslate);
        remarkFrame.getViewTreeObserver().addOnPreDrawListener(this::updateRemarkOverflow);
        remarkExpandButton.setOnClickListener(this::collapseRemark);
        remarkSizeText.setOnClickListener(this::collapseRemarkIfExpanded);
        remarkText.setOnClickListener(this::expandRemark);
        commentTranslateButton.setOnClickListener(this::toggleCommentTranslate);
        commentFrame.getViewTreeObserver().addOnPreDrawListener(this::updateCommentOverflow);
        commentExpandButton.setOnClickListener(this::collapseComment);
        commentTextShadow.setOnClickListener(this::collapseCommentIfExpanded);
        commentText.setOnClickListener(this::expandComment);
        replyTranslateButton.setOnClickListener(this::toggleReplyTranslate);
        replyFrame.getViewTreeObserver().addOnPreDrawListener(this::updateReplyOverflow);
        replyExpandButton.setOnClickListener(this::collapseReply);
        replyTextShadow.setOnClickListener(this::collapseReplyIfExpanded);
        replyText.setOnClickListener(this::expandReply);
        avatarImage.setOnClickListener(this::openStudentProfile);

        // Both countdowns get an interval value of 60 and call back into refreshTimer through
        // their trigger methods.
        reportTimer.setTimerInterval(60);
        reportTimer.setOnTimerTrigger(this::refreshReportTimer);
        reviewTimer.setTimerInterval(60);
        reviewTimer.setOnTimerTrigger(this::refreshReviewTimer);
    }

    //显示或隐藏留言的翻译
    private void refreshRemarkTranslation() {
        if (TextUtils.isEmpty(order.getRemarkTranslate())) {
            remarkTranslationLayout.setVisibility(View.GONE);
            remarkTranslateButton.setText(R.string.R);
        } else {
            remarkTranslateButton.setText(R.string.S);
            remarkTranslationLayout.setVisibility(View.VISIBLE);
            remarkTranslationText.setText(order.getRemarkTranslate());
        }
    }

    //显示留言
    private void showRemarkText(String text) {
        remarkExpand = true;
        remarkSizeText.setVisibility(View.VISIBLE);
        remarkText.setVisibility(View.VISIBLE);
        remarkText.setText(text);
        remarkSizeText.setText(text);
    }

    /**
     * 设置课程记录信息
     * @param order
     */
    public void bindOrder(Order order) {
        // Stored first because every handler and helper reads this.order.
        this.order = order;
        lessonTitleText.setText(order.getLessonTitle());
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(order.userInfo().avatarUrl(),
                avatarImage, R.drawable.L);
        studentNameText.setText(order.userInfo().getName());

        if (TextUtils.isEmpty(order.getCourseName())) {
            //默认课程名
            courseNameText.setText(context.getString(R.string.b));
        } else {
            courseNameText.setText(order.getCourseName());
        }

        //设置上课时间信息
        timeText.setText(GeneralTimeUtil.formatDate(context, order.startTime()));

        // Without audio the row shows a plain duration. With audio the voice view takes its place,
        // and its events go to onVoiceAction.
        if (TextUtils.isEmpty(order.audioUrl())) {
            durationText.setText(FormatUtils.formatDuration(order.durationSecs()));
            durationText.setVisibility(View.VISIBLE);
            voiceView.setVisibility(View.GONE);
        } else {
            voiceView.setVisibility(View.VISIBLE);
            //设置时长
            voiceView.setDurationVisible(this.order.getCourseType() != CourseType.kSingleClass);
            voiceView.setAudio(order.audioUrl(), order.durationSecs());
            durationText.setVisibility(View.GONE);
            voiceView.setOnVoicePlayerActionListener(this::onVoiceAction);
        }

        // The preview id takes precedence: when both ids are non-zero the button gets the preview
        // style, though the click handler passes both ids on.
        if (0 != this.order.previewId()) {
            lessonButton.setVisibility(View.VISIBLE);
            lessonButton.setTitle(context.getString(R.string.W));

            //课程回顾
            lessonButton.setTextColor(context.getResources().getColor(R.color.p));
            lessonButton.setIcon(BitmapUtil.decodeResource(context, R.drawable.a0));
        } else if (0 != this.order.getCourseWareId()) {
            //课件回顾
            lessonButton.setVisibility(View.VISIBLE);
            lessonButton.setTitle(context.getString(R.string.M));

            lessonButton.setTextColor(context.getResources().getColor(R.color.t));
            lessonButton.setIcon(BitmapUtil.decodeResource(context, R.drawable.Z));
        } else {
            lessonButton.setVisibility(View.GONE);
        }

        //判断课程是否有回放
        if (this.order.getCourseType() == CourseType.kSingleClass &&
                this.order.getVideoStatus() != VideoStatus.kNon) {
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setTitle(context.getString(R.string.d0));
            replayButton.setTextColor(context.getResources().getColor(R.color.r));
            replayButton.setIcon(BitmapUtil.decodeResource(context, R.drawable.X));
        } else {
            replayButton.setVisibility(View.GONE);
        }

        //课程标签背景和文字的展示
        CourseType courseType = order.getCourseType();
        // Official or ordinary class types get one tag style. Other types with course id 0 get no
        // tag, and the rest split into official or single class versus everything else.
        if (courseType == CourseType.kOfficialClass ||
                courseType == CourseType.kOrdinaryClass) {
            courseTag.setVisibility(View.VISIBLE);
            courseTag.setBackgroundResource(R.drawable.G);
            courseTag.setTextColor(context.getResources().getColor(R.color.p));
            courseTag.setText(R.string.d);
        } else {

            if (0 == order.getCourseId()) {
                courseTag.setVisibility(View.GONE);
            } else {
                courseTag.setVisibility(View.VISIBLE);
                if (courseType == CourseType.kOfficial ||
                        courseType == CourseType.kSingleClass) {
                    courseTag.setBackgroundResource(R.drawable.J);
                    courseTag.setTextColor(context.getResources().getColor(R.color.r));
                    courseTag.setText(context.getString(R.string.H));
                } else {
                    courseTag.setBackgroundResource(R.drawable.I);
                    courseTag.setTextColor(context.getResources().getColor(R.color.q));
                    courseTag.setText(context.getString(R.string.I));
                }
            }
        }


        //头像下方的星级
        if (order.getStartCount() > 0) {
            starsLayout.setVisibility(View.VISIBLE);
            starView.setStars(order.getStartCount());
        } else {
            starsLayout.setVisibility(View.GONE);
        }

        // Assessment and free-trial orders show the report section and hide the remark. Other
        // orders hide the report and show the remark when there is one.
        if (this.order.getOrderType() == OrderType.kAssessment ||
                this.order.getOrderType() == OrderType.kFreeTrial) {
            //留言布局不展示
            remarkLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);

            // 报告是否显示
            if (this.order.isReporterTreated() &&
                    !TextUtils.isEmpty(this.order.getEvalReportLink())) {
                reportLayout.setVisibility(View.VISIBLE);

                if (this.order.getOrderType() == OrderType.kFreeTrial) {
                    reportTitleText.setText(R.string.c0);
                } else {
                    reportTitleText.setText(R.string.K);
                }

                if (this.order.isReporterTreated()) {
                    reportTimer.setText("");
                    reportTimer.stop();
                    reportStatusText.setText(R.string.L);
                    reportStatusText.setTextColor(ResourcesUtils.getColor(context, R.color.r));
                    reportStatusText.setCompoundDrawablesWithIntrinsicBounds(
                            ResourcesUtils.getDrawable(context, R.drawable.N),
                            null, null, null);
                    reportButton.setBackgroundResource(R.drawable.E);
                } else {
                    reportStatusText.setText(R.string.b0);
                    reportStatusText.setTextColor(ResourcesUtils.getColor(context, R.color.q));
                    reportStatusText.setCompoundDrawablesWithIntrinsicBounds(
                            ResourcesUtils.getDrawable(context, R.drawable.R),
                            null, null, null);
                    reportButton.setBackgroundResource(R.drawable.H);
                    if (this.order.showExpire()) {
                        refreshTimer(reportTimer);
                    } else {
                        reportTimer.setText("");
                        reportTimer.stop();
                    }
                }
                // Set on each bind, so a reused row opens this order's link.
                reportButton.setOnClickListener(this::openEvalReport);
            } else {
                //隐藏报告
                reportLayout.setVisibility(View.GONE);
                reportTimer.stop();
                reportButton.setOnClickListener(null);
            }

        } else {
            //报告不显示
            reportLayout.setVisibility(View.GONE);
            remarkTranslateButton.setVisibility(View.VISIBLE);

            replyTranslateButton.setVisibility(View.VISIBLE);

            remarkLabel.setText(context.getString(R.string.a0));
            //没有留言时隐藏留言布局
            if (TextUtils.isEmpty(order.getRemark())) {
                remarkLayout.setVisibility(View.GONE);

            } else {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkContentView.setVisibility(View.VISIBLE);
                remarkHintView.setVisibility(View.GONE);

                showRemarkText(order.getRemark());
            }

            // Redrawn even when there is no remark, so a translation cached on the Order earlier
            // reappears when the row is bound again.
            refreshRemarkTranslation();
            refreshReplyTranslation();
        }

        // 有绘本或作业时显示作业按钮
        if (order.getPictureBookId() > 0
                || !TextUtils.isEmpty(this.order.getTaskRoute())
                || !TextUtils.isEmpty(this.order.getHomeWorkRoute())) {
            homeworkLayout.setVisibility(View.VISIBLE);
            if (order.homeworkFinished() || order.getPictureBookProductId() > 0) {
                courseWareReviewText.setText(R.string.O);
                courseWareReviewText.setBackgroundResource(R.drawable.E);
                courseWareReviewText.setTextColor(ResourcesUtils.getColor(context, R.color.r));
                courseWareReviewText.setCompoundDrawablesWithIntrinsicBounds(
                        ResourcesUtils.getDrawable(context, R.drawable.N),
                        null, null, null);
            } else {
                courseWareReviewText.setText(R.string.P);
                courseWareReviewText.setBackgroundResource(R.drawable.H);
                courseWareReviewText.setTextColor(ResourcesUtils.getColor(context, R.color.q));
                courseWareReviewText.setCompoundDrawablesWithIntrinsicBounds(
                        ResourcesUtils.getDrawable(context, R.drawable.Y),
                        null, null, null);
            }
        } else {
            homeworkLayout.setVisibility(View.GONE);
        }

        //课程评论设置
        commentLayout.setVisibility(View.VISIBLE);
        commentTranslateButton.setVisibility(View.GONE);

        //回复学生评论的按钮
        replyButton.setVisibility(View.GONE);
        statusLabel.setText(context.getString(R.string.V));
        // Three cases from duration and comment: at least 60 s with no comment shows the comment
        // button; under 60 s hides the comment section; otherwise the comment and any reply are
        // shown.
        if (needsComment()) {
            LinearLayout.LayoutParams statusLabelLayout =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            statusLabel.setLayoutParams(statusLabelLayout);
            statusLabel.setGravity(Gravity.CENTER_VERTICAL);
            deleteButton.setVisibility(View.VISIBLE);

            if (this.order.isStudentAbsent()) {
                deleteButton.setBackgroundResource(R.drawable.F);
                deleteButton.setTextColor(ResourcesUtils.getColor(context, R.color.u));
                Drawable drawable = ResourcesUtils.getDrawable(context, R.drawable.O);

                int currentColor = ResourcesUtils.getColor(context, R.color.u);
                // OR with 0xff000000 forces full opacity, so 0x80336699 becomes 0xff336699. mutate
                // keeps the tint from changing other users of the same drawable.
                int currentFullColor = currentColor | 0xff000000;
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(
                        BitmapUtil.tintDrawable(drawable.mutate(), currentFullColor),
                        null, null, null);
            } else {
                deleteButton.setBackgroundResource(R.drawable.E);
                deleteButton.setTextColor(ResourcesUtils.getColor(context, R.color.r));
                deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.O, 0, 0, 0);
            }
            commentPanel.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
        } else if (this.order.durationSecs() < 60) {
            commentLayout.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams statusLabelLayout =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 7 dp top margin is added only in this branch; the first branch builds new params
            // without it, so each bind replaces the earlier margin.
            statusLabelLayout.setMargins(0, AndroidPlatformUtil.dpToPx(7.0f, context), 0, 0);
            statusLabel.setLayoutParams(statusLabelLayout);
            deleteButton.setVisibility(View.GONE);

            commentPanel.setVisibility(View.VISIBLE);
            showCommentText(order.comment());

            if (TextUtils.isEmpty(order.comment())) {
                rateButton.setVisibility(View.VISIBLE);
                replyLayout.setVisibility(View.GONE);
            } else {
                rateButton.setVisibility(View.GONE);

                if (TextUtils.isEmpty(order.commentReply())) {
                    replyLayout.setVisibility(View.GONE);
                } else {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyContainer.setVisibility(View.VISIBLE);
                    replyFrame.setVisibility(View.VISIBLE);
                    // The reply is wrapped in a string resource before it is shown, and that
                    // formatted text is what reply translation later sends.
                    showReplyText(context.getString(R.string.e0, order.commentReply()));
                }
            }
        }
    }

    /**
     * 课程记录item布局
     */
    public View getItemView() {
        // The same view for the holder's whole life; rebinding changes its contents, not the view.
        return itemView;
    }

    @Override
    public void onClick(View view) {
        // 三个点的更多按钮
        if (view.getId() == R.id.S) {
            // More menu: share, a display toggle whose label follows order.isOpened(), and delete,
            // with ids 1 to 3 that onMoreItemSelected switches on.
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "点击更多按钮");
            ArrayList<XCEditSheet.Item> items = new ArrayList<>();
            items.add(new XCEditSheet.Item(1, context.getString(R.string.n0)));

            //是否在老师详情展示
            if(order.isOpened()){
                items.add(new XCEditSheet.Item(2, context.getString(R.string.h0)));
            }else{
                items.add(new XCEditSheet.Item(2, context.getString(R.string.f0)));
            }
            items.add(new XCEditSheet.Item(3, context.getString(R.string.e)));

            XCEditSheet.show((Activity) context, null, items,
                    this::onMoreItemSelected);

        } else if (view.getId() == R.id.j) {
            // Opens the student rating page by route, with the whole order passed as a
            // Serializable extra.
            ARouter.getInstance().build("/rating/official/student")
                    .withSerializable("order", order)
                    .navigation();

            //评价
        } else if (view.getId() == R.id.n || view.getId() == R.id.k) {
            // The delete button and the rate button share this path and the analytics event named
            // by the page and source given to the constructor.
            UMAnalyticsHelper.reportEvent(context,
                    eventPage, eventSource);

            // An absent student gets a toast and no rating page.
            if (order.isStudentAbsent()) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.Q);
            } else {
                // Single classes open the single-class rating route with an option built from the
                // order; other types start RatingActivity with the order.
                if (order.getCourseType() == CourseType.kSingleClass) {
                    RatingSingleClassOption.Builder builder = new RatingSingleClassOption.Builder();
                    builder.setTeacherId(order.getCourseId())
                            .setEndTime(order.getLessonId())
                            .setStartTime(order.id())
                            .setCourseId(order.userInfo().id())
                            .setTeacherName(order.userInfo().avatarUrl())
                            .setRemark(order.userInfo().getRemark())
                            .setCourseName(order.userInfo().getName());
                    Param param = new Param();
                    param.put("option", builder.build());
                    RouterConstants.INSTANCE.openUrl((Activity) context, "/rating/student/single_class", param);
                } else {
                    RatingActivity.start(context, order, "页面进入");
                }
            }

            // 回复学生评价
        } else if (view.getId() == R.id.o) {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "点击回复学生评论");
            // Opens the reply screen for this order's id after the analytics event.
            ReplyActivity.start(context, order.id());

            //回放
        } else if (view.getId() == R.id.i) {
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "点击回放按钮");

            // Only a successful video opens the classroom in playback mode, and transcoding shows
            // a toast. Any other status does nothing after the analytics event.
            if (order.getVideoStatus() == VideoStatus.kSuccess) {
                Param param = new Param();
                param.put("lessonId", order.getLessonId());
                param.put("roomId", order.getRoomId());
                param.put("orderId", order.id());
                param.put("classroomVersion", order.getClassType());
                param.put("rtcVersion", order.getRtcVersion());
                param.put("playback", true);
                param.put("popupHighLight", false);
                param.put("courseName", order.getCourseName());
                // A null user info sends an empty avatar string.
                param.put("peerAvatar", order.userInfo() == null ? "" : order.userInfo().avatarUrl());
                // Class type 1 maps to classroom type 1; any other value maps to 0.
                param.put("classroomType", order.getClassType() == 1 ? 1 : 0);

                RouterConstants.INSTANCE.openUrl((Activity) context,
                        "/classroom/service/open/classroom",
                        param);

                return;
            } else if (order.getVideoStatus() == VideoStatus.kTransCoding) {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.l0);
                return;
            }

            //课件回顾
        } else if (view.getId() == R.id.h) {
            UMAnalyticsHelper.reportEvent(context, "Schedule_Kid_Page", "点击听讲解");
            UMAnalyticsHelper.reportEvent(context,
                    "order_list",
                    "课件按钮点击");

            // The courseware page gets the preview, courseware and course ids, each passed even
            // when it is zero.
            Param param = new Param();
            param.put("reviewid", order.previewId());
            param.put("coursewareid", order.getCourseWareId());
            param.put("kid", order.getCourseId());
            RouterConstants.INSTANCE.openUrl((Activity) context, "/courseware/view", param);
            // 作业
        } else if (view.getId() == R.id.d2) {
            // Done homework opens the homework route first, then the task route, then a picture
            // book with a positive id for reading. The two routes are used only with an Activity
            // context.
            if(order.homeworkFinished() || order.getPictureBookProductId() > 0){
                // 作业已完成
                if (!TextUtils.isEmpty(order.getHomeWorkRoute()) && context instanceof Activity) {
                    RouterConstants.INSTANCE.openUrl((Activity) context, order.getHomeWorkRoute(), new Param());
                } else if (!TextUtils.isEmpty(order.getTaskRoute()) && context instanceof Activity) {
                    RouterConstants.INSTANCE.openUrl((Activity) context, order.getTaskRoute(), new Param());
                } else {
                    PictureBook pictureBook = order.getPictureBook();
                    if (null != pictureBook && pictureBook.getBookId() > 0) {
                        PictureBookPagesActivity.startProductReading(context, order.getPictureBookProductId(), pictureBook.getOrientation(), 0);
                    }
                }
            } else {
                // 作业未完成，需要录音权限
                PermissionUtil.INSTANCE.requestPermission((Activity) context, Manifest.permission.RECORD_AUDIO, this::onHomeworkPermission, null);
            }
        }
    }

    /**
     * Stores the listener that onVoiceAction tells when playback starts; passing null stops those
     * notifications.
     */
    public void setRecordStartListener(CustomerAllOrderAdapter.OrderRecordStartListener listener) {
        recordStartListener = listener;
    }
}
