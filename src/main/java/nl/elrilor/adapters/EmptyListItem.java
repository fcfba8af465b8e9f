/*
 * A list item with no data, keeping only the inherited highlight flag.
 */
package nl.elrilor.adapters;

public class EmptyListItem extends BaseListItem {

}
