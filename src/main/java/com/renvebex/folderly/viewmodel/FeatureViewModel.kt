/*
 * Builds the store's product list and tracks completed purchases. Two fixed product definitions,
 * the catalogue and the lifetime product, start with a "Loading" price. Each is mapped over
 * BillingManager.prices into an eager StateFlow, so screens get the placeholders at once and
 * Play's prices whenever the price map changes. On creation the view model connects billing with
 * every product id and watches purchases. Each purchased id is resolved back to a Feature for the
 * receipt dialog, which stays set until resetPurchaseSuccess clears it.
 */
package com.renvebex.folderly.viewmodel

import android.app.Activity
import android.widget.Toast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvebex.folderly.R
import com.renvebex.folderly.backend.models.Feature
import com.renvebex.folderly.premium.subscription.BillingManager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The store's products, with Play's prices once they arrive. Ownership is not held here: screens
 * read it from AppPreferences, which BillingManager writes on a completed purchase.
 */
@HiltViewModel
class FeatureViewModel @Inject constructor(
    private val billingManager: BillingManager
) : ViewModel() {

    /**
     * The price stays "Loading" until the billing price map contains this product's id.
     */
    private val lifetime = Feature(
        productId = BillingManager.LIFETIME,
        name = "Folderly+ Lifetime",
        inclusions = listOf("All Folderly+ features", "One-time purchase"),
        price = "Loading",
        drawableRes = R.drawable.feature_lifetime
    )

    /**
     * Every productId here is sent to billing on connect and looked up in the price map, so a new
     * product only needs an entry in this list.
     */
    private val catalogue = listOf(
        Feature(
            productId = "feature_subtodo",
            name = "Subto-dos Bundle",
            inclusions = listOf("Subto-dos", "Small subto-do widget", "Medium subto-do widget"),
            price = "Loading",
            drawableRes = R.drawable.feature1
        ),
        Feature(
            productId = "feature_colorpicker",
            name = "Color Picker",
            inclusions = listOf("Custom colors for your ID card and courses"),
            price = "Loading",
            drawableRes = R.drawable.feature1
        )
    )

    /**
     * Only prices whose id matches are replaced. If the map has only "feature_colorpicker", the
     * Color Picker shows that price and the bundle keeps "Loading". Eager start plus the catalogue
     * as the initial value means the flow is never empty.
     */
    val features: StateFlow<List<Feature>> = billingManager.prices
        .map { prices -> catalogue.map { it.copy(price = prices[it.productId] ?: it.price) } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, catalogue)

    /**
     * Same price merge as features, applied to the single lifetime product; the mapped value is
     * never null.
     */
    val lifetimeFeature: StateFlow<Feature?> = billingManager.prices
        .map { prices -> lifetime.copy(price = prices[lifetime.productId] ?: lifetime.price) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, lifetime)

    /**
     * A fixed list that never changes; its blank productIds never reach billing, and
     * getFeatureById never searches it.
     */
    val upcomingFeatures: StateFlow<List<Feature>> = MutableStateFlow(
        listOf(
            Feature(productId = "", inclusions = listOf("Passcode lock for your folders"), drawableRes = R.drawable.feature1),
            Feature(productId = "", inclusions = listOf("Backup and restore of your data"), drawableRes = R.drawable.feature1),
            Feature(productId = "", inclusions = listOf("More widget styles"), drawableRes = R.drawable.feature1)
        )
    ).asStateFlow()

    // The feature whose purchase just completed; the store shows its receipt.
    private val _purchaseSuccess = MutableStateFlow<Feature?>(null)
    /**
     * A StateFlow replays its latest value to new collectors, so a receipt stays pending until
     * resetPurchaseSuccess runs.
     */
    val purchaseSuccess: StateFlow<Feature?> get() = _purchaseSuccess

    init {
        // The lifetime id is appended to the catalogue ids so billing knows all three products.
        billingManager.connect(catalogue.map { it.productId } + lifetime.productId)
        viewModelScope.launch {
            // A purchased id that matches neither list resolves to null, which clears any pending
            // receipt rather than showing one.
            billingManager.purchased.collect { _purchaseSuccess.value = getFeatureById(it) }
        }
    }

    /**
     * The screen calls this after showing the receipt, so the dialog does not reappear on the next
     * collection.
     */
    fun resetPurchaseSuccess() {
        _purchaseSuccess.value = null
    }

    /**
     * Starts Play's purchase flow for the feature's productId on the given activity.
     */
    fun buyProduct(feature: Feature, activity: Activity) {
        // launchPurchase reports false when the flow could not start, and the user then gets a
        // short toast instead.
        if (!billingManager.launchPurchase(activity, feature.productId)) {
            Toast.makeText(activity, "The store is not available right now", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reads the flows' current values, so the returned Feature carries the newest known price.
     */
    fun getFeatureById(id: String): Feature? =
        (features.value + listOfNotNull(lifetimeFeature.value)).find { it.productId == id }

    /**
     * Passes straight through to BillingManager; the Int handed to onDone comes from it unchanged.
     */
    fun restorePurchases(onDone: (Int) -> Unit) = billingManager.restorePurchases(onDone)
}
