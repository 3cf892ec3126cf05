package com.evbevia.app.data.repository

/** A failed API call: the HTTP status (null when the server was not reached) and the message to show. */
class ApiException(val statusCode: Int?, override val message: String) : Exception(message)
