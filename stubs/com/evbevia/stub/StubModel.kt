// A stand-in for the shop's backend, used by the tests and the launcher; NOT the real server.
// This file: the in-memory state (seeded from stub-data.json) and the JSON shapes built from it.
package com.evbevia.stub

import kotlinx.serialization.json.*
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Locale

internal class Group(val slug: String, val nameEn: String, val nameFa: String, val icon: String)

internal class Product(
    val id: String, val nameEn: String, val nameFa: String, val price: Double, val group: String,
    var stock: Int, val expiry: String, val featured: Boolean, val descEn: String, val descFa: String,
    val metadata: JsonObject,
) {
    fun name(lang: String) = if (lang == "fa") nameFa else nameEn
    /**
     * Every product points to a PNG under /media/products/, but no route in this stub serves that
     * path, so image requests get its JSON 404.
     */
    val image get() = "/media/products/$id.png"
}

internal class Review(val id: String, val productId: String, val userName: String, val rating: Int, val comment: String, val createdAt: String)

internal class Crypto(
    val code: String, val symbol: String, val network: String, val priceUsd: Double,
    val address: String, val explorerName: String, val explorerUrl: String,
)

internal class User(
    val phone: String, var password: String, var firstName: String, var lastName: String,
    var email: String, var address: String, var wallet: Double, var walletEnabled: Boolean,
)

/** One order line, frozen at order time (names kept in both languages). */
internal class Line(val productId: String, val nameEn: String, val nameFa: String, val price: Double, val qty: Int) {
    fun name(lang: String) = if (lang == "fa") nameFa else nameEn
}

internal class Order(
    val id: String, val phone: String, val mode: String, val currency: String, val amountUsd: Double,
    val createdAt: String, val lines: List<Line>, val address: String, val note: String, val shippingFor: String?,
) {
    var status = "PENDING"
    var confirmation: String? = null
    var txHash = ""
    var tracking = ""
    var shippingFee = 0.0
    var shippingFeePaid = false
    var needsShipping = false
    val paid get() = status == "PAID"
    val statusDisplay get() = if (paid) "Paid" else "Pending payment"
}

internal class Session(val id: String) {
    var phone: String? = null
    val cart = LinkedHashMap<String, Int>()
    var coupon: String? = null
    var mode = "ORDER"           // ORDER | WALLET | SHIPPING, remembered for create-order
    var modeAmount = 0.0
    var shippingFor: String? = null
}

internal class Pending(val user: User, var code: String)

/**
 * Nothing is persisted: each StubServer loads its own copy from stub-data.json, so orders, carts,
 * users and stock changes vanish when it closes.
 */
internal class StubState(root: JsonObject) {
    val site: JsonObject = root.obj("site")
    val groups = root.arr("groups").map { g -> g.jsonObject.let { Group(it.s("slug"), it.s("name_en"), it.s("name_fa"), it.s("icon")) } }
    val products = LinkedHashMap<String, Product>()
    val reviews: List<Review>
    val coupons = LinkedHashMap<String, Double>()
    val cryptos: List<Crypto>
    val users = LinkedHashMap<String, User>()
    val orders = LinkedHashMap<String, Order>()
    val sessions = HashMap<String, Session>()
    val pending = HashMap<String, Pending>()
    val chatCounts = HashMap<String, Int>()
    var nextOrder = 1001

    init {
        for (e in root.arr("products")) {
            val o = e.jsonObject
            val p = Product(o.s("id"), o.s("name_en"), o.s("name_fa"), o.d("price"), o.s("group"), o.i("stock_quantity"),
                o.s("expiry_date"), o.b("featured"), o.s("description_en"), o.s("description_fa"), o.obj("metadata"))
            products[p.id] = p
        }
        reviews = root.arr("reviews").map { e -> e.jsonObject.let { Review(it.s("id"), it.s("product"), it.s("user_name"), it.i("rating"), it.s("comment"), it.s("created_at")) } }
        for (e in root.arr("coupons")) coupons[e.jsonObject.s("code").uppercase()] = e.jsonObject.d("discount_percentage")
        cryptos = root.arr("currencies").map { e ->
            e.jsonObject.let { Crypto(it.s("code"), it.s("symbol"), it.s("network"), it.d("price_usd"), it.s("address"), it.s("explorer_name"), it.s("explorer_address_url")) }
        }
        for (e in root.arr("users")) {
            val o = e.jsonObject
            users[o.s("phone")] = User(o.s("phone"), o.s("password"), o.s("first_name"), o.s("last_name"), o.s("email"), o.s("address"), o.d("wallet_balance"), o.b("wallet_enabled"))
        }
        for (e in root.arr("orders")) {
            val o = e.jsonObject
            val lines = o.arr("items").map { it.jsonObject }.mapNotNull { li ->
                products[li.s("product")]?.let { Line(it.id, it.nameEn, it.nameFa, it.price, li.i("quantity")) }
            }
            val user = users[o.s("user")] ?: continue
            val order = Order(o.s("id"), user.phone, "ORDER", o.s("currency"), round2(lines.sumOf { it.price * it.qty }),
                o.s("created_at"), lines, user.address, "", null)
            order.status = o.s("status").ifBlank { "PENDING" }
            order.tracking = o.s("tracking_code")
            order.shippingFee = o.d("shipping_fee")
            order.shippingFeePaid = o.b("shipping_fee_paid")
            order.needsShipping = o.b("needs_shipping_payment")
            if (order.paid) order.confirmation = "APPROVED"
            orders[order.id] = order
            order.id.substringAfterLast('-').toIntOrNull()?.let { if (it >= nextOrder) nextOrder = it + 1 }
        }
    }

