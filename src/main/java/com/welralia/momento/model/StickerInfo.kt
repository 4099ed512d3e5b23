package com.welralia.momento.model

/**
 * No equals override, so equal fields still give unequal instances.
 */
class StickerInfo(
        val name: String,
        val order: Int,
        val pack: String
)
