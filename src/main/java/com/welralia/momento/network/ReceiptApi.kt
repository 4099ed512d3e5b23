package com.welralia.momento.network

import com.welralia.momento.model.UserRecord
import d.ad
import f.b.o

/**
 * Sends the given user record to /verifyReceipt.
 */
internal interface ReceiptApi {
    @o(a = "/verifyReceipt")
    fun verifyReceipt(@f.b.a_2 userRecord: UserRecord): f.b_2<ad>
}
