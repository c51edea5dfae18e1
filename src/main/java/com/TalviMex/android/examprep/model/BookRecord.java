/*
 * Plain mutable record for a book-like item, holding text fields, integer measures and flags, each
 * read through a getter and most written through a setter. The fields are package-private, so
 * classes in the same package can also read and write them directly. favorite and enabled start
 * false and notes starts empty, while the remaining fields start null, 0 or false. setSubtitle and
 * setKeywords accept a value but store nothing.
 */
package com.TalviMex.android.examprep.model;

public class BookRecord {

    String category;
    String title;
    String author;
    /**
     * This class has no setter for description, so getDescription returns null unless code in the
     * package assigns the field directly.
     */
    String description;
    String publisher;
    String summary;
    /**
     * pages, weight and sequence likewise have getters but no setters here, so they stay 0 unless
     * assigned directly.
     */
    int pages;
    int width;
    int height;
    int weight;
    int quantity;
    int rating;
    int sequence;
    int position;
    boolean published;
    boolean favorite = false;
    boolean enabled = false;
    String location;
    String code;
    /**
     * Starts empty instead of null, so getNotes returns an empty string until setNotes is called.
     */
    String notes = "";
    String url;
    String imageUrl;



    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts a subtitle but keeps nothing; there is no subtitle field or getter.
     */
    public void setSubtitle(String subtitle) {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public String getNotes() {
        return notes;
    }

    public String getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getWeight() {
        return weight;
    }

    public int getPages() {
        return pages;
    }

    public int getSequence() {
        return sequence;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getPosition() {
        return position;
    }

    public String getSummary() {
        return summary;
    }

    public int getRating() {
        return rating;
    }

    public String getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCategory() {
        return category;
    }

    public boolean isPublished() {
        return published;
    }

    /**
     * Discards its argument; no field holds keywords.
     */
    public void setKeywords(String keywords) {
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
