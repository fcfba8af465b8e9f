/*
 * Callback contract that hands a chosen item of type E to a listener.
 */
package nl.elrilor;

public interface ItemSelectedListener<E> {
    public void onItemSelected(E item);
}
