package com.zalrebex.pinngle.wheeloffortune.model

/**
 * Holds a balance amount together with the code of its currency.
 */
class BonusObject(
   var balance : Double,
   var currencyCode : String
)
