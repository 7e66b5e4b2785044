/*
 * Renders a sign-in form whose email, password, field errors, loading flag and result banner all
 * live in remembered MutableState objects owned by LoginScreen. Pressing the primary button calls
 * submit. submit clears the banner and runs validate, which sets or clears both field errors. Only
 * when both fields pass does it set loading and start an email/password sign-in. The completion
 * listener clears loading, then either calls onSuccess or puts a message chosen by describe into
 * the banner. Every user-facing string is resolved during composition and passed down as a plain
 * parameter, so the helper functions never read resources themselves.
 */
package com.example.alienglishschool

import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp
import com.example.alienglishschool.supa.FirebaseAuth
import com.example.alienglishschool.supa.FirebaseAuthInvalidCredentialsException
import com.example.alienglishschool.supa.FirebaseAuthInvalidUserException
import com.example.alienglishschool.supa.FirebaseNetworkException
import com.example.alienglishschool.supa.FirebaseTooManyRequestsException

/** Minimum password length accepted by validation. */
private const val MinPasswordLength = 6

/** Preview of the login screen with no-op callbacks. */
@Composable
fun LoginPreview() {
    // Both callbacks keep their empty-lambda defaults, so back and a successful sign-in do nothing
    // here.
    LoginScreen()
}

// ---------------------------------------------------------------------------
// Validation
// ---------------------------------------------------------------------------

/** Validates the form. Sets field errors and returns `true` when all fields pass. */
private fun validate(
    emptyFields: String,
    invalidEmail: String,
    shortPassword: String,
    email: MutableState<String>,
    emailError: MutableState<String?>,
    password: MutableState<String>,
    passwordError: MutableState<String?>,
): Boolean {
    val e = email.value.trim()
    // The first matching branch wins, so an empty field reports emptyFields rather than
    // invalidEmail. A passing value writes null, which clears any earlier message.
    emailError.value = when {
        e.isEmpty() -> emptyFields
        !Patterns.EMAIL_ADDRESS.matcher(e).matches() -> invalidEmail
        else -> null
    }
    // For example, "abc12" has length 5, below 6, and gets shortPassword, while "abc123" passes.
    // An empty password reports emptyFields before the length check runs.
    passwordError.value = when {
        password.value.isEmpty() -> emptyFields
        password.value.length < MinPasswordLength -> shortPassword
        else -> null
    }
    // Both errors are written before this check, so one failed submit marks every bad field at
    // once instead of stopping at the first.
    return emailError.value == null && passwordError.value == null
}

/** Maps a sign-in exception to a user-facing message. */
private fun describe(
    disabled: String,
    noAccount: String,
    wrongPassword: String,
    network: String,
    tooMany: String,
    loginFailed: String,
    e: Exception?,
): String = when (e) {
    is FirebaseAuthInvalidUserException ->
        if (e.errorCode == "ERROR_USER_DISABLED") disabled else noAccount
    is FirebaseAuthInvalidCredentialsException -> wrongPassword
    is FirebaseNetworkException -> network
    is FirebaseTooManyRequestsException -> tooMany
    else -> loginFailed
}

/**
 * Validates and signs in. On success invokes [onSuccess] so the caller can
 * navigate on; on failure shows the error banner.
 */
private fun submit(
    feedback: MutableState<Feedback?>,
    emptyFields: String,
    invalidEmail: String,
    shortPassword: String,
    email: MutableState<String>,
    emailError: MutableState<String?>,
    password: MutableState<String>,
    passwordError: MutableState<String?>,
    loading: MutableState<Boolean>,
    onSuccess: () -> Unit,
    disabled: String,
    noAccount: String,
    wrongPassword: String,
    network: String,
    tooMany: String,
    loginFailed: String,
) {
    // Clearing first keeps an old banner, either a sign-in error or the forgot-password note, from
    // staying on screen beside new field errors or during a new attempt.
    feedback.value = null
    // Returning here leaves loading unchanged, so a form that fails validation never starts a
    // request.
    if (!validate(emptyFields, invalidEmail, shortPassword, email, emailError, password, passwordError)) return

    // The button draws its loading state from this flag. The listener resets it first, whatever
    // the outcome.
    loading.value = true
    // The same trimmed email that passed validation is sent, together with the raw password.
    FirebaseAuth.getInstance()
        .signInWithEmailAndPassword(email.value.trim(), password.value)
        .addOnCompleteListener { task ->
            loading.value = false
            // On failure, describe receives the task's exception. For null or any unmapped type it
            // falls back to loginFailed. An invalid-user exception with code ERROR_USER_DISABLED
            // becomes disabled, and any other invalid-user exception becomes noAccount.
            if (task.isSuccessful) {
                onSuccess()
            } else {
                // isError = true makes the banner below use the danger tone and the error icon.
                feedback.value = Feedback(
                    describe(disabled, noAccount, wrongPassword, network, tooMany, loginFailed, task.exception),
                    isError = true,
                )
            }
        }
}

