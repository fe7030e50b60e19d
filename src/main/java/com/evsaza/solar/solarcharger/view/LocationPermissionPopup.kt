/*
 * Shows a centered popup built from the permission_location_policies layout and reports which
 * button was pressed through a Boolean callback. showPopup builds and displays the popup, and
 * onCreate wires its two buttons once the view exists.
 */
package com.evsaza.solar.solarcharger.view

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.evsaza.solar.solarcharger.R

class LocationPermissionPopup(context: Context, private val onConfirmListener: (Boolean) -> Unit) :
    CenterPopupView(context) {

    companion object {
        @JvmStatic
        fun showPopup(context: Context, listener: (Boolean) -> Unit): LocationPermissionPopup {
            // Back presses and outside taps cannot close the popup. Only cancel, or a dismiss call
            // on the returned instance, closes it, and the popup is destroyed once dismissed.
            return XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(LocationPermissionPopup(context, listener))
                .show() as LocationPermissionPopup
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.csb_cancel).setOnClickListener {
            onConfirmListener(false)
            dismiss()
        }
        // Confirm reports true but leaves the popup open, so the caller must dismiss it through
        // the instance that showPopup returned.
        findViewById<View>(R.id.csb_confirm).setOnClickListener {
            onConfirmListener(true)
        }
    }

    override fun getPopupWidth(): Int {
        // On a 1080-pixel-wide screen this gives 918 pixels.
        return (ScreenUtils.getScreenWidth() * 0.85).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.permission_location_policies
    }
}
