package com.priratia.app.network

/**
 * 同步异常
 */
class SyncException(message: String) : Exception(message)
