/*
 * Turns a touched Android view into a TouchedView whose prominent label reads like "the button
 * "OK"" or "a switch". describeTouchedView first lets an optional extractor extension answer, then
 * dispatches on the view's kind to one labeler per widget type. Most labelers set the label right
 * away and return an already completed future. Icon-only buttons, menu items and tabs instead save
 * the icon bitmap on the IO pool and finish the future there. Tab layouts finish only when a tab
 * selection callback arrives. A single shared instance is created lazily in the companion.
 */
package com.instabug.library.visualusersteps

import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.view.menu.MenuItemImpl
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.BaseOnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.instabug.library.core.InstabugCore
import com.instabug.library.internal.servicelocator.CoreServiceLocator
import com.instabug.library.util.BitmapUtils
import com.instabug.library.util.InstabugSDKLogger
import com.instabug.library.util.threading.PoolProvider
import com.instabug.library.util.threading.SettableFuture
import java.util.concurrent.Future

/**
 * A singleton reached through instance; the private constructor keeps callers from creating
 * others.
 */
internal class VisualStepsLabeler private constructor() {
    /**
     * Returns null only when an extension exists, its extract gives null and its
     * shouldDependOnNative is false. Otherwise the future carries a TouchedView whose parent is
     * the repro-steps proxy's currentParent.
     */
    fun describeTouchedView(view: View): Future<TouchedView>? {
        val touchedView = TouchedView().apply {
            setParent(CoreServiceLocator.getReproStepsProxy().currentParent)
        }

        // A non-null extension result replaces the native description and is returned at once.
        // Native labeling below runs only when the extension is absent or extract yields null.
        CoreServiceLocator.getTouchedViewExtractorExtension()?.extract(view, touchedView)?.also {
            return touchedViewFuture(it)
        }
        // Label natively only when there is no extension or it defers to native extraction.
        return if (CoreServiceLocator.getTouchedViewExtractorExtension()?.shouldDependOnNative != false) {
            resolveViewLabel(touchedView, view)
        } else {
            null
        }
    }

    /**
     * With skipPrefix set, the bare prefix "the button " is returned whatever the text. Otherwise
     * blank or null text gives "a button": for example, ("  ", false) gives "a button" and ("OK",
     * false) gives "the button "OK"".
     */
    fun describeButtonText(buttonText: String?, skipPrefix: Boolean): String {
        val nonBlankText = buttonText?.takeIf { it.isNotBlank() }
        return if (skipPrefix) {
            "the button "
        } else {
            if (nonBlankText != null) "the button \"$buttonText\"" else "a button"
        }
    }

    /**
     * Checks run top to bottom and the first true one picks the labeler, so a view that passes
     * several checks gets only the earliest. A view matching none is returned without a prominent
     * label being set.
     */
    private fun resolveViewLabel(touchedView: TouchedView, target: View): Future<TouchedView> = when {
        target.isButton -> labelButton(touchedView, target as Button)
        target.isTextView -> labelTextView(touchedView, target as TextView)
        target.isTabLayout -> labelTabLayout(touchedView, target as TabLayout)
        target.isMenuItem -> labelMenuItem(touchedView, target)
        target.isImageButton -> labelImageButton(touchedView, target as ImageButton)
        target.isImageView -> labelImageView(touchedView, target as ImageView)
        target.isSwitch -> labelSwitch(touchedView, target as CompoundButton)
        target.isSeekBar -> labelSeekBar(touchedView, target as SeekBar)
        target is ViewGroup -> labelGroup(touchedView, target)
        else -> touchedViewFuture(touchedView)
    }

    /**
     * Only navigation and bottom-navigation item views carry item data; for any other view the
     * label stays null and null is set as the prominent label. A title wins over the icon, and the
     * icon wins over the content description. A non-private icon returns the asynchronous capture
     * future instead.
     */
    private fun labelMenuItem(touchedView: TouchedView, view: View): Future<TouchedView> {
        var label: String? = null
        getMenuItemData(view)?.let { item ->
            if (!TextUtils.isEmpty(item.title)) {
                label = "the button \"${item.title}\""
            } else if (item.icon != null && !view.isPrivateView) {
                return captureButtonIcon(touchedView, view, item.icon)
            } else if (!TextUtils.isEmpty(item.contentDescription)) {
                label = "the button \"${item.contentDescription}\""
            } else {
                label = "a button"
            }
        }
        touchedView.setProminentLabel(label)
        return touchedViewFuture(touchedView)
    }

    /**
     * The progress is appended as an integer: description "Volume" at progress 40 gives "the
     * slider "Volume" to 40", and no description gives "a slider to 40".
     */
    private fun labelSeekBar(touchedView: TouchedView, seekBar: SeekBar): Future<TouchedView> {
        val label = if (seekBar.hasContentDescription()) {
            "the slider \"%s\" to %d".format(seekBar.contentDescription, seekBar.progress)
        } else {
            "a slider to %d".format(seekBar.progress)
        }
        touchedView.setProminentLabel(label)
        return touchedViewFuture(touchedView)
    }

