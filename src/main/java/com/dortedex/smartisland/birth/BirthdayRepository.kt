/*
 * Stores a birth date and a lifespan in a preferences DataStore and exposes both as flows. The
 * date is split into three Long entries, and it is read back only when all three exist. The
 * lifespan falls back to 100 years when it is unset.
 */
package com.dortedex.smartisland.birth

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.birthDataStore by preferencesDataStore(name = "liuguang_birth")

class BirthdayRepository(private val context: Context) {

    private object Keys {
        val BIRTH_YEAR = longPreferencesKey("birth_year")
        val BIRTH_MONTH = longPreferencesKey("birth_month")
        val BIRTH_DAY = longPreferencesKey("birth_day")
        val LIFESPAN = longPreferencesKey("lifespan_years")
    }

    val birthday: Flow<LocalDate?> = context.birthDataStore.data.map { prefs ->
        val year = prefs[Keys.BIRTH_YEAR]
        val month = prefs[Keys.BIRTH_MONTH]
        val day = prefs[Keys.BIRTH_DAY]
        if (year != null && month != null && day != null) {
            // An invalid stored combination, such as month 2 with day 30, makes LocalDate.of
            // throw, so the flow emits null instead of failing.
            try { LocalDate.of(year.toInt(), month.toInt(), day.toInt()) } catch (_: Exception) { null }
        } else null
    }

    val lifespan: Flow<Int> = context.birthDataStore.data.map { prefs ->
        (prefs[Keys.LIFESPAN] ?: 100L).toInt()
    }

    suspend fun saveBirthday(date: LocalDate) {
        // Writing all three fields in one edit keeps readers from seeing a half-updated date.
        context.birthDataStore.edit { prefs ->
            prefs[Keys.BIRTH_YEAR] = date.year.toLong()
            prefs[Keys.BIRTH_MONTH] = date.monthValue.toLong()
            prefs[Keys.BIRTH_DAY] = date.dayOfMonth.toLong()
        }
    }

    suspend fun saveLifespan(years: Int) {
        context.birthDataStore.edit { prefs ->
            prefs[Keys.LIFESPAN] = years.toLong()
        }
    }
}
