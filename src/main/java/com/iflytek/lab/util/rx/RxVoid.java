package com.iflytek.lab.util.rx;

/**
 * The value an Observable emits when it has nothing to carry (RxJava 2 refuses null).
 */
public final class RxVoid {

    private static final RxVoid INSTANCE = new RxVoid();

    private RxVoid() {
    }

    public static RxVoid getInstance() {
        return INSTANCE;
    }
}
