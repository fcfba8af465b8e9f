package nl.elrilor.domain;

/**
 * Common part of checklist categories and checklist items; a parentId of 0 marks a top-level
 * entry.
 */
public class ChecklistBaseItem {

	/**
	 * Boxed fields are null until set. Compare ids with equals: == on Integer only matches
	 * reliably within the small cached range.
	 */
	private Integer id;
	private Integer parentId;
	private String title;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
