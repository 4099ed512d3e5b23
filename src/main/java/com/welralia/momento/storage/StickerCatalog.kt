/*
 * Builds a fixed, in-memory catalog of sticker entries when constructed, and renders any sticker
 * drawable to a bitmap on request. The init block calls buildAll, which runs the eight
 * list-filling methods and then copies their contents into one combined private list in its own
 * order. The category lists are public ArrayLists, so callers read, and can change, the same
 * instances this class filled. loadBitmap does not use the lists: it takes a drawable resource id,
 * resolves it through the Application's resources and theme, and hands it to BitmapUtil's
 * renderer.
 */
package com.welralia.momento.storage

import android.app.Application
import android.graphics.Bitmap
import android.util.Size

import com.welralia.momento.R
import com.welralia.momento.model.StickerInfo
import com.welralia.momento.util.BitmapUtil

/**
 * The Application is held only so loadBitmap can reach its resources and theme; building the
 * sticker lists needs no context.
 */
class StickerCatalog(private val application: Application) {
    /**
     * Each category list below is filled by its own addX method, which appends 15 entries with
     * indexes 0 through 14 in that order.
     */
    val colorStickers = ArrayList<StickerInfo>()
    val coolStickers = ArrayList<StickerInfo>()
    val coolIStickers = ArrayList<StickerInfo>()
    val coolerStickers = ArrayList<StickerInfo>()
    val eightStickers = ArrayList<StickerInfo>()
    val loveStickers = ArrayList<StickerInfo>()
    val wordStickers = ArrayList<StickerInfo>()
    val specialStickers = ArrayList<StickerInfo>()
    /**
     * Concatenation of all eight category lists, filled by buildAll; after one build it holds 8 ×
     * 15 = 120 entries.
     */
    private val allStickers = ArrayList<StickerInfo>()

    /**
     * Kotlin runs property initializers and init blocks in textual order, so the lists above
     * already exist here; moving this block above them would make buildAll touch fields that are
     * still null.
     */
    init {
        buildAll()
    }

    /**
     * Fills the category lists first and only then copies them into allStickers, because addAll
     * copies only the elements present at that moment, and later additions to a category list
     * would not appear in the combined list. Nothing clears any list, so each further call appends
     * another 15 entries to every category list and 120 more to allStickers, giving duplicates.
     */
    fun buildAll() {
        addColorStickers()
        addCoolStickers()
        addCoolIStickers()
        addCoolerStickers()
        addEightStickers()
        addLoveStickers()
        addSpecialStickers()
        addWordStickers()

        // The combined order differs from the fill order above: eight, love, special, words,
        // color, cool, cooler, then cooli. For example, index 0 is eight0, index 15 is love0 and
        // index 119 is cooli14.
        allStickers.addAll(eightStickers)
        allStickers.addAll(loveStickers)
        allStickers.addAll(specialStickers)
        allStickers.addAll(wordStickers)
        allStickers.addAll(colorStickers)
        allStickers.addAll(coolStickers)
        allStickers.addAll(coolerStickers)
        allStickers.addAll(coolIStickers)

    }

    /**
     * Appends special stickers; each entry's string is the tag "sp" plus its index and goes with
     * the drawable that has the same suffix, so sp7 uses stickers_sp7.
     */
    fun addSpecialStickers() {
        specialStickers.add(StickerInfo("sp0", R.drawable.stickers_sp0, "sp"))
        specialStickers.add(StickerInfo("sp1", R.drawable.stickers_sp1, "sp"))
        specialStickers.add(StickerInfo("sp2", R.drawable.stickers_sp2, "sp"))
        specialStickers.add(StickerInfo("sp3", R.drawable.stickers_sp3, "sp"))
        specialStickers.add(StickerInfo("sp4", R.drawable.stickers_sp4, "sp"))
        specialStickers.add(StickerInfo("sp5", R.drawable.stickers_sp5, "sp"))
        specialStickers.add(StickerInfo("sp6", R.drawable.stickers_sp6, "sp"))
        specialStickers.add(StickerInfo("sp7", R.drawable.stickers_sp7, "sp"))
        specialStickers.add(StickerInfo("sp8", R.drawable.stickers_sp8, "sp"))
        specialStickers.add(StickerInfo("sp9", R.drawable.stickers_sp9, "sp"))
        specialStickers.add(StickerInfo("sp10", R.drawable.stickers_sp10, "sp"))
        specialStickers.add(StickerInfo("sp11", R.drawable.stickers_sp11, "sp"))
        specialStickers.add(StickerInfo("sp12", R.drawable.stickers_sp12, "sp"))
        specialStickers.add(StickerInfo("sp13", R.drawable.stickers_sp13, "sp"))
        specialStickers.add(StickerInfo("sp14", R.drawable.stickers_sp14, "sp"))
    }

