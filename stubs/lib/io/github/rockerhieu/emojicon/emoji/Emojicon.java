// Stand-in for emojicon (io.github.rockerhieu:emojicon, served only as a support-library build):
// one emoji, as the app's androidx port of the library used it.
package io.github.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public String getEmoji() {
        return emoji;
    }
}
