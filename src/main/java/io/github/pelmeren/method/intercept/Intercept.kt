/*
 * Holds a mutable list of Method entries to intercept.
 */
package io.github.pelmeren.method.intercept

class Intercept {
    var intercept: MutableList<Method> = mutableListOf()
}
