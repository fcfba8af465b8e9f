package nl.elrilor.domain;

/**
 * A text item with a title and an (HTML) description.
 */
public class TitleDescriptionItem {

	private String title;
	/**
	 * Holds HTML as given; null until set.
	 */
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
