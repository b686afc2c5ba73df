package io.github.pelmeren.method.intercept

/**
 * 待拦截方法描述
 */
class MethodDescriptor {

    /**
     * 方法名
     */
    lateinit var name: String

    /**
     * 方法描述符
     */
    var descriptor: String? = null

    /**
     * 是否拦截
     */
    var intercept: Boolean = false
}
