/*
 * Static helpers grouped in a companion object. They move JSON between android.util streaming
 * readers and writers and org.json trees, turn JSON into Bundles, check indexes and ranges, drain
 * GL errors and compile shaders, and map ad requester-type strings to codes. readJsonArray and
 * readJsonObject call each other for nested values, and so do writeJsonArray and writeJsonObject.
 * choosePreviewSize stores its candidate list and chosen index in the shared preferences, and
 * savedPreviewSize later reads that index back. Subclasses must supply the five abstract members
 * at the end; none of the companion helpers use them.
 */
package app.util

import android.app.Activity
import android.content.SharedPreferences
import android.hardware.Camera
import android.opengl.GLES20
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import android.util.Log
import app.camera.PreviewSize
import app.camera.SettingsFragment
import com.google.firebase.analytics.FirebaseAnalytics
import kr.co.sysavan.sscore.DeviceScreen
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

abstract class AppUtils {

	/**
	 * Every helper is marked JvmStatic, so Java callers reach it as AppUtils.name(...) without
	 * going through Companion.
	 */
	companion object {
		@JvmStatic
		@Throws(JSONException::class)
		fun jsonArrayToStringList(array: JSONArray?, stringList: ArrayList<String>?): List<String> {
			var stringList = stringList
			if (stringList == null) {
				stringList = ArrayList()
			}
			if (array == null) {
				return stringList
			}
			for (i in 0 until array.length()) {
				stringList.add(array.getString(i))
			}
			return stringList
		}

		@JvmStatic
		@Throws(IOException::class)
		fun readStringList(reader: JsonReader): ArrayList<String> {
			val values: ArrayList<String> = ArrayList<String>()
			reader.beginArray()
			while (reader.hasNext()) {
				values.add(reader.nextString())
			}
			reader.endArray()
			return values
		}

		@JvmStatic
		@Throws(IOException::class, JSONException::class)
		fun readJsonArray(reader: JsonReader): JSONArray {
			val arr = JSONArray()
			reader.beginArray()
			while (reader.hasNext()) {
				val token = reader.peek()
				if (JsonToken.BEGIN_ARRAY == token) {
					arr.put(readJsonArray(reader))
				} else if (JsonToken.BEGIN_OBJECT == token) {
					arr.put(readJsonObject(reader))
				} else if (JsonToken.BOOLEAN == token) {
					arr.put(reader.nextBoolean())
				} else if (JsonToken.NUMBER == token) {
					// Every number is read as a double, so an input of 3 is stored as 3.0 in the
					// result.
					arr.put(reader.nextDouble())
				} else if (JsonToken.STRING == token) {
					arr.put(reader.nextString())
				} else {
					throw IllegalStateException("unexpected json token: $token")
				}
			}
			reader.endArray()
			return arr
		}

		@JvmStatic
		@Throws(JSONException::class)
		fun getOrCreateJsonObject(key: String, json: JSONObject): JSONObject {
			return try {
				json.getJSONObject(key)
			} catch (e: JSONException) {
				val child = JSONObject()
				json.put(key, child)
				child
			}
		}

		@JvmStatic
		@Throws(IOException::class, JSONException::class)
		fun readJsonObject(reader: JsonReader): JSONObject {
			val json = JSONObject()
			reader.beginObject()
			while (reader.hasNext()) {
				val name = reader.nextName()
				val token = reader.peek()
				if (JsonToken.BEGIN_ARRAY == token) {
					json.put(name, readJsonArray(reader))
				} else if (JsonToken.BEGIN_OBJECT == token) {
					json.put(name, readJsonObject(reader))
				} else if (JsonToken.BOOLEAN == token) {
					json.put(name, reader.nextBoolean())
				} else if (JsonToken.NUMBER == token) {
					json.put(name, reader.nextDouble())
				} else if (JsonToken.STRING == token) {
					json.put(name, reader.nextString())
				} else {
					throw IllegalStateException("unexpected json token: $token")
				}
			}
			reader.endObject()
			return json
		}

		/** Writes json array to json writer. When an error occurs, IOException is thrown.  */
		@JvmStatic
		@Throws(IOException::class)
		fun writeJsonArray(writer: JsonWriter, array: JSONArray) {
			try {
				writer.beginArray()
				for (i in 0 until array.length()) {
					val value: Any = array.get(i)
					if (value is String) {
						writer.value(value)
					} else if (value is Number) {
						writer.value(value)
					} else if (value is Boolean) {
						writer.value(value)
					} else if (value is JSONObject) {
						writeJsonObject(writer, value)
					} else if (value is JSONArray) {
						writeJsonArray(writer, value)
					} else {
						throw JSONException("unable to write field: $value")
					}
				}
				writer.endArray()
			} catch (e: JSONException) {
				throw IOException(e)
			}
		}

		/** Writes json object to json writer. When an error occurs, IOException is thrown.  */
		@JvmStatic
		@Throws(IOException::class)
		fun writeJsonObject(writer: JsonWriter, json: JSONObject) {
			try {
				writer.beginObject()
				val keys: Iterator<String> = json.keys()
				while (keys.hasNext()) {
					val key = keys.next()
					val value: Any = json.get(key)
					if (value is String) {
						writer.name(key).value(value)
					} else if (value is Number) {
						writer.name(key).value(value)
					} else if (value is Boolean) {
						writer.name(key).value(value)
					} else if (value is JSONObject) {
						writeJsonObject(writer.name(key), value)
					} else if (value is JSONArray) {
						writeJsonArray(writer.name(key), value)
					} else {
						throw JSONException("unable to write field: $value")
					}
				}
				writer.endObject()
			} catch (e: JSONException) {
				throw IOException(e)
			}
		}

		@JvmStatic
		fun getNestedJsonObject(json: JSONObject?, vararg keys: String): JSONObject? {
			var json = json
			var i = 0
			// Each step follows the next key; the last key is left for the caller to read.
			while (i < keys.size - 1) {
				if (json == null) {
					return null
				}
				json = json.optJSONObject(keys[i])
				i++
			}
			return json
		}

		@JvmStatic
		fun readParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
			return if (parcel.readInt() != 0) {
				creator.createFromParcel(parcel)
			} else null
		}

