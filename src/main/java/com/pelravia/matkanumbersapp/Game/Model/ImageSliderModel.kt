/*
 * A banner's image address and the link its slide opens.
 */
package com.pelravia.matkanumbersapp.Game.Model

class ImageSliderModel(val banner: String, val redirect_link: String)
