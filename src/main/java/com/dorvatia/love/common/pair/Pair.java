/*
 * Mutable generic holder for two values; the no-argument constructor leaves both null, and equals
 * is not overridden, so two pairs are equal only when they are the same object.
 */
package com.dorvatia.love.common.pair;

public class Pair<F, S> {

    private F first;
    private S second;

    public Pair() {
    }

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public void setFirst(F f) {
        this.first = f;
    }

    public void setSecond(S s) {
        this.second = s;
    }
}
