/*
 * Shows RecyclerView-style room cells inside a plain BaseAdapter. A private BaseList holds the
 * rooms, and the hall's DirectBroadcastingPlaybackAdapter is built over that same object. setData
 * therefore only swaps the items and notifies. getView reuses or creates a ViewHolder and binds it
 * by position.
 */
package com.obvalia.live

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.live.common.hall.DirectBroadcastingPlaybackAdapter
import com.obvalia.live.common.model.RoomInfo
import com.obvalia.livebroadcast.R
import com.obvalia.network.data.list.BaseList

/**
 * The rooms recommended on a host's page, for a list or grid view, drawn in the live hall's room
 * cells: a fixed list that setData replaces.
 */
class RecommendDirectBroadcastingAdapter(context: Context, data: List<RoomInfo>?) : BaseAdapter() {
    private val rooms = Rooms().apply { items = data ?: emptyList() }
    private val cells = DirectBroadcastingPlaybackAdapter(context, rooms)

    fun setData(data: List<RoomInfo>?) {
        // A null list becomes empty, so getCount returns 0.
        rooms.items = data ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = rooms.itemCount()

    override fun getItem(position: Int): RoomInfo = rooms.itemAt(position)

    /**
     * Rows for the same room report the same id.
     */
    override fun getItemId(position: Int): Long = rooms.itemAt(position).roomId

    /**
     * A recycled row carries its ViewHolder in the tag set below. Without that tag, a new holder
     * is created with view type 0.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        @Suppress("UNCHECKED_CAST")
        val holder = convertView?.getTag(R.id.livecast_recommend_cell) as? RecyclerView.ViewHolder
            ?: cells.onCreateViewHolder(parent, 0)
        (cells as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position)
        holder.itemView.setTag(R.id.livecast_recommend_cell, holder)
        return holder.itemView
    }

    private class Rooms : BaseList<RoomInfo>() {
        var items: List<RoomInfo> = emptyList()
        override fun itemCount(): Int = items.size
        /**
         * An index outside the list throws, as List.get does.
         */
        override fun itemAt(index: Int): RoomInfo = items[index]
    }
}
