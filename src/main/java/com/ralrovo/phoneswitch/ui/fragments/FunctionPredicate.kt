/*
 * Adapts a Kotlin (T) -> Boolean lambda to java.util.function.Predicate by delegating test.
 */
package com.ralrovo.phoneswitch.ui.fragments

import java.util.function.Predicate

class FunctionPredicate<T>(private val function: (T) -> Boolean) : Predicate<T> {
    override fun test(t: T): Boolean {
        return function.invoke(t)
    }
}
