// Stand-in for the small option library that the folder chooser (dirchooser) calls (not served).
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
