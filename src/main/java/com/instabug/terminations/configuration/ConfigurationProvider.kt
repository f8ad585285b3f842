/*
 * Supplies the period that a period policy compares timestamps against.
 */
package com.instabug.terminations.configuration

internal interface ConfigurationProvider {
    /** The longest time, in the unit of the timestamps it is compared with, that still counts as within. */
    val period: Long
}
