/*
 * Extension flags that classify views by class. One view can match several flags; an ImageButton,
 * for example, is also an ImageView.
 */
package com.instabug.library.visualusersteps

import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.internal.NavigationMenuItemView
import com.google.android.material.tabs.TabLayout

// Compound buttons (switches, check boxes) are Buttons and TextViews too; they are left to isSwitch.
val View.isButton get() = this is Button && this !is CompoundButton
/**
 * Excludes Buttons, so a Button counts as a button here but not as a text view.
 */
val View.isTextView get() = this is TextView && this !is Button
val View.isTabLayout get() = this is TabLayout
/**
 * Navigation drawer items and bottom navigation items both count as menu items.
 */
val View.isMenuItem get() = this is NavigationMenuItemView || this is BottomNavigationItemView
val View.isImageButton get() = this is ImageButton
val View.isImageView get() = this is ImageView
val View.isSwitch get() = this is CompoundButton
/**
 * Matches SeekBar only; other progress views don't match.
 */
val View.isSeekBar get() = this is SeekBar
