// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (plain replacement, not the game's code).
package net.minecraft.client.gui;

/** Plain fixed-width font: every character is {@link #CHAR_WIDTH} pixels; "§x" formatting codes take no width. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        return text == null ? 0 : visibleChars(text, text.length()) * CHAR_WIDTH;
    }

    public String m_92834_(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.charAt(end) == '\u00a7' && end + 1 < text.length() ? end + 2 : end + 1;
            if (visibleChars(text, next) * CHAR_WIDTH > maxWidth) break;
            end = next;
        }
        return text.substring(0, end);
    }

    private static int visibleChars(String text, int end) {
        int n = 0;
        for (int i = 0; i < end; i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) i++;
            else n++;
        }
        return n;
    }
}
