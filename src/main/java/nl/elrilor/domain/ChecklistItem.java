package nl.elrilor.domain;

/**
 * A checklist entry that can be ticked, belonging to a checklist category.
 */
public class ChecklistItem extends ChecklistBaseItem {

	/**
	 * Kept separately from the inherited parentId; null until set.
	 */
	private Integer contentChecklistCategoryId;
	private String omschrijving;

	public Integer getContentChecklistCategoryId() {
		return contentChecklistCategoryId;
	}

	public void setContentChecklistCategoryId(Integer contentChecklistCategoryId) {
		this.contentChecklistCategoryId = contentChecklistCategoryId;
	}

	public String getOmschrijving() {
		return omschrijving;
	}

	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}
}