		@JvmStatic
		fun formatPositionMessage(desc: String, index: Int, size: Int): String {
			return if (index < 0) {
				String.format("%s (%s) must not be negative", desc, index)
			} else if (size < 0) {
				throw IllegalArgumentException("negative size: $size")
			} else { // index > size
				String.format("%s (%s) must not be greater than size (%s)", desc, index, size)
			}
		}

		/**
		* Ensures that `index` specifies a valid *element* in an array, list or string of size
		* `size`. An element index may range from zero, inclusive, to `size`, exclusive.
		*
		* @param index a user-supplied index identifying an element of an array, list or string
		* @param size the size of that array, list or string
		* @throws IndexOutOfBoundsException if `index` is negative or is not less than `size`
		* @throws IllegalArgumentException if `size` is negative
		*/
		@JvmStatic
		fun checkElementIndex(index: Int, size: Int) {
			// Valid indexes run from 0 to size-1. For index 3 and size 3 the exception reads
			// "index (3) must be less than size (3)". A negative size with a non-negative index
			// always fails the check, and the IllegalArgumentException is then thrown while
			// building the message.
			if (index < 0 || index >= size) {
				throw IndexOutOfBoundsException(
					if (index < 0) String.format(
						"%s (%s) must not be negative",
						"index",
						index
					) else if (size < 0) throw IllegalArgumentException(
						"negative size: $size"
					) else String.format(
						"%s (%s) must be less than size (%s)",
						"index",
						index,
						size
					)
				)
			}
		}

		@JvmStatic
		fun checkGlError() {
			var error: Int
			while (GLES20.glGetError().also { error = it } != GLES20.GL_NO_ERROR) {
				Log.e("gl", String.format("glError 0x%x", error))
			}
		}

		/**
		* Ensures that `index` specifies a valid *position* in an array, list or string of size
		* `size`. A position index may range from zero to `size`, inclusive.
		*
		* @param index a user-supplied index identifying a position in an array, list or string
		* @param size the size of that array, list or string
		* @throws IndexOutOfBoundsException if `index` is negative or is greater than `size`
		* @throws IllegalArgumentException if `size` is negative
		*/
		@JvmStatic
		fun checkPositionIndex(index: Int, size: Int) {
			// Unlike checkElementIndex, index equal to size passes, so index 3 with size 3 is
			// accepted as the end position.
			if (index < 0 || index > size) {
				throw IndexOutOfBoundsException(formatPositionMessage("index", index, size))
			}
		}

