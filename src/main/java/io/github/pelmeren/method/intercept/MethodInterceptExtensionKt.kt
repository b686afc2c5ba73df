@file:JvmName("MethodInterceptExtensionKt")

package io.github.pelmeren.method.intercept

// 默认的拦截器包名前缀
const val DEFAULT_INTERCEPTOR_CLASS_PREFIX = "intercept"

// 日志文件名
const val RECORD_FILE_NAME = "intercept_record.txt"

// 配置文件名
const val INTERCEPT_FILE_NAME = "method_intercept.yaml"
