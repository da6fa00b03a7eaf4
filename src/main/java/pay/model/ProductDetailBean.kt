package pay.model

/**
 * One product of the shop: its store id, diamonds and local price, and the store's name and
 * formatted price once a product query has answered (null until then).
 */
class ProductDetailBean @JvmOverloads constructor(
    private val productId: String,
    private val amount: Int = 0,
    private val price: Float = 0f,
    private var amountName: String? = null,
    private var priceName: String? = null,
) {
    fun getProductId(): String = productId

    fun getAmount(): Int = amount

    fun getPrice(): Float = price

    fun getAmountName(): String? = amountName

    fun setAmountName(name: String?) {
        amountName = name
    }

    fun getPriceName(): String? = priceName

    fun setPriceName(name: String?) {
        priceName = name
    }

    override fun toString(): String =
        "ProductDetailBean(productId=$productId, amount=$amount, price=$price, amountName=$amountName, priceName=$priceName)"
}
