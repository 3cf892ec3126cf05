package com.evbevia.app

import com.evbevia.stub.StubServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import org.junit.rules.ExternalResource

/**
 * Starts the stand-in backend on 127.0.0.1 and points the app's base-URL setting at it. The
 * shop's named hosts are sent to a closed port on this machine, so no test looks them up.
 */
class StubBackendRule : ExternalResource() {
    lateinit var server: StubServer
    private val system = ProxySelector.getDefault()

    override fun before() {
        server = StubServer().start()
        System.setProperty("evbevia.api.base", server.baseUrl)
        val closed = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", ServerSocket(0).use { it.localPort }))
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(if (uri.host == "127.0.0.1") Proxy.NO_PROXY else closed)
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
    }

    override fun after() {
        ProxySelector.setDefault(system)
        System.clearProperty("evbevia.api.base")
        server.close()
    }
}
