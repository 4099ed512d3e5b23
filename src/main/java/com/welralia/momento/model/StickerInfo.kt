/*
 * Names one sticker drawable and the pack it belongs to.
 */
package com.welralia.momento.model

class StickerInfo(
        val name: String,
        val drawableId: Int,
        val pack: String
)
