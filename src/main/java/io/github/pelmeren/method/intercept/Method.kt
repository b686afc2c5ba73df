package io.github.pelmeren.method.intercept

/**
 * 待拦截方法
 */
class Method {
    lateinit var ownerClassName: String
    var methods = mutableListOf<MethodDescriptor>()
}
