/*
 * Builds a selectable thumbnail: a LinearLayout that holds a rounded CardView wrapping a square
 * ImageView of the given drawable. All building happens during construction, and creating the
 * element also makes its drawable the global selected snap and broadcasts "selectedSnap". A later
 * click repeats that selection, so the last element created or clicked wins.
 */
package com.fensaro.innova.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.fensaro.innova.R

class SnapElement constructor(
    context: Context, private val snap: Drawable, val indexSnap: UInt,
    private val dimension: Int
) : LinearLayout(context) {
    private lateinit var image: ImageView
    private lateinit var card: CardView
    /**
     * The cast means the constructor throws a ClassCastException unless it gets an Activity
     * context.
     */
    private val myContext: Context = context as Activity

    init {
        drawProcedure()
    }

    private fun drawProcedure() {
        // The order matters: setCard adds the image, so the image must exist first. setParameters
        // then adds the finished card.
        setImage()
        setCard()
        setParameters()
        setListener()
    }

    private fun setImage() {
        image = ImageView(context)
        // The image is a square of dimension pixels on each side.
        val params = LayoutParams(dimension, dimension)
        image.layoutParams = params
        image.setImageDrawable(snap)
    }

    private fun setCard() {
        card = CardView(context)
        // The radius and elevation are raw pixel values, not dp.
        card.radius = 10f
        card.cardElevation = 0f
        val paramsCard = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        card.layoutParams = paramsCard
        card.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        card.addView(image)
    }

    private fun setParameters() {
        orientation = VERTICAL
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        // getDimension returns pixels as a Float, which toInt truncates.
        params.marginStart = resources.getDimension(R.dimen.size16).toInt()
        params.topMargin = resources.getDimension(R.dimen.size16).toInt()
        layoutParams = params
        addView(card)
    }

    private fun setListener() {
        // With several elements, the last one constructed ends up selected until the user clicks
        // one.
        Global.selectedSnap = snap
        Dispatcher.sendEvent("selectedSnap")
        setOnClickListener {
            //negli altri casi cambio lo snap
            Global.selectedSnap = snap
            Dispatcher.sendEvent("selectedSnap")
        }
    }
}
