package com.priratia.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The store BirthdayRepository reads and writes. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "birthday")
