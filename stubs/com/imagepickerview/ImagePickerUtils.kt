// Stand-in for the image picker dialog library (com.imagepickerview), which no registry serves:
// a dialog with a title and a camera and a gallery choice, written from MainActivity's calls.
package com.imagepickerview

import android.content.Context
import androidx.appcompat.app.AlertDialog

class ImagePickerUtils private constructor(private val context: Context, private val title: String) {

    interface ActionCallBack {
        fun onCameraClick()
        fun onGallaryClick()
    }

    class Builder(private val context: Context) {
        private var title = ""

        fun titleText(title: String) = apply { this.title = title }

        // ActionCallBack has no remove callback, so no remove choice is offered.
        fun showRemove(status: Boolean) = this

        fun build() = ImagePickerUtils(context, title)
    }

    fun showDialog(callBack: ActionCallBack) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(arrayOf("Camera", "Gallery")) { _, which ->
                if (which == 0) callBack.onCameraClick() else callBack.onGallaryClick()
            }
            .show()
    }
}
