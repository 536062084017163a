package app.camera

import kotlinx.coroutines.CoroutineDispatcher

class SettingsLambda(val mode: Int) :
    Function1<Any?, Any?> {
    /**
     * Modes 0 to 2 return Unit. Mode 3 returns p1 or null if p1 is not a CoroutineDispatcher. Other modes
     * return 1000L.
     */
    override fun invoke(p1: Any?): Any? {
        when (this.mode) {
            0 -> {
                return Unit
            }

            1 -> {
                return Unit
            }

            2 -> {
                return Unit
            }

            3 -> {
                return p1 as? CoroutineDispatcher
            }

            else -> return 1000L
        }
    }
}
