package com.dortedex.smartisland.birth

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dortedex.smartisland.MainActivity
import java.time.LocalDate
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AgeScreenTest {
    @get:Rule val composeRule = createAndroidComposeRule<MainActivity>()
    private val zone = TimeZone.getDefault()

    /**
     * The default time zone is JVM-wide, so it is restored after each test.
     */
    @After fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun confirmingThePickerKeepsTheBirthdayInAZoneAheadOfUtc() {
        // Shanghai is UTC+8, so local midnight on 10 May 2000 is 16:00 UTC on 9 May. Any step that
        // mixes the picker's UTC millis with local time would store the 9th.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        val repository = BirthdayRepository(ApplicationProvider.getApplicationContext())
        runBlocking { repository.saveBirthday(LocalDate.of(2000, 5, 10)) }
        composeRule.runOnUiThread { composeRule.activity.setContent { AgeScreen() } }
        composeRule.onNodeWithText("修改生日").performClick()
        // Confirming without touching the picker should write back exactly the date the picker was
        // opened with.
        composeRule.onNodeWithText("确定").performClick()
        composeRule.waitForIdle()
        assertEquals(LocalDate.of(2000, 5, 10), runBlocking { repository.birthday.first() })
    }
}
