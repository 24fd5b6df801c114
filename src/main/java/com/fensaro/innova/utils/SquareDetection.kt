/*
 * Draws a radar-style fan whose centre sits on the middle of the top edge, split into seven
 * 20-degree sectors covering ±70 degrees, and places a live target marker and an optional trail of
 * averaged positions on it. Readings come from the shared Global.protocol record. setData turns
 * the current angle (hundredths of a degree) and distance (hundredths of a metre, with 1500
 * reaching the rim) into view coordinates and asks for a redraw. onDraw then recolours each sector
 * from the same record and from the configured min/max ranges. Trail samples collect in groups of
 * three, at most one jump is dropped, and the mean becomes a dot. In setting mode a tap opens the
 * settings dialog for a sector.
 */
package com.fensaro.innova.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.res.use
import com.fensaro.innova.R
import com.fensaro.innova.dialogs.DialogSettore
import com.fensaro.innova.protocol.structures.INNOVA_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_OWA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_ST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_RS_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_ST_ID
import com.fensaro.innova.protocol.structures.INNOVA_OUTDOOR_WA_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_HID_ID
import com.fensaro.innova.protocol.structures.INNOVA_RS_ID
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Custom View. Lint's DrawAllocation warning is suppressed because onDraw and its helpers create
 * new Paint, RectF and gradient objects on every frame. Every draw, setData and touch reads
 * Global.protocol through !!, so it must be set before any of these run.
 */
