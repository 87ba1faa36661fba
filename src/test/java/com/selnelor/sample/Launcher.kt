package com.selnelor.sample

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: starts the app under Robolectric the way a phone's launcher does and prints what it
 * shows and says. Run it with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test fun start() {
        val activity = Phone.launch().get()
        // The phone's speech engine reports ready, as it does a moment after the app starts.
        Phone.engineReady()
        Phone.texts(activity).forEach { println("[screen] $it") }
        Phone.spoken().forEach { println("[spoken] $it") }
    }
}
