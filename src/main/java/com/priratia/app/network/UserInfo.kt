package com.priratia.app.network

import kotlinx.serialization.Serializable

/**
 * 用户信息
 */
@Serializable
data class UserInfo(
    val id: String,
    val nickname: String,
    val token: String
)
