/*
 * Keeps the six values exactly as passed, in final fields with no setters, so an article never
 * changes once made. The id is taken as given, so the caller must pass it already joined.
 */
package app.news;

/**
 * One column article as NewsParser.parseAuthorTopics reads it: its author, title, image, the section
 * (topic type) it is listed under, its id (title and author joined) and the address it is shared by.
 */
public class ColumnArticle {
    private final String author, title, image, type, id, shareUrl;

    public ColumnArticle(String author, String title, String image, String type, String id, String shareUrl) {
        this.author = author;
        this.title = title;
        this.image = image;
        this.type = type;
        this.id = id;
        this.shareUrl = shareUrl;
    }

    public String getAuthor() { return author; }

    public String getTitle() { return title; }

    public String getImage() { return image; }

    public String getType() { return type; }

    public String getId() { return id; }

    public String getShareUrl() { return shareUrl; }
}