    fun crypto(code: String?) = cryptos.firstOrNull { it.code.equals(code?.trim(), ignoreCase = true) }
    fun group(slug: String) = groups.firstOrNull { it.slug == slug }
    fun reviewsOf(id: String) = reviews.filter { it.productId == id }
    fun reviewAvg(id: String) = reviewsOf(id).map { it.rating }.average().let { if (it.isNaN()) 0.0 else round2(it) }

    /** Products matching [q] by id or by name in either language, best match first. */
    fun search(q: String): List<Pair<Product, Double>> {
        val n = norm(q.trim())
        if (n.isEmpty()) return emptyList()
        return products.values.mapNotNull { p ->
            val keys = listOf(p.id.lowercase(), norm(p.nameEn), norm(p.nameFa))
            val score = when {
                keys[0] == n -> 1.0
                keys.any { it.startsWith(n) } -> 0.8
                keys.any { it.contains(n) } -> 0.5
                else -> null
            }
            score?.let { p to it }
        }.sortedByDescending { it.second }
    }

    companion object {
        fun load(): StubState {
            val text = StubServer::class.java.getResourceAsStream("/stub-data.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: listOf("stubs/stub-data.json", "../stubs/stub-data.json").map(::File).firstOrNull { it.isFile }?.readText(Charsets.UTF_8)
                ?: error("stub-data.json not found on the class path nor in ./stubs or ../stubs")
            return StubState(Json.parseToJsonElement(text).jsonObject)
        }
    }
}

// ---- small helpers -------------------------------------------------------------------------

private val random = SecureRandom()
internal fun randomToken(n: Int = 32): String {
    val abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    return (1..n).map { abc[random.nextInt(abc.length)] }.joinToString("")
}
internal fun randomOtp() = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
internal fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
internal fun round2(v: Double) = Math.round(v * 100.0) / 100.0
internal fun round6(v: Double) = Math.round(v * 1_000_000.0) / 1_000_000.0
internal fun money(v: Double) = String.format(Locale.ROOT, "$%.2f", v)

/** Lower-case, unify Arabic/Persian letter forms and digits, drop zero-width non-joiners. */
internal fun norm(s: String): String = buildString {
    for (c in s.lowercase()) when (c) {
        '\u200c' -> {}
        'ي' -> append('ی')
        'ك' -> append('ک')
        in '۰'..'۹' -> append('0' + (c - '۰'))
        in '٠'..'٩' -> append('0' + (c - '٠'))
        else -> append(c)
    }
}

internal fun JsonObject.s(k: String): String = (this[k] as? JsonPrimitive)?.contentOrNull ?: ""
internal fun JsonObject.sOrNull(k: String): String? = (this[k] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.dOrNull(k: String): Double? = (this[k] as? JsonPrimitive)?.doubleOrNull
internal fun JsonObject.d(k: String): Double = dOrNull(k) ?: 0.0
internal fun JsonObject.i(k: String): Int = (this[k] as? JsonPrimitive)?.let { it.intOrNull ?: it.doubleOrNull?.toInt() } ?: 0
internal fun JsonObject.b(k: String): Boolean = (this[k] as? JsonPrimitive)?.booleanOrNull ?: false
internal fun JsonObject.obj(k: String): JsonObject = this[k] as? JsonObject ?: JsonObject(emptyMap())
internal fun JsonObject.arr(k: String): JsonArray = this[k] as? JsonArray ?: JsonArray(emptyList())

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { it.first to el(it.second) })
internal fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::el))
    else -> JsonPrimitive(v.toString())
}

// ---- JSON shapes (keys as the app's DTOs read them) ----------------------------------------

internal fun StubState.summary(p: Product, lang: String, score: Double = reviewAvg(p.id)) = obj(
    "id" to p.id, "name" to p.name(lang), "name_en" to p.nameEn, "name_fa" to p.nameFa, "price" to p.price,
    "image" to p.image, "group" to p.group, "score" to score, "stock_quantity" to p.stock,
    "in_stock" to (p.stock > 0), "expiry_date" to p.expiry,
)

