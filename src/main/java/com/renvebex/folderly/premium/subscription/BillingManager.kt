package com.renvebex.folderly.premium.subscription

import android.app.Activity
import android.content.Context
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.renvebex.folderly.AppPreferences

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Google Play Billing for the one-time products of the store. A product is recorded in
 * AppPreferences only when Play reports its purchase as PURCHASED; nothing else writes a feature
 * flag. Play's callbacks may arrive on its own threads.
 */
class BillingManager(context: Context) : PurchasesUpdatedListener {

    private val appPreferences = AppPreferences(context)

    private val billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    private var productIds: List<String> = emptyList()
    private val productDetails = mutableMapOf<String, ProductDetails>()

    // Formatted prices by product id, as Play returns them for the user's country.
    private val _prices = MutableStateFlow<Map<String, String>>(emptyMap())
    val prices: StateFlow<Map<String, String>> get() = _prices

    // Product ids of purchases completed through the purchase flow (restored ones are not sent).
    private val _purchased = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val purchased: SharedFlow<String> get() = _purchased

    /**
     * Connects to Play and loads the details (prices) of the given products.
     */
    fun connect(ids: List<String>) {
        productIds = ids
        when (billingClient.connectionState) {
            BillingClient.ConnectionState.CONNECTED -> queryProductDetails()
            BillingClient.ConnectionState.CONNECTING -> {}
            else -> billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryProductDetails()
                    } else {
                        Log.w(TAG, "Billing setup failed: ${result.responseCode} ${result.debugMessage}")
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.w(TAG, "Billing service disconnected")
                }
            })
        }
    }

    private fun queryProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productIds.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            })
            .build()
        billingClient.queryProductDetailsAsync(params) { result, details ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
            details.productDetailsList.forEach { productDetails[it.productId] = it }
            _prices.value = productDetails.mapValues { it.value.oneTimePurchaseOfferDetails?.formattedPrice ?: "" }
        }
    }

    /**
     * Opens Play's purchase sheet. Returns false when Play has not given the product's details,
     * i.e. the store cannot be reached.
     */
    fun launchPurchase(activity: Activity, productId: String): Boolean {
        val details = productDetails[productId] ?: return false
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())
            )
            .build()
        return billingClient.launchBillingFlow(activity, params).responseCode == BillingClient.BillingResponseCode.OK
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        purchases?.forEach { purchase ->
            if (handlePurchase(purchase)) purchase.products.forEach { _purchased.tryEmit(it) }
        }
    }

    /**
     * Queries the products the Play account owns and records them. onDone gets the number of
     * owned purchases, or -1 when Play cannot be reached.
     */
    fun restorePurchases(onDone: (Int) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        billingClient.queryPurchasesAsync(params) { result, purchases ->
            onDone(if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases.count { handlePurchase(it) } else -1)
        }
    }

    /**
     * Records a completed purchase and acknowledges it (Play refunds purchases left unacknowledged).
     * Pending purchases are not recorded. The lifetime product is every feature the store sells
     * ("Unlock all features"), so it records all of them.
     */
    private fun handlePurchase(purchase: Purchase): Boolean {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return false
        val owned = if (LIFETIME in purchase.products) purchase.products + productIds else purchase.products
        owned.distinct().forEach { appPreferences.recordPurchase(it) }
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { ack ->
                Log.d(TAG, "Acknowledge ${purchase.products}: ${ack.responseCode}")
            }
        }
        return true
    }

    companion object {
        const val LIFETIME = "feature_lifetime"
        private const val TAG = "BillingManager"
    }
}
