/*
 * Holds one note: an integer id, title, body, creation date text, optional reminder date text,
 * list position and an array of attached file paths. The no-argument constructor stamps the
 * creation date with the current time as day/month/year, hours:minutes; the other constructors
 * take their fields as given. Equality and the hash code depend on the id alone, and hasPaths and
 * joinPaths read the path array.
 */
package doc.freelance.droid.com.dokumenty;

import java.util.Arrays;
import java.util.Date;

public class Note {
	private int				id;
	private String	title;
	private String	body;
	private String	date;
	private String	remindDate;
	private int			position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	private String[]			paths;

	public Note() {
		super();
		date = AppHelper.formatDate(new Date(), "dd/MM/yyyy, HH:mm");
	}

	/**
	 * Leaves title, body, date and paths null; such a note still equals any note with the same id.
	 */
	public Note(int id) {
		super();
		this.id = id;
	}

	public Note(int id, int position, String title, String body, String date, String remindDate, String[] paths) {
		super();
		this.id = id;
		this.position = position;
		this.title = title;
		this.body = body;
		this.date = date;
		this.remindDate = remindDate;
		this.paths = paths;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setText(String body) {
		this.body = body;
	}

	public String getDate() {
		return date;
	}

	public String getRemindDate() {
		return remindDate;
	}

	public void setRemindDate(String remindDate) {
		this.remindDate = remindDate;
	}

	public String[] getPaths() {
		return paths;
	}

	public void setPaths(String[] paths) {
		this.paths = paths;
	}

	@Override
	public String toString() {
		return "Note{" +
				"id=" + id +
				", title='" + title + '\'' +
				", body='" + body + '\'' +
				", date='" + date + '\'' +
				", date_of_remind='" + remindDate + '\'' +
				", paths=" + Arrays.toString(paths) +
				'}';
	}

	/**
	 * Notes with equal ids are equal even when their text differs, and hashCode returns the id to
	 * match.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = this == o;
		if (!res) {
			if (o instanceof Note) {
				Note g = (Note) o;
				res = (this.id == g.id);
			}
		}
		return res;
	}

	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * True as soon as one entry is neither null nor empty, so an array holding only null or empty
	 * entries gives false.
	 */
	public boolean hasPaths() {
		boolean res = false;
		if (getPaths() != null) {
			for (String p : getPaths()) {
				if (p != null && !p.isEmpty()) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Null when paths is null; otherwise each entry followed by a semicolon, so {"a", "b"} gives
	 * "a;b;" and a null entry becomes the text null.
	 */
	public String joinPaths() {
		String res = null;
		if (getPaths() != null) {
			StringBuilder b = new StringBuilder();
			for (String p : getPaths()) {
				b.append(p).append(";");
			}
			res = b.toString();
		}
		return res;
	}
	public void setId(int id) {
		this.id = id;
	}
}
