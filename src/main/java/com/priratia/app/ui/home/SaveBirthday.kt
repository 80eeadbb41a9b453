/*
 * Suspending wrapper that forwards the date to BirthdayRepository.saveBirthday, so it must be
 * called from a coroutine.
 */
package com.priratia.app.ui.home

import com.priratia.app.data.BirthdayRepository

import java.time.LocalDate

/**
 * 保存生日信息
 * （协程内调用）
 */
private suspend fun saveBirthday(
    repository: BirthdayRepository,
    date: LocalDate
) {
    repository.saveBirthday(date)
}
