/*
 * Describes a configured owner class with its methods and decides, per call, whether to intercept.
 * findInConfig merges every configured entry for an owner into one Method, and intercept then
 * matches the call's name and descriptor against that merged list.
 */
package io.github.pelmeren.method.intercept

/**
 * 待拦截方法
 */
class Method {
    lateinit var ownerClassName: String
    var methods = mutableListOf<MethodDescriptor>()
}

fun Method.intercept(name: String?, descriptor: String): InterceptState {

    if (name == null) {
        return InterceptState.IGNORE
    }

    // 获取类定义在配置文件中的所有同名方法描述
    val filterMethods = this.methods.filter {
        it.name == name
    }.let {
        // No configured method of that name means the call passes unchanged.
        if (it.isEmpty()) {
            return InterceptState.IGNORE
        }
        it
    }

    // 配置文件中未定义方法描述
    filterMethods.filter {
        it.descriptor == null
    }.let {

        // Falls through to descriptor matching only when every same-name entry has a descriptor.
        if (it.isEmpty()) {
            return@let null
        }

        if (filterMethods.size > 1) {
            println("Warn:$name , method description is null and contains multiple definitions")
        }
        // Descriptor-less entries match every overload, so one with intercept set intercepts all.
        if (it.none { method -> method.intercept }) {
            return InterceptState.NO_INTERCEPT
        }
        return InterceptState.INTERCEPT
    }

    // 配置文件中定义了方法描述
    val methods = filterMethods.filter {
        it.descriptor == descriptor
    }.let {
        // A name match whose descriptors all differ still passes through unchanged.
        if (it.isEmpty()) {
            return InterceptState.IGNORE
        }
        it
    }

    return if (methods.none { method -> method.intercept }) {
        InterceptState.NO_INTERCEPT
    } else {
        InterceptState.INTERCEPT
    }

}

fun String?.findInConfig(methods: List<Method>): Method? {

    if (this == null) {
        return null
    }

    if (this.isBlank()) {
        return null
    }

    val filterMethods = methods.filter {
        it.ownerClassName == this
    }.let {
        if (it.isEmpty()) {
            return null
        }
        it
    }

    // 合并配置中同名类的方法定义
    val result = Method()

    result.ownerClassName = this

    filterMethods.forEach {
        result.methods.addAll(it.methods)
    }

    if (result.methods.isEmpty()) {
        println("Warn:$this has no method defined.")
    }

    return result

}
