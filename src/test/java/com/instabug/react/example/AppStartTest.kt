/*
 * Builds MainActivity under Robolectric through setup(), then checks both halves of app start. The
 * first child of the content view must be a TextView showing the main component's name. The
 * application must be MainApplication, and Instabug must be enabled with that very application
 * object as its context.
 */
package com.instabug.react.example

import android.widget.TextView
import com.instabug.library.Instabug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsTheSdkAndShowsTheMainComponent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = (activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView).text
        println("Screen shows: $screen")

        assertEquals("InstabugExample", screen.toString())
        assertTrue(RuntimeEnvironment.getApplication() is MainApplication)
        assertTrue(Instabug.isEnabled())
        assertSame(RuntimeEnvironment.getApplication(), Instabug.getApplicationContext())
    }
}
