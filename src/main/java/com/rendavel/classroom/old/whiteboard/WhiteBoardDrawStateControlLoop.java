package com.rendavel.classroom.old.whiteboard;

import com.obvalia.baselogic.whiteboard.model.DrawInfo;
import com.obvalia.baselogic.whiteboard.model.DrawPositionControlInfo;
import com.obvalia.baselogic.whiteboard.model.InnerContent;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Orders the white board's draw states: the local changes waiting to be sent (one request at a
 * time), the version the server last confirmed, and the newest draw state the server announced.
 */
public class WhiteBoardDrawStateControlLoop {

    /** One local change of the white board, with the whole draw state it leaves. */
    public static class WhiteBoardDrawStateToSend {
        public enum DrawStateChangeType {
            kAddDrawInfo,
            kClearDrawInfo,
            kChangeUrl,
            kChangSize
        }

        private final boolean fromLocal;
        private final ArrayList allDrawInfo;
        private DrawInfo currentDrawInfo;
        private DrawPositionControlInfo viewArea;
        private InnerContent content;
        private long contentId;
        private DrawStateChangeType changeType;

        /** A null list of strokes stands for none. */
        public WhiteBoardDrawStateToSend(boolean fromLocal, ArrayList allDrawInfo, DrawInfo currentDrawInfo,
                                         DrawPositionControlInfo viewArea, InnerContent content, long contentId,
                                         DrawStateChangeType changeType) {
            this.fromLocal = fromLocal;
            this.allDrawInfo = allDrawInfo == null ? new ArrayList() : allDrawInfo;
            this.currentDrawInfo = currentDrawInfo;
            this.viewArea = viewArea;
            this.content = content;
            this.contentId = contentId;
            this.changeType = changeType;
        }

        public boolean isFromLocal() {
            return fromLocal;
        }

        public ArrayList getAllDrawInfo() {
            return allDrawInfo;
        }

        public DrawInfo getCurrentDrawInfo() {
            return currentDrawInfo;
        }

        public void setCurrentDrawInfo(DrawInfo currentDrawInfo) {
            this.currentDrawInfo = currentDrawInfo;
        }

        public DrawPositionControlInfo getViewArea() {
            return viewArea;
        }

        public void setViewArea(DrawPositionControlInfo viewArea) {
            this.viewArea = viewArea;
        }

        public InnerContent getContent() {
            return content;
        }

        public long getContentId() {
            return contentId;
        }

        public void setContent(InnerContent content, long contentId) {
            this.content = content;
            this.contentId = contentId;
        }

        public DrawStateChangeType getChangeType() {
            return changeType;
        }

        public void setChangeType(DrawStateChangeType changeType) {
            this.changeType = changeType;
        }
    }

    /** A draw state the server announced, at its version. */
    public static class WhiteBoardDrawStateFromService {
        private final int version;
        private final String drawState;

        public WhiteBoardDrawStateFromService(int version, String drawState) {
            this.version = version;
            this.drawState = drawState;
        }

        public int getVersion() {
            return version;
        }

        public String getDrawState() {
            return drawState;
        }
    }

    private final LinkedList<WhiteBoardDrawStateToSend> toSend = new LinkedList<>();
    private WhiteBoardDrawStateFromService serviceDrawState;
    private boolean sending;
    private int version;

    public synchronized void offer(WhiteBoardDrawStateToSend drawState) {
        toSend.add(drawState);
    }

    /** The oldest change not yet sent, or null. */
    public synchronized WhiteBoardDrawStateToSend pollDrawState() {
        return toSend.poll();
    }

    public synchronized boolean isSending() {
        return sending;
    }

    public synchronized void setSending(boolean sending) {
        this.sending = sending;
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    /**
     * Keeps the server's draw state when it holds one and is not older than the version known
     * here; says whether it was kept. An older or empty one is dropped.
     */
    public synchronized boolean offerServiceDrawState(WhiteBoardDrawStateFromService drawState) {
        if (drawState == null || drawState.getDrawState() == null || drawState.getDrawState().isEmpty()
                || drawState.getVersion() < version) {
            return false;
        }
        serviceDrawState = drawState;
        return true;
    }

    /** The kept server draw state, handed out once; null when none is waiting. */
    public synchronized WhiteBoardDrawStateFromService getServiceDrawState() {
        WhiteBoardDrawStateFromService drawState = serviceDrawState;
        serviceDrawState = null;
        return drawState;
    }
}
