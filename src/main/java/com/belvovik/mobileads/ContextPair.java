/*
 * Holds a Context and a list of strings as public, mutable fields, keeping the references that are
 * passed in.
 */
package com.belvovik.mobileads;

import android.content.Context;

import java.util.ArrayList;

public final class ContextPair {
    public Context context;
    public ArrayList<String> strings;

    public ContextPair(Context context, ArrayList<String> strings) {
        this.context = context;
        this.strings = strings;
    }
}
