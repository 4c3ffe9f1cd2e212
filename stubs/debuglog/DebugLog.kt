// Stand-in for the method-trace helper under a third package name; it logs through Timber.
package debuglog

class MethodEntryLog(className: String, methodName: String) : trace.TraceBuilder(className, methodName)

fun logMethodExit(className: String, methodName: String, millis: Long, result: Any?) =
    timing.MethodTimer.logExit(className, methodName, millis, result)
