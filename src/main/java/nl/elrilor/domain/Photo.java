package nl.elrilor.domain;

import java.util.Date;

/**
 * A belly photo: a local image file with its title, description and date. A null id means it is
 * not stored yet.
 */
public class Photo extends TitleDescriptionItem {

	/**
	 * Stays null until the photo is stored.
	 */
	private Integer id;
	/**
	 * Boxed, so it may be null until an order is assigned.
	 */
	private Integer displayOrder;
	private String photoLocation;
	/**
	 * The setter keeps the caller's Date, and the getter hands out that same object. Changing it
	 * changes the photo's date.
	 */
	private Date photoDate;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getPhotoLocation() {
		return photoLocation;
	}

	public void setPhotoLocation(String photoLocation) {
		this.photoLocation = photoLocation;
	}

	public Date getPhotoDate() {
		return photoDate;
	}

	public void setPhotoDate(Date photoDate) {
		this.photoDate = photoDate;
	}
}
