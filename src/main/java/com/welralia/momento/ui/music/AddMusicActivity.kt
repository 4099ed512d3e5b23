/*
 * Shows the user's imported music in a list whose entries can be deleted, and lets the user pick
 * an audio file from the device's media store to import. The activity and its adapter both work
 * from the music player's userItems. After an import or a delete, the adapter callback shows a
 * message layout when that list has zero or one entries. A picked file is imported on the main
 * dispatcher behind a progress dialog that cannot be cancelled, and then the list is redrawn.
 * Navigating up reloads the music player before leaving.
 */
package com.welralia.momento.ui.music

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddMusicActivity : AppCompatActivity() {

    /**
     * Read once when the activity is built and handed to the adapter, so the list only reflects
     * later imports if the music player changes this same list.
     */
    private var musicData = Injector.get().musicPlayer.userItems
    lateinit var adapter: AddMusicAdapter
    lateinit var addButton: TextView
    lateinit var musicList: RecyclerView
    lateinit var msgLayout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_music_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        msgLayout = findViewById(R.id.music_msg_layout)
        addButton = findViewById(R.id.tv_add)
        musicList = findViewById(R.id.add_music_list)
        addButton.setOnClickListener {
            Injector.get().analytics.logAddMusicTap()
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
            // onActivityResult does not check this request code; any result that carries an Intent
            // is treated as a picked track.
            startActivityForResult(intent, 1)
        }
        adapter = AddMusicAdapter(this, musicData, object : AddMusicAdapter.AddMusicCallback {
            override fun onDataChanged() {
                // Zero or one user items show the message, and two or more hide it; onResume
                // applies the same rule, so the state is also right when the screen first appears.
                if (Injector.get().musicPlayer.userItems.size == 0 || Injector.get().musicPlayer.userItems.size == 1) {
                    msgLayout.visibility = View.VISIBLE
                } else {
                    msgLayout.visibility = View.GONE
                }
            }

        })
        musicList.adapter = adapter
        musicList.layoutManager = LinearLayoutManager(this)

    }

    override fun onResume() {
        super.onResume()
        if (Injector.get().musicPlayer.userItems.size == 0 || Injector.get().musicPlayer.userItems.size == 1) {
            msgLayout.visibility = View.VISIBLE
        } else {
            msgLayout.visibility = View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Runs on every up navigation, before the activity finishes.
        Injector.get().musicPlayer.reload()
        onBackPressed()
        return true
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            // Runs on the main thread, so the dialog and the adapter can be touched here; the
            // dialog is dismissed only after importMusic returns.
            GlobalScope.launch (Dispatchers.Main) {
                val progressDialog = ProgressDialog(this@AddMusicActivity)
                progressDialog.setCancelable(false)
                progressDialog.show()
                progressDialog.setCanceledOnTouchOutside(false)
                Injector.get().musicPlayer.importMusic(data.data, data.data.queryDisplayName(applicationContext))
                progressDialog.dismiss()
                // The message layout is updated before the list is redrawn with the new entry.
                adapter.callback.onDataChanged()
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Takes the display name column from the first row that the content resolver returns for this
     * Uri; that name is passed to importMusic along with the Uri itself.
     */
    fun Uri.queryDisplayName(context: Context): String {
        val cursor = context.contentResolver.query(this, null, null, null, null)
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        cursor.moveToFirst()
        val fileName = cursor.getString(nameIndex)
        cursor.close()
        return fileName
    }
}
