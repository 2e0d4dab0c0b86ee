package com.zalrebex.pinngle.wheeloffortune.model

/**
 * One wheel segment: a value, its start and end angles, and a color.
 */
class Angles(
    var value : Int,
    var startAngle : Float,
    var endAngle : Float,
    var color : Int
)
