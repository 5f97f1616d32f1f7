package unnamed

import kotlinx.coroutines.CoroutineScope

/** The scope a launched coroutine runs in. */
internal typealias LaunchScope = CoroutineScope

/** The scope a [ScopedBlock] runs in. */
internal typealias BlockScope = CoroutineScope
