package nl.elrilor.domain;

/**
 * A text placed on the week image; x and y are given on the image at a width of 550.
 */
public class WeekCalendarLabel {

	private String label;
	private String omschrijving;
	/**
	 * Image pixels at width 550, not screen pixels; use getScreenX and getScreenY to place the
	 * label.
	 */
	private int x;
	private int y;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getOmschrijving() {
		return omschrijving;
	}

	public void setOmschrijving(String omschrijving) {
		this.omschrijving = omschrijving;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * x scaled from the 550 wide image to the screen by ratio, plus offset pixels.
	 */
	public int getScreenX(int offset, double ratio) {
		// Rounding comes before the offset: x 100 at ratio 1.5 with offset 10 gives 150 + 10 =
		// 160.
		return (int) Math.round(x * ratio) + offset;
	}

	/**
	 * y scaled from the 550 wide image to the screen by ratio, plus offset pixels.
	 */
	public int getScreenY(int offset, double ratio) {
		return (int) Math.round(y * ratio) + offset;
	}
}
