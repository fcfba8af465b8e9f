/*
 * Carries a checklist item or category together with a selected flag; both fields are final and
 * set once at construction.
 */
package nl.elrilor.events;

import nl.elrilor.domain.ChecklistBaseItem;

public class CheckListItemSelectedEvent {
    private final ChecklistBaseItem checklistBaseItem;
    private final boolean selected;

    public CheckListItemSelectedEvent(ChecklistBaseItem checklistBaseItem, boolean selected) {
        this.checklistBaseItem = checklistBaseItem;
        this.selected = selected;
    }

    public ChecklistBaseItem getChecklistBaseItem() {
        return checklistBaseItem;
    }

    public boolean isSelected() {
        return selected;
    }
}
