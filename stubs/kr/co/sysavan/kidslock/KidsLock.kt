// Stand-in for the parental gate library: a plain AlertDialog asking a small multiplication.
package kr.co.sysavan.kidslock

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import kotlin.random.Random

class KidsLock(private val activity: Activity, private val onSuccess: () -> Unit, private val onFail: () -> Unit = {}) {
    fun show() {
        val a = Random.nextInt(2, 10)
        val b = Random.nextInt(2, 10)
        val answer = EditText(activity).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        AlertDialog.Builder(activity)
            .setMessage("$a × $b = ?")
            .setView(answer)
            .setPositiveButton("OK") { _, _ -> if (answer.text.toString().toIntOrNull() == a * b) onSuccess() else onFail() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onFail() }
            .setOnCancelListener { onFail() }
            .show()
    }
}
