package ch.obrolin.phonetinfo;

/**
 * One row of a tab: a title and its content. Equality stays Object's identity, so a tab's
 * retainAll(result) followed by addAll(result) replaces its rows instead of repeating them.
 */
public class CustomDataStructure {

    private final String mTitle;
    private final String mContent;

    /**
     * Values are stored as given. A null one shows as empty text in its row.
     */
    public CustomDataStructure(String title, String content) {
        mTitle = title;
        mContent = content;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
