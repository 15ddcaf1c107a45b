/*
 * Builds a new UninitializedPropertyMapException from the platform's view inspection API on each
 * call.
 */
package app.inspector;

import android.view.inspector.InspectionCompanion;

public final class ExceptionFactory {
	public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
		return new InspectionCompanion.UninitializedPropertyMapException();
	}
}