@SuppressLint("DrawAllocation")
class SquareDetection(private var myContext: Context, attrs: AttributeSet) :
    View(myContext, attrs) {
    /**
     * Pixels per distance unit, recomputed at each draw as half the width over 1500. For example,
     * width 1080 gives 0.36. setData uses the value from the last draw, so before the first draw
     * it is 0 and the marker lands at the top centre before clamping.
     */
    private var incValue = 0.0f
    private var incValueX = 0.0f
    /**
     * Marker centre in view pixels, written and clamped by setData and returned by the overridden
     * getX and getY.
     */
    private var xValue = 0.0f
    /**
     * Averaged trail drawn as blue dots. enableTrack replaces it, while disableTrack keeps it, so
     * the dots stay on screen.
     */
    var valueTrack = ArrayList<PositionTrack>()
        private set
    /**
     * Gates addDataTrack in setData.
     */
    var trackingEnabled = false
        private set
    private var yValue = 0.0f
    /**
     * Bounding box of the whole fan: a circle of radius width/2 centred on the midpoint of the top
     * edge, rebuilt by setUpDrawingArea at each draw.
     */
    private var rectF = RectF()
    private val dataPointFillPaintSelected: Paint
    /**
     * Text size in pixels for the distance label, also used as the label's offset from the marker.
     * The init block reads it, so this initialiser must stay above that block.
     */
    val DISTANCE_TEXT =
        myContext.resources.getDimension(R.dimen.text14)
    private val paintText: Paint

    /**
     * Display state for each drawn sector, indexed like nSector. Index 0 is the leftmost wedge
     * (canvas 140–160 degrees) and index 6 the rightmost (20–40). setForeGround resets all entries
     * on every draw.
     */
    private var sectorAlarm = arrayOf(
        Rilevamento.FERMO,
        Rilevamento.FERMO,
        Rilevamento.FERMO,
        Rilevamento.FERMO,
        Rilevamento.FERMO,
        Rilevamento.FERMO,
        Rilevamento.FERMO
    )

    /**
     * The order matters. incValue and the sector states must be current before the sectors are
     * drawn, and rectF must be rebuilt before the background fan. Each layer covers the previous
     * one: grey fan, coloured ranges, divider lines, trail dots, then the live marker on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        incValue = (((width.toFloat() / 2f) / 1500))
        setForeGround()
        setUpDrawingArea()
        drawBackSector(canvas)
        drawSectors(canvas)
        drawLines(canvas)

        // Trail points keep their unclamped positions, so points beyond the view are simply
        // clipped.
        for (pt in valueTrack) canvas.drawCircle(
            pt.x,
            pt.y,
            5f,
            dataPointFillPaintSelected
        )
        drawPoint(canvas)
    }


    /**
     * The marker drawable is grey unless the record is active with a nonzero magnitude. In that
     * case positive speed picks green, negative speed picks red, and zero speed stays grey. The
     * label shows distance over 100 to one decimal: 1234 becomes "12.3 m", drawn one text size to
     * the left and two below the marker centre.
     */
    fun drawPoint(canvas: Canvas) {
        var back = myContext.getDrawable(R.drawable.circle_grey)
        if (Global.protocol!!.testRecord.activation_state && Global.protocol!!.testRecord.tracking_now.magnitude.toInt() != 0) {
            if (Global.protocol!!.testRecord.tracking_now.speed > 0) back =
                myContext.getDrawable(R.drawable.circle_green)
            if (Global.protocol!!.testRecord.tracking_now.speed < 0) back =
                myContext.getDrawable(R.drawable.circle_red)
        }
        // A size24 square centred on the marker. The size is truncated to Int before halving, so
        // an odd size loses a pixel, e.g. 25 becomes 12 on each side.
        back!!.setBounds(
            xValue.toInt() - resources.getDimension(R.dimen.size24)
                .toInt() / 2,
            yValue.toInt() - resources.getDimension(R.dimen.size24)
                .toInt() / 2,
            xValue.toInt() + resources.getDimension(R.dimen.size24)
                .toInt() / 2,
            yValue.toInt() + resources.getDimension(R.dimen.size24)
                .toInt() / 2
        )

        back.draw(canvas)

        // Formatting uses the default locale, so the decimal separator follows the device
        // settings.
        var distance =
            String.format("%.1f", Global.protocol!!.testRecord.tracking_now.distance.toInt().toFloat() / 100)



        canvas.drawText(
            "$distance m", xValue - DISTANCE_TEXT,
            yValue + (DISTANCE_TEXT * 2), paintText
        )
    }

    /**
     * The range arrays are indexed from the right: entry i is drawn as sector 6 - i. Range index 0
     * therefore lands on the right-hand wedge, the same index setForeGround checks for the
     * -70..-50 degree band.
     */
    fun drawSectors(canvas: Canvas) {
        for (i in 0..6) {
            drawSingleSector(
                canvas,
                6 - i,
                Global.protocol!!.innova.min_range_by_angle[i],
                Global.protocol!!.innova.max_range_by_angle[i]
            )
        }
    }

    /**
     * Canvas angles run clockwise from 3 o'clock. Start angles -220 down to -340 with a 20-degree
     * sweep cover 140–160 through 20–40 degrees, the half of rectF below its centre. useCenter
     * true makes each one a pie slice.
     */
    fun drawBackSector(canvas: Canvas) {
        var angle = -220f
        for (i in 0..6) {
            var p = Paint()
            p.isAntiAlias = true
            p.color = ContextCompat.getColor(context, R.color.greyDark)
            canvas.drawArc(rectF, angle, 20f, true, p)
            angle -= 20f
        }
    }

    /**
     * Radial dividers from the top centre to the rim, using a mirrored cosine and a negated sine
     * of i*20 - 160. For i = 0 (-160 degrees) the end is x = centre + 0.94r, y = 0.34r, the
     * 20-degree edge. For i = 6 it is the 140-degree edge.
     */
    fun drawLines(canvas: Canvas) {
        for (i in 0..6) {
            var p = Paint()
            p.isAntiAlias = true
            p.color = Color.BLACK
            p.strokeWidth = 1.5f
            var circularXend =
                (width.toFloat() / 2) + ((width.toFloat() / 2) * -cos(
                    Math.toRadians((i * 20).toDouble() - 70 - 90)
                )).toFloat()
            var circularYend =
                0 - ((width.toFloat() / 2) * sin(
                    Math.toRadians(((i * 20).toDouble() - 70 - 90))
                )).toFloat()
            canvas.drawLine(width.toFloat() / 2, 0f, circularXend, circularYend, p)
        }
    }

    /**
     * Buffer of raw trail samples; calculateAverage empties it after each group of three.
     */
    private var tempData = ArrayList<PositionTrack>()

    //util only for draw
    fun drawSingleSector(canvas: Canvas, nSector: Int, min: Float, max: Float) {

        // Radii scale by width/2/15 per metre, so a range of 15 reaches the rim; width 1080 and
        // max 10 give 360 px. Both boxes share rectF's centre on the top midpoint.
        var rect = RectF(
            (width.toFloat() / 2) - (((width.toFloat() / 2 / 15) * max)),
            0 - (width.toFloat() / 2 / 15) * max,
            width.toFloat() / 2 + (((width.toFloat() / 2 / 15) * max)),
            (width.toFloat() / 2 / 15) * max
        )


        var minZone = RectF(
            (width.toFloat() / 2) - (((width.toFloat() / 2 / 15) * min)),
            0 - (width.toFloat() / 2 / 15) * min,
            width.toFloat() / 2 + (((width.toFloat() / 2 / 15) * min)),
            (width.toFloat() / 2 / 15) * min
        )


        // nSector 0 starts at -220 (canvas 140–160, left) and nSector 6 at -340 (20–40, right).
        var angle = -220f
        angle -= 20f * nSector

        var p = Paint()
        p.isAntiAlias = true

        var paint = Paint()
        paint.setAntiAlias(true)
        // Vertical gradient over the measured height, from lightGrey at the top to grey at 80%,
        // clamped below that.
        val positions = floatArrayOf(0f, 0.8f)
        val colors = intArrayOf(
            ContextCompat.getColor(context, R.color.lightGrey),
            ContextCompat.getColor(context, R.color.grey)
        )

        var greyBackgroundPaint = Paint()
        greyBackgroundPaint.setAntiAlias(true)


        // FERMO keeps the grey gradient. ALLONTAMENTO fills the wedge light green and
        // AVVICINAMENTO light red; setForeGround sets these for positive and negative speed.
        when (sectorAlarm[nSector]) {
            Rilevamento.FERMO -> {
                paint.setShader(
                    LinearGradient(
                        0f,
                        0f,
                        0f,
                        measuredHeight.toFloat(),
                        colors,
                        positions,
                        Shader.TileMode.CLAMP
                    )
                )
            }
            Rilevamento.ALLONTAMENTO -> {
                paint.setColor(ContextCompat.getColor(context, R.color.lightGreenAlarm))
            }
            Rilevamento.AVVICINAMENTO -> {
                paint.setColor(ContextCompat.getColor(context, R.color.lightRedAlarm))
            }
       }

        // The inner layer uses greyDark, the same colour as drawBackSector's fan. That way only
        // the band between min and max shows the sector's colour.
        p.color = ContextCompat.getColor(context, R.color.greyLogo)
        greyBackgroundPaint.color = ContextCompat.getColor(context, R.color.greyDark)


        //background of the whole sector
        canvas.drawArc(rect, angle, 20f, true, p)
        //circle
        canvas.drawArc(rect, angle, 20f, true, paint)
        //background up to the minimum range, layered over the circle
        canvas.drawArc(minZone, angle, 20f, true, greyBackgroundPaint)

    }


    /**
     * With the radius at half the width, the fan spans the full width and reaches width/2 below
     * the top edge.
     */
    fun setUpDrawingArea() {
        var radius = (width.toFloat() / 2)
        rectF = RectF(
            (width.toFloat() / 2) - (radius),
            0 - radius,
            width.toFloat() / 2 + (radius),
            radius
        )
    }




    /**
     * metod for set true the custom Track
     */
    fun enableTrack() {
        // New lists rather than clear(), so a list obtained earlier from valueTrack keeps its
        // contents.
        tempData = ArrayList()
        valueTrack = ArrayList()
        trackingEnabled = true
    }

    /**
     * Only stops new samples. The trail and any partial buffer stay until the next enableTrack.
     */
    fun disableTrack() {
        trackingEnabled = false
    }

    /**
     * Integer division truncates the angle to whole degrees, e.g. -6050 becomes -60. Zero degrees
     * points straight down and positive angles go left. For example, angle -60 with distance 1000
     * at incValue 0.36 gives x = centre + 312 and y = 180, inside the rightmost sector.
     */
    fun setData() {
        val angle: Int = Global.protocol!!.testRecord.tracking_now.angle / 100
        val distance: UShort = Global.protocol!!.testRecord.tracking_now.distance

        xValue =
            (width.toFloat() / 2) + ((distance.toInt().toFloat() * incValue) * -cos(
                Math.toRadians(angle.toDouble() - 90)
            )).toFloat()
        yValue =
            0 - ((distance.toInt().toFloat() * incValue) * sin(
                Math.toRadians(angle.toDouble() - 90)
            )).toFloat()

        // The trail receives the position before the bounds below are applied.
        if (trackingEnabled) addDataTrack(xValue, yValue, angle, distance)
        // x is changed only when it falls outside 0..width (then set 30 px inside), while y is
        // always held between 30 and height - 30.
        if (xValue < 0) xValue = 30f
        if (xValue > width) xValue =
            width - 30f
        if (yValue < 30) yValue = 30f
        if (yValue > height - 30)
            yValue =
                (height - 30).toFloat()
        // Sector colours are not updated here; they are recomputed by setForeGround in the redraw
        // this schedules.
        invalidate()
    }

    /**
     * Returns the marker position instead of the view's own position, so any caller of getX or
     * getY gets marker coordinates.
     */
    override fun getY(): Float {
        return yValue
    }

    override fun getX(): Float {
        return xValue
    }

    /**
     * Rebuilt from scratch on every draw, so at most one sector is lit, and only while
     * activation_state is true with a nonzero magnitude. The angle is matched to one 20-degree
     * band k from -70 to +70. If distance/100 lies strictly between min and max range k,
     * sectorAlarm[6 - k] is set. Negative speed gives AVVICINAMENTO, positive gives ALLONTAMENTO,
     * and zero leaves FERMO. Angles beyond ±7000 light nothing.
     */
    fun setForeGround() {
        sectorAlarm = arrayOf(
            Rilevamento.FERMO,
            Rilevamento.FERMO,
            Rilevamento.FERMO,
            Rilevamento.FERMO,
            Rilevamento.FERMO,
            Rilevamento.FERMO,
            Rilevamento.FERMO
        )
        if (Global.protocol!!.testRecord.activation_state.equals(true) && Global.protocol!!.testRecord.tracking_now.magnitude.toInt() != 0)
        {
            // Neighbouring bands share their limits. An angle of exactly -5000 passes this first
            // test, so each shared edge belongs to the earlier branch.
            if (Global.protocol!!.testRecord.tracking_now.angle >= -7000f
                && Global.protocol!!.testRecord.tracking_now.angle <= -5000f
            ) {
                // For example, distance 850 is 8.5 and lies inside min 2 and max 10. A distance
                // equal to either limit is excluded.
                if (Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f > Global.protocol!!.innova.min_range_by_angle[0]
                    && Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f < Global.protocol!!.innova.max_range_by_angle[0]
                ) {
                    if (Global.protocol!!.testRecord.tracking_now.speed < 0) {
                        sectorAlarm[6] = Rilevamento.AVVICINAMENTO
                    } else if (Global.protocol!!.testRecord.tracking_now.speed > 0) {
                        sectorAlarm[6] = Rilevamento.ALLONTAMENTO
                    }
                }
            } else if (Global.protocol!!.testRecord.tracking_now.angle >= -5000f
                && Global.protocol!!.testRecord.tracking_now.angle <= -3000f
            ) {
                if (Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f > Global.protocol!!.innova.min_range_by_angle[1]
                    && Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f < Global.protocol!!.innova.max_range_by_angle[1]
                ) {
                    if (Global.protocol!!.testRecord.tracking_now.speed < 0) {
                        sectorAlarm[5] = Rilevamento.AVVICINAMENTO
                    } else if (Global.protocol!!.testRecord.tracking_now.speed > 0) {
                        sectorAlarm[5] = Rilevamento.ALLONTAMENTO
                    }

                }
            } else if (Global.protocol!!.testRecord.tracking_now.angle >= -3000f
                && Global.protocol!!.testRecord.tracking_now.angle <= -1000f
            ) {
                if (Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f > Global.protocol!!.innova.min_range_by_angle[2]
                    && Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f < Global.protocol!!.innova.max_range_by_angle[2]
                ) {
                    if (Global.protocol!!.testRecord.tracking_now.speed < 0) {
                        sectorAlarm[4] = Rilevamento.AVVICINAMENTO
                    } else if (Global.protocol!!.testRecord.tracking_now.speed > 0) {
                        sectorAlarm[4] = Rilevamento.ALLONTAMENTO
                    }
                }
            } else if (Global.protocol!!.testRecord.tracking_now.angle >= -1000f
                && Global.protocol!!.testRecord.tracking_now.angle <= 1000f
            ) {
                if (Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f > Global.protocol!!.innova.min_range_by_angle[3]
                    && Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f < Global.protocol!!.innova.max_range_by_angle[3]
                ) {
                    if (Global.protocol!!.testRecord.tracking_now.speed < 0) {
                        sectorAlarm[3] = Rilevamento.AVVICINAMENTO
                    } else if (Global.protocol!!.testRecord.tracking_now.speed > 0) {
                        sectorAlarm[3] = Rilevamento.ALLONTAMENTO
                    }
                }
            } else if (Global.protocol!!.testRecord.tracking_now.angle >= 1000f
                && Global.protocol!!.testRecord.tracking_now.angle <= 3000f
            ) {
                if (Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f > Global.protocol!!.innova.min_range_by_angle[4]
                    && Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f < Global.protocol!!.innova.max_range_by_angle[4]
                ) {
                    if (Global.protocol!!.testRecord.tracking_now.speed < 0) {
                        sectorAlarm[2] = Rilevamento.AVVICINAMENTO
                    } else if (Global.protocol!!.testRecord.tracking_now.speed > 0) {
                        sectorAlarm[2] = Rilevamento.ALLONTAMENTO
                    }
                }
            } else if (Global.protocol!!.testRecord.tracking_now.angle >= 3000f
                && Global.protocol!!.testRecord.tracking_now.angle <= 5000f
            ) {
                if (Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f > Global.protocol!!.innova.min_range_by_angle[5]
                    && Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f < Global.protocol!!.innova.max_range_by_angle[5]
                ) {
                    if (Global.protocol!!.testRecord.tracking_now.speed < 0) {
                        sectorAlarm[1] = Rilevamento.AVVICINAMENTO
                    } else if (Global.protocol!!.testRecord.tracking_now.speed > 0) {
                        sectorAlarm[1] = Rilevamento.ALLONTAMENTO
                    }
                }
            } else if (Global.protocol!!.testRecord.tracking_now.angle >= 5000f
                && Global.protocol!!.testRecord.tracking_now.angle <= 7000f
            ) {
                if (Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f > Global.protocol!!.innova.min_range_by_angle[6]
                    && Global.protocol!!.testRecord.tracking_now.distance.toInt() / 100f < Global.protocol!!.innova.max_range_by_angle[6]
                ) {
                    if (Global.protocol!!.testRecord.tracking_now.speed < 0) {
                        sectorAlarm[0] = Rilevamento.AVVICINAMENTO
                    } else if (Global.protocol!!.testRecord.tracking_now.speed > 0) {
                        sectorAlarm[0] = Rilevamento.ALLONTAMENTO
                    }
                }
            }
        }

    }

    /**
     * Runs after the property initialisers above it, so DISTANCE_TEXT is already set. It assigns
     * the two val paints that onDraw relies on.
     */
    init {
        // Touch handling exists only if setting mode is on when the view is built.
        setListener()
        var paint = Paint()
        paint.color = ResourcesCompat.getColor(
            resources,
            R.color.blue, null
        )
        dataPointFillPaintSelected = paint
        val paintTextTemp = Paint()
        paintTextTemp.textSize = DISTANCE_TEXT
        paintTextTemp.typeface = Typeface.defaultFromStyle(Typeface.BOLD)


        var tv = TypedValue()
        var theme = context.theme
        theme.resolveAttribute(android.R.attr.textColorPrimary, tv, true)

        // Reads the primary text colour resolved from the theme, falling back to white when the
        // lookup holds no colour.
        paintTextTemp.color = context.obtainStyledAttributes(
            tv.data,
            intArrayOf(android.R.attr.textColorPrimary)
        )
            .use { it.getColor(0, Color.WHITE) }

        paintText = paintTextTemp

    }


    /**
     * Only ACTION_UP acts, and every event is consumed by returning true. The first group of types
     * picks a sector from where the tap lands. The three types in the second group open sector 0
     * wherever the tap lands.
     */
    private fun setListener() {
        if (Global.settingMode.boolean)
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    if (Global.protocol!!.type == INNOVA_OUTDOOR_RS_WA_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_OUTDOOR_RS_OWA_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_RS_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_HID_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_RS_HID_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_OUTDOOR_WA_ID.toByte()
                    ) {
                        val originY = 0

                        // offset of the touch from the top centre of the widget
                        val x = event.x - width / 2f
                        // Origin 0 matches the fan's centre on the top edge.
                        val y = event.y - originY

                        // calculate the angle between the top centre of the widget and our touch
                        var angle = Math.atan2(
                            y.toDouble(),
                            x.toDouble()
                        ) * (180 / Math.PI) - 90

                        println(angle)
                        // atan2 gives 90 straight down, so subtracting 90 makes straight down 0
                        // and the right side negative. A tap at canvas 30 degrees gives -60, which
                        // opens sector 0, the wedge drawn with range index 0. Taps beyond ±70 open
                        // nothing, and shared limits go to the earlier branch.
                        if (angle >= -70 && angle <= -50)
                            DialogSettore(context, 0).show()
                        else if (angle >= -50 && angle <= -30)
                            DialogSettore(context, 1).show()
                        else if (angle >= -30 && angle <= -10)
                            DialogSettore(context, 2).show()
                        else if (angle >= -10 && angle <= 10)
                            DialogSettore(context, 3).show()
                        else if (angle >= 10 && angle <= 30)
                            DialogSettore(context, 4).show()
                        else if (angle >= 30 && angle <= 50)
                            DialogSettore(context, 5).show()
                        else if (angle >= 50 && angle <= 70)
                            DialogSettore(context, 6).show()
                    }
                    if (Global.protocol!!.type == INNOVA_OUTDOOR_RS_OST_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_OUTDOOR_RS_ST_ID.toByte() ||
                        Global.protocol!!.type == INNOVA_OUTDOOR_ST_ID.toByte()
                    ) {
                        DialogSettore(context, 0).show()
                    }
                }
                true
            }
    }


    /**
     * Raw samples collect in tempData; every third sample triggers averaging, which empties the
     * buffer.
     */
    fun addDataTrack(x: Float, y: Float, angle: Int, distance: UShort) {
        var newPosition = PositionTrack(x, y, angle, distance)
        tempData.add(newPosition)
        if (tempData.size == 3) {
            calculateAverage()
        }
    }

    /**
     * checkValues may drop one sample first, so the mean covers two or three samples. Angle and
     * distance are summed as Int and UInt and divided with integer division, which truncates:
     * distances 100, 101 and 103 give 101. A UInt sum of three UShort values cannot overflow.
     */
    private fun calculateAverage() {
        checkValues()
        var mediaX = 0f
        var mediaY = 0f
        var mediaAngle = 0
        var mediaDistance = 0u
        val total = tempData.size

        // Calcola la media delle posizioni
        for (i in tempData.indices) {
            mediaX += tempData[i].x
            mediaY += tempData[i].y
            mediaAngle += tempData[i].angle
            mediaDistance += tempData[i].distance.toUInt()
        }
        tempData = ArrayList()
        valueTrack.add(
            PositionTrack(
                mediaX / total,
                mediaY / total,
                mediaAngle / total,
                (mediaDistance / total.toUInt()).toUShort()
            )
        )
        invalidate()
    }

    /**
     * Removes at most one sample, stopping at the first jump found. With no trail yet, it drops
     * sample 1 if it is far from 0, else sample 2 if it is far from 1. With a trail, it first
     * compares the last averaged dot with sample 0. After a removal, the remaining samples are not
     * compared again.
     */
    private fun checkValues() {
        if (valueTrack.isEmpty()) {
            if (isTooFar(
                    30,
                    tempData[0],
                    tempData[1]
                )
            ) tempData.removeAt(1) else if (isTooFar(30, tempData[1], tempData[2])) tempData.removeAt(
                2
            )
        } else {
            if (isTooFar(
                    30,
                    valueTrack[valueTrack.size - 1], tempData[0]
                )
            ) tempData.removeAt(0) else if (isTooFar(
                    30,
                    tempData[0],
                    tempData[1]
                )
            ) tempData.removeAt(1) else if (isTooFar(30, tempData[1], tempData[2])) tempData.removeAt(
                2
            )
        }
    }

    private fun isTooFar(perc: Int, p1: PositionTrack, p2: PositionTrack): Boolean {
        // The threshold uses integer division: a width of 1080 gives 10*30 = 300 px, not 324. The
        // result is true when the x or the y gap is beyond its threshold.
        return getDifference(p1, p2).x > width / 100 * perc || getDifference(
            p1,
            p2
        ).y > height / 100 * perc
    }

    /**
     * Componentwise absolute gaps packed into a PositionTrack; isTooFar reads only x and y.
     */
    private fun getDifference(p1: PositionTrack, p2: PositionTrack): PositionTrack {
        return PositionTrack(
            abs(p1.x - p2.x),
            abs(p1.y - p2.y),
            abs(p1.angle - p2.angle),
            abs(p1.distance.toInt() - p2.distance.toInt())
                .toUShort()
        )
    }

}
