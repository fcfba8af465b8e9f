/*
 * A plain bean for one food guide entry, with one derived value: getSoortImageResourceId maps the
 * soort text to a drawable. Entries link to their parent through parentId.
 */
package nl.elrilor.domain;

import nl.elrilor.R;

/**
 * An entry of the food guide; items with parentId 0 are the top level.
 */
public class VoedingsItem {

	private int id;
	/**
	 * A primitive int, so an entry whose parentId was never set counts as top level (0).
	 */
	private int parentId;
	private String title;
	private String fotoUrl;
	private String thumbnailUrl;
	private String omschrijving;
	private String soort;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFotoUrl() {
		return fotoUrl;
	}

	public void setFotoUrl(String fotoUrl) {
		this.fotoUrl = fotoUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getOmschrijving() {
		return omschrijving;
	}

	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}

	public String getSoort() {
		return soort;
	}

	public void setSoort(String soort) {
		this.soort = soort;
	}

	/**
	 * The icon for the soort "1" to "4"; any other soort gets the transparent image.
	 */
	public int getSoortImageResourceId() {
		// Comparing from the literal lets a null soort fall through to the transparent image
		// instead of throwing. Example: soort "3" returns soort_3, while "5" or " 1" returns
		// transparant1x1, since only an exact match counts.
		if ("1".equals(soort)) {
			return R.drawable.soort_1;
		}
		if ("2".equals(soort)) {
			return R.drawable.soort_2;
		}
		if ("3".equals(soort)) {
			return R.drawable.soort_3;
		}
		if ("4".equals(soort)) {
			return R.drawable.soort_4;
		}
		return R.drawable.transparant1x1;
	}
}