    /**
     * Appends entries tagged "words" (plural, unlike the list's name), indexed 0 to 14 in
     * insertion order, which is the order callers see when iterating this list.
     */
    fun addWordStickers() {
        wordStickers.add(StickerInfo("words0", R.drawable.stickers_words0, "words"))
        wordStickers.add(StickerInfo("words1", R.drawable.stickers_words1, "words"))
        wordStickers.add(StickerInfo("words2", R.drawable.stickers_words2, "words"))
        wordStickers.add(StickerInfo("words3", R.drawable.stickers_words3, "words"))
        wordStickers.add(StickerInfo("words4", R.drawable.stickers_words4, "words"))
        wordStickers.add(StickerInfo("words5", R.drawable.stickers_words5, "words"))
        wordStickers.add(StickerInfo("words6", R.drawable.stickers_words6, "words"))
        wordStickers.add(StickerInfo("words7", R.drawable.stickers_words7, "words"))
        wordStickers.add(StickerInfo("words8", R.drawable.stickers_words8, "words"))
        wordStickers.add(StickerInfo("words9", R.drawable.stickers_words9, "words"))
        wordStickers.add(StickerInfo("words10", R.drawable.stickers_words10, "words"))
        wordStickers.add(StickerInfo("words11", R.drawable.stickers_words11, "words"))
        wordStickers.add(StickerInfo("words12", R.drawable.stickers_words12, "words"))
        wordStickers.add(StickerInfo("words13", R.drawable.stickers_words13, "words"))
        wordStickers.add(StickerInfo("words14", R.drawable.stickers_words14, "words"))
    }

    /**
     * Appends 15 entries tagged "color"; buildAll fills this list first, yet its entries land at
     * indexes 60 to 74 of the combined list.
     */
    fun addColorStickers() {
        colorStickers.add(StickerInfo("color0", R.drawable.stickers_color0, "color"))
        colorStickers.add(StickerInfo("color1", R.drawable.stickers_color1, "color"))
        colorStickers.add(StickerInfo("color2", R.drawable.stickers_color2, "color"))
        colorStickers.add(StickerInfo("color3", R.drawable.stickers_color3, "color"))
        colorStickers.add(StickerInfo("color4", R.drawable.stickers_color4, "color"))
        colorStickers.add(StickerInfo("color5", R.drawable.stickers_color5, "color"))
        colorStickers.add(StickerInfo("color6", R.drawable.stickers_color6, "color"))
        colorStickers.add(StickerInfo("color7", R.drawable.stickers_color7, "color"))
        colorStickers.add(StickerInfo("color8", R.drawable.stickers_color8, "color"))
        colorStickers.add(StickerInfo("color9", R.drawable.stickers_color9, "color"))
        colorStickers.add(StickerInfo("color10", R.drawable.stickers_color10, "color"))
        colorStickers.add(StickerInfo("color11", R.drawable.stickers_color11, "color"))
        colorStickers.add(StickerInfo("color12", R.drawable.stickers_color12, "color"))
        colorStickers.add(StickerInfo("color13", R.drawable.stickers_color13, "color"))
        colorStickers.add(StickerInfo("color14", R.drawable.stickers_color14, "color"))
    }

