/*
 * Shows every music option, giving each item type its own view holder. All holders inflate the
 * same row layout but show a different icon. getItemViewType maps ValueOption, UriOption,
 * AddOption and NoneOption to codes 0 to 3, and onCreateViewHolder turns each code back into a
 * holder. selectedPosition marks the highlighted row: a tap on any item except the add entry moves
 * the highlight, and every tap is reported to listener.
 */
package com.welralia.momento.ui.music

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.welralia.momento.R
import com.welralia.momento.model.AddOption
import com.welralia.momento.model.NamedOption
import com.welralia.momento.model.NoneOption
import com.welralia.momento.model.UriOption
import com.welralia.momento.model.ValueOption

class MusicAdapter(private val context: Context, val dataSet: List<NamedOption>) : RecyclerView.Adapter<MusicAdapter.BaseMusicViewHolder>() {

  /**
   * Receives every tap, including taps on the AddOption row, which leave the selection unchanged.
   */
  var listener: OnMusicClickListener? = null
  /**
   * NO_POSITION means no row is highlighted; a row's colour follows this value only when that row
   * is bound.
   */
  var selectedPosition = RecyclerView.NO_POSITION

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMusicViewHolder {
    // Codes come from getItemViewType; any code other than 0, 1 or 2 gets the no-music holder.
    when (viewType) {
      0 -> {
        val view =
                LayoutInflater.from(context).inflate(R.layout.music_viewholder, parent, false)
        return MusicViewHolder(view)
      }
      1 -> {
        val view =
                LayoutInflater.from(context).inflate(R.layout.music_viewholder, parent, false)
        return CustomMusicViewHolder(view)
      }
      2 -> {
        val view =
                LayoutInflater.from(context).inflate(R.layout.music_viewholder, parent, false)
        return AddViewHolder(view)
      }
      else -> {
        val view =
                LayoutInflater.from(context).inflate(R.layout.music_viewholder, parent, false)
        return NoMusicViewHolder(view)
      }
    }
  }

  override fun getItemCount() = dataSet.size

  override fun onBindViewHolder(holder: BaseMusicViewHolder, position: Int) {
    holder.bindItem(dataSet[position])
    // The highlight is recomputed on every bind, so a recycled holder never keeps the colour of
    // the row it showed before.
    holder.updateSelection(selectedPosition == position)
    holder.itemView.setOnClickListener {
      // A tap on the add entry leaves the highlight where it is.
      if (dataSet[position] is AddOption) {

      } else {
        // The old row is redrawn first, then the new one; moving from row 2 to row 5 calls
        // notifyItemChanged(2) and then notifyItemChanged(5), and both rebinds see
        // selectedPosition as 5.
        notifyItemChanged(selectedPosition)
        selectedPosition = holder.adapterPosition
        notifyItemChanged(selectedPosition)
        holder.onSelected(dataSet[position])
      }
      listener?.onMusicClick(dataSet[position])
    }
  }

  override fun getItemViewType(position: Int): Int {
    val item = dataSet[position]
    // This when has no else branch, so it compiles only because these four cases cover every
    // NamedOption; a new subtype needs a code here and a branch in onCreateViewHolder.
    return when (item) {
      is ValueOption -> 0
      is UriOption -> 1
      is AddOption -> 2
      is NoneOption -> 3
    }
  }

  abstract class BaseMusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val thumb = itemView.findViewById<ImageView>(R.id.thumb)
    val nameView = itemView.findViewById<TextView>(R.id.music_name)

    abstract fun bindItem(item: NamedOption): Unit

    abstract fun onSelected(item: NamedOption): Unit

    /**
     * Only the title colour marks the selection; the thumbnail is unchanged.
     */
    fun updateSelection(selected: Boolean) {
      if (selected) {
        nameView.setTextColor(itemView.resources.getColor(R.color.picked))
      } else {
        nameView.setTextColor(itemView.resources.getColor(R.color.not_picked))
      }
    }
  }

  class NoMusicViewHolder(itemView: View) : BaseMusicViewHolder(itemView) {
    override fun bindItem(item: NamedOption) {
      this.thumb.setImageResource(R.drawable.ic_no_music)
      val title = item.name.removeSuffix(".mp4")
      // A trailing ".mp4" is dropped, and a title of 10 or more characters is cut to 10 characters
      // plus "..."; a title of exactly 10 characters, such as "abcdefghij", shows as
      // "abcdefghij...".
      this.nameView.text = if (title.length >= 10) title.take(10) + "..." else title
    }

    /**
     * onSelected has an empty body in every holder in this adapter.
     */
    override fun onSelected(item: NamedOption) {
    }
  }

  class MusicViewHolder(itemView: View) : BaseMusicViewHolder(itemView) {
    override fun bindItem(item: NamedOption) {
      this.thumb.setImageResource(R.drawable.ic_music)
      val title = item.name.removeSuffix(".mp4")
      this.nameView.text = if (title.length >= 10) title.take(10) + "..." else title
    }

    override fun onSelected(item: NamedOption) {
    }
  }

  class CustomMusicViewHolder(itemView: View) : BaseMusicViewHolder(itemView) {
    override fun bindItem(item: NamedOption) {
      this.thumb.setImageResource(R.drawable.ic_custom_music)
      val title = item.name.removeSuffix(".mp4")
      this.nameView.text = if (title.length >= 10) title.take(10) + "..." else title
    }
    override fun onSelected(item: NamedOption) {
    }
  }

  class AddViewHolder(itemView: View) : BaseMusicViewHolder(itemView) {
    override fun bindItem(item: NamedOption) {
      this.thumb.setImageResource(R.drawable.ic_ar_add)
      val title = item.name.removeSuffix(".mp4")
      this.nameView.text = if (title.length >= 10) title.take(10) + "..." else title
    }

    override fun onSelected(item: NamedOption) {
    }
  }

  interface OnMusicClickListener {
    fun onMusicClick(music: NamedOption)
  }
}
