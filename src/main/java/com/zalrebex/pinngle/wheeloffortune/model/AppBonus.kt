package com.zalrebex.pinngle.wheeloffortune.model

/**
 * Pairs a BonusObject with a dayBonus map from Int to Int.
 */
class AppBonus(
    var bonus : BonusObject,
    var dayBonus : HashMap<Int,Int>
) {
}
