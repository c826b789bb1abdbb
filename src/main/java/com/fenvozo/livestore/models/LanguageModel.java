/*
 * Holds a code, which chooseLanguage stores when it is picked, and the name its dialog lists.
 */
package com.fenvozo.livestore.models;

/**
 * A language the user can choose: its code and its display name.
 */
public class LanguageModel {
    public String code;
    public String name;

    public LanguageModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