		/**
		* Ensures that `start` and `end` specify a valid *positions* in an array, list or
		* string of size `size`, and are in order. A position index may range from zero to
		* `size`, inclusive.
		*
		* @param start a user-supplied index identifying a starting position in an array, list or string
		* @param end a user-supplied index identifying an ending position in an array, list or string
		* @param size the size of that array, list or string
		* @throws IndexOutOfBoundsException if either index is negative or is greater than `size`,
		* or if `end` is less than `start`
		* @throws IllegalArgumentException if `size` is negative
		*/
		@JvmStatic
		fun checkPositionIndexes(start: Int, end: Int, size: Int) {
			// Messages are chosen in this order: start out of range, then end out of range, then
			// the two in the wrong order. For start 2, end 1 and size 5 the message is "end index
			// (1) must not be less than start index (2)".
			if (start < 0 || end < start || end > size) {
				throw IndexOutOfBoundsException(
					if (start < 0 || start > size) formatPositionMessage(
						"start index",
						start,
						size
					) else if (end < 0 || end > size) formatPositionMessage(
						"end index",
						end,
						size
					) else String.format(
						"end index (%s) must not be less than start index (%s)",
						end,
						start
					)
				)
			}
		}

		@JvmStatic
		fun checkRadix(radix: Int) {
			// Accepts radixes from Character.MIN_RADIX (2) to Character.MAX_RADIX (36) inclusive.
			if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
				throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
			}
		}

		@JvmStatic
		fun charsEqualIgnoreCase(x: Char, y: Char, ignoreCase: Boolean): Boolean {
			if (x == y) return true
			if (!ignoreCase) return false
			val upperCaseX = Character.toUpperCase(x)
			val upperCaseY = Character.toUpperCase(y)
			return upperCaseX == upperCaseY || Character.toLowerCase(upperCaseX).equals(Character.toLowerCase(upperCaseY))
		}

		@JvmStatic
		fun newCapacity(oldCapacity: Int, minCapacity: Int): Int {
			if (minCapacity < 0) {
				throw AssertionError("cannot store more than MAX_VALUE elements")
			}
			var newCapacity = oldCapacity + (oldCapacity shr 1) + 1
			if (newCapacity < minCapacity) {
				newCapacity = Integer.highestOneBit(minCapacity - 1) shl 1
			}
			return if (newCapacity < 0) {
				Int.MAX_VALUE
			} else newCapacity
		}

		@JvmStatic
		val preferences: SharedPreferences
			get() = SettingsFragment.lazyPrefs.value

		@JvmStatic
		fun choosePreviewSize(parameters: Camera.Parameters, context: Activity): PreviewSize {
			val displaySize = DeviceScreen.getScreenSize(context)
			val screenWidth = displaySize.first
			val screenHeight = displaySize.second
			// Screen size with the longer side first
			val screenSize: PreviewSize
			screenSize = if (screenWidth <= screenHeight) {
				PreviewSize(
					screenHeight,
					screenWidth
				)
			} else {
				PreviewSize(screenWidth, screenHeight)
			}
			val sizes: List<Camera.Size> = parameters.getSupportedPreviewSizes()
			val previewSizes = ArrayList<PreviewSize>(sizes.size)
			for (size in sizes) {
				previewSizes.add(PreviewSize(size.width, size.height))
			}
			// At most seven sizes, largest area first
			var supportedPreviewSizes = previewSizes.sortedByDescending { it.width * it.height }.take(7)
			val largestPreview = supportedPreviewSizes.first()
			// Candidates must exceed 70% of the first size's area
			var minArea =
				largestPreview.width * largestPreview.height * 7 / 10
			// Screen aspect ratio, scaled by 10
			val targetRatio = screenSize.width * 10 / screenSize.height
			// Index 0, the largest size, is the default choice. Its area always exceeds 70% of
			// itself, so it is a valid candidate.
			var optimalRatioDiff = 99999
			var optimalIndex: Int = 0

			var index = 0
			for (candidate in supportedPreviewSizes) {
				val currentRatio: Int
				currentRatio = if (candidate.width > candidate.height) {
					candidate.width * 10 / candidate.height
				} else {
					candidate.height * 10 / candidate.width
				}
				val diff = Math.abs(currentRatio - targetRatio)
				if (candidate.width * candidate.height > minArea) {
					if (diff < optimalRatioDiff) {
						optimalIndex = index
						optimalRatioDiff = diff
					}
				}
				index++
			}
			val previewSizeLabels = JSONArray()
			for (previewSize in supportedPreviewSizes) {
				try {
					previewSizeLabels.put(previewSize.label)
				} catch (e: Throwable) {
					SettingsFragment.logger.error("", e)
				}
			}
			// The labels are stored in the same order as supportedPreviewSizes, so the index saved
			// under "PreviewSize2" refers to a position in this list.
			val editor = preferences.edit()
			editor.putString("arrpreviewsizes", previewSizeLabels.toString())
			editor.apply()
			var storedIndex = preferences.getString("PreviewSize2", null)
			val oldIndex = storedIndex?.toInt() ?: -1
			// A stored index in range overrides the computed choice. It is only a position, so if
			// the camera's size list changes, the same index can point at a different size.
			if (oldIndex >= 0 && oldIndex < supportedPreviewSizes.size) {
				// A previously stored choice is kept
				optimalIndex = oldIndex
			} else {
				// Runs only when no valid index was stored: it saves the computed index and logs
				// an analytics event. The rate is the selected area as a truncated percentage of
				// the largest, so 1280x720 against 1920x1080 gives 921600*100/2073600 = 44.
				preferences.edit().putString("PreviewSize2", optimalIndex.toString()).apply()
				val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
				val bundle = Bundle()
				val largest = supportedPreviewSizes.first()
				val selected = supportedPreviewSizes[optimalIndex]
				bundle.putString("largest_res", "${largest.width}x${largest.height}")
				bundle.putString("selected_res", "${selected.width}x${selected.height}")
				val largestSize: Long = (largest.width * largest.height).toLong()
				val currentSize: Long = (selected.width * selected.height).toLong()
				bundle.putLong("largest_size", largestSize)
				bundle.putLong("selected_size", currentSize)
				bundle.putLong("rate", currentSize * 100 / largestSize)
				firebaseAnalytics.logEvent("preview_size", bundle)
			}
			return supportedPreviewSizes[optimalIndex]
		}

		@JvmStatic
		val savedPreviewSize: Int
			get() = try {
				preferences.getString("PreviewSize2", null)?.toInt() ?: 0
			} catch (e: Throwable) {
				0
			}

		@JvmStatic
		fun <T> createSafeLazy(initializer: () -> T): Lazy<T> =
			lazy(initializer)

		@JvmStatic
		fun loadShader(type: Int, shaderSource: String): Int {
			val compiled = IntArray(1)
			val shader = GLES20.glCreateShader(type)
			GLES20.glShaderSource(shader, shaderSource)
			GLES20.glCompileShader(shader)
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
			if (compiled[0] == 0) {
				Log.d("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shader))
				return 0
			}
			return shader
		}

		@JvmStatic
		fun getRequesterType(requesterMetadata: Bundle): Int {
			val mediationAdapterMetadata =
				requesterMetadata.getBundle("com.google.ads.mediation.admob.AdMobAdapter")
			val metadata =
				if (mediationAdapterMetadata != null) mediationAdapterMetadata else requesterMetadata
			var requesterType: String?
			requesterType = metadata.getString("query_info_type")
			return if (!TextUtils.isEmpty(requesterType)) {
				when (requesterType) {
					s_QueryInfoKVPairValue_Generic -> 1
					s_QueryInfoKVPairValue_SearchBannerAd -> 3
					s_QueryInfoKVPairValue_DirectBannerAd -> 4
					s_QueryInfoKVPairValue_InterstitialAd -> 5
					s_QueryInfoKVPairValue_RewardedVideo -> 6
					s_QueryInfoKVPairValue_NativeAd -> 7
					s_QueryInfoKVPairValue_AppOpenAd -> 8
					s_QueryInfoKVPairValue_RewardedInterstitialAd -> 9
					s_QueryInfoKVPairValue_AdManagerAppOpenAd -> 10
					else -> 2
				}
			} else 2
		}

		/**
		 * requesterTypeIndex matches the same literal strings, so a change to a value here must be
		 * made there too.
		 */
		private const val s_QueryInfoKVPairValue_Generic = "requester_type_0"
		private const val s_QueryInfoKVPairValue_SearchBannerAd = "requester_type_1"
		private const val s_QueryInfoKVPairValue_DirectBannerAd = "requester_type_2"
		private const val s_QueryInfoKVPairValue_InterstitialAd = "requester_type_3"
		private const val s_QueryInfoKVPairValue_RewardedVideo = "requester_type_4"
		private const val s_QueryInfoKVPairValue_NativeAd = "requester_type_5"
		private const val s_QueryInfoKVPairValue_AppOpenAd = "requester_type_6"
		private const val s_QueryInfoKVPairValue_RewardedInterstitialAd = "requester_type_7"
		private const val s_QueryInfoKVPairValue_AdManagerAppOpenAd = "requester_type_8"

		@JvmStatic
		fun jsonToBundle(jsonObject: JSONObject?): Bundle? {
			if (jsonObject == null) return null
			val keys: Iterator<String> = jsonObject.keys()
			val bundle = Bundle()
			while (keys.hasNext()) {
				val key: String = keys.next()
				val value: Any? = jsonObject.opt(key)
				if (value != null) {
					if (value is Boolean) {
						bundle.putBoolean(key, value)
					} else if (value is Double) {
						bundle.putDouble(key, value)
					} else if (value is Int) {
						bundle.putInt(key, value)
					} else if (value is Long) {
						bundle.putLong(key, value)
					} else if (value is String) {
						bundle.putString(key, value)
					} else if (value is JSONArray) {
						// The type of the whole array is decided by its first non-null element,
						// and every element is then converted to that type. For [null, 2, "x"] the
						// result is a double array [NaN, 2.0, NaN], because optDouble returns NaN
						// for null and for text it cannot parse.
						val array: JSONArray = value
						if (array.length() == 0) {
							// An empty array leaves no entry for its key in the bundle.
							continue  // Empty arrays are skipped
						}
						val length: Int = array.length()
						var i: Int = 0
						var firstNonNull: Any? = null
						// After this search i points past the first non-null element, so each fill
						// loop below resets i to 0.
						while (firstNonNull == null && i < length) {
							firstNonNull = if (array.isNull(i)) null else array.opt(i)
							++i
						}
						if (firstNonNull == null) {
							Log.w("AppUtils", "Expected JSONArray with at least 1 non-null element for key:$key")
						} else if (firstNonNull is JSONObject) {
							// Null positions stay null. An element that is not an object gets null
							// from optJSONObject, and jsonToBundle(null) returns null for it.
							val bundleArray: Array<Bundle?> = arrayOfNulls<Bundle>(length)
							i = 0
							while (i < length) {
								bundleArray[i] = if (array.isNull(i)) null else jsonToBundle(array.optJSONObject(i))
								i++
							}
							bundle.putParcelableArray(key, bundleArray)
						} else if (firstNonNull is Number) {
							val doubleArray = DoubleArray(array.length())
							i = 0
							while (i < length) {
								doubleArray[i] = array.optDouble(i)
								i++
							}
							bundle.putDoubleArray(key, doubleArray)
						} else if (firstNonNull is CharSequence) {
							val stringArray: Array<String?> = arrayOfNulls(length)
							i = 0
							while (i < length) {
								stringArray[i] = if (array.isNull(i)) null
								else array.optString(i)
								i++
							}
							bundle.putStringArray(key, stringArray)
						} else if (firstNonNull is Boolean) {
							val boolArray = BooleanArray(length)
							i = 0
							while (i < length) {
								// optBoolean returns false for null and for elements it cannot
								// read as a boolean.
								boolArray[i] = array.optBoolean(i)
								i++
							}
							bundle.putBooleanArray(key, boolArray)
						} else {
							Log.w("AppUtils", 
								"JSONArray with unsupported type " + firstNonNull.javaClass
									.getCanonicalName()
									.toString() + " for key:" + key
							)
						}
					} else if (value is JSONObject) {
						bundle.putBundle(key, jsonToBundle(value))
					} else {
						Log.w("AppUtils", "Unsupported type for key:$key")
					}
				}
			}
			return bundle
		}

		@JvmStatic
		fun requesterTypeIndex(requester: String?): String {
			return if (TextUtils.isEmpty(requester)) {
				"unspecified"
			} else when (requester) {
				"requester_type_0" -> "0"
				"requester_type_1" -> "1"
				"requester_type_2" -> "2"
				"requester_type_3" -> "3"
				"requester_type_4" -> "4"
				"requester_type_5" -> "5"
				"requester_type_6" -> "6"
				"requester_type_7" -> "7"
				"requester_type_8" -> "8"
				else -> requester.toString()
			}
		}
	}

	/**
	 * Abstract hooks each concrete subclass must implement. The companion helpers are static and
	 * never call them.
	 */
	abstract fun setFocusableState(state: Boolean)

	abstract fun isEnabled(): Boolean

	abstract fun setAllCapsState(allCapsState: Boolean)

	abstract fun applyTransformation(transformation: TransformationMethod?): TransformationMethod?

	abstract fun applyFilters(filters: Array<InputFilter>): Array<InputFilter>
}
