package kr.co.sysavan.sscore;

public final class NetworkStateCollector implements Z3.f_2 {
    public static final NetworkStateCollector instance = new NetworkStateCollector();

    @Override
    public final Object emit(Object value, F3.d_2 completion) {
        // The value must be a Boolean; another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        boolean connected = ((Boolean)value).booleanValue();
        SSLogger logger = NetworkUtils.getLogger();
        String message;
        if (connected) {
            message = "Network Connected";
        } else {
            message = "Network Disconnected";
        }

        SSLogger.debug(logger, message);
        return B3.l_2.a;
    }
}
