package com.dortedex.smartisland.birth

/**
 * Immutable value type: equality and copy() cover all nine fields.
 */
private data class FlowParticle(
    val x: Float,
    val y: Float,
    val ampX: Float,
    val ampY: Float,
    val phaseX: Float,
    val phaseY: Float,
    val size: Float,
    val alpha: Float,
    val tint: Int
)
