/*
 * Plain data holder that adds its own id and the id of its food item to the inherited title and
 * description.
 */
package nl.elrilor.domain;

/**
 * A recipe belonging to a food item.
 *
 */
public class Recept extends TitleDescriptionItem {

	private int id;
	private int voedingsItemId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVoedingsItemId() {
		return voedingsItemId;
	}

	public void setVoedingsItemId(int voedingsItemId) {
		this.voedingsItemId = voedingsItemId;
	}
}
