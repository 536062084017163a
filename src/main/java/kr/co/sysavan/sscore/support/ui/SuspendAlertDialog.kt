package kr.co.sysavan.sscore.support.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * An alert whose answer is awaited: [Builder.show] returns true for the positive button, false
 * for the negative one.
 */
class SuspendAlertDialog private constructor() {

    class Builder(context: Context, @StyleRes theme: Int) {
        private val builder = AlertDialog.Builder(context, theme)
        @StringRes private var positive = 0
        @StringRes private var negative = 0

        fun setMessage(@StringRes message: Int) = apply { builder.setMessage(message) }

        fun setPositiveButton(@StringRes text: Int) = apply { positive = text }

        fun setNegativeButton(@StringRes text: Int) = apply { negative = text }

        fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

        /**
         * Shows the alert and waits for the answer; any other dismissal answers [default].
         * Cancelling the caller dismisses the alert.
         */
        suspend fun show(default: Boolean): Boolean = suspendCancellableCoroutine { cont ->
            var answer = default
            if (positive != 0) builder.setPositiveButton(positive) { _, _ -> answer = true }
            if (negative != 0) builder.setNegativeButton(negative) { _, _ -> answer = false }
            builder.setOnDismissListener { if (cont.isActive) cont.resume(answer) }
            val dialog = builder.show()
            cont.invokeOnCancellation { dialog.dismiss() }
        }
    }
}
