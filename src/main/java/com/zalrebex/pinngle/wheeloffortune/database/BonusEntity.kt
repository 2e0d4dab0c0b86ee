package com.zalrebex.pinngle.wheeloffortune.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "bonus")
class BonusEntity(
     var datetime : Long,
     var reward : Int
){

    /**
     * Room assigns the id on insert, and the default 0 marks a row not yet stored.
     */
    @PrimaryKey(autoGenerate = true)
     var id: Long = 0

}
