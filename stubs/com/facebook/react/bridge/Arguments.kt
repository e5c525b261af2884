/* Stand-in for React Native's Arguments (React Native can't run on a JVM): maps for JS. */
package com.facebook.react.bridge

object Arguments {
  fun createMap(): MutableMap<String, Any?> = mutableMapOf()
}
