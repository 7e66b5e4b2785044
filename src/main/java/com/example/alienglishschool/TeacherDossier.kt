package com.example.alienglishschool

/** A teacher together with their classes, earnings and payouts. */
internal data class TeacherDossier(
    val teacher: Teacher,
    val classes: List<SchoolClass>,
    val earnings: TeacherEarnings,
    val payouts: List<TeacherPayout>,
)
