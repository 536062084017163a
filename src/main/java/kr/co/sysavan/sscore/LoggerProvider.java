package kr.co.sysavan.sscore;

import Z3.U_2;
import Z3.Z_2;
import Z3.g0_2;

import U1.Z0_2;

import java.lang.ref.WeakReference;

public final class LoggerProvider {
    public static final Z2.b_2 cache = new Z2.b_2(8);
    public static final B3.j_2 logger$delegate;
    public static final g0_2 stateFlow;
    public static final U_2 stateFlow2;
    public static final Z0_2 weakHolder;

    static {
        logger$delegate = h2.b_2.s(ProviderFactory.LOG_ROOT);
        stateFlow = Z_2.c(null);

        stateFlow2 = new U_2(stateFlow);


        Z0_2 value = new Z0_2();
        // The holder starts with an empty WeakReference, so reads give null until a referent is
        // set, and it never keeps that referent alive.
        value.r = new WeakReference<>(null);

        weakHolder = value;
    }

    public static final SSLogger getLogger() {
        return (SSLogger)logger$delegate.getValue();

    }

}
