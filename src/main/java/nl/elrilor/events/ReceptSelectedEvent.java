/*
 * Carries the selected Recept; the reference is final and set once.
 */
package nl.elrilor.events;

import nl.elrilor.domain.Recept;

public class ReceptSelectedEvent {
    private final Recept recept;

    public ReceptSelectedEvent(Recept recept) {
        this.recept = recept;
    }

    public Recept getRecept() {
        return recept;
    }
}
