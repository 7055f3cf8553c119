/*
 * Collects name-value pairs in the order they are added; add returns the same object so calls
 * chain, and a repeated name is kept as a second pair.
 */
package com.valtabex.services;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Form parameters of one request, sent as a form body or as a url-encoded query.
 */
public class HttpParameter {
    private List<NameValuePair> paramSet = new ArrayList<>();

    public HttpParameter add(String name, String value) {
        paramSet.add(new BasicNameValuePair(name, value));
        return this;
    }

    public List<NameValuePair> getParamSet() {
        // Returns the list itself, so changes made through it also show up in later queries.
        return paramSet;
    }

    public String getParamAsQuery() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : paramSet) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
