package com.ralrizo.apps.smcportal.ViewModels;

/**
 * One outcome of a request: data on success, or the error's message (and any data) on failure.
 */
public class Resource<T> {
    public final T data;
    public final String message;

    private Resource(T data, String message) {
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(data, null);
    }

    public static <T> Resource<T> error(String message, T data) {
        return new Resource<>(data, message);
    }
}
