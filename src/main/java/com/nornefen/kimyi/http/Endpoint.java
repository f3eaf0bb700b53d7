/*
 * Pairs a numeric request type with the URL that HttpTask posts to for it.
 */
package com.nornefen.kimyi.http;

public class Endpoint
{
    public int id = 0;
    public String url = "";

    public Endpoint(int id, String url) {
        this.id = id;
        this.url = url;
    }
}
