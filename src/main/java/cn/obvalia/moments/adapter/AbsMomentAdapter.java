package cn.obvalia.moments.adapter;

import android.content.Context;

import cn.cydevex.ui.BaseListAdapter;
import cn.obvalia.moments.model.Podcast;

import com.obvalia.network.data.list.BaseList;

/**
 * The moments list adapter as the lists see it: built with {@link Builder} from a list and a
 * {@link MomentsAdapterOption}, it hands a tap on a moment (with whether the keyboard opens) and
 * the start of a voice playback to the listeners set on it.
 */
public abstract class AbsMomentAdapter extends BaseListAdapter<Podcast> {

    /** A tap on a moment: its id, and 1 when the detail page opens with the keyboard up. */
    public interface OnItemClickEventHandler {
        void onItemClick(long podcastId, int showSoft);
    }

    public interface OnVoiceStart {
        void onVoiceStart();
    }

    /** The report entry's choices on a moment. */
    public interface OnReportListener {
        void onReportIllegality(Podcast podcast);

        void onShieldPodcast(Podcast podcast);

        void onShieldUser(Podcast podcast);
    }

    /**
     * What each row shows: the follow button, the region the moment was posted from, the review
     * status of the user's own moments, and the report entry (only with a report listener).
     */
    public static class MomentsAdapterOption {
        boolean showFollow = true;
        boolean showIpRegion = true;
        boolean showStatus = true;
        OnReportListener reportListener;
        boolean showMediator;
        boolean showSoft;
        boolean showUserInfo = true;

        /** Off hides the row's follow operation. */
        public MomentsAdapterOption setOperationEnabled(boolean enabled) {
            this.showFollow = enabled;
            return this;
        }

        public MomentsAdapterOption setOnReportListener(OnReportListener listener) {
            this.reportListener = listener;
            return this;
        }

        public MomentsAdapterOption setShowMediator(boolean showMediator) {
            this.showMediator = showMediator;
            return this;
        }

        public MomentsAdapterOption setShowSoft(boolean showSoft) {
            this.showSoft = showSoft;
            return this;
        }

        public MomentsAdapterOption setShowUserInfo(boolean showUserInfo) {
            this.showUserInfo = showUserInfo;
            return this;
        }
    }

    public static class Builder {
        private final Context context;
        private final BaseList list;
        private MomentsAdapterOption option;

        public Builder(Context context, BaseList list) {
            this.context = context;
            this.list = list;
        }

        public Builder setOption(MomentsAdapterOption option) {
            this.option = option;
            return this;
        }

        /** Without an option set, the adapter gets the default one. */
        public AbsMomentAdapter build() {
            return new MomentsAdapter(context, list,
                    option != null ? option : new MomentsAdapterOption());
        }
    }

    public AbsMomentAdapter(Context context, BaseList list) {
        super(context, list);
    }

    public abstract void setOnItemClickEventHandler(OnItemClickEventHandler handler);

    public abstract void setOnVoiceStart(OnVoiceStart listener);
}
