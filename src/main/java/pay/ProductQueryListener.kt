package pay

import pay.model.ProductDetailBean

/**
 * The store's answer to a product query: the products with their store names and prices, or the
 * billing response code and message.
 */
interface ProductQueryListener {
    fun onQuerySuccess(products: List<ProductDetailBean>)

    fun onQueryFailed(status: Int, error: String?)
}
