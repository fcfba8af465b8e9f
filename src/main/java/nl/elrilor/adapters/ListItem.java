/*
 * Declares the one query list items answer: whether to highlight them.
 */
package nl.elrilor.adapters;

public interface ListItem {

	public boolean getMustHighLight();
}
