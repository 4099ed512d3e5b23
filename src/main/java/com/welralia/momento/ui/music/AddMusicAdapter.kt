/*
 * Binds the music player's user items to rows that show a title and a delete button. AddOption
 * entries keep their position in the list, but their row is hidden. A delete goes through the
 * music player, redraws the whole list, and then calls the callback so the owning screen can
 * update its message.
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
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.AddOption
import com.welralia.momento.model.NamedOption

class AddMusicAdapter(private val context: Context, val dataSet: List<NamedOption>, val callback: AddMusicCallback) : RecyclerView.Adapter<AddMusicAdapter.AddMusicViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddMusicViewHolder {
    val view = LayoutInflater.from(context)
            .inflate(R.layout.add_music_viewholder, parent, false)
    return AddMusicViewHolder(view)
  }

  override fun getItemCount() = dataSet.size

  override fun onBindViewHolder(holder: AddMusicViewHolder, position: Int) {

    // The row is hidden rather than removed, so adapter positions still match indexes in dataSet.
    if (dataSet[position] is AddOption) {
      holder.itemView.visibility = View.GONE
    } else {
      holder.itemView.visibility = View.VISIBLE
    }
    holder.bind(dataSet[position])
    // The listener captures the position at bind time; notifyDataSetChanged rebinds every row,
    // which refreshes each captured position after a delete.
    holder.deleteButton.setOnClickListener {
      Injector.get().analytics.logDeleteMusic(position)
      Injector.get().musicPlayer.deleteItem(dataSet[position])
      notifyDataSetChanged()
      callback.onDataChanged()
    }
  }

  interface AddMusicCallback {
    fun onDataChanged()
  }

  class AddMusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView = itemView.findViewById<TextView>(R.id.music_name)
    val deleteButton = itemView.findViewById<ImageView>(R.id.delete_music)

    fun bind(item: NamedOption) {
      // A trailing ".mp4" is dropped, and a title of 20 or more characters is cut to 20 characters
      // plus "..."; for example, a 25-character name shows its first 20 characters followed by
      // "...".
      val title = item.name.removeSuffix(".mp4")
      titleView.text = if (title.length >= 20) title.take(20) + "..." else title
    }
  }
}
