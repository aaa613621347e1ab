package cn.obvalia.talk.module.profile.follow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.module.profile.follow.model.FollowerListRequest;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.service.ProfileService;

/**
 * The followings screen's students tab: the members the user follows, from `/ugc/live/follow/list`, in the
 * followers list's rows; a row opens the member's profile.
 */
public class FollowingStudentsFragment extends Fragment {
    private FollowerListRequest requestor;

    public static FollowingStudentsFragment newInstance() {
        return new FollowingStudentsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.talk_fragment_following_students, container, false);
        QueryListView listView = view.findViewById(R.id.qvMemberInfo);
        requestor = new FollowerListRequest(AccountImpl.getImpl().getUid(), "/ugc/live/follow/list");
        listView.init(requestor, new FollowerListAdapter(getContext(), requestor));
        listView.refresh();
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // the pull-down header row comes first
            MemberInfo memberInfo = requestor.itemAt(position - 1);
            if (memberInfo != null) {
                ((ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation())
                        .openProfile(getActivity(), memberInfo);
            }
        });
        return view;
    }
}
