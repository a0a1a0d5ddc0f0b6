/*
 * Builds and shows a modal two-button dialog from the kf_dialog layout and returns it so the
 * caller can also dismiss it. Both showDialog overloads follow the same steps. They fill in the
 * title, message and button labels. They wire each button to call its optional listener and then
 * dismiss. Finally they block cancelling, drop the title bar, set the content and show. When the
 * message is Spanned, overload resolution picks the Spanned version, since it is more specific
 * than CharSequence.
 */
package com.xyz.common.util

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
    fun showDialog(
        context: Context,
        title: String,
        message: CharSequence,
        positive: String,
        negative: String,
        confirmListener: ConfirmListener?, cancelListener: CancelListener?
    ): Dialog {
        val dialog = Dialog(context, R.style.KfDialog)
        // Inflated without a parent, so the root's layout params come from setContentView rather
        // than from a parent view.
        val view: View = LayoutInflater.from(context).inflate(R.layout.kf_dialog, null)
        val content: TextView = view.findViewById<TextView>(R.id.dialog_content)
        val titleTxt: TextView = view.findViewById<TextView>(R.id.dialog_title)
        val negativeTxt: TextView = view.findViewById<TextView>(R.id.dialog_negative)
        val positiveTxt: TextView = view.findViewById<TextView>(R.id.dialog_positive)
        content.setText(message)
        titleTxt.setText(title)
        negativeTxt.setText(negative)
        positiveTxt.setText(positive)
        negativeTxt.setOnClickListener(View.OnClickListener {
            // The listener runs before dismiss, so the dialog is still showing inside onCancel; a
            // null listener only dismisses.
            cancelListener?.onCancel()
            dialog.dismiss()
        })
        positiveTxt.setOnClickListener(View.OnClickListener {
            confirmListener?.onConfirm()
            dialog.dismiss()
        })
        // Back and outside taps do nothing, so the two buttons are the only way to close it.
        dialog.setCancelable(false)
        // This must come before setContentView; requesting a window feature after the content is
        // set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }

    /**
     * Same steps as the CharSequence overload; it is chosen at compile time for a Spanned message,
     * and the spans reach setText unchanged.
     */
    @JvmStatic
    fun showDialog(
        context: Context,
        title: String,
        message: Spanned,
        positive: String,
        negative: String,
        confirmListener: ConfirmListener?, cancelListener: CancelListener?
    ): Dialog {
        val dialog = Dialog(context, R.style.KfDialog)
        val view: View = LayoutInflater.from(context).inflate(R.layout.kf_dialog, null)
        val content: TextView = view.findViewById<TextView>(R.id.dialog_content)
        val titleTxt: TextView = view.findViewById<TextView>(R.id.dialog_title)
        val negativeTxt: TextView = view.findViewById<TextView>(R.id.dialog_negative)
        val positiveTxt: TextView = view.findViewById<TextView>(R.id.dialog_positive)
        content.setText(message)
        titleTxt.setText(title)
        negativeTxt.setText(negative)
        positiveTxt.setText(positive)
        negativeTxt.setOnClickListener(View.OnClickListener {
            cancelListener?.onCancel()
            dialog.dismiss()
        })
        positiveTxt.setOnClickListener(View.OnClickListener {
            confirmListener?.onConfirm()
            dialog.dismiss()
        })
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }

    /**
     * Invoked by the negative button, just before the dialog is dismissed.
     */
    interface CancelListener {
        fun onCancel()
    }

    /**
     * Invoked by the positive button, just before the dialog is dismissed.
     */
    interface ConfirmListener {
        fun onConfirm()
    }
}
