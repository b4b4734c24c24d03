package unnamed;

/**
 * Stand-in for the string table that the app's hidden strings are read from. The table is not
 * part of the project, so each id shows as a placeholder, "#" followed by the id.
 */
public class StringDecoder {

    public static String decode(long id) {
        return "#" + id;
    }
}
