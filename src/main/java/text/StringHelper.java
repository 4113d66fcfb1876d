package text;

/**
 * String building shared by the advice texts of ObdListAdapter.
 */
public final class StringHelper {

    /** A builder that already holds first followed by second. */
    public static StringBuilder startBuilder(String first, String second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        return sb;
    }
}
