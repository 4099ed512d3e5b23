package com.welralia.momento.storage

/**
 * The component's single shared instance; it holds no state.
 */
class Singleton
