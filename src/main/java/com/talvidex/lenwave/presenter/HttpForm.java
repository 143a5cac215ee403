/*
 * Marker for request form objects, adding nothing beyond Serializable.
 */
package com.talvidex.lenwave.presenter;

import java.io.Serializable;

public interface HttpForm extends Serializable {
}
