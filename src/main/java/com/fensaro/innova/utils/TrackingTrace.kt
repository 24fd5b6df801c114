package com.fensaro.innova.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.fensaro.innova.R

import kotlin.math.abs

/**
 * Track points use a fixed 3600 x 1800 space that onDraw scales to the view size.
 */
const val maxHeight = 1800
const val maxWidth = 3600

class TrackingTrace(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
    private var tempData: ArrayList<PositionTrack> = arrayListOf()
    private var valueTrack: ArrayList<PositionTrack> = arrayListOf()

    private val dataPointFillPaintSelected =
        Paint().apply {
            this.color = ResourcesCompat.getColor(resources, R.color.blue, null)
            this.isAntiAlias = true
        }
    private val dataPointLinePaint =
        Paint().apply {
            this.color = ResourcesCompat.getColor(resources, R.color.lightBlue, null)
            this.strokeWidth = 1.5f
            this.isAntiAlias = true
            this.strokeCap = Paint.Cap.ROUND
            this.strokeJoin = Paint.Join.ROUND
            this.style = Paint.Style.STROKE
        }
    private var incValueX = 0f
    private var incValueY = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // E.g. in a 1080 px wide view incValueX is 0.3, so x = 1800 is drawn at 540 px.
        incValueX = (width / maxWidth.toFloat())
        incValueY = (height / maxHeight.toFloat())
        var i = 0
        valueTrack.forEach {
            val x = it.x * incValueX
            val y = it.y * incValueY
            // A lone point is drawn as a dot only. Otherwise every point gets a dot, and from the
            // second point on, a line from the previous one.
            if(valueTrack.size < 2){
                canvas.drawCircle(x, y, 5f, dataPointFillPaintSelected)
            }else{
                // At i = 0 the point stands in as its own predecessor only to keep the index
                // valid; no line is drawn for it.
                val prevX = valueTrack[if (i > 0) i - 1 else i].x*incValueX
                val prevY = valueTrack[if (i > 0) i - 1 else i].y*incValueY
                canvas.drawCircle(x, y, 5f, dataPointFillPaintSelected)
                if ( i > 0) {
                    canvas.drawLine(prevX, prevY, x, y, dataPointLinePaint)
                }
            }
            i++
        }
    }

    /**
     * Each call removes at most one entry from tempData. Both branches may read tempData[2], so
     * tempData needs at least three entries.
     */
    private fun checkValues(){
        if(valueTrack.isEmpty()){
            if(isTooFar(30, tempData[0], tempData[1])){//controllo se partendo dal primo valore questo è troppo
                //distante dal secondo dei valori temporanei (lo rimuovo) 30% difetto
                tempData.removeAt(1)
            }else if(isTooFar(30, tempData[1], tempData[2])){//poi controllo il secondo valore di temp data
                //quello che ho mantenuto ha ppoi valore troppo lontano dal terzo
                tempData.removeAt(2)
            }
        }else{
            //controllo qual'è l'ultimo elemento e in base a quello controllo il primo della lista temporanea
            if(isTooFar(30, valueTrack[valueTrack.size - 1] ,tempData[0])){
                //se è troppo distante lo rimuovo
                tempData.removeAt(0)
            }else if(isTooFar(30, tempData[0],tempData[1])){
                //se così non è, proseguo ad analizzare anche gli altri temporanei, magari solo uno è alterato
                tempData.removeAt(1)
            }else if(isTooFar(30, tempData[1] ,tempData[2])){
                tempData.removeAt(2)
            }
        }
    }

    private fun isTooFar(perc: Int, p1: PositionTrack, p2: PositionTrack): Boolean{
        // The threshold uses integer division before scaling: for width 1080 at 30 percent it is
        // (1080/100)*30 = 300.
        return (getDifference(p1, p2).x > (width/100)*perc || getDifference(p1, p2).y > (height/100)*perc)
    }

    private fun getDifference(p1: PositionTrack, p2: PositionTrack): PositionTrack{
        val xDiff = abs(p1.x - p2.x)
        val yDiff = abs(p1.y - p2.y)
        val angleDiff = abs(p1.angle - p2.angle)
        // The unsigned subtraction wraps, and toInt makes it signed again: 5 - 8 becomes
        // 0xFFFFFFFD, then -3, and abs gives 3.
        val distanceDiff = abs((p1.distance.toUInt() - p2.distance).toInt())
        return PositionTrack(xDiff, yDiff, angleDiff, distanceDiff.toUShort())
    }

    private fun calculateAverage(){
    }

    fun addData(x: Float, y: Float){
    }
}
