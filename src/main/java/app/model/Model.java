/*
 * Marker type with no methods; implementing it makes a model Serializable.
 */
package app.model;

import java.io.Serializable;

public interface Model extends Serializable {
}
