package com.eldenia.c2pVenezolano.Views;

import android.graphics.Bitmap;

/**
 * One entry of the help chat. type is "message" for text, "image" for an image sent from this app
 * or read from the history, and "imageS" for an image from support. A "message" with a null
 * message is a notice (connected, disconnected) whose text is in username.
 */
public class MessageFormat {
    private String id;
    private String username;
    private String message;
    private Bitmap image;
    private String type;
    private String time;

    public MessageFormat(String id, String username, String message, String type, String time) {
        this.id = id;
        this.username = username;
        this.message = message;
        this.type = type;
        this.time = time;
    }

    public MessageFormat(String username, Bitmap image, String type, String time) {
        this.username = username;
        this.image = image;
        this.type = type;
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }
}