    /**
     * Appends entries tagged "cool"; these are separate from the "cooli" and "cooler" groups,
     * which have their own lists and drawables, and since both of those tags start with "cool",
     * telling the groups apart needs a whole-string comparison rather than a prefix check.
     */
    fun addCoolStickers() {
        coolStickers.add(StickerInfo("cool0", R.drawable.stickers_cool0, "cool"))
        coolStickers.add(StickerInfo("cool1", R.drawable.stickers_cool1, "cool"))
        coolStickers.add(StickerInfo("cool2", R.drawable.stickers_cool2, "cool"))
        coolStickers.add(StickerInfo("cool3", R.drawable.stickers_cool3, "cool"))
        coolStickers.add(StickerInfo("cool4", R.drawable.stickers_cool4, "cool"))
        coolStickers.add(StickerInfo("cool5", R.drawable.stickers_cool5, "cool"))
        coolStickers.add(StickerInfo("cool6", R.drawable.stickers_cool6, "cool"))
        coolStickers.add(StickerInfo("cool7", R.drawable.stickers_cool7, "cool"))
        coolStickers.add(StickerInfo("cool8", R.drawable.stickers_cool8, "cool"))
        coolStickers.add(StickerInfo("cool9", R.drawable.stickers_cool9, "cool"))
        coolStickers.add(StickerInfo("cool10", R.drawable.stickers_cool10, "cool"))
        coolStickers.add(StickerInfo("cool11", R.drawable.stickers_cool11, "cool"))
        coolStickers.add(StickerInfo("cool12", R.drawable.stickers_cool12, "cool"))
        coolStickers.add(StickerInfo("cool13", R.drawable.stickers_cool13, "cool"))
        coolStickers.add(StickerInfo("cool14", R.drawable.stickers_cool14, "cool"))

    }

    /**
     * Appends entries tagged "cooli" into coolIStickers; the string keys and drawable names use
     * lowercase cooli while the property name uses a capital I.
     */
    fun addCoolIStickers() {
        coolIStickers.add(StickerInfo("cooli0", R.drawable.stickers_cooli0, "cooli"))
        coolIStickers.add(StickerInfo("cooli1", R.drawable.stickers_cooli1, "cooli"))
        coolIStickers.add(StickerInfo("cooli2", R.drawable.stickers_cooli2, "cooli"))
        coolIStickers.add(StickerInfo("cooli3", R.drawable.stickers_cooli3, "cooli"))
        coolIStickers.add(StickerInfo("cooli4", R.drawable.stickers_cooli4, "cooli"))
        coolIStickers.add(StickerInfo("cooli5", R.drawable.stickers_cooli5, "cooli"))
        coolIStickers.add(StickerInfo("cooli6", R.drawable.stickers_cooli6, "cooli"))
        coolIStickers.add(StickerInfo("cooli7", R.drawable.stickers_cooli7, "cooli"))
        coolIStickers.add(StickerInfo("cooli8", R.drawable.stickers_cooli8, "cooli"))
        coolIStickers.add(StickerInfo("cooli9", R.drawable.stickers_cooli9, "cooli"))
        coolIStickers.add(StickerInfo("cooli10", R.drawable.stickers_cooli10, "cooli"))
        coolIStickers.add(StickerInfo("cooli11", R.drawable.stickers_cooli11, "cooli"))
        coolIStickers.add(StickerInfo("cooli12", R.drawable.stickers_cooli12, "cooli"))
        coolIStickers.add(StickerInfo("cooli13", R.drawable.stickers_cooli13, "cooli"))
        coolIStickers.add(StickerInfo("cooli14", R.drawable.stickers_cooli14, "cooli"))

    }

    /**
     * Appends entries tagged "cooler"; they occupy indexes 90 to 104 of the combined list.
     */
    fun addCoolerStickers() {
        coolerStickers.add(StickerInfo("cooler0", R.drawable.stickers_cooler0, "cooler"))
        coolerStickers.add(StickerInfo("cooler1", R.drawable.stickers_cooler1, "cooler"))
        coolerStickers.add(StickerInfo("cooler2", R.drawable.stickers_cooler2, "cooler"))
        coolerStickers.add(StickerInfo("cooler3", R.drawable.stickers_cooler3, "cooler"))
        coolerStickers.add(StickerInfo("cooler4", R.drawable.stickers_cooler4, "cooler"))
        coolerStickers.add(StickerInfo("cooler5", R.drawable.stickers_cooler5, "cooler"))
        coolerStickers.add(StickerInfo("cooler6", R.drawable.stickers_cooler6, "cooler"))
        coolerStickers.add(StickerInfo("cooler7", R.drawable.stickers_cooler7, "cooler"))
        coolerStickers.add(StickerInfo("cooler8", R.drawable.stickers_cooler8, "cooler"))
        coolerStickers.add(StickerInfo("cooler9", R.drawable.stickers_cooler9, "cooler"))
        coolerStickers.add(StickerInfo("cooler10", R.drawable.stickers_cooler10, "cooler"))
        coolerStickers.add(StickerInfo("cooler11", R.drawable.stickers_cooler11, "cooler"))
        coolerStickers.add(StickerInfo("cooler12", R.drawable.stickers_cooler12, "cooler"))
        coolerStickers.add(StickerInfo("cooler13", R.drawable.stickers_cooler13, "cooler"))
        coolerStickers.add(StickerInfo("cooler14", R.drawable.stickers_cooler14, "cooler"))
    }

