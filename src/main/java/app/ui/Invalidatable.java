/*
 * Contract with a single no-argument invalidate method for implementers to supply.
 */
package app.ui;

public interface Invalidatable {
    void invalidate();
}
