package kr.co.sysavan.sscore

/**
 * hexByteFormatter masks with 0xFF so negative bytes give two digits, e.g. -1 → "ff" and 10 →
 * "0a".
 */
internal object ByteHexFormatter {

    /**
     * 바이트 데이터를 16진수 문자열로 출력하는 함수
     */
    val hexByteFormatter: (Byte) -> String = { it.toInt().and(0xFF).toString(16).padStart(2, '0') }

}
