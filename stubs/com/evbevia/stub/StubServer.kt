// A stand-in for the shop's backend, used by the tests and the launcher; NOT the real server.
// This file: the HTTP server (JDK HttpServer on 127.0.0.1), sessions/CSRF, routing, every endpoint
// and the hooks the tests use. Every reply is computed from the in-memory StubState.
package com.evbevia.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

data class StubRequest(
    val method: String, val path: String, val query: String?,
    val headers: Map<String, String>, // lower-case names
    val body: String,
)

internal class Reply(val status: Int, val body: String, val type: String = JSON_TYPE, val cookies: MutableList<String> = mutableListOf())

/** Filler words the assistant ignores when matching product names. */
private val STOP_WORDS = setOf("do", "you", "have", "has", "is", "are", "the", "an", "and", "or", "of", "for", "to", "in", "on", "me",
    "my", "any", "some", "what", "how", "much", "price", "need", "want", "please", "can", "with", "mg", "دارید", "دارین",
    "قیمت", "چند", "برای", "از", "به", "با", "یا", "چه", "می", "خواهم", "لطفا", "است")
private const val JSON_TYPE = "application/json; charset=utf-8"
private val NO_AUTH = obj("detail" to "Authentication credentials were not provided.")

private class Call(
    val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>,
    val cookies: Map<String, String>, val body: String, val session: Session,
) {
    val json: JsonObject by lazy { runCatching { Json.parseToJsonElement(body).jsonObject }.getOrDefault(JsonObject(emptyMap())) }
    val form: Map<String, String> by lazy { parseParams(body) }
    val lang: String get() = (query["lang"]?.takeIf { it.isNotBlank() } ?: cookies["django_language"] ?: "fa").lowercase()
    val cartLang: String get() = (cookies["django_language"] ?: query["lang"] ?: "fa").lowercase()
}

private class Route(val method: String, pattern: String, val handle: (Call, List<String>) -> Reply) {
    val regex = Regex(pattern)
}

private fun parseParams(s: String?): Map<String, String> =
    s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = it.substringAfter('=', "")
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }

private fun json(v: JsonElement, status: Int = 200) = Reply(status, v.toString())
private fun ok(message: String?, status: Int = 200) = json(obj("success" to true, "message" to message), status)
private fun fail(message: String, status: Int = 200, vararg extra: Pair<String, Any?>) =
    json(obj("success" to false, "message" to message, *extra), status)
private fun page(title: String, content: String, status: Int = 200) = Reply(status,
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$content</body></html>",
    "text/html; charset=utf-8")
private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

class StubServer : AutoCloseable {
    private val lock = Any()
    private val state = StubState.load()
    private val log = ArrayList<StubRequest>()
    private val failures = LinkedHashMap<String, ArrayDeque<Int>>()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    @Volatile var aiAvailable: Boolean = true
    @Volatile var registrationFlow: String = "otp"   // "otp" | "direct" | "later"

    val baseUrl: String get() = "http://127.0.0.1:" + (server ?: error("StubServer not started")).address.port
    val requests: List<StubRequest> get() = synchronized(lock) { log.toList() }

