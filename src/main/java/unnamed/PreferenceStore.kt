package unnamed

import android.content.Context

/** Second name of PreferenceUtil (Java callers construct it; Koin binds both types). */
class PreferenceStore(context: Context) : PreferenceUtil(context)
