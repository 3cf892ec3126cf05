/*
 * Converts network DTOs and cached product rows into the app's domain models, and extracts
 * readable error text from API error bodies. Product names pass through displayProductName, and
 * images go through resolveImageUrl, so cached and freshly fetched products are normalized the
 * same way. The summary-based ProductDetail builders give a detail screen something to show before
 * full details arrive. The helpers share no state; each mapping depends only on its receiver and
 * arguments.
 */
package com.evbevia.app.data.repository

import com.evbevia.app.R
import com.evbevia.app.data.local.ProductEntity
import com.evbevia.app.data.remote.dto.MedicineGroupDto
import com.evbevia.app.data.remote.dto.MobileConfigDto
import com.evbevia.app.data.remote.dto.OrderDto
import com.evbevia.app.data.remote.dto.ProductDetailDto
import com.evbevia.app.data.remote.dto.ProductSummaryDto
import com.evbevia.app.data.remote.dto.RegisterInitiateResponseDto
import com.evbevia.app.data.remote.dto.UserDto
import com.evbevia.app.domain.model.AppConfig
import com.evbevia.app.domain.model.Category
import com.evbevia.app.domain.model.MedicineGroup
import com.evbevia.app.domain.model.Order
import com.evbevia.app.domain.model.OrderItemLine
import com.evbevia.app.domain.model.Product
import com.evbevia.app.domain.model.ProductDetail
import com.evbevia.app.domain.model.UserProfile
import com.evbevia.app.util.UiStrings
import com.evbevia.app.util.displayProductName
import com.evbevia.app.util.localizedLabel

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import org.json.JSONObject

/**
 * Returns the fallback when UiStrings.get throws, so callers still get text if the string lookup
 * is unavailable.
 */
internal fun uiText(id: Int, fallback: String): String =
    runCatching { UiStrings.get(id) }.getOrDefault(fallback)

/**
 * Checks the keys message, error and detail in that order and returns the first non-blank value. A
 * JSON null counts as blank. For example, {"message":"","error":"Bad"} gives "Bad". A body that is
 * not a JSON object gives null rather than throwing.
 */
fun extractApiErrorMessage(body: String?): String? {
    if (body.isNullOrBlank()) return null
    return runCatching {
        val json = JSONObject(body)
        listOf("message", "error", "detail")
            .asSequence()
            .map { if (json.isNull(it)) "" else json.optString(it) }
            .firstOrNull { it.isNotBlank() }
    }.getOrNull()
}

/**
 * A missing requiresOtp is treated as true, so the OTP step is assumed unless the server declines
 * it.
 */
fun RegisterInitiateResponseDto.toRegistrationResult(): RegistrationResult =
    RegistrationResult(
        requiresOtp = requiresOtp ?: true,
        authenticated = authenticated,
        user = user?.toProfile(),
        redirectUrl = redirectUrl,
        message = message
    )

/**
 * The display name is chosen by localizedLabel for lang, which defaults to "fa". nameEn and nameFa
 * are kept separately.
 */
fun ProductSummaryDto.toDomain(lang: String = "fa"): Product =
    Product(
        id,
        displayProductName(localizedLabel(lang, name, nameFa, nameEn)),
        displayProductName(nameEn),
        displayProductName(nameFa),
        price,
        resolveImageUrl(image),
        group,
        stockQuantity,
        inStock,
        expiryDate
    )

internal fun ProductSummaryDto.toEntity(
    syncedAt: Long = System.currentTimeMillis(),
    lang: String = "fa"
): ProductEntity =
    ProductEntity(
        id,
        displayProductName(localizedLabel(lang, name, nameFa, nameEn)),
        displayProductName(nameEn),
        displayProductName(nameFa),
        price,
        resolveImageUrl(image),
        group,
        stockQuantity,
        inStock,
        expiryDate,
        syncedAt
    )

/**
 * A blank name falls back to nameFa, then to nameEn.
 */
fun MedicineGroupDto.toDomain(): MedicineGroup =
    MedicineGroup(
        slug,
        key,
        displayProductName(name.ifBlank { nameFa.ifBlank { nameEn } }),
        displayProductName(nameFa),
        displayProductName(nameEn),
        icon,
        productCount
    )

/**
 * The site name falls back to the app_name resource, then to a literal. maintenanceMode is always
 * false in this mapping.
 */
fun MobileConfigDto.toAppConfig(): AppConfig =
    AppConfig(
        siteName = site_name.ifBlank { uiText(R.string.app_name, "EvbeVia") },
        primaryColor = branding.primary_color,
        logoUrl = branding.logo_url,
        otpRegistration = features.otp_registration,
        wallet = features.wallet,
        chat = features.chat,
        maintenanceMode = false
    )

/**
 * The stored name is already localized, so it is only passed through displayProductName again.
 */
