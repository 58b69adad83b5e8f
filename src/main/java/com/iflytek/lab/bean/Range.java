/*
 * A mutable half-open offset range with chainable setters, value equality, and a containment test
 * that includes start and excludes end.
 */
package com.iflytek.lab.bean;

/**
 * A half-open range [start, end) of offsets.
 */
public class Range {

    public int start;
    public int end;

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Range setStart(int start) {
        this.start = start;
        return this;
    }

    public Range setEnd(int end) {
        this.end = end;
        return this;
    }

    public boolean contains(int position) {
        // For [3, 7), positions 3 through 6 are inside and 7 is outside.
        return position >= start && position < end;
    }

    public boolean isEmpty() {
        // A reversed range such as [5, 2) also counts as empty, and contains then returns false
        // for every position, since no number is both at least 5 and below 2.
        return end <= start;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Range)) {
            return false;
        }
        Range other = (Range) o;
        return start == other.start && end == other.end;
    }

    @Override
    public int hashCode() {
        return start * 31 + end;
    }

    @Override
    public String toString() {
        return "Range[" + start + ", " + end + ")";
    }
}
