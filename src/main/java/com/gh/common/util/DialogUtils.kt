/*
 * Shows a non-cancelable two-button dialog built from the kf_dialog layout and returns it. The two
 * showDialog overloads differ only in the message type, Spanned or CharSequence, and perform
 * identical steps. Each inflates the layout, fills the title, message and button texts, and wires
 * both buttons to their optional listener. It then makes the dialog non-cancelable, drops the
 * window title and shows it. Kotlin picks the Spanned overload for a Spanned argument because it
 * is the more specific type.
 */
package com.gh.common.util

import android.app.Dialog
import android.content.Context
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import com.gh.universalaccelerator.R

object DialogUtils {
    @JvmStatic
    fun showDialog(context: Context,
                   title: String,
                   message: Spanned,
                   positive: String,
                   negative: String,
                   confirmListener: ConfirmListener?,
                   cancelListener: CancelListener?): Dialog {
        val dialog = Dialog(context, R.style.KfDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.kf_dialog, null)
        val contentTv: TextView = view.findViewById(R.id.dialog_content)
        val titleTv: TextView = view.findViewById(R.id.dialog_title)
        val negativeTv: TextView = view.findViewById(R.id.dialog_negative)
        val positiveTv: TextView = view.findViewById(R.id.dialog_positive)
        contentTv.text = message
        titleTv.text = title
        negativeTv.text = negative
        positiveTv.text = positive
        // The listener runs before dismissal; with a null listener the button only dismisses.
        negativeTv.setOnClickListener {
            cancelListener?.onCancel()
            dialog.dismiss()
        }
        positiveTv.setOnClickListener {
            confirmListener?.onConfirm()
            dialog.dismiss()
        }
        // The back key and outside touches do not close the dialog, so only the two buttons can.
        dialog.setCancelable(false)
        // Must precede setContentView, because Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }

    @JvmStatic
    fun showDialog(context: Context,
                   title: String,
                   message: CharSequence,
                   positive: String,
                   negative: String,
                   confirmListener: ConfirmListener?,
                   cancelListener: CancelListener?): Dialog {
        val dialog = Dialog(context, R.style.KfDialog)
        val view = LayoutInflater.from(context).inflate(R.layout.kf_dialog, null)
        val contentTv: TextView = view.findViewById(R.id.dialog_content)
        val titleTv: TextView = view.findViewById(R.id.dialog_title)
        val negativeTv: TextView = view.findViewById(R.id.dialog_negative)
        val positiveTv: TextView = view.findViewById(R.id.dialog_positive)
        contentTv.text = message
        titleTv.text = title
        negativeTv.text = negative
        positiveTv.text = positive
        negativeTv.setOnClickListener {
            cancelListener?.onCancel()
            dialog.dismiss()
        }
        positiveTv.setOnClickListener {
            confirmListener?.onConfirm()
            dialog.dismiss()
        }
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }

    /**
     * Invoked by the positive button just before the dialog is dismissed.
     */
    interface ConfirmListener {
        fun onConfirm()
    }

    interface CancelListener {
        fun onCancel()
    }

}
