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
