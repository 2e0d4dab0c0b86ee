/*
 * Draws one 45-degree sector per value, each labelled with its value, and spins the wheel to land
 * on a chosen value. Each onDraw rebuilds angleValues, which maps every value to its sector's
 * angles and colour. spinCircle reads that map, so a value can be spun to only after a draw has
 * placed it. A spin either animates with a RotateAnimation that holds its end angle, or jumps by
 * setting rotation. Both paths report through the listener from addAnimationListener, which must
 * be set before a spin ends.
 */
package com.zalrebex.pinngle.wheeloffortune.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.zalrebex.pinngle.wheeloffortune.model.Angles
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

class WheelView : View {

    /**
     * Becomes true only once more than one value is set, and nothing in this class sets it back to
     * false.
     */
    var isWheelInited: Boolean = false
        private set
    private val arcPaint = Paint()
    private val range = RectF()
    private lateinit var onAnimationListener: OnAnimationListener
    private var radius = 0f
    private var center = 0f
    private var wheelValues: List<Int> = listOf(0)
    /**
     * Running start angle of the sector being drawn. onDraw resets it to -22.5, so sector 0 spans
     * -22.5 to 22.5 degrees and is centred on 0.
     */
    private var tempAngle = -22.5f
    private var rotateDegree = 0f
    private var rotateStartAngle = 0f
    private var rotate360 = 0f
    private var sectorDegree = 0
    /**
     * Keyed by wheel value, so a value that appears twice keeps only the angles of its later
     * sector.
     */
    private val angleValues = HashMap<Int, Angles>()

    interface OnAnimationListener {
        fun onSpinFinished(winPoints: Int, color: Int)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)

    fun setWheelValues(wheelValues: List<Int>) {
        this.wheelValues = wheelValues
        if (wheelValues.size > 1) {
            isWheelInited = true
        }
    }

    fun addAnimationListener(listener: OnAnimationListener) {
        this.onAnimationListener = listener
    }

    override fun onDraw(canvas: Canvas?) {
        if (wheelValues.isEmpty()) {
            return
        }
        angleValues.clear()
        tempAngle = -22.5f
        for (i in wheelValues.indices) {
            drawTextOnCircle(canvas, i)
        }

        drawWinCircle()
    }

    private fun drawWinCircle() {
    }

    /**
     * winPoints must be a key of angleValues, or the !! on startAngle throws. The target is five
     * full turns (1800) plus the sector's end angle plus a random offset of 1 to 43 degrees. For
     * sector 2 (67.5 to 112.5) with an offset of 10, this gives 1922.5, which is applied as a
     * negative rotation.
     */
    fun spinCircle(winPoints: Int,shouldRotateWheel:Boolean) {
        val angles = angleValues.get(winPoints)
        val startAngle = angles?.endAngle
        rotate360 = 1800f
        rotateStartAngle = startAngle!!
        sectorDegree = Random.nextInt(1, 44)
        rotateDegree = rotate360 + rotateStartAngle + sectorDegree
        if (shouldRotateWheel) {
            if (angleValues.containsKey(winPoints)) {
                // A jump left by a spin without animation would add to this animation.
                setRotation(0f)
                rotateWheelAnimation(0, 0f, rotateDegree, 4000, winPoints, angles!!.color)
            }
        } else {
            // A rotation held by an earlier animation's fillAfter would add to this jump.
            clearAnimation()
            setRotation(0f)
            setRotation(-1 * rotateDegree)
            onAnimationListener.onSpinFinished(winPoints, angles!!.color)
        }
    }

    /**
     * Both angles are negated, so a positive toDegrees turns the view counterclockwise about its
     * centre, and fillAfter keeps the final angle after the animation ends. The listener fires
     * only when step is 0.
     */
    fun rotateWheelAnimation(step: Int, fromDegress: Float, toDegrees: Float, duration: Long, winPoints: Int, color: Int) {
        val rotateAnimation = RotateAnimation(
                -1 * fromDegress, -1 * toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = duration
        rotateAnimation.fillAfter = true
        rotateAnimation.interpolator = AccelerateDecelerateInterpolator()

        rotateAnimation.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (step == 0) {
                    onAnimationListener.onSpinFinished(winPoints, color)
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })

        startAnimation(rotateAnimation)
    }

    private fun drawTextOnCircle(canvas: Canvas?, i: Int) {
        arcPaint.style = Paint.Style.STROKE
        arcPaint.isDither = true
        arcPaint.style = Paint.Style.FILL
        arcPaint.isAntiAlias = true
        // Indices past 7 set no colour and keep the paint's last one, so they reuse sector 7's
        // colour.
        when (i) {
            0 -> arcPaint.color = Color.parseColor("#F49612")  // orange
            1 -> arcPaint.color = Color.parseColor("#DB2263")  //  dark pink
            2 -> arcPaint.color = Color.parseColor("#CDDA3C")  // yellow
            3 -> arcPaint.color = Color.parseColor("#43A9F2")   //  blue
            4 -> arcPaint.color = Color.parseColor("#643EB5") //  purple
            5 -> arcPaint.color = Color.parseColor("#F15726") // red
            6 -> arcPaint.color = Color.parseColor("#5E7AFB") // darkblue
            7 -> arcPaint.color = Color.parseColor("#419925") //  green
        }

        val range = RectF(center - center, center - center, center + center, center + center)

        // Each sector spans 45 degrees
        val tempSectorSize = 45f
        // This is the middle of sector i in radians, which comes to 45 times i degrees. The label
        // sits at 0.6 of center away from the middle. With center 400 and i 0, sin is 0 and cos is
        // 1, giving x 400 and y 640.
        val radian = (tempAngle + tempSectorSize / 2) * Math.PI / 180
        arcPaint.textSize = 60f
        val value = wheelValues[i]
        arcPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        arcPaint.textAlign = Paint.Align.CENTER
        val x = (center + center * 0.6 * sin(radian)).toFloat()
        val y = (center + center * 0.6 * cos(radian)).toFloat()
        // This simplifies to 90 plus the sector's middle angle, for example 90 for sector 0 and
        // 135 for sector 1.
        val angle = 90f + (tempAngle + tempSectorSize + tempAngle) / 2
        canvas?.save()
        canvas?.rotate(angle, y, x)
        canvas?.drawText(value.toString(), y, x, arcPaint)
        canvas?.restore()
        // Recorded after drawing, so spinCircle can look up this value's end angle and colour.
        angleValues[wheelValues[i]] = Angles(i, tempAngle, tempAngle + tempSectorSize, arcPaint.color)
        Log.i("angles", i.toString() + " " + tempAngle.toString() + " " + (tempAngle + tempSectorSize).toString())
        tempAngle += tempSectorSize
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Forces a square using the smaller measured side. For an 800 by 1200 result, d is 800 and
        // center is 400.
        val d = Math.min(getMeasuredWidth(), getMeasuredHeight())
        radius = d * 2f
        center = d / 2f
        setMeasuredDimension(d, d)
    }

    fun resetView() {
        // A 0-to-0 animation without fillAfter replaces any held spin animation, so once its 100
        // ms pass the view shows no animated rotation.
        val rotateAnimation = RotateAnimation(0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation.duration = 100L
        rotateAnimation.fillAfter = false
        rotateAnimation.interpolator = LinearInterpolator()
        // The rotation left by a spin without animation is cleared too.
        setRotation(0f)
        startAnimation(rotateAnimation)
    }
}
