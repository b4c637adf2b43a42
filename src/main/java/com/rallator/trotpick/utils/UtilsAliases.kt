/*
 * Lets this package use the unnamed helper classes under their short names.
 */
package com.rallator.trotpick.utils

typealias AppLogger = unnamed.AppLogger
typealias EventTracker = unnamed.EventTracker
typealias NavigationActions = unnamed.NavigationActions
typealias PreferenceUtil = unnamed.PreferenceUtil
