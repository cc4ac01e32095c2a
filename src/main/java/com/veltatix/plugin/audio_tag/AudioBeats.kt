/*
 * Holds three fixed Long position lists of 7, 13 and 9 entries; each ascends from 0 and ends at a
 * different last value.
 */
package com.veltatix.plugin.audio_tag

object AudioBeats {

    val beatPositionsShort = listOf(
        0L, 1958333L, 4083333L, 6625000L, 10833333L, 16083333L, 20232000L
    )
    
    val beatPositionsLong = listOf(
        0L, 900000L, 1933333L, 3133333L, 4200000L, 4933333L, 6000000L,
        7066667L, 8000000L, 9000000L, 10933333L, 13933333L, 19296000L
    )
    
    val beatPositionsMedium = listOf(
        0L, 2000000L, 3933333L, 6533333L, 9033333L, 10000000L, 12033333L,
        13933333L, 21336000L
    )

}