    /**
     * Visible text is preferred over the content description; this path does not consult the
     * private-view flag.
     */
    private fun labelSwitch(touchedView: TouchedView, switch: CompoundButton): Future<TouchedView> {
        val label = if (switch.hasText()) {
            "the switch \"${switch.text}\""
        } else if (switch.hasContentDescription()) {
            "the switch \"${switch.contentDescription}\""
        } else {
            "a switch"
        }
        touchedView.setProminentLabel(label)
        return touchedViewFuture(touchedView)
    }

    /**
     * compoundDrawables is ordered left, top, right, bottom, so the first non-null drawable in
     * that order is used; returns null when none is set.
     */
    fun Button.firstCompoundDrawable(): Drawable? {
        return compoundDrawables.filterNotNull().firstOrNull()
    }

    /**
     * Building the label for containers is left wholly to ViewGroupLabeler.
     */
    private fun labelGroup(touchedView: TouchedView, group: ViewGroup): Future<TouchedView> {
        val label = ViewGroupLabeler(group).buildGroupLabel()
        touchedView.setProminentLabel(label)
        return touchedViewFuture(touchedView)
    }

    /**
     * A private image falls back to "an image" without reading its content description.
     */
    private fun labelImageView(touchedView: TouchedView, imageView: ImageView): Future<TouchedView> {
        val label = imageView.takeIf { !it.isPrivateView }?.let {
            if (it.hasContentDescription()) "the image \"${it.contentDescription}\"" else "an image"
        } ?: "an image"

        touchedView.setProminentLabel(label)
        return touchedViewFuture(touchedView)
    }

    /**
     * Text wins and is passed through trimLabel. A description alone is labeled as a button.
     * Private views, or views with neither text nor description, end at "a label".
     */
    private fun labelTextView(touchedView: TouchedView, textView: TextView): Future<TouchedView> {
        val label = textView.takeIf { !it.isPrivateView }?.let {
            if (it.hasText()) {
                "the label \"${it.text?.toString()?.trimLabel()}\""
            } else if (it.hasContentDescription()) {
                "the button \"${it.contentDescription?.toString()?.trimLabel()}\""
            } else {
                null
            }
        } ?: "a label"
        touchedView.setProminentLabel(label)
        return touchedViewFuture(touchedView)
    }

    /**
     * The description-based label is the default, kept when the button has no text and no compound
     * drawable. Private buttons get "a button"; otherwise text wins. An icon-only button hands off
     * to captureButtonIcon, whose future replaces the synchronous one.
     */
    private fun labelButton(touchedView: TouchedView, button: Button): Future<TouchedView> {
        var label: String = buttonDescription(button)
        if (button.isPrivateView) {
            label = "a button"
        } else if (button.hasText()) {
            label = "the button \"${button.text}\""
        } else {
            button.firstCompoundDrawable()?.let { return captureButtonIcon(touchedView, button, it) }
        }
        touchedView.setProminentLabel(label)
        return touchedViewFuture(touchedView)
    }

    private fun buttonDescription(button: Button) = if (button.hasContentDescription()) {
        "the button \"${button.contentDescription}\""
    } else {
        "a button"
    }

    /**
     * Unlike menu items, the content description is checked before the drawable here, so a
     * described image button never triggers a bitmap save.
     */
    private fun labelImageButton(touchedView: TouchedView, imageButton: ImageButton): Future<TouchedView> { return (if (imageButton.isPrivateView) {
        "a button"
    } else if (imageButton.hasContentDescription()) {
        "the button \"${imageButton.contentDescription}\""
    } else if (imageButton.drawable != null) {
        return captureButtonIcon(touchedView, imageButton, imageButton.drawable)
    } else {
        "a button"
    }).let {
        touchedView.setProminentLabel(it)
        touchedViewFuture(touchedView)
    } }

    // The label is only known once the tab layout reports the touched tab.
    private fun labelTabLayout(touchedView: TouchedView, tabLayout: TabLayout): Future<TouchedView> {
        // Returned unfinished. It completes from the listener on the next select or reselect,
        // possibly through a chained icon future.
        val labelFuture = SettableFuture()

        // Unselected is ignored because it reports the tab being left, not the one touched.
        val tabSelectedListener = object : BaseOnTabSelectedListener<Tab> {
            private fun handleSelection(tab: Tab?, tabLayout: TabLayout) {
                if (tab != null) labelTab(touchedView, tab, labelFuture, tabLayout) else labelFuture.set(touchedView)
                // Removing itself after the first callback makes each registration label just one
                // touch. Without it, later selections would call set on a future that has already
                // been completed.
                tabLayout.removeOnTabSelectedListener(this)
            }

            override fun onTabReselected(tab: Tab?) = handleSelection(tab, tabLayout)
            override fun onTabSelected(tab: Tab?) = handleSelection(tab, tabLayout)
            override fun onTabUnselected(tab: Tab?) {}
        }

        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        return labelFuture
    }

