/*
 * Lists one user's notes in a routed fragment. The user id arrives through ARouter injection, and
 * a UserNoteList for that id feeds a UserNoteAdapter. The fragment listens for the list's query
 * results to toggle load-more and the empty-state text. It also listens for note-deletion events,
 * so a deleted note is dropped from the local list without a new query.
 */
package com.obvalia.note;

import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.NoteEventType;
import com.obvalia.baselogic.fragment.BaseFragment;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.note.databinding.NoteCustomerProfileNoteFragmentBinding;
import com.obvalia.note.model.Note;
import com.obvalia.note.model.UserNoteList;
import com.obvalia.utils.Event;

@Route(path = "/note/fragment/profile")
public class CustomerProfileNoteFragment extends BaseFragment<NoteCustomerProfileNoteFragmentBinding>
        implements IQueryList.OnQueryFinishListener {
    @Autowired(name = "uid")
    long uid = 0;
    private UserNoteList userNoteList;

    @Override
    protected int getLayoutResId() {
        return R.layout.e;
    }

    @Override
    protected boolean initData() {
        // initViews builds the list from uid, so injection must have run before it; otherwise the
        // list is created for the default 0.
        ARouter.getInstance().inject(this);
        return super.initData();
    }

    @Override
    protected void initViews() {
        userNoteList = new UserNoteList(uid);
        dataBindingView.b.setAdapter(new UserNoteAdapter(getActivity(), userNoteList, false));
        // Paired with the unregister in onDestroy, so the list's callbacks are tied to this
        // fragment's lifetime.
        userNoteList.registerOnQueryFinishListener(this);
        // The empty-state wording depends on BaseApp.isServicer(); the same text is only shown or
        // hidden later by updateEmptyView.
        if (BaseApp.isServicer()) {
            dataBindingView.d.setText(getString(R.string.v));
        } else {
            dataBindingView.d.setText(getString(R.string.u));
        }
        dataBindingView.c.setEnableRefresh(false);
        dataBindingView.c.setRefreshFooter((RefreshFooter) new ClassicsFooter(getMActivity()).setTextSizeTitle(20));
        dataBindingView.c.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // finishLoadMore is called as soon as queryMore starts, not when it completes.
                // Whether more pages exist is applied later, in onQueryFinish.
                userNoteList.queryMore();
                dataBindingView.c.finishLoadMore();
            }
        });
        // Starts the first query. Its completion reaches onQueryFinish, which sets load-more and
        // the empty state.
        userNoteList.refresh();
    }

    private void updateEmptyView(boolean empty) {
        // Guarded so that the call does nothing when the binding or its view is absent.
        if (dataBindingView != null && dataBindingView.d != null) {
            if (empty) {
                dataBindingView.d.setVisibility(View.VISIBLE);
            } else {
                dataBindingView.d.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userNoteList != null) {
            userNoteList.unregisterOnQueryFinishedListener(this);
        }
    }

    @Override
    public void onEventMainThread(Event event) {
        if (event.getType() == NoteEventType.kDeleteNote) {
            // The event data is the deleted note's id as a Long. A Note built from that id alone
            // is passed so the list can match its stored item, and the empty view is then
            // rechecked.
            userNoteList.removeItem(new Note(((Long) event.getData())));
            updateEmptyView(userNoteList.itemCount() == 0);
        }
    }

    @Override
    public void onQueryFinish(boolean succeed, boolean byCache, String msg) {
        if (userNoteList != null) {
            dataBindingView.c.setEnableLoadMore(userNoteList.hasMore());
            updateEmptyView(userNoteList.itemCount() == 0);
        }
    }
}
