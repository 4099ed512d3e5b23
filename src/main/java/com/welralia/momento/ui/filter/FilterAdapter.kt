package com.welralia.momento.ui.filter

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welralia.momento.R

/**
 * One item per filter: the thumbnail seen through the filter's matrix and the filter's name, the
 * chosen one selected. A tap chooses the filter and reports it.
 */
class FilterAdapter(private val filters: List<MutableMap.MutableEntry<String, ColorMatrix>>) :
        RecyclerView.Adapter<FilterAdapter.FilterHolder>() {

    interface FilterCallback {
        fun onFilterPicked(filter: MutableMap.MutableEntry<String, ColorMatrix>, textView: TextView)
    }

    var callback: FilterCallback? = null
    var thumbnail: String? = null
    var chosen: String? = null

    class FilterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val preview: ImageView = view.findViewById(R.id.filter_preview)
        val name: TextView = view.findViewById(R.id.filter_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FilterHolder(LayoutInflater.from(parent.context).inflate(R.layout.filter_item, parent, false))

    override fun getItemCount() = filters.size

    override fun onBindViewHolder(holder: FilterHolder, position: Int) {
        val filter = filters[position]
        holder.name.text = filter.key
        holder.name.isSelected = filter.key == chosen
        holder.preview.colorFilter = ColorMatrixColorFilter(filter.value)
        thumbnail?.let {
            Glide.with(holder.preview).load(it).apply(RequestOptions.centerCropTransform()).into(holder.preview)
        }
        holder.itemView.setOnClickListener {
            chosen = filter.key
            notifyDataSetChanged()
            callback?.onFilterPicked(filter, holder.name)
        }
    }
}