    /**
     * Appends entries tagged "eight"; this group comes first in the combined list, at indexes 0 to
     * 14.
     */
    fun addEightStickers() {
        eightStickers.add(StickerInfo("eight0", R.drawable.stickers_eight0, "eight"))
        eightStickers.add(StickerInfo("eight1", R.drawable.stickers_eight1, "eight"))
        eightStickers.add(StickerInfo("eight2", R.drawable.stickers_eight2, "eight"))
        eightStickers.add(StickerInfo("eight3", R.drawable.stickers_eight3, "eight"))
        eightStickers.add(StickerInfo("eight4", R.drawable.stickers_eight4, "eight"))
        eightStickers.add(StickerInfo("eight5", R.drawable.stickers_eight5, "eight"))
        eightStickers.add(StickerInfo("eight6", R.drawable.stickers_eight6, "eight"))
        eightStickers.add(StickerInfo("eight7", R.drawable.stickers_eight7, "eight"))
        eightStickers.add(StickerInfo("eight8", R.drawable.stickers_eight8, "eight"))
        eightStickers.add(StickerInfo("eight9", R.drawable.stickers_eight9, "eight"))
        eightStickers.add(StickerInfo("eight10", R.drawable.stickers_eight10, "eight"))
        eightStickers.add(StickerInfo("eight11", R.drawable.stickers_eight11, "eight"))
        eightStickers.add(StickerInfo("eight12", R.drawable.stickers_eight12, "eight"))
        eightStickers.add(StickerInfo("eight13", R.drawable.stickers_eight13, "eight"))
        eightStickers.add(StickerInfo("eight14", R.drawable.stickers_eight14, "eight"))

    }

    /**
     * Appends entries tagged "love", which are placed at indexes 15 to 29 of the combined list.
     */
    fun addLoveStickers() {
        loveStickers.add(StickerInfo("love0", R.drawable.stickers_love0, "love"))
        loveStickers.add(StickerInfo("love1", R.drawable.stickers_love1, "love"))
        loveStickers.add(StickerInfo("love2", R.drawable.stickers_love2, "love"))
        loveStickers.add(StickerInfo("love3", R.drawable.stickers_love3, "love"))
        loveStickers.add(StickerInfo("love4", R.drawable.stickers_love4, "love"))
        loveStickers.add(StickerInfo("love5", R.drawable.stickers_love5, "love"))
        loveStickers.add(StickerInfo("love6", R.drawable.stickers_love6, "love"))
        loveStickers.add(StickerInfo("love7", R.drawable.stickers_love7, "love"))
        loveStickers.add(StickerInfo("love8", R.drawable.stickers_love8, "love"))
        loveStickers.add(StickerInfo("love9", R.drawable.stickers_love9, "love"))
        loveStickers.add(StickerInfo("love10", R.drawable.stickers_love10, "love"))
        loveStickers.add(StickerInfo("love11", R.drawable.stickers_love11, "love"))
        loveStickers.add(StickerInfo("love12", R.drawable.stickers_love12, "love"))
        loveStickers.add(StickerInfo("love13", R.drawable.stickers_love13, "love"))
        loveStickers.add(StickerInfo("love14", R.drawable.stickers_love14, "love"))

    }

    /**
     * Loads the given drawable resource and renders it to a bitmap for the target size.
     */
    fun loadBitmap(drawableId: Int, targetSize: Size): Bitmap {
        // Passing the application theme lets any theme attributes in the drawable resolve.
        // Resources.getDrawable throws Resources.NotFoundException for an id that names no
        // drawable, and nothing in this class caches the drawable or the resulting bitmap.
        val drawable = application.resources.getDrawable(drawableId, application.theme)
        // Sizing and drawing are left to BitmapUtil's shared drawableRenderer; this method adds no
        // scaling of its own, so the result depends only on that renderer and on targetSize.
        return BitmapUtil.drawableRenderer.render(drawable, targetSize)
    }

}
