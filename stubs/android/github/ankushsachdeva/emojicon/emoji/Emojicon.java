// Stand-in for the emojicon library's Emojicon (github.ankushsachdeva.emojicon.emoji):
// one emoji character as shown in the popup grid.
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

	private final String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	/** The emoji as text, ready to be appended to an EditText. */
	public String getEmoji() {
		return emoji;
	}
}
