/*
 * Lets the user write a comment on a lesson order, optionally add stars, and follow the other
 * party. The LessonOrder comes in the intent, and initData looks up the chat info and chat sender
 * for the order's peer. initViews fills the price, discount, any existing comment, the star view
 * and the follow checkbox from the order. Confirm submits the comment through RatingApi and falls
 * back to sending it as a chat message when that call fails. It also follows the peer if the box
 * is ticked. Pressing back with unsent text asks for confirmation first.
 */
package cn.obvalia.talk.ui.rating;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.cydevex.Event;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatSender;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppContext;
import cn.obvalia.talk.common.lesson.ClassType;
import cn.obvalia.talk.common.order.LessonOrder;
import cn.obvalia.talk.common.relation.FollowManager;
import cn.obvalia.talk.common.web.PageKey;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.message.chat.ChatActivity;
import cn.obvalia.talk.ui.my.order.OrderEvent;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.api.RatingApi;
import cn.obvalia.talk.ui.utils.span.SpanUtils;
import cn.obvalia.talk.ui.web.WebViewActivity;

public class AdviceActivity extends BaseActivity implements View.OnClickListener {
  private LessonOrder order;
  private ChatSender commentService;
  private ChatInfo peerInfo;
  private TextView discountView;
  private TextView paymentView;
  private TextView ratingIntroView;
  private EditText commentEdit;
  private Button confirmButton;
  private CheckBox incomeCheck;
  private RatingStarView ratingStarView;
  private TextView starDescView;
  private View incomeLayout;
  /**
   * Comes from the "show_income" extra, which start fills from its pastLesson argument; it only
   * toggles the income layout.
   */
  private boolean showIncome;
  private FollowManager favoriteManager;

  public static void start(Context context, LessonOrder order, boolean pastLesson, String trackEventName) {
    Intent intent = new Intent(context, AdviceActivity.class);
    intent.putExtra("order", order);
    intent.putExtra("show_income", pastLesson);
    // NEW_TASK lets a non-Activity context start this screen, and CLEAR_TOP clears any activities
    // above an existing instance of it in the task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
    EventTracker.onEvent(context, "rating_teacher", trackEventName);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_advice;
  }

  @Override
  protected boolean initData() {
    order = (LessonOrder) getIntent().getSerializableExtra("order");
    showIncome = getIntent().getBooleanExtra("show_income", false);
    // The chat and follow lookups need the order's peer, so they are skipped when there is no
    // order.
    if (order == null) return false;
    peerInfo = AppContext.getChatCenter().getChatInfo(order.getPeer());
    commentService = AppContext.getChatCenter().getChatSender(peerInfo);
    favoriteManager = AppContext.getFollowManager();

    return true;
  }

