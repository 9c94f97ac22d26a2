/*
 * Generic contract exposing a string key and a typed value.
 */
package com.elvelin.yhj.interfaces;

public interface KeyAndValue<T> {
    public String getKey();

    public T getValue();
}
