/*
 * Starts Koin with the application context and one module of singletons for the native-library
 * helper, the network module and the two preference classes.
 */
package com.rallator.trotpick

import android.app.Application
import com.rallator.trotpick.network.NetworkModule
import com.rallator.trotpick.utils.JniLibUtil
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import unnamed.PreferenceStore
import unnamed.PreferenceUtil

/** Koin for TrotPickApplication: what the presenters inject. */
fun startAppKoin(app: Application) {
    startKoin {
        androidContext(app)
        modules(module {
            single { JniLibUtil() }
            // get() resolves the JniLibUtil single declared above.
            single { NetworkModule(get()) }
            single { PreferenceUtil(androidContext()) }
            single { PreferenceStore(androidContext()) }
        })
    }
}