  @Override
  protected void getViews() {
    incomeCheck = (CheckBox) findViewById(R.id.checkBox);
    discountView = (TextView) findViewById(R.id.tvDiscount);
    paymentView = (TextView) findViewById(R.id.tvPayment);
    ratingIntroView = (TextView) findViewById(R.id.tvRatingIntro);
    commentEdit = (EditText) findViewById(R.id.etComment);
    ratingStarView = (RatingStarView) findViewById(R.id.vRatingView);
    starDescView = (TextView) findViewById(R.id.tvStarDesc);
    confirmButton = (Button) findViewById(R.id.bnConfirm);
    incomeLayout = findViewById(R.id.vgIncome);

    ratingIntroView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  protected void initViews() {

    if (showIncome) {
      incomeLayout.setVisibility(View.VISIBLE);
    } else {
      incomeLayout.setVisibility(View.GONE);
    }

    paymentView.setText("￥" + order.getPrice());
    if (!TextUtils.isEmpty(order.getDiscount())) {
      discountView.setVisibility(View.VISIBLE);
      discountView.setText(order.getDiscount());
    } else {
      discountView.setVisibility(View.GONE);
    }

    // An order that already has a comment shows it read-only.
    if (!TextUtils.isEmpty(order.getComment())) {
      commentEdit.setText(order.getComment());
      commentEdit.setEnabled(false);
    }

    if (isClassLesson()) {
      starDescView.setVisibility(View.VISIBLE);
      ratingStarView.setVisibility(View.VISIBLE);
      // The least count is raised to the stars already given, so the user can't pick fewer than
      // before: an order with 3 stars and a least count of 1 sets the minimum to 3.
      if (order.getStarCount() > ratingStarView.getLeastCount()) {
        ratingStarView.setLeastCount(order.getStarCount());
      }
      ratingStarView.setInitStar(order.getStarCount());
    }

    // The checkbox is the follow offer: hidden and unticked when the peer is already followed,
    // shown and ticked otherwise. The FollowManager is set to match the order's follow state.
    if (order.isPeerFollowed()) {
      incomeCheck.setChecked(false);
      incomeCheck.setVisibility(View.GONE);
      favoriteManager.setFollowed(order.getPeer().getId());
    } else {
      incomeCheck.setChecked(true);
      incomeCheck.setVisibility(View.VISIBLE);
      favoriteManager.setUnfollowed(order.getPeer().getId());
    }

    String prompt = getString(R.string.activity_advice_prompt2);
    String prompt2 = getString(R.string.activity_advice_standard);
    ratingIntroView.setText(prompt);
    ratingIntroView.append(" | ");
    // The clickable span covers the whole of prompt2, from 0 to its length, and opens the scoring
    // rules page; the LinkMovementMethod set in getViews lets the span receive taps.
    ratingIntroView.append(SpanUtils.clickableSpan(0,
        prompt2.length(),
        prompt2,
        getResources().getColor(R.color.text_color_clickable),
        false, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            WebViewActivity.open(AdviceActivity.this, PageKey.kStudentScoreRule.url());
            EventTracker.onEvent(AdviceActivity.this, "rating_teacher", "点击评分标准");
          }
        }));
  }

  private boolean isClassLesson() {
    return order.getClassType() == ClassType.kSingleClass || order.getClassType() == ClassType.kOfficialClass;
  }

  @Override
  protected void registerListeners() {
    confirmButton.setOnClickListener(this);
    this.findViewById(R.id.imvKnowFee).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (R.id.bnConfirm == id) {
      EventTracker.onEvent(this, "rating_teacher", "点击提交");
      int starCount = 0;
      if (isClassLesson()) {
        // Only the stars added on this visit are sent: 3 stars on the order and 5 selected gives
        // 2. Other lesson types always send 0.
        starCount = ratingStarView.getCurrentCount() - order.getStarCount();
      }
      submitRating(commentEdit.getText().toString(), starCount);
      // The follow runs as soon as the rating call has started. It neither waits for that result
      // nor depends on whether the comment was empty.
      followTeacher();
    } else if (R.id.imvKnowFee == id) {
      WebViewActivity.open(this, PageKey.kKnowAboutRoyalty.url());
    }
  }

  private void submitRating(final String comment, int starCount) {
    // An empty comment sends nothing and leaves the screen open.
    if (!TextUtils.isEmpty(comment)) {

      RatingApi.submit(order.getOrderId(), comment, starCount, order.getLessonId(), order.getPeer().getId(), new RatingApi.RatingCallback() {

        @Override
        public void onSuccess() {
          EventTracker.onEvent(AdviceActivity.this,
              "rating_teacher", "成功点评学生");
          a.a.a.c_2.a().d(new Event(OrderEvent.kCommit));
          finish();
        }

        @Override
        public void onFailed(String msg) {
          // Deliver the comment as a chat message instead
          if (commentService.sendMessage(comment, 1)) {
            EventTracker.onEvent(AdviceActivity.this, "rating_teacher", "成功点评学生");
            ChatActivity.startWithMember(AdviceActivity.this, order.getPeer());
            finish();
          } else {
            // When the chat fallback also fails, the message from the rating call is shown and the
            // screen stays open.
            Toast.makeText(AdviceActivity.this, msg, Toast.LENGTH_SHORT).show();
          }
        }
      });
    }
  }

  private void followTeacher() {
    if (incomeCheck.isChecked()) {
      favoriteManager.follow(order.getPeer().getId(), new FollowManager.FollowCallback() {
        @Override
        public void onFollowed(long uid, boolean followed) {
          // Unticking the box after a successful follow keeps a later submit from following again.
          incomeCheck.setChecked(false);
          incomeCheck.setVisibility(View.GONE);
          favoriteManager.setFollowed(order.getPeer().getId());
        }

        @Override
        public void onFailed(long uid, boolean follow, String errorMsg) {

        }
      });
    }
  }

  @Override
  public void onBackPressed() {
    // When the dialog helper consumes the back press, nothing else runs.
    if (SDAlertDlg.handleBackPressed(this)) return;
    if (!TextUtils.isEmpty(commentEdit.getText())) {
      SDAlertDlg.show(getString(R.string.activity_advice_score_prompt), this,
          new SDAlertDlg.OnAlertResultListener() {
            @Override
            public void onAlertResult(boolean confirm) {
              if (confirm) {
                EventTracker.onEvent(AdviceActivity.this, "rating_teacher", "退出二次确认");
                finish();
              } else {
                EventTracker.onEvent(AdviceActivity.this, "rating_teacher", "退出二次取消");
              }
            }
          });
    } else {
      super.onBackPressed();
    }
  }
}
