/*
 * Builds two lookup tables at construction. The first, fonts, maps a key to a FilterOption holding
 * a font file name, a normal and a selected drawable, and a display name. The second, colors, maps
 * an uppercase key to a Preset holding a display name, two drawables, a packed ARGB int and three
 * separate channel numbers. The init block fills both maps before any caller can read them.
 */
package com.welralia.momento.storage

import android.app.Application
import android.graphics.Color

import com.welralia.momento.R
import com.welralia.momento.model.FilterOption
import com.welralia.momento.model.Preset

class StyleCatalog(private val application: Application) {
    /**
     * mutableMapOf keeps insertion order, so iterating fonts yields them in the order addFonts
     * writes them; assigning to an existing key replaces its entry.
     */
    val fonts = mutableMapOf<String, FilterOption>()
    /**
     * Also ordered by insertion, from WHITE to GREEN; callers look up a Preset by these uppercase
     * keys.
     */
    val colors = mutableMapOf<String, Preset>()

    init {
        addFonts()
        addColors()
    }

    /**
     * Keys are not always the file name without its extension: the key "HEADOH__" maps to
     * headoh.ttf, so lookups must use each key exactly as written here.
     */
    fun addFonts() {
        this.fonts["BebasNeue"] = FilterOption("BebasNeue.ttf",
                R.drawable.bebas_neue,
                R.drawable.bebas_neue_selected, "BebasNeue")
        this.fonts["CaviarDreams"] = FilterOption("CaviarDreams.ttf",
                R.drawable.caviar_dreams,
                R.drawable.caviar_dreams_selected,
                "Caviar Dreams")
        this.fonts["Roboto-Light"] = FilterOption("Roboto-Light.ttf"
                , R.drawable.roboto, R.drawable.roboto_selected, "Roboto-Light")
        this.fonts["coolvetica_rg"] = FilterOption("coolvetica_rg.ttf",
                R.drawable.coolvetica,
                R.drawable.coolvetica_selected, "CoolveticaRg-Regular")
        this.fonts["theboldfont"] = FilterOption("theboldfont.ttf",
                R.drawable.the_bold_font, R.drawable.the_bold_font_selected, "The Bold Font")
        this.fonts["PoetsenOne-Regular"] = FilterOption("PoetsenOne-Regular.ttf",
                R.drawable.poetsen_one, R.drawable.poetsen_one_selected, "Poetsen One")
        this.fonts["HEADOH__"] = FilterOption("headoh.ttf",
                R.drawable.headline_one, R.drawable.headline_one_selected, "HeadlineOneHPLHS")
        this.fonts["Odin_Rounded_Bold"] = FilterOption("Odin_Rounded_Bold.ttf",
                R.drawable.odin_rounded, R.drawable.odin_rounded_selected, "Odin-Bold")
        this.fonts["LinLibertine_aSI"] = FilterOption("LinLibertine_aSI.ttf",
                R.drawable.linux_libertine_sl, R.drawable.linux_libertine_sl_selected, "LinLibertineCapitalsI")
        this.fonts["AveriaSerif-Regular"] = FilterOption("AveriaSerif-Regular.ttf",
                R.drawable.averia_serif, R.drawable.averia_serif_selected, "AveriaSerif-Regular")
    }

    /**
     * Listing available colors
     */
    fun addColors() {
        // toInt() is needed because these hex literals exceed Int.MAX_VALUE and are typed Long.
        // The three trailing numbers are given separately and are not
        // derived from the packed value.
        this.colors["WHITE"] = Preset(
                "White", R.drawable.white, R.drawable.white_selected, Color.WHITE, 255, 255, 255)
        // Color.BLACK is the packed ARGB value with full alpha and all colour channels at zero,
        // matching the 0, 0, 0 given after it.
        this.colors["BLACK"] = Preset(
                "Black", R.drawable.black, R.drawable.black_selected,Color.BLACK, 0, 0, 0)
        this.colors["BLUE"] = Preset(
                "Blue", R.drawable.blue, R.drawable.blue_selected, 0XFF0DB7EE.toInt(), 0, 175, 236)
        this.colors["PURPLE"] = Preset(
                "Purple", R.drawable.purple, R.drawable.purple_selected, 0XFF6D61BF.toInt(), 87, 118, 182)
        this.colors["PINK"] = Preset(
                "Pink", R.drawable.pink, R.drawable.pink_selected, 0xFFFFAAB9.toInt(), 238, 113, 169)
        this.colors["RED"] = Preset(
                "Red", R.drawable.red, R.drawable.red_selected, Color.RED, 239, 72, 54)
        this.colors["GREEN"] = Preset(
                "Green", R.drawable.green, R.drawable.green_selected, 0XFF0DB20D.toInt(), 63, 179, 79)

    }
}
