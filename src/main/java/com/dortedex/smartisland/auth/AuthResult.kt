/*
 * Two outcomes: a shared Success object, or a Failure carrying a message.
 */
package com.dortedex.smartisland.auth

/** Outcome of a login or registration call. */
sealed class AuthResult {
    object Success : AuthResult()
    data class Failure(val message: String) : AuthResult()
}
