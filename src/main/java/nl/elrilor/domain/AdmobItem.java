/*
 * Adds nothing to the checklist base item; only its type sets it apart.
 */
package nl.elrilor.domain;

public class AdmobItem extends ChecklistBaseItem {

}
