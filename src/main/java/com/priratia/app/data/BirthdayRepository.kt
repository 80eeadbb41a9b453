/*
 * Stores a birth date as three separate long preferences plus a lifespan in years, and exposes
 * each as a Flow that re-emits whenever the shared dataStore changes.
 */
package com.priratia.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class BirthdayRepository(private val context: Context) {

    private object Keys {
        val BIRTH_YEAR  = longPreferencesKey("birth_year")
        val BIRTH_MONTH = longPreferencesKey("birth_month")
        val BIRTH_DAY   = longPreferencesKey("birth_day")
        val LIFESPAN    = longPreferencesKey("lifespan_years")
    }

    /**
     * Emits null unless all three parts are stored, or when they form an invalid date such as
     * month 2, day 30, which LocalDate.of rejects.
     */
    val birthday: Flow<LocalDate?> = context.dataStore.data.map { prefs ->
        val year  = prefs[Keys.BIRTH_YEAR]
        val month = prefs[Keys.BIRTH_MONTH]
        val day   = prefs[Keys.BIRTH_DAY]
        if (year != null && month != null && day != null) {
            try { LocalDate.of(year.toInt(), month.toInt(), day.toInt()) }
            catch (e: Exception) { null }
        } else null
    }

    // Falls back to 100 years when no lifespan has been stored.
    val lifespan: Flow<Int> = context.dataStore.data.map { prefs ->
        (prefs[Keys.LIFESPAN] ?: 100L).toInt()
    }

    suspend fun saveBirthday(date: LocalDate) {
        // All three parts are written in one edit, so readers never see a new year paired with an
        // old month.
        context.dataStore.edit { prefs ->
            prefs[Keys.BIRTH_YEAR]  = date.year.toLong()
            prefs[Keys.BIRTH_MONTH] = date.monthValue.toLong()
            prefs[Keys.BIRTH_DAY]   = date.dayOfMonth.toLong()
        }
    }

    suspend fun saveLifespan(years: Int) {
        context.dataStore.edit { prefs ->
            prefs[Keys.LIFESPAN] = years.toLong()
        }
    }
}
