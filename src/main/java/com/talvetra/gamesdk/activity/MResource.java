package com.talvetra.gamesdk.activity;

import android.content.Context;

/**
 * Looks up the game's resources by name, so the SDK needs no R class of its own.
 */
public class MResource {

	/**
	 * Resource id of the given type ("layout", "id", "style", "dimen", ...) and name in the
	 * context's package, or 0 when there is none.
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
