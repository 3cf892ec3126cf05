package com.evbevia.app

import com.evbevia.stub.StubServer
import org.junit.rules.ExternalResource

/** Starts the stand-in backend on 127.0.0.1 and points the app's base-URL setting at it. */
class StubBackendRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        System.setProperty("evbevia.api.base", server.baseUrl)
    }

    override fun after() {
        System.clearProperty("evbevia.api.base")
        server.close()
    }
}