    fun start(port: Int = 0): StubServer {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    override fun close() {
        server?.stop(0); server = null
        pool?.shutdownNow(); pool = null
    }

    fun otpFor(phone: String): String? = synchronized(lock) { state.pending[phone]?.code }
    fun chatMessageCount(sessionId: String): Int = synchronized(lock) { state.chatCounts[sessionId] ?: 0 }

    fun failNext(pathPrefix: String, vararg statuses: Int) {
        synchronized(lock) { failures.getOrPut(pathPrefix) { ArrayDeque() }.addAll(statuses.toList()) }
    }

    fun rejectPayment(orderId: String) {
        synchronized(lock) { order(orderId).confirmation = "REJECTED" }
    }

    // In this stub, approving is the only way an order becomes PAID, because confirm only stores
    // the hash. Approving an ORDER adds a fixed 5.0 shipping fee and a tracking code built from
    // the order number, so ORD-1001 gets EVB-1001.
    fun approvePayment(orderId: String): Unit = synchronized(lock) {
        val o = order(orderId)
        if (o.paid) return@synchronized
        o.status = "PAID"; o.confirmation = "APPROVED"
        when (o.mode) {
            "ORDER" -> { o.shippingFee = 5.0; o.needsShipping = true; o.shippingFeePaid = false; o.tracking = "EVB-" + o.id.substringAfterLast('-') }
            "WALLET" -> state.users[o.phone]?.let { it.wallet = round2(it.wallet + o.amountUsd) }
            "SHIPPING" -> state.orders[o.shippingFor]?.let { it.shippingFeePaid = true; it.needsShipping = false }
        }
        Unit
    }

    private fun order(id: String) = state.orders[id] ?: throw IllegalArgumentException("Unknown order $id")

    // ---- HTTP plumbing ------------------------------------------------------------------------

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = ex.requestHeaders.entries.associate { (k, v) ->
                k.lowercase() to v.joinToString(if (k.equals("cookie", true)) "; " else ", ")
            }
            val req = StubRequest(ex.requestMethod.uppercase(), ex.requestURI.path ?: "/", ex.requestURI.rawQuery, headers, body)
            val reply = synchronized(lock) { log += req; dispatch(req) }
            val bytes = reply.body.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", reply.type)
            reply.cookies.forEach { ex.responseHeaders.add("Set-Cookie", it) }
            ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        } catch (e: Exception) {
            System.err.println("[StubServer] error: $e")
            runCatching {
                val b = obj("detail" to "Server error").toString().toByteArray()
                ex.responseHeaders.set("Content-Type", JSON_TYPE); ex.sendResponseHeaders(500, b.size.toLong()); ex.responseBody.write(b)
            }
        } finally {
            ex.close()
        }
    }

    private fun dispatch(req: StubRequest): Reply {
        var path = req.path
        if (!path.endsWith("/") && !path.substringAfterLast('/').contains('.')) path += "/"
        // Injected statuses are checked before sessions, CSRF and routing, so a failed request
        // sets no cookie but is still logged. Prefixes are matched against the path after a slash
        // is added, and each request uses up one status.
        failures.entries.firstOrNull { path.startsWith(it.key) && it.value.isNotEmpty() }?.let {
            return json(obj("detail" to "Injected failure"), it.value.removeFirst())
        }
        val cookies = req.headers["cookie"].orEmpty().split(';').map { it.trim() }.filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        val newCookies = mutableListOf<String>()
        // Any request without a known sessionid, GETs included, gets a new session and cookie. No
        // code here ever expires or removes a session; logout only clears its phone.
        val session = cookies["sessionid"]?.let { state.sessions[it] } ?: Session(randomToken()).also {
            state.sessions[it.id] = it
            newCookies += "sessionid=${it.id}; Path=/; HttpOnly; SameSite=Lax"
        }
        val call = Call(req.method, path, parseParams(req.query), req.headers, cookies, req.body, session)
        val reply = when {
            // The stub accepts a POST only when X-CSRFToken equals the csrftoken cookie character
            // for character. Chat is the only path that skips this check.
            req.method == "POST" && path != "/ai/api/chat/" &&
                (req.headers["x-csrftoken"].isNullOrBlank() || req.headers["x-csrftoken"] != cookies["csrftoken"]) ->
                json(obj("detail" to "CSRF verification failed."), 403)
            else -> route(call)
        }
        reply.cookies.addAll(0, newCookies)
        return reply
    }

    private fun route(c: Call): Reply {
        var methodMismatch = false
        for (r in routes) {
            val m = r.regex.matchEntire(c.path) ?: continue
            if (r.method != c.method) { methodMismatch = true; continue }
            return r.handle(c, m.groupValues.drop(1))
        }
        return if (methodMismatch) json(obj("detail" to "Method \"${c.method}\" not allowed."), 405)
        else json(obj("detail" to "Not found"), 404)
    }

    private fun user(c: Call): User? = c.session.phone?.let { state.users[it] }
    private inline fun authed(c: Call, block: (User) -> Reply): Reply = user(c)?.let(block) ?: json(NO_AUTH, 401)

    private val M = "/api/mobile"
    private val routes: List<Route> = listOf(
        // session & account
        Route("GET", "/register/") { c, _ ->
            val token = c.cookies["csrftoken"]?.takeIf { it.isNotBlank() } ?: randomToken()
            page("Register", "<form method=\"post\"><input name=\"phone\"><input name=\"password\" type=\"password\"></form>")
                .also { it.cookies += "csrftoken=$token; Path=/; SameSite=Lax" }
        },
        Route("POST", "$M/auth/login/") { c, _ ->
            val u = state.users[c.json.s("phone").trim()]
            if (u == null || u.password != c.json.s("password")) fail("Invalid phone or password", 400)
            else {
                c.session.phone = u.phone
                json(obj("success" to true, "message" to "Signed in", "user" to userJson(u)))
                    .also { it.cookies += "sessionid=${c.session.id}; Path=/; HttpOnly; SameSite=Lax" }
            }
        },
        Route("POST", "$M/auth/logout/") { c, _ -> c.session.phone = null; c.session.mode = "ORDER"; ok("Signed out") },
        Route("GET", "$M/auth/me/") { c, _ -> authed(c) { json(userJson(it)) } },
        Route("POST", "$M/register/initiate/") { c, _ -> registerInitiate(c) },
        Route("POST", "$M/register/verify-otp/") { c, _ ->
            val phone = c.json.s("phone").trim()
            val p = state.pending[phone]
            when {
                p == null -> fail("No pending registration for this phone", 400)
                p.code != c.json.s("otp").trim() -> fail("Invalid verification code", 400)
                else -> {
                    state.pending.remove(phone); state.users[phone] = p.user; c.session.phone = phone
                    ok("Phone verified. Welcome!")
                }
            }
        },
        Route("POST", "$M/register/resend-otp/") { c, _ ->
            val phone = c.json.s("phone").trim()
            state.pending[phone]?.let { it.code = randomOtp(); println("[StubServer] OTP for $phone: ${it.code}"); ok("A new code was sent") }
                ?: fail("No pending registration for this phone", 400)
        },
        Route("POST", "$M/profile/update/") { c, _ ->
            authed(c) { u ->
                val email = c.json.sOrNull("email")
                if (!email.isNullOrBlank() && '@' !in email) fail("Enter a valid email address", 400)
                else {
                    c.json.sOrNull("first_name")?.let { u.firstName = it }
                    c.json.sOrNull("last_name")?.let { u.lastName = it }
                    email?.let { u.email = it }
                    c.json.sOrNull("address")?.let { u.address = it }
                    json(obj("success" to true, "message" to "Profile updated", "user" to userJson(u)))
                }
            }
        },
        // catalog
        Route("GET", "$M/config/") { _, _ ->
            json(obj("site_name" to state.site.s("site_name"), "base_url" to baseUrl, "language" to state.site.s("language").ifBlank { "fa" },
                "pwa_version" to state.site.s("pwa_version"),
                "features" to obj("otp_registration" to true, "wallet" to true, "chat" to true, "ai_assistant" to true),
                "branding" to obj("primary_color" to state.site.s("primary_color").ifBlank { "#008c69" }, "logo_url" to state.site.s("logo_url"))))
        },
        Route("GET", "$M/groups/") { c, _ ->
            json(obj("groups" to state.groups.map { g ->
                obj("slug" to g.slug, "key" to g.slug, "name" to if (c.lang == "fa") g.nameFa else g.nameEn, "name_fa" to g.nameFa,
                    "name_en" to g.nameEn, "icon" to g.icon, "product_count" to state.products.values.count { it.group == g.slug })
            }))
        },
        Route("GET", "$M/featured/") { c, _ ->
            val limit = c.query["limit"]?.toIntOrNull() ?: 12
            json(obj("items" to state.products.values.filter { it.featured }.take(limit.coerceAtLeast(0)).map { state.summary(it, c.lang) }))
        },
        Route("GET", "$M/catalog/") { c, _ ->
            val page = (c.query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
            // A page holds at most 10 products (the server's maximum page size), so paging runs on the small seed catalog.
            val size = (c.query["page_size"]?.toIntOrNull() ?: 50).coerceIn(1, 10)
            val g = c.query["group"]?.trim()?.lowercase()?.removeSuffix("_groups").orEmpty()
            val all = state.products.values.filter { g.isEmpty() || it.group.lowercase().removeSuffix("_groups") == g }
            val items = all.drop((page - 1) * size).take(size).map { state.summary(it, c.lang) }
            json(obj("items" to items, "total" to all.size, "page" to page, "page_size" to size, "has_more" to (page * size < all.size)))
        },
        Route("GET", "$M/product/([^/]+)/") { c, (id) -> productDetail(c, id) },
        Route("GET", "/api/medicine-reviews/([^/]+)/") { _, (id) ->
            val rs = state.reviewsOf(id)
            json(obj("success" to rs.isNotEmpty(), "reviews" to rs.map {
                obj("id" to it.id, "user_name" to it.userName, "rating" to it.rating, "comment" to it.comment, "created_at" to it.createdAt)
            }))
        },
        Route("GET", "/api/search/") { c, _ ->
            json(obj("results" to state.search(c.query["q"].orEmpty()).map { (p, s) -> state.summary(p, c.lang, s) }))
        },
        Route("GET", "/api/search-suggest/") { c, _ ->
            val q = c.query["q"].orEmpty()
            json(JsonArray(listOf(JsonPrimitive(q), el(state.search(q).take(8).map { it.first.name(c.lang) }))))
        },
        Route("GET", "/api/pwa/offline-catalog/") { c, _ ->
            val items = state.products.values.take(c.query["limit"]?.toIntOrNull() ?: 500).map { state.summary(it, c.lang) }
            json(obj("version" to state.site.s("pwa_version").ifBlank { "stub" }, "lang" to c.lang, "count" to items.size, "items" to items, "synced_at" to now()))
        },
        Route("GET", "/sitemap-products\\.xml") { _, _ ->
            Reply(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">\n" +
                state.products.keys.joinToString("") { "  <url><loc>$baseUrl/item/$it/</loc></url>\n" } + "</urlset>\n",
                "application/xml; charset=utf-8")
        },
        Route("POST", "/api/device-fp/") { _, _ -> ok("Fingerprint stored") },
        // cart
        Route("GET", "$M/cart/") { c, _ -> json(obj("success" to true, "items" to state.cartLines(c.session, c.cartLang))) },
        Route("POST", "$M/cart/add/") { c, _ ->
            val id = c.json.s("product_id").trim()
            val qty = if (c.json["quantity"] == null) 1 else c.json.i("quantity")
            val p = state.products[id]
            val have = c.session.cart[id] ?: 0
            when {
                p == null -> fail("Product not found")
                qty <= 0 -> fail("Quantity must be at least 1")
                have + qty > p.stock -> fail(if (p.stock == 0) "Out of stock" else "Only ${p.stock} in stock")
                else -> {
                    c.session.cart[id] = have + qty
                    json(obj("success" to true, "message" to "Added to cart", "item" to cartLine(id, p.name(c.cartLang), p.price, have + qty),
                        "items" to state.cartLines(c.session, c.cartLang)))
                }
            }
        },
        Route("POST", "$M/cart/update/([^/]+)/") { c, (id) -> cartSet(c, id, c.json.i("quantity"), legacy = false) },
        Route("POST", "$M/cart/remove/([^/]+)/") { c, (id) -> cartSet(c, id, 0, legacy = false) },
        Route("POST", "/cart/update/([^/]+)/") { c, (id) -> cartSet(c, id, c.form["quantity"]?.trim()?.toIntOrNull() ?: c.json.i("quantity"), legacy = true) },
        Route("POST", "/cart/remove/([^/]+)/") { c, (id) -> cartSet(c, id, 0, legacy = true) },
        // checkout & payments
        Route("GET", "$M/checkout/") { c, _ ->
            authed(c) { u -> json(state.checkout(c.session, u, c.lang)) }
        },
        Route("POST", "$M/coupon/apply/") { c, _ ->
            val code = c.json.s("code").trim().uppercase()
            val pct = state.coupons[code]
            if (pct == null) fail(if (code.isEmpty()) "Enter a coupon code" else "Invalid coupon code")
            else {
                c.session.coupon = code
                val base = if (c.session.cart.isNotEmpty()) state.subtotal(c.session) else c.json.d("cart_total")
                json(obj("success" to true, "message" to "Coupon applied: ${pct.toInt()}% off", "coupon" to couponJson(code, pct, base)))
            }
        },
        Route("POST", "$M/coupon/remove/") { c, _ -> c.session.coupon = null; ok("Coupon removed") },
        Route("POST", "$M/wallet/charge-prepare/") { c, _ ->
            authed(c) { u ->
                val amount = round2(c.json.d("amount_usd"))
                if (amount <= 0.0) fail("Amount must be greater than zero")
                else {
                    c.session.mode = "WALLET"; c.session.modeAmount = amount; c.session.shippingFor = null
                    json(state.checkout(c.session, u, c.lang))
                }
            }
        },
        Route("POST", "$M/shipping/pay-prepare/") { c, _ ->
            authed(c) { u ->
                val o = state.orders[c.json.s("order_id").trim()]?.takeIf { it.phone == u.phone }
                when {
                    o == null -> fail("Order not found", 404)
                    !o.needsShipping || o.shippingFeePaid -> fail("This order does not need a shipping payment")
                    else -> {
                        c.session.mode = "SHIPPING"; c.session.modeAmount = o.shippingFee; c.session.shippingFor = o.id
                        json(state.checkout(c.session, u, c.lang))
                    }
                }
            }
        },
        Route("POST", "$M/checkout/create-order/") { c, _ -> authed(c) { createOrder(c, it) } },
        Route("GET", "$M/payment/([^/]+)/") { c, (id) ->
            authed(c) { u -> ownOrder(u, id)?.let { json(state.paymentJson(it, c.lang, cartItems = false)) } ?: fail("Order not found", 404) }
        },
        Route("GET", "$M/payment/([^/]+)/status/") { c, (id) ->
            authed(c) { u ->
                ownOrder(u, id)?.let {
                    json(obj("paid" to it.paid, "status" to it.status, "status_display" to it.statusDisplay, "confirmation_status" to it.confirmation))
                } ?: fail("Order not found", 404)
            }
        },
        Route("POST", "$M/payment/confirm/") { c, _ ->
            authed(c) { u ->
                val o = ownOrder(u, c.json.s("order_id").trim())
                val tx = c.json.s("tx_hash").trim()
                when {
                    o == null -> fail("Order not found", 404)
                    o.paid -> fail("This order is already paid")
                    tx.isEmpty() -> fail("Transaction hash is required")
                    else -> { o.txHash = tx; o.confirmation = "PENDING"; ok("Payment confirmation received; it will be reviewed shortly.") }
                }
            }
        },
        Route("GET", "$M/orders/") { c, _ ->
            authed(c) { u -> json(obj("orders" to state.orders.values.filter { it.phone == u.phone }.reversed().map { state.orderJson(it, c.lang) })) }
        },
        Route("GET", "$M/orders/([^/]+)/") { c, (id) ->
            authed(c) { u -> ownOrder(u, id)?.let { json(state.orderJson(it, c.lang)) } ?: json(obj("success" to false, "detail" to "Not found"), 404) }
        },
        // assistant
        Route("GET", "/ai/api/status/") { _, _ ->
            if (aiAvailable) json(obj("ready" to true, "status" to "online")) else json(obj("ready" to false), 503)
        },
        Route("POST", "/ai/api/chat/") { c, _ -> chat(c) },
        // web pages
        Route("GET", "/wallet/dashboard/") { _, _ -> page("Wallet", "<p>Sign in to see your wallet.</p>") },
        Route("GET", "/support/live/") { _, _ -> page("Live support", "<p>An operator will answer shortly.</p>") },
        Route("GET", "/guide/") { _, _ -> page("Guide", "<p>How to order and pay.</p>") },
        Route("GET", "/privacy/") { _, _ -> page("Privacy", "<p>We keep only what an order needs.</p>") },
        Route("GET", "/password-reset/") { _, _ -> page("Password reset", "<form method=\"post\"><input name=\"phone\"></form>") },
        Route("GET", "/blog/") { _, _ -> page("Blog", "<p>No posts yet.</p>") },
        Route("GET", "/item/([^/]+)/") { _, (id) ->
            state.products[id]?.let { p -> page(esc(p.nameEn), "<p>${esc(p.nameFa)}</p><p>${money(p.price)}</p><p>${esc(p.descEn)}</p>") }
                ?: page("Not found", "", 404)
        },
    )

    private fun ownOrder(u: User, id: String) = state.orders[id]?.takeIf { it.phone == u.phone }

    private fun registerInitiate(c: Call): Reply {
        val b = c.json
        val phone = b.s("phone").trim()
        if (phone.isEmpty() || b.s("password").isEmpty()) return fail("Phone and password are required", 400)
        if (state.users.containsKey(phone)) return fail("This phone number is already registered", 400)
        val u = User(phone, b.s("password"), b.s("first_name"), b.s("last_name"), b.s("email"), b.s("address"), 0.0, true)
        fun reply(msg: String, otp: Boolean, auth: Boolean) = json(obj("success" to true, "message" to msg, "requires_otp" to otp,
            "authenticated" to auth, "user" to if (auth) userJson(u) else null, "redirect_url" to null))
        return when (registrationFlow) {
            "direct" -> { state.users[phone] = u; c.session.phone = phone; reply("Account created", otp = false, auth = true) }
            "later" -> { state.users[phone] = u; reply("Account created. Please sign in.", otp = false, auth = false) }
            else -> {
                val code = randomOtp()
                state.pending[phone] = Pending(u, code)
                // The code is only printed and kept in pending, where otpFor reads it. Despite the
                // reply text, nothing is sent to the phone.
                println("[StubServer] OTP for $phone: $code")
                reply("A verification code was sent to $phone", otp = true, auth = false)
            }
        }
    }

    private fun productDetail(c: Call, id: String): Reply {
        val p = state.products[id] ?: return json(obj("detail" to "Not found"), 404)
        val g = state.group(p.group)
        val fa = c.lang == "fa"
        return json(obj(
            "id" to p.id, "name" to p.name(c.lang), "name_en" to p.nameEn, "name_fa" to p.nameFa, "name_tr" to "", "name_ar" to "",
            "description" to if (fa) p.descFa else p.descEn, "description_en" to p.descEn, "description_fa" to p.descFa,
            "price" to p.price, "image" to p.image, "group" to p.group,
            "group_name" to (g?.let { if (fa) it.nameFa else it.nameEn } ?: p.group), "is_featured" to p.featured,
            "expiry_date" to p.expiry, "stock_quantity" to p.stock, "in_stock" to (p.stock > 0),
            "review_count" to state.reviewsOf(p.id).size, "review_avg" to state.reviewAvg(p.id),
            "related_products" to state.products.values.filter { it.group == p.group && it.id != p.id }.take(4).map { state.summary(it, c.lang) },
            "categories" to listOfNotNull(g?.let { obj("slug" to it.slug, "name" to if (fa) it.nameFa else it.nameEn, "icon" to it.icon) }),
            "metadata" to p.metadata,
        ))
    }

    private fun cartSet(c: Call, id: String, qty: Int, legacy: Boolean): Reply {
        val p = state.products[id]
        val err = when {
            qty <= 0 -> { c.session.cart.remove(id); null }
            p == null -> "Product not found"
            qty > p.stock -> "Only ${p.stock} in stock"
            else -> { c.session.cart[id] = qty; null }
        }
        val items = state.cartLines(c.session, c.cartLang)
        return when {
            legacy -> json(obj("items" to items), if (err == null) 200 else 400)
            err != null -> fail(err, 200, "items" to items)
            else -> json(obj("success" to true, "items" to items))
        }
    }

    private fun createOrder(c: Call, u: User): Reply {
        val s = c.session
        val cur = state.crypto(c.json.s("currency")) ?: return fail("Unknown payment currency", 200, "code" to "INVALID_CURRENCY")
        val lines: List<Line>
        val amount: Double
        var note = ""
        when (s.mode) {
            "WALLET" -> { lines = emptyList(); amount = s.modeAmount; note = "Wallet top-up" }
            "SHIPPING" -> {
                val orig = state.orders[s.shippingFor]
                if (orig == null || !orig.needsShipping || orig.shippingFeePaid)
                    return fail("This order does not need a shipping payment", 200, "code" to "NO_SHIPPING_DUE")
                lines = emptyList(); amount = orig.shippingFee; note = "Shipping fee for ${orig.id}"
            }
            else -> {
                if (s.cart.isEmpty()) return fail("Cart is empty", 200, "code" to "EMPTY_CART")
                if (u.address.isBlank()) return fail("Please add a shipping address to your profile first", 200, "code" to "ADDRESS_REQUIRED")
                s.cart.entries.firstOrNull { (id, q) -> q > (state.products[id]?.stock ?: 0) }?.let { (id, _) ->
                    return fail("Not enough stock for $id", 200, "code" to "OUT_OF_STOCK")
                }
                lines = s.cart.mapNotNull { (id, q) -> state.products[id]?.let { Line(id, it.nameEn, it.nameFa, it.price, q) } }
                val sub = round2(lines.sumOf { it.price * it.qty })
                amount = round2(sub - round2(sub * (s.coupon?.let { state.coupons[it] } ?: 0.0) / 100.0))
            }
        }
        val o = Order("ORD-${state.nextOrder++}", u.phone, s.mode, cur.code, round2(amount), now(), lines, u.address, note, s.shippingFor)
        state.orders[o.id] = o
        if (s.mode == "ORDER") {
            // Stock drops when the order is created, not when it is paid, and nothing in this stub
            // ever gives it back.
            lines.forEach { l -> state.products[l.productId]?.let { it.stock -= l.qty } }
            s.cart.clear(); s.coupon = null
        }
        s.mode = "ORDER"; s.modeAmount = 0.0; s.shippingFor = null
        return json(state.paymentJson(o, c.cartLang, cartItems = true))
    }

    // The assistant here is keyword matching. Every distinct word of two or more characters that
    // is not in STOP_WORDS and appears in a product's names adds its length to that product's
    // score; "Do you have amoxicillin?" keeps only amoxicillin, worth 11. Only a message count is
    // kept per session_id, so earlier messages never change the reply.
    private fun chat(c: Call): Reply {
        val msg = c.json.s("message")
        if (msg.isBlank()) return json(obj("success" to false, "error" to "Message is empty"), 400)
        if (!aiAvailable) return json(obj("success" to false, "error" to "Assistant unavailable"), 503)
        val sid = c.json.s("session_id").trim().ifEmpty { "ai-" + randomToken(16) }
        state.chatCounts[sid] = (state.chatCounts[sid] ?: 0) + 1
        val fa = msg.any { it in '\u0600'..'\u06FF' }
        val lang = if (fa) "fa" else "en"
        val words = norm(msg).split(Regex("[^\\p{L}\\p{N}]+")).filter { it.length >= 2 && it !in STOP_WORDS }.distinct()
        val matches = state.products.values.map { p ->
            val names = norm(p.nameEn) + " " + norm(p.nameFa)
            p to words.filter { names.contains(it) }.sumOf { it.length }
        }.filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }
        val shown = matches.take(5)
        val listing = shown.joinToString("; ") { "${it.name(lang)}: ${money(it.price)}" }
        val response = when {
            shown.isEmpty() && fa -> "متأسفانه محصولی مطابق پیام شما پیدا نشد."
            shown.isEmpty() -> "Sorry, I could not find a product matching your message."
            fa -> "${matches.size} محصول پیدا شد: $listing"
            else -> "I found ${matches.size} matching product${if (matches.size == 1) "" else "s"}: $listing"
        }
        val suggestions = (shown.ifEmpty { state.products.values.filter { it.featured } }).take(3).map { it.name(lang) }
        return json(obj("success" to true, "session_id" to sid, "response" to response, "suggestions" to suggestions,
            "rows" to shown.map { obj("id" to it.id, "name" to it.name(lang), "price" to it.price) },
            "rows_data_truncated" to (matches.size > 5)))
    }
}
