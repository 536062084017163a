package kr.co.sysavan.sscore

internal object ByteHexMapper {
    /**
     * Converts one byte to a 2-digit lowercase hex representation.
     */
    fun toHexPair(b: Byte): CharSequence {
        // Masking drops sign extension, so -1 gives "ff"; padding turns "a" into "0a".
        val hex = (b.toInt() and 0xff).toString(16)
        return hex.padStart(2, '0')
    }
}
