/*
 * Application subclass that registers RxPaparazzo with its file-provider path when the app starts.
 */
package com.ralrelio.tconfirm

import androidx.multidex.MultiDexApplication
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo

class MyBaseApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        RxPaparazzo.register(this).withFileProviderPath(".testconfirm")
    }

}
