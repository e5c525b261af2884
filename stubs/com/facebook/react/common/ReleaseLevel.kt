/* Stand-in for React Native's ReleaseLevel (React Native can't run on a JVM). */
package com.facebook.react.common

enum class ReleaseLevel { STABLE }
