/*
 * Account-management dialogs built with Compose: one shows issued credentials, one creates an
 * account, one lets an admin reset a user's password, and one lets a signed-in user change their
 * own. Each form dialog keeps its own remembered field values plus an `error` message and a
 * `loading` flag. Its local `submit` checks the input in a fixed order, stops at the first failing
 * rule and shows its message. Otherwise it sets `loading`, calls a `FirebaseAuth` method from the
 * app's `supa` package, and in the completion listener clears `loading` and then either calls the
 * caller's callback or turns the failure into a localized message. Credential text is always laid
 * out left to right, either through `LtrField` or a direct `LocalLayoutDirection` override.
 */
package com.example.alienglishschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp

import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.FirebaseAuthException
import com.example.alienglishschool.supa.FirebaseAuthInvalidCredentialsException
import com.example.alienglishschool.supa.FirebaseNetworkException

// Temporary password generator (no lookalike characters).
fun peyvMakePassword(): String {
    // The alphabet has 23 lowercase letters, 23 uppercase letters and the 8 digits 2–9, so it
    // holds 54 characters.
    val chars = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKMNPQRSTUVWXYZ23456789"
    // `SecureRandom` makes the picks unpredictable, unlike `kotlin.random` or `java.util.Random`.
    val rng = java.security.SecureRandom()
    // Each of the 10 positions is drawn independently and uniformly with `nextInt(54)`, giving
    // 54^10 possible passwords. Ten characters always clears the 6-character minimum that the
    // dialogs below enforce.
    return (1..10).map { chars[rng.nextInt(chars.length)] }.joinToString("")
}

private fun isEmail(e: String): Boolean =
    Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$").matches(e.trim())

/**
 * A credentials field always reads LTR, even on an RTL screen.
 */
@Composable
private fun LtrField(
    label: String,
    value: String,
    onChange: (String) -> Unit,
    secret: Boolean = false,
    email: Boolean = false
) {
    // The LTR override applies only inside this block, so the surrounding dialog keeps the
    // screen's own direction.
    androidx.compose.runtime.CompositionLocalProvider(
        androidx.compose.ui.platform.LocalLayoutDirection provides
            androidx.compose.ui.unit.LayoutDirection.Ltr
    ) {
        // The field is single-line and full-width, and its text style is the LTR field style
        // whatever the locale.
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            shape = RoundedCornerShape(peyvFieldRadius),
            colors = peyvFieldColors(),
            textStyle = peyvLtrFieldStyle,
            label = { Text(label, style = peyvCaptionStyle) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = if (secret) PasswordVisualTransformation()
            else VisualTransformation.None,
            keyboardOptions = KeyboardOptions(
                keyboardType = when {
                    // `secret` is checked before `email`, so a field flagged as both gets the
                    // password keyboard. A field with neither flag gets an ASCII keyboard.
                    secret -> KeyboardType.Password
                    email -> KeyboardType.Email
                    else -> KeyboardType.Ascii
                }
            )
        )
    }
}

/** Shows the given credentials. */
@Composable
fun GivenCredentialsDialog(
    title: String,
    email: String,
    password: String,
    onDismiss: () -> Unit
) {
    // Both the OK button and a tap outside the dialog go through `onDismiss`; the dialog has no
    // other way to close.
    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PeyvTertiaryButton(stringResource(R.string.ok), onDismiss, color = peyvPurple)
        },
        modifier = peyvDialogEnter(),
        title = { Text(title, style = peyvCardTitleStyle) },
        text = {
            Column {
                // This explanatory text sits outside the LTR block below, so it follows the
                // screen's direction.
                Text(stringResource(R.string.acc_give), style = peyvBodyStyle)
                Spacer(Modifier.height(space12))
                // The credentials themselves read LTR even on an RTL screen.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0x2911212D), RoundedCornerShape(space12))
                        .padding(space16),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Only the email and password are forced LTR, so a right-to-left locale cannot
                    // reorder the characters of the address or password.
                    androidx.compose.runtime.CompositionLocalProvider(
                        androidx.compose.ui.platform.LocalLayoutDirection provides
                            androidx.compose.ui.unit.LayoutDirection.Ltr
                    ) {
                        Text(email, style = peyvBodyStrongStyle)
                        // A blank password skips the password line and its spacer, so the dialog
                        // can be used to show an email alone.
                        if (password.isNotBlank()) {
                            Spacer(Modifier.height(space8))
                            Text(
                                password,
                                color = peyvPurple,
                                fontSize = 22.sp,
                                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                                fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                                letterSpacing = 1.5.sp
                            )
                        }
                    }
                }
            }
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface
    )
}

