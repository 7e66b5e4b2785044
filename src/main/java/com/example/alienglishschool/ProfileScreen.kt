/*
 * Builds the profile screen: it loads the signed-in user, their photo and figures that depend on
 * the role, then shows an avatar header, a personal info card, an account check card, an optional
 * side choice and a password button. One LaunchedEffect keyed on reloadKey does all the loading.
 * It fills the user, photo and profileData states and then clears isLoading, and a successful
 * profile edit bumps reloadKey to run it again. Several values are kept as MutableState holders so
 * that child composables and the picker callback can write them directly. The two dialogs and the
 * banner are drawn after the screen body and are driven by boolean flags and message states.
 */
package com.example.alienglishschool

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Diameter of the clipped avatar circle; the placeholder icon inside it is 48.dp.
 */
private val AvatarLarge = 112.dp

@Composable
fun ProfileScreen() {
    val context = LocalContext.current

    // The holder itself goes to ProfileTabBody, while the `user` delegate below is used for reads
    // and writes in this function.
    val userState = remember { mutableStateOf<AppUser?>(null) }
    var user by userState
    // Holds default ProfileData until the fetch replaces it with the figures for the user's role;
    // ProfileTabBody receives the holder.
    val profileDataState = remember { mutableStateOf(ProfileData()) }
    var profileData by profileDataState
    // Starts true so the first composition shows the spinner, and only the end of the fetch sets
    // it to false. It is never set back to true, so a reload after an edit refreshes the content
    // in place without the spinner.
    var isLoading by remember { mutableStateOf(true) }
    // Passed as a holder to onPhotoPicked, so the picker callback can replace the shown photo
    // without going through this function.
    val photoState = remember { mutableStateOf<ImageBitmap?>(null) }
    var photoBitmap by photoState

    var showEditProfileSheet by remember { mutableStateOf(false) }
    var showPasswordDialog by remember { mutableStateOf(false) }

    // A null value means there is no message; the banner shows this text unless snackbarCopied is
    // true.
    var snackbarMsg by remember { mutableStateOf<String?>(null) }
    // Key of the fetch effect; each increment cancels and restarts it.
    var reloadKey by remember { mutableStateOf(0) }
    val clipboard = LocalClipboardManager.current
    val clipboardScope = rememberCoroutineScope()
    // Given to PeyvCardContent as showCopied; while it is true, the banner shows the copied text
    // in place of snackbarMsg, and dismissing the banner clears both.
    val snackbarCopiedState = remember { mutableStateOf(false) }
    var snackbarCopied by snackbarCopiedState
    // The working side an admin picks while the app is in English.
    val side = remember { mutableStateOf(PeyvSession.side) }
    // These strings are resolved here because stringResource is composable and cannot be called
    // inside the onSaved and onDone lambdas further down.
    val accountCopiedText = stringResource(R.string.account_copied)
    val profileSavedText = stringResource(R.string.profile_saved)
    val pwDoneText = stringResource(R.string.pw_done)
    val profileSaveFailedText = stringResource(R.string.profile_save_failed)

    // ── Fetch ─────────────────────────────────────────────────────────────────
    LaunchedEffect(reloadKey) {
        // A null user gives a null role, which leads to the student branch below with an empty
        // student id.
        val currentUser = UserRepository.loadCurrentUser()
        user = currentUser
        // The locally stored photo is shown first. It is reloaded only when syncDown returns true.
        photoBitmap = ProfilePhotoStore.load(context)
        if (ProfilePhotoStore.syncDown(context)) {
            photoBitmap = ProfilePhotoStore.load(context)
        }

        // Roles are compared as plain strings, and any value other than the three listed,
        // including null, is handled as a student.
        when (currentUser?.role) {
            "admin" -> {
                // An admin sees totals over every class, student and teacher record.
                val classes = ClassRepository.getAll()
                val studentCount = StudentRepository.getAll().size
                val teacherCount = TeacherRepository.getAll().size
                profileData = ProfileData(
                    classes = classes,
                    studentCount = studentCount,
                    teacherCount = teacherCount,
                )
            }
            "parent" -> {
                val parent = ParentRepository.me()
                // The child is taken from PeyvChild, not from the parent record, while
                // studentCount here is the size of the parent's childIds list.
                val childId = PeyvChild.id
                val enrollments = EnrollmentRepository.getByStudent(childId)
                val allClasses = ClassRepository.getAll()
                // mapNotNull drops any enrollment whose classId matches no loaded class.
                val childClasses = enrollments.mapNotNull { enr -> allClasses.firstOrNull { it.id == enr.classId } }
                val records = AttendanceRepository.getByStudent(childId)
                // Late counts as attended. For example, 8 present, 1 late and 1 absent out of 10
                // records gives 9 / 10 * 100 = 90.
                val present = records.count { it.status == "present" }
                val late    = records.count { it.status == "late" }
                // attendanceRate is null when there are no records, and isPaid is null when there
                // are no enrollments. This keeps "no data" apart from 0 and false.
                profileData = ProfileData(
                    phone                = parent?.phone ?: "",
                    studentCount         = parent?.childIds?.size ?: 0,
                    attendanceRate       = if (records.isEmpty()) null else
                        ((present + late).toDouble() / records.size * 100).roundToInt(),
                    classes              = childClasses,
                    isPaid               = if (enrollments.isEmpty()) null else
                        PaymentRepository.summaryFor(childId, enrollments, allClasses).isSettled,
                    hasRecord            = parent != null,
                )
            }
            "teacher" -> {
                // currentUser is non-null here because its role matched. After the `!!`, it is
                // smart-cast, so the next line needs no assertion.
                val teacher = TeacherRepository.getById(currentUser!!.teacherId)
                val classes = ClassRepository.getByTeacher(currentUser.teacherId)
                // Class counts are added up, so a student enrolled in two of these classes is
                // counted once per class.
                val studentCount = classes.sumOf { EnrollmentRepository.countInClass(it.id) }
                // The name is split at the first space. "Ana Maria Lopez" gives first "Ana" and
                // last "Maria Lopez". "Ana" alone gives first "Ana" and last "", because
                // substringAfter falls back to the empty default.
                profileData = ProfileData(
                    phone           = teacher?.phone ?: "",
                    studentCount    = studentCount,
                    classes         = classes,
                    firstName       = teacher?.name?.substringBefore(' ') ?: "",
                    lastName        = teacher?.name?.substringAfter(' ', "") ?: "",
                    hasRecord       = teacher != null,
                )
            }
            else -> {
                // When the user or their studentId is missing, every repository below is queried
                // with an empty id.
                val studentId = currentUser?.studentId ?: ""
                val student = StudentRepository.getById(studentId)
                val enrollments = EnrollmentRepository.getByStudent(studentId)
                val allClasses = ClassRepository.getAll()
                val studentClasses = enrollments.mapNotNull { enr ->
                    allClasses.firstOrNull { it.id == enr.classId }
                }
                // The attendance rate and paid status follow the same rules as in the parent
                // branch, but for the student's own id.
                val records = AttendanceRepository.getByStudent(studentId)
                val present = records.count { it.status == "present" }
                val late    = records.count { it.status == "late" }
                // The average is the sum of scores divided by the number of grades, and it is null
                // when there are no grades.
                val grades = GradeRepository.getByStudent(studentId)
                profileData = ProfileData(
                    phone = student?.phone ?: "",
                    parentPhone = student?.parentPhone ?: "",
                    notes = student?.notes ?: "",
                    classes = studentClasses,
                    attendanceRate = if (records.isEmpty()) null else
                        ((present + late).toDouble() / records.size * 100).roundToInt(),
                    average = if (grades.isEmpty()) null
                        else grades.sumOf { it.score } / grades.size,
                    isPaid = if (enrollments.isEmpty()) null else
                        PaymentRepository.summaryFor(studentId, enrollments, allClasses).isSettled,
                    firstName    = student?.firstName ?: "",
                    lastName     = student?.lastName ?: "",
                    hasRecord = student != null,
                )
            }
        }
        // This runs only after every fetch in the chosen branch has finished.
        isLoading = false
    }

    // ── Photo picker ──────────────────────────────────────────────────────────
    val photoScope = rememberCoroutineScope()
    // The callback's uri can be null when the picker is closed without a choice; it is passed on
    // unchanged.
    val photoPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        // Kept on the device and shown, then shared (see onPhotoPicked).
        onPhotoPicked(context, photoScope, photoState, uri)
    }

    // While the user is still null, the student label is shown.
    val roleLabel = when (user?.role) {
        "admin"   -> stringResource(R.string.role_admin)
        "teacher" -> stringResource(R.string.role_teacher)
        "parent"  -> stringResource(R.string.role_parent)
        else      -> stringResource(R.string.role_student)
    }
    // Falls back to the e-mail when the name is missing or empty.
    val displayName = (user?.name ?: "").ifEmpty { user?.email ?: "" }

    // ── Scaffold ──────────────────────────────────────────────────────────────
    PeyvAppScreen(
        title = stringResource(R.string.profile_title),
    ) {
        // The spinner fills the screen in place of all content, including the dialogs' trigger
        // buttons.
        if (isLoading) {
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
        } else {
            // The header keeps its height, and the card column below it takes the remaining space
            // with weight(1f) and scrolls on its own.
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp),
            ) {
                // Header
                Column(
                    Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Tapping opens the image-only picker for admins, teachers and students. For a
                    // parent or an unknown role, the tap does nothing.
                    Box(
                        modifier = Modifier
                            .size(AvatarLarge)
                            .clip(CircleShape)
                            .background(peyvPurpleSoft)
                            .clickable {
                                // This is checked at tap time, so it reflects the user loaded most
                                // recently.
                                val allowed = when (user?.role) {
                                    "admin",
                                    "teacher",
                                    "student" -> true
                                    else -> false
                                }
                                if (allowed) {
                                    photoPickerLauncher.launch(
                                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                                    )
                                }
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The `!!` is needed because a delegated property cannot be smart-cast
                        // after the null check. Crop fills the circle without distortion.
                        if (photoBitmap != null) {
                            Image(
                                bitmap = photoBitmap!!,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                            )
                        } else {
                            // The placeholder is shown until a photo is loaded or picked.
                            Icon(
                                Icons.Outlined.Person,
                                null,
                                modifier = Modifier.size(48.dp),
                                tint = peyvInkFaint,
                            )
                        }
                    }
                    // The name shown is the user's name, falling back to the e-mail as set above.
                    Text(
                        displayName,
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    )
                    // A rounded pill that shows the role label.
                    Surface(
                        shape = RoundedCornerShape(20.dp),
                        color = peyvPurpleSoft,
                    ) {
                        Text(
                            roleLabel,
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
                            style = MaterialTheme.typography.labelMedium,
                            color = peyvPurple,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }

                // Cards (scrollable)
                Column(
                    Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Personal info card
                    ProfileTabBody(
                        role = user?.role,
                        user = userState,
                        data = profileDataState,
                        onEditProfile = { showEditProfileSheet = true },
                    )

                    // Account check, with the user ID to copy
                    SectionTitle(stringResource(R.string.account_check))
                    // The account check card copies the uid through clipboardScope and reports it
                    // through the showCopied holder.
                    PeyvCard(Modifier.fillMaxWidth()) {
                        // An admin always counts as linked. Other roles count as linked only when
                        // their own id field (teacherId, parentId or studentId) is not blank.
                        // hasProfileDoc reflects whether the repository found that record.
                        PeyvCardContent(
                            roleName = roleLabel,
                            role = user?.role.orEmpty(),
                            linked = when (user?.role) {
                                "admin" -> true
                                "teacher" -> user?.teacherId.orEmpty().isNotBlank()
                                "parent" -> user?.parentId.orEmpty().isNotBlank()
                                else -> user?.studentId.orEmpty().isNotBlank()
                            },
                            hasProfileDoc = profileData.hasRecord,
                            scope = clipboardScope,
                            clipboard = clipboard,
                            uid = user?.uid.orEmpty(),
                            showCopied = snackbarCopiedState,
                        )
                    }

                    // Working side, for an admin while the app is in English
                    if (user?.role == "admin" && PeyvSession.uiLanguage() == "en") {
                        // This section appears only for an admin while uiLanguage() is "en". The
                        // `side` holder read PeyvSession.side once, at first composition.
                        SectionTitle(stringResource(R.string.side_label))
                        // SideChoiceRow receives the holder, so it can change the chosen side.
                        SideChoiceRow(side)
                    }

                    // Password
                    OutlinedButton(
                        onClick = { showPasswordDialog = true },
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        shape = RoundedCornerShape(10.dp),
                    ) { Text(stringResource(R.string.pw_change)) }
                }
            }
        }
    }

    // ── Edit profile dialog ───────────────────────────────────────────────────
    if (showEditProfileSheet) {
        // The dialog is seeded from the fetched profileData. On save, it sets the message and
        // closes. Only a successful save bumps reloadKey, which refetches the name, phones and
        // figures.
        EditProfileDialog(
            user         = user,
            initialFirst       = profileData.firstName,
            initialLast        = profileData.lastName,
            initialPhone       = profileData.phone,
            initialParentPhone = profileData.parentPhone,
            onDismiss          = { showEditProfileSheet = false },
            onSaved            = { ok ->
                snackbarMsg = if (ok) profileSavedText else profileSaveFailedText
                showEditProfileSheet = false
                if (ok) reloadKey++
            },
        )
    }

    // ── Password dialog ───────────────────────────────────────────────────────
    if (showPasswordDialog) {
        // A finished password change shows its message and closes the dialog; dismissing only
        // closes it.
        ChangePasswordDialog(
            onDismiss = { showPasswordDialog = false },
            onDone = { snackbarMsg = pwDoneText; showPasswordDialog = false },
        )
    }

    // ── Snackbar ──────────────────────────────────────────────────────────────
    PeyvGreetingBanner(
        message   = if (snackbarCopied) accountCopiedText else snackbarMsg,
        onDismiss = { snackbarMsg = null; snackbarCopied = false },
    )
}
