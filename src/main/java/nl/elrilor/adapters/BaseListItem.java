/*
 * Holds a highlight flag that the setter changes and getMustHighLight reports, false until set.
 */
package nl.elrilor.adapters;

public class BaseListItem implements ListItem {

	boolean mustHighLight = false;

	public void setMustHighLight(boolean mustHighLight) {
		this.mustHighLight = mustHighLight;
	}

	@Override
	public boolean getMustHighLight() {
		return mustHighLight;
	}

}
