package com.obvalia.talk.baseservice.service;

import android.content.Context;

import cn.cydevex.ui.BaseListAdapter;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.XCQueryList;

/**
 * 动态相关接口
 */
public interface MomentService extends IProvider {

    /**
     * 创建动态列表
     */
    XCQueryList getMomentList(long uid);


    /**
     * 获取动态Adapter
     * @param showTopicInfo 是否显示Topic
     * @param showEmptyView 是否显示空的提示图
     * @param list 列表查询对象
     * @param canDelete 是否可以删除该动态
     * @param showCommentInfo 是否显示评论内容
     * @param autoLikeWhenClickComment 是否会自动点赞
     */
    BaseListAdapter createMomentAdapter(Context context, boolean showTopicInfo, BaseList list, boolean canDelete, boolean showCommentInfo, boolean autoLikeWhenClickComment);
}
