package app.camera

import org.json.JSONObject

/**
 * A preview size in pixels (also the aspect ratio of the mirror view). The label is the form kept
 * in the "arrpreviewsizes" setting, which the settings screen reads back as {"w","h"}.
 */
data class PreviewSize(val width: Int, val height: Int) {
    val label: JSONObject
        get() = JSONObject().put("w", width).put("h", height)
}
