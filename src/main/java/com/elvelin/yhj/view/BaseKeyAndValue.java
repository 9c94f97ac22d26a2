/*
 * Immutable string key-value pair: both strings are fixed in the constructor and only read
 * afterwards, and being Serializable it can be put into Intent extras or Bundles.
 */
package com.elvelin.yhj.view;

import com.elvelin.yhj.interfaces.KeyAndValue;

import java.io.Serializable;

/**
 * 一对字符串键值
 */
public class BaseKeyAndValue implements KeyAndValue<String>, Serializable {

    private String key;
    private String value;

    public BaseKeyAndValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
