/*
 * Shows a fixed grid of nine diamond packages with the user's balance, and runs the purchase flow
 * for a tapped package. Tapping an item calls purchase, which reports an analytics event, creates
 * a server order and hands the order id to PurchaseManager; PaymentCallback then shows the result
 * and reloads the balance. The products list is shared by the adapter and ProductQueryCallback,
 * which fills in names and prices from the store query and refreshes single rows using the
 * updateTag payload. The paying flag is shared between purchase, onResume and the callbacks.
 */
package com.evlatro.syvatra.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import adapter.BaseItemAdapter
import analytics.Analytics
import account.AnalyticsHolder
import account.AppConfig
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlatro.common.base.IBaseFragment
import com.evlatro.common.base.dialog.SquareLoadingDialog
import com.evlatro.common.base.mvp.IPresenter
import com.evlatro.common.util.DLog
import com.evlatro.common.util.ScreenHelper
import com.evlatro.common.view.item.SpaceItemRectDecoration
import com.evlatro.common.view.toast.ToastManager
import com.evlatro.syvatra.R
import com.evlatro.syvatra.http.AccountServerHelper
import databinding.FragmentShopBinding
import kotlinx.coroutines.launch
import org.json.JSONObject
import pay.PayResultCallback
import pay.ProductQueryListener
import pay.PurchaseManager
import pay.model.ProductDetailBean

/**
 * Shop fragment.
 */
class ShopFragment : IBaseFragment<FragmentShopBinding, IPresenter>() {

