package com.brilavik.model.client.json.sites;

/**
 * A site image as the server's sites/image answers it (JSON, key "image").
 */
public class ImageResponse {

    /**
     * The image file's bytes, Base64 encoded.
     */
    private String image;

    /**
     * @return the Base64 encoded image
     */
    public String getImage() {
        return image;
    }
}
