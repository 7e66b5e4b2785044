/*
 * Builds the profile screen as one Compose function whose local state decides what is drawn. While
 * isLoading is true it shows skeleton placeholders and returns early. Otherwise it shows a
 * scrolling column with the avatar, the name and email, action pills, a side picker for admins, an
 * account check card, an overview card, contact details and the class list. Shown values come from
 * the parameters together with currentUser and profileState, with parameters or the session used
 * where those are blank. Click handlers set local flags, clear the photo, write the session's
 * side, copy to the clipboard or launch the system photo picker.
 */
package com.example.alienglishschool

import android.content.ClipData
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Diameter shared by the avatar circle and its loading skeleton, so both take the same space when
 * loading ends.
 */
private val AvatarLarge = 112.dp

/**
 * role is compared against the literal strings "admin" and "teacher"; the verification check
 * treats any other value as a student.
 */
@Composable
fun ProfileScreen(
    name: String,
    email: String,
    role: String,
    onBack: () -> Unit,
    onChangePassword: (currentPassword: String, newPassword: String, onResult: (String?) -> Unit) -> Unit,
    onLogout: () -> Unit,
    onNavigate: (String) -> Unit = {}
) {
    // Held with remember, not rememberSaveable, so these values go back to null, the default state
    // and false after recreation, unlike editOpen and showPw.
    var currentUser by remember { mutableStateOf<AppUser?>(null) }
    var profileState by remember { mutableStateOf(ProfileUiState()) }
    var isLoading by remember { mutableStateOf(false) }
    // When null, the first character of name is drawn instead and the remove-photo pill is hidden.
    var profilePhoto by remember { mutableStateOf<ImageBitmap?>(null) }
    var editOpen by rememberSaveable { mutableStateOf(false) }
    var showPw by rememberSaveable { mutableStateOf(false) }
    // Set after the uid reaches the clipboard; it then shows a check mark next to the uid for the
    // rest of this composition.
    var uidCopied by remember { mutableStateOf(false) }
    // Needed because setClipEntry is a suspend function and click handlers are not coroutines.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboard.current

    // Uses the Photo Picker contract, which yields a single Uri, or null when the user cancels.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { }

    PeyvAppScreen(onBack = onBack) {
        // تا وقتی دادهٔ پروفایل می‌آید فقط اسکلت نشان داده می‌شود
        if (isLoading) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(peyvScreenMargin),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The skeleton shapes mirror the real layout: a circle the size of the avatar, a
                // short bar for the name and a card-height block.
                PeyvSkeleton(Modifier.size(AvatarLarge), CircleShape)
                Spacer(Modifier.height(space16))
                PeyvSkeleton(Modifier.width(140.dp).height(16.dp))
                Spacer(Modifier.height(peyvSectionGap))
                PeyvSkeleton(
                    Modifier.fillMaxWidth().height(120.dp),
                    RoundedCornerShape(peyvCardRadius)
                )
            }
            // Returning from the content lambda skips everything below, so none of the real layout
            // is composed while loading.
            return@PeyvAppScreen
        }

        // Scroll is applied before padding, so the horizontal margin sits inside the scrolling
        // area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .peyvVerticalScroll()
                .padding(horizontal = peyvScreenMargin),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(space8))

            // آواتار با نشان دوربین در گوشهٔ پایین
            Box(contentAlignment = Alignment.BottomEnd) {
                // The avatar and the camera badge both open the picker limited to images, so the
                // whole circle is a tap target.
                Box(
                    modifier = Modifier
                        .size(AvatarLarge)
                        .clip(CircleShape)
                        .background(peyvPurpleSoft)
                        .border(peyvHairlineWidth, peyvBorder, CircleShape)
                        .peyvRipple {
                            photoPicker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // Copied to a local val so the smart cast to non-null works; a delegated state
                    // property cannot be smart cast.
                    val bitmap = profilePhoto
                    if (bitmap != null) {
                        Image(
                            bitmap = bitmap,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    } else {
                        // take(1) returns an empty string for an empty name instead of throwing;
                        // for example, name "Xy" shows "X".
                        Text(text = name.take(1), style = peyvFigureStyle)
                    }
                }
                // Drawn after the avatar so it sits on top in the bottom-end corner; the border in
                // the background colour separates it from the avatar's edge.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(peyvPurple)
                        .border(2.dp, peyvBackground, CircleShape)
                        .peyvRipple {
                            photoPicker.launch(
                                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            )
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Filled.PhotoCamera,
                        contentDescription = stringResource(R.string.change_photo),
                        modifier = Modifier.size(space16 + 2.dp),
                        tint = peyvOnAccent
                    )
                }
            }

            Spacer(Modifier.height(space16))
            // Long names wrap to two lines and then end with an ellipsis.
            Text(
                text = name,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = peyvTitleStyle
            )
            Text(text = email, style = peyvBodyMutedStyle)
            Spacer(Modifier.height(space12))

            // Clip comes before background and ripple so the tint and touch feedback follow the
            // pill shape. Padding comes last so the whole padded area responds to taps.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(peyvPillRadius))
                    .background(peyvPurpleSoft)
                    .peyvRipple { editOpen = true }
                    .padding(horizontal = space16, vertical = space8),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Outlined.Edit,
                    contentDescription = null,
                    modifier = Modifier.size(space16),
                    tint = peyvPurple
                )
                Spacer(Modifier.width(space8))
                Text(
                    text = stringResource(R.string.profile_edit),
                    style = peyvChipStyle.copy(color = peyvPurple)
                )
            }

            Spacer(Modifier.height(space8))
            // Same pill pattern with neutral colours, setting showPw; both flags are saveable, so
            // a rotation keeps them.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(peyvPillRadius))
                    .background(peyvSurfaceMuted)
                    .peyvRipple { showPw = true }
                    .padding(horizontal = space16, vertical = space8),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = null,
                    modifier = Modifier.size(space16),
                    tint = peyvInk
                )
                Spacer(Modifier.width(space8))
                Text(
                    text = stringResource(R.string.pw_change),
                    style = peyvChipStyle.copy(color = peyvInk)
                )
            }

            // Tapping this pill clears profilePhoto, which brings back the initial letter and
            // removes the pill on the next composition.
            if (profilePhoto != null) {
                Spacer(Modifier.height(space8))
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(peyvPillRadius))
                        .background(peyvDanger.copy(alpha = 0.1f))
                        .peyvRipple { profilePhoto = null }
                        .padding(horizontal = space16, vertical = space8),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Outlined.DeleteOutline,
                        contentDescription = null,
                        modifier = Modifier.size(space16),
                        tint = peyvDanger
                    )
                    Spacer(Modifier.width(space8))
                    Text(
                        text = stringResource(R.string.profile_photo_remove),
                        style = peyvChipStyle.copy(color = peyvDanger)
                    )
                }
            }

            // Shown in every non-loading state; its bottom padding supplies the gap before the
            // next section.
            Text(
                text = stringResource(R.string.photo_device_only),
                modifier = Modifier.padding(top = space8, bottom = peyvSectionGap),
                textAlign = TextAlign.Center,
                style = peyvMicroStyle
            )

            // انتخاب «سمت» فقط برای مدیر با زبان انگلیسی
            if (role == "admin" && PeyvSession.uiLanguage() == "en") {
                SectionTitle(stringResource(R.string.side_label))
                // A local copy of PeyvSession.side so the pills recompose on tap; remember reads
                // the session only when this branch is first composed.
                var side by remember { mutableStateOf(PeyvSession.side) }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = peyvSectionGap),
                    horizontalArrangement = Arrangement.spacedBy(space8)
                ) {
                    // Each pair maps a side code to its label. The chosen pill is filled purple
                    // with white text; for example, tapping the second pill stores "fa".
                    for ((code, labelRes) in listOf("ckb" to R.string.side_ckb, "fa" to R.string.side_fa)) {
                        val selected = side == code
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(peyvPillRadius))
                                .background(if (selected) peyvPurple else peyvSurfaceMuted)
                                .peyvRipple {
                                    // Both writes are needed: the local state redraws the pills,
                                    // and the session holds the choice beyond this composable.
                                    side = code
                                    PeyvSession.side = code
                                }
                                .padding(vertical = space12),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(labelRes),
                                style = peyvChipStyle.copy(
                                    color = if (selected) Color.White else peyvInkMuted
                                )
                            )
                        }
                    }
                }
            }

            SectionTitle(stringResource(R.string.account_check))
            // hasUser gates both the verified mark and the uid row, so with no loaded user the
            // card shows a dash and no uid.
            val hasUser = currentUser != null
            // اگر uid کاربر خالی بود، uid نشست فعلی
            val uid = currentUser?.uid?.takeIf { it.isNotBlank() } ?: UserRepository.currentUid()
            // مدیر همیشه تأییدشده است؛ معلم و دانش‌آموز فقط با شناسه و رکورد موجود
            val isVerified = hasUser && when (role) {
                "admin" -> true
                "teacher" -> !currentUser?.teacherId.isNullOrBlank() && profileState.hasRecord
                else -> !currentUser?.studentId.isNullOrBlank() && profileState.hasRecord
            }
            // Example: role "teacher" with a non-blank teacherId but profileState.hasRecord false
            // gives a dash rather than a check.
            PeyvCard(contentPadding = space16) {
                Text(text = role, style = peyvBodyMutedStyle)
                Text(
                    text = if (isVerified) "✓" else "—",
                    style = peyvTitleStyle.copy(color = if (isVerified) peyvPurple else peyvInkMuted)
                )
                // After the fallback the uid may still be null or blank, so both cases are checked
                // before the row is drawn.
                if (hasUser && !uid.isNullOrBlank()) {
                    Spacer(Modifier.height(space8))
                    Text(
                        text = uid,
                        modifier = Modifier.peyvRipple {
                            // The clipboard write runs in the remembered scope, and uidCopied is
                            // set only after setClipEntry returns.
                            scope.launch {
                                clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("uid", uid)))
                                uidCopied = true
                            }
                        },
                        style = peyvMicroStyle
                    )
                    if (uidCopied) {
                        Text(text = "✓", style = peyvMicroStyle)
                    }
                }
            }

            Spacer(Modifier.height(peyvSectionGap))
            SectionTitle(stringResource(R.string.profile_overview))
            // Admins see only the school name; other roles also get the start date.
            PeyvCard(contentPadding = space16) {
                Text(text = profileState.overview.schoolName, style = peyvTitleStyle)
                if (role != "admin") {
                    Text(text = profileState.overview.startedAt, style = peyvBodyMutedStyle)
                }
            }

            Spacer(Modifier.height(peyvSectionGap))
            SectionTitle(stringResource(R.string.profile_contact))
            // The email prefers the loaded user's non-blank address and otherwise uses the email
            // parameter; the phone line is left out when blank.
            PeyvCard(contentPadding = space4) {
                Text(
                    text = currentUser?.email?.takeIf { it.isNotBlank() } ?: email,
                    style = peyvBodyMutedStyle
                )
                val phone = profileState.overview.phone
                if (phone.isNotBlank()) {
                    Text(text = phone, style = peyvBodyMutedStyle)
                }
            }

            // Admins never see the no-record note, in line with the verification rule under which
            // admins need no record.
            if (!profileState.hasRecord && role != "admin") {
                Spacer(Modifier.height(space12))
                Text(
                    text = stringResource(R.string.profile_no_record),
                    textAlign = TextAlign.Center,
                    style = peyvMicroStyle
                )
            }

            // The whole section, title included, is skipped for an empty class list. Admins get
            // the general classes title and others get the personal one.
            if (profileState.classes.isNotEmpty()) {
                Spacer(Modifier.height(peyvSectionGap))
                SectionTitle(
                    if (role == "admin") {
                        stringResource(R.string.menu_classes)
                    } else {
                        stringResource(R.string.menu_my_classes)
                    }
                )
                for (schoolClass in profileState.classes) {
                    PeyvCard(
                        modifier = Modifier.padding(bottom = space8),
                        contentPadding = space16
                    ) {
                        Text(text = schoolClass.name, style = peyvTitleStyle)
                    }
                }
            }

            // The bottom spacer keeps the last card clear of the screen edge when scrolled to the
            // end.
            Spacer(Modifier.height(space32))
        }
    }
}
