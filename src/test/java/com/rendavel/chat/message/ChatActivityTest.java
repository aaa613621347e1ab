/*
 * Drives ChatActivity in five ways. A one-to-one chat is opened through the chat service route
 * with a MemberInfo param, and a chat is opened from its row in the messages list after a stubbed
 * sync. Two tests hold the record button through the PhoneRecorder shadow, once with a recorder
 * whose stop throws. The last sends a sentence from the extras' dialogue item. waitFor polls while
 * idling the main looper. shown and side read a bound message row's visible texts and the side it
 * is drawn on, so rows can be compared as strings.
 */
package com.rendavel.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydevex.ui.widget.queryview.QueryListView2;
import cn.weldalor.im.chat.ChatManager;

import cn.weldalor.im.chat.ChatInfo;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.chat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.PhoneRecorder;
import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/**
 * The chat service opens a one-to-one chat with the member; the chat shows its input row. A chat opened from its row
 * in the messages list shows each message on its own side only, and a text typed and sent shows on the right.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void chatServiceOpensTheMembersChat() throws Exception {
        AppUnderTest.server();
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Param param = new Param();
        // The param carries a MemberInfo for uid 11 under chat_info. The service route turns it
        // into a ChatActivity intent whose ChatInfo extra has chatId 11.
        param.put("chat_info", new MemberInfo(11, "Cy", "", "", 1));
        RouterConstants.INSTANCE.openUrl(host, "/message/service/chat", param);

        Intent started = AppUnderTest.nextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11L, ((ChatInfo) started.getSerializableExtra("chat_info")).chatId());
        Activity chat = AppUnderTest.launch(started);
        assertFalse(chat.isFinishing());
        // The input row vg_input is visible once the chat is launched.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.vg_input).getVisibility());
    }

    /**
     * One sync message as JSON: ctype 1, the given mtype and msgid, ct set to 1700000000 plus the
     * id, the content quoted as a JSON string, the sender uid and peer_id 9. For example, msg(101,
     * 1, "See you at 5", 42) gives ct 1700000101 from uid 42.
     */
    private static String msg(int id, int type, String content, long uid) {
        return "{\"ctype\":1,\"mtype\":" + type + ",\"msgid\":" + id + ",\"ct\":" + (1700000000 + id)
                + ",\"content\":" + JSONObject.quote(content) + ",\"uid\":" + uid + ",\"peer_id\":9}";
    }

    /**
     * Up to 300 rounds of a 20 ms sleep plus a main-looper idle, about 6 seconds. It returns
     * quietly on timeout, so the assertion after it reports the failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts a row shows (its shown TextViews, buttons left out). */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons and empty TextViews are left out, so only shown, non-empty labels count.
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The row at a position bound into the holder, and which side it shows: "left", "right" or "both"/"none". */
    private static String side(RecyclerView.ViewHolder holder) {
        // g1 being visible marks a left-side row and M0 a right-side one. Both being visible
        // yields "both", which a correctly bound row never shows.
        boolean left = holder.itemView.findViewById(R.id.g1).getVisibility() == View.VISIBLE;
        boolean right = holder.itemView.findViewById(R.id.M0).getVisibility() == View.VISIBLE;
        return left && right ? "both" : left ? "left" : right ? "right" : "none";
    }

    @Test
    public void eachMessageShowsOnItsOwnSideAndATypedTextIsSentOnTheRight() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // Seven messages, ids 100 to 106. They are a text from Bo (9), a text from uid 42, an
            // image, a 7-second voice, an mtype 9 amount of 12.50, an mtype 26 link card and an
            // mtype 17 with empty content. The image row shows no text, and the voice shows as
            // 0:07.
            api.reply("/klian/im/sync_msgs", "{\"ret\":0,\"ent\":{\"more\":false,\"msgs\":["
                    + msg(100, 1, "hi from Bo", 9) + "," + msg(101, 1, "See you at 5", 42) + ","
                    + msg(102, 2, "{\"url\":\"https://img.example/p.png\",\"width\":200,\"height\":100}", 9) + ","
                    + msg(103, 3, "{\"url\":\"https://img.example/v.amr\",\"duration\":7}", 9) + ","
                    + msg(104, 9, "{\"amount\":\"12.50\"}", 9) + ","
                    + msg(105, 26, "{\"title\":\"Bo shared a link\",\"content\":\"Reading tips\"}", 9) + ","
                    + msg(106, 17, "{}", 9)
                    + "]},\"ext\":{\"users\":[{\"uid\":9,\"name\":\"Bo\"}]}}");
            api.reply("/klian/im/chat", "{\"ret\":0,\"msgid\":200,\"ct\":1700000300}");
            // Logging in as uid 42 makes message 101 the user's own, so it is the only one
            // expected on the right.
            AccountImpl.getImpl().updateLoginState(false, 42, "", "t");
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
            waitFor(() -> ChatManager.instance().itemCount() > 0);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ARouter.getInstance().build("/message/activity/list").navigation(host);
            Activity list = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            waitFor(() -> list.findViewById(R.id.l1) != null);
            // Clicking the messages list's l1 row opens the chat with Bo.
            list.findViewById(R.id.l1).performClick();
            Activity chat = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // QueryListView2 wraps the RecyclerView that actually holds the messages.
            RecyclerView messages = ((QueryListView2) chat.findViewById(R.id.rv_messages)).getRefreshableView();
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) messages.getAdapter();
            // Waits until at least 6 rows are loaded.
            waitFor(() -> adapter.getItemCount() >= 6);

            List<String> rows = new ArrayList<>();
            RecyclerView.ViewHolder received = null;
            int sentAt = -1;
            // Each position is bound into a fresh holder of its own view type, so no on-screen
            // layout is needed. Rows without a g1 view have no side and are skipped.
            for (int p = 0; p < adapter.getItemCount(); p++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(messages, adapter.getItemViewType(p));
                adapter.bindViewHolder(holder, p);
                if (holder.itemView.findViewById(R.id.g1) != null) {
                    rows.add(side(holder) + shown(holder.itemView));
                    // The first bound message row is Bo's received text; it is kept so it can be
                    // rebound to the user's own message below.
                    if (received == null) {
                        received = holder;
                    }
                    // Records the position of the user's own text for the rebinding check.
                    if (shown(holder.itemView).contains("See you at 5")) {
                        sentAt = p;
                    }
                }
            }
            // (A sync that an earlier test's app start left running may bring the same messages twice.)
            assertEquals("[left[hi from Bo], right[See you at 5], left[], left[0:07], left[12.50, " + chat.getString(R.string.S0)
                    + "], left[Bo shared a link, Reading tips], left[" + chat.getString(R.string.B0, 0) + ", "
                    + chat.getString(R.string.C0, 0) + "]]", new LinkedHashSet<>(rows).toString());
            // The received text's row, reused for the sent text, keeps nothing of the other side.
            adapter.bindViewHolder(received, sentAt);
            // The rebound holder must read exactly "right" with only the sent text. Any left-side
            // part still visible would turn this into "both" or add a stray text.
            assertEquals("right[See you at 5]", side(received) + shown(received.itemView));

            ((EditText) chat.findViewById(R.id.m)).setText("Bring the book");
            // View m is the text input and view d sends it.
            chat.findViewById(R.id.d).performClick();
            // The first chat in ChatManager is the one with Bo. Waiting until its last item's
            // status is NORMAL waits for the server's reply (msgid 200) to the send.
            cn.weldalor.im.chat.Chat bo = ChatManager.instance().findChat(ChatManager.instance().itemAt(0));
            waitFor(() -> bo.itemAt(bo.itemCount() - 1).status() == cn.weldalor.im.chat.data.Status.NORMAL);
            assertTrue(api.requests().stream().anyMatch(r -> r.path.equals("/klian/im/chat")
                    && r.body.contains("Bring the book")));
            // The newly sent text is the last adapter position and must render on the right.
            int last = adapter.getItemCount() - 1;
            RecyclerView.ViewHolder sent = adapter.createViewHolder(messages, adapter.getItemViewType(last));
            adapter.bindViewHolder(sent, last);
            assertEquals("right[Bring the book]", side(sent) + shown(sent.itemView));
        }
    }

    /** A press on the record button shorter than the recorder's minimum is refused; a longer one sends the voice. */
    @Test
    @Config(shadows = PhoneRecorder.class)
    public void aHeldRecordButtonSendsTheRecordedVoiceAndATooShortPressIsRefused() throws Exception {
        // A temporary file with recognisable bytes stands behind the start.sound property.
        // Checking the upload body for those bytes ties the upload to this file, and the property
        // is cleared in finally.
        File sound = File.createTempFile("voice", ".wav");
        Files.write(sound.toPath(), "RIFF-voice-WAVE".getBytes(StandardCharsets.UTF_8));
        System.setProperty("start.sound", sound.getPath());
        try (ApiStandIn api = AppUnderTest.server()) {
            // The upload reply gives the URL that the voice chat message must then carry.
            api.reply("/klian/upload/liveaudio", "{\"ret\":0,\"url\":\"https://audio.example/v1.amr\",\"uri\":\"voice/1.amr\"}");
            api.reply("/klian/im/chat", "{\"ret\":0,\"msgid\":201,\"ct\":1700000400}");
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
            // RECORD_AUDIO is granted up front, since recording depends on it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Param param = new Param();
            param.put("chat_info", new MemberInfo(11, "Cy", "", "", 1));
            RouterConstants.INSTANCE.openUrl(host, "/message/service/chat", param);
            Activity chat = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // Button N toggles between voice and text input; clicking it shows the record button
            // h.
            assertEquals("Voice / text", String.valueOf(chat.findViewById(R.id.N).getContentDescription()));
            chat.findViewById(R.id.N).performClick();

            // A 100 ms hold is too short, and the refusal shows a toast whose text is the V
            // string.
            PhoneRecorder.hold(chat.findViewById(R.id.h), 100);
            assertTrue(shown(ShadowToast.getLatestToast().getView()).contains(chat.getString(com.obvalia.talk.baselogic.R.string.V)));
            // A 700 ms hold records, uploads the file, and then sends a chat message.
            PhoneRecorder.hold(chat.findViewById(R.id.h), 700);
            waitFor(() -> api.requests().stream().anyMatch(r -> r.path.equals("/klian/im/chat")));
            assertTrue(api.requests().stream().anyMatch(r -> r.path.equals("/klian/upload/liveaudio")
                    && r.body.contains("RIFF-voice-WAVE")));
            // The chat message has mtype 3, the same type as the voice row in the sync test, and
            // carries the uploaded audio URL.
            assertTrue(api.requests().stream().anyMatch(r -> r.path.equals("/klian/im/chat")
                    && r.body.contains("\"mtype\":3") && r.body.contains("audio.example")));
        } finally {
            System.clearProperty("start.sound");
        }
    }
    /** A phone's recorder whose stop fails, as one does when a press ends before anything was recorded. */
    @Implements(MediaRecorder.class)
    public static class RecorderFailingToStop extends PhoneRecorder {
        /**
         * Each shadow instance whose stop ran adds itself here, so the test can check their state
         * afterwards.
         */
        static final List<RecorderFailingToStop> stopped = new ArrayList<>();

        @Implementation
        @Override
        protected void stop() {
            stopped.add(this);
            throw new RuntimeException("stop failed");
        }
    }

    /** A tap on the record button whose recorder fails to stop still lets the microphone go. */
    @Test
    @Config(shadows = RecorderFailingToStop.class)
    public void aRecorderFailingToStopIsStillReleased() throws Exception {
        // The list is static, so it is cleared first and only this test's recorders are checked.
        RecorderFailingToStop.stopped.clear();
        AppUnderTest.server();
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Param param = new Param();
        param.put("chat_info", new MemberInfo(11, "Cy", "", "", 1));
        RouterConstants.INSTANCE.openUrl(host, "/message/service/chat", param);
        Activity chat = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
        chat.findViewById(R.id.N).performClick();

        // A 100 ms hold ends the recording quickly, which calls the failing stop.
        PhoneRecorder.hold(chat.findViewById(R.id.h), 100);
        // At least one stop must have happened, and every recorder that threw must still end in
        // the released state.
        assertFalse(RecorderFailingToStop.stopped.isEmpty());
        for (RecorderFailingToStop recorder : RecorderFailingToStop.stopped) {
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        }
    }

    /** The extras' dialogue item offers a topic sentence of the picked level; its close says so, and Send sends it. */
    @Test
    public void theDialogueItemSendsTheOfferedSentence() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // The stubbed topic reply supplies the sentence the dialogue offers.
            api.reply("/klian/topic/instant/info/level/get", "{\"ret\":0,\"ent\":{\"info\":{\"content\":\"What did you eat?\"}}}");
            api.reply("/klian/im/chat", "{\"ret\":0,\"msgid\":202,\"ct\":1700000500}");
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Param param = new Param();
            param.put("chat_info", new MemberInfo(11, "Cy", "", "", 1));
            RouterConstants.INSTANCE.openUrl(host, "/message/service/chat", param);
            Activity chat = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // The input's "more" opens the extras.
            View more = chat.findViewById(R.id.O);
            // The more button is found by its content description as well as its id.
            assertEquals("More", String.valueOf(more.getContentDescription()));
            more.performClick();
            assertEquals(View.VISIBLE, chat.findViewById(R.id.extra_items_group).getVisibility());
            // The extras' B2 item opens the dialogue dialog. Its sentence arrives from the server,
            // so the message view is awaited until it has text.
            chat.findViewById(R.id.B2).performClick();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            TextView message = dialog.findViewById(R.id.chat_dialogue_message);
            waitFor(() -> message.length() > 0);
            assertEquals("What did you eat?", message.getText().toString());
            assertEquals("Close", String.valueOf(dialog.findViewById(R.id.chat_dialogue_close).getContentDescription()));
            // Confirming sends the offered sentence as a chat message to uid 11, the member passed
            // in the route's chat_info.
            dialog.findViewById(R.id.chat_dialogue_confirm).performClick();
            waitFor(() -> api.requests().stream().anyMatch(r -> r.path.equals("/klian/im/chat")));
            assertTrue(api.requests().stream().anyMatch(r -> r.path.equals("/klian/im/chat")
                    && r.body.contains("What did you eat?") && r.body.contains("\"touid\":11")));
        }
    }
}
