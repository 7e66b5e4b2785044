/*
 * Thin helpers read and write Compose MutableState values, and reload fills the placement screen's
 * state from the repositories. It raises the loading flag, resolves the role and student id,
 * fetches active levels, then picks placements by role and turns each into a PlacementRow with its
 * level label. Only admins go on to load teachers and unplaced students; both paths clear loading
 * at the end.
 */
package com.example.alienglishschool

import androidx.compose.runtime.MutableState

private fun noOp() {}

private fun readRole(roleState: MutableState<String>) = roleState.value

private fun readStudentId(studentIdState: MutableState<String>) = studentIdState.value

private fun readPlacementRows(rowsState: MutableState<List<PlacementRow>>) = rowsState.value

private fun readLevels(levelsState: MutableState<List<Level>>) = levelsState.value

private fun readStudents(studentsState: MutableState<List<Student>>) = studentsState.value

private fun readLoading(loadingState: MutableState<Boolean>) = loadingState.value

private fun setLoading(loadingState: MutableState<Boolean>, value: Boolean) {
  loadingState.value = value
}

private fun readPlacementFirst(placementState: MutableState<Placement?>) = placementState.value

private fun readPlacementSecond(placementState: MutableState<Placement?>) = placementState.value

private fun readPlacementThird(placementState: MutableState<Placement?>) = placementState.value

private fun readFlag(flagState: MutableState<Boolean>) = flagState.value

private fun setFlag(flagState: MutableState<Boolean>, value: Boolean) {
  flagState.value = value
}

// Loads the current user, placements, levels and, for admins, teachers and unplaced students into the screen state.
internal suspend fun reload(
  loadingState: MutableState<Boolean>,
  roleState: MutableState<String>,
  studentIdState: MutableState<String>,
  levelsState: MutableState<List<Level>>,
  rowsState: MutableState<List<PlacementRow>>,
  teachersState: MutableState<List<Teacher>>,
  studentsState: MutableState<List<Student>>
) {
  setLoading(loadingState, true)
  val user = UserRepository.loadCurrentUser()
  // With no user the role falls back to "student" and the student id to an empty string, so the
  // else branch below handles that case.
  roleState.value = user?.role ?: "student"
  studentIdState.value = user?.studentId ?: ""
  levelsState.value = LevelRepository.getActive()

  val placements = when (readRole(roleState)) {
    "admin" -> PlacementRepository.getAll()
    "teacher" -> PlacementRepository.getForTeacher(user?.teacherId ?: "")
    else -> PlacementRepository.getForStudent(readStudentId(studentIdState)).let { if (it == null) listOf() else listOf(it) }
  }
  val levelById = placements.map {
    PlacementRow(it, LevelRepository.labelOf(readLevels(levelsState), it.resultLevelId))
  }
  // Descending on a Boolean puts outstanding rows first; ties are ordered by earliest requestedAt.
  rowsState.value = levelById.sortedWith(compareByDescending<PlacementRow> { it.placement.isOutstanding }.thenBy { it.placement.requestedAt })

  // Non-admins return here, so teachersState and studentsState keep their earlier values.
  if (readRole(roleState) != "admin") {
    setLoading(loadingState, false)
    return
  }

  teachersState.value = TeacherRepository.getAll()
  // Students in this set, or with a non-blank levelId, are left out of the list below.
  val planned = placements.map { it.studentId }.toSet()
  studentsState.value =
    StudentRepository.getAll().filter { student -> student.levelId.isBlank() && student.id !in planned }.sortedBy { it.fullName }
  setLoading(loadingState, false)
}

private fun raiseFlag(flagState: MutableState<Boolean>) {
  setFlag(flagState, true)
}
