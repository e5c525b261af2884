/* Stand-in for Expo's function queues (Expo can't run on a JVM). */
package expo.modules.kotlin.functions

enum class Queues { MAIN }
