/*
 * Holds the plugin settings: interceptor package prefix, defaulting to "intercept", and a package
 * blacklist, plus fixed log and config file names.
 */
package io.github.pelmeren.method.intercept

open class MethodInterceptExtension {

    /**
     * 加载和跳转拦截器类的包名
     */
    var packagePrefix: String = DEFAULT_INTERCEPTOR_CLASS_PREFIX

    /**
     * 黑名单包名列表
     */
    var blackList = mutableListOf<String>()
}

// 默认的拦截器包名前缀
const val DEFAULT_INTERCEPTOR_CLASS_PREFIX = "intercept"

// 日志文件名
const val RECORD_FILE_NAME = "intercept_record.txt"

// 配置文件名
const val INTERCEPT_FILE_NAME = "method_intercept.yaml"
