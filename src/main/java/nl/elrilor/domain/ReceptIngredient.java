/*
 * A plain bean; receptId links the ingredient to its recipe by id, and hoeveelheid is kept as free
 * text, not as a number.
 */
package nl.elrilor.domain;

/**
 * One ingredient of a recipe with its amount.
 */
public class ReceptIngredient {

	/**
	 * Primitive ints, so an id that was never set reads 0.
	 */
	private int id;
	private int receptId;
	private String omschrijving;
	private String hoeveelheid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReceptId() {
		return receptId;
	}

	public void setReceptId(int receptId) {
		this.receptId = receptId;
	}

	public String getOmschrijving() {
		return omschrijving;
	}

	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}

	public String getHoeveelheid() {
		return hoeveelheid;
	}

	public void setHoeveelheid(String hoeveelheid) {
		this.hoeveelheid = hoeveelheid;
	}
}
