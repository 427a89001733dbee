/*
 * Builds each address by appending an enum path straight to the configured base, adding no
 * separator.
 */
package network

import com.velvitia.face.morph.BuildConfig

/**
 * The promo server's request addresses, under the server named by BuildConfig.PROMO_SERVER_URL.
 */
object RequestHeaders {
    enum class Type(val path: String) {
        GET_HEADER("get_header")
    }

    fun create(type: Type): String = BuildConfig.PROMO_SERVER_URL + type.path
}
