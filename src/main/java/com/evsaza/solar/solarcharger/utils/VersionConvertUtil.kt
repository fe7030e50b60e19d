/*
 * Turns version-name strings into integer codes by keeping only their digits.
 */
package com.evsaza.solar.solarcharger.utils

import java.util.regex.Pattern

object VersionConvertUtil {

    /**
     * 将版本名转换为版本号
     * 去掉版本名中所有非数字字符后解析为整数，失败时返回0
     * eg: 1.2.3  {转换后=123}
     */
    fun convert2VersionCode(versionName: String?): Int {
        if (versionName.isNullOrEmpty()) {
            return 0
        }
        // Digits are joined with no separators, so "1.2.10" and "1.21.0" both become 1210. A name
        // with no digits, or one whose digits exceed Int range, makes parseInt throw and ends at
        // the final return of 0.
        val p = Pattern.compile("[^0-9]")
        try {
            val m = p.matcher(versionName)
            val versionCodeN = m.replaceAll("")
            return Integer.parseInt(versionCodeN.trim())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }
}
