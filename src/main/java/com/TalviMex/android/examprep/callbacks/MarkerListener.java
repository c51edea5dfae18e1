/*
 * Declares an interface with no methods, so implementing it adds no behaviour.
 */
package com.TalviMex.android.examprep.callbacks;

public interface MarkerListener {
}