internal fun ProductEntity.toDomain(): Product =
    Product(
        id,
        displayProductName(name),
        displayProductName(nameEn),
        displayProductName(nameFa),
        price,
        resolveImageUrl(image),
        groupSlug,
        stockQuantity,
        inStock,
        expiryDate
    )

/**
 * For "en", the description falls back from descriptionEn to description to descriptionFa. Every
 * other lang starts with descriptionFa and falls back toward descriptionEn. Related products are
 * mapped with the same lang.
 */
internal fun ProductDetailDto.toDomain(lang: String = "fa"): ProductDetail =
    ProductDetail(
        id,
        displayProductName(localizedLabel(lang, name, nameFa, nameEn)),
        displayProductName(nameEn),
        displayProductName(nameFa),
        displayProductName(
            when (lang) {
                "en" -> descriptionEn.ifBlank { description.ifBlank { descriptionFa } }
                else -> descriptionFa.ifBlank { description.ifBlank { descriptionEn } }
            }
        ),
        price,
        resolveImageUrl(image),
        group,
        displayProductName(groupName),
        reviewCount,
        reviewAvg,
        relatedProducts.map { it.toDomain(lang) },
        stockQuantity,
        inStock,
        expiryDate,
        categories.map { Category(it.slug, it.name, it.icon) },
        metadata = metadata.flattenToStrings()
    )

// Keeps only non-null primitive values, as their string content.
private fun JsonObject.flattenToStrings(): Map<String, String> =
    entries.mapNotNull { (key, value) ->
        val primitive = value as? JsonPrimitive ?: return@mapNotNull null
        if (primitive is JsonNull) null else key to primitive.content
    }.toMap()

/**
 * itemsCount falls back to the number of item lines when the server sends zero or a negative
 * count. canContinuePayment is also true whenever status equals PENDING, ignoring case.
 */
fun OrderDto.toDomain(): Order =
    Order(
        orderId,
        status,
        amountUsd,
        currency,
        createdAt,
        statusDisplay.ifBlank { status },
        trackingCode,
        items.map { OrderItemLine(it.name, it.quantity, it.unitPrice) },
        itemsCount = itemsCount.takeIf { it > 0 } ?: items.size,
        shippingAddress = shippingAddress,
        shippingFee = shippingFee,
        shippingFeePaid = shippingFeePaid,
        needsShippingPayment = needsShippingPayment,
        depositAddress = depositAddress,
        note = note,
        canContinuePayment = canContinuePayment || status.equals("PENDING", ignoreCase = true),
        explorerAddressUrl = explorerAddressUrl
    )

internal fun UserDto.toProfile(): UserProfile =
    UserProfile(phone, firstName, lastName, email, address, walletBalance, walletEnabled)

/**
 * Absolute paths are returned unchanged; the "http" prefix also matches https. Relative paths are
 * joined to the base with exactly one slash: "/img/a.png" and "img/a.png" both become base +
 * "/img/a.png".
 */
internal fun resolveImageUrl(path: String): String {
    if (path.isBlank()) return ""
    if (path.startsWith("http")) return path
    val base = "https://shop.example".trimEnd('/')
    return if (path.startsWith("/")) "$base$path" else "$base/$path"
}

/**
 * Builds a partial detail from a summary, with an empty description, no reviews and no related
 * products. groupName is derived from the slug, so "pain_relief" becomes "pain relief". The name
 * uses the blank fallback chain, not a language choice.
 */
internal fun ProductSummaryDto.toDetailFromSummary(): ProductDetail {
    return ProductDetail(
        id = id,
        name = displayProductName(name.ifBlank { nameFa.ifBlank { nameEn } }),
        nameEn = displayProductName(nameEn),
        nameFa = displayProductName(nameFa),
        description = "",
        price = price,
        image = resolveImageUrl(image),
        group = group,
        groupName = group.replace('_', ' '),
        reviewCount = 0,
        reviewAvg = 0.0,
        relatedProducts = emptyList(),
        stockQuantity = stockQuantity,
        inStock = inStock,
        expiryDate = expiryDate
    )
}

/**
 * Same partial detail built from an already mapped Product. resolveImageUrl leaves its absolute
 * image URL unchanged.
 */
internal fun Product.toDetailFromSummary(): ProductDetail =
    ProductDetail(
        id,
        displayProductName(name),
        displayProductName(nameEn),
        displayProductName(nameFa),
        "",
        price,
        resolveImageUrl(image),
        group,
        group.replace('_', ' '),
        0,
        0.0,
        emptyList(),
        stockQuantity,
        inStock,
        expiryDate
    )

/**
 * Cart names are normalized the same way as product names elsewhere in this file.
 */
fun sanitizeCartName(name: String): String = displayProductName(name)
