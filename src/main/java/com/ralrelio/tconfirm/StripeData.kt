/*
 * Serializable holder for an image name and its URI string.
 */
package com.ralrelio.tconfirm

import java.io.Serializable

data class StripeData(
    var imageName: String,
    var imageUri: String
) : Serializable
