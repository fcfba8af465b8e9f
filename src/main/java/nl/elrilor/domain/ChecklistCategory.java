/*
 * A checklist item whose image is the drawable named checklist_ plus its id; getIdentifier yields
 * 0 when no such drawable exists.
 */
package nl.elrilor.domain;

import android.content.Context;

public class ChecklistCategory extends ChecklistBaseItem {

	public int getImageResource(Context context) {
		return context.getResources().getIdentifier("checklist_" + getId(),
				"drawable", context.getPackageName());
	}

}
