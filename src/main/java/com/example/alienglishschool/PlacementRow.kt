package com.example.alienglishschool

/**
 * Row model pairing a placement with its pre-computed human-readable level label.
 */
internal data class PlacementRow(
    val placement: Placement,
    val levelLabel: String
)