// ---------------------------------------------------------------------------
// Screen
// ---------------------------------------------------------------------------

/**
 * Login form inside [PeyvScreen]: email and password fields, a
 * forgot-password action, a result banner and the sign-in button.
 */
@Composable
fun LoginScreen(
    onBack: () -> Unit = {},
    onSuccess: () -> Unit = {},
) {
    // All form state is held with remember and passed by reference to submit, so writes made later
    // by the completion listener still reach the fields on screen and trigger recomposition.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val feedback = remember { mutableStateOf<Feedback?>(null) }
    val emailError = remember { mutableStateOf<String?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }

    // Resolved here so the non-composable callbacks below can use them.
    val emptyFields = stringResource(R.string.error_empty_fields)
    // Like emptyFields, these messages are read again on each recomposition, and the button's
    // onClick lambda passes the current values to submit.
    val invalidEmail = stringResource(R.string.error_invalid_email)
    val shortPassword = stringResource(R.string.error_short_password)
    val noAccount = stringResource(R.string.error_no_account)
    val wrongPassword = stringResource(R.string.error_wrong_password)
    val tooMany = stringResource(R.string.error_too_many)
    val network = stringResource(R.string.error_network)
    val disabled = stringResource(R.string.error_disabled)
    val loginFailed = stringResource(R.string.error_login_failed)
    val forgotNote = stringResource(R.string.forgot_note)
    // Both keyboards get this list as their hint locales. It is rebuilt on every recomposition
    // because it is not remembered.
    val enLocales = LocaleList(Locale("en"))

    // The form is drawn with the peyvSurface background, and the back action goes straight to the
    // caller's onBack.
    PeyvScreen(
        title = stringResource(R.string.login),
        onBack = onBack,
        background = peyvSurface,
    ) {
        // The column scrolls, so the button can still be reached once the keyboard padding from
        // imePadding shrinks the visible space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .peyvVerticalScroll()
                .imePadding(),
        ) {
            // Gap from the top bar to the first field.
            Spacer(Modifier.height(peyvSectionGap))

            // --- Email (mail glyph leading) ---------------------------------
            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it; emailError.value = null; feedback.value = null },
                textStyle = peyvLtrFieldStyle,
                label = { Text(stringResource(R.string.email)) },
                leadingIcon = {
                    Icon(
                        Icons.Outlined.MailOutline,
                        contentDescription = null,
                        // Red while the field has an error.
                        tint = if (emailError.value != null) peyvDanger else peyvInkFaint,
                    )
                },
                isError = emailError.value != null,
                supportingText = emailError.value?.let {
                    {
                        // This lambda exists only while emailError holds a message. When the error
                        // is null, supportingText is null and no helper line is shown. Typing in
                        // the field clears emailError and the banner in onValueChange.
                        Text(
                            text = it,
                            style = peyvMicroStyle.copy(color = peyvDanger),
                        )
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(peyvFieldRadius),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                    hintLocales = enLocales,
                ),
                modifier = Modifier
                    .clip(RoundedCornerShape(peyvFieldRadius))
                    .fillMaxWidth()
                    .heightIn(min = peyvFieldHeight),
                colors = peyvFieldColors(),
            )

            // This smaller card-sized gap separates the two fields, while the larger section gap
            // sits above the first field and above the button.
            Spacer(Modifier.height(peyvCardGap))

            // --- Password (show/hide eye leading) ---------------------------
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it; passwordError.value = null; feedback.value = null },
                textStyle = peyvLtrFieldStyle,
                label = { Text(stringResource(R.string.password)) },
                leadingIcon = {
                    // The eye icon is a button that toggles password visibility.
                    IconButton(
                        onClick = { passwordVisible.value = !passwordVisible.value },
                        modifier = Modifier.size(peyvMinTouch),
                    ) {
                        // While the password is visible the crossed-out eye is drawn, otherwise
                        // the open eye. The same passwordVisible flag selects the visual
                        // transformation further down. Typing clears passwordError and the banner,
                        // just as in the email field.
                        Icon(
                            imageVector = if (passwordVisible.value) Icons.Outlined.VisibilityOff
                                          else Icons.Outlined.Visibility,
                            contentDescription = null,
                            tint = if (passwordError.value != null) peyvDanger else peyvInkFaint,
                        )
                    }
                },
                isError = passwordError.value != null,
                supportingText = passwordError.value?.let {
                    {
                        // Shown only while passwordError is non-null, with the same danger micro
                        // style as the email helper text.
                        Text(
                            text = it,
                            style = peyvMicroStyle.copy(color = peyvDanger),
                        )
                    }
                },
                singleLine = true,
                visualTransformation = if (passwordVisible.value) VisualTransformation.None
                                       else PasswordVisualTransformation(),
                shape = RoundedCornerShape(peyvFieldRadius),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                    hintLocales = enLocales,
                ),
                modifier = Modifier
                    .clip(RoundedCornerShape(peyvFieldRadius))
                    .fillMaxWidth()
                    .heightIn(min = peyvFieldHeight),
                colors = peyvFieldColors(),
            )

            // ---- Forgot password (start-aligned, tertiary action) ---------
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = space4),
            ) {
                // The forgot-password action only shows forgotNote as a non-error banner. It sends
                // no request and leaves the field errors untouched.
                PeyvTertiaryButton(
                    text = stringResource(R.string.forgot_password),
                    onClick = { feedback.value = Feedback(text = forgotNote, isError = false) },
                )
            }

            // --- Transient result banner (success / error) ------------------
            feedback.value?.let { f ->
                Spacer(Modifier.height(space8))
                // One tone drives the whole banner: the background uses it at 10% alpha, the
                // border at 35%, and the icon and text at full strength.
                val tone = if (f.isError) peyvDanger else peyvSuccess
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(peyvCardRadius))
                        .background(tone.copy(alpha = 0.10f))
                        .border(peyvHairlineWidth, tone.copy(alpha = 0.35f), RoundedCornerShape(peyvCardRadius))
                        .padding(horizontal = space12 + 2.dp, vertical = space12),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A check icon marks a non-error banner such as the forgot-password note, and
                    // an error-outline icon marks a failed sign-in.
                    Icon(
                        imageVector = if (f.isError) Icons.Outlined.ErrorOutline else Icons.Outlined.CheckCircle,
                        contentDescription = null,
                        tint = tone,
                        modifier = Modifier.size(space16 + 2.dp),
                    )
                    Spacer(Modifier.width(space8 + 2.dp))
                    // The text is either a message chosen by describe or forgotNote. It stays
                    // until a field edit or the next submit clears it, or until a forgot-password
                    // tap replaces it.
                    Text(
                        text = f.text,
                        style = peyvCaptionStyle.copy(color = tone),
                    )
                }
            }

            // Gap before the primary button.
            Spacer(Modifier.height(peyvSectionGap))

            // --- Login button (with loading state) --------------------------
            PeyvPrimaryButton(
                text = stringResource(R.string.sign_in),
                onClick = {
                    submit(
                        feedback, emptyFields, invalidEmail, shortPassword,
                        email, emailError, password, passwordError,
                        loading, onSuccess, disabled, noAccount, wrongPassword, network, tooMany, loginFailed,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                loading = loading.value,
            )

            // Bottom padding beneath the button.
            Spacer(Modifier.height(40.dp))
        }
    }
}
