/*
 * Sends the auth form to the register or login callback, chosen by the mode flag. It then writes
 * the result back into the shared Compose state holders. A successful registration switches the
 * form to login mode, while a failure shows the returned message.
 */
package com.dortedex.smartisland.ui.sections

import androidx.compose.runtime.MutableState
import com.dortedex.smartisland.auth.AuthResult

internal object AuthSubmitAction {
    suspend fun run(
        onRegister: suspend (String, String, String) -> AuthResult,
        onLogin: suspend (String, String) -> AuthResult,
        isRegisterMode: MutableState<Boolean>,
        username: MutableState<String>,
        email: MutableState<String>,
        password: MutableState<String>,
        infoMsg: MutableState<String>,
        errorMsg: MutableState<String>,
        busy: MutableState<Boolean>
    ) {
        val result = if (isRegisterMode.value) {
            onRegister(username.value, email.value, password.value)
        } else {
            // Login takes only username and password, so the email field is ignored here.
            onLogin(username.value, password.value)
        }
        when (result) {
            is AuthResult.Success -> {
                // A successful login changes none of this form's state.
                if (isRegisterMode.value) {
                    infoMsg.value = "注册成功，请使用新账号登录"
                    isRegisterMode.value = false
                    // Clears only the password, so the username carries over into the login form.
                    password.value = ""
                }
            }
            is AuthResult.Failure -> errorMsg.value = result.message
        }
        // Clears the busy flag after both success and failure.
        busy.value = false
    }
}