/**
 * Lets the admin create an account: an email, a password, one role, and a link
 * to the matching card.
 */
@Composable
fun CreateAccountDialog(
    teachers: List<Teacher>,
    students: List<Student>,
    parents: List<Parent>,
    taken: List<String>,
    onDismiss: () -> Unit,
    onCreated: (email: String, password: String) -> Unit
) {
    // Labels are built in `PEYV_ROLES` order, so `roleLabels[i]` always belongs to
    // `PEYV_ROLES[i]`; the role dropdown relies on that pairing. Any role other than admin,
    // teacher or parent gets the student label.
    val roleLabels = PEYV_ROLES.map { r ->
        stringResource(
            when (r) {
                "admin" -> R.string.role_admin
                "teacher" -> R.string.role_teacher
                "parent" -> R.string.role_parent
                else -> R.string.role_student
            }
        )
    }

    var email by remember { mutableStateOf("") }
    // The password field starts with a generated value, and `remember` keeps that same value
    // across recompositions instead of generating a new one each time.
    var password by remember { mutableStateOf(peyvMakePassword()) }
    var role by remember { mutableStateOf("student") }
    var name by remember { mutableStateOf("") }
    /**
     * An admin's name is free text, not a pick from a card. Only students, teachers,
     * and parents link to an existing card.
     */
    var adminName by remember { mutableStateOf("") }
    // `error` holds a message only while there is something to show, and every edit to the email,
    // password or linked name sets it back to null.
    var error by remember { mutableStateOf<String?>(null) }
    // `loading` is true while an account request is outstanding; `submit` ignores further taps
    // until the listener clears it.
    var loading by remember { mutableStateOf(false) }

    // Messages are resolved here during composition because `stringResource` can only be called
    // from composable code, not from `submit` or the completion listener.
    val invalidEmailText = stringResource(R.string.error_invalid_email)
    val existsText = stringResource(R.string.inv_exists)
    val shortPasswordText = stringResource(R.string.error_short_password)
    val linkMissingText = stringResource(R.string.account_link_missing)
    val networkText = stringResource(R.string.error_network)
    val failedText = stringResource(R.string.upload_failed)

    // The list of linkable names is recomputed from the current role on each composition. It is
    // empty for admin, which shows a free-text field instead.
    val names = when (role) {
        "student" -> students.map { it.fullName }
        "teacher" -> teachers.map { it.name }
        "parent" -> parents.map { it.name }
        else -> emptyList()
    }

    fun submit() {
        if (loading) return
        val e = email.trim().lowercase()
        // Cards are found by display name, and when two cards share a name the first one in the
        // list is linked.
        val t = teachers.firstOrNull { it.name == name }
        val s = students.firstOrNull { it.fullName == name }
        val p = parents.firstOrNull { it.name == name }
        // Checks run in order and only the first failure is reported. For example, a bad email
        // with a 3-character password shows only the invalid-email message.
        error = when {
            !isEmail(e) -> invalidEmailText
            taken.contains(e) -> existsText
            password.length < 6 -> shortPasswordText
            // Each non-admin role needs a card of its own type under the chosen name; admin
            // accounts skip this check.
            role == "student" && s == null -> linkMissingText
            role == "teacher" && t == null -> linkMissingText
            role == "parent" && p == null -> linkMissingText
            else -> null
        }
        if (error != null) return
        /**
         * The new account's language is the linked person's own; when that is blank,
         * the session's content language, or none for an admin.
         */
        val language = when (role) {
            "student" -> s?.language.orEmpty()
            "teacher" -> t?.language.orEmpty()
            "parent" -> p?.language.orEmpty()
            else -> ""
        }.ifBlank { if (role == "admin") "" else PeyvSession.contentLanguage }

        // `pw` captures the password that was submitted, so `onCreated` reports exactly that value
        // even if the field is edited before the request completes.
        val pw = password
        loading = true
        // Only the id that matches the role is filled, and the other two are sent as empty
        // strings. Admins send their trimmed free-text name; other roles send the chosen card's
        // name.
        FirebaseAuth.getInstance().adminCreateAccount(
            email = e,
            password = password,
            role = role,
            name = if (role == "admin") adminName.trim() else name,
            teacherId = if (role == "teacher") t?.id.orEmpty() else "",
            studentId = if (role == "student") s?.id.orEmpty() else "",
            parentId = if (role == "parent") p?.id.orEmpty() else "",
            language = language
        ).addOnCompleteListener { task ->
            loading = false
            // On success the caller gets the normalized email. On failure a network error, an auth
            // error code for a duplicate email or weak password, and any other exception each map
            // to their own message.
            if (task.isSuccessful) onCreated(e, pw)
            else error = when (val ex = task.exception) {
                is FirebaseNetworkException -> networkText
                is FirebaseAuthException -> when (ex.errorCode) {
                    "ERROR_EMAIL_ALREADY_IN_USE" -> existsText
                    "ERROR_WEAK_PASSWORD" -> shortPasswordText
                    else -> failedText
                }
                else -> failedText
            }
        }
    }

    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PeyvTertiaryButton(stringResource(R.string.save), ::submit, color = peyvPurple)
        },
        modifier = peyvDialogEnter(),
        dismissButton = { PeyvTertiaryButton(stringResource(R.string.cancel), onDismiss) },
        title = { Text(stringResource(R.string.inv_title), style = peyvCardTitleStyle) },
        text = {
            Column(Modifier.peyvVerticalScroll()) {
                Text(stringResource(R.string.inv_hint), style = peyvCaptionStyle)
                Spacer(Modifier.height(space12))
                // Editing the email clears any shown error so that a stale message is not left
                // next to the new input.
                LtrField(
                    stringResource(R.string.email),
                    email,
                    { email = it; error = null },
                    email = true
                )
                Spacer(Modifier.height(space8))
                LtrField(
                    stringResource(R.string.acc_password),
                    password,
                    { password = it; error = null }
                )
                // This button replaces the password with a fresh one but leaves any error message
                // in place.
                PeyvTertiaryButton(
                    stringResource(R.string.acc_generate),
                    { password = peyvMakePassword() },
                    color = peyvPurple
                )
                Spacer(Modifier.height(space8))
                // When `role` is not found in `PEYV_ROLES`, `indexOf` returns -1 and
                // `coerceAtLeast(0)` shows the first label instead of failing on the index.
                PeyvChoiceDropdown(
                    stringResource(R.string.account_role),
                    roleLabels,
                    roleLabels[PEYV_ROLES.indexOf(role).coerceAtLeast(0)],
                    { picked ->
                        val i = roleLabels.indexOf(picked)
                        // Changing role clears the picked name because it came from another role's
                        // list. `adminName` is kept, and a label that is not found (index -1)
                        // changes nothing.
                        if (i >= 0) { role = PEYV_ROLES[i]; name = "" }
                    },
                    Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(space12))
                // Editing the admin name does not clear `error`, unlike the other fields.
                if (role == "admin") {
                    OutlinedTextField(
                        value = adminName,
                        onValueChange = { adminName = it },
                        shape = RoundedCornerShape(peyvFieldRadius),
                        colors = peyvFieldColors(),
                        label = { Text(stringResource(R.string.inv_name), style = peyvCaptionStyle) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                } else {
                    // With `name` still empty, the dropdown shows the "select" placeholder passed
                    // as its last argument.
                    PeyvChoiceDropdown(
                        stringResource(R.string.account_link),
                        names,
                        name,
                        { name = it; error = null },
                        Modifier.fillMaxWidth(),
                        stringResource(R.string.select)
                    )
                }
                // The error sits at the bottom of the scrollable column, under the field that
                // caused it.
                error?.let {
                    Spacer(Modifier.height(space8))
                    Text(it, style = peyvCaptionStyle.copy(color = peyvDanger))
                }
            }
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface
    )
}

/**
 * Lets the admin set a new temporary password for one user.
 */
@Composable
fun AdminPasswordDialog(
    account: AppUser,
    onDismiss: () -> Unit,
    onDone: (String) -> Unit
) {
    // A new password is generated once and kept by `remember`, so the admin can save it unchanged.
    var password by remember { mutableStateOf(peyvMakePassword()) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    val shortPasswordText = stringResource(R.string.error_short_password)
    val failedText = stringResource(R.string.upload_failed)

    fun submit() {
        if (loading) return
        // Length is the only local check here; any other rule is left to `adminSetPassword`.
        if (password.length < 6) {
            error = shortPasswordText
            return
        }
        // `pw` is sent to the server and also handed to `onDone`, so the caller can show the same
        // password that was set.
        val pw = password
        loading = true
        // The account is addressed by its `uid`; its email is only shown on screen.
        FirebaseAuth.getInstance().adminSetPassword(account.uid, pw)
            .addOnCompleteListener { task ->
                loading = false
                // Every failure, whatever its cause, shows the same generic message.
                if (task.isSuccessful) onDone(pw)
                else error =
                    failedText
            }
    }

    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PeyvTertiaryButton(stringResource(R.string.save), ::submit, color = peyvPurple)
        },
        modifier = peyvDialogEnter(),
        dismissButton = { PeyvTertiaryButton(stringResource(R.string.cancel), onDismiss) },
        title = { Text(stringResource(R.string.acc_reset), style = peyvCardTitleStyle) },
        text = {
            Column {
                // The account's email is shown LTR so the admin can see whose password is being
                // reset.
                androidx.compose.runtime.CompositionLocalProvider(
                    androidx.compose.ui.platform.LocalLayoutDirection provides
                        androidx.compose.ui.unit.LayoutDirection.Ltr
                ) { Text(account.email, style = peyvCaptionStyle) }
                Spacer(Modifier.height(space12))
                LtrField(
                    stringResource(R.string.acc_new_password),
                    password,
                    { password = it; error = null }
                )
                PeyvTertiaryButton(
                    stringResource(R.string.acc_generate),
                    { password = peyvMakePassword() },
                    color = peyvPurple
                )
                // Unlike the other dialogs, no spacer is added before the error text.
                error?.let {
                    Text(it, style = peyvCaptionStyle.copy(color = peyvDanger))
                }
            }
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface
    )
}

/**
 * Lets the signed-in user set a new password; the current one is required.
 */
@Composable
fun ChangePasswordDialog(onDismiss: () -> Unit, onDone: () -> Unit) {
    var current by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    val emptyFieldsText = stringResource(R.string.error_empty_fields)
    val shortPasswordText = stringResource(R.string.error_short_password)
    val mismatchText = stringResource(R.string.pw_mismatch)
    val wrongPasswordText = stringResource(R.string.error_wrong_password)
    val networkText = stringResource(R.string.error_network)
    val failedText = stringResource(R.string.upload_failed)

    fun submit() {
        if (loading) return
        // The empty-field check comes first, then length, then the match. For example, current
        // "x", new "abc123" and confirm "" shows the mismatch message.
        error = when {
            current.isEmpty() || newPassword.isEmpty() ->
                emptyFieldsText
            newPassword.length < 6 -> shortPasswordText
            newPassword != confirm -> mismatchText
            else -> null
        }
        if (error != null) return
        loading = true
        // The current password goes to `changePassword` with the new one. A
        // `FirebaseAuthInvalidCredentialsException` from that call is shown as the wrong-password
        // message.
        FirebaseAuth.getInstance().changePassword(current, newPassword)
            .addOnCompleteListener { task ->
                loading = false
                if (task.isSuccessful) onDone()
                else error = when (task.exception) {
                    is FirebaseAuthInvalidCredentialsException ->
                        wrongPasswordText
                    is FirebaseNetworkException ->
                        networkText
                    else -> failedText
                }
            }
    }

    androidx.compose.material3.AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PeyvTertiaryButton(stringResource(R.string.save), ::submit, color = peyvPurple)
        },
        modifier = peyvDialogEnter(),
        dismissButton = { PeyvTertiaryButton(stringResource(R.string.cancel), onDismiss) },
        title = { Text(stringResource(R.string.pw_change), style = peyvCardTitleStyle) },
        text = {
            Column {
                // All three fields are masked with `PasswordVisualTransformation` and use the
                // password keyboard.
                LtrField(
                    stringResource(R.string.pw_current),
                    current,
                    { current = it; error = null },
                    secret = true
                )
                Spacer(Modifier.height(space8))
                LtrField(
                    stringResource(R.string.pw_new),
                    newPassword,
                    { newPassword = it; error = null },
                    secret = true
                )
                Spacer(Modifier.height(space8))
                LtrField(
                    stringResource(R.string.pw_new2),
                    confirm,
                    { confirm = it; error = null },
                    secret = true
                )
                error?.let {
                    Spacer(Modifier.height(space8))
                    Text(it, style = peyvCaptionStyle.copy(color = peyvDanger))
                }
            }
        },
        shape = RoundedCornerShape(peyvCardRadius + space4),
        containerColor = peyvSurface
    )
}
