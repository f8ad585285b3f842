package com.instabug.commons.utils

import android.os.Build

/** From API 30 (R) the OS records why a process ended, so captors need record less themselves. */
fun supportsModernCapture(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
