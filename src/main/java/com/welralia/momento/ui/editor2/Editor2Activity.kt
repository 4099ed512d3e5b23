/*
 * Plays a loaded moment in a GifView and lets the user place sticker and text overlays on two
 * MotionView layers stacked over it. The presenter is created in onCreate. onResume asks it to
 * load the moment named by the intent extra, and it calls back into this view through methods such
 * as showThumbnail, playMoment, setRange and the filter setters. showThumbnail sizes both overlay
 * layers to the image's aspect ratio and reports the image's own size to the presenter as the
 * canvas size. Text edits act only on the selected TextEntity, while ensureText, getFontName and
 * resetTextIfEmpty read the entity at index 0 of the text layer.
 */
package com.welralia.momento.ui.editor2

import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.welralia.momento.R
import com.welralia.momento.model.CacheKey
import com.welralia.momento.model.Preset
import com.welralia.momento.model.FilterOption
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.VideoMetadata
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideApp
import com.welralia.momento.glide.GlideRequest
import com.welralia.momento.glide.transform.BlurTransformation
import com.welralia.momento.ui.SplashActivity
import com.welralia.momento.ui.gif.GifView
import com.welralia.momento.ui.premium.PremiumDialogFragment
import com.welralia.momento.wrapper.motionHandlers.motionViews.MotionView
import com.welralia.momento.wrapper.motionHandlers.motionViews.TextEditorDialog
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.ImageEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.MotionEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.TextEntity
import com.welralia.momento.wrapper.motionHandlers.motionViews.font.FontProvider
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.ImageLayer
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.TextFont
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.TextLayer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Editor2Activity : AppCompatActivity(), EditorContract.EditorView, TextEditorDialog.OnTextLayerCallback {

    override lateinit var presenter: EditorContract.EditorPresenter
    /**
     * Built once in onCreate and shared by showThumbnail and playMoment for every load of this
     * screen.
     */
    lateinit var request: GlideRequest<Drawable>
    /**
     * Fixed 1280x1280 bound set in onCreate; playMoment passes it with request to
     * showMomentAnimated.
     */
    lateinit var size: Size
    /**
     * Reused for every TextEntity built in ensureText and exposed through getFontProvider.
     */
    private val fontProvider: FontProvider = Injector.get().fontProvider



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.editor2_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Must be assigned before onResume calls loadMoment and before either click listener can
        // fire.
        presenter = EditorPresenter(this)
        size = Size(1280, 1280)
        // Drawable request scaled with fitCenter to fit inside the square bound.
        request = GlideApp.with(this@Editor2Activity)
                .asDrawable()
                .sizeMultiplier(1f)
                .override(size.width, size.height)
                .fitCenter()
        findViewById<GifView>(R.id.gv_view).loadingView.layoutParams.height = resources.getDimension(R.dimen.max_load_height).toInt()
        // Rewinds the shared player each time the screen is created, so its audio starts from the
        // beginning.
        Injector.get().musicPlayer.seekTo(0)

        
        // Selection changes are ignored; an edit request opens the text editor, which does nothing
        // unless the selection is a TextEntity.
        findViewById<MotionView>(R.id.texts_view).setMotionViewCallback(object : MotionView.MotionViewCallback {
            override fun onEntitySelected(entity: MotionEntity) {
                //ignoring
            }

            override fun onEntityEditRequested(entity: MotionEntity?) {
                showTextEditor()
            }
        })

        findViewById<Button>(R.id.btn_premium).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The "Music" source is logged by showPremiumDialog and stored on the dialog.
                presenter.showPremiumDialog("Music")
            }
        })



    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared player and resets the gif view; onResume resumes the player and
        // reloads the moment, so each return to the screen loads it again.
        Injector.get().musicPlayer.pause()
        findViewById<GifView>(R.id.gv_view).reset()

    }

    override fun onStop() {
        // Runs before super.onStop(), so the presenter cancels a running export each time the
        // screen leaves view.
        presenter.cancelExport()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Null if the extra is missing; it is passed to the presenter as is.
        val momentId = intent.getStringExtra("moment_key")
        presenter.loadMoment(momentId)

        Injector.get().musicPlayer.resume()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // True only when the back press actually finishes the activity, so the player is rewound
        // only on leaving the screen.
        if (isFinishing) {
            Injector.get().musicPlayer.seekTo(0)
        }
        overridePendingTransition(R.anim.no_move, R.anim.slide_out_down)
    }

    override fun getGifView(): GifView {
        return findViewById<GifView>(R.id.gv_view)
    }

    override fun showTitle(title: String) {
        findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.title_toolbar_textview).text = title

    }

    override fun returnToStart() {
        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Shows the loader, fetches the image off the main thread to size the overlays, then shows the
     * image in the gif view.
     */
    override suspend fun showThumbnail(cacheKey: CacheKey) {

        // The UI calls around the loads return to the main thread; the blocking get() runs on
        // Dispatchers.Default.
        withContext(Dispatchers.Main) {
            findViewById<GifView>(R.id.gv_view).showLoading(false)
        }

        withContext(Dispatchers.Default) {
            try {
                // Blocks the Default thread until the image is decoded; a load error throws and is
                // logged, and the final step below still runs.
                val drawable = request.load(cacheKey.key())
                        .submit().get()
                val intrinsicWidth = drawable.intrinsicWidth
                val intrinsicHeight = drawable.intrinsicHeight
                // Height comes first, matching the parameter order of fitSize.
                val p = fitSize(intrinsicHeight, intrinsicWidth)
                withContext(Dispatchers.Main) {
                    findViewById<MotionView>(R.id.stickers_view).layoutParams.width = p.x
                    findViewById<MotionView>(R.id.texts_view).layoutParams.width = p.x
                    findViewById<GifView>(R.id.gv_view).loadingView.layoutParams.width = p.x

                    // Vertical offset of the centered image inside the gif view. For a view 1000
                    // high and p.y = 600, y = 200.
                    val y = (findViewById<GifView>(R.id.gv_view).height - p.y) / 2

                    findViewById<MotionView>(R.id.stickers_view).layoutParams.height = p.y
                    findViewById<MotionView>(R.id.texts_view).layoutParams.height = p.y
                    // Places the loader so its bottom meets the image's bottom. With p.y = 600, a
                    // loader 100 high and y = 200, it sits at 700 and ends at 800.
                    findViewById<GifView>(R.id.gv_view).loadingView.y = p.y.toFloat() - findViewById<GifView>(R.id.gv_view).loadingView.height + y
                    // The presenter gets the image's intrinsic size, not the fitted on-screen size
                    // p.
                    presenter.setCanvasSize(Size(intrinsicWidth, intrinsicHeight))
                    request.override(intrinsicWidth, intrinsicHeight)
                            .transform(BlurTransformation(this@Editor2Activity, Size(intrinsicWidth, intrinsicHeight)))
                }
            } catch (e: Exception) {
                Injector.get().analytics.logError("Editor2Activity", "showThumbnail", e)
            }
        }

        // Runs whether or not the sizing step succeeded.
        withContext(Dispatchers.Main) {
            findViewById<GifView>(R.id.gv_view).showLoading(true)
            request.load(cacheKey.key())
                    .into(findViewById<GifView>(R.id.gv_view).gifView)
        }

    }

    // Size that fits the source aspect ratio into the gif view
    private fun fitSize(sourceHeight: Int, sourceWidth: Int): Point {
        // Compares cross products, so no floating point is needed. For a view 800 wide and 1000
        // high and a 400x300 source, 1000*400 = 400000 > 800*300 = 240000. Height becomes
        // 240000/400 = 600, giving (800, 600). A 300x600 source gives 300000 <= 480000 and width
        // 500, so (500, 1000).
        var height = findViewById<GifView>(R.id.gv_view).height
        var width = findViewById<GifView>(R.id.gv_view).width

        val scaledHeight = height * sourceWidth
        val scaledWidth = width * sourceHeight

        if (scaledHeight <= scaledWidth) {
            // Integer division truncates, so the result can be one pixel short. A zero source side
            // throws ArithmeticException, which showThumbnail's catch logs.
            width = scaledHeight / sourceHeight
        } else {
            height = scaledWidth / sourceWidth
        }
        return Point(width, height)
    }

    override fun playMoment(moment: MediaSet) {
        // For a video, frame keys and metadata are replaced with empty ones before playback; both
        // branches then make the same call.
        if (moment is VideoMoment) {
            moment.framesKeys = LinkedHashMap()
            moment.metadata = (VideoMetadata())
            findViewById<GifView>(R.id.gv_view).showMomentAnimated(moment, size, request)
        } else
            findViewById<GifView>(R.id.gv_view).showMomentAnimated(moment, size, request)
    }

    override fun setFrameDelay(delay: Int) {
        findViewById<GifView>(R.id.gv_view).setFrameDelay(delay)

    }

    override fun setPlaybackMode(mode: Int) {
        findViewById<GifView>(R.id.gv_view).setFrameStyle(mode)
    }

    override fun askExportFormat(share: Boolean) {
        val actions = arrayOf<CharSequence>(
                getString(R.string.save_gif),
                getString(R.string.save_video))
        val builder = AlertDialog.Builder(this)
        // Item 0 exports a GIF and item 1 a video. Dismissing the dialog without a choice calls
        // neither.
        builder.setItems(actions) { _, which ->
            when (which) {
                0 -> presenter.exportGif(share)
                1 -> presenter.exportVideo(share)
            }
        }
        builder.show()
    }

    override fun shareFile(file: File) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = "image/gif"

        // The authority is the package name plus ".fileprovider", so it has to match the provider
        // the app declares. The read-permission flag lets the receiving app open the URI.
        val photoURI = FileProvider.getUriForFile(
                applicationContext,
                applicationContext.packageName + ".fileprovider",
                file)
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_moment)))
    }

    override fun showMessage(file: File) {
        val toast = Toast.makeText(this, getString(R.string.moment_saved), Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun setRange(start: Int, end: Int) {
        findViewById<GifView>(R.id.gv_view).setRange(start, end)
    }

    override fun applyContrast(brightness: Int, contrast: Float) {
        // Brightness and contrast are passed to the gif view in swapped order, contrast first.
        findViewById<GifView>(R.id.gv_view).applyContrast(contrast, brightness)

    }

    override fun applyFilter(filter: Map.Entry<String, ColorMatrix>) {
        // Only the matrix is applied; the entry's key is not used.
        findViewById<GifView>(R.id.gv_view).setFilters(filter.value)
    }

    override fun getColorMatrix(): ColorMatrix {
        // Returns the gif view's resultMatrix.
        return findViewById<GifView>(R.id.gv_view).resultMatrix
    }

    override fun showPremiumDialog(source: String) {
        val newFragment = PremiumDialogFragment()
        newFragment.source = source
        Injector.get().analytics.logPremiumScreen(source)
        newFragment.setOnDismissListener(EmptyDismissListener)
        // Uses the framework fragment manager with a fixed tag.
        newFragment.show(fragmentManager, "tag")
    }

    override fun showPremiumPrompt(show: Boolean) {
        val askView = findViewById<ConstraintLayout>(R.id.rl_ask_premium)
        askView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Overlays
     */

    override fun addSticker(id: Int) {
        // Posting defers the work until the layer has been laid out, so the width and height
        // passed to ImageEntity are its measured size. The bitmap is requested at 500x500.
        findViewById<MotionView>(R.id.stickers_view).post {
            val layer = ImageLayer()

            val bitmap = Injector.get().stickers
                    .loadBitmap(id, Size(500, 500))

            val entity = ImageEntity(layer, bitmap,
                    findViewById<MotionView>(R.id.stickers_view).width,
                    findViewById<MotionView>(R.id.stickers_view).height)
            findViewById<MotionView>(R.id.stickers_view).addEntity(entity)
        }

    }

    override fun setStickersEditable(editable: Boolean) {
        findViewById<MotionView>(R.id.stickers_view).setVisible(editable)
    }

    override fun getStickerItems(): MutableList<MotionEntity> {
        return findViewById<MotionView>(R.id.stickers_view).entities
    }

    fun getFontProvider(): FontProvider {
        return fontProvider
    }


    /**
     * If the first entity's text is blank, every text entity is removed. If that leaves the list
     * empty, or it was empty already, a default entity is added after layout and the presenter is
     * notified.
     */
    override fun ensureText() {
        if (findViewById<MotionView>(R.id.texts_view).entities.isNotEmpty()) {
            // Assumes entity 0 is a TextEntity; the cast throws otherwise.
            if ((findViewById<MotionView>(R.id.texts_view).entities.get(0) as TextEntity).layer.text.trim() == "") {
                findViewById<MotionView>(R.id.texts_view).entities.clear()
            }
        }
        if (findViewById<MotionView>(R.id.texts_view).entities.size == 0) {

            findViewById<MotionView>(R.id.texts_view).post {
                val textLayer = createDefaultTextLayer()
                val textEntity = TextEntity(textLayer,
                        findViewById<MotionView>(R.id.texts_view).width,
                        findViewById<MotionView>(R.id.texts_view).height,
                        fontProvider)

                findViewById<MotionView>(R.id.texts_view).addEntity(textEntity)

                presenter.notifyTextReset()

            }

        }
    }

    private fun createDefaultTextLayer(): TextLayer {

        val textLayer = TextLayer()

        val textFont = TextFont()

        textFont.setColor(Color.WHITE)
        // Uses the first configured color and the first configured font.
        val color = Injector.get().styles.colors.values.toList().get(0)
        textFont.setColor(color.red, color.blue, color.green)

        // 27/240 is about 0.1125.
        textFont.size = 27/240f
        textFont.name = Injector.get().styles.fonts.values.toList().get(0).name

        textLayer.font = textFont
        // Starts blank, so ensureText and resetTextIfEmpty treat it as empty until the user types.
        textLayer.text = ""
        return textLayer
    }

    /**
     * Text
     */

    override fun setTextsEditable(editable: Boolean) {
        findViewById<MotionView>(R.id.texts_view).setVisible(editable)
    }

    override fun getTextItems(): MutableList<MotionEntity> {
        return findViewById<MotionView>(R.id.texts_view).entities
    }

    /**
     * Does nothing when no TextEntity is selected. Otherwise it rebuilds the entity with
     * updateLayer and invalidates the view so it redraws.
     */
    override fun setFont(font: FilterOption) {
        val textEntity = selectedTextEntity
        if (textEntity != null) {
            val textLayer = textEntity.layer
            val textFont = textLayer.font

            textFont.name = font.name
            textEntity.updateLayer()
            findViewById<MotionView>(R.id.texts_view).invalidate()
        }
    }

    override fun setTextSize(textSize: Int) {
        val textEntity = selectedTextEntity
        if (textEntity != null) {

            textEntity.setSize(textSize)

            textEntity.updateLayer()
            findViewById<MotionView>(R.id.texts_view).invalidate()

        }
    }

    override fun setTextColor(color: Preset) {
        val textEntity = selectedTextEntity
        if (textEntity != null) {
            val textLayer = textEntity.layer
            val textFont = textLayer.font

            // Sets both the packed ARGB value and the separate channels on the same font.
            textFont.setColor(color.argb)

            textLayer.font.setColor(color.red, color.green, color.blue)

            textEntity.updateLayer()
            findViewById<MotionView>(R.id.texts_view).invalidate()

        }
    }

    private fun showTextEditor() {
        val textEntity = selectedTextEntity
        if (textEntity != null) {
            val textLayer = textEntity.layer
            // Opens the dialog prefilled with the selected entity's current text.
            TextEditorDialog.newInstance(textLayer.text
            ).show(fragmentManager, TextEditorDialog::class.java.getName())
        }
    }

    private val selectedTextEntity: TextEntity?
        get() {
            // Null when the view is missing or the selection is not a TextEntity.
            return if (findViewById<MotionView>(R.id.texts_view) != null && findViewById<MotionView>(R.id.texts_view).selectedEntity is TextEntity)
            {
                findViewById<MotionView>(R.id.texts_view).selectedEntity as TextEntity
            } else {
                null
            }
        }

    override fun setText(text: String) {
        val textEntity = selectedTextEntity
        if (textEntity != null) {
            val textLayer = textEntity.layer
            // Compares the raw input with the stored text but stores it trimmed. If the stored
            // text is "Hi" and "Hi " arrives, they differ, so "Hi" is stored again and the view
            // redraws.
            if ((text != textLayer.text)) {
                textLayer.text = (text.trim())
                textEntity.updateLayer()
                findViewById<MotionView>(R.id.texts_view).invalidate()
            }
        }

    }

    override fun getStickersView(): MotionView {
        return findViewById<MotionView>(R.id.stickers_view)
    }

    override fun getTextsView(): MotionView {
        return findViewById<MotionView>(R.id.texts_view)
    }

    /**
     * Returns null when the text layer has no entities; otherwise the font name of entity 0.
     */
    override fun getFontName(): String? {
        var font: String? = null
        if (findViewById<MotionView>(R.id.texts_view).entities.isNotEmpty()) {
            val textEntity = findViewById<MotionView>(R.id.texts_view).entities[0] as TextEntity
            val textLayer = textEntity.layer
            val textFont = textLayer.font
            font = textFont.name
        }
        return font
    }

    /**
     * Acts only when entity 0 holds blank text. It clears the layer, then applies the first
     * configured font and color through setFont and setTextColor, which change only a selected
     * TextEntity, and notifies the presenter.
     */
    override fun resetTextIfEmpty() {
        if (findViewById<MotionView>(R.id.texts_view).entities.isNotEmpty()) {
            val textEntity = findViewById<MotionView>(R.id.texts_view).entities.get(0) as TextEntity
            val textLayer = textEntity.layer
            if ((textLayer.text.trim() == "")) {
                findViewById<MotionView>(R.id.texts_view).entities.clear()
                setFont(Injector.get().styles.fonts.values.toList().get(0))
                setTextColor(Injector.get().styles.colors.values.toList().get(0))
                presenter.notifyTextReset()
            }
        }
    }
}
