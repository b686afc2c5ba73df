package io.github.pelmeren.method.intercept

/**
 * 拦截状态
 */
enum class InterceptState {

    /**
     * 放行
     */
    IGNORE,

    /**
     * 不拦截
     */
    NO_INTERCEPT,

    /**
     * 拦截
     */
    INTERCEPT
}
