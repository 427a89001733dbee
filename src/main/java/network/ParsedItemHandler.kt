/*
 * Reads the data that parse left in the parser and calls onFailed when it is null, otherwise
 * onParsed.
 */
package network

import android.content.Context
import org.json.JSONException

/**
 * Runs on the main thread after a fetch: hands the parsed data to the parser's owner, or reports
 * the failure when the response held none or could not be used.
 */
object ParsedItemHandler {
    fun handle(context: Context, itemParser: ItemParser) {
        val data = itemParser.data
        if (data == null) {
            itemParser.onFailed()
            return
        }
        try {
            // If onParsed throws a JSONException, onFailed follows, so both can run for one reply.
            // Other exceptions pass through.
            itemParser.onParsed(data)
        } catch (e: JSONException) {
            itemParser.onFailed()
        }
    }
}