    /**
     * The order is text, then the icon unless the tab layout is private, then the content
     * description, then "a button". Only the icon branch completes through setFuture, chaining the
     * IO capture.
     */
    private fun labelTab(touchedView: TouchedView, tab: Tab, labelFuture: SettableFuture, tabLayout: TabLayout) {
        if (!TextUtils.isEmpty(tab.text)) {
            touchedView.setProminentLabel("the button \"${tab.text}\"")
            labelFuture.set(touchedView)
        } else if (tab.icon != null && !tabLayout.isPrivateView) {
            labelFuture.setFuture(captureTabIcon(touchedView, tab.icon))
        } else if (!TextUtils.isEmpty(tab.contentDescription)) {
            touchedView.setProminentLabel("the button \"${tab.contentDescription}\"")
            labelFuture.set(touchedView)
        } else {
            touchedView.setProminentLabel("a button")
            labelFuture.set(touchedView)
        }
    }

    /**
     * Both Material item views expose the MenuItemImpl they render; other views give null.
     */
    private fun getMenuItemData(view: View): MenuItemImpl? = when (view) {
        is NavigationMenuItemView -> view.itemData
        is BottomNavigationItemView -> view.itemData
        else -> null
    }

    companion object {
        /**
         * Built once on first access; Kotlin's default lazy synchronizes that initialization.
         */
        @JvmStatic
        val instance: VisualStepsLabeler by lazy { VisualStepsLabeler() }
    }

    /**
     * Saves the icon on the IO pool and completes with the same TouchedView after changing it. On
     * success the label becomes the bare "the button " and the icon URI and name are set. A null
     * URI resets the label to "a button". Any throwable goes to onIconSaveError.
     */
    private fun captureButtonIcon(
        touchedView: TouchedView,
        view: View,
        icon: Drawable?,
    ): Future<TouchedView> {
        // Taken on the calling thread, before the task is queued, and handed to
        // saveDrawableBitmap.
        val timestamp = System.currentTimeMillis()
        return PoolProvider.submitIOTask {
            try {
                val uri = BitmapUtils.saveDrawableBitmap(icon, timestamp)
                if (uri != null) {
                    touchedView.setIconFromUri(uri)
                } else {
                    touchedView.clearIcon()
                }
            } catch (t: Throwable) {
                touchedView.onIconSaveError(view, t)
            }
            touchedView
        }
    }

    /**
     * Logs only when the throwable has a message. It then keeps a description-based label if the
     * view has one, or resets to "a button" with no icon.
     */
    private fun TouchedView.onIconSaveError(
        view: View,
        t: Throwable,
    ) {
        if (t.message != null) {
            InstabugSDKLogger.e("IBG-Core", "Error saving button icon bitmap: ${t.message}")
        }

        if (view.hasContentDescription()) {
            setProminentLabel("the button \"${view.contentDescription}\"")
        } else {
            clearIcon()
        }
    }

    /**
     * Resets all three fields together, so the label and icon fields agree after a failed or empty
     * save.
     */
    private fun TouchedView.clearIcon() {
        setProminentLabel("a button")
        setIconURI(null)
        setIconName(null)
    }

    /**
     * The label matches what describeButtonText returns with skipPrefix. The icon name is the
     * URI's last path segment, so a path ending in icons/abc.png gives "abc.png". The path is
     * passed on only when the URI has one.
     */
    private fun TouchedView.setIconFromUri(uri: Uri) {
        setProminentLabel("the button ")
        setIconURI(uri.toString())
        setIconName(uri.lastPathSegment)
        if (uri.path != null) {
            InstabugCore.encryptBeforeMarshmallow(uri.path!!)
        }
    }

    /**
     * Unlike captureButtonIcon, any error resets the label to "a button" rather than falling back
     * to the tab's content description.
     */
    private fun captureTabIcon(touchedView: TouchedView, icon: Drawable?): Future<TouchedView> {
        val timestamp = System.currentTimeMillis()
        return PoolProvider.submitIOTask {
            try {
                val uri = BitmapUtils.saveDrawableBitmap(icon, timestamp)
                if (uri != null) {
                    touchedView.setIconFromUri(uri)
                } else {
                    touchedView.clearIcon()
                }
            } catch (t: Throwable) {
                if (t.message != null) {
                    InstabugSDKLogger.e("IBG-Core", "Error while saving tab icon: " + t.message)
                }
                touchedView.clearIcon()
            }
            touchedView
        }
    }
}
