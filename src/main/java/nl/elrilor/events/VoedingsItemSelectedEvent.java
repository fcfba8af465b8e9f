/*
 * Carries the selected VoedingsItem; the reference is final, so the event cannot point to another
 * item after construction.
 */
package nl.elrilor.events;

import nl.elrilor.domain.VoedingsItem;

public class VoedingsItemSelectedEvent {

    private final VoedingsItem voedingsItem;

    public VoedingsItemSelectedEvent(VoedingsItem voedingsItem) {
        this.voedingsItem = voedingsItem;
    }

    public VoedingsItem getVoedingsItem() {
        return voedingsItem;
    }

}
