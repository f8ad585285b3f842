/*
 * Checks the text the visual user steps labeler builds for a touched view. describeTouchedView
 * returns a future, waited on for up to five seconds, whose prominentLabel names the view by kind:
 * buttons, labels, images, switches and sliders each get their own wording, a view tagged private
 * loses its text, and a plain group lists its visible children's texts and descriptions. Other
 * cases cover an icon-only button, whose icon is saved as a PNG file, a tab layout whose future
 * waits until a tab is selected, and an installed extractor extension that replaces the label.
 */
package com.instabug.library.visualusersteps

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuItemImpl
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.tabs.TabLayout
import com.instabug.library.R
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class VisualStepsLabelerTest {
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    /**
     * A shared instance, so an extractor installed on CoreServiceLocator affects it; the test that
     * installs one removes it in finally.
     */
    private val labeler = VisualStepsLabeler.instance

    /**
     * The !! requires a future for every view here; get gives up after five seconds instead of
     * hanging the test.
     */
    private fun describe(view: View) = labeler.describeTouchedView(view)!!.get(5, SECONDS)
    private fun label(view: View) = describe(view).prominentLabel

    @Test
    fun labelsEachKindOfView() {
        assertEquals("the button \"Send\"", label(Button(ctx).apply { text = "Send" }))
        // Content description is used when there is no text, with the same wording.
        assertEquals("the button \"Send\"", label(Button(ctx).apply { contentDescription = "Send" }))
        // Tagged private with instabug_private_view, the text is dropped and only the kind is
        // named.
        assertEquals("a button", label(Button(ctx).apply { text = "Pin"; setTag(R.id.instabug_private_view, true) }))
        assertEquals("the label \"Hello\"", label(TextView(ctx).apply { text = "Hello" }))
        val home = MenuBuilder(ctx).add("Home") as MenuItemImpl
        // initialize binds the menu item, whose title becomes the label.
        assertEquals("the button \"Home\"", label(BottomNavigationItemView(ctx).apply { initialize(home, 0) }))
        assertEquals("the button \"Close\"", label(ImageButton(ctx).apply { contentDescription = "Close" }))
        // No text or description: the kind alone, with an article.
        assertEquals("an image", label(ImageView(ctx)))
        assertEquals("the switch \"Wi-Fi\"", label(Switch(ctx).apply { text = "Wi-Fi" }))
        // A slider's label ends with its current progress.
        assertEquals("the slider \"Volume\" to 40", label(SeekBar(ctx).apply { contentDescription = "Volume"; progress = 40 }))
        val group = LinearLayout(ctx).apply {
            addView(TextView(ctx).apply { text = "Alice" })
            addView(TextView(ctx).apply { text = "Hidden"; visibility = View.GONE })
            addView(ImageView(ctx).apply { contentDescription = "Avatar" })
        }
        // Children's texts and descriptions are joined with a comma and a space; the GONE child is
        // left out.
        assertEquals("the view \"Alice, Avatar\"", label(group))
    }

    @Test
    fun labelsIconsTabsAndExtensionResults() {
        val icon = describe(Button(ctx).apply {
            setCompoundDrawablesWithIntrinsicBounds(ColorDrawable(Color.RED), null, null, null)
        })
        // An icon-only button gets a trailing space and no quoted name.
        assertEquals("the button ", icon.prominentLabel)
        // The icon is written to a file named icon_ plus digits and .png, and iconURI points at
        // that file on disk.
        assertTrue(icon.iconName!!.matches(Regex("icon_\\d+\\.png")))
        assertTrue(File(Uri.parse(icon.iconURI).path!!).isFile)

        val tabs = TabLayout(ctx).apply { addTab(newTab().setText("Home")); addTab(newTab().setText("Search")) }
        val tab = labeler.describeTouchedView(tabs)!!
        // The future stays pending until a tab is selected.
        assertFalse(tab.isDone)
        tabs.getTabAt(1)!!.select()
        // It completes with the tab that was selected.
        assertEquals("the button \"Search\"", tab.get(5, SECONDS).prominentLabel)

        // With this extension installed, its extract result replaces the labeler's own text.
        CoreServiceLocator.touchedViewExtractor = object : TouchedViewExtractorExtension {
            override val shouldDependOnNative = true
            override fun extract(view: View, touchedView: TouchedView) =
                touchedView.apply { prominentLabel = "the send key" }
        }
        try {
            assertEquals("the send key", label(Button(ctx).apply { text = "Send" }))
        } finally {
            // Removed so later tests get the built-in labels.
            CoreServiceLocator.touchedViewExtractor = null
        }
    }

    @Test
    fun describesButtonText() {
        assertEquals("the button \"OK\"", labeler.describeButtonText("OK", false))
        // Blank text counts as no text.
        assertEquals("a button", labeler.describeButtonText(" ", false))
        // true hides the text, as for private views, leaving the trailing space.
        assertEquals("the button ", labeler.describeButtonText("OK", true))
    }
}
