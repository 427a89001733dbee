/*
 * Fetches a JSON payload by posting to the item parser's URL, gives the text to that parser, and
 * then passes the parser to ParsedItemHandler on the main thread. execute launches the whole chain
 * in the supplied lifecycle scope. httpPost does the network step on the IO dispatcher and
 * substitutes a built-in JSON string when the post yields null. The parser is shared by both
 * steps, supplying the request URL and then receiving the parsed data.
 */
package network

import android.content.ContentValues
import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.velvitia.face.morph.util.AppUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkLifecycleScope(
    pLifeScope: LifecycleCoroutineScope,
    pContext: Context,
    pItemParse: ItemParser,
    pAppName: String
) {

    private val tag = AppUtil.tagFor(NetworkLifecycleScope::class.java)

    /**
     * These are public vars read only when the coroutine runs, so reassigning one before that
     * point changes what the request and the handler use.
     */
    var itemParser: ItemParser = pItemParse
    var context: Context = pContext
    var appName: String = pAppName
    var lifeScope: LifecycleCoroutineScope = pLifeScope

    fun execute() {
        // The order is post, then parse, then handle, so the handler is given the parser only
        // after parse has returned.
        lifeScope.launch(Dispatchers.Default) {
            val json = httpPost()
            itemParser.parse(json)

            // Only the handler call moves to the main thread; the post and the parse stay off it.
            withContext(Dispatchers.Main) {
                ParsedItemHandler.handle(context, itemParser)
            }
        }
    }

    suspend fun httpPost(): String {

        return withContext(Dispatchers.IO) {
            // With an empty appName this stays null, and HttpPoster is given null instead of a set
            // of fields.
            var values: ContentValues? = null
            if (appName.isNotEmpty()) {

                // The configuration locale is sent in its toString form, for example "en_US".
                val locale = context.getResources().getConfiguration().locale
                values = ContentValues().apply {
                    put("app_tag", appName)
                    put("app_version", "1.4.6")
                    put("device_locale", locale.toString())
                }
            }

            var result = HttpPoster().post(itemParser.url, values)

            // Only null is replaced, so an empty string still passes through to parse unchanged.
            if (null == result) {

                // Built-in payload used when the request returns nothing
                result = """{"result":"0","result_string":"suceess","data":{"adpage_1":12,"adpage_2":11,"adpage_3":12,"ma_icon0":"http:\/\/promo.example\/common\/icon96_photosurgery.jpg","ma_title0":"Body Plastic Surgery","ma_uri0":"market:\/\/details?id=com.example.photo.surgery","ma_icon1":"http:\/\/promo.example\/common\/icon96_faceblender.jpg","ma_title1":"Multi Face Blender","ma_uri1":"market:\/\/details?id=com.example.face.blender","ma_icon2":"http:\/\/promo.example\/common\/icon96_facepaste.jpg","ma_title2":"Face Paste","ma_uri2":"market:\/\/details?id=com.example.face.paste","ma_icon3":"http:\/\/promo.example\/common\/icon96_facemixo.jpg","ma_title3":"Mixo - Face affinity score","ma_uri3":"market:\/\/details?id=com.example.face.mixo","ma_icon4":"http:\/\/promo.example\/common\/icon96_beautyselfie.jpg","ma_title4":"Beauty Selfie","ma_uri4":"market:\/\/details?id=com.example.photo.selfie","ma_icon5":"http:\/\/promo.example\/common\/icon96_animalmorph.jpg","ma_title5":"Zooface - GIF Animal Morph","ma_uri5":"market:\/\/details?id=com.example.animal.morph","ma_count":6,"spbicon_0":"http:\/\/promo.example\/common\/icon96_beautyselfie.jpg","spbtitle_0":"Beauty Selfie","spburi_0":"market:\/\/details?id=com.example.photo.selfie","spbicon_1":"http:\/\/promo.example\/common\/icon96_facepaste.jpg","spbtitle_1":"Face Paste","spburi_1":"market:\/\/details?id=com.example.face.paste","spbicon_2":"http:\/\/promo.example\/common\/icon96_photosurgery.jpg","spbtitle_2":"Body Plastic Surgery","spburi_2":"market:\/\/details?id=com.example.photo.surgery","spbicon_3":"http:\/\/promo.example\/common\/icon96_animalmorph.jpg","spbtitle_3":"Zooface - GIF Animal Morph","spburi_3":"market:\/\/details?id=com.example.animal.morph","spbicon_4":"http:\/\/promo.example\/common\/icon96_faceblender.jpg","spbtitle_4":"Multi Face Blender","spburi_4":"market:\/\/details?id=com.example.face.blender","spb_count":5}}"""
            }

            result
        }
    }

}
