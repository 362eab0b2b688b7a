/*
 * Holds one review as text: the reviewer's name and picture reference, the rating and the written
 * review, each starting as an empty string.
 */
package com.ps.DTO;

public class ReviewDTO {
    private String user_name = "", user_pic = "", rating = "", review = "";

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    /**
     * The rating is a string, so it must be parsed before it can be used as a number.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
