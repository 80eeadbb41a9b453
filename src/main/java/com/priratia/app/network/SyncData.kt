package com.priratia.app.network

import kotlinx.serialization.Serializable

/**
 * 同步数据模型
 *
 * 包含用户画像参数
 */
@Serializable
data class SyncData(
    val birthYear: Int? = null,
    val birthMonth: Int? = null,
    val birthDay: Int? = null,
    val lifespan: Int? = null,
    val updatedAt: Long = 0
)
