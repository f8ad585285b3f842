package com.instabug.library.visualusersteps

/** Captures what reproduction steps need while a feature asks for them. */
interface ReproCapturingProxy