internal fun userJson(u: User) = obj(
    "phone" to u.phone, "first_name" to u.firstName, "last_name" to u.lastName, "email" to u.email,
    "address" to u.address, "wallet_balance" to round2(u.wallet), "wallet_enabled" to u.walletEnabled,
)

internal fun cartLine(id: String, name: String, price: Double, qty: Int) =
    obj("id" to id, "name" to name, "price" to price, "quantity" to qty, "image" to "/media/products/$id.png")

internal fun StubState.cartLines(s: Session, lang: String): List<JsonObject> =
    s.cart.mapNotNull { (id, q) -> products[id]?.let { cartLine(id, it.name(lang), it.price, q) } }

internal fun StubState.subtotal(s: Session) = round2(s.cart.entries.sumOf { (id, q) -> (products[id]?.price ?: 0.0) * q })

internal fun orderItem(l: Line, lang: String) = obj("name" to l.name(lang), "quantity" to l.qty, "unit_price" to l.price)

internal fun StubState.orderJson(o: Order, lang: String) = obj(
    "success" to true, "order_id" to o.id, "status" to o.status, "status_display" to o.statusDisplay,
    "amount_usd" to o.amountUsd, "currency" to o.currency, "created_at" to o.createdAt, "tracking_code" to o.tracking,
    "items" to o.lines.map { orderItem(it, lang) }, "items_count" to o.lines.sumOf { it.qty },
    "shipping_address" to o.address, "note" to o.note, "deposit_address" to (crypto(o.currency)?.address ?: ""),
    "shipping_fee" to o.shippingFee, "shipping_fee_paid" to o.shippingFeePaid, "needs_shipping_payment" to o.needsShipping,
    "can_continue_payment" to (o.status == "PENDING"), "explorer_address_url" to (crypto(o.currency)?.explorerUrl ?: ""),
)

/** The payment view of an order: create-order (cart-line items) and payment detail (order items). */
internal fun StubState.paymentJson(o: Order, lang: String, cartItems: Boolean): JsonObject {
    val c = crypto(o.currency)
    return obj(
        "success" to true, "message" to if (cartItems) "Order created" else null, "order_id" to o.id,
        "status" to o.status, "status_display" to o.statusDisplay, "amount_usd" to o.amountUsd,
        "amount_crypto" to (c?.let { round6(o.amountUsd / it.priceUsd) } ?: 0.0), "currency" to o.currency,
        "network" to (c?.network ?: ""), "deposit_address" to (c?.address ?: ""), "created_at" to o.createdAt,
        "items" to o.lines.map { if (cartItems) cartLine(it.productId, it.name(lang), it.price, it.qty) else orderItem(it, lang) },
        "explorer_name" to (c?.explorerName ?: ""), "explorer_address_url" to (c?.explorerUrl ?: ""),
        "mode" to o.mode, "payment_type" to o.mode,
    )
}

/** A Checkout computed from the session's remembered mode (ORDER: its cart and coupon). */
internal fun StubState.checkout(s: Session, u: User, lang: String): JsonObject {
    val order = s.mode == "ORDER"
    val items = if (order) cartLines(s, lang) else emptyList()
    val subtotal = if (order) subtotal(s) else round2(s.modeAmount)
    val pct = if (order) s.coupon?.let { coupons[it] } else null
    val discount = round2(subtotal * (pct ?: 0.0) / 100.0)
    val total = round2(subtotal - discount)
    val ok = !order || items.isNotEmpty()
    return obj(
        "success" to ok, "message" to if (ok) null else "Cart is empty", "mode" to s.mode, "items" to items,
        "subtotal_usd" to subtotal, "discount_usd" to discount, "total_usd" to total, "currency_fiat" to "USD",
        "has_address" to u.address.isNotBlank(), "address_required" to order, "user_address" to u.address,
        "options" to cryptos.map {
            obj("code" to it.code, "symbol" to it.symbol, "network" to it.network, "address" to it.address,
                "amount_crypto" to round6(total / it.priceUsd), "price_usd" to it.priceUsd,
                "explorer_name" to it.explorerName, "explorer_address_url" to it.explorerUrl)
        },
        "card_to_card_enabled" to false, "bank_card" to null,
        "coupon" to if (pct == null) null else couponJson(s.coupon!!, pct, subtotal),
        "wallet_balance" to round2(u.wallet), "shipping_order_id" to if (s.mode == "SHIPPING") s.shippingFor else null,
    )
}

internal fun couponJson(code: String, pct: Double, base: Double): JsonObject {
    val off = round2(base * pct / 100.0)
    return obj("code" to code, "discount_percentage" to pct, "discount_amount" to off,
        "final_amount" to round2(base - off), "original_amount" to round2(base))
}
