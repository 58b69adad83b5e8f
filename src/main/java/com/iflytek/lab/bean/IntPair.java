package com.iflytek.lab.bean;

/**
 * A pair of ints, e.g. a width and a height.
 */
public class IntPair extends Pair<Integer, Integer> {

    public IntPair(int first, int second) {
        super(first, second);
    }
}
