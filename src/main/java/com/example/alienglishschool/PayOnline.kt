/*
 * Renders a card with an online tuition payment button, and a dialog where the user confirms an
 * amount and phone before a payment start request is sent. The card holds one remembered flag, and
 * the dialog is composed only while that flag is true. The dialog keeps the amount, phone, busy
 * and error values in remembered state. On confirm it posts a JSON body through Supa, opens the
 * returned URL and closes itself. On failure it stays open and shows an error instead.
 */
package com.example.alienglishschool

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.sp
import com.example.alienglishschool.supa.Supa
import com.example.alienglishschool.supa.SupaException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The student's id, name, phone and remaining balance go unchanged to the dialog, which uses them
 * only to prefill fields and build the request.
 */
@Composable
fun PayOnlineCard(studentId: String, name: String, phone: String, remaining: Double) {
    // Both cancel and a successful payment start reset this flag through onDismiss.
    var showDialog by remember { mutableStateOf(false) }

    // The text column takes weight 1f, so it fills whatever width the button leaves at its natural
    // size.
    PeyvCard(modifier = Modifier.padding(bottom = space12)) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.pay_online), style = peyvBodyStrongStyle)
                Text(stringResource(R.string.pay_online_hint), style = peyvCaptionStyle)
            }
            Spacer(Modifier.width(space8))
            PeyvPrimaryButton(stringResource(R.string.pay_online), onClick = { showDialog = true })
        }
    }

    // Because the dialog leaves composition when closed, its remembered fields are recreated from
    // the current arguments each time it reopens.
    if (showDialog) {
        PayOnlineDialog(studentId = studentId, name = name, phone = phone, remaining = remaining, onDismiss = { showDialog = false })
    }
}

@Composable
private fun PayOnlineDialog(
    studentId: String,
    name: String,
    phone: String,
    remaining: Double,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // This scope is cancelled when the dialog leaves composition, so dismissing mid-request
    // cancels the coroutine.
    val scope = rememberCoroutineScope()
    // The prefill truncates the balance toward zero, so 2500.75 gives "2500". A zero or negative
    // balance gives an empty field.
    var amount by remember { mutableStateOf(if (remaining > 0) remaining.toLong().toString() else "") }
    var payPhone by remember { mutableStateOf(phone) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    val failText = stringResource(R.string.pay_online_failed)
    val offText = stringResource(R.string.pay_online_off)
    // Keyboards for amount and phone use Latin digits.
    val digitsLocales = LocaleList(Locale("en"))

    // Empty or unparseable text reads as 0, which keeps the confirm button disabled.
    val amountValue = amount.toLongOrNull() ?: 0L

    // The confirm button is disabled while busy is true, so only one request runs at a time.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                // Payments below 1000 are not accepted.
                enabled = !busy && amountValue >= 1000 && payPhone.isNotBlank(),
                onClick = {
                    busy = true
                    error = ""
                    scope.launch {
                        // A blank name is sent as "-". The language is "fa" only when the content
                        // language is exactly "fa"; any other value sends "ckb".
                        val body = JSONObject()
                            .put("name", name.ifBlank { "-" })
                            .put("phone", payPhone.trim())
                            .put("purpose", "tuition")
                            .put("amount", amountValue)
                            .put("lang", if (PeyvSession.contentLanguage == "fa") "fa" else "ckb")
                            .put("sid", studentId)
                        // Any exception from the request, reading the text or parsing the JSON
                        // becomes an empty URL. A "pay_off" SupaException picks the off message,
                        // and every other failure picks the generic one. optString returns "" when
                        // "url" is absent.
                        val url = runCatching {
                            val res = Supa.request("POST", "/pay/start", body.toString().toByteArray())
                            JSONObject(res.text()).optString("url")
                        }.getOrElse {
                            error = if ((it as? SupaException)?.code == "pay_off") offText else failText
                            ""
                        }
                        // Busy is cleared on both outcomes, so the button enables again after a
                        // failure.
                        busy = false
                        if (url.isNotEmpty()) {
                            peyvOpenUrl(context, url)
                            onDismiss()
                        } else if (error.isEmpty()) {
                            error = failText
                        }
                    }
                },
            ) { Text(stringResource(R.string.pay_online)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
        },
        title = { Text(stringResource(R.string.pay_online)) },
        containerColor = peyvSurface,
        modifier = peyvDialogEnter(),
        text = {
            Column {
                Text(stringResource(R.string.pay_online_hint), color = peyvInkMuted, fontSize = 13.sp)
                Spacer(Modifier.height(space12))
                // Each edit is stored as the result of peyvMoneyInput, and amountValue parses that
                // stored text, not the transformed display.
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = peyvMoneyInput(it) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = peyvLtrFieldStyle,
                    label = payOnlineAmount,
                    visualTransformation = peyvMoneyTransformation,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, hintLocales = digitsLocales),
                    singleLine = true,
                    colors = peyvFieldColors(),
                )
                Spacer(Modifier.height(space12))
                // The phone is kept untrimmed here and trimmed only when the body is built.
                OutlinedTextField(
                    value = payPhone,
                    onValueChange = { payPhone = peyvNumberInput(it) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = peyvLtrFieldStyle,
                    label = payOnlinePhone,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, hintLocales = digitsLocales),
                    singleLine = true,
                    colors = peyvFieldColors(),
                )
                // Each new attempt clears the error first, so an old message disappears when a
                // retry starts.
                if (error.isNotEmpty()) {
                    Spacer(Modifier.height(space8))
                    Text(error, color = peyvDanger, fontSize = 13.sp)
                }
            }
        },
    )
}
