/*
 * Shows a full-screen dialog offering the yearly subscription, with its price expressed per month.
 * onCreateView finds the views, and onStart stretches the window. onResume dismisses the dialog
 * for premium users, then wires the buttons and price text from the subscription manager's SKU
 * details. A dismiss listener set by the caller is forwarded from onDismiss, and source tags both
 * the analytics event and the purchase flow.
 */
package com.welralia.momento.ui.premium

import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.welralia.momento.R
import com.welralia.momento.billing.SubscriptionManager
import com.welralia.momento.analytics2.Injector
import java.text.NumberFormat
import java.util.Currency

class PremiumDialogFragment : DialogFragment(){

    lateinit var premiumButton: ConstraintLayout
    lateinit var closeButton : ImageView
    lateinit var priceTextView: TextView
    lateinit var cancelTextView: TextView

    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Passed unchanged to trackPurchase and launchPurchaseFlow; stays "unknown" if never set.
     */
    var source: String = "unknown"

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = onDismissListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen theme, together with the
        // MATCH_PARENT layout in onStart, makes the dialog cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view  = inflater.inflate(R.layout.premium_fragment, container, false)

        premiumButton = view.findViewById(R.id.cl_premium)
        closeButton = view.findViewById(R.id.btn_close)
        priceTextView = view.findViewById(R.id.tv_price)
        cancelTextView = view.findViewById(R.id.cancel_msg)

       return view
    }

    override fun onResume() {
        super.onResume()
        // Execution continues after dismiss(), so bindPurchaseUi runs in both cases.
        if(Injector.get().subscriptionManager.isPremium()){
            dismiss()
        }
        bindPurchaseUi()
    }

    private fun bindPurchaseUi() {
        premiumButton.setOnClickListener {
            Injector.get().analytics.trackPurchase(source, "com.welralia.momento.momentopremiumyearly10")
            Injector.get().subscriptionManager.launchPurchaseFlow(activity!!, source)
        }
        // With no SKU details available, the price texts keep their layout defaults, but both
        // buttons are still wired.
        val skuList = Injector.get().subscriptionManager.skuDetails.orEmpty()
        if (skuList.isNotEmpty()) {
            // Index 0 takes the first matching entry, so a non-empty list has to contain the
            // yearly SKU.
            val yearlySub = skuList.filter { it.sku == "com.welralia.momento.momentopremiumyearly10" }[0]
            // Converts the yearly price in micros to a monthly amount truncated to cents:
            // 9,990,000 micros is 9.99, divided by 12 is 0.8325, times 100 floored is 83, giving
            // 0.83.
            val yearlyPlan: Double = Math.floor(yearlySub.priceAmountMicros / 1000000f / 12f * 100.0) / 100
            val yearlyPlanFormatted = NumberFormat.getNumberInstance().format(yearlyPlan)
            val currency: Currency = Currency.getInstance(yearlySub.priceCurrencyCode)
            // The symbol is rendered for the locale mapped to this currency in localesByCurrency.
            val currencySign: String = currency.getSymbol(SubscriptionManager.localesByCurrency[currency])

            val monthPrice = currencySign + yearlyPlanFormatted
            priceTextView.text = getString(R.string.yearly_mo, monthPrice)
            cancelTextView.text = getString(R.string.billed, yearlySub.price) + " " + getString(R.string.cancel_anytime)
        }
        closeButton.setOnClickListener {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Forwarded after the framework's own handling; if setOnDismissListener was never called,
        // nothing is notified.
        dismissListener?.onDismiss(dialog)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // State is deliberately not saved.
    }

    override fun onStart() {
        super.onStart()
        // The layout is set here because the dialog window exists by onStart.
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
