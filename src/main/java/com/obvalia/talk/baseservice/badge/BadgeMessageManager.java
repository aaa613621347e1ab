package com.obvalia.talk.baseservice.badge;

import com.obvalia.utils.Event;

import org.json.JSONException;
import org.json.JSONObject;

import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.callbacks.MessageHandler;
import de.greenrobot.event.EventBus;

/**
 * Takes the "badge gained" push messages (BaseApp registers it for them): keeps the newest badge
 * for the badge page and posts kGainNewBadge, on which the main page queues that page.
 */
public class BadgeMessageManager implements MessageHandler {

    public enum EventType {
        kGainNewBadge
    }

    private static final BadgeMessageManager INSTANCE = new BadgeMessageManager();

    private volatile Badge badge;

    public static BadgeMessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * The badge gained last, handed over once: null when none came since the last call (the badge page shows it, and
     * its close asks again, closing when no other came).
     */
    public synchronized Badge getBadge() {
        Badge gained = badge;
        badge = null;
        return gained;
    }

    @Override
    public void onMessage(int type, ChatMessage message) {
        String content = message.content();
        if (content == null) {
            return;
        }
        try {
            Badge gained = new Badge().parse(new JSONObject(content));
            if (gained == null) {
                return;
            }
            synchronized (this) {
                badge = gained;
            }
            EventBus.getDefault().post(new Event(EventType.kGainNewBadge));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
