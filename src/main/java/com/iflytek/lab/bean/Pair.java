/*
 * A mutable holder of two values whose equality and hash code follow both values, with a null
 * member equal only to another null member.
 */
package com.iflytek.lab.bean;

/**
 * Two values kept together.
 */
public class Pair<F, S> {

    public F first;
    public S second;

    public Pair() {
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any Pair, including a subclass such as IntPair, can be equal; the generic types are not
        // compared, so only the member values decide.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return (first == null ? other.first == null : first.equals(other.first))
                && (second == null ? other.second == null : second.equals(other.second));
    }

    @Override
    public int hashCode() {
        // Hashes the members as first*31+second, counting null as 0, which matches equals so that
        // equal pairs hash alike; for example, member hashes 2 and 5 give 67.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + ", " + second + "}";
    }
}