    /**
     * Set at the start of purchase and cleared on order failure or by PaymentCallback; while it is
     * true, onResume does not reload the balance, and the success callback reloads it instead.
     */
    private var paying = false

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().reportPage(10011)
        if (!paying) {
            loadBalance()
        }
    }

    private fun loadBalance() {
        lifecycleScope.launch {
            // A null balance leaves the text as it was, which at first is the cached value set in
            // initView.
            val balance = AnalyticsHolder.getInstance().fetchBalance()
            if (balance != null) {
                // getBinding() can be null if the view is gone by the time the fetch returns; the
                // update is then skipped.
                getBinding()?.balanceText?.text = balance.toString()
            }
        }
    }

    // Product list
    private val products: MutableList<ProductDetailBean> by lazy {
        // Built on first use; this same instance goes to the adapter and is changed by
        // ProductQueryCallback, so an index here is also the adapter position. Each entry holds an
        // id, an amount and a default price that is shown until the query supplies a price name.
        mutableListOf<ProductDetailBean>().also { products ->
            // Diamond production
            products.add(ProductDetailBean("diamond_01", 50, 0.99f))
            products.add(ProductDetailBean("diamond_02", 100, 1.99f))
            products.add(ProductDetailBean("diamond_03", 150, 2.99f))
            products.add(ProductDetailBean("diamond_04", 250, 4.99f))
            products.add(ProductDetailBean("diamond_05", 525, 9.99f))
            products.add(ProductDetailBean("diamond_06", 1100, 19.99f))
            products.add(ProductDetailBean("diamond_07", 1725, 29.99f))
            products.add(ProductDetailBean("diamond_08", 3000, 49.99f))
            products.add(ProductDetailBean("diamond_09", 6500, 99.99f))
        }
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentShopBinding {
        return FragmentShopBinding.inflate(inflater, parent, attachToParent)
    }

    override fun initView(viewBinding: FragmentShopBinding, savedInstanceState: Bundle?) {
        // 1. Title
        viewBinding.backButton.setOnClickListener {
            findNavController()
                .navigateUp()
        }

        // 2. Recycler view
        viewBinding.productList.let { it ->
            it.adapter = ProductAdapter(products, object : OnShopItemListener {
                override fun onPayItem(productDetailBean: ProductDetailBean) {
                    purchase(productDetailBean)
                }
            })
            // With 5 columns, the nine products fill one row of five and one row of four.
            it.layoutManager = GridLayoutManager(context, 5)
            it.addItemDecoration(
                SpaceItemRectDecoration(
                    0,
                    ScreenHelper.dp2px(10),
                    0,
                    0,
                    0,
                    0,
                    0,
                    true
                )
            )
            it.setPadding(ScreenHelper.dp2px(50), 0, ScreenHelper.dp2px(50), 0)
        }

        // 3. Data
        viewBinding.balanceText.text = AppConfig.getInstance().getBalance().toString()
        // Runs after the adapter is attached, so the query callback's notifyItemChanged has an
        // adapter to reach.
        queryProductDetails()
    }

    override fun createPresenter(): Nothing? = null

    private fun purchase(item: ProductDetailBean) {
        lifecycleScope.launch {
            // Set inside the coroutine before the dialog and the order call, so the flag covers
            // the whole flow.
            paying = true

            // Loading
            val loadingDialog = SquareLoadingDialog(requireContext(), true)
            loadingDialog.show()

            // Analytics
            try {
                // Any exception from reporting is swallowed, so analytics cannot stop the
                // purchase.
                Analytics.getInstance().reportEvent(
                    10011,
                    "buy",
                    null,
                    "1",
                    item.getAmount().toString(),
                    JSONObject()
                        .put("currency", 2)
                        .put("cost_num", item.getPrice())
                )
            } catch (ignore: Exception) {
            }

            // Generate order
            val aid: String = AppConfig.getInstance().getAccountId()
            val oid: Int? = AccountServerHelper.createOrder(aid)
            // The dialog is dismissed on both outcomes before the result is checked.
            loadingDialog.dismiss()
            if (oid == null) {
                paying = false
                ToastManager.getInstance().showToast(
                    getString(R.string.code_payment_error)
                )
                // Without an order id, PurchaseManager is never called and the flag is already
                // cleared.
                return@launch
            }

            // Start paying
            PurchaseManager.getInstance().purchase(
                requireActivity(),
                item.getProductId(),
                oid,
                PaymentCallback(this@ShopFragment)
            )
        }
    }

    private fun queryProductDetails() {
        lifecycleScope.launch {
            // Ids are gathered in list order and queried together; results arrive through
            // ProductQueryCallback.
            val productIds = mutableListOf<String>()
            products.forEach { product ->
                productIds.add(product.getProductId())
            }
            PurchaseManager.getInstance().queryProducts(
                productIds,
                ProductQueryCallback(this@ShopFragment)
            )
        }
    }

    // Adapter
    inner class ProductAdapter(
        data: MutableList<ProductDetailBean>,
        private val listener: OnShopItemListener
    ) : BaseItemAdapter<ProductDetailBean, BaseViewHolder>(R.layout.shop_item_view, data) {

        /**
         * Full bind: sets the texts and routes taps to the listener, which calls purchase.
         */
        override fun convert(holder: BaseViewHolder, item: ProductDetailBean) {
            // Display
            updateItem(holder, item)

            // Click
            holder.itemView.setOnClickListener {
                listener.onPayItem(item)
            }
        }

        override fun convert(holder: BaseViewHolder, item: ProductDetailBean, payloads: List<Any>) {
            super.convert(holder, item, payloads)
            // Only a first payload equal to updateTag rebinds the texts; an empty list or any
            // other payload stops after the base call.
            if (payloads.isEmpty() || payloads[0] != updateTag) {
                return
            }
            updateItem(holder, item)
        }

        private fun updateItem(holder: BaseViewHolder, item: ProductDetailBean) {
            // Amount name
            val amount: String = item.getAmountName() ?: getString(R.string.shop_amount_unit, item.getAmount())
            holder.setText(R.id.shop_item_name, amount)
            // Price
            val price: String = item.getPriceName() ?: "$" + item.getPrice()
            holder.setText(R.id.shop_item_price, price)
        }
    }

    // Callback
    interface OnShopItemListener {
        fun onPayItem(productDetailBean: ProductDetailBean)
    }

    /**
     * Keeps a strong reference to the fragment for as long as PurchaseManager keeps this listener.
     */
    private class ProductQueryCallback(val fragment: ShopFragment) : ProductQueryListener {
        /**
         * For each returned product, finds the bean with the same id, copies its names, refreshes
         * that one row, then moves to the next product.
         */
        override fun onQuerySuccess(products: List<ProductDetailBean>) {
            // Save name & price
            products.forEach { product ->
                fragment.products.forEachIndexed { index, bean ->
                    if (bean.getProductId() == product.getProductId()) {
                        // The amount name is copied as is, while the price name is copied only
                        // when it is non-null, so the default price stays if the store gives none.
                        bean.setAmountName(product.getAmountName())
                        product.getPriceName()?.let { priceName ->
                            bean.setPriceName(priceName)
                        }
                        // Refresh
                        DLog.v("PayManager", "ShopFragment >> query success # $index")
                        fragment.getBinding()?.productList?.adapter?.notifyItemChanged(index, fragment.updateTag)
                        // Returns from the outer lambda, so the search stops at the first matching
                        // bean.
                        return@forEach
                    }
                }
            }
        }

        /**
         * On failure, the default names and prices stay on screen.
         */
        override fun onQueryFailed(status: Int, error: String?) {
        }
    }

    private class PaymentCallback(val fragment: ShopFragment) : PayResultCallback {
        override fun onPaymentSuccess(status: Int) {
            ToastManager.getInstance().showToast(
                fragment.getString(R.string.code_payment_success)
            )
            // The balance is reloaded here because onResume skipped it while paying was true.
            fragment.loadBalance()
            fragment.paying = false
        }

        override fun onPaymentFailed(status: Int, error: String?) {
            ToastManager.getInstance().showToast(
                fragment.getString(R.string.code_payment_error)
            )
            fragment.paying = false
        }
    }

    /**
     * Marker payload sent by notifyItemChanged and checked in convert with payloads to rebind only
     * the texts.
     */
    private val updateTag = "update_description"

}
