// STAND-IN for the account sign-in service, which is not part of this app. The System tab's login /
// register dialog calls it; accounts live in memory for the life of the process.
package com.dortedex.smartisland.stubs

import com.dortedex.smartisland.auth.AuthResult
import java.util.concurrent.ConcurrentHashMap

object SignInServiceStandIn {
    private class Account(val email: String, val password: String)

    private val accounts = ConcurrentHashMap<String, Account>()

    fun register(username: String, email: String, password: String): AuthResult = when {
        username.isBlank() || email.isBlank() || password.isBlank() -> AuthResult.Failure("请填写用户名、邮箱和密码")
        accounts.putIfAbsent(username.trim(), Account(email.trim(), password)) != null -> AuthResult.Failure("用户名已被占用")
        else -> AuthResult.Success
    }

    fun login(username: String, password: String): AuthResult =
        if (accounts[username.trim()]?.password == password) AuthResult.Success else AuthResult.Failure("用户名或密码错误")
}
