package com.iflytek.mobileapm.agent.tracing;

/**
 * Stand-in for the iFlytek mobile APM SDK's method tracer. It accepts the calls and records
 * nothing.
 */
public class MethodTraceMachine {

    public static void enterMethod(String methodName) {
    }

    public static void exitMethod() {
    }
}
