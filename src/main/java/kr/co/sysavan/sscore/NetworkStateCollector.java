/*
 * Logs each connectivity change it receives from a flow at debug level through the shared
 * NetworkUtils logger. One static instance is provided for use as the collector.
 */
package kr.co.sysavan.sscore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class NetworkStateCollector implements FlowCollector<Object> {
    public static final NetworkStateCollector instance = new NetworkStateCollector();

    @Override
    public final Object emit(Object value, Continuation completion) {
        // Each emitted value must be a non-null Boolean, otherwise the cast or the unboxing
        // throws.
        boolean connected = ((Boolean)value).booleanValue();
        SSLogger logger = NetworkUtils.getLogger();
        String message;
        if (connected) {
            message = "Network Connected";
        } else {
            message = "Network Disconnected";
        }

        logger.debug(message);
        return Unit.INSTANCE;
    }
}
